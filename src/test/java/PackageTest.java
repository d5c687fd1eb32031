/*
 * Checks the package screens over e/pkg/, which holds an open package of two clips and a protected
 * package of one clip. The screens covered are the clip list with its 20x20 thumbnails, the INFO
 * form of one clip, and the Security form's refusal of short and wrong access codes. Both tests
 * share one running MIDlet, so each ends back on the folder's list.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Video packages in the card folder e/pkg/; each test starts and ends on its list. */
public class PackageTest {

    private static final String HERE = "e/pkg/";

    @BeforeClass
    public static void start() throws Exception {
        File folder = Card.folder("pkg");
        // Lengths of 65 and 5 s show as 00:01:05 and 00:00:05; 3000 bytes show as 2KB and 40 bytes
        // as 0KB.
        Card.write(new File(folder, "p_.3gp"), Card.pack(false, "owner", new Object[][] {
            {"intro", 65, new byte[3000]}, {"main", 5, new byte[40]}}));
        // The protected flag makes opening this package ask for an access code.
        Card.write(new File(folder, "s_.3gp"), Card.pack(true, "someone", new Object[][] {
            {"secret", 5, new byte[40]}}));
        Phone.startInFolder("pkg");
    }

    @Test
    public void clipListAndClipInfo() throws Exception {
        Phone.open(HERE, "p_.3gp");
        String title = "file:///e/pkg/p - List:";
        List clips = Phone.waitFor(List.class, title);
        assertEquals(asList("intro\n2KB\n00:01:05", "main\n0KB\n00:00:05"), Phone.entries(clips));
        // Card.pack writes 40x30 thumbnails, yet the list shows them at 20x20.
        assertEquals(20, clips.getImage(0).getWidth());
        assertEquals(20, clips.getImage(0).getHeight());

        Phone.select(title, "main\n0KB\n00:00:05");
        Phone.command("View");
        Form info = Phone.waitFor(Form.class, "INFO");
        assertNotNull(((ImageItem) info.get(0)).getImage());
        // Each INFO line is a StringItem whose text begins with a newline.
        assertEquals("\nmain", ((StringItem) info.get(1)).getText());
        assertEquals("\n0KB", ((StringItem) info.get(2)).getText());
        assertEquals("\n00:00:05", ((StringItem) info.get(3)).getText());
        Phone.command("OK");
        // OK returns to the very same List object, not a rebuilt one.
        assertSame(clips, Phone.waitFor(List.class, title));
        Phone.command("Back");
        Phone.waitFor(List.class, HERE);
    }

    @Test
    public void protectedPackageRefusesShortAndWrongCodes() throws Exception {
        Phone.open(HERE, "s_.3gp");
        Form security = Phone.waitFor(Form.class, "Security");
        TextField code = (TextField) security.get(1);
        // Five digits are too short; six zeros have the right length but are not the code.
        assertEquals("Access Code should be 6 digits", Phone.alertOn(security, code, "12345", "Submit"));
        assertEquals("Invalid Access code", Phone.alertOn(security, code, "000000", "Submit"));
        Phone.command("Back");
        Phone.waitFor(List.class, HERE);
    }
}

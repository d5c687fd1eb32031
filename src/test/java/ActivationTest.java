import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The trial: its count, the activation form with the stand-in's banner, and AdLink (which ends the MIDlet: last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest {

    /**
     * Set by the first test and read by the second, so the tests must keep their NAME_ASCENDING
     * order.
     */
    private static String code;

    @BeforeClass
    public static void start() throws Exception {
        Phone.useAdServer();
        Phone.start();
    }

    @Test
    public void activationFormAfterTenStartsRefusesWrongCodes() throws Exception {
        // the first start ("OK") made the record with count 1; a further start counts ("TRIAL")
        // (a key on each splash stops its timer from opening the Instruction form later)
        Phone.waitFor(SplashCanvas.class, null);
        Phone.key('1');
        Phone.waitFor(Form.class, "Instruction:");
        String record = Phone.trialRecord();
        assertTrue(record, record.matches("VS[A-Z]{8}:########-1"));
        // The first ten characters, "VS" and eight capitals, are the PID shown on the activation
        // form.
        code = record.substring(0, 10);
        // One more start raises the record's count from 1 to 2.
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(code + ":########-2", Phone.trialRecord());
        Phone.waitFor(SplashCanvas.class, null);
        Phone.key('1');
        Phone.waitFor(Form.class, "Instruction:");

        // Sets the count to 10, so the next start brings up the activation form instead of the
        // splash.
        AdManager.saveActivation(code, "########", 10);
        MIDletBridge.getMIDletAccess().startApp();
        Form form = Phone.waitFor(Form.class, "Activation");
        assertEquals(176, ((ImageItem) form.get(0)).getImage().getWidth());
        assertEquals(AdServer.CLICK_URL, VideoShow.adInfo.url);
        TextField field = (TextField) form.get(1);
        assertEquals(8, field.getMaxSize());
        assertEquals("PID: " + code + "\n", ((StringItem) form.get(2)).getText());

        assertEquals("Activation Code should be 8 digits", Phone.alertOn(form, field, "1234567", "Activate"));
        assertEquals("Invalid activation code", Phone.alertOn(form, field, "00000000", "Activate"));
        // Wrong codes leave the count where it was.
        assertEquals(code + ":########-10", Phone.trialRecord());
    }

    @Test
    public void adLinkResetsTheTrialAndQuits() throws Exception {
        ImageItem banner = (ImageItem) Phone.waitFor(Form.class, "Activation").get(0);
        // MicroEmulator 2.0.4 never gives an ImageItem the focus, so AdLink never reaches a soft
        // key: select the banner as a phone's select key does on it (its default command, AdLink)
        Method select = Item.class.getDeclaredMethod("select");
        select.setAccessible(true);
        select.invoke(banner);
        Phone.waitUntil("the MIDlet destroyed", Phone::destroyed);
        // AdLink has reset the count to 0 before ending the MIDlet.
        assertEquals(code + ":########-0", Phone.trialRecord());
    }
}

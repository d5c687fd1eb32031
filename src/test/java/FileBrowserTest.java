/*
 * Drives the file browser over e/browse/, which is set up once with two folders (one of them
 * holding a file), three .3gp files and a .txt file. All the tests share one running MIDlet and
 * their order is not fixed, so each one ends back on the folder's list for the next. The checks
 * cover which entries are listed, moving into folders and up to the card roots, the properties
 * form, creating folders and files, and deleting with its refusals.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The file browser on the card folder e/browse/; each test starts and ends on its list. */
public class FileBrowserTest {

    private static final String HERE = "e/browse/";
    private static File folder;

    @BeforeClass
    public static void start() throws Exception {
        // Card.folder empties e/browse first, so entries created or deleted by an earlier run do
        // not change the listing.
        folder = Card.folder("browse");
        new File(folder, "sub").mkdir();
        new File(folder, "full").mkdir();
        Card.write(new File(folder, "full/x.3gp"), new byte[10]);
        // The 3000 bytes are expected to show as 2KB on the properties form.
        Card.write(new File(folder, "a.3gp"), new byte[3000]);
        Card.write(new File(folder, "b_.3gp"), new byte[10]);
        // gone.3gp exists only for the delete test to remove.
        Card.write(new File(folder, "gone.3gp"), new byte[10]);
        // note.txt must stay off the list, which shows only folders and .3gp files.
        Card.write(new File(folder, "note.txt"), new byte[10]);
        Phone.startInFolder("browse");
    }

    @Test
    public void browseListsFoldersAndVideosAndMovesUpAndDown() throws Exception {
        List list = Phone.waitFor(List.class, HERE);
        assertEquals("..", list.getString(0));
        // containsAll is used rather than equality because the create test may already have added
        // newdir/ and new.3gp.
        assertTrue(Phone.entries(list).containsAll(asList("sub/", "full/", "a.3gp", "b_.3gp")));
        assertFalse(Phone.entries(list).contains("note.txt"));

        Phone.open(HERE, "sub/");
        // An empty folder lists only the up entry.
        assertEquals(asList(".."), Phone.entries(Phone.waitFor(List.class, HERE + "sub/")));
        Phone.open(HERE + "sub/", "..");
        Phone.open(HERE, "..");
        // Going up from e/ reaches the roots list, titled /, which holds c/ and e/.
        Phone.open("e/", "..");
        assertEquals(asList("c/", "e/"), Phone.entries(Phone.waitFor(List.class, "/")));
        Phone.open("/", "e/");
        Phone.open("e/", "browse/");
        Phone.waitFor(List.class, HERE);
    }

    @Test
    public void propertiesShowLocationSizeAndType() throws Exception {
        Phone.select(HERE, "a.3gp");
        Phone.command("Properties");
        Form form = Phone.waitFor(Form.class, "Properties: a.3gp");
        assertEquals(HERE, ((StringItem) form.get(0)).getText());
        assertEquals("2KB", ((StringItem) form.get(1)).getText());
        assertEquals("Regular File", ((StringItem) form.get(2)).getText());
        Phone.command("Back");
        Phone.waitFor(List.class, HERE);
    }

    @Test
    public void createMakesFolderAndFileAndRefusesEmptyName() throws Exception {
        // Type index 1 of the New File form's choice group makes a folder and 0 makes a file, as
        // the checks on disk below confirm.
        create("newdir", 1);
        waitForEntry("newdir/", true);
        assertTrue(new File(folder, "newdir").isDirectory());
        create("new.3gp", 0);
        waitForEntry("new.3gp", true);
        assertTrue(new File(folder, "new.3gp").isFile());

        // An empty name raises an Error! alert, and OK on it returns to the New File form rather
        // than the list, so Back is still needed.
        create("", 0);
        Alert alert = Phone.waitFor(Alert.class, "Error!");
        assertTrue(alert.getString().startsWith("File Name is empty"));
        Phone.command("OK");
        Phone.waitFor(Form.class, "New File");
        Phone.command("Back");
        Phone.waitFor(List.class, HERE);
    }

    @Test
    public void deleteRemovesFileAndRefusesFullFolderAndUp() throws Exception {
        Phone.select(HERE, "gone.3gp");
        Phone.command("Delete");
        // The list is polled because the removal shows only once the browser has rebuilt it.
        waitForEntry("gone.3gp", false);
        assertFalse(new File(folder, "gone.3gp").exists());

        Phone.select(HERE, "full/");
        Phone.command("Delete");
        // full/ still holds x.3gp, so the deletion is refused and the file stays on disk.
        assertEquals("Can't delete non-empty folder: full/", Phone.waitFor(Alert.class, "Error!").getString());
        assertTrue(new File(folder, "full/x.3gp").exists());
        Phone.command("OK");

        // The up entry .. cannot be deleted either.
        Phone.select(HERE, "..");
        Phone.command("Delete");
        assertTrue(Phone.waitFor(Alert.class, "Error!").getString().startsWith("Can't delete up-directory"));
        Phone.command("OK");
        Phone.waitFor(List.class, HERE);
    }

    private static void create(String name, int type) throws Exception {
        Phone.waitFor(List.class, HERE);
        Phone.command("Create");
        Form form = Phone.waitFor(Form.class, "New File");
        ((TextField) form.get(0)).setString(name);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(type, true);
        Phone.command("OK");
    }

    private static void waitForEntry(final String entry, final boolean listed) throws Exception {
        // The condition also requires the current screen to be the list titled HERE, so an alert
        // or a stale screen never satisfies it.
        Phone.waitUntil(entry + (listed ? " listed" : " gone"), () -> Phone.current() instanceof List
                && HERE.equals(Phone.current().getTitle())
                && Phone.entries((List) Phone.current()).contains(entry) == listed);
    }
}

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts VideoShow in headless MicroEmulator (once per JVM) and works its screens as a person would. */
final class Phone {

    /** MicroEmulator's key code of the select (FIRE) key. */
    static final int SELECT = -5;

    static void start() throws IOException {
        // A proxy already set, by useAdServer or useProxy, is kept.
        if (System.getProperty("http.proxyHost") == null) {
            // no ad server: the MIDlet's HTTP goes to a port nobody listens on and fails at once
            ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            socket.close();
            useProxy(socket.getLocalPort());
        }
        // The system class loader makes the classes the tests read statics from, such as VideoShow
        // and AdManager, the ones the MIDlet runs. Records live in memory, and the FileSystem impl
        // supplies the card roots.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", "VideoShow"});
    }

    /** Starts the ad servers' stand-in on a free port and makes it the MIDlet's HTTP proxy. */
    static void useAdServer() throws IOException {
        // Port 0 lets the server pick any free port, which then becomes the proxy port.
        useProxy(AdServer.start(0).getAddress().getPort());
    }

    static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The trial record, "code:digits-count". */
    static String trialRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("VideoShow", false);
        // The trial is kept as record 1 of the "VideoShow" store.
        String record = new String(store.getRecord(1));
        store.closeRecordStore();
        return record;
    }

    /** Whether the phone has ended VideoShow (MicroEmulator then runs its launcher). */
    static boolean destroyed() {
        // A new current MIDlet, the launcher, means VideoShow has ended.
        return MIDletBridge.getCurrentMIDlet() != VideoShow.midlet;
    }

    /** Starts the MIDlet and goes from the splash through Card to the list of the card folder e/folder/. */
    static List startInFolder(String folder) throws Exception {
        start();
        waitFor(SplashCanvas.class, null);
        // A key on the splash moves on at once and stops its timer from opening Instruction later.
        key('1');
        waitFor(Form.class, "Instruction:");
        command("Card");
        open("/", "e/");
        open("e/", folder + "/");
        return waitFor(List.class, "e/" + folder + "/");
    }

    static Displayable current() {
        // display is null until the MIDlet has set it up.
        return VideoShow.display == null ? null : VideoShow.display.getCurrent();
    }

    /** Waits, 20 s at most, for a current screen of that type with that title (null: any). */
    static <T extends Displayable> T waitFor(Class<T> type, String title) throws InterruptedException {
        // 400 tries of 50 ms each give the 20 s limit.
        for (int i = 0; i < 400; i++) {
            Displayable d = current();
            if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) {
                return type.cast(d);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " '" + title + "'; current: " + describe(current()));
    }

    /** Waits, 20 s at most, until the condition holds. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; current: " + describe(current()));
    }

    /** A private field of the program's object, read as the running program holds it. */
    static Object field(Object object, String name) throws Exception {
        // Only fields declared on the object's own class are found, not inherited ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static String describe(Displayable d) {
        return d == null ? "none" : d.getClass().getSimpleName() + " '" + d.getTitle() + "'";
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void key(int keyCode) {
        DisplayAccess access = display(); // the key may end the MIDlet, and with it this access
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
    }

    /** The labels of the commands on a screen. */
    static Vector<String> labels(Displayable d) throws Exception {
        Vector<String> labels = new Vector<String>();
        for (Object c : commands(d)) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    /** Presses the soft key of the current screen's command with that label. */
    static void command(String label) throws Exception {
        Displayable d = current();
        for (Object c : commands(d)) {
            if (((Command) c).getLabel().equals(label)) {
                // Delivers the command to the screen's listener as a soft-key press would.
                display().commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + describe(d));
    }

    private static Vector<?> commands(Displayable d) throws Exception {
        // getCommands is not public, so it is reached by reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    /** Waits for the list titled path and moves to the entry with that name. */
    static List select(String path, String entry) throws Exception {
        List list = waitFor(List.class, path);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                return list;
            }
        }
        throw new AssertionError("no " + entry + " in " + path);
    }

    /** Enters text into the form's field, presses the command and returns the alert's text once it has timed out back to the form. */
    static String alertOn(final Form form, TextField field, String text, String command) throws Exception {
        field.setString(text);
        command(command);
        String message = waitFor(Alert.class, null).getString();
        // Waits for the form itself, so the next step does not act on the alert.
        waitUntil(form.getTitle() + " again", () -> current() == form);
        return message;
    }

    /** Selects the entry in the list titled path and presses the select key. */
    static void open(String path, String entry) throws Exception {
        select(path, entry);
        // On a list, the select key runs its select command, which opens the entry.
        key(SELECT);
    }

    static Vector<String> entries(List list) {
        Vector<String> entries = new Vector<String>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(list.getString(i));
        }
        return entries;
    }
}

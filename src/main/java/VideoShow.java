/*
 * MIDlet entry point: the constructor plays a MIDI loading clip from the application resources,
 * and startApp shows the splash screen when AdManager reports activation or a trial, otherwise an
 * activation form with an optional ad image. Entering the 8-digit code equal to the digits
 * AdManager extracts from the product id saves the activation and opens the splash screen.
 * Choosing the ad calls AdManager.resetActivation, opens the ad's url and exits. The static
 * display is read by other screens, and messages collect in a static log buffer.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class VideoShow extends MIDlet implements CommandListener, ItemCommandListener {

    public static Display display;
    public static MIDlet midlet;
    public static Player player = null;
    private SplashCanvas mainScreen;
    private static Form infoForm;
    private static StringBuffer logBuffer = new StringBuffer();
    private Form activationForm;
    private TextField codeField;
    private static String pid;
    public static AdInfo adInfo = null;
    private Command activateCommand = new Command("Activate", Command.ITEM,
            2);
    private Command exitCommand = new Command("Exit", Command.EXIT,
            1);
    private Command adLinkCommand = new Command("AdLink", Command.ITEM,
            2);

    public VideoShow() {
        midlet = this;
        infoForm = new Form("INFO");
        infoForm.addCommand(exitCommand);
        infoForm.setCommandListener(this);

        try {
            // Load an audio clip
            player = Manager.createPlayer(this.getClass().getResourceAsStream("/loading.mid"), "audio/midi");
            player.realize();
            player.prefetch();
            player.start();

        } catch (Exception e) {
            logMediaCapabilities();
            log("In VideoShow(): loadPlayer " + e.toString());
        }
    }

    public void startApp() {
        // display must be set before any screen appears, since handlers here and in other classes
        // call VideoShow.display.setCurrent.
        display = Display.getDisplay(this);
        mainScreen = new SplashCanvas(display);

        //check activation,if active , show main screen, else guide user to activate
        pid = AdManager.checkActivation(true);
        // "OK" and "TRIAL" open the splash screen; any other result is treated as the product id
        // shown on the activation form.
        if (pid == "OK" || pid == "TRIAL") {
            display.setCurrent(mainScreen);
        } //get ad
        else {
            // The ad is also kept in adInfo so the AdLink handler can read its url later.
            AdInfo info = adInfo = AdManager.fetchAd(pid, 1);
            //generate activation form
            activationForm = new Form("Activation");
            if (info != null) {
                ImageItem image = new ImageItem(null, info.getImage(), ImageItem.LAYOUT_CENTER, null, ImageItem.HYPERLINK);
                image.setItemCommandListener(this);
                image.setDefaultCommand(adLinkCommand);
                activationForm.append(image);
            }
            // NUMERIC with at most 8 characters, matching the length check in the activate
            // handler.
            codeField = new TextField("Activation Code: ", "", 8, TextField.NUMERIC);
            activationForm.append(codeField);
            activationForm.append(new StringItem(null, "PID: " + pid + "\n"));
            activationForm.append("Like this product? Buy the activation code $1.99 from http://www.vendor.example or delete and download again have more free try!");

            activationForm.addCommand(activateCommand);
            activationForm.addCommand(exitCommand);
            activationForm.setCommandListener(this);
            display.setCurrent(activationForm);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            // Exceptions, including a null player when the clip failed to load, are ignored so
            // shutdown continues.
            player.close();
        } catch (Exception e) {
        }
        display = null;
        System.gc();
    }

    public void commandAction(Command c, Item item) {
        if (c == adLinkCommand) {
            try {
                AdManager.resetActivation();
                // platformRequest hands the url to the device; the MIDlet then exits whether or
                // not the request succeeded.
                platformRequest(adInfo.url);
            } catch (Exception ce) {
            }
            this.destroyApp(true);
            this.notifyDestroyed();
        }
    }

    public void commandAction(Command c, Displayable s) {
        if (c == activateCommand) {
            //1.check code length
            if (codeField.size() != 8) {
                Alert alert = new Alert("Activation Code", "Activation Code should be 8 digits", null, AlertType.ERROR);
                alert.setTimeout(3000);
                display.setCurrent(alert);
                return;
            }
            //2.code length ok, check it against the key code
            String actCode = codeField.getString();
            String keyCode = AdManager.extractDigits(pid);
            boolean ok = false;
            if (actCode.equals(keyCode)) {
                //###activation success###
                ok = true;
                AdManager.saveActivation(pid, keyCode, 10);
            } else {
                ok = false;
            }

            if (ok) {
                display.setCurrent(mainScreen);
                return;
            }
            Alert alert = new Alert("Activation Code", "Invalid activation code", null, AlertType.ERROR);
            alert.setTimeout(2000);
            // With no next screen given, setCurrent(Alert) returns to the activation form after 2
            // seconds.
            display.setCurrent(alert);
        } else if (c == exitCommand) {
            try {
                player.stop();
            } catch (Exception cce) {
            }
            this.destroyApp(false);
            this.notifyDestroyed();
        }
    }

    /**
     * Each message goes on its own line in the shared static buffer.
     */
    private static void log(String text) {
        logBuffer.append(text + "\n");
    }

    private static void logMediaCapabilities() {
        // Passing null lists every content type and protocol the device supports.
        String[] s = Manager.getSupportedContentTypes(null);
        String[] s1 = Manager.getSupportedProtocols(null);

        log("\nSupportedContentTypes:");
        for (int i = 0; i < s.length; i++) {
            log(s[i]);
        }
        log("\nSupportedProtocols:");
        for (int i = 0; i < s1.length; i++) {
            log(s1[i]);
        }
        log("\nStreamableContent:");
        // The streamable.contents system property lists content types the device can stream, and
        // may be null.
        log(System.getProperty("streamable.contents"));
    }
}

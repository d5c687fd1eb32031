/*
 * Shows a white full-screen splash with a centered logo, a title and a web address. Any key press
 * or pointer press replaces the splash with an instruction form, and becoming visible starts a
 * 5-second RefreshTask. The form stops the shared media player and checks whether the file-access
 * API is present. Based on that, it offers either Exit only, or Exit and a Card command that opens
 * a FileBrowser sized to the last painted canvas.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements CommandListener {
    private Image logoImage = null;
    private Timer timer = new Timer();
    /**
     * Recorded on each paint and passed on to FileBrowser. They stay 0 if the canvas was never
     * painted.
     */
    private int width, height;
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private Command cardCommand = new Command("Card", Command.ITEM, 1);
    public SplashCanvas(Display display) {
		setFullScreenMode(true);
    }
    protected final void keyPressed(int keyCode) {
        openInstructionsForm();
    }
    /**
     * The logo is loaded again on every repaint. If loading fails, the IOException is swallowed
     * after the background fill, so the screen stays blank white.
     */
    protected final void paint(Graphics g) {
        try {
            width = getWidth();
            height = getHeight();
            g.setColor(0xffffff);
            g.fillRect(0,0,width, height);
            logoImage = Image.createImage("/logo.png");
            g.drawImage(logoImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setFont(Font.getFont(Font.FACE_SYSTEM , Font.STYLE_BOLD , Font.SIZE_SMALL));
            g.setColor(0x808080);
            g.drawString("VideoShow V1.4", getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
            g.drawString("www.vendor.example", getWidth() / 2, getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
        } catch (IOException ioe) {
        }
    }
    protected final void pointerPressed(int x, int y) {
        openInstructionsForm();
    }
    /**
     * Schedules RefreshTask once, 5 seconds after each time the canvas becomes visible.
     */
    protected final void showNotify() {
        timer.schedule(new RefreshTask(this), 5000);
    }
    private void openInstructionsForm() {
			// Cancels the pending refresh. A cancelled Timer cannot schedule again, so a later
			// showNotify on this canvas will throw.
			timer.cancel();
        try {
          // Errors are ignored, for example when no player exists or it is already closed, so the
          // form is still shown.
          VideoShow.player.stop();
          VideoShow.player.close();
        } catch(Exception e) {}
        String fileConnectionVersion = System.getProperty("microedition.io.file.FileConnection.version");
			String strInstructions = "Great, looks like your phone support JSR75(file access)! Please enable 'add and edit data' permission for this app! Download free video pkg from http://www.vendor.example/VideoShow.html to your sdcard via cable or bluetooth and play the pkg from here. 2 or Up key: volume increase; 8 or Down key: volume decrease.";
        String strTitle = "Instruction:";
        // The property is null when the file-access API (JSR 75) is missing. In that case only a
        // warning is shown, and the Card command is not added.
        if (fileConnectionVersion == null) {
            strTitle = "WARNING";
            strInstructions = "Sorry, looks like your phone does not support JSR75(file access)!";
        }
        Form f = new Form(strTitle);
        f.append(strInstructions);
        f.addCommand(exitCommand);
        if (fileConnectionVersion != null) f.addCommand(cardCommand);
        f.setCommandListener(this);
        VideoShow.display.setCurrent(f);
    }
    public final void commandAction(Command command, Displayable displayable) {
        if (command == cardCommand) {
            VideoShow.display.setCurrent(new FileBrowser(width, height));
        } else if (command == exitCommand) {
            // Clears the shared display reference before asking the platform to end the MIDlet.
            VideoShow.display = null;
            VideoShow.midlet.notifyDestroyed();
        }
    }
    /**
     * Lets code outside this class that holds a SplashCanvas open the instruction form.
     */
    static void callOpenInstructionsForm(SplashCanvas sc){
        sc.openInstructionsForm();
    }
}

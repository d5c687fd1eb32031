/*
 * Plays a video full-screen under a four-button bar (backward, play/pause, stop, forward), with an
 * optional ad banner that slides in from the top. With index -1 the given locator is played
 * directly, and backward/forward seek by two seconds. Otherwise prepareMedia loads the entry at
 * that index of FileBrowser.items and starts a PrepareTask thread. startPlayer, also reachable
 * through restartPlayer, plays the output file, and backward/forward step through the list. Key
 * presses move the shared selected button, run handleAction, change volume, show the log or exit.
 * The static accessors at the end let helper tasks reach each canvas's private state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class VideoCanvas extends Canvas implements CommandListener,
		PlayerListener {

	/**
	 * Runs the SlideTask for the ad. Once the Stop button or the OK command cancels it, it cannot
	 * schedule again.
	 */
	private Timer timer = new Timer();

	/**
	 * Set false by any key press, which stops paint from drawing the ad even while slideIn is
	 * still looping.
	 */
	private boolean showAd = true;

	private int delayMs = 10000;

	/**
	 * Vertical position of the ad's top edge. slideIn moves it from minus the ad height up to -1.
	 */
	private int slideOffset = 0;

	private int imageHeight = 0;

	private Image pauseImage = null, playImage = null, stopImage = null,
			forwardImage = null, backwardImage = null;

	private Image[] buttonImages;

	private int[] buttonX;

	private boolean paused = false;

	/**
	 * Static, so the highlighted button (0 to 3) carries over to the next canvas. It starts on
	 * play/pause.
	 */
	private static int selectedButton = 1;

	private String title;

	private byte[] buffer;

	private Player player;

	private Displayable returnScreen;

	private VideoControl videoControl;

	private StringBuffer log = new StringBuffer();

	private Form infoForm;

	/**
	 * Static so the volume keys act on whichever player startVideo configured last.
	 */
	private static VolumeControl volumeControl = null;

	private int mediaIndex;

	private DataInputStream inputStream = null;

	private String sourceUrl;

	/**
	 * Overwritten in the constructor with a quarter of free memory and read through getBufferSize.
	 */
	private static int bufferSize = 48 * 1024;

	private MediaItem entry;

	private long offset;

	private int fileSize;

	private String subtitle = "";

	private Image thumbnail = null;

	private boolean preload = true;

	private String outputPath = "file:///E:/h.3gp";

	private FileConnection fileConnection;

	private DataOutputStream outputStream;

	private int bufferCount;

	private boolean ended = false;

	private Command okCommand = new Command("OK", Command.OK, 3);

	/**
	 * The index of the current media item is curIndex, and -1 means name is a locator played
	 * directly.
	 */
	public VideoCanvas(Displayable returnScreen, String name, String title,
			int curIndex) {
		setFullScreenMode(true);
		this.returnScreen = returnScreen;
		this.title = title;
		mediaIndex = curIndex;
		sourceUrl = name;

		int s = name.indexOf("/", 9);
		outputPath = name.substring(0, s + 1) + "o.3gp";
		log("path=" + name + " indexBar=" + s + " ffName=" + outputPath);

		// Do we re-use the video or create a new one?
		preload = true;

		// Show error messages in this form
		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		// Load the control button images
		try {
			pauseImage = Image.createImage("/pause.png");
			playImage = Image.createImage("/play.png");
			stopImage = Image.createImage("/stop.png");
			forwardImage = Image.createImage("/forward.png");
			backwardImage = Image.createImage("/backward.png");
		} catch (IOException exception) {
		}

		// Slots 0 to 3 match the button order, and slot 4 (play) replaces slot 1 while paused.
		buttonImages = new Image[] { backwardImage, pauseImage, stopImage,
				forwardImage, playImage };
		buttonX = new int[4];
		// Buttons sit 16 pixels apart. Example: a 240-pixel width gives x values 92, 108, 124 and
		// 140.
		int startX = (getWidth() - 56) / 2;
		for (int i = 0; i < 4; i++) {
			buttonX[i] = startX + 16 * i;
		}

		// Ads
		String url;
		// Only when the activation check does not report OK is an ad fetched. It is fetched once
		// into the shared VideoShow.adInfo, and the slide is scheduled after delayMs (10 seconds).
		if ((url = AdManager.checkActivation(false)) != "OK") {
			if (VideoShow.adInfo == null) {
				VideoShow.adInfo = AdManager.fetchAd(url, 1);
			}
			if (VideoShow.adInfo != null) {
				imageHeight = VideoShow.adInfo.frames[0].getHeight();
				timer.schedule(new SlideTask(this), delayMs);
			}
		}
		try {
			// Collect fragmented memory :-)
			System.gc();
			Runtime.getRuntime().gc();

			// Determine video input buffer size
			bufferSize = (int) Runtime.getRuntime().freeMemory() / 4;

			if (curIndex == -1) {
				player = Manager.createPlayer(name);
				player.addPlayerListener(this);
				player.realize();
				player.prefetch();
				startVideo();
			} else {
				// READ_WRITE is needed because the output file is created here if absent and
				// hidden. The canWrite check below catches a missing write permission before any
				// preparation starts.
				fileConnection = (FileConnection) Connector.open(outputPath,
						Connector.READ_WRITE);
				if (!fileConnection.exists()) {
					fileConnection.create();
					fileConnection.setHidden(true);
				}
				if (!fileConnection.canWrite()) {
					infoForm
							.append("You need to enable 'add and edit data' permission for this app!");
					VideoShow.display.setCurrent(infoForm);
				} else {
					prepareMedia();
				}
			}
		} catch (SecurityException securityException) {
			log(securityException.toString());
			infoForm
					.append(securityException.toString()
							+ ". You need to enable 'add and edit data' permission for this app!");
			VideoShow.display.setCurrent(infoForm);
		} catch (Exception exception) {
			exception.printStackTrace();
			log(exception.toString());
			infoForm.append(exception.toString()
					+ ". You need to enable 'add and edit data' permission for this app!");
			VideoShow.display.setCurrent(infoForm);
		}
	}

	/**
	 * Plays outputPath rather than the original source, so preparation must already have filled
	 * that file.
	 */
	private void startPlayer() {
		try {
			player = Manager.createPlayer(outputPath);
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
			startVideo();
			VideoShow.display.setCurrent(this);
		} catch (Exception exception) {
			log("callbackCreatePalyer: " + exception.toString());
			infoForm.append("Error: " + exception.toString());
			VideoShow.display.setCurrent(infoForm);
		} catch (OutOfMemoryError exception) {
			log("callbackCreatePalyer: " + exception.toString());
			infoForm.append("Error: " + exception.toString());
			VideoShow.display.setCurrent(infoForm);
		}
	}

	// prepares and buffers a video for playing
	private void prepareMedia() {
		try {
			// Stop player to free up some memory
			stopPlayer();

			log("FMB: " + (Runtime.getRuntime().freeMemory() / 1024) + "KB");
			System.gc();
			Runtime.getRuntime().gc();
			log("FMA: " + (Runtime.getRuntime().freeMemory() / 1024) + "KB");

			// Get info about the current media file
			entry = FileBrowser.items[mediaIndex];
			title = entry.name;
			offset = entry.offset;
			fileSize = entry.sizeBytes;
			subtitle = entry.durationText;
			thumbnail = entry.preview;
			log(title + " " + " " + offset + " " + fileSize);

			// preload is true for a newly chosen item and false after end of media. Replay then
			// goes straight to startPlayer and reuses the already prepared file.
			if (preload) {
				Form form = new Form("INFO");
				form.deleteAll();
				form.append("Prepare, please wait... \n");

				// Show progress.. needed for larger movies..
				if (fileSize > 500 * 1024)
					VideoShow.display.setCurrent(form);
				new Thread(new PrepareTask(this)).start();
			} else {
				startPlayer();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			log("createPlayer: " + exception.toString());
			infoForm.append("Error: " + exception.toString());
			VideoShow.display.setCurrent(infoForm);
		} catch (OutOfMemoryError exception) {
			log("createPlayer: " + exception.toString());
			infoForm.append("Error: " + exception.toString());
			VideoShow.display.setCurrent(infoForm);
		}
	}

	/**
	 * Entries only accumulate in memory. Pressing # shows them through showLog.
	 */
	public final void log(String msg) {
		log.append(msg + "\n");
	}

	protected final void paint(Graphics g) {

		// The value 0x00000080 is a dark blue background.
		g.setColor(0x00000080);
		g.fillRect(0, 0, getWidth(), getHeight());

		// The item's preview is drawn only after playback has ended, when the video no longer
		// covers the screen.
		if (thumbnail != null && ended) {
			g.drawImage(thumbnail, getWidth() / 2, getHeight() / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		}

		g.setColor(255, 0, 0);

		g.drawString(title, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.drawString(subtitle, 0, 12, Graphics.TOP | Graphics.LEFT);

		for (int i = 0; i < 4; i++) {
			int c = i;
			if (i == 1 && paused) {
				c = 4;
			}
			g.drawImage(buttonImages[c], buttonX[i] + 4, getHeight() - 2,
					Graphics.BOTTOM | Graphics.HCENTER);
		}

		g.setColor(255, 0, 0);
		// A 10×10 frame around the button at buttonX minus 1, whose image is drawn centred at
		// buttonX plus 4.
		g.drawRect(buttonX[selectedButton] - 1, getHeight() - 10, 10, 10);

		if (VideoShow.adInfo != null && showAd) {
			g.drawImage(VideoShow.adInfo.currentFrame(), getWidth() / 2, slideOffset,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	// Start the video with proper params
	// + Scale and relocate it in the center of the screen.
	private void startVideo() {
		// ended is reset before start so that a replay hides the thumbnail again.
		try {
			ended = false;
			player.start();
			videoControl = (VideoControl) player
					.getControl("VideoControl");
			// Static, so volume keys act on the most recently started player.
			volumeControl = (VolumeControl) player
					.getControl("VolumeControl");
			// Applies the stored FileBrowser.volume so the level carries over between items.
			volumeControl.setLevel(FileBrowser.volume);
			if (videoControl != null) {
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
						this);
				int scaleWidth = getWidth();
				// Scales to full width and keeps the aspect ratio. Example: a 176×144 source on a
				// 240-wide screen gives 240×144/176 = 196 pixels high, centred vertically.
				int scaleHeight = (scaleWidth * videoControl.getSourceHeight())
						/ videoControl.getSourceWidth();
				videoControl.setDisplaySize(scaleWidth, scaleHeight);
				videoControl.setDisplayLocation((getWidth() - videoControl
						.getDisplayWidth()) / 2,
						(getHeight() - videoControl.getDisplayHeight()) / 2);
				videoControl.setVisible(true);
			}
			repaint();
		} catch (Exception e) {
			Alert alert = new Alert("Error", e.getMessage(), null,
					AlertType.ERROR);
			VideoShow.display.setCurrent(alert);
			e.printStackTrace();
		}
	}

	public final void playerUpdate(Player player, String event, Object data) {
		// On end of media the player is released and the state is set to paused, so pressing
		// play/pause next rebuilds the player.
		if (event == PlayerListener.END_OF_MEDIA) {
			ended = true;
			preload = false;
			stopPlayer();
			paused = true;
			repaint();
		}
	}

	// close the player and free its memory
	private void stopPlayer() {
		try {
			player.stop();
			player.deallocate();
			player.close();
			player = null;

			// Collect fragmented memory :-)
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception exception) {
		}

	}

	/**
	 * Acts on selectedButton. Index 0 is backward, 1 play/pause, 2 stop and 3 forward.
	 */
	private void handleAction() {
		switch (selectedButton) {
		// << backward
		case 0: {
			try {
				// In list mode the index stays at 0 at the start of the list, so the first item is
				// prepared again.
				if (mediaIndex != -1) {
					if (mediaIndex >= 1) {
						mediaIndex--;
					}
					preload = true;
					paused = false;
					prepareMedia();
				} else {
					log("old: " + player.getMediaTime());
					player.stop();
					// Media time is in microseconds, so this seeks back two seconds.
					player.setMediaTime(player.getMediaTime() - 2000000);
					player.start();
					log("new: " + player.getMediaTime());
				}
			} catch (Exception exception1) {
				log("doBackward: " + exception1.toString());
				// Restarts playback because the seek stopped the player before failing.
				try {
					player.start();
				} catch (Exception exception2) {
				}
			}
		}
			break;

		// Play/Pause
		case 1: {
			if (!paused) {
				// After pressing PAUSE, next action is RESUME from here.
				paused = true;
				try {
					player.stop();
				} catch (Exception e) {
				}
			} else {
				// After pressing PLAY/RESUME, next action is PAUSE from here.
				paused = false;
				try {
					// A null player means stopPlayer already ran, for example after end of media.
					// Playback is rebuilt from the locator in direct mode, or through prepareMedia
					// in list mode.
					if (player != null) {
						player.start();
					} else if (mediaIndex == -1) {
						player = Manager.createPlayer(sourceUrl);
						player.addPlayerListener(this);
						player.realize();
						player.prefetch();
						startVideo();
					} else {
						prepareMedia();
					}
				} catch (Exception exception) {
					infoForm.append("Error: " + exception.toString());
					VideoShow.display.setCurrent(infoForm);
				}
			}
			repaint();
		}
			break;

		// Stop
		case 2: {
			stopPlayer();
			// Cancelling the timer stops any pending ad slide. This canvas cannot show the ad
			// again.
			timer.cancel();
			VideoShow.display.setCurrent(returnScreen);
		}
			break;

		// >> forward
		case 3: {
			try {
				if (mediaIndex == -1) {
					log("old: " + player.getMediaTime());
					player.stop();
					long newTime = player.getMediaTime() + 2000000;
					log("new: " + newTime + " " + player.getDuration());
					player.setMediaTime(newTime);
					player.start();
					log("new: " + player.getMediaTime());
				} else {
					// Stops at the last item, which is then prepared again.
					if (mediaIndex < FileBrowser.items.length - 1) {
						mediaIndex++;
					}
					preload = true;
					paused = false;
					prepareMedia();
				}
			} catch (Exception exception1) {
				log("doForward: " + exception1.toString());
				try {
					player.start();
				} catch (Exception exception2) {
				}
			}
		}
		}
	}

	private void showLog() {
		infoForm.deleteAll();
		infoForm.append(log.toString());
		VideoShow.display.setCurrent(infoForm);
	}

	/**
	 * Static, because it only uses the shared midlet and ad state. If an ad is loaded, activation
	 * is reset and the ad's URL is handed to the platform before the midlet ends.
	 */
	private static void exitApp() {
		if (VideoShow.adInfo != null) {
			try {
				AdManager.resetActivation();
				VideoShow.midlet.platformRequest(VideoShow.adInfo.url);
			} catch (Exception e) {
			}
		}
		VideoShow.midlet.notifyDestroyed();
	}

	protected final void keyPressed(int keyCode) {
		// The key codes for arrows and select differ by platform, so two separate mappings follow.
		String platform = System.getProperty("microedition.platform");
		showAd = false; // halt ad display on keypress
		if (platform.startsWith("Nokia")) {
			switch (keyCode) {
			case KEY_POUND:
				showLog();
				break;

			case -3: // left
			case KEY_NUM4:
				selectedButton--;
				if (selectedButton < 0) {
					selectedButton = 3;
				}
				repaint();
				break;

			case -4: // right
			case KEY_NUM6:
				selectedButton++;
				if (selectedButton > 3) {
					selectedButton = 0;
				}
				repaint();
				break;

			case -5: // select
			case KEY_NUM5:
				handleAction();
				break;

			case -1: // up
			case KEY_NUM2:
				// Volume moves in steps of 10, clamped to 0–100. It is stored in
				// FileBrowser.volume and shown in a two-second alert with a gauge.
				FileBrowser.volume += 10;
				if (FileBrowser.volume > 100)
					FileBrowser.volume = 100;
				volumeControl.setLevel(FileBrowser.volume);
				Alert alert = new Alert("Info", "Volume: " + FileBrowser.volume,
						null, AlertType.INFO);
				alert.setTimeout(2000);
				alert.setIndicator(new Gauge(null, false, 100,
						FileBrowser.volume));
				VideoShow.display.setCurrent(alert);
				break;

			case -2: // down
			case KEY_NUM8:
				FileBrowser.volume -= 10;
				if (FileBrowser.volume < 0)
					FileBrowser.volume = 0;
				volumeControl.setLevel(FileBrowser.volume);
				Alert alert2 = new Alert("Info", "Volume: " + FileBrowser.volume,
						null, AlertType.INFO);
				alert2.setTimeout(2000);
				alert2.setIndicator(new Gauge(null, false, 100,
						FileBrowser.volume));
				VideoShow.display.setCurrent(alert2);
				break;

			default:
				// Any key not mapped above exits the whole application.
				exitApp();
				break;
			}
		} else {
			switch (keyCode) {
			case KEY_POUND:
				showLog();
				break;
			case KEY_NUM4:
			case -2:
				selectedButton--;
				if (selectedButton < 0) {
					selectedButton = 3;
				}
				repaint();
				break;

			case KEY_NUM6:
			case -5:
				selectedButton++;
				if (selectedButton > 3) {
					selectedButton = 0;
				}
				repaint();
				break;

			case KEY_NUM5:
			case -20:
				handleAction();
				break;

			case KEY_NUM2:
			case -1:
				// This branch changes the current control by 20 without saving the level to
				// FileBrowser.volume, so the next item starts at the stored level.
				volumeControl.setLevel(volumeControl.getLevel() + 20);
				break;

			case KEY_NUM8:
			case -6:
				volumeControl.setLevel(volumeControl.getLevel() - 20);
				break;

			default:
				exitApp();
				break;

			}
		}
	}

	/**
	 * Only okCommand is handled. It is attached to infoForm, so dismissing an error or log view
	 * leaves playback entirely.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			stopPlayer();
			timer.cancel();
			VideoShow.display.setCurrent(returnScreen);
		}
	}

	/**
	 * The static accessors below let helper classes read or set private fields of a given canvas.
	 * The setters return the value assigned.
	 */
	static boolean setShowAd(VideoCanvas x, boolean show) {
		return x.showAd = show;
	}

	static int getDelay(VideoCanvas x) {
		return x.delayMs;
	}

	static Timer getTimer(VideoCanvas x) {
		return x.timer;
	}

	/**
	 * Moves the ad down one pixel every 100 ms until its top is at -1. Example: an ad 40 pixels
	 * high takes about 4 seconds. showAd is checked only before the loop starts.
	 */
	static void slideIn(VideoCanvas x) {
		if (x.showAd) {
			for (int i = -x.imageHeight; i < 0; i++) {
				x.slideOffset = i;
				x.repaint();
				try {
					Thread.sleep(100);
				} catch (Exception exception) {
				}
			}
		}
	}

	static void restartPlayer(VideoCanvas x) {
		x.startPlayer();
	}

	static int getFileSize(VideoCanvas x) {
		return x.fileSize;
	}

	static FileConnection getFileConnection(VideoCanvas x) {
		return x.fileConnection;
	}

	static long getOffset(VideoCanvas x) {
		return x.offset;
	}

	static int getBufferSize() {
		return bufferSize;
	}

	static DataInputStream setInputStream(VideoCanvas x, DataInputStream s) {
		return x.inputStream = s;
	}

	static DataInputStream getInputStream(VideoCanvas x) {
		return x.inputStream;
	}

	static byte[] getBuffer(VideoCanvas x) {
		return x.buffer;
	}

	static byte[] setBuffer(VideoCanvas x, byte[] buf) {
		return x.buffer = buf;
	}

	static int getBufferCount(VideoCanvas x) {
		return x.bufferCount;
	}

	static int setBufferCount(VideoCanvas x, int i) {
		return x.bufferCount = i;
	}

	static DataOutputStream getOutputStream(VideoCanvas x) {
		return x.outputStream;
	}

	static DataOutputStream setOutputStream(VideoCanvas x, DataOutputStream os) {
		return x.outputStream = os;
	}

}

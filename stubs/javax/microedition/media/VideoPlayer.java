/*
 * Stand-in for the phone's video player (JSR-135), made by the stand-in Manager for a 3GP file. It
 * draws no picture: it keeps the player's states, a media clock that runs while started, the
 * picture's size and place, and the volume, and tells its listeners when the media has ended.
 */
package javax.microedition.media;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Keeps a player's states and a microsecond media clock that a timer brings to the end, but draws
 * nothing; unlike a JSR-135 player, it tells listeners only of END_OF_MEDIA, never of STARTED,
 * STOPPED or CLOSED.
 */
final class VideoPlayer implements Player, VideoControl, VolumeControl {

    private final long duration;
    private final int sourceWidth;
    private final int sourceHeight;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long mediaTime = 0;
    private long startedAt;
    private Timer clock;
    private int level = 100;
    private boolean muted = false;
    private int displayX, displayY, displayWidth, displayHeight;
    private boolean visible = false;

    VideoPlayer(long duration, int sourceWidth, int sourceHeight) {
        this.duration = duration;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        displayWidth = sourceWidth;
        displayHeight = sourceHeight;
    }

    public synchronized void realize() {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (mediaTime >= duration) {
            mediaTime = 0;
        }
        state = STARTED;
        startedAt = System.currentTimeMillis();
        clock = new Timer(true);
        clock.schedule(new TimerTask() {
            public void run() {
                endOfMedia();
            }
        }, (duration - mediaTime) / 1000);
    }

    public synchronized void stop() {
        checkOpen();
        if (state == STARTED) {
            mediaTime = getMediaTime();
            clock.cancel();
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            stop();
            state = CLOSED;
        }
    }

    public synchronized long setMediaTime(long now) {
        checkOpen();
        boolean started = state == STARTED;
        stop();
        mediaTime = Math.max(0, Math.min(now, duration));
        if (started) {
            start();
        }
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return "video/3gpp";
    }

    /** Plays once whatever the count. */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        if (type.endsWith("VideoControl") || type.endsWith("VolumeControl")) {
            return this;
        }
        return null;
    }

    /**
     * Returns null for every mode and argument, whereas a JSR-135 player returns a GUI object for
     * USE_GUI_PRIMITIVE and rejects an unknown mode with IllegalArgumentException.
     */
    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    /**
     * Takes any size here, whereas JSR-135 throws IllegalArgumentException for a width or height
     * that is not positive.
     */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setDisplayLocation(int x, int y) {
        displayX = x;
        displayY = y;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(level, 100));
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    private void endOfMedia() {
        Long time;
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            stop();
            mediaTime = duration;
            time = Long.valueOf(duration);
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, time);
        }
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }
}

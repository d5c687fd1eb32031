import javax.microedition.lcdui.Image;

/**
 * A banner ad: the URL its click opens and its image frames (several for an animated GIF).
 */
public final class AdInfo {

    /**
     * Stays as given; the ad-server tests compare it with the click URL.
     */
    public String url;
    public Image[] frames;
    private int frameIndex = 0;

    public AdInfo(String url, Image[] frames) {
        this.url = url;
        this.frames = frames;
    }

    /** The banner's first frame. */
    public Image getImage() {
        return frames[0];
    }

    /** The frame to draw now; each call steps to the next frame, wrapping after the last. */
    public Image currentFrame() {
        // frames must hold at least one image, or this and getImage throw. With 3 frames, calls
        // return 0, 1, 2, 0, …
        Image frame = frames[frameIndex];
        frameIndex = (frameIndex + 1) % frames.length;
        return frame;
    }
}

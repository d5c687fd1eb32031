import java.util.TimerTask;

final class SlideTask extends TimerTask {

    private final VideoCanvas owner;

    SlideTask(final VideoCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        // Runs on the Timer's thread: the ad is marked shown first, then slid in.
        VideoCanvas.setShowAd(owner, true);
        VideoCanvas.slideIn(owner);
    }
}

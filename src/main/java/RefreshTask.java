/*
 * Timer task that, each time it fires, asks SplashCanvas to open the instructions form for its
 * owner.
 */
import java.util.TimerTask;

final class RefreshTask extends TimerTask {

    private final SplashCanvas owner;

    RefreshTask(final SplashCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        SplashCanvas.callOpenInstructionsForm(owner);
    }
}

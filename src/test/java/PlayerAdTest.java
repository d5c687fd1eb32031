/*
 * Runs with the ad server answering and the trial count set to 5. It opens a video, checks that
 * the player holds the server's ad, and checks that pressing 1 ends the MIDlet and sets the trial
 * count back to 0.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class PlayerAdTest {

    @Test
    public void unmappedKeyInThePlayerResetsTheTrialAndQuits() throws Exception {
        Card.write(new File(Card.folder("adplay"), "a.3gp"), Card.video(600));
        Phone.useAdServer();
        Phone.startInFolder("adplay");
        String code = Phone.trialRecord().substring(0, 10);
        AdManager.saveActivation(code, "########", 5);

        Phone.open("e/adplay/", "a.3gp");
        Phone.waitFor(VideoCanvas.class, null);
        assertEquals(AdServer.CLICK_URL, VideoShow.adInfo.url);
        Phone.key(VideoCanvas.KEY_NUM1);
        Phone.waitUntil("the MIDlet destroyed", Phone::destroyed);
        assertEquals(code + ":########-0", Phone.trialRecord());
    }
}

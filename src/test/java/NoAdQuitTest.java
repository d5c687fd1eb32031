/*
 * Plays a 600 s video with no ad server reachable, checks that no ad was loaded, and checks that
 * pressing 1 in the player ends the MIDlet.
 */
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class NoAdQuitTest {

    @Test
    public void unmappedKeyInThePlayerQuitsWithNoAd() throws Exception {
        Card.write(new File(Card.folder("noad"), "a.3gp"), Card.video(600));
        Phone.startInFolder("noad");
        Phone.open("e/noad/", "a.3gp");
        Phone.waitFor(VideoCanvas.class, null);
        assertNull(VideoShow.adInfo);
        Phone.key(VideoCanvas.KEY_NUM1);
        Phone.waitUntil("the MIDlet destroyed", Phone::destroyed);
    }
}

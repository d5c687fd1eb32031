/*
 * Plays a 3 s video to its end and checks the canvas's ended and paused flags and its dropped
 * player. It then rewrites the file as a 600 s video and replays, checking that a new player reads
 * the file afresh. Finally it leaves with keys 6 and 5, checking that the folder list is back and
 * the player is closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Test;

public class VideoTest {

    @Test
    public void plainVideoPlaysToItsEndReplaysAndStops() throws Exception {
        File folder = Card.folder("play");
        File video = new File(folder, "a.3gp");
        Card.write(video, Card.video(3));
        Phone.startInFolder("play");

        Phone.open("e/play/", "a.3gp");
        final VideoCanvas canvas = Phone.waitFor(VideoCanvas.class, null);
        Player player = (Player) Phone.field(canvas, "player");
        assertEquals(Player.STARTED, player.getState());
        // Durations are in microseconds, so 3 s is 3000000.
        assertEquals(3000000L, player.getDuration());

        // at the end of media, paused is set last
        Phone.waitUntil("end of media", () -> Boolean.TRUE.equals(Phone.field(canvas, "paused")));
        assertTrue((Boolean) Phone.field(canvas, "ended"));
        assertNull(Phone.field(canvas, "player"));

        // play again builds a new player from the file, which now holds a longer video
        Card.write(video, Card.video(600));
        Phone.key(VideoCanvas.KEY_NUM5);
        Phone.waitUntil("a new player", () -> Phone.field(canvas, "player") != null);
        player = (Player) Phone.field(canvas, "player");
        assertEquals(Player.STARTED, player.getState());
        assertEquals(600000000L, player.getDuration());

        Phone.key(VideoCanvas.KEY_NUM6);
        Phone.key(VideoCanvas.KEY_NUM5);
        Phone.waitFor(List.class, "e/play/");
        // The player held from before leaving is now closed.
        assertEquals(Player.CLOSED, player.getState());
    }
}

/*
 * Opens an unprotected package of two clips and plays the first. It then steps forward and back
 * with keys 6, 4 and 5, and after each step checks that the chosen clip is copied to e/o.3gp and
 * played by a player of that clip's length.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

public class PackagePlayTest {

    @Test
    public void clipIsCopiedAndPlayedForwardAndBackward() throws Exception {
        // The clips differ in length, 600 and 700 s, so both the player's duration and the copied
        // bytes tell which one is playing.
        final byte[] one = Card.video(600);
        final byte[] two = Card.video(700);
        File folder = Card.folder("pkgplay");
        Card.write(new File(folder, "p_.3gp"), Card.pack(false, "owner",
                new Object[][] {{"one", 600, one}, {"two", 700, two}}));
        Phone.startInFolder("pkgplay");

        Phone.open("e/pkgplay/", "p_.3gp");
        // The clip list is titled with the package's URL minus its trailing _ and extension, and
        // each entry reads title, size and duration: 600 s shows as 00:10:00.
        Phone.open("file:///e/pkgplay/p - List:", "one\n0KB\n00:10:00");
        final VideoCanvas canvas = Phone.waitFor(VideoCanvas.class, null);
        assertPlaying(canvas, one, 600);

        // Key 6 is pressed twice to reach Forward before 5 picks it; the backward step below takes
        // three presses of 4.
        Phone.key(VideoCanvas.KEY_NUM6);
        Phone.key(VideoCanvas.KEY_NUM6);
        Phone.key(VideoCanvas.KEY_NUM5); // Forward
        assertPlaying(canvas, two, 700);

        Phone.key(VideoCanvas.KEY_NUM4);
        Phone.key(VideoCanvas.KEY_NUM4);
        Phone.key(VideoCanvas.KEY_NUM4);
        Phone.key(VideoCanvas.KEY_NUM5); // Backward
        assertPlaying(canvas, one, 600);
    }

    /** The card root's o.3gp holds exactly that clip, and a player of its length plays it. */
    private static void assertPlaying(final VideoCanvas canvas, final byte[] clip, final int seconds) throws Exception {
        final File copy = new File(System.getProperty("user.home"), ".microemulator/filesystem/e/o.3gp");
        // A new player appears only after the clip loads, so this polls until the player's
        // duration in microseconds matches: 600 s is 600000000.
        Phone.waitUntil(seconds + " s clip playing", () -> {
            Player player = (Player) Phone.field(canvas, "player");
            return player != null && player.getDuration() == seconds * 1000000L;
        });
        assertEquals(Player.STARTED, ((Player) Phone.field(canvas, "player")).getState());
        // Comparing the arrays as strings makes a failure print both contents.
        assertEquals(Arrays.toString(clip), Arrays.toString(Files.readAllBytes(copy.toPath())));
    }
}

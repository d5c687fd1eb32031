/*
 * Starts the MIDlet and leaves the splash with key 1. It checks that the Instruction form offers
 * Card and Exit, and that Card opens the list of card roots c/ and e/.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenInstructionsThenCardRoots() throws Exception {
        Phone.start();
        Phone.waitFor(SplashCanvas.class, null);
        Phone.key('1');
        Form instructions = Phone.waitFor(Form.class, "Instruction:");
        assertTrue(Phone.labels(instructions).containsAll(Arrays.asList("Card", "Exit")));

        Phone.command("Card");
        List roots = Phone.waitFor(List.class, "/");
        assertEquals(Arrays.asList("c/", "e/"), Phone.entries(roots));
    }
}

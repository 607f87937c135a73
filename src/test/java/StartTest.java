import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone runtime starts Midlet, which shows the Game and runs its loop. In a JVM of its
 * own, so its loop shares no statics with the other tests.
 */
public class StartTest {

    @Test
    public void startShowsTheGameAndRunsItsLoop() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "Midlet" });
        Displayable current = null;
        for (int i = 0; i < 100 && !(current instanceof Game); i++) {
            Thread.sleep(50);
            current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        assertTrue(current instanceof Game);
        int frame = Game.player.params[7];
        for (int i = 0; i < 100 && Game.player.params[7] == frame; i++) {
            Thread.sleep(20);
        }
        assertTrue("the loop paints the hero", Game.player.params[7] != frame);
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }

} /* end of class definition */

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import veldator.AnimalCircus.Emulator;
import veldator.AnimalCircus.Mid;

/** J2: started as a phone starts it, the MIDlet ends at the logo check, since /_bb is not shipped. */
public class StartTest {
    @Test
    public void startEndsAtTheLogoCheck() throws Exception {
        Emulator.start("ExtendTorpedoMidlet");
        assertTrue(Emulator.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof ExtendTorpedoMidlet), 5000));
        Thread.sleep(500);
        assertNull(Mid.thread);
        assertNull(Mid.canvas);
    }
}

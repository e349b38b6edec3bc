import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import veldator.AnimalCircus.Emulator;
import veldator.AnimalCircus.Game;
import veldator.AnimalCircus.Mid;

/** J15: the advert service's callbacks bring the game back and destroy the MIDlet. */
public class AdvertCallbackTest {
    @Test
    public void startOriginAppBringsTheGameBackAndDestroyOriginAppEndsIt() throws Exception {
        Emulator.startAtMainMenu();
        ExtendTorpedoMidlet midlet = (ExtendTorpedoMidlet) Mid.instance;
        Display display = Display.getDisplay(midlet);
        display.setCurrent(AdvertTorpedoLi.Instance(midlet));
        assertTrue(Emulator.waitFor(() -> display.getCurrent() != Mid.canvas, 5000));

        // The service calls back on the display's own thread, the one that shows the screens.
        display.callSerially(midlet::startOriginApp);
        assertTrue(Emulator.waitFor(() -> display.getCurrent() == Mid.canvas, 5000));
        assertSame(Game.class, display.getCurrent().getClass());

        midlet.destroyOriginApp();
        assertNull(Mid.canvas);
    }
}

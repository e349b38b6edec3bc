package veldator.AnimalCircus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


/** J3: behind the logo, the game thread loads the common data, shows the splash, and 5 opens the main menu. */
public class BehindLogoTest {
    @Test
    public void splashThenFiveOpensTheMainMenu() throws Exception {
        Emulator.start("BehindLogoMidlet");
        assertTrue(Emulator.waitFor(() -> Mid.canvas != null && Game.screenState == 3, 20000));
        assertNotNull(Game.texts);
        assertNotNull(Game.font);
        assertEquals("PRESS 5", Game.texts[43]);
        assertTrue(Emulator.waitFor(() -> Game.phase == 3, 10000));
        Emulator.press('5');
        assertTrue(Emulator.waitForMenu());
        assertEquals(1, Game.screenState);
        assertEquals(0, Game.menuState);
    }
}

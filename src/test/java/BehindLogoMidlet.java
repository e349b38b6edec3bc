import java.lang.reflect.Field;

import veldator.AnimalCircus.Game;
import veldator.AnimalCircus.Mid;

/**
 * Test-tree MIDlet: starts the game as a passed logo check leaves it (Mid.initCount 1 as
 * startApp sets it, Game.started 1), then calls startHook() as Game.finishStartup does.
 */
public class BehindLogoMidlet extends ExtendTorpedoMidlet {
    public void startApp() {
        if (Mid.initCount == 0) {
            Mid.initCount = 1;
            try {
                Field started = Game.class.getDeclaredField("started");
                started.setAccessible(true);
                started.setInt(null, 1);
            } catch (Exception e) {
                throw new IllegalStateException(e.toString());
            }
            startHook();
            return;
        }
        super.startApp();
    }
}

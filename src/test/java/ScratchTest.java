import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;
import veldator.AnimalCircus.*;

public class ScratchTest {
    static Object get(Object o, Class c, String f) throws Exception { Field x = c.getDeclaredField(f); x.setAccessible(true); return x.get(o); }
    static void dump(String what) throws Exception {
        LevelScene s = (LevelScene) get(Mid.canvas, Game.class, "scene");
        StringBuilder b = new StringBuilder("STATE " + what + " st=" + s.state + " cam=" + LevelScene.camera.x + "," + LevelScene.camera.y + " view=" + s.viewBox.x + "," + s.viewBox.y + "," + s.viewBox.width + " ylim=" + Config.yLimit);
        for (String list : new String[]{"flyingList", "fallenList"}) {
            Vector v = (Vector) get(s, LevelScene.class, list);
            b.append(" ").append(list).append(":");
            for (Object o : v) { Animal a = (Animal) o; b.append("[" + get(a, Sprite.class, "x") + "," + get(a, Sprite.class, "y") + " L" + get(a, Sprite.class, "layer") + " v" + get(a, Sprite.class, "rotation") + "," + get(a, Sprite.class, "flags") + "]"); }
        }
        Vector st = (Vector) ((Vector) get(s, LevelScene.class, "stacks")).elementAt(0);
        b.append(" stack:" + st.size());
        System.out.println(b);
    }
    @Test
    public void explore() throws Exception {
        Emulator.startAtMainMenu();
        Emulator.press(Emulator.SELECT); Emulator.waitForMenu();
        Emulator.press(Emulator.SELECT); Thread.sleep(3000);
        Emulator.press('5'); Thread.sleep(500);
        dump("start");
        Mid.canvas.keyPressed('5');
        for (int i = 0; i < 30; i++) { Thread.sleep(80); dump("t" + i); }
    }
}

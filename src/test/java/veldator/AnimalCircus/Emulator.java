package veldator.AnimalCircus;

import java.util.concurrent.Callable;

import org.microemu.app.Headless;


/** Runs a MIDlet in MicroEmulator's headless host in this JVM, and drives it with keys. */
public final class Emulator {
    public static final int SELECT = -6, BACK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static void start(String midlet) {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--propertiesjad", "AnimalCircus.jad", "--appclassloader", "system", midlet});
    }

    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    public static void press(int keyCode) throws InterruptedException {
        Mid.canvas.keyPressed(keyCode);
        Mid.canvas.keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Starts behind the logo and waits for the main menu, its bars settled. */
    public static void startAtMainMenu() throws Exception {
        start("BehindLogoMidlet");
        waitFor(() -> Mid.canvas != null && Game.screenState == 3 && Game.phase == 3, 20000);
        press('5');
        waitForMenu();
    }

    /** Waits until a menu has dropped in and takes keys. */
    public static boolean waitForMenu() throws Exception {
        return waitFor(() -> Game.subState == 1 && !Game.loadingActive && Mid.canvas.dialog == null
                && (Game.screenState == 1 || Game.screenState == 4 || Game.screenState == 2), 20000);
    }

    /** Moves the menu cursor to item index and selects it. */
    public static void choose(int index) throws Exception {
        waitForMenu();
        java.lang.reflect.Field cursor = Game.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        while (cursor.getInt(Mid.canvas) != index) {
            press(cursor.getInt(Mid.canvas) < index ? DOWN : UP);
        }
        press(SELECT);
    }

    /** Waits until a text panel is open. */
    public static boolean waitForPanel() throws Exception {
        return waitFor(() -> Mid.canvas.dialog != null, 10000);
    }
}

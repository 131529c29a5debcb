package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Assert;

/**
 * Drives the running game as a player does: keys go in through GameCanvas, and each waits until
 * the canvas thread has read it. Reflection reaches the private state a test lays out or checks.
 */
final class Play {

    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT1 = -6, SOFT2 = -7,
            HASH = Canvas.KEY_POUND;

    abstract static class Until {
        abstract boolean met();
    }

    static void until(String what, Until condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what + ", scene " + Razbivalka.canvas.scene);
            }
            pause(10);
        }
    }

    static void scene(final Object scene) {
        until("scene " + scene, new Until() {
            boolean met() {
                return Razbivalka.canvas.scene == scene;
            }
        });
    }

    /** The title menu, as the start, Gallery, MainMenu and the pause menu's Exit reach it. */
    static GameLoop title() {
        scene(GameLoop.getInstance());
        return GameLoop.getInstance();
    }

    static void key(int code) {
        press(code);
        Razbivalka.canvas.keyReleased(code);
        until("key read", new Until() {
            boolean met() {
                return ((Integer) get(Razbivalka.canvas, "pressedKeys")).intValue() == 0;
            }
        });
    }

    static void press(int code) {
        Razbivalka.canvas.keyPressed(code);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if ((c = c.getSuperclass()) == null) {
                    throw e;
                }
            }
        }
    }

    static Object call(Object target, String name, Class[] types, Object[] args) {
        try {
            Method m = target.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

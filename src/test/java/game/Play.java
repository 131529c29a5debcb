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
            HASH = Canvas.KEY_POUND, DIG5 = Canvas.KEY_NUM5;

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

    /** Waits until the start has reached the title menu once. */
    static void started() {
        until("the start", new Until() {
            boolean met() {
                return Razbivalka.instance() != null && ((Boolean) get(Razbivalka.instance(), "setUp")).booleanValue();
            }
        });
    }

    /** Waits for the title menu, as the start, Gallery, MainMenu and the pause menu reach it. */
    static GameLoop title() {
        scene(GameLoop.getInstance());
        return GameLoop.getInstance();
    }

    /** Opens the title menu as Gallery.run does. */
    static GameLoop toTitle() {
        started();
        GameLoop.getInstance().prepare();
        GameLoop.getInstance().begin();
        return GameLoop.getInstance();
    }

    /** Moves the title menu's selection to the entry with the given action and chooses it. */
    static void choose(int action) {
        GameLoop title = title();
        while (((int[]) get(title, "actions"))[num(title, "selected")] != action) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Starts level n (0-based) the way MainMenu.run does, and waits until its round runs. */
    static BoardScreen level(int n) {
        started();
        final BoardScreen world = Razbivalka.instance().world;
        synchronized (world) {
            // A round an earlier test left running keeps no countdown.
            if (get(world, "countdownTimer") != null) {
                ((java.util.Timer) get(world, "countdownTimer")).cancel();
            }
            Razbivalka.extras[4] = n;
            world.needsNewLevel = true;
            world.enter();
        }
        until("the round", new Until() {
            boolean met() {
                return Razbivalka.stats[1] == 1 && ((GameObject) get(world, "dialog")).status == 1;
            }
        });
        return world;
    }

    /** Lays the board out: the given colours from cell 0, every other cell empty. */
    static void layout(BoardScreen world, int[] states) {
        synchronized (world) {
            for (int i = 0; i < 112; i++) {
                world.cells[i].state = i < states.length ? states[i] : -1;
            }
            set(world, "lastIndex", new Integer(states.length - 1));
        }
    }

    /** Fires a ball of the given colour with fire and waits until it and all it set off settle. */
    static void shoot(final BoardScreen world, int color) {
        until("the ball to rest", new Until() {
            boolean met() {
                synchronized (world) {
                    return !((Boolean) get(world, "shotPending")).booleanValue() && ((GameObject) get(world, "cursor")).status == 1
                            && ((GameObject) get(world, "cluster")).status == 1;
                }
            }
        });
        synchronized (world) {
            world.nextBall.state = color;
        }
        final int shots = num(world, "shotCount");
        key(FIRE);
        until("the shot to settle", new Until() {
            boolean met() {
                synchronized (world) {
                    return num(world, "shotCount") > shots && ((GameObject) get(world, "cursor")).status == 1
                            && ((GameObject) get(world, "cluster")).status == 1;
                }
            }
        });
    }

    /** A tap, and a wait until the frame that read it has ended. */
    static void key(int code) {
        Object scene = Razbivalka.canvas.scene;
        press(code);
        Razbivalka.canvas.keyReleased(code);
        until("key read", new Until() {
            boolean met() {
                return ((Integer) get(Razbivalka.canvas, "pressedKeys")).intValue() == 0;
            }
        });
        synchronized (scene) {
            pause(0);
        }
        // The next tap comes a frame later, as a player's would.
        pause(40);
    }

    /** The platform hides or shows the canvas, on the event thread as paint runs. */
    static void hidden(boolean hidden) {
        synchronized (Razbivalka.canvas.scene) {
            if (hidden) {
                Razbivalka.canvas.hideNotify();
            } else {
                Razbivalka.canvas.showNotify();
            }
        }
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

/*
 * Runs the game loop on its own thread and owns a fixed 128 by 128 off-screen buffer. Each frame
 * updates the current scene, repaints synchronously and sleeps out the rest of a 20 ms frame, and
 * painting draws the scene into the buffer before copying it to the screen. Key events become bit
 * flags that scenes read with pollKeys, either once per press or, in event mode, latched until the
 * key is both polled and released. Show and hide events are forwarded to the scene's start and
 * stop.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    //***************************************************** Properties

    public final static int
            FIRE_PRESSED = 1, SOFT1_PRESSED = 2,
            SOFT2_PRESSED = 4, CLEAR_PRESSED = 8,
            UP_PRESSED = 16, DOWN_PRESSED = 32,
            LEFT_PRESSED = 64, RIGHT_PRESSED = 128,
            STAR_PRESSED = 256, HASH_PRESSED = 512,
            DIG0_PRESSED = 1024, DIG1_PRESSED = 2048,
            DIG2_PRESSED = 4096, DIG3_PRESSED = 8192,
            DIG4_PRESSED = 16384, DIG5_PRESSED = 32768,
            DIG6_PRESSED = 65536, DIG7_PRESSED = 131072,
            DIG8_PRESSED = 262144, DIG9_PRESSED = 524288;
    /**
     * Scene being updated and painted. It must be non-null before start and before the canvas is
     * shown, because run, paint, showNotify and hideNotify use it directly.
     */
    public Renderable scene;
    private int pressedKeys, heldKeys;
    /**
     * getWidth and getHeight are overridden to return 128, so the buffer is 128 by 128 whatever
     * the screen size.
     */
    private Image buffer = Image.createImage(getWidth(), getHeight());
    private Graphics bufferGraphics = buffer.getGraphics();
    /**
     * keyConsumed means a poll has happened since the last press, and releasePending means the key
     * was released before any poll saw it. Both matter only in event mode.
     */
    private boolean keyConsumed, eventMode, releasePending;

    public boolean stopped, suspended;

    public GameCanvas() {}
    //***************************************************** Public methods

    public final int getWidth() {
        return 128;
    }

    public final int getHeight() {
        return 128;
    }

    //***************************************************** Interface methods

    public final void start() {
        (new Thread(this)).start();
    }

    public final void run() {
        long t;

        while (true) {
            if (isShown() && !suspended) {
                // update and paint lock the same scene object, so a frame is never painted
                // half-updated. scene must be set before start. The repaint waits for paint, so it
                // runs outside the lock.
                synchronized (scene) {
                    t = System.currentTimeMillis();
                    scene.update();
                }
                repaintNow();
                try {
                    // t is read before update, so the sleep covers what is left of 20 ms after
                    // both update and repaint. If the frame took longer, the negative argument
                    // makes sleep throw, and the catch lets the next frame start at once.
                    Thread.sleep(20 - (System.currentTimeMillis() - t));
                } catch (Exception e) {}
                // stopped is checked only after a full frame; the scene is then disposed and the
                // thread ends.
                if (stopped) {
                    scene.dispose();
                    return;
                }
            } else {
                // While the canvas is hidden or suspended, the loop spins on yield and runs no
                // frame.
                Thread.yield();
            }
        }
    }

    public final void paint(Graphics g) {
        synchronized (scene) {
            scene.paint(bufferGraphics);
            g.drawImage(buffer, 0, 0, 0);
        }
    }

    private void repaintNow() {
        repaint();
        serviceRepaints();
    }

    protected final void showNotify() {
        scene.start();
    }

    protected final void hideNotify() {
        scene.stop();
    }

    /**
     * Outside event mode, each press bit is returned once and then cleared. In event mode the bits
     * stay set across polls while the key is down, and a key released before any poll is still
     * returned by the next poll and then cleared.
     */
    public final int pollKeys() {
        int result;
        if (eventMode) {
            keyConsumed = true;
            if (releasePending) {
                releasePending = false;
                result = pressedKeys;
                pressedKeys = 0;
                return result;
            }
            return pressedKeys;
        }
        result = pressedKeys;
        pressedKeys = 0;
        return result;
    }

    public final void setEventMode(boolean m) {
        eventMode = m;
        pressedKeys = 0;
    }

    private static int mapKey(int keyCode) {
        int r = 0;
        switch (keyCode) {
            case Canvas.KEY_NUM0:
                r = GameCanvas.DIG0_PRESSED;
                break;
            case Canvas.KEY_NUM1:
                r = GameCanvas.DIG1_PRESSED;
                break;
            case Canvas.KEY_NUM2:
                r = GameCanvas.DIG2_PRESSED;
                break;
            case Canvas.KEY_NUM3:
                r = GameCanvas.DIG3_PRESSED;
                break;
            case Canvas.KEY_NUM4:
                r = GameCanvas.DIG4_PRESSED;
                break;
            case Canvas.KEY_NUM5:
                r = GameCanvas.DIG5_PRESSED;
                break;
            case Canvas.KEY_NUM6:
                r = GameCanvas.DIG6_PRESSED;
                break;
            case Canvas.KEY_NUM7:
                r = GameCanvas.DIG7_PRESSED;
                break;
            case Canvas.KEY_NUM8:
                r = GameCanvas.DIG8_PRESSED;
                break;
            case Canvas.KEY_NUM9:
                r = GameCanvas.DIG9_PRESSED;
                break;
            case Canvas.KEY_POUND:
                r = GameCanvas.HASH_PRESSED;
                break;
            case Canvas.KEY_STAR:
                r = GameCanvas.STAR_PRESSED;
                break;
            // negative codes are the handset's raw soft, clear and direction keys
            case -6:
                r = GameCanvas.SOFT1_PRESSED;
                break;
            // Two raw codes both count as the second soft key.
            case -11:
            case -7:
                r = GameCanvas.SOFT2_PRESSED;
                break;
            case -8:
                r = GameCanvas.CLEAR_PRESSED;
                break;
            case -1:
                r = GameCanvas.UP_PRESSED;
                break;
            case -2:
                r = GameCanvas.DOWN_PRESSED;
                break;
            case -3:
                r = GameCanvas.LEFT_PRESSED;
                break;
            case -4:
                r = GameCanvas.RIGHT_PRESSED;
                break;
            case -5:
                r = GameCanvas.FIRE_PRESSED;
                break;
        }
        return r;
    }

    protected final void keyPressed(int keyCode) {
        int k = mapKey(keyCode);
        // Presses accumulate by OR, so two keys pressed between polls are both reported.
        heldKeys |= k;
        pressedKeys |= k;
        if (eventMode) {
            keyConsumed = false;
        }
    }

    protected final void keyRepeated(int keyCode) {
        // Repeats count as new presses only outside event mode, where each poll clears the bits.
        if (!eventMode) {
            keyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        if (eventMode) {
            if (keyConsumed) {
                pressedKeys = 0;
            } else {
                releasePending = true;
            }
        }
    }

}

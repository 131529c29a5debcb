/*
 * Picture gallery scene with five slots that open as stats[0] reaches 1, 5, 10, 15 and 20; locked
 * slots show a placeholder picture. Arrow or digit keys step through the slots with wraparound,
 * show the splash, and load the new slot on a separate thread, which then re-enters the gallery.
 * Confirm or a soft key instead frees the images and hands control back to the game loop. Painting
 * happens only when redraw is set.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gallery implements Renderable, Runnable {
    //***************************************************** Properties

    byte index, previousIndex;
    public boolean advancing, redraw;
    Image picture;
    items.Sprite arrows;
    /**
     * One flag per slot; enter sets them, and nothing here clears them.
     */
    byte[] isUnlocked = new byte[5];

    public Gallery() {}

    public final void enter() {
        if (Razbivalka.stats[0] >= 1) {
            isUnlocked[0] = 1;
        }
        if (Razbivalka.stats[0] >= 5) {
            isUnlocked[1] = 1;
        }
        if (Razbivalka.stats[0] >= 10) {
            isUnlocked[2] = 1;
        }
        if (Razbivalka.stats[0] >= 15) {
            isUnlocked[3] = 1;
        }
        if (Razbivalka.stats[0] >= 20) {
            isUnlocked[4] = 1;
        }
        loadPicture();
        // showFor made the splash the scene, so enter waits for its time to run out before putting
        // the gallery back. It returns at once when no splash is pending.
        Razbivalka.splash.waitUntilReady();
        Razbivalka.canvas.scene = this;
        redraw = true;
    }

    public final void paint(Graphics canvas) {
        if (redraw) {
            canvas.setClip(0, 0, 128, 128);
            canvas.setColor(16777215);
            canvas.fillRect(0, 0, 128, 128);
            // The picture is centered on white, so a picture 100 px wide lands at x 14.
            canvas.drawImage(picture, (128 - picture.getWidth()) / 2, (128 - picture.getHeight()) / 2, 0);
            items.Resources.getFont(0).drawString(canvas, 3, 110, "[" + (index + 1) + "/5]");
            arrows.drawFrame(canvas, 0, 0, 109, 115);
            arrows.drawFrame(canvas, 0, 1, 109 + arrows.frameWidth + 2, 115);
            redraw = false;
        }
    }

    public final void update() {
        int k = Razbivalka.canvas.pollKeys();
        // Right, down, 6 and 8 advance. previousIndex keeps the slot being left, so loadPicture
        // can tell whether the placeholder is already loaded.
        if ((k & GameCanvas.RIGHT_PRESSED) != 0 || (k & GameCanvas.DOWN_PRESSED) != 0 || (k & GameCanvas.DIG6_PRESSED) != 0 || (k & GameCanvas.DIG8_PRESSED) != 0) {
            previousIndex = index;
            if (index == 4) {
                index = 0;
            } else {
                index++;
            }
            redraw = true;
            advancing = true;
            Razbivalka.splash.x = 97;
            Razbivalka.splash.y = 81;
            Razbivalka.splash.showFor(1000);
            (new Thread(this)).start();
        }
        if ((k & GameCanvas.LEFT_PRESSED) != 0 || (k & GameCanvas.UP_PRESSED) != 0 || (k & GameCanvas.DIG4_PRESSED) != 0 || (k & GameCanvas.DIG2_PRESSED) != 0) {
            previousIndex = index;
            if (index == 0) {
                index = 4;
            } else {
                index--;
            }
            redraw = true;
            advancing = true;
            Razbivalka.splash.x = 97;
            Razbivalka.splash.y = 81;
            Razbivalka.splash.showFor(1000);
            (new Thread(this)).start();
        }
        if ((k & GameCanvas.FIRE_PRESSED) != 0 ||
                (k & GameCanvas.SOFT1_PRESSED) != 0 ||
                (k & GameCanvas.SOFT2_PRESSED) != 0 ||
                (k & GameCanvas.DIG5_PRESSED) != 0) {
            advancing = false;
            Razbivalka.splash.x = 97;
            Razbivalka.splash.y = 81;
            Razbivalka.splash.showFor(1000);
            (new Thread(this)).start();
        }
    }

    public final void start() {
        redraw = true;
    }

    public final void stop() {}

    public final void dispose() {}
    //***************************************************** Private

    private void loadPicture() {
        try {
            arrows = new items.Sprite("/pictures/slide-arrows.png", 6, 0);
            // An unlocked slot always reloads its own picture. A locked slot reloads the
            // placeholder only when coming from an unlocked slot or when there is no picture, so
            // moving between locked slots keeps the loaded placeholder.
            if (isUnlocked[index] == 1) {
                // The old image is dropped and a collection is requested before the new image is
                // created.
                picture = null;
                System.gc();
                picture = Image.createImage("/pictures/babe" + Integer.toString(index) + ".png");
            } else {
                if ((isUnlocked[previousIndex] == 1) || (picture == null)) {
                    picture = null;
                    System.gc();
                    picture = Image.createImage("/pictures/babeX.png");
                }
            }
        } catch (Exception ex) {}
    }

    private void unloadPicture() {
        picture = null;
        arrows = null;
    }

    public final void run() {
        // advancing selects the branch. After a slot change the picture loads and enter runs
        // again; after confirm the gallery is left for the game loop.
        if (advancing) {
            loadPicture();
            this.enter();
        } else {
            unloadPicture();
            GameLoop.getInstance().prepare();
            GameLoop.getInstance().begin();
        }
    }

}

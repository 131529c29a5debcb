/*
 * Menu scene where the player picks a class number and flips a sound setting, next to a progress
 * bar filled according to stats[0]. It draws only when redraw is set and reads keys once per
 * update. On confirm or a soft key it shows the splash and hands over to run on a new thread. run
 * frees the images, then either stores the chosen class in extras[4] and enters the board screen
 * with a new level, or returns to the game loop, depending on soundOn. enter must be called before
 * the first paint, because it loads the images that paint draws.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Renderable, Runnable {
    //***************************************************** Properties

    private boolean redraw, soundOn = true;
    private int selected, background = 0x421100;
    private Image classIcon, topBorder, leftBorder, rightBorder, bottomBorder, deskImage;
    public Image panel, barFull, barEmpty;
    private items.ItemList menuList = new items.ItemList();
    private String soundState;

    public MainMenu() {
        menuList.rowStep = items.Resources.getFont(0).glyphHeight;
        menuList.x = 6;
        menuList.y = 13;
        menuList.width = 100;
        menuList.height = 120;
    }

    public final void enter() {
        System.gc();
        if (Razbivalka.stats[0] == 20) {
            // The starting selection is the highest open class, stats[0] capped at 19, so the
            // shown number never passes 20.
            selected = 19;
        } else {
            selected = Razbivalka.stats[0];
        }
        loadImages();
        buildMenu();
        // Each entry resets sound to on, together with its label text.
        soundOn = true;
        soundState = items.Resources.getText(0, 14);
        Razbivalka.canvas.scene = this;
        redraw = true;
    }

    public final void paint(Graphics g) {
        if (redraw) {
            g.setClip(0, 0, 128, 128);
            g.setColor(background);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(topBorder, 0, 0, 0);
            g.drawImage(leftBorder, 0, topBorder.getHeight(), 0);
            g.drawImage(rightBorder, topBorder.getWidth(), 0, 0);
            g.drawImage(bottomBorder, 0, 128 - bottomBorder.getHeight(), 0);
            g.drawImage(deskImage, 128 - deskImage.getWidth(), 0, 0);

            g.drawImage(classIcon, (128 - classIcon.getWidth()) / 2 - 11, 67, 0);

            g.drawImage(panel, 0, 111, 0);

            g.drawImage(barEmpty, 115, 40, 0);
            // The clip starts lower as stats[0] falls, so only the bottom part of the full bar
            // shows. stats[0] of 10 gives 40 + 490 / 20 = 64, about half the bar; 20 shows the
            // whole bar from 40.
            g.setClip(115, 40 + 49 * (20 - Razbivalka.stats[0]) / 20, 6, 49);
            g.drawImage(barFull, 115, 40, 0);
            g.setClip(0, 0, 128, 128);
            // The class number is 1-based and centered like the class icon, 11 px left of the
            // screen center.
            items.Resources.getFont(0).drawString(g, (128 - items.Resources.getFont(0).stringWidth(Integer.toString(selected + 1))) / 2 - 11, 74, Integer.toString(selected + 1));

            g.setClip(0, 0, 128, 128);
            menuList.paint(g);

            // The sound label is centered in a 100 px band starting at x 15, on the panel row at y
            // 111.
            items.Resources.getFont(0).drawString(g, 15 + (100 - items.Resources.getFont(0).stringWidth(soundState)) / 2, 111, soundState);
        }
        redraw = false;
    }

    public final void update() {
        int keys = Razbivalka.canvas.pollKeys();
        // Left and right both just toggle the sound setting and its label: text 15 for off, text
        // 14 for on.
        if ((keys & GameCanvas.LEFT_PRESSED) != 0 || (keys & GameCanvas.DIG4_PRESSED) != 0) {
            if (soundOn) {
                soundState = items.Resources.getText(0, 15);
                soundOn = false;
            } else {
                soundState = items.Resources.getText(0, 14);
                soundOn = true;
            }
            redraw = true;
        }
        if ((keys & GameCanvas.RIGHT_PRESSED) != 0 || (keys & GameCanvas.DIG6_PRESSED) != 0) {
            if (soundOn) {
                soundState = items.Resources.getText(0, 15);
                soundOn = false;
            } else {
                soundState = items.Resources.getText(0, 14);
                soundOn = true;
            }
            redraw = true;
        }
        if ((keys & GameCanvas.UP_PRESSED) != 0 || (keys & GameCanvas.DIG2_PRESSED) != 0) {
            // The class choice wraps within 0..classLimit, the same cap that enter uses. With
            // stats[0] of 3, up from 3 goes to 0 and down from 0 goes to 3.
            int classLimit;
            if (Razbivalka.stats[0] == 20) {
                classLimit = Razbivalka.stats[0] - 1;
            } else {
                classLimit = Razbivalka.stats[0];
            }
            if (selected == classLimit) {
                selected = 0;
            } else {
                selected++;
            }
            redraw = true;
        }
        if ((keys & GameCanvas.DOWN_PRESSED) != 0 || (keys & GameCanvas.DIG8_PRESSED) != 0) {
            int classLimit;
            if (Razbivalka.stats[0] == 20) {
                classLimit = Razbivalka.stats[0] - 1;
            } else {
                classLimit = Razbivalka.stats[0];
            }
            if (selected == 0) {
                selected = classLimit;
            } else {
                selected--;
            }
            redraw = true;
        }
        // Confirm keeps the current sound setting, while the two soft keys force it on or off
        // before run reads it.
        if ((keys & GameCanvas.FIRE_PRESSED) != 0 || (keys & GameCanvas.DIG5_PRESSED) != 0) {
            Razbivalka.splash.x = 87;
            Razbivalka.splash.y = 81;
            Razbivalka.splash.showFor(500);
            (new Thread(this)).start();
        }
        if ((keys & GameCanvas.SOFT1_PRESSED) != 0) {
            soundOn = true;
            Razbivalka.splash.x = 87;
            Razbivalka.splash.y = 81;
            Razbivalka.splash.showFor(500);
            (new Thread(this)).start();
        }
        if ((keys & GameCanvas.SOFT2_PRESSED) != 0) {
            soundOn = false;
            Razbivalka.splash.x = 87;
            Razbivalka.splash.y = 81;
            Razbivalka.splash.showFor(500);
            (new Thread(this)).start();
        }
    }

    public final void start() {}

    public final void stop() {}

    public final void dispose() {}

    private void loadImages() {
        System.gc();
        // An IOException stops loading at the failing image, leaving that image and the ones after
        // it unchanged.
        try {
            panel = Image.createImage("/pictures/menu-panel.png");
            classIcon = Image.createImage("/pictures/class.png");
            barFull = Image.createImage("/pictures/shkala1.png");
            barEmpty = Image.createImage("/pictures/shkala2.png");
            topBorder = Image.createImage("/pictures/top.png");
            leftBorder = Image.createImage("/pictures/left.png");
            rightBorder = Image.createImage("/pictures/right.png");
            bottomBorder = Image.createImage("/pictures/bottom.png");
            deskImage = Image.createImage("/pictures/desk.png");
        } catch (IOException ex) {}
    }

    private void buildMenu() {
        menuList.clear();
        items.TextBlock block = new items.TextBlock(menuList);
        // Text 23 must have at least 46 characters, or substring throws. The cut text is wrapped
        // into one centered block.
        block.text = items.Resources.getText(0, 23).substring(0, 46);
        block.align = Graphics.HCENTER;
        block.font = items.Resources.getFont(0);
        block.wrapLines();
        menuList.add(block);
    }

    private void releaseImages() {
        panel = null;
        classIcon = null;
        barFull = null;
        barEmpty = null;
        topBorder = null;
        leftBorder = null;
        rightBorder = null;
        bottomBorder = null;
        deskImage = null;
        System.gc();
    }

    /**
     * Runs on a thread started from update while the splash is the scene. Images are released in
     * both branches before the next screen loads.
     */
    public final void run() {
        if (soundOn) {
            releaseImages();
            // extras[4] carries the chosen class to the board. It is saved with the other extras
            // only when stats[1] is 1.
            Razbivalka.extras[4] = selected;

            Razbivalka.instance().world.needsNewLevel = true;
            Razbivalka.instance().world.enter();
        } else {
            releaseImages();
            GameLoop.getInstance().prepare();
            GameLoop.getInstance().begin();
        }
    }

}

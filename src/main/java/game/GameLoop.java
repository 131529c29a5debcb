package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title menu: Continue (only while a round is open, stats[1] == 1), New game, Gallery and
 * Exit. Like MainMenu and Gallery, a choice shows the wait splash and runs on a new thread.
 */
public final class GameLoop implements Renderable, Runnable {
    //***************************************************** Actions

    private final static int CONTINUE = 0, NEW_GAME = 1, GALLERY = 2, EXIT = 3;
    //***************************************************** Properties

    private static GameLoop instance;
    private boolean redraw;
    private int selected, count;
    private int[] actions = new int[4];
    private Image picture;
    private items.ItemList menuList = new items.ItemList();
    private Gallery gallery = new Gallery();

    public static GameLoop getInstance() {
        if (instance == null) {
            instance = new GameLoop();
        }
        return instance;
    }

    public GameLoop() {
        menuList.font = items.Resources.getFont(0);
        menuList.x = 20;
        menuList.y = 70;
        menuList.width = 88;
        menuList.height = 4 * Metrics.fontHeight;
    }

    /**
     * Loads the picture and builds the entries. Continue is offered only while a round is saved
     * or left open.
     */
    public final void prepare() {
        try {
            picture = Image.createImage("/pictures/title.png");
        } catch (IOException ex) {}
        menuList.clear();
        count = 0;
        selected = 0;
        if (Razbivalka.stats[1] == 1) {
            addEntry(CONTINUE, 0);
        }
        addEntry(NEW_GAME, 2);
        addEntry(GALLERY, 3);
        addEntry(EXIT, 13);
    }

    public final Image getPicture() {
        return picture;
    }

    public final void begin() {
        Razbivalka.splash.waitUntilReady();
        Razbivalka.canvas.setEventMode(false);
        Razbivalka.canvas.scene = this;
        redraw = true;
    }

    public final void paint(Graphics g) {
        if (redraw) {
            g.setClip(0, 0, 128, 128);
            g.drawImage(picture, 0, 0, 0);
            // The selected entry is marked with a bar behind its label.
            g.setColor(0x421100);
            g.fillRect(menuList.x, menuList.y + selected * Metrics.fontHeight, menuList.width, Metrics.fontHeight);
            menuList.paint(g);
            redraw = false;
        }
    }

    public final void update() {
        int k = Razbivalka.canvas.pollKeys();
        // Up and down wrap through the entries.
        if ((k & GameCanvas.UP_PRESSED) != 0 || (k & GameCanvas.DIG2_PRESSED) != 0) {
            selected = (selected == 0) ? count - 1 : selected - 1;
            redraw = true;
        }
        if ((k & GameCanvas.DOWN_PRESSED) != 0 || (k & GameCanvas.DIG8_PRESSED) != 0) {
            selected = (selected == count - 1) ? 0 : selected + 1;
            redraw = true;
        }
        if ((k & GameCanvas.FIRE_PRESSED) != 0 || (k & GameCanvas.DIG5_PRESSED) != 0) {
            Razbivalka.splash.x = 87;
            Razbivalka.splash.y = 81;
            Razbivalka.splash.showFor(500);
            (new Thread(this)).start();
        }
    }

    public final void start() {
        redraw = true;
    }

    public final void stop() {}

    public final void dispose() {}
    //***************************************************** Private

    private void addEntry(int action, int text) {
        actions[count++] = action;
        menuList.add(new items.LabelItem(menuList, items.Resources.getText(0, text)));
    }

    public final void run() {
        switch (actions[selected]) {
            case CONTINUE:
                Razbivalka.instance().world.needsNewLevel = false;
                Razbivalka.instance().world.enter();
                break;
            case NEW_GAME:
                // MainMenu.enter does not wait for the splash itself.
                Razbivalka.splash.waitUntilReady();
                Razbivalka.instance().menu.enter();
                break;
            case GALLERY:
                gallery.enter();
                break;
            case EXIT:
                Razbivalka.instance().exit();
                break;
        }
    }

}

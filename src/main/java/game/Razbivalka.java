/*
 * MIDlet that boots the game in phases, each run on a new thread that starts the next phase. The
 * phases are an optional provider picture, then loading of texts, font, board screen, menu and
 * game loop behind a tiled loading picture, then starting the game loop. It holds the shared
 * canvas, splash and loader, and static save arrays whose sizes match Storage's layout. saveState
 * copies the live board into those arrays when stats[1] is 1 and writes them out.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Razbivalka extends MIDlet implements Runnable {

    /**
     * Set on the first start; instance() returns null before that.
     */
    private static Razbivalka instance;
    //***************************************************** Phases
    public final static int
            PROVIDER_PHASE = 0, APP_PHASE = 1, TITLES_PHASE = 2,
            PLAYGROUND_PHASE = 3;
    //***************************************************** Public objects
    public static GameCanvas canvas;
    public BoardScreen world;
    public MainMenu menu;
    //***************************************************** Public flags
    public static TimedScreen splash;
    public static TileFiller loader;
    public static boolean exiting, loading;
    //***************************************************** Save data
    public static int[] stats = new int[3], bestScores = new int[20],
            brickStates = new int[112], extras = new int[7];
    //***************************************************** Private
    private boolean setUp, isProvider;
    /**
     * Next phase for run to execute. PLAYGROUND_PHASE has no case, so a run in that phase does
     * nothing.
     */
    private int phase = 0;
    private GameLoop session;

    public Razbivalka() {}

    public static Razbivalka instance() {
        return instance;
    }

    protected final void startApp() {
        // Setup runs on the first startApp only; a resume, while the phases still run or after
        // TITLES_PHASE sets setUp, does nothing here.
        if (!setUp && instance != this) {
            String provider;
            // The Provider-ID application property decides whether the provider phase runs first.
            if ((provider = getAppProperty("Provider-ID")) != null && provider.compareTo("Acme") != -1) {
                isProvider = true;
            }
            instance = this;
            canvas = new GameCanvas();
            splash = new TimedScreen();
            loader = new TileFiller();
            if (isProvider) {
                phase = PROVIDER_PHASE;
            } else {
                phase = APP_PHASE;
            }
            (new Thread(this)).start();
        }
    }

    protected final void pauseApp() {}

    protected final void destroyApp(boolean forced) {
        // exit() sets exiting before calling this, so a user exit skips the save here and only a
        // platform destroy saves. The platform may destroy without hiding the canvas first, so the
        // scene is stopped as hideNotify would, and a running round pauses with its time counted.
        if (!exiting) {
            canvas.scene.stop();
            saveState();
        }
    }

    public static void saveState() {
        if (stats[1] == 1) {
            for (int i = 0; i < 112; i++) {
                // Each of the 112 board cells is read directly, so all of them must exist.
                brickStates[i] = BoardScreen.getInstance().cells[i].state;
            }
            extras[0] = BoardScreen.getInstance().timeLimitSec;
            extras[1] = BoardScreen.getInstance().floorOffset;
            extras[2] = BoardScreen.getInstance().nextBall.state;
            extras[3] = BoardScreen.getInstance().queuedColor;
            // extras[4] is skipped here because it holds the class chosen in the menu.
            extras[5] = BoardScreen.getInstance().aimDirection;
            // Elapsed time is stored in whole seconds, so 12345 ms saves as 12.
            extras[6] = (int) (BoardScreen.getInstance().elapsedMs / 1000L);
        }
        Storage.saveData("Razbivalka", stats, bestScores, brickStates, extras);
    }

    public final void exit() {
        exiting = true;
        notifyDestroyed();
        destroyApp(true);
    }

    public final void run() {
        switch (phase) {
            case PROVIDER_PHASE:
                try {
                    splash.picture = Image.createImage("/pictures/provider.png");
                } catch (Exception e) {}
                // The provider picture stays up for at least 1 s. The canvas is shown here so the
                // picture gets painted, and the later wait holds this phase until the time is up.
                splash.showFor(1000);
                Display.getDisplay(this).setCurrent(canvas);
                canvas.start();
                splash.waitUntilReady();
                phase = APP_PHASE;
                (new Thread(this)).start();
                break;
            case APP_PHASE:
                items.Resources.loadTexts("/data/lang.txt");
                try {
                    items.Resources.loadFont("/pictures/font.ffp");
                    items.Resources.getFont(0).atlas = Image.createImage("/pictures/font.png");
                } catch (IOException e) {}
                splash.waitUntilReady();

                world = new BoardScreen();
                menu = new MainMenu();
                session = GameLoop.getInstance();
                loading = false;
                session.prepare();
                loader.frameDelay = 1;
                loader.tileSize = 10;
                loader.color = 8336153;
                try {
                    loader.picture = Image.createImage("/pictures/splash.png");
                    loader.setImage(session.getPicture());
                } catch (IOException ex) {}
                loader.showFor(2000);
                // In the provider path the canvas is already shown and its loop is running, so it
                // is started only once.
                if (!isProvider) {
                    Display.getDisplay(this).setCurrent(canvas);
                    canvas.start();
                }
                // Waits for the 2 s loading picture to finish before the titles phase starts.
                loader.waitUntilReady();

                phase = TITLES_PHASE;
                (new Thread(this)).start();
                break;
            case TITLES_PHASE:
                session.begin();
                try {
                    splash.picture = Image.createImage("/pictures/time.png");
                } catch (IOException e) {}
                setUp = true;
                phase = PLAYGROUND_PHASE;
                break;
        }
    }

    public final String readProperty(String key) {
        return getAppProperty(key);
    }

}

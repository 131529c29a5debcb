/*
 * Exercises saving and restoring a round through the game's store, running under the emulator
 * runner. Shared helpers lay out a known board and then check that a resumed world matches it. One
 * test destroys the app and rebuilds state from the store. One leaves a round through the pause
 * menu and continues it from the title. One writes and reads the store directly.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SaveTest {

    /**
     * Nine cell states; every cell past index 8 is expected to read -1 after a resume.
     */
    private static final int[] LAYOUT = {0, 1, 2, 3, -1, 5, 6, 0, 1};

    private static void lay(BoardScreen world) {
        Play.layout(world, LAYOUT);
        // Sets the four fields while holding the world's monitor, so code locking the same object
        // sees them change together.
        synchronized (world) {
            world.floorOffset = 20;
            world.aimDirection = 30;
            world.nextBall.state = 3;
            world.queuedColor = 5;
        }
    }

    private static void assertResumed(BoardScreen world, int level) {
        // Checks all 112 cells: indices 0 to 8 must match LAYOUT, and the rest must be -1.
        for (int i = 0; i < 112; i++) {
            assertEquals(i < LAYOUT.length ? LAYOUT[i] : -1, world.cells[i].state);
        }
        assertEquals(20, world.floorOffset);
        assertEquals(30, world.aimDirection);
        assertEquals(3, world.nextBall.state);
        assertEquals(5, world.queuedColor);
        assertEquals(level, Razbivalka.extras[4]);
    }

    @Test
    public void aDestroyedRoundIsSavedWithProgressAndResumedAtTheNextStart() {
        BoardScreen world = Play.level(2);
        lay(world);
        Razbivalka.stats[0] = 6;
        Razbivalka.bestScores[5] = 42;
        Play.pause(1100);
        Razbivalka.instance().destroyApp(true);
        // The next start builds its state from the store.
        Razbivalka.stats = new int[3];
        Razbivalka.bestScores = new int[20];
        Razbivalka.brickStates = new int[112];
        Razbivalka.extras = new int[7];
        // A fresh BoardScreen plus the app's world reference stand in for the next start that
        // loads the store.
        world = new BoardScreen();
        Razbivalka.instance().world = world;
        assertEquals(6, Razbivalka.stats[0]);
        assertEquals(42, Razbivalka.bestScores[5]);
        assertResumed(world, 2);
        // After 1100 ms, the resumed time is a whole number of seconds, for example 1000.
        assertTrue(world.elapsedMs >= 1000 && world.elapsedMs % 1000 == 0);
        Play.toTitle();
        Play.choose(0);
        Play.scene(world);
        // The trailing 3 is one more than the saved level 2.
        assertEquals(items.Resources.getText(0, 43) + " 3", ((ScrollText) Play.get(world, "dialog")).text);
        assertResumed(world, 2);
    }

    @Test
    public void aRoundLeftByThePauseMenusExitIsContinuedFromTheTitleMenu() {
        BoardScreen world = Play.level(0);
        lay(world);
        // Opens the pause menu, moves to its exit entry and confirms it.
        Play.key(Play.SOFT1);
        Play.key(Play.LEFT);
        Play.key(Play.FIRE);
        GameLoop title = Play.title();
        // The title's first action is 0, which is the continue entry this test chooses.
        assertEquals(0, ((int[]) Play.get(title, "actions"))[0]);
        Play.choose(0);
        Play.scene(world);
        assertFalse(world.needsNewLevel);
        assertResumed(world, 0);
    }

    @Test
    public void theStoreHoldsTheBoardOnlyWhileARoundIsOpen() {
        Play.started();
        int[] best = new int[20];
        int[] cells = new int[112];
        int[] cfg = new int[7];
        best[0] = 17;
        cells[5] = 4;
        cfg[6] = 33;
        Storage.saveData("test", new int[] {3, 1, 9}, best, cells, cfg);
        int[] stats = new int[3];
        int[] readBest = new int[20];
        int[] readCells = new int[112];
        int[] readCfg = new int[7];
        Storage.loadData("test", stats, readBest, readCells, readCfg);
        assertArrayEquals(new int[] {3, 1, 9}, stats);
        assertArrayEquals(best, readBest);
        assertArrayEquals(cells, readCells);
        assertArrayEquals(cfg, readCfg);
        // A closed round saves no board, and loading leaves the board arrays as they were.
        Storage.saveData("test", new int[] {4, 0, 9}, best, cells, cfg);
        // The -5 values show whether the next load overwrote these arrays.
        readCfg[6] = -5;
        readCells[5] = -5;
        Storage.loadData("test", stats, readBest, readCells, readCfg);
        assertArrayEquals(new int[] {4, 0, 9}, stats);
        assertEquals(-5, readCells[5]);
        assertEquals(-5, readCfg[6]);
        // An empty store leaves every array as it was.
        Storage.loadData("empty", stats, readBest, readCells, readCfg);
        assertArrayEquals(new int[] {4, 0, 9}, stats);
    }
}

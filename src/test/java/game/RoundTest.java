/*
 * Each test starts a level through BoardScreen.enter or Play.level, lays out cells, shoots with
 * Play.shoot and checks cell states, private fields read by reflection, and the saved record.
 * Razbivalka.stats[1] turns 1 once the opening message has slid out and the round runs. The dialog
 * ScrollText carries the opening, game-over and clear texts. All tests share one emulator and one
 * BoardScreen, so each sets the fields it depends on, such as stats[0] and bestScores, before
 * starting.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A level played through keys, from its start to a clear, a game over and the pause menu. */
@RunWith(EmulatorRunner.class)
public class RoundTest {

    /**
     * Fills cells 0 to 7, so lastIndex is 7 until Restart reloads the level.
     */
    private static final int[] TOP_ROW = {0, 0, 0, 0, 0, 0, 0, 0};

    @Test
    public void levelStartsWithItsLayoutThenTheRoundRuns() {
        Play.toTitle();
        final BoardScreen world = Razbivalka.instance().world;
        // Index 2 is level 3, and the message ends with 2 + 1.
        Razbivalka.extras[4] = 2;
        world.needsNewLevel = true;
        world.enter();
        Play.scene(world);
        ScrollText dialog = (ScrollText) Play.get(world, "dialog");
        assertEquals(items.Resources.getText(0, 43) + " 3", dialog.text);
        assertTrue(dialog.running);
        // Level 3's record: 61 cells, a 6 s limit, floor 12 and colour 1 held back for 8 shots.
        assertEquals(60, Play.num(world, "lastIndex"));
        assertEquals(6, world.timeLimitSec);
        assertEquals(12, world.floorOffset);
        assertEquals(8, ((int[]) Play.get(world, "colorLimits"))[1]);
        // While the message runs the round is not yet open. The countdown timer appears only after
        // stats[1] turns 1.
        assertEquals(0, Razbivalka.stats[1]);
        Play.until("the message to slide out", new Play.Until() {
            boolean met() {
                return Razbivalka.stats[1] == 1;
            }
        });
        assertEquals(1, ((GameObject) dialog).status);
        assertNotNull(Play.get(world, "countdownTimer"));
    }

    @Test
    public void aimTurnsRepeatsWhenHeldAndTheShotSettlesBesideWhatItHits() {
        BoardScreen world = Play.level(0);
        // Cells 0 to 3 are empty and cells 4 to 7 hold colour 0.
        Play.layout(world, new int[] {-1, -1, -1, -1, 0, 0, 0, 0});
        Play.key(Play.LEFT);
        // One tap moves aimDirection by one step each way.
        assertEquals(20, world.aimDirection);
        Play.key(Play.RIGHT);
        assertEquals(21, world.aimDirection);
        // Straight up from x 49 the ball meets cell 4 and settles below-left of it, in cell 11.
        world.queuedColor = 3;
        Play.shoot(world, 1);
        assertEquals(1, world.cells[11].state);
        assertEquals(3, world.nextBall.state);
        assertEquals(3, world.previousColor);
        // The held-key check must start with no shot pending, or the launcher may not be ready.
        Play.until("the launcher", new Play.Until() {
            boolean met() {
                return !((Boolean) Play.get(Razbivalka.instance().world, "shotPending")).booleanValue();
            }
        });
        // Held, the key repeats after 6 ticks.
        Play.press(Play.LEFT);
        Play.pause(400);
        Razbivalka.canvas.keyReleased(Play.LEFT);
        // Starting from 21, a value below 19 takes at least three steps, so the key repeated while
        // held.
        assertTrue(world.aimDirection < 19);
        // Aimed up-left, the ball bounces off the left wall and comes back mirrored to the top.
        world.aimDirection = 15;
        Play.shoot(world, 2);
        // The cursor ball's index reads 27, that is 42 - 15.
        assertEquals(42 - 15, ((Ball) Play.get(world, "cursor")).index);
        assertEquals(2, world.cells[0].state);
    }

    @Test
    public void threeOfAColourBurstAndASmallerGroupKeepsItsColour() {
        BoardScreen world = Play.level(0);
        // Colour 1 at cell 4 plus the shot at 11 makes only two, so both stay.
        Play.layout(world, new int[] {0, 0, 0, 2, 1, 0, 0, 0});
        Play.shoot(world, 1);
        assertEquals(1, world.cells[11].state);
        assertEquals(1, world.cells[4].state);
        // Cells 3, 4 and the shot make three of colour 1. All three empty, while cell 5, colour 0
        // and touching them, stays.
        Play.layout(world, new int[] {0, 0, 0, 1, 1, 0, 0, 0});
        Play.shoot(world, 1);
        assertEquals(-1, world.cells[3].state);
        assertEquals(-1, world.cells[4].state);
        assertEquals(-1, world.cells[11].state);
        assertEquals(0, world.cells[5].state);
    }

    @Test
    public void ballsCutOffFromTheTopFall() {
        BoardScreen world = Play.level(0);
        // Cell 10 hangs from cell 3 alone; the burst of 3, 4 and the shot cuts it off.
        Play.layout(world, new int[] {0, 0, -1, 1, 1, 0, 0, 0, -1, -1, 2});
        Play.shoot(world, 1);
        assertEquals(-1, world.cells[10].state);
        assertEquals(0, world.cells[0].state);
        // Once cell 10 falls, cell 7 is the last filled cell.
        assertEquals(7, Play.num(world, "lastIndex"));
    }

    @Test
    public void theFloorRisesUntilTheGameIsOver() {
        BoardScreen world = Play.level(0);
        int floor = world.floorOffset;
        // Each Ticker run is one tick and raises the floor by 2 px. Ticks repeat until stats[1]
        // drops to 0, the game over.
        new Ticker().run();
        assertEquals(floor + 2, world.floorOffset);
        assertNotNull(Play.get(world, "countdownTimer"));
        while (Razbivalka.stats[1] == 1) {
            new Ticker().run();
        }
        // Level 1's lowest row ends at y 58.
        assertTrue(128 - world.floorOffset <= 58 + 6);
        assertNull(Play.get(world, "countdownTimer"));
        // Text 41 is the game-over message, and the countdown timer is cancelled and cleared.
        assertEquals(items.Resources.getText(0, 41), ((ScrollText) Play.get(world, "dialog")).text);
        // Hidden while its message slides in, the game over still ends in its own menu.
        Play.hidden(true);
        Play.hidden(false);
        waitForMenu(world);
        // Entry 0 resumes in the pause menu but is disabled here, so the selection starts at 2.
        // RIGHT wraps 2, 4, 2.
        assertEquals(2, Play.num(world, "menuIndex"));
        assertFalse(((boolean[]) Play.get(world, "menuEnabled"))[0]);
        Play.key(Play.RIGHT);
        assertEquals(4, Play.num(world, "menuIndex"));
        Play.key(Play.RIGHT);
        assertEquals(2, Play.num(world, "menuIndex"));
        // Restart loads the level again.
        Play.key(Play.FIRE);
        // A floorOffset back at 12 shows the level was loaded again.
        assertEquals(12, world.floorOffset);
        assertFalse(world.inMenu);
    }

    @Test
    public void clearingTheFurthestLevelSavesProgressShowsTheBannerAndTheBestTime() {
        // Zero progress and a zero best make level 1 the furthest level and any time a new best.
        Razbivalka.stats[0] = 0;
        Razbivalka.bestScores[0] = 0;
        final BoardScreen world = Play.level(0);
        // Paused time does not count.
        Play.key(Play.SOFT1);
        Play.pause(1500);
        Play.key(Play.FIRE);
        Play.layout(world, new int[] {-1, -1, -1, 1, 1});
        Play.shoot(world, 1);
        Play.until("the banner", new Play.Until() {
            boolean met() {
                return ((Boolean) Play.get(world, "bannerShown")).booleanValue();
            }
        });
        assertTrue(world.elapsedMs < 1500);
        // Progress rises to 1, the round closes, and extras[4] moves on to the next level.
        assertEquals(1, Razbivalka.stats[0]);
        assertEquals(0, Razbivalka.stats[1]);
        assertEquals(1, Razbivalka.extras[4]);
        // The record already holds progress 1 when the banner shows.
        int[] saved = new int[3];
        Storage.loadData("Razbivalka", saved, new int[20], new int[112], new int[7]);
        assertEquals(1, saved[0]);
        // A key dismisses the banner, the next the new-best popup; then comes the message.
        Play.key(Play.DIG5);
        assertTrue(((Boolean) Play.get(world, "awaitingNext")).booleanValue());
        Play.key(Play.DIG5);
        assertEquals(items.Resources.getText(0, 42), ((ScrollText) Play.get(world, "dialog")).text);
        waitForMenu(world);
        // After a clear the menu starts at 1. Two RIGHTs and FIRE start the next level.
        assertEquals(1, Play.num(world, "menuIndex"));
        Play.key(Play.RIGHT);
        assertEquals(4, Play.num(world, "menuIndex"));
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        // Next level is level 2: 53 cells.
        assertEquals(52, Play.num(world, "lastIndex"));
    }

    @Test
    public void pauseMenuStopsTheClockAndOffersResumeRestartAndExit() {
        BoardScreen world = Play.level(0);
        // HASH opens the menu at entry 0 and cancels the clock. Resuming starts a new timer.
        Play.key(Play.HASH);
        assertTrue(world.inMenu);
        assertNull(Play.get(world, "countdownTimer"));
        assertEquals(0, Play.num(world, "menuIndex"));
        Play.key(Play.RIGHT);
        assertEquals(2, Play.num(world, "menuIndex"));
        Play.key(Play.LEFT);
        Play.key(Play.FIRE);
        assertFalse(world.inMenu);
        assertNotNull(Play.get(world, "countdownTimer"));
        // Restart lays the level out again.
        Play.layout(world, TOP_ROW);
        // SOFT2 opens the menu too. RIGHT to entry 2 and FIRE restart, giving lastIndex 39 in
        // place of TOP_ROW's 7.
        Play.key(Play.SOFT2);
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        assertEquals(39, Play.num(world, "lastIndex"));
        // The menu opens again only once the restarted round runs.
        Play.until("the round", new Play.Until() {
            boolean met() {
                return Razbivalka.stats[1] == 1;
            }
        });
        // Exit shows the wait splash and returns to the title menu, the round left open.
        Play.key(Play.SOFT1);
        // LEFT from entry 0 wraps to 4, Exit.
        Play.key(Play.LEFT);
        assertEquals(4, Play.num(world, "menuIndex"));
        Play.key(Play.FIRE);
        Play.title();
        // stats[1] stays 1, so the title menu offers Continue.
        assertEquals(1, Razbivalka.stats[1]);
    }

    @Test
    public void hidingPausesTheRoundAndDismissesABannerAndPopup() {
        BoardScreen world = Play.level(0);
        Play.hidden(true);
        // hideNotify alone opens the menu and cancels the countdown, and FIRE after showNotify
        // resumes.
        assertTrue(world.inMenu);
        assertNull(Play.get(world, "countdownTimer"));
        Play.hidden(false);
        Play.key(Play.FIRE);
        assertFalse(world.inMenu);
        // Clearing the furthest level 5 shows a banner and, as a first time, the popup.
        Razbivalka.stats[0] = 4;
        Razbivalka.bestScores[4] = 0;
        world = Play.level(4);
        Play.layout(world, new int[] {-1, -1, -1, 1, 1});
        Play.shoot(world, 1);
        // Both fields are read under the world's lock so they come from one state. Either the
        // banner is still up or bannerIndex has reached 1.
        synchronized (world) {
            assertTrue(((Boolean) Play.get(world, "bannerShown")).booleanValue()
                    || Play.num(world, "bannerIndex") == 1);
        }
        Play.pause(100);
        // Hiding clears the banner and awaitingNext, and resets the dialog status to 0.
        Play.hidden(true);
        assertFalse(((Boolean) Play.get(world, "bannerShown")).booleanValue());
        assertFalse(((Boolean) Play.get(world, "awaitingNext")).booleanValue());
        assertEquals(0, ((GameObject) Play.get(world, "dialog")).status);
    }

    @Test
    public void aRoundHiddenDuringItsOpeningMessageCountsNoClockTime() {
        Play.toTitle();
        final BoardScreen world = Razbivalka.instance().world;
        Razbivalka.extras[4] = 0;
        world.needsNewLevel = true;
        world.enter();
        Play.scene(world);
        assertTrue(((ScrollText) Play.get(world, "dialog")).running);
        Play.hidden(true);
        Play.hidden(false);
        Play.key(Play.FIRE);
        Play.until("the round", new Play.Until() {
            boolean met() {
                return Razbivalka.stats[1] == 1;
            }
        });
        // The clock must read a non-negative time under 3 s once the round runs.
        assertTrue(world.elapsedMs >= 0 && world.elapsedMs < 3000);
    }

    /**
     * The game-over and clear menus open on the game's own thread after their message, so this
     * polls inMenu.
     */
    private static void waitForMenu(final BoardScreen world) {
        Play.until("the menu", new Play.Until() {
            boolean met() {
                return world.inMenu;
            }
        });
    }
}

/*
 * Chooses Exit on the title menu after changing stats[0], then checks that the game sets
 * Razbivalka.exiting and that the record store returns no saved data.
 */
package game;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ExitTest {

    @Test
    public void exitFromTheTitleMenuEndsTheMidletWithoutSaving() {
        Play.toTitle();
        Razbivalka.stats[0] = 7;
        // Action 3 is EXIT among GameLoop's action constants.
        Play.choose(3);
        Play.until("the exit", new Play.Until() {
            boolean met() {
                return Razbivalka.exiting;
            }
        });
        Play.pause(300);
        // The test passes only if loadData leaves the -5 values in this array as they were.
        int[] saved = {-5, -5, -5};
        Storage.loadData("Razbivalka", saved, new int[20], new int[112], new int[7]);
        assertArrayEquals(new int[] {-5, -5, -5}, saved);
    }
}

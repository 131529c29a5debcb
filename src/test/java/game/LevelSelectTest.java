/*
 * Drives MainMenu, the level select reached through the title menu's New game entry. It checks
 * where the selection starts for a given progress and how up and down wrap. It also checks the
 * sound setting, and which 0-based level in Razbivalka.extras[4] a start gives.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class LevelSelectTest {

    @Test
    public void levelSelectWrapsThroughUnlockedLevelsAndOnStartsTheChosenOne() {
        // With progress 2 the selection starts at 2, and up takes it to 0.
        Razbivalka.stats[0] = 2;
        Play.toTitle();
        Play.choose(1);
        MainMenu menu = Razbivalka.instance().menu;
        Play.scene(menu);
        assertEquals(2, Play.num(menu, "selected"));
        Play.key(Play.UP);
        assertEquals(0, Play.num(menu, "selected"));
        Play.key(Play.DOWN);
        assertEquals(2, Play.num(menu, "selected"));
        // One more DOWN, then LEFT, turns sound off, and soundState shows text 15. RIGHT switches
        // it to text 14.
        Play.key(Play.DOWN);
        Play.key(Play.LEFT);
        assertFalse(((Boolean) Play.get(menu, "soundOn")).booleanValue());
        assertEquals(items.Resources.getText(0, 15), Play.get(menu, "soundState"));
        Play.key(Play.RIGHT);
        assertEquals(items.Resources.getText(0, 14), Play.get(menu, "soundState"));
        // FIRE starts the round. extras[4] holds the 0-based level, as Play.level sets it.
        Play.key(Play.FIRE);
        Play.scene(Razbivalka.instance().world);
        assertEquals(1, Razbivalka.extras[4]);
        // Level 2 has 53 cells.
        assertEquals(52, Play.num(Razbivalka.instance().world, "lastIndex"));
    }

    @Test
    public void softKeysForceOnOrOffAndOffGoesBack() {
        Razbivalka.stats[0] = 20;
        Play.toTitle();
        Play.choose(1);
        MainMenu menu = Razbivalka.instance().menu;
        Play.scene(menu);
        // With all 20 cleared the selection stops at level 20, and up wraps to level 1.
        assertEquals(19, Play.num(menu, "selected"));
        Play.key(Play.UP);
        assertEquals(0, Play.num(menu, "selected"));
        // SOFT2 returns to the title menu, so New game must be chosen again.
        Play.key(Play.RIGHT);
        Play.key(Play.SOFT2);
        Play.title();
        Play.choose(1);
        Play.scene(menu);
        // LEFT then SOFT1 start level 20, index 19. A non-empty cell 0 shows its layout was
        // loaded, since -1 marks an empty cell.
        Play.key(Play.LEFT);
        Play.key(Play.SOFT1);
        Play.scene(Razbivalka.instance().world);
        assertEquals(19, Razbivalka.extras[4]);
        assertTrue(Razbivalka.instance().world.cells[0].state != -1);
    }
}

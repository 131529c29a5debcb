package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest {

    @Test
    public void startReachesTheTitleMenuWithTextsAndFont() {
        Play.started();
        assertTrue(Razbivalka.canvas.scene instanceof GameLoop);
        // A resume while the start phases run sets nothing up again.
        GameCanvas canvas = Razbivalka.canvas;
        Play.set(Razbivalka.instance(), "setUp", Boolean.FALSE);
        Razbivalka.instance().startApp();
        Play.set(Razbivalka.instance(), "setUp", Boolean.TRUE);
        assertSame(canvas, Razbivalka.canvas);
        assertEquals(10, items.Resources.getFont(0).glyphHeight);
        assertNotNull(items.Resources.getFont(0).atlas);
        assertTrue(items.Resources.getText(0, 43).length() > 0);
        assertTrue(items.Resources.getText(0, 23).length() >= 46);
        assertEquals(items.Resources.getFont(0).stringWidth("ab"), 12);
    }

    @Test
    public void titleEntriesReachTheirScreens() {
        GameLoop title = Play.toTitle();
        // New game opens the level select; its right soft key goes back.
        Play.key(Play.FIRE);
        Play.scene(Razbivalka.instance().menu);
        Play.key(Play.SOFT2);
        Play.title();
        // Gallery is the next entry; fire goes back.
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.scene(Play.get(title, "gallery"));
        Play.key(Play.FIRE);
        Play.title();
    }
}

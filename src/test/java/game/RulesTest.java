package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the play rests on, on the game's board while the title menu shows. */
@RunWith(EmulatorRunner.class)
public class RulesTest {

    private static BoardScreen board(int[] states) {
        Play.started();
        BoardScreen world = Razbivalka.instance().world;
        Play.call(world, "loadImages", new Class[0], new Object[0]);
        Play.layout(world, states);
        Play.set(world, "colorsByActive", Boolean.FALSE);
        Play.set(world, "colorLimits", new int[7]);
        Play.call(world, "updateActiveColors", new Class[0], new Object[0]);
        return world;
    }

    private static int aimAt(BoardScreen world, int x, int y) {
        Ball cursor = (Ball) Play.get(world, "cursor");
        cursor.x = x;
        cursor.y = y;
        return world.getAimCell();
    }

    @Test
    public void aimCellIsTheEmptySlotBesideTheBallItMeets() {
        BoardScreen world = board(new int[] {0, 0, -1, 0, 0, 0, 0, 0, -1, -1, -1, -1, 1});
        // At the top edge the column goes by x.
        assertEquals(2, aimAt(world, 30, 3));
        // Below an even-row cell: left and right of it.
        assertEquals(11, aimAt(world, 49, 10));
        assertEquals(13, aimAt(world, 65, 10));
        // Below-right of cell 4 is taken by cell 12, so it moves one left.
        assertEquals(11, aimAt(world, 52, 10));
        // Below an odd-row cell, and level with it.
        assertEquals(21, aimAt(world, 59, 21));
        assertEquals(20, aimAt(world, 55, 21));
        assertEquals(13, aimAt(world, 60, 14));
        assertEquals(11, aimAt(world, 54, 14));
        // Nothing within 10 px.
        assertEquals(-1, aimAt(world, 49, 60));
        // Level with a row's end cell on its wall side, the ball takes the cell below it.
        world = board(new int[] {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0});
        assertEquals(8, aimAt(world, 1, 5));
        assertEquals(24, aimAt(world, 1, 25));
        assertEquals(23, aimAt(world, 94, 14));
    }

    @Test
    public void burstFollowsTheStaggeredRowsAndCutOffBallsFall() {
        // Cell 7 ends row 0 and cell 8 starts row 1: they do not touch.
        BoardScreen world = board(new int[] {0, 0, 0, 0, 0, 0, 0, 1, 1});
        world.nextBall.state = 1;
        world.placeBall(15);
        assertEquals(1, world.cells[7].state);
        assertEquals(1, world.cells[8].state);
        assertEquals(1, world.cells[15].state);
        // Cells 11 (odd row) and 19, 20 (even row below) touch; 27 hangs from 19 and 20 alone,
        // and 12 holds on through cell 4.
        int[] states = new int[28];
        for (int i = 0; i < 28; i++) {
            states[i] = i < 8 ? 0 : -1;
        }
        states[11] = 2;
        states[19] = 2;
        states[12] = 4;
        states[27] = 3;
        world = board(states);
        world.nextBall.state = 2;
        world.placeBall(20);
        assertEquals(-1, world.cells[11].state);
        assertEquals(-1, world.cells[19].state);
        assertEquals(-1, world.cells[20].state);
        assertEquals(3, world.cells[27].state);
        world.resolveShot();
        assertEquals(-1, world.cells[27].state);
        assertEquals(4, world.cells[12].state);
        assertEquals(12, Play.num(world, "lastIndex"));
    }

    private static boolean floorReached(BoardScreen world, int floor) {
        world.floorOffset = floor;
        return ((Boolean) Play.call(world, "isFloorReached", new Class[0], new Object[0])).booleanValue();
    }

    @Test
    public void floorIsReachedAtTheLowestRowOrNearItBesideTheLauncher() {
        int[] states = new int[37];
        for (int i = 0; i < 37; i++) {
            states[i] = i == 35 ? 0 : -1;
        }
        states[36] = 1;
        BoardScreen world = board(states);
        // The lowest row, row 4, ends at y 58.
        assertFalse(floorReached(world, 60));
        assertTrue(floorReached(world, 70));
        // Within 6 px of it, only a middle cell near the launcher counts.
        assertTrue(floorReached(world, 66));
        world.cells[36].state = -1;
        assertFalse(floorReached(world, 66));
    }

    private static int pick(BoardScreen world) {
        Play.pause(2);
        return ((Integer) Play.call(world, "pickColor", new Class[0], new Object[0])).intValue();
    }

    @Test
    public void pickedColoursFollowTheModeTheBoardAndTheThresholds() {
        BoardScreen world = board(new int[] {2, 5, 4});
        for (int i = 0; i < 20; i++) {
            int c = pick(world);
            assertTrue(c == 2 || c == 5);
        }
        // Colour 5 waits for 3 shots.
        ((int[]) Play.get(world, "colorLimits"))[5] = 3;
        Play.set(world, "shotCount", new Integer(0));
        for (int i = 0; i < 10; i++) {
            assertEquals(2, pick(world));
        }
        // In colour mode 1 the colours the level loaded with stay, whatever the board holds.
        Play.set(world, "colorsByActive", Boolean.TRUE);
        Play.set(world, "activeColors", new boolean[] {false, false, false, false, false, false, true});
        assertEquals(6, pick(world));
    }

    @Test
    public void levelRecordsAreFoundByWalkingPastEarlierOnes() {
        BoardScreen world = board(new int[] {0});
        Razbivalka.extras[4] = 16;
        Play.call(world, "loadLevel", new Class[0], new Object[0]);
        assertEquals(70, Play.num(world, "lastIndex"));
        assertEquals(15, world.timeLimitSec);
        assertTrue(((Boolean) Play.get(world, "colorsByActive")).booleanValue());
        assertEquals(3, ((int[]) Play.get(world, "colorLimits"))[1]);
        Razbivalka.extras[4] = 19;
        Play.call(world, "loadLevel", new Class[0], new Object[0]);
        assertEquals(43, Play.num(world, "lastIndex"));
        assertEquals(10, world.timeLimitSec);
        assertEquals(12, world.floorOffset);
        // Colour 4 is on the board but never offered.
        assertEquals(4, world.cells[40].state);
        assertFalse(((boolean[]) Play.get(world, "availableColors"))[4]);
    }

    @Test
    public void fixedPointScalesByDigitsAndRoundsOnTheFirstFractionDigit() {
        FixedPoint p = new FixedPoint(2, 5).scale(3);
        assertEquals(7, p.whole);
        assertEquals(5, p.fraction);
        assertEquals(8, p.round());
        assertEquals(4, new FixedPoint(0, 9972).scale(4).round());
        assertEquals(0, new FixedPoint(0, 4339).scale(1).round());
        assertEquals(7, new FixedPoint(1, 0).scale(7).round());
        // 3.05 keeps its leading zero, a zero product has a zero whole part, and a negative one
        // is negative with its fraction: -7.8 rounds to -8, -0.5 to 0.
        assertEquals(3, new FixedPoint(1, 525).scale(2).round());
        assertEquals(0, new FixedPoint(0, 25).scale(0).round());
        assertEquals(-8, new FixedPoint(2, 6).scale(-3).round());
        assertEquals(0, new FixedPoint(0, 5).scale(-1).round());
    }

    private static int pixel(javax.microedition.lcdui.Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aClippedSpriteDrawsOnlyItsFrameWithinTheClip() {
        Play.started();
        Play.call(Razbivalka.instance().world, "loadImages", new Class[0], new Object[0]);
        items.Sprite balls = (items.Sprite) Play.get(Razbivalka.instance().world, "ballSprite");
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(128, 128);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, 128, 128);
        g.setClip(0, 20, 128, 100);
        balls.drawFrameClipped(g, 1, 0, 10, 40);
        balls.drawFrameClipped(g, 0, 0, 50, 40);
        balls.drawFrameClipped(g, 0, 0, 90, 115);
        balls.drawFrameClipped(g, 0, 0, 110, 121);
        // The strip's other row shows neither above nor below the frame.
        assertEquals(0x123456, pixel(image, 15, 35));
        assertTrue(pixel(image, 15, 45) != 0x123456);
        assertTrue(pixel(image, 55, 45) != 0x123456);
        assertEquals(0x123456, pixel(image, 55, 55));
        // The clip's bottom, 120, cuts a frame, and one wholly below it draws nothing.
        assertTrue(pixel(image, 95, 117) != 0x123456);
        assertEquals(0x123456, pixel(image, 95, 122));
        assertEquals(0x123456, pixel(image, 115, 125));
    }

    @Test
    public void hiddenListItemsAreNeitherDrawnNorCountedWhenScrolling() {
        Play.started();
        items.ItemList list = new items.ItemList();
        list.width = 30;
        list.height = 20;
        list.font = items.Resources.getFont(0);
        items.TextBlock hidden = new items.TextBlock(list);
        hidden.text = "aaa bbb ccc";
        hidden.wrapLines();
        hidden.hidden = true;
        list.add(new items.LabelItem(list, "a"));
        list.add(hidden);
        list.add(new items.LabelItem(list, "b"));
        list.add(new items.LabelItem(list, "c"));
        list.add(new items.LabelItem(list, "d"));
        list.refresh();
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(30, 20);
        list.paint(image.getGraphics());
        // "b" follows "a" in the second line, and the hidden "aaa" draws no second glyph there.
        assertTrue(pixel(image, 2, 15) != 0xFFFFFF);
        assertEquals(0xFFFFFF, pixel(image, 8, 15));
        // 12 px on from the top the view stands 2 px into "b", past the hidden block.
        list.scrollTo(1, false);
        assertEquals(1, list.topIndex);
        assertEquals(2, list.topOffset);
    }

    @Test
    public void textWrapsAtTheLastSpaceThatFitsWithTheBitmapFontsWidths() {
        Play.started();
        items.BitmapFont font = items.Resources.getFont(0);
        // Glyphs are 6 px, a space a quarter of the height, Cyrillic mapped, others none.
        assertEquals(6 + 6 + 2 + 6, font.stringWidth("\u0410\u0431 1"));
        assertEquals(0, font.stringWidth("\u2014\t"));
        items.ItemList list = new items.ItemList();
        list.width = 30;
        items.TextBlock block = new items.TextBlock(list);
        block.font = font;
        block.text = "aaa bbb ccc";
        block.wrapLines();
        assertEquals(30, block.contentHeight());
        assertEquals(4, ((Integer) ((java.util.Vector) Play.get(block, "lines")).elementAt(1)).intValue());
        block.text = "aaaaaaa";
        block.wrapLines();
        assertEquals(20, block.contentHeight());
    }
}

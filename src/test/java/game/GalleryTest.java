/*
 * Opens the gallery from the title menu at several progress values, kept in Razbivalka.stats[0].
 * It checks which of the five pictures are unlocked, the colour each index shows, and that the
 * index wraps both ways. Unlocks persist after progress drops.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class GalleryTest {

    /**
     * Samples the pixel at (50, 50) of the gallery's current picture, with the alpha byte masked
     * off so it compares as 0xRRGGBB.
     */
    private static int shown(Gallery gallery) {
        int[] rgb = new int[1];
        ((Image) Play.get(gallery, "picture")).getRGB(rgb, 0, 1, 50, 50, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Waits until the gallery is the scene again after the key, then checks where the index moved.
     */
    private static void step(Gallery gallery, int key, int index) {
        Play.key(key);
        Play.scene(gallery);
        assertEquals(index, Play.num(gallery, "index"));
    }

    @Test
    public void galleryShowsUnlockedPicturesAndWrapsBothWays() {
        Razbivalka.stats[0] = 5;
        Play.toTitle();
        Play.choose(2);
        Gallery gallery = (Gallery) Play.get(GameLoop.getInstance(), "gallery");
        Play.scene(gallery);
        assertArrayEquals(new byte[] {1, 1, 0, 0, 0}, gallery.isUnlocked);
        assertEquals(0xF0A0A0, shown(gallery));
        step(gallery, Play.RIGHT, 1);
        assertEquals(0xA0F0A0, shown(gallery));
        step(gallery, Play.DOWN, 2);
        // Index 2 is locked, and its sample differs from both unlocked pictures.
        assertEquals(0x505050, shown(gallery));
        step(gallery, Play.LEFT, 1);
        step(gallery, Play.UP, 0);
        // Up from index 0 wraps to the last index, 4, which also shows the locked sample.
        step(gallery, Play.UP, 4);
        assertEquals(0x505050, shown(gallery));
        step(gallery, Play.RIGHT, 0);
        // SOFT2 leaves the gallery for the title menu, and FIRE does the same further down.
        Play.key(Play.SOFT2);
        Play.title();
        // Progress at 20 unlocks the rest; nothing once unlocked is locked again.
        Razbivalka.stats[0] = 20;
        Play.choose(2);
        Play.scene(gallery);
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1}, gallery.isUnlocked);
        Play.key(Play.FIRE);
        Play.title();
        Razbivalka.stats[0] = 0;
        Play.choose(2);
        Play.scene(gallery);
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1}, gallery.isUnlocked);
    }
}

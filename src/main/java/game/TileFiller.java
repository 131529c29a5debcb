/*
 * Reveals an image tile by tile from two opposite corners at once. setImage cuts it into a grid of
 * tileSize squares and seeds one front at the top-left and one at the bottom-right. Each drawing
 * step of paint first copies the image onto the cells filled in the previous step, then fills a
 * new diagonal of cells with color and queues them for the next reveal. waitUntilReady blocks its
 * caller until the fill ends, so paint must be driven from another thread.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Инкрементальное заполнение изображения тайлами
 */
public final class TileFiller extends TimedScreen implements Renderable {

    private int width, height;
    private int cols, rows;
    public int tileSize;

    /**
     * Cell states: 0 untouched, 2 filled with color and queued, 3 image shown.
     */
    private byte[][] cells;

    private Image tileImage = null;

    private int frameCounter;
    public int frameDelay;

    private boolean done = false;

    /**
     * Each seed list holds x in row 0 and y in row 1, as bytes, so grid indices above 127 do not
     * fit.
     */
    private byte[][] expandSeedsA = null;
    private byte expandCountA = 0;

    private byte[][] expandSeedsB = null;
    private byte expandCountB = 0;

    private byte[][] growSeedsC = null;
    private byte growCountC = 0;

    private byte[][] growSeedsD = null;
    private byte growCountD = 0;
    public int color;

    public TileFiller() {
        cols = 1;
        rows = 1;
        tileSize = 10;
        frameDelay = 1;
        color = 0xffffff;
    }

    public final void setImage(Image image) {
        width = image.getWidth();
        height = image.getHeight();

        // tileSize must be set before this call. The last column and row also take the leftover
        // pixels: width 128 and tileSize 10 give 12 columns, the last one 18 px wide.
        cols = width / tileSize;
        rows = height / tileSize;

        cells = new byte[rows][cols];

        // Each front adds one seed per step, so this size bounds how many steps a front can take;
        // the two fronts start at opposite ends of the cols+rows-1 diagonals.
        int queueSize = ((cols + rows) / 2) + 10;
        expandSeedsB = new byte[2][queueSize];
        expandSeedsA = new byte[2][queueSize];
        growSeedsD = new byte[2][queueSize];
        growSeedsC = new byte[2][queueSize];

        growCountC = 1;
        growCountD = 1;

        growSeedsC[0][0] = 0;
        growSeedsC[1][0] = 0;

        growSeedsD[1][0] = (byte) (rows - 1);
        growSeedsD[0][0] = (byte) (cols - 1);

        tileImage = image;
    }

    public final void showFor(int duration) {
        done = false;
        super.showFor(duration);
    }

    public final void paint(Graphics g) {
        // Until ready, only the base screen paints, and only while plotNow is set.
        if (!this.ready) {
            if ((this.plotNow)) {
                super.paint(g);
                return;
            }
        } else if (!done) {
            // Draws only when the counter has reached frameDelay and otherwise counts up, so with
            // frameDelay 1 a step happens every second paint call.
            if (frameCounter == frameDelay) {
                frameCounter = 0;
                // открываем изображение на клетках, залитых в прошлом кадре
                for (int i = 0; i < expandCountA; i++) {
                    // A queued cell already at 3 was shown before, which is taken as the fronts
                    // having met: done is set and painting stops.
                    if ((cells[expandSeedsA[1][i]][expandSeedsA[0][i]]) == 3) {
                        done = true;
                        return;
                    } else {
                        int tileHeight = (expandSeedsA[1][i] == rows - 1) ? tileSize + height % tileSize : tileSize;
                        int tileWidth = (expandSeedsA[0][i] == cols - 1) ? tileSize + width % tileSize : tileSize;
                        // Clipping to the tile and drawing the whole image at the origin shows
                        // only that tile's part of it.
                        g.setClip(expandSeedsA[0][i] * tileSize, expandSeedsA[1][i] * tileSize, tileWidth, tileHeight);
                        g.drawImage(tileImage, 0, 0, 0);
                        cells[expandSeedsA[1][i]][expandSeedsA[0][i]] = 3;
                    }
                }

                for (int i = 0; i < expandCountB; i++) {
                    if ((cells[expandSeedsB[1][i]][expandSeedsB[0][i]]) == 3) {
                        done = true;
                        return;
                    } else {
                        int tileHeight = (expandSeedsB[1][i] == rows - 1) ? tileSize + height % tileSize : tileSize;
                        int tileWidth = (expandSeedsB[0][i] == cols - 1) ? tileSize + width % tileSize : tileSize;
                        g.setClip(expandSeedsB[0][i] * tileSize, expandSeedsB[1][i] * tileSize, tileWidth, tileHeight);
                        g.drawImage(tileImage, 0, 0, 0);
                        cells[expandSeedsB[1][i]][expandSeedsB[0][i]] = 3;
                    }
                }

                for (int i = 0; i < growCountC;) {
                    g.setColor(color);
                    if ((cells[growSeedsC[1][i]][growSeedsC[0][i]]) == 0) {
                        int tileHeight = (growSeedsC[1][i] == rows - 1) ? tileSize + height % tileSize : tileSize;
                        int tileWidth = (growSeedsC[0][i] == cols - 1) ? tileSize + width % tileSize : tileSize;
                        g.setClip(growSeedsC[0][i] * tileSize, growSeedsC[1][i] * tileSize, tileWidth, tileHeight);
                        g.fillRect(growSeedsC[0][i] * tileSize, growSeedsC[1][i] * tileSize, tileWidth, tileHeight);
                    }
                    // Every seed's cell goes to the reveal list, then the seed moves one column
                    // right unless it is at the last column.
                    expandSeedsA[0][i] = growSeedsC[0][i];
                    expandSeedsA[1][i] = growSeedsC[1][i];
                    expandCountA++;
                    cells[growSeedsC[1][i]][growSeedsC[0][i]] = 2;
                    if ((growSeedsC[0][i] + 1) != cols) {
                        growSeedsC[0][i]++;
                    }
                    i++;
                    if (i != growCountC) {
                       continue;
                    }
                    // After the last seed a new one is added one row below it, at that seed's
                    // column before it moved. Worked: step 1 fills (0,0) and leaves seeds (1,0)
                    // and (0,1); step 2 fills those two and adds (0,2), so each step fills the
                    // cells whose x + y equals the step number minus 1.
                    growSeedsC[0][i] = expandSeedsA[0][i - 1];
                    if (growSeedsC[1][i - 1] + 1 != rows) {
                        growSeedsC[1][i] = (byte) (growSeedsC[1][i - 1] + 1);
                    }
                    // The count was raised per seed on top of its previous value; this sets it
                    // back to exactly the seeds handled.
                    expandCountA = growCountC;
                    growCountC++;
                    break;
                }
                for (int i = 0; i < growCountD;) {
                    g.setColor(color);
                    if ((cells[growSeedsD[1][i]][growSeedsD[0][i]]) == 0) {
                        int tileHeight = (growSeedsD[1][i] == rows - 1) ? tileSize + height % tileSize : tileSize;
                        int tileWidth = (growSeedsD[0][i] == cols - 1) ? tileSize + width % tileSize : tileSize;
                        g.setClip(growSeedsD[0][i] * tileSize, growSeedsD[1][i] * tileSize, tileWidth, tileHeight);
                        g.fillRect(growSeedsD[0][i] * tileSize, growSeedsD[1][i] * tileSize, tileWidth, tileHeight);
                    }
                    expandSeedsB[0][i] = growSeedsD[0][i];
                    expandSeedsB[1][i] = growSeedsD[1][i];
                    expandCountB++;
                    cells[growSeedsD[1][i]][growSeedsD[0][i]] = 2;
                    // Mirror of the front above: seeds move left, and the new seed goes one row
                    // up, starting from the bottom-right cell.
                    if ((growSeedsD[0][i] - 1) != -1) {
                        growSeedsD[0][i]--;
                    }
                    i++;
                    if (i != growCountD) {
                        continue;
                    }
                    growSeedsD[0][i] = expandSeedsB[0][i - 1];
                    if (growSeedsD[1][i - 1] - 1 != -1) {
                        growSeedsD[1][i] = (byte) (growSeedsD[1][i - 1] - 1);
                    }
                    expandCountB = growCountD;
                    growCountD++;
                    break;
                }
            } else {
                frameCounter++;
            }
        }
    }

    /**
     * Синхронизация
     */
    public final void waitUntilReady() {
        // Clears the base busy flag, then yields until the base marks ready and paint sets done.
        busy = false;
        while (!this.ready)
            Thread.yield();
        while (!done)
            Thread.yield();
    }
}

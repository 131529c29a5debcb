/*
 * Runs one playing screen of a colour-matching shooter on a 128 by 128 display: 112 cells in
 * offset rows of eight, a launcher aimed in 41 steps, a two-colour queue, a floor that rises on a
 * countdown timer, and a pause menu. update polls keys each tick, moves the aim, starts shots and
 * steps the flight, cluster, popup and dialog animations. paint copies the cached backBuffer on a
 * full redraw and then draws only what those animations changed. The public methods getAimCell,
 * hitSideWall, placeBall, resolveShot and extendFloor settle a ball, flood-fill matching and
 * floating groups, clear them, and test for a won board or a reached floor; resolveShot depends on
 * placeBall having cleared clusterDone first. Progress, best times, the saved board and the
 * current level index live in Razbivalka's shared static arrays, which the constructor fills
 * through Storage.loadData.
 */
package game;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen implements Renderable, Runnable {
    /**
     * Board cells, 8 per row and 14 rows, indexed row by row. State -1 is empty, 0 to 6 is a
     * colour, and 10 marks a cell already visited during collectCluster. Positions are set once in
     * the constructor.
     */
    public Brick[] cells = new Brick[112];
    /**
     * Board indexes of the cells gathered by the latest collectCluster or resolveShot scan, in the
     * same order as cluster.bricks, so removeCluster can empty them and placeBall can restore
     * them.
     */
    private int[] clusterIndexes;
    /**
     * For each colour, how many balls must have been placed (shotCount) before pickColor may
     * return that colour. Read from the level's seven thresholds.
     */
    private int[] colorLimits;
    private String[] menuLabels;
    /**
     * Colours that appeared in the level layout when it loaded. Only newLevel clears them, so they
     * outlive the colours on the board; colorsByActive selects these for pickColor.
     */
    private boolean[] activeColors;
    /**
     * Colours present on the board right now, rebuilt by updateActiveColors; pickColor draws from
     * these when colorsByActive is false.
     */
    private boolean[] availableColors;
    /**
     * Which of the five menu entries left and right may land on. Entry 4 is set in the constructor
     * and nothing here disables it, so the skip loops in update always find a stop.
     */
    private boolean[] menuEnabled;
    public int counter;
    public int scoreBonus;
    /**
     * Aim step from 1 to 41, with 21 straight up; lower values lean left and higher ones right, as
     * drawAimLine and hitSideWall read it.
     */
    public int aimDirection;
    /**
     * The launcher ball, whose colour is held in state; queuedColor is the colour after it.
     */
    public Brick nextBall;
    /**
     * The ball that travels: status 1 while it rests in the launcher and 0 while it flies, with
     * the aim at launch copied into index.
     */
    private Ball cursor;
    /**
     * Group being animated, either matched balls (active false) or floating balls dropping away
     * (active true), with per-ball bricks and hitCounts.
     */
    private Wall cluster;
    private ScrollText dialog;
    private Chain popup;
    /**
     * Requests a full repaint from backBuffer; animations keep setting it each frame, and paint
     * clears it once the launcher is at rest.
     */
    public boolean needsRedraw;
    /**
     * Set by placeBall to run the launcher refill animation; paint clears it once shotTicks
     * reaches 4. No new shot can start while it is set.
     */
    private boolean shotPending;
    /**
     * True while the record-time popup waits for a key; the next key, or stop, hides it and shows
     * the dialog.
     */
    private boolean awaitingNext;
    public boolean inMenu;
    /**
     * When true, enter lays out a fresh level instead of keeping the current or restored board;
     * the constructor sets it false after restoring a saved round.
     */
    public boolean needsNewLevel;
    private int tipX;
    private int tipY;
    private int launcherY;
    /**
     * Frame counter of the refill animation: -1 right after a placement, then one step per update
     * until paint sees 4.
     */
    private int shotTicks;
    private int ticksSinceShot;
    /**
     * Colour of the ball just placed, which collectCluster matches against.
     */
    private int shotColor;
    /**
     * Balls placed since the level started, compared with colorLimits in pickColor.
     */
    private int shotCount;
    private int menuIndex;
    /**
     * How many ticks a left or right key has been held; reset to 0 on a tick with no key.
     */
    private int repeatTicks;
    private int clusterTicks;
    private int idleTicks;
    private int clusterCount;
    /**
     * Paint frames left in which to redraw a side wall after the ball touched it; hitSideWall sets
     * these to 3.
     */
    private int rightBounce;
    private int leftBounce;
    /**
     * Highest cell index the board loops visit. placeBall raises it, and removeCluster lowers it
     * to the last occupied cell.
     */
    private int lastIndex;
    /**
     * Colour that paint shows rising into the launcher during the refill animation.
     */
    public int previousColor;
    public int queuedColor;
    private static BoardScreen instance;
    public int[] backOffsets;
    public int[] tipOffsets;
    private items.Sprite ballSprite;
    /**
     * One-shot countdown that runs a Ticker after timeLimitSec seconds; it is cancelled and set to
     * null when play pauses or ends.
     */
    private Timer countdownTimer;
    /**
     * Clock reading when the current stretch of play began; elapsedMs collects finished stretches
     * in milliseconds and is saved in whole seconds.
     */
    private long startTime;
    public long elapsedMs;
    private items.Sprite boomSprite;
    /**
     * Seconds between countdown firings. The timer is armed with this on start, on resume and
     * after each floor rise.
     */
    public int timeLimitSec;
    private boolean colorsByActive;
    /**
     * Height in pixels of the floor above the bottom edge; the resting launcher ball sits at 128 -
     * floorOffset - 6.
     */
    public int floorOffset;
    /**
     * Banner chosen by a milestone, or -1. paint draws it once and then sets bannerShown, which
     * freezes painting and input until a key press reloads the board images.
     */
    private int bannerIndex;
    private boolean bannerShown;
    /**
     * Whether resolveShot has finished its floating-ball pass for the current placement; placeBall
     * clears it.
     */
    private boolean clusterDone;
    Image shadeImg;
    Image bannerImg;
    /**
     * Off-screen copy of the walls, progress bar and settled cells, built by renderBuffer. paint
     * copies it whole on a full redraw, and placeBall draws each new ball into it directly.
     */
    Image backBuffer;
    Image placeBackImg;
    Image topImg;
    Image leftImg;
    Image rightImg;
    Image bottomImg;
    Image deskImg;
    Image resultImg;
    Image messageImg;
    Image menuImg;
    Image scaleBarImg;
    Image scaleFillImg;
    private items.Sprite placeTile;
    private int backColor;
    // Level layouts: cell colours up to -2, then time limit, floor offset, colour mode
    // and seven colour thresholds; -3 ends the table.
    private int[] levelData;
    public FixedPoint[] angleTable;

    /**
     * Creates the board on the first call. Because the constructor also stores itself in instance,
     * a board built directly with new becomes the one returned here.
     */
    public static BoardScreen getInstance() {
        if (instance == null) {
            instance = new BoardScreen();
        }
        return instance;
    }

    /**
     * Builds every cell, the helper objects and the arrow tables, and loads saved data. When the
     * saved flag stats[1] is 1, it restores the board and launcher from brickStates and extras.
     */
    public BoardScreen() {
        this.clusterIndexes = new int[112];
        this.colorLimits = new int[7];
        this.menuLabels = new String[]{items.Resources.getText(0, 0), items.Resources.getText(0, 34), items.Resources.getText(0, 1), items.Resources.getText(0, 36), items.Resources.getText(0, 13)};
        this.activeColors = new boolean[7];
        this.availableColors = new boolean[7];
        this.menuEnabled = new boolean[5];
        this.backOffsets = new int[22];
        this.tipOffsets = new int[22];
        // Background colour, used both to fill backBuffer and to erase the flying ball's last
        // position in paint.
        this.backColor = 4329728;
        this.levelData = new int[]{3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 1, 1, 5, 5, 2, 2, 0, 0, 1, 1, 5, 5, 2, 2, 5, 5, 2, 2, 0, 0, 1, 1, 5, 5, 2, 2, 0, 0, 1, 1, -2, 10, 12, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 2, 2, -1, -1, -1, -1, 3, -1, 2, -1, 6, -1, -1, -1, -1, 3, 1, 1, 6, -1, -1, 5, 5, 1, 4, 1, 5, 5, -1, -1, -1, 6, 1, 1, 3, -1, -1, -1, 6, -1, 0, -1, 3, -1, -1, -1, -1, -1, 0, 0, -2, 8, 12, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 3, -1, -1, -1, 3, -1, -1, 2, 2, -1, -1, 2, 2, -1, -1, 1, 1, 1, -1, 1, 1, 1, -1, 2, 2, -1, -1, 2, 2, -1, -1, -1, 3, -1, 3, -1, 3, -1, -1, -1, 2, 3, 3, 2, -1, -1, -1, -1, -1, 1, 1, 1, -1, -1, -1, -1, -1, 4, 4, -2, 6, 12, 0, 0, 8, 0, 0, 0, 0, 0, 6, -1, 0, 5, 5, 0, -1, 6, 6, 5, 6, -1, 6, 5, 6, -1, -1, 5, -1, 0, 0, -1, 5, -1, 0, 6, 5, -1, 5, 6, 0, -1, -1, 5, -1, 0, 0, -1, 5, -1, 6, 5, 6, -1, 6, 5, 6, -1, 6, -1, 0, 5, 5, 0, -1, 6, -2, 6, 12, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 0, 2, 0, -1, -1, 6, -1, -1, 0, -1, -1, 2, -1, 3, 3, -1, 2, -1, -1, 0, 6, 3, 6, 0, -1, -1, -1, -1, 2, -1, -1, 2, -1, -1, -1, -1, 0, -1, 0, -1, -1, -1, -1, -1, -1, 2, 2, -1, -1, -1, -1, -1, -1, 0, -2, 6, 12, 0, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0, 0, 0, 0, 1, -1, -1, 1, 1, 1, 1, 1, -1, -1, -1, 2, 2, 4, 4, 2, 2, -1, 3, 3, 4, 4, 4, 3, 3, -1, -1, 2, 2, 4, 4, 2, 2, -1, -1, 5, 5, 5, 5, 5, -1, -1, -1, -1, 4, 4, 4, 4, -2, 8, 12, 0, 0, 20, 0, 0, 0, 3, 0, 3, -1, 3, 3, -1, 3, 3, -1, 6, 6, -1, 6, 6, -1, 6, 6, -1, 4, -1, -1, 4, -1, -1, 4, 6, 6, -1, 6, 6, -1, 6, 6, 3, -1, 3, 3, -1, 3, 3, -1, 6, 6, -1, 6, 6, -1, 6, 6, -1, 4, -1, -1, 4, -1, -1, 4, 6, 6, -1, 6, 6, -1, 6, 6, 3, -1, 3, 3, -1, 3, 3, -2, 7, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 5, 6, 0, 1, -1, -1, -1, -1, -1, -1, -1, 2, -1, 3, 2, 1, 0, 6, 5, 3, 5, -1, -1, -1, -1, -1, -1, -1, -1, 6, 0, 1, 2, 3, 5, 6, -1, -1, -1, -1, -1, -1, -1, 0, 2, 1, 0, 6, 5, 3, 2, 1, -2, 7, 12, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 5, 0, -1, -1, -1, -1, -1, 0, -1, 1, -1, -1, -1, -1, 2, 5, 1, 5, 2, 5, -1, 1, -1, 0, -1, 1, -1, 0, -1, -1, 0, 5, 1, 0, 2, 1, -1, -1, -1, 2, -1, 5, -1, -1, -1, -1, -1, -1, 1, 0, -2, 7, 12, 0, 0, 0, 0, 0, 0, 0, 0, -1, 1, -1, 6, -1, 1, -1, 2, -1, 2, -1, 5, -1, 2, -1, 3, -1, 4, -1, 4, -1, 4, -1, 4, -1, 5, -1, 3, -1, 3, -1, 5, -1, 6, -1, 2, -1, 5, -1, 6, -1, -1, -1, 1, -1, 6, -1, 2, -1, -1, -1, 6, -1, -1, -1, 1, -2, 7, 12, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 2, 2, 2, 2, 2, -1, 4, 4, 4, 1, 1, 4, 4, 4, -1, 3, 0, 3, 0, 3, 0, 3, 2, 2, 2, 4, 4, 2, 2, 2, -2, 7, 12, 0, 0, 0, 3, 0, 0, 0, 0, -1, 5, 5, -1, -1, 5, 5, -1, 4, 6, 4, -1, 4, 6, 4, -1, 5, -1, 3, 5, 5, 3, -1, 5, 4, -1, 6, 3, 6, -1, 4, -1, -1, 5, -1, -1, -1, -1, 5, -1, -1, 4, -1, -1, -1, 4, -1, -1, -1, -1, 5, -1, -1, 5, -1, -1, -1, -1, 4, -1, 4, -1, -1, -1, -1, -1, -1, 5, 5, -2, 8, 12, 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6, 6, 6, 6, 1, 2, 3, 4, 1, 2, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 1, 2, 3, 4, 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, -2, 7, 12, 0, 8, 0, 0, 0, 0, 20, 30, -1, 1, 3, 3, 3, 3, 1, -1, -1, 4, -1, 4, -1, 4, -1, -1, -1, 4, -1, 2, 2, -1, 4, -1, 5, -1, 0, 0, 0, -1, 5, -1, -1, 4, -1, 2, 2, -1, 4, -1, -1, 0, -1, 4, -1, 0, -1, -1, -1, -1, 4, 4, 4, 4, -2, 10, 12, 0, 2, 0, 0, 15, 0, 2, 0, 2, 2, 1, 5, 6, 1, 2, 2, 3, 5, 6, 1, 2, 5, 3, 1, 4, 4, -1, 4, 4, -1, 4, 4, 1, 2, 3, 5, 6, 1, 2, 3, -2, 7, 12, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 2, 0, 0, 2, 1, 3, 5, 6, 3, 3, 3, 6, 5, -1, 5, 4, 4, -1, -1, 4, 4, 5, 6, 6, -1, -1, -1, 6, 6, -1, -1, -1, 1, 2, 1, 2, -2, 7, 12, 0, 0, 4, 4, 0, 0, 0, 4, -1, -1, -1, 5, 6, 5, -1, -1, -1, -1, 5, 5, 5, 5, -1, -1, -1, -1, -1, 4, 5, 4, -1, -1, -1, -1, -1, 4, 4, -1, -1, -1, -1, -1, -1, 3, 3, -1, -1, -1, -1, -1, -1, 4, 4, -1, -1, -1, -1, -1, 1, 1, 4, 1, 1, -1, -1, 1, 4, 4, 4, 4, 1, -1, -1, -1, 1, 1, -1, 1, 1, -2, 15, 12, 1, 0, 3, 0, 0, 0, 0, 0, 3, 2, 3, 0, 0, 3, 2, 3, 3, 2, 3, 2, 2, 3, 2, 3, 6, 6, 6, 1, 1, 1, 6, 6, 4, 4, 4, -1, -1, 4, 4, 4, -2, 10, 12, 1, 0, 20, 0, 0, 7, 0, 0, 5, 3, 5, 3, 5, 3, 5, -1, 4, 1, 4, 1, 4, 1, -1, -1, -1, 4, 1, 4, 1, 4, 1, -1, -1, 4, 1, 4, 1, 4, 1, -1, -1, -1, 4, 1, 4, 1, 4, 1, -2, 10, 12, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 1, 6, 0, 5, 3, 2, 5, 0, 1, 6, 0, 5, 3, 2, 5, 0, 1, 6, 0, 5, 3, 2, 5, 0, 1, 4, 4, 4, 4, 2, 5, 0, 1, -1, -1, -1, -1, 4, 4, 4, 4, -2, 10, 12, 0, 0, 0, 0, 0, 0, 0, 0, -3};
        this.angleTable = new FixedPoint[]{new FixedPoint(1, 0), new FixedPoint(0, 9972), new FixedPoint(0, 9888), new FixedPoint(0, 9749), new FixedPoint(0, 9556), new FixedPoint(0, 9309), new FixedPoint(0, 9010), new FixedPoint(0, 8660), new FixedPoint(0, 8262), new FixedPoint(0, 7818), new FixedPoint(0, 7331), new FixedPoint(0, 6802), new FixedPoint(0, 6235), new FixedPoint(0, 5633), new FixedPoint(0, 5000), new FixedPoint(0, 4339), new FixedPoint(0, 3653), new FixedPoint(0, 2948), new FixedPoint(0, 2225), new FixedPoint(0, 1490), new FixedPoint(0, 1000), new FixedPoint(0, 0)};
        instance = this;
        // Cells must exist before the saved states and the positions below are written into them.
        for (int i = 0; i < 112; i++) {
            this.cells[i] = new Brick();
        }
        this.nextBall = new Brick();
        this.cursor = new Ball(4);
        this.cluster = new Wall();
        this.popup = new Chain();
        this.dialog = new ScrollText(15, 15, 5);
        // Fills the shared static arrays in place, so the reads that follow see the saved values.
        Storage.loadData("Razbivalka", Razbivalka.stats, Razbivalka.bestScores, Razbivalka.brickStates, Razbivalka.extras);
        // startRound sets stats[1] to 1, while newLevel, showGameOver and a cleared board set it
        // to 0, so a round that was still in play has its cells and launcher restored. lastIndex
        // ends at the highest non-empty saved cell.
        if (Razbivalka.stats[1] == 1) {
            this.needsNewLevel = false;
            for (int i = 0; i < 112; i++) {
                this.cells[i].state = Razbivalka.brickStates[i];
                if (this.cells[i].state != -1) {
                    this.lastIndex = i;
                }
            }
            this.nextBall.state = Razbivalka.extras[2];
            this.queuedColor = Razbivalka.extras[3];
            this.floorOffset = Razbivalka.extras[1];
            this.timeLimitSec = Razbivalka.extras[0];
            this.aimDirection = Razbivalka.extras[5];
            // The saved elapsed time is in whole seconds, so any part of a second is lost on
            // restore.
            this.elapsedMs = Razbivalka.extras[6] * 1000;
        }
        // Lays the cells out as offset rows: each step right is 12 px, each row is 11 px lower,
        // and after every eighth cell the next row starts at x 3 or 9. Trace: cells 0 to 7 sit at
        // y 3, x 3 to 87. At idx 7, (8/8)%2 is 1, so row 1 starts at x 9, y 14. At idx 15, 16/8 is
        // even, so row 2 returns to x 3, y 25. Even rows thus sit half a cell left of odd rows.
        int cellX = 3;
        int cellY = 3;
        for (int idx = 0; idx < 112; idx++) {
            this.cells[idx].posX = cellX;
            this.cells[idx].posY = cellY;
            if ((idx + 1) % 8 != 0 || idx == 0) {
                cellX = cellX + 11 + 1;
            } else {
                if ((idx + 1) / 8 % 2 == 0) {
                    cellX = 3;
                } else {
                    cellX = 9;
                }
                cellY += 11;
            }
        }
        // Entry 4 leaves the board, as update shows.
        this.menuEnabled[4] = true;
        // Fills two radius tables from angleTable, which falls from 1 at index 0 to 0 at index 21.
        // backOffsets holds the values scaled to 5 px, for the arrow's back points, and tipOffsets
        // scaled to 10 px, for its tip, so index 0 gives 5 and 10 and index 21 gives 0 in both.
        // Index k gives one component of a direction and index 21-k the other.
        this.backOffsets[0] = this.angleTable[0].scale(5).round();
        this.backOffsets[1] = this.angleTable[1].scale(5).round();
        this.backOffsets[2] = this.angleTable[2].scale(5).round();
        this.backOffsets[3] = this.angleTable[3].scale(5).round();
        this.backOffsets[4] = this.angleTable[4].scale(5).round();
        this.backOffsets[5] = this.angleTable[5].scale(5).round();
        this.backOffsets[6] = this.angleTable[6].scale(5).round();
        this.backOffsets[7] = this.angleTable[7].scale(5).round();
        this.backOffsets[8] = this.angleTable[8].scale(5).round();
        this.backOffsets[9] = this.angleTable[9].scale(5).round();
        this.backOffsets[10] = this.angleTable[10].scale(5).round();
        this.backOffsets[11] = this.angleTable[11].scale(5).round();
        this.backOffsets[12] = this.angleTable[12].scale(5).round();
        this.backOffsets[13] = this.angleTable[13].scale(5).round();
        this.backOffsets[14] = this.angleTable[14].scale(5).round();
        this.backOffsets[15] = this.angleTable[15].scale(5).round();
        this.backOffsets[16] = this.angleTable[16].scale(5).round();
        this.backOffsets[17] = this.angleTable[17].scale(5).round();
        this.backOffsets[18] = this.angleTable[18].scale(5).round();
        this.backOffsets[19] = this.angleTable[19].scale(5).round();
        this.backOffsets[20] = this.angleTable[20].scale(5).round();
        this.backOffsets[21] = this.angleTable[21].scale(5).round();
        this.tipOffsets[0] = this.angleTable[0].scale(10).round();
        this.tipOffsets[1] = this.angleTable[1].scale(10).round();
        this.tipOffsets[2] = this.angleTable[2].scale(10).round();
        this.tipOffsets[3] = this.angleTable[3].scale(10).round();
        this.tipOffsets[4] = this.angleTable[4].scale(10).round();
        this.tipOffsets[5] = this.angleTable[5].scale(10).round();
        this.tipOffsets[6] = this.angleTable[6].scale(10).round();
        this.tipOffsets[7] = this.angleTable[7].scale(10).round();
        this.tipOffsets[8] = this.angleTable[8].scale(10).round();
        this.tipOffsets[9] = this.angleTable[9].scale(10).round();
        this.tipOffsets[10] = this.angleTable[10].scale(10).round();
        this.tipOffsets[11] = this.angleTable[11].scale(10).round();
        this.tipOffsets[12] = this.angleTable[12].scale(10).round();
        this.tipOffsets[13] = this.angleTable[13].scale(10).round();
        this.tipOffsets[14] = this.angleTable[14].scale(10).round();
        this.tipOffsets[15] = this.angleTable[15].scale(10).round();
        this.tipOffsets[16] = this.angleTable[16].scale(10).round();
        this.tipOffsets[17] = this.angleTable[17].scale(10).round();
        this.tipOffsets[18] = this.angleTable[18].scale(10).round();
        this.tipOffsets[19] = this.angleTable[19].scale(10).round();
        this.tipOffsets[20] = this.angleTable[20].scale(10).round();
        this.tipOffsets[21] = this.angleTable[21].scale(10).round();
    }

    /**
     * Images must load before resetState, which measures messageImg and ballSprite and renders
     * backBuffer. The scene is installed only after Razbivalka.splash.waitUntilReady returns.
     */
    public final void enter() {
        loadImages();
        if (this.needsNewLevel) {
            newLevel();
        }
        resetState();
        Razbivalka.splash.waitUntilReady();
        Razbivalka.canvas.scene = this;
    }

    /**
     * Puts the scene into its starting condition for the current cells without changing them. It
     * clears the animation flags, shows the level dialog, restarts the clock, parks the ball in
     * the launcher and redraws backBuffer. The images must already be loaded.
     */
    private void resetState() {
        this.shotCount = 0;
        this.bannerShown = false;
        this.bannerIndex = -1;
        this.needsRedraw = true;
        this.inMenu = false;
        this.shotPending = false;
        this.shotTicks = -1;
        this.clusterTicks = 0;
        this.idleTicks = 0;
        this.awaitingNext = false;
        this.ticksSinceShot = 0;
        this.cursor.status = 1;
        this.cluster.status = 1;
        this.popup.status = 1;
        // The level number is shown one-based, since extras[4] counts from 0.
        this.dialog.text = new StringBuffer().append(items.Resources.getText(0, 43)).append(" ").append(Razbivalka.extras[4] + 1).toString();
        this.dialog.reset();
        this.dialog.running = true;
        this.dialog.status = 0;
        this.dialog.y = 52;
        // Centres messageImg vertically on the text line at y 52.
        this.dialog.top = 52 - ((this.messageImg.getHeight() - items.Resources.getFont(0).glyphHeight) / 2);
        this.startTime = System.currentTimeMillis();
        this.cursor.originX = (128 - this.ballSprite.frameWidth) / 2 - 11 + 2;
        // The resting ball sits 6 px above the floor line; extendFloor keeps this same relation
        // when the floor rises.
        this.cursor.originY = (128 - this.floorOffset) - 6;
        this.cursor.reset();
        // launcherY is passed as the x of the arrow base in drawFloor and renderResult.
        this.launcherY = 54;
        renderBuffer();
        Razbivalka.canvas.setEventMode(true);
        // Refreshes availableColors from the cells, which matters when the board came from saved
        // data.
        updateActiveColors();
    }

    /**
     * Empties every cell, resets the aim and colour flags, lays out level extras[4], and picks the
     * launcher and queued colours. loadLevel must run before pickColor so that the flags and
     * colorLimits are set.
     */
    private void newLevel() {
        this.shotCount = 0;
        for (int i = 0; i < 112; i++) {
            this.cells[i].state = -1;
        }
        this.aimDirection = 21;
        // Clears the saved in-progress flag; startRound sets it again once play begins.
        Razbivalka.stats[1] = 0;
        for (int i = 0; i < 7; i++) {
            this.activeColors[i] = false;
            this.availableColors[i] = false;
        }
        loadLevel();
        this.nextBall.state = pickColor();
        try {
            // pickColor seeds Random from the clock, so the pause lets the time move on before the
            // second pick is seeded.
            Thread.sleep(20L);
        } catch (Exception e) {
        }
        this.queuedColor = pickColor();
        this.elapsedMs = 0L;
    }

    /**
     * Chooses a random colour among those flagged in activeColors or availableColors, as
     * colorsByActive selects. It redraws until the colour's limit in colorLimits is at most
     * shotCount. For example, a level whose limit for colour 2 is 8 cannot hand out colour 2 until
     * eight balls are placed.
     */
    private int pickColor() {
        int result;
        do {
            int count = 0;
            int ii = -1;
            result = -1;
            if (this.colorsByActive) {
                for (int i = 0; i < 7; i++) {
                    if (this.activeColors[i]) {
                        count++;
                    }
                }
                Random random = new Random(System.currentTimeMillis());
                // s is a position among the set flags, and the walk below stops on the s-th one
                // counting from 0. With flags at 0, 2 and 5 and s of 1, result passes 0 (ii
                // becomes 0), skips 1, and stops at 2 (ii becomes 1).
                int s = Math.abs(random.nextInt() % count);
                do {
                    result++;
                    if (this.activeColors[result]) {
                        ii++;
                    }
                } while (ii != s);
            } else {
                for (int i = 0; i < 7; i++) {
                    if (this.availableColors[i]) {
                        count++;
                    }
                }
                Random random = new Random(System.currentTimeMillis());
                int s = Math.abs(random.nextInt() % count);
                do {
                    result++;
                    if (this.availableColors[result]) {
                        ii++;
                    }
                } while (ii != s);
            }
        } while (this.colorLimits[result] > this.shotCount);
        return result;
    }

    /**
     * Redraws backBuffer from scratch with the background, wall images, progress bar and every
     * occupied cell. It is called after clusters are removed or images reloaded.
     */
    private void renderBuffer() {
        Graphics tmpGraphics = this.backBuffer.getGraphics();
        tmpGraphics.setColor(this.backColor);
        tmpGraphics.fillRect(0, 0, 128, 128);
        tmpGraphics.drawImage(this.topImg, 0, 0, 0);
        tmpGraphics.drawImage(this.leftImg, 0, this.topImg.getHeight(), 0);
        tmpGraphics.drawImage(this.rightImg, this.topImg.getWidth(), 0, 0);
        tmpGraphics.drawImage(this.bottomImg, 0, 128 - this.bottomImg.getHeight(), 0);
        tmpGraphics.drawImage(this.deskImg, 128 - this.deskImg.getWidth(), 0, 0);
        tmpGraphics.drawImage(this.scaleBarImg, 115, 40, 0);
        // The clip shows only the lower part of the fill image, in proportion to stats[0] out of
        // 20. With stats[0] of 5 the clip starts at 40 + 49*15/20 = 76, so the bottom 13 of the 49
        // px show; at 20 all of it shows.
        tmpGraphics.setClip(115, 40 + (49 * (20 - Razbivalka.stats[0]) / 20), 6, 49);
        tmpGraphics.drawImage(this.scaleFillImg, 115, 40, 0);
        tmpGraphics.setClip(0, 0, 128, 128);
        // Cells go last so they cover the background and walls.
        drawCells(tmpGraphics);
    }

    /**
     * Draws in layers over what the screen already holds: either the banner once, or the menu
     * strip, or the board with its launcher corner, flying ball and any animation that keeps
     * asking for redraws.
     */
    @Override // game.Renderable
    public final void paint(Graphics g) {
        // Once a banner is shown nothing is painted until update or stop sees it dismissed and
        // clears bannerShown.
        if (this.bannerShown) {
            return;
        }
        if (this.bannerIndex != -1) {
            g.drawImage(this.bannerImg, 0, 0, 0);
            this.bannerIndex = -1;
            this.bannerShown = true;
        } else if (this.inMenu) {
            g.setClip(0, 0, 128, 128);
            g.drawImage(this.menuImg, 0, 111, 0);
            items.Resources.getFont(0).drawString(g, 15 + ((100 - items.Resources.getFont(0).stringWidth(this.menuLabels[this.menuIndex])) / 2), 111, this.menuLabels[this.menuIndex]);
        } else {
            // A full redraw copies backBuffer and then redraws the launcher corner.
            if (this.needsRedraw) {
                g.drawImage(this.backBuffer, 0, 0, 0);
                drawFloor(g);
                // The refill animation runs while shotPending is set and shotTicks is below 4;
                // otherwise the queue slot and launcher ball are drawn at rest.
                if (!this.shotPending || this.shotTicks >= 4) {
                    g.drawImage(this.placeBackImg, 111, 2, 0);
                    this.ballSprite.drawFrame(g, 0, this.queuedColor, 113, 10);
                    this.placeTile.drawFrame(g, 0, 0, 112, 3);
                    this.placeTile.drawFrame(g, 0, 1, 112, 18);
                    this.ballSprite.drawFrame(g, 0, this.nextBall.state, this.cursor.x, this.cursor.y);
                    this.shotPending = false;
                } else {
                    g.drawImage(this.placeBackImg, 111, 2, 0);
                    // The queued ball's burst frame counts down while the previous colour rises
                    // into the launcher from under the floor. For shotTicks 0 to 3 its y is 12, 8,
                    // 4 and 0 px below the rest position 128 - floorOffset - 6, and the clip hides
                    // whatever lies below the resting ball's bottom edge.
                    if (this.shotTicks != -1) {
                        this.boomSprite.drawFrame(g, 3 - this.shotTicks, this.queuedColor, 107, 4);
                        g.setClip(0, 0, 128, (128 - this.floorOffset) - 6 + 11);
                        this.ballSprite.drawFrameClipped(g, 0, this.previousColor, (128 - this.ballSprite.frameWidth) / 2 - 11 + 2, (128 - this.floorOffset) - 5 + (11 - (this.shotTicks * 4)));
                        g.setClip(0, 0, 128, 128);
                    } else {
                        // On the first frame after placement shotTicks is still -1, so only the
                        // queue slot shows the outgoing colour, in frame 1.
                        this.ballSprite.drawFrame(g, 1, this.previousColor, 113, 10);
                    }
                    this.placeTile.drawFrame(g, 0, 0, 112, -1);
                    this.placeTile.drawFrame(g, 0, 1, 112, 22);
                }
                // needsRedraw stays set through the animation so every frame repaints.
                if (!this.shotPending) {
                    this.needsRedraw = false;
                }
            }
            // The flying ball is drawn incrementally: its old spot is erased with the background
            // colour, and then the floor, arrow and new position are drawn.
            if (this.cursor.status == 0 && this.cursor.ended) {
                g.setColor(this.backColor);
                // The erased square is 12 px wide, starts one pixel up and left of the previous
                // spot, and covers the 11 px ball.
                g.fillRoundRect(this.cursor.prevX - 1, this.cursor.prevY - 1, 12, 12, 2, 2);
                this.cursor.prevX = this.cursor.x;
                this.cursor.prevY = this.cursor.y;
                drawFloor(g);
                // Redraws the touched wall for three frames after a bounce, because the erase
                // square can overlap it.
                if (this.leftBounce > 0) {
                    g.drawImage(this.leftImg, 0, this.topImg.getHeight(), 0);
                    this.leftBounce--;
                }
                if (this.rightBounce > 0) {
                    g.drawImage(this.rightImg, this.topImg.getWidth(), 0, 0);
                    this.rightBounce--;
                }
                this.ballSprite.drawFrame(g, 0, this.nextBall.state, this.cursor.x, this.cursor.y);
                this.shotPending = false;
            }
            // While the record popup shows, its first two balls are drawn until it settles, and
            // then balls 2 to 9 are drawn. needsRedraw brings the board back underneath on the
            // next frame.
            if (this.popup.status == 0) {
                g.drawImage(this.resultImg, (128 - this.resultImg.getWidth()) / 2 - 11, 36, 0);
                if (this.popup.settled) {
                    for (int i = 2; i < 10; i++) {
                        this.ballSprite.drawFrame(g, 0, this.popup.links[i].state, this.popup.links[i].posX, this.popup.links[i].posY);
                    }
                } else {
                    this.ballSprite.drawFrame(g, 0, this.popup.links[0].state, this.popup.links[0].posX, this.popup.links[0].posY);
                    this.ballSprite.drawFrame(g, 0, this.popup.links[1].state, this.popup.links[1].posX, this.popup.links[1].posY);
                }
                this.needsRedraw = true;
            }
            // Each cluster ball is drawn by its kind. Falling balls are always drawn as balls.
            // Matched balls in ring 1 play the burst, shifted 6 px so the 23 px frame centres on
            // the 11 px ball, and the others still show as balls.
            if (this.cluster.status == 0) {
                for (int i = 0; i < this.cluster.count; i++) {
                    if (this.cluster.active) {
                        this.ballSprite.drawFrame(g, 0, this.cluster.bricks[i].state, this.cluster.bricks[i].posX, this.cluster.bricks[i].posY);
                    } else if (this.cluster.hitCounts[i] == 1) {
                        this.boomSprite.drawFrame(g, this.cluster.flashTimers[i], this.cluster.bricks[i].state, this.cluster.bricks[i].posX - 6, this.cluster.bricks[i].posY - 6);
                    } else if (this.cluster.hitCounts[i] > 1) {
                        this.ballSprite.drawFrame(g, 0, this.cluster.bricks[i].state, this.cluster.bricks[i].posX, this.cluster.bricks[i].posY);
                    }
                }
                this.needsRedraw = true;
            }
            // The dialog image is clipped to the play area left of x 106, so it never covers the
            // side panel.
            if (this.dialog.status == 0) {
                g.setClip(3, 3, 103, 128);
                g.drawImage(this.messageImg, this.dialog.offset, this.dialog.top, 0);
                items.Resources.getFont(0).drawString(g, this.dialog.x, this.dialog.y, this.dialog.text);
                g.setClip(0, 0, 128, 128);
                this.needsRedraw = true;
            }
        }
    }

    /**
     * One game tick. It polls keys once, then lets the dialog, banner, popup and menu each take
     * the tick in turn before aiming, firing and the animations run.
     */
    @Override // game.Renderable
    public final void update() {
        int events = Razbivalka.canvas.pollKeys();
        // While the dialog shows, nothing else updates; when idleTicks is 0 the dialog itself
        // advances.
        if (this.dialog.status == 0) {
            if (this.idleTicks == 0) {
                this.dialog.update();
                return;
            }
            this.idleTicks++;
            return;
        }
        // Any key dismisses the banner, which was loaded after releaseImages. The board images,
        // backBuffer and result image are rebuilt before play is drawn again.
        if (this.bannerShown) {
            if (events != 0) {
                this.bannerShown = false;
                this.bannerImg = null;
                System.gc();
                loadImages();
                renderBuffer();
                renderResult();
                this.needsRedraw = true;
                return;
            }
            return;
        }
        // A key during the record popup hides it and brings up the dialog; with no key, the popup
        // animation steps.
        if (events != 0 && this.awaitingNext) {
            this.awaitingNext = false;
            this.popup.status = 1;
            this.dialog.status = 0;
            return;
        } else if (this.popup.status == 0) {
            this.popup.advance();
        }
        if (this.inMenu) {
            if ((events & GameCanvas.FIRE_PRESSED) != 0 || (events & GameCanvas.DIG5_PRESSED) != 0) {
                // Entry 0 resumes, entries 1 to 3 start a level afresh through newLevel (loading
                // whichever level extras[4] names), and entry 4 leaves through run on a new
                // thread.
                switch (this.menuIndex) {
                    case 0:
                        this.inMenu = false;
                        this.needsRedraw = true;
                        // startTime restarts so that the next pause or win adds only this stretch
                        // to elapsedMs.
                        this.startTime = System.currentTimeMillis();
                        if (this.countdownTimer != null) {
                            this.countdownTimer.cancel();
                            this.countdownTimer = null;
                        }
                        // Resuming re-arms the countdown for the full timeLimitSec, not for
                        // whatever was left when play paused.
                        this.countdownTimer = new Timer();
                        this.countdownTimer.schedule(new Ticker(), this.timeLimitSec * 1000);
                        Razbivalka.canvas.setEventMode(true);
                        return;
                    case 1:
                    case 2:
                    case 3:
                        if (this.countdownTimer != null) {
                            this.countdownTimer.cancel();
                            this.countdownTimer = null;
                        }
                        newLevel();
                        resetState();
                        return;
                    case 4:
                        if (this.countdownTimer != null) {
                            this.countdownTimer.cancel();
                            this.countdownTimer = null;
                        }
                        // Input is switched off and the splash shown before run releases the
                        // images and hands over to GameLoop.
                        Razbivalka.canvas.setEventMode(false);
                        Razbivalka.splash.x = 87;
                        Razbivalka.splash.y = 81;
                        Razbivalka.splash.showFor(1000);
                        new Thread(this).start();
                        return;
                    default:
                        return;
                }
            } else if ((events & GameCanvas.RIGHT_PRESSED) != 0 || (events & GameCanvas.DIG6_PRESSED) != 0) {
                // Steps right, wrapping from 4 to 0 and skipping disabled entries; entry 4 is
                // always enabled, so the loop ends.
                do {
                    if (this.menuIndex == 4) {
                        this.menuIndex = 0;
                    } else {
                        this.menuIndex++;
                    }
                } while (!this.menuEnabled[this.menuIndex]);
                this.needsRedraw = true;
                return;
            } else if ((events & GameCanvas.LEFT_PRESSED) != 0 || (events & GameCanvas.DIG4_PRESSED) != 0) {
                // Same as stepping right, but wraps from 0 to 4.
                do {
                    if (this.menuIndex == 0) {
                        this.menuIndex = 4;
                    } else {
                        this.menuIndex--;
                    }
                } while (!this.menuEnabled[this.menuIndex]);
                this.needsRedraw = true;
                return;
            } else {
                return;
            }
        }
        // Advances the refill animation one step per tick while ticksSinceShot is 0.
        if (this.shotPending) {
            if (this.ticksSinceShot == 0) {
                this.shotTicks++;
            } else {
                this.ticksSinceShot++;
            }
        }
        // Releasing every key resets the repeat delay, so the next press moves the aim at once.
        if (events == 0) {
            this.repeatTicks = 0;
        }
        if (((events & GameCanvas.LEFT_PRESSED) != 0 || (events & GameCanvas.DIG4_PRESSED) != 0) && this.aimDirection > 1) {
            // The first press moves the aim one step. Holding it repeats every tick after 6 ticks.
            // aimDirection stays within 1 to 41.
            if (this.repeatTicks == 0 || this.repeatTicks > 6) {
                this.aimDirection--;
            }
            this.repeatTicks++;
            this.needsRedraw = true;
        }
        // Mirror of the left branch, capped at 41; both branches share repeatTicks.
        if (((events & GameCanvas.RIGHT_PRESSED) != 0 || (events & GameCanvas.DIG6_PRESSED) != 0) && this.aimDirection < 41) {
            if (this.repeatTicks == 0 || this.repeatTicks > 6) {
                this.aimDirection++;
            }
            this.repeatTicks++;
            this.needsRedraw = true;
        }
        // A shot starts only while the ball rests, no cluster is animating and the launcher
        // animation is finished. The aim at launch is copied into cursor.index.
        if (((events & GameCanvas.FIRE_PRESSED) != 0 || (events & GameCanvas.DIG5_PRESSED) != 0) && this.cursor.status == 1 && this.cluster.status == 1 && !this.shotPending) {
            this.cursor.status = 0;
            this.cursor.index = this.aimDirection;
            this.needsRedraw = true;
        }
        // The cluster animation steps while clusterTicks is 0, and cursor.update steps the flight
        // only while the ball is in the air.
        if (this.cluster.status == 0) {
            if (this.clusterTicks == 0) {
                this.cluster.update();
            } else {
                this.clusterTicks++;
            }
        }
        if (this.cursor.status == 0) {
            this.cursor.update();
        }
        // Any soft key, clear or hash pauses the game. The menu opens on entry 0 with entries 0
        // and 2 enabled, the stretch just played is added to elapsedMs, input switches off and the
        // countdown stops; stop does the same when the scene is interrupted.
        if ((events & GameCanvas.SOFT1_PRESSED) != 0 || (events & GameCanvas.SOFT2_PRESSED) != 0 || (events & GameCanvas.CLEAR_PRESSED) != 0 || (events & GameCanvas.HASH_PRESSED) != 0) {
            this.menuIndex = 0;
            this.inMenu = true;
            this.menuEnabled[0] = true;
            this.menuEnabled[3] = false;
            this.menuEnabled[2] = true;
            this.menuEnabled[1] = false;
            this.needsRedraw = true;
            this.elapsedMs += System.currentTimeMillis() - this.startTime;
            Razbivalka.canvas.setEventMode(false);
            if (this.countdownTimer != null) {
                this.countdownTimer.cancel();
                this.countdownTimer = null;
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        releaseImages();
        System.gc();
        GameLoop.getInstance().prepare();
        GameLoop.getInstance().begin();
    }

    /**
     * When the scene is interrupted, play drops into the pause menu, and a pending banner or popup
     * is dismissed the same way a key press would dismiss it. A finished round's message
     * (dialog.running false) goes on to its own menu.
     */
    @Override // game.Renderable
    public final void stop() {
        if (!this.inMenu && !this.awaitingNext && !this.bannerShown && this.dialog.running) {
            this.menuIndex = 0;
            this.inMenu = true;
            this.menuEnabled[0] = true;
            this.menuEnabled[3] = false;
            this.menuEnabled[2] = true;
            this.menuEnabled[1] = false;
            this.needsRedraw = true;
            this.elapsedMs += System.currentTimeMillis() - this.startTime;
            Razbivalka.canvas.setEventMode(false);
            if (this.countdownTimer != null) {
                this.countdownTimer.cancel();
                this.countdownTimer = null;
            }
        }
        if (this.bannerShown) {
            this.bannerShown = false;
            this.bannerImg = null;
            System.gc();
            loadImages();
            renderBuffer();
            renderResult();
            this.needsRedraw = true;
        }
        if (this.awaitingNext) {
            this.awaitingNext = false;
            this.popup.status = 1;
            this.dialog.status = 0;
        }
    }

    @Override // game.Renderable
    public final void dispose() {
    }

    @Override // game.Renderable
    public final void start() {
        this.needsRedraw = true;
    }

    /**
     * Repaints the floor strip and the aim arrow. The shade image is redrawn only on a full redraw
     * or while the flying ball's bottom reaches the floor line, and its clip stops 4 px short of
     * the bottom edge.
     */
    private void drawFloor(Graphics g) {
        g.setClip(0, 0, 128, 124);
        if (this.cursor.y + 11 >= 128 - this.floorOffset || this.needsRedraw) {
            g.drawImage(this.shadeImg, 3, 128 - this.floorOffset, 0);
        }
        g.setClip(0, 0, 128, 128);
        drawAimLine(g, this.launcherY, (128 - this.floorOffset) - 2);
    }

    /**
     * Draws an arrowhead whose tip lies 10 px from (startX, startY) along direction aimDirection.
     * Three lines run from the tip back to points 5 px out at directions aimDirection-1,
     * aimDirection and aimDirection+1. aimDirection runs from 1 to 41, and 21 points straight up.
     * Below 21 the tip leans left, and above 21 the indices mirror through 42 - aimDirection. At
     * aimDirection 21 the x offset is table[21] = 0 and the y offset is table[0], the full radius.
     */
    private void drawAimLine(Graphics g, int startX, int startY) {
        int endX1;
        int endY1;
        int endX2;
        int endY2;
        int endX3;
        int endY3;
        // For aimDirection 10, the tip is at (startX - tipOffsets[10], startY - tipOffsets[11]),
        // and the back points use backOffsets 9, 10 and 11 paired with 12, 11 and 10. At the ends,
        // direction 1 reads index 0, and direction 41 reads 43 - 41 = 2 and 41 - 41 = 0, so every
        // index stays within 0 to 21.
        if (this.aimDirection < 21) {
            this.tipX = startX - this.tipOffsets[this.aimDirection];
            this.tipY = startY - this.tipOffsets[21 - this.aimDirection];
            endX1 = startX - this.backOffsets[this.aimDirection - 1];
            endY1 = startY - this.backOffsets[21 - (this.aimDirection - 1)];
            endX2 = startX - this.backOffsets[this.aimDirection];
            endY2 = startY - this.backOffsets[21 - this.aimDirection];
            endX3 = startX - this.backOffsets[this.aimDirection + 1];
            endY3 = startY - this.backOffsets[21 - (this.aimDirection + 1)];
        } else if (this.aimDirection == 21) {
            this.tipX = startX - this.tipOffsets[this.aimDirection];
            this.tipY = startY - this.tipOffsets[21 - this.aimDirection];
            endX1 = startX - this.backOffsets[this.aimDirection - 1];
            endY1 = startY - this.backOffsets[21 - (this.aimDirection - 1)];
            endX2 = startX - this.backOffsets[this.aimDirection];
            endY2 = startY - this.backOffsets[21 - this.aimDirection];
            // At exactly 21 the third point is at direction 22, which is the mirrored index 41 -
            // 21 = 20. Reading backOffsets[22] would run past the table.
            endX3 = startX + this.backOffsets[41 - this.aimDirection];
            endY3 = startY - this.backOffsets[21 - (41 - this.aimDirection)];
        } else {
            // Right of vertical, the x offsets are added. aimDirection 30 uses the mirrored index
            // 42 - 30 = 12, so the tip is at (startX + tipOffsets[12], startY - tipOffsets[9]).
            this.tipX = startX + this.tipOffsets[42 - this.aimDirection];
            this.tipY = startY - this.tipOffsets[21 - (42 - this.aimDirection)];
            endX1 = startX + this.backOffsets[41 - this.aimDirection];
            endY1 = startY - this.backOffsets[21 - (41 - this.aimDirection)];
            endX2 = startX + this.backOffsets[42 - this.aimDirection];
            endY2 = startY - this.backOffsets[21 - (42 - this.aimDirection)];
            endX3 = startX + this.backOffsets[43 - this.aimDirection];
            endY3 = startY - this.backOffsets[21 - (43 - this.aimDirection)];
        }
        g.setColor(16777215);
        g.drawLine(this.tipX, this.tipY, endX1, endY1);
        g.drawLine(this.tipX, this.tipY, endX2, endY2);
        g.drawLine(this.tipX, this.tipY, endX3, endY3);
    }

    /**
     * Draws only occupied cells, scanning no further than lastIndex.
     */
    private void drawCells(Graphics g) {
        for (int i = 0; i <= this.lastIndex; i++) {
            if (this.cells[i].state != -1) {
                this.ballSprite.drawFrame(g, 0, this.cells[i].state, this.cells[i].posX, this.cells[i].posY);
            }
        }
    }

    /**
     * Finds the empty cell where the ball at cursor should settle, or returns -1 if the ball
     * touches nothing yet. At the top row it picks a column. Otherwise it takes the first occupied
     * cell within 10 px and picks that cell's neighbour on the ball's side, using the row parity
     * to turn the direction into an index.
     */
    public final int getAimCell() {
        int result = -1;
        int aimX = this.cursor.x;
        int aimY = this.cursor.y;
        // At y 3 or above the ball is at the ceiling. Column i is the first whose cell x plus 5
        // lies right of the ball. If that cell is taken, the ball moves one column left or right
        // according to the comparison below.
        if (aimY <= 3) {
            for (int i = 0; i < 8; i++) {
                if (aimX < (12 * i) + 3 + 5) {
                    if (this.cells[i].state != -1) {
                        if (aimX - 12 * (i - 1) + 3 + 5 < (12 * (i + 1)) + 3 + 5 + (-aimX)) {
                            i--;
                        } else {
                            i++;
                        }
                    }
                    return i;
                }
            }
        }
        int ii = 0;
        while (true) {
            if (ii > this.lastIndex) {
                break;
            } else if (this.cells[ii].state == -1 || 100 < ((this.cells[ii].posX - aimX) * (this.cells[ii].posX - aimX)) + ((this.cells[ii].posY - aimY) * (this.cells[ii].posY - aimY))) {
                ii++;
            } else {
                // Ball below and to the right. Example: touching cell 0 at (3, 3) with the ball at
                // (8, 12), 8 >= 3 and 12 > 6, and 0 % 16 marks an even row, so the result is 8,
                // the cell at (9, 14) just below and to the right. If 8 is taken, the result moves
                // one step left.
                if (aimX >= this.cells[ii].posX && aimY > this.cells[ii].posY + 3) {
                    // In ii % 16, values 0 to 7 are even rows (shifted left) and 8 to 15 are odd
                    // rows (shifted right). The cell below and to the right is therefore 8 ahead
                    // in an even row and 9 ahead in an odd one, and the last cell of an odd row
                    // uses the one 8 ahead.
                    if (ii % 16 >= 0 && ii % 16 <= 7) {
                        result = ii + 8;
                    }
                    if (ii % 16 >= 8 && ii % 16 < 15) {
                        result = ii + 9;
                    }
                    if (ii % 16 == 15) {
                        result = ii + 8;
                    }
                    if (this.cells[result].state != -1) {
                        result--;
                    }
                } else if (aimX < this.cells[ii].posX && aimY > this.cells[ii].posY + 3) {
                    if (ii % 16 > 0 && ii % 16 <= 7) {
                        result = ii + 7;
                    }
                    if (ii % 16 >= 8 && ii % 16 <= 15) {
                        result = ii + 8;
                    }
                    if (ii % 16 == 0) {
                        result = ii + 8;
                    }
                    if (this.cells[result].state != -1) {
                        result++;
                    }
                } else if (aimX >= this.cells[ii].posX && aimY < this.cells[ii].posY - 3) {
                    if (ii % 16 >= 0 && ii % 16 <= 7) {
                        result = ii - 8;
                    }
                    if (ii % 16 >= 8 && ii % 16 < 15) {
                        result = ii - 7;
                    }
                    if (ii % 16 == 15) {
                        result = ii - 8;
                    }
                    if (this.cells[result].state != -1) {
                        result = ii + 1;
                    }
                } else if (aimX < this.cells[ii].posX && aimY < this.cells[ii].posY - 3) {
                    if (ii % 16 > 0 && ii % 16 <= 7) {
                        result = ii - 9;
                    }
                    if (ii % 16 >= 8 && ii % 16 <= 15) {
                        result = ii - 8;
                    }
                    if (ii % 16 == 0) {
                        result = ii - 8;
                    }
                    if (this.cells[result].state != -1) {
                        result = ii - 1;
                    }
                } else if (aimX >= this.cells[ii].posX && aimY >= this.cells[ii].posY - 3 && aimY <= this.cells[ii].posY + 3) {
                    if (ii % 8 == 7) {
                        result = ii + 8;
                    } else {
                        result = ii + 1;
                    }
                    if (this.cells[result].state != -1) {
                        if (ii % 16 > 0 && ii % 16 <= 7) {
                            result = ii + 8;
                        }
                        if (ii % 16 >= 8 && ii % 16 <= 15) {
                            result = ii + 9;
                        }
                    }
                } else if (aimX < this.cells[ii].posX && aimY >= this.cells[ii].posY - 3 && aimY <= this.cells[ii].posY + 3) {
                    if (ii % 8 == 0) {
                        result = ii + 8;
                    } else {
                        result = ii - 1;
                    }
                    if (this.cells[result].state != -1) {
                        if (ii % 16 > 0 && ii % 16 <= 7) {
                            result = ii + 7;
                        }
                        if (ii % 16 >= 8 && ii % 16 <= 15) {
                            result = ii + 8;
                        }
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Reports whether the flying ball has reached a side wall while moving toward it, judged by
     * the aim copied into cursor.index, with x 0 as the left limit and 94 as the right. A hit
     * starts a three-frame wall redraw.
     */
    public final boolean hitSideWall() {
        if (this.cursor.x <= 0 && this.cursor.index < 21) {
            this.leftBounce = 3;
            return true;
        } else if (this.cursor.x >= 94 && this.cursor.index > 21) {
            this.rightBounce = 3;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks levelData to level extras[4]. For each earlier level it skips to the -2 marker and
     * then 11 slots more (the marker, time, floor, mode and seven limits). It then copies cells
     * until the next -2 and reads the ten settings after it. Colour 4 is laid on the board but
     * never flagged, so pickColor never deals it. For level 0, 40 cells are copied, so lastIndex
     * is 39, the time limit 10 s and the floor offset 12.
     */
    private void loadLevel() {
        int levelCounter = 0;
        int levelStart = 0;
        int i = 0;
        while (Razbivalka.extras[4] > levelCounter) {
            while (this.levelData[i] != -2) {
                i++;
            }
            levelCounter++;
            i += 11;
        }
        int cellIndex = 0;
        while (this.levelData[i] != -2) {
            this.cells[cellIndex].state = this.levelData[i];
            if (!(this.levelData[i] == -1 || this.levelData[i] == 4)) {
                this.activeColors[this.levelData[i]] = true;
                this.availableColors[this.levelData[i]] = true;
            }
            i++;
            cellIndex++;
        }
        this.lastIndex = cellIndex - 1;
        this.timeLimitSec = this.levelData[++i];
        this.floorOffset = this.levelData[++i];
        this.colorsByActive = this.levelData[++i] != 0;
        for (int limitIdx = 0; limitIdx < 7; limitIdx++) {
            this.colorLimits[limitIdx] = this.levelData[++i];
        }
    }

    /**
     * Tells whether the floor has climbed into the lowest occupied row, whose bottom edge is
     * floorFlat. With lastIndex 39 that is row 4, so floorFlat is 3 + 5*11 = 58. A floor line at y
     * 58 or above loses at once. Within 6 px more, the game is lost only if a filled cell in
     * column 3 or 4 of that row lies within 11 px (121 is 11 squared) of the launcher position.
     */
    private boolean isFloorReached() {
        int cursorX = (128 - this.ballSprite.frameWidth) / 2 - 11 + 1;
        int cursorY = (128 - this.floorOffset) - 6;
        int floorFlat = 3 + (((this.lastIndex / 8) + 1) * 11);
        if (128 - this.floorOffset <= floorFlat) {
            return true;
        }
        // Only columns 3 and 4 of the lowest row are compared with the launcher position.
        int p1x = this.cells[((this.lastIndex / 8) * 8) + 3].posX;
        int p1y = this.cells[((this.lastIndex / 8) * 8) + 3].posY;
        int p2x = this.cells[((this.lastIndex / 8) * 8) + 4].posX;
        int p2y = this.cells[((this.lastIndex / 8) * 8) + 4].posY;
        if (128 - (this.floorOffset + 6) <= floorFlat) {
            if (this.cells[((this.lastIndex / 8) * 8) + 3].state != -1) {
                if (121 >= ((p1x - cursorX) * (p1x - cursorX)) + ((p1y - cursorY) * (p1y - cursorY))) {
                    return true;
                }
            }
            if (this.cells[((this.lastIndex / 8) * 8) + 4].state != -1) {
                if (121 >= ((p2x - cursorX) * (p2x - cursorX)) + ((p2y - cursorY) * (p2y - cursorY))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Relies on lastIndex, which removeCluster lowers past empty cells down to 0, so an empty cell
     * at lastIndex leaves nothing occupied from there down to the last removal.
     */
    private boolean isBoardEmpty() {
        if (this.cells[this.lastIndex].state <= -1) {
            return true;
        }
        return false;
    }

    /**
     * Loads every image the board draws and creates a fresh 128 by 128 backBuffer and a resultImg
     * as wide as text 45 and three font lines high.
     */
    private void loadImages() {
        System.gc();
        try {
            this.ballSprite = new items.Sprite("/pictures/shars.png", 11, 11);
            this.shadeImg = Image.createImage("/pictures/censored.png");
            this.boomSprite = new items.Sprite("/pictures/boom.png", 23, 23);
            this.scaleBarImg = Image.createImage("/pictures/shkala2.png");
            this.scaleFillImg = Image.createImage("/pictures/shkala1.png");
            this.messageImg = Image.createImage("/pictures/mess-bck.png");
            this.backBuffer = Image.createImage(128, 128);
            this.placeTile = new items.Sprite("/pictures/place.png", 13, 0);
            this.resultImg = Image.createImage(items.Resources.getFont(0).stringWidth(items.Resources.getText(0, 45)), items.Resources.getFont(0).glyphHeight * 3);
            this.placeBackImg = Image.createImage("/pictures/place-bck.png");
            this.topImg = Image.createImage("/pictures/top.png");
            this.leftImg = Image.createImage("/pictures/left.png");
            this.rightImg = Image.createImage("/pictures/right.png");
            this.bottomImg = Image.createImage("/pictures/bottom.png");
            this.deskImg = Image.createImage("/pictures/desk.png");
            this.menuImg = Image.createImage("/pictures/menu-panel.png");
        } catch (IOException e) {
        }
    }

    /**
     * Drops the image references so the collector can reclaim them; loadImages must run again
     * before paint or renderBuffer use them.
     */
    private void releaseImages() {
        this.ballSprite = null;
        this.shadeImg = null;
        this.boomSprite = null;
        this.topImg = null;
        this.leftImg = null;
        this.rightImg = null;
        this.bottomImg = null;
        this.deskImg = null;
        this.bannerImg = null;
        this.backBuffer = null;
        this.placeBackImg = null;
        this.resultImg = null;
        this.placeTile = null;
        this.menuImg = null;
        System.gc();
    }

    /**
     * Settles the flying ball in cellIndex. It raises lastIndex if needed, draws the ball into
     * backBuffer, shifts the colour queue and starts the refill animation. A same-colour group of
     * 3 or more that includes the new ball is handed to cluster and removed, while a smaller group
     * gets its colour back. The floor is checked afterwards either way.
     */
    public final void placeBall(int cellIndex) {
        this.shotCount++;
        if (cellIndex > this.lastIndex) {
            this.lastIndex = cellIndex;
        }
        this.cells[cellIndex].state = this.nextBall.state;
        // Drawing straight into backBuffer avoids a full renderBuffer when nothing is removed.
        this.ballSprite.drawFrame(this.backBuffer.getGraphics(), 0, this.cells[cellIndex].state, this.cells[cellIndex].posX, this.cells[cellIndex].posY);
        // shotColor must be taken before nextBall changes, because collectCluster matches against
        // it.
        this.shotColor = this.nextBall.state;
        this.nextBall.state = this.queuedColor;
        this.needsRedraw = true;
        // previousColor keeps the colour that is moving into the launcher for paint's refill
        // animation.
        this.previousColor = this.queuedColor;
        this.queuedColor = pickColor();
        this.shotPending = true;
        this.shotTicks = -1;
        this.clusterDone = false;
        // A fresh index list and Wall for the matching pass, since collectCluster writes from slot
        // 0.
        this.clusterIndexes = new int[112];
        this.cluster = new Wall();
        this.clusterCount = 0;
        collectCluster(cellIndex, 1);
        if (this.clusterCount >= 3) {
            this.cluster.count = this.clusterCount;
            this.cluster.status = 0;
            this.cluster.active = false;
            this.cluster.reset();
            removeCluster();
            renderBuffer();
        } else {
            // collectCluster overwrote the visited cells with 10, so a group of one or two is
            // restored to the shot colour.
            for (int i = 0; i < this.clusterCount; i++) {
                this.cells[this.clusterIndexes[i]].state = this.shotColor;
            }
            updateActiveColors();
        }
        if (isFloorReached()) {
            showGameOver();
        }
    }

    /**
     * Ends the round. It clears the saved flag, stops input and the countdown, shows the loss text
     * in the dialog with running false, and prepares a menu on entry 2 with entries 0, 1 and 3
     * disabled.
     */
    private void showGameOver() {
        Razbivalka.canvas.setEventMode(false);
        Razbivalka.stats[1] = 0;
        this.menuIndex = 2;
        this.menuEnabled[0] = false;
        this.menuEnabled[3] = false;
        this.menuEnabled[2] = true;
        this.menuEnabled[1] = false;
        this.dialog.text = items.Resources.getText(0, 41);
        this.dialog.reset();
        this.dialog.status = 0;
        this.dialog.running = false;
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
    }

    /**
     * Marks hit, depth first, on every occupied cell reachable from cell i through the six
     * neighbours of the offset grid. Row parity picks the offsets: in an even row dx is 1, giving
     * i+7 and i+8 below and i-9 and i-8 above; in an odd row dy is 1, giving i+8, i+9, i-8 and
     * i-7. The modulo tests drop neighbours that would wrap to the far edge.
     */
    private void markConnected(int i) {
        int dx = 0;
        int dy = 0;
        this.cells[i].hit = true;
        if (((i / 8) + 1) % 2 != 0) {
            dy = 0;
            dx = 1;
        } else {
            dy = 1;
            dx = 0;
        }
        // Example: cell 8 starts row 1 at x 9, so its neighbours are 9, then 16 and 17 below and 0
        // and 1 above. The left test (8 % 16 == 8) stops it from reaching cell 7 at the far end of
        // row 0.
        if (i % 16 != 15 && i % 16 != 7 && !this.cells[i + 1].hit && this.cells[i + 1].state > -1) {
            markConnected(i + 1);
        }
        if (i % 16 != 0 && !this.cells[(i + 8) - dx].hit && this.cells[(i + 8) - dx].state > -1) {
            markConnected((i + 8) - dx);
        }
        if (i % 16 != 15 && !this.cells[(i + 9) - dx].hit && this.cells[(i + 9) - dx].state > -1) {
            markConnected((i + 9) - dx);
        }
        if (i % 16 != 0 && (i - 9) + dy >= 0 && !this.cells[(i - 9) + dy].hit && this.cells[(i - 9) + dy].state > -1) {
            markConnected((i - 9) + dy);
        }
        if (i % 16 != 15 && (i - 8) + dy >= 0 && !this.cells[(i - 8) + dy].hit && this.cells[(i - 8) + dy].state > -1) {
            markConnected((i - 8) + dy);
        }
        if (i % 16 != 0 && i % 16 != 8 && i - 1 >= 0 && !this.cells[i - 1].hit && this.cells[i - 1].state > -1) {
            markConnected(i - 1);
        }
    }

    /**
     * Takes the same walk as markConnected, but follows only cells of shotColor. Each cell is
     * copied into cluster.bricks, its index goes into clusterIndexes, and its state is set to 10
     * so it is not taken twice. The starting cell is taken whatever its colour; placeBall passes
     * the new ball's cell, which holds shotColor. depth is 1 only for that first call.
     */
    private void collectCluster(int i, int depth) {
        int dx = 0;
        int dy = 0;
        this.clusterIndexes[this.clusterCount] = i;
        this.cluster.bricks[this.clusterCount] = new Brick();
        this.cluster.bricks[this.clusterCount].state = this.cells[i].state;
        this.cluster.bricks[this.clusterCount].posX = this.cells[i].posX;
        this.cluster.bricks[this.clusterCount].posY = this.cells[i].posY;
        this.clusterCount++;
        // 10 lies outside the colour range 0 to 6, so no later comparison with shotColor can match
        // this cell again.
        this.cells[i].state = 10;
        if (((i / 8) + 1) % 2 != 0) {
            dy = 0;
            dx = 1;
        } else {
            dy = 1;
            dx = 0;
        }
        if (i % 16 != 15 && i % 16 != 7 && this.cells[i + 1].state == this.shotColor) {
            collectCluster(i + 1, depth + 1);
        }
        if (i % 16 != 0 && this.cells[(i + 8) - dx].state == this.shotColor) {
            collectCluster((i + 8) - dx, depth + 1);
        }
        if (i % 16 != 15 && this.cells[(i + 9) - dx].state == this.shotColor) {
            collectCluster((i + 9) - dx, depth + 1);
        }
        if (i % 16 != 0 && (i - 9) + dy >= 0 && this.cells[(i - 9) + dy].state == this.shotColor) {
            collectCluster((i - 9) + dy, depth + 1);
        }
        if (i % 16 != 15 && (i - 8) + dy >= 0 && this.cells[(i - 8) + dy].state == this.shotColor) {
            collectCluster((i - 8) + dy, depth + 1);
        }
        if (i % 16 != 0 && i % 16 != 8 && i - 1 >= 0 && this.cells[i - 1].state == this.shotColor) {
            collectCluster(i - 1, depth + 1);
        }
        // At the root of the search, rank the collected balls by distance rings of 14 px.
        if (depth == 1) {
            byte b = 1;
            byte bcCount = 0;
            while (bcCount < this.clusterCount) {
                for (int idx = 0; idx < this.clusterCount; idx++) {
                    if (this.cluster.hitCounts[idx] == 0) {
                        // Ring b holds balls whose top-left corner lies less than 14*b px from the
                        // start cell. The start cell, its row neighbours at 12 px, and a diagonal
                        // neighbour at 6 and 11 px (157 < 196) all fall in ring 1. A ball two
                        // cells along the row (24 px, 576) lands in ring 2, since 576 < 784. b
                        // keeps rising until every ball has a ring.
                        if (14 * b * (14 * b) > ((this.cells[i].posX - this.cluster.bricks[idx].posX) * (this.cells[i].posX - this.cluster.bricks[idx].posX)) + ((this.cells[i].posY - this.cluster.bricks[idx].posY) * (this.cells[i].posY - this.cluster.bricks[idx].posY))) {
                            this.cluster.hitCounts[idx] = b;
                            bcCount++;
                        }
                    }
                }
                b++;
            }
        }
    }

    /**
     * Empties the cells listed in clusterIndexes. When the cell at lastIndex is emptied, lastIndex
     * walks down past empty cells to the next occupied one, or to 0. A listed cell that is still
     * occupied stops that walk, and the walk continues when its own turn empties it.
     */
    private void removeCluster() {
        for (int i = 0; i < this.clusterCount; i++) {
            this.cells[this.clusterIndexes[i]].state = -1;
            if (this.clusterIndexes[i] == this.lastIndex) {
                while (this.cells[this.lastIndex].state == -1 && this.lastIndex > 0) {
                    this.lastIndex--;
                }
            }
        }
        this.needsRedraw = true;
    }

    /**
     * Raises the floor 2 px. If that reaches the cells, the round is lost. Otherwise the launcher
     * moves up with the floor (a ball in flight only gets a new originY), and the countdown is
     * re-armed for another timeLimitSec.
     */
    public final void extendFloor() {
        this.floorOffset += 2;
        if (isFloorReached()) {
            showGameOver();
        } else {
            if (this.cursor.status == 0) {
                this.cursor.originY = (128 - this.floorOffset) - 6;
            } else {
                int i = (128 - this.floorOffset) - 6;
                this.cursor.y = i;
                this.cursor.baseY = i;
                this.cursor.originY = i;
            }
            this.needsRedraw = true;
            if (this.countdownTimer != null) {
                this.countdownTimer.cancel();
                this.countdownTimer = null;
            }
            this.countdownTimer = new Timer();
            this.countdownTimer.schedule(new Ticker(), this.timeLimitSec * 1000);
        }
    }

    /**
     * Builds the result image from a snapshot of the board area around it, shifted so it matches
     * where paint draws resultImg. Three text lines go on top. backBuffer must already hold the
     * current board.
     */
    private void renderResult() {
        // resultOffsetX is the negative of the x where paint places resultImg, and -36 matches its
        // y, so board pixel (x, y) lands at (x + resultOffsetX, y - 36) inside it. The three texts
        // sit at y 0 and at one and two font heights, filling the image's three-line height.
        int resultOffsetX = -((128 - this.resultImg.getWidth()) / 2 - 11);
        this.resultImg.getGraphics().drawImage(this.backBuffer, resultOffsetX, -36, 0);
        this.resultImg.getGraphics().drawImage(this.shadeImg, 3 + resultOffsetX, (128 - this.floorOffset) - 36, 0);
        drawAimLine(this.resultImg.getGraphics(), this.launcherY + resultOffsetX, ((128 - this.floorOffset) - 2) - 36);
        this.ballSprite.drawFrame(this.resultImg.getGraphics(), 0, this.nextBall.state, this.cursor.x + resultOffsetX, this.cursor.y - 36);
        items.Resources.getFont(0).drawString(this.resultImg.getGraphics(), (this.resultImg.getWidth() - items.Resources.getFont(0).stringWidth(items.Resources.getText(0, 44))) / 2, 0, items.Resources.getText(0, 44));
        items.Resources.getFont(0).drawString(this.resultImg.getGraphics(), (this.resultImg.getWidth() - items.Resources.getFont(0).stringWidth(items.Resources.getText(0, 45))) / 2, items.Resources.getFont(0).glyphHeight, items.Resources.getText(0, 45));
        items.Resources.getFont(0).drawString(this.resultImg.getGraphics(), (this.resultImg.getWidth() - items.Resources.getFont(0).stringWidth(items.Resources.getText(0, 46))) / 2, items.Resources.getFont(0).glyphHeight * 2, items.Resources.getText(0, 46));
    }

    /**
     * Runs in two calls per placement. The first pass clears hit, marks everything hanging from
     * the top row and lifts every unmarked occupied cell into a falling cluster. If anything
     * falls, the board check waits for the next call, because clusterDone turns true only at the
     * end. With nothing to drop, it goes on at once: an empty board ends the level, and otherwise
     * availableColors is refreshed.
     */
    public final void resolveShot() {
        if (!this.clusterDone) {
            this.clusterIndexes = new int[112];
            this.cluster = new Wall();
            this.clusterCount = 0;
            for (int i = 0; i < 112; i++) {
                this.cells[i].hit = false;
            }
            // Only row 0 anchors the board, so whatever markConnected cannot reach from there is
            // floating.
            for (int i = 0; i < 8; i++) {
                if (this.cells[i].state > -1 && !this.cells[i].hit) {
                    markConnected(i);
                }
            }
            for (int i = 0; i <= this.lastIndex; i++) {
                if (this.cells[i].state != -1 && !this.cells[i].hit) {
                    this.clusterIndexes[this.clusterCount] = i;
                    this.cluster.bricks[this.clusterCount] = new Brick();
                    this.cluster.bricks[this.clusterCount].state = this.cells[i].state;
                    this.cluster.bricks[this.clusterCount].posX = this.cells[i].posX;
                    this.cluster.bricks[this.clusterCount].posY = this.cells[i].posY;
                    this.clusterCount++;
                }
            }
            if (this.clusterCount > 0) {
                this.cluster.count = this.clusterCount;
                this.cluster.status = 0;
                this.cluster.active = true;
                this.cluster.reset();
                removeCluster();
                renderBuffer();
            } else {
                this.clusterDone = true;
            }
        }
        if (this.clusterDone) {
            int bannerLoaded = 0;
            // Win: the stretch just played is added to elapsedMs, input stops, and the saved
            // in-progress flag is cleared.
            if (isBoardEmpty()) {
                Razbivalka.canvas.setEventMode(false);
                this.elapsedMs += System.currentTimeMillis() - this.startTime;
                Razbivalka.stats[1] = 0;
                // A whole-second time below the stored best, or a first clear of this level
                // (stored 0), gets the record popup and result image and is written to bestScores.
                if (Razbivalka.bestScores[Razbivalka.extras[4]] > this.elapsedMs / 1000 || Razbivalka.bestScores[Razbivalka.extras[4]] == 0) {
                    this.awaitingNext = true;
                    this.popup.status = 0;
                    this.popup.reset();
                    renderResult();
                    Razbivalka.bestScores[Razbivalka.extras[4]] = (int) (this.elapsedMs / 1000);
                }
                // After a win the menu opens on entry 1 with only entries 1 and 4 enabled. While
                // the record popup shows, the dialog waits until the popup is dismissed.
                this.menuIndex = 1;
                this.dialog.text = items.Resources.getText(0, 42);
                this.dialog.reset();
                if (!this.awaitingNext) {
                    this.dialog.status = 0;
                }
                this.dialog.running = false;
                this.menuEnabled[0] = false;
                this.menuEnabled[3] = false;
                this.menuEnabled[2] = false;
                this.menuEnabled[1] = true;
                if (this.countdownTimer != null) {
                    this.countdownTimer.cancel();
                    this.countdownTimer = null;
                }
                // stats[0] counts levels cleared in order, rising only when the level just won is
                // the next uncleared one. Reaching 1, 5, 10, 15 or 20 picks a banner. 20 also
                // switches to the final message and menu entry 3 and sets the level to -1, so the
                // increment below returns it to 0.
                if (Razbivalka.stats[0] == Razbivalka.extras[4]) {
                    Razbivalka.stats[0]++;
                    switch (Razbivalka.stats[0]) {
                        case 1:
                            this.bannerIndex = 0;
                            break;
                        case 5:
                            this.bannerIndex = 1;
                            break;
                        case 10:
                            this.bannerIndex = 2;
                            break;
                        case 15:
                            this.bannerIndex = 3;
                            break;
                        case 20:
                            this.bannerIndex = 4;
                            this.menuIndex = 3;
                            this.menuEnabled[0] = false;
                            this.menuEnabled[3] = true;
                            this.menuEnabled[2] = false;
                            this.menuEnabled[1] = false;
                            this.dialog.text = items.Resources.getText(0, 35);
                            this.dialog.reset();
                            if (!this.awaitingNext) {
                                this.dialog.status = 0;
                            }
                            this.dialog.running = false;
                            Razbivalka.extras[4] = -1;
                            break;
                        default:
                            break;
                    }
                    // Board images are released before the banner loads, and they are reloaded
                    // when update or stop dismisses it.
                    if (this.bannerIndex != -1) {
                        bannerLoaded = 1;
                        Razbivalka.splash.x = 87;
                        Razbivalka.splash.y = 81;
                        Razbivalka.splash.showFor(200);
                        System.gc();
                        releaseImages();
                        try {
                            this.bannerImg = Image.createImage(new StringBuffer().append("/pictures/babe").append(Integer.toString(this.bannerIndex)).append(".png").toString());
                        } catch (IOException e) {
                        }
                        Razbivalka.splash.waitUntilReady();
                        Razbivalka.canvas.scene = this;
                    }
                }
                // Winning level 19 wraps play to level 0. With no banner it shows the win text,
                // with entry 3 as the only enabled entry besides 4.
                if (Razbivalka.extras[4] == 19) {
                    if (bannerLoaded == 0) {
                        this.menuIndex = 3;
                        this.menuEnabled[0] = false;
                        this.menuEnabled[3] = true;
                        this.menuEnabled[2] = false;
                        this.menuEnabled[1] = false;
                        this.dialog.text = items.Resources.getText(0, 42);
                        this.dialog.reset();
                        if (!this.awaitingNext) {
                            this.dialog.status = 0;
                        }
                        this.dialog.running = false;
                    }
                    Razbivalka.extras[4] = -1;
                }
                // Advances the saved level so that a following newLevel loads the next layout.
                Razbivalka.extras[4]++;
                Razbivalka.saveState();
            } else {
                updateActiveColors();
            }
        }
        // Marks the floating pass done for this placement in every case.
        this.clusterDone = true;
    }

    /**
     * Rebuilds availableColors from the cells up to lastIndex, skipping empty cells and colour 4.
     * When colorsByActive is off, pickColor draws from this, so colours cleared from the board
     * stop being dealt.
     */
    private void updateActiveColors() {
        for (int i = 0; i < 7; i++) {
            this.availableColors[i] = false;
        }
        for (int i = 0; i <= this.lastIndex; i++) {
            if (this.cells[i].state != 4 && this.cells[i].state != -1) {
                this.availableColors[this.cells[i].state] = true;
            }
        }
    }

    /**
     * Starts the clock and the first countdown, requests a repaint, and sets the saved in-progress
     * flag that the constructor checks.
     */
    public final void startRound() {
        this.startTime = System.currentTimeMillis();
        this.countdownTimer = new Timer();
        this.countdownTimer.schedule(new Ticker(), this.timeLimitSec * 1000);
        this.needsRedraw = true;
        Razbivalka.stats[1] = 1;
    }
}

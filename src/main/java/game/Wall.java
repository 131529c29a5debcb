/*
 * Animates bricks after a shot in one of two modes chosen by active. When active, bricks fly apart
 * from the middle of their horizontal span and fall, and each one is dropped as it leaves the
 * screen. Otherwise, hit bricks count down and flash. Once no brick remains in play, update asks
 * the board to resolve the shot and sets status to 1; reset must run first so the middle or the
 * flash timers are fresh.
 */
package game;

final class Wall extends GameObject {
    //***************************************************** Properties

    private int high, low, mid, tick;
    public int speed, decay, gap, count;
    public Brick[] bricks = new Brick[112];
    public byte[] hitCounts = new byte[112], flashTimers = new byte[112];
    public boolean active;

    public Wall() {
        speed = 4;
        decay = 6;
        gap = 2;
    }

    public final void reset() {
        if (active) {
            high = 0;
            low = 128;
            for (int i = 0; i < count; i++) {
                if (bricks[i].posX > high) {
                    high = bricks[i].posX;
                }
                if (bricks[i].posX < low) {
                    low = bricks[i].posX;
                }
            }
            mid = (high + low) / 2;
        } else {
            flashTimers = new byte[112];
        }
    }

    public final void update() {
        int done;
        if (active) {
            done = 1;
            for (int i = 0; i < count; i++) {
                if (bricks[i].posX > mid) {
                    bricks[i].posX = bricks[i].posX + speed;
                } else {
                    bricks[i].posX = bricks[i].posX - speed;
                }
                // The upward step shrinks by gap on each update and is smaller for later bricks.
                // With decay 6 and gap 2, brick 0 moves -6, -4, -2, 0, +2 …, while brick 3 starts
                // at 0.
                bricks[i].posY = bricks[i].posY - decay + gap * i;
                if (bricks[i].posX > 128 || bricks[i].posY > 128 || bricks[i].posX < -11) {
                    bricks[i].state = -1;
                }
                if (bricks[i].state != -1) {
                    done = 0;
                }
            }
            decay -= gap;
            if (done == 1) {
                BoardScreen.getInstance().resolveShot();
                status = 1;
            }
            return;
        }
        if (tick == 0) {
            done = 1;
            for (int i = 0; i < count; i++) {
                if (hitCounts[i] >= 1) {
                    done = 0;
                }
                if (hitCounts[i] != 0) {
                    // Counts above 1 tick down. At 1, the flash timer climbs to 4 over four
                    // updates, and on the next update the count drops to 0.
                    if (hitCounts[i] > 1) {
                        hitCounts[i]--;
                    } else if (flashTimers[i] >= 4) {
                        hitCounts[i] = 0;
                    } else if (hitCounts[i] == 1) {
                        flashTimers[i]++;
                    }
                }
            }
            if (done != 0) {
                status = 1;
                BoardScreen.getInstance().resolveShot();
            }
        } else {
            tick++;
        }
    }

}

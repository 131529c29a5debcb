/*
 * Timer task; each run asks the board screen to extend its floor.
 */
package game;

import java.util.TimerTask;

final class Ticker extends TimerTask {

    public Ticker() {}

    public final void run() {
        BoardScreen.getInstance().extendFloor();
    }
}

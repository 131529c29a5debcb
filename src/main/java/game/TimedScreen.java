/*
 * Splash scene that shows a picture at x, y for at least a set time. showFor makes it the canvas
 * scene and schedules a timer task. ready turns true only after the time has passed and a caller
 * has called waitUntilReady, which blocks until then. Keys pressed in the meantime are polled and
 * dropped.
 */
package game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TimedScreen implements Renderable {
    //***************************************************** Properties

    public Image picture;
    protected boolean plotNow;
    protected volatile boolean busy, ready = true;
    public int x = 0;
    public int y = 0;
    protected Timer timer = new Timer();

    public void showFor(int time) {
        Razbivalka.canvas.scene = this;
        plotNow = true;
        busy = true;
        ready = false;
        // Each showFor needs a later waitUntilReady, because this task yields in a loop until busy
        // is cleared.
        timer.schedule(new TimerTask() {
            public final void run() {
                while (busy) {
                    Thread.yield();
                }
                ready = true;
            }
        }, time);
    }

    public void paint(Graphics canvas) {
        if (plotNow) {
            canvas.setClip(0, 0, 128, 128);
            canvas.drawImage(picture, x, y, 0);
            plotNow = false;
        }
    }

    public final void update() {
        Razbivalka.canvas.pollKeys();
    }

    public final void start() {}

    public final void stop() {}

    public final void dispose() {}

    public void waitUntilReady() {
        busy = false;
        while (!ready) {
            Thread.yield();
        }
    }
}

/*
 * Slides a text message horizontally in phases. It moves at speed until it reaches the middle,
 * then either pauses and slides off to start a round, or stops there and switches the board to its
 * menu. x is the drawing position, and offset tracks progress in the opposite direction.
 */
package game;

final class ScrollText extends GameObject {

    public String text;
    public boolean running;
    private int targetEnd, startPos, midPos,
            speed, pause, pauseCount, step, phase, centerX;
    public int offset, top;

    public ScrollText(int speed, int pause, int step) {
        this.speed = speed;
        this.pause = pause;
        this.step = step;
    }

    final void reset() {
        // offset and x move in opposite directions, so their sum stays targetEnd + centerX +
        // startPos. A 100 px messageImg gives startPos -100 and midPos 3.
        centerX = (BoardScreen.getInstance().messageImg.getWidth() - items.Resources.getFont(0).stringWidth(text)) / 2;
        startPos = -BoardScreen.getInstance().messageImg.getWidth();
        targetEnd = 106;
        midPos = (targetEnd + startPos) / 2;
        x = targetEnd + centerX;
        offset = startPos;
        phase = 0;
        pauseCount = 0;
    }

    final void update() {
        if (running) {
            switch (phase) {
                case 0:
                    // The text can pass the middle on its last move before snapping. With startPos
                    // -100, speed 4 and step 2, offset runs -100, -96 … 0, 4 and then snaps to 3.
                    if (offset < midPos - step) {
                        x -= speed;
                        offset += speed;
                        return;
                    }
                    x = midPos + centerX;
                    offset = midPos;
                    phase = 1;
                    return;
                case 1:
                    // Holds still for pause updates, then steps back by step before the exit
                    // slide.
                    if (pauseCount < pause) {
                        pauseCount++;
                        return;
                    }
                    x += step;
                    offset -= step;
                    phase = 2;
                    return;
                case 2:
                    // The exit slide ends once offset reaches targetEnd 106; the text then
                    // finishes and asks the board to start the round.
                    if (offset < targetEnd) {
                        x -= speed;
                        offset += speed;
                        return;
                    }
                    status = 1;
                    BoardScreen.getInstance().startRound();
                    return;
            }
            return;

        }
        switch (phase) {
            case 0:
                if (offset < midPos - step) {
                    x -= speed;
                    offset += speed;
                    return;
                }
                x = midPos + centerX;
                offset = midPos;
                phase = 1;
                return;
            case 1:
                status = 1;
                BoardScreen.getInstance().inMenu = true;
                break;
        }
    }

}

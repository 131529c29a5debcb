/*
 * Moves a ball along a straight line from a base point, using the board's angle table and a
 * distance that grows on each call. update bounces it off side walls and lands it in the board's
 * aim cell; reset returns it to its origin.
 */
package game;

final class Ball extends GameObject {
    //***************************************************** Properties

    public int offset, counter, index,
            originX, originY, baseY, baseX, prevX, prevY, startOffset;
    public boolean ended;

    public Ball(int offset) {
        this.offset = offset;
        startOffset = offset;
    }

    public final void reset() {
        x = baseX = originX;
        y = baseY = originY;
        prevX = x;
        prevY = y;
        offset = startOffset;
        counter = 0;
    }

    public final void update() {

        // Index 0..42 picks the direction. Up to 21 the scaled table value is subtracted from
        // baseX; above 21 it is added, with the table read mirrored through 42 - index.
        if (index <= 21) {
            x = baseX - BoardScreen.getInstance().angleTable[index].scale(offset).round();
            y = baseY - BoardScreen.getInstance().angleTable[21 - index].scale(offset).round();
        } else {
            x = baseX + BoardScreen.getInstance().angleTable[42 - index].scale(offset).round();
            y = baseY - BoardScreen.getInstance().angleTable[21 - (42 - index)].scale(offset).round();
        }

        offset += startOffset;

        int aimIndex;
        if ((aimIndex = BoardScreen.getInstance().getAimCell()) > -1) {
            status = 1;
            reset();
            BoardScreen.getInstance().placeBall(aimIndex);
        } else if (BoardScreen.getInstance().hitSideWall()) {
            // Mirroring the index reverses the horizontal direction, and the line restarts from
            // the point where the wall was hit.
            index = 42 - index;
            offset = startOffset;
            baseX = x;
            baseY = y;
        }
        // With scoreBonus 3 the counter runs 0, 1, 2, 3, so ended is true on every fourth call.
        if (counter == BoardScreen.getInstance().scoreBonus) {
            counter = 0;
            ended = true;
            return;
        }
        ended = false;
        counter++;
    }

}

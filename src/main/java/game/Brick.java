/*
 * Plain record of one brick's position, its state (-1 by default) and a hit flag.
 */
package game;

final class Brick {

    public int posX, posY;
    public int state = -1;
    public boolean hit = false;

}

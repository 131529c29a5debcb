package game;

/**
 * Every subclass starts with status set to 1 and with x and y at 0.
 */
public abstract class GameObject {
    byte status;
    int x;
    int y;

    protected GameObject() {
        status = 1;
    }
}

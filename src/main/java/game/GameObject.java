package game;

/**
 * Every subclass starts with status set to 1 and with timer and limit at 0.
 */
public abstract class GameObject {
    byte status;
    int timer;
    int limit;

    protected GameObject() {
        status = 1;
    }
}

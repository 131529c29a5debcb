package game;

/**
 * Every subclass starts with ready set to 1 and with timer and limit at 0.
 */
public abstract class GameObject {
    byte ready;
    int timer;
    int limit;

    protected GameObject() {
        ready = 1;
    }
}

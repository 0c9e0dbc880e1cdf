/**
 * An item on the map or a short animation played at a point. Fields are public and mutable, like
 * those of Settings.
 */
public final class Effect {
    public int imageId;
    public int x;
    public int y;
    public int frame;

    /**
     * An item drawn from image slot imageId, such as gold (1120) or a star (936).
     */
    public Effect(int x, int y, int imageId) {
        // Every effect starts on frame 0; the reward animation ends when it wraps back to it.
        frame = 0;

        this.x = x;
        this.y = y;
        this.imageId = imageId;
    }

    /**
     * The reward animation, played from frame 0 until it wraps back to frame 0.
     */
    public Effect(int x, int y) {
        this(x, y, 13);
    }
}

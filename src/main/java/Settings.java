/**
 * Fields are public and mutable, so any holder can change them.
 */
public final class Settings {
    public boolean visible;
    public boolean active;
    public int level = 1;
    public int width;
    public int height;
    public int depth;
    public int scale;
    public int cursor;
    public int step;
    public int offset;
    public int minBound;
    public int maxBound;
    public int minDepth;
    public int maxDepth;
    public int mode;
    public int timeout;
    public Effect handler;
    public int index;


    public Settings(int width, int height, int depth, int scale) {
        cursor = 0;
        step = 2;
        mode = 1;
        timeout = 30;
        handler = null;
        offset = 0;
        index = 0;

        // default bounds
        minBound = -3;
        maxBound = 3;
        minDepth = 3;
        maxDepth = -3;

        this.width = width;
        this.height = height;
        this.depth = depth;
        this.scale = scale;
    }

    /**
     * Leaves width, height, depth and scale at zero, while every other field gets the same
     * defaults as the four-argument constructor.
     */
    public Settings() {
        cursor = 0;
        step = 2;
        mode = 1;
        timeout = 30;
        handler = null;
        offset = 0;
        index = 0;

        minBound = -3;
        maxBound = 3;
        minDepth = 3;
        maxDepth = -3;
    }

    /**
     * Stores the four values as given, with no check that a minimum is below its maximum.
     */
    public final void setBounds(int min, int max, int minD, int maxD) {
        minBound = min;
        maxBound = max;
        minDepth = minD;
        maxDepth = maxD;
    }
}

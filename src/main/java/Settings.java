/**
 * Fields are public and mutable, so any holder can change them.
 */
public final class Settings {
    public boolean hidden;
    public boolean active;
    public int state = 1;
    public int kind;
    public int x;
    public int y;
    public int sprite;
    public int frame;
    public int facing;
    public int stateFrame;
    public int stepLeft;
    public int stepRight;
    public int stepDown;
    public int stepUp;
    public int lastSprite;
    public int blinkTimer;
    public Effect reward;
    public int probeOffset;


    public Settings(int kind, int x, int y, int sprite) {
        frame = 0;
        facing = 2;
        lastSprite = 1;
        blinkTimer = 30;
        reward = null;
        stateFrame = 0;
        probeOffset = 0;

        // default steps per frame: 3 px in each direction
        stepLeft = -3;
        stepRight = 3;
        stepDown = 3;
        stepUp = -3;

        this.kind = kind;
        this.x = x;
        this.y = y;
        this.sprite = sprite;
    }

    /**
     * Leaves kind, x, y and sprite at zero, while every other field gets the same
     * defaults as the four-argument constructor.
     */
    public Settings() {
        frame = 0;
        facing = 2;
        lastSprite = 1;
        blinkTimer = 30;
        reward = null;
        stateFrame = 0;
        probeOffset = 0;

        stepLeft = -3;
        stepRight = 3;
        stepDown = 3;
        stepUp = -3;
    }

    /**
     * Stores the four per-frame steps as given, with no check of their signs.
     */
    public final void setSteps(int left, int right, int down, int up) {
        stepLeft = left;
        stepRight = right;
        stepDown = down;
        stepUp = up;
    }
}

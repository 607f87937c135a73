import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the class the phone runtime calls. Also holds the timing and the events of every
 * animation; Sprites.frameNodes holds their frame nodes.
 */
public class Midlet extends MIDlet {

    /* ticks each frame node lasts */
    private static final int[] IDLE = { 8 };
    private static final int[] WALK = { 3, 3 };
    private static final int[] SWING = { 2, 3, 3 };
    private static final int[] HURT = { 2, 2, 2 };
    private static final int[] DYING = { 4, 4, 4 };
    private static final int[] BLINK = { 4, 4 };

    /* groups of 4: tick, move step, attack anchor (-1 none), ticks to skip when the swing misses */
    private static final int[] NONE = {};
    private static final int[] STRIKE = { 1, 2, -1, 0, 2, 0, 0, 3 };
    private static final int[] KNOCK = { 0, -4, -1, 0, 1, -4, -1, 0, 2, -4, -1, 0 };

    /**
     * [sprite][animation][node] = ticks the node lasts. Sprites 0 and 1 are monsters, 2 the hero,
     * 3 scenery; sprite 0's animation 12 is the heal item. Layout as in Sprites.animationFor.
     */
    static int[][][] frameDurations = {
        { IDLE, IDLE, IDLE, WALK, WALK, WALK, SWING, SWING, SWING, HURT, HURT, HURT, BLINK, DYING },
        { IDLE, IDLE, IDLE, WALK, WALK, WALK, SWING, SWING, SWING, HURT, HURT, HURT, DYING },
        { IDLE, IDLE, IDLE, WALK, WALK, WALK, SWING, SWING, SWING, HURT, HURT, HURT, DYING },
        { IDLE }
    };

    /** [sprite][animation] = groups of 4: tick, move step, attack anchor, skip on a miss. */
    static int[][][] frameEvents = {
        { NONE, NONE, NONE, NONE, NONE, NONE, STRIKE, STRIKE, STRIKE, KNOCK, KNOCK, KNOCK, NONE, NONE },
        { NONE, NONE, NONE, NONE, NONE, NONE, STRIKE, STRIKE, STRIKE, KNOCK, KNOCK, KNOCK, NONE },
        { NONE, NONE, NONE, NONE, NONE, NONE, STRIKE, STRIKE, STRIKE, KNOCK, KNOCK, KNOCK, NONE },
        { NONE }
    };

    private Game game;

    /** Creates the game, shows it and starts its loop, once. */
    protected void startApp() {
        if (game == null) {
            game = new Game();
            Display.getDisplay(this).setCurrent(game);
            game.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
        }
    }

} /* end of class definition */

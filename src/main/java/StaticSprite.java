/*
 * Draws a sprite that never changes: update always returns 0, and draw always uses the animation
 * for state 0 and direction 0.
 */
import javax.microedition.lcdui.Graphics;

public final class StaticSprite
        extends Actor {

    public StaticSprite() {
        timer = 0;
    }

    /** doesn't need update **/
    public final int update() {
        return 0;
    }

    public final void draw(Graphics g, int screenX, int screenY) {
        int t = Sprites.animationFor(params[0], 0, 0, 0);
        params[7] = Sprites.drawAnimation(g, params[0], t, screenX, screenY, params[7], params[6] == 1);
    }

} /* end of class definition */

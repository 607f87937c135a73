import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base for map actors. update returns actionResult, and subclasses set 100 when their final state
 * ends.
 */
public abstract class Actor implements Assets {

    public int actionResult = 0;
    public int timer;
    public int[] params;
    /*
     * [0] sprite id, [1] x, [2] y, [3] target x, [4] target y, [5] state, [6] direction, [7]
     * animation frame
     */
    public int[] stats;
    /*
     * [0] map cell value [2] level [3] speed [4] hp [5] maxHp [6] attack [7] def
     * [8] exp [9] exp to next level / attack delay [10]-[17] area sizes
     */
    public Vector log;
    /**
     * Facing of the last attacker. moveBackward steps along it for knockback.
     */
    public int savedDir;

    public Actor() {
        log = new Vector();
    }

    public abstract int update();

    public abstract void draw(Graphics g, int screenX, int screenY);

    public final void setParams(int[] p) {
        // Copies, so actors set from the same array never share state.
        params = new int[p.length];
        System.arraycopy(p, 0, params, 0, params.length);
    }

    public final void setStats(int[] s) {
        stats = new int[s.length];
        System.arraycopy(s, 0, stats, 0, stats.length);
    }

    /** damage actor **/
    public final void takeDamage(int damage, String text) {
        if (text == null) {
            // A null text logs the damage negated, so 25 becomes "-25".
            text = String.valueOf(-damage);
        }
        String[] entry = { text, "0" };
        log.addElement(entry);

        if (damage >
                stats[4]) /* damage never exceeds remaining hp */ {
            damage = stats[4];
        }
        // Hp never goes below 0.
        stats[4] -= damage;

        if (stats[4] < 0) {
            stats[4] = 0; /* hp可能为负值 */
        }
    }

    /** is dead actor **/
    public final boolean isDead() {
        // State 6 counts as dead even with hp left.
        if (stats[4] <= 0 || params[5] == 6) {
            return true;
        }
        return false;
    }

    public final void setPosition(int x, int y) {
        params[1] = x;
        params[2] = y;
    }

    public final void setTarget(int x, int y) {
        // Writes the target slots params[3]/[4]. tryMove uses it to put the target back on the
        // current position.
        params[3] = x;
        params[4] = y;
    }

    public final void setDir(int dir) {
        timer = 0;
        params[6] = dir;
    }

    /**
     * Resets the timer and frame so the new animation starts at frame 0. The timer > 1 && frame ==
     * 0 end checks rely on this.
     */
    public void setState(int state) {
        timer = 0;
        params[5] = state;
        params[7] = 0;
    }

    /** return opposite direction **/
    public final int oppositeDir() {
        if (params[6] == 0 || params[6] == 2) {
            return params[6] + 1;
        } // 0 -> 1, 2 -> 3
        else {
            return params[6] - 1;
        } // 1 -> 0, 3 -> 2
    }

    /** attack enemy **/
    public final void attack(Actor enemy) {
        /* the base attack power */
        int p = stats[6];
        if (enemy instanceof Monster) {
            if (Sprites.chance(10)) {
                p *= 2;
            }
        }

        /* add randomness */
        p = (90 + Sprites.random(20)) * p / 100;

        /* 75% of the power is reduced by the enemy's defense, 25% always hits */
        int direct = 0;
        int armor = 0;
        // Example: p = 140 against def 30 gives armor 105 - 30 = 75 and direct 35, so 110 damage in
        // all.
        armor = p * 75 / 100 - enemy.stats[7];
        direct = p * 25 / 100;

        /* neither part of the damage may be negative */
        if (direct < 0) {
            direct = 0;
        }
        if (armor < 0) {
            armor = 0;
        }
        enemy.takeDamage(direct + armor, null);
        if (enemy.isDead()) {
            if (enemy instanceof Monster) {
                ((Player) this).onKill(enemy);
            }
            enemy.setState(6);
        } else {
            // The victim keeps the attacker's facing for its knockback in state 5.
            enemy.savedDir = params[6];
            enemy.setState(5);
        }
    }

    /** compute rect that can hit enemy **/
    public final int[] getCollisionBox() {
        final int sprite = params[0];
        int t = Sprites.animationFor(params[0], params[5], params[6], 0);
        int count = 0;
        int node = 0;
        int numNodes = Midlet.frameDurations[sprite][t].length;
        // Finds the frame node active at tick params[7]. With durations {3,2,4}, tick 4 gives node
        // 1 and tick 5 gives node 2. Ticks past the end stay on the last node.
        for (int i = 0; i < numNodes; i++) {
            if (params[7] >= count) {
                node = i;
            }
            count += Midlet.frameDurations[sprite][t][i];
        }

        /* the last three values of the frame node: collision part, x offset, y offset */
        int length = Sprites.frameNodes[sprite][t][node].length;
        final int collisionBox = Sprites.frameNodes[sprite][t][node][length - 3];
        int dx = Sprites.frameNodes[sprite][t][node][length - 2];
        // Mirrors the offset to match the flipped drawing.
        if (params[6] == 1) {
            dx = -dx;
        } /* flip if needed */
        int x1 = params[1] + dx;
        int y1 = params[2] + Sprites.frameNodes[sprite][t][node][length - 1];

        /* we return the rect, or null if no collision box found */
        if (Sprites.partData[collisionBox][0] !=
                2) /* no collision box on this frame - return null */ {
            return null;
        } else {
            // Returns {left, top, width, height}, centred on the offset point.
            return new int[] { x1 - (Sprites.partData[collisionBox][3] >> 1),
                               y1 - (Sprites.partData[collisionBox][4] >> 1), Sprites.partData[collisionBox][3],
                               Sprites.partData[collisionBox][4] };
        }
    }

    /** the rect of the actor visibility **/
    public final int[] getHitRect() {
        if (params[0] == 2) {
            // The rect sits above the position point, centred on x. Sprite 2 is 46 tall, the
            // others 30.
            return new int[] { params[1] - 10, params[2] - 46, 20, 46 };
        } else {
            return new int[] { params[1] - 10, params[2] - 30, 20, 30 };
        }
    }

    /** check to see if we have target **/
    public final boolean hasTarget() {
        if (getFrameAnchor() != -1) {
            return true;
        } else {
            return false;
        }
    }

    /** return the attack anchor of the sprite **/
    public final int getFrameAnchor() {
        int t = Sprites.animationFor(params[0], params[5], params[6], 0);
        // frameEvents holds groups of 4: frame, move step, anchor, damage. The first group
        // matching the current frame wins, and -1 means this frame has no anchor.
        int length = Midlet.frameEvents[params[0]][t].length;
        for (int i = 0; i < length; i += 4) {
            if (Midlet.frameEvents[params[0]][t][i] == params[7]) {
                return Midlet.frameEvents[params[0]][t][i + 2];
            }
        }
        return -1;
    }

    /** keep moving steps in dir **/
    public final void moveForward() {
        int step = getMoveStep();
        if (step != 0) {
            int speed = stats[3];
            // Swaps speed for the frame step so that tryMove moves by the step. Speed is restored
            // right after.
            stats[3] = step;
            tryMove(params[6]);
            stats[3] = speed;
        }
    }

    public final void moveBackward() {
        int step = -getMoveStep();
        if (step != 0) {
            int speed = stats[3];
            stats[3] = step;
            tryMove(savedDir);
            stats[3] = speed;
        }
    }

    /** return move distance at frame **/
    public final int getMoveStep() {
        int t = Sprites.animationFor(params[0], params[5], params[6], 0);
        int length = Midlet.frameEvents[params[0]][t].length;
        for (int i = 0; i < length; i += 4) {
            if (Midlet.frameEvents[params[0]][t][i] == params[7]) {
                return Midlet.frameEvents[params[0]][t][i + 1];
            }
        }
        return 0;
    }

    public final int getFrameDamage() {
        int t = Sprites.animationFor(params[0], params[5], params[6], 0);
        int length = Midlet.frameEvents[params[0]][t].length;
        for (int i = 0; i < length; i += 4) {
            if (Midlet.frameEvents[params[0]][t][i] == params[7]) {
                return Midlet.frameEvents[params[0]][t][i + 3];
            }
        }
        return 0;
    }

    /** try to move in direction **/
    public final boolean tryMove(int dir) {
        boolean moved = true;

        /* try moving in the desired direction */
        /* if can't move, return false and restore last pos */
        /* otherwise, return true and mark new position */
        Screen.setCell(params[1], params[2], (byte) 0);
        adjustForDir(dir); /* now have target pos */
        if (Sprites.isBlocked(params[3], params[4])) {
            setTarget(params[1], params[2]);
            moved = false;
        } else {
            setPosition(params[3], params[4]);
        }
        Screen.setCell(params[1], params[2], (byte) stats[0]);

        return moved; /* return whether we could move to this space */
    }

    /** load target pos **/
    public final void adjustForDir(int dir) {
        switch (dir) {
            case 0: /* move left */
                // The move is refused rather than clamped. With speed 4, x = 4 stays put. An
                // unknown dir leaves the target unchanged.
                if (params[3] > stats[3]) {
                    params[3] -= stats[3];
                    break;
                } else {
                    return;
                }
            case 1: /* move right */
                if (params[3] < (Screen.mapWidth - stats[3])) {
                    params[3] += stats[3];
                    break;
                } else {
                    return;
                }
            case 2: /* move up */
                if (params[4] > stats[3]) {
                    params[4] -= stats[3];
                    break;
                } else {
                    return;
                }
            case 3: /* move down */
                if (params[4] < (Screen.mapHeight - stats[3])) {
                    params[4] += stats[3];
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}

/*
 * Runs one monster as a per-tick state machine: update dispatches on params[5] and returns
 * actionResult, which is 100 once the monster is done (death without a heal item, or the heal item
 * taken or expired) and 0 otherwise. Movement, notice and reach checks are rectangles built from
 * stats[10] to stats[17], centred either on the monster or on the anchor lastX/lastY. The anchor
 * is reset to the current position after a lost chase or a knockback. Every state change goes
 * through setState, which resets the timer and frame and re-rolls the countdowns.
 */
import javax.microedition.lcdui.Graphics;

/**
 * States: 0 wander, 1 walk, 4 attack, 5 knocked back, 6 dying, 7 hunt, 8 heal item (offerHeal).
 */
public final class Monster extends Actor {

    /**
     * Anchor point for nearHome and nearLast; moved to the current position after a lost chase or
     * a knockback.
     */
    public int lastX;
    public int lastY;
    /**
     * Ticks left in melee range before another strike may start; set to stats[9] when a strike
     * ends and 0 at first, so the first strike in range is immediate.
     */
    private int attackDelay;
    /**
     * Ticks hunt waits before its first step toward the player; set to 15 on entering state 7.
     */
    private int cooldown;
    public int idleTimer;
    public int moveTimer;

    public final int update() {
        actionResult = 0;

        switch (params[5]) {
            case 0:
                wander();
                break;
            case 1:
                walk();
                break;
            case 4:
                strike();
                break;
            case 5:
                recover();
                break;
            case 6:
                finish();
                break;
            case 7:
                hunt();
                break;
            case 8:
                offerHeal();
                break;
        }
        return actionResult;
    }

    public final void draw(Graphics g, int screenX, int screenY) {
        switch (params[5]) {
            // State 2 keeps its animation on the first frame by resetting the frame index at each
            // draw.
            case 2:
                params[7] = 0;
                break;

            // The heal item is drawn with animation 12 of sprite 0, not the monster's own sprite,
            // and the returned frame index is kept.
            case 8:
                params[7] = Sprites.drawAnimation(g, 0, 12, screenX, screenY, params[7], false);
                return;
        }

        int t = Sprites.animationFor(params[0], params[5], params[6], 0);
        params[7] = Sprites.drawAnimation(g, params[0], t, screenX, screenY, params[7], params[6] == 1);
    }

    public final void applyLevel(int level) {
        // Example for level 10: hp 150 + 3600/100 = 186, attack 27, defence 38, exp reward 22,
        // attack delay (10000/3)/40 = 83; each multiplication runs before the division.
        stats[4] = 150 + level * level * 2 * 18 / 100;
        stats[6] = 20 + level * level * 7 / 100;
        stats[7] = 30 + level * level * 8 / 100;
        stats[8] = 7 + level * level * 15 / 100;
        stats[9] = (10000 / (2 + level * level * 1 / 100)) / 40;
        stats[5] = stats[4];
    }

    @Override
    public final void setState(int state) {
        super.setState(state);
        switch (state) {
            case 0:
                idleTimer = 40 + Sprites.random(100);
                break;
            case 1:
                idleTimer = 40 + Sprites.random(100);
                break;
            case 7:
                cooldown = 15;
                break;
        }
        // This runs for every state, so any change, including the switch from hunting back to
        // wandering, restarts the turn countdown.
        moveTimer = randomCooldown();
    }

    private static int randomCooldown() {
        return 40 + Sprites.random(20);
    }

    /**
     * Wandering stands in place and only turns at random when moveTimer runs out; when idleTimer
     * runs out it switches to walking.
     */
    private void wander() {
        // A chase starts only while the monster is inside the nearLast area around its anchor and
        // the player is inside the notice area around the monster.
        if (nearLast() && noticesPlayer()) {
            setState(7);
        } else {
            idleTimer--;
            moveTimer--;
            if (idleTimer < 0) {
                setState(1);
            } else if (moveTimer < 0) {
                moveTimer = randomCooldown();
                setDir(Sprites.random(4));
            }
        }
    }

    private void walk() {
        if (nearLast() && noticesPlayer()) {
            setState(7);
        } else {
            idleTimer--;
            moveTimer--;
            if (idleTimer < 0) {
                setState(0);
            } else {
                if (moveTimer < 0) {
                    moveTimer = randomCooldown();
                    setDir(Sprites.random(4));
                } else {
                    // Leaving the home area turns the monster around before the step, so it drifts
                    // back toward the anchor.
                    if (!nearHome()) {
                        setDir(oppositeDir());
                    }
                    if (tryMove(params[6])) {
                        return;
                    }
                    // A blocked step turns it around so the next tick tries the other way.
                    setDir(oppositeDir());
                }
            }
        }
    }

    private void hunt() {
        if (nearLast() && noticesPlayer()) {
            if (inMeleeRange()) {
                if (attackDelay > 0) {
                    attackDelay--;
                } else {
                    setState(4);
                }
            } else if (cooldown > 0) {
                cooldown--;
            } else {
                // Example with the monster at (100,100): a player at (80,90) picks left, (120,110)
                // right, (120,90) up and (80,110) down; a player on the same spot picks left.
                if (params[1] >= Game.player.params[1] && params[2] >= Game.player.params[2]) {
                    setDir(0);
                } else if (params[1] < Game.player.params[1] && params[2] < Game.player.params[2]) {
                    setDir(1);
                } else if (params[1] <= Game.player.params[1] && params[2] >= Game.player.params[2]) {
                    setDir(2);
                } else {
                    setDir(3);
                }
                tryMove(params[6]);
            }
        } else {
            // Losing the player moves the anchor here, so the notice area follows the monster, and
            // it wanders again.
            setState(0);
            setDir(oppositeDir());
            lastX = params[1];
            lastY = params[2];
        }
    }

    private void recover() {
        // timer > 1 makes the knockback last at least two ticks, so the frame index of 0 set on
        // entry does not end it at once; moveBackward steps using savedDir, the facing of the
        // attacker.
        timer++;
        moveBackward();
        if (timer > 1 && params[7] == 0) {
            setState(0);
            lastX = params[1];
            lastY = params[2];
        }
    }

    private void finish() {

        timer++;
        if (timer > 1 && params[7] == 0) {
            // Sprite 1 leaves a heal item behind instead of reporting itself finished.
            if (params[0] == 1) {
                setState(8);
            } else {
                actionResult = 100;
            }
        }
    }

    private void offerHeal() {

        timer++;
        // The player must be within 20 of the item on both axes; otherwise the item reports 100
        // after 50 ticks.
        if (Math.abs(params[2] - Game.player.params[2]) < 20 && Math.abs(params[1] - Game.player.params[1]) < 20) {
            Game.player.heal(Sprites.random(10) + 5);
            actionResult = 100;
        } else if (timer > 50) {
            actionResult = 100;
        }
    }

    private void strike() {
        // Each frame may move the monster by its event step, and only frames with an attack anchor
        // test for a hit.
        moveForward();
        if (hasTarget()) {
            attackPlayer();
        }
        if (params[7] == 0) {
            attackDelay = stats[9];
            setState(0);
        }
    }

    private void attackPlayer() {
        int[] box = getCollisionBox();
        // The player is hit only in states 0 to 4, so a knocked-back or dying player is not hit
        // again.
        switch (Game.player.params[5]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (Sprites.intersects(box, Game.player.getHitRect())) {
                    attack(Game.player);
                }
                break;
        }
    }

    private boolean inMeleeRange() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // stats[11] is the reach in the facing direction and stats[10] the width across it; facing
        // left at (100,100) with reach 30 and width 20 gives left 70, top 90, right 100, bottom
        // 110.
        switch (params[6]) {
            case 0:
                left = params[1] - stats[11];
                top = params[2] - (stats[10] >> 1);
                right = left + stats[11];
                bottom = top + stats[10];
                break;
            case 1:
                left = params[1];
                top = params[2] - (stats[10] >> 1);
                right = left + stats[11];
                bottom = top + stats[10];
                break;
            case 2:
                left = params[1] - (stats[10] >> 1);
                top = params[2] - stats[11];
                right = left + stats[10];
                bottom = top + stats[11];
                break;
            case 3:
                left = params[1] - (stats[10] >> 1);
                top = params[2];
                right = left + stats[10];
                bottom = top + stats[11];
                break;
        }
        return Sprites.contains(Game.player.params[1], Game.player.params[2], left, top, right, bottom);
    }

    private boolean noticesPlayer() {
        // A stats[14] by stats[15] rectangle centred on the monster itself, so it moves with the
        // monster.
        int left = params[1] - (stats[14] >> 1);
        int top = params[2] - (stats[15] >> 1);
        int right = params[1] + (stats[14] >> 1);
        int bottom = params[2] + (stats[15] >> 1);
        return Sprites.contains(Game.player.params[1], Game.player.params[2], left, top, right, bottom);
    }

    private boolean nearHome() {
        // Home area of stats[12] by stats[13] centred on the anchor; walk turns back when outside
        // it.
        int left = lastX - (stats[12] >> 1);
        int top = lastY - (stats[13] >> 1);
        int right = lastX + (stats[12] >> 1);
        int bottom = lastY + (stats[13] >> 1);
        return Sprites.contains(params[1], params[2], left, top, right, bottom);
    }

    private boolean nearLast() {
        // Chase limit of stats[16] by stats[17] around the anchor; outside it the monster stops
        // hunting and re-anchors.
        int left = lastX - (stats[16] >> 1);
        int top = lastY - (stats[17] >> 1);
        int right = lastX + (stats[16] >> 1);
        int bottom = lastY + (stats[17] >> 1);
        return Sprites.contains(params[1], params[2], left, top, right, bottom);
    }

} /* end of class definition */

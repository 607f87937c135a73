/*
 * Runs the player each tick: chooseAction turns Game.mode into an actionType, then update
 * dispatches on params[5] (0 idle, 1 moving, 4 attacking, 5 knocked back, 6 dying) and returns
 * actionResult, which is 100 once the dying animation has finished. A swing hits every monster
 * whose hit rect meets the frame's collision box. Kills come back through onKill, which adds the
 * monster's exp, levels up and queues messages in Game.messages. Monsters call heal when the
 * player reaches a heal item.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Player extends Actor {

    public static final String[] messageTexts = { "升级 ", "得经验 ", "得金钱 ", "得<", ">", "包裹已满！" };

    private int actionType; /* 主角要执行的动作 */
    public int killCount; /* 击败敌人的次数 */

    public final int update() {
        actionResult = 0; /* 默认返回 */

        chooseAction();

        switch (params[5]) {
            case 0:
                /* 待命 */
                setActionState();
                break;
            case 1:
                handleAction();
                break;
            case 4:
                attackTarget();
                break;
            case 5:
                recover();
                break;
            case 6:
                finish();
                break;
        }

        return actionResult;
    }

    public final void draw(Graphics g, int screenX, int screenY) {
        switch (params[5]) {
            // State 2 holds its animation on the first frame.
            case 2:
                params[7] = 0;
                break;
        }

        drawFrame(g, screenX, screenY, Sprites.animationFor(params[0], params[5], params[6], 0));
    }

    private void drawFrame(Graphics g, int screenX, int screenY, final int animation) {
        params[7] = Sprites.drawAnimation(g, params[0], animation, screenX, screenY, params[7], params[6] == 1);
    }

    /**
     * From idle, a direction action faces that way and enters the move state, where the step is
     * taken on the next tick; action 4 starts an attack and action 100 leaves the player idle.
     */
    private void setActionState() {
        switch (actionType) {
            case 0:
                if (params[6] != actionType) {
                    params[6] = actionType;
                }
                setState(1);
                return;
            case 1:
                if (params[6] != actionType) {
                    params[6] = actionType;
                }
                setState(1);
                return;
            case 2:
                if (params[6] != actionType) {
                    params[6] = actionType;
                }
                setState(1);
                return;
            case 3:
                if (params[6] != actionType) {
                    params[6] = actionType;
                }
                setState(1);
                return;
            case 4:
                setState(4);
        }
    }

    /**
     * In the move state each tick takes one step, with actionType doubling as the direction; with
     * no input (100) the player returns to idle, and an attack input starts a swing.
     */
    private void handleAction() {
        switch (actionType) {
            case 0:
                if (params[6] != actionType) {
                    params[6] = actionType;
                }
                tryMove(actionType);
                return;
            case 1:
                if (params[6] != actionType) {
                    params[6] = actionType;
                }
                tryMove(actionType);
                return;
            case 2:
                if (params[6] != actionType) {
                    params[6] = actionType;
                }
                tryMove(actionType);
                return;
            case 3:
                if (params[6] != actionType) {
                    params[6] = actionType;
                }
                tryMove(actionType);
                return;
            case 4:
                setState(4);
                return;
            case 100:
                setState(0);
                return;
        }
    }

    private void attackTarget() {

        timer++;
        moveForward();
        // On frames with no attack anchor, or when the swing hits no monster, the frame index is
        // advanced by the event's fourth value, which is 0 when the frame has no event.
        if (!hasTarget() || !attackNearby()) {
            params[7] += getFrameDamage();
        }
        // timer > 1 keeps the frame index of 0 set on entry from ending the swing on its first
        // tick.
        if (timer > 1 && params[7] == 0) {
            setState(0);
        }
    }

    private void recover() {
        timer++;
        moveBackward();
        if (timer > 1 && params[7] == 0) {
            setState(0);
        }
    }

    private void finish() {
        timer++;
        if (timer > 1 && params[7] == 0) {
            actionResult = 100;
        }
    }

    private boolean attackNearby() {
        boolean attacked = false;
        int[] box = getCollisionBox();
        String id;
        for (Enumeration ids = Game.actors.keys(); ids.hasMoreElements();) {
            id = (String) ids.nextElement();
            Actor actor = (Actor) Game.actors.get(id);
            if (actor instanceof Monster) {
                // Monsters that are knocked back, dying or shown as a heal item are skipped; every
                // other monster meeting the box is attacked, so one swing can hit several.
                switch (actor.params[5]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                        if (Sprites.intersects(box, actor.getHitRect())) {
                            attacked = true;
                            attack(actor);
                        }
                        break;
                }
            }
        }

        return attacked;
    }

    public static int costForLevel(int level) {
        // Example: level 1 costs 30 + 20/100 = 30 exp, level 5 costs 30 + 2500/100 = 55, and level
        // 10 costs 230.
        return (30 + level * level * level * 20 / 100);
    }

    private void setLevel(int level) {
        stats[2] = level;
        // Example for level 5: max hp 350 + 9000/100 = 440 with hp refilled to it, attack 95,
        // defence 22, next level cost 55.
        stats[5] = 350 + level * level * 6 * 60 / 100;
        stats[4] = stats[5];
        stats[6] = 80 + level * level * 60 / 100;
        stats[7] = 20 + level * level * 10 / 100;
        stats[9] = costForLevel(level);
    }

    private int levelUp() {
        int level = -1;
        // Levels can chain in one call and leftover exp carries over: 100 exp at level 1 pays 30,
        // 31 and 35 to reach level 4 with 4 left; -1 means no level was gained.
        while (stats[8] >= stats[9]) {
            stats[8] -= stats[9];
            level = stats[2] + 1;
            setLevel(level);
        }

        return level;
    }

    private void chooseAction() {
        // Modes 1 and 50 map to up, 2 and 56 to down, 3 and 52 to left, 4 and 54 to right, and 5
        // and 53 to attack; any other mode leaves 100.
        actionType = 100; /* assume no action */
        switch (Game.mode) {
            case 1:
                actionType = 2;
                break;
            case 2:
                actionType = 3;
                break;
            case 3:
                actionType = 0;
                break;
            case 4:
                actionType = 1;
                break;
            case 5:
                actionType = 4;
                break;
            case 50:
                actionType = 2;
                break;
            case 52:
                actionType = 0;
                break;
            case 53:
                actionType = 4;
                break;
            case 54:
                actionType = 1;
                break;
            case 56:
                actionType = 3;
                break;
        }
    }

    /** add life to player **/
    private void addHp(int increment) {
        stats[4] += increment;
        if (stats[4] > stats[5]) /* hp从不超过hp max */
        {
            stats[4] = stats[5];
        }
    }

    public final void heal(int hp) {

        // addHp already clamps to max hp; the queued message shows the amount asked for, not the
        // amount gained.
        addHp(hp);
        addMessage(0, "加血：" + hp);
        capHp();
    }

    private void capHp() {
        if (stats[4] > stats[5]) {
            stats[4] = stats[5];
        }
    }

    /**
     * Each entry is {index digit + text, offset}. The offset is Game.messageX plus one
     * lineHeight per queued entry. With 2 queued and lineHeight 12, that is messageX + 24.
     */
    private static void addMessage(int idx, String str) {
        String text = String.valueOf(idx) + str;

        int offset = Game.messageX + Game.messages.size() * Game.lineHeight;
        String[] entry = { text, String.valueOf(offset) };
        Game.messages.addElement(entry);
    }

    public final void onKill(Actor actor) {
        killCount++;

        // Creates the message queue on first use, since addMessage appends to it.
        if (Game.messages == null) {
            Game.messages = new Vector();
        }

        // The monster's stats[8] is its exp reward, set by applyLevel.
        int exp = actor.stats[8];
        stats[8] += exp;

        int lv = levelUp();
        // A level-up message is queued only when at least one level was gained, and it shows the
        // final level.
        if (lv != -1) {
            addMessage(0, messageTexts[0] + lv);
        }
    }

} /* end of class definition */

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: the first level, the loop, the keys and the drawing.
 */
public class Game extends Canvas implements Runnable {

    /** Milliseconds a tick, about 15 ticks a second. */
    private static final int TICK = 66;
    /* cell values of what stands on the map; Screen.WALL is 1 */
    private static final int HERO = 2;
    private static final int MONSTER = 3;
    private static final int SCENERY = 4;
    /* the first level's monsters: sprite, level, column, row */
    private static final int[][] MONSTERS = {
        { 0, 1, 12, 6 }, { 1, 1, 5, 4 }, { 1, 2, 8, 12 }, { 0, 3, 14, 13 }, { 1, 4, 22, 8 }, { 0, 5, 24, 24 },
        { 1, 3, 6, 22 }
    };
    /* the first level's scenery: column, row */
    private static final int[][] SCENES = { { 4, 7 }, { 25, 4 }, { 4, 26 }, { 15, 22 } };

    static Player player;
    /** Monsters and scenery by id. */
    static Hashtable actors;
    /** The key held: a negative key code negated (1-5), a number key as its code, 0 for none. */
    static int mode;
    /** Player's messages, {index digit + text, y}; null until the first kill. */
    static Vector messages;
    /** Player.addMessage stacks message lines by lineHeight down from messageX. */
    static int messageX;
    static int lineHeight;
    /** Set when the hero's dying animation has ended: the world stops. */
    static boolean over;

    private int messageTicks;
    private volatile boolean running;
    private Thread thread;

    public Game() {
        setFullScreenMode(true);
        lineHeight = Assets.largeFont.getHeight();
        messageX = Assets.smallFont.getHeight() + 4;
        Screen.load();
        mode = 0;
        messages = null;
        over = false;
        actors = new Hashtable();
        player = new Player();
        player.setParams(at(2, 8, 6));
        /* level 1 as Player.setLevel gives it */
        player.setStats(new int[] { HERO, 0, 1, 4, 353, 353, 80, 20, 0, Player.costForLevel(1) });
        Screen.setCell(player.params[1], player.params[2], (byte) HERO);
        for (int i = 0; i < MONSTERS.length; i++) {
            int[] m = MONSTERS[i];
            Monster monster = new Monster();
            /* areas: melee 30 wide, 30 deep; home 96 x 96; notice 120 x 120; around the anchor 240 x 240 */
            monster.setParams(at(m[0], m[2], m[3]));
            monster.setStats(new int[] { MONSTER, 0, m[1], 2, 0, 0, 0, 0, 0, 0, 30, 30, 96, 96, 120, 120, 240, 240 });
            monster.applyLevel(m[1]);
            monster.lastX = monster.params[1];
            monster.lastY = monster.params[2];
            monster.setState(0);
            place("m" + i, monster);
        }
        for (int i = 0; i < SCENES.length; i++) {
            StaticSprite scene = new StaticSprite();
            scene.setParams(at(3, SCENES[i][0], SCENES[i][1]));
            scene.setStats(new int[] { SCENERY });
            place("s" + i, scene);
        }
    }

    /** params of a sprite standing in a cell: its feet near the cell's bottom middle. */
    private static int[] at(int sprite, int column, int row) {
        int x = column * Screen.CELL + Screen.CELL / 2;
        int y = row * Screen.CELL + Screen.CELL - 4;
        return new int[] { sprite, x, y, x, y, 0, 0, 0 };
    }

    private static void place(String id, Actor actor) {
        actors.put(id, actor);
        Screen.setCell(actor.params[1], actor.params[2], (byte) actor.stats[0]);
    }

    /** Starts the loop, once. */
    public void start() {
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        running = false;
    }

    /** Each tick updates the world, then paints every actor, until game over. */
    public void run() {
        while (running && !over) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long wait = TICK - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Updates the hero, then every actor; an actor whose update returns 100 leaves the map, and the
     * hero's 100 is game over. Floating texts rise and go after a while.
     */
    void tick() {
        if (player.update() == 100) {
            over = true;
            return;
        }
        Vector ended = new Vector();
        for (Enumeration ids = actors.keys(); ids.hasMoreElements();) {
            Object id = ids.nextElement();
            if (((Actor) actors.get(id)).update() == 100) {
                ended.addElement(id);
            }
        }
        for (int i = 0; i < ended.size(); i++) {
            Actor actor = (Actor) actors.remove(ended.elementAt(i));
            Screen.setCell(actor.params[1], actor.params[2], (byte) 0);
        }
        rise(player.log);
        for (Enumeration all = actors.elements(); all.hasMoreElements();) {
            rise(((Actor) all.nextElement()).log);
        }
        if (messages != null && messages.size() > 0 && ++messageTicks > 45) {
            messages.removeElementAt(0);
            messageTicks = 0;
        }
    }

    /** Raises each {text, count} entry one pixel, dropping it after 20. */
    private static void rise(Vector log) {
        for (int i = log.size() - 1; i >= 0; i--) {
            String[] entry = (String[]) log.elementAt(i);
            int count = Integer.parseInt(entry[1]) + 1;
            if (count > 20) {
                log.removeElementAt(i);
            } else {
                entry[1] = String.valueOf(count);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        mode = keyCode < 0 ? -keyCode : keyCode;
    }

    protected void keyReleased(int keyCode) {
        mode = 0;
    }

    /** The map and every actor from a camera on the hero, the floating texts and the status line. */
    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        int camX = Math.max(0, Math.min(player.params[1] - w / 2, Screen.mapWidth - w));
        int camY = Math.max(0, Math.min(player.params[2] - h / 2, Screen.mapHeight - h));
        Screen.draw(g, camX, camY, w, h);
        for (Enumeration all = actors.elements(); all.hasMoreElements();) {
            drawActor(g, (Actor) all.nextElement(), camX, camY);
        }
        drawActor(g, player, camX, camY);

        g.setFont(Assets.smallFont);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, Assets.smallFont.getHeight());
        g.setColor(0xffffff);
        g.drawString("Lv" + player.stats[2] + " HP" + player.stats[4] + "/" + player.stats[5] + " EXP"
                     + player.stats[8] + "/" + player.stats[9] + " K" + player.killCount, 2, 0,
                     Graphics.TOP | Graphics.LEFT);
        g.setFont(Assets.largeFont);
        if (messages != null) {
            g.setColor(0xffff00);
            for (int i = 0; i < messages.size(); i++) {
                String[] entry = (String[]) messages.elementAt(i);
                g.drawString(entry[0].substring(1), w / 2, Integer.parseInt(entry[1]), Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (over) {
            g.setColor(0xff0000);
            g.drawString("游戏结束", w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    /** Draws the actor standing at its feet point and its log floating above it. */
    private static void drawActor(Graphics g, Actor actor, int camX, int camY) {
        int x = actor.params[1] - camX;
        actor.draw(g, x, actor.params[2] - camY);
        g.setFont(Assets.smallFont);
        g.setColor(0xff4040);
        int top = actor.getHitRect()[1] - camY;
        for (int i = 0; i < actor.log.size(); i++) {
            String[] entry = (String[]) actor.log.elementAt(i);
            g.drawString(entry[0], x, top - Integer.parseInt(entry[1]), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

} /* end of class definition */

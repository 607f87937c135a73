/*
 * Drives the first level headlessly to check movement, blocking, combat, levelling, drops, monster
 * behaviour, death and drawing. A fresh Game is built before each test, and its static state
 * (player, actors, messages, over) is read and changed directly. run repeats Game.run's
 * tick-then-paint step without sleeping, painting onto an offscreen image. only and moveTo
 * rearrange actors while keeping each Screen cell equal to the stats[0] of whoever stands on it.
 * Assertions then read the actor params slots: 1 and 2 feet position, 5 state, 6 direction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Play and the rules it rests on, on the first level as Game builds it, ticked by hand as its
 * loop does: update, then paint. The hero stands at (136, 108), facing left.
 */
public class GameTest {

    private Game game;
    private Image screen;
    private Player hero;

    @BeforeClass
    public static void bootDevice() {
        // Boots the emulated device with no window, so that Canvas, fonts and images work for
        // every test.
        Headless.main(new String[0]);
    }

    @Before
    public void firstLevel() {
        // Building a Game resets every static it owns and reloads the walls, so no test sees
        // another's map or actors.
        game = new Game();
        screen = Image.createImage(game.getWidth(), game.getHeight());
        hero = Game.player;
    }

    /**
     * Painting runs each tick too, so drawActor's log drawing, getHitRect and sheet loading are
     * all exercised.
     */
    private void run(int ticks) {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < ticks; i++) {
            game.tick();
            game.paint(g);
        }
    }

    /** Runs until the actor is in the state, at most 200 ticks; returns the ticks taken. */
    private int runUntil(Actor actor, int state) {
        int ticks = 0;
        // The 200-tick cap stops a stuck state from hanging the run; the assertion below then
        // fails with the actual state.
        while (actor.params[5] != state && ticks < 200) {
            run(1);
            ticks++;
        }
        assertEquals(state, actor.params[5]);
        return ticks;
    }

    /** Fire pressed for one tick. */
    private void swing() {
        // A negative key code is stored negated, so Game.mode becomes 5 for just this one tick.
        game.keyPressed(-5);
        run(1);
        game.keyReleased(-5);
    }

    private static void moveTo(Actor actor, int x, int y) {
        // The old cell must be cleared before setPosition changes params 1 and 2; otherwise a
        // stale value would keep blocking it. Setting the target too leaves no move pending.
        Screen.setCell(actor.params[1], actor.params[2], (byte) 0);
        actor.setPosition(x, y);
        actor.setTarget(x, y);
        Screen.setCell(x, y, (byte) actor.stats[0]);
    }

    /** Takes every other monster off the map and puts this one at (x, y), its home there. */
    private static Monster only(String id, int x, int y) {
        // The keys come from a clone because monsters are removed from the live table during the
        // loop. Scenery is not a Monster, so it stays.
        for (Enumeration ids = ((Hashtable) Game.actors.clone()).keys(); ids.hasMoreElements();) {
            Object other = ids.nextElement();
            Actor actor = (Actor) Game.actors.get(other);
            if (actor instanceof Monster && !other.equals(id)) {
                Game.actors.remove(other);
                Screen.setCell(actor.params[1], actor.params[2], (byte) 0);
            }
        }
        Monster monster = (Monster) Game.actors.get(id);
        moveTo(monster, x, y);
        // lastX and lastY are the monster's anchor, so its home and range boxes move with it.
        monster.lastX = x;
        monster.lastY = y;
        return monster;
    }

    private static String lastMessage() {
        // The raw entry keeps its leading index digit, which paint strips with substring(1).
        return ((String[]) Game.messages.lastElement())[0];
    }

    @Test
    public void walkStepsAndGoesBackToIdle() {
        only("m0", 300, 300);
        // Key -4 becomes mode 4, which the test expects to move the hero right.
        game.keyPressed(-4); /* right */
        run(3);
        assertEquals(1, hero.params[6]);
        assertEquals(1, hero.params[5]);
        // From x 136 at cell column 8, three ticks are expected to leave the hero 8 px further
        // right.
        assertEquals(144, hero.params[1]);
        game.keyPressed('6');
        run(1);
        assertEquals(148, hero.params[1]);
        game.keyReleased('6');
        run(1);
        assertEquals(0, hero.params[5]);
    }

    @Test
    public void wallsActorsAndTheMapEdgeStopTheHero() {
        only("m0", 116, 108);
        game.keyPressed(-3); /* left, into the monster's cell */
        run(10);
        assertEquals(128, hero.params[1]);
        game.keyPressed(-2); /* down, into the wall on row 9 */
        run(20);
        assertEquals(140, hero.params[2]);
        assertEquals(Screen.WALL, Screen.getCell(128, 144));
        // x 3 sits in column 0, on the map edge, where a left step would leave the map.
        moveTo(hero, 3, 40); /* on the edge: the left step is refused */
        game.keyPressed(-3);
        run(3);
        assertEquals(3, hero.params[1]);
    }

    @Test
    public void swingHitsFloatsDamageAndKnocksBack() {
        // At x 116 the monster's feet are in column 7, the cell just left of the hero facing left,
        // so it is within reach of the swing.
        Monster monster = only("m0", 116, 108);
        int hp = monster.stats[4];
        swing();
        run(3);
        assertEquals(5, monster.params[5]);
        String text = ((String[]) monster.log.firstElement())[0];
        // The floating text holds the signed damage, so adding it to the old hp must give the new
        // hp.
        assertEquals(hp + Integer.parseInt(text), monster.stats[4]);
        assertTrue(text.startsWith("-"));
        runUntil(monster, 0);
        assertTrue(monster.params[1] < 116);
        assertEquals(108, monster.params[2]);
        assertEquals(monster.params[1], monster.lastX);
    }

    @Test
    public void swingEndsAfterItsAnimationAndSkipsAheadOnAMiss() {
        Monster monster = only("m0", 116, 108);
        swing();
        // 8 matches SWING's node durations of 2, 3 and 3. The 5 on a miss matches STRIKE's second
        // group, which skips 3 ticks.
        assertEquals(8, runUntil(hero, 0));
        moveTo(monster, 300, 300);
        swing();
        assertEquals(5, runUntil(hero, 0));
    }

    @Test
    public void killRemovesTheMonsterAndLevelsUp() {
        Monster monster = only("m0", 116, 108);
        monster.stats[4] = 1;
        hero.stats[8] = 29;
        hero.stats[4] = 10;
        swing();
        run(2);
        assertEquals(6, monster.params[5]);
        assertEquals(1, hero.killCount);
        assertEquals(2, hero.stats[2]);
        // The expected leftover is the 29 + 7 experience minus the 30 that level 2 costs.
        assertEquals(29 + 7 - 30, hero.stats[8]);
        assertEquals(hero.stats[5], hero.stats[4]);
        assertEquals("0升级 2", lastMessage());
        run(12);
        assertFalse(Game.actors.containsKey("m0"));
        assertEquals(0, Screen.getCell(116, 108));
    }

    @Test
    public void oneExpGainRaisesSeveralLevelsAndCarriesTheRest() {
        Monster monster = (Monster) Game.actors.get("m0");
        // 66 experience is spent as 30 for level 2 and 31 for level 3, leaving the 5 asserted
        // below. Only one message is expected for both levels.
        monster.stats[8] = 30 + 31 + 5;
        hero.onKill(monster);
        assertEquals(3, hero.stats[2]);
        assertEquals(5, hero.stats[8]);
        assertEquals(Player.costForLevel(3), hero.stats[9]);
        assertEquals(1, Game.messages.size());
    }

    @Test
    public void healDropHealsTheHeroNearbyOrGoesAfter50Ticks() {
        Monster monster = only("m1", 116, 108);
        monster.stats[4] = 1;
        hero.stats[4] = 100;
        swing();
        // State 8 is where the killed monster waits as a drop. The next tick finds the hero beside
        // it.
        runUntil(monster, 8);
        run(1);
        int gained = hero.stats[4] - 100;
        assertTrue(gained >= 5 && gained <= 14);
        assertEquals("0加血：" + gained, lastMessage());
        assertFalse(Game.actors.containsKey("m1"));

        firstLevel();
        monster = only("m1", 116, 108);
        monster.stats[4] = 1;
        swing();
        runUntil(monster, 8);
        moveTo(hero, 300, 300);
        // With the hero 50 ticks away, the drop must still be there. The 51st tick removes it.
        run(50);
        assertTrue(Game.actors.containsKey("m1"));
        run(1);
        assertFalse(Game.actors.containsKey("m1"));
    }

    @Test
    public void monsterHuntsStrikesInReachThenWaitsItsDelay() {
        Monster monster = only("m0", 172, 108);
        // Starting 36 px right of the hero, one tick must be enough for the monster to enter state
        // 7.
        run(1);
        assertEquals(7, monster.params[5]);
        runUntil(hero, 5);
        assertTrue(monster.params[1] < 172);
        int hp = hero.stats[4];
        assertTrue(hp < 353);
        runUntil(hero, 0);
        assertTrue(hero.params[1] < 136);
        run(100);
        assertEquals(hp, hero.stats[4]);
    }

    @Test
    public void monsterNoticesOnlyInsideItsBoxesAndTurnsBackOutsideHome() {
        Monster monster = only("m0", 200, 108); /* 64 px off: outside the 120 px notice box */
        run(1);
        assertTrue(monster.params[5] != 7);
        // 44 px off is inside the notice box. The hunt is blocked only by moving the anchor away.
        moveTo(monster, 180, 108);
        monster.lastX = 400; /* far from its anchor */
        run(1);
        assertTrue(monster.params[5] != 7);
        monster.lastX = 180;
        run(1);
        assertEquals(7, monster.params[5]);
        moveTo(hero, 136, 300); /* the hero leaves: the monster wanders again, its anchor here */
        run(1);
        assertEquals(0, monster.params[5]);
        assertEquals(180, monster.lastX);

        moveTo(monster, 300, 300);
        monster.lastX = 240; /* the home box is 96 wide: 300 lies outside it */
        monster.lastY = 300;
        monster.setState(1);
        monster.setDir(1);
        run(1);
        // A monster walking right outside its home box must turn to direction 0 and take a 2 px
        // step back.
        assertEquals(0, monster.params[6]);
        assertEquals(298, monster.params[1]);
    }

    @Test
    public void damageIsSplitAgainstDefenceAndNeverNegative() {
        Monster monster = (Monster) Game.actors.get("m0");
        monster.stats[6] = 100;
        hero.stats[7] = 1000; /* only the quarter that always hits: 22 to 27 */
        monster.attack(hero);
        int damage = 353 - hero.stats[4];
        assertTrue(damage >= 22 && damage <= 27);
        assertEquals(5, hero.params[5]);
        hero.stats[7] = 0;
        hero.stats[4] = 10;
        monster.attack(hero);
        // Damage beyond the remaining hp stops hp at 0 rather than below it, and puts the hero in
        // state 6.
        assertEquals(0, hero.stats[4]);
        assertEquals(6, hero.params[5]);
    }

    @Test
    public void heroDeathEndsTheGameAndStopsTheWorld() {
        Monster monster = only("m0", 156, 108);
        hero.stats[4] = 1;
        // The monster 20 px away deals the blow, and hp 1 makes that blow fatal.
        runUntil(hero, 6);
        int ticks = 0;
        while (!Game.over && ticks++ < 50) {
            run(1);
        }
        assertTrue(Game.over);
        int x = monster.params[1];
        int state = monster.params[5];
        int timer = monster.timer;
        // Once over is set, 20 more ticks must leave the monster's position, state and timer
        // unchanged.
        run(20);
        assertEquals(x, monster.params[1]);
        assertEquals(state, monster.params[5]);
        assertEquals(timer, monster.timer);
    }

    @Test
    public void sceneryIsDrawnAtItsPlaceAndNeverMoves() {
        Actor scene = (Actor) Game.actors.get("s0"); /* feet at (72, 124) */
        run(30);
        assertEquals(72, scene.params[1]);
        assertEquals(124, scene.params[2]);
        // Uses the same camera clamp as paint, with the hero still at (136, 108).
        int camX = Math.max(0, Math.min(136 - screen.getWidth() / 2, Screen.mapWidth - screen.getWidth()));
        int camY = Math.max(0, Math.min(108 - screen.getHeight() / 2, Screen.mapHeight - screen.getHeight()));
        int[] pixel = new int[1];
        // The sample is 14 px above the scenery's feet, inside its 32 by 40 image.
        screen.getRGB(pixel, 0, 1, 72 - camX, 110 - camY, 1, 1);
        assertEquals(0x806040, pixel[0] & 0xffffff);
    }

} /* end of class definition */

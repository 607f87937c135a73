import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frame nodes and parts of every animation, their drawing, chance and the geometry the actors use.
 */
public final class Sprites {

    /**
     * [part] = type (0 nothing, 1 image region of the sprite's sheet, 2 collision box), x, y,
     * width, height.
     */
    static int[][] partData = {
        { 0, 0, 0, 0, 0 },   /* 0 nothing */
        { 1, 0, 0, 20, 30 }, /* 1 monster standing */
        { 1, 0, 0, 20, 27 }, /* 2 monster stepping */
        { 1, 0, 0, 30, 30 }, /* 3 monster swinging */
        { 1, 0, 0, 20, 20 }, /* 4 crouching: hurt, falling */
        { 1, 0, 0, 24, 8 },  /* 5 lying */
        { 1, 0, 0, 20, 46 }, /* 6 hero standing */
        { 1, 0, 0, 20, 43 }, /* 7 hero stepping */
        { 1, 0, 0, 34, 46 }, /* 8 hero swinging */
        { 1, 0, 0, 10, 10 }, /* 9 heal item */
        { 1, 0, 0, 32, 40 }, /* 10 scenery */
        { 2, 0, 0, 30, 30 }, /* 11 hero's swing */
        { 2, 0, 0, 24, 24 }  /* 12 monster's swing */
    };

    /* frame nodes: parts to draw, then the collision part, x offset, y offset (facing left) */
    private static final int[][] M_IDLE = { { 1, 0, 0, 0 } };
    private static final int[][] M_WALK = { { 1, 0, 0, 0 }, { 2, 0, 0, 0 } };
    private static final int[][] M_SIDE = { { 1, 0, 0, 0 }, { 3, 12, -18, -12 }, { 1, 0, 0, 0 } };
    private static final int[][] M_UP = { { 1, 0, 0, 0 }, { 3, 12, 0, -30 }, { 1, 0, 0, 0 } };
    private static final int[][] M_DOWN = { { 1, 0, 0, 0 }, { 3, 12, 0, 12 }, { 1, 0, 0, 0 } };
    private static final int[][] M_HURT = { { 4, 0, 0, 0 }, { 4, 0, 0, 0 }, { 1, 0, 0, 0 } };
    private static final int[][] DYING = { { 4, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 } };
    private static final int[][] HEAL = { { 9, 0, 0, 0 }, { 0, 0, 0, 0 } };
    private static final int[][] H_IDLE = { { 6, 0, 0, 0 } };
    private static final int[][] H_WALK = { { 6, 0, 0, 0 }, { 7, 0, 0, 0 } };
    private static final int[][] H_SIDE = { { 6, 0, 0, 0 }, { 8, 11, -20, -15 }, { 6, 0, 0, 0 } };
    private static final int[][] H_UP = { { 6, 0, 0, 0 }, { 8, 11, 0, -40 }, { 6, 0, 0, 0 } };
    private static final int[][] H_DOWN = { { 6, 0, 0, 0 }, { 8, 11, 0, 12 }, { 6, 0, 0, 0 } };
    private static final int[][] H_HURT = { { 7, 0, 0, 0 }, { 7, 0, 0, 0 }, { 6, 0, 0, 0 } };
    private static final int[][] SCENERY = { { 10, 0, 0, 0 } };

    /** [sprite][animation][node], matching Midlet.frameDurations. */
    static int[][][][] frameNodes = {
        { M_IDLE, M_IDLE, M_IDLE, M_WALK, M_WALK, M_WALK, M_SIDE, M_UP, M_DOWN, M_HURT, M_HURT, M_HURT, HEAL, DYING },
        { M_IDLE, M_IDLE, M_IDLE, M_WALK, M_WALK, M_WALK, M_SIDE, M_UP, M_DOWN, M_HURT, M_HURT, M_HURT, DYING },
        { H_IDLE, H_IDLE, H_IDLE, H_WALK, H_WALK, H_WALK, H_SIDE, H_UP, H_DOWN, H_HURT, H_HURT, H_HURT, DYING },
        { SCENERY }
    };

    private static final Random RANDOM = new Random();
    private static final Image[] sheets = new Image[frameNodes.length];

    /**
     * The animation of a state and a direction: idle 0-2, walk 3-5, attack 6-8, hurt 9-11, each for
     * left and right (drawn mirrored for 1), up and down; dying is the sprite's last animation.
     * Every state has one animation a direction, so variant is not used.
     */
    static int animationFor(int sprite, int state, int dir, int variant) {
        int d = dir < 2 ? 0 : dir - 1;
        switch (state) {
            case 1:
            case 7:
                return 3 + d;
            case 4:
                return 6 + d;
            case 5:
                return 9 + d;
            case 6:
                return frameNodes[sprite].length - 1;
        }
        return d;
    }

    /**
     * Draws the node active at the tick anchored bottom-centre at (x, y) and returns the next tick,
     * 0 once the last node has run out.
     */
    static int drawAnimation(Graphics g, int sprite, int anim, int x, int y, int tick, boolean mirror) {
        int[] durations = Midlet.frameDurations[sprite][anim];
        int end = 0;
        int node = 0;
        for (int i = 0; i < durations.length; i++) {
            if (tick >= end) {
                node = i;
            }
            end += durations[i];
        }
        int[] parts = frameNodes[sprite][anim][node];
        for (int i = 0; i < parts.length - 3; i++) {
            int[] p = partData[parts[i]];
            if (p[0] == 1) {
                g.drawRegion(sheet(sprite), p[1], p[2], p[3], p[4], mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                             x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        return tick + 1 < end ? tick + 1 : 0;
    }

    /** The sprite's sheet, loaded once. */
    private static Image sheet(int sprite) {
        if (sheets[sprite] == null) {
            try {
                sheets[sprite] = Image.createImage("/sprite" + sprite + ".png");
            } catch (IOException e) {
                throw new RuntimeException("no sheet for sprite " + sprite);
            }
        }
        return sheets[sprite];
    }

    /** 0 to n - 1. */
    static int random(int n) {
        return RANDOM.nextInt(n);
    }

    static boolean chance(int percent) {
        return random(100) < percent;
    }

    /** Whether a map cell there is taken. */
    static boolean isBlocked(int x, int y) {
        return Screen.getCell(x, y) != 0;
    }

    /** Rects are {left, top, width, height}; a null box hits nothing. */
    static boolean intersects(int[] a, int[] b) {
        return a != null && a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    /** Whether (x, y) lies in the box, its edges included. */
    static boolean contains(int x, int y, int left, int top, int right, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

} /* end of class definition */

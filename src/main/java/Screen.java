import javax.microedition.lcdui.Graphics;

/**
 * The map: a grid of cells by pixel position, 0 free, else a wall or the stats[0] of the actor
 * standing there. Walls go round the edge, with a few inside.
 */
public final class Screen {

    /** Side of a cell in pixels. */
    static final int CELL = 16;
    static final int COLUMNS = 30;
    static final int ROWS = 30;
    /** Cell value of a wall. */
    static final byte WALL = 1;

    static int mapWidth = COLUMNS * CELL;
    static int mapHeight = ROWS * CELL;

    /* walls in cells: column, row, width, height */
    private static final int[][] WALLS = {
        { 0, 0, COLUMNS, 1 }, { 0, ROWS - 1, COLUMNS, 1 }, { 0, 0, 1, ROWS }, { COLUMNS - 1, 0, 1, ROWS },
        { 5, 9, 8, 1 }, { 18, 3, 1, 9 }, { 10, 17, 1, 7 }, { 19, 19, 6, 1 }
    };

    private static byte[] cells;

    /** Lays the walls on an empty map. */
    static void load() {
        cells = new byte[COLUMNS * ROWS];
        for (int i = 0; i < WALLS.length; i++) {
            int[] w = WALLS[i];
            for (int row = w[1]; row < w[1] + w[3]; row++) {
                for (int col = w[0]; col < w[0] + w[2]; col++) {
                    cells[row * COLUMNS + col] = WALL;
                }
            }
        }
    }

    static void setCell(int x, int y, byte value) {
        cells[(y / CELL) * COLUMNS + x / CELL] = value;
    }

    static byte getCell(int x, int y) {
        return cells[(y / CELL) * COLUMNS + x / CELL];
    }

    /** Draws the ground and the walls seen from the camera at (camX, camY). */
    static void draw(Graphics g, int camX, int camY, int width, int height) {
        g.setColor(0x4a6b3a);
        g.fillRect(0, 0, width, height);
        g.setColor(0x808080);
        for (int row = camY / CELL; row < ROWS && row <= (camY + height) / CELL; row++) {
            for (int col = camX / CELL; col < COLUMNS && col <= (camX + width) / CELL; col++) {
                if (cells[row * COLUMNS + col] == WALL) {
                    g.fillRect(col * CELL - camX, row * CELL - camY, CELL, CELL);
                }
            }
        }
    }

} /* end of class definition */

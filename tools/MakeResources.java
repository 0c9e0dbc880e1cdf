import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into src/main/resources: /in.bin (sprites, animations and the level
 * map, in the layout that SpriteBank.loadData and SpriteBank.loadLevel read), the placeholder
 * images (one flat colour each) and /read.txt. Run by hand from the project root:
 *
 *     java tools/MakeResources.java
 */
public class MakeResources {
    static final String OUT = "src/main/resources";
    static final int TILE = 16;
    static final int IMAGE_COUNT = 206;
    static final int LEVEL_COUNT = 30;

    // Tiles, as image files: floor and wall.
    static final int FLOOR = 2;
    static final int WALL = 3;

    // Image files of /img, each {file, width, height}.
    static final int[][] IMAGES = {
        {0, 30, 16}, {160, 30, 16},              // HUD soft keys
        {6, 30, 16}, {7, 30, 16},                // back and confirm soft keys
        {8, 8, 12},                              // menu arrow (slot 66 is its mirror)
        {9, 8, 8}, {10, 10, 10},                 // HUD sign, level dot
        {32, 80, 8}, {113, 80, 9}, {138, 280, 33}, // digit strips
        {75, 176, 18},                           // HUD top bar
        {117, 12, 12}, {140, 12, 12},            // star, gold coin
        {119, 16, 16}, {120, 16, 16}, {121, 12, 12}, // ball icons, lives icon and pointer
        {166, 107, 25}, {167, 107, 25}, {188, 107, 25}, // shop items
        {189, 120, 30}, {190, 160, 60}, {203, 140, 60}, // no-lives warning, level banner, level complete
        {198, 24, 16}, {199, 24, 16},            // speed level and ball upgrade icons
        {204, 240, 320}, {205, 240, 320},        // leaderboard and level map backgrounds
        {1, 16, 16}, {18, 16, 16}, {197, 16, 16}, // marked by loadLevel, never drawn
        {FLOOR, TILE, TILE}, {WALL, TILE, TILE},
        {11, 14, 14},                            // player
        {12, 14, 14}, {13, 14, 14}, {14, 14, 14}, {15, 14, 14}, // enemies of kinds 0 to 3
        {16, 14, 14}, {17, 18, 14},              // dying and attacking enemy
        {19, 8, 8},                              // ball
        {20, 20, 10}, {21, 10, 10},              // kill reward (animation 13), animation 14
        {22, 14, 14}, {23, 14, 14},              // player hit, player won
        {27, 14, 14},                            // animation 22, drawn from slot 216
    };

    // Animation ids 0 to 30, each {image file, frame count}.
    static final int[][] ANIMATIONS = {
        {15, 4}, {16, 4}, {14, 4}, {19, 7}, {19, 7}, {17, 4}, {16, 4}, {11, 4}, // 0-7
        {22, 6}, {23, 12}, {12, 4}, {22, 4}, {14, 4}, {20, 4}, {21, 4}, {19, 7}, // 8-15
        {11, 4}, {13, 4}, {12, 4}, {14, 4}, {12, 4}, {13, 4}, {27, 1}, {11, 4}, // 16-23
        {13, 4}, {15, 4}, {11, 4}, {16, 4}, {16, 4}, {15, 4}, {19, 7},          // 24-30
    };

    // Top-level images, each {name, width, height}.
    static final Object[][] SCREENS = {
        {"1", 240, 320}, {"logo", 160, 80}, {"logo2", 160, 80}, {"mop", 88, 100},
        {"title", 218, 60}, {"sun", 60, 60}, {"jd", 60, 40}, {"good", 50, 20},
        {"cool", 50, 20}, {"boss", 32, 32},
    };

    // The map: '#' blocks, '.' is corridor; 15 x 19 tiles fill the 240x320 screen. Corridors run
    // along rows 1, 5, 10 and 15 and columns 1, 5, 9 and 13; they meet at turning points.
    static final String[] MAP = {
        "###############",
        "#.............#",
        "#.###.###.###.#",
        "#.###.###.###.#",
        "#.###.###.###.#",
        "#.............#",
        "#.###.###.###.#",
        "#.###.###.###.#",
        "#.###.###.###.#",
        "#.###.###.###.#",
        "#.............#",
        "#.###.###.###.#",
        "#.###.###.###.#",
        "#.###.###.###.#",
        "#.###.###.###.#",
        "#.............#",
        "###############",
        "###############",
        "###############",
    };

    // Objects, each {code, column, row}: 1 player start, 4 replacement enemy, 9/7/11/12 enemies of
    // kinds 0 to 3, 5 gold, 2 star.
    static final int[][] OBJECTS = {
        {1, 5, 5}, {4, 9, 1},
        {9, 1, 1}, {7, 13, 1}, {11, 1, 15}, {12, 13, 15}, {9, 13, 10}, {7, 1, 10},
        {5, 7, 5}, {5, 3, 1}, {5, 11, 1}, {5, 3, 10}, {5, 7, 10}, {5, 11, 10},
        {5, 3, 15}, {5, 7, 15}, {5, 11, 15}, {5, 9, 3}, {5, 9, 12}, {5, 1, 7},
        {2, 5, 8}, {2, 13, 7}, {2, 9, 7}, {2, 5, 13},
    };

    public static void main(String[] args) throws IOException {
        new File(OUT + "/img").mkdirs();
        for (int i = 0; i < IMAGES.length; i++) {
            // Each image is filled with a single colour chosen from its file number.
            writePng(OUT + "/img/" + IMAGES[i][0] + ".png", IMAGES[i][1], IMAGES[i][2], colour(IMAGES[i][0]));
        }
        for (int i = 0; i < SCREENS.length; i++) {
            // Adding 300 keeps these colour inputs apart from every image file number in IMAGES.
            writePng(OUT + "/" + SCREENS[i][0] + ".png", (Integer) SCREENS[i][1], (Integer) SCREENS[i][2], colour(300 + i));
        }
        try (FileOutputStream out = new FileOutputStream(OUT + "/read.txt")) {
            out.write("in.bin 1: 30 levels\n".getBytes("US-ASCII"));
        }
        try (FileOutputStream out = new FileOutputStream(OUT + "/in.bin")) {
            out.write(inBin());
        }
    }

    // A colour of its own for each file; floor and wall stay plain so the maze reads.
    static Color colour(int file) {
        if (file == FLOOR) {
            return new Color(0x303848);
        }
        if (file == WALL) {
            return new Color(0x8890a0);
        }
        // Stepping the hue by 0.618034 spreads neighbouring file numbers around the colour wheel.
        // For example, file 6 gets hue 0.708 and file 7 gets 0.326.
        return Color.getHSBColor((file * 0.618034f) % 1f, 0.7f, 0.95f);
    }

    static void writePng(String path, int width, int height, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ImageIO.write(image, "png", new File(path));
    }

    /**
     * Index 1 gives the width and index 2 the height. Every image file an animation uses must be
     * listed in IMAGES, or this throws.
     */
    static int sizeOf(int file, int index) {
        for (int i = 0; i < IMAGES.length; i++) {
            if (IMAGES[i][0] == file) {
                return IMAGES[i][index];
            }
        }
        throw new IllegalArgumentException("no image file " + file);
    }

    static byte[] inBin() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(1);                 // version, skipped by the reader
        h.writeByte(TILE);
        h.writeByte(TILE);
        h.writeByte(0);                // no frame lists

        // The image table: its fields other than the count are not read by the game.
        h.writeShort(IMAGE_COUNT);
        // Each entry is 11 bytes, all zero; only the count matters.
        for (int i = 0; i < IMAGE_COUNT; i++) {
            h.writeByte(0);
            h.writeShort(0);
            h.writeShort(0);
            h.writeShort(0);
            h.writeShort(0);
            h.writeByte(0);
            h.writeBoolean(false);
        }

        // Every level uses the one map at offset 0 of the level data; its section follows it.
        byte[] level = levelRecord();
        h.writeByte(LEVEL_COUNT);
        for (int i = 0; i < LEVEL_COUNT; i++) {
            // Every level points at offset 0, so all 30 levels share the one map record.
            h.writeInt(0);
        }
        h.writeByte(1);
        h.writeInt(sectionStart);

        // One piece group, of one piece centred on the sprite's point, per sprite image file.
        List<Integer> groupFiles = new ArrayList<>();
        for (int[] animation : ANIMATIONS) {
            if (!groupFiles.contains(animation[0])) {
                groupFiles.add(animation[0]);
            }
        }
        // First comes a (start, count) pair per animation, then one group index per frame. Starts
        // count from the beginning of the list, after the 62 pair values: animation 0 gets (62,
        // 4), animation 1 gets (66, 4) and animation 3 gets (74, 7).
        List<Integer> frames = new ArrayList<>();
        int next = ANIMATIONS.length * 2;
        for (int[] animation : ANIMATIONS) {
            frames.add(next);
            frames.add(animation[1]);
            next += animation[1];
        }
        for (int[] animation : ANIMATIONS) {
            for (int f = 0; f < animation[1]; f++) {
                frames.add(groupFiles.indexOf(animation[0]));
            }
        }
        h.writeShort(frames.size());
        for (int value : frames) {
            h.writeShort(value);
        }
        // The length counts shorts: one (piece start, 1) pair per group, so group g uses only
        // piece g.
        h.writeShort(groupFiles.size() * 2);
        for (int g = 0; g < groupFiles.size(); g++) {
            h.writeShort(g);
            h.writeShort(1);
        }
        h.writeShort(groupFiles.size());
        for (int file : groupFiles) {
            h.writeShort(file * 8);
            // The negative half width and height centre the piece on the sprite's point. A 14x14
            // image gives -7, -7 and the 18x14 file 17 gives -9, -7.
            h.writeByte(-sizeOf(file, 1) / 2);
            h.writeByte(-sizeOf(file, 2) / 2);
        }

        // Per level (start, count) into the list of tile image files that follows.
        h.writeShort(LEVEL_COUNT * 2 + 2);
        for (int i = 0; i < LEVEL_COUNT; i++) {
            h.writeShort(LEVEL_COUNT * 2);
            h.writeShort(2);
        }
        h.writeShort(FLOOR);
        h.writeShort(WALL);

        // The 4 counts this int itself, so the value equals the offset of the level data in the
        // file.
        int dataStart = header.size() + 4;
        h.writeInt(dataStart);
        h.write(level);
        return header.toByteArray();
    }

    // Where the map's section starts in its level record, which is all the section offset is.
    static int sectionStart;

    static byte[] levelRecord() throws IOException {
        int cols = MAP[0].length();
        int rows = MAP.length;
        // Layer 0 holds 3 on corridor cells and 0 on walls. Layer 1 holds 6 at turning points.
        // Layer 2 holds object codes. In layers 1 and 2, -1 means nothing is there.
        byte[][] layers = new byte[3][cols * rows];
        short[] tiles = new short[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int cell = r * cols + c;
                boolean open = MAP[r].charAt(c) == '.';
                layers[0][cell] = (byte) (open ? 3 : 0);
                // && binds tighter than ||, so this reads as "left neighbour open or right
                // neighbour open"; the bounds checks stop at the map edge.
                boolean across = c > 0 && MAP[r].charAt(c - 1) == '.' || c + 1 < cols && MAP[r].charAt(c + 1) == '.';
                boolean along = r > 0 && MAP[r - 1].charAt(c) == '.' || r + 1 < rows && MAP[r + 1].charAt(c) == '.';
                // A turning point is an open cell with an open neighbour both across and along.
                // Cell (1,1) qualifies; cell (3,1) has walls above and below, so it does not.
                layers[1][cell] = (byte) (open && across && along ? 6 : -1);
                layers[2][cell] = -1;
                tiles[cell] = (short) ((open ? FLOOR : WALL) * 8);
            }
        }
        for (int[] object : OBJECTS) {
            // The cell index is row * cols + column. A later object on the same cell replaces an
            // earlier one.
            layers[2][object[2] * cols + object[1]] = (byte) object[0];
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(0);                // section
        d.writeByte(cols);
        d.writeByte(rows);
        d.writeShort(0);               // no back sprites
        d.writeShort(0);
        d.writeShort(0);               // no front sprites
        d.writeShort(0);
        d.writeByte(layers.length);
        for (byte[] layer : layers) {
            writeRuns(d, layer);
        }
        d.writeShort(0);               // empty data blob
        // The 2 counts the short written next, so the value is the record length up to its
        // section.
        sectionStart = bytes.size() + 2;
        d.writeShort(sectionStart);    // bytes of this record before its section

        // The section: one back tile layer as a full table, no front tile layers.
        d.writeByte(1);
        d.writeShort(0xFFFF);
        for (short tile : tiles) {
            d.writeShort(tile);
        }
        d.writeByte(0);
        return bytes.toByteArray();
    }

    // Runs of one value (value, start cell, length up to 255); cells left out read as -1.
    static void writeRuns(DataOutputStream d, byte[] layer) throws IOException {
        ByteArrayOutputStream runs = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(runs);
        int count = 0;
        for (int start = 0; start < layer.length; ) {
            int end = start;
            // A run stops at 255 because its length is written as one byte. For example, 285 equal
            // cells become runs of 255 and 30.
            while (end < layer.length && layer[end] == layer[start] && end - start < 255) {
                end++;
            }
            if (layer[start] != -1) {
                r.writeByte(layer[start]);
                r.writeShort(start);
                r.writeByte(end - start);
                count++;
            }
            start = end;
        }
        // The count goes first, but it is only known after the scan, which is why the runs are
        // buffered.
        d.writeShort(count);
        d.write(runs.toByteArray());
    }
}

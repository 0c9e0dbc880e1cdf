/*
 * Reads sprite and level data from the /in.bin resource and draws map tiles, sprites and animated
 * piece sequences through the shared images cache. loadData must run first: it reads the global
 * tables (image records, level and section offsets, animation and piece tables, per-level image
 * lists). loadLevel then reopens the resource, skips to one level, fills the map size, sprite
 * lists, run-length layers and tile tables, and marks the images that level uses. preloadImages
 * loads each marked image number n into slot n*8. getOrCreateImage builds the other seven slots of
 * a group on demand as transformed copies. Draw calls subtract cameraX/cameraY, and when a draw
 * throws they redraw the remaining items through getOrCreateImage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteBank {
    /**
     * Slot layout: image number times 8 plus a transform in the low three bits. loadData sizes
     * this array as count * 8.
     */
    protected static Image[] images;

    /**
     * A permutation over the low three bits that loadData uses to build transformMap.
     */
    private static final int[] flipOrder;

    /**
     * Requires images to have been allocated by loadData.
     */
    static void clearImages() {
        for(int i=0;i<images.length;i++) {
            images[i] = null;
        }
    }
    private static final short[] freeSlots = new short[20];

    /**
     * Sets each of the 20 entries to -1; loadData calls this after reading its tables.
     */
    private static void resetFreeSlots() {
        int length = freeSlots.length;

        for(int i = 0; i < length;) {
            freeSlots[i] = -1;
            ++i;
        }

    }

    /**
     * On failure it prints the path and returns null, which leaves that slot empty.
     */
    private static Image loadImage(String str) {
        Image image = null;

        try {
            image = Image.createImage(str);
        } catch(Exception ex) {
            System.out.println("loading this image is error ---> "+str);
        }

        return image;
    }

    // sel picks a mirrored or rotated drawing, done by clipping line by line or pixel by pixel
    private static void drawImageTransformed(Graphics g, int x, int y, Image img, int offX, int offY, int w, int h, int sel) {
        if(img == null) {
            return;
        }
        else {
            // Only the clip size is saved, and it is restored as a rectangle at 0,0 at the end.
            int cx = g.getClipWidth();
            int cy = g.getClipHeight();
            switch(sel) {
                case 0:
                     // Plain copy of the w x h region that starts at offX, offY in img.
                     g.setClip(x, y, w, h);
                     g.drawImage(img, x-offX, y-offY, 0);
                     break;
                case 1:
                     // Draws row by row. Clip row i shows source row offY + h - 1 - i, which flips
                     // the image vertically; with h = 4, row 0 shows source row offY + 3.
                     for(int i = 0; i < h; ++i) {
                         g.setClip(x, y + i, w, 1);
                         g.drawImage(img, x-offX, y + i*2-offY-h+1, 0);
                     }
                     break;
                case 2:
                     // Draws column by column. Clip column i shows source column offX + w - 1 - i,
                     // a horizontal mirror; drawPieceSequence uses this case.
                     for(int i = 0; i < w; ++i) {
                         g.setClip(x + i, y, 1, h);
                         g.drawImage(img, x + i*2-offX-w+1, y-offY, 0);
                     }
                     break;
                case 3:
                     // Both flips together, one drawImage per pixel, so a w x h piece costs w*h
                     // calls.
                     for(int i = 0; i < w; ++i) {
                         for(int j = 0; j < h; ++j) {
                             g.setClip(x + i, y + j, 1, 1);
                             g.drawImage(img, x + i*2-offX-w+1, y + j*2-offY-h+1, 0);
                         }
                     }
                     break;
                case 4:
                     // Swaps axes: destination pixel (x+i, y+j) shows source (offX+j, offY+i), so
                     // the output is h wide and w tall.
                     for(int i = 0; i < h; ++i) {
                         for(int j = 0; j < w; ++j) {
                             g.setClip(x + i, y + j, 1, 1);
                             g.drawImage(img, x + i-j-offX, y + j-i-offY, 0);
                         }
                     }
                     break;
                case 5:
                     // Cases 5 to 7 also swap axes. Case 5 reverses the source rows, case 6
                     // reverses the source columns, and case 7 reverses both.
                     for(int i = 0; i < h; ++i) {
                         for(int j = 0; j < w; ++j) {
                             g.setClip(x + i, y + j, 1, 1);
                             g.drawImage(img, x + i-j-offX, y + i+j-h-offY, 0);
                         }
                     }
                     break;
                case 6:
                     for(int i = 0; i < h; ++i) {
                         for(int j = 0; j < w; ++j) {
                             g.setClip(x + i, y + j, 1, 1);
                             g.drawImage(img,  x + i-offX-w+j+1, y + j-i-offY,0);
                         }
                     }
                     break;
                case 7:
                     for(int i = 0; i < h; ++i) {
                         for(int j = 0; j < w; ++j) {
                             g.setClip(x + i, y + j, 1, 1);
                             g.drawImage(img, x + i-offX-w+j+1, y + i+j-h-offY, 0);
                         }
                     }
                     break;
                default:
                     break;
            }

            g.setClip(0, 0, cx, cy);
        }
    }

    /**
     * The world-to-screen offset subtracted from every drawn position.
     */
    static int cameraX;
    static int cameraY;

    private static void drawAnimatedSprite(Graphics g, int id, int type, int x, int y) {
        // The keyframe comes from the global frameCount, so every instance of one animation shows
        // the same frame. For example, 4 frames at frameCount 10 show frame 2.
        int kfCount = animFrames[(id << 1) + 1];
        int kfIdx = GameCanvas.frameCount % kfCount;
        drawPieceSequence(g, id, type, kfIdx, x, y);
    }

    /**
     * animFrames[2*id] is the index where the animation's keyframe list starts, and
     * animFrames[2*id+1] is its length. Each keyframe names a piece group, whose (start, count)
     * pair in pieceRanges spans the pieceImages, pieceDx and pieceDy arrays. Returns the next
     * frame, wrapping to 0; with 5 frames, f = 4 returns 0.
     */
    static int drawPieceSequence(Graphics g, int id, int type, int f, int x, int y) {
        x -= cameraX;
        y -= cameraY;

        int base = animFrames[(id << 1)];
        int kfCount = animFrames[(id << 1) + 1];
        int pieceIdx = animFrames[base + f];
        int pieceStart = pieceRanges[(pieceIdx << 1)];
        int pieceEnd = pieceStart + pieceRanges[(pieceIdx << 1) + 1];
        short[] pieces = pieceImages;
        System.out.println("allImage_["+pieces[pieceStart]/8+"]="+(id << 1)+":"+pieces[pieceStart]+":"+(pieceIdx << 1));
        // These substitutions write into the shared images array.
        if((id << 1) == 44) {
            images[pieces[pieceStart]] = images[216];
        }

        if(pieces[pieceStart] == 1482) {
            images[pieces[pieceStart]] = images[1480];
        }

        if(pieces[pieceStart] == 1498) {
            images[pieces[pieceStart]] = images[1488];
        }

        if(pieces[pieceStart] == 1490) {
            images[pieces[pieceStart]] = images[1496];
        }
        // i is declared outside the try, so the catch block continues from the piece that failed
        // instead of starting over.
        int i = pieceStart;

        try {
            if((id << 1) != 44) {
                int j;
                if(type == 0) {
                    for(; i < pieceEnd; ++i) {
                        j = pieces[i];
                        if(pieces[i] == (192*8 + 2)) {
                            j = (192*8);
                        }

                        // Rounding down to a multiple of 8 draws the group's base image and drops
                        // the transform bits; for example, slot 1483 draws 1480.
                        while(j % 8 != 0) {
                            --j;
                        }
                        // Anchor 20 is Graphics.TOP | LEFT.
                        g.drawImage(images[j], x + pieceDx[i], y + pieceDy[i], 20);
                    }
                } else {
                    for(; i < pieceEnd; ++i) {
                        for(j = pieces[i]; j % 8 != 0; --j) {
                        }

                        int drawX = x + pieceDx[i];
                        int drawY = y + pieceDy[i];
                        // The width and height come from the piece's own slot. If that slot is
                        // still empty the call throws, and the catch block redraws the remaining
                        // pieces.
                        drawImageTransformed(g, drawX, drawY, images[j], 0, 0, images[pieces[i]].getWidth(), images[pieces[i]].getHeight(), 2);
                    }
                }
            } else {
                g.drawImage(images[216], x + pieceDx[i], y + pieceDy[i], 20);
            }
        } catch(Throwable t) {
            // The fallback draws the exact transformed slot and builds it if needed. For mirrored
            // drawing it takes the counterpart slot from transformMap, negates dx and anchors at
            // TOP | RIGHT (24), so the piece mirrors around x.
            if(type == 0) {
                for(; i < pieceEnd; ++i) {
                    g.drawImage(getOrCreateImage(pieces[i]), x + pieceDx[i], y + pieceDy[i], 20);
                }
            } else {
                for(; i < pieceEnd; ++i) {
                    g.drawImage(getOrCreateImage(transformMap[pieces[i]]), x - pieceDx[i], y + pieceDy[i], 24);
                }
            }
        }

        ++f;
        if(f >= kfCount) {
            f = 0;
        }

        return f;
    }

    // builds and caches a transformed copy of a base image; the low three bits of id select the transform
    private static final Image getOrCreateImage(int id) {
        try {
            if(images[id] == null) {
                // id & -8 finds the group's base slot and id & 7 is the transform passed to
                // Image.createImage. For example, id 13 copies slot 8 with transform 5. On any
                // failure it prints the ids and returns null.
                Image found = images[id & -8];
                images[id] = Image.createImage(found, 0, 0, found.getWidth(), found.getHeight(), id & 7);
            }

            return images[id];
        } catch(Exception ex) {
            ex.printStackTrace();
            System.out.println(id + ":" + (id & -8));
            return null;
        }
    }
    /**
     * Per animation id, a (start, count) pair, followed by the keyframe lists those pairs point
     * into.
     */
    private static short[] animFrames;
    /**
     * For each slot, the slot in the same group whose low bits are swapped by flipOrder.
     */
    private static short[] transformMap;
    /**
     * (start, count) pairs into the piece arrays, one pair per piece group.
     */
    private static short[] pieceRanges;
    /**
     * Parallel to pieceDx and pieceDy: the slot each piece draws and its byte offset from the
     * sprite position.
     */
    private static short[] pieceImages;
    private static byte[] pieceDx;
    private static byte[] pieceDy;
    /**
     * Per level, a (start, count) pair at index 2*level, pointing at a list of image numbers the
     * level uses.
     */
    private static short[] levelImageRanges;
    private static boolean[] imageFlipped;
    /**
     * Indexed by image number (slot >> 3); marks which images preloadImages loads.
     */
    private static boolean[] imageNeeded;
    private static byte[] dataBlob;
    private static int[][] frameLists;
    private static int[] sectionOffsets;
    private static int[] levelOffsets;
    private static int[] imageDataOffset;
    private static short[] imageOffsetX;
    private static short[] imageOffsetY;
    private static short[] imageAnchor;
    private static byte[] imageAlpha;
    private static byte[] imageKind;
    private static int dataStart;
    static int mapCols;
    static int mapRows;
    static int tileWidth;
    static int tileHeight;
    static short[] backIds;
    static short[] backX;
    static short[] backY;
    static short[] frontIds;
    static short[] frontX;
    static short[] frontY;
    /**
     * One table per layer, mapCols * mapRows cells in row-major order; -1 means an empty cell.
     */
    static short[][] backTiles;
    static short[][] frontTiles;
    /**
     * Layers decoded from runs; cells that no run covers are -1.
     */
    static byte[][] layers;

    private static void loadMarkedImages() {
        for(int i = 0; i < imageNeeded.length; ++i) {
            // Loads every marked image except numbers 200, 201, 202 and 161 into its base slot.
            // Marks are never cleared, so a repeated call reloads the same images.
            if(imageNeeded[i] && i != 200 && i != 201 && i != 202 && i != 161) {
                images[i * 8] = loadImage(("/img/" +i + ".png"));
                System.out.println("cccccccccccccccc="+i);
            }
        }
    }

    static final void preloadImages() {
        loadMarkedImages();
    }

    static final void drawImage(Graphics g, int index, int x, int y, int anchor) {
        try {
            // When the slot is empty and the draw throws, the fallback builds the transformed copy
            // from its base image.
            g.drawImage(images[index], x, y, anchor);
        } catch (Throwable t) {
            g.drawImage(getOrCreateImage(index), x, y, anchor);
        }
    }

    static final void markFrameImages(int animId) {
        // Marks every image used by any piece of any keyframe of the animation, so preloadImages
        // will load it.
        int start = animFrames[(animId << 1)];
        int count = animFrames[(animId << 1) + 1];

        for(int i = 0; i < count; ++i) {
            int pieceIdx = animFrames[start + i];
            int s = pieceRanges[(pieceIdx << 1)];

            for(int e = s + pieceRanges[(pieceIdx << 1) + 1]; s < e; ++s) {
                imageNeeded[pieceImages[s] >> 3] = true;
            }
        }

    }

    static final void markImage(int index) {
        // The slot number is shifted to an image number; for example, slot 21 marks image 2.
        imageNeeded[index >> 3] = true;
    }

    // a count of 0xFFFF means a full table follows; otherwise (value, index) pairs over a table of -1
    private static final short[] readIndexTable(DataInputStream dis, int size) throws IOException {
        short[] table = new short[size];
        int count = dis.readShort() & 0xffff;
        int idx;
        int j;
        if(count == 0xffff) {
            for(j = 0; j < size; ++j) {
                table[j] = dis.readShort();
            }

            return table;
        } else {
            // Cells not listed stay -1. For example, size 4 with the pairs (5, 0) and (7, 3) gives
            // {5, -1, -1, 7}.
            for(j = size; --j >= 0; table[j] = -1) {
                ;
            }

            for(int n = 0; n < count; ++n) {
                short value = dis.readShort();
                idx = dis.readShort();
                table[idx] = value;
            }

            return table;
        }
    }

    /**
     * Reads /in.bin strictly in file order, so every read must stay in step with the resource
     * layout. An exception is printed and leaves the tables filled only up to the failing read.
     */
    static void loadData () {
        try {
            InputStream is = "".getClass().getResourceAsStream("/in.bin");
            DataInputStream dis = new DataInputStream(is);

            // A leading 4-byte value is read and discarded.
            dis.readInt();
            tileWidth = dis.readUnsignedByte();
            tileHeight = dis.readUnsignedByte();
            int count = dis.readUnsignedByte();
            frameLists = new int[count][];

            int count2;
            for(count2 = 0; count2 < count; ++count2) {
                int[] values = new int[dis.readInt()];

                for(int i = 0; i < values.length; ++i) {
                    values[i] = dis.readInt();
                }
                frameLists[count2] = values;
            }
            count = dis.readShort();
            imageNeeded = new boolean[count];
            // Eight slots are allocated per image record: one base slot and seven transformed
            // slots.
            images = new Image[count * 8];
            imageKind = new byte[count];
            imageDataOffset = new int[count];
            short[] offX = new short[count];
            short[] offY = new short[count];
            short[] anchor = new short[count];
            byte[] alpha = new byte[count];
            boolean[] flipX = new boolean[count];

            for(count2 = 0; count2 < count; ++count2) {
                imageKind[count2] = dis.readByte();
                imageDataOffset[count2] = dis.readUnsignedShort();
                offX[count2] = dis.readShort();
                offY[count2] = dis.readShort();
                anchor[count2] = dis.readShort();
                alpha[count2] = dis.readByte();
                flipX[count2] = dis.readBoolean();
            }
            imageOffsetX = offX;
            imageOffsetY = offY;
            imageAnchor = anchor;
            imageAlpha = alpha;
            imageFlipped = flipX;
            transformMap = new short[count * 8];
            int slot = count * 8;

            while(--slot >= 0) {
                // Each slot keeps its group and swaps its low bits through flipOrder; for example,
                // slot 17 maps to 16 + flipOrder[1] = 19.
                transformMap[slot] = (short)(flipOrder[slot & 7] + (slot & 0xffffff8));
            }

            count2 = dis.readUnsignedByte();
            levelOffsets = new int[count2];

            for(int i = 0; i < count2; ++i) {
                levelOffsets[i] = dis.readInt();
            }

            count2 = dis.readUnsignedByte();
            sectionOffsets = new int[count2];

            for(int i = 0; i < count2; ++i) {
                sectionOffsets[i] = dis.readInt();
            }
            count = dis.readShort();
            animFrames = new short[count];

            for(count2 = 0; count2 < count; ++count2) {
                animFrames[count2] = dis.readShort();
            }

            count = dis.readShort();
            pieceRanges = new short[count];

            for(count2 = 0; count2 < count; ++count2) {
                pieceRanges[count2] = dis.readShort();
            }

            count = dis.readShort();
            pieceImages = new short[count];
            pieceDx = new byte[count];
            pieceDy = new byte[count];

            for(count2 = 0; count2 < count; ++count2) {
                pieceImages[count2] = dis.readShort();
                pieceDx[count2] = dis.readByte();
                pieceDy[count2] = dis.readByte();
            }

            count = dis.readShort();
            levelImageRanges = new short[count];

            for(count2 = 0; count2 < count; ++count2) {
                levelImageRanges[count2] = dis.readShort();
            }

            // The base that level offsets are measured from; loadLevel skips dataStart +
            // levelOffsets[index] bytes.
            dataStart = dis.readInt();
            resetFreeSlots();

            try {
                is.close();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reopens /in.bin on each call and needs the offsets that loadData read. It replaces all map,
     * sprite and layer fields and marks the level's images without loading them.
     */
    static void loadLevel(int index) {
        try {
            InputStream is = "".getClass().getResourceAsStream("/in.bin");
            DataInputStream dis = new DataInputStream(is);

            dis.skipBytes(dataStart + levelOffsets[index]);
            // Selects the section whose tile tables this level reads later.
            int sectionIdx = dis.readUnsignedByte();

            mapCols = dis.readUnsignedByte();
            mapRows = dis.readUnsignedByte();
            // t is the total number of back sprites; only the last count2 of them are stored at
            // this point in the file.
            int t = dis.readShort();
            int count2 = dis.readShort();
            backIds = new short[t];
            backX = new short[t];
            backY = new short[t];
            // the last count2 entries are stored here, the others after the tile layers
            int backBase = t - count2;

            int off;
            // Positions are stored in tile units; an offset of 3 with a tile width of 16 gives 48
            // pixels.
            for(int tile = tileWidth, tileH = tileHeight, i = backBase; i < t; ++i) {
                backIds[i] = dis.readShort();
                off = dis.readByte() & 255;
                backX[i] = (short)(off * tile);
                off = dis.readByte() & 255;
                backY[i] = (short)(off * tileH);
            }

            t = dis.readShort();
            count2 = dis.readShort();
            frontIds = new short[t];
            frontX = new short[t];
            frontY = new short[t];

            int frontBase = t - count2;
            for(int tile = SpriteBank.tileWidth, tileH = SpriteBank.tileHeight, i = frontBase; i < t; ++i) {
                frontIds[i] = dis.readShort();
                off = dis.readByte() & 255;
                frontX[i] = (short)(off * tile);
                off = dis.readByte() & 255;
                frontY[i] = (short)(off * tileH);
            }

            count2 = dis.readUnsignedByte();
            layers = new byte[count2][];
            int cellCount = mapCols * mapRows;

            // each layer is run-length coded: value, start cell, run length
            byte[] cells;
            for(int layerIdx = 0; layerIdx < count2; ++layerIdx) {
                int runs = dis.readUnsignedShort();
                cells = new byte[cellCount];

                int end;
                for(int cell = 0; cell < cellCount; ++cell) {
                    cells[cell] = -1;
                }

                // Each run holds a value, a start cell and a length of at most 255; start 10 with
                // length 3 fills cells 10, 11 and 12.
                while(--runs >= 0) {
                    byte flag = dis.readByte();

                    int start = dis.readUnsignedShort();
                    end = dis.readUnsignedByte() + start;

                    for(; start < end; ++start) {
                        cells[start] = flag;
                    }
                }

                layers[layerIdx] = cells;
            }

            t = dis.readShort();
            dataBlob = new byte[t];
            dis.readFully(dataBlob);
            t = dis.readShort();
            // Skips forward by the gap between the level's offset and its section's offset, less
            // the value just read, to reach the section's tile tables.
            dis.skipBytes(sectionOffsets[sectionIdx] - levelOffsets[index] - t);

            short[][] tiles = new short[dis.readUnsignedByte()][];
            int tileIdx = 0;
            short tile;
            for(int tileCount = tiles.length; tileIdx < tileCount; ++tileIdx) {
                // Each table is mapCols * mapRows entries, so it must match the level's map size.
                tiles[tileIdx] = readIndexTable(dis, cellCount);
            }
            backTiles = tiles;
            tiles = new short[dis.readUnsignedByte()][];

            tileIdx = 0;
            for(int tileCount = tiles.length; tileIdx < tileCount; ++tileIdx) {
                tiles[tileIdx] = readIndexTable(dis, cellCount);
            }

            frontTiles = tiles;
            tile = (short)tileWidth;
            int i;
            // The first backBase back entries and frontBase front entries are stored after the
            // tile tables, which is why they are read here.
            for(i = 0; i < backBase; ++i) {
                backIds[i] = dis.readShort();
                count2 = dis.readByte() & 255;
                backX[i] = (short)(count2 * tile);
                count2 = dis.readByte() & 255;
                backY[i] = (short)(count2 * tile);
            }

            for(i = 0; i < frontBase; ++i) {
                frontIds[i] = dis.readShort();
                count2 = dis.readByte() & 255;
                frontX[i] = (short)(count2 * tile);
                count2 = dis.readByte() & 255;
                frontY[i] = (short)(count2 * tile);
            }

            // Animated sprites (negative ids) are shifted half a tile right and one tile height
            // down; with 16-pixel tiles that is +8, +16.
            i = tile / 2;

            int idx;
            for(idx = 0; idx < backIds.length; ++idx) {
                if(backIds[idx] < 0) {
                   backX[idx] += i;
                   backY[idx] += tileHeight;
                }
            }

            for(idx = 0; idx < frontIds.length; ++idx) {
                if(frontIds[idx] < 0) {
                    frontX[idx] += i;
                    frontY[idx] += tileHeight;
                }
            }

            try {
                is.close();
            } catch (Throwable th) {
                th.printStackTrace();
            }

            t = index << 1;

            // The level's range sits at entries 2*index and 2*index+1; level 2 reads entries 4 and
            // 5, and each listed image number is marked.
            int rangeIdx = levelImageRanges[t];
            int rangeEnd = levelImageRanges[t + 1] + rangeIdx;
            for(; rangeIdx < rangeEnd; ++rangeIdx) {
                imageNeeded[levelImageRanges[rangeIdx]] = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    static void drawBack(Graphics g) {
        // Tiles are drawn first so that sprites appear over them; drawFront follows the same
        // order.
        drawTileLayer(backTiles, g);
        drawSprites(g, backIds, backX, backY);
    }

    static void drawFront(Graphics g) {
        drawTileLayer(frontTiles, g);
        drawSprites(g, frontIds, frontX, frontY);
    }

    // a negative id stands for animation (-1 - id)
    private static final void drawSprites(Graphics g, short[] ids, short[] xs, short[] ys) {
        int count = ids.length;

        int idx  = 0;
        try {
            while (idx < count) {
                short id = ids[idx];
                if (id >= 0) {
                    g.drawImage(images[id], xs[idx] - cameraX, ys[idx] - cameraY, 20);
                } else {
                    // ~id equals -1 - id, so -1 is animation 0 and -3 is animation 2. World
                    // coordinates are passed because drawPieceSequence subtracts the camera
                    // itself.
                    drawAnimatedSprite(g, ~id, 0, xs[idx], ys[idx]);
                }

                ++idx;
            }

        } catch (Throwable th) {
            // idx was not advanced past the failing sprite, so that sprite is redrawn through
            // getOrCreateImage along with the rest.
            while (idx < count) {
                short id = ids[idx];
                if (id >= 0) {
                    g.drawImage(getOrCreateImage(id), xs[idx] - cameraX, ys[idx] - cameraY, 20);
                } else {
                    drawAnimatedSprite(g, ~id, 0, xs[idx], ys[idx]);
                }

                ++idx;
            }
        }
    }

    private static void drawTileLayer(short[][] layers, Graphics g) {
        int tilesX = mapCols;
        int tilesY = mapRows;
        // Only visible cells are drawn. For example, cameraX 40, tile width 16 and screen width
        // 176 give columns 2 up to 14; rows get 12 extra pixels, and all limits are clamped to the
        // map.
        int startCol = cameraX / tileWidth;
        int startRow = cameraY / tileHeight;
        int endCol = (cameraX + GameCanvas.screenWidth - 1) / tileWidth + 1;
        int endRow = (cameraY + GameCanvas.screenHeight + 12 - 1) / tileHeight + 1;

        if(endCol > tilesX) {
            endCol = tilesX;
        }

        if(endCol < 0) {
            endCol = 0;
        }

        if(endRow > tilesY) {
            endRow = tilesY;
        }

        if(endRow < 0) {
            endRow = 0;
        }

        if(startCol < 0) {
            startCol = 0;
        }

        if(startRow < 0) {
            startRow = 0;
        }

        int tw = tileWidth;
        int th = tileHeight;
        int layerIdx = 0;
        try {
            while (layerIdx < layers.length) {
                short[] layer = layers[layerIdx];

                for (int row = startRow; row < endRow; ++row) {
                    int rowBase = row * tilesX;
                    int y = row * th;

                    for (int col = startCol; col < endCol; ++col) {
                        // The cell index is row * mapCols + col; negative entries are empty and
                        // skipped.
                        short id = layer[rowBase + col];
                        if (id >= 0) {
                            g.drawImage(images[id], col * tw - cameraX, y - cameraY, 20);
                        }
                    }
                }

                ++layerIdx;
            }
        } catch(Throwable t) {
            // Only layerIdx survives the exception, so the failing layer is redrawn from its first
            // visible row.
            while (layerIdx < layers.length) {
                short[] layer = layers[layerIdx];

                for (int row = startRow; row < endRow; ++row) {
                    int rowBase = row * tilesX;
                    int y = row * th;

                    for (int col = startCol; col < endCol; ++col) {
                        short id = layer[rowBase + col];
                        if (id >= 0) {
                            g.drawImage(getOrCreateImage(id), col * tw - cameraX, y - cameraY, 20);
                        }
                    }
                }

                ++layerIdx;
            }
        }
    }

    private SpriteBank() {
    }

    static {
        // Self-inverse pairing: 0 and 2, 1 and 3, 4 and 6, 5 and 7 swap, so applying transformMap
        // twice returns the original slot.
        flipOrder = new int[]{2, 3, 0, 1, 6, 7, 4, 5};
    }
}

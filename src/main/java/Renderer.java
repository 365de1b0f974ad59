import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The game's engine: screen and view, text in the system font, keys, numbered resources under
 * /r/ (read through GameCanvas.getResource), the tile map with its cells and objects, camera,
 * byte and bit helpers, random numbers and the dialog box. Coordinates given to the drawing
 * methods are relative to the view origin (originX, originY) unless noted.
 */
public class Renderer {

    // ----- screen and view -----

    /** Full screen size. */
    public static int width, height;
    /** The view: its top-left on the screen and its size. originX/Y and screenWidth/Height are set with it. */
    public static int viewX, viewY, viewWidth, viewHeight;
    /**
     * After setViewport these hold the same values as viewX, viewY, viewWidth and viewHeight.
     */
    public static int originX, originY, screenWidth, screenHeight;
    /** Extra offset Sprite2.draw adds to every sprite; nothing moves it. */
    public static int cameraX, cameraY;
    /** y of the selector box in the view; no caller sets it, so the box sits at the top. */
    public static int selectorY;

    public static void init(int w, int h, boolean b) {
        width = w;
        height = h;
        setViewport(0, 0, w, h);
    }

    public static void setViewport(int x, int y, int w, int h) {
        viewX = originX = x;
        viewY = originY = y;
        viewWidth = screenWidth = w;
        viewHeight = screenHeight = h;
    }

    /** The menus' view of layer 0: always the whole view, so the same as setViewport. */
    public static void setLayerView(int x, int y, int w, int h) {
        setViewport(x, y, w, h);
    }

    /** Called once at start-up with 1; nothing in the callers depends on it. */
    public static void select(int mode) {
    }

    /** Start-up: font (only 0 exists), dialog box height and the number of resource ids. */
    public static void configure(int font, int dialogHeight, int count) {
        // Must run before any resource is loaded: ids from count upward throw in loadResource and
        // releaseResource.
        dialogOffset = dialogHeight;
        resources = new Object[count];
        owner = new int[count];
    }

    // ----- text -----

    private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int TEXT = 0xFFFFFF;

    /** Current text table: strings ended by '\0', and the start of each. */
    public static char[] textChars;
    public static int[] textData;
    /**
     * -1 means no table is loaded.
     */
    public static int textId = -1;
    /** Digits written by drawNumber(null, ...), least significant first. */
    public static char[] digitBuf = new char[12];
    /**
     * Reused between calls; breakLines grows it when a string needs more room.
     */
    private static int[] lineBreaks = new int[64];

    /** Text bank r/id.txt (UTF-8, one string a line) becomes the current table. */
    public static void loadText(int id) {
        textId = id;
        textChars = null;
        textData = null;
        // textId is set even when the file is missing, and string() then returns "".
        byte[] b = readFile(id);
        if (b == null) {
            return;
        }
        String s;
        try {
            s = new String(b, "UTF-8");
        } catch (Exception e) {
            s = new String(b);
        }
        // One extra slot for the terminator added when the last line has no break.
        char[] c = new char[s.length() + 1];
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\n') {
                c[n++] = 0;
            } else if (ch != '\r' && ch != '\uFEFF') {
                c[n++] = ch;
            }
        }
        // the last line may lack its line break
        if (n > 0 && c[n - 1] != 0) {
            c[n++] = 0;
        }
        textChars = new char[n];
        System.arraycopy(c, 0, textChars, 0, n);
        indexText();
    }

    /** Rebuilds textData from textChars. */
    public static void indexText() {
        if (textChars == null) {
            textData = null;
            return;
        }
        int n = 0, len = textChars.length;
        for (int i = 0; i < len; i++) {
            if (textChars[i] == 0) n++;
        }
        // A table given through setText without a final 0 still has its last string counted.
        if (len > 0 && textChars[len - 1] != 0) n++;
        textData = new int[n];
        int start = 0;
        n = 0;
        for (int i = 0; i < len; i++) {
            if (textChars[i] == 0) {
                textData[n++] = start;
                start = i + 1;
            }
        }
        if (start < len) textData[n] = start;
    }

    /**
     * The two arrays are taken as they are; textData is not rebuilt from chars.
     */
    public static void setText(char[] chars, int[] data) {
        textChars = chars;
        textData = data;
    }

    public static void releaseText() {
        textChars = null;
        textData = null;
        textId = -1;
    }

    /** String id of the current table; "" when there is none. */
    private static String string(int id) {
        // In game (bank 265) the item names and descriptions are read from GameTextTable row 4,
        // which GameCanvas2.paint renames after a purchase (unlimited bullets, thunder axe).
        String[] items = GameTextTable.dialogueLines[4];
        // Row 4 overrides only in bank 265 and only for non-empty entries; every other id falls
        // through to the table.
        if (textId == 265 && id >= 0 && id < items.length && items[id].length() > 0) {
            return items[id];
        }
        if (textChars == null || textData == null || id < 0 || id >= textData.length) {
            return "";
        }
        int s = textData[id], e = s;
        while (e < textChars.length && textChars[e] != 0) e++;
        return new String(textChars, s, e - s);
    }

    /**
     * Draws string id. flags: 1 centres each line on x, 4 centres the block on y, 65536 draws one
     * line and returns the x after it (2 and 8 change nothing the callers can tell). wrap: bits
     * 0-15 the wrap width (0 = none), 16-23 the most lines drawn (0 = all), 24-31 unused.
     * firstLine is the first wrapped line drawn. With g == null it only returns the line count;
     * otherwise it returns the y below the text.
     */
    public static int drawText(Graphics g, int id, int x, int y, int flags, int wrap, int firstLine, int font) {
        String s = string(id);
        if ((flags & 65536) != 0) {
            if (g != null) {
                g.setFont(FONT);
                g.setColor(TEXT);
                g.drawString(s, originX + x, originY + y, 20);
            }
            return x + FONT.stringWidth(s);
        }
        // Example: wrap 0x030080 means a width of 128 px and at most 3 lines.
        int n = breakLines(s, wrap & 0xFFFF);
        if (g == null) {
            return n;
        }
        int max = (wrap >> 16) & 255, lh = FONT.getHeight();
        int last = max == 0 || firstLine + max > n ? n : firstLine + max;
        if (firstLine < 0) firstLine = 0;
        if ((flags & 4) != 0 && last > firstLine) {
            // Moves up by half the block: 4 lines of 12 px move y up 24.
            y -= (last - firstLine) * lh >> 1;
        }
        g.setFont(FONT);
        g.setColor(TEXT);
        for (int i = firstLine; i < last; i++) {
            String line = s.substring(lineBreaks[i], lineBreaks[i + 1]);
            int lx = (flags & 1) != 0 ? x - (FONT.stringWidth(line) >> 1) : x;
            g.drawString(line, originX + lx, originY + y, 20);
            y += lh;
        }
        return y;
    }

    /** Breaks s into lines no wider than w (0 = one line) at any character; lineBreaks holds the starts. */
    private static int breakLines(String s, int w) {
        int len = s.length(), n = 0, lw = 0;
        // In the worst case every character is a line of its own, so the array needs len starts
        // plus the end.
        if (lineBreaks.length < len + 2) lineBreaks = new int[len + 2];
        lineBreaks[0] = 0;
        for (int i = 0; i < len; i++) {
            int cw = FONT.charWidth(s.charAt(i));
            // lw > 0 puts a character wider than w on a line of its own instead of leaving empty
            // lines.
            if (w > 0 && lw > 0 && lw + cw > w) {
                lineBreaks[++n] = i;
                lw = 0;
            }
            lw += cw;
        }
        // The end offset closes the last line, so the count is at least 1, even for "".
        lineBreaks[++n] = len;
        return n;
    }

    public static int textWidth(int font, int id) {
        return FONT.stringWidth(string(id));
    }

    public static int lineHeight(int font) {
        return FONT.getHeight();
    }

    /**
     * Draws one glyph and returns x plus its width; g == null only measures. 176-179 are arrows
     * (down, right, up, left). colour -1 is the text colour.
     */
    public static int drawChar(Graphics g, char c, int x, int y, int font, int colour) {
        // Arrows scale with the font: a height of 12 gives r = 4 and a width of 11.
        int h = FONT.getHeight(), r = h / 4 + 1;
        boolean arrow = c >= 176 && c <= 179;
        int w = arrow ? 2 * r + 3 : FONT.charWidth(c);
        if (g != null) {
            g.setFont(FONT);
            g.setColor(colour == -1 ? TEXT : colour);
            int cx = originX + x + (w >> 1), cy = originY + y + (h >> 1);
            if (c == 176) g.fillTriangle(cx - r, cy - r, cx + r, cy - r, cx, cy + r);
            else if (c == 177) g.fillTriangle(cx - r, cy - r, cx - r, cy + r, cx + r, cy);
            else if (c == 178) g.fillTriangle(cx - r, cy + r, cx + r, cy + r, cx, cy - r);
            else if (c == 179) g.fillTriangle(cx + r, cy - r, cx + r, cy + r, cx - r, cy);
            else g.drawChar(c, originX + x, originY + y, 20);
        }
        return x + w;
    }

    /**
     * Draws v in decimal at (x, y) and returns the x after it. With g == null it writes the
     * characters into digitBuf, least significant first, and returns their count. flags, the
     * boolean and p7 are not pinned down by the callers and change nothing.
     */
    public static int drawNumber(Graphics g, int v, int x, int y, int flags, boolean b, int p7, int font) {
        String s = Integer.toString(v);
        int n = s.length();
        if (g == null) {
            // Example: -12 gives '2', '1', '-' and returns 3. Twelve slots hold Integer.MIN_VALUE,
            // which has 11 characters.
            for (int i = 0; i < n; i++) digitBuf[i] = s.charAt(n - 1 - i);
            return n;
        }
        g.setFont(FONT);
        g.setColor(TEXT);
        g.drawString(s, originX + x, originY + y, 20);
        return x + FONT.stringWidth(s);
    }

    // ----- keys: bits FIRE 1, UP 2, DOWN 4, LEFT 8, RIGHT 16 -----

    /** Held keys. */
    public static int keyState;
    /** Keys pressed since resetKeys(); a key without a bit counts as 32, so any key wakes the game. */
    public static int pressedKeys;
    /** Bit of the last pressed key (0 for keys without one). */
    public static int gameAction;
    /** Code of the last pressed key, as Assets.mapKey gave it. */
    public static int lastKey;
    public static boolean keyPressed, keyChanged;

    /** code is a MIDP game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8) or a raw key code; '5' acts as FIRE. */
    public static void setKey(int code, boolean down) {
        // 53 is '5'. Game action 8 maps to bit 1, 1 to 2, 6 to 4, 2 to 8 and 5 to 16.
        int bit = code == 8 || code == 53 ? 1 : code == 1 ? 2 : code == 6 ? 4 : code == 2 ? 8 : code == 5 ? 16 : 0;
        if (down) {
            lastKey = code;
            keyPressed = true;
            keyState |= bit;
            // pressedKeys only gains bits until resetKeys(), while keyState follows the releases.
            pressedKeys |= bit != 0 ? bit : 32;
            gameAction = bit;
        } else {
            // Releasing a key without a bit leaves keyState as it is.
            keyState &= ~bit;
        }
        keyChanged = true;
    }

    public static void resetKeys() {
        keyState = pressedKeys = gameAction = 0;
        keyPressed = keyChanged = false;
    }

    // ----- resources: r/N.png images, r/N.txt number lists and text banks -----

    /** Loaded resources by id; a handle from loadResource is the id. */
    public static Object[] resources;
    /** Per slot: n > 0 loadResource handles, -1 shared (named by an animation header), -2 bank. */
    private static int[] owner;
    private static boolean common;

    /** The bytes of r/id.txt, or null when it does not exist (or before the splash has run). */
    private static byte[] readFile(int id) {
        InputStream in = GameCanvas.getResource(null, "/r/" + id + ".txt");
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[512];
            int k;
            while ((k = in.read(b)) > 0) out.write(b, 0, k);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Number list r/id.txt: decimal or 0x hex integers (optionally negative) separated by white
     * space or commas, '#' to the end of the line a comment. null when the file is missing.
     */
    public static int[] loadInts(int id) {
        byte[] b = readFile(id);
        if (b == null) {
            return null;
        }
        int[] v = new int[64];
        int n = 0;
        for (int i = 0; i < b.length;) {
            int c = b[i];
            if (c == '#') {
                while (i < b.length && b[i] != '\n') i++;
            } else if (c == '-' || (c >= '0' && c <= '9')) {
                boolean neg = c == '-';
                // A '-' with no digits after it stores 0.
                if (neg) i++;
                int radix = 10, x = 0, d;
                // | 0x20 accepts both 'x' and 'X'. Example: "0x1F" gives 31 and "-0x10" gives -16.
                if (i + 1 < b.length && b[i] == '0' && (b[i + 1] | 0x20) == 'x') {
                    radix = 16;
                    i += 2;
                }
                // Digits are taken up to the first character that is not one; a very long number
                // wraps around in int arithmetic.
                for (; i < b.length && (d = Character.digit((char) b[i], radix)) >= 0; i++) x = x * radix + d;
                if (n == v.length) {
                    int[] t = new int[n * 2];
                    System.arraycopy(v, 0, t, 0, n);
                    v = t;
                }
                v[n++] = neg ? -x : x;
            } else {
                // Commas, white space and any other character between numbers are skipped.
                i++;
            }
        }
        int[] r = new int[n];
        System.arraycopy(v, 0, r, 0, n);
        return r;
    }

    public static short[] loadShorts(int id) {
        int[] v = loadInts(id);
        if (v == null) return null;
        short[] r = new short[v.length];
        // Only the low 16 bits are kept: 70000 becomes 4464.
        for (int i = 0; i < v.length; i++) r[i] = (short) v[i];
        return r;
    }

    public static byte[] loadBytes(int id) {
        int[] v = loadInts(id);
        if (v == null) return null;
        byte[] r = new byte[v.length];
        // Only the low 8 bits are kept: 200 becomes -56, and readers mask with 0xFF to get 200
        // back.
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    /**
     * Loads animation data id (Sprite2 layout, a number list read as bytes) and every image and
     * region table its header names; id2 (-1 = none) the same way. Returns the handle, id.
     */
    public static int loadResource(int id, int id2, int type) {
        // id counts as a handle (tag 1). id2 is loaded as shared (-1), gets no count, and goes
        // with free(-1).
        loadAnimation(id, 1);
        if (id2 != -1) loadAnimation(id2, -1);
        return id;
    }

    private static void loadAnimation(int id, int tag) {
        if (resources[id] == null) {
            resources[id] = loadBytes(id);
            // Handle-owned slots start at 0, and the increment below makes the first handle 1.
            owner[id] = tag < 0 ? tag : 0;
        }
        // A slot first loaded as shared keeps -1 and is never counted, so releaseResource never
        // frees it.
        if (tag > 0 && owner[id] >= 0) owner[id]++;
        byte[] d = (byte[]) resources[id];
        // d[0] is the number of id pairs in the header. The ids are signed bytes, so only 0-127
        // can be named, and negative entries are skipped by loadShared.
        for (int k = 1; d != null && k <= d[0] << 1; k++) loadShared(d[k], -1);
    }

    /** Loads id as an image r/id.png, or else as the number list r/id.txt read as bytes. */
    private static void loadShared(int id, int tag) {
        // A slot already loaded keeps its data and its owner tag.
        if (id < 0 || resources[id] != null) {
            return;
        }
        Object o = Assets.loadSprite(id, 0);
        // r/id.png is tried first, then r/id.txt.
        resources[id] = o != null ? o : loadBytes(id);
        owner[id] = tag;
    }

    public static Object getResource(int h) {
        return resources[h];
    }

    /** Drops one handle; the data goes with the last one. -1 is no handle. */
    public static void releaseResource(int h, int type) {
        // Only counted slots are touched: shared (-1), bank (-2) and 0 are left, and a count never
        // goes below 0.
        if (h >= 0 && owner[h] > 0 && --owner[h] == 0) {
            resources[h] = null;
        }
    }

    private static void free(int tag) {
        for (int i = 0; i < resources.length; i++) {
            // Any positive tag frees every counted slot, whatever its count; tag -1 frees only
            // shared slots.
            if (owner[i] == tag || tag > 0 && owner[i] > 0) {
                resources[i] = null;
                owner[i] = 0;
            }
        }
    }

    /** End of a screen: frees the animation data, and the images and tables they named unless loadCommon() keeps them. Banks stay. */
    public static void releaseAll() {
        // All counted handles go here, whether or not releaseResource was called for them.
        free(1);
        if (!common) free(-1);
    }

    /** From now on images and region tables named by animations stay loaded until releaseCommon(). */
    public static void loadCommon() {
        common = true;
    }

    public static void releaseCommon() {
        common = false;
        free(-1);
    }

    /**
     * A bank is the text bank r/id.txt that the menu screens draw from (bank 39 at start-up, a
     * screen's own bank from screenTable): it becomes the current table.
     */
    public static void loadBank(int id) {
        loadText(id);
    }

    public static void releaseBank() {
        releaseText();
    }

    // ----- map: layer 0 of 23 metrics, cell bytes, objects -----

    /**
     * Per layer 23 ints: [1] cols [2] rows [4] width px [5] height px [6] tile w [7] tile h
     * [10] [11] camera x, y px [12] [13] camera window w, h [22] the map's index from id 153.
     * mapInfo, mapData, mapSize and cameraValues are the same array.
     */
    public static int[] metrics = new int[23], mapInfo = metrics, mapData = metrics, mapSize = metrics,
            cameraValues = metrics;
    /** One byte a cell, row-major: bits 0-1 collision kind, 2-7 tile type. tileTypes, tileStates: the same array. */
    public static byte[] tileFlags, tileTypes, tileStates;
    /** Layer 0 is a TiledLayer. */
    public static Object[] layers = new Object[1];
    public static int layerCount, activeIndex, savedX;
    /** Background colour, entry event (-1 none), focus item and music id of the map. */
    public static int mapX, pendingItem = -1, focusItem = -1, screenId = -1;
    /** Objects, 5 shorts each: header, x1, y1, x2, y2 (px). */
    public static short[] spriteTable;
    public static int spriteCount;
    private static int[] mapList;
    private static int loadStep;

    /** A whole map at once (menu backgrounds). */
    public static void loadMap(int id, int a, int b, int c) {
        while (loadCell(id, a, b, c)) {
        }
    }

    /**
     * Loads map r/id.txt one step a call, true while more remains. The map is one number list:
     * cols rows tileW tileH tilesetId bgColour musicId entryEvent focusItem, cols*rows tile
     * indices (0 = empty), cols*rows cell bytes, the object count and 5 shorts per object.
     * The other arguments are not pinned down by the callers and change nothing.
     */
    public static boolean loadCell(int id, int a, int variant, int c) {
        // Each call does one of three steps: read the list, build the tile layer, then cells,
        // objects and metrics.
        if (loadStep == 0) {
            mapList = loadInts(id);
            loadStep = 1;
            return true;
        }
        int[] m = mapList;
        // Example: cols 20, rows 15 give 300 cells, tile indices m[9..308], cell bytes m[309..608]
        // and the object count at m[609].
        int cols = m[0], rows = m[1], cells = cols * rows;
        if (loadStep == 1) {
            // The tileset is r/<m[4]>.png; if it is missing, loadSprite gives null and this
            // throws.
            TiledLayer t = new TiledLayer(cols, rows, Assets.loadSprite(m[4], 0).images[0], m[2], m[3]);
            for (int i = 0; i < cells; i++) t.setCell(i % cols, i / cols, m[9 + i]);
            layers[0] = t;
            loadStep = 2;
            return true;
        }
        tileFlags = tileTypes = tileStates = new byte[cells];
        for (int i = 0; i < cells; i++) tileFlags[i] = (byte) m[9 + cells + i];
        int p = 9 + 2 * cells;
        spriteCount = m[p++];
        spriteTable = new short[spriteCount * 5];
        for (int i = 0; i < spriteTable.length; i++) spriteTable[i] = (short) m[p++];
        // Clearing first puts the camera at (0, 0) for every new map.
        for (int i = 0; i < 23; i++) metrics[i] = 0;
        metrics[1] = cols;
        metrics[2] = rows;
        metrics[4] = cols * m[2];
        metrics[5] = rows * m[3];
        metrics[6] = m[2];
        metrics[7] = m[3];
        // The camera window starts as the whole view.
        metrics[12] = viewWidth;
        metrics[13] = viewHeight;
        metrics[22] = id - 153;
        mapX = m[5];
        screenId = m[6];
        pendingItem = m[7];
        focusItem = m[8];
        layerCount = 1;
        activeIndex = 0;
        savedX = 0;
        mapList = null;
        // With loadStep back at 0, the next call starts a new map.
        loadStep = 0;
        return false;
    }

    /** Drops the level map and gives the menus the whole screen again. */
    public static void reset() {
        clearLayers();
        tileFlags = tileTypes = tileStates = null;
        spriteTable = null;
        spriteCount = 0;
        mapList = null;
        loadStep = 0;
        setViewport(0, 0, width, height);
    }

    public static void clearLayers() {
        layers[0] = null;
        layerCount = 0;
    }

    /** A TiledLayer paints from its cells every frame: nothing is buffered to refresh. */
    public static void flush(int layer) {
    }

    /** Size of the layer's camera window. */
    public static void setLayerSize(int layer, int w, int h, boolean b) {
        metrics[layer * 23 + 12] = w;
        metrics[layer * 23 + 13] = h;
    }

    // ----- cells (coordinates 24.8) -----

    private static int cellIndex(int layer, int x, int y) {
        // Example: x = 0x2300 (35 px) with 16 px tiles lies in column 2. Negative positions and
        // positions past the right or bottom edge give -1.
        int k = layer * 23;
        if (tileFlags == null || x < 0 || y < 0) return -1;
        int col = (x >> 8) / metrics[k + 6], row = (y >> 8) / metrics[k + 7];
        return col < metrics[k + 1] && row < metrics[k + 2] ? row * metrics[k + 1] + col : -1;
    }

    /** Collision kind of the cell at (x, y): 0 free, 1 wall, 2 breakable, 3 blocks units; off the map 1. */
    public static int cellAt(int layer, int x, int y) {
        int i = cellIndex(layer, x, y);
        // Anything off the map reads as a wall.
        return i < 0 ? 1 : tileFlags[i] & 3;
    }

    private static boolean blocked(int layer, int x, int y, boolean allow3) {
        int c = cellAt(layer, x, y);
        // && binds tighter than ||, so kind 3 blocks only when allow3 is false.
        return c == 1 || c == 2 || c == 3 && !allow3;
    }

    /** Bit d set when the neighbour in direction d (0 up, 1 right, 2 down, 3 left) is blocked, 0x10 when this cell is; allow3 lets kind 3 pass. */
    public static int collide(int layer, int x, int y, boolean allow3) {
        // The neighbours are one tile away, and the tile size is shifted into 24.8.
        int w = metrics[layer * 23 + 6] << 8, h = metrics[layer * 23 + 7] << 8;
        return (blocked(layer, x, y, allow3) ? 0x10 : 0) | (blocked(layer, x, y - h, allow3) ? 1 : 0)
                | (blocked(layer, x + w, y, allow3) ? 2 : 0) | (blocked(layer, x, y + h, allow3) ? 4 : 0)
                | (blocked(layer, x - w, y, allow3) ? 8 : 0);
    }

    /** Sets the collision kind of the cell at (x, y), keeping its tile type. */
    public static void setCellFlag(int layer, int x, int y, byte v) {
        int i = cellIndex(layer, x, y);
        // v is meant to be 0-3; higher bits in v would also change the tile type.
        if (i >= 0) tileFlags[i] = (byte) (tileFlags[i] & ~3 | v);
    }

    /** setCellFlag for every cell under the rectangle. */
    public static void setCellRect(int layer, int l, int t, int r, int b, byte v) {
        cellRect(layer, null, l, t, r, b, v);
    }

    /** Writes (cell index << 8 | cell byte) of each non-free cell under the rectangle into out; returns how many. */
    public static int queryRect(int layer, int[] out, int l, int t, int r, int b) {
        return cellRect(layer, out, l, t, r, b, (byte) 0);
    }

    private static int cellRect(int layer, int[] out, int l, int t, int r, int b, byte v) {
        int k = layer * 23, cols = metrics[k + 1], w = metrics[k + 6], h = metrics[k + 7], n = 0;
        if (tileFlags == null) return 0;
        // r and b are exclusive: with 16 px tiles, r = 0x2000 (32 px) ends in column 1, not 2.
        int c1 = Math.min(cols - 1, ((r - 1) >> 8) / w), r1 = Math.min(metrics[k + 2] - 1, ((b - 1) >> 8) / h);
        // The start is clamped to 0, so a box partly off the top or left still works.
        for (int row = Math.max(0, (t >> 8) / h); row <= r1; row++) {
            for (int col = Math.max(0, (l >> 8) / w); col <= c1; col++) {
                int i = row * cols + col;
                if (out == null) {
                    tileFlags[i] = (byte) (tileFlags[i] & ~3 | v);
                } else if ((tileFlags[i] & 3) != 0 && n < out.length) {
                    // Example: cell 37 with byte 0x0D gives 0x250D. Cells beyond out.length are
                    // dropped, so the count never exceeds it.
                    out[n++] = i << 8 | tileFlags[i] & 255;
                }
            }
        }
        return n;
    }

    /** Centre of the cell that holds x (24.8). */
    public static int alignCellX(int layer, int x) {
        int w = metrics[layer * 23 + 6];
        // Example: 16 px tiles, x = 0x2300 (35 px) gives the centre of column 2, 40 px = 0x2800.
        return ((x >> 8) / w * w + (w >> 1)) << 8;
    }

    public static int alignCellY(int layer, int y) {
        int h = metrics[layer * 23 + 7];
        return ((y >> 8) / h * h + (h >> 1)) << 8;
    }

    /** Depth of a y (px) for drawing order: its row, below 1024. */
    public static int rowFrame(int layer, int y) {
        int r = y / metrics[layer * 23 + 7];
        // Rows above the map give 0 and rows past 1023 give 1023.
        return r < 0 ? 0 : r > 1023 ? 1023 : r;
    }

    public static int regionEvent = -1, regionArea = -1, terrainType = -1;

    /**
     * Tests the box (24.8) against the map's region objects: header 0x2000 | n = event region
     * (n: event bits 0-11, 0x1000 trigger on entry) -> regionEvent; 0x4000 without 0x1000 = exit
     * -> regionArea (record index << 16 | header); 0x6000 | kind = terrain -> terrainType. Each is
     * -1 when none touches. Returns non-zero when any does.
     */
    public static int probeTerrain(int l, int t, int r, int b) {
        regionEvent = regionArea = terrainType = -1;
        l >>= 8;
        t >>= 8;
        r >>= 8;
        b >>= 8;
        for (int i = 0, p = 0; i < spriteCount; i++, p += 5) {
            short[] s = spriteTable;
            // Overlap test in px, with edges inclusive on both sides.
            if (l > s[p + 3] || r < s[p + 1] || t > s[p + 4] || b < s[p + 2]) continue;
            // The mask stops the sign of the short from spreading; the type is the top three bits.
            int h = s[p] & 0xFFFF, type = h & 0xE000;
            // A later matching object overwrites an earlier one. The 0x1000 bit stays in
            // regionEvent.
            if (type == 0x2000) regionEvent = h & 0x1FFF;
            else if (type == 0x4000 && (h & 0x1000) == 0) regionArea = i << 16 | h;
            else if (type == 0x6000) terrainType = h & 0x1FFF;
        }
        return regionEvent != -1 || regionArea != -1 || terrainType != -1 ? 1 : 0;
    }

    // ----- camera and drawing -----

    private static int clamp(int v, int max) {
        // When the map is smaller than the window, max is at most 0 and the camera is pinned to 0.
        return v > max ? (max > 0 ? max : 0) : v < 0 ? 0 : v;
    }

    /** Centres the layer's camera window on (x, y) px, kept inside the map. */
    public static void placeAt(int layer, int x, int y, boolean b1, boolean b2) {
        int k = layer * 23;
        // Example: window 176, map 320, x 300 gives 212, clamped to 144.
        metrics[k + 10] = clamp(x - (metrics[k + 12] >> 1), metrics[k + 4] - metrics[k + 12]);
        metrics[k + 11] = clamp(y - (metrics[k + 13] >> 1), metrics[k + 5] - metrics[k + 13]);
    }

    /** Sets the camera's top-left (px) as given. */
    public static void scrollLayer(int layer, int x, int y, boolean b1, boolean b2) {
        metrics[layer * 23 + 10] = x;
        metrics[layer * 23 + 11] = y;
    }

    /** Map position to view position, both 24.8. */
    public static int screenX(int layer, int x) {
        return x - (metrics[layer * 23 + 10] << 8);
    }

    public static int screenY(int layer, int y) {
        return y - (metrics[layer * 23 + 11] << 8);
    }

    /** Map position to view position, both px. */
    public static int toScreenX(int layer, int x) {
        return x - metrics[layer * 23 + 10];
    }

    public static int toScreenY(int layer, int y) {
        return y - metrics[layer * 23 + 11];
    }

    /** Paints the layer's camera window with its top-left at (x, y). */
    public static void drawMap(int layer, Graphics g, int x, int y, boolean b) {
        TiledLayer t = (TiledLayer) layers[layer];
        if (t == null) return;
        // The clip is saved here and restored at the end, so later drawing is not cut to the map.
        int k = layer * 23, cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        x += originX;
        y += originY;
        g.clipRect(x, y, metrics[k + 12], metrics[k + 13]);
        // Placed so that the camera's top-left lands on (x, y).
        t.setPosition(x - metrics[k + 10], y - metrics[k + 11]);
        t.paint(g);
        g.setClip(cx, cy, cw, ch);
    }

    /** A transition runs while active (started by setting active, phase 0): stripes of the colour thin out over 8 frames. */
    public static boolean active;
    public static int phase, resetCounter;

    public static void drawFade(Graphics g, int colour) {
        if (!active) return;
        g.setColor(colour);
        // Stripes are 8 px apart: at phase 0 they fill the view, and at phase 7 each is 1 px tall.
        for (int y = 0; y < viewHeight; y += 8) g.fillRect(originX, originY + y, viewWidth, 8 - phase);
        // phase is reset, so the next transition starts full again.
        if (++phase >= 8) {
            active = false;
            phase = 0;
        }
    }

    /** Fills the rectangle (screen coordinates) with frame frame of s on a tw x th grid from (x, y). */
    public static void drawTiled(Graphics g, int x, int y, int w, int h, Sprite s, int frame, int tw, int th) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int j = 0; j < h; j += th) {
            // Tiles that run past the rectangle are cut by the clip.
            for (int i = 0; i < w; i += tw) g.drawImage(s.frames[frame], x + i, y + j, 20);
        }
        g.setClip(cx, cy, cw, ch);
    }

    private static Sprite2 scratch;

    /** Frame frame of animation anim of the animation data at (x, y); the other arguments change nothing. */
    public static void drawSprite(Graphics g, int x, int y, int anim, int frame, int p6, boolean b, int p8, byte[] data) {
        // One Sprite2 serves every call; each call overwrites its state.
        if (scratch == null) scratch = new Sprite2();
        scratch.data = data;
        // Animation entries follow the 1 + 2 * d[0] header bytes, 4 bytes each: d[0] = 2 and anim
        // 1 give offset 9.
        scratch.animEntryOffset = 1 + (data[0] << 1) + (anim << 2);
        scratch.loadFrame(frame);
        scratch.draw(g, originX + x, originY + y);
    }

    /** The image of s in the view: align 1 centres it across, 4 down. */
    public static void drawSprite(Graphics g, Sprite s, byte align) {
        Image im = s.frames[0];
        g.drawImage(im, originX + ((align & 1) != 0 ? viewWidth - im.getWidth() >> 1 : 0),
                originY + ((align & 4) != 0 ? viewHeight - im.getHeight() >> 1 : 0), 20);
    }

    /** Frames of animation anim. */
    public static int frameCount(int anim, byte[] data) {
        return data[1 + (data[0] << 1) + (anim << 2) + 1] & 0xFF;
    }

    /** Ticks frame frame of animation anim is held, -1 when it has no timing word. */
    public static int findFrame(int frame, int anim, byte[] data) {
        // Frame offsets start 2 bytes into the entry, 2 bytes each, little-endian and relative to
        // the entry.
        int e = 1 + (data[0] << 1) + (anim << 2), p = e + 2 + (frame << 1);
        int r = e + ((data[p + 1] & 0xFF) << 8) + (data[p] & 0xFF);
        // Bit 1 marks a timing byte, which follows runs of 7-, 5- and 3-byte entries whose counts
        // are at r+1, r+2 and r+3.
        if ((data[r] & 2) == 0) return -1;
        return data[r + 4 + (data[r + 1] & 0xFF) * 7 + (data[r + 2] & 0xFF) * 5 + (data[r + 3] & 0xFF) * 3] & 0xFF;
    }

    /** Frames drawn since the state began. */
    public static int frameCount;

    // ----- numbers, bytes and bits -----

    /** Uniform in [lo, hi]. */
    public static int random(int lo, int hi) {
        // >>> 1 keeps the value non-negative before %; random(1, 6) gives 1 to 6. hi <= lo always
        // returns lo.
        return hi <= lo ? lo : lo + (MainApp.random.nextInt() >>> 1) % (hi - lo + 1);
    }

    /** Little-endian. */
    public static short readShort(byte[] b, int off) {
        // Example: {0x34, 0x12} gives 0x1234; the cast to short drops the sign extension of the
        // high byte.
        return (short) (b[off] & 0xFF | b[off + 1] << 8);
    }

    public static void writeShort(byte[] b, int off, short v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    public static int readInt(byte[] b, int off) {
        // The top byte is left unmasked because it supplies the sign.
        return b[off] & 0xFF | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | b[off + 3] << 24;
    }

    public static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> 8 * i);
    }

    /** Bit byteOff * 8 + index * width + k, most significant bit of a byte first. */
    public static boolean testBits(byte[] b, int index, int k, int width, int byteOff) {
        // Example: byteOff 2, index 3, width 4, k 1 give bit 29: byte 3, mask 0x04.
        int bit = (byteOff << 3) + index * width + k;
        return (b[bit >> 3] & 0x80 >> (bit & 7)) != 0;
    }

    public static void setBits(byte[] b, int index, int k, int width, int byteOff) {
        int bit = (byteOff << 3) + index * width + k;
        // Only sets; nothing here clears a bit.
        b[bit >> 3] |= 0x80 >> (bit & 7);
    }

    // ----- dialog box -----

    /** Message shown; its text (null when none); speaker (letter - 'a', -1 none) now and a frame ago. */
    public static int scriptId;
    public static char[] dialogText;
    public static int speaker = -1, lastSpeaker = -1;
    /** Height of the box, which stands on the bottom of the view. */
    public static int dialogOffset;
    /**
     * 31 opened (the caller loads portraits and sets 34), 34 showing, 33 a choice was made (the
     * caller judges it into resultCode: 2 go on, 3 success, 4 failure), 32 finished.
     */
    public static int dialogState, dialogFlags, dialogParams, dialogArg, resultCode;
    /** Input mode (2 = no pause key, no shop); set by the game. */
    public static int viewMode;
    private static int dialogPos, dialogWidth, dialogPhase, choiceCount, choice, choiceAt, choiceEnd,
            choiceLine, pageSpeaker, noticeValue;

    /**
     * Opens message msg: string msg of the current text table. "@x" starts a page spoken by x,
     * "[A|B]" is a choice between A and B, '%' shows the number given to showNotice. After the
     * last choice, '~' parts what shows when the choice is judged a success from what shows on a
     * failure. A missing message finishes at once.
     */
    public static void openDialog(int msg, int a, int width, int b, int c, int d) {
        String s = string(msg);
        scriptId = dialogArg = msg;
        // An empty or missing message has no text and is finished (32) at once.
        dialogText = s.length() > 0 ? s.toCharArray() : null;
        dialogState = dialogText == null ? 32 : 31;
        dialogFlags &= ~1;
        dialogWidth = width;
        dialogPos = dialogPhase = choiceCount = choice = noticeValue = resultCode = dialogParams = 0;
        speaker = lastSpeaker = -1;
        for (int i = 0; i < s.length(); i++) {
            // Counts every '[' in the whole message, not just those on the current page.
            if (s.charAt(i) == '[') choiceCount++;
        }
    }

    /** The number '%' stands for in the open message. */
    public static void showNotice(int a, int b, int value, Object o, int c, int d) {
        noticeValue = value;
    }

    /**
     * Lays out the page at dialogPos: a full box or a later '@' ends it, a choice ends it when a
     * line is left for the options. Draws it at (x, y) when g != null; returns where it ends.
     */
    private static int layoutPage(Graphics g, int x, int y) {
        char[] t = dialogText;
        int n = t.length, i = dialogPos, w = dialogWidth - 8, lh = FONT.getHeight();
        // Lines that fit in the box: a height of 48 with 12 px lines gives 3, and never fewer than
        // 1.
        int lines = Math.max(1, (dialogOffset - 8) / lh), line = 0, lw = 0;
        pageSpeaker = speaker;
        // When '@' markers follow each other, the last one names the speaker.
        while (i + 1 < n && t[i] == '@') {
            // | 0x20 lowercases, so "@B" and "@b" both give 1.
            pageSpeaker = (t[i + 1] | 0x20) - 'a';
            i += 2;
        }
        choiceAt = -1;
        StringBuffer sb = new StringBuffer();
        if (g != null) {
            g.setFont(FONT);
            g.setColor(TEXT);
        }
        for (; i < n && t[i] != '@' && t[i] != '~'; i++) {
            if (t[i] == '[') {
                // Options need a line of their own: the next one if the current line already has
                // text.
                if ((lw > 0 ? line + 1 : line) < lines) {
                    choiceAt = i;
                    choiceLine = lw > 0 ? line + 1 : line;
                }
                // Without room the page still ends before the '[', and the choice opens the next
                // page.
                break;
            }
            String c = t[i] == '%' ? Integer.toString(noticeValue) : String.valueOf(t[i]);
            int cw = FONT.stringWidth(c);
            if (lw > 0 && lw + cw > w) {
                if (g != null) g.drawString(sb.toString(), originX + x, originY + y + line * lh, 20);
                sb.setLength(0);
                lw = 0;
                // A full box ends the page mid-text; the next page goes on from i.
                if (++line == lines) break;
            }
            sb.append(c);
            lw += cw;
        }
        // The last, partly filled line.
        if (g != null && line < lines) g.drawString(sb.toString(), originX + x, originY + y + line * lh, 20);
        if (choiceAt >= 0) {
            int bar = choiceAt + 1, e;
            while (bar < n && t[bar] != '|' && t[bar] != ']') bar++;
            for (e = bar; e < n && t[e] != ']'; e++) {
            }
            // An unclosed choice runs to the end of the text.
            choiceEnd = e < n ? e + 1 : n;
            if (g != null) {
                int oy = originY + y + choiceLine * lh, ox = originX + x + 12;
                g.drawString(new String(t, choiceAt + 1, bar - choiceAt - 1), ox, oy, 20);
                // The second option takes the right half; with no '|' only one option shows.
                if (bar < e) g.drawString(new String(t, bar + 1, e - bar - 1), ox + (w >> 1), oy, 20);
                drawChar(g, (char) 177, x + (choice == 0 ? 0 : w >> 1), y + choiceLine * lh, 0, -1);
            }
        }
        return i;
    }

    /** The box at (x, y), width as opened, height dialogOffset; tick blinks the "more" arrow. */
    public static void drawDialog(Graphics g, int tick, int x, int y, int f) {
        if (dialogText == null) return;
        // Keeps the previous frame's speaker so the caller can see a change.
        lastSpeaker = speaker;
        g.setColor(0x484838);
        g.fillRect(originX + x, originY + y, dialogWidth, dialogOffset);
        g.setColor(0x693F00);
        g.drawRect(originX + x, originY + y, dialogWidth - 1, dialogOffset - 1);
        int end = layoutPage(g, x + 4, y + 4);
        speaker = pageSpeaker;
        // Bit 3 of tick blinks the arrow: 8 ticks on, 8 off.
        if (choiceAt < 0 && end < dialogText.length && (tick & 8) != 0) {
            drawChar(g, (char) 176, x + dialogWidth - 14, y + dialogOffset - FONT.getHeight() - 2, 0, -1);
        }
    }

    /** FIRE, '5' or a soft key turns the page or takes the choice; up/left and down/right move the choice. */
    public static void handleDialogKey(int key) {
        // Keys count only while showing (34); in 31 and 33 the caller has not finished its part.
        if (dialogState != 34) return;
        // Laid out again to learn where the page ends and whether it holds a choice. 42 below is
        // '*'.
        int end = layoutPage(null, 0, 0);
        boolean ok = key == 8 || key == 53 || key == -5 || key == 42;
        if (choiceAt >= 0) {
            if (key == 1 || key == 2) {
                choice = 0;
            } else if (key == 5 || key == 6) {
                choice = 1;
            } else if (ok) {
                dialogArg = scriptId;
                // first option 0, the choice's number from 1, and how many the message has
                dialogParams = choice << 16 | ++dialogPhase << 8 | choiceCount;
                resultCode = 0;
                dialogState = 33;
            }
        } else if (ok) {
            dialogPos = end;
            // A '~' here ends the text shown on success.
            if (end >= dialogText.length || dialogText[end] == '~') dialogState = 32;
        }
    }

    /**
     * Also takes the caller's judgement of a choice: 2 and 3 go on after the choice (up to a '~'),
     * failure (4) goes on after the '~' that follows it, or ends the dialog when there is none.
     */
    public static boolean isDialogFinished() {
        if (dialogState == 33 && resultCode != 0) {
            dialogPos = choiceEnd;
            choice = 0;
            if (resultCode == 4) {
                // Skips past the next '~', so the failure text starts right after it.
                while (dialogPos < dialogText.length && dialogText[dialogPos++] != '~') {
                }
            }
            // Ends at the end of the text or at a further '~'; otherwise the box shows again (34).
            dialogState = dialogPos >= dialogText.length || dialogText[dialogPos] == '~' ? 32 : 34;
        }
        return dialogState == 32;
    }
}

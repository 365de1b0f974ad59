import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameListener2, Runnable {
    public static int creditsX;
    public static int creditsY;
    public static byte PLAYER_DEAD;
    public static Sprite PLAYER_BACK;
    public static Sprite2 hero;
    public static int PLAYER_RACE;
    public static Sprite PLAYER_STATE;
    public static Sprite PLAYER_EQUIP_SLOT3;
    public static int[] PLAYER_POINTS;
    public static short[] optionIds;
    public static int GAME_STATE_LITE;
    public static char[] altText;
    public static short[] table445;
    public static int[] monsterInfo;
    public static int[] objectInfo;
    public static short[] resourcePairs;
    public static short[] table448;
    public static byte[] table449;
    public static byte[] monsterData;
    public static byte[] objectData;
    public static short[] table442;
    public static short[] table441;
    public static byte[] table443;
    public static byte[] table438;
    public static byte[] table450;
    public static int loadPhase;
    public static char[] levelText;
    public static int[] levelTextOffsets;
    public static Sprite2[] ITEM_NODES;
    public static Sprite[] bankSprites;
    public static int[] PLAYER_HP;
    public static int[] PLAYER_MP;
    public static int[] resourceIds;
    public static byte[] loadedKinds;
    public static byte[] kindSlots;
    public static int loadedCount;
    public static int pendingLinked;
    public static int scanPos;
    public static int queueCount;
    public static short[] queueX;
    public static short[] queueY;
    // queueFlags: bit 1 skips the entry, bit 2 marks it spawned, bit 4 marks it inside the view.
    public static int[] queueFlags;
    public static int[] queueInfo;
    public static int[] queueParams;
    public static int statusFlags;
    public static int auxCounter;
    public static byte[] savedFlags;
    public static int savedFlagCount;
    public static int optionFlags;
    private static String[] guardKeys;
    private static long guardBase;
    private int instanceValue;
    // Guard values: each method runs only when guardHash(guardKeys[n]) - guardBase equals its value.
    private static int guard0 = 1331176088;
    private static long guard1 = 64435072;
    private static int guard2 = 1502213064;
    private static long guard3 = 456141970;
    private static int guard4 = 554865183;
    private static long guard5 = 1402451375;
    private static long guard7 = 3173054;
    private static int guard10 = 1335978771;
    private static long guard11 = 554865183;
    private static long guard13 = -118896482;
    private static int guard14 = 1402451375;
    private static long guard15 = -2085318102;
    private static long guard17 = -1327926318;
    private static long guard19 = 1788025160;

    /**
     * Draws the overlay for the current GameCanvas2.state. States not listed draw nothing.
     */
    public static final void drawState(Graphics g) {
        if (guard19 != guardHash(guardKeys[19]) - guardBase) {
            return;
        }
        switch (GameCanvas2.state) {
            case 2:
                Engine.drawPanel(0, g, 0, Engine.viewHeight - Engine.layout[5], false);
                int i = Engine.textAreaHeight(PLAYER_POINTS[32]);
                renderEffects(g, 0);
                hero.draw(g, Engine.viewWidth >> 1, (Engine.viewHeight >> 1) - 20);
                hero.advanceFrame();
                int w = PLAYER_BACK.images[0].getWidth();
                g.drawImage(PLAYER_BACK.images[0], ((Engine.viewWidth - w) >> 1) + Engine.viewX, ((Engine.viewHeight - i) + Engine.viewY) - 4, 20);
                int yPos = Engine.viewHeight - i;
                if ((PLAYER_POINTS[3] & 16777216) == 0 || altText == null) {
                    Engine.drawText(g, 12, Engine.viewWidth >> 1, yPos - 24, 11, Engine.viewWidth, 0, PLAYER_POINTS[32]);
                    return;
                }
                // The shared Engine.text buffer is swapped for altText only for this one drawText
                // call. It is then restored and re-indexed, so later text lookups go back to the
                // normal table.
                char[] rc = Engine.text;
                Engine.text = altText;
                Engine.indexText();
                Engine.drawText(g, 0, Engine.viewWidth >> 1, yPos - 24, 11, Engine.viewWidth, 0, PLAYER_POINTS[32]);
                Engine.text = rc;
                // Re-index after restoring, or the offsets would still describe altText.
                Engine.indexText();
                return;
            case 3:
                Engine.drawPanel(0, g, (Engine.viewWidth - Engine.layout[4]) >> 1, (Engine.viewHeight - Engine.layout[5]) >> 1, false);
                return;
            case 4:
                int scrWidth6 = Engine.screenWidth;
                int scrHeight6 = Engine.screenHeight;
                g.setColor(0);
                g.setClip(0, 0, scrWidth6, scrHeight6);
                g.fillRect(0, 0, scrWidth6, scrHeight6);
                // The credits move 1 px left and 2 px up per frame. When they have scrolled fully
                // off screen, they wrap back to the right or bottom edge.
                creditsX--;
                creditsY -= 2;
                if (creditsX <= 0 - GameCanvas2.font.stringWidth("*：返回") - 20) {
                    creditsX = Engine.screenWidth;
                }
                // The wrap happens once the whole block of dialogueLines[3] plus one extra line
                // has passed above the top.
                if (creditsY <= 0 - (GameCanvas2.lineHeight * (GameTextTable.dialogueLines[3].length + 1))) {
                    creditsY = (Engine.screenHeight - GameCanvas2.lineHeight) - 5;
                }
                g.setColor(16777215);
                for (int i22 = 0; i22 < GameTextTable.dialogueLines[3].length; i22++) {
                    // Only lines whose y lies within the screen are drawn. Each row is lineHeight
                    // + 1 pixels apart.
                    if (creditsY + ((GameCanvas2.lineHeight + 1) * i22) >= 0 && creditsY + ((GameCanvas2.lineHeight + 1) * i22) <= Engine.screenHeight) {
                        g.drawString(GameTextTable.dialogueLines[3][i22], (Engine.screenWidth - GameCanvas2.font.stringWidth(GameTextTable.dialogueLines[3][i22])) / 2, creditsY + ((GameCanvas2.lineHeight + 1) * i22), 0);
                    }
                }
                return;
            case 5:
                int x2 = (Engine.viewWidth - Engine.layout[4]) >> 1;
                int y2 = (Engine.viewHeight - Engine.layout[5]) >> 1;
                Engine.drawPanel(0, g, x2, y2, false);
                int x22 = x2;
                int y22 = y2;
                for (int i2 = 0; i2 < 3; i2++) {
                    if (i2 == PLAYER_POINTS[18]) {
                        Assets.drawSprite(g, PLAYER_BACK, Engine.viewX + x22 + (-24), Engine.viewY + y22, 20, 0, 36, 72, 12, 0);
                    }
                    if (PLAYER_POINTS[11] != 0 && (readBits(i2, 0, 8) & 1) != 0) {
                        g.setColor(5046272);
                        int i5 = x22 + 96 + 32;
                        int lockSkin = y22 + 0;
                        if ((readBits(i2, 31, 8) & 255 & 2) == 0) {
                            g.drawRect(Engine.viewX + i5 + 0, lockSkin + Engine.viewY + 1, 9, 9);
                        } else {
                            g.drawImage(PLAYER_STATE.images[0], (Engine.viewX + i5) - 1, lockSkin + Engine.viewY, 20);
                        }
                        int i52 = x22 + 96 + 32;
                        if ((readBits(i2, 31, 8) & 255 & 4) == 0) {
                            g.drawRect(Engine.viewX + i52 + 12, lockSkin + Engine.viewY + 1, 9, 9);
                        } else {
                            g.drawImage(PLAYER_EQUIP_SLOT3.images[0], ((Engine.viewX + i52) + 12) - 1, lockSkin + Engine.viewY, 20);
                        }
                        // Maps the 8-bit field to a percentage: 199 gives 100, 100 gives 50. A
                        // result of 0 is raised to 1 below, so a set slot never shows 0%.
                        int i6 = ((readBits(i2, 4, 8) & 255) * 100) / 199;
                        if (i6 == 0) {
                            i6 = 1;
                        }
                        if (i6 == 90) {
                            i6 = 100;
                        }
                        Engine.drawChar(g, '%', Engine.drawNumber(g, i6, (x22 + 96) - 45, (y22 + 12) - 12, 0, false, 14, PLAYER_POINTS[32]), (y22 + 12) - 12, 0, -1);
                    } else {
                        // A slot that is not in use always shows the number 0.
                        Engine.drawNumber(g, 0, (x22 + 96) - 45, (y22 + 12) - 12, 0, false, 14, PLAYER_POINTS[32]);
                    }
                    y22 += 24;
                }
                return;
            case 7:
                int scrWidth7 = Engine.screenWidth;
                int scrHeight7 = Engine.screenHeight;
                g.setColor(0);
                g.setClip(0, 0, scrWidth7, scrHeight7);
                g.fillRect(0, 0, scrWidth7, scrHeight7);
                creditsX--;
                creditsY -= 2;
                if (creditsX <= 0 - GameCanvas2.font.stringWidth("*：返回") - 20) {
                    creditsX = Engine.screenWidth;
                }
                // This is the same wrap rule as state 4, but for dialogueLines[1].
                if (creditsY <= 0 - (GameCanvas2.lineHeight * (GameTextTable.dialogueLines[1].length + 1))) {
                    creditsY = (Engine.screenHeight - GameCanvas2.lineHeight) - 5;
                }
                g.setColor(16777215);
                for (int i23 = 0; i23 < GameTextTable.dialogueLines[1].length; i23++) {
                    if (creditsY + ((GameCanvas2.lineHeight + 1) * i23) >= 0 && creditsY + ((GameCanvas2.lineHeight + 1) * i23) <= Engine.screenHeight) {
                        g.drawString(GameTextTable.dialogueLines[1][i23], (Engine.screenWidth - GameCanvas2.font.stringWidth(GameTextTable.dialogueLines[1][i23])) / 2, creditsY + ((GameCanvas2.lineHeight + 1) * i23), 0);
                    }
                }
                return;
            case 8:
                g.setColor(0);
                g.fillRect(Engine.viewX, Engine.viewY, Engine.viewWidth, Engine.viewHeight);
                return;
            case 11:
                int pl = Engine.textWidth(PLAYER_POINTS[32], 1);
                int pr = Engine.textWidth(PLAYER_POINTS[32], 2);
                int labelWidth = 0;
                for (int i3 = 0; i3 < optionIds.length; i3++) {
                    int w2 = Engine.textWidth(PLAYER_POINTS[32], optionIds[i3]);
                    if (w2 > labelWidth) {
                        labelWidth = w2;
                    }
                }
                // The row width is the widest label, plus the wider of the two value texts, plus
                // two arrow glyphs and 22 px of padding. The rows are centred using this width.
                int rowWidth = labelWidth + Math.max(pl, pr) + Engine.drawChar(null, '\u00b3', 0, 0, PLAYER_POINTS[32], -1) * 2 + 10 + 12;
                int x4 = (Engine.viewWidth - rowWidth) >> 1;
                int y4 = 36 + ((Engine.viewHeight - 72 - optionIds.length * 15) >> 1);
                int selFrame = 0;
                for (int i4 = 0; i4 < optionIds.length; i4++) {
                    Engine.drawText(g, optionIds[i4], x4, y4, 0, 0, 0, PLAYER_POINTS[32]);
                    // Passing a null Graphics only measures the glyph. The arrows are drawn only
                    // on the selected row, but the layout is the same on every row.
                    int x42 = Engine.drawChar(PLAYER_POINTS[18] == i4 ? g : null, '\u00b3', x4 + (labelWidth + 10), y4, PLAYER_POINTS[32], -1);
                    x42 += 4;
                    switch (optionIds[i4]) {
                        case 3:
                            // Only option ids 3 and 4 set selFrame. Any other id reuses the value
                            // from the previous row.
                            selFrame = !Assets.isSoundOn() ? 1 : 2;
                            break;
                        case 4:
                            selFrame = (optionFlags & 1) != 0 ? 1 : 2;
                            break;
                    }
                    Engine.drawText(g, selFrame, x42, y4, 65536, 0, 0, PLAYER_POINTS[32]);
                    int x43 = x42 + GameCanvas2.font.stringWidth("开");
                    x43 += 4;
                    Engine.drawChar(PLAYER_POINTS[18] == i4 ? g : null, '\u00b1', x43, y4, PLAYER_POINTS[32], -1);
                    y4 += 19;
                }
                return;
            default:
                return;
        }
    }

    public static final void drawScrollTrack(Graphics g, int sX, int sY, boolean sA) {
        if (guard1 != guardHash(guardKeys[1]) - guardBase || PLAYER_BACK == null) {
            return;
        }
        if (sA) {
            // Rounds sX up to whole 12 px tiles. For example, sX = 25 gives 3 tiles.
            int count = ((sX + 12) - 1) / 12;
            int x = 0;
            for (int i = 0; i < count; i++) {
                g.drawRegion(PLAYER_BACK.images[0], 168, 0, 12, 36, 1, Engine.viewX + x, Engine.viewY + sY + (-36), 20);
                x += 12;
            }
            return;
        }
        g.drawRegion(PLAYER_BACK.images[0], 0, 0, 168, 36, 0, Engine.viewX + sX + (-168), Engine.viewY, 20);
    }

    public static final void initScroll(int beginIndex, int len, boolean useItemInfo) {
        if (guard2 != guardHash(guardKeys[2]) - guardBase) {
            return;
        }
        // Packs len into the high 16 bits and beginIndex into the low 16 bits. Both are limited to
        // 0..65535.
        PLAYER_POINTS[29] = ((len & 65535) << 16) | (65535 & beginIndex);
        PLAYER_POINTS[28] = 0;
        // Positions are 24.8 fixed point. The text starts at the right edge of the view and ends
        // once it has moved its full width past the left edge.
        PLAYER_POINTS[26] = Engine.viewWidth << 8;
        PLAYER_POINTS[27] = (-Engine.textWidth(PLAYER_POINTS[32], (PLAYER_POINTS[28] * 1) + beginIndex)) << 8;
    }

    public static final boolean scrollStep(Graphics g) {
        if (guard3 != guardHash(guardKeys[3]) - guardBase) {
            return false;
        }
        PLAYER_POINTS[3] = PLAYER_POINTS[3] | 96;
        boolean rst = false;
        // Reads back the len that initScroll packed into the high half.
        int len = PLAYER_POINTS[29] >> 16;
        int y = Engine.viewHeight - 24;
        // Moves the text 1024 / 256 = 4 px left per call.
        PLAYER_POINTS[26] = PLAYER_POINTS[26] - 1024;
        // The text has fully left the view. Advance to the next text id, wrapping to 0 after len
        // entries, and restart it at the right edge.
        if (PLAYER_POINTS[26] < PLAYER_POINTS[27]) {
            rst = true;
            PLAYER_POINTS[28]++;
            if (PLAYER_POINTS[28] >= len) {
                PLAYER_POINTS[28] = 0;
            }
            PLAYER_POINTS[26] = Engine.viewWidth << 8;
            PLAYER_POINTS[27] = (-Engine.textWidth(PLAYER_POINTS[32], (PLAYER_POINTS[28] * 1) + (PLAYER_POINTS[29] & 65535))) << 8;
        }
        Engine.drawText(g, (PLAYER_POINTS[28] * 1) + (PLAYER_POINTS[29] & 65535), PLAYER_POINTS[26] >> 8, y - 10, 0, 0, 0, PLAYER_POINTS[32]);
        // Returns true only on the step where the scroll switched to a new line.
        return rst;
    }

    public static final void setPhase(int aa) {
        if (guard2 != guardHash(guardKeys[2]) - guardBase) {
            return;
        }
        loadPhase = aa;
    }

    public static final void runPhase() {
        if (guard15 != guardHash(guardKeys[15]) - guardBase) {
            return;
        }
        // Each call runs one load phase, then advances loadPhase. buildQueue can decrement
        // loadPhase so that the same phase repeats on the next call.
        switch (loadPhase) {
            case 0:
                allocateTables();
                initBanks();
                createPlayer();
                break;
            case 1:
                loadLevelData();
                resetState2();
                break;
            case 2:
                buildQueue(false, false, true);
                buildQueue(false, false, false);
                refreshCellFlags();
                break;
            case 3:
                // Phase 3 drops kindSlots, so buildQueue must not run after this phase.
                kindSlots = null;
                reset();
                break;
        }
        loadPhase++;
    }

    public static final void resetState2() {
        if (guard14 != guardHash(guardKeys[14]) - guardBase) {
            return;
        }
        allocateQueue();
        int n = 0;
        while (n < 16) {
            // Slots 1..16 of ITEM_NODES hold units. Slot 0 is kept for the hero.
            ITEM_NODES[1 + n] = new Unit(1 + n);
            n++;
        }
        for (int i = 0; i < loadedKinds.length; i++) {
            loadedKinds[i] = -1;
        }
        // kindSlots has 35 entries, one per resourceIds entry. A value of -1 means that kind has
        // no load slot yet.
        kindSlots = new byte[35];
        for (int i2 = 0; i2 < kindSlots.length; i2++) {
            kindSlots[i2] = -1;
        }
        scanPos = 0;
        loadedCount = 0;
        pendingLinked = -1;
        queueCount = 0;
    }

    public static final void allocateTables() {
        if (guard17 != guardHash(guardKeys[17]) - guardBase) {
            return;
        }
        bankSprites = new Sprite[3];
        PLAYER_HP = new int[4];
        PLAYER_MP = new int[16];
        ITEM_NODES = new Sprite2[17];
        resourceIds = new int[35];
        // 13 entries, matching the loadedCount < 13 limit in tryQueue.
        loadedKinds = new byte[13];
        clearTables();
        allocateSlots(30);
    }

    public static final void clearTables() {
        if (guard3 != guardHash(guardKeys[3]) - guardBase) {
            return;
        }
        // Sprites are released before their slots are cleared, so this must run before bankSprites
        // is dropped.
        if (bankSprites != null) {
            for (int i = 0; i < bankSprites.length; i++) {
                Assets.releaseSprite(bankSprites[i]);
                bankSprites[i] = null;
            }
        }
        if (PLAYER_HP != null) {
            for (int i2 = 0; i2 < PLAYER_HP.length; i2++) {
                PLAYER_HP[i2] = 0;
            }
        }
        if (PLAYER_MP != null) {
            for (int i3 = 0; i3 < PLAYER_MP.length; i3++) {
                PLAYER_MP[i3] = 0;
            }
        }
        if (resourceIds != null) {
            for (int i4 = 0; i4 < resourceIds.length; i4++) {
                resourceIds[i4] = -1;
            }
        }
    }

    public static final void releaseTables() {
        if (guard19 != guardHash(guardKeys[19]) - guardBase) {
            return;
        }
        // Each node gets onPause and the tables are cleared before any reference is nulled.
        releaseSlots();
        if (ITEM_NODES != null) {
            for (int i = 0; i < ITEM_NODES.length; i++) {
                if (ITEM_NODES[i] != null) {
                    ITEM_NODES[i].onPause();
                    ITEM_NODES[i] = null;
                }
            }
            clearTables();
        }
        ITEM_NODES = null;
        bankSprites = null;
        PLAYER_HP = null;
        PLAYER_MP = null;
        resourceIds = null;
        loadedKinds = null;
    }

    public static final void loadResources2() {
        if (guard0 != guardHash(guardKeys[0]) - guardBase) {
            return;
        }
        monsterInfo = Engine.loadInts(440);
        objectInfo = Engine.loadInts(447);
        resourcePairs = Engine.loadShorts(444);
        table448 = Engine.loadShorts(448);
        table449 = Engine.loadBytes(449);
        monsterData = Engine.loadBytes(439);
        objectData = Engine.loadBytes(446);
        table442 = Engine.loadShorts(442);
        table441 = Engine.loadShorts(441);
        table438 = Engine.loadBytes(438);
        table450 = Engine.loadBytes(450);
        table445 = Engine.loadShorts(445);
        table443 = Engine.loadBytes(443);
        Engine.loadText(263);
        // loadText leaves its result in Engine.text and Engine.textOffsets, so both must be
        // captured here, before another load replaces them.
        levelText = Engine.text;
        levelTextOffsets = Engine.textOffsets;
    }

    public static final void unloadResources() {
        if (guard11 != guardHash(guardKeys[11]) - guardBase) {
            return;
        }
        // Nulls exactly the fields that loadResources2 fills.
        monsterInfo = null;
        objectInfo = null;
        resourcePairs = null;
        table448 = null;
        table449 = null;
        monsterData = null;
        objectData = null;
        table443 = null;
        table442 = null;
        table441 = null;
        table438 = null;
        table450 = null;
        table445 = null;
        levelText = null;
        levelTextOffsets = null;
    }

    public static final void initBanks() {
        if (guard5 != guardHash(guardKeys[5]) - guardBase) {
            return;
        }
        bankSprites[0] = Assets.loadSprite(82, 0);
        bankSprites[1] = Assets.loadSprite(81, 0);
        bankSprites[2] = Assets.loadSprite(40, 0);
        int o = 0;
        // Loads the first four resource pairs into resourceIds[0..3]. disposeQueue(false) keeps
        // these four.
        for (int i = 0; i < 4; i++) {
            resourceIds[i] = Engine.loadResource(resourcePairs[o + 0], resourcePairs[o + 1], 3);
            o += 2;
        }
    }

    public static final void buildQueue(boolean z, boolean z2, boolean z3) {
        if (guard10 != guardHash(guardKeys[10]) - guardBase) {
            return;
        }
        int w0 = 0;
        int w1 = 0;
        int w2 = 0;
        int e = -1;
        int w = 0;
        // With z false the scan starts over from scratch. With z true it resumes at scanPos,
        // keeping kinds that are already loaded.
        if (!z) {
            scanPos = 0;
            loadedCount = 0;
            pendingLinked = -1;
            queueCount = 0;
            for (int i = 0; i < kindSlots.length; i++) {
                kindSlots[i] = -1;
            }
        }
        // Each object record is 5 shorts. The top three bits of the first short give its type.
        int nn = Engine.objectCount * 5;
        while (scanPos < nn) {
            int v = Engine.objects[scanPos] & 57344;
            // Only type 32768, and type 49152 without bit 0x1000, are queued. This is the same
            // filter allocateQueue uses to size the queue.
            if (v != 32768 && (v != 49152 || (Engine.objects[scanPos] & 0x1000) != 0)) {
                scanPos += 5;
                continue;
            }
            boolean h = false;
            int m;
            int n;
            if (v == 32768) {
                m = 1;
                short s1 = Engine.objects[scanPos];
                // For type 32768, bits 5..12 give the monster id and bits 0..4 give the offset
                // index.
                n = (s1 & 8160) >> 5;
                if (n == 17) {
                    h = true;
                } else {
                    if ((monsterInfo[(n * 5) + 4] & 1) == 0 && !z2) {
                        m = 1;
                        if (lookupTransition(1, n) >= 0) {
                            n = lookupTransition(1, n);
                        }
                    } else {
                        m = 2;
                    }
                    e = readOffset(readCellValue(6) - 153, (s1 & 31) >> 0);
                    if ((monsterInfo[(n * 5) + 4] & 2) != 0) {
                        statusFlags |= 2048;
                    }
                    // An entry whose saved flag is already set is skipped.
                    if (Engine.testBit(savedFlags, e, 0, 1, savedFlagCount)) {
                        if ((statusFlags & 2048) != 0) {
                            statusFlags |= 4096;
                        }
                        h = true;
                    }
                }
            } else {
                m = 3;
                short s1 = Engine.objects[scanPos];
                // For type 49152, bits 6..11 give the object id and bits 0..5 give the offset
                // index.
                n = (s1 & 4032) >> 6;
                if ((objectInfo[n * 2 + 0] & 16384) != 0) {
                    h = true;
                }
                e = readUnsigned16(readCellValue(6) - 153, (s1 & 63) >> 0);
                if (Engine.testBit(savedFlags, e, 0, 1, 33)) {
                    h = true;
                }
            }
            if (h) {
                scanPos += 5;
                continue;
            }
            scanPos++;
            short x = Engine.objects[scanPos++];
            scanPos++;
            int right = x + Engine.objects[scanPos++];
            int y2 = Engine.objects[scanPos++];
            // right holds the sum of the two x values, so x2 is their midpoint. For example, 10
            // and 30 give 20.
            int x2 = right >> 1;
            y2--;
            // Stay in this load phase and resume the scan on the next step.
            if (tryQueue(m, n, x2, y2, true, e, z3) && z) {
                loadPhase--;
                return;
            }
            // A monster can name a linked id. That id is loaded as a kind only, with no queue
            // entry, right after the monster itself.
            if (pendingLinked != -1) {
                if (tryQueue(1, pendingLinked, 0, 0, false, e, z3) && z) {
                    pendingLinked = -1;
                    loadPhase--;
                    return;
                }
                pendingLinked = -1;
            }
        }
    }

    public static final boolean tryQueue(int index, int id, int x1, int y1, boolean z, int building, boolean z2) {
        if (guard4 != guardHash(guardKeys[4]) - guardBase) {
            return false;
        }
        int pow = 0;
        int exp = 0;
        int extra = 0;
        boolean q = false;
        int pid;
        if (index != 1 && index != 2) {
            pid = objectData[(id * 5) + 0] & 255;
        } else {
            pid = monsterData[(id * 17) + 0] & 255;
        }
        // This maps a resource kind to its load slot. At most 13 distinct kinds get a slot.
        // Further new kinds keep fid -1.
        int fid = kindSlots[pid];
        if (index == 1) {
            pendingLinked = monsterData[(id * 17) + 13];
            if (pendingLinked != -1) {
                pendingLinked &= 255;
            }
        }
        // Returns true only when a new kind was given a slot. buildQueue uses this to spread the
        // loading over several steps.
        if (fid == -1 && loadedCount < 13) {
            loadedKinds[loadedCount] = (byte) pid;
            if (!z2) {
                short z3 = resourcePairs[(pid * 2) + 1];
                short x3 = resourcePairs[(pid * 2) + 0];
                resourceIds[pid] = Engine.loadResource(x3, z3, 3);
            }
            kindSlots[pid] = (byte) loadedCount;
            fid = loadedCount++;
            q = true;
        }
        if (z) {
            int hp = 0;
            if (index == 1) {
                // The hit value is doubled when bit 4 of savedFlags[31] is set.
                hp = 1 * (monsterData[(id * 17) + 5] & 255) * ((savedFlags[31] & 4) != 0 ? 2 : 1);
                useItemOn(1, null);
            }
            queueX[queueCount] = (short) x1;
            queueY[queueCount] = (short) y1;
            // Packs fid, index and id into the top three bytes. The low bits are 0, so the skip
            // bit is cleared and the entry becomes active.
            queueFlags[queueCount] = ((fid & 255) << 24) | ((index & 255) << 16) | ((id & 255) << 8);
            // The hit value goes in the high 16 bits and the offset in bits 8..15. The low byte
            // later holds the unit's ITEM_NODES slot.
            queueInfo[queueCount] = (hp << 16) | ((building & 255) << 8);
            queueParams[queueCount] = building;
            queueCount++;
        }
        return q;
    }

    public static final void allocateQueue() {
        if (guard7 != guardHash(guardKeys[7]) - guardBase) {
            return;
        }
        int c = 0;
        int nn = 0;
        for (int i = 0; i < Engine.objectCount; i++) {
            int v = Engine.objects[nn] & 57344;
            // This must match the filter in buildQueue, or queueCount could run past the arrays.
            if (v == 32768 || (v == 49152 && (Engine.objects[nn] & 0x1000) == 0)) {
                c++;
            }
            nn += 5;
        }
        queueFlags = new int[c];
        queueInfo = new int[c];
        queueParams = new int[c];
        queueX = new short[c];
        queueY = new short[c];
        for (int i2 = 0; i2 < c; i2++) {
            // Every entry starts with the skip bit set until tryQueue writes it.
            queueFlags[i2] = 1;
        }
    }

    public static final void markQueued(Unit q) {
        if (guard4 != guardHash(guardKeys[4]) - guardBase) {
            return;
        }
        if (q.queueSlot != -1) {
            int[] iArr = queueFlags;
            int i = q.queueSlot;
            iArr[i] = iArr[i] | 1;
        }
    }

    public static final void updateQueue() {
        if (guard15 != guardHash(guardKeys[15]) - guardBase) {
            return;
        }
        int mx2 = Engine.layout[10] + Engine.layout[12];
        int my2 = Engine.layout[11] + Engine.layout[13];
        for (int i = 0; i < queueFlags.length; i++) {
            // Bit 4 is recomputed on each pass. Clear it first, so entries that have left the view
            // drop it.
            queueFlags[i] = queueFlags[i] & -5;
        }
        int nn = 0;
        int p2 = 0;
        queueCount = 0;
        while (p2 < Engine.objectCount) {
            int v = Engine.objects[nn] & 57344;
            // Type-0 records are regions given by their min and max corners. Queue points inside a
            // region that overlaps the view get bit 4.
            if (v == 0) {
                nn++;
                short mx = Engine.objects[nn++];
                short my = Engine.objects[nn++];
                short m2x = Engine.objects[nn++];
                short m2y = Engine.objects[nn++];
                if (mx2 >= mx && my2 >= my && Engine.layout[10] <= m2x && Engine.layout[11] <= m2y) {
                    for (int i2 = 0; i2 < queueFlags.length; i2++) {
                        if ((queueFlags[i2] & 5) == 0 && queueX[i2] >= mx && queueX[i2] <= m2x && queueY[i2] >= my && queueY[i2] <= m2y) {
                            queueFlags[i2] = queueFlags[i2] | 4;
                        }
                    }
                }
            } else {
                nn += 5;
            }
            p2++;
        }
        for (int i3 = 0; i3 < queueFlags.length; i3++) {
            // Active entries that are spawned but out of view are returned to the queue. Their
            // current position and extra value are written back, and the spawned bit is cleared.
            if ((queueFlags[i3] & 1) == 0 && (queueFlags[i3] & 2) != 0 && (queueFlags[i3] & 4) == 0) {
                int ii = queueInfo[i3] & 255;
                Unit unit = (Unit) ITEM_NODES[ii];
                if ((unit.attributes & 524288) == 0 && (unit.flagBits & 0x100000) == 0) {
                    if (unit.unitType == 12) {
                        unit.posX += unit.countdown * unit.offsetX2;
                        unit.posY += unit.countdown * unit.offsetY2;
                    }
                    queueInfo[unit.queueSlot] = queueInfo[unit.queueSlot] & 65535;
                    queueInfo[unit.queueSlot] = queueInfo[unit.queueSlot] | (unit.queueExtra << 16);
                    // Unit positions are 24.8 fixed point. The queue stores whole units.
                    queueX[i3] = (short) (unit.posX >> 8);
                    queueY[i3] = (short) (unit.posY >> 8);
                    unit.clearBusy();
                    useItemOn(-1, null);
                    queueFlags[i3] = queueFlags[i3] & -3;
                }
            }
        }
        for (int i4 = 0; i4 < queueFlags.length; i4++) {
            // Active entries that are in view but not spawned, and do not have bit 16, are
            // spawned.
            if ((queueFlags[i4] & 1) == 0 && (queueFlags[i4] & 2) == 0 && (queueFlags[i4] & 4) != 0) {
                if ((queueFlags[i4] & 16) == 0) {
                    int index = (queueFlags[i4] >> 24) & 255;
                    int id = (queueFlags[i4] >> 16) & 255;
                    int building = (queueFlags[i4] >> 8) & 255;
                    int ii2 = applyItemAction(queueX[i4] << 8, queueY[i4] << 8, 1, id, building, index, 0);
                    if (ii2 == -1) {
                        // With no free unit slot, the scan stops. The remaining entries are
                        // retried on a later call.
                        return;
                    }
                    Unit unit2 = (Unit) ITEM_NODES[ii2];
                    unit2.queueSlot = (byte) i4;
                    unit2.spawnParam = queueParams[i4];
                    unit2.queueExtra = queueInfo[i4] >> 16;
                    queueInfo[i4] = queueInfo[i4] & -256;
                    // Replaces the low byte with the unit's ITEM_NODES slot, which the despawn
                    // pass reads back.
                    queueInfo[i4] = queueInfo[i4] | (ii2 & 255);
                    queueFlags[i4] = queueFlags[i4] | 2;
                }
            }
        }
    }

    public static final void disposeQueue(boolean z) {
        if (guard13 != guardHash(guardKeys[13]) - guardBase) {
            return;
        }
        for (int i = 1; i < 17; i++) {
            Unit unit = (Unit) ITEM_NODES[i];
            if (unit != null) {
                unit.stop(z);
                ITEM_NODES[i] = null;
            }
        }
        // Only a full dispose (z true) removes the hero in slot 0 and the four bank resources
        // loaded by initBanks.
        if (z) {
            ((HeroSprite) ITEM_NODES[0]).leaveLevel(z);
            ITEM_NODES[0] = null;
        }
        // With z false, resources from index 4 on are released and indices 0..3 are kept.
        for (int i2 = !z ? 4 : 0; i2 < resourceIds.length; i2++) {
            Engine.releaseResource(resourceIds[i2], 3);
            resourceIds[i2] = -1;
        }
        queueFlags = null;
        queueInfo = null;
        queueParams = null;
        queueX = null;
        queueY = null;
    }

    public static final void setUnit(int id, int idx, int autoFree) {
        if (guard11 != guardHash(guardKeys[11]) - guardBase) {
            return;
        }
        ITEM_NODES[idx].extraD = id;
        ITEM_NODES[idx].data = (byte[]) Engine.loadData(autoFree);
        ITEM_NODES[idx].resetState(-65536);
    }
}

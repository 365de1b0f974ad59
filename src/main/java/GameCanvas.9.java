import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas
extends Canvas
implements GameListener2,
Runnable {
    public static int counterA;
    public static int counterB;
    public static Sprite2 currentPlayer;
    public static int currentLevel;
    public static Sprite bgSprite;
    public static int[] cellTable;
    public static short[] itemFlags;
    public static int frameCounter2;
    public static int[] intTableN;
    public static int[] intTableY;
    public static int[] intTableZ;
    public static int uiFlags;
    public static int nextScreen;
    public static int frameCount;
    public static HeroSprite player;
    public static int effectMask;
    public static int[] particleData;
    public static Sprite overlayImage;
    public static byte[] resourceTable;
    public static byte[] slotData;
    public static byte[] bitBuffer;
    public static int slotSize;
    public static int bufferLength;
    public static int activeSlot;
    public static int secondBlockOffset;
    public static int thirdBlockOffset;
    public static int fourthBlockOffset;
    public static int fifthBlockOffset;
    public static int entryCount;
    public static int fifthBlockBits;
    public static int secondBlockBits;
    public static int firstBlockBits;
    public static int thirdBlockBits;
    public static int pairCount;
    public static int optionFlags;
    public static String message;
    public static int linkMode;
    private static String[] stringTable;
    private static byte[] data;
    private int callCount = 0;
    private int frameInterval;
    private long splashDuration;
    private static long clockOffset;
    private static MIDlet midlet;
    private Image image;
    private byte fillByte = 2;
    private final byte[] byteBuffer = new byte[256];
    private int rc4I;
    private int rc4J;
    private int sha1H0;
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    private long byteCount;
    private int blockOffset;
    private byte[] blockBuffer;
    private int[] wordSchedule;
    private static int initState;
    private static int checkValue0 = 1331176088;
    private static long checkValue1 = 64435072L;
    private static int checkValue2 = 1502213064;
    private static int checkValue4 = 554865183;
    private static long checkValue5 = 1402451375L;
    private static int checkValue6 = -78982350;
    private static long checkValue7 = 3173054L;
    private static int checkValue8 = 466154193;
    private static long checkValue9 = -2120593996L;
    private static long checkValue11 = 554865183L;
    private static int checkValue12 = 3172254;
    private static long checkValue13 = -118896482L;
    private static int checkValue14 = 1402451375;
    private static long checkValue15 = -2085318102L;
    private static int checkValue16 = 1925190089;
    private static int checkValue18 = -1276212828;

    public static final void drawEffects(Graphics graphics, int n) {
        if (checkValue15 != (long)GameCanvas.hashString(stringTable[15]) - clockOffset) return;
        // Effect bits accumulate and are never cleared here. Each call can only add effects.
        effectMask |= n;
        if ((effectMask & 0) == 0 && effectMask >= 0) {
            if ((effectMask & 0x80) != 0) {
                // particle records of 7 ints: x, y, dx, dy, ..., animation frame at +6
                for (int i = 0; i < 112; i += 7) {
                    particleData[i + 6]++;
                    int x = Renderer.viewX + (Renderer.projectX(0, particleData[i + 0]) >> 8);
                    int y = Renderer.viewY + (Renderer.projectY(0, particleData[i + 1]) >> 8);
                    graphics.drawRegion(overlayImage.frames[0], 0, particleData[i + 6] / 3 * 48, 48, 48, 0, x, y, 20);
                    if (particleData[i + 6] > 24) {
                        GameCanvas.respawnParticle(i);
                        particleData[i + 6] = 0;
                    }
                    particleData[i + 0] += particleData[i + 2];
                    particleData[i + 1] += particleData[i + 3];
                }
            } else if ((effectMask & 2) != 0) {
                int cameraX = Renderer.cameraValues[10];
                int cameraY = Renderer.cameraValues[11];
                // The camera is snapped to the 96-pixel tile grid and the view is shifted by the
                // remainder. Example: camera 250 gives tile 192 and offset 58.
                int tileX = cameraX / 96 * 96;
                int tileY = cameraY / 96 * 96;
                int offsetX = cameraX - tileX;
                int offsetY = cameraY - tileY;
                Renderer.drawTiled(graphics, Renderer.viewX - offsetX, Renderer.viewY - offsetY, Renderer.viewWidth + offsetX, Renderer.viewHeight - offsetY, overlayImage, 0, 96, 96);
            } else if ((effectMask & 4) != 0) {
                graphics.setColor(12303291);
                // streak records of 7 ints: x, y, dx, dy, length x, length y, remaining life at +6
                for (int i = 0; i < 224; i += 7) {
                    int x1 = particleData[i + 0];
                    int y1 = particleData[i + 1];
                    particleData[i + 6]--;
                    int x2;
                    int y2;
                    if (particleData[i + 6] > 0) {
                        x2 = x1 + particleData[i + 4];
                        y2 = y1 + particleData[i + 5];
                    } else {
                        x2 = x1;
                        y2 = y1;
                    }
                    graphics.drawLine(x1, y1, x2, y2);
                    particleData[i + 0] += particleData[i + 2];
                    particleData[i + 1] += particleData[i + 3];
                    if (particleData[i + 0] > Renderer.viewWidth - Renderer.viewX || x1 == x2 || particleData[i + 1] > Renderer.viewHeight - Renderer.viewY) {
                        particleData[i + 6] = 24;
                        particleData[i + 0] = Renderer.random(0, Renderer.viewWidth) + Renderer.viewX;
                        particleData[i + 1] = Renderer.random(0, Renderer.viewHeight) + Renderer.viewY;
                    }
                }
            }
            if ((effectMask & 8) != 0 && Renderer.random(0, 2) == 0) {
                for (int i = 0; i < Renderer.random(0, 6); i++) {
                    int x1 = Renderer.random(0, Renderer.viewWidth) + Renderer.viewX;
                    int y1 = Renderer.random(0, Renderer.viewHeight) + Renderer.viewY;
                    int x2 = x1 + Renderer.random(-1, 12);
                    int y2 = y1 + Renderer.random(-12, 12);
                    int x3 = x2 - Renderer.random(-1, 12);
                    int y3 = y2 - Renderer.random(-12, 12);
                    graphics.setColor(12303291);
                    graphics.drawLine(x1, y1, x2, y2);
                    graphics.drawLine(x2, y2, x3, y3);
                }
            }
            // Vibration needs option bit 1 and fires on one tick out of 16.
            if ((effectMask & 0x20) != 0 && (optionFlags & 1) != 0 && Renderer.tick % 16 == 0) {
                AppContext.display.vibrate(1000);
            }
            if ((effectMask & 0x10) != 0) {
                GameCanvas.applyScreenEffect();
            }
            int roll;
            if ((effectMask & 0x100) != 0 && (roll = Renderer.random(0, 1) + Renderer.random(0, 2)) == 0) {
                uiFlags |= 0x1000000;
            }
            return;
        }
    }

    public static final int adjustIndex(int n) {
        if (checkValue5 != (long)GameCanvas.hashString(stringTable[5]) - clockOffset) return 0;
        return n + 3;
    }

    public static final void loadResources() {
        if (checkValue6 != GameCanvas.hashString(stringTable[6]) - clockOffset) return;
        PageHeader pageHeader = null;
        if ((pageHeader = Assets.loadPage(31)) != null) {
            resourceTable = Assets.readPage(pageHeader, Assets.pageLength(pageHeader));
            pageHeader.data = null;
            Assets.setBuffer(resourceTable);
            entryCount = Assets.readBits(8);
            secondBlockBits = Assets.readBits(8);
            firstBlockBits = Assets.readBits(16);
            thirdBlockBits = Assets.readBits(16);
            pairCount = 3;
            fifthBlockBits = 65;
        }
        // Each block size is given in bits and rounded up to whole bytes, because + binds tighter
        // than >>. Example: 100 bits gives (100 + 7) >> 3 = 13 bytes, plus 33 fixed bytes gives
        // 46.
        slotSize = 1 * firstBlockBits + 7 >> 3;
        slotSize += 33;
        secondBlockOffset = slotSize;
        slotSize += 1 * secondBlockBits + 7 >> 3;
        thirdBlockOffset = slotSize;
        slotSize += 1 * thirdBlockBits + 7 >> 3;
        slotSize += 2 * pairCount + 7 >> 3;
        fourthBlockOffset = slotSize;
        slotSize += 1 * entryCount + 7 >> 3;
        fifthBlockOffset = slotSize;
        slotSize += 1 * fifthBlockBits + 7 >> 3;
        // The buffer holds three slots after an 8-byte header: magic bytes 1, 22, 0x81, the option
        // flags, and a 32-bit checksum.
        bufferLength = 3 * slotSize;
        bitBuffer = new byte[bufferLength + 8];
        slotData = new byte[slotSize];
        GameCanvas.initDefaults(0, 0);
        GameCanvas.writeBuffer();
        // When the stored header or checksum does not match, optionFlags is reset to 1.
        if (!GameCanvas.verifyHeader()) {
            optionFlags = 1;
        }
        GameCanvas.configure(AppContext.midlet);
    }

    public static final void releaseBuffers() {
        if (checkValue11 != (long)GameCanvas.hashString(stringTable[11]) - clockOffset) return;
        resourceTable = null;
        slotData = null;
        bitBuffer = null;
    }

    public static final boolean verifyHeader() {
        if (checkValue11 != (long)GameCanvas.hashString(stringTable[11]) - clockOffset) return false;
        Assets.setBuffer(bitBuffer);
        Assets.bitPosition = 0;
        byte by = (byte)Assets.readBits(8);
        byte by2 = (byte)Assets.readBits(8);
        byte by3 = (byte)Assets.readBits(8);
        optionFlags = (byte)Assets.readBits(8);
        int n = Assets.readBits(16) << 16;
        int n2 = Assets.readBits(16);
        n += n2;
        // The read bytes are sign-extended, so the stored 0x81 compares equal to -127.
        if (by == 1 && by2 == 22) {
            if (by3 != -127) return false;
            n2 = GameCanvas.checksum(8, bufferLength);
            if (n2 == n) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static final void transferPage(int n, int n2) {
        if (checkValue8 != GameCanvas.hashString(stringTable[8]) - clockOffset) return;
        Assets.setBuffer(bitBuffer);
        // Slot n starts at byte 8 + n * slotSize. The shift applies to the whole sum because +
        // binds tighter than <<. Mode 0 loads the slot into slotData, mode 1 stores slotData into
        // it, and any other mode does nothing.
        Assets.bitPosition = 8 + n * slotSize << 3;
        if (n2 == 0) {
            for (int i = 0; i < slotSize; ++i) {
                slotData[i] = (byte)Assets.readBits(8);
            }
            return;
        }
        if (n2 != 1) return;
        for (int i = 0; i < slotSize; ++i) {
            Assets.writeBits(slotData[i] & 255, 8);
        }
    }

    public static final void writeBuffer() {
        if (checkValue4 != GameCanvas.hashString(stringTable[4]) - clockOffset) return;
        Assets.transferRecord(bitBuffer);
    }

    public static final int readBits(int n, int n2, int n3) {
        if (checkValue15 != (long)GameCanvas.hashString(stringTable[15]) - clockOffset) {
            return 0;
        }
        Assets.setBuffer(bitBuffer);
        Assets.bitPosition = 8 + n * slotSize + n2 << 3;
        return Assets.readBits(n3);
    }

    public static final void writeBits(int n, int n2, int n3, int n4) {
        if (checkValue16 != GameCanvas.hashString(stringTable[16]) - clockOffset) return;
        Assets.setBuffer(bitBuffer);
        Assets.bitPosition = 8 + n * slotSize + n2 << 3;
        Assets.writeBits(n3, n4);
    }

    public static final void writeHeader() {
        if (checkValue12 != GameCanvas.hashString(stringTable[12]) - clockOffset) return;
        Assets.setBuffer(bitBuffer);
        Assets.bitPosition = 0;
        Assets.writeBits(1, 8);
        Assets.writeBits(22, 8);
        Assets.writeBits(-127, 8);
        Assets.writeBits(optionFlags, 8);
        int n = GameCanvas.checksum(8, bufferLength);
        Assets.writeBits(n >> 16, 16);
        Assets.writeBits(n & 65535, 16);
        Assets.storeRecord(bitBuffer);
    }

    public static final void saveState() {
        if (checkValue9 != (long)GameCanvas.hashString(stringTable[9]) - clockOffset) return;
        // The order matters: the hero state is saved first, then the record is refreshed, the
        // active slot written, and the header and checksum rewritten and stored last.
        HeroSprite.saveState();
        GameCanvas.writeBuffer();
        GameCanvas.transferPage(activeSlot, 1);
        GameCanvas.writeHeader();
    }

    /**
     * Sums signed bytes. Callers pass offset 8 so the header, which holds the checksum itself, is
     * left out.
     */
    public static final int checksum(int n, int n2) {
        if (checkValue1 != (long)GameCanvas.hashString(stringTable[1]) - clockOffset) return 0;
        int n3 = 0;
        for (int i = n; i < n + n2; ++i) {
            n3 += bitBuffer[i];
        }
        return n3;
    }

    public static final boolean readFlag(int n) {
        if (checkValue7 != (long)GameCanvas.hashString(stringTable[7]) - clockOffset) return false;
        Assets.setBuffer(resourceTable);
        // Flag n sits at bit n - 262 after the 6-byte header and two tables of entryCount 16-bit
        // values.
        Assets.bitPosition = (6 + entryCount * 4 << 3) + (n - 262);
        int n2 = Assets.readBits(1);
        if (n2 == 0) return false;
        return true;
    }

    public static final int readUnsigned16(int n, int n2) {
        if (checkValue2 != GameCanvas.hashString(stringTable[2]) - clockOffset) return 0;
        Assets.setBuffer(resourceTable);
        // Entry n of the first 16-bit table, plus the caller's base value.
        Assets.bitPosition = 6 + n * 2 << 3;
        n2 += Assets.readBits(16);
        return n2;
    }

    public static final int readOffset(int n, int n2) {
        if (checkValue9 != (long)GameCanvas.hashString(stringTable[9]) - clockOffset) return 0;
        Assets.setBuffer(resourceTable);
        // The second 16-bit table starts right after the entryCount entries of the first.
        Assets.bitPosition = 6 + entryCount * 2 + n * 2 << 3;
        n2 += Assets.readBits(16);
        return n2;
    }

    public static final int readCellValue(int n) {
        if (checkValue14 != (long)GameCanvas.hashString(stringTable[14]) - clockOffset) return 0;
        // A non-negative byte reads as 153 plus its value. Any negative byte reads as -1.
        if (slotData[n] >= 0) {
            return 153 + slotData[n];
        }
        return -1;
    }

    public static final void writeCellValue(int n, int n2) {
        if (checkValue18 != (long)GameCanvas.hashString(stringTable[18]) - clockOffset) return;
        // Values at or above 153 are stored minus 153 (154 is stored as 1 and reads back as 154).
        // -1 is stored as 0xFF and reads back as -1.
        if (n2 < 153) {
            slotData[n] = (byte)n2;
            return;
        }
        slotData[n] = (byte)(n2 - 153);
    }

    public static final void initDefaults(int n, int n2) {
        if (checkValue2 != GameCanvas.hashString(stringTable[2]) - clockOffset) return;
        for (int i = 0; i < slotData.length; ++i) {
            slotData[i] = 0;
        }
        slotData[0] = 1;
        slotData[1] = 0;
        slotData[31] = (byte)n;
        Renderer.putInt(slotData, 27, n2);
        slotData[4] = 0;
        slotData[5] = 0;
        GameCanvas.writeCellValue(6, 154);
        GameCanvas.writeCellValue(7, -1);
        slotData[8] = 0;
        // adjustIndex adds 3, so with byte 1 set to zero this stores 3 at offset 2.
        Renderer.putShort(slotData, 2, (short)GameCanvas.adjustIndex(slotData[1] & 255));
    }

    public static final void configure(MIDlet mIDlet) {
        if (checkValue7 != (long)GameCanvas.hashString(stringTable[7]) - clockOffset) return;
        GameCanvas.linkMode = 2;
        GameCanvas.message = "http://wap.mobilegames.example";
    }

    public static final boolean openUrl(MIDlet mIDlet) {
        if (checkValue13 != (long)GameCanvas.hashString(stringTable[13]) - clockOffset) {
            return false;
        }
        try {
            int status = 0;
            mIDlet.platformRequest(message);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    private void initRc4(byte[] n) {
        int n2;
        for (n2 = 0; n2 < 256; ++n2) {
            this.byteBuffer[n2] = (byte)n2;
        }
        n2 = 0;
        for (int i = 0; i < 256; ++i) {
            byte by;
            // Key scheduling. Signed bytes are summed and masked with 255, so the result equals
            // the unsigned sum modulo 256. A key of length zero would fail on the modulo.
            n2 = n2 + this.byteBuffer[i] + n[i % n.length] & 255;
            by = this.byteBuffer[i];
            this.byteBuffer[i] = this.byteBuffer[n2];
            this.byteBuffer[n2] = by;
        }
        this.rc4I = 0;
        this.rc4J = 0;
    }

    // hash of a decoded table entry, compared against the checkValue fields as an integrity check
    private static final int hashString(String n) {
        byte[] arrby = n.getBytes();
        int hash = 147;
        try {
            int n2 = arrby.length;
            while (n2 > 0) {
                hash = hash * 147 ^ arrby[--n2];
            }
            return hash;
        }
        catch (Exception exception) {
            return hash;
        }
    }

    /**
     * Returns 0 until startup has finished.
     */
    public static long timeMillis() {
        if (initState >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Returns null until startup has finished. With no class given, a relative name is made
     * absolute so it resolves from the jar root.
     */
    public static InputStream getResource(Class class_, String n) {
        if (initState >= 1) {
            if (class_ == null) {
                if (!n.startsWith("/")) {
                    n = "/" + n;
                }
                return ("".getClass().getResourceAsStream(n));
            }
            return class_.getResourceAsStream(n);
        }
        return null;
    }

    private String decodeString(String n) {
        int n2 = 0;
        char[] arrc = new char[n.length()];
        n.getChars(0, n.length(), arrc, 0);
        for (int i = 0; i < arrc.length; ++i) {
            // Each char becomes (c - 1) XOR its index. Example: at index 2 the char 'd' (100)
            // becomes 99 ^ 2 = 97.
            int n3 = arrc[i] - 1 ^ n2++;
            arrc[i] = (char)n3;
        }
        return new String(arrc);
    }

    /**
     * RC4 keystream step. i and j are loaded from and saved back to fields, so consecutive calls
     * continue one stream. Both offsets are decremented first because the loop increments them
     * before each use.
     */
    private void rc4Crypt(byte[] arrby, int n, byte[] arrby2, int n2, int n3) {
        int n4;
        int n5;
        n4 = this.rc4I;
        n5 = this.rc4J;
        --n;
        --n2;
        int n6 = n3;
        do {
            byte by;
            if (n6 <= 0) {
                this.rc4I = n4;
                this.rc4J = n5;
                return;
            }
            --n6;
            ++n;
            ++n2;
            n4 = n4 + 1 & 255;
            n5 = n5 + this.byteBuffer[n4] & 255;
            by = this.byteBuffer[n4];
            this.byteBuffer[n4] = this.byteBuffer[n5];
            this.byteBuffer[n5] = by;
            arrby2[n2] = (byte)(arrby[n] ^ this.byteBuffer[this.byteBuffer[n4] + this.byteBuffer[n5] & 255]);
        } while (true);
    }

    /**
     * Loads the SHA-1 initial state and fresh buffers. It must run before every new hash, because
     * finishHash drops the buffers and a later updateHash would fail on them.
     */
    private final void resetSha1() {
        this.sha1H0 = 1732584193;
        this.sha1H1 = -271733879;
        this.sha1H2 = -1732584194;
        this.sha1H3 = 271733878;
        this.sha1H4 = -1009589776;
        this.byteCount = 0;
        this.blockOffset = 0;
        this.blockBuffer = new byte[64];
        this.wordSchedule = new int[80];
    }

    private static void writeInt32(byte[] arrby, int n, int n2) {
        arrby[n] = (byte)(n2 >>> 24);
        arrby[n + 1] = (byte)(n2 >>> 16);
        arrby[n + 2] = (byte)(n2 >>> 8);
        arrby[n + 3] = (byte)n2;
    }

    private void processBlock(byte[] arrby, int n) {
        int[] arrn = this.wordSchedule;
        int n2 = 0;
        while (n2 < 16) {
            arrn[n2] = arrby[n] << 24 | (arrby[n + 1] & 255) << 16 | (arrby[n + 2] & 255) << 8 | arrby[n + 3] & 255;
            ++n2;
            n += 4;
        }
        for (int i = 16; i < 80; ++i) {
            int n3 = arrn[i - 3] ^ arrn[i - 8] ^ arrn[i - 14] ^ arrn[i - 16];
            arrn[i] = n3 << 1 | n3 >>> 31;
        }
        n2 = this.sha1H0;
        int n3 = this.sha1H1;
        int n4 = this.sha1H2;
        int n9 = this.sha1H3;
        int n10 = this.sha1H4;
        int i;
        for (i = 0; i < 20; ++i) {
            int n5 = (n2 << 5 | n2 >>> 27) + (n3 & n4 | ~n3 & n9) + n10 + arrn[i] + 1518500249;
            n10 = n9;
            n9 = n4;
            n4 = n3 << 30 | n3 >>> 2;
            n3 = n2;
            n2 = n5;
        }
        for (; i < 40; ++i) {
            int n5 = (n2 << 5 | n2 >>> 27) + (n3 ^ n4 ^ n9) + n10 + arrn[i] + 1859775393;
            n10 = n9;
            n9 = n4;
            n4 = n3 << 30 | n3 >>> 2;
            n3 = n2;
            n2 = n5;
        }
        for (; i < 60; ++i) {
            int n5 = (n2 << 5 | n2 >>> 27) + (n3 & n4 | n3 & n9 | n4 & n9) + n10 + arrn[i] - 1894007588;
            n10 = n9;
            n9 = n4;
            n4 = n3 << 30 | n3 >>> 2;
            n3 = n2;
            n2 = n5;
        }
        for (; i < 80; ++i) {
            int n5 = (n2 << 5 | n2 >>> 27) + (n3 ^ n4 ^ n9) + n10 + arrn[i] - 899497514;
            n10 = n9;
            n9 = n4;
            n4 = n3 << 30 | n3 >>> 2;
            n3 = n2;
            n2 = n5;
        }
        this.sha1H0 += n2;
        this.sha1H1 += n3;
        this.sha1H2 += n4;
        this.sha1H3 += n9;
        this.sha1H4 += n10;
        // byteCount counts bits, so each 64-byte block adds 512.
        this.byteCount += 512;
    }

    private final void finishHash(byte[] arrby, int n) {
        int n2;
        byte[] arrby2;
        block3 : {
            n2 = 0;
            arrby2 = this.blockBuffer;
            if (arrby2 == null) break block3;
            // The total message length in bits includes the bytes still waiting in the partial
            // block.
            long l = this.byteCount + (this.blockOffset << 3);
            int n3 = this.blockOffset;
            int n4 = n3 + 1;
            arrby2[n3] = -128;
            // The 0x80 marker leaves no room for the 8-byte length field when it lands past byte
            // 56. The block is zero-padded and flushed, and the length goes into an extra block.
            if (n4 > 56) {
                while (n4 < 64) {
                    arrby2[n4++] = 0;
                }
                this.processBlock(arrby2, 0);
                n4 = n2;
            }
            while (n4 < 56) {
                arrby2[n4++] = 0;
            }
            n2 = (int)(l >> 32);
            GameCanvas.writeInt32(arrby2, 56, n2);
            GameCanvas.writeInt32(arrby2, 60, (int)l);
            this.processBlock(arrby2, 0);
            // Clearing the buffers makes a second call skip padding and just write out the same
            // state again.
            this.blockBuffer = null;
            this.wordSchedule = null;
        }
        GameCanvas.writeInt32(arrby, n, this.sha1H0);
        GameCanvas.writeInt32(arrby, n + 4, this.sha1H1);
        GameCanvas.writeInt32(arrby, n + 8, this.sha1H2);
        GameCanvas.writeInt32(arrby, n + 12, this.sha1H3);
        GameCanvas.writeInt32(arrby, n + 16, this.sha1H4);
    }

    private final byte[] digest() {
        byte[] arrby = new byte[20];
        this.finishHash(arrby, 0);
        return arrby;
    }

    private final void updateHash(byte[] arrby, int n, int n2) {
        // A partial block is topped up first. If the input cannot fill it, the whole input is
        // appended at the end instead.
        if (this.blockOffset > 0) {
            int n3 = 64 - this.blockOffset;
            if (n2 >= n3) {
                System.arraycopy(arrby, n, this.blockBuffer, this.blockOffset, n3);
                this.processBlock(this.blockBuffer, 0);
                this.blockOffset = 0;
                n += n3;
                n2 -= n3;
            }
        }
        // Full 64-byte blocks are hashed straight from the caller's array without copying.
        while (n2 >= 64) {
            this.processBlock(arrby, n);
            n += 64;
            n2 -= 64;
        }
        System.arraycopy(arrby, n, this.blockBuffer, this.blockOffset, n2);
        this.blockOffset += n2;
    }

    public static Displayable getActiveDisplayable() {
        if (Display.getDisplay(midlet).getCurrent() == null) {
            return null;
        }
        if (initState >= 1) return Display.getDisplay(midlet).getCurrent();
        return null;
    }

    private void incrementInit() {
        ++initState;
    }

    private static int readInt32(byte[] arrby, int n) {
        int n2 = (arrby[n] & 255) << 24;
        int n3 = (arrby[n + 1] & 255) << 16;
        int n4 = (arrby[n + 2] & 255) << 8;
        return n2 | n3 | n4 | arrby[n + 3] & 255;
    }

    // layout: version byte, 7 salt bytes, then RC4 payload ending in a 20-byte SHA-1 digest
    private byte[] decryptData(byte[] arrby, byte[] arrby2) {
        int n;
        long l;
        byte[] arrby3;
        int n2;
        byte[] arrby4;
        int n3;
        n = arrby2.length;
        if (n < 36 || arrby2[0] != this.fillByte) {
            throw new IllegalArgumentException();
        }
        l = -1;
        this.resetSha1();
        // The RC4 key is SHA-1 over the 7 salt bytes followed by the caller's key bytes, so the
        // same key with a different salt gives a different keystream.
        this.updateHash(arrby2, 1, 7);
        this.updateHash(arrby, 0, arrby.length);
        this.initRc4(this.digest());
        // The whole body after the 8-byte header is decrypted, digest included, so the digest can
        // be compared in plaintext below.
        arrby3 = new byte[n - 8];
        this.rc4Crypt(arrby2, 8, arrby3, 0, n - 8);
        // The second hash covers the 8 header bytes plus every plaintext byte except the trailing
        // 20, which must equal this digest byte for byte.
        this.resetSha1();
        this.updateHash(arrby2, 0, 8);
        this.updateHash(arrby3, 0, n - 28);
        arrby4 = this.digest();
        n2 = 0;
        n3 = 20;
        while (n2 < n3) {
            if (arrby4[n2] != arrby3[n - 28 + n2]) throw new IllegalArgumentException();
            ++n2;
        }
        // Plaintext starts with a 32-bit big-endian length, then a 32-bit marker that must be all
        // ones (the int compares equal to the long -1).
        n2 = GameCanvas.readInt32(arrby3, 0);
        n3 = GameCanvas.readInt32(arrby3, 4);
        arrby4 = new byte[n2];
        if (n3 != l) throw new IllegalArgumentException();
        // The payload runs from plaintext offset 8 up to the digest. Example: a 136-byte record
        // gives 128 plaintext bytes and a 100-byte payload. If the stored length is smaller than
        // that, arraycopy throws.
        System.arraycopy(arrby3, 8, arrby4, 0, n - 36);
        return arrby4;
    }

    private byte[] loadData() {
        try {
            byte[] arrby = new byte[16];
            System.arraycopy(this.decodeString("196<a>dg").getBytes(), 0, arrby, 0, 8);
            System.arraycopy(this.decodeString("5e1b85@1").getBytes(), 0, arrby, 8, 8);
            return this.decryptData(arrby, data);
        }
        catch (Exception exception) {
            return null;
        }
    }

    private void initStrings() {
        try {
            data = this.loadData();
            int n = 0;
            for (int i = 0; i < stringTable.length; ++i) {
                // The first 80 decrypted bytes hold 20 big-endian ints, kept as decimal strings.
                // paint later passes each one through decodeString.
                GameCanvas.stringTable[i] = new StringBuffer().append("").append(GameCanvas.readInt32(data, n)).toString();
                n += 4;
            }
            // The splash image is built from the bytes after that 80-byte table. Any failure while
            // loading ends the MIDlet.
            this.image = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (this.image == null) {
                midlet.notifyDestroyed();
            }
        }
        catch (Exception exception) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    public void startApp() throws Exception {
        ((MainApp)midlet).restartApp();
        ((MainApp)midlet).resumeApp();
    }

    private void tick() {
    }

    public GameCanvas(MIDlet mIDlet) {
        this.frameInterval = 64;
        this.splashDuration = 2048L;
        clockOffset = 0L;
        GameCanvas.midlet = mIDlet;
        this.initStrings();
        this.setFullScreenMode(true);
        Display.getDisplay(GameCanvas.midlet).setCurrent(this);
    }

    public void run() {
        long l;
        // Splash loop. clockOffset grows by frameInterval only while the canvas is shown, so it
        // stops at exactly 2048 after 32 shown frames. That value feeds every checkValue
        // comparison after startup.
        while (clockOffset < this.splashDuration) {
            if (this.isShown()) {
                l = System.currentTimeMillis();
                this.tick();
                this.repaint();
                this.serviceRepaints();
                int n = (int)(System.currentTimeMillis() - l);
                if (n < this.frameInterval) {
                    try {
                        Thread.sleep(this.frameInterval - n);
                    }
                    catch (Exception exception) {}
                    clockOffset += (long)this.frameInterval;
                    continue;
                }
                clockOffset += (long)this.frameInterval;
            }
        }
        // initState reaching 1 enables timeMillis, getResource and getActiveDisplayable, and ends
        // the splash drawing in paint.
        this.incrementInit();
        try {
            this.startApp();
        }
        catch (Exception exception) {}

    }

    public void startThread() {
        new Thread(this).start();
    }

    public void paint(Graphics graphics) {
        if (initState < 1) {
            // One table entry is decoded per repaint, so all 20 are ready only after 20 splash
            // frames.
            if (this.callCount < 20) {
                stringTable[this.callCount] = this.decodeString(stringTable[this.callCount]);
                ++this.callCount;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(16777215);
            if (this.image == null) return;
            graphics.drawImage(this.image, this.getWidth() / 2, this.getHeight() / 2, 3);

            return;
        }
    }

    public static boolean checkTamper16() { return checkValue16 != hashString(stringTable[16]) - clockOffset; }

    public static boolean checkTamper12() { return checkValue12 != hashString(stringTable[12]) - clockOffset; }

    public static boolean checkTamper0() { return checkValue0 != hashString(stringTable[0]) - clockOffset; }

}

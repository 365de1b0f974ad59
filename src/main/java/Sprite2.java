import javax.microedition.lcdui.Graphics;

public class Sprite2 implements GameListener2 {

    // -----------------------------------------------------------------------
    // Instance fields
    // -----------------------------------------------------------------------

    // Raw animation data: a header of resource indices, then animation entries
    // and frame records (parts, boxes, points, timing word) addressed by byte offsets.
    //     Part (7 bytes):
    //       [0] image resource, [1] region table resource, [2] flags (sign/mirror bits),
    //       [3] posX, [4] posY, [5] table index, [6] mask bit
    //     Box (5 bytes):
    //       [0] flags (bit0=negX, bit1=negY, bit2=add offsetX, bit3=add offsetY),
    //       [1..2] x, y, [3..4] half width, half height
    //     Point (3 bytes):
    //       [0] flags (same as box), [1..2] x, y
    public byte[] data;

    // bit0 = held on the last frame, bit1/bit2 = box A/B present,
    // bit3/bit4 = box A/B follows the accumulated frame delta
    public int flags;

    // active flip bitmask applied to every drawn part: bit0 = vertical, bit1 = horizontal
    public int mirror;

    // byte offset of the current animation entry; -1 when none is set
    public int animEntryOffset;

    // byte offset of the current frame record
    private int frameRecordOffset;

    // flags byte of the current frame record
    public int frameFlags;

    // index of the current frame within the animation
    public int frameIndex;

    // tick counter within the current frame; 1-based; frame advances on overflow
    public int frameTick;

    // packed frame timing word: bits[31:24]=tick count, bits[23:16]=event tick,
    // bits[15:8]=delta X, bits[7:0]=delta Y
    public int frameWord;

    // delta accumulated within the current frame, before mirroring
    private int offsetX;
    private int offsetY;

    // delta accumulated over the animation, with mirroring applied
    public int deltaX;
    public int deltaY;

    // Section start offsets of the current frame record
    // partsStart:   byte offset of first part record
    // boxRecordsStart:  byte offset of first box record
    // pointRecordsStart: byte offset of first point record
    private int partsStart;
    private int boxRecordsStart;
    private int pointRecordsStart;

    // byte offsets of the animation's box A and box B records
    private int boxAOffset;
    private int boxBOffset;

    // boxes A and B, the first frame box, and the first frame point, in 24.8 fixed point
    public int[] boxCoords;

    // bounding rectangle of the last draw; maxX/maxY hold width/height afterwards
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    // one bit per part mask index; parts whose bit is clear are not drawn
    public int partMask;

    public int viewXFixed;
    public int viewYFixed;

    // added to the position before it is converted from fixed point
    public int shakeX;
    public int shakeY;

    // pixel offset added to the drawn position
    public int anchorX;
    public int anchorY;

    public int facingDir;

    // current X position in 24.8 fixed point
    public int posX;

    // current Y position in 24.8 fixed point
    public int posY;

    public int speed;
    public int accel;

    public byte dirMask;

    // bit0 = drawn, bit1/bit2 = frame advance stopped
    public int stateFlags;

    public int userFlags;

    public int maxHitPoints;
    public int extraB;
    public int extraC;
    public int category;
    public int slotIndex;
    public int queueIndex;

    public void initFromRecord(int[] out) { }

    public void freeResources() { }

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------
    public Sprite2() {
        clearData();
        boxCoords = new int[14];
        dirMask = 4;
        initDefaults();
    }

    // -----------------------------------------------------------------------
    // Helper methods
    // -----------------------------------------------------------------------

    // resets the animation state; mask selects the bits of flags to keep:
    // -65536 = keep upper 16 bits, 0 = clear all
    public final void resetState(int mask) {
        flags &= mask;
        mirror       = 0;
        animEntryOffset  = -1;
        frameRecordOffset   = 0;
        frameFlags    = 0;
        frameIndex   = 0;
        frameTick    = 1;
        partMask     = -1;           // all part mask bits on
        frameWord    = 0x1000000;    // one tick per frame
        offsetY      = 0;
        offsetX      = 0;
        deltaY       = 0;
        deltaX       = 0;
        boxRecordsStart  = 0;
        pointRecordsStart = 0;
        partsStart   = 0;
    }

    // releases the data and the vertex buffer
    public final void release() {
        clearData();
        boxCoords = null;
    }

    // drops the data pointer and resets all state
    public final void clearData() {
        data = null;
        resetState(0);
    }

    // true when the current frame record has flag bit 2 set (boxes present)
    public static final boolean hasFrameBoxes(Sprite2 sprite) {
        // Reads bit 2 of the frame flags byte at offset 0, which is the same bit that gates boxes
        // in getFrameBox.
        return (sprite.data[sprite.frameRecordOffset + 0] & 4) != 0;
    }

    // number of points in the current frame
    public static final int getPointCount(Sprite2 sprite) {
        // Byte 3 of the frame record is the point count.
        return sprite.data[sprite.frameRecordOffset + 3] & 0xFF;
    }

    // X of the point at index (negated if bit0 set)
    public static final int getPointX(Sprite2 sprite, int index) {
        if ((sprite.data[sprite.pointRecordsStart + index * 3 + 0] & 1) != 0) {
            return -(sprite.data[sprite.pointRecordsStart + index * 3 + 1] & 0xFF);
        }
        return sprite.data[sprite.pointRecordsStart + index * 3 + 1] & 0xFF;
    }

    // Y of the point at index (negated if bit1 set)
    public static final int getPointY(Sprite2 sprite, int index) {
        if ((sprite.data[sprite.pointRecordsStart + index * 3 + 0] & 2) != 0) {
            return -(sprite.data[sprite.pointRecordsStart + index * 3 + 2] & 0xFF);
        }
        return sprite.data[sprite.pointRecordsStart + index * 3 + 2] & 0xFF;
    }

    // true when the event tick of the timing word equals the current tick
    public static final boolean isEventTick(Sprite2 sprite) {
        return ((sprite.frameWord >> 16 & 0xFF) == sprite.frameTick);
    }

    // index of the current animation, derived from its entry offset
    public static final int getAnimIndex(Sprite2 sprite) {
        // Animation entries are 4 bytes each after a 1-byte count and 2 bytes per resource index;
        // an entry at 1+2*3+4*2 = 15 with 3 resources gives index 2.
        return (sprite.animEntryOffset - (1 + (sprite.data[0] << 1))) >> 2;
    }

    // true when the sprite has reached and held its last frame
    public static final boolean isAnimFinished(Sprite2 sprite) {
        return (sprite.flags & 1) != 0;
    }

    // -----------------------------------------------------------------------
    // State machine methods
    // -----------------------------------------------------------------------

    // loads the given frame record of the current animation and the animation's box pointers
    public final void loadFrame(int frame) {
        int frameCount = data[animEntryOffset + 1] & 0xFF;
        // 2-byte LE offsets to the frame records follow the animation header
        int entry = animEntryOffset + 2 + (frame << 1);

        // The stored offset is relative to the animation entry, not to the start of data.
        frameRecordOffset = animEntryOffset + ((data[entry + 1] & 0xFF) << 8) + (data[entry] & 0xFF);

        // frame record: [0]=flags, [1]=partCount, [2]=boxCount, [3]=pointCount
        frameFlags       = data[frameRecordOffset + 0];
        int partCount   = data[frameRecordOffset + 1] & 0xFF;
        int pointCount  = data[frameRecordOffset + 2] & 0xFF;
        int vertexCount = data[frameRecordOffset + 3] & 0xFF;

        partsStart   = frameRecordOffset + 4;
        boxRecordsStart  = partsStart  + partCount   * 7;
        pointRecordsStart = boxRecordsStart + pointCount  * 5;
        int timingOffset = pointRecordsStart + vertexCount * 3;

        // timing word present if flag bit 1 set; default = one tick per frame
        if ((frameFlags & 2) != 0) {
            // The top byte is not masked, so a tick count of 128 or more
            // sign-extends into a negative word; >>24 & 0xFF in readers recovers the byte.
            frameWord = (data[timingOffset] << 24)
                      + ((data[(timingOffset + 1)] & 0xFF) << 16)
                      + ((data[(timingOffset + 2)] & 0xFF) << 8)
                      +  (data[(timingOffset + 3)] & 0xFF);
        } else {
            frameWord = 0x1000000;
        }

        frameIndex = frame;
        frameTick  = 1;
        offsetY = 0;
        offsetX = 0;
        deltaY = 0;
        deltaX = 0;
        // Loading a frame always clears the held-on-last-frame state.
        flags &= ~1;

        // the offset stored after the frame table leads to the animation's box records
        int tableEnd = animEntryOffset + 2 + (frameCount << 1);
        // A little-endian offset at the end of the frame table, relative to the table end, plus a
        // 2-byte skip, leads to the box records.
        int boxPtr = tableEnd + (((data[tableEnd + 1] & 0xFF) << 8) + (data[tableEnd] & 0xFF));
        boxPtr += 2;
        if ((data[animEntryOffset + 0] & 2) != 0) {
            boxAOffset = boxPtr;
            flags |= 2;
            // Bits 2 or 3 of the box flags make it follow deltaX/deltaY, so advanceFrame must
            // refresh it every tick.
            if ((data[boxPtr + 0] & 4) != 0 || (data[boxPtr + 0] & 8) != 0) {
                flags |= 8;
            }
            // Box B, when present, follows box A directly; without box A it starts at boxPtr
            // itself.
            boxPtr += 5;
        } else {
            flags &= ~0xA;
        }
        if ((data[animEntryOffset + 0] & 4) != 0) {
            boxBOffset = boxPtr;
            flags |= 4;
            if ((data[boxPtr + 0] & 4) != 0 || (data[boxPtr + 0] & 8) != 0) {
                flags |= 0x10;
            }
            return;
        }
        flags &= ~0x14;
    }

    // selects an animation; returns true when the current tick is the event tick
    public final boolean setAnimation(int frame) {
        int headerSize = 1 + (data[0] << 1); // offset to first animation entry
        // The same animation is detected by comparing entry offsets, so a changed data array with
        // an equal offset counts as unchanged.
        if (animEntryOffset == headerSize + (frame << 2)) {
            // same animation: restart it only if it does not loop
            if ((data[animEntryOffset + 0] & 1) == 0) {
                loadFrame(0);
            }
        } else {
            animEntryOffset = headerSize + (frame << 2);
            loadFrame(0);
        }
        updatePose(true);
        // Same test as isEventTick, taken after the pose is rebuilt.
        return (frameWord >> 16 & 0xFF) == frameTick;
    }

    // -----------------------------------------------------------------------
    // Renderer
    // Draws all active parts of the current frame at screen position (x, y)
    // -----------------------------------------------------------------------
    public final void draw(Graphics g, int x, int y) {
        if (GameCanvas.checkTamper16()) return;

        int partCount = data[frameRecordOffset + 1] & 0xFF;
        if (partCount == 0) return;

        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        // -1 and MAX_VALUE are sentinels replaced by the first drawn part; if every part is masked
        // out they remain and the width/height below become meaningless.
        maxX = -1;
        maxY = -1;

        int cx = x + Renderer.cameraX;
        int cy = y + Renderer.cameraY;

        int partPtr = partsStart;

        for (int i = 0; i < partCount; i++) {
            // skip parts whose mask bit is off
            if ((partMask & (1 << (data[partPtr + 6] & 0xFF))) == 0) {
                partPtr += 7;
                continue;
            }

            // resolve resources and source region
            int imgIdx = data[partPtr + 0] & 0xFF;
            int tblIdx = data[partPtr + 1] & 0xFF;
            // Part bytes index the header's resource list, which begins at data[1]; that list
            // holds indices into Renderer.resources.
            Sprite sheet    = (Sprite) Renderer.resources[data[1 + imgIdx]];
            byte[] baseTable = (byte[]) Renderer.resources[data[1 + tblIdx]];
            int ti = (data[partPtr + 5] & 0xFF) << 2;   // each entry = 4 bytes: x,y,w,h
            int sx = (baseTable[ti]   & 0xFF) << 1;   // table stores halved values
            int sy = (baseTable[ti+1] & 0xFF) << 1;
            int sw = (baseTable[ti+2] & 0xFF) << 1;
            int sh = (baseTable[ti+3] & 0xFF) << 1;

            // combine part mirror bits with the sprite's mirror into the transform
            int tx = 0;
            if ((data[partPtr + 2] & 0x10) != 0) tx |= 2;
            if ((data[partPtr + 2] & 0x20) != 0) tx |= 1;
            // XOR with the sprite mirror so a part already flipped is flipped back when the whole
            // sprite mirrors.
            tx ^= mirror;

            // local offset within the frame, negated if bit0 or bit1 of flags set
            int ox = (data[partPtr + 2] & 1) != 0 ? -(data[partPtr + 3] & 0xFF) : data[partPtr + 3] & 0xFF;
            int oy = (data[partPtr + 2] & 2) != 0 ? -(data[partPtr + 4] & 0xFF) : data[partPtr + 4] & 0xFF;

            // add the frame's accumulated offset if this part follows it
            if ((data[partPtr + 2] & 4) != 0) ox += offsetX;
            if ((data[partPtr + 2] & 8) != 0) oy += offsetY;

            // apply sprite mirror: reflect the part around the origin
            int dx, dy;
            // When mirrored, the part's far edge is reflected, so the region covers -(ox+sw)..-ox
            // around the origin.
            if ((mirror & 2) != 0) dx = cx - (ox + sw);
            else                   dx = cx + ox;
            if ((mirror & 1) != 0) dy = cy - (oy + sh);
            else                   dy = cy + oy;

            g.drawRegion(sheet.images[0], sx, sy, sw, sh, tx, dx, dy, 20); // 0x14 = TOP|LEFT

            int extX = 0, extY = 0;
            int bw = sw, bh = sh;

            // draw X-mirror copy if bit6 set
            if ((data[partPtr + 2] & 0x40) != 0) {
                // The extra copy goes on the side away from the part's own flip; the sprite mirror
                // reverses that side.
                if ((mirror & 2) != 0)
                    extX = (data[partPtr + 2] & 0x10) != 0 ? sw : -sw;
                else
                    extX = (data[partPtr + 2] & 0x10) != 0 ? -sw : sw;
                // The bounding width doubles to cover both copies.
                bw <<= 1;
                g.drawRegion(sheet.images[0], sx, sy, sw, sh, tx ^ 2, dx + extX, dy, 20);
            }

            // draw Y-mirror copy if bit7 set
            if ((data[partPtr + 2] & 0x80) != 0) {
                if ((mirror & 1) != 0)
                    extY = (data[partPtr + 2] & 0x20) != 0 ? sh : -sh;
                else
                    extY = (data[partPtr + 2] & 0x20) != 0 ? -sh : sh;
                bh <<= 1;
                g.drawRegion(sheet.images[0], sx, sy, sw, sh, tx ^ 1, dx, dy + extY, 20);
            }

            // draw X+Y mirror copy if both bits set
            if ((data[partPtr + 2] & 0xC0) == 192) {
                g.drawRegion(sheet.images[0], sx, sy, sw, sh, tx ^ 3, dx + extX, dy + extY, 20);
            }

            // update bounding box
            if (extX < 0) dx += extX;
            if (extY < 0) dy += extY;
            if (dx  < minX) minX = dx;
            if (dy  < minY) minY = dy;
            if (dx + bw > maxX) maxX = dx + bw;
            if (dy + bh > maxY) maxY = dy + bh;

            partPtr += 7;
        }

        // convert maxX/maxY from right/bottom to width/height
        maxX -= minX;
        maxY -= minY;
    }

    // -----------------------------------------------------------------------
    // advanceFrame + updatePose
    // -----------------------------------------------------------------------

    // advances the tick counter and moves to the next frame when the current one is done
    public final void advanceFrame() {
        int frameCount = data[animEntryOffset + 1] & 0xFF;
        int maxTick    = (frameWord >> 24) & 0xFF;
        frameTick++;

        if (frameTick > maxTick) {
            // Delta is cleared only when the last frame ends, so frames in between keep their
            // accumulated motion.
            if (frameIndex == frameCount - 1) {
                deltaX = 0;
                deltaY = 0;

                if ((data[animEntryOffset + 0] & 1) == 0) {
                    // animation does not loop: hold on the final frame
                    flags |= 1;
                    // Ticks are clamped so a held frame stays at its last tick and the event tick
                    // is not seen again.
                    frameTick = maxTick;
                    return;
                }
                // loop back to frame 0
                frameIndex = 0;
                int entry  = animEntryOffset + 2;
                int partOff= animEntryOffset + ((data[entry + 1] & 0xFF) << 8) + (data[entry] & 0xFF);
                frameRecordOffset    = partOff;
                frameFlags     = data[frameRecordOffset + 0];
                partsStart    = frameRecordOffset + 4;
                boxRecordsStart   = partsStart  + (data[frameRecordOffset + 1] & 0xFF) * 7;
                pointRecordsStart  = boxRecordsStart + (data[frameRecordOffset + 2] & 0xFF) * 5;
                // frameWord holds the timing offset for a moment before being replaced by the word
                // it points to.
                frameWord     = pointRecordsStart+ (data[frameRecordOffset + 3] & 0xFF) * 3;
                if ((frameFlags & 2) != 0) {
                    frameWord = (data[frameWord] << 24) + ((data[frameWord+1] & 0xFF) << 16)
                              + ((data[frameWord+2] & 0xFF) << 8) + (data[frameWord+3] & 0xFF);
                } else frameWord = 0x1000000;
            } else {
                // advance to next frame
                frameIndex++;
                int entry   = animEntryOffset + 2 + (frameIndex << 1);
                int partOff = animEntryOffset + ((data[entry + 1] & 0xFF) << 8) + (data[entry] & 0xFF);
                frameRecordOffset   = partOff;
                frameFlags    = data[frameRecordOffset + 0];
                partsStart   = frameRecordOffset + 4;
                boxRecordsStart  = partsStart  + (data[frameRecordOffset + 1] & 0xFF) * 7;
                pointRecordsStart = boxRecordsStart + (data[frameRecordOffset + 2] & 0xFF) * 5;
                frameWord    = pointRecordsStart+ (data[frameRecordOffset + 3] & 0xFF) * 3;
                if ((frameFlags & 2) != 0) {
                    frameWord = (data[frameWord] << 24) + ((data[frameWord+1] & 0xFF) << 16)
                              + ((data[frameWord+2] & 0xFF) << 8) + (data[frameWord+3] & 0xFF);
                } else frameWord = 0x1000000;
            }
            frameTick = 1;
            offsetY = 0;
            offsetX = 0;
            updatePose(true);
        } else {
            // within the frame: accumulate the per-tick delta if flag bit1 set
            if ((frameFlags & 2) != 0) {
                // The low two bytes of the timing word are signed per-tick deltas, cast back to
                // byte to restore the sign.
                byte dx = (byte)(frameWord >> 8);
                byte dy = (byte) frameWord;
                offsetX  += dx;
                offsetY  += dy;
                deltaX += (mirror & 2) != 0 ? -dx : dx;
                deltaY += (mirror & 1) != 0 ? -dy : dy;
            }
            // Boxes A and B are only rebuilt each tick if one of them follows the delta.
            updatePose((flags & 24) != 0);
        }
    }

    // recalculates the box and point entries of boxCoords;
    // forceUpdate=true also recalculates the animation boxes A and B
    public final void updatePose(boolean forceUpdate) {
        if (GameCanvas.checkTamper16()) return;
        if (animEntryOffset == -1) return;

        if (forceUpdate) {
            // box A into slots 0-3, box B into slots 4-7
            for (int slotBase = 0; slotBase <= 4; slotBase += 4) {
                int shiftY = 0, shiftX = 0;
                boolean active; int ps; // ps = box record byte offset
                if (slotBase == 0) {
                    active = (flags & 2) != 0;
                    ps = boxAOffset;
                } else {
                    active = (flags & 4) != 0;
                    ps = boxBOffset;
                }
                if (active) {
                    if ((data[ps + 0] & 4) != 0) shiftX = deltaX;
                    if ((data[ps + 0] & 8) != 0) shiftY = deltaY;
                }

                int oX, oY, wX, wY;
                if (active) {
                    byte b = data[ps++];
                    oX = ((b & 1) != 0 ? -(data[ps++] & 0xFF) : (data[ps++] & 0xFF)) + shiftX;
                    oY = ((b & 2) != 0 ? -(data[ps++] & 0xFF) : (data[ps++] & 0xFF)) + shiftY;
                    wX = (data[ps++] & 0xFF) << 1;
                    wY = (data[ps]   & 0xFF) << 1;
                } else {
                    oX = oY = wX = wY = 0;
                }

                // Box corners are stored as left, top, right, bottom in 24.8; widths are stored
                // halved, hence the doubling above.
                boxCoords[slotBase+0] = oX        << 8;
                boxCoords[slotBase+1] = oY        << 8;
                boxCoords[slotBase+2] = (oX + wX) << 8;
                boxCoords[slotBase+3] = (oY + wY) << 8;

                if ((mirror & 2) != 0) {
                    // Mirroring swaps and negates the edges so left stays smaller than right.
                    int t = boxCoords[slotBase+2]; boxCoords[slotBase+2] = -boxCoords[slotBase+0]; boxCoords[slotBase+0] = -t;
                }
                if ((mirror & 1) != 0) {
                    int t = boxCoords[slotBase+3]; boxCoords[slotBase+3] = -boxCoords[slotBase+1]; boxCoords[slotBase+1] = -t;
                }
            } // end slot loop
        }

        // first frame box and first frame point, always recalculated
        getFrameBox(0, boxCoords, 8);
        int pt = getFramePoint(0);
        boxCoords[12] = (pt >> 16) << 8; // x component
        // The short cast keeps the sign of y from the low half; x comes from an arithmetic shift,
        // which keeps its sign too.
        boxCoords[13] = (short) pt  << 8; // y component, sign-extended
    }

    // reads a frame box into arr[arrIdx..arrIdx+3] in 24.8 fixed point;
    // returns false and zeroes the entries if the box is not present
    public final boolean getFrameBox(int index, int[] arr, int arrIdx) {
        boolean available = false;

        if (GameCanvas.checkTamper12()) return false;

        // boxes present if flag bit2 set AND index < box count
        if ((data[frameRecordOffset + 0] & 4) != 0 && index < (data[frameRecordOffset + 2] & 0xFF)) {
            available = true;
            int ps = boxRecordsStart + index * 5;
            byte b = data[ps++];
            int oX = (b & 4) != 0 ? offsetX : 0;
            int oY = (b & 8) != 0 ? offsetY : 0;
            arr[arrIdx]   = oX + ((b & 1) != 0 ? -(data[ps++] & 0xFF) : data[ps++] & 0xFF);
            arr[arrIdx+1] = oY + ((b & 2) != 0 ? -(data[ps++] & 0xFF) : data[ps++] & 0xFF);
            // Right and bottom are computed from the unshifted left/top before those are converted
            // to fixed point; the order matters.
            arr[arrIdx+2] = (arr[arrIdx]   + ((data[ps++] & 0xFF) << 1)) << 8;
            arr[arrIdx+3] = (arr[arrIdx+1] + ((data[ps]   & 0xFF) << 1)) << 8;
            arr[arrIdx]   <<= 8;
            arr[arrIdx+1] <<= 8;

            // flip if sprite mirror set
            if ((mirror & 2) != 0) { int t = arr[arrIdx+2]; arr[arrIdx+2] = -arr[arrIdx]; arr[arrIdx] = -t; }
            if ((mirror & 1) != 0) { int t = arr[arrIdx+3]; arr[arrIdx+3] = -arr[arrIdx+1]; arr[arrIdx+1] = -t; }
        } else {
            for (int i = arrIdx; i < arrIdx + 4; i++) arr[i] = 0;
        }
        return available;
    }

    // returns a frame point packed into an int
    // (upper 16 bits = x, lower 16 bits = y); returns 0 if unavailable
    public final int getFramePoint(int index) {
        if (GameCanvas.checkTamper12()) return 0;
        if ((data[frameRecordOffset + 0] & 8) != 0 && index < (data[frameRecordOffset + 3] & 0xFF)) {
            int ps = pointRecordsStart + index * 3;
            byte b = data[ps++];
            int oX = (b & 4) != 0 ? offsetX : 0;
            int oY = (b & 8) != 0 ? offsetY : 0;
            // Casts to short so the value fits the 16-bit halves of the packed result.
            oX = (short) (oX + ((b & 1) != 0 ? -(data[ps++] & 0xFF) : data[ps++] & 0xFF));
            oY = (short) (oY + ((b & 2) != 0 ? -(data[ps]   & 0xFF) : data[ps]   & 0xFF));
            // flip if sprite mirror set
            if ((mirror & 2) != 0) oX = -oX;
            if ((mirror & 1) != 0) oY = -oY;
            // Masking y keeps a negative y from borrowing from the x half; unpack x with >>16 and
            // y with a short cast.
            return (oX << 16) + (oY & 0xFFFF);
        }
        return 0;
    }

    // resets the game-object fields and the animation state, keeping the upper flag bits
    public final void initDefaults() {
        shakeY = 0;
        shakeX = 0;
        facingDir = 1;
        accel = 0;
        speed = 0;
        dirMask = 2;
        stateFlags = 1;
        userFlags = 0;
        maxHitPoints = 0;
        extraB = 0;
        extraC = 0;
        // -65536 keeps the upper 16 bits of flags and clears the animation bits.
        resetState(-65536);
    }

    // true when stateFlags bit1 stops the frame advance
    public static final boolean isFrozen(Sprite2 sprite) {
        // Only bit1 is tested here, while render also stops advancing on bit2 set by
        // holdAnimation.
        return (sprite.stateFlags & 2) != 0;
    }

    // stops the frame advance (stateFlags bit2)
    public static final void holdAnimation(Sprite2 sprite) {
        sprite.stateFlags |= 4;
    }

    // clears stateFlags bit2
    public static final void releaseAnimation(Sprite2 sprite) {
        sprite.stateFlags &= ~4;
    }

    // clears the bits of clearMask in userFlags, then sets those of setMask
    public static final void setUserFlags(Sprite2 sprite, int clearMask, int setMask) {
        sprite.userFlags = sprite.userFlags & ~clearMask | setMask;
    }

    // sets the play mode and flip bits, then recalculates the boxes
    public final void setTransform(byte directionBits, byte mirrorBits) {
        dirMask        = directionBits;
        mirror = mirrorBits;
        updatePose(true);
    }

    // draws the sprite if visible, then advances the animation unless stopped
    public void render(Graphics g) {
        if ((stateFlags & 1) != 0) {
            // Position is converted from 24.8 fixed point after displacement, then pixel offsets
            // are added.
            int px = ((viewXFixed + shakeX) >> 8) + anchorX + Renderer.originX;
            int py = ((viewYFixed + shakeY) >> 8) + anchorY + Renderer.originY;
            draw(g, px, py);
        }
        // Drawing happens before advancing, so the frame shown is the one current before this
        // tick.
        if ((stateFlags & (2|4)) == 0) {
            advanceFrame();
        }
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// This file holds one section of the GameCanvas class: the menu, screen setup, input handling,
// and per-state drawing and update logic.
public final class GameCanvas extends Canvas implements GameListener2, Runnable {
    private static int bitCount;
    private static int bitData;
    public static int pendingMenuId;
    public static byte keyCode;
    public static int counterA;
    public static int counterB;
    public static char[] altText;
    public static short[] blockIndex;
    public static int currentLevel;
    public static int[] buffer;
    public static short[] itemFlags;
    public static int[] cellTable;
    public static Sprite bgSprite;
    public static Sprite overlayImage2;
    public static Sprite backdrop;
    public static Sprite iconB;
    public static Sprite2 currentPlayer;
    public static short[] shortTable;
    public static int frameCounter2;
    public static byte[] attrs;
    public static short[] auxShorts;
    public static byte[] saveHeader;
    public static int[] colOffsets;
    public static int uiFlags;
    public static int frameCount;
    public static int anchor;
    public static int effectMask;
    public static int extraCount;
    public static int selectedSlot;
    public static int pendingDeleteSlot;
    public static int optionToggle;
    private static String[] guardKeys;
    private static long guardOffset;
    private int guardState;
    // Expected values of the integrity checks that open each method below.
    private static long releaseGuard = 64435072;
    private static int menuGuard = 1502213064;
    private static int initScreenGuard = -78982350;
    private static long advanceGuard = 3173054;
    private static int inputGuard = 466154193;
    private static int updateGuard = 1335978771;
    private static long commandGuard = 554865183;
    private static long requestGuard = -118896482;
    private static long layoutGuard = -2085318102;
    private static int drawGuard = 1925190089;

    public GameCanvas() {}

    public static final boolean requestMenu(int menuId, int options) {
        // Every public method opens by comparing its stored guard value with a hash of one
        // guardKeys entry less guardOffset; on a mismatch the method does nothing and returns its
        // default.
        if(requestGuard == hashString(guardKeys[13]) - guardOffset) {
            if(menuId != -1) {
                pendingMenuId = menuId;
                // Bit 1 of bitData marks a pending music request; sendMenuCommand only acts while
                // it is set and clears it once the track has started.
                bitData |= 1;
                Assets.loopMusic = (options & 2) != 0;
                if((options & 4) != 0) {
                    // Option bit 4 forgets the last played id, so sendMenuCommand restarts the
                    // track even when the same id is already looping.
                    bitCount = -1;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static final boolean sendMenuCommand() {
        if(commandGuard == hashString(guardKeys[11]) - guardOffset) {
            if((bitData & 1) != 0 && pendingMenuId != -1) {
                // When looping is on and the requested id already matches the one playing, the
                // request is left pending and nothing restarts, so looping music carries on across
                // screens.
                if(!Assets.loopMusic || pendingMenuId != bitCount) {
                    bitData &= -2;
                    bitCount = pendingMenuId;
                    Assets.stopMusic();
                    // The resource path is "/m" followed by the decimal id, e.g. id 7 gives "/m7".
                    StringBuffer path = (new StringBuffer(4)).append("/m");
                    path.append(bitCount);
                    Assets.playMusic(GameCanvas2.midlet, path.toString());
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the music state to "nothing playing, nothing pending": both ids become -1 and the
     * pending bit is cleared.
     */
    public static final void resetMenu() {
        if(menuGuard == hashString(guardKeys[2]) - guardOffset) {
            Assets.stopMusic();
            Assets.loopMusic = false;
            bitCount = -1;
            pendingMenuId = -1;
            bitData &= -2;
        }
    }

    /**
     * Builds the per-screen cell table from nine consecutive blockIndex entries for the current
     * state, e.g. state 3 reads blockIndex[27..35]; the entry at base + 3 is never read here.
     */
    public static final void initScreen() {
        if(initScreenGuard == hashString(guardKeys[6]) - guardOffset) {
            cellTable = new int[33];
            int base = GameCanvas2.state * 9;
            cellTable[0] = blockIndex[base + 0];
            cellTable[1] = blockIndex[base + 1];
            cellTable[5] = blockIndex[base + 2];
            cellTable[6] = 47;
            cellTable[13] = blockIndex[base + 6];
            cellTable[14] = blockIndex[base + 7];
            cellTable[9] = blockIndex[base + 8];
            cellTable[25] = blockIndex[base + 4];
            // Cell 32 selects the font that every line-height and text-width lookup below uses.
            cellTable[32] = 0;
            // Option 2 turns looping on, so a screen whose track is already playing does not
            // restart it.
            requestMenu(cellTable[25], 2);
            short background;
            // A background code of 1 gives white (0xFFFFFF); any other value gives black.
            if((background = blockIndex[base + 5]) == 1) {
                cellTable[8] = 16777215;
            } else if(background == 2) {
                cellTable[8] = 0;
            } else {
                cellTable[8] = 0;
            }

            switch(GameCanvas2.state) {
                case 0:
                case 1:
                    // Only the first entry into state 0 (keyCode still -1) forces the next state
                    // to 0; every entry into states 0, 1 and 2 advances keyCode, which later picks
                    // the overlay image.
                    if(GameCanvas2.state == 0 && keyCode == -1) {
                        ++keyCode;
                        cellTable[0] = 0;
                        cellTable[3] = 24;
                        cellTable[7] = 21;
                        cellTable[4] = 5;
                    } else if(GameCanvas2.state == 0 && keyCode != -1) {
                        ++keyCode;
                        cellTable[3] = 24;
                        cellTable[7] = 21;
                        cellTable[4] = 5;
                    } else if(GameCanvas2.state == 1) {
                        ++keyCode;
                        cellTable[3] = 24;
                        cellTable[7] = 21;
                        cellTable[4] = 5;
                    }
                    break;
                case 2:
                    ++keyCode;
                    effectMask = 8;
                    // Cell 3 holds the screen's behaviour bits; the per-state values below decide
                    // which drawing, layout and input paths run.
                    cellTable[3] = 272631552;
                    cellTable[4] = 3;
                    String version = "01.00.04";
                    altText = new char["01.00.04".length() + 1];

                    int i;
                    for(i = 0; i < version.length(); ++i) {
                        altText[i] = version.charAt(i);
                    }

                    // The copied string is terminated by a trailing zero char.
                    altText[i] = 0;
                    break;
                case 3:
                    cellTable[3] = 13312;
                    cellTable[4] = 2;
                    break;
                case 4:
                    cellTable[3] = 8389888;
                    cellTable[4] = 4;
                    break;
                case 5:
                    bgSprite = Assets.loadSprite(46, 0);
                    iconB = Assets.loadSprite(49, 0);
                    cellTable[3] = 4265216;
                    cellTable[18] = 0;
                    cellTable[14] = 3;
                    cellTable[11] = verifyHeader()?1:0;
                    cellTable[21] = 2;
                    cellTable[22] = 3;
                    // This branch only runs while state is 5, so cell 20 is always 11 here.
                    cellTable[20] = GameCanvas2.state == 5?11:9;
                    break;
                case 6:
                    cellTable[3] = 20480;
                    break;
                case 7:
                    cellTable[3] = 8389888;
                    cellTable[4] = 4;
                    cellTable[0] = 3;
                    break;
                case 8:
                    cellTable[3] = 21504;
                    break;
                case 9:
                    cellTable[3] = 2228224;
                    break;
                case 10:
                    cellTable[3] = 536891392;
                    break;
                case 11:
                    cellTable[3] = 4265984;
                    cellTable[4] = 1;
                    break;
                case 12:
                    System.out.println("wap linker 2");

                    try {
                        ((MIDlet)GameCanvas2.midlet).platformRequest("http://wap.portal.example");
                    } catch (Exception ignored) {
                        ;
                    }

                    // State 12 returns before layoutElements, so it keeps no layout of its own and
                    // falls back to state 3.
                    GameCanvas2.state = 3;
                    return;
            }

            layoutElements();
        }
    }

    public static final void release() {
        if(releaseGuard == hashString(guardKeys[1]) - guardOffset) {
            altText = null;
            Assets.releaseSprite(backdrop);
            Assets.releaseSprite(bgSprite);
            Assets.releaseSprite(iconB);
            backdrop = null;
            bgSprite = null;
            iconB = null;
            Assets.releaseSprite(overlayImage2);
            overlayImage2 = null;
            if(currentPlayer != null) {
                currentPlayer.release();
                currentPlayer = null;
                Renderer.releaseResource(currentLevel, 3);
            }

            Renderer.clearLayers();
            cellTable = null;
            itemFlags = null;
            Renderer.releaseAll();
        }
    }

    public static final void layoutElements() {
        if(layoutGuard == hashString(guardKeys[15]) - guardOffset) {
            int lineHeight = Renderer.lineHeight(cellTable[32]);
            // visibleLines is computed from cellTable[32] before the null check below, so a null
            // cellTable throws here rather than reaching the early return.
            int visibleLines = (Renderer.viewHeight - 72) / lineHeight - 1;
            if(cellTable == null) {
                return;
            } else {
                // Bit 4096 loads the backdrop sheet; the list highlight and the confirm marker
                // draw from it, so a screen using either needs this bit set.
                if((cellTable[3] & 4096) != 0) {
                    backdrop = Assets.loadSprite(52, 0);
                }

                if((cellTable[3] & 8) != 0) {
                    // Overlay choice: id 51 picks one of two loose images by keyCode, and id 47
                    // picks sprite 51; for any other id overlayImage2 stays null and the height
                    // lookups below would fail.
                    if(cellTable[6] == 51 && keyCode == 0) {
                        overlayImage2 = (Sprite)Assets.loadImage(GameCanvas2.midlet, "mo.png", 2);
                    } else if(cellTable[6] == 51 && keyCode == 1) {
                        overlayImage2 = (Sprite)Assets.loadImage(GameCanvas2.midlet, "sp.png", 2);
                    } else if(cellTable[6] == 47) {
                        overlayImage2 = Assets.loadSprite(51, 0);
                    }

                    if((cellTable[3] & 128) != 0) {
                        // With bit 128 the overlay starts fully above the view at minus its own
                        // height, and drawScreen slides it down 4 pixels per frame.
                        cellTable[10] = -overlayImage2.frames[0].getHeight();
                    }

                    if(cellTable[19] == -1) {
                        // Cell 19 of -1 means "centre the overlay": e.g. a 320-pixel view and a
                        // 100-pixel image give 110.
                        cellTable[19] = Renderer.viewHeight - overlayImage2.frames[0].getHeight() >> 1;
                    }
                }

                if(cellTable[9] != 0) {
                    Renderer.loadBank(cellTable[9]);
                }

                if((cellTable[3] & 3072) != 0) {
                    initMode();
                }

                int value;
                if((cellTable[3] & 8192) != 0) {
                    // Bit 65536 makes up and down keys move the list cursor in cell 18, wrapping
                    // at both ends.
                    cellTable[3] |= 65536;
                    cellTable[18] = 0;
                    initItems();
                    cellTable[14] = itemFlags.length;
                    // A list longer than the visible rows starts at the top; a shorter one is
                    // centred, e.g. 5 rows of 16 in a 320 view give a top of 120.
                    if(cellTable[14] > visibleLines) {
                        cellTable[17] = 0;
                    } else {
                        cellTable[17] = Renderer.viewHeight - cellTable[14] * lineHeight >> 1;
                    }

                    cellTable[16] = 0;
                    value = 0;

                    for(value = 0; value < itemFlags.length; ++value) {
                        int width;
                        // Only the low byte of each item is its text id; the high byte is the
                        // target state used on selection.
                        if((width = Renderer.textWidth(cellTable[32], itemFlags[value] & 255)) > cellTable[16]) {
                            cellTable[16] = width;
                        }
                    }

                    // After the loop cell 16 holds the widest label, and this converts it into a
                    // centred left x.
                    cellTable[16] = Renderer.viewWidth - cellTable[16] >> 1;
                } else if((cellTable[3] & 16384) != 0) {
                    // Confirm screens clear "select finishes" (bit 1 of cell 4) and set "back
                    // cancels" (bit 2).
                    cellTable[4] &= -2;
                    cellTable[4] |= 2;
                    // Calling drawText with a null Graphics only measures, returning the number of
                    // lines the text wraps to.
                    cellTable[14] = 1 + Renderer.drawText((Graphics)null, cellTable[13], 0, 0, 11, Renderer.viewWidth, 0, cellTable[32]);
                    if(cellTable[14] > visibleLines) {
                        cellTable[17] = 36;
                    } else {
                        cellTable[17] = Renderer.viewHeight - (1 + cellTable[14]) * lineHeight >> 1;
                    }

                    cellTable[18] = 0;
                    // Cell 14 is then reset to the two choices, yes and no.
                    cellTable[14] = 2;
                } else if((cellTable[3] & 131072) != 0) {
                    // Cell 11 packs the previous cell 14 into the top byte, the visible line count
                    // into the next byte, and the view width into the low 16 bits; that same value
                    // is passed to drawText as its wrap limit.
                    cellTable[11] = (cellTable[14] & 255) << 24 | (visibleLines & 255) << 16 | Renderer.viewWidth;
                    cellTable[15] = 0;
                    cellTable[14] = Renderer.drawText((Graphics)null, cellTable[13], 0, 0, 11, cellTable[11], 0, cellTable[32]);
                    // Text taller than the view switches to scroll mode (bit 262144), and cell 14
                    // becomes the number of lines that can still scroll.
                    if(cellTable[14] >= visibleLines) {
                        cellTable[17] = 36 + lineHeight;
                        cellTable[14] -= visibleLines;
                        cellTable[3] |= 262144;
                    } else {
                        cellTable[17] = Renderer.viewHeight - (cellTable[19] + cellTable[14] * lineHeight) >> 1;
                        cellTable[14] = 0;
                    }
                }

                if(cellTable[22] > 0) {
                    value = cellTable[22] - 1;
                    // Bit 2 of cell 22 minus one enables the scroll track, e.g. a cell 22 of 3
                    // gives 2, so it is on.
                    initScroll(cellTable[20], cellTable[21], (value & 2) != 0);
                }

                // 97 sets bit 1 (active), 32 (clear the background) and 64 (redraw) so the first
                // frame paints completely.
                cellTable[3] |= 97;
                // The stored game action is cleared so a key pressed before this screen does not
                // carry over into it.
                Renderer.gameAction = 0;
                GameCanvas2.flags &= -65;
            }
        }
    }

    public static final boolean update2() {
        if(updateGuard == hashString(guardKeys[10]) - guardOffset) {
            if(cellTable == null) {
                return false;
            } else {
                // Flag 65536 asks for the screen's music again; option 6 keeps looping and forces
                // a restart, and the flag is cleared only when a request is queued.
                if((GameCanvas2.flags & 65536) != 0) {
                    if(requestMenu(cellTable[25], 6)) {
                        GameCanvas2.flags &= -65537;
                    }
                }

                if((cellTable[3] & 1) == 0) {
                    return false;
                } else {
                    handleInput();
                    // Flag 1048576 tears the screen down and hands over straight away, without
                    // waiting for a drawn frame.
                    if((GameCanvas2.flags & 1048576) != 0) {
                        release();
                        GameCanvas2.flags |= 266;
                        return true;
                    } else {
                        ++cellTable[24];
                        if((cellTable[3] & 134217728) != 0) {
                            initMode();
                            return false;
                        } else {
                            // Bit 268435456 rescrolls the background layer on every update.
                            if((cellTable[3] & 268435456) != 0) {
                                updateAnchor();
                            }

                            // Cell 7 counts down frames; when it reaches zero it can advance a
                            // stage (bit 8388608) or finish the screen (bit 16).
                            if(cellTable[7] > 0) {
                                --cellTable[7];
                                if(cellTable[7] <= 0) {
                                    cellTable[7] = 0;
                                    if((cellTable[3] & 8388608) != 0) {
                                        advanceStage();
                                    }

                                    if((cellTable[3] & 16) != 0) {
                                        cellTable[3] |= 2;
                                    }
                                }
                            }

                            // A transition happens only after a frame has been drawn (flag 64, set
                            // in drawScreen) and bit 2 (finish) or bit 4 (cancel) is set.
                            if((GameCanvas2.flags & 64) != 0 && (cellTable[3] & 6) != 0) {
                                GameCanvas2.flags |= 10;
                                cellTable[3] &= -2;
                                // Cancel uses the back target in cell 1 when there is one; finish,
                                // or a missing back target, uses cell 0.
                                if((cellTable[3] & 2) == 0 && cellTable[1] != -1) {
                                    GameCanvas2.nextState = cellTable[1];
                                } else {
                                    GameCanvas2.nextState = cellTable[0];
                                }

                                release();
                                // A next state of -1 raises flag 256 on the host.
                                if(GameCanvas2.nextState == -1) {
                                    GameCanvas2.flags |= 256;
                                }

                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        } else {
            return false;
        }
    }

    public static final void drawScreen(Graphics graphics) {
        if(drawGuard == hashString(guardKeys[16]) - guardOffset) {
            if(cellTable == null) {
                return;
            } else if((cellTable[3] & 1) == 0) {
                return;
            } else {
                int lineHeight = Renderer.lineHeight(cellTable[32]);
                GameCanvas2.flags |= 64;
                // The background is cleared only while both redraw and clear bits are set; bit 512
                // keeps it clearing every frame instead of once.
                if((cellTable[3] & 64) != 0 && (cellTable[3] & 32) != 0) {
                    graphics.setColor(cellTable[8]);
                    graphics.fillRect(Renderer.viewX, Renderer.viewY, Renderer.viewWidth, Renderer.viewHeight);
                    if((cellTable[3] & 512) == 0) {
                        cellTable[3] &= -33;
                    }
                }

                if((cellTable[3] & 262144) != 0) {
                    // Arrow glyphs at the right edge show that there is more text above (cell 15 >
                    // 0) or below.
                    if(cellTable[15] > 0) {
                        // The inner call with a null Graphics measures the glyph width, so the
                        // glyph is drawn flush against the right edge.
                        Renderer.drawChar(graphics, (char)178, Renderer.viewWidth - Renderer.drawChar((Graphics)null, (char)178, 0, 0, cellTable[32], -1), 36, cellTable[32], -1);
                    }

                    if(cellTable[15] < cellTable[14]) {
                        Renderer.drawChar(graphics, (char)176, Renderer.viewWidth - Renderer.drawChar((Graphics)null, (char)176, 0, 0, cellTable[32], -1), Renderer.viewHeight - Renderer.lineHeight(cellTable[32]), cellTable[32], -1);
                    }
                }

                if((cellTable[3] & 4096) != 0) {
                    if((cellTable[3] & 64) != 0) {
                        if((cellTable[3] & 536870912) == 0) {
                            drawScrollTrack(graphics, Renderer.viewWidth, Renderer.viewHeight, false);
                        }

                        if(cellTable[5] != -1) {
                            // The +10 - 10 cancel out; the label is right-aligned and vertically
                            // centred in the 36-pixel title band, less 10.
                            Renderer.drawText(graphics, cellTable[5], Renderer.viewWidth - Renderer.textWidth(cellTable[32], cellTable[5]) + 10 - 10, (36 - lineHeight >> 1) + 1 - 10, 11, 0, 0, cellTable[32]);
                        }
                    }

                    if(cellTable[22] > 0 && GameCanvas2.state != 12) {
                        int mode = cellTable[22] - 1;
                        if((mode & 2) != 0) {
                            scrollStep(graphics);
                        }
                    }
                }

                if((cellTable[3] & 64) == 0) {
                    return;
                } else {
                    int index;
                    int x;
                    if((cellTable[3] & 1024) != 0) {
                        drawState(graphics);
                    }

                    int y;
                    if((cellTable[3] & 8) != 0) {
                        if((cellTable[3] & 128) != 0) {
                            // The overlay slides down 4 pixels per frame until it passes the
                            // target row in cell 19, so it may stop up to 3 pixels beyond it.
                            if(cellTable[10] < cellTable[19]) {
                                cellTable[10] += 4;
                            }

                            x = overlayImage2.frames[0].getWidth();
                            graphics.drawImage(overlayImage2.frames[0], Renderer.viewX + (Renderer.viewWidth - x >> 1), Renderer.viewY + cellTable[10], 20);
                        } else {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, Renderer.screenWidth, Renderer.screenHeight);
                            Renderer.drawSprite(graphics, overlayImage2, (byte)15);
                        }

                        if(cellTable[22] > 0 && GameCanvas2.state == 12) {
                            index = cellTable[22] - 1;
                            if((index & 2) != 0) {
                                if((cellTable[3] & 536870912) == 0) {
                                    drawScrollTrack(graphics, Renderer.viewWidth, Renderer.viewHeight, true);
                                }

                                scrollStep(graphics);
                            }
                        }
                    }

                    if((cellTable[3] & 8192) != 0) {
                        x = 0;
                        // Rows start 43 above the stored top and advance by line height plus 12;
                        // the highlight bar is drawn behind only the row at the cursor in cell 18.
                        y = cellTable[17] - 43;

                        for(index = 0; index < itemFlags.length; ++index) {
                            if(index == cellTable[18]) {
                                graphics.drawRegion(backdrop.frames[0], 0, 36, 72, 12, 0, Renderer.viewX - 56 + cellTable[16], Renderer.viewY + y - -13 + (lineHeight >> 1), 20);
                            }

                            graphics.setColor(10223616);
                            graphics.fillRect(88, y + 19 - 2, 70, 3);
                            graphics.fillRect(88, y + 19 + 12, 70, 3);
                            Renderer.drawText(graphics, itemFlags[index] & 255, cellTable[16] + 0, y + 19 - 3, 0, 0, 0, cellTable[32]);
                            y += lineHeight + 12;
                        }
                    } else if((cellTable[3] & 16384) != 0) {
                        x = 0;
                        y = cellTable[17];
                        index = Renderer.drawText(graphics, cellTable[13], Renderer.viewWidth >> 1, y - 18, 11, Renderer.viewWidth, 0, cellTable[32]);
                        y = index + 12;
                        x = (Renderer.viewWidth - Renderer.textWidth(cellTable[32], 2)) / 2 - 15;
                        index = 72;
                        // The 12x12 marker from the backdrop sheet sits beside the first choice
                        // when cell 18 is 0 and beside the second otherwise.
                        graphics.drawRegion(backdrop.frames[0], index, 36, 12, 12, 0, Renderer.viewX + x - 0, Renderer.viewY + y - 1 + (cellTable[18] == 0?0:1) * (lineHeight + 12), 20);
                        index = x + 15;
                        Renderer.drawText(graphics, 1, index, y, 0, 0, 0, cellTable[32]);
                        Renderer.drawText(graphics, 2, index, y + (lineHeight + 12), 0, 0, 0, cellTable[32]);
                    } else if((cellTable[3] & 131072) != 0) {
                        // Cell 23 receives drawText's return for the current scroll offset in cell
                        // 15.
                        cellTable[23] = Renderer.drawText(graphics, cellTable[13], Renderer.viewWidth >> 1, cellTable[17], 11, cellTable[11], cellTable[15], cellTable[32]);
                    }

                    if((cellTable[3] & 2048) != 0) {
                        drawState(graphics);
                    }

                    // Bit 256 keeps redrawing every frame; without it the screen redraws only
                    // after input sets bit 64 again.
                    if((cellTable[3] & 256) == 0) {
                        cellTable[3] &= -65;
                    }

                    if((cellTable[3] & 2097152) != 0) {
                        cellTable[3] |= 2;
                    }

                }
            }
        }
    }

    public static final void handleInput() {
        if(inputGuard == hashString(guardKeys[8]) - guardOffset) {
            // Each key press is taken once: the flag is cleared before anything else is checked.
            if(!Renderer.keyPressed) {
                return;
            } else {
                Renderer.keyPressed = false;
                if(cellTable == null) {
                    return;
                } else if((cellTable[3] & 1) == 0) {
                    return;
                } else if((cellTable[3] & 4194304) != 0 && handleKey(Renderer.lastKey)) {
                    return;
                } else {
                    // Keys -6 and 42 are treated as back: they cancel when bits 524288/1048576 or
                    // "back cancels" are set, otherwise they finish when cell 4 bit 4 allows it.
                    if(Renderer.lastKey != -6 && Renderer.lastKey != 42) {
                        if(Renderer.gameAction == 2) {
                            if((cellTable[3] & 65536) != 0) {
                                --cellTable[18];
                                if(cellTable[18] < 0) {
                                    // Moving up from the first row wraps to the last, using the
                                    // row count in cell 14.
                                    cellTable[18] = cellTable[14] - 1;
                                }
                            } else if((cellTable[3] & 262144) != 0) {
                                if(cellTable[15] > 0) {
                                    --cellTable[15];
                                }
                            } else if((cellTable[3] & 16384) != 0) {
                                cellTable[18] = 0;
                            }
                        } else if(Renderer.gameAction == 4) {
                            if((cellTable[3] & 65536) != 0) {
                                ++cellTable[18];
                                if(cellTable[18] >= cellTable[14]) {
                                    cellTable[18] = 0;
                                }
                            } else if((cellTable[3] & 262144) != 0) {
                                // While scrolling, pressing down on an entry whose target state is
                                // 12 opens the platform request in place of scrolling.
                                if(itemFlags[cellTable[18]] >> 8 == 12) {
                                    System.out.println("wap linker 2");

                                    try {
                                        ((MIDlet)GameCanvas2.midlet).platformRequest("http://wap.portal.example");
                                    } catch (Exception ignored) {
                                        ;
                                    }

                                    return;
                                }

                                if(cellTable[15] < cellTable[14]) {
                                    ++cellTable[15];
                                }
                            } else if((cellTable[3] & 16384) != 0) {
                                cellTable[18] = 1;
                            }
                        } else if(Renderer.gameAction == 1 && (cellTable[3] & 524288) == 0) {
                            // Select finishes at once when cell 4 bit 1 is set; in a list the
                            // chosen row's high byte becomes the next state.
                            if((cellTable[4] & 1) != 0) {
                                cellTable[3] |= 2;
                            } else if((cellTable[3] & 8192) != 0) {
                                cellTable[0] = itemFlags[cellTable[18]] >> 8;
                                cellTable[3] |= 2;
                            } else if((cellTable[3] & 81920) != 0) {
                                handleAction();
                            }
                        }
                    } else if((cellTable[3] & 1572864) != 0 || (cellTable[4] & 2) != 0) {
                        cellTable[3] |= 4;
                    } else if((cellTable[4] & 4) != 0) {
                        cellTable[3] |= 2;
                    }

                    // Any handled key marks the screen for clearing and redrawing.
                    cellTable[3] |= 96;
                }
            }
        }
    }

    public static final void initItems() {
        if(drawGuard == hashString(guardKeys[16]) - guardOffset) {
            int count = 0;
            int extraItem = 0;
            // A non-zero uiFlags swaps item 7 for item 12 in the list.
            if(uiFlags != 0) {
                extraItem = 1;
            }

            if(GameCanvas2.state == 3) {
                MainApp.musicEnabled = true;
                MainApp.sfxEnabled = true;
                MainApp.vibrationEnabled = true;
                // The array always has five slots; only four are filled when extraItem is 0, and
                // the fifth stays 0.
                itemFlags = new short[5];
                // Each item packs target state in the high byte and text id in the low byte, e.g.
                // 1284 is 0x0504: state 5, text 4.
                itemFlags[count++] = 1284;
                itemFlags[count++] = 1029;
                itemFlags[count++] = 2822;
                if(extraItem == 0) {
                    itemFlags[count++] = 1799;
                }

                itemFlags[count++] = 2056;
                if(extraItem != 0) {
                    itemFlags[count] = 3081;
                }

            }
        }
    }

    public static final void handleAction() {
        if(menuGuard == hashString(guardKeys[2]) - guardOffset) {
            switch(GameCanvas2.state) {
                case 5:
                    selectedSlot = cellTable[18];
                    // Bit 1 of a slot's first byte marks it as used; an empty slot is started with
                    // defaults and written at once.
                    if((readBits(selectedSlot, 0, 8) & 1) == 0) {
                        initDefaults(0, 0);
                        transferPage(selectedSlot, 1);
                        writeHeader();
                    } else {
                        HeroSprite.loadState();
                        transferPage(selectedSlot, 0);
                        // A non-zero saveHeader[32] asks for the defaults to be re-applied from
                        // the stored level byte and the int at offset 27, and the slot written
                        // back.
                        if(saveHeader[32] != 0) {
                            initDefaults(saveHeader[31], Renderer.readInt(saveHeader, 27));
                            transferPage(selectedSlot, 1);
                            writeHeader();
                        }
                    }

                    resetSlots();
                    cellTable[11] = verifyHeader()?1:0;
                    cellTable[0] = 9;
                    cellTable[3] |= 2;
                    break;
                case 6:
                case 8:
                case 10:
                    // Cell 18 of 0 is the first choice: in state 6 it clears the pending slot's
                    // header byte and returns to state 5, and in state 10 it turns audio off.
                    if(cellTable[18] == 0) {
                        if(GameCanvas2.state == 6) {
                            writeBits(pendingDeleteSlot, 0, 0, 8);
                            writeHeader();
                            cellTable[0] = 5;
                        } else if(GameCanvas2.state == 10) {
                            Assets.applyAudioSetting(false);
                            GameCanvas2.handleMediaEnd(true);
                        }

                        cellTable[3] |= 2;
                        return;
                    }

                    if(GameCanvas2.state == 10) {
                        Assets.applyAudioSetting(true);
                        cellTable[3] |= 2;
                        return;
                    }

                    // Any other answer cancels back when a back target exists.
                    if(cellTable[1] != -1) {
                        cellTable[3] |= 4;
                        return;
                    }
                case 7:
                case 9:
            }
        }
    }

    public static final void initMode() {
        int value = 0;
        if(layoutGuard == hashString(guardKeys[15]) - guardOffset) {
            switch(GameCanvas2.state) {
                case 2:
                    backdrop = Assets.loadSprite(48, 0);
                    // The overlay row scales with view height, e.g. a 640 view gives 48.
                    value = Renderer.viewHeight * 24 / 320;
                    cellTable[19] = value;
                    currentPlayer = new Sprite2();
                    currentLevel = Renderer.loadResource(24, -1, 3);
                    currentPlayer.data = (byte[])Renderer.getResource(currentLevel);
                    currentPlayer.setFrame(0);

                    Renderer.loadMap(160, -1, -1, -1);
                    Renderer.setLayerView(0, 0, Renderer.viewWidth, Renderer.viewHeight);
                    Renderer.setLayerSize(0, Renderer.viewWidth, Renderer.viewHeight, false);
                    Assets.placeLayer(Renderer.layers[0], Renderer.viewX, Renderer.viewY);
                    // The map is centred horizontally and aligned to its bottom; maps shorter than
                    // the view are clamped to offset 0.
                    cellTable[11] = Renderer.mapInfo[4] - Renderer.viewWidth >> 1;
                    cellTable[12] = Renderer.mapInfo[5] - Renderer.viewHeight;
                    if(cellTable[12] < 0) {
                        cellTable[12] = 0;
                    }

                    Renderer.scrollLayer(0, cellTable[11], cellTable[12], true, false);
                    break;
                case 3:
                    Renderer.loadMap(157, -1, -1, -1);
                    Renderer.setLayerView(0, 0, Renderer.viewWidth, Renderer.viewHeight);
                    Renderer.setLayerSize(0, Renderer.mapInfo[4], Renderer.mapInfo[5], true);
                    Renderer.scrollLayer(0, 0, 0, true, false);
                    break;
                case 4:
                case 7:
                    counterA = Renderer.screenWidth;
                    // The counters start at the right edge and 5 pixels above the bottom font
                    // line.
                    counterB = Renderer.screenHeight - GameCanvas2.fontHeight - 5;
                    break;
                case 5:
                    Renderer.loadMap(159, -1, -1, -1);
                    Renderer.setLayerView(0, 0, Renderer.viewWidth, Renderer.viewHeight);
                    Renderer.setLayerSize(0, Renderer.mapInfo[4], Renderer.mapInfo[5], true);
                    Renderer.scrollLayer(0, 0, 0, true, false);
                    break;
                case 8:
                    Renderer.loadMap(158, -1, -1, -1);
                    Renderer.setLayerView(0, 0, Renderer.viewWidth, Renderer.viewHeight);
                    Renderer.setLayerSize(0, Renderer.mapInfo[4], Renderer.mapInfo[5], true);
                    Renderer.scrollLayer(0, 0, 0, true, false);
                    break;
                case 11:
                    itemFlags = new short[2];
                    value = 0;
                    // Items 3 and 4 carry no target state in the high byte; handleKey acts on the
                    // low byte.
                    itemFlags[value++] = 3;
                    itemFlags[value++] = 4;
                    cellTable[14] = itemFlags.length;
            }

        }
    }

    public static final void advanceStage() {
        if(advanceGuard == hashString(guardKeys[7]) - guardOffset) {
            if(GameCanvas2.state == 7) {
                cellTable[3] |= 96;
                cellTable[7] = 48;
                // Each stage scrolls four lines, every 48 frames, and finishes once the end is
                // reached.
                cellTable[15] += 4;
                if(cellTable[15] >= cellTable[14]) {
                    cellTable[3] |= 2;
                }
            } else if(GameCanvas2.state == 2) {
                // In state 2 the stage timer fires only once, because its bit is cleared here.
                cellTable[3] &= -16777217;
            }

        }
    }

    public static final void updateAnchor() {
        if(layoutGuard == hashString(guardKeys[15]) - guardOffset) {
            if(GameCanvas2.state == 2) {
                Renderer.scrollLayer(0, cellTable[11], cellTable[12], true, false);
            }

        }
    }

    public static final boolean handleKey(int key) {
        if(menuGuard == hashString(guardKeys[2]) - guardOffset) {
            if(GameCanvas2.state == 5) {
                if(key == 48) {
                    // Key 48 asks to delete the highlighted slot, but only when it is in use and
                    // cell 11 reports a valid header.
                    if(cellTable[11] != 0 && (readBits(cellTable[18], 0, 8) & 1) != 0) {
                        pendingDeleteSlot = cellTable[18];
                        cellTable[0] = 6;
                        cellTable[3] |= 2;
                    }
                } else if(GameCanvas2.state == 5 && key == 42) {
                    cellTable[3] |= 4;
                }
            } else if(GameCanvas2.state == 7) {
                if(key == -7 || key == 8 || key == 53) {
                    cellTable[3] |= 2;
                }
            } else if(GameCanvas2.state != 2) {
                if(GameCanvas2.state == 12) {
                    if((key == -7 || key == 8) && uiFlags == 2) {
                        try {
                            ((MIDlet)GameCanvas2.midlet).platformRequest("http://wap.portal.example");
                        } catch (Exception ignored) {
                            ;
                        }
                    }
                } else if(GameCanvas2.state == 11) {
                    if(key != -7 && key != 8 && key != 53) {
                        // Only game actions with bits 8 or 16 change an option; the keys -7, 8 and
                        // 53 save the header instead.
                        if((Renderer.gameAction & 24) != 0) {
                            switch(itemFlags[cellTable[18]] & 255) {
                                case 3:
                                    if(!Assets.isPlaying()) {
                                        requestMenu(cellTable[25], 6);
                                    }
                                    break;
                                case 4:
                                    // optionToggle flips between 0 and 1 on each press.
                                    optionToggle ^= 1;
                                    break;
                            }
                        }
                    } else {
                        writeHeader();
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

}

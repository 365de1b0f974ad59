import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameListener2, Runnable {

    public static int pendingIndex;
    public static int activeSlots;
    public static Sprite overlaySprite;
    public static int counterA;
    public static Sprite cursorSprite;
    public static int[] cellTable;
    public static short[] dropTable;
    public static int counterB;
    public static short[] tileOffsets;
    public static byte[] itemTable;          // item definitions (17 bytes per item)
    public static short[] itemPos;
    public static short[] itemAttrs;
    public static byte[] attrs;
    public static byte[] scriptTable;        // script records (16 bytes per record)
    public static byte[] statTable;
    public static char[] charBuffer;
    public static int[] animFrames;
    public static Sprite2[] units;
    public static int currentLevel;
    public static byte[] weaponTypes;
    public static byte[] auxTable;
    public static int offsetX;
    public static int offsetY;
    public static int limitX;
    public static int limitY;
    public static short[] dropTableItemId;
    public static short[] actionIds;
    public static int[] cellFlags;
    public static int uiFlags;
    public static int nextScreen;
    public static HeroSprite player;
    public static int extraCount;
    public static int attackType;
    public static Sprite[] itemFrames;
    public static int portraitX;
    public static char[] fontChars;
    public static int[] fontWidths;
    public static int comboCount;
    public static int hitCount;
    public static int animTick;
    public static int effectMask;
    public static int[] particleData;        // 7 ints per particle
    public static int ammoLeft;
    public static int portraitSlide;
    public static int bankSlot;
    public static byte[] gameState;
    public static int blockedFlag;
    public static int chargeSlot;

    // each method first compares a stored value with the hash of its string table entry
    // and does nothing when they differ
    private static String[] stringTable;
    private static long checkBase;
    private int hashCode;
    private static int checkValue0 = 1331176088;
    private static int checkValue2 = 1502213064;
    private static long checkValue3 = 456141970;
    private static int checkValue4 = 554865183;
    private static long checkValue5 = 1402451375;
    private static int checkValue6 = -78982350;
    private static long checkValue7 = 3173054;
    private static long checkValue9 = -2120593996;
    private static int checkValue10 = 1335978771;
    private static long checkValue11 = 554865183;
    private static int checkValue12 = 3172254;
    private static long checkValue13 = -118896482;
    private static int checkValue14 = 1402451375;
    private static int checkValue16 = 1925190089;
    private static long checkValue17 = -1327926318;
    private static long checkValue19 = 1788025160;

	public static final int applyItemAction(int x, int y, int action, int slot, int a5, int a6, int param8) {
		if (checkValue11 != keyHash(stringTable[11]) - checkBase) {
			return 0;
		}

		// find first free unit slot (flag bit 3 not set) -- -1 if none
		int slotIdx;
		Unit freeSlot;
		// Slots 1..16 of units are scanned, so units[0] is never handed out here and units must
		// hold at least 17 entries.
		for (slotIdx = 0; slotIdx < 16; slotIdx++) {
			freeSlot = (Unit) units[slotIdx + 1];
			if ((freeSlot.flags & 0x8) == 0) break;
		}
		// When all 16 slots carry bit 3 nothing is spawned and the caller gets -1, which
		// consumePotion tests before indexing units.
		if (slotIdx == 16) return -1;

		Unit target = (Unit) units[slotIdx + 1];
		switch (action) {
			case 6:
				target.spawn(action, x, y, a5, slot, 0);
				break;

			case 10:
			case 11:
				target.spawn(action, x, y, a6, slot, a5);
				break;

			case 1:
				if (param8 == 0) {
					target.placeAt(x, y, slot, a5);
				} else if (param8 == 1) {
					// param8=1: the item linked to this slot must have a type listed in weaponTypes
					byte p_item = itemTable[slot * 17 + 8];
					if (p_item == -1) return -1;

					int p_itemType = p_item & 0xFF;
					// The linked item's own record supplies its type in byte 0, read unsigned; for
					// example a link of 3 reads itemTable[51].
					int p_typeId = itemTable[p_itemType * 17 + 0] & 0xFF;

					int p_genId = -1;
					for (int i = 0; i < weaponTypes.length; i++) {
						if (weaponTypes[i] == p_typeId) {
							p_genId = i;
							break;
						}
					}
					if (p_genId == -1) return -1;

					// Here placeAt receives the action and the linked item index, unlike the
					// param8 == 0 branch which passes slot and a5.
					target.placeAt(x, y, action, p_itemType);
					// Bit 0x200 together with bit 3 is what countActiveSlots counts as active.
					target.flags |= 0x200;
					target.spawnInfo = a6;
					target.targetIndex = -1;
				}
				break;
		}

		// The return value is the index into units (slot plus one), so a caller can use it
		// directly as units[result]; 1 is the first possible value.
		return 1 + slotIdx;
	}

    public static final boolean hasFreeSlot() {
		if (checkValue4 != keyHash(stringTable[4]) - checkBase) {
			return false;
		}
		// return true if any unit slot is free (flag bit 3 not set)
		for (int slotIdx = 0; slotIdx < 16; slotIdx++) {
			Unit unitObj = (Unit) units[slotIdx + 1];
			if ((unitObj.flags & 0x8) == 0) return true;
		}
		return false;
	}

    public static final int countActiveSlots() {
        if (checkValue13 != keyHash(stringTable[13]) - checkBase) {
            return 0;
        }
        // count active unit slots (flags 0x200|0x8 = 520)
        int count = 0;
        for (int slotIdx = 0; slotIdx < 16; slotIdx++) {
            Unit unit = (Unit) units[slotIdx + 1];
            // 520 is 0x200 | 0x8; both bits must be set, so a slot with only bit 3 is not counted.
            if ((unit.flags & 520) == 520) {
                count++;
            }
        }
        return count;
    }

	public static final void updateLevelState() 
	{
		if (checkValue17 != keyHash(stringTable[17]) - checkBase) {
			return;
		}
		// lookupTransition returns -2 or another value from the table, -1 when no entry matches,
		// and 0 when its own check fails; 0 therefore also moves to screen 10.
		int tileState = GameCanvas.lookupTransition(6, readCellValue(6));
		if (tileState == -2) {
			nextScreen = 9;
		} else if (tileState != -1) {
			nextScreen = 10;
		}
	}

	public static final void showMessage(int message) {
		if (checkValue6 != keyHash(stringTable[6]) - checkBase) {
			return;
		}
		// bankSlot = -1 makes drawPortrait restart the slide-in on its next call.
		bankSlot = -1;
		comboCount = 0;
		setInputMode(true, true, true);
		player.flags &= ~0x10;
		// Bit 128 marks the dialog as open; endTurn clears it again.
		uiFlags |= 128;
		Renderer.openDialog(message, -1, Renderer.screenWidth, 0, 0, 0);
	}

	public static final void endTurn(boolean updateLevel) {
		if (checkValue19 != keyHash(stringTable[19]) - checkBase) {
			return;
		}
		setInputMode(false, false, false);
		if (updateLevel) {
			updateLevelState();
		}
		// Script 291 wins over the 65536 flag: that flag stays set and effectMask is left alone in
		// this case.
		if (Renderer.scriptId == 291) {
			nextScreen = 5;
		} else if ((uiFlags & 65536) != 0) {
			effectMask = 0;
			nextScreen = 8;
			// -65537 is ~0x10000 and clears the flag tested just above.
			uiFlags &= -65537;
		}
		// -129 clears bit 128 set by showMessage; bit 1024 is then raised.
		uiFlags &= -129;
		uiFlags |= 1024;
		hitCount = 16;
		releasePortraits();
		// Bit 4194304 (0x400000) is set by resolveAttack while a check is pending; stat effects
		// and monster clearing are skipped during that time.
		if ((uiFlags & 4194304) == 0) {
			applyStatEffect(0, Renderer.scriptId);
			clearDeadMonsters();
		}
		// -2097153 clears bit 0x200000 after every end of turn.
		uiFlags &= -2097153;
		if (nextScreen == 11) {
			animTick = 0;
		}
	}

    public static final void applyPendingAction() {
        if (checkValue7 != keyHash(stringTable[7]) - checkBase) {
            return;
        }
        if (extraCount != -1) {
            // extraCount = -1 means nothing pending; it is reset only after the call so a message
            // shown here is consumed once.
            tryUseItem(extraCount);
            extraCount = -1;
        }
    }

    /**
     * Shows the message for the given index; flagged indices are shown only once.
     */
    public static final void tryUseItem(int index) {
        if (checkValue11 != keyHash(stringTable[11]) - checkBase) {
            return;
        }
        boolean failed = true;

        if (readFlag(index)) {
            // Flag bits live in gameState starting at message index 0x106, so the index must be at
            // least 0x106 whenever readFlag is true.
            if (Renderer.testBits(gameState, index - 0x106, 0, 1, blockedFlag)) {
                // already shown once - skip
                failed = false;
            } else {
                // mark as shown
                Renderer.setBits(gameState, index - 0x106, 0, 1, blockedFlag);
            }
        }

        if (failed) {
            showMessage(index);
        }
    }

    public static final void reloadPortraits() {
        if (checkValue0 != keyHash(stringTable[0]) - checkBase) {
            return;
        }
        if (Renderer.dialogText == null) return;

            // release old portraits
            for (int i = 0; i < itemFrames.length; i++) {
                itemFrames[i] = null;
            }

            // load the portraits named by '@' markers in the dialog text
            for (int i = 0; i < Renderer.dialogText.length; i++) {
                if (Renderer.dialogText[i] != 64) continue;
                // The character after '@' is folded to lower case and mapped a=0, b=1, ...; a '@'
                // as the last character would read past the array end.
                int charIdx = (Renderer.dialogText[++i] | 0x20) - 97;
                // Letters n (13) and z (25) never load a portrait.
                if (charIdx == 13 || charIdx == 25) continue;
                if (charIdx >= itemFrames.length) continue;
                if (itemFrames[charIdx] != null) continue;
                // attrs holds -1 for letters with no portrait; other values are read unsigned as
                // the sprite id.
                if (attrs[charIdx] != -1) {
                    itemFrames[charIdx] = Assets.loadSprite(attrs[charIdx] & 255, 0);
                } else {
                    itemFrames[charIdx] = null;
                }
            }

        // script records 272..284 show their cost; type 3 also stores a value
        if (Renderer.scriptId >= 272 && Renderer.scriptId < 285) {
            // Script ids 272..284 map to 16-byte records 0..12 of scriptTable; for id 275 the
            // record starts at byte 48.
            int record = (Renderer.scriptId - 272) * 16;
            int opcode      = scriptTable[0 + record] & 0xFF;
            int targetSlot  = scriptTable[2 + record] & 0xFF;
            // Byte 7 is read signed so that -1 can mean no multiplier; any other value names a
            // gameState slot holding the multiplier.
            int conditionSlot = scriptTable[7 + record];
            int baseCount   = scriptTable[5 + record] & 0xFF;
            int data3       = scriptTable[3 + record] & 0xFF;

            int multiplier;
            if (conditionSlot == -1) {
                multiplier = 1;
            } else {
                multiplier = gameState[conditionSlot] & 0xFF;
            }
            // Shown cost is base times multiplier, for example 5 * 3 = 15.
            Renderer.showNotice(0, 0, baseCount * multiplier, null, 0, 0);

            if (opcode == 3) {
                gameState[targetSlot] = (byte) data3;
                refreshStatusFlags();
            }
            // gameState[9] is cleared for every record in this range, whatever the opcode.
            gameState[9] = 0;
        }
    }

    /**
     * Draws the portrait of the current speaker, or a plain label box if there is none.
     */
    public static final void drawPortrait(Graphics g) {
        if (checkValue10 != keyHash(stringTable[10]) - checkBase) {
            return;
        }
        if (Renderer.speaker < 0) return;

        // on a new dialog or a speaker change the portrait starts fully slid out
        if (Renderer.lastSpeaker != -1 && Renderer.lastSpeaker != Renderer.speaker || bankSlot == -1) {
            bankSlot = 1;
            if (Renderer.speaker >= 0 && Renderer.speaker < itemFrames.length && itemFrames[Renderer.speaker] != null) {
                // Slide starts at the full portrait width, so the portrait begins off screen and
                // needs ceil(width / 20) frames to arrive.
                portraitSlide = itemFrames[Renderer.speaker].frames[0].getWidth();
            } else {
                portraitSlide = 0;
            }
        } else {
            // slide the portrait in
            portraitSlide -= 20; if (portraitSlide < 0) portraitSlide = 0;
        }

        int dialogY = Renderer.screenHeight - Renderer.dialogOffset;

        if (Renderer.speaker < itemFrames.length && itemFrames[Renderer.speaker] != null) {
            int portraitH = itemFrames[Renderer.speaker].frames[0].getHeight();
            int portraitW = itemFrames[Renderer.speaker].frames[0].getWidth();

            int flipTransform = 0;
            int sourceX = 0;
            int regionWidth = portraitW;
            // Speakers 8 and up are centred and never slide; 1..7 enter mirrored from the right; 0
            // enters from the left.
            if (Renderer.speaker >= 8) {
                // centered
                portraitX = (Renderer.screenWidth - portraitW) >> 1;
            } else if (Renderer.speaker >= 1) {
                // right side, mirrored
                flipTransform = 2;
                portraitX = Renderer.screenWidth - portraitW + portraitSlide;
            } else {
                // left side, cropped while sliding in
                portraitX = 0;
                // Speaker 0 is cropped instead of moved: with width 60 and slide 20 the source
                // starts at 19 and 40 pixels are drawn.
                sourceX = portraitSlide - 1;
                regionWidth = portraitW - portraitSlide;
                if (sourceX < 0) sourceX = 0;
            }
            int drawX = portraitX;
            int drawY = dialogY;
            // Anchor 0x14 is TOP | LEFT, and the y is lifted by the height so the portrait sits on
            // the dialog top edge.
            g.drawRegion(itemFrames[Renderer.speaker].frames[0], sourceX, 0, regionWidth, portraitH,
                flipTransform, Renderer.originX + drawX, Renderer.originY + drawY - portraitH, 0x14);
        } else {
            // no portrait: draw name plate only
            drawLabel(g, dialogY);
        }

        if (Renderer.speaker >= 0 && Renderer.speaker < itemFrames.length && (uiFlags & 8192) == 0) {
            if (Renderer.speaker == 7) {
                uiFlags |= 8192;
            } else if (Renderer.speaker == 6) {
                uiFlags |= 8192;
            }
        }
    }

    public static final void drawLabel(Graphics g, int nameY) {
			if (checkValue12 != keyHash(stringTable[12]) - checkBase) {
				return;
			}

			if (animFrames != null
				&& Renderer.speaker < animFrames.length) {

				Renderer.setFont(charBuffer, animFrames);

				// Plate height is font height plus one; for a 12-pixel font it is 13.
				int h = Renderer.fontHeight(0) - 2 + 3;
				int y = nameY - h;

				// name plate with border
				g.setColor(0x484838);
				g.fillRect(Renderer.originX, Renderer.originY + y, Renderer.screenWidth, h);
				g.setColor(0x693F00);
				g.drawRect(Renderer.originX, Renderer.originY + y, Renderer.screenWidth - 1, h);

				// draw name text
				Renderer.drawText(g, Renderer.speaker, 2, y + 2, 0, 0, 0, 0);

				// restore font
				Renderer.setFont(fontChars, fontWidths);
			}
		}

    /**
     * Frees all loaded portrait sprites.
     */
    public static final void releasePortraits() {
			if (checkValue2 != keyHash(stringTable[2]) - checkBase) {
				return;
			}
			if (itemFrames != null) {
				for (int i = 0; i < itemFrames.length; i++) {
					// Each sprite is freed before its slot is cleared; null entries are passed to
					// freeSprite too.
					Assets.freeSprite(itemFrames[i]);
					itemFrames[i] = null;
				}
			}
		}

    /**
     * Evaluates one step of a scripted check and sets Renderer.resultCode
     * (2 while steps remain, 3 on success, 4 on failure).
     */
	public static final void resolveAttack(int step, int phase, int minPhase, boolean printCounter) {
		if (checkValue5 != keyHash(stringTable[5]) - checkBase) {
			return;
		}
		// This flag stays set on failure and is cleared only on success or by the settle branch.
		uiFlags |= 4194304;
		int record = (step - 272) * 16;
		byte checkOpcode = scriptTable[0 + record];
		byte checkA = scriptTable[1 + record];
		byte varA = gameState[checkA];
		byte checkB = scriptTable[2 + record];
		byte checkBVar = gameState[checkB];
		byte checkC = scriptTable[3 + record];
		int checkD = scriptTable[4 + record] & 0xFF;
		int checkE = scriptTable[5 + record] & 0xFF;
		byte checkF = scriptTable[6 + record];
		byte checkG;
		// The multiplier comes from the record of Renderer.scriptId, not from step, so both must
		// point at the same record.
		if ((checkG = scriptTable[7 + (Renderer.scriptId - 272) * 16]) == -1)
			checkG = 1;
		else
			checkG = gameState[checkG];

		// Bytes 8..15 hold two combo increments per phase; phase 1 uses bytes 8 and 9, so phase
		// must be 1..4.
		int coefK = (phase - 1) * 2 + record;
		if (printCounter) {
			comboCount += scriptTable[8 + coefK];
		} else {
			comboCount += scriptTable[9 + coefK];
		}

		boolean success = false;

		if (phase < minPhase) {
			Renderer.resultCode = 2;
		} else {
			// Success needs enough of stat A (cost times multiplier), stat B below its limit, and
			// the running combo count exactly equal to byte 6.
			if (varA >= checkE * checkG && checkBVar < checkD && comboCount == checkF) {
				success = true;
				if (checkOpcode == 1 || checkOpcode == 0) {
					gameState[checkA] -= checkE * checkG;
					if (checkC == -1) {
						gameState[checkB]++;
					} else {
						// A target byte of -1 means increment; otherwise stat B is copied from the
						// gameState slot named in byte 3.
						gameState[checkB] = gameState[checkC];
					}
				}
				uiFlags &= -4194305;
			}

			if (checkOpcode == 0 || checkOpcode == 5) {
				settle: {
					// Combo 0 sets the flag and skips saving; 1 sets the flag and saves; 3 saves
					// only; any other count ends the turn without saving.
					switch (comboCount) {
						case 0:
							uiFlags |= 65536;
							break settle;

						case 1:
							uiFlags |= 65536;
							break;

						case 3:
							break;

						default:
							endTurn(false);
							uiFlags &= ~0x400080;
							if (checkOpcode == 0 && (nextScreen == 1 || nextScreen == 10)) {
								attackType = 0;
								extraCount = 278;
							}
							break settle;
					}
					saveState();
					uiFlags &= ~0x400080;
					endTurn(false);
					if (nextScreen == 1 || nextScreen == 10) {
						attackType = 0;
						extraCount = 278;
					}
				}
			}

			if (success) {
				Renderer.resultCode = 3;
			} else {
				Renderer.resultCode = 4;
			}

			player.updateStats();
			refreshStatusFlags();
		}
	}

    public static final void refreshStatusFlags() {
			if (checkValue13 != keyHash(stringTable[13]) - checkBase) {
				return;
			}
			for (int i2 = 0; i2 < 8; i2++) {
				if (gameState[i2 + 10] != 0) {
					// Each non-zero slot 10..17 sets the matching bit 0..7 of gameState[0]; bits
					// are never cleared here.
					gameState[0] |= 1 << i2 + 0;
				}
			}
		}

	public static final int computeDamage(int a6, int action) {
		if (checkValue16 != keyHash(stringTable[16]) - checkBase) {
			return 0;
		}
		int damage;
		if (action == 6 || action == 5) {
			damage = a6;
		} else {
			// statTable uses 9 bytes per weapon type, byte 4 being base damage.
			damage = statTable[player.weaponType * 9 + 4];
			if (player.weaponType == 1) {
				if (HeroSprite.nearTarget) {
					// Weapon type 1 ignores carrying and deals 1000 when near a target.
					damage = 1000;
				}
			} else if (HeroSprite.carrying) {
				damage *= 2;
			}
		}
		return damage;
	}

	public static final void useItemOn(int selectedSlotIdx, Unit hitUnit) {
		if (checkValue14 != keyHash(stringTable[14]) - checkBase) {
			return;
		}

		if (hitUnit == null) return;

		if (selectedSlotIdx < 0
		    && (hitUnit.flags2 & 524288) != 0) {

			Renderer.setBits(gameState, hitUnit.lastTarget, 0, 1, chargeSlot);

			gameState[4]++;

			uiFlags |= 4096;
			updateCharges();

			applyStatEffect(1, hitUnit.typeIndex);
			refreshStatusFlags2();
			clearDeadMonsters();
		}

	}

    public static final void resetMonsterFlags() {
			if (checkValue9 != keyHash(stringTable[9]) - checkBase) {
				return;
			}
			for (int i2 = 0; i2 < 16; i2++) {
				Unit hitUnit = (Unit) units[i2 + 1];
				if ((hitUnit.flags2 & 16) != 0) {
					hitUnit.cooldown = 2147483647;
					hitUnit.fireProjectile();
				}
			}
		}

    public static final void updateCharges() {
        if (checkValue9 != keyHash(stringTable[9]) - checkBase) {
            return;
        }

        // tiles in state 2 go back to state 0 with their counter raised by one
        for (int i = 0; i < Renderer.tileStates.length; i++) {
            int flag = Renderer.tileStates[i] & 0xff;
            if ((flag & 3) == 2) {
                // The low two bits are the state and the rest a counter; 0x0E (state 2, counter 3)
                // becomes 0x10 (state 0, counter 4).
                int charge = (flag >> 2) + 1;
                Renderer.tileStates[i] = (byte) ((charge << 2) | 0x00);

                // Tiles are stored row by row with mapSize[1] columns.
                int row = i / Renderer.mapSize[1];
                int col = i - row * Renderer.mapSize[1];

                int msg  = 0;

                Assets.setTile(Renderer.tileLayers[0], col, row, 0x2C, msg, true);
            }
        }
    }

    public static final void clearDeadMonsters() {
			if (checkValue17 != keyHash(stringTable[17]) - checkBase) {
				return;
			}
			for (int i2 = 0; i2 < 16; i2++) {
				Unit hitUnit = (Unit) units[i2 + 1];
				int srcSlot = hitUnit.category;
				if (srcSlot == 1) {
					srcSlot = 1;
				}

				if (srcSlot == 2) {
					srcSlot = 5;
				}

				if (srcSlot == 3) {
					srcSlot = 2;
				}

				switch (GameCanvas.lookupTransition(srcSlot, hitUnit.typeIndex)) {
					case -2:

						// Units with attribute 0x80000 keep bit 3 and so keep their slot.
						if ((hitUnit.attributes & 524288) == 0) {
							hitUnit.flags &= -9;
						}

					default:
				}
			}

		}

    public static final void applyStatEffect(int a5, int a6) {
			if (checkValue19 != keyHash(stringTable[19]) - checkBase) {
				return;
			}

			// itemAttrs holds 77 entries of 8 shorts: type, id, delta.
			for (int i1 = 0; i1 < 77; i1++) {
				int i2 = i1 * 8;
				short entryType = itemAttrs[i2];
				short entryId = itemAttrs[i2 + 1];
				if (entryId == a6
				    && entryType == a5) {
					short delta = itemAttrs[i2 + 2];
					// gameState[8] is the current stage; an entry whose index equals the stage
					// advances it and stops the search.
					if (gameState[8] == i1) {
						gameState[8] += delta;
						gameState[4]++;
						uiFlags |= 524288;
						return;
					}

					if (delta <= 0) {
						gameState[8] -= delta;
						uiFlags |= 524288;
					}
				}
			}
		}

	public static final int lookupTransition(int a5, int a6) {
			if (checkValue2 != keyHash(stringTable[2]) - checkBase) {
				return 0;
			}
			short result = -1;

			for (int i1 = 0; i1 < 129; i1++) {
				short entryType = itemPos[i1];
				// itemPos is column-major with 129 rows: types, ids, then one result column per
				// stage, so gameState[8] must stay within the table's stage columns.
				short entryId = itemPos[i1 + 129];
				if (entryId == a6
				    && entryType == a5) {
					result = itemPos[i1 + (2 + gameState[8]) * 129];
					break;
				}
			}

			return result;
		}

    public static final void consumePotion(boolean b5) {
        byte stat, value;
        int index, amount, spawned;

        if (checkValue13 != keyHash(stringTable[13]) - checkBase) return;

        if (gameState[25] == 15) return;

        // Slot 25 selects items 8..11 as index 0..3; 15 means none selected.
        if (gameState[25] < 8 || gameState[25] > 11) return;
        index = gameState[25] - 8;

        stat = statTable[88 + index * 5 + 1];
        if (stat == 0xc && (gameState[0] & 4) == 0) return;
        if (stat == 0xe && (gameState[0] & 4) == 0) return;

        value = gameState[ stat == 0xe? 0xc : stat ];
        int cap = 0;

        if (stat >= 10 && stat < 18) cap = statTable[(stat - 10)*9 + 6];
        else if(stat == 2) cap = player.maxHealth;
        if (stat == 0xe) cap = 60;
        if (HeroSprite.locked && stat == 0xc) cap = 100;

        // Only a stat at zero or below is refilled.
        if (value > 0) return;

        if (gameState[ index + 18 ] <= 0) {
            gameState[25] = 0xf;
            return;
        }

        if (stat >= 10 && stat < 18 && !b5) amount = value + statTable[88 + index * 5 + 2];
        else if(stat != 2 || !b5) return;
        else amount = value + player.maxHealth * statTable[100] / 99 / 2;

        if (amount > cap) amount = cap;
        Renderer.putShort(gameState, stat, (short)amount);
        if (HeroSprite.locked && (gameState[25] - 8) == 0) {
            HeroSprite.carrying = false;
            Renderer.putShort(gameState, 12, (short)amount);
        }
        if ((gameState[25] - 8) == 1) {
            HeroSprite.carrying = true;
            Renderer.putShort(gameState, 12, (short)60);
        }

        // Item 0 and item 1 are not consumed while HeroSprite.locked is set.
        if (!HeroSprite.locked || ((gameState[25] - 8) > 1)) gameState[ gameState[25] - 8 + 18]--;
        System.out.println("use something a  __1");
        uiFlags |= 2;
        if ((spawned = applyItemAction(player.posX, player.posY, 0x6, index, 0x404, 0, 0)) != -1) {

            setInputMode(true, true, true);
            Unit firedpot = (Unit) units[spawned];
            firedpot.retreat();
        }

        if (gameState[ index + 18 ] <= 0) gameState[25] = 0xf;
        if (gameState[25] != 0xf) ammoLeft = gameState[ gameState[25] - 8 + 18 ];
        else ammoLeft = 0;
    }

    public static final void setMonsterSprite(Sprite2 sprite, int animID, int dir) {
        if (checkValue16 != keyHash(stringTable[16]) - checkBase) {
            return;
        }

        // Direction d uses transform bit 1 << d and offset tileOffsets[d].
        sprite.setTransform((byte)(1 << dir), (byte)tileOffsets[0 + dir]);

        if (Sprite2.getFrameEnd(sprite) == animID) return;

        // else new animation
        sprite.setFrame(animID);
    }

    public static final void spawnParticles(int g) {
        int i, s;

        if (checkValue9 != keyHash(stringTable[9]) - checkBase) {
            return;
        }

        if ((g & 4) != 0) {
            // 224 / 7 gives 32 particles; the 128 flag reinitialises only the first 16.
            for (i = 0; i < 224; i += 7) {
                s = Renderer.random(0, Renderer.screenWidth);
                particleData[i + 0] = s + Renderer.originX;
                s = Renderer.random(0, Renderer.screenHeight);
                particleData[i + 1] = s + Renderer.originY;
                s = Renderer.random(2, 3);
                particleData[i + 2] = s;
                int vx = s;
                s = Renderer.random(20, 24);
                particleData[i + 3] = s;
                int vy = s;
                s = Renderer.random(80, 200);
                // Velocity is scaled by s/256, so 200 with speed 24 gives 18.
                particleData[i + 4] = s * vx >> 8;
                particleData[i + 5] = s * vy >> 8;
                particleData[i + 6] = 24;
            }
        }

        if ((g & 128) != 0) {
            for (i = 0; i < 112; i += 7) {
                initParticle(i);
                s = Renderer.random(0, 24);
                particleData[i + 6] = s;
            }
        }
    }

    public static final void initParticle(int index) {

        int angle, speed;
        int dx, dy;

        if (checkValue3 != keyHash(stringTable[3]) - checkBase) return;

        if (player == null) return;

        // init angle and speed
        angle = Renderer.random(200 * 128, 320 * 128);
        speed = Renderer.random(0, 256);

        // calculate dx, dy
        dx = Assets.cosScale((long) angle, speed);
        dy = Assets.sinScale((long) angle, speed);

        particleData[index + 0] = player.posX + dx;
        particleData[index + 1] = player.posY + dy;
        particleData[index + 2] = -( (dx * Renderer.random(0, 2)) >> (8) );
        particleData[index + 3] = -( (dy * Renderer.random(0, 2)) >> (8) );
    }
}

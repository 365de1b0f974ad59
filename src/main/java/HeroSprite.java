/*
 * Runs the player-controlled hero each tick. It reads keys to move with tile and unit collision,
 * uses the selected item, takes damage and knockback, follows terrain effects, picks animations
 * and draws a second body sprite under the main one. update() is the per-tick entry: it handles
 * forced respawn and the low-health effect, branches on extraC (3 death countdown, 4 timed pause,
 * 5 hurt recoil, anything else normal input), and ends in updateSprite. Health, the selected item
 * and item stocks live in GameCanvas.slotData, which most methods read and write. The static flags
 * are saved and loaded as a small byte record.
 */
import javax.microedition.lcdui.Graphics;

public final class HeroSprite extends Sprite2 implements GameListener2 {

	/**
	 * Health cap used by takeDamage's clamp and, halved, as the low-health threshold in update;
	 * loaded by loadMaxHealth.
	 */
	public int maxHealth;
	/**
	 * Extra 8.8 displacement that moveWithCollision adds while stateFlags bit 0x40 is set;
	 * takeDamage sets it to plus or minus 1536.
	 */
	public int knockbackX;
	public int knockbackY;
	public Sprite2 body;
	/**
	 * Copied from the touching unit in checkTouch just before takeDamage reads it to pick the push
	 * direction.
	 */
	public int attackerFacing;
	/**
	 * Position inside the last area rectangle seen by checkTerrain, scaled 0..255; placeAtSpawn
	 * reuses it when re-entering on the same side.
	 */
	public int areaFracX;
	public int areaFracY;
	/**
	 * Selected item index, copied from GameCanvas.slotData[5]; it picks the 9-byte equipmentData
	 * row and offsets the animation number in updateSprite. Item 5 halves speed and turn rate.
	 */
	public int state;
	/**
	 * Set to 16 on each move or item use and decreased once per updateSprite; while positive the
	 * item offset is added to the animation.
	 */
	public int idleTimer;
	/**
	 * Counts ticks while health is at or below half of maxHealth; update shakes the sprite at 77
	 * to 80 and spawns an effect at 81.
	 */
	public int lowHealthTimer;
	/**
	 * Packs the last effect cell as x << 16 plus the low 16 bits of y, so each new cell spawns the
	 * effect once.
	 */
	public int lastTileKey;
	public int warningPos;
	/**
	 * Direction bit mask: 1 up, 2 right, 4 down, 8 left, with two bits set on diagonals; facingDir
	 * uses 0 up, 1 right, 2 down, 3 left, so a single direction gives 1 << facingDir.
	 */
	public int facingBits;
	/**
	 * Angle on a 256-step circle, per placeAtSpawn: 0 right, 64 down, 128 left, 192 up.
	 */
	public int heading;
	/**
	 * Camera look-ahead offsets in 8.8, about 8192 (32 pixels) from the hero; updateHeading eases
	 * lookAhead and keeps the previous pair for placement.
	 */
	public int prevLookAheadX;
	public int prevLookAheadY;
	public int lookAheadX;
	public int lookAheadY;
	public static boolean locked = false;
	public static boolean carrying = false;
	public static boolean nearTarget = false;
	public static boolean paused = false;
	public static boolean firstEncounter = true;
	/**
	 * While carrying, holds a copy of the selected item's stock; saved with the other static
	 * flags.
	 */
	public static byte carryCount = 0;

	/**
	 * Writes the six static flags into bytes 0 to 5 of a 50-byte record; the other bytes stay 0.
	 * The record slot is selectedSlot + 1, and loadState must read the same byte order.
	 */
	public final static void saveState() {
		byte[] data = new byte[50];
		System.out.println("has save");
		data[0] = (byte)(locked?1:0);
		data[1] = (byte)(carrying?1:0);
		data[2] = (byte)(nearTarget?1:0);
		data[3] = (byte)(paused?1:0);
		// stored inverted: 0 means the first encounter is still pending
		data[4] = (byte)(firstEncounter?0:1);
		data[5] = carryCount;
		GameListener.store(GameCanvas.selectedSlot + 1, data);
	}

	/**
	 * Reads the same record slot as saveState; with no record it returns at once and the static
	 * flags keep their current values.
	 */
	public final static void loadState() {
		byte[] data = GameListener.load(GameCanvas.selectedSlot + 1);
		System.out.println("has load11");
		if (data == null) {
			return;
		}
		System.out.println("has load");
		locked = data[0] == 1;
		carrying = data[1] == 1;
		nearTarget = data[2] == 1;
		paused = data[3] == 1;
		firstEncounter = data[4] == 0;
		carryCount = data[5];
	}

	/**
	 * Starts facing down (facingDir 2). body is created here and released by freeResources.
	 */
	public HeroSprite() {
		slotIndex = 0;
		body = new Sprite2();
		facingDir = 2;
	}

	/**
	 * Copies the raw spawn position, which placeAtSpawn later shifts into 8.8, and replaces every
	 * state flag with 9 (bits 0x1 and 0x8).
	 */
	public final void initFromRecord(final int[] spawnRecord) {
		posX = spawnRecord[0];
		posY = spawnRecord[1];
		stateFlags = 9;
	}

	/**
	 * Releases the hero's own resources and the body sprite, then nulls body so a second call
	 * skips it.
	 */
	public final void freeResources() {
		if (GameCanvas.checkTamper12()) {
			return;
		}
		this.release();
		if (this.body != null) {
			this.body.release();
			this.body = null;
		}
	}

	/**
	 * Data is always cleared; graphics are freed only when flag is true.
	 */
	public final void leaveLevel(boolean flag) {
		clearData();
		if (flag) {
			this.freeResources();
		}
	}

	/**
	 * Bit 0x1 lets render draw the hero. Health is refilled to maxHealth, written as a short at
	 * slotData offset 2.
	 */
	public final void initLevel() {
		stateFlags |= 0x1;
		extraC = 0;
		this.body.data = (byte[]) Renderer
				.getResource(GameCanvas.kindAnimations[0]);
		// The body is reset before positions are zeroed. initLevel expects body to be set, so it
		// must not run after freeResources.
		this.body.resetState(-65536);
		shakeY = 0;
		shakeX = 0;
		anchorY = 0;
		anchorX = 0;
		this.loadMaxHealth();
		Renderer.writeShort(GameCanvas.slotData,
				2, (short) this.maxHealth);
	}

	public final void loadMaxHealth() {
		// The & 0xFF turns the signed byte into 0..255 before the lookup.
		maxHealth = GameCanvas
				.adjustIndex(GameCanvas.slotData[1] & 0xFF);
	}

	/**
	 * Puts the hero at the entrance matching the current spawn id and sets the start facing,
	 * heading and look-ahead, then converts the position to 8.8 and places the camera.
	 */
	public final void placeAtSpawn() {
		// Bits 9 and 10 of cameraMode give the side the hero left from, 0..3.
		int currentSide = GameCanvas.cameraMode >> 9 & 3;
		int spawnId = GameCanvas.readCellValue(7);
		extraB = 0;
		// Clears bits 0x20 and 0x200 so the hero starts without the invulnerable bit that
		// checkTouch tests.
		stateFlags &= ~0x220;
		stateFlags |= 1;
		extraC = 0;
		int exitKind = 0;
		int offset = 0;
		int index = 0;
		int found = -1;
		// spriteTable holds 5 shorts per entry: a header, then left, top, right, bottom. The top 3
		// header bits give the type. An entry of type 0x4000 with bit 12 set and its low 9 bits
		// equal to spawnId ends the scan. An entry of type 0x8000 with bits 5 to 12 equal to 17 is
		// kept as a fallback, a later one replacing an earlier one. With no match the position and
		// facing stay as they were.
		while (index < Renderer.spriteCount) {
			int value = Renderer.spriteTable[offset] & 0x1fff;
			int type;
			if ((type = Renderer.spriteTable[offset] & 0xe000) == 16384 && (value & 0x1000) != 0) {
				if ((value & 0x1ff) == spawnId) {
					found = index;
					exitKind = 0;
					break;
				}
			} else if (type == 32768 && (value & 0x1fe0) >> 5 == 17) {
				found = index;
				exitKind = 1;
			}
			index++;
			offset += 5;
		}

		if (found != -1) {
			int pos = found * 5;
			// Header bits 9 and 10 give the side this entrance faces.
			int side = Renderer.spriteTable[pos++] >> 9 & 3;
			short left = Renderer.spriteTable[pos++];
			short top = Renderer.spriteTable[pos++];
			short right = Renderer.spriteTable[pos++];
			short bottom = Renderer.spriteTable[pos];
			if (exitKind != 0) {
				// Multiplying by 128 and shifting by 8 takes half the span, so the hero lands at
				// the centre: left 100, right 140 gives 100 + (40 * 128 >> 8) = 120.
				posX = left + ((right - left) * 128 >> 8);
				posY = top + ((bottom - top) * 128 >> 8);
			} else {
				if (side != currentSide) {
					posX = left + ((right - left) * 128 >> 8);
					posY = top + ((bottom - top) * 128 >> 8);
				} else {
					// Entering on the same side keeps the relative position: areaFracX 64 on a
					// span of 40 from 100 gives 100 + (40 * 64 >> 8) = 110.
					posX = left + ((right - left) * areaFracX >> 8);
					posY = top + ((bottom - top) * areaFracY >> 8);
				}

				this.facingDir = side;
			}
		}

		// A fallback entry (exitKind 1) leaves facing, heading and look-ahead unchanged.
		if (exitKind == 0) {
			// facingBits is derived from the side, so facingDir must already hold the final side
			// here.
			facingBits = 1 << this.facingDir;
			if ((this.facingBits & 8) != 0) {
				heading = 128;
				prevLookAheadX = -8192;
				lookAheadX = -8192;
				prevLookAheadY = 0;
				lookAheadY = 0;
			} else if ((this.facingBits & 2) != 0) {
				heading = 0;
				prevLookAheadX = 8192;
				lookAheadX = 8192;
				prevLookAheadY = 0;
				lookAheadY = 0;
			} else if ((this.facingBits & 1) != 0) {
				heading = 192;
				prevLookAheadX = 0;
				lookAheadX = 0;
				prevLookAheadY = -8192;
				lookAheadY = -8192;
			} else {
				heading = 64;
				prevLookAheadX = 0;
				lookAheadX = 0;
				prevLookAheadY = 8192;
				lookAheadY = 8192;
			}
		}

		// positions are kept in 8.8 fixed point
		posX <<= 8;
		posY <<= 8;
		// Speed must be set before the first move; updateHeading then starts easing the
		// look-ahead.
		this.updateSpeed();
		viewXFixed = Renderer.screenX(0, posX);
		viewYFixed = Renderer.screenY(0, posY);
		this.updateHeading(false);
		Renderer.placeAt(0, posX + prevLookAheadX, posY
				+ prevLookAheadY, false, true);
		extraC = 0;
		this.warningPos = 0;
	}

	/**
	 * Runs one tick of the selected item's action. It returns true once the action is over or
	 * cannot run, which lets update go on to movement, and false while the hero stays busy. The
	 * action starts by setting bits 0x10 (busy) and 0x80 (started) and ends by restoring state
	 * from slotData[5] and clearing 0x10.
	 */
	public final boolean updateItemAction() {
		if (GameCanvas.checkTamper16()) {
			return false;
		}
		if (state == 5 || GameCanvas.nextScreen == 9) {
			return true;
		}
		boolean flag = false;
		this.idleTimer = 16;
		int left = posX + this.boxCoords[4];
		int top = posY + this.boxCoords[5];
		int right = posX + this.boxCoords[6];
		int bottom = posY + this.boxCoords[7];
		// Probes the item box (boxCoords 4 to 7) in mode 3. A blocking unit resets state to 0
		// unless it is 1 or 7; with no block, item 0 ends at once when no action is running.
		if (this.checkHits(left, top, right, bottom, null, 3)) {
			if (this.state != 1 && this.state != 7) {
				this.state = 0;
			}
		} else if (this.state == 0 && (stateFlags & 16) == 0) {
			flag = true;
		}

		// GameCanvas.equipmentData holds 9 bytes per state. Byte 6 of -1 means the state uses nothing.
		if (GameCanvas.equipmentData[this.state * 9 + 6] != -1
				&& (stateFlags & 128) == 0) {
			// slotData[5] is the selected item. An empty stock first calls consumePotion, and if
			// still empty the selection falls back to item 1.
			if (GameCanvas.slotData[10 + GameCanvas.slotData[5]] == 0) {
				GameCanvas.consumePotion(false);
			}

			if (GameCanvas.slotData[10 + GameCanvas.slotData[5]] == 0) {
				GameCanvas.slotData[5] = 1;
				this.state = GameCanvas.slotData[5];
			} else {
				this.state = GameCanvas.slotData[5];
				if ((stateFlags & 128) == 0 && (GameCanvas.slotData[31] & 2) == 0) {
					// A normal use spends one stock; when the count drops to exactly 2 the game is
					// replaced by an SmsMenuCanvas entered with mode 0.
					if (!locked && !carrying) {
						// The stock for state n is GameCanvas.slotData[10+n]. Carrying mirrors it into
						// carryCount and ends when it reaches 0.
						GameCanvas.slotData[10 + this.state]--;
						if (GameCanvas.slotData[10 + this.state] == 2) {
							MainApp.game = null;
							SmsMenuCanvas.busy = true;
							MainApp.game = new SmsMenuCanvas();
							MainApp.game.enter(0, null, null, null, false, 0);
						}
					} else if (carrying) {
						GameCanvas.slotData[10 + this.state]--;
						if (GameCanvas.slotData[10 + this.state] == 0) {
							carrying = false;
						}

						carryCount = GameCanvas.slotData[10 + this.state];
					} else {
						GameCanvas.slotData[18] = 100;
					}
				}
			}
		}

		// Once started (0x80), the action ends when the current animation finishes.
		if ((stateFlags & 128) != 0
				&& Sprite2.isAnimFinished(this)) {
			flag = true;
		}

		if ((stateFlags & 144) == 0) {
			stateFlags |= 144;
			// extraC 2 with bit 0x80 makes updateSprite pick animation 74.
			this.extraC = 2;
		}

		this.updateSprite();
		// On an animation event tick, equipment byte 1 equal to 1 fires a step with byte 2 as its
		// parameter, and a non-zero byte 8 marks visible cells.
		if (Sprite2.isEventTick(this)) {
			if (GameCanvas.equipmentData[this.state * 9
					+ 1] == 1) {
				GameCanvas.tryStepAlongDirection(
						GameCanvas.equipmentData[this.state
								* 9 + 2], posX,
						posY,
						this.facingDir, null, this.state, false, 0);
				GameCanvas.consumePotion(false);
			}

			if (GameCanvas.equipmentData[this.state * 9
					+ 8] != 0) {
				GameCanvas.markVisibleCells();
			}
		}

		// The attack box, boxCoords 8 to 11, is tested in mode 0 on every tick of the action.
		this.checkHits(posX + this.boxCoords[8], posY + this.boxCoords[9],
				posX + this.boxCoords[10], posY + this.boxCoords[11], null, 0);

		if (flag) {
			this.state = GameCanvas.slotData[5];
			extraC = 0;
			stateFlags &= ~16;
		}

		return flag;
	}

	/**
	 * Tests a rectangle against the 16 units in GameCanvas.units[1..16], then against map cells.
	 * Modes change the rules: 8 skips units, 1 skips units with stateFlags 0x400000, 7 also
	 * accepts units with flags3 0x10, 3 is a probe that returns on its first hit, and 5 pushes
	 * units. Any overlapping cell found by queryRect makes the result false, even after a unit
	 * hit.
	 */
	public final boolean checkHits(int left, int top, int right, int bottom, Unit source, int mode) {
		boolean hit = false;
		// A zero-width box means the frame has no active box, so nothing is tested.
		if (left == right) {
			return false;
		}
		if (mode != 8) {
			for (int slot = 0; slot < 16; slot++) {
				Unit other = (Unit) GameCanvas.units[1 + slot];
				// A unit counts only when active (stateFlags 0x8), not the source, and either
				// hittable (userFlags 0x8), or flagged 0x20 with frame boxes, or when the mode is
				// 3 or 5.
				if ((mode != 1 || (other.stateFlags & 0x400000) == 0) && (mode == 7 || (other.flags3 & 0x10) == 0) && source != other
						&& (other.stateFlags & 8) != 0
						&& ((other.userFlags & 8) != 0 || (other.userFlags & 0x20) != 0 && Sprite2.hasFrameBoxes(other) || mode == 3 || mode == 5)) {
					// selects which hit box of the other unit is tested
					int box = 0;
					if (other.category == 11 && (mode == 3 || mode == 0)) {
						box = 4;
					} else if ((other.userFlags & 0x20) != 0) {
						box = 8;
					}
					// Boxes with zero width are ignored. The box offset selects boxCoords 0-3, 4-7
					// or 8-11 of the other unit.
					if (other.posX + other.boxCoords[2 + box] != other.posX + other.boxCoords[0 + box] && other.posX + other.boxCoords[2 + box] >= left
							&& other.posY + other.boxCoords[3 + box] >= top && other.posX + other.boxCoords[0 + box] <= right && other.posY + other.boxCoords[1 + box] <= bottom) {
						hit = true;
						// In mode 5 a category 1 unit is pushed in the source's facing, with
						// strength 50 when the source's extraC is 12 and 250 otherwise.
						if (source != null && mode == 5 && other.category == 1) {
							other.push(source.extraC == 12 ? 50 : 250, false, 0, 1, source.facingDir);
						}
						// In mode 3 a unit that is neither category 3 nor flagged 0x10000 blocks:
						// true, except category 11 which gives false. Category 3 or 0x10000 units
						// go to handleTerrainItem and reset state to 0.
						if (mode == 3) {
							if (other.category != 3 && (other.flags2 & 0x10000) == 0) {
								if (other.category == 11) {
									return false;
								}
								return true;
							}
							this.state = 0;
							this.handleTerrainItem(other);
							return true;
						}
						// Units with flags2 0x10000 take no damage. With a source only flags3 0x10
						// units are counted into slotData[9]; without one only category 1 units
						// are damaged.
						if ((other.flags2 & 0x10000) == 0) {
							if (source != null) {
								if ((other.flags3 & 0x10) != 0) {
									GameCanvas.slotData[9]++;
								}
							} else if (other.category == 1) {
								// Mode 1, which update uses while state is 5, stuns for 5 ticks;
								// every other mode stuns for 2.
								if (mode == 1) {
									other.pauseTicks = 5;
								} else {
									other.pauseTicks = 2;
								}
								// The damage push uses the negated item value at
								// GameCanvas.equipmentData[state*9+5], shifted into 8.8.
								other.push(GameCanvas.computeDamage(0, mode), state >= 0, -GameCanvas.equipmentData[state * 9 + 5] << 8,
										GameCanvas.buffer[other.typeIndex * 5 + 0], other.directionTo(posX, posY));
								if (nearTarget && state == 1) {
									// The mark is centred on the attack box, with the same -7 and
									// -3 offsets render uses for its marker image.
									int markX = GameCanvas.hudOffsetX + Renderer.originX + ((boxCoords[8] + boxCoords[10] >> 1) + viewXFixed >> 8) - 7;
									int markY = GameCanvas.hudOffsetY + Renderer.originY + ((boxCoords[9] + boxCoords[11] >> 1) + viewYFixed >> 8) - 3;
									MainApp.boltVisible = true;
									MainApp.boltX = markX + 5;
									MainApp.boltEndY = markY - 5;
								}
								// Only the first kill with item 1 opens menu mode 2;
								// firstEncounter is cleared first, so it does not repeat and
								// saveState keeps it cleared.
								if (other.hitPoints <= 0 && state == 1 && firstEncounter && !nearTarget) {
									firstEncounter = false;
									MainApp.game = null;
									SmsMenuCanvas.busy = true;
									MainApp.game = new SmsMenuCanvas();
									MainApp.game.enter(2, null, null, null, false, 0);
								}
							}
						}
					}
				}
			}
		}

		if (mode != 3 && Renderer.queryRect(0, GameCanvas.hitCells, left, top, right, bottom) > 0) {
			int cell = GameCanvas.hitCells[0];
			int tile = cell >> 8;
			int tileType = Renderer.tileTypes[tile] >> 2;
			// Items 3 and 7 react to tile types 3 and 27, items 5 and 7 to types 5 and 18, placing
			// markers on the first hit cell's tile.
			if ((state == 3 || state == 7) && (tileType == 3 || tileType == 27)
					|| (state == 5 || state == 7) && (tileType == 5 || tileType == 18)) {
				GameCanvas.placeMarkersNear(0, tile);
			}
			hit = false;
		}
		return hit;
	}

	/**
	 * Bits 0x20 and 0x40 are set on every call: 0x20 makes checkTouch skip further touch damage
	 * and 0x40 makes update switch to the hurt state. Returns true only on the zero-health path
	 * with cursorIndex 1.
	 */
	public final boolean takeDamage(int damage, boolean knockback, int tick) {
		stateFlags |= 0x60;
		if (damage > 0) {
			int health;
			// Health is a short at GameCanvas.slotData offset 2, clamped to 0..maxHealth. A negative
			// damage would heal, but is only applied when damage > 0.
			if ((health = Renderer.readShort(GameCanvas.slotData, 2) - damage) < 0) {
				health = 0;
			} else if (health > this.maxHealth) {
				health = this.maxHealth;
			}

			Renderer.writeShort(GameCanvas.slotData, 2, (short) health);
			// vibrate takes milliseconds, so the phone buzzes for one second when option bit 1 is
			// on.
			GameCanvas.uiFlags |= 2;
			if ((GameCanvas.optionFlags & 1) != 0) {
				GameCanvas2.display.vibrate(1000);
			}
		}

		// Runs even when damage is 0.
		GameCanvas.consumePotion(true);
		// This branch fires only when health is exactly 1 and GameCanvas.slotData[20] is 0.
		if (GameCanvas.slotData[20] == 0 && Renderer.readShort(GameCanvas.slotData, 2) == 1) {
			MainApp.game = null;
			SmsMenuCanvas.busy = true;
			MainApp.game = new SmsMenuCanvas();
			MainApp.game.enter(3, null, null, null, false, 0);
		}

		// At zero health with cursorIndex other than 1, the game switches to menu mode 7 and false
		// is returned. With cursorIndex 1, extraB 32 and extraC 3 start the death countdown that
		// update's case 3 runs.
		if (Renderer.readShort(GameCanvas.slotData, 2) <= 0) {
			if (GameCanvas.cursorIndex != 1) {
				MainApp.game = null;
				SmsMenuCanvas.busy = true;
				MainApp.game = new SmsMenuCanvas();
				MainApp.game.enter(7, null, null, null, false, 0);
				return false;
			}
			GameCanvas.uiFlags |= 16;
			GameCanvas.consumePendingReload();
			extraB = 32;
			extraC = 3;
			GameCanvas.uiFlags |= 67108864;
			return true;
		}

		if (knockback) {
			this.knockbackY = 0;
			this.knockbackX = 0;
			// attackerFacing is the attacker's facing. The hero is pushed 1536 (6 pixels) the same way
			// and turned to face back.
			if (this.attackerFacing == 0) {
				this.knockbackY = -1536;
				this.facingDir = 2;
				this.facingBits = 4;
			} else if (this.attackerFacing == 2) {
				this.knockbackY = 1536;
				this.facingDir = 0;
				this.facingBits = 1;
			} else if (this.attackerFacing == 3) {
				this.knockbackX = -1536;
				this.facingDir = 1;
				this.facingBits = 2;
			} else if (this.attackerFacing == 1) {
				this.knockbackX = 1536;
				this.facingDir = 3;
				this.facingBits = 8;
			}
		}

		return false;
	}

	/**
	 * Applies the hero's touch to a terrain item, by the first matching flags2 bit: 0x4000000
	 * items are removed with effect 261 only when the hero has stateFlags 0x10000; 0x10000 items
	 * are knocked back unless their extraC is 12; 0x8000 items are switches.
	 */
	public final void handleTerrainItem(Unit item) {
		if ((item.flags2 & 0x4000000) != 0) {
			if ((stateFlags & 0x10000) != 0) {
				item.release(false, false);
				GameCanvas.addSlot(item.posX >> 8, item.posY >> 8, 2, 261, 0, 4, 0);
				return;
			}
		} else if ((item.flags2 & 0x10000) != 0) {
			if (item.extraC != 12) {
				item.knockback(this.dirMask);
				return;
			}
		} else if ((item.flags2 & 0x8000) != 0) {
			// actorData holds 5 bytes per type: byte 3 is a slotData flag index (-1 none, -2
			// always refused) and byte 4 an animationTable index.
			byte flagIndex = GameCanvas.actorData[item.typeIndex * 5 + 3];
			byte frameIndex = GameCanvas.actorData[item.typeIndex * 5 + 4];
			short frame;
			if (flagIndex != -2) {
				frame = GameCanvas.animationTable[frameIndex];
			} else {
				frame = -1;
			}
			if (flagIndex == -2) {
				GameCanvas.pendingMessageId = 290;
				return;
			}
			if (flagIndex != -1) {
				// A zero flag refuses with message 290; otherwise the switch animation is set
				// once, since an item already showing that animation is skipped.
				if (GameCanvas.slotData[flagIndex] == 0) {
					GameCanvas.pendingMessageId = 290;
					return;
				}
				if (frame != -1 && Sprite2.getAnimIndex(item) != (frame & 0xff)) {
					item.setAnimation(frame);
					// The cell flag is cleared only when the item is at least 6144 (24 pixels)
					// down the map.
					if (item.posY >= 6144) {
						Renderer.setCellFlag(0, Renderer.alignCellX(0, item.posX), Renderer.alignCellY(0, item.posY), (byte) 0);
						return;
					}
				}
			} else if (frame != -1 && Sprite2.getAnimIndex(item) != (frame & 0xff)) {
				item.setAnimation(frame);
				if (item.posY >= 6144) {
					Renderer.setCellFlag(0, Renderer.alignCellX(0, item.posX), item.posY - 6144, (byte) 0);
				}
			}
		}
	}

	/**
	 * Records and counts a picked-up item, then releases it; the result is always 0.
	 */
	public final int collectItem(Unit item) {
		// saveBitIndex -1 means the pickup is not remembered; otherwise its bit is set in the
		// slotData block at offset 33, and the first such pickup shows message 339 once, guarded
		// by slotData[26].
		if (item.saveBitIndex != -1) {
			if (GameCanvas.slotData[26] == 0) {
				GameCanvas.slotData[26] = 1;
				GameCanvas.showMessage(339);
			}

			Renderer.setBits(GameCanvas.slotData,
					item.saveBitIndex, 0, 1, 33);
		}

		// For each of 7 slots the 5-byte table at equipmentData offset 88 is checked first, then
		// the 9-byte item rows; the first type match wins. The first table raises slotData[18 +
		// slot], the second raises the stock at slotData[10 + slot].
		for (int slot = 0; slot < 7; ++slot) {
			if (GameCanvas.equipmentData[88 + slot * 5 + 0] == item.typeIndex) {
				// The first slot 0 pickup while slotData[19] is still 0 and not locked opens menu
				// mode 1.
				if (slot == 0 && GameCanvas.slotData[19] == 0 && !locked) {
					MainApp.game = null;
					SmsMenuCanvas.busy = true;
					MainApp.game = new SmsMenuCanvas();
					MainApp.game.enter(1, null, null, null, false, 0);
				}

				GameCanvas.slotData[slot + 18]++;
				GameCanvas.ammoLeft = GameCanvas.slotData[slot + 18];
				break;
			}

			if (GameCanvas.equipmentData[slot * 9 + 0] == item.typeIndex) {
				GameCanvas.slotData[slot + 10]++;
				GameCanvas.refreshStatusFlags();
				break;
			}
		}

		GameCanvas.applyStageTrigger(2, item.typeIndex);
		GameCanvas.refreshQueueFlags();
		item.release(false, false);
		return 0;
	}

	/**
	 * Tests the hero's body box (boxCoords 0 to 3) against other units' attack boxes (8 to 11).
	 * The first damaging unit hurts the hero and ends the loop; pickups (userFlags 0x4) are
	 * collected while scanning. Returns true when damage landed or extraC changed, and update then
	 * skips the rest of its tick.
	 */
	public final boolean checkTouch() {
		int left = this.posX + this.boxCoords[0];
		int top = this.posY + this.boxCoords[1];
		int right = this.posX + this.boxCoords[2];
		int bottom = this.posY + this.boxCoords[3];
		int previousAction = this.extraC;
		int touched = 0;

		for (int slot = 0; slot < 16; ++slot) {
			Unit other = (Unit) GameCanvas.units[1 + slot];
			if ((other.flags3 & 0x10) == 0 && (other.stateFlags & 8) != 0 && Sprite2.hasFrameBoxes(other)
					&& other.posX + other.boxCoords[10] >= left && other.posY + other.boxCoords[11] >= top
					&& other.posX + other.boxCoords[8] <= right && other.posY + other.boxCoords[9] <= bottom) {
				if ((this.stateFlags & 0x20) == 0 && (other.userFlags & 2) != 0) {
					this.attackerFacing = other.facing;
					// stateFlags 0x10000 blocks touch damage, but the attacker still recoils.
					if ((this.stateFlags & 0x10000) == 0) {
						this.takeDamage(other.getTouchDamage(0), true, GameCanvas.tickCounter);
					}
					if (other.category == 1) {
						// A category 1 attacker bounces back 2560 (10 pixels) in its own facing; a
						// category 11 projectile is removed.
						other.push(0, true, -2560, GameCanvas.buffer[other.typeIndex * 5 + 0], other.facing);
					} else if (other.category == 11) {
						other.deactivate();
						// the owner of this projectile loses one active shot
						for (int ownerSlot = 0; ownerSlot < 16; ownerSlot++) {
							Unit owner = (Unit) GameCanvas.units[1 + ownerSlot];
							// The owner is found by matching bits 26-31 of spawnInfo against
							// slotIndex. Only the first match is decremented.
							if (owner.slotIndex == (other.spawnInfo >> 26 & 0x3f)) {
								owner.hits--;
								break;
							}
						}
					}
					touched = 1;
					break;
				}
				if ((other.userFlags & 4) != 0) {
					this.collectItem(other);
				}
			}
		}

		if (this.extraC == previousAction && touched == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Probes the terrain under the rectangle and updates the pending message, the area fractions
	 * and the terrain bits of stateFlags. It always returns false.
	 */
	public final boolean checkTerrain(int left, int top, int right, int bottom) {
		if (GameCanvas.checkTamper12()) {
			return false;
		}
		if (Renderer.probeTerrain(left, top, right, bottom) != 0) {
			// Region events with bit 12 set carry a message number in their low 12 bits, offset by
			// 262: 0x1005 gives 267. The message is cancelled when lookupTransition gives -2 or
			// its bit is already set in the third slotData block.
			if (Renderer.regionEvent != -1 && (GameCanvas.uiFlags & 0x80) == 0 && ((Renderer.regionEvent & 0xffff) >> 0 & 0x1000) != 0) {
				GameCanvas.attackType = 0;
				GameCanvas.pendingMessageId = ((Renderer.regionEvent & 0xffff) >> 0 & 0xfff) + 262;
				int resolved;
				if ((resolved = GameCanvas.lookupTransition(0, GameCanvas.pendingMessageId)) != -2
						&& !Renderer.testBits(GameCanvas.slotData, GameCanvas.pendingMessageId - 262, 0, 1, GameCanvas.thirdBlockOffset)) {
					if (resolved != -1) {
						GameCanvas.pendingMessageId = resolved;
					}
				} else {
					GameCanvas.pendingMessageId = -1;
				}
			}
			short area;
			// The low 16 bits of regionArea are an area id, -1 for none; a granted map change
			// returns before the fractions are updated.
			if ((area = (short) (Renderer.regionArea >> 0 & 0xffff)) != -1) {
				if (GameCanvas.requestMapChange(area)) {
					return false;
				}
				// The high 16 bits index spriteTable; the pos++ skips the entry header.
				short region = (short) (Renderer.regionArea >> 16 & 0xffff);
				int pos = region * 5;
				pos++;
				short areaLeft = Renderer.spriteTable[pos++];
				short areaTop = Renderer.spriteTable[pos++];
				short areaRight = Renderer.spriteTable[pos++];
				short areaBottom = Renderer.spriteTable[pos];
				// relative position inside the area, 0..255
				areaFracX = ((posX >> 8) - areaLeft << 8) / (areaRight - areaLeft);
				areaFracY = ((posY >> 8) - areaTop << 8) / (areaBottom - areaTop);
				if (areaFracY > 255) {
					areaFracY = 255;
				}
				if (areaFracY < 0) {
					areaFracY = 0;
				}
				if (areaFracX > 255) {
					areaFracX = 255;
				}
				if (areaFracX < 0) {
					areaFracX = 0;
				}
			}
			// Mask 0x1d00 clears all four terrain bits before one is set: type 4 sets 0x400, 5
			// sets 0x100 (slow ground), 7 sets 0x800 (sideways facing) and 8 sets 0x1000 (effects
			// per cell).
			stateFlags &= ~0x1d00;
			if (Renderer.terrainType != -1) {
				switch (Renderer.terrainType) {
					case 4:
						stateFlags |= 0x400;
						break;
					case 5:
						stateFlags |= 0x100;
						break;
					case 7:
						stateFlags |= 0x800;
						break;
					case 8:
						stateFlags |= 0x1000;
						break;
					default:
						break;
				}
			}
		} else {
			stateFlags &= ~0x1d00;
		}
		return false;
	}

	/**
	 * Advances the hero one tick and always returns 0. Early returns during the shake frames and
	 * after a touch skip updateSprite for that tick.
	 */
	public final int update() {
		boolean canMove = true;
		if (Sprite2.isFrozen(this)) {
			return 0;
		}
		int moveX = 0;
		int moveY = 0;
		if (extraC != 3) {
			// stateFlags 0x10000 forces item 7 and refills health. When cursorIndex drops below 0
			// it resets to 1 and health to 0, so the takeDamage call goes down the cursorIndex 1
			// path and starts the death countdown.
			if ((stateFlags & 0x10000) != 0) {
				GameCanvas.slotData[5] = 7;
				this.state = GameCanvas.slotData[5];
				Renderer.writeShort(GameCanvas.slotData, 2, (short) this.maxHealth);
				this.loadMaxHealth();
				if ((GameCanvas.stageTable[GameCanvas.slotData[8] * 8 + 3] & 0x2000) != 0 && (stateFlags & 0x400) == 0) {
					GameCanvas.cursorIndex--;
				}
				if (GameCanvas.cursorIndex < 0) {
					GameCanvas.cursorIndex = 1;
					Renderer.writeShort(GameCanvas.slotData, 2, (short) 0);
					this.takeDamage(0, false, 0);
				}
			} else if (this.state == 7) {
				GameCanvas.slotData[5] = 0;
				this.state = GameCanvas.slotData[5];
			} else if ((stateFlags & 0x40) != 0) {
				extraC = 5;
			}
		}

		// While walking (extraC 1) on 0x1000 terrain, effect 111 is spawned when the aligned cell
		// changes.
		if ((stateFlags & 0x1000) != 0) {
			if (extraC == 1) {
				int cellX = Renderer.alignCellX(0, posX) >> 8;
				int cellY = Renderer.alignCellY(0, posY) >> 8;
				if (cellX != lastTileKey >> 16 && (short) cellY != (short) lastTileKey) {
					GameCanvas.addSlot(posX >> 8, posY >> 8, 2, 111, 0, 4, 0);
					lastTileKey = (cellX << 16) + (short) cellY;
				}
				moveX = 0;
				moveY = 0;
			}
		} else {
			lastTileKey = 0;
		}

		// uiFlags 0x200 ends knockback but keeps the invulnerable bit; otherwise knockback moves
		// the hero by its knockback alone, and without it invulnerability is dropped.
		if ((GameCanvas.uiFlags & 0x200) != 0) {
			stateFlags &= ~0x40;
			stateFlags |= 0x20;
		} else if ((stateFlags & 0x40) != 0) {
			this.moveWithCollision(0, 0, facingDir, true);
		} else {
			stateFlags &= ~0x20;
		}

		// low health warning
		if (Renderer.readShort(GameCanvas.slotData, 2) <= (short) (maxHealth >> 1) && extraC != 3) {
			stateFlags |= 0x4000;
			// Ticks 77 and 78 shake by 512, 79 and 80 by 256, alternating sign so the offset
			// returns to its start, and those ticks skip movement. Tick 81 spawns effect 151, or
			// 172 on 0x400 terrain, and restarts the count.
			if (++lowHealthTimer > 80) {
				if ((this.stateFlags & 0x400) == 0) {
					GameCanvas.addSlot(posX >> 8, posY >> 8, 2, 151, 0, 4, 0);
					warningPos = (posX >> 8 << 16) + (posY >> 8 & 0xffff);
				} else {
					GameCanvas.addSlot(posX >> 8, posY >> 8, 2, 172, 0, 4, 0);
					warningPos = 0;
				}
				lowHealthTimer = 0;
			} else if (lowHealthTimer > 76) {
				if (lowHealthTimer > 78) {
					stateFlags ^= 0x8000;
					if ((stateFlags & 0x8000) != 0) {
						shakeX += 256;
					} else {
						shakeX -= 256;
					}
				} else {
					stateFlags ^= 0x8000;
					if ((stateFlags & 0x8000) != 0) {
						shakeX += 512;
					} else {
						shakeX -= 512;
					}
				}
				this.body.shakeX = shakeX;
				return 0;
			}
		} else {
			warningPos = 0;
			stateFlags &= ~0x4000;
			lowHealthTimer = 0;
		}

		switch (extraC) {
			// Death countdown: extraB falls from 32, uiFlags 0x4000000 is set once it drops below
			// 32, and message 291 shows on every tick once it reaches 0.
			case 3:
				stateFlags &= ~0x2170;
				facingDir = 1;
				if (extraB >= 32) {
					GameCanvas.uiFlags &= 0xfbffffff;
				} else {
					GameCanvas.uiFlags |= 0x4000000;
				}
				if (extraB <= 0) {
					GameCanvas.showMessage(291);
				}
				GameCanvas.slotData[5] = 0;
				this.state = 0;
				extraB--;
				break;
			case 4:
				extraB--;
				if (extraB <= 0) {
					extraB = 16;
					extraC = 0;
				}
				break;
			// Hurt recoil lasts until animation row 232 + facingDir (animation 58, chosen by
			// updateSprite for bit 0x40) finishes, then both hurt bits clear.
			case 5:
				stateFlags &= ~0x10;
				stateFlags |= 0x20;
				if (Sprite2.getAnimIndex(this) == GameCanvas.animationRows[232 + facingDir] && Sprite2.isAnimFinished(this)) {
					stateFlags &= ~0x60;
					extraC = 0;
				}
				break;
			default:
				// Item 5 hitting something in mode 1 pushes the hero back 4096 (16 pixels),
				// opposite its facing.
				if (this.state == 5 && this.checkHits(posX + boxCoords[8], posY + boxCoords[9], posX + boxCoords[10], posY + boxCoords[11], null, 1)) {
					switch (facingDir) {
						case 0:
							moveY = 4096;
							break;
						case 1:
							moveX = -4096;
							break;
						case 2:
							moveY = -4096;
							break;
						case 3:
							moveX = 4096;
							break;
						default:
							break;
					}
					this.moveWithCollision(moveX, moveY, facingDir, true);
				}
				if ((stateFlags & 0x800) != 0) {
					// On 0x800 terrain only left or right is used: headings 65 to 192 face left,
					// others face right.
					if (heading > 64 && heading <= 192) {
						facingDir = 3;
					} else {
						facingDir = 1;
					}
				} else {
					int angle;
					// Adding 32 centres each quarter on its direction; the +1 maps angle quarters
					// to facingDir: heading 0 gives 1 (right), 64 gives 2, 128 gives 3, 192 gives
					// 4 which wraps to 0 (up).
					if ((angle = heading + 32) > 256) {
						angle -= 256;
					}
					facingDir = angle >> 6;
					facingDir++;
					if (facingDir > 3) {
						facingDir = 0;
					}
					if (heading < 0) {
						facingDir = 1;
					}
				}
				// Item use needs no hit in progress (hitCount <= 0) and either the fire key (bit
				// 1) or an action already running.
				if (GameCanvas.hitCount <= 0 && ((Renderer.keyState & 1) != 0 || (stateFlags & 0x10) != 0)) {
					canMove = this.updateItemAction();
				}
				if (canMove) {
					if ((Renderer.keyState & 1) == 0) {
						stateFlags &= ~0x80;
					}
					int direction = -1;
					int stepY = 0;
					int stepX = 0;
					if (GameCanvas.nextScreen != 9) {
						// Key bits: 2 up, 4 down, 8 left, 0x10 right. Vertical and horizontal
						// steps both apply; direction takes the horizontal one. Up plus right
						// gives facingBits 3, direction 1 and step (speed, -accel).
						if ((Renderer.keyState & 2) != 0) {
							facingBits |= 1;
							facingBits &= ~4;
							if ((Renderer.keyState & 0x10) == 0 && (Renderer.keyState & 8) == 0) {
								facingBits &= ~0xa;
							}
							direction = 0;
							stepY = -accel;
						} else if ((Renderer.keyState & 4) != 0) {
							facingBits |= 4;
							facingBits &= ~1;
							if ((Renderer.keyState & 0x10) == 0 && (Renderer.keyState & 8) == 0) {
								facingBits &= ~0xa;
							}
							direction = 2;
							stepY = accel;
						}
						if ((Renderer.keyState & 8) != 0) {
							facingBits |= 8;
							facingBits &= ~2;
							if ((Renderer.keyState & 2) == 0 && (Renderer.keyState & 4) == 0) {
								facingBits &= ~5;
							}
							direction = 3;
							stepX = -speed;
						} else if ((Renderer.keyState & 0x10) != 0) {
							facingBits |= 2;
							facingBits &= ~8;
							if ((Renderer.keyState & 2) == 0 && (Renderer.keyState & 4) == 0) {
								facingBits &= ~5;
							}
							direction = 1;
							stepX = speed;
						}
					}
					if (direction == -1) {
						extraC = 0;
						this.updateSpeed();
					} else if ((stateFlags & 0x10) == 0) {
						extraC = 1;
						idleTimer = 16;
						this.moveWithCollision(stepX, stepY, direction, true);
					}
					if ((stateFlags & 0x40) == 0) {
						// Probes terrain in a 10-pixel square (plus or minus 1280) around the
						// hero, except during knockback.
						this.checkTerrain(posX - 1280, posY - 1280, posX + 1280, posY + 1280);
					}
				}
				if (this.checkTouch()) {
					return 0;
				}
				break;
		}

		// Bit 0x2000 remembers being on 0x100 terrain, so effect 66 and a speed change happen once
		// on entering and once on leaving.
		if ((stateFlags & 0x100) != 0) {
			if ((stateFlags & 0x2000) == 0) {
				this.updateSpeed();
				GameCanvas.addSlot(posX >> 8, posY >> 8, 2, 66, 0, 4, 0);
				stateFlags |= 0x2000;
			}
		} else if ((stateFlags & 0x2000) != 0) {
			this.updateSpeed();
			GameCanvas.addSlot(posX >> 8, posY >> 8, 2, 66, 0, 4, 0);
			stateFlags &= ~0x2000;
		}
		this.updateSprite();
		return 0;
	}

	public final void updateSpeed() {
		// Normal speed is 768 (3 pixels) per tick; item 5 or 0x100 terrain halves it to 384, and
		// both together give 192.
		if (this.state != 5 && (stateFlags & 0x100) == 0) {
			accel = 768;
			speed = 768;
			return;
		}
		speed = accel = this.state == 5 && (stateFlags & 0x100) != 0 ? 192 : 384;
	}

	/**
	 * Moves by (dx, dy) plus any knockback. It resolves unit blocks first, then tile corners, and
	 * writes posX and posY only when it returns true; a false return leaves the position
	 * unchanged.
	 */
	public final boolean moveWithCollision(int dx, int dy, int direction, boolean checkUnits) {
		int oldLeft = posX + boxCoords[0];
		int oldTop = posY + boxCoords[1];
		int oldRight = posX + boxCoords[2];
		int oldBottom = posY + boxCoords[3];
		if ((stateFlags & 0x40) != 0) {
			dx += knockbackX;
			dy += knockbackY;
			// knockback decays by 768 per step down to a minimum of 256
			if (Math.abs(knockbackX) > 256) {
				knockbackX -= knockbackX > 0 ? 768 : -768;
				if (Math.abs(knockbackX) < 256) {
					knockbackX = knockbackX > 0 ? 256 : -256;
				}
			} else if (Math.abs(knockbackY) > 256) {
				knockbackY -= knockbackY > 0 ? 768 : -768;
				if (Math.abs(knockbackY) < 256) {
					knockbackY = knockbackY > 0 ? 256 : -256;
				}
			}
		}

		int newX = posX + dx;
		int newY = posY + dy;
		// Keeps the point inside the map size in pixels from mapInfo[4] and [5].
		if (newX < 0) {
			newX = 0;
		} else if (newX > Renderer.mapInfo[4] << 8) {
			newX = Renderer.mapInfo[4] - 1 << 8;
		}
		if (newY < 0) {
			newY = 0;
		} else if (newY > Renderer.mapInfo[5] << 8) {
			newY = Renderer.mapInfo[5] - 1 << 8;
		}

		int left = newX + boxCoords[0];
		int top = newY + boxCoords[1];
		int right = newX + boxCoords[2];
		int bottom = newY + boxCoords[3];
		// Blocking units have flags 0x2, stateFlags 0x8 and userFlags 0x1. If the hero already
		// overlapped one before the move, the step is undone so it can move apart. A unit it did
		// not overlap before makes the method return false.
		if (checkUnits) {
			for (int slot = 0; slot < 16; slot++) {
				Unit other = (Unit) GameCanvas.units[1 + slot];
				if ((other.flags & 2) != 0 && (other.stateFlags & 8) != 0 && (other.userFlags & 1) != 0 && (other.flags3 & 0x10) == 0
						&& other.posX + other.boxCoords[2] >= left && other.posY + other.boxCoords[3] >= top && other.posX + other.boxCoords[0] <= right
						&& other.posY + other.boxCoords[1] <= bottom) {
					if (other.posX + other.boxCoords[2] >= oldLeft && other.posY + other.boxCoords[3] >= oldTop
							&& other.posX + other.boxCoords[0] <= oldRight && other.posY + other.boxCoords[1] <= oldBottom) {
						newX -= dx;
						newY -= dy;
					} else {
						if (other.category == 1) {
							other.stateFlags |= 0x80;
							if (!checkUnits) {
								continue;
							}
						}
						if ((other.flags2 & 0x10000000) == 0 || (other.flags3 & 0x10) == 0) {
							return false;
						}
					}
				}
			}
		}

		// mapInfo[1] and [2] give columns and rows, [6] and [7] the tile size in pixels; the box
		// is slid back inside the map before tiles are read.
		int columns = Renderer.mapInfo[1];
		int rows = Renderer.mapInfo[2];
		int tileW = Renderer.mapInfo[6];
		int tileH = Renderer.mapInfo[7];
		int mapWidth = columns * tileW << 8;
		int mapHeight = rows * tileH << 8;
		if (left < 0) {
			int shift = left - 0;
			newX -= shift;
			left -= shift;
			right -= shift;
		} else if (right >= mapWidth) {
			int shift = right - mapWidth + 1;
			newX -= shift;
			left -= shift;
			right -= shift;
		}
		if (top < 0) {
			int shift = top - 0;
			newY -= shift;
			top -= shift;
			bottom -= shift;
		} else if (bottom >= mapHeight) {
			int shift = bottom - mapHeight + 1;
			newY -= shift;
			top -= shift;
			bottom -= shift;
		}

		// With 16-pixel tiles, a left edge at 0x2300 (35 pixels) falls in column 2.
		int col0 = (left >> 8) / tileW;
		int row0 = (top >> 8) / tileH;
		int col1 = (right >> 8) / tileW;
		int row1 = (bottom >> 8) / tileH;
		// bit mask of blocked corners: 1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right
		int blocked = 0;
		int topLeft;
		// Tile types 1 and 2 in the low two bits are solid.
		if ((topLeft = Renderer.tileTypes[row0 * columns + col0] & 3) == 1 || topLeft == 2) {
			blocked = 1;
		}
		int topRight;
		if ((topRight = Renderer.tileTypes[row0 * columns + col1] & 3) == 1 || topRight == 2) {
			blocked |= 2;
		}
		int bottomLeft;
		if ((bottomLeft = Renderer.tileTypes[row1 * columns + col0] & 3) == 1 || bottomLeft == 2) {
			blocked |= 4;
		}
		int bottomRight;
		if ((bottomRight = Renderer.tileTypes[row1 * columns + col1] & 3) == 1 || bottomRight == 2) {
			blocked |= 8;
		}

		int pushY = 0;
		int pushX = 0;
		// With one blocked corner, the old box tells which way the hero came in. It is pushed out
		// along that axis and nudged 512 (2 pixels) along the other when the overlap is at most 12
		// pixels, so it slides round corners.
		if (blocked != 0) {
			if (blocked == 8) {
				int edge = col1 * tileW << 8;
				if (oldRight > edge) {
					int depth = right - edge;
					// Moves the box bottom onto the last pixel above the tile row: row1 4 with
					// 16-pixel tiles puts that pixel at 63, so a bottom at 65 is pushed up 2
					// pixels.
					pushY = bottom - (row1 * tileH - 1 << 8);
					if (depth >> 8 <= 12) {
						pushX = 512;
					}
				} else {
					int depth = bottom - (row1 * tileH << 8);
					pushX = right - (col1 * tileW - 1 << 8);
					if (depth >> 8 <= 12) {
						pushY = 512;
					}
				}
			} else if (blocked == 4) {
				int edge = col0 * tileW + tileW - 1 << 8;
				if (oldLeft < edge) {
					int depth = edge - left;
					pushY = bottom - (row1 * tileH - 1 << 8);
					if (depth >> 8 <= 12) {
						pushX = -512;
					}
				} else {
					int depth = bottom - (row1 * tileH << 8);
					pushX = left - (col0 * tileW + tileW << 8);
					if (depth >> 8 <= 12) {
						pushY = 512;
					}
				}
			} else if (blocked == 2) {
				int edge = col1 * tileW << 8;
				if (oldRight > edge) {
					int depth = right - edge;
					pushY = top - (row0 * tileH + tileH << 8);
					if (depth >> 8 <= 12) {
						pushX = 512;
					}
				} else {
					int depth = (row0 * tileH + tileH - 1 << 8) - top;
					pushX = right - (col1 * tileW - 1 << 8);
					if (depth >> 8 <= 12) {
						pushY = -512;
					}
				}
			} else if (blocked == 1) {
				int edge = col0 * tileW + tileW - 1 << 8;
				if (oldLeft < edge) {
					int depth = edge - left;
					pushY = top - (row0 * tileH + tileH << 8);
					if (depth >> 8 <= 12) {
						pushX = -512;
					}
				} else {
					int depth = (row0 * tileH + tileH - 1 << 8) - top;
					pushX = left - (col0 * tileW + tileW << 8);
					if (depth >> 8 <= 12) {
						pushY = -512;
					}
				}
			} else if (blocked == 12) {
				pushY = bottom - (row1 * tileH - 1 << 8);
			} else if (blocked == 10) {
				pushX = right - (col1 * tileW - 1 << 8);
			} else if (blocked == 5) {
				pushX = left - (col0 * tileW + tileW << 8);
			} else if (blocked == 3) {
				pushY = top - (row0 * tileH + tileH << 8);
			} else if (blocked == 11) {
				pushY = top - (row0 * tileH + tileH << 8);
				pushX = right - (col1 * tileW - 1 << 8);
			} else if (blocked == 14) {
				pushY = bottom - (row1 * tileH - 1 << 8);
				pushX = right - (col1 * tileW - 1 << 8);
			} else if (blocked == 13) {
				pushY = bottom - (row1 * tileH - 1 << 8);
				pushX = left - (col0 * tileW + tileW << 8);
			} else {
				// Corner sets with no case here (6, 9 and 15, i.e. diagonal pairs or all four)
				// reject the move. Returning false leaves posX/posY untouched.
				if (blocked != 7) {
					return false;
				}
				pushY = top - (row0 * tileH + tileH << 8);
				pushX = left - (col0 * tileW + tileW << 8);
			}
		}

		int finalY = newY - pushY;
		posX = newX - pushX;
		posY = finalY;
		return true;
	}

	/**
	 * Picks the main and body animation rows from the state and starts them on both sprites; it
	 * does nothing while stateFlags 0x4 or 0x2 is set.
	 */
	public final void updateSprite() {
		if (GameCanvas.checkTamper12()) {
			return;
		}
		if ((this.stateFlags & 4) == 0
				&& (this.stateFlags & 2) == 0) {
			int mainAnim = 0;
			if (this.extraC == 3) {
				if ((this.stateFlags & 65536) != 0) {
					mainAnim = 48;
				} else {
					mainAnim = 49;
				}
			} else if ((this.stateFlags & 64) != 0) {
				mainAnim = 58;
			} else {
				// During an action without 0x80, mainAnim stays 0.
				if (this.extraC == 2) {
					if ((this.stateFlags & 128) != 0) {
						mainAnim = 74;
					}
				} else if ((this.stateFlags & 2048) != 0) {
					mainAnim = this.extraC == 1 ? 98 : 90;
				} else if ((this.stateFlags & 16384) != 0
						&& (this.idleTimer <= 0 || this.state == 0 || this.state == 3)
						&& this.state != 5) {
					mainAnim = 106;
				} else {
					mainAnim = this.extraC == 1 ? 66 : 50;
				}

				// Idle with item 2 and idleTimer 10 gives 50 + 2 = 52, so row 52 * 4 + facingDir
				// is used.
				--this.idleTimer;
				if (this.idleTimer > 0 || this.state == 5
						|| (this.stateFlags & 65536) != 0) {
					mainAnim += this.state;
				}
			}

			int bodyAnim;
			if ((this.stateFlags & 256) != 0) {
				bodyAnim = 37;
			} else if ((this.stateFlags & 2048) != 0) {
				bodyAnim = this.extraC == 1 ? 40 : 39;
			} else {
				bodyAnim = this.extraC == 1 ? 36 : 35;
			}

			// animationRows holds 4 entries per animation, one per direction. A missing entry (-1)
			// falls back to the base walk (50) or body (35) row.
			short frame = GameCanvas.animationRows[mainAnim * 4 + this.facingDir];
			short bodyFrame = GameCanvas.animationRows[bodyAnim * 4 + this.facingDir];
			if (frame == -1) {
				frame = GameCanvas.animationRows[50 * 4 + this.facingDir];
			}

			if (bodyFrame == -1) {
				bodyFrame = GameCanvas.animationRows[35 * 4 + this.facingDir];
			}

			GameCanvas.setMonsterSprite(this, frame,
					this.facingDir);
			GameCanvas.setMonsterSprite(this.body, bodyFrame,
					this.facingDir);
		}

	}

	/**
	 * Eases the look-ahead toward a point 8192 (32 pixels) from the hero at the angle of
	 * facingBits, and turns heading toward that angle; the camera is placed before the update, so
	 * it lags one call.
	 */
	public final void updateHeading(boolean snap) {
		if (GameCanvas.checkTamper12()) {
			return;
		}
		// The & 0xff keeps the table angle in 0..255.
		int target = GameCanvas.directionTable[this.facingBits + 40] & 0xff;
		Renderer.placeAt(0, this.posX + this.prevLookAheadX >> 8, this.posY + this.prevLookAheadY - 8192 >> 8, false, true);
		if (target < 0) {
			target += 256;
		}

		if (target > 256) {
			target -= 256;
		}

		this.prevLookAheadX = this.lookAheadX;
		this.prevLookAheadY = this.lookAheadY;
		int targetX = FixedMath.cos(8192L, target);
		int targetY = FixedMath.sin(8192L, target);
		if (snap) {
			this.lookAheadX = targetX;
		} else {
			int step;
			// Each call closes a quarter of the gap, at most 1536 (6 pixels): from 0 toward 8192
			// the first step is 2048, cut to 1536.
			if ((step = FixedMath.abs(this.lookAheadX - targetX >> 2)) > 1536) {
				step = 1536;
			}
			if (this.prevLookAheadX < targetX) {
				this.lookAheadX += step;
			} else if (this.prevLookAheadX > targetX) {
				this.lookAheadX -= step;
			}
		}

		if (snap) {
			this.lookAheadY = targetY;
		} else {
			int step;
			if ((step = FixedMath.abs(this.lookAheadY - targetY >> 2)) > 1536) {
				step = 1536;
			}
			if (this.prevLookAheadY < targetY) {
				this.lookAheadY += step;
			} else if (this.prevLookAheadY > targetY) {
				this.lookAheadY -= step;
			}
		}

		// heading turns towards the target angle on a 256-step circle
		int turn = 18;
		if (this.state == 5) {
			turn = 9;
		}

		if (this.heading <= target + turn && this.heading >= target - turn) {
			this.heading = target;
		} else {
			// Turns the shorter way round: heading 0 toward 192 measures 192 one way and 64 the
			// other, so heading goes to -18, which wraps to 238.
			int clockwise = target - this.heading;
			int counterClockwise = this.heading - target;
			if (clockwise < 0) {
				clockwise += 256;
			}

			if (counterClockwise < 0) {
				counterClockwise += 256;
			}

			if (clockwise < counterClockwise) {
				this.heading += turn;
			} else {
				this.heading -= turn;
			}
		}

		if (this.heading < 0) {
			this.heading += 256;
		}

		if (this.heading > 256) {
			this.heading -= 256;
		}

		GameCanvas.updateQueue();
	}

	/**
	 * Draws the hero only when bit 0x1 is set and nextScreen is not 9; both sprites share the
	 * animation data of kind 3 on 0x400 terrain, or kind 0 otherwise.
	 */
	public final void render(Graphics g) {
		if (GameCanvas.checkTamper16()) {
			return;
		}
		int dataIndex = (stateFlags & 0x400) != 0 ? 3 : 0;

		this.body.data = this.data = (byte[]) Renderer
				.getResource(GameCanvas.kindAnimations[dataIndex]);
		if (GameCanvas.nextScreen != 9
				&& (stateFlags & 0x1) != 0) {
			// Anchor 20 is Graphics.TOP | LEFT; the marker sits at the centre of the body box,
			// moved 7 pixels left and 3 up.
			g.drawImage(GameCanvas.banks[0].images[0], GameCanvas.hudOffsetX
							+ Renderer.originX
							+ ((this.boxCoords[0] + this.boxCoords[2] >> 1)
									+ this.viewXFixed >> 8) - 7,
					GameCanvas.hudOffsetY
							+ Renderer.originY
							+ ((this.boxCoords[1] + this.boxCoords[3] >> 1)
									+ this.viewYFixed >> 8) - 3, 20);
			this.anchorX = GameCanvas.hudOffsetX;
			this.anchorY = GameCanvas.hudOffsetY;
			if (this.extraC != 3) {
				if ((this.stateFlags & 256) == 0) {
					// With no frame point the anchor falls back to the middle of the body's box 8
					// to 11.
					if (this.body.getFramePoint(0) == 0) {
						this.anchorX += this.body.boxCoords[8]
								+ this.body.boxCoords[10] >> 1 >> 8;
						this.anchorY += this.body.boxCoords[9] >> 8;
					} else {
						// packed offset: x in the high half, y in the low half
						this.anchorX += this.body.getFramePoint(0) >> 16;
						this.anchorY += (short) this.body.getFramePoint(0);
					}
				}

				// The body is drawn first and is skipped while dead (extraC 3); its frame advances
				// unless stateFlags 0x2 is set.
				this.body.draw(g, GameCanvas.hudOffsetX
						+ (Renderer.screenX(0,
								this.posX + this.body.shakeX) >> 8), GameCanvas.hudOffsetY
						+ (Renderer.screenY(0, this.posY
								+ this.body.shakeY) >> 8));
				if ((this.stateFlags & 2) == 0) {
					this.body.advanceFrame();
				}
			}

			// The main sprite is drawn after the body, so it appears on top.
			super.render(g);
		}

	}
}

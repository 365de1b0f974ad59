/*
 * Models one live map object (a monster, a scripted actor or a short-lived effect) and runs it one
 * tick at a time. A unit is filled either by initFromRecord, usually through placeAt, from the
 * per-type byte tables in GameCanvas, or by spawn as a transient effect. startBehavior then picks
 * the first state. update is called each tick: it runs a state machine keyed by extraC, and for
 * category 1 units an AI that detects the player, chooses attacks with rollAttack and walks cell
 * by cell with chooseFacing. push applies hits from outside and sends a unit to state 21 when its
 * hitPoints reach 0. posX and posY hold 8 fractional bits, and the code shifts them right by 8
 * wherever it needs pixels.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every field is public, and GameCanvas and other Unit instances change them directly; push and
 * update, for example, lower another unit's hits and cooldown.
 */
public final class Unit extends Sprite2 implements GameListener2 {

	/**
	 * Loaded from byte 0 of the type's actorData or monsterData row, and set to -1 by spawn; stop
	 * frees resources for kinds 4 and up, and kind 10 gets special handling in push and state 13.
	 */
	public int kind;
	/**
	 * Row index into the per-type tables: monsterData rows hold 17 bytes, actorData and buffer
	 * rows 5 bytes, and objectTypeFlags rows 2 bytes.
	 */
	public int typeIndex;
	/**
	 * animOffset is the base of this type's animation groups in animationRows, 4 entries per group
	 * (one per facing); refreshAnim adds a group offset of 0, 4, 8, 12, 16 or 20, then the
	 * direction.
	 */
	public int maxHitPoints, animOffset;
	/**
	 * Base in animationRows of the per-facing mirror/transform bytes.
	 */
	public int transformOffset;
	/**
	 * Direction 0..3, where 0 is -Y, 1 is +X, 2 is +Y and 3 is -X; the walking code maps dirMask
	 * bits 0..3 to the same steps.
	 */
	public int facing;
	/**
	 * flags2 and flags3 are per-type behaviour bits read throughout; frameLimit bounds the death
	 * states 13 and 19, and countdown is a general tick or cell counter whose meaning depends on
	 * extraC.
	 */
	public int flags2, flags3, frameLimit, countdown;
	/**
	 * Ticks spent in death state 13 or 19, compared against frameLimit.
	 */
	public int stepCounter;
	/**
	 * Attack timer, compared against 16 times monsterData byte 6 by update, rollAttack and
	 * fireProjectile.
	 */
	public int cooldown;

	/**
	 * offsetX2/offsetY2 hold either a per-tick velocity (knockback, state 12) or a target point
	 * (bursts in state 14), depending on the state; stateCounter counts refreshAnim calls during a
	 * knockback hurt phase.
	 */
	public int targetIndex, saveBitIndex, offsetX2, offsetY2, stateCounter;
	/**
	 * remainX/remainY hold the distance still to walk in the current cell step; chooseFacing sets
	 * them and walking subtracts speed and accel from them. pose is the depth row used for draw
	 * order.
	 */
	public int remainX, remainY, pose;

	/**
	 * spawnInfo holds the packed burst word built by emitBurst; hits counts the projectiles or
	 * bursts this unit has out, capped by monsterData byte 13; collisionResult keeps the last
	 * Renderer.collide mask, where bit 0x10 blocks the move.
	 */
	public int spawnInfo, hits, collisionResult;
	/**
	 * velocityZ is the per-tick posY change in state 19; pauseTicks is a freeze/shake timer;
	 * dirBits/dirCount form the chase direction queue, and the lastCell/prevCell pairs stop a
	 * chasing unit from stepping straight back.
	 */
	public int velocityZ, pauseTicks, dirBits, dirCount, lastCellX, lastCellY,
			prevCellX, prevCellY;
	/**
	 * Copy of player.state taken at the killing hit, which selects the death animation in
	 * refreshAnim.
	 */
	public int deathWeapon;
	// current health, kept in 0..maxHitPoints
	public int hitPoints;
	// per-unit countdown (turn delay, idle, camera hold)
	public int delayTicks;

	public final void freeResources() {
		release();
	}

	/**
	 * The argument goes into slotIndex; the kind field is filled later by initFromRecord or spawn.
	 */
	public Unit(int kind) {
		slotIndex = kind;
	}

	/**
	 * Resets the unit to state 0 and clears its active bit. It also drops data and frees sprite
	 * resources when HUD is true or kind is 4 or more; units with smaller kinds keep their data
	 * for reuse.
	 */
	public final void stop(boolean HUD) {
		if (GameCanvas.checkTamper12())
			return;
		deactivate();

		resetState(0);

		if (HUD || kind >= 4) {
			data = null;
			freeResources();
		}
	}

	/**
	 * Reads posX, posY, category and typeIndex from bankStatus[0..3]. Category 3 units take their
	 * settings from actorData, and categories 1 and 2 from monsterData and buffer. Example of
	 * maxHitPoints: monsterData byte 5 = 10, doubled to 20 when slotData[31] bit 2 is set, then
	 * tripled to 60.
	 */
	public final void initFromRecord(int[] bankStatus) {
		posX = bankStatus[0];
		posY = bankStatus[1];
		category = (byte) bankStatus[2];
		typeIndex = bankStatus[3];
		saveBitIndex = -1;

		// Bits 0 and 3; bit 3 is the active bit that update and render test and that deactivate
		// clears.
		stateFlags = 9;
		flags2 = 0;
		flags3 = 0;
		anchorX = 0;
		anchorY = 0;

		// -1 marks no cell seen yet, so the first chase step treats the current cell as new and no
		// previous cell blocks any direction.
		prevCellX = lastCellY = -1;
		prevCellY = lastCellX = -1;

		if (category == 3) {
			kind = GameCanvas.actorData[typeIndex * 5 + 0] & 0xff;

			flags2 = GameCanvas.objectTypeFlags[typeIndex * 2 + 0];
			flags3 = GameCanvas.objectTypeFlags[typeIndex * 2 + 1];
			// Fills the low six userFlags bits from actorData byte 2; bit 0x10 of these marks a
			// unit that occupies map cells (see startBehavior and release).
			Sprite2.setUserFlags(this, 63, GameCanvas.actorData[typeIndex * 5 + 2] & 0xff);
			transformOffset = 0;
		} else if (category == 1 || category == 2) {
			kind = GameCanvas.monsterData[typeIndex * 17 + 0] & 0xff;

			flags2 = GameCanvas.buffer[typeIndex * 5 + 4];
			flags3 = GameCanvas.buffer[typeIndex * 5 + 3];

			Sprite2.setUserFlags(this, 63, GameCanvas.monsterData[typeIndex * 17 + 11] & 0xff);

			if (category == 2) {
				// Category 2 gets -1, so push returns false for it without changing hitPoints.
				maxHitPoints = -1;
			} else {
				maxHitPoints = 1 * (GameCanvas.monsterData[typeIndex * 17 + 5] & 0xff)
						* (((GameCanvas.slotData[31] & 0x4) != 0) ? 2 : 1);
				System.out
						.println("111121212 = " + maxHitPoints + " = " + typeIndex);
				maxHitPoints *= 3;
			}

			stateFlags &= ~4;

			// Example: monsterData byte 1 = 3 gives animOffset 12, the fourth 4-entry block of
			// animationRows.
			animOffset = 4 * (GameCanvas.monsterData[typeIndex * 17 + 1] & 0xff);
			transformOffset = 4 * (GameCanvas.monsterData[typeIndex * 17 + 12] & 0xff);
		}

		// Category 3 leaves maxHitPoints unchanged, so hitPoints copies whatever value it already
		// held.
		hitPoints = maxHitPoints;

		if (category != 1 && category != 2) {
			facing = 2;
			facingDir = 2;
		} else {
			// The first matching flags3 bit sets the starting facing: 0x80 gives 0, 0x100 gives 2,
			// 0x200 gives 3, 0x400 gives 1; otherwise the facing is 2.
			if ((flags3 & 0x80) != 0) {
				facing = 0;
				facingDir = 0;
			} else if ((flags3 & 0x100) != 0) {
				facing = 2;
				facingDir = 2;
			} else if ((flags3 & 0x200) != 0) {
				facing = 3;
				facingDir = 3;
			} else if ((flags3 & 0x400) != 0) {
				facing = 1;
				facingDir = 1;
			} else {
				facing = 2;
				facingDir = 2;
			}
			// One-hot bit of the facing; the walking code in update reads it to choose the step
			// direction.
			dirMask = (byte) (1 << facing);
		}

		if ((flags2 & 0x10) != 0) {
			// Ranged units start exactly at the threshold. update's test needs cooldown to exceed
			// it, so the first tick adds one and the second may attack; with byte 6 = 3, cooldown
			// goes 48 then 49.
			cooldown = 16 * (GameCanvas.monsterData[(typeIndex) * 17 + 6] & 0xff);
		}
	}

	public final void deactivate() {
		// Clearing bit 3 makes update return at once and render draw nothing until the unit is set
		// up again.
		stateFlags &= ~8;
		extraC = 0;
		userFlags &= ~0x3f;
	}

	/**
	 * Queues the unit with markQueued unless stateFlags bit 9 is set, and clears the cell flag at
	 * its aligned position when it occupies cells. With removeFromScene the same object turns into
	 * effect 7 in place; without it the unit is deactivated.
	 */
	public final void release(boolean removeFromScene, boolean fadeOut) {
		if (GameCanvas.checkTamper12())
			return;
		int savedFlags = stateFlags;

		if ((savedFlags & 512) == 0) {
			GameCanvas.markQueued(this);
		}

		if ((userFlags & 0x10) != 0) {
			Renderer.setCellFlag(0, Renderer.alignCellX(0, posX),
					Renderer.alignCellY(0, posY), (byte) 0);
		}

		if (removeFromScene) {
			// The object is reused as a one-shot effect in state 8, which update deactivates when
			// its animation finishes.
			spawn(7, posX, posY, -1, 0, 0);
		} else {
			deactivate();
		}
	}

	/**
	 * Does nothing once the unit is dead (bit 17 is set by push). Category 3 plays the animation
	 * listed in actorData byte 1. For monsters with flags2 bit 2 the choice depends on the grid: a
	 * unit on its cell (or with flags3 bit 16) idles for 16 ticks, or walks at once if bit 14
	 * shows it has walked before; a unit off the grid slides back in state 20.
	 */
	public final void startBehavior() {
		if ((stateFlags & (1 << 17)) != 0) {
			return;
		}

		delayTicks = 0;
		extraC = 0;

		if (category == 3) {
			byte it = GameCanvas.actorData[typeIndex * 5 + 1];
			short at = GameCanvas.animationTable[it];

			if (at != -1) {
				stateFlags &= ~4;

				setTransform((byte) (1 << facingDir),
						(byte) (GameCanvas.animationRows[transformOffset + facingDir]));
				setAnimation(at);
			}

		} else if (category == 1 || category == 2) {
			if ((flags2 & 0x4) != 0) {
				if (((posX == Renderer.alignCellX(0, posX) && posY == Renderer
						.alignCellY(0, posY))) || (flags3 & 0x10000) != 0) {
					if ((stateFlags & (1 << 14)) == 0) {
						extraC = 1;
						delayTicks = 16;
						countdown = 16;
					} else {
						extraC = 2;
					}
				} else {
					// slide back onto the cell grid over four ticks
					extraC = 20;
					// Example: a unit 0x300 to the right of its cell gets speed 0xC0, and four
					// ticks of state 20 subtract 4 * 0xC0 = 0x300.
					speed = (posX - Renderer.alignCellX(0, posX)) >> 2;
					accel = (posY - Renderer.alignCellY(0, posY)) >> 2;

					countdown = 4;
				}
			} else {
				extraC = 1;
			}

			refreshAnim();
			if ((flags3 & 0x20000) != 0) {
				// 0x1a0 is 416, inside update's 401..464 window. The first cycle therefore skips
				// the step at 400 and resets after the timer passes 464.
				GameCanvas.poseCycleTimer = 0x1a0;
			}
		}

		if ((userFlags & 0x10) != 0) {
			// Marks the unit's box 0..3 cells with 1; release clears only the cell at the aligned
			// position.
			Renderer.setCellRect(0, posX + boxCoords[0], posY + boxCoords[1],
					posX + boxCoords[2], posY + boxCoords[3], (byte) 1);
		}

		// Caches the screen position that updatePose and render read.
		viewXFixed = Renderer.screenX(0, posX);
		viewYFixed = Renderer.screenY(0, posY);
	}

	/**
	 * Reuses this object as a transient effect. Id 7 is a puff in state 8, and id 6 plays an actor
	 * animation in state 9 for 144 ticks. Ids 10 and 11 are bursts in state 14, and any other id
	 * gives state 17. pos fixes the depth row, and -1 means compute it.
	 */
	public final void spawn(int id, int startX, int startY, int pos, int spawnData,
			int value) {
		pauseTicks = 0;

		int resourceSlot = 0;
		int at = 0;
		int anim = 0;
		short animation = 0;

		posX = startX;
		posY = startY;

		// -1 matches no table kind, so the kind checks in stop, push and state 13 do not apply.
		kind = -1;

		// Overwrites every earlier flag, including the dead bit 17 and the hurt bit 4.
		stateFlags = 1 + 8;

		flags2 = 0;
		flags3 = 0;

		switch (id) {
		case 7:
			extraC = 8;
			resourceSlot = 2;
			animation = 230;
			at = 0;

			// The puff is mirrored (transform bit 3, frame 2) when the player faces direction 3.
			if (GameCanvas.player.facingDir == 3) {
				anim = 2;
				break;
			}
			anim = 0;
			break;
		case 6:
			targetIndex = spawnData;
			resourceSlot = 1;

			extraC = 9;
			delayTicks = 144;
			frameLimit = 48;

			animation = GameCanvas.animationTable[GameCanvas.actorData[(targetIndex)
					* 5 + 1]];
			at = 4;
			anim = 0;
			break;
		case 10:
		case 11:
			// The burst's kind and animation come from the source type packed into bits 20..25 of
			// spawnData.
			resourceSlot = GameCanvas.monsterData[(((spawnData >> 20) & 63) * 17) + 0] & 63;
			// State 14 moves the burst and ends it; the spawnInfo fields are laid out in
			// emitBurst.
			extraC = 14;
			spawnInfo = spawnData;

			animOffset = 4 * (GameCanvas.monsterData[(((spawnData >> 20) & 63) * 17) + 8] & 255);
			transformOffset = 0;

			stateFlags |= (1 << 11);
			if (id == 11) {
				offsetX2 = GameCanvas.player.posX;
				offsetY2 = GameCanvas.player.posY;
			} else {
				// Example: a bits 14..19 field of 2 gives 2 * 0xc0 = 384 pixels, added to both
				// axes.
				offsetX2 = posX + ((((spawnData >> 14) & 63) * 0xc0) << 8);
				offsetY2 = posY + ((((spawnData >> 14) & 63) * 0xc0) << 8);
			}

			at = 2;
			// Bursts with a nonzero speed field (bits 8..13) get userFlags value 34 instead of 2.
			if (((spawnInfo >> 8) & 63) > 0) {
				at = 34;
			}
			facing = 1;
			break;
		default:
			resourceSlot = 2;
			extraC = 17;
			animation = 0;
			at = 0;
			anim = 0;
			break;
		}

		GameCanvas.setUnit(id, slotIndex,
				GameCanvas.kindAnimations[resourceSlot]);

		viewXFixed = Renderer.screenX(0, startX);
		viewYFixed = Renderer.screenY(0, startY);

		Sprite2.setUserFlags(this, 63, at);

		resetState(0xffff0000);

		// Only bursts set bit 11; they take their animation from refreshAnim and animOffset, while
		// other effects set transform and animation directly.
		if ((stateFlags & (1 << 11)) != 0) {
			refreshAnim();
		} else {
			if (anim == 0) {
				setTransform((byte) 0, (byte) anim);
			} else {
				setTransform((byte) (1 << 3), (byte) anim);
			}

			stateFlags &= ~4;
			setAnimation(animation);
		}

		if (pos == -1) {
			pose = updatePose();
		} else {
			pose = pos;
		}
	}

	/**
	 * The parameters go, in order, into the shared GameCanvas.bankStatus record as posX, posY,
	 * category and typeIndex, so any earlier contents are overwritten. The unit is started only if
	 * its animation resource is loaded.
	 */
	public final void placeAt(int type, int y, int start2, int i) {
		int resourceSlot = 0;

		pauseTicks = 0;

		GameCanvas.bankStatus[0] = type;
		GameCanvas.bankStatus[1] = y;
		GameCanvas.bankStatus[2] = start2;
		GameCanvas.bankStatus[3] = i;
		initFromRecord(GameCanvas.bankStatus);

		// Monsters read their resource slot from monsterData byte 0 and actors from actorData byte
		// 0.
		if (category == 1 || category == 2) {
			resourceSlot = GameCanvas.monsterData[(i * 17) + 0] & 0xff;
		} else {
			resourceSlot = GameCanvas.actorData[(i * 5) + 0] & 0xff;
		}

		pose = updatePose();

		// The unit is registered and started only if its kind appears in loadedKinds; otherwise
		// placeAt leaves it unstarted.
		for (int i2 = 0; i2 < GameCanvas.loadedKinds.length; i2++) {
			if (GameCanvas.loadedKinds[i2] == resourceSlot) {
				GameCanvas.setUnit(category, slotIndex,
						GameCanvas.kindAnimations[resourceSlot]);
				startBehavior();
				return;
			}
		}

	}

	/**
	 * Applies a hit and returns true when it was counted. Negative damage heals. day is the hit
	 * direction used for knockback, and knockDist is its strength in fixed point.
	 */
	public final boolean push(int damage, boolean knockback, int knockDist,
			int reSta, int day) {
		if (GameCanvas.checkTamper12()) {
			return false;
		}

		// A unit with flags3 bit 14 ignores all damage. Every other hit still sets the alert bit
		// 7, even when maxHitPoints is 0 or below.
		if ((flags3 & 0x4000) != 0) {
			// Immune units return before the alert bit is set.
			return false;
		}

		stateFlags |= (1 << 7);

		if (maxHitPoints <= 0) {
			return false;
		}


		Assets.nextFrame();

		// Bit 4 is the hurt phase set further down and cleared by refreshAnim, so hits landing
		// during it take off nothing.
		if ((stateFlags & (1 << 4)) != 0) {
			damage = 0;
		}

		hitPoints -= damage;

		// hitPoints holds the current health and is kept in 0..maxHitPoints, so negative damage heals
		// only up to the maximum.
		if (hitPoints < 0) {
			hitPoints = 0;
		} else if (hitPoints > maxHitPoints) {
			hitPoints = maxHitPoints;
		}

		// flags2 bit 1 raises uiFlags bit 1 on every counted hit.
		if ((flags2 & 2) != 0) {
			GameCanvas.uiFlags |= (1 << 1);
		}

		if (damage > 0) {
			// slotData[9] counts hits that did real damage.
			GameCanvas.slotData[9]++;
		}

		if (hitPoints <= 0) {
			// flags3 bit 3 also sets bit 18 and makes refreshAnim use the shared death animation
			// table.
			if ((flags3 & 8) != 0) {
				stateFlags |= 0x40000;
			}
			// Bit 17 marks the unit dead; startBehavior, update and refreshAnim all check it, and
			// state 21 runs the death.
			stateFlags |= 0x20000;

			extraC = 21;
			deathWeapon = GameCanvas.player.state;

			// A unit with bit 9 set resets the first unit in units[1..16] whose queueIndex equals
			// its spawnInfo: that unit's cooldown goes to 0 and its hits count drops by one.
			if ((stateFlags & 0x200) != 0) {
				for (int i = 0; i < 16; i++) {
					Unit m = (Unit) GameCanvas.units[1 + i];
					if (m.queueIndex == spawnInfo) {
						m.cooldown = 0;
						m.hits--;
						break;
					}
				}
			}

			countdown = 0;
			refreshAnim();

			// flags3 bit 2 raises the counter in slotData[1], stores its adjusted short at
			// slotData[2] and reloads the player's max health.
			if ((flags3 & 4) != 0) {
				GameCanvas.slotData[1]++;
				Renderer.writeShort(
						GameCanvas.slotData,
						2,
						(short) GameCanvas
								.adjustIndex(GameCanvas.slotData[1] & 0xFF));
				GameCanvas.player.loadMaxHealth();
			}

		} else {
			// Knockback applies only to flags2 bit 3 units. day 3 pushes to -X, 1 to +X, 2 to +Y
			// and any other value to -Y; update feeds the velocity to applyKnockback while the
			// hurt bit lasts.
			if (knockback && (flags2 & 8) != 0) {
				offsetX2 = offsetY2 = 0;

				if (day == 3) {
					offsetX2 += -knockDist;
				} else if (day == 1) {
					offsetX2 += knockDist;
				} else if (day == 2) {
					offsetY2 += knockDist;
				} else {
					offsetY2 += -knockDist;
				}

				facingDir = day;
				dirMask = 0;
			}

			int mx = 0, my = 0;
			// This compares boxCoords[0] with itself, so the test is always false and the hitbox
			// pair 8..11 is always used.
			if (boxCoords[0] != boxCoords[0]) {
				mx = ((boxCoords[0] + boxCoords[2]) / 2) >> 8;
				my = ((boxCoords[1] + boxCoords[3]) / 2) >> 8;
			} else {
				mx = ((boxCoords[8] + boxCoords[10]) / 2) >> 8;
				my = ((boxCoords[9] + boxCoords[11]) / 2) >> 8;
			}

			int hitX, hitY;

			// The spark point combines the player's position on the axis it faces along with the
			// unit's hitbox centre on the other axis. The player's first frame point, if present,
			// is then added.
			if (GameCanvas.player.facingDir == 0
					|| GameCanvas.player.facingDir == 2) {
				hitX = GameCanvas.player.posX >> 8;
				hitY = my + (posY >> 8);

				if (Sprite2.getPointCount(GameCanvas.player) > 0)
					hitX += Sprite2.getPointX(GameCanvas.player, 0);

			} else {
				hitY = (GameCanvas.player.posY >> 8)
						+ GameCanvas.player.anchorY;

				if (GameCanvas.player.facingDir == 1) {
					hitX = mx + (posX >> 8);
				} else {
					hitX = (posX >> 8) - mx;
				}

				if (Sprite2.getPointCount(GameCanvas.player) > 0)
					hitY += Sprite2.getPointY(GameCanvas.player, 0);

			}

			if (damage > 0) {
				GameCanvas.addSlot(hitX, hitY, 2, 230, 0, 4, 0);
			}

			// Kind 10 enters the hurt phase only on real damage; every other kind enters it on any
			// counted hit.
			if (kind != 10 || damage > 0) {
				stateFlags |= (1 << 4);
			}

		}

		return true;
	}

	/**
	 * Here day is a dirMask-style bit: 1 moves -Y, 4 +Y, 8 -X and 2 +X, each by one cell. The move
	 * happens only if the target cell reads 0; the occupancy flag then moves with the unit and it
	 * slides there in state 12.
	 */
	public final void knockback(int day) {
		offsetX2 = offsetY2 = 0;

		if (day == 1) {
			offsetY2 = -(Renderer.mapData[7] << 8);
		} else if (day == 4) {
			offsetY2 = (Renderer.mapData[7] << 8);
		} else if (day == 8) {
			offsetX2 = -(Renderer.mapData[6] << 8);
		} else if (day == 2) {
			offsetX2 = (Renderer.mapData[6] << 8);
		}

		if (Renderer.cellAt(0, (posX + offsetX2), (posY + offsetY2)) == 0) {
			int cx = Renderer.alignCellX(0, posX);
			int cy = Renderer.alignCellY(0, posY);

			Renderer.setCellFlag(0, cx, cy, (byte) 0);
			Renderer.setCellFlag(0, (cx + offsetX2), (cy + offsetY2), (byte) 1);

			extraC = 12;
			countdown = 4;

			// Four ticks of state 12 then cover the cell; a 24-pixel cell gives 6144 in total,
			// 1536 per tick.
			offsetX2 >>= 2;
			offsetY2 >>= 2;

		}
	}

	/**
	 * Starts state 10, a rise whose speed begins at 3072 and grows by 512 each tick. It also sets
	 * bit 0 of the unit's queue flags when it has a queue slot.
	 */
	public final void launchUpward() {

		GameCanvas.applyMode(true, 0xffffffff, true);

		userFlags &= ~0x3f;
		speed = 768<<2 ;

		extraC = 10;

		stateFlags &= ~2;

		if (queueIndex != -1) {
			GameCanvas.queueFlags[queueIndex] |= (1 << 0);
		}
	}

	public final int update() {
		// Drawn on every call, even when the unit returns early, and reduced to 0..255; only
		// rollAttack uses it.
		int rnd = MainApp.random.nextInt();
		rnd &= 0xff;

		// update returns 0 on every path; it skips inactive units and units with bit 1 set.
		if ((stateFlags & (1 << 3)) == 0 || (stateFlags & (1 << 1)) != 0) {
			return 0;
		}

		// flags2 bit 16 tests hitbox 8..11 against the player every tick with attack kind 7.
		if ((flags2 & 0x10000) != 0) {
			attackTarget(7);
		}
		// flags2 bit 24 attacks with kind 5 while the hitbox is not empty, either in state 12 or
		// when flags2 has bit 1 or bit 20.
		if ((flags2 & 0x1000000) != 0
				&& boxCoords[8] != boxCoords[10]
				&& (extraC == 12 || (flags2 & (0x100002)) != 0)) {
			attackTarget(5);
		}

		if (GameCanvas.nextScreen == 9 && (flags3 & 0x20) != 0
				&& Sprite2.isAnimFinished(this)) {
			// flags3 bit 6 ends the screen with a save. Type 60 sets slotData[31] bit 1 and other
			// types bit 2, which doubles monster health in initFromRecord.
			if ((flags3 & 0x40) != 0) {
				GameCanvas.uiFlags |= 64;
				GameCanvas.nextScreen = 4;
				if (typeIndex == 60) {
					GameCanvas.slotData[31] |= 2;
				} else {
					GameCanvas.slotData[31] |= 4;
				}
				GameCanvas.slotData[32] = 1;
				GameCanvas.saveState();
			} else {
				GameCanvas.uiFlags |= 1 << 19;
				GameCanvas.applyStageTrigger(6, GameCanvas.readCellValue(6));
			}

			release(false, false);
		}

		// When the animation of a flags2 bit 20 unit finishes, it becomes the category 1 type in
		// monsterData byte 13 at the same position; -1 there releases it instead.
		if ((flags2 & 0x100000) != 0) {
			if (Sprite2.isAnimFinished(this)) {
				if ((stateFlags & 0x200) == 0) {
					GameCanvas.queueFlags[queueIndex] |= 0x10;
				}
				pauseTicks = 0;

				if (GameCanvas.monsterData[(typeIndex) * 17 + 13] != -1) {
					placeAt(posX, posY, 1,
							GameCanvas.monsterData[(typeIndex) * 17 + 13]);
				} else {
					release(false, false);
				}
			}
		}

		if (pauseTicks > 0) {
			// The first tick of a flags2 bit 28 pause starts the hurt animation if its row exists.
			// Each tick then toggles bit 15, so with shakeX starting at 0 it alternates 512 and 0;
			// sparks are emitted at the hitbox centre.
			if ((flags2 & 0x10000000) != 0) {
				if (GameCanvas.animationRows[animOffset + 8 + facingDir] != -1
						&& (stateFlags & 16) == 0) {
					countdown = 32;
					stateFlags |= 16;

					delayTicks = GameCanvas.monsterData[(typeIndex) * 17 + 16] & 0xff;
					refreshAnim();
				}

				// shake sideways every other tick
				stateFlags ^= (1 << 15);
				if ((stateFlags & (1 << 15)) != 0) {
					shakeX += 512;
				} else {
					shakeX -= 512;
				}

				Sprite2.holdAnimation(this);

				int mx = 0, my = 0;

				if (boxCoords[0] != boxCoords[0]) {
					mx = ((boxCoords[0] + boxCoords[2]) / 2);
					my = ((boxCoords[1] + boxCoords[3]) / 2);
				} else {
					mx = ((boxCoords[8] + boxCoords[10]) / 2);
					my = ((boxCoords[9] + boxCoords[11]) / 2);
				}

				mx += posX;
				my += posY;

				GameCanvas.addSlot(mx >> 8, my >> 8, 2, 151, 0, 4, 0);
			}

			// The pause does not run down while the unit is in death state 13.
			if (extraC != 13) {
				pauseTicks--;
				if (pauseTicks <= 0) {
					pauseTicks = 0;
					Sprite2.releaseAnimation(this);
				}
			}
		} else {
			shakeX = 0;
		}

		// Setting bit 8 first means rollAttack's in-range check always passes for these units.
		if ((flags2 & 0x200) != 0
				&& (stateFlags & (1 << 17)) == 0) {
			stateFlags |= (1 << 8);
			rollAttack(rnd);
		}

		// During the hurt phase, flags2 bit 3 units slide by applyKnockback, and every hurt unit
		// becomes alert (bit 7).
		if ((stateFlags & (1 << 4)) != 0) {
			if ((flags2 & 0x8) != 0) {
				applyKnockback();
			}
			stateFlags |= (1 << 7);
		}

		// poseCycleTimer is shared and advances once per update of each unit with flags3 bit 17.
		// At exactly 400 a unit that is not idling enters state 24. From 401 to 464 bit 22 is
		// held, and above that the timer resets and markVisibleCells runs.
		if ((flags3 & 0x20000) != 0
				&& (stateFlags & (1 << 17)) == 0) {
			if (GameCanvas.poseCycleTimer >= 400) {
				if (GameCanvas.poseCycleTimer == 400) {
					if (extraC != 1) {
						extraC = 24;
					}

					// 0x1000b0 clears bits 4, 5, 7 and 20; the 0x1000a0 below clears the same bits
					// except 4.
					stateFlags &= ~0x1000b0;
					stateFlags |= 0x400000;
				} else if (GameCanvas.poseCycleTimer <= 400 + 64) {
					stateFlags &= ~0x1000a0;
					stateFlags |= 0x400000;
				} else {
					GameCanvas.poseCycleTimer = 0;

					GameCanvas.markVisibleCells();
					stateFlags &= ~0x400000;
				}
			}
			GameCanvas.poseCycleTimer++;
		}

		// States 9, 10, 12, 13, 14, 19 and 21 return from inside the switch, so the contact check
		// and the AI below do not run for them.
		switch (extraC) {
		case 10:
			if ((GameCanvas.player.stateFlags & 2) == 0) {
				GameCanvas.applyMode(true, -1, true);
				stateFlags &= ~2;
			}

			// The rise speed grows by 512 each tick and is passed to moveTowards as its step
			// budget.
			speed += 512;

			int targetX = GameCanvas.player.posX;
			int targetY = GameCanvas.player.posY - 768 * 16;

			moveTowards(targetX, targetY, speed);

			// Packs the pixel X into the high 16 bits and the pixel Y into the low 16; posX 0x6400
			// and posY 0x3200 give (100 << 16) + 50.
			GameCanvas.cameraPacked = (((posX >> 8) << 16) + ((posY >> 8) & 0xffff));

			// Once the unit reaches 48 pixels above the player (768 * 16), it holds the camera for
			// 8 ticks in state 9.
			if (posY <= targetY) {
				extraC = 9;
				delayTicks = 8;
			}

			// 0x404 is the same fixed depth that updatePose gives flags2 bit 20 units.
			pose = 0x404;
			return 0;
		case 9:
			GameCanvas.cameraPacked = (((posX >> 8) << 16) + ((posY >> 8) & 0xffff));

			delayTicks--;

			if (delayTicks <= 0) {
				GameCanvas.applyMode(false, 0, false);
				GameCanvas.ammoLeft = -1;
				deactivate();
			}
			return 0;

		case 8:
			if (Sprite2.isAnimFinished(this))
				deactivate();
			break;
		case 17:
			if (Sprite2.isAnimFinished(this))
				deactivate();
			break;
		case 14:
			// When the animation ends, the source unit (slotIndex equal to bits 26..31) has its
			// hits lowered so it can attack again.
			if (Sprite2.isAnimFinished(this)) {
				for (int i = 0; i < 16; i++) {
					Unit m = (Unit) GameCanvas.units[1 + i];
					if (m.slotIndex == ((spawnInfo >> 26) & 63)) {
						m.hits--;
						break;
					}
				}

				deactivate();
			}

			if (((spawnInfo >> 8) & 63) != 0) {
				// Speed field 4 gives a budget of 1024, that is 4 pixel steps per tick in
				// moveTowards; on arrival the burst leaves effect 92.
				if (moveTowards(offsetX2, offsetY2, ((spawnInfo >> 8) & 63) << 8)) {
					GameCanvas.addSlot(posX >> 8, posY >> 8, 2, 92, 0, 4,
							0);
					deactivate();
					for (int i = 0; i < 16; i++) {
						Unit m = (Unit) GameCanvas.units[1 + i];
						if (m.slotIndex == ((spawnInfo >> 26) & 63)) {
							m.hits--;
							break;
						}

					}
				}
			}

			pose = 0x404;
			return 0;
		case 5:
			refreshAnim();
			if (Sprite2.isAnimFinished(this)) {
				extraC = 2;
				refreshAnim();
			} else if (Sprite2.isEventTick(this)) {
				// Each frame point is in pixels and is shifted to fixed point; one burst is
				// emitted per point on every event tick.
				if (Sprite2.getPointCount(this) != 0) {

					for (int i = 0; i < Sprite2.getPointCount(this); i++) {
						int burstX = posX
								+ (Sprite2.getPointX(this,i) << 8);
						int burstY = posY
								+ (Sprite2.getPointY(this,i) << 8);
						emitBurst(burstX, burstY);
					}

				}
			}
			break;
		case 6:
			refreshAnim();
			if (Sprite2.isAnimFinished(this)) {
				extraC = 2;
				refreshAnim();
			} else if (Sprite2.isEventTick(this)) {
				// Fires only on the animation's event tick; when the animation finishes the unit
				// returns to walking.
				fireProjectile();
			}
			break;
		case 4:
			refreshAnim();
			if (Sprite2.isAnimFinished(this)) {
				extraC = 2;
				refreshAnim();
			}

			break;
		case 12:
			// Adds the per-tick slide from knockback(int) and copies the pixel position into the
			// queue arrays.
			posX += offsetX2;
			posY += offsetY2;

			GameCanvas.queueX[queueIndex] = (short) (posX >> 8);
			GameCanvas.queueY[queueIndex] = (short) (posY >> 8);

			countdown--;
			if (countdown <= 0) {
				countdown = 0;
				startBehavior();
			}

			pose = Renderer.rowFrame(0, posY >> 8);
			return 0;
		case 21:
			// Death stops all motion. flags2 bit 11 gives a long death: it freezes the AI through
			// uiFlags bit 9, optionally removes the other active units of categories 1, 10 and 11,
			// holds the player, then shakes for 64 ticks in state 13.
			offsetY2 = 0;
			offsetX2 = 0;
			speed = accel = 0;

			refreshAnim();

			pauseTicks = 0;
			stateFlags &= ~0x6;

			if ((flags2 & 0x80000) != 0) {
				GameCanvas.requestMusic(16, 0);
			}

			if ((flags2 & 0x800) != 0) {

				GameCanvas.uiFlags |= (1 << 9);

				if ((flags3 & 0x40000) != 0) {
					for (int i = 0; i < 16; i++) {
						Unit other = (Unit) GameCanvas.units[i + 1];
						if (other != this) {
							if ((other.stateFlags & 8) == 0) {
								continue;
							}

							if (other.category == 1 || other.category == 10
									|| other.category == 11) {
								GameCanvas.recordUnitDefeat(-1, other);
								other.release(true, false);
							}

						}
					}
				}

				GameCanvas.player.stateFlags |= (1 << 1);

				Sprite2.setUserFlags(this, 63, 0);
				extraC = 13;

				GameCanvas.applyMode(true, -1, true);
				stateFlags &= ~0x6;

				delayTicks = 0;
				stepCounter = 1;
				frameLimit = 0x40;

				stateFlags |= 0x4;
			} else if ((flags2 & 0x40000) != 0) {
				Sprite2.setUserFlags(this, 63, 0);
				extraC = 19;
				delayTicks = 0;
				stepCounter = 1;
				frameLimit = 0x40;
				velocityZ = 4608;

			} else if ((flags3 & 0x8) != 0 && Sprite2.isAnimFinished(this)) {
				release(false, false);
			} else if ((flags3 & 0x8) == 0) {
				GameCanvas.recordUnitDefeat(-1, this);
				release(true, false);
			}

			return 0;
		case 19:
			stepCounter++;
			if (stepCounter >= frameLimit >> 1) {
				GameCanvas.recordUnitDefeat(-1, this);
				GameCanvas.uiFlags &= ~0x200;
				GameCanvas.player.stateFlags &= ~0x22;

				GameCanvas.uiFlags |= (1 << 12);
				release(false, false);
			} else {

				int rand = Renderer
						.random(boxCoords[8], boxCoords[10]);
				int particleY = Renderer.random(boxCoords[9],
						boxCoords[11]);

				rand = (posX + rand) >> 8;
				particleY = (posY + particleY) >> 8;

				int effectId = 0;

				// posY changes by 4608, 4096, ... down to 512, and by 0 from the tenth tick on: 90
				// pixels in all.
				if ((flags3 & (1 << 21)) != 0) {
					posY += velocityZ;

					velocityZ -= 128 << 2;

					if (velocityZ < 0) {
						velocityZ = 0;
					}
					effectId = 92;
				}
				GameCanvas.addSlot(rand, particleY, 2, effectId, 0, 4, 0);

			}
			return 0;
		case 13:

			// Every tick holds player bits 1 and 5; at the end 0x22 clears both and uiFlags bit 12
			// is set.
			GameCanvas.shakeView();

			GameCanvas.player.stateFlags |= (1 << 1) | (1 << 5);

			stepCounter++;

			if (stepCounter >= frameLimit) {
				GameCanvas.applyMode(false, 0, false);

				GameCanvas.recordUnitDefeat(-1, this);

				GameCanvas.uiFlags &= ~0x200;

				GameCanvas.player.stateFlags &= ~0x22;

				GameCanvas.uiFlags |= (1 << 12);

				release(false, false);

				// Kind 10 shows message 343 and changes the music; flags2 bit 1 units reset the
				// music instead.
				if (kind == 10) {
					GameCanvas.showMessage(343);
					GameCanvas.requestMusic(Renderer.screenId, 6);
				} else if ((flags2 & 0x2) != 0) {
					GameCanvas.resetMusic();
				}

			} else {
				refreshAnim();
				int rand, particleY;
				// A box 0..3 with zero width makes the particles use box 8..11.
				if (boxCoords[0] != boxCoords[2]) {
					rand = Renderer.random(boxCoords[0],
							boxCoords[2]);
					particleY = Renderer.random(boxCoords[1],
							boxCoords[3]);

					rand = (posX + rand) >> 8;
					particleY = (posY + particleY) >> 8;
				} else {
					rand = Renderer.random(boxCoords[8],
							boxCoords[10]);
					particleY = Renderer.random(boxCoords[9],
							boxCoords[11]);

					rand = (posX + rand) >> 8;
					particleY = (posY + particleY) >> 8;

				}
				GameCanvas.addSlot(rand, particleY, 2, 0, 0, 1, 0);
			}

			return 0;
		case 20:
			// State 20 pulls the unit back by speed and accel each tick, set in startBehavior as a
			// quarter of the offset from the cell, and snaps it exactly onto the cell after the
			// fourth tick.
			collisionResult = Renderer.collide(0, posX - speed,
					posY - accel, (stateFlags & (1 << 20)) != 0
							&& (flags3 & (1 << 0)) == 0);

			// A blocked move still runs down the counter, and the final snap puts the unit on the
			// cell either way.
			if ((collisionResult & 0x10) == 0) {
				posX -= speed;
				posY -= accel;
			}
			countdown--;

			if (countdown <= 0) {
				posX = Renderer.alignCellX(0, posX);
				posY = Renderer.alignCellY(0, posY);

				extraC = 1;
			}
			break;
		default:
			break;
		}

		// flags2 bit 15 units with a nonempty box 4..7 hand themselves to the player on overlap
		// with the player's box 0..3, and skip the AI.
		if ((flags2 & 0x8000) != 0
				&& boxCoords[4] != boxCoords[6]) {
			if (GameCanvas.player.posX + GameCanvas.player.boxCoords[2] >= posX
					+ boxCoords[4]
					&& GameCanvas.player.posY + GameCanvas.player.boxCoords[3] >= posY
							+ boxCoords[5]
					&& GameCanvas.player.posX + GameCanvas.player.boxCoords[0] <= posX
							+ boxCoords[6]
					&& GameCanvas.player.posY + GameCanvas.player.boxCoords[1] <= posY
							+ boxCoords[7]) {
				GameCanvas.player.handleTerrainItem(this);
				return 0;
			}
		}

		// only type 1 units run the AI below
		if (category != 1) {
			// Only category 1 units reach the AI below.
			return 0;
		}

		// uiFlags bit 9, set by a long death, freezes every monster's AI.
		if ((GameCanvas.uiFlags & 0x200) != 0 || extraC == 19) {
			return 0;
		}
		// Bit 8 (player in range) is worked out again below on each tick.
		stateFlags &= ~(1 << 8);

		// ranged attack readiness
		if ((flags2 & 0x10) != 0) {
			// A shot also needs hits below monsterData byte 13; the attack state begins only from
			// walking (state 2). With byte 6 = 2 the cooldown must pass 32.
			if (cooldown > (16 * (GameCanvas.monsterData[(typeIndex * 17 + 6)] & 0xff))
					&& hits < (GameCanvas.monsterData[(typeIndex * 17 + 13)] & 0xff)) {
				if (extraC == 2) {
					extraC = 6;
				}
			} else {
				cooldown++;
			}
		}

		// melee attack readiness
		if ((flags2 & 0x40) != 0) {
			// flags3 bit 13 units melee only once they are chasing (bit 20).
			if ((flags3 & 0x2000) == 0 || (stateFlags & (1 << 20)) != 0) {
				if (cooldown > (16 * (GameCanvas.monsterData[(typeIndex * 17 + 6)] & 0xff))
						&& hits < (GameCanvas.monsterData[(typeIndex * 17 + 13)] & 0xff)) {
					if (extraC == 2) {
						extraC = 5;
					}
				} else {
					cooldown++;
				}
			}
		}

		if (extraC == 23 || extraC == 24) {
			refreshAnim();
			// State 24 returns to idle and state 23 to walking once the animation finishes or the
			// unit has no group-20 row for its facingDir.
			if (Sprite2.isAnimFinished(this)
					|| GameCanvas.animationRows[animOffset + 20 + facingDir] == -1) {
				if (extraC == 24) {
					extraC = 1;
				}
				if (extraC == 23) {
					extraC = 2;
				}

			}
		}

		if ((GameCanvas.player.stateFlags & (1 << 14)) != 0
				&& GameCanvas.player.warningPos != 0) {
			// warningPos packs pixel X in its high 16 bits and pixel Y in its low 16; flags3 bit
			// 11 units become alert if they have a clear path to it.
			if ((flags3 & 0x800) != 0) {
				if (GameCanvas.hasClearPath(this, 3, 8, facing,
						GameCanvas.player.warningPos >> 16 << 8,
						(short) GameCanvas.player.warningPos << 8)) {
					stateFlags |= (1 << 7);
				}
			}
		}

		// Detection runs under the same player condition that rollAttack uses before it attacks.
		if (GameCanvas.player.extraC != 3
				&& ((GameCanvas.player.stateFlags & ((1 << 10) | (1 << 11))) == 0
						|| (GameCanvas.player.stateFlags & (1 << 9)) != 0)) {

			int dx = 0, dy = 0;

			dx = (posX >> 8) - (GameCanvas.player.posX >> 8);
			dx = FixedMath.abs(dx);

			dy = (posY >> 8) - (GameCanvas.player.posY >> 8);
			dy = FixedMath.abs(dy);

			dx *= dx;
			dy *= dy;

			int distanceSquared = dx + dy;

			int distance = GameCanvas.monsterData[((typeIndex * 17) + 2)] & 0xff;

			// Distances are squared pixel counts. Example: a range byte of 10 covers distanceSquared < 100,
			// that is within 10 pixels.
			if (distanceSquared < ((distance) * (distance))) {

				// Units with an empty sight box 4..7 become alert from player bit 12, or through a
				// clear line of sight when flags3 bit 11 is set and player bit 9 is clear. Units
				// with a sight box become alert and in range when the boxes overlap.
				if (boxCoords[4] == boxCoords[6]) {
					if ((GameCanvas.player.stateFlags & 0x1000) != 0) {
						stateFlags |= (1 << 7);
					}
					if ((GameCanvas.player.stateFlags & 0x200) == 0
							&& (flags3 & 0x800) != 0
							&& GameCanvas.hasClearPath(this, 3, 8, facing,
									GameCanvas.player.posX,
									GameCanvas.player.posY)) {
						stateFlags |= (1 << 7);
					}
				} else {
					if (GameCanvas.player.posX + GameCanvas.player.boxCoords[2] >= posX
							+ boxCoords[4]
							&& GameCanvas.player.posY + GameCanvas.player.boxCoords[3] >= posY
									+ boxCoords[5]
							&& GameCanvas.player.posX + GameCanvas.player.boxCoords[0] <= posX
									+ boxCoords[6]
							&& GameCanvas.player.posY + GameCanvas.player.boxCoords[1] <= posY
									+ boxCoords[7]) {
						stateFlags |= ((1 << 7) | (1 << 8));
					}
				}

				if ((GameCanvas.player.stateFlags & 0x200) != 0) {
					// While player bit 9 is set, monsterData byte 3 is a second radius for the
					// in-range bit.
					distance = GameCanvas.monsterData[(typeIndex * 17 + 3)] & 0xff;

					if (distanceSquared < ((distance) * (distance))) {
						stateFlags |= ((1 << 8));
					}
				}

			}
		}

		if ((stateFlags & (1 << 7)) != 0 && (stateFlags & (1 << 5)) == 0) {
			// Bit 5 latches the alert, so the reaction below runs only once.
			stateFlags |= (1 << 5);
			refreshAnim();

			if ((flags2 & 0x8000000) != 0) {
				if (GameCanvas.countActiveSlots() == 0) {
					GameCanvas.resetMonsterFlags();
					GameCanvas.markVisibleCells();
				}
			}

		}

		// turning in place before walking on
		if (extraC == 15) {
			// A turn takes two waits of monsterData byte 16 ticks: chooseFacing applies the new
			// facing after the first, and here it is shown and a second wait starts; walking
			// resumes when the next call keeps the same direction. Chasing (bit 20) cuts the turn
			// short.
			if ((stateFlags & (1 << 20)) != 0) {
				extraC = 2;
				stateFlags &= ~(1 << 21);
			} else {
				delayTicks--;
				if (delayTicks <= 0) {
					chooseFacing(facing);
					if ((stateFlags & (1 << 21)) != 0) {
						setTransform(dirMask,
								(byte) GameCanvas.animationRows[transformOffset
										+ facing]);
						setAnimation(GameCanvas.animationRows[(animOffset + 0)
								+ facing]);

						stateFlags &= ~(1 << 21);
						delayTicks = GameCanvas.monsterData[(typeIndex * 17 + 16)] & 0xff;
					} else {
						extraC = 2;
					}
				}
			}

		}

		// The alert reaction plays once as state 23, and bit 20 then marks the unit as chasing for
		// collision, knockback and turning.
		if ((stateFlags & (1 << 5)) != 0
				&& (flags3 & (1 << 15)) == 0
				&& (stateFlags & (1 << 20)) == 0) {
			extraC = 23;
			stateFlags |= (1 << 20);
		}

		if (extraC == 1) {
			delayTicks--;

			if (delayTicks <= 0) {
				// Bit 14 records that walking has begun, so startBehavior later sends the unit
				// straight to state 2.
				if ((flags2 & 0x4) != 0) {
					if ((flags3 & 0x10000) == 0
							|| (stateFlags & (1 << 20)) != 0) {
						stateFlags |= (1 << 14);
						extraC = 2;
					}
				}
			}
			refreshAnim();
		} else if (extraC == 2) {
			// Units in the hurt phase do not walk.
			if ((stateFlags & (1 << 4)) == 0) {
				int stepY = 0;
				int stepX = 0;
				if (pauseTicks > 0) {
					accel = 0;
					speed = 0;
				} else {
					// buffer byte 2 is the per-tick step on both axes; alert units without flags3
					// bit 22 triple it, so 64 becomes 192.
					speed = accel = GameCanvas.buffer[(typeIndex * 5) + 2];
				}

				if ((stateFlags & (1 << 5)) != 0
						&& (flags3 & (1 << 22)) == 0) {
					speed += speed * 2;
					accel += accel * 2;
				}

				remainX -= speed;
				remainY -= accel;

				if ((dirMask & (1 << 0)) != 0) {
					stepY = -accel;
				} else if ((dirMask & (1 << 2)) != 0) {
					stepY = accel;
				}

				if ((dirMask & (1 << 3)) != 0) {
					stepX = -speed;
				} else if ((dirMask & (1 << 1)) != 0) {
					stepX = speed;
				}

				// At the end of a cell step, countdown counts down the cells before a rest; a rest
				// lasts 0..16 ticks, and 2..12 cells follow it. Alert units rest only with flags2
				// bit 6.
				if ((remainX < 0) || (remainY < 0)) {
					remainX = remainY = 0;
					if ((stateFlags & (1 << 5)) == 0
							|| (flags2 & 0x40) != 0) {
						countdown--;

						if (countdown <= 0) {
							countdown = Renderer.random(2, 12);

							delayTicks = Renderer.random(0, 16);
							extraC = 1;
						}
					}

					if (extraC == 2) {
						chooseFacing(facing);
					}
				} else {
					// keep the unit centred on its cell across the walk axis
					if ((dirMask & (5)) != 0) {
						// The nudge is 128, half a pixel per tick, toward the cell line.
						int diff = 0;
						if ((diff = (posX - Renderer.alignCellX(0, posX))) > 0) {
							stepX -= 128;
						} else if (diff < 0) {
							stepX += 128;
						}
					}

					if ((dirMask & (10)) != 0) {
						int diff = 0;
						if ((diff = (posY - Renderer.alignCellY(0, posY))) > 0) {
							stepY -= 128;
						} else if (diff < 0) {
							stepY += 128;
						}
					}

					// flags3 bit 12 units skip collision and the map bounds clamp.
					if ((flags3 & (1 << 12)) == 0) {
						collisionResult = Renderer
								.collide(
										0,
										(posX + stepX),
										(posY + stepY),
										(stateFlags & (1 << 20)) != 0
												&& (flags3 & (1 << 0)) == 0);
					} else {
						collisionResult = 0;
					}

					if ((collisionResult & 0x10) == 0) {
						posX += stepX;
						posY += stepY;
					}

					if ((flags3 & (1 << 12)) == 0) {
						if (posX < 0) {
							posX = 0;
						} else if (posX > (Renderer.mapData[4] << 8)) {
							posX = (Renderer.mapData[4] << 8);
						}

						if (posY < 0) {
							posY = 0;
						} else if (posY > (Renderer.mapData[5] << 8)) {
							posY = (Renderer.mapData[5] << 8);
						}
					}
				}
			}
			refreshAnim();
		}

		return 0;
	}

	// Picks a random attack from the enabled ones; returns true when one was chosen
	public final boolean rollAttack(int rand) {
		// Candidates go one per byte into bits: 2 is ranged (fewer than 6 active slots and a free
		// slot), 3 needs flags2 0x140 and no type 10 or 11 actors, and 1 needs flags2 bit 9. rand
		// % count picks one. With bits 0x010302 and rand 200, index 2 gives action 1 and state 4.
		// Action 3 changes no state.
		cooldown--;
		boolean attackChosen = false;

		if (cooldown <= 0) {
			if (GameCanvas.player.extraC == 3) {
				return attackChosen;
			}
			// The attack is put off while the player has bit 10 without bit 9.
			if ((GameCanvas.player.stateFlags & (1 << 10)) != 0) {
				if ((GameCanvas.player.stateFlags & (1 << 9)) == 0) {
					return attackChosen;
				}
			}

			cooldown = 16 * (GameCanvas.monsterData[((typeIndex * 17) + 6)] & 0xff);

			if ((stateFlags & (1 << 8)) != 0) {
				int currentLevel = 0;

				int bits = 0;

				int shift = 0;

				boolean hasSlot = GameCanvas.hasFreeSlot();

				if ((flags2 & 0x10) != 0) {
					if ((0 + 1) + GameCanvas.countActiveSlots() <= 6) {
						if (hasSlot) {
							bits |= 2;
							shift += 8;
							currentLevel++;
						}
					}
				}
				if ((flags2 & 0x140) != 0) {
					if (GameCanvas.countActorsOfType(10) == 0
							&& GameCanvas.countActorsOfType(11) == 0) {
						if (hasSlot) {
							bits |= (3 << shift);
							shift += 8;
							currentLevel++;
						}

					}

				}

				if ((flags2 & 0x200) != 0) {
					bits |= (1 << shift);
					currentLevel++;
				}

				if (currentLevel > 0) {

					attackChosen = true;
					int index = (rand % currentLevel);

					// each candidate action occupies one byte of bits
					int action = (bits >> (index << 3));
					action &= 0xff;
					switch (action) {
					case 1:
						if (GameCanvas.animationRows[animOffset + 12
								+ facing] != -1) {
							extraC = 4;
						}
						break;
					case 2:
						if (GameCanvas.animationRows[animOffset + 16
								+ facing] != -1) {
							extraC = 6;
						}
						break;
					default:
						break;
					}

					refreshAnim();

				} else {
					// With nothing to choose, the next try comes after byte 6 ticks rather than 16
					// times that: 3 instead of 48.
					cooldown = (GameCanvas.monsterData[((typeIndex * 17) + 6)] & 0xff);
				}
			}
		}

		return attackChosen;
	}

	/**
	 * Packs bits 0..7 from monsterData byte 7, 8..13 from byte 9 (the burst speed), 14..19 from
	 * byte 10 (the distance and touch damage) and 20..25 from typeIndex; the parent slotIndex goes
	 * in bits 26..31. The cooldown resets even when no burst is sent.
	 */
	public final void emitBurst(int x, int y) {
		if (GameCanvas.checkTamper12())
			return;
		int packed = 0;

		byte slot = GameCanvas.monsterData[(typeIndex * 17 + 7)];

		if (slot != -1
				&& hits < (GameCanvas.monsterData[(typeIndex * 17 + 13)] & 0xff)) {
			packed = (slot & 0xff);
			packed |= (GameCanvas.monsterData[(typeIndex * 17 + 9)] & 63) << 8;
			packed |= (GameCanvas.monsterData[(typeIndex * 17 + 10)] & 63) << 14;
			packed |= ((typeIndex & 63) << 20);
			packed |= ((slotIndex & 63) << 26);

			GameCanvas.spawnUnit(x, y, 11,
					packed, 1028, 1028, 0);
			hits++;
		}

		cooldown = 0;
	}

	/**
	 * The muzzle offset comes from signed bytes 14 and 15, with X mirrored when mirror bit 1 is
	 * set; category 1 adds the centre of box 0..3. X is clamped inside the map, and the cooldown
	 * resets after every call.
	 */
	public final void fireProjectile() {
		if (GameCanvas.countActiveSlots() < 6) {
			int offsetX = GameCanvas.monsterData[(typeIndex * 17 + 14)];
			byte offsetY = GameCanvas.monsterData[(typeIndex * 17 + 15)];

			if ((mirror & 2) != 0) {
				offsetX = -offsetX;
			}

			int relativeX = offsetX << 8;
			int relativeY = offsetY << 8;

			if (category == 1) {
				relativeX += ((boxCoords[0] + boxCoords[2]) >> 1);
				relativeY += ((boxCoords[1] + boxCoords[3]) >> 1);
			}

			int attackX = (relativeX + posX);
			int attackY = (relativeY + posY);

			if (attackX < 0) {
				attackX = 0;
			} else if (attackX >= (Renderer.mapData[4] << 8)) {
				attackX = (Renderer.mapData[4] - 1) << 8;
			}

			if (cooldown > (16 * (GameCanvas.monsterData[(typeIndex * 17 + 6)] & 0xff))
					&& hits < (GameCanvas.monsterData[(typeIndex * 17 + 13)] & 0xff)) {

				GameCanvas.spawnUnit(attackX, attackY, 1, typeIndex,
						-1, queueIndex, 1);
				hits++;
			}
		}
		cooldown = 0;
	}

	/**
	 * Returns the facing toward the fixed-point point (col, row); a tie in distance picks the
	 * horizontal direction. A unit at (1000, 5000) aiming at (0, 0) gets 0.
	 */
	public final int directionTo(int col, int row) {
		int distX = posX - col;
		int distY = posY - row;

		int direction = 0;
		if (Math.abs(distX) < Math.abs(distY)) {
			if (distY > 0) {
				direction = 0;
			} else {
				direction = 2;
			}
		} else {
			if (distX > 0) {
				direction = 3;
			} else {
				direction = 1;
			}
		}

		return direction;
	}

	/**
	 * Turns extraC into an animation group offset and ends the hurt phase when its time is up. It
	 * then loads the row for the direction, or group 0 when that row is -1.
	 */
	public final void refreshAnim() {
		int anim = 0;

		switch (extraC) {
		case 2:
		case 20:
			anim = 4;
			break;
		case 4:
			anim = 12;
			break;
		case 5:
		case 6:
			anim = 16;
			break;
		case 24:
			anim = 16;
			break;
		case 23:
			anim = 20;
			break;
		case 13:
		case 19:
		case 21:
			if ((flags3 & (1 << 3)) != 0) {
				// Death animations with flags3 bit 3 come from a shared table indexed by the value
				// stored in deathWeapon at death. The subtraction cancels animOffset, which is
				// added back at lookup.
				anim = (114 + deathWeapon) * 4;
				anim -= animOffset;
			} else {
				anim = 8;
			}
			break;
		case 14:
			anim = 0;
			break;
		default:
			anim = 0;
			break;
		}

		if ((stateFlags & (1 << 4)) != 0 && (stateFlags & (1 << 17)) == 0) {
			if ((flags2 & 0x8) != 0) {
				// A knockback hurt phase ends on the fifth call, when stateCounter has reached 4.
				// The unit then idles for 4 ticks, or walks at once with flags3 bit 20.
				if (stateCounter >= 4) {
					stateFlags &= ~(1 << 4);
					extraC = 1;

					if ((flags3 & 0x100000) != 0) {
						extraC = 2;
					}

					delayTicks = 4;

					offsetY2 = offsetX2 = 0;
					stateCounter = 0;
				} else {
					stateCounter++;

				}
			} else if (extraC != 23 && extraC != 24) {
				// Other units show group 8 until that animation finishes, except in states 23 and
				// 24.
				anim = 8;
				if (Sprite2.isAnimFinished(this)) {
					stateFlags &= ~(1 << 4);
				}
			}
		}

		if (typeIndex == 3 && pauseTicks <= 0) {
			stateFlags &= ~(1 << 4);
		}

		int dir;
		if ((stateFlags & (1 << 5)) != 0
				&& (flags2 & 0x40) == 0
				&& (flags2 & (1 << 29)) == 0) {
			dir = facing;
		} else if ((flags2 & (1 << 29)) != 0) {
			// flags2 bit 29 always uses the direction-1 row.
			dir = 1;
		} else {
			dir = facing;
		}

		short frame;

		if ((frame = GameCanvas.animationRows[animOffset + anim + dir]) == -1) {
			frame = GameCanvas.animationRows[animOffset + 0 + dir];
		}

		// The animation is reset only when the frame or mirror changes, so calling refreshAnim
		// every tick does not restart it.
		if (Sprite2.getAnimIndex(this) != frame
				|| mirror != GameCanvas.animationRows[transformOffset
						+ dir]) {
			setTransform(dirMask,
					(byte) GameCanvas.animationRows[transformOffset + dir]);
			setAnimation(frame);
		}

	}

	// Picks the next walking direction: chases the player cell by cell when
	// aggressive, otherwise takes the first free direction from the fallback table.
	public final void chooseFacing(int currentFacing) {
		// In the collision mask, bit d set means direction d is blocked. Bit 6 of stateFlags is
		// set later when no direction is free.
		int resolved = 0;
		int flags = 0;

		int tableIndex = currentFacing * 4, first = 0, second = 0;
		int direction = 0;

		first = GameCanvas.directionTable[(tableIndex + 0)];
		second = GameCanvas.directionTable[(tableIndex + 1)];
		int third = GameCanvas.directionTable[(tableIndex + 2)];
		int fourth = GameCanvas.directionTable[(tableIndex + 3)];

		if ((flags3 & (1 << 12)) == 0) {
			flags = Renderer.collide(0, posX, posY,
					(stateFlags & (1 << 5)) != 0
							&& (flags3 & (1 << 0)) == 0);
		}

		stateFlags &= ~(1 << 6);

		if ((flags3 & (1 << 12)) != 0) {
			direction = facing;
		} else if ((stateFlags & (1 << 5)) != 0
				&& (flags3 & (1 << 22)) == 0) {

			// Pixel positions become cell columns and rows through the cell size in mapData[6] and
			// mapData[7].
			int playerCol = (GameCanvas.player.posX >> 8)
					/ Renderer.mapData[6];
			int playerRow = (GameCanvas.player.posY >> 8)
					/ Renderer.mapData[7];

			int cellPosX = Renderer.alignCellX(0, posX);
			int cellPosY = Renderer.alignCellY(0, posY);

			// prevCellX/prevCellY keep the cell left before the current one, so the chase does not
			// step straight back.
			if (cellPosX != lastCellX || cellPosY != lastCellY) {
				prevCellX = lastCellX;
				prevCellY = lastCellY;

				lastCellX = cellPosX;
				lastCellY = cellPosY;
			}

			int unitCol = (posX >> 8) / Renderer.mapData[6];
			int unitRow = (posY >> 8) / Renderer.mapData[7];

			int deltaX = unitCol - playerCol;
			int deltaY = unitRow - playerRow;

			deltaX = FixedMath.abs(deltaX);
			deltaY = FixedMath.abs(deltaY);

			int dirIdx = 0;
			resolved = 0;

			if (deltaX == 0 && deltaY == 0) {
				// Inside the player's cell the facing simply points at the player.
				direction = directionTo(GameCanvas.player.posX,
						GameCanvas.player.posY);
			} else {

				// dirBits is a queue of candidate directions, one per byte
				if (dirCount == 8) {
					// A single queued direction is dropped once the gap along its axis is closed,
					// so a new primary direction is chosen.
					int queuedDir = dirBits & 0xff;
					if (queuedDir == 2 || queuedDir == 0) {
						if (deltaY == 0) {
							dirBits >>= 8;
							dirCount -= 8;
						}
					} else if (deltaX == 0) {
						dirBits >>= 8;
						dirCount -= 8;
					}

				}

				if (dirCount <= 8) {
					// The larger gap sets the axis; a tie goes vertical.
					if (deltaX != 0 && (deltaY == 0 || deltaY < deltaX)) {
						if (unitCol < playerCol) {
							dirBits = 1;
						} else {
							dirBits = 3;
						}
					} else {
						if (unitRow < playerRow) {
							dirBits = 2;
						} else {
							dirBits = 0;
						}
					}

					dirCount = 8;

				}

				while (resolved == 0) {
					dirIdx = dirBits & 0xff;
					int mask = 1 << dirIdx;

					int nextCellX = lastCellX, nextCellY = lastCellY;
					switch (dirIdx) {
					case 0:
						// 6144 is a 24-pixel step in fixed point.
						nextCellY -= 6144;
						break;
					case 1:
						nextCellX += 6144;
						break;
					case 2:
						nextCellY += 6144;
						break;
					case 3:
						nextCellX -= 6144;
						break;
					default:
						break;
					}

					if ((flags & mask) != 0
							|| (nextCellX == prevCellX && nextCellY == prevCellY)) {
						// A blocked or backward candidate shifts the queue up a byte and pushes a
						// new one. The first retry goes perpendicular toward the player, the
						// second is the reverse of that and the third perpendicular away. A fourth
						// failure stops, forgets the previous cell and returns.
						dirBits <<= dirCount;

						switch (dirCount) {
						case 32:
							prevCellX = lastCellX;
							prevCellY = lastCellY;

							dirCount = -8;
							resolved = 1;
							break;
						case 24:
							if (dirIdx == 0 || dirIdx == 2) {
								if (playerCol - unitCol < 0) {
									dirIdx = 1;
								} else {
									dirIdx = 3;
								}
							} else {
								if (playerRow - unitRow < 0) {
									dirIdx = 2;
								} else {
									dirIdx = 0;
								}
							}
							break;
						case 16:
							switch (dirIdx) {
							case 0:
								dirIdx = 2;
								break;
							case 2:
								dirIdx = 0;
								break;
							case 1:
								dirIdx = 3;
								break;
							case 3:
								dirIdx = 1;
								break;
							default:
								break;
							}
							break;
						case 8:
							if (dirIdx == 0 || dirIdx == 2) {
								if (playerCol - unitCol < 0) {
									dirIdx = 3;
								} else {
									dirIdx = 1;
								}
							} else {
								if (playerRow - unitRow < 0) {
									dirIdx = 0;
								} else {
									dirIdx = 2;
								}
							}
							break;
						default:
							break;
						}
						dirCount += 8;
						dirBits |= dirIdx;

					} else {
						if (dirCount > 8) {
							// When a detour is queued and the direction beneath it is now free,
							// that earlier direction is taken and the detour is popped.
							int next = dirBits >> 8 & 0xff;
							if ((flags & (1 << next)) == 0
									&& (nextCellX != prevCellX || nextCellY != prevCellY)) {
								dirIdx = next;
								dirBits >>= 8;
								dirCount -= 8;
							}
						}
						resolved = 1;
					}
				}

				direction = dirIdx;

			}
		} else {
			// Outside the chase, directions are tried in the per-facing order from directionTable, and
			// the first one whose bit is clear in the collision mask is taken.
			if ((flags & (1 << first)) == 0) {
				// Bits that are set in the collision mask are skipped in this order.
				direction = first;
			} else if ((flags & (1 << second)) == 0) {
				direction = second;
			} else if ((flags & (1 << third)) == 0) {
				direction = third;
			} else if ((flags & (1 << fourth)) == 0) {
				direction = fourth;
			} else {
				direction = -1;
			}

		}

		// One cell of fixed-point distance for the walking code to use up.
		remainY = (Renderer.mapData[7]) << 8;
		remainX = (Renderer.mapData[6]) << 8;

		if (direction == -1) {
			// With no free direction the unit idles for 0..16 ticks and takes a new walk count of
			// 2..12.
			stateFlags |= (1 << 6);
			remainX = remainY = 0;

			facingDir = facing;
			extraC = 1;

			delayTicks = Renderer.random(0, 16);
			countdown = Renderer.random(2, 12);
			return;
		}

		if (direction != facing && (stateFlags & (0x80 | (1 << 20))) == 0
				&& (flags3 & (1 << 12)) == 0) {
			// Alert, chasing and flags3 bit 12 units turn at once; the rest turn through state 15.
			if (delayTicks <= 0) {
				extraC = 15;
				delayTicks = GameCanvas.monsterData[((typeIndex * 17) + 16)] & 0xff;

				if ((stateFlags & (1 << 21)) == 0) {
					stateFlags |= (1 << 21);
					return;
				}
			}

		}

		facing = direction;
		dirMask = (byte) (1 << facing);
	}

	public final boolean applyKnockback() {
		accel = speed = 0;
		int mask = 0;

		// The clamp is 5120, that is 20 pixels per tick.
		if (offsetX2 >= (5120)) {
			offsetX2 = (5120);
		} else if (offsetX2 <= -(5120)) {
			offsetX2 = -(5120);
		}

		if (offsetY2 >= (5120)) {
			offsetY2 = (5120);
		} else if (offsetY2 <= -(5120)) {
			offsetY2 = -(5120);
		}

		// decay the knockback velocity towards zero
		if (Math.abs(offsetX2) > 256) {
			// X decays first by 768 per tick (5120, 4352, 3584, ...); Y decays only once X is
			// within 256.
			offsetX2 -= (offsetX2 > 0) ? 768 : -768;

			if (Math.abs(offsetX2) < 256) {
				offsetX2 = offsetX2 > 0 ? 256 : -256;
			}
		} else if (Math.abs(offsetY2) > 256) {
			offsetY2 -= (offsetY2 > 0) ? 768 : -768;
			if (Math.abs(offsetY2) < 256) {
				offsetY2 = offsetY2 > 0 ? 256 : -256;
			}
		}

		int newX = posX + offsetX2, newY = posY + offsetY2;

		// The X move is cancelled for cells 1 and 2, for cell 3 unless chasing, and for flags2 bit
		// 28 units beyond half a screen plus the player's look-ahead.
		if (offsetX2 != 0) {
			if (Renderer.cellAt(0, newX + 0, newY + 0) == 1
					|| Renderer.cellAt(0, newX + 0, newY + 0) == 2
					|| (Renderer.cellAt(0, newX + 0, newY + 0) == 3 && (stateFlags & (1 << 20)) == 0)
					|| (newX <= (GameCanvas.player.posX - ((Renderer
							.screenWidth << 8 >> 1) - GameCanvas.player.prevLookAheadX)) && (flags2 & (1 << 28)) != 0)
					|| (newX >= (GameCanvas.player.posX + ((Renderer
							.screenWidth << 8 >> 1) + GameCanvas.player.prevLookAheadX)) && (flags2 & (1 << 28)) != 0)

			) {
				newX = posX;
			}
		}

		// Y uses the same cell rules, and flags2 bit 28 units also stop at the screen height or at
		// 0.
		if (offsetY2 != 0) {
			if (Renderer.cellAt(0, newX + 0, newY + 0) == 1
					|| Renderer.cellAt(0, newX + 0, newY + 0) == 2
					|| (Renderer.cellAt(0, newX + 0, newY + 0) == 3 && (stateFlags & (1 << 20)) == 0)
					|| (newY >= (Renderer.screenHeight << 8) && (flags2 & (1 << 28)) != 0)
					|| (newY <= (0) && (flags2 & (1 << 28)) != 0)

			) {
				newY = posY;
			}
		}

		// Final clamp inside the map before the collision test. Example: mapData[5] = 60 keeps newY
		// below 60 << 8.
		if (newX < 0) {
			newX = 0;
		} else if (newX >= (Renderer.mapData[4] << 8)) {
			newX = (Renderer.mapData[4] - 1) << 8;
		}
		if (newY < 0) {
			newY = 0;
		} else if (newY >= (Renderer.mapData[5] << 8)) {
			newY = (Renderer.mapData[5] - 1) << 8;
		}

		// A collide result with bit 0x10 cancels both axes.
		if ((flags3 & (1 << 12)) == 0) {
			mask = Renderer.collide(0, newX, newY,
					(stateFlags & (1 << 20)) != 0
							&& (flags3 & (1 << 0)) == 0);
		}

		if ((mask & 0x10) == 0) {
			posX = newX;
			posY = newY;
		} else {
			return false;
		}

		return false;
	}

	// Steps along a Bresenham line towards (col, row), at most splash >> 8
	// steps; returns true when the target or the map edge was reached.
	public final boolean moveTowards(int col, int row, int splash) {

		// startX/startY hold the last point tested, and trueStartX/trueStartY the point the unit
		// moves to.
		int startX = posX;
		int startY = posY;

		int distX = col - startX;
		int distY = row - startY;

		int trueStartX = posX;
		int trueStartY = posY;

		boolean finished = false;

		int signX = distX < 0 ? -1 : 1;
		int signY = distY < 0 ? -1 : 1;

		int dx = Math.abs(distX);
		int dy = Math.abs(distY);

		// Within one pixel on both axes the unit snaps onto the target and reports arrival.
		if (dx <= 256 && dy <= 256) {
			posX = col;
			posY = row;
			return true;
		}

		if (dx < 256) {
			// On a nearly straight line the move is capped at half the budget: a budget of 1024
			// moves 512, two pixels.
			int i = Math.min(dy, splash >> 1);
			if (dy != 0)
				startY += i * signY;

			trueStartY = startY;
		} else if (dy < 256) {
			int i = Math.min(dx, splash >> 1);
			if (dx != 0)
				startX += i * signX;

			trueStartX = startX;
		} else {
			// Bresenham stepping in 256 (one pixel) units along the major axis. A diagonal step
			// uses up two of the stepsLeft budget, so splash >> 8 is a Manhattan step count. Example:
			// splash 0x500 allows five axis steps.
			int x2 = startX > col ? -256 : 256;
			int y2 = startY > row ? -256 : 256;
			int stepsLeft = splash >> 8;

			if (dx >= dy) {
				int step = dy << 1;
				int e = step - (dx << 1);
				int e2 = step - dx;

				for (; dx >= 0 && stepsLeft > 0; dx--) {
					startX = trueStartX;
					startY = trueStartY;
					trueStartX += x2;
					stepsLeft--;

					if (e2 > 0) {
						trueStartY += y2;
						stepsLeft--;
						e2 += e;
					} else {
						e2 += step;
					}
				}

				// Arrival is detected when the last stepped position reaches or passes the target
				// on the major axis. The other coordinate is then forced to the target only in the
				// value used for the arrival and facing checks; posX/posY are set from trueStart
				// below.
				if (x2 > 0) {
					if (startX >= col) {
						finished = true;
						startY = row;
					}
				} else if (startX <= col) {
					finished = true;
					startY = row;
				}
			} else {
				int step = dx << 1;
				int e = step - (dy << 1);
				int e2 = step - dy;

				for (; dy >= 0 && stepsLeft > 0; dy--) {
					startX = trueStartX;
					startY = trueStartY;
					trueStartY += y2;
					stepsLeft--;

					if (e2 > 0) {
						trueStartX += x2;
						stepsLeft--;
						e2 += e;
					} else {
						e2 += step;
					}
				}

				if (y2 > 0) {
					if (startY >= row) {
						finished = true;
						startX = col;
					}
				} else if (startY <= row) {
					finished = true;
					startX = col;
				}
			}
		}

		// Reaching the map edge also counts as finished.
		if (startX <= 0) {
			finished = true;
		} else if (startX >= (Renderer.mapData[4] << 8)) {
			finished = true;
		}

		if (startY <= 0) {
			finished = true;
		} else if (startY >= (Renderer.mapData[5] << 8)) {
			finished = true;
		}

		// Facing points along the axis with the larger remaining count, from the last tested point
		// toward the target.
		if (dx >= dy) {
			facing = (col - startX < 0) ? 3 : 1;
		} else {
			facing = (row - startY < 0) ? 0 : 2;
		}

		posX = trueStartX;
		posY = trueStartY;
		updatePose();

		return finished;
	}

	// Depth row used for draw ordering
	public final int updatePose() {

		// Bursts sort by the screen Y of their box 8..11 centre, flags2 bit 20 units by the fixed
		// 0x404, and all others by their row.
		if (extraC == 14) {
			pose = Renderer
					.rowFrame(
							0,
							Renderer.originY
									+ ((boxCoords[9] + boxCoords[11] >> 1)
									+ viewYFixed >> 8));
		} else if ((flags2 & 0x100000) != 0) {
			pose = 0x404;
		} else {
			pose = Renderer.rowFrame(0, posY >> 8);
		}

		return pose;
	}

	@Override
	public final void render(Graphics g) {
		int markerX = 0;

		// Inactive units draw nothing.
		if ((stateFlags & (1 << 3)) == 0) {
			return;
		}

		if ((flags2 & 0x20000) != 0) {
			// The marker is drawn for category 2, or for units still alive, with its top-left
			// corner 7 pixels left of the box centre and 3 pixels above it; 20 is Graphics.TOP |
			// Graphics.LEFT.
			if (this.category == 2 || this.hitPoints > 0) {
				markerX = Renderer.originX
						+ (((boxCoords[8] + boxCoords[10]) >> 1) + this.viewXFixed >> 8)
						- 7;

				int markerRaise = 3;

				g.drawImage(GameCanvas.banks[0].images[0], markerX
						+ GameCanvas.hudOffsetX, Renderer.originY
						+ (((boxCoords[9] + boxCoords[11] >> 1) + this.viewYFixed >> 8) - markerRaise)
						+ GameCanvas.hudOffsetY, 20);
			}
		}

		// The anchor is shifted by the HUD offset only during super.render, so the stored anchor
		// keeps its value.
		anchorX += GameCanvas.hudOffsetX;
		anchorY += GameCanvas.hudOffsetY;

		super.render(g);

		anchorX -= GameCanvas.hudOffsetX;
		anchorY -= GameCanvas.hudOffsetY;
	}

	public final int getTouchDamage(int index) {
		if (GameCanvas.checkTamper12())
			return 0;

		int damage = 0;

		// A category 10 unit is used up on contact and deals the bits 14..19 field of spawnInfo;
		// other units deal computeDamage on buffer byte 1.
		if (category == 10) {
			deactivate();
			delayTicks = 0;

			damage = (spawnInfo >> 14) & 63;

			return damage;
		}

		damage = GameCanvas.computeDamage(GameCanvas.buffer[(typeIndex * 5) + 1],
				6);

		return damage;
	}

	public final void attackTarget(int kind) {
		if (GameCanvas.checkTamper12())
			return;

		// Passes hitbox 8..11 in world coordinates to the player's hit test, together with this
		// unit and the attack kind.
		GameCanvas.player.checkHits(posX + boxCoords[8], posY + boxCoords[9],
				posX + boxCoords[10], posY + boxCoords[11], this, kind);
	}

}

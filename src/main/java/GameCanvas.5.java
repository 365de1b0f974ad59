import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameListener2, Runnable {

	public static int state;
	public static int status;
	public static Sprite backdrop;
	public static Sprite bgSprite;
	public static int[] cellTable;
	public static short[] itemFlags;
	public static int[] buffer;
	public static int[] colOffsets;
	public static byte[] byteTableV;
	public static byte[] byteTableW;
	public static byte[] actorData;
	public static short[] itemPos;
	public static short[] itemAttrs;
	public static byte[] attrs;
	public static byte[] byteTableB;
	public static byte[] byteTableC;
	public static int pendingCount;
	public static char[] charBuffer;
	public static int[] animFrames;
	public static Sprite2[] units;
	public static Sprite[] banks;
	public static int[] bankStatus;
	public static int[] intTableK;
	public static short[] shortTableL;
	public static short[] shortTable;
	public static int[] intTableN;
	public static int activeSlots;
	public static int limitT;
	public static int[] cellFlags;
	public static int uiFlags;
	public static int nextScreen;
	public static HeroSprite player;
	public static int[] drawOrder;
	public static int anchor;
	public static int extraCount;
	public static int attackType;
	public static Sprite[] itemFrames;
	public static char[] charTableAk;
	public static int[] intTableAl;
	public static int cameraMode;
	public static int hudOffsetX;
	public static int hudOffsetY;
	public static int indexAw;
	public static int backColor;
	public static int cursorIndex;
	public static int effectMask;
	public static int[] particleData;
	public static Sprite overlayImage;
	public static int ammoLeft;
	public static int cameraPacked;
	public static byte[] byteTableAK;
	public static int blockedFlag;
	public static int indexAR;
	public static int indexAS;

	// Integrity guard: each method only runs while its token matches the hashed string minus the offset.
	private static String[] stringTable;
	private static long clockOffset;
	private int hashCode;
	private static int tempInt0 = 1331176088;
	private static long tempInt1 = 64435072;
	private static int tempInt2 = 1502213064;
	private static long tempInt3 = 456141970;
	private static int tempInt4 = 554865183;
	private static int tempInt6 = -78982350;
	private static long tempInt9 = -2120593996;
	private static int tempInt10 = 1335978771;
	private static int tempInt12 = 3172254;
	private static long tempInt13 = -118896482;
	private static int tempInt14 = 1402451375;
	private static int tempInt16 = 1925190089;
	private static long tempInt17 = -1327926318;
	private static int tempInt18 = -1276212828;
	private static long tempInt19 = 1788025160;

	public static final void refreshCellFlags() {
		// Runs only while tempInt0 equals the hash of stringTable[0] minus clockOffset; otherwise
		// the method does nothing.
		if (tempInt0 == hashString(stringTable[0]) - clockOffset)
		{
			// Cells with bit 0 set are skipped. Bits 16-23 hold the type and bits 8-15 the sub
			// value; bit 4 is set or cleared from the lookupTransition result.
			for (int i = 0; i < cellFlags.length; i++) {
				if ((cellFlags[i] & 1) == 0) {
					int type = (cellFlags[i] >> 16) & 0xFF;
					int sub = (cellFlags[i] >> 8) & 0xFF;

					int trigger = -1;
					if (type == 1) {
						trigger = 1;
					}
					if (type == 2) {
						trigger = 5;
					}
					if (type == 3) {
						trigger = 2;
					}
					if (trigger != -1) {
						int result;
						switch (result = lookupTransition(trigger, sub)) {
						case -2:
							cellFlags[i] |= 16;
							break;
						case -1:
							cellFlags[i] &= ~16;
							break;
						default:
							// Type 2 cells get bit 4 set unless the looked-up value equals
							// readCellValue(6); types 1 and 3 get it cleared for any non-negative
							// result.
							if (type == 2 && readCellValue(6) != result) {
								cellFlags[i] |= 16;
							} else {
								cellFlags[i] &= ~16;
							}
							break;
						}
					}
				}
			}
		}
	}

	public static final void markVisibleCells() {
		if (tempInt1 == hashString(stringTable[1]) - clockOffset)
		{
			player.stateFlags |= 512;
			// Touches units[1] to units[16] only. units[0] is the player, so units needs at least
			// 17 entries, each a Unit.
			for (int i = 0; i < 16; i++) {
				Unit unit = (Unit) units[i + 1];
				unit.stateFlags |= 128;
			}
		}
	}

	public static final int countActorsOfType(int type) {
		if (tempInt1 == hashString(stringTable[1]) - clockOffset)
		{
			int count = 0;
			for (int i = 0; i < 16; i++) {
				Unit unit;
				// Only units with stateFlags bit 3 set are counted.
				if (((unit = (Unit) units[i + 1]).stateFlags & 8) != 0) {
					if (unit.extraD == type) {
						count++;
					}
				}
			}
			return count;
		}
		return 0;
	}

	/**
	 * Steps from the start cell toward dir for at most maxstep cells. It returns -1 when the
	 * target lies on the same row or column and inside the travelled span; otherwise it returns
	 * the last open cell packed as x << 16 plus y in the low 16 bits.
	 */
	public static final int probeLine(int uicellx, int uicelly, int tocellx, int tocelly, int dir, int maxstep) {
		if (tempInt19 == hashString(stringTable[19]) - clockOffset) {
			int endcellx = 0;
			int endcelly = 0;
			int easy0 = 0;
			boolean samecellx = true;
			int tilex = uicellx;
			int tiley = uicelly;
			// byteTableV holds 6 bytes per direction from offset 16; the first two are the unit
			// step dx and dy.
			int dx = byteTableV[16 + dir * 6 + 0 + 0];
			int dy = byteTableV[16 + dir * 6 + 0 + 1];
			if (dx != 0)
			{
				if (uicelly != tocelly) {
					samecellx = false;
				}
			} else if (uicellx != tocellx) {
				samecellx = false;
			}

			int mapw = Renderer.metrics[1];
			int maph = Renderer.metrics[2];
			for (int i = 0; i < maxstep; i++) {
				endcellx = uicellx + dx * i;
				endcelly = uicelly + dy * i;
				// Leaving the map ends the walk, so tilex and tiley keep the last in-bounds cell.
				if (endcellx < 0 || endcelly < 0 || endcellx >= mapw || endcelly >= maph) {
					break;
				}

				easy0 = Renderer.tileFlags[endcelly * mapw + endcellx];
				// Tile kinds 1 and 2 in the low two flag bits stop the walk; the blocking cell is
				// not recorded in tilex and tiley.
				if ((easy0 & 3) == 1 || (easy0 & 3) == 2) {
					break;
				}
				tilex = endcellx;
				tiley = endcelly;
			}
			if (samecellx) {
				switch (dir) {
				case 0:

					// Direction 0 walks toward smaller y, so the target must lie between endcelly
					// and the start row.
					if (tocelly < endcelly || tocelly > uicelly) {
						break;
					}

					return -1;
				case 1:

					if (tocellx < uicellx || tocellx > endcellx) {
						break;
					}

					return -1;
				case 2:

					if (tocelly < uicelly || tocelly > endcelly) {
						break;
					}

					return -1;
				case 3:

					if (tocellx < endcellx || tocellx > uicellx) {
						break;
					}

					return -1;
				default:
					break;

				}

			}

			// Example: cell (5, 9) packs as 5 << 16 plus 9, which is 327689.
			return (tilex << 16) + (tiley & 65535);

		}
		return 0;
	}

	/**
	 * Probes span + 1 parallel lines (the offsets from -span/2 to span/2) starting one cell ahead
	 * of u. It returns true as soon as one of them reaches the target cell.
	 */
	public static final boolean hasClearPath(Unit u, int span, int steps, int dirDeg, int uix, int uiy) {
		if (tempInt16 == hashString(stringTable[16]) - clockOffset) {
			if (u == null) {
				return false;
			}

			int tw = Renderer.metrics[6];
			int th = Renderer.metrics[7];
			// Positions are 8.8 fixed point, so >> 8 gives pixels and dividing by tile size gives
			// the cell.
			int start = (u.posX0 >> 8) / tw;
			int start2 = (u.posY0 >> 8) / th;
			int end = (uix >> 8) / tw;
			int end2 = (uiy >> 8) / th;
			// A unit already in the target cell counts as a clear path.
			if (start == end && start2 == end2) {
				return true;
			}
			int endcellx = 0;
			int endcelly = 0;
			int dx = byteTableV[16 + dirDeg * 6 + 0 + 0];
			int dy = byteTableV[16 + dirDeg * 6 + 0 + 1];
			int s;
			for (s = -(span / 2); s <= span / 2; s++) {
				if (dx != 0) {
					endcellx = start + dx;
					endcelly = start2 + s;
				} else {
					endcellx = start + s;
					endcelly = start2 + dy;
				}

				if (probeLine(endcellx, endcelly, end, end2, dirDeg, steps) == -1)
				{
					return true;
				}

			}
			return false;

		}
		return false;
	}

	/**
	 * Casts along dirDeg until a tile of kind 1 or 2, then builds a hit box covering the swept
	 * cells widened by halfSpan. With self null it treats the move as the player's attack, checks
	 * hits and spawns an impact effect.
	 */
	public static final boolean tryStepAlongDirection(int maxSteps, int x0, int y0, int dirDeg, Unit self, int pcol, boolean gridStep, int halfSpan) {
		if (tempInt3 == hashString(stringTable[3]) - clockOffset) {

			int tilew = Renderer.metrics[6];
			int tileh = Renderer.metrics[7];
			int offDX = 0;
			int offDY = 0;
			int dx = byteTableV[16 + dirDeg * 6 + 0 + 0];
			int dy = byteTableV[16 + dirDeg * 6 + 0 + 1];
			if (self == null) {
				// With no self, the start point is shifted by the per-direction offset in
				// byteTableC at 72 (12 * 6).
				x0 += byteTableC[12 * 6 + dirDeg * 2 + 0];
				y0 += byteTableC[12 * 6 + dirDeg * 2 + 1];
			}
			int cellx = (x0 >> 8) / tilew;
			int celly = (y0 >> 8) / tileh;
			int fromcellx = cellx;
			int fromcelly = celly;
			int tocellx = cellx;
			int tocelly = celly;
			int limit = 0;
			int mapw = Renderer.metrics[1];
			int maph = Renderer.metrics[2];
			int easy0 = 0;
			int target0 = 0;
			int target1 = 0;
			fromcellx += dx;
			fromcelly += dy;
			// Kind 1 stops before its cell is counted. Kind 2 is counted once, then the loop
			// breaks.
			while ((limit < maxSteps && fromcellx >= 0 && fromcelly >= 0 && fromcellx < mapw && fromcelly < maph) && (easy0 = Renderer.tileFlags[fromcelly * mapw + fromcellx] & 3) != 1) {
				fromcellx += dx;
				fromcelly += dy;
				limit++;
				if (easy0 == 2)
				{
					break;
				}

			}

			if (limit < 0 && easy0 != 2)
			{
				return false;
			}

			// For positive directions the end cell is pulled back one so the box ends at the last
			// cell passed.
			if (dx > 0 || dy > 0)
			{
				limit--;
			}

			fromcellx = cellx * tilew;
			fromcelly = celly * tileh;
			// The far edge is the last pixel of the end cell (tile size minus 1). Example: tilew
			// 24, cellx 3, dx 1, limit 2 gives 6 * 24 + 23 = 167.
			tocellx = (cellx + dx * (1 + limit)) * tilew + (tilew - 1);
			tocelly = (celly + dy * (1 + limit)) * tileh + (tileh - 1);
			if (dx != 0) {
				target0 = tocellx << 8;
				target1 = (tocelly + fromcelly >> 1) << 8;
			} else {
				target0 = (tocellx + fromcellx >> 1) << 8;
				target1 = tocelly << 8;
			}

			// The bounds are swapped so that from is always the smaller coordinate for negative
			// directions.
			if (dx < 0) {
				int safeTmp = fromcellx;
				fromcellx = tocellx;
				tocellx = safeTmp;
			}
			if (dy < 0) {
				int safeTmp = fromcelly;
				fromcelly = tocelly;
				tocelly = safeTmp;
			}
			if (dx != 0) {
				fromcelly -= halfSpan;
				tocelly += halfSpan;
			} else {
				fromcellx -= halfSpan;
				tocellx += halfSpan;
			}
			// Offset table at 72 for player casts and at 80 for unit casts, two bytes per
			// direction.
			int easy1 = self == null ? 72 : 80;
			offDX = byteTableC[easy1 + dirDeg * 2 + 0];
			offDY = byteTableC[easy1 + dirDeg * 2 + 1];
			fromcellx += offDX;
			fromcelly += offDY;
			tocellx += offDX;
			tocelly += offDY;
			int entity0 = fromcellx << 8;
			int entity1 = fromcelly << 8;
			int entity2 = tocellx << 8;
			int entity3 = tocelly << 8;
			if (self == null) {
				// easy0 is cleared here, so player casts return false.
				easy0 = 0;
				player.checkHits(entity0, entity1, entity2, entity3, null, 1);

				// No effect is spawned when the target point lies on the map's outer edge or at
				// zero.
				if (target0 == Renderer.metrics[4] - 1 << 8 || target1 == Renderer.metrics[5] - 1 << 8 || target0 == 0 || target1 == 0)
				{
				} else if (pcol == 7) {
					addSlot(target0 >> 8, target1 >> 8, 2, 0, 0, 4, 0);
				} else {
					int type = 0;
					int nbox0 = 0;
					int nbox1 = 0;
					// byteTableAK[5] picks the impact animation: 2 gives 190, 4 gives 204, and
					// anything else gives no effect.
					if (byteTableAK[5] == 2) {
						type = 190;
					} else if (byteTableAK[5] == 4) {
						type = 204;
					}

					if (type != 0) {
						// scaleX 0 or 2 uses the player's x with the target's y; the other values
						// use the target's x with the player's y.
						if (player.scaleX == 0 || player.scaleX == 2) {
							nbox0 = player.posX0 >> 8;
							nbox1 = (target1 >> 8) + player.anchorY;
							if (Sprite2.getPartCount(player) > 0) {
								nbox0 += Sprite2.getPartX(player, 0);
							}
						}

						else {
							nbox0 = target0 >> 8;
							nbox1 = ((player.posY0 >> 8) + player.anchorY);

							if (Sprite2.getPartCount(player) > 0) {
								nbox1 += Sprite2.getPartY(player, 0);
							}
						}

						addSlot(nbox0, nbox1, 2, type, 0, 4, 0);
					}
				}

			}

			if (easy0 > 0)
				return true;
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Scans the 3x3 block around cellindex. Each kind-2 tile is turned into tile 44 with an
	 * effect, and a placement is recorded in byteTableAK. It always returns 0.
	 */
	public static final int placeMarkersNear(int idx0, int cellindex) {

		if (tempInt1 == hashString(stringTable[1]) - clockOffset) {
			int tx = 0;
			int ty = 0;
			int mapw = Renderer.metrics[1];
			int maph = Renderer.metrics[2];
			int ax = -1 - 0;
			int rowOffset = -mapw - 0;
			int limit = cellindex / mapw - 1 - 0;
			int easy0 = 0;
			int cur = 0;
			// On the top row the scan starts at the cell's own row.
			if (limit < 0) {
				rowOffset += mapw;
				limit++;
			}
			while (rowOffset < mapw + 1) {
				cur = cellindex + ax + rowOffset;
				ax++;
				if (ax > 2) {
					ax = -1 - 0;
					rowOffset += mapw;
					limit++;
					if (limit > maph) {
						rowOffset = mapw + 1;
						continue;
					}

				}

				// The row check stops a horizontal neighbour from wrapping onto the next or
				// previous row.
				if (cur >= 0 && cur <= mapw * maph - 1 && cur / mapw == limit)
				{

					if ((Renderer.tileFlags[cur] & 3) == 2) {
						easy0 = cur % mapw;
						int easy1 = cur / mapw;
						// Rewrites the flag byte, which clears the kind-2 bits so the cell is not
						// processed twice.
						Renderer.tileFlags[cur] = (byte) ((cur + 1) << 2 | 0);
						Assets.setTile(Renderer.assetIds[0], easy0, easy1, 44, 0, true);
						// 24-pixel cells; adding 12 centres the effect in the cell.
						addSlot(easy0 * 24 + 12, easy1 * 24 + 12, 2, 92, 0, 4, 0);
						if (!Renderer.tryPlace(byteTableAK, Renderer.metrics[idx0 * 23 + 22], 1, 1, indexAS))
						{
							Renderer.placeTile(byteTableAK, Renderer.metrics[idx0 * 23 + 22], 1, 1, indexAS);
						}

					}
				}
			}

		}
		return 0;
	}

	public static final void drawNumber(Graphics g, int count9, int x, int y) {
		if (tempInt6 == hashString(stringTable[6]) - clockOffset)
		{
			// Values above 99 are replaced by 999999 before drawing.
			if (count9 > 99)
				count9 = 999999;
			int len9 = Renderer.formatNumber(null, count9, 0, 0, 1, false, -2, 0);
			while (--len9 >= 0) {
				// Digits are 8x9 pixel cells in banks[1] indexed by character minus '0'. They are
				// drawn from the last buffer index down, each 7 pixels after the previous one.
				g.drawRegion(banks[1].images[0], (Renderer.digitBuf[len9] - 48) * 8, 0, 8, 9, 0, x,
						y, Graphics.LEFT | Graphics.TOP);
				x += 8 - 1;
			}

		}
	}

	public static final void allocateSlots(int n) {
		if (tempInt9 == hashString(stringTable[9]) - clockOffset) {
			shortTableL = new short[n];
			shortTable = new short[n];
			intTableN = new int[n];
			clearSlots();
		}
	}

	public static final void releaseSlots() {
		if (tempInt0 == hashString(stringTable[0]) - clockOffset)
		{
			shortTableL = null;
			shortTable = null;
			intTableN = null;
		}
	}

	public static final void clearSlots() {
		if (tempInt10 == hashString(stringTable[10]) - clockOffset)
		{
			activeSlots = 0;
			// -1 marks a free slot; the other routines depend on this sentinel.
			for (int i = 0; i < intTableN.length; i++) {
				intTableN[i] = -1;
			}

		}
	}

	/**
	 * Stores an animated effect in the first free slot. The call is ignored when all slots are
	 * full.
	 */
	public static final void addSlot(int x ,int y ,int wC, int slot128,int flags,int specGcFlag,int seq) {

		if (tempInt13 == hashString(stringTable[13]) - clockOffset) {

			if (activeSlots >= intTableN.length) {
				return;
			}

			int cur = 0;
			// The full-check above guarantees the search finds a -1 entry.
			for (int i = 0; i < intTableN.length; i++) {
				if (intTableN[cur] == -1) {
					break;
				}

				if (++cur >= intTableN.length) {
					cur = 0;
				}

			}

			shortTableL[cur] = (short) (x);
			shortTable[cur] = (short) (y);
			// bits 0-6 frame, 7-11 bank, 12-20 animation, 21-28 delay counter, 29-31 mode
			intTableN[cur] = ((specGcFlag & 7) << 29) | ((seq & 255) << 21) | ((slot128 & 511) << 12) | ((wC & 31) << 7)
					| ((flags & 127) << 0);
			activeSlots++;

		}
	}

	public static final int exportSlots(int idx) {
		if (tempInt18 == hashString(stringTable[18]) - clockOffset) {
			for (int i = 0; i < intTableN.length; i++) {
				if (intTableN[i] != -1) {

					if (idx >= drawOrder.length) {
						break;
					}

					// Draw key: x in bits 7-17, y in bits 18-28, the id 17 + slot in bits 0-6, and
					// the mode in bits 29-31. Ids from 17 up keep slots apart from units 0 to 16.
					drawOrder[idx++] = ((shortTableL[i] & 2047) << 7) | ((shortTable[i] & 2047) << 18) | ((17 + i & 127) << 0) | (((intTableN[i] >> 29) & 7 ) << 29);
				}
			}
			return idx;
		}
		return 0;
	}

	public static final void updateSlots() {
		if (tempInt1 == hashString(stringTable[1]) - clockOffset)
		{
			int easy0 = 0;
			int wC = 0;
			int seq = 0;
			int specGcFlag = 0;
			int flags = 0;
			int limit = 0;
			for (int i = 0; i < intTableN.length; i++) {
				if ((easy0 = intTableN[i]) == -1) {
					continue;
				}

				wC = (easy0 >> 7) & 31;
				flags = (easy0 >> 0) & 127;
				seq = (easy0 >> 12) & 511;
				specGcFlag = (easy0 >> 29) & 7;
				limit = (easy0 >> 21) & 255;
				int delay;
				// Mode bit 2 holds each frame for the delay given by findFrame; the counter in
				// bits 21-28 advances until it reaches that delay.
				if ((specGcFlag & 4) != 0 && (delay = Renderer.findFrame(flags, seq, (byte[]) Renderer.getResource(intTableK[wC]))) != -1
						&& ++limit < delay)
				{
					intTableN[i] &= ~(255 << 21);
					intTableN[i] |= ((limit & 255) << 21);
					continue;
				}

				flags = (flags) + 1;
				if (flags >= Renderer.frameCount(seq, (byte[]) Renderer.getResource(intTableK[wC]))) {

					// Mode bit 1 loops the animation; without it the slot is freed when the last
					// frame is passed.
					if ((specGcFlag & 2) != 0) {
						flags = 0;
					}

					else {
						intTableN[i] = -1;
						activeSlots--;
						continue;

					}
				}

				intTableN[i] &= ~(127 << 0);
				intTableN[i] |= ((flags & 127) << 0);
			}

		}
	}

	public static final void drawSlot(Graphics g, int cur, int x, int y) {
		if (tempInt2 == hashString(stringTable[2]) - clockOffset)
		{
			int easy = 0;
			int easy0 = 0;
			int seq = 0;
			int wC = 0;
			if ((easy0 = intTableN[cur]) == -1) {
				return;
			}

			easy = (easy0 >> 0) & 127;
			wC = (easy0 >> 7) & 31;
			seq = (easy0 >> 12) & 511;
			Renderer.drawSprite(g, Renderer.toScreenX(0, x), Renderer.toScreenY(0, y), seq, easy, -1, true,
					0, (byte[]) Renderer.getResource(intTableK[wC]));

		}

	}

	public static final void initMenu() {
		if (tempInt2 == hashString(stringTable[2]) - clockOffset) {

			loadResources2();

			particleData = new int[224];
			// Rows of 28 pixels that fit in the screen height after 136 pixels of fixed margin.
			indexAw = (Renderer.screenH - 2 * 0 - 4);
			indexAw -= (12 + 120);
			indexAw /= 28;
		}
	}

	public static final void disposeMenu() {
		if (tempInt17 == hashString(stringTable[17]) - clockOffset) {
			unloadResources();
			particleData = null;
		}
	}

	public static final void resetState() {
		if (tempInt19 == hashString(stringTable[19]) - clockOffset) {
			extraCount = -1;
			player = null;
			// Table 265 supplies charTableAk and intTableAl. It must be loaded before itemFrames
			// is sized from attrs.
			Renderer.loadTable(265);

			charTableAk = Renderer.charTable;
			intTableAl = Renderer.indexTable;
			itemFrames = new Sprite[attrs.length];
			spawnParticles(0);
			GameCanvas2.flags &= ~(1 << 14);
			cameraMode = 0;
			uiFlags = (1) | (1 << 10) | (1 << 1);
			nextScreen = 0;
			pendingCount = 0;
			anchor = 0;
			ammoLeft = -1;

		}
	}

	public static final void leaveGame() {
		if (tempInt2 == hashString(stringTable[2]) - clockOffset) {

			unloadLevel(true);
			releaseTables();
			player = null;
			releasePortraits();
			charTableAk = null;
			intTableAl = null;
			itemFrames = null;
		}
	}

	public static final boolean unloadLevel(boolean specGcFlag) {
		if (tempInt1 == hashString(stringTable[1]) - clockOffset)
		{
			drawOrder = null;
			Renderer.reset();
			disposeQueue(specGcFlag);
			if (overlayImage != null) {
				Assets.releaseSprite(overlayImage);
				overlayImage = null;
			}
			uiFlags |= (1 << 10);

			// The level is torn down first, then a pending reload flag (bit 15) triggers
			// saveState.
			return consumePendingReload();
		}

		return false;
	}

	public static final boolean consumePendingReload() {
		if (tempInt12 == hashString(stringTable[12]) - clockOffset)
		{
			if ((uiFlags & (1 << 15)) != 0) {
				uiFlags &= ~(1 << 15);

				saveState();

				return true;
			}

			return false;

		}

		return false;
	}

	public static final boolean applyFlagsChange(int flags) {
		if (tempInt4 == hashString(stringTable[4]) - clockOffset)
		{
			int info = 0;

			int icon = 0;

			boolean deferred = (flags & (1 << 11)) != 0;
			icon = (flags >> 9) & 3;
			// A deferred change applies only while uiFlags bit 19 is set. Otherwise it returns
			// true without changing anything.
			if (deferred) {
				if ((uiFlags & 0x80000) != 0)
				{
					uiFlags |= 0x2000000;
				} else
					return true;

			} else {
				uiFlags &= ~0x2000000;
			}

			if ((info = lookupTransition(7, flags & 511)) >= 0) {
				cameraMode = info;

			}

			else {
				cameraMode = (flags & 511);

			}

			// Camera mode keeps the target in bits 0-8 and the icon in bits 9-10.
			cameraMode |= ((icon & 3) << 9);

			uiFlags |= 0x408;
			uiFlags &= ~0x83000;

			player.stateFlags &= ~0x10;

			return false;
		}

		return false;
	}

	public static final void loadLevelData() {
		if (tempInt14 == hashString(stringTable[14]) - clockOffset) {
			// -1 in cell 6 means no level to load.
			if (readCellValue(6) == -1) {
				return;
			}

			clearSlots();
			uiFlags &= 0xfbf7f5ff;

			applyStatEffect(3, readCellValue(6));
			applyStatEffect(4, readCellValue(7));
			byteTableAK[9] = 0;
			// The level id stored is cell 6 minus 153. byteTableAK[4] counts first-time
			// placements.
			if (!Renderer.tryPlace(byteTableAK, readCellValue(6) - 153, 0, 1, indexAR))
			{
				Renderer.placeTile(byteTableAK, readCellValue(6) - 153, 0, 1, indexAR);
				byteTableAK[4]++;
			}

			// repeat until the cell has finished loading
			while (Renderer.loadCell(readCellValue(6), -1, itemAttrs[byteTableAK[8] * 8 + 4], -1)) {
			}
			backColor = Renderer.mapX;
			int w = Renderer.screenW;
			int h = Renderer.screenH;
			// The viewport is clamped to the map size and centred on screen.
			if (h > Renderer.metrics[5]) {
				h = Renderer.metrics[5];
			}

			if (w > Renderer.metrics[4]) {
				w = Renderer.metrics[4];
			}

			Renderer.setViewport((Renderer.screenW - w) >> 1, (Renderer.screenH - h) >> 1, w, h);
			// With several layers the saved layer takes the top part, and the active layer keeps
			// the metrics-defined height.
			if (Renderer.layerCount > 1) {
				Renderer.scrollTo(Renderer.savedX, w,
						h - Renderer.metrics[23 * Renderer.activeIndex + 5], true);
				h = Renderer.metrics[23 * Renderer.activeIndex + 5];
			}

			Renderer.scrollTo(Renderer.activeIndex, w, h, true);
			Renderer.flush(0);

			applyLevelScript();
		}
	}

	public static final void applyLevelScript() {
		if (tempInt16 == hashString(stringTable[16]) - clockOffset) {
			int flags1 = 0;
			attackType = 0;
			int con = 0;

			if (Renderer.pendingItem == -1) {
				extraCount = -1;
			} else {
				extraCount = Renderer.pendingItem + 262;
			}

			// The pending item id is offset by 262. A lookup of -2 or an item already placed
			// clears it.
			if ((con = lookupTransition(0, extraCount)) != -2
					&& !Renderer.tryPlace(byteTableAK, extraCount - 262, 0, 1, blockedFlag)) {
				if (con > -1) {
					extraCount = con;
				}
			} else {
				extraCount = -1;
			}

			if ((con = itemAttrs[byteTableAK[8] * 8 + 5]) > -1) {
				Renderer.focusItem = con;
			} else if (con == -2) {
				Renderer.focusItem = -1;
			}

			if ((con = lookupTransition(8, Renderer.focusItem)) > -1) {
				Renderer.focusItem = con;
			} else if (con == -2) {
				Renderer.focusItem = -1;
			}

			flags1 = itemAttrs[byteTableAK[8] * 8 + 3];

			if ((flags1 & 0x200) != 0) {

				byteTableAK[5] = 0;
				player.state = byteTableAK[5];
			}

			if ((flags1 & 0x800) != 0) {
				player.stateFlags |= 0x10000;
			} else {
				player.stateFlags &= ~0x10000;
			}

			if ((flags1 & 0x1000) != 0) {
				cursorIndex = 880;

			}

			if ((flags1 & 0x2000) != 0) {
				if (cursorIndex == 0 || cursorIndex == 1) {
					cursorIndex = 880;
				}

			}

			if ((flags1 & 0x400) != 0) {
				Renderer.writeShort(byteTableAK, 0 + 2, (short) player.maxHealth);

				player.loadMaxHealth();

				byteTableAK[5] = 0;
				player.state = byteTableAK[5];
			}

			effectMask = 0;
			// Negative lookup results count as no effect. Without bit 0, the item's own attribute
			// word is used instead.
			effectMask = lookupTransition(3, readCellValue(6));
			if (effectMask <= 0) {
				effectMask = 0;

			}

			if ((effectMask & 1) == 0) {

				effectMask = itemAttrs[byteTableAK[8] * 8 + 3];
			}

			if ((effectMask & 2) != 0) {
				overlayImage = Assets.loadSprite(33, 0);
			}

			else if ((effectMask & 0x80) != 0) {
				overlayImage = Assets.loadSprite(33, 0);
			}

			else {
				overlayImage = null;

			}

			spawnParticles(effectMask);
		}
	}

	public static final void createPlayer() {
		if (tempInt3 == hashString(stringTable[3]) - clockOffset)
		{
			// The player must occupy units[0] before setUnit and the HUD read it.
			units[0] = new HeroSprite();
			setUnit(0, 0, intTableK[0]);
			bankStatus[0] = 0;
			bankStatus[1] = 0;
			units[0].fillVertices(bankStatus);
			player = (HeroSprite) units[0];
			player.initLevel();
			uiFlags |= 1 << 1;
			player.state = byteTableAK[5];
			cursorIndex = 0;

		}
	}

	public static final void paintHud(Graphics g) {
		if (tempInt18 == hashString(stringTable[18]) - clockOffset)
		{
			// The HUD is offset along a circle. The camera's packed high half is an angle shifted
			// by 1024, and the low half is shifted by -1536 for the sine.
			int x = Renderer.originX
					+ hudOffsetX + (Renderer.cos(0, (cameraPacked >> 16 << 8) + 1024) >> 8);
			int y = Renderer.originY
					+ hudOffsetY + (Renderer.sin(0, ((cameraPacked & 65535) << 8) - 1536) >> 8);
			drawNumber(g, ammoLeft, x, y);

		}
	}
}

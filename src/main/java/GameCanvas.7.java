import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameListener2, Runnable {

	public static int counterA;
	public static Sprite2 currentPlayer;
	public static int currentLevel;

	public static Sprite bgSprite;

	public static int[] cellTable;
	public static short[] itemFlags;
	public static byte[] byteTableC;

	public static Sprite2[] units;

	public static Sprite[] banks;

	public static int[] intTableK;
	public static int[] intTableN;

	public static byte[] byteTableQ;

	public static int uiFlags;
	public static int nextScreen;

	public static int frameCount;

	public static HeroSprite player;

	public static int hudOffsetX;
	public static int hudOffsetY;
	public static int hitCount;
	public static int animTick;

	/**
	 * Packed menu state: bit 27 initialised, bit 28 list active, bits 20-23 current tab,
	 * bits 16-19 tab count - 1, bits 8-15 last slot, bits 0-7 selected slot.
	 */
	public static int indexAu;
	public static int indexAv;
	public static int indexAw;

	public static byte[] byteTableAK;
	public static int indexAZ;

	private static String[] stringTable;
	private static long clockOffset;
	private int hashCode;

	private static int checkValue0 = 1331176088;
	private static long checkValue3 = 456141970;
	private static long checkValue5 = 1402451375;
	private static long checkValue15 = -2085318102;

	public static final void drawPanel(Graphics g) {
		if (checkValue0 == hashString(stringTable[0]) - clockOffset) {
			boolean selectionDrawn = false;
			int lineHeight = Renderer.fontHeight(0);
			if ((indexAu & 134217728) == 0) {
				int count;
				for (count = 0; count < 6 && byteTableC[123 + count] >= 0; ++count) {
					;
				}

				// First draw only: count stops at the first negative entry of byteTableC from 123,
				// capped at 6, and is written both as tab count minus one and as last slot, with
				// the initialised bit set so the scan never repeats.
				indexAu = 134217728 | count << 16 | count << 8;
			}

			// Bit layout follows the javadoc on indexAu: bits 16-19 hold tab count minus one, so
			// the unpacked value is one larger; a stored 5 gives six tabs.
			int tabCount = 1 + ((indexAu & 983040) >> 16);
			int currentTab = (indexAu & 15728640) >> 20;
			int lastSlot = (indexAu & '\uff00') >> 8;
			int selectedSlot = (indexAu & 255) >> 0;
			int panelX = Renderer.originX + 0 + 2;
			int panelY = Renderer.originY + 0 + 2;
			int panelWidth = Renderer.viewWidth - 0 - 4;
			int panelHeight = Renderer.viewHeight - 0 - 4;
			// Each animTick bit from 4 to 256 marks one region as already painted; a region is
			// redrawn only after its bit is cleared, which the key handler does by masking
			// animTick or zeroing it.
			if ((animTick & 4) == 0) {
				animTick |= 4;
				g.setColor(16711680);
				g.fillRect(Renderer.originX, Renderer.originY, Renderer.viewWidth, Renderer.viewHeight);
				g.setColor(9043968);
				g.fillRect(panelX, panelY, panelWidth - 1, panelHeight - 1);
			}

			if ((animTick & 8) == 0) {
				animTick |= 8;
				g.setColor(16711680);
				g.fillRect(panelX, panelY, panelWidth - 74, 92);
				g.setColor(9043968);
				g.fillRect(panelX, panelY, panelWidth - 74, 91);
			}

			panelY += 2;
			// The portrait is drawn on fifteen of every sixteen ticks and the coloured frame below
			// on the sixteenth, so the frame blinks.
			if (Renderer.tick % 16 != 0) {
				g.drawImage(banks[2].frames[0], panelX, panelY, 20);
			}

			short health;
			int healthColor;
			// Health colour: full health gives green, above half of maxHealth gives yellow, half
			// or less gives red; maxHealth 100 with health 50 is red because the test is strictly
			// greater.
			if ((health = Renderer.readShort(byteTableAK, 2)) == player.maxHealth) {
				healthColor = 65280;
			} else if (health > player.maxHealth >> 1) {
				healthColor = 16776960;
			} else {
				healthColor = 16711680;
			}

			if (Renderer.tick % 16 == 0) {
				int frameWidth = banks[2].frames[0].getWidth() - 3;
				int frameHeight = banks[2].frames[0].getHeight() - 3;
				++panelX;
				++panelY;
				g.setColor(healthColor);
				g.drawRect(panelX, panelY, frameWidth, frameHeight);
				--panelX;
				--panelY;
			}

			int textX = panelX - Renderer.originX;
			int textY = panelY - Renderer.originY;
			if ((animTick & 16) == 0) {
				animTick |= 16;
				Renderer.drawText(g, 36, textX + 57, textY, 0, 0, 0, 0);
				Renderer.drawIcon(g, textX + 64, textY + 14, 98, byteTableAK[5], -1, true, 0,
						(byte[]) Renderer.getResource(intTableK[1]));
			}

			if ((animTick & 32) == 0) {
				animTick |= 32;
				// byteTableAK[25] holds the equipped item slot; anything below 8, or a slot whose
				// stock counter at index slot - 8 + 18 is zero or negative, falls back to slot 15.
				if (byteTableAK[25] < 8) {
					byteTableAK[25] = 15;
				}

				if (byteTableAK[byteTableAK[25] - 8 + 18] <= 0) {
					byteTableAK[25] = 15;
				}

				Renderer.drawIcon(g, textX + 64, textY + 14 + 18, 98, byteTableAK[25], -1, true, 0,
						(byte[]) Renderer.getResource(intTableK[1]));
			}

			if ((animTick & 64) == 0) {
				animTick |= 64;
				int tabX = 2 + (panelWidth - 74);
				int tabY = 2;
				int rowHeight = lineHeight - 2;
				g.setColor(16711680);
				g.fillRect(Renderer.originX + tabX, Renderer.originY + 2, 74, 92);
				g.setColor(4210752);
				g.fillRect(Renderer.originX + tabX + 1, Renderer.originY + 2, 73, 91);

				for (int tab = 0; tab < tabCount; ++tab) {
					if (tab == currentTab) {
						g.setColor(16711680);
						g.fillRect(Renderer.originX + tabX + 1, Renderer.originY + tabY, 73, rowHeight + 1);
						if ((indexAu & 268435456) == 0) {
							Renderer.drawIcon(g, tabX + 4, tabY + 0, 0, 0, -1, true, 0,
									(byte[]) Renderer.getResource(intTableK[1]));
							g.setColor(16711680);
							g.fillRect(tabX + 4, tabY + 0, 6, 11);
						}
					}

					if (tab != tabCount - 1) {
						Renderer.drawText(g, 0 + byteTableC[123 + tab], tabX + 22, tabY - 1, 0, 0, 0, 0);
					} else {
						Renderer.drawText(g, 50, tabX + 22 - 1, tabY - 1, 0, 0, 0, 0);
					}

					tabY += rowHeight + 2;
				}
			}

			int listX = Renderer.originX + 0 + 2;
			if ((animTick & 128) == 0) {
				animTick |= 128;
				int rowY = Renderer.originY + 0 + 2 + 92;
				int valueWidth = Renderer.textWidth(0, 38) + 30 + 16;
				// While the list is active the visible window starts at indexAv; otherwise the
				// list is drawn from slot 0.
				int firstSlot = (indexAu & 268435456) != 0 ? indexAv : 0;
				g.setColor(0);
				g.fillRect(listX, rowY + 1, panelWidth, panelHeight - 92 - 26 - 14 + 28 + 4 - 1);
				// Clamp so a window of indexAw rows never starts past slot 15 - indexAw.
				if (firstSlot >= 15 - indexAw) {
					firstSlot = 15 - indexAw;
				}

				if (currentTab == 0 || currentTab == 1 || currentTab == 2) {
					int rowsDrawn = 0;
					int rowsLeft = indexAw;
					for (int slot = firstSlot; slot < 15 && rowsDrawn < indexAw; ++slot) {
						boolean available;
						// Slots 0-7 come from the bitmask in byteTableAK[0] and show only on tab
						// 0; slots 8-10 use counters at 10 + slot and show on tabs 0 and 1; slots
						// 11-14 (indices 21-24) show only on tab 2.
						if (slot < 8) {
							available = currentTab == 0 && (byteTableAK[0] & 1 << slot) != 0;
						} else if (10 + slot >= 21) {
							available = currentTab == 2 && byteTableAK[10 + slot] != 0;
						} else {
							available = (currentTab == 0 || currentTab == 1) && byteTableAK[10 + slot] != 0;
						}

						if (available) {
							// keep the last row free for the selected slot
							if (--rowsLeft <= 0 && slot != selectedSlot && (indexAu & 268435456) != 0) {
								rowsLeft++;
							} else {
								if (slot == selectedSlot && (indexAu & 268435456) != 0) {
									rowsLeft++;
									selectionDrawn = true;
									g.setColor(16711680);
									g.fillRect(listX, rowY, panelWidth, 28);
									g.setColor(16711680);
									g.drawLine(listX, rowY, listX + panelWidth, rowY);
									g.drawLine(listX, rowY + 28 - 1, listX + panelWidth, rowY + 28 - 1);
									// The up and down arrows appear only when findNextSlot finds
									// another available slot in that direction; it returns the
									// same slot when there is none.
									if (selectedSlot > findNextSlot(selectedSlot, lastSlot, -1, currentTab, 0)) {
										Renderer.drawIcon(g, panelWidth - 7 - 6, rowY - Renderer.originY, 0, 1, -1, true, 0,
												(byte[]) Renderer.getResource(intTableK[1]));
									}

									if (selectedSlot < findNextSlot(selectedSlot, lastSlot, 1, currentTab, 0)) {
										Renderer.drawIcon(g, panelWidth - 7 - 6, rowY + 14 - Renderer.originY, 0, 2, -1, true, 0,
												(byte[]) Renderer.getResource(intTableK[1]));
									}
								} else {
									// Unselected rows alternate between two greys by the parity of
									// rowY / 28, the row height.
									g.setColor((rowY / 28 & 1) == 0 ? 3158064 : 4210752);
									g.fillRect(listX, rowY, panelWidth, 28);
								}

								Renderer.drawIcon(g, listX + 4 - Renderer.originX, rowY + 4 + 0 - Renderer.originY, 98, slot, -1, true,
										0, (byte[]) Renderer.getResource(intTableK[1]));
								Renderer.drawText(g, 6 + slot, listX + 24 + 4 - Renderer.originX, rowY + 0 - Renderer.originY, 0, 0, 0, 0);
								if (slot < 8) {
									if (byteTableC[slot * 9 + 6] != -1) {
										int labelWidth = Renderer.drawText(g, 38, listX + 24 + 4 - Renderer.originX,
												rowY + lineHeight - 1 - Renderer.originY + 2, 65536, 0, 0, 0);
										drawNumber(g, byteTableAK[10 + slot], labelWidth + Renderer.originX + 0 + 6 + 4 + 2,
												rowY + 28 - lineHeight - 0 - 1);
									}
								} else {
									if (slot < 7 && byteTableC[88 + slot * 5 + 1] >= 10) {
										int labelWidth = Renderer.drawText(g, 38, listX + panelWidth - valueWidth - Renderer.originX,
												rowY + 28 - lineHeight - 1 - Renderer.originY + 2, 65536, 0, 0, 0);
										drawNumber(g, byteTableC[88 + slot * 5 + 2], labelWidth + Renderer.originX + 0 + 2,
												rowY + 28 - lineHeight - 0 - 1);
									}

									if (10 + slot < 21) {
										int labelWidth = Renderer.drawText(g, 37, listX + 4 + 28 - Renderer.originX,
												rowY + lineHeight - 1 - Renderer.originY + 2, 65536, 0, 0, 0);
										drawNumber(g, byteTableAK[10 + slot], labelWidth + Renderer.originX + 0 + 2,
												rowY + 28 - lineHeight - 0 - 1);
									}
								}

								rowY += 28;
								rowsDrawn++;
							}
						}
					}
				}

				if (currentTab == 0 || currentTab == 1 || currentTab == 2) {
					// The footer sits directly under the indexAw list rows, each 28 pixels high,
					// below the 92-pixel header.
					int footerY = Renderer.originY + 0 + 2 + 92 + indexAw * 28;
					int footerWidth = panelWidth - 2;
					g.setColor(16711680);
					g.fillRect(listX, footerY, panelWidth, 26);
					g.setColor(9043968);
					g.fillRect(listX, footerY + 1, panelWidth, 24);
					if ((indexAu & 268435456) != 0 && selectionDrawn) {
						Renderer.drawText(g, 21 + selectedSlot, listX + 1 - Renderer.originX, footerY - Renderer.originY + 3, 0,
								196608 | 16777216 | footerWidth, 0, 0);
					}
				}
			}

			int bottomY = 120 + indexAw * 28;
			int bottomWidth = panelWidth - 2;
			int bottomHeight;
			// When more than 30 pixels remain below the footer, the bottom bar is pinned 22 pixels
			// above the view bottom with a fixed height of 20 instead of following the list.
			if ((bottomHeight = panelHeight - (92 + indexAw * 28 + 26)) > 30) {
				bottomHeight = 20;
				bottomY = Renderer.viewHeight - 20 - 2;
			}

			if ((animTick & 256) == 0) {
				animTick |= 256;
				g.setColor(0);
				g.fillRect(listX, Renderer.originY + bottomY, panelWidth, bottomHeight);
			}

			bottomY += 3;
			Renderer.drawText(g, 48, listX + 1 - Renderer.originX, bottomY, 0, 65536 | 16777216 | bottomWidth, 0, 0);
			Renderer.drawText(g, 49, bottomWidth - Renderer.textWidth(0, 49) - 1, bottomY, 0, 65536 | 16777216 | bottomWidth, 0, 0);
			// animTick bit 1 shows message 41 and bit 2 shows message 42, in a box centred on the
			// panel and drawn over everything above.
			if ((animTick & 1) != 0 || (animTick & 2) != 0) {
				int boxX = Renderer.originX + 0 + 2;
				int boxY = Renderer.originY + 0 + 2;
				int messageId = (animTick & 1) != 0 ? 41 : 42;
				int messageWidth = Renderer.textWidth(0, messageId);
				g.setColor(16711680);
				g.fillRect(boxX + (panelWidth - (messageWidth + 16) >> 1), boxY + (panelHeight - 24 >> 1), 16 + messageWidth, 24);
				g.setColor(9043968);
				g.fillRect(boxX + (panelWidth - (messageWidth + 16) >> 1) + 2, boxY + (panelHeight - 24 >> 1) + 2,
						messageWidth + 16 - 4, 20);
				Renderer.drawText(g, messageId, boxX + (panelWidth - messageWidth >> 1) - Renderer.originX,
						boxY + 6 + (panelHeight - 24 >> 1) - Renderer.originY, 0, 0, 0, 0);
			}

			// Tab 3 replaces the slot list with the menu drawn by drawMenu, painted over the same
			// area.
			if (currentTab == 3) {
				int menuHeight = 26 + 28 * indexAw;
				g.setColor(0);
				g.fillRect(Renderer.originX + 0 + 2, Renderer.originY + 0 + 2 + 92, panelWidth, menuHeight);
				drawMenu(g);
			}
		}
	}

	public static final void handleKeyEvent(int keyCode, boolean isPressed) {
		if (checkValue15 == hashString(stringTable[15]) - clockOffset) {
			if ((indexAu & 134217728) != 0) {

				int tabCount = 1 + ((indexAu & 983040) >> 16);
				int currentTab = (indexAu & 15728640) >> 20;
				int lastSlot = (indexAu & '\uff00') >> 8;
				int selectedSlot = (indexAu & 255) >> 0;
				if (isPressed) {
					// hitCount is set to 4 after each accepted press, so further presses are
					// ignored until it drops back to zero.
					if (hitCount > 0) {
						return;
					}
					if ((Renderer.keyState & 2) != 0) {
						if ((animTick & 1) != 0 || (animTick & 2) != 0) {
							animTick = 0;
						}
						// Up key: inside the list it moves the selection, otherwise it switches to
						// the previous tab. On tab 3 the selection stays within entries 1 and 2.
						if ((indexAu & 268435456) != 0) {
							if (currentTab == 3) {
								if (selectedSlot > 1) {
									--selectedSlot;
								}
							} else {
								selectedSlot = findNextSlot(selectedSlot, lastSlot, -1, currentTab, 1);
							}
							indexAu &= -256;
							indexAu |= selectedSlot << 0;
							animTick &= -129;
							int ownedBefore = 0;

							// Count the owned slots before the selection so that the window start
							// indexAv scrolls up once the selection leaves the top of the window.
							for (int slot = 0; slot < selectedSlot; ++slot) {
								boolean owned = false;
								if (slot < 8) {
									owned = (byteTableAK[0] & 1 << slot) != 0;
								} else {
									owned = byteTableAK[10 + slot] != 0;
								}

								if (owned) {
									++ownedBefore;
								}
							}

							if (ownedBefore < indexAv) {
								--indexAv;
							}

							if (indexAv < 0) {
								indexAv = 0;
							}
						} else {
							animTick &= -193;
							--currentTab;
							// Clearing bits 20-23 and writing back only a positive tab means that
							// stepping back from tab 0 or 1 leaves tab 0.
							indexAu &= -15728641;
							if (currentTab > 0) {
								indexAu |= currentTab << 20;
							}
						}

						hitCount = 4;
					} else if ((Renderer.keyState & 4) != 0) {
						if ((animTick & 1) != 0 || (animTick & 2) != 0) {
							animTick = 0;
						}

						if ((indexAu & 268435456) != 0) {
							animTick &= -129;
							if (currentTab == 3) {
								if (selectedSlot < 2) {
									++selectedSlot;
								}
							} else {
								selectedSlot = findNextSlot(selectedSlot, lastSlot, 1, currentTab, 0);
							}

							indexAu &= -256;
							indexAu |= selectedSlot << 0;
							int ownedBefore = 0;

							for (int slot = 0; slot < selectedSlot; ++slot) {
								boolean owned = false;
								if (slot < 8) {
									owned = (byteTableAK[0] & 1 << slot) != 0;
								} else {
									owned = byteTableAK[10 + slot] != 0;
								}

								if (owned) {
									++ownedBefore;
								}
							}

							// Scroll the window down by one once the owned slots before the
							// selection fill the indexAw visible rows.
							if (ownedBefore >= indexAv + indexAw) {
								++indexAv;
							}
						} else {
							animTick &= -193;
							++currentTab;
							indexAu &= -15728641;
							// Moving right from the last tab stays on it: tabCount - 1 is written
							// instead.
							if (currentTab < tabCount) {
								indexAu |= currentTab << 20;
							} else {
								indexAu |= currentTab - 1 << 20;
							}
						}

						hitCount = 4;
					} else if ((Renderer.keyState & 8) != 0 || (Renderer.keyState & 16) != 0) {
						if (currentTab == 3) {
							animTick = 0;
							switch (selectedSlot) {
							case 1:
								if (!Assets.isActive()) {
									requestMenu(Renderer.screenId, 6);
								}
								break;
							case 2:
								indexAZ ^= 1;
							}
						}

						hitCount = 4;
					}
				} else if ((Renderer.keyState & 1) != 0) {
					if ((animTick & 1) == 0 && (animTick & 2) == 0) {
						int firstSlot;
						switch (currentTab) {
						case 0:
							if ((indexAu & 268435456) == 0) {
								indexAv = 0;
								indexAu &= -65536;
								// Activating a list sets the list-active bit and puts 11 into the
								// last-slot field, which is what 268439296 amounts to; the
								// selection then starts at the first available slot, or at 0 when
								// none exists.
								indexAu |= 268439296;
								if ((firstSlot = findNextSlot(-1, 11, 1, currentTab, 0)) < 0) {
									firstSlot = 0;
								}

								indexAu &= -256;
								indexAu |= firstSlot << 0;
								animTick &= -129;
							} else if (selectedSlot < 8) {
								if ((byteTableAK[0] & 1 << selectedSlot) != 0) {
									player.stateFlags &= -17;
									player.extraC = 0;
									byteTableAK[5] = (byte) selectedSlot;
									// Selecting an owned slot below 8 makes it the player's state
									// and clears the redraw bit for the equipped icon; selecting
									// an unowned one raises message 42.
									player.state = byteTableAK[5];
									animTick |= 1;
									animTick &= -17;
								} else {
									animTick |= 2;
								}
							} else if (byteTableAK[selectedSlot + 10] != 0) {
								byteTableAK[25] = (byte) selectedSlot;
								animTick |= 1;
								animTick &= -33;
							} else {
								animTick |= 2;
							}
							return;
						case 1:
							if ((indexAu & 268435456) == 0) {
								indexAv = 0;
								indexAu &= -65536;
								indexAu |= 268439296;
								if ((firstSlot = findNextSlot(-1, 11, 1, currentTab, 0)) < 0) {
									firstSlot = 0;
								}

								indexAu &= -256;
								indexAu |= firstSlot << 0;
								animTick &= -129;
							} else {
								animTick |= 2;
								if (selectedSlot >= 8 && byteTableAK[selectedSlot + 10] != 0) {
									byte itemType = byteTableC[(selectedSlot - 8) * 5 + 88 + 1];
									// Item types 12 and 14 do nothing unless bit 2 of
									// byteTableAK[0] is set.
									if (itemType == 12 && (byteTableAK[0] & 4) == 0) {
										return;
									}

									if (itemType == 14 && (byteTableAK[0] & 4) == 0) {
										return;
									}

									int value = byteTableAK[itemType];
									int limit = 0;
									// limit is the ceiling for the current value: 1 for types
									// 10-17, maxHealth for type 2, 60 for type 14, 100 for type 12
									// while HeroSprite.locked; any other type has limit 0, so
									// nothing is applied.
									if (itemType >= 10 && itemType < 18) {
										limit = 1;
									} else if (itemType == 2) {
										limit = player.maxHealth;
									}

									if (itemType == 14) {
										limit = 60;
									} else if (HeroSprite.locked && itemType == 12) {
										limit = 100;
									}

									if (value < limit) {
										if (itemType >= 10 && itemType < 18) {
											limit = byteTableC[(selectedSlot - 8) * 5 + 88 + 2];
											value += limit;
										} else if (itemType == 2) {
											// A type-2 item restores maxHealth * byteTableC[100] /
											// 99, halved unless HeroSprite.paused: maxHealth 100
											// with 99 in the table restores 50. The result is then
											// capped at that amount.
											limit = player.maxHealth * byteTableC[100] / 99;
											if (!HeroSprite.paused) {
												value += limit / 2;
											} else {
												value += limit;
											}
										}

										if (value > limit) {
											value = limit;
										}

										Renderer.writeShort(byteTableAK, itemType, (short) value);
										if (HeroSprite.locked && selectedSlot - 8 == 0) {
											HeroSprite.carrying = false;
											Renderer.writeShort(byteTableAK, 12, (short) value);
										}

										if (selectedSlot - 8 == 1) {
											HeroSprite.carrying = true;
											Renderer.writeShort(byteTableAK, 12, (short) 60);
										}

										// The stock counter at selectedSlot - 8 + 18 is
										// decremented on each use, except for the first item while
										// HeroSprite.locked.
										if (!HeroSprite.locked || selectedSlot - 8 >= 1) {
											--byteTableAK[selectedSlot - 8 + 18];
										}
										uiFlags |= 2;
										uiFlags |= 2;
										animTick &= -3;
										animTick |= 1;
									}
								}
							}

							return;
						case 2:
							if ((indexAu & 268435456) == 0) {
								indexAv = 0;
								indexAu &= -65536;
								indexAu |= 268439296;
								if ((firstSlot = findNextSlot(-1, 11, 1, currentTab, 0)) < 0) {
									firstSlot = 0;
								}

								indexAu &= -256;
								indexAu |= firstSlot << 0;
								animTick &= -129;
							}
							break;
						case 3:
							if ((indexAu & 268435456) == 0) {
								indexAv = 0;
								indexAu &= -65536;
								indexAu |= 268435968;
								indexAu &= -256;
								indexAu |= 1;
								animTick &= -129;
							} else {
								indexAv = 0;
								indexAu &= -65536;
								indexAu &= -268435457;
							}
							break;
						case 4:
							showMessage(280);
							break;
						case 5:
							showMessage(278);
							return;
						case 6:
							MainApp.game = null;
							SmsMenuCanvas.busy = true;
							MainApp.game = new SmsMenuCanvas();
							MainApp.game.enter(7, null, null, null, false, 1);
						}

						return;
					}

					if ((animTick & 1) != 0) {
						// The mask clears the list-active bit and bits 0-15; the following line
						// writes tabCount and currentTab into them.
						indexAu &= -268500992;
						indexAu |= tabCount << 8 | currentTab << 0;
						animTick &= -129;
					}

					if ((animTick & 1) != 0 || (animTick & 2) != 0) {
						animTick = 0;
						return;
					}
				} else if (keyCode == 42) {
					animTick = 0;
					if ((indexAu & 268435456) != 0) {
						indexAu &= -268500992;
						indexAu |= tabCount << 8 | currentTab << 0;
						animTick &= -129;
					} else {
						nextScreen = 1;
						updateLevelState();
					}
				}

			}
		}
	}

	/**
	 * Walks from index in steps of one until it finds a slot available on menuType, using the same
	 * slot rules as drawPanel; it returns index unchanged when nothing is found. With edgeMode
	 * above zero, stepping below 0 also returns index.
	 */
	public static final int findNextSlot(int index, int maxSlot, int step, int menuType, int edgeMode) {
		if (checkValue3 == hashString(stringTable[3]) - clockOffset) {
			boolean found = false;
			int slot = index;

			do {
				boolean available = false;
				if (step < 0) {
					--slot;
				} else {
					++slot;
				}

				if (edgeMode > 0 && slot < 0) {
					return index;
				}

				if (slot < 8) {
					if (menuType == 0) {
						available = (byteTableAK[0] & 1 << slot) != 0;
					}
				} else if (10 + slot < 25) {
					if (10 + slot >= 21) {
						if (menuType == 2) {
							available = byteTableAK[10 + slot] != 0;
						}
					} else if (menuType == 0 || menuType == 1) {
						available = byteTableAK[10 + slot] != 0;
					}
				}

				if (available) {
					found = true;
				}
			} while (!found && slot <= maxSlot && slot >= 0);

			if (found) {
				return slot;
			} else {
				return index;
			}
		} else {
			return 0;
		}

	}

	/**
	 * Enabling requires a non-zero duration and sets uiFlags bit 16; bit 32 records that this call
	 * set player state bit 2, so disabling clears that bit only in that case. Units 1-16 with
	 * state bit 8 follow the same toggle.
	 */
	public static final void applyMode(boolean isEnabled, int duration, boolean modifyPlayer) {
		if (checkValue5 == hashString(stringTable[5]) - clockOffset) {
			if (isEnabled) {
				if (duration == 0) {
					return;
				}

				frameCount = duration;
				uiFlags |= 16;
				if (modifyPlayer && (player.stateFlags & 2) == 0) {
					uiFlags |= 32;
					player.stateFlags |= 2;
				}
			} else {
				if ((uiFlags & 32) != 0) {
					player.stateFlags &= -3;
				}

				uiFlags &= -49;
			}

			for (int index = 0; index < 16; ++index) {
				Sprite2 unit = (Unit) units[1 + index];
				if ((unit.stateFlags & 8) != 0) {
					if (isEnabled) {
						unit.stateFlags |= 2;
					} else {
						unit.stateFlags &= -3;
					}
				}
			}
		}

	}

	public static final void scrollHud() {
		if (checkValue5 == hashString(stringTable[5]) - clockOffset) {
			hudOffsetX = Renderer.random(-1, 1);
			hudOffsetY -= hudOffsetX;
		}

	}

}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Most public methods start with a guard check and return at once (false or 0 where a value is
 * expected) if the matching guard no longer equals the checksum of its guardKeys entry minus
 * guardBase.
 */
public final class GameCanvas extends Canvas implements GameListener2, Runnable
{
    public static int mode;
    public static int phase;
    public static Sprite backgroundSprite;
    public static Sprite2 cursorEntity;
    public static int timer;
    public static Sprite effectSprite;
    public static int[] tileData;
    public static short[] tileMap;
    public static int mapWidth;
    public static byte[] collisionData;
    public static short[] levelTable;
    public static byte[] levelBytes;
    public static char[] textBuffer;
    public static int[] textOffsets;
    public static Sprite2[] entities;
    public static int[] eventTable;
    public static int[] eventArgs;
    public static short[] objectTypes;
    public static short[] objectData;
    public static byte[] objectFlags;
    public static int objectCount;
    public static int activeObject;
    public static short[] triggerData;
    public static int[] triggerArgs;
    public static int gameFlags;
    public static int gameState;
    public static int countdown;
    public static Player player;
    public static int[] drawList;
    public static int drawCount;
    public static int pendingEvent;
    public static int eventDelay;
    public static char[] dialogText;
    public static int[] dialogLines;
    public static int savedSlot;
    public static int elapsed;
    public static int shakeX;
    public static int shakeY;
    public static int cooldown;
    public static int menuTimer;
    public static int menuSelection;
    public static int fadeColor;
    public static int selectorValue;
    public static int lastSelectorValue;
    public static int messageId;
    public static int frameIndex;
    public static boolean[] iconVisibility;
    public static byte[] vars;
    public static int startPosition;
    public static int eventParam;
    public static int startParam;
    public static int options;
    private static String[] guardKeys;
    private static long guardBase;
    private int hash;
    // integrity guards, compared against checksums of guardKeys
    private static long selectorGuard = 64435072;
    private static int slotGuard = 554865183;
    private static int depthGuard = -78982350;
    private static long paintGuard = 3173054;
    private static long updateGuard = -2120593996;
    private static int optionsGuard = 1402451375;
    private static int stateGuard = 1925190089;

    public static final void drawSelector( final Graphics g_in,
                                           final int value,
                                           final int x,
                                           int y ) {
        // Skip the drawing when the checksum of guardKeys[1] minus guardBase does not match.
        if( selectorGuard != checksum( guardKeys[ 1 ] ) - guardBase ) return;
        g_in.setColor( 0x000000 );
        g_in.fillRect( Engine.screenX + ( Engine.screenWidth >> 1 ) - 18, Engine.screenY + y, 37, 16 );
        // The box area is cleared on every call, so the red border appears only on the call where
        // value/16 differs from the last drawn value. It is not redrawn on later calls with the
        // same value.
        if( lastSelectorValue != value / 16 ) {
            int _x = Engine.screenX + ( Engine.screenWidth >> 1 ) - 17;
            int _y = Engine.screenY + y;
            int _xx = _x + 35;
            int _yy = _y + 14;
            g_in.setColor( 0xff0000 );
            g_in.drawLine( _x, _y, _xx, _y );
            g_in.drawLine( _x, _y, _x, _yy );
            g_in.drawLine( _xx, _y, _xx, _yy );
            g_in.drawLine( _x, _yy, _xx, _yy );
            lastSelectorValue = value / 16;
        }
        y += 2;
        // The value is shown in units of 16. For example, 100 is drawn as 6.
        Engine.drawNumber( g_in, value / 16, x + 5, y, 2, false, -1, 0 );
    }
	
	public static final void reset() {
		if( stateGuard != checksum( guardKeys[ 16 ] ) - guardBase ) return;
		elapsed = 0;
		gameFlags &= ~0x400004;
		gameFlags |= 2;
		// Each frame the list is refilled with one entry for the player, one for each active actor
		// below layer 1024, and the entries added by exportSlots.
		drawList = new int [51];
		drawCount = 0;
		player.placeAtSpawn();
		resetView();
		gameState = 1;
		messageId = -1;
		updateLevelState();
		clearSlots();
		if( ( gameFlags & 1 ) != 0 ) {
			Engine.keyBits = 0;
		}
		gameFlags &= ~1;
		int slot = 0;
        // Move to the scene in Engine.pendingScene if one is queued. Otherwise start with the menu
        // state reset.
        if ( Engine.pendingScene != -1 ) {
        	requestMenu( Engine.pendingScene, 2 );
        }
		else {
			resetMenu();
		}
        if ( (gameFlags & 4096) != 0 ) {
            updateCharges();
            gameFlags |= 0x80000;
        }
		if ( Engine.runScript( vars, Engine.eventIds[ 22 ], 1, 1, startParam ) ) {
			updateCharges();
		}
	}
	
	public static final void processKeys() {
		if( stateGuard != checksum( guardKeys[ 16 ] ) - guardBase ) return;
		// Only one key press is handled per call. The flag is cleared first, so the same key is
		// not handled again.
		if ( !Engine.keyPressed ) {
			return;
		}
		Engine.keyPressed = false;
        // While a dialog is open (flag 128), every key goes to the dialog, and nothing below runs.
        if( ( gameFlags & 128 ) != 0 ) {
			Engine.handleDialogKey( Engine.lastKey );
			return;
		}
        if( gameState == 11 ) {
			handleMenuKey( Engine.lastKey, false );
			return;
		}
        if( gameState != 1 && gameState != 10 ) {
			return;
		}
        // Key code 42 is the '*' key in Canvas. It pauses only while no dialog or special mode is
        // active.
        if( Engine.lastKey == 42 && gameState != 9 && Engine.inputMode != 2 && player.action != 3 ) {
            // levelTable has 8 shorts per level, and field 3 holds flags. When bit 0x200 is set,
            // pausing is blocked, and event 280 is queued instead.
            if( ( levelTable[ vars[ 8 ] * 8 + 3 ] & 0x200 ) == 0 || ( ( gameFlags & 128 ) != 0 ) ) {
                menuSelection = 0;
                gameState = 11;
                menuTimer = 0;
            }
            else {
                eventDelay = 0;
                pendingEvent = 280;
            }
            return;
        }
        if( Engine.lastKey == 8 && Engine.selectedTarget != -1 && ( gameFlags & 128 ) == 0 && ( gameFlags & 2097152 ) != 0 && cooldown <= 0 && pendingEvent == -1 ) {
            eventDelay = 0;
            int target = ( ( Engine.selectedTarget & 65535 ) >> 0 );
            // Events for targets are numbered from 262 upward. The low 12 bits of the target are
            // used, so target 5 gives event 267.
            pendingEvent = 262 + ( target & 4095 );
            int event;
            // If lookupEvent returns -2, or the script takes the event, the queued event is
            // dropped.
            if( ( event = lookupEvent( 0, pendingEvent ) ) == -2 || Engine.runScript( vars, pendingEvent - 262, 0, 1, eventParam ) ) {
                pendingEvent = -1;
                return;
            }
            if( event > -1 ) {
            	pendingEvent = event;
            }
        }
	}
	
	public static final boolean update() {
		if( updateGuard != checksum( guardKeys[ 9 ] ) - guardBase ) return false;
		if( ( AppState.flags & 65536 ) != 0
				&& ( gameFlags & 6144 ) != 6144
					&& requestMenu( Engine.pendingScene, 6 ) ) {
			AppState.flags &= ~65536;
		}
		// Variable 27 counts up once every 16 frames.
		if( Engine.frameCount % 16 == 0 ) {
            int val = Engine.getValue( vars, 27 );
            val++;
            Engine.setValue( vars, 27, val );
        }
		processKeys();
		if( ( gameFlags & 128 ) != 0 ) {
			if ( Engine.isDialogFinished() ) {
                endTurn( true );
            }
            else {
                Engine.syncText( dialogText, dialogLines );
                switch( Engine.dialogState ) {
                	case 31:
                		reloadPortraits();
                		Engine.dialogState = 34;
                		break;
                    case 33:
                        applyDialogResult( Engine.dialogArg, Engine.dialogParams >> 8 & 255, Engine.dialogParams & 255,
                           ( Engine.dialogParams >> 16 & 255 ) == 0 );
                        break;
                }
            }
        }
		// While a dialog is open, the rest of the update is skipped until the dialog sets bit 1 of
		// Engine.dialogFlags.
		if( ( gameFlags & 128 ) != 0
		    && ( ( gameFlags & 128 ) == 0
		         || ( gameFlags & 128 ) != 0 && ( Engine.dialogFlags & 1 ) == 0 ) ) {
			return false;
		}
		switch( gameState ) {
        	case 0:
        		updateMenu();
        		return true;
        	case 4:
        		AppState.nextState = 7;
        		AppState.flags |= 0x400a;
        		exitToScreen();
        		return true;
        	case 5:
        	{
        		unloadLevel( false );
        		// Variable 27 is read before the level reload and written back afterwards, so
        		// loadLevel does not reset its count.
        		int val = Engine.getValue( vars, 27 );
        		loadLevel( startPosition, 0 );
        		Engine.setValue( vars, 27, val );
        		resetSlots();
        		player.resetState();
        		setTransition( 1 );
        		gameState = 0;
        		gameFlags &= ~0x10;
        		return true;
        	}
        	case 7:
        	{
        		gameFlags &= ~8;
        		unloadLevel( false );
        		// The current slot 6 value moves to slot 7. Slot 6 then takes the low 9 bits of
        		// savedSlot.
        		setSlot( 7, getSlot( 6 ) );
        		setSlot( 6, savedSlot & 0x1ff );
        		setTransition( 1 );
        		gameState = 0;
        		return true;
        	}
        	case 8:
        	{
        		saveState();
        		AppState.nextState = 2;
        		AppState.flags |= 0xa;
        		exitToScreen();
        		return true;
        	}
            case 11:
		        if( cooldown > 0 ) {
		            cooldown--;
		        }
		        if( ( Engine.keyBits & 2 ) != 0 ) {
		            handleMenuKey( 1, true );
                }
            	else if( ( Engine.keyBits & 4 ) != 0 ) {
		            handleMenuKey( 6, true );
                }
            	else if( ( Engine.keyBits & 8 ) != 0 ) {
		            handleMenuKey( 2, true );
                }
            	else if( ( Engine.keyBits & 16 ) != 0 ) {
		            handleMenuKey( 5, true );
		        }
                return false;
            case 9:
            	// State 9 sets flag 0x40000 and then runs the normal in-game update below.
            	gameFlags |= 0x40000;
            	// fall through to the in-game update
            case 1:
            case 10:
            	if( ( gameFlags & 4 ) == 0 ) {
					if( cooldown > 0 ) {
						cooldown--;
					}
					updateSlots();
					// eventDelay counts down and is held at 0. Idle triggers run only once it
					// reaches 0 and neither flag 2 nor flag 512 is set.
					eventDelay--;
					if( eventDelay <= 0 ) {
						eventDelay = 0;
						if( ( gameFlags & 514 ) == 0 ) {
							triggerIdle();
						}
					}
					if( ( gameFlags & 128 ) != 0 ) {
						return false;
					}
					if( ( gameFlags & 16 ) != 0 ) {
						countdown--;
						// Only a countdown that lands exactly on 0 finishes. A value already at 0
						// or below keeps decreasing.
						if( countdown == 0 ) {
							countdown = 0;
							finishCountdown( false, 0, false );
						}
					}
					drawCount = 0;
					if( ( gameFlags & 4 ) == 0 ) {
						player.update();
                    }
					player.updateHeading( false );
					player.screenX = Engine.toScreenX( 0, player.posX );
					player.screenY = Engine.toScreenY( 0, player.posY );
					// draw list entry: slot in bits 0-6, x in bits 7-17, y in bits 18-28
					drawList[ drawCount++ ] = ( ( player.posX >> 8 ) & 2047 ) << 7
							| ( ( player.posY >> 8 ) & 2047 ) << 18
							| ( player.slot & 127 ) << 0;
					// vars[9] is reset before the actors step. In state 10 it is then compared
					// with the count that lookupEvent(6, ...) expects for slot 6.
					vars[ 9 ] = 0;
					for( int j = 0; j < 16; j++ ) {
						Actor sp;
						if( ( ( sp = (Actor) entities[ 1 + j ] )
								.flags & 8 ) != 0 ) {
				            sp.step();
							if( ( sp.flags & 8 ) != 0 ) {
								sp.screenX = Engine.toScreenX( 0, sp.posX );
								sp.screenY = Engine.toScreenY( 0, sp.posY );
								// Actors on layer 1024 or above stay out of the sorted list.
								// paint2 draws them later, on top.
								if( sp.layer < 1024 ) {
									drawList[ drawCount++ ] = ( ( sp.posX >> 8 ) & 2047 ) << 7
											| ( ( sp.posY >> 8 ) & 2047 ) << 18
											| ( sp.slot & 127 ) << 0;
								}
							}
						}
					}
					if( gameState == 10 ) {
						final int s = getSlot( 6 );
						final int st = lookupEvent( 6, s );
						if( vars[ 9 ] == st ) {
							completeSlot( 6, s );
							clearDeadMonsters();
							updateLevelState();
						}
					}
					// Flag 64 tells paint2 that at least one game update has run. The scene is not
					// drawn before this.
					gameFlags |= 64;
					if( ( gameFlags & 8 ) != 0 ) {
						gameState = 7;
						return false;
					}
            	}
				break;
            default:
            	return false;
        }
		return false;
	}
	
	public static final void resetSlots() {
		if( slotGuard != checksum( guardKeys[ 4 ] ) - guardBase ) return;
		vars[ 5 ] = 0;
		// Slots 6 and 7 are loaded from fields 6 and 7 of the current level's row in levelTable.
		setSlot( 6, levelTable[ vars[ 8 ] * 8 + 6 ] );
		setSlot( 7, levelTable[ vars[ 8 ] * 8 + 7 ] );
	}

	public static final void paint2( final Graphics g ) {
		if( paintGuard != checksum( guardKeys[ 7 ] ) - guardBase ) return;
		Engine.syncText( dialogText, dialogLines );
		if( ( gameFlags & 1024 ) != 0 ) {
			g.setColor( fadeColor );
			g.fillRect( Engine.screenX, Engine.screenY, Engine.screenWidth, Engine.screenHeight );
			g.setColor( 16777215 );
			g.drawString( "请稍候", ( Engine.canvasWidth - AppState.font.stringWidth( "请稍候" ) ) / 2, Engine.canvasHeight - 60, 0 );
			gameFlags |= 2097152;
		}
		if( ( gameFlags & 128 ) != 0 ) {
			Engine.dialogFlags |= 1;
		}
		// The world is drawn only in the play states 1, 9 and 10, and only after update has set
		// flag 64.
		if( ( gameState == 1 || gameState == 9 || gameState == 10 ) && ( gameFlags & 64 ) != 0 ) {
			gameFlags &= ~1024;
			if( ( gameFlags & 67108864 ) == 0 ) {
				Engine.drawMap( 0, g, shakeX, shakeY, false );
				drawCount = exportSlots( drawCount );
				drawSorted( g, drawCount );
				if( ( gameFlags & 67108864 ) == 0 ) {
					for( int j = 0; j < 16; j++ ) {
						Actor sp;
						if( ( ( sp = (Actor) entities[ 1 + j ] ).flags & 8 ) != 0
								&& sp.layer >= 1024 ) {
							sp.draw( g );
						}
					}
				}
				if( messageId != -1 ) {
					paintHud( g );
				}
				shakeY = 0;
				shakeX = 0;
				drawEffects( g, 0 );
				Engine.drawFade( g, fadeColor );
				if( ( gameFlags & 16777216 ) != 0 ) {
					// This clears flag 16777216, so the full-screen fill happens on one frame
					// only.
					gameFlags &= 0xfeffffff;
					g.setColor( fadeColor );
					g.fillRect( Engine.screenX, Engine.screenY, Engine.screenWidth, Engine.screenHeight );
				}
				if( ( levelTable[ vars[ 8 ] * 8 + 3 ] & 0x2000 ) != 0 ) {
					drawSelector( g, selectorValue, ( Engine.screenWidth >> 1 ) - 10, Engine.selectorY );
				}
				boolean b = true;
				if( ( levelTable[ vars[ 8 ] * 8 + 3 ] & 0x200 ) != 0 ) {
					b = false;
				}
				// A ring of the last 5 painted frames. The shop icon is shown only when none of
				// those frames had level flag 0x200 set.
				iconVisibility[ frameIndex++ % 5 ] = b;
				if( gameState != 9 && Engine.inputMode != 2 && player.action != 3
						&& iconVisibility[ 0 ] && iconVisibility[ 1 ] && iconVisibility[ 2 ] && iconVisibility[ 3 ] && iconVisibility[ 4 ] ) {
                    MainApp.drawShopIcon( g, 5, Engine.canvasHeight - 40 );
                }
				gameFlags &= ~2;
			}
			else {
				g.setColor( fadeColor );
				g.fillRect( Engine.screenX, Engine.screenY, Engine.screenWidth, Engine.screenHeight );
				drawSorted( g, 1 );
			}
		}
		else if( gameState == 11 ) {
			gameFlags &= ~1024;
			if( ( AppState.flags & 524288 ) != 0 ) {
				menuTimer = 0;
			}
			if( ( gameFlags & 128 ) == 0
					|| ( AppState.flags & 524288 ) != 0 ) {
				drawPauseMenu( g );
			}
			gameFlags &= ~2;
		}
		if( ( gameFlags & 128 ) != 0 ) {
			Engine.drawDialog( g, Engine.frameCount, 0, Engine.screenHeight - Engine.dialogHeight, 0 );
			Engine.syncText( dialogText, dialogLines );
			drawPortrait( g );
		}
	}
	
	/**
	 * Depth is the y field (bits 18-28) of a draw list entry. Slot entries (index 17 to 46) with
	 * value 1 in bits 29-31 get depth 1025, so they sort after every entry with y up to 1024.
	 */
	public static final int getDepth( final int i ) {
		if( depthGuard != checksum( guardKeys[ 6 ] ) - guardBase ) return 0;
		if( ( ( i >> 0 ) & 127 ) >= 17 && ( ( i >> 0 ) & 127 ) < 47
				&& ( ( i >> 29 ) & 7 ) == 1 ) {
			return 1025;
		}
		return ( i >> 18 ) & 2047;
	}
	
	public static final void drawSorted( final Graphics g, final int s ) {
		if( stateGuard != checksum( guardKeys[ 16 ] ) - guardBase ) return;
		// order the draw list by depth
		for( int i = 0; i < s - 1; i++ ) {
			for( int j = i + 1; j < s; j++ ) {
				final int first = drawList[ i ];
				final int second = drawList[ j ];
				if( getDepth( first ) > getDepth( second ) ) {
					drawList[ i ] = second;
					drawList[ j ] = first;
				}
			}
		}
		for( int i = 0; i < s; i++ ) {
			final int entry = drawList[ i ];
			final int index = ( entry >> 0 ) & 127;
			final int x = ( entry >> 7 ) & 2047;
			final int y = ( entry >> 18 ) & 2047;
			
			// Indexes 0 to 16 are entities (player and actors). Indexes 17 to 46 map to slots 0 to
			// 29. Higher indexes are not drawn.
			if( index < 17 ) {
				entities[ index ].draw( g );
			}
			else if( index < 47 ) {
				drawSlot( g, index - 17, x, y );
			}
		}
	}

public static final void drawMenu( Graphics g ) {
    if( optionsGuard != checksum( guardKeys[ 14 ] ) - guardBase ) return;
    int top = 0;
    int i = 0;
    // The low 8 bits of menuSelection pick which row shows its arrows: 1 for sound, 2 for the
    // options bit.
    int menu = ( menuSelection & 255 ) >> 0;
    int width1 = Engine.textWidth(0, 46);
    int width2 = Engine.textWidth(0, 47);
    int width = 0;
    if (width1 > 0) {
        width = width1;
    }
    if( width2 > width ) {
        width = width2;
    }
    // The widest label, the widest value text, an arrow glyph and 22 pixels of spacing make up the
    // width used to centre the menu.
    int textWidth = width + Math.max( Engine.textWidth(0, 44), Engine.textWidth(0, 45) ) + Engine.drawChar( (Graphics) null, (char) 179, 0, 0, 0, -1 ) + 10 + 12;
    int offsetX = Engine.screenWidth - textWidth >> 1;
    int h = Engine.screenHeight - 0 - 4 - 26;
    h += 94;
    int offsetY = h >> 1;
    offsetY -= 10;
    int x = offsetX;
    int y = offsetY;
    Engine.drawText( g, 46, x, y, 0, 0, 0, 0 );
    // Passing a null Graphics only measures the glyph and advances x. This keeps both rows laid
    // out the same whether or not their arrows are drawn.
    x = Engine.drawChar( menu != 1 ? (Graphics) null : g, (char) 179, x + ( width + 10 ), y, 0, -1 );
    x += 4;
    x = Engine.drawText( g, !Sound.isMuted() ? 44 : 45, x, y, 65536, 0, 0, 0 );
    x += 4;
    Engine.drawChar( menu != 1 ? (Graphics) null : g, (char) 177, x, y, 0, -1 );
    y = offsetY + 21;
    x = offsetX;
    Engine.drawText( g, 47, x, y, 0, 0, 0, 0 );
    x = Engine.drawChar( menu != 2 ? (Graphics) null : g, (char) 179, x + ( width + 10 ), y, 0, -1 );
    x += 4;
    x = Engine.drawText( g, ( options & 1 ) != 0 ? 44 : 45, x, y, 65536, 0, 0, 0 );
    x += 4;
    Engine.drawChar( menu != 2 ? (Graphics) null : g, (char) 177, x, y, 0, -1 );
}
}

import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements GameListener2, Runnable {
   /**
    * Counts paint calls made while initState is below 1. Each such call decodes
    * stringTable[callCount] in place and then increments it, so after 20 splash paints every entry
    * has been rewritten exactly once and later paints leave the table alone.
    */
   private int callCount = 0;
   /**
    * Target length of one splash frame in milliseconds, 64 from the constructor. run sleeps out
    * whatever part of the frame the repaint did not use, and adds this amount to clockOffset for
    * every frame the canvas was shown.
    */
   private int frameInterval;
   /**
    * run keeps the splash up until clockOffset reaches this value, 2048 from the constructor.
    * Since clockOffset starts at 0 and grows by exactly 64 per shown frame, the loop ends after 32
    * shown frames with clockOffset at exactly 2048, the amount every guard then subtracts.
    */
   private long splashDuration;
   /**
    * Horizontal counter for the scrolling screens of states 4 and 7: drawState moves it one pixel
    * left per frame and wraps it back to the screen width. The credit lines are placed by creditsY
    * and centred on their own width, not by this value.
    */
   public static int creditsX;
   public static int creditsY;
   /**
    * Elapsed splash time in milliseconds, reset to 0 by the constructor and raised only while the
    * canvas is shown. Every guard compares checkValueN with hashString(stringTable[N]) minus this
    * value, so changing frameInterval or splashDuration changes what all guards compare against.
    */
   private static long clockOffset;
   /**
    * Owning MIDlet, set by the constructor. startApp casts it to MainApp, getActiveDisplayable
    * reads its Display, and initStrings calls notifyDestroyed on it when the embedded data cannot
    * be read.
    */
   private static MIDlet midlet;
   /**
    * Splash image built from the decrypted data after its first 80 bytes. paint centres it on a
    * black screen while initState is below 1; initStrings ends the MIDlet if it cannot be created.
    */
   private Image image;
   /**
    * Required first byte of the blob handed to decryptData; a blob whose byte 0 differs, or which
    * is shorter than 36 bytes, makes decryptData throw IllegalArgumentException before any
    * hashing.
    */
   private byte fillByte = 2;
   /**
    * RC4 permutation of 256 bytes, filled by initRc4 and swapped in place by rc4Crypt. Entries are
    * signed bytes, so every index taken from them is masked with 255.
    */
   private final byte[] byteBuffer = new byte[256];
   /**
    * RC4 i and j indexes. rc4Crypt loads them at entry and stores them back on return, so one
    * keystream can be applied to data in several calls; initRc4 resets both to 0.
    */
   private int rc4I;
   private int rc4J;
   /**
    * SHA-1 chaining values H0 to H4. resetSha1 loads the standard initial words, processBlock adds
    * each block's result into them, and finishHash writes them out big-endian as the 20-byte
    * digest.
    */
   private int sha1H0;
   private int sha1H1;
   private int sha1H2;
   private int sha1H3;
   private int sha1H4;
   /**
    * Number of message bits already compressed. processBlock adds 512 per 64-byte block, and
    * finishHash adds blockOffset times 8 to form the 64-bit length written at the end of the
    * padding.
    */
   private long byteCount;
   /**
    * Bytes waiting in blockBuffer for the next 64-byte block; between updateHash calls it stays in
    * the range 0 to 63, and finishHash places the 0x80 padding byte at this position.
    */
   private int blockOffset;
   /**
    * Partial-block buffer for SHA-1. finishHash sets it and wordSchedule to null after the final
    * block, so a second finishHash only rewrites the stored H values, and resetSha1 must run
    * before another hash starts.
    */
   private byte[] blockBuffer;
   /**
    * Eighty-word SHA-1 message schedule reused by every processBlock call: words 0 to 15 come from
    * the block, the rest are expanded from them.
    */
   private int[] wordSchedule;
   /**
    * 0 during the splash and 1 after run calls incrementInit. paint decodes and draws only below
    * 1, while timeMillis, getResource and getActiveDisplayable return 0 or null until it reaches
    * 1.
    */
   private static int initState;
   /**
    * Stored guard values: checkValueN is compared with hashString(stringTable[N]) - clockOffset at
    * the top of the methods that use it, and a mismatch makes the method return its default. Their
    * declared types alternate between int and long; the int ones widen to long in that comparison.
    */
   private static int checkValue0 = 1331176088;
   private static long checkValue1 = 64435072L;
   private static int checkValue2 = 1502213064;
   private static long checkValue3 = 456141970L;
   private static int checkValue4 = 554865183;
   private static long checkValue5 = 1402451375L;
   private static int checkValue6 = -78982350;
   private static long checkValue7 = 3173054L;
   private static int checkValue8 = 466154193;
   private static long checkValue9 = -2120593996L;
   private static int checkValue10 = 1335978771;
   private static long checkValue11 = 554865183L;
   private static int checkValue12 = 3172254;
   private static long checkValue13 = -118896482L;
   private static int checkValue14 = 1402451375;
   private static long checkValue15 = -2085318102L;
   private static int checkValue16 = 1925190089;
   private static long checkValue17 = -1327926318L;
   private static int checkValue18 = -1276212828;
   private static long checkValue19 = 1788025160L;
   /**
    * Starts at -1 and is raised by initScreen for states 0, 1 and 2. layoutElements uses the
    * values 0 and 1 to choose between two loose overlay images when the overlay id is 51.
    */
   public static byte keyCode;
   public static int keyState;
   /**
    * Track id last handed to Assets.playMusic, or -1. startPendingMusic skips a looping request
    * for this same id, and resetMusic or requestMusic option 4 clears it so the next request
    * restarts playback.
    */
   private static int playingMusicId;
   private static int musicFlags;
   /**
    * Sprite shared by the menu screens for the header strip, the selection bar, the yes/no marker
    * and the ticker track; drawScreen and drawScrollTrack cut fixed regions out of its first
    * image, and release frees it.
    */
   public static Sprite backdrop;
   public static Sprite logoSprite;
   /**
    * Animated sprite shown on the state 2 title screen, created by initMode and advanced one frame
    * per drawState call; release frees it together with the resource currentLevel.
    */
   public static Sprite2 currentPlayer;
   /**
    * Resource handle loaded by initMode for currentPlayer's animation data and released with type
    * 3 when the title screen is torn down.
    */
   public static int currentLevel;
   public static Sprite firstEndingIcon;
   public static Sprite secondEndingIcon;
   /**
    * Per-screen menu state of 33 ints built by initScreen: [0] and [1] the confirm and back target
    * states, [3] feature bits, [4] key options, [7] a countdown, [13] the body text id, [14] an
    * item or line count, [15] the scroll line, [16] and [17] the list origin, [18] the selection,
    * [20] to [22] ticker setup, [25] the music track, [26] to [29] ticker state and [32] the font.
    */
   public static int[] cellTable;
   /**
    * Menu entries. In state 3 each short packs a target state in the high byte and a text id in
    * the low byte, e.g. 1284 = 5 << 8 | 4 opens state 5 under text 4; state 11 stores plain option
    * ids 3 and 4 instead.
    */
   public static short[] itemFlags;
   public static int frameCounter2;
   public static char[] altText;
   /**
    * Nine shorts per menu state, read by initScreen at state * 9: targets, title text, music,
    * background choice and body text.
    */
   public static short[] screenTable;
   /**
    * Five ints per monster id; buildQueue tests bit 1 of the fifth int (kind 2) and bit 2 (uiFlags
    * 2048 when met).
    */
   public static int[] buffer;
   /**
    * Two ints per object id; bit 16384 of the first keeps that object out of the spawn queue.
    */
   public static int[] objectTypeFlags;
   /**
    * Pairs of resource ids per kind, passed to Renderer.loadResource by initBanks for kinds 0 to 3
    * and by tryQueue for the others.
    */
   public static short[] animationTable;
   /**
    * Per-direction offset handed with transform bit 1 << dir to Sprite2.setTransform by
    * setMonsterSprite.
    */
   public static short[] animationRows;
   public static byte[] directionTable;
   /**
    * Records of 17 bytes per monster id: byte 0 its kind, byte 5 its hit value, byte 8 a linked
    * item (-1 for none) and byte 13 a linked monster (-1 for none).
    */
   public static byte[] monsterData;
   /**
    * Records of 5 bytes per object id; byte 0 gives the object's kind for tryQueue.
    */
   public static byte[] actorData;
   public static short[] transitionTable;
   /**
    * Eight shorts per row. The row at slotData[8] describes the current stage (field 3 flags, 4 a
    * cell parameter, 5 a focus item, 6 and 7 starting cells), and every row is also a trigger in
    * applyStageTrigger (field 0 type, 1 id, 2 delta).
    */
   public static short[] stageTable;
   /**
    * Sprite id per speaker letter, -1 where a letter has no portrait; its length also sizes
    * speakerPortraits in resetState.
    */
   public static byte[] portraitIds;
   /**
    * Script records of 16 bytes each, starting at script id 272, read by reloadPortraits and
    * resolveScriptCheck.
    */
   public static byte[] scriptTable;
   /**
    * Mixed equipment table: 9 bytes per weapon from 0 (byte 4 damage, byte 6 read as a label flag
    * and as a cap), per-direction offsets at 72 and 80, item records of 5 bytes from 88, the heal
    * factor at 100 and tab text ids from 123.
    */
   public static byte[] equipmentData;
   /**
    * Set to -1 at class load, so -1 is the starting "no music pending" value. Any real track id
    * stored here should stay non-negative so it can be told apart from that value.
    */
   public static int pendingMusicId;
   /**
    * Speaker-name text captured from loadText(263) by loadGameTables; drawLabel sets it as
    * Renderer's text only while drawing a name plate.
    */
   public static char[] charBuffer;
   public static int[] speakerNameOffsets;
   /**
    * Seventeen unit slots: 0 holds the HeroSprite from createPlayer, 1 to 16 the pooled Unit
    * objects from initSpawnQueue. drawList entries with an index below 17 point into this array.
    */
   public static Sprite2[] units;
   /**
    * Three UI sprites loaded by initBanks: [1] the digit strip drawNumber cuts from, [2] the
    * portrait frame on the pause panel; clearTables releases them.
    */
   public static Sprite[] banks;
   /**
    * Four ints passed to the hero's initFromRecord; createPlayer zeroes the first two before the
    * call.
    */
   public static int[] bankStatus;
   public static int[] hitCells;
   /**
    * Resource handle per kind (35 entries), -1 when not loaded. Entries 0 to 3 come from
    * initBanks, the rest from tryQueue, and effect slots look up their art here by bank number.
    */
   public static int[] kindAnimations;
   /**
    * Effect slots: x, y and packed info per slot (layout noted in addSlot); an info value of -1
    * marks a free slot.
    */
   public static short[] effectX;
   public static short[] effectY;
   public static int[] effectInfo;
   /**
    * Number of live effect slots; addSlot refuses new effects once it equals effectInfo.length,
    * and updateSlots lowers it when a one-shot effect ends.
    */
   public static int activeSlots;
   /**
    * Kind id per load slot, -1 when free; at most 13 kinds can be given art per level, and
    * spawnUnit searches it for linked items.
    */
   public static byte[] loadedKinds;
   /**
    * Load slot per kind, -1 while the kind has none; tryQueue fills it and runPhase drops the
    * array after loading.
    */
   public static byte[] kindSlots;
   public static int spareCount;
   public static int limitS;
   public static int limitT;
   public static int cooldown;
   /**
    * Spawn queue, one entry per monster or object record found in Renderer.spriteTable: stored x
    * and y in pixels, then flags, hit data, and the save-bit offset in the arrays below.
    */
   public static short[] queueX;
   public static short[] queueY;
   // queueFlags: bit 1 skips the entry, bit 2 marks it spawned, bit 4 marks it inside the view.
   public static int[] queueFlags;
   public static int[] queueInfo;
   public static int[] queueParams;
   /**
    * In-game bit set shared by update, paintPlay and the dialog code: e.g. 4 skips the world
    * update, 8 queues a level change, 16 runs a timed mode, 64 records that an update ran, 128
    * marks an open dialog, 1024 shows the loading screen, 4096 asks for a charge refresh and 65536
    * saves and leaves on dialog close.
    */
   public static int uiFlags;
   /**
    * In-game screen selector read by update: 0 loading phases, 1 play, 4 quit to state 7, 5 reload
    * the save slot, 7 change level, 8 save and quit to state 2, 9 and 10 play variants, 11 pause
    * panel.
    */
   public static int nextScreen;
   /**
    * Frames left of the timed mode started by applyMode(true, ...); update decrements it while
    * uiFlags bit 16 is set and calls applyMode(false, ...) when it hits 0.
    */
   public static int countdown;
   /**
    * The same object as units[0] once createPlayer has run; resetState and leaveGame set it back
    * to null.
    */
   public static HeroSprite player;
   /**
    * Per-frame draw entries packed as slot index in bits 0-6, x in 7-17, y in 18-28 and mode in
    * 29-31. reset creates 51 entries, update and exportSlots fill them, and drawSorted orders and
    * draws them.
    */
   public static int[] drawList;
   public static int anchor;
   /**
    * Message or script id waiting to be shown once attackType reaches 0, or -1 when nothing is
    * pending.
    */
   public static int pendingMessageId;
   /**
    * Frame countdown held at 0 by update; while it is above 0 pending messages wait.
    */
   public static int attackType;
   /**
    * One sprite slot per portraitIds entry, filled by reloadPortraits from the letters marked in
    * the dialog text and freed by releasePortraits.
    */
   public static Sprite[] speakerPortraits;
   public static int countAj;
   /**
    * Game text loaded by resetState from loadText(265); paintPlay and the dialog code set it back
    * as Renderer's current text each frame.
    */
   public static char[] gameTextChars;
   public static int[] gameTextOffsets;
   /**
    * Packed level-change request from requestMapChange: the low 9 bits hold the target cell value
    * and bits 9-10 an icon.
    */
   public static int cameraMode;
   public static int indexAn;
   public static int poseCycleTimer;
   /**
    * Running total of script coefficients in resolveScriptCheck, compared against a record's
    * expected value; showMessage resets it.
    */
   public static int comboCount;
   /**
    * Shake offsets added to the map draw position; shakeView sets them and paintPlay zeroes both
    * after each drawn frame.
    */
   public static int hudOffsetX;
   public static int hudOffsetY;
   /**
    * Input cooldown in frames: 4 after a panel key, 16 after a dialog closes; update counts it
    * down and held panel keys are ignored while it is above 0.
    */
   public static int hitCount;
   /**
    * Pause-panel redraw mask: bits 4, 8, 16, 32, 64, 128 and 256 mark parts already drawn, bit 1
    * shows a success box and bit 2 a refusal box. Clearing a bit makes drawPanel draw that part
    * again; 0 redraws everything.
    */
   public static int animTick;
   /**
    * Packed menu state: bit 27 initialised, bit 28 list active, bits 20-23 current tab,
    * bits 16-19 tab count - 1, bits 8-15 last slot, bits 0-7 selected slot.
    */
   public static int panelState;
   /**
    * Index, counted in owned slots, of the first row visible in the pause panel's list;
    * handleKeyEvent moves it as the selection leaves the window.
    */
   public static int panelScroll;
   /**
    * Rows of 28 px the pause list holds, set by initGameData as (Renderer.height - 136) / 28, e.g.
    * a height of 320 gives 184 / 28 = 6.
    */
   public static int panelVisibleRows;
   /**
    * Renderer.mapX as captured by loadLevelData after the level's cells have loaded.
    */
   public static int backColor;
   /**
    * Value drawSelector shows as cursorIndex / 16; stage flags 0x1000 and 0x2000 set it to 880,
    * which draws as 55.
    */
   public static int cursorIndex;
   public static int indexAz;
   public static int selection;
   public static int[] valueList;
   public static Sprite extraSprite;
   public static int startX;
   public static int startY;
   public static int offsetX;
   public static int offsetY;
   public static int stepCount;
   public static boolean[] enabledFlags;
   public static byte[] slotTypes;
   public static byte[] slotLevels;
   public static byte[] slotStates;
   public static int score;
   public static int bestScore;
   public static int lives;
   public static int timer;
   public static int delay;
   public static int phase;
   public static int stage;
   public static int wave;
   public static int targetX;
   public static int targetY;
   public static int viewX;
   public static int viewY;
   public static int viewWidth;
   public static int viewHeight;
   /**
    * Address stored by configure and passed to the platform by openUrl.
    */
   public static String message;
   public static int indexBb;
   /**
    * Twenty entries: decimal numbers read from the decrypted data by initStrings, each rewritten
    * once by decodeString in paint; the guards hash these rewritten strings.
    */
   private static String[] stringTable;
   /**
    * Encrypted blob filled by the static block; initStrings replaces it with the decrypted bytes
    * and then sets it to null once the strings and image are taken.
    */
   private static byte[] data;
	private static int selectedMonsterID;
	private static int shakeWorld;

	public static int frameCounter;
	public static int tickCounter;
	public static int auxCounter;

	/**
	 * Ring of the last five paintPlay frames' answer to whether stage flag 0x200 is clear; the
	 * shop icon is drawn only when all five entries are true.
	 */
	public static boolean[] shopAllowedFrames;
    public static short[] auxShorts;
    /**
     * The current save page, slotSize bytes: [0] weapon bits, [1] base health, [2..3] health as a
     * short, [4] a progress count, [5] the weapon, [6] and [7] cells, [8] the stage, [9] a
     * per-frame counter, [10..24] per-slot counters, [25] the equipped item, [27..30] an int
     * raised every 16 frames, [31] a flags byte, [32] a reapply flag, then the bit blocks from
     * byte 33.
     */
    public static byte[] slotData;
    /**
     * Screen effect bits for drawEffects: 2 tiled overlay, 4 streaks, 8 random lines, 0x10
     * shaking, 0x20 vibration, 0x80 particles and 0x100 an occasional flash.
     */
    public static int effectMask;
    /**
     * Save page (0 to 2) chosen on state 5; saveState writes it back and update's reload reads it
     * again.
     */
    public static int selectedSlot;
    public static int pendingDeleteSlot;
    /**
     * Bit 0 is the option toggled in state 11 and on the pause panel and gates vibration in
     * drawEffects; the whole value is stored as header byte 3.
     */
    public static int optionFlags;
    public static byte PLAYER_DEAD;
    public static int PLAYER_RACE;
    public static int GAME_STATE_LITE;
    /**
     * Loading step run by runPhase, 0 to 3, incremented after each step; buildQueue with z true
     * steps it back to repeat.
     */
    public static int loadPhase;
    public static int loadedCount;
    public static int pendingLinked;
    /**
     * Current short offset in Renderer.spriteTable for buildQueue, moving in steps of 5 shorts per
     * entry.
     */
    public static int scanPos;
    public static int queueCount;
    /**
     * Byte offsets of the bit blocks inside a save page, computed in loadResources: the second
     * block holds defeated-monster bits, the third shown-message bits, the fourth visited levels
     * and the fifth tile markers.
     */
    public static int secondBlockOffset;

	public static int state;
	public static int status;
	public static int pendingCount;
	/**
	 * 224 ints, 7 per record: 32 streak records for effect bit 4, or the first 16 particle records
	 * for bit 0x80.
	 */
	public static int[] particleData;
	/**
	 * Sprite 33 loaded by applyLevelScript for effect bits 2 and 0x80 and released by unloadLevel.
	 */
	public static Sprite overlayImage;
	/**
	 * Stock of the equipped item shown by paintHud; -1 hides the number.
	 */
	public static int ammoLeft;
	/**
	 * HUD anchor packed as x in the high 16 bits and y in the low 16, both in pixels.
	 */
	public static int cameraPacked;
	public static int thirdBlockOffset;
	public static int fourthBlockOffset;
	public static int fifthBlockOffset;
    public static int mode;
    public static Sprite backgroundSprite;
    public static Sprite2 cursorEntity;
    public static Sprite effectSprite;
    public static int mapWidth;
    public static byte[] collisionData;
    public static byte[] levelBytes;
    public static char[] textBuffer;
    public static int[] textOffsets;
    public static int[] eventTable;
    public static int[] eventArgs;
    public static short[] objectTypes;
    public static byte[] objectFlags;
    public static int objectCount;
    public static int activeObject;
    public static short[] triggerData;
    public static int[] triggerArgs;
    /**
     * Entries used in drawList this frame; update restarts it at 0 and paintPlay adds the effect
     * entries.
     */
    public static int drawCount;
    public static int elapsed;
    public static int fadeColor;
    public static int selectorValue;
    /**
     * Last value / 16 that drawSelector outlined; a different value redraws the red outline.
     */
    public static int lastSelectorValue;
    /**
     * Write position into shopAllowedFrames, taken modulo 5.
     */
    public static int frameIndex;

    public static int pendingIndex;
    public static Sprite overlaySprite;
    public static Sprite cursorSprite;
    public static byte[] auxTable;
    public static int limitX;
    public static int limitY;
    public static short[] dropTableItemId;
    public static short[] actionIds;
    public static int portraitX;
    /**
     * Pixels of the current portrait still hidden; set to the portrait width on a speaker change
     * and reduced by 20 per frame.
     */
    public static int portraitSlide;
    /**
     * -1 makes drawPortrait restart the slide for the current speaker; showMessage sets it and
     * drawPortrait sets it to 1.
     */
    public static int bankSlot;
    /**
     * Page 31 bytes: a 6-byte header (8-bit entry count, 8-bit second-block bits, 16-bit first-
     * and third-block bits), two tables of entryCount 16-bit values, then one flag bit per message
     * id from 262.
     */
    public static byte[] resourceTable;
    /**
     * Save image: an 8-byte header followed by three slotSize pages (bufferLength bytes);
     * transferPage, readBits and writeBits address it by byte offset.
     */
    public static byte[] bitBuffer;
    /**
     * Bytes in one save page, computed in loadResources as 33 fixed bytes plus the rounded-up bit
     * blocks.
     */
    public static int slotSize;
    public static int bufferLength;
    public static int entryCount;
    public static int fifthBlockBits;
    public static int secondBlockBits;
    public static int firstBlockBits;
    public static int thirdBlockBits;
    public static int pairCount;
    /**
     * Set to 2 by configure. A non-zero value swaps main-menu item 7 for item 12, and the value 2
     * lets state 12 hand a request to the platform on two keys.
     */
    public static int linkMode;

	/**
	 * Sets the start values of the shared state and fills data with the encrypted blob that
	 * initStrings hands to decryptData; the blob must keep byte 0 equal to fillByte and be at
	 * least 36 bytes long.
	 */
	static
	{
		// Twenty entries, matching the twenty guard values and the 80 bytes initStrings reads from
		// the decrypted data.
		stringTable = new String[20];
		// The array length is the n decryptData works with; the assignments below fill every index
		// from 0 to 2109.
		data = new byte[2110];
		initState = 0;
		keyCode = -1;
		pendingMusicId = -1;
		selectedMonsterID = -1;
		shakeWorld = 0;
		altText = null;
		screenTable = null;
		frameCounter = 0;
		tickCounter = 0;
		auxCounter = 0;
		// All five entries start false, so the shop icon needs five qualifying paintPlay frames
		// after class load before it appears.
		shopAllowedFrames = new boolean[5];
		message = null;
		// Byte 0 equals fillByte, which decryptData checks before anything else.
		data[0] = (byte) 2;
		data[1] = (byte) -63;
		data[2] = (byte) -27;
		data[3] = (byte) -74;
		data[4] = (byte) 98;
		data[5] = (byte) 46;
		data[6] = (byte) 113;
		data[7] = (byte) -53;
		data[8] = (byte) -113;
		data[9] = (byte) -126;
		data[10] = (byte) 51;
		data[11] = (byte) 92;
		data[12] = (byte) -9;
		data[13] = (byte) 63;
		data[14] = (byte) 20;
		data[15] = (byte) 20;
		data[16] = (byte) -44;
		data[17] = (byte) 12;
		data[18] = (byte) 8;
		data[19] = (byte) 83;
		data[20] = (byte) 24;
		data[21] = (byte) -81;
		data[22] = (byte) 31;
		data[23] = (byte) -43;
		data[24] = (byte) -72;
		data[25] = (byte) 108;
		data[26] = (byte) -101;
		data[27] = (byte) 115;
		data[28] = (byte) -46;
		data[29] = (byte) -29;
		data[30] = (byte) -31;
		data[31] = (byte) -110;
		data[32] = (byte) 41;
		data[33] = (byte) 72;
		data[34] = (byte) 54;
		data[35] = (byte) 94;
		data[36] = (byte) 105;
		data[37] = (byte) -78;
		data[38] = (byte) -59;
		data[39] = (byte) -17;
		data[40] = (byte) -54;
		data[41] = (byte) 95;
		data[42] = (byte) -95;
		data[43] = (byte) -11;
		data[44] = (byte) -107;
		data[45] = (byte) -91;
		data[46] = (byte) -49;
		data[47] = (byte) 0;
		data[48] = (byte) 99;
		data[49] = (byte) -46;
		data[50] = (byte) 52;
		data[51] = (byte) 97;
		data[52] = (byte) -32;
		data[53] = (byte) -37;
		data[54] = (byte) 119;
		data[55] = (byte) 35;
		data[56] = (byte) -101;
		data[57] = (byte) 50;
		data[58] = (byte) -103;
		data[59] = (byte) 124;
		data[60] = (byte) -28;
		data[61] = (byte) -1;
		data[62] = (byte) -41;
		data[63] = (byte) -106;
		data[64] = (byte) 2;
		data[65] = (byte) -66;
		data[66] = (byte) 70;
		data[67] = (byte) -2;
		data[68] = (byte) -66;
		data[69] = (byte) -96;
		data[70] = (byte) 38;
		data[71] = (byte) -113;
		data[72] = (byte) -65;
		data[73] = (byte) -68;
		data[74] = (byte) -21;
		data[75] = (byte) -89;
		data[76] = (byte) -81;
		data[77] = (byte) -124;
		data[78] = (byte) -61;
		data[79] = (byte) -60;
		data[80] = (byte) 49;
		data[81] = (byte) -19;
		data[82] = (byte) 71;
		data[83] = (byte) 75;
		data[84] = (byte) -64;
		data[85] = (byte) -39;
		data[86] = (byte) -76;
		data[87] = (byte) -121;
		data[88] = (byte) 4;
		data[89] = (byte) -56;
		data[90] = (byte) 4;
		data[91] = (byte) -31;
		data[92] = (byte) -107;
		data[93] = (byte) -11;
		data[94] = (byte) 94;
		data[95] = (byte) -68;
		data[96] = (byte) -29;
		data[97] = (byte) -37;
		data[98] = (byte) 111;
		data[99] = (byte) -61;
		data[100] = (byte) 93;
		data[101] = (byte) -44;
		data[102] = (byte) 31;
		data[103] = (byte) 67;
		data[104] = (byte) -103;
		data[105] = (byte) 49;
		data[106] = (byte) 127;
		data[107] = (byte) -45;
		data[108] = (byte) -120;
		data[109] = (byte) -7;
		data[110] = (byte) -60;
		data[111] = (byte) 124;
		data[112] = (byte) -43;
		data[113] = (byte) 71;
		data[114] = (byte) 113;
		data[115] = (byte) 123;
		data[116] = (byte) 62;
		data[117] = (byte) -84;
		data[118] = (byte) -114;
		data[119] = (byte) -64;
		data[120] = (byte) -7;
		data[121] = (byte) -62;
		data[122] = (byte) 38;
		data[123] = (byte) -110;
		data[124] = (byte) 70;
		data[125] = (byte) -80;
		data[126] = (byte) -77;
		data[127] = (byte) 117;
		data[128] = (byte) 50;
		data[129] = (byte) -122;
		data[130] = (byte) 126;
		data[131] = (byte) 81;
		data[132] = (byte) -65;
		data[133] = (byte) -65;
		data[134] = (byte) -92;
		data[135] = (byte) 87;
		data[136] = (byte) -34;
		data[137] = (byte) 10;
		data[138] = (byte) 72;
		data[139] = (byte) 73;
		data[140] = (byte) -59;
		data[141] = (byte) -11;
		data[142] = (byte) 25;
		data[143] = (byte) 49;
		data[144] = (byte) 74;
		data[145] = (byte) 72;
		data[146] = (byte) -108;
		data[147] = (byte) 106;
		data[148] = (byte) 53;
		data[149] = (byte) 38;
		data[150] = (byte) 34;
		data[151] = (byte) 88;
		data[152] = (byte) -78;
		data[153] = (byte) -113;
		data[154] = (byte) -104;
		data[155] = (byte) 31;
		data[156] = (byte) -76;
		data[157] = (byte) 118;
		data[158] = (byte) 118;
		data[159] = (byte) 62;
		data[160] = (byte) -50;
		data[161] = (byte) -84;
		data[162] = (byte) -101;
		data[163] = (byte) -75;
		data[164] = (byte) -94;
		data[165] = (byte) 6;
		data[166] = (byte) -17;
		data[167] = (byte) -41;
		data[168] = (byte) -97;
		data[169] = (byte) -46;
		data[170] = (byte) -103;
		data[171] = (byte) 21;
		data[172] = (byte) -32;
		data[173] = (byte) -121;
		data[174] = (byte) 8;
		data[175] = (byte) 33;
		data[176] = (byte) -106;
		data[177] = (byte) -63;
		data[178] = (byte) 0;
		data[179] = (byte) -19;
		data[180] = (byte) 66;
		data[181] = (byte) -124;
		data[182] = (byte) -39;
		data[183] = (byte) 17;
		data[184] = (byte) 34;
		data[185] = (byte) 12;
		data[186] = (byte) 28;
		data[187] = (byte) 49;
		data[188] = (byte) 67;
		data[189] = (byte) -124;
		data[190] = (byte) 2;
		data[191] = (byte) -121;
		data[192] = (byte) -43;
		data[193] = (byte) 12;
		data[194] = (byte) -60;
		data[195] = (byte) -103;
		data[196] = (byte) 26;
		data[197] = (byte) 18;
		data[198] = (byte) 107;
		data[199] = (byte) -80;
		data[200] = (byte) -15;
		data[201] = (byte) -115;
		data[202] = (byte) -116;
		data[203] = (byte) -61;
		data[204] = (byte) 82;
		data[205] = (byte) 115;
		data[206] = (byte) -112;
		data[207] = (byte) -64;
		data[208] = (byte) 28;
		data[209] = (byte) -103;
		data[210] = (byte) -97;
		data[211] = (byte) -61;
		data[212] = (byte) -81;
		data[213] = (byte) -39;
		data[214] = (byte) -86;
		data[215] = (byte) -98;
		data[216] = (byte) 15;
		data[217] = (byte) -1;
		data[218] = (byte) -53;
		data[219] = (byte) 118;
		data[220] = (byte) -15;
		data[221] = (byte) -58;
		data[222] = (byte) -27;
		data[223] = (byte) 87;
		data[224] = (byte) -119;
		data[225] = (byte) 127;
		data[226] = (byte) 13;
		data[227] = (byte) 12;
		data[228] = (byte) 123;
		data[229] = (byte) 127;
		data[230] = (byte) -110;
		data[231] = (byte) -71;
		data[232] = (byte) -64;
		data[233] = (byte) -61;
		data[234] = (byte) 6;
		data[235] = (byte) -37;
		data[236] = (byte) -102;
		data[237] = (byte) 71;
		data[238] = (byte) -55;
		data[239] = (byte) -70;
		data[240] = (byte) -12;
		data[241] = (byte) 37;
		data[242] = (byte) 98;
		data[243] = (byte) 7;
		data[244] = (byte) 116;
		data[245] = (byte) 24;
		data[246] = (byte) 106;
		data[247] = (byte) 49;
		data[248] = (byte) -117;
		data[249] = (byte) -36;
		data[250] = (byte) 63;
		data[251] = (byte) -24;
		data[252] = (byte) 109;
		data[253] = (byte) -98;
		data[254] = (byte) -56;
		data[255] = (byte) 81;
		data[256] = (byte) -119;
		data[257] = (byte) -16;
		data[258] = (byte) -92;
		data[259] = (byte) -59;
		data[260] = (byte) 15;
		data[261] = (byte) 101;
		data[262] = (byte) -114;
		data[263] = (byte) 1;
		data[264] = (byte) -71;
		data[265] = (byte) -45;
		data[266] = (byte) 82;
		data[267] = (byte) -59;
		data[268] = (byte) 55;
		data[269] = (byte) -67;
		data[270] = (byte) -42;
		data[271] = (byte) 126;
		data[272] = (byte) 54;
		data[273] = (byte) 54;
		data[274] = (byte) 79;
		data[275] = (byte) -100;
		data[276] = (byte) 6;
		data[277] = (byte) 12;
		data[278] = (byte) -13;
		data[279] = (byte) -36;
		data[280] = (byte) -108;
		data[281] = (byte) -110;
		data[282] = (byte) 4;
		data[283] = (byte) 126;
		data[284] = (byte) -75;
		data[285] = (byte) 14;
		data[286] = (byte) 81;
		data[287] = (byte) -46;
		data[288] = (byte) 124;
		data[289] = (byte) -10;
		data[290] = (byte) -8;
		data[291] = (byte) -113;
		data[292] = (byte) 108;
		data[293] = (byte) -32;
		data[294] = (byte) 90;
		data[295] = (byte) 4;
		data[296] = (byte) -88;
		data[297] = (byte) -49;
		data[298] = (byte) -128;
		data[299] = (byte) -78;
		data[300] = (byte) -39;
		data[301] = (byte) -86;
		data[302] = (byte) 19;
		data[303] = (byte) -93;
		data[304] = (byte) 56;
		data[305] = (byte) 20;
		data[306] = (byte) -55;
		data[307] = (byte) 48;
		data[308] = (byte) -53;
		data[309] = (byte) 34;
		data[310] = (byte) 113;
		data[311] = (byte) -82;
		data[312] = (byte) -15;
		data[313] = (byte) 40;
		data[314] = (byte) -9;
		data[315] = (byte) -56;
		data[316] = (byte) -76;
		data[317] = (byte) -122;
		data[318] = (byte) -52;
		data[319] = (byte) -16;
		data[320] = (byte) -113;
		data[321] = (byte) -38;
		data[322] = (byte) 95;
		data[323] = (byte) 115;
		data[324] = (byte) 112;
		data[325] = (byte) 22;
		data[326] = (byte) -34;
		data[327] = (byte) 119;
		data[328] = (byte) 125;
		data[329] = (byte) 26;
		data[330] = (byte) 86;
		data[331] = (byte) -98;
		data[332] = (byte) 25;
		data[333] = (byte) -100;
		data[334] = (byte) -21;
		data[335] = (byte) 39;
		data[336] = (byte) -94;
		data[337] = (byte) -58;
		data[338] = (byte) 100;
		data[339] = (byte) -54;
		data[340] = (byte) 36;
		data[341] = (byte) -119;
		data[342] = (byte) -37;
		data[343] = (byte) -63;
		data[344] = (byte) 108;
		data[345] = (byte) -65;
		data[346] = (byte) 1;
		data[347] = (byte) -7;
		data[348] = (byte) -46;
		data[349] = (byte) 113;
		data[350] = (byte) 31;
		data[351] = (byte) -51;
		data[352] = (byte) -119;
		data[353] = (byte) 69;
		data[354] = (byte) 69;
		data[355] = (byte) -9;
		data[356] = (byte) 104;
		data[357] = (byte) -126;
		data[358] = (byte) -36;
		data[359] = (byte) 126;
		data[360] = (byte) -5;
		data[361] = (byte) 18;
		data[362] = (byte) -89;
		data[363] = (byte) -77;
		data[364] = (byte) -9;
		data[365] = (byte) -100;
		data[366] = (byte) 71;
		data[367] = (byte) 60;
		data[368] = (byte) 88;
		data[369] = (byte) -99;
		data[370] = (byte) -75;
		data[371] = (byte) 45;
		data[372] = (byte) 31;
		data[373] = (byte) -91;
		data[374] = (byte) 28;
		data[375] = (byte) -76;
		data[376] = (byte) -44;
		data[377] = (byte) -116;
		data[378] = (byte) -75;
		data[379] = (byte) 43;
		data[380] = (byte) -93;
		data[381] = (byte) -73;
		data[382] = (byte) -41;
		data[383] = (byte) -115;
		data[384] = (byte) 97;
		data[385] = (byte) 62;
		data[386] = (byte) -15;
		data[387] = (byte) -68;
		data[388] = (byte) 2;
		data[389] = (byte) 78;
		data[390] = (byte) 4;
		data[391] = (byte) 30;
		data[392] = (byte) -113;
		data[393] = (byte) 101;
		data[394] = (byte) -117;
		data[395] = (byte) 52;
		data[396] = (byte) -86;
		data[397] = (byte) 121;
		data[398] = (byte) -105;
		data[399] = (byte) 93;
		data[400] = (byte) 37;
		data[401] = (byte) -6;
		data[402] = (byte) -22;
		data[403] = (byte) 127;
		data[404] = (byte) -20;
		data[405] = (byte) -73;
		data[406] = (byte) 43;
		data[407] = (byte) -94;
		data[408] = (byte) -10;
		data[409] = (byte) 86;
		data[410] = (byte) -68;
		data[411] = (byte) -62;
		data[412] = (byte) 35;
		data[413] = (byte) 87;
		data[414] = (byte) -37;
		data[415] = (byte) 111;
		data[416] = (byte) -115;
		data[417] = (byte) 83;
		data[418] = (byte) 28;
		data[419] = (byte) 45;
		data[420] = (byte) -4;
		data[421] = (byte) -64;
		data[422] = (byte) -113;
		data[423] = (byte) -56;
		data[424] = (byte) -4;
		data[425] = (byte) 0;
		data[426] = (byte) 95;
		data[427] = (byte) 61;
		data[428] = (byte) -42;
		data[429] = (byte) 53;
		data[430] = (byte) -33;
		data[431] = (byte) -10;
		data[432] = (byte) 10;
		data[433] = (byte) -113;
		data[434] = (byte) -51;
		data[435] = (byte) 94;
		data[436] = (byte) 17;
		data[437] = (byte) -33;
		data[438] = (byte) 101;
		data[439] = (byte) -30;
		data[440] = (byte) -44;
		data[441] = (byte) 101;
		data[442] = (byte) 21;
		data[443] = (byte) 10;
		data[444] = (byte) 86;
		data[445] = (byte) -72;
		data[446] = (byte) -123;
		data[447] = (byte) 36;
		data[448] = (byte) 9;
		data[449] = (byte) -117;
		data[450] = (byte) 55;
		data[451] = (byte) 78;
		data[452] = (byte) 94;
		data[453] = (byte) 85;
		data[454] = (byte) 38;
		data[455] = (byte) 32;
		data[456] = (byte) 108;
		data[457] = (byte) 118;
		data[458] = (byte) 81;
		data[459] = (byte) -112;
		data[460] = (byte) 123;
		data[461] = (byte) 22;
		data[462] = (byte) 91;
		data[463] = (byte) 5;
		data[464] = (byte) -20;
		data[465] = (byte) 37;
		data[466] = (byte) 127;
		data[467] = (byte) 19;
		data[468] = (byte) 93;
		data[469] = (byte) 115;
		data[470] = (byte) -91;
		data[471] = (byte) -39;
		data[472] = (byte) -23;
		data[473] = (byte) 67;
		data[474] = (byte) -35;
		data[475] = (byte) 27;
		data[476] = (byte) -41;
		data[477] = (byte) 18;
		data[478] = (byte) 125;
		data[479] = (byte) -86;
		data[480] = (byte) 91;
		data[481] = (byte) 6;
		data[482] = (byte) 28;
		data[483] = (byte) 52;
		data[484] = (byte) 53;
		data[485] = (byte) -4;
		data[486] = (byte) 107;
		data[487] = (byte) 32;
		data[488] = (byte) -37;
		data[489] = (byte) -13;
		data[490] = (byte) 82;
		data[491] = (byte) 91;
		data[492] = (byte) 93;
		data[493] = (byte) 91;
		data[494] = (byte) -10;
		data[495] = (byte) 54;
		data[496] = (byte) -119;
		data[497] = (byte) 19;
		data[498] = (byte) -10;
		data[499] = (byte) -80;
		data[500] = (byte) -8;
		data[501] = (byte) -28;
		data[502] = (byte) 26;
		data[503] = (byte) -43;
		data[504] = (byte) 30;
		data[505] = (byte) 4;
		data[506] = (byte) -98;
		data[507] = (byte) -41;
		data[508] = (byte) 28;
		data[509] = (byte) 39;
		data[510] = (byte) 44;
		data[511] = (byte) -16;
		data[512] = (byte) 6;
		data[513] = (byte) -20;
		data[514] = (byte) 68;
		data[515] = (byte) -5;
		data[516] = (byte) 93;
		data[517] = (byte) 30;
		data[518] = (byte) -5;
		data[519] = (byte) -74;
		data[520] = (byte) 50;
		data[521] = (byte) 73;
		data[522] = (byte) 19;
		data[523] = (byte) 51;
		data[524] = (byte) 8;
		data[525] = (byte) -82;
		data[526] = (byte) 7;
		data[527] = (byte) -96;
		data[528] = (byte) -28;
		data[529] = (byte) 104;
		data[530] = (byte) -39;
		data[531] = (byte) 13;
		data[532] = (byte) -11;
		data[533] = (byte) -11;
		data[534] = (byte) -27;
		data[535] = (byte) -85;
		data[536] = (byte) 121;
		data[537] = (byte) 13;
		data[538] = (byte) 81;
		data[539] = (byte) -6;
		data[540] = (byte) 124;
		data[541] = (byte) 93;
		data[542] = (byte) 87;
		data[543] = (byte) 108;
		data[544] = (byte) 54;
		data[545] = (byte) 30;
		data[546] = (byte) 0;
		data[547] = (byte) 91;
		data[548] = (byte) -17;
		data[549] = (byte) -58;
		data[550] = (byte) 46;
		data[551] = (byte) -6;
		data[552] = (byte) -54;
		data[553] = (byte) 95;
		data[554] = (byte) 106;
		data[555] = (byte) -125;
		data[556] = (byte) 89;
		data[557] = (byte) 93;
		data[558] = (byte) 10;
		data[559] = (byte) 61;
		data[560] = (byte) 23;
		data[561] = (byte) -49;
		data[562] = (byte) 95;
		data[563] = (byte) 46;
		data[564] = (byte) 59;
		data[565] = (byte) 79;
		data[566] = (byte) -14;
		data[567] = (byte) -27;
		data[568] = (byte) -70;
		data[569] = (byte) 84;
		data[570] = (byte) 52;
		data[571] = (byte) 98;
		data[572] = (byte) 122;
		data[573] = (byte) 31;
		data[574] = (byte) -101;
		data[575] = (byte) 17;
		data[576] = (byte) -51;
		data[577] = (byte) 36;
		data[578] = (byte) 77;
		data[579] = (byte) -128;
		data[580] = (byte) -3;
		data[581] = (byte) -39;
		data[582] = (byte) -24;
		data[583] = (byte) -112;
		data[584] = (byte) -109;
		data[585] = (byte) 122;
		data[586] = (byte) -116;
		data[587] = (byte) -77;
		data[588] = (byte) -1;
		data[589] = (byte) 26;
		data[590] = (byte) -32;
		data[591] = (byte) 52;
		data[592] = (byte) 97;
		data[593] = (byte) -43;
		data[594] = (byte) 23;
		data[595] = (byte) 75;
		data[596] = (byte) -80;
		data[597] = (byte) -95;
		data[598] = (byte) -119;
		data[599] = (byte) -54;
		data[600] = (byte) 0;
		data[601] = (byte) -3;
		data[602] = (byte) 103;
		data[603] = (byte) -61;
		data[604] = (byte) -81;
		data[605] = (byte) -94;
		data[606] = (byte) 99;
		data[607] = (byte) 27;
		data[608] = (byte) -86;
		data[609] = (byte) -112;
		data[610] = (byte) 9;
		data[611] = (byte) 68;
		data[612] = (byte) -119;
		data[613] = (byte) -103;
		data[614] = (byte) 23;
		data[615] = (byte) -104;
		data[616] = (byte) 40;
		data[617] = (byte) 98;
		data[618] = (byte) 89;
		data[619] = (byte) -41;
		data[620] = (byte) -18;
		data[621] = (byte) -14;
		data[622] = (byte) 60;
		data[623] = (byte) -108;
		data[624] = (byte) -125;
		data[625] = (byte) -34;
		data[626] = (byte) -11;
		data[627] = (byte) 64;
		data[628] = (byte) -119;
		data[629] = (byte) -114;
		data[630] = (byte) 3;
		data[631] = (byte) 95;
		data[632] = (byte) -23;
		data[633] = (byte) -121;
		data[634] = (byte) 44;
		data[635] = (byte) -95;
		data[636] = (byte) 26;
		data[637] = (byte) 80;
		data[638] = (byte) -10;
		data[639] = (byte) 8;
		data[640] = (byte) 81;
		data[641] = (byte) 41;
		data[642] = (byte) -65;
		data[643] = (byte) -97;
		data[644] = (byte) -79;
		data[645] = (byte) -95;
		data[646] = (byte) -2;
		data[647] = (byte) -78;
		data[648] = (byte) -14;
		data[649] = (byte) 19;
		data[650] = (byte) 80;
		data[651] = (byte) 66;
		data[652] = (byte) -99;
		data[653] = (byte) 122;
		data[654] = (byte) 35;
		data[655] = (byte) 25;
		data[656] = (byte) 60;
		data[657] = (byte) -68;
		data[658] = (byte) 41;
		data[659] = (byte) 99;
		data[660] = (byte) -23;
		data[661] = (byte) 91;
		data[662] = (byte) 69;
		data[663] = (byte) -71;
		data[664] = (byte) 7;
		data[665] = (byte) 107;
		data[666] = (byte) -11;
		data[667] = (byte) -2;
		data[668] = (byte) -14;
		data[669] = (byte) -80;
		data[670] = (byte) 61;
		data[671] = (byte) -56;
		data[672] = (byte) 3;
		data[673] = (byte) 59;
		data[674] = (byte) -37;
		data[675] = (byte) 117;
		data[676] = (byte) 42;
		data[677] = (byte) -43;
		data[678] = (byte) 45;
		data[679] = (byte) 82;
		data[680] = (byte) -36;
		data[681] = (byte) 90;
		data[682] = (byte) -93;
		data[683] = (byte) -39;
		data[684] = (byte) -84;
		data[685] = (byte) 118;
		data[686] = (byte) -95;
		data[687] = (byte) 92;
		data[688] = (byte) 63;
		data[689] = (byte) -108;
		data[690] = (byte) -10;
		data[691] = (byte) 23;
		data[692] = (byte) -76;
		data[693] = (byte) -71;
		data[694] = (byte) -100;
		data[695] = (byte) -68;
		data[696] = (byte) 20;
		data[697] = (byte) 81;
		data[698] = (byte) 120;
		data[699] = (byte) -38;
		data[700] = (byte) -56;
		data[701] = (byte) -34;
		data[702] = (byte) 40;
		data[703] = (byte) -94;
		data[704] = (byte) 17;
		data[705] = (byte) 66;
		data[706] = (byte) 59;
		data[707] = (byte) 99;
		data[708] = (byte) 22;
		data[709] = (byte) 26;
		data[710] = (byte) -121;
		data[711] = (byte) -36;
		data[712] = (byte) 73;
		data[713] = (byte) 71;
		data[714] = (byte) -112;
		data[715] = (byte) 67;
		data[716] = (byte) 120;
		data[717] = (byte) -12;
		data[718] = (byte) -88;
		data[719] = (byte) -80;
		data[720] = (byte) -39;
		data[721] = (byte) 112;
		data[722] = (byte) 25;
		data[723] = (byte) 96;
		data[724] = (byte) 115;
		data[725] = (byte) -121;
		data[726] = (byte) 35;
		data[727] = (byte) -30;
		data[728] = (byte) 30;
		data[729] = (byte) -43;
		data[730] = (byte) 78;
		data[731] = (byte) -88;
		data[732] = (byte) 26;
		data[733] = (byte) 22;
		data[734] = (byte) -3;
		data[735] = (byte) -17;
		data[736] = (byte) -45;
		data[737] = (byte) 33;
		data[738] = (byte) 53;
		data[739] = (byte) 59;
		data[740] = (byte) -97;
		data[741] = (byte) 66;
		data[742] = (byte) 2;
		data[743] = (byte) -99;
		data[744] = (byte) 66;
		data[745] = (byte) -119;
		data[746] = (byte) -5;
		data[747] = (byte) 98;
		data[748] = (byte) 120;
		data[749] = (byte) 8;
		data[750] = (byte) -72;
		data[751] = (byte) -119;
		data[752] = (byte) -9;
		data[753] = (byte) -27;
		data[754] = (byte) 15;
		data[755] = (byte) -77;
		data[756] = (byte) 120;
		data[757] = (byte) 122;
		data[758] = (byte) 105;
		data[759] = (byte) 17;
		data[760] = (byte) 75;
		data[761] = (byte) -107;
		data[762] = (byte) 3;
		data[763] = (byte) -108;
		data[764] = (byte) 39;
		data[765] = (byte) 88;
		data[766] = (byte) -96;
		data[767] = (byte) 104;
		data[768] = (byte) -42;
		data[769] = (byte) 34;
		data[770] = (byte) -17;
		data[771] = (byte) -1;
		data[772] = (byte) -97;
		data[773] = (byte) -125;
		data[774] = (byte) -120;
		data[775] = (byte) -88;
		data[776] = (byte) 41;
		data[777] = (byte) -30;
		data[778] = (byte) -80;
		data[779] = (byte) 54;
		data[780] = (byte) -19;
		data[781] = (byte) 2;
		data[782] = (byte) 105;
		data[783] = (byte) 24;
		data[784] = (byte) -72;
		data[785] = (byte) -72;
		data[786] = (byte) 34;
		data[787] = (byte) -83;
		data[788] = (byte) -3;
		data[789] = (byte) -48;
		data[790] = (byte) 62;
		data[791] = (byte) 20;
		data[792] = (byte) 26;
		data[793] = (byte) -123;
		data[794] = (byte) -90;
		data[795] = (byte) -93;
		data[796] = (byte) -55;
		data[797] = (byte) 123;
		data[798] = (byte) -30;
		data[799] = (byte) -100;
		data[800] = (byte) 40;
		data[801] = (byte) 108;
		data[802] = (byte) -33;
		data[803] = (byte) -119;
		data[804] = (byte) -84;
		data[805] = (byte) 48;
		data[806] = (byte) 3;
		data[807] = (byte) -118;
		data[808] = (byte) 0;
		data[809] = (byte) -104;
		data[810] = (byte) -47;
		data[811] = (byte) -61;
		data[812] = (byte) -83;
		data[813] = (byte) -54;
		data[814] = (byte) -92;
		data[815] = (byte) 77;
		data[816] = (byte) 55;
		data[817] = (byte) -11;
		data[818] = (byte) 69;
		data[819] = (byte) -20;
		data[820] = (byte) -34;
		data[821] = (byte) -6;
		data[822] = (byte) 104;
		data[823] = (byte) -77;
		data[824] = (byte) -103;
		data[825] = (byte) -83;
		data[826] = (byte) 71;
		data[827] = (byte) -81;
		data[828] = (byte) 117;
		data[829] = (byte) 93;
		data[830] = (byte) -109;
		data[831] = (byte) -93;
		data[832] = (byte) -12;
		data[833] = (byte) -116;
		data[834] = (byte) 110;
		data[835] = (byte) -88;
		data[836] = (byte) -87;
		data[837] = (byte) 75;
		data[838] = (byte) -6;
		data[839] = (byte) -71;
		data[840] = (byte) -42;
		data[841] = (byte) 30;
		data[842] = (byte) 68;
		data[843] = (byte) -114;
		data[844] = (byte) 11;
		data[845] = (byte) 31;
		data[846] = (byte) 3;
		data[847] = (byte) 4;
		data[848] = (byte) -84;
		data[849] = (byte) -58;
		data[850] = (byte) 69;
		data[851] = (byte) -74;
		data[852] = (byte) -35;
		data[853] = (byte) 77;
		data[854] = (byte) 14;
		data[855] = (byte) -123;
		data[856] = (byte) -122;
		data[857] = (byte) -59;
		data[858] = (byte) -6;
		data[859] = (byte) 73;
		data[860] = (byte) 35;
		data[861] = (byte) -45;
		data[862] = (byte) 90;
		data[863] = (byte) 84;
		data[864] = (byte) -117;
		data[865] = (byte) 118;
		data[866] = (byte) -59;
		data[867] = (byte) 104;
		data[868] = (byte) -76;
		data[869] = (byte) -119;
		data[870] = (byte) -15;
		data[871] = (byte) -65;
		data[872] = (byte) -90;
		data[873] = (byte) 87;
		data[874] = (byte) -104;
		data[875] = (byte) 120;
		data[876] = (byte) -1;
		data[877] = (byte) 38;
		data[878] = (byte) -11;
		data[879] = (byte) -5;
		data[880] = (byte) -128;
		data[881] = (byte) -74;
		data[882] = (byte) -77;
		data[883] = (byte) -99;
		data[884] = (byte) -75;
		data[885] = (byte) -78;
		data[886] = (byte) 82;
		data[887] = (byte) -82;
		data[888] = (byte) -9;
		data[889] = (byte) 80;
		data[890] = (byte) 22;
		data[891] = (byte) -55;
		data[892] = (byte) -125;
		data[893] = (byte) -57;
		data[894] = (byte) 32;
		data[895] = (byte) 85;
		data[896] = (byte) 57;
		data[897] = (byte) -60;
		data[898] = (byte) 51;
		data[899] = (byte) 13;
		data[900] = (byte) -83;
		data[901] = (byte) 92;
		data[902] = (byte) 84;
		data[903] = (byte) -9;
		data[904] = (byte) 110;
		data[905] = (byte) -67;
		data[906] = (byte) -62;
		data[907] = (byte) -106;
		data[908] = (byte) -16;
		data[909] = (byte) 72;
		data[910] = (byte) -125;
		data[911] = (byte) 46;
		data[912] = (byte) -55;
		data[913] = (byte) -77;
		data[914] = (byte) 78;
		data[915] = (byte) -64;
		data[916] = (byte) -79;
		data[917] = (byte) -5;
		data[918] = (byte) -66;
		data[919] = (byte) 4;
		data[920] = (byte) -107;
		data[921] = (byte) 53;
		data[922] = (byte) -91;
		data[923] = (byte) -59;
		data[924] = (byte) -127;
		data[925] = (byte) 80;
		data[926] = (byte) -48;
		data[927] = (byte) -5;
		data[928] = (byte) 59;
		data[929] = (byte) -1;
		data[930] = (byte) -23;
		data[931] = (byte) 109;
		data[932] = (byte) -37;
		data[933] = (byte) -36;
		data[934] = (byte) 52;
		data[935] = (byte) -99;
		data[936] = (byte) 83;
		data[937] = (byte) -83;
		data[938] = (byte) -8;
		data[939] = (byte) 79;
		data[940] = (byte) -97;
		data[941] = (byte) 104;
		data[942] = (byte) -40;
		data[943] = (byte) 47;
		data[944] = (byte) 44;
		data[945] = (byte) 73;
		data[946] = (byte) 25;
		data[947] = (byte) -43;
		data[948] = (byte) -72;
		data[949] = (byte) -41;
		data[950] = (byte) 103;
		data[951] = (byte) 38;
		data[952] = (byte) -100;
		data[953] = (byte) 73;
		data[954] = (byte) 42;
		data[955] = (byte) 116;
		data[956] = (byte) -102;
		data[957] = (byte) 37;
		data[958] = (byte) -49;
		data[959] = (byte) -81;
		data[960] = (byte) 84;
		data[961] = (byte) 34;
		data[962] = (byte) -42;
		data[963] = (byte) 23;
		data[964] = (byte) 39;
		data[965] = (byte) 10;
		data[966] = (byte) -59;
		data[967] = (byte) -96;
		data[968] = (byte) 118;
		data[969] = (byte) 39;
		data[970] = (byte) -60;
		data[971] = (byte) -100;
		data[972] = (byte) 68;
		data[973] = (byte) -67;
		data[974] = (byte) 81;
		data[975] = (byte) -126;
		data[976] = (byte) 8;
		data[977] = (byte) 23;
		data[978] = (byte) -42;
		data[979] = (byte) 105;
		data[980] = (byte) 81;
		data[981] = (byte) -110;
		data[982] = (byte) -94;
		data[983] = (byte) 63;
		data[984] = (byte) -21;
		data[985] = (byte) 38;
		data[986] = (byte) -91;
		data[987] = (byte) 40;
		data[988] = (byte) -89;
		data[989] = (byte) 68;
		data[990] = (byte) -10;
		data[991] = (byte) 14;
		data[992] = (byte) -68;
		data[993] = (byte) 1;
		data[994] = (byte) 38;
		data[995] = (byte) 21;
		data[996] = (byte) 87;
		data[997] = (byte) -22;
		data[998] = (byte) 46;
		data[999] = (byte) 35;
		data[1000] = (byte) 20;
		data[1001] = (byte) 37;
		data[1002] = (byte) 51;
		data[1003] = (byte) -103;
		data[1004] = (byte) 43;
		data[1005] = (byte) -64;
		data[1006] = (byte) 47;
		data[1007] = (byte) -30;
		data[1008] = (byte) -25;
		data[1009] = (byte) 65;
		data[1010] = (byte) 122;
		data[1011] = (byte) 18;
		data[1012] = (byte) -75;
		data[1013] = (byte) 118;
		data[1014] = (byte) -127;
		data[1015] = (byte) 0;
		data[1016] = (byte) -109;
		data[1017] = (byte) -90;
		data[1018] = (byte) -120;
		data[1019] = (byte) -80;
		data[1020] = (byte) -58;
		data[1021] = (byte) -16;
		data[1022] = (byte) -48;
		data[1023] = (byte) -121;
		data[1024] = (byte) 85;
		data[1025] = (byte) 39;
		data[1026] = (byte) 113;
		data[1027] = (byte) -46;
		data[1028] = (byte) -120;
		data[1029] = (byte) -120;
		data[1030] = (byte) 58;
		data[1031] = (byte) 49;
		data[1032] = (byte) -63;
		data[1033] = (byte) -15;
		data[1034] = (byte) 44;
		data[1035] = (byte) 33;
		data[1036] = (byte) 64;
		data[1037] = (byte) 89;
		data[1038] = (byte) -8;
		data[1039] = (byte) -1;
		data[1040] = (byte) 68;
		data[1041] = (byte) -11;
		data[1042] = (byte) 9;
		data[1043] = (byte) 107;
		data[1044] = (byte) -56;
		data[1045] = (byte) -120;
		data[1046] = (byte) -8;
		data[1047] = (byte) 70;
		data[1048] = (byte) -97;
		data[1049] = (byte) -48;
		data[1050] = (byte) -122;
		data[1051] = (byte) 8;
		data[1052] = (byte) -70;
		data[1053] = (byte) 90;
		data[1054] = (byte) 105;
		data[1055] = (byte) 60;
		data[1056] = (byte) -50;
		data[1057] = (byte) 89;
		data[1058] = (byte) 19;
		data[1059] = (byte) 11;
		data[1060] = (byte) -102;
		data[1061] = (byte) 57;
		data[1062] = (byte) 11;
		data[1063] = (byte) 68;
		data[1064] = (byte) -14;
		data[1065] = (byte) 14;
		data[1066] = (byte) -38;
		data[1067] = (byte) -56;
		data[1068] = (byte) -108;
		data[1069] = (byte) 36;
		data[1070] = (byte) 118;
		data[1071] = (byte) 76;
		data[1072] = (byte) -46;
		data[1073] = (byte) 2;
		data[1074] = (byte) -4;
		data[1075] = (byte) 18;
		data[1076] = (byte) -73;
		data[1077] = (byte) 18;
		data[1078] = (byte) -128;
		data[1079] = (byte) -10;
		data[1080] = (byte) 6;
		data[1081] = (byte) 103;
		data[1082] = (byte) 77;
		data[1083] = (byte) -124;
		data[1084] = (byte) -108;
		data[1085] = (byte) 75;
		data[1086] = (byte) -82;
		data[1087] = (byte) 121;
		data[1088] = (byte) 98;
		data[1089] = (byte) -100;
		data[1090] = (byte) 108;
		data[1091] = (byte) -100;
		data[1092] = (byte) -112;
		data[1093] = (byte) 39;
		data[1094] = (byte) -97;
		data[1095] = (byte) -38;
		data[1096] = (byte) -20;
		data[1097] = (byte) 119;
		data[1098] = (byte) -64;
		data[1099] = (byte) 111;
		data[1100] = (byte) 28;
		data[1101] = (byte) 41;
		data[1102] = (byte) -2;
		data[1103] = (byte) 115;
		data[1104] = (byte) 100;
		data[1105] = (byte) -122;
		data[1106] = (byte) 39;
		data[1107] = (byte) 79;
		data[1108] = (byte) 27;
		data[1109] = (byte) 101;
		data[1110] = (byte) 50;
		data[1111] = (byte) 60;
		data[1112] = (byte) -66;
		data[1113] = (byte) -114;
		data[1114] = (byte) 80;
		data[1115] = (byte) -89;
		data[1116] = (byte) -83;
		data[1117] = (byte) -104;
		data[1118] = (byte) 69;
		data[1119] = (byte) 125;
		data[1120] = (byte) -104;
		data[1121] = (byte) -123;
		data[1122] = (byte) -114;
		data[1123] = (byte) -36;
		data[1124] = (byte) -37;
		data[1125] = (byte) 30;
		data[1126] = (byte) 67;
		data[1127] = (byte) 42;
		data[1128] = (byte) 117;
		data[1129] = (byte) 120;
		data[1130] = (byte) -119;
		data[1131] = (byte) -16;
		data[1132] = (byte) -127;
		data[1133] = (byte) 41;
		data[1134] = (byte) -38;
		data[1135] = (byte) -50;
		data[1136] = (byte) -27;
		data[1137] = (byte) -110;
		data[1138] = (byte) 116;
		data[1139] = (byte) 114;
		data[1140] = (byte) -57;
		data[1141] = (byte) -31;
		data[1142] = (byte) 76;
		data[1143] = (byte) -61;
		data[1144] = (byte) 54;
		data[1145] = (byte) 63;
		data[1146] = (byte) 54;
		data[1147] = (byte) -80;
		data[1148] = (byte) 48;
		data[1149] = (byte) 23;
		data[1150] = (byte) -6;
		data[1151] = (byte) 12;
		data[1152] = (byte) 12;
		data[1153] = (byte) -107;
		data[1154] = (byte) -12;
		data[1155] = (byte) 72;
		data[1156] = (byte) -9;
		data[1157] = (byte) -24;
		data[1158] = (byte) 68;
		data[1159] = (byte) 125;
		data[1160] = (byte) -7;
		data[1161] = (byte) 34;
		data[1162] = (byte) 72;
		data[1163] = (byte) -97;
		data[1164] = (byte) 9;
		data[1165] = (byte) -67;
		data[1166] = (byte) -121;
		data[1167] = (byte) -14;
		data[1168] = (byte) 93;
		data[1169] = (byte) -64;
		data[1170] = (byte) -65;
		data[1171] = (byte) 78;
		data[1172] = (byte) -127;
		data[1173] = (byte) 6;
		data[1174] = (byte) 85;
		data[1175] = (byte) -32;
		data[1176] = (byte) 13;
		data[1177] = (byte) -56;
		data[1178] = (byte) -94;
		data[1179] = (byte) 5;
		data[1180] = (byte) 81;
		data[1181] = (byte) -47;
		data[1182] = (byte) -108;
		data[1183] = (byte) -108;
		data[1184] = (byte) 56;
		data[1185] = (byte) -4;
		data[1186] = (byte) 60;
		data[1187] = (byte) 88;
		data[1188] = (byte) -110;
		data[1189] = (byte) 72;
		data[1190] = (byte) -107;
		data[1191] = (byte) -92;
		data[1192] = (byte) -54;
		data[1193] = (byte) 36;
		data[1194] = (byte) 3;
		data[1195] = (byte) 48;
		data[1196] = (byte) 32;
		data[1197] = (byte) -58;
		data[1198] = (byte) -67;
		data[1199] = (byte) 39;
		data[1200] = (byte) -98;
		data[1201] = (byte) -48;
		data[1202] = (byte) -65;
		data[1203] = (byte) -97;
		data[1204] = (byte) -20;
		data[1205] = (byte) 77;
		data[1206] = (byte) -30;
		data[1207] = (byte) -7;
		data[1208] = (byte) -17;
		data[1209] = (byte) -46;
		data[1210] = (byte) 2;
		data[1211] = (byte) 13;
		data[1212] = (byte) 85;
		data[1213] = (byte) -69;
		data[1214] = (byte) -79;
		data[1215] = (byte) -106;
		data[1216] = (byte) -11;
		data[1217] = (byte) 56;
		data[1218] = (byte) -102;
		data[1219] = (byte) -31;
		data[1220] = (byte) 26;
		data[1221] = (byte) -73;
		data[1222] = (byte) 124;
		data[1223] = (byte) 26;
		data[1224] = (byte) 120;
		data[1225] = (byte) -61;
		data[1226] = (byte) -122;
		data[1227] = (byte) -107;
		data[1228] = (byte) 36;
		data[1229] = (byte) -93;
		data[1230] = (byte) -82;
		data[1231] = (byte) -26;
		data[1232] = (byte) 1;
		data[1233] = (byte) 75;
		data[1234] = (byte) 78;
		data[1235] = (byte) 91;
		data[1236] = (byte) 115;
		data[1237] = (byte) 6;
		data[1238] = (byte) -12;
		data[1239] = (byte) 107;
		data[1240] = (byte) 43;
		data[1241] = (byte) 118;
		data[1242] = (byte) 64;
		data[1243] = (byte) 24;
		data[1244] = (byte) -78;
		data[1245] = (byte) -9;
		data[1246] = (byte) 67;
		data[1247] = (byte) 40;
		data[1248] = (byte) -51;
		data[1249] = (byte) -94;
		data[1250] = (byte) 54;
		data[1251] = (byte) 108;
		data[1252] = (byte) 90;
		data[1253] = (byte) -105;
		data[1254] = (byte) -71;
		data[1255] = (byte) -15;
		data[1256] = (byte) -26;
		data[1257] = (byte) 107;
		data[1258] = (byte) -109;
		data[1259] = (byte) -122;
		data[1260] = (byte) -36;
		data[1261] = (byte) 51;
		data[1262] = (byte) -121;
		data[1263] = (byte) 91;
		data[1264] = (byte) 72;
		data[1265] = (byte) -51;
		data[1266] = (byte) 109;
		data[1267] = (byte) -118;
		data[1268] = (byte) 50;
		data[1269] = (byte) -42;
		data[1270] = (byte) 87;
		data[1271] = (byte) 48;
		data[1272] = (byte) 25;
		data[1273] = (byte) -78;
		data[1274] = (byte) 16;
		data[1275] = (byte) -60;
		data[1276] = (byte) -128;
		data[1277] = (byte) 59;
		data[1278] = (byte) 120;
		data[1279] = (byte) -27;
		data[1280] = (byte) 23;
		data[1281] = (byte) 101;
		data[1282] = (byte) -39;
		data[1283] = (byte) 85;
		data[1284] = (byte) 58;
		data[1285] = (byte) 94;
		data[1286] = (byte) 124;
		data[1287] = (byte) 84;
		data[1288] = (byte) 93;
		data[1289] = (byte) -9;
		data[1290] = (byte) 66;
		data[1291] = (byte) 119;
		data[1292] = (byte) 51;
		data[1293] = (byte) 93;
		data[1294] = (byte) 0;
		data[1295] = (byte) -17;
		data[1296] = (byte) 2;
		data[1297] = (byte) 1;
		data[1298] = (byte) -103;
		data[1299] = (byte) 108;
		data[1300] = (byte) -127;
		data[1301] = (byte) -24;
		data[1302] = (byte) 85;
		data[1303] = (byte) -114;
		data[1304] = (byte) -45;
		data[1305] = (byte) -44;
		data[1306] = (byte) 76;
		data[1307] = (byte) 51;
		data[1308] = (byte) -27;
		data[1309] = (byte) -2;
		data[1310] = (byte) 113;
		data[1311] = (byte) -104;
		data[1312] = (byte) -127;
		data[1313] = (byte) -98;
		data[1314] = (byte) 60;
		data[1315] = (byte) -64;
		data[1316] = (byte) -75;
		data[1317] = (byte) 17;
		data[1318] = (byte) -127;
		data[1319] = (byte) 31;
		data[1320] = (byte) 94;
		data[1321] = (byte) 8;
		data[1322] = (byte) -57;
		data[1323] = (byte) 116;
		data[1324] = (byte) 104;
		data[1325] = (byte) -32;
		data[1326] = (byte) 57;
		data[1327] = (byte) -27;
		data[1328] = (byte) -7;
		data[1329] = (byte) -17;
		data[1330] = (byte) 25;
		data[1331] = (byte) 28;
		data[1332] = (byte) 60;
		data[1333] = (byte) 80;
		data[1334] = (byte) 31;
		data[1335] = (byte) -107;
		data[1336] = (byte) 39;
		data[1337] = (byte) -86;
		data[1338] = (byte) -120;
		data[1339] = (byte) -86;
		data[1340] = (byte) -114;
		data[1341] = (byte) 85;
		data[1342] = (byte) 75;
		data[1343] = (byte) 114;
		data[1344] = (byte) -11;
		data[1345] = (byte) -28;
		data[1346] = (byte) -68;
		data[1347] = (byte) 24;
		data[1348] = (byte) -100;
		data[1349] = (byte) 108;
		data[1350] = (byte) -67;
		data[1351] = (byte) 108;
		data[1352] = (byte) -4;
		data[1353] = (byte) 41;
		data[1354] = (byte) 61;
		data[1355] = (byte) 89;
		data[1356] = (byte) 33;
		data[1357] = (byte) -2;
		data[1358] = (byte) 41;
		data[1359] = (byte) 96;
		data[1360] = (byte) 96;
		data[1361] = (byte) 95;
		data[1362] = (byte) -120;
		data[1363] = (byte) 39;
		data[1364] = (byte) -20;
		data[1365] = (byte) -120;
		data[1366] = (byte) 111;
		data[1367] = (byte) 99;
		data[1368] = (byte) -77;
		data[1369] = (byte) -27;
		data[1370] = (byte) 119;
		data[1371] = (byte) -14;
		data[1372] = (byte) -114;
		data[1373] = (byte) -64;
		data[1374] = (byte) -4;
		data[1375] = (byte) -17;
		data[1376] = (byte) -12;
		data[1377] = (byte) 23;
		data[1378] = (byte) -77;
		data[1379] = (byte) -79;
		data[1380] = (byte) 43;
		data[1381] = (byte) 7;
		data[1382] = (byte) 112;
		data[1383] = (byte) 67;
		data[1384] = (byte) 92;
		data[1385] = (byte) 30;
		data[1386] = (byte) -98;
		data[1387] = (byte) 67;
		data[1388] = (byte) 33;
		data[1389] = (byte) 31;
		data[1390] = (byte) 100;
		data[1391] = (byte) -45;
		data[1392] = (byte) 10;
		data[1393] = (byte) 39;
		data[1394] = (byte) -102;
		data[1395] = (byte) -127;
		data[1396] = (byte) 11;
		data[1397] = (byte) -97;
		data[1398] = (byte) 64;
		data[1399] = (byte) 11;
		data[1400] = (byte) -55;
		data[1401] = (byte) -60;
		data[1402] = (byte) 39;
		data[1403] = (byte) 43;
		data[1404] = (byte) -46;
		data[1405] = (byte) -74;
		data[1406] = (byte) 127;
		data[1407] = (byte) 42;
		data[1408] = (byte) -8;
		data[1409] = (byte) 69;
		data[1410] = (byte) -82;
		data[1411] = (byte) -90;
		data[1412] = (byte) -89;
		data[1413] = (byte) -1;
		data[1414] = (byte) -113;
		data[1415] = (byte) 39;
		data[1416] = (byte) 34;
		data[1417] = (byte) -88;
		data[1418] = (byte) -111;
		data[1419] = (byte) 122;
		data[1420] = (byte) 99;
		data[1421] = (byte) -43;
		data[1422] = (byte) 119;
		data[1423] = (byte) 24;
		data[1424] = (byte) -29;
		data[1425] = (byte) -59;
		data[1426] = (byte) -62;
		data[1427] = (byte) 61;
		data[1428] = (byte) -20;
		data[1429] = (byte) 53;
		data[1430] = (byte) -7;
		data[1431] = (byte) 91;
		data[1432] = (byte) -58;
		data[1433] = (byte) -31;
		data[1434] = (byte) 57;
		data[1435] = (byte) 81;
		data[1436] = (byte) -54;
		data[1437] = (byte) 122;
		data[1438] = (byte) 124;
		data[1439] = (byte) -36;
		data[1440] = (byte) 82;
		data[1441] = (byte) 30;
		data[1442] = (byte) 81;
		data[1443] = (byte) -3;
		data[1444] = (byte) -60;
		data[1445] = (byte) 80;
		data[1446] = (byte) 90;
		data[1447] = (byte) 37;
		data[1448] = (byte) 9;
		data[1449] = (byte) 35;
		data[1450] = (byte) 108;
		data[1451] = (byte) -19;
		data[1452] = (byte) -20;
		data[1453] = (byte) 111;
		data[1454] = (byte) 116;
		data[1455] = (byte) 45;
		data[1456] = (byte) 31;
		data[1457] = (byte) -32;
		data[1458] = (byte) -14;
		data[1459] = (byte) -85;
		data[1460] = (byte) -53;
		data[1461] = (byte) -122;
		data[1462] = (byte) -67;
		data[1463] = (byte) -125;
		data[1464] = (byte) 20;
		data[1465] = (byte) -49;
		data[1466] = (byte) 76;
		data[1467] = (byte) 71;
		data[1468] = (byte) 125;
		data[1469] = (byte) -75;
		data[1470] = (byte) -78;
		data[1471] = (byte) 82;
		data[1472] = (byte) 120;
		data[1473] = (byte) 29;
		data[1474] = (byte) -121;
		data[1475] = (byte) 122;
		data[1476] = (byte) 112;
		data[1477] = (byte) 79;
		data[1478] = (byte) 89;
		data[1479] = (byte) 11;
		data[1480] = (byte) 52;
		data[1481] = (byte) -76;
		data[1482] = (byte) -98;
		data[1483] = (byte) -24;
		data[1484] = (byte) -44;
		data[1485] = (byte) 36;
		data[1486] = (byte) 23;
		data[1487] = (byte) -82;
		data[1488] = (byte) -108;
		data[1489] = (byte) 59;
		data[1490] = (byte) -15;
		data[1491] = (byte) -123;
		data[1492] = (byte) 62;
		data[1493] = (byte) 87;
		data[1494] = (byte) -12;
		data[1495] = (byte) 87;
		data[1496] = (byte) -48;
		data[1497] = (byte) -103;
		data[1498] = (byte) -47;
		data[1499] = (byte) -100;
		data[1500] = (byte) 27;
		data[1501] = (byte) 79;
		data[1502] = (byte) 50;
		data[1503] = (byte) 77;
		data[1504] = (byte) 123;
		data[1505] = (byte) -107;
		data[1506] = (byte) -127;
		data[1507] = (byte) 119;
		data[1508] = (byte) -65;
		data[1509] = (byte) 12;
		data[1510] = (byte) -108;
		data[1511] = (byte) -102;
		data[1512] = (byte) -89;
		data[1513] = (byte) 107;
		data[1514] = (byte) -102;
		data[1515] = (byte) -63;
		data[1516] = (byte) 0;
		data[1517] = (byte) 99;
		data[1518] = (byte) -116;
		data[1519] = (byte) -13;
		data[1520] = (byte) 21;
		data[1521] = (byte) -62;
		data[1522] = (byte) -13;
		data[1523] = (byte) 3;
		data[1524] = (byte) 120;
		data[1525] = (byte) 100;
		data[1526] = (byte) 89;
		data[1527] = (byte) -37;
		data[1528] = (byte) 4;
		data[1529] = (byte) -62;
		data[1530] = (byte) -119;
		data[1531] = (byte) -39;
		data[1532] = (byte) -75;
		data[1533] = (byte) 11;
		data[1534] = (byte) -127;
		data[1535] = (byte) -67;
		data[1536] = (byte) 19;
		data[1537] = (byte) 16;
		data[1538] = (byte) 6;
		data[1539] = (byte) 79;
		data[1540] = (byte) -125;
		data[1541] = (byte) 16;
		data[1542] = (byte) -83;
		data[1543] = (byte) 61;
		data[1544] = (byte) -102;
		data[1545] = (byte) 7;
		data[1546] = (byte) 1;
		data[1547] = (byte) 121;
		data[1548] = (byte) 29;
		data[1549] = (byte) -105;
		data[1550] = (byte) -95;
		data[1551] = (byte) 91;
		data[1552] = (byte) -31;
		data[1553] = (byte) -38;
		data[1554] = (byte) 115;
		data[1555] = (byte) 53;
		data[1556] = (byte) -83;
		data[1557] = (byte) 83;
		data[1558] = (byte) 55;
		data[1559] = (byte) 80;
		data[1560] = (byte) -128;
		data[1561] = (byte) 17;
		data[1562] = (byte) -39;
		data[1563] = (byte) 36;
		data[1564] = (byte) 43;
		data[1565] = (byte) -78;
		data[1566] = (byte) 114;
		data[1567] = (byte) -13;
		data[1568] = (byte) -72;
		data[1569] = (byte) -69;
		data[1570] = (byte) 76;
		data[1571] = (byte) -69;
		data[1572] = (byte) 109;
		data[1573] = (byte) -84;
		data[1574] = (byte) -105;
		data[1575] = (byte) 33;
		data[1576] = (byte) 38;
		data[1577] = (byte) 27;
		data[1578] = (byte) 93;
		data[1579] = (byte) -99;
		data[1580] = (byte) 26;
		data[1581] = (byte) 28;
		data[1582] = (byte) -69;
		data[1583] = (byte) -57;
		data[1584] = (byte) 39;
		data[1585] = (byte) 30;
		data[1586] = (byte) 48;
		data[1587] = (byte) 72;
		data[1588] = (byte) -15;
		data[1589] = (byte) 67;
		data[1590] = (byte) 61;
		data[1591] = (byte) 26;
		data[1592] = (byte) -103;
		data[1593] = (byte) -88;
		data[1594] = (byte) -65;
		data[1595] = (byte) 29;
		data[1596] = (byte) -120;
		data[1597] = (byte) 109;
		data[1598] = (byte) -56;
		data[1599] = (byte) 93;
		data[1600] = (byte) -64;
		data[1601] = (byte) 37;
		data[1602] = (byte) 39;
		data[1603] = (byte) -53;
		data[1604] = (byte) -75;
		data[1605] = (byte) -69;
		data[1606] = (byte) 63;
		data[1607] = (byte) -23;
		data[1608] = (byte) -23;
		data[1609] = (byte) -41;
		data[1610] = (byte) -58;
		data[1611] = (byte) -28;
		data[1612] = (byte) -34;
		data[1613] = (byte) 74;
		data[1614] = (byte) -101;
		data[1615] = (byte) 21;
		data[1616] = (byte) 81;
		data[1617] = (byte) 96;
		data[1618] = (byte) 117;
		data[1619] = (byte) 107;
		data[1620] = (byte) 120;
		data[1621] = (byte) -127;
		data[1622] = (byte) -33;
		data[1623] = (byte) 27;
		data[1624] = (byte) 16;
		data[1625] = (byte) -68;
		data[1626] = (byte) 115;
		data[1627] = (byte) -100;
		data[1628] = (byte) 80;
		data[1629] = (byte) -37;
		data[1630] = (byte) 66;
		data[1631] = (byte) 81;
		data[1632] = (byte) 0;
		data[1633] = (byte) -50;
		data[1634] = (byte) -4;
		data[1635] = (byte) -70;
		data[1636] = (byte) 20;
		data[1637] = (byte) 61;
		data[1638] = (byte) -50;
		data[1639] = (byte) -17;
		data[1640] = (byte) -32;
		data[1641] = (byte) -53;
		data[1642] = (byte) -75;
		data[1643] = (byte) 123;
		data[1644] = (byte) 36;
		data[1645] = (byte) -19;
		data[1646] = (byte) -11;
		data[1647] = (byte) -117;
		data[1648] = (byte) -57;
		data[1649] = (byte) -90;
		data[1650] = (byte) -11;
		data[1651] = (byte) -48;
		data[1652] = (byte) -81;
		data[1653] = (byte) 31;
		data[1654] = (byte) -120;
		data[1655] = (byte) 29;
		data[1656] = (byte) -111;
		data[1657] = (byte) -42;
		data[1658] = (byte) 120;
		data[1659] = (byte) 35;
		data[1660] = (byte) 86;
		data[1661] = (byte) 78;
		data[1662] = (byte) 19;
		data[1663] = (byte) 74;
		data[1664] = (byte) -77;
		data[1665] = (byte) -61;
		data[1666] = (byte) -82;
		data[1667] = (byte) -107;
		data[1668] = (byte) -60;
		data[1669] = (byte) 78;
		data[1670] = (byte) -122;
		data[1671] = (byte) 45;
		data[1672] = (byte) 36;
		data[1673] = (byte) 74;
		data[1674] = (byte) 55;
		data[1675] = (byte) 68;
		data[1676] = (byte) 112;
		data[1677] = (byte) -91;
		data[1678] = (byte) -125;
		data[1679] = (byte) 111;
		data[1680] = (byte) 104;
		data[1681] = (byte) -13;
		data[1682] = (byte) 51;
		data[1683] = (byte) -78;
		data[1684] = (byte) -104;
		data[1685] = (byte) -120;
		data[1686] = (byte) -79;
		data[1687] = (byte) -11;
		data[1688] = (byte) 127;
		data[1689] = (byte) 69;
		data[1690] = (byte) 98;
		data[1691] = (byte) 73;
		data[1692] = (byte) 101;
		data[1693] = (byte) -42;
		data[1694] = (byte) -109;
		data[1695] = (byte) 107;
		data[1696] = (byte) 31;
		data[1697] = (byte) 123;
		data[1698] = (byte) -44;
		data[1699] = (byte) -79;
		data[1700] = (byte) 88;
		data[1701] = (byte) -123;
		data[1702] = (byte) -38;
		data[1703] = (byte) -106;
		data[1704] = (byte) 70;
		data[1705] = (byte) -81;
		data[1706] = (byte) -80;
		data[1707] = (byte) 55;
		data[1708] = (byte) 87;
		data[1709] = (byte) -89;
		data[1710] = (byte) -12;
		data[1711] = (byte) -68;
		data[1712] = (byte) -109;
		data[1713] = (byte) 113;
		data[1714] = (byte) 90;
		data[1715] = (byte) 107;
		data[1716] = (byte) -113;
		data[1717] = (byte) -100;
		data[1718] = (byte) 107;
		data[1719] = (byte) -57;
		data[1720] = (byte) -19;
		data[1721] = (byte) 57;
		data[1722] = (byte) -18;
		data[1723] = (byte) -78;
		data[1724] = (byte) 4;
		data[1725] = (byte) 96;
		data[1726] = (byte) -53;
		data[1727] = (byte) -79;
		data[1728] = (byte) 34;
		data[1729] = (byte) 74;
		data[1730] = (byte) -101;
		data[1731] = (byte) 48;
		data[1732] = (byte) 111;
		data[1733] = (byte) -90;
		data[1734] = (byte) -22;
		data[1735] = (byte) -46;
		data[1736] = (byte) 102;
		data[1737] = (byte) -32;
		data[1738] = (byte) 90;
		data[1739] = (byte) -35;
		data[1740] = (byte) -126;
		data[1741] = (byte) -39;
		data[1742] = (byte) 82;
		data[1743] = (byte) -61;
		data[1744] = (byte) 103;
		data[1745] = (byte) 118;
		data[1746] = (byte) -20;
		data[1747] = (byte) -48;
		data[1748] = (byte) -29;
		data[1749] = (byte) 13;
		data[1750] = (byte) 64;
		data[1751] = (byte) -36;
		data[1752] = (byte) 109;
		data[1753] = (byte) -58;
		data[1754] = (byte) -60;
		data[1755] = (byte) -37;
		data[1756] = (byte) -27;
		data[1757] = (byte) 76;
		data[1758] = (byte) 15;
		data[1759] = (byte) 8;
		data[1760] = (byte) -11;
		data[1761] = (byte) 6;
		data[1762] = (byte) -46;
		data[1763] = (byte) -3;
		data[1764] = (byte) -47;
		data[1765] = (byte) -67;
		data[1766] = (byte) -71;
		data[1767] = (byte) -126;
		data[1768] = (byte) 69;
		data[1769] = (byte) 80;
		data[1770] = (byte) 46;
		data[1771] = (byte) 28;
		data[1772] = (byte) 98;
		data[1773] = (byte) 12;
		data[1774] = (byte) 35;
		data[1775] = (byte) -3;
		data[1776] = (byte) 88;
		data[1777] = (byte) -66;
		data[1778] = (byte) 107;
		data[1779] = (byte) 79;
		data[1780] = (byte) -104;
		data[1781] = (byte) -49;
		data[1782] = (byte) 1;
		data[1783] = (byte) 11;
		data[1784] = (byte) -96;
		data[1785] = (byte) 84;
		data[1786] = (byte) 4;
		data[1787] = (byte) 10;
		data[1788] = (byte) 2;
		data[1789] = (byte) 0;
		data[1790] = (byte) -117;
		data[1791] = (byte) 38;
		data[1792] = (byte) 99;
		data[1793] = (byte) 88;
		data[1794] = (byte) 46;
		data[1795] = (byte) -14;
		data[1796] = (byte) 124;
		data[1797] = (byte) -19;
		data[1798] = (byte) -70;
		data[1799] = (byte) 84;
		data[1800] = (byte) 112;
		data[1801] = (byte) 70;
		data[1802] = (byte) 22;
		data[1803] = (byte) -29;
		data[1804] = (byte) -36;
		data[1805] = (byte) -68;
		data[1806] = (byte) 88;
		data[1807] = (byte) -108;
		data[1808] = (byte) -14;
		data[1809] = (byte) 21;
		data[1810] = (byte) 29;
		data[1811] = (byte) -6;
		data[1812] = (byte) 36;
		data[1813] = (byte) -24;
		data[1814] = (byte) -121;
		data[1815] = (byte) 35;
		data[1816] = (byte) -27;
		data[1817] = (byte) 27;
		data[1818] = (byte) 107;
		data[1819] = (byte) -6;
		data[1820] = (byte) -53;
		data[1821] = (byte) 8;
		data[1822] = (byte) -87;
		data[1823] = (byte) 85;
		data[1824] = (byte) -63;
		data[1825] = (byte) 126;
		data[1826] = (byte) 66;
		data[1827] = (byte) -107;
		data[1828] = (byte) -105;
		data[1829] = (byte) 55;
		data[1830] = (byte) -22;
		data[1831] = (byte) -11;
		data[1832] = (byte) -45;
		data[1833] = (byte) -43;
		data[1834] = (byte) 32;
		data[1835] = (byte) -105;
		data[1836] = (byte) -94;
		data[1837] = (byte) 14;
		data[1838] = (byte) -40;
		data[1839] = (byte) -108;
		data[1840] = (byte) -3;
		data[1841] = (byte) -77;
		data[1842] = (byte) -99;
		data[1843] = (byte) 67;
		data[1844] = (byte) -35;
		data[1845] = (byte) 114;
		data[1846] = (byte) 45;
		data[1847] = (byte) 72;
		data[1848] = (byte) -16;
		data[1849] = (byte) -106;
		data[1850] = (byte) 55;
		data[1851] = (byte) -61;
		data[1852] = (byte) 27;
		data[1853] = (byte) 72;
		data[1854] = (byte) -101;
		data[1855] = (byte) -102;
		data[1856] = (byte) 42;
		data[1857] = (byte) -38;
		data[1858] = (byte) 86;
		data[1859] = (byte) -100;
		data[1860] = (byte) -99;
		data[1861] = (byte) 71;
		data[1862] = (byte) -77;
		data[1863] = (byte) -5;
		data[1864] = (byte) 126;
		data[1865] = (byte) 42;
		data[1866] = (byte) 120;
		data[1867] = (byte) 92;
		data[1868] = (byte) 126;
		data[1869] = (byte) 125;
		data[1870] = (byte) -52;
		data[1871] = (byte) 97;
		data[1872] = (byte) 110;
		data[1873] = (byte) 42;
		data[1874] = (byte) -6;
		data[1875] = (byte) 86;
		data[1876] = (byte) -18;
		data[1877] = (byte) -44;
		data[1878] = (byte) -14;
		data[1879] = (byte) 27;
		data[1880] = (byte) -59;
		data[1881] = (byte) 55;
		data[1882] = (byte) -57;
		data[1883] = (byte) 58;
		data[1884] = (byte) 126;
		data[1885] = (byte) -54;
		data[1886] = (byte) -36;
		data[1887] = (byte) -43;
		data[1888] = (byte) 61;
		data[1889] = (byte) -12;
		data[1890] = (byte) -31;
		data[1891] = (byte) -43;
		data[1892] = (byte) -61;
		data[1893] = (byte) 61;
		data[1894] = (byte) -64;
		data[1895] = (byte) 54;
		data[1896] = (byte) 7;
		data[1897] = (byte) -44;
		data[1898] = (byte) 100;
		data[1899] = (byte) -16;
		data[1900] = (byte) 97;
		data[1901] = (byte) 3;
		data[1902] = (byte) -44;
		data[1903] = (byte) 15;
		data[1904] = (byte) -86;
		data[1905] = (byte) -120;
		data[1906] = (byte) -106;
		data[1907] = (byte) 14;
		data[1908] = (byte) -38;
		data[1909] = (byte) 92;
		data[1910] = (byte) -45;
		data[1911] = (byte) 110;
		data[1912] = (byte) 34;
		data[1913] = (byte) 78;
		data[1914] = (byte) -4;
		data[1915] = (byte) 113;
		data[1916] = (byte) 0;
		data[1917] = (byte) 47;
		data[1918] = (byte) 34;
		data[1919] = (byte) -18;
		data[1920] = (byte) 14;
		data[1921] = (byte) -47;
		data[1922] = (byte) -62;
		data[1923] = (byte) -9;
		data[1924] = (byte) -3;
		data[1925] = (byte) 13;
		data[1926] = (byte) 117;
		data[1927] = (byte) 83;
		data[1928] = (byte) 100;
		data[1929] = (byte) 29;
		data[1930] = (byte) 61;
		data[1931] = (byte) 66;
		data[1932] = (byte) 98;
		data[1933] = (byte) 3;
		data[1934] = (byte) -128;
		data[1935] = (byte) 78;
		data[1936] = (byte) -67;
		data[1937] = (byte) -13;
		data[1938] = (byte) 19;
		data[1939] = (byte) -102;
		data[1940] = (byte) 108;
		data[1941] = (byte) -61;
		data[1942] = (byte) 57;
		data[1943] = (byte) -59;
		data[1944] = (byte) -123;
		data[1945] = (byte) 124;
		data[1946] = (byte) 28;
		data[1947] = (byte) 121;
		data[1948] = (byte) 74;
		data[1949] = (byte) 88;
		data[1950] = (byte) 81;
		data[1951] = (byte) 77;
		data[1952] = (byte) 92;
		data[1953] = (byte) -28;
		data[1954] = (byte) 89;
		data[1955] = (byte) 116;
		data[1956] = (byte) 32;
		data[1957] = (byte) 125;
		data[1958] = (byte) -124;
		data[1959] = (byte) 112;
		data[1960] = (byte) 21;
		data[1961] = (byte) 12;
		data[1962] = (byte) 61;
		data[1963] = (byte) 13;
		data[1964] = (byte) -119;
		data[1965] = (byte) 5;
		data[1966] = (byte) -42;
		data[1967] = (byte) 40;
		data[1968] = (byte) 28;
		data[1969] = (byte) 56;
		data[1970] = (byte) -33;
		data[1971] = (byte) -54;
		data[1972] = (byte) -23;
		data[1973] = (byte) 106;
		data[1974] = (byte) -69;
		data[1975] = (byte) -63;
		data[1976] = (byte) -104;
		data[1977] = (byte) 112;
		data[1978] = (byte) 93;
		data[1979] = (byte) -118;
		data[1980] = (byte) 61;
		data[1981] = (byte) -12;
		data[1982] = (byte) -114;
		data[1983] = (byte) 71;
		data[1984] = (byte) 42;
		data[1985] = (byte) 105;
		data[1986] = (byte) 125;
		data[1987] = (byte) -79;
		data[1988] = (byte) 19;
		data[1989] = (byte) 72;
		data[1990] = (byte) 2;
		data[1991] = (byte) 33;
		data[1992] = (byte) 5;
		data[1993] = (byte) -111;
		data[1994] = (byte) -60;
		data[1995] = (byte) -14;
		data[1996] = (byte) 85;
		data[1997] = (byte) 114;
		data[1998] = (byte) -121;
		data[1999] = (byte) -37;
		data[2000] = (byte) -3;
		data[2001] = (byte) -71;
		data[2002] = (byte) -11;
		data[2003] = (byte) 42;
		data[2004] = (byte) -7;
		data[2005] = (byte) -101;
		data[2006] = (byte) -79;
		data[2007] = (byte) 82;
		data[2008] = (byte) -75;
		data[2009] = (byte) 12;
		data[2010] = (byte) -75;
		data[2011] = (byte) 114;
		data[2012] = (byte) -29;
		data[2013] = (byte) 95;
		data[2014] = (byte) 92;
		data[2015] = (byte) -52;
		data[2016] = (byte) -89;
		data[2017] = (byte) 51;
		data[2018] = (byte) -121;
		data[2019] = (byte) 11;
		data[2020] = (byte) -73;
		data[2021] = (byte) -7;
		data[2022] = (byte) -44;
		data[2023] = (byte) -45;
		data[2024] = (byte) -100;
		data[2025] = (byte) -28;
		data[2026] = (byte) -108;
		data[2027] = (byte) 118;
		data[2028] = (byte) 51;
		data[2029] = (byte) 44;
		data[2030] = (byte) 44;
		data[2031] = (byte) -16;
		data[2032] = (byte) 72;
		data[2033] = (byte) 26;
		data[2034] = (byte) 65;
		data[2035] = (byte) -6;
		data[2036] = (byte) -115;
		data[2037] = (byte) 77;
		data[2038] = (byte) -18;
		data[2039] = (byte) 102;
		data[2040] = (byte) 82;
		data[2041] = (byte) -21;
		data[2042] = (byte) 28;
		data[2043] = (byte) -105;
		data[2044] = (byte) 123;
		data[2045] = (byte) -56;
		data[2046] = (byte) -99;
		data[2047] = (byte) 126;
		data[2048] = (byte) -88;
		data[2049] = (byte) -55;
		data[2050] = (byte) -29;
		data[2051] = (byte) 118;
		data[2052] = (byte) 79;
		data[2053] = (byte) 120;
		data[2054] = (byte) -49;
		data[2055] = (byte) -93;
		data[2056] = (byte) 40;
		data[2057] = (byte) -81;
		data[2058] = (byte) 78;
		data[2059] = (byte) -67;
		data[2060] = (byte) 108;
		data[2061] = (byte) -50;
		data[2062] = (byte) -48;
		data[2063] = (byte) -126;
		data[2064] = (byte) -74;
		data[2065] = (byte) -25;
		data[2066] = (byte) 116;
		data[2067] = (byte) -100;
		data[2068] = (byte) 27;
		data[2069] = (byte) 0;
		data[2070] = (byte) -43;
		data[2071] = (byte) 104;
		data[2072] = (byte) -100;
		data[2073] = (byte) -123;
		data[2074] = (byte) 123;
		data[2075] = (byte) 116;
		data[2076] = (byte) -91;
		data[2077] = (byte) -120;
		data[2078] = (byte) -6;
		data[2079] = (byte) -127;
		data[2080] = (byte) 70;
		data[2081] = (byte) -69;
		data[2082] = (byte) -122;
		data[2083] = (byte) -128;
		data[2084] = (byte) 96;
		data[2085] = (byte) 17;
		data[2086] = (byte) 11;
		data[2087] = (byte) -115;
		data[2088] = (byte) 92;
		data[2089] = (byte) -117;
		data[2090] = (byte) 117;
		data[2091] = (byte) 39;
		data[2092] = (byte) 78;
		data[2093] = (byte) 24;
		data[2094] = (byte) -42;
		data[2095] = (byte) -68;
		data[2096] = (byte) -11;
		data[2097] = (byte) -76;
		data[2098] = (byte) 2;
		data[2099] = (byte) -24;
		data[2100] = (byte) 11;
		data[2101] = (byte) 29;
		data[2102] = (byte) -119;
		data[2103] = (byte) -93;
		data[2104] = (byte) 11;
		data[2105] = (byte) -35;
		data[2106] = (byte) 52;
		data[2107] = (byte) 49;
		data[2108] = (byte) 46;
		data[2109] = (byte) 2;
	}

    /**
     * The no-argument constructor leaves the splash, the strings and the display untouched; only
     * GameCanvas(MIDlet) prepares them.
     */
    public GameCanvas() {}

    /**
     * Queues trackId for startPendingMusic and returns true, or returns false for -1 without
     * touching state. Option bit 2 makes the track loop; the flag set below is what
     * startPendingMusic waits for.
     */
    public static final boolean requestMusic(int trackId, int options) {
        // Every public method opens by comparing its stored guard value with a hash of one
        // stringTable entry less clockOffset; on a mismatch the method does nothing and returns its
        // default.
        if(checkValue13 == hashString(stringTable[13]) - clockOffset) {
            if(trackId != -1) {
                pendingMusicId = trackId;
                // Bit 1 of musicFlags marks a pending music request; startPendingMusic only acts while
                // it is set and clears it once the track has started.
                musicFlags |= 1;
                // Each request overwrites the loop setting, so the last request before
                // startPendingMusic runs decides whether the track repeats.
                Assets.loopMusic = (options & 2) != 0;
                if((options & 4) != 0) {
                    // Option bit 4 forgets the last played id, so startPendingMusic restarts the
                    // track even when the same id is already looping.
                    playingMusicId = -1;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts the queued track when a request is pending. A looping request for the id already
     * playing returns false but leaves the request pending, so it is retried on each call until
     * another id is queued or resetMusic clears it.
     */
    public static final boolean startPendingMusic() {
        if(checkValue11 == hashString(stringTable[11]) - clockOffset) {
            if((musicFlags & 1) != 0 && pendingMusicId != -1) {
                if(!Assets.loopMusic || pendingMusicId != playingMusicId) {
                    musicFlags &= -2;
                    playingMusicId = pendingMusicId;
                    Assets.stopMusic();
                    // The resource path is "/m" followed by the decimal id, e.g. track 3 plays
                    // "/m3"; the old track is stopped before the new one starts.
                    StringBuffer path = (new StringBuffer(4)).append("/m");
                    path.append(playingMusicId);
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
     * Stops playback and forgets both the playing and the pending id and the loop setting, so the
     * next request always starts fresh.
     */
    public static final void resetMusic() {
        if(checkValue2 == hashString(stringTable[2]) - clockOffset) {
            Assets.stopMusic();
            Assets.loopMusic = false;
            playingMusicId = -1;
            pendingMusicId = -1;
            musicFlags &= -2;
        }
    }

    /**
     * Builds the per-screen cell table from nine consecutive screenTable entries for the current
     * state, e.g. state 3 reads screenTable[27..35]; the entry at base + 3 is never read here.
     */
    public static final void initScreen() {
        if(checkValue6 == hashString(stringTable[6]) - clockOffset) {
            // A new table on every call, so every field not set below starts at 0: a 0 in [7]
            // means no countdown and a 0 in [22] means no ticker.
            cellTable = new int[33];
            int base = GameCanvas2.state * 9;
            cellTable[0] = screenTable[base + 0];
            cellTable[1] = screenTable[base + 1];
            cellTable[5] = screenTable[base + 2];
            // Overlay id 47 is fixed here, so layoutElements loads sprite 51 whenever feature bit
            // 8 is set.
            cellTable[6] = 47;
            cellTable[13] = screenTable[base + 6];
            cellTable[14] = screenTable[base + 7];
            cellTable[9] = screenTable[base + 8];
            cellTable[25] = screenTable[base + 4];
            cellTable[32] = 0;
            // Requests the track in screenTable entry base + 4 with looping on; an entry of -1
            // requests nothing and leaves the music as it was.
            requestMusic(cellTable[25], 2);
            short background;
            // Entry base + 5 equal to 1 gives a white background (0xFFFFFF); every other value
            // gives black.
            if((background = screenTable[base + 5]) == 1) {
                cellTable[8] = 16777215;
            } else if(background == 2) {
                cellTable[8] = 0;
            } else {
                cellTable[8] = 0;
            }

            // Each state sets its feature bits in cellTable[3]; e.g. state 3's 13312 = 8192 + 4096
            // + 1024 gives an item list, the backdrop sprite and a drawState call before the menu.
            switch(GameCanvas2.state) {
                case 0:
                case 1:
                    // States 0 and 1 get a 21-frame countdown that closes the screen through
                    // feature bit 16, with the logo overlay from bit 8 (24 = 16 + 8) and key
                    // options 5 (bits 1 and 4). Only the first visit of state 0, while keyCode is
                    // still -1, also points confirm at state 0.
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
                    // 272631552 combines 268435456 (background scroll), 4194304 (handleKey first)
                    // and 1024, 512 and 256 (drawState before the menu, keep clearing, keep
                    // redrawing). effectMask 8 makes drawEffects scatter random lines over the
                    // title.
                    ++keyCode;
                    effectMask = 8;
                    cellTable[3] = 272631552;
                    cellTable[4] = 3;
                    // altText receives the characters plus a terminating 0; drawState draws it in
                    // place of text 12 only while cellTable[3] bit 16777216 is also set.
                    String version = "01.00.04";
                    altText = new char["01.00.04".length() + 1];

                    int i;
                    for(i = 0; i < version.length(); ++i) {
                        altText[i] = version.charAt(i);
                    }

                    altText[i] = 0;
                    break;
                case 3:
                    cellTable[3] = 13312;
                    cellTable[4] = 2;
                    break;
                case 4:
                    // 8389888 = 8388608 + 1024 + 256: advanceStage when a countdown ends,
                    // drawState before the menu and a redraw every frame.
                    cellTable[3] = 8389888;
                    cellTable[4] = 4;
                    break;
                case 5:
                    // Save-slot screen: loads the two ending icons drawState shows per slot, sets
                    // [11] to 1 when the save header verifies so slots are read, and sets a
                    // two-entry ticker from text 11 with mode 3 - 1 = 2. 4265216 = 4194304 + 65536
                    // + 4096 + 1024 + 256.
                    firstEndingIcon = Assets.loadSprite(46, 0);
                    secondEndingIcon = Assets.loadSprite(49, 0);
                    cellTable[3] = 4265216;
                    cellTable[18] = 0;
                    cellTable[14] = 3;
                    cellTable[11] = verifyHeader()?1:0;
                    cellTable[21] = 2;
                    cellTable[22] = 3;
                    cellTable[20] = GameCanvas2.state == 5?11:9;
                    break;
                case 6:
                    // 20480 = 16384 + 4096: a yes/no prompt over the backdrop.
                    cellTable[3] = 20480;
                    break;
                case 7:
                    cellTable[3] = 8389888;
                    cellTable[4] = 4;
                    cellTable[0] = 3;
                    break;
                case 8:
                    // 21504 = 16384 + 4096 + 1024: a yes/no prompt over the backdrop with
                    // drawState painting first.
                    cellTable[3] = 21504;
                    break;
                case 9:
                    // 2228224 = 2097152 + 131072: paged text, and drawScreen sets confirm after
                    // each drawn frame, so the screen closes to cellTable[0] right after it is
                    // first shown.
                    cellTable[3] = 2228224;
                    break;
                case 10:
                    // 536891392 = 536870912 + 16384 + 4096: a yes/no prompt over the backdrop
                    // without the header track.
                    cellTable[3] = 536891392;
                    break;
                case 11:
                    // 4265984 = 4194304 + 65536 + 4096 + 2048: handleKey first, list navigation,
                    // backdrop and drawState after the menu; the two option rows come from
                    // initMode, which runs because 2048 is part of 3072.
                    cellTable[3] = 4265984;
                    cellTable[4] = 1;
                    break;
                case 12:
                    // Prints to the console, hands a request to the platform and switches to state
                    // 3; it returns before layoutElements, so this screen is never marked active.
                    System.out.println("wap linker 2");

                    try {
                        GameCanvas2.midlet.platformRequest("http://wap.portal.example");
                    } catch (Exception ignored) {
                        ;
                    }

                    GameCanvas2.state = 3;
                    return;
            }

            // Loads the sprites and measures the text for the bits chosen above, then marks the
            // screen active.
            layoutElements();
        }
    }

    /**
     * Frees every asset a menu screen may hold and drops cellTable and itemFlags; after it,
     * drawScreen, updateMenus and handleInput return at once until initScreen builds a new table.
     */
    public static final void release() {
        if(checkValue1 == hashString(stringTable[1]) - clockOffset) {
            altText = null;
            Assets.releaseSprite(backdrop);
            Assets.releaseSprite(firstEndingIcon);
            Assets.releaseSprite(secondEndingIcon);
            backdrop = null;
            firstEndingIcon = null;
            secondEndingIcon = null;
            Assets.releaseSprite(logoSprite);
            logoSprite = null;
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

    /**
     * Turns cellTable[3]'s bits into loaded sprites and measured positions, then marks the screen
     * active and fully dirty (bits 1, 32 and 64 via 97) and clears GameCanvas2 flag 64 so no close
     * can happen before this screen has been drawn.
     */
    public static final void layoutElements() {
        if(checkValue15 == hashString(stringTable[15]) - clockOffset) {
            int lineHeight = Renderer.lineHeight(cellTable[32]);
            // Text rows between the 36 px bands at top and bottom, minus one: a view height of 320
            // with 16 px lines gives 248 / 16 - 1 = 14.
            int visibleLines = (Renderer.viewHeight - 72) / lineHeight - 1;
            if(cellTable == null) {
                return;
            } else {
                if((cellTable[3] & 4096) != 0) {
                    backdrop = Assets.loadSprite(52, 0);
                }

                if((cellTable[3] & 8) != 0) {
                    // Overlay choice: id 51 picks one of two loose images by keyCode, and id 47
                    // picks sprite 51; for any other id logoSprite stays null and the height
                    // lookups below would fail.
                    if(cellTable[6] == 51 && keyCode == 0) {
                        logoSprite = Assets.loadImage(GameCanvas2.midlet, "mo.png", 2);
                    } else if(cellTable[6] == 51 && keyCode == 1) {
                        logoSprite = Assets.loadImage(GameCanvas2.midlet, "sp.png", 2);
                    } else if(cellTable[6] == 47) {
                        logoSprite = Assets.loadSprite(51, 0);
                    }

                    if((cellTable[3] & 128) != 0) {
                        // With bit 128 the logo starts one image height above the top; drawScreen
                        // moves it down 4 px per frame until it reaches cellTable[19].
                        cellTable[10] = -logoSprite.frames[0].getHeight();
                    }

                    if(cellTable[19] == -1) {
                        cellTable[19] = Renderer.viewHeight - logoSprite.frames[0].getHeight() >> 1;
                    }
                }

                if(cellTable[9] != 0) {
                    // A non-zero screenTable entry base + 8 names a bank Renderer loads for this
                    // screen.
                    Renderer.loadBank(cellTable[9]);
                }

                if((cellTable[3] & 3072) != 0) {
                    // Bits 1024 and 2048 (together 3072) both ask for per-state setup, because
                    // drawState draws what initMode loads.
                    initMode();
                }

                int value;
                // Item list: bit 65536 turns on up/down selection. The list is centred vertically
                // when its rows fit in visibleLines and starts at 0 otherwise, and [16] centres
                // the widest label, e.g. a 240 px view and a 100 px label give 70.
                if((cellTable[3] & 8192) != 0) {
                    cellTable[3] |= 65536;
                    cellTable[18] = 0;
                    initItems();
                    cellTable[14] = itemFlags.length;
                    if(cellTable[14] > visibleLines) {
                        cellTable[17] = 0;
                    } else {
                        cellTable[17] = Renderer.viewHeight - cellTable[14] * lineHeight >> 1;
                    }

                    cellTable[16] = 0;
                    value = 0;

                    for(value = 0; value < itemFlags.length; ++value) {
                        int width;
                        if((width = Renderer.textWidth(cellTable[32], itemFlags[value] & 255)) > cellTable[16]) {
                            cellTable[16] = width;
                        }
                    }

                    cellTable[16] = Renderer.viewWidth - cellTable[16] >> 1;
                } else if((cellTable[3] & 16384) != 0) {
                    // Yes/no prompt: [4] loses bit 1 and gains bit 2, so action 1 no longer
                    // confirms by itself and the soft keys go back. The body text is passed to
                    // drawText with a null Graphics, its result plus 1 fixes the vertical
                    // placement, and [14] then becomes 2, the number of choices.
                    cellTable[4] &= -2;
                    cellTable[4] |= 2;
                    cellTable[14] = 1 + Renderer.drawText(null, cellTable[13], 0, 0, 11, Renderer.viewWidth, 0, cellTable[32]);
                    if(cellTable[14] > visibleLines) {
                        cellTable[17] = 36;
                    } else {
                        cellTable[17] = Renderer.viewHeight - (1 + cellTable[14]) * lineHeight >> 1;
                    }

                    cellTable[18] = 0;
                    cellTable[14] = 2;
                } else if((cellTable[3] & 131072) != 0) {
                    // Paged text: [11] packs the former [14] into bits 24-31, visibleLines into
                    // 16-23 and the view width below, and is passed to drawText as its width
                    // argument. When the text needs at least visibleLines rows, [14] becomes the
                    // number of extra lines so [15] can scroll from 0 to [14], and bit 262144
                    // enables the arrows and the scroll keys.
                    cellTable[11] = (cellTable[14] & 255) << 24 | (visibleLines & 255) << 16 | Renderer.viewWidth;
                    cellTable[15] = 0;
                    cellTable[14] = Renderer.drawText(null, cellTable[13], 0, 0, 11, cellTable[11], 0, cellTable[32]);
                    if(cellTable[14] >= visibleLines) {
                        cellTable[17] = 36 + lineHeight;
                        cellTable[14] -= visibleLines;
                        cellTable[3] |= 262144;
                    } else {
                        cellTable[17] = Renderer.viewHeight - (cellTable[19] + cellTable[14] * lineHeight) >> 1;
                        cellTable[14] = 0;
                    }
                }

                // A ticker is set up when [22] is positive; bit 2 of [22] - 1 becomes initScroll's
                // third argument, and drawScreen checks the same bit before stepping it.
                if(cellTable[22] > 0) {
                    value = cellTable[22] - 1;
                    initScroll(cellTable[20], cellTable[21], (value & 2) != 0);
                }

                // 97 = 64 + 32 + 1: redraw, clear the background, and mark the screen active so
                // updateMenus and handleInput start working.
                cellTable[3] |= 97;
                Renderer.gameAction = 0;
                GameCanvas2.flags &= -65;
            }
        }
    }

    /**
     * One menu frame: re-queues music when asked, applies input, counts frames and countdowns and,
     * once drawScreen has drawn a frame and confirm (bit 2) or back (bit 4) is set, releases the
     * screen and chooses the next state. Returns true only when a state change was started.
     */
    public static final boolean updateMenus() {
        if(checkValue10 == hashString(stringTable[10]) - clockOffset) {
            if(cellTable == null) {
                return false;
            } else {
                // FLAG_MUSIC_REQUEST asks for the screen's music again; option 6 keeps looping and forces
                // a restart, and the flag is cleared only when a request is queued.
                if((GameCanvas2.flags & GameCanvas2.FLAG_MUSIC_REQUEST) != 0) {
                    if(requestMusic(cellTable[25], 6)) {
                        GameCanvas2.flags &= ~GameCanvas2.FLAG_MUSIC_REQUEST;
                    }
                }

                if((cellTable[3] & 1) == 0) {
                    return false;
                } else {
                    handleInput();
                    // FLAG_OPEN_URL tears the screen down and hands over straight away, without
                    // waiting for a drawn frame.
                    if((GameCanvas2.flags & GameCanvas2.FLAG_OPEN_URL) != 0) {
                        release();
                        GameCanvas2.flags |= GameCanvas2.FLAG_QUIT | GameCanvas2.FLAG_BLOCK_INPUT | GameCanvas2.FLAG_CHANGE_STATE;
                        return true;
                    } else {
                        ++cellTable[24];
                        // Bit 134217728 makes every frame re-run initMode in place of the rest of
                        // the update.
                        if((cellTable[3] & 134217728) != 0) {
                            initMode();
                            return false;
                        } else {
                            if((cellTable[3] & 268435456) != 0) {
                                scrollBackground();
                            }

                            // Countdown in [7]: on reaching 0, bit 8388608 runs advanceStage and
                            // bit 16 sets confirm, so states 0 and 1 close by themselves after 21
                            // frames.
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

                            // GameCanvas2 flag 64 is set by drawScreen and cleared by
                            // layoutElements, so a confirm or back waits until this screen has
                            // been drawn at least once.
                            if((GameCanvas2.flags & 64) != 0 && (cellTable[3] & 6) != 0) {
                                GameCanvas2.flags |= GameCanvas2.FLAG_BLOCK_INPUT | GameCanvas2.FLAG_CHANGE_STATE;
                                cellTable[3] &= -2;
                                // Back (bit 4 without bit 2) goes to [1] when that is not -1;
                                // every other close goes to [0]. A target of -1 additionally asks
                                // GameCanvas2 to quit.
                                if((cellTable[3] & 2) == 0 && cellTable[1] != -1) {
                                    GameCanvas2.nextState = cellTable[1];
                                } else {
                                    GameCanvas2.nextState = cellTable[0];
                                }

                                release();
                                if(GameCanvas2.nextState == -1) {
                                    GameCanvas2.flags |= GameCanvas2.FLAG_QUIT;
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

    /**
     * Draws the active menu screen in layers: the background fill, paged-text arrows, the backdrop
     * header and ticker, drawState, the logo, then the item list, yes/no choices or paged text.
     * Setting GameCanvas2 flag 64 here is what lets updateMenus act on a close request.
     */
    public static final void drawScreen(Graphics graphics) {
        if(checkValue16 == hashString(stringTable[16]) - clockOffset) {
            if(cellTable == null) {
                return;
            } else if((cellTable[3] & 1) == 0) {
                return;
            } else {
                int lineHeight = Renderer.lineHeight(cellTable[32]);
                GameCanvas2.flags |= 64;
                // The fill needs both redraw (64) and clear (32); bit 32 is dropped after one fill
                // unless bit 512 keeps it, which lets drawState paint over an already cleared
                // view.
                if((cellTable[3] & 64) != 0 && (cellTable[3] & 32) != 0) {
                    graphics.setColor(cellTable[8]);
                    graphics.fillRect(Renderer.viewX, Renderer.viewY, Renderer.viewWidth, Renderer.viewHeight);
                    if((cellTable[3] & 512) == 0) {
                        cellTable[3] &= -33;
                    }
                }

                // Paged-text arrows: character 178 at the top right while scrolled down, 176 at
                // the bottom right while more lines remain; the inner drawChar calls with a null
                // Graphics supply the widths used to right-align them.
                if((cellTable[3] & 262144) != 0) {
                    if(cellTable[15] > 0) {
                        Renderer.drawChar(graphics, (char)178, Renderer.viewWidth - Renderer.drawChar(null, (char)178, 0, 0, cellTable[32], -1), 36, cellTable[32], -1);
                    }

                    if(cellTable[15] < cellTable[14]) {
                        Renderer.drawChar(graphics, (char)176, Renderer.viewWidth - Renderer.drawChar(null, (char)176, 0, 0, cellTable[32], -1), Renderer.viewHeight - Renderer.lineHeight(cellTable[32]), cellTable[32], -1);
                    }
                }

                if((cellTable[3] & 4096) != 0) {
                    if((cellTable[3] & 64) != 0) {
                        if((cellTable[3] & 536870912) == 0) {
                            drawScrollTrack(graphics, Renderer.viewWidth, Renderer.viewHeight, false);
                        }

                        if(cellTable[5] != -1) {
                            // The + 10 - 10 cancel, so the title ends at the right edge; the y
                            // centres one line in the 36 px header band and then lifts it by 9 px.
                            Renderer.drawText(graphics, cellTable[5], Renderer.viewWidth - Renderer.textWidth(cellTable[32], cellTable[5]) + 10 - 10, (36 - lineHeight >> 1) + 1 - 10, 11, 0, 0, cellTable[32]);
                        }
                    }

                    // The ticker is stepped here for every state except 12, which steps it after
                    // the logo instead.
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
                    // Logo: with bit 128 the first frame slides down and is centred horizontally;
                    // otherwise the whole screen is filled white and the sprite is drawn through
                    // Renderer.drawSprite with argument 15.
                    if((cellTable[3] & 8) != 0) {
                        if((cellTable[3] & 128) != 0) {
                            if(cellTable[10] < cellTable[19]) {
                                cellTable[10] += 4;
                            }

                            x = logoSprite.frames[0].getWidth();
                            graphics.drawImage(logoSprite.frames[0], Renderer.viewX + (Renderer.viewWidth - x >> 1), Renderer.viewY + cellTable[10], 20);
                        } else {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, Renderer.screenWidth, Renderer.screenHeight);
                            Renderer.drawSprite(graphics, logoSprite, (byte)15);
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
                        // Rows start 43 px above [17] and advance by lineHeight + 12; each row
                        // gets two 3 px bars at x 88, and the row at [18] a 72 x 12 highlight cut
                        // from the backdrop at (0, 36).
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
                        // Yes/no: the body is drawn centred 18 px above [17], and drawText's
                        // return value plus 12 is the first choice's y; the second follows
                        // lineHeight + 12 lower, and the 12 x 12 marker from backdrop x 72 sits on
                        // the row named by [18].
                        y = cellTable[17];
                        index = Renderer.drawText(graphics, cellTable[13], Renderer.viewWidth >> 1, y - 18, 11, Renderer.viewWidth, 0, cellTable[32]);
                        y = index + 12;
                        x = (Renderer.viewWidth - Renderer.textWidth(cellTable[32], 2)) / 2 - 15;
                        index = 72;
                        graphics.drawRegion(backdrop.frames[0], index, 36, 12, 12, 0, Renderer.viewX + x - 0, Renderer.viewY + y - 1 + (cellTable[18] == 0?0:1) * (lineHeight + 12), 20);
                        index = x + 15;
                        Renderer.drawText(graphics, 1, index, y, 0, 0, 0, cellTable[32]);
                        Renderer.drawText(graphics, 2, index, y + (lineHeight + 12), 0, 0, 0, cellTable[32]);
                    } else if((cellTable[3] & 131072) != 0) {
                        // [23] keeps drawText's return value for the paged text, which is drawn
                        // starting at line [15].
                        cellTable[23] = Renderer.drawText(graphics, cellTable[13], Renderer.viewWidth >> 1, cellTable[17], 11, cellTable[11], cellTable[15], cellTable[32]);
                    }

                    if((cellTable[3] & 2048) != 0) {
                        drawState(graphics);
                    }

                    // Without bit 256 the redraw bit is dropped after this frame, so the screen is
                    // drawn once and again only after input sets 96.
                    if((cellTable[3] & 256) == 0) {
                        cellTable[3] &= -65;
                    }

                    // Bit 2097152 requests confirm after every drawn frame, which is how state 9
                    // closes as soon as it has been seen.
                    if((cellTable[3] & 2097152) != 0) {
                        cellTable[3] |= 2;
                    }

                }
            }
        }
    }

    /**
     * Consumes one pending key for the menu: game actions 2 and 4 move the selection or scroll,
     * action 1 confirms, and key codes -6 and 42 back out or confirm according to [3] and [4]; any
     * key that gets this far marks the screen for a full redraw (96).
     */
    public static final void handleInput() {
        if(checkValue8 == hashString(stringTable[8]) - clockOffset) {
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
                    if(Renderer.lastKey != -6 && Renderer.lastKey != 42) {
                        if(Renderer.gameAction == 2) {
                            if((cellTable[3] & 65536) != 0) {
                                // List selection wraps: up from 0 goes to [14] - 1, and down from
                                // the last row goes to 0.
                                --cellTable[18];
                                if(cellTable[18] < 0) {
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
                                // Down on a scrollable page whose selected item targets state 12
                                // hands a request to the platform and does not scroll.
                                if(itemFlags != null && itemFlags[cellTable[18]] >> 8 == 12) {
                                    System.out.println("wap linker 2");

                                    try {
                                        GameCanvas2.midlet.platformRequest("http://wap.portal.example");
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
                            if((cellTable[4] & 1) != 0) {
                                cellTable[3] |= 2;
                            } else if((cellTable[3] & 8192) != 0) {
                                // Confirm on an item list copies the item's high byte into [0],
                                // e.g. 1284 targets state 5, and then requests the close.
                                cellTable[0] = itemFlags[cellTable[18]] >> 8;
                                cellTable[3] |= 2;
                            } else if((cellTable[3] & 81920) != 0) {
                                handleAction();
                            }
                        }
                    } else if((cellTable[3] & 1572864) != 0 || (cellTable[4] & 2) != 0) {
                        // 1572864 = 1048576 + 524288; either bit, or key option 2, makes the soft
                        // keys go back, and otherwise key option 4 makes them confirm.
                        cellTable[3] |= 4;
                    } else if((cellTable[4] & 4) != 0) {
                        cellTable[3] |= 2;
                    }

                    cellTable[3] |= 96;
                }
            }
        }
    }

    /**
     * Builds the five-entry main list, only in state 3, and turns music, sound effects and
     * vibration back on every time it runs; other states leave itemFlags as it was.
     */
    public static final void initItems() {
        if(checkValue16 == hashString(stringTable[16]) - clockOffset) {
            int count = 0;
            int extraItem = 0;
            // A non-zero linkMode swaps item 7 for item 12 in the list.
            if(linkMode != 0) {
                extraItem = 1;
            }

            if(GameCanvas2.state == 3) {
                MainApp.musicEnabled = true;
                MainApp.sfxEnabled = true;
                MainApp.vibrationEnabled = true;
                itemFlags = new short[5];
                // Entries decode as target << 8 | text: 1284 = 5/4, 1029 = 4/5, 2822 = 11/6, 1799
                // = 7/7, 2056 = 8/8 and 3081 = 12/9; both branches fill exactly five entries.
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

    /**
     * Carries out a confirmed choice for the current state: state 5 loads or creates a save page,
     * states 6, 8 and 10 answer a yes/no prompt, and the remaining states do nothing.
     */
    public static final void handleAction() {
        if(checkValue2 == hashString(stringTable[2]) - clockOffset) {
            switch(GameCanvas2.state) {
                case 5:
                    selectedSlot = cellTable[18];
                    // readBits(slot, 0, 8) is byte 0 of the stored page, that slot's slotData[0];
                    // initDefaults sets it to 1, so bit 0 clear means an empty slot, which is
                    // created with defaults, written to the page and sealed with a new header.
                    if((readBits(selectedSlot, 0, 8) & 1) == 0) {
                        initDefaults(0, 0);
                        transferPage(selectedSlot, 1);
                        writeHeader();
                    } else {
                        HeroSprite.loadState();
                        transferPage(selectedSlot, 0);
                        // A non-zero slotData[32] asks for the defaults to be re-applied from
                        // the stored level byte and the int at offset 27, and the slot written
                        // back.
                        if(slotData[32] != 0) {
                            initDefaults(slotData[31], Renderer.readInt(slotData, 27));
                            transferPage(selectedSlot, 1);
                            writeHeader();
                        }
                    }

                    // Stage starting cells are loaded into slotData, [11] is re-verified, and
                    // confirm goes to state 9.
                    resetSlots();
                    cellTable[11] = verifyHeader()?1:0;
                    cellTable[0] = 9;
                    cellTable[3] |= 2;
                    break;
                case 6:
                case 8:
                case 10:
                    // Choice 0 is yes: state 6 clears byte 0 of the slot marked for deletion, so
                    // it reads as empty, writes the header and returns to state 5; state 10
                    // switches audio off and asks GameCanvas2 for a music restart.
                    if(cellTable[18] == 0) {
                        if(GameCanvas2.state == 6) {
                            writeBits(pendingDeleteSlot, 0, 0, 8);
                            writeHeader();
                            cellTable[0] = 5;
                        } else if(GameCanvas2.state == 10) {
                            Assets.applyAudioSetting(false);
                            GameCanvas2.requestMusicRestart(true);
                        }

                        cellTable[3] |= 2;
                        return;
                    }

                    // Choice 1 in state 10 switches audio on; in states 6 and 8 it goes back when
                    // [1] names a target, and otherwise nothing happens.
                    if(GameCanvas2.state == 10) {
                        Assets.applyAudioSetting(true);
                        cellTable[3] |= 2;
                        return;
                    }

                    if(cellTable[1] != -1) {
                        cellTable[3] |= 4;
                        return;
                    }
                case 7:
                case 9:
            }
        }
    }

    /**
     * Per-state setup for screens that use drawState: state 2 loads the title animation and map
     * 160 and centres them, states 3, 5 and 8 load maps 157, 159 and 158 at the origin, 4 and 7
     * place the scrolling text, and 11 builds the two-entry option list.
     */
    public static final void initMode() {
        int value = 0;
        if(checkValue15 == hashString(stringTable[15]) - clockOffset) {
            switch(GameCanvas2.state) {
                case 2:
                    backdrop = Assets.loadSprite(48, 0);
                    // [19] scales 24 px by view height over 320, e.g. a 240 px view gives 18.
                    value = Renderer.viewHeight * 24 / 320;
                    cellTable[19] = value;
                    currentPlayer = new Sprite2();
                    currentLevel = Renderer.loadResource(24, -1, 3);
                    currentPlayer.data = (byte[])Renderer.getResource(currentLevel);
                    currentPlayer.setAnimation(0);

                    Renderer.loadMap(160, -1, -1, -1);
                    Renderer.setLayerView(0, 0, Renderer.viewWidth, Renderer.viewHeight);
                    Renderer.setLayerSize(0, Renderer.viewWidth, Renderer.viewHeight, false);
                    Assets.placeLayer(Renderer.layers[0], Renderer.viewX, Renderer.viewY);
                    // The map is scrolled so its horizontal centre meets the view centre and its
                    // bottom meets the view bottom; a map shorter than the view starts at y 0.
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
                    // Scrolling text starts at the right edge and 5 px plus one font height above
                    // the bottom.
                    creditsX = Renderer.screenWidth;
                    creditsY = Renderer.screenHeight - GameCanvas2.fontHeight - 5;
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
                    // State 11 lists options 3 and 4, which drawState and handleKey treat as the
                    // music and vibration rows.
                    itemFlags = new short[2];
                    value = 0;
                    itemFlags[value++] = 3;
                    itemFlags[value++] = 4;
                    cellTable[14] = itemFlags.length;
            }

        }
    }

    /**
     * Runs when a menu countdown ends: in state 7 it advances [15] by 4 lines, restarts a 48-frame
     * countdown and closes once [15] passes [14]; in state 2 it clears bit 16777216 so drawState
     * shows text 12 instead of altText.
     */
    public static final void advanceStage() {
        if(checkValue7 == hashString(stringTable[7]) - clockOffset) {
            if(GameCanvas2.state == 7) {
                cellTable[3] |= 96;
                cellTable[7] = 48;
                cellTable[15] += 4;
                if(cellTable[15] >= cellTable[14]) {
                    cellTable[3] |= 2;
                }
            } else if(GameCanvas2.state == 2) {
                cellTable[3] &= -16777217;
            }

        }
    }

    /**
     * Re-applies the title map scroll each frame, only in state 2.
     */
    public static final void scrollBackground() {
        if(checkValue15 == hashString(stringTable[15]) - clockOffset) {
            if(GameCanvas2.state == 2) {
                Renderer.scrollLayer(0, cellTable[11], cellTable[12], true, false);
            }

        }
    }

    /**
     * State-specific keys run before the generic ones: state 5 handles KEY_NUM0 (48) and KEY_STAR
     * (42), state 7 closes on -7, 8 or KEY_NUM5 (53), state 12 may hand a request to the platform,
     * and state 11 toggles options. It returns false in every case.
     */
    public static final boolean handleKey(int key) {
        if(checkValue2 == hashString(stringTable[2]) - clockOffset) {
            if(GameCanvas2.state == 5) {
                if(key == 48) {
                    // Deletion needs a verified header ([11]) and a used slot; the chosen slot is
                    // kept in pendingDeleteSlot for the state 6 prompt.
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
                    if((key == -7 || key == 8) && linkMode == 2) {
                        try {
                            GameCanvas2.midlet.platformRequest("http://wap.portal.example");
                        } catch (Exception ignored) {
                            ;
                        }
                    }
                } else if(GameCanvas2.state == 11) {
                    // In state 11, keys other than -7, 8 and 53 act on the selected option when
                    // game action 8 or 16 is set; those three keys write the header, storing
                    // optionFlags.
                    if(key != -7 && key != 8 && key != 53) {
                        if((Renderer.gameAction & 24) != 0) {
                            // Option 3 re-requests the screen's music only when nothing is
                            // playing; option 4 flips bit 0 of optionFlags.
                            switch(itemFlags[cellTable[18]] & 255) {
                                case 3:
                                    if(!Assets.isPlaying()) {
                                        requestMusic(cellTable[25], 6);
                                    }
                                    break;
                                case 4:
                                    // Bit 0 of optionFlags flips between 0 and 1 on each press.
                                    optionFlags ^= 1;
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

    /**
     * Draws the state's picture layer for drawScreen: the title scene, a centred map, scrolling
     * text, the save slots, a black view or the option rows; other states draw nothing.
     */
    public static final void drawState(Graphics g) {
        if (checkValue19 != hashString(stringTable[19]) - clockOffset) {
            return;
        }
        switch (GameCanvas2.state) {
            case 2:
                // The title map is bottom-aligned, the animation is centred 20 px above the
                // middle, and the backdrop strip sits 4 px above one text line from the bottom.
                Renderer.drawMap(0, g, 0, Renderer.viewHeight - Renderer.metrics[5], false);
                int i = Renderer.lineHeight(cellTable[32]);
                drawEffects(g, 0);
                currentPlayer.draw(g, Renderer.viewWidth >> 1, (Renderer.viewHeight >> 1) - 20);
                currentPlayer.advanceFrame();
                int w = backdrop.images[0].getWidth();
                g.drawImage(backdrop.images[0], ((Renderer.viewWidth - w) >> 1) + Renderer.viewX, ((Renderer.viewHeight - i) + Renderer.viewY) - 4, 20);
                int yPos = Renderer.viewHeight - i;
                if ((cellTable[3] & 16777216) == 0 || altText == null) {
                    Renderer.drawText(g, 12, Renderer.viewWidth >> 1, yPos - 24, 11, Renderer.viewWidth, 0, cellTable[32]);
                    return;
                }
                // The shared Renderer.textChars buffer is swapped for altText only for this one drawText
                // call. It is then restored and re-indexed, so later text lookups go back to the
                // normal table.
                char[] rc = Renderer.textChars;
                Renderer.textChars = altText;
                Renderer.indexText();
                Renderer.drawText(g, 0, Renderer.viewWidth >> 1, yPos - 24, 11, Renderer.viewWidth, 0, cellTable[32]);
                Renderer.textChars = rc;
                Renderer.indexText();
                return;
            case 3:
                Renderer.drawMap(0, g, (Renderer.viewWidth - Renderer.metrics[4]) >> 1, (Renderer.viewHeight - Renderer.metrics[5]) >> 1, false);
                return;
            case 4:
                int scrWidth6 = Renderer.screenWidth;
                int scrHeight6 = Renderer.screenHeight;
                g.setColor(0);
                g.setClip(0, 0, scrWidth6, scrHeight6);
                g.fillRect(0, 0, scrWidth6, scrHeight6);
                creditsX--;
                creditsY -= 2;
                // creditsX wraps once it passes the width of a fixed label plus 20, but the lines
                // below do not use it.
                if (creditsX <= 0 - GameCanvas2.font.stringWidth("*：返回") - 20) {
                    creditsX = Renderer.screenWidth;
                }
                // creditsY rises 2 px per frame and restarts just above the bottom once the whole
                // block (line count + 1 lines) has passed the top; lines are fontHeight + 1 apart
                // and only those inside the screen are drawn.
                if (creditsY <= 0 - (GameCanvas2.fontHeight * (GameTextTable.dialogueLines[3].length + 1))) {
                    creditsY = (Renderer.screenHeight - GameCanvas2.fontHeight) - 5;
                }
                g.setColor(16777215);
                for (int i22 = 0; i22 < GameTextTable.dialogueLines[3].length; i22++) {
                    if (creditsY + ((GameCanvas2.fontHeight + 1) * i22) >= 0 && creditsY + ((GameCanvas2.fontHeight + 1) * i22) <= Renderer.screenHeight) {
                        g.drawString(GameTextTable.dialogueLines[3][i22], (Renderer.screenWidth - GameCanvas2.font.stringWidth(GameTextTable.dialogueLines[3][i22])) / 2, creditsY + ((GameCanvas2.fontHeight + 1) * i22), 0);
                    }
                }
                return;
            case 5:
                // Save slots: three rows 24 px apart over the centred map; a used slot shows two
                // ending markers from bits 2 and 4 of page byte 31 (icon or an empty 9 x 9 box)
                // and a percentage from byte 4, an unused one shows 0.
                int x2 = (Renderer.viewWidth - Renderer.metrics[4]) >> 1;
                int y2 = (Renderer.viewHeight - Renderer.metrics[5]) >> 1;
                Renderer.drawMap(0, g, x2, y2, false);
                int x22 = x2;
                int y22 = y2;
                for (int i2 = 0; i2 < 3; i2++) {
                    if (i2 == cellTable[18]) {
                        Assets.drawSprite(g, backdrop, Renderer.viewX + x22 + (-24), Renderer.viewY + y22, 20, 0, 36, 72, 12, 0);
                    }
                    if (cellTable[11] != 0 && (readBits(i2, 0, 8) & 1) != 0) {
                        g.setColor(5046272);
                        int i5 = x22 + 96 + 32;
                        int lockSkin = y22 + 0;
                        if ((readBits(i2, 31, 8) & 255 & 2) == 0) {
                            g.drawRect(Renderer.viewX + i5 + 0, lockSkin + Renderer.viewY + 1, 9, 9);
                        } else {
                            g.drawImage(firstEndingIcon.images[0], (Renderer.viewX + i5) - 1, lockSkin + Renderer.viewY, 20);
                        }
                        int i52 = x22 + 96 + 32;
                        if ((readBits(i2, 31, 8) & 255 & 4) == 0) {
                            g.drawRect(Renderer.viewX + i52 + 12, lockSkin + Renderer.viewY + 1, 9, 9);
                        } else {
                            g.drawImage(secondEndingIcon.images[0], ((Renderer.viewX + i52) + 12) - 1, lockSkin + Renderer.viewY, 20);
                        }
                        // Percentage = byte 4 * 100 / 199: a count of 50 gives 25. A result of 0
                        // is shown as 1 and 90 as 100.
                        int i6 = ((readBits(i2, 4, 8) & 255) * 100) / 199;
                        if (i6 == 0) {
                            i6 = 1;
                        }
                        if (i6 == 90) {
                            i6 = 100;
                        }
                        Renderer.drawChar(g, '%', Renderer.drawNumber(g, i6, (x22 + 96) - 45, (y22 + 12) - 12, 0, false, 14, cellTable[32]), (y22 + 12) - 12, 0, -1);
                    } else {
                        Renderer.drawNumber(g, 0, (x22 + 96) - 45, (y22 + 12) - 12, 0, false, 14, cellTable[32]);
                    }
                    y22 += 24;
                }
                return;
            case 7:
                int scrWidth7 = Renderer.screenWidth;
                int scrHeight7 = Renderer.screenHeight;
                g.setColor(0);
                g.setClip(0, 0, scrWidth7, scrHeight7);
                g.fillRect(0, 0, scrWidth7, scrHeight7);
                creditsX--;
                creditsY -= 2;
                if (creditsX <= 0 - GameCanvas2.font.stringWidth("*：返回") - 20) {
                    creditsX = Renderer.screenWidth;
                }
                if (creditsY <= 0 - (GameCanvas2.fontHeight * (GameTextTable.dialogueLines[1].length + 1))) {
                    creditsY = (Renderer.screenHeight - GameCanvas2.fontHeight) - 5;
                }
                g.setColor(16777215);
                for (int i23 = 0; i23 < GameTextTable.dialogueLines[1].length; i23++) {
                    if (creditsY + ((GameCanvas2.fontHeight + 1) * i23) >= 0 && creditsY + ((GameCanvas2.fontHeight + 1) * i23) <= Renderer.screenHeight) {
                        g.drawString(GameTextTable.dialogueLines[1][i23], (Renderer.screenWidth - GameCanvas2.font.stringWidth(GameTextTable.dialogueLines[1][i23])) / 2, creditsY + ((GameCanvas2.fontHeight + 1) * i23), 0);
                    }
                }
                return;
            case 8:
                g.setColor(0);
                g.fillRect(Renderer.viewX, Renderer.viewY, Renderer.viewWidth, Renderer.viewHeight);
                return;
            case 11:
                int pl = Renderer.textWidth(cellTable[32], 1);
                int pr = Renderer.textWidth(cellTable[32], 2);
                int labelWidth = 0;
                for (int i3 = 0; i3 < itemFlags.length; i3++) {
                    int w2 = Renderer.textWidth(cellTable[32], itemFlags[i3]);
                    if (w2 > labelWidth) {
                        labelWidth = w2;
                    }
                }
                // Row width = longest label + the wider of the two value texts + two arrow
                // characters + 22 px of gaps; the block is centred as if rows were 15 px high,
                // though each row advances 19.
                int rowWidth = labelWidth + Math.max(pl, pr) + Renderer.drawChar(null, '\u00b3', 0, 0, cellTable[32], -1) * 2 + 10 + 12;
                int x4 = (Renderer.viewWidth - rowWidth) >> 1;
                int y4 = 36 + ((Renderer.viewHeight - 72 - itemFlags.length * 15) >> 1);
                int selFrame = 0;
                for (int i4 = 0; i4 < itemFlags.length; i4++) {
                    Renderer.drawText(g, itemFlags[i4], x4, y4, 0, 0, 0, cellTable[32]);
                    int x42 = Renderer.drawChar(cellTable[18] == i4 ? g : null, '\u00b3', x4 + (labelWidth + 10), y4, cellTable[32], -1);
                    x42 += 4;
                    switch (itemFlags[i4]) {
                        case 3:
                            // Value text 1 or 2 picks the label: option 3 follows Assets.isSilent
                            // and option 4 follows bit 0 of optionFlags.
                            selFrame = !Assets.isSilent() ? 1 : 2;
                            break;
                        case 4:
                            selFrame = (optionFlags & 1) != 0 ? 1 : 2;
                            break;
                    }
                    Renderer.drawText(g, selFrame, x42, y4, 65536, 0, 0, cellTable[32]);
                    // The closing arrow is placed by the width of a fixed one-character string
                    // rather than by the width of the drawn value.
                    int x43 = x42 + GameCanvas2.font.stringWidth("开");
                    x43 += 4;
                    Renderer.drawChar(cellTable[18] == i4 ? g : null, '\u00b1', x43, y4, cellTable[32], -1);
                    y4 += 19;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws the backdrop's 168 x 36 header at the top right, or with alongBottom a row of 12 x 36
     * tiles with transform 1 (Sprite.TRANS_MIRROR_ROT180) across the bottom 36 px; nothing is
     * drawn while backdrop is null.
     */
    public static final void drawScrollTrack(Graphics g, int width, int height, boolean alongBottom) {
        if (checkValue1 != hashString(stringTable[1]) - clockOffset || backdrop == null) {
            return;
        }
        if (alongBottom) {
            // Rounds width up to whole 12 px tiles. For example, width = 25 gives 3 tiles.
            int count = ((width + 12) - 1) / 12;
            int x = 0;
            for (int i = 0; i < count; i++) {
                g.drawRegion(backdrop.images[0], 168, 0, 12, 36, 1, Renderer.viewX + x, Renderer.viewY + height + (-36), 20);
                x += 12;
            }
            return;
        }
        g.drawRegion(backdrop.images[0], 0, 0, 168, 36, 0, Renderer.viewX + width + (-168), Renderer.viewY, 20);
    }

    /**
     * Ticker setup: [29] packs the entry count in the high 16 bits and the first text id in the
     * low 16, [28] is the current entry, [26] the x in 8.8 fixed point starting at the right edge,
     * and [27] the x at which the text has fully left, its width negated.
     */
    public static final void initScroll(int beginIndex, int len, boolean useItemInfo) {
        if (checkValue2 != hashString(stringTable[2]) - clockOffset) {
            return;
        }
        cellTable[29] = ((len & 65535) << 16) | (65535 & beginIndex);
        cellTable[28] = 0;
        cellTable[26] = Renderer.viewWidth << 8;
        cellTable[27] = (-Renderer.textWidth(cellTable[32], (cellTable[28] * 1) + beginIndex)) << 8;
    }

    /**
     * Moves the ticker 4 px left per call (1024 in 8.8) and draws it 34 px above the bottom. Once
     * it has passed [27] the next text id comes in from the right, wrapping after len entries, and
     * the call returns true; e.g. begin 11 and len 2 alternate texts 11 and 12.
     */
    public static final boolean scrollStep(Graphics g) {
        if (checkValue3 != hashString(stringTable[3]) - clockOffset) {
            return false;
        }
        cellTable[3] = cellTable[3] | 96;
        boolean rst = false;
        int len = cellTable[29] >> 16;
        int y = Renderer.viewHeight - 24;
        cellTable[26] = cellTable[26] - 1024;
        if (cellTable[26] < cellTable[27]) {
            rst = true;
            cellTable[28]++;
            if (cellTable[28] >= len) {
                cellTable[28] = 0;
            }
            cellTable[26] = Renderer.viewWidth << 8;
            cellTable[27] = (-Renderer.textWidth(cellTable[32], (cellTable[28] * 1) + (cellTable[29] & 65535))) << 8;
        }
        Renderer.drawText(g, (cellTable[28] * 1) + (cellTable[29] & 65535), cellTable[26] >> 8, y - 10, 0, 0, 0, cellTable[32]);
        return rst;
    }

    /**
     * Chooses the next loading step runPhase performs; update's reload and level-change cases use
     * 1 to skip the table allocation.
     */
    public static final void setPhase(int newPhase) {
        if (checkValue2 != hashString(stringTable[2]) - clockOffset) {
            return;
        }
        loadPhase = newPhase;
    }

    /**
     * One loading step per call while nextScreen is 0: 0 allocates tables, banks and the hero; 1
     * loads the level and builds empty spawn slots; 2 scans spawns twice, first only assigning
     * load slots, and marks suppressed entries; 3 drops the kind map and calls reset, which sets
     * nextScreen to 1.
     */
    public static final void runPhase() {
        if (checkValue15 != hashString(stringTable[15]) - clockOffset) {
            return;
        }
        switch (loadPhase) {
            case 0:
                allocateTables();
                initBanks();
                createPlayer();
                break;
            case 1:
                loadLevelData();
                initSpawnQueue();
                break;
            case 2:
                buildQueue(false, false, true);
                buildQueue(false, false, false);
                refreshQueueFlags();
                break;
            case 3:
                kindSlots = null;
                reset();
                break;
        }
        loadPhase++;
    }

    /**
     * Sizes the spawn queue, fills units 1 to 16 with fresh Unit objects and clears the kind maps
     * and scan state; allocateTables must have created units and loadedKinds first.
     */
    public static final void initSpawnQueue() {
        if (checkValue14 != hashString(stringTable[14]) - clockOffset) {
            return;
        }
        allocateQueue();
        int n = 0;
        while (n < 16) {
            // Slots 1..16 of units hold the pooled units. Slot 0 is kept for the hero.
            units[1 + n] = new Unit(1 + n);
            n++;
        }
        for (int i = 0; i < loadedKinds.length; i++) {
            loadedKinds[i] = -1;
        }
        // kindSlots has 35 entries, one per kindAnimations entry. A value of -1 means that kind has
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

    /**
     * Creates the per-level tables (3 banks, 4 status ints, 16 hit cells, 17 units, 35 kind
     * handles, 13 load slots) and 30 effect slots; clearTables then sets them to their empty
     * values.
     */
    public static final void allocateTables() {
        if (checkValue17 != hashString(stringTable[17]) - clockOffset) {
            return;
        }
        banks = new Sprite[3];
        bankStatus = new int[4];
        hitCells = new int[16];
        units = new Sprite2[17];
        kindAnimations = new int[35];
        loadedKinds = new byte[13];
        clearTables();
        allocateSlots(30);
    }

    /**
     * Returns every table to its empty value: banks released and nulled, status and hit cells 0,
     * kind handles -1. Resources behind kind handles are not released here.
     */
    public static final void clearTables() {
        if (checkValue3 != hashString(stringTable[3]) - clockOffset) {
            return;
        }
        // Sprites are released before their slots are cleared, so this must run before banks
        // is dropped.
        if (banks != null) {
            for (int i = 0; i < banks.length; i++) {
                Assets.releaseSprite(banks[i]);
                banks[i] = null;
            }
        }
        if (bankStatus != null) {
            for (int i2 = 0; i2 < bankStatus.length; i2++) {
                bankStatus[i2] = 0;
            }
        }
        if (hitCells != null) {
            for (int i3 = 0; i3 < hitCells.length; i3++) {
                hitCells[i3] = 0;
            }
        }
        if (kindAnimations != null) {
            for (int i4 = 0; i4 < kindAnimations.length; i4++) {
                kindAnimations[i4] = -1;
            }
        }
    }

    /**
     * Tears down the per-level tables after unloadLevel: effect slots go first, each unit frees
     * its resources, then everything is nulled so allocateTables must run again.
     */
    public static final void releaseTables() {
        if (checkValue19 != hashString(stringTable[19]) - clockOffset) {
            return;
        }
        // Each node gets freeResources and the tables are cleared before any reference is nulled.
        releaseSlots();
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    units[i].freeResources();
                    units[i] = null;
                }
            }
            clearTables();
        }
        units = null;
        banks = null;
        bankStatus = null;
        hitCells = null;
        kindAnimations = null;
        loadedKinds = null;
    }

    /**
     * Loads the fixed data tables by resource id; each field keeps whatever array Renderer
     * returns, and unloadResources drops the same set.
     */
    public static final void loadGameTables() {
        if (checkValue0 != hashString(stringTable[0]) - clockOffset) {
            return;
        }
        buffer = Renderer.loadInts(440);
        objectTypeFlags = Renderer.loadInts(447);
        animationTable = Renderer.loadShorts(444);
        animationRows = Renderer.loadShorts(448);
        directionTable = Renderer.loadBytes(449);
        monsterData = Renderer.loadBytes(439);
        actorData = Renderer.loadBytes(446);
        transitionTable = Renderer.loadShorts(442);
        stageTable = Renderer.loadShorts(441);
        scriptTable = Renderer.loadBytes(438);
        equipmentData = Renderer.loadBytes(450);
        screenTable = Renderer.loadShorts(445);
        portraitIds = Renderer.loadBytes(443);
        Renderer.loadText(263);
        // loadText leaves its result in Renderer.textChars and Renderer.textData, so both must be
        // captured here, before another load replaces them.
        charBuffer = Renderer.textChars;
        speakerNameOffsets = Renderer.textData;
    }

    public static final void unloadResources() {
        if (checkValue11 != hashString(stringTable[11]) - clockOffset) {
            return;
        }
        // Nulls exactly the fields that loadGameTables fills.
        buffer = null;
        objectTypeFlags = null;
        animationTable = null;
        animationRows = null;
        directionTable = null;
        monsterData = null;
        actorData = null;
        portraitIds = null;
        transitionTable = null;
        stageTable = null;
        scriptTable = null;
        equipmentData = null;
        screenTable = null;
        charBuffer = null;
        speakerNameOffsets = null;
    }

    /**
     * Loads the three UI sprites and the animations for kinds 0 to 3, the hero and UI kinds; the
     * other kinds come from tryQueue.
     */
    public static final void initBanks() {
        if (checkValue5 != hashString(stringTable[5]) - clockOffset) {
            return;
        }
        banks[0] = Assets.loadSprite(82, 0);
        banks[1] = Assets.loadSprite(81, 0);
        banks[2] = Assets.loadSprite(40, 0);
        int o = 0;
        // Loads the first four resource pairs into kindAnimations[0..3]. disposeQueue(false) keeps
        // these four.
        for (int i = 0; i < 4; i++) {
            kindAnimations[i] = Renderer.loadResource(animationTable[o + 0], animationTable[o + 1], 3);
            o += 2;
        }
    }

    /**
     * Walks Renderer.spriteTable (5 shorts per entry) from scanPos and queues each monster (type
     * bits 0x8000) or object (0xC000 without bit 0x1000) not yet recorded as done in slotData.
     * With z false the scan and kind map restart; with z true it returns after the first entry
     * that took a new load slot, stepping loadPhase back so runPhase resumes here. z2 forces
     * monsters to kind 2 and z3 only assigns load slots without loading art.
     */
    public static final void buildQueue(boolean z, boolean z2, boolean z3) {
        if (checkValue10 != hashString(stringTable[10]) - clockOffset) {
            return;
        }
        int e = -1;
        if (!z) {
            scanPos = 0;
            loadedCount = 0;
            pendingLinked = -1;
            queueCount = 0;
            for (int i = 0; i < kindSlots.length; i++) {
                kindSlots[i] = -1;
            }
        }
        int nn = Renderer.spriteCount * 5;
        while (scanPos < nn) {
            int v = Renderer.spriteTable[scanPos] & 57344;
            if (v != 32768 && (v != 49152 || (Renderer.spriteTable[scanPos] & 0x1000) != 0)) {
                scanPos += 5;
                continue;
            }
            boolean h = false;
            int m;
            int n;
            if (v == 32768) {
                m = 1;
                short s1 = Renderer.spriteTable[scanPos];
                // Monster id sits in bits 5-12 and a table index in bits 0-4; id 17 is never
                // queued. Kind 1 monsters may be replaced through transition 1, and e is the
                // current level's readOffset entry plus the low bits, used as the monster's save
                // bit.
                n = (s1 & 8160) >> 5;
                if (n == 17) {
                    h = true;
                } else {
                    if ((buffer[(n * 5) + 4] & 1) == 0 && !z2) {
                        m = 1;
                        if (lookupTransition(1, n) >= 0) {
                            n = lookupTransition(1, n);
                        }
                    } else {
                        m = 2;
                    }
                    e = readOffset(readCellValue(6) - 153, (s1 & 31) >> 0);
                    // Monster bit 2 sets uiFlags 2048; if that monster is already recorded as
                    // defeated, 4096 is set too, which reset turns into an updateCharges call.
                    if ((buffer[(n * 5) + 4] & 2) != 0) {
                        uiFlags |= 2048;
                    }
                    if (Renderer.testBits(slotData, e, 0, 1, secondBlockOffset)) {
                        if ((uiFlags & 2048) != 0) {
                            uiFlags |= 4096;
                        }
                        h = true;
                    }
                }
            } else {
                m = 3;
                short s1 = Renderer.spriteTable[scanPos];
                // Object id sits in bits 6-11 and its 6-bit offset is added to the readUnsigned16
                // entry for the level; object type flag 16384, or a set bit at that offset in the
                // block starting at byte 33, skips it.
                n = (s1 & 4032) >> 6;
                if ((objectTypeFlags[n * 2 + 0] & 16384) != 0) {
                    h = true;
                }
                e = readUnsigned16(readCellValue(6) - 153, (s1 & 63) >> 0);
                if (Renderer.testBits(slotData, e, 0, 1, 33)) {
                    h = true;
                }
            }
            if (h) {
                scanPos += 5;
                continue;
            }
            // Entry layout after the type short: x, a short that is skipped, a second x value,
            // then y. The spawn point is (x + that value) / 2 and y - 1, e.g. 100 and 140 give x
            // 120.
            scanPos++;
            short x = Renderer.spriteTable[scanPos++];
            scanPos++;
            int right = x + Renderer.spriteTable[scanPos++];
            int y2 = Renderer.spriteTable[scanPos++];
            int x2 = right >> 1;
            y2--;
            // Stay in this load phase and resume the scan on the next step.
            if (tryQueue(m, n, x2, y2, true, e, z3) && z) {
                loadPhase--;
                return;
            }
            // A monster's linked id is passed as kind 1 with z false: it reserves that kind's art
            // without adding a queue entry.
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

    /**
     * Reserves a load slot for the entry's kind and, when z is set, appends a queue entry. Returns
     * true only when the kind got a new slot; once all 13 slots are used the entry still queues,
     * with kind slot -1 stored as 255.
     */
    public static final boolean tryQueue(int index, int id, int x1, int y1, boolean z, int building, boolean z2) {
        if (checkValue4 != hashString(stringTable[4]) - clockOffset) {
            return false;
        }
        boolean q = false;
        int pid;
        if (index != 1 && index != 2) {
            pid = actorData[(id * 5) + 0] & 255;
        } else {
            pid = monsterData[(id * 17) + 0] & 255;
        }
        int fid = kindSlots[pid];
        if (index == 1) {
            pendingLinked = monsterData[(id * 17) + 13];
            if (pendingLinked != -1) {
                pendingLinked &= 255;
            }
        }
        // loadedCount below 13 is the only limit; kinds beyond it keep kindSlots at -1 and no art
        // is loaded for them.
        if (fid == -1 && loadedCount < 13) {
            loadedKinds[loadedCount] = (byte) pid;
            if (!z2) {
                short z3 = animationTable[(pid * 2) + 1];
                short x3 = animationTable[(pid * 2) + 0];
                kindAnimations[pid] = Renderer.loadResource(x3, z3, 3);
            }
            kindSlots[pid] = (byte) loadedCount;
            fid = loadedCount++;
            q = true;
        }
        if (z) {
            int hp = 0;
            if (index == 1) {
                // The hit value is doubled when bit 4 of slotData[31] is set.
                hp = 1 * (monsterData[(id * 17) + 5] & 255) * ((slotData[31] & 4) != 0 ? 2 : 1);
                recordUnitDefeat(1, null);
            }
            queueX[queueCount] = (short) x1;
            queueY[queueCount] = (short) y1;
            // queueFlags: kind slot in bits 24-31, entry kind (1, 2 or 3) in 16-23 and id in 8-15;
            // the low flag bits start clear, so the entry is live.
            queueFlags[queueCount] = ((fid & 255) << 24) | ((index & 255) << 16) | ((id & 255) << 8);
            // The hit value goes in the high 16 bits and the offset in bits 8..15. The low byte
            // later holds the unit's slot in units.
            queueInfo[queueCount] = (hp << 16) | ((building & 255) << 8);
            queueParams[queueCount] = building;
            queueCount++;
        }
        return q;
    }

    /**
     * Counts the entries buildQueue accepts before save-bit filtering and sizes the five queue
     * arrays to that count; every flag starts at 1 (skip), so entries buildQueue never fills stay
     * inert.
     */
    public static final void allocateQueue() {
        if (checkValue7 != hashString(stringTable[7]) - clockOffset) {
            return;
        }
        int c = 0;
        int nn = 0;
        for (int i = 0; i < Renderer.spriteCount; i++) {
            int v = Renderer.spriteTable[nn] & 57344;
            if (v == 32768 || (v == 49152 && (Renderer.spriteTable[nn] & 0x1000) == 0)) {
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
            queueFlags[i2] = 1;
        }
    }

    /**
     * Marks a unit's queue entry as skipped so updateQueue never spawns it again; units not
     * spawned from the queue carry -1 and are ignored.
     */
    public static final void markQueued(Unit q) {
        if (checkValue4 != hashString(stringTable[4]) - clockOffset) {
            return;
        }
        if (q.queueIndex != -1) {
            queueFlags[q.queueIndex] |= 1;
        }
    }

    /**
     * Per-frame spawning: marks queue entries inside any type-0 region rectangle that overlaps the
     * view (bit 4), despawns spawned units whose entry left every visible region, storing their
     * hit points and position back, then spawns units for visible, unspawned, unsuppressed
     * entries.
     */
    public static final void updateQueue() {
        if (checkValue15 != hashString(stringTable[15]) - clockOffset) {
            return;
        }
        // metrics[10] + metrics[12] and metrics[11] + metrics[13] give the view's far x and y,
        // compared with each region's near corner; the near view corner is compared with the
        // region's far corner.
        int mx2 = Renderer.metrics[10] + Renderer.metrics[12];
        int my2 = Renderer.metrics[11] + Renderer.metrics[13];
        for (int i = 0; i < queueFlags.length; i++) {
            queueFlags[i] = queueFlags[i] & -5;
        }
        int nn = 0;
        int p2 = 0;
        queueCount = 0;
        while (p2 < Renderer.spriteCount) {
            int v = Renderer.spriteTable[nn] & 57344;
            if (v == 0) {
                nn++;
                short mx = Renderer.spriteTable[nn++];
                short my = Renderer.spriteTable[nn++];
                short m2x = Renderer.spriteTable[nn++];
                short m2y = Renderer.spriteTable[nn++];
                if (mx2 >= mx && my2 >= my && Renderer.metrics[10] <= m2x && Renderer.metrics[11] <= m2y) {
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
        // Despawn pass: live, spawned, no longer in view; units with flags3 bit 524288 or flags2
        // bit 0x100000 are left running.
        for (int i3 = 0; i3 < queueFlags.length; i3++) {
            if ((queueFlags[i3] & 1) == 0 && (queueFlags[i3] & 2) != 0 && (queueFlags[i3] & 4) == 0) {
                int ii = queueInfo[i3] & 255;
                Unit unit = (Unit) units[ii];
                if ((unit.flags3 & 524288) == 0 && (unit.flags2 & 0x100000) == 0) {
                    // Units with extraC 12 move forward by countdown steps of their per-step
                    // offset before their position is stored.
                    if (unit.extraC == 12) {
                        unit.posX += unit.countdown * unit.offsetX2;
                        unit.posY += unit.countdown * unit.offsetY2;
                    }
                    queueInfo[unit.queueIndex] = queueInfo[unit.queueIndex] & 65535;
                    queueInfo[unit.queueIndex] = queueInfo[unit.queueIndex] | (unit.hitPoints << 16);
                    queueX[i3] = (short) (unit.posX >> 8);
                    queueY[i3] = (short) (unit.posY >> 8);
                    unit.deactivate();
                    recordUnitDefeat(-1, null);
                    queueFlags[i3] = queueFlags[i3] & -3;
                }
            }
        }
        // Spawn pass: live, not yet spawned, in view and not suppressed by bit 16.
        for (int i4 = 0; i4 < queueFlags.length; i4++) {
            if ((queueFlags[i4] & 1) == 0 && (queueFlags[i4] & 2) == 0 && (queueFlags[i4] & 4) != 0) {
                if ((queueFlags[i4] & 16) == 0) {
                    int index = (queueFlags[i4] >> 24) & 255;
                    int id = (queueFlags[i4] >> 16) & 255;
                    int building = (queueFlags[i4] >> 8) & 255;
                    int ii2 = spawnUnit(queueX[i4] << 8, queueY[i4] << 8, 1, id, building, index, 0);
                    // No idle unit: the rest of this spawn pass waits for the next frame.
                    if (ii2 == -1) {
                        return;
                    }
                    Unit unit2 = (Unit) units[ii2];
                    unit2.queueIndex = (byte) i4;
                    unit2.saveBitIndex = queueParams[i4];
                    unit2.hitPoints = queueInfo[i4] >> 16;
                    queueInfo[i4] = queueInfo[i4] & -256;
                    // Replaces the low byte with the unit's slot in units, which the despawn
                    // pass reads back.
                    queueInfo[i4] = queueInfo[i4] | (ii2 & 255);
                    queueFlags[i4] = queueFlags[i4] | 2;
                }
            }
        }
    }

    /**
     * Stops the pooled units and, with fullUnload, the hero, releases the kind art, and drops the
     * queue arrays in both modes, so buildQueue must run again before the next updateQueue.
     */
    public static final void disposeQueue(boolean fullUnload) {
        if (checkValue13 != hashString(stringTable[13]) - clockOffset) {
            return;
        }
        for (int i = 1; i < 17; i++) {
            Unit unit = (Unit) units[i];
            if (unit != null) {
                unit.stop(fullUnload);
                units[i] = null;
            }
        }
        // Only a full dispose (fullUnload true) removes the hero in slot 0 and the four bank resources
        // loaded by initBanks.
        if (fullUnload) {
            ((HeroSprite) units[0]).leaveLevel(fullUnload);
            units[0] = null;
        }
        // With fullUnload false, resources from index 4 on are released and indices 0..3 are kept.
        for (int i2 = !fullUnload ? 4 : 0; i2 < kindAnimations.length; i2++) {
            Renderer.releaseResource(kindAnimations[i2], 3);
            kindAnimations[i2] = -1;
        }
        queueFlags = null;
        queueInfo = null;
        queueParams = null;
        queueX = null;
        queueY = null;
    }

    /**
     * Points unit idx at category id and at the animation data behind resource autoFree, then
     * resets its state with -65536.
     */
    public static final void setUnit(int id, int idx, int autoFree) {
        if (checkValue11 != hashString(stringTable[11]) - clockOffset) {
            return;
        }
        units[idx].category = id;
        units[idx].data = (byte[]) Renderer.getResource(autoFree);
        units[idx].resetState(-65536);
    }

	public static final void refreshQueueFlags() {
		// Runs only while checkValue0 equals the hash of stringTable[0] minus clockOffset; otherwise
		// the method does nothing.
		if (checkValue0 == hashString(stringTable[0]) - clockOffset)
		{
			for (int i = 0; i < queueFlags.length; i++) {
				if ((queueFlags[i] & 1) == 0) {
					int type = (queueFlags[i] >> 16) & 0xFF;
					int sub = (queueFlags[i] >> 8) & 0xFF;

					// Entry kinds map to transition types 1 → 1, 2 → 5 and 3 → 2. A result of -2
					// suppresses the entry (bit 16), -1 clears the suppression, and for kind 2 any
					// other result suppresses it unless it equals the current level's cell value.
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
							queueFlags[i] |= 16;
							break;
						case -1:
							queueFlags[i] &= ~16;
							break;
						default:
							if (type == 2 && readCellValue(6) != result) {
								queueFlags[i] |= 16;
							} else {
								queueFlags[i] &= ~16;
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Sets hero flag 512 and flag 128 on all 16 pool units, active or not.
	 */
	public static final void markVisibleCells() {
		if (checkValue1 == hashString(stringTable[1]) - clockOffset)
		{
			player.stateFlags |= 512;
			for (int i = 0; i < 16; i++) {
				Unit unit = (Unit) units[i + 1];
				unit.stateFlags |= 128;
			}
		}
	}

	/**
	 * Counts active (flag 8) pool units whose category equals type.
	 */
	public static final int countActorsOfType(int type) {
		if (checkValue1 == hashString(stringTable[1]) - clockOffset)
		{
			int count = 0;
			for (int i = 0; i < 16; i++) {
				Unit unit;
				if (((unit = (Unit) units[i + 1]).stateFlags & 8) != 0) {
					if (unit.category == type) {
						count++;
					}
				}
			}
			return count;
		}
		return 0;
	}

	/**
	 * Walks up to maxstep cells from the start in direction dir, stopping at the map edge or at a
	 * tile whose low two bits are 1 or 2. Returns -1 when the target lies in line with the start
	 * and within the walked span, otherwise the last open cell packed as x << 16 plus y.
	 */
	public static final int probeLine(int uicellx, int uicelly, int tocellx, int tocelly, int dir, int maxstep) {
		if (checkValue19 == hashString(stringTable[19]) - clockOffset) {
			int endcellx = 0;
			int endcelly = 0;
			int easy0 = 0;
			boolean samecellx = true;
			int tilex = uicellx;
			int tiley = uicelly;
			// directionTable holds 6 bytes per direction from offset 16; the first two are the unit
			// step dx and dy.
			int dx = directionTable[16 + dir * 6 + 0 + 0];
			int dy = directionTable[16 + dir * 6 + 0 + 1];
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
				if (endcellx < 0 || endcelly < 0 || endcellx >= mapw || endcelly >= maph) {
					break;
				}

				easy0 = Renderer.tileFlags[endcelly * mapw + endcellx];
				if ((easy0 & 3) == 1 || (easy0 & 3) == 2) {
					break;
				}
				tilex = endcellx;
				tiley = endcelly;
			}
			// dir 0 checks upward (target y between the stop and the start), 1 rightward, 2
			// downward and 3 leftward; other directions never return -1. E.g. start (5, 5), dir 1,
			// four open cells ending at (8, 5): target (7, 5) gives -1.
			if (samecellx) {
				switch (dir) {
				case 0:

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

			// e.g. a last open cell at (8, 5) returns (8 << 16) + 5 = 0x80005.
			return (tilex << 16) + (tiley & 65535);

		}
		return 0;
	}

	/**
	 * Casts parallel probes one cell ahead of the unit in direction dirDeg, each steps cells long,
	 * and returns true as soon as one reaches the target cell, or at once when unit and target
	 * share a cell. Positions are 8.8 fixed point divided by the tile size.
	 */
	public static final boolean hasClearPath(Unit u, int span, int steps, int dirDeg, int uix, int uiy) {
		if (checkValue16 == hashString(stringTable[16]) - clockOffset) {
			if (u == null) {
				return false;
			}

			int tw = Renderer.metrics[6];
			int th = Renderer.metrics[7];
			int start = (u.posX >> 8) / tw;
			int start2 = (u.posY >> 8) / th;
			int end = (uix >> 8) / tw;
			int end2 = (uiy >> 8) / th;
			if (start == end && start2 == end2) {
				return true;
			}
			int endcellx = 0;
			int endcelly = 0;
			int dx = directionTable[16 + dirDeg * 6 + 0 + 0];
			int dy = directionTable[16 + dirDeg * 6 + 0 + 1];
			int s;
			// Offsets run from -(span / 2) to span / 2 across the direction: span 3 gives -1, 0
			// and 1, and span 2 gives the same three.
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
	 * Sweeps a straight strike from (x0, y0): walks cells in dirDeg until a tile with low bits 1,
	 * the map edge or maxSteps, stopping after a tile with low bits 2, then builds a box from the
	 * start cell to the reached cell, widened by halfSpan and shifted by the direction offset.
	 * With no self it tests the hero's hits in the box and may add an impact effect; it returns
	 * true only for a self call whose walk ended on a non-zero tile.
	 */
	public static final boolean tryStepAlongDirection(int maxSteps, int x0, int y0, int dirDeg, Unit self, int pcol, boolean gridStep, int halfSpan) {
		if (checkValue3 == hashString(stringTable[3]) - clockOffset) {

			int tilew = Renderer.metrics[6];
			int tileh = Renderer.metrics[7];
			int offDX = 0;
			int offDY = 0;
			int dx = directionTable[16 + dirDeg * 6 + 0 + 0];
			int dy = directionTable[16 + dirDeg * 6 + 0 + 1];
			if (self == null) {
				// With no self, the start point is shifted by the per-direction offset in
				// equipmentData at 72 (12 * 6).
				x0 += equipmentData[12 * 6 + dirDeg * 2 + 0];
				y0 += equipmentData[12 * 6 + dirDeg * 2 + 1];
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

			// Positive directions drop one step so that in both directions the box ends on the
			// last open cell; e.g. from cell 4 moving right with 5 open and 6 stopped, limit 1
			// becomes 0 and the box ends at the right edge of cell 5.
			if (dx > 0 || dy > 0)
			{
				limit--;
			}

			fromcellx = cellx * tilew;
			fromcelly = celly * tileh;
			tocellx = (cellx + dx * (1 + limit)) * tilew + (tilew - 1);
			tocelly = (celly + dy * (1 + limit)) * tileh + (tileh - 1);
			if (dx != 0) {
				target0 = tocellx << 8;
				target1 = (tocelly + fromcelly >> 1) << 8;
			} else {
				target0 = (tocellx + fromcellx >> 1) << 8;
				target1 = tocelly << 8;
			}

			// Swapping makes "from" the low corner and "to" the high corner for negative
			// directions before the sideways widening.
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
			// The direction offset comes from equipmentData at 72 without self and at 80 with
			// self, two signed bytes per direction.
			int easy1 = self == null ? 72 : 80;
			offDX = equipmentData[easy1 + dirDeg * 2 + 0];
			offDY = equipmentData[easy1 + dirDeg * 2 + 1];
			fromcellx += offDX;
			fromcelly += offDY;
			tocellx += offDX;
			tocelly += offDY;
			int entity0 = fromcellx << 8;
			int entity1 = fromcelly << 8;
			int entity2 = tocellx << 8;
			int entity3 = tocelly << 8;
			if (self == null) {
				easy0 = 0;
				player.checkHits(entity0, entity1, entity2, entity3, null, 1);

				// No effect when the far point lies on the map border (0 or size - 1); pcol 7 adds
				// effect 0 from bank 2, otherwise the weapon in slotData[5] chooses the animation.
				if (target0 == Renderer.metrics[4] - 1 << 8 || target1 == Renderer.metrics[5] - 1 << 8 || target0 == 0 || target1 == 0)
				{
				} else if (pcol == 7) {
					addSlot(target0 >> 8, target1 >> 8, 2, 0, 0, 4, 0);
				} else {
					int type = 0;
					int nbox0 = 0;
					int nbox1 = 0;
					// slotData[5] picks the impact animation: 2 gives 190, 4 gives 204, and
					// anything else gives no effect.
					if (slotData[5] == 2) {
						type = 190;
					} else if (slotData[5] == 4) {
						type = 204;
					}

					if (type != 0) {
						// facingDir 0 or 2 uses the player's x with the target's y; the other values
						// use the target's x with the player's y.
						if (player.facingDir == 0 || player.facingDir == 2) {
							nbox0 = player.posX >> 8;
							nbox1 = (target1 >> 8) + player.anchorY;
							if (Sprite2.getPointCount(player) > 0) {
								nbox0 += Sprite2.getPointX(player, 0);
							}
						}

						else {
							nbox0 = target0 >> 8;
							nbox1 = ((player.posY >> 8) + player.anchorY);

							if (Sprite2.getPointCount(player) > 0) {
								nbox1 += Sprite2.getPointY(player, 0);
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
	 * effect, and a placement is recorded in slotData. It always returns 0.
	 */
	public static final int placeMarkersNear(int idx0, int cellindex) {

		if (checkValue1 == hashString(stringTable[1]) - clockOffset) {
			int mapw = Renderer.metrics[1];
			int maph = Renderer.metrics[2];
			int ax = -1 - 0;
			int rowOffset = -mapw - 0;
			int limit = cellindex / mapw - 1 - 0;
			int easy0 = 0;
			int cur = 0;
			// On the top row the block starts at the cell's own row, so only two rows are scanned
			// there.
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
				// ax is back at -1 only on a fourth column, outside the block.
				if (ax != -1 && cur >= 0 && cur <= mapw * maph - 1 && cur / mapw == limit)
				{

					if ((Renderer.tileFlags[cur] & 3) == 2) {
						easy0 = cur % mapw;
						int easy1 = cur / mapw;
						// The cell keeps low bits 0 with cur + 1 in the upper bits, is shown as
						// tile 44, and gets effect 92 at its centre using 24 px spacing.
						Renderer.tileFlags[cur] = (byte) ((cur + 1) << 2 | 0);
						Assets.setTile(Renderer.layers[0], easy0, easy1, 44, 0, true);
						addSlot(easy0 * 24 + 12, easy1 * 24 + 12, 2, 92, 0, 4, 0);
						// The marker bit is indexed by metrics[idx0 * 23 + 22] in the fifth block;
						// reset tests the same bit for idx0 0 to refresh the charge tiles.
						if (!Renderer.testBits(slotData, Renderer.metrics[idx0 * 23 + 22], 1, 1, fifthBlockOffset))
						{
							Renderer.setBits(slotData, Renderer.metrics[idx0 * 23 + 22], 1, 1, fifthBlockOffset);
						}

					}
				}
			}

		}
		return 0;
	}

	/**
	 * Draws value with 8 x 9 digit cells cut from banks[1] at (digit * 8, 0), 7 px apart; values
	 * above 99 are replaced by 999999. Renderer.drawNumber is called with a null Graphics for its
	 * returned count, and the characters are read from Renderer.digitBuf from the highest index
	 * down.
	 */
	public static final void drawNumber(Graphics g, int value, int x, int y) {
		if (checkValue6 == hashString(stringTable[6]) - clockOffset)
		{
			if (value > 99)
				value = 999999;
			int digitCount = Renderer.drawNumber(null, value, 0, 0, 1, false, -2, 0);
			while (--digitCount >= 0) {
				g.drawRegion(banks[1].images[0], (Renderer.digitBuf[digitCount] - 48) * 8, 0, 8, 9, 0, x,
						y, Graphics.LEFT | Graphics.TOP);
				x += 8 - 1;
			}

		}
	}

	/**
	 * Creates n effect slots and marks them all free; releaseSlots drops them.
	 */
	public static final void allocateSlots(int n) {
		if (checkValue9 == hashString(stringTable[9]) - clockOffset) {
			effectX = new short[n];
			effectY = new short[n];
			effectInfo = new int[n];
			clearSlots();
		}
	}

	public static final void releaseSlots() {
		if (checkValue0 == hashString(stringTable[0]) - clockOffset)
		{
			effectX = null;
			effectY = null;
			effectInfo = null;
		}
	}

	/**
	 * Marks every effect slot free and zeroes activeSlots; needs allocateSlots to have run.
	 */
	public static final void clearSlots() {
		if (checkValue10 == hashString(stringTable[10]) - clockOffset)
		{
			activeSlots = 0;
			for (int i = 0; i < effectInfo.length; i++) {
				effectInfo[i] = -1;
			}

		}
	}

	/**
	 * Claims the first free effect slot scanning from index 0 and stores its position and packed
	 * info; a full table drops the request silently.
	 */
	public static final void addSlot(int x ,int y ,int bank, int anim,int frame,int playMode,int delayCount) {

		if (checkValue13 == hashString(stringTable[13]) - clockOffset) {

			if (activeSlots >= effectInfo.length) {
				return;
			}

			int slot = 0;
			for (int i = 0; i < effectInfo.length; i++) {
				if (effectInfo[slot] == -1) {
					break;
				}

				if (++slot >= effectInfo.length) {
					slot = 0;
				}

			}

			// Positions are stored as shorts; exportSlots later keeps only their low 11 bits.
			effectX[slot] = (short) (x);
			effectY[slot] = (short) (y);
			// bits 0-6 frame, 7-11 bank, 12-20 animation, 21-28 delay counter, 29-31 mode
			effectInfo[slot] = ((playMode & 7) << 29) | ((delayCount & 255) << 21) | ((anim & 511) << 12) | ((bank & 31) << 7)
					| ((frame & 127) << 0);
			// e.g. bank 2, anim 92, frame 0 and mode 4 pack to 4 << 29 | 92 << 12 | 2 << 7 =
			// 0x8005C100, which is not the free marker -1.
			activeSlots++;

		}
	}

	/**
	 * Appends each live effect to drawList from idx with index 17 + i, x, y and mode, stopping
	 * when drawList is full, and returns the next free index.
	 */
	public static final int exportSlots(int idx) {
		if (checkValue18 == hashString(stringTable[18]) - clockOffset) {
			for (int i = 0; i < effectInfo.length; i++) {
				if (effectInfo[i] != -1) {

					if (idx >= drawList.length) {
						break;
					}

					// Mode bits 29-31 travel with the entry so getDepth can lift mode-1 effects
					// above the scene.
					drawList[idx++] = ((effectX[i] & 2047) << 7) | ((effectY[i] & 2047) << 18) | ((17 + i & 127) << 0) | (((effectInfo[i] >> 29) & 7 ) << 29);
				}
			}
			return idx;
		}
		return 0;
	}

	/**
	 * Advances every live effect one tick: mode bit 4 holds each frame for the delay
	 * Renderer.findFrame reports, counted in bits 21-28; past the last frame, mode bit 2 loops to
	 * frame 0 and other effects free their slot.
	 */
	public static final void updateSlots() {
		if (checkValue1 == hashString(stringTable[1]) - clockOffset)
		{
			int packed = 0;
			int bank = 0;
			int anim = 0;
			int playMode = 0;
			int frame = 0;
			int delayCount = 0;
			for (int i = 0; i < effectInfo.length; i++) {
				if ((packed = effectInfo[i]) == -1) {
					continue;
				}

				bank = (packed >> 7) & 31;
				frame = (packed >> 0) & 127;
				anim = (packed >> 12) & 511;
				playMode = (packed >> 29) & 7;
				delayCount = (packed >> 21) & 255;
				int delay;
				// With a delay of 3 the counter reaches 1 and 2 while waiting, and the third tick
				// advances the frame, so each frame stays for 3 ticks.
				if ((playMode & 4) != 0 && (delay = Renderer.findFrame(frame, anim, (byte[]) Renderer.getResource(kindAnimations[bank]))) != -1
						&& ++delayCount < delay)
				{
					effectInfo[i] &= ~(255 << 21);
					effectInfo[i] |= ((delayCount & 255) << 21);
					continue;
				}

				// A new frame counts its delay from zero.
				effectInfo[i] &= ~(255 << 21);
				frame = (frame) + 1;
				if (frame >= Renderer.frameCount(anim, (byte[]) Renderer.getResource(kindAnimations[bank]))) {

					if ((playMode & 2) != 0) {
						frame = 0;
					}

					else {
						effectInfo[i] = -1;
						activeSlots--;
						continue;

					}
				}

				effectInfo[i] &= ~(127 << 0);
				effectInfo[i] |= ((frame & 127) << 0);
			}

		}
	}

	/**
	 * Draws effect slot at world x, y converted to screen space by Renderer.toScreenX and
	 * toScreenY, using the art of its bank.
	 */
	public static final void drawSlot(Graphics g, int slot, int x, int y) {
		if (checkValue2 == hashString(stringTable[2]) - clockOffset)
		{
			int frame = 0;
			int packed = 0;
			int anim = 0;
			int bank = 0;
			if ((packed = effectInfo[slot]) == -1) {
				return;
			}

			frame = (packed >> 0) & 127;
			bank = (packed >> 7) & 31;
			anim = (packed >> 12) & 511;
			Renderer.drawSprite(g, Renderer.toScreenX(0, x), Renderer.toScreenY(0, y), anim, frame, -1, true,
					0, (byte[]) Renderer.getResource(kindAnimations[bank]));

		}

	}

	/**
	 * Loads the data tables, allocates the particle records and sizes the pause list from the
	 * screen height.
	 */
	public static final void initGameData() {
		if (checkValue2 == hashString(stringTable[2]) - clockOffset) {

			loadGameTables();

			particleData = new int[224];
			panelVisibleRows = (Renderer.height - 2 * 0 - 4);
			panelVisibleRows -= (12 + 120);
			panelVisibleRows /= 28;
		}
	}

	/**
	 * Drops the data tables and the particle records loaded by initGameData.
	 */
	public static final void releaseGameData() {
		if (checkValue17 == hashString(stringTable[17]) - clockOffset) {
			unloadResources();
			particleData = null;
		}
	}

	/**
	 * Prepares a new game session: clears the hero and the pending message, loads the game text
	 * and portrait slots, clears effects, and starts loading at phase 0 with nextScreen 0 and the
	 * loading screen shown.
	 */
	public static final void resetState() {
		if (checkValue19 == hashString(stringTable[19]) - clockOffset) {
			pendingMessageId = -1;
			player = null;
			// Table 265 supplies gameTextChars and gameTextOffsets. It must be loaded before speakerPortraits
			// is sized from portraitIds.
			Renderer.loadText(265);

			gameTextChars = Renderer.textChars;
			gameTextOffsets = Renderer.textData;
			speakerPortraits = new Sprite[portraitIds.length];
			spawnParticles(0);
			GameCanvas2.flags &= ~(1 << 14);
			cameraMode = 0;
			// 1 | 1024 | 2: bit 1 makes reset clear Renderer.keyState once, 1024 shows the loading
			// screen, and 2 is set again by reset.
			uiFlags = (1) | (1 << 10) | (1 << 1);
			nextScreen = 0;
			setPhase(0);
			pendingCount = 0;
			anchor = 0;
			ammoLeft = -1;

		}
	}

	/**
	 * Ends the session completely: full unload, table release, portraits freed and the text
	 * dropped.
	 */
	public static final void leaveGame() {
		if (checkValue2 == hashString(stringTable[2]) - clockOffset) {

			unloadLevel(true);
			releaseTables();
			player = null;
			releasePortraits();
			gameTextChars = null;
			gameTextOffsets = null;
			speakerPortraits = null;
		}
	}

	/**
	 * Clears the draw list, resets Renderer, disposes of the queue (keeping the hero and kinds 0
	 * to 3 unless fullUnload), frees the overlay and shows the loading screen; returns whether a
	 * pending save was made.
	 */
	public static final boolean unloadLevel(boolean fullUnload) {
		if (checkValue1 == hashString(stringTable[1]) - clockOffset)
		{
			drawList = null;
			Renderer.reset();
			disposeQueue(fullUnload);
			if (overlayImage != null) {
				Assets.releaseSprite(overlayImage);
				overlayImage = null;
			}
			uiFlags |= (1 << 10);

			return consumePendingReload();
		}

		return false;
	}

	/**
	 * Bit 1 << 15 asks for a save the next time a level is unloaded; it is consumed here and the
	 * slot is saved.
	 */
	public static final boolean consumePendingReload() {
		if (checkValue12 == hashString(stringTable[12]) - clockOffset)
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

	/**
	 * Turns a packed exit request into a level change: bits 0-8 the target, remapped through
	 * transition 7 when that gives a value, bits 9-10 an icon, bit 11 a deferred request. uiFlags
	 * 8 makes update switch to screen 7, which stores cameraMode's low 9 bits as the new cell 6,
	 * and 1024 shows the loading screen. Returns true only when a deferred request is dropped.
	 */
	public static final boolean requestMapChange(int flags) {
		if (checkValue4 == hashString(stringTable[4]) - clockOffset)
		{
			int info = 0;

			int icon = 0;

			boolean deferred = (flags & (1 << 11)) != 0;
			icon = (flags >> 9) & 3;
			if (deferred) {
				// A deferred request only goes through while uiFlags bit 0x80000 (set by
				// applyStageTrigger) is on, and then sets 0x2000000.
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

			// e.g. target 160 with icon 2 gives cameraMode 160 | 2 << 9 = 1184.
			cameraMode |= ((icon & 3) << 9);

			uiFlags |= 0x408;
			uiFlags &= ~0x83000;

			player.stateFlags &= ~0x10;

			return false;
		}

		return false;
	}

	public static final void loadLevelData() {
		if (checkValue14 == hashString(stringTable[14]) - clockOffset) {
			if (readCellValue(6) == -1) {
				return;
			}

			clearSlots();
			// Clears uiFlags bits 0x200, 0x800, 0x80000 and 0x4000000 before the level's triggers
			// run.
			uiFlags &= 0xfbf7f5ff;

			// Entering fires trigger type 3 for the new cell and type 4 for the previous one,
			// which may move the stage before the cells are loaded.
			applyStageTrigger(3, readCellValue(6));
			applyStageTrigger(4, readCellValue(7));
			slotData[9] = 0;
			// The level id stored is cell 6 minus 153. slotData[4] counts first-time
			// placements.
			if (!Renderer.testBits(slotData, readCellValue(6) - 153, 0, 1, fourthBlockOffset))
			{
				Renderer.setBits(slotData, readCellValue(6) - 153, 0, 1, fourthBlockOffset);
				slotData[4]++;
			}

			// repeat until the cell has finished loading
			while (Renderer.loadCell(readCellValue(6), -1, stageTable[slotData[8] * 8 + 4], -1)) {
			}
			backColor = Renderer.mapX;
			int w = Renderer.width;
			int h = Renderer.height;
			if (h > Renderer.metrics[5]) {
				h = Renderer.metrics[5];
			}

			if (w > Renderer.metrics[4]) {
				w = Renderer.metrics[4];
			}

			Renderer.setViewport((Renderer.width - w) >> 1, (Renderer.height - h) >> 1, w, h);
			if (Renderer.layerCount > 1) {
				Renderer.setLayerSize(Renderer.savedX, w,
						h - Renderer.metrics[23 * Renderer.activeIndex + 5], true);
				h = Renderer.metrics[23 * Renderer.activeIndex + 5];
			}

			Renderer.setLayerSize(Renderer.activeIndex, w, h, true);
			Renderer.flush(0);

			applyLevelScript();
		}
	}

	public static final void applyLevelScript() {
		if (checkValue16 == hashString(stringTable[16]) - clockOffset) {
			int flags1 = 0;
			attackType = 0;
			int con = 0;

			if (Renderer.pendingItem == -1) {
				pendingMessageId = -1;
			} else {
				pendingMessageId = Renderer.pendingItem + 262;
			}

			if ((con = lookupTransition(0, pendingMessageId)) != -2
					&& !Renderer.testBits(slotData, pendingMessageId - 262, 0, 1, thirdBlockOffset)) {
				if (con > -1) {
					pendingMessageId = con;
				}
			} else {
				pendingMessageId = -1;
			}

			if ((con = stageTable[slotData[8] * 8 + 5]) > -1) {
				Renderer.focusItem = con;
			} else if (con == -2) {
				Renderer.focusItem = -1;
			}

			if ((con = lookupTransition(8, Renderer.focusItem)) > -1) {
				Renderer.focusItem = con;
			} else if (con == -2) {
				Renderer.focusItem = -1;
			}

			flags1 = stageTable[slotData[8] * 8 + 3];

			if ((flags1 & 0x200) != 0) {

				slotData[5] = 0;
				player.state = slotData[5];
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
				Renderer.writeShort(slotData, 0 + 2, (short) player.maxHealth);

				player.loadMaxHealth();

				slotData[5] = 0;
				player.state = slotData[5];
			}

			effectMask = 0;
			effectMask = lookupTransition(3, readCellValue(6));
			if (effectMask <= 0) {
				effectMask = 0;

			}

			if ((effectMask & 1) == 0) {

				effectMask = stageTable[slotData[8] * 8 + 3];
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
		if (checkValue3 == hashString(stringTable[3]) - clockOffset)
		{
			units[0] = new HeroSprite();
			setUnit(0, 0, kindAnimations[0]);
			bankStatus[0] = 0;
			bankStatus[1] = 0;
			units[0].initFromRecord(bankStatus);
			player = (HeroSprite) units[0];
			player.initLevel();
			uiFlags |= 1 << 1;
			player.state = slotData[5];
			cursorIndex = 0;

		}
	}

	public static final void paintHud(Graphics g) {
		if (checkValue18 == hashString(stringTable[18]) - clockOffset)
		{
			int x = Renderer.originX
					+ hudOffsetX + (Renderer.screenX(0, (cameraPacked >> 16 << 8) + 1024) >> 8);
			int y = Renderer.originY
					+ hudOffsetY + (Renderer.screenY(0, ((cameraPacked & 65535) << 8) - 1536) >> 8);
			drawNumber(g, ammoLeft, x, y);

		}
	}

    public static final void drawSelector( final Graphics g,
                                           final int value,
                                           final int x,
                                           int y ) {
        // Skip the drawing when the checksum of stringTable[1] minus clockOffset does not match.
        if( checkValue1 != hashString( stringTable[ 1 ] ) - clockOffset ) return;
        g.setColor( 0x000000 );
        g.fillRect( Renderer.originX + ( Renderer.screenWidth >> 1 ) - 18, Renderer.originY + y, 37, 16 );
        if( lastSelectorValue != value / 16 ) {
            int left = Renderer.originX + ( Renderer.screenWidth >> 1 ) - 17;
            int top = Renderer.originY + y;
            int right = left + 35;
            int bottom = top + 14;
            g.setColor( 0xff0000 );
            g.drawLine( left, top, right, top );
            g.drawLine( left, top, left, bottom );
            g.drawLine( right, top, right, bottom );
            g.drawLine( left, bottom, right, bottom );
            lastSelectorValue = value / 16;
        }
        y += 2;
        Renderer.drawNumber( g, value / 16, x + 5, y, 2, false, -1, 0 );
    }
	
	public static final void reset() {
		if( checkValue16 != hashString( stringTable[ 16 ] ) - clockOffset ) return;
		elapsed = 0;
		uiFlags &= ~0x400004;
		uiFlags |= 2;
		drawList = new int [51];
		drawCount = 0;
		player.placeAtSpawn();
		resetView();
		nextScreen = 1;
		ammoLeft = -1;
		updateLevelState();
		clearSlots();
		if( ( uiFlags & 1 ) != 0 ) {
			Renderer.keyState = 0;
		}
		uiFlags &= ~1;
        // Move to the scene in Renderer.screenId if one is queued. Otherwise start with the menu
        // state reset.
        if ( Renderer.screenId != -1 ) {
        	requestMusic( Renderer.screenId, 2 );
        }
		else {
			resetMusic();
		}
        if ( (uiFlags & 4096) != 0 ) {
            updateCharges();
            uiFlags |= 0x80000;
        }
		if ( Renderer.testBits( slotData, Renderer.metrics[ 22 ], 1, 1, fifthBlockOffset ) ) {
			updateCharges();
		}
	}
	
	// Puts the camera on the hero at once after a (re)spawn.
	public static final void resetView() {
		player.updateHeading(true);
	}
	
	public static final void processKeys() {
		if( checkValue16 != hashString( stringTable[ 16 ] ) - clockOffset ) return;
		if ( !Renderer.keyPressed ) {
			return;
		}
		Renderer.keyPressed = false;
        if( ( uiFlags & 128 ) != 0 ) {
			Renderer.handleDialogKey( Renderer.lastKey );
			return;
		}
        if( nextScreen == 11 ) {
			handleKeyEvent( Renderer.lastKey, false );
			return;
		}
        if( nextScreen != 1 && nextScreen != 10 ) {
			return;
		}
        if( Renderer.lastKey == 42 && nextScreen != 9 && Renderer.viewMode != 2 && player.extraC != 3 ) {
            // stageTable has 8 shorts per level, and field 3 holds flags. When bit 0x200 is set,
            // pausing is blocked, and event 280 is queued instead.
            if( ( stageTable[ slotData[ 8 ] * 8 + 3 ] & 0x200 ) == 0 || ( ( uiFlags & 128 ) != 0 ) ) {
                panelState = 0;
                nextScreen = 11;
                animTick = 0;
            }
            else {
                attackType = 0;
                pendingMessageId = 280;
            }
            return;
        }
        if( Renderer.lastKey == 8 && Renderer.regionEvent != -1 && ( uiFlags & 128 ) == 0 && ( uiFlags & 2097152 ) != 0 && hitCount <= 0 && pendingMessageId == -1 ) {
            attackType = 0;
            int target = ( ( Renderer.regionEvent & 65535 ) >> 0 );
            pendingMessageId = 262 + ( target & 4095 );
            int event;
            // If lookupTransition returns -2, or the script takes the event, the queued event is
            // dropped.
            if( ( event = lookupTransition( 0, pendingMessageId ) ) == -2 || Renderer.testBits( slotData, pendingMessageId - 262, 0, 1, thirdBlockOffset ) ) {
                pendingMessageId = -1;
                return;
            }
            if( event > -1 ) {
            	pendingMessageId = event;
            }
        }
	}
	
	public static final boolean update() {
		if( checkValue9 != hashString( stringTable[ 9 ] ) - clockOffset ) return false;
		if( ( GameCanvas2.flags & GameCanvas2.FLAG_MUSIC_REQUEST ) != 0
				&& ( uiFlags & 6144 ) != 6144
					&& requestMusic( Renderer.screenId, 6 ) ) {
			GameCanvas2.flags &= ~GameCanvas2.FLAG_MUSIC_REQUEST;
		}
		if( Renderer.frameCount % 16 == 0 ) {
            int val = Renderer.readInt( slotData, 27 );
            val++;
            Renderer.putInt( slotData, 27, val );
        }
		processKeys();
		if( ( uiFlags & 128 ) != 0 ) {
			if ( Renderer.isDialogFinished() ) {
                closeDialog( true );
            }
            else {
                Renderer.setText( gameTextChars, gameTextOffsets );
                switch( Renderer.dialogState ) {
                	case 31:
                		reloadPortraits();
                		Renderer.dialogState = 34;
                		break;
                    case 33:
                        resolveScriptCheck( Renderer.dialogArg, Renderer.dialogParams >> 8 & 255, Renderer.dialogParams & 255,
                           ( Renderer.dialogParams >> 16 & 255 ) == 0 );
                        break;
                }
            }
        }
		// While a dialog is open, the rest of the update is skipped until the dialog sets bit 1 of
		// Renderer.dialogFlags.
		if( ( uiFlags & 128 ) != 0
		    && ( ( uiFlags & 128 ) == 0
		         || ( uiFlags & 128 ) != 0 && ( Renderer.dialogFlags & 1 ) == 0 ) ) {
			return false;
		}
		switch( nextScreen ) {
        	case 0:
        		runPhase();
        		return true;
        	case 4:
        		GameCanvas2.nextState = 7;
        		GameCanvas2.flags |= 0x400a;
        		leaveGame();
        		return true;
        	case 5:
        	{
        		unloadLevel( false );
        		// Variable 27 is read before the level reload and written back afterwards, so
        		// transferPage does not reset its count.
        		int val = Renderer.readInt( slotData, 27 );
        		transferPage( selectedSlot, 0 );
        		Renderer.putInt( slotData, 27, val );
        		resetSlots();
        		player.initDefaults();
        		setPhase( 1 );
        		nextScreen = 0;
        		uiFlags &= ~0x10;
        		return true;
        	}
        	case 7:
        	{
        		uiFlags &= ~8;
        		unloadLevel( false );
        		// The current slot 6 value moves to slot 7. Slot 6 then takes the low 9 bits of
        		// cameraMode.
        		writeCellValue( 7, readCellValue( 6 ) );
        		writeCellValue( 6, cameraMode & 0x1ff );
        		setPhase( 1 );
        		nextScreen = 0;
        		return true;
        	}
        	case 8:
        	{
        		saveState();
        		GameCanvas2.nextState = 2;
        		GameCanvas2.flags |= GameCanvas2.FLAG_BLOCK_INPUT | GameCanvas2.FLAG_CHANGE_STATE;
        		leaveGame();
        		return true;
        	}
            case 11:
		        if( hitCount > 0 ) {
		            hitCount--;
		        }
		        if( ( Renderer.keyState & 2 ) != 0 ) {
		            handleKeyEvent( 1, true );
                }
            	else if( ( Renderer.keyState & 4 ) != 0 ) {
		            handleKeyEvent( 6, true );
                }
            	else if( ( Renderer.keyState & 8 ) != 0 ) {
		            handleKeyEvent( 2, true );
                }
            	else if( ( Renderer.keyState & 16 ) != 0 ) {
		            handleKeyEvent( 5, true );
		        }
                return false;
            case 9:
            	uiFlags |= 0x40000;
            	// fall through to the in-game update
            case 1:
            case 10:
            	if( ( uiFlags & 4 ) == 0 ) {
					if( hitCount > 0 ) {
						hitCount--;
					}
					updateSlots();
					// attackType counts down and is held at 0. Idle triggers run only once it
					// reaches 0 and neither flag 2 nor flag 512 is set.
					attackType--;
					if( attackType <= 0 ) {
						attackType = 0;
						if( ( uiFlags & 514 ) == 0 ) {
							applyPendingAction();
						}
					}
					if( ( uiFlags & 128 ) != 0 ) {
						return false;
					}
					if( ( uiFlags & 16 ) != 0 ) {
						countdown--;
						if( countdown == 0 ) {
							countdown = 0;
							applyMode( false, 0, false );
						}
					}
					drawCount = 0;
					if( ( uiFlags & 4 ) == 0 ) {
						player.update();
                    }
					player.updateHeading( false );
					player.viewXFixed = Renderer.screenX( 0, player.posX );
					player.viewYFixed = Renderer.screenY( 0, player.posY );
					// draw list entry: slot in bits 0-6, x in bits 7-17, y in bits 18-28
					drawList[ drawCount++ ] = ( ( player.posX >> 8 ) & 2047 ) << 7
							| ( ( player.posY >> 8 ) & 2047 ) << 18
							| ( player.slotIndex & 127 ) << 0;
					// slotData[9] is reset before the actors step. In state 10 it is then compared
					// with the count that lookupTransition(6, ...) expects for slot 6.
					slotData[ 9 ] = 0;
					for( int j = 0; j < 16; j++ ) {
						Unit sp;
						if( ( ( sp = (Unit) units[ 1 + j ] )
								.stateFlags & 8 ) != 0 ) {
				            sp.update();
							if( ( sp.stateFlags & 8 ) != 0 ) {
								sp.viewXFixed = Renderer.screenX( 0, sp.posX );
								sp.viewYFixed = Renderer.screenY( 0, sp.posY );
								// Actors on layer 1024 or above stay out of the sorted list.
								// paintPlay draws them later, on top.
								if( sp.pose < 1024 ) {
									drawList[ drawCount++ ] = ( ( sp.posX >> 8 ) & 2047 ) << 7
											| ( ( sp.posY >> 8 ) & 2047 ) << 18
											| ( sp.slotIndex & 127 ) << 0;
								}
							}
						}
					}
					if( nextScreen == 10 ) {
						final int s = readCellValue( 6 );
						final int st = lookupTransition( 6, s );
						if( slotData[ 9 ] == st ) {
							applyStageTrigger( 6, s );
							clearDeadMonsters();
							updateLevelState();
						}
					}
					// Flag 64 tells paintPlay that at least one game update has run. The scene is not
					// drawn before this.
					uiFlags |= 64;
					if( ( uiFlags & 8 ) != 0 ) {
						nextScreen = 7;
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
		if( checkValue4 != hashString( stringTable[ 4 ] ) - clockOffset ) return;
		slotData[ 5 ] = 0;
		// Slots 6 and 7 are loaded from fields 6 and 7 of the current level's row in stageTable.
		writeCellValue( 6, stageTable[ slotData[ 8 ] * 8 + 6 ] );
		writeCellValue( 7, stageTable[ slotData[ 8 ] * 8 + 7 ] );
	}

	public static final void paintPlay( final Graphics g ) {
		if( checkValue7 != hashString( stringTable[ 7 ] ) - clockOffset ) return;
		Renderer.setText( gameTextChars, gameTextOffsets );
		if( ( uiFlags & 1024 ) != 0 ) {
			g.setColor( fadeColor );
			g.fillRect( Renderer.originX, Renderer.originY, Renderer.screenWidth, Renderer.screenHeight );
			g.setColor( 16777215 );
			g.drawString( "请稍候", ( Renderer.width - GameCanvas2.font.stringWidth( "请稍候" ) ) / 2, Renderer.height - 60, 0 );
			uiFlags |= 2097152;
		}
		if( ( uiFlags & 128 ) != 0 ) {
			Renderer.dialogFlags |= 1;
		}
		if( ( nextScreen == 1 || nextScreen == 9 || nextScreen == 10 ) && ( uiFlags & 64 ) != 0 ) {
			uiFlags &= ~1024;
			if( ( uiFlags & 67108864 ) == 0 ) {
				Renderer.drawMap( 0, g, hudOffsetX, hudOffsetY, false );
				drawCount = exportSlots( drawCount );
				drawSorted( g, drawCount );
				if( ( uiFlags & 67108864 ) == 0 ) {
					for( int j = 0; j < 16; j++ ) {
						Unit sp;
						if( ( ( sp = (Unit) units[ 1 + j ] ).stateFlags & 8 ) != 0
								&& sp.pose >= 1024 ) {
							sp.render( g );
						}
					}
				}
				if( ammoLeft != -1 ) {
					paintHud( g );
				}
				hudOffsetY = 0;
				hudOffsetX = 0;
				drawEffects( g, 0 );
				Renderer.drawFade( g, fadeColor );
				if( ( uiFlags & 16777216 ) != 0 ) {
					uiFlags &= 0xfeffffff;
					g.setColor( fadeColor );
					g.fillRect( Renderer.originX, Renderer.originY, Renderer.screenWidth, Renderer.screenHeight );
				}
				if( ( stageTable[ slotData[ 8 ] * 8 + 3 ] & 0x2000 ) != 0 ) {
					drawSelector( g, cursorIndex, ( Renderer.screenWidth >> 1 ) - 10, Renderer.selectorY );
				}
				boolean b = true;
				if( ( stageTable[ slotData[ 8 ] * 8 + 3 ] & 0x200 ) != 0 ) {
					b = false;
				}
				shopAllowedFrames[ frameIndex++ % 5 ] = b;
				if( nextScreen != 9 && Renderer.viewMode != 2 && player.extraC != 3
						&& shopAllowedFrames[ 0 ] && shopAllowedFrames[ 1 ] && shopAllowedFrames[ 2 ] && shopAllowedFrames[ 3 ] && shopAllowedFrames[ 4 ] ) {
                    MainApp.drawShopIcon( g, 5, Renderer.height - 40 );
                }
				uiFlags &= ~2;
			}
			else {
				g.setColor( fadeColor );
				g.fillRect( Renderer.originX, Renderer.originY, Renderer.screenWidth, Renderer.screenHeight );
				drawSorted( g, 1 );
			}
		}
		else if( nextScreen == 11 ) {
			uiFlags &= ~1024;
			if( ( GameCanvas2.flags & GameCanvas2.FLAG_RESUMED ) != 0 ) {
				animTick = 0;
			}
			if( ( uiFlags & 128 ) == 0
					|| ( GameCanvas2.flags & GameCanvas2.FLAG_RESUMED ) != 0 ) {
				drawPanel( g );
			}
			uiFlags &= ~2;
		}
		if( ( uiFlags & 128 ) != 0 ) {
			Renderer.drawDialog( g, Renderer.frameCount, 0, Renderer.screenHeight - Renderer.dialogOffset, 0 );
			Renderer.setText( gameTextChars, gameTextOffsets );
			drawPortrait( g );
		}
	}
	
	public static final int getDepth( final int i ) {
		if( checkValue6 != hashString( stringTable[ 6 ] ) - clockOffset ) return 0;
		if( ( ( i >> 0 ) & 127 ) >= 17 && ( ( i >> 0 ) & 127 ) < 47
				&& ( ( i >> 29 ) & 7 ) == 1 ) {
			return 1025;
		}
		return ( i >> 18 ) & 2047;
	}
	
	public static final void drawSorted( final Graphics g, final int s ) {
		if( checkValue16 != hashString( stringTable[ 16 ] ) - clockOffset ) return;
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
			
			if( index < 17 ) {
				units[ index ].render( g );
			}
			else if( index < 47 ) {
				drawSlot( g, index - 17, x, y );
			}
		}
	}

public static final void drawMenu( Graphics g ) {
    if( checkValue14 != hashString( stringTable[ 14 ] ) - clockOffset ) return;
    // The low 8 bits of panelState pick which row shows its arrows: 1 for sound, 2 for the
    // options bit.
    int menu = ( panelState & 255 ) >> 0;
    int width1 = Renderer.textWidth(0, 46);
    int width2 = Renderer.textWidth(0, 47);
    int width = 0;
    if (width1 > 0) {
        width = width1;
    }
    if( width2 > width ) {
        width = width2;
    }
    int textWidth = width + Math.max( Renderer.textWidth(0, 44), Renderer.textWidth(0, 45) ) + Renderer.drawChar( null, (char) 179, 0, 0, 0, -1 ) + 10 + 12;
    int offsetX = Renderer.screenWidth - textWidth >> 1;
    int h = Renderer.screenHeight - 0 - 4 - 26;
    h += 94;
    int offsetY = h >> 1;
    offsetY -= 10;
    int x = offsetX;
    int y = offsetY;
    Renderer.drawText( g, 46, x, y, 0, 0, 0, 0 );
    x = Renderer.drawChar( menu != 1 ? null : g, (char) 179, x + ( width + 10 ), y, 0, -1 );
    x += 4;
    x = Renderer.drawText( g, !Assets.isSilent() ? 44 : 45, x, y, 65536, 0, 0, 0 );
    x += 4;
    Renderer.drawChar( menu != 1 ? null : g, (char) 177, x, y, 0, -1 );
    y = offsetY + 21;
    x = offsetX;
    Renderer.drawText( g, 47, x, y, 0, 0, 0, 0 );
    x = Renderer.drawChar( menu != 2 ? null : g, (char) 179, x + ( width + 10 ), y, 0, -1 );
    x += 4;
    x = Renderer.drawText( g, ( optionFlags & 1 ) != 0 ? 44 : 45, x, y, 65536, 0, 0, 0 );
    x += 4;
    Renderer.drawChar( menu != 2 ? null : g, (char) 177, x, y, 0, -1 );
}

	public static final void drawPanel(Graphics g) {
		if (checkValue0 == hashString(stringTable[0]) - clockOffset) {
			boolean selectionDrawn = false;
			int lineHeight = Renderer.lineHeight(0);
			if ((panelState & 134217728) == 0) {
				int count;
				for (count = 0; count < 6 && equipmentData[123 + count] >= 0; ++count) {
					;
				}

				// First draw only: count stops at the first negative entry of equipmentData from 123,
				// capped at 6, and is written both as tab count minus one and as last slot, with
				// the initialised bit set so the scan never repeats.
				panelState = 134217728 | count << 16 | count << 8;
			}

			// Bit layout follows the javadoc on panelState: bits 16-19 hold tab count minus one, so
			// the unpacked value is one larger; a stored 5 gives six tabs.
			int tabCount = 1 + ((panelState & 983040) >> 16);
			int currentTab = (panelState & 15728640) >> 20;
			int lastSlot = (panelState & '\uff00') >> 8;
			int selectedSlot = (panelState & 255) >> 0;
			int panelX = Renderer.originX + 0 + 2;
			int panelY = Renderer.originY + 0 + 2;
			int panelWidth = Renderer.viewWidth - 0 - 4;
			int panelHeight = Renderer.viewHeight - 0 - 4;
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
			if (Renderer.frameCount % 16 != 0) {
				g.drawImage(banks[2].frames[0], panelX, panelY, 20);
			}

			short health;
			int healthColor;
			if ((health = Renderer.readShort(slotData, 2)) == player.maxHealth) {
				healthColor = 65280;
			} else if (health > player.maxHealth >> 1) {
				healthColor = 16776960;
			} else {
				healthColor = 16711680;
			}

			if (Renderer.frameCount % 16 == 0) {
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
				Renderer.drawSprite(g, textX + 64, textY + 14, 98, slotData[5], -1, true, 0,
						(byte[]) Renderer.getResource(kindAnimations[1]));
			}

			if ((animTick & 32) == 0) {
				animTick |= 32;
				// slotData[25] holds the equipped item slot; anything below 8, or a slot whose
				// stock counter at index slot - 8 + 18 is zero or negative, falls back to slot 15.
				if (slotData[25] < 8) {
					slotData[25] = 15;
				}

				if (slotData[slotData[25] - 8 + 18] <= 0) {
					slotData[25] = 15;
				}

				Renderer.drawSprite(g, textX + 64, textY + 14 + 18, 98, slotData[25], -1, true, 0,
						(byte[]) Renderer.getResource(kindAnimations[1]));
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
						if ((panelState & 268435456) == 0) {
							Renderer.drawSprite(g, tabX + 4, tabY + 0, 0, 0, -1, true, 0,
									(byte[]) Renderer.getResource(kindAnimations[1]));
							g.setColor(16711680);
							g.fillRect(tabX + 4, tabY + 0, 6, 11);
						}
					}

					if (tab != tabCount - 1) {
						Renderer.drawText(g, 0 + equipmentData[123 + tab], tabX + 22, tabY - 1, 0, 0, 0, 0);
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
				// While the list is active the visible window starts at panelScroll; otherwise the
				// list is drawn from slot 0.
				int firstSlot = (panelState & 268435456) != 0 ? panelScroll : 0;
				g.setColor(0);
				g.fillRect(listX, rowY + 1, panelWidth, panelHeight - 92 - 26 - 14 + 28 + 4 - 1);
				// Clamp so a window of panelVisibleRows rows never starts past slot 15 - panelVisibleRows.
				if (firstSlot >= 15 - panelVisibleRows) {
					firstSlot = 15 - panelVisibleRows;
				}

				if (currentTab == 0 || currentTab == 1 || currentTab == 2) {
					int rowsDrawn = 0;
					int rowsLeft = panelVisibleRows;
					for (int slot = firstSlot; slot < 15 && rowsDrawn < panelVisibleRows; ++slot) {
						boolean available;
						// Slots 0-7 come from the bitmask in slotData[0] and show only on tab
						// 0; slots 8-10 use counters at 10 + slot and show on tabs 0 and 1; slots
						// 11-14 (indices 21-24) show only on tab 2.
						if (slot < 8) {
							available = currentTab == 0 && (slotData[0] & 1 << slot) != 0;
						} else if (10 + slot >= 21) {
							available = currentTab == 2 && slotData[10 + slot] != 0;
						} else {
							available = (currentTab == 0 || currentTab == 1) && slotData[10 + slot] != 0;
						}

						if (available) {
							// keep the last row free for the selected slot
							if (--rowsLeft <= 0 && slot != selectedSlot && (panelState & 268435456) != 0) {
								rowsLeft++;
							} else {
								if (slot == selectedSlot && (panelState & 268435456) != 0) {
									rowsLeft++;
									selectionDrawn = true;
									g.setColor(16711680);
									g.fillRect(listX, rowY, panelWidth, 28);
									g.setColor(16711680);
									g.drawLine(listX, rowY, listX + panelWidth, rowY);
									g.drawLine(listX, rowY + 28 - 1, listX + panelWidth, rowY + 28 - 1);
									if (selectedSlot > findNextSlot(selectedSlot, lastSlot, -1, currentTab, 0)) {
										Renderer.drawSprite(g, panelWidth - 7 - 6, rowY - Renderer.originY, 0, 1, -1, true, 0,
												(byte[]) Renderer.getResource(kindAnimations[1]));
									}

									if (selectedSlot < findNextSlot(selectedSlot, lastSlot, 1, currentTab, 0)) {
										Renderer.drawSprite(g, panelWidth - 7 - 6, rowY + 14 - Renderer.originY, 0, 2, -1, true, 0,
												(byte[]) Renderer.getResource(kindAnimations[1]));
									}
								} else {
									g.setColor((rowY / 28 & 1) == 0 ? 3158064 : 4210752);
									g.fillRect(listX, rowY, panelWidth, 28);
								}

								Renderer.drawSprite(g, listX + 4 - Renderer.originX, rowY + 4 + 0 - Renderer.originY, 98, slot, -1, true,
										0, (byte[]) Renderer.getResource(kindAnimations[1]));
								Renderer.drawText(g, 6 + slot, listX + 24 + 4 - Renderer.originX, rowY + 0 - Renderer.originY, 0, 0, 0, 0);
								if (slot < 8) {
									if (equipmentData[slot * 9 + 6] != -1) {
										int labelWidth = Renderer.drawText(g, 38, listX + 24 + 4 - Renderer.originX,
												rowY + lineHeight - 1 - Renderer.originY + 2, 65536, 0, 0, 0);
										drawNumber(g, slotData[10 + slot], labelWidth + Renderer.originX + 0 + 6 + 4 + 2,
												rowY + 28 - lineHeight - 0 - 1);
									}
								} else {
									if (slot - 8 < 7 && equipmentData[88 + (slot - 8) * 5 + 1] >= 10) {
										int labelWidth = Renderer.drawText(g, 38, listX + panelWidth - valueWidth - Renderer.originX,
												rowY + 28 - lineHeight - 1 - Renderer.originY + 2, 65536, 0, 0, 0);
										drawNumber(g, equipmentData[88 + (slot - 8) * 5 + 2], labelWidth + Renderer.originX + 0 + 2,
												rowY + 28 - lineHeight - 0 - 1);
									}

									if (10 + slot < 21) {
										int labelWidth = Renderer.drawText(g, 37, listX + 4 + 28 - Renderer.originX,
												rowY + lineHeight - 1 - Renderer.originY + 2, 65536, 0, 0, 0);
										drawNumber(g, slotData[10 + slot], labelWidth + Renderer.originX + 0 + 2,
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
					// The footer sits directly under the panelVisibleRows list rows, each 28 pixels high,
					// below the 92-pixel header.
					int footerY = Renderer.originY + 0 + 2 + 92 + panelVisibleRows * 28;
					int footerWidth = panelWidth - 2;
					g.setColor(16711680);
					g.fillRect(listX, footerY, panelWidth, 26);
					g.setColor(9043968);
					g.fillRect(listX, footerY + 1, panelWidth, 24);
					if ((panelState & 268435456) != 0 && selectionDrawn) {
						Renderer.drawText(g, 21 + selectedSlot, listX + 1 - Renderer.originX, footerY - Renderer.originY + 3, 0,
								196608 | 16777216 | footerWidth, 0, 0);
					}
				}
			}

			int bottomY = 120 + panelVisibleRows * 28;
			int bottomWidth = panelWidth - 2;
			int bottomHeight;
			if ((bottomHeight = panelHeight - (92 + panelVisibleRows * 28 + 26)) > 30) {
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

			if (currentTab == 3) {
				int menuHeight = 26 + 28 * panelVisibleRows;
				g.setColor(0);
				g.fillRect(Renderer.originX + 0 + 2, Renderer.originY + 0 + 2 + 92, panelWidth, menuHeight);
				drawMenu(g);
			}
		}
	}

	public static final void handleKeyEvent(int keyCode, boolean isPressed) {
		if (checkValue15 == hashString(stringTable[15]) - clockOffset) {
			if ((panelState & 134217728) != 0) {

				int tabCount = 1 + ((panelState & 983040) >> 16);
				int currentTab = (panelState & 15728640) >> 20;
				int lastSlot = (panelState & '\uff00') >> 8;
				int selectedSlot = (panelState & 255) >> 0;
				if (isPressed) {
					if (hitCount > 0) {
						return;
					}
					if ((Renderer.keyState & 2) != 0) {
						if ((animTick & 1) != 0 || (animTick & 2) != 0) {
							animTick = 0;
						}
						if ((panelState & 268435456) != 0) {
							if (currentTab == 3) {
								if (selectedSlot > 1) {
									--selectedSlot;
								}
							} else {
								selectedSlot = findNextSlot(selectedSlot, lastSlot, -1, currentTab, 1);
							}
							panelState &= -256;
							panelState |= selectedSlot << 0;
							animTick &= -129;
							int ownedBefore = 0;

							// Count the owned slots before the selection so that the window start
							// panelScroll scrolls up once the selection leaves the top of the window.
							for (int slot = 0; slot < selectedSlot; ++slot) {
								boolean owned = false;
								if (slot < 8) {
									owned = (slotData[0] & 1 << slot) != 0;
								} else {
									owned = slotData[10 + slot] != 0;
								}

								if (owned) {
									++ownedBefore;
								}
							}

							if (ownedBefore < panelScroll) {
								--panelScroll;
							}

							if (panelScroll < 0) {
								panelScroll = 0;
							}
						} else {
							animTick &= -193;
							--currentTab;
							panelState &= -15728641;
							if (currentTab > 0) {
								panelState |= currentTab << 20;
							}
						}

						hitCount = 4;
					} else if ((Renderer.keyState & 4) != 0) {
						if ((animTick & 1) != 0 || (animTick & 2) != 0) {
							animTick = 0;
						}

						if ((panelState & 268435456) != 0) {
							animTick &= -129;
							if (currentTab == 3) {
								if (selectedSlot < 2) {
									++selectedSlot;
								}
							} else {
								selectedSlot = findNextSlot(selectedSlot, lastSlot, 1, currentTab, 0);
							}

							panelState &= -256;
							panelState |= selectedSlot << 0;
							int ownedBefore = 0;

							for (int slot = 0; slot < selectedSlot; ++slot) {
								boolean owned = false;
								if (slot < 8) {
									owned = (slotData[0] & 1 << slot) != 0;
								} else {
									owned = slotData[10 + slot] != 0;
								}

								if (owned) {
									++ownedBefore;
								}
							}

							// Scroll the window down by one once the owned slots before the
							// selection fill the panelVisibleRows visible rows.
							if (ownedBefore >= panelScroll + panelVisibleRows) {
								++panelScroll;
							}
						} else {
							animTick &= -193;
							++currentTab;
							panelState &= -15728641;
							if (currentTab < tabCount) {
								panelState |= currentTab << 20;
							} else {
								panelState |= currentTab - 1 << 20;
							}
						}

						hitCount = 4;
					} else if ((Renderer.keyState & 8) != 0 || (Renderer.keyState & 16) != 0) {
						if (currentTab == 3) {
							animTick = 0;
							switch (selectedSlot) {
							case 1:
								if (!Assets.isPlaying()) {
									requestMusic(Renderer.screenId, 6);
								}
								break;
							case 2:
								optionFlags ^= 1;
							}
						}

						hitCount = 4;
					}
				} else if ((Renderer.keyState & 1) != 0) {
					if ((animTick & 1) == 0 && (animTick & 2) == 0) {
						int firstSlot;
						switch (currentTab) {
						case 0:
							if ((panelState & 268435456) == 0) {
								panelScroll = 0;
								panelState &= -65536;
								panelState |= 268439296;
								if ((firstSlot = findNextSlot(-1, 11, 1, currentTab, 0)) < 0) {
									firstSlot = 0;
								}

								panelState &= -256;
								panelState |= firstSlot << 0;
								animTick &= -129;
							} else if (selectedSlot < 8) {
								if ((slotData[0] & 1 << selectedSlot) != 0) {
									player.stateFlags &= -17;
									player.extraC = 0;
									slotData[5] = (byte) selectedSlot;
									player.state = slotData[5];
									animTick |= 1;
									animTick &= -17;
								} else {
									animTick |= 2;
								}
							} else if (slotData[selectedSlot + 10] != 0) {
								slotData[25] = (byte) selectedSlot;
								animTick |= 1;
								animTick &= -33;
							} else {
								animTick |= 2;
							}
							return;
						case 1:
							if ((panelState & 268435456) == 0) {
								panelScroll = 0;
								panelState &= -65536;
								panelState |= 268439296;
								if ((firstSlot = findNextSlot(-1, 11, 1, currentTab, 0)) < 0) {
									firstSlot = 0;
								}

								panelState &= -256;
								panelState |= firstSlot << 0;
								animTick &= -129;
							} else {
								animTick |= 2;
								if (selectedSlot >= 8 && slotData[selectedSlot + 10] != 0) {
									byte itemType = equipmentData[(selectedSlot - 8) * 5 + 88 + 1];
									// Item types 12 and 14 do nothing unless bit 2 of
									// slotData[0] is set.
									if (itemType == 12 && (slotData[0] & 4) == 0) {
										return;
									}

									if (itemType == 14 && (slotData[0] & 4) == 0) {
										return;
									}

									int value = slotData[itemType];
									int limit = 0;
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

									int ceiling = limit;
									if (value < limit) {
										if (itemType >= 10 && itemType < 18) {
											limit = equipmentData[(selectedSlot - 8) * 5 + 88 + 2];
											value += limit;
										} else if (itemType == 2) {
											// A type-2 item restores maxHealth * equipmentData[100] /
											// 99, halved unless HeroSprite.paused: maxHealth 100
											// with 99 in the table restores 50. The result is then
											// capped at the ceiling.
											limit = player.maxHealth * equipmentData[100] / 99;
											if (!HeroSprite.paused) {
												value += limit / 2;
											} else {
												value += limit;
											}
										}

										// A ceiling of 1 only asks for an empty stock: the amount
										// caps the refill then.
										limit = Math.max(limit, ceiling);
										if (value > limit) {
											value = limit;
										}

										Renderer.writeShort(slotData, itemType, (short) value);
										if (HeroSprite.locked && selectedSlot - 8 == 0) {
											HeroSprite.carrying = false;
											Renderer.writeShort(slotData, 12, (short) value);
										}

										if (selectedSlot - 8 == 1) {
											HeroSprite.carrying = true;
											Renderer.writeShort(slotData, 12, (short) 60);
										}

										if (!HeroSprite.locked || selectedSlot - 8 >= 1) {
											--slotData[selectedSlot - 8 + 18];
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
							if ((panelState & 268435456) == 0) {
								panelScroll = 0;
								panelState &= -65536;
								panelState |= 268439296;
								if ((firstSlot = findNextSlot(-1, 11, 1, currentTab, 0)) < 0) {
									firstSlot = 0;
								}

								panelState &= -256;
								panelState |= firstSlot << 0;
								animTick &= -129;
							}
							break;
						case 3:
							if ((panelState & 268435456) == 0) {
								panelScroll = 0;
								panelState &= -65536;
								panelState |= 268435968;
								panelState &= -256;
								panelState |= 1;
								animTick &= -129;
							} else {
								panelScroll = 0;
								panelState &= -65536;
								panelState &= -268435457;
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
						panelState &= -268500992;
						panelState |= tabCount << 8 | currentTab << 0;
						animTick &= -129;
					}

					if ((animTick & 1) != 0 || (animTick & 2) != 0) {
						animTick = 0;
						return;
					}
				} else if (keyCode == 42) {
					animTick = 0;
					if ((panelState & 268435456) != 0) {
						panelState &= -268500992;
						panelState |= tabCount << 8 | currentTab << 0;
						animTick &= -129;
					} else {
						nextScreen = 1;
						updateLevelState();
					}
				}

			}
		}
	}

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
						available = (slotData[0] & 1 << slot) != 0;
					}
				} else if (10 + slot < 25) {
					if (10 + slot >= 21) {
						if (menuType == 2) {
							available = slotData[10 + slot] != 0;
						}
					} else if (menuType == 0 || menuType == 1) {
						available = slotData[10 + slot] != 0;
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

	public static final void applyMode(boolean isEnabled, int duration, boolean modifyPlayer) {
		if (checkValue5 == hashString(stringTable[5]) - clockOffset) {
			if (isEnabled) {
				if (duration == 0) {
					return;
				}

				countdown = duration;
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
				Sprite2 unit = units[1 + index];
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

	public static final void shakeView() {
		if (checkValue5 == hashString(stringTable[5]) - clockOffset) {
			hudOffsetX = Renderer.random(-1, 1);
			hudOffsetY -= hudOffsetX;
		}

	}

	public static final int spawnUnit(int x, int y, int action, int slot, int a5, int a6, int param8) {
		if (checkValue11 != hashString(stringTable[11]) - clockOffset) {
			return 0;
		}

		// find first free unit slot (flag bit 3 not set) -- -1 if none
		int slotIdx;
		Unit freeSlot;
		for (slotIdx = 0; slotIdx < 16; slotIdx++) {
			freeSlot = (Unit) units[slotIdx + 1];
			if ((freeSlot.stateFlags & 0x8) == 0) break;
		}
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
					// param8=1: the item linked to this slot must have a type listed in loadedKinds
					byte p_item = monsterData[slot * 17 + 8];
					if (p_item == -1) return -1;

					int p_itemType = p_item & 0xFF;
					// The linked item's own record supplies its type in byte 0, read unsigned; for
					// example a link of 3 reads monsterData[51].
					int p_typeId = monsterData[p_itemType * 17 + 0] & 0xFF;

					int p_genId = -1;
					for (int i = 0; i < loadedKinds.length; i++) {
						if (loadedKinds[i] == p_typeId) {
							p_genId = i;
							break;
						}
					}
					if (p_genId == -1) return -1;

					target.placeAt(x, y, action, p_itemType);
					target.stateFlags |= 0x200;
					target.spawnInfo = a6;
					target.targetIndex = -1;
				}
				break;
		}

		return 1 + slotIdx;
	}

    public static final boolean hasFreeSlot() {
		if (checkValue4 != hashString(stringTable[4]) - clockOffset) {
			return false;
		}
		// return true if any unit slot is free (flag bit 3 not set)
		for (int slotIdx = 0; slotIdx < 16; slotIdx++) {
			Unit unitObj = (Unit) units[slotIdx + 1];
			if ((unitObj.stateFlags & 0x8) == 0) return true;
		}
		return false;
	}

    public static final int countActiveSlots() {
        if (checkValue13 != hashString(stringTable[13]) - clockOffset) {
            return 0;
        }
        // count active unit slots (flags 0x200|0x8 = 520)
        int count = 0;
        for (int slotIdx = 0; slotIdx < 16; slotIdx++) {
            Unit unit = (Unit) units[slotIdx + 1];
            if ((unit.stateFlags & 520) == 520) {
                count++;
            }
        }
        return count;
    }

	public static final void updateLevelState() 
	{
		if (checkValue17 != hashString(stringTable[17]) - clockOffset) {
			return;
		}
		int tileState = GameCanvas.lookupTransition(6, readCellValue(6));
		if (tileState == -2) {
			nextScreen = 9;
		} else if (tileState != -1) {
			nextScreen = 10;
		}
	}

	public static final void showMessage(int message) {
		if (checkValue6 != hashString(stringTable[6]) - clockOffset) {
			return;
		}
		bankSlot = -1;
		comboCount = 0;
		applyMode(true, 1, true);
		player.stateFlags &= ~0x10;
		// Bit 128 marks the dialog as open; closeDialog clears it again.
		uiFlags |= 128;
		Renderer.openDialog(message, -1, Renderer.screenWidth, 0, 0, 0);
	}

	public static final void closeDialog(boolean updateLevel) {
		if (checkValue19 != hashString(stringTable[19]) - clockOffset) {
			return;
		}
		applyMode(false, 0, false);
		if (updateLevel) {
			updateLevelState();
		}
		if (Renderer.scriptId == 291) {
			nextScreen = 5;
		} else if ((uiFlags & 65536) != 0) {
			effectMask = 0;
			nextScreen = 8;
			uiFlags &= -65537;
		}
		uiFlags &= -129;
		uiFlags |= 1024;
		hitCount = 16;
		releasePortraits();
		// Bit 4194304 (0x400000) is set by resolveScriptCheck while a check is pending; stat effects
		// and monster clearing are skipped during that time.
		if ((uiFlags & 4194304) == 0) {
			applyStageTrigger(0, Renderer.scriptId);
			clearDeadMonsters();
		}
		uiFlags &= -2097153;
		if (nextScreen == 11) {
			animTick = 0;
		}
	}

    public static final void applyPendingAction() {
        if (checkValue7 != hashString(stringTable[7]) - clockOffset) {
            return;
        }
        if (pendingMessageId != -1) {
            // pendingMessageId = -1 means nothing pending; it is reset only after the call so a message
            // shown here is consumed once.
            showMessageOnce(pendingMessageId);
            pendingMessageId = -1;
        }
    }

    /**
     * Shows the message for the given index; flagged indices are shown only once.
     */
    public static final void showMessageOnce(int index) {
        if (checkValue11 != hashString(stringTable[11]) - clockOffset) {
            return;
        }
        boolean failed = true;

        if (readFlag(index)) {
            // Flag bits live in slotData starting at message index 0x106, so the index must be at
            // least 0x106 whenever readFlag is true.
            if (Renderer.testBits(slotData, index - 0x106, 0, 1, thirdBlockOffset)) {
                // already shown once - skip
                failed = false;
            } else {
                // mark as shown
                Renderer.setBits(slotData, index - 0x106, 0, 1, thirdBlockOffset);
            }
        }

        if (failed) {
            showMessage(index);
        }
    }

    public static final void reloadPortraits() {
        if (checkValue0 != hashString(stringTable[0]) - clockOffset) {
            return;
        }
        if (Renderer.dialogText == null) return;

            // release old portraits
            for (int i = 0; i < speakerPortraits.length; i++) {
                speakerPortraits[i] = null;
            }

            // load the portraits named by '@' markers in the dialog text
            for (int i = 0; i < Renderer.dialogText.length; i++) {
                if (Renderer.dialogText[i] != 64) continue;
                int charIdx = (Renderer.dialogText[++i] | 0x20) - 97;
                if (charIdx == 13 || charIdx == 25) continue;
                if (charIdx >= speakerPortraits.length) continue;
                if (speakerPortraits[charIdx] != null) continue;
                // portraitIds holds -1 for letters with no portrait; other values are read unsigned as
                // the sprite id.
                if (portraitIds[charIdx] != -1) {
                    speakerPortraits[charIdx] = Assets.loadSprite(portraitIds[charIdx] & 255, 0);
                } else {
                    speakerPortraits[charIdx] = null;
                }
            }

        // script records 272..284 show their cost; type 3 also stores a value
        if (Renderer.scriptId >= 272 && Renderer.scriptId < 285) {
            int record = (Renderer.scriptId - 272) * 16;
            int opcode      = scriptTable[0 + record] & 0xFF;
            int targetSlot  = scriptTable[2 + record] & 0xFF;
            // Byte 7 is read signed so that -1 can mean no multiplier; any other value names a
            // slotData slot holding the multiplier.
            int conditionSlot = scriptTable[7 + record];
            int baseCount   = scriptTable[5 + record] & 0xFF;
            int data3       = scriptTable[3 + record] & 0xFF;

            int multiplier;
            if (conditionSlot == -1) {
                multiplier = 1;
            } else {
                multiplier = slotData[conditionSlot] & 0xFF;
            }
            Renderer.showNotice(0, 0, baseCount * multiplier, null, 0, 0);

            if (opcode == 3) {
                slotData[targetSlot] = (byte) data3;
                refreshStatusFlags();
            }
            // slotData[9] is cleared for every record in this range, whatever the opcode.
            slotData[9] = 0;
        }
    }

    /**
     * Draws the portrait of the current speaker, or a plain label box if there is none.
     */
    public static final void drawPortrait(Graphics g) {
        if (checkValue10 != hashString(stringTable[10]) - clockOffset) {
            return;
        }
        if (Renderer.speaker < 0) return;

        // on a new dialog or a speaker change the portrait starts fully slid out
        if (Renderer.lastSpeaker != -1 && Renderer.lastSpeaker != Renderer.speaker || bankSlot == -1) {
            bankSlot = 1;
            if (Renderer.speaker >= 0 && Renderer.speaker < speakerPortraits.length && speakerPortraits[Renderer.speaker] != null) {
                portraitSlide = speakerPortraits[Renderer.speaker].frames[0].getWidth();
            } else {
                portraitSlide = 0;
            }
        } else {
            // slide the portrait in
            portraitSlide -= 20; if (portraitSlide < 0) portraitSlide = 0;
        }

        int dialogY = Renderer.screenHeight - Renderer.dialogOffset;

        if (Renderer.speaker < speakerPortraits.length && speakerPortraits[Renderer.speaker] != null) {
            int portraitH = speakerPortraits[Renderer.speaker].frames[0].getHeight();
            int portraitW = speakerPortraits[Renderer.speaker].frames[0].getWidth();

            int flipTransform = 0;
            int sourceX = 0;
            int regionWidth = portraitW;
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
                sourceX = portraitSlide - 1;
                regionWidth = portraitW - portraitSlide;
                if (sourceX < 0) sourceX = 0;
            }
            int drawX = portraitX;
            int drawY = dialogY;
            g.drawRegion(speakerPortraits[Renderer.speaker].frames[0], sourceX, 0, regionWidth, portraitH,
                flipTransform, Renderer.originX + drawX, Renderer.originY + drawY - portraitH, 0x14);
        } else {
            // no portrait: draw name plate only
            drawLabel(g, dialogY);
        }

        if (Renderer.speaker >= 0 && Renderer.speaker < speakerPortraits.length && (uiFlags & 8192) == 0) {
            if (Renderer.speaker == 7) {
                uiFlags |= 8192;
            } else if (Renderer.speaker == 6) {
                uiFlags |= 8192;
            }
        }
    }

    public static final void drawLabel(Graphics g, int nameY) {
			if (checkValue12 != hashString(stringTable[12]) - clockOffset) {
				return;
			}

			if (speakerNameOffsets != null
				&& Renderer.speaker < speakerNameOffsets.length) {

				Renderer.setText(charBuffer, speakerNameOffsets);

				int h = Renderer.lineHeight(0) - 2 + 3;
				int y = nameY - h;

				// name plate with border
				g.setColor(0x484838);
				g.fillRect(Renderer.originX, Renderer.originY + y, Renderer.screenWidth, h);
				g.setColor(0x693F00);
				g.drawRect(Renderer.originX, Renderer.originY + y, Renderer.screenWidth - 1, h);

				// draw name text
				Renderer.drawText(g, Renderer.speaker, 2, y + 2, 0, 0, 0, 0);

				// restore font
				Renderer.setText(gameTextChars, gameTextOffsets);
			}
		}

    /**
     * Frees all loaded portrait sprites.
     */
    public static final void releasePortraits() {
			if (checkValue2 != hashString(stringTable[2]) - clockOffset) {
				return;
			}
			if (speakerPortraits != null) {
				for (int i = 0; i < speakerPortraits.length; i++) {
					// Each sprite is freed before its slot is cleared; null entries are passed to
					// Assets.releaseSprite too.
					Assets.releaseSprite(speakerPortraits[i]);
					speakerPortraits[i] = null;
				}
			}
		}

    /**
     * Evaluates one step of a scripted check and sets Renderer.resultCode
     * (2 while steps remain, 3 on success, 4 on failure).
     */
	public static final void resolveScriptCheck(int step, int phase, int minPhase, boolean printCounter) {
		if (checkValue5 != hashString(stringTable[5]) - clockOffset) {
			return;
		}
		uiFlags |= 4194304;
		int record = (step - 272) * 16;
		byte checkOpcode = scriptTable[0 + record];
		byte checkA = scriptTable[1 + record];
		byte varA = slotData[checkA];
		byte checkB = scriptTable[2 + record];
		byte checkBVar = slotData[checkB];
		byte checkC = scriptTable[3 + record];
		int checkD = scriptTable[4 + record] & 0xFF;
		int checkE = scriptTable[5 + record] & 0xFF;
		byte checkF = scriptTable[6 + record];
		byte checkG;
		if ((checkG = scriptTable[7 + (Renderer.scriptId - 272) * 16]) == -1)
			checkG = 1;
		else
			checkG = slotData[checkG];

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
			if (varA >= checkE * checkG && checkBVar < checkD && comboCount == checkF) {
				success = true;
				if (checkOpcode == 1 || checkOpcode == 0) {
					slotData[checkA] -= checkE * checkG;
					if (checkC == -1) {
						slotData[checkB]++;
					} else {
						// A target byte of -1 means increment; otherwise stat B is copied from the
						// slotData slot named in byte 3.
						slotData[checkB] = slotData[checkC];
					}
				}
				uiFlags &= -4194305;
			}

			if (checkOpcode == 0 || checkOpcode == 5) {
				settle: {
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
							closeDialog(false);
							uiFlags &= ~0x400080;
							if (checkOpcode == 0 && (nextScreen == 1 || nextScreen == 10)) {
								attackType = 0;
								pendingMessageId = 278;
							}
							break settle;
					}
					saveState();
					uiFlags &= ~0x400080;
					closeDialog(false);
					if (nextScreen == 1 || nextScreen == 10) {
						attackType = 0;
						pendingMessageId = 278;
					}
				}
			}

			if (success) {
				Renderer.resultCode = 3;
			} else {
				Renderer.resultCode = 4;
			}

			player.loadMaxHealth();
			refreshStatusFlags();
		}
	}

    public static final void refreshStatusFlags() {
			if (checkValue13 != hashString(stringTable[13]) - clockOffset) {
				return;
			}
			for (int i2 = 0; i2 < 8; i2++) {
				if (slotData[i2 + 10] != 0) {
					// Each non-zero slot 10..17 sets the matching bit 0..7 of slotData[0]; bits
					// are never cleared here.
					slotData[0] |= 1 << i2 + 0;
				}
			}
		}

	public static final int computeDamage(int fixedDamage, int action) {
		if (checkValue16 != hashString(stringTable[16]) - clockOffset) {
			return 0;
		}
		int damage;
		if (action == 6 || action == 5) {
			damage = fixedDamage;
		} else {
			// equipmentData uses 9 bytes per weapon type, byte 4 being base damage.
			damage = equipmentData[player.state * 9 + 4];
			if (player.state == 1) {
				if (HeroSprite.nearTarget) {
					damage = 1000;
				}
			} else if (HeroSprite.carrying) {
				damage *= 2;
			}
		}
		return damage;
	}

	public static final void recordUnitDefeat(int selectedSlotIdx, Unit hitUnit) {
		if (checkValue14 != hashString(stringTable[14]) - clockOffset) {
			return;
		}

		if (hitUnit == null) return;

		if (selectedSlotIdx < 0
		    && (hitUnit.flags2 & 524288) != 0) {

			Renderer.setBits(slotData, hitUnit.saveBitIndex, 0, 1, secondBlockOffset);

			slotData[4]++;

			uiFlags |= 4096;
			updateCharges();

			applyStageTrigger(1, hitUnit.typeIndex);
			refreshQueueFlags();
			clearDeadMonsters();
		}

	}

    public static final void resetMonsterFlags() {
			if (checkValue9 != hashString(stringTable[9]) - clockOffset) {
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
        if (checkValue9 != hashString(stringTable[9]) - clockOffset) {
            return;
        }

        // tiles in state 2 go back to state 0 with their counter raised by one
        for (int i = 0; i < Renderer.tileStates.length; i++) {
            int flag = Renderer.tileStates[i] & 0xff;
            if ((flag & 3) == 2) {
                int charge = (flag >> 2) + 1;
                Renderer.tileStates[i] = (byte) ((charge << 2) | 0x00);

                int row = i / Renderer.mapSize[1];
                int col = i - row * Renderer.mapSize[1];

                int msg  = 0;

                Assets.setTile(Renderer.layers[0], col, row, 0x2C, msg, true);
            }
        }
    }

    public static final void clearDeadMonsters() {
			if (checkValue17 != hashString(stringTable[17]) - clockOffset) {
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

						if ((hitUnit.flags3 & 524288) == 0) {
							hitUnit.stateFlags &= -9;
						}

					default:
				}
			}

		}

    public static final void applyStageTrigger(int a5, int a6) {
			if (checkValue19 != hashString(stringTable[19]) - clockOffset) {
				return;
			}

			// stageTable holds 77 entries of 8 shorts: type, id, delta.
			for (int i1 = 0; i1 < 77; i1++) {
				int i2 = i1 * 8;
				short entryType = stageTable[i2];
				short entryId = stageTable[i2 + 1];
				if (entryId == a6
				    && entryType == a5) {
					short delta = stageTable[i2 + 2];
					// slotData[8] is the current stage; an entry whose index equals the stage
					// advances it and stops the search.
					if (slotData[8] == i1) {
						slotData[8] += delta;
						slotData[4]++;
						uiFlags |= 524288;
						return;
					}

					if (delta <= 0) {
						slotData[8] -= delta;
						uiFlags |= 524288;
					}
				}
			}
		}

	public static final int lookupTransition(int a5, int a6) {
			if (checkValue2 != hashString(stringTable[2]) - clockOffset) {
				return 0;
			}
			short result = -1;

			for (int i1 = 0; i1 < 129; i1++) {
				short entryType = transitionTable[i1];
				// transitionTable is column-major with 129 rows: types, ids, then one result column per
				// stage, so slotData[8] must stay within the table's stage columns.
				short entryId = transitionTable[i1 + 129];
				if (entryId == a6
				    && entryType == a5) {
					result = transitionTable[i1 + (2 + slotData[8]) * 129];
					break;
				}
			}

			return result;
		}

    public static final void consumePotion(boolean healthOnly) {
        byte stat, value;
        int index, amount, spawned;

        if (checkValue13 != hashString(stringTable[13]) - clockOffset) return;

        if (slotData[25] == 15) return;

        if (slotData[25] < 8 || slotData[25] > 11) return;
        index = slotData[25] - 8;

        stat = equipmentData[88 + index * 5 + 1];
        if (stat == 0xc && (slotData[0] & 4) == 0) return;
        if (stat == 0xe && (slotData[0] & 4) == 0) return;

        value = slotData[ stat == 0xe? 0xc : stat ];
        int cap = 0;

        if (stat >= 10 && stat < 18) cap = equipmentData[(stat - 10)*9 + 6];
        else if(stat == 2) cap = player.maxHealth;
        if (stat == 0xe) cap = 60;
        if (HeroSprite.locked && stat == 0xc) cap = 100;

        if (value > 0) return;

        if (slotData[ index + 18 ] <= 0) {
            slotData[25] = 0xf;
            return;
        }

        if (stat >= 10 && stat < 18 && !healthOnly) amount = value + equipmentData[88 + index * 5 + 2];
        else if(stat != 2 || !healthOnly) return;
        else amount = value + player.maxHealth * equipmentData[100] / 99 / 2;

        if (amount > cap) amount = cap;
        Renderer.writeShort(slotData, stat, (short)amount);
        if (HeroSprite.locked && (slotData[25] - 8) == 0) {
            HeroSprite.carrying = false;
            Renderer.writeShort(slotData, 12, (short)amount);
        }
        if ((slotData[25] - 8) == 1) {
            HeroSprite.carrying = true;
            Renderer.writeShort(slotData, 12, (short)60);
        }

        if (!HeroSprite.locked || ((slotData[25] - 8) > 1)) slotData[ slotData[25] - 8 + 18]--;
        System.out.println("use something a  __1");
        uiFlags |= 2;
        if ((spawned = spawnUnit(player.posX, player.posY, 0x6, index, 0x404, 0, 0)) != -1) {

            applyMode(true, 1, true);
            Unit firedpot = (Unit) units[spawned];
            firedpot.launchUpward();
        }

        if (slotData[ index + 18 ] <= 0) slotData[25] = 0xf;
        if (slotData[25] != 0xf) ammoLeft = slotData[ slotData[25] - 8 + 18 ];
        else ammoLeft = 0;
    }

    public static final void setMonsterSprite(Sprite2 sprite, int animID, int dir) {
        if (checkValue16 != hashString(stringTable[16]) - clockOffset) {
            return;
        }

        // Direction d uses transform bit 1 << d and offset animationRows[d].
        sprite.setTransform((byte)(1 << dir), (byte)animationRows[0 + dir]);

        if (Sprite2.getAnimIndex(sprite) == animID) return;

        // else new animation
        sprite.setAnimation(animID);
    }

    public static final void spawnParticles(int g) {
        int i, s;

        if (checkValue9 != hashString(stringTable[9]) - clockOffset) {
            return;
        }

        if ((g & 4) != 0) {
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

        if (checkValue3 != hashString(stringTable[3]) - clockOffset) return;

        if (player == null) return;

        // init angle and speed
        angle = Renderer.random(200 * 128, 320 * 128);
        speed = Renderer.random(0, 256);

        // calculate dx, dy
        dx = FixedMath.cos(angle, speed);
        dy = FixedMath.sin(angle, speed);

        particleData[index + 0] = player.posX + dx;
        particleData[index + 1] = player.posY + dy;
        particleData[index + 2] = -( (dx * Renderer.random(0, 2)) >> (8) );
        particleData[index + 3] = -( (dy * Renderer.random(0, 2)) >> (8) );
    }

    public static final void drawEffects(Graphics graphics, int n) {
        if (checkValue15 != (long)GameCanvas.hashString(stringTable[15]) - clockOffset) return;
        effectMask |= n;
        if ((effectMask & 0) == 0 && effectMask >= 0) {
            if ((effectMask & 0x80) != 0) {
                // particle records of 7 ints: x, y, dx, dy, ..., animation frame at +6
                for (int i = 0; i < 112; i += 7) {
                    particleData[i + 6]++;
                    int x = Renderer.viewX + (Renderer.screenX(0, particleData[i + 0]) >> 8);
                    int y = Renderer.viewY + (Renderer.screenY(0, particleData[i + 1]) >> 8);
                    graphics.drawRegion(overlayImage.frames[0], 0, particleData[i + 6] / 3 * 48, 48, 48, 0, x, y, 20);
                    if (particleData[i + 6] > 24) {
                        GameCanvas.initParticle(i);
                        particleData[i + 6] = 0;
                    }
                    particleData[i + 0] += particleData[i + 2];
                    particleData[i + 1] += particleData[i + 3];
                }
            } else if ((effectMask & 2) != 0) {
                int cameraX = Renderer.cameraValues[10];
                int cameraY = Renderer.cameraValues[11];
                int tileX = cameraX / 96 * 96;
                int tileY = cameraY / 96 * 96;
                int offsetX = cameraX - tileX;
                int offsetY = cameraY - tileY;
                Renderer.drawTiled(graphics, Renderer.viewX - offsetX, Renderer.viewY - offsetY, Renderer.viewWidth + offsetX, Renderer.viewHeight + offsetY, overlayImage, 0, 96, 96);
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
            if ((effectMask & 0x20) != 0 && (optionFlags & 1) != 0 && Renderer.frameCount % 16 == 0) {
                GameCanvas2.display.vibrate(1000);
            }
            if ((effectMask & 0x10) != 0) {
                GameCanvas.shakeView();
            }
            if ((effectMask & 0x100) != 0 && Renderer.random(0, 1) + Renderer.random(0, 2) == 0) {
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
        bufferLength = 3 * slotSize;
        bitBuffer = new byte[bufferLength + 8];
        slotData = new byte[slotSize];
        GameCanvas.initDefaults(0, 0);
        GameCanvas.writeBuffer();
        if (!GameCanvas.verifyHeader()) {
            optionFlags = 1;
        }
        GameCanvas.configure(GameCanvas2.midlet);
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
        HeroSprite.saveState();
        GameCanvas.writeBuffer();
        GameCanvas.transferPage(selectedSlot, 1);
        GameCanvas.writeHeader();
    }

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
        Assets.bitPosition = (6 + entryCount * 4 << 3) + (n - 262);
        int n2 = Assets.readBits(1);
        if (n2 == 0) return false;
        return true;
    }

    public static final int readUnsigned16(int n, int n2) {
        if (checkValue2 != GameCanvas.hashString(stringTable[2]) - clockOffset) return 0;
        Assets.setBuffer(resourceTable);
        Assets.bitPosition = 6 + n * 2 << 3;
        n2 += Assets.readBits(16);
        return n2;
    }

    public static final int readOffset(int n, int n2) {
        if (checkValue9 != (long)GameCanvas.hashString(stringTable[9]) - clockOffset) return 0;
        Assets.setBuffer(resourceTable);
        Assets.bitPosition = 6 + entryCount * 2 + n * 2 << 3;
        n2 += Assets.readBits(16);
        return n2;
    }

    public static final int readCellValue(int n) {
        if (checkValue14 != (long)GameCanvas.hashString(stringTable[14]) - clockOffset) return 0;
        if (slotData[n] >= 0) {
            return 153 + slotData[n];
        }
        return -1;
    }

    public static final void writeCellValue(int n, int n2) {
        if (checkValue18 != (long)GameCanvas.hashString(stringTable[18]) - clockOffset) return;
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
        Renderer.writeShort(slotData, 2, (short)GameCanvas.adjustIndex(slotData[1] & 255));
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

    public static long timeMillis() {
        if (initState >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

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
            int n3 = arrc[i] - 1 ^ n2++;
            arrc[i] = (char)n3;
        }
        return new String(arrc);
    }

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
        this.byteCount += 512;
    }

    private final void finishHash(byte[] arrby, int n) {
        int n2;
        byte[] arrby2;
        block3 : {
            n2 = 0;
            arrby2 = this.blockBuffer;
            if (arrby2 == null) break block3;
            long l = this.byteCount + (this.blockOffset << 3);
            int n3 = this.blockOffset;
            int n4 = n3 + 1;
            arrby2[n3] = -128;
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
        this.updateHash(arrby2, 1, 7);
        this.updateHash(arrby, 0, arrby.length);
        this.initRc4(this.digest());
        arrby3 = new byte[n - 8];
        this.rc4Crypt(arrby2, 8, arrby3, 0, n - 8);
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
        n2 = GameCanvas.readInt32(arrby3, 0);
        n3 = GameCanvas.readInt32(arrby3, 4);
        arrby4 = new byte[n2];
        if (n3 != l) throw new IllegalArgumentException();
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
                GameCanvas.stringTable[i] = new StringBuffer().append("").append(GameCanvas.readInt32(data, n)).toString();
                n += 4;
            }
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
        while (clockOffset < this.splashDuration) {
            // The event thread shows the canvas: give it the processor, and read isShown() afresh.
            Thread.yield();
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

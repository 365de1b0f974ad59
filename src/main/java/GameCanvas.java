import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Most game state is held in static fields, so it is shared by every instance of this canvas and
 * survives the creation of a new one. Any reset has to clear these fields explicitly.
 */
public final class GameCanvas extends Canvas implements GameListener2, Runnable {
   /**
    * Starts at zero for each new instance, unlike the static counters below.
    */
   private int callCount = 0;
   private int frameInterval;
   private long stateBLong;
   public static int counterA;
   public static int counterB;
   private static long clockOffset;
   private static MIDlet midlet;
   private Image image;
   /**
    * Starts at 2 rather than the default 0, so code that reads it before any assignment sees 2.
    */
   private byte fillByte = 2;
   /**
    * Fixed at 256 entries and final, so the array reference never changes after construction. Code
    * that uses it can index it with any value from 0 to 255.
    */
   private final byte[] byteBuffer = new byte[256];
   private int rc4I;
   private int rc4J;
   private int sha1H0;
   private int sha1H1;
   private int hashCode;
   private int sha1H3;
   private int sha1H4;
   private long byteCount;
   private int blockOffset;
   private byte[] blockBuffer;
   private int[] intArrayR;
   /**
    * As a static int with no initializer, it begins at 0 in each run of the class loader.
    */
   private static int initState;
   /**
    * The paired int and long fields below are set to fixed literals. Their values are not derived
    * from anything in this class, so changing any one of them changes what is stored, not a
    * computed result.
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
   private static int guardTokenEighteen = -1276212828;
   private static long checkValue19 = 1788025160L;
   /**
    * Holds a byte, so any key value stored here is narrowed to the range -128 to 127.
    */
   public static byte keyCode;
   public static int keyState;
   private static int bitCount;
   private static int bitData;
   public static Sprite backdrop;
   public static Sprite overlayImage2;
   public static Sprite2 currentPlayer;
   public static int currentLevel;
   public static Sprite bgSprite;
   public static Sprite iconB;
   public static int[] cellTable;
   public static short[] itemFlags;
   public static int frameCounter2;
   public static char[] altText;
   public static short[] blockIndex;
   public static int[] buffer;
   public static int[] colOffsets;
   public static short[] shortTableT;
   public static short[] tileOffsets;
   public static byte[] byteTableV;
   public static byte[] byteTableW;
   public static byte[] actorData;
   public static short[] itemPos;
   public static short[] itemAttrs;
   public static byte[] attrs;
   public static byte[] byteTableB;
   public static byte[] byteTableC;
   public static int pendingMenuId;
   public static char[] charBuffer;
   public static int[] animFrames;
   public static Sprite2[] units;
   public static Sprite[] banks;
   public static int[] bankStatus;
   public static int[] intTableJ;
   public static int[] intTableK;
   public static short[] shortTableL;
   public static short[] shortTable;
   public static int[] intTableN;
   public static int activeSlots;
   public static byte[] byteTableP;
   public static byte[] byteTableQ;
   public static int spareCount;
   public static int limitS;
   public static int limitT;
   public static int cooldown;
   public static short[] dropTable;
   public static short[] dropChances;
   public static int[] cellFlags;
   public static int[] intTableY;
   public static int[] intTableZ;
   public static int uiFlags;
   public static int nextScreen;
   public static int frameCount;
   public static HeroSprite player;
   public static int[] drawOrder;
   public static int anchor;
   public static int extraCount;
   public static int attackType;
   public static Sprite[] itemFrames;
   public static int countAj;
   public static char[] charTableAk;
   public static int[] intTableAl;
   public static int cameraMode;
   public static int indexAn;
   public static int indexAo;
   public static int comboCount;
   public static int hudOffsetX;
   public static int hudOffsetY;
   public static int hitCount;
   public static int animTick;
   public static int indexAu;
   public static int indexAv;
   public static int indexAw;
   public static int backColor;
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
   public static String message;
   public static int indexBb;
   /**
    * Private and static, so only this class reads these tables. They stay null until assigned.
    */
   private static String[] stringTable;
   private static byte[] data;
}

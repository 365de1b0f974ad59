import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainApp extends MIDlet implements GameListener2 {

    public static boolean musicEnabled;
    public static boolean sfxEnabled;
    public static boolean vibrationEnabled;
    public static SmsMenuCanvas game;

    public static boolean boltVisible;
    public static int boltX;
    public static int boltEndY;
    public static int boltFrames;
    public static int shiftBits;

    public static Random random;

    // number of times startApp() has run
    public static int startCount;

    static {
        startCount = 0;
        musicEnabled = true;
        sfxEnabled = true;
        vibrationEnabled = true;
        boltVisible = true;
        boltFrames = 0;
        shiftBits = 8;
        random = new Random();
    }

    public final void startApp() {
        // First start creates and starts the game canvas; later starts resume it
        if (startCount == 0) {
            GameCanvas gameStartCanvas = new GameCanvas(this);
            gameStartCanvas.startThread();
            startCount++;
        } else {
            showGame();
        }
    }

    public final void destroyApp(boolean unconditional) {
        GameCanvas2.exit();
    }

    public final void pauseApp() {
        // Pauses the game canvas unless an SMS is being handled
        if (SmsMenuCanvas.busy) return;
        GameCanvas2.canvas.hideNotify();
    }

    // -----------------------------------------------------------------------
    // Static utility methods
    // -----------------------------------------------------------------------

    // Draws a jagged bolt between two points: a white pass, then a blue pass
    public static final void drawJaggedBolt(Graphics g, int x1, int y1, int x2, int y2, int offX, int offY, int segments) {
        int px = x1, py = y1;

        g.setColor(0xFFFFFF);
        for (int i = 0; i < segments; i++) {
            // Split point i+1 of segments+1 as a fraction of 1<<shiftBits; with shiftBits 8 and 3
            // segments, t runs 64, 128, 192.
            int t = (i + 1 << shiftBits) / (segments + 1);
            // Linear blend between the ends in fixed point, then a random jitter of -5..+5 pixels;
            // shifting after the multiply keeps the precision.
            int x3 = (x2 * t + x1 * ((1 << shiftBits) - t) >> shiftBits) + (randomBelow(11) - 5);
            int y3 = (y2 * t + y1 * ((1 << shiftBits) - t) >> shiftBits) + (randomBelow(11) - 5);
            g.drawLine(px - offX, py - offY, x3 - offX, y3 - offY);
            px = x3; py = y3;
        }
        // The last segment always ends exactly on the target point, so the bolt stays attached
        // whatever the jitter.
        g.drawLine(px - offX, py - offY, x2 - offX, y2 - offY);

        // The second pass restarts at the origin and draws new random points, so the two colours
        // do not overlap exactly.
        px = x1; py = y1;
        g.setColor(0x8CBCE8);
        for (int i = 0; i < segments; i++) {
            int t = (i + 1 << shiftBits) / (segments + 1);
            int x3 = (x2 * t + x1 * ((1 << shiftBits) - t) >> shiftBits) + (randomBelow(11) - 5);
            int y3 = (y2 * t + y1 * ((1 << shiftBits) - t) >> shiftBits) + (randomBelow(11) - 5);
            g.drawLine(px - offX, py - offY, x3 - offX, y3 - offY);
            px = x3; py = y3;
        }
        g.drawLine(px - offX, py - offY, x2 - offX, y2 - offY);
    }

    // fixed-point left shift
    public static final int shiftLeft(int v) { return v << shiftBits; }

    // fixed-point right shift
    public static final int shiftRight(int v) { return v >> shiftBits; }

    // random int in [0, bound)
    public static final int randomBelow(int bound) {
        // bound must not be zero.
        return Math.abs(random.nextInt() % bound);
    }

    // shop sprite sheet: two 33x22 frames side by side
    public static Image shopImage;
    public static int shopFrame = 0;

    // draw shop icon from cropped sheet at (x, y)
    public static final void drawShopIcon(Graphics g, int x, int y) {
        // The sheet is loaded lazily on first draw; a failed load leaves it null and is tried
        // again on the next call.
        if (shopImage == null) {
            try { shopImage = Image.createImage("/shop.png"); }
            catch (Exception e) { }
        }
        if (shopImage == null) return;
        // Clip to frame bounds, offset so the current frame aligns to (x, y)
        g.setClip(x, y, 33, 22);
        // Shifting the image left by 33 per frame puts the selected frame under the clip; only the
        // parity of shopFrame counts.
        g.drawImage(shopImage, x - shopFrame % 2 * 33, y, 20);
        // Clip is reset to a fixed 500x500 area, not to the previous clip.
        g.setClip(0, 0, 500, 500);
    }

    public void setupDisplay() {
        // SMS settings come from the JAD properties, with defaults
        SmsMenuCanvas.serviceCode = this.getAppProperty("SMS-Channel");
        SmsMenuCanvas.portCode = this.getAppProperty("SMS-GameId");

        // An absent or empty property falls back to the built-in default.
        if (SmsMenuCanvas.serviceCode == null || SmsMenuCanvas.serviceCode.length() <= 0) {
            SmsMenuCanvas.serviceCode = "99E";
        }
        if (SmsMenuCanvas.portCode == null || SmsMenuCanvas.portCode.length() <= 0) {
            SmsMenuCanvas.portCode = "000000";
        }

        SmsMenuCanvas.serviceNumber = "106600000000";

        // create the canvas and show it on first entry
        if (GameCanvas2.canvas == null) {
            GameCanvas2.canvas = new GameCanvas2(this);
            GameCanvas2.init();
            // Clearing display on first creation forces the block below to attach and show the new
            // canvas.
            GameCanvas2.display = null;
        }
        if (GameCanvas2.display == null) {
            GameCanvas2.display = Display.getDisplay(this);
            GameCanvas2.display.setCurrent(GameCanvas2.canvas);
        }
    }

    // resumes canvas, unless SMS is busy
    public void showGame() {
        // While an SMS exchange is busy the canvas is not resumed, matching the pause check.
        if (SmsMenuCanvas.busy) return;
        GameCanvas2.canvas.showNotify();
    }

    public void restartApp() {
        setupDisplay();
    }

    public void resumeApp() {
        showGame();
    }

}

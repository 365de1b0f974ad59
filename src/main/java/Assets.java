import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Engine services: bit stream, save record, resource pages, images, music and mute setting, key
 * mapping and tile layers. Resources are read through GameCanvas.getResource.
 */
public class Assets {

    /** Listener for the music player (the GameCanvas2). */
    public static GameCanvas2 canvas;

    // ----- lifecycle -----

    /** Start-up. Screen and tile sizes are kept by Renderer; Assets only resets its own state. */
    public static void init(MIDlet m, int w, int h, int tileW, int tileH, int n) {
        // A player left from an earlier run would keep sounding, so it is closed before the state
        // is reset.
        stopMusic();
        buffer = null;
        bitPosition = 0;
    }

    /** Table 437 and the two objects are not needed by anything Assets does. */
    public static void load(int[] table, Object a, Object b) {
    }

    /** Shutdown: stop the music and drop the stream buffer. */
    public static void release() {
        stopMusic();
        buffer = null;
    }

    /** Called when the SMS shop opens or a purchase is declined: Assets holds nothing to renew. */
    public static void reload() {
    }

    /** Called on every hit a unit takes: the game has no hit effect of its own here. */
    public static void nextFrame() {
    }

    // ----- bit stream, most significant bit of each byte first -----

    private static byte[] buffer;
    /**
     * Counts bits from the start of buffer: byte bitPosition >> 3, bit bitPosition & 7 within it,
     * with 0 the most significant.
     */
    public static int bitPosition;

    /**
     * Reads and writes share this one position, and a new buffer always starts at its first bit.
     */
    public static void setBuffer(byte[] b) {
        buffer = b;
        bitPosition = 0;
    }

    /** Reads n bits as an unsigned value. */
    public static int readBits(int n) {
        int v = 0;
        for (int i = 0; i < n; i++, bitPosition++) {
            // Example: buffer {0xB4}, readBits(3) gives binary 101 = 5 and leaves bitPosition at
            // 3. Past the end of buffer this throws ArrayIndexOutOfBoundsException.
            v = (v << 1) | ((buffer[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1);
        }
        return v;
    }

    /** Writes the low n bits of v. */
    public static void writeBits(int v, int n) {
        // Bit n-1 goes out first, so writeBits(5, 3) then readBits(3) from the same start gives 5
        // again.
        for (int i = n - 1; i >= 0; i--, bitPosition++) {
            int mask = 0x80 >> (bitPosition & 7);
            // Each bit is set or cleared, so the old contents of the buffer under it are replaced
            // rather than ORed.
            if (((v >> i) & 1) != 0) {
                buffer[bitPosition >> 3] |= mask;
            } else {
                buffer[bitPosition >> 3] &= ~mask;
            }
        }
    }

    // ----- save record: one record in the record store "save" -----

    /** Loads the stored record into buf; with nothing stored, buf stays as it is. */
    public static void transferRecord(byte[] buf) {
        byte[] r = GameListener.readRecord("save");
        if (r != null) {
            // A shorter record leaves the tail of buf untouched; a longer one is cut to
            // buf.length.
            System.arraycopy(r, 0, buf, 0, Math.min(r.length, buf.length));
        }
    }

    /** Writes buf as the record, creating or overwriting it. */
    public static void storeRecord(byte[] buf) {
        GameListener.writeRecord("save", buf);
    }

    // ----- pages: number list r/<id>.txt read as bytes -----

    public static PageHeader loadPage(int id) {
        byte[] d = Renderer.loadBytes(id);
        if (d == null) {
            return null;
        }
        PageHeader h = new PageHeader();
        h.data = d;
        return h;
    }

    public static int pageLength(PageHeader h) {
        return h.data.length;
    }

    public static byte[] readPage(PageHeader h, int len) {
        byte[] b = new byte[len];
        // len may be shorter than the page and copies its front; a longer len throws.
        System.arraycopy(h.data, 0, b, 0, len);
        return b;
    }

    // ----- images -----

    /** Image resource r/<id>.png; null if absent. */
    public static Sprite loadSprite(int id, int v) {
        return loadImage(null, "/r/" + id + ".png", v);
    }

    /** The PNG named name (a leading "/" is added); null if absent. */
    public static Sprite loadImage(MIDlet m, String name, int k) {
        InputStream in = GameCanvas.getResource(null, name);
        if (in == null) {
            return null;
        }
        try {
            // An image that fails to decode gives null, the same as a missing file.
            return new Sprite(Image.createImage(in));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /** Drops the sprite's image; s may be null. */
    public static void releaseSprite(Sprite s) {
        if (s != null) {
            // Only the first image slot is cleared.
            s.images[0] = null;
        }
    }

    /** Draws the region (sx, sy, w, h) of the sheet at (x, y). */
    public static void drawSprite(Graphics g, Sprite s, int x, int y, int anchor, int sx, int sy, int w, int h,
            int transform) {
        g.drawRegion(s.images[0], sx, sy, w, h, transform, x, y, anchor);
    }

    // ----- music and the mute setting -----

    /** Loop the next track forever (true) or play it once (false). */
    public static boolean loopMusic;
    private static boolean muted;
    private static Player player;

    /** Plays the resource path (a MIDI or WAV file) unless muted. Media errors leave it silent. */
    public static void playMusic(MIDlet m, String path) {
        if (muted) {
            return;
        }
        try {
            InputStream in = GameCanvas.getResource(null, path);
            if (in == null) {
                return;
            }
            // Read it whole: the MIDI reader needs a stream that supports mark/reset.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[512];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            in.close();
            b = out.toByteArray();
            // "MThd" opens every standard MIDI file; anything else is handed to the player as WAV.
            boolean midi = b.length >= 4 && b[0] == 'M' && b[1] == 'T' && b[2] == 'h' && b[3] == 'd';
            player = Manager.createPlayer(new ByteArrayInputStream(b), midi ? "audio/midi" : "audio/x-wav");
            player.addPlayerListener(canvas);
            player.realize();
            player.prefetch();
            // The loop count has to be set before start(); -1 means loop until stopped.
            player.setLoopCount(loopMusic ? -1 : 1);
            player.start();
        } catch (Throwable e) {
            // e.g. no sound device
            stopMusic();
        }
    }

    public static void stopMusic() {
        // The field is cleared before close(), so a close() that throws still leaves no player
        // behind.
        Player p = player;
        player = null;
        if (p != null) {
            try {
                p.close();
            } catch (Throwable e) {
            }
        }
    }

    public static void applyAudioSetting(boolean mute) {
        // Unmuting does not restart anything; the next playMusic does.
        muted = mute;
        if (mute) {
            stopMusic();
        }
    }

    /** True when muted. */
    public static boolean isSilent() {
        return muted;
    }

    /** Toggles mute, stops the music when now muted, and returns the new muted state. */
    public static boolean isPlaying() {
        // Each call flips the setting, so two calls restore it.
        applyAudioSetting(!muted);
        return muted;
    }

    /** True while a request to restart the music would be useless: muted, or a track is playing. */
    public static boolean isBusy() {
        Player p = player;
        // A track played once that has ended is back in PREFETCHED, so it no longer counts as
        // busy.
        return muted || (p != null && p.getState() == Player.STARTED);
    }

    // ----- keys -----

    /** Digits, '*', '#' and the soft keys -6/-7 give the code itself; other keys their game action. */
    public static int mapKey(Canvas c, int keyCode) {
        // These codes are returned first, so a digit is never turned into the game action a device
        // gives it.
        if ((keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#' || keyCode == -6
                || keyCode == -7) {
            return keyCode;
        }
        try {
            int a = c.getGameAction(keyCode);
            // getGameAction throws IllegalArgumentException for a code it does not know; that case
            // and 0 both fall back to the raw code.
            return a != 0 ? a : keyCode;
        } catch (Exception e) {
            return keyCode;
        }
    }

    // ----- tile layers (TiledLayer built by Renderer) -----

    public static void placeLayer(Object layer, int x, int y) {
        ((TiledLayer) layer).setPosition(x, y);
    }

    /** Sets cell (col, row) to tile; the layer shows it the next time it is painted. */
    public static void setTile(Object layer, int col, int row, int tile, int f, boolean redraw) {
        ((TiledLayer) layer).setCell(col, row, tile);
    }
}

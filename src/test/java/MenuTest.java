/*
 * Drives the game from launch through the logo screens, sound prompt and title into the main menu
 * and each job behind it, using key presses, taps and MIDlet lifecycle calls on a GameHarness. It
 * checks results by reading game fields and calling game methods by name. Each test calls start,
 * which can clear saves first, and the @After method stops whichever harness is current, so tests
 * that restart part way (start(false)) also end with nothing running. Every helper works through
 * the one field g, and cells and cursor read the canvas's cellTable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * From the start to the main menu and every menu job, each run from the program's own start with
 * the keys a player presses.
 */
public class MenuTest {
    /**
     * Aliases for the harness key codes; BACK is the right soft key, which the menus treat as
     * going back.
     */
    private static final int FIRE = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN,
            RIGHT = GameHarness.RIGHT, BACK = GameHarness.SOFT_RIGHT;

    /**
     * The running harness; start replaces it, and it stays null until the first start.
     */
    private GameHarness g;

    @After
    public void stop() throws Exception {
        if (g != null) {
            g.stop();
        }
    }

    /**
     * Any running harness is stopped first so two games never run at once; with fresh false the
     * saves survive, so the new launch reads what the previous run stored.
     */
    private void start(boolean fresh) throws Exception {
        if (g != null) {
            g.stop();
        }
        if (fresh) {
            GameHarness.clearSaves();
        }
        g = GameHarness.start();
    }

    private int[] cells() throws Exception {
        return (int[]) g.get("GameCanvas", "cellTable");
    }

    private int cursor() throws Exception {
        // Cell 18 is the menu cursor, as row numbers: for example 0 for the first row and 4 for
        // the main menu's last.
        return cells()[18];
    }

    /** Logos, sound prompt (yes) and title, as far as the main menu. */
    private void toMainMenu() throws Exception {
        g.menu(10);
        // FIRE answers yes, because the prompt's cursor starts on its first row.
        g.press(FIRE);
        g.menu(2);
        g.press(FIRE);
        g.menu(3);
    }

    private boolean slotUsed(int slot) throws Exception {
        // readBits is called with the slot, 0 and 8; only the low bit of the result is used, as
        // the slot's used flag.
        Object v = g.call("GameCanvas", "readBits", new Class[] {int.class, int.class, int.class},
                new Object[] {new Integer(slot), new Integer(0), new Integer(8)});
        return (((Integer) v).intValue() & 1) != 0;
    }

    private void waitCells(final int index, final int value) throws Exception {
        g.waitFor("cell " + index + " = " + value, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                int[] c = cells();
                // The table can still be null early in launch, so null counts as not yet.
                return c != null && c[index] == value;
            }
        }, 10000);
    }

    private void waitKeyCode(final int value) throws Exception {
        g.waitFor("logo screen " + value, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // During launch keyCode holds the index of the logo screen shown, 0 to 2.
                return g.getInt("GameCanvas", "keyCode") == value && cells() != null;
            }
        }, 20000);
    }

    @Test
    public void launchShowsTheLogosByTimerOrKeyThenTheSoundPrompt() throws Exception {
        start(true);
        waitKeyCode(0);
        int[] first = cells();
        assertEquals(0, g.getInt("GameCanvas2", "state"));
        Object logo = g.get("GameCanvas", "logoSprite");
        assertNotNull("logo sprite 51", logo);
        waitKeyCode(1);
        // Cell 7, read once the first logo has given way, is 0 when its timer ran down instead of
        // being cut short by a key.
        assertEquals("the first logo ran out its timer", 0, first[7]);
        g.frames(4);
        int[] second = cells();
        g.press(FIRE);
        waitKeyCode(2);
        assertEquals(1, g.getInt("GameCanvas2", "state"));
        // A value above 0 means time was left when FIRE skipped the second logo.
        assertTrue("the second logo was skipped by the key", second[7] > 0);
        g.menu(10);
        // keyCode is still 2 when the prompt appears, so screens 0, 1 and 2 were shown.
        assertEquals("three logo screens", 2, g.getInt("GameCanvas", "keyCode"));
        assertEquals("the prompt starts on yes", 0, cursor());
    }

    /**
     * Each call starts a fresh launch, so the second answer in a test is not affected by the
     * first; DOWN moves to row 1 (no) before FIRE picks it.
     */
    private void answerSoundPrompt(int key, boolean silent) throws Exception {
        start(true);
        g.menu(10);
        if (key != FIRE) {
            g.press(key);
            assertEquals(1, cursor());
        }
        g.press(FIRE);
        g.menu(2);
        Object s = g.call("Assets", "isSilent", new Class[0], new Object[0]);
        assertEquals(Boolean.valueOf(silent), s);
    }

    @Test
    public void soundPromptYesTurnsMusicOnAndNoTurnsItOff() throws Exception {
        answerSoundPrompt(FIRE, false);
        // the title's track was asked for and started
        g.frames(4);
        // Track 1 is the one playing once the title is up after a yes.
        assertEquals(1, g.getInt("GameCanvas", "playingMusicId"));
        answerSoundPrompt(DOWN, true);
    }

    @Test
    public void titleAnimatesTheHeroOverItsMapAndAKeyLeadsToTheMainMenu() throws Exception {
        start(true);
        g.menu(10);
        g.press(FIRE);
        g.menu(2);
        final Object hero = g.get("GameCanvas", "currentPlayer");
        assertNotNull(hero);
        int[] map = (int[]) g.get("Renderer", "mapInfo");
        assertEquals(240, map[4]);
        // The hero's frameIndex reaching 1 shows the title animation advancing.
        g.waitFor("the hero's second frame", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) g.member(hero, "frameIndex")).intValue() == 1;
            }
        }, 5000);
        g.press(FIRE);
        g.menu(3);
    }

    @Test
    public void mainMenuMovesWithWrapSelectsAndGoesBack() throws Exception {
        start(true);
        toMainMenu();
        short[] items = (short[]) g.get("GameCanvas", "itemFlags");
        // itemFlags holds one short per main-menu row; five rows, so the cursor wraps between 0
        // and 4.
        assertEquals(0x0504, items[0]);
        assertEquals(0x0808, items[3]);
        assertEquals("the link takes the about page's row", 0x0C09, items[4]);
        assertEquals(0, cursor());
        g.press(UP);
        assertEquals("up from the first row wraps to the last", 4, cursor());
        g.press(DOWN);
        assertEquals(0, cursor());
        // Two DOWNs reach row 2, the options page (screen 11); FIRE there returns to the main
        // menu.
        g.press(DOWN);
        g.press(DOWN);
        g.press(FIRE);
        g.menu(11);
        g.press(FIRE);
        g.menu(3);
        // BACK on the main menu opens the exit question (screen 8), the same screen row 3 opens.
        g.press(BACK);
        g.menu(8);
    }

    @Test
    public void helpPageScrollsAndGoesBack() throws Exception {
        start(true);
        toMainMenu();
        g.press(DOWN);
        g.press(FIRE);
        g.menu(4);
        int y = g.getInt("GameCanvas", "creditsY");
        g.frames(6);
        assertTrue("the help text rolls up", g.getInt("GameCanvas", "creditsY") < y);
        g.press(BACK);
        g.menu(3);
        g.press(DOWN);
        g.press(FIRE);
        g.menu(4);
        // Touch input is handled too: this tap acts as BACK did above.
        g.tap(225, 310); // the touch strip's right column: the right soft key
        g.menu(3);
    }

    @Test
    public void optionsAreKeptInTheSaveHeaderAcrossARestart() throws Exception {
        start(true);
        toMainMenu();
        g.press(DOWN);
        g.press(DOWN);
        g.press(FIRE);
        g.menu(11);
        assertEquals("vibration is on without a save", 1, g.getInt("GameCanvas", "optionFlags"));
        // On row 0 RIGHT toggles sound; on row 1 it clears the vibration bit of optionFlags, 1 to
        // 0.
        g.press(RIGHT);
        assertEquals("the sound row toggles the sound", Boolean.TRUE,
                g.call("Assets", "isSilent", new Class[0], new Object[0]));
        g.press(DOWN);
        assertEquals(1, cursor());
        g.press(RIGHT);
        assertEquals(0, g.getInt("GameCanvas", "optionFlags"));
        // FIRE leaves the options page, and the restart below shows the flags were stored then.
        g.press(FIRE);
        g.menu(3);
        start(false);
        g.menu(10);
        assertEquals("vibration stays off", 0, g.getInt("GameCanvas", "optionFlags"));
    }

    @Test
    public void emptySlotStartsANewGameAndZeroDeletesAUsedOne() throws Exception {
        start(true);
        toMainMenu();
        g.press(FIRE);
        g.menu(5);
        // Cell 14 is expected to be 3 on the slot screen.
        assertEquals(3, cells()[14]);
        assertEquals("no save yet", 0, cells()[11]);
        // FIRE on an empty slot goes straight into a new game instead of asking anything.
        g.press(FIRE);
        g.waitForState(13);
        assertEquals("the game was entered from the loading screen (state 9)", 13,
                g.getInt("GameCanvas2", "nextState"));
        start(false);
        toMainMenu();
        g.press(FIRE);
        g.menu(5);
        assertEquals(1, cells()[11]);
        assertTrue(slotUsed(0));
        // '0' on a used slot opens the delete question (screen 6); FIRE confirms and returns to
        // the slot list with the cursor on row 0.
        g.press('0');
        g.menu(6);
        g.press(FIRE);
        g.menu(5);
        assertTrue("the slot is emptied", !slotUsed(0));
        assertEquals(0, cursor());
    }

    @Test
    public void exitAsksAndYesEndsTheMidlet() throws Exception {
        start(true);
        toMainMenu();
        // UP twice from row 0 wraps to row 4 and then lands on row 3, the exit row.
        g.press(UP);
        g.press(UP);
        g.press(FIRE);
        g.menu(8);
        // DOWN then FIRE answers no, which returns to the main menu.
        g.press(DOWN);
        g.press(FIRE);
        g.menu(3);
        g.press(UP);
        g.press(UP);
        g.press(FIRE);
        g.menu(8);
        g.press(FIRE);
        // Ending means finished is 1 and the canvas reference has been dropped.
        g.waitFor("the MIDlet to end", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return g.getInt("GameCanvas2", "finished") == 1 && g.get("GameCanvas2", "canvas") == null;
            }
        }, 10000);
    }

    @Test
    public void moreGamesOpensTheLinkAndEndsTheMidlet() throws Exception {
        start(true);
        toMainMenu();
        GameHarness.requests.clear();
        // One UP from row 0 wraps to row 4, the link row.
        g.press(UP);
        g.press(FIRE);
        g.waitFor("the link request", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.requests.size() > 0 && g.getInt("GameCanvas2", "finished") == 1;
            }
        }, 10000);
        assertEquals("http://wap.portal.example", GameHarness.requests.get(0));
        g.frames(4);
        // Eight spare entries leave room for threads started between activeCount and enumerate;
        // the loop then checks no thread still has GameCanvas2.run on its stack.
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            StackTraceElement[] stack = threads[i].getStackTrace();
            for (int j = 0; j < stack.length; j++) {
                assertTrue("the frame thread has ended", !stack[j].getMethodName().equals("run")
                        || !stack[j].getClassName().equals("GameCanvas2"));
            }
        }
    }

    @Test
    public void pauseShowsTheNoticeUntilAKey() throws Exception {
        start(true);
        toMainMenu();
        g.press(DOWN);
        // Pausing and resuming the MIDlet sets flag 0x40000 of GameCanvas2.flags, the paused
        // notice.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        g.frames(6);
        assertTrue("paused notice", (g.getInt("GameCanvas2", "flags") & 0x40000) != 0);
        // The first key only clears the notice, so the cursor stays on row 1; the next DOWN moves
        // it to 2.
        g.press(DOWN);
        g.frames(4);
        assertEquals(0, g.getInt("GameCanvas2", "flags") & 0x40000);
        assertEquals(3, g.getInt("GameCanvas2", "state"));
        assertEquals("the waking key moves nothing", 1, cursor());
        g.press(DOWN);
        assertEquals(2, cursor());
    }

    // ----- rules the jobs rest on -----

    @Test
    public void zeroOnAnEmptySlotAsksNothing() throws Exception {
        start(true);
        toMainMenu();
        g.press(FIRE);
        g.menu(5);
        g.press('0');
        g.frames(6);
        // State 5 is the slot list: '0' on an empty slot opens no question.
        assertEquals(5, g.getInt("GameCanvas2", "state"));
    }

    @Test
    public void aSaveWithABadChecksumIsIgnored() throws Exception {
        start(true);
        toMainMenu();
        g.press(FIRE);
        g.menu(5);
        g.press(FIRE);
        g.waitForState(13);
        // the stored record, one slot byte changed behind the checksum's back
        byte[] b = (byte[]) ((byte[]) g.get("GameCanvas", "bitBuffer")).clone();
        // Flipping the low bit of byte 18 changes slot data without updating the checksum.
        b[8 + 10] ^= 1;
        g.call("Assets", "storeRecord", new Class[] {byte[].class}, new Object[] {b});
        start(false);
        toMainMenu();
        // optionFlags is back at its default of 1, so the header options are dropped along with
        // the slots.
        assertEquals(1, g.getInt("GameCanvas", "optionFlags"));
        g.press(FIRE);
        g.menu(5);
        assertEquals("the slots show as empty", 0, cells()[11]);
    }

    @Test
    public void page31SizesTheSlotsAndGivesEachMapItsFlagBases() throws Exception {
        start(true);
        g.menu(10);
        // 33 fixed bytes, 256 object bits, 128 monster bits, 128 event bits, 3 pairs, 4 maps, 65 bits
        assertEquals(33 + 32 + 16 + 16 + 1 + 1 + 9, g.getInt("GameCanvas", "slotSize"));
        Class[] ii = {int.class, int.class};
        // readUnsigned16(1, 5) is expected to give 69 and readOffset(2, 3) 67.
        assertEquals(Integer.valueOf(64 + 5),
                g.call("GameCanvas", "readUnsigned16", ii, new Object[] {new Integer(1), new Integer(5)}));
        assertEquals(Integer.valueOf(64 + 3),
                g.call("GameCanvas", "readOffset", ii, new Object[] {new Integer(2), new Integer(3)}));
    }
}

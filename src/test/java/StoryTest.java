import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The story's jobs, each run from the program's own start with the keys a player presses. Map 154:
 * the hero starts at (180, 391); a gap in the left wall (rows 13-14) leads to map 155, a once-only
 * trigger strip lies across the way there at x 96-104; Emily stands at (60, 396), the well at
 * (60, 300). Map 155 (the clock runs there): back to 154 on the right, on to 156 at the top. Map
 * 156: the guard below, the door across the middle, the boss above.
 */
public class StoryTest {
    private static final int FIRE = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN,
            LEFT = GameHarness.LEFT, RIGHT = GameHarness.RIGHT, BACK = GameHarness.SOFT_RIGHT;

    private GameHarness g;

    @After
    public void stop() throws Exception {
        // g stays null when start failed, and then there is nothing to stop.
        if (g != null) {
            g.stop();
        }
    }

    private void newGame() throws Exception {
        // The saves are cleared before the start, so every test begins on an empty slot.
        GameHarness.clearSaves();
        g = GameHarness.start();
        g.enterSlot();
    }

    private int map() throws Exception {
        // Element 22 holds the map as an offset from 153, so 1 means map 154; slot()[7] below uses
        // the same offset.
        return 153 + ((int[]) g.get("Renderer", "metrics"))[22];
    }

    private boolean dialog() throws Exception {
        // Counts as a message only when bit 128 is set, no shop is open and the renderer is in
        // state 34.
        return (g.uiFlags() & 128) != 0 && !g.shopOpen() && g.getInt("Renderer", "dialogState") == 34;
    }

    /** Waits for message id to show. */
    private void waitMessage(final int id) throws Exception {
        g.waitFor("message " + id, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return dialog() && g.getInt("Renderer", "scriptId") == id;
            }
        }, 10000);
        g.frames(2);
    }

    /** Turns the pages of the open message with the fire key until it closes. */
    private void closeMessage() throws Exception {
        // At most 10 pages; a message that stays open fails the wait below.
        for (int i = 0; i < 10 && (g.uiFlags() & 128) != 0; i++) {
            g.press(FIRE);
            g.frames(1);
        }
        g.waitFor("the message to close", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return (g.uiFlags() & 128) == 0;
            }
        }, 5000);
        // the keys come back 16 frames after a message
        g.waitFor("the keys", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return g.getInt("GameCanvas", "hitCount") <= 0;
            }
        }, 5000);
    }

    /** Walks into an exit and waits until the next map is in play. */
    private void leave(int key, final int to) throws Exception {
        // The target lies past the map's edge, so the hero keeps walking until the exit takes him.
        g.walk(key, key == LEFT || key == UP ? -100 : 1000);
        g.waitFor("map " + to, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // The map number can change before the new map is running; nextScreen 1 marks it
                // in play.
                return map() == to && g.getInt("GameCanvas", "nextScreen") == 1;
            }
        }, 20000);
        g.frames(2);
    }

    /** From the start of map 154 up to rows 13-14 and out through the gap in the left wall. */
    private void toPassage() throws Exception {
        g.walk(UP, 348);
        g.walk(LEFT, -100);
        // The strip on the way opens message 264 only on the first pass, so it is closed only when
        // shown.
        if (dialog()) {
            closeMessage();
        }
        leave(LEFT, 155);
    }

    // ----- the jobs -----

    @Test
    public void talkOpensTheDialogueWithNameAndPortraitAndAOnceOnlyMessageShowsOnce() throws Exception {
        newGame();
        g.walk(UP, 348);
        g.walk(LEFT, 60);
        // the strip across the way: walking into it opens message 264, spoken by the hero (a)
        waitMessage(264);
        assertEquals(0, g.getInt("Renderer", "speaker"));
        Object[] portraits = (Object[]) g.get("GameCanvas", "speakerPortraits");
        assertNotNull("the hero's portrait", portraits[0]);
        closeMessage();
        // Crossing the strip again both ways must not reopen message 264.
        g.walk(LEFT, 60);
        g.walk(RIGHT, 140);
        g.walk(LEFT, 60);
        assertEquals("once only", 0, g.uiFlags() & 128);
        assertTrue("shown once, kept in the slot", readBit(264));
        // Emily: the action key in her region
        g.walk(RIGHT, 140);
        g.walk(DOWN, 396);
        g.walk(LEFT, 100);
        g.press(FIRE);
        waitMessage(263);
        assertEquals("Emily speaks first", 1, g.getInt("Renderer", "speaker"));
        assertNull("she has no portrait: her name plate shows", ((Object[]) g.get("GameCanvas", "speakerPortraits"))[1]);
        g.press(FIRE);
        g.frames(2);
        assertEquals("then the hero", 0, g.getInt("Renderer", "speaker"));
        closeMessage();
        g.press(FIRE);
        waitMessage(263);
        closeMessage();
    }

    @Test
    public void anExitLeadsToTheNextMapAtTheMatchingEntryAndBack() throws Exception {
        newGame();
        toPassage();
        assertEquals(155, map());
        assertEquals("came from 154", 154, 153 + g.slot()[7]);
        // the entry from 154 (192-204, 236-260), facing left as the hero went
        assertTrue("at " + g.heroX(), g.heroX() >= 192 && g.heroX() <= 204);
        assertTrue("at " + g.heroY(), g.heroY() >= 236 && g.heroY() <= 260);
        assertEquals(3, g.heroInt("facingDir"));
        leave(RIGHT, 154);
        // the entry from 155 (28-40, 332-356), facing right
        assertTrue("at " + g.heroX(), g.heroX() >= 28 && g.heroX() <= 40);
        assertTrue("at " + g.heroY(), g.heroY() >= 332 && g.heroY() <= 356);
        assertEquals(1, g.heroInt("facingDir"));
    }

    /** Closes what pops up during a fight: shop offers and messages. */
    private void dismiss() throws Exception {
        if (g.shopOpen()) {
            g.frames(2);
            g.press(BACK);
        }
    }

    /** Goes for the monster and strikes it until its health is gone. */
    private void kill(Object m) throws Exception {
        // At most 300 rounds, so a fight that stalls ends at the assert instead of hanging the
        // test.
        for (int i = 0; i < 300 && g.memberInt(m, "hitPoints") > 0; i++) {
            dismiss();
            // The monster's positions are shifted right by 8 so they compare with heroX and heroY.
            int dx = (g.memberInt(m, "posX") >> 8) - g.heroX();
            int dy = (g.memberInt(m, "posY") >> 8) - g.heroY();
            // Ties go to the horizontal; 0 is up, 1 right, 2 down, 3 left, the same codes as
            // facingDir.
            int face = Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? 3 : 1) : (dy < 0 ? 0 : 2);
            int key = face == 0 ? UP : face == 1 ? RIGHT : face == 2 ? DOWN : LEFT;
            if (GameHarness.inReach(face, dx, dy)) {
                // A press is spent on turning only when the hero faces elsewhere, so the fire
                // press then strikes the right way.
                if (face != g.heroInt("facingDir")) {
                    g.press(key);
                }
                g.press(FIRE);
            } else {
                // Out of reach, a two-frame step toward the monster, then the loop measures again.
                g.hold(key);
                g.frames(2);
                g.release(key);
            }
        }
        assertEquals("killed", 0, g.memberInt(m, "hitPoints"));
    }

    /** From the start to the hall, map 156, and the guard there killed. */
    private void openTheDoor() throws Exception {
        toPassage();
        g.walk(LEFT, 120);
        leave(UP, 156);
        assertEquals("the door is shut", 2, g.slot()[8]);
        assertNotNull(g.unit(3, 4));
        // The door at unit (3, 4) goes only after the guard at (1, 1) is dead.
        kill(g.unit(1, 1));
        g.waitFor("the door to go", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return g.unit(3, 4) == null;
            }
        }, 10000);
    }

    @Test
    public void theDoorOpensWhenTheGuardIsDeadAndTheBossDiesInAFinale() throws Exception {
        newGame();
        openTheDoor();
        assertEquals("the stage moved on", 3, g.slot()[8]);
        g.walk(RIGHT, 120);
        g.walk(UP, 100);
        final Object boss = g.unit(1, 2);
        kill(boss);
        g.waitFor("the finale", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return g.memberInt(boss, "extraC") == 13;
            }
        }, 5000);
        assertTrack(16, false); // once, for the kill
        waitMessage(343);
        assertTrack(3, true); // the hall's again
        assertEquals(4, g.slot()[8]);
    }

    @Test
    public void thePassageRunsAClockAndTimeRunningOutKills() throws Exception {
        newGame();
        toPassage();
        assertEquals("the timed stage", 1, g.slot()[8]);
        final int start = g.getInt("GameCanvas", "cursorIndex");
        // A few frames pass before the first read, so the value may already be below 880.
        assertTrue("the clock starts at 880 frames: " + start, start > 800 && start <= 880);
        g.frames(20);
        int now = g.getInt("GameCanvas", "cursorIndex");
        assertTrue("it runs down", now < start);
        // With a tolerance of 1; for example, 860 frames left shows 53.
        assertEquals("the box shows it in sixteens", now / 16, g.getInt("GameCanvas", "lastSelectorValue"), 1);
        assertEquals("the hero is kept at full health meanwhile", 3, g.slot()[2]);
        // the last seconds (rather than the whole minute)
        g.set("GameCanvas", "cursorIndex", new Integer(40));
        g.waitFor("time to run out", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // extraC 3 on the hero marks that time has run out.
                return g.heroInt("extraC") == 3;
            }
        }, 10000);
        assertEquals("dead", 0, g.slot()[2]);
        assertTrue("with no offer to buy a life", !g.shopOpen());
        waitMessage(291);
        closeMessage();
        g.waitForScreen(1);
        assertEquals("back where the game was last saved", 154, map());
        assertEquals(0, g.slot()[8]);
    }

    private void assertTrack(int id, boolean loop) throws Exception {
        g.frames(2);
        assertEquals("track", id, g.getInt("GameCanvas", "playingMusicId"));
        assertEquals("looping", loop, g.getInt("Assets", "loopMusic") == 1);
    }

    @Test
    public void eachScreenAndEachMapAsksForItsTrackLooping() throws Exception {
        GameHarness.clearSaves();
        g = GameHarness.start();
        g.menu(10);
        g.press(FIRE);
        g.menu(2);
        assertTrack(1, true);
        g.press(FIRE);
        g.menu(3);
        assertTrack(1, true);
        g.press(FIRE);
        g.menu(5);
        g.press(FIRE);
        g.waitForState(13);
        g.waitForScreen(1);
        assertTrack(2, true);
        toPassage();
        assertTrack(2, true);
        assertEquals("the same track carries on: the request stays unplayed", 1,
                g.getInt("GameCanvas", "musicFlags") & 1);
        g.walk(LEFT, 120);
        leave(UP, 156);
        assertTrack(3, true);
    }

    private int stored(int offset) throws Exception {
        return ((Integer) g.call("GameCanvas", "readBits", new Class[] {int.class, int.class, int.class},
                new Object[] {new Integer(0), new Integer(offset), new Integer(8)})).intValue();
    }

    @Test
    public void theEndingIsSavedShowsTheCreditsAndTheSlotStartsANewGamePlus() throws Exception {
        newGame();
        openTheDoor();
        g.walk(RIGHT, 120);
        g.walk(UP, 100);
        kill(g.unit(1, 2));
        waitMessage(343);
        closeMessage();
        g.waitForScreen(9);
        assertNotNull("the closing light", g.unit(3, 5));
        g.menu(7);
        assertEquals("the ending is kept in the slot", 4, stored(31) & 4);
        assertEquals("and the slot is done", 1, stored(32));
        g.press(BACK);
        g.menu(3);
        g.press(FIRE);
        g.menu(5);
        g.press(FIRE);
        g.waitForState(13);
        g.waitForScreen(1);
        assertEquals(154, map());
        assertEquals("a new game", 0, g.slot()[8]);
        assertEquals("that keeps the ending", 4, g.slot()[31] & 4);
        assertEquals("tougher monsters", 8, g.memberInt(g.unit(1, 0), "hitPoints"));
    }

    /** Presses fire on the open message until its choice is judged; returns the judgement. */
    private int choose() throws Exception {
        // A resultCode of 0 means no judgement yet; 6 presses is the limit.
        for (int i = 0; i < 6 && g.getInt("Renderer", "resultCode") == 0; i++) {
            g.press(FIRE);
            g.frames(1);
        }
        return g.getInt("Renderer", "resultCode");
    }

    @Test
    public void theWellTradesABoxOfBulletsForHealthOrSaysItCannot() throws Exception {
        newGame();
        // The first box lies down here; picking it up brings the offer and the message handled
        // next.
        g.walk(DOWN, 440);
        g.walk(LEFT, 108);
        g.declineShop(); // the first box brings the silver bullet offer
        closeMessage(); // and the first find, a message
        assertEquals("a box of bullets", 1, g.slot()[18]);
        g.walk(UP, 312);
        g.walk(LEFT, 100);
        if (dialog()) {
            closeMessage(); // the strip on the way
            g.walk(LEFT, 100);
        }
        g.press(FIRE);
        waitMessage(272);
        assertEquals("the cost shown", 1, g.getInt("Renderer", "noticeValue"));
        // A result of 3 means the trade went through and 4 means there were no bullets to pay
        // with.
        assertEquals("paid", 3, choose());
        assertEquals("the box went", 0, g.slot()[18]);
        assertEquals("for a health level", 1, g.slot()[1]);
        assertEquals("a higher maximum", 4, g.heroInt("maxHealth"));
        assertTrue("the answer shows", dialog());
        closeMessage();
        g.press(FIRE);
        waitMessage(272);
        assertEquals("no bullets left", 4, choose());
        g.frames(2);
        assertTrue("the refusal shows", dialog());
        assertEquals(1, g.slot()[1]);
        closeMessage();
    }

    private boolean readBit(int message) throws Exception {
        int third = g.getInt("GameCanvas", "thirdBlockOffset");
        // One bit per message counted from 262, placed after the first thirdBlockOffset bytes of
        // the slot.
        int bit = (third << 3) + message - 262;
        // Java binds >> tighter than &, so the mask is 0x80 >> (bit & 7); with thirdBlockOffset 10
        // and message 264, bit is 82, byte 10, mask 0x20.
        return (g.slot()[bit >> 3] & 0x80 >> (bit & 7)) != 0;
    }
}

/*
 * Plays the game's first level from a fresh program start, sending keys through GameHarness and
 * reading the game's static fields and unit fields back by reflection to check each result. Each
 * test clears or keeps the saves, starts the MIDlet, goes through the menus into a slot and then
 * walks, fights or works the pause panel with the keys a player would press. The small helpers
 * stack on each other: pause opens the panel and waits for it to take keys, panel spaces out key
 * presses, and closeMessage waits for a message before dismissing it. The fields g and device
 * carry state from a test to the @After method, which tears it down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The first level, each job run from the program's own start with the keys a player presses:
 * map 154 (15 x 20 cells, a wall across row 10), the hero's start at (180, 391), one monster at
 * (180, 132), bullets and a pistol on row 18.
 */
public class LevelTest {
    private static final int FIRE = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN,
            LEFT = GameHarness.LEFT, RIGHT = GameHarness.RIGHT, PAUSE = GameHarness.SOFT_LEFT,
            BACK = GameHarness.SOFT_RIGHT;

    /**
     * Set by newGame or by the test itself; it stays null if the start throws, and stop then skips
     * it.
     */
    private GameHarness g;
    /**
     * Non-null only in a test that swaps in a counting proxy; it keeps the real device so it can
     * be put back.
     */
    private Device device;

    /**
     * The real device goes back first, then the frame thread is ended, so that the next test's
     * start gets the plain device to itself.
     */
    @After
    public void stop() throws Exception {
        if (device != null) {
            DeviceFactory.setDevice(device);
        }
        if (g != null) {
            g.stop();
        }
    }

    /**
     * Saves are cleared before the start, so the menus offer a first start, which enterSlot's
     * fixed key sequence expects.
     */
    private void newGame() throws Exception {
        GameHarness.clearSaves();
        g = GameHarness.start();
        g.enterSlot();
    }

    /**
     * Bytes 2 and 3 of the slot form a little-endian 16-bit value; the low byte is masked with 255
     * so a negative byte does not fill the high bits, and the cast restores the sign. For example,
     * bytes 3 and 0 give 3, and bytes -1 and -1 give -1.
     */
    private int health() throws Exception {
        byte[] s = g.slot();
        return (short) (s[2] & 255 | s[3] << 8);
    }

    /** Opens the pause panel and waits until it takes keys (it drops them for 16 frames after a message). */
    private void pause() throws Exception {
        g.press(PAUSE);
        g.waitForScreen(11);
        waitForKeys();
    }

    /**
     * hitCount is read as the panel's key block; at zero or below the panel accepts input again.
     */
    private void waitForKeys() throws Exception {
        g.waitFor("the panel to take keys", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return g.getInt("GameCanvas", "hitCount") <= 0;
            }
        }, 5000);
    }

    /** A key in the pause panel, which takes one every four frames. */
    private void panel(int key) throws Exception {
        // press already sleeps four frame slots (280 ms), and two more bring the gap to 420 ms,
        // well above the four frames of at least 62 ms (248 ms) the panel needs between keys.
        g.press(key);
        g.frames(2);
    }

    /** Closes the open message with the fire key, once it shows. */
    private void closeMessage() throws Exception {
        // The dialogState and shop checks keep a shop offer, which declineShop handles, from
        // passing as a message; the test then waits for the message bit to clear before going on.
        g.waitFor("a message", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return (g.uiFlags() & 128) != 0 && !g.shopOpen() && g.getInt("Renderer", "dialogState") == 34;
            }
        }, 10000);
        g.press(FIRE);
        g.waitFor("the message to close", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return (g.uiFlags() & 128) == 0;
            }
        }, 5000);
    }

    /** Up the right side of the wall and left towards the monster, which sees the hero there. */
    private void meetMonster() throws Exception {
        // Each walk ends early when a message or offer opens, so callers must deal with whatever
        // the monster's attack brings up afterwards.
        g.walk(RIGHT, 312);
        g.walk(UP, 220);
        g.walk(LEFT, 250);
    }

    // ----- the jobs -----

    @Test
    public void newGameLoadsTheFirstMapWithTheHeroAtItsStartAndTheHud() throws Exception {
        // The enterSlot steps are written out here so the loading screen between state 13 and
        // screen 1 can be seen.
        GameHarness.clearSaves();
        g = GameHarness.start();
        g.menu(10);
        g.press(FIRE);
        g.menu(2);
        g.press(FIRE);
        g.menu(3);
        g.press(FIRE);
        g.menu(5);
        g.press(FIRE);
        g.waitForState(13);
        // Screen 1 is accepted as well, because the loading screen may already be over by the
        // first poll.
        g.waitFor("the loading screen", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return (g.uiFlags() & 0x400) != 0 || g.getInt("GameCanvas", "nextScreen") == 1;
            }
        }, 10000);
        g.waitForScreen(1);
        int[] map = (int[]) g.get("Renderer", "metrics");
        assertEquals("map 154", 1, map[22]);
        assertEquals(15, map[1]);
        assertEquals(20, map[2]);
        assertEquals(180, g.heroX());
        assertEquals(391, g.heroY());
        assertEquals("full health", 3, health());
        assertTrue("the monster is out", g.unit(1, 0) != null);
        assertTrue("the pistol lies on the map", g.unit(3, 1) != null);
        // the camera shows the bottom of the map, where the hero stands
        assertEquals(480 - 320, map[11]);
        int banner = g.getInt("MainApp", "shopFrame");
        g.frames(6);
        assertTrue("the shop banner scrolls", g.getInt("MainApp", "shopFrame") > banner);
        // Every entry of the array must be true, not just one.
        boolean[] icon = (boolean[]) g.get("GameCanvas", "shopAllowedFrames");
        for (int i = 0; i < icon.length; i++) {
            assertTrue("the shop icon shows", icon[i]);
        }
        assertEquals("the map is drawn", 0, g.uiFlags() & 0x400);
    }

    @Test
    public void directionKeysWalkTurnStopAtWallsAndTheCameraFollows() throws Exception {
        newGame();
        int[] map = (int[]) g.get("Renderer", "metrics");
        // The later check reads map[10] from the same array object fetched before the walk.
        int camX = map[10];
        g.walk(RIGHT, 230);
        assertTrue(g.heroX() >= 230);
        assertEquals("faces right", 1, g.heroInt("facingDir"));
        assertTrue("the camera follows", map[10] > camX);
        int camY = map[11];
        g.walk(UP, 100);
        assertEquals("faces up", 0, g.heroInt("facingDir"));
        // the wall across row 10 ends at y 264; the hero's feet box is 16 high
        int y = g.heroY();
        assertTrue("stopped under the wall at " + y, y >= 280 && y < 290);
        assertTrue("the camera follows up", map[11] < camY);
        g.walk(LEFT, 0);
        assertEquals("faces left", 3, g.heroInt("facingDir"));
        // The lower bound is 24 + 8 = 32 and the upper bound 48, so the hero must stop against the
        // outer wall rather than pass it.
        assertTrue("the outer wall stops the hero", g.heroX() >= 24 + 8 && g.heroX() < 48);
    }

    /**
     * Each pass of the loop turns the hero towards the monster, fires when the monster is in
     * reach, and otherwise waits. There are at most 80 passes, ending once hitPoints reaches zero.
     * A hit counts as a push when the distance, summed over both axes, is larger three frames
     * later.
     */
    @Test
    public void fireHitsTheMonsterKnocksItBackAndKillsIt() throws Exception {
        newGame();
        meetMonster();
        final Object m = g.unit(1, 0);
        int full = g.memberInt(m, "hitPoints");
        assertEquals(4, full);
        int hurt = 0, pushed = 0;
        boolean dead = false;
        for (int i = 0; i < 80 && !dead; i++) {
            // An offer can open during the fight; BACK closes it so the next keys reach play.
            if (g.shopOpen()) {
                g.press(BACK);
            }
            int hp = g.memberInt(m, "hitPoints");
            int dx = (g.memberInt(m, "posX") >> 8) - g.heroX();
            int dy = (g.memberInt(m, "posY") >> 8) - g.heroY();
            // The larger axis picks the facing. For example, dx -30 and dy 10 give 3 (left), and
            // dx 5 and dy -40 give 0 (up).
            int face = Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? 3 : 1) : (dy < 0 ? 0 : 2);
            // The hero only turns when close, within 60 in summed distance; further away the test
            // just waits for the monster to come nearer.
            if (face != g.heroInt("facingDir") && Math.abs(dx) + Math.abs(dy) < 60) {
                g.press(face == 0 ? UP : face == 1 ? RIGHT : face == 2 ? DOWN : LEFT);
            } else if (GameHarness.inReach(face, dx, dy)) {
                g.press(FIRE);
                if (g.memberInt(m, "hitPoints") < hp) {
                    hurt++;
                    g.frames(3);
                    int after = Math.abs((g.memberInt(m, "posX") >> 8) - g.heroX()) + Math.abs((g.memberInt(m, "posY") >> 8) - g.heroY());
                    if (after > Math.abs(dx) + Math.abs(dy)) {
                        pushed++;
                    }
                }
            } else {
                g.frames(2);
            }
            dead = g.memberInt(m, "hitPoints") <= 0;
        }
        assertTrue("hit twice", hurt >= 2);
        assertTrue("knocked back", pushed >= 1);
        assertTrue("killed", dead);
        // The same bit 8 that GameHarness.unit uses to find active units must clear.
        g.waitFor("the dead monster to go", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return (g.memberInt(m, "stateFlags") & 8) == 0;
            }
        }, 5000);
    }

    /**
     * The pistol arrives with one round and the bullets as a box; after both are equipped, one
     * shot empties the pistol and the test expects the quick item to refill it to 6 and use up the
     * box.
     */
    @Test
    public void thePistolSpendsARoundAndReloadsFromTheQuickItem() throws Exception {
        newGame();
        g.walk(DOWN, 440);
        g.walk(RIGHT, 252);
        closeMessage();
        assertEquals("one round in the pistol", 1, g.slot()[12]);
        g.walk(LEFT, 108);
        g.declineShop();
        assertEquals("a box of bullets", 1, g.slot()[18]);
        pause();
        panel(FIRE); // into the equipment list: the knife
        panel(DOWN); // the pistol
        panel(FIRE);
        assertEquals("pistol in hand", 2, g.slot()[5]);
        panel(FIRE); // done, out of the list
        panel(FIRE);
        panel(DOWN);
        panel(DOWN); // the bullets
        panel(FIRE);
        assertEquals("bullets as the quick item", 8, g.slot()[25]);
        panel(FIRE);
        panel(BACK);
        g.waitForScreen(1);
        g.press(UP);
        g.press(FIRE);
        g.waitFor("the reload", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return g.slot()[12] == 6;
            }
        }, 5000);
        assertEquals("the box went into the pistol", 0, g.slot()[18]);
    }

    /**
     * Vibration is turned on in the options tab and Device.vibrate calls are counted while the
     * monster closes in and strikes.
     */
    @Test
    public void theMonsterAlertsChasesAndHurtsTheHeroWhoShakesAndStaggers() throws Exception {
        newGame();
        // vibration on, in the pause panel's options tab
        pause();
        for (int i = 0; i < 3; i++) {
            panel(DOWN);
        }
        panel(FIRE);
        panel(DOWN);
        // The key only flips the option, so it is pressed only when vibration is off, leaving it
        // on in either case.
        if ((g.getInt("GameCanvas", "optionFlags") & 1) == 0) {
            panel(RIGHT);
        }
        assertEquals(1, g.getInt("GameCanvas", "optionFlags") & 1);
        panel(BACK);
        panel(BACK);
        g.waitForScreen(1);
        final int[] shakes = {0};
        // Saved in the field so that stop restores the real device even when an assertion fails.
        device = DeviceFactory.getDevice();
        final Device real = device;
        // Every call goes through to the real device; only calls named vibrate are counted.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method method, Object[] a) throws Throwable {
                        if (method.getName().equals("vibrate")) {
                            shakes[0]++;
                        }
                        return method.invoke(real, a);
                    }
                }));
        final Object m = g.unit(1, 0);
        // The starting gap is measured to (250, 220), the point where meetMonster leaves the hero,
        // so that near < far shows the monster moved closer.
        int far = Math.abs((g.memberInt(m, "posX") >> 8) - 250) + Math.abs((g.memberInt(m, "posY") >> 8) - 220);
        meetMonster();
        g.waitFor("the alert", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return (g.memberInt(m, "stateFlags") & 0x20) != 0;
            }
        }, 5000);
        g.waitFor("the first hurt", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return health() < 3;
            }
        }, 20000);
        int near = Math.abs((g.memberInt(m, "posX") >> 8) - g.heroX()) + Math.abs((g.memberInt(m, "posY") >> 8) - g.heroY());
        assertTrue("chased from " + far + " to " + near, near < far);
        assertTrue("the phone vibrated", shakes[0] > 0);
        g.declineShop(); // health 1 and no medical kit: the shop offers one
        assertEquals(1, health());
        g.waitFor("the low health warning", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return (g.heroInt("stateFlags") & 0x4000) != 0;
            }
        }, 2000);
    }

    @Test
    public void aWanderingMonsterCountsItsStepsDownToItsNextPause() throws Exception {
        newGame();
        final Object m = g.unit(1, 0);
        // countdown is captured once, and the test waits for the first change, which must be a
        // drop of exactly one.
        final int steps = g.memberInt(m, "countdown");
        g.waitFor("a cell step", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return g.memberInt(m, "countdown") != steps;
            }
        }, 10000);
        assertEquals("one step fewer before the pause", steps - 1, g.memberInt(m, "countdown"));
    }

    @Test
    public void pickingUpBulletsRaisesTheirCounter() throws Exception {
        newGame();
        g.walk(DOWN, 440);
        g.walk(LEFT, 108);
        assertEquals(1, g.slot()[18]);
        assertEquals("the count shown", 1, g.getInt("GameCanvas", "ammoLeft"));
        g.declineShop(); // the first box brings the silver bullet offer
        closeMessage(); // and the first find, a message
        Object box = g.unit(3, 0);
        // Either the box unit is no longer active or the unit found is not at the picked-up box's
        // row, y 439.
        assertTrue("the box is gone", box == null || g.memberInt(box, "posY") >> 8 != 439);
    }

    @Test
    public void deathPlaysTheDyingSequenceAndTheMapRestarts() throws Exception {
        newGame();
        meetMonster();
        g.declineShop(); // health 1
        g.declineShop(); // health 0: the revive offer, declined
        assertEquals(0, health());
        // The value 3 in extraC is what the test treats as the dying sequence.
        assertEquals("dying", 3, g.heroInt("extraC"));
        g.waitFor("the last message", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return (g.uiFlags() & 128) != 0 && g.getInt("Renderer", "scriptId") == 291;
            }
        }, 10000);
        closeMessage();
        g.waitForScreen(1);
        g.frames(2);
        assertEquals(180, g.heroX());
        assertEquals(391, g.heroY());
        assertEquals(3, health());
        Object m = g.unit(1, 0);
        assertEquals("the monster is back at its place", 132, g.memberInt(m, "posY") >> 8);
    }

    @Test
    public void pausePanelEquipsUsesShowsOptionsSavesAndQuits() throws Exception {
        newGame();
        g.walk(DOWN, 440);
        g.walk(RIGHT, 252);
        closeMessage();
        // Fire is held through the display while pause is tapped straight on the canvas between
        // frames, checking that the soft key does not clear the held fire bit.
        g.hold(FIRE);
        g.waitFor("fire held", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return (g.getInt("Renderer", "keyState") & 1) != 0;
            }
        }, 5000);
        g.quickTap(PAUSE);
        g.waitForScreen(11);
        assertEquals("fire, held through the soft key, stays held", 1, g.getInt("Renderer", "keyState") & 1);
        g.release(FIRE);
        waitForKeys();
        panel(FIRE); // the equipment list
        panel(DOWN); // the pistol
        panel(FIRE);
        assertEquals("equipped", 2, g.slot()[5]);
        // The labels of these checks read bit 0 and bit 1 of animTick as the two confirmation
        // boxes.
        assertEquals("the done box", 1, g.getInt("GameCanvas", "animTick") & 1);
        panel(FIRE);
        panel(DOWN); // items: nothing to use yet
        panel(FIRE);
        panel(FIRE);
        assertEquals("the not possible box", 2, g.getInt("GameCanvas", "animTick") & 2);
        panel(FIRE);
        panel(BACK); // out of the list
        panel(DOWN); // key items
        panel(DOWN); // options
        panel(FIRE);
        panel(DOWN);
        int vibration = g.getInt("GameCanvas", "optionFlags") & 1;
        panel(RIGHT);
        assertEquals(1 - vibration, g.getInt("GameCanvas", "optionFlags") & 1);
        panel(FIRE);
        panel(DOWN); // save
        panel(FIRE);
        assertEquals(280, g.getInt("Renderer", "scriptId"));
        panel(FIRE);
        assertEquals("saved, still paused", 11, g.getInt("GameCanvas", "nextScreen"));
        waitForKeys();
        // The stored slot starts at offset 8, so stored[8] matches slot()[0], where bit 4 marks
        // the pistol as owned, and stored[8 + 12] is the round count.
        byte[] stored = (byte[]) g.get("GameCanvas", "bitBuffer");
        assertEquals("the stored slot has the pistol", 4, stored[8] & 4);
        assertEquals(1, stored[8 + 12]);
        panel(DOWN); // back to the title
        panel(FIRE);
        assertEquals(278, g.getInt("Renderer", "scriptId"));
        panel(FIRE);
        g.menu(2);
    }

    @Test
    public void aSavedGameShowsOnItsSlotAndContinuesWithWhatItHad() throws Exception {
        newGame();
        g.walk(DOWN, 440);
        g.walk(RIGHT, 252);
        closeMessage();
        pause();
        // Four DOWNs move from the first entry to save; the two FIREs choose it and confirm.
        for (int i = 0; i < 4; i++) {
            panel(DOWN);
        }
        panel(FIRE);
        panel(FIRE);
        // No clearSaves before the restart, so the record store on disk keeps the save.
        g.stop();
        g = GameHarness.start();
        g.menu(10);
        g.press(FIRE);
        g.menu(2);
        g.press(FIRE);
        g.menu(3);
        g.press(FIRE);
        g.menu(5);
        int[] cells = (int[]) g.get("GameCanvas", "cellTable");
        assertEquals("a save is there", 1, cells[11]);
        g.press(FIRE);
        g.waitForState(13);
        g.waitForScreen(1);
        assertTrue("the pistol is owned", (g.slot()[0] & 4) != 0);
        assertEquals(1, g.slot()[12]);
        assertTrue("and not on the map again", g.unit(3, 1) == null);
        assertEquals("at the map's start", 391, g.heroY());
    }

    // ----- rules the jobs rest on -----

    @Test
    public void bareHandsSwingOnlyAtSomethingInFront() throws Exception {
        newGame();
        assertEquals("no weapon yet", 0, g.slot()[5]);
        // With no weapon and nothing in front of the hero, holding fire must neither set extraC to
        // 2 nor set bit 0x10.
        g.hold(FIRE);
        g.frames(3);
        assertTrue("no swing at the air", g.heroInt("extraC") != 2 && (g.heroInt("stateFlags") & 0x10) == 0);
        g.release(FIRE);
        g.frames(2);
    }

    @Test
    public void anEmptyPistolWithNothingToReloadGoesBackToTheAxe() throws Exception {
        newGame();
        g.walk(DOWN, 440);
        g.walk(RIGHT, 252);
        closeMessage();
        pause();
        panel(FIRE);
        panel(DOWN);
        panel(FIRE);
        panel(FIRE);
        panel(BACK);
        g.waitForScreen(1);
        g.press(UP);
        // The single round goes on this first shot; the second FIRE finds the pistol empty with no
        // box, and the test expects weapon 1 instead.
        g.press(FIRE);
        g.frames(6);
        assertEquals("the last round", 0, g.slot()[12]);
        assertEquals(2, g.slot()[5]);
        g.press(FIRE);
        g.frames(2);
        assertEquals("the axe", 1, g.slot()[5]);
        assertEquals(1, g.heroInt("state"));
    }
}

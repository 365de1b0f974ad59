/*
 * Tests the SMS shop from a new game: opening its list with *, # or the pause panel's last tab,
 * the offers that pop up in play (first bullet box, two rounds left, health 1, death, first axe
 * kill) and what paid and unpaid sends do to the hero and the save slot. The shop object is
 * MainApp.game, its screen is m_state, and SmsMenuCanvas.busy tells whether it is up; waitShop,
 * waitClosed and offer combine these so a test waits for a screen before pressing. Game helpers
 * read health from the slot bytes and move the hero by walking, equipping through the pause panel
 * and a fight loop aimed from unit positions. A send ends paid only after paid() has been called.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The SMS shop, run from a new game with the keys a player presses. Every send goes to the billing
 * stand-in, which answers unpaid unless the test itself has asked for a paid answer.
 */
public class ShopTest {
    /**
     * OK is the left soft key, which sends an offer or opens the pause panel; BACK, the right one,
     * declines or goes back.
     */
    private static final int FIRE = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN,
            LEFT = GameHarness.LEFT, RIGHT = GameHarness.RIGHT, OK = GameHarness.SOFT_LEFT,
            BACK = GameHarness.SOFT_RIGHT;

    private GameHarness g;

    @After
    public void stop() throws Exception {
        if (g != null) {
            g.stop();
        }
    }

    /**
     * Saves are cleared so every test begins with an empty slot; enterSlot takes the harness into
     * play.
     */
    private void newGame() throws Exception {
        GameHarness.clearSaves();
        g = GameHarness.start();
        g.enterSlot();
    }

    // ----- the shop -----

    private Object shop() throws Exception {
        return g.get("MainApp", "game");
    }

    private int shopInt(String name) throws Exception {
        return ((Integer) g.member(shop(), name)).intValue();
    }

    private boolean open() throws Exception {
        return g.getInt("SmsMenuCanvas", "busy") == 1;
    }

    /** The text the offer shows: its wrapped lines, joined. */
    private String shown() throws Exception {
        // The offer's wrapped lines joined and trimmed can be compared with the whole entry in
        // m_messages.
        String[] lines = (String[]) g.member(shop(), "messageline_array");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            b.append(lines[i]);
        }
        return b.toString().trim();
    }

    private String message(int item) throws Exception {
        // Entries are indexed from 0, so the item opened with digit '2' shows message(1).
        return ((String[]) g.member(shop(), "m_messages"))[item];
    }

    /** Waits for a shop screen: 5 the list, 1 an offer, 3 failed, 4 sent. */
    private void waitShop(final int state) throws Exception {
        g.waitFor("shop screen " + state, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // State alone is not enough: it is only meaningful while the shop is up.
                return open() && shopInt("m_state") == state;
            }
        }, 20000);
    }

    private void waitClosed() throws Exception {
        g.waitFor("the shop to close", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return !open();
            }
        }, 10000);
        // The extra frames let the game run after the shop closes before a test reads its fields.
        g.frames(4);
    }

    /** Waits for a pop-up offer and returns the item it offers. */
    private int offer() throws Exception {
        waitShop(1);
        g.frames(2);
        return shopInt("cursor");
    }

    /** Line id of the in-game text bank, as the pause panel draws it. */
    private String text(int id) throws Exception {
        return (String) g.call("Renderer", "string", new Class[] {int.class}, new Object[] {new Integer(id)});
    }

    /** Makes the stand-in's next send end paid: only a test does this. */
    private void paid() throws Exception {
        g.call("SmsSender", "answerPaidForTest", new Class[0], new Object[0]);
    }

    /** Buys an item of the shop's list, paid. */
    private void buy(char item) throws Exception {
        // paid() comes first so this one send ends paid; '*' opens the list, the digit opens the
        // item's offer and OK sends it.
        paid();
        g.press('*');
        g.press(item);
        g.press(OK);
        waitShop(4);
        waitClosed();
    }

    // ----- the game -----

    private int health() throws Exception {
        byte[] b = g.slot();
        // Health is bytes 2 and 3 of the slot, low byte first, read as a signed short: bytes 3 and
        // 0 give 3.
        return (short) (b[2] & 255 | b[3] << 8);
    }

    private boolean dying() throws Exception {
        // extraC equal to 3 is taken as the hero dying.
        return g.memberInt(g.hero(), "extraC") == 3;
    }

    /** A message box is open (game flag 0x80). */
    private boolean talking() throws Exception {
        return (g.getInt("GameCanvas", "uiFlags") & 0x80) != 0;
    }

    private void closeMessage() throws Exception {
        g.waitFor("a message", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // The shop must also be closed, or FIRE would go to it instead of the message box.
                return talking() && !open();
            }
        }, 10000);
        g.frames(2);
        g.press(FIRE);
        g.frames(2);
    }

    /** Up the right side of the wall and left towards the monster, which sees the hero there. */
    private void meetMonster() throws Exception {
        g.walk(RIGHT, 312);
        g.walk(UP, 220);
        g.walk(LEFT, 250);
    }

    private void pause() throws Exception {
        g.press(OK);
        // Screen 11 is the pause panel; screen 1, waited for in equip, is play.
        g.waitForScreen(11);
        g.frames(2);
    }

    /** In the pause panel's equipment list, equips the weapon or quick item that many rows down. */
    private void equip(int rows) throws Exception {
        pause();
        // FIRE enters the list, the DOWNs reach the row, two FIREs pick and equip it, and two
        // BACKs return to play.
        g.press(FIRE);
        for (int i = 0; i < rows; i++) {
            g.press(DOWN);
        }
        g.press(FIRE);
        g.press(FIRE);
        g.press(BACK);
        g.press(BACK);
        g.waitForScreen(1);
    }

    /** The axe, in the top right corner, taken and in hand. */
    private void takeTheAxe() throws Exception {
        g.walk(RIGHT, 330);
        g.walk(UP, 40);
        closeMessage();
        // Bit 1 of slot byte 0 marks the axe as owned, and slot byte 5 equal to 1 means it is in
        // hand.
        assertTrue("the axe is owned", (g.slot()[0] & 2) != 0);
        equip(1);
        assertEquals("the axe in hand", 1, g.slot()[5]);
    }

    /** The level's monster while it is active, or null. */
    private Object monster() throws Exception {
        Object[] u = (Object[]) g.get("GameCanvas", "units");
        // Index 0 is skipped; a unit counts when bit 8 of stateFlags is set and its category is 1.
        for (int i = 1; u != null && i < u.length; i++) {
            if ((g.memberInt(u[i], "stateFlags") & 8) != 0 && g.memberInt(u[i], "category") == 1) {
                return u[i];
            }
        }
        return null;
    }

    /** Strikes that hurt the monster. */
    private int blows;

    /** Turns to the monster and strikes while it is in reach, until it is struck down or an offer opens. */
    private void fight() throws Exception {
        // At most 150 rounds, and an open offer ends the loop so the caller can answer it.
        for (int i = 0; i < 150 && !open(); i++) {
            Object m = monster();
            if (m != null && g.memberInt(m, "hitPoints") <= 0) {
                return;
            }
            if (m == null) {
                g.frames(2);
                continue;
            }
            // Positions are shifted right by 8 to compare with the hero's: a posX of 25600 is 100.
            int dx = (g.memberInt(m, "posX") >> 8) - g.heroX();
            int dy = (g.memberInt(m, "posY") >> 8) - g.heroY();
            // Direction codes are 0 up, 1 right, 2 down and 3 left, picked by the larger gap: dx
            // -30, dy 10 gives left.
            int face = Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? 3 : 1) : (dy < 0 ? 0 : 2);
            // The reach boxes extend further to the sides than up or down: 38 sideways against 40
            // vertically within a narrower band.
            boolean reach = face == 0 ? dx > -20 && dx < 20 && dy > -40
                    : face == 2 ? dx > -20 && dx < 20 && dy < 40
                    : face == 1 ? dx < 38 && dy > -24 && dy < 20 : dx > -38 && dy > -24 && dy < 20;
            if (reach && face == g.memberInt(g.hero(), "facingDir")) {
                int hp = g.memberInt(m, "hitPoints");
                g.press(FIRE);
                // Only a strike that lowers hitPoints counts as a blow.
                if (g.memberInt(m, "hitPoints") < hp) {
                    blows++;
                }
            } else {
                // turn, or step, towards it
                g.press(face == 0 ? UP : face == 1 ? RIGHT : face == 2 ? DOWN : LEFT);
            }
        }
    }

    // ----- the jobs -----

    @Test
    public void starHashOrThePauseTabOpenTheListWhichMovesPicksAndGoesBack() throws Exception {
        newGame();
        g.press('*');
        waitShop(5);
        assertEquals(0, shopInt("cursor"));
        g.press(DOWN);
        g.press(DOWN);
        assertEquals(2, shopInt("cursor"));
        g.press(UP);
        g.press(UP);
        g.press(UP);
        // With four items, up from 0 wraps to 3.
        assertEquals("up from the first item wraps to the last", 3, shopInt("cursor"));
        g.press('2');
        assertEquals("a digit opens that item's offer", 1, shopInt("m_state"));
        assertEquals(message(1), shown());
        g.press(BACK);
        waitShop(5);
        g.press(BACK);
        waitClosed();
        g.press('#');
        waitShop(5);
        g.press(BACK);
        waitClosed();
        // the pause panel's last tab
        pause();
        for (int i = 0; i < 6; i++) {
            g.press(DOWN);
        }
        // Bits 20 to 23 of panelState hold the selected tab; six DOWNs reach tab 6, the shop.
        assertEquals("the shop tab", 6, g.getInt("GameCanvas", "panelState") >> 20 & 15);
        g.press(FIRE);
        waitShop(5);
        g.press(BACK);
        waitClosed();
        // Closing the shop opened from the panel returns to the panel, not to play.
        assertEquals("back in the pause panel", 11, g.getInt("GameCanvas", "nextScreen"));
    }

    @Test
    public void anOfferShowsItsTextAndTheUnpaidSendBringsTheListBack() throws Exception {
        newGame();
        g.press('*');
        g.press('1');
        waitShop(1);
        assertEquals(message(0), shown());
        g.press(DOWN);
        // A DOWN scrolls only longer text; this offer fits, so the scroll index stays 0.
        assertEquals("the text fits: nothing to scroll", 0, shopInt("m_scrollIndex"));
        g.press(OK);
        // An unpaid send shows the failed screen (3) and then the list, with the cursor on the
        // item offered.
        waitShop(3);
        waitShop(5);
        assertEquals("the list, at the item offered", 0, shopInt("cursor"));
        g.press(BACK);
        waitClosed();
        // Nothing is granted: the unlimited-bullets lock stays 0 and slot byte 18 stays 0.
        assertEquals(0, g.getInt("HeroSprite", "locked"));
        assertEquals(0, g.slot()[18]);
    }

    @Test
    public void theFirstBoxOfBulletsAndAmmunitionDownToTwoPopUpOffers() throws Exception {
        newGame();
        g.walk(DOWN, 440);
        g.walk(LEFT, 108);
        assertEquals("the first box, with no silver bullets", 1, offer());
        assertEquals(message(1), shown());
        g.press(BACK);
        waitClosed();
        closeMessage();
        g.walk(RIGHT, 252);
        assertEquals("one round in the pistol", 1, g.slot()[12]);
        equip(1); // the pistol
        equip(2); // the bullets as the quick item
        for (int i = 0; i < 12 && !open(); i++) {
            g.press(FIRE);
            g.frames(6);
        }
        // Firing spends rounds until two are left, which pops up offer 0.
        assertEquals("two rounds left", 0, offer());
        assertEquals(2, g.slot()[12]);
        g.press(OK);
        waitShop(3);
        waitClosed();
        assertTrue("play goes on", !dying() && g.getInt("GameCanvas", "nextScreen") == 1);
    }

    @Test
    public void theFirstKillWithTheAxePopsUpTheThunderAxeOffer() throws Exception {
        newGame();
        takeTheAxe();
        g.walk(LEFT, 250);
        while (true) {
            fight();
            // An offer other than the thunder axe here is the medkit offer at health 1; it is
            // declined and the fight goes on.
            if (!open() || shopInt("cursor") == 2) {
                break;
            }
            g.press(BACK); // health 1: the medkit offer
            waitClosed();
        }
        assertEquals("the thunder axe", 2, offer());
        assertEquals(0, g.memberInt(monster(), "hitPoints"));
        // The offer comes only with the kill, after at least two counted blows with the plain axe.
        assertTrue("the plain axe needs more than one blow", blows >= 2);
        assertEquals(message(2), shown());
        g.press(BACK);
        waitClosed();
    }

    @Test
    public void healthOneAndDeathPopUpOffersAndTheDeclinedReviveLetsTheHeroDie() throws Exception {
        newGame();
        meetMonster();
        assertEquals("health 1 and no medkit", 3, offer());
        assertEquals(1, health());
        assertEquals(message(3), shown());
        g.press(BACK);
        waitClosed();
        // Declining the health offer leads on to the revive offer at health 0, and the hero does
        // not start dying until it is declined too.
        assertEquals("death: the revive", 7, offer());
        assertEquals(0, health());
        assertTrue("not dying while the offer is up", !dying());
        g.press(BACK);
        waitClosed();
        assertTrue(dying());
    }

    @Test
    public void paidSendsGrantTheItemsAndTheSaveKeepsThem() throws Exception {
        newGame();
        assertEquals("手枪子弹", text(14));
        buy('1');
        assertEquals("unlimited bullets", 1, g.getInt("HeroSprite", "locked"));
        assertEquals(100, g.slot()[18]);
        assertEquals("the pause panel's name for them", "无限子弹", text(14));
        buy('2');
        assertEquals("a pack of silver bullets", 1, g.slot()[19]);
        buy('4');
        // Item 4 sets HeroSprite.paused and slot byte 20 to 12.
        assertEquals("the better medkit", 1, g.getInt("HeroSprite", "paused"));
        assertEquals(12, g.slot()[20]);
        g.press('*');
        g.press('1');
        // Buying an item already held shows a different text in place of the offer, and OK just
        // closes it.
        assertEquals("您已经购买过此道具", shown());
        g.press(OK);
        waitClosed();
        // the pause panel's save tab
        pause();
        // Four DOWNs reach the save tab; FIRE saves and the message that follows is closed.
        for (int i = 0; i < 4; i++) {
            g.press(DOWN);
        }
        g.press(FIRE);
        closeMessage();
        g.frames(6);
        g.stop();
        // Started without clearing saves: the bought items are back only once the slot is entered.
        g = GameHarness.start();
        g.menu(10);
        assertEquals("a fresh start holds nothing bought", 0, g.getInt("HeroSprite", "locked"));
        g.enterSlot();
        assertEquals(1, g.getInt("HeroSprite", "locked"));
        assertEquals(1, g.getInt("HeroSprite", "paused"));
        assertEquals(1, g.slot()[19]);
        assertEquals(12, g.slot()[20]);
    }

    @Test
    public void thePaidThunderAxeStrikesDownWithLightning() throws Exception {
        newGame();
        takeTheAxe();
        assertEquals("斧子", text(7));
        buy('3');
        assertEquals(1, g.getInt("HeroSprite", "nearTarget"));
        assertEquals("雷霆之斧", text(7));
        g.walk(LEFT, 250);
        Object m = null;
        while (m == null || g.memberInt(m, "hitPoints") > 0) {
            fight();
            m = monster();
            if (open()) {
                g.press(BACK); // health 1: the medkit offer
                waitClosed();
            }
        }
        // The thunder axe needs one blow, draws a bolt (boltEndY above 0) and brings no axe-kill
        // offer.
        assertEquals("one blow", 1, blows);
        assertTrue("the bolt's end at the monster", g.getInt("MainApp", "boltEndY") > 0);
        assertTrue("no axe-kill offer for the thunder axe", !open());
    }

    @Test
    public void aPaidReviveRestoresHealthAndPlayGoesOn() throws Exception {
        newGame();
        meetMonster();
        offer();
        g.press(BACK);
        waitClosed();
        assertEquals(7, offer());
        paid();
        g.press(OK);
        waitShop(4);
        waitClosed();
        // A paid revive sets health to 3 and play continues on screen 1.
        assertEquals(3, health());
        assertTrue(!dying());
        assertEquals(1, g.getInt("GameCanvas", "nextScreen"));
    }

    // ----- rules the jobs rest on -----

    @Test
    public void anUnpaidReviveLetsTheHeroDieToo() throws Exception {
        newGame();
        meetMonster();
        offer();
        g.press(BACK);
        waitClosed();
        assertEquals(7, offer());
        g.press(OK);
        waitShop(3);
        waitClosed();
        assertTrue(dying());
        g.press('*');
        // While the hero is dying, '*' does not open the shop.
        assertTrue("no shop while dying", !open());
    }

    @Test
    public void theThunderAxeIsNotSoldWithoutTheAxe() throws Exception {
        newGame();
        paid();
        g.press('*');
        g.press('3');
        g.press(OK);
        g.frames(6);
        // Without the axe, OK on the thunder axe offer sends nothing and the offer stays; two
        // BACKs close it.
        assertEquals("nothing is sent: the offer stays", 1, shopInt("m_state"));
        g.press(BACK);
        g.press(BACK);
        waitClosed();
        assertEquals(0, g.getInt("HeroSprite", "nearTarget"));
    }

    @Test
    public void unlimitedBulletsSpendNoRoundsSoTheAmmunitionOfferNeverComes() throws Exception {
        newGame();
        buy('1');
        g.walk(DOWN, 440);
        g.walk(RIGHT, 252);
        closeMessage();
        equip(1);
        for (int i = 0; i < 6; i++) {
            g.press(FIRE);
            g.frames(6);
        }
        // With unlimited bullets, six shots leave the single round where it was, so no ammunition
        // offer opens.
        assertEquals(1, g.slot()[12]);
        assertTrue(!open());
        pause();
        g.press(DOWN); // items: the bullets, used from the list
        g.press(FIRE);
        g.press(FIRE);
        // Using the bullets from the item list adds 6 to that round: 1 becomes 7.
        assertEquals("a box on top of the round, under the ceiling of 100", 7, g.slot()[12]);
    }

    @Test
    public void aKeyReleasedWhileAnOfferIsUpIsNotHeldAfterIt() throws Exception {
        newGame();
        g.walk(DOWN, 440);
        g.walk(LEFT, 108); // held until the offer opens, released while it is up
        assertEquals(1, offer());
        g.press(BACK);
        waitClosed();
        // A key released while the offer was up is not left held afterwards: keyState is 0 and the
        // hero's x stays the same over ten frames.
        assertEquals("no key held", 0, g.getInt("Renderer", "keyState"));
        closeMessage();
        int x = g.heroX();
        g.frames(10);
        assertEquals("the hero stands", x, g.heroX());
    }
}

/*
 * Drives the game's SMS purchase screens through the emulator: the full-version offer shown when
 * continuing past the third level, and the revive offer when the clock runs out, each unpaid and
 * paid. Class setup starts the MIDlet once and keeps the game logic and the object holding the
 * screens' Commands for every test. Before each test the Connection flags are reset and the game
 * is taken back to the menu, so each test starts unpaid. The paid full-version test puts
 * SaveStore's secondary value back to 0 at its end, so tests run after it still find nothing
 * bought.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The SMS purchase screens: full version after the third level and revive at 0 s, unpaid and paid. */
public class PurchaseTest {
	/**
	 * The canvas's gameLogic object, read once and shared by all tests.
	 */
	private static Object game;
	/**
	 * Holds the screens' Commands as fields named "back" and "confirm", which command() looks up
	 * by name.
	 */
	private static Object screens;

	@BeforeClass
	public static void startMidlet() throws Exception {
		startToMenu(LEFT_SOFT);
		game = get(canvas, "gameLogic");
		screens = get(get(midletClass("com.bf.midlet.BF_MIDlet"), "instance"), "screens");
	}

	@Before
	public void unpaid() throws Exception {
		// Cleared before every test so that a paid test does not leave later tests paid.
		Connection.paid = false;
		// Counts from zero so the paid test's check of two sends counts only its own.
		Connection.sent = 0;
		// Waits for the canvas before toMenu, so navigation goes to the game canvas and not to a
		// purchase Form.
		waitFor("the canvas", () -> current() == canvas);
		toMenu();
	}

	private static String formText() {
		// Expects a Form whose first item is a StringItem; call it only after waiting for a Form,
		// or the casts fail.
		return ((StringItem) ((Form) current()).get(0)).getText();
	}

	private static void command(String name) {
		// Fires the named Command on the displayable now shown, as a menu choice would.
		display.commandAction((Command) get(screens, name), current());
	}

	/** Continues from a saved fourth level (level 3) with nothing bought. */
	private static void continueAtLevelThree() throws Exception {
		// Saves level 3 as reached; with menuSelection 1 the FIRE press below continues from
		// there.
		call(call(midletClass("unnamed.GameConfig"), "getInstance"), "setMaxLevel", 3);
		Object menu = get(canvas, "menu");
		set(menu, "menuSelection", 1);
		press(FIRE);
		waitFor("the purchase screen", () -> current() instanceof Form);
	}

	/** Lets the clock run out in a new game. */
	private static void reachZeroSeconds() throws Exception {
		newGame();
		set(game, "timeLeft", 1);
		waitFor("the revive screen", () -> current() instanceof Form);
	}

	@Test
	public void fullVersionScreenAfterTheThirdLevelReturnsToTheMenu() throws Exception {
		continueAtLevelThree();
		String text = formText();
		// The text is the assertion message, so a failure shows what the form said; the check
		// covers both the product name and the price line.
		assertTrue(text, text.contains("正式版") && text.contains("共 2 条,合计 4 元"));
		// Waits until musicState is no longer 400, the value the paid test waits for when play
		// resumes.
		waitFor("the music to stop", () -> musicState() != 400);
		command("back");
		waitFor("the main menu", () -> current() == canvas && state() == MENU);
		set(get(canvas, "menu"), "menuSelection", 1);
		press(FIRE);
		waitFor("the purchase screen again", () -> current() instanceof Form);
		command("back");
		waitFor("the main menu", () -> current() == canvas && state() == MENU);
	}

	@Test
	public void reviveScreenAtZeroSecondsReturnsToGameOverWhoseRightSoftGoesToTheMenu() throws Exception {
		reachZeroSeconds();
		assertTrue(formText().contains("复活"));
		command("back");
		// screenState 4 is the state this test waits for as game over.
		waitFor("game over", () -> (Integer) get(game, "screenState") == 4);
		press(RIGHT_SOFT);
		waitFor("the main menu", () -> state() == MENU);
	}

	@Test
	public void failedSendSaysSoAndLeavesOnlyReturn() throws Exception {
		continueAtLevelThree();
		command("confirm");
		// With paid false the confirm fails, and the form text is replaced by the failure text.
		waitFor("the failure", () -> formText().equals("发送失败!"));
		java.util.Vector commands = (java.util.Vector) call(current(), "getCommands");
		// After a failure exactly one Command is left, and it is back; confirm is gone.
		assertEquals(1, commands.size());
		assertEquals(get(screens, "back"), commands.elementAt(0));
		// A secondary value of 0 means nothing was recorded as bought; the paid test checks it is
		// nonzero afterwards.
		assertEquals(0, call(call(midletClass("unnamed.SaveStore"), "getInstance"), "getSecondary"));
		command("back");
		waitFor("the main menu", () -> current() == canvas && state() == MENU);
	}

	@Test
	public void paidFullVersionIsKeptAndPlayGoesOnAtTheNewLevel() throws Exception {
		Connection.paid = true;
		continueAtLevelThree();
		command("confirm");
		waitFor("play at level 3", () -> current() == canvas && state() == GAME);
		// The paid confirm sent two messages.
		assertEquals(2, Connection.sent);
		assertNotEquals(0, call(call(midletClass("unnamed.SaveStore"), "getInstance"), "getSecondary"));
		assertEquals(3, get(game, "level"));
		waitFor("the music again", () -> musicState() == 400);
		toMenu();
		press(FIRE); // continue: no purchase screen once bought
		waitFor("play", () -> state() == GAME);
		assertEquals(canvas, current());
		set(call(midletClass("unnamed.SaveStore"), "getInstance"), "secondary", 0);
	}

	@Test
	public void paidReviveGivesTheClockBackAndPlayGoesOn() throws Exception {
		Connection.paid = true;
		reachZeroSeconds();
		command("confirm");
		waitFor("the clock given back", () -> !(Boolean) get(game, "lowTimeWarned"));
		// 90 is the clock cap at level 0, as RulesTest shows with 87 at level 3.
		assertEquals(90, get(game, "timeLeft"));
		waitFor("play", () -> current() == canvas && state() == GAME);
		// screenState 1 is the state RulesTest sees during normal play.
		assertEquals(1, get(game, "screenState"));
	}
}

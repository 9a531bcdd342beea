/*
 * Plays through the emulated MIDlet with its frame loop running. The class setup answers the sound
 * question with the left soft key, so sound is on. Because the tests share one MIDlet and one game
 * object, each test first reaches the state it needs through toMenu, newGame or toPlay, then
 * presses keys and reads fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Play from the main menu and back, in the MIDlet as MicroEmulator starts it, with its frame loop running. */
public class PlayTest {
	private static Class<?> midletClass;
	private static Object game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		startToMenu(LEFT_SOFT);
		midletClass = midletClass("com.bf.midlet.BF_MIDlet");
		game = get(canvas, "gameLogic");
	}

	private static void toPlay() throws Exception {
		// A running game is reused only in live play (screenState 1) with no question pending
		// (-1). Zeroing introStartTime then ends the level intro at once.
		if (state() != GAME || (Integer) get(game, "screenState") != 1 || (Integer) get(game, "pendingAction") != -1) {
			toMenu();
			newGame();
		}
		set(game, "introStartTime", 0L);
		waitFor("live play", () -> (Integer) get(game, "screenSubState") == 2);
	}

	@Test
	public void musicPlaysWhileTheSoundSwitchIsOn() throws Exception {
		toMenu();
		waitFor("the music after the sound question", () -> musicState() == 400); // Player.STARTED
		// The volume MainCanvas requests is read back from the player's volume table.
		assertEquals(100, ((int[]) get(midletClass("unnamed.AudioPlayer"), "volumes"))[0]); // as MainCanvas asks
		Object menu = get(canvas, "menu");
		set(menu, "menuSelection", 3);
		press(FIRE);
		press(RIGHT_SOFT);
		waitFor("the music to stop", () -> musicState() != 400);
		press(FIRE);
		press(LEFT_SOFT);
		waitFor("the music again", () -> musicState() == 400);
	}

	@Test
	public void newGameLoadsThenOffersTheTutorialWhosePagesTurn() throws Exception {
		toMenu();
		Object config = call(midletClass("unnamed.GameConfig"), "getInstance");
		// A nonzero max level makes the menu ask about deleting the save, and confirming resets
		// the max level to 0.
		call(config, "setMaxLevel", 2);
		Object menu = get(canvas, "menu");
		set(menu, "menuSelection", 0);
		press(FIRE);
		assertEquals(0, get(menu, "subState")); // 删除存档?
		press(RIGHT_SOFT);
		assertEquals(-1, get(menu, "subState"));
		press(FIRE);
		press(LEFT_SOFT);
		assertEquals(1, get(midletClass("unnamed.LoadingScreen"), "mode"));
		assertEquals(0, call(config, "getMaxLevel"));
		waitFor("the tutorial question", () -> state() == GAME && (Integer) get(game, "pendingAction") == 1);
		press(LEFT_SOFT);
		assertEquals(0, get(game, "screenSubState"));
		press(LEFT_SOFT);
		assertEquals(1, ((int[]) get(get(midletClass("unnamed.Engine"), "textDrawer"), "currentPages"))[0]);
		press(RIGHT_SOFT);
		assertEquals(1, get(game, "screenSubState"));
		waitFor("live play after the level intro", () -> (Integer) get(game, "screenSubState") == 2);
	}

	@Test
	public void aSecondNewGameKeepsItsClockWhileTheTutorialQuestionIsUp() throws Exception {
		toPlay();
		toMenu();
		toTutorialQuestion();
		// After more than two seconds with the tutorial question up, the clock must still read 90
		// and the score 0.
		Thread.sleep(2500);
		assertEquals(90, get(game, "timeLeft"));
		assertEquals(0, get(game, "score"));
	}

	@Test
	public void cursorMovesWithArrowsAndDigitsAndWraps() throws Exception {
		toPlay();
		set(game, "cursorRow", 0);
		set(game, "cursorCol", 0);
		// Each triple is a key and the expected row and column. On the 7 by 8 board, row 0 up
		// wraps to 6, row 6 down wraps to 0, column 0 left wraps to 7, and column 7 right wraps to
		// 0.
		int[][] steps = { { UP, 6, 0 }, { '2', 5, 0 }, { DOWN, 6, 0 }, { '8', 0, 0 }, { LEFT, 0, 7 }, { '4', 0, 6 },
				{ RIGHT, 0, 7 }, { '6', 0, 0 } };
		for (int[] step : steps) {
			press(step[0]);
			assertEquals("row after key " + step[0], step[1], get(game, "cursorRow"));
			assertEquals("column after key " + step[0], step[2], get(game, "cursorCol"));
		}
	}

	@Test
	public void selectThenDirectionSwapsGemsAndARunScores() throws Exception {
		toPlay();
		// The frame loop is held so the board can be rewritten without a frame running in between.
		hold();
		int[][][] board = (int[][][]) get(game, "board");
		// Row 3 reads 0 0 2 0, so swapping the 2 at column 2 right lines up three 0s in columns 0
		// to 2. The shifted pattern of the other rows leaves no run of three in any row or column.
		String[] rows = { "02461350", "13502461", "24613502", "00204613", "46135024", "50246135", "61350246" };
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 8; col++) {
				board[row][col][0] = rows[row].charAt(col) - '0';
				board[row][col][3] = board[row][col][4] = board[row][col][5] = board[row][col][6] = 0;
			}
		}
		set(game, "score", 0);
		set(game, "cursorRow", 3);
		set(game, "cursorCol", 2);
		release();
		pressDigit(5);
		assertTrue((Boolean) get(game, "swapSelected"));
		press(RIGHT);
		waitFor("the run to score", () -> (Integer) get(game, "score") >= 30);
	}

	@Test
	public void itemKeysGiveHintHammerAndTime() throws Exception {
		toPlay();
		pressDigit(1);
		assertEquals(1, get(game, "hintCount"));
		waitFor("a settled board", () -> (Boolean) call(game, "isBoardSettled"));
		pressDigit(3);
		assertTrue((Boolean) get(game, "hammerActive"));
		press(FIRE); // strikes at once
		waitFor("the hammer to strike", () -> !(Boolean) get(game, "hammerActive"));
		assertEquals(1, get(game, "hammerCount"));
		set(game, "timeLeft", 30);
		// With 30 seconds set, the clock item must raise the time to at least 49.
		pressDigit(9);
		assertEquals(1, get(game, "clockCount"));
		assertTrue((Integer) get(game, "timeLeft") >= 49);
	}

	@Test
	public void pauseMenuResumesShowsHelpSetsSoundAndReturnsToTheMenu() throws Exception {
		toPlay();
		press(RIGHT_SOFT);
		assertEquals(2, get(game, "screenState"));
		press(FIRE); // 继续游戏
		assertEquals(1, get(game, "screenState"));
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE); // 帮助
		assertEquals(1, get(game, "optionState"));
		press(RIGHT_SOFT);
		assertEquals(-1, get(game, "optionState"));
		press(DOWN);
		press(FIRE); // 开启音效?
		press(RIGHT_SOFT);
		assertEquals(false, get(midletClass, "soundEnabled"));
		waitFor("the music to stop", () -> musicState() != 400);
		press(FIRE);
		press(LEFT_SOFT);
		assertEquals(true, get(midletClass, "soundEnabled"));
		waitFor("the music again", () -> musicState() == 400);
		press(DOWN);
		press(FIRE); // 返回主菜单?
		// pendingAction 0 is the return-to-menu question. Right soft answers no and leaves the
		// pause menu up; left soft answers yes and starts loading mode 3.
		assertEquals(0, get(game, "pendingAction"));
		press(RIGHT_SOFT);
		assertEquals(-1, get(game, "pendingAction"));
		assertEquals(2, get(game, "screenState"));
		press(FIRE);
		press(LEFT_SOFT);
		assertEquals(3, get(midletClass("unnamed.LoadingScreen"), "mode"));
		waitFor("the main menu", () -> state() == MENU);
	}

	@Test
	public void pauseAppAndHidingTheCanvasPauseAGameInPlay() throws Exception {
		toPlay();
		// Both pauseApp and showing another Displayable, which makes the canvas call hideNotify,
		// must pause live play. screenState is set back to 1 between the two checks.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertEquals(2, get(game, "screenState"));
		set(game, "screenState", 1);
		display.setCurrent(new Form("call"));
		waitFor("the game to pause", () -> (Integer) get(game, "screenState") == 2);
		display.setCurrent((javax.microedition.lcdui.Displayable) canvas);
		waitFor("the canvas", () -> current() == canvas);
		press(FIRE);
		assertEquals(1, get(game, "screenState"));
	}

	@Test
	public void clearedLevelIsSavedAndContinueStartsIt() throws Exception {
		toPlay();
		// Filling every cleared count with 3 ends the level by itself, after which level 1 should
		// be saved as the max level.
		java.util.Arrays.fill((int[]) get(game, "clearedCounts"), 3);
		waitFor("the next level", () -> (Integer) get(game, "level") == 1);
		Object config = call(midletClass("unnamed.GameConfig"), "getInstance");
		assertEquals(1, call(config, "getMaxLevel"));
		toMenu();
		assertEquals(1, get(get(canvas, "menu"), "menuSelection"));
		set(game, "level", 0);
		// Level was set to 0 just before, so reaching level 1 shows that continue loads the saved
		// level.
		press(FIRE);
		waitFor("the saved level", () -> state() == GAME && (Integer) get(game, "level") == 1);
		assertFalse((Integer) get(game, "screenState") == 4);
	}
}

/*
 * Checks the gameplay rules of BubbleGame by stepping it frame by frame against a clock the test
 * controls through Engine.currentTime. Class setup starts one game and holds its loop; before each
 * test the clock jumps forward, the level is reset to 0 and every timer is stamped with the new
 * time, so earlier tests' timers cannot fire. lay writes a board from digit strings, swap selects
 * a gem and moves it, and the tests advance time with frame and read the game's fields. Scores are
 * 10 a gem and double for the target type, so three gems score 30, or 60 when lucky.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play, one frame at a time: the frame loop is held and each test runs BubbleGame's
 * processInput, updateLogic and paint itself on a board it lays out.
 */
public class RulesTest {
	/** No run of three anywhere: type (row + 2 * column) % 7. */
	private static final String[] PLAIN = { "02461350", "13502461", "24613502", "35024613", "46135024", "50246135",
			"61350246" };
	/** PLAIN with two swaps that each make a run: (3,2)-(3,3) across, type 0, and (2,5)-(3,5) down, type 6. */
	private static final String[] RUNS = { "02461650", "13502661", "24613502", "00204613", "46135024", "50246135",
			"61350246" };

	/**
	 * The one game every test plays, reset by newLevel.
	 */
	private static Object game;
	/**
	 * The test's clock in milliseconds; every frame is given this value or a later one, so time
	 * only moves forward.
	 */
	private static long time;

	@BeforeClass
	public static void startPlay() throws Exception {
		startToMenu(RIGHT_SOFT);
		game = newGame();
		// The loop is held before the clock is read, so only the tests' own frames move the board.
		hold();
		time = (Long) get(midletClass("unnamed.Engine"), "currentTime");
	}

	@Before
	public void newLevel() {
		set(game, "level", 0);
		// A 100000 ms jump puts every earlier timer far in the past before the level is reset.
		time += 100000;
		set(midletClass("unnamed.Engine"), "currentTime", time);
		// Runs after currentTime is set, so anything resetLevel stamps uses the new time.
		call(game, "resetLevel");
		set(game, "lastTickTime", time);
		set(game, "lastDeadCheckTime", time);
		set(game, "timeLeft", 50);
	}

	private static void lay(String[] rows) {
		// Each cell is an int array; index 0 holds the gem type.
		int[][][] board = (int[][][]) get(game, "board");
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < rows[row].length(); col++) {
				// Digits map straight to types, so '7' gives the bonus item's type 7.
				board[row][col][0] = rows[row].charAt(col) - '0';
				// Indices 3 to 6 are zeroed so nothing from an earlier board carries over.
				for (int i = 3; i <= 6; i++) {
					board[row][col][i] = 0;
				}
			}
		}
		set(game, "needsCheck", true);
	}

	private static int type(int row, int col) {
		// Reads index 0, the gem type, as lay writes it.
		return ((int[][][]) get(game, "board"))[row][col][0];
	}

	private static int score() {
		return (Integer) get(game, "score");
	}

	/** Frames 60 ms apart until the score moves or the count runs out. */
	private static void framesUntilScored(int count) {
		// Stops at the first scoring frame, so the score of a single clearing is seen; 8 frames
		// span at most 480 ms.
		for (int i = 0; i < count && score() == 0; i++) {
			time += 60;
			frame(game, time);
		}
	}

	/**
	 * The cursor is set directly; both frames run at the same time, so only the input is processed
	 * and no clock passes.
	 */
	private static void swap(int row, int col, int direction) throws InterruptedException {
		set(game, "cursorRow", row);
		set(game, "cursorCol", col);
		press(FIRE);
		frame(game, time);
		press(direction);
		frame(game, time);
	}

	@Test
	public void runsAcrossAndDownClearScoreAndAddASecondEach() throws Exception {
		lay(RUNS);
		// RUNS has no run before the swap, so any score comes from the swap.
		assertFalse((Boolean) call(midletClass("unnamed.BubbleGame"), "hasTriple", get(game, "board")));
		set(game, "targetGemType", 5);
		// Row 3 "00204613" becomes "00024613": three 0s score 30 and add 3 seconds, 50 to 53.
		swap(3, 2, RIGHT);
		framesUntilScored(8);
		assertEquals(30, score());
		assertEquals(53, get(game, "timeLeft"));
		assertEquals(3, ((int[]) get(game, "clearedCounts"))[0]);

		newLevel();
		lay(RUNS);
		set(game, "targetGemType", 6); // the lucky type scores double
		// Moving (3,5)'s 6 up puts 6s in rows 0 to 2 of column 5; type 6 is the target, so 3 gems
		// score 60.
		swap(3, 5, UP);
		framesUntilScored(8);
		assertEquals(60, score());
		assertEquals(3, ((int[]) get(game, "clearedCounts"))[6]);
	}

	@Test
	public void swapThatMakesNoRunSlidesBack() throws Exception {
		lay(PLAIN);
		swap(0, 0, RIGHT);
		// Right after the swap the types have traded places: (0,0) was 0 and (0,1) was 2.
		assertEquals(2, type(0, 0));
		assertEquals(0, type(0, 1));
		framesUntilScored(8);
		// No run forms, so within 8 frames the pair slides back and no swap stays pending.
		assertEquals(0, type(0, 0));
		assertEquals(2, type(0, 1));
		assertEquals(0, score());
		assertEquals(0, get(game, "swapPending"));
	}

	@Test
	public void selectionWrapsWithoutSwappingAtTheEdge() throws Exception {
		lay(PLAIN);
		swap(0, 0, LEFT);
		// LEFT from column 0 wraps the cursor to column 7 and moves no gem.
		assertEquals(7, get(game, "cursorCol"));
		assertEquals(0, type(0, 0));
		assertEquals(0, type(0, 7));
		assertEquals(0, get(game, "swapPending"));
	}

	@Test
	public void hintMarksGemsThatCanMakeARunTwicePerLevel() throws Exception {
		lay(RUNS);
		pressDigit(1);
		frame(game, time);
		int[][] tips = (int[][]) get(game, "tipFlags");
		// (3,3) moved left makes the row-3 run and (2,5) makes the column-5 run; (6,0) makes
		// neither.
		assertEquals(1, tips[3][3]);
		assertEquals(1, tips[2][5]);
		assertEquals(0, tips[6][0]);
		pressDigit(1);
		frame(game, time);
		pressDigit(1);
		frame(game, time);
		// After three presses the count is 0: the third press finds none left.
		assertEquals(0, get(game, "hintCount"));
	}

	@Test
	public void hammerStrikesTheThreeByThreeAroundTheCursorAfterTenSeconds() throws Exception {
		lay(RUNS);
		set(game, "targetGemType", 5);
		set(game, "cursorRow", 3);
		set(game, "cursorCol", 3);
		pressDigit(3);
		frame(game, time);
		// Digit 3 arms the hammer at the cursor.
		assertTrue((Boolean) get(game, "hammerActive"));
		assertEquals(1, get(game, "hammerCount"));
		frame(game, time + 9999);
		// At 9999 ms the hammer has not struck.
		assertEquals(0, score());
		frame(game, time + 10000);
		assertFalse((Boolean) get(game, "hammerActive"));
		int cleared = 0;
		for (int count : (int[]) get(game, "clearedCounts")) {
			cleared += count;
		}
		// The strike clears rows 2 to 4 and columns 2 to 4 around (3,3).
		assertEquals(9, cleared);
		// Of the nine, only (4,4) is type 5: 8 × 10 + 20 = 100.
		assertEquals(100, score()); // one lucky gem (type 5) among the nine
	}

	@Test
	public void hammerOverTheBonusItemScoresNoGemThatFallsInAfterTheStrike() throws Exception {
		lay(PLAIN);
		((int[][][]) get(game, "board"))[2][2][0] = 7;
		set(game, "bonusType", 7);
		set(game, "cursorRow", 3);
		set(game, "cursorCol", 3);
		pressDigit(3);
		frame(game, time);
		frame(game, time + 10000);
		// The score right after the strike; gems that fall in later must not change it.
		int struck = score();
		// Up to 99 frames 60 ms apart until the board settles.
		for (int i = 1; i < 100 && !(Boolean) call(game, "isBoardSettled"); i++) {
			frame(game, time + 10000 + 60 * i);
		}
		assertTrue((Boolean) call(game, "isBoardSettled"));
		assertEquals(struck, score());
		assertEquals(7, type(4, 2)); // the item fell into the struck cells below it
	}

	@Test
	public void clockItemAddsTwentySecondsUpToTheCapTwicePerLevel() throws Exception {
		lay(PLAIN);
		pressDigit(9);
		frame(game, time);
		// Digit 9 adds 20 seconds: 50 becomes 70.
		assertEquals(70, get(game, "timeLeft"));
		set(game, "timeLeft", 80);
		pressDigit(9);
		frame(game, time);
		// 80 + 20 is capped at 90, the cap at level 0.
		assertEquals(90, get(game, "timeLeft"));
		set(game, "timeLeft", 50);
		pressDigit(9);
		frame(game, time);
		// A third press gives nothing: the clock stays at 50.
		assertEquals(50, get(game, "timeLeft"));
	}

	@Test
	public void clockLosesOneSecondPerSecondAndIsCappedAtMaxTimeLessLevel() throws Exception {
		lay(PLAIN);
		frame(game, time + 999);
		// 999 ms is short of a second, so no tick.
		assertEquals(50, get(game, "timeLeft"));
		frame(game, time + 1000);
		assertEquals(49, get(game, "timeLeft"));
		set(game, "level", 3);
		call(game, "adjustTime", 100);
		// At level 3 the cap is 90 − 3 = 87, so adding 100 stops there.
		assertEquals(87, get(game, "timeLeft"));
	}

	@Test
	public void levelIsClearedWhenEveryTypeWasClearedLevelPlusThreeTimesAndTheNextIsSaved() throws Exception {
		lay(PLAIN);
		int[] counts = (int[]) get(game, "clearedCounts");
		// At level 0 each type needs 0 + 3 clears; type 6 at 2 keeps the level going.
		java.util.Arrays.fill(counts, 3);
		counts[6] = 2;
		frame(game, time);
		assertEquals(1, get(game, "screenState"));
		counts[6] = 3;
		frame(game, time);
		// With all seven types at 3, screenState moves to 3.
		assertEquals(3, get(game, "screenState"));
		// 2000 ms later the next level starts, at level 1 with a clock of 90 − 1 = 89, and level 1
		// is saved as reached.
		frame(game, time + 2000);
		assertEquals(1, get(game, "level"));
		assertEquals(1, get(game, "screenSubState"));
		assertEquals(89, get(game, "timeLeft"));
		Object config = call(midletClass("unnamed.GameConfig"), "getInstance");
		assertEquals(1, call(config, "getMaxLevel"));
		set(game, "screenSubState", 2);
	}

	@Test
	public void bonusAntiqueDropsInAfterTenSecondsAndIsKeptWhenItReachesTheBottomRow() throws Exception {
		lay(PLAIN);
		// At 9999 ms no item has dropped, shown by bonusType -1.
		frame(game, time + 9999);
		assertEquals(-1, get(game, "bonusType"));
		frame(game, time + 10000);
		// At 10000 ms the item, type 7, drops into row 0.
		assertEquals(7, get(game, "bonusType"));
		boolean inTopRow = false;
		for (int col = 0; col < 8; col++) {
			inTopRow |= type(0, col) == 7;
		}
		assertTrue(inTopRow);
		((int[][][]) get(game, "board"))[6][2][0] = 7;
		// One frame after the item is put in the bottom row, it is counted as collected in config
		// value 0.
		frame(game, time + 10060);
		Object config = call(midletClass("unnamed.GameConfig"), "getInstance");
		assertEquals(1, ((int[]) call(config, "getValues"))[0]);
		assertTrue((Boolean) get(game, "bonusCollected"));
	}
}

/*
 * Drives the logo, the sound question and the main menu of one emulated MIDlet per JVM, reaching
 * its fields by reflection through Emulator. The class setup starts the MIDlet once. Each test's
 * setup answers the sound question if needed and resets the menu to its top level with the first
 * item selected, so the tests can run in any order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The logo, the sound question and the main menu, in the MIDlet as MicroEmulator starts it. */
public class MenuTest {
	private static Object menu;

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
		menu = get(canvas, "menu");
	}

	@Before
	public void backToMainMenu() throws Exception {
		if (state() != MENU) {
			Object logo = get(canvas, "logo");
			// Answering with the right soft key turns sound off, which the first test checks.
			waitFor("the sound question", () -> (Integer) get(logo, "state") == 1);
			press(RIGHT_SOFT);
			waitFor("the main menu", () -> state() == MENU);
		}
		set(menu, "state", -1);
		set(menu, "subState", -1);
		set(menu, "menuSelection", 0);
	}

	@Test
	public void logosShowForFourSecondsThenSoundQuestionLeadsToMenu() throws Exception {
		// @Before waited out the logos and answered the sound question with the right soft key
		Object logo = get(canvas, "logo");
		assertEquals(1, get(logo, "state"));
		long shown = (Long) get(logo, "nowTime") - (Long) get(logo, "startTime");
		// The lower bound shows the logos were held for four seconds; the upper bound allows for
		// delays in the frame loop and in polling.
		assertTrue("logos shown " + shown + " ms", shown >= 4000 && shown < 5000);
		assertFalse((Boolean) get(midletClass("com.bf.midlet.BF_MIDlet"), "soundEnabled"));
	}

	@Test
	public void menuMovesOverSixItemsWithWrapSkippingContinueWithoutSave() throws Exception {
		// Each pair is a key and the selection expected after it. UP from 0 wraps to 5, DOWN from
		// 0 goes to 2, skipping item 1, and '8', '6', '4', '2' act as down, right, left and up.
		int[][] steps = { { UP, 5 }, { DOWN, 0 }, { DOWN, 2 }, { '8', 3 }, { RIGHT, 4 }, { '6', 5 }, { '6', 0 },
				{ '4', 5 }, { LEFT, 4 }, { '2', 3 }, { '2', 2 }, { '2', 0 } };
		for (int[] step : steps) {
			press(step[0]);
			assertEquals("after key " + step[0], step[1], get(menu, "menuSelection"));
		}
	}

	@Test
	public void helpOpensWithSelectAndRightSoftGoesBack() throws Exception {
		set(menu, "menuSelection", 2);
		pressDigit(5);
		assertEquals(2, get(menu, "state"));
		press(DOWN);
		assertEquals(2, get(menu, "state"));
		press(RIGHT_SOFT);
		assertEquals(-1, get(menu, "state"));
	}

	@Test
	public void wrappedTextPagesHoldEveryLineThatFits() throws Exception {
		Object drawer = get(midletClass("unnamed.Engine"), "textDrawer");
		Graphics g = Image.createImage(240, 320).getGraphics();
		// Three short segments are drawn in a box two font lines high, and the first page is
		// expected to hold two of them.
		call(drawer, "drawWrappedText", g, "一*二*三", 0, 0, 200, 2 * g.getFont().getHeight(), 0, 0);
		assertEquals(2, ((int[]) get(drawer, "pageCounts"))[0]);
	}

	@Test
	public void soundPageSetsTheSoundSwitch() throws Exception {
		Class<?> midletClass = midletClass("com.bf.midlet.BF_MIDlet");
		set(menu, "menuSelection", 3);
		press(FIRE);
		assertEquals(3, get(menu, "state"));
		press(LEFT_SOFT);
		// Left soft answers yes and right soft answers no, and each closes the sound page back to
		// the menu.
		assertEquals(true, get(midletClass, "soundEnabled"));
		assertEquals(-1, get(menu, "state"));
		press(FIRE);
		press(RIGHT_SOFT);
		assertEquals(false, get(midletClass, "soundEnabled"));
	}

	@Test
	public void aboutOpensAndGoesBack() throws Exception {
		set(menu, "menuSelection", 4);
		press(FIRE);
		assertEquals(4, get(menu, "state"));
		press(RIGHT_SOFT);
		assertEquals(-1, get(menu, "state"));
	}

	@Test
	public void keyThreeOpensTheCollectionPage() throws Exception {
		pressDigit(3);
		assertEquals(2, get(menu, "subState"));
		press(RIGHT_SOFT);
		assertEquals(-1, get(menu, "subState"));
	}
}

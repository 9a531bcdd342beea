package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's exit item, in a JVM of its own since it ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitAsksAndLeftSoftEndsTheMidlet() throws Exception {
		startToMenu(RIGHT_SOFT);
		Object menu = get(canvas, "menu");
		set(menu, "menuSelection", 5);
		press(FIRE);
		assertEquals(1, get(menu, "subState"));
		press(RIGHT_SOFT);
		assertEquals(-1, get(menu, "subState"));
		assertEquals(MENU, state());
		press(FIRE);
		press(LEFT_SOFT);
		assertFalse((Boolean) get(canvas, "running"));
		waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}

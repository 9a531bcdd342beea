/*
 * Base for screens, with empty reset, input, logic and paint hooks that subclasses override, and
 * key checks through KeyInput.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 界面基类: 屏幕尺寸 screenWidth/screenHeight 来自 Engine, 按键来自 KeyInput
 */
public abstract class BaseScreen extends Engine {

	public void reset() {
	}

	protected final boolean isPressed(int key) {
		return KeyInput.isPressed(key);
	}

	public void processInput() {
	}

	public void updateLogic() {
	}

	public void paint(Graphics g) {
	}
}

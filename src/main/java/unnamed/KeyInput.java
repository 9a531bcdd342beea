package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * 按键状态: 数字键 n 为 1 << n, 上 1024, 下 2048, 左 4096, 右 8192, 确认 16384, 左软键 32768, 右软键 65536
 */
public final class KeyInput {
	/** 上一帧以来按下的键 */
	private static int keys;
	/** 本帧开始后按下的键 */
	private static int pending;

	/** 记录一次按键; 数字键和软键按键值, 方向键和确认键按游戏动作 */
	public static synchronized void press(int keyCode, int gameAction) {
		if (keyCode >= 48 && keyCode <= 57) {
			pending |= 1 << (keyCode - 48);
		} else if (keyCode == -6) {
			pending |= 32768;
		} else if (keyCode == -7) {
			pending |= 65536;
		} else if (gameAction == Canvas.UP) {
			pending |= 1024;
		} else if (gameAction == Canvas.DOWN) {
			pending |= 2048;
		} else if (gameAction == Canvas.LEFT) {
			pending |= 4096;
		} else if (gameAction == Canvas.RIGHT) {
			pending |= 8192;
		} else if (gameAction == Canvas.FIRE) {
			pending |= 16384;
		}
	}

	/** 新的一帧: 忘掉上一帧的键, 取入其后按下的键 */
	public static synchronized void nextFrame() {
		keys = pending;
		pending = 0;
	}

	/** 上一帧以来是否按下了该键 */
	public static boolean isPressed(int key) {
		return (keys & key) != 0;
	}
}

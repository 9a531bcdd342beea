/*
 * Shows a percentage that climbs while BF_MIDlet.canvas.loading is set. Once loading has ended and
 * the shown value reaches 100, it hands control back to BF_MIDlet according to the static mode.
 * update moves targetProgress, while render walks the shown progress toward it and draws it. The
 * constructor sets mode to 0, which triggers no transition.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * 加载进度界面
 */
public final class LoadingScreen extends BaseScreen {
	/**
	 * Values 1, 2 and 3 call the enter, resume and return hooks of BF_MIDlet; any other value
	 * leaves the screen up.
	 */
	public static int mode;

	private int targetProgress = 0;
	private int progress = 0;

	private int maxProgress = 100;

	private int stepInterval = 500;

	private long lastStepTime;

	private long currentTime;

	public LoadingScreen() {
		mode = 0;
	}

	/**
	 * 更新进度，加载完成且进度满时按模式切换
	 */
	public final void update() {
		// Both conditions are needed, and only render raises progress, so the switch waits until
		// the display has caught up to 100.
		if (!BF_MIDlet.canvas.loading && progress == maxProgress) {
			switch (mode) {
				case 1:
					BF_MIDlet.enterAfterLoading();
					break;
				case 2:
					BF_MIDlet.resumeAfterLoading();
					break;
				case 3:
					BF_MIDlet.returnAfterLoading();
					break;
			}
		}
		// When loading ends the target jumps to 100 and the timed growth below is skipped.
		if (!BF_MIDlet.canvas.loading) {
			targetProgress = maxProgress;
			return;
		}
		// While loading, growth stops once the target passes 90, so the display cannot reach 100
		// before loading ends.
		if (targetProgress <= maxProgress - 10) {
			currentTime = System.currentTimeMillis();
			if (currentTime - lastStepTime >= stepInterval) {
				lastStepTime = currentTime;
				targetProgress += Engine.random(2) + 9;
			}
		}
	}

	/**
	 * 绘制进度
	 */
	public final void render(Graphics graphics) {
		Engine.drawBackground(graphics);
		if (progress < targetProgress) {
			// The step is the largest of 10, 5 or 1 that fits the gap, so it never overshoots;
			// from 90 toward 97 it goes 95, 96, 97.
			if (targetProgress - progress >= 10) {
				progress += 10;
			} else if (targetProgress - progress >= 5) {
				progress += 5;
			} else progress++;
		}
		TextDrawer.drawOutlinedText(graphics, "请稍等... ".concat(String.valueOf(progress).concat(" % ")), screenWidth, screenHeight - graphics.getFont().getHeight() - 2, 0, 0, 0, 255, 255,
												   255, Graphics.BOTTOM | Graphics.RIGHT);
		graphics.setColor(0xFF, 0xFF, 0xFF);
		graphics.drawLine(0, screenHeight - graphics.getFont().getHeight(), screenWidth, screenHeight - graphics.getFont().getHeight());
		graphics.setColor(0x00, 0xFF, 0x00);
		switch (mode) {
			case 1:
				return;
			case 2:
			case 3:
				Engine.textDrawer.drawWrappedText(graphics, "", 5, screenHeight / 2, screenWidth - 10, screenHeight / 2 - 5, 1, 0);
				break;
		}
	}

	/**
	 * 重置
	 */
	public final void reset() {
		targetProgress = 0;
		progress = 0;
		super.reset();
	}

	/**
	 * 无按键处理
	 */
	public final void handleInput() {
	}
}

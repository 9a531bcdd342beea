/*
 * Creates the SMS screens and the full-screen canvas on the first startApp and shows the canvas.
 * Static methods then let other classes switch the canvas state, pause it or quit. They reach the
 * canvas through static fields, so startApp must have run before any of them is called.
 */
package com.bf.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AudioService;
import unnamed.MainCanvas;
import unnamed.SmsScreens;

/**
 * MIDlet: 创建并显示画布, 在各界面之间切换
 */
public final class BF_MIDlet extends MIDlet {
	public static BF_MIDlet instance;
	public static MainCanvas canvas;
	/** 声音开关 */
	public static boolean soundEnabled;

	/** 游戏区域 */
	public int gameWidth = 240;
	public int gameHeight = 320;

	/** 短信计费界面 */
	public SmsScreens screens;

	public BF_MIDlet() {
		instance = this;
	}

	protected void startApp() {
		// A later startApp, such as one after a pause, skips this block, so no second canvas or
		// frame-loop thread is started.
		if (screens == null) {
			screens = new SmsScreens();
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
		canvas.pauseGame();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.running = false;
		AudioService.getInstance().getAudioTask().stopPlayback();
	}

	/** 退出游戏 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/** 另一个界面占用显示之前 */
	public static void prepareSwitch() {
		canvas.prepareSwitch();
	}

	/** 加载完成, 进入游戏 */
	public static void enterAfterLoading() {
		canvas.show(MainCanvas.GAME);
	}

	/** 从其他界面回来, 继续游戏 */
	public static void resumeAfterLoading() {
		canvas.show(MainCanvas.GAME);
	}

	/** 加载完成, 回到主菜单 */
	public static void returnAfterLoading() {
		canvas.show(MainCanvas.MENU);
	}

	/** 释放游戏图片、加载主菜单图片, 之后回到主菜单 */
	public void returnToMenu() {
		canvas.load(3);
	}
}

/*
 * Static state and helpers the whole game shares: the frame time the canvas sets, screen size,
 * logging, random numbers, background fill, and one shared image drawer and text drawer.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 公用工具: 日志、随机数、帧时间、屏幕尺寸、清屏, 以及共用的图片和文字绘制器
 */
public class Engine {
	/** 当前帧时间(ms), 画布每帧开始时设置 */
	public static long currentTime;
	/** 画布(屏幕)尺寸 */
	public static int screenWidth, screenHeight;

	public static ImageDrawer imageDrawer = new ImageDrawer();
	public static TextDrawer textDrawer = new TextDrawer();

	private static Random random = new Random();

	public static void log(String message) {
		System.out.println(message);
	}

	/** 0 到 n-1 的随机数 */
	public static int random(int n) {
		return random.nextInt(n);
	}

	/** 黑色填满屏幕 */
	public static void drawBackground(Graphics g) {
		fillBackground(g, 0, 0, 0);
	}

	/** 指定颜色填满屏幕 */
	public static void fillBackground(Graphics g, int red, int green, int blue) {
		g.setColor(red, green, blue);
		// The fill uses the stored screen size, so it covers the screen only after MainCanvas has
		// set that size.
		g.fillRect(0, 0, screenWidth, screenHeight);
	}
}

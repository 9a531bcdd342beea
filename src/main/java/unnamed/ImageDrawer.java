/*
 * Loads images and draws whole images, transformed images, sheet frames and numbers from a digit
 * strip, all through Graphics.drawImage or drawRegion.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** 图片读取与绘制 */
public final class ImageDrawer {

	/** 读取 path + name 图片, 失败时返回 null */
	public final Image load(String path, String name) {
		try {
			return Image.createImage(path + name);
		} catch (IOException e) {
			Engine.log("ImageDrawer.load " + path + name + " : " + e.getMessage());
			return null;
		}
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	/** 按 Sprite.TRANS_* 变换绘制整张图片 */
	public static void drawImageTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/** 绘制第 frame 帧(图片按 w x h 从左到右、从上到下分帧), 中心在 x, y */
	public static void drawFrame(Graphics g, Image img, int x, int y, int frame, int w, int h) {
		// Frames are counted row by row. With a 96-pixel-wide sheet and w of 32 there are 3
		// columns, so frame 4 is taken from x 32, y h.
		int columns = img.getWidth() / w;
		g.drawRegion(img, frame % columns * w, frame / columns * h, w, h, Sprite.TRANS_NONE, x, y,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/** 用 0-9 横排的数字图绘制数字, 左上角在 x, y, 不足 digits 位时前面补 0 */
	public static void drawNumber(Graphics g, Image img, int value, int x, int y, int digits) {
		drawNumberSpaced(g, img, value, x, y, digits, 0);
	}

	/** 同 drawNumber, 数字之间另加 spacing 像素间距 */
	public static void drawNumberSpaced(Graphics g, Image img, int value, int x, int y, int digits, int spacing) {
		String text = String.valueOf(value);
		// Padding only lengthens the text, so a value with more digits than digits is drawn in
		// full; for example, 7 with digits 3 becomes 007.
		while (text.length() < digits) {
			text = "0" + text;
		}
		// The strip holds 0 to 9 side by side, so each digit is a tenth of its width. A 100-pixel
		// strip gives 10-pixel digits, and with spacing 2 the second digit starts at x+12.
		int w = img.getWidth() / 10;
		for (int i = 0; i < text.length(); i++) {
			g.drawRegion(img, (text.charAt(i) - '0') * w, 0, w, img.getHeight(), Sprite.TRANS_NONE,
					x + i * (w + spacing), y, Graphics.TOP | Graphics.LEFT);
		}
	}
}

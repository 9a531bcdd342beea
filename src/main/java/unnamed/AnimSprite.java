/*
 * Plays frame animations from a sprite sheet. The constructor parses a text file of frame size and
 * per-action frame lists, and keeps the parsed rows by path in a static table that all sprites
 * share. paint draws the current frame through ImageDrawer.drawFrame. nextFrame advances only once
 * Engine.currentTime has moved on by frameDelay, so the canvas must set that time each frame.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帧动画精灵. 数据文件为文本: 第一行 "帧宽 帧高", 之后每行一个动作, 列出该动作依次使用的帧号
 * (图片按帧宽 x 帧高从左到右、从上到下分帧).
 */
public final class AnimSprite {
	private Image image;
	private int frameWidth, frameHeight;
	private int[][] actions;
	private int action;
	private int frame;
	private int frameDelay;
	private long lastFrameTime;

	/** 已读过的数据文件: 路径 -> 各行数字(第 0 行为帧宽、帧高), 各精灵共用 */
	private static Hashtable loaded = new Hashtable();

	public AnimSprite(String dataPath, Image image) {
		this.image = image;
		// Sprites built from the same path share the same int arrays, including the action rows,
		// so those arrays must not be changed.
		int[][] data = (int[][]) loaded.get(dataPath);
		if (data == null) {
			String[] lines = TextDrawer.split(readText(dataPath).trim(), "\n");
			data = new int[lines.length][];
			for (int i = 0; i < lines.length; i++) {
				data[i] = parseLine(lines[i]);
			}
			loaded.put(dataPath, data);
		}
		frameWidth = data[0][0];
		frameHeight = data[0][1];
		actions = new int[data.length - 1][];
		// Row 0 holds the frame size, so action n is data row n+1; for example, a three-line file
		// yields two actions.
		System.arraycopy(data, 1, actions, 0, actions.length);
	}

	private String readText(String path) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStream in = getClass().getResourceAsStream(path);
			int c;
			while ((c = in.read()) != -1) {
				sb.append((char) c);
			}
			in.close();
		} catch (IOException e) {
			Engine.log("AnimSprite " + path + " : " + e.getMessage());
		}
		return sb.toString();
	}

	private static int[] parseLine(String line) {
		String[] parts = TextDrawer.split(line.trim(), " ");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i].trim());
		}
		return values;
	}

	/** 两帧之间至少间隔的毫秒数 */
	public final void setFrameDelay(int delay) {
		frameDelay = delay;
	}

	/** 换成另一个动作时从第 0 帧开始 */
	public final void setAction(int newAction) {
		if (newAction != action) {
			action = newAction;
			frame = 0;
		}
	}

	/** 当前帧中心画在 x, y */
	public final void paint(Graphics g, int x, int y) {
		ImageDrawer.drawFrame(g, image, x, y, actions[action][frame], frameWidth, frameHeight);
	}

	/** 间隔已到时进入下一帧, 最后一帧之后回到第 0 帧 */
	public final void nextFrame() {
		if (Engine.currentTime - lastFrameTime >= frameDelay) {
			lastFrameTime = Engine.currentTime;
			// Example: in a 4-frame action, frame 3 goes to (3+1)%4 = 0.
			frame = (frame + 1) % actions[action].length;
		}
	}

	public final int getFrame() {
		return frame;
	}

	public final int getFrameCount() {
		return actions[action].length;
	}
}

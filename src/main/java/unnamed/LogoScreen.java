/*
 * Runs a timed splash sequence and then a sound on/off prompt. loadImages caches five images in
 * static fields, loading each only when it is null, and resets the state and timestamps, so it has
 * to run before paint. In state 0 paint shows one logo on a white fill, then a second logo, and
 * moves to state 1 once showDuration has passed. In state 1 it draws a scrolling tip line and the
 * sound images, and handleKeys turns either of two keys into enabling or disabling sound through
 * BF_MIDlet. releaseImages clears the shared images so the next loadImages reloads them.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends BaseScreen {

	/** 各个图片路径和文件名 */
	private String logoPath = "/pic/logo/";
	private String otherPath = "/pic/other/";
	private int state = 0;

	/** 图片资源 */
	private static Image bfLogoImage;
	private static Image soundOffImage;
	private static Image soundOnImage;
	private static Image soundMuteImage;
	private static Image dlLogoImage;

	/**
	 * Both are compared with differences of Engine.currentTime: the first logo shows until
	 * fadeDuration has passed and the second until showDuration, so with 2000 and 4000 each logo
	 * gets an equal share.
	 */
	private int showDuration = 4000;
	private int fadeDuration = 2000;
	private long startTime;
	private long nowTime;
	public LogoScreen() {
		super();
	}

	public final void loadImages() {
		// The images are static and loaded only when null, so re-entering this screen reuses them
		// until releaseImages clears them.
		if (bfLogoImage == null) {
			bfLogoImage = Engine.imageDrawer.load(this.logoPath, "bflogo.png");
		}
		if (soundOffImage == null) {
			soundOffImage = Engine.imageDrawer.load(this.otherPath, "sound_0.png");
		}
		if (soundOnImage == null) {
			soundOnImage = Engine.imageDrawer.load(this.otherPath, "sound_1.png");
		}
		if (soundMuteImage == null) {
			soundMuteImage = Engine.imageDrawer.load(this.otherPath, "sound_2.png");
		}
		if (dlLogoImage == null) {
			dlLogoImage = Engine.imageDrawer.load(this.logoPath, "dllogo.png");
		}
		// Resetting the state and both timestamps restarts the splash from the first logo each
		// time images are loaded.
		this.state = 0;
		this.startTime = Engine.currentTime;
		this.nowTime = Engine.currentTime;
	}

	public static void releaseImages() {
		bfLogoImage = null;
		soundOffImage = null;
		soundOnImage = null;
		soundMuteImage = null;
		dlLogoImage = null;
		System.gc();
	}

	public final void onExit() {
	}

	public final void handleKeys() {
		// 操作按键处理
		if (KeyInput.isPressed(32768)) {
			// Keys are acted on only in the sound prompt (state 1); while the logos show they are
			// ignored.
			switch (this.state) {
			case 1: {
				// The sound flag is set before onSoundSelected is called.
				BF_MIDlet.soundEnabled = true;
				BF_MIDlet.canvas.onSoundSelected();
				break;
			}
			case 0: {
				return;
			}
			}
			return;
		} else if (KeyInput.isPressed(65536)) {
			switch (this.state) {
			case 1: {
				BF_MIDlet.soundEnabled = false;
				BF_MIDlet.canvas.onSoundSelected();
				break;
			}
			case 0: {
				return;
			}
			}
			return;
		}
	}

	public final void paint(Graphics g) {
		Engine.drawBackground(g);
		switch (this.state) {
		// 启动界面
		case 0: {
			// 前一段时间显示第一个logo,之后显示第二个logo
			if (this.nowTime - this.startTime < this.fadeDuration) {
				Engine.fillBackground(g, 255, 255, 255);
				ImageDrawer.drawImage(g, dlLogoImage, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				ImageDrawer.drawImage(g, bfLogoImage, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			// 获取当前时间
			this.nowTime = Engine.currentTime;
			// 超过指定时间
			if (this.nowTime - this.startTime >= this.showDuration) {
				// nowTime is sampled after the logo is drawn, so each frame picks its logo from
				// the previous frame's time; once showDuration is reached the next paint shows the
				// sound prompt.
				this.state = 1;
			}
			break;
		}
		// 声音选择
		case 1: {
			g.setColor(56, 56, 56);
			// Dark strip across the top, one font height plus two pixels tall and inset one pixel
			// on each side, behind the tip line.
			g.fillRect(1, 1, BaseScreen.screenWidth - 2, g.getFont().getHeight() + 2);
			// TextDrawer uses a fixed position and fixed colours for this call; only the width
			// argument, here the screen width less four, affects the layout.
			Engine.textDrawer.drawScrollingText(g, "温馨小贴士:关闭声音,将提升游戏的整体性能!", 2, 1, BaseScreen.screenWidth - 4, 255, 255, 125, 
					100, 100, 100, 0, 0);
			ImageDrawer.drawImage(g, soundOffImage, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			ImageDrawer.drawImage(g, soundOnImage, 0, BaseScreen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			ImageDrawer.drawImage(g, soundMuteImage, BaseScreen.screenWidth, BaseScreen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}
		}
	}
}

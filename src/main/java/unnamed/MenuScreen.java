/*
 * Main menu screen with two state variables. state picks the page: -1 is the menu, 2 is the
 * controls and rules text, 3 is the sound choice and 4 is the game-name text. subState adds an
 * overlay: 0 asks to delete the save, 1 asks to quit and 2 shows a 3x3 grid built from GameConfig
 * values. handleInput checks subState before state, and render draws the page first and the
 * overlay on top. loadImages must run before render, because it fills the static images and sets
 * the starting selection and states. update recomputes the offsets that centre the game area.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 主菜单界面
 */
public final class MenuScreen extends BaseScreen {

	/**
	 * Top-left of the gameWidth by gameHeight area centred on the screen; text and the exit frame
	 * are placed from it.
	 */
	private int offsetX, offsetY;

	private String menuPicPath	= "/pic/menu/";
	private String otherPicPath	= "/pic/other/";
	/**
	 * Static, so images survive across instances; loadImages loads only those still null, and
	 * releaseImages clears them all.
	 */
	private static Image menuBg0, menuBg1, menuBg2, menuBg3, menuBg4, menuBg5, menuBg6, menuBg7, soundIcon0, menuBg9, menuBg10, soundIcon1, soundIcon2;

	/**
	 * Index 0 is the backdrop of the grid overlay; indexes 1 and 2 appear on the menu page when
	 * any stored value equals 1.
	 */
	private static final String[] antiqueFiles = { "antiquebg_0.png", "antiquebg_1.png", "antiquebg_2.png" };
	private static Image[] antiqueImages = new Image[antiqueFiles.length];
	private static Image antiqueBlock;

	/**
	 * Frame size passed to drawFrame with the menuBg6 strip, whose frame index is menuSelection.
	 */
	private int itemWidth = 100, itemHeight = 31;

	private int exitButtonWidth = 72, exitButtonHeight = 36;

	private int waveIndex = 0;
	/**
	 * Eight-step bob cycle from -2 to 2 pixels; only the menu page advances it, so other pages
	 * keep the last offset.
	 */
	private int[] waveOffsets = { 0, 1, 2, 1, 0, -1, -2, -1 };

	/**
	 * Frame size for antiqueBlock tiles in the grid overlay.
	 */
	private int tileWidth = 48, tileHeight = 51;

	private int frameDelay = 200;
	private long lastFrameTime;
	private long currentTime;

	/**
	 * Ranges 0 to 5; on confirm it becomes the new state.
	 */
	private int menuSelection;
	/**
	 * -1 is the menu page; it is set to menuSelection on confirm.
	 */
	private int state;
	/**
	 * -1 means no overlay.
	 */
	private int subState;

	public MenuScreen() {
	}

	/**
	 * 加载图片
	 */
	public final void loadImages() {
		if (menuBg0 == null) {
			menuBg0 = Engine.imageDrawer.load(menuPicPath, "menubg_0.png");
		}
		if (menuBg1 == null) {
			menuBg1 = Engine.imageDrawer.load(menuPicPath, "menubg_1.png");
		}
		if (menuBg2 == null) {
			menuBg2 = Engine.imageDrawer.load(menuPicPath, "menubg_2.png");
		}
		if (menuBg3 == null) {
			menuBg3 = Engine.imageDrawer.load(menuPicPath, "menubg_3.png");
		}
		if (menuBg4 == null) {
			menuBg4 = Engine.imageDrawer.load(menuPicPath, "menubg_4.png");
		}
		if (menuBg5 == null) {
			menuBg5 = Engine.imageDrawer.load(menuPicPath, "menubg_5.png");
		}
		if (menuBg6 == null) {
			menuBg6 = Engine.imageDrawer.load(menuPicPath, "menubg_6.png");
		}
		if (menuBg7 == null) {
			menuBg7 = Engine.imageDrawer.load(menuPicPath, "menubg_7.png");
		}
		if (soundIcon0 == null) {
			soundIcon0 = Engine.imageDrawer.load(otherPicPath, "sound_0.png");
		}
		if (menuBg9 == null) {
			menuBg9 = Engine.imageDrawer.load(menuPicPath, "menubg_9.png");
		}
		if (menuBg10 == null) {
			menuBg10 = Engine.imageDrawer.load(menuPicPath, "menubg_10.png");
		}
		if (soundIcon1 == null) {
			soundIcon1 = Engine.imageDrawer.load(otherPicPath, "sound_1.png");
		}
		if (soundIcon2 == null) {
			soundIcon2 = Engine.imageDrawer.load(otherPicPath, "sound_2.png");
		}
		for (int antiqueImageIndex = 0; antiqueImageIndex < antiqueImages.length; antiqueImageIndex++) {
			if (antiqueImages[antiqueImageIndex] == null) {
				antiqueImages[antiqueImageIndex] = Engine.imageDrawer.load(menuPicPath, antiqueFiles[antiqueImageIndex]);
			}
		}
		if (antiqueBlock == null) {
			antiqueBlock = Engine.imageDrawer.load(menuPicPath, "antique_b.png");
		}

		// 已有进度时默认选中第 1 项，否则选中第 0 项
		if (GameConfig.getInstance().getMaxLevel() > 0) {
			menuSelection = 1;
		} else {
			menuSelection = 0;
		}
		// Both at -1 start on the plain menu page with no overlay.
		state = -1;
		subState = -1;
	}

	/**
	 * 释放图片
	 */
	public static void releaseImages() {
		menuBg0 = null;
		menuBg1 = null;
		menuBg2 = null;
		menuBg3 = null;
		menuBg4 = null;
		menuBg5 = null;
		menuBg6 = null;
		menuBg7 = null;
		soundIcon0 = null;
		menuBg9 = null;
		menuBg10 = null;
		soundIcon1 = null;
		soundIcon2 = null;
		for (int antiqueImageIndex = 0; antiqueImageIndex < antiqueImages.length; antiqueImageIndex++) {
			antiqueImages[antiqueImageIndex] = null;
		}
		antiqueBlock = null;
		System.gc();
	}

	/**
	 * 处理输入
	 */
	public final void handleInput() {
		// While an overlay is open, menu keys are ignored; only its own keys act.
		switch (subState) {
			case 0:
				// Starting the game comes before reset, and reset then zeroes the saved level and
				// values and writes them to the store.
				if (KeyInput.isPressed(32768)) {
					BF_MIDlet.canvas.prepareGame();
					BF_MIDlet.canvas.gameLogic.startGame();
					GameConfig.getInstance().reset();
					subState = -1;
				}
				// In every overlay, key 65536 closes the overlay and leaves state unchanged.
				if (KeyInput.isPressed(65536)) {
					subState = -1;
					return;
				}
				break;
			case 1:
				if (KeyInput.isPressed(32768)) {
					BF_MIDlet.quit();
				}
				if (KeyInput.isPressed(65536)) {
					subState = -1;
					return;
				}
				break;
			case 2:
				if (KeyInput.isPressed(32768)) {
				}
				if (KeyInput.isPressed(65536)) {
					subState = -1;
					return;
				}
				break;
			default:
				// States 0, 1 and 5 take no input here.
				switch (state) {
					case 0:
					case 1:
						return;
					case 2:
						// 返回
						if (this.isPressed(65536)) {
							state = -1;
							return;
						}
						// 向上滚屏
						if (this.isPressed(1024) || this.isPressed(4)) {
							Engine.textDrawer.scroll(0, -1);
							return;
						}
						// 向下滚屏
						if (this.isPressed(2048) || this.isPressed(256)) {
							Engine.textDrawer.scroll(0, 1);
							return;
						}
						return;
					case 3:
						// Either key sets the sound flag and returns to the menu page.
						if (this.isPressed(32768)) {
							BF_MIDlet.soundEnabled = true;
							state = -1;
							return;
						}
						if (this.isPressed(65536)) {
							BF_MIDlet.soundEnabled = false;
							state = -1;
							return;
						}
						return;
					case 4:
						// 返回
						if (this.isPressed(65536)) {
							state = -1;
							return;
						}
						// 向上滚屏
						if (this.isPressed(1024) || this.isPressed(4)) {
							Engine.textDrawer.scroll(0, -1);
							return;
						}
						// 向下滚屏
						if (this.isPressed(2048) || this.isPressed(256)) {
							Engine.textDrawer.scroll(0, 1);
							return;
						}
						return;
					case 5:
						return;
					default:
						// 确认
						if (isPressed(16384) || isPressed(32)) {
							state = menuSelection;
							if (state == 0) {
								if (GameConfig.getInstance().getMaxLevel() == 0) {
									BF_MIDlet.canvas.prepareGame();
									BF_MIDlet.canvas.gameLogic.startGame();
								} else {
									subState = 0;
									state = -1;
								}
								return;
							}
							if (state == 1) {
								BF_MIDlet.canvas.prepareGame();
								BF_MIDlet.canvas.gameLogic.resumeFromSave();
								return;
							}
							if (state == 5) {
								subState = 1;
								state = -1;
								return;
							}
						}
						// 上一项
						if (isPressed(1024) || isPressed(4)) {
							moveSelection(-1);
							return;
						}
						// 下一项
						if (isPressed(2048) || isPressed(256)) {
							moveSelection(1);
							return;
						}
						// 上一项
						if (isPressed(4096) || isPressed(16)) {
							moveSelection(-1);
							return;
						}
						// 下一项
						if (isPressed(8192) || isPressed(64)) {
							moveSelection(1);
							return;
						}
						// Key 8 opens the grid overlay over the menu page.
						if (isPressed(8)) {
							subState = 2;
							state = -1;
							return;
						}
						break;
				}
		}
	}

	/**
	 * 移动选中项，跳过不可用的第 1 项
	 */
	private void moveSelection(int step) {
		// Wraps within 0 to 5 and skips item 1 while no level is saved. For example, from 0 going
		// down with max level 0 it lands on 1, loops and stops at 2; from 0 going up it wraps to
		// 5. Only one item is ever skipped, so the loop ends.
		do {
			menuSelection += step;
			if (menuSelection < 0) {
				menuSelection = 5;
			}

			if (menuSelection > 5) {
				menuSelection = 0;
			}
		} while (GameConfig.getInstance().getMaxLevel() == 0 && menuSelection == 1);
	}

	/**
	 * 计算居中偏移
	 */
	public final void update() {
		// Integer division; a 240-pixel screen with a 176-pixel game width gives offsetX 32.
		offsetX = (screenWidth - BF_MIDlet.instance.gameWidth) / 2;
		offsetY = (screenHeight - BF_MIDlet.instance.gameHeight) / 2;
	}

	/**
	 * 渲染
	 */
	public final void render(Graphics graphics) {

		Engine.drawBackground(graphics);
		switch (state) {
			// The two text pages share a backdrop: menuBg5 is drawn four times, mirrored or
			// rotated into each quadrant, so the copies meet at the screen centre. Frame 1 of
			// menuBg10 is centred on the bottom-right corner of the game area.
			case 2:
			case 4:
				// 以屏幕中心拼接四块背景
				ImageDrawer.drawImage(graphics, menuBg5, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
				ImageDrawer.drawImageTransformed(graphics, menuBg5, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_MIRROR);
				ImageDrawer.drawImageTransformed(graphics, menuBg5, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT180);
				ImageDrawer.drawImageTransformed(graphics, menuBg5, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_ROT180);
				ImageDrawer.drawFrame(graphics, menuBg10, offsetX + BF_MIDlet.instance.gameWidth - exitButtonWidth / 2, offsetY + BF_MIDlet.instance.gameHeight - exitButtonHeight / 2,
											 1, exitButtonWidth, exitButtonHeight);
		}
		switch (state) {
			case 0:
			case 1:
			case 5:
				break;
			case 2:
				ImageDrawer.drawImage(graphics, menuBg7, screenWidth / 2, screenHeight / 2 - 120 + waveOffsets[waveIndex], Graphics.HCENTER | Graphics.VCENTER);
				graphics.setColor(0, 0, 0);
				Engine.textDrawer.drawWrappedText(
						graphics,
						"控制键:5(选择)2(上)4(左)6(右)8(下);*道具键:1(提示),3(锤子),9(时间);*规则:选中两个相邻的泡泡,它们的位置会互换后如果横排或竖排有3个以上相同的泡泡,则可以消去该泡泡,并得分.",
						offsetX + 15, offsetY + 55, BF_MIDlet.instance.gameWidth - 30, BF_MIDlet.instance.gameHeight - 100, 2, 0);
				break;
			case 3:
				ImageDrawer.drawImage(graphics, soundIcon0, screenWidth / 2, (screenHeight - soundIcon0.getHeight()) / 2 + waveOffsets[waveIndex], Graphics.HCENTER | Graphics.VCENTER);
				ImageDrawer.drawImage(graphics, soundIcon1, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				ImageDrawer.drawImage(graphics, soundIcon2, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 4:
				ImageDrawer.drawImage(graphics, menuBg9, screenWidth / 2, screenHeight / 2 - 120 + waveOffsets[waveIndex], Graphics.HCENTER | Graphics.VCENTER);
				graphics.setColor(0, 0, 0);
				Engine.textDrawer.drawWrappedText(graphics,
														  "游戏名称:*迷情泡泡 *公司名称:*示例游戏工作室",
														  offsetX + 15, offsetY + 55, BF_MIDlet.instance.gameWidth - 30, BF_MIDlet.instance.gameHeight - 100, 2,
														  0
				);
				break;
			default:
				ImageDrawer.drawImage(graphics, menuBg0, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				// The stored string is parsed anew on every frame.
				int[] values = GameConfig.getInstance().getValues();
				boolean hasAntique = false;
				for (int i = 0; i < values.length; i++) {
					if (values[i] == 1) {
						hasAntique = true;
						break;
					}
				}

				// Only a value of exactly 1 shows these images, while the grid overlay draws any
				// nonzero value.
				if (hasAntique) {
					ImageDrawer.drawImage(graphics, antiqueImages[2], screenWidth / 2, screenHeight / 2 + 71, Graphics.HCENTER | Graphics.VCENTER);
					ImageDrawer.drawImage(graphics, antiqueImages[1], screenWidth / 2, screenHeight / 2 + 50 + waveOffsets[waveIndex], Graphics.HCENTER | Graphics.VCENTER);
				}
				ImageDrawer.drawImage(graphics, menuBg1, screenWidth / 2, screenHeight / 2 - 110 + waveOffsets[waveIndex], Graphics.HCENTER | Graphics.VCENTER);
				ImageDrawer.drawImage(graphics, menuBg2, screenWidth / 2, screenHeight / 2 - 70 - waveOffsets[waveIndex], Graphics.HCENTER | Graphics.VCENTER);
				ImageDrawer.drawImage(graphics, menuBg3, screenWidth / 2, screenHeight / 2 + 110, Graphics.HCENTER | Graphics.VCENTER);
				ImageDrawer.drawImage(graphics, menuBg4, screenWidth / 2 + 70 + waveOffsets[waveIndex], screenHeight / 2 + 110, Graphics.HCENTER | Graphics.VCENTER);
				ImageDrawer.drawImageTransformed(graphics, menuBg4, screenWidth / 2 - 70 - waveOffsets[waveIndex], screenHeight / 2 + 110, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_MIRROR);
				ImageDrawer.drawFrame(graphics, menuBg6, screenWidth / 2, screenHeight / 2 + 110, menuSelection, itemWidth, itemHeight);

				// 定时改变图像
				currentTime = System.currentTimeMillis();
				// The bob index advances only while this page is drawn, once per frameDelay of 200
				// ms, wrapping after 8 steps.
				if (currentTime - lastFrameTime >= frameDelay) {
					lastFrameTime = currentTime;
					waveIndex++;
					if (waveIndex >= waveOffsets.length) {
						waveIndex = 0;
					}
				}
		}

		// The two dialogs paint the background over the page so it is hidden, while the grid
		// overlay draws on top of the visible page.
		switch (subState) {
			case 0:
			case 1:
				Engine.drawBackground(graphics);
				// Label 0 sits bottom-left and label 1 bottom-right.
				TextDrawer.drawOutlinedText(graphics, UiLabels.confirmCancelLabels[0], 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.LEFT);
				TextDrawer.drawOutlinedText(graphics, UiLabels.confirmCancelLabels[1], screenWidth - 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 2:
				ImageDrawer.drawImage(graphics, antiqueImages[0], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				ImageDrawer.drawFrame(graphics, menuBg10, offsetX + BF_MIDlet.instance.gameWidth - exitButtonWidth / 2, offsetY + BF_MIDlet.instance.gameHeight - exitButtonHeight / 2,
											 1, exitButtonWidth, exitButtonHeight);
				break;
		}
		switch (subState) {
			case 0:
				TextDrawer.drawOutlinedText(graphics, "删除存档?", screenWidth / 2, screenHeight / 2, 0, 0, 0, 255, 255,
														   255, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 1:
				TextDrawer.drawOutlinedText(graphics, "退出游戏?", screenWidth / 2, screenHeight / 2, 0, 0, 0, 255, 255,
														   255, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 2:
				// 3x3 网格，x 为行，y 为列
				for (int x = 0; x < 3; x++) {
					for (int y = 0; y < 3; y++) {
						// Zero values leave their cell empty; getValues parses the string again
						// for each of the nine cells.
						if (GameConfig.getInstance().getValues()[x * 3 + y] != 0) {
							ImageDrawer.drawFrame(graphics, antiqueBlock, -63 + screenWidth / 2 + y * 63, -65 + screenHeight / 2 + x * 63,
														 x * 3 + y, tileWidth, tileHeight);
						}
					}
				}
				break;
		}
	}
}

/*
 * Runs the game on one canvas. A frame-loop thread, started in the constructor, sets
 * Engine.currentTime and latches keys through KeyInput.nextFrame. It then runs input and logic for
 * whichever of the logo, menu, loading or game objects the state selects, and paints that same
 * object before the frame ends. load hands image release and loading to a second thread while the
 * loading screen shows. prepareSwitch holds the loop while another Displayable has the screen, and
 * SmsScreens clears switched again.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 全屏画布: 帧循环线程每帧设置帧时间, 运行当前界面的按键和逻辑, 重绘, 并跟随声音开关播放或停止背景音乐
 */
public final class MainCanvas extends Canvas implements Runnable {
	public static final int LOGO = 0, MENU = 1, LOADING = 2, GAME = 3;

	private int state = LOGO;
	/** 另一线程释放/加载图片期间为 true */
	public volatile boolean loading;
	/** 另一个界面(短信)占用显示期间为 true, 帧循环停下 */
	public volatile boolean switched;
	public volatile boolean running = true;

	public BubbleGame gameLogic;
	private LogoScreen logo = new LogoScreen();
	private MenuScreen menu = new MenuScreen();
	private LoadingScreen loadingScreen = new LoadingScreen();

	/** 背景音乐是否在播放 */
	private boolean musicOn;
	/** 每帧毫秒数 */
	private int frameTime = 50;

	public MainCanvas() {
		setFullScreenMode(true);
		Engine.screenWidth = getWidth();
		Engine.screenHeight = getHeight();
		Engine.currentTime = System.currentTimeMillis();
		gameLogic = new BubbleGame();
		// Only the logo images are loaded here; onSoundSelected and load swap in the menu and game
		// images later.
		logo.loadImages();
		new Thread(this).start();
	}

	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (!switched) {
				Engine.currentTime = start;
				KeyInput.nextFrame();
				switch (state) {
				case LOGO:
					logo.handleKeys();
					break;
				case MENU:
					menu.handleInput();
					menu.update();
					break;
				case LOADING:
					loadingScreen.handleInput();
					loadingScreen.update();
					break;
				default:
					gameLogic.processInput();
					gameLogic.updateLogic();
					break;
				}
				// Music is started or stopped only when it differs from the sound switch, so each
				// change makes one request rather than one per frame. The switched check skips
				// this if another screen took the display during the frame.
				if (musicOn != BF_MIDlet.soundEnabled && !switched) {
					musicOn = BF_MIDlet.soundEnabled;
					if (musicOn) {
						AudioService.getInstance().getAudioTask().requestPlay(0, 100);
					} else {
						AudioService.getInstance().getAudioTask().stopPlayback();
					}
				}
				repaint();
				// serviceRepaints waits for paint to finish, so a frame's drawing is complete
				// before the loop measures its time and sleeps.
				serviceRepaints();
			}
			long time = System.currentTimeMillis() - start;
			try {
				// Example: a frame that took 20 ms sleeps 30 ms to keep to 50 ms; a frame that
				// took longer does not sleep.
				if (time < frameTime) {
					Thread.sleep(frameTime - time);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		switch (state) {
		case LOGO:
			logo.paint(g);
			break;
		case MENU:
			menu.render(g);
			break;
		case LOADING:
			loadingScreen.render(g);
			break;
		default:
			gameLogic.paint(g);
			break;
		}
	}

	protected final void keyPressed(int keyCode) {
		KeyInput.press(keyCode, getGameAction(keyCode));
	}

	protected final void hideNotify() {
		pauseGame();
	}

	/** 游戏进行中时打开暂停菜单 */
	public final void pauseGame() {
		if (state == GAME && gameLogic.isPlaying()) {
			gameLogic.suspendGame();
		}
	}

	/** 声音选择之后: 释放 logo 图片, 进入主菜单 */
	public final void onSoundSelected() {
		LogoScreen.releaseImages();
		menu.loadImages();
		state = MENU;
	}

	public final void show(int nextState) {
		state = nextState;
	}

	/** 从主菜单进入游戏: 加载界面显示期间另一线程换入游戏图片 */
	public final void prepareGame() {
		load(1);
	}

	/**
	 * 显示加载界面(LoadingScreen.mode 1 进入游戏, 3 返回主菜单), 另一线程释放旧图片、加载新图片,
	 * 完成后 loading 为 false
	 */
	public final void load(final int mode) {
		LoadingScreen.mode = mode;
		loadingScreen.reset();
		loading = true;
		state = LOADING;
		new Thread(new Runnable() {
			public void run() {
				synchronized (MainCanvas.this) {
					if (mode == 1) {
						MenuScreen.releaseImages();
						gameLogic.loadImages();
					} else {
						gameLogic.releaseImages();
						menu.loadImages();
					}
					loading = false;
				}
			}
		}).start();
	}

	/** 另一个界面占用显示之前: 停止音乐, 回来时经加载界面(mode 2)继续游戏 */
	public final void prepareSwitch() {
		AudioService.getInstance().getAudioTask().stopPlayback();
		musicOn = false;
		LoadingScreen.mode = 2;
		loadingScreen.reset();
		state = LOADING;
		switched = true;
	}
}

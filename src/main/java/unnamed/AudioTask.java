/*
 * Background loop that polls a play request every 50 ms. requestPlay stores the index and volume
 * and raises the flag, run passes them to AudioPlayer.play, and stopPlayback drops a pending
 * request and releases all players.
 */
package unnamed;

// 音频播放线程
public final class AudioTask implements Runnable {
	private boolean isRunning = false;
	/**
	 * Volatile because caller threads set it while the polling thread reads and clears it.
	 */
	private volatile boolean needPlay = false;
	private int soundIndex;
	private AudioPlayer player;
	private int vol = 0;

	public AudioTask() {
		player = new AudioPlayer();
		isRunning = true;
	}

	// 停止播放并释放声音
	public final synchronized void stopPlayback() {
		needPlay = false;
		player.stopAll();
	}

	// 播放声音
	public final synchronized void requestPlay(int index, int volume) {
		vol = volume;
		soundIndex = index;
		needPlay = true;
	}

	// 线程运行方法
	public final void run() {
		while (isRunning) {
			long startTime = System.currentTimeMillis();
			// 等待扫描sounds,判断是否发声
			if (needPlay) {
				// Cleared before play runs so that one request plays only once.
				needPlay = false;
				try {
					player.play(soundIndex, vol);
				} catch (Exception e) {
					// Any exception from play is printed here so the polling loop keeps running.
					e.printStackTrace();
				}
			}
			// 计算该次循环,执行声音扫描的时间
			long time = System.currentTimeMillis() - startTime;
			// 睡眠补足每次循环50ms
			try {
				// Pads each pass to 50 ms: a pass taking 20 ms sleeps 30 ms, and one taking 50 ms
				// or more does not sleep.
				if (time < 50) {
					Thread.sleep(50 - time);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Reports the state of whichever index was requested last.
	 */
	public final int getState() {
		return AudioPlayer.getState(soundIndex);
	}
}

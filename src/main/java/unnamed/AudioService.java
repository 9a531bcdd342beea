/*
 * Lazily created singleton that owns one AudioTask and starts its thread once, in the constructor.
 */
package unnamed;

// 声音播放线程服务
public final class AudioService {
	private AudioTask audioTask = new AudioTask();
	private Thread audioThread = new Thread(audioTask);
	private static AudioService instance;

	private AudioService() {
		audioThread.start();
	}

	public static AudioService getInstance() {
		if (instance == null) {
			instance = new AudioService();
		}
		return instance;
	}

	public final AudioTask getAudioTask() {
		return audioTask;
	}
}

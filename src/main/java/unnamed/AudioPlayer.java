/*
 * Plays looping MIDI sound through MMAPI players that are built lazily from resources under
 * /sound/ and reused. soundFiles, players, volumes and loopCounts are static arrays read in
 * parallel by sound index, so every instance shares the same players. play creates or reuses the
 * player, sets its volume, rewinds and starts it. stopAll stops and deallocates every player and
 * nulls its slot, so the next play builds a fresh one.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// GAME声音 播放器
public final class AudioPlayer {
	/**
	 * Each index must have an entry in all four arrays; a new sound needs a file name, volume and
	 * loop count added at the same position.
	 */
	private static String soundFiles[] = { "bg.mid" };
	private static Player players[] = new Player[soundFiles.length];

	private static int[] volumes = { 60 };
	/**
	 * A loop count of -1 tells the MMAPI player to repeat indefinitely.
	 */
	private static int loopCounts[] = { -1 };

	/**
	 * Index 0 resolves to "/sound/bg.mid"; a missing resource gives null, which createSound logs
	 * instead of building a player.
	 */
	private synchronized InputStream openStream(int index) {
		return Thread.currentThread().getClass().getResourceAsStream("/sound/" + soundFiles[index]);
	}

	private synchronized void createSound(int index) {
		Engine.log("AudioPlay.java createSound()");
		String type = "audio/midi";
		// Chooses the MIME type per index; any index other than 0 keeps the default "audio/midi".
		switch (index) {
		case 0:
			type = "audio/midi";
			break;
		default:
			break;
		}
		try {			
			InputStream stream;
			if ((stream = openStream(index)) != null) {
				players[index] = Manager.createPlayer(stream, type);
				// Realizing and prefetching here means start only has to begin output; the loop
				// count is set before the player is started, as MMAPI requires.
				players[index].realize();
				players[index].prefetch();
				players[index].setLoopCount(loopCounts[index]);
				applyVolume(index);
			} else {
				Engine.log("AudioPlay.java createSound() [ Error ] : music "
						+ index + " is NULL");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	// 按 volumes 设置播放器音量
	private void applyVolume(int index) {
		// Devices may offer no VolumeControl; the volume is then left as it is.
		VolumeControl vc = (VolumeControl) players[index].getControl("VolumeControl");
		if (vc != null) {
			vc.setLevel(volumes[index]);
		}
	}

	private synchronized void releasePlayers() {
		try {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].stop();
					players[i].deallocate();
					// Nulling the slot makes the next play recreate the player.
					players[i] = null;
				}
			}
		} catch (MediaException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	// 停止所有声音
	public final synchronized void stopAll() {
		releasePlayers();
	}

	public final synchronized void play(int index, int vol) {
		Engine.log("AudioPlay.java playSound(" + index + "," + vol + ")");
		// A volume of zero or less plays nothing; play(0, 150) stores 100, and play(0, 40) stores
		// 40 for applyVolume.
		if (vol <= 0) {
			return;
		}
		if (vol >= 100) {
			vol = 100;
		}
		volumes[index] = vol;
		try {
			if (players[index] == null) {
				createSound(index);
			} else {
				applyVolume(index);
			}
			// Rewinding first makes a repeated play restart the sound from its beginning.
			players[index].setMediaTime(0);
			players[index].start();
		} catch (MediaException e) {
			Engine.log("AudioPlay.java playSound() [ Error ] : "
					+ e.getMessage());
		}
	}

	/**
	 * Not synchronized; returns the MMAPI state constant of the player, or -1 when the slot has no
	 * player.
	 */
	public static int getState(int index) {
		if (players[index] != null) {
			return players[index].getState();
		} else {
			return -1;
		}
	}
}

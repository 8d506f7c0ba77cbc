/*
 * Plays alert sounds from app assets through one shared MediaPlayer. playAlertSound checks the
 * ringer mode, saves the current music volume, and sets the music stream to a level scaled from
 * the ringer volume before it starts playback. stopAndReleaseMediaPlayer writes the saved music
 * volume back and releases the player. Both methods are synchronized on the single instance, so
 * playback and release do not overlap.
 */
package com.plugin.essence.wernative;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaManager {

	private static MediaManager instance = null; // singleton

	protected final String TAG = this.getClass().getSimpleName();

	private MediaPlayer mediaPlayer;

	/**
	 * True from the moment the volumes are saved until stopAndReleaseMediaPlayer restores them. It
	 * makes the restore happen only once.
	 */
	private boolean currentRingerVolumeSaved;

	private int currentRingerVolume;

	private int currentMusicVolume;

	private AudioManager audioManager;

	public static final int ALARM_SOUND_TIME = 10000;

	public static final long ALARM_VIBRATE_TIME = 1500L;

	private MediaManager() {

	}

	/**
	 * Synchronized, so first calls made at the same time still create only one instance.
	 */
	public static synchronized MediaManager getInstance() {
		if (instance == null) {
			instance = new MediaManager();
		}

		return instance;
	}

	public synchronized boolean playAlertSound(String sound, boolean forceRing,
			Context context) {
		System.out.println("MediaManager.playAlertSound 1");
		boolean playedAlertSound = true;

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		int ringerMode = audioManager.getRingerMode();

		// In silent or vibrate mode without forceRing, the code breaks out and nothing plays,
		// leaving playedAlertSound at true. With forceRing, it falls through to default and plays.
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
		case AudioManager.RINGER_MODE_VIBRATE:
			// In silent or vibrate mode the sound is only played when forced
			if (!forceRing) {
				break;
			}
		default:

			// A sound that is still playing is not interrupted. The method returns false instead.
			if (mediaPlayer == null
					|| (mediaPlayer != null && !mediaPlayer
							.isPlaying())) {

				// Releases the previous idle player and restores any saved volume before the new
				// one is created.
				stopAndReleaseMediaPlayer();
				System.out.println("MediaManager.playAlertSound 2");
				try {

					mediaPlayer = new MediaPlayer();

					System.out.println("MediaManager.playAlertSound 3");

					// sound is an asset path. A missing or unreadable asset throws, and the catch
					// below returns false.
					AssetFileDescriptor afd = context.getAssets().openFd(sound);

					System.out.println("MediaManager.playAlertSound 4");

					mediaPlayer.reset();
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();

					mediaPlayer.prepare();

					System.out.println("MediaManager.playAlertSound 5");

					int maxRingerVolume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_RING);

					int maxMusicVolume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

					currentRingerVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_RING);

					// stopAndReleaseMediaPlayer later writes this saved music volume back.
					currentMusicVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);

					currentRingerVolumeSaved = true;

					// Worked example: ringer volume 5 of 7 gives 0.714. With a music maximum of 15
					// that is 10.7, which truncates to 10, and the step below lowers it to 9.
					float percRingerVolume = (float) currentRingerVolume / (float) maxRingerVolume;

					int newMusicVolume = (int) (maxMusicVolume * percRingerVolume);

					newMusicVolume = Math.min(newMusicVolume, maxMusicVolume);

					// Levels 0 and 1 are left as they are. Higher levels drop by one step.
					if (newMusicVolume > 1) {
						newMusicVolume--;
					}

					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							newMusicVolume, AudioManager.FLAG_PLAY_SOUND);

					System.out.println("MediaManager.playAlertSound 6");

					mediaPlayer.start();
				} catch (Exception e) {
					System.out.println("MediaManager.playAlertSound 7");
					playedAlertSound = false;

					// Any failure releases the player and restores the saved music volume.
					stopAndReleaseMediaPlayer();
				}
			} else {
				playedAlertSound = false;
			}
		}

		return playedAlertSound;
	}

	public synchronized void stopAndReleaseMediaPlayer() {
		// Does nothing unless playAlertSound has set up both the audio manager and a player.
		if (audioManager != null && mediaPlayer != null) {
			try {

				if (currentRingerVolumeSaved) {

					currentRingerVolumeSaved = false;

					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentMusicVolume, AudioManager.FLAG_PLAY_SOUND);
				}

				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				mediaPlayer.release();

				mediaPlayer = null;

			} catch (IllegalStateException e) {
			}
		}
	}
}

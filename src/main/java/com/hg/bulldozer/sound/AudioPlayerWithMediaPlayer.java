/*
 * Plays one sound through an Android MediaPlayer that is created lazily on the first play and
 * released on stop or completion. play loads through the shared override-then-resource lookup,
 * applies looping and volume, starts unless Sound is paused, and reports the start to Sound. stop
 * and onCompletion notify Sound and then dispose, so the next play builds a new MediaPlayer.
 * Volume requests collected during a cycle are resolved by updateRequestedVolume into a start or a
 * stop.
 */
package com.hg.bulldozer.sound;

import android.media.MediaPlayer;
import android.net.Uri;

import com.hg.android.CoreGraphics.ResHandler;

/**
 * Sound player implementation based on Android's MediaPlayer.
 *
 */
class AudioPlayerWithMediaPlayer extends AudioPlayer implements MediaPlayer.OnCompletionListener {
	
	// <Member Variables>
	private MediaPlayer mediaPlayer;
	/**
	 * Largest volume passed to requestVolume since the last updateRequestedVolume, which resets it
	 * to 0.
	 */
	private float highestRequestedVolume;
	// </Member Variables>
	
	// <Methods>
	// <AudioPlayer>
	@Override
	void init(SoundType soundType, int soundResourceId) {
		this.soundType = soundType;
		this.playerType = PlayerType.MediaPlayer;
		this.resourceId = soundResourceId;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		// Nothing is loaded here; the MediaPlayer is created by the first play.
		calculateVolume();
	}
	
	@Override
	boolean loadFromResourceId(int resourceId) {
		mediaPlayer = MediaPlayer.create(ResHandler.getContext(), resourceId);
		return mediaPlayer != null;
	}
	@Override
	boolean loadFromLocalFileSystem(String filePath) {
		mediaPlayer = MediaPlayer.create(ResHandler.getContext(), Uri.parse(filePath));
		return mediaPlayer != null;
	}
	@Override
	boolean loadFromUrl(String url) {
		mediaPlayer = MediaPlayer.create(ResHandler.getContext(), Uri.parse(url));
		return mediaPlayer != null;
	}

	@Override
	void play() {
		boolean didPlay = false;
		try {
			// A player that is already playing is left alone and Sound is not notified again. When
			// Sound is paused the player is prepared but not started, yet it is still reported as
			// started. Exceptions are dropped and leave didPlay false.
			if (mediaPlayer != null || loadSoundResource(resourceId)) {
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					mediaPlayer.setLooping(isLooping);
					mediaPlayer.setVolume(playingVolumeL, playingVolumeR);
					mediaPlayer.setOnCompletionListener(this);
					if (!Sound.isPaused) {
						mediaPlayer.start();
					}
					didPlay = true;
				}
			};
		} catch (Exception e) {
		}
		if (didPlay) {
			Sound.onSoundStarted(this);
		}
	}
	@Override
	void pause() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
		}
	}
	@Override
	void stop() {
		// Sound is notified before anything else. The MediaPlayer is released whether it is
		// playing or paused.
		Sound.onSoundStopped(this);
		try {
			if (mediaPlayer != null) {
				dispose();
			};
		} catch (Exception e) {
		}
	}
	
	@Override
	public void setVolume(float left, float right) {
		this.volumeLeft = left;
		this.volumeRight = right;
		calculateVolume();
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setVolume(playingVolumeL, playingVolumeR);
			} catch (Exception e) {
			}
		}
	}
	@Override
	public void requestVolume(float volume) {
		if (volume > highestRequestedVolume) {
			highestRequestedVolume = volume;
		}
		
	}
	@Override
	public void updateRequestedVolume() {
		// Example: requests of 0.3 and 0.7 in one cycle set both channels to 0.7 and start the
		// sound; with no request above 0 the sound is stopped.
		if (highestRequestedVolume > 0) {
			setVolume(highestRequestedVolume, highestRequestedVolume);
			Sound.startSound(this);
		} else {
			Sound.stopSound(this);
		}
		highestRequestedVolume = 0;
	}
	// </AudioPlayer>
	
	@Override public void dispose() {
		// If stop or release throws, the field keeps its old player.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {
			}
		}
	}
	@Override
	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				isPlaying = true;
			}
		} catch (Exception e) {
		}
		return isPlaying;
	}

	// <OnCompletionListener>
	public void onCompletion(MediaPlayer mp) {
		// Sound is told first, then the player is released so that a later play reloads it.
		Sound.onSoundFinished(this);
		this.dispose();
	}
	// </OnCompletionListener>
	// </Methods>
}

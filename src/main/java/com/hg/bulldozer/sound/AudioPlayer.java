/*
 * Picks and builds a sound player backend, then gives every backend the same loading, playing and
 * volume logic. createWithSound loads the native sound library once, chooses a MediaPlayer, OpenSL
 * or SoundPool subclass and calls its init, which sets the type, the resource id and the base
 * volumes. loadSoundResource tries override files first and falls back to the bundled resource,
 * using whichever of the three load hooks the subclass implements. Playback volume is the player's
 * own left and right volume scaled by the global music or effects level held in Sound, so
 * calculateVolume must run after soundType is set and again whenever those levels change.
 */
package com.hg.bulldozer.sound;

import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Abstract class that provides a common interface for different Android APIs
 * for playing sound.
 *
 */
public abstract class AudioPlayer extends NSObject {
	public enum SoundType { Music, Sfx };
	public enum PlayerType { MediaPlayer, SoundPool };
	/**
	 * Order matters: loadSoundResource tries these suffixes in sequence and stops at the first
	 * file that loads.
	 */
	protected static final String soundFileExtensions[] = new String[] { ".ogg", ".mp3", ".wav" };
	
	/**
	 * Set by createWithSound once the native library has loaded; it decides whether SoundPool
	 * requests get the OpenSL backend.
	 */
	public static boolean openSLES_Available = false;
	private static boolean libraryChecked = false;
	public static final AudioPlayer createWithSound(PlayerType playerType, SoundType soundType, int soundResourceId) {
		// The check runs at most once because libraryChecked is set before loading, so a failed
		// load is not retried. Below API level 9 nothing is loaded and OpenSL stays unavailable.
		if (!libraryChecked && Build.VERSION.SDK_INT >= 9) {
			try {
				libraryChecked = true;
				System.loadLibrary("hg_sound");
				openSLES_Available = true;
			} catch (UnsatisfiedLinkError e) {
				openSLES_Available = false;
			}
		}
		AudioPlayer result = null;
		// A null playerType makes this switch throw a NullPointerException; each of the two enum
		// cases constructs and initializes a player.
		switch (playerType) {
			case MediaPlayer:
				result = new AudioPlayerWithMediaPlayer();
				result.init(soundType, soundResourceId);
				break;
			case SoundPool:
				// OpenSL is only constructed after the library has loaded, so its static
				// initializer can call the native methods.
				if (openSLES_Available) {
					result = new AudioPlayerWithOpenSL();
				} else {
					result = new AudioPlayerWithSoundPool();
				}
				result.init(soundType, soundResourceId);
				break;
		}
		return result;
	}
	abstract void init(SoundType soundType, int soundResourceId);

	/**
	 * With overrides on, files are looked up under overrideRoot (as URLs) or, when that is null,
	 * under external storage (as paths). Each extension is tried in soundFileExtensions order, and the
	 * first that loads wins. Example: root + "/override/" + package + "/sound/" + entryName +
	 * ".ogg", then ".mp3", then ".wav". When overrides are off or every candidate fails, the
	 * bundled resource is used.
	 */
	final boolean loadSoundResource(int soundResourceId) {
		boolean loadSuccess = false;
		if (Sound.enableOverrides) {
			Resources res = ResHandler.getResources();
			String resourceName = res.getResourceEntryName(soundResourceId);
			if (Sound.overrideRoot != null) {
				String soundPath = Sound.overrideRoot + "/override/" + ResHandler.getContext().getPackageName() + "/sound/" + resourceName;
				for (int i=0; i<soundFileExtensions.length; ++i) {
					String filePath = soundPath + soundFileExtensions[i];
					if (isURLAvailable(filePath)) {
						loadSuccess = loadFromUrl(filePath);
						if (loadSuccess) {
							break;
						}
					};
				}
			} else {
				File sdCard= Environment.getExternalStorageDirectory();
				String soundPath = sdCard.toString() + "/override/" + ResHandler.getContext().getPackageName() + "/sound/" + resourceName;
				for (int i=0; i<soundFileExtensions.length; ++i) {
					String filePath = soundPath + soundFileExtensions[i];
					if (isPathAvailable(filePath)) {
						loadSuccess = loadFromLocalFileSystem(filePath);
						if (loadSuccess) {
							break;
						}
					}
				}
			}
		}
		// Reached when overrides are off or no override file loaded; the bundled resource is the
		// last resort and its result is returned as is.
		if (!loadSuccess) {
			loadSuccess = loadFromResourceId(soundResourceId);
		}
		return loadSuccess;
	}
	abstract boolean loadFromResourceId(int soundResourceId);
	abstract boolean loadFromLocalFileSystem(String filePath);
	abstract boolean loadFromUrl(String url);

	abstract void play();
	abstract void pause();
	abstract void stop();
	
	// <Volume Handling>
	protected float volumeLeft;
	protected float volumeRight;
	/**
	 * Effective per-channel volumes handed to the backend, derived by calculateVolume from
	 * volumeLeft and volumeRight and the global level.
	 */
	protected float playingVolumeL;
	protected float playingVolumeR;
	/**
	 * Returns only the left channel; for players set with equal channels this is the common value.
	 */
	public float getVolume() {
		return volumeLeft;
	}
	public float getVolumeLeft() {
		return volumeLeft;
	}
	public float getVolumeRight() {
		return volumeRight;
	}
	public abstract void setVolume(float left, float right);
	/**
	 * Re-applies the stored volumes so that a change in Sound's global music or effects level
	 * reaches this player.
	 */
	public void updateVolume() {
		setVolume(volumeLeft, volumeRight);
	}
	abstract public void requestVolume(float volume);
	abstract public void updateRequestedVolume();
	/**
	 * Example: volumeLeft 0.5 on a Music player with Sound.volumeMusic 0.8 gives playingVolumeL
	 * 0.4. soundType must be set first, because a null soundType makes the switch throw.
	 */
	void calculateVolume() {
		playingVolumeL = volumeLeft;
		playingVolumeR = volumeRight;
		switch (soundType) {
			case Music:
				playingVolumeL *= Sound.volumeMusic;
				playingVolumeR *= Sound.volumeMusic;
				break;
			case Sfx:
				playingVolumeL *= Sound.volumeSfx;
				playingVolumeR *= Sound.volumeSfx;
				break;
		}
	}
	// </Volume Handling>
	
	abstract public void dispose();
	abstract public boolean isPlaying();
	
	// <Member Variables>
	protected int resourceId;
	protected SoundType soundType;
	protected PlayerType playerType;
	protected boolean isLooping;
	protected boolean isBackgroundMusic;
	public boolean isLooping() {
		return isLooping;
	}
	public void setIsLooping(boolean looping) {
		this.isLooping = looping;
	}
	public boolean isBackgroundMusic() {
		return isBackgroundMusic;
	}
	public void setIsBackgroundMusic(boolean backgroundMusic) {
		this.isBackgroundMusic = backgroundMusic;
	}
	public SoundType soundType() {
		return soundType;
	}
	public PlayerType playerType() {
		return playerType;
	}
	// </Member Variables>
	
	// <Helper Methods>
	final boolean isPathAvailable(String filePath) {
		File file = new File(filePath);
		return file.exists() && file.canRead();
	}
	final boolean isURLAvailable(String url) {
		// Availability is tested by actually opening the URL; the stream is closed again right
		// away, and any IOException, including a malformed URL, counts as unavailable.
		boolean success = false;
		boolean closeStream = false;
		InputStream stream = null;
		try {
			URL sourceUrl = new URL(url);
			stream = sourceUrl.openStream();
			closeStream = true;
			if (stream != null) {
				success = true;
			}
		} catch (IOException e) {
			success = false;
		} finally {
			if (closeStream && stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return success;
	}
	// </Helper Methods>
	
	// <NSObject>
	@Override
	public String toString() {
		// Resolves the resource name for the id that each subclass's init stores.
		return ResHandler.getResources().getResourceName(resourceId);
	}
	// </NSObject>
	
	// <CCActionTarget>
	public void runAction(CCAction action) {
		// Registers the action with this player as its target, not paused.
		CCActionManager.sharedManager().addAction(action, this, false);
	}
	// </CCActionTarget>
}

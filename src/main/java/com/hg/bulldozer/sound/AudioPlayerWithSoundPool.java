/*
 * Plays short sounds through Android SoundPool instances shared by all players. Each resource is
 * routed by its entry-name prefix to one of six pools created when the class loads. It is loaded
 * into that pool once, and its sound id is cached by resource id so that later players reuse it.
 * Unlike the MediaPlayer backend, loading happens in init, while play, pause and stop work on the
 * stream id that play returns, with 0 meaning no stream.
 */
package com.hg.bulldozer.sound;

import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import com.hg.android.CoreGraphics.ResHandler;

import java.util.HashMap;

/**
 * Sound player implementation based on Android's SoundPool.
 *
 */
class AudioPlayerWithSoundPool extends AudioPlayer {
	public enum SoundPoolId { None, Crash, Impact, Cheer, Explosion, Generic, Movement, Pickup, Extensions };
	
	// <Member Variables>
	private static int soundPoolPriority = Integer.MAX_VALUE;
	private static HashMap<SoundPoolId, SoundPool> loadedSoundPools = new HashMap<SoundPoolId, SoundPool>();
	private static HashMap<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();
	private SoundPool soundPool;
	private int soundId;
	private int streamId;

	static {
		// Every pool plays on the music stream; the first argument is each pool's maximum number
		// of simultaneous streams.
		loadedSoundPools.put(SoundPoolId.Crash, new SoundPool(3, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Impact, new SoundPool(1, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Cheer, new SoundPool(1, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Generic, new SoundPool(4, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Pickup, new SoundPool(1, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Extensions, new SoundPool(2, AudioManager.STREAM_MUSIC, 0));
	}
	private SoundPool searchSoundPool(int resourceId) {
		SoundPoolId poolId = searchSoundPoolId(resourceId);
		return loadedSoundPools.get(poolId);
	}
	/**
	 * Defaults to Generic; conditions are checked in order and the first matching prefix wins, so
	 * a name starting with meteor goes to Crash.
	 */
	private SoundPoolId searchSoundPoolId(int resourceId) {
		Resources res = ResHandler.getResources();
		String resourceName = res.getResourceEntryName(resourceId);
		SoundPoolId result = SoundPoolId.Generic;
		if (resourceName.startsWith("crash") || resourceName.startsWith("bulldozer_rubble") || resourceName.startsWith("meteor")) {
			result = SoundPoolId.Crash;
		} else if (resourceName.startsWith("bulldozer_impact")) {
			result = SoundPoolId.Impact;
		} else if (resourceName.startsWith("combochant")) {
			result = SoundPoolId.Cheer;
		} else if (resourceName.startsWith("lightsaber") || resourceName.startsWith("machinegun") || resourceName.startsWith("hover_dozer")) {
			result = SoundPoolId.Extensions;
		} else if (resourceName.startsWith("boost")) {
			result = SoundPoolId.Pickup;
		}
		return result;
	}
	//</Member Variables>

	// <Methods>
	// <AudioPlayer>
	void init(SoundType soundType, int soundResourceId) {
		this.soundType = soundType;
		this.playerType = PlayerType.SoundPool;
		
		this.resourceId = soundResourceId;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		this.streamId = 0;
		// Loads eagerly through the override lookup; when every attempt fails, soundPool stays
		// null.
		if (loadSoundResource(resourceId)) {
			if (soundPool == null) {
				// failed to load
			}
		}
		calculateVolume();
	}

	@Override
	boolean loadFromResourceId(int resourceId) {
		boolean success = false;
		Integer id = loadedSounds.get(resourceId);
		SoundPool thisSoundPool = searchSoundPool(resourceId);
		if (thisSoundPool != null) {
			success = true;
			soundId = 0;
			// The id from SoundPool.load is cached even when it is 0, so a failure is not retried
			// for that resource.
			if (id == null) {
				// have to load on soundpool
				soundId = thisSoundPool.load(ResHandler.getContext(), resourceId, 1);
				loadedSounds.put(resourceId, soundId);
			} else {
				soundId = id.intValue();
			}

			soundPool = thisSoundPool;
			if (soundId == 0) {
				success = false;
			}
		}
		return success;
	}
	@Override
	boolean loadFromLocalFileSystem(String filePath) {
		boolean success = false;
		// The cache is keyed by resourceId, not by path, so a resource loaded earlier from any
		// source reuses its id and this file is not read.
		Integer id = loadedSounds.get(resourceId);
		SoundPool thisSoundPool = searchSoundPool(resourceId);
		if (thisSoundPool != null) {
			success = true;
			soundId = 0;
			if (id == null) {
				// have to load on soundpool
				soundId = thisSoundPool.load(filePath, 1);
				loadedSounds.put(resourceId, soundId);
			} else {
				soundId = id.intValue();
			}
			
			soundPool = thisSoundPool;
			if (soundId == 0) {
				success = false;
			}
		}
		return success;
	}
	@Override
	boolean loadFromUrl(String url) {
		boolean success = false;
		// The URL string goes to SoundPool.load as a path; caching works as it does for local
		// files.
		Integer id = loadedSounds.get(resourceId);
		SoundPool thisSoundPool = searchSoundPool(resourceId);
		if (thisSoundPool != null) {
			success = true;
			soundId = 0;
			if (id == null) {
				// have to load on soundpool
				soundId = thisSoundPool.load(url, 1);
				loadedSounds.put(resourceId, soundId);
			} else {
				soundId = id.intValue();
			}
			
			soundPool = thisSoundPool;
			if (soundId == 0) {
				success = false;
			}
		}
		return success;
	}

	@Override
	void play() {
		if (isLooping) {
			// looping is not used here; sounds play once
		}
		calculateVolume();
		// Loop count 0 and rate 1.0 give a single pass at normal speed.
		streamId = soundPool.play(soundId, playingVolumeL, playingVolumeR, soundPoolPriority--, 0, 1.0f);
	}
	@Override
	void pause() {
		// Stops rather than pauses, so a later play starts a new stream from the beginning.
		soundPool.stop(streamId);
		streamId = 0;
	}
	@Override
	void stop() {
		soundPool.stop(streamId);
		streamId = 0;
	}
	@Override
	public void setVolume(float left, float right) {
		this.volumeLeft = left;
		this.volumeRight = right;
		calculateVolume();
		// Only an active stream is updated; otherwise the new volume takes effect at the next
		// play.
		if (streamId != 0) { 
			soundPool.setVolume(streamId, playingVolumeL, playingVolumeR);
		}
	}
	@Override
	public void requestVolume(float volume) {
	}
	@Override
	public void updateRequestedVolume() {
	}
	// </AudioPlayer>
	@Override
	public void dispose() {
		// sound pools are shared between instances, so nothing is released here
	}
	@Override
	public boolean isPlaying() {
		// A stream that ends on its own still counts as playing until pause or stop clears its id.
		return streamId != 0;
	}
	// </Methods>
}

/*
 * Plays short sounds through native OpenSL pools reached by JNI. Class initialization allocates
 * the native players and one pool per category. Each resource is mapped to a category by its
 * entry-name prefix, read whole into a byte array and loaded once into its pool, and the returned
 * id is cached across instances by resource id. play starts a native stream and keeps its id,
 * which pause, stop and isPlaying use to track state, while native pools are released only by
 * shutdownEngine.
 */
package com.hg.bulldozer.sound;

import android.content.res.Resources;

import com.hg.android.CoreGraphics.ResHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Sound player implementation based on the Khronos OpenSL ES API.
 * Does not support loading from files or URLs, so overrides are not
 * supported.
 *
 */
public class AudioPlayerWithOpenSL extends AudioPlayer {

	// <Member Variables>
	private int soundPool;
	private int soundId;
	private int streamId;
	// </Member Variables>
	
	// <Static Interface>
	private enum SoundPoolId { None, Announcer, Crash, Impact, Cheer, Speech, Explosion, Generic, Movement };
	
	private static int POOL_ID_SPEECH = 0;
	private static int POOL_ID_SHOOTING = 1;
	private static int POOL_ID_EXPLOSION = 2;
	private static int POOL_ID_GENERIC = 3;
	
	/**
	 * Maps each category to its native pool handle. Only Crash, Announcer, Cheer, Impact and
	 * Generic get a pool; the other categories are absent.
	 */
	private static HashMap<SoundPoolId, Integer> loadedSoundPools = new HashMap<SoundPoolId, Integer>();
	/**
	 * Maps resource id to native sound id and is shared by every instance, so each resource is
	 * loaded once. A zero id returned by jniLoad is cached too, and later lookups then report
	 * failure without reloading.
	 */
	private static HashMap<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();
	/**
	 * Releases every pool handle and clears the map before shutting the native engine down; the
	 * cached ids in loadedSounds are left in place.
	 */
	static void shutdownEngine() {
		for (Integer objectPtr : loadedSoundPools.values()) {
			jniRelease(objectPtr);
		}
		loadedSoundPools.clear();
		jniShutdown();
	}
	static {
		// Runs once, on first use of the class, which createWithSound only reaches after the
		// native library has loaded. Arguments: 15 pools, at most 5 sounds per pool, 22050 Hz, one
		// channel; each jniAlloc count is that pool's object count.
		jniAllocateNativePlayers(15, 5, 22050, 1);
		loadedSoundPools.put(SoundPoolId.Crash, jniAlloc(3));
		loadedSoundPools.put(SoundPoolId.Announcer, jniAlloc(2));
		loadedSoundPools.put(SoundPoolId.Cheer, jniAlloc(1));
		loadedSoundPools.put(SoundPoolId.Impact, jniAlloc(1));
		loadedSoundPools.put(SoundPoolId.Generic, jniAlloc(8));
	}
	// </Static Interface>

	// <Implementation>
	private SoundPoolId searchSoundPoolId(int resourceId) {
		Resources res = ResHandler.getResources();
		String resourceName = res.getResourceEntryName(resourceId);
		// Names that match no prefix fall into Generic, the first matching prefix wins, and
		// explosion sounds share the Generic pool.
		SoundPoolId result = SoundPoolId.Generic;
		if (resourceName.startsWith("announcer")) {
			result = SoundPoolId.Announcer;
		} else if (resourceName.startsWith("crash")) {
			result = SoundPoolId.Crash;
		} else if (resourceName.startsWith("explosion")) {
			result = SoundPoolId.Generic;
		} else if (resourceName.startsWith("bulldozer_impact")) {
			result = SoundPoolId.Impact;
		} else if (resourceName.startsWith("combochant")) {
			result = SoundPoolId.Cheer;
		}
		return result;
	}
	private int searchSoundPool(int resourceId) {
		// -1 when no pool is allocated for this id
		Integer pool = loadedSoundPools.get(searchSoundPoolId(resourceId));
		return pool != null ? pool.intValue() : -1;
	}
	// </Implementation>

	// <Methods>
	// <AudioPlayer>
	@Override
	void init(SoundType soundType, int soundResourceId) {
		this.soundType = soundType;
		this.playerType = PlayerType.SoundPool;
		this.resourceId = soundResourceId;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		// -1 means no pool yet; loadFromResourceId sets it once a pool is found. The file and URL
		// hooks always fail here, so loadSoundResource ends with the bundled resource.
		this.soundPool = -1;
		if (loadSoundResource(resourceId)) {
			if (soundPool == -1) {
				// failed to load
			}
		}
		calculateVolume();
	}

	@Override
	boolean loadFromResourceId(int resourceId) {
		boolean success = false;
		Integer id = loadedSounds.get(resourceId);
		int thisSoundPool = searchSoundPool(resourceId);
		if (thisSoundPool != -1) {
			success = true;
			// 0 is the failure value: it stays 0 if reading throws, and jniLoad returning 0 also
			// counts as failure.
			soundId = 0;
			if (id == null) {
				// have to load on soundpool
				InputStream resourceStream = null;
				ByteArrayOutputStream streamBuffer = null;
				try {
					byte[] buffer = new byte[1024];
					int count = 0;
					resourceStream = ResHandler.getResources().openRawResource(resourceId);
					// available() only sizes the buffer; the loop reads 1024-byte chunks until
					// read returns -1.
					streamBuffer = new ByteArrayOutputStream(resourceStream.available());
					while (count >= 0) {
						count = resourceStream .read(buffer, 0, buffer.length);
						if (count >= 0) {
							streamBuffer.write(buffer, 0, count);
						}
					}
					soundId = jniLoad(thisSoundPool, streamBuffer.toByteArray());
					loadedSounds.put(resourceId, soundId);
				} catch (IOException e) {
				} finally {
					try { resourceStream.close(); } catch (Exception e) {}
					try { streamBuffer.close(); } catch (Exception e) {}
				}
			} else {
				soundId = id.intValue();
			}
			// The pool is recorded even when loading failed.
			soundPool = thisSoundPool;
			if (soundId == 0) {
				success = false;
			}
		}
		return success;
	}
	@Override
	boolean loadFromLocalFileSystem(String filePath) {
		return false;
	}
	@Override
	boolean loadFromUrl(String url) {
		return false;
	}

	@Override
	void play() {
		// Recomputed so that global volume changes made since the last call apply to this stream.
		calculateVolume();
		streamId = jniPlay(soundPool, soundId, playingVolumeL, playingVolumeR);
	}
	@Override
	void pause() {
		// Stops rather than pauses the stream, so a later play starts the sound over.
		if (streamId != 0) {
			jniStop(soundPool, streamId);
			streamId = 0;
		}
	}
	@Override
	void stop() {
		if (streamId != 0) {
			jniStop(soundPool, streamId);
			streamId = 0;
		}
	}
	@Override
	public void setVolume(float left, float right) {
		this.volumeLeft = left;
		this.volumeRight = right;
		calculateVolume();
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
		// don't dispose on a sound instance, only dispose on disposing library
	}
	@Override
	public boolean isPlaying() {
		// A stream that ended on its own still counts as playing until stop or pause clears its
		// id.
		return streamId != 0;
	}
	// </Methods>

	// <JNI>

	static native int jniAllocateNativePlayers(int poolCount, int maxSoundsPerPool, int desiredSampleRate, int desiredChannelCount);
	static native void jniRelease(int objectPtr);
	static native void jniShutdown();
	static native int jniAlloc(int objectCount);
	static native int jniLoad(int objectPtr, byte[] data);
	static native int jniPlay(int objectPtr, int soundId, float volL, float volR);
	static native void jniPause(int objectPtr, int streamId);
	static native void jniStop(int objectPtr, int streamId);

	// </JNI>
}

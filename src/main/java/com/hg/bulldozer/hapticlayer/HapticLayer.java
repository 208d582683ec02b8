package com.hg.bulldozer.hapticlayer;

import android.content.Context;

import com.hg.bulldozer.Main;

/**
 * Singleton over the native haptic calls; only one effect, currentPlayer, is tracked at a time.
 */
public class HapticLayer {

	private static HapticLayer sharedInstance = null;
	private HapticLayerPlayer currentPlayer;
	private boolean hasDeviceHandle;		


	private HapticLayer() {
		// Both libraries must be loaded before openDevice, because jniOpenDevice is native.
		System.loadLibrary("ImmEmulatorJ");
		// load native haptic wrapper
		System.loadLibrary("hg_haptic");
		openDevice();
	}

	/**
	 * Clears only the Java-side state; the native device stays open.
	 */
	public void close() {
		hasDeviceHandle = false;
		currentPlayer = null;
	}

	public static HapticLayer sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new HapticLayer();
		}
		return sharedInstance;
	}
	
	public void playEffect(HapticLayerPlayer player) {
		// Nothing plays unless the device opens and Main.hasVibra is set.
		if (openDevice() && Main.hasVibra) {			
			// Priority matters only while the current effect is still playing; a finished effect
			// is always replaced.
			if (currentPlayer != null && jniIsPlaying(currentPlayer.getEffectHandle())) {
				// the same effect is already playing => nothing to do
				if (currentPlayer == player) {
					return;
				} else if (currentPlayer.getPriority() < player.getPriority()) {
					// new effect has the higher priority value => stop the current one
					jniStop(currentPlayer.getEffectHandle());
					currentPlayer = null;
				} else { // current effect has an equal or higher priority value => don't play new effect
					return;
				}
			}
			// current player == null or has less priorty => start playing the sent
			int handle = jniPlayEffect(player.getEffectHandle(), player.getPriority(), player.getEffectId());
			// The native handle is stored on the player and used later for stop, pause and resume.
			player.setEffectHandle(handle);
			currentPlayer = player;
		}
	}

	public void stop(HapticLayerPlayer player) {
		jniStop(player.getEffectHandle());
		if (player == currentPlayer) {
			currentPlayer = null;
		}
	}
	
	public void stopAll() {
		if (currentPlayer != null) {
			jniStop(currentPlayer.getEffectHandle());
			// Reset to 0 so the player keeps no handle to the stopped effect.
			currentPlayer.setEffectHandle(0);
			currentPlayer = null;
		}
	}
	
	public void pause() {
		if (currentPlayer != null) {
			jniPause(currentPlayer.getEffectHandle()); 
		}
		// The device is closed on pause; resume reopens it before resuming the effect.
		closeDevice();
	}
	
	public void resume() {
		if (openDevice() && hasDeviceHandle && currentPlayer != null) {		
			jniResume(currentPlayer.getEffectHandle());
		}
	}
	
	private boolean openDevice() {
		if (! hasDeviceHandle) {
			// Retried on every call until the native open succeeds.
			hasDeviceHandle = jniOpenDevice(Main.instance);
		}
		return hasDeviceHandle;
	}
	
	private void closeDevice() {
		jniCloseDevice();	
		hasDeviceHandle = false;
	}

	// native functions
	
	/* Open the haptic device */
	private native boolean jniOpenDevice(Context androidContext);
	/* Close the opened haptic device */
	private native void jniCloseDevice();

	private native int jniPlayEffect(int handle, int priority, int effectId);
	/* Stop a playing effect */
	private native void jniStop(int handle);

	/* Pause an effect */
	private native void jniPause(int handle);
	/* Resume an effect */
	private native void jniResume(int handle);

	/* Check if effect is running */
	private native boolean jniIsPlaying(int handle);
	/* Check if effect is paused */
	private native boolean jniIsPaused(int handle);

	/* Terminate context */
	private native void jniTerminate();

	
}

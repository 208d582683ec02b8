/*
 * Describes one haptic effect by its id, priority and current effect handle. play and stop pass
 * the object to the shared HapticLayer, which decides by priority whether the effect starts, and
 * which writes the handle returned by the native layer back through setEffectHandle.
 */
package com.hg.bulldozer.hapticlayer;

public class HapticLayerPlayer {
	
	/** priority of the effect */
	private int prioriy_;
	/** the effect handle */
	private int effectHandle_;
	/** the effect id */
	private int effectId_;
	/** the fallback time for the vibra */
	private float vibraFallbackTime_;
	
	public static HapticLayerPlayer createWithEffectId(int effectId, int priority, float vibraFallbackTime) {
		HapticLayerPlayer player = new HapticLayerPlayer();
		// initWithEffectId always returns true, so this currently never yields null.
		if (player.initWithEffectId(effectId, priority, vibraFallbackTime) == false) {
			player = null;
		}
		return player;
	}
	
	public boolean initWithEffectId(int effectId, int priority, float vibraFallbackTime) {
		prioriy_ = priority;
		effectId_ = effectId;
		vibraFallbackTime_ = vibraFallbackTime;
		return true;
	}
	
	public void play() {
		HapticLayer.sharedInstance().playEffect(this);
	}
	
	public void stop() {
		HapticLayer.sharedInstance().stop(this);
	}
	
	public int getPriority() {
		return prioriy_;
	}
	
	/**
	 * Zero until the first play assigns a handle; HapticLayer's stopAll resets it to zero.
	 */
	public int getEffectHandle() {
		return effectHandle_;
	}
	
	public void setEffectHandle(int effectHandle) {
		effectHandle_ = effectHandle;
	}
	
	public int getEffectId() {
		return effectId_;
	}
	
	/**
	 * Only stored and returned here.
	 */
	public float getVibraFallbackTime() {
		return vibraFallbackTime_;
	}
	
	private HapticLayerPlayer() {}
	
}

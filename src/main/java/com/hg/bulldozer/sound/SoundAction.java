package com.hg.bulldozer.sound;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;

/**
 * Actions run on an AudioPlayer (AudioPlayer.runAction).
 */
public class SoundAction
{
	/** A CCSequence for AudioPlayer targets. */
	public static class CCSequenceEx extends CCActionInterval.CCSequence {
		public static CCSequenceEx actions(CCAction.CCFiniteTimeAction first, CCAction.CCFiniteTimeAction... rest) {
			CCSequenceEx s = alloc(CCSequenceEx.class);
			s.initWithActions(first, rest);
			return s;
		}
	}

	/** Starts its target player through Sound.startSound, so the sound settings apply. */
	public static class CCSoundPlay extends CCActionInstant {
		public static <T extends CCSoundPlay> T action(Class<T> cls) {
			return alloc(cls);
		}

		@Override
		public void update(float t) {
			Sound.startSound((AudioPlayer) target_);
		}
	}

	/** Fades its player from silence up to a volume. */
	public static class CCSoundStartWithFade extends CCActionInterval {
		protected AudioPlayer player_;
		protected float toVolume_;

		public static <T extends CCSoundStartWithFade> T actionWithPlayer(Class<T> cls, AudioPlayer player, float d, float volume) {
			T a = alloc(cls);
			a.initWithPlayer(player, d, volume);
			return a;
		}

		public void initWithPlayer(AudioPlayer player, float d, float volume) {
			initWithDuration(d);
			player_ = player;
			toVolume_ = volume;
		}

		/** Runs on its own player, whatever target it is started on. */
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(player_);
		}

		@Override
		public void update(float t) {
			float v = toVolume_ * t;
			player_.setVolume(v, v);
		}
	}

	/**
	 * Fades its target player from its volume to a volume, then stops it and gives it its
	 * volume back for the next time it plays.
	 */
	public static class CCSoundFadeAndStop extends CCActionInterval {
		protected float toVolume_;
		protected float fromVolume_;

		public static <T extends CCSoundFadeAndStop> T actionWithDuration(Class<T> cls, float d, float volume) {
			T a = alloc(cls);
			a.initWithDuration(d, volume);
			return a;
		}

		public void initWithDuration(float d, float volume) {
			initWithDuration(d);
			toVolume_ = volume;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			fromVolume_ = ((AudioPlayer) target).getVolumeLeft();
		}

		@Override
		public void update(float t) {
			AudioPlayer player = (AudioPlayer) target_;
			if (t < 1) {
				float v = fromVolume_ + (toVolume_ - fromVolume_) * t;
				player.setVolume(v, v);
			} else {
				Sound.stopSound(player);
				player.setVolume(fromVolume_, fromVolume_);
			}
		}
	}
}

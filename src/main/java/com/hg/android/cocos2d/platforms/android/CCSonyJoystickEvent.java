package com.hg.android.cocos2d.platforms.android;

import android.view.MotionEvent;

/**
 * The generic variant, for every device that is no Xperia Play: it claims no event, so every
 * event is a screen touch. Telling the pad's events apart is the API 9 variant's part.
 */
public class CCSonyJoystickEvent {

	public CCSonyJoystickEvent() {
	}

	public boolean isJoystickEvent(MotionEvent e) {
		return false;
	}
}

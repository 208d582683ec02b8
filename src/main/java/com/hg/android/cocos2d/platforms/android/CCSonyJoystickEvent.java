package com.hg.android.cocos2d.platforms.android;

import android.view.InputDevice;
import android.view.MotionEvent;

/** Tells the touchpad events of a Sony Ericsson Xperia Play from touch screen events. */
public class CCSonyJoystickEvent {

	public CCSonyJoystickEvent() {
	}

	public boolean isJoystickEvent(MotionEvent e) {
		return (e.getSource() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD;
	}
}

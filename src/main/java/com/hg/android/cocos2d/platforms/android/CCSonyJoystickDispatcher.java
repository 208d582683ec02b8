package com.hg.android.cocos2d.platforms.android;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Collects the Xperia Play touchpad events that CCTouchDispatcher separates from screen touches.
 * No game object consumes touchpad events (the pad acts as a pointer through
 * CCTouchDispatcher.setProcessTouchpadAsPointer), so each frame's events are dropped.
 */
public class CCSonyJoystickDispatcher {

	private static CCSonyJoystickDispatcher sharedDispatcher_;

	private final ArrayList<MotionEvent> events_ = new ArrayList<MotionEvent>();

	public static synchronized CCSonyJoystickDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null)
			sharedDispatcher_ = new CCSonyJoystickDispatcher();
		return sharedDispatcher_;
	}

	/** Called on the UI thread; the event is copied. */
	public void touch(MotionEvent e) {
		synchronized (events_) {
			events_.add(MotionEvent.obtain(e));
		}
	}

	/** Called every frame on the cocos2d thread. */
	public void processEvents() {
		synchronized (events_) {
			for (MotionEvent e : events_)
				e.recycle();
			events_.clear();
		}
	}
}

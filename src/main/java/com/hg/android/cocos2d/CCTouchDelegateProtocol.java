package com.hg.android.cocos2d;

import android.view.MotionEvent;

import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;

/** The two kinds of touch delegates CCTouchDispatcher serves. */
public class CCTouchDelegateProtocol {

	/** Gets every touch event of a frame, as the whole batch of MotionEvents. */
	public static interface CCStandardTouchDelegate {
		public void ccTouchBegan(ArrayList<MotionEvent> touches);
		public void ccTouchMoved(ArrayList<MotionEvent> touches);
		public void ccTouchEnded(ArrayList<MotionEvent> touches);
		public void ccTouchCancelled(ArrayList<MotionEvent> touches);
	}

	/**
	 * Gets single touches: returning true from ccTouchBegan claims the pointer, and only claimed
	 * pointers are moved, ended or cancelled.
	 */
	public static interface CCTargetedTouchDelegate {
		public boolean ccTouchBegan(UITouch touch);
		public void ccTouchMoved(UITouch touch);
		public void ccTouchEnded(UITouch touch);
		public void ccTouchCancelled(UITouch touch);
	}
}

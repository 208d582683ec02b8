package com.hg.android.cocos2d.support;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Pinch detection fed by CCTouchDispatcher with every touch event (see setScaleDetector). */
public class CCScaleGestureDetector {

	private final ScaleGestureDetector detector_;

	public CCScaleGestureDetector(Context context, ScaleGestureDetector.OnScaleGestureListener listener) {
		detector_ = new ScaleGestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent e) {
		return detector_.onTouchEvent(e);
	}
}

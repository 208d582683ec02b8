package com.hg.android.cocos2d.support;

import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCMacros;

/**
 * One pointer of a touch: its id, phase (a MotionEvent action: ACTION_DOWN, ACTION_MOVE,
 * ACTION_UP, ACTION_CANCEL or ACTION_OUTSIDE) and location in the view. Pooled by
 * CCTouchDispatcher.
 */
public class UITouch {

	private int pointerId_ = -1;
	private int phase_ = MotionEvent.ACTION_CANCEL;
	private final CGPoint location_ = new CGPoint();

	public int getPointerID() {
		return pointerId_;
	}

	public void setPointerId(int id) {
		pointerId_ = id;
	}

	public int phase() {
		return phase_;
	}

	/**
	 * Location in UI coordinates: points with the origin at the top left of the view (view pixels
	 * divided by the canvas scale and the content scale factor). Convert with
	 * CCDirector.convertToGL. A new point each call.
	 */
	public CGPoint locationInView() {
		return new CGPoint(location_);
	}

	/** Takes location and phase of the pointer at pointerIndex of e. */
	public void updateFromMotionEvent(int pointerIndex, MotionEvent e) {
		GLRenderer view = CCDirector.sharedDirector().openGLView();
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR() * (view == null ? 1 : view.canvasScale());
		location_.set(e.getX(pointerIndex) / scale, e.getY(pointerIndex) / scale);
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				phase_ = MotionEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				phase_ = MotionEvent.ACTION_UP;
				break;
			default:
				phase_ = e.getActionMasked();
				break;
		}
	}

	/** Back to the state of a new touch, for reuse from the pool. */
	public void dispose() {
		pointerId_ = -1;
		phase_ = MotionEvent.ACTION_CANCEL;
		location_.set(0, 0);
	}
}

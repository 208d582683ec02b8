package com.hg.android.cocos2d.extensions;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTouchHandler;
import com.hg.android.cocos2d.support.UITouch;

/**
 * Horizontal pages side by side, scrolled by dragging and snapped to a page on release. Pages
 * are numbered from 1.
 */
public class CCScrollLayer extends CCLayer {
	public static final int kCCScrollLayerStateIdle = 0;
	public static final int kCCScrollLayerStateSliding = 1;

	/** runs before menus (kCCMenuTouchPriority -128) so a drag can take touches away from them */
	protected static final int kCCScrollLayerTouchPriority = -129;

	protected int currentScreen_;
	protected int totalScreens_;
	/** distance between two pages */
	protected float scrollWidth_;
	protected float startSwipe_;
	protected int state_;
	protected float minimumTouchLengthToSlide_ = 30.0f;
	protected float minimumTouchLengthToChangePage_ = 100.0f;
	protected boolean showPagesIndicator_ = true;

	/** adds the layers as pages in array order; scrollWidth_ is the window width less widthOffset */
	public void initWithLayers(CCLayer[] layers, int widthOffset) {
		init();
		setIsTouchEnabled(true);
		currentScreen_ = 1;
		state_ = kCCScrollLayerStateIdle;
		scrollWidth_ = CCDirector.sharedDirector().winSize().width - widthOffset;
		for (int i = 0; i < layers.length; i++) {
			layers[i].setAnchorPoint(0, 0);
			layers[i].setPosition(i * scrollWidth_, 0);
			addChild(layers[i]);
		}
		totalScreens_ = layers.length;
	}

	public float minimumTouchLengthToSlide() {
		return minimumTouchLengthToSlide_;
	}

	public boolean showPagesIndicator() {
		return showPagesIndicator_;
	}

	public void setShowPagesIndicator(boolean b) {
		showPagesIndicator_ = b;
	}

	/** snaps to page (1-based) */
	protected void moveToPage(int page) {
		runAction(CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.3f,
				-((page - 1) * scrollWidth_), 0));
		currentScreen_ = page;
	}

	@Override
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, kCCScrollLayerTouchPriority, false);
	}

	/** cancels the touch for every other handler and keeps it for this layer */
	protected void cancelAndStoleTouch(UITouch touch) {
		CCTouchDispatcher.sharedDispatcher().touchesCancelled(touch);
		for (CCTouchHandler.CCTargetedTouchHandler handler : CCTouchDispatcher.sharedDispatcher().targetedHandlers()) {
			if (handler.delegate() == this) {
				if (!handler.claimedTouches().contains(touch.getPointerID()))
					handler.claimedTouches().add(touch.getPointerID());
				break;
			}
		}
	}

	private static float touchX(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		return p.x;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		startSwipe_ = touchX(touch);
		state_ = kCCScrollLayerStateIdle;
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		float x = touchX(touch);
		if (state_ != kCCScrollLayerStateSliding && Math.abs(x - startSwipe_) >= minimumTouchLengthToSlide_) {
			state_ = kCCScrollLayerStateSliding;
			startSwipe_ = x;
			cancelAndStoleTouch(touch);
		}
		if (state_ == kCCScrollLayerStateSliding)
			setPosition(-(currentScreen_ - 1) * scrollWidth_ + (x - startSwipe_), 0);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		float offset = touchX(touch) - startSwipe_;
		int page = currentScreen_;
		if (offset < -minimumTouchLengthToChangePage_ && page + 1 <= totalScreens_)
			page++;
		else if (offset > minimumTouchLengthToChangePage_ && page - 1 > 0)
			page--;
		moveToPage(page);
	}
}

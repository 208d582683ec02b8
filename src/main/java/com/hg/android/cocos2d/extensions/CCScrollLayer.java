package com.hg.android.cocos2d.extensions;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTouchHandler;
import com.hg.android.cocos2d.support.UITouch;

/**
 * Horizontal pages side by side, scrolled by dragging. Pages are numbered from 1. The subclass
 * follows the touches and snaps to a page itself.
 */
public class CCScrollLayer extends CCLayer {
	/** runs before menus (kCCMenuTouchPriority -128) so a drag can take touches away from them */
	protected static final int kCCScrollLayerTouchPriority = -129;

	protected int currentScreen_;
	protected int totalScreens_;
	/** distance between two pages */
	protected float scrollWidth_;
	protected float startSwipe_;
	protected int state_;
	protected float minimumTouchLengthToSlide_ = 30.0f;
	protected boolean showPagesIndicator_ = true;

	/** adds the layers as pages in array order; scrollWidth_ is the window width less widthOffset */
	public void initWithLayers(CCLayer[] layers, int widthOffset) {
		init();
		setIsTouchEnabled(true);
		currentScreen_ = 1;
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

	/** snaps to page (1-based); the subclass does it */
	protected void moveToPage(int page) {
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
}

package com.hg.android.cocos2d;

import android.view.KeyEvent;

import com.hg.android.cocos2d.platforms.android.CCKeyDelegate;

/**
 * Root of a node tree run by the director. It covers the window, ignores its anchor point for
 * placement, and gets the keys first while it is the running scene.
 */
public class CCScene extends CCNode implements CCKeyDelegate {

	public CCScene() {
		isRelativeAnchorPoint_ = false;
		setAnchorPoint(0.5f, 0.5f);
	}

	@Override
	public void init() {
		super.init();
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	@Override
	public void onViewChanged() {
		setContentSize(CCDirector.sharedDirector().winSize());
		super.onViewChanged();
	}

	/** Returns true when the key was handled; the base handles none. */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		return false;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
	}
}

package com.hg.android.cocos2d.platforms.android;

import android.view.KeyEvent;

/** Receives key events from CCKeyDispatcher on the cocos2d thread. */
public interface CCKeyDelegate {
	/** Returns true when the key was handled, which ends its dispatch. */
	public boolean ccKeyDown(KeyEvent event, int keyCode);

	public void ccKeyUp(KeyEvent event, int keyCode);
}

package com.hg.android.cocos2d.platforms.android;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;

import java.util.ArrayList;

/**
 * Takes key events from the GL view (UI thread) and hands them out on the cocos2d thread, once a
 * frame in processEvents, to the running scene.
 */
public class CCKeyDispatcher {

	private static CCKeyDispatcher sharedDispatcher_;

	private final ArrayList<KeyEvent> events_ = new ArrayList<KeyEvent>();
	private boolean dispatchEvents_ = true;

	public static synchronized CCKeyDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null)
			sharedDispatcher_ = new CCKeyDispatcher();
		return sharedDispatcher_;
	}

	public void setDispatchEvents(boolean b) {
		dispatchEvents_ = b;
	}

	/** No delegates are ever added; kept for the game objects that drop themselves. */
	public void removeDelegate(Object d) {
	}

	/** Queues a key event for the next frame; called by the GL view. */
	public void key(KeyEvent event) {
		synchronized (events_) {
			if (dispatchEvents_)
				events_.add(event);
		}
	}

	/** Dispatches the queued events; called every frame by the director. */
	public void processEvents() {
		KeyEvent[] events;
		synchronized (events_) {
			if (events_.isEmpty())
				return;
			events = events_.toArray(new KeyEvent[events_.size()]);
			events_.clear();
		}
		for (KeyEvent e : events) {
			CCScene d = CCDirector.sharedDirector().runningScene();
			if (d == null)
				continue;
			if (e.getAction() == KeyEvent.ACTION_DOWN)
				d.ccKeyDown(e, e.getKeyCode());
			else if (e.getAction() == KeyEvent.ACTION_UP)
				d.ccKeyUp(e, e.getKeyCode());
		}
	}
}

package com.hg.android.cocos2d.platforms.android;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;

import java.util.ArrayList;

/**
 * Takes key events from the GL view (UI thread) and hands them out on the cocos2d thread, once a
 * frame in processEvents: a key down goes to the registered delegates in the order they were
 * added, then to the running scene, until one returns true; a key up goes to all of them.
 */
public class CCKeyDispatcher {

	private static CCKeyDispatcher sharedDispatcher_;

	private final ArrayList<KeyEvent> events_ = new ArrayList<KeyEvent>();
	private final ArrayList<CCKeyDelegate> delegates_ = new ArrayList<CCKeyDelegate>();
	private boolean dispatchEvents_ = true;

	public static synchronized CCKeyDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null)
			sharedDispatcher_ = new CCKeyDispatcher();
		return sharedDispatcher_;
	}

	public void setDispatchEvents(boolean b) {
		dispatchEvents_ = b;
	}

	public void addDelegate(CCKeyDelegate d) {
		if (!delegates_.contains(d))
			delegates_.add(d);
	}

	/** Does nothing for an object that was never added. */
	public void removeDelegate(Object d) {
		delegates_.remove(d);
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
			ArrayList<CCKeyDelegate> receivers = new ArrayList<CCKeyDelegate>(delegates_);
			CCScene scene = CCDirector.sharedDirector().runningScene();
			if (scene != null)
				receivers.add(scene);
			for (CCKeyDelegate d : receivers) {
				if (e.getAction() == KeyEvent.ACTION_DOWN) {
					if (d.ccKeyDown(e, e.getKeyCode()))
						break;
				} else if (e.getAction() == KeyEvent.ACTION_UP) {
					d.ccKeyUp(e, e.getKeyCode());
				}
			}
		}
	}
}

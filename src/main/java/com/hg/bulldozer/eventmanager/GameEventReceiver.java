package com.hg.bulldozer.eventmanager;

import android.os.Message;

/** Interface for an object able to react to messages/events */
public interface GameEventReceiver {

	/**
	 * Called during delivery; register and unregister calls made here take effect only after all
	 * receivers have been called.
	 */
	public void handleEvent(Message msg);
	
}

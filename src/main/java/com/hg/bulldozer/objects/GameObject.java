/*
 * Base for game nodes. init gives each node a sequential id and registers it for dispatcher events
 * 4 and 5, which pause and resume the node's scheduled updates and running actions; cleanup
 * unregisters it.
 */
package com.hg.bulldozer.objects;

import android.os.Message;

import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;

public abstract class GameObject extends CCNode implements GameEventReceiver {

	public static int gameObjectIdCounter = 0;

	@Override
	public void init() {
		super.init();
		// Pre-increment makes the first id 1; the static counter is shared by all subclasses.
		id = ++gameObjectIdCounter;
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 4, 5);
	}

	public int id;
	public boolean hasEnded = false;

	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
			case 4:
				CCScheduler.sharedScheduler().pauseTarget(this);
				CCActionManager.sharedManager().pauseTarget(this);
				break;
			case 5:
				CCScheduler.sharedScheduler().resumeTarget(this);
				CCActionManager.sharedManager().resumeTarget(this);
				break;
		}
	}

	@Override
	public void cleanup() {
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		super.cleanup();
	}
}

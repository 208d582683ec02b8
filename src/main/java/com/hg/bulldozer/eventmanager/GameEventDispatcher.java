/*
 * Routes integer-coded events, wrapped in android.os.Message, to the receivers registered for each
 * code, through one shared instance that init schedules for per-frame update callbacks. Calls on
 * the rendering thread dispatch at once through queueMessage and processEvent. Other threads use
 * queueAsyncMessage, which buffers messages for update to drain up to a sync marker. While a
 * dispatch is running, locked_ moves registration changes into pending lists, which syncReceivers
 * applies once the outermost dispatch ends.
 */
package com.hg.bulldozer.eventmanager;

import android.os.Message;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class GameEventDispatcher extends NSObject implements CCProtocols.CCUpdateProtocol 
{

	/**
	 * Created lazily by sharedDispatcher; the private constructor's assert guards against a second
	 * instance.
	 */
	private static GameEventDispatcher sharedDispatcher_;

	/**
	 * Maps each event code to its receivers in registration order; a receiver appears at most once
	 * per code.
	 */
	private HashMap<Integer, ArrayList<GameEventReceiver>> messageReceivers_;
	
	// events queued from within other threads
	private LinkedList<Message> asyncMessageBuffer_ = new LinkedList<Message>();

	/**
	 * True while processEvent is calling receivers, so changes made by handlers are queued rather
	 * than altering a list under iteration.
	 */
	private boolean locked_;
	private ArrayList<GameEventReceiver> pendingRemovals;
	private ArrayList<GameEventReceiver> pendingAdditions;
	/**
	 * Parallel to pendingAdditions: entry i holds the ids for receiver i.
	 */
	private ArrayList<int[]> pendingAdditionsIds;

	/**
	 * Reused end-of-frame marker that update appends to the async buffer.
	 */
	private Message sync_;
	
	private GameEventDispatcher() {
			assert sharedDispatcher_ == null: "Attempted to allocate a second instance of a singleton.";
	}
	
	public static GameEventDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null) {
			sharedDispatcher_ = new GameEventDispatcher();
			sharedDispatcher_.init();
		}
		return sharedDispatcher_;
	}
	
	public void removeDispatcher() {
		// Clears the buffer and receivers before stopping per-frame updates, so update dispatches
		// nothing that was buffered earlier.
		removeAllReceivers();
		unscheduleUpdate();
	}

	@Override
	public void init() {
		asyncMessageBuffer_ = new LinkedList<Message>();

		messageReceivers_ = new HashMap<Integer, ArrayList<GameEventReceiver>>();
		
		pendingRemovals = new ArrayList<GameEventReceiver>();
		pendingAdditions = new ArrayList<GameEventReceiver>();
		pendingAdditionsIds = new ArrayList<int[]>();

		sync_ = Message.obtain();
		sync_.what = GameEvent.MESSAGE_CODE_SYNC;
		
		scheduleUpdate();
	}
	
	public void scheduleUpdate() {
     	// schedule the update callback
		CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, 0, false);
	}
	
	public void unscheduleUpdate() {
		// unschedule the update callback
		CCScheduler.sharedScheduler().unscheduleUpdateForTarget(this);
	}
	
	/** registers a receiver to receive specific events */
	public void registerEventReceiver(GameEventReceiver receiver, int ... eventIds) {
		// During a dispatch the receiver and its ids are queued, even when the receiver is null;
		// the null check applies when syncReceivers replays them unlocked.
		if (locked_) {			
			pendingAdditions.add(receiver);
			pendingAdditionsIds.add(eventIds);
		} else if (receiver != null) {
			ArrayList<GameEventReceiver> receiverList;
			for (int i = 0; i < eventIds.length; i++) {
				receiverList = messageReceivers_.get(eventIds[i]);
				if (receiverList == null) {
					receiverList = new ArrayList<GameEventReceiver>();
					messageReceivers_.put(eventIds[i], receiverList);
				}
				// Registering the same receiver twice for one code leaves a single entry, so it is
				// called once per event.
				if (receiverList.contains(receiver) == false) {
					receiverList.add(receiver);	
				}				
			}
		}
	}
	
	/** unregisters a receiver for all events */
	public void unregisterEventReceiver(GameEventReceiver receiver) {
		// Deferred removal takes only the receiver; on replay it is removed from every code's
		// list.
		if (locked_) {
			pendingRemovals.add(receiver);
		} else {
			Set<Map.Entry<Integer, ArrayList<GameEventReceiver>>> entrySet = messageReceivers_.entrySet();
			for (Map.Entry<Integer, ArrayList<GameEventReceiver>> e : entrySet) {
				e.getValue().remove(receiver);
			}
		}
	}
	
	public void removeAllReceivers() {
		// Also drops buffered async messages and every deferred change; the update schedule stays
		// active.
		asyncMessageBuffer_.clear();
		messageReceivers_.clear();
		pendingRemovals.clear();
		pendingAdditions.clear();
		pendingAdditionsIds.clear();
	}
	
	public void queueAsyncMessage(final int eventId, Object object) {
		final Message msg = Message.obtain();
		msg.what = eventId;
		msg.obj = object;
		
		// When the director reports paused, the message skips the buffer and goes to the GL view's
		// event queue, where queueMessage dispatches it directly.
		if (CCDirector.sharedDirector().isPaused() == true) {
		 	// send asynchronously
			CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
				@Override
				public void run() {
					GameEventDispatcher.sharedDispatcher().queueMessage(msg);
				}
			});
		} else {
			// The buffer is shared with update, so additions from other threads are made under its
			// lock.
			synchronized (asyncMessageBuffer_) {
				asyncMessageBuffer_.add(msg);
			}
		}
	}
		
	/**
	 * Despite the name, each queueMessage overload dispatches synchronously on the calling thread.
	 */
	public void queueMessage(int eventID) {
		final Message msg = Message.obtain();
		msg.what = eventID;
		processEvent(eventID, msg);
	}
	
	public void queueMessage(int eventID, Object object) {
		final Message msg = Message.obtain();
		msg.what = eventID;
		msg.obj = object;
		processEvent(eventID, msg);
	}
	
	public void queueMessage(Message msg) {
		processEvent(msg.what, msg);
	}

	// must only be called from the rendering thread
	@Override
	public void update(float dt) {
		// The marker goes behind what is buffered now, so messages added mid-pass land after it
		// and wait: with A and B buffered and C added while A is handled, A and B run, and C stays
		// for the next frame.
		if (asyncMessageBuffer_.size() > 0) {

			synchronized (asyncMessageBuffer_) {
				// add a sync message at the end
				asyncMessageBuffer_.add(sync_);
			}
			
			//
			// process the messages one by another until the sync message is found
			//
			while (asyncMessageBuffer_.isEmpty() == false) {
				final Message msg;
				synchronized (asyncMessageBuffer_) {
					msg = asyncMessageBuffer_.removeFirst();
				}
				switch(msg.what) {
				// Reaching the marker ends this frame's pass and leaves later messages in the
				// buffer.
				case GameEvent.MESSAGE_CODE_SYNC:
					return;
				default:
					processEvent(msg.what, msg);
					break;
				}
			}

		}
	}
	
	private void processEvent(int eventCode, Message event) {
		// Restoring the previous lock state lets a handler dispatch another event; only the
		// outermost call, which found the dispatcher unlocked, applies pending changes.
		final boolean wasLocked = locked_;
		locked_ = true;
		ArrayList<GameEventReceiver> receiverList = messageReceivers_.get(eventCode);
		if (receiverList != null && receiverList.isEmpty() == false) {
			// pass to the receivers method handleEvent
			int n = receiverList.size();
			// The count is read once; the list cannot change during the loop because changes are
			// deferred while locked.
			for (int i = 0; i < n; i++) {
				receiverList.get(i).handleEvent(event);
			}
		}
		locked_ = wasLocked;
		// For example, if a handler for EVENT_LEVEL_START registers a new receiver for that code,
		// the new receiver gets no call in this dispatch and is added only here.
		if (wasLocked == false) {
			syncReceivers();
		}
	}
	
	/**
	 * Removals run before additions, so a receiver unregistered and then re-registered during one
	 * dispatch ends up registered for the new ids.
	 */
	private void syncReceivers() {
		// process receivers to remove	
		int n = pendingRemovals.size();
		for (int i = 0; i < n; i++) {
			unregisterEventReceiver(pendingRemovals.get(i));
		}
		pendingRemovals.clear();
		// process receivers to add
		n = pendingAdditions.size();
		for (int i = 0; i < n; i++) {
			registerEventReceiver(pendingAdditions.get(i), pendingAdditionsIds.get(i));
		}
		pendingAdditions.clear();
		pendingAdditionsIds.clear();
	}
	
}

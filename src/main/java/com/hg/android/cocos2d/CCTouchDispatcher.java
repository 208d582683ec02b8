/*
 * Queues Android MotionEvents as they arrive and dispatches them once per frame to registered
 * touch handlers, sending Xperia Play touchpad events to a separate joystick dispatcher. touch()
 * copies each event into a cache under a lock, and processEvents() drains that cache through
 * touches(list). Targeted handlers are visited in priority order and may claim and swallow
 * pointers, while standard handlers get the list of events that were not swallowed. Handlers added
 * or removed during dispatch are queued and applied once dispatch ends, and UITouch objects come
 * from a pool keyed by pointer id.
 */
package com.hg.android.cocos2d;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCStandardTouchDelegate;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchHandler.CCStandardTouchHandler;
import com.hg.android.cocos2d.CCTouchHandler.CCTargetedTouchHandler;
import com.hg.android.cocos2d.platforms.android.CCDeviceConfig;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickEvent;
import com.hg.android.cocos2d.support.CCScaleGestureDetector;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.UITouch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * CCTouchDispatcher.
 * Singleton that handles all touches.
 */
public class CCTouchDispatcher extends NSObject {
    /**
     * Size of the UITouch pool, which sharedDispatcher() fills up front; more objects are created
     * on demand if it runs dry.
     */
    private static final int MAX_UITOUCH_OBJECTS = 10;
    public static final int ccTouchBegan = 0;
    public static final int ccTouchMoved = 1;
    public static final int ccTouchEnded = 2;
    public static final int ccTouchCancelled = 3;
    public static final int ccTouchMax = 4; // Maximum touch type

    /**
     * Created lazily by sharedDispatcher() and cleared by destroy(); handleActivityEvent reads it
     * directly and returns false while it is null.
     */
    static CCTouchDispatcher sharedDispatcher = null;
    /**
     * Reset to 0 on ACTION_DOWN and set to the event's getX()/getY() after each pointer that
     * reaches targeted dispatch.
     */
    public float touchPrevX = 0.0f;
    public float touchPrevY = 0.0f;

    /**
     * Maps an Android pointer id to the UITouch tracking it; an entry lives from the first event
     * for that id until recycleTouch() runs on up, cancel or outside.
     */
    private HashMap<Integer, UITouch> activeTouches = new HashMap<Integer, UITouch>();
    // Pool of UITouch objects used to avoid allocations
    private ArrayList<UITouch> touchPool = new ArrayList<UITouch>(MAX_UITOUCH_OBJECTS);
    // Timestamp of the last cached native touch
    private long lastTouchTime = 0;
    // Touch events are cached here until the next frame
    private ArrayList<MotionEvent> touchCache = new ArrayList<MotionEvent>(MAX_UITOUCH_OBJECTS);
    // Synchronizes event cache manipulation
    private final Object lock = new Object();
    // Does this device support multi touch?
    boolean multiTouchSupported = ResHandler.getContext().getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
    /** whether or not touch events are enabled */
    boolean dispatchEvents = true;
    /** whether or not to enable multi touch events */
    boolean enableMultiTouch = false;
    /**
     * Set in the constructor on an Xperia Play, and through setEnableSETouchPad. It gates touchpad
     * processing in processEvents and handleActivityEvent, and setProcessTouchpadAsPointer does
     * nothing while it is false.
     */
    boolean enableSETouchPad;
    /** listener/handle of the Sony event API */
    CCSonyJoystickEvent eventAPI;

    /**
     * Kept sorted by ascending priority by forceAddHandler, and dispatch walks it in that order.
     */
    ArrayList<CCTouchHandler.CCTargetedTouchHandler> targetedHandlers = new ArrayList<CCTouchHandler.CCTargetedTouchHandler>(8);
    ArrayList<CCTouchHandler.CCStandardTouchHandler> standardHandlers = new ArrayList<CCTouchHandler.CCStandardTouchHandler>(4);

    protected CCTouchDispatcher() {
        /* sony eric packaging */
        if( CCDeviceConfig.is_SonyEricsson_XPeriaPlay() ) {
            // Must be set before the next call, because setProcessTouchpadAsPointer does nothing
            // while this flag is false.
            this.enableSETouchPad = true;
            /* let the pad click events be handled as mouse click */
            this.setProcessTouchpadAsPointer(true);
            /* use the api9 wrapper class for touchpad events */
            if( Build.VERSION.SDK_INT >= 9) {
                try {
                    // The API-9 class is loaded by name and allocated through NSObject.alloc; if
                    // it cannot be found, the generic event class is used instead.
                    @SuppressWarnings("unchecked")
					Class<? extends CCSonyJoystickEvent> eventClass = (Class<? extends CCSonyJoystickEvent>) Class.forName("com.hg.android.cocos2d.platforms.android.CCSonyJoystickEventAPI9");
                    eventAPI = NSObject.alloc(eventClass);
                } catch (ClassNotFoundException e) {
                    eventAPI = new CCSonyJoystickEvent();
                }
            }
        } else { /* use the most generic variant */
            eventAPI = new CCSonyJoystickEvent();
        }
	}

    public void setEnableSETouchPad(boolean enable) {
        this.enableSETouchPad = enable;
    }

	/**
	 * Only stored when the device reports multi-touch, and fed every cached event in touches(list)
	 * while targeted handlers exist.
	 */
	CCScaleGestureDetector scaleDetector;
	public void setScaleDetector(CCScaleGestureDetector detector)
	{
		if(multiTouchSupported)
			scaleDetector = detector;
	}

	/**
	 * Reset to false just before each event is passed to the scale detector; while it is true, the
	 * event's pointers skip targeted dispatch, recycling and the touchPrev update.
	 */
	boolean handleGesture;
	public void setHandleGesture(boolean b) {
		handleGesture =  b;
	}

	/** releases the singleton instance */
	public static void destroy()
	{
		sharedDispatcher = null;
	}

/** getter for singleton instance */
public static CCTouchDispatcher sharedDispatcher()
{
	if (sharedDispatcher == null)
	{
		// The pool is filled here rather than in the constructor, so a dispatcher made any other
		// way starts with an empty pool.
		sharedDispatcher = new CCTouchDispatcher();
		for(int i = 0; i < MAX_UITOUCH_OBJECTS; i++)
            sharedDispatcher.touchPool.add(new UITouch());
	}
	return sharedDispatcher;
}

/** allocates the singleton */
public static CCTouchDispatcher allocWithZone()
{
    throw new UnsupportedOperationException("CCTouchDispatcher::allocWithZone not implemented");
}

/* ---- --------------------------------------------------------- ---- */

/** whether or not it will receive Touch events.
 You can enable / disable touch events with this property.
*/
public boolean dispatchEvents() { return dispatchEvents; }

/** setter for whether touch events are dispatched */
public void setDispatchEvents(boolean dispatchEvents)
{
	this.dispatchEvents = dispatchEvents;
}

/** Inserts a handler ordered by priority; each delegate may only be added once. */
protected <T extends CCTouchHandler> void forceAddHandler(T newHandler, ArrayList<T> handlers)
{
	// insertIndex counts handlers with a strictly lower priority, so lower values are dispatched
	// first. Example: priorities [-1, 0, 0, 5] and a new 0 give insertIndex = 1, so the newcomer
	// goes before the existing 0s.
	int insertIndex = 0;

	for( T cur : handlers) {
		if( cur.priority() < newHandler.priority() )
			insertIndex++;

		// Delegates are compared by reference, and the check covers the whole list whatever the
		// priority, so a second add always throws.
		if( cur.delegate() == newHandler.delegate() )
			throw new IllegalArgumentException("Delegate already added to touch dispatcher.");
	}

	handlers.add(insertIndex, newHandler);
}

public <T extends CCStandardTouchDelegate> void addStandardDelegate(T delegate, int priority)
{
	CCStandardTouchHandler handler = CCStandardTouchHandler.handlerWithDelegate(CCStandardTouchHandler.class, delegate,priority);

	// While touches(list) is dispatching, the handler is queued and added after dispatch, so its
	// duplicate check is also deferred.
	if(!locked) {
		forceAddHandler(handler, standardHandlers);
	} else {
		handlersToAdd.add(handler);
		toAdd = true;
	}
}

/**
 * swallowsTouches decides whether a claim by this delegate stops lower-priority targeted handlers
 * and hides the event from standard handlers.
 */
public <T extends CCTargetedTouchDelegate>void addTargetedDelegate(T delegate, int priority, boolean swallowsTouches)
{
	CCTargetedTouchHandler handler = CCTargetedTouchHandler.handlerWithDelegate(CCTargetedTouchHandler.class, delegate, priority, swallowsTouches);
	if(!locked) {
		forceAddHandler(handler, targetedHandlers);
	} else {
		handlersToAdd.add(handler);
		toAdd = true;
	}
}

/**
 * Removes the first handler for the delegate from each list, so a delegate registered as both
 * targeted and standard loses both.
 */
protected void forceRemoveDelegate(Object delegate)
{
	for (CCTouchHandler handler : targetedHandlers)
	{
		if (handler.delegate() == delegate)
		{
            // Breaking right after remove() avoids continuing the for-each iteration over a list
            // that was just changed.
            targetedHandlers.remove(handler);
			break;
		}
	}
	for (CCTouchHandler handler : standardHandlers)
	{
		if (handler.delegate() == delegate)
		{
            standardHandlers.remove(handler);
			break;
		}
	}
}

public void removeDelegate(Object delegate)
{
	// A null delegate is ignored, even during dispatch.
	if (delegate == null)
	{
		return;
	}

	if ( !locked )
	{
		forceRemoveDelegate(delegate);
	} else {
		handlersToRemove.add(delegate);
		toRemove = true;
	}
}

protected void forceRemoveAllDelegates()
{
	standardHandlers.clear();
	targetedHandlers.clear();
}

/**
 * During dispatch only a flag is set, and every handler is cleared after the queued removals and
 * additions run.
 */
public void removeAllDelegates()
{
	if (!locked)
	{
		forceRemoveAllDelegates();
	}
	else
	{
		toQuit = true;
	}
}

public void setPriority(int priority, Object delegate)
{
	throw new UnsupportedOperationException("Set priority no implemented yet. Don't forget to report this bug!");
}

/* ---- --------------------------------------------------------- ---- */

/** touchType uses the MotionEvent action values */
protected void touches(UITouch touch, int touchType)
{
	// Dispatches a single UITouch with an explicit MotionEvent action, applying the same claim and
	// swallow rules as list dispatch but without the pool or activeTouches.
	for( CCTargetedTouchHandler handler : targetedHandlers) {
		boolean claimed = false;
		// ACTION_DOWN is offered to each handler in priority order, while later actions only reach
		// handlers whose claimedTouches already hold this pointer id.
		if( touchType == MotionEvent.ACTION_DOWN ) {
			claimed = ((CCTargetedTouchDelegate) handler.delegate()).ccTouchBegan(touch);
			if( claimed )
				handler.claimedTouches().add(Integer.valueOf(touch.getPointerID()));
		} else if( handler.claimedTouches.contains(touch.getPointerID()) ){
			claimed = true;
			switch(touchType) {
				case MotionEvent.ACTION_UP:
					((CCTargetedTouchDelegate) handler.delegate()).ccTouchEnded(touch);
					// Integer.valueOf makes this remove(Object) by value instead of remove(int) by
					// index.
					handler.claimedTouches().remove(Integer.valueOf(touch.getPointerID()));
					break;
				case MotionEvent.ACTION_MOVE:
					((CCTargetedTouchDelegate) handler.delegate()).ccTouchMoved(touch);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					((CCTargetedTouchDelegate) handler.delegate()).ccTouchCancelled(touch);
					handler.claimedTouches().remove(Integer.valueOf(touch.getPointerID()));
					break;
				default:
					break;
			}
		}
		// A swallowing handler that claimed or owns the touch stops lower-priority handlers from
		// seeing it.
		if( claimed && handler.swallowsTouches())
			break;
	}
 }

/** recycles a UITouch */
public void recycleTouch(UITouch touchObject)
{
	// The pointer id is read before dispose() so the right map entry is removed; the object then
	// returns to the pool for reuse by a later pointer.
	this.activeTouches.remove(Integer.valueOf(touchObject.getPointerID()));
	touchObject.dispose();
	this.touchPool.add(touchObject);
}

protected void touches(ArrayList<MotionEvent> touches)
{
	// While locked is true, add and remove calls are queued, so the handler lists stay unchanged
	// during the loops below.
	locked = true;
	int targetedHandlersCount = targetedHandlers.size();
	int standardHandlersCount = standardHandlers.size();
	// A copy is needed only when both kinds of handler exist, because swallowed events are removed
	// from it before standard dispatch; otherwise the cache list itself is used and left
	// untouched.
	boolean needsMutableSet = (targetedHandlersCount > 0 && standardHandlersCount > 0);
	ArrayList<MotionEvent> mutableTouches = needsMutableSet ? new ArrayList<MotionEvent>(touches.size()) : touches;

	if( needsMutableSet )
    {
        mutableTouches.addAll(touches);
    }

	if( targetedHandlersCount > 0 ) {
		for( MotionEvent touch : touches )
        {
			if( multiTouchSupported && scaleDetector != null ) {
				handleGesture = false;
				scaleDetector.onTouchEvent(touch);
			}

            if (touch.getAction() == MotionEvent.ACTION_DOWN) {
                this.touchPrevX = 0;
                this.touchPrevY = 0;
            }

            int touchCount;
            // Without multi-touch only position 0 is visited, so events for other pointers are
            // skipped by the check below.
            if (enableMultiTouch)
                touchCount = touch.getPointerCount();
            else
                touchCount = 1;

            for (int i = 0; i < touchCount; i++) {
                int t_pointerID = touch.getPointerId(i);
                // Example: ACTION_POINTER_UP for the second pointer gives index 1, so only i == 1
                // is processed; plain DOWN and UP give index 0.
                int t_pointerIndex = (touch.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                // Move events update every pointer; other actions only the pointer they refer to.
                if ((touch.getAction() != MotionEvent.ACTION_MOVE) && (i != t_pointerIndex)) {
                    continue;
                }

                // The map is keyed by pointer id, while updateFromMotionEvent reads the event at
                // position i.
                UITouch cTouch = this.activeTouches.get(t_pointerID);
                if (cTouch == null) {
                    if (this.touchPool.size() == 0) {
                        Log.w("cc", "Running out of UITouch events, this is possibly a leak in the framework");
                        this.touchPool.add(new UITouch());
                    }

                    cTouch = this.touchPool.remove(0);
                    cTouch.setPointerId(t_pointerID);
                }
                cTouch.updateFromMotionEvent(i, touch);
                this.activeTouches.put(t_pointerID, cTouch);

                // handle scale
                if( !handleGesture ) {
                    for( CCTargetedTouchHandler handler : targetedHandlers) {
                        boolean claimed = false;
                        int phase = cTouch.phase();

                        // The UITouch phase is compared against MotionEvent action constants, so
                        // pointer actions only match here if updateFromMotionEvent maps them to
                        // these values.
                        if( phase == MotionEvent.ACTION_DOWN ) {
                            claimed = ((CCTargetedTouchDelegate) handler.delegate()).ccTouchBegan(cTouch);
                            if( claimed )
                                handler.claimedTouches().add(Integer.valueOf(t_pointerID));
                        } else if( handler.claimedTouches.contains(t_pointerID) ) {
                            claimed = true;
                            switch( phase ) {
                                case MotionEvent.ACTION_UP:
                                    ((CCTargetedTouchDelegate) handler.delegate()).ccTouchEnded(cTouch);
                                    handler.claimedTouches().remove(Integer.valueOf(t_pointerID));
                                    break;

                                case MotionEvent.ACTION_MOVE:
                                    ((CCTargetedTouchDelegate) handler.delegate()).ccTouchMoved(cTouch);
                                    break;

                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_OUTSIDE:
                                    ((CCTargetedTouchDelegate) handler.delegate()).ccTouchCancelled(cTouch);
                                    handler.claimedTouches().remove(Integer.valueOf(t_pointerID));
                                    break;

                                default:
                                    break;
                            }
                        }
                        if(claimed && handler.swallowsTouches()) {
                            // The whole MotionEvent is removed, so one swallowed pointer hides a
                            // multi-pointer event from standard handlers.
                            if(needsMutableSet)
                                mutableTouches.remove(touch);
                            break;
                        }
                    }

                    // Ended pointers are recycled after dispatch, so a later ACTION_DOWN with the
                    // same id gets a fresh UITouch from the pool.
                    switch (cTouch.phase()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            this.recycleTouch(cTouch);
                            break;
                        default:
                            break;
                    }

                    this.touchPrevX = touch.getX();
                    this.touchPrevY = touch.getY();
                }
            }
        }
    }

	// Each handler gets one callback per remaining event, chosen by getAction() and passed the
	// whole list. For example, [DOWN, MOVE] gives each handler ccTouchBegan(list) and then
	// ccTouchMoved(list); actions carrying pointer-index bits match no case.
	if( standardHandlersCount > 0  && mutableTouches.size() > 0)  {
		for( CCTouchHandler handler : standardHandlers) {

			for(MotionEvent t : mutableTouches){
				switch( t.getAction() ) {
					case MotionEvent.ACTION_DOWN:
						((CCStandardTouchDelegate) handler.delegate()).ccTouchBegan(mutableTouches);
						break;
					case MotionEvent.ACTION_MOVE:
						((CCStandardTouchDelegate) handler.delegate()).ccTouchMoved(mutableTouches);
						break;
					case MotionEvent.ACTION_UP:
						((CCStandardTouchDelegate) handler.delegate()).ccTouchEnded(mutableTouches);
						break;
					case MotionEvent.ACTION_CANCEL:
						((CCStandardTouchDelegate) handler.delegate()).ccTouchCancelled(mutableTouches);
						break;
				}
			}
		}
	}

	if( needsMutableSet )
		mutableTouches.clear();

	// Queued changes are applied in a fixed order: removals, then additions, then clear-all, so a
	// removeAllDelegates during dispatch also drops handlers queued for adding.
	this.locked = false;
	// callbacks that are added or removed in touchXX callbacks. should be updated after the locked
	if( this.toRemove ) {
       this.toRemove = false;

        for(Object targetRemove : this.handlersToRemove)
            this.forceRemoveDelegate(targetRemove);

        this.handlersToRemove.clear();
   }
 
	if( this.toAdd ) {
		this.toAdd = false;

        for(CCTouchHandler handlerToAdd : this.handlersToAdd) {
			if( handlerToAdd instanceof CCTargetedTouchHandler) {
                this.forceAddHandler((CCTargetedTouchHandler) handlerToAdd, this.targetedHandlers);
			} else {
                this.forceAddHandler((CCStandardTouchHandler) handlerToAdd, this.standardHandlers);
			}
        }

        this.handlersToAdd.clear();
   }
     
	if( this.toQuit ) {
		this.toQuit = false;
		this.forceRemoveAllDelegates();
	}
 }

	/**
	 * Dispatches all cached touch events and clears the cache.
	 * */
	public void processEvents()
	{
		// Holds the same lock as touch(), so events arriving during dispatch wait until the cache
		// has been drained and cleared.
		synchronized(lock) {
			if( this.dispatchEvents ) {
				touches(touchCache);
			}

			// The cache is cleared even when dispatch is disabled, so events cached before
			// disabling are dropped.
			touchCache.clear();

			if( this.dispatchEvents ) {
				if( this.enableSETouchPad )
					CCSonyJoystickDispatcher.sharedDispatcher().processEvents();
			}
        }
	}

	/** DO NOT INVOKE THIS. Touches will be dispatched during next cocos2d loop! */
	public void touch(MotionEvent event)
    {
        synchronized (lock) {
            if (this.dispatchEvents) {

                // Touchpad events are handed on immediately and never enter the cache or update
                // lastTouchTime.
                if (this.eventAPI.isJoystickEvent(event)) {
                    /* joystick events go to the Sony joystick dispatcher */
                    CCSonyJoystickDispatcher.sharedDispatcher().touch(event);
                } else {
                    GLRenderer glView = CCDirector.sharedDirector().openGLView_;
                    if( glView != null) {
                        glView.setIsInTouchMode(true);
                        // Any event outside the GL view's pixel bounds is rewritten to ACTION_UP,
                        // ending every pointer once a finger leaves the view.
                        if( event.getY() >= glView.sizeInPixels().height || event.getX() >= glView.sizeInPixels().width || event.getY() < 0 || event.getX() < 0 )
                        {
                            // don't wait for a separate touch up event from android.
                            // release all touches at the edge.
                            event.setAction(MotionEvent.ACTION_UP);
                        }
                    }

                    // Consecutive moves are merged: the cache [DOWN, MOVE] plus a new MOVE becomes
                    // [DOWN, newMOVE], so at most one trailing move waits per frame.
                    if (	this.touchCache.size() > 0	&& event.getAction() == MotionEvent.ACTION_MOVE
                            &&	this.touchCache.get(this.touchCache.size() - 1).getAction() == MotionEvent.ACTION_MOVE ) {
                        // MotionEvent.obtain stores a copy, so the cached event does not depend on
                        // the object Android passed in.
                        this.touchCache.set(this.touchCache.size() - 1, MotionEvent.obtain( event ));
                    } else {
                        this.touchCache.add(MotionEvent.obtain(event));
                    }

                    this.lastTouchTime = System.currentTimeMillis();
                }
            }
        }
    }

	public ArrayList<CCTargetedTouchHandler> targetedHandlers() { return targetedHandlers; }

	/** Time of last user interaction with the screen */
	public long getLastTouchTime() {
		return lastTouchTime;
	}

	/** Age of last touch */
	public long getLastTouchAge() {
		// Milliseconds since the last cached screen event, measured from
		// System.currentTimeMillis(); it is the full current time if none has arrived yet.
		return System.currentTimeMillis() - getLastTouchTime();
	}

	/**
	 * touchesBegan and its siblings feed a ready-made UITouch straight to the targeted handlers,
	 * bypassing the cache, and do nothing while dispatch is disabled.
	 */
	public void touchesBegan(UITouch touch)
	{
		if( dispatchEvents ) {
			touches(touch, MotionEvent.ACTION_DOWN);
		}
    }

	public void touchesMoved(UITouch touch)
	{
        if (dispatchEvents) {
            touches(touch, MotionEvent.ACTION_MOVE);
        }
    }

	public void touchesEnded(UITouch touch)
	{
        if (dispatchEvents) {
            touches(touch, MotionEvent.ACTION_UP);
        }
    }

	public void touchesCancelled(UITouch touch)
	{
        if (dispatchEvents) {
            touches(touch, MotionEvent.ACTION_CANCEL);
        }
	 }

	/** turn on/off multi-touch support */
	public void setMultipleTouchEnable(boolean enable)
	{
		// The request is ignored on devices without multi-touch, leaving only the first pointer
		// dispatched.
		if(multiTouchSupported)
			enableMultiTouch = enable;
	}

	/**
	 * Whether the sony eric touchpad handles its touch events as pointer (mouse) or touch (screen)
	 * input.
	 * */
	public void setProcessTouchpadAsPointer(boolean asPointer)
	{
		// Calls setProcessPositionEvents(boolean) through reflection on the parent of the
		// activity's root view; it returns quietly if either view is null, and any exception,
		// including a missing method, is logged.
		if( this.enableSETouchPad )
		try {
			// first get the view
			View rootView = ((Activity) CCDirector.sharedDirector().openGLView().app).getWindow().getDecorView().getRootView();
			if( rootView == null )
				return;

			ViewParent view = rootView.getParent();
			if( view == null )
				return;

			// second try to get the corresponding callback
			final Class<? extends ViewParent> viewClass = view.getClass();
			final Method callback = viewClass.getMethod("setProcessPositionEvents", Boolean.TYPE);

			callback.invoke(view, asPointer);

		} catch(Exception x) {
			Log.e("cocos2d", "Unable to set processTouchpadAsPointer: " + x.toString());
		}
	}
	
	/**
	 * Passes joystick events (the touchpad of the Sony Xperia Play) received by an activity
	 * to the dispatcher.
	 * 
	 * @param event parameter received by the onXYZ event in an activity
	 * @return true if the event was taken by the dispatcher
	 */
	public static boolean handleActivityEvent(final MotionEvent event){
		// Events are taken only once the singleton exists, the touchpad is enabled and eventAPI
		// reports a joystick event; it returns true even when touch() then drops the event because
		// dispatch is disabled.
		if (sharedDispatcher != null && sharedDispatcher.enableSETouchPad && sharedDispatcher.eventAPI != null && sharedDispatcher.eventAPI.isJoystickEvent(event)) {
			sharedDispatcher.touch(event);
			return true;
		}
		return false;
	}

	//////////////
	// Delayed Handlers
	//////////////
	boolean locked = false;
	/**
	 * The toRemove, toAdd and toQuit flags record work queued while locked, and touches(list)
	 * applies it after dispatch using handlersToAdd and handlersToRemove.
	 */
	boolean toRemove = false;
	boolean toAdd = false;
	boolean toQuit = false;

	ArrayList<CCTouchHandler> handlersToAdd = new ArrayList<CCTouchHandler>(8);
	ArrayList<Object> handlersToRemove = new ArrayList<Object>(8);
}

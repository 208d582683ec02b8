package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/** CCTouchHandler
 Object than contains the delegate and priority of the event handler.
 */
public class CCTouchHandler extends NSObject
{
	/** delegate of the object */
	protected Object delegate;
	public Object delegate() { return delegate; }
	public void setDelegate(Object value) { delegate = value;}

	/** priority of the delegate */
	protected int priority;
	public int priority() { return priority; }
	public void setPriority(int value) { priority = value;}

	/** allocates a TouchHandler with a delegate and a priority (designated constructor) */
	public static <T extends CCTouchHandler> T handlerWithDelegate(Class<T> tClass, Object aDelegate, int aPriority)
	{
		T handler = alloc(tClass);
		handler.initWithDelegate(aDelegate, aPriority);
		return handler;
	}

	public void initWithDelegate(Object aDelegate, int aPriority)
	{
		// Only checked when assertions are enabled; otherwise a null delegate is accepted.
		assert aDelegate != null : "Touch delegate may not be nil";
		super.init();

		setDelegate(aDelegate);
        // Lower values are placed earlier in the dispatcher's lists and receive touches first.
        priority = aPriority;
    }

	@Override
	public void dealloc()
	{
		CCMacros.CCLOGINFO("cocos2d: deallocing " + this);
		super.dealloc();
    }



	/**
	 * Adds no state; it only marks the handler for the standard list.
	 */
	public static class CCStandardTouchHandler extends CCTouchHandler{

		@Override
		public void initWithDelegate(Object aDelegate, int aPriority){
			super.initWithDelegate(aDelegate, aPriority);
		}
	}

	/**
	 * claimedTouches is created only by the three-argument init. Handlers must be built through
	 * the matching factory, or it stays null.
	 */
	public static class CCTargetedTouchHandler extends CCTouchHandler
	{
		/** if YES, then only 1 target will receive the touch */
		protected boolean swallowsTouches;
		/** pointer ids of the touches claimed by the target */
		protected ArrayList<Integer> claimedTouches;

		public boolean swallowsTouches() { return swallowsTouches; }
		public void setSwallowsTouches(boolean value) { swallowsTouches = value;}

		public  ArrayList<Integer> claimedTouches()
		{
			return claimedTouches;
		}

		/** allocates a TouchHandler with a delegate, a priority and whether or not it swallows touches or not */
		public static <T extends CCTargetedTouchHandler> T handlerWithDelegate(Class<T> tClass, Object delegate, int priority, boolean swallow)
		{
			T handler = NSObject.alloc(tClass);
			handler.initWithDelegate(delegate, priority, swallow);
			return  handler;
		}

		public void initWithDelegate(Object aDelegate, int aPriority, boolean swallow)
		{
			super.initWithDelegate(aDelegate, aPriority);
			// Holds pointer ids as Integer objects; entries are added on a claimed down and
			// removed on up or cancel.
			this.claimedTouches = new ArrayList<Integer>(2);
			this.swallowsTouches = swallow;
        }
	}
}

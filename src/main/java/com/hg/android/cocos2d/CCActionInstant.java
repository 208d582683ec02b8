package com.hg.android.cocos2d;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An action with no duration: its first step does all its work (update(1)) and it is done.
 */
public class CCActionInstant extends CCAction.CCFiniteTimeAction
{
	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public void step(float dt) {
		update(1);
	}

	/**
	 * Calls a no-argument method, given by name, on a target object (which need not be the node
	 * running the action). The method may be inherited.
	 */
	public static class CCCallFunc extends CCActionInstant {
		protected Object targetCallback_;
		protected String selector_;
		protected Method method_;

		public static <T extends CCCallFunc> T actionWithTarget(Class<T> cls, Object target, String selector) {
			T a = alloc(cls);
			a.initWithTarget(target, selector);
			return a;
		}

		public void initWithTarget(Object target, String selector) {
			targetCallback_ = target;
			selector_ = selector;
			method_ = null;
		}

		@Override
		public void update(float t) {
			execute();
		}

		public void execute() {
			if (method_ == null)
				method_ = findMethod(targetCallback_.getClass(), selector_);
			try {
				method_.invoke(targetCallback_);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				if (cause instanceof Error)
					throw (Error) cause;
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		private static Method findMethod(Class<?> cls, String name) {
			for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
				try {
					Method m = c.getDeclaredMethod(name);
					m.setAccessible(true);
					return m;
				} catch (NoSuchMethodException e) {
					// look in the superclass
				}
			}
			throw new IllegalArgumentException("CCCallFunc: " + cls.getName() + " has no method " + name + "()");
		}
	}
}

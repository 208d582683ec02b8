package com.hg.android.CoreTypes;

import java.lang.reflect.Constructor;

/**
 * Root class of the engine. Memory is managed by the Java garbage collector, so
 * retain/release only mirror the Objective-C calling convention; resources are
 * freed by the subclasses' dealloc(), which their owners call explicitly.
 */
public class NSObject {

	public NSObject() {
	}

	/** Creates an instance through its no-arg constructor without calling any init method. */
	public static <T> T alloc(Class<T> cls) {
		try {
			Constructor<T> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot alloc " + cls.getName(), e);
		}
	}

	public void init() {
	}

	public NSObject retain() {
		return this;
	}

	public void release() {
	}

	public void dealloc() {
	}
}

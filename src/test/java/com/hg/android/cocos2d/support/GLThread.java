package com.hg.android.cocos2d.support;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the GL thread's part for a GLRenderer on the calling thread: under Robolectric
 * GLSurfaceView's own GL thread never calls its Renderer. The GL calls themselves do nothing here.
 */
public final class GLThread {

	/** A GL10 whose calls do nothing and answer 0 / false / null. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				Class<?> r = method.getReturnType();
				if (method.getName().equals("equals"))
					return proxy == args[0];
				if (method.getName().equals("hashCode"))
					return System.identityHashCode(proxy);
				if (method.getName().equals("toString"))
					return "GL10 (no-op)";
				if (r == boolean.class)
					return false;
				if (r == int.class)
					return 0;
				if (r == float.class)
					return 0f;
				return null;
			});

	private GLThread() {
	}

	/** A new surface of w x h pixels: the renderer attaches itself to the director. */
	public static void surface(GLRenderer r, int w, int h) {
		r.onSurfaceCreated(GL, null);
		r.onSurfaceChanged(GL, w, h);
	}

	/** One frame: the queued events, then the director's frame (paced by its animation interval). */
	public static void frame(GLRenderer r) {
		r.onDrawFrame(GL);
	}

	public static void frames(GLRenderer r, int n) {
		for (int i = 0; i < n; i++)
			frame(r);
	}

	/** Sends a one-pointer touch (MotionEvent action, view pixels from the top left) to the view. */
	public static void touch(GLRenderer r, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		r.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses and releases a key on the view. */
	public static void key(GLRenderer r, int keyCode) {
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}

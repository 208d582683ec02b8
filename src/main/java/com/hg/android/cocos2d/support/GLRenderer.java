package com.hg.android.cocos2d.support;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view and its renderer. On the GL thread it attaches itself to the director when
 * its surface gets a size (later sizes reshape the director's projection), runs the events
 * queued with queueEvent, and while the director's timer is registered draws a frame with
 * CCDirector.drawScene no more often than the animation interval. On the UI thread it hands
 * touches and keys to the dispatchers the director gives it.
 *<p>
 * Queued events are kept here and run at the start of onDrawFrame, so whoever calls onDrawFrame
 * (GLSurfaceView's GL thread, or a test playing that thread) runs them.
 */
public class GLRenderer extends GLSurfaceView implements GLSurfaceView.Renderer {

	/** The activity that owns the view. */
	public Context app;

	private GL10 gl_;
	private final CGSize sizeInPixels_ = new CGSize();
	private final CGSize size_ = new CGSize();
	private float contentScale_ = 1;
	private CCTouchDispatcher touchDelegate_;
	private CCKeyDispatcher keyDelegate_;
	private long frameIntervalNanos_ = 1000000000L / 60;
	private long lastFrameNanos_;
	private boolean animating_;
	private boolean surfaceCreated_;
	private final ArrayList<Runnable> events_ = new ArrayList<Runnable>();

	public GLRenderer(Context context) {
		super(context);
		app = context;
		setRenderer(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** The GL of the current surface; valid on the GL thread. */
	public GL10 gl() {
		return gl_;
	}

	/** The surface size in pixels. */
	public CGSize sizeInPixels() {
		return sizeInPixels_;
	}

	/** The surface size in points (pixels over the content scale factor). */
	public CGSize size() {
		return size_;
	}

	/** Extra scale fitting the scene to the view; the engine draws at the view's own size. */
	public float canvasScale() {
		return 1;
	}

	/** Sets the content scale factor (pixels per point). */
	public void setScale(float s) {
		contentScale_ = s;
		updateSize();
	}

	private void updateSize() {
		size_.set(sizeInPixels_.width / contentScale_, sizeInPixels_.height / contentScale_);
	}

	public void setTouchDelegate(CCTouchDispatcher d) {
		touchDelegate_ = d;
	}

	public void setKeyDelegate(CCKeyDispatcher d) {
		keyDelegate_ = d;
	}

	/** Seconds between frames. */
	public void setAnimationInterval(float interval) {
		frameIntervalNanos_ = (long) (interval * 1e9);
	}

	/** Starts drawing frames (the director's timer). */
	public void registerTimer(Object timer) {
		animating_ = true;
	}

	public void removeTimer(Object timer) {
		animating_ = false;
	}

	/** A touched view keeps the key focus, so keys keep coming to the engine. */
	public void setIsInTouchMode(boolean b) {
		if (b && !isFocused())
			requestFocusFromTouch();
	}

	/** Runs r on the GL thread before the next frame, also while the director is paused. */
	@Override
	public void queueEvent(Runnable r) {
		synchronized (events_) {
			events_.add(r);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchDelegate_ == null)
			return false;
		touchDelegate_.touch(event);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return key(event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return key(event) || super.onKeyUp(keyCode, event);
	}

	/** Volume keys stay with the system and MENU with the activity's options menu. */
	private boolean key(KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
			case KeyEvent.KEYCODE_MENU:
				return false;
			default:
				if (keyDelegate_ == null)
					return false;
				keyDelegate_.key(event);
				return true;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl_ = gl;
		CCDirector director = CCDirector.sharedDirector();
		// A new context after the first one lost the GL state and textures.
		if (surfaceCreated_ && director.openGLView() == this) {
			director.setGLDefaultValues();
			director.reloadTextures();
		}
		surfaceCreated_ = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl_ = gl;
		sizeInPixels_.set(width, height);
		updateSize();
		CCDirector director = CCDirector.sharedDirector();
		if (director.openGLView() != this)
			director.setOpenGLView(this);
		else
			director.reshapeProjection(sizeInPixels_, size_);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl_ = gl;
		Runnable[] events;
		synchronized (events_) {
			events = events_.toArray(new Runnable[events_.size()]);
			events_.clear();
		}
		for (Runnable r : events)
			r.run();
		if (!animating_)
			return;
		long wait = lastFrameNanos_ + frameIntervalNanos_ - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastFrameNanos_ = System.nanoTime();
		CCDirector.sharedDirector().drawScene();
	}
}

package com.hg.android.cocos2d;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Cocos2D
{
	static String						version					= "cocos2d v0.99.5-beta";
	public final static int				COCOS2D_DEBUG			= 0;

	/**
	 * Returns a string that describes the version of the cocos2d framework.
	 */
	static public String cocos2dVersion() {
		return version;
	}

	private static View							loader;
	private static ViewGroup					rootView;
	private static int							renderCount;
	private static long							loaderTimeout;
	private static long							loaderHideTime;
	private static boolean						requestHideLoader;

	/**
	 * Loader
	 * 
	 * Full-screen view overlapping MainView, to be
	 * displayed as long as there is a loading screen to be displayed.
	 * 
	 * @see RelativeLayout
	 */
	static public class LoaderView extends RelativeLayout {
		boolean animStarted = false;
		
		/**
		 * @exclude
		 */
		public LoaderView(Context context) {
			super(context);
		}

		/**
		 * @exclude
		 */
		public LoaderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * @exclude
		 */
		public LoaderView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			
			// Layout params exist only once the view has a parent, so this must be measured after
			// addView; each pass forces the full display size.
			ViewGroup.LayoutParams p = getLayoutParams();
			p.width = dm.widthPixels;
			p.height = dm.heightPixels;
			this.setLayoutParams(p);

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Go through children, looking for animated backgrounds,
			// and start the animation on the first draw.
			if (animStarted == false) {
				int n = getChildCount();
				for (int i=0; i<n; i++) {
					View v = getChildAt(i);
					Drawable bg = v.getBackground();
					if (bg instanceof AnimationDrawable) {
						// .stop() before re-starting for the case the animation
						// was already started in a previous call to this method
						((AnimationDrawable)bg).stop();
						((AnimationDrawable)bg).start();
					}
				}
				// Runs once per attachment; onAttachedToWindow clears the flag so a re-added
				// loader restarts its animations and timer.
				animStarted = true;
				// Calculate time for the loader 
				loaderHideTime = System.currentTimeMillis() + loaderTimeout;
			}
			super.dispatchDraw(canvas);
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			animStarted = false;
		}
	}

	/**
	 * Some visual Loader View Creator
	 * 
	 * Creates a center-gravitated ImageView that overlaps MainView.
	 * 
	 * @param loaderImage Android resource, e.g. R.drawable.loader
	 * @param backgroundColor background color of the image view
	 * 
	 * @return A ready to use LoaderView, for utilization with
	 * {@link Cocos2D#displayLoader(Activity, ViewGroup, LoaderView, int)}
	 * 
	 * @see Cocos2D#displayLoader(Activity, ViewGroup, LoaderView, int)
	 * @see Cocos2D#hideLoader()
	 */
	static public LoaderView createLoaderView(Context c, int loaderImage, int backgroundColor) {
		LoaderView l = new LoaderView(c);
		
		ImageView v = new ImageView(c);
		v.setImageResource(loaderImage);
		v.setBackgroundColor(backgroundColor);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		v.setLayoutParams(p);
		l.addView(v);
		return l;
	}

	/**
	 * Loader Views
	 * 
	 * Inflate a loader screen from a given layout id.
	 * 
	 * @param c Context
	 * @param layoutID A loader layout resource id.
	 * @return LoaderView inflated, ready to be used with.
	 * 
	 * @see Cocos2D#createLoaderView(Context, int, int)
	 * @see Cocos2D#displayLoader(Activity, ViewGroup, LoaderView, int)
	 * @see Cocos2D#hideLoader()
	 */
	static public LoaderView createLoaderView(Context c, int layoutID) {
		LayoutInflater inflator = LayoutInflater.from(c);
		// The layout's root element must be a LoaderView or this cast throws.
		return (LoaderView) inflator.inflate(layoutID, null);
	}
	
	/**
	 * Loader Views
	 * 
	 * Animates a LoaderView loader screen. After the loader is displayed, it will stay on for
	 * a given minimum time. If the loader's timeout has not expired and hideLoader()
	 * has been previously called, the loader will still be shown for the specified minimum time.
	 * In order to force the loader to be hidden immediately, call ignoreTimeout().
	 * 
	 * Does nothing while a loader is already displayed.
	 * 
	 * @param activity Activity on whose UI thread the loader is added.
	 * @param rootLayout Root ViewGroup containing the MainView as a sub-view.
	 * @param loaderView LoaderView that will be displayed as a loader animation.
	 * @param loaderTimeout Minimum time in milliseconds that the loader must be shown.
	 * 
	 * @see Cocos2D#createLoaderView(Context, int, int)
	 * @see Cocos2D#hideLoader()
	 */
	static public void displayLoader(final Activity activity, final ViewGroup rootLayout,
			LoaderView loaderView, final int loaderTimeout) {
		// Only the first call takes effect until the loader is removed; loader is set here, before
		// the UI thread adds the view, so a second call in between is also ignored.
		if (loader == null) {
			Cocos2D.loaderTimeout = loaderTimeout;
			// Long.MAX_VALUE marks a timer not yet started; the loader's first draw replaces it
			// with now plus loaderTimeout, so hiding cannot happen before the loader has been
			// drawn.
			Cocos2D.loaderHideTime = Long.MAX_VALUE;
			loader = loaderView;
			rootView = rootLayout;
			renderCount = 0;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rootView.addView(loader);
					loader.bringToFront();
				}
			});
			Thread.yield();
		}
	}

	/**
	 * Loader Views
	 * 
	 * Hides the loader as soon as the loader timeout is expired.
	 * 
	 * @see Cocos2D#createLoaderView(Context, int, int)
	 * @see Cocos2D#displayLoader(Activity, ViewGroup, LoaderView, int)
	 * @see Cocos2D#waitForLoaderTimeout()
	 */
	static public void hideLoader() {
		requestHideLoader = true;
	}

	/**
	 * Lets the loader be hidden without waiting for its minimum timeout.
	 * 
	 * @see Cocos2D#createLoaderView(Context, int, int)
	 * @see Cocos2D#displayLoader(Activity, ViewGroup, LoaderView, int)
	 * @see Cocos2D#hideLoader()
	 */
	static public void ignoreTimeout() {
		// Zero lets the next qualifying call hide the loader at once; if the loader has not drawn
		// yet, its first draw sets the hide time again.
		loaderHideTime = 0;
	}

	/**
	 * Checks whether the loader is being displayed and still has to wait
	 * for its timeout.
	 *
	 * @return <code>true</code> if the loader is being displayed and the timeout
	 * has not yet expired or not yet started. Return <code>false</code> if the loader can be hidden
	 * from the parent layout immediately.   
	 *
	 * @see Cocos2D#createLoaderView(Context, int, int)
	 * @see Cocos2D#displayLoader(Activity, ViewGroup, LoaderView, int)
	 * @see Cocos2D#hideLoader()
	 */
	static public boolean waitForLoaderTimeout() {
		// The MAX_VALUE check keeps this true before the first draw, when the timer has not
		// started.
		return loader != null && (System.currentTimeMillis() < loaderHideTime || loaderHideTime == Long.MAX_VALUE);
	}

	/**
	 * @exclude For internal use only.
	 */
	static void onHideLoader() {
		// Strict comparison, and MAX_VALUE can never be exceeded, so nothing happens until the
		// first draw has set a real hide time.
		if (requestHideLoader && System.currentTimeMillis() > loaderHideTime) {
			renderCount += 1;
			// Removal is posted only on the second qualifying call after the timeout, not the
			// first.
			if (renderCount >= 2) {
				((Activity)CCDirector.sharedDirector().openGLView().app).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again because this runs later on the UI thread than the checks
						// above.
						if (loader != null && rootView != null) {
							rootView.removeView(loader);
							rootView = null;
							loader = null;
						}
					}
				});
				Thread.yield();
				// These resets happen on the calling thread right away, before the posted removal
				// has run; loader stays non-null until then, so displayLoader is still ignored.
				requestHideLoader = false;
				renderCount = 0;
				loaderTimeout = 0;
				loaderHideTime = 0;
			}
		}
	}
}

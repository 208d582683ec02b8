package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLU;
import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.GLRenderer;

import java.util.ArrayList;

/**
 * Class that manages how and when to execute the Scenes.
 *<p>
 * The CCDirector is also responsible for:
 *  -  setting the projection (default one is 3D)
 *
 *  -  Since the CCDirector is a singleton, the standard way to use it is by calling:
 *   -  CCDirector.sharedDirector();
 */

public class CCDirector extends NSObject {
	
	static {
		// Loads the native library that getFrameRateString is bound to.
		System.loadLibrary("cocos2d");
	}
	
    public enum ccDeviceOrientation {
        kCCDeviceOrientationPortrait,
        kCCDeviceOrientationPortraitUpsideDown,
        kCCDeviceOrientationLandscapeLeft,
        kCCDeviceOrientationLandscapeRight
    }
	
    /** Possible OpenGL projections used by the director */
    public enum ccDirectorProjection {
        kCCDirectorProjection2D,
        kCCDirectorProjection3D,
        kCCDirectorProjectionCustom
    }
    
    /** Different ways to implement the main rendering loop.
    Director will only use one of these at run time. */
    public enum ccDirectorType {
        CCDirectorTypeNSTimer,
     
        CCDirectorTypeMainLoop,
     
        CCDirectorTypeThreadMainLoop,
        
        CCDirectorTypeDisplayLink,
    };
    
	    /**
	     * Ring buffer of the last 32 raw frame times. totalDT always holds their sum, so the
	     * smoothed dt costs one subtract and one add per frame.
	     */
	    private float[] dtTable = new float[32];
	    private int   dtTableIndex = 0;
		private float totalDT = 0.0f;
	
	CCLabelAtlas FPSLabel_;
	
	/** Interval in seconds at which the FPS value is updated */
    public static final float CC_DIRECTOR_FPS_INTERVAL       = 0.1f;
	
    public ccDirectorProjection kCCDirectorProjectionDefault     = ccDirectorProjection.kCCDirectorProjection3D;

    /** Default fps is 60 */
    public static float kDefaultFPS  = 60.0f;
    
    public ccDirectorType kCCDirectorTypeDefault = ccDirectorType.CCDirectorTypeNSTimer;
	
    /** Whether or not the Director is paused */
    protected boolean isPaused_;

    private static float __ccContentScaleFactor;

    protected long lastUpdate_;

    /** The OpenGL view */
    protected GLRenderer openGLView_;

    /** Smoothed delta time of the last frame */
    protected float frameDT;
    protected float  frameRate_;

    /** Whether or not the Director is in Portrait or Landscape Mode */
    protected ccDeviceOrientation deviceOrientation_;

    protected boolean nextDeltaTimeZero_;

    /** The cocos2d running thread */
	protected Thread runningThread_;

    /** Whether or not the Scene shoul receive the cleanup message */
    protected boolean sendCleanupToScene_;

    /** The currently running scene */
    protected CCScene runningScene_;

    /** The scene that will be run next */
    protected CCScene nextScene_;

    /* Window size in pixels */
    protected CGGeometry.CGSize winSizeInPixels_;
    /* Window size in points */
    protected CGGeometry.CGSize winSizeInPoints_;

    /** The current OpenGL projection */
    protected ccDirectorProjection	projection_;

    /** The cocos2d current OpenGL projection protocol delegate */
    protected CCProtocols.CCProjectionProtocol	projectionDelegate_;

    /** Time accumulated since the last FPS update */
    protected float accumDt_;
    
    /** Delta time between frames, averaged over the last frames */
    protected float dt;
    
    /** Whether the content scale factor has been passed to the view */
    protected boolean isContentScaleSupported_;
    
    /** Whether or not the FPS should be displayed */
    protected boolean	displayFPS_;
    
    protected int frames_;
    /** The animation interval in seconds. */
    protected float  animationInterval;

    protected ArrayList<CCScene>  scenesStack_ = new ArrayList<CCScene>();

    protected float oldAnimationInterval;

    /** An optional notification node */
    protected CCNode notificationNode_;

    /** Returns the opengl view */
    public GLRenderer openGLView() {
        return openGLView_;
    };

    public Thread runningThread() {
        return runningThread_;
    }

    public CCScene runningScene() {
        return runningScene_;
    }

    public float animationInterval() {
        return animationInterval;
    }
    
	/** Whether or not the FPS is displayed */
    public boolean displayFPS() {
        return displayFPS_;
    };
    
    public void setDisplayFPS(boolean v) {
        displayFPS_ = v;
    }
    
    /** Whether or not the next delta time will be zero.
    If YES, then the next delta time will be zero.
    If NO, then the next delta time will be the computed delta time.
	Default value is NO.
*/
    public boolean nextDeltaTimeZero() {
        return nextDeltaTimeZero_;
    }

    public void setNextDeltaTimeZero(boolean v) {
        nextDeltaTimeZero_ = v;
    }

    public boolean isPaused() {
        return isPaused_;
    }

    public boolean sendCleanupToScene() {
    	return sendCleanupToScene_;
    }
    
    public CCNode notificationNode() {
        return notificationNode_;
    }
    
    public void setNotificationNode( CCNode n) {
        notificationNode_ = n;
    }

    public CCProtocols.CCProjectionProtocol projectionDelegate() {
        return projectionDelegate_;
    }
   
    public void setProjectionDelegate(CCProtocols.CCProjectionProtocol delegate) {
        projectionDelegate_ = delegate;
    }

    /** returns the Retina displays content scale factor */
    public static float ccContentScaleFactor() {
        return __ccContentScaleFactor;
    }
	
	/* shared director */
	private static CCDirector _sharedDirector = null;

    protected static Class<? extends CCDirector> directorClass = null;

    /**
	 * Returns a shared instance of the director.
	 * It returns a subclass based on what Director class you specified.
	 */
    public synchronized static CCDirector sharedDirector() {
        // Created lazily on first call. If newInstance fails, null is returned and the next call
        // retries. If init throws, the instance is already stored and is returned as is.
        if (_sharedDirector == null) {
        	if (directorClass == null) directorClass = CCTimerDirector.class;

        	try {
				_sharedDirector = directorClass.newInstance();
				_sharedDirector.init();
				
			} catch (Exception e) {
				CCMacros.CCLOGERROR("Cannot create shared director", e);
			}
        }
        return _sharedDirector;
    }

    /**
	 * Sets the class to use to create the Director.
	 * Only valid the first time you use the Director. Must be used before any Director call.
     * Returns true if setting was successful, false if not.
	 */
    public static boolean setDirectorType(ccDirectorType directorType) {
    	boolean successful = false;
        // The assert only fires when assertions are enabled. Otherwise a late call still changes
        // directorClass without affecting an existing director.
        assert(_sharedDirector == null) : "A Director was alloced. setDirectorType must be the first call to Director";
        // Only the timer type is supported. Every other type logs, returns false and leaves
        // directorClass unchanged.
        switch ( directorType ) {
	        case CCDirectorTypeNSTimer:
	        	directorClass = CCTimerDirector.class;
	        	successful = true;
	        	break;
	        case CCDirectorTypeMainLoop:
	        	CCMacros.CCLOGERROR("CCDirectorTypeMainLoop not implemented");
	        	break;
	        case CCDirectorTypeThreadMainLoop:
	        	CCMacros.CCLOGERROR("CCDirectorTypeThreadMainLoop not implemented");
	        	break;
	            
            case CCDirectorTypeDisplayLink:
            	CCMacros.CCLOGERROR("CCDirectorTypeDisplayLink not implemented");
            	break;
			default:
			    assert(false) : "Unknown director type";
        }
        
        return successful;
    }

    /**
     * Resets every piece of scene, FPS, projection and orientation state. It also records the
     * calling thread as the cocos2d thread.
     */
    @Override
    public void init() {
    	CCMacros.CCLOG("cocos2d: " + Cocos2D.cocos2dVersion());

    	super.init();

    	CCMacros.CCLOG("Using Director Type: " + String.valueOf(this.getClass()));

        // scenes
        runningScene_ = null;
        nextScene_ = null;

        notificationNode_ = null;

        // FPS
        oldAnimationInterval = animationInterval = 1.0f / kDefaultFPS;
        scenesStack_ = new ArrayList<CCScene>(10);

        // projection
       projection_ = this.kCCDirectorProjectionDefault;

       projectionDelegate_ = null;

        // FPS
        displayFPS_ = false;
        frames_ = 0;

        // paused ?
        isPaused_ = false;

        // running thread
        runningThread_ = null;

        winSizeInPixels_ = CGGeometry.CGSizeMake(0, 0);
        winSizeInPoints_ = CGGeometry.CGSizeMake(0, 0);

        deviceOrientation_ = ccDeviceOrientation.kCCDeviceOrientationPortrait;

        //  initialize contentScaleFactor
		__ccContentScaleFactor = 1;
		isContentScaleSupported_ = false;
		
		// remember the thread cocos2d runs on
		runningThread_ = Thread.currentThread();
    }

    public CCDirector() {
        // Like every assert, this check is active only when assertions are enabled.
        assert(_sharedDirector == null) : "Attempted to allocate a second instance of a singleton.";
    }

    @Override
    public void dealloc() {
        CCMacros.CCLOGINFO("deallocing " + this);

        if ( FPSLabel_ != null) FPSLabel_.release();
    	if (runningScene_ != null) runningScene_.release();

        CCTouchDispatcher.destroy();
        
        // Clearing the singleton lets the next sharedDirector call build a fresh director.
        _sharedDirector = null;
        
        super.dealloc();
    }
    
    //
//	Draw the Scene
//
	public void setGLDefaultValues() {
        assert( openGLView_ != null) : "openGLView_ must be initialized";

        setAlphaBlending(true);
        setDepthTest(false);
        setProjection(projection_);

        // set other opengl default values
        GLES10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // The FPS label is built once. RGBA4444 is the default format only while the label texture
        // is created, and the previous default is restored right after.
        if( ccConfig.CC_DIRECTOR_FAST_FPS && FPSLabel_ == null) {
        	CCTexture2D.Texture2DPixelFormat currentFormat = CCTexture2D.defaultAlphaPixelFormat();
        	CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
        	FPSLabel_ = (CCLabelAtlas) CCLabelAtlas.labelWithString(CCLabelAtlas.class, "00.0", "fps_images.png", 16, 24, '.').retain();
        	CCTexture2D.setDefaultAlphaPixelFormat(currentFormat);
        }
    }

    /** Pops the top scene and runs the one below it through the given transition */
    public void popSceneWithTransition(Class<? extends CCTransition.CCTransitionScene> transitionScene, float duration) {
        assert(runningScene_ != null) : "A running Scene is needed";

        scenesStack_.remove(scenesStack_.size() - 1);
        int c = scenesStack_.size();

        if( c == 0 )
            end();
        else {
            // The new top of the stack is wrapped in a transition, and the transition replaces it
            // in its stack slot. sendCleanupToScene_ is left as it was.
            CCTransition.CCTransitionScene scene = CCTransition.CCTransitionScene.transitionWithDuration(transitionScene, duration, scenesStack_.get(c-1));
            scenesStack_.set(c-1, scene);
            nextScene_ = scene;
        }
    }

    // draw the scene
    public void drawScene() {
    	// The loader check runs before and after event processing, so input handlers that start
    	// loading also stop this frame.
    	if( Cocos2D.waitForLoaderTimeout() ) return;
    	
    	CCKeyDispatcher.sharedDispatcher().processEvents();
    	CCTouchDispatcher.sharedDispatcher().processEvents();
    	
    	if( Cocos2D.waitForLoaderTimeout() ) return;
    	
        // calculate "global" dt
        calculateDeltaTime();

        //tick before glClear
		if( !isPaused_ )
			CCScheduler.sharedScheduler().tick( dt );

        // Clear buffers
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

        // Check current scene
        if(nextScene_ != null)
            setNextScene();

        GLES10.glPushMatrix();

		if (openGLView_ != null) {
	        float canvasScale = openGLView_.canvasScale();
	        if( canvasScale != 1 )
	            GLES10.glScalef( canvasScale, canvasScale, 1 );
		}
        
        // Orientation is applied after the canvas scale, and both sit inside the push/pop pair, so
        // the next frame starts from the same modelview matrix.
        applyOrientation();

        CCMacros.CC_ENABLE_DEFAULT_GL_STATES();

        // draw the scene
        if(runningScene_ != null)
            runningScene_.visit();

        // draw the notification node
        if(notificationNode_ != null)
            notificationNode_.visit();

        if(displayFPS_)
        	showFPS();

        CCMacros.CC_DISABLE_DEFAULT_GL_STATES();

        GLES10.glPopMatrix();
        
        Cocos2D.onHideLoader();
    }

    /** calculates delta time since last time it was called */
	public void calculateDeltaTime() {
		long now = System.currentTimeMillis();

	    // A forced zero delta skips the table, so the average and frameDT keep their previous
	    // values. lastUpdate_ still advances, so the skipped interval is never counted later.
	    if( nextDeltaTimeZero_ ) {
	        dt = 0;
	        nextDeltaTimeZero_ = false;
	    } else {
	        // The raw delta is capped at 100 ms, so a stall or the first frame (lastUpdate_ starts
	        // at 0) feeds at most 0.1 s into the average.
	        dt = Math.min(100 , now - lastUpdate_) / 1000f;
	        // The oldest sample leaves the running sum before the new one enters. The slot being
	        // overwritten is the one 32 frames back.
	        totalDT -= dtTable[dtTableIndex];
	        totalDT += dt;
	        dtTable[dtTableIndex] = dt;
	        dtTableIndex++;
	        if (dtTableIndex == dtTable.length) dtTableIndex = 0;
	        // The sum is divided by the full table length even while the table is still filling.
	        // For example, the first 16 ms frame yields 0.016 / 32 = 0.0005 s. Steady 16 ms frames
	        // reach dt = 0.016 only after 32 frames.
	        dt = totalDT / dtTable.length;

	        frameDT = dt;
	    }
	    lastUpdate_ = now;

	}

	// dump data
	public void purgeCachedData() {
	    CCTextureCache.purgeSharedTextureCache();
	}
	
	// Projection related

	/** Returns the Projection that will be used */
        public ccDirectorProjection projection()
	{
	    return projection_;
	}

	public float getZEye() {
	    // With the 60-degree vertical field of view, an eye at height / (2·tan 30°) sees the z = 0
	    // plane fill about the viewport height. For example, 480 pixels gives an eye distance of
	    // about 415.
	    return (winSizeInPixels_.height / 1.1566f) ;
	}
	
	public void setProjection(ccDirectorProjection projection) {
		CGGeometry.CGSize size = winSizeInPixels_;

		switch( projection ) {
			case kCCDirectorProjection2D:

			    GLES10.glViewport(0, 0, (int)size.width, (int)size.height); 
	
			    GLES10.glMatrixMode(GLES10.GL_PROJECTION);
			    // The depth range of the 2D projection grows with the content scale factor. A
			    // factor of 2 gives -2048..2048.
			    GLES10.glLoadIdentity();
			    //ccglOrtho
			    GLES10.glOrthof(0, size.width, 0, size.height, CCMacros.CC_CONTENT_SCALE_FACTOR()*-1024, CCMacros.CC_CONTENT_SCALE_FACTOR()*1024);
			    GLES10.glMatrixMode(GLES10.GL_MODELVIEW);	
			    GLES10.glLoadIdentity();

				break;
				
			case kCCDirectorProjection3D:
				GLES10.glViewport(0, 0, (int)size.width, (int)size.height);
				GLES10.glMatrixMode(GLES10.GL_PROJECTION);
				GLES10.glLoadIdentity();
				GLU.gluPerspective(openGLView().gl(), 60, size.width/size.height, 0.5f, 1500.0f );
				GLES10.glMatrixMode(GLES10.GL_MODELVIEW);	
				GLES10.glLoadIdentity();
				GLU.gluLookAt( openGLView().gl(), size.width/2, size.height/2, getZEye(),
						   size.width/2, size.height/2, 0,
						   0.0f, 1.0f, 0.0f
						   );
                
				break;
			case kCCDirectorProjectionCustom:
				// Without a delegate the custom projection changes nothing in GL, yet projection_
				// is still recorded.
				if( projectionDelegate_ != null )
					projectionDelegate_.updateProjection();
				break;

			default:
				CCMacros.CCLOG("Director: unrecognized projecgtion");
				break;
		}
		
		projection_ = projection;
	}
	
	public void setAlphaBlending(boolean on) {
		if (on) {
			GLES10.glEnable(GLES10.GL_BLEND);
			// This blend function expects colors already multiplied by alpha.
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA); 
		} else
			GLES10.glDisable(GLES10.GL_BLEND);
	}
	
	public void setDepthTest(boolean on) {
	    if (on) {
	        GLES10.glClearDepthf(1.0f);
	        GLES10.glEnable(GLES10.GL_DEPTH_TEST);
	        GLES10.glDepthFunc(GLES10.GL_LEQUAL);
	        GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);
	    } else
	        GLES10.glDisable( GLES10.GL_DEPTH_TEST );
	}

	public void setOpenGLView( GLRenderer renderer ) {
        assert( renderer != null ) : "OpenGLView must be non-nil";
		
        // Setting the same renderer again does nothing, so GL defaults and delegates are not
        // reapplied.
        if (renderer != openGLView_) {
        	openGLView_ = renderer;
	
        	// The sizes are copied into the existing objects before setGLDefaultValues, because
        	// setProjection reads winSizeInPixels_.
        	winSizeInPixels_.width = openGLView_.sizeInPixels().width;
    		winSizeInPixels_.height = openGLView_.sizeInPixels().height;
    		
            winSizeInPoints_.width = openGLView_.size().width;
            winSizeInPoints_.height = openGLView_.size().height;
    		
	    	setGLDefaultValues();

	    	if(__ccContentScaleFactor != 1)
				updateContentScaleFactor();

	    	////// initialize delegates
            
	    	CCTouchDispatcher touchDispatcher = CCTouchDispatcher.sharedDispatcher();
	    	renderer.setTouchDelegate(touchDispatcher);
	    	touchDispatcher.setDispatchEvents(true);
            CCKeyDispatcher keyDispatcher = CCKeyDispatcher.sharedDispatcher();
            renderer.setKeyDelegate(keyDispatcher);
            keyDispatcher.setDispatchEvents(true);
			
	    	// Passes on any interval set before the view existed.
	    	renderer.setAnimationInterval(animationInterval);
        }
	}

    // Director Important methods
	
	/** converts a UIKit coordinate to an OpenGL coordinate
	Useful to convert (multi) touch coordinates to the current layout (portrait or landscape)
	*/
    public CGGeometry.CGPoint convertToGL(CGGeometry.CGPoint uiPoint) {
		CGGeometry.CGSize s = winSizeInPoints_;
		// The UI origin is at the top left and the GL origin at the bottom left. In portrait with
		// a height of 480, a touch at y = 100 maps to y = 380.
		float newY = s.height - uiPoint.y;
		float newX = s.width - uiPoint.x;
		
		CGGeometry.CGPoint ret = new CGGeometry.CGPoint(CGGeometry.CGPointZero);
		switch( deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
				ret.x = uiPoint.x;
				ret.y = newY;
				break;
			case  kCCDeviceOrientationPortraitUpsideDown:
				ret.x = newX;
				ret.y = uiPoint.y;

				break;
			case  kCCDeviceOrientationLandscapeLeft:
				ret.x = uiPoint.y;
				ret.y = uiPoint.x;
                
				break;
			case  kCCDeviceOrientationLandscapeRight:
				ret.x = newY;
				ret.y = newX;

				break;
		}
		
		return ret;
    }
    
    /** converts an OpenGL coordinate to a UIKit coordinate
    Useful to convert node points to window points for calls such as glScissor
	*/
    public CGGeometry.CGPoint convertToUI(CGGeometry.CGPoint glPoint){
	CGGeometry.CGSize winSize = winSizeInPoints_;
	int oppositeX = (int) (winSize.width - glPoint.x);
	int oppositeY = (int) (winSize.height - glPoint.y);
	CGGeometry.CGPoint uiPoint = new CGGeometry.CGPoint(CGGeometry.CGPointZero);

	switch( deviceOrientation_) {
		case kCCDeviceOrientationPortrait:
			uiPoint.x = glPoint.x;
			uiPoint.y = oppositeY;

			break;
		case  kCCDeviceOrientationPortraitUpsideDown:
			uiPoint.x = oppositeX;
			uiPoint.y = glPoint.y;
			break;
		case  kCCDeviceOrientationLandscapeLeft:
			uiPoint.x = glPoint.y;
			uiPoint.y = glPoint.x;

			break;
		case kCCDeviceOrientationLandscapeRight:
			uiPoint.x = winSize.width - glPoint.y;
			uiPoint.y = winSize.height - glPoint.x;
			break;
	}
	// The result is divided by the content scale factor. With a factor of 2, the portrait point
	// (100, 50) in a 320×480 window becomes (50, 215). The flipped coordinates are truncated to
	// whole numbers first.
	return CGPointExtension.ccpMult(uiPoint, (1/__ccContentScaleFactor));
    }
    
    /**
     * Same conversion as above, but it writes into out instead of allocating a new point.
     */
    public void convertToUI(CGGeometry.CGPoint glPoint, CGGeometry.CGPoint out){
		CGGeometry.CGSize winSize = winSizeInPoints_;
		int oppositeX = (int) (winSize.width - glPoint.x);
		int oppositeY = (int) (winSize.height - glPoint.y);
		CGGeometry.CGPoint uiPoint = out;
	
		switch( deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
				uiPoint.x = glPoint.x;
				uiPoint.y = oppositeY;
	
				break;
			case  kCCDeviceOrientationPortraitUpsideDown:
				uiPoint.x = oppositeX;
				uiPoint.y = glPoint.y;
				break;
			case  kCCDeviceOrientationLandscapeLeft:
				uiPoint.x = glPoint.y;
				uiPoint.y = glPoint.x;
	
				break;
			case kCCDeviceOrientationLandscapeRight:
				uiPoint.x = winSize.width - glPoint.y;
				uiPoint.y = winSize.height - glPoint.x;
				break;
		}
		uiPoint.mult((1/__ccContentScaleFactor));	
	}

    public CGGeometry.CGSize winSize() {
		CGGeometry.CGSize s = winSizeInPoints_;
		// Landscape swaps width and height on a new object. In portrait the stored size object
		// itself is returned, so callers must not modify it.
		if( (deviceOrientation_ == ccDeviceOrientation.kCCDeviceOrientationLandscapeLeft ) || (deviceOrientation_ == ccDeviceOrientation.kCCDeviceOrientationLandscapeRight ) ) {
			// swap on a copy so the stored size stays untouched
			s = CGGeometry.CGSizeMake(s.height, s.width);
		}
		
		return s;
    }

    public CGGeometry.CGSize winSizeInPixels() {
		return winSizeInPixels_;
    }
    
    /** returns the display size of the OpenGL view in pixels.
     * It could be different than the screen size.
     * High-res devices might have a higher display size than the screen size.
     */
    public CGGeometry.CGSize displaySizeInPixels() {
		return winSizeInPixels();
    }
    
    /** changes the projection size */
    public void reshapeProjection( CGGeometry.CGSize newWindowSizeInPixels, CGGeometry.CGSize newWindowSizeInPoints ) {
    	// Copies the values into the existing size objects and reapplies the current projection.
    	// Only the running scene is notified, or the pending scene if nothing is running yet.
    	winSizeInPixels_.width = newWindowSizeInPixels.width;
		winSizeInPixels_.height = newWindowSizeInPixels.height;
    	winSizeInPoints_.width = newWindowSizeInPoints.width;
		winSizeInPoints_.height = newWindowSizeInPoints.height;

		setProjection(projection_);
		
		// notify the scene about the new view size
        
        if(runningScene_ != null)
            runningScene_.onViewChanged();
        else if(nextScene_ != null)
            nextScene_.onViewChanged();
        
    } 
    

    // Scene Management

    /** Enters the Director's main loop with the given Scene.
     * Call it to run only your FIRST scene.
     * Don't call it if there is already a running scene.
     *
     * @param scene The Scene to add to the Director
     */
    public void runWithScene(CCScene scene) {
    	assert(scene != null) : "Argument must be non-nil";
    	assert(runningScene_ == null) : "You can't run an scene if another Scene is running. Use replaceScene or pushScene instead";
      
        // The scene only becomes runningScene_ at the next drawScene, through setNextScene.
        pushScene(scene);
        
        startAnimation();
    }

    /**
     * Replaces the running scene with a new one. The running scene is terminated.
     * ONLY call it if there is a running scene.
     *
     * @param scene The Scene to replace with the current one
     */
    public void replaceScene(CCScene scene) {
        assert(scene != null) : "Argument must be non-nil";

        int count = scenesStack_.size();

        sendCleanupToScene_ = true;
        // Overwrites the top of the stack, so the stack must not be empty; on an empty stack the
        // index is -1 and set throws.
        scenesStack_.set(count-1, scene);
        nextScene_ = scene;
    }

    /**
     * Pushes a scene onto the stack; the current scene will be paused. The new scene is executed.
     * Try to avoid big stacks of pushed scenes to reduce memory allocation.
     * ONLY call it if there is a running scene.
     *
     * @param scene The new Scene
     */
    public void pushScene(CCScene scene) {
    	assert(scene != null) : "Argument must be non-nil";
        
        // A pushed scene sends no cleanup to the scene below it, so that scene can resume after a
        // pop.
        sendCleanupToScene_ = false;
        scenesStack_.add(scene);
        nextScene_ = scene;
    }

    /**
     * Pops the top scene from the stack, and the current one is terminated.
     * The new top scene will be executed.
     * ONLY call it if there is a running scene.
     */
    public void popScene() {
    	assert(runningScene_ != null) : "A running Scene is needed";
        
        // Removing the last scene ends the director entirely instead of leaving an empty stack.
        scenesStack_.remove(scenesStack_.size() - 1);
        int c = scenesStack_.size();

        if( c == 0 )
            end();
        else {
            sendCleanupToScene_ = true;
            nextScene_ = scenesStack_.get(c-1);
        }
    }

    /** Ends the execution, releases the running scene.
     It doesn't remove the OpenGL view from its parent. You have to do it manually.
    */
	public void	end() {
        CCTouchDispatcher.sharedDispatcher().removeAllDelegates();

        // end requires a running scene. Its onExit, cleanup and release happen in that order.
        runningScene_.onExit();
        runningScene_.cleanup();
        runningScene_.release();

        runningScene_ = null;
        nextScene_ = null;

        // remove all scenes from the stack
        scenesStack_.clear();

        // stopAnimation runs before openGLView_ is cleared, because the timer director reaches the
        // view to remove its timer.
        stopAnimation();
        
        if (FPSLabel_ != null) FPSLabel_.release();
        FPSLabel_ = null;

        projectionDelegate_ = null;

        // purge bitmap cache
        CCLabelBMFont.purgeCachedData();

        // purge all managed caches
        CCAnimationCache.purgeSharedAnimationCache();
        CCSpriteFrameCache.purgeSharedSpriteFrameCache();
        CCScheduler.purgeSharedScheduler();
        CCActionManager.purgeSharedManager();
        CCTextureCache.purgeSharedTextureCache();

        // After end the view must be set again with setOpenGLView before anything draws.
        openGLView_ = null;
	}
    
    /**
     * When the incoming scene is a transition, the outgoing scene gets no onExit or cleanup here.
     * When the outgoing scene is a transition, the incoming one gets no onEnter here. The outgoing
     * scene is released in either case.
     */
    public void setNextScene() {
        boolean runningIsTransition = runningScene_ instanceof CCTransition.CCTransitionScene;
        boolean newIsTransition = nextScene_ instanceof CCTransition.CCTransitionScene;
        
        // If it is not a transition, call onExit/cleanup
        if (runningScene_ != null) {
            if( ! newIsTransition ) {
                runningScene_.onExit();

                // sendCleanupToScene_ is false after pushScene, so a pushed-over scene keeps its
                // state for a later pop.
                if( sendCleanupToScene_)
                    runningScene_.cleanup();
            }
			
            runningScene_.release();
        }
		
        runningScene_ = nextScene_;
        nextScene_ = null;
		
        if( ! runningIsTransition ) {
            runningScene_.onEnter();
            runningScene_.onEnterTransitionDidFinish();
        }
    }

    /**
     * Calling pause twice keeps the first saved interval. While paused the view is driven at 4
     * frames per second.
     */
    public void pause() {
        if( isPaused_ ) return;

        oldAnimationInterval = animationInterval;

        // when paused, don't consume CPU
        setAnimationInterval(1 / 4.0f);
        CCTouchDispatcher.sharedDispatcher().setProcessTouchpadAsPointer(false);
        isPaused_ = true;
    }

    public void resume() {
        if( !isPaused_ )
            return;

        setAnimationInterval(oldAnimationInterval);
        CCTouchDispatcher.sharedDispatcher().setProcessTouchpadAsPointer(true);
        
        // Resetting the timestamp keeps the paused time out of the first delta after resume.
        lastUpdate_ = System.currentTimeMillis();
        isPaused_ = false;
        dt = 0;
    }

    public void startAnimation() {
		CCMacros.CCLOG("Director#startAnimation. Override me");
    }
    public void stopAnimation() {
    	CCMacros.CCLOG("Director#stopAnimation. Override me");
    }
    public void setAnimationInterval(float interval) {
    	CCMacros.CCLOG("Director#setAnimationInterval. Override me");
    }
    
    private void showFPS() {
        if(ccConfig.CC_DIRECTOR_FAST_FPS) {
            if(FPSLabel_ != null) {
                frames_++;
                accumDt_ += frameDT;

                // The rate is recomputed only after more than 0.1 s has accumulated. For example,
                // 6 frames over 0.1002 s gives about 59.9.
                if( accumDt_ > CC_DIRECTOR_FPS_INTERVAL) {
                    frameRate_ = frames_ / accumDt_;
                    frames_ = 0;
                    accumDt_ = 0;

					FPSLabel_.setString(getFrameRateString(frameRate_));
                }
                
            	FPSLabel_.draw();
            }
        
    	} else {
    		// frames per second
            frames_++;
            accumDt_ += frameDT;
            if( accumDt_ > CC_DIRECTOR_FPS_INTERVAL) {
                frameRate_ = frames_ / accumDt_;
                frames_ = 0;
                accumDt_ = 0;				
            }

            String str = String.format("%.2f", frameRate_);
            
			// This path builds a new texture from the formatted rate on every frame and deletes it once drawn.
			CCTexture2D texture = new CCTexture2D();
			texture.initWithString(str, CGGeometry.CGSizeMake(100, 30), Paint.Align.LEFT, null, 24f);
			
			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
			 GLES10.glBlendFunc( GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA );
			// Resets the modelview matrix, so the label is drawn in unrotated screen coordinates.
			// Afterwards the blend function goes back to the one set by setAlphaBlending.
			GLES10.glLoadIdentity();
            GLES10.glColor4x(224, 224, 224, 200);
            texture.drawAtPoint(CGGeometry.CGPointMake(5, 2));
            texture.dealloc();
            GLES10.glBlendFunc( GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA );
            GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
    	}
    }

    /**
     * Rotates the scene about the window center in pixels. Portrait leaves the matrix untouched.
     */
    public void applyOrientation() {
		CGGeometry.CGSize s = winSizeInPixels_;

		float w = s.width / 2;
		float h = s.height / 2;
		
		switch( deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
				break;
			case kCCDeviceOrientationPortraitUpsideDown:
				// upside down
				GLES10.glTranslatef( w, h, 0);
				GLES10.glRotatef(180, 0, 0, 1);
				GLES10.glTranslatef( -w, -h, 0);
				break;    	    
			case kCCDeviceOrientationLandscapeLeft:
				GLES10.glTranslatef( w, h, 0);
				GLES10.glRotatef(-90, 0, 0, 1);
				// The translate back swaps h and w, because after a 90-degree turn the window's
				// width lies along the y axis.
				GLES10.glTranslatef(-h, -w, 0);
				break;    	    
			case kCCDeviceOrientationLandscapeRight:
				GLES10.glTranslatef( w, h, 0);
				GLES10.glRotatef(90, 0, 0, 1);
				GLES10.glTranslatef(-h, -w, 0);
				break;
		}
    }

    public void setDeviceOrientation(ccDeviceOrientation orientation){
		if(deviceOrientation_ != orientation) {
			deviceOrientation_ = orientation;
			
			switch(deviceOrientation_) {
				case kCCDeviceOrientationPortrait:
				case kCCDeviceOrientationPortraitUpsideDown:
				case kCCDeviceOrientationLandscapeLeft:
				case kCCDeviceOrientationLandscapeRight:
					break;
				default:
					Log.w("cocos2d", "Director: Unknown device orientation");
					break;
			}
		}
    }

    public ccDeviceOrientation deviceOrientation(){
		return deviceOrientation_;
    }


    /** sets the Scale factor for the content.
     The director will use that scale value to scale the OpenGL view.
    */
    public void setContentScaleFactor(float scaleFactor) {
		if( scaleFactor != __ccContentScaleFactor ) {
			__ccContentScaleFactor = scaleFactor;
			
	    	if( openGLView_ != null ) {
		    	// The stored sizes are replaced by the objects the view returns, not copied into.
		    	winSizeInPixels_ = openGLView_.sizeInPixels();
				winSizeInPoints_ = openGLView_.size();

	    		updateContentScaleFactor();
	
				setProjection(projection_);
	    	}
		}
    }
    
    public void updateContentScaleFactor() {
        if( openGLView_ != null )
            openGLView_.setScale( __ccContentScaleFactor );

        // Set even when there is no view yet.
        isContentScaleSupported_ = true;
    }

    /** Switches the content scale factor between 2 (retina) and 1. */
     public boolean enableRetinaDisplay( boolean enabled ) {
		
		// Already enabled ?
		if( enabled && __ccContentScaleFactor != 1 )
			return true;
		
		// Already diabled ?
		if( ! enabled && __ccContentScaleFactor == 1 )
			return true;

        // Retina means a factor of exactly 2. Any factor other than 1 already counts as enabled,
        // and the method always returns true.
        setContentScaleFactor(enabled?2:1);

        return true;
    }

    public void reloadTextures() {
        int n = scenesStack_.size();

        // Covers every scene on the stack, including paused ones below the top.
        for (int i=0; i<n; i++)
           scenesStack_.get(i).reloadTextures();
    }
    
    /**
     * Implemented in the native cocos2d library loaded in the static initializer.
     */
    private native String getFrameRateString(float frameRate);
    
    /**
	 * Timer based director
	 */
	public static class CCTimerDirector extends CCDirector {
		
        @Override
        public void startAnimation() {
        	// Requires a view set by setOpenGLView. Before that, openGLView_ is null.
        	openGLView_.registerTimer(null);
        }
		
    	@Override
		public void stopAnimation() {
    		openGLView_.removeTimer(null);
    	}
    	
    	@Override
		public void setAnimationInterval(float interval) {
            // The interval is stored even without a view, and setOpenGLView later passes it to the
            // view.
            this.animationInterval = interval;
            if (openGLView_ != null)
            	openGLView_.setAnimationInterval(interval);
            
		}
    	
    	@Override
    	public void dealloc() {
    		super.dealloc();
    	}
	}
}

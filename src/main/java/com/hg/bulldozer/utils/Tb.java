/*
 * Static helpers for screen metrics, touch and collision tests, angles and labels. A static
 * initializer captures the director's window size (w, h), the display size in pixels, a Random,
 * and reusable rects and sprites the first time the class is used; these values are not refreshed
 * later. determineScreensizeCategory reads the Android screen-layout size class and flags two
 * exact pixel sizes. The hit tests build world-space rectangles through getCGRectFromCCSprite,
 * which writes into one shared rect, so its result holds only until the next call. The getLabel
 * overloads use the Russian font instead of the given one when Main.isRussian is set.
 */
package com.hg.bulldozer.utils;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointZero;

import android.graphics.Paint.Align;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.bulldozer.Main;

import java.util.Random;

public class Tb {
	
    public static final int SCREENSIZE_SMALL = 0;
    public static final int SCREENSIZE_NORMAL = 1;
    public static final int SCREENSIZE_LARGE = 2;
    public static final int SCREENSIZE_XLARGE = 3;
    
    /**
     * Stays -1 until determineScreensizeCategory runs, and also when the size class matches none
     * of the four.
     */
    public static int screenSizeCategory = -1; 
    public static boolean is320x240Device = false;
    public static boolean is1024x600Device = false;
   
	/**
	 * Window size as the director reports it; displayWidth and displayHeight below hold the size
	 * in pixels.
	 */
	public static float w;
	public static float h;
	
	public static int displayWidth;
	public static int displayHeight;
	
	public static Random rand;
	
	/**
	 * Sprite with no texture whose displayed frame getEmptyFrame hands out.
	 */
	private static CCSprite emptySprite;
	private static CGRect utilRect;
	
	/**
	 * Separate holders so checkCollision can keep two rects at once, since each
	 * getCGRectFromCCSprite call overwrites utilRect.
	 */
	private static CGRect rect1;
	private static CGRect rect2;
	
	private static CCSprite onePixelSprite;
	
        
        
	static {
	    w = CCDirector.sharedDirector().winSize().width;
	    h = CCDirector.sharedDirector().winSize().height;
	    
	    displayWidth = (int) CCDirector.sharedDirector().displaySizeInPixels().width;
	    displayHeight = (int) CCDirector.sharedDirector().displaySizeInPixels().height;
	    
	    rand = new Random();
	    
	    emptySprite = new CCSprite();
	    
	    utilRect = new CGRect();
	    
	    rect1 = new CGRect();
	    rect2 = new CGRect();
	    
	}
	
	public static void determineScreensizeCategory() {
	    android.content.res.Configuration conf = ResHandler.getResources().getConfiguration();
	    // Masks screenLayout down to its size bits and compares them with each Android size class
	    // in turn.
	    if ((conf.screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        Tb.screenSizeCategory = Tb.SCREENSIZE_LARGE;
	    } else if ((conf.screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL) {
	        Tb.screenSizeCategory = Tb.SCREENSIZE_NORMAL;
	    } else if ((conf.screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL) {
	        Tb.screenSizeCategory = Tb.SCREENSIZE_SMALL;
	    } else if ((conf.screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	        Tb.screenSizeCategory = Tb.SCREENSIZE_XLARGE;
	    }
	        
		// Exact pixel matches only; the flags are set to true here and never cleared, e.g. a
		// 1024x600 display sets is1024x600Device.
		if (Tb.displayWidth == 320 && Tb.displayHeight == 240) {
			Tb.is320x240Device = true;
		}
		else
		if (Tb.displayWidth == 1024 && Tb.displayHeight == 600) {
			Tb.is1024x600Device = true;
		}
	}
	
	
	public static boolean checkCollision(CCNode object1, CCNode object2) {
	    // Copied at once because the next getCGRectFromCCSprite call would overwrite the shared
	    // rect it returns.
	    rect1.set(Tb.getCGRectFromCCSprite(object1));
	    rect2.set(Tb.getCGRectFromCCSprite(object2));
	    return CGGeometry.CGRectIntersectsRect(rect1, rect2);
	}
	
	public static boolean isPointInRect(CCNode object, CGPoint point) {
	    utilRect.set(Tb.getCGRectFromCCSprite(object));
	    return CGGeometry.CGRectContainsPoint(utilRect, point);
	}
	
	public static boolean isPointInRectWithScale(CCNode object, CGPoint point) {
            utilRect.set(Tb.getCGRectFromCCSprite(object));
            // For a scaled node the already scaled rect is shifted by half its size times scale
            // and resized by scale again: content 100x50 at scale 2 and world origin (10,10) first
            // gives (10,10,200,100), then origin (210,110) and size 400x200.
            if (object.scale() != 1) {
                utilRect.set(
                        utilRect.origin.x + utilRect.size.width/2*object.scale(), 
                        utilRect.origin.y + utilRect.size.height/2*object.scale(), 
                        utilRect.size.width*object.scale(),  
                        utilRect.size.height*object.scale());
            }
            return CGGeometry.CGRectContainsPoint(utilRect, point);
        }
	
	
        public static boolean rectContainsPoint(CGRect rect, CGPoint point) {
            return CGGeometry.CGRectContainsPoint(rect, point);
        }
	
	
	/**
	 * Scaled bounding rectangle of the node in world coordinates; the returned rect is shared and reused.
	 */
	public static CGRect getCGRectFromCCSprite(CCNode theSprite) {
	    // The origin is the node's local point (0,0) mapped to world space, and the size is
	    // content size times scale; rotation is not taken into account.
	    CGPoint point = theSprite.convertToWorldSpace(CGPointZero);
	    utilRect.set(
	            point.x, point.y,
	            theSprite.contentSize().width * theSprite.scale(), 
	            theSprite.contentSize().height * theSprite.scale());
	    
	    return utilRect;
	}
	
	
	
	 /**
	  * Returns the angle of (deltaX, deltaY) measured clockwise from the positive y axis, from 0
	  * up to 360: (1,1) gives 45, (1,-1) gives -45 plus 180 = 135, (-1,-1) gives 45 plus 180 =
	  * 225, and (-1,1) gives -45 plus 360 = 315.
	  */
	 public static double getDegree(float deltaX, float deltaY){
         double angle = 0;
         // Float division turns deltaY = 0 into plus or minus infinity, so atan yields plus or
         // minus 90 and (-1,0) ends as 270; if both are 0 the result is NaN.
         angle = Math.toDegrees(Math.atan(deltaX/deltaY));

         if (deltaY < 0 || angle < 0) {
             if (deltaY < 0)
                 angle = angle + 180;
             else
                 angle = angle + 360;
         }
         
         return angle;
	 }
	 

	 public static boolean getHasSmallScreen() {
	     // Exact float comparison, true only for a 3:2 window such as 480x320.
	     return (Tb.w / Tb.h == 1.5);
	 }
	 
	 public static float calculateScaleXFactorForContentSize(
	         CGSize contentSize) {
	     // Stretch factor that makes the content width plus 5% cover the window, never below 1: a
	     // window of 480 over content 400 gives 1.26, while over 600 it gives 0.84, which becomes
	     // 1.0.
	     return Tb.w / contentSize.width * 1.05f > 1.0f ? 
	             Tb.w / contentSize.width * 1.05f : 1.0f;
	 }
	 
	 public static CCSpriteFrame getEmptyFrame() {
	     return emptySprite.displayedFrame();
	 }
	 
	 public static CCSpriteFrame getPixelFrame() {
	     // Loaded on the first request and kept for later calls.
	     if (onePixelSprite == null) {
	         onePixelSprite = CCSprite.spriteWithFile("empty.png");
	     }
	     return onePixelSprite.displayedFrame();
	 }
	 
	 public static float calculateGridCoordinatesX(float x) {
	     // Divides by 36 here and by 26 for y below, e.g. x = 72 gives 2.0; the result is
	     // fractional, not rounded.
	     return x / 36f;
	 }
	 
	 public static float calculateGridCoordinatesY(float y) {
	     return y / 26f;
	 }
         
         /**
          * Centered label; when Main.isRussian is set, Configuration.russianFont replaces
          * defaultFont, and a null colour selects the factory overload without a colour.
          */
         public static LabelTTF getLabel(String label, float width, final String defaultFont, final int atlasHeight, final ccColor3B theColour) {
             if (Main.isRussian) {
                 LabelTTF lab = null;
                 if (theColour != null) {
                     lab = LabelTTF.labelWithString(label, width, Align.CENTER, Configuration.russianFont, atlasHeight, theColour);
                 }else{
                     lab = LabelTTF.labelWithString(label, width, Align.CENTER, Configuration.russianFont, atlasHeight);
                 }
                 return lab;
             }
             LabelTTF lab = null;
             if (theColour != null) {
                 lab = LabelTTF.labelWithString(label, width, Align.CENTER, defaultFont, atlasHeight, theColour);
             }else{
                 lab = LabelTTF.labelWithString(label, width, Align.CENTER, defaultFont, atlasHeight);
             }
             return lab;
         }
         
         /**
          * Same as the overload above but with the caller-chosen alignment al.
          */
         public static LabelTTF getLabel(String label, float width, final String defaultFont, Align al, final int atlasHeight, final ccColor3B theColour) {
             if (Main.isRussian) {
                 LabelTTF lab = null;
                 if (theColour != null) {
                     lab = LabelTTF.labelWithString(label, width, al, Configuration.russianFont, atlasHeight, theColour);
                 }else{
                     lab = LabelTTF.labelWithString(label, width, al, Configuration.russianFont, atlasHeight);
                 }
                 return lab;
             }
             LabelTTF lab = null;
             if (theColour != null) {
                 lab = LabelTTF.labelWithString(label, width, al, defaultFont, atlasHeight, theColour);
             }else{
                 lab = LabelTTF.labelWithString(label, width, al, defaultFont, atlasHeight);
             }
             return lab;
         }
         
         /**
          * A null dimension creates a label without a fixed box; otherwise the text is centered
          * within dimension.
          */
         public static CCLabelTTF getLabel(String label, CGSize dimension, final String defaultFont, final int atlasHeight) {
             if (Main.isRussian) {
                 CCLabelTTF lab = null;
                 if (dimension != null) {
                     lab = CCLabelTTF.labelWithString(label, dimension, Align.CENTER, Configuration.russianFont, atlasHeight);
                 }else{
                     lab = CCLabelTTF.labelWithString(label, Configuration.russianFont, atlasHeight);
                 }
                 return lab;
             }
             CCLabelTTF lab = null;
             if (dimension != null) {
                 lab = CCLabelTTF.labelWithString(label, dimension, Align.CENTER, defaultFont, atlasHeight);
             }else{
                 lab = CCLabelTTF.labelWithString(label, defaultFont, atlasHeight);
             }
             return lab;
         }
         

}

/*
 * Builds text labels on CCLabelTTF with an optional outline, which is a second LabelTTF added
 * behind the main one at z -1. The static factories choose between a fixed-width layout
 * (initWithString) and a rectangle fit (initWithRect). The rectangle fit lowers the font size
 * until the text fits the height. Both create the outline child when an outline color is given and
 * flag it with isOutline_, so its setString renders the text as an alpha texture drawn eight times
 * at small offsets. setString and setOpacity forward to children, so the outline keeps the main
 * label's text and fade.
 */
package com.hg.bulldozer.utils;

import static com.hg.android.CoreGraphics.CGGeometry.CGRectMake;
import static com.hg.android.CoreGraphics.CGGeometry.CGSizeMake;
import static com.hg.android.cocos2d.CCMacros.CC_CONTENT_SCALE_FACTOR;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTexture2D.Texture2DPixelFormat;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.platforms.android.CCFontCache;

import java.util.ArrayList;
import java.util.Locale;

public class LabelTTF extends CCLabelTTF {
	/**
	 * Lower bound of the shrink loop in initWithRect; when even this size is too tall, the loop
	 * exits with size one below it.
	 */
	public static final int FONT_SIZE_MINIMUM = 8;
	
	/**
	 * Set only on outline children; it switches setString to outline rendering and adds 4 units of
	 * outline space in the layout methods.
	 */
	boolean isOutline_;
	/**
	 * The outline child, or null when no outline color was passed.
	 */
	LabelTTF outlineLabel_;
	

	/**
     * Creates a LabelTTF of the given width
     *
     * @param string 		The text to draw
     * @param width 		The width of the text layout
     * @param alignment 	The alignment of the label
     * @param typeface 		The typeface to use
     * @param size 			The font size
     * @param outlineColor 	Color of the outline label, or null for none
     * @return 				LabelTTF instance
     */
	public static LabelTTF labelWithString(String string, float width, Align alignment, Typeface typeface, int size, ccColor3B outlineColor) {
		LabelTTF l = new LabelTTF();
		l.initWithString(string, width, alignment, typeface, size, outlineColor);
		
		return l;
	}
	
	public static LabelTTF labelWithString(String string, float width, Align alignment, String name, int size, ccColor3B outlineColor) {
		LabelTTF l = new LabelTTF();
		
		// turkish display language: use the default bold typeface instead of the named font
		final String displayLanguage = Locale.getDefault().getDisplayLanguage();
		if( displayLanguage.equals("Türkçe") ) {
			l = LabelTTF.labelWithString(string, width, alignment, Typeface.DEFAULT_BOLD, size, outlineColor);
		} else {
			l.initWithString(string, width, alignment, name, size, outlineColor);
		}
		
		return l;
	}
	
	public static LabelTTF labelWithString(String string, float width, Align alignment, String name, int size) {
		LabelTTF l = new LabelTTF();
		l.initWithString(string, width, alignment, name, size, null);
		
		return l;
	}

	public static LabelTTF labelRect(
			String string, float width, float height,
			Align alignment, Typeface typeface, int maxSize
			) {
		LabelTTF l = new LabelTTF();
		l.initWithRect(string, width, height, alignment, typeface, maxSize, null);
				
		return l;
	}
	
	public static LabelTTF labelRect(
		String string, float width, float height,
		Align alignment, String name, int maxSize
		) {
		LabelTTF l = new LabelTTF();
		// The font name is resolved to a Typeface through the shared font cache.
		l.initWithRect(string, width, height, alignment, CCFontCache.sharedFontCache().addFont(name), maxSize, null);
				
		return l;
	}

	public static LabelTTF labelRect(
		String string, float width, float height,
		Align alignment, String name, int maxSize, ccColor3B outlineColor
		) {
		LabelTTF l = new LabelTTF();
		l.initWithRect(string, width, height, alignment, CCFontCache.sharedFontCache().addFont(name), maxSize, outlineColor);
				
		return l;
	}

	
	
	
	
	public void initWithString(String string, float width, Align alignment, String name, int size, ccColor3B outlineColor) {
		this.initWithString(string, width, alignment, CCFontCache.sharedFontCache().addFont(name), size, outlineColor);
	}
	
	public void initWithRect(
			String string, float width, float height,
			Align alignment, Typeface typeface, int maxSize, ccColor3B outlineColor) {
		final TextPaint p = new TextPaint();
		
		final Layout.Alignment al;
		// Left maps to normal, right to opposite, and every other alignment to centered layout.
		if (alignment == Align.LEFT) {
			al = Alignment.ALIGN_NORMAL; 
		} 
		else if (alignment == Align.RIGHT) {
			al = Alignment.ALIGN_OPPOSITE;
		}
		else {
			al = Alignment.ALIGN_CENTER;
		}
		
		int outlineSpace = 0;
		if (isOutline_) {
			outlineSpace = 4;
		}
		
		int size = maxSize;
		
		p.setAntiAlias(true);
		p.setTypeface(typeface);
		// Text is measured in device pixels (points times the content scale factor), and the
		// resulting sizes are divided back into points.
		p.setTextSize(size * CC_CONTENT_SCALE_FACTOR());
		
		// shrink the text size until the layout fits into the given height
		final float fitWidth = width <= 0 ? p.measureText(string) + 2 : width * CC_CONTENT_SCALE_FACTOR();
		
		// fitWidth is fixed before the loop; when no width is given, it is the one-line width at
		// maxSize plus 2.
		CGSize dim;
		float newHeight;
		float doubleHeight = height*2;
		
		// For maxSize 20 and height 40 at scale 1, a size-20 layout 48 tall drops the size to 19
		// and rebuilds the layout, repeating until a layout is at most 40 tall.
		do {
			p.setTextSize(size * CC_CONTENT_SCALE_FACTOR());
			StaticLayout layout = new StaticLayout(
					string, p, (int)fitWidth,
					al, 1.0f, 0.0f, true
				);
			
			// dim includes the outline space, but the fit test uses newHeight without it.
			dim = CGSizeMake(layout.getWidth() / CC_CONTENT_SCALE_FACTOR(),
					(layout.getHeight()+ outlineSpace) / CC_CONTENT_SCALE_FACTOR());
			newHeight = layout.getHeight() / CC_CONTENT_SCALE_FACTOR();
			if (newHeight > height) {
				size--;
			}
		} while (newHeight > height && size >= FONT_SIZE_MINIMUM);
		
		
		
		this.initWithString(string, dim, alignment, typeface, size);
		
		if (outlineColor != null) {
			outlineLabel_ = new LabelTTF();
			outlineLabel_.isOutline_ = true;		
			outlineLabel_.initWithString(string, dim, alignment, typeface, size);
			outlineLabel_.setColor(outlineColor);
			// The outline child sits one device pixel right of and one below the box center (y
			// grows upward in cocos2d).
			outlineLabel_.setPosition(dim.width / 2.0f + 1/CC_CONTENT_SCALE_FACTOR(), dim.height / 2.0f - 1/CC_CONTENT_SCALE_FACTOR());
			addChild(outlineLabel_, -1);
		}
	}
	
	public void initWithString(String string,  
							float width,
							Align alignment, 
							Typeface typeface, 
							int size,
							ccColor3B outlineColor) {

		final TextPaint p = new TextPaint();
		// Unlike initWithRect, the size is used here without the content scale factor.
		p.setTextSize(size);
		p.setAntiAlias(true);
		p.setTypeface(typeface);
		
		final Layout.Alignment al;
		// Same alignment mapping as in initWithRect.
		if (alignment == Align.LEFT) {
			al = Alignment.ALIGN_NORMAL; 
		} 
		else if (alignment == Align.RIGHT) {
			al = Alignment.ALIGN_OPPOSITE;
		}
		else {
			al = Alignment.ALIGN_CENTER;
		}
				
		
		int outlineSpace = 0;
		if (isOutline_) {
			outlineSpace = 4;
		}

		
		StaticLayout layout =
			new StaticLayout(
				string, new TextPaint(p), (int)width, 
				al, 1.0f, 0.0f, true
			);
				
		
		// The box is only as wide as the text needs. For width 200 and text measuring 80 without
		// outline, the width is min(84, 200) = 84; the height is the layout height plus outline
		// space.
		CGSize dim = CGSizeMake(
			Math.min(
					p.measureText(string) + 4 + outlineSpace, 
					layout.getWidth()
			),
			layout.getHeight() + outlineSpace);

		this.initWithString(string, dim, alignment, typeface, size);
		
		
		if (outlineColor != null) {
			outlineLabel_ = new LabelTTF();
			outlineLabel_.isOutline_ = true;		
			outlineLabel_.initWithString(string, dim, alignment, typeface, size);
			outlineLabel_.setColor(outlineColor);
			// Placed one unit left of center, with its y one unit below the middle of the layout
			// height measured down from the top of the box.
			outlineLabel_.setPosition(dim.width / 2.0f - 1, dim.height - layout.getHeight() / 2.0f - 1);
			addChild(outlineLabel_, -1);
		}				
	}
	
	@Override
	public void setOpacity(int anOpacity) {
		super.setOpacity(anOpacity);
		
		// Each child that takes opacity, such as the outline label, gets the same value, so both
		// fade together.
		ArrayList<CCNode> childs = children();
		int n = childs.size();
		for (int i = 0; i < n; i++) {
			if (childs.get(i) instanceof CCRGBAProtocol) {
				((CCRGBAProtocol)childs.get(i)).setOpacity(anOpacity);
			}
		}
	}

	/**
	 * outlineLabel_ is assigned only when an outline color was passed, so call this only on such
	 * labels.
	 */
	public void setEnableOutline(boolean enable) {
		outlineLabel_.setVisible(enable);
	}
	
	@Override
	public void setString(String string) {
		// A normal label updates itself through the base class and passes the same text to its
		// outline child.
		if (!isOutline_) {
			super.setString(string);			
			if (outlineLabel_ != null) {
				outlineLabel_.setString(string);
			}
		} else {					
		    string_ = string;
			
		    // Outline branch: builds a fresh texture by hand from the stored size, typeface,
		    // alignment and dimensions.
		    CCTexture2D tex = new CCTexture2D();
		    this.setTexture(tex);

		    Paint p = new Paint();
		    p.setTextSize(fontSize_);
		    p.setAntiAlias(true);
		    p.setTypeface(typeface_);
		    
		    final Alignment al;
		    if (alignment_ == Paint.Align.LEFT) {
		    	al = Layout.Alignment.ALIGN_NORMAL;
		    } else if (alignment_ == Paint.Align.RIGHT) {
			    al = Layout.Alignment.ALIGN_OPPOSITE;
		    } else {
			    al = Layout.Alignment.ALIGN_CENTER;
		    }
		    
		    // A zero dimensions width makes the layout as wide as the one-line text.
		    StaticLayout l = new StaticLayout(
		    	string, new TextPaint(p), 
		    	(int)(dimensions_.width == 0 ? p.measureText(string) : dimensions_.width), 
		    	al, 1.0f, 0.0f, true
		    );
		    
	        // The 4 extra units on each axis leave room for the offset draws below, which reach 4
	        // right and 2 down.
	        CGSize dim =
	        		CGSizeMake(
	        				Math.max(l.getWidth() + 4, dimensions_.width), 
	        				l.getHeight() + 4
	        			);

	        int width  = (int)dim.width;
	        // power of 2 width
	        if (width != 1 && (width & (width - 1)) != 0) {
	        	int i = 1;
	        	while(i < width) {
	        		i <<= 1;
	        	}
	        	width = i;
	        }
	        int height = (int)dim.height;
	        
	        // The height is at least one line's descent plus ascent before the same rounding.
	        int minH = (int)(p.descent() + Math.abs(p.ascent()));
	        if (height < minH) {
	        	height = minH;
	        }
	        // power of 2 height
	        if (height != 1 && (height & (height - 1)) != 0) {
	        	int i = 1;
	        	while(i < height) {
	        		i <<= 1;
	        	}
	        	height = i;
	        }
		
	        // An 8-bit alpha bitmap cleared to 0, so only text coverage is stored.
	        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
	        b.eraseColor(0);

	        
	        Rect r = new Rect();
	        p.getTextBounds(string_, 0, string_.length(), r);
	        
	        // draw the text several times with small offsets to get the outline
	        Canvas c = new Canvas(b);
	        // The cumulative offsets draw at (2,0), (3,0), (4,0), (2,1), (4,1), (2,2), (3,2) and
	        // (4,2), a ring around (3,1), which is itself never drawn.
	        c.translate(2, 0);
	        l.draw(c);
	        c.translate(1, 0);
	        l.draw(c);
	        c.translate(1, 0);
	        l.draw(c);
	        c.translate(-2, 1);
	        l.draw(c);
	        c.translate(2, 0);
	        l.draw(c);
	        c.translate(-2, 1);
	        l.draw(c);
	        c.translate(1, 0);
	        l.draw(c);
	        c.translate(1, 0);
	        l.draw(c);
		    	        
	        // The padded bitmap size goes in as the pixel size, and dim as the content size.
	        tex.initWithData(b, Texture2DPixelFormat.kTexture2DPixelFormat_A8, width, height, dim);
	        
	        CGSize size = tex.contentSize();
	    	setTextureRect(CGRectMake(0, 0, size.width, size.height));
		}
	}
}

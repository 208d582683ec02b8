package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCProtocols.CCLabelProtocol;
import com.hg.android.cocos2d.platforms.android.CCFontCache;

/**
 * A sprite showing text rendered with a font into an alpha texture; the colour comes from
 * setColor. With zero dimensions the label is as wide as its text; otherwise the text wraps
 * inside the dimensions with the given alignment.
 */
public class CCLabelTTF extends CCSprite implements CCLabelProtocol {
	protected String string_;
	protected Typeface typeface_;
	protected float fontSize_;
	protected Paint.Align alignment_ = Paint.Align.CENTER;
	// in pixels
	protected CGSize dimensions_ = new CGSize();

	public static CCLabelTTF labelWithString(String string, CGSize dimensions, Paint.Align alignment, String fontName, float fontSize) {
		CCLabelTTF l = new CCLabelTTF();
		l.initWithString(string, dimensions, alignment, CCFontCache.sharedFontCache().addFont(fontName), fontSize);
		return l;
	}

	public static CCLabelTTF labelWithString(String string, String fontName, float fontSize) {
		return labelWithString(string, CGGeometry.CGSizeMake(0, 0), Paint.Align.CENTER, fontName, fontSize);
	}

	/** dimensions in points; font size in points. */
	public void initWithString(String string, CGSize dimensions, Paint.Align alignment, Typeface font, float fontSize) {
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		initWithTexture(null, CGGeometry.CGRectMake(0, 0, 0, 0));
		dimensions_ = CGGeometry.CGSizeMake(dimensions.width * s, dimensions.height * s);
		alignment_ = alignment;
		typeface_ = font;
		fontSize_ = fontSize * s;
		setString(string);
	}

	/** Renders the text into a new texture and shows it. */
	public void setString(String string) {
		string_ = string;
		CCTexture2D tex = null;
		if (dimensions_.width == 0) {
			Paint p = new Paint();
			p.setTextSize(fontSize_);
			p.setTypeface(typeface_);
			if (p.measureText(string) >= 1) {
				tex = new CCTexture2D();
				tex.initWithString(string, typeface_, fontSize_);
			}
		} else {
			tex = new CCTexture2D();
			tex.initWithString(string, dimensions_, alignment_, typeface_, fontSize_);
		}
		setTexture(tex);
		CGSize size = tex != null ? tex.contentSize() : CGGeometry.CGSizeMake(0, 0);
		setTextureRect(CGGeometry.CGRectMake(0, 0, size.width, size.height));
	}

	public String string() {
		return string_;
	}
}

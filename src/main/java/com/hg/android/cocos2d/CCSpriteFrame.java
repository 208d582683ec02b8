package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;

/**
 * A rectangle of a texture: the rect (in pixels) that holds the image, whether it is stored
 * rotated, the offset of the trimmed image from the centre of the original, and the untrimmed
 * size. The texture may be null (the frame of an empty sprite).
 */
public class CCSpriteFrame extends NSObject {
	CCTexture2D texture_;
	CGRect rectInPixels_ = new CGRect();
	boolean rotated_;
	CGPoint offsetInPixels_ = new CGPoint();
	CGSize originalSizeInPixels_ = new CGSize();
	// the name the sheet gives the frame; null for frames not from a sheet
	String name_;

	public static CCSpriteFrame frameWithTexture(CCTexture2D texture, CGRect rectInPixels, boolean rotated, CGPoint offsetInPixels, CGSize originalSizeInPixels) {
		CCSpriteFrame f = new CCSpriteFrame();
		f.texture_ = texture;
		f.rectInPixels_.set(rectInPixels);
		f.rotated_ = rotated;
		f.offsetInPixels_.set(offsetInPixels);
		f.originalSizeInPixels_.set(originalSizeInPixels);
		return f;
	}

	public CCTexture2D texture() { return texture_; }
	public String name() { return name_; }
	public CGRect rectInPixels() { return rectInPixels_; }
	public boolean rotated() { return rotated_; }
	public CGPoint offsetInPixels() { return offsetInPixels_; }
	public CGSize originalSizeInPixels() { return originalSizeInPixels_; }

	/** The rect in points. */
	public CGRect rect() {
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		return CGGeometry.CGRectMake(rectInPixels_.origin.x / s, rectInPixels_.origin.y / s,
				rectInPixels_.size.width / s, rectInPixels_.size.height / s);
	}
}

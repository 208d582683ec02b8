package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

/**
 * A texture that receives what is drawn between begin() and end(). GLES 1.0 has no frame buffer
 * objects, so drawing goes to the screen's buffer and end() copies the lower-left width x height
 * pixels into the texture (which is why the image is upside down, as with cocos2d's FBO). The
 * director clears the screen before the next frame is drawn.
 */
public class CCRenderTexture extends CCNode {
	CCTexture2D texture_;
	CCSprite sprite_;
	int widthInPixels_, heightInPixels_;

	public static <T extends CCRenderTexture> T renderTextureWithWidth(Class<T> cls, int w, int h) {
		T rt = NSObject.alloc(cls);
		rt.initWithWidth(w, h);
		return rt;
	}

	public void initWithWidth(int w, int h) {
		super.init();
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		widthInPixels_ = (int) (w * s);
		heightInPixels_ = (int) (h * s);
		int pw = 1, ph = 1;
		while (pw < widthInPixels_) pw <<= 1;
		while (ph < heightInPixels_) ph <<= 1;

		Bitmap empty = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
		texture_ = new CCTexture2D();
		texture_.initWithData(empty, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888, pw, ph,
				CGGeometry.CGSizeMake(widthInPixels_, heightInPixels_));
		empty.recycle();
		// the screen's pixels are blended with premultiplied alpha already
		texture_.hasPremultipliedAlpha_ = true;

		sprite_ = CCSprite.spriteWithTexture(texture_);
		sprite_.setScaleY(-1);
		addChild(sprite_);
	}

	public CCSprite sprite() {
		return sprite_;
	}

	public void begin() {
		GLES10.glPushMatrix();
	}

	public void end() {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture_.name());
		GLES10.glCopyTexSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, 0, 0, widthInPixels_, heightInPixels_);
		GLES10.glPopMatrix();
	}

	/** Fills the texture with one colour. */
	public void clear(float r, float g, float b, float a) {
		begin();
		GLES10.glClearColor(r, g, b, a);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
		GLES10.glClearColor(0, 0, 0, 0);
		end();
	}
}

/*
 * Wraps one OpenGL ES 1.x 2D texture built from an Android Bitmap or from rendered text, recording
 * its pixel size, its content size and the fractions maxS/maxT of the texture that the content
 * covers. Each init path ends in initWithData, which generates and binds the GL name, sets linear
 * filtering and uploads the pixels, so a GL context must be current on the calling thread. Two
 * static settings, the default alpha pixel format and the premultiplied-alpha mode, are read at
 * init time and only affect textures created afterwards. drawAtPoint and setTexParameters rebind
 * the texture before using it, and dealloc deletes the GL name.
 */
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CCTexture2D extends NSObject {
	
	// All supported pixel formats
	public enum Texture2DPixelFormat {
		kTexture2DPixelFormat_Automatic,
		kTexture2DPixelFormat_RGBA8888,
		kTexture2DPixelFormat_RGB565,
		kTexture2DPixelFormat_A8,
		kTexture2DPixelFormat_RGBA4444,
		kTexture2DPixelFormat_RGB5A1;
		
		/**
		 * Maps a format to the Bitmap config used when an image is redrawn; Automatic and RGB5A1
		 * have no case and throw UnsupportedOperationException.
		 */
		public Bitmap.Config toBitmapConfig() {
			Bitmap.Config config;
			switch (this) {
				case kTexture2DPixelFormat_RGBA8888:
					config = Bitmap.Config.ARGB_8888;
					break;
				case kTexture2DPixelFormat_RGB565:
					config = Bitmap.Config.RGB_565;
					break;
				case kTexture2DPixelFormat_A8:
					config = Bitmap.Config.ALPHA_8;
					break;
				case kTexture2DPixelFormat_RGBA4444:
					config = Bitmap.Config.ARGB_4444;
					break;
				default:
					throw new UnsupportedOperationException("Invalid pixel format");
			}
			
			return config;
		}
	}
	
	// Default alpha pixel format
	public static final Texture2DPixelFormat kTexture2DPixelFormat_Default = Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888;
	
	/**
	 * Format chosen by initWithImage for any image that has alpha or is ARGB_8888, ARGB_4444 or
	 * RGB_565; changed through setDefaultAlphaPixelFormat.
	 */
	private static Texture2DPixelFormat defaultAlphaPixelFormat = kTexture2DPixelFormat_Default;
	
	public enum TexturePreMultiplied {
		kTexturePreMultipliedDefault,
		kTexturePreMultipliedFalse,
		kTexturePreMultipliedTrue
		}
	
	/**
	 * Global mode copied into each texture by initWithData and used by initWithImage to decide
	 * hasPremultipliedAlpha_.
	 */
	private static TexturePreMultiplied premultipliedAlpha = TexturePreMultiplied.kTexturePreMultipliedDefault;
		
	// pixel format of the texture
	Texture2DPixelFormat format_;
	// width in pixels
	int width_;
	// height in pixels
	int height_;
	
	// texture name
	int name_[] = new int[1];
	// texture max S
	float maxS_;
	// texture max T
	float maxT_;
	// content size
	CGGeometry.CGSize size_;

	/**
	 * Snapshot of the static premultiplied-alpha mode taken when the texture was initialized.
	 */
	TexturePreMultiplied preMultipliedAlphaValue_;
	/**
	 * initWithData sets this to false and only initWithImage overwrites it afterwards, so textures
	 * made by initWithString report false.
	 */
	boolean hasPremultipliedAlpha_;

	/**
	 * Only stored and returned here; nothing else in this class sets or reads it.
	 */
	boolean _isDirty;
	
	public Texture2DPixelFormat pixelFormat() { return format_; }
	public TexturePreMultiplied preMultipliedAlphaValue() { return preMultipliedAlphaValue_; }
	public int pixelsWide() { return width_; }
	public int pixelsHigh() { return height_; }
	/**
	 * glGenTextures writes the generated name into an array, hence the one-element array; 0 means
	 * no texture was generated yet.
	 */
	public int name() { return name_[0]; }
	

	// content size
	public CGGeometry.CGSize contentSize() {
		// Returns a new size in points, the pixel content size divided by the content scale
		// factor, e.g. 256x128 pixels with a factor of 2 gives 128x64.
		CGGeometry.CGSize ret = CGGeometry.CGSizeMake(0, 0);
		ret.width = size_.width / CCMacros.CC_CONTENT_SCALE_FACTOR();
		ret.height = size_.height / CCMacros.CC_CONTENT_SCALE_FACTOR();
		return ret;
	}
	// content size in pixels
	public CGGeometry.CGSize contentSizeInPixels() { return size_; }
	
	/**
	 * Fraction of the texture width that holds content, e.g. 100 / 128 = 0.78125 for a 100-pixel
	 * image padded to 128.
	 */
	public float maxS() { return maxS_; }
	public float maxT() { return maxT_; }
	
	public boolean hasPremultipliedAlpha() { return hasPremultipliedAlpha_; }


	/** add IsDirty() method
	 * -(BOOL)  isDirty;
	 */
	public boolean isDirty() {return _isDirty;}

	/** add setIsDirty() method
	 * -(void)  setIsDirty: (BOOL)dirty;
	 */
	public void setIsDirty(boolean dirty) { _isDirty = dirty;}

	
	/**
	 * Generates and binds a new GL name, applies linear filtering with edge clamping, then uploads
	 * level 0 from the bitmap, which must already be pixelsWide x pixelsHigh. maxS_ and maxT_ are
	 * the content size divided by the padded size, and contentSize is kept by reference, not
	 * copied.
	 */
	public void initWithData(Bitmap data,
			Texture2DPixelFormat pixelFormat, int pixelsWide, int pixelsHigh,
			CGGeometry.CGSize contentSize) {
		GLES10.glGenTextures(1, name_, 0);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, name_[0]);
		
		setAntiAliasTexParameters();

		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, data, 0);
				
		size_ = contentSize;
		width_ = pixelsWide;
		height_ = pixelsHigh;
		format_ = pixelFormat;
		maxS_ = contentSize.width / pixelsWide;
		maxT_ = contentSize.height / pixelsHigh;
		
		hasPremultipliedAlpha_ = false;
        preMultipliedAlphaValue_ = premultipliedAlpha;
	}
	
	public void dealloc() {
		CCMacros.CCLOGINFO("cocos2d: deallocing " + this);
		
		// Deletes only a name that was actually generated, so a texture that never ran an init
		// call issues no GL delete.
		if (name_ != null && name_[0] != 0)
			GLES10.glDeleteTextures(1, name_, 0);
		
		super.dealloc();
	}
	
	public String toString() {
		return "<" + getClass() + " = " + hashCode() + " | Name = " + name_[0] + " | Dimensions = "
			+ width_ + "x" + height_ + " | Coordinates = (" + maxS_ + ", " + maxT_ + ")>";	
	}

	protected void finalize() throws Throwable {
		super.finalize();
		
		dealloc();
	}
	
	/**
	 * Picks a pixel format from the bitmap, pads each side up to a power of two, converts when
	 * size or config differ, uploads through initWithData and finally settles the
	 * premultiplied-alpha flag.
	 */
	public void initWithImage(Bitmap image) {
		int width = image.getWidth();
		int height = image.getHeight();
		boolean hasAlpha = image.hasAlpha();
		boolean sizeToFit = false;
		Bitmap.Config config = image.getConfig();
		
		// A bitmap without a config is treated as ARGB_8888.
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		
		Texture2DPixelFormat pixelFormat;
		// ALPHA_8 images stay A8; images with alpha or any of the three listed configs use the
		// default alpha format; anything else falls back to RGB565.
		if (config == Bitmap.Config.ALPHA_8) {
			pixelFormat = Texture2DPixelFormat.kTexture2DPixelFormat_A8;
		} else if (hasAlpha || config == Bitmap.Config.ARGB_4444 || config == Bitmap.Config.ARGB_8888 || config == Bitmap.Config.RGB_565) {
			pixelFormat = defaultAlphaPixelFormat;
		} else {
			CCMacros.CCLOG("cocos2d: CCTexture2D: Using RGB565 texture since image has no alpha");
			pixelFormat = Texture2DPixelFormat.kTexture2DPixelFormat_RGB565;
		}
	
		Bitmap.Config requiredConfig = pixelFormat.toBitmapConfig();
		
		CGGeometry.CGSize imageSize = CGGeometry.CGSizeMake(width, height);

		// Backup the original dimensions
		int originalWidth = width;
		int originalHeight = height;

		// Make sure the width and height are each a power of two
		// Are we already a power-of-two?
		if ((width != 1) && ((width & (width - 1)) != 0) ) {
			width = 1;
			if (sizeToFit)
			{
				while( (width << 1) < originalWidth )
					width <<= 1;
			}
			else
			{
				while( width < originalWidth )
					width <<= 1;
			}
		}
		if ((height != 1) && ((height & (height - 1)) != 0) ) {
			height = 1;
			if (sizeToFit)
			{
				while( (height << 1) < originalHeight )
					height <<= 1;
			}
			else
			{
				while( height < originalHeight )
					height <<= 1;
			}
		}

		// The image is uploaded directly only when neither padding nor a format change is needed;
		// otherwise it is drawn at the top-left of a new bitmap of the padded size and required
		// config, so the content lies in 0..maxS, 0..maxT.
		if (width == (int)imageSize.width && height == (int)imageSize.height 
				&& requiredConfig == config) {
			initWithData(image, pixelFormat, width, height, imageSize);
		} else {
			// create bitmap in the required configuration with the required
			// size
			Bitmap newBitmap = Bitmap.createBitmap(width, height, requiredConfig);
			Canvas cv = new Canvas(newBitmap);
			cv.drawBitmap(image, 0, 0, null);

			initWithData(newBitmap, pixelFormat, width, height, imageSize);
			// texImage2D has already copied the pixels into GL, so the temporary bitmap can be
			// recycled; the caller's image is left alone.
			newBitmap.recycle();
		}

		// Overrides the false set by initWithData: the explicit modes force the flag, and the
		// default mode assumes premultiplied alpha exactly when the source image has alpha.
		switch(premultipliedAlpha) {
			case kTexturePreMultipliedFalse:
			hasPremultipliedAlpha_ = false;
			break;
			
			case kTexturePreMultipliedTrue:
			hasPremultipliedAlpha_ = true;
			break;
			
			default:
			hasPremultipliedAlpha_ = hasAlpha;	
		}
	}
	
	// Measures the text and renders it centered
	public void initWithString(String string, Typeface typeface, float fontSize) {
		Paint p = new Paint();
		p.setTextSize(fontSize);
		p.setAntiAlias(true);
		p.setTypeface(typeface);
		
		// The wrap width is the measured single-line width, and the resulting layout's width and
		// height become the dimensions passed to the full overload.
		StaticLayout sl = new StaticLayout(string, new TextPaint(p), (int)p.measureText(string), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		CGGeometry.CGSize dim = CGGeometry.CGSizeMake(sl.getWidth(), sl.getHeight());
		
		initWithString(string, dim, Paint.Align.CENTER, typeface, fontSize);
	}
	
	// Renders the text into an A8 texture of the given dimensions
	public void initWithString(String text, CGGeometry.CGSize dimensions,
			Paint.Align alignment, Typeface typeface, float fontSize) {				
		final Paint p = new Paint();
		p.setTextSize(fontSize);
		p.setAntiAlias(true);
		p.setTypeface(typeface);
	
		// Only the bitmap width is rounded up to a power of two; the layout still wraps at
		// dimensions.width and dimensions becomes the content size, so maxS covers just the text
		// area.
		int width = (int)dimensions.width;
		if ((width != 1) && ((width & (width - 1)) != 0) ) {
			int i = 1;
			while(i < width)
				i <<= 1;
			width = i;
		}
		
		int height = (int)dimensions.height;
		// Height is raised to at least one font line (descent plus the ascent's magnitude) before
		// rounding, e.g. a requested 10 with a 14-pixel line becomes 14 and then 16.
		int minH = (int) (p.descent() + Math.abs(p.ascent()));
		if (height < minH) height = minH;
		if ((height != 1) && ((height & (height - 1)) != 0) ) {
			int i = 1;
			while(i < height)
				i <<= 1;
			height = i;
		}
						
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		// ALPHA_8 stores only alpha, so the glyphs end up as coverage values on a zero background
		// and the paint's color has no effect.
		bitmap.eraseColor(0);
		
		Rect bounds = new Rect();
		p.getTextBounds(text, 0, text.length(), bounds);
		
		Canvas canvas = new Canvas(bitmap);

		// draw multiline text
		Layout.Alignment android_alignment;
		
		// LEFT maps to normal, RIGHT to opposite, and anything else, including null, to centered.
		if (alignment == Paint.Align.LEFT)
			android_alignment = Layout.Alignment.ALIGN_NORMAL;
		else if (alignment == Paint.Align.RIGHT)
			android_alignment = Layout.Alignment.ALIGN_OPPOSITE;
		else
			android_alignment = Layout.Alignment.ALIGN_CENTER;
		
		StaticLayout sl = new StaticLayout(text, 
				new TextPaint(p), 
				(int)dimensions.width, android_alignment, 1, 0, true);
				
		// The layout draws from the bitmap's top-left, the same region that maxS/maxT select.
		sl.draw(canvas);
				
		initWithData(bitmap, Texture2DPixelFormat.kTexture2DPixelFormat_A8,
				width, height, dimensions);		
	}

	/**
	 * Draws the content as a quad whose bottom-left is at point, sized width_*maxS_ by
	 * height_*maxT_, i.e. the content size in pixels. It only sets pointers and draws, so the
	 * caller must have the vertex and texture-coordinate client arrays and 2D texturing enabled.
	 */
	public void drawAtPoint(CGGeometry.CGPoint point) {
		// Bottom vertices get t = maxT_ and top ones t = 0, flipping the bitmap rows, stored
		// top-down, into GL's bottom-up vertex space.
		float coordinates[] = { 
				0.0f,		maxT_,
				maxS_,		maxT_, 
				0.0f,		0.0f,
				maxS_,		0.0f };

		float width = ((float)width_) * maxS_,
				height = ((float)height_) * maxT_;

		// GL client arrays need direct buffers in native byte order; 4 bytes per float, and the
		// position is reset to 0 after filling.
		FloatBuffer textureBuffer = ByteBuffer.allocateDirect(
				coordinates.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		textureBuffer.put(coordinates);
		textureBuffer.position(0);

		// The order bl, br, tl, tr forms two triangles when drawn as a GL_TRIANGLE_STRIP.
		float vertices[] = {
				point.x,		point.y, 		0.0f,  // bl
				point.x + width,	point.y, 		0.0f,  // br
				point.x,	point.y + height,	0.0f,  // tl
				point.x + width, point.y + height,	0.0f}; // tr

		FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(
				vertices.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, name_[0]);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertexBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, textureBuffer);

		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);				
	}

	public void generateMipmap() {
		assert false : "CCTexture2D::generateMipmap() STUB!";
	}
	
	/**
	 * Binds this texture and applies texParams as min filter, mag filter, wrap S, wrap T; the
	 * array needs at least four entries.
	 */
	public void setTexParameters(int[] texParams) {
		GLES10.glBindTexture( GLES10.GL_TEXTURE_2D, name() );

		GLES10.glTexParameterx(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, texParams[0]);
		GLES10.glTexParameterx(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, texParams[1]);
		GLES10.glTexParameterx(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, texParams[2]);
		GLES10.glTexParameterx(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, texParams[3]);
	}
	
	// useful implementations for common tasks
	public void setAliasTexParameters() {
		// Nearest sampling gives hard pixel edges; both presets clamp to edge so sampling near the
		// borders does not wrap around.
		int texParams[] = { GLES10.GL_NEAREST, GLES10.GL_NEAREST, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_CLAMP_TO_EDGE };
		setTexParameters(texParams);
	}
	
	public void setAntiAliasTexParameters() {
		int texParams[] = { GLES10.GL_LINEAR, GLES10.GL_LINEAR, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_CLAMP_TO_EDGE };
		setTexParameters(texParams);
	}


	//////////////////////////////////////////////////////////////////////////
	// Static properties

	// Default alpha values for pixel formats
	public static void setDefaultAlphaPixelFormat(Texture2DPixelFormat format) {
		// Only textures created after this call are affected.
		defaultAlphaPixelFormat = format;
	}

	public static void setLoadWithPreMultipliedAlpha(TexturePreMultiplied pretex) {
		// Read by later initWithData and initWithImage calls; existing textures keep their values.
		premultipliedAlpha = pretex;		
	}

	// recorded values of premultipliedAlpha
	public static TexturePreMultiplied PreMultipliedAlpha() {
		return premultipliedAlpha;
	}

	public static Texture2DPixelFormat defaultAlphaPixelFormat() {
		return defaultAlphaPixelFormat;
	}

}

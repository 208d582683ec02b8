package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCProtocols.CCTextureProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A node that draws a rectangle of a texture (usually a sprite frame of a sheet) as one quad,
 * tinted by its colour and opacity. Its content size is the untrimmed size of the frame.
 */
public class CCSprite extends CCNode implements CCRGBAProtocol, CCTextureProtocol {
	CCTexture2D texture_;
	// texture rect in pixels and points, and whether the frame is stored rotated in the texture
	CGRect rectInPixels_ = new CGRect();
	CGRect rect_ = new CGRect();
	boolean rectRotated_;
	// untrimmed size of the frame in pixels
	CGSize untrimmedSizeInPixels_ = new CGSize();
	// offset of the trimmed image from the centre of the untrimmed one, as the sheet gives it
	CGPoint unflippedOffsetPositionFromCenter_ = new CGPoint();
	// where the quad's lower-left corner sits inside the content rect, in pixels
	CGPoint offsetPositionInPixels_ = new CGPoint();

	// name of the sheet frame shown, null when the texture rect was set otherwise
	String frameName_;

	boolean flipX_, flipY_;
	int opacity_ = 255;
	ccColor3B color_ = new ccColor3B(255, 255, 255);
	ccColor3B colorUnmodified_ = new ccColor3B(255, 255, 255);
	boolean opacityModifyRGB_ = true;
	int[] blendFunc_ = { GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA };

	// quad corners bl, br, tl, tr (triangle strip): x, y, z / u, v / r, g, b, a
	final float[] vertices_ = new float[12];
	final float[] texCoords_ = new float[8];
	final float[] colors_ = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	private FloatBuffer vertexBuffer_, texCoordBuffer_, colorBuffer_;

	public static CCSprite spriteWithSpriteFrameName(String name) {
		CCSprite s = new CCSprite();
		s.initWithSpriteFrameName(name);
		return s;
	}

	public static CCSprite spriteWithSpriteFrame(CCSpriteFrame frame) {
		CCSprite s = new CCSprite();
		s.initWithSpriteFrame(frame);
		return s;
	}

	public static CCSprite spriteWithFile(String file) {
		CCSprite s = new CCSprite();
		s.initWithFile(file);
		return s;
	}

	public static CCSprite spriteWithTexture(CCTexture2D texture) {
		CCSprite s = new CCSprite();
		s.initWithTexture(texture);
		return s;
	}

	/** An empty sprite: no texture, zero rect. */
	@Override
	public void init() {
		initWithTexture(null, CGGeometry.CGRectMake(0, 0, 0, 0));
	}

	/**
	 * Every other initialiser ends here. It (re)initialises the node through CCNode.init directly,
	 * never through an overridden init(), since subclasses call the initialisers from init().
	 */
	public void initWithTexture(CCTexture2D texture, CGRect rect) {
		super.init();
		opacity_ = 255;
		color_.set(255, 255, 255);
		colorUnmodified_.set(255, 255, 255);
		flipX_ = flipY_ = false;
		setAnchorPoint(0.5f, 0.5f);
		unflippedOffsetPositionFromCenter_.set(0, 0);
		texture_ = null;
		setTexture(texture);
		setTextureRect(rect);
	}

	public void initWithTexture(CCTexture2D texture) {
		assert texture != null : "Invalid texture for sprite";
		CGSize size = texture.contentSize();
		initWithTexture(texture, CGGeometry.CGRectMake(0, 0, size.width, size.height));
	}

	public void initWithFile(String file) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
		assert texture != null : "Invalid filename for sprite: " + file;
		initWithTexture(texture);
	}

	public void initWithSpriteFrame(CCSpriteFrame frame) {
		assert frame != null : "Invalid spriteFrame for sprite";
		initWithTexture(frame.texture(), frame.rect());
		setDisplayFrame(frame);
	}

	public void initWithSpriteFrameName(String name) {
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
		assert frame != null : "Invalid spriteFrameName: " + name;
		initWithSpriteFrame(frame);
	}

	//
	// frames and texture rects
	//

	public void setDisplayFrame(CCSpriteFrame frame) {
		unflippedOffsetPositionFromCenter_.set(frame.offsetInPixels());
		if (frame.texture() != texture_) {
			setTexture(frame.texture());
		}
		setTextureRectInPixels(frame.rectInPixels(), frame.rotated(), frame.originalSizeInPixels());
		frameName_ = frame.name();
	}

	/** A frame for what the sprite shows now (also on a bare new CCSprite()). */
	public CCSpriteFrame displayedFrame() {
		CCSpriteFrame frame = CCSpriteFrame.frameWithTexture(texture_, rectInPixels_, rectRotated_,
				unflippedOffsetPositionFromCenter_, untrimmedSizeInPixels_);
		frame.name_ = frameName_;
		return frame;
	}

	/** Shows rect (in points) of the texture, unrotated, untrimmed. */
	public void setTextureRect(CGRect rect) {
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		CGRect inPixels = CGGeometry.CGRectMake(rect.origin.x * s, rect.origin.y * s, rect.size.width * s, rect.size.height * s);
		setTextureRectInPixels(inPixels, false, inPixels.size);
		frameName_ = null;
	}

	public void setTextureRectInPixels(CGRect rect, boolean rotated, CGSize untrimmedSize) {
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		rectInPixels_.set(rect);
		rect_.set(rect.origin.x / s, rect.origin.y / s, rect.size.width / s, rect.size.height / s);
		rectRotated_ = rotated;
		untrimmedSizeInPixels_.set(untrimmedSize);
		setContentSize(CGGeometry.CGSizeMake(untrimmedSize.width / s, untrimmedSize.height / s));

		updateTextureCoords();

		float ox = flipX_ ? -unflippedOffsetPositionFromCenter_.x : unflippedOffsetPositionFromCenter_.x;
		float oy = flipY_ ? -unflippedOffsetPositionFromCenter_.y : unflippedOffsetPositionFromCenter_.y;
		offsetPositionInPixels_.set(ox + (untrimmedSize.width - rect.size.width) / 2,
				oy + (untrimmedSize.height - rect.size.height) / 2);

		float x1 = offsetPositionInPixels_.x, y1 = offsetPositionInPixels_.y;
		float x2 = x1 + rect.size.width, y2 = y1 + rect.size.height;
		float[] v = { x1, y1, 0, x2, y1, 0, x1, y2, 0, x2, y2, 0 };
		System.arraycopy(v, 0, vertices_, 0, 12);
	}

	private void updateTextureCoords() {
		if (texture_ == null) {
			return;
		}
		float w = texture_.pixelsWide(), h = texture_.pixelsHigh();
		CGRect r = rectInPixels_;
		float left, right, top, bottom, tmp;
		if (rectRotated_) {
			left = r.origin.x / w;
			right = left + r.size.height / w;
			top = r.origin.y / h;
			bottom = top + r.size.width / h;
			if (flipX_) { tmp = top; top = bottom; bottom = tmp; }
			if (flipY_) { tmp = left; left = right; right = tmp; }
			// bl, br, tl, tr
			float[] t = { left, top, left, bottom, right, top, right, bottom };
			System.arraycopy(t, 0, texCoords_, 0, 8);
		} else {
			left = r.origin.x / w;
			right = left + r.size.width / w;
			top = r.origin.y / h;
			bottom = top + r.size.height / h;
			if (flipX_) { tmp = left; left = right; right = tmp; }
			if (flipY_) { tmp = top; top = bottom; bottom = tmp; }
			float[] t = { left, bottom, right, bottom, left, top, right, top };
			System.arraycopy(t, 0, texCoords_, 0, 8);
		}
	}

	/** The texture rect in points. */
	public CGRect contentRect() {
		return rect_;
	}

	//
	// flip
	//

	public void setFlipX(boolean b) {
		if (flipX_ != b) {
			flipX_ = b;
			setTextureRectInPixels(rectInPixels_, rectRotated_, untrimmedSizeInPixels_);
		}
	}

	public boolean flipX() { return flipX_; }

	public void setFlipY(boolean b) {
		if (flipY_ != b) {
			flipY_ = b;
			setTextureRectInPixels(rectInPixels_, rectRotated_, untrimmedSizeInPixels_);
		}
	}

	public boolean flipY() { return flipY_; }

	//
	// CCTextureProtocol
	//

	public void setTexture(CCTexture2D texture) {
		texture_ = texture;
		// premultiplied textures blend with (ONE, ONE_MINUS_SRC_ALPHA) and carry opacity in RGB
		boolean premultiplied = texture == null || texture.hasPremultipliedAlpha();
		blendFunc_[0] = premultiplied ? GLES10.GL_ONE : GLES10.GL_SRC_ALPHA;
		blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		opacityModifyRGB_ = premultiplied;
		updateTextureCoords();
		updateColor();
	}

	public CCTexture2D texture() { return texture_; }

	public void setBlendFunc(int[] blendFunc) {
		blendFunc_[0] = blendFunc[0];
		blendFunc_[1] = blendFunc[1];
	}

	public int[] blendFunc() { return blendFunc_; }

	//
	// CCRGBAProtocol
	//

	public void setColor(ccColor3B color) {
		setColor(color.r, color.g, color.b);
	}

	public void setColor(int r, int g, int b) {
		colorUnmodified_.set(r, g, b);
		color_.set(r, g, b);
		if (opacityModifyRGB_) {
			color_.set(r * opacity_ / 255, g * opacity_ / 255, b * opacity_ / 255);
		}
		updateColor();
	}

	/** The colour as set (before any premultiplication by opacity). */
	public ccColor3B color() {
		return opacityModifyRGB_ ? colorUnmodified_ : color_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
		// RGB must be premultiplied again from the unmodified colour
		if (opacityModifyRGB_) {
			setColor(colorUnmodified_.r, colorUnmodified_.g, colorUnmodified_.b);
		}
		updateColor();
	}

	public int opacity() { return opacity_; }

	public void setOpacityModifyRGB(boolean modify) {
		if (opacityModifyRGB_ != modify) {
			opacityModifyRGB_ = modify;
			setColor(colorUnmodified_.r, colorUnmodified_.g, colorUnmodified_.b);
		}
	}

	private void updateColor() {
		for (int i = 0; i < 4; i++) {
			colors_[i * 4] = color_.r / 255f;
			colors_[i * 4 + 1] = color_.g / 255f;
			colors_[i * 4 + 2] = color_.b / 255f;
			colors_[i * 4 + 3] = opacity_ / 255f;
		}
	}

	//
	// drawing
	//

	private static FloatBuffer put(FloatBuffer buffer, float[] values) {
		if (buffer == null) {
			buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		buffer.position(0);
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	@Override
	public void draw() {
		if (texture_ == null) {
			return;
		}
		boolean newBlend = blendFunc_[0] != GLES10.GL_ONE || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA;
		if (newBlend) {
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		}
		vertexBuffer_ = put(vertexBuffer_, vertices_);
		texCoordBuffer_ = put(texCoordBuffer_, texCoords_);
		colorBuffer_ = put(colorBuffer_, colors_);

		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture_.name());
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertexBuffer_);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoordBuffer_);
		GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer_);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);

		if (newBlend) {
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
}

/*
 * Draws a string from a char-map texture, one quad per character, kept in a texture atlas.
 * initWithString loads the atlas and works out the cells per row. setString then grows the atlas
 * when needed, rewrites every quad through updateAtlasValues and sets the content size. Colour and
 * opacity changes also rewrite every quad, because each corner carries the colour.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCProtocols.CCLabelProtocol;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

/**
 * A label drawn from a char-map image: cells of itemWidth x itemHeight pixels, left to right and
 * top to bottom, the first cell showing startChar and each next cell the next character code.
 * One quad per character in a CCTextureAtlas.
 */
public class CCLabelAtlas extends CCNode implements CCRGBAProtocol, CCLabelProtocol {
	CCTextureAtlas textureAtlas_;
	String string_ = "";
	int itemWidth_, itemHeight_;
	char mapStartChar_;
	int itemsPerRow_;
	int opacity_ = 255;
	ccColor3B color_ = new ccColor3B(255, 255, 255);
	ccColor3B colorUnmodified_ = new ccColor3B(255, 255, 255);
	boolean opacityModifyRGB_;
	private final CCTypes.ccV3F_C4B_T2F_Quad quad_ = new CCTypes.ccV3F_C4B_T2F_Quad();

	public static <T extends CCLabelAtlas> T labelWithString(Class<T> cls, String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		T label = NSObject.alloc(cls);
		label.initWithString(string, charMapFile, itemWidth, itemHeight, startChar);
		return label;
	}

	public void initWithString(String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		super.init();
		itemWidth_ = itemWidth;
		itemHeight_ = itemHeight;
		mapStartChar_ = startChar;
		// The capacity is at least 1, so an empty string still gets an atlas; setString grows it
		// later.
		textureAtlas_ = CCTextureAtlas.textureAtlasWithFile(charMapFile, Math.max(1, string.length()));
		CCTexture2D tex = textureAtlas_.texture();
		assert tex != null : "CCLabelAtlas: can't load " + charMapFile;
		// Cells per row come from the texture width in pixels: a 256-pixel-wide map with 16-pixel
		// cells has 16 per row. The minimum of 1 keeps updateAtlasValues from dividing by zero.
		itemsPerRow_ = Math.max(1, (int) (tex.contentSizeInPixels().width / itemWidth));
		opacityModifyRGB_ = tex.hasPremultipliedAlpha();
		setString(string);
	}

	public void setString(String string) {
		if (string.length() > textureAtlas_.capacity()) {
			textureAtlas_.resizeCapacity(string.length());
		}
		string_ = string;
		updateAtlasValues();
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		// Quad vertices are in pixels, so the size in points divides by the scale: 5 characters of
		// 16 pixels at scale 2 give 40 points wide.
		setContentSize(CGGeometry.CGSizeMake(string.length() * itemWidth_ / s, itemHeight_ / s));
	}

	public String string() {
		return string_;
	}

	/** Writes one quad per character, coloured with the current colour and opacity. */
	void updateAtlasValues() {
		CCTexture2D tex = textureAtlas_.texture();
		float texW = tex.pixelsWide(), texH = tex.pixelsHigh();
		int n = string_.length();
		for (int i = 0; i < n; i++) {
			// This is the cell index counted from the start char: with start '0' and 16 per row,
			// 'A' (65-48=17) lands in row 1, column 1.
			int a = string_.charAt(i) - mapStartChar_;
			int row = a / itemsPerRow_, col = a % itemsPerRow_;
			// Texture coordinates are fractions of the texture's full pixel size.
			float left = col * itemWidth_ / texW, right = left + itemWidth_ / texW;
			float top = row * itemHeight_ / texH, bottom = top + itemHeight_ / texH;
			// The top corners, at y = itemHeight, take the smaller v, so the top of the cell in
			// the image maps to the top of the quad. x moves one cell to the right per character.
			setCorner(quad_.tl, i * itemWidth_, itemHeight_, left, top);
			setCorner(quad_.tr, (i + 1) * itemWidth_, itemHeight_, right, top);
			setCorner(quad_.bl, i * itemWidth_, 0, left, bottom);
			setCorner(quad_.br, (i + 1) * itemWidth_, 0, right, bottom);
			textureAtlas_.updateQuad(quad_, i);
		}
		// characters beyond the string are no longer drawn
		while (textureAtlas_.totalQuads() > n) {
			textureAtlas_.removeQuadAtIndex(textureAtlas_.totalQuads() - 1);
		}
	}

	private void setCorner(CCTypes.ccV3F_C4B_T2F c, float x, float y, float u, float v) {
		c.vertices.x = x;
		c.vertices.y = y;
		c.vertices.z = 0;
		c.texCoords.u = u;
		c.texCoords.v = v;
		c.colors.r = color_.r;
		c.colors.g = color_.g;
		c.colors.b = color_.b;
		c.colors.a = opacity_;
	}

	@Override
	public void draw() {
		// textures without premultiplied alpha blend by their alpha
		if (!opacityModifyRGB_) {
			GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
		textureAtlas_.drawQuads();
		if (!opacityModifyRGB_) {
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	//
	// CCRGBAProtocol
	//

	public void setColor(ccColor3B color) {
		setColor(color.r, color.g, color.b);
	}

	public void setColor(int r, int g, int b) {
		colorUnmodified_.set(r, g, b);
		if (opacityModifyRGB_) {
			// With premultiplied alpha the colour is scaled by the opacity: 200 at opacity 128
			// stores 200*128/255 = 100 with integer division.
			color_.set(r * opacity_ / 255, g * opacity_ / 255, b * opacity_ / 255);
		} else {
			color_.set(r, g, b);
		}
		updateAtlasValues();
	}

	/**
	 * Returns the colour as it was set, not the opacity-scaled one, so setOpacity can recompute
	 * from it.
	 */
	public ccColor3B color() {
		return colorUnmodified_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
		setColor(colorUnmodified_.r, colorUnmodified_.g, colorUnmodified_.b);
	}

	public int opacity() {
		return opacity_;
	}

	public void setOpacityModifyRGB(boolean modify) {
		opacityModifyRGB_ = modify;
		setColor(colorUnmodified_.r, colorUnmodified_.g, colorUnmodified_.b);
	}
}

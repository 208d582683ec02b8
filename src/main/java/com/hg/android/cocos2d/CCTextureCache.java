package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Singleton that keeps one CCTexture2D per asset file name. Textures stay alive while the cache
 * holds them; purgeSharedTextureCache drops them all.
 */
public class CCTextureCache extends NSObject {
	private static CCTextureCache sharedTextureCache_;

	private final HashMap<String, CCTexture2D> textures_ = new HashMap<String, CCTexture2D>();

	public static synchronized CCTextureCache sharedTextureCache() {
		if (sharedTextureCache_ == null) {
			sharedTextureCache_ = new CCTextureCache();
		}
		return sharedTextureCache_;
	}

	public static synchronized void purgeSharedTextureCache() {
		if (sharedTextureCache_ != null) {
			sharedTextureCache_.removeAllTextures();
		}
		sharedTextureCache_ = null;
	}

	/**
	 * The texture of an image file in the assets, loaded on first use. Returns null (and logs)
	 * when the file can't be read.
	 */
	public synchronized CCTexture2D addImage(String file) {
		assert file != null : "TextureCache: file must not be null";
		CCTexture2D tex = textures_.get(file);
		if (tex == null) {
			Bitmap image = loadBitmap(file);
			if (image == null) {
				CCMacros.CCLOG("cocos2d: Couldn't add image:" + file + " in CCTextureCache");
				return null;
			}
			tex = new CCTexture2D();
			tex.initWithImage(image);
			image.recycle();
			textures_.put(file, tex);
		}
		return tex;
	}

	/** Same as addImage; the name CCTextureAtlas uses. */
	public CCTexture2D addFile(String file) {
		return addImage(file);
	}

	public synchronized void removeAllTextures() {
		textures_.clear();
	}

	static Bitmap loadBitmap(String file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {
			InputStream in = ResHandler.getContext().getAssets().open(file);
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}

package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton holding the sprite frames of the loaded sprite sheets by frame name. Sheets are
 * cocos2d plists (format 1 or 2): "frames" maps each name to {frame, offset, rotated,
 * sourceSize}; "metadata" names the texture file (default: the plist name with .png).
 */
public class CCSpriteFrameCache extends NSObject {
	private static CCSpriteFrameCache sharedSpriteFrameCache_;
	private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]*)?([eE]-?[0-9]+)?");

	private final HashMap<String, CCSpriteFrame> spriteFrames_ = new HashMap<String, CCSpriteFrame>();
	private final HashMap<String, ArrayList<String>> framesOfFile_ = new HashMap<String, ArrayList<String>>();

	public static synchronized CCSpriteFrameCache sharedSpriteFrameCache() {
		if (sharedSpriteFrameCache_ == null) {
			sharedSpriteFrameCache_ = new CCSpriteFrameCache();
		}
		return sharedSpriteFrameCache_;
	}

	public static synchronized void purgeSharedSpriteFrameCache() {
		if (sharedSpriteFrameCache_ != null) {
			sharedSpriteFrameCache_.removeSpriteFrames();
		}
		sharedSpriteFrameCache_ = null;
	}

	/** Loads the frames of a sheet plist from the assets, once per file. */
	public synchronized void addSpriteFramesWithFile(String plist) {
		if (framesOfFile_.containsKey(plist)) {
			return;
		}
		NSDictionary dict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), plist);
		assert dict != null : "CCSpriteFrameCache: can't read " + plist;
		if (dict == null) {
			return;
		}
		String texturePath = null;
		NSDictionary metadata = dict.objectForKey(NSDictionary.class, "metadata");
		if (metadata != null) {
			texturePath = metadata.getStringValue("textureFileName");
		}
		int slash = plist.lastIndexOf('/');
		if (texturePath == null) {
			int dot = plist.lastIndexOf('.');
			texturePath = (dot > slash ? plist.substring(0, dot) : plist) + ".png";
		} else if (slash >= 0) {
			// relative to the plist's folder
			texturePath = plist.substring(0, slash + 1) + texturePath;
		}
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(texturePath);
		assert texture != null : "CCSpriteFrameCache: can't load texture " + texturePath;
		framesOfFile_.put(plist, addSpriteFramesWithDictionary(dict, texture));
	}

	private ArrayList<String> addSpriteFramesWithDictionary(NSDictionary dict, CCTexture2D texture) {
		ArrayList<String> names = new ArrayList<String>();
		NSDictionary metadata = dict.objectForKey(NSDictionary.class, "metadata");
		int format = metadata != null ? metadata.getIntValue("format") : 0;
		assert format == 1 || format == 2 : "cocos2d: WARNING: format is not supported for CCSpriteFrameCache addSpriteFramesWithDictionary";

		NSDictionary frames = dict.objectForKey(NSDictionary.class, "frames");
		for (String name : frames.getKeys()) {
			NSDictionary fd = frames.objectForKey(NSDictionary.class, name);
			float[] r = numbers(fd.getStringValue("frame"), 4);
			float[] offset = numbers(fd.getStringValue("offset"), 2);
			float[] source = numbers(fd.getStringValue("sourceSize"), 2);
			boolean rotated = format == 2 && fd.getBooleanValue("rotated");
			CCSpriteFrame frame = CCSpriteFrame.frameWithTexture(texture,
					CGGeometry.CGRectMake(r[0], r[1], r[2], r[3]), rotated,
					CGGeometry.CGPointMake(offset[0], offset[1]),
					CGGeometry.CGSizeMake(source[0], source[1]));
			frame.name_ = name;
			spriteFrames_.put(name, frame);
			names.add(name);
		}
		return names;
	}

	/** The numbers of a plist geometry string such as "{{0,0},{32,16}}"; missing ones are 0. */
	private static float[] numbers(String s, int n) {
		float[] ret = new float[n];
		if (s == null) {
			return ret;
		}
		Matcher m = NUMBER.matcher(s);
		for (int i = 0; i < n && m.find(); i++) {
			ret[i] = Float.parseFloat(m.group());
		}
		return ret;
	}

	/** The frame of that name, or null (logged) when no loaded sheet has it. */
	public synchronized CCSpriteFrame spriteFrameByName(String name) {
		CCSpriteFrame frame = spriteFrames_.get(name);
		if (frame == null) {
			CCMacros.CCLOG("cocos2d: CCSpriteFrameCache: Frame '" + name + "' not found");
		}
		return frame;
	}

	public synchronized void removeSpriteFrames() {
		spriteFrames_.clear();
		framesOfFile_.clear();
	}
}

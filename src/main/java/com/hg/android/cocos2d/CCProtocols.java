/*
 * Groups the small interfaces that nodes implement to expose per-frame updates, color and opacity,
 * texture and blend settings, label text and projection refresh, so callers can use any
 * implementer through one shared contract.
 */
package com.hg.android.cocos2d;

public class CCProtocols
{
	public static interface CCUpdateProtocol {
		public void update(float dt);
	}

	public static interface CCRGBAProtocol {
		public void setColor(CCTypes.ccColor3B color);
		public void setColor(int r, int g, int b);
		public CCTypes.ccColor3B color();

		public void setOpacity(int opacity);
		public int opacity();

		public void setOpacityModifyRGB(boolean bValueToSet);
	}

	/**
	 * Any texture holder must also supply blend settings.
	 */
	public static interface CCTextureProtocol extends CCBlendProtocol {
		public void setTexture(CCTexture2D texture);
		public CCTexture2D texture();	
	}

	public static  interface CCBlendProtocol {
		/**
		 * Index 0 holds the source factor and index 1 the destination factor, as draw code passes
		 * them to glBlendFunc.
		 */
		public void setBlendFunc(int[] blendFunc);
		public int[] blendFunc();
	}

	public static interface CCLabelProtocol {
		public void setString(String label);
	}

	public static  interface CCProjectionProtocol {
		public void updateProjection();
	}
}

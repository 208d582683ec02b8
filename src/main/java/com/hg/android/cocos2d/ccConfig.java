package com.hg.android.cocos2d;

/** Compile-time engine switches. */
public class ccConfig {
	/** The director draws its FPS counter with a CCLabelAtlas (fps_images.png). */
	public static final boolean CC_DIRECTOR_FAST_FPS = true;

	/** Texture atlases draw from client-side arrays, not vertex buffer objects. */
	public static final boolean CC_USES_VBO = false;
}

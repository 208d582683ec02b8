package com.hg.android.cocos2d;

/**
 * Parent of sprites cut from one texture (frames of one sheet). The children draw themselves
 * through the usual visit; the node only owns the shared texture.
 */
public class CCSpriteBatchNode extends CCNode {
	CCTexture2D texture_;

	public static CCSpriteBatchNode batchNodeWithFile(String file) {
		CCSpriteBatchNode b = new CCSpriteBatchNode();
		b.initWithFile(file);
		return b;
	}

	public void initWithFile(String file) {
		init();
		texture_ = CCTextureCache.sharedTextureCache().addImage(file);
		assert texture_ != null : "CCSpriteBatchNode: can't load " + file;
	}

	@Override
	public void addChild(CCNode child, int z, int tag) {
		assert child instanceof CCSprite : "CCSpriteBatchNode only supports CCSprites as children";
		assert ((CCSprite) child).texture() == texture_ : "CCSprite is not using the same texture id";
		super.addChild(child, z, tag);
	}
}

package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.UITouch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A window-sized node that can take touches. While it is running and touch-enabled it
 * is registered with CCTouchDispatcher (registerWithTouchDispatcher).
 */
public class CCLayer extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/** Whether the layer takes touches; change it with setIsTouchEnabled. */
	public boolean isTouchEnabled;

	public CCLayer() {
		isRelativeAnchorPoint_ = false;
		setAnchorPoint(0.5f, 0.5f);
	}

	@Override
	public void init() {
		super.init();
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	@Override
	public void onViewChanged() {
		setContentSize(CCDirector.sharedDirector().winSize());
		super.onViewChanged();
	}

	/** Registers this layer as a targeted delegate, priority 0, swallowing the touches it claims. */
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	public void setIsTouchEnabled(boolean enabled) {
		if (isTouchEnabled == enabled)
			return;
		isTouchEnabled = enabled;
		if (isRunning_) {
			if (enabled)
				registerWithTouchDispatcher();
			else
				CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}
	}

	@Override
	public void onEnter() {
		if (isTouchEnabled)
			registerWithTouchDispatcher();
		super.onEnter();
	}

	@Override
	public void onExit() {
		unregister();
		super.onExit();
	}

	/** Also drops the registrations, for layers whose onExit did not reach this class. */
	@Override
	public void cleanup() {
		unregister();
		super.cleanup();
	}

	private void unregister() {
		if (isTouchEnabled)
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	/** Claims no touch unless overridden. */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
	}

	/** A layer filled with one colour and opacity. */
	public static class CCLayerColor extends CCLayer implements CCProtocols.CCRGBAProtocol {
		protected CCTypes.ccColor3B color_ = new CCTypes.ccColor3B();
		protected int opacity_;
		private final FloatBuffer vertices_ = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		private final FloatBuffer colors_ = ByteBuffer.allocateDirect(4 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

		/** A window-sized layer of that colour. */
		public static <T extends CCLayerColor> T layerWithColor(Class<T> cls, CCTypes.ccColor4B color) {
			T layer = NSObject.alloc(cls);
			layer.initWithColor(color);
			return layer;
		}

		public void initWithColor(CCTypes.ccColor4B color) {
			CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
			initWithColor(color, s.width, s.height);
		}

		public void initWithColor(CCTypes.ccColor4B color, float w, float h) {
			super.init();
			color_.set(color.r, color.g, color.b);
			opacity_ = color.a;
			setContentSize(w, h);
			updateColor();
		}

		@Override
		public void setContentSize(float w, float h) {
			super.setContentSize(w, h);
			vertices_.put(0, 0).put(1, 0);
			vertices_.put(2, contentSizeInPixels_.width).put(3, 0);
			vertices_.put(4, 0).put(5, contentSizeInPixels_.height);
			vertices_.put(6, contentSizeInPixels_.width).put(7, contentSizeInPixels_.height);
		}

		private void updateColor() {
			for (int i = 0; i < 4; i++) {
				colors_.put(i * 4, color_.r / 255f);
				colors_.put(i * 4 + 1, color_.g / 255f);
				colors_.put(i * 4 + 2, color_.b / 255f);
				colors_.put(i * 4 + 3, opacity_ / 255f);
			}
		}

		@Override
		public void draw() {
			// Only vertex and colour arrays: no texture for a plain colour.
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices_);
			GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colors_);
			// The colours are not premultiplied, so a translucent layer blends by source alpha.
			boolean blend = opacity_ != 255;
			if (blend)
				GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
			if (blend)
				GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}

		@Override
		public void setColor(CCTypes.ccColor3B color) {
			setColor(color.r, color.g, color.b);
		}

		@Override
		public void setColor(int r, int g, int b) {
			color_.set(r, g, b);
			updateColor();
		}

		@Override
		public CCTypes.ccColor3B color() {
			return color_;
		}

		@Override
		public void setOpacity(int opacity) {
			opacity_ = opacity;
			updateColor();
		}

		@Override
		public int opacity() {
			return opacity_;
		}

		/** Colours are given unmultiplied and drawn with source alpha; nothing to change. */
		@Override
		public void setOpacityModifyRGB(boolean b) {
		}
	}
}

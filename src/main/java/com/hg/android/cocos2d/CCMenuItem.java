package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A node a CCMenu can select and activate. Activation calls the target's public method named
 * by the selector: NAME(sender) when the target has one taking the item, otherwise NAME().
 */
public class CCMenuItem extends CCNode {
	Object target_;
	String selector_;
	boolean isEnabled_ = true;
	boolean isSelected_;

	public void initWithTarget(Object target, String selector) {
		super.init();
		setAnchorPoint(0.5f, 0.5f);
		target_ = target;
		selector_ = selector;
		isEnabled_ = true;
		isSelected_ = false;
	}

	public void selected() {
		isSelected_ = true;
	}

	public void unselected() {
		isSelected_ = false;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void activate() {
		if (!isEnabled_ || target_ == null || selector_ == null) {
			return;
		}
		Method withSender = null, noArg = null;
		for (Method m : target_.getClass().getMethods()) {
			if (!m.getName().equals(selector_)) {
				continue;
			}
			Class<?>[] params = m.getParameterTypes();
			if (params.length == 1 && params[0].isInstance(this)) {
				withSender = m;
			} else if (params.length == 0) {
				noArg = m;
			}
		}
		Method m = withSender != null ? withSender : noArg;
		if (m == null) {
			throw new IllegalArgumentException("CCMenuItem: " + target_.getClass().getName() + " has no public method " + selector_);
		}
		try {
			m.setAccessible(true);
			if (m == withSender) {
				m.invoke(target_, this);
			} else {
				m.invoke(target_);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		}
	}

	/**
	 * An item showing one of three sprites: normal, selected while pressed, disabled while not
	 * enabled (the normal one when there is none). The sprites are not made children (one sprite
	 * may also live elsewhere in the tree); the item draws the current one in its own space.
	 */
	public static class CCMenuItemImage extends CCMenuItem implements CCRGBAProtocol {
		CCSprite normalImage_, selectedImage_, disabledImage_;

		public static CCMenuItemImage itemFromNormalSprite_3(CCSprite normal, CCSprite selected, Object target, String selector) {
			return itemFromNormalSprite_4(normal, selected, null, target, selector);
		}

		public static CCMenuItemImage itemFromNormalSprite_4(CCSprite normal, CCSprite selected, CCSprite disabled, Object target, String selector) {
			CCMenuItemImage item = new CCMenuItemImage();
			item.initFromNormalSprite(normal, selected, disabled, target, selector);
			return item;
		}

		public void initFromNormalSprite(CCSprite normal, CCSprite selected, CCSprite disabled, Object target, String selector) {
			initWithTarget(target, selector);
			normalImage_ = normal;
			selectedImage_ = selected;
			disabledImage_ = disabled;
			setContentSize(normal.contentSize());
		}

		public void setNormalImage(CCSprite s) {
			normalImage_ = s;
		}

		public void setSelectedImage(CCSprite s) {
			selectedImage_ = s;
		}

		public void setDisabledImage(CCSprite s) {
			disabledImage_ = s;
		}

		/** The sprite that shows now. */
		public CCSprite currentImage() {
			if (!isEnabled_) {
				return disabledImage_ != null ? disabledImage_ : normalImage_;
			}
			return isSelected_ && selectedImage_ != null ? selectedImage_ : normalImage_;
		}

		/**
		 * Draws the current image with its own position, scale and rotation, its anchor point
		 * where it lies when the image's lower-left corner is at the item's origin: an image at
		 * (0,0) unscaled fills the item, a scaled one grows around its anchor.
		 */
		@Override
		public void draw() {
			CCSprite image = currentImage();
			GLES10.glPushMatrix();
			GLES10.glTranslatef(image.anchorPointInPixels_.x, image.anchorPointInPixels_.y, 0);
			image.transform();
			image.draw();
			GLES10.glPopMatrix();
		}

		public void setColor(ccColor3B color) {
			setColor(color.r, color.g, color.b);
		}

		public void setColor(int r, int g, int b) {
			for (CCSprite s : new CCSprite[] { normalImage_, selectedImage_, disabledImage_ }) {
				if (s != null) s.setColor(r, g, b);
			}
		}

		public ccColor3B color() {
			return normalImage_.color();
		}

		public void setOpacity(int opacity) {
			for (CCSprite s : new CCSprite[] { normalImage_, selectedImage_, disabledImage_ }) {
				if (s != null) s.setOpacity(opacity);
			}
		}

		public int opacity() {
			return normalImage_.opacity();
		}

		public void setOpacityModifyRGB(boolean modify) {
			for (CCSprite s : new CCSprite[] { normalImage_, selectedImage_, disabledImage_ }) {
				if (s != null) s.setOpacityModifyRGB(modify);
			}
		}
	}
}

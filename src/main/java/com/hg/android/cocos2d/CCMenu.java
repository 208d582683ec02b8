/*
 * A menu layer driven by touches. ccTouchBegan claims a touch only when the menu and all its
 * ancestors are visible and the touch lands on an enabled, visible item. After that, tracking_
 * blocks further claims until the touch ends or is cancelled. Moves shift the selection to
 * whichever item lies under the touch, and the end activates the selected item only if the touch
 * is still over it. Colour and opacity are stored and passed to each child that implements
 * CCRGBAProtocol.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;

/**
 * A layer of CCMenuItems, window-sized and centred on the window. A touch that begins on a
 * visible, enabled item selects it; the item is activated when the touch ends on it. The menu
 * takes touches before game layers (priority -128) and swallows the ones it claims.
 */
public class CCMenu extends CCLayer implements CCRGBAProtocol {
	public static final int kCCMenuTouchPriority = -128;

	CCMenuItem selectedItem_;
	boolean tracking_;
	int opacity_ = 255;
	ccColor3B color_ = new ccColor3B(255, 255, 255);

	public static CCMenu menuWithItems(CCMenuItem... items) {
		return menuWithItems(CCMenu.class, items);
	}

	public static <T extends CCMenu> T menuWithItems(Class<T> cls, CCMenuItem... items) {
		T menu = NSObject.alloc(cls);
		menu.initWithItems(items);
		return menu;
	}

	public void initWithItems(CCMenuItem... items) {
		// init sets the content size to the window. Because the menu is not running yet,
		// setIsTouchEnabled only records the flag, and registration happens in onEnter.
		init();
		setIsTouchEnabled(true);
		CGSize s = CCDirector.sharedDirector().winSize();
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(CGGeometry.CGSizeMake(s.width, s.height));
		setPosition(s.width / 2, s.height / 2);
		int z = 0;
		// Items get z 0, 1, 2 in argument order. itemForTouch walks the children in z order, so
		// when items overlap it returns the one added earliest.
		for (CCMenuItem item : items) {
			addChild(item, z++);
		}
		selectedItem_ = null;
		tracking_ = false;
	}

	@Override
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, kCCMenuTouchPriority, true);
	}

	/** The visible, enabled item whose content rect holds the touch, or null. */
	CCMenuItem itemForTouch(UITouch touch) {
		for (CCNode child : children()) {
			if (child instanceof CCMenuItem && child.visible() && ((CCMenuItem) child).isEnabled()) {
				CCMenuItem item = (CCMenuItem) child;
				CGPoint local = item.convertTouchToNodeSpace(touch);
				CGSize size = item.contentSize();
				// The rect starts at the item's own origin, so the anchor point does not shift the
				// hit area.
				if (CGGeometry.CGRectContainsPoint(CGGeometry.CGRectMake(0, 0, size.width, size.height), local)) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (tracking_ || !visible()) {
			return false;
		}
		// A hidden ancestor hides the menu, so the menu takes no touches while one is hidden.
		for (CCNode c = parent(); c != null; c = c.parent()) {
			if (!c.visible()) {
				return false;
			}
		}
		selectedItem_ = itemForTouch(touch);
		if (selectedItem_ == null) {
			return false;
		}
		selectedItem_.selected();
		tracking_ = true;
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		CCMenuItem item = itemForTouch(touch);
		// Dragging off every item leaves selectedItem_ null; dragging back onto an item selects it
		// again.
		if (item != selectedItem_) {
			if (selectedItem_ != null) {
				selectedItem_.unselected();
			}
			selectedItem_ = item;
			if (selectedItem_ != null) {
				selectedItem_.selected();
			}
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		CCMenuItem item = selectedItem_;
		tracking_ = false;
		selectedItem_ = null;
		if (item != null) {
			item.unselected();
			// Releasing over another item, or over none, unselects without activating.
			if (item == itemForTouch(touch)) {
				item.activate();
			}
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (selectedItem_ != null) {
			selectedItem_.unselected();
		}
		selectedItem_ = null;
		tracking_ = false;
	}

	//
	// CCRGBAProtocol: passed on to the items
	//

	public void setColor(ccColor3B color) {
		setColor(color.r, color.g, color.b);
	}

	public void setColor(int r, int g, int b) {
		color_.set(r, g, b);
		for (CCNode child : children()) {
			if (child instanceof CCRGBAProtocol) {
				((CCRGBAProtocol) child).setColor(r, g, b);
			}
		}
	}

	public ccColor3B color() {
		return color_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
		for (CCNode child : children()) {
			if (child instanceof CCRGBAProtocol) {
				((CCRGBAProtocol) child).setOpacity(opacity);
			}
		}
	}

	public int opacity() {
		return opacity_;
	}

	public void setOpacityModifyRGB(boolean modify) {
	}
}

/*
 * Shows a row of items as a horizontally swipeable carousel: dragging the layer scrolls it, and a
 * release or fling settles on the page nearest the centre. Touch handlers record finger positions
 * into shared fields, `update` turns them into the layer position each frame, and
 * `updateChildPosition` scales and fades each item by its distance from the centre. It also picks
 * the centred item as the new focus and reports it to the owning scene. The directional pad moves
 * focus one page at a time, and other keys go to the focused page. `initWithItems` must run before
 * the layer enters the scene.
 */
package com.hg.bulldozer.utils;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.hg.android.CoreGraphics.CGGeometry.CGPointZero;
import static com.hg.android.CoreGraphics.CGGeometry.CGRectIsNull;
import static com.hg.android.CoreGraphics.CGGeometry.CGRectMake;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLES10;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCDrawingPrimitives;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTouchHandler;
import com.hg.android.cocos2d.platforms.CCGL;
import com.hg.android.cocos2d.platforms.android.CCDeviceConfig;
import com.hg.android.cocos2d.platforms.android.CCKeyDelegate;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.scenes.ChallengeSelectScene;
import com.hg.bulldozer.scenes.CharacterCreationScene;
import com.hg.bulldozer.scenes.ShopScene;

/**
 * Item carousel that supports paging and transparency on children layers
 */
public class BDWidgetCarousel extends CCLayer implements CCKeyDelegate {

	/**
	 * Selects which scene gets touch-end and item-change callbacks; -1 matches no case in either
	 * switch, so nothing is forwarded.
	 */
	private int scene = -1;

	public static final int kCCScrollLayerStateIdle = 0;
	public static final int kCCScrollLayerStateSliding = 1;
	/**
	 * Static, so it is shared by every carousel; while it is below 255, `ccTouchBegan` refuses all
	 * touches.
	 */
	private static int opacity = 255;
	/**
	 * Shared scratch point for world-space conversion in `updateChildPosition`, reused to avoid
	 * allocating each frame.
	 */
	private static CGPoint nodeCache = new CGPoint();
	public static final int SCENE_SHOP = 0;
	public static final int SCENE_CHAR = 1;
	public static final int SCENE_CHALLENGE = 2;


	public CCNode[] items;
	public boolean handleItemClick;

	protected float minimumTouchLengthToSlide_;
	protected float minimumTouchLengthToChangePage_;

	protected int totalScreens_;
	protected int currentScreen_;

	/**
	 * Centres of the page-indicator dots, one per page, computed once in `initWithItems`.
	 */
	protected CGPoint[] points;
	protected boolean showPagesIndicator_;

	/**
	 * Given in unscaled coordinates; `visit` multiplies it by `scaleValue` before using it as a GL
	 * viewport.
	 */
	protected CGRect clippingArea = CGRectMake(0, 0, 0, 0);
	protected float scaleValue = 1.0f;

	protected int state_;

	/**
	 * Last finger x after end-of-list damping; during a fling `update` keeps advancing it by
	 * `touchDiff`.
	 */
	protected float touchPointX;
	/**
	 * Per-event finger delta while sliding; after release it becomes the fling velocity that
	 * `update` decays.
	 */
	protected float touchDiff;
	/**
	 * `startSwipe_` is the origin of the drag offset and is reset when sliding begins;
	 * `startPress_` keeps the original press x.
	 */
	protected float startSwipe_, startPress_;
	protected float lastDt;

	protected boolean swallowTouches;
	protected boolean swallowKeys;
	protected int touchPriority;

	// 1-based index of the focused page
	protected int moveToScreen;

	public void setTouchEnabled(boolean enabled) {
		this.isTouchEnabled = enabled;
	}

	public float minimumTouchLengthToSlide() {
		return minimumTouchLengthToSlide_;
	}

	public void setMinimumTouchLengthToSlide(float minimumTouchLengthToSlide) {
		minimumTouchLengthToSlide_ = minimumTouchLengthToSlide;
	}

	public float minimumTouchLengthToChangePage() {
		return minimumTouchLengthToChangePage_;
	}

	public void setMinimumTouchLengthToChangePage(
			float minimumTouchLengthToChangePage) {
		minimumTouchLengthToChangePage_ = minimumTouchLengthToChangePage;
	}

	public int totalScreens() {
		return totalScreens_;
	}

	public int currentScreen() {
		return currentScreen_;
	}

	public void setClippingArea(CGRect rect) {
		clippingArea.set(rect);
	}

	public boolean showPagesIndicator() {
		return showPagesIndicator_;
	}

	public void setShowPagesIndicator(boolean showPagesIndicator) {
		showPagesIndicator_ = showPagesIndicator;
	}

	public void setTouchPriority(int prio) {
		touchPriority = prio;
	}

	public int touchPriority() {
		return touchPriority;
	}

	/**
	 * Also sets `swallowKeys`, which `ccKeyDown` consults on one device; it only takes effect for
	 * touches if called before the layer registers with the dispatcher.
	 */
	public void setSwallowTouches(boolean b) {
		swallowTouches = b;
		swallowKeys = b;
	}

	public boolean swallowTouches() {
		return swallowTouches;
	}

	public static int getOpacity() {
		return opacity;
	}

	/**
	 * Stores the value in the static field shared by all carousels, but repaints only this
	 * carousel's children.
	 */
	public void setOpacity(int newVal) {
		BDWidgetCarousel.opacity = newVal;
		updateOpacity();
	}

	public static BDWidgetCarousel createWithItems(int scene, CGSize size, CCNode... items) {
		BDWidgetCarousel obj = new BDWidgetCarousel();
		obj.initWithItems(scene, size, items);
		return obj;
	}

	/**
	 * `items` must hold at least one node, because `items[0]` sets the spacing. Each item's tag
	 * becomes its 0-based index, which later lookups by tag rely on.
	 */
	public void initWithItems(int scene, CGSize size, CCNode... items) {

		this.scene = scene;
		super.init();

		setContentSize(size);

		setIsTouchEnabled(true);

		setMinimumTouchLengthToSlide(30.0f);
		setMinimumTouchLengthToChangePage(100.0f);
		moveToScreen = 1;
		currentScreen_ = 1;

		int i = 0;
		// Scales spacing with aspect ratio: a 1.78 width-to-height ratio gives 0.8, so items sit
		// at 80% of the first item's width apart.
		float spacingFactor = (size.width / (size.height) / 1.78f) * 0.8f;
		scrollWidth_ = items[0].contentSize().width * spacingFactor;
		for (int n = items.length; i < n; i++) {
			items[i].setTag(i);
			// User data holds each item's home x within the layer; position and scaling code reads
			// it back as a `CGPoint`.
			items[i].setUserData(CGPointMake(i * scrollWidth_, 0));
			addChild(items[i]);
			if (items[i] instanceof CCFocusProtocol) {
				((CCFocusProtocol) items[i]).onFocusChanged(false);
			}
		}

		this.totalScreens_ = items.length;

		pageCache = new CCNode[items.length];

		CCNode focusedItem = getChildByTag(moveToScreen - 1);
		if (focusedItem instanceof CCFocusProtocol) {
			((CCFocusProtocol) focusedItem).onFocusChanged(true);
		}

		if (CCDirector.sharedDirector().openGLView() != null) {
			scaleValue = CCDirector.sharedDirector().openGLView().canvasScale();
		}

		float totalScreens = totalScreens_;
		// Dots sit an eighth of the way up and are spaced 16 apart around the centre. With width
		// 480 and three pages, the x values are 224, 240 and 256.
		float pY = (float) Math.ceil(contentSize().height / 8);
		float spacing = 16;
		points = new CGPoint[totalScreens_];

		for (i = 0; i < totalScreens_; i++) {
			float pX = contentSize().width * 0.5f
					+ (i - 0.5f * (totalScreens - 1)) * spacing;
			points[i] = CGPointExtension.ccp(pX, pY);
		}

		// These overwrite earlier calls to `setTouchPriority` and `setSwallowTouches`, so make
		// those calls after init and before `onEnter` registers the touch delegate.
		touchPriority = -129;
		swallowTouches = false;

		this.items = items;
	}

	/**
	 * Recomputes home positions by tag, so tags 0 to childCount-1 must all exist.
	 */
	public void setScrollWidth(float scrollWidth_) {
		this.scrollWidth_ = scrollWidth_;
		for (int i = 0, n = children_.size(); i < n; i++) {
			getChildByTag(i).setUserData(CGPointMake(i * scrollWidth_, 0));
		}
	}

	@Override
	public void visit() {

		// When a clip rect is set, a viewport and orthographic projection the size of that rect
		// are installed. The modelview is then shifted by the rect's origin so that content
		// outside the rect is cut off.
		CGRect bounds = clippingArea;
		boolean boundsIsNull = CGRectIsNull(bounds);

		// set clip
		if (!boundsIsNull) {

			final int x = (int) (bounds.origin.x * scaleValue);
			final int y = (int) (bounds.origin.y * scaleValue);
			final int w = (int) (bounds.size.width * scaleValue);
			final int h = (int) (bounds.size.height * scaleValue);

			GLES10.glViewport(x, y, w, h);

			GLES10.glMatrixMode(GL10.GL_PROJECTION);
			GLES10.glLoadIdentity();
			GLES10.glOrthof(0, w, 0, h,
					-1024 * CCMacros.CC_CONTENT_SCALE_FACTOR(), 1024
							* CCMacros.CC_CONTENT_SCALE_FACTOR());
			GLES10.glMatrixMode(GL10.GL_MODELVIEW);

			GLES10.glPushMatrix();
			float dX = -bounds.origin.x;
			float dY = -bounds.origin.y;
			GLES10.glTranslatef(dX, dY, 0f);
		}

		// draw children
		super.visit();

		// draw page indicators
		if (showPagesIndicator()) {
			// Indicators are drawn while the clip is still active, and the blend state is put back
			// afterwards.
			boolean blendWasEnabled = CCGL.glIsEnabled(GL10.GL_BLEND);
			GLES10.glEnable(GL10.GL_BLEND);
			GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			CCGL.glColor4ub(255, 255, 255, 255);
			// draw current page indicator
			CCDrawingPrimitives
					.ccFillCircleDroid(points[moveToScreen - 1], 5, 0, 32);
			// Small grey dots are drawn over every page, including the current one, leaving a
			// white ring around the focused page's dot.
			CCGL.glColor4ub(150, 150, 150, 255);
			// draw all page indicators
			for (int i = 0; i < totalScreens_; i++) {
				CCDrawingPrimitives.ccFillCircleDroid(points[i], 3, 0, 32);
			}
			if (!blendWasEnabled) {
				GLES10.glDisable(GL10.GL_BLEND);
			}
		}

		// reset clip
		if (!boundsIsNull) {
			// Restores the director's projection and reapplies the canvas scale so that drawing
			// after this node is unaffected by the clip.
			GLES10.glPopMatrix();
			CCDirector.sharedDirector().setProjection(
					CCDirector.sharedDirector().projection());
			GLES10.glScalef(scaleValue, scaleValue, 1f);
		}

	}

	@Override
	public void onEnter() {

		super.onEnter();

		// Places and orders children before the first frame, then starts the per-frame `update`
		// that drives scrolling.
		updateChildPosition();
		updateDrawOrder();

		scheduleUpdate();
	}

	@Override
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,
				touchPriority, swallowTouches);
	}

	/**
	 * Page numbers are 1-based. With width 480 and `scrollWidth_` 200, page 3 puts the layer at x
	 * = 240 - 400 = -160, which brings item index 2 to the centre.
	 */
	public void setPage(int page) {

		setPosition(contentSize().width / 2 + (-((page - 1) * scrollWidth_)),
				position.y);
		currentScreen_ = page;
	}

	/**
	 * Same target as `setPage`, but reached by a 0.3 s move action; `ccTouchBegan` stops this
	 * action if a new touch arrives.
	 */
	protected void moveToPage(int page) {

		CCMoveTo changePage = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.3f,
				(contentSize().width / 2 + (-((page - 1) * scrollWidth_))),
				position.y);
		runAction(changePage);
		currentScreen_ = page;
	}

	/**
	 * Adds the touch's pointer id to this layer's targeted handler so that later move and end
	 * events keep coming here.
	 */
	protected void claimTouch(UITouch aTouch) {

		for (CCTouchHandler.CCTargetedTouchHandler handler : CCTouchDispatcher
				.sharedDispatcher().targetedHandlers()) {

			if (handler.delegate() == this) {

				if (!handler.claimedTouches().contains(aTouch.getPointerID())) {
					handler.claimedTouches().add(aTouch.getPointerID());
				} else {
					CCMacros.CCLOGERROR("CCScrollLayer#claimTouch: " + aTouch
							+ " is already claimed!");
				}
				break;
			}
		}
	}

	/**
	 * Cancels the touch for every handler, so buttons under the finger stop tracking it, then
	 * re-claims it for this layer.
	 */
	protected void cancelAndStoleTouch(UITouch touch) {

		CCTouchDispatcher.sharedDispatcher().touchesCancelled(touch);
		claimTouch(touch);
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {

		// Ignores touches while a popup is shown or while the carousel is faded out.
		if (Popup.isActive || opacity < 255) {
			return false;
		}

		CGPoint touchPoint = touch.locationInView();
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);

		// Halts any running page move so the drag starts from where the layer is now.
		stopAllActions();

		handleItemClick = true;
		touchPointX = touchPoint.x;
		startSwipe_ = touchPoint.x;
		startPress_ = touchPoint.x;
		// `update` measures the drag from the focused page's resting position.
		currentScreen_ = moveToScreen;

		state_ = kCCScrollLayerStateIdle;
		touchDiff = 0;

		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {

		if (Popup.isActive) {
			return;
		}

		CGPoint touchPoint = touch.locationInView();
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);

		// `wPos` is the scroll offset: 0 at the first page and -(totalScreens_-1)*scrollWidth_ at
		// the last.
		float wPos = position.x - (contentSize().width / 2);
		float tPos = touchPoint.x - startSwipe_;
		// Dampen the movement when dragging past the first or the last item
		float perc = 100;

		// Overscroll damping: with width 480, dragging 80 past the first page gives perc 50, so
		// the finger counts half as much. At 160 (a third of the width), perc reaches 0 and the
		// layer stops following.
		if (wPos > 0 && tPos > 0) {
			perc = 100 - Math.min((wPos * 100) / (contentSize().width / 3),
					100);
		}
		if (wPos < -(totalScreens_ - 1) * scrollWidth_ && tPos < 0) {
			perc = 100 - Math.min(
					(-((((totalScreens_ - 1) * scrollWidth_) + wPos) * 100))
							/ (contentSize().width / 3), 100);
		}

		touchPoint.x = (touchPointX * (100 - perc) + touchPoint.x * perc) / 100;

		// A drag only becomes a slide after moving at least `minimumTouchLengthToSlide` (30 by
		// default).
		if (state_ != kCCScrollLayerStateSliding
				&& Math.abs(touchPoint.x - startSwipe_) >= minimumTouchLengthToSlide()) {
			state_ = kCCScrollLayerStateSliding;

			// Avoid jerk after state beginning swipe
			startSwipe_ = touchPoint.x;
			cancelAndStoleTouch(touch);
		}

		// Reads the delta from the previous move event, so a click is cancelled once any move has
		// shifted by 5 or more.
		if (Math.abs(touchDiff) >= 5) {
			handleItemClick = false;
		}

		if (state_ == kCCScrollLayerStateSliding) {

			touchDiff = touchPoint.x - touchPointX;
			touchPointX = touchPoint.x;
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {

		touch.locationInView();

		if (Popup.isActive) {
			return;
		}

		if (state_ == kCCScrollLayerStateSliding) {
			// below value is needed for framecap changes
			float frameModifier = lastDt
					/ CCDirector.sharedDirector().animationInterval();
			final float density = ResHandler.getResources()
					.getDisplayMetrics().density;
			touchDiff = touchDiff / frameModifier / density;

			// Slow releases snap back to the focused page; faster ones keep `touchDiff` for
			// `update` to fling.
			if (Math.abs(touchDiff) <= 5) {
				moveToPage(this.moveToScreen);
				touchDiff = 0;
			}

		} else {
			moveToPage(this.moveToScreen);
			touchDiff = 0;
		}

		// Each release is forwarded to the owning scene, whether or not it was a slide.
		switch (scene) {
		case SCENE_SHOP:
			ShopScene.onTouchEnded(touch);
			break;
		case SCENE_CHAR:
			CharacterCreationScene.instance.onTouchEnded(touch);
			break;
		case SCENE_CHALLENGE:
			ChallengeSelectScene.instance.onTouchEnded(touch);
			break;
		}

		state_ = kCCScrollLayerStateIdle;
	}

	private float scrollWidth_;

	@Override
	public void update(float dt) {

		boolean enableFling = false;
		// While the finger is down the layer tracks it. After release, `touchDiff` decays by 7.5%
		// per frame and moves the virtual finger until the speed is 5 or less, then the carousel
		// snaps to the focused page. A speed of 20 takes 18 frames.
		if (state_ == kCCScrollLayerStateSliding) {
			enableFling = true;
		} else if (touchDiff != 0) {
			enableFling = true;
			touchDiff *= 0.925f;
			touchPointX += touchDiff;

			if (Math.abs(touchDiff) <= 5) {
				touchDiff = 0;
				moveToPage(this.moveToScreen);
				enableFling = false;
			}
		}

		if (enableFling) {

			// The layer follows the focused page's resting position plus the drag offset, clamped
			// to one page beyond either end.
			float nextPositionX = contentSize().width / 2
					+ (-((currentScreen_ - 1) * scrollWidth_))
					+ (touchPointX - startSwipe_);
			// keep in bounds laterally
			if (contentSize().width / 2
					+ (-(((totalScreens_ + 1) - 1) * scrollWidth_)) > nextPositionX) {
				nextPositionX = contentSize().width / 2
						+ (-(((totalScreens_ + 1) - 1) * scrollWidth_));
			} else if (contentSize().width / 2 + (scrollWidth_ * 1) < nextPositionX) {
				nextPositionX = contentSize().width / 2 + (scrollWidth_ * 1);
			}

			setPosition(nextPositionX, position.y);

			// When dragged more than `minimumTouchLengthToChangePage` past either end, the fling
			// speed is cut by an extra 25% per frame.
			if ((touchPointX - startPress_) < -minimumTouchLengthToChangePage()
					&& (moveToScreen + 1) > totalScreens_) {
				touchDiff *= 0.75f;
			} else if ((touchPointX - startPress_) > minimumTouchLengthToChangePage()
					&& (moveToScreen - 1) <= 0) {
				touchDiff *= 0.75f;
			}
		}

		updateChildPosition();

		lastDt = dt;
	}

	/**
	 * Scale and opacity fall with distance from the centre in pages. Focus goes to the item that
	 * ends up closest to the centre after position correction.
	 */
	private void updateChildPosition() {

		int centerPage = -1;
		float closestOffset = Integer.MAX_VALUE;

		for (int i = 0, n = children_.size(); i < n; i++) {
			CCNode child = children_.get(i);

			float defaultPositionX = ((CGPoint) child.userData()).x;

			float nodePositionOffsetX = position.x - contentSize().width / 2
					+ defaultPositionX;
			// One page away, the modifier is 0.92, giving scale 0.77 and opacity 255 - 58.88,
			// truncated to 196. Scale never drops below 0.25.
			float valueModifier = Math.abs(nodePositionOffsetX / scrollWidth_
					* 0.92f);
			float itemScale = (1 - 0.25f * valueModifier);

			child.setScale(Math.max(0.25f, itemScale));

			// Fading reaches two levels of descendants, and every such descendant is cast to
			// `CCRGBAProtocol`.
			if (child instanceof CCRGBAProtocol) {
				((CCRGBAProtocol) child).setOpacity((int) Math.max(0,
						255 - 64 * valueModifier));
				if (child.children().size() > 0) {

					for (int childCounter = 0; childCounter < child.children()
							.size(); childCounter++) {

						((CCRGBAProtocol) child.children().get(childCounter))
								.setOpacity((int) Math.max(0,
										255 - 64 * valueModifier));

						for (int subChildCounter = 0; subChildCounter < child
								.children().get(childCounter).children().size(); subChildCounter++) {

							((CCRGBAProtocol) (child.children()
									.get(childCounter).children()
									.get(subChildCounter))).setOpacity(
									(int) Math.max(0,
											255 - 64 * valueModifier));
						}
					}
				}
			}

			child.setPosition(defaultPositionX, child.position.y);

			// The world x uses the home position, before any pull toward the centre.
			nodeCache.set(child.convertToWorldSpaceAR(CGPointZero));
			float positionOffset = ((nodeCache.x - contentSize().width / 2) / 2);

			// Since `itemScale` = 1 - 0.25*modifier (above its 0.25 floor), the offset is half the
			// distance from the screen centre times 0.25*modifier. This makes it zero for a
			// centred item.
			positionOffset *= Math.min(1, 1 - itemScale);

			// The strict comparison keeps the earlier child on ties.
			if (Math.abs(positionOffset) < closestOffset) {
				closestOffset = Math.abs(positionOffset);
				centerPage = child.tag() + 1;
			}

			// The pull toward the centre only applies when the carousel is as wide as the window.
			if (contentSize().width == CCDirector.sharedDirector().winSize().width) {
				child.setPosition(defaultPositionX - positionOffset,
						child.position.y);
			}
		}

		// With more than two pages, a jump straight from the last page to the first is not
		// treated as a focus change.
		if (centerPage != moveToScreen
				&& !(centerPage == 1 && moveToScreen == totalScreens_ && totalScreens_ > 2)) {
			// The old item loses focus, and the scene hears about the change before the new item
			// gains focus and is brought forward.
			CCNode focusedItem = getChildByTag(moveToScreen - 1);
			if (focusedItem instanceof CCFocusProtocol) {
				((CCFocusProtocol) focusedItem).onFocusChanged(false);
			}

			moveToScreen = centerPage;

			switch (scene) {
			case SCENE_SHOP:
				ShopScene.onItemChanged(centerPage);
				break;
			case SCENE_CHAR:
				CharacterCreationScene.instance.onItemChanged(centerPage);
				break;
			case SCENE_CHALLENGE:
				ChallengeSelectScene.instance.onItemChanged(centerPage);
				break;
			}

			focusedItem = getChildByTag(moveToScreen - 1);
			if (focusedItem instanceof CCFocusProtocol) {
				((CCFocusProtocol) focusedItem).onFocusChanged(true);
			}

			updateDrawOrder();
		}
	}

	/**
	 * Applies the shared static opacity evenly to children and two levels of descendants; the next
	 * `updateChildPosition` overwrites the levels it touches.
	 */
	public void updateOpacity() {
		for (int i = 0, n = children_.size(); i < n; i++) {
			CCNode child = children_.get(i);

			if (child instanceof CCRGBAProtocol) {
				((CCRGBAProtocol) child).setOpacity((int) Math.max(0, opacity));
				if (child.children().size() > 0) {
					for (int childCounter = 0; childCounter < child.children()
							.size(); childCounter++) {
						((CCRGBAProtocol) child.children().get(childCounter))
								.setOpacity((int) Math.max(0, opacity));
						for (int subChildCounter = 0; subChildCounter < child
								.children().get(childCounter).children().size(); subChildCounter++) {
							((CCRGBAProtocol) (child.children()
									.get(childCounter).children()
									.get(subChildCounter))).setOpacity(Math
									.max(0, opacity));
						}
					}
				}
			}
		}
	}

	private CCNode[] pageCache;

	public CCNode[] pageCache() {
		return pageCache;
	}

	/**
	 * Rebuilds the child list from `pageCache`, indexed by tag, so every tag 0 to totalScreens_-1
	 * must have a page.
	 */
	private void updateDrawOrder() {

		for (int i = 0, n = children_.size(); i < n; i++) {
			if (getChildByTag(i) != null) {
				pageCache[i] = getChildByTag(i);
			}
		}

		int selectedScreen = moveToScreen - 1;
		children_.clear();

		// Pre-decrement runs i from totalScreens_-1 down to selectedScreen+1, so the selected page
		// is skipped.
		for (int i = totalScreens_; --i > selectedScreen;) {
			insertChild(pageCache[i], 0);
		}

		for (int i = 0; i < selectedScreen; i++) {
			insertChild(pageCache[i], 0);
		}

		// The focused page is inserted last and with 1 instead of 0.
		insertChild(pageCache[selectedScreen], 1);
	}

	/**
	 * Does nothing on the first page. Otherwise it moves focus one page left and animates there
	 * without waiting for `updateChildPosition`.
	 */
	public void scrollLeft() {
		if (moveToScreen > 1) {
			// Deselect current item
			CCNode focusedItem = getChildByTag(moveToScreen - 1);
			if (focusedItem instanceof CCFocusProtocol) {
				((CCFocusProtocol) focusedItem).onFocusChanged(false);
			}

			moveToScreen--;

			// Select new current item
			focusedItem = getChildByTag(moveToScreen - 1);
			if (focusedItem instanceof CCFocusProtocol) {
				((CCFocusProtocol) focusedItem).onFocusChanged(true);
			}

			updateDrawOrder();
			moveToPage(this.moveToScreen);
		}
	}

	public void scrollRight() {
		if (moveToScreen < totalScreens_) {
			// Deselect current item
			CCNode focusedItem = getChildByTag(moveToScreen - 1);
			if (focusedItem instanceof CCFocusProtocol) {
				((CCFocusProtocol) focusedItem).onFocusChanged(false);
			}

			moveToScreen++;

			// Select new current item
			focusedItem = getChildByTag(moveToScreen - 1);
			if (focusedItem instanceof CCFocusProtocol) {
				((CCFocusProtocol) focusedItem).onFocusChanged(true);
			}

			updateDrawOrder();
			moveToPage(this.moveToScreen);
		}
	}

	/**
	 * D-pad left and right always report the key as handled, even when already at an end.
	 */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {

		boolean processed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			scrollLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			scrollRight();
			break;
		// Other keys go to the focused page first. Otherwise the result is decided by the device
		// check and `swallowKeys`.
		default:
			CCNode page = getChildByTag(moveToScreen - 1);
			if (page instanceof CCKeyDelegate) {
				processed = ((CCKeyDelegate) page).ccKeyDown(event, keyCode);
			} else {
				// On the Xperia Play, swallow every key except back and key 101
				if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && swallowKeys) {
					switch (keyCode) {
					case 101:
					case KeyEvent.KEYCODE_BACK:
						processed = false;
						break;
					default:
						processed = true;
						break;
					}
				} else {
					processed = false;
				}
			}
		}

		return processed;
	}

	/**
	 * D-pad releases are consumed silently; other key releases reach the focused page only if it
	 * handles keys.
	 */
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
		default:
			CCNode page = getChildByTag(moveToScreen - 1);
			if (page instanceof CCKeyDelegate) {
				((CCKeyDelegate) page).ccKeyUp(event, keyCode);
			}
		}
	}

	/**
	 * Returns the focused page, looked up by its 0-based tag.
	 */
	public CCNode currentPage() {
		int trueIndex = this.moveToScreen - 1;
		return getChildByTag(trueIndex);
	}

	public float getScrollWidth_() {

		return scrollWidth_;
	}
}

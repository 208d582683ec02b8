/*
 * Shows a row of pages as a horizontally scrolling carousel that wraps without end. initWithLayers
 * places the pages around x = 0, and a touch that starts inside the widened scroll background of
 * the PowerUpSelection scene enables dragging. ccTouchMoved turns finger movement into a target x,
 * and update runs every frame: it measures and smooths the speed, coasts with inertia after
 * release, moves pages from one end to the other as the page index changes, scales and fades pages
 * by their distance from centre, and pulses their icons once movement settles. ccTouchEnded buys
 * the item under a tap that did not slide.
 */
package com.hg.bulldozer.utils;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCDrawingPrimitives;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.extensions.CCScrollLayer;
import com.hg.android.cocos2d.platforms.CCGL;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.bulldozer.objects.BuyableItem;
import com.hg.bulldozer.scenes.PowerUpSelection;

public class BDScrollLayerV extends CCScrollLayer {
	public BDScrollLayerV() {
		this.scheduleUpdate();
	}
	
	/**
	 * True once movement has settled; it turns on the icon pulse and is cleared every frame while
	 * a finger drags.
	 */
	private boolean isInPerfectPosition = true;
	private float lastX = 0;
	/**
	 * While true, update coasts with inertia; while false, it measures the speed from the drag
	 * instead.
	 */
	private boolean noTouch = true;
	/**
	 * Set only when a touch begins inside the widened scroll background; ccTouchMoved drags only
	 * while it is set.
	 */
	private boolean schouldMove = false;
	/**
	 * While not settled, smoothed speeds whose magnitude lies in (20, 100] are raised to 100 so
	 * the drift does not crawl; speeds of 20 or less just decay.
	 */
	private final static float MIN_SPEED = 100.0f;
	/**
	 * Crossing a page boundary at 200 px/s or slower stops the motion and marks it settled.
	 */
	private final static float MIN_STOP_SPEED = 200.0f;
	private final static float MIN_MIN_SPEED = 20.0f;

	/**
	 * Slot numbers of the leftmost and rightmost page; the page in slot i sits at x = i *
	 * scrollWidth_.
	 */
	private int highCounter = 0;
	private int lowCounter = 0;
	private float speed = 0;
	private float averageSpeed = 0;
	/**
	 * Target x applied every frame; ccTouchMoved writes it while dragging and the inertia step
	 * writes it otherwise.
	 */
	private float nextPosition = 0;
	private float lastPosition = 0;
	/**
	 * At position 0 update computes page -1, which matches this value, so no page is shifted on
	 * the first frame.
	 */
	private int lastPage = -1;
	private final static long WAIT_TIME = 300L;
	/**
	 * Time of the last accepted purchase tap, used by waitTimeCheck.
	 */
	private long savedTime = 0L;
	
	/**
	 * Makes sure the pulse actions are started once and stopped once, not on every frame.
	 */
	private boolean animationRunning = false;
	
	@Override
	public void initWithLayers(CCLayer[] layers, int widthOffset) {
		super.initWithLayers(layers, widthOffset);
		
		this.currentScreen_ = this.children_.size();
		// For example, with 4 pages lowCounter = -2 and highCounter = 3 - 2 = 1, giving slots
		// -2..1.
		lowCounter = 0 - this.children_.size() / 2;
		highCounter = (this.children_.size() - 1) - this.children_.size()/2;
		
		for(int i = lowCounter; i <= highCounter; i ++) {
			// With 4 pages, slots -2, -1, 0 and 1 map to layers 1, 2, 3 and 0, so each layer gets
			// its own slot.
			layers[calculateArrayPosition(i)].setPosition(i * scrollWidth_, 0);
		}
	}
	
	public void setNoTouch(boolean value) {
		noTouch = value;
	}
	
	public void setAverageSpeed(int value) {
		averageSpeed = value;
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public boolean ccTouchBegan(final UITouch touch) {
		CGGeometry.CGPoint p = touch.locationInView();
		CGGeometry.CGPoint touchPoint = this.convertToWorldSpace(p);
		
		if(PowerUpSelection.getInstance() != null) {
			
			CGGeometry.CGRect rect = Tb.getCGRectFromCCSprite(PowerUpSelection.getInstance().scrollBackground);
			// Moves the left edge out by 100 and widens by 100, so only the hit area's left side
			// grows.
			rect.set(rect.origin.x - 100, rect.origin.y, rect.size.width + 100, rect.size.height);
			
			if(Tb.rectContainsPoint(rect, PowerUpSelection.getInstance().convertToNodeSpace(p))) {
				schouldMove = true;
				
				// Resets state_ to 0 so each drag must again pass the minimum slide length before
				// it counts as sliding.
				startSwipe_ = touchPoint.x;
				state_ = 0;
				
				noTouch = false;
			}
		}
		
		// Claims every touch, so moved and ended events still arrive for touches that start
		// outside the area.
		return true;
	}
	
	@Override
	public void update(float dt) {
		super.update(dt);
		
		if(!noTouch) {
			// Pixels per second, positive when the layer moves left; the next two lines average it
			// half and half, e.g. average 100 and speed 300 give 200.
			speed = (lastPosition - position.x) / dt;
			averageSpeed -= averageSpeed / 2;
			averageSpeed += speed / 2;
			isInPerfectPosition = false;
		}
		
		lastPosition = position.x;
		
		for(int i = 0; i < this.children_.size(); i ++) {
			CCNode node = this.children_.get(i);
			CCSprite child = (CCSprite)node.children().get(0);
			
			// Passes the page's offset on screen (layer x plus page x), so the centred page gets
			// scale 1 and full opacity.
			node.setScale(calculateScale(-node.position.x));
			child.setOpacity(calculateOpacity(-node.position.x));
		}
		
		if(!isInPerfectPosition) {
			if(Math.abs(averageSpeed) <= MIN_SPEED && Math.abs(averageSpeed) > MIN_MIN_SPEED) {
				if(averageSpeed > 0)
					averageSpeed = MIN_SPEED;
				else
					averageSpeed = -MIN_SPEED;
			}
		}
		
		if(noTouch) {
			// Coasts in the direction of the last motion, 1.4 times faster, and loses a fraction
			// dt of the speed per frame (about 1.6% at 60 fps).
			nextPosition = position.x - averageSpeed * dt * 1.4f;
			averageSpeed -= averageSpeed * dt;
		}
		
		this.setPosition(nextPosition, 0);
		
		// Page index from the scroll offset: with a page width of 480, x = -600 gives 1 and x =
		// 200 gives -1.
		if(-position.x > 0)
			this.currentScreen_ = (int)(-position.x / scrollWidth_);
		else
			this.currentScreen_ = (int)(-position.x / scrollWidth_) - 1;
		
		if(currentScreen_ != lastPage) {
			if(Math.abs(averageSpeed) <= MIN_STOP_SPEED) {
				isInPerfectPosition = true;
				averageSpeed = 0;
			}
			
			if(currentScreen_ > lastPage) {
				// Runs once for each page crossed this frame; the leftmost page moves one slot
				// past the rightmost, so the row never runs out.
				for(int i = 0; i < currentScreen_ - lastPage; i ++) {
					CCNode node = this.children_.get(calculateArrayPosition(lowCounter));
					node.setPosition((highCounter + 1) * scrollWidth_, 0);
					lowCounter++;
					highCounter++;
				}
			}
			else {
				// Mirror case: the rightmost page moves to one slot before the leftmost.
				for(int i = 0; i > currentScreen_ - lastPage; i --) {
					CCNode node = this.children_.get(calculateArrayPosition(highCounter));
					node.setPosition((lowCounter - 1) * scrollWidth_, 0);
					lowCounter--;
					highCounter--;
				}
			}
			
			lastPage = currentScreen_;
		}
		
		if(isInPerfectPosition) {
			if(!animationRunning) {
				for(CCNode tempNode : this.children_) {
					// Create the execution Action
					final Class<CCAction.CCRepeatForever> repeatForever = com.hg.android.cocos2d.CCAction.CCRepeatForever.class;
					final CCActionInterval.CCDelayTime delay2 = com.hg.android.cocos2d.CCActionInterval.CCDelayTime.actionWithDuration(com.hg.android.cocos2d.CCActionInterval.CCDelayTime.class, 2.0f);
					final CCActionInterval.CCDelayTime delay25 = com.hg.android.cocos2d.CCActionInterval.CCDelayTime.actionWithDuration(com.hg.android.cocos2d.CCActionInterval.CCDelayTime.class, 2.5f);
					final CCActionInterval.CCDelayTime delay3 = com.hg.android.cocos2d.CCActionInterval.CCDelayTime.actionWithDuration(com.hg.android.cocos2d.CCActionInterval.CCDelayTime.class, 3.0f);
					final CCActionInterval.CCScaleTo grow = CCActionInterval.CCScaleTo.actionWithDuration(com.hg.android.cocos2d.CCActionInterval.CCScaleTo.class, 100/1000f, 1.2f);
					final CCActionInterval.CCScaleTo grow2 = CCActionInterval.CCScaleTo.actionWithDuration(com.hg.android.cocos2d.CCActionInterval.CCScaleTo.class, 100/1000f, 1.35f);
					final CCActionInterval.CCScaleTo shrink = CCActionInterval.CCScaleTo.actionWithDuration(com.hg.android.cocos2d.CCActionInterval.CCScaleTo.class, 200/1000f, 1.0f);
					// Pulse: two quick pops, a 2.5 s pause, a double pop with the larger 1.35
					// scale, 3 s, one more pop, 2 s, then repeat.
					final CCActionInterval.CCSequence s = CCActionInterval.CCSequence.actions(grow, shrink, delay25, grow, shrink, grow2, shrink, delay3, grow, shrink, delay2);
					final CCAction.CCRepeatForever act = CCAction.CCRepeatForever.actionWithAction(repeatForever, s);
					tempNode.children().get(0).children().get(0).runAction(act);
					animationRunning = true;
				}
			}
		}
		else {
			if(animationRunning) {
				animationRunning = false;
				for(CCNode tempNode : this.children_) {
					// The icon is reset to scale 1 so an interrupted pop does not leave it
					// enlarged.
					tempNode.children().get(0).children().get(0).stopAllActions();
					tempNode.children().get(0).children().get(0).setScale(1.0f);
				}
			}
		}
	}
	
	@Override
	public void visit() {
		// Draws the node and its children, then the page dots on top.
		ccNodeVisit();
		if (this.showPagesIndicator()) {
			// draw a simple dot for each page
			final float nDots = totalScreens_;
			final float y = (float) Math.ceil(contentSize().height / 8.0f);
			final float step = 16;
			final CGGeometry.CGPoint[] points = new CGGeometry.CGPoint[totalScreens_];
			for (int i = 0; i < totalScreens_; i++) {
				float x = (contentSize().width / 2)
						+ (i - (nDots - 1) / 2.0f) * step;
				points[i] = CGPointExtension.ccp(x, y);
			}

			// draw
			GLES10.glEnable(GLES10.GL_POINT_SMOOTH);
			// Saves the blend state so it can be restored after the dots are drawn.
			boolean blend = CCGL.glIsEnabled(GLES10.GL_BLEND);
			GLES10.glEnable(GLES10.GL_BLEND);
			GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			GLES10.glPointSize(6 * CCMacros.CC_CONTENT_SCALE_FACTOR());

			CCGL.glColor4ub(150, 150, 150, 255);
			CCDrawingPrimitives.ccDrawPoints(points, totalScreens_);

			CCGL.glColor4ub(255, 255, 255, 255);
			// The current page is drawn again in white over its grey dot, with its index mapped
			// through calculateArrayPosition.
			CCDrawingPrimitives.ccDrawPoint(points[calculateArrayPosition(currentScreen_)]);
			
			GLES10.glPointSize(1);
			GLES10.glDisable(GLES10.GL_POINT_SMOOTH);

			if (!blend) {
				GLES10.glDisable(GLES10.GL_BLEND);
			}
		}
	}
	
	/**
	 * Same as a plain node visit: children with negative z draw before draw() and the rest after,
	 * inside one matrix push and pop. The first loop stops at the first child with z of 0 or more,
	 * so children_ is assumed to be sorted by z.
	 */
	private void ccNodeVisit() {
		if (this.visible_) {

			GLES10.glPushMatrix();

			if (this.grid_ != null && this.grid_.active()) {
				this.grid_.beforeDraw();
				this.transformAncestors();
			}

			this.transform();

			if (this.children_ != null) {

				int i = 0;
				final int count = this.children_.size();

				for (; i < count; i++) {
					final CCNode child = this.children_.get(i);
					if (child.zOrder() >= 0) {
						break;
					}
					child.visit();
				}
				
				this.draw();

				for (; i < count; i++) {
					final CCNode child = this.children_.get(i);
					if (child.zOrder() >= 0) {
						child.visit();
					}
				}
			} else {
				this.draw();
			}

			if (this.grid_ != null && this.grid_.active()) {
				this.grid_.afterDraw(this);
			}

			GLES10.glPopMatrix();
		}
	}
	
	private int calculateArrayPosition(final int position) {
		// Java's % keeps the sign, so the loop adds the count until the index is no longer
		// negative; e.g. with 4 pages, slot 5 gives 0.
		int index = (position % this.children_.size()) - 1;
		while(index < 0) {
			index += this.children_.size();
		}
		return index;
	}
	
	private int calculateOpacity(final float nodeX) {
		// Opacity is 255 minus a third of the offset, e.g. 300 gives 155; 480 gives 95, and any
		// value of 102 or less is replaced by 178.
		int returnValue = (int)(255 - (Math.abs(position.x - nodeX)/3));
		
		if(returnValue <= 102)
			returnValue = 178;
		
		return returnValue;
	}

	private float calculateScale(final float nodeX) {
		// Scale shrinks by 1 per 700 px of offset and stops at 0.5, reached at 350 px.
		float returnValue = 1 - (Math.abs(position.x - nodeX)/700f);

		if(returnValue <= 0.5f)
			returnValue = 0.5f;

		return returnValue;
	}

	@Override
	protected void moveToPage(int page) {}
	
	@Override
	public void ccTouchMoved(final UITouch touch) {
		CGGeometry.CGPoint p = touch.locationInView();		
		CGGeometry.CGPoint touchPoint = this.convertToWorldSpace(p);
		
		if(schouldMove) {
			boolean first = false;
			
			// state 1: sliding
			if ((state_ != 1) && (Math.abs(touchPoint.x - startSwipe_) >= this.minimumTouchLengthToSlide())) {
				state_ = 1;
				first = true;
				startSwipe_ = touchPoint.x;
				this.cancelAndStoleTouch(touch);
			}
			
			if (state_ == 1) {
				if(first) {
					// On the first sliding event the delta is started here, so the threshold
					// distance is not added as a jump.
					lastX = touchPoint.x;
				}
				
				float diffX = touchPoint.x - lastX;
				nextPosition = this.position.x + diffX;
				lastX = touchPoint.x;
			}
		}
	}
	
	@Override
	public void ccTouchEnded(final UITouch touch) {
		CGGeometry.CGPoint p = touch.locationInView();
		
		// Lifting the finger hands the motion back to the inertia step in update.
		noTouch = true;
		
		if(PowerUpSelection.getInstance() != null) {
			int itemID = itemForTouch(touch);
			if(itemID >= 0) {
				CCSprite sprite = PowerUpSelection.getInstance().sprites[itemID];
				BuyableItem item = PowerUpSelection.getInstance().items[itemID];

				if(Tb.isPointInRectWithScale(sprite, CCDirector.sharedDirector().convertToGL(p))) {
					// Buys only on a tap, never at the end of a slide, and at most once per
					// WAIT_TIME.
					if(state_ != 1) {
						if(waitTimeCheck()) {
							PowerUpSelection.getInstance().buy(item);
	
							if (!PowerUpSelection.getInstance().wasChanged) {
								PowerUpSelection.getInstance().wasChanged = false;
							}
						}
					}
				}
			}
			
			if(schouldMove) {
				schouldMove = false;
			}
		}
	}
	
	protected int itemForTouch(final UITouch touch) {
		CGGeometry.CGPoint touchLocation = touch.locationInView();
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);
		
		// Returns the first page whose sprite's local content rect holds the touch, or -1; the
		// index is used directly into PowerUpSelection's sprites and items arrays.
		for (int i = 0, n = this.children_.size(); i < n; i++) {
			final CCSprite item = (CCSprite) this.children_.get(i).children().get(0);
			final CGGeometry.CGPoint local = item.convertToNodeSpace(touchLocation);
	
			final CGGeometry.CGRect rect = item.contentRect();
	
			if (CGGeometry.CGRectContainsPoint(CGGeometry.CGRectMake(CGGeometry.CGPointZero, rect.size), local)) {
				return i;
			}
		}
	
		return -1;
	}
	
	private boolean waitTimeCheck() {
		// Updates savedTime only when it returns true, so repeated taps inside 300 ms are all
		// rejected.
		if(System.currentTimeMillis() - savedTime >= WAIT_TIME) {
			savedTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	public void setIsInPerfectPosition(final boolean value) {
		isInPerfectPosition = value;
	}
}

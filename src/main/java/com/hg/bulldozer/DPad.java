package com.hg.bulldozer;

import android.os.Message;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.utils.Tb;

/**
 * Floating joystick that centres where a touch goes down and follows only that touch. It queues
 * direction codes 11 to 14 and the stop code 10.
 */
public class DPad extends CCNode implements GameEventReceiver {
	
	// sprites
	CCSprite innerCircle;
	CCSprite outerCircle;
	
	private CGGeometry.CGPoint dpadCenter; // dpad center
	
	private boolean swipeMode = true;
	private UITouch currentTouch = new UITouch();
	private int currentTouches = 0;
	private int lastSentMoveEvent = 10; // reset value
	private boolean isActive = false;



	private int maxKnobTravel;

	private int moveEvent;
	private long touchBeganTime;
	private static final long TIME_HAVE_TO_WAIT_UNTIL_DPAD_STARTS = 500;
	public boolean firstTouch = false;
	/** ### FIXED VALUES ### **/
	
	private static final int NO_EVENT_RADIUS = 10; // radius in px which is ignored to send DPAD_STOP or move events
	private static final int INNER_CIRCLE_RADIUS = 40; // radius of the dpad button
	private static final int OUTER_CIRCLE_RADIUS = 80; // radius of the dpad surrounding circle
	private static final int INNER_CIRCLE_OPACITY = 255; // opacity of the inner circle
	private static final int OUTER_CIRCLE_OPACITY = 255; // opacity of the outer circle
	private static final int OUTER_CIRCLE_THICKNESS = 6; // circle thickness
	
	/*
	 * Layers
	 */
	private static final int Z_OUTER_CIRCLE = 0;
	private static final int Z_INNER_CIRCLE = 1;
	
	private int innerCircleRadius;
	private int outerCircleRadius;
	private int outerCircleThickness;
	
	private HudLayer parent;
	
	private DPad(HudLayer parentScene) {
		
		this.parent = parentScene;
		
		init();
		
	}
	
	public static DPad createDPad(HudLayer parentScene) {
		return new DPad(parentScene);
	}
	
	@Override
	public void init() { 

		super.init();
		
		// listen for game events
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 4, 5, 22);
		
		// calculate and assign values based on the given screen size category
		if (Tb.screenSizeCategory == Tb.SCREENSIZE_XLARGE) {
			// An xlarge screen gets radii 22 and 44 and thickness 3. Everything else gets
			// 40, 80 and 6.
			innerCircleRadius = INNER_CIRCLE_RADIUS - 18;
			outerCircleRadius = OUTER_CIRCLE_RADIUS - 36;
			outerCircleThickness = OUTER_CIRCLE_THICKNESS - 3;
		} else {
			innerCircleRadius = INNER_CIRCLE_RADIUS;
			outerCircleRadius = OUTER_CIRCLE_RADIUS;
			outerCircleThickness = OUTER_CIRCLE_THICKNESS;
		}
		
		
		// How far the button may travel before its edge meets the ring: 80 - 6 - 40 = 34, or 44 -
		// 3 - 22 = 19 on an xlarge screen.
		maxKnobTravel = outerCircleRadius - outerCircleThickness - innerCircleRadius;
		
		moveEvent = -1;
		lastSentMoveEvent = -1;
		
		dpadCenter = new CGGeometry.CGPoint();
		
		// create dpad sprites
		innerCircle = CCSprite.spriteWithSpriteFrameName("hud_control_button.png");
		outerCircle = CCSprite.spriteWithSpriteFrameName("hud_control_circle.png");
		
		// Scales the sprite so its half-width equals the radius. A 100-wide sprite with radius 80
		// gets 1.6.
		float scaleFactor = outerCircleRadius / (outerCircle.contentSize().width / 2.0f);
		
		// initialize outer circle
		outerCircle.setScale(scaleFactor);
		outerCircle.setVisible(false);
		outerCircle.setOpacity(OUTER_CIRCLE_OPACITY);
		this.addChild(outerCircle, Z_OUTER_CIRCLE);
		
		scaleFactor = innerCircleRadius / (innerCircle.contentSize().width / 2.0f);
		
		// initialize inner circle
		innerCircle.setScale(scaleFactor);
		innerCircle.setVisible(false);
		innerCircle.setOpacity(INNER_CIRCLE_OPACITY);
		this.addChild(innerCircle, Z_INNER_CIRCLE);
		
	}
	
	// initialize dpad center
	private void activateDPad(CGGeometry.CGPoint point) {
		
		// only when not active yet
		if (!isActive) {
			// The centre is fixed only on activation. A repeat call while active keeps it and only
			// cancels fades and restores full opacity.
			dpadCenter.set(point);
			outerCircle.setPosition(point);
			outerCircle.setVisible(true);
			innerCircle.setVisible(true);
			
			isActive = true;
			
		}

		outerCircle.stopAllActions();
		innerCircle.stopAllActions();

		outerCircle.setOpacity(OUTER_CIRCLE_OPACITY);
		innerCircle.setOpacity(INNER_CIRCLE_OPACITY);
		

	}
	
	
	// release all dpad related things
	private void disposeDPad() {
		// Does nothing when inactive, so the stop event is queued at most once per activation.
		if (isActive) {
			
			// send stop event
			GameEventDispatcher.sharedDispatcher().queueMessage(10);
			lastSentMoveEvent = 10;
			
			onDisposed();
			
			innerCircle.setPosition(dpadCenter);

		}
		
	}
	
	// gets called when the dpad is disposed - its time for changes like opacity etc.
	public void onDisposed() {
		
		outerCircle.setVisible(false);
		innerCircle.setVisible(false);
		
		lastSentMoveEvent = 10;
		
		isActive = false;
		
	}
	
	/**
	 * Queues the last direction once, at full speed, unless the last thing sent was a stop.
	 */
	public void checkLastTouches() {
		
		if (!firstTouch) {
			
			if (lastSentMoveEvent != 10) {
				
				// ignore received events until here
				
				firstTouch = true;
				
				GameEventDispatcher.sharedDispatcher().queueMessage(lastSentMoveEvent);
				
				GameScene.getInstance().getObjectLayer().getMyDozer().setCurrentMaxSpeedByMultiplier(1.0f);
				
				if (currentTouches != 0) {
					outerCircle.setVisible(true);
					innerCircle.setVisible(true);
				} else {
					outerCircle.setPosition(-10000, -10000);
					innerCircle.setPosition(-10000, -10000);
				}
				
			}
			
			
		}
		
	}
	
	private void handleOpacity(double distance) {
		
		if (distance >= outerCircleRadius) {
			
			// 20 px past the ring gives 209 for the ring and 195 for the button. The floors are 90
			// and 70.
			int opacityO = (int) (255 - (distance - outerCircleRadius) * 2.3);
			int opacityI = (int) (255 - (distance - outerCircleRadius) * 3);
			
			int opacityIMin = 70;
			int opacityOMin = 90;
			
			
			if (opacityO < 255 && opacityO > opacityOMin) {
				outerCircle.setOpacity(opacityO);
			} else {
				outerCircle.setOpacity(opacityOMin);
			}

			if (opacityI < 255 && opacityI > opacityIMin) {
				innerCircle.setOpacity(opacityI);
			} else {
				innerCircle.setOpacity(opacityIMin);
			}
			
		} else {
			innerCircle.setOpacity(255);
			outerCircle.setOpacity(255);
		}
		
	}
	
	public void handleTouchEvent(int touchType, UITouch touch) { 
		
		CGGeometry.CGPoint point = touch.locationInView();
		
		point = CCDirector.sharedDirector().convertToGL(point);
		
		// True only when this touch is at the tracked touch's position. Moves and releases of
		// other fingers are then dropped below.
		boolean match = (touch.locationInView().x == currentTouch.locationInView().x && touch.locationInView().y == currentTouch.locationInView().y ? true : false);
		
		if (swipeMode && System.currentTimeMillis() - touchBeganTime > TIME_HAVE_TO_WAIT_UNTIL_DPAD_STARTS) {
			
			swipeMode = false;
			
			if (!parent.isInTransition) {
				outerCircle.setVisible(true);
				innerCircle.setVisible(true);
			}
			
		}
		
		// Type 0 is a touch down, 1 a move, and 2 or 3 a release. The count is pulled back to 0
		// first so extra releases cannot push it negative.
		if (touchType == 0) {
			
			if (currentTouches < 0) {
				currentTouches = 0;
			}
			
			currentTouches++;
			
		} else if (touchType == 2 || touchType == 3) {
			
			currentTouches--;
			
			touchBeganTime = Long.MAX_VALUE;
			
		}
		
		// A second finger going down disposes the current pad, which queues a stop, so the
		// activation below can recentre at the new point.
		if (touchType == 0) {
			
			
			if (isActive) {
				currentTouch = touch;
				disposeDPad();
			}
			
			
		}
		
		if (touchType == 0) { // touch down
			
			currentTouch = touch;
			activateDPad(point);
			
			touchBeganTime = System.currentTimeMillis();
			
			// The circles stay hidden in swipe mode until the 500 ms wait above has passed.
			swipeMode = true;
			
			if (swipeMode) {
				outerCircle.setVisible(false);
				innerCircle.setVisible(false);
			}
			 
		}
		
		// don't handle moves if a subsequent invoked touch is handled in the moment
		if (!match && (touchType == 1 || touchType == 2 || touchType == 3)) {
			return;
		}
		
		// In swipe mode a release does not dispose the pad, so no stop is queued and the last
		// direction stays in effect.
		if (((touchType == 2 || touchType == 3) && match) || currentTouches == 0) {
			
			// if swipe only turn dpad off while release, if no current touches
			if (!swipeMode) {
				disposeDPad();
			}
			
			return;
		}
		
		/*
		 * HANDLE MOVE BEHAVIOUR HERE
		 */
		
		float diffX = point.x - dpadCenter.x;
		float diffY = point.y - dpadCenter.y;
		
		double degree = Tb.getDegree(diffX, diffY);
		
		double distance = Math.sqrt(diffX * diffX + diffY * diffY);
		
		handleOpacity(distance);
		
		if (distance > maxKnobTravel) {
			distance = maxKnobTravel;
		}
		
		
		// In swipe mode only a drag out to the full range moves the button or sends an event.
		if (swipeMode && distance != maxKnobTravel) {
			return;
		}
		
		double x = 0;
		double y = 0;
		
		// diagonal directions have to be throtteled right now so we HAVE TO cast the angle to one of the corners, to avoid up -> left back and forth switching
		switch (getDirectionFromDegree(degree)) {
			case 11:
				x = dpadCenter.x + Math.sin(Math.toRadians(0)) * distance;
				y = dpadCenter.y + Math.cos(Math.toRadians(0)) * distance;
				break;
			case 12:
				x = dpadCenter.x + Math.sin(Math.toRadians(270)) * distance;
				y = dpadCenter.y + Math.cos(Math.toRadians(270)) * distance;
				break;
			case 13:
				x = dpadCenter.x + Math.sin(Math.toRadians(180)) * distance;
				y = dpadCenter.y + Math.cos(Math.toRadians(180)) * distance;
				break;
			case 14:
				x = dpadCenter.x + Math.sin(Math.toRadians(90)) * distance;
				y = dpadCenter.y + Math.cos(Math.toRadians(90)) * distance;
				break;
		}
		
		
		// Half the range, for example 17 of 34, gives half of the maximum speed.
		float fractionMaxSpeed = (float) distance / (float) maxKnobTravel; 
		
		
		if (!parent.isInTransition) {
			GameScene.getInstance().getObjectLayer().getMyDozer().setCurrentMaxSpeedByMultiplier(fractionMaxSpeed);
		}
		
		
		innerCircle.setPosition((float) x, (float) y);
		

		// Within 10 px of the centre a stop is queued, even if one was just sent.
		if (distance > NO_EVENT_RADIUS) {
			handleDPadControlEvents(degree, touchType);
		} else {
			// reached dpad center - post stop event
			GameEventDispatcher.sharedDispatcher().queueMessage(10);
			lastSentMoveEvent = 10;
		}
		
		
	}
	
	// check and send the proper dpad direction events
	private void handleDPadControlEvents(double degree, int touchType) {
		
		// The direction is recomputed only on down and move. A release re-sends any pending
		// moveEvent.
		if (touchType == 0 || touchType == 1) {
			
			int tempMoveEvent = getDirectionFromDegree(degree);
			
			if (tempMoveEvent != lastSentMoveEvent) {
				moveEvent = tempMoveEvent;
			}

		}
		
		
		// send events to the queue
		if (moveEvent != lastSentMoveEvent) {

			if (!parent.isInTransition) {
				GameEventDispatcher.sharedDispatcher().queueMessage(moveEvent);
			}
			
			lastSentMoveEvent = moveEvent;
		}
		
	}

	/**
	 * The exact boundaries 45, 135, 225 and 315 all fall through to 12.
	 */
	public int getDirectionFromDegree(double degree) {
		if (degree > 315 || degree < 45) {
			return 11;
		} else if (degree > 45 && degree < 135) {
			return 14;
		} else if (degree > 135 && degree < 225) {
			return 13;
		} else {
			return 12;
		}
	}

	// event area
	@Override
	public void handleEvent(Message event) {
		
		// These are the codes registered in init. 4 disposes and pauses the node, 5 resumes it,
		// and 22 only disposes.
		switch(event.what) {
		case 4:
			
			// stop all events in DPAD
			this.disposeDPad();
			
			CCScheduler.sharedScheduler().pauseTarget(this);
			CCActionManager.sharedManager().pauseTarget(this);
			
			break;
		case 5:
			
			CCScheduler.sharedScheduler().resumeTarget(this);
			CCActionManager.sharedManager().resumeTarget(this);
			
			break;
		case 22:
			
			this.disposeDPad();
			
			break;
		}
		
	}
	
	
	// cleanup
	@Override
	public void cleanup() {
		
		// perform all cleanup like the clrscr
		removeAllChildrenWithCleanup(true);
		
		// Without this the dispatcher would keep delivering events to a removed node.
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		
		// stop all actions
		this.stopAllActions();
		
		// stop all scheduled selectors
		this.unscheduleAllSelectors();
		
	}
	
}

/*
 * Builds the pickup slots of the power-up selection screen and handles filling and emptying them.
 * crateCreator makes the requested number of crates. Each crate adds itself to the parent node and
 * to the crates list of the PowerUpSelection singleton. It takes its grid cell and slide-in value
 * from that singleton's numberOfCrates and then increments it, so crates are laid out in creation
 * order. setType puts a pickup image into a slot and can add a pulsing, glittering hint; clicked
 * sells the held pickup through PowerUpSelection, empties the slot and strips that hint.
 */
package com.hg.bulldozer.utils;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem.CCMenuItemImage;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.bulldozer.scenes.PowerUpSelection;

import java.util.ArrayList;
import java.util.Vector;

public class Crate extends CCNode {
	/**
	 * Column and row spacing of the slot grid in unscaled units; init multiplies both by
	 * crateScaleValue.
	 */
	private static final int CRATE_OFFSET_X = 90;
	private static final int CRATE_OFFSET_Y = 110;
	private CCNode parent;
	public CCMenuItemImage graphic; 
	private CCMenu menu;
	/**
	 * -1 marks an empty slot; setType stores the pickup id, clean resets it and checkContent tests
	 * it.
	 */
	public int type = -1; // pickupID
	/**
	 * True while the pulse and glitter added by setType are attached, so clicked knows to remove
	 * them.
	 */
	public boolean holdsNewUnlockedPickup = false;
	/**
	 * Base scale chosen from the display width in init; the pulse and clicked both return to this
	 * exact value.
	 */
	float crateScaleValue;

	/**
	 * Shared by the pulse action and the glitter node, so clicked can stop and remove both with
	 * one tag.
	 */
	public static final int TAG_NEW_PICKUP_UNLOCKED_ANIM = 100;
	
	// ---------------------------------------------------------------------
	
	private Crate(CCNode p) {
		// parent must be assigned before init, because init attaches the crate to it.
		parent = p;
		init();
	}
	
	// --------------------------------------------------------------------
	
	public static void crateCreator(CCNode parent, int sum) {
		// No crate is returned, so each is reachable only through the parent and
		// PowerUpSelection's list; a sum of zero or less creates none.
		for(int i=0; i<sum; i++) {
			new Crate(parent);
		}	
	}

	// ---------------------------------------------------------------------
	
	@Override
	public void init() {
		super.init();

		
		graphic = CCMenuItemImage.itemFromNormalSprite_3(
				CCSprite.spriteWithSpriteFrameName("pickupscreen_slot_empty.png"), 
				CCSprite.spriteWithSpriteFrameName("pickupscreen_slot_empty.png"), 
				this, "clicked");
		
		
		// Smaller displays get a smaller slot scale and a larger leftward shift: up to 320 wide
		// uses 0.77 and -73, up to 480 uses 0.9 and -60, and wider displays keep 1.0 and -25.
		int cratesOffset = -25;
		
		if (Tb.displayWidth <= 320 ) {
			crateScaleValue = 0.77f;
			cratesOffset = -73;
		}
		else if (Tb.displayWidth <= 480 ) {
			crateScaleValue = 0.9f;
			cratesOffset = -60;
		}
		else {
			crateScaleValue = 1.0f;
		}
		
		graphic.setScale(crateScaleValue);
		
		menu = CCMenu.menuWithItems(CCMenu.class, graphic);
		addChild(menu, 0);
		menu.setPosition(0,0);
		
		parent.addChild(this, 0);
		
		
		PowerUpSelection s  = PowerUpSelection.getInstance();
		PowerUpSelection.getInstance().crates.add(this);
		
		
		// There are three slots per row: the column is numberOfCrates % 3 and the row is
		// numberOfCrates / 3. Each row shifts 45 right and 110 (scaled) down. For the fifth crate
		// (numberOfCrates 4) at scale 1.0, x = -25 + 1*90 + 1*45 = 110 and y = 160 - 1*110 = 50.
		BDAnimation anim = new BDAnimation(this,
			(cratesOffset + ((s.numberOfCrates % 3) * CRATE_OFFSET_X * crateScaleValue) + (s.numberOfCrates / 3) * 45),
			160 - (s.numberOfCrates / 3) * CRATE_OFFSET_Y * crateScaleValue
		);
		// These timing fields are changed before slideIn is called.
		anim.slideInTimeSlowPart *= 0.2f;
		anim.slideInSlowPartLength = 5;
		anim.slideInTimeFastPart *= 0.8f;
		anim.doPlayWipeSound = true;
		
		// The third argument grows by 0.2 per crate already created, for example 0.8 for the
		// fifth, so each crate gets its own value.
		anim.slideIn( 
			Tb.w + 100.0f,
			(Tb.h * 0.2f),
			s.numberOfCrates * 0.2f, 
			false
		);
		
		// Incremented only after the position and slide-in have used it, so the next crate takes
		// the next cell; nothing here lowers it.
		s.numberOfCrates ++;
	}
	
	/**
	 * All three button states get the empty image, so the slot looks the same whether pressed or
	 * disabled; the hint effects are left for clicked to remove.
	 */
	public void clean() {
		this.type = -1;
		graphic.setNormalImage(CCSprite.spriteWithSpriteFrameName("pickupscreen_slot_empty.png"));
		graphic.setSelectedImage(CCSprite.spriteWithSpriteFrameName("pickupscreen_slot_empty.png"));
		graphic.setDisabledImage(CCSprite.spriteWithSpriteFrameName("pickupscreen_slot_empty.png"));
	}
	
	public void setType(int tempType, boolean showNewUnlockedHint) {
		this.type = tempType;
		String filename = "";
		
		// Ids 100 to 111 each map to one slot image; any other id keeps the initial filename.
		switch(type) {
			case 100: 		
				filename = "pickupscreen_slot_power.png";
				break;
			case 101: 	
				filename = "pickupscreen_slot_bomb.png";
				break;
			case 102: 
				filename = "pickupscreen_slot_timebonus.png";
				break;
			case 103: 
				filename = "pickupscreen_slot_dynamite.png";
				break;
			case 104: 
				filename = "pickupscreen_slot_boost.png";
				break;	
			case 105: 
				filename = "pickupscreen_slot_x2.png";
				break;
			case 106: 
				filename = "pickupscreen_slot_x4.png";
				break;	
			case 107: 
				filename = "pickupscreen_slot_gravity.png";
				break;
			case 108: 		
				filename = "pickupscreen_slot_hover.png";
				break;
			case 109: 	
				filename = "pickupscreen_slot_shovel.png";
				break;
			case 110: 
				filename = "pickupscreen_slot_gun.png";
				break;	
			case 111: 
				filename = "pickupscreen_slot_laser.png";
				break;
		} 
		
			
		BDAnimation anim = new BDAnimation(this, position.x, position.y);
		anim.popUpAndBack();
		
		graphic.setNormalImage(CCSprite.spriteWithSpriteFrameName(filename));
		graphic.setSelectedImage(CCSprite.spriteWithSpriteFrameName(filename));
		graphic.setDisabledImage(CCSprite.spriteWithSpriteFrameName(filename));
		
		if (showNewUnlockedHint) {
			this.holdsNewUnlockedPickup = true;
			
			// pulse crate
			CCScaleBy scaleUp = CCScaleBy.actionWithDuration(CCScaleBy.class, 0.1f, 1.06f);
			// ScaleBy multiplies the current scale, so each loop ends with ScaleTo back to
			// crateScaleValue and the scale cannot grow over repeats. One loop is 0.1 s up by
			// 1.06, 0.5 s down and a 0.2 s pause.
			CCScaleTo scaleDown = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, crateScaleValue);
			CCDelayTime delay = CCDelayTime.actionWithDuration(CCDelayTime.class, 0.2f);
			
			CCSequence pulseSeq = CCSequence.actions(scaleUp, scaleDown, delay);
			
			CCRepeatForever pulse = CCRepeatForever.actionWithAction(CCRepeatForever.class, pulseSeq);
			pulse.setTag(TAG_NEW_PICKUP_UNLOCKED_ANIM);
			
			graphic.runAction(pulse);
			
			// add co. glitters
			Vector<CCSprite> stars = new Vector<CCSprite>();
			// The list starts with two empty frames followed by the glitter frames 0, 1, 2, 1, 0,
			// seven frames in all.
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
			
			// two invisible frames at beginning
			for (int i=0; i< 2; i++) {
				frames.add(0, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
			}
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_0.png"));
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_1.png"));
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_2.png"));
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_1.png"));
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_0.png"));
			
			CCSprite glitter = CCSprite.node(CCSprite.class);
			
			for (int i=0; i<5; i++) {
				CCSprite star = CCSprite.node(CCSprite.class);

				// glitter animation
				for (int j=0; j<1; j++) {
					// The same list gains one more leading empty frame per star before that star's
					// animation is built. Star 0 is built from three empty frames and star 4 from
					// seven, each followed by the five glitter frames.
					frames.add(0, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
				}	
				CCAnimation glitterAnim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.2f);
				CCAnimate animate = CCAnimate.actionWithAnimation(CCAnimate.class, glitterAnim);
				CCRepeatForever rep = CCRepeatForever.actionWithAction(CCRepeatForever.class, animate);
				
				star.runAction(rep);
				stars.add(star);
				glitter.addChild(star, 100);
			}
		
			// Positions are in the glitter node's space.
			stars.get(0).setPosition(30, 15);
			stars.get(0).setScale(0.7f);
			stars.get(1).setPosition(8, 58);
			stars.get(1).setScale(0.7f);
			stars.get(3).setPosition(8, 105);
			stars.get(3).setScale(0.9f);
			stars.get(2).setPosition(74, 90);
			stars.get(2).setScale(0.7f);
			stars.get(4).setPosition(74, 40);
			stars.get(4).setScale(0.7f);
			
			glitter.setTag(TAG_NEW_PICKUP_UNLOCKED_ANIM);
			// As a child of graphic, the glitter follows the button's position and scale,
			// including the pulse.
			graphic.addChild(glitter);
			
		}
	}
	
	public boolean checkContent() {
		// Reports true only when a pickup id is held.
		if (this.type == -1) {
			return false;
		}
		
		return true;
	}
	
	
	// --------------------------------------------------------------------
	
	public void clicked(Object sender) {
		// sellItem must receive the type before clean resets it to -1, so this order has to stay.
		PowerUpSelection.getInstance().sellItem(this.type);
		clean();

		BDAnimation anim = new BDAnimation(this, position.x, position.y);
		anim.popDownAndBack();
		
		if (holdsNewUnlockedPickup) {
			graphic.stopActionByTag(TAG_NEW_PICKUP_UNLOCKED_ANIM);
			// Removes the glitter node that setType tagged with TAG_NEW_PICKUP_UNLOCKED_ANIM.
			graphic.removeChildByTag(TAG_NEW_PICKUP_UNLOCKED_ANIM, true);
			
			// Stopping the pulse can leave the button mid-scale, so the base scale is set back.
			graphic.setScale(crateScaleValue);
			
			holdsNewUnlockedPickup = false;
			// Also clears the class-wide record of a newly unlocked pickup.
			PowerUpSelection.newUnlockedPickup = -1;
		}
	}

}

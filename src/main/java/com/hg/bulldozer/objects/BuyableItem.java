/*
 * Builds one shop entry as children of a given parent sprite: an item picture, a name label, a
 * price box holding a price label, and a description label. The constructor stores price and type,
 * then init lays everything out relative to the parent's content size and ends with
 * checkAvailability, so the entry appears either locked or priced right away. checkAvailability
 * swaps the picture for a locked variant from the static lockedPictures map, which only
 * initLockedItemImages fills, so that method needs to run before any locked entry is built. unlock
 * restores the picture and picks the price box frame by comparing the item price with
 * PC.getMoney().
 */
package com.hg.bulldozer.objects;

import android.util.Log;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Tb;

import java.util.HashMap;
import java.util.Locale;

public class BuyableItem {
	
	public static final int BOX_WIDTH = 136;
	
	private CCSprite parent;
	
	private CCSprite picture;
	private CCSprite priceBackground;
	private LabelTTF name;
	private CCLabelTTF priceLabel;
	
	/**
	 * Frame name the item was built with; unlock restores it, and checkAvailability uses it as the
	 * key into lockedPictures.
	 */
	private String oldPicturePath;

	private int price = 0;
	private int type = -1;
	
	/**
	 * Written only by checkAvailability, and true for any type not listed in its switch.
	 */
	public boolean available = true;

	private LabelTTF descriptionLabel;	

	private BuyableItem(String picturepath, String name, String description, CCSprite parent, int price, int type){
		this.parent = parent;
		this.price = price;
		this.type = type;
		oldPicturePath = picturepath;
        init(picturepath, name, description);
	}
	
	public static BuyableItem createBuyableItem(String picturepath, String name, String description, CCSprite parent, int price, int type){
		return new BuyableItem(picturepath, name, description, parent, price, type);
	}
	
	/**
	 * Restores the normal picture and price text, then shows the first price box frame when price
	 * is at most PC.getMoney() and the second frame otherwise; for example, price 500 against 300
	 * gives the second frame.
	 */
	public void unlock(){

		picture.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(oldPicturePath));	
		priceLabel.setString("$ "+price);
		
		if(price <= PC.getMoney()) unlockPrice();
		else lockPrice();
	}
	
	private void init(String picturepath, String nameString, String description){
		// Japanese text and 320x240 screens get smaller name fonts in every branch below.
		boolean isJapanese = Locale.getDefault().getLanguage().equals(Locale.JAPANESE.toString());
		
		picture = CCSprite.spriteWithSpriteFrameName(picturepath);
		
		int fontsize = 22;
		
		if(Tb.is320x240Device || isJapanese) {
			fontsize = 16;
		}
		
		// Example on a regular device in another language: a 12-character name drops from 22 to 20
		// and wraps at 0.8 of screen width, 25 below the top. A 16-character name passes the
		// 14-character limit (15 under Russian), so it gets 18, a narrow 0.3 width (0.2 on a
		// 1024-wide display) and sits 38 below the top instead.
		if(nameString.length() >= 10) {
			if (!Tb.is320x240Device && !isJapanese) {
				fontsize=20;
			}
			
			int maxRowLength = 14;
			if (Main.isRussian) {
				maxRowLength++;
			}
			
			if(nameString.length() >= maxRowLength){
				
				if(Tb.is320x240Device || isJapanese) {
					fontsize=14;
				} else {
					fontsize=18;
				}
				
				float width = 0.3f;
				if(Tb.displayWidth == 1024) width = 0.2f;

				this.name = Tb.getLabel(nameString, Tb.w*width, "fonts/PassionOne-Bold.ttf", fontsize, new CCTypes.ccColor3B(0,0,0));
				name.setPosition(parent.contentSize().width/2.0f*0.97f, parent.contentSize().height-38.0f);
			}
			else{
				this.name = Tb.getLabel(nameString, Tb.w*0.8f, "fonts/PassionOne-Bold.ttf", fontsize, new CCTypes.ccColor3B(0,0,0));
				name.setPosition(parent.contentSize().width/2.0f*0.97f, parent.contentSize().height-25.0f);
			}
		}
		else {
			this.name = Tb.getLabel(nameString, Tb.w, "fonts/PassionOne-Bold.ttf", fontsize, new CCTypes.ccColor3B(0,0,0));
			name.setPosition(parent.contentSize().width/2.0f*0.97f, parent.contentSize().height-25.0f);
		}
		
		Log.e("bi", "Bla: " + fontsize);
		
		parent.addChild(picture,0);
		parent.addChild(name, 0);
		
		int fontSize = 19;
        if (Main.isRussian) {
        	fontSize = 17;
        }
		priceBackground = CCSprite.spriteWithSpriteFrameName("pickupscreen_shop_pricebox_1.png");
		priceLabel =  Tb.getLabel("$"+price, null, "fonts/TCCEB.TTF", fontSize);
        priceBackground.addChild(priceLabel, 0);
        priceLabel.setAnchorPoint(0.5f, 0.5f);
        priceLabel.setPosition(priceBackground.contentSize().width/2.0f, priceBackground.contentSize().height/2.0f);
        priceLabel.setColor(new CCTypes.ccColor3B(0, 0, 0));
        
        // Descriptions over 45 characters get size 14 instead of 16 to fit the 136-wide box. The
        // light color passed here is replaced by black when setColor runs further down.
        if(description.length() > 45) descriptionLabel = Tb.getLabel(description, 136.0f, "fonts/TCCEB.TTF", 14, new CCTypes.ccColor3B(227,227,227));
        else descriptionLabel = Tb.getLabel(description, 136.0f, "fonts/TCCEB.TTF", 16, new CCTypes.ccColor3B(227,227,227));
        
        // Three vertical placements by frame name: height/1.63 for the time bonus, /1.57 for
        // shovel, gravity and hover, and /1.5 for the rest. For example, a parent height of 163
        // puts the time bonus icon at 100 and others at about 108.7.
        if(picturepath.equals("pickupicon_timebonus.png")){
        	picture.setPosition(parent.contentSize().width/2.0f, parent.contentSize().height/1.63f);
        }
        else if(picturepath.equals("pickupicon_shovel.png") || picturepath.equals("pickupicon_gravity.png") || picturepath.equals("pickupicon_hover.png")){
        	picture.setPosition(parent.contentSize().width/2.0f, parent.contentSize().height/1.57f);
        }
        else picture.setPosition(parent.contentSize().width/2.0f, parent.contentSize().height/1.5f);
        
		// The price box goes in at z 2 and the description at 1, so both draw above the picture
		// and name at 0.
		parent.addChild(priceBackground, 2);
        priceBackground.setPosition(parent.contentSize().width/2.0f, parent.contentSize().height/6.0f);
        
        parent.addChild(descriptionLabel, 1);
        descriptionLabel.setPosition(parent.contentSize().width/2.0f-2.0f, parent.contentSize().height/4.2f);
        // Bottom-centre anchor makes longer descriptions grow upward from height/4.2.
        descriptionLabel.setAnchorPoint(0.5f, 0.0f);
        descriptionLabel.setColor(new CCTypes.ccColor3B(0, 0, 0));
        
        checkAvailability();
        
	}
	
	/**
	 * Only the label text changes here; the price box frame is chosen again only when unlock runs.
	 */
	public void setPrice(int price){
		this.price = price;
        this.priceLabel.setString("$ "+this.price);
	}
	
	public int getPrice(){
		return this.price;
	}
	
	public void lockPrice(){
		priceBackground.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pickupscreen_shop_pricebox_2.png"));
	}
	
	public void unlockPrice(){
		priceBackground.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pickupscreen_shop_pricebox_1.png"));
	}
	
	public int getType(){
		return type;
	}
	
	/**
	 * Maps each normal icon frame name to its locked variant.
	 */
	private static HashMap<String, String> lockedPictures = new HashMap<String, String>();
	
	public static void initLockedItemImages(){
		lockedPictures.put("pickupicon_bomb.png", "pickupicon_bomb_locked.png");
		lockedPictures.put("pickupicon_boost.png", "pickupicon_boost_locked.png");
		lockedPictures.put("pickupicon_dynamite.png", "pickupicon_dynamite_locked.png");
		lockedPictures.put("pickupicon_gravity.png", "pickupicon_gravity_locked.png");
		lockedPictures.put("pickupicon_gun.png", "pickupicon_gun_locked.png");
		lockedPictures.put("pickupicon_hover.png", "pickupicon_hover_locked.png");
		lockedPictures.put("pickupicon_laser.png", "pickupicon_laser_locked.png");
		lockedPictures.put("pickupicon_power.png", "pickupicon_power_locked.png");
		lockedPictures.put("pickupicon_shovel.png", "pickupicon_shovel_locked.png");
		lockedPictures.put("pickupicon_x2.png", "pickupicon_x2_locked.png");
		lockedPictures.put("pickupicon_x4.png", "pickupicon_x4_locked.png");
	}
	
	public void checkAvailability(){
		available = true;
		
		// item types that have to be unlocked before they can be bought
		switch (type) {
		// Each gated key has to be present in Game.unlockedItems, since get on a missing key
		// returns null and unboxing it in the if throws a NullPointerException.
		case 101:
			if (Game.unlockedItems.get("UNLOCK_BOMB"))
				available = true;
			else
				available = false;
			break;
		case 106:
			if (Game.unlockedItems.get("UNLOCK_4X_MULTIPLIER"))
				available = true;
			else
				available = false;
			break;
		case 108:
			if (Game.unlockedItems.get("UNLOCK_HOVER_DOZER"))
				available = true;
			else
				available = false;
			break;
		case 110:
			if (Game.unlockedItems.get("UNLOCK_MACHINE_GUNS"))
				available = true;
			else
				available = false;
			break;
		case 111:
			if (Game.unlockedItems.get("UNLOCK_LIGHT_SABERS"))
				available = true;
			else
				available = false;
			break;
		default:
			available = true;
			break;
		}
		
		// Locked entries show the locked picture and the LOCKED string, or "???" when
		// Main.isNoBilling. Available ones go through unlock, which also rewrites the price text
		// and frame.
		if (!available) {
			picture.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(lockedPictures.get(oldPicturePath)));
			if(!Main.isNoBilling) priceLabel.setString(ResHandler.getString(R.string.LOCKED));
			else priceLabel.setString("???");
		}
		else
			unlock();
	}
}

/*
 * Builds three static lookup tables for the shop's items, keyed by the item constants: title
 * labels, icon sprites and description strings. initShopItems fills all three, and each map is
 * replaced with a fresh one on every call, so readers must call it first because the maps are null
 * until then. Icons for the four money packages get a tilted money label as a child, and the title
 * font size is chosen from the locale and the length of two title strings.
 */
package com.hg.bulldozer.objects;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Tb;

import java.util.HashMap;
import java.util.Locale;

public class ShopItem {
	
	/**
	 * Title label for each item, built in initLabelsTop with one shared font size.
	 */
	public static HashMap<Integer,LabelTTF> labelsTop;
	public static HashMap<Integer,CCSprite> icons;
	public static HashMap<Integer,String> descriptions;
	
	/**
	 * These constants serve as map keys and as the loop indices 0 to NUMBER_OF_ITEMS-1, so a new
	 * item needs its own constant, a larger count and a case in each init method.
	 */
	public static final int ITEM_DOLLARS_50 	= 0;
	public static final int ITEM_DOLLARS_100 	= 1;
	public static final int ITEM_DOLLARS_250 	= 2;
	public static final int ITEM_DOLLARS_500 	= 3;
	public static final int ITEM_SPONSOR_PAY 	= 4;
	public static final int ITEM_UNLOCK_PICKUPS = 5;
	public static final int ITEM_REMOVE_ADS		= 6;
	
	public static final int NUMBER_OF_ITEMS		= 7;
	
	/**
	 * Fills labels, then icons, then descriptions; each step only reads resources and the
	 * constants, not the other maps.
	 */
	public static void initShopItems() {
		initLabelsTop();
		initIcons();
		initDescription();
	}

	/**
	 * Maps each index to its string resource through the switch; an index with no case would be
	 * stored with a null description.
	 */
	private static void initDescription() {
		
		descriptions = new HashMap<Integer, String>();
		
		for(int i = 0; i < NUMBER_OF_ITEMS; i++) {
			String description = null;
			
			switch(i) {
				case ITEM_DOLLARS_50:
					description = ResHandler.getString(R.string.SHOP_SCENE_MONEY1);
					break;
				case ITEM_DOLLARS_100:
					description = ResHandler.getString(R.string.SHOP_SCENE_MONEY2);
					break;
				case ITEM_DOLLARS_250:
					description = ResHandler.getString(R.string.SHOP_SCENE_MONEY3);
					break;
				case ITEM_DOLLARS_500:
					description = ResHandler.getString(R.string.SHOP_SCENE_MONEY4);
					break;
				case ITEM_SPONSOR_PAY:
					description = ResHandler.getString(R.string.SHOP_SCENE_SPONSOR);
					break;
				case ITEM_UNLOCK_PICKUPS:
					description = ResHandler.getString(R.string.SHOP_SCENE_POWERUPS);
					break;
				case ITEM_REMOVE_ADS:
					description = ResHandler.getString(R.string.SHOP_SCENE_ADS);
					break;
			}		
			descriptions.put(i, description);
		}
		
	}

	/**
	 * The board size is read from a throwaway sprite of the box frame, and each icon is centred
	 * horizontally on it. Money packages sit at 56% of the board height and the other three items
	 * at 53%.
	 */
	private static void initIcons() {
		
		icons = new HashMap<Integer, CCSprite>();
		
		float itemBoardWidth  = CCSprite.spriteWithSpriteFrameName("pickupscreen_shop_box.png").contentSize().width;
		float itemBoardHeight = CCSprite.spriteWithSpriteFrameName("pickupscreen_shop_box.png").contentSize().height;
		
		CCSprite icon = null;
		CCLabelAtlas labelMoney;
		for(int i = 0; i < NUMBER_OF_ITEMS; i++) {
			
			switch(i) {
				case ITEM_DOLLARS_50:
					icon = CCSprite.spriteWithSpriteFrameName("market_package_money_1.png");
					icon.setPosition(itemBoardWidth/2,itemBoardHeight*0.56f);
					
					labelMoney = getMoneyLabelFromString("$7000");
					labelMoney.setAnchorPoint(0.5f, 0.5f);
					// Position is in the icon's local space, since the label is added as its
					// child; the small x offsets differ per package.
					labelMoney.setPosition(icon.contentSize().width/2+5, 20f);
					// Must run after setPosition, because it shifts from the label's current
					// position.
					setRandomPositionAndRoatation(labelMoney);
					icon.addChild(labelMoney);
					break;
					
				case ITEM_DOLLARS_100:
					icon = CCSprite.spriteWithSpriteFrameName("market_package_money_2.png");
					icon.setPosition(itemBoardWidth/2,itemBoardHeight*0.56f);
					
					labelMoney = getMoneyLabelFromString("$17000");
					labelMoney.setAnchorPoint(0.5f, 0.5f);
					labelMoney.setPosition(icon.contentSize().width/2+3, 20f);
					setRandomPositionAndRoatation(labelMoney);
					icon.addChild(labelMoney);	
					
					break;
				case ITEM_DOLLARS_250:
					icon = CCSprite.spriteWithSpriteFrameName("market_package_money_3.png");
					icon.setPosition(itemBoardWidth/2,itemBoardHeight*0.56f);
					
					labelMoney = getMoneyLabelFromString("$37000");
					labelMoney.setAnchorPoint(0.5f, 0.5f);
					labelMoney.setPosition(icon.contentSize().width/2, 20f);
					setRandomPositionAndRoatation(labelMoney);
					icon.addChild(labelMoney);
					
					break;
				case ITEM_DOLLARS_500:
					icon = CCSprite.spriteWithSpriteFrameName("market_package_money_4.png");
					icon.setPosition(itemBoardWidth/2,itemBoardHeight*0.56f);
					
					labelMoney = getMoneyLabelFromString("$77000");
					labelMoney.setAnchorPoint(0.5f, 0.5f);
					labelMoney.setPosition(icon.contentSize().width/2, 20f);
					setRandomPositionAndRoatation(labelMoney);
					icon.addChild(labelMoney);
					
					break;
				case ITEM_SPONSOR_PAY:
					icon = CCSprite.spriteWithSpriteFrameName("market_package_sponsorpay.png");
					icon.setPosition(itemBoardWidth/2,itemBoardHeight*0.53f);

					break;
				case ITEM_UNLOCK_PICKUPS:
					icon = CCSprite.spriteWithSpriteFrameName("market_package_powerups.png");
					icon.setPosition(itemBoardWidth/2,itemBoardHeight*0.53f);

					break;
				case ITEM_REMOVE_ADS:
					icon = CCSprite.spriteWithSpriteFrameName("market_package_ads.png");
					icon.setPosition(itemBoardWidth/2,itemBoardHeight*0.53f);	

					break;
			}				
			icons.put(i, icon);
		}
	}

	/**
	 * Picks 0 or 1 with equal chance. Both branches lower the label by 8 units and differ only in
	 * tilt, -10 or +10 degrees. For example, a label set at (x, 20) ends at (x, 12).
	 */
	private static void setRandomPositionAndRoatation(CCLabelAtlas labelMoney) {
		switch(Tb.rand.nextInt(2)) {
			case 0:
				labelMoney.setPosition(labelMoney.position.x, labelMoney.position.y-8);
				labelMoney.setRotation(-10);
				break;
			case 1:
				labelMoney.setPosition(labelMoney.position.x, labelMoney.position.y-8);
				labelMoney.setRotation(10);
				break;
		}
	}

	/**
	 * Builds an atlas label from the money font image with 20 by 32 glyph cells, starting the
	 * character map at '$'. The scale is reset to 1.
	 */
	private static CCLabelAtlas getMoneyLabelFromString(String string) {
		CCLabelAtlas label = CCLabelAtlas.labelWithString(CCLabelAtlas.class, string, "fonts/pickupscreen_moneyfont.png", 20, 32, '$');
		label.setScale(1.0f);
		return label;
	}
	
	/**
	 * Russian or a Japanese default locale always gets 18. Otherwise the size is 24 only when both
	 * the remove-ads and power-ups titles are at most 8 characters; a 9-character title in either
	 * drops it to 20.
	 */
	private static int getFontSize() {
		if (Main.isRussian || 
			Locale.getDefault().getLanguage().equals(Locale.JAPANESE.toString())) {
			return 18;
		}
		
		if (ResHandler.getString(R.string.SHOP_SCENE_REMOVE_ADS).length() <= 8 &&
			ResHandler.getString(R.string.SHOP_SCENE_POWERUPS_ITEM).length() <= 8) {
			return 24;
		} else {
			return 20;
		}
	}

	private static void initLabelsTop() {
		
		// Computed once so every title shares the same size.
		int fontSize = getFontSize();
		
		// Black text for every title.
		CCTypes.ccColor3B colorMainLabel = new CCTypes.ccColor3B(0, 0, 0);
		labelsTop = new HashMap<Integer, LabelTTF>();
	
		// All four money items show the same text but each gets its own label instance.
		labelsTop.put(ITEM_DOLLARS_50, 	Tb.getLabel(ResHandler.getString(R.string.SHOP_SCENE_MONEY),Tb.w, "fonts/PassionOne-Bold.ttf",fontSize, colorMainLabel));
		labelsTop.put(ITEM_DOLLARS_100, Tb.getLabel(ResHandler.getString(R.string.SHOP_SCENE_MONEY),Tb.w, "fonts/PassionOne-Bold.ttf",fontSize, colorMainLabel));
		labelsTop.put(ITEM_DOLLARS_250, Tb.getLabel(ResHandler.getString(R.string.SHOP_SCENE_MONEY),Tb.w, "fonts/PassionOne-Bold.ttf",fontSize, colorMainLabel));
		labelsTop.put(ITEM_DOLLARS_500, Tb.getLabel(ResHandler.getString(R.string.SHOP_SCENE_MONEY),Tb.w, "fonts/PassionOne-Bold.ttf",fontSize, colorMainLabel));
	
		// Only the sponsor title's width changes with the Russian flag: 20% of Tb.w instead of the
		// full width. The remove-ads title uses 25% in both branches.
		if (Main.isRussian) {
			labelsTop.put(ITEM_SPONSOR_PAY, Tb.getLabel(ResHandler.getString(R.string.SHOP_SCENE_SPONSORPAY),	Tb.w*0.2f, 	"fonts/PassionOne-Bold.ttf",fontSize, colorMainLabel));
			labelsTop.put(ITEM_REMOVE_ADS, 	Tb.getLabel(ResHandler.getString(R.string.SHOP_SCENE_REMOVE_ADS), 	Tb.w*0.25f, 	"fonts/PassionOne-Bold.ttf",fontSize, colorMainLabel));
		} else {
			labelsTop.put(ITEM_SPONSOR_PAY, Tb.getLabel(ResHandler.getString(R.string.SHOP_SCENE_SPONSORPAY),	Tb.w, 		"fonts/PassionOne-Bold.ttf",fontSize, colorMainLabel));
			labelsTop.put(ITEM_REMOVE_ADS, 	Tb.getLabel(ResHandler.getString(R.string.SHOP_SCENE_REMOVE_ADS), 	Tb.w*0.25f, 	"fonts/PassionOne-Bold.ttf",fontSize, colorMainLabel));
		}
		
		labelsTop.put(ITEM_UNLOCK_PICKUPS, Tb.getLabel(ResHandler.getString(R.string.SHOP_SCENE_POWERUPS_ITEM),Tb.w,	"fonts/PassionOne-Bold.ttf",fontSize, colorMainLabel));	
	}

}

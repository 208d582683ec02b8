/*
 * Builds the shop screen: a static background, a tilted title, a description panel and an exit
 * button, then a tilted carousel of item boards made from ShopItem's labels and icons. The
 * carousel, description label, focused index and touch rectangle are static, so the static
 * callbacks onItemChanged and onTouchEnded act on the instance whose init ran last. onItemChanged
 * turns a carousel page number into a shop-item index and shows its description. onTouchEnded uses
 * that index to start a purchase, open the offer wall, show a toast or show a popup. Leaving pops
 * the scene off the director's stack.
 */
package com.hg.bulldozer.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.objects.ShopItem;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.BDWidgetCarousel;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.SponsorPayHelper;
import com.hg.bulldozer.utils.Tb;

import java.util.Iterator;

public class ShopScene extends CCScene {

	// Settings
	public static final float ITEMBOARD_SCALE = 0.9f;

	// Constants
	private static final int Z_BG = 0;
	private static final int Z_SHOPITEM = 1;
	private static final int Z_MENU = 2;

	// Objects & Variables
	private static BDWidgetCarousel carousel;
	private static CGGeometry.CGRect itemRect = new CGGeometry.CGRect();
	private static int focusedItem;
	/**
	 * Counts live instances: the constructor adds one and finalize removes one, both under the
	 * class lock.
	 */
	public static int numberOfExistingInstances = 0;
	public static int unlockedPowerups;

	/**
	 * SHOP SCENE ITEMS
	 */
	private static CCLabelTTF labelDescription;

	/**
	 * Holds only the boards that pass the filter in createCarousel, in carousel order; its length
	 * is itemsMax.
	 */
	private static CCSprite items[];

	public ShopScene() {
		synchronized (ShopScene.class) { numberOfExistingInstances++; }
		Main.logInstances();
	}

	@Override
	protected void finalize() throws Throwable {
		synchronized (ShopScene.class) { numberOfExistingInstances--; }
		super.finalize();
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
	}

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		// The back key is handled only when the last touch is at least 200 old by getLastTouchAge,
		// so a touch that just happened does not combine with a back press.
		boolean ret = false;
		// If back is pressed
		if ((CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			// go back
			for (CCNode childNode : children_) {
				// Every Popup child is told to remove itself before the scene is popped.
				if (childNode instanceof Popup) {
					((Popup) childNode).removePopup();
				}
			}
			leaveShopScene();
			ret = true;
		}
		return ret;
	}

	@Override
	public void onExit() {
		super.onExit();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		FlurryAgent.logEvent("ShopScene");
	}

	public static void leaveShopScene() {
		CCDirector.sharedDirector().popScene();
	}

	@Override
	public void init() {
		super.init();

		// Clears any earlier children so a repeated init does not stack a second copy of every
		// node.
		removeAllChildrenWithCleanup(true);

		// -1 matches no case in onTouchEnded, so touches do nothing until onItemChanged sets an
		// index.
		focusedItem = -1;
		ShopItem.initShopItems();
		createStaticItems();
		createCarousel();
	}

	private void createCarousel() {
		// Starts at seven boards and drops one per disabled feature; with only ads disabled there
		// are six slots.
		int itemsMax = 7;
		if (!Main.hasSponsorpay)
			itemsMax--;
		if (!Main.showAds)
			itemsMax--;
		items = new CCSprite[itemsMax];

		// area in which a touch triggers the focused item
		itemRect.set(Tb.w * 0.25f,
				Tb.h * 0.25f,
				Tb.w * 0.5f,
				Tb.h * 0.5f);

		int index = 0;
		for (int i = 0; i < 7; i++) {

			// correctedIndex picks the ShopItem label and icon; with ads disabled, loop step 6
			// reuses entry 4.
			int correctedIndex = i;
			if (!Main.hasSponsorpay) {
				if (i == 6)
					correctedIndex = 6;
			}
			if (!Main.showAds) {
				if (i == 6)
					correctedIndex = 4;
			}

			// Create Board
			CCSprite itemBoard = CCSprite
					.spriteWithSpriteFrameName("pickupscreen_shop_box.png");
			itemBoard.setScale(ITEMBOARD_SCALE);

			// Create top Label
			CCLabelTTF labelTop = ShopItem.labelsTop.get(correctedIndex);
			// Labels narrower than a fifth of the screen sit at 85% of board height, wider ones
			// slightly lower at 83%.
			if (labelTop.contentSize().width < Tb.w * 0.2f)
				labelTop.setPosition(
						itemBoard.contentSize().width / 2 * 0.96f,
						itemBoard.contentSize().height
								* 0.85f);
			else
				labelTop.setPosition(
						itemBoard.contentSize().width / 2 * 0.96f,
						itemBoard.contentSize().height
								* 0.83f);
			itemBoard.addChild(labelTop, Z_SHOPITEM);

			// "Get it"-Sign
			CCSprite getItSign = CCSprite
					.spriteWithSpriteFrameName("pickupscreen_shop_pricebox_1.png");
			// Bottom-centre anchor makes the sign rise from 20 units above the board's bottom
			// edge.
			getItSign.setAnchorPoint(0.5f, 0.0f);
			getItSign.setPosition(itemBoard.contentSize().width / 2 - 2f, 20f);
			itemBoard.addChild(getItSign);
			getItSign.setRotation(0f);

			// "Get it"-Label on Sign
			LabelTTF labelGetIt = Tb.getLabel(
					ResHandler.getString(R.string.SHOP_SCENE_GET_IT),
					Tb.w, "fonts/TCCEB.TTF",
					19,
					new CCTypes.ccColor3B(255, 249, 169));
			labelGetIt
					.setPosition(getItSign.contentSize().width / 2,
							getItSign.contentSize().height / 2);
			labelGetIt.setColor(new CCTypes.ccColor3B(80, 0, 0));
			getItSign.addChild(labelGetIt);
			// Icon
			itemBoard.addChild(ShopItem.icons.get(correctedIndex));

			// Both flags true keeps all seven boards; sponsorpay only skips step 4; ads only skips
			// step 6; each case fills six or seven slots in order.
			if ((Main.hasSponsorpay && i != 4) || (Main.showAds && i != 6)) {
				// add item to array
				items[index] = itemBoard;
				index++;
			}

		}

		// create carousel
		carousel = BDWidgetCarousel.createWithItems(0, CCDirector
				.sharedDirector().winSize(), items);

		// rotate the carousel
		CCNode carouselRotation = CCNode.node(CCNode.class);
		// The wrapper node tilts the carousel by -5 degrees, the same tilt used for the title and
		// description.
		carouselRotation.setRotation(-5);
		addChild(carouselRotation);

		// position carousel and add
		carouselRotation.setPosition(15f, 0f);
		carouselRotation.addChild(carousel);
		carousel.setPosition(Tb.w * 0.5f,
				Tb.h * 0.51f);
		// The carousel opens on page 4, and onItemChanged maps that page number to a shop index.
		carousel.setPage(4);
	}

	private void createStaticItems() {
		// BACKGROUND
		CCNode bg = CCSprite.spriteWithSpriteFrameName("pickupscreen_background.png");
		bg.setPosition(Tb.w * 0.5f,
				Tb.h * 0.5f);
		// Scales the background by the factor Tb derives from its content size so it fits the
		// screen width.
		bg.setScale(Tb.calculateScaleXFactorForContentSize(bg
				.contentSize()));
		addChild(bg, Z_BG);

		// Title
		LabelTTF labelTitle;
		LabelTTF labelTitleShadow;
		// Russian uses a separate font file; both branches otherwise build the same title and
		// shadow.
		if (Main.isRussian) {
			labelTitle = LabelTTF.labelWithString(
					ResHandler.getString(R.string.SHOP_SCENE_TITLE) + " ",
					Tb.w, Paint.Align.CENTER,
					"fonts/RuslanDisplay.ttf",
					27,
					new CCTypes.ccColor3B(113, 43 , 0));
			labelTitleShadow = LabelTTF.labelWithString(
					ResHandler.getString(R.string.SHOP_SCENE_TITLE) + " ",
					Tb.w, Paint.Align.CENTER,
					"fonts/RuslanDisplay.ttf",
					27);
		} else {
			labelTitle = LabelTTF.labelWithString(
					ResHandler.getString(R.string.SHOP_SCENE_TITLE) + " ",
					Tb.w, Paint.Align.CENTER,
					"fonts/PermanentMarker.ttf",
					27,
					new CCTypes.ccColor3B(113, 43 , 0));
			labelTitleShadow = LabelTTF.labelWithString(
					ResHandler.getString(R.string.SHOP_SCENE_TITLE) + " ",
					Tb.w, Paint.Align.CENTER,
					"fonts/PermanentMarker.ttf",
					27);
		}

		labelTitle.setColor(new CCTypes.ccColor3B(255, 204, 0));
		labelTitle.setRotation(-5f);
		labelTitle.setAnchorPoint(0.0f, 1.0f);
		addChild(labelTitle, Z_BG);

		labelTitleShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
		labelTitleShadow.setOpacity(50);
		// The shadow is a child at z -1, offset 2 right and 5 down from the title's centre, so it
		// moves and rotates with it.
		labelTitleShadow.setPositionInPixels(labelTitle.contentSize().width/2 + 2,labelTitle.contentSize().height/2 - 5);
		labelTitle.addChild(labelTitleShadow, -1);

		// animate
		BDAnimation anim = new BDAnimation(labelTitle, 10,
				Tb.h - 22);
		anim.doPlayWipeSound = true;
		anim.slideIn(Tb.w, Tb.h + 25,
				0, true);

		// BACKGROUND FOR LAYERS
		CCSprite bgItems = CCSprite
				.spriteWithSpriteFrameName("pickupscreen_shop_background.png");
		addChild(bgItems, Z_BG);
		bgItems.setScaleY(1.4f);
		bgItems.setScaleX(0.9f);
		bgItems.setRotation(85f);
		bgItems.setPosition(Tb.w / 2,
				Tb.h * 0.58f);

		// BACKGROUND FOR DESCRIPTION
		CCSprite bgDescription = CCSprite
				.spriteWithSpriteFrameName("pickupscreen_shop_background.png");
		addChild(bgDescription, Z_BG);
		bgDescription.setScaleX(0.4f);
		bgDescription.setScaleY(1.4f);
		bgDescription.setRotation(85f);
		bgDescription.setPosition(Tb.w / 2, 45f);

		// LABEL FOR DESCRIPTION
		CGGeometry.CGSize descriptionSize = new CGGeometry.CGSize();
		descriptionSize.set(Tb.w*0.5f, 40f);
		labelDescription = Tb.getLabel(" ", descriptionSize, "fonts/PassionOne-Bold.ttf",
				18);
		labelDescription.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
		addChild(labelDescription);
		labelDescription.setRotation(-5f);
		labelDescription.setPositionInPixels(Tb.w * 0.53f,
				48f);
		BDAnimation.plopIn(labelDescription);

		// //////////////////////////////////////////////////////////////////
		// BUTTONS

		// create exit button
		CCSprite buttonExitNormal = CCSprite
				.spriteWithSpriteFrameName("screens_button_back.png");
		CCSprite buttonExitSelected = CCSprite
				.spriteWithSpriteFrameName("screens_button_back_pushed.png");
		// The target method is passed by name as "onClickExit", so renaming that method means
		// changing this string too.
		CCMenuItem.CCMenuItemImage buttonExit = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(
				buttonExitNormal, buttonExitSelected, ShopScene.this,
				"onClickExit");
		buttonExit.setScale(0.9f);
		buttonExit.setAnchorPoint(0f, 0f);
		buttonExit.setPosition(-18f, -18f);

		// Create menu
		CCMenu menu = CCMenu.menuWithItems(CCMenu.class, buttonExit);

		// MENU position
		menu.setPosition(0, 0);
		addChild(menu, Z_MENU);
	}

	/**
	 * Turns the carousel page number into an index for setDescriptionText and onTouchEnded. The
	 * default is page minus one, so page 1 gives index 0.
	 */
	public static void onItemChanged(int item_index) {
		Sound.startRandomSound(Sound.soundpoolButtonSounds);

		focusedItem = item_index - 1;

		// fix the index of the selected item due to missing sponsorpay button
		if (Main.hasSponsorpay && Main.showAds) {
			switch (item_index) {
			case 5:
				focusedItem  = 4;
				break;
			case 6:
				focusedItem  = 5;
				break;
            case 7:
				focusedItem  = 6;
				break;
			}
		} else {
			// Sponsorpay only: page 5 gives 5 and page 6 gives 4. Ads only: page 5 gives 6.
			if (Main.hasSponsorpay) {
				switch (item_index) {
				case 5:
					focusedItem  = 5;
					break;
	            case 6:
					focusedItem  = 4;
					break;
				}
			} else if (Main.showAds) {
				switch (item_index) {
				case 5:
					focusedItem  = 6;
					break;
				}
			}
		}
		
		// Without sponsorpay, page 6 always ends up at index 6, overriding the branch above.
		if (!Main.hasSponsorpay){
            if(item_index==6)
            	focusedItem  = 6;
		}
		if(!Main.showAds)
			if(focusedItem ==4)
				focusedItem  = 4;
		setDescriptionText(focusedItem);
	}

	/**
	 * A null description shows as an empty string rather than being passed to the label.
	 */
	private static void setDescriptionText(int itemIndex) {
		if (ShopItem.descriptions.get(itemIndex) == null)
			labelDescription.setString("");
		else
			labelDescription.setString(ShopItem.descriptions.get(itemIndex));
	}

	public void onClickExit() {
		HapticLayerPlayer.createWithEffectId(5, 0, 0f).play();
		Sound.startRandomSound(Sound.soundpoolButtonSounds);
		leaveShopScene();
	}

	/**
	 * The touch is converted from view to GL coordinates so it can be compared with itemRect,
	 * which is in scene units.
	 */
	public static void onTouchEnded(UITouch touch) {
		CGGeometry.CGPoint touchPoint = touch.locationInView();
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);

		// check if an item was clicked
		if (carousel.handleItemClick) {
			// check the touched area
			if (CGGeometry.CGRectContainsPoint(itemRect, touchPoint)) {
				// Indices 0 to 3 buy the money packs, 4 opens the offer wall, 5 buys the
				// unlock-all item, and 6 shows popup 4.
				switch (focusedItem) {
				case 0:
					Main.instance.iapHelper.requestPurchase("buy_money_01", "BD");
					break;
				case 1:
					Main.instance.iapHelper.requestPurchase("buy_money_02", "BD");
					break;
				case 2:
					Main.instance.iapHelper.requestPurchase("buy_money_03", "BD");
					break;
				case 3:
					Main.instance.iapHelper.requestPurchase("buy_money_04", "BD");
					break;
				case 4:
					SponsorPayHelper.sponsorPayOfferWall();
					break;
				case 5:
					// Counts entries in Game.unlockedItems whose value is true; at five or more,
					// the unlock purchase is replaced by a toast.
					Iterator<String> iter = Game.unlockedItems.keySet().iterator();

					unlockedPowerups = 0;
					while (iter.hasNext()) {
						String next = iter.next();
						if (Game.unlockedItems.get(next) == true) {
							unlockedPowerups++;
						}
					}

					if (unlockedPowerups >= 5) {
						// Toast is a UI widget, so it is shown through runOnUiThread, not from the
						// thread that handles touches.
						Main.instance.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(Main.instance,
										"All powerups already unlocked!",
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						Main.instance.iapHelper.requestPurchase(
								"unlock_all_pickups", "BD");
					}
					break;
				case 6:
					Popup.showPopup(4);
					break;
				}
			}
		}
	}

}

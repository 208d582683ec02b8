/*
 * Runs the pickup shop that is shown before a level starts. init builds twelve price-sorted item
 * boxes in a tilted vertical scroll list, a layer of crates that hold the pickups bought for the
 * next level, and a button menu. It then either charges for a newly unlocked pickup, puts leftover
 * pickups into crates, or spends money on random cheap items. Each frame, update slides the intro
 * words out, polls checkSponsorPay, rechecks availability when the static itemUnlocked flag is
 * raised, and counts the money label up when money is pending. next hands the crate contents to
 * ObjectLayer and starts the level; back sells every crate and leaves by game mode.
 */
package com.hg.bulldozer.scenes;

import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.objects.BuyableItem;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.BDScrollLayerV;
import com.hg.bulldozer.utils.Crate;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.SponsorPayHelper;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Children are layered by z: full-screen background at -10, money line at -1, crate layer at 0,
 * scroll background at 1, the rotated scroll list at Z_OBJECTS and the button menu at Z_HUD on
 * top.
 */
public class PowerUpSelection extends CCScene {
	// ########################################################################
	// Public Constants
	// ########################################################################
	public static final float SCROLL_LAYER_X_OFFSET = 0.0f;
	public static final int Z_OBJECTS = 10;
	public static final int Z_HUD = 20;
	public static final int Z_BACKGROUND = 0;
	/**
	 * Used as the z order of the three intro words inside crateLayer, so they draw above the
	 * crates there.
	 */
	public static final int BUY_LABEL_DRAWHEIGHT = 2000;
	public static final int SCROLL_ITEMS = 12;
	
	// ########################################################################
	// Private Constants
	// ########################################################################
	private static final float CHECK_BUYLABEL_DELAY = 1.5f;

	/**
	 * Seconds between checkSponsorPay polls in update; the timer must pass this strictly and then
	 * restarts from zero.
	 */
	private static final float CHECK_SPONSORPAY_DELAY = 5.0f;

	/**
	 * Scales the count-up rate so the whole pending amount is shown in about one second. For
	 * example, 600 pending at dt 0.016 gives steps of 9, so about 67 frames.
	 */
	private static final float MONEY_INCREASE_FACTOR = 1.0f;

	/**
	 * Set by the constructor and cleared by cleanup, so getInstance returns the newest scene or
	 * null once it is cleaned up.
	 */
	private static PowerUpSelection instance;

	// ########################################################################
	// Members
	// ########################################################################
	// Other
	public static int numberOfExistingInstances = 0;
	/**
	 * Free places are searched in list order, so each purchase lands in the lowest-index empty
	 * crate. next and back both empty this list.
	 */
	public ArrayList<Crate> crates = new ArrayList<Crate>();
	public int numberOfCrates = 0;
	/**
	 * Holds SCROLL_ITEMS entries, and createBuyableItems fills exactly indices 0 to 11. Adding an item
	 * means raising SCROLL_ITEMS too.
	 */
	public BuyableItem[] items = new BuyableItem[SCROLL_ITEMS];
	private int crateCounter = 0;
	/**
	 * Box sprites where sprites[i] always carries items[i]; sortPickups swaps both arrays together
	 * to keep that pairing.
	 */
	public CCSprite[] sprites = new CCSprite[SCROLL_ITEMS];
	/**
	 * One wrapper layer per box, built after sorting, so the scroll order is highest price first.
	 */
	private CCLayer[] layers = new CCLayer[SCROLL_ITEMS];
	/**
	 * Turned by -100 degrees while each box inside is turned by 90, so the boxes end up at -10 and
	 * match scrollBackground's -10.
	 */
	private CCNode rotatorNode = CCNode.node(CCNode.class);
	private BDScrollLayerV scrollLayer = new BDScrollLayerV();
	/**
	 * next reports this flag to analytics. It starts true and sellItem sets it to false.
	 */
	public boolean wasChanged = true; // whether something changed in the selection
	public CCSprite scrollBackground;
	/**
	 * Set when leftover pickups were placed in crates. It stops init from making random purchases.
	 */
	private boolean thereAreUnusedPickups = false;
	//money IncreaseMoney
	private static int increaseMoney = 0;
	//check if one item was unlocked
	public static boolean itemUnlocked = false; 
	/**
	 * Pickup type to price. initPrices fills it, and it must have run before newPickupUnlocked
	 * reads it.
	 */
	public static HashMap<Integer, Integer> prices = new HashMap<Integer, Integer>();
	/**
	 * Amount still left to show in the count-up. Zero means no count-up is running, which update
	 * relies on to avoid starting a second one.
	 */
	private int moneyCounter = 0;

	// Labels
	CCLabelAtlas moneyLabel;

	/**
	 * Holds the crates and the three intro words; the whole layer is tilted by 10 degrees.
	 */
	private CCLayer crateLayer;

	//counting instances
	public static int instances = 0;

	// ########################################################################
	// Working Members
	// ########################################################################
	private static final float OFFSET_BETEEN_SCROLLITEMS = -10.0f;
	private CCMenu menuNavigation;

	/**
	 * -1 means none. Any other type makes init charge that pickup's price and put it in crate 0
	 * instead of making random purchases.
	 */
	public static int newUnlockedPickup = -1;
	
	/**
	 * May be null. Each entry is placed in the next free crate during init.
	 */
	private Vector<Integer> unusedPickups;
	
	/**
	 * Captured in init before any automatic purchase, so it reflects the money the player came
	 * back with.
	 */
	private int moneyBeforeRandomBuys; // to check if he has less than 2000 $ for the sponsorpay interstitial
	
	private float checkSponsorPayTimer = 0;
	
	/**
	 * 1 from the end of init until animBuyPanel slides the words out and sets it to 0, which stops
	 * update calling it.
	 */
	private int state = 0;
	
	/**
	 * Total time shown so far for the intro words. It is not reset after they leave.
	 */
	private float checkbuyLabelTimer = 0;
	
	/**
	 * The three words slide in from the right and later out to the left, one after another.
	 */
	private CCSprite prepareSprite;
	private CCSprite forSprite;
	private CCSprite battleSprite;

	/**
	 * Constructor
	 */
	private PowerUpSelection(Vector<Integer> unusedPickups) {
		// Both counters go up here and down again in finalize; numberOfExistingInstances is
		// changed only under the class lock.
		instances++;
		synchronized (PowerUpSelection.class) { numberOfExistingInstances++; }
		
		// Assigned before init, so getInstance already returns this scene while init builds it.
		instance = this;
		// Must be stored before init, which reads it to fill crates.
		this.unusedPickups = unusedPickups;
		init();
		Main.logInstances();
	}

	/**
	 * The constructor is private, so this is the only way to create the scene.
	 */
	public static PowerUpSelection createPowerUpSelection(Vector<Integer> unusedPickups) {
		return new PowerUpSelection(unusedPickups);
	}

	// ########################################################################
	// Methods
	// ########################################################################
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
	}

	/**
	 * Acts only when the last touch is at least 200 old. The back key first removes every Popup
	 * child and then runs back. It returns true even when back skips its work inside the 800 ms
	 * guard, so the key is still consumed.
	 */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				for(CCNode n : children_){
					if(n instanceof Popup){
						((Popup)n).removePopup();
					}
				}
				back(null);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Static, so an amount can be added while no scene exists. Calls add up, and update starts the
	 * count-up once the amount is non-zero.
	 */
	public static void increaseMoneyNextEnter(int money){
		increaseMoney += money;
	}
	
	public void increaseMoney(float dt){
		// The first tick of a run takes the whole pending total as the amount left to show.
		if(moneyCounter == 0){
			moneyCounter = increaseMoney;
		}
		
		// The cast truncates, so a tiny amount or a short frame is raised to a step of 1 and the
		// count still moves on that tick.
		int moneyDif = Math.max(1, (int)(increaseMoney*dt*MONEY_INCREASE_FACTOR));
		boolean endIt = false;
		// A step at least as big as what remains ends the count. The shown value is then exactly
		// PC.getMoney(), since moneyCounter and moneyDif cancel.
		if(moneyDif >= moneyCounter){
			moneyDif = moneyCounter;
			endIt = true;
		}else{
			moneyCounter -= moneyDif;
		}
		// The label shows the money minus what remains. For example, with 1500 held and 500
		// pending at dt 0.1: steps of 50, first 1500-450+50=1100, then 1150, and finally 1500.
		int newMoney = PC.getMoney() - moneyCounter + moneyDif;
		moneyLabel.setString("$" + newMoney);
		
		
		if(endIt){
			moneyCounter = 0;
			// Clearing the static amount keeps update from scheduling the count-up again.
			increaseMoney = 0;
			unschedule("increaseMoney");
			refreshPriceGraphics();
		}
		
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		FlurryAgent.logEvent("PowerupSelectionScene");
		
		// Delays the check half a second past the transition. showBroke unschedules itself, so it
		// runs once per enter.
		schedule("showBroke", 0.5f);
	}
	
	/**
	 * Acts only after returning from a game (Main.wasInGame). With ads on and billing present, it
	 * shows the interstitial under 2000 and otherwise popup 4 one time in three. Without ads, it
	 * needs 2000 or less and billing, then shows popup 3 one time in three. Each branch that acts
	 * clears wasInGame first. The popups and interstitial are posted with runOnUiThread so they
	 * run on Android's UI thread.
	 */
	public void showBroke(float dt) {
		if(Main.showAds){
			if (Main.wasInGame && !Main.isNoBilling) {
				Main.wasInGame = false;
				if (this.moneyBeforeRandomBuys < 2000) {
					Main.instance.runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							SponsorPayHelper.sponsorPayInterstitial();
						}
					});
				} else if (Tb.rand.nextInt(3) == 0) {
					Main.instance.runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							Popup.showPopup(4);
						}
					});
				}
			}
		}else{
			if (Main.wasInGame) {
				if (moneyBeforeRandomBuys <= 2000 && !Main.isNoBilling) {
					Main.wasInGame = false;

					if (Tb.rand.nextInt(3) == 0) {
						Main.instance.runOnUiThread(new Runnable() {				
							@Override
							public void run() {
								Main.wasInGame = false;
								Popup.showPopup(3);
							}
						});
					}
				}
			}
		}						
		unschedule("showBroke");
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Runs on every enter, including the return from the pushed ShopScene, so pickups unlocked
		// there appear at once.
		if(Main.instance.pickupsAreUnlocked){
			for (BuyableItem item : items) {
				item.unlock(); //unlock all pickups
			}
		}
		
		// Music is restarted only when nothing is playing. Recording it as current lets later
		// enters see it playing and leave it alone.
		if (Sound.currentBackgroundMusic == null
				|| !Sound.currentBackgroundMusic.isPlaying()) {
			Sound.stopSound(Sound.menu_loop);
			Sound.startSound(Sound.menu_loop);
			Sound.currentBackgroundMusic = Sound.menu_loop;
		}

	}

	@Override
	public void onExit() {
		super.onExit();
	}

	@Override
	public void init() {
		super.init();

		// The player is saved before anything on this screen can change the money.
		Savegame.savePlayer();
		
		Main.instance.checkSponsorPay();
		Savegame.loadIAppStuff();

		CCSprite background = CCSprite.spriteWithSpriteFrameName("pickupscreen_background.png");
		background.setAnchorPoint(0.5f, 0.5f);
		background.setPosition(Tb.w / 2.0f,
				Tb.h / 2.0f);
		background.setScale(Tb
				.calculateScaleXFactorForContentSize(background
						.contentSize()));

		this.addChild(background, -10);

		CCSprite[] pictures = new CCSprite[SCROLL_ITEMS];
		LabelTTF[] topLabel = new LabelTTF[SCROLL_ITEMS];
		LabelTTF[] descriptionLabel = new LabelTTF[SCROLL_ITEMS];

		// The boxes must exist before createBuyableItems, which builds each item onto sprites[i].
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = CCSprite
					.spriteWithSpriteFrameName("pickupscreen_shop_box.png");
		}

		// Sorting must follow creation and come before the wrapper layers are built, because the
		// layers take the boxes in array order.
		createBuyableItems(pictures, topLabel, descriptionLabel);
		sortPickups();

		for (int i = 0; i < SCROLL_ITEMS; i++) {
			layers[i] = CCLayer.node(CCLayer.class);
			layers[i].addChild(sprites[i], 0);
			sprites[i].setRotation(90f);
		}

		// ****************************
		// ** Navigation and Buttons **
		// ****************************
		CCSprite backButtonSprite = CCSprite
				.spriteWithSpriteFrameName("screens_button_back.png");
		CCSprite backButtonSpritePushed = CCSprite
				.spriteWithSpriteFrameName("screens_button_back_pushed.png");
		// The menu calls the method named "back" on this scene. back, next, onClickGoToShop and
		// cheat must keep their names for their buttons to work.
		CCMenuItem.CCMenuItemImage backButton = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(backButtonSprite,
				backButtonSpritePushed, this, "back");
		backButton.setScale(0.9f);
		backButton.setAnchorPoint(0.0f, 0.0f);
		// The negative offset pushes the button partly past the bottom-left corner. The play
		// button mirrors it at the bottom-right with anchor (1,0) and Tb.w+18.
		backButton.setPosition(-18f, -18f);

		CCSprite startButtonSprite = CCSprite
				.spriteWithSpriteFrameName("screens_button_play.png");
		CCSprite startButtonSpritePushed = CCSprite
				.spriteWithSpriteFrameName("screens_button_play_pushed.png");
		CCMenuItem.CCMenuItemImage startButton = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(startButtonSprite,
				startButtonSpritePushed, this, "next");
		startButton.setScale(0.9f);
		startButton.setAnchorPoint(1.0f, 0.0f);
		startButton.setPosition(Tb.w + 18f, -18f);

		crateLayer = CCLayer.node(CCLayer.class);

		// Crates must exist before the leftover-pickup loop and the random purchases, which both
		// look up a free crate.
		Crate.crateCreator(crateLayer, 5); // creates 5 crates

		this.addChild(crateLayer, 0);
		crateLayer.setPosition(Tb.h, -15.0f);
		crateLayer.setRotation(10);

		// *************************
		// **** Money and Shop *****
		// *************************
		CCSprite bgMoneyLine = CCSprite
				.spriteWithSpriteFrameName("pickupscreen_market_line.png");
		bgMoneyLine.setRotation(10);
		bgMoneyLine.setAnchorPoint(1.0f, 0.5f);
		bgMoneyLine.setPositionInPixels(Tb.w + 65f,
				Tb.h - 75f);
		this.addChild(bgMoneyLine, -1);

		// Atlas font with 20x32 glyph cells whose character map starts at '$'.
		moneyLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class,
				"$" + PC.getMoney(),
				"fonts/pickupscreen_moneyfont.png", 20, 32, '$');
		moneyLabel.setAnchorPoint(0.5f, 0.5f);
		moneyLabel.setPosition(250, 47);
		bgMoneyLine.addChild(moneyLabel);
		
		BDAnimation animMoney = new BDAnimation(moneyLabel, 250f, 47f);
		animMoney.slideInTimeSlowPart /= 2.0f;
		animMoney.slideIn(-moneyLabel.contentSize().width, 60f, .3f, false);

		if (!Main.isNoBilling) {
			CCMenuItem.CCMenuItemImage moneyLabelTriggerToShopScene;
			// An invisible button with empty sprites, sized to 30% of the width and 20% of the
			// height and anchored at its top-left at (0.7w, h). It makes the top-right corner
			// around the money line open the shop as well.
			moneyLabelTriggerToShopScene = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(
					CCSprite.node(CCSprite.class),
					CCSprite.node(CCSprite.class),
					this, "onClickGoToShop");

			CGGeometry.CGSize size = new CGGeometry.CGSize();
			size.set(Tb.w * 0.3f,
					Tb.h * 0.2f);
			moneyLabelTriggerToShopScene.setContentSize(size);
			moneyLabelTriggerToShopScene.setAnchorPoint(0.0f, 1.0f);
			moneyLabelTriggerToShopScene.setPosition(
					Tb.w * 0.7f, Tb.h);

			CCSprite buttonShopNormal = CCSprite
					.spriteWithSpriteFrameName("pickupscreen_market_button.png");
			CCSprite buttonShopPushed = CCSprite
					.spriteWithSpriteFrameName("pickupscreen_market_button_pushed.png");

			CCMenuItem.CCMenuItemImage buttonShop;
			buttonShop = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(buttonShopNormal,
					buttonShopPushed, this, "onClickGoToShop");

			buttonShop.setRotation(15);

			buttonShop.setPosition(Tb.w - 50.0f,
					Tb.h - 54.0f);
			
			BDAnimation anim = new BDAnimation(buttonShop, buttonShop.position.x, buttonShop.position.y);
			anim.plopInAndPulse();

			// The cheat button is an empty image enlarged 20 times, and it is added only when
			// Main.activateCheat is set.
			if(Main.activateCheat){
				CCSprite cheatButtonSprite = CCSprite.spriteWithFile("empty.png");
				CCMenuItem.CCMenuItemImage cheatButton = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(cheatButtonSprite , cheatButtonSprite, this, "cheat");
				cheatButton.setAnchorPoint(0, 0);
				cheatButton.setContentSize(cheatButton.contentSize().width * 20f, cheatButton.contentSize().height * 20);
				cheatButton.setPosition(Tb.w / 2.0f,
						cheatButton.contentSize().height / 2.0f);
	
				menuNavigation = CCMenu.menuWithItems(CCMenu.class, startButton,
						backButton, buttonShop, cheatButton, moneyLabelTriggerToShopScene);
			}else{
				menuNavigation = CCMenu.menuWithItems(CCMenu.class, startButton,
						backButton, buttonShop, moneyLabelTriggerToShopScene);
			}
		} else
			menuNavigation = CCMenu.menuWithItems(CCMenu.class, startButton,
					backButton);

		this.addChild(menuNavigation, Z_HUD);
		menuNavigation.setPosition(0.0f, 0.0f);
		menuNavigation.setAnchorPoint(0.0f, 0.0f);

		// **********************
		// ****** Background ****
		// **********************
		scrollBackground = CCSprite
				.spriteWithSpriteFrameName("pickupscreen_shop_background.png");
		this.addChild(scrollBackground, 1);
		scrollBackground.setRotation(-10);
		scrollBackground.setAnchorPoint(1.0f, 0.0f);
		scrollBackground.setPosition(250f, 0f);

		// **********************
		// *** Scroll Objects ***
		// **********************
		scrollLayer.initWithLayers(
				layers,
				(int) (Tb.w
						- sprites[0].contentSize().height - OFFSET_BETEEN_SCROLLITEMS));

		// The scroll layer was just given the sorted layers and Tb.w minus the box height minus
		// OFFSET_BETEEN_SCROLLITEMS. The box height is used because the boxes are turned; for
		// example, 800 wide and 200 high gives 610.
		rotatorNode.addChild(scrollLayer, 0);
		this.addChild(rotatorNode, Z_OBJECTS);
		rotatorNode.setRotation(-100.f);
		rotatorNode.setPosition(120f, Tb.h / 1.8f);

		if(unusedPickups != null){
			for (Integer i : unusedPickups) {
				// Each leftover pickup goes into the lowest free crate and is not charged.
				crates.get(checkFreePlaces()).setType(i, false); // set the added pickup
				thereAreUnusedPickups = true;
			}
		}

		// A random average scroll speed from 1700 to 2499.
		scrollLayer.setAverageSpeed(Tb.rand.nextInt(800) + 1700);
		scrollLayer.setIsInPerfectPosition(false);
		scrollLayer.setShowPagesIndicator(false);
		
		// Price graphics are refreshed before the money snapshot and any purchase.
		refreshPriceGraphics();
		this.scheduleUpdate();
		moneyBeforeRandomBuys = PC.getMoney();
		
		// A newly unlocked pickup takes priority. Random purchases happen only when there is no
		// unlocked pickup and no leftover.
		if(newUnlockedPickup != -1){
			newPickupUnlocked();
		}else if(!thereAreUnusedPickups) buyRandomStuff();
		
		prepareSprite = CCSprite.spriteWithSpriteFrameName("pickupscreen_text_prepare.png");
		forSprite = CCSprite.spriteWithSpriteFrameName("pickupscreen_text_for.png");
		battleSprite = CCSprite.spriteWithSpriteFrameName("pickupscreen_text_battle.png");
		
		crateLayer.addChild(prepareSprite, BUY_LABEL_DRAWHEIGHT);
		crateLayer.addChild(forSprite, BUY_LABEL_DRAWHEIGHT);
		crateLayer.addChild(battleSprite, BUY_LABEL_DRAWHEIGHT);
		
		// The three words stack at 60%, 40% and 20% of the height, with start delays of 0.1, 0.3
		// and 0.5 seconds.
		BDAnimation slideBuyLabelInP = new BDAnimation(prepareSprite, Tb.w * 0.1f, Tb.h * 0.6f);
		BDAnimation slideBuyLabelInF = new BDAnimation(forSprite, Tb.w * 0.1f, Tb.h * 0.4f);
		BDAnimation slideBuyLabelInB = new BDAnimation(battleSprite, Tb.w * 0.1f, Tb.h * 0.2f);
		slideBuyLabelInP.slideIn(Tb.w*2.f, Tb.h * 0.4f, 0.1f, false);
		slideBuyLabelInF.slideIn(Tb.w*2.f, Tb.h * 0.4f, 0.3f, false);
		slideBuyLabelInB.slideIn(Tb.w*2.f, Tb.h * 0.4f, 0.5f, false);
		state = 1;
	}
	
	/**
	 * Charges the mapped price and places the pickup in crate 0 whatever that crate holds. buyItem
	 * then shows the new balance.
	 */
	private void newPickupUnlocked(){
		PC.setMoneyUpdate(-prices.get(newUnlockedPickup));
		buyItem(newUnlockedPickup);
		refreshPriceGraphics();
		crates.get(0).setType(newUnlockedPickup, true); // set the added pickup
	}
	
	/**
	 * Runs only with at least 1000. It picks random available items priced 1000 or less and buys
	 * them while 1000 or more remains, with at most five buy calls. For example, 2600 spends 1000,
	 * 450 and 350, which leaves 800 and stops.
	 */
	private void buyRandomStuff() {
		boolean running = PC.getMoney() >= 1000 ? true : false;
		int tries = 5;
		while(running){
			BuyableItem item;
			// find an item less or equal to the max Price
			do{
				item = items[Tb.rand.nextInt(items.length)];
			}while(item.getPrice() > 1000 || !item.available);
			
			buy(item);

			// buy returns without spending when no crate is free, so tries is what ends the loop
			// in that case.
			if(PC.getMoney() >= 1000 && --tries != 0)
				running = true;
			else running = false;
		}
	}
	
	/**
	 * Adds dt until 1.5 seconds have passed, then slides the three words out with delays of 0, 0.2
	 * and 0.4 and sets state to 0.
	 */
	private void animBuyPanel(float dt){
		if(checkbuyLabelTimer >= CHECK_BUYLABEL_DELAY){
			BDAnimation slideBuyLabelOutP = new BDAnimation(prepareSprite, prepareSprite.position.x, prepareSprite.position.y);
			BDAnimation slideBuyLabelOutF = new BDAnimation(forSprite, forSprite.position.x, forSprite.position.y);
			BDAnimation slideBuyLabelOutB = new BDAnimation(battleSprite, battleSprite.position.x, battleSprite.position.y);
			slideBuyLabelOutP.slideOut(-Tb.w*2.f, Tb.h * 0.4f, 0.0f);
			slideBuyLabelOutF.slideOut(-Tb.w*2.f, Tb.h * 0.4f, 0.2f);
			slideBuyLabelOutB.slideOut(-Tb.w*2.f, Tb.h * 0.4f, 0.4f);
			state = 0;
		}else checkbuyLabelTimer += dt;
	}
	
	@Override
	public void update(float dt){
		super.update(dt);
		if(state != 0){
			animBuyPanel(dt);
		}
		checkSponsorPayTimer += dt;
		if(checkSponsorPayTimer > CHECK_SPONSORPAY_DELAY){
			checkSponsorPayTimer = 0.0f;
			Main.instance.checkSponsorPay();
		}
		// The static flag can be raised from outside; it is cleared here so each unlock is handled
		// once.
		if(itemUnlocked){
			itemUnlocked = false;
			checkUnlockedPickups();
		}
		// Starts the count-up only when none is running; moneyCounter stays non-zero until the run
		// ends.
		if(increaseMoney != 0){ 
			if(moneyCounter == 0){ //no money is currently increasing
				schedule("increaseMoney");
			}
		}
	}
	
	/**
	 * Selection sort by descending price. A later equal price does not replace the current
	 * maximum. The first pass moves the 2000 item from index 7 to index 0 and the 1000 bomb to
	 * index 7.
	 */
	private void sortPickups() { // highest price first 
		for (int i = 0; i < items.length; i++) {
			int maxIndex = i;
			for (int j = maxIndex; j < items.length; j++) {
				if(items[j].getPrice() > items[maxIndex].getPrice()){
					maxIndex = j;
				}
			}
			if(maxIndex != i){ // swap i and maxIndex;
				BuyableItem item = items[i];
				items[i] = items[maxIndex];
				items[maxIndex] = item;
				
				CCSprite sprite = sprites[i];
				sprites[i] = sprites[maxIndex];
				sprites[maxIndex] = sprite;
			}
		}
	}
	
	/**
	 * Keys are the pickup types 100 to 111. Values must match the prices given in createBuyableItems,
	 * since newPickupUnlocked charges from this map.
	 */
	public static void initPrices(){
		// Clearing first drops any keys from an earlier fill.
		prices.clear();
		prices.put(108, 450);
		prices.put(101, 1000);
		prices.put(104, 350);
		prices.put(103, 450);
		prices.put(107, 350);
		prices.put(100, 250);
		prices.put(102, 500);
		prices.put(105, 1000);
		prices.put(106, 2000);
		prices.put(111, 850);
		prices.put(110, 650);
		prices.put(109, 700);
	}
	
	/**
	 * Each item rechecks its own availability, then the price graphics follow the result.
	 */
	public void checkUnlockedPickups(){
		for(BuyableItem item : items){
			item.checkAvailability();
		}
		refreshPriceGraphics();
	}

	/*
	 * Creates the buyable items on the shop box sprites.
	 */
	private void createBuyableItems(CCSprite[] pics, LabelTTF[] labels,
			LabelTTF[] descriptionLabel) {

		// Each item receives its icon, localised name and description, its box, a price and a type
		// code. The types are the same 100 to 111 codes that next logs and prices holds.
		items[0] = BuyableItem.createBuyableItem("pickupicon_bomb.png",
				ResHandler.getString(R.string.PICKUP_BOMB),
				ResHandler.getString(R.string.PICKUP_BOMB_DESCRIPTION),
				sprites[0], 1000, 101);

		items[1] = BuyableItem.createBuyableItem("pickupicon_boost.png",
				ResHandler.getString(R.string.PICKUP_BOOST),
				ResHandler.getString(R.string.PICKUP_BOOST_DESCRIPTION),
				sprites[1], 350, 104);

		items[2] = BuyableItem.createBuyableItem("pickupicon_dynamite.png",
				ResHandler.getString(R.string.PICKUP_DYNAMITE),
				ResHandler.getString(R.string.PICKUP_DYNAMITE_DESCRIPTION),
				sprites[2], 450, 103);

		items[3] = BuyableItem.createBuyableItem("pickupicon_gravity.png",
				ResHandler.getString(R.string.PICKUP_GRAVITY),
				ResHandler.getString(R.string.PICKUP_GRAVITY_DESCRIPTION),
				sprites[3], 350, 107);

		items[4] = BuyableItem.createBuyableItem("pickupicon_power.png",
				ResHandler.getString(R.string.PICKUP_POWER),
				ResHandler.getString(R.string.PICKUP_POWER_DESCRIPTION),
				sprites[4], 250, 100);

		items[5] = BuyableItem.createBuyableItem("pickupicon_timebonus.png",
				ResHandler.getString(R.string.PICKUP_TIMEBONUS),
				ResHandler.getString(R.string.PICKUP_TIMEBONUS_DESCRIPTION),
				sprites[5], 500, 102);

		items[6] = BuyableItem.createBuyableItem("pickupicon_x2.png",
				ResHandler.getString(R.string.PICKUP_X2),
				ResHandler.getString(R.string.PICKUP_X2_DESCRIPTION),
				sprites[6], 1000, 105);

		items[7] = BuyableItem.createBuyableItem("pickupicon_x4.png",
				ResHandler.getString(R.string.PICKUP_X4),
				ResHandler.getString(R.string.PICKUP_X4_DESCRIPTION),
				sprites[7], 2000, 106);
		items[8] = BuyableItem.createBuyableItem("pickupicon_laser.png",
				ResHandler.getString(R.string.PICKUP_LAZER),
				ResHandler.getString(R.string.PICKUP_LAZER_DESCRIPTION),
				sprites[8], 850, 111);

		items[9] = BuyableItem.createBuyableItem("pickupicon_gun.png",
				ResHandler.getString(R.string.PICKUP_GUN),
				ResHandler.getString(R.string.PICKUP_GUN_DESCRIPTION),
				sprites[9], 650, 110);
		
		items[10] = BuyableItem.createBuyableItem("pickupicon_shovel.png",
				ResHandler.getString(R.string.PICKUP_MEGA_DOZER),
				ResHandler.getString(R.string.PICKUP_MEGA_DOZER_DESCRIPTION),
				sprites[10], 700, 109);
		
		items[11] = BuyableItem.createBuyableItem("pickupicon_hover.png",
				ResHandler.getString(R.string.PICKUP_HOVER),
				ResHandler.getString(R.string.PICKUP_HOVER_DESCRIPTION),
				sprites[11], 450, 108);
	}

	// ***************
	// ** Buttons ****
	// ***************

	public void onClickGoToShop() {
		HapticLayerPlayer.createWithEffectId(5, 0, 0).play();
		// The shop is pushed, so this scene stays underneath and runs onEnter again when the shop
		// is popped.
		CCDirector.sharedDirector().pushScene(ShopScene.node(ShopScene.class));
		Sound.startRandomSound(Sound.soundpoolButtonSounds);
	}

	// ***************
	// ** Methods ****
	// ***************
	
	private void refreshPriceGraphics() {		
		// The price graphic depends only on availability: available items get unlockPrice and the
		// rest get lockPrice. It is called after every change to money or availability.
		for (int i = 0; i < items.length; i++) {
			if(items[i].getPrice() <= PC.getMoney() && items[i].available){
				items[i].unlockPrice();
			}else if(items[i].available){
				items[i].unlockPrice();
			}else{
				items[i].lockPrice();
			}
				
		}
	}
	
	/**
	 * Puts the item into a free crate if it is available and affordable.
	 * 
	 * @param item
	 */
	public void buy(BuyableItem item){
		// The checks run in order, and money is charged only after a free crate is found, so a
		// full set of crates never costs anything. An unavailable item is passed to the unlock
		// offer by type. setMoneyUpdate's result decides between placing the item and showing
		// popup 3 when billing is present.
		final int type = item.getType();
		
		if(!item.available) {
			SponsorPayHelper.sponsorPayUnlock(type);
			return;
		}
		
		int freePlace = checkFreePlaces();
		if(freePlace == -1) {
			HapticLayerPlayer.createWithEffectId(3, 0, 0).play();
			return;
		}
		if (PC.setMoneyUpdate(-item.getPrice())) {
			buyItem(type);
			refreshPriceGraphics();			
			crates.get(freePlace).setType(type, false); // set the added pickup
			return; 
		}else{
			if(!Main.isNoBilling){
				Main.instance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Popup.showPopup(3);
					}
				});
			}            
			return;
		}
	}
	
	private void buyItem(int type){
		
		// The type is not used here; the method plays the purchase sound and shows the new
		// balance.
		Sound.startSound(Sound.shopItemBuy);
		moneyLabel.setString("$" + PC.getMoney());
	}

	/**
	 * Refunds the price of the given item type.
	 * 
	 * @param type
	 */
	public void sellItem(int type) {
		// -1 is the empty-crate type (next uses the same check), which gives no sound and no
		// refund. Otherwise the full price of the matching item is refunded; types are unique in
		// items, so one refund is made.
		if(type != -1) {
			Sound.startSound(Sound.shopItemSell);
			for(int i = 0; i < items.length; i++) {
				if(items[i].getType() == type) {
					PC.setMoneyUpdate(items[i].getPrice());
					moneyLabel.setString("$" + PC.getMoney());
					refreshPriceGraphics();
				}
			}
		}
		// Cleared on every call, including the -1 case.
		if (wasChanged)
			wasChanged = false;
	}

	/**
	 * Checks if a crate is free and returns its position in crates or -1 for
	 * all occupied.
	 * 
	 * @return
	 */
	private int checkFreePlaces() {
		// A crate whose checkContent is false counts as free, and the first one found is returned.
		for (int i = 0; i < crates.size(); i++) {
			if (!crates.get(i).checkContent()) {
				return i;
			}
		}
		return -1;
	}

	// ////////////////////
	// Some Buttons ///////
	// ////////////////////
	public void next(Object sender) {
		// Shares an 800 ms guard with back through Main.instance.lastImportentTouch, so a second
		// tap on either button is ignored.
		if (System.currentTimeMillis() - Main.instance.lastImportentTouch < 800)
			return;
		HapticLayerPlayer.createWithEffectId(5, 0, 0).play();
		Main.instance.lastImportentTouch = System.currentTimeMillis();

		Sound.startRandomSound(Sound.soundpoolButtonSounds);

		// The selection is rebuilt from scratch, keeping crate order and repeats.
		ObjectLayer.selectedPickupsFromMenu.clear();
		
		int num = 0; //count bought pickups for flurry
		
		for (int i = 0; i < crates.size(); i++) {
			if (crates.get(i).type != -1) {
				ObjectLayer.selectedPickupsFromMenu.add(crates.get(i).type);
				String pickup = "";
				switch (crates.get(i).type) {
				case 100:
					pickup = "power";
					break;
				case 101:
					pickup = "bomb";
					break;
				case 102:
					pickup = "time";
					break;
				case 103:
					pickup = "dynamite";
					break;
				case 104:
					pickup = "speed";
					break;
				case 105:
					pickup = "x2";
					break;
				case 106:
					pickup = "x4";
					break;
				case 107:
					pickup = "gravity";
					break;
				case 108:
					pickup = "hoverdozer";
					break;
				case 109:
					pickup = "megadozer";
					break;
				case 110:
					pickup = "gun";
					break;
				case 111:
					pickup = "lightsabers";
					break;					
				}
				// pickup stays the initial empty literal when no case matches. An unknown type is
				// still added to the selection but is neither logged nor counted.
				if(pickup != ""){
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("BoughtPickup", pickup);
					FlurryAgent.logEvent("BoughtPickups", parameters);
					num++;
				}
			}
		}
		
		//behavior
		{
			HashMap<String, String> params = new HashMap<String, String>();
			if (wasChanged) {
				params.put("behavior", "changed");
			} else {
				params.put("behavior", "unchanged");
			}
			FlurryAgent.logEvent("PickupSelectionBehavior", params);
		}
		//number
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("BoughtPickupsnumber", ""+num);
		FlurryAgent.logEvent("BoughtPickupsnumbers", parameters);
		
		// Crates are dropped before the level starts, so a later back on this scene has nothing to
		// refund.
		crates.clear();
		Game.startLevel();
	}

	public void back(Object sender) {
		if (System.currentTimeMillis() - Main.instance.lastImportentTouch < 800)
			return;
		HapticLayerPlayer.createWithEffectId(5, 0, 0).play();
		Main.instance.lastImportentTouch = System.currentTimeMillis();

		Sound.startRandomSound(Sound.soundpoolButtonSounds);
		
		// Each crate's clicked handler is run with null before leaving.
		sellAllItems();

		// Mode 0 goes to challenge selection and mode 1 to the tournament. Any other mode leaves
		// this scene in place, though the crates are still cleared.
		if (Game.currentGameMode == 0)
			CCDirector.sharedDirector().replaceScene(ChallengeSelectScene.node(ChallengeSelectScene.class));
		if (Game.currentGameMode == 1){
			CCDirector.sharedDirector().replaceScene(TournamentScene.node(TournamentScene.class));
		}
		crates.clear();
	}
	
	private void sellAllItems(){
		for(Crate crate : crates){
			crate.clicked(null);
		}
	}

	/**
	 * Unlocks every item, adds 1000 and updates the label; the price graphics are not refreshed
	 * here.
	 */
	public void cheat(Object sender ){
		Main.unlockAllItems();
		PC.setMoneyUpdate(1000);
		moneyLabel.setString("$" + PC.getMoney());
	}
	
	public static PowerUpSelection getInstance(){
		return instance;
	}

	/**
	 * Decrements both counters raised in the constructor, with numberOfExistingInstances again
	 * under the class lock.
	 */
	@Override
	protected void finalize() throws Throwable {
		instances--;
		synchronized (PowerUpSelection.class) { numberOfExistingInstances--; }
		super.finalize();
	}

	@Override
	public void cleanup() {
		this.removeAllChildrenWithCleanup(true);
		// Clearing the static reference makes getInstance return null after the scene is torn
		// down.
		instance = null;
		super.cleanup();
	}
	
}

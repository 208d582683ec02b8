/*
 * Builds and runs the opponent picker for challenge mode. The player's own portrait sits on the
 * left and a tilted carousel of three randomly chosen opponents on the right, with a taunt line
 * below and back, play and portrait-change controls. init saves the player and drops the opponent
 * that shares the player's character. It then runs createMenu before createCarousel, because the
 * carousel's description step replaces the label that createMenu makes. The static oldSelection
 * list holds the chosen indices into Game.npcs and links the carousel pages, the description text,
 * the delayed voice clip in update and the enemy handed to the power-up scene.
 */
package com.hg.bulldozer.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;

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
import com.hg.bulldozer.objects.NPC;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.BDWidgetCarousel;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.Tb;
import com.hg.bulldozer.utils.VsSign;

import java.util.ArrayList;

public class ChallengeSelectScene extends CCScene
{
	public static final float ITEMBOARD_SCALE = 0.9f;
	public static final float TRANSITION_DURATION = 1.0f;

	/**
	 * Set to the newest instance by the constructor and cleared in cleanup, so it is null once the
	 * scene has been cleaned up.
	 */
	public static ChallengeSelectScene instance;

	private static final float CHARACTER_SOUND_DELAY = 0.5f;

	public static final int Z_BG = 0;
	public static final int Z_SHOPITEM = 1;
	public static final int Z_MENU = Z_SHOPITEM + 1;

	/**
	 * Voice clip of the focused opponent, held statically so onExit and the next
	 * playCharacterSound can stop it.
	 */
	private static AudioPlayer currentActiveSound;

	/**
	 * Taunt label under the carousel; setDescriptionText replaces it with a new node on every
	 * focus change, so keep no other reference to an old one.
	 */
	private static CCLabelTTF labelOpponent;

	/**
	* Amount of existing instances of this class.
	*/
	public static int numberOfExistingInstances = 0;

	private LabelTTF				labelPlayerXP;
	public BDWidgetCarousel carousel;

	private VsSign vsShield;
	
	/**
	 * One portrait per shown opponent, handed to the carousel; createSelection fills it in the
	 * same order as oldSelection.
	 */
	private CCSprite[] items;
	/**
	 * Touch area for starting the match; static, and set again from the screen size on each
	 * createCarousel call.
	 */
	private static CGGeometry.CGRect itemRect = new CGGeometry.CGRect();

	/**
	 * Indices into Game.npcs of the shown opponents, in carousel order; cleared before every new
	 * pick.
	 */
	private static ArrayList<Integer> oldSelection = new ArrayList<Integer>();
	
	/**
	 * Index into oldSelection of the opponent in focus, not an index into Game.npcs.
	 */
	private int focusedItem;

	/**
	 * These two debounce the voice clip: onItemChanged sets the flag and zeroes the timer, and
	 * update counts the timer up.
	 */
	private static boolean characterChanged = false;
	private static float lastCharacterChangeTime = 0.0f;

	private String preStringReward = ResHandler.getString(R.string.CHARSEL_REWARD);
	private String preStringPlayer = "Your advertisement here!";
	private int reward = 0;

	private Popup warning;
	
	public ChallengeSelectScene()
	{
		instance = this;
		// The count is changed under the class lock here and in finalize, which undoes this
		// increment.
		synchronized (ChallengeSelectScene.class) { numberOfExistingInstances++; }
		Main.logInstances();
	}

	@Override
	protected void finalize() throws Throwable
	{
		synchronized (ChallengeSelectScene.class) { numberOfExistingInstances--; }
		super.finalize();
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode)
	{

	}

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode)
	{
		boolean keyReturn = false;

		// The back key is taken only when the last touch has a reported age of at least 200;
		// otherwise the key is not consumed and false is returned.
		if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200L)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				leaveChallengeSelectToGameModeSelection();
				keyReturn = true;
			}
		}

		return keyReturn;
	}

	@Override
	public void onExit()
	{
		super.onExit();

		// Stop current active sound
		Sound.removeUnnecessarySounds();
		Sound.stopSound(currentActiveSound);
		currentActiveSound = null;
	}

	@Override
	public void onEnter()
	{
		super.onEnter();

		FlurryAgent.logEvent("ChallangeSelectionScene");
	}

	public void leaveChallengeSelectToGameModeSelection()
	{
		CCDirector.sharedDirector().replaceScene(GameModeSelectionScene.node(GameModeSelectionScene.class));
	}

	@Override
	public void init()
	{
		super.init();

		// Player state is saved before anything on screen is built, on every entry to this scene.
		Savegame.savePlayer();

		// reset game mode
		Game.currentGameMode = 0;
		
		// Clears nodes from any earlier init so repeated calls do not stack a second menu.
		removeAllChildrenWithCleanup(true);
		
		// Scans from the end and removes only the first NPC found with the player's character, so
		// that character is never offered as an opponent; if this empties the list, fresh enemies
		// are created below.
		for (int i = Game.npcs.size() - 1; i >= 0; i--)
			if (Game.npcs.get(i).character == Game.player.character)
			{
				Game.npcs.remove(i);
				break;
			}

		focusedItem = 0;

		if (Game.npcs.size() <= 0)
		{
			NPC.createEnemies();
		}
		// createMenu must run first, because createCarousel ends in setDescriptionText, which
		// removes the labelOpponent that createMenu creates.
		createMenu();
		createCarousel(-1);

		// Menu music starts only when nothing is playing, so music carried over from the previous
		// menu keeps going without a restart.
		if (Sound.currentBackgroundMusic == null || !Sound.currentBackgroundMusic.isPlaying())
		{
			Sound.stopSound(Sound.menu_loop);
			Sound.startSound(Sound.menu_loop);
			Sound.currentBackgroundMusic = Sound.menu_loop;
		}

		// Enables update, which plays the delayed voice clip.
		scheduleUpdate();
	}

	public void increment(Object sender)
	{
		// Adds 10000 XP and shows the resulting level.
		PC.setXP(PC.getXP() + 10000);
		labelPlayerXP.setString(" " + Game.player.level);
	}

	public void decrement(Object sender)
	{
		// Removes 50000 XP but clamps at zero, so 30000 XP becomes 0.
		if (PC.getXP() < 50000)
			PC.setXP(0);
		else
			PC.setXP(PC.getXP() - 50000);
		labelPlayerXP.setString(" " + Game.player.level);
	}

	public CCSprite makeNPC(int startPoint)
	{
		CCSprite itemBoard;
		// Opponent art is mirrored horizontally and drawn behind the frame (z -1), centred in it.
		itemBoard = CCSprite.spriteWithSpriteFrameName(Game.npcs.get(startPoint).frameName);
		itemBoard.setScaleX(-1);

		CCSprite imageFrame = CCSprite.spriteWithSpriteFrameName("portrait_frame.png");
		imageFrame.addChild(itemBoard, -1);
		itemBoard.setPosition(imageFrame.contentSize().width * 0.5f, imageFrame.contentSize().height * 0.5f);

		// Name sits 73 above the frame centre, and the reward 75 below it.
		LabelTTF labelNPC = Tb.getLabel(Game.npcs.get(startPoint).name, Tb.w, "fonts/PassionOne-Bold.ttf", 21, new CCTypes.ccColor3B(255, 243, 76));
		imageFrame.addChild(labelNPC);
		labelNPC.setColor(new CCTypes.ccColor3B(126, 71, 0));
		labelNPC.setPosition(imageFrame.contentSize().width * 0.5f, (imageFrame.contentSize().height * 0.5f) + 73f);

		// The non-breaking space keeps the label text and the amount on one line.
		String reward = ResHandler.getString(R.string.LEVELENDSCENE_REWARD) + "\u00a0$" + Integer.toString(Game.npcs.get(startPoint).reward);
		// Font shrinks with text length: more than 13 characters gives 12, 12 or 13 characters
		// gives 14, and anything shorter keeps 18.
		int fontSizeReward = 18;
		if (reward.length() > 13)
		{
			fontSizeReward = 12;
		}else
			if (reward.length() > 11)
			{
				fontSizeReward = 14;
			}

		// The reward label is stored on the NPC so createSelection can rewrite its amount once the
		// presets are applied.
		Game.npcs.get(startPoint).labelNPCXP = Tb.getLabel(reward, Tb.w, "fonts/PassionOne-Bold.ttf", fontSizeReward, new CCTypes.ccColor3B(255, 243, 76));
		Game.npcs.get(startPoint).labelNPCXP.setColor(new CCTypes.ccColor3B(126, 71, 0));
		Game.npcs.get(startPoint).labelNPCXP.setPosition(imageFrame.contentSize().width * 0.5f, (imageFrame.contentSize().height * 0.5f) - 75f);
		imageFrame.addChild(Game.npcs.get(startPoint).labelNPCXP);

		return imageFrame;
	}

	private void createSelection(int count)
	{
		// generate 3 different enemies
		int randStart = Tb.rand.nextInt(Game.npcs.size());
		// Picks three distinct indices: each one is recorded in oldSelection and turned into a
		// portrait, then new indices are drawn until one is not yet taken. This relies on
		// Game.npcs holding at least three entries, since the redraw loop ends only when an unused
		// index exists.
		int iterator = 0;
		do
		{
			oldSelection.add(randStart);
			items[iterator] = makeNPC(randStart);
			iterator++;
			// No redraw is made after the third pick.
			if (iterator < 3)
			do
			{
				randStart = Tb.rand.nextInt(Game.npcs.size());
			} while(oldSelection.contains(randStart));

		} while(iterator < 3);

		// randomly assigning enemies doesn't give a true range of difficulty, so CR and rewards are set from presets
		if (Configuration.CHALLENGE_MODE_CR.length < 3
				|| Configuration.CHALLENGE_MODE_REWARDS.length < 3)
		{
			throw new IllegalStateException("there are not enough preset challenge ratings and rewards for the given minimum amount of enemies");
		}
		
		final int playerLevel = PC.getXpLevel();
		
		// CR rises by one for every 500 player levels; level 1200 gives an offset of 2, added to
		// each preset CR.
		final int offset = playerLevel / 500;
		
		for (int i = 0; i < 3; i++)
		{
			// increase CR based on player Level
			Game.npcs.get(oldSelection.get(i)).setCR(Configuration.CHALLENGE_MODE_CR[i] + offset);
			// The reward bonus uses integer math left to right, which rounds down to tens and
			// gives the first slot nothing: at level 1234, slot 2 gives 1234*2*3 = 7404, then /10
			// = 740, then *10 = 7400 added to the preset.
			Game.npcs.get(oldSelection.get(i)).setReward(Configuration.CHALLENGE_MODE_REWARDS[i] + playerLevel * i * 3 / 10 * 10);
			// Label text is rebuilt because makeNPC rendered the reward before the preset replaced
			// it.
			Game.npcs.get(oldSelection.get(i)).labelNPCXP.setString(ResHandler.getString(R.string.LEVELENDSCENE_REWARD) + "\u00a0$" + Integer.toString(Game.npcs.get(oldSelection.get(i)).reward));
		}
		
	}

	public void createCarousel(int initCount)
	{
		// Never more than three slots; fewer NPCs shrink the array.
		int count = 3;
		if (Game.npcs.size() <= count)
			count = Game.npcs.size();

		items = new CCSprite[count];

		// Touch area is derived from half the screen width and height; onTouchEnded tests taps
		// against it.
		itemRect.set(Tb.w * 0.5f, Tb.h * 0.5f, Tb.w * 0.5f, Tb.h * 0.5f);

		CCTypes.ccColor3B colBack = new CCTypes.ccColor3B(0, 0, 0);

		// Old picks are dropped so createSelection starts with no taken indices.
		if (oldSelection.size() > 0)
		{
			oldSelection.clear();
		}
		createSelection(initCount);

		CGGeometry.CGSize MenuSize = new CGGeometry.CGSize();
		MenuSize.width = CCDirector.sharedDirector().winSize().width * 0.5f;
		MenuSize.height = CCDirector.sharedDirector().winSize().height;
		// The carousel always takes the first three portraits.
		carousel = BDWidgetCarousel.createWithItems(2, MenuSize, items[0], items[1], items[2]);
		// Opacity is read statically from the carousel class. When it is faded out, the new
		// carousel holds still and insertCarousel fades it in over scheduled ticks.
		if (BDWidgetCarousel.getOpacity() <= 10)
		{
			schedule("insertCarousel");
			carousel.unscheduleUpdate();
		}
		// The carousel sits inside a holder tilted -5 degrees, the same tilt used for the title,
		// the black line and the labels.
		CCNode carouselRotation = CCNode.node(CCNode.class);
		carouselRotation.setRotation(-5f);
		addChild(carouselRotation);
		carousel.setPosition(Tb.w * 0.5f, Tb.h * 0.51f);
		carousel.setPage(2);

		carouselRotation.setPosition(Tb.w * 0.625f, 30f);
		carouselRotation.addChild(carousel);

		// Description starts from the focused item, which init sets to 0.
		setDescriptionText(focusedItem);

		// Slides the tilted holder in from two screen widths to the right to its resting spot.
		BDAnimation animCarousel = new BDAnimation(carouselRotation, Tb.w * 0.55f, 30f);
		animCarousel.slideInTimeSlowPart = 0.2f;
		animCarousel.slideInTimeFastPart = 0.4f;
		animCarousel.slideIn(Tb.w + Tb.w, 100f, 0f, false);
	}

	public void createMenu()
	{
		CCSprite spr = CCSprite.spriteWithSpriteFrameName("pickupscreen_background.png");
		spr.setPosition(Tb.w * 0.5f, Tb.h * 0.5f);

		final float scaleBackground = Tb.calculateScaleXFactorForContentSize(spr.contentSize());
		spr.setScale(scaleBackground);
		addChild(spr, Z_BG);

		LabelTTF labelTitle;
		LabelTTF labelTitleShadow;
		// Russian text uses a different font; both branches build the same title and shadow pair.
		if (Main.isRussian)
		{
			labelTitle = LabelTTF.labelWithString(ResHandler.getString(R.string.CHARSEL_TOP), Tb.w, Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", 30, new CCTypes.ccColor3B(113, 43, 0));

			labelTitleShadow = LabelTTF.labelWithString(ResHandler.getString(R.string.CHARSEL_TOP), Tb.w, Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", 30);
		}
		else
		{
			labelTitle = LabelTTF.labelWithString(ResHandler.getString(R.string.CHARSEL_TOP), Tb.w, Paint.Align.CENTER, "fonts/PermanentMarker.ttf", 30, new CCTypes.ccColor3B(113, 43, 0));

			labelTitleShadow = LabelTTF.labelWithString(ResHandler.getString(R.string.CHARSEL_TOP), Tb.w, Paint.Align.CENTER, "fonts/PermanentMarker.ttf", 30);
		}

		labelTitle.setColor(new CCTypes.ccColor3B(255, 204, 0));
		labelTitle.setRotation(-5f);
		addChild(labelTitle, Z_BG);

		labelTitleShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
		labelTitleShadow.setOpacity(50);
		// The shadow is a child drawn behind the title, at opacity 50 and offset 2 pixels right
		// and 5 down from the title's centre, so it follows the title's tilt and slide.
		labelTitleShadow.setPositionInPixels(labelTitle.contentSize().width * 0.5f + 2f, (labelTitle.contentSize().height * 0.5f) - 5f);
		labelTitle.addChild(labelTitleShadow, -1);

		BDAnimation anim = new BDAnimation(labelTitle, (Tb.w / 2f) - 10f, Tb.h - 26f);
		anim.doPlayWipeSound = true;
		// Title slides in from beyond the left edge and plays a wipe sound.
		anim.slideIn(-labelTitle.contentSize().width * 0.5f, Tb.h - 55f, 0f, true);

		CCSprite bgItems = CCSprite.spriteWithSpriteFrameName("levelend_blackline.png");
		addChild(bgItems, Z_BG);
		bgItems.setRotation(-5f);
		bgItems.setPosition(Tb.w / 2f, Tb.h * 0.58f);

		CCSprite bgDescription = CCSprite.spriteWithSpriteFrameName("pickupscreen_shop_background.png");
		addChild(bgDescription, Z_BG);
		bgDescription.setScaleX(0.4f);
		bgDescription.setScaleY(1.4f);
		bgDescription.setRotation(85f);
		bgDescription.setPosition(Tb.w / 2f, 45f);

		// add player sprite to the left side of the screen

		CCSprite playerPortrait = CCSprite.spriteWithSpriteFrameName(Game.player.frameName);

		playerPortrait.setRotation(-5f);
		playerPortrait.setPosition(90f, (Tb.h / 2f) + 12);
		addChild(playerPortrait);

		CCSprite portraitFrame = CCSprite.spriteWithSpriteFrameName("portrait_frame.png");
		portraitFrame.setAnchorPoint(0.5f, 0.5f);
		portraitFrame.setPosition(playerPortrait.contentSize().width * 0.5f, playerPortrait.contentSize().height * 0.5f);
		playerPortrait.addChild(portraitFrame);
		LabelTTF labelPlayer = Tb.getLabel(Game.player.name, Tb.w, "fonts/PassionOne-Bold.ttf", 21, new CCTypes.ccColor3B(255, 243, 76));
		playerPortrait.addChild(labelPlayer);
		labelPlayer.setColor(new CCTypes.ccColor3B(126, 71, 0));
		labelPlayer.setPosition(playerPortrait.contentSize().width * 0.5f, (playerPortrait.contentSize().height * 0.5f) + 73f);

		labelPlayerXP = Tb.getLabel(ResHandler.getString(R.string.CHARSEL_XP) + " " + Integer.toString(Game.player.level), Tb.w, "fonts/PassionOne-Bold.ttf", 19, new CCTypes.ccColor3B(255, 243, 76));
		playerPortrait.addChild(labelPlayerXP);
		labelPlayerXP.setColor(new CCTypes.ccColor3B(126, 71, 0));
		labelPlayerXP.setPosition(playerPortrait.contentSize().width * 0.5f, (playerPortrait.contentSize().height * 0.5f) - 75f);

		BDAnimation animPlayer = new BDAnimation(playerPortrait, 100f, Tb.h * 0.545f);
		animPlayer.slideInTimeSlowPart = 0.2f;
		animPlayer.slideInTimeFastPart = 0.4f;
		animPlayer.slideIn(-Tb.w, Tb.h * 0.45f, 0f, false);

		// add vs sign between characters
		vsShield = VsSign.createVsSign();
		addChild(vsShield, Z_MENU);

		// create description label
		CGGeometry.CGSize descriptionSize = new CGGeometry.CGSize();
		descriptionSize.set(Tb.w * 0.65f, 80f);
		// Placeholder text only; setDescriptionText replaces this label once the carousel exists.
		labelOpponent = Tb.getLabel(preStringPlayer, descriptionSize, "fonts/PassionOne-Bold.ttf", 22);

		addChild(labelOpponent, Z_BG);
		labelOpponent.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
		labelOpponent.setRotation(-5f);
		labelOpponent.setPosition(Tb.w * 0.52f, Tb.h * 0.1f);

		BDAnimation.plopIn(labelOpponent);

		// create buttons
		// back
		CCSprite buttonNormalBack;
		CCSprite buttonSelectedBack;

		buttonNormalBack = CCSprite.spriteWithSpriteFrameName("screens_button_back.png");
		buttonSelectedBack = CCSprite.spriteWithSpriteFrameName("screens_button_back_pushed.png");

		// Menu callbacks are bound by method name, so renaming backToTitle, toPowerupSelection or
		// changePlayerCharacter breaks these buttons.
		CCMenuItem.CCMenuItemImage buttonBack = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(buttonNormalBack, buttonSelectedBack, this, "backToTitle");

		buttonBack.setScale(0.9f);
		buttonBack.setAnchorPoint(0, 0);
		buttonBack.setPosition(-18, -18);

		// player character change - this is not really a button, but used to change
		// the player character later
		CCSprite temp = new CCSprite();
		temp.init();
		// The empty sprite takes the portrait frame's size and the item gets the portrait's
		// position, so the invisible hit area covers the player portrait.
		temp.setContentSize(portraitFrame.contentSize());
		CCMenuItem.CCMenuItemImage playerFrame = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(temp, temp, this, "changePlayerCharacter");
		playerFrame.setPosition(90f, (Tb.h / 2f) + 12);

		// forward
		CCSprite buttonNormalForward;
		CCSprite buttonSelectedForward;

		buttonNormalForward = CCSprite.spriteWithSpriteFrameName("screens_button_play.png");
		buttonSelectedForward = CCSprite.spriteWithSpriteFrameName("screens_button_play_pushed.png");

		CCMenuItem.CCMenuItemImage buttonForward = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(buttonNormalForward, buttonSelectedForward, this, "toPowerupSelection");

		buttonForward.setScale(0.9f);
		buttonForward.setAnchorPoint(1, 0);
		buttonForward.setPosition(Tb.w + 18, -18);

		// With the menu at the origin, the item positions are scene coordinates.
		CCMenu MenuBack = CCMenu.menuWithItems(CCMenu.class, buttonBack, buttonForward, playerFrame);
		MenuBack.setPosition(0f, 0f);
		addChild(MenuBack, Z_MENU);
	}

	public void backToTitle()
	{
		// Buttons do nothing while a popup is shown.
		if (!Popup.isActive)
		{
			HapticLayerPlayer.createWithEffectId(5, 0, 0).play();
			Sound.startRandomSound(Sound.soundpoolButtonSounds);

			leaveChallengeSelectToGameModeSelection();
		}
	}

	public void toPowerupSelection()
	{
		// Ignores presses within 800 ms of the last important touch, tracked on Main, so a second
		// tap within that window does nothing.
		if (System.currentTimeMillis() - Main.instance.lastImportentTouch >= 800L)
		{
			Main.instance.lastImportentTouch = System.currentTimeMillis();
			
			if (!Popup.isActive)
			{
				HapticLayerPlayer.createWithEffectId(5, 0, 0).play();
				Sound.startRandomSound(Sound.soundpoolButtonSounds);
	
				// we need to set this here, so it will be used in the next scene
				Game.currentEnemy = Game.npcs.get(oldSelection.get(focusedItem));
	
				PowerUpSelection transition = PowerUpSelection.createPowerUpSelection(null);
	
				// reset game mode
				Game.currentGameMode = 0;
	
				CCDirector.sharedDirector().replaceScene(transition);
			}
		}
	}

	public void removeCarousel(float dt)
	{
		// Each tick lowers opacity by 10. At 10 or less the carousel is dropped and rebuilt with
		// fresh picks, and the description resets to slot 0.
		carousel.unscheduleUpdate();
		if (BDWidgetCarousel.getOpacity() <= 10)
		{
			unschedule("removeCarousel");

			carousel.removeFromParentAndCleanup(true);
			removeChild(carousel, true);
			carousel.setOpacity(0);
			createCarousel(focusedItem);

			setDescriptionText(0); // initialize with first item
		}
		else
		{
			carousel.setOpacity(BDWidgetCarousel.getOpacity() - 10);
		}
	}

	public void changePlayerCharacter()
	{
		if (!Popup.isActive)
		{

			// Changing character is allowed only while the tour is at its first enemy; otherwise
			// popup 0 is shown.
			if (Game.tour.getCurrentEnemy() == Game.tour.getEnemies().get(0).intValue())
			{
				HapticLayerPlayer.createWithEffectId(5, 0, 0).play();

				CCDirector.sharedDirector().replaceScene(CharacterCreationScene.node(CharacterCreationScene.class));
			}
			else
			{
				Popup.showPopup(0);
			}
		}
	}

	public void insertCarousel(float dt)
	{
		// Fade-in adds 10 per tick; at 250 or more it snaps to 255 and restarts the carousel's own
		// update.
		if (BDWidgetCarousel.getOpacity() >= 250)
		{
			unschedule("insertCarousel");
			carousel.setOpacity(255);
			carousel.scheduleUpdate();
		}
		else
		{
			carousel.setOpacity(BDWidgetCarousel.getOpacity() + 10);
		}

	}

	public void onTouchEnded(UITouch touch)
	{
		if (!Popup.isActive)
		{
			CCDirector director = CCDirector.sharedDirector();
			CGGeometry.CGPoint touchPoint = touch.locationInView();
			touchPoint = director.convertToGL(touchPoint);

			// Starts the match only when the carousel allows item clicks and the converted GL
			// point lies in itemRect.
			if (carousel.handleItemClick && CGGeometry.CGRectContainsPoint(itemRect, touchPoint))
				toPowerupSelection();
		}
	}

	public void onItemChanged(int item)
	{
		Sound.startRandomSound(Sound.soundpoolButtonSounds);
		// Carousel items arrive 1-based; subtracting one gives the index into oldSelection.
		focusedItem = (item - 1);

		setDescriptionText(focusedItem);

		// Restarting the timer on every change means a fast scroll plays only the last opponent's
		// clip.
		characterChanged = true;
		lastCharacterChangeTime = 0.0f;
	}

	@Override
	public void update(float dt)
	{
		if (characterChanged)
		{
			lastCharacterChangeTime += dt;
			// For example, changes at 0 s and 0.3 s give one clip, played once the timer passes
			// 0.5 s after the second change, at about 0.8 s.
			if (lastCharacterChangeTime > CHARACTER_SOUND_DELAY)
			{
				playCharacterSound(Game.npcs.get(oldSelection.get(focusedItem)).name);

				lastCharacterChangeTime = 0;
				characterChanged = false;
			}
		}
	}

	private static void playCharacterSound(String charname)
	{
		// Stop current active sound
		Sound.stopSound(currentActiveSound);
		// The clip is chosen by an exact, case-sensitive match against six names.
		if (charname.equals("VLAD"))
		{
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.vlad);
		}
		if (charname.equals("ROBIN"))
		{
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.robin);
		}
		if (charname.equals("JACK ACE"))
		{
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.jackace);
		}
		if (charname.equals("OAKLAND"))
		{
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.oakland);
		}
		if (charname.equals("BUTCH"))
		{
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.butch);
		}
		if (charname.equals("RICK"))
		{
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.rick);
		}

		Sound.startSound(currentActiveSound);
	}

	@Override
	public void cleanup()
	{
		stopAllActions();
		unscheduleAllSelectors();
		removeAllChildrenWithCleanup(true);
		// Clears the static instance so it no longer points at this scene.
		instance = null;
	}

	private static String getRouser(String charname)
	{

		// Picks one of three strings at random for the six known names; any other name leaves this
		// value unchanged.
		String rouserText = "";
		charname.toUpperCase();

		if (charname.equals("VLAD"))
		{
			switch (Tb.rand.nextInt(3))
			{
				case 0:
					rouserText = ResHandler.getString(R.string.VLAD_ROUSER1);
					break;
				case 1:
					rouserText = ResHandler.getString(R.string.VLAD_ROUSER2);
					break;
				default:
					rouserText = ResHandler.getString(R.string.VLAD_ROUSER3);
					break;
			}

		}

		if (charname.equals("ROBIN"))
		{
			switch (Tb.rand.nextInt(3))
			{
				case 0:
					rouserText = ResHandler.getString(R.string.ROBIN_ROUSER1);
					break;
				case 1:
					rouserText = ResHandler.getString(R.string.ROBIN_ROUSER2);
					break;
				default:
					rouserText = ResHandler.getString(R.string.ROBIN_ROUSER3);
					break;
			}
		}

		if (charname.equals("OAKLAND"))
		{
			switch (Tb.rand.nextInt(3))
			{
				case 0:
					rouserText = ResHandler.getString(R.string.OAKLAND_ROUSER1);
					break;
				case 1:
					rouserText = ResHandler.getString(R.string.OAKLAND_ROUSER2);
					break;
				default:
					rouserText = ResHandler.getString(R.string.OAKLAND_ROUSER3);
					break;
			}
		}

		if (charname.equals("JACK ACE"))
		{
			switch (Tb.rand.nextInt(3))
			{
				case 0:
					rouserText = ResHandler.getString(R.string.JACKACE_ROUSER1);
					break;
				case 1:
					rouserText = ResHandler.getString(R.string.JACKACE_ROUSER2);
					break;
				default:
					rouserText = ResHandler.getString(R.string.JACKACE_ROUSER3);
					break;
			}
		}

		if (charname.equals("BUTCH"))
		{
			switch (Tb.rand.nextInt(3))
			{
				case 0:
					rouserText = ResHandler.getString(R.string.BUTCH_ROUSER1);
					break;
				case 1:
					rouserText = ResHandler.getString(R.string.BUTCH_ROUSER2);
					break;
				default:
					rouserText = ResHandler.getString(R.string.BUTCH_ROUSER3);
					break;
			}
		}

		if (charname.equals("RICK"))
		{
			switch (Tb.rand.nextInt(3))
			{
				case 0:
					rouserText = ResHandler.getString(R.string.RICK_ROUSER1);
					break;
				case 1:
					rouserText = ResHandler.getString(R.string.RICK_ROUSER2);
					break;
				default:
					rouserText = ResHandler.getString(R.string.RICK_ROUSER3);
					break;
			}
		}

		return rouserText;
	}

	private void setDescriptionText(int item)
	{
		
		// Takes a fresh random taunt for the opponent in this slot on every call.
		preStringPlayer = getRouser(Game.npcs.get(oldSelection.get(item)).name);


		// determine font size to make the whole text fit on small screens
		int fontSize = 22;

		float allowanceWidth = Tb.w * 0.65f;
		float allowanceHeight = 0.1f;
		// The estimated line count is characters times font size over the width. Shrinking applies
		// only when that estimate is at least 2 on displays no larger than 480 by 320.
		if ((preStringPlayer.length() * fontSize) / allowanceWidth >= 2.0f && Tb.displayWidth <= 480 && Tb.displayHeight <= 320)
		{
			// With a width of 312 and 50 characters, 1100/312 is about 3.5, which is over 3, so
			// the size is 18. A ratio of exactly 2.0 matches no inner branch and stays at 22.
			if ((preStringPlayer.length() * fontSize) / allowanceWidth > 4.0f)
			{
				fontSize = 16;
			}else
				if ((preStringPlayer.length() * fontSize) / allowanceWidth > 3.0f)
				{
					fontSize = 18;
				}  else	{ 
					if ((preStringPlayer.length() * fontSize) / allowanceWidth > 2.0f)
							{
						fontSize = 20;
						// Only the size-20 case lowers the label, to 8% of the screen height.
						allowanceHeight = 0.08f;
							}
				}
		}
		// The old label is removed and replaced by a new one built with the chosen size and
		// height.
		labelOpponent.removeFromParentAndCleanup(true);
		CGGeometry.CGSize descriptionSize = new CGGeometry.CGSize();
		descriptionSize.set(allowanceWidth, 80f);
		
		labelOpponent = Tb.getLabel(preStringPlayer, descriptionSize, "fonts/PassionOne-Bold.ttf", fontSize);
		addChild(labelOpponent, Z_BG);
		labelOpponent.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
		labelOpponent.setRotation(-5f);
		labelOpponent.setPosition(Tb.w * 0.52f, Tb.h * allowanceHeight);

		BDAnimation.plopIn(labelOpponent);
	}
}

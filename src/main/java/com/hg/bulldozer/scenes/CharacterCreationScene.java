/*
 * Runs the character picker: it builds a fresh set of NPCs, shows six of them as portrait boards
 * in a swipeable carousel, and turns the chosen one into the player. init regenerates and saves
 * the NPC list, then builds the menu before the carousel because both setDescriptionText and the
 * carousel read Game.npcs and the description label. Carousel callbacks update focusedItem and the
 * highlight, and update() plays the character's voice once the selection has stayed put for a
 * short delay. next() creates the PC, removes it from the opponents, saves everything and leaves
 * for the scene that matches the current game mode.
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
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.objects.NPC;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.objects.Tournament;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.BDWidgetCarousel;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CharacterCreationScene extends CCScene {

	/**
	 * Seconds a selection must stay unchanged before the character's voice plays, measured by
	 * update().
	 */
	private static final float CHARACTER_SOUND_DELAY = 0.5f;
	/**
	 * Tag of the highlight animation inside each board, used to look it up again when the focus
	 * moves.
	 */
	private static final int TAG_BOARD_ANIM = 10;

	private static final int Z_BG = 0;
	private static final int Z_MENU = 20;
	private static final int Z_ITEMS = 10;

	public static final float ITEMBOARD_SCALE = 0.90f;

	/**
	 * Set in the constructor and cleared in cleanup, so it is null between scenes.
	 */
	public static CharacterCreationScene instance;

	/**
	 * Zero-based index into Game.npcs of the character currently shown in the carousel.
	 */
	private int focusedItem;
	private BDWidgetCarousel carousel;
	/**
	 * Touch area in the middle of the screen that counts as tapping the focused board; filled in
	 * by createCarousel.
	 */
	private CGGeometry.CGRect itemRect = new CGGeometry.CGRect();
	private CCSprite[] items;

	private CCLabelTTF labelDescription;
	private String PCStory;

	// setup variables for character sound
	private static boolean characterChanged = false;
	private static float lastCharacterChangeTime = 0.0f;

	// audiotrack to track if we are currently playing a sound
	private AudioPlayer currentActiveSound;

	public CharacterCreationScene() {
		CharacterCreationScene.instance = this;
		synchronized (CharacterCreationScene.class) { numberOfExistingInstances++; }
		Main.logInstances();
	}

	/**
	 * Only valid after init has run, because carousel is created in createCarousel.
	 */
	public void setPage(int page) {
		carousel.setPage(page);
	}

	public static final float TRANSITION_DURATION = 1.0f;

	public static int numberOfExistingInstances = 0;

	public static int lastFocusedItem = -1;

	@Override
	public void onEnter() {
		super.onEnter();
		FlurryAgent.logEvent("CharacterCreationScene");

	}

	private static final int TOUCH_ENDED = 0;
	private static final int TOUCH_BEGAN = 1;

	/**
	 * Shares the 800 ms guard on Main.instance.lastImportentTouch with next(), so a second press
	 * within 800 ms of either button is ignored.
	 */
	public void goToMenuScene() {

		long now = System.currentTimeMillis();
		if (now - Main.instance.lastImportentTouch < 800)
			return;

		HapticLayerPlayer.createWithEffectId(5, 0, (float) 0).play();
		Main.instance.lastImportentTouch = System.currentTimeMillis();
		Sound.startRandomSound(Sound.soundpoolButtonSounds);
		CCDirector.sharedDirector().replaceScene(MenuScene.node(MenuScene.class));

	}

	/**
	 * Called by the play button by its method name and by a tap on the focused board; renaming it
	 * breaks the menu item wiring in createMenu.
	 */
	public void next() {

		long now = System.currentTimeMillis();
		if (now - Main.instance.lastImportentTouch < 800)
			return;

		HapticLayerPlayer.createWithEffectId(5, 0, (float) 0).play();
		Main.instance.lastImportentTouch = System.currentTimeMillis();
		Sound.startRandomSound(Sound.soundpoolButtonSounds);
		// Removing the chosen NPC right after building the PC keeps the player out of the opponent
		// list; the removal looks the object up through the same index, so the order of these two
		// lines matters.
		Game.player = PC.createPC(Game.npcs.get(focusedItem));

		// Now that we created the PC we remove the corresponding NPC
		Game.npcs.remove(Game.npcs.get(focusedItem));
		Savegame.savePlayer();
		// A new Tournament is built only after the player is saved and the NPC removed, so it
		// starts from the reduced opponent list.
		Game.tour = new Tournament();
		Savegame.saveTournament();
		Savegame.writeToFile();

		// Mode 0 goes to challenge selection, mode 1 to the tournament, and any other value back
		// to game mode selection.
		if (Game.currentGameMode == 0) {
			CCDirector.sharedDirector().replaceScene(ChallengeSelectScene.node(ChallengeSelectScene.class));
		} else if (Game.currentGameMode == 1) {
			CCDirector.sharedDirector().replaceScene(TournamentScene.node(TournamentScene.class));
		} else {
			CCDirector.sharedDirector().replaceScene(GameModeSelectionScene.node(GameModeSelectionScene.class));
		}
	}

	@Override
	public boolean ccKeyDown(KeyEvent event, int keycode) {
		// Check if the last touch is older than 200ms.
		long lastTouchAge = CCTouchDispatcher.sharedDispatcher().getLastTouchAge();
		// Key presses within 200 ms of a touch are reported as unhandled so they can't act at the
		// same time as a touch.
		if (lastTouchAge < 200) {
			return false;
		}

		if (keycode == KeyEvent.KEYCODE_BACK) {
			// first remove all popups
			for (CCNode n : children_) {
				if (n instanceof Popup)
					((Popup) n).removePopup();
			}
			goToMenuScene();
			return true;
		}
		return false;
	}

	@Override
	public void onExit() {
	}

	@Override
	protected void finalize() throws Throwable {
		// Pairs with the increment in the constructor so numberOfExistingInstances counts live
		// scene objects.
		synchronized (CharacterCreationScene.class) { numberOfExistingInstances--; }
		super.finalize();
	}

	@Override
	public void ccKeyUp(KeyEvent msg, int keycode) {

	}

	@Override
	public void init() {
		super.init();

		focusedItem = 0;

		// The NPC list is rebuilt and written to the savegame each time the scene starts,
		// discarding whatever NPCs were there before.
		Game.npcs.clear();
		NPC.createEnemies();
		Savegame.saveNPCs();
		Savegame.writeToFile();

		// createMenu must run first: it creates labelDescription, which setDescriptionText uses
		// two lines below.
		createMenu();
		createCarousel();

		setDescriptionText(focusedItem);

		// The menu loop is restarted only when nothing is playing, so music carried over from the
		// previous menu continues without a gap.
		if ((Sound.currentBackgroundMusic == null) || (!Sound.currentBackgroundMusic.isPlaying())) {
			Sound.stopSound(Sound.menu_loop);
			Sound.startSound(Sound.menu_loop);
			Sound.currentBackgroundMusic = Sound.menu_loop;
		}
		// Needed for update() to run, which is what plays the delayed character sound.
		scheduleUpdate();
	}

	public void createCarousel() {
		// Exactly six boards are built from Game.npcs indices 0 to 5, so NPC.createEnemies must
		// have produced at least six entries or get(i) throws.
		items = new CCSprite[6];
		// For a 800x480 screen this gives the rectangle from x 200 to 600 and y 120 to 360.
		itemRect.set(Tb.w * 0.25f, Tb.h * 0.25f, Tb.w * 0.5f, Tb.h * 0.5f);
		CCTypes.ccColor3B textColor = new CCTypes.ccColor3B(0, 0, 0);

		for (int i = 0; i < 6; i++) {
			CCSprite itemBoard = CCSprite.spriteWithSpriteFrameName(Game.npcs.get(i).frameName);
			itemBoard.setScale(ITEMBOARD_SCALE);

			CCSprite imageFrame = CCSprite.spriteWithSpriteFrameName("portrait_frame.png");
			imageFrame.setPosition(itemBoard.contentSize().width / 2, itemBoard.contentSize().height / 2);
			// The item board should always have the inactive background. If it
			// is highlighted this
			// animation should lay above it.
			CCSprite boardAnim = BDAnimation.getPortraitBoardAnimation();
			boardAnim.setPosition(itemBoard.contentSize().width / 2, itemBoard.contentSize().height / 2);
			boardAnim.setVisible(false);
			// The highlight sits at z 10, above the portrait frame, whose z is its index 0 to 5,
			// and starts hidden; only the focused board shows it.
			itemBoard.addChild(boardAnim, Z_ITEMS, TAG_BOARD_ANIM);

			LabelTTF labelNPC = Tb.getLabel(Game.npcs.get(i).name, Tb.w, "fonts/PassionOne-Bold.ttf", 21,
					new CCTypes.ccColor3B(255, 243, 76));

			itemBoard.addChild(labelNPC, Z_ITEMS + 1);
			labelNPC.setColor(new CCTypes.ccColor3B(126, 71, 0));
			// The name label is placed 73 points above the board's centre, at z 11 so it draws
			// over the highlight.
			labelNPC.setPosition(itemBoard.contentSize().width / 2, itemBoard.contentSize().height / 2 + 73);

			itemBoard.addChild(imageFrame, i);

			items[i] = itemBoard;
		}
		carousel = BDWidgetCarousel.createWithItems(1, CCDirector.sharedDirector().winSize(), items[0], items[1],
				items[2], items[3], items[4], items[5]);
		// Doubles the swipe distance the carousel reports, taken from its default value.
		carousel.setScrollWidth(carousel.getScrollWidth_() * 2);

		// The carousel is put inside a wrapper rotated -5 degrees, the same tilt as the title and
		// description, and the slide-in animation moves the wrapper rather than the carousel.
		CCNode carouselRotation = CCNode.node(CCNode.class);
		carouselRotation.setRotation(-5);
		addChild(carouselRotation);
		carouselRotation.setPosition(15, 0);
		carouselRotation.addChild(carousel);

		// At start the first board (tag 0) is highlighted to match focusedItem 0.
		carousel.getChildByTag(0).getChildByTag(TAG_BOARD_ANIM).setVisible(true);
		carousel.setPosition(Tb.w * 0.5f, Tb.h * 0.51f);
		carousel.setPage(3);

		BDAnimation animCarousel = new BDAnimation(carouselRotation, 0, 0);
		animCarousel.slideInTimeSlowPart = 0.4f;
		animCarousel.slideInTimeFastPart = 0.6f;
		// Slides the wrapper in from three screen widths to the left.
		animCarousel.slideIn(3 * -Tb.w, -100, 0, false);

	}

	public void createMenu() {
		// MENU starts here
		String language = Locale.getDefault().getLanguage();
		LabelTTF labelTitle;
		LabelTTF labelTitleShadow;

		CCNode bg = CCSprite.spriteWithSpriteFrameName("pickupscreen_background.png");
		bg.setPosition(Tb.w * 0.5f, Tb.h * 0.5f);
		bg.setScaleX(Tb.calculateScaleXFactorForContentSize(bg.contentSize()));
		addChild(bg, Z_BG);

		// Create the labels
		if (Main.isRussian) {
			labelTitle = LabelTTF.labelWithString(ResHandler.getString(R.string.CHARBUILD_TOP), Tb.w,
					Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", 28, new CCTypes.ccColor3B(113, 43, 0));
			labelTitleShadow = LabelTTF.labelWithString(ResHandler.getString(R.string.CHARBUILD_TOP), Tb.w,
					Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", 28);
		} else {
			labelTitle = LabelTTF.labelWithString(ResHandler.getString(R.string.CHARBUILD_TOP), Tb.w,
					Paint.Align.CENTER, "fonts/PermanentMarker.ttf", 28, new CCTypes.ccColor3B(113, 43, 0));
			labelTitleShadow = LabelTTF.labelWithString(ResHandler.getString(R.string.CHARBUILD_TOP), Tb.w,
					Paint.Align.CENTER, "fonts/PermanentMarker.ttf", 28);
		}

		labelTitle.setColor(new CCTypes.ccColor3B(255, 204, 0));
		labelTitle.setRotation(-5);
		labelTitle.setAnchorPoint(0, 1);
		addChild(labelTitle, Z_BG);
		// Add a shadow
		labelTitleShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
		labelTitleShadow.setOpacity(50);
		// The shadow is a child of the title drawn behind it (z -1), offset 2 right and 5 down, at
		// opacity 50 out of 255.
		labelTitleShadow.setPositionInPixels(labelTitle.contentSize().width / 2 + 2,
				labelTitle.contentSize().height / 2 - 5);
		labelTitle.addChild(labelTitleShadow, -1);

		BDAnimation anim = new BDAnimation(labelTitle, 10, Tb.h - 25);
		anim.doPlayWipeSound = true;
		anim.slideIn(Tb.w, Tb.h + 40, 0, true);

		// The background for the items
		bg = CCSprite.spriteWithSpriteFrameName("pickupscreen_shop_background.png");
		addChild(bg, Z_BG);
		bg.setScaleY(1.4f);
		bg.setScaleX(0.90f);
		bg.setRotation(85);
		bg.setPosition(Tb.w / 2, Tb.h * 0.58f);

		// The background for the description label
		bg = CCSprite.spriteWithSpriteFrameName("pickupscreen_shop_background.png");
		addChild(bg, Z_BG);
		bg.setScaleX(0.4f);
		bg.setScaleY(1.4f);
		bg.setRotation(85);
		bg.setPosition(Tb.w / 2, 45);

		// A Label for the description text
		CGGeometry.CGSize descriptionSize2 = new CGGeometry.CGSize();
		descriptionSize2.set(Tb.w * 0.65f, Tb.h * 0.5f);
		labelDescription = Tb.getLabel(" ", descriptionSize2, "fonts/PassionOne-Bold.ttf", 18);
		addChild(labelDescription);
		labelDescription.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
		labelDescription.setRotation(-5);
		labelDescription.setAnchorPoint(0.5f, 0.5f);
		labelDescription.setPosition(Tb.w * 0.52f, -8);
		BDAnimation.plopIn(labelDescription);

		// Back Button and Play Button
		CCMenuItem.CCMenuItemImage buttonBack;
		CCMenuItem.CCMenuItemImage buttonForward;
		CCSprite buttonBackNormal = CCSprite.spriteWithSpriteFrameName("screens_button_back.png");
		CCSprite buttonBackSelected = CCSprite.spriteWithSpriteFrameName("screens_button_back_pushed.png");
		// The menu item calls goToMenuScene by its name as a string, so the method must keep that
		// name and stay public.
		buttonBack = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(buttonBackNormal,
				buttonBackSelected, this, "goToMenuScene");
		buttonBack.setScale(0.9f);

		buttonBack.setAnchorPoint(0f, 0f);
		buttonBack.setPosition(-18, -18);

		CCSprite buttonForwardNormal = CCSprite.spriteWithSpriteFrameName("screens_button_play.png");
		CCSprite buttonForwardSelected = CCSprite.spriteWithSpriteFrameName("screens_button_play_pushed.png");
		buttonForward = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(buttonForwardNormal,
				buttonForwardSelected, this, "next");
		buttonForward.setScale(0.9f);

		buttonForward.setAnchorPoint(1f, 0f);
		buttonForward.setPosition(Tb.w + 18, -18);

		// Generate Menu
		CCMenu menu = CCMenu.menuWithItems(CCMenu.class, buttonForward, buttonBack);
		menu.setPosition(0, 0);
		addChild(menu, Z_MENU);
		// MENU end here

	}

	/**
	 * Changes scene directly, without the 800 ms guard, haptics or sound used by the other
	 * navigation methods.
	 */
	public void goToTournamentScene() {
		CCDirector.sharedDirector().replaceScene(TournamentScene.node(TournamentScene.class));
	}

	public void onTouchEnded(UITouch touch) {
		// Touches are ignored while any popup is open.
		if (Popup.isActive)
			return;
		CGGeometry.CGPoint touchPoint = touch.locationInView();
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		// The check stops a touch that arrives during a scene transition from picking a character
		// once another scene is running.
		if (CCDirector.sharedDirector().runningScene() instanceof CharacterCreationScene) {
			if (carousel.handleItemClick && CGGeometry.CGRectContainsPoint(itemRect, touchPoint)) {

				// FLURRY
				HashMap<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("character", Game.npcs.get(focusedItem).name);
				FlurryAgent.onEvent("character choosen", flurryParams);

				next();
			}
		}
	}

	/**
	 * The carousel's item number is treated as one-based: item 1 selects Game.npcs index 0.
	 */
	public void onItemChanged(int item) {
		Sound.startRandomSound(Sound.soundpoolButtonSounds);
		focusedItem = item - 1;
		setDescriptionText(focusedItem);

		// All Boards should be unselected...
		ArrayList<CCNode> boards = carousel.children();
		for (CCNode node : boards) {
			node.getChildByTag(TAG_BOARD_ANIM).setVisible(false);
		}
		// Assumes each board's tag in the carousel equals its zero-based index, as the lookup of
		// tag 0 in createCarousel does.
		carousel.getChildByTag(focusedItem).getChildByTag(TAG_BOARD_ANIM).setVisible(true);

		// schedule the character sound
		characterChanged = true;
		// Each change resets the timer, so fast swipes play only the character the user stops on.
		lastCharacterChangeTime = 0.0f;
	}

	@Override
	public void update(float dt) {

		// Animated character sound whenever you switch character with the swipe button
		if (characterChanged) {
			lastCharacterChangeTime += dt;
			// With frames of 0.2 s, the total reaches 0.6 s on the third frame, which exceeds 0.5
			// and plays the sound.
			if (lastCharacterChangeTime > CHARACTER_SOUND_DELAY) {
				// If the index is out of range the flag stays set and the timer keeps running
				// until a valid selection arrives.
				if (focusedItem < Game.npcs.size()) {
					playCharacterSound(Game.npcs.get(focusedItem).name);
					lastCharacterChangeTime = 0.0f;
					characterChanged = false;
				}
			}
		}

	}

	@Override
	public void cleanup() {
		CharacterCreationScene.instance = null;
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		// Also unregisters the touch and key delegates so the dispatchers no longer call into this
		// scene.
		removeAllChildrenWithCleanup(true);
		stopAllActions();
		unscheduleAllSelectors();
		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
	}

	private void setDescriptionText(int item) {
		labelDescription.setString(Game.npcs.get(item).story);
		// The Russian layout uses one fixed height; otherwise stories of 70 characters or more sit
		// higher (-4) than shorter ones (-15).
		if (Main.isRussian) {
			labelDescription.setPosition(Tb.w * 0.52f, -0.2f);
		} else {
			if (Game.npcs.get(item).story.length() >= 70) {
				labelDescription.setPosition(Tb.w * 0.52f, -4);
			} else {
				labelDescription.setPosition(Tb.w * 0.52f, -15.000001f);
			}
		}

	}

	private void playCharacterSound(String charname) {
		// stop currently playing sound
		Sound.stopSound(currentActiveSound);

		// Names are matched exactly and are case-sensitive; if none of them matches,
		// currentActiveSound keeps its previous player, and that player is the one started again
		// below.
		if (charname.equals("VLAD")) {
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer,
					AudioPlayer.SoundType.Sfx, R.raw.vlad);
		}
		if (charname.equals("ROBIN")) {
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer,
					AudioPlayer.SoundType.Sfx, R.raw.robin);
		}
		if (charname.equals("JACK ACE")) {
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer,
					AudioPlayer.SoundType.Sfx, R.raw.jackace);
		}
		if (charname.equals("OAKLAND")) {
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer,
					AudioPlayer.SoundType.Sfx, R.raw.oakland);
		}
		if (charname.equals("BUTCH")) {
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer,
					AudioPlayer.SoundType.Sfx, R.raw.butch);
		}
		if (charname.equals("RICK")) {
			currentActiveSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer,
					AudioPlayer.SoundType.Sfx, R.raw.rick);
		}

		Sound.startSound(currentActiveSound);
	}
}

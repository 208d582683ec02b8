/*
 * Builds and runs the tournament lobby screen: a title, the player's portrait, a column of five
 * opponent portraits and a large card for the opponent to be fought next. init() first lays out
 * the static menu in createMenu(), which also creates the enemiesBackground sprite that
 * createEnemyVisualization() later fills. It then swaps in a fresh Tournament when the player's
 * character changed, draws both sides from the shared Game.tour and Game.player state, and saves
 * the tournament. The menu callbacks (toPowerupSelection, changePlayerCharacter, backToTitle)
 * leave the scene via CCDirector.replaceScene, and the two navigation callbacks share an 800 ms
 * debounce on Main.instance.lastImportentTouch.
 */
package com.hg.bulldozer.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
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
import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.objects.Tournament;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.Tb;
import com.hg.bulldozer.utils.VsSign;

import java.util.ArrayList;

public class TournamentScene extends CCScene {
	
	/**
	 * Live-instance count that Main.logInstances() reports; it rises in the constructor and falls
	 * in finalize().
	 */
	public static int numberOfExistingInstances = 0;

	public static final int Z_BG = 0;
	public static final int Z_MENU = 2;

	private Popup warning;
	private CCSprite enemiesBackground;
	/**
	 * Static, so every new scene's createMenu() overwrites the sign held by the previous instance.
	 */
	private static VsSign vsShield;
	private ArrayList<Integer> enemies;
	private static CCLabelTTF labelOpponent;

	private LabelTTF labelPlayerXP;

	public TournamentScene() {
		 // Locks on the class because finalize() decrements the counter from the finalizer thread,
		 // not the UI thread.
		 synchronized (TournamentScene.class) { numberOfExistingInstances++; }
		 Main.logInstances();
	}

	@Override
	protected void finalize() throws Throwable {
		 synchronized (TournamentScene.class) { numberOfExistingInstances--; }
		 super.finalize();
	}

	@Override
	public void init() {
		super.init();
		
		// Set before anything else so code reached during setup and the later power-up screen both
		// see tournament mode.
		Game.currentGameMode = 1; // tournament

		// Must come before createEnemyVisualization(), which adds the opponent portraits as
		// children of enemiesBackground built here.
		createMenu();

		// A tournament belongs to one character: if the player switched character (for example via
		// changePlayerCharacter), the old progress is discarded and a new Tournament is started
		// for the new one.
		if (Game.player.character != Game.tour.getPlayer()) {
			Game.tour = new Tournament();
			Game.tour.setPlayer(Game.player.character);
		}

		createPlayerVisualization();
		createEnemyVisualization();

		// Save Tournament
		Savegame.saveTournament();
		// saveTournament() stages the tournament data and writeToFile() persists it, so the order
		// of these two calls matters.
		Savegame.writeToFile();

		// Menu music is restarted only when nothing is playing, so coming from another menu screen
		// keeps the current track running without a restart.
		if (Sound.currentBackgroundMusic == null || !Sound.currentBackgroundMusic.isPlaying()) {
			Sound.stopSound(Sound.menu_loop);
			Sound.startSound(Sound.menu_loop);
			Sound.currentBackgroundMusic = Sound.menu_loop;
		}

	}

	@Override
	public void ccKeyUp(KeyEvent key, int keyCode) {
		// nothing happens if key is released
	}

	@Override
	public boolean ccKeyDown(KeyEvent key, int keyCode) {
		// if the last touch was at least 200 ms ago and the user presses back
		// close open popups and go back to the mode selection
		if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200 && keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Open popups are removed first so the Popup.isActive check in backToTitle() can allow
			// the scene change.
			for (CCNode child : this.children_) {
				if (child instanceof Popup) {
					((Popup) child).removePopup();
				}
			}

			backToTitle();

			return true;
		} else
			return false;
	}

	@Override
	public void onExit() {
		super.onExit();

		// Sound
		Sound.removeUnnecessarySounds();
	}

	@Override
	public void onEnter() {
		super.onEnter();

		// Records one analytics event each time the scene becomes active.
		FlurryAgent.logEvent("TournamentScene");

	}

	public void createMenu() {

		// //////////////////////////////////////////////////
		// Background
		// //////////////////////////////////////////////////
		CCNode bg = CCSprite.spriteWithSpriteFrameName("pickupscreen_background.png");
		bg.setPosition(Tb.w * 0.5f, Tb.h * 0.5f);
		bg.setScale(Tb.calculateScaleXFactorForContentSize(bg.contentSize()));
		this.addChild(bg, Z_BG);

		// //////////////////////////////////////////////////
		// Title
		// //////////////////////////////////////////////////

		// Bevel Text
		final LabelTTF labelTitle;
		final LabelTTF labelTitleShadow;
		if (Main.isRussian) {
			labelTitle = LabelTTF.labelWithString(ResHandler.getString(R.string.TOUR_TOURNAMENT) + " ",
					Tb.w, Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", 30, new CCTypes.ccColor3B(113, 43, 0));
			labelTitleShadow = LabelTTF.labelWithString(ResHandler.getString(R.string.TOUR_TOURNAMENT),
					Tb.w, Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", 30);
		} else {
			labelTitle = LabelTTF.labelWithString(ResHandler.getString(R.string.TOUR_TOURNAMENT) + " ",
					Tb.w, Paint.Align.CENTER, "fonts/PermanentMarker.ttf", 30, new CCTypes.ccColor3B(113, 43, 0));
			labelTitleShadow = LabelTTF.labelWithString(ResHandler.getString(R.string.TOUR_TOURNAMENT),
					Tb.w, Paint.Align.CENTER, "fonts/PermanentMarker.ttf", 30);
		}
		labelTitle.setColor(new CCTypes.ccColor3B(255, 204, 0));
		labelTitle.setRotation(-5.0f);
		this.addChild(labelTitle, Z_BG);

		labelTitleShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
		labelTitleShadow.setOpacity(50);
		// Offsets the shadow 2 px right and 5 px down from the title's centre; as a child at z -1
		// it draws behind the title and turns with its -5° rotation.
		labelTitleShadow.setPositionInPixels(labelTitle.contentSize().width / 2f + 2f,
				labelTitle.contentSize().height / 2f - 5f);
		labelTitle.addChild(labelTitleShadow, -1);

		BDAnimation anim = new BDAnimation(labelTitle, Tb.w / 2f - 10.0f,
				Tb.h - 26.0f);
		anim.doPlayWipeSound = true;
		// The title starts half its width off the left edge and slides to its resting spot near
		// the top, playing a wipe sound.
		anim.slideIn(-labelTitle.contentSize().width / 2f, Tb.h - 55.0f, 0.0f, true);

		// //////////////////////////////////////////////////
		// Top and Bottom BG
		// //////////////////////////////////////////////////

		// Background Item

		CCSprite bgItems = CCSprite.spriteWithSpriteFrameName("levelend_blackline.png");
		this.addChild(bgItems, Z_BG);
		bgItems.setRotation(-5.0f);
		bgItems.setPosition(Tb.w / 2.0f, Tb.h * 0.58f);

		// //////////////////////////////////////////////////
		// Enemies Item
		// //////////////////////////////////////////////////

		enemiesBackground = CCSprite.spriteWithSpriteFrameName("pickupscreen_shop_background.png");
		this.addChild(enemiesBackground, Z_BG);
		enemiesBackground.setScaleX(0.4f);
		enemiesBackground.setScaleY(1.4f);
		enemiesBackground.setRotation(85f);
		// Rotated 85° with scale 0.4 × 1.4, the panel runs roughly horizontally along the bottom
		// of the screen, and the opponent portraits are laid out inside it.
		enemiesBackground.setPosition(Tb.w / 2f, 45f);

		// //////////////////////////////////////////////////
		// VS SHIELD
		// //////////////////////////////////////////////////
		vsShield = VsSign.createVsSign();
		this.addChild(vsShield, Z_MENU);

		// //////////////////////////////////////////////////
		// Back Button
		// //////////////////////////////////////////////////

		CCSprite buttonBackNormal = CCSprite.spriteWithSpriteFrameName("screens_button_back.png");
		CCSprite buttonBackSelected = CCSprite.spriteWithSpriteFrameName("screens_button_back_pushed.png");

		// The last argument names the method the menu item calls when tapped, so renaming
		// backToTitle or toPowerupSelection requires updating these strings.
		CCMenuItem.CCMenuItemImage buttonBack = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(buttonBackNormal,
				buttonBackSelected, this, "backToTitle");

		buttonBack.setScale(0.9f);
		buttonBack.setAnchorPoint(0.0f, 0.0f);
		buttonBack.setPosition(-18.0f, -18.0f);

		// //////////////////////////////////////////////////
		// Play Button
		// //////////////////////////////////////////////////

		CCSprite buttonForwardNormal = CCSprite.spriteWithSpriteFrameName("screens_button_play.png");
		CCSprite buttonForwardSelected = CCSprite.spriteWithSpriteFrameName("screens_button_play_pushed.png");

		CCMenuItem.CCMenuItemImage buttonForward = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(
				buttonForwardNormal, buttonForwardSelected, this, "toPowerupSelection");

		buttonForward.setScale(0.9f);
		buttonForward.setAnchorPoint(1.0f, 0.0f);
		buttonForward.setPosition(Tb.w + 18.0f, -18.0f);

		// //////////////////////////////////////////////////
		// Load Bots and Player Character 
		// //////////////////////////////////////////////////
		
		CCSprite temp = new CCSprite();
		temp.init();
		temp.setContentSize(CCSprite.spriteWithSpriteFrameName("portrait_frame.png").contentSize());
		
		CCMenuItem.CCMenuItemImage playerFrame = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3( temp, temp,
				this, "changePlayerCharacter");
		playerFrame.setPosition(90f, Tb.h / 2f + 12.0f);

		// Tapping the opponent's large card starts the match, the same as the play button.
		CCMenuItem.CCMenuItemImage enemyFrame = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(temp, temp,
				this, "toPowerupSelection");
		enemyFrame.setPosition(Tb.w - 90f, Tb.h / 2f + 32.0f);

		// //////////////////////////////////////////////////
		// Menu
		// //////////////////////////////////////////////////

		CCMenu menu = CCMenu.menuWithItems(CCMenu.class, buttonBack, buttonForward, playerFrame, enemyFrame);
		menu.setPosition(0.0f, 0.0f);
		this.addChild(menu, Z_MENU);

	}
	
	private void createEnemyVisualization() {
		enemies = Game.tour.getEnemies();
		// indexOf returns -1 when the current enemy is absent; then no portrait is revealed and no
		// large card is shown.
		int currentEnemyIndex = Game.tour.getEnemies().indexOf(Game.tour.getCurrentEnemy());

		// Reset tournament progress while at the first enemy
		if (currentEnemyIndex == 0)
			ObjectLayer.tournamentProgress = 0;

		// The loop reads exactly five enemies, so enemies.get(i) throws if the tournament lists
		// fewer than five.
		for (int i = 0; i < 5; i++) {

			// Load Portrait
			String enemyKey = "";
			// Matches the enemy to its NPC entry to get the portrait frame name and to set the
			// reward shown later in the large card.
			for (int j = 0; j < Game.npcs.size(); j++) {
				if (Game.npcs.get(j).character == enemies.get(i)) {
					enemyKey = Game.npcs.get(j).frameName;
					if (i > Configuration.TOURNAMENT_REWARDS.length)
						throw new IllegalArgumentException(
								"not enough preset Tournament Rewards for current enemy number in tournament");
					Game.npcs.get(j).setReward(
							Configuration.TOURNAMENT_REWARDS[i]
									+ Game.player.getXpLevel(PC.getXP() * j * 3, false) / 10 * 10);
				}
			}
			
			CCSprite itemBoard;
			
			// Load Item and Frame
			if(i <= currentEnemyIndex) {
				itemBoard = CCSprite.spriteWithSpriteFrameName("hud_" + enemyKey);
				itemBoard.setScaleX(-1.0f);
			} else {
				itemBoard = CCSprite.spriteWithSpriteFrameName("hud_portrait_unknown.png");
			}

			CCSprite imageFrame;
			
			// Beaten opponents get the crossed-out frame and their portrait dimmed to 178 of 255
			// opacity, about 70%.
			if (i < currentEnemyIndex) {
				imageFrame = CCSprite.spriteWithSpriteFrameName("tournament_portrait_frame_x.png");
				itemBoard.setOpacity(178);
			} else {
				imageFrame = CCSprite.spriteWithSpriteFrameName("tournament_portrait_frame.png");
			}

			imageFrame.addChild(itemBoard, -1);
			itemBoard.setPosition(imageFrame.contentSize().width / 2f, imageFrame.contentSize().height / 2f);
			
			// Smaller screens shrink the portraits; when both checks hold, the 320x240 value 0.85
			// wins because it is applied last.
			float scaleFactor = 1.0f;
			
			if(Tb.screenSizeCategory == 1) scaleFactor = 0.95f;
			if(Tb.is320x240Device) scaleFactor = 0.85f; 

			imageFrame.setRotation(-90f);
			imageFrame.setScaleX(0.71428573f);
			imageFrame.setScaleY(2.5f);
			
			// Each portrait sits one ninth of the panel height further along: with scaleFactor 1,
			// slot 0 lands at 2.5/9 of the height plus 10 and slot 4 at 6.5/9 plus 10.
			BDAnimation animEnemy = new BDAnimation(imageFrame, imageFrame.contentSize().height+25.0f, enemiesBackground.contentSize().height * scaleFactor / 9.0f * (2.5f + i) + 10.0f/scaleFactor);
			
			if(Tb.is320x240Device) {
				// On 320x240 devices the spacing is cut by a further 0.9 and a fixed 52 offset
				// replaces 10/scaleFactor.
				animEnemy = new BDAnimation(imageFrame, imageFrame.contentSize().height+25.0f, enemiesBackground.contentSize().height * scaleFactor *  0.9f / 9.0f * (2.5f + i) + 52.0f);
			}
			animEnemy.slideInTimeSlowPart = 0.4f;
			animEnemy.slideInTimeFastPart = 0.6f;
			// A 0.1 s delay per slot makes the portraits arrive one after another, starting from
			// far above the screen.
			animEnemy.slideIn(imageFrame.contentSize().height+25.0f, Tb.h*3f, i * 0.10f, false);

			// if Element is Selected give it a big Background
			if (i == currentEnemyIndex) {

				// resize scale
				imageFrame.setScaleX(0.8214286f);
				imageFrame.setScaleY(2.875f);

				CCSprite itemBoardBig = CCSprite.spriteWithSpriteFrameName(enemyKey);
				itemBoardBig.setScaleX(-1.0f); // mirror the enemy portrait

				// Get Enemy Portrait Background
				CCSprite imageFrameBig = CCSprite.spriteWithSpriteFrameName("portrait_frame.png");
				imageFrameBig.addChild(itemBoardBig, -1);
				itemBoardBig.setPosition(imageFrameBig.contentSize().width / 2f, imageFrameBig.contentSize().height / 2f);
				imageFrameBig.setRotation(-5.0f);

				// Find reward for current enemy
				int reward = -1;
				// Looks up the same NPC again, this time for its reward and display name; enemyKey
				// is reused to hold the name for the label.
				for (int j = 0; j < Game.npcs.size(); j++) {
					if (Game.npcs.get(j).character == enemies.get(i)) {
						reward = Game.npcs.get(j).reward;
						enemyKey = Game.npcs.get(j).name;
					}
				}

				// Show Label with current enemy's name
				final LabelTTF labelNPC = Tb.getLabel(enemyKey, Tb.w,
						"fonts/PassionOne-Bold.ttf", 21, new CCTypes.ccColor3B(255, 243, 76));
				labelNPC.setColor(new CCTypes.ccColor3B(126, 71, 0));
				labelNPC.setPosition(imageFrameBig.contentSize().width / 2f, imageFrameBig.contentSize().height / 2f + 73.0f);
				imageFrameBig.addChild(labelNPC, 1);

				// Show label with reward for defeating enemy
				String stringReward = ResHandler.getString(R.string.CHARSEL_REWARD) + " $" + reward;
				final LabelTTF labelReward = Tb.getLabel(stringReward, Tb.w,
						"fonts/PassionOne-Bold.ttf", 18, new CCTypes.ccColor3B(255, 243, 76));

				// Rewards wider than 82% of the frame are shrunk to 93% so long numbers still fit
				// inside the card.
				if (labelReward.contentSize().width > (imageFrameBig.contentSize().width * 0.82f))
					labelReward.setScale(0.93f);
				labelReward.setColor(new CCTypes.ccColor3B(126, 71, 0));
				labelReward.setPosition(imageFrameBig.contentSize().width / 2f, imageFrameBig.contentSize().height / 2f
						- 75.0f);
				imageFrameBig.addChild(labelReward, 1);

				BDAnimation animEnemyBig = new BDAnimation(imageFrameBig, Tb.w * 0.85f,
						Tb.h * 0.66f);
				
				if(Tb.is320x240Device) {
					animEnemyBig = new BDAnimation(imageFrameBig, Tb.w * 0.83f,
							Tb.h * 0.66f);
				}
					
				animEnemyBig.slideInTimeSlowPart = 0.4f;
				animEnemyBig.slideInTimeFastPart = 0.6f;
				// The card slides in from two screen widths to the right, with no delay, toward
				// its resting spot on the right of the screen.
				animEnemyBig.slideIn(Tb.w * 2f, Tb.h * 0.83f, 0.00f, false);
				this.addChild(imageFrameBig);

			} 

			// Add Portrait to BG
			imageFrame.setScaleX(0.71428573f * scaleFactor);
			imageFrame.setScaleY(2.5f * scaleFactor);
			// Scale is set again here for every slot just before the frame is attached to the
			// background panel.
			enemiesBackground.addChild(imageFrame, 1);

		}

	}

	private void createPlayerVisualization() {

		// Get Player Portrait Background
		CCSprite playerPortrait = CCSprite.spriteWithSpriteFrameName(Game.player.frameName);
		playerPortrait.setRotation(-5.0f);
		this.addChild(playerPortrait);

		// Get Player Portrait Foreground
		CCSprite portraitFrame = CCSprite.spriteWithSpriteFrameName("portrait_frame.png");
		portraitFrame.setAnchorPoint(0.5f, 0.5f);
		portraitFrame.setPosition(playerPortrait.contentSize().width / 2f, playerPortrait.contentSize().height / 2f);
		playerPortrait.addChild(portraitFrame);

		// Show Label with Player's name
		final LabelTTF labelPlayer = Tb.getLabel(Game.player.name, Tb.w,
				"fonts/PassionOne-Bold.ttf", 21, new CCTypes.ccColor3B(255, 243, 76));
		playerPortrait.addChild(labelPlayer);
		labelPlayer.setColor(new CCTypes.ccColor3B(126, 71, 0));
		labelPlayer.setPosition(playerPortrait.contentSize().width / 2f, playerPortrait.contentSize().height / 2f + 73.0f);

		// Show label with player's XP Level
		labelPlayerXP = Tb.getLabel(ResHandler.getString(R.string.CHARSEL_XP) + " "
				+ Integer.toString(Game.player.level), Tb.w, "fonts/PassionOne-Bold.ttf", 21,
				new CCTypes.ccColor3B(255, 243, 76));
		playerPortrait.addChild(labelPlayerXP);
		labelPlayerXP.setColor(new CCTypes.ccColor3B(126, 71, 0));
		labelPlayerXP.setPosition(playerPortrait.contentSize().width / 2f, playerPortrait.contentSize().height / 2f - 75.0f);

		// Animation
		BDAnimation animPlayer = new BDAnimation(playerPortrait, Tb.w * 0.15f, Tb.h / 2f + 16.0f);
		
		if(Tb.is320x240Device) {
			animPlayer = new BDAnimation(playerPortrait, Tb.w * 0.17f, Tb.h / 2f + 16.0f);
		}
		
		animPlayer.slideInTimeSlowPart = 0.4f;
		animPlayer.slideInTimeFastPart = 0.6f;
		// Slides in from one screen width off the left, mirroring the opponent card that enters
		// from the right.
		animPlayer.slideIn(-Tb.w, Tb.h / 2f + -50.0f, 0.0f, false);
	}

	public void toPowerupSelection() {
		// Prevent repeated menu spam
		if (System.currentTimeMillis() - Main.instance.lastImportentTouch < 800)
			return;
		Main.instance.lastImportentTouch = System.currentTimeMillis();

		if (!Popup.isActive) {
			HapticLayerPlayer.createWithEffectId(5, 0, 0.0f).play();
			Sound.startRandomSound(Sound.soundpoolButtonSounds);

			// Copies the NPC for the tournament's current enemy into Game.currentEnemy for the
			// match; if several NPCs share that character, the last one wins.
			for (int j = 0; j < Game.npcs.size(); j++) {
				if (Game.npcs.get(j).character == Game.tour.getCurrentEnemy())
					Game.currentEnemy = Game.npcs.get(j);
			}

			// No argument is passed here; Game.currentGameMode is reset to tournament just before
			// the scene switch.
			PowerUpSelection transition = PowerUpSelection.createPowerUpSelection(null);
			Game.currentGameMode = 1; // tournament

			// This scene stops receiving touches before it is replaced, so taps during the
			// transition do not reach it.
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
			// go on with transition
			CCDirector.sharedDirector().replaceScene(transition);
		}

	}
	
	/**
	 * Has no debounce, unlike the other two menu callbacks.
	 */
	public void changePlayerCharacter() {

		if (!Popup.isActive) {
			
			// the character may only be changed before the first match
			if (Game.tour.getCurrentEnemy() == Game.tour.getEnemies().get(0)) {
				HapticLayerPlayer.createWithEffectId(5, 0, 0.0f).play();
				CCDirector.sharedDirector().replaceScene(CharacterCreationScene.node(CharacterCreationScene.class));	
			}
			else
				Popup.showPopup(0);	

		}
		

	}

	public void backToTitle() {
		// Prevent repeated menu spam
		if (System.currentTimeMillis() - Main.instance.lastImportentTouch < 800)
			return;
		Main.instance.lastImportentTouch = System.currentTimeMillis();

		// Leaves only when no popup is open; ccKeyDown removes popups before calling this.
		if (!Popup.isActive) {
			// button sound
			HapticLayerPlayer.createWithEffectId(5, 0, 0.0f).play();
			Sound.startRandomSound(Sound.soundpoolButtonSounds);

			// go to previous scene
			CCDirector.sharedDirector().replaceScene(GameModeSelectionScene.node(GameModeSelectionScene.class));

		}

	}

	@Override
	public void cleanup() {

		// Detaches and cleans up every child, then stops actions and scheduled selectors, so
		// nothing from this scene keeps running after it is replaced.
		this.removeAllChildrenWithCleanup(true);
		this.stopAllActions();
		this.unscheduleAllSelectors();

	}
}

/*
 * Builds and runs the game-mode choice screen, where the player picks between a tournament and a
 * quick match. init first builds the two mode frames, then the menu whose invisible hit areas are
 * sized from those frames, and then focuses the tournament frame. The two select methods and
 * nextScreen share the focusedItem field: the first tap on a frame focuses it, rewrites the
 * description and highlights it, and a second tap on the same frame, or the play button, opens the
 * matching scene. The back button and the hardware back key both return to MenuScene.
 */
package com.hg.bulldozer.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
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
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.Tb;

/**
 * A constructor-incremented, finalize-decremented static counter tracks how many instances are
 * alive, so leaked scenes show up in Main.logInstances.
 */
public class GameModeSelectionScene extends CCScene {
	private final int Z_BG = -1;
	CCMenu menu;

	private CCSprite tournamentFrame;
	private CCSprite matchFrame;
	private CCSprite bgDescription;
	private LabelTTF descriptionLabel;
	/**
	 * Holds TOURNAMENT, MATCH or -1; -1 only until init calls selectTournament, so the first call
	 * neither confirms nor opens a scene.
	 */
	private int focusedItem = -1;
	
	private static final int TOURNAMENT = 0;
	private static final int MATCH = 1;
	
	public GameModeSelectionScene() {
		synchronized (GameModeSelectionScene.class) { ++numberOfExistingInstances; }
		Main.logInstances();
	}

	@Override
	protected void finalize() throws Throwable {
		synchronized (GameModeSelectionScene.class) { --numberOfExistingInstances; }
		super.finalize();
	}
	
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {};

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		boolean handled = false;
		// The back key is ignored unless at least 200 has passed since the last touch, so a key
		// press right after a tap does not also leave the screen; popups are removed before the
		// scene is replaced.
		if ((CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			for (CCNode n : children_) {
				if (n instanceof Popup) {
					((Popup) n).removePopup();
				}
			}
			backToTitle(); // Back-Button auf dem Handy
			handled = true;
		}
		return handled;
	};

	@Override
	public void onEnter() {
		super.onEnter();
		FlurryAgent.logEvent("GameModeSelectionScene");
	}

	@Override
	public void init() {
		super.init();
		
		createGameModeFrames();
		
		createMenu();

		selectTournament();

		// Music is restarted only when nothing is playing, so music carried over from another menu
		// keeps running; stopSound first makes the loop start from its beginning.
		if (Sound.currentBackgroundMusic == null || !Sound.currentBackgroundMusic.isPlaying()) {
			Sound.stopSound(Sound.menu_loop);
			Sound.startSound(Sound.menu_loop);
			Sound.currentBackgroundMusic = Sound.menu_loop;
		}
		
		// Loads the saved tournament only when none is in memory yet, so a tournament already
		// running is not overwritten.
		if (Game.tour == null) {
			Savegame.loadTournament();
		}
	}

	private void createMenu() {
		CCNode bg = CCSprite.spriteWithSpriteFrameName("pickupscreen_background.png");
		bg.setPosition(Tb.w * .5f, Tb.h * .5f);
		bg.setScale(Tb.calculateScaleXFactorForContentSize(bg.contentSize()));
		addChild(bg, Z_BG);

		int fontSizeTitle = 30;
		float toXMod=-10f, toYMod=-26f;
		String title = ResHandler.getString(R.string.GAMEMODE_TOP);
		// Titles longer than 18 characters get a smaller font, 20 on displays no larger than
		// 480x320 and 24 otherwise, and are moved 70 further left to fit the rotated banner.
		if (title.length() > 18) {
			if (title.length() >= 18) {
				if (Tb.displayWidth <= 480 && Tb.displayHeight <= 320)
					fontSizeTitle = 20;
				else
					fontSizeTitle = 24;
				toXMod=-70f;
				toYMod=-26f;
			}
			else {
				fontSizeTitle = 28;
				if (Main.isRussian)
					toXMod=-30f;
				else
					toXMod=-50f;
				toYMod=-26f;
			}				
		}
		LabelTTF labelTitle, labelTitleShadow;

		
		// Russian text uses a different font file; each branch builds the same coloured title plus
		// an uncoloured copy that becomes its shadow.
		if (Main.isRussian) {
			labelTitle = LabelTTF.labelWithString(
					ResHandler.getString(R.string.GAMEMODE_TOP), Tb.w,
					Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", fontSizeTitle, new CCTypes.ccColor3B(113, 43, 0));
			labelTitleShadow = LabelTTF.labelWithString(
					ResHandler.getString(R.string.GAMEMODE_TOP), Tb.w,
					Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", fontSizeTitle);
		} else {
			labelTitle = LabelTTF.labelWithString(
					ResHandler.getString(R.string.GAMEMODE_TOP), Tb.w,
					Paint.Align.CENTER, "fonts/PermanentMarker.ttf", fontSizeTitle, new CCTypes.ccColor3B(113, 43, 0));
			labelTitleShadow = LabelTTF.labelWithString(
					ResHandler.getString(R.string.GAMEMODE_TOP), Tb.w,
					Paint.Align.CENTER, "fonts/PermanentMarker.ttf", fontSizeTitle);
		}

		labelTitle.setColor(new CCTypes.ccColor3B(255, 204, 0));
		labelTitle.setRotation(-5f);
		addChild(labelTitle, Z_BG);

		labelTitleShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
		labelTitleShadow.setOpacity(50);
		// The shadow is a child of the title, centred on it and offset by 2 right and 5 down in
		// pixels, so it follows the title's rotation and slide-in.
		labelTitleShadow.setPositionInPixels(labelTitle.contentSize().width/2f+2, labelTitle.contentSize().height/2f-5);

		labelTitle.addChild(labelTitleShadow, Z_BG);

		BDAnimation anim = new BDAnimation(labelTitle, Tb.w/2f+toXMod, Tb.h+toYMod);
		anim.doPlayWipeSound = true;
		anim.slideIn(-labelTitle.contentSize().width/2f, Tb.h-55f, 0f, true);		
		
		CCSprite bgItems = CCSprite.spriteWithSpriteFrameName("levelend_blackline.png");
		addChild(bgItems, Z_BG);
		bgItems.setRotation(-5f);
		bgItems
				.setPosition(Tb.w / 2f, Tb.h * 0.58f);
		
		//bg texture for description
		bgDescription = CCSprite.spriteWithSpriteFrameName("pickupscreen_shop_background.png");
		addChild(bgDescription,Z_BG);
		bgDescription.setScaleX(0.4f);
		bgDescription.setScaleY(1.4f);
		bgDescription.setRotation(85f);
		bgDescription.setPosition(Tb.w/2f, 45f);
		
		
		
		//buttons
		CCSprite buttonBackNormal = CCSprite.spriteWithSpriteFrameName(
				"screens_button_back.png");
		CCSprite buttonBackSelected = CCSprite.spriteWithSpriteFrameName(
				"screens_button_back_pushed.png");

		CCMenuItem.CCMenuItemImage buttonBack = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(buttonBackNormal,
				buttonBackSelected, this, "backToTitle");
		buttonBack.setScale(0.9f);
		buttonBack.setAnchorPoint(0, 0);
		buttonBack.setPosition(-18f, -18f);

		CCSprite buttonForwardNormal = CCSprite.spriteWithSpriteFrameName(
				"screens_button_play.png");
		CCSprite buttonForwardSelected = CCSprite.spriteWithSpriteFrameName(
				"screens_button_play_pushed.png");

		CCMenuItem.CCMenuItemImage buttonForward = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(
				buttonForwardNormal,buttonForwardSelected, this, "nextScreen");
		buttonForward.setScale(0.9f);
		buttonForward.setAnchorPoint(1, 0);
		buttonForward.setPosition(Tb.w + 18f, -18f);
		
		//add menu-items for items
		CCSprite temp = new CCSprite();
		temp.init();
		temp.setContentSize(tournamentFrame.contentSize());
		CCMenuItem.CCMenuItemImage tourFrame = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(temp, temp, this,"selectTournament");
		// The hit areas share the frames' positions (0.3 and 0.7 of the width), so a tap on a
		// visible frame lands on its menu item.
		tourFrame.setPosition(Tb.w * .3f, Tb.h * .5f);
		
		CCMenuItem.CCMenuItemImage matchFrame = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(temp, temp, this,"selectMatch");
		matchFrame.setPosition(Tb.w * .7f, Tb.h * .5f);

		menu = CCMenu.menuWithItems(CCMenu.class,buttonBack, buttonForward,tourFrame,matchFrame);
		addChild(menu, 0);
		menu.setPosition(0, 0);
		menu.setAnchorPoint(0, 0);
	}
	
	private void createGameModeFrames() {
		// The frames live in an unrotated-menu-free helper node tilted by -5 degrees, matching the
		// tilt of the title, black line and description.
		CCNode help = CCNode.node(CCNode.class);
		help.setRotation(-5f);
		//tournament
		tournamentFrame=CCSprite.spriteWithSpriteFrameName("gamemode_frame.png");
		
		CCSprite tournament_inside = CCSprite.spriteWithSpriteFrameName("gamemode_tournament.png");
		tournamentFrame.addChild(tournament_inside,Z_BG);
		tournament_inside.setPosition(tournamentFrame.contentSize().width/2, tournamentFrame.contentSize().height/2);
		
		tournamentFrame.setPosition(Tb.w * .3f, Tb.h * .5f);
		tournamentFrame.setScale(0.8f);
		// These starting scale and opacity values are replaced at once by the selectTournament
		// call in init.
		tournamentFrame.setOpacity(153);
		help.addChild(tournamentFrame);
		
		BDAnimation animTour = new BDAnimation(tournamentFrame, Tb.w * .3f, Tb.h * .5f);
		animTour.slideInTimeSlowPart = 0.4f;
		animTour.slideInTimeFastPart = 0.6f;
		// The two frames slide in from opposite sides, starting at -1.3 and 1.7 screen widths.
		animTour.slideIn(Tb.w * -1.3f, Tb.h * .5f, 0f, false);
		
		LabelTTF tournamentLabel = Tb.getLabel(ResHandler.getString(R.string.GAMEMODE_TOURNAMENT), Tb.w, "fonts/PassionOne-Bold.ttf", 21,new CCTypes.ccColor3B(255, 243, 76));
		tournamentLabel.setPosition(tournamentFrame.contentSize().width/2, tournamentFrame.contentSize().height*.9f);
		tournamentLabel.setColor(new CCTypes.ccColor3B(126, 71, 0));
		tournamentFrame.addChild(tournamentLabel);
		
		//match
		matchFrame=CCSprite.spriteWithSpriteFrameName("gamemode_frame.png");
		
		CCSprite match_inside = CCSprite.spriteWithSpriteFrameName("gamemode_match.png");
		matchFrame.addChild(match_inside,Z_BG);
		match_inside.setPosition(matchFrame.contentSize().width/2, matchFrame.contentSize().height/2);
		
		matchFrame.setPosition(Tb.w * .7f, Tb.h * .5f);
		matchFrame.setScale(0.9f);
		help.addChild(matchFrame);
		
		BDAnimation animMatch = new BDAnimation(matchFrame, Tb.w * .7f, Tb.h * .5f);
		animMatch.slideInTimeSlowPart = 0.4f;
		animMatch.slideInTimeFastPart = 0.6f;
		animMatch.slideIn(Tb.w * 1.7f, Tb.h * .5f, 0f, false);
		
		LabelTTF matchLabel = Tb.getLabel(ResHandler.getString(R.string.GAMEMODE_QUICKMATCH), Tb.w, "fonts/PassionOne-Bold.ttf", 21,new CCTypes.ccColor3B(255, 243, 76));
		matchLabel.setPosition(matchFrame.contentSize().width/2, matchFrame.contentSize().height*.9f);
		matchLabel.setColor(new CCTypes.ccColor3B(126, 71, 0));
		matchFrame.addChild(matchLabel);
		
		addChild(help,1);
		help.setPositionInPixels(0, 0);
		help.setAnchorPoint(0, 0);
	}

	public void backToTitle() {
    	HapticLayerPlayer.createWithEffectId(5, 0, 0f).play();
    	Sound.startRandomSound(Sound.soundpoolButtonSounds);
		CCScene s = MenuScene.node(MenuScene.class);
		CCDirector.sharedDirector().replaceScene(s);
	}

	// next Screen must be chosen by choose between Quickplay Item and Tournament Item
	public void nextScreen() {
    	HapticLayerPlayer.createWithEffectId(5, 0, 0f).play();
    	switch(focusedItem){
    	case TOURNAMENT://Tournament item was chosen
    		if (System.currentTimeMillis()- Main.instance.lastImportentTouch>=800) {
				Main.instance.lastImportentTouch = System.currentTimeMillis();
				CCScene s = TournamentScene.node(TournamentScene.class);
				CCDirector.sharedDirector().replaceScene(s);
			} else {
				return;
			}
    		break;
    	default://quickplay item was chosen
    		if (System.currentTimeMillis()- Main.instance.lastImportentTouch>=800) {
				Main.instance.lastImportentTouch = System.currentTimeMillis();
				CCScene s = ChallengeSelectScene.node(ChallengeSelectScene.class);
				CCDirector.sharedDirector().replaceScene(s);
			} else {
				return;
			}
    	}
    	Sound.startRandomSound(Sound.soundpoolButtonSounds);
	}
	
	// called before focusedItem is updated, so it still holds the previously focused item
	public void updateDescriptionLabel(){
		String description;
		// Mapped against the focus before the change: from -1 the tournament text is shown (first
		// call from init), and from TOURNAMENT the quick-match text is shown when the player moves
		// to the match frame.
		switch(focusedItem){
		case TOURNAMENT:
			description = ResHandler.getString(R.string.GAMEMODE_QUICK_DESCRIPTION);
			break;
		default:
			description = ResHandler.getString(R.string.GAMEMODE_TOUR_DESCRIPTION);
		}
		
		if (descriptionLabel != null) {
			// The old label is removed before a new one is built, so repeated selections never
			// stack labels.
			descriptionLabel.removeFromParentAndCleanup(true);
		}
		int fontSizeDesc = 18;
		descriptionLabel = Tb.getLabel(description, Tb.w*0.6f,
				 "fonts/PassionOne-Bold.ttf", fontSizeDesc, null);
		// Placed at 0.148 of the screen height on top of the description background and plopped in
		// each time to mark the change.
		descriptionLabel.setPosition(Tb.w * .5f , Tb.h * .148f);
		descriptionLabel.setRotation(-5f);
		descriptionLabel.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
		addChild(descriptionLabel);
		BDAnimation.plopIn(descriptionLabel);
	}
	
	public void selectTournament(){
		// A tap on the already focused frame confirms the choice; updateDescriptionLabel must run
		// before focusedItem is assigned below, since it reads the old value.
		if(focusedItem==TOURNAMENT){
			nextScreen();
		}
		updateDescriptionLabel();

		matchFrame.setScale(0.8f);
		matchFrame.setOpacity(153);
		tournamentFrame.setOpacity(255);
		tournamentFrame.setScale(0.9f);
		// The frame's own opacity does not reach its children, so the inner picture and label are
		// dimmed or brightened one by one; every child is cast to CCSprite, which holds for the
		// image and the label added in createGameModeFrames.
		for(CCNode n:matchFrame.children()){
			((CCSprite)n).setOpacity(153);
		}
		for(CCNode n:tournamentFrame.children()){
			((CCSprite)n).setOpacity(255);
		}
		focusedItem=TOURNAMENT;
	}
	public void selectMatch(){
		// Mirrors selectTournament with the roles swapped: the focused frame is drawn at 0.9 scale
		// and full opacity, the other at 0.8 scale and opacity 153.
		if(focusedItem==MATCH){
			nextScreen();
		}
		updateDescriptionLabel();

		tournamentFrame.setOpacity(153);
		tournamentFrame.setScale(0.8f);
		matchFrame.setScale(0.9f);
		matchFrame.setOpacity(255);
		for(CCNode n:matchFrame.children()){
			((CCSprite)n).setOpacity(255);
		}
		for(CCNode n:tournamentFrame.children()){
			((CCSprite)n).setOpacity(153);
		}
		focusedItem=MATCH;
	}
	
	/**
	 * For checking, if there is a finalize problem the number of instances of this class can be logged.
	 */
	public static int numberOfExistingInstances = 0;
}

/*
 * Builds and runs the animated title menu. On init it dims the system bars, and on an instance's
 * first init it loads building byte data and building values from the assets and groups the
 * building keys by value. It then adds the title, character, bulldozer, frames and a CCMenu of
 * buttons, and starts looping intro music when no sound is active. Every button handler does
 * nothing until onEnterTransitionDidFinish sets isReady. onClickForward goes to game mode
 * selection when a saved character exists, otherwise to character creation.
 */
package com.hg.bulldozer.scenes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdSize;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem.CCMenuItemImage;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.MainGroup;
import com.hg.bulldozer.R;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.AudioPlayer.PlayerType;
import com.hg.bulldozer.sound.AudioPlayer.SoundType;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.Tb;
import com.hg.bulldozer.utils.UserLocale;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * MenuScene handles all the things for the main menu.
 */

public class MenuScene extends CCScene {

	/**
	 * Set in init and cleared in onExit, so it is true while a menu scene is between init and
	 * exit.
	 */
	public static boolean isShowing = false;

	/**
	 * Starts true and is set to false each time onClickForward passes its checks; nothing in this
	 * class sets it back to true.
	 */
	public static boolean uSchouldNotBuyAnything = true;
	
	public final static int TOUCH_TYPE_BEGAN     = 1;
	public final static int TOUCH_TYPE_MOVED     = 2;
	public final static int TOUCH_TYPE_ENDED     = 3;
	public final static int TOUCH_TYPE_CANCELLED = 4;

	/**
	 * Base time in seconds for the intro: the title sprites wait half of it and slide for the
	 * other half, so with 1.0 they start at 0.5 s and land at 1.0 s.
	 */
	public final static float TRANSITION_DURATION = 1.0f;

	/**
	 * Fractions of Tb.w and Tb.h, evaluated once when the class is initialised; with a scaled
	 * width of 800 the X is 56.
	 */
	private final static float FINAL_TITEL_POSITION_X = Tb.w * 0.07f;
	private final static float FINAL_TITEL_POSITION_Y = Tb.h * 0.76f;

	/**
	 * Incremented in the constructor and decremented in finalize, both under the class lock, so it
	 * counts instances not yet collected.
	 */
	public static int numberOfExistingInstances = 0;
	
	/**
	 * Gate for every button handler, so taps during the enter transition are ignored.
	 */
	private boolean isReady = false;

	//OPTIONMENU ATTRIBUTES
	private CCMenuItemImage optionButton = null;

	//MENU ATTRIBUTES
	private CCMenu menu = null;

	/**
	 * Kept as fields so makePlayButtonPulse can reach the play button after its fade-in.
	 */
	private CCSprite playButtonSprite = null;
	private CCSprite playButtonSpriteClicked = null;
	private CCMenuItemImage playButton = null;

	//Stuff
	private boolean hasBeenInitialized = false;
	
	public MenuScene() {
		synchronized (MenuScene.class) { numberOfExistingInstances++; }
		Main.logInstances();
	}
	
	@Override
	protected void finalize() throws Throwable {
		synchronized (MenuScene.class) { numberOfExistingInstances--; }
		super.finalize();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		
		isShowing = false;

	}

	@Override
	public void init() {
		// hasBeenInitialized is per instance, so every newly constructed MenuScene reloads the
		// building data on its first init.
		isShowing = true;

		super.init();

		//Dims the system bars
		Main.instance.runOnUiThread(new Runnable() {
			// The flag is applied on the UI thread because it changes a view, and the SDK check
			// keeps the call off versions before Honeycomb.
			@SuppressLint("NewApi")
			public void run() {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					MainGroup.instance.contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			}
		});

		//ONLYONCE STUFF
		if(!hasBeenInitialized){

			//read building data from files
			getFiles();
			UserLocale.initLocales();
			
			// Compares the default locale's language code with the string form of
			// Configuration.l_russia; this only ever sets Main.isRussian to true.
			if(Locale.getDefault().getLanguage().equals(Configuration.l_russia.toString())){
				Main.isRussian = true;
			}
			
			hasBeenInitialized = true;
		}

		//Elements of the Menu
		addMenuElements();

		// Starting the intro only when no sound is active keeps a return to the menu from stacking
		// a second track; registering it as active and as background music lets other code find
		// and stop it.
		if(Sound.activeSounds.size() == 0){
			AudioPlayer intro = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.music_intro);
			intro.setIsLooping(true);
			
			Sound.startSound(intro);
			Sound.addToActiveSfx(intro);
			Sound.currentBackgroundMusic = intro;
		}
		 
		
		if(Main.debugVersion){
			Log.d("++++++++++", "ScreenSizeInPixel (physical): "+Tb.displayWidth+", "+Tb.displayHeight);
			Log.d("++++++++++", "ScreenSizeInPixel (scaled to): "+Tb.w+", "+Tb.h);
		}
		
		// Recomputed at the end of every init, after the menu has been built.
		Tb.determineScreensizeCategory();
	}
	/**
	 * Opens the link with an ACTION_VIEW intent, handled by whatever app claims it.
	 */
	public void onTwitterClicked(){
		if(isReady){
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/#!/example_studio"));
			Main.instance.startActivity(i);
		}
	}

	public void onFaceBookClicked(){
		if(isReady){
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplestudio"));
			Main.instance.startActivity(i);
		}
	}
	public void onEnterTransitionDidFinish(){
		super.onEnterTransitionDidFinish();
		isReady = true;
	}

	/**
	 * Creates and adds all Elements of the Menu
	 */

	private void addMenuElements(){

		createCharacter();

		//Initialising the Titelnode and rotating it
		CCNode rotateNode = CCNode.node(CCNode.class);
		// Both title sprites sit in a node rotated by -8 degrees, so their positions are in that
		// tilted frame; z -5 draws them above the character (-7), bulldozer (-8), frames and
		// background.
		addChild(rotateNode, -5);
		rotateNode.setRotation(-8.0f);

		//TITELSPRITE 1
		CCSprite titel = CCSprite.spriteWithSpriteFrameName("titlescreen_logo_1.png");
		rotateNode.addChild(titel);
		titel.setAnchorPoint(0.0f, 0.5f);
		// Starts one sprite width left of the origin, fully off screen, and slides right to the
		// shared final point.
		titel.setPosition(-titel.contentSize().width, FINAL_TITEL_POSITION_Y);

		titel.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, TRANSITION_DURATION/2.0f),
				CCMoveTo.actionWithDuration(CCMoveTo.class, TRANSITION_DURATION/2.0f, FINAL_TITEL_POSITION_X, FINAL_TITEL_POSITION_Y) 
		));


		//TITELSPRITE 2
		CCSprite titel2 = CCSprite.spriteWithSpriteFrameName("titlescreen_logo_2.png");
		rotateNode.addChild(titel2);
		titel2.setAnchorPoint(0.0f, 0.5f);
		// Starts half a screen width beyond the right edge and slides to the same final point, so
		// both logos meet there.
		titel2.setPosition(Tb.w * 1.5f, FINAL_TITEL_POSITION_Y);

		titel2.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, TRANSITION_DURATION/2.0f),
				CCMoveTo.actionWithDuration(CCMoveTo.class, TRANSITION_DURATION/2.0f, FINAL_TITEL_POSITION_X, FINAL_TITEL_POSITION_Y)
		));
		// A second sequence with the same delay calls playStampSound by name at 0.5 s, as both
		// slides begin.
		titel2.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, TRANSITION_DURATION/2.0f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "playStampSound")
		));

		//BULLDOZERSPRITE
		CCSprite bulldozer = CCSprite.spriteWithSpriteFrameName("titlescreen_dozer.png");
		bulldozer.setScale(0.8f);
		// Moves fast, then slower: 1.0 width in 1 s, then w/20 + 0.05w = 0.1 width in 1 s, then
		// 0.05 width over 4 s, ending at x = -0.85 + 1.0 + 0.1 + 0.05 = 0.3 widths and y = 0.41
		// heights.
		bulldozer.setPosition( - Tb.w * 0.85f, Tb.h * 0.21f);
		bulldozer.runAction(CCSequence.actions(
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, Tb.w * 1.0f, Tb.h * 0.2f),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, Tb.w/20.0f + Tb.w * 0.05f, 0),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 4.0f, Tb.w * 0.05f, 0)
		));
		// Scale grows 0.8 to 0.9 to 0.95 to 1.0 on the same timing as the moves, so the dozer
		// appears to drive closer.
		bulldozer.runAction(CCSequence.actions(
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1.0f, 0.90f),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1.0f, 0.95f),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 4.0f, 1.0f)
		));
		addChild(bulldozer,-8);


		
		
		
		/* TWITTERBUTTON: */
		CCSprite twitterButtonClicked = CCSprite.spriteWithSpriteFrameName("titlescreen_button_twitter.png");
		// The pushed image is the same frame enlarged by 1.2.
		twitterButtonClicked.setScale(1.2f);
		
		CCMenuItemImage twitterButton = CCMenuItemImage.itemFromNormalSprite_3(CCSprite.spriteWithSpriteFrameName("titlescreen_button_twitter.png"), twitterButtonClicked, this, "onTwitterClicked");
		twitterButton.setAnchorPoint(1.0f, 0.5f);
		// Right-anchored at Tb.w so it sits flush with the right edge; when the Facebook button is
		// off it takes that button's slot at half height.
		twitterButton.setPosition(Tb.w, Tb.h * 0.70f);
		if(!Main.facebookButton){
			twitterButton.setPosition(Tb.w, Tb.h * 0.50f);
		}
		// Fades in from 0.5 s to 1.0 s; when disabled it is hidden, but it is still added to the
		// menu.
		twitterButton.setOpacity(0);
		twitterButton.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
				CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
		));
		if(!Main.twitterButton){
			twitterButton.setVisible(false);
		}

		/* FACEBOOKBUTTON: */
		CCSprite facebookButtonClicked = CCSprite.spriteWithSpriteFrameName("titlescreen_button_facebook.png");
		facebookButtonClicked.setContentSize(facebookButtonClicked.contentSize().width*1.2f,facebookButtonClicked.contentSize().height*1.2f);
		CCMenuItemImage faceBookButton = CCMenuItemImage.itemFromNormalSprite_3(CCSprite.spriteWithSpriteFrameName("titlescreen_button_facebook.png"), facebookButtonClicked, this, "onFaceBookClicked");
		faceBookButton.setAnchorPoint(1.0f, 0.5f);
		faceBookButton.setPosition(Tb.w, Tb.h * 0.50f);
		faceBookButton.setOpacity(0);
		faceBookButton.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
				CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
				));
		if(!Main.facebookButton){
			faceBookButton.setVisible(false);
		}
				
		//GOLDFRAME
		CCSprite topFrame = CCSprite.spriteWithSpriteFrameName("titlescreen_frame_gold.png");
		topFrame.setRotation(180f);
		topFrame.setAnchorPoint(0.5f, 0.0f);
		// Rotated 180 degrees around its bottom-centre anchor, the frame hangs downward from its
		// anchor; it starts a quarter screen high and slides 0.25 heights down in 0.3 s.
		topFrame.setPosition(Tb.w/2.0f + 2, Tb.h*1.25f + 2);
		topFrame.runAction(
				CCMoveBy.actionWithDuration(CCMoveBy.class, 0.3f, 0.0f, -Tb.h*0.25f)
		);
		addChild(topFrame, -9);
		// The scale comes from Tb for the frame's content size and is applied after the sprite is
		// added.
		topFrame.setScale(Tb.calculateScaleXFactorForContentSize(topFrame.contentSize()));

		//BLACKFRAME
		CCSprite botFrame = CCSprite.spriteWithSpriteFrameName("titlescreen_frame_black.png");
		botFrame.setAnchorPoint(0.5f, 0.0f);
		// Mirrors the top frame: it starts a quarter screen below and slides up 0.25 heights,
		// growing upward from its bottom anchor.
		botFrame.setPosition(Tb.w/2.0f, -Tb.h*0.25f - 2);
		botFrame.runAction(
				CCMoveBy.actionWithDuration(CCMoveBy.class, 0.3f, 0f, Tb.h*0.25f)
		);
		addChild(botFrame, -5);
		botFrame.setScale(Tb.calculateScaleXFactorForContentSize(botFrame.contentSize()));

		//MENUBACKGROUND
		CCSprite background = CCSprite.spriteWithSpriteFrameName("titlescreen_background.png");
		background.setAnchorPoint(0.5f, 0.5f);
		background.setPosition(Tb.w/2.0f, Tb.h/2.0f);
		// z -10 is the lowest layer, behind every other sprite in the scene.
		addChild(background,-10);
		background.setScale(Tb.calculateScaleXFactorForContentSize(background.contentSize()));
		
		//PLAYBUTTON
		playButtonSprite = CCSprite.spriteWithSpriteFrameName("screens_button_play.png");
		playButtonSpriteClicked = CCSprite.spriteWithSpriteFrameName("screens_button_play_pushed.png");
		playButton = CCMenuItemImage.itemFromNormalSprite_3(playButtonSprite, playButtonSpriteClicked, this, "onClickForward");
		// The centre is placed half a size in from the right edge and 7 units above the bottom, so
		// the button sits in the bottom-right corner.
		playButton.setPosition(Tb.w - playButton.contentSize().width/2.0f, 7 + playButton.contentSize().height/2.0f);
		playButton.setOpacity(0);
		// makePlayButtonPulse is called by name once the fade ends at 1.0 s, so pulsing starts
		// only when the button is fully visible.
		playButton.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
				CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "makePlayButtonPulse")
				));

		//OPTIONBUTTON
		optionButton = CCMenuItemImage.itemFromNormalSprite_3(CCSprite.spriteWithSpriteFrameName("titlescreen_hintbutton.png"), CCSprite.spriteWithSpriteFrameName("titlescreen_hintbutton_pushed.png"), this, "onOptionClicked");
		optionButton.setAnchorPoint(0.5f, 0.0f);
		// Placed left of the play button with a 20-unit gap, so the play button must be positioned
		// first; a play centre of 740, play width 120 and option width 80 give 740 - 60 - 40 - 20
		// = 620.
		optionButton.setPosition(
				playButton.position.x - playButton.contentSize().width/2 - optionButton.contentSize().width/2 - 20,
				7
				);
		optionButton.setOpacity(0);
		
		
		
		optionButton.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
				CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
				));

		
		//INFOBUTTON
		CCMenuItemImage infoButton = CCMenuItemImage.itemFromNormalSprite_3(CCSprite.spriteWithSpriteFrameName("titlescreen_infobutton.png"), CCSprite.spriteWithSpriteFrameName("titlescreen_infobutton_pushed.png"), this, "showInfo");
		infoButton.setAnchorPoint(0.5f, 0.0f);
		// Chained left of the option button in the same way; the gap uses content widths before
		// the 0.85 scale below.
		infoButton.setPosition(
				optionButton.position.x - optionButton.contentSize().width/2 - infoButton.contentSize().width/2 - 20,
				7
				);
		infoButton.setOpacity(0);
		infoButton.setScale(0.85f);
		
		
		
		infoButton.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
				CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
				));

		//EVERYTHING
		menu = CCMenu.menuWithItems(CCMenu.class, playButton, optionButton,faceBookButton,twitterButton,infoButton);
		menu.setPosition(0.0f,0.0f);
		addChild(menu,1);
	}
	public void showInfo(){
		if(isReady){
			// Plays haptic effect 5, then posts openOptionsMenu to the UI thread because it is an
			// activity call.
			HapticLayerPlayer.createWithEffectId(5, 0, 0.0f).play();

			Main.instance.runOnUiThread(new Runnable() {
				public void run() {
					Main.instance.openOptionsMenu();
				}
			});
		}
	}
	
	/**
	 * Invoked by name through CCCallFunc, so it must stay public with this exact name.
	 */
	public void playStampSound(){
		Sound.startSound(Sound.stamp);
	}
	
	public void makePlayButtonPulse(){
		// Reads the play button's position after the fade-in; only its opacity changed, so this is
		// its final spot.
		BDAnimation anim = new BDAnimation(playButton, playButton.position.x, playButton.position.y);
		anim.pulse();
	}

	private void createCharacter(){
		int playerChar;

		// The saved index is zero-based and the frame names one-based, so saved 0 loads
		// "character_1.png"; with no save (-1) it uses character_3.
		if(Savegame.loadPlayerCharacter() != -1){
			playerChar = Savegame.loadPlayerCharacter()+1;
		}else{
			playerChar = 3;
		}
		CCSprite character = CCSprite.spriteWithSpriteFrameName("character_"+playerChar+".png");
		// Starts two widths to the right and moves left by 1.15w, w/30 and w/40, ending near 0.79
		// widths.
		character.setPosition(Tb.w*2.0f, character.contentSize().height/2.0f);
		// The negative X scale mirrors the sprite; the scale sequence below keeps X negative so it
		// stays mirrored while growing to 1.0.
		character.setScaleX(- 0.9f);
		character.setScaleY(0.9f);
		character.setAnchorPoint(0.5f, 0.5f);
		character.runAction(CCSequence.actions(
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, -Tb.w * 1.15f, 0),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, -Tb.w/30.0f, 0),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 4.0f, -Tb.w/40.0f, 0)
		));
		
		
		character.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1.5f, - 0.95f, 0.95f),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 4.0f, - 1.0f, 1.0f)
		));
		
		addChild(character,-7);
	}

	public void startPickUpSelectionScene(Object sender){
	}

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		//The back key closes open popups
		
		if(keyCode == KeyEvent.KEYCODE_BACK && Popup.isActive){
			// Back with an active popup removes every Popup child and returns false without
			// passing the key on; any other key gets the default handling.
			for(CCNode n : children_){
				if(n instanceof Popup){
					((Popup)n).removePopup();
				}
			}
			return false;
		}
		
		return super.ccKeyDown(event, keyCode);
	}
	
	public void onEnter() {
		super.onEnter();
		
		DisplayMetrics dm = new DisplayMetrics();
		Main.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		float scalar = dm.density;
		// Converts the ad width to pixels; with density 2 a 320-wide banner gives 640 px.
		float newWidth = Main.instance.mAdSize.getWidth()*scalar;
		
		// Continuing that example with a 1600 px decor view: 640/1600 = 0.4 < 0.5, and a 728-wide
		// leaderboard gives 1456 < 1600, so tablet ads are enabled.
		if(newWidth/Main.instance.getWindow().getDecorView().getWidth() < 0.5f && Main.instance.mAdSize == AdSize.BANNER && AdSize.IAB_LEADERBOARD.getWidth()*scalar < dm.widthPixels){
			Main.instance.hasTabletAds = true;
		}
		
		// Logs an analytics event each time the scene is entered.
		FlurryAgent.logEvent("MenuScene");
				
	}
	
	/**
	 * opens the game mode selection for an existing player character,
	 * otherwise the character creation
	 */
	public void onClickForward(){
		// The 800 ms threshold is measured against a timestamp shared through Main.instance and
		// refreshed below, so a fast double tap cannot start two scene changes.
		if(isReady && System.currentTimeMillis() -Main.instance.lastImportentTouch >= 800){
			
			HapticLayerPlayer.createWithEffectId(5, 0, 0.0f).play();

			Main.instance.lastImportentTouch = System.currentTimeMillis();

			int playerChar = Savegame.loadPlayerCharacter();

			// The saved character is an index into the saved enemy list. The PC must be
			// built from that entry before it is removed from the list. The removal is by object,
			// not by index.
			if(playerChar != -1){

				//Loading the saved npc's
				Savegame.loadNPCs();

				//Creating pc
				Game.player = PC.createPC(Game.npcs.get(playerChar));

				//Remove created pc from npc's list
				Game.npcs.remove(Game.npcs.get(playerChar));

				// Game.player is set before the scene change, so the next scene starts with a
				// player.
				CCDirector.sharedDirector().replaceScene(
						GameModeSelectionScene.node(GameModeSelectionScene.class)
				);
			}else{
				//If no player exists
				//create a character first
				CCDirector.sharedDirector().replaceScene(
						CharacterCreationScene.node(CharacterCreationScene.class)
				);
			}
			
			Sound.startRandomSound(Sound.soundpoolButtonSounds);
			
			uSchouldNotBuyAnything = false;
			
			//if an item was purchased and it is in the menu scene
			//handle this item
			if(Main.instance.shouldCallBuyStuff){
				// Pending purchases are handled only after a scene change has been requested,
				// using the item string stored on Main.instance.
				Main.instance.handlePurchasedItems(Main.instance.itemString);
			}
		}
	}

	/**
	 * opens the optionMenu
	 */
	public void onOptionClicked(){
		if(isReady){
			HapticLayerPlayer.createWithEffectId(5, 0, 0.0f).play();

			Sound.startRandomSound(Sound.soundpoolButtonSounds);

			// Shows popup 1 after the haptic effect and a random button sound.
			Popup.showPopup(1);
		}
	}

	/**
	 * Reads the building files and the building values from the assets
	 */
	private void getFiles(){
		//Get building data
		AssetManager manager = Main.instance.getAssets();
		// A single try covers all the steps, so an exception on any file skips the remaining
		// files, buildings.xml and the sorting; the trace is only printed.
		try {
			String[] tempList = manager.list("building");
			// Each asset under building/ is stored by file name as a list of its bytes;
			// buildings.xml sits in the same folder, so it gets an entry too.
			for (int i = 0; i < tempList.length; i++) {
				boolean EoF = false;
				ArrayList<Integer> buildingdata = new ArrayList<Integer>();
				InputStream stream = manager.open("building/"+tempList[i]);
				while(!EoF){
					// read returns one unsigned byte (0 to 255) per call and -1 at end of stream,
					// which ends the loop.
					int tempInt = stream.read();
					if(tempInt == -1){
						EoF = true;
					}else{
						buildingdata.add(tempInt);
					}
				}
				Configuration.buildingHashes.put(tempList[i], buildingdata);
				stream.close();
			}
			Configuration.buildingValues = NSDictionary.dictionaryWithAsset(Main.instance, "building/"+"buildings.xml");
			if(Configuration.buildingValues == null){

			}
			
			// Sorting needs buildingValues, so it must run after the XML load.
			sortBuildingsByValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sorts the buildings by value,
	 * grouped by the tenth character of their key
	 */
	private void sortBuildingsByValue(){
		
		NSDictionary dict = Configuration.buildingValues;
		HashMap<Integer, ArrayList<String>> buildingsType1 = new HashMap<Integer, ArrayList<String>>();
		HashMap<Integer, ArrayList<String>> buildingsType0 = new HashMap<Integer, ArrayList<String>>();
		HashMap<Integer, ArrayList<String>> buildingsType2 = new HashMap<Integer, ArrayList<String>>();
		
		// Index 9 of each key picks group 0, 1 or 2, and keys with any other character there are
		// skipped; a key shorter than ten characters throws, and getFiles catches the exception.
		for(String s : dict.getKeys()) {
			if(s.charAt(9) == '1') {
				// Keys are bucketed by integer value without ordering, so equal values share a
				// list; a group 1 key worth 500 ends up in buildingsType1.get(500).
				int value = dict.getIntValue(s);
				if(buildingsType1.get(value) == null) {
					buildingsType1.put(value, new ArrayList<String>());
				}
				buildingsType1.get(value).add(s);
			}
			if(s.charAt(9) == '0') {
				int value = dict.getIntValue(s);
				if(buildingsType0.get(value) == null) {
					buildingsType0.put(value, new ArrayList<String>());
				}
				buildingsType0.get(value).add(s);
			}
			if(s.charAt(9) == '2') {
				int value = dict.getIntValue(s);
				if(buildingsType2.get(value) == null) {
					buildingsType2.put(value, new ArrayList<String>());
				}
				buildingsType2.get(value).add(s);
			}
		}
		
		// The groups are stored under keys 0, 1 and 2, matching the character read at index 9.
		Configuration.buildingsByValue.put(1, buildingsType1);
		Configuration.buildingsByValue.put(0, buildingsType0);
		Configuration.buildingsByValue.put(2, buildingsType2);
		
	}
}

/*
 * Runs the pre-race loading screen: top and bottom background halves, rotated player and enemy
 * portraits sliding in, a random hint, and a speedometer whose pointer advances with loading
 * progress. Once the speedometer is replaced by the play button and pressed, play waits for any
 * hint popup to close, plays the start sounds and calls startTransition. That splits the
 * backgrounds, pauses the HUD through beginLevelIntro and runs a timed action sequence that calls
 * spawn five times. Those calls show "3", "2", "1" and "Go!", unpause the HUD, start its timer and
 * finally remove this layer.
 */
package com.hg.bulldozer.layers;

import android.os.Message;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.AudioPlayer.PlayerType;
import com.hg.bulldozer.sound.AudioPlayer.SoundType;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;

public class LoadingLayer extends CCLayer implements GameEventReceiver {

	/**
	 * Countdown labels share z-order 0 with the backgrounds.
	 */
	private static final int Z_321 = 0;

	/**
	 * Live instance count: the constructor increments it and finalize decrements it, both while
	 * holding the class lock.
	 */
	public  static int numberOfExistingInstances = 0;
	
	/**
	 * Target scale the countdown labels grow to from 0 while they fade out.
	 */
	private static final float COUNTDOWN_SCALE_COUNTER 		= 4.0F;
	/**
	 * Seconds for every exit animation started in startTransition.
	 */
	private static final float END_ANIMATION_TIME 			= 0.8F;
	
	/**
	 * Offset of the pointer shadow from the pointer, in speedometer-local units, so the shadow
	 * sits down and to the right.
	 */
	private static final int	SHADOW_OFFSET_X				= 5;
	private static final int	SHADOW_OFFSET_Y				= -5;
	
	/** Speedometer skala */
	private static final float	SPEEDOMETER_SCALE				= 0.75F;
	
	/**
	 * Number of spawn calls so far; spawn picks its countdown step from this value (1 to 5).
	 */
	private int 			counter321Go 		= 0;
	/**
	 * Current pointer angle in degrees, starting at -60 and capped at 60 by setPointerRotation.
	 */
	private float			rotation			= -60;
	
	/**
	 * Becomes true through setReady once the player portrait finishes sliding in, about 1.3
	 * seconds after init.
	 */
	public boolean 			ready				= false;
	
	private CCSprite 		backgroundTop;
	private CCSprite 		backgroundBot;
	
	private CCSprite		playerFrame;
	private CCSprite		enemyFrame;
	
	LabelTTF				hintLabel;
	
	private CCSprite 		speedometer;
	private CCSprite		pointer;
	private CCSprite		shadow;
	
	CCMenuItem.CCMenuItemImage playButton;
	private CCMenu				playButtonMenu;
	
	private CCSprite blackBackground;
	
	private LabelTTF 		labelTitle;
	
	/**
	 * Seconds per countdown step. With 0.5, the steps fall at 0.5, 1.0, 1.5 and 2.0 seconds, and
	 * the layer is removed at 3.0 because the last delay is doubled.
	 */
	private float timePerCountdownItem = 0.5F;
	
	private GameScene parent;

	private static final int Z_BACKGROUND = 0;
	private static final int Z_HINT_AND_FACES = 50;
	private static final int Z_OBJECTS = 100;
	
	/**
	 * -10 means "not yet counted". The first schedulePlay call replaces it with hints.size(), and
	 * debug presses then count it down.
	 */
	private int allHints = -10;
	
	private boolean showAllHints = false;
	
	private CCNode faceNode;
	
	/**
	 * Static, so drawn hints stay removed across layer instances until getRandomHint refills the
	 * list.
	 */
	private static ArrayList<String> hints =  new ArrayList<String>();
	
	public LoadingLayer(GameScene parent) {
		this.parent= parent;
		// init must run first because it creates the pointer and shadow that setPointerRotation
		// uses.
		init();
		synchronized (LoadingLayer.class) {
			numberOfExistingInstances++;
		}
		
		
		// A progress of 0 adds nothing and only applies the starting angle of -60 to the pointer
		// and shadow.
		setPointerRotation(0);
	}
	
	public static LoadingLayer createLoadingLayer(GameScene parent, boolean isNewPlayer) {
		return new LoadingLayer(parent);
	}
	
	@Override
	protected void finalize() throws Throwable {
		synchronized (LoadingLayer.class) {
			numberOfExistingInstances--;
		}
		super.finalize();
	}

	@Override
	public void init() {
		super.init();
		// In debug builds each play press shows the next hint instead of starting (see
		// schedulePlay).
		if (Main.stringDebug) showAllHints = true;
		// The registration is removed again in onExit.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 4, 5);
		
		setPosition(0, 0);
		
		backgroundTop = CCSprite.spriteWithSpriteFrameName("loadingscreen_background_top.png");
		this.addChild(backgroundTop, Z_BACKGROUND);
		// The top half is anchored at its top edge and the bottom half at its bottom edge, each
		// stretched horizontally by the Tb factor. startTransition can then push them apart
		// vertically.
		backgroundTop.setScaleX(Tb.calculateScaleXFactorForContentSize(backgroundTop.contentSize()));
		backgroundTop.setAnchorPoint(0.5F, 1.0F);
		backgroundTop.setPosition(Tb.w/2, Tb.h);
		
		backgroundBot = CCSprite.spriteWithSpriteFrameName("loadingscreen_background_bottom.png");
		this.addChild(backgroundBot, Z_BACKGROUND);
		backgroundBot.setAnchorPoint(0.5F, 0.0F);
		backgroundBot.setPosition(Tb.w / 2, 0);
		backgroundBot.setScaleX(Tb.calculateScaleXFactorForContentSize(backgroundBot.contentSize()));
		
		faceNode = CCNode.node(CCNode.class);
		this.addChild(faceNode, Z_HINT_AND_FACES);
		faceNode.setPosition(0, 0);
		
		createPlayersAndHints();
		// The portraits are placed in faceNode's frame, so their slide paths below are tilted by
		// this -15 degree rotation.
		faceNode.setRotation(-15);
		createSpeedometer();
	}
	
	private void createPlayersAndHints() {
		//portrait of selected player
		{
			playerFrame = CCSprite.spriteWithSpriteFrameName("portrait_frame.png");
			// Portrait art is added at z -1 so it draws beneath the frame sprite.
			CCSprite player = CCSprite.spriteWithSpriteFrameName(Game.player.frameName);
			playerFrame.addChild(player, -1);
			player.setPosition(playerFrame.contentSize().width/2, playerFrame.contentSize().height/2);
			
			LabelTTF labelPlayer = Tb.getLabel(Game.player.name, Tb.w, "fonts/PassionOne-Bold.ttf", 21, new ccColor3B(255, 243, 76));
			playerFrame.addChild(labelPlayer);
			labelPlayer.setColor(new ccColor3B(126, 71, 0));
			labelPlayer.setPosition(playerFrame.contentSize().width / 2, playerFrame.contentSize().height / 2 + 73);
			
			LabelTTF playerEXP = Tb.getLabel(ResHandler.getString(R.string.CHARSEL_XP) + " " + Game.player.level, Tb.w, "fonts/PassionOne-Bold.ttf", 19, new ccColor3B(255, 243, 76));
			playerFrame.addChild(playerEXP);
			playerEXP.setColor(new ccColor3B(126, 71, 0));
			playerEXP.setPosition(playerFrame.contentSize().width / 2, playerFrame.contentSize().height / 2 - 75);
			
			faceNode.addChild(playerFrame, 0);
			playerFrame.setPosition(Tb.w + 150, Tb.h*0.61F);
		}
		//portrait of enemy
		{
			enemyFrame = CCSprite.spriteWithSpriteFrameName("portrait_frame.png");
			CCSprite enemy = CCSprite.spriteWithSpriteFrameName(Game.currentEnemy.frameName);
			// Mirrors the enemy art so it faces the player.
			enemy.setScaleX(-1);
			enemyFrame.addChild(enemy, -1);
			enemy.setPosition(playerFrame.contentSize().width/2, playerFrame.contentSize().height/2);
			
			LabelTTF labelEnemy = Tb.getLabel(Game.currentEnemy.name, Tb.w, "fonts/PassionOne-Bold.ttf", 21, new ccColor3B(255, 243, 76));
			enemyFrame.addChild(labelEnemy);
			labelEnemy.setColor(new ccColor3B(126, 71, 0));
			labelEnemy.setPosition(enemyFrame.contentSize().width / 2, enemyFrame.contentSize().height / 2 + 73);
			
			int fontSizeReward = 18;
			
			// The reward font shrinks with text length: over 13 characters gives 14, 12 or 13
			// gives 16, otherwise 18.
			String reward = ResHandler.getString(R.string.LEVELENDSCENE_REWARD)+"\u00A0$"+Integer.toString(Game.currentEnemy.reward);
			if (reward.length()>13) {
				fontSizeReward = 14;
			} else if (reward.length()>11) {
				fontSizeReward = 16;
			}
			
			LabelTTF labelReward = Tb.getLabel(reward, Tb.w, "fonts/PassionOne-Bold.ttf", fontSizeReward, new ccColor3B(255, 243, 76));
			enemyFrame.addChild(labelReward);
			labelReward.setColor(new ccColor3B(126, 71, 0));
			labelReward.setPosition(enemyFrame.contentSize().width / 2, enemyFrame.contentSize().height/2-75);
			
			faceNode.addChild(enemyFrame, 0);
			
			// Wider screens (aspect above 1.5) place the enemy frame 20 units lower.
			if (Tb.w / Tb.h > 1.5F) {
				// Starts at -0.15 * Tb.w, off the left edge. The enemy sequence below adds 0.9 *
				// Tb.w and then 0.1 * Tb.w, ending at 0.85 * Tb.w.
				enemyFrame.setPosition(Tb.w * 0.85F - Tb.w, -24);
			} else {
				enemyFrame.setPosition(Tb.w * 0.85F - Tb.w, - 4);
			};
		}
		//hint
		{
			String newString = getRandomHint();
			int fontSize = 22;
			float fontWidth = Tb.w * 0.66F;
			// Estimates line count as characters * font size / wrap width. With Tb.w = 800 the
			// width is 528, so a 100-character hint gives 100 * 22 / 528 ≈ 4.17 and font 18. Above
			// 5 gives 16, above 3 gives 20, otherwise 22.
			if (newString.length() * fontSize / fontWidth > 3) {
				if (newString.length() * fontSize / fontWidth > 5) {
					fontSize = 16;
				} else if (newString.length() * fontSize / fontWidth > 4) {
					fontSize = 18;
				} else if (newString.length() * fontSize / fontWidth > 3) {
					fontSize = 20;
				}
			}
			hintLabel = Tb.getLabel(newString, fontWidth, "fonts/PassionOne-Bold.ttf", fontSize, null);
			hintLabel.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
			this.addChild(hintLabel, 101);
			hintLabel.setAnchorPoint(0.5F, 0.0F);
			hintLabel.setPosition(5.0F + Tb.w * 0.33F, 5.0F);
			// Starts transparent; the hint sequence fades it in after 0.8 seconds.
			hintLabel.setOpacity(0);
					
			CCSequence enemySec = CCSequence.actions(
					CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.3F, Tb.w*0.9F, 0.0F),
					CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1.0F, Tb.w*0.1F, 0.0F)
				);
				
			enemyFrame.runAction(enemySec);
			
			CCSequence hintSec = CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.8F),
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5F)
				);
			
			hintLabel.runAction(hintSec);
			
			float x;
			// The player frame starts at Tb.w + 150 and moves -0.9 * Tb.w, then -x * Tb.w. With x
			// = 0.1 it ends at x = 150; with 0.13 it ends 0.03 * Tb.w further left.
			if (Tb.displayWidth > 480) {
				x = 0.1F;
			} else x = 0.13F;
			CCSequence playerSec = CCSequence.actions(
					CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.3F, -Tb.w*0.9F, 0F),
					CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1.0F, -Tb.w*x, 0.0F),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setReady")
				);
				
			playerFrame.runAction(playerSec);
		}
	}
	
	public void setReady() {
		ready = true;
	}
	
	private void createSpeedometer() {
		
		speedometer = CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer.png");
		this.addChild(speedometer, Z_OBJECTS);
		speedometer.setAnchorPoint(0.5F, 0.5F);
		speedometer.setPosition(Tb.w/2, Tb.h/2);
		if (Tb.is320x240Device) {
			// Small devices use 0.75 * 0.75 = 0.5625 scale.
			speedometer.setScale(0.75F * SPEEDOMETER_SCALE);
		} else speedometer.setScale(SPEEDOMETER_SCALE);
		
		CCSprite display = CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer_display.png");
		speedometer.addChild(display, 0);
		display.setPosition(speedometer.contentSize().width/2, speedometer.contentSize().height/2-9);
		display.setAnchorPoint(0.5F, 0.5F);
		
		pointer = CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer_pointer.png");
		speedometer.addChild(pointer, 10);
		// Anchored at its bottom centre, so the pointer rotates around its base, which sits on the
		// disc 38 units below the dial centre.
		pointer.setAnchorPoint(0.5F, 0.0F);
		pointer.setPosition(speedometer.contentSize().width/2, speedometer.contentSize().height/2 - 38);
		
		CCSprite disc = CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer_pointer_disc.png");
		speedometer.addChild(disc, 20);
		disc.setPosition(speedometer.contentSize().width/2, speedometer.contentSize().height/2 - 38);
		
		shadow = CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer_pointer_shadow.png");
		speedometer.addChild(shadow, 5);
		shadow.setAnchorPoint(0.5F, 0.0F);
		// Anchored like the pointer and given the same rotation in setPointerRotation, so the
		// shadow tracks the pointer at a fixed offset.
		shadow.setPosition(pointer.position.x + SHADOW_OFFSET_X, pointer.position.y + SHADOW_OFFSET_Y);
		
		// Pressing the button calls schedulePlay.
		playButton = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_4(
				CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer_play.png"), 
				CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer_play_pushed.png"), 
				CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer_play.png"), 
				this, "schedulePlay");
		if (Tb.is320x240Device) {
			playButton.setScale(0.75F * SPEEDOMETER_SCALE);
		} else playButton.setScale(SPEEDOMETER_SCALE);
				
		playButtonMenu = CCMenu.menuWithItems(playButton);
		this.addChild(playButtonMenu, 101);
		playButton.setPosition(0, 0);
		// Hidden and disabled until fadeInPlayButton reveals it.
		playButton.setVisible(false);
		playButton.setIsEnabled(false);
	}
	
	public void setPointerRotation(float progress) {
		// Each progress unit turns the pointer 48/27 ≈ 1.78 degrees. Progress 27 moves it from -60
		// to -12, and a total of 67.5 reaches the 60 degree cap.
		float rotationChange = progress * (48/27.0F);

		// The cap applies only to the upper end; once clamped, rotation stays at 60.
		if (rotation + rotationChange > 60.0F) {
			//setze nur rotation auf 60
			pointer.setRotation(60.0F);
			shadow.setRotation(60.0F);
			rotation = 60.0F;
		} else {

			pointer.setRotation(rotation + rotationChange);
			shadow.setRotation(rotation + rotationChange);
			rotation += rotationChange;
		}
	}
	
	@Override
	public void onExit() {
		super.onExit();
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
	}
	
	public void schedulePlay(Object sender) {
		HapticLayerPlayer.createWithEffectId(5, 0, 0.0F).play();
		// Sets the hint count on the first press only; later presses see a value above -10.
		if (allHints <= -10) allHints = hints.size();
		// The debug path swaps in a fresh hint label on each press and decrements allHints. After
		// allHints presses it reaches -1, and the next press schedules play.
		if (Main.stringDebug && showAllHints && allHints >= 0) {
			hintLabel.removeFromParentAndCleanup(true);
			String newString = getRandomHint();
			int fontSize = 22;
			float fontWidth = Tb.w * 0.66F;
			if (newString.length() * fontSize / fontWidth > 3) {
				if (newString.length() * fontSize / fontWidth > 5) {
					fontSize = 16;
				} else if (newString.length() * fontSize / fontWidth > 4) {
					fontSize = 18;
				} else if (newString.length() * fontSize / fontWidth > 3) {
					fontSize = 20;
				}
			}
			hintLabel = Tb.getLabel(newString, fontWidth, "fonts/PassionOne-Bold.ttf", fontSize, null);
			hintLabel.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
			this.addChild(hintLabel, 101);
			hintLabel.setAnchorPoint(0.5F, 0.0F);
			hintLabel.setPosition(Tb.w * 0.33F + 5.0F, 5.0F);
			--allHints;
		} else this.schedule("play");
	}
	
	public void play(float dt){			
		// The hint popup is shown at most once, because the flag is cleared right away.
		if (Game.showHintScreens) {
			Popup.showPopup(1);
			Game.showHintScreens = false;
		}
		// While a popup is active this call does nothing, and the next frame checks again.
		if (!Popup.isActive) {
			HapticLayerPlayer player = HapticLayerPlayer.createWithEffectId(5, 0, 0.0F);
			player.play();
			// Unscheduled first so the start sounds and transition run only once.
			unschedule("play");
			
			Sound.stopAllSounds();
			Sound.removeUnnecessarySounds();
	
			AudioPlayer startingAplause = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.starting_applause);
			Sound.startSound(startingAplause);
			Sound.addToActiveSfx(startingAplause);
	
			AudioPlayer bulldozer_start = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.bulldozer_start);
			Sound.startSound(bulldozer_start);
			Sound.addToActiveSfx(bulldozer_start);
			
			player = HapticLayerPlayer.createWithEffectId(37, 2, 0.0F);
			player.play();
			
			AudioPlayer gatewayOpen = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.gateway);
			Sound.startSound(gatewayOpen);
			Sound.addToActiveSfx(gatewayOpen);
			
			// Disabled so further presses during the transition do not call schedulePlay again.
			playButton.setIsEnabled(false);
			
			startTransition();
		}
	}

	public void showPlayButton() {
		// fadeInPlayButton unschedules itself, so this gives a single call after about 0.2
		// seconds.
		this.schedule("fadeInPlayButton", 0.2F);
	}
	
	public void fadeInPlayButton(float dt) {
		AudioPlayer play = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.announcer_getready);
		// Background music is stopped only if it exists and is still playing, and the reference is
		// then cleared.
		if (Sound.currentBackgroundMusic != null && Sound.currentBackgroundMusic.isPlaying()) {
			Sound.stopSound(Sound.currentBackgroundMusic);
			Sound.currentBackgroundMusic = null;
		}
		Sound.startSound(play);	
		Sound.addToActiveSfx(play);
		unschedule("fadeInPlayButton");
		// Fades out each speedometer child (display, pointer, disc and shadow) while the play
		// button fades in over the same 0.4 seconds.
		int childCount = speedometer.children().size();
		for (int i = 0; i < childCount; i++) {
			speedometer.children().get(i).runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.4F));
		}
		playButtonMenu.setVisible(true);
		playButton.setVisible(true);
		playButton.setOpacity(0);
		playButton.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.4F));
		playButton.setIsEnabled(true);
	}
	
	public void startTransition() {		
		// The top half rises and the bottom half sinks by a full screen height, opening the view.
		backgroundTop.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, END_ANIMATION_TIME, 0, Tb.h));
		backgroundBot.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, END_ANIMATION_TIME, 0, -Tb.h));
		
		// The button and speedometer each run a fade and a scale-to-zero at the same time over
		// END_ANIMATION_TIME.
		playButton.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, END_ANIMATION_TIME));
		playButton.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, END_ANIMATION_TIME, 0));
		speedometer.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, END_ANIMATION_TIME));
		speedometer.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, END_ANIMATION_TIME, 0));
		
		enemyFrame.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, END_ANIMATION_TIME, 0, -Tb.h));
		playerFrame.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, END_ANIMATION_TIME, 0, Tb.h));
		hintLabel.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, END_ANIMATION_TIME, 0, -Tb.h));
		
		// Dark overlay at z -1, behind the backgrounds. It starts at opacity 204 (80%), and spawn
		// lowers it to 153, 102, 51 and then 0.
		blackBackground = CCSprite.spriteWithFile("black.png");
		blackBackground.setColor(0, 0, 0);
		blackBackground.setAnchorPoint(0, 0);
		blackBackground.setOpacity(204);
		blackBackground.setVisible(true);
		blackBackground.setScale(2f);
		this.addChild(blackBackground, -1);
		
		// Five delay/spawn pairs drive the countdown. counter321Go, not the position in this
		// sequence, decides what each spawn call does.
		CCSequence sec = CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, timePerCountdownItem),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "spawn"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, timePerCountdownItem),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "spawn"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, timePerCountdownItem),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "spawn"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, timePerCountdownItem),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "spawn"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, timePerCountdownItem*2),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "spawn")
			);
		
		this.runAction(sec);
		// Pauses the HUD right away; spawn step 4 undoes this.
		beginLevelIntro();
	}
	
	public void spawn() {
		
		// Incremented before the switch, so the first call handles case 1.
		++counter321Go;
		
		switch(counter321Go){
			case 1: {
				// Resumes additional sound-pool sounds and starts the announcer countdown together
				// with the "3".
				Sound.resumeAllAdditionalSoundPoolSounds();
				AudioPlayer counter321go = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.announcer_321go);
				Sound.startSound(counter321go);
				
				// Created at scale 0, then grown to COUNTDOWN_SCALE_COUNTER while it fades out
				// over one step.
				labelTitle = Tb.getLabel("3", Tb.w, "fonts/PassionOne-Bold.ttf", 100, new ccColor3B(100, 100, 100));
				labelTitle.setColor(new ccColor3B(255, 240, 0));
				labelTitle.setPosition(Tb.w/2, Tb.h * 0.55F);
				labelTitle.setAnchorPoint(0.5F,0.5F);
				this.addChild(labelTitle, Z_321);
				labelTitle.setScale(0.0F);
				labelTitle.setOpacity(255);
				
				labelTitle.runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, timePerCountdownItem));
				labelTitle.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, timePerCountdownItem, COUNTDOWN_SCALE_COUNTER));
				blackBackground.runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, timePerCountdownItem, 153));
				break;
			}
			case 2: {
				// Reuses the label from case 1, resetting scale and opacity so the next digit
				// animates the same way.
				labelTitle.setScale(0);
				labelTitle.setOpacity(255);
				labelTitle.setString("2");
				labelTitle.runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, timePerCountdownItem));
				labelTitle.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, timePerCountdownItem, COUNTDOWN_SCALE_COUNTER));
				blackBackground.runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, timePerCountdownItem, 102));
				break;
			}
			case 3: {
				labelTitle.setScale(0);
				labelTitle.setOpacity(255);
				labelTitle.setString("1");
				labelTitle.runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, timePerCountdownItem));
				labelTitle.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, timePerCountdownItem, COUNTDOWN_SCALE_COUNTER));
				blackBackground.runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, timePerCountdownItem, 51));
				break;
			}
			case 4: {
				// The HUD is unpaused and the timer starts only at "Go!", ending the pause set in
				// beginLevelIntro.
				GameScene.getInstance().getHudLayer().isInTransition = false;
				HudLayer.isPaused = false;
				HudLayer.levelIntroIsRunning = false;
				GameScene.getInstance().getHudLayer().timer.startTimer();
				// The digit label is replaced by a new "Go!" label whose animations last twice as
				// long (two steps).
				labelTitle.removeFromParentAndCleanup(true);
				labelTitle = Tb.getLabel("Go!", Tb.w, "fonts/PassionOne-Bold.ttf", 100, new ccColor3B(100, 100, 100));
				labelTitle.setColor(new ccColor3B(255, 240, 0));
				labelTitle.setPosition(Tb.w/2, Tb.h * 0.55F);
				labelTitle.setAnchorPoint(0.5F,0.5F);
				this.addChild(labelTitle, Z_321);
				labelTitle.setScale(0.0F);
				labelTitle.setOpacity(255);
				labelTitle.runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, timePerCountdownItem * 2));
				labelTitle.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, timePerCountdownItem * 2, COUNTDOWN_SCALE_COUNTER));
				// The dark overlay fades to fully transparent over the doubled step.
				blackBackground.runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, timePerCountdownItem * 2, 0));
				break;
			}
			case 5: {
				Main.instance.fadeInAd();
				// Removes this layer from its parent one "Go!" duration after step 4.
				this.removeFromParentAndCleanup(true);
				
				break;
			}
			default: break; 
		}
	}
	
	public void beginLevelIntro() {
		GameScene.getInstance().onStartAnimationStarted();
		// Sets HUD pause flags that spawn step 4 clears.
		HudLayer.isPaused = true;
		HudLayer.levelIntroIsRunning = true;
	}

	@Override
	public void handleEvent(Message event) {
	}
	
	public static String getRandomHint() {
		// Refills when at most one hint is left. A leftover entry is kept, so it may appear twice
		// after the refill.
		if (hints.size() <= 1) {
			hints.add(ResHandler.getString(R.string.HINT1));
			hints.add(ResHandler.getString(R.string.HINT2));
			hints.add(ResHandler.getString(R.string.HINT3));
			hints.add(ResHandler.getString(R.string.HINT4));
			hints.add(ResHandler.getString(R.string.HINT5));
			hints.add(ResHandler.getString(R.string.HINT6));
			hints.add(ResHandler.getString(R.string.HINT7));
			hints.add(ResHandler.getString(R.string.HINT8));
			hints.add(ResHandler.getString(R.string.HINT9));
			hints.add(ResHandler.getString(R.string.HINT10));
			hints.add(ResHandler.getString(R.string.HINT11));
			hints.add(ResHandler.getString(R.string.HINT12));
			hints.add(ResHandler.getString(R.string.HINT13));
			hints.add(ResHandler.getString(R.string.HINT14));
			hints.add(ResHandler.getString(R.string.HINT15));
			hints.add(ResHandler.getString(R.string.HINT16));
			hints.add(ResHandler.getString(R.string.HINT17));
			hints.add(ResHandler.getString(R.string.HINT18));
			hints.add(ResHandler.getString(R.string.HINT19));
			hints.add(ResHandler.getString(R.string.HINT20));
			hints.add(ResHandler.getString(R.string.HINT21));
			hints.add(ResHandler.getString(R.string.HINT22));
			hints.add(ResHandler.getString(R.string.HINT23));
			hints.add(ResHandler.getString(R.string.HINT24));
			hints.add(ResHandler.getString(R.string.HINT25));
		}
		// Removes and returns the hint at a random index from 0 to size() - 2, so a drawn hint
		// does not come back until the list is refilled.
		return hints.remove(Tb.rand.nextInt(hints.size()-1));
	}
	
	@Override
	public void cleanup() {
		// Stops actions and scheduled selectors before removing the children, so no pending spawn
		// or play call reaches removed nodes.
		stopAllActions();
		unscheduleAllSelectors();
		removeAllChildrenWithCleanup(true);
		
		// Drops the reference to the owning scene.
		parent = null;
	}
}

/*
 * Shows the screen after a tournament is won and hands off to the game mode selection scene. init
 * builds the screen in a fixed order: background and golden borders, the player portrait with one
 * of three random victory quotes, then a wreath holding either the next locked pickup (now
 * unlocked) or a cup with a money reward. It also saves the game and swaps the music. onEnter
 * counts the win, saves again and registers for touches, and onExit unregisters. A touch, a tap on
 * the background menu item or the back key all call toGameModeSelection, which leaves the scene
 * unless Main.stringDebug is on; in that mode it cycles through enemy victory quotes instead.
 */
package com.hg.bulldozer.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.Tb;

/**
 * Acts as a targeted touch delegate only between onEnter and onExit; key presses arrive through
 * ccKeyDown and ccKeyUp.
 */
public class TournamentWonScene  extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {


	/**
	 * Count of live instances: the constructor increments it and finalize decrements it, both
	 * under the class lock so the finalizer thread and constructing threads don't lose updates.
	 */
	public static int numberOfExistingInstances = 0; 
	
			    
	    /** The label used to display the victory message. */
	    private LabelTTF messageLabel;
	    
		/** The offset of the borders. */
		private int BorderOffset = 40;
	    
	    /** The node that holds the background. */
	    private CCNode bottomNode;
	    
	    /** The time spent on this screen since the scene has been loaded. */
	    private float timeOnScreen = 0;
		
	    /** The minimal amount of time this screen will be displayed. */
	    private float minTimeOnScreen = 2.0f;
	    
	    /** A value to store, whether the minimal time on screen is expired. */
	    boolean minTimeExpired = false;
	    
	    /** An int which determines, what string is currently displayed on the label. */
	    private int countHint = 0;
	    
	    /**
	     * Index into Game.npcs, used only in string debug mode; it advances after every third
	     * quote, and once it reaches 5 the next toGameModeSelection call leaves the scene.
	     */
	    private int countEnemy = 0;	    
		
		
		public TournamentWonScene(){
			
			super();
			synchronized (TournamentWonScene.class) { numberOfExistingInstances++; }
			Main.logInstances();
		
		}	


		@Override
		protected void finalize()
		throws Throwable
		{
				    	
			synchronized (TournamentWonScene.class) { numberOfExistingInstances--; }
			super.finalize();
		    	
		}


		@Override
		public void init() {
		    
			super.init();
					
		    // Create the background
		    initBackground();
		    
		    // display the player's portrait and victory message
		    initPlayerRelatedStuff();
		    
		    // Must run after initBackground, because the wreath's x is computed from
		    // bottomNode.position, and bottomNode is only created and positioned there.
		    initRestOfTheScreen();
		    
		    // Set the update method that's called every frame
		    scheduleUpdate();
		    
			// Start the background song
			Sound.stopSound(Sound.currentBackgroundMusic);
			
			// The previous track was stopped first; storing the new looping track in
			// Sound.currentBackgroundMusic lets the next scene stop it the same way, while the
			// victory sound plays once and is not stored.
			AudioPlayer audioPlayerIntro = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Music, R.raw.music_intro);
			audioPlayerIntro.setIsLooping(true);
			Sound.startSound(audioPlayerIntro);
			Sound.currentBackgroundMusic = audioPlayerIntro;
			
			AudioPlayer audioPlayerVictory = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.victory);
			Sound.startSound(audioPlayerVictory);
			
		}
		
		public void ccKeyUp(KeyEvent event, int sender){

		}
		
		public boolean ccKeyDown(KeyEvent event, int sender){
			
			boolean intercepted = false;
			
			// sender carries the key code here; a back press while getLastTouchAge() is under 200
			// is not handled, and false is returned so the event is not consumed.
			if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200 && sender == KeyEvent.KEYCODE_BACK){
				
				// Each Popup child is told to remove itself before the scene change.
				for(CCNode n : children_) {
					if(n instanceof Popup) {
						((Popup)n).removePopup();
					}
				}
				
				// In string debug mode this shows the next quote instead of leaving; either way
				// the back key is reported as consumed.
				this.toGameModeSelection();
				
				intercepted = true;
			}
			
			return intercepted;
			
		}
	    
	    private void initRestOfTheScreen(){
	    		    	
	    	// The cup is the default and stays only when every pickup in the chain below is
	    	// already unlocked.
	    	String unlockedPickupName = "victory_cup.png";
	    	boolean newPickupUnlocked = false;
	    	
	    	CCSprite wreath = CCSprite.spriteWithSpriteFrameName("victory_wreath.png");
	    	wreath.setRotation(-8f);
	    	wreath.setPosition(bottomNode.position.x + 0.54f*wreath.contentSize().width, 0.52f*Tb.h);
	    	
	    	// Add the wreath sprite to the screen and let it plop in
	    	BDAnimation.plopIn(wreath);
	    	this.addChild(wreath, 10000);
	    	
	    	// choose the next pickup that's not unlocked yet
	    	if (!Game.unlockedItems.get("UNLOCK_LIGHT_SABERS")){
	    		
	    		unlockedPickupName = "pickupicon_laser.png";
		    	newPickupUnlocked = true;
		    	
		    	Game.unlockedItems.remove("UNLOCK_LIGHT_SABERS");
		    	Game.unlockedItems.put("UNLOCK_LIGHT_SABERS", true);
		    	
		    	PowerUpSelection.newUnlockedPickup = 111;
		    	
	    	}
	    	else if (!Game.unlockedItems.get("UNLOCK_HOVER_DOZER")){
	    		
	    		unlockedPickupName = "pickupicon_hover.png";
		    	newPickupUnlocked = true;
		    	
		    	Game.unlockedItems.remove("UNLOCK_HOVER_DOZER");
		    	Game.unlockedItems.put("UNLOCK_HOVER_DOZER", true);
		    	
		    	PowerUpSelection.newUnlockedPickup = 108;
		    	
	    	}
	    	else if (!Game.unlockedItems.get("UNLOCK_BOMB")){
	    		
	    		unlockedPickupName = "pickupicon_bomb.png";
		    	newPickupUnlocked = true;
		    	
		    	Game.unlockedItems.remove("UNLOCK_BOMB");
		    	Game.unlockedItems.put("UNLOCK_BOMB", true);
		    	
		    	PowerUpSelection.newUnlockedPickup = 101;
		    	
	    	}
	    	else if (!Game.unlockedItems.get("UNLOCK_MACHINE_GUNS")){
	    		
	    		unlockedPickupName = "pickupicon_gun.png";
		    	newPickupUnlocked = true;
		    	
		    	Game.unlockedItems.remove("UNLOCK_MACHINE_GUNS");
		    	Game.unlockedItems.put("UNLOCK_MACHINE_GUNS", true);
		    	
		    	PowerUpSelection.newUnlockedPickup = 110;
		    	
	    	}
	    	else if (!Game.unlockedItems.get("UNLOCK_4X_MULTIPLIER")){
	    		
	    		unlockedPickupName = "pickupicon_x4.png";
		    	newPickupUnlocked = true;
		    	
		    	Game.unlockedItems.remove("UNLOCK_4X_MULTIPLIER");
		    	Game.unlockedItems.put("UNLOCK_4X_MULTIPLIER", true);
		    	
		    	PowerUpSelection.newUnlockedPickup = 106;
		    	
	    	}
	    	
	    	CCSprite pickup = CCSprite.spriteWithSpriteFrameName(unlockedPickupName);
	    	
	    	// This reference comparison holds only when no branch reassigned the variable, since
	    	// it still holds the same interned literal. The cup is placed at half its own size in
	    	// wreath coordinates, putting its lower-left corner on the wreath's lower-left corner;
	    	// a pickup goes to the wreath's centre x at 60% height.
	    	if (unlockedPickupName == "victory_cup.png"){
	    		
	    		pickup.setPosition(0.5f*pickup.contentSize().width, 0.5f*pickup.contentSize().height);
	    		pickup.setScale(1f);
	    		
	    	}
	    	else{
	    	
		    	pickup.setPosition(wreath.contentSize().width/2, wreath.contentSize().height*0.6f);
		    	pickup.setScale(1.2f);
		    
	    	}
	    	
	    	wreath.addChild(pickup);
			
	    	// scale up animation
			float v = pickup.scale();
				
			// v was read just above, so it is 1 for the cup or 1.2 for a pickup; zeroing hides the
			// sprite until the actions grow it back to v.
			pickup.setScale(0f);
					
			// After the 3.5 s delay the sprite overshoots to 1.06v in 0.5 s and settles back to v
			// in 0.1 s; for a pickup that is 1.272 and then 1.2.
			CCActionInterval.CCScaleTo ctScaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1.06f*v);
			CCActionInterval.CCScaleTo ctScaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, v);
			
			// The pulse below runs at the same time: it keeps the pickup at scale 0 for 0.4 s, grows
			// it to v in 0.55 s, then swells it by 8% and back forever. It steps after this
			// sequence and so sets the scale last each frame; the pickup shows within a second.
			CCActionInterval.CCSequence sPulse = CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 3.5f),
					ctScaleUp,
					ctScaleDown
			);
			pickup.runAction(sPulse);
			
			// ScaleBy multiplies whatever scale it starts from, so after the first pass each loop
			// goes from v to 1.08v (1.296 for a pickup); the ScaleTo then returns to exactly v, so
			// the loop cannot drift.
			CCActionInterval.CCScaleBy ctScalePulseUp = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.4f, 1.08f);
			CCActionInterval.CCScaleTo ctScalePulseDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.55f, v);
			
			CCActionInterval.CCSequence sPulse2 = CCActionInterval.CCSequence.actions(
					ctScalePulseUp,
					ctScalePulseDown
			);
			CCAction.CCRepeatForever pulseForever = CCAction.CCRepeatForever.actionWithAction(
					CCAction.CCRepeatForever.class,
					sPulse2
			);
			
			pickup.runAction(pulseForever);
	    	
	    	
	    	// Let the wreath wobble
	    	BDAnimation animWreath = new BDAnimation(wreath, wreath.position.x, wreath.position.y);
	    	// The wobble is made half again as long and keeps the scale untouched, so it does not
	    	// fight the pickup's own scale actions.
	    	animWreath.wobbleMoveDuration *= 1.5f;
	    	animWreath.doScale = false;
	    	animWreath.wobble();
	    	
	    	String infoText;
	    	
	    	// A new pickup makes the wreath fade in from opacity 0 over one second, and its price,
	    	// looked up by the id stored above, is passed to PC.setMoneyUpdate. With nothing left
	    	// to unlock, 1000 is passed instead and named in the text.
	    	if (newPickupUnlocked){
	    		
	    		infoText = ResHandler.getString(R.string.PICKUP_UNLOCKED);
	    		
		    	// Fade in the wreath
	    		wreath.setOpacity(0);	    		
	    		wreath.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1));
	    		
	    		PC.setMoneyUpdate(PowerUpSelection.prices.get(PowerUpSelection.newUnlockedPickup));
	    		
	    	}
	    	else{
	    		infoText = ResHandler.getString(R.string.CHARSEL_REWARD) + " $1000";
	    		
	    		PC.setMoneyUpdate(1000);
	    		
	    	}
	    
	    	float width = 0.4f*Tb.w;
	    	int fontSize = 25;
	    	int offsetX = 130;
	    	int offsetY = 25;
	    	
	    	// Long texts get a wider, smaller label. For example, a reward text of 20 or more
	    	// characters on a display 240 wide gives offsetX 97 - 20 = 77 and offsetY 18 - 10 - 40
	    	// = -32.
	    	if (infoText.length() >= 20){
	    		
	    		width = 0.6f*Tb.w;
		    	fontSize = 21;
		    	
		    	offsetX = 97;
		    	offsetY = 18;
		    	
	    	}
	    	
	    	if (!newPickupUnlocked){
	    		offsetX -= 20;
	    		offsetY -= 10;
	    	}
	    	    	
	    	if (Tb.displayWidth <= 240){
	    		offsetY -= 40;
	    	}
	    	
	    	LabelTTF labelPickupUnlocked;
	    	
	    	// Set a cool looking text
	    	if (Main.isRussian){
	    		
		    	labelPickupUnlocked = LabelTTF.labelWithString(
		    			infoText, 
		    			width, Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", fontSize,
		    			new CCTypes.ccColor3B(113, 43, 0));	    		
	    		
	    	}
	    	else{
	    		
		    	labelPickupUnlocked = LabelTTF.labelWithString(
		    			infoText, 
		    			width, Paint.Align.CENTER, "fonts/PermanentMarker.ttf", fontSize,
		    			new CCTypes.ccColor3B(113, 43, 0));
	    	
	    	}
		    	
	    	// This replaces the colour passed to labelWithString.
	    	labelPickupUnlocked.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
	    	labelPickupUnlocked.setRotation(-13f);
	    	// z 20000 keeps the text above the wreath at 10000.
	    	this.addChild(labelPickupUnlocked, 20000);
	    	
	    	// The target is measured from the wreath's lower-left corner, which is its position
	    	// minus half its content size under the sprite's default centred anchor.
	    	BDAnimation animLabel = new BDAnimation(labelPickupUnlocked, wreath.position.x - wreath.contentSize().width/2f + offsetX, wreath.position.y - wreath.contentSize().height/2f + offsetY);
	    	animLabel.wobbleMoveDuration *= 1.5f;
	    	// Slides in from x = 2*Tb.w, on the side opposite the "you win" label.
	    	animLabel.slideIn(2*Tb.w, labelPickupUnlocked.position.y + 150f, 1, true);
	    	
	    	
	    	// save the received money and the unlocked pickup
	    	Savegame.savePlayer();
	    	// Runs after both the unlock flag and the money update, so one write records both.
	    	Savegame.writeToFile();
	    	
	    	// resource for the text
	    	int fs = 42;
	    	float labelPosX = 0.66f;
	    	float labelPosY = 0.85f;
	    	float rotate = -8;
	    	
	    	// For example, a non-Russian display 480 wide gives size 36 at 0.7 of the width.
	    	// Russian then overrides size and both positions, whatever the width.
	    	if (Tb.displayWidth <= 480){
	    		fs = 36;
	    		labelPosX = 0.7f;
	    	}
	    	
	    	if (Main.isRussian){
	    		fs = 30;
	    		labelPosX = 0.65f;
	    		labelPosY = 0.8f;
	    	}
	    	   	
	    	LabelTTF labelYouWin;
	    	
	    	// Set a cool looking text
	    	if (Main.isRussian){
	    		
	    		labelYouWin = LabelTTF.labelWithString(ResHandler.getString(R.string.YOU_WIN), Tb.w*0.8f, Paint.Align.CENTER,
	    				"fonts/RuslanDisplay.ttf", fs, new CCTypes.ccColor3B(113, 43, 0));	    		
	    		
	    	}
	    	else{
	    		
	    		labelYouWin = LabelTTF.labelWithString(ResHandler.getString(R.string.YOU_WIN), Tb.w, Paint.Align.CENTER,
		    	    		"fonts/PermanentMarker.ttf", fs, new CCTypes.ccColor3B(113, 43, 0));
	    	
	    	}
	    	    	
	    	labelYouWin.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
	    	
	    	labelYouWin.setRotation(rotate);
	    	labelYouWin.setPosition(Tb.w*labelPosX, Tb.h*labelPosY);
	    	// z 10 puts it under the wreath and pickup label but above the portrait and quote.
	    	this.addChild(labelYouWin, 10);
	    	
	    	BDAnimation anim = new BDAnimation(labelYouWin, labelYouWin.position.x, labelYouWin.position.y);
	    	anim.wobbleDeflexionMax *= 0.7f;
	    	anim.doScale = false;
	    	// Enters from x = -2*Tb.w with a smaller wobble, and keeps its scale.
	    	anim.slideIn(-2*Tb.w, labelYouWin.position.y, 0, true);
	    	
	    	
	    }
	    
	    private void initPlayerRelatedStuff() {
	    	
	    	// CHARACTER PORTRAIT
	    	
	    	CCSprite playerCharacterPortrait = CCSprite.spriteWithSpriteFrameName(Game.player.characterFrameName);    	  	            
	    	    	    	
	    	// set the position
	    	playerCharacterPortrait.setAnchorPoint(0.25f,0.5f);
	    	// With anchor x at 0.25 and position 0, the left quarter of the portrait lies off the
	    	// left edge; it slides in from minus its full width.
	    	playerCharacterPortrait.setPosition(0f, Tb.h*0.6f);
	    	
	    	this.addChild(playerCharacterPortrait, 1);
			
	    	BDAnimation anim = new BDAnimation(playerCharacterPortrait, playerCharacterPortrait.position.x, playerCharacterPortrait.position.y);
	    	anim.doScale = false;
	    	anim.wobbleMoveDuration *= 1.5f;
	    	anim.slideIn(-playerCharacterPortrait.contentSize().width, playerCharacterPortrait.position.y, 0, true);
	    		    	
	    	// MESSAGE
	    	
	    	int fontSize = 20;
	    	float widthFactor = 0.55f;
	    	float labelPosX = 0.73f;
	    	float labelPosY = 0.15f;
 	    	           	
	    	if (Main.isRussian){
	    		
	    		widthFactor = 0.8f;
	    		
	    	}
	    	
	    	if (Tb.is320x240Device){
	    		
	    		widthFactor = 1.0f;
	    		labelPosY = 0.125f;
	    		
	    	}
	    	
	    	int chars = 30;
	    	
	    	// Picks 0, 1 or 2 for victory1, victory2 or victory3; the three cases differ only in
	    	// that source string.
	    	int chooseMessage = Tb.rand.nextInt(3);
	    	
	    	switch (chooseMessage){
	    	
	    		case 0:
	    			
	    			// The quoting adds four characters to the raw text.
	    			String message0 = " \"" + Game.player.victory1 + " \"";
	    			
			    	messageLabel = Tb.getLabel(message0, 
	    					Tb.w*widthFactor, "fonts/PassionOne-Bold.ttf", fontSize,
	    					new CCTypes.ccColor3B(0, 0, 0));
			    	
			    	// Longer quotes are moved further left. A 40-character victory1 gives 44
			    	// characters and labelPosX 0.68; under 30 it stays at 0.73.
			    	if (message0.length() >= chars){

			    		if (message0.length() >= 70){
			    			labelPosX = 0.65f;
			    		}
			    		
				    	else if (message0.length() >= 50){
				    		labelPosX = 0.66f;
				    	}
				    	else if (message0.length() >= 45){
				    		labelPosX = 0.67f;
				    	}
				    	else if (message0.length() >= 40){
				    		labelPosX = 0.68f;
				    	}
				    	else if (message0.length() >= 35){
				    		labelPosX = 0.69f;
				    	}
				    	else if (message0.length() >= chars){
				    		labelPosX = 0.7f;
				    	}
			    		
			    		
			    	}
			    	
				    messageLabel.setColor(new CCTypes.ccColor3B(255, 255, 255));
				    messageLabel.setRotation(-8);
	    			this.addChild(messageLabel, 2);

	    			// On 320x240 devices and in Russian the quote is centred horizontally, and
	    			// labelPosX is not used.
	    			if (Tb.is320x240Device || Main.isRussian){
	    				
	    				messageLabel.setPosition(Tb.w/2, Tb.h*labelPosY);
	    				
	    			}
	    			else{
	    				
		    			messageLabel.setPosition(Tb.w*labelPosX, Tb.h*labelPosY);
		    			
	    			}
	    						    	
	    			break;
	    			
	    		case 1:
	    			
	    			String message1 = " \"" + Game.player.victory2 + " \"";
	    			
		    		messageLabel = Tb.getLabel(message1, 
	    					Tb.w*widthFactor, "fonts/PassionOne-Bold.ttf", fontSize, 
	    					new CCTypes.ccColor3B(0, 0, 0));
	    			
			    	if (message1.length() >= chars){
	    			
			    		if (message1.length() >= 70){
			    			labelPosX = 0.65f;
			    		}
			    		
				    	else if (message1.length() >= 50){
				    		labelPosX = 0.66f;
				    	}
				    	else if (message1.length() >= 45){
				    		labelPosX = 0.67f;
				    	}
				    	else if (message1.length() >= 40){
				    		labelPosX = 0.68f;
				    	}
				    	else if (message1.length() >= 35){
				    		labelPosX = 0.69f;
				    	}
				    	else if (message1.length() >= chars){
				    		labelPosX = 0.7f;
				    	}
	    				    				    		
		    		}
	    			
	    			messageLabel.setColor(new CCTypes.ccColor3B(255, 255, 255));
	    			messageLabel.setRotation(-8);
	    			this.addChild(messageLabel, 2);

	    			if (Tb.is320x240Device || Main.isRussian){
	    				
	    				messageLabel.setPosition(Tb.w/2, Tb.h*labelPosY);
	    				
	    			}
	    			else{
	    			
	    				messageLabel.setPosition(Tb.w*labelPosX, Tb.h*labelPosY);
	    			
	    			}
	    			
	    			break;
	    		
	    		default:
	    			
	    			String message2 = " \"" + Game.player.victory3 + " \"";
	    			
		    		messageLabel = Tb.getLabel(message2, 
	    					Tb.w*widthFactor, "fonts/PassionOne-Bold.ttf", fontSize, 
	    					new CCTypes.ccColor3B(0, 0, 0));
	    			
		    		if (message2.length() >= chars){
		    			
			    		if (message2.length() >= 70){
			    			labelPosX = 0.65f;
			    		}
			    		
				    	else if (message2.length() >= 50){
				    		labelPosX = 0.66f;
				    	}
				    	else if (message2.length() >= 45){
				    		labelPosX = 0.67f;
				    	}
				    	else if (message2.length() >= 40){
				    		labelPosX = 0.68f;
				    	}
				    	else if (message2.length() >= 35){
				    		labelPosX = 0.69f;
				    	}
				    	else if (message2.length() >= chars){
				    		labelPosX = 0.7f;
				    	}
		    			
		    		}
		    		
	    			messageLabel.setColor(new CCTypes.ccColor3B(255, 255, 255));
	    			messageLabel.setRotation(-8);
	    			this.addChild(messageLabel, 2);
	    			
	    			if (Tb.is320x240Device || Main.isRussian){
	    				
	    				messageLabel.setPosition(Tb.w/2, Tb.h*labelPosY);
	    				
	    			}
	    			else{
	    			
		    			messageLabel.setPosition(Tb.w*labelPosX, Tb.h*labelPosY);

	    			}
	    			
	    	}
	    	
	    	// Runs after the label is positioned and added, so it animates in place.
	    	BDAnimation.plopIn(messageLabel);
	    	
	    }
	    
	    
	    /**
	     * Method that creates the background's sprites. 
	     */
	    private void initBackground(){
	    	
	    	// initRestOfTheScreen later reads this node's position.
	    	bottomNode = CCNode.node(CCNode.class);
	    	
	    	// add the background as a menu item for the touch callback
			
	    	CCSprite vicBg = CCSprite.spriteWithSpriteFrameName("victory_background.png");
	    	vicBg.setScale(1.2f);

			// The callback is named by the string "toGameModeSelection", so renaming that method
			// would break the background tap; the same sprite serves as normal and selected image.
			CCMenuItem.CCMenuItemImage menubg = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(
					vicBg,
					vicBg, this, "toGameModeSelection");
			CCMenu menu = CCMenu.menuWithItems(CCMenu.class, menubg);
			
			// Integer.MIN_VALUE puts the menu below every other child.
			this.addChild(menu, Integer.MIN_VALUE);
	    	
			bottomNode.addChild(vicBg);
	    	bottomNode.setPosition(Tb.w/2f, Tb.h/2f);
	    	bottomNode.setRotation(-8);
	    	
	    	this.addChild(bottomNode, -1);
			    	
	    	// top Border
	    	CCSprite spriteTopBorder = CCSprite.spriteWithSpriteFrameName("titlescreen_frame_gold.png");    	
	    	// The negative scale mirrors the frame. With its anchor on its bottom edge it then
	    	// hangs down from Tb.h + BorderOffset, and it slides in from Tb.h*2.
	    	spriteTopBorder.setScale(-Tb.calculateScaleXFactorForContentSize(spriteTopBorder.contentSize()));
	    	spriteTopBorder.setAnchorPoint(0.5f, 0);
	    	
	    	spriteTopBorder.setPosition(Tb.w/2f, Tb.h + BorderOffset);
	    	this.addChild(spriteTopBorder, 0);
	    	
	    	BDAnimation anim = new BDAnimation(spriteTopBorder, spriteTopBorder.position.x, spriteTopBorder.position.y);
	    	anim.slideIn(spriteTopBorder.position.x, Tb.h*2, 0, false);
	    	
	    	// bot Border
	    	CCSprite spriteBotBorder = CCSprite.spriteWithSpriteFrameName("titlescreen_frame_gold.png");    	
	    	// Unscaled. It stands up from its bottom-right corner at (Tb.w, -BorderOffset) and
	    	// slides in from -Tb.h.
	    	spriteBotBorder.setAnchorPoint(1f, 0);
	    	
	    	spriteBotBorder.setPosition(Tb.w, -BorderOffset);
	    	this.addChild(spriteBotBorder, 0);
	    	
	    	BDAnimation anim2 = new BDAnimation(spriteBotBorder, spriteBotBorder.position.x, spriteBotBorder.position.y);
	    	anim2.slideIn(spriteBotBorder.position.x, -Tb.h, 0, false);
	    	
	    }

		@Override
		public void onExit() {
	    	
			super.onExit();
	        
	        // Removes the delegate that onEnter added, so touches stop reaching this scene after
	        // it leaves.
	        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
			
		}
		
		@Override
		public void onEnter() {
	    	
			super.onEnter();
			
			FlurryAgent.logEvent("TournamentWonScene");
			
			// increase number of won tournaments
			PC.wonTournaments++;
			
			// save updated value
			Savegame.savePlayer();
			// Saved at once, so the win count is written even if the scene is left right away.
			// onEnter runs on every entry, so each entry adds one win.
			Savegame.writeToFile();
			
		    // Priority 1 with swallowing, though swallowing only applies to touches that
		    // ccTouchBegan claims.
		    CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
			
		}
		
		/**
		 * Use this method to change the scene and open the next one.
		 */
		public void toGameModeSelection(){
						    
	    	//play vibration
			// Every call vibrates, including each step of the debug cycle.
			HapticLayerPlayer.createWithEffectId(5, 0, 0).play();
			
			// in string debug mode, cycle through the victory messages of the first five enemies
			
			if (countEnemy >= 5 || !Main.stringDebug) {
				
				// Reached when string debug is off, or after the debug cycle has shown 15 quotes
				// (five enemies times three). The scene is replaced first, then
				// LevelEndScene.displayPopup(1) is called.
				CCDirector.sharedDirector().replaceScene(GameModeSelectionScene.node(GameModeSelectionScene.class));
				LevelEndScene.displayPopup(1);
				
			}
			else {
				
				// The shown quote is removed with cleanup before the next one is built and added.
				messageLabel.removeFromParentAndCleanup(true);
				
		    	float widthFactor = 0.55f;
		    	float labelPosX = 0.73f;
		    	float labelPosY = 0.15f;
		    	           	
		    	// The debug thresholds are shifted lower than in initPlayerRelatedStuff: 20 chars
		    	// or more gives 0.7, 25 gives 0.69, and so on to 60 or more, which gives 0.65.
		    	int chars = 20;
		    	
		    	if (Main.isRussian){
		    		
		    		widthFactor = 0.8f;
		    		
		    	}
		    	
		    	if (Tb.is320x240Device){
		    		
		    		widthFactor = 1.0f;
		    		labelPosY = 0.125f;
		    		
		    	}
		    	
		    	// countHint selects victory1, victory2 or victory3 of enemy countEnemy.
		    	switch (countHint) {
	    	
		    		case 0:
		    			
		    			String message0 = " \"" + Game.npcs.get(countEnemy).victory1 + " \"";
		    			
				    	messageLabel = Tb.getLabel(message0, 
		    					Tb.w*widthFactor, "fonts/PassionOne-Bold.ttf", Paint.Align.CENTER, 20,
		    					new CCTypes.ccColor3B(0, 0, 0));
				    	
				    	if (message0.length() >= chars){
	
				    		if (message0.length() >= 60){
				    			labelPosX = 0.65f;
				    		}
				    		
					    	else if (message0.length() >= 40){
					    		labelPosX = 0.66f;
					    	}
					    	else if (message0.length() >= 35){
					    		labelPosX = 0.67f;
					    	}
					    	else if (message0.length() >= 30){
					    		labelPosX = 0.68f;
					    	}
					    	else if (message0.length() >= 25){
					    		labelPosX = 0.69f;
					    	}
					    	else if (message0.length() >= chars){
					    		labelPosX = 0.7f;
					    	}
				    		
				    		
				    	}
		    			
				    	break;
				    	
		    		case 1:
		    			
		    			String message1 = " \"" + Game.npcs.get(countEnemy).victory2 + " \"";
		    			
			    		messageLabel = Tb.getLabel(message1, 
		    					Tb.w*widthFactor, "fonts/PassionOne-Bold.ttf", Paint.Align.CENTER, 20, 
		    					new CCTypes.ccColor3B(0, 0, 0));
		    			
				    	if (message1.length() >= chars){
		    			
				    		if (message1.length() >= 60){
				    			labelPosX = 0.65f;
				    		}
				    		
					    	else if (message1.length() >= 40){
					    		labelPosX = 0.66f;
					    	}
					    	else if (message1.length() >= 35){
					    		labelPosX = 0.67f;
					    	}
					    	else if (message1.length() >= 30){
					    		labelPosX = 0.68f;
					    	}
					    	else if (message1.length() >= 25){
					    		labelPosX = 0.69f;
					    	}
					    	else if (message1.length() >= chars){
					    		labelPosX = 0.7f;
					    	}
		    				    				    		
			    		}
		    			
		    			break;
		    		
		    		default:
		    			
		    			String message2 = " \"" + Game.npcs.get(countEnemy).victory3 + " \"";
		    			
			    		messageLabel = Tb.getLabel(message2, 
		    					Tb.w*widthFactor, "fonts/PassionOne-Bold.ttf", Paint.Align.CENTER, 20, 
		    					new CCTypes.ccColor3B(0, 0, 0));
		    			
			    		if (message2.length() >= chars){
			    			
				    		if (message2.length() >= 60){
				    			labelPosX = 0.65f;
				    		}
				    		
					    	else if (message2.length() >= 40){
					    		labelPosX = 0.66f;
					    	}
					    	else if (message2.length() >= 35){
					    		labelPosX = 0.67f;
					    	}
					    	else if (message2.length() >= 30){
					    		labelPosX = 0.68f;
					    	}
					    	else if (message2.length() >= 25){
					    		labelPosX = 0.69f;
					    	}
					    	else if (message2.length() >= chars){
					    		labelPosX = 0.7f;
					    	}
			    			
			    		}
			    		
		    	}
		    	
		    	// Trace: the first three calls show enemy 0's quotes 1 to 3, and after the third
		    	// countHint wraps to 0 and countEnemy becomes 1; after fifteen calls countEnemy is
		    	// 5 and the next call leaves.
		    	countHint = (countHint + 1)%3;	
		    	
		    	if (countHint == 0) {
		    		countEnemy++;
		    	}
		    	
			    messageLabel.setColor(new CCTypes.ccColor3B(255, 255, 255));
			    messageLabel.setRotation(-8);
	    		this.addChild(messageLabel, 2);
	
	    		// Only 320x240 centres here. Russian changes the width but not the position, and
	    		// this label is not plopped in.
	    		if (Tb.is320x240Device) {
	    			messageLabel.setPosition(Tb.w/2, Tb.h*labelPosY);
	    		}
	    		else {
	    			messageLabel.setPosition(Tb.w*labelPosX, Tb.h*labelPosY);
	    		}
				
			}
			
		}

		@Override
		public boolean ccTouchBegan(UITouch touch) {
					
			this.toGameModeSelection();
				
			// Returning false leaves the touch unclaimed, so moved and ended events for it are not
			// delivered here and other handlers still see it.
			return false;
		}

		/**
		 * The empty touch handlers are required by the delegate interface; only ccTouchBegan acts.
		 */
		@Override
		public void ccTouchMoved(UITouch touch) {
			
		}

		@Override
		public void ccTouchEnded(UITouch touch) {
			
		}

		@Override
		public void ccTouchCancelled(UITouch touch) {
			
		}
	    
	    @Override
	    public void update(float dt) {
	    	
	    	super.update(dt);
	    	
	    	timeOnScreen += dt;
	    	
	    	// At 60 frames per second (dt about 0.0167) this is reached after about 120 frames.
	    	if (timeOnScreen >= minTimeOnScreen){
	    				    		
	    		minTimeExpired = true;
	    		// Once minTimeExpired is set, updates stop, so timeOnScreen stops counting.
	    		this.unscheduleUpdate();
	    		
	    	}
	    	
	    }
			
	}

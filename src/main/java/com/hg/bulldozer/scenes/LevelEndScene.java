/*
 * Shows the result screen after a level, from the level's score, money and XP. setScores runs
 * first in init and does several jobs: it decides the win from LevelScore and the current enemy,
 * applies the money and XP to the player, saves the player at once, and keeps the old and new
 * totals for display. The build methods then create the board, portraits, counters, XP bar and
 * info labels. From then on updateActions runs every 0.5 s and walks three step counters in turn:
 * the score sequence, the money sequence, then the won/lost stamp. The score sequence starts
 * countScore and the money sequence starts countMoney, both ticking at COUNTER_DELAY. countScore
 * moves the XP bar through setXPBarValue, which also handles level-ups. A tap, the back key or the
 * forward button first jumps the counters to their end values. Once the stamp has played, the
 * forward button leaves for the next scene, chosen by game mode and result.
 */
package com.hg.bulldozer.scenes;

import android.graphics.Paint.Align;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.android.mg.MoreGames;
import com.hg.android.mg.notifications.Notification;
import com.hg.android.mg.notifications.RateMeNotification;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.LevelScore;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.hapticlayer.HapticLayer;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.objects.NPC;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Pickup;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.objects.Tournament;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.AudioPlayer.PlayerType;
import com.hg.bulldozer.sound.AudioPlayer.SoundType;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The scene is its own targeted touch delegate between onEnter and onExit. Its touches only hurry
 * the counters and are never claimed, because ccTouchBegan always returns false.
 */
public class LevelEndScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate
{
	// instance variables
	// counts the existing instances
	public static int numberOfExistingInstances;
	
	/**
	 * Tick interval in seconds for countScore and countMoney. It also divides each counter
	 * duration into ticks, so a 2.0 s count runs 2.0 / 0.02 = 100 ticks.
	 */
	private final static float COUNTER_DELAY = 0.02f;
	
	/**
	 * Z orders are 0 for background, 100 for items and 200 for the menu, so the forward button
	 * draws above every label and portrait.
	 */
	private final static int Z_BG = 0;
	private final static int Z_ITEMS = Z_BG + 100;
	private final static int Z_MENU = Z_ITEMS + 100;
	
	// score and money related variables
	private int levelScoreForTimeLeft;
	/**
	 * Level score plus time bonus. The same amount is added to the player's XP in setScores and
	 * drives the XP bar.
	 */
	private int levelScoreTotal;
    private int moneyForReward;
    private int moneyForLevelUp;
    private int moneyForLeftPickups;
    private int levelsGained;
    private int levelsLogged;
    private int xpOld;
    
    private int moneyOld;
    private int moneyNew;
    /**
     * Gold nuggets at 75 each plus the win reward. Level-up money and money from left pickups are
     * not included: 4 nuggets and a 200 reward give 500.
     */
    private int finalMonneyWithoutXP;
    private boolean levelWon;
    private boolean wonTheTournament = false;
    
    /**
     * Per-tick steps for the two counters, worked out once in setScores. The counters are floats
     * so that fractional steps add up over many ticks.
     */
    float scoreIncrement;
    float moneyIncrement;
    float scoreCounter;
    float moneyCounter;
    private boolean scoreCounterDone;
    private boolean moneyCounterDone;
    
	// action sequence counters
    int counterScoreAction = 0;
    /**
     * Step indexes into the three switches of updateActions. Each one rises by one per 0.5 s call,
     * so every empty case is a half-second pause before the next visible step.
     */
    int counterMoneyAction = 0;
    int counterWonLostAction = 0;
    
    // action sequence done-indicators
    boolean labelTimeBonusDone = false;
    boolean labelLeftPickupsDone = false;
    boolean labelRewardDone = false;
    /**
     * Set by finishCounters after a tap. It stops the score and money sequences and lets the
     * won/lost sequence run at once.
     */
    boolean finishCounters = false;
    /**
     * Set only after the win/lose stamp plays. onClickForward leaves the scene only when this is
     * true.
     */
    boolean allAnimationsDone = false;
    
    // images and bg elements
    private CCSprite boardPlayer;
    private CCSprite boardEnemy;
    private CCSprite treadmarks;
    private CCSprite glitter;
    private CCSprite xpBar;
    private CCSprite xpBarBorder;
    /**
     * Read only in onClickForward. When it is true, winning a challenge in mode 0 does not call
     * NPC.newChallenge.
     */
    public static boolean isTournament = false;

    // labels
    private CCLabelAtlas labelScore;
    private CCLabelAtlas labelMoney;
    // xp bar label
    private LabelTTF labelXpString;
    private LabelTTF labelCurrentXPLevel;
    private LabelTTF labelNextXPLevel;
    // player labels
    private LabelTTF labelPlayerInfo; 
    
    // intances stamping on the blackboard    
    private LabelTTF infoLabelLost;
    private LabelTTF infoLabelWon;
    private LabelTTF infoLabelLevelScoreWithoutBoni;
    private LabelTTF infoLabelLevelMoneyWithoutBoni;
    private LabelTTF infoLabelLevelMoneyAdditionalReward;
	private LabelTTF infoLabelTimeBonus;
	private LabelTTF infoLabelLeftPickups;
	private LabelTTF infoLabelReward;
	
	/**
	 * Stretched board under the stamp spot. BDAnimation.stampEffectOnGround plays its effect on it
	 * when the result is stamped.
	 */
	private CCSprite bgInfo;
    
	// construction and finalization
	public LevelEndScene()
	{
		// The count is changed under the class lock because finalize runs on the finalizer thread,
		// not the thread that constructs scenes.
		super();
		synchronized (LevelEndScene.class) { numberOfExistingInstances += 1; }
		Main.logInstances();
	}

	@Override
	protected void finalize() throws Throwable
	{
		synchronized (LevelEndScene.class) { numberOfExistingInstances -= 1; }
		super.finalize();
	} // END finalize
	
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode)
	{
		// Back only acts when the dispatcher's last touch is at least 200 old, so a key press that
		// comes with a touch is ignored. Open Popup children are removed first, and then the key
		// acts like the forward button.
		boolean handled = false;
		// only evaluate keyCode if cocos2d touch dispatcher did not register an action before
		// back button dialog
		if ( CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200   &&   keyCode == KeyEvent.KEYCODE_BACK)
		{
			for (CCNode n : children_) {
				if(n instanceof Popup){
					((Popup)n).removePopup();
				}
			}
			leaveLevelEndScene();
			handled = true;
		}
		return handled;
	}
	
	public void leaveLevelEndScene(){
		// Plays haptic effect 5 and then takes the forward-button path. So a first back press
		// finishes the counters and a later one, after the stamp, leaves the scene.
		HapticLayerPlayer.createWithEffectId(5, 0,0.0f).play();
		onClickForward();
	}
	

	/** initialize */
	@Override
	public void init() {
		super.init();
		// Order matters here. setScores fills levelWon, xpOld, moneyOld and moneyNew, which every
		// later builder reads. createPortraits must come before createXPBar, because setXPBarValue
		// may rebuild labelPlayerInfo on boardPlayer.
		removeAllChildrenWithCleanup(true);
		setScores();
		createBG();
		createPortraits();
		createScoreAndMoneyLabel();
		createXPBar();
		createInfoLabels();

		
		// Starts the step sequencer: one step per half second until the stamp step unschedules it.
		schedule("updateActions", 0.5f);
	}

    /** resets all score related variables and calculates */
    private void setScores()
    {
    	// Resets the level-up count, because setXPBarValue raises it while the bar counts.
    	levelsGained = 0;
    	
        levelScoreForTimeLeft = LevelScore.timeBonus;
        
        levelScoreTotal = LevelScore.currentLevelScore + levelScoreForTimeLeft;
        
        // For example, a total of 1500 gets 2.0 s, which is 100 ticks, so the step is 15 per tick.
        // A total of 0 gets 0.2 s and a step of 0, and countScore then finishes on its first tick.
        scoreIncrement = levelScoreTotal / ( getCounterTime(levelScoreTotal) / COUNTER_DELAY );
        
        // The player must score strictly more than the enemy's estimate; a tie is a loss.
        if (levelScoreTotal > Game.currentEnemy.estimatedPoints)
        {
            levelWon = true;
            moneyForReward = Game.currentEnemy.reward;
            
	        // In mode 1 each win moves the tournament on. When nextOpponent returns true the whole
	        // tournament is won and the data starts over; this is saved later in onClickForward.
	        if(Game.currentGameMode == 1)
	        {
				if (Game.tour.nextOpponent())
				{
					// player has won the tourney
					wonTheTournament = true;
					Game.tour = new Tournament(); // "re"-init tournament data
				} 
            }
        }
        else
        {
          // A tournament loss resets and saves at once, before any animation, so leaving early
          // cannot keep the lost run.
          if (Game.currentGameMode == 1)
          {
              // player lost the tournament => start a new one
              Game.tour = new Tournament();
              Savegame.saveTournament();
              Savegame.writeToFile();
          }
          levelWon = false;
          moneyForReward = 0;
        }
        
        // Compares the level at the XP total after this level with the current level. Going from
        // level 3 to level 5 gives 2 level-ups and 500 money.
        int levelUps = Game.player.getXpLevel(PC.getXP() + levelScoreTotal,false) - PC.getXpLevel();
        moneyForLevelUp = levelUps * 250;
        
        
        // The old XP and money are taken here, before any update is applied. The counters count up
        // from these values, so moving these reads below the updates would make the counters start
        // at the new totals.
        finalMonneyWithoutXP = LevelScore.goldNuggetsCollected * 75 +  moneyForReward;
        xpOld = PC.getXP();
        moneyOld = PC.getMoney();
        PC.setMoneyUpdate(finalMonneyWithoutXP);
        PC.setMoneyUpdate(moneyForLevelUp);
        Game.player.setXPUpdate(levelScoreTotal);
        
        // Money from left pickups is applied last. moneyNew is read afterwards, so it includes
        // every gain.
        moneyForLeftPickups = Pickup.getMoneyFromLeftPickups();
        PC.setMoneyUpdate(moneyForLeftPickups);
        moneyNew = PC.getMoney();
        
        // A gain of 900 with two money labels gives t = 3.0 s and 150 ticks, so the step is 6 per
        // tick. With no money labels t is 0, the float division gives infinity, and countMoney
        // shows the final value on its second tick.
        float t =	getTimeForMoneyCounter();
        moneyIncrement = (moneyNew - moneyOld) / ( t / COUNTER_DELAY );
        // The player is saved right away, so the rewards stay even if the scene is left before the
        // counters finish.
        Savegame.savePlayer();
        Savegame.writeToFile();        	
    }

	/**
	 * Gives 1.5 s for each money info label that the money sequence will show (left pickups,
	 * reward, level-up money), so the counter lasts about as long as those steps.
	 */
	private float getTimeForMoneyCounter() {
		int infoLabelsToShow = 0;
		if(moneyForLeftPickups > 0){
			infoLabelsToShow++;
		}
		if(moneyForReward > 0){
			infoLabelsToShow++;
		}
		if(moneyForLevelUp > 0){
			infoLabelsToShow++;
		}
		
		return 1.5f * infoLabelsToShow;
	}

	/**
	 * Builds the won/lost stamps and the info labels. All of them are placed off-screen for
	 * updateActions to bring in.
	 */
	private void createInfoLabels() {
		int fontSizeLost = 44;
		int fontSizeWon = 44;
		

		String stringLost = ResHandler.getString(R.string.LEVELENDSCENE_LOST);
		String stringWon = ResHandler.getString(R.string.YOU_WIN);
		
		
		// Font 44 drops to 32 for text over 15 characters, or over 11 characters on screens up to
		// 480 wide. The win text also drops to 32 for Russian on narrow screens.
		if(stringLost.length() > 15 || (Tb.displayWidth <= 480 && stringLost.length() > 11)){
			fontSizeLost = 32;			
		}
		if(stringWon.length() > 15 
			|| (Main.isRussian && Tb.displayWidth <= 480)  
			|| (Tb.displayWidth <= 480 && stringWon.length() > 11)){
			fontSizeWon = 32;			
		}


    	infoLabelLost = Tb.getLabel(stringLost, Tb.w, "fonts/PermanentMarker.ttf", fontSizeLost, new ccColor3B(33, 33, 33));
    	infoLabelLost.setColor(new ccColor3B(255, 0, 0));
        // The stamps start left of the screen and fully transparent; BDAnimation.stamp later moves
        // them into place and shows them.
        infoLabelLost.setPosition(-infoLabelLost.contentSize().width / 2, 0);
        infoLabelLost.setRotation(-5);
        infoLabelLost.setOpacity(0);
        this.addChild(infoLabelLost,Z_ITEMS );
    	
        infoLabelWon = Tb.getLabel(stringWon, Tb.w, "fonts/PermanentMarker.ttf", fontSizeWon, new ccColor3B(33, 33, 33));
    	infoLabelWon.setColor(new ccColor3B(255, 240, 0));
        infoLabelWon.setPosition(-infoLabelWon.contentSize().width / 2, 0);
        infoLabelWon.setRotation(-5);
        infoLabelWon.setOpacity(0);
        this.addChild(infoLabelWon, Z_ITEMS);
    	
    	
    	infoLabelLevelScoreWithoutBoni = getInfoLabelByString(ResHandler.getString(R.string.LEVELENDSCENE_SCORE) + " "+LevelScore.currentLevelScore);
    	infoLabelTimeBonus = getInfoLabelByString(ResHandler.getString(R.string.LEVELENDSCENE_TIMEBONUS) + " +"+levelScoreForTimeLeft);
    	// The base money line shows what is left after taking away the old money, the left-pickup
    	// money and the reward, which covers the nuggets and any level-up money.
    	int money = moneyNew - (moneyOld + moneyForLeftPickups + moneyForReward);
    	infoLabelLevelMoneyWithoutBoni = getInfoLabelByString(ResHandler.getString(R.string.LEVELENDSCENE_MONEY)  +" $"+ money);
		infoLabelLeftPickups = getInfoLabelByString(ResHandler.getString(R.string.LEVELENDSCENE_LEFTPOWERUPS) + " $" + moneyForLeftPickups);
    	infoLabelReward = getInfoLabelByString(ResHandler.getString(R.string.LEVELENDSCENE_REWARD) + " $" + moneyForReward);
	}

	/**
	 * Every info label is 60% of the screen wide and tilted -5 degrees to match the board. It
	 * starts just left of the screen, fully visible, until startInfoLabelAction slides it in.
	 */
	private LabelTTF getInfoLabelByString(String s){
		int fontSize = 28;
		
    	LabelTTF infoLabel = Tb.getLabel(s, Tb.w * 0.6f, "fonts/PassionOne-Bold.ttf", fontSize, new ccColor3B(33, 33, 33));
    	infoLabel.setColor(Configuration.COLOR_DESCRIPTION_TEXT);
        infoLabel.setPosition(-infoLabel.contentSize().width / 2, 0);
        infoLabel.setRotation(-5);
        this.addChild(infoLabel,Z_ITEMS);
        
        return infoLabel;
	}

	/** create labels for score and money */
	private void createScoreAndMoneyLabel(){
		
    	// The atlas uses 20x32 glyphs starting at '0'. The text is set to "0" at once so that
    	// countScore counts up from zero.
    	labelScore = CCLabelAtlas.labelWithString(CCLabelAtlas.class, Integer.toString(levelScoreTotal) + " ", "fonts/pickupscreen_scorefont.png", 20, 32, '0');
    	labelScore.setRotation(-5);
    	labelScore.setAnchorPoint(0.5f, 0.5f);
    	labelScore.setPosition(Tb.w * 0.5f , Tb.h * 0.72f);
        this.addChild(labelScore,Z_ITEMS);
        labelScore.setString("0");
        
        
        // This atlas maps glyphs from '$', so "$" and the digits come from the same image. It
        // shows moneyOld until countMoney runs.
        labelMoney = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "$" + moneyOld, "fonts/pickupscreen_moneyfont.png", 20, 32, '$');
    	labelMoney.setRotation(-5);
    	labelMoney.setAnchorPoint(0.5f, 0.5f);
    	labelMoney.setPosition(Tb.w * 0.51f , Tb.h * 0.455f);
        this.addChild(labelMoney,Z_ITEMS);
	}

	/** create XPbar and labels */
	private void createXPBar(){

    	// The border sprite holds the fill, the flash overlay and the level labels, so they all
    	// share its -5 degree tilt.
    	xpBarBorder = CCSprite.spriteWithSpriteFrameName("xp_bar.png");
    	xpBarBorder.setRotation(-5);
    	xpBarBorder.setPosition(Tb.w * 0.5f, Tb.h * 0.58f);
    	this.addChild(xpBarBorder,Z_ITEMS);
    	    	
    	xpBar = CCSprite.spriteWithSpriteFrameName("xp_full.png");
    	// Left anchor at x 55, so setScaleX in setXPBarValue grows the fill to the right from the
    	// bar's start.
    	xpBar.setAnchorPoint(0, 0.5f);
    	xpBar.setPosition(55, 22);
    	xpBarBorder.addChild(xpBar);
    	
    	// A hidden overlay in the same place as the fill. flashFullBar fades it in and out when
    	// the bar is about to roll over.
    	xpBarFull = CCSprite.spriteWithSpriteFrameName("xp_levelup.png");
    	xpBarFull.setAnchorPoint(0, 0.5f);
    	xpBarFull.setPosition(55, 22);
    	xpBarFull.setOpacity(0);
    	xpBarBorder.addChild(xpBarFull);

    	// levelfortschritttext
    	
    	labelXpString = Tb.getLabel(ResHandler.getString(R.string.LEVELENDSCENE_LVL), Tb.w, "fonts/TCCEB.TTF", 16, new ccColor3B(255,248,136));
    	labelXpString.setColor(new ccColor3B(90,38,0));
    	labelXpString.setPosition(20, 22);
    	xpBarBorder.addChild(labelXpString);
    	
    	// Levels come from xpOld and not from PC.getXpLevel(), because setScores has already added
    	// this level's XP to the player.
    	String xpLevel =	Integer.toString(Game.player.getXpLevel(xpOld,false));
    	labelCurrentXPLevel = Tb.getLabel(xpLevel, Tb.w, "fonts/TCCEB.TTF", 19, new ccColor3B(255,248,136));
    	labelCurrentXPLevel.setColor(new ccColor3B(0,0,0));
    	labelCurrentXPLevel.setPosition(12 + labelXpString.contentSize().width, 10);
    	labelXpString.addChild(labelCurrentXPLevel);
        
        String nextXPLevel;
    	nextXPLevel =	Integer.toString(Game.player.getXpLevel(xpOld,false) + 1);

    	labelNextXPLevel = Tb.getLabel(nextXPLevel, Tb.w, "fonts/TCCEB.TTF", 19, new ccColor3B(255,248,136));
    	labelNextXPLevel.setColor(new ccColor3B(0,0,0));
    	labelNextXPLevel.setPosition(167, 22);
    	xpBarBorder.addChild(labelNextXPLevel);
    	
    	// Sets the starting fill from the old XP, before any counting.
    	setXPBarValue(xpOld);


	}

	/** create background and finishing banner */
	private void createBG(){
        // Background, sliding title, board strips and the forward button.
        CCNode bg = CCSprite.spriteWithSpriteFrameName("pickupscreen_background.png");
        bg.setScale(1.2f);
        bg.setPosition(Tb.w * 0.5f , Tb.h * 0.5f);
        this.addChild(bg,Z_BG );
        
        LabelTTF labelTitle;
        LabelTTF labelTitleShadow;
        if(Main.isRussian){
        	labelTitle = LabelTTF.labelWithString(ResHandler.getString(R.string.LEVELENDSCENE_TITLE) + " ", Tb.w, Align.CENTER, "fonts/RuslanDisplay.ttf", 30, new ccColor3B(113,43,0));
        	labelTitleShadow = LabelTTF.labelWithString(ResHandler.getString(R.string.LEVELENDSCENE_TITLE) + " ", Tb.w, Align.CENTER, "fonts/RuslanDisplay.ttf", 30);
        } else {
        	labelTitle = LabelTTF.labelWithString(ResHandler.getString(R.string.LEVELENDSCENE_TITLE) + " ", Tb.w, Align.CENTER, "fonts/PermanentMarker.ttf", 30, new ccColor3B(113,43,0));
        	labelTitleShadow = LabelTTF.labelWithString(ResHandler.getString(R.string.LEVELENDSCENE_TITLE) + " ", Tb.w, Align.CENTER, "fonts/PermanentMarker.ttf", 30);
        }
    	labelTitle.setColor(new ccColor3B(255, 204, 0));
    	labelTitle.setRotation(-5);
        this.addChild(labelTitle,Z_BG );
        
    	labelTitleShadow.setColor(new ccColor3B(0, 0, 0));
    	labelTitleShadow.setOpacity(50);
    	// The shadow is a child of the title, offset 2 right and 5 down, so it moves and turns
    	// with the title.
    	labelTitleShadow.setPositionInPixels(labelTitle.contentSize().width / 2.0f + 2.0f , labelTitle.contentSize().height / 2.0f  -5.0f);
    	labelTitle.addChild(labelTitleShadow, -1);
    	
    	// The title slides in from off-screen to near the top centre, with a wipe sound.
    	BDAnimation anim = new BDAnimation(labelTitle, Tb.w/2-8, Tb.h - 25);
    	anim.doPlayWipeSound = true;
    	anim.slideIn(-labelTitle.contentSize().width / 2, Tb.h - 40, 1, true);
    	
        CCSprite bgItems = CCSprite.spriteWithSpriteFrameName("levelend_blackline.png");
        this.addChild(bgItems,Z_BG);
        bgItems.setRotation(-5);
        bgItems.setPosition(Tb.w / 2, Tb.h * 0.58f);
        
        

        // The shop background squeezed and turned 85 degrees to form the strip under the stamp
        // position.
        bgInfo = CCSprite.spriteWithSpriteFrameName("pickupscreen_shop_background.png");
        this.addChild(bgInfo,Z_BG );
        bgInfo.setScaleX(0.4f);
        bgInfo.setScaleY(1.4f);
        bgInfo.setRotation(85);
        bgInfo.setPosition(Tb.w / 2, 45);

        
        /** create ok button and menu */
        CCSprite buttonForwardNormal = CCSprite.spriteWithSpriteFrameName("screens_button_play.png");
    	CCSprite buttonForwardSelected = CCSprite.spriteWithSpriteFrameName("screens_button_play_pushed.png");
    	// The button calls onClickForward by its selector name, so renaming that method breaks the
    	// button.
    	CCMenuItem.CCMenuItemImage buttonForward = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(buttonForwardNormal, buttonForwardSelected, this, "onClickForward");
    	buttonForward.setScale(0.9f);
        
    	buttonForward.setAnchorPoint(1f, 0f);
    	// Anchored bottom-right and pushed 18 past the corner, so part of the button sits
    	// off-screen.
    	buttonForward.setPosition(Tb.w + 18, -18);
    	

    	CCMenu menu = CCMenu.menuWithItems(CCMenu.class, buttonForward);
    	menu.setPosition(0, 0);
    	this.addChild(menu,Z_MENU);
	}

	/** create player and enemy portrait and info labels */
	private void createPortraits(){

    	// The player board is on the left and the enemy board on the right. Each slides in from
    	// its own screen edge with a wobble and without scaling.
    	boardPlayer = CCSprite.spriteWithSpriteFrameName("portrait_frame.png");
    	boardPlayer.setRotation(-5);
    	this.addChild(boardPlayer, Z_ITEMS);
 
        BDAnimation animPlayer = new BDAnimation(boardPlayer, 78 , Tb.h * 0.53f);
    	animPlayer.doPlayWipeSound = true;
    	animPlayer.doScale = false;
    	animPlayer.slideInTimeFastPart *= 0.5f;
    	animPlayer.wobbleDeflexionMax = 4;
    	animPlayer.wobbleMoveDuration = 3;
    	animPlayer.slideIn(-boardPlayer.contentSize().width / 2, Tb.h * 0.53f, 1, true);    

    	// z -1 puts the portrait behind the frame sprite; the name and info labels use z 10 to sit
    	// above it.
    	CCSprite portraitPlayer = CCSprite.spriteWithSpriteFrameName(Game.player.frameName);
    	portraitPlayer.setPosition(boardPlayer.contentSize().width / 2 , boardPlayer.contentSize().height / 2 );
    	boardPlayer.addChild(portraitPlayer, -1);
    	
    	LabelTTF labelPlayerName = Tb.getLabel(Game.player.name, Tb.w, "fonts/PassionOne-Bold.ttf", 21, new ccColor3B(255, 243, 76));
    	labelPlayerName.setColor(new ccColor3B(126, 71, 0));
    	labelPlayerName.setPosition(boardPlayer.contentSize().width / 2 , boardPlayer.contentSize().height / 2 + 73);
    	boardPlayer.addChild(labelPlayerName,10);
    	
    	
    	String stringPlayerInfo = ResHandler.getString(R.string.LEVELENDSCENE_LEVEL) + " " + Game.player.level;
    	labelPlayerInfo = Tb.getLabel(stringPlayerInfo, Tb.w, "fonts/PassionOne-Bold.ttf", 19, new ccColor3B(255, 243, 76));
    	labelPlayerInfo.setColor(new ccColor3B(126, 71, 0));
    	labelPlayerInfo.setPosition(boardPlayer.contentSize().width / 2 , boardPlayer.contentSize().height / 2 - 75);
    	boardPlayer.addChild(labelPlayerInfo,10);
    	

        boardEnemy = CCSprite.spriteWithSpriteFrameName("portrait_frame.png");
        
        boardEnemy.setRotation(-5);
        boardEnemy.setPosition(Tb.w -78,   Tb.h * 0.63f);
        this.addChild(boardEnemy,Z_ITEMS);
 
        BDAnimation animEnemy = new BDAnimation(boardEnemy, Tb.w - 78 ,  Tb.h * 0.63f);
    	animEnemy.doPlayWipeSound = true;
    	animEnemy.doScale = false;
    	animEnemy.slideInTimeFastPart *= 0.5f;
    	animEnemy.wobbleDeflexionMax = 4;
    	animEnemy.wobbleMoveDuration = 3;
    	animEnemy.slideIn(Tb.w + boardEnemy.contentSize().width / 2, Tb.h * 0.63f, 1, true);    
        
        CCSprite portraitEnemy = CCSprite.spriteWithSpriteFrameName(Game.currentEnemy.frameName);
        // A negative X scale mirrors the enemy so it faces the player.
        portraitEnemy.setScaleX(-1f);
        portraitEnemy.setPosition(boardEnemy.contentSize().width / 2 , boardEnemy.contentSize().height / 2 );
        boardEnemy.addChild(portraitEnemy, -1);
        
    	LabelTTF labelEnemyName = Tb.getLabel(Game.currentEnemy.name, Tb.w, "fonts/PassionOne-Bold.ttf", 21, new ccColor3B(255, 243, 76));
    	labelEnemyName.setColor(new ccColor3B(126, 71, 0));
    	labelEnemyName.setPosition(boardEnemy.contentSize().width / 2 , boardEnemy.contentSize().height / 2 + 73);
    	boardEnemy.addChild(labelEnemyName,10);
    	
    	String stringEnemyInfo = ResHandler.getString(R.string.LEVELENDSCENE_SCORE).toUpperCase()+"  "+ Game.currentEnemy.estimatedPoints;
    	LabelTTF labelEnemyInfo = Tb.getLabel(stringEnemyInfo, Tb.w, "fonts/PassionOne-Bold.ttf", 18, new ccColor3B(255, 243, 76));
    	// Info text longer than 13 characters is scaled to 0.9 to fit the frame.
    	if(stringEnemyInfo.length() > 13){
    		labelEnemyInfo.setScale(0.9f);
    	}
    	labelEnemyInfo.setColor(new ccColor3B(126, 71, 0));
    	labelEnemyInfo.setPosition(boardEnemy.contentSize().width / 2 , boardEnemy.contentSize().height / 2 - 75);
    	boardEnemy.addChild(labelEnemyInfo,10);
    	
    	// Built here but added to the losing board only at the won/lost step.
    	treadmarks = CCSprite.spriteWithSpriteFrameName("portrait_defeat.png");
    	treadmarks.setPosition(boardPlayer.contentSize().width / 2, boardPlayer.contentSize().height / 2);
    	
    	// Uses levelWon, so it must run after setScores. The glitter node is attached to the
    	// winning board later.
    	createGlitterAnimation();

	}

	/**
	 * Builds five stars that loop a glitter cycle with blank frames in between. The shared frame
	 * list gains four blank frames before each star's animation is built. At star 0 it holds 12
	 * blank and 5 glitter frames, which is 17 frames or 3.4 s at 0.2 s each. By star 4 it holds 33
	 * frames.
	 */
	private void createGlitterAnimation(){

		Vector<CCSprite> glitterStars = new Vector<CCSprite>();
    	
    	// Glitter Animation
        ArrayList<CCSpriteFrame> glitterFrames = new ArrayList<CCSpriteFrame>();
    	for (int i = 0; i < 8; i++)
    	{
    		glitterFrames.add(0, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
    	}
    	glitterFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_0.png"));
    	glitterFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_1.png"));
    	glitterFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_2.png"));
    	glitterFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_1.png"));
    	glitterFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("screens_glitter_0.png"));

    	glitter = CCSprite.node(CCSprite.class);

    	for (int i = 0; i < 5; i++)
    	{
			CCSprite star = CCSprite.node(CCSprite.class);
	    	// place delays between animation repeats
	    	glitterFrames.add(0, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
	    	glitterFrames.add(0, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
	    	glitterFrames.add(0, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
	    	glitterFrames.add(0, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));

	    	CCAnimation glitterAnimation = CCAnimation.animationWithFrames(CCAnimation.class, glitterFrames, 0.20f);
	    	CCAction.CCRepeatForever rep = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, glitterAnimation));
	    	 
	    	star.runAction(rep);
	    	
	    	glitterStars.add(star);
	    	glitter.addChild(star);

    	}
    	
    	
    	// The positions are local to the portrait board that the glitter node is later added to.
    	if(levelWon)
    	{
			glitterStars.get(0).setPosition(16, 13);
			glitterStars.get(0).setScale(0.5f);
			
			glitterStars.get(1).setPosition(50, 41);
			glitterStars.get(1).setScale(0.5f);
			
			glitterStars.get(2).setPosition(145, 70);
			glitterStars.get(2).setScale(0.5f);
			
			glitterStars.get(3).setPosition(125, 190);
			glitterStars.get(3).setScale(0.6f);
			
			glitterStars.get(4).setPosition(15, 160);
			glitterStars.get(4).setScale(0.5f);
			
    	}
    	else
    	{
			glitterStars.get(0).setPosition(16, 13);
			glitterStars.get(0).setScale(0.5f);
			
			glitterStars.get(1).setPosition(50, 41);
			glitterStars.get(1).setScale(0.5f);
			
			glitterStars.get(2).setPosition(145, 70);
			glitterStars.get(2).setScale(0.5f);
			
			glitterStars.get(3).setPosition(125, 190);
			glitterStars.get(3).setScale(0.6f);
			
			glitterStars.get(4).setPosition(15, 160);
			glitterStars.get(4).setScale(0.5f);
    	}

	}

	/**
	 * Called every 0.5 s. In the score sequence, step 3 starts countScore, step 4 slides in the
	 * base score, and step 7 shows the time bonus. With no time bonus, step 7 sets the counter to
	 * 9; the increment makes it 10, so the next call marks the sequence done.
	 */
	public void updateActions(float t)
	{
		if(!labelTimeBonusDone && !finishCounters ) {
			switch (counterScoreAction) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
	    		Sound.startSound(Sound.score_counter);
				schedule("countScore", COUNTER_DELAY);
				break;
			case 4:
  				startInfoLabelAction(infoLabelLevelScoreWithoutBoni, true);
				break;
			case 5:
				break;
			case 6:
				break;
			case 7:
	    		if(levelScoreForTimeLeft != 0){
		    		startInfoLabelAction(infoLabelTimeBonus, true);		    			
	    		} else {
		    		counterScoreAction = 9;
	    		}
				break;
			case 8:
				break;
			case 9:
				break;
			case 10:
				labelTimeBonusDone = true;
				break;
			default:
				break;
			}
			counterScoreAction++;
		}
		// The money sequence waits for countScore to finish as well as the score labels, so the
		// two counters never run together.
		if (scoreCounterDone && labelTimeBonusDone && !labelRewardDone && !finishCounters)
		{
			switch (counterMoneyAction) {
			
			case 0:
	    		// With no money change, the counter and the reward are marked done and the counter
	    		// is set to 3, which the increment makes 4. Both flags are then true, so the
	    		// won/lost block below starts in this same call.
	    		if(moneyNew == moneyOld){
		    		moneyCounterDone = true;
		    		labelRewardDone = true;
		    		counterMoneyAction = 3;	
	    		}else{
	    			Sound.startSound(Sound.money_counter);
	    			schedule("countMoney", COUNTER_DELAY);	    			
	    		}
	    		startInfoLabelAction(infoLabelLevelMoneyWithoutBoni, true);
	    		if(levelsGained < 0 && moneyForLeftPickups < 0){
	    			counterMoneyAction = 8;
	    		} else if(moneyForLeftPickups < 0) {
		    		counterMoneyAction = 5;
	    		}
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
	    		// Step 3 shows the left-pickup money. Otherwise it jumps to 5, which becomes 6, so
	    		// the level-up step runs on the next call.
	    		if(moneyForLeftPickups > 0){
		    		startInfoLabelAction(infoLabelLeftPickups, true);;			    			
	    		} else {
		    		counterMoneyAction = 5;
	    		}
				break;
			case 4:
				break;
			case 5:
				break;
			case 6:
	    		// Step 6 shows the level-up money label that setXPBarValue created. Otherwise it
	    		// jumps to 8, which becomes 9, the reward step.
	    		if(levelsGained > 0){
		    		startInfoLabelAction(infoLabelLevelMoneyAdditionalReward, true);;			    			
	    		} else {
		    		counterMoneyAction = 8;
	    		}
				break;
			case 7:
				break;
			case 8:
				break;
			case 9:
	    		// Step 9 shows the reward. With no reward the sequence ends now; otherwise step 13
	    		// ends it 2 s later.
	    		if(moneyForReward != 0){
		    		startInfoLabelAction(infoLabelReward, true);
	    		} else {
	    			labelRewardDone = true;
	    		}
				break;
			case 10:
				break;
			case 11:
				break;
			case 12:
				break;
			case 13:
				labelRewardDone = true;
				break;
			default:
				break;
			}
			counterMoneyAction++;
		}

		// && binds tighter than ||, so this runs when both money flags are set, or as soon as a
		// tap has set finishCounters.
		if (moneyCounterDone && labelRewardDone 	|| finishCounters)
		{
			switch (counterWonLostAction) {
			case 0:
				
				// add shiny spot for portrait board
				CCSprite shinyAnim = BDAnimation.getPortraitBoardAnimation();
				shinyAnim.setPosition(boardPlayer.contentSize().width / 2 , boardPlayer.contentSize().height / 2);
				
				
	    		if(levelWon)
	    		{
	    			boardPlayer.addChild(shinyAnim,0);
	    			boardPlayer.addChild(glitter);
	    			shake(this);
	    			addTreadmarks(boardEnemy);
	    		} else {
	    			shake(this);
	    			boardEnemy.addChild(shinyAnim,0);
	    			boardEnemy.addChild(glitter);
	    			addTreadmarks(boardPlayer);
	    		}
				break;

			case 1:
				if(levelWon)
	    		{
					BDAnimation.stamp(infoLabelWon,  Tb.w * 0.525f, Tb.h/2, Tb.w * 0.525f, Tb.h * 0.16f, 0, false);
					AudioPlayer player = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.announcer_youwin);
					Sound.startSound(player);
	    		} else {
					BDAnimation.stamp(infoLabelLost, Tb.w * 0.525f, Tb.h/2, Tb.w * 0.525f, Tb.h * 0.16f, 0, false);
					AudioPlayer player = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.announcer_youlose);
					Sound.startSound(player);
	    		}
	    		Sound.startSound(Sound.stamp);
	    		BDAnimation.stampEffectOnGround(bgInfo, true, false);
	    		// Stops the sequencer after the stamp, so cases 2 to 4 never run. Setting
	    		// allAnimationsDone then lets the forward button leave.
	    		unschedule("updateActions");
	    		allAnimationsDone = true;
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			default:
				break;
			}
			counterWonLostAction++;
		}
	}
	
	
	/**
	 * Jumps both displays to their final values and stops both counters. Setting the bar to the
	 * final XP still runs the level-up handling for any level not yet reached.
	 */
	private void finishCounters(){
		finishCounters = true;
		moneyCounterDone = true;
		labelScore.setString(Integer.toString(levelScoreTotal));
		setXPBarValue(xpOld+levelScoreTotal);
		unschedule("countScore");

		labelMoney.setString("$" + moneyNew);
		unschedule("countMoney");
	}
	
	/** initialite and add treadmark element*/
	 private void addTreadmarks(CCNode node){
		 treadmarks.setOpacity(0);
		 node.addChild(treadmarks, Integer.MAX_VALUE);
		 CCActionInterval.CCFadeIn fadeIn = CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.6f);
		 treadmarks.runAction(fadeIn);
	 }

	/** shakes the node */
	private void shake(CCNode node){
		/* Crash Sound */
		Sound.startSound(Sound.soundpoolCrashSounds.get(6));
		
		CCActionInterval.CCRotateTo rotateL = CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.06f, -2.0f);
		CCActionInterval.CCRotateTo rotateR = CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.06f, 2.0f);
		CCActionInterval.CCRotateTo rotateC = CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.03f, 0.0f);
		CCSequence seq = CCSequence.actions(rotateL, rotateR, rotateL, rotateR, rotateL, rotateR, rotateL, rotateR, rotateL, rotateR, rotateL, rotateC);
		
		node.runAction(seq);
	}

    /** pulses the current xp level label after a level up */
    private float oldScale = 1.0f;
    private boolean scaleDown = false;
    private float countDtMax = 0.005f;
    private float countDt = 0;
    /**
     * Scheduled every frame by setXPBarValue on each level-up. If that label is rebuilt during a
     * pulse, the new label takes oldScale on the next tick.
     */
    public void animateLetters(float dt)
    {
    	float scaleFactor = 4.0f;
    	// The label grows at 4.0 per second to 1.5 and then shrinks back to 1.0, which takes about
    	// 0.125 s each way.
    	if(!scaleDown )
    	{
    		oldScale += scaleFactor*dt; 
    		labelCurrentXPLevel.setScale(oldScale);
    		if(labelCurrentXPLevel.scale() >= 1.5f)
    		{
    			scaleDown = true;
    		}
    	}
    	else
    	{
    		oldScale -= scaleFactor*dt; 
    		labelCurrentXPLevel.setScale(oldScale);
    		if( labelCurrentXPLevel.scale() <=1.0f )
    		{
    			scaleDown = false;
    			unschedule("animateLetters");
    		}
    	}
    }
    
    /**
     * isScheduled blocks setXPBarValue from scheduling a second flash while one is running.
     */
    private int oldOpacity = 0;
    private boolean isReverse = false;
    private boolean isScheduled = false;
    private CCSprite xpBarFull;
    /** flashes the full xp bar once */
    public void flashFullBar(float dt)
    {	
    	int opacityRise = 25;
    	
    	oldOpacity = xpBarFull.opacity();
    	if(!isReverse )
    	{
    		xpBarFull.setOpacity(oldOpacity + opacityRise);
    		if( xpBarFull.opacity() >= 250 )
    		{
    			isReverse = true;
    			xpBarFull.setOpacity(255);
    		}
    	}
    	else
    	{
    		xpBarFull.setOpacity(oldOpacity - opacityRise);
    		if( xpBarFull.opacity() <= 10 )
    		{
    			isReverse = false;
    			isScheduled = false;
    			unschedule("flashFullBar");
    			xpBarFull.setOpacity(0);
    		}
    	}
		countDt = 0;
    }
    
    
    /** count the score number */
    public void countScore(float dt)
    {
        if( scoreCounter < levelScoreTotal )
        {
        	labelScore.setString( Integer.toString( (int)(scoreCounter)));
        	setXPBarValue(xpOld + (int) scoreCounter);
        } else {
        	labelScore.setString( Integer.toString(levelScoreTotal) );
        	setXPBarValue(xpOld+levelScoreTotal);
			scoreCounterDone = true;
    		Sound.stopSound(Sound.score_counter);
    		unschedule("countScore");
        }
        scoreCounter += scoreIncrement;
    }
    
    /** count the money gains display */
    public void countMoney(float dt)
    {
        if( moneyOld + moneyCounter < moneyNew)
        {
			labelMoney.setString( "$" + (moneyOld+(int)(moneyCounter)));
        } else {
        	labelMoney.setString("$" + moneyNew);
        	moneyCounterDone = true;
    		Sound.stopSound(Sound.money_counter);
       		unschedule("countMoney");
        }
        moneyCounter += moneyIncrement;
    }
    

    /** cleanup */
	@Override
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
        removeAllChildrenWithCleanup(true);
	}
    
    
    /** animate the info label 
     * @param labelInfoAnimated 	current stamping info label 
     * @param lastStamp 			lets the label fade out afterwards
     */
    private void startInfoLabelAction(CCNode labelInfoAnimated, boolean lastStamp){
		Sound.startSound(Sound.wipe);
		
		CCActionInterval.CCMoveTo moveTo = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.2f, Tb.w * 0.525f , Tb.h * 0.145f);
		labelInfoAnimated.runAction(moveTo);

		// play fadeout action
		if(lastStamp){
			CCDelayTime delay = CCDelayTime.actionWithDuration(CCDelayTime.class, 1.2f);
			CCFadeOut fadeOut = CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f);
			CCSequence seq = CCSequence.actions(delay, fadeOut);
			labelInfoAnimated.runAction(seq);					
		}
    }
    
    /** determine the time of the counters */
    private float getCounterTime(int score){
    	float counterTime;
    	if(score > 10000){
    		counterTime = 2.5f;
    	} else if(score > 1000){
    		counterTime = 2.0f;
    	} else if(score > 100){
    		counterTime = 1.0f;
    	} else if(score > 50){
    		counterTime = 0.5f;
    	} else{
    		counterTime = 0.2f;
    	}
    	return counterTime;
    }
    
    /** fills the xp bar with it's specific values */
	private void setXPBarValue(int xp){
		// hasNewLevel is read and cleared right after this lookup, which is passed true. This
		// handles each level reached once, whether the XP comes from a counter tick or from
		// finishCounters.
		int currentLevel = Game.player.getXpLevel( xp, true);
        if(Game.player.hasNewLevel){
			levelsGained++;
			Game.player.hasNewLevel = false;
			Sound.startSound(Sound.levelup);
			// One event is logged for every level above the last logged one up to currentLevel.
			// From level 3 to 5 in one call, i runs 1 then 0 and logs levels 4 and 5.
			for(int i = (currentLevel - Game.player.getXpLevel(xpOld, false)) - 1 - levelsLogged; i >= 0; i--){
		        final HashMap<String,String> parameters = new HashMap<String,String>();
		        parameters.put("level", ""+(currentLevel - i));
		        FlurryAgent.onEvent("levelup", parameters);				
			}
			// Records how many levels above the starting level have been logged, so later calls
			// log only newer levels.
			levelsLogged = currentLevel - Game.player.getXpLevel(xpOld, false);
			
			// The label shows 250 per level gained, matching moneyForLevelUp. The money sequence
			// shows it at step 6.
			infoLabelLevelMoneyAdditionalReward = getInfoLabelByString(ResHandler.getString(R.string.LEVELENDSCENE_NEWLEVEL_MONEY) + " $"+ (levelsGained * 250));
			schedule("animateLetters");
			
			// The level labels are rebuilt rather than changed in place, each at the same position
			// and parent as when first built.
			labelCurrentXPLevel.removeFromParentAndCleanup(true);
	        String xpLevel =	Integer.toString(currentLevel);
	    	labelCurrentXPLevel = Tb.getLabel(xpLevel, Tb.w, "fonts/TCCEB.TTF", 19, new ccColor3B(255,248,136));
	    	labelCurrentXPLevel.setColor(new ccColor3B(0,0,0));
	    	labelCurrentXPLevel.setPosition(12 + labelXpString.contentSize().width, 10);
	    	labelXpString.addChild(labelCurrentXPLevel);
	        
	    	labelNextXPLevel.removeFromParentAndCleanup(true);
	        String nextXPLevel;
	    	nextXPLevel =	Integer.toString(currentLevel + 1);
	    	labelNextXPLevel = Tb.getLabel(nextXPLevel, Tb.w, "fonts/TCCEB.TTF", 19, new ccColor3B(255,248,136));
	    	labelNextXPLevel.setColor(new ccColor3B(0,0,0));
	    	labelNextXPLevel.setPosition(167, 22);
	    	xpBarBorder.addChild(labelNextXPLevel);
	    	
	    	
	    	labelPlayerInfo.removeFromParentAndCleanup(true);
	        String stringPlayerInfo = ResHandler.getString(R.string.LEVELENDSCENE_LEVEL) + " " + currentLevel;
	    	labelPlayerInfo = Tb.getLabel(stringPlayerInfo, Tb.w, "fonts/PassionOne-Bold.ttf", 18, new ccColor3B(255, 243, 76));
	    	labelPlayerInfo.setColor(new ccColor3B(126, 71, 0));
	    	labelPlayerInfo.setPosition(boardPlayer.contentSize().width / 2 , boardPlayer.contentSize().height / 2 - 75);
	    	boardPlayer.addChild(labelPlayerInfo,10);
	        
		}
		
		// The fill is the share of this level's XP range. With a range from 1000 to 2000 and xp
		// 1500, percent is 50 and the scale is 0.5. It is capped at 100.
		float xpFrom = PC.getNextLevelXP(currentLevel -1);
		float xpTo = PC.getNextLevelXP(currentLevel);
		float xpPart = xp - xpFrom;
		float percent = xpPart / (xpTo - xpFrom) * 100;
		
		if( percent >= 100.0f )
		{
			percent = 100;
		}
		
		// Flashes when the final XP will pass this level's top and the bar shows 96% or more,
		// which means it is about to roll over.
		if( ( xpOld + levelScoreTotal > Math.ceil(xpTo) ) && percent >= 96.0f && !isScheduled)
		{
			schedule("flashFullBar");
			isScheduled = true;
		}
		
		xpBar.setScaleX( percent / 100 );
	}

	/** finishes the counters or leaves the scene */
	public void onClickForward() {
		Sound.stopSound(Sound.score_counter);
		Sound.stopSound(Sound.money_counter);	
		
		if(!moneyCounterDone){
			finishCounters();
		}else if(allAnimationsDone){
	
			// Mode 1 saves the tournament first. It then goes to the win screen after a tournament
			// win, to the next round after a round win, or to character creation after a loss.
			if(Game.currentGameMode == 1)
			{
				// Savegame
				Savegame.saveTournament();
				Savegame.writeToFile();
				// start next level/scene
				if(wonTheTournament)
				{
					CCDirector.sharedDirector().replaceScene( TournamentWonScene.node(TournamentWonScene.class) );
					return;
		        }
		        else
		        {
		        	// player leave tournament or won a round
					if(levelWon){
						ObjectLayer.tournamentProgress++;
						CCDirector.sharedDirector().replaceScene( TournamentScene.node(TournamentScene.class) );
					}else{
						// if player lose => go to the character creation scene
						int character = Game.player.character;
						CCDirector.sharedDirector().replaceScene( CharacterCreationScene.node(CharacterCreationScene.class) );
						// The page is the player's character index plus one.
						CharacterCreationScene.instance.setPage(character + 1);
					}
		        }
		    }
		    // Mode 0 records a new challenge for the beaten enemy, by its index in Game.npcs,
		    // unless isTournament is set. It then returns to challenge selection.
		    if(Game.currentGameMode == 0){
		    	if( levelWon   &&   !isTournament)
		    	{
		        	NPC.newChallenge(Game.npcs.indexOf(Game.currentEnemy));
		    	}
		    	CCDirector.sharedDirector().replaceScene( ChallengeSelectScene.node(ChallengeSelectScene.class) );    		    	
		    }
		}
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Any touch hurries the counters. Returning false leaves the touch unclaimed, so the
		// forward button still gets it.
		if(!moneyCounterDone){
			finishCounters();
			Sound.stopSound(Sound.score_counter);
			Sound.stopSound(Sound.money_counter);	
		}
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {}

	@Override
	public void ccTouchEnded(UITouch touch) {}

	@Override
	public void ccTouchCancelled(UITouch touch) {}
	
	/** ends the scene*/
	@Override
	public void onExit()
	{
		// Removes the touch delegate that onEnter added, so the dispatcher does not keep this
		// scene.
		super.onExit();
		Sound.removeUnnecessarySounds();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	@Override
	public void onEnterTransitionDidFinish()
	{
		// The rate prompt is asked for on every entry once the player is level 10 or higher,
		// subject to Main.rateMe.
		super.onEnterTransitionDidFinish();
		
		// display rate notification
		if (PC.getXpLevel() >= 10)
        {
			displayPopup(1);
        }
		
		// Menu music is restarted only when no background music is playing.
		if(Sound.currentBackgroundMusic == null || !Sound.currentBackgroundMusic.isPlaying())
		{
			Sound.stopSound(Sound.menu_loop);
			Sound.startSound(Sound.menu_loop);
			Sound.currentBackgroundMusic = Sound.menu_loop;
		}
	}


	@Override
	public void onEnter() 
	{
		// Stops haptics left from the level, logs the scene, and registers for touches with
		// priority 1.
		super.onEnter();
		HapticLayer.sharedInstance().stopAll();
	
		FlurryAgent.logEvent("LevelEndScene");
		
		// init own touchDelegate
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
	}
	
	/**
	 * Returns the result of the notification request, or false when Main.rateMe is off.
	 */
	public static boolean displayPopup(int popupId)
	{
		boolean returnValue = false;
		if(Main.rateMe)
		{
	        Class<? extends Notification> notification = RateMeNotification.class;
	        returnValue = MoreGames.Notifications.requestNotification(Main.instance, notification);
		}
		return returnValue;
	} // END displayPopup


	
}

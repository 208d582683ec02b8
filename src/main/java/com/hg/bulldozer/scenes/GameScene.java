package com.hg.bulldozer.scenes;

import android.os.Message;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTypes;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.LevelScore;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.hapticlayer.HapticLayer;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.layers.BackgroundLayer;
import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.layers.LoadingLayer;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.objects.Block;
import com.hg.bulldozer.objects.BulldozerExtensions;
import com.hg.bulldozer.objects.DecoBuilder;
import com.hg.bulldozer.objects.House;
import com.hg.bulldozer.objects.NPC;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Pickup;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.Tb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p>
 * This Scene contains all important Layers, ObjectLayer, HudLayer, BackgroundLayer and LoadingLayer.
 * The status variable is used to initialize the different layers step by step. Those layers are added
 * to this Scene and are perceivable for the player. When everything has been loaded, the ObjectLayer
 * adds its blocks, the estimated enemy score is set, pickups are placed and particle effects are
 * initialized. The scene updates all layers and reacts to game events dispatched by the
 * GameEventDispatcher.
 * </p>
 * 
 */
public class GameScene extends CCScene implements GameEventReceiver
{
	/**
	 * Z-order of background layer.
	 */
	public static final int Z_BACKGROUND_LAYER = 0;
	
	/**
	 * Z-order of object layer.
	 */
	public final static int Z_OBJECT_LAYER = 100;
	
	/**
	 * Z-order of hud layer.
	 */
	public final static int Z_HUD_LAYER = 200;
	
	/**
	 * Z-order of loading layer.
	 */
	public final static int Z_LOADING_LAYER = 300;
	
	public static final long ENGINESTARTSOUND_PRESTART_TIME = 1400;

	/**
	 * Stays null until step 0 of initLayers runs, and is reset to null by cleanup(). getInstance()
	 * can therefore return null during the early loading ticks and after cleanup.
	 */
	private static GameScene instance = null;

	public static int instances = 0;

	public static int numberOfExistingInstances = 0;

	public static boolean errorLoad = false;

	public boolean gameStarted = false;

	public ArrayList<WeakReference<Block>> blocks = new ArrayList<WeakReference<Block>>();

	public boolean isQuiting = false;

	private int level = 0;

	private ObjectLayer objectLayer;

	private BackgroundLayer background;

	private HudLayer hud;

	public float levelWidth;

	public float levelHeight;

	private LoadingLayer loadingLayer;

	public int status = 0;

	private float hbCounter = 0;
	private float hbCounterMax = 0.5f; // 0,5 seconds

	// check load time
	private ArrayList<Long> times = new ArrayList<Long>();

	// methods called after the gate animation
	private String methodToPowerupSelection = "toPowerupSelection";

	private String methodToLevelendScene = "toLevelendScene";

	/**
	 * Default constructor. Increases instances and numberOfExistingInstances, sets the assertion and
	 * initialize the layer
	 */
	private GameScene()
	{
		instances++;
		synchronized (GameScene.class) { numberOfExistingInstances++; }
		// The check holds only because createGameScene cleans up any previous instance first, and
		// cleanup() sets instance back to null. The constructor itself never assigns instance.
		assert instance == null : "Attempted to allocate a second instance of a singleton.";
		init();
		LevelScore.goldNuggetsCollected = 0;
		Main.logInstances();
	}

	/**
	 * Factory method to create this singleton.
	 * 
	 * @return the new GameScene
	 */
	public static GameScene createGameScene()
	{
		// Cleans up the previous scene before the new one is built, so the constructor's singleton
		// assertion does not fire.
		if (instance != null)
			instance.cleanup();
		return new GameScene();
	}

	/**
	 * empty
	 */
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode)
	{
	}

	/**
	 * key down event. Handle the hardware back button
	 */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode)
	{
		// A back key pressed within 200 of the last touch age, or while the HUD is transitioning,
		// is ignored.
		if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200 && hud != null && hud.isInTransition == false)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Every Popup child is dismissed when a popup is active; otherwise back toggles
				// the pause.
				if (Popup.isActive)
				{
					for (CCNode n : children_)
					{
						if (n instanceof Popup)
							((Popup) n).removePopup();
					}
				}
				else
				{
					hud.togglePause();
				}
			}
		}
		// Always returns true, so every key press is reported as handled, including keys other
		// than back.
		return true;
	}

	/**
	 * calls the creation method of the GameScene after on-enter transition has finished
	 */
	@Override
	public void onEnterTransitionDidFinish()
	{
		super.onEnterTransitionDidFinish();
		// Loading starts only after the enter transition has finished, not in the constructor.
		createScene();
	}

	/**
	 * gets the instance of this scene
	 * 
	 * @return instance of GameScene.
	 */
	public static GameScene getInstance()
	{
		return instance;
	}

	/**
	 * Creates Inital Scene, adds the loadingLayer, adds schedule to finish the rest of
	 * the initialization
	 */
	public void createScene()
	{
		// Resetting status here makes the errorLoad restart in step 3 begin again from step 0.
		status = 0;
		initLoadingLayer();
		loadingLayer.setPointerRotation(15);
		// schedule initLayers
		schedule("initLayers");
	}

	/**
	 * Init loadingLayer, passing whether the player has no XP yet.
	 */
	private void initLoadingLayer()
	{
		if (PC.getXP() == 0)
		{
			// The flag passed is true only when the player has no XP yet.
			loadingLayer = LoadingLayer.createLoadingLayer(this, true);
		}
		else
		{
			loadingLayer = LoadingLayer.createLoadingLayer(this, false);
		}
		addChild(loadingLayer, Z_LOADING_LAYER);
	}

	/**
	 * Updates objectLayer & hudLayer & backgroundLayer
	 */
	@Override
	public void update(float dt)
	{
		super.update(dt);
		objectLayer.update(dt);
		hud.update(dt);
		background.update(dt);
	}

	/**
	 * Scheduled step-by-step initialization of the layers, driven by status.
	 */
	public void initLayers(float delta)
	{

		if (loadingLayer.ready == true)
		{
			// Advances at most one step per scheduled tick, and only while loadingLayer.ready is
			// true, so the loading pointer can be redrawn between steps.
			switch (status)
			{
				case 0:
				{
					times.add(System.currentTimeMillis());
					loadingLayer.setPointerRotation(10);
					// Only from this point does getInstance() return this scene.
					instance = this;
					Game.currentAmountOfResilienceInLevel = 0;
					// create HudLayer
					hud = HudLayer.createHudLayer(this);
					addChild(hud, Z_HUD_LAYER);

					// create objectLayer (without Visuals)
					objectLayer = ObjectLayer.createObjectLayer(this);
					status++;
					break;
				}
				case 1:
				{
					times.add(System.currentTimeMillis());
					loadingLayer.setPointerRotation(10);
					// add visual aspects to the objectLayer
					objectLayer.load();
					addChild(objectLayer, Z_OBJECT_LAYER);
					status++;
					break;
				}
				case 2:
				{
					// add backgroundlayer and all houses
					times.add(System.currentTimeMillis());
					// Level size in tiles scaled by 36 horizontally and 26 vertically, e.g.
					// levelsizeX 20 gives a width of 720.
					levelWidth = ObjectLayer.levelsizeX * 36;
					levelHeight = ObjectLayer.levelsizeY * 26;
					// reset the house-ready flag
					if (ObjectLayer.getIsHouseReady())
					{
						// Cleared before houseCreation() so that step 3 waits for the houses of
						// this load, not for a flag left over from an earlier one.
						ObjectLayer.setIsHouseReady(false);
					}
					background = BackgroundLayer.createBackgroundLayer(level, this);
					objectLayer.houseCreation();
					status++;
					break;
				}
				case 3:
					// Step 3 may spin for many ticks. It moves on only when both the background
					// and the houses report they are done.
					if (background.hasFinishedLoading && ObjectLayer.getIsHouseReady())
					{
						times.add(System.currentTimeMillis());
						// compile houses and the map, add decoration ledges and pickups
						if (errorLoad)
						{
							// restart!
							unschedule("initLayers");
							hud.removeFromParentAndCleanup(true);
							objectLayer.removeFromParentAndCleanup(true);
							loadingLayer.removeFromParentAndCleanup(true);
							// The background is not a child yet, because it is only added in step
							// 4. It is attached here just so that removeFromParentAndCleanup
							// cleans it up before createScene() builds a fresh loading layer and
							// schedules initLayers again.
							addChild(background);
							background.removeFromParentAndCleanup(true);
							errorLoad = false;
							createScene();
							break;
						}
						objectLayer.compileHouses();
						background.compileMap();
						DecoBuilder.addDecoLedges(objectLayer);
						objectLayer.placePickups(objectLayer.availablePickupPlaces);

						loadingLayer.setPointerRotation(10);
						status++;
					}
					break;
				case 4:
				{

					// adds the backgroundlayer and all houses AFTER compileHouses();
					times.add(System.currentTimeMillis());
					loadingLayer.setPointerRotation(10);
					// The background is added only after compileHouses() and compileMap() have run
					// in step 3.
					addChild(background, Z_BACKGROUND_LAYER);
					DecoBuilder.addDecorationSprites(objectLayer);

					// as soon as all initialization is finished, we can handle
					// this scene as a GameEventReceiver
					GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 4, 5, 22, 21, 23, 20);

					// init bulldozer extension pool
					BulldozerExtensions.initBulldozerExtensions();
					status++;
					break;
				}
				case 5:
				{
					/** stops scheduling the initLayers method */
					LevelScore.timeBonus = 0;
					times.add(System.currentTimeMillis());
					// Unscheduling here means step 5 runs exactly once.
					unschedule("initLayers");

					/** adds blocks via preloaded addBlocksToVector */
					objectLayer.addBlocksToVector();

					// Stays -1 when the game mode is neither 0 nor 1, so the estimate then equals
					// the building bonus minus one.
					int estimatedEnemyScore = -1;
					if (Game.currentGameMode == 0)
					{
						estimatedEnemyScore = NPC.calculateEstimatedPoints(Game.currentEnemy.cr, hud.score.blocksOnLevelStart);
					}
					if (Game.currentGameMode == 1)
					{
						estimatedEnemyScore = NPC.calculateEstimatedPoints(Game.tour.getTournamentCRForCurrentEnemy(), hud.score.blocksOnLevelStart);
					}
					hud.enemyScoreLabel.setString("0");
					int bonusPointsFromBuildings = 0;
					for (House house : background.houses)
					{
						// Each house adds 25 per starting stack unit, e.g. 3 houses with
						// stackAmountStart 4 give 3 * 4 * 25 = 300 bonus points.
						bonusPointsFromBuildings += house.stackAmountStart * 25;
					}
					Game.currentEnemy.estimatedPoints = estimatedEnemyScore + bonusPointsFromBuildings;

					loadingLayer.setPointerRotation(15);
					loadingLayer.showPlayButton();
					Block.initParticleBreakEffect();
					objectLayer.addStreetStuff();
					objectLayer.handleBlockVisibility();
					hud.opponent.init();
					// update() dereferences all three layers, so it is only scheduled once every
					// layer exists.
					scheduleUpdate();

					getInstance().getBackgroundLayer().createStartPosition(objectLayer.getMyDozer().position);
					times.add(System.currentTimeMillis());

					break;
				}
			}
			hbCounter = 0;
		}

	}

	/**
	 * Called when the start animation starts; starts the ingame sounds and marks the game as started.
	 */
	public void onStartAnimationStarted()
	{
		GameEventDispatcher.sharedDispatcher().queueMessage(21);
		Sound.startSound(Sound.bulldozer_atmo);
		Sound.startRandomSound(Sound.soundpoolIngameLoops);
		gameStarted = true;
	}

	/**
	 * cleanup GameScene, nullExtensions, nulls the layer and instances, cleans up and removes all children
	 * and their actions
	 */
	@Override
	public void cleanup()
	{
		BulldozerExtensions.nullExtensions();
		BulldozerExtensions.clearActiveSprites();
		this.removeAllChildrenWithCleanup(true);
		// Unregistering before the layers are nulled keeps handleEvent from running against a null
		// hud.
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		GameEventDispatcher.sharedDispatcher().removeDispatcher();
		this.stopAllActions();
		// Also removes the repeating update and any pending showGateAnimation selector, so neither
		// runs after the layers are nulled.
		this.unscheduleAllSelectors();

		instance = null;
		objectLayer = null;
		loadingLayer = null;
		background = null;
		hud = null;

		int i = 0;
		// The index stays at 0 and the head is removed on each pass, so the loop ends when the
		// list is empty. Entries whose Block has already been collected are removed without a
		// cleanup call.
		while (i != blocks.size())
		{
			if (blocks.get(i).get() != null)
			{
				blocks.get(i).get().cleanup();
			}
			blocks.remove(i);
		}
	}

	/**
	 * enable touch events and log a Flurry event
	 */
	@Override
	public void onEnter()
	{
		// Multi-touch is switched on for the lifetime of this scene and switched off again in
		// onExit.
		CCTouchDispatcher.sharedDispatcher().setMultipleTouchEnable(true);
		FlurryAgent.logEvent("GameScene");
		super.onEnter();
	}

	/**
	 * disable touch events
	 */
	@Override
	public void onExit()
	{
		CCTouchDispatcher.sharedDispatcher().setMultipleTouchEnable(false);
		super.onExit();
	}

	/**
	 * Implementation of GameEventReceiver. Cases:
	 * <ul>
	 * <li>4: pauses game</li>
	 * <li>5: resumes game</li>
	 * <li>20: stop haptic engine, stop countdown, update ads, go to powerup selection via gate
	 * animation</li>
	 * <li>21: marks the game as ingame</li>
	 * <li>22: stop haptic engine, set isQuiting, stop all actions in this and children, schedule the
	 * gate animation to the level end scene</li>
	 * <li>23: stop haptic engine, stop all sounds, update ads, go to challenge or tournament scene</li>
	 * <li>24: must never happen</li>
	 * </ul>
	 */
	@Override
	public void handleEvent(Message msg)
	{
		switch (msg.what)
		{
			case 4:
			{
				CCScheduler.sharedScheduler().pauseTarget(this);
				CCActionManager.sharedManager().pauseTarget(this);
				Sound.onSystemPause();
				BulldozerExtensions.onPause();
				break;
			}
			case 5:
			{
				CCScheduler.sharedScheduler().resumeTarget(this);
				CCActionManager.sharedManager().resumeTarget(this);
				Sound.onSystemResume();
				BulldozerExtensions.onResume();
				break;
			}
			case 20:
			{
				HapticLayer.sharedInstance().stopAll();
				BulldozerExtensions.bulletsNeedUpdate = false;
				if (Sound.countdown.isPlaying())
				{
					Sound.stopSound(Sound.countdown);
				}
				Main.instance.fadeOutAd();
				hud.scrollDownAds();
				GameEventDispatcher.sharedDispatcher().queueMessage(10);
				Game.isIngame = false;
				showGateAnimation(methodToPowerupSelection);
				break;
			}
			case 21:
			{
				Game.isIngame = true;
				break;
			}
			case 22:
			{
				HapticLayer.sharedInstance().stopAll();
				// Actions are stopped on this scene and on every direct child so that nothing
				// keeps animating during the quit delay.
				this.isQuiting = true;
				this.stopAllActions();
				for (CCNode n : children_)
				{
					n.stopAllActions();
				}
				GameEventDispatcher.sharedDispatcher().queueMessage(10);
				Game.isIngame = false;
				Main.instance.fadeOutAd();

				// Calls the float overload of showGateAnimation after 3 seconds. That path ends in
				// toLevelendScene, whose cleanup() unschedules all selectors, so the selector
				// fires only once.
				schedule("showGateAnimation", 3);
				break;
			}
			case 23:
			{
				// leave the level and return to the challenge or tournament selection
				HapticLayer.sharedInstance().stopAll();
				if (Sound.countdown.isPlaying())
				{
					Sound.stopSound(Sound.countdown);
				}
				Main.instance.fadeOutAd();
				hud.scrollDownAds();
				Game.isIngame = false;
				Sound.stopAllSounds();

				// Game modes other than 0 and 1 do not change the scene. They still stop the
				// sounds and update the money.
				if (Game.currentGameMode == 0)
				{
					CCDirector.sharedDirector().replaceScene(
							CCTransition.CCTransitionFade.transitionWithDuration(
									CCTransition.CCTransitionFade.class, 1f,
									ChallengeSelectScene.node(ChallengeSelectScene.class), new CCTypes.ccColor3B(0, 0, 0)));
					cleanup();
				}
				if (Game.currentGameMode == 1)
				{
					CCDirector.sharedDirector().replaceScene(
							CCTransition.CCTransitionFade.transitionWithDuration(
									CCTransition.CCTransitionFade.class, 1f,
									TournamentScene.node(TournamentScene.class), new CCTypes.ccColor3B(0, 0, 0)));
					cleanup();

				}
				// Runs after cleanup() in modes 0 and 1. It relies only on Pickup and PC statics,
				// not on the nulled layers.
				PC.setMoneyUpdate(Pickup.getMoneyFromLeftPickups());
				break;

			}
			case 24:
			{
				throw (new IllegalStateException("This must never happen - remove the code that caused this"));
			}
		}
	}

	/**
	 * @param methodToScene
	 *            - the string of the method that should be called after the gate closing animation is
	 *            finished
	 */
	private void showGateAnimation(final String methodToScene)
	{
		Sound.stopAllSounds();
		HapticLayerPlayer.createWithEffectId(43, 2, 0).play();
		HudLayer.isPaused = false;
		CGGeometry.CGPoint p = new CGGeometry.CGPoint();
		p.set(Tb.w / 2, Tb.h);
		// z order is set to max to prevent the node from being obstructed by any other child
		CCSprite backgroundTop = CCSprite.spriteWithSpriteFrameName("loadingscreen_background_top.png");
		backgroundTop.setScaleX(Tb.calculateScaleXFactorForContentSize(backgroundTop.contentSize()));
		// Integer.MAX_VALUE keeps the gate above the loading layer at z 300 and every other child.
		addChild(backgroundTop, Integer.MAX_VALUE);
		backgroundTop.setAnchorPoint(0.5f, 1);
		// Anchored at its top edge and placed at 1.5 screen heights, so it starts just off screen
		// and slides down until its top meets the screen top.
		backgroundTop.setPosition(Tb.w / 2, Tb.h * 1.5f);

		backgroundTop.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1, p),
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.2f),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, methodToScene)));

		p.set(Tb.w / 2, 0);
		// z order is set to max to prevent the node from being obstructed by any other child
		CCSprite backgroundBot = CCSprite.spriteWithSpriteFrameName("loadingscreen_background_bottom.png");
		addChild(backgroundBot, Integer.MAX_VALUE);
		backgroundBot.setScaleX(Tb.calculateScaleXFactorForContentSize(backgroundBot.contentSize()));
		backgroundBot.setAnchorPoint(0.5f, 0);
		// Anchored at its bottom edge and placed one screen height below, so it slides up until
		// its bottom meets the screen bottom.
		backgroundBot.setPosition(Tb.w / 2, -Tb.h);

		backgroundBot.runAction(CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1, p));
		runAction(CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1));

		Sound.stopAllSounds();
		Sound.onSystemResume();
		AudioPlayer gatewayClose = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer,
				AudioPlayer.SoundType.Sfx, R.raw.gateway_close);
		Sound.startSound(gatewayClose);
	}

	/**
	 * Scheduled variant: shows the gate animation and then goes to the level end scene.
	 * 
	 * @param dt
	 *            - The passed time interval since this method was called
	 */
	public void showGateAnimation(float dt)
	{
		showGateAnimation(methodToLevelendScene);
	}

	/**
	 * Clean object layer and remove it
	 */
	public void cleanObjectLayer()
	{
		objectLayer.removeAllChildrenWithCleanup(true);
		objectLayer.removeFromParentAndCleanup(true);
	}

	/**
	 * Transmit in fading state to levelend screen
	 */
	public void toLevelendScene()
	{
		this.cleanup();
		CCDirector.sharedDirector().replaceScene(
				CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 1f,
						LevelEndScene.node(LevelEndScene.class), new CCTypes.ccColor3B(0, 0, 0)));
	}

	/**
	 * Transmit in fading state to powerupselection scene
	 */
	public void toPowerupSelection()
	{
		this.cleanup();
		CCDirector.sharedDirector().replaceScene(
				CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 1f,
						PowerUpSelection.createPowerUpSelection(Pickup.pickupsLeft), new CCTypes.ccColor3B(0, 0, 0)));
	}

	// getter methods
	public HudLayer getHudLayer()
	{
		return hud;
	}

	public ObjectLayer getObjectLayer()
	{
		return objectLayer;
	}

	public BackgroundLayer getBackgroundLayer()
	{
		return background;
	}

	public LoadingLayer getLoadingLayer()
	{
		return loadingLayer;
	}

	/**
	 * Decreases the instance counters and resets status
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// These counters are decremented only when the garbage collector finalizes the object, not
		// when cleanup() runs.
		synchronized (GameScene.class) { numberOfExistingInstances--; }
		instances--;
		status = 0;
		super.finalize();
	}

}

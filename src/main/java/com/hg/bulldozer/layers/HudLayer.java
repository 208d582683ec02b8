/*
 * Builds and drives the in-game heads-up display: pause button, stopwatch timer, score, combo
 * counter with milestone announcements, two rank portraits and a D-pad, all created in init. Each
 * frame, update advances the timer and D-pad input (only outside transitions), the opponent and
 * the score system, and swaps the portraits whenever the opponent's points overtake the player's
 * total. Pausing runs through the shared event dispatcher: togglePause queues event 4 or 5, and
 * handleEvent builds or removes the pause overlay when it arrives. The layer claims every touch
 * and routes it to the pause buttons, a bomb-pickup tap area or the D-pad.
 */
package com.hg.bulldozer.layers;

import android.graphics.Paint;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.bulldozer.DPad;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.LevelScore;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.objects.ClockObject;
import com.hg.bulldozer.objects.Opponent;
import com.hg.bulldozer.objects.Pickup;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.AudioPlayer.PlayerType;
import com.hg.bulldozer.sound.AudioPlayer.SoundType;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDAnimation;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Tb;

import java.util.HashMap;
import java.util.Map;

public class HudLayer extends CCLayer implements GameEventReceiver, CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/**
	 * Touch phase codes passed to handleTouchesInPause and forwarded unchanged to
	 * DPad.handleTouchEvent.
	 */
	public final static int TOUCH_TYPE_BEGAN = 0;
	public final static int TOUCH_TYPE_MOVED = 1;
	public final static int TOUCH_TYPE_ENDED = 2;
	public final static int TOUCH_TYPE_CANCELLED = 3;

	public LevelScore score;

	public Opponent opponent;

	public ClockObject timer;

	private DPad dpad;

	public CCMenuItem buttonPause;

	public CCLabelAtlas scoreLabel;

	public CCSprite stopWatch;

	/**
	 * Static, so shared by every HUD instance; togglePause flips it, and handleTouchEvent reads it
	 * to send touches to the pause buttons.
	 */
	public static boolean isPaused = false;

	public static boolean levelIntroIsRunning = false;

	private CCMenu menu;

	/**
	 * Starts true, so update skips the timer and D-pad and touches bypass the pause screen until
	 * something else clears it; event 22 sets it back to true.
	 */
	public boolean isInTransition = true;

	/**
	 * Set by event 21 and cleared by event 22; togglePause does nothing while it is false.
	 */
	private boolean gameIsOn = false;

	private boolean dPadActive = false;

	public boolean hasEnded = false;

	CCSprite enemy;

	CCSprite player;

	private CCSprite topObject;

	private CCSprite botObject;

	/**
	 * Incremented in the constructor and decremented in finalize under the class lock, so it
	 * counts instances not yet finalized rather than those still on screen.
	 */
	public static int numberOfExistingInstances = 0;

	/**
	 * While true, update calls nightToDay each frame until the lighting overlay has faded out, and
	 * that method clears it again.
	 */
	public static boolean removeShadow = false;

	private CCSprite lighting;

	/**
	 * Latest value passed to showComboLabel; updateComboLabels reads it after a short delay, so
	 * the label shows whatever value is current when the delay ends.
	 */
	private int currentDisplayedCombo;

	public CCLabelAtlas comboBonusLabel;

	private CCLabelAtlas comboBonusLabelLight;

	private static final float BLINK_INTERVAL = 0.5f;

	private CCSprite combo;
	private CCSprite xSprite;

	CCLabelAtlas playerRank;
	CCLabelAtlas enemyRank;
	public CCLabelAtlas enemyScoreLabel;

	private static final int PORTRAIT_WIDTH = 80;
	private static final int PORTRAIT_HIGH = 72;
	private final int Z_ORDER_LIGHT = 2;
	private final int Z_ORDERNORMAL = 1;
	private final float Y_OFFSET_COMBO = 1.2f;
	private final float EFFECT_DURATION = 0.12f;
	private int enemyScore;
	public static final int Z_HUD_DEFAULT = 0;
	public static final int Z_PAUSE = 1000;
	public static final int Z_ADS = 2000;

	private CCSprite god;
	private CCSprite monster;
	private CCSprite dominating;
	private CCSprite great;
	private CCSprite impressive;

	public boolean greatPlayed = false;
	public boolean monsterPlayed = false;
	public boolean dominatingPlayed = false;
	public boolean impressivePlayed = false;
	public boolean godlikePlayed = false;

	CCSprite buttonPlay;
	CCSprite buttonBack;
	CCSprite buttonRepeat;

	CCLayerColor pauseLayer;
	CCMenuItem buttonRemoveAds;

	int extraComboLabelRotation = 5;

	public static final float TOUCH_POINT_MIN_RANGE = 50;

	public static final int MOVEMENT_NOT = -1;
	public static final int MOVEMENT_TOP = 0;
	public static final int MOVEMENT_BOT = 1;
	public static final int MOVEMENT_LEFT = 2;
	public static final int MOVEMENT_RIGHT = 3;

	/**
	 * Fixed screen slots for the leading and trailing portrait; setLeadingCharacter moves the
	 * portraits between them.
	 */
	private CGPoint topPosition = new CGPoint();
	private CGPoint botPosition = new CGPoint();

	private static final float TIME_FOR_CHARACTER_SWITCH = 0.5f;

	/**
	 * Starts true to match init, which places the player's portrait in the top slot with rank "1".
	 */
	private boolean isPlayerLeadingCharacter = true;

	/**
	 * Used only through createHudLayer; init runs here, so every child exists once construction
	 * returns.
	 */
	private HudLayer(GameScene parentScene) {
		super();
		init();
		synchronized (HudLayer.class) { HudLayer.numberOfExistingInstances++; }
	}

	public static HudLayer createHudLayer(GameScene parentScene) {
		return new HudLayer(parentScene);
	}

	/**
	 * Tears down children, event registration, actions and selectors; after this update would have
	 * no opponent or score to work with.
	 */
	public void cleanUp() {
		this.removeAllChildrenWithCleanup(true);
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		stopAllActions();
		unscheduleAllSelectors();
		dpad = null;
		timer = null;
		score = null;
		opponent = null;
		timer = null;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		registerTouch();
	}

	/**
	 * The menu is created with touch disabled in init and enabled only here, so the pause button
	 * responds once the layer has entered the scene; priority 1 with swallowing means this layer
	 * consumes every touch it claims.
	 */
	public void registerTouch() {
		menu.setIsTouchEnabled(true);
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
	}

	@Override
	public void onExit() {
		// Releases actions, selectors, the event registration and the touch delegate before the
		// base exit, so no callback reaches a layer that has left the scene.
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	@Override
	protected void finalize() throws Throwable {
		synchronized (HudLayer.class) { HudLayer.numberOfExistingInstances--; }
		super.finalize();
	}

	@Override
	public void init() {
		super.init();
		// Subscribes to events 21, 4, 5 and 22, the only codes handleEvent acts on.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 21, 4, 5, 22);

		lighting = CCSprite.spriteWithSpriteFrameName("lighting.png");
		lighting.setScaleX(Tb.calculateScaleXFactorForContentSize(lighting.contentSize()));
		lighting.setAnchorPoint(0f, 0f);
		lighting.setPosition(0f, 0f);
		// Integer.MIN_VALUE keeps the full-screen lighting overlay behind every other HUD child;
		// nightToDay fades it later.
		this.addChild(lighting, Integer.MIN_VALUE);

		CCSprite buttonPauseSprite = CCSprite.spriteWithSpriteFrameName("hud_button_pause.png");
		buttonPause = CCMenuItem.CCMenuItemImage.itemFromNormalSprite_3(buttonPauseSprite, buttonPauseSprite, this, "onClickPause");
		buttonPauseSprite.setOpacity(200);
		// Anchored at its bottom-right corner and placed at (Tb.w, 0), so the button sits flush in
		// the screen's bottom-right corner whatever its scale.
		buttonPause.setAnchorPoint(1, 0);
		buttonPause.setPosition(Tb.w, 0f);
		if (Tb.screenSizeCategory == Tb.SCREENSIZE_XLARGE) {
			buttonPause.setScale(0.55f);
		}

		initComboStuff();

		stopWatch = CCSprite.spriteWithSpriteFrameName("hud_stopwatch.png");
		this.addChild(stopWatch);
		stopWatch.setAnchorPoint(0.5f, 0.5f);
		// Placed just left of the horizontal centre, one sprite width plus 2 units, with its
		// centre half a sprite height below the top edge.
		stopWatch.setPosition(Tb.w / 2f - stopWatch.contentSize().width - 2, Tb.h - (stopWatch.contentSize().height / 2));
		stopWatch.setRotation(-45);

		timer = ClockObject.newTimer(59, 59, this);
		this.addChild(timer, Z_HUD_DEFAULT);
		score = LevelScore.createScore(this);
		this.addChild(score, Z_HUD_DEFAULT);
		score.setPosition(Tb.w / 2f, Tb.h / 2f);

		/** Portraits **/
		initPortraitBoxes();

		dpad = DPad.createDPad(this);
		this.addChild(dpad, Z_HUD_DEFAULT);

		menu = CCMenu.menuWithItems(CCMenu.class, buttonPause);
		menu.setIsTouchEnabled(false);
		menu.setPosition(0f, 0f);
		this.addChild(menu, Z_HUD_DEFAULT);
	}

	@Override
	public void update(float dt) {
		// Timer and D-pad input advance only outside transitions, while the opponent and score
		// keep updating. The player stays in the lead unless the opponent's points are strictly
		// greater than level score plus current combo points plus time bonus, so a tie keeps the
		// player on top.
		super.update(dt);
		if (!isInTransition) {
			timer.update(dt);
			if (!dpad.firstTouch) {
				dpad.checkLastTouches();
			}
		}
		opponent.update(dt);
		if (opponent.getCurrentPoints() >
				LevelScore.currentLevelScore + score.combo.getCurrentPointsForCombo()
				+ LevelScore.timeBonus) {
			setLeadingCharacter(false);
		} else {
			setLeadingCharacter(true);
		}
		score.updateScoreSystem(dt);
		if (removeShadow) {
			nightToDay(dt);
		}
	}

	/**
	 * Lowers the overlay opacity by 10 per frame regardless of dt. Starting from 255 it reaches 5
	 * after 25 frames; on the 26th, 5 is below 10, so it is set to 0, hidden, and removeShadow is
	 * cleared.
	 */
	private void nightToDay(float dt) {
		if (lighting.opacity() >= 10) {
			lighting.setOpacity(lighting.opacity() - 10);
		} else {
			lighting.setOpacity(0);
			lighting.setVisible(false);
			removeShadow = false;
		}
	}

	public void onClickBanner() {
		Main.instance.onMoreGamesClicked();
	}

	public void scrollDownAds() {
	}

	private void initComboStuff() {
		// Horizontal gap between the number and its "x" and "combo" sprites, 2.5% of the screen
		// width; for a width of 800 that is 20 units.
		int offset = (int) (Tb.w * 0.025f);
		// The atlas holds 24x32 glyphs starting at '0', so only digit strings render. A rotation
		// of 350 tilts the label by the equivalent of -10 degrees.
		comboBonusLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0", "hud_combo_numbers.png", 24, 32, '0');
		comboBonusLabel.setPosition(Tb.w * 0.5f + offset, Tb.h * 0.7f);
		comboBonusLabel.setRotation(350.0f);
		comboBonusLabel.setVisible(false);
		this.addChild(comboBonusLabel, Z_ORDERNORMAL);
		comboBonusLabelLight = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0", "hud_combo_numbers_light.png", 24, 32, '0');
		comboBonusLabelLight.setVisible(false);
		// The light variant, the "x" and the "combo" text are children of comboBonusLabel, so they
		// share its position and rotation and move with it.
		comboBonusLabel.addChild(comboBonusLabelLight, Z_ORDER_LIGHT);
		xSprite = CCSprite.spriteWithSpriteFrameName("hud_combo_x.png");
		xSprite.setPosition(-offset, xSprite.contentSize().height / 2f);
		xSprite.setVisible(false);
		comboBonusLabel.addChild(xSprite, Z_ORDERNORMAL);
		combo = CCSprite.spriteWithSpriteFrameName("hud_combotext_combo.png");
		combo.setPosition(-offset, combo.contentSize().height * Y_OFFSET_COMBO);
		combo.setVisible(false);
		comboBonusLabel.addChild(combo, Z_ORDERNORMAL);

		impressive = CCSprite.spriteWithSpriteFrameName("hud_combotext_impressive.png");
		impressive.setPosition(0, impressive.contentSize().height * Y_OFFSET_COMBO);
		impressive.setPosition(Tb.w / 2f, Tb.h / 2f);
		this.addChild(impressive, Z_HUD_DEFAULT);
		impressive.setVisible(false);

		monster = CCSprite.spriteWithSpriteFrameName("hud_combotext_monster.png");
		monster.setPosition(0, monster.contentSize().height * Y_OFFSET_COMBO);
		monster.setPosition(Tb.w / 2f, Tb.h / 2f);
		this.addChild(monster, Z_ORDERNORMAL);
		monster.setVisible(false);

		god = CCSprite.spriteWithSpriteFrameName("hud_combotext_godlike.png");
		god.setPosition(0, god.contentSize().height * Y_OFFSET_COMBO);
		god.setPosition(Tb.w / 2f, Tb.h / 2f);
		this.addChild(god, Z_ORDERNORMAL);
		god.setVisible(false);

		great = CCSprite.spriteWithSpriteFrameName("hud_combotext_great.png");
		great.setPosition(Tb.w / 2f, Tb.h / 2f);
		great.setVisible(false);
		this.addChild(great, Z_ORDERNORMAL);

		dominating = CCSprite.spriteWithSpriteFrameName("hud_combotext_dominating.png");
		dominating.setPosition(Tb.w / 2f, Tb.h / 2f);
		dominating.setVisible(false);
		this.addChild(dominating, Z_ORDERNORMAL);

		// Fires comboBlink every 4 seconds (BLINK_INTERVAL 0.5 × 8).
		schedule("comboBlink", BLINK_INTERVAL * 8);
	}

	/**
	 * Hides every combo element and resets the five announcement flags, so each milestone can
	 * announce again in the next combo run.
	 */
	public void comboRanOut() {
		combo.setVisible(false);
		comboBonusLabel.setVisible(false);
		xSprite.setVisible(false);
		great.setVisible(false);
		impressive.setVisible(false);
		monster.setVisible(false);
		god.setVisible(false);
		dominating.setVisible(false);
		comboBonusLabelLight.setVisible(false);
		greatPlayed = false;
		impressivePlayed = false;
		dominatingPlayed = false;
		monsterPlayed = false;
		godlikePlayed = false;

	}

	/**
	 * Combos below 2 hide everything. Otherwise each milestone fires inside a window, e.g. 51–59
	 * for "great" and 101–109 for "impressive", at most once per run because of its played flag.
	 * It plays the announcer sound, hides the previous milestone sprite, scales the new one from 0
	 * to 2 over 1.2 s, and fades it in and out over 0.6 s each. For example, 55 with greatPlayed
	 * false shows "great".
	 */
	public void showComboLabel(int comboHeight) {
		currentDisplayedCombo = comboHeight;
		if (comboHeight < 2) {
			comboRanOut();
		} else {
			combo.setVisible(true);
			comboBonusLabel.setVisible(true);
			xSprite.setVisible(true);

			if (comboHeight > 50 && comboHeight < 60 && !greatPlayed) {

				final AudioPlayer greatCombo = AudioPlayer.createWithSound(
								AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.announcer_great);
				Sound.startSound(greatCombo);
				greatPlayed = true;
				great.setVisible(true);
				great.setScale(0);
				great.setRotation(extraComboLabelRotation);
				great.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class,
						EFFECT_DURATION * 10f, 2));
				great.runAction(CCSequence.actions(CCFadeIn.actionWithDuration(CCFadeIn.class,
						EFFECT_DURATION * 5f),
						CCFadeOut.actionWithDuration(CCFadeOut.class, EFFECT_DURATION * 5)));
			}

			if (comboHeight > 100 && comboHeight < 110
					&& !impressivePlayed) {

				final AudioPlayer impressiveCombo = AudioPlayer.createWithSound(
								AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.announcer_impressive);
				Sound.startSound(impressiveCombo);
				impressivePlayed = true;
				great.setVisible(false);
				impressive.setVisible(true);
				impressive.setScale(0);
				impressive.setRotation(-extraComboLabelRotation);
				impressive.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class,
						EFFECT_DURATION * 10f, 2));
				impressive.runAction(CCSequence.actions(CCFadeIn.actionWithDuration(CCFadeIn.class,
						EFFECT_DURATION * 5f),
						CCFadeOut.actionWithDuration(CCFadeOut.class, EFFECT_DURATION * 5)));

			}

			if (comboHeight > 150 && comboHeight < 160
					&& !dominatingPlayed) {

				final AudioPlayer dominatingCombo = AudioPlayer.createWithSound(
								AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.announcer_dominating);
				Sound.startSound(dominatingCombo);
				dominatingPlayed = true;
				impressive.setVisible(false);
				dominating.setVisible(true);
				dominating.setScale(0);
				dominating.setRotation(extraComboLabelRotation);
				dominating.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class,
						EFFECT_DURATION * 10f, 2));
				dominating.runAction(CCSequence.actions(CCFadeIn.actionWithDuration(CCFadeIn.class,
						EFFECT_DURATION * 5f),
						CCFadeOut.actionWithDuration(CCFadeOut.class, EFFECT_DURATION * 5)));

			}

			if (comboHeight > 200 && comboHeight < 210
					&& !monsterPlayed) {

				final AudioPlayer monsterCombo = AudioPlayer.createWithSound(
						PlayerType.MediaPlayer, SoundType.Sfx, R.raw.announcer_monster);
				Sound.startSound(monsterCombo);
				monsterPlayed = true;
				dominating.setVisible(false);
				monster.setVisible(true);
				monster.setScale(0);
				monster.setRotation(-extraComboLabelRotation);
				monster.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class,
						EFFECT_DURATION * 10f, 2));
				monster.runAction(CCSequence.actions(CCFadeIn.actionWithDuration(CCFadeIn.class,
						EFFECT_DURATION * 5f),
						CCFadeOut.actionWithDuration(CCFadeOut.class, EFFECT_DURATION * 5)));

			}

			if (comboHeight > 250 && comboHeight < 260
					&& !godlikePlayed) {

				final AudioPlayer godlikeCombo = AudioPlayer.createWithSound(
						PlayerType.MediaPlayer, SoundType.Sfx, R.raw.announcer_godlike);
				Sound.startSound(godlikeCombo);
				godlikePlayed = true;
				monster.setVisible(false);
				god.setVisible(true);
				god.setScale(0);
				god.setRotation(-extraComboLabelRotation);
				god.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class,
						EFFECT_DURATION * 10f, 2));
				god.runAction(CCSequence.actions(CCFadeIn.actionWithDuration(CCFadeIn.class,
						EFFECT_DURATION * 5f),
						CCFadeOut.actionWithDuration(CCFadeOut.class, EFFECT_DURATION * 5)));

			}

			// The digits change 0.12 s later through updateComboLabels; every call queues its own
			// update, and each one writes the value current when it runs.
			runAction(CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, EFFECT_DURATION), CCCallFunc.actionWithTarget(CCCallFunc.class, this, "updateComboLabels")));

		}
	}

	/**
	 * Makes the light digits visible exactly when the main label is, then fades them to the main
	 * label's opacity and back out over 0.48 s each, 0.96 s in total, well inside the 4-second
	 * interval.
	 */
	public void comboBlink(float dt) {
		comboBonusLabelLight.setVisible(comboBonusLabel.visible());
		comboBonusLabelLight.runAction(CCSequence.actions(CCFadeTo.actionWithDuration(CCFadeTo.class, 0.48f, comboBonusLabel.opacity()), CCFadeOut.actionWithDuration(CCFadeOut.class,
				0.48f)));
	}

	/**
	 * Squashes and stretches the button for 0.5 s in total, ending at its normal scale of 1.
	 */
	public void onClickRemoveAds(final Object sender) {

		// whobble
		final CCScaleTo whobbleLeft = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 0.7f, 1.3f);
		final CCScaleTo whobbleRight = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1.3f, 0.7f);
		final CCScaleTo unwhobble = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1, 1);
		final CCSequence seq = CCSequence.actions(whobbleLeft, whobbleRight, whobbleLeft, unwhobble);
		buttonRemoveAds.runAction(seq);
	}

	@Override
	public void handleEvent(Message event) {
		// Event 4 builds the overlay and pauses this layer's selectors and actions; event 5 undoes
		// both. Event 22 also sets isPaused, and because it sets isInTransition too, touches then
		// skip the pause buttons.
		switch (event.what) {
			case 4:
				showPauseScreen();
				CCScheduler.sharedScheduler().pauseTarget(this);
				CCActionManager.sharedManager().pauseTarget(this);
				break;

			case 5:
				removePauseScreen();
				CCScheduler.sharedScheduler().resumeTarget(this);
				CCActionManager.sharedManager().resumeTarget(this);
				break;

			case 21:
				gameIsOn = true;
				break;

			case 22:
				this.isInTransition = true;
				gameIsOn = false;
				HudLayer.isPaused = true;
				break;
		}

	}

	private void showPauseScreen() {
		// Black at alpha 200 of 255 dims the game behind the pause controls; a new layer is built
		// on each pause and removed by removePauseScreen.
		pauseLayer = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(0, 0, 0, 200));
		this.addChild(pauseLayer, Z_PAUSE);
		CCLabelTTF pauseLabel;
		CGSize labelSize = new CGSize();
		labelSize.set(Tb.w, 100);
		if (Main.isRussian) {
			pauseLabel = CCLabelTTF.labelWithString(ResHandler.getString(R.string.PAUSE_LABEL), labelSize, Paint.Align.CENTER, "fonts/RuslanDisplay.ttf", 45);
		} else {
			pauseLabel = CCLabelTTF.labelWithString(ResHandler.getString(R.string.PAUSE_LABEL), labelSize, Paint.Align.CENTER, "fonts/PermanentMarker.ttf", 45);
		}
		pauseLabel.setColor(new ccColor3B(255, 232, 58));
		pauseLayer.addChild(pauseLabel);
		pauseLabel.setPosition(Tb.w / 2f, Tb.h * 0.78f);

		// Play sits centred at 48% height, with exit at 20% and repeat at 80% of the width. The
		// resting scales set below (1 and 0.85) are the ones handleTouchesInPause restores before
		// each hit test.
		buttonPlay = CCSprite.spriteWithSpriteFrameName("pause_button_play.png");
		buttonPlay.setPosition(Tb.w / 2f, Tb.h * 0.48f);
		pauseLayer.addChild(buttonPlay);

		buttonBack = CCSprite.spriteWithSpriteFrameName("pause_button_exit.png");
		buttonBack.setPosition(Tb.w * 0.2f, Tb.h * 0.48f);
		pauseLayer.addChild(buttonBack);

		buttonRepeat = CCSprite.spriteWithSpriteFrameName("pause_button_repeat.png");
		buttonRepeat.setPosition(Tb.w * 0.8f, Tb.h * 0.48f);
		pauseLayer.addChild(buttonRepeat);

		buttonPlay.setScale(1f);
		buttonBack.setScale(0.85f);
		buttonRepeat.setScale(0.85f);

		reorderChild(pauseLayer, Z_PAUSE);
	}

	/**
	 * Every touch first resets all three buttons to resting scale. Began and moved then enlarge
	 * the button under the finger (1.1 or 0.95) as press feedback; ended triggers it, and
	 * cancelled only leaves the reset.
	 */
	private void handleTouchesInPause(int touchType, UITouch e) {
		CGPoint p = e.locationInView();
		p = CCDirector.sharedDirector().convertToGL(p);

		buttonPlay.setScale(1f);
		buttonBack.setScale(0.85f);
		buttonRepeat.setScale(0.85f);

		if (touchType == TOUCH_TYPE_BEGAN || touchType == TOUCH_TYPE_MOVED) {
			if (Tb.isPointInRect(buttonPlay, p)) {
				buttonPlay.setScale(1.1f);
			}
			if (Tb.isPointInRect(buttonBack, p)) {
				buttonBack.setScale(0.95f);
			}
			if (Tb.isPointInRect(buttonRepeat, p)) {
				buttonRepeat.setScale(0.95f);
			}
		}

		if (touchType == TOUCH_TYPE_ENDED) {

			if (Tb.isPointInRect(buttonPlay, p)) {
				HapticLayerPlayer.createWithEffectId(5, 0, 0f).play();
				// togglePause clears isPaused and queues event 5 when gameIsOn; its handler
				// removes this overlay.
				togglePause();
				Sound.startRandomSound(Sound.soundpoolButtonSounds);
			}
			if (Tb.isPointInRect(buttonBack, p)) {
				HapticLayerPlayer.createWithEffectId(5, 0, 0f).play();
				// Clears the pause flag before queuing event 23, logs a "Levelend" analytics event
				// with reason "cancel", and stops all sounds.
				HudLayer.isPaused = false;

				Map<String, String> endParams = new HashMap<String, String>();
				endParams.put("reason", "cancel");
				FlurryAgent.logEvent("Levelend", endParams);
				Sound.stopAllSounds();
				Sound.onSystemResume();
				GameEventDispatcher.sharedDispatcher().queueMessage(23);
				Sound.startRandomSound(Sound.soundpoolButtonSounds);
			}
			if (Tb.isPointInRect(buttonRepeat, p)) {
				HapticLayerPlayer.createWithEffectId(5, 0, 0f).play();
				// Same sequence as exit, but logs reason "restart" and queues event 20.
				HudLayer.isPaused = false;

				Map<String, String> endParams = new HashMap<String, String>();
				endParams.put("reason", "restart");
				FlurryAgent.logEvent("Levelend", endParams);
				Sound.stopAllSounds();
				Sound.onSystemResume();
				GameEventDispatcher.sharedDispatcher().queueMessage(20);
				Sound.startRandomSound(Sound.soundpoolButtonSounds);
			}
		}
	}

	/**
	 * Acts only when not paused, so this button can only pause; resuming goes through the
	 * overlay's play button.
	 */
	public void onClickPause() {
		if (!isPaused) {
			HapticLayerPlayer.createWithEffectId(5, 0, 0f).play();
			togglePause();
		}
	}

	private void removePauseScreen() {
		this.removeChild(pauseLayer, true);
	}

	/**
	 * Only flips state while gameIsOn. The flag changes immediately, but the overlay appears or
	 * disappears only when the queued event 4 or 5 reaches handleEvent.
	 */
	public void togglePause() {
		if (gameIsOn) {
			if (isPaused) {
				isPaused = false;
				GameEventDispatcher.sharedDispatcher().queueMessage(5);
			} else {
				isPaused = true;
				GameEventDispatcher.sharedDispatcher().queueMessage(4);
			}
		}
	}

	public void removeAds() {
	}

	/**
	 * Swaps only on a change of leader and only while the player portrait has no running actions,
	 * so a 0.5 s swap finishes before another can start. topObject is null until the first swap,
	 * which makes the player (still at the top) the one moving down; later swaps alternate. The
	 * rising portrait gets z 2 and draws over the falling one, which shrinks to half size and
	 * grows back, net scale 1.
	 */
	public void setLeadingCharacter(boolean isPlayer) {
		if (isPlayer != isPlayerLeadingCharacter && player.numberOfRunningActions() < 1) {
			isPlayerLeadingCharacter = isPlayer;
			if (topObject != player) {
				topObject = player;
				botObject = enemy;

			} else {
				topObject = enemy;
				botObject = player;
			}

			if (isPlayer) {
				player.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("hud_portraitbox_blue.png"));
				playerRank.setString("1");
				enemyRank.setString("2");
			} else {
				player.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("hud_portraitbox_red.png"));
				playerRank.setString("2");
				enemyRank.setString("1");
			}

			topObject.parent().reorderChild(topObject, 1);
			botObject.parent().reorderChild(botObject, 2);
			topObject.runAction(CCSequence.actions(CCScaleBy.actionWithDuration(CCScaleBy.class, TIME_FOR_CHARACTER_SWITCH / 2f, 0.5f), CCScaleBy.actionWithDuration(CCScaleBy.class, TIME_FOR_CHARACTER_SWITCH / 2f, 2f)));
			topObject.runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, TIME_FOR_CHARACTER_SWITCH, botPosition));
			botObject.runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, TIME_FOR_CHARACTER_SWITCH, topPosition));

		}
	}

	private void initPortraitBoxes() {

		// The two slots are 87.12 units apart vertically at the same x of 44.
		topPosition.set(44f, Tb.h - 47.52f);
		botPosition.set(44f, Tb.h - 134.64f);

		player = CCSprite.spriteWithSpriteFrameName("hud_portraitbox_blue.png");
		player.setPosition(topPosition);
		this.addChild(player, Z_ORDERNORMAL);
		player.setScale(1.1f);
		playerRank = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "1", "hud_numbers.png", 14, 22, '0');
		player.addChild(playerRank);
		playerRank.setScale(0.75f);
		playerRank.setAnchorPoint(0.5f, 1);
		playerRank.setPosition(14f, 74f);
		// Reads Game.player and Game.currentEnemy, so both must be set before the HUD is created;
		// pictures at z -1 draw behind the box frame.
		CCSprite playerPicture = CCSprite.spriteWithSpriteFrameName(Game.player.hudPortraitFrameName);
		playerPicture.setPosition(38f, 48f);
		player.addChild(playerPicture, -1);
		scoreLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0",
				"hud_numbers.png", 14, 22, '0');
		scoreLabel.setAnchorPoint(0.5f, 1);
		scoreLabel.setScale(0.75f);
		scoreLabel.setPosition(38f, 21.818182f);
		// Z_ORDERNORMAL - 1 is 0, the rank label's z too; the score is added later, so it draws
		// after the rank. Both are above the picture at -1.
		player.addChild(scoreLabel, Z_ORDERNORMAL - 1);

		enemy = CCSprite.spriteWithSpriteFrameName("hud_portraitbox_black.png");
		enemy.setPosition(botPosition);
		this.addChild(enemy, Z_ORDERNORMAL);
		CCSprite enemyPicture = CCSprite.spriteWithSpriteFrameName(Game.currentEnemy.hudPortraitFrameName);
		enemyPicture.setPosition(38f, 48f);
		enemy.addChild(enemyPicture, -1);
		enemyRank = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "2", "hud_numbers.png", 14, 22, '0');
		enemy.addChild(enemyRank);
		enemyRank.setAnchorPoint(0.5f, 1);
		enemyRank.setPosition(14f, 74f);
		enemyRank.setScale(0.75f);
		enemyScoreLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0", "hud_numbers.png", 14, 22, '0');
		enemyScoreLabel.setScale(0.75f);
		enemyScoreLabel.setAnchorPoint(0.5f, 1);
		enemyScoreLabel.setPosition(38f, 21.818182f);
		enemy.addChild(enemyScoreLabel, Z_ORDERNORMAL);
		// The opponent receives enemyScoreLabel, the label drawn in the enemy portrait's box.
		opponent = new Opponent(this, enemyScoreLabel);
	}

	/**
	 * Font size starts at 65, drops to 48 on 320x240 devices, and becomes 50 when
	 * screenSizeCategory is 1; that check runs last, so it wins when both apply. With a bonus, the
	 * message is raised to 70% height, clear of the bonus text at 18%.
	 */
	public void showLevelEndMessage(String message, boolean gotBonus) {
		int fontSize = 65;
		if (Tb.is320x240Device) {
			fontSize = 48;
		}
		if (Tb.screenSizeCategory == 1) {
			fontSize = 50;
		}
		LabelTTF endMessage = Tb.getLabel(message, Tb.w, "fonts/PassionOne-Bold.ttf", fontSize, new ccColor3B(100, 100, 100));
		endMessage.setColor(new ccColor3B(255, 240, 0));
		if (gotBonus) {
			endMessage.setPosition(Tb.w / 2f, Tb.h * 0.7f);
		} else {
			endMessage.setPosition(Tb.w / 2f, Tb.h * 0.5f);
		}
		endMessage.setAnchorPoint(0.5f, 0.5f);
		endMessage.setRotation(-15);
		// One below Integer.MAX_VALUE, so only the time bonus label can draw above it.
		this.addChild(endMessage, Integer.MAX_VALUE - 1);
	}

	public void showTimeBonusMessage(String interval) {
		// Sizes follow the same order as showLevelEndMessage: 45, then 32 on 320x240 devices, then
		// 36 for screen size category 1.
		int fontSize = 45;
		if (Tb.is320x240Device) {
			fontSize = 32;
		}
		if (Tb.screenSizeCategory == 1) {
			fontSize = 36;
		}
		LabelTTF labelTimeBonus = Tb.getLabel(interval, Tb.w, "fonts/PassionOne-Bold.ttf", fontSize, new ccColor3B(100, 100, 100));
		labelTimeBonus.setColor(new ccColor3B(255, 240, 00));
		labelTimeBonus.setPosition(Tb.w / 2f, Tb.h * 0.18f);
		labelTimeBonus.setAnchorPoint(0.5f, 0.5f);
		this.addChild(labelTimeBonus, Integer.MAX_VALUE);

		BDAnimation.plopIn(labelTimeBonus);

	}

	public void updateComboLabels() {
		comboBonusLabel.setString("" + currentDisplayedCombo);
		comboBonusLabelLight.setString("" + currentDisplayedCombo);
	}

	/**
	 * Maps a 0–1 fraction to 0–255 alpha, truncating: 0.5 gives (int) 127.5 = 127. The light
	 * digits are not changed here.
	 */
	public void updateComboLabelVisibility(float newOpacity) {

		xSprite.setOpacity((int) (255 * newOpacity));
		combo.setOpacity((int) (255 * newOpacity));
		comboBonusLabel.setOpacity((int) (255 * newOpacity));

	}

	@Override
	public boolean ccTouchBegan(UITouch e) {
		// Returning true claims every touch, so this layer also receives the moved, ended and
		// cancelled calls for it.
		this.handleTouchEvent(TOUCH_TYPE_BEGAN, e);
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch e) {
		this.handleTouchEvent(TOUCH_TYPE_MOVED, e);
	}

	@Override
	public void ccTouchEnded(UITouch e) {
		this.handleTouchEvent(TOUCH_TYPE_ENDED, e);
	}

	@Override
	public void ccTouchCancelled(UITouch e) {
		this.handleTouchEvent(TOUCH_TYPE_CANCELLED, e);
	}

	/**
	 * Touches are ignored until GameScene exists and reports gameStarted. A touch that ends inside
	 * Pickup.borderTopRight while either bomb flag is set is consumed even if no pickup of type
	 * 101 or 103 is found, so the D-pad never sees it.
	 */
	private void handleTouchEvent(int touchType, UITouch e) {
		if (GameScene.getInstance() != null && GameScene.getInstance().gameStarted) {
			if (isPaused && !this.isInTransition) {
				handleTouchesInPause(touchType, e);
			} else {
				CGPoint p = e.locationInView();
				p = CCDirector.sharedDirector().convertToGL(p);
				if (touchType == TOUCH_TYPE_ENDED) {
					if (Tb.isPointInRect(Pickup.borderTopRight, p)) {
						if (Pickup.pickupBombBig || Pickup.pickupBombSmall) {
							// a tap on the bomb area triggers the first collected bomb pickup
							for (int i = 0; i < Pickup.collectedPickups.size(); i++) {
								if (Pickup.collectedPickups.get(i).type == 101 || Pickup.collectedPickups.get(i).type == 103) {
									Pickup.collectedPickups.get(i).expired();
									return;
								}
							}
							return;
						}
					}
				}

				if (dpad != null) {
					dpad.handleTouchEvent(touchType, e);
				}
			}
		}
	}

}

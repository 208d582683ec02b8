/*
 * Keeps the player's score for one level and drives the stage-clear sequence. Block damage and
 * house scores add to a float total, which updateScoreSystem truncates each frame and shows in the
 * HUD score label together with combo points and the time bonus. onBlockDestroyed counts blocks
 * down; at zero it stops the HUD timer and arms a level-end clock that updateScoreSystem advances
 * until it shows the stage-clear message, plays sounds, queues an event, computes the time bonus
 * and may start fireworks. The node listens on the shared dispatcher for pause, resume and reset,
 * and cleanup unregisters it. remainingTime, currentLevelScore, goldNuggetsCollected and timeBonus
 * are static, so they are shared by every instance.
 */
package com.hg.bulldozer;

import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.objects.Block;
import com.hg.bulldozer.objects.ClockObject;
import com.hg.bulldozer.objects.Combo;
import com.hg.bulldozer.objects.Pickup;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.Sound;

import java.util.HashMap;

public class LevelScore extends CCNode implements GameEventReceiver {

	private HudLayer parent;
	public int blocksOnLevelStart;
	public int blocksRemaining;
	/**
	 * Copied from the HUD timer when the last block is destroyed, and set back to 0 by initScore.
	 */
	public static int remainingTime;

	/**
	 * Running total that keeps fractional damage; updateCurrentLevelScore truncates it into
	 * currentLevelScore, so partial points are never lost between frames.
	 */
	public float unroundedScore;
	public static int currentLevelScore;
	public Combo combo;
	public int blockCount;

	/**
	 * Set by onBlockDestroyed when the last block goes, and from then on levelEndTime counts
	 * seconds since that moment.
	 */
	boolean levelEnd = false;
	float levelEndTime = 0;
	public boolean hasEnded = false;
	
	public static int goldNuggetsCollected = 0;

	/**
	 * Part of the displayed score; at level end it is set to the timer's bonus times 15, so a
	 * bonus of 4 gives 60.
	 */
	public static int timeBonus = 0;

	private boolean showedLevelEndMessage = false;
	/** Time (in seconds) after the last block was destroyed before the level end message is shown. */
	private static final float LEVELENDSCENE_START_DELAY = 1.0f;
	private boolean showedTimeBonusMessage = false;

	public static LevelScore createScore(HudLayer parentScene) {
		return new LevelScore(parentScene);
	}

	private LevelScore(HudLayer parentScene) {
		parent = parentScene;
		init();
	}

	@Override
	public void cleanup() {
		removeAllChildrenWithCleanup(true);
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		stopAllActions();
		unscheduleAllSelectors();
	}

	@Override
	public void init() {
		super.init();

		combo = new Combo();
		addChild(combo);

		// register for events we want to handle: engine paused (4), engine resumed (5), reset (21)
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 4, 5, 21);
	}

	/**
	 * Scores the damage actually absorbed. With resilience 3 and damage 5, the damage is clamped
	 * to 3, and with both score pickups active the multipliers stack, so 3 × 2 × 4 adds 24.
	 */
	public void onBlockDamaged(float damage, Block block) {
		if (block.isRubble) {
		}

		// never score more than the block's remaining resilience
		if (block.resilience - damage <= 0)
			damage = block.resilience;

		if (Pickup.pickupScoreX2) {
			damage *= 2.0f;
		}
		if (Pickup.pickupScoreX4) {
			damage *= 4.0f;
		}
		unroundedScore += damage;
	}

	public void addHouseScore(float score) {
		if (Pickup.pickupScoreX2) {
			score *= 2.0f;
		}
		if (Pickup.pickupScoreX4) {
			score *= 4.0f;
		}
		unroundedScore += score;
	}

	private void updateCurrentLevelScore() {
		currentLevelScore = (int) unroundedScore;
		updateCombo();
	}

	/**
	 * Each call advances the combo. The level end is armed only on the call that brings the count
	 * to exactly 0, so initScore must have set blocksRemaining first.
	 */
	public void onBlockDestroyed() {
		blocksRemaining--;

		combo.increaseComboCounter();

		if (blocksRemaining == 0) {
			parent.timer.pauseTimer();
			remainingTime = parent.timer.getRemainingTime();
			levelEndTime = 0.0f;
			levelEnd = true;
		}
	}

	public void updateScoreSystem(float dt) {
		// The label is built before updateCurrentLevelScore runs below, so it shows the total as
		// truncated on the previous call.
		int score = (currentLevelScore + combo.getCurrentPointsForCombo() + timeBonus);
		String scoreString = Integer.toString(score);
		parent.scoreLabel.setString(scoreString);
		combo.update(dt);
		updateCurrentLevelScore();
		// Fades the combo label over 1.5 s after the last kill: at 0.75 s the value is 0.5, and
		// past 1.5 s it goes negative.
		parent.updateComboLabelVisibility(1.0f-(combo.timeFromLastBlockKill/1.5f));

		if (levelEnd) {
			levelEndTime += dt;
			if (levelEndTime >= 1.5f && !showedTimeBonusMessage && timeBonus > 0) {
				showedTimeBonusMessage = true;
				GameScene.getInstance().getHudLayer().showTimeBonusMessage(ResHandler.getString(R.string.LEVELENDSCENE_TIMEBONUS) + " +" + timeBonus);
			}
			// Runs once, on the first frame at least 1 s after the last block went, unless the
			// scene is quitting; the flag set below blocks any repeat.
			if (!GameScene.getInstance().isQuiting && levelEndTime >= LEVELENDSCENE_START_DELAY && !showedLevelEndMessage) {
				HashMap<String, String> hmap;
				hmap = new HashMap<String, String>();
				hmap.put("reason", "destruction");
				FlurryAgent.logEvent("Levelend", hmap);
				
				GameScene.getInstance().getHudLayer().showLevelEndMessage(ResHandler.getString(R.string.STAGE_CLEAR), showedTimeBonusMessage);
				showedLevelEndMessage = true;

				// stop countdown sound
				if (ClockObject.countdownRunning) {
					Sound.stopSound(Sound.countdown);
					ClockObject.countdownRunning = false;
				}
				
				// start stage clear announcer sound
				AudioPlayer stageClearSound = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, 
						AudioPlayer.SoundType.Sfx, R.raw.announcer_stageclear);
				Sound.startSound(stageClearSound);
				
				// announce the stage end to the event receivers
				GameEventDispatcher.sharedDispatcher().queueMessage(22);
				
				// The time bonus is fixed here, before the 1.5 s check above can show it, so the
				// bonus message only appears once this value is positive.
				timeBonus = parent.timer.getTimeBonus() * 15;

				parent.opponent.setEarlyEnd();

				// Only the truncated score and the time bonus are compared with the opponent;
				// combo points are left out.
				if (currentLevelScore + timeBonus > parent.opponent.getCurrentPoints()) {
					GameScene.getInstance().getObjectLayer().startFireWork(); 
				}
			}
		}
	}

	/**
	 * Called on the reset event. blocksOnLevelStart must already hold the level's block count, or
	 * the level-end check in onBlockDestroyed will not fire at the right block.
	 */
	public void initScore() {
		unroundedScore = 0.0f;
		currentLevelScore = 0;
		remainingTime = 0;
		blocksRemaining = blocksOnLevelStart;
	}

	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
		case 4:
			// stop scoring while unable to dig
			CCScheduler.sharedScheduler().pauseTarget(this);
			CCActionManager.sharedManager().pauseTarget(this);
			break;
		case 5:
			// resume scoring
			CCScheduler.sharedScheduler().resumeTarget(this);
			CCActionManager.sharedManager().resumeTarget(this);
			break;
		case 21:
			initScore();
			break;
		default:
			break;
		}
	}

	/**
	 * Called every frame through updateCurrentLevelScore, so the HUD always shows the combo's
	 * current multiplier.
	 */
	public void updateCombo() {
		parent.showComboLabel(combo.getCurrentMultiplier());
	}
}

/*
 * Manages the extra sprites shown on the player's bulldozer (shovel, machine guns, light sabers,
 * bombs), all held in static fields and attached to the game scene's object layer or the dozer.
 * initBulldozerExtensions builds every sprite hidden, and it must run before updateExtensions,
 * which dereferences the bomb sprites on every call. onStart records a time and queues sprites in
 * activeSprites for blinking; updateExtensions then blinks them in, later blinks them out,
 * repositions sabers and spawns pooled bullets. onChangedFacing rearranges frames, anchors,
 * rotations and offsets for the four facings, and onPause and onResume halt and restart the
 * matching actions.
 */
package com.hg.bulldozer.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.Vector;

public class BulldozerExtensions {

	
	/**
	 * Seconds between two visibility toggles while blinking.
	 */
	private static final float FADE_DELAY = 0.13f;
	/**
	 * Number of toggles in the blink-in phase; at 0.13 s each, blinking in finishes about 0.91 s
	 * after the first hidden toggle.
	 */
	private static final int MAX_FADE_CHANGES = 8;
	
	/**
	 * Set true whenever a bullet pair is spawned; nothing in this class resets it.
	 */
	public static boolean bulletsNeedUpdate = true;
	/**
	 * False while a blink is in progress, true once blinking in has finished; onChangedFacing only
	 * forces saber visibility when it is true, so a facing change does not override the blink
	 * state.
	 */
	private static boolean extensionVisibility = true;
	
	/**
	 * Index of the next free bullet pair in the pool; always even, since it starts at 0 and moves
	 * in steps of 2.
	 */
	private static int bulletCounter;
	/**
	 * Seconds accumulated since the last bullet pair was spawned.
	 */
	private static float bulletSpawnTimer;
	private static final float BULLET_SPAWNDELAY = 0.16f;
	/**
	 * Pool size; it must stay even, or the pair read at bulletCounter + 1 would run past the end
	 * before the wrap.
	 */
	private static final int BULLETS_MAX = 100;
	
	
	/**
	 * Time and frame index (0 to 2) for the saber animation cycled in updateLightsabers.
	 */
	private static float laserCounterDT = 0f;
	private static int laserCounter = 0;

	/**
	 * Time passed to onStart; startFading copies it into activeTime, the elapsed time at which the
	 * final blink-out is due.
	 */
	private static float savedTime = 0;
	private static float activeTime = 0;
	
	/**
	 * True once the blink-in phase has done MAX_FADE_CHANGES toggles; this stops the first block
	 * from toggling again.
	 */
	private static boolean fadeInReady = false;
	
	/**
	 * Seconds since the last startFading; both blink phases compare against it.
	 */
	public static float fadeCounterDT = 0f;
	private static int fadeCounter = 0;
	
	/**
	 * Offset from the dozer position for the saber and holder at index 1, set per facing in
	 * onChangedFacing.
	 */
	private static float offsetBotX = 0f;
	private static float offsetBotY = 0f;
	
	
	/**
	 * Offset for the saber and holder at index 0.
	 */
	private static float offsetTopX = 0f;
	private static float offsetTopY = 0f;
	
	
	private static CCSprite bigShovel;
	private static CCSprite machineGunsUp;
	private static CCSprite machineGunsDown;
	private static CCSprite machineGunsLeft;
	private static CCSprite bombSmall;
	private static CCSprite dynamiteSparks;
	private static CCSprite bombBig;
	
	/**
	 * Sprites currently blinking; startFading adds to it, and it is emptied when the blink-out
	 * ends, when clearActiveSprites runs, or on re-init.
	 */
	private static ArrayList<CCSprite> activeSprites = new ArrayList<CCSprite>();
	
	/**
	 * Sabers and holders live on the object layer, not on the dozer, so updateExtensions moves
	 * them to the dozer position plus the offsets each frame.
	 */
	public static CCSprite[] lightSabersHold = new CCSprite[2];
	public static CCSprite[] lightSabers = new CCSprite[2];
	/**
	 * Holds the same four sprites as lightSabers and lightSabersHold, so startFading can blink
	 * them as one group.
	 */
	private static CCSprite[] lightSabersstuff = new CCSprite[4];
	private static CCSprite[] lightSaberXrays = new CCSprite[4];
	
	/**
	 * Fixed pool of bullets, reused in pairs instead of allocating new ones.
	 */
	public static Vector<Machinegunbullet> bullets;
	
	/**
	 * World positions of the two muzzles, recomputed right before each spawn.
	 */
	public static CGGeometry.CGPoint bulletStartMG1 = new CGGeometry.CGPoint();
	public static CGGeometry.CGPoint bulletStartMG2 = new CGGeometry.CGPoint();
	
	/**
	 * Haptic effect created when uid 110 starts; stopped by onExpired and onPause, and replayed by
	 * onResume.
	 */
	private static HapticLayerPlayer gunEffect;
	
	/**
	 * Drops every sprite reference so the sprites can be released; it does not detach them from
	 * their parents, and it leaves bullets and gunEffect as they are.
	 */
	public static void nullExtensions() {
		int i;
		
		for (i = 0; i < lightSabers.length; i++) {
			lightSabers[i] = null;
		}
		
		for (i = 0; i < lightSabersHold.length; i++) {
			lightSabersHold[i] = null;
		}
		
		for (i = 0; i < lightSabersstuff.length; i++) {
			lightSabersstuff[i] = null;
		}
		
		for (i = 0; i < lightSaberXrays.length; i++) {
			lightSaberXrays[i] = null;
		}
		
		machineGunsUp = null;
		machineGunsDown = null;
		machineGunsLeft = null;
		bombSmall = null;
		dynamiteSparks = null;
		bombBig = null;
		
		bigShovel = null;
	}
	
	/**
	 * Clears any leftover blink list first, then builds all extension sprites. Every builder needs
	 * GameScene's object layer and dozer to exist already.
	 */
	public static void initBulldozerExtensions() {
		activeSprites.clear();
		initLightSabers();
		initMegaDozerShovel();
		initMachineGun();
		initExplosives();
	}
	
	
	/**
	 * Called when an extension with the given uid starts. Refreshing the facing first places any
	 * active extension for the current direction before its sprites begin blinking in. Unknown
	 * uids only update savedTime.
	 */
	public static void onStart(int uid, float time) {
		savedTime = time;
		
		onChangedFacing(GameScene.getInstance().getObjectLayer().getMyDozer());
		
		switch (uid) {
		case 109: {
			startFading(bigShovel);
			break;
		}
		
		case 110: {
			gunEffect = HapticLayerPlayer.createWithEffectId(83, 1, 0.0f);
			gunEffect.play();
			startFading(machineGunsDown, machineGunsUp, machineGunsLeft);
			break;
		}
		
		case 111: {
			startFading(lightSabersstuff);
			break;
		}
		}
	}
	
	/**
	 * Appends the sprites (an array argument is spread as varargs) and restarts both blink phases
	 * from zero, using the last onStart time as the point where blinking out must be finished.
	 */
	private static void startFading(CCSprite... sprites) {
		for (CCSprite sprite : sprites) {
			activeSprites.add(sprite);
		}
		
		activeTime = savedTime;
		fadeInReady = false;
		fadeCounterDT = 0f;
		fadeCounter = 0;
	}
	
	/**
	 * Stops blinking from affecting any sprite without changing their current visibility.
	 */
	public static void clearActiveSprites() {
		activeSprites.clear();
	}
	
	/**
	 * Per-frame update. Bombs are hidden and re-shown from the pickup flags, the two blink phases
	 * run on fadeCounter, sabers follow the dozer, and machine-gun bullets spawn while game time
	 * remains.
	 */
	public static void updateExtensions(float dt, Bulldozer dozer) {
		//keine Bombe
		bombSmall.setVisible(false);
		bombBig.setVisible(false);
		
		if (Pickup.pickupBombSmall) {
			bombSmall.setVisible(true);
		}
		
		if (Pickup.pickupBombBig) {
			bombBig.setVisible(true);
		}
		
		if (Pickup.pickupLightSabers) {
			updateLightsabers(dt, dozer);
		}
		
		fadeCounterDT += dt;
		
		// Blink in: each time elapsed time passes fadeCounter * 0.13, toggle once, hidden on even
		// counts and shown on odd. Trace: at t > 0 hide (count becomes 1), t > 0.13 show (2), and
		// so on, until t > 0.91 shows (8) and the phase ends with all sprites visible.
		if (fadeCounterDT > fadeCounter * FADE_DELAY && !fadeInReady) {
			boolean visibility;
			if (fadeCounter % 2 == 0) {
				visibility = false;
			} else {
				visibility = true;
			}
			for (CCSprite sprite : activeSprites) {
				sprite.setVisible(visibility);
			}
			extensionVisibility = false;
			fadeCounter++;
			
			if (fadeCounter == MAX_FADE_CHANGES) {
				fadeInReady = true;
				extensionVisibility = true;
			}
		}
		
		//hat sich das Blinken schon ergeben?
		if (fadeCounterDT > activeTime - fadeCounter * FADE_DELAY && fadeCounter >= 0) {
			
			//Blinki Blinki zurksetzen
			boolean visibility;
			//ist eine gerade Zahl?
			if (fadeCounter % 2 == 0) {
				visibility = false;
			} else {
				visibility = true;
			}
			//Blinki Blinki setzen
			for (CCSprite sprite : activeSprites) {
				// Blink out counts fadeCounter back down: with activeTime 10, toggles fire once t
				// passes 10 - 8*0.13 = 8.96, then 9.09 and so on, each one decrementing. At 9.87
				// the count drops from 1 to 0 with sprites shown, and the block below hides them.
				sprite.setVisible(visibility);
			}
			
			//Blinki resetten fr Fadein
			extensionVisibility = false;
			//Blinki Counter runterzhlen, damit erkannt wird wenn alle Blinki's durch sind
			fadeCounter--;
		}
		
		//alle Blinki's werden auf false gesetzt damit die Extras nicht mehr auf dem Bulldozer zum blinken bleiben
		//wird dadurch erkannt, dass Blinki Counter unten ist (also 0)
		if (fadeCounter == 0 && fadeInReady) {
			// Once the countdown reaches zero after blink-in has finished, everything is hidden
			// and the list is emptied; the next pass of the countdown then drops fadeCounter to
			// -1, which stops it.
			for (CCSprite sprite : activeSprites) {
				sprite.setVisible(false);
			}
			
			activeSprites.clear();
		}
		
		if (Pickup.pickupLightSabers) {
			// Index 0 uses the top offsets and index 1 the bottom ones; sabers and their holders
			// share positions so they overlap.
			lightSabers[0].setPosition(dozer.position.x + offsetTopX,
					dozer.position.y + offsetTopY);
			
			lightSabers[1].setPosition(dozer.position.x + offsetBotX,
					dozer.position.y + offsetBotY);
			
			
			lightSabersHold[0].setPosition(dozer.position.x + offsetTopX,
					dozer.position.y + offsetTopY);
			
			lightSabersHold[1].setPosition(dozer.position.x + offsetBotX,
					dozer.position.y + offsetBotY);
		}
		
		if (Pickup.pickupMegaDozer) {
			
		}
		
		if (Pickup.pickupMachineGun) {
			// Bullets spawn only while the HUD timer has time left and the scene is not quitting;
			// otherwise the else branch shuts the gun down.
			if (GameScene.getInstance().getHudLayer().timer.getRemainingTime() > 0 && !GameScene.getInstance().isQuiting) {
				//wenn der spawnTimer >= delay ist, werden neue Kugeln gestartet
				bulletSpawnTimer += dt;
				
				// The timer is reset to 0, not reduced by the delay, so any time beyond 0.16 s is
				// dropped; one pair spawns at most once per frame.
				if (bulletSpawnTimer >= BULLET_SPAWNDELAY) {
					bulletsNeedUpdate = true;
					
					updateBulletStartPositions(dozer);
					
					// Each spawn reuses two consecutive pool entries, one per muzzle; both take
					// their direction from the current facing.
					Machinegunbullet bullet1 = bullets.get(bulletCounter);
					bullet1.setPosition(bulletStartMG1);
					bullet1.setDirection(dozer);
					bullet1.isActive = true;

					Machinegunbullet bullet2 = bullets.get(bulletCounter + 1);
					bullet2.setPosition(bulletStartMG2);
					bullet2.setDirection(dozer);
					bullet2.isActive = true;

					// Bullets go on the object layer at the dozer's z-order, so they move
					// independently of the dozer.
					GameScene.getInstance().getObjectLayer().addChild(bullet1, dozer.zOrder());
					GameScene.getInstance().getObjectLayer().addChild(bullet2, dozer.zOrder());
					
					bulletSpawnTimer = 0;
					bulletCounter += 2;
					
					// Wraps after the last pair: a counter of 98 uses entries 98 and 99, becomes
					// 100 and resets to 0. At 0.16 s per pair, the pool cycles about every 8
					// seconds.
					if (bulletCounter >= BULLETS_MAX) {
						bulletCounter = 0;
					}
				}
			} else {
				//wenn keine Zeit mehr ist
				Pickup.pickupMachineGun = false;
				// Clearing the flag makes this branch run only once; the gun animations are
				// paused, not removed.
				Sound.stopSound(Sound.machinegun);
				machineGunsDown.pauseSchedulerAndActions();
				machineGunsLeft.pauseSchedulerAndActions();
				machineGunsUp.pauseSchedulerAndActions();
			}
		}
	}
	
	/**
	 * Advances the saber animation every 0.1 s and swaps in the frame for the current facing.
	 */
	private static void updateLightsabers(float dt, Bulldozer dozer) {

		//alle 0,1 Sekunden wird das naechste Frame der Lichtschwerter gesetzt
		laserCounterDT += dt;
		
		if (laserCounterDT >= 0.1) {
			
			// Subtracting instead of zeroing keeps the leftover time, so the frame rate does not
			// drift with uneven dt.
			laserCounterDT -= 0.1;
			laserCounter++;
			
			// Cycles the frame suffix through 0, 1 and 2.
			if (laserCounter > 2) {
				laserCounter = 0;
			}
			
			switch (dozer.facing) {
			case LEFT:
				lightSabers[0].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_laser_up_" + laserCounter + ".png"));
				lightSabers[1].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_laser_left_bottom_"
								+ laserCounter + ".png"));

				// Only the sideways facings show the index 1 holder, so only they animate it; the
				// index 0 holder keeps its empty frame.
				lightSabersHold[1].setDisplayFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache()
						.spriteFrameByName(
								"bulldozer_laser_left_top_" + laserCounter
								+ ".png"));
				break;

			case DOWN:
				lightSabers[0].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_laser_up_" + laserCounter + ".png"));
				lightSabers[1].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_laser_up_" + laserCounter + ".png"));
				break;

			case RIGHT:
				lightSabers[0].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_laser_up_" + laserCounter + ".png"));
				lightSabers[1].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_laser_left_bottom_" + laserCounter + ".png"));

				lightSabersHold[1].setDisplayFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache()
						.spriteFrameByName(
								"bulldozer_laser_left_top_" + laserCounter + ".png"));
				break;

			case UP:
				lightSabers[0].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_laser_up_" + laserCounter + ".png"));
				lightSabers[1].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_laser_up_" + laserCounter + ".png"));
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Rearranges every active extension for the dozer's new facing. The frames, anchors, rotations
	 * and offsets set here are what updateExtensions and updateLightsabers rely on afterwards.
	 */
	public static void onChangedFacing(Bulldozer dozer) {
		
		// Detaches all three gun sprites without cleanup, so their repeating animations survive
		// and the one reattached below keeps animating. The null check covers calls before
		// initMachineGun or after nullExtensions.
		if (machineGunsDown != null) {
			machineGunsDown.removeFromParentAndCleanup(false);
			machineGunsLeft.removeFromParentAndCleanup(false);
			machineGunsUp.removeFromParentAndCleanup(false);
		}
		

		if (Pickup.pickupBombBig || Pickup.pickupBombSmall) {
			updateExplosivesPosition(dozer);
		}

		switch (dozer.facing) {
		case DOWN:
			if (Pickup.pickupLightSabers) {
				lightSabers[0].setDisplayFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"bulldozer_laser_up_0.png"));
				lightSabers[1].setDisplayFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"bulldozer_laser_up_0.png"));
				
				lightSabersHold[0].setDisplayFrame(Tb.getEmptyFrame());

				lightSabersHold[1].setDisplayFrame(Tb.getEmptyFrame());

				// Anchored at the right edge, with index 1 turned 180 degrees, the two sabers
				// point away from each other from offsets of ±25.
				lightSabers[0].setAnchorPoint(1, 0.5f);
				lightSabers[1].setAnchorPoint(1, 0.5f);
				lightSabersHold[0].setAnchorPoint(1, 0.5f);
				lightSabersHold[1].setAnchorPoint(1, 0.5f);
				lightSabers[0].setRotation(0);
				lightSabers[1].setRotation(180);
				lightSabersHold[0].setRotation(0);
				lightSabersHold[1].setRotation(180);

				offsetBotX = 25f;
				offsetBotY = 6f;
				
				offsetTopX = -25f;
				offsetTopY = 6f;
				
				// Applied only when no blink is running, so a facing change during blinking does
				// not force sprites visible.
				if (extensionVisibility) {
					lightSabers[0].setVisible(true);
					lightSabers[1].setVisible(true);
					lightSabersHold[0].setVisible(false);
					lightSabersHold[1].setVisible(false);
				}
			}
			
			if (Pickup.pickupMegaDozer) {
				bigShovel.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_shovel_down.png"));
				
				// Shovel positions are local to the dozer, because it is a child of the dozer.
				bigShovel.setScaleX(1);
				bigShovel.setPosition(0, -53);
			}
			
			if (Pickup.pickupMachineGun) {
				machineGunsLeft.setVisible(false);
				machineGunsUp.setVisible(false);
				// The other guns are already detached above, so the only gun actually added back
				// to the dozer is the one for this facing.
				machineGunsUp.removeFromParentAndCleanup(true);
				machineGunsLeft.removeFromParentAndCleanup(true);
				GameScene.getInstance().getObjectLayer().getMyDozer().addChild(machineGunsDown);
				machineGunsDown.setVisible(true);

			}
			break;
		case LEFT:
			if (Pickup.pickupLightSabers) {
				lightSabers[0].setDisplayFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"bulldozer_laser_up_0.png"));
				// Sideways, the index 1 saber uses the bottom frame, and the index 1 holder shows
				// a top frame below.
				lightSabers[1]
						.setDisplayFrame(CCSpriteFrameCache
								.sharedSpriteFrameCache()
								.spriteFrameByName(
										"bulldozer_laser_left_bottom_0.png"));

				lightSabersHold[0].setDisplayFrame(Tb.getEmptyFrame());

				lightSabersHold[1]
						.setDisplayFrame(CCSpriteFrameCache
								.sharedSpriteFrameCache()
								.spriteFrameByName(
										"bulldozer_laser_left_top_0.png"));

				lightSabers[0].setAnchorPoint(1, 0.5f);
				lightSabers[1].setAnchorPoint(0.5f, 1);
				lightSabersHold[0].setAnchorPoint(0, 0.5f);
				lightSabersHold[1].setAnchorPoint(0.5f, 1);
				lightSabers[0].setRotation(90);
				lightSabers[1].setRotation(0);
				lightSabersHold[0].setRotation(0);
				lightSabersHold[1].setRotation(0);
				
				offsetBotX = 17f;
				offsetBotY = -10f;
				
				offsetTopX = 17f;
				offsetTopY = 10f;
				
				if (extensionVisibility) {
					lightSabers[0].setVisible(true);
					lightSabers[1].setVisible(true);
					lightSabersHold[0].setVisible(false);
					lightSabersHold[1].setVisible(true);
				}
			}
			
			if (Pickup.pickupMegaDozer) {
				bigShovel.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_shovel_left.png"));
				
				// Left uses the unmirrored frame; the RIGHT case reuses the same frame, flipped
				// with scaleX -1 and placed at the mirrored x.
				bigShovel.setScaleX(1);
				bigShovel.setPosition(-42, -51);
			}
			
			if (Pickup.pickupMachineGun) {
				machineGunsUp.setVisible(false);
				machineGunsDown.setVisible(false);
				machineGunsUp.removeFromParentAndCleanup(true);
				machineGunsDown.removeFromParentAndCleanup(true);

				GameScene.getInstance().getObjectLayer().getMyDozer().addChild(machineGunsLeft);
				machineGunsLeft.setVisible(true);
				// The left-gun sprite serves both sideways facings; RIGHT places it at +49 with
				// scaleX -1.
				machineGunsLeft.setPosition(-49, 10);
				machineGunsLeft.setScaleX(1);

			}
			break;
		case RIGHT:
			if (Pickup.pickupLightSabers) {
				lightSabers[0].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_laser_up_0.png"));
				lightSabers[1]
						.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
								.spriteFrameByName(
										"bulldozer_laser_left_bottom_0.png"));

				lightSabersHold[0].setDisplayFrame(Tb.getEmptyFrame());

				lightSabersHold[1]
						.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
								.spriteFrameByName(
										"bulldozer_laser_left_top_0.png"));

				lightSabers[0].setAnchorPoint(1, 0.5f);
				lightSabers[1].setAnchorPoint(0.5f, 1);
				lightSabersHold[0].setAnchorPoint(0, 0.5f);
				lightSabersHold[1].setAnchorPoint(0.5f, 1);
				lightSabers[0].setRotation(90);
				lightSabers[1].setRotation(0);
				lightSabersHold[0].setRotation(0);
				lightSabersHold[1].setRotation(0);

				offsetBotX = -17f;
				offsetBotY = -10f;
				
				offsetTopX = -17f;
				offsetTopY = 10f;
				
				if (extensionVisibility) {
					lightSabers[0].setVisible(true);
					lightSabers[1].setVisible(true);
					lightSabersHold[0].setVisible(false);
					lightSabersHold[1].setVisible(true);
				}
			}
			
			if (Pickup.pickupMegaDozer) {
				bigShovel.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_shovel_left.png"));
				
				bigShovel.setScaleX(-1);
				bigShovel.setPosition(42, -51);
			}
			
			if (Pickup.pickupMachineGun) {
				machineGunsUp.setVisible(false);
				machineGunsDown.setVisible(false);
				machineGunsUp.removeFromParentAndCleanup(true);
				machineGunsDown.removeFromParentAndCleanup(true);

				GameScene.getInstance().getObjectLayer().getMyDozer().addChild(machineGunsLeft);
				machineGunsLeft.setVisible(true);
				machineGunsLeft.setPosition(49, 10);
				machineGunsLeft.setScaleX(-1);

			}
			break;
		case UP:
			if (Pickup.pickupLightSabers) {
				lightSabers[0].setDisplayFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"bulldozer_laser_up_0.png"));
				lightSabers[1].setDisplayFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"bulldozer_laser_up_0.png"));
				
				lightSabersHold[0].setDisplayFrame(Tb.getEmptyFrame());
				
				lightSabersHold[1].setDisplayFrame(Tb.getEmptyFrame());

				// Only the sabers are reset here; the holders keep their earlier anchor and
				// rotation, and they show empty frames and are hidden.
				lightSabers[0].setAnchorPoint(1, 0.5f);
				lightSabers[1].setAnchorPoint(1, 0.5f);

				lightSabers[0].setRotation(0);
				lightSabers[1].setRotation(180);

				offsetBotX = 25f;
				offsetBotY = -15f;

				offsetTopX = -25f;
				offsetTopY = -15f;
				
				if (extensionVisibility) {
					lightSabers[0].setVisible(true);
					lightSabers[1].setVisible(true);
					lightSabersHold[0].setVisible(false);
					lightSabersHold[1].setVisible(false);
				}
			}
			
			if (Pickup.pickupMegaDozer) {
				bigShovel.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bulldozer_shovel_up.png"));
				
				bigShovel.setScaleX(1);
				bigShovel.setPosition(0, 3);
			}
			
			if (Pickup.pickupMachineGun) {
				machineGunsDown.setVisible(false);
				machineGunsLeft.setVisible(false);
				machineGunsDown.removeFromParentAndCleanup(true);
				machineGunsLeft.removeFromParentAndCleanup(true);

				GameScene.getInstance().getObjectLayer().getMyDozer().addChild(machineGunsUp);
				machineGunsUp.setVisible(true);

			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Positions are local to the dozer's bulldozerFrame, which both bombs are attached to.
	 */
	private static void updateExplosivesPosition(Bulldozer dozer) {
		switch (dozer.facing) {
		case DOWN:
			bombSmall
			.setDisplayFrame(CCSpriteFrameCache
					.sharedSpriteFrameCache()
					.spriteFrameByName("object_dynamite_up.png"));
			dynamiteSparks.setPosition(40, 25);
			// Sets the sparks' z-order inside the dynamite; RIGHT uses -1 so the sparks draw
			// behind it.
			bombSmall.reorderChild(dynamiteSparks, 1);
			
			bombSmall.setPosition(25, 18);
			bombBig.setPosition(23, 28);
			break;
			
		case LEFT:
			bombSmall
			.setDisplayFrame(CCSpriteFrameCache
					.sharedSpriteFrameCache()
					.spriteFrameByName("object_dynamite_left.png"));
			dynamiteSparks.setPosition(24, 15);
			bombSmall.reorderChild(dynamiteSparks, 1);
			
			bombSmall.setPosition(10, 25);
			bombBig.setPosition(7, 35);
			break;
			
		case RIGHT:
			bombSmall
			.setDisplayFrame(CCSpriteFrameCache
					.sharedSpriteFrameCache()
					.spriteFrameByName("object_dynamite_left.png"));
			dynamiteSparks.setPosition(22, 32);
			bombSmall.reorderChild(dynamiteSparks, -1);
			
			bombSmall.setPosition(10, 25);
			bombBig.setPosition(7, 35);
			break;
			
		case UP:
			bombSmall
			.setDisplayFrame(CCSpriteFrameCache
					.sharedSpriteFrameCache()
					.spriteFrameByName("object_dynamite_up.png"));
			dynamiteSparks.setPosition(10, 23);
			bombSmall.reorderChild(dynamiteSparks, 1);
			
			bombSmall.setPosition(30, 77);
			bombBig.setPosition(25, 88);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only uid 110, the uid that creates gunEffect in onStart, needs cleanup when it expires.
	 */
	public static void onExpired(int uid) {
		switch (uid) {
		case 110: {
			gunEffect.stop();
			break;
		}
		}
	}
	
	
	/**
	 * Muzzle positions are in world space (dozer position plus a fixed offset), because bullets
	 * live on the object layer. For LEFT at (100, 200) the muzzles are (50, 198) and (50, 224).
	 * Any other facing leaves the previous positions.
	 */
	private static void updateBulletStartPositions(Bulldozer dozer) {
		//Offsets per Hand angepasst
		switch (dozer.facing) {
		case LEFT:
			bulletStartMG1.set(dozer.position.x-50, dozer.position.y-2);
			bulletStartMG2.set(dozer.position.x-50, dozer.position.y+24);
			break;
		case RIGHT:
			bulletStartMG1.set(dozer.position.x+50, dozer.position.y-2);
			bulletStartMG2.set(dozer.position.x+50, dozer.position.y+24);
			break;
		case DOWN:
			bulletStartMG1.set(dozer.position.x-20, dozer.position.y-50);
			bulletStartMG2.set(dozer.position.x+20, dozer.position.y-50);
			break;
		case UP:
			bulletStartMG1.set(dozer.position.x-20, dozer.position.y+50);
			bulletStartMG2.set(dozer.position.x+20, dozer.position.y+50);
			break;

		}
	}
	
	/**
	 * The shovel is a child of the dozer with anchor (0.5, 0), so it moves with the dozer and
	 * onChangedFacing only sets local positions.
	 */
	private static void initMegaDozerShovel() {
		bigShovel = CCSprite.spriteWithSpriteFrameName("bulldozer_shovel_left.png");
		
		bigShovel.setVisible(false);
		bigShovel.setAnchorPoint(0.5f, 0);

		// Z 10 inside the dozer draws the shovel above the dozer's own children with a lower z.
		GameScene.getInstance().getObjectLayer().getMyDozer().addChild(bigShovel, 10);
	}
	
	
	/**
	 * Creates two sabers and two holders, all hidden, and groups the four into lightSabersstuff
	 * for blinking.
	 */
	private static void initLightSabers()
	{	
		// Laser erstellen
		lightSabers[0] = CCSprite.spriteWithSpriteFrameName("bulldozer_laser_left_bottom_0.png");
		// A negative Y scale mirrors index 0 vertically, so both sabers can start from the same
		// frame.
		lightSabers[0].setScaleY(-1);
		lightSabers[1] = CCSprite.spriteWithSpriteFrameName("bulldozer_laser_left_bottom_0.png");
		
		// Anchor Points setzen
		lightSabers[0].setAnchorPoint(0.5f, 0);
		lightSabers[1].setAnchorPoint(0.5f, 1);

		// Added to the object layer at z 10, while the holders get the dozer's z-order plus 10.
		GameScene.getInstance().getObjectLayer().addChild(lightSabers[0], 10);
		GameScene.getInstance().getObjectLayer().addChild(lightSabers[1], 10);

		// unsichtbar machen
		lightSabers[0].setVisible(false);
		lightSabers[1].setVisible(false);

		// Bulldozerhalter erstellen
		lightSabersHold[0] = CCSprite.spriteWithSpriteFrameName("bulldozer_laser_left_bottom_0.png");
		lightSabersHold[0].setScaleY(-1);
		lightSabersHold[1] = CCSprite.spriteWithSpriteFrameName("bulldozer_laser_left_bottom_0.png");

		// Anchor Points setzen
		lightSabersHold[0].setAnchorPoint(0.5f, 0);
		lightSabersHold[1].setAnchorPoint(0.5f, 1);

		GameScene.getInstance().getObjectLayer().addChild(lightSabersHold[0], Bulldozer.getZOrder() + 10);
		GameScene.getInstance().getObjectLayer().addChild(lightSabersHold[1], Bulldozer.getZOrder() + 10);

		// unsichtbar machen
		lightSabersHold[0].setVisible(false);
		lightSabersHold[1].setVisible(false);
		
		// The group array shares the same sprite objects, so blinking it changes the real sabers
		// and holders.
		lightSabersstuff[0] = lightSabers[0];
		lightSabersstuff[1] = lightSabers[1];
		lightSabersstuff[2] = lightSabersHold[0];
		lightSabersstuff[3] = lightSabersHold[1];
		
	}
	
	/**
	 * Builds the three gun sprites, each with a two-frame animation that repeats forever, attaches
	 * them hidden to the dozer, and fills the bullet pool.
	 */
	private static void initMachineGun() {
		// Machine Guns Left
		machineGunsLeft = CCSprite.node(CCSprite.class);
		float animDuration = 0.2f;
		ArrayList<CCSpriteFrame> mgLeftFrames = new ArrayList<CCSpriteFrame>();
		mgLeftFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bulldozer_guns_left_0.png"));
		mgLeftFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bulldozer_guns_left_1.png"));
		// Two frames over 0.2 s, so each frame shows for 0.1 s.
		CCAnimation mgLeftAnim = CCAnimation.animationWithFrames(
				CCAnimation.class, mgLeftFrames);
		machineGunsLeft
				.runAction(CCAction.CCRepeatForever.actionWithAction(
						CCAction.CCRepeatForever.class,
						CCActionInterval.CCAnimate.actionWithDuration(CCActionInterval.CCAnimate.class,
								animDuration, mgLeftAnim, false)));

		// Machine Guns Up
		machineGunsUp = CCSprite.node(CCSprite.class);

		ArrayList<CCSpriteFrame> mgUpFrames = new ArrayList<CCSpriteFrame>();
		mgUpFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bulldozer_guns_up_0.png"));
		mgUpFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bulldozer_guns_up_1.png"));
		CCAnimation mgUpAnim = CCAnimation.animationWithFrames(
				CCAnimation.class, mgUpFrames);
		machineGunsUp
				.runAction(CCAction.CCRepeatForever.actionWithAction(
						CCAction.CCRepeatForever.class,
						CCActionInterval.CCAnimate.actionWithDuration(CCActionInterval.CCAnimate.class,
								animDuration, mgUpAnim, false)));
		// The up and down guns get fixed local offsets here; the left gun is placed in
		// onChangedFacing, since its position depends on the direction.
		machineGunsUp.setPosition(0, 43);

		// Machine Guns Down
		machineGunsDown = CCSprite.node(CCSprite.class);
		ArrayList<CCSpriteFrame> mgDownFrames = new ArrayList<CCSpriteFrame>();
		mgDownFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bulldozer_guns_down_0.png"));
		mgDownFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bulldozer_guns_down_1.png"));
		CCAnimation mgDownAnim = CCAnimation.animationWithFrames(
				CCAnimation.class, mgDownFrames);
		machineGunsDown.runAction(CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithDuration(CCActionInterval.CCAnimate.class, animDuration,
						mgDownAnim, false)));
		machineGunsDown.setPosition(0, -43f);

		machineGunsLeft.setVisible(false);
		machineGunsUp.setVisible(false);
		machineGunsDown.setVisible(false);

		// All three start on the dozer; onChangedFacing detaches all of them and reattaches only
		// the current one.
		GameScene.getInstance().getObjectLayer().getMyDozer().addChild(machineGunsLeft);
		GameScene.getInstance().getObjectLayer().getMyDozer().addChild(machineGunsUp);
		GameScene.getInstance().getObjectLayer().getMyDozer().addChild(machineGunsDown);

		// Bullet initialisieren
		bullets = new Vector<Machinegunbullet>();
		// Every bullet is allocated up front, so spawning only reuses entries; a new Vector
		// replaces any earlier pool on re-init.
		for (int i = 0; i < BULLETS_MAX; i++) {
			bullets.add(new Machinegunbullet());
		}
		// Starts the pair index and spawn timer from zero for a fresh session.
		bulletCounter = 0;
		bulletSpawnTimer = 0;
	}
	
	/**
	 * Builds the big bomb as a three-frame animation and the small dynamite with animated sparks
	 * as its child; both go hidden onto the dozer's bulldozerFrame.
	 */
	private static void initExplosives() {
		// Bomb
		bombBig = CCSprite.node(CCSprite.class);
		bombBig.setVisible(false);
		// Attaching to bulldozerFrame makes the bombs follow the dozer, with coordinates relative
		// to that frame.
		GameScene.getInstance().getObjectLayer().getMyDozer().bulldozerFrame.addChild(bombBig);
		ArrayList<CCSpriteFrame> bombAnimationFrames = new ArrayList<CCSpriteFrame>();
		bombAnimationFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("object_bomb_0.png"));
		bombAnimationFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("object_bomb_1.png"));
		bombAnimationFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("object_bomb_2.png"));
		CCAnimation bombAnimation = CCAnimation.animationWithFrames(
				CCAnimation.class, bombAnimationFrames);
		// Three frames over 0.3 s, so each shows for 0.1 s.
		bombBig.runAction(CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithDuration(
						CCActionInterval.CCAnimate.class, 0.3f, bombAnimation, false)));

		// Bombs_Small
		bombSmall = CCSprite
				.spriteWithSpriteFrameName("object_dynamite_up.png");
		bombSmall.setVisible(false);

		// Dynamite_sparks
		dynamiteSparks = CCSprite.node(CCSprite.class);
		ArrayList<CCSpriteFrame> dynamiteSparksFrames = new ArrayList<CCSpriteFrame>();
		dynamiteSparksFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bomb_sparks_0.png"));
		dynamiteSparksFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bomb_sparks_1.png"));
		dynamiteSparksFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bomb_sparks_2.png"));
		CCAnimation sparkAnimation = CCAnimation.animationWithFrames(
				CCAnimation.class, dynamiteSparksFrames);
		dynamiteSparks
				.runAction(CCAction.CCRepeatForever.actionWithAction(
						CCAction.CCRepeatForever.class,
						CCActionInterval.CCAnimate.actionWithDuration(CCActionInterval.CCAnimate.class, 0.3f,
								sparkAnimation, false)));
		// The sparks are a child of the dynamite, so they move and hide with it; their z-order is
		// set per facing.
		bombSmall.addChild(dynamiteSparks);

		GameScene.getInstance().getObjectLayer().getMyDozer().bulldozerFrame.addChild(bombSmall);
	}
	
	
	/**
	 * Pauses the blinking sprites, the held bombs and the guns, and stops the gun haptic effect;
	 * onResume reverses each step under the same conditions.
	 */
	public static void onPause() {
		for (CCSprite sprite : activeSprites) {
			sprite.pauseSchedulerAndActions();
		}
		
		if (Pickup.pickupBombBig) {
			bombBig.pauseSchedulerAndActions();
		}
		
		if (Pickup.pickupBombSmall) {
			bombSmall.pauseSchedulerAndActions();
		}
		
		if (Pickup.pickupMachineGun) {
			// The haptic effect is stopped outright, and onResume plays it again.
			gunEffect.stop();
			machineGunsDown.pauseSchedulerAndActions();
			machineGunsLeft.pauseSchedulerAndActions();
			machineGunsUp.pauseSchedulerAndActions();
		}
	}
	
	/**
	 * Restarts exactly what onPause halted, checked against the same pickup flags.
	 */
	public static void onResume() {
		for (CCSprite sprite : activeSprites) {
			sprite.resumeSchedulerAndActions();
		}
		
		if (Pickup.pickupBombBig) {
			bombBig.resumeSchedulerAndActions();
		}
		
		if (Pickup.pickupBombSmall) {
			bombSmall.resumeSchedulerAndActions();
		}
		
		if (Pickup.pickupMachineGun) {
			gunEffect.play();
			machineGunsDown.resumeSchedulerAndActions();
			machineGunsLeft.resumeSchedulerAndActions();
			machineGunsUp.resumeSchedulerAndActions();
		}
	}
}

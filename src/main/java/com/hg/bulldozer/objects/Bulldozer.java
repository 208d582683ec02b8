/*
 * Drives the player's bulldozer: it turns key events into a facing and a movement, integrates
 * speed into a smooth grid position, and maps that position to pixels, animation frames, z order,
 * treadmarks, exhaust fumes and hover effects. Each frame, update() moves the dozer, and only when
 * the integer grid cell changes does it run checkCollision, which hits blocks in blockStackMap,
 * collects pickups, spawns sparks, plays impact sound and brakes the dozer. Pickup flags, read as
 * shared static state, switch the graphics, hit area, braking and extra destruction. init() must
 * run before update, and setCurrentMaxSpeedByMultiplier must run before the dozer can gain speed.
 */
package com.hg.bulldozer.objects;

import android.os.Message;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCParticleSystemPoint;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.bulldozer.Camera;
import com.hg.bulldozer.R;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Game object registered as an event receiver; it is added to its ObjectLayer as a child and also
 * places sibling sprites (x-ray, fumes, flames, sparks) directly into that layer.
 */
public class Bulldozer extends GameObject implements GameEventReceiver {

	// constants
	public static final int TREADMARK_HORIZONTAL = 0;
	/**
	 * Selectors for placeTreadmarks; TREADMARK_BOTH lays one vertical and then one horizontal
	 * mark, so it uses two slots of the ring.
	 */
	public static final int TREADMARK_VERTICAL = 1;
	public static final int TREADMARK_BOTH = 2;
	/**
	 * Half-extents in pixels of the window around the newest treadmark; once the dozer leaves it a
	 * new mark is laid, and the top edge is reduced by 20 in placeTreadmarksIfNessesary.
	 */
	private static final float TREADMARKS_VERTICAL_SIZE = 48.0f;
	private static final float TREADMARKS_HORIZONTAL_SIZE = 52.0f;

	static private final String TREADMARKS_VERTICAL = "bulldozer_treadmarks_vertical.png";
	static private final String TREADMARKS_HORIZONTAL = "bulldozer_treadmarks_horizontal.png";

	// game physics
	private static final float FRICTION_NORMAL = 6.0f;
	private static final float FRICTION_LOW = 2.0f;
	
	/**
	 * Pool size for exhaust fumes; two are consumed per spawn, so this count has to stay even for
	 * the wrap check in updateExhaustFumes to keep indexes in range.
	 */
	private static final int FUMES_IN_VECTOR = 20;
	private static final float FUME_SPAWN_CYCLE_SLOW = 0.5f;
	private static final float FUME_SPAWN_CYCLE_MEDIUM = 0.15f;
	private static final float FUME_SPAWN_CYCLE_FAST = 0.1f;
	private static final float FUME_SPEED_REVERSE = 80.0f;
	private static final float FUME_SPEED_FAST = 40.0f;
	private static final float FUME_SPEED_MEDIUM = 35.0f;
	private static final float FUME_SPEED_SLOW = 30.0f;
	
	/**
	 * Pixels of travel per animation step: updateBulldozerAnimation divides the pixel position by
	 * this, so every 5 pixels the frame index moves on.
	 */
	private static final float DISTANCE_UNTIL_NEXT_PICTURE_FAST = 5.0f;
	
	/**
	 * Static, so shared by every Bulldozer; it is 0 until setCurrentMaxSpeedByMultiplier runs, and
	 * while it is 0 the clamps in updateSmoothPosition keep speed at zero.
	 */
	private static float currentMaxSpeed;
	
	/**
	 * Grid-unit margins kept from the ObjectLayer borders when posX/posY are clamped; only LEFT,
	 * BOTTOM and TOP are applied in updateSmoothPosition, while the right clamp uses a literal
	 * 1.5.
	 */
	public static final float BOTTOM_MIN_BORDER_DISTANCE_PLUS_FAKTOR = 2.5f;
	public static final float TOP_MIN_BORDER_DISTANCE_PLUS_FAKTOR = 1.5f;
	public static final float LEFT_MIN_BORDER_DISTANCE_PLUS_FAKTOR = 2.0f;
	public static final float RIGHT_MIN_BORDER_DISTANCE_PLUS_FAKTOR = 2.5f;
	
	/**
	 * Size of each spark pool; createSparkEffect reuses the systems round robin, so at most this
	 * many sparks of one kind are live at once.
	 */
	private static final int MAX_SPARK_SPAWNER_FOR_EACH_DIRECTION = 10;
	
	/**
	 * Minimum seconds between two impact sounds.
	 */
	private static final float SOUND_OFFSET = 0.1f;
	
	/**
	 * Grid rows of lift while hovering: added to getGround's height and used as the row limit for
	 * destroying stacked blocks in checkCollision.
	 */
	private static final int HOVER_HEIGHT = 3;
	
	public enum Movement {
		LEFT,
		RIGHT,
		UP,
		DOWN,
		NONE
	}
	
	// blockstackmap return codes
	public static int hitSolidBlock = 2;
	/**
	 * Result codes for hits on a block stack; they are public statics and are not read in this
	 * class.
	 */
	public static int hitBlockAndDestroyedIt = 1;
	public static int hitGhostBlock = 0;
	
	// variables
	public Camera camera;
	private int particleFrontCounter = 0;
	private int particleCenterCounter = 0;
	/**
	 * One flag per front spark system, true while that system's angle is turned 180 degrees for
	 * leftward motion.
	 */
	private boolean[] sideSparkFlipped = new boolean[Bulldozer.MAX_SPARK_SPAWNER_FOR_EACH_DIRECTION];
	/**
	 * Row 0 holds the centre-collision systems used for UP/DOWN sparks, row 1 the side-collision
	 * systems for LEFT/RIGHT sparks.
	 */
	private CCParticleSystem[][] particleArray = new CCParticleSystem[2][Bulldozer.MAX_SPARK_SPAWNER_FOR_EACH_DIRECTION];									// prepared parallel animations
	int oldPosX = 0;
	int oldPosY = 0;
	private float speedCounter = 0f;
	private byte treadmarksCounter = 0;
	/**
	 * Ring buffer of treadmark sprites indexed by treadmarksCounter, which stays in 0..9.
	 */
	private CCSprite[] treadmarks = new CCSprite[10]; 	// treadmark sprites
	private int old_raster_x_max = 0;					// remember for sound
	private int old_raster_x_min = 0;					// remember for sound
	private int old_raster_y_max = 0;					// remember for sound
	private int old_raster_y_min = 0;					// remember for sound
	/**
	 * Shake amplitude in pixels, decayed by updateShake at 30 per second.
	 */
	private float shakeX = 0.0f;						// remaining shake
	private float shakeY = 0.0f;						// remaining shake
	public boolean isIntoReverse = false;				// driving against the facing direction (reverse drive)
	/**
	 * Compared each frame with isIntoReverse; a change forces a new treadmark even if the dozer
	 * has not left the current one.
	 */
	private boolean oldReverse = isIntoReverse;			// check for changes in reverse state
	private float soundCounter = 0.0f;					// check if time ran out for new sound
	private float speedXCounter = 0;
	private float speedYCounter = 0;
	/**
	 * Frame index 0..2 used to build sprite frame names.
	 */
	private int bulldozerPictureCounter = 0;			// current picture in animation cycle
	
	// sprites
	public CCSprite bulldozerFrame;
	private CCSprite xRayFrame;
	
	public int gridX = 0;								// int grid position
	public int gridY = 0;								// int grid position
	/**
	 * Grid positions are converted to pixels with 36 horizontally and 26 vertically in init and
	 * updateSpritePosition; this field is not used there.
	 */
	public float GRIDSCALE = 4.0f;
	/**
	 * Dozer extents in grid units relative to posX/posY, written for a dozer facing UP;
	 * updateCollisionVolume rotates them for the current facing.
	 */
	public float dozerFront = 1.0f;
	public float dozerRear = -0.8f;
	public float dozerLeft = -0.6f;
	public float dozerRight = 0.6f;
	private float speedX = 0.0f;
	private float speedY = 0.0f;
	private float fumeSpawnDelay = FUME_SPAWN_CYCLE_SLOW;	// delay between fume spawn
	private float fumeSpeed = FUME_SPEED_SLOW;				// speed of fume
	private int fumesCounter = 0;
	private float fumeTime = 0;
	private float acceleration = 6.0f;
	private float friction = FRICTION_NORMAL;
	public float posX = 0f;								// smooth position in grid units
	public float posY = 0f;								// smooth position in grid units
	public Movement facing;
	public Movement movement;
	boolean turned = true;
	private Movement currentMovementDirection;			// current render direction
	private Movement lastMovementDirection;				// last render direction
	/**
	 * Axis-aligned collision volume in grid units, rebuilt from posX/posY and facing by
	 * updateCollisionVolume.
	 */
	float collisionTop = 0.5f;
	float collisionLeft = 0f;
	float collisionRight = 0f;
	float collisionBottom = 1f;
	private float hoverTimer;
	private CCSprite hoverShadow;
	boolean rotatingSoundWasPlayed = false;
	/**
	 * Shared with the parent layer, indexed [x][y]; entries may be null, which checkCollision
	 * tests for in its main loop.
	 */
	public BlockStack[][] blockStackMap; // all simple blocks
	private int levelsizeX;
	private int levelsizeY;
	private int currentMinX = 0;
	private int currentMaxX = 0;
	private int currentMinY = 0;
	private int currentMaxY = 0;
	boolean engineStartSoundFinished = false;
	
	// other prepared objects
	private Vector<ExhaustFume> exhaustFumes;
	private Vector<CCSprite> exhaustFlames;
	private CCParticleSystem[][] HoverSmoke;
	private float previousZorder;
	private int animationCounterHoverDozer;

	// scaled positions & true sizes
	public float bulldozerBorderLeft = 0.0f;
	public float bulldozerBorderRight = 0.0f;
	public float bulldozerBorderTop = 0.0f;
	public float bulldozerBorderBot = 0.0f;
	
	/**
	 * Static and shared: it holds the z order last computed by whichever Bulldozer updated, and
	 * getZOrder returns that value.
	 */
	private static int zOrder = 10;
	
	private ObjectLayer parent;
	
	/**
	 * The z argument is ignored; x and y set the grid fields, but init() later moves posX/posY to
	 * the map centre.
	 */
	private Bulldozer(int x, int y, int z, ObjectLayer parentLayer) {
		parent = parentLayer;
		gridX = x;
		posX = x;
		gridY = y;
		posY = y;
		isIntoReverse = false;
		init();
	}
	
	/**
	 * Only way to build a Bulldozer; the constructor's init() already adds it to parentLayer, so
	 * callers must not add it again.
	 */
	public static Bulldozer createBulldozerWithPositionAndAddToLayer(int posXTemp, int posYTemp, int posZTemp, ObjectLayer parentLayer) {
		return new Bulldozer(posXTemp, posYTemp, posZTemp, parentLayer);
	}
	
	/**
	 * Marks a 3 by 2 block of cells as occupied: columns x-2 to x and rows y-1 to y. For x=10, y=5
	 * that is columns 8, 9, 10 and rows 4, 5; x must be at least 2 and y at least 1 to stay inside
	 * freeSpace.
	 */
	public void markStartPosition(int x, int y) {
		for (int x_ = x-2; x_ < x+1; x_++) {
			for (int y_ = y-1; y_ < y+1; y_++) {
				ObjectLayer.freeSpace[x_][y_] = false;
			}
		}
	}
	
	/**
	 * Builds all sprites and effects once, in a fixed order: bulldozerFrame must exist before
	 * initHoverFumes attaches smoke to it, parent must be set before the layer children are added,
	 * and facing must be set before setBulldozerDisplayFrame reads it.
	 */
	@Override
	public void init() {
		super.init();
		
		// 10: release, 11: up, 12: left, 13: down, 14: right
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(
				this, 
				12, 
				13, 
				10, 
				14, 
				11,
				4,
				5);
		
		// Resets the shared pickup state for the new dozer before any pickup flag is read below.
		Pickup.initPickups();
		
		this.previousZorder = 0;
		this.hoverTimer = 0;
		
		// reset map
		blockStackMap = parent.blockStackMap;
		// Level size comes from the array shape; blockStackMap[0] needs at least one column.
		levelsizeX = blockStackMap.length;
		levelsizeY = blockStackMap[0].length;
		
		// create sprites
		bulldozerFrame = CCSprite.spriteWithSpriteFrameName("bulldozer_1_left_0.png"); // set default texture (no animation)
		// The dozer node's content size is taken from the first frame so its own bounds match the
		// sprite.
		addChild(bulldozerFrame, 0);
		setContentSize(bulldozerFrame.contentSize());
		// The x-ray sprite copies the dozer's image at opacity 90 of 255 and is drawn at
		// Integer.MAX_VALUE in the layer, above every other child, so the dozer can still be seen
		// when it is covered by blocks.
		xRayFrame = CCSprite.spriteWithSpriteFrameName("bulldozer_1_left_xray_0.png");
		xRayFrame.setOpacity(90);
		parent.addChild(xRayFrame, Integer.MAX_VALUE); // yes child of parent ;)
		
		// place map position
		posX = levelsizeX/2;
		// The constructor's x and y are overwritten: with integer division a 40 by 30 map puts the
		// dozer at grid 20,15, which is pixel 720,390 after the 36/26 scaling.
		posY = levelsizeY/2;
		setPosition(posX*36.0f,posY*26.0f);
		xRayFrame.setPosition(this.position);
		this.movement = Movement.NONE;
		this.facing = Movement.LEFT;
		currentMovementDirection = facing;
		lastMovementDirection = facing;
		setBulldozerDisplayFrame();
		
		// and create fume animation
		this.initExhaustFumesAnimation();
		
		// as well as the exhaust flames
		this.initExhaustFlames();
		
		this.initHoverFumes();
		
		hoverShadow = CCSprite.spriteWithSpriteFrameName("bulldozer_hover_up_shadow.png");
		hoverShadow.setVisible(false);
		addChild(hoverShadow, -1);
		
		// treadmarks handling
		for (int i = 0; i < 10; i++) {
			// All ten treadmarks start hidden with the vertical frame; placeTreadmarks swaps in
			// the proper frame when each one is used.
			treadmarks[i] = CCSprite.spriteWithSpriteFrameName("bulldozer_treadmarks_vertical.png");
			treadmarks[i].setVisible(false);
			treadmarks[i].setAnchorPoint(.5f, .5f);
		}
		// With treadmarksCounter at 0 this shows slot 1 under the dozer so the window test in
		// placeTreadmarksIfNessesary has a real reference mark.
		placeTreadmarks(TREADMARK_HORIZONTAL);
		
		// set z order
		zOrder = 1000000 - (int)((this.posY+1.5f)*5000.0f);
		// Higher posY gives a lower z, so objects further down the screen draw on top; posY 15
		// gives 1000000 - 16.5*5000 = 917500.
		parent.addChild(this, zOrder); // yes child of parent ;)
		
		// create camera
		camera = Camera.createCameraWithFocus(this, parent);
		
		// create particles
		for (int y=0; y < MAX_SPARK_SPAWNER_FOR_EACH_DIRECTION; y++) {
			// Each pool slot gets its own centre and side system with a random sparks_fx texture
			// numbered 1 to 11; all are stopped and parentless until createSparkEffect attaches
			// one.
			CCParticleSystem center = CCParticleSystemPoint.particleWithFile(CCParticleSystemPoint.class, "sparks/centercollision.plist");
			CCParticleSystem front = CCParticleSystemPoint.particleWithFile(CCParticleSystemPoint.class, "sparks/sidecollision.plist");
			center.setTexture(CCTextureCache.sharedTextureCache().addImage("sparks/sparks_fx_"+ (Tb.rand.nextInt(11)+1) + ".png"));
			front.setTexture(CCTextureCache.sharedTextureCache().addImage("sparks/sparks_fx_"+ (Tb.rand.nextInt(11)+1) + ".png"));
			center.setPosition(0,0);
			front.setPosition(0,0);
			center.stopSystem();
			front.stopSystem();
			particleArray[0][y] = center;
			particleArray[1][y] = front;
		}
		// Counts update frames while hovering; every fifth frame moves the hover animation on by
		// one image.
		this.animationCounterHoverDozer = 0;
	}
	
	/**
	 * Four turbine smoke systems are children of bulldozerFrame at z -1, so they follow the hover
	 * lift and draw behind the dozer; they stay stopped until updateExhaustFumes sees the hover
	 * pickup.
	 */
	private void initHoverFumes(){
		HoverSmoke = new CCParticleSystem[2][2];

		for (int x = 0; x < 2; x++) {
			for (int y = 0; y < 2; y++) {
				HoverSmoke[x][y] = CCParticleSystemPoint.particleWithFile(CCParticleSystemPoint.class, "particle_effects/turbine.plist");
				HoverSmoke[x][y].setTexture(CCTextureCache.sharedTextureCache().addImage("particle_effects/sfx_hover_smoke_1.png"));
				HoverSmoke[x][y].setPosition(70, 5);
				HoverSmoke[x][y].stopSystem();
				
				// Each iteration adds a new system, so all four share a start position and differ
				// only through their particle randomness.
				bulldozerFrame.addChild(HoverSmoke[x][y], -1);
			}
		}

	}
	
	/**
	 * Two flame sprites each run their own endlessly repeating six-frame animation at 0.1 s per
	 * frame, a 0.6 s loop; they start hidden and updateExhaustFumes swaps them with the fumes
	 * while the speed pickup is active.
	 */
	private void initExhaustFlames() {
		
		// create exhaust flames
		exhaustFlames = new Vector<CCSprite>();
		
		exhaustFlames.add(CCSprite.spriteWithFile("empty.png")); // empty image, frames come from the animation
		
		exhaustFlames.add(CCSprite.spriteWithFile("empty.png")); // empty image, frames come from the animation
		
		ArrayList<CCSpriteFrame> exhaustFumeFrames = new ArrayList<CCSpriteFrame>();
		
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_0.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_1.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_2.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_0.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_1.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_2.png"));
		
		// The spawn-cycle constant is reused here as the per-frame delay of the flame animation.
		CCAnimation ExhaustAnimation = CCAnimation.animationWithFrames(CCAnimation.class, exhaustFumeFrames, Bulldozer.FUME_SPAWN_CYCLE_FAST);
		
		CCActionInterval.CCAnimate exhaustFumeAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, ExhaustAnimation);
		CCAction.CCRepeatForever repeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, exhaustFumeAction);
		
		exhaustFlames.get(0).runAction(repeat);
		
		// The second sprite gets its own frame list, animation and action: cocos2d actions keep
		// per-target state, so one action object is not run on two sprites.
		ArrayList<CCSpriteFrame> exhaustFumeFrames2 = new ArrayList<CCSpriteFrame>();
		
		exhaustFumeFrames2.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_0.png"));
		exhaustFumeFrames2.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_1.png"));
		exhaustFumeFrames2.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_2.png"));
		exhaustFumeFrames2.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_0.png"));
		exhaustFumeFrames2.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_1.png"));
		exhaustFumeFrames2.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_flame_2.png"));
		
		ExhaustAnimation = CCAnimation.animationWithFrames(CCAnimation.class, exhaustFumeFrames2, Bulldozer.FUME_SPAWN_CYCLE_FAST);
		
		exhaustFumeAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, ExhaustAnimation);
		repeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, exhaustFumeAction);
		
		exhaustFlames.get(1).runAction(repeat);
		
		exhaustFlames.get(0).setVisible(false);
		exhaustFlames.get(1).setVisible(false);
		
		parent.addChild(exhaustFlames.get(0));
		parent.addChild(exhaustFlames.get(1));
	}
	
	/**
	 * Sets the shared speed limit and the handling for this dozer: multiplier 1 gives max 5 grid
	 * units per second, friction 6 and acceleration 6; with the speed pickup it gives 9, friction
	 * 2 and acceleration 8.
	 */
	public void setCurrentMaxSpeedByMultiplier(float multiplier) {
		Bulldozer.currentMaxSpeed = 5.0f * multiplier;
		
		friction = FRICTION_NORMAL;
		acceleration = 6.0f;
		
		if (Pickup.pickupMoreSpeed) {
			Bulldozer.currentMaxSpeed *= 1.8f;
			
			friction = FRICTION_LOW;
			acceleration = 8.0f;
		}
	}

	/**
	 * Stops this node's actions and schedules, frees its children and stops event delivery;
	 * clearing parent makes createSparkEffect skip re-adding sparks afterwards.
	 */
	@Override
	public void cleanup() {
		this.stopAllActions();
		this.unscheduleAllSelectors();
		this.removeAllChildrenWithCleanup(true);
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		
		parent = null;
	}

	/**
	 * Per-frame entry point: pickups tick even before the game starts, and all movement,
	 * collision, graphics and extension updates wait for gameStarted.
	 */
	@Override
	public void update(float dt) {
		
		Pickup.updatePickups(dt, this);
		
		// update only for in game objects
		if (GameScene.getInstance().gameStarted) {
			this.updateSmoothPosition(dt);
			// oldPosX/oldPosY were set inside updateSmoothPosition just before the move, so
			// collisions and visibility only run on frames where the integer cell of posX or posY
			// changed.
			if (oldPosX != (int)posX || oldPosY != (int)posY) { // entered new block
				this.checkCollision(dt); // update map (hits & collisions)
				parent.updateVisibility(); // update visibility (dozer changed position in map)
			}
			// Runs after the collision step so braking applied there has already shaped this
			// frame's speed for the next move, while the sprite shows the position just reached.
			this.updateSpritePosition(dt); // update position & image
			this.placeTreadmarksIfNessesary();
			this.updateExhaustFumes(dt);
			BulldozerExtensions.updateExtensions(dt, this);
			// The pixel borders are computed last so callers reading them see this frame's final
			// sprite position.
			calculateSmoothBulldozerBorders();
		}
	}

	/**
	 * Lays a new treadmark once the dozer's pixel position is more than 52 px left or right, 28 px
	 * below or 48 px above the newest mark, or when reverse state flips; the mark is vertical when
	 * the rendered direction is UP or DOWN, otherwise horizontal.
	 */
	private void placeTreadmarksIfNessesary() {
		// outside of old treads?
		if (treadmarks[treadmarksCounter].position.x < position.x - TREADMARKS_HORIZONTAL_SIZE || treadmarks[treadmarksCounter].position.x > position.x + TREADMARKS_HORIZONTAL_SIZE || treadmarks[treadmarksCounter].position.y > position.y + TREADMARKS_VERTICAL_SIZE - 20 || treadmarks[treadmarksCounter].position.y < position.y - TREADMARKS_VERTICAL_SIZE || oldReverse != isIntoReverse)
		{	
			// Storing the new reverse state first stops the reverse change from triggering again
			// on the next frame.
			this.oldReverse = isIntoReverse;
			if (this.currentMovementDirection.equals(Movement.UP) || this.currentMovementDirection.equals(Movement.DOWN)) {
				placeTreadmarks(TREADMARK_VERTICAL);
			} else {
				placeTreadmarks(TREADMARK_HORIZONTAL);
			}
		}
	}
	

	/**
	 * Nothing is drawn while hovering. Otherwise the ring index moves on before each mark, so
	 * TREADMARK_BOTH fills two new slots; then the four oldest visible slots are faded. With the
	 * counter at 3, slots 7, 6, 5 and 4 get opacity 191, 127, 63 and 0.
	 */
	private void placeTreadmarks(int direction) {
		if (Pickup.pickupHoverDozer == false)
		{
			// Only the current slot is checked for null before any sprite is changed.
			if (treadmarks[treadmarksCounter] == null) {
				return;
			}

			if (direction == TREADMARK_VERTICAL || direction == TREADMARK_BOTH) {
				// Wraps the ring index from 9 back to 0.
				if (treadmarksCounter == 9) {
					treadmarksCounter = 0;
				} else
					treadmarksCounter++;
				treadmarks[treadmarksCounter].setVisible(true);
				treadmarks[treadmarksCounter].setOpacity(255);
				// Vertical marks are shifted 20 px down when moving DOWN or when the previous
				// rendered direction was UP; otherwise they sit at the dozer's position.
				if (this.currentMovementDirection == Movement.DOWN
						|| this.lastMovementDirection == Movement.UP) {
					treadmarks[treadmarksCounter].setPosition(this.position.x,
							this.position.y - 20);
				} else {
					treadmarks[treadmarksCounter].setPosition(this.position);
				}
				treadmarks[treadmarksCounter].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
								TREADMARKS_VERTICAL));
			}

			// Horizontal marks always sit 10 px below the dozer's position.
			if (direction == TREADMARK_HORIZONTAL || direction == TREADMARK_BOTH) {
				if (treadmarksCounter == 9) {
					treadmarksCounter = 0;
				} else
					treadmarksCounter++;
				treadmarks[treadmarksCounter].setVisible(true);
				treadmarks[treadmarksCounter].setOpacity(255);
				treadmarks[treadmarksCounter].setPosition(this.position.x,
						this.position.y - 10);
				treadmarks[treadmarksCounter].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
								TREADMARKS_HORIZONTAL));
			}

			// fade treadmarks
			treadmarks[getNextTreadmarkPosition(treadmarksCounter, -6)]
					.setOpacity(191);
			// Offset -9 is the same slot as +1, the next one to be reused, so it is hidden before
			// it jumps to a new place.
			treadmarks[getNextTreadmarkPosition(treadmarksCounter, -7)]
					.setOpacity(127);
			treadmarks[getNextTreadmarkPosition(treadmarksCounter, -8)]
					.setOpacity(63);
			treadmarks[getNextTreadmarkPosition(treadmarksCounter, -9)]
					.setOpacity(0);
		}
	}
	
	/**
	 * Adds i to a ring index and wraps into 0..9; correct only while current is 0..9 and i is
	 * within -10..10, e.g. current 2, i -6 gives -4, then 6.
	 */
	private int getNextTreadmarkPosition(int current, int i)
	{
		// Values above 9 lose 10, values below 0 gain 10, others pass through.
		return 
		(current+i>9) 
		? 
			current+i-10 
		:
			(current+i < 0) 
			?
				current+i+10 
			:
				current+i;		
	}

	
	/**
	 * Chooses the frame index, then calls the renderer for currentMovementDirection; NONE has no
	 * case, so no frame is changed for it.
	 */
	private void updateBulldozerAnimation() 
	{
		// The index follows distance travelled: at pixel 720,390, (144 + 78) = 222 and 222 % 3 =
		// 0; 5 px more on either axis moves it to 1.
		this.speedXCounter = position.x / DISTANCE_UNTIL_NEXT_PICTURE_FAST;
		this.speedYCounter = position.y / DISTANCE_UNTIL_NEXT_PICTURE_FAST;
		this.speedCounter = (speedXCounter + speedYCounter);
		
		// While hovering the frame cycles by time, not distance, stepping once every five updates
		// through 0, 1, 2.
		if (Pickup.pickupHoverDozer)
		{
			this.animationCounterHoverDozer++;
			if (this.animationCounterHoverDozer%5 == 0)
			{
				this.bulldozerPictureCounter++;
				this.bulldozerPictureCounter %= 3;
			}
		}
		else
		{
			// Relies on non-negative pixel positions; a negative sum would give an index of -1 or
			// -2 under Java's remainder.
			bulldozerPictureCounter = ((int)speedCounter)%3;
		}
		
		// Anchors are reset to centre each frame because the hover branches below raise them to
		// 0.65.
		bulldozerFrame.setAnchorPoint(0.5f,0.5f);
		xRayFrame.setAnchorPoint(0.5f,0.5f);
		
		switch (currentMovementDirection) {
			case UP:
				updateBulldozerAnimationUp();
				break;
			case DOWN:
				updateBulldozerAnimationDown();
				break;
			case RIGHT:
				updateBulldozerAnimationRight();
				break;
			case LEFT:
				updateBulldozerAnimationLeft();
		}
	}

	/**
	 * Left frames run in reverse order, 2, 1, 0, via abs(counter-2). The x-ray image is replaced
	 * by each active weapon pickup in turn, so the last matching check, the light sabers, wins
	 * here.
	 */
	private void updateBulldozerAnimationLeft() {
		String positionString = "bulldozer_1_left_"+Math.abs(bulldozerPictureCounter-2)+".png";
		bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		positionString = "bulldozer_1_left_xray_"+Math.abs(bulldozerPictureCounter-2)+".png";
		xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		// The gun x-ray replaces the plain x-ray set just above.
		if (Pickup.pickupMachineGun)
		{
			positionString = "bulldozer_1_left_xray_gun_"+Math.abs(bulldozerPictureCounter-2)+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		if (Pickup.pickupMegaDozer)
		{
			positionString = "bulldozer_1_left_xray_shovel_"+Math.abs(bulldozerPictureCounter-2)+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		if (Pickup.pickupLightSabers)
		{
			positionString = "bulldozer_1_left_xray_laser_"+Math.abs(bulldozerPictureCounter-2)+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		
		// Hover frames are numbered 1 to 3 and replace both normal images; the 0.65 anchor lifts
		// the drawing point so the raised body sits over its shadow.
		if (Pickup.pickupHoverDozer)
		{
			hoverShadow.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bulldozer_hover_left_shadow.png"));
			positionString = "bulldozer_hover_left_"+(Math.abs(bulldozerPictureCounter-2)+1)+".png";
			bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			bulldozerFrame.setAnchorPoint(.5f,.65f);
			
			positionString = "bulldozer_hover_left_xray.png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			xRayFrame.setAnchorPoint(.5f,.65f);
		}
	}

	/**
	 * Up frames run forward 0, 1, 2; among the pickup x-ray images the light sabers check comes
	 * last and wins. Scale is reset to 1 because RIGHT renders by mirroring.
	 */
	private void updateBulldozerAnimationUp() {
		String positionString = "bulldozer_1_up_"+bulldozerPictureCounter+".png";
		bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		positionString = "bulldozer_1_up_xray_"+bulldozerPictureCounter+".png";
		xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));

		if (Pickup.pickupMachineGun)
		{
			positionString = "bulldozer_1_up_xray_gun_"+bulldozerPictureCounter+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		if (Pickup.pickupMegaDozer)
		{
			positionString = "bulldozer_1_up_xray_shovel_"+bulldozerPictureCounter+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		if (Pickup.pickupLightSabers)
		{
			positionString = "bulldozer_1_up_xray_laser_"+bulldozerPictureCounter+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		
		if (Pickup.pickupHoverDozer)
		{
			hoverShadow.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bulldozer_hover_up_shadow.png"));
			positionString = "bulldozer_hover_up_"+(bulldozerPictureCounter+1)+".png";
			bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			bulldozerFrame.setAnchorPoint(.5f,.65f);
			
			positionString = "bulldozer_hover_up_xray.png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			xRayFrame.setAnchorPoint(.5f,.65f);
		}
		// setBulldozerDisplayFrame does not reset scale for UP, so this reset is where a mirror
		// left over from RIGHT is removed.
		bulldozerFrame.setScaleX(1.0f);
		xRayFrame.setScaleX(1.0f);
	}

	/**
	 * RIGHT reuses the left images mirrored with scaleX -1, with frames in forward order so the
	 * wheels turn the other way; its pickup checks run laser, shovel, gun, so the gun x-ray wins.
	 */
	private void updateBulldozerAnimationRight() {
		String positionString = "bulldozer_1_left_"+bulldozerPictureCounter+".png";
		bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		positionString = "bulldozer_1_left_xray_"+bulldozerPictureCounter+".png";
		xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));

		if (Pickup.pickupLightSabers)
		{
			positionString = "bulldozer_1_left_xray_laser_"+bulldozerPictureCounter+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		if (Pickup.pickupMegaDozer)
		{
			positionString = "bulldozer_1_left_xray_shovel_"+bulldozerPictureCounter+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		if (Pickup.pickupMachineGun)
		{
			positionString = "bulldozer_1_left_xray_gun_"+bulldozerPictureCounter+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		
		if (Pickup.pickupHoverDozer)
		{
			hoverShadow.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bulldozer_hover_left_shadow.png"));
			positionString = "bulldozer_hover_left_"+(bulldozerPictureCounter+1)+".png";
			bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			bulldozerFrame.setAnchorPoint(.5f,.65f);
			
			positionString = "bulldozer_hover_left_xray.png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			xRayFrame.setAnchorPoint(.5f,.65f);
		}
		// Mirroring is applied after the frame is set, each frame.
		bulldozerFrame.setScaleX(-1.0f);
		bulldozerFrame.setScaleX(-1.0f);
	}

	/**
	 * Down frames run in reverse like left; here the shovel check comes last and wins. The hover
	 * branch uses the up shadow and leaves the anchor at centre.
	 */
	private void updateBulldozerAnimationDown() {
		String positionString = "bulldozer_1_down_"+Math.abs(bulldozerPictureCounter-2)+".png";
		bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		positionString = "bulldozer_1_down_xray_"+Math.abs(bulldozerPictureCounter-2)+".png";
		xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		
		if (Pickup.pickupMachineGun)
		{
			positionString = "bulldozer_1_down_xray_gun_"+Math.abs(bulldozerPictureCounter-2)+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		if (Pickup.pickupLightSabers)
		{
			positionString = "bulldozer_1_down_xray_laser_"+Math.abs(bulldozerPictureCounter-2)+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		if (Pickup.pickupMegaDozer)
		{
			positionString = "bulldozer_1_down_xray_shovel_"+Math.abs(bulldozerPictureCounter-2)+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
		
		if (Pickup.pickupHoverDozer)
		{
			hoverShadow.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bulldozer_hover_up_shadow.png"));
			positionString = "bulldozer_hover_down_"+(Math.abs(bulldozerPictureCounter-2)+1)+".png";
			bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			
			positionString = "bulldozer_hover_down_xray.png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
		}
	}
	
	/**
	 * Divides both speed components by the summed braking power; values of 1 or less are ignored
	 * so braking never speeds the dozer up. Power 3 turns speed 4.5 into 1.5.
	 */
	public void applyBrakingPower(float power) {
		if (power <= 1.0f) return;
		speedX /= power; 
		speedY /= power;
	}
	
	private void calculateSmoothBulldozerBorders() {
		// Writes the pixel box used by other objects; horizontal facing is 108 px wide, 80 tall,
		// or 100 tall with the mega pickup; vertical facing is 56 by 96, or 112 by 96 with the
		// mega pickup.
		switch (facing) {
		case LEFT:
		case RIGHT:
			if (Pickup.pickupMegaDozer) {
				bulldozerBorderLeft 	= position.x - 54.0f; 
				bulldozerBorderRight 	= position.x + 54.0f; 
				bulldozerBorderBot 		= position.y - 50.0f;
				bulldozerBorderTop 		= position.y + 50.0f;
			} else {
				bulldozerBorderLeft 	= position.x - 54.0f; 
				bulldozerBorderRight 	= position.x + 54.0f; 
				bulldozerBorderBot 		= position.y - 40.0f;
				bulldozerBorderTop 		= position.y + 40.0f;
			}
			break;
		case DOWN:
		case UP:
			if (Pickup.pickupMegaDozer) {
				bulldozerBorderLeft 	= position.x - 56.0f; 
				bulldozerBorderRight 	= position.x + 56.0f; 
				bulldozerBorderBot 		= position.y - 48.0f;
				bulldozerBorderTop 		= position.y + 48.0f;
			} else {
				bulldozerBorderLeft 	= position.x - 28.0f; 
				bulldozerBorderRight 	= position.x + 28.0f; 
				bulldozerBorderBot 		= position.y - 48.0f;
				bulldozerBorderTop 		= position.y + 48.0f;
			}
			break;
		}
	}
	
	
	/**
	 * Ground height the dozer adds at the given grid cell.
	 * 
	 * @param x grid x
	 * @param y grid y
	 * @return	height of the dozer at this cell, 0 if the cell is outside the dozer
	 */
	public float getGround(int x, int y){
		// Strict bounds on both axes: with collisionLeft 19.4 and collisionRight 20.6 only x=20
		// qualifies; with bottom 14.2 and top 16, rows 14 and 15 pass because 13.2 < y < 15.5.
		if (x > collisionLeft && x < collisionRight && y > collisionBottom-1 && y < collisionTop-0.5){
			// The height is 1.7 on the ground and 4.7 while hovering.
			int hoverLift = 0;
			if(Pickup.pickupHoverDozer){
				hoverLift = HOVER_HEIGHT;
			}
			return (1.7f + hoverLift);
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Inclusive overlap test of a cell rectangle against the raster stored by the last
	 * checkCollision; it is stale between cell changes.
	 */
	public boolean checkIsInGrid(int xMin, int xMax, int yMin, int yMax)
	{
		return !((xMin>this.currentMaxX)||(xMax<this.currentMinX)||(yMin>this.currentMaxY)||(yMax<this.currentMinY)); 
	}
	/**
	 * Inclusive point test against the same stored raster.
	 */
	public boolean checkPointIsInGrid(int x, int y)
	{
		return !((x>this.currentMaxX)||(x<this.currentMinX)||(y>this.currentMaxY)||(y<this.currentMinY)); 
	}
	
	/**
	 * Runs on a cell change: rounds the collision volume to a raster, hits every non-empty stack
	 * in it, adds mega-dozer and light-saber hits, resets sound tickers for cells left behind,
	 * plays at most one impact sound, then brakes. Facing LEFT at 20.3,15.2 gives volume x
	 * 19.3..21.1 and y 14.6..15.8, so columns 19..21 and rows 14..15.
	 */
	private void checkCollision(float dt) {
		// The raster uses Math.round on the collision volume, so it can reach one cell past the
		// dozer's integer position; blockStackMap is indexed without bounds checks, which relies
		// on the border clamp in updateSmoothPosition.
		int raster_x_min = Math.round(collisionLeft);
		int raster_x_max = Math.round(collisionRight);
		int raster_y_min = Math.round(collisionBottom-1);
		int raster_y_max = (int) Math.round(collisionTop-0.5);
		
		// Saved for checkIsInGrid and checkPointIsInGrid.
		this.currentMinX = raster_x_min;
		this.currentMaxX = raster_x_max;
		this.currentMinY = raster_y_min;
		this.currentMaxY = raster_y_max;
		
		// hitBlock ends as the bottom block of the last non-empty stack visited, and that block
		// picks the impact sound and gates the mega-dozer hit.
		float total_braking_power = 0.0f;
		boolean shouldPlaySound = false;
		Block hitBlock = null;
		// Impact damage grows with total speed: speeds 3 and 0 give 3, scaled to 18 when passed to
		// dozerHit.
		float damage = Math.abs(speedX)+Math.abs(speedY);
		// sparks & stuff
		for (int i=raster_x_min; i<=raster_x_max; i++) {
			for (int j=raster_y_min; j<=raster_y_max; j++) {
				// Stacks with no blocks, and null entries, are skipped entirely.
				if (blockStackMap[i][j] != null && blockStackMap[i][j].blocks.size()>0) {
					hitBlock = blockStackMap[i][j].blocks.get(0);
					// The flag is only raised here; setBulldozerDisplayFrame clears it on each
					// turn.
					if (lastMovementDirection != currentMovementDirection && rotatingSoundWasPlayed == false){
						rotatingSoundWasPlayed = true; 
					}
					// A stack sparks once until its hasAlreadySparkAnimation flag is cleared
					// elsewhere; rubble only sparks when its type is 2040, and blocks without a
					// frame never spark.
					if (blockStackMap[i][j].hasAlreadySparkAnimation == false && hitBlock.frame != null && (!hitBlock.isRubble || hitBlock.type == 2040)) {
						int sparkBlockIndex = 0;
						// While hovering over a stack of at least three blocks the spark is placed
						// at the third block's position instead of the bottom one.
						if (blockStackMap[i][j].blocks.size() >= 3 && Pickup.pickupHoverDozer) {
							sparkBlockIndex = 2;
						} 
						blockStackMap[i][j].hasAlreadySparkAnimation = true;
						blockStackMap[i][j].animationCounter = 0;
						// Firework stacks are marked as sparked but get no spark effect.
						if (blockStackMap[i][j].blocks.get(0).isFirework == false) {
							this.createSparkEffect(this.currentMovementDirection, blockStackMap[i][j].blocks.get(sparkBlockIndex).position, zOrder());
						}
					}
					// A stack contributes sound once, then stays silent until the dozer leaves it
					// and the reset loop below sets soundTicker again.
					if (blockStackMap[i][j].soundTicker)	{
						if (hitBlock.material != Block.Material.RUBBLE)	{
							shouldPlaySound = true;
						} else {
							shouldPlaySound = true;
						}
						blockStackMap[i][j].soundTicker = false;
					}
					// Pickups are collected rather than rammed, so they add no braking.
					if (hitBlock.material == Block.Material.PICKUP){
						onHitPickup(i, j);
					} 
					else if (hitBlock.material != Block.Material.NONE){
						// dozerHit returns the braking this stack adds; every stack hit in the
						// raster adds to the total.
						total_braking_power += blockStackMap[i][j].dozerHit(6.0f*damage,isIntoReverse);	
						if(Pickup.pickupHoverDozer){
							// While hovering, this repeats up to min(HOVER_HEIGHT, stack size)
							// times. Each pass calls destroyBlock if the bottom block's grid row,
							// positionY, is less than HOVER_HEIGHT; its height is not tested.
							for (int k = 0; k < Math.min(HOVER_HEIGHT, blockStackMap[i][j].blocks.size()); k++){
								if (blockStackMap[i][j].blocks.get(0).positionY < HOVER_HEIGHT) {
									blockStackMap[i][j].destroyBlock();
								}
							}
						}
						
					}
				}
			}
		}
		
		// Only when some block was hit this step, and not of type 9000 or 9001, the mega shovel
		// also hits the two cells beside the raster's leading edge: for UP and DOWN left and right
		// of the top or bottom row, for LEFT and RIGHT above and below the min or max column.
		if (Pickup.pickupMegaDozer && hitBlock != null && hitBlock.type != 9000 && hitBlock.type != 9001) {
			switch (facing) {
			case UP:
				total_braking_power += blockStackMap[raster_x_min-1][raster_y_max].dozerHit(6.0f*damage,isIntoReverse);	
				total_braking_power += blockStackMap[raster_x_max+1][raster_y_max].dozerHit(6.0f*damage,isIntoReverse);
				break;
			case DOWN:
				total_braking_power += blockStackMap[raster_x_min-1][raster_y_min].dozerHit(6.0f*damage,isIntoReverse);	
				total_braking_power += blockStackMap[raster_x_max+1][raster_y_min].dozerHit(6.0f*damage,isIntoReverse);
				break;
			case LEFT:
				total_braking_power += blockStackMap[raster_x_min][raster_y_max+1].dozerHit(6.0f*damage,isIntoReverse);	
				total_braking_power += blockStackMap[raster_x_min][raster_y_min-1].dozerHit(6.0f*damage,isIntoReverse);
				break;
			case RIGHT:
				total_braking_power += blockStackMap[raster_x_max][raster_y_max+1].dozerHit(6.0f*damage,isIntoReverse);	
				total_braking_power += blockStackMap[raster_x_max][raster_y_min-1].dozerHit(6.0f*damage,isIntoReverse);
				break;
			}
		}
		
		// Light sabers destroy a line of cells each cell change: for LEFT/RIGHT a column spanning
		// three rows past the collision volume on each side, for UP/DOWN a row spanning three
		// columns past it. Cells on index 0 or past the level size are skipped.
		if (Pickup.pickupLightSabers) {
			// Inner bounds of the volume: x rounded inward by half a cell, y taken from the
			// rounded bottom and the top minus half.
			int x_min = (int) Math.round(collisionLeft+0.5);
			int x_max = (int) Math.round(collisionRight-0.5);
			int y_min = Math.round(collisionBottom);
			int y_max = (int) Math.round(collisionTop-0.5);
			// checkIsInLightSabers repeats this cell choice, so both must be changed together.
			switch(facing){
			case RIGHT:
				int i;
				if( this.isIntoReverse){
					i = x_min;
				} else {
					i = (int) Math.round(collisionLeft+0.5);
				}
				for (int j=y_min-3; j<=y_max+3; j++){
					// Unlike the main loop, these indexes are checked, since the line reaches
					// three cells beyond the raster.
					if (i > 0 && i < levelsizeX && j>0 && j < levelsizeY) {
						blockStackMap[i][j].destroyBlock();
					}
				}
				break;

			case LEFT:
				if( this.isIntoReverse){
					i = x_max;
				} else {
					i = (int) Math.round(collisionRight-0.5);
				}
				for (int j=y_min-3; j<=y_max+3; j++){
					if (i > 0 && i < levelsizeX && j>0 && j < levelsizeY) {
						blockStackMap[i][j].destroyBlock();
					}
				}
				break;

			// For UP the row is y_min+1 when driving forward and y_min in reverse; DOWN mirrors
			// this with y_max-1 and y_max.
			case UP:
				int j;
				if(this.isIntoReverse){
					j = y_min;
				} else {
					j = y_min+1;
				}
				for (i=x_min-3; i <= x_max+3; i++) {
					if (i > 0 && i < levelsizeX && j>0 && j < levelsizeY) {
						blockStackMap[i][j].destroyBlock();
					}
				}
				break;
			case DOWN:
				if(this.isIntoReverse){
					j = y_max;
				} else {
					j = y_max-1;
				}
				for (i=x_min-3; i <= x_max+3; i++) {
					if (i > 0 && i < levelsizeX && j>0 && j < levelsizeY) {						
						blockStackMap[i][j].destroyBlock();
					}
				}
				break;
			}
		}
		
		// Cells in the raster saved at the last played sound, but outside the current one, get
		// their ticker back so they can sound again when re-entered; those saved bounds only
		// change when a sound plays.
		for (int i=old_raster_x_min; i<=old_raster_x_max; i++) {
			for (int j=old_raster_y_min; j<=old_raster_y_max; j++) {
				if (i<raster_x_min || i>raster_x_max || j<raster_y_min || j>raster_y_max) {
					blockStackMap[i][j].soundTicker = true; // reset ticker to play sound next time
				}
			}
		}	
		
		// play sound once
		if (onlyPlaySoundIfNecessaryPlaySound(shouldPlaySound, raster_x_max, raster_x_min, raster_y_max, raster_y_min, dt))			
		{
			// hitBlock is the last stack's bottom block, so a raster with mixed blocks plays the
			// sound of the last one visited.
			handleImpactSFX(hitBlock);
		}
		
		// Braking doubles while driving against the facing.
		if (isIntoReverse) {
			// reverse driving brakes twice as hard
			total_braking_power *= 2.0f;
		}
		
		// The power and hover pickups cancel all braking, so the dozer keeps its speed through
		// blocks.
		if (Pickup.pickupMorePower || Pickup.pickupHoverDozer) {
			total_braking_power = 0.0f;
		}
		
		// Applied to speed now, so the next updateSmoothPosition moves the dozer less.
		applyBrakingPower(total_braking_power);
	}
	
	/**
	 * Returns true when cell x,y lies on the current light-saber line, using the same cell choice
	 * as checkCollision but without the level bounds check.
	 */
	public boolean checkIsInLightSabers(int x, int y) {
		int x_min = (int) Math.round(collisionLeft+0.5);
		int x_max = (int) Math.round(collisionRight-0.5);
		int y_min = Math.round(collisionBottom);
		int y_max = (int) Math.round(collisionTop-0.5);
		// Each case scans the line for the one matching cell; the loops only compare and never
		// touch the map.
		switch(facing){
		case RIGHT:
			int i;
			if( this.isIntoReverse){
				i = x_min;
			} else {
				i = (int) Math.round(collisionLeft+0.5);
			}
			for (int j=y_min-3; j<=y_max+3; j++){
				if (x == i && y == j) {
					return true;
				}
			}
			break;

		case LEFT:
			if( this.isIntoReverse){
				i = x_max;
			} else {
				i = (int) Math.round(collisionRight-0.5);
			}
			for (int j=y_min-3; j<=y_max+3; j++){
				if (x == i && y == j) {
					return true;
				}
			}
			break;

		case UP:
			int j;
			if(this.isIntoReverse){
				j = y_min;
			} else {
				j = y_min+1;
			}
			for (i=x_min-3; i <= x_max+3; i++) {
				if (x == i && y == j) {
					return true;
				}
			}
			break;
		case DOWN:
			if(this.isIntoReverse){
				j = y_max;
			} else {
				j = y_max-1;
			}
			for (i=x_min-3; i <= x_max+3; i++) {
				if (x == i && y == j) {
					return true;
				}
			}
			break;
		}
		return false;
	}
	
	/**
	 * Rubble gets the rubble sound and haptic effect 98; other blocks get the backward sound with
	 * effect 94 in reverse, or the normal impact sound with effect 97; a null block does nothing.
	 */
	private void handleImpactSFX(Block block){
		if (block != null)	{
			// isRubble is tested before reverse, so rubble sounds the same in both directions.
			if (block.isRubble) {
				HapticLayerPlayer player = HapticLayerPlayer.createWithEffectId(98, -1, 0);
				player.play();
				Sound.startRandomSound(Sound.soundpoolImpactRubble);
			} else {
				if (this.isIntoReverse) {
					Sound.startRandomSound(Sound.soundpoolImpactBackward);	
					HapticLayerPlayer player = HapticLayerPlayer.createWithEffectId(94, -1, 0);
					player.play();
				} else {	
	
					HapticLayerPlayer player = HapticLayerPlayer.createWithEffectId(97, -1, 0);
					player.play();
					Sound.startRandomSound(Sound.soundpoolImpact);
				}
			}
		}
	}
	
	/**
	 * Plays a cheer and a box-break sound on every call, but grants a pickup only once per block:
	 * blocks are remembered by hashCode in alreadyCollectedPickups, and a granted block is
	 * destroyed and its stack flagged for update.
	 */
	private void onHitPickup(int blockstackMapX, int blockstackMapY){
		
		// Picks index 0 or 1 of the cheer pool's values, so that pool must hold at least two
		// entries.
		int rand = Tb.rand.nextInt(2);
		Sound.startSound((AudioPlayer) Sound.soundpoolPickupCheer.values().toArray()[rand]);
		
		// A new player is built for each hit and registered as active sfx after starting.
		AudioPlayer boxBreak = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, R.raw.box_break);
		Sound.startSound(boxBreak);
		Sound.addToActiveSfx(boxBreak);

		// The pickup is always the bottom block of that stack.
		Block pickupBlock = blockStackMap[blockstackMapX][blockstackMapY].blocks.get(0);
		// Two different blocks with equal hash codes would count as one pickup here.
		if (!Pickup.alreadyCollectedPickups.contains(pickupBlock.hashCode())){
			Pickup.newPickupCollected(pickupBlock.type, this);
			Pickup.alreadyCollectedPickups.add(pickupBlock.hashCode());
			pickupBlock.destroy();
			blockStackMap[blockstackMapX][blockstackMapY].setUpdate();
		}
	}
	
	/**
	 * Rate-limits impact sounds: the timer grows by dt on each call, and a requested sound is
	 * allowed only after 0.1 s have built up, which resets the timer and stores the raster used by
	 * the ticker reset loop.
	 */
	private boolean onlyPlaySoundIfNecessaryPlaySound(boolean shouldPlaySound,	int raster_x_max, int raster_x_min, int raster_y_max,	int raster_y_min, float dt) {

		// play at most once every SOUND_OFFSET seconds
		soundCounter += dt;
		
		// The timer only advances on frames that call this, which are the frames where
		// checkCollision ran.
		if (shouldPlaySound) {
			// A refused sound is dropped, not queued.
			if (this.soundCounter < SOUND_OFFSET) {
				shouldPlaySound = false;
			} else {
				// Saving the raster here ties the sound-ticker reset in checkCollision to the last
				// played sound, not to the last cell.
				this.soundCounter = 0.0f;
				this.old_raster_x_min = raster_x_min;
				this.old_raster_x_max = raster_x_max;
				this.old_raster_y_min = raster_y_min;
				this.old_raster_y_max = raster_y_max;
			}
			
		} else {
			// No sound was requested, so false is returned without touching the timer's reset or
			// the saved raster.
			shouldPlaySound = false;
		}
		return shouldPlaySound;
	}
	
	
	/**
	 * Reuses a pooled spark system: UP/DOWN take the next centre system, LEFT/RIGHT the next side
	 * system with its angle turned for direction; the system is then moved to the layer at the
	 * given z and restarted.
	 */
	public void createSparkEffect(Movement alignment, CGGeometry.CGPoint particlePosition, int z)
	{
		CCParticleSystem particles = null;
		
		// Another alignment value, such as NONE, leaves particles null and would fail at the
		// parent() call below.
		switch (alignment) {
			case UP:
			case DOWN:
				// Indexes are read before the counters advance, so each call uses the current
				// slot.
				particles = particleArray[0][particleCenterCounter];
				break;
			case RIGHT:
			case LEFT:
				// The flip is decided by currentMovementDirection, not by the alignment argument.
				particles = particleArray[1][particleFrontCounter];
				// Side sparks are turned 180 degrees from their loaded angle when moving left.
				boolean flipSide = this.currentMovementDirection.equals(Movement.LEFT);
				// Only a change of side turns the angle, so repeated left sparks from one slot
				// keep the same angle instead of spinning 180 each time.
				if (flipSide != sideSparkFlipped[particleFrontCounter]) {
					particles.setAngle(particles.angle()+180);
					sideSparkFlipped[particleFrontCounter] = flipSide;
				}
				break;
		}
		
		// Both counters advance on every call, whichever pool was used, wrapping after 10.
		particleCenterCounter++;
		if (particleCenterCounter >= MAX_SPARK_SPAWNER_FOR_EACH_DIRECTION) 
			particleCenterCounter = 0;
		
		particleFrontCounter++;
		if (particleFrontCounter >= MAX_SPARK_SPAWNER_FOR_EACH_DIRECTION) 
			particleFrontCounter = 0;
		
		// Detaching first lets a system still attached from an earlier spark be re-added without
		// being freed.
		if (particles.parent() != null) particles.parent().removeChild(particles, false);
		// After cleanup parent is null and the spark stays detached.
		if (parent != null) {
			particles.setPosition(particlePosition);
			parent.addChild(particles, z);
			particles.resetSystem();
		}
	}	

	/**
	 * updates dozer's hitblock relative to the dozer's origin
	 */
	private void updateCollisionVolume() {
		switch (facing) {
		// DOWN flips the UP extents about posY: at 20,15 the volume is x 19.4..20.6 and y
		// 14..15.8.
		case DOWN:
			collisionLeft = posX + dozerLeft;
			collisionRight = posX + dozerRight;
			collisionTop = posY - dozerRear;
			collisionBottom = posY - dozerFront;
			break;
		// Horizontal facings swap axes: x spans rear to front and y spans left to right. For RIGHT
		// at 20,15 that is x 19.2..21 and y 14.4..15.6; LEFT mirrors it to x 19..20.8.
		case RIGHT:
			collisionLeft = posX + dozerRear;
			collisionRight = posX + dozerFront;
			collisionTop = posY + dozerRight;
			collisionBottom = posY + dozerLeft;
			break;
		case UP:
			collisionLeft = posX + dozerLeft;
			collisionRight = posX + dozerRight;
			collisionTop = posY + dozerFront;
			collisionBottom = posY + dozerRear;
			break;
		case LEFT:
			collisionLeft = posX - dozerFront;
			collisionRight = posX - dozerRear;
			collisionTop = posY + dozerRight;
			collisionBottom = posY + dozerLeft;
			break;
		
		}
	}
	
	/**
	 * Integrates speed into the smooth grid position and updates the collision volume: friction or
	 * acceleration changes each speed component, small speeds snap to zero, the cell before the
	 * move is stored, and the result is clamped to the level borders.
	 */
	private void updateSmoothPosition(float dt) {
		// Extra friction when a positive component exceeds the limit, as after the speed pickup
		// ends; negative components are only limited by the clamps below.
		if (this.speedX > currentMaxSpeed || this.speedY > currentMaxSpeed) {
			this.speedX *= (1.0f-this.friction*dt);
			this.speedY *= (1.0f-this.friction*dt);
		}
		
		
		// Each frame friction multiplies speed by (1 - friction*dt): friction 6 at dt 1/60 keeps
		// 90 percent. Acceleration 6 from rest reaches the limit of 5 in about 0.83 s.
		switch (movement) {
		// With no key held both components coast down under friction.
		case NONE:
			this.speedX *= (1.0f-this.friction*dt);
			this.speedY *= (1.0f-this.friction*dt);
			break;
		// The held axis accelerates up to the limit while the other axis coasts, so turning bleeds
		// off the old direction's speed.
		case RIGHT:
			this.speedX += this.acceleration*dt;
			this.speedX = Math.min(this.speedX, currentMaxSpeed);
			this.speedY *= (1.0f-this.friction*dt);
			break;
		case LEFT:
			this.speedX -= this.acceleration*dt;
			this.speedX = Math.max(this.speedX, -currentMaxSpeed);
			this.speedY *= (1.0f-this.friction*dt);
			break;
		case UP:
			this.speedY += this.acceleration*dt;
			this.speedY = Math.min(this.speedY, currentMaxSpeed);
			this.speedX *= (1.0f-this.friction*dt);
			break;
		case DOWN:
			this.speedY -= this.acceleration*dt;
			this.speedY = Math.max(this.speedY, -currentMaxSpeed);
			this.speedX *= (1.0f-this.friction*dt);
			break;
		}
		
		// clean ice skating stuff: snap tiny leftover speeds to zero
		if (Math.abs(this.speedX) < 0.05f) {
			this.speedX = 0.0f;
		}
		if (Math.abs(this.speedY) < 0.05f) {
			this.speedY = 0.0f;
		}
		
		// update position
		this.oldPosX = (int) posX;
		this.oldPosY = (int) posY;
		
		// oldPosX/oldPosY now hold the cell before this step, which update() compares with the new
		// cell to decide whether to run checkCollision.
		this.posX += this.speedX*dt;
		this.posY += this.speedY*dt;
		
		// Runs before and after clamping so the volume always matches the final position.
		updateCollisionVolume();
		
		// check border collisions
		posX = Math.max(posX, ObjectLayer.borderLeft+LEFT_MIN_BORDER_DISTANCE_PLUS_FAKTOR);
		// The dozer stays 2 cells from the left border, 1.5 from the right, 2.5 from the bottom
		// and 1.5 from the top.
		posX = Math.min(posX, ObjectLayer.borderRight-1.5f);
		posY = Math.max(posY, ObjectLayer.borderDown+BOTTOM_MIN_BORDER_DISTANCE_PLUS_FAKTOR);
		posY = Math.min(posY, ObjectLayer.borderUp-TOP_MIN_BORDER_DISTANCE_PLUS_FAKTOR);
		updateCollisionVolume();
	}
	
	/**
	 * Sets the hover lift or grounds the sprite, converts the grid position to pixels at 36 by 26
	 * per cell, updates the animation, and reorders the dozer and any light sabers when its z
	 * order changes.
	 */
	private void updateSpritePosition(float dt) {
		// Outside hover the frame is put back at the node origin, which also cancels any lift left
		// over from a hover.
		if(Pickup.pickupHoverDozer){
			handleHoverDozer(dt);
			
		}
		else {
			hoverShadow.setVisible(false);
			bulldozerFrame.setAnchorPoint(0.5f,0.5f);
			bulldozerFrame.setPosition(0, 0);
		}
		// update sprite position
		setPosition(this.posX*36.0f,this.posY*26.0f);
		// The x-ray sprite lives in the layer, so it gets the node position plus the hover offset
		// of bulldozerFrame.
		xRayFrame.setPosition(this.position.x + this.bulldozerFrame.position.x, this.position.y + this.bulldozerFrame.position.y);
		// The animation is updated after setPosition because it reads the new pixel position.
		this.updateBulldozerAnimation();

		// update z order
		int old_z = zOrder;
		// The cast binds to posY first: posY 15.7 gives 1000000 - 75000 - 10 = 924990, so z
		// changes only when the integer row changes.
		zOrder = 1000000 - (int) posY * 5000 - 10;
		// Reordering only on change avoids re-sorting the layer every frame; the light sabers go
		// one above the dozer.
		if (old_z != zOrder) {
			GameScene.getInstance().getObjectLayer().reorderChild(this, zOrder);
			if (Pickup.pickupLightSabers) {
				GameScene.getInstance().getObjectLayer().reorderChild(BulldozerExtensions.lightSabersHold[0], zOrder+1);
				GameScene.getInstance().getObjectLayer().reorderChild(BulldozerExtensions.lightSabersHold[1], zOrder+1);
			}
		}
	}
	
	/**
	 * Hover lift in three phases based on hoverTimer: for the first second the frame rises at 78
	 * px per second up to 78; in the last second before the value for key 108 in
	 * Pickup.activeTimes it sinks at the same rate to 0; in between it bobs 13 px around 78.
	 */
	private void handleHoverDozer(float dt){
		
		hoverShadow.setVisible(true);
		boolean ascending = true;
		boolean descending = false;

		
		
		// setHoverTimer is the only other writer, so hover phases restart only through it.
		hoverTimer += dt;
		if (hoverTimer < 1) ascending = true; else ascending = false;
		
		// The stored time is truncated with intValue before one second is subtracted; a value of
		// 10.9 starts the descent after 9 s.
		if (hoverTimer>Pickup.activeTimes.get(108).intValue()-1.0f) descending = true; else descending = false;
		
		// Climbing moves the frame by 78*dt each frame and caps it at exactly 78.
		if (ascending) {
			if (bulldozerFrame.position.y < 78) {
				bulldozerFrame.setPosition(0, bulldozerFrame.position.y + 78 * dt);
			} else {
				bulldozerFrame.setPosition(0, 78);
			}
		}

		// Descent is tested after ascent, so when both hold in one frame the descent also runs on
		// the raised position.
		if (descending) {
			bulldozerFrame.setPosition(0, bulldozerFrame.position.y - 78 * dt);
			if (bulldozerFrame.position.y < 0) {
				bulldozerFrame.setPosition(0, 0);
			}
		}

		if (ascending == false && descending == false) {
			// sin(3t)*13 + 78 keeps the lift within 65..91 px, one bob roughly every 2.1 s.
			bulldozerFrame.setPosition(0, ((float) Math.sin(hoverTimer*3)*13)+78);
		}
	}

	/**
	 * Shake decays linearly at 30 px per second to zero, and each call places bulldozerFrame at a
	 * random offset within half the remaining amplitude on each axis.
	 */
	public void updateShake(float dt)
	{
		shakeX -= dt * 30;
		if (shakeX < 0) shakeX = 0;
		shakeY -= dt * 30;
		if (shakeY < 0) shakeY = 0;
		// Math.random()-0.5 spans -0.5..0.5, so amplitude 10 gives offsets within ±5 px.
		float newX = (float) (shakeX * (Math.random() - 0.5));
		float newY = (float) (shakeY * (Math.random() - 0.5));
		bulldozerFrame.setPosition(newX, newY);
	}
	
	@Override
	public void handleEvent(Message event) {
		// Codes 10 to 14 come from the registration comment in init. Pressing the direction
		// opposite the facing sets reverse and keeps the facing and image; any other direction
		// sets the facing, clears reverse and redraws. Release only clears movement, so facing and
		// reverse stay as they were.
		switch (event.what) {
			// For LEFT/RIGHT the reverse case breaks out of the switch early and skips
			// setBulldozerDisplayFrame; UP/DOWN get the same effect by calling it only in the else
			// branch.
			case 12: // left
					this.movement = Movement.LEFT;
					if (this.facing == Movement.RIGHT) {
						this.isIntoReverse = true;
						break;
					} else {
						// turned is true only when the facing really changes, e.g. facing UP and
						// pressing LEFT.
						this.turned = this.facing.equals(movement) ? false : true;
						this.facing = Movement.LEFT;
						this.isIntoReverse = false;
					}
					this.setBulldozerDisplayFrame();
					break;
				case 14: // right
					this.movement = Movement.RIGHT;
					if (this.facing == Movement.LEFT) {
						this.isIntoReverse = true;
						break;
					} else {
						this.turned = this.facing.equals(movement) ? false : true;
						this.facing = Movement.RIGHT;
						this.isIntoReverse = false;
					}
					this.setBulldozerDisplayFrame();
					break;
				case 11: // up
					this.movement = Movement.UP;
					if (this.facing == Movement.DOWN) {
						this.isIntoReverse = true;
					} else {
						this.turned = this.facing.equals(movement) ? false : true;
						this.facing = Movement.UP;
						this.isIntoReverse = false;
					
						this.setBulldozerDisplayFrame();
					}
					break;
				case 13: // down
					this.movement = Movement.DOWN;
					if (this.facing == Movement.UP) {
						this.isIntoReverse = true;
					} else {
						this.turned = this.facing.equals(movement) ? false : true;
						this.facing = Movement.DOWN;
						this.isIntoReverse = false;
					
						this.setBulldozerDisplayFrame();
					}
					break;
				// Events 4 and 5 registered in init have no case here and go straight to the
				// superclass.
				case 10: // release
					this.movement = Movement.NONE;
					break;
			}
		// The engine sound check runs after movement is updated, so it sees the newly pressed
		// direction.
		super.handleEvent(event);
		this.updateBulldozerEngineSfx();
	}
	
	/**
	 * Starts the move sound when a direction is held and both speed components are below 1.5,
	 * which is the case when starting from near rest.
	 */
	private void updateBulldozerEngineSfx(){
		if (!this.movement.equals(Movement.NONE) && Math.abs(speedX) < 1.5 && Math.abs(speedY) < 1.5) {
			Sound.startSound(Sound.bulldozer_move);
		}
	}
	
	/**
	 * Per-frame exhaust work: places the speed flames and hover smoke, then on each spawn cycle
	 * swaps fume and flame visibility and launches the next pair of fumes behind the dozer, then
	 * picks the next cycle and speed and drifts all fumes away from the dozer.
	 */
	private void updateExhaustFumes(float dt) {
		this.fumeTime += dt;
		
		// update exhaust flames
		if (Pickup.pickupMoreSpeed) {
			// Flame offsets include bulldozerFrame's position so they follow hover lift and shake;
			// the rotation turns the flames to point away from the exhaust for each facing.
			switch (this.facing) {
			case DOWN:
				exhaustFlames.get(0).setRotation(0);
				exhaustFlames.get(1).setRotation(0);
				exhaustFlames.get(0).setPosition(this.position.x+this.bulldozerFrame.position.x-12,this.position.y+this.bulldozerFrame.position.y+60);
				exhaustFlames.get(1).setPosition(this.position.x+this.bulldozerFrame.position.x+13,this.position.y+this.bulldozerFrame.position.y+60);
				break;
			case LEFT:
				exhaustFlames.get(0).setRotation(90);
				exhaustFlames.get(1).setRotation(90);
				exhaustFlames.get(0).setPosition(this.position.x+this.bulldozerFrame.position.x+59,this.position.y+this.bulldozerFrame.position.y+27);
				exhaustFlames.get(1).setPosition(this.position.x+this.bulldozerFrame.position.x+59,this.position.y+this.bulldozerFrame.position.y+16);
				break;
			case UP:
				exhaustFlames.get(0).setRotation(180);
				exhaustFlames.get(1).setRotation(180);
				exhaustFlames.get(0).setPosition(this.position.x+this.bulldozerFrame.position.x-15,this.position.y+this.bulldozerFrame.position.y-35);
				exhaustFlames.get(1).setPosition(this.position.x+this.bulldozerFrame.position.x+14,this.position.y+this.bulldozerFrame.position.y-35);
				break;
			case RIGHT:
				exhaustFlames.get(0).setRotation(270);
				exhaustFlames.get(1).setRotation(270);
				exhaustFlames.get(0).setPosition(this.position.x+this.bulldozerFrame.position.x-59,this.position.y+this.bulldozerFrame.position.y+27);
				exhaustFlames.get(1).setPosition(this.position.x+this.bulldozerFrame.position.x-59,this.position.y+this.bulldozerFrame.position.y+16);
				break;
			}
		}
		
		if (Pickup.pickupHoverDozer) {
			switch (this.facing) {
			case DOWN:
				// Only the first smoke system is placed per facing; the other three copy its
				// anchor and position below.
				HoverSmoke[0][0].setAnchorPoint(bulldozerFrame.anchorPoint());
				HoverSmoke[0][0].setPosition(30, 5);
				break;
			case LEFT:
				HoverSmoke[0][0].setAnchorPoint(bulldozerFrame.anchorPoint());
				HoverSmoke[0][0].setPosition(70, 25);
				break;
			case UP:
				HoverSmoke[0][0].setAnchorPoint(bulldozerFrame.anchorPoint());
				HoverSmoke[0][0].setPosition(40, 35);
				break;
			case RIGHT:
				HoverSmoke[0][0].setAnchorPoint(bulldozerFrame.anchorPoint());
				HoverSmoke[0][0].setPosition(60, 25);
				break;
			}

			HoverSmoke[0][1].setAnchorPoint(HoverSmoke[0][0].anchorPoint());
			HoverSmoke[1][0].setAnchorPoint(HoverSmoke[0][0].anchorPoint());
			HoverSmoke[1][1].setAnchorPoint(HoverSmoke[0][0].anchorPoint());
			
			HoverSmoke[0][1].setPosition(HoverSmoke[0][0].position);
			HoverSmoke[1][0].setPosition(HoverSmoke[0][0].position);
			HoverSmoke[1][1].setPosition(HoverSmoke[0][0].position);
			
			// Visibility of the first system tracks the on/off state of all four, so reset and
			// stop run only on a change, not every frame.
			if (HoverSmoke[0][0].visible() == false) {
				HoverSmoke[0][0].setVisible(true);
				HoverSmoke[0][1].setVisible(true);
				HoverSmoke[1][0].setVisible(true);
				HoverSmoke[1][1].setVisible(true);
				HoverSmoke[0][0].resetSystem();
				HoverSmoke[0][1].resetSystem(); 
				HoverSmoke[1][0].resetSystem();
				HoverSmoke[1][1].resetSystem();
			}
		} else {
			if (HoverSmoke[0][0].visible() == true) {
				HoverSmoke[0][0].setVisible(false);
				HoverSmoke[0][1].setVisible(false);
				HoverSmoke[1][0].setVisible(false);
				HoverSmoke[1][1].setVisible(false);
				HoverSmoke[0][0].stopSystem();
				HoverSmoke[0][1].stopSystem(); 
				HoverSmoke[1][0].stopSystem();
				HoverSmoke[1][1].stopSystem();
			}
		}
		
		
		// fumeSpawnDelay is chosen at the end of the previous frame, so a change of speed affects
		// spawning from the next frame on.
		if (this.fumeTime > fumeSpawnDelay)
		{
			
			
			// The timer is reset, not reduced by the delay, so leftover time is dropped.
			fumeTime = 0.0f;
			
			// Checking one fume stands for the whole pool: with the speed pickup fumes hide and
			// flames show, without it the reverse, and each swap happens once.
			if (Pickup.pickupMoreSpeed) {
				if (exhaustFumes.get(0).visible()) {
					for (ExhaustFume fume: exhaustFumes) {
						fume.setVisible(false);
					}
					for (CCSprite sprite: exhaustFlames) {
						sprite.setVisible(true);
					}
				}
				
			} else {
				if (exhaustFumes.get(0).visible() == false) {
					for (ExhaustFume fume: exhaustFumes) {
						fume.setVisible(true);
					}
					for (CCSprite sprite: exhaustFlames) {
						sprite.setVisible(false);
					}
				}
			}
			
			// get next fume particle
			ExhaustFume fume1 = exhaustFumes.get(fumesCounter);
			this.fumesCounter++; 
			ExhaustFume fume2 = exhaustFumes.get(fumesCounter);
			this.fumesCounter++;
			// Two fumes are taken per spawn; with 20 in the pool the counter runs 0, 2, ..., 18
			// and wraps to 0, so the pair never runs past the end.
			if (this.fumesCounter >= exhaustFumes.size()) this.fumesCounter = 0;
			
			// update position of exhaust fume
			switch (facing) {
			// Fumes start at the exhaust pipes for the current facing, offset by bulldozerFrame so
			// they follow hover lift and shake.
			case DOWN:
				fume1.setPosition(this.position.x+this.bulldozerFrame.position.x-12,this.position.y+this.bulldozerFrame.position.y+45);
				fume2.setPosition(this.position.x+this.bulldozerFrame.position.x+13,this.position.y+this.bulldozerFrame.position.y+45);
				break;
			case LEFT:
				fume1.setPosition(this.position.x+this.bulldozerFrame.position.x+54,this.position.y+this.bulldozerFrame.position.y+27);
				fume2.setPosition(this.position.x+this.bulldozerFrame.position.x+54,this.position.y+this.bulldozerFrame.position.y+16);
				break;
			case UP:
				fume1.setPosition(this.position.x+this.bulldozerFrame.position.x-15,this.position.y+this.bulldozerFrame.position.y-30);
				fume2.setPosition(this.position.x+this.bulldozerFrame.position.x+14,this.position.y+this.bulldozerFrame.position.y-30);
				break;
			case RIGHT:
				fume1.setPosition(this.position.x+this.bulldozerFrame.position.x-54,this.position.y+this.bulldozerFrame.position.y+27);
				fume2.setPosition(this.position.x+this.bulldozerFrame.position.x-54,this.position.y+this.bulldozerFrame.position.y+16);
				break;
			}
			
			// Fumes or flames go one above the dozer; previousZorder is shared by both paths, so
			// reordering only happens when the dozer's z has changed since the last reorder.
			int currentZorder = this.zOrder()+1;
			if (Pickup.pickupMoreSpeed) {
				if (previousZorder != currentZorder) {
					GameScene.getInstance().getObjectLayer().reorderChild(exhaustFlames.get(1), currentZorder);
					GameScene.getInstance().getObjectLayer().reorderChild(exhaustFlames.get(0), currentZorder);
					previousZorder = currentZorder;
				}
			} else {
				if (previousZorder != currentZorder) {
					GameScene.getInstance().getObjectLayer().reorderChild(fume1, currentZorder);
					GameScene.getInstance().getObjectLayer().reorderChild(fume2, currentZorder);
					previousZorder = currentZorder;
				}
			}
			
			// and finally call action
			fume1.startAction();
			// Both fumes restart their own action from their new position.
			fume2.startAction();
		}
		
		// correct agitation and fume speed
		if (!this.movement.equals(Movement.NONE)) {
			// Holding a direction at under 1.5 on both axes gives the medium cycle; faster driving
			// gives the fast one; with no key held it is slow. Reverse keeps the cycle but raises
			// drift speed to 80.
			if (Math.abs(speedX) <1.5 && Math.abs(speedY) <1.5) {
				fumeSpawnDelay = FUME_SPAWN_CYCLE_MEDIUM;
				fumeSpeed = FUME_SPEED_MEDIUM;
			} else {
				fumeSpawnDelay = FUME_SPAWN_CYCLE_FAST;
				fumeSpeed = FUME_SPEED_FAST;
			}
			
			if (this.isIntoReverse){
				fumeSpeed = FUME_SPEED_REVERSE;
			}
		} else {
			fumeSpawnDelay = FUME_SPAWN_CYCLE_SLOW;
			fumeSpeed = FUME_SPEED_SLOW;
		}
		
		// Sideways facings add an upward drift of one tenth of the main speed, e.g. 4 px per
		// second at fume speed 40.
		float fumeSpeedY = fumeSpeed * .1f;
		// update exhaust fumes
		for (ExhaustFume fume:exhaustFumes) {
			// Every fume drifts away from the exhaust each frame in the direction set by the
			// current facing, including fumes launched under an earlier facing.
			switch (this.facing) {
			case DOWN:
				fume.setPosition(fume.position.x, fume.position.y+fumeSpeed*dt);
				break;
			case LEFT:
				fume.setPosition(fume.position.x+fumeSpeed*dt, fume.position.y+fumeSpeedY*dt);
				break;
			case RIGHT:
				fume.setPosition(fume.position.x-fumeSpeed*dt, fume.position.y+fumeSpeedY*dt);
				break;
			case UP:
				fume.setPosition(fume.position.x, fume.position.y-fumeSpeed*dt);
				break;
			}
		}
		
		
	}
	/**
	 * Fills the pool of 20 fumes and adds them to the layer; their visibility is set later by
	 * updateExhaustFumes.
	 */
	private void initExhaustFumesAnimation() {
		exhaustFumes = new Vector<ExhaustFume>();
		for (int i = 0; i < FUMES_IN_VECTOR; i++) {
			ExhaustFume fume = new ExhaustFume();
			this.exhaustFumes.add(fume);
			parent.addChild(fume);
		}
	}
	
	/**
	 * Resets the images to frame 0 for the new facing, moves the old rendered direction into
	 * lastMovementDirection, lays a double treadmark when the direction changes, clears the
	 * rotating-sound flag and notifies the extensions. facing holds one value, so only one branch
	 * runs.
	 */
	private void setBulldozerDisplayFrame() 
	{
		if(facing.equals(Movement.DOWN))
		{
			String positionString = "bulldozer_1_down_"+0+".png";
			bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			positionString = "bulldozer_1_down_xray_"+0+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			// lastMovementDirection is updated before currentMovementDirection, which
			// placeTreadmarks then reads when placing the vertical mark.
			this.lastMovementDirection = this.currentMovementDirection;
			this.currentMovementDirection = Movement.DOWN;
			if(this.lastMovementDirection != Movement.DOWN) {
				this.placeTreadmarks(TREADMARK_BOTH);
			}
			this.rotatingSoundWasPlayed = false;
		}
		if(facing.equals(Movement.LEFT))
		{
			String positionString = "bulldozer_1_left_"+0+".png";
			bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			positionString = "bulldozer_1_left_xray_"+0+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			this.lastMovementDirection = this.currentMovementDirection;
			this.currentMovementDirection = Movement.LEFT;
			if(this.lastMovementDirection != Movement.LEFT) {
				this.placeTreadmarks(TREADMARK_BOTH);
			}
			// LEFT clears the mirror that RIGHT sets.
			bulldozerFrame.setScaleX(1.0f);
			xRayFrame.setScaleX(1.0f);
			this.rotatingSoundWasPlayed = false;
		}
		if(facing.equals(Movement.RIGHT))
		{
			String positionString = "bulldozer_1_left_"+0+".png";
			bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			positionString = "bulldozer_1_left_xray_"+0+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			this.lastMovementDirection = this.currentMovementDirection;
			this.currentMovementDirection = Movement.RIGHT;
			if(this.lastMovementDirection != Movement.RIGHT) {
				this.placeTreadmarks(TREADMARK_BOTH);
			}
			// RIGHT shows the left images mirrored, matching updateBulldozerAnimationRight.
			bulldozerFrame.setScaleX(-1.0f);
			xRayFrame.setScaleX(-1.0f);
			this.rotatingSoundWasPlayed = false;
		}
		if(facing.equals(Movement.UP))
		{
			String positionString = "bulldozer_1_up_"+0+".png";
			bulldozerFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			positionString = "bulldozer_1_up_xray_"+0+".png";
			xRayFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(positionString));
			this.lastMovementDirection = this.currentMovementDirection;
			this.currentMovementDirection = Movement.UP;
			if(this.lastMovementDirection != Movement.UP) {
				this.placeTreadmarks(TREADMARK_BOTH);
			}
			this.rotatingSoundWasPlayed = false;
		}
			
		// Runs for every call, including redraws where the facing did not change.
		BulldozerExtensions.onChangedFacing(this);
		
	}

	public Movement getCurrentMovementDirection() {
		return currentMovementDirection;
	}

	public CCSprite getBulldozerFrame() {
		return bulldozerFrame;
	}

	/**
	 * Static, so it returns the last z written by any Bulldozer, not per instance.
	 */
	public static int getZOrder() {
		return zOrder;
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Returns the live ring array, not a copy, so changes by callers affect what placeTreadmarks
	 * reuses.
	 */
	public CCSprite[] getTreadmarks() {
		return treadmarks;
	}
	
	/**
	 * Overrides only to call the superclass; z bookkeeping stays in the base class.
	 */
	@Override
	public void _setZOrder(int z) {
		super._setZOrder(z);
	}

	/**
	 * Returns the signed speed on the held axis: negative for LEFT and DOWN, and 0 whenever no key
	 * is held, even while coasting.
	 */
	public float getSpeed() {
		switch (this.movement) {
		case DOWN:
		case UP:
			return speedY;
		case RIGHT:
		case LEFT:
			return speedX;
		default:
			return 0f;
		}
	}

	/**
	 * Sets the clock used by handleHoverDozer; setting 0 restarts the climb phase.
	 */
	public void setHoverTimer(float f) {
		this.hoverTimer = f;
	}
}

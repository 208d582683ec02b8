package com.hg.bulldozer.objects;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;

/**
 * Explosion animation of a single explosion part. Updates its own data and the animation. One
 * single object of this type is one part of a total explosion which get formed from many single
 * parts. Each single part has it's own position and its own animation.
 */
public class ExplosionPart extends CCSprite {

	/** All animation frames for one explosion part. */
	private static ArrayList<CCSpriteFrame> explodeFramesBig = new ArrayList<CCSpriteFrame>();
	/**
	 * These frame lists are static, shared by all parts, and filled only once.
	 */
	private static ArrayList<CCSpriteFrame> explodeFramesMedium = new ArrayList<CCSpriteFrame>();
	private static ArrayList<CCSpriteFrame> explodeFramesSmall = new ArrayList<CCSpriteFrame>();
	/** Stores the size of a specific explosion part. */
	public static int size = 0;
	/** Explosion animation for one of three different explosion part sizes. */
	private CCActionInterval.CCAnimate explosion;
	/** Random value used for the animation duration and the position of this explosion part. */
	private float randomSeed = 0;
	/** Helper variable to ensure the selfoverwritten explodeFrames... array get only initialized once. */
	private static boolean arrayListsInitialized = false;

	/** The minimum duration for the explosion animations. */
	public static float explosionMinDuration = 0.8f;
	/** The maximum duration for the explosion animations. */
	public static float explosionMaxDuration = 1.2f;

	/**
	 * Constructor. Initiates itself with an empty frame, sets the _randomSeed, calls fillArray()
	 * and initAnimation().
	 */
	public ExplosionPart() {
		initWithSpriteFrame(Tb.getEmptyFrame());
		// Lies in 0..1 and sets both this part's duration and its distance from the centre.
		randomSeed = Tb.rand.nextFloat();

		// Must run before initAnimation, which divides by the frame list sizes.
		fillArray();
		initAnimation();
	}

	/**
	 * Inits the explosion animation by creating a random explosion animation from one of three
	 * different sizes.
	 */
	private void initAnimation() {
		// randomly select an explosion animation
		switch (Tb.rand.nextInt(3)) {
		// set big explosion animation and size
		case 0:
			// Total duration is 0.8 to 1.2 seconds, spread over 9 frames. For example, seed 0.5
			// gives 1.0 seconds, about 0.111 seconds per frame.
			explosion = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
					CCAnimation.animationWithFrames(CCAnimation.class, explodeFramesBig,
					(randomSeed * (explosionMaxDuration - explosionMinDuration) + explosionMinDuration)
							/ (float)explodeFramesBig.size()));
			// size is static, so each new part overwrites it. ExplosionFX copies it right after
			// construction.
			size = 0;
			break;
		// set medium explosion animation and size
		case 1:
			explosion = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
					CCAnimation.animationWithFrames(CCAnimation.class, explodeFramesMedium,
					(randomSeed * (explosionMaxDuration - explosionMinDuration) + explosionMinDuration)
							/ (float)explodeFramesMedium.size()));
			size = 1;
			break;
		// set small explosion animation and size
		case 2:
			explosion = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
					CCAnimation.animationWithFrames(CCAnimation.class, explodeFramesSmall,
					(randomSeed * (explosionMaxDuration - explosionMinDuration) + explosionMinDuration)
							/ (float)explodeFramesSmall.size()));
			size = 2;
			break;
		}
	}

	/**
	 * Getter for the random seed of this specific explosion part.
	 * 
	 * @return random seed between 0 and 1
	 */
	public float getRandomSeed() {
		return randomSeed;
	}

	/**
	 * Getter for the CCAnimate instance of this animation.
	 * 
	 * @return CCAnimate instance holding the animations
	 */
	public CCActionInterval.CCAnimate getAnimation() {
		return explosion;
	}

	/**
	 * Helper method to fill the ArrayListslist of animation frames.
	 */
	private void fillArray() {
		// only fill the arrays if they are not filled yet
		if (!arrayListsInitialized) {
			// fill all three explosion animation frames arraylists
			for (int i = 0; i < 9; i++) {
				// Nine frames per size, numbered 0..8.
				explodeFramesBig.add(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("sfx_explosion_big_" + i + ".png"));
				explodeFramesMedium.add(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("sfx_explosion_medium_" + i + ".png"));
				explodeFramesSmall.add(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("sfx_explosion_small_" + i + ".png"));
			}
			arrayListsInitialized = true;
		}
	}

	/**
	 * Called by the ExplosionFX instance which handles all explosion parts if an explosion gets
	 * started.
	 */
	public void runAnimation() {
		// Reruns the same CCAnimate instance on every explosion.
		this.runAction(explosion);
	}

	@Override
	public void update(float dt) {
		// Each frame scales the offset by (1 + dt), so parts accelerate away from the centre. At
		// 60 fps that is about 1.0167 per frame, which doubles the distance in roughly 0.7
		// seconds. A part at (0,0) never moves.
		setPosition(position.x + position.x * dt, position.y + position.y * dt);
	}
}

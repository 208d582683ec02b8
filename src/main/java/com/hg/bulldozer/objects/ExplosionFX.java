package com.hg.bulldozer.objects;

import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.utils.Tb;

/**
 * Owns 20 ExplosionPart sprites on one controller sprite. startExplosion adds the controller to
 * the object layer, spreads the parts on a ring, and calls cleanup after 4 seconds through
 * CCCallFunc by method name.
 */
public class ExplosionFX extends CCSprite {

	/** CCSprite holding all explosion parts as children. */
	private CCSprite controllSprite;
	/** Stores if animations are running, handled by own update() method. */
	private boolean update = false;
	/** Array holding all explosion parts. Size is 20 parts and max numbers of parts for one explosion. */
	private ExplosionPart[] explosionFramePool = new ExplosionPart[20];
	/** Holds the size for each explosion part. */
	private int[] explosionFramePoolSize = new int[20];
	/** Scale factor for the range of the explosion. */
	private static final int rangeScaleFactor = 3;

	/**
	 * Constructor. Calls the createExplosionFrame() method.
	 */
	public ExplosionFX() {
		createExplosionFrame();
	}

	/**
	 * Creates the controller sprite and adds all explosion parts to it.
	 */
	private void createExplosionFrame() {
		// create a small empty sprite
		controllSprite = CCSprite.spriteWithSpriteFrame(Tb.getEmptyFrame());
		// The constructor does not call init, so the sprite is set up here with an empty frame.
		initWithSpriteFrame(Tb.getEmptyFrame());

		setVisible(true);

		// fill _controllSprite with all explosion parts and
		// mark the amount of all three different sizes of parts
		for (int i = 0; i < explosionFramePool.length; i++) {
			explosionFramePool[i] = new ExplosionPart();
			// ExplosionPart.size is static and holds the size chosen by the part just built, so it
			// must be read right after that constructor.
			explosionFramePoolSize[i] = ExplosionPart.size;
			// The part's size (0..2) is also used as its child tag.
			controllSprite.addChild(explosionFramePool[i], 0, ExplosionPart.size);
		}
	}

	/**
	 * Starts the explosion. Does the following:
	 * <ul>
	 * <li>retrieves the current orientation of the dozer</li>
	 * <li>adjusts the explosion depending on the orientation and dozer position</li>
	 * <li>calculates the range for the explosion parts depending on the blast range</li>
	 * <li>adds a delayed call to cleanup()</li>
	 * <li>loops through the array of explosion parts and calls runAnimation() for each part to start all
	 * explosion animations</li>
	 * <li>sets the update boolean to true</li>
	 * </ul>
	 * 
	 * @param x
	 *            block position coordinates of explosion
	 * @param y
	 *            block position coordinates of explosion
	 * @param range
	 *            blast range of explosion
	 * @param explosiveBox
	 *            true: explosion coming from explosive, false: explosion coming from exploding the dozer
	 */
	public void startExplosion(int x, int y, int range, boolean explosiveBox) {
		// set variables for the new explosion position
		int newPosX = 0;
		// range is integer-divided by 3. For example, range 7 gives factor 2, and any range below
		// 3 gives 0, which puts every part at the controller origin.
		int newPosY = 0;
		// get the factor for explosion blast range
		int factor = range / rangeScaleFactor;

		// explosion triggered by the dozer
		if (!explosiveBox) {
			// switch on the orientation of the dozer to change the position for the explosion
			// to reduce the overlapp with the dozer sprite (this is just for correct layering)
			switch (GameScene.getInstance().getObjectLayer().getMyDozer().facing) {
			// Pixel offsets per dozer facing, added to the block position below.
			case UP:
				newPosX = 15;
				newPosY = 82;
				break;
			case DOWN:
				newPosX = 20;
				newPosY = 23;
				break;
			case LEFT:
				newPosX = -10;
				newPosY = 45;
				break;
			case RIGHT:
				newPosX = 28;
				newPosY = 41;
				break;
			default:
				break;
			}

			// add the controller sprite as child to the main objectlayer with top z-order
			GameScene.getInstance().getObjectLayer().addChild(controllSprite, Integer.MAX_VALUE);

			// set a preliminary controller sprite position
			controllSprite.setPosition(x * 36, y + 26);
		}
		// explosion triggered from explosive object
		else {
			// Explosives sit 60 pixels up and use z-order 1000000 - y * 5000, so rows with larger
			// y draw behind. For example, y = 10 gives 950000. Block coordinates then become
			// pixels at 36 by 26 per block, so block (3,4) lands at (108,164).
			newPosX = 0;
			newPosY = 60;
			// add the controller sprite as child to the main objectlayer, layered by its row
			GameScene.getInstance().getObjectLayer().addChild(controllSprite, 1000000 - y * 5000);
		}

		// set the controller sprite position to the desired position
		controllSprite.setPosition(x * 36 + newPosX, y * 26 + newPosY);
		// set controller sprite visible
		controllSprite.setVisible(true);
		// call cleanup after a delay
		controllSprite.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 4.0f),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "cleanup")));

		// Part i sits at angle i / 20 of a full turn, at radius seed * 18 * factor. For example, i
		// = 5 points along +x, and i = 10 along -y.
		for (int i = 0; i < explosionFramePool.length; i++) {
			// the dozer plays all parts, explosive objects only the parts of size 0
			if (!explosiveBox || (explosiveBox && explosionFramePoolSize[i] == 0)) {
				ExplosionPart explPart = explosionFramePool[i];
				explPart.setPosition(
						(float) (explPart.getRandomSeed() * 36.0f * 0.5f * factor
								* Math.sin(((float)i / explosionFramePool.length) * Math.PI * 2)),
						(float) (explPart.getRandomSeed() * 36.0f * 0.5f * factor
								* Math.cos(((float)i / explosionFramePool.length) * Math.PI * 2)));
				explosionFramePool[i].runAnimation();
			}
		}

		// set update to true to let update() handle explosion parts
		update = true;
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		// if true, loop through all parts and call update for each of them
		if (update) {
			// Once started, every part drifts outward each frame through its own update.
			for (int i = 0; i < explosionFramePool.length; i++) {
				explosionFramePool[i].update(dt);
			}
		}
	}
}

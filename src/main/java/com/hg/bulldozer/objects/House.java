package com.hg.bulldozer.objects;

import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteBatchNode;
import com.hg.android.cocos2d.CCTypes;
import com.hg.bulldozer.scenes.GameScene;

/**
 * Class representing a 'house' object thats to be destroyed. Defined by a rectangle and a stacked
 * amount that gets lowered with a blockkill inside the rectangle.
 */
public class House extends CCNode {

	/** The x-rect-coordinates where this building starts. */
	private int x1 = 0, /** The y-rect-coordinates where this building starts. */
	y1 = 0;
	/** The x-rect-coordinates where this building ends. */
	private int x2 = 0, /** The y-rect-coordinates where this building ends. */
	y2 = 0;
	/** The amount of blocks which are stacked above. */
	public int stackAmount = 0;
	/** The amount of blocks which were stacked above at house start. */
	public int stackAmountStart = 0;
	/** The frame lines. */
	public CCSpriteBatchNode line;
	/** The frame lines that will blink if building is 'done'. */
	public CCSpriteBatchNode lineGlow;
	/** Flag telling that frame can start blinking. */
	public boolean startBlinking = false;

	private float dtCount = 0f;
	private float dtCountMax = 0.1f;
	private int counter = 0;
	public boolean isDeletable = false;
	private boolean housePointsWereShowed = false;

	/**
	 * Create instances through newHouse.
	 */
	private House(int x1, int y1, int x2, int y2, int stackAmount) {
		// grab all the params
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.stackAmount = stackAmount;
		stackAmountStart = stackAmount;

		// create the border line
		line = CCSpriteBatchNode.batchNodeWithFile("tiles parts.png");

		// create the glow line
		lineGlow = CCSpriteBatchNode.batchNodeWithFile("tiles parts.png");
		// The glow stays hidden until updateBlinking toggles it.
		lineGlow.setVisible(false);
	}

	public static House newHouse(int x1, int y1, int x2, int y2, int stackAmount) {
		return new House(x1, y1, x2, y2, stackAmount);
	}

	/**
	 * Checks the position of the current building.
	 * 
	 * @param x
	 * @param y
	 * @return true = is in, false = is out
	 */
	public boolean inRect(int x, int y) {
		// Bounds are exclusive. For example, rect (0,0,4,4) contains only x and y from 1 to 3.
		return (x > x1 && x < x2 && y > y1 && y < y2);
	}

	/**
	 * Did we clear enough space?
	 * 
	 * @return true = enough space, false = keep digging
	 */
	public boolean cleared() {
		return (stackAmount <= 0 ? true : false);
	}

	/**
	 * Lower the amount of stacked items above.
	 */
	public void lowerStackAmount() {
		stackAmount--;
		// check if we destroyed the last one that was stacked
		if (stackAmount <= 0 && !startBlinking) {
			// inform the backgroundlayer that a houseobject needs to be updated
			GameScene.getInstance().getBackgroundLayer().housesUpdate.add(this);
			// Moves this house from the active list to the update list of the background layer.
			GameScene.getInstance().getBackgroundLayer().houses.remove(this);

			showHousePoints();
		}
	}

	/**
	 * Update the blinking lines.
	 * 
	 * @param dt
	 */
	public void updateBlinking(float dt) {
		// if we have a 'big enough' dtCount
		if (dtCount >= dtCountMax) {
			// invert the actual state
			lineGlow.setVisible(!lineGlow.visible());
			// reset
			dtCount = 0;
			counter++;
		} else {
			// update the dtCount
			dtCount += dt;
		}
		// After 16 toggles, which is about 1.6 seconds or more, the house is marked for removal
		// with its glow left off.
		if (counter > 15) {
			// tell the background layer we have to remove this one
			isDeletable = true;
			if (lineGlow.visible()) {
				// remove lineglow
				lineGlow.setVisible(false);
			}
		}

	}

	/**
	 * Shows the addition to the score by completing this building.
	 */
	public void showHousePoints() {
		// don't show the housepoints twice
		if (!housePointsWereShowed) {
			// Scores 25 per stacked block at start. For example, a stack of 4 gives +100.
			int sumOfAllStacks = stackAmountStart * 25;
			// Centre in block units, using integer division. For example, rect (1,1,6,4) gives
			// (3,2), which is pixel (108,52).
			int positionX = (x2 - x1) / 2 + x1;
			int positionY = (y2 - y1) / 2 + y1;
			// inform score system to add the kill points
			GameScene.getInstance().getHudLayer().score.addHouseScore(sumOfAllStacks);

			housePointsLabel = CCLabelAtlas
					.labelWithString(CCLabelAtlas.class, "+" + sumOfAllStacks, "hud_numbers.png", 14, 22, '0');
			housePointsLabel.setScale(2f);
			// added without a tag to the objectlayer with top z-order
			GameScene.getInstance().getObjectLayer()
					.addChild(housePointsLabel, Integer.MAX_VALUE);
			housePointsLabel.setColor(new CCTypes.ccColor3B(255, 232, 58));
			housePointsLabel.setAnchorPoint(0.5f, 0.5f);
			housePointsLabel.setPosition(positionX * 36,
					positionY * 26);
			// The label fades in over 0.1 seconds, rises 100 pixels over 1 second, then
			// "removeLabel" is called by name.
			housePointsLabel.setOpacity(0);

			housePointsLabel.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.1f),
					CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1f, 0f, 100f),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "removeLabel")));

			// set bool to true, so that it doesn't get called
			// a second time
			housePointsWereShowed = true;
		}
	}

	/**
	 * Removes the house points label.
	 */
	public void removeLabel() {
		// Reached only through the CCCallFunc above, after housePointsLabel has been set.
		housePointsLabel.removeFromParentAndCleanup(true);
	}

	/**
	 * The label showing the house points.
	 */
	private CCLabelAtlas housePointsLabel;

}

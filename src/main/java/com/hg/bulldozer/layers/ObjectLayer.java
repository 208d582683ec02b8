package com.hg.bulldozer.layers;

import android.os.Message;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteBatchNode;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.R;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.objects.Audience;
import com.hg.bulldozer.objects.Block;
import com.hg.bulldozer.objects.BlockStack;
import com.hg.bulldozer.objects.Bulldozer;
import com.hg.bulldozer.objects.DecoBuilder;
import com.hg.bulldozer.objects.House;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BuildingInfo;
import com.hg.bulldozer.utils.BuildingSizeComparator;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.Label;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

/**
 * This Layer displays all Objects that can be destroyed or collected,
 * all Objects that the player has to avoid and everything that is
 * needed for the Player-Character to function properly (e.g. armageddon signs,
 * exclamation marks, ...) <br>
 * <br>
 * Also allows querying the game map for contents.
 * 
 */
public class ObjectLayer extends CCLayer implements GameEventReceiver {

	/** Y - Coordinate of dimension arrays **/
	private static final int Y = 1;
	/** X - Coordinate of dimension arrays **/
	private static final int X = 0;
	/** if arrays have a Z dimenstion: its 2, always**/
	private static final int Z = 2;

	public boolean updateScenery = false;

	/** base z-order of the block rows */
	public static final int Z_GAMEOBJECTS = 1000000;

	/** Z - value at which the bulldozer is drawn on the xray mechanic */
	public static final int Z_XRAY_BULLDOZER = Integer.MAX_VALUE;

	public static final int Z_VALUE_DECORATION = 1;

	/** the sides on which the audience is drawn */
	private static final int AUDI_RIGHT = 1, AUDI_UP = 0, AUDI_DOWN = 2, AUDI_LEFT = 3;

	/** the flag for the grand explo effect */
	public static boolean grandExplosion = false;

	/** the flag for the armageddon effect */
	public static boolean isArmageddon = false;

	/** the tutorial or level pickups the player selected */
	public static Vector<Integer> selectedPickupsFromMenu = new Vector<Integer>();

	/** the size of the level */
	public static int levelsizeX = 0, levelsizeY = 0, levelsizeZ = 0;
	
	/** where one can place pickups. x,y,z. z allows pickups to be placed on blocks */
	public Vector<float[]> availablePickupPlaces;

	/**
	 * bool array telling whether there are gameobjects on the position's coordinates
	 */
	public static boolean[][] freeSpace;

	/** the bulldozer controlled by the player */
	private Bulldozer myDozer;

	/** the singleton instance of the ObjectLayer */
	private static ObjectLayer sharedInstance;

	/** the parent scene of the ObjectLayer */
	private GameScene parent;

	/** the keys of all buildings available for the map */
	private static ArrayList<String> buildingKeys = new ArrayList<String>();

	/** the borders of the fenced play area */
	public static int borderLeft = 0, borderRight = 0, borderUp = 0, borderDown = 0;

	/** how many houses were placed on the level */
	private static int buildHouses = 0;

	/** internal stack structure */
	public BlockStack[][] blockStackMap;

	/** * the central explosion sprite */
	public CCSprite centralExplosion;

	/** the corresponding frame */
	public CCSprite centralExplosionFrame;

	/** * the surrounding explosions */
	public CCSprite[] middleExplosion = new CCSprite[8];
	
	public CCSpriteBatchNode dozerFumes;

	/** * the second level of surrounding explosions */
	public CCSprite[] outsideExplosion = new CCSprite[16];

	/** list of all active stacks in need of update, stacks are childs of ObjectLayer */
	public Vector<BlockStack> activeStacks = new Vector<BlockStack>();

	public static int counter = 0;

	public static int tournamentProgress = 0;

	/** flag indicating if RoundEnd-Method was already called for this game */
	public boolean hasEnded = false;

	/** allows a minimum build distance to the level border */
	public int minDistanceToBorder = 1;

	/** one node per row of the map, holding the block stacks of that row */
	private ArrayList<CCNode> subDivision = new ArrayList<CCNode>();

	/** PNG Labels needed in the ObjectLayer */
	@SuppressWarnings("rawtypes")
	public Label[] labels = new Label[3];

	/** audience below the play area, left half **/
	public CCSpriteBatchNode audience_lowerL;

	/** audience below the play area, right half **/
	public CCSpriteBatchNode audience_lowerR;

	/** # of F I R E B A L L S **/
	public int activeFireballs = 0;

	/** audience right of the play area, upper half **/
	public CCSpriteBatchNode audience_rightU;

	/** audience right of the play area, lower half **/
	public CCSpriteBatchNode audience_rightD;

	/** audience left of the play area, upper half **/
	public CCSpriteBatchNode audience_leftU;

	/** audience left of the play area, lower half **/
	public CCSpriteBatchNode audience_leftD;

	/** audience above the play area, left half **/
	public CCSpriteBatchNode audience_upperL;

	/** audience above the play area, right half **/
	public CCSpriteBatchNode audience_upperR;

	/** the function that creates a new instance of the ObjectLayer singleton and adds it to
	 * its parent scene
	 * 
	 * @param parentScene
	 *            the parent scene to put the ObjectLayer in
	 * @return the new instance */
	public static ObjectLayer createObjectLayer(GameScene parentScene) {
		return new ObjectLayer(parentScene);
	}

	/** returns the GameScene which owns this ObjectLayer */
	public GameScene getParent() {
		return parent;
	}

	/** whether the house creation process is finished or not */
	private static boolean isHouseReady = false;

	/** time from fireball sound to explosion */
	private static final float waitForArmageddonDt = 0.5f;

	/** determines the reset point of the explosion timer */
	private static final float exploResetPointZero = 0.0f;

	/** number of existing ObjectLayer instances */
	public static int numberOfExistingInstances = 0;

	@Override
	protected void finalize() throws Throwable {
		// Together with the constructor, this counts instances created and not yet collected.
		synchronized (ObjectLayer.class) { numberOfExistingInstances--; }
		super.finalize();
	};

	private ObjectLayer(GameScene parentScene) {
		parent = parentScene;

		init();

		// The assert only runs when assertions are enabled.
		assert(sharedInstance == null): "Attempted to allocate a second instance of a singleton.";
		synchronized (ObjectLayer.class) { numberOfExistingInstances++; }
	}

	/** variables for computation of visibility */
	private int rightBorder = 0, leftBorder = 0, topBorder = 0, bottomBorder = 0, oldRightBorder = 0,
			oldLeftBorder = 0, oldTopBorder = 0, oldBottomBorder = 0;
	
	// Visibility start: we show an offset, because we have 100% screen usage and need to display additional planes
	// so blocks that are down there are shown as well in certain cases
	private static final int VISIBILITY_OFFSET = 1;

	/**
	 * this will check all blocks that are know to have start visibility range off-screen 
	 */
	public static final int VISIBILITY_DOWN_CHECK_OFFSET = 12;
	public void initVisibility() {
		// One grid cell is 36 px wide and 26 px high. Example: position.x = -360 and Tb.w = 720
		// give leftBorder 9 and rightBorder 33.
		rightBorder = (int) (((-(position.x) + Tb.w) / 36.0f)
				+ VISIBILITY_OFFSET + 2);
		topBorder = (int) (((-(position.y) + Tb.h) / 26.0f) + VISIBILITY_OFFSET);

		leftBorder = (int) (((-(position.x)) / 36.0f) - VISIBILITY_OFFSET);
		// Twelve extra rows below the screen are included, because tall stacks standing lower on
		// the map can reach up into view.
		bottomBorder = (int) ((-((position.y)) / 26.0f) - VISIBILITY_OFFSET
				- VISIBILITY_DOWN_CHECK_OFFSET);

		for (int x = leftBorder; x <= rightBorder; x++)
			for (int y = bottomBorder; y <= topBorder; y++) {
				// Borders can lie outside the map at its edges, so every index is checked before
				// use.
				if (x > 0 && y > 0 && x < blockStackMap.length && y < blockStackMap[x].length)
					blockStackMap[x][y].setVisible(true);
			}
		// Set all audiance-animations to visible
		audience_lowerL.setVisible(true);
		audience_lowerR.setVisible(true);
		audience_rightD.setVisible(true);
		audience_rightU.setVisible(true);
		audience_leftD.setVisible(true);
		audience_leftU.setVisible(true);
		audience_upperL.setVisible(true);
		audience_upperR.setVisible(true);
	}

	/** visibility handling the CPU way: calculate the block stacks that must be visible. then
	 * display them */
	@SuppressWarnings("unused")
	public void updateVisibility() {
		// store old values
		oldRightBorder = rightBorder;
		oldTopBorder = topBorder;
		oldLeftBorder = leftBorder;
		oldBottomBorder = bottomBorder;

		// Top and bottom get two rows of margin here, against one in initVisibility.
		topBorder = (int) (((-(position.y) + Tb.h) / 26.0f)
				+ VISIBILITY_OFFSET + VISIBILITY_OFFSET);
		bottomBorder = (int) ((-((position.y)) / 26.0f) - VISIBILITY_OFFSET - VISIBILITY_OFFSET);
		leftBorder = (int) (((-(position.x)) / 36.0f) - VISIBILITY_OFFSET);
		rightBorder = (int) (((-(position.x) + Tb.w) / 36.0f)
				+ VISIBILITY_OFFSET + 2);

		// Rows just below the old bottom border stay visible only while their top edge, (positionY
		// + height + 1) × 26, still reaches above the screen's bottom.
		for (int x = leftBorder; x <= rightBorder; x++)
			for (int y = oldBottomBorder; y > oldBottomBorder - VISIBILITY_DOWN_CHECK_OFFSET; y--) {
				if (y > 0 && x >= 0 && x < blockStackMap.length) {
					BlockStack curStack = blockStackMap[x][y];
					curStack.setVisible((curStack.positionY + curStack.height + 1)
							* 26.0f > -(position.y));
				}
			}

		for (int x = leftBorder; x <= rightBorder; x++)
			for (int y = bottomBorder; y <= topBorder; y++) {
				if (x > 0 && y > 0 && x < blockStackMap.length && y < blockStackMap[0].length) {

					// convert grid coordinates to pixel positions;
					BlockStack currentStack = blockStackMap[x][y];

					// we always need the frontal block
					// we need 1 px offset to avoid flickering.
					float tempHight = -2.0f;

					if (!currentStack.isCorrupted) {
						currentStack
								.setVisible(!((currentStack.positionY + tempHight)
										* 26.0f > -(position.y)
										+ Tb.h));
					} else {
						// A corrupted stack is judged per block. Each block is tested at the
						// height of the blocks below it, and force-hidden blocks neither show nor
						// add height.
						for (int z = 0; z < currentStack.blocks.size(); z++) {
							Block block = currentStack.blocks.get(z);
							if (!block.getForceInvis()) {
								block.setVisible(!((currentStack.positionY + tempHight)
										* 26.0f > -(position.y)
										+ Tb.h));

								// Each counted block lifts the next test by its height less a
								// quarter level.
								tempHight += block.height - 0.25f;
							}
						}
					}
				}
			}

		// After a horizontal scroll, only the columns between the old and new border change. They
		// are shown when the border moved outward and hidden when it moved inward.
		if (oldRightBorder != rightBorder || oldLeftBorder != leftBorder) {
			boolean setvis = (oldLeftBorder > leftBorder) ? true : false;

			int start = setvis ? leftBorder : oldLeftBorder;
			int end = setvis ? oldLeftBorder : leftBorder;

			for (int x = start; x < end; x++)
				for (int y = oldBottomBorder; y < topBorder; y++) {
					if (x > 0 && y > 0 && y < blockStackMap[0].length && x < blockStackMap.length)
						blockStackMap[x][y].setVisible(setvis);
				}

			setvis = (oldRightBorder < rightBorder) ? true : false;

			start = setvis ? oldRightBorder : rightBorder;
			end = setvis ? rightBorder : oldRightBorder;

			for (int x = start; x < end; x++)
				for (int y = oldBottomBorder; y < topBorder; y++) {
					if (x > 0 && y > 0 && y < blockStackMap[0].length && x < blockStackMap.length)
						blockStackMap[x][y].setVisible(setvis);
				}
		}

		if (oldTopBorder != topBorder || oldBottomBorder != bottomBorder) {
			boolean setvis = (oldTopBorder < topBorder) ? true : false;

			int start = setvis ? oldTopBorder : topBorder;
			int end = setvis ? topBorder : oldTopBorder;

			// Here x walks rows and y walks columns, which is why the map is indexed [y][x].
			for (int x = start; x < end; x++)
				for (int y = oldLeftBorder; y < rightBorder; y++) {
					if (x > 0 && y > 0 && x < blockStackMap[0].length && y < blockStackMap.length)
						blockStackMap[y][x].setVisible(setvis);
				}
		}

		{
			
			// Audience strips are hidden and their animations paused when their border is
			// off-screen. Only the L, D or U half is tested, so both halves of a side must always
			// be switched together.
			if ((((position.y) / 26.0f) + borderDown + 1) < (0)) {
				if (audience_lowerL.visible()) {
					audience_lowerL.setVisible(false);
					audience_lowerL.pauseSchedulerAndActions();
					audience_lowerR.setVisible(false);
					audience_lowerR.pauseSchedulerAndActions();
				}
			} else {
				if (!audience_lowerL.visible()) {
					audience_lowerL.setVisible(true);
					audience_lowerL.resumeSchedulerAndActions();
					audience_lowerR.setVisible(true);
					audience_lowerR.resumeSchedulerAndActions();
				}
			}

			if (((position.y / 26.0f) + borderUp - 1) > (Tb.h / 26.0f)) {
				if (audience_upperL.visible()) {
					audience_upperL.setVisible(false);
					audience_upperL.pauseSchedulerAndActions();
					audience_upperR.setVisible(false);
					audience_upperR.pauseSchedulerAndActions();
				}
			} else {
				if (!audience_upperL.visible()) {
					audience_upperL.setVisible(true);
					audience_upperL.resumeSchedulerAndActions();
					audience_upperR.setVisible(true);
					audience_upperR.resumeSchedulerAndActions();
				}
			}

			if (((position.x / 36.0f) + borderLeft + 1) < (0)) {
				if (audience_leftD.visible()) {
					audience_leftD.setVisible(false);
					audience_leftD.pauseSchedulerAndActions();
					audience_leftU.setVisible(false);
					audience_leftU.pauseSchedulerAndActions();
				}
			} else {
				if (!audience_leftD.visible()) {
					audience_leftD.setVisible(true);
					audience_leftD.resumeSchedulerAndActions();
					audience_leftU.setVisible(true);
					audience_leftU.resumeSchedulerAndActions();
				}
			}

			if (((position.x / 36.0f) + borderRight - 1) > (Tb.w / 36.0f)) {
				if (audience_rightD.visible()) {
					audience_rightD.setVisible(false);
					audience_rightD.pauseSchedulerAndActions();
					audience_rightU.setVisible(false);
					audience_rightU.pauseSchedulerAndActions();
				}
			} else {
				if (!audience_rightD.visible()) {
					audience_rightD.setVisible(true);
					audience_rightD.resumeSchedulerAndActions();
					audience_rightU.setVisible(true);
					audience_rightU.resumeSchedulerAndActions();
				}

			}
		}
	}

	public void updateVisibility(BlockStack stack) {
	}


	/**
	 * a helper that will trigger that the fire work animation.
	 * is only called for the visible blocks. 
	 */
	public void startFireWork() {
		for (int i = leftBorder; i < rightBorder; i++) {
			for (int j = bottomBorder; j < topBorder; j++) {
				if (i > 0 && i < blockStackMap.length)
					if (j > 0 && j < blockStackMap[0].length) {
						if (blockStackMap[i][j].blocks.size() > 0) {
							if (blockStackMap[i][j].blocks.get(0).isFirework) {
								blockStackMap[i][j].blocks.get(0).showFireWork();
							}
						}
					}
			}
		}
	}

	/** drops the reference to the stack map */
	private void cleanStacks() {
		for (int x = 0; x < blockStackMap.length; x++) {
			for (int y = 0; y < blockStackMap[0].length; y++) {
			}
		}

		blockStackMap = null;
	}

	@Override
	public void cleanup() {
		centralExplosion = null;
		blockStackMap = null;
		// freeSpace is static, so clearing it here affects every user until the next load.
		freeSpace = null;

		blockStackMap = null;
		sharedInstance = null;

		parent = null;

		Block.clearParticleSystem();

		stopAllActions();
		unscheduleAllSelectors();
		removeAllChildrenWithCleanup(true);

		// The layer unregisters so the dispatcher stops delivering pause events to a torn-down
		// layer.
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
	}

	/** performs additional initialization operations after the instance is completely
	 * created */
	@Override
	@SuppressWarnings("rawtypes")
	public void init() {
		super.init();

		availablePickupPlaces = new Vector<>();

		dozerFumes = CCSpriteBatchNode.batchNodeWithFile("sfx.png");

		// Lets add our explosion

		centralExplosion = CCSprite.spriteWithFile("empty.png");
		centralExplosion.setAnchorPoint(0.5f, 0.5f);

		centralExplosionFrame = CCSprite.spriteWithFile("empty.png");
		// Children are stacked by z: frame 0, middle ring -1, outer ring -2, so inner explosions
		// cover outer ones.
		centralExplosion.addChild(centralExplosionFrame, 0);

		for (int i = 0; i < middleExplosion.length; i++) {
			middleExplosion[i] = CCSprite.spriteWithFile("empty.png");
			centralExplosion.addChild(middleExplosion[i], -1);
		}

		for (int i = 0; i < outsideExplosion.length; i++) {
			outsideExplosion[i] = CCSprite.spriteWithFile("empty.png");
			centralExplosion.addChild(outsideExplosion[i], -2);
		}

		positionExplosionSprites();

		for (int i = 0; i < labels.length; i++) {
			labels[i] = Label.node(Label.class);
			// Score labels use the highest z so they show above every block row.
			addChild(labels[i], Integer.MAX_VALUE);
		}

		// Only events 4 and 5 are handled in handleEvent. Any other registered event falls into
		// the default case.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 22, 4, 5);

		audience_lowerL = CCSpriteBatchNode.batchNodeWithFile("audience.png");
		audience_lowerR = CCSpriteBatchNode.batchNodeWithFile("audience.png");
		audience_rightU = CCSpriteBatchNode.batchNodeWithFile("audience.png");
		audience_rightD = CCSpriteBatchNode.batchNodeWithFile("audience.png");
		audience_leftU = CCSpriteBatchNode.batchNodeWithFile("audience.png");
		audience_leftD = CCSpriteBatchNode.batchNodeWithFile("audience.png");
		audience_upperL = CCSpriteBatchNode.batchNodeWithFile("audience.png");
		audience_upperR = CCSpriteBatchNode.batchNodeWithFile("audience.png");

		audience_lowerL.setVisible(false);
		audience_lowerR.setVisible(false);
		audience_rightU.setVisible(false);
		audience_rightD.setVisible(false);
		audience_leftU.setVisible(false);
		audience_leftD.setVisible(false);
		audience_upperL.setVisible(false);
		audience_upperR.setVisible(false);

		grandExplosion = false;
		isArmageddon = false;
		blockCount = 0;
		activeFireballs = 0;

		hydrantParticleEffects = new ArrayList<>();

		// The 100 samples match the modulus in checkFramerate.
		framerate = new float[100];
		for (int i = 0; i < 100; i++) {
			framerate[i] = 0;
		}
	}

	private void positionExplosionSprites() {
		int arrayCounterMiddle = 0, arrayCounterOutside = 0;

		// The 5×5 grid, one cell apart (36×26 px), places 16 outer and 8 middle sprites. The array
		// sizes must stay 16 and 8 or the counters run past the end. The centre lands at offset
		// (0,0).
		for (int y = -2; y <= 2; y++) {
			for (int x = -2; x <= 2; x++) {
				if (Math.abs(y) == 2) {
					outsideExplosion[arrayCounterOutside++].setPosition(
							x * 36,
							y * 26);
					continue;
				}
				if (Math.abs(y) == 1) {
					if (Math.abs(x) == 2) {
						outsideExplosion[arrayCounterOutside++].setPosition(
								x * 36,
								y * 26);
						continue;
					} else {
						middleExplosion[arrayCounterMiddle++].setPosition(
								x * 36,
								y * 26);
						continue;
					}
				}

				if (Math.abs(x) == 2) {
					outsideExplosion[arrayCounterOutside++].setPosition(
							x * 36,
							y * 26);
					continue;
				}

				if (Math.abs(x) == 1) {
					middleExplosion[arrayCounterMiddle++].setPosition(
							x * 36,
							y * 26);
					continue;
				}

				centralExplosion.setPosition(x * 36,
						y * 26);
			}// x
		}// y
	}

	private void setTime() {
		GameScene.getInstance().getHudLayer().timer.setTime();
	}

	/**
	 * reads the next four values of the prefab into the buffer; only the first one if it is 0
	 * @param buffer
	 * @param prefab
	 * @param counter
	 */
	public void getBuffer(int[] buffer, ArrayList<Integer> prefab, int counter) {
		// When the first value is 0, entries 1 to 3 keep their old contents. Callers must check
		// buffer[0] before reading the rest.
		buffer[0] = prefab.get(counter);
		if (buffer[0] != 0) {
			buffer[1] = prefab.get(counter + 1);
			buffer[2] = prefab.get(counter + 2);
			buffer[3] = prefab.get(counter + 3);
		}
	}

	/** creates a new building at the specified grid-coordinates
	 * 
	 * @param key
	 *            the key of the building prefab
	 * @param x
	 *            the x grid coordinate
	 * @param y
	 *            the y grid coordinate
	 * @return always 0 */
	public int addNewBuilding(String key, int x, int y) {
		ArrayList<Integer> buildingPrefabs = new ArrayList<Integer>();
		Random random = Tb.rand;
		buildingPrefabs = Configuration.buildingHashes.get(key);
		int sizeX = buildingPrefabs.get(0);
		int sizeY = buildingPrefabs.get(1);

		int xmax = x + sizeX;
		int ymax = y + sizeY;

		int buffer[] = new int[4];
		int counter = 2;

		boolean isTerminatorForgotten = false;
		// One random offset from 0 to 4 per building is added to every command's colour value, so
		// all blocks of one house share the same shift.
		int coloringScheme = random.nextInt(5);
		int blockHeight = 0;

		getBuffer(buffer, buildingPrefabs, counter);

		// start from bottom to top etc..
		for (int i = y; i < ymax; i++)
			for (int j = x; j < xmax; j++) {
				// Every cell is shifted by minDistanceToBorder on both axes. With the default 1, a
				// building at x=10 of width 3 fills columns 11 to 13.
				freeSpace[j + minDistanceToBorder][i + minDistanceToBorder] = false;
				boolean ignoreChar = false;
				float curVerticalStack = 0;

				while (ignoreChar == false) {
					// a 0 or a 255 255 255 255 chunk ends the current stack
					if (buffer[0] == 0 ||
							(buffer[0] == 255 && buffer[1] == 255 && buffer[2] == 255 && buffer[3] == 255)) {
						ignoreChar = true;

						if ((buffer[0] == 255 && buffer[1] == 255 && buffer[2] == 255 && buffer[3] == 255)) {
							isTerminatorForgotten = true;
						}

						// A terminator advances only one value, not four, so the next getBuffer
						// starts right after the first value of the terminator.
						counter = counter + 1;
						getBuffer(buffer, buildingPrefabs, counter);
					} else {
						// a command is a series of 4 base 255 chunks
						char charBuffer = (char) (buffer[0]);
						// The colour is the prefab value plus this building's scheme offset, taken
						// as a char.
						char coloringBuffer = (char) (buffer[1] + coloringScheme);
						char sizeYBuFfer = (char) (buffer[2]);

						// Every command raises the stack by one level unless a case overrides
						// this. A 'p' place and the 0.2-high 'r' pieces still raise it by a full
						// level.
						blockHeight = 1;

						// A fourth value of 0 always makes a type -1 block, whatever the first
						// value is. Only the size char is still read.
						if (buffer[3] == 0) {
							if (sizeYBuFfer == '4') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(-1, 4, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 4;
							} else if (sizeYBuFfer == '2') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(-1, 2, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 2;
							} else {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(-1, 1, curVerticalStack,
										coloringBuffer, buffer[3]);
							}
						}
						else if (charBuffer == 'p') {
							// A pickup place takes no block. It records the cell and the current
							// stack height, so pickups can sit on top of blocks.
							float[] pos = { j + minDistanceToBorder, i + minDistanceToBorder,
									curVerticalStack };

							availablePickupPlaces.add(pos);
						} else if (charBuffer == '1') {
							if (sizeYBuFfer == 'i') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(40, 1, curVerticalStack,
										coloringBuffer, buffer[3]);
							} else if (sizeYBuFfer == 'I') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(50, 2, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 2;
							} else if (sizeYBuFfer == 'r') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(20, 0.2f, curVerticalStack,
										coloringBuffer, buffer[3]);
							} else if (sizeYBuFfer == '4') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(0, 4, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 4;
							} else if (sizeYBuFfer == '2') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(0, 2, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 2;
							} else {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(0, 1, curVerticalStack,
										coloringBuffer, buffer[3]);
							}
						} else if (charBuffer == '2') {
							if (sizeYBuFfer == 'i') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(41, 1, curVerticalStack,
										coloringBuffer, buffer[3]);
							} else if (sizeYBuFfer == 'I') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(51, 2, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 2;
							} else if (sizeYBuFfer == 'r') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(21, 0.2f, curVerticalStack,
										coloringBuffer, buffer[3]);
							} else if (sizeYBuFfer == '4') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(1, 4, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 4;
							} else if (sizeYBuFfer == '2') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(1, 2, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 2;
							} else {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(1, 1, curVerticalStack,
										coloringBuffer, buffer[3]);
							}
						} else if (charBuffer == '4') {
							if (sizeYBuFfer == 'i') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(42, 1, curVerticalStack,
										coloringBuffer, buffer[3]);
							} else if (sizeYBuFfer == 'I') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(52, 2, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 2;
							} else if (sizeYBuFfer == 'r') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(23, 1, curVerticalStack,
										coloringBuffer, buffer[3]);
							}
							else if (sizeYBuFfer == '0') {
								blockHeight = 0;
								// This piece is put one level below the current top and has height
								// 0, so the stack height ends where it was before the command.
								curVerticalStack -= 1;

								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(24, 0, curVerticalStack,
										coloringBuffer, buffer[3]);
							} else if (sizeYBuFfer == '4') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(3, 4, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 4;
							} else if (sizeYBuFfer == '2') {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(3, 2, curVerticalStack,
										coloringBuffer, buffer[3]);

								blockHeight = 2;
							} else {
								blockStackMap[j + minDistanceToBorder][i
										+ minDistanceToBorder].addBlock(3, 1, curVerticalStack,
										coloringBuffer, buffer[3]);
							}
						}

						curVerticalStack += blockHeight;

						// Only blocks with a nonzero fourth value count towards
						// blocksOnLevelStart. Pickup places never do.
						if (buffer[3] != 0)
							if (charBuffer != 'p')
								GameScene.getInstance().getHudLayer().score.blocksOnLevelStart++;

						counter = counter + 4;
						getBuffer(buffer, buildingPrefabs, counter);
					}
				}
				// now apply ambient occlusion
				blockStackMap[j + minDistanceToBorder][i + minDistanceToBorder]
						.setAmbientOcclusion();
			}

		// find terminator of this building set
		while (buffer[0] != 255) {
			counter++;
			buffer[0] = buildingPrefabs.get(counter);
		}

		if (isTerminatorForgotten)
			counter = counter + 5;
		else
			counter = counter + 4;

		buffer[0] = buildingPrefabs.get(counter);

		// if we have decorations, add them.
		if (buffer[0] != 0) {
			// A decoration block follows. It holds a count, then for each entry a name length, the
			// name chars, and three parameters.
			int subParts = buffer[0];

			for (int b = 0; b < subParts; b++) {
				counter++;
				buffer[0] = buildingPrefabs.get(counter);
				int nameLength = buffer[0];

				String name = "";

				for (int i = 0; i < nameLength; i++) {
					counter++;

					buffer[0] = buildingPrefabs.get(counter);
					name += (char) buffer[0];
				}

				counter++;

				if (name.equals("grafitti")) {
					DecoBuilder.addGraffiti(
							x,
							y,
							buildingPrefabs.get(counter),
							buildingPrefabs.get(counter + 1),
							buildingPrefabs.get(counter + 2),
							this);
				}

				if (name.equals("sign")) {
					DecoBuilder.addSign(x,
								y,
								buildingPrefabs.get(counter),
								buildingPrefabs.get(counter + 1),
								buildingPrefabs.get(counter + 2),
								this);
				}

				if (name.equals("cracks"))
				{
					DecoBuilder.addCrack(x,
								y,
								buildingPrefabs.get(counter),
								buildingPrefabs.get(counter + 1),
								buildingPrefabs.get(counter + 2),
								this);
				}
				// The counter is left on the third parameter, so the counter++ at the top of the
				// next entry lands on that entry's name length.
				counter = counter + 2;
			}
		}

		// adding house ornaments and knowing about sidewalk positions
		int stacks = 0;
		// With minDistanceToBorder = 1, the range x..xmax+1 covers the shifted footprint plus a
		// one-cell ring on every side. Example: width 3 at x=10 gives columns 10 to 14.
		for (int i = y; i <= ymax + 1; i++)
			for (int j = x; j <= xmax + 1; j++) {
				if (getIsDoor(j, i))
					DecoBuilder.spawnHouseOrnament(j, i, this);

				// A cell counts as house (background 2) if its bottom block is not type 9000,
				// 9001, 200, -1 or 100 to 111. Every other cell of the ring becomes sidewalk (3).
				if (parent.getObjectLayer().blockStackMap[j][i].getBlocks().size() > 0
						&& parent.getObjectLayer().blockStackMap[j][i].getBlocks().get(0).type != 9000
						&& parent.getObjectLayer().blockStackMap[j][i].getBlocks().get(0).type != 9001
						&& parent.getObjectLayer().blockStackMap[j][i].getBlocks().get(0).type != 200
						&& (parent.getObjectLayer().blockStackMap[j][i].getBlocks().get(0).type < 100 || parent
								.getObjectLayer().blockStackMap[j][i].getBlocks().get(0).type > 111)
						&& parent.getObjectLayer().blockStackMap[j][i].getBlocks().get(0).type != -1)

				{
					// is house
					parent.getBackgroundLayer().setElement(j, i, BackgroundLayer.MUD);
					stacks++;
				}
				// or if nothing just make it sdidewalk
				else {
					parent.getBackgroundLayer().setElement(j, i, BackgroundLayer.STREET);
				}
			}

		GameScene.getInstance().getBackgroundLayer().houses.add(House.newHouse(x, y, xmax + 1,
				ymax + 1, stacks));

		return 0;
	}

	private boolean isInMid(int x_in, int y_in) {
		int space = 1; // offset to mid from the spawn point of the player
		// With space = 1 and strict bounds, only the single centre cell (levelsizeX/2,
		// levelsizeY/2) matches. That is where load() puts the dozer.
		return
		// X-RECHTS
		x_in < levelsizeX / 2 + space &&
				// X-LINKS
				x_in > levelsizeX / 2 - space &&
				// Y-OBEN
				y_in < levelsizeY / 2 + space &&
				// Y-UNTEN
				y_in > levelsizeY / 2 - space;
	}

	/** adds street decorations to the sidewalks */
	public void addStreetStuff() {

		// Seeding from the enemy makes the variant choice repeat per enemy. The positions still
		// come from Tb.rand.
		Random rand = new Random(Game.currentEnemy.seed);

		addAudience();

		// There are 75 to 224 from nextInt, and the do-while runs one time more, so 76 to 225
		// attempts are made. An attempt on an unsuitable cell is dropped, not retried.
		int counter = Tb.rand.nextInt(150) + 75;

		do {
			int x = borderLeft + Tb.rand.nextInt(borderRight - borderLeft);
			int y = borderDown + Tb.rand.nextInt(borderUp - borderDown);

			if (blockStackMap[x][y].getBlocks().size() == 0 && !isCrowded(x, y)
					&& isOutsideCentre(x, y)) {
				if (hasBuildingsAround(x, y) && !hasMailboxAround(x, y)) {
					freeSpace[x][y] = false;
					// Next to buildings and with none of the nonzero-subIndex type 200 blocks
					// nearby, only variants 5 or 6 are used. Elsewhere variants 0 to 4 are used.
					blockStackMap[x][y].addBlock(200, 1, 0, 'a',
							rand.nextInt(2) + 5);
				} else {
					freeSpace[x][y] = false;
					blockStackMap[x][y].addBlock(200, 1, 0, 'a',
							rand.nextInt(5));
				}
			}

		} while (--counter >= 0);
	}

	private boolean isOutsideCentre(int x, int y) {
		// This returns true when the cell lies outside the 3×3 block around the map centre. For a
		// width of 40 the centre columns are 19 to 21.
		return x <= blockStackMap.length / 2 - 2
				|| x >= blockStackMap.length / 2 + 2
				|| y <= blockStackMap[0].length / 2 - 2
				|| y >= blockStackMap[0].length / 2 + 2;
	}

	private boolean hasMailboxAround(int x, int y) {
		boolean hasMailboxAround = true;
		// The window runs from -2 to +1 on each axis, a 4×4 area not centred on the cell. The
		// result is true if any in-bounds cell starts with a type 200 block of nonzero subIndex.
		// If no cell of the window is in bounds, the initial true is returned.
		for (int i = -2; i < 2; i++) {

			for (int j = -2; j < 2; j++) {

				if (i + x >= minDistanceToBorder && j + y >= minDistanceToBorder
						&& i + x < levelsizeX - minDistanceToBorder
						&& j + y < levelsizeY - minDistanceToBorder) {

					if (blockStackMap[i + x][j + y].blocks.size() == 0
							|| blockStackMap[i + x][j + y].blocks.get(0).type != 200
							|| blockStackMap[i + x][j + y].blocks.get(0).subIndex == 0) {
						hasMailboxAround = false;
					} else {

						hasMailboxAround = true;
					}
					if (hasMailboxAround) {
						break;
					}
				}

			}
			if (hasMailboxAround) {
				break;
			}
		}

		return hasMailboxAround;
	}

	private boolean isCrowded(int x, int y) {
		boolean crowded = true;
		// Same 4×4 window as hasMailboxAround. The cell is crowded if any in-bounds cell starts
		// with a type 200 block, and also when no cell is in bounds.
		for (int i = -2; i < 2; i++) {

			for (int j = -2; j < 2; j++) {

				if (i + x >= minDistanceToBorder && j + y >= minDistanceToBorder
						&& i + x < levelsizeX - minDistanceToBorder
						&& j + y < levelsizeY - minDistanceToBorder) {

					if (blockStackMap[i + x][j + y].blocks.size() == 0
							|| blockStackMap[i + x][j + y].blocks.get(0).type != 200) {
						crowded = false;
					} else {

						crowded = true;
					}
					if (crowded) {
						break;
					}
				}

			}
			if (crowded) {
				break;
			}
		}

		return crowded;
	}

	private boolean hasBuildingsAround(int x, int y) {
		boolean buildingAround = true;
		// Only the 2×2 window of the cell itself and its left, lower and lower-left neighbours is
		// checked. Empty cells, type 200 and the fence types 9000 and 9001 do not count as
		// buildings.
		for (int i = -1; i < 1; i++) {

			for (int j = -1; j < 1; j++) {

				if (i + x >= minDistanceToBorder && j + y >= minDistanceToBorder
						&& i + x < levelsizeX - minDistanceToBorder
						&& j + y < levelsizeY - minDistanceToBorder) {

					if (blockStackMap[i + x][j + y].blocks.size() == 0
							|| blockStackMap[i + x][j + y].blocks.get(0).type == 200
							|| blockStackMap[i + x][j + y].blocks.get(0).type == 9000
							|| blockStackMap[i + x][j + y].blocks.get(0).type == 9001) {
						buildingAround = false;
					} else {

						buildingAround = true;
					}
					if (buildingAround) {
						break;
					}
				}

			}
			if (buildingAround) {
				break;
			}
		}

		return buildingAround;
	}

	/** holds the types of elements the level contains. read from backgroundLayer. */
	int[][] backgroundElements;

	/** the type of the current house */
	int houseType = 0;

	int iter = 0;

	/** values of the buildings allowed on the current player level */
	private ArrayList<Integer> blockValues = new ArrayList<Integer>();

	/** the buildings chosen for the level, built by compileHouses() */
	private ArrayList<BuildingInfo> buildingData = new ArrayList<BuildingInfo>();

	/** timestamps taken at the start and the end of the house creation */
	private ArrayList<Long> times = new ArrayList<Long>();

	/**
	 * initializes some variables e.g. types of houses on the map
	 */
	public void prepareHouseCreation() {
		backgroundElements = GameScene.getInstance().getBackgroundLayer().getElementArray();
		houseType = Game.currentEnemy.houseType;
		initKeys();
		times.add(System.currentTimeMillis());
	}

	/**
	 * return the String key for the prefabs hash table
	 * 
	 */
	private String getBuildingKey(int type, int seed) {
		String key = "building_";
		// The seed is zero-padded to three digits. Type 1, seed 7 gives "building_1_007.bdm" and
		// seed 42 gives "building_1_042.bdm".
		if (seed < 10)
			key = key + type + "_" + "00" + seed + ".bdm";
		else if (seed < 100)
			key = key + type + "_" + "0" + seed + ".bdm";
		else
			key = key + type + "_" + seed + ".bdm";
		return key;
	}

	/**
	 * Reads the buildingValues from Configuration and stores those below
	 * 100 plus Player.level times 20 in blockValues. Then adds the keys of all
	 * existing buildings to the buildingKeys list, sorted by size.
	 * 
	 */
	private void initKeys() {
		int maxIterator = Configuration.buildingHashes.size();
		int iterator = 0;
		int type = 0;
		String key = "";
		// first find allowed building on this difficult level
		while (type < 3) {
			while (iterator < maxIterator) {
				key = getBuildingKey(type, iterator);
				// This keeps only building values below 100 + 20 × level. Level 3 gives a limit of
				// 160.
				if (Configuration.buildingValues.getIntValue(key) < (100.0f + Game.player.level * 20.0f))
					blockValues.add(Configuration.buildingValues.getIntValue(key));
				iterator++;
			}
			iterator = 0;
			type++;
		}
		type = 0;
		// iterate over every building type
		while (type < 3) {
			boolean foundAll = false;
			int counter = 0;
			// build the key
			while (!foundAll) {
				// Numbers are collected per type until the first missing key, so a gap in the
				// numbering hides all later buildings of that type.
				if (Configuration.buildingHashes.get(getBuildingKey(type, counter)) != null) {
					buildingKeys.add(getBuildingKey(type, counter));
					counter++;
				} else
					foundAll = true;
			}
			type++;
		}
		Comparator<String> buildingComp = new BuildingSizeComparator();
		// buildingKeys is static and only ever appended here. houseCreation removes every entry
		// again, so it is empty between levels.
		Collections.sort(buildingKeys, buildingComp);
	}

	/**
	 * @param x
	 *            x-coordinate of the house
	 * @param y
	 *            y-coordinate of the house
	 * @param key
	 *            the key of the house
	 * @return 0 if house fits, else -1 if not
	 */
	private int isRoomForBuilding(int x, int y, String key) {
		ArrayList<Integer> buildingPrefabs = new ArrayList<Integer>();
		int xDelta = 1;
		int yDelta = 3;
		buildingPrefabs = Configuration.buildingHashes.get(key);

		int sizeX = buildingPrefabs.get(0);
		int sizeY = buildingPrefabs.get(1);

		int xmax = x + sizeX;
		int ymax = y + sizeY;
		final int distBorderRight = 1;
		

		// first check the building size fits
		if (isMatching(buildingPrefabs)) {
			// now check if we have a free room here-.-
			for (int i = x - xDelta; i < xmax + xDelta; i++)
				for (int j = y - yDelta; j < ymax + yDelta; j++) {
					// The footprint is widened by 1 cell on x and 3 cells on y on each side. Any
					// cell outside the play borders, on the dozer start cell, already reserved, or
					// already a house or sidewalk in the background rejects the spot.
					if (i < borderLeft || 
							j <= borderDown || 
							i >= borderRight - distBorderRight || 
							j >= borderUp - 1 ||
							isInMid(i, j) || 
							!freeSpace[i][j] || 
							backgroundElements[i][j] > 1) {
						return -1;
					}
				}
			// fits in room
			return 0;
		}

		return -1; // not fits
	}

	/**
	 * check if the size of the building fits the player level
	 */
	private boolean isMatching(ArrayList<Integer> buildingPrefabs) {
		// The footprint area must stay below 25 + 2 × level. At level 0, a 4×6 house (24) fits and
		// a 5×5 house (25) does not.
		int buildingSize = buildingPrefabs.get(0) * buildingPrefabs.get(1);
		return buildingSize < (25.0f + Game.player.level * 2.0f);
	}

	/**
	 * Iterate over all available buildings for a map, check whether they fit in
	 * a room and then add them to the list which is used to compile the houses.
	 * 
	 * Each iteration looks for a random place for one of the associated buildings 
	 * 
	 */
	public void houseCreation() {
		GameScene.getInstance().getObjectLayer().prepareHouseCreation();
		while (buildingKeys.size() > 0) {
			Random rand = Tb.rand;
			int failedAttempts = 0;
			int newBuilding = rand.nextInt(buildingKeys.size());
			while (true) {
				int x = rand.nextInt(borderRight - borderLeft) + borderLeft;
				int y = rand.nextInt(borderUp - borderDown) + borderDown;

				// prevent from spawning in middle
				if ((x > levelsizeX / 2 - 3 && x < levelsizeX / 2 + 1)
						|| (y > levelsizeY / 2 - 2 && y < levelsizeY / 2 + 1)) {
					continue;
				}

				int state = isRoomForBuilding(x, y, buildingKeys.get(newBuilding));
				if (state == -1) {
					failedAttempts++;
				}

				// try other positions until the building fits or 100 attempts failed
				if (state <= -1 && failedAttempts < 100) {
					continue;
				}

				if (failedAttempts < 100) {
					buildHouses++;
					addBuildingToList(newBuilding, x, y);
				}
				buildingKeys.remove(newBuilding);
				break;
			}
		}
		// update the highest stack array
		for (int y_ = 0; y_ < levelsizeY; y_++) {
			updateHighestBlockStackArray(y_);
		}
		isHouseReady = true;
		// error log for invalid load file:
		if (buildHouses < 1) {
			GameScene.errorLoad = true;
		}
		// clear number of houses counter
		buildHouses = 0;
		times.add(System.currentTimeMillis());
	}

	private boolean getIsDoor(int i, int j) {
		if (blockStackMap[i][j].getBlocks().size() <= 0
				|| ((Block) blockStackMap[i][j].getBlocks().get(0)).material != Block.Material.DOOR) {
			return false;
		} else
			return true;
	}

	private void addBuildingToList(int newBuilding, int x, int y) {
		BuildingInfo newBuildingInfo = new BuildingInfo();
		newBuildingInfo.setX(x);
		newBuildingInfo.setY(y);
		newBuildingInfo.setKey(buildingKeys.get(newBuilding));
		buildingData.add(newBuildingInfo);
		ArrayList<Integer> buildingPrefabs = new ArrayList<Integer>();
		buildingPrefabs = Configuration.buildingHashes.get(newBuildingInfo.getKey());
		int sizeX = buildingPrefabs.get(0);
		int sizeY = buildingPrefabs.get(1);
		int xmax = x + sizeX;
		int ymax = y + sizeY;

		// The marked range is inclusive on both ends. It covers the cells that addNewBuilding will
		// fill after its +minDistanceToBorder shift, plus the column and row in front of them.
		for (int x_ = x; x_ <= xmax; x_++)
			for (int y_ = y; y_ <= ymax; y_++) {
				freeSpace[x_][y_] = false;
			}
	}

	/**
	 * Iterate over the list of houses and compile them.
	 */
	public void compileHouses() {
		for (int x = 0; x < buildingData.size(); x++) {
			addNewBuilding(buildingData.get(x).getKey(), buildingData.get(x).getX(),
					buildingData.get(x).getY());
		}
	}

	/** the level bounds of the current enemy */
	public int xmax = -1, ymax = -1;

	/** refreshes the Object Layer with data of the current level */
	public void load() {
		levelsizeX = Game.currentEnemy.levelsizeX;
		levelsizeY = Game.currentEnemy.levelsizeY;
		xmax = Game.currentEnemy.xmax;
		ymax = Game.currentEnemy.ymax;

		initializeBlockStack(levelsizeX, levelsizeY);

		highestBlockStackOfRow = new BlockStack[levelsizeY];

		drawBlocks();
		setTime();

		// The dozer must exist before addBorderBlocks and before the visibility code, which reads
		// its position through the camera.
		myDozer = Bulldozer.createBulldozerWithPositionAndAddToLayer(levelsizeX / 2,
				levelsizeY / 2, 0, this);
		myDozer.markStartPosition(levelsizeX / 2, levelsizeY / 2);

		addBorderBlocks(levelsizeX, levelsizeY);
	}


	/** highest block stack of each row: updated in houseCreation() */
	private BlockStack[] highestBlockStackOfRow;

	/** checks if the location has stacks */
	private boolean isFree(int x, int y) {
		if (!(x > 0 && y > 0 && x < levelsizeX && y < levelsizeY - 2)
				|| (blockStackMap[x][y].getBlocks().size() > 0)) {
			return false;
		}
		return true;

	}

	public void placePickups(Vector<float[]> availablePlaces) {
		
		// add missing pickups if more clicked than "possible"
		if (selectedPickupsFromMenu.size()>availablePlaces.size())
		{
			// If more pickups were chosen than places exist, random free cells inside the borders
			// are added at height 0. The loop keeps trying until enough are found.
			int pickupsLeft = selectedPickupsFromMenu.size() - availablePlaces.size();
			
			while (pickupsLeft > 0) {
				float[] pos = {borderLeft + Tb.rand.nextInt(borderRight - borderLeft),
							   borderDown + Tb.rand.nextInt(borderUp - borderDown), 0 };

				if (isFree((int) pos[0], (int) pos[1])) {
					availablePlaces.add(pos);
					pickupsLeft--;
				}
			}
		}

		// Shuffling makes each pickup land on a random place. The loop below relies on there being
		// at least as many places as pickups.
		Collections.shuffle(availablePlaces);

		int placeCounter = 0;
		for (int pickup = 0; pickup < selectedPickupsFromMenu.size(); pickup++) {
			float x = availablePlaces.get(placeCounter)[0];
			float y = availablePlaces.get(placeCounter)[1];
			float z = availablePlaces.get(placeCounter)[2];

			freeSpace[(int) x][(int) y] = false;

			blockStackMap[(int) x][(int) y].addBlock(selectedPickupsFromMenu.get(pickup), 1,z, '0', 0);

			placeCounter++;
		}

	}

	/** helper function that scans the updated blockstacks */
	public void addBlocksToVector() {

		for (int i = borderLeft; i < borderRight; i++) {
			for (int j = borderDown; j < borderUp; j++) {
				if (blockStackMap[i][j].getBlocks().size() > 0) {
					activeStacks.add(blockStackMap[i][j]);
				}
			}
		}

	}

	/** inits a blockstack of a given level size */
	public void initializeBlockStack(int levelsizeX, int levelsizeY) {
		int z = 0;

		blockStackMap = new BlockStack[levelsizeX][levelsizeY];
		freeSpace = new boolean[levelsizeX][levelsizeY];

		for (int i = 0; i < levelsizeX; i++) {
			for (int j = 0; j < levelsizeY; j++) {
				blockStackMap[i][j] = BlockStack.newStack(i, j, z, this);
				freeSpace[i][j] = true;
			}

			// The z handed to each stack grows by 10 per column.
			z += 10;
		}
	}

	/** positions blocks */
	public void drawBlocks() {
		for (int y = 0; y < levelsizeY; y++) {
			CCNode rowNode = new CCNode();
			rowNode.init();
			rowNode.setVisible(true);

			for (int x = 0; x < levelsizeX; x++) {
				// initialize block stacks
				blockStackMap[x][y].setTag(blockStackMap[x][y].hashCode());

				rowNode
						.addChild(blockStackMap[x][y], (int) blockStackMap[x][y].height * 100);
			}

			subDivision.add(y, rowNode);

			// Each row has one node, and rows further up get a lower z. Row 0 draws at 1,000,000
			// and row 10 at 950,000, so nearer rows cover farther ones.
			addChild(subDivision.get(y), (Z_GAMEOBJECTS - y * 5000));
		}

		addChild(audience_lowerL, Z_GAMEOBJECTS);
		addChild(audience_lowerR, Z_GAMEOBJECTS);
		addChild(audience_rightU, Z_GAMEOBJECTS);
		addChild(audience_rightD, Z_GAMEOBJECTS);
		addChild(audience_leftU, Z_GAMEOBJECTS);
		addChild(audience_leftD, Z_GAMEOBJECTS);
		// The upper audience uses the z of the top row, so it is drawn behind every block row.
		addChild(audience_upperL, Z_GAMEOBJECTS - ((levelsizeY - 1) * 5000));
		addChild(audience_upperR, Z_GAMEOBJECTS - ((levelsizeY - 1) * 5000));

	}

	/** sets the borders of the play area and fences them. */
	private void addBorderBlocks(int xmax, int ymax) {

		int playAreaWidth = levelsizeX / 2 + (Game.player.level * 2);
		int playAreaHeight = levelsizeY / 2 + (Game.player.level * 2);

		if (playAreaWidth >= levelsizeX - 2) {
			playAreaWidth = levelsizeX - 5;
		}

		if (playAreaHeight >= levelsizeY - 2) {
			playAreaHeight = levelsizeY - 5;
		}

		// Example: levelsize 40 at level 3 gives playAreaWidth = 26, so borderLeft = 7 and borderRight =
		// 33. From level 9 on, playAreaWidth is capped at 35, giving 3 and 37.
		borderDown = levelsizeY / 2 - (playAreaHeight / 2);
		borderUp = levelsizeY / 2 + (playAreaHeight / 2);

		borderLeft = levelsizeX / 2 - (playAreaWidth / 2);
		borderRight = levelsizeX / 2 + (playAreaWidth / 2);

		for (int x = 0; x < levelsizeX; x++)
			for (int y = 0; y < levelsizeY; y++) {

				// Side fences (9000) leave out the corner rows. The bottom and top fences (9001)
				// include the corners, so each corner gets exactly one fence block.
				if (((x == borderLeft && y > borderDown && y < borderUp) || (x == borderRight
						&& y > borderDown && y < borderUp))) {
					freeSpace[x][y] = false;
					blockStackMap[x][y].addBlock(9000, 1, 0,
							'0', 48);

				}
				if (((y == borderDown && x >= borderLeft && x <= borderRight) || (y == borderUp
						&& x >= borderLeft && x <= borderRight))) {
					freeSpace[x][y] = false;
					blockStackMap[x][y].addBlock(9001, 1, 0,
							'0', 48);
				}
			}
	}

	/** draws one audience member at the given pixel position on the given side and returns its width */
	private float drawAudience(int x, int y, int radiusX, int radiusY, int direction) {
		Audience audi = Audience.createWithLocation(0);

		switch (direction) {
		case AUDI_UP:
			// The step is 1 to 5 modulo 6 (or 1 to 4 modulo 5 on the sides), so two neighbouring
			// figures never get the same variant.
			runner = (runner + (Tb.rand.nextInt(5) + 1)) % 6;

			switch (runner) {
			case 0:
				audi = Audience.createWithLocation(15);
				break;
			case 1:
				audi = Audience.createWithLocation(10);
				if (Tb.rand.nextFloat() > 0.5f)
					audi.setFlipX(true);
				break;
			case 2:
				audi = Audience.createWithLocation(11);
				if (Tb.rand.nextFloat() > 0.5f) {
					audi.setFlipX(true);
				}
				break;
			case 3:
				audi = Audience.createWithLocation(12);
				break;
			case 4:
				audi = Audience.createWithLocation(13);
				if (Tb.rand.nextFloat() > 0.5f)
					audi.setFlipX(true);
				break;
			default:
				audi = Audience.createWithLocation(14);
				if (Tb.rand.nextFloat() > 0.5f)
					audi.setFlipX(true);
				break;
			}

			if (x < levelsizeX / 2) {
				audience_upperL.setPosition(0, -26.0f);
				// Children are ordered by pixel y, so lower figures are drawn in front.
				audience_upperL.addChild(audi, Z_GAMEOBJECTS - y, 0);
			} else {
				audience_upperR.setPosition(0, -26.0f);
				audience_upperR.addChild(audi, Z_GAMEOBJECTS - y, 0);
			}

			break;

		case AUDI_RIGHT:
			runner = (runner + (Tb.rand.nextInt(4) + 1)) % 5;

			switch (runner) {
			case 0:
				audi = Audience.createWithLocation(20);
				break;
			case 1:
				audi = Audience.createWithLocation(21);
				break;
			case 2:
				audi = Audience.createWithLocation(22);
				break;
			case 3:
				audi = Audience.createWithLocation(23);
				break;
			default:
				audi = Audience.createWithLocation(24);
				break;
			}

			audi.setFlipX(true);

			if (y < levelsizeY / 2) {
				audience_rightD.setPosition(-36.0f, 0);
				audience_rightD.addChild(audi, Z_GAMEOBJECTS - y, 0);
			} else {
				audience_rightU.setPosition(-36.0f, 0);
				audience_rightU.addChild(audi, Z_GAMEOBJECTS - y, 0);
			}

			break;

		case AUDI_DOWN:
			runner = (runner + (Tb.rand.nextInt(5) + 1)) % 6;

			switch (runner) {
			
			case 0:
				audi = Audience.createWithLocation(5);
				break;
			case 1:
				audi = Audience.createWithLocation(0);
				break;
			case 2:
				audi = Audience.createWithLocation(1);

				break;
			case 3:
				audi = Audience.createWithLocation(2);
				break;
			case 4:
				audi = Audience.createWithLocation(3);
				break;
			default:
				audi = Audience.createWithLocation(4);
				break;

			}

			if (x < levelsizeX / 2) {
				audience_lowerL.addChild(audi, Z_GAMEOBJECTS - y, 0);
			} else {
				audience_lowerR.addChild(audi, Z_GAMEOBJECTS - y, 0);
			}

			if (Tb.rand.nextFloat() > 0.5f)
				audi.setFlipX(true);

			break;

		case AUDI_LEFT:
			runner = (runner + (Tb.rand.nextInt(4) + 1)) % 5;

			switch (runner) {
			case 0:
				audi = Audience.createWithLocation(20);
				break;
			case 1:
				audi = Audience.createWithLocation(21);
				break;
			case 2:
				audi = Audience.createWithLocation(22);
				break;
			case 3:
				audi = Audience.createWithLocation(23);
				break;
			default:
				audi = Audience.createWithLocation(24);
				break;
			}

			if (y < levelsizeY / 2) {
				audience_leftD.addChild(audi, Z_GAMEOBJECTS - y, 0);
			} else {
				audience_leftU.addChild(audi, Z_GAMEOBJECTS - y, 0);
			}

			break;

		default:
			break;
		}

		audi.startAction();
		audi.setPosition(x, y);

		// The caller advances by this width, so figures in a row touch without overlapping.
		return audi.contentSize().width;
	}

	/** rotates through the audience variants */
	private static int runner = 0;

	/** fills two rows around the play area with audience: the inner row fully, the outer one with gaps */
	private void addAudience() {
		int borderExtension = 2;
		int x, y, xDiff, yDiff = 0;

		// lower
		for (y = borderDown - borderExtension; y < borderDown; y++) {
			x = y * 36;
			// The row start and end are derived from y, so the drawn span changes with the row
			// index.
			while (x < (levelsizeX - y) * 36)
			{
				// The inner row is always filled. In the outer row each slot gets a figure with
				// 60% chance, otherwise the cursor skips 0 to 19 px.
				if (y == borderDown - 1 || (y == borderDown - 2 && Tb.rand.nextFloat() >= 0.4f)) {
					x += (int) drawAudience(x, y * 26, 0, 0, AUDI_DOWN);
				} else {
					x += Tb.rand.nextInt(20);
				}
			}// x
		}// y

		// upper
		for (y = borderUp + 1; y < borderUp + borderExtension + 1; y++) {
			// The upper rows mirror the lower ones by measuring the span from the top edge of the
			// map.
			yDiff = levelsizeY - y;
			x = yDiff * 36;
			while (x < (levelsizeX - yDiff) * 36)
			{
				if (y == borderUp + 1 || (y == borderUp + 2 && Tb.rand.nextFloat() >= 0.4f)) {
					x += (int) drawAudience(x, y * 26, 0, 0, AUDI_UP);
				} else {
					x += Tb.rand.nextInt(20);
				}
			}// x
		}// y

		for (x = borderLeft - borderExtension; x < borderLeft; x++) {
			y = x * 26;
			while (y < (levelsizeY - x) * 26)
			{
				if (x == borderLeft - 1 || (x == borderLeft - 2 && Tb.rand.nextFloat() >= 0.4f)) {
					y += (int) drawAudience(x * 36, y, 0, 0, AUDI_LEFT);
				} else {
					y += Tb.rand.nextInt(20);
				}
			}// y
		}// x

		for (x = borderRight + 1; x < borderRight + borderExtension + 1; x++) {
			xDiff = levelsizeX - x;
			y = xDiff * 26;
			while (y < (levelsizeY - xDiff) * 26)
			{
				if (x == borderRight + 1 || (x == borderRight + 2 && Tb.rand.nextFloat() >= 0.4f)) {
					y += (int) drawAudience(x * 36, y, 0, 0, AUDI_RIGHT);
				} else {
					y += Tb.rand.nextInt(20);
				}
			}// y
		}// x
	}

	/** returns the levels x size */
	public static int getLevelSizeX() {
		return levelsizeX;
	}

	/** returns the levels y size */
	public static int getLevelSizeY() {
		return levelsizeY;
	}

	/** returns the levels z size */
	public static int getLevelSizeZ() {
		return levelsizeZ;
	}

	/** returns the controllable bulldozer(not the enemies) */
	public Bulldozer getMyDozer() {
		return myDozer;
	}

	public ArrayList<CCParticleSystem> hydrantParticleEffects;

	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
		case 4: // game paused
			// While pausing, finished particle systems are dropped from the list. i-- revisits the
			// index that the removal shifted.
			for (int i = 0; i < hydrantParticleEffects.size(); i++) {
				if (hydrantParticleEffects != null && hydrantParticleEffects.get(i).active()) {
					hydrantParticleEffects.get(i).pauseSchedulerAndActions();
				} else {
					hydrantParticleEffects.remove(i);
					i--;
				}

			}

			break;
		case 5: // game unpaused

			// Unpausing resumes this layer in both the scheduler and the action manager before its
			// particle systems.
			CCScheduler.sharedScheduler().resumeTarget(this);
			CCActionManager.sharedManager().resumeTarget(this);

			for (CCParticleSystem part : hydrantParticleEffects) {
				part.resumeSchedulerAndActions();
			}

			break;
		default:
			break;
		}
	}

	/** update all blocks */
	public void updateBlocks(float dt) {
		BlockStack bs;
		final int activeStacksSize = activeStacks.size();
		// The loop walks backwards so that removing an inactive stack does not skip the next one.
		for (int count = activeStacksSize - 1; count >= 0; count--) {
			bs = activeStacks.get(count);
			if (bs.getActive()) {
				bs.update(dt);
			} else {
				activeStacks.remove(count);
			}
		}
	}

	/** updates the array of stacks that are the highest to enable a fast access */
	private void updateHighestBlockStackArray(int y) {
		BlockStack bs;
		float height = 0;
		for (int i = 0; i < levelsizeX; i++) {
			bs = blockStackMap[i][y];
			// Only a strictly greater height replaces the entry, so on ties the leftmost stack
			// wins. A row where all heights are 0 keeps null.
			if (bs.height > height) {
				highestBlockStackOfRow[y] = bs;
				height = bs.height;
			}
		}
	}

	/** whether the framerate is still measured to decide about removing shadows */
	private boolean checkShadow = true;

	private float[] framerate;
	private int curFrame = 0;
	private float curVal = 0;

	private void checkFramerate(float dt) {

		framerate[curFrame] = dt;

		curFrame = (curFrame + 1) % 100;

		curVal += dt;

		if (curFrame == 0) {
			// The frame time is averaged over 100 frames. An average of 0.045 s or more (about 22
			// fps or less) turns shadows off, and measuring stops for good.
			if ((curVal / 100) >= 0.045f) {
				HudLayer.removeShadow = true;
				checkShadow = false;
			}
			curVal = 0;
		}
	}

	private float lastTickOffset = 0.0f;
	private float exploResetCounterDt = 1;
	private float counterDt = 0;
	
	private CGGeometry.CGPoint blockPos = new CGGeometry.CGPoint();

	@Override
	public void update(float dt) {
		if (checkShadow)
			checkFramerate(dt);

		if (GameScene.getInstance().gameStarted) {
			if (myDozer != null)
				myDozer.update(dt);
			Sound.removeUnnecessarySounds();

			// Blocks keep updating while paused only when the game is quitting.
			if (!HudLayer.isPaused || GameScene.getInstance().isQuiting) {
				updateBlocks(dt);
			}

			checkArmageddon(dt);

			// after one second, the effect es done!
			if (grandExplosion) {
				resetExplosionFlag(dt);
			}

			// The camera is updated after the dozer moved in this frame.
			if (myDozer != null && myDozer.getCamera() != null)
				myDozer.getCamera().updateCamera(dt);

			if (startMoneyAnimation) {
				lastTickOffset += dt;

				if (lastTickOffset > 0.1f) {
					// Subtracting instead of zeroing keeps the 0.1 s spacing from drifting. The
					// three "$" labels appear at the centre, then 24 px left, then 24 px right.
					lastTickOffset -= 0.1f;
					// The counter is reset when a new animation starts, not at the end of the
					// previous one.
					if (goldMonneyCounter == 3)
						goldMonneyCounter = 0;

					switch (goldMonneyCounter) {
					case 0:
						labels[goldMonneyCounter].showScore(blockPos.x, blockPos.y, "$");
						break;

					case 1:
						labels[goldMonneyCounter].showScore(blockPos.x - 24, blockPos.y, "$");
						break;

					case 2:
						labels[goldMonneyCounter].showScore(blockPos.x + 24, blockPos.y, "$");
						startMoneyAnimation = false;
						break;
					}
					goldMonneyCounter++;
				}
			}

		}
	}

	/** resets flag of the grand explosion once its timer ran out */
	private void resetExplosionFlag(float dt) {
		// Once grandExplosion is set, the flags are cleared after about one second of frames, and
		// the timer is rearmed to 1.
		if (exploResetCounterDt <= exploResetPointZero) {
			grandExplosion = false;
			isArmageddon = false;

			exploResetCounterDt = 1.0f;
		} else
			exploResetCounterDt -= dt;
	}

	/** whether the armageddon announcement was already played */
	private static boolean hasAlreadyPlayed = false;

	/** time since the last armageddon announcement */
	private float timeSinceAnnouncement = 0;

	/** int indicator - how many blocks left in the armageddon */
	public int blockCount = 0;

	private void checkArmageddon(float dt) {
		timeSinceAnnouncement += dt;

		if (blockCount > 0) {

			// The announcement plays at most once per armageddon. hasAlreadyPlayed is only cleared
			// when blockCount reaches 0.
			if (timeSinceAnnouncement > 5 && !hasAlreadyPlayed) {
				hasAlreadyPlayed = true;
				timeSinceAnnouncement = 0;
				AudioPlayer armageddon = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer,
						AudioPlayer.SoundType.Sfx, R.raw.announcer_armageddon);
				Sound.startSound(armageddon);
				Sound.addToActiveSfx(armageddon);
			}
			// A fireball falls every 0.5 s, so the 12 from startArmageddon take about 6 s. The
			// frame that fires adds no dt.
			if (counterDt >= waitForArmageddonDt) {
				activeFireballs++;
				counterDt = 0;
				Random rand = Tb.rand;

				// The target is a random cell within ±4 of the dozer (a 9×9 area). Drops that land
				// outside the map are skipped, but they still use up one of the count.
				int randX = (int) myDozer.posX + (rand.nextInt(9) - 4);

				int randY = (int) myDozer.posY + (rand.nextInt(9) - 4);

				if (freeSpace != null
						&& (randX > 0 && randX < levelsizeX && randY > 0 && randY < levelsizeY)) {
					freeSpace[randX][randY] = false;
					blockStackMap[randX][randY].addBlock(201, 1,
							15 + rand.nextInt(8), '0', 0);
					blockStackMap[randX][randY].setUpdate();

					Sound.startRandomSound(Sound.soundpoolMeteorSounds);
				}
				blockCount--;
			} else
				counterDt += dt;

		} else {
			hasAlreadyPlayed = false;
		}
	}

	/** spawns the armageddon effect */
	public void startArmageddon(Block b) {
		isArmageddon = true;
		blockCount = 12;
	}

	/** deletes the singleton instance of the ObjectLayer. garbage collection
	 * will delete the ObjectLayer. */
	public static void resetObjectLayer() {
		sharedInstance = null;
	}

	public ArrayList<CCNode> getSubDivision() {
		return subDivision;
	}

	/**
	 * returns if needed blocks around the given block-coordinates do not exist
	 * 
	 * positions on houses or sidewalks of the background layer count as not free
	 * 
	 * @param x
	 *            X - center of the room search
	 * @param y
	 *            Y - center of the room search
	 * @param radiusX
	 *            offset and size X
	 * @param radiusY
	 *            offset and size Y
	 * 
	 * @return boolean - true when all blocks are not existing, false when at
	 *         least one does
	 */
	public boolean checkSurroundingBlocksAreFree(int x, int y, int radiusX, int radiusY) {
		// This checks a (2·radiusX+1) × (2·radiusY+1) window. Any cell outside the background
		// array, marked house or sidewalk (2 or more), or holding blocks makes it false.
		for (int i = -radiusX; i <= radiusX; i++) {
			for (int j = -radiusY; j <= radiusY; j++) {
				if ((x + i < 0 || y + j < 0
						||

						(x + i) >= GameScene.getInstance().getBackgroundLayer().getElementArray().length ||
						(y + j) >= GameScene.getInstance().getBackgroundLayer().getElementArray()[0].length || GameScene
						.getInstance()
						.getBackgroundLayer()
						.getElementID(x + i, y + j) >= 2)
						|| ((blockStackMap[x + i][y + j].getBlocks().size()) > 0)) {
					return false;
				}
				
			}
		}
		return true;
	}

	/**
	 * same as above, but with only one offset radius and without checking the background layer
	 * 
	 * @param x
	 *            X - position
	 * @param y
	 *            Y - position
	 * @return boolean
	 */
	public boolean checkSurroundingBlocksAreFree(int x, int y, int radius) {
		// With radius 1 this checks the 3×3 cells around (x, y). Cells outside the background
		// array count as occupied.
		for (int i = -radius; i <= radius; i++) {
			for (int j = -radius; j <= radius; j++) {
				if ((x + i < 0 || y + j < 0
						||

						(x + i) >= GameScene.getInstance().getBackgroundLayer().getElementArray().length ||
						(y + j) >= GameScene.getInstance().getBackgroundLayer().getElementArray()[0].length)

						|| ((blockStackMap[x + i][y + j].getBlocks().size()) > 0)) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean getIsHouseReady() {
		return isHouseReady;
	}

	/** when a block awards money, its score will be shown here exactly 3x from different points in time. */
	private boolean startMoneyAnimation = false;
	int goldMonneyCounter = 0;

	/** call this method with the blocks position and then it will trigger the labels */
	public void scheduleMoneyAnimation(CGGeometry.CGPoint blockPositon) {
		blockPos.set(blockPositon.x, blockPositon.y);
		startMoneyAnimation = true;
	}

	public static void setIsHouseReady(boolean newVal) {
		isHouseReady = newVal;
	}
	
	/**
	 * iterate over all blocks and see if you can hide them
	 */
	public void handleBlockVisibility() {
		
		// clean up 
		for (int x = 0; x < blockStackMap.length; x++) {
			for (int y = 0; y < blockStackMap[0].length; y++) {
				blockStackMap[x][y].hideBlocks();
			}	
		}
		
		// put some back up...
		for (int x = 0; x < blockStackMap.length; x++) {
			for (int y = 0; y < blockStackMap[0].length; y++) {
				
				// After everything is hidden, a stack taller than the stack in front of it (y-1)
				// redraws its front. Row 0 has no stack in front and stays hidden.
				if ((y > 0) && (blockStackMap[x][y - 1].height < blockStackMap[x][y].height)) {
					blockStackMap[x][y].frontBlockWasCorrupted();
				}
				
			}
		}
	
	}
}

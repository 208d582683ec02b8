package com.hg.bulldozer.objects;

import android.os.Message;

import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.Random;

/**
 * A column of blocks on grid cell (positionX, positionY). The blocks list runs from bottom to top:
 * index 0 is the lowest block and the last entry is the top.
 */
public class BlockStack extends GameObject {
	
	private static final int FRAME_DELAY = 1;
	private House parentHouse;
	int counter;
	private static int noInstances = 0;
	private ObjectLayer parent;
	private boolean rubblePointsWasAdded = false;
	private boolean stackPointsWasShowed = false;
	private CCLabelAtlas stackPointsLabel;
	private float resilienceOfAllBlocks = 0;
	private static final float TIME_TO_NEXT_EXPLOSION_FRAME = 0.2f;
	private float explosionCounter = 0;
	private int explosionFrameCounter = 0;
	private ExplosionFX explosion;
	public boolean soundTicker = true;
	public boolean hasAlreadySparkAnimation = false;
	public float animationCounter = 0;
	private boolean visible = true;
	
	public int positionX;
	public int positionY;
	
	public ArrayList<Block> blocks = new ArrayList<Block>();
	public boolean needsUpdate = true;
	float randFallAcceleration = 0f;
	private static int levelsizeX;
	private static int levelsizeY;
	private Bulldozer.Movement movementDirectionOnBulldozerHit = Bulldozer.Movement.NONE;
	
	// The top of the highest block in this stack. If there aren't any blocks in this stack it's 0
	public float height = 0;
	// If the stack is currently updated
	public boolean isActive = false;
	public int amountBlocks = 0;
	// Set when this stack or the stack at positionY - 1 took damage; the blocks of a
	// corrupted stack are made visible.
	public boolean isCorrupted = false;
	
	/*
	 * Constructor for blockstacks
	 * 
	 * @param zpos - Preset height (currently unused)
	 * 
	 * @param parentLayer - The layer this stack is added to
	 */
	private BlockStack(int x, int y, int zpos, ObjectLayer parentLayer) {
		super();
		setParent(parentLayer);
		
		Random rand = Tb.rand;
		this.positionX = x;
		this.positionY = y;
		counter = 0;
		randFallAcceleration = rand.nextFloat();
		
		// Counted before init() so that init() tags this stack with the new instance count.
		// cleanup() decrements it again.
		noInstances++;
		init();
	}
	
	/**
	 * Use this function to get new fully initialized blockstacks.
	 * 
	 * @param x
	 *            - X-Position of this stack
	 * 
	 * @param y
	 *            - Y-Position of this stack
	 * 
	 * @param zpos
	 *            - Preset height (currently unused)
	 * 
	 * @param parentLayer
	 *            - The layer this stack is added to
	 * 
	 * @return - The new blockstack
	 */
	public static BlockStack newStack(int x, int y, int zpos, ObjectLayer parentLayer) {
		return new BlockStack(x, y, zpos, parentLayer);
	}
	
	@Override
	public void init() {
		levelsizeX = ObjectLayer.levelsizeX;
		levelsizeY = ObjectLayer.levelsizeY;
		
		setTag(noInstances);
		
		super.init();
		setVisible(false);
	}
	
	@Override
	public void handleEvent(Message event) {
		super.handleEvent(event);
	}
	
	public void dispose() {
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);
		
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
	}
	
	public void updateVisibility(float positionX, float positionY) {
	}
	
	/**
	 * Determines the weight of all blocks in this stack
	 * @return The total weight of all blocks
	 */
	private float getStackWeight() {
		float weight = 0;
		for(Block block: blocks) {
			weight += block.weight;
		}
		return weight;
	}
	
	/**
	 * Causes the block in front of the bulldozer to react when it comes to
	 * contact with the bulldozer
	 * 
	 * @param resilience - The damage dealt to the front block
	 * @return - The braking power based on the resilience of the block (and
	 *         thereby on the resilience of the reaction zone)
	 */
	public float dozerHit(float resilience, boolean isInReverse) {
		float total_braking_power = 0;
		if (parent != null && blocks.size() > 0) {
			movementDirectionOnBulldozerHit = parent.getMyDozer().getCurrentMovementDirection();
			Block block = blocks.get(0);
			// Pickups never brake the dozer and take no damage from it.
			if(block.material != Block.Material.PICKUP) {
				switch(block.type) {
				case 9000:
				case 9001:
					// Types 9000 and 9001 brake with Float.MAX_VALUE, so the dozer cannot push
					// through them.
					total_braking_power = Float.MAX_VALUE;
					break;
				default:
					// Only a front block whose bottom is at z <= 1 is hit. A block resting between
					// 1 and 1.7 adds the whole stack weight as friction. Anything higher brakes
					// with 0.
					if (block.positionZ <= 1) {
						if (!isActive) this.setUpdate();
						this.bump(resilience);
						total_braking_power = block.resilience * 0.3f;
						if(!isInReverse) block.causeDamage(resilience, true, true);
						else block.causeDamage(resilience*0.3f, true, true);
						// The braking force drops to 10% unless the dozer reports isIntoReverse.
						// For example, resilience 50 gives 15, which becomes 1.5.
						if (!this.getParent().getMyDozer().isIntoReverse) {
							total_braking_power *= 0.1f;
						}
					} else if(block.positionZ <= 1.7f){
						// Apply friction only if the block we're shoving is resting on this block
						total_braking_power += getStackWeight();
					}
				}
			}
		}
		return total_braking_power;
	}
	
	/**
	 * Destroy the front block when stepping on the gas
	 */
	public boolean destroyBlock() {
		// Only the front block at z <= 1 can be destroyed. Types 9000/9001 and pickups just
		// vibrate, and the method returns false for them.
		if (blocks.size() > 0 && blocks.get(0).positionZ <= 1) {
			Block block = blocks.get(0);
			if (block.type != 9000 &&
					block.type != 9001 &&
					block.material != Block.Material.PICKUP) {
				block.destroy();
				this.setUpdate();
				return true;

			} else
				block.vibrate();
		}
		return false;
	}
	
	// Marks the stack for updates (its blocks may fall, e.g. after blocks
	// were destroyed, moved or pushed)
	public void setUpdate() {
		this.setActive(true);
		this.needsUpdate = true;
	}
	
	public void stopUpdate() {
		this.needsUpdate = false;
	}
	
	public boolean getNeedsUpdate() {
		return this.needsUpdate;
	}
	
	public void lowerBlockAmount() {
		// The guard keeps the count from going negative, so the house is told only once, when the
		// count first reaches 0.
		if (amountBlocks != 0) {
			amountBlocks--;
			if (amountBlocks <= 0) {
				parentHouse = (GameScene.getInstance().getBackgroundLayer()
						.getHouse(positionX, positionY));
				if (parentHouse != null) {
					parentHouse.lowerStackAmount();
				}
			}
		}
	}
	
	public void removeDead() {
		int n = blocks.size();
		for (int i = 0; i < n; i++) {
			Block block = blocks.get(i);
			if (block.isDead == true) {
					// Only count the block if it is a normal "valid"
					// houseblock
					if (block.frame != null && block.isArmageddon == false
							&& block.isExplosive == false
							&& block.isFirework == false
							&& block.isPowerup == false
							&& block.isRubble == false
							&& block.isStreetObject == false) {
						if (block.parent != null) {
							lowerBlockAmount();
						}
					}
					
					// Dead blocks that are not ready stay in the list and are checked again on a
					// later pass.
					if (block.notReadyYet == false) {
						// A splash value of 0.01 or less is raised to 1, so such a block splashes
						// 0.1. Other blocks splash a tenth of their killing hit. Type 201 explodes
						// instead, see below.
						if (block.splashDamage <= 0.01f) {
							block.splashDamage = 1f;
						}
						
						// Type 201 lowers the layer's active fireball count and explodes with
						// radius 2 instead of splashing.
						if (block.type == 201) {
							parent.activeFireballs--;
							this.startExplosion(block.positionZ, 2, true, false);
						} else {
							causeSplashDamage(block.positionZ, block.splashDamage * 0.1f);
						}
						blocks.remove(block);
						
						// Block removed, therefore the same index has to be checked again
						n = blocks.size();
						i--;
					}
				
			}
		}
	}
	
	public void appearStackPoints() {
		if (!stackPointsWasShowed) {
			// Shown at most once per stack. The label shows resilienceOfAllBlocks truncated to an
			// int.
			stackPointsLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "+" + (int) resilienceOfAllBlocks, "hud_numbers.png", 14, 22, '0');
			GameScene.getInstance().getObjectLayer().addChild(stackPointsLabel, Integer.MAX_VALUE);
			stackPointsLabel.setColor(new CCTypes.ccColor3B(255, 232, 58));
			stackPointsLabel.setAnchorPoint(0.5f, 0.5f);
			stackPointsLabel.setPosition((positionX) * 36, (positionY) * 26);
			stackPointsLabel.setOpacity(0);
			// The callback finds removeLabel by its name string, so renaming that method breaks
			// label removal.
			stackPointsLabel.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.25f), 
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.25f), 
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "removeLabel")));
			stackPointsLabel.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.5f, 0f, 50));
			stackPointsWasShowed = true;
		}
	}
	
	public void removeLabel() {
		stackPointsLabel.removeFromParentAndCleanup(true);
	}
	
	private void updateHeight() {
		if (blocks.size() > 0) {
			// This relies on the top block being last in the list.
			Block block = blocks.get(blocks.size() - 1);
			this.height = block.positionZ + block.height;
		} else {
			this.height = 0;
		}
	}
	
	private void updateShadow() {
		if (blocks.size() > 0) {
			Block block = blocks.get(0);
			// The front shadow is shown only for a bottom block near the ground (z <= 0.5). The
			// last row, rubble, and types 9000, 9001, 200 and -1 get no front shadow.
			if (this.getPositionY() != (levelsizeY - 1) && !block.material.equals(Block.Material.RUBBLE) && block.type != 9000 
					&& block.type != 9001 && block.type != 200 && block.type != -1) {
				if (block.positionZ <= 0.5f) {
					block.getShadowInFront().setVisible(true);
				}
			} else {
				blocks.get(0).getShadowInFront().setVisible(false);
			}
		}
	}
	
	@Override
	public void update(float dt) {
		// A stack with no height left is removed from its layer.
		if (this.height > 0) {
			if (this.needsUpdate) {
				boolean isBusy = fall(dt);
				this.removeDead();
				this.updateHeight();
				this.updateShadow();
				
				// Updating stops only when nothing moved and every block rests exactly on the one
				// below it.
				if(isBusy == false) {
					if (this.isOnGround()) {
						this.stopUpdate();	
					} 
				}
				else {
					this.setAmbientOcclusion();
				}
			} else {
				// Once the update flag is cleared, the next update takes the stack off the layer's
				// active list.
				if (hasAlreadySparkAnimation) hasAlreadySparkAnimation = false;
				this.setActive(false);
			}
		} else {
			this.setVisible(false);
			this.setActive(false);
			this.removeFromParentAndCleanup(true);
		}
		
		if (explosion != null) {
			explosion.update(dt);
		}
	}
	
	private boolean isOnGround() {
		float blocksPosicion = 0;
		if(getParent() != null) {
			for(int i = 0; i < getParent().blockStackMap[positionX][positionY].getBlocks().size(); i++) {
				// This is an exact float comparison. It holds because bounceTheBlock snaps resting
				// blocks to the exact ground value.
				if(blocksPosicion != getParent().blockStackMap[positionX][positionY].getBlocks().get(i).positionZ) {
					return false;
				} else {
					blocksPosicion += getParent().blockStackMap[positionX][positionY].getBlocks().get(i).height;
				}
			}
		} else {
			return true;
		}
		return true;
	}
	
	/**
	 * Causes the blocks to come in motion when the gas pedal is pressed
	 */
	public void bump(float resilience) {
		int n = blocks.size();
		for (int i = 0; i < n; i++) {
			if(blocks.get(i).isRubble == false && blocks.get(i).type != 201) {
				// If the gravity got manipulated, the blocks will jump higher; higher blocks jump more
				float bumpHeightFactor;
				if(Pickup.pickupGravity) {
					bumpHeightFactor = 0.025f;
				} else {
					bumpHeightFactor = 0.015f;
				}
				// Higher blocks are bumped harder. For resilience 100 without the gravity pickup,
				// block 0 gets 1.5 and block 2 gets 4.5.
				blocks.get(i).bump(resilience*bumpHeightFactor*(i+1));
			}
		}
	}
	
	public void addBlockOnSpecificIndex(int block_id, float height, float height_offset, int index) {
		// The block is first appended at the top and then moved to index. Its z is the one
		// addBlock computed for the top, not for the new index.
		addBlock(block_id, height, height_offset, '0', 0);
		Block block = blocks.get(blocks.size() - 1);
		blocks.remove(block);
		blocks.add(index, block);
	}
	
	/**
	 * Adds a block from the block library to the stack
	 * 
	 * @param blockID
	 *            - Type of the block to be added
	 * @param height
	 *            - Height of the block, relative to a normal block (some
	 *            exceptions needed corrections for their height)
	 * @param height_offset
	 *            - Preset z-Position, the block's position in the blockstack
	 * @param color
	 *            - Color of the block, if color relevant, '0' by default
	 * @param index
	 *            - Stack-ID of the content of the block to be added (only
	 *            relevant for pickUps, but needed therefore)
	 */
	public void addBlock(int blockID, float height, float height_offset, char color, int index) {
		
		float totalHeight = 0;
		// On a non-empty stack, z is the sum of the existing heights and height_offset is ignored.
		// Type 201 always uses height_offset.
		if (blocks.size() != 0 && blockID != 201) {
			for (int i = 0, n=blocks.size(); i < n; i++) {
				totalHeight += blocks.get(i).height;
			}
		} else {
			totalHeight = height_offset;
		}
		Block block;
		// A height of 0 is treated as 1, and the frame is shifted down by 22 px.
		if (height != 0) {
			block = new Block(positionX, getPositionY(), blockID, height, totalHeight, this, color, index);
		} else {
			block = new Block(positionX, getPositionY(), blockID, 1, totalHeight, this, color, index);
			block.frame.setPosition(block.frame.position.x, block.frame.position.y - 22);
		}

		// Screen position is 36 px per column, 26 px per row and 21 px per unit of z.
		block.setPosition(positionX * Block.blockSizeX, getPositionY() * Block.blockSizeY + block.positionZ * 21);
		
		this.height += block.height;
		blocks.add(block);
		
		if (block.frame != null) {
			// Only plain house blocks count toward amountBlocks, with the same filter that
			// removeDead uses when decrementing.
			if (block.isArmageddon == false && block.isExplosive == false
					&& block.isFirework == false && block.isPowerup == false
					&& block.isRubble == false && block.isStreetObject == false)
				amountBlocks++;
			// Fireworks and rubble are drawn by the layer, not the stack. Rubble uses z-order
			// levelsizeY - positionY, so lower rows draw in front.
			if (block.isFirework) {
				parent.addChild(block, 0);
			} else if(block.isRubble) {
				parent.addChild(block, levelsizeY -positionY);
			} else {
				this.addChild(block);
			}
			if (block.positionZ != 0) {
				float shadowPos = 0;
				if (blocks.get(0).positionZ == block.positionZ) {
					shadowPos = block.positionZ;
				} else if (block.positionZ
						- blocks.get(blocks.indexOf(block) - 1).positionZ - 1 > 1.05f) {
					shadowPos = block.positionZ - blocks.get(blocks.indexOf(block) - 1).positionZ - 1;
				}
				
				if (shadowPos >= 0.05 && block.material.equals(Block.Material.RUBBLE) == false) {
					block.getShadowBelow().setPosition(0, -(26.0f * shadowPos));
					block.getShadowBelow().setVisible(true);
				}
			}
		}
		updateShadow();
		if (block.type != 9000
				&& block.type != 9001
				&& block.type != 200
				&& block.material != Block.Material.PICKUP
				&& block.isRubble == false) {
			// Each scoring block adds resilience + 8 to both totals. The first non-OBJECT block
			// also adds 5, once per stack. Two blocks of resilience 20 give 28 + 28 + 5 = 61.
			Game.currentAmountOfResilienceInLevel += block.resilience + 8.0f;
			resilienceOfAllBlocks += block.resilience + 8.0f;
			if (block.material != Block.Material.OBJECT && rubblePointsWasAdded == false) {
				resilienceOfAllBlocks += 5.0f;
				Game.currentAmountOfResilienceInLevel += 5.0f;
				rubblePointsWasAdded = true;
			}
		}
	}
	
	public Block getBlockForZ(float z) {
		// z is used as a list index after truncation, so z = 1.7 reads index 1. The result is null
		// past the top.
		return (getBlocks().size() > z ? getBlocks().get((int) z) : null);
	}
	
	public ArrayList<Block> getBlocks() {
		return blocks;
	}
	
	private boolean fall(float dt) {
				if (getParent() == null) {
					return false;
				}
				boolean updateMe = false;
				// While the dozer stands on this stack, blocks below its ground level are crushed
				boolean dozerDisplacementMode = false;
				// groundZ is the ground level for the current block. It starts at the dozer's
				// ground on this cell and later becomes the top of the block below.
				float groundZ = getParent().getMyDozer().getGround(positionX, positionY);
				float difference = 0;
				if (groundZ > 0) {
					dozerDisplacementMode = true;
				}
				int n = blocks.size();
				for (int i = 0; i < n; i++) {
					Block block = blocks.get(i);
					if(block.doShake){
						block.updateShake(dt);
					}
		
					// Fireworks neither fall nor change the ground level for the blocks above
					// them.
					if(!block.isFirework) {
					// While the dozer is on this cell, blocks below its ground are destroyed. The
					// first block at or above that ground ends the crushing, but powerups are
					// skipped without ending it.
					if (dozerDisplacementMode && !block.isPowerup) {
						if (block.positionZ < groundZ) {
							block.destroy();
						} else {
							dozerDisplacementMode = false;
						}
					}
					float fallingAcceleration;
					if(Pickup.pickupGravity) {
						fallingAcceleration = 0.01f;
					} else {
						fallingAcceleration = 9.81f;
					}
					// The per-frame random term (0 to 0.05) does not scale with dt. Speed is
					// capped at 40, and type 201 accelerates 500 times faster.
					if (block.fallingSpeed < 40) {
						if(block.type != 201) {
							block.fallingSpeed += fallingAcceleration * dt+(randFallAcceleration/20f);
						} else {
							block.fallingSpeed += fallingAcceleration * dt *500f+(randFallAcceleration/20f);
						}
					} else {
						block.fallingSpeed = 40;
					}
		
					// Blocks move while above ground or while moving upward after a bounce.
					if ((block.positionZ > groundZ || block.fallingSpeed < 0)) {
						
						updateMe = true;
		
						block.positionZ -= block.fallingSpeed * dt;
						// This offset makes updateGraphicalPosition place the shadow at z = 0
						// below the block.
						difference = -block.positionZ;
					}
					if(block.positionZ <= groundZ) {
							bounceTheBlock(block, groundZ);
					}
					if(Pickup.pickupGravity) {
						// Only blocks that are both type 201 and a pickup are excluded here.
						if(ObjectLayer.grandExplosion && !ObjectLayer.isArmageddon && (block.type != 201 || block.material != Block.Material.PICKUP)) {
							parent.startArmageddon(block);
						}
		
					}
					if (updateMe) {
						updateGraphicalPosition(block, difference);
					}
					// Each block becomes the ground for the block above it.
					if (!dozerDisplacementMode) {
						groundZ = block.positionZ + block.height;
					}
					}
				}
				return updateMe;
			}
	
	/**
	 * Lets a block that reached the ground bounce back a little or come to
	 * rest. A hard landing damages the block.
	 * 
	 * @param block
	 *            - the falling block
	 * @param groundZ - ground level below the block
	 */
	private void bounceTheBlock(Block block, float groundZ) {
		float penetration = groundZ - block.positionZ;
		// Speed reverses at 15%. A landing at 10 becomes -1.5.
		block.fallingSpeed *= -0.15f;
		if (Math.abs(block.fallingSpeed) < 0.1f	) {
			// block is at rest again, remove shadow and all
			block.fallingSpeed = 0;
			block.positionZ = groundZ;
			block.getShadowBelow().setVisible(false);
		} else {
			// block hits the ground and cause damage
			if(block.fallingSpeed < -0.1f) {
				if(Pickup.pickupGravity) {
					block.causeDamage(Math.abs(block.fallingSpeed*1500), false, false);	
				} else {
					block.causeDamage(Math.abs(block.fallingSpeed*12.5f), false, false);
				}
			}
			// block bounces away a little less energetic
			block.positionZ = groundZ + 0.15f * penetration;
		}	
	}
	
	private void updateGraphicalPosition(Block block, float shadowDifference) {
		block.setPosition(positionX * Block.blockSizeX, getPositionY() * Block.blockSizeY + block.positionZ * 21.0f);
		block.getShadowBelow().setPosition(0, 26.0f * shadowDifference);
		if(!block.isDead) {
		}
	}
	
	/**
	 * Causes damage to the blocks in all direct neighbours in horizontal and
	 * vertical directions (shockwave impact)
	 * 
	 * @param posZ
	 *            - normalized z-Position of the block publishing the shockwave
	 * @param power
	 *            - splashDamage power of the block causing the shockwave
	 */
	public void causeSplashDamage(float posZ, float power) {
		for (int x2 = -1; x2 < 2; x2++) {
			for (int y2 = -1; y2 < 2; y2++) {
				if (positionX + x2 >= 0 && positionX + x2 <= levelsizeX - 1
						&& getPositionY() + y2 >= 0 && getPositionY() + y2 <= levelsizeY - 1) {
					if (getParent().blockStackMap[positionX + x2][getPositionY() + y2] != null) {
						// Diagonal neighbours are skipped. This stack itself (offset 0,0) and its
						// four direct neighbours are hit.
						if (Math.abs(x2) != 1 || Math.abs(y2) != 1) {
							getParent().blockStackMap[positionX + x2][getPositionY() + y2].takeDamage(posZ, power, false, true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Causes damage to a specific block and causes it to update it's state
	 * 
	 * @param posZ
	 *            - normalized zPosition of the block to get damage
	 * @param damage
	 *            - Strength of the damage
	 */
	private void takeDamage(float posZ, float damage, boolean isExplosion, boolean isSplashDamage) {
		for (Block block : blocks) {
			if (Math.abs(block.positionZ - posZ) < 0.5) {
				// Rubble takes no explosion or splash damage. Every block within 0.5 of posZ is
				// hit.
				if (block.isRubble == false || (isExplosion == false && isSplashDamage == false)) {
					corrupt();
					block.causeDamage(damage, false, false);
					this.setUpdate();
				}
			}
		}
	}
	
	private void corrupt() {
		isCorrupted = true;
		this.makeBlocksVisibile();
		
		// Damage also marks the stack in the next row (positionY + 1) as corrupted.
		if (positionY + 1 < parent.blockStackMap[positionX].length) {
			parent.blockStackMap[positionX][positionY + 1].frontBlockWasCorrupted();
		}
	}
	
	public void frontBlockWasCorrupted() {
		isCorrupted = true;
		this.makeBlocksVisibile();
	}
	
	public void hideBlocks() {
		// The top block is left visible.
		for(int i=0;i<blocks.size()-1;i++) {
			blocks.get(i).setVisible(false);
			blocks.get(i).setForceInvis(true);
		}
	}
	
	public void makeBlocksVisibile() {
		for (int i = 0; i < blocks.size(); i++) {
			blocks.get(i).setVisible(true);
			blocks.get(i).setForceInvis(false);
		}
	}	
	
	public void setAmbientOcclusion() {
		int n = blocks.size();
		for (int i = 0; i < n; i++) {
			Block block = blocks.get(i);
			if (block.frame != null && block.type != 9000 && block.type != 9001) {
				// Blocks brighten by 10 per unit of z. At z = 3 the colour is (230, 230, 250). Red
				// and green reach 255 at z = 5.5, blue at z = 3.5.
				int red = (int) Math.min(255, 200+block.positionZ*10);
				int green = (int) Math.min(255, 200+block.positionZ*10);
				int blue = (int) Math.min(255, 220+block.positionZ*10);
				block.frame.setColor(red, green, blue);
				for (CCNode dec : block.children()) {
					if (block.decoHashes.contains(dec.hashCode())) {
						Decoration decTemp = (Decoration) dec;
						decTemp.setColor(red, green, blue);
					}
				}
			}
		}
	}

	public void setTint(boolean on) {
		int n = blocks.size();
		for (int i = 0; i < n; i++) {
			Block block = blocks.get(i);
			if (block.frame != null) {
				int red = block.frame.color().r;
				int green = block.frame.color().g;
				int blue = block.frame.color().b;
				// Passing false clears green and blue, leaving a red tint. Passing true keeps the
				// current colour.
				if (on == false) {
					green = 0;
					blue = 0;
				}
				
				block.frame.setColor(red, green, blue);
				for (CCNode dec : block.children()) {
					if (block.decoHashes.contains(dec.hashCode())) {
						Decoration decTemp = (Decoration) dec;
						decTemp.setColor(red, green, blue);
					}
				}
			}
		}
	}
	
	public boolean getVisible() {
		return this.visible;
	}
	
	public void spawnRubble(float height, int index, int rubbleType) {
		addBlockOnSpecificIndex(rubbleType, 1, height, index);
	}
	
	public void startExplosion(float height, int radius, boolean fx, boolean fromExplosiveObject) {
		int stepWidth = radius;
		if (fx == true) {
			explosion = new ExplosionFX();
			explosion.startExplosion(positionX, getPositionY(), (int) Math.round(radius), fromExplosiveObject);
		}
		if (fromExplosiveObject == false) {
			GameScene.getInstance().getObjectLayer().getMyDozer().getCamera().shake();
		}
		// Falls back to the scene's layer, since cleanup() sets parent to null.
		ObjectLayer parent;
		if(this.parent == null) {
			parent = GameScene.getInstance().getObjectLayer();
		} else {
			parent = this.parent;
		}
		// This covers a cube of cells from -(r-1) to r-1 and z levels 0 to r-1. With radius 2 that
		// is 3x3 cells and two levels, so each stack takes 400 damage and a bump up to twice.
		for (int x = -(stepWidth - 1); x < stepWidth; x++) {
			for (int y = -(stepWidth - 1); y < stepWidth; y++) {
				for (int z = 0; z < stepWidth; z++) {
					// The size check comes first, so get(0) below only runs on a non-empty stack.
					// Stacks with a 9000/9001 bottom block are spared.
					if (positionX + x >= 0 && positionX + x <= levelsizeX - 1
							&& positionY + y >= 0 && positionY + y <= levelsizeY - 1
							&& z < parent.blockStackMap[positionX + x][positionY + y].blocks.size()) {
						if (parent.blockStackMap[positionX + x][positionY + y].getBlocks().get(0).type != 9000 &&
								parent.blockStackMap[positionX + x][positionY + y].getBlocks().get(0).type != 9001) {
							parent.blockStackMap[positionX + x][positionY + y].takeDamage(z, 400, true, false);
							parent.blockStackMap[positionX + x][positionY + y].bump(15.000001f);
						}
					}
				}
			}
		}
	}
	
	public void explosion(float dt) {
		explosionCounter += dt;
		// Runs as the scheduled "explosion" selector and advances one frame every 0.2 s. The
		// central, middle and outside rings start one frame apart, play frames 0 to 8, and are
		// cleared at counters 9, 10 and 11.
		if (explosionCounter >= explosionFrameCounter * TIME_TO_NEXT_EXPLOSION_FRAME) {
			
			// Central explosion
			if (explosionFrameCounter >= 0 && explosionFrameCounter <= 8) {
				parent.centralExplosionFrame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
						"sfx_explosion_big_" + explosionFrameCounter + ".png"));
			} else if (explosionFrameCounter == 9) {
				parent.centralExplosionFrame.setDisplayFrame(Tb.getEmptyFrame());
			}
			
			// Middle explosion
			if (explosionFrameCounter - 1 >= 0 && explosionFrameCounter - 1 <= 8) {
				for (CCSprite sprite : parent.middleExplosion) {
					sprite.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
							"sfx_explosion_medium_" + (explosionFrameCounter - 1) + ".png"));
				}
				
			} else if (explosionFrameCounter == 10) {
				for (CCSprite sprite : parent.middleExplosion) {
					sprite.setDisplayFrame(Tb.getEmptyFrame());
				}
				
			}
			
			// Outside explosion
			if (explosionFrameCounter - 2 >= 0 && explosionFrameCounter - 2 <= 8) {
				for (CCSprite sprite : parent.outsideExplosion) {
					sprite.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
							"sfx_explosion_small_" + (explosionFrameCounter - 2) + ".png"));
				}
				
			} else if (explosionFrameCounter == 11) {
				for (CCSprite sprite : parent.outsideExplosion) {
					sprite.setDisplayFrame(Tb.getEmptyFrame());
				}
				
			}
			
			// Unscheduled by name, so the selector string must match this method.
			if (explosionFrameCounter >= 11) {
				unschedule("explosion");
			}
			
			explosionFrameCounter++;
		}
	}
	
	@Override
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		removeAllChildrenWithCleanup(true);
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		// After cleanup, setActive does nothing and fall() returns false.
		parent = null;
		blocks.clear();
		noInstances--;
	}
	
	public int getPositionY() {
		return positionY;
	}
	
	public void setPositionY(int y) {
		this.positionY = y;
	}
	
	public int getPositionX() {
		return positionX;
	}
	
	public boolean wasCorrupted() {
		return this.isCorrupted;
	}
	
	public ObjectLayer getParent() {
		return parent;
	}
	
	public void setParent(ObjectLayer parent) {
		this.parent = parent;
	}
	
	public void setActive(boolean newVal) {
		// Adds or removes this stack in parent.activeStacks only on a change, so the list never
		// holds it twice. Does nothing without a parent.
		if(parent != null && isActive != newVal){
			isActive=newVal;
			if( isActive )parent.activeStacks.add(this);
			else parent.activeStacks.remove(this);
		}
	}

	public boolean getActive() {
		return isActive;
	}
	
	public void checkBlockVisibility(ObjectLayer objectLayer) {
		float tempHight = 0;
		Block block;

		for (int i = 0; i < this.blocks.size(); i++) {
			block = this.blocks.get(i);
			tempHight += block.height;
			// A block is hidden once its top, (positionY + summed height + 1) * 26, lies below
			// -position.y of the layer.
			block.setVisible(!(((positionY + tempHight + 1) * 26.0f) < -objectLayer.position.y));
		}
	}
}

package com.hg.bulldozer.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.scenes.GameScene;

public class Machinegunbullet extends CCSprite {

	/** The velocity of the bullet */
	private static final int BULLET_VELOCITY = 450;
	
	/** Damage per shot on blocks */
	private static final int BULLET_DAMAGE = 30;
	
	/** Resilience of the bullet */
	private static final int RESILIENCE = 30;
	
	/** Velocity */
	private float velocity;
	
	/** Direction the bullet is flying */
	private Bulldozer.Movement direction;
	
	/** Start position */
	private CGGeometry.CGPoint startPos;
	
	/** Resilience */
	private int resilience;
	
	/** Active*/
	public boolean isActive = false;
		
	public Machinegunbullet() {
		super.init();
		initWithSpriteFrameName("bulldozer_guns_bullet.png");
		this.setScaleY(0.8f);
	}
	
	/**
	 * Return block stack map from ObjectLayer
	 */
	private static BlockStack[][] blockStackMap() {
		return GameScene.getInstance().getObjectLayer().blockStackMap;
	}
		
	/**
	 * Set orientation and direction of the flying bullet
	 * @param dozer the bulldozer firing the bullet
	 */
	public void setDirection(Bulldozer dozer) {
		this.direction = dozer.facing;
		this.velocity = BULLET_VELOCITY;
		this.resilience = RESILIENCE;
		// Copies the current position, so the bullet must be placed before this is called.
		this.startPos = new CGGeometry.CGPoint(this.position);
		
		// set invisible
		this.setVisible(false);
		
		// Rotation 0 means the sprite points right. The cocos2d angles run clockwise, so UP is
		// -90.
		switch (this.direction) {
		case LEFT:
			this.setRotation(180.0f);
			break;
		case RIGHT:
			this.setRotation(0.0f);
			break;
		case UP:
			this.setRotation(-90.0f);
			break;
		case DOWN:
			this.setRotation(90.0f);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fly with velocity into direction
	 */
	@Override
	public void update(float dt) {
		int posX = Math.round(this.position.x / 36.0f);
        int posY = Math.round(this.position.y / 26.0f) - 1;
		
        // Any cell outside the map or the borders ends the bullet before the array is read. The
        // top limit sits half a row (13) below borderUp * 26.
        if(posX > blockStackMap().length - 1 || posX < 0 || posY > blockStackMap()[0].length - 1 || posY < 0 ||
				posX <= ObjectLayer.borderLeft - 1 || posX >= ObjectLayer.borderRight || posY <= ObjectLayer.borderDown ||
				this.position.y >= ObjectLayer.borderUp * 26 - 13.0f) {
            this.isActive = false;
			// Passing false keeps the sprite's actions and schedule when it leaves its parent.
			this.removeFromParentAndCleanup(false);
			return;
        }
        
		switch (this.direction) {
		case LEFT:
			this.setPosition(this.position.x - this.velocity * dt, this.position.y);
			break;
		case RIGHT:
			this.setPosition(this.position.x + this.velocity * dt, this.position.y);
			break;
		case UP:
			this.setPosition(this.position.x, this.position.y + this.velocity * dt);
			break;
		case DOWN:
			this.setPosition(this.position.x, this.position.y - this.velocity * dt);
			break;
		default:
			break;
		}
		// Stays hidden until it has moved more than 20 in either axis. At velocity 450 that is
		// under 0.05 seconds.
		if (Math.abs(this.position.x - this.startPos.x) > 20.0f ||
				Math.abs(this.position.y - this.startPos.y) > 20.0f) {
			this.setVisible(true);
		}

        BlockStack blockStack = blockStackMap()[posX][posY];
        if (blockStack == null || blockStack.blocks.size() <= 0)
            return;
        Block block = blockStack.blocks.get(0);

        // Falling or rubble blocks are ignored, and the bullet flies on.
        if (block.fallingSpeed >= 0.5f || block.isRubble)//in destroy progress
            return;
        // Firework blocks only take damage
        if(block.isFirework) {

            block.causeDamage(BULLET_DAMAGE, false, false);
            return;
        }

        // Regular block
        if (block.isPowerup == false) {
 
			//Subtract resilience
            this.resilience -= block.resilience;
            // Cause damage
            block.causeDamage(BULLET_DAMAGE, false, false);
            // Mark stack for update
            blockStack.setUpdate();
        }
        // Powerup
        else {
            this.isActive = false;
            this.removeFromParentAndCleanup(false);
        }

        // Create sparkle effect
        GameScene.getInstance().getObjectLayer().getMyDozer().createSparkEffect(Bulldozer.Movement.UP, this.position, this.zOrder());
        
        
        //Remove bullet after the hit
        if(resilience <= 0 || 
           (block.type != 9000 && 
           block.type != 9001)) {
            
            this.isActive = false;
            this.removeFromParentAndCleanup(false);
        }
        
        
	}
}

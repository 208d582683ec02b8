/*
 * Keeps the game view on a focus node by moving the object and background layers opposite to it,
 * stopping at the level edges and adding a brief random shake. The level size comes from the
 * parent layer's block grid at 36 by 26 pixels per cell. updateCamera takes the elapsed time and
 * is meant to run every frame; shake() restarts the shake window, and the first update also calls
 * the parent's initVisibility once.
 */
package com.hg.bulldozer;

import com.hg.android.cocos2d.CCNode;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.utils.Tb;

public class Camera {

	private static float RANDOM_SHAKE_FACTOR = 5.0f;
	private static float SHAKE_TIME = 2.0f;
	
	private CCNode cameraFocus;
	private int levelWidth;
	private int levelHeight;

	private int cameraShiftX;
	private int cameraShiftY;
	
	private ObjectLayer parent;
	
	/**
	 * Starts above SHAKE_TIME (5 > 2), so there is no shake until shake() sets this to zero.
	 */
	private float shakeCounter = 5.0f;
	
	private boolean visibilityInitialized = false;

	private Camera(CCNode cameraFocus, ObjectLayer parentLayer) {
		
		this.parent = parentLayer;
		this.cameraFocus = cameraFocus;
		
		this.levelWidth = parent.blockStackMap.length * 36;
		this.levelHeight = parent.blockStackMap[0].length * 26;
		
		this.cameraShiftX = 18;
		this.cameraShiftY = 0;
	}
	
	public static Camera createCameraWithFocus(CCNode cameraFocus, ObjectLayer parentLayer) {
		return new Camera(cameraFocus, parentLayer);
	}
	
	public void updateCamera(float dt) {
		
		float bulldozerX = cameraFocus.position.x;
		float bulldozerY = cameraFocus.position.y;
		
		// Bottom-left corner of a screen-sized view centred on the focus.
		float posX = bulldozerX - Tb.w / 2.0f;
		float posY = bulldozerY - Tb.h / 2.0f;
		
		// WRAP
		
		if (bulldozerX >= levelWidth - Tb.w / 2.0f - cameraShiftX) {
			// right
			posX = levelWidth - Tb.w - cameraShiftX;
		}
		
		if (bulldozerY <= Tb.h / 2.0f - cameraShiftY) {
			// bottom
			posY = -cameraShiftY;
		}
		
		// Runs after the bottom check, so on a level shorter than the screen the top clamp wins.
		if (bulldozerY >= levelHeight - Tb.h / 2.0f - cameraShiftY) {
			// top
			posY = levelHeight - Tb.h - cameraShiftY;
		}
		
		// Runs last, so on a level narrower than the screen the left clamp overrides the right
		// one.
		if (bulldozerX <= Tb.w / 2.0f - cameraShiftX) {
			// left
			posX = -cameraShiftX;
		}
		
		
		float shiftX = 0.0f;
		float shiftY = 0.0f;
		
		shakeCounter += dt;
		
		if (shakeCounter <= SHAKE_TIME) {
			// Each offset lies in [-2.5, 2.5), since the random value minus 0.5 is scaled by 5.
			shiftX = (Tb.rand.nextFloat() - 0.5f) * RANDOM_SHAKE_FACTOR;
			shiftY = (Tb.rand.nextFloat() - 0.5f) * RANDOM_SHAKE_FACTOR; 
		}
		
		posX += shiftX;
		posY += shiftY;
		
		// Both layers get the same negated offset, so the background scrolls in step with the
		// objects.
		GameScene.getInstance().getObjectLayer().setPosition(-posX, -posY);

		GameScene.getInstance().getBackgroundLayer().setPosition(-posX, -posY);
		
		if (!visibilityInitialized) {
			visibilityInitialized = true;
			parent.initVisibility();
		}

	}

	public void shake() {
		
		shakeCounter = 0;
		
	}
	
}

/*
 * Shows a white full-screen layer with a centred logo. It loads the game's textures on the first
 * update, then fades to the menu scene once at least two seconds have passed since init.
 */
package com.hg.bulldozer.scenes;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTypes;
import com.hg.bulldozer.Main;

public class SplashScene extends CCScene
{
	/**
	 * Milliseconds, compared with System.currentTimeMillis differences in update.
	 */
	private static final long MIN_TIME_SHOW_SCENE = 2000;
	
	/**
	 * Static, so textures load at most once per process even if another SplashScene is created.
	 */
	public static boolean hasLoaded = false;
	
	// Logging
	public static int numberOfExistingInstances = 0;

	// Instance Variables
	CCSprite handyGamesLogo;
	CCLayer.CCLayerColor background;
	long sceneStartTime;

	@Override
	protected void finalize() throws Throwable {
		synchronized (SplashScene.class) { numberOfExistingInstances--; }
		super.finalize();
	}
	
	public SplashScene()
	{
		super();
		synchronized (SplashScene.class) { numberOfExistingInstances++; }
		Main.logInstances();
		
		handyGamesLogo=CCSprite.spriteWithFile("loader.png");
		background = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,new CCTypes.ccColor4B(255, 255, 255, 255));
	}
	
	public void init()
	{
		super.init();
		
		sceneStartTime=System.currentTimeMillis();
		
		background.setAnchorPoint(0f, 0f);
		background.setScale(10f);//So to be certain to cover the whole screen
		addChild(background);
		
		handyGamesLogo.setAnchorPoint(0.5f, 0.5f);
		handyGamesLogo.setPosition(CCDirector.sharedDirector().winSize().width/2,CCDirector.sharedDirector().winSize().height/2);
		addChild(handyGamesLogo);
		
		//Textures are loaded in update()
		scheduleUpdate();
	}
	
	public void update(float dt)
	{
		super.update(dt);
		
		if(!hasLoaded)
		{
			Main.loadTextures();
			hasLoaded=true;
		}
		
		if((System.currentTimeMillis()-sceneStartTime)>MIN_TIME_SHOW_SCENE)
		{
			// Unscheduling first stops later updates from calling nextScene a second time.
			unscheduleUpdate();
			nextScene();
		}
	}
	
	private void nextScene(){
		// Replaces this scene with a half-second fade through black to a new MenuScene.
		CCDirector.sharedDirector().replaceScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 0.5f, MenuScene.node(MenuScene.class), new CCTypes.ccColor3B(0,0,0)));
	}
}

/*
 * Holds game state in static fields shared across scenes: the player, the NPCs, the unlocked item
 * ids, the level and mode, the tournament, the current enemy and the in-app product ids.
 * startLevel updates Main's counters and flags. It then replaces the running scene with a new
 * GameScene through a one-second fade from black. startNextLevel and restartLevel both just call
 * startLevel, so the level that loads depends on currentLevel and any other state set before the
 * call.
 */
package com.hg.bulldozer;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTypes;
import com.hg.bulldozer.objects.NPC;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Tournament;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.scenes.PowerUpSelection;

import java.util.ArrayList;
import java.util.HashMap;

public class Game {

	// all data of the current player
	public static PC player;
	
	// all integrated NPCs
	public static ArrayList<NPC> npcs = new ArrayList<NPC>();
	
	// contains all unlocked items ids (as a string)
	public static HashMap<String, Boolean> unlockedItems = new HashMap<String, Boolean>();
	
	// current level number
	public static int currentLevel = 0;
	
	// current game mode
	public static int currentGameMode;

	public static float currentAmountOfResilienceInLevel = 0;

	public static boolean isIngame;

	public static Tournament tour;

	public static NPC currentEnemy;

	public static boolean showHintScreens = false;
	
	//
	// !!! in app products
	//
	public static final String IAP_ITEM_BUY_01 = "buy_money_01";
	public static final String IAP_ITEM_BUY_02= "buy_money_02";
	public static final String IAP_ITEM_BUY_03 = "buy_money_03";
	public static final String IAP_ITEM_BUY_04 = "buy_money_04";
	public static final String IAP_ITEM_BUY_05 = "buy_money_05";
	
	public static final String IAP_ITEM_REMOVE_ADS = "remove_ads";
	public static final String IAP_ITEM_UNLOCK_ALL_PICKUPS = "unlock_all_pickups";
	
	public static void startLevel() {
		
		PowerUpSelection.newUnlockedPickup = -1;
		
		// Counts every start, restarts included.
		Main.gamesFromLastInterstitial++;
		Main.wasInGame = true;
		Main.wasEverInGameDuringAppRun = true;
		
		// The fade lasts 1 second and passes through black (0, 0, 0).
		CCDirector.sharedDirector().replaceScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 1, GameScene.createGameScene(), new CCTypes.ccColor3B(0, 0, 0)));
		
	}
	
	public static void startNextLevel() {
		
		startLevel();
		
	}

	public static void restartLevel() {
		
		startLevel();
		
	}
	
}

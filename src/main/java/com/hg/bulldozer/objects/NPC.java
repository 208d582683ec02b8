/*
 * Describes one opponent character: display sprite and frame names, story and victory texts, and
 * generated level parameters. createEnemy builds an NPC for a character index: it fills name and
 * texts from string resources, derives the frame names from the index, stores seed, level and
 * house type, and then computes level size, time limit and reward. createEnemies fills Game.npcs
 * with six starting enemies, and newChallenge swaps one entry for a freshly built enemy of the
 * same character. The level, size and time values depend on the player's current XP level when the
 * enemy is built, not on any earlier enemy.
 */
package com.hg.bulldozer.objects;

import android.util.Log;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.R;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.Tb;

import java.util.Random;

public class NPC {

	public static final float ITEMBOARD_SCALE = 0.9f;
	
	public String name;
	
	// Character idx
	public int character;
	public String frameName;
	public String characterFrameName;
	public String hudPortraitFrameName;
	public CCSprite frame;
	public String story;
	public String victory1;
	public String victory2;
	public String victory3;
	public int level;
	public float cr;
	public int xmax;
	public int ymax;
	public int levelsizeX;
	public int levelsizeY;
	public int houseType;
	public int timeForLevel;
	public LabelTTF labelNPCXP;
	public int estimatedPoints;
	
	public int reward;
	
	public long seed;

	private static NPC getNPC() {
		return new NPC();
	}
	
	public NPC() {
		init();
	}
	
	/**
	 * Init object
	 */
	private void init() {
		// These are placeholder defaults; level, character and houseType stay at -1 until
		// createEnemy assigns them.
		this.frame = CCSprite.spriteWithFile("blank_character_temp.png");
		this.name = "Anonymus";
		this.frameName = "blank_character_temp.png";
		this.characterFrameName = "character_1.png";
		this.level = -1;
		this.character = -1;
		this.houseType = -1;
		this.story = "Your advertisement here Story!";
		this.victory1 = "Your advertisement here victory1!";
		this.victory2 = "Your advertisement here victory2!";
		this.victory3 = "Your advertisement here victory3!";
	}
	
	private void calculateTimeForLevel() {
		int currentlevel = PC.getXpLevel();
		if(currentlevel < 7) {
			// XP levels 1 to 6 give 30 to 55 (for example, level 3 gives 3*5+25 = 40), and any
			// level from 7 up gives 60.
			this.timeForLevel = currentlevel * 5 + 25;
		} else {
			this.timeForLevel = 60;
		}
	}
	
	public static int calculateEstimatedPoints(float cr, int amountOfBlocksInLevel) {
		// The result is the level's total resilience scaled by cr; with the cr of 100 that
		// createEnemy sets, a total of 50 gives 5000.
		return (int) (Game.currentAmountOfResilienceInLevel * cr);
	}
	
	public void setFrame(String name) {
		this.frame.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
	}
	
	private void calculateLevelSizes() {
		Random rand = Tb.rand;
		int minLevelSizeX = 26;
		int minLevelSizeY = 26;
		// The bound is at least 2 because PC.getXpLevel starts at 1, so nextInt never gets zero.
		// At level 2, nextInt(4)+26 gives 26 to 29, and any draw above 30 is capped to 30.
		xmax = rand.nextInt(PC.getXpLevel() * 2) + minLevelSizeX;
		ymax = rand.nextInt(PC.getXpLevel() * 2) + minLevelSizeY;
		if(xmax > 30) {
			xmax = 30;
		}
		if(ymax > 30) {
			ymax = 30;
		}
		// X gets 2 extra cells and Y gets 4, so a 30x30 area becomes 32x34.
		levelsizeX = xmax + 2;
		levelsizeY = ymax + 2 + 2;
	}

	public void setHUDPortraitFrameName(String name) {
		hudPortraitFrameName = name;
	}
	
	public void setFrame(CCSpriteFrame newFrame) {
		this.frame.setDisplayFrame(newFrame);
	}

	public void setName(String newName) {
		this.name = newName;
	}
	
	public void setFrameName(String newFrameName) {
		this.frameName = newFrameName;		
	}
	
	public void setCharacterFrameName(String newCharacterFrameName) {
		this.characterFrameName = newCharacterFrameName;
	}
	
	public void setCR(float newVal) {
		cr = newVal;		
	}

	public void setHouseType(int ht) {
		this.houseType = ht;
	}
	
	/**
	 * Create some starter enemies
	 */
	public static void createEnemies() {
		for(int i = 0; i < 6; i++) {
			// Each index is used as the character, and i % 3 gives house types 0,1,2,0,1,2. add(i,
			// ...) inserts at position i, so the list must already hold at least i entries; on an
			// empty list this appends in order.
			Game.npcs.add(i, createEnemy(i, System.currentTimeMillis(), 1, i % 3));//i % 3 => cycles through three house types
		}
	}

	public void setCharacter(int character) {
		this.character = character;
	}
	
	private void calculateReward() {
		// Integer division then multiply rounds down to a multiple of 10. At level 3 the base is
		// 130 plus a random 0 to 49, so the reward is one of 130 to 170.
		int temp = (level * 10 + 100 + (int)(Math.random() * 50.0));
		reward = temp / 10 * 10;
	}
	
	/**
	 * Replace a NPC with its next challenge
	 * @param iterator iterator for this specific character
	 */
	public static void newChallenge(int iterator) {
		
		// The replacement keeps the same character and house type but gets a new seed from the
		// current time, and it is written back into the same slot.
		NPC tempNPC = NPC.createNextChallengeOfEnemy(Game.npcs.get(iterator));
		Game.npcs.set(iterator, tempNPC);
	}
	
	public static void showNPCs() {
		for(int i = 0; i < Game.npcs.size(); i++) {
			Log.e("npc", "NPC: " + Game.npcs.get(i).name);
		}
	}
	
	/**
	 * Create challenge of enemy
	 * @param enemy the old enemy
	 * @return new enemy with other level
	 */
	public static NPC createNextChallengeOfEnemy(NPC enemy) {
		//It will create exactly the same enemy as it was but with other seed and level+1
		return NPC.createEnemy(enemy.character, System.currentTimeMillis(), enemy.level + 1, enemy.houseType);
	}
	
	/**
	 * Create an enemy
	 * This will just create specific character
	 */
	public static NPC createEnemy(int character, long seed, int level, int houseType) {
		
		NPC newNPC = NPC.getNPC();

		// Frame names use a 1-based number, so character 0 uses "portrait_1.png",
		// "hud_portrait_1.png" and "character_1.png".
		String frameName = "portrait_" + (character + 1) + ".png";
		
		newNPC.setCR(100);
				
		// An index outside 0 to 5 keeps the placeholder name and texts from init but still gets
		// frame names built from the index.
		switch(character) {
		case 0:
			newNPC.setName("VLAD");
			newNPC.setStory(ResHandler.getString(R.string.VLAD_INTRO));
			newNPC.victory1 = ResHandler.getString(R.string.VLAD_WIN1);
			newNPC.victory2 = ResHandler.getString(R.string.VLAD_WIN2);
			newNPC.victory3 = ResHandler.getString(R.string.VLAD_WIN3);
			break;
		case 1:
			newNPC.setName("ROBIN");
			newNPC.setStory(ResHandler.getString(R.string.ROBIN_INTRO));
			newNPC.victory1 = ResHandler.getString(R.string.ROBIN_WIN1);
			newNPC.victory2 = ResHandler.getString(R.string.ROBIN_WIN2);
			newNPC.victory3 = ResHandler.getString(R.string.ROBIN_WIN3);
			break;
		case 2:
			newNPC.setName("OAKLAND");
			newNPC.setStory(ResHandler.getString(R.string.OAKLAND_INTRO));
			newNPC.victory1 = ResHandler.getString(R.string.OAKLAND_WIN1);
			newNPC.victory2 = ResHandler.getString(R.string.OAKLAND_WIN2);
			newNPC.victory3 = ResHandler.getString(R.string.OAKLAND_WIN3);
			break;
		case 3:
			newNPC.setName("BUTCH");
			newNPC.setStory(ResHandler.getString(R.string.BUTCH_INTRO));
			newNPC.victory1 = ResHandler.getString(R.string.BUTCH_WIN1);
			newNPC.victory2 = ResHandler.getString(R.string.BUTCH_WIN2);
			newNPC.victory3 = ResHandler.getString(R.string.BUTCH_WIN3);
			break;
		case 4:
			newNPC.setName("RICK");
			newNPC.setStory(ResHandler.getString(R.string.RICK_INTRO));
			newNPC.victory1 = ResHandler.getString(R.string.RICK_WIN1);
			newNPC.victory2 = ResHandler.getString(R.string.RICK_WIN2);
			newNPC.victory3 = ResHandler.getString(R.string.RICK_WIN3);
			break;
		case 5:
			newNPC.setName("JACK ACE");
			newNPC.setStory(ResHandler.getString(R.string.JACKACE_INTRO));
			newNPC.victory1 = ResHandler.getString(R.string.JACKACE_WIN1);
			newNPC.victory2 = ResHandler.getString(R.string.JACKACE_WIN2);
			newNPC.victory3 = ResHandler.getString(R.string.JACKACE_WIN3);
			break;
		default:
			break;
		}
		
		newNPC.setFrame(frameName);
		newNPC.setFrameName(frameName);
		newNPC.setHUDPortraitFrameName("hud_" + frameName);
		newNPC.setCharacterFrameName("character_" + (character + 1) + ".png");
		
		newNPC.setSeed(seed);
		// The level is taken from PC.getXpLevel, and it has to be set before calculateReward,
		// which reads it.
		newNPC.setLevel();
		newNPC.setCharacter(character);
		newNPC.setHouseType(houseType);
		
		newNPC.calculateLevelSizes();
		newNPC.calculateTimeForLevel();
		newNPC.calculateReward();
        return newNPC;
	}
	
	public void setLevel() {
		this.level = PC.getXpLevel();
	}
	
	private void setSeed(long seed) {
		this.seed = seed;
	}

	private void setStory(String newStory) {
		this.story = newStory;
	}
	
	public void setReward(int rew) {
		this.reward = rew;
	}

}

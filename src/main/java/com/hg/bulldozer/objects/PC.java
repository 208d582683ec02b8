package com.hg.bulldozer.objects;

import android.util.Log;

import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;

public class PC extends NPC {

	private static int money;
	private static int xp;

	public static final int XP_LEVEL_DIFF = 50000;

    public boolean hasNewLevel;

    public static int wonTournaments;
	
	public void setCharacterWinStrings(String vict1, String vict2, String vict3) {
		victory1 = vict1;
		victory2 = vict2;
		victory3 = vict3;
	}
	
	public static PC createPC(NPC p) {
		return new PC(p);
	}
	
	private PC(NPC p) {
		// The NPC constructor has already run init. Fields not copied here keep its placeholder
		// values.
		this.level = PC.getXpLevel();
        hasNewLevel = false;
		this.setName(p.name);
		this.setFrameName(p.frameName);
		this.hudPortraitFrameName = p.hudPortraitFrameName;
		this.character = p.character;
		
		setCharacterWinStrings(p.victory1, p.victory2, p.victory3);
		
		this.characterFrameName = "character_" + (p.character + 1) + ".png";
	}
	
	/**
	 * Set money update
	 * @param moneyUpdate the value you got or lost
	 * @return success of this transaction
	 */
	public static boolean setMoneyUpdate(int moneyUpdate) {
		
		if(Main.debugVersion) {
			Log.d("BD", "setMoneyUpdate(): " + moneyUpdate);
		}
		
		// Rejects any change that would make money negative. With money 30, -40 is refused and -30
		// leaves 0.
		if(moneyUpdate < -money) {
			return false;
		} else {
			money += moneyUpdate;
			
			if(Main.debugVersion) {
				Log.d("BD", "current money: " + money);
			}
			return true;
		}
		
	}
	
	/**
	 * Set some XP update
	 * @param xpUpdate what you gained
	 */
	public void setXPUpdate(int xpUpdate) {
		if(xpUpdate > 0) {
			xp += xpUpdate;
			// One money per 50 XP, truncated, so 149 XP gives 2. Updates of zero or less are
			// ignored.
			int xpMoney = xpUpdate / 50;
			
			setMoneyUpdate(xpMoney);
		}
	}

	public static void setXP(int _xp) {
		xp = _xp;
	}

	/**
	 * Get amount of money
	 */
	public static int getMoney() {
		return PC.money;
	}
	
	/**
	 * Get amount of xp
	 */
	public static int getXP() {
		return PC.xp;
	}

    /** Get level of current xp */
    public static int getXpLevel() {
        boolean searching = true;

        int xpCounter = 800; //Threshold of the first level
        int level_ = 1;

        while(searching) {
            if(xp < xpCounter) { //Threshold not reached, stop
                searching = false;
            } else {
                level_++;

                // Level 2 is reached at 800 XP. Each level adds level * 1500 - 700, so level 3
                // needs 3100 and level 4 needs 6900.
                int add = level_ * 1500 - 700;
                xpCounter += add;
            }
        }

        return level_;
    }

	/** Get level at some specific point */
	public int getXpLevel(int _xp, boolean updatePlayerLevel) {
		boolean searching = true;

        int xpCounter = 800; //Threshold of the first level
        int level_ = 1;

        while(searching) {
            if(_xp < xpCounter) { //Threshold not reached, stop
                searching = false;
            } else {
                level_++;

                int add = level_ * 1500 - 700;
                xpCounter += add;
            }
        }

        //If the level changed, flag it and raise the player's level
        if(updatePlayerLevel && Game.player != null) {
            // The player's level rises by exactly one per call, even when several levels were
            // gained.
            if(level_ != Game.player.level) {
                hasNewLevel = true;
                Game.player.level++;
            }
        }

		return level_;
	}

    public static int getNextLevelXP(int levelTo) {
        int xpCounter = 0;
        int level_ = 1;

        // Returns the XP needed to reach levelTo + 1. For levelTo 1 that is 800, and for 2 it is
        // 3100.
        while(level_ <= levelTo) {
            int add = level_ * 1500 - 700;
            xpCounter += add;
            level_++;
        }

        return xpCounter;
	}
}

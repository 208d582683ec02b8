/*
 * Keeps the game's persistent state in one lazily loaded key-value dictionary backed by
 * savegame.plist. Every save method and every get...ByKey reader goes through checkForNull. That
 * call loads the file on first use, or starts an empty store and turns on hint screens when
 * loading gives nothing. Writes only change memory until writeToFile stores the whole dictionary.
 * Load methods read keys with fallback defaults and push the values into static state of PC, Game,
 * Main and Sound, while the matching save methods read that state back out, so each key must be
 * spelled the same on both sides.
 */
package com.hg.bulldozer.utils;

import android.util.Log;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.objects.NPC;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Tournament;
import com.hg.bulldozer.sound.Sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Savegame {
    public static final String NAME = "NAME";
    public static final String SEED = "SEED";
    public static final String ENEMY = "ENEMY";
    public static final String LEVEL = "LEVEL";
    public static final String CHARACTER = "CHARACTER";
    public static final String HOUSETYPE = "HOUSETYPE";
    public static final String CHALLENGE_RATING = "CHALLENGE_RATING";
    
    public static final String SAVEGAME_MONEY = "SAVEGAME_MONEY";
    public static final String SAVEGAME_XP = "SAVEGAME_XP";
    
    // Tournament
    private static final String CURRENTENEMY = "CURRENTENEMY";
    private static final String PLAYER = "PLAYER";
    public static final String TOURNAMENT = "TOURNAMENT";
    /**
     * Prefix joined with the purchase names below, giving keys such as IAPP_NO_ADS.
     */
    public static final String IAPP = "IAPP_";
    
    // In-App-Products-Purchase
    public static final String IAPP_PICKUPS_UNLOCK = "ALL_PICKUPS_UNLOCKED";
    public static final String IAPP_NO_ADS = "NO_ADS";
    
    // Flag if player has won a tournament
    private static final String ALREADY_WON_A_TOURNAMENT = "ALREADY_WON_A_TOURNAMENT";
    
    /**
     * Null until checkForNull first runs; after that every read and write goes to this one
     * in-memory dictionary.
     */
    private static NSDictionary savegame = null;
    
    /**
     * Runs at the top of the accessors, so callers never load explicitly; when loading returns
     * null an empty store is used and the player is treated as new by enabling hint screens.
     */
    private static void checkForNull() {
        if (savegame == null) {
            savegame = NSDictionary.dictionaryWithContentsOfFile(ResHandler.getContext(), "savegame.plist");
            if (savegame == null) {
                savegame = new NSDictionary();
                Game.showHintScreens = true;
            }
        }
    }
    
    public static void writeToFile() {
        if (Main.debugVersion)
            Log.d("BD", "Savegame.writeToFile()");
        // Persists the whole dictionary at once; unlike the other methods it does not call
        // checkForNull, so some accessor must have run first.
        savegame.writeToFile(ResHandler.getContext(), "savegame.plist");
    }
    
    /**
     * Only updates memory; nothing reaches disk until writeToFile.
     */
    public static void save(final String key, final long value) {
        checkForNull();
        savegame.setObject(key, value);
    }
    
    /**
     * Savegames for Sound volume
     */
    public static void saveSoundSFXBarSettings(float sfxBar) {
    	checkForNull();
    	savegame.setObject("sfxBar", sfxBar);
    
    }
    
    public static void saveSoundMusicBarSettings(float MusicBar) {
    	checkForNull();
    	savegame.setObject("MusicBar", MusicBar);
    }
    
    public static void loadSavedSettings() {
    	// Each value falls back to its default when the key was never saved, so a fresh install
    	// gets SFX 0.8 and music 0.5 with both enabled.
    	Sound.volumeSfx 	=	getFloatValueByKey("sfxBar"	, 0.8f);
    	Sound.volumeMusic	=	getFloatValueByKey("MusicBar", 0.5f);
    	Sound.sfxEnabled	=	getBoolValueByKey("sfxClick", true);
    	Sound.musicEnabled	=	getBoolValueByKey("MusicClick", true);
    	
    	// With no stored choice the vibration flag keeps whatever value Main already holds.
    	Main.hasVibra	=	getBoolValueByKey("vibra", Main.hasVibra);
    }
    
    public static void saveVibraSettings(boolean vibra) {
    	checkForNull();
    	savegame.setObject("vibra", vibra);
    }
    
    /**
     * A key counts as present only if objectForKey returns non-null; otherwise def is returned,
     * and the other typed readers follow the same rule.
     */
    public static boolean getBoolValueByKey(final String key, final boolean def) {
    	checkForNull();
    	return (savegame.objectForKey(key) != null) ? savegame.getBooleanValue(key) : def;
    }
    
    public static void saveSoundSFXClickSettings(boolean sfxClick) {
    	checkForNull();
    	savegame.setObject("sfxClick", sfxClick);
    	
    }
    
    public static void saveSoundMusicClickSettings(boolean MusicClick) {
    	checkForNull();
    	savegame.setObject("MusicClick", MusicClick);
    	
    }
    
	public static float getFloatValueByKey(final String key, final float def) {
		checkForNull();
		return (savegame.objectForKey(key) != null) ? savegame.getFloatValue(key) : def;
	}
	
	public static int getIntValueByKey(final String key, final int def) {
		checkForNull();
		return savegame.objectForKey(key) != null ? savegame.getIntValue(key) : def;
	}

	
	public static long getLongValueByKey(final String key, final long def) {
		checkForNull();
		// Unboxes through Number.longValue instead of a typed getter, so the stored object must be
		// a Number.
		return (savegame.objectForKey(key) != null) ? ((Number) savegame.objectForKey(key)).longValue() : def;
	}
    
    public static void onAppStart() {
        // Loads the savegame and writes savegame state into the program
    	int moneyval;
    	int xpval;
    	// A save without a money entry starts with 1000 in the free build and 8000 otherwise.
    	if (Main.isFree) {
    		moneyval = getIntValueByKey(SAVEGAME_MONEY, 1000);
    	} else {
    		moneyval = getIntValueByKey(SAVEGAME_MONEY, 8000);
    	}
    	PC.setMoneyUpdate(moneyval);
    	xpval = Savegame.getIntValueByKey(Savegame.SAVEGAME_XP, 0);
    	// Zero XP means no saved progress; with startWithLevel20 the player instead gets the XP
    	// that getNextLevelXP(20) returns.
    	if (xpval == 0 && Main.startWithLevel20)
    		xpval = PC.getNextLevelXP(20);
    	PC.setXP(xpval);
    	
    	//sponsorpay unlocks
    	for (int i = 0; i < Configuration.SPONSOR_PAY_UNLOCKS.length; i++) {
			// Unlock flags are stored as ints, so any nonzero value counts as unlocked.
			boolean temp = getIntValueByKey(Configuration.SPONSOR_PAY_UNLOCKS[i], 0) != 0 ? true : false;
			Game.unlockedItems.put(Configuration.SPONSOR_PAY_UNLOCKS[i], temp);
		}
    	
    	//sponsorpay ads
    	Main.showAds = getIntValueByKey("REMOVE_ADS", 0) == 0 ? false : true;
    	
    	// Defaults to 0 when no tournament win was ever saved.
    	PC.wonTournaments = getIntValueByKey(ALREADY_WON_A_TOURNAMENT, 0); 	    	
    }
    
    public static void savePlayer() {
    	checkForNull();
    	save(Savegame.SAVEGAME_MONEY, PC.getMoney());
    	save(Savegame.SAVEGAME_XP, PC.getXP());
    	save("PLAYERCHARACTER", Game.player.character);
    	// Each unlock flag is written under its own item key as 1 or 0, the form onAppStart reads
    	// back.
    	Iterator<String> iter = Game.unlockedItems.keySet().iterator();
    	HashMap<String, Boolean> hash = Game.unlockedItems; 
		while(iter.hasNext()) {
			String cString = iter.next();
			if (hash.get(cString)) {
				save(cString, 1);
			} else {
				save(cString, 0);
			}
		}
		save(ALREADY_WON_A_TOURNAMENT, PC.wonTournaments);
    }
    
    public static void saveNPCs() {
        checkForNull();
        // Writes enemies 5 down to 0 under keys such as ENEMY3SEED; Game.npcs must hold at least
        // six entries or get throws.
        for (int i = 5; i >= 0; i--) {
        	save(Savegame.ENEMY + i + Savegame.SEED, Game.npcs.get(i).seed);
            save(Savegame.ENEMY + i + Savegame.LEVEL, Game.npcs.get(i).level);
            save(Savegame.ENEMY + i + Savegame.CHARACTER, Game.npcs.get(i).character);
            save(Savegame.ENEMY + i + Savegame.HOUSETYPE, Game.npcs.get(i).houseType);
        }
    }
    
    public static void loadNPCs() {
    	// Rebuilds the list from scratch; the six slots match the indices saveNPCs writes.
    	Game.npcs.clear();
    	for (int i = 0; i < 6; i++) {
    		// Missing entries default to character 0, level 1, house type 0 and the current time
    		// as seed, so an empty save yields freshly seeded enemies.
    		NPC npc = NPC.createEnemy(
    				Savegame.getIntValueByKey(ENEMY + i + CHARACTER, 0), 
    				Savegame.getLongValueByKey(ENEMY + i + SEED, System.currentTimeMillis()), 
    				Savegame.getIntValueByKey(ENEMY + i + LEVEL, 1), 
    				Savegame.getIntValueByKey(ENEMY + i + HOUSETYPE, 0));
    		Game.npcs.add(i, npc);
    	}
    }

    public static void saveTournament() {
        checkForNull();
        // Stores the player and the first five enemy characters as TOURNAMENTENEMYCHARACTER0 to 4;
        // getEnemies must hold at least five.
        for (int i = 0; i<5; i++) {
            save("TOURNAMENTPLAYER", Game.tour.getPlayer());
            save("TOURNAMENTENEMYCHARACTER"+i, Game.tour.getEnemies().get(i));
        }
        save("TOURNAMENTCURRENTENEMY", Game.tour.getCurrentEnemy());
    }
    
    /**
     * Saves all the stuff made by IAPP
     */
    public static void saveIAppStuff() {
        checkForNull();
        
        // Flags are stored as 1 or 0 under the IAPP_-prefixed keys that loadIAppStuff reads.
        if (!Main.showAds) {
        	save(IAPP + IAPP_NO_ADS, 0);
        } else {
        	save(IAPP + IAPP_NO_ADS, 1);
        }
        
        if (!Main.instance.pickupsAreUnlocked) {
        	save(IAPP + IAPP_PICKUPS_UNLOCK, 0);
        } else {
        	save(IAPP + IAPP_PICKUPS_UNLOCK, 1);
        }
    }
    
    /**
     * Loads all the IAPP stuff and sets the corresponding flags.
     */    
    public static void loadIAppStuff() {
        checkForNull();
        
        // Ads stay on by default: an absent IAPP_NO_ADS counts as 1, so ads are hidden only when
        // it was saved as 0 or REMOVE_ADS was saved as 1.
        if (getLongValueByKey(IAPP + IAPP_NO_ADS, 1) == 0 || getLongValueByKey("REMOVE_ADS", 0) == 1) {
        	Main.showAds = false;
        } else {
        	Main.showAds = true;
        }
        
        // Any nonzero stored value unlocks pickups; an absent key counts as 0.
        if (getLongValueByKey(IAPP + IAPP_PICKUPS_UNLOCK, 0) == 0) {
        	Main.instance.pickupsAreUnlocked = false;
        } else {
        	Main.instance.pickupsAreUnlocked = true;
        }
    }

    
    public static void loadTournament() {
        checkForNull();
        
        // A -1 default marks a missing entry; if the player or any of the five enemies is missing,
        // a new empty Tournament replaces Game.tour.
        ArrayList<Integer> enemies = new ArrayList<Integer>();
        for (int i = 0; i<5; i++) {
            enemies.add(getIntValueByKey("TOURNAMENTENEMYCHARACTER"+i, -1));
        }
        int playChar = getIntValueByKey("TOURNAMENTPLAYER", -1);
        if (playChar != -1) {
            for (Integer i : enemies) {
                if (i == -1) {
                    // Player has no tournament
                    Game.tour = new Tournament();
                    return;
                }
            }
            // All six values were found, so the tournament is rebuilt with the saved current
            // enemy, defaulting to 0.
            Game.tour = Tournament.createTournamentBySave(getIntValueByKey("TOURNAMENTCURRENTENEMY", 0), enemies, playChar);
        }
        else {
            // Player has no tournament
            Game.tour = new Tournament();
            return;
        }
    }
    
    public static int loadPlayerCharacter() {
    	checkForNull();
    	return getIntValueByKey("PLAYERCHARACTER", -1);
    }

    public static boolean isThisTheRightPlayerForTheTour(int character) {
        // With no saved tournament the stored player reads as -1, so only a character of -1 would
        // match.
        int playerInTour = getIntValueByKey("TOURNAMENTPLAYER", -1);
        return character == playerInTour;
    }

    public static void removeAds() {
    	// Written in memory only; it reaches the file at the next writeToFile.
    	save("REMOVE_ADS", 1);
    }
}

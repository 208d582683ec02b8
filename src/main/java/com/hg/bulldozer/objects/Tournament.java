package com.hg.bulldozer.objects;

import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;

/**
 * This class represents a tournament containing five NPCs and a player. It also
 * keeps track of which enemies has been defeated by the player.
 */
public class Tournament {

	private ArrayList<Integer> opponents;
	private int player;

	/** the enemy the player has to defeat next */
	private int currentEnemyCharacter;

	public Tournament() {
		player = -1;
		opponents = new ArrayList<Integer>();

		int temp;
		// Needs at least five distinct characters other than the player's among the first five
		// npcs, or this retry loop never ends.
		for (int i = 0; i < 5; i++) {
			do {
				temp = Game.npcs.get(Tb.rand.nextInt(5)).character;
			} while (opponents.contains(temp) || temp == Game.player.character);
			opponents.add(temp);
		}
		Savegame.savePlayer();
		currentEnemyCharacter = opponents.get(0);
	}

	/**
	 * Switches to the next opponent the player has to defeat.
	 * 
	 * @return <code>true</code> if this was the last opponent, <code>false</code>
	 *         otherwise, if the player has to defeat more opponents.
	 */
	public boolean nextOpponent() {
		boolean tournamentFinished = true;

		// With stringDebug set, this only advances from an enemy missing from the list, so the
		// first call ends the tournament.
		if (opponents.indexOf(currentEnemyCharacter) < 4 && (!Main.stringDebug || opponents.indexOf(currentEnemyCharacter) < 0)) {
			currentEnemyCharacter = opponents.get(opponents.indexOf(currentEnemyCharacter) + 1);
			tournamentFinished = false;
		}

		return tournamentFinished;
	}

	public float getTournamentCRForCurrentEnemy() {
		float[] crTable;
		if (PC.wonTournaments > 0) {
			crTable = Configuration.TOURNAMENT_CR;
		} else {
			crTable = Configuration.TOURNAMENT_CR_TUTORIAL_STYLE;
		}

		float ret = 0f;

		switch (opponents.indexOf(currentEnemyCharacter)) {
		case 0:
			ret = crTable[0];
			break;
		case 1:
			ret = crTable[1];
			break;
		case 2:
			ret = crTable[2];
			break;
		case 3:
			ret = crTable[3];
			break;
		case 4:
			ret = crTable[4];
			break;
		}

		// Bonus of 0.07 per win after the first, capped at 0.4 from seven wins on; three wins add
		// 0.14.
		if (PC.wonTournaments != 0) {

			if (PC.wonTournaments <= 6) {
				ret += 0.07f * (PC.wonTournaments - 1);
			} else {
				ret += 0.4f;
			}
		}

		return ret;
	}

	public int getCurrentEnemy() {
		return currentEnemyCharacter;
	}

	public ArrayList<Integer> getEnemies() {
		return opponents;
	}

	public void setPlayer(int p) {
		player = p;
	}

	public int getPlayer() {
		return player;
	}

	public static Tournament createTournamentBySave(int enemy, ArrayList<Integer> enemies, int p) {
		// Runs the random draw and the player save first, then the saved values replace them.
		Tournament temp = new Tournament();
		temp.opponents = enemies;
		temp.currentEnemyCharacter = enemy;
		temp.player = p;
		return temp;
	}

}

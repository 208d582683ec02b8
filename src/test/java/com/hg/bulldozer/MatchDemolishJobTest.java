package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.objects.Block;
import com.hg.bulldozer.objects.BlockStack;
import com.hg.bulldozer.objects.Bulldozer;
import com.hg.bulldozer.objects.Combo;
import com.hg.bulldozer.objects.Pickup;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Part 2: the d-pad steers the dozer into a building, blocks fall to rubble and score; a bomb from the pickup box, a combo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class MatchDemolishJobTest {

	private ObjectLayer map;
	private Bulldozer dozer;

	@Test
	public void dragRamsABuildingToRubbleAndScoresThenABombFromThePickupBoxMakesACombo() throws Exception {
		JobRun.powerUps();
		JobRun.loading();
		JobRun.go();
		map = JobRun.game().getObjectLayer();
		dozer = map.getMyDozer();
		int blocks = score().blocksRemaining;
		int dir = JobRun.buildingDirection();
		float start = dozer.posX + dozer.posY;
		// a swipe sends the dozer on into the building until a block falls; it backs up a little
		// between the runs as a player does when the dozer is stuck
		for (int run = 0; run < 8 && score().blocksRemaining == blocks; run++) {
			run("drag 400 240 " + JobRun.DRAGS[dir] + " 5");
			for (int i = 0; i < 24 && score().blocksRemaining == blocks; i++)
				run("frames 5");
			if (score().blocksRemaining == blocks)
				run("drag 400 240 " + JobRun.DRAGS[dir ^ 1] + " 40");
		}
		assertTrue(dozer.posX + dozer.posY != start);
		assertTrue(dozer.posX + "," + dozer.posY + " toward " + dir, score().blocksRemaining < blocks);
		assertTrue(LevelScore.currentLevelScore > 0);

		// The bomb is locked at XP level 1, so the level's own placement puts one on a free cell two
		// steps beside the dozer, stopped first by a tap; the dozer is driven there until it has it
		// and stopped again, so that nothing but the combo scores when the combo runs out.
		run("tap 400 240");
		JobRun.still();
		int side = -1, x = (int) dozer.posX, y = (int) dozer.posY;
		for (int i = 0; i < 4 && side < 0; i++)
			if (free(x + JobRun.DIRS[i][0], y + JobRun.DIRS[i][1]) && free(x + 2 * JobRun.DIRS[i][0], y + 2 * JobRun.DIRS[i][1]))
				side = i;
		assertTrue(side >= 0);
		ObjectLayer.selectedPickupsFromMenu.clear();
		ObjectLayer.selectedPickupsFromMenu.add(101);
		Vector<float[]> place = new Vector<float[]>();
		place.add(new float[] { x + 2 * JobRun.DIRS[side][0], y + 2 * JobRun.DIRS[side][1], 0 });
		map.placePickups(place);
		stack(x + 2 * JobRun.DIRS[side][0], y + 2 * JobRun.DIRS[side][1]).setUpdate();
		for (int tries = 0; tries < 4 && !bombCollected(); tries++) {
			run("drag 400 240 " + JobRun.DRAGS[side] + " 5");
			for (int i = 0; i < 120 && !bombCollected(); i++)
				run("frames 1");
		}
		assertTrue(bombCollected());
		run("tap 400 240");
		// another add-on picked up from the buildings may be running; the bomb waits its turn
		for (int i = 0; i < 150 && !Pickup.pickupBombBig; i++)
			run("frames 10");
		assertTrue(Pickup.pickupBombBig);
		assertNotNull(Play.find(running(), "pickupicon_bomb.png"));
		int before = LevelScore.currentLevelScore;
		Combo combo = score().combo;
		Play.tapFrame("hud_pickup_box.png");
		for (int i = 0; i < 60 && (LevelScore.currentLevelScore == before || combo.getComboCounter() == 0); i++)
			run("frames 1");
		assertFalse(Pickup.pickupBombBig);
		assertTrue(LevelScore.currentLevelScore > before);
		// The blast's kills go into a combo. When it runs out (no kill for 1.5 s), a combo of more than
		// five kills adds 8 points a kill and half a percent a kill on top; a smaller one adds nothing.
		assertTrue(combo.getComboCounter() > 0);
		int kills = 0;
		float helper = 0;
		for (int i = 0; i < 600 && combo.getComboCounter() > 0; i++) {
			kills = combo.getComboCounter();
			helper = score().unroundedScore;
			run("frames 1");
		}
		assertEquals(0, combo.getComboCounter());
		assertTrue(Block.rubbleSpawned > 0);
		assertEquals(kills + " kills", kills > 5 ? 8 * kills * (1 + kills / 200f) : 0, score().unroundedScore - helper, 0.01);
	}

	private BlockStack stack(int x, int y) {
		return map.blockStackMap[x][y];
	}

	private boolean free(int x, int y) {
		return stack(x, y).blocks.isEmpty() && stack(x, y).getParent() != null;
	}

	private boolean bombCollected() {
		return Pickup.collectedPickups.stream().anyMatch(p -> p.type == 101);
	}

	private LevelScore score() {
		return JobRun.game().getHudLayer().score;
	}
}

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
	private int combo, bigCombos, comboEnds;
	private boolean rubble, comboSeen;

	@Test
	public void dragRamsABuildingToRubbleAndScoresThenABombFromThePickupBoxMakesACombo() throws Exception {
		JobRun.powerUps();
		JobRun.loading();
		JobRun.go();
		map = JobRun.game().getObjectLayer();
		Bulldozer dozer = map.getMyDozer();
		int blocks = score().blocksRemaining;
		int dir = JobRun.buildingDirection();
		float start = dozer.posX + dozer.posY;
		// rams, backing up a little between the runs as a player does when the dozer is stuck
		for (int run = 0; run < 8 && !rubble; run++) {
			run("drag 400 240 " + JobRun.DRAGS[dir] + " 5");
			for (int i = 0; i < 16 && !rubble; i++)
				step();
			run("drag 400 240 " + JobRun.DRAGS[dir ^ 1] + " 40");
		}
		assertTrue(dozer.posX + dozer.posY != start);
		assertTrue(score().blocksRemaining < blocks);
		assertTrue(LevelScore.currentLevelScore > 0);

		// The bomb is locked at XP level 1, so the level's own placement puts one on a free cell (still in the scene) beside the dozer.
		int side = -1, x = 0, y = 0;
		for (int back = 0; back < 4 && side < 0; back++) {
			if (back > 0)
				run("drag 400 240 " + JobRun.DRAGS[dir ^ 1] + " 40");
			x = (int) dozer.posX;
			y = (int) dozer.posY;
			for (int k = 3; k > 1 && side < 0; k--)
				for (int i = 3; i >= 0 && side < 0; i--)
					if (free(x + JobRun.DIRS[i][0], y + JobRun.DIRS[i][1]) && free(x + 2 * JobRun.DIRS[i][0], y + 2 * JobRun.DIRS[i][1])
							&& free(x + k * JobRun.DIRS[i][0], y + k * JobRun.DIRS[i][1]))
						side = i;
		}
		ObjectLayer.selectedPickupsFromMenu.clear();
		ObjectLayer.selectedPickupsFromMenu.add(101);
		Vector<float[]> place = new Vector<float[]>();
		place.add(new float[] { x + 2 * JobRun.DIRS[side][0], y + 2 * JobRun.DIRS[side][1], 0 });
		map.placePickups(place);
		stack(x + 2 * JobRun.DIRS[side][0], y + 2 * JobRun.DIRS[side][1]).setUpdate();
		run("drag 400 240 " + JobRun.DRAGS[side] + " 5");
		for (int i = 0; i < 150 && !Pickup.collectedPickups.stream().anyMatch(p -> p.type == 101); i++)
			run("frames 2");
		// another add-on picked up from the buildings may be running; the bomb waits its turn
		for (int i = 0; i < 70 && !Pickup.pickupBombBig; i++)
			run("frames 10");
		assertTrue(Pickup.pickupBombBig);
		assertNotNull(Play.find(running(), "pickupicon_bomb.png"));
		int before = LevelScore.currentLevelScore;
		Play.tapFrame("hud_pickup_box.png");
		run("frames 30");
		assertFalse(Pickup.pickupBombBig);
		assertTrue(LevelScore.currentLevelScore > before);
		for (int i = 0; i < 120 && !(rubble && comboEnds > 0); i++)
			step();
		assertTrue(rubble);
		// a combo counts on the HUD; each one of more than five kills added its points when it ended
		assertTrue(comboSeen);
		assertEquals(bigCombos, comboEnds);
	}

	private BlockStack stack(int x, int y) {
		return map.blockStackMap[x][y];
	}

	private boolean free(int x, int y) {
		return stack(x, y).blocks.isEmpty() && stack(x, y).getParent() != null;
	}

	private LevelScore score() {
		return JobRun.game().getHudLayer().score;
	}

	/** Five frames, watching for rubble and for a combo of more than five kills adding its points when it ends. */
	private void step() throws Exception {
		float before = score().scoreHelper;
		run("frames 5");
		int now = score().combo.getCurrentPointsForCombo();
		if (now == 0 && combo >= 49) {
			bigCombos++;
			if (score().scoreHelper - before >= combo)
				comboEnds++;
		}
		combo = now;
		comboSeen |= now > 0;
		rubble |= Block.rubbleSpawned > 0;
	}
}

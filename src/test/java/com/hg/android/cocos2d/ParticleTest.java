package com.hg.android.cocos2d;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.ResHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {

	/**
	 * The hydrant spray (3 s) loads from its plist with its texture, emits while running, stops
	 * when its duration is over and removes itself once its last particle has died.
	 */
	@Test
	public void finiteSystemRunsOutAndRemovesItself() {
		ResHandler.setContext(RuntimeEnvironment.getApplication());
		CCNode parent = CCNode.node(CCNode.class);
		parent.onEnter();
		CCParticleSystem spray = CCParticleSystemPoint.particleWithFile(CCParticleSystemPoint.class,
				"particle_effects/hydrant.plist");
		assertNotNull(spray.texture());
		spray.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeRelative);
		parent.addChild(spray);
		spray.setAutoRemoveOnFinish(true);

		int most = 0;
		float time = 0;
		while (spray.parent() != null && time < 10) {
			CCScheduler.sharedScheduler().tick(1 / 30f);
			time += 1 / 30f;
			most = Math.max(most, spray.particleCount);
			spray.draw();
		}
		assertTrue(most > 0);
		assertFalse(spray.active());
		assertNull(spray.parent());
		assertTrue(time > 3);
	}
}

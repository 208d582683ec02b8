package com.hg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the real assets/config.plist. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	@After
	public void tearDown() {
		Configuration.purge();
	}

	@Test
	public void featuresAndProjectStringsComeFromConfigPlist() {
		Configuration.init(RuntimeEnvironment.getApplication());

		assertNotNull(Configuration.getFeature(Configuration.FEATURE_RATEME_POPUP));
		assertNull(Configuration.getFeature(Configuration.FEATURE_OPENFEINT));
		assertEquals("FLURRY-PLACEHOLDER-KEY", Configuration.getConfigString("flurry.apikey"));
	}
}

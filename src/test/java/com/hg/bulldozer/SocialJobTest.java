/*
 * Taps each social button on the title and reads the next started activity, which must be a VIEW
 * intent whose data is the expected page.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The title's Twitter and Facebook buttons open their pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class SocialJobTest {

	@Test
	public void titleButtonsOpenTwitterAndFacebook() throws Exception {
		JobRun.title();
		Play.tapFrame("titlescreen_button_twitter.png");
		assertEquals("http://twitter.com/#!/example_studio", opened());
		Play.tapFrame("titlescreen_button_facebook.png");
		assertEquals("http://www.facebook.com/examplestudio", opened());
	}

	private static String opened() throws Exception {
		// Two frames let the tap's handler run; getNextStartedActivity also removes the intent, so
		// each call sees the next one.
		run("frames 2");
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		return page.getDataString();
	}
}

package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's two ways in, through the manifest's App, the router and the navigation map.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void withoutAnAccountStartOpensOnboardingOnFlutter() {
		AppRun run = new AppRun().launch();

		assertTrue(String.valueOf(run.activity()), run.activity() instanceof FlutterPathActivity);
		// the onboarding screen's channels answer through the app's handlers
		assertEquals("onboarding", run.callFlutter("com.obvitro.app/nav", "initialPath", null));
		assertNull(run.callFlutter("com.obvitro.app/auth", "account", null));
		assertTrue(run.callFlutter("com.obvitro.app/utils", "versionName", null) instanceof String);
	}
}

/*
 * Checks the two ways the launcher starts. With no saved account, the app opens the Flutter
 * onboarding screen, whose platform channels are then called directly. After a sign-in through the
 * auth channel, it opens MainActivity's home with five tabs, and does so again after a restart.
 * One local ApiServer loaded from sample data serves every test, and the process is ended after
 * each.
 */
package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.obvitro.standin.ApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's two ways in, through the manifest's App, the router and the navigation map.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static ApiServer server;

	@BeforeClass
	public static void startApiServer() {
		server = ApiServer.start(0, new java.io.File("src/test/resources/standin/sample-data.json"));
		server.pointAppAtThis();
	}

	@AfterClass
	public static void stopApiServer() {
		server.stop();
	}

	@After
	public void endProcess() {
		// Each test then launches the app from a new process.
		AppRun.endProcess();
	}

	@Test
	public void withoutAnAccountStartOpensOnboardingOnFlutter() {
		AppRun run = new AppRun().launch();

		assertTrue(String.valueOf(run.activity()), run.activity() instanceof FlutterPathActivity);
		// the onboarding screen's channels answer through the app's handlers
		assertEquals("onboarding", run.callFlutter("com.obvitro.app/nav", "initialPath", null));
		assertNull(run.callFlutter("com.obvitro.app/auth", "account", null));
		assertTrue(run.callFlutter("com.obvitro.app/utils", "versionName", null) instanceof String);
	}

	@Test
	public void signedInThroughTheAuthChannelStartOpensHomeWithItsTabs() {
		AppRun run = new AppRun().launch();
		// The reply is the failure message, so a refusal shows what came back instead of a String.
		Object reply = run.signIn("anna", "sunset-42");

		assertTrue(String.valueOf(reply), reply instanceof String);
		assertTabsOfHome(run);
		// the account is kept: the next start goes home at once
		AppRun.restart();
		assertTabsOfHome(new AppRun().launch());
	}

	/**
	 * The resumed activity must be MainActivity on its home route with a five-tab TabLayout; the
	 * activity is printed when it is not.
	 */
	private static void assertTabsOfHome(AppRun run) {
		assertTrue(String.valueOf(run.activity()), run.activity() instanceof MainActivity);
		assertTrue(((MainActivity) run.activity()).isHome());
		View tabs = run.activity().findViewById(R.id.tab);
		assertTrue(tabs instanceof TabLayout);
		assertEquals(5, ((TabLayout) tabs).getTabCount());
	}
}

package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.router.Router;
import com.obvitro.standin.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * Photo, people and album screens opened through their routes, signed in, on the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndPhotosTest {
	private static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0, new File("src/test/resources/standin/sample-data.json"));
		server.pointAppAtThis();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startWork() {
		// a comment goes to the stand-in as a task through WorkManager
		AppRun.startWorkManager();
	}

	@After
	public void end() {
		AppRun.endProcess();
	}

	@Test
	public void anotherUsersProfileShowsHisNameAndTheFollowersListHisFollowers() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");

		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("user/2/photos").go();
		run.settle();
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("\"Ben Okafor\""), 8000));

		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("user/2/followers").go();
		run.settle();
		// anna follows ben; cleo doesn't
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("anna"), 8000));
		assertTrue(!run.describe().contains("cleo"));
	}

	@Test
	public void aRoutesParameterFillsItsRequestPathAndAGridRouteHasOneHolder() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		Bundle profile = Router.from(AppRun.app()).outputFor("user/7/photos");
		RequestBuilder request = (RequestBuilder) profile.getSerializable("NavigationIntent.key.requestBuilder");
		assertEquals("/v2/users/7/photos", request.path);
		// the grid plugin names a single holder class, which the list provider reads as a list of one
		List<Class> holders = com.obvitro.ui.decorator.RequestManagerListProvider.getClassesByKey(profile, "NavigationIntent.key.viewHolder");
		assertEquals(1, holders.size());
		// a tapped photo turns the grid into cards
		Bundle cards = Router.from(AppRun.app()).outputFor("user/7/photos?tappedPhotoId=p2");
		assertEquals(com.obvitro.holders.CardPhoto.class, com.obvitro.ui.decorator.RequestManagerListProvider.getClassesByKey(cards, "NavigationIntent.key.viewHolder").get(0));
	}
}

package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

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

		run.link("user/2/photos");
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("\"Ben Okafor\""), 8000));

		run.link("user/2/followers");
		// anna follows ben; cleo doesn't
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("anna"), 8000));
		assertTrue(!run.describe().contains("cleo"));
	}

	@Test
	public void aCommentWrittenOnThePhotoReachesTheStandIn() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		int before = server.store().photos.get("p1").comments.size();

		run.link("photo/p1/comments");
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("Lovely colours!"), 8000));
		EditText input = run.activity().findViewById(R.id.comment_input_field);
		input.setText("Great light @ben");
		run.activity().findViewById(R.id.interaction).performClick();

		assertTrue(run.waitFor(() -> server.store().photos.get("p1").comments.size() == before + 1, 8000));
		assertEquals("Great light @ben", server.store().photos.get("p1").comments.get(before).message);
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

package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.obvitro.router.Router;
import com.obvitro.standin.ApiServer;
import com.obvitro.standin.Store;
import com.obvitro.ui.decorator.MarketSubmitPhotoDecorator;
import com.obvitro.ui.decorator.SellerDetailsDecorator;
import com.obvitro.ui.decorator.SignReleaseDecorator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The market jobs through the app as it joins itself, on the stand-in with market-data.json: anna
 * (photos p1-p3, none on the market) and ben (a seller, p4 and p5 on the market, p4 with a model
 * and a property release).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	private static ApiServer server;

	@BeforeClass
	public static void startApiServer() {
		server = ApiServer.start(0, new java.io.File("src/test/resources/standin/market-data.json"));
		server.pointAppAtThis();
	}

	@AfterClass
	public static void stopApiServer() {
		server.stop();
	}

	@After
	public void endProcess() {
		AppRun.endProcess();
	}

	private static String path(AppRun run) {
		return run.activity().getIntent().getStringExtra("NavIntent.key.path");
	}

	private static Store.User user(String nickname) {
		for (Store.User u : server.store().users.values()) if (nickname.equals(u.nickname)) return u;
		throw new AssertionError(nickname);
	}

	@Test
	public void marketSendsANonSellerToTheStartOfTheSignUp() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");

		run.link("market");
		assertEquals("market/sell/start", path(run));
		assertEquals(View.VISIBLE, run.activity().findViewById(R.id.action_start).getVisibility());
		assertEquals(AppRun.app().getString(R.string.action_cancel), ((android.widget.TextView) run.activity().findViewById(R.id.skip_button)).getText().toString());
		assertNull(user("anna").seller);
	}

	@Test
	public void aSellerOpensTheDashboardWithItsTabsAndTheSubmitList() {
		AppRun run = new AppRun().launch();
		run.signIn("ben", "harbour-7");

		run.link("market");
		assertEquals("market/sell/dashboard", path(run));
		assertEquals(2, ((com.google.android.material.tabs.TabLayout) run.activity().findViewById(R.id.tab)).getTabCount());
		assertEquals(View.VISIBLE, run.activity().findViewById(R.id.camera_fab).getVisibility());

		run.link("market/submit?skippable=false");
		assertEquals(View.GONE, run.activity().findViewById(R.id.btn_skip).getVisibility());
	}

	@Test
	public void routeQueriesReachTheDecoratorsThatReadThem() {
		new AppRun().launch();
		Router router = Router.from(AppRun.app());

		// the release to sign comes from the route ({id: ":id"}), the signer from the query
		Bundle sign = router.outputFor("releases/r7?modelIdentity=SELF");
		assertEquals("r7", sign.getString(SignReleaseDecorator.KEY_ID));
		assertEquals("SELF", sign.getString(SignReleaseDecorator.KEY_MODEL_IDENTITY));

		// the seller form closes when opened with finish=true (upload, mission), else goes on
		assertTrue(router.outputFor("market/native/form?finish=true&source=upload&draftId=d1").getBoolean(SellerDetailsDecorator.FINISH));
		assertEquals("d1", router.outputFor("market/native/form?finish=true&source=upload&draftId=d1").getString(SellerDetailsDecorator.DRAFT_ID));
		assertFalse(router.outputFor("market/native/form?source=market").getBoolean(SellerDetailsDecorator.FINISH));

		assertFalse(router.outputFor("market/submit?skippable=false").getBoolean(MarketSubmitPhotoDecorator.SKIPPABLE_TAG));
		assertTrue(router.outputFor("market/submit").getBoolean(MarketSubmitPhotoDecorator.SKIPPABLE_TAG));

		// the share sheet's text follows the release's type
		String text = router.outputFor("photo/p4/releases/r2/share?releaseType=property&origin=x").getString(android.content.Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("property release"));
	}
}

package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.cybetor.obvitro.plus.navi.Navigate;
import com.google.android.material.tabs.TabLayout;
import com.obvitro.base.App;
import com.obvitro.standin.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The browse jobs on the API stand-in (src/test/resources/standin/browse.json), signed in through
 * the auth channel: home's tabs, the discover page, search, the following feed, popular, nearby and
 * photo groups, news and tasks, each opened through the router and the navigation map.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private static ApiServer api;
	private AppRun run;

	@Before
	public void startApi() {
		if (api == null) api = ApiServer.start(0, new File("src/test/resources/standin/browse.json"));
		api.pointAppAtThis();
		// WorkManager's start provider is declared in the manifest, but Robolectric makes providers
		// only when asked for: start it as the provider would, once for the process
		try {
			WorkManager.initialize(AppRun.app(), new Configuration.Builder().build());
		} catch (IllegalStateException alreadyStarted) {
		}
	}

	@After
	public void endProcess() {
		AppRun.endProcess();
	}

	private void signIn(String user, String password) {
		run = new AppRun().launch();
		run.signIn(user, password);
		run.settle();
	}

	/** Opens a route as NavigationDecorator does: the router's bundle on the main activity's intent. */
	private Activity open(String route) {
		Bundle bundle = Navigate.to(route).build().route();
		run.open(App.delegate().intentMain(AppRun.app()).putExtras(bundle));
		return run.activity();
	}

	private boolean shows(String text) {
		return run.waitFor(() -> run.describe().contains(text), 8000);
	}

	/** The shown views of the screen with this id name. */
	private static List<View> views(View view, String idName, List<View> out) {
		if (view.getId() != View.NO_ID && view.isShown()) {
			try {
				if (idName.equals(view.getResources().getResourceEntryName(view.getId()))) out.add(view);
			} catch (Exception ignored) {
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), idName, out);
		}
		return out;
	}

	private List<View> views(String idName) {
		return views(run.activity().getWindow().getDecorView(), idName, new ArrayList<>());
	}

	private int count(String idName, int atLeast) {
		run.waitFor(() -> views(idName).size() >= atLeast, 8000);
		return views(idName).size();
	}

	@Test
	public void homeShowsItsTabsOpensTheAskedOneAndAsksForTheTermsWhereTheFlagsSay() {
		signIn("anna", "sunset-42");
		assertEquals(run.describe(), 5, ((TabLayout) run.activity().findViewById(R.id.tab)).getTabCount());
		assertTrue(run.describe(), shows("#camera_fab shown"));

		open("home?tabPage=_news");
		assertEquals(3, ((ViewPager) run.activity().findViewById(R.id.pager)).getCurrentItem());
		AppRun.endProcess();

		// dana has not accepted the terms: the prompt shows, and accepting it sets her flag
		signIn("dana", "meadow-9");
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt != null && prompt.isShowing());
		prompt.findViewById(R.id.btn_confirm).performClick();
		assertTrue(run.waitFor(() -> Boolean.TRUE.equals(api.store().users.get("4").flags.get("accepted_umbo_tos")), 8000));
	}

	@Test
	public void discoverShowsTheStandInsCards() {
		signIn("anna", "sunset-42");
		assertTrue(run.describe(), shows("\"Sell your photos\""));
		assertTrue(run.describe(), shows("\"Popular photos\""));
	}

	@Test
	public void searchFindsPhotosPeopleAndNothingForAnUnknownName() {
		signIn("anna", "sunset-42");
		open("search?q=sunset");
		assertTrue(run.describe(), count("root", 1) >= 1);

		open("search/user/q?q=ben");
		assertTrue(run.describe(), shows("\"Ben Okafor\""));

		open("search/user/q?q=nobody");
		assertFalse(run.waitFor(() -> !views("user_album_username").isEmpty(), 3000));

		open("home_search/search");
		assertTrue(run.describe(), shows("\"Recent people\""));
	}

	@Test
	public void feedShowsTheFollowedNewestFirstAndIsEmptyForSomeoneFollowingNobody() {
		signIn("anna", "sunset-42");
		open("feed/follow");
		assertTrue(run.describe(), count("card_header_title", 1) >= 1);
		assertEquals("Ben Okafor", ((TextView) views("card_header_title").get(0)).getText().toString());
		assertTrue(((TextView) views("card_header_subtitle").get(0)).getText().toString().contains("March 4"));
		AppRun.endProcess();

		signIn("dana", "meadow-9");
		open("feed/follow");
		assertTrue(run.describe(), shows(AppRun.app().getString(R.string.empty_feed_1)));
	}

	@Test
	public void popularNearbyAndAPhotoGroupOpenWithTheirTitles() {
		signIn("anna", "sunset-42");
		open("popular");
		assertTrue(run.describe(), shows("\"Popular\""));
		open("nearby/53.5/9.9");
		assertTrue(run.describe(), shows("\"Nearby\""));
		open("photos/card/p3,p4?toolbarTitle=Harbour");
		assertTrue(run.describe(), shows("\"Harbour\""));
	}

	@Test
	public void newsListsTheNotifications() {
		signIn("anna", "sunset-42");
		open("_news");
		assertTrue(run.describe(), count("news_type_photo_text_caption", 2) >= 2);
	}
}

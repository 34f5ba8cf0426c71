package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cybetor.obvitro.plus.navi.Navigate;
import com.google.android.material.tabs.TabLayout;
import com.obvitro.base.App;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.Photo;
import com.obvitro.standin.ApiServer;
import com.obvitro.standin.Store;
import com.obvitro.ui.decorator.NewsDecorator;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
		// Repeated before every test, since each test ends the app process.
		api.pointAppAtThis();
	}

	@After
	public void endProcess() {
		AppRun.endProcess();
	}

	private void signIn(String user, String password) {
		// the card dismissal and mark-read tasks go out through WorkManager
		AppRun.startWorkManager();
		run = new AppRun().launch();
		run.signIn(user, password);
		run.settle();
	}

	/** Opens a route as NavigationDecorator does: the router's bundle on the main activity's intent. */
	private Activity open(String route) {
		Bundle bundle = Navigate.to(route).build().route();
		// The route's bundle rides on the main activity's intent, as a navigation from inside the
		// app would deliver it.
		run.open(App.delegate().intentMain(AppRun.app()).putExtras(bundle));
		return run.activity();
	}

	/** Waits as run.waitFor does, letting the main thread's clock run on meanwhile (delayed posts). */
	private boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
		return run.waitFor(() -> {
			// Each poll advances the main clock by 100 ms; plain run.waitFor would never run posts
			// delayed beyond the current time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		}, millis);
	}

	private boolean shows(String text) {
		return waitFor(() -> run.describe().contains(text), 8000);
	}

	/** The shown views of the screen with this id name. */
	private static List<View> views(View view, String idName, List<View> out) {
		// Views without an id, or not shown, are never matched, so hidden pages of a pager do not
		// count.
		if (view.getId() != View.NO_ID && view.isShown()) {
			try {
				// Ids created in code have no resource entry and make getResourceEntryName throw;
				// such views are skipped.
				if (idName.equals(view.getResources().getResourceEntryName(view.getId()))) out.add(view);
			} catch (Exception ignored) {
			}
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child order, so the list follows the order of the view tree.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), idName, out);
		}
		return out;
	}

	private List<View> views(String idName) {
		return views(run.activity().getWindow().getDecorView(), idName, new ArrayList<>());
	}

	/** The view with this id name inside the shown card titled so. */
	private View inCard(String title, String idName) {
		for (View header : views("card_header_title")) {
			if (!title.contentEquals(((TextView) header).getText())) continue;
			View card = header;
			while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
			// get(0) throws when the card has no view with this id name.
			return views(card, idName, new ArrayList<>()).get(0);
		}
		// Only the first card with this title is used.
		throw new AssertionError("no card " + title + "\n" + run.describe());
	}

	private List<String> texts(String idName) {
		List<String> out = new ArrayList<>();
		for (View view : views(idName)) out.add(((TextView) view).getText().toString());
		return out;
	}

	private int count(String idName, int atLeast) {
		// Returns the count even when fewer than atLeast appear within 8 seconds; callers check
		// it.
		waitFor(() -> views(idName).size() >= atLeast, 8000);
		return views(idName).size();
	}

	@Test
	public void homeShowsItsTabsOpensTheAskedOneAndAsksForTheTermsWhereTheFlagsSay() {
		signIn("anna", "sunset-42");
		assertEquals(run.describe(), 5, ((TabLayout) run.activity().findViewById(R.id.tab)).getTabCount());
		assertTrue(run.describe(), shows("#camera_fab shown"));

		open("home?tabPage=_news");
		// The "_news" tab is at index 3 of the five.
		assertEquals(3, ((ViewPager) run.activity().findViewById(R.id.pager)).getCurrentItem());
		// Ends the first user's process so the next sign-in starts from a fresh launch.
		AppRun.endProcess();

		// dana has not accepted the terms: the prompt shows, and accepting it sets her flag
		signIn("dana", "meadow-9");
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt != null && prompt.isShowing());
		prompt.findViewById(R.id.btn_confirm).performClick();
		assertTrue(run.waitFor(() -> Boolean.TRUE.equals(api.store().users.get("4").flags.get("accepted_umbo_tos")), 8000));
	}

	/**
	 * The tall screen lets the list lay out every card; views of cards off screen are not in the
	 * tree to be found.
	 */
	@Test
	@Config(qualifiers = "h2000dp")
	public void discoverShowsTheCardsTheirCallsToActionActAndADismissedCardStaysGone() throws Exception {
		// as browse.json has it, should an earlier try of this test have changed it
		api.store().dismissals.remove("1|popular_tip");
		// Every card in the store must have an "id", or getAsString fails on a null.
		api.store().cards.removeIf(card -> "late_card".equals(card.get("id").getAsString()));
		signIn("anna", "sunset-42");
		assertTrue(run.describe(), shows("\"Sell your photos\""));
		assertTrue(run.describe(), shows("\"Popular photos\""));

		// "Refresh" reloads the page where it is: a card the stand-in has since shows
		JsonObject late = new JsonObject();
		late.addProperty("id", "late_card");
		late.addProperty("page", "discover");
		late.addProperty("title", "Just in");
		api.store().cards.add(late);
		inCard("New photos are in", "cta_button").performClick();
		// it scrolls the page up and refreshes it a moment later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(run.describe(), shows("\"Just in\""));

		// "Show me" opens the card's route
		inCard("Popular today", "cta_button").performClick();
		// describe() starts with the activity's class and the route that opened it.
		assertTrue(run.describe(), run.waitFor(() -> run.describe().startsWith("MainActivity popular?cardId=popular_tip"), 8000));
		assertTrue(run.describe(), shows("\"Popular\""));
		run.activity().finish();
		run.settle();

		// a dismissed card goes at once and the stand-in holds the dismissal for the user: on a
		// fresh install (no dismissals or saved pages kept on the device) the card stays away
		inCard("Popular today", "card_dismiss_frame").performClick();
		assertTrue(run.waitFor(() -> !run.describe().contains("\"Popular today\""), 8000));
		assertTrue(run.waitFor(() -> api.store().dismissals.contains("1|popular_tip"), 8000));
		AppRun.endProcess();
		// Both the kept dismissals and the saved pages must go; either one alone would hide the
		// card without asking the server.
		AppRun.app().getSharedPreferences("discoverDismissals", 0).edit().clear().commit();
		forgetSavedPages();
		signIn("anna", "sunset-42");
		assertTrue(run.describe(), waitFor(() -> run.describe().contains("\"Sell your photos\"") && !run.describe().contains("\"Popular today\""), 8000));
	}

	@Test
	public void searchFindsPhotosPeopleAndNothingForAnUnknownName() {
		signIn("anna", "sunset-42");
		open("search?q=sunset");
		assertTrue(run.describe(), count("root", 1) >= 1);

		open("search/user/q?q=ben");
		assertTrue(run.describe(), shows("\"Ben Okafor\""));

		open("search/user/q?q=nobody");
		// Passes only if no user row appears within 3 seconds.
		assertFalse(run.waitFor(() -> !views("user_album_username").isEmpty(), 3000));
	}

	/**
	 * Deletes the lists the app saved on the device, as a fresh install has none: a page read back
	 * from them before the screen is shown is not fetched again.
	 */
	private static void forgetSavedPages() throws java.io.IOException {
		// Files.walk throws when the storage directory does not exist.
		try (java.util.stream.Stream<java.nio.file.Path> saved = java.nio.file.Files.walk(new java.io.File(AppRun.app().getFilesDir(), "storage").toPath())) {
			// Reverse order deletes each file before its directory, since a directory's delete
			// fails while it still holds files.
			saved.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(java.io.File::delete);
		}
	}

	/** Pulls the shown list to refresh, as the user's swipe does. */
	private void pullToRefresh() throws Exception {
		androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = run.activity().findViewById(R.id.refresh);
		// The listener is private; calling it directly refreshes without the swipe gesture or its
		// animation. This needs a listener to have been set.
		java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		run.settle();
	}

	/** Taps the tile of the album with this name in a carousel and waits for the screen it opens. */
	private Activity tapAlbum(String name) {
		Activity from = run.activity();
		for (View title : views("album_title")) {
			if (!name.contentEquals(((TextView) title).getText())) continue;
			View tile = title;
			while (!(tile.getParent() instanceof RecyclerView)) tile = (View) tile.getParent();
			// The tap goes to the tile's backdrop.
			views(tile, "backdrop", new ArrayList<>()).get(0).performClick();
			assertTrue(run.describe(), waitFor(() -> run.activity() != from, 8000));
			return run.activity();
		}
		throw new AssertionError("no album " + name + "\n" + run.describe());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void theDiscoverBarOpensTheSearchPageWhereATypedQueryShowsItsResults() {
		signIn("anna", "sunset-42");
		Activity home = run.activity();
		assertTrue(run.describe(), count("search_input", 1) == 1);
		views("search_input").get(0).performClick();
		assertTrue(run.describe(), waitFor(() -> run.activity() != home, 8000));
		assertTrue(run.describe(), run.describe().startsWith("MainActivity home_search/search"));
		assertTrue(run.describe(), shows("\"People to follow\""));

		TextView bar = (TextView) views("search_input").get(0);
		bar.setText("ben");
		assertTrue(run.describe(), waitFor(() -> run.describe().contains("\"People\"") && !run.describe().contains("\"People to follow\""), 8000));
		assertTrue(run.describe(), shows("\"Ben Okafor\""));
		// the keyboard's search key leaves the results where they are
		Activity search = run.activity();
		bar.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		run.settle();
		assertTrue(run.describe(), run.activity() == search && shows("\"Ben Okafor\""));
		// one or two characters ask for nothing and clear the list
		bar.setText("be");
		assertTrue(run.describe(), waitFor(() -> views("card_header_title").isEmpty(), 8000));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void theSearchPageShowsThePeopleAndAlbumsLookedAtUntilTheirClearButtonIsTapped() throws Exception {
		signIn("anna", "sunset-42");
		// opened from a link
		run.link("home_search/search");
		assertEquals("Search", ((androidx.appcompat.widget.Toolbar) run.activity().findViewById(R.id.toolbar)).getTitle().toString());
		assertTrue(run.describe(), shows("\"People to follow\""));
		assertFalse(run.describe().contains("\"Recent people\""));

		// looking at Cleo and at the Berlin album from the page makes them recent searches, which
		// the page sends to the stand-in and gets back as cards of their own
		Activity search = run.activity();
		inCard("Cleo Marchetti", "card_header_user").performClick();
		assertTrue(run.describe(), waitFor(() -> run.activity() != search, 8000));
		assertTrue(run.describe(), run.describe().startsWith("MainActivity user/3/photos"));
		run.activity().finish();
		run.settle();
		assertTrue(run.describe(), tapAlbum("Berlin") != search && run.describe().startsWith("MainActivity album/c1/photos"));
		run.activity().finish();
		run.settle();
		pullToRefresh();
		assertTrue(run.describe(), shows("\"Recent people\""));
		assertTrue(run.describe(), shows("\"Recent albums\""));
		// Only the user looked at is recorded, so the list holds just "3".
		assertEquals(Arrays.asList("3"), com.obvitro.ui.decorator.ClearRecentSearchesDecorator.Companion_2.userIds());

		// tapping the card's title (not its button) clears nothing
		inCard("Recent people", "card_header_title").performClick();
		run.settle();
		assertTrue(run.describe(), run.describe().contains("\"Recent people\""));
		assertEquals(Arrays.asList("3"), com.obvitro.ui.decorator.ClearRecentSearchesDecorator.Companion_2.userIds());

		// its Clear button takes the card away and the people (only) off the device, so the next
		// page the stand-in sends has no recent people
		inCard("Recent people", "btn_cta").performClick();
		assertTrue(run.describe(), waitFor(() -> !run.describe().contains("\"Recent people\""), 8000));
		pullToRefresh();
		assertTrue(run.describe(), shows("\"Recent albums\""));
		assertFalse(run.describe(), run.describe().contains("\"Recent people\""));
		assertTrue(com.obvitro.ui.decorator.ClearRecentSearchesDecorator.Companion_2.userIds().isEmpty());
	}

	@Test
	public void feedShowsTheFollowedNewestFirstAndIsEmptyForSomeoneFollowingNobody() {
		signIn("anna", "sunset-42");
		open("feed/follow");
		assertTrue(run.describe(), count("card_header_title", 1) >= 1);
		assertEquals("Ben Okafor", ((TextView) views("card_header_title").get(0)).getText().toString());
		// The date text depends on the store's data and on the default locale.
		assertTrue(((TextView) views("card_header_subtitle").get(0)).getText().toString().contains("March 4"));
		AppRun.endProcess();

		signIn("dana", "meadow-9");
		open("feed/follow");
		assertTrue(run.describe(), shows(AppRun.app().getString(R.string.empty_feed_1)));
	}

	/** The photos of the shown grid's tiles, in their order. */
	private List<String> tiles(int atLeast) {
		count("root", atLeast);
		List<String> ids = new ArrayList<>();
		RecyclerView grid = run.activity().findViewById(R.id.recycler);
		// Only tiles laid out as children are read, which is why the grid tests use the tall
		// screen.
		for (int i = 0; i < grid.getChildCount(); i++) {
			RecyclerView.ViewHolder tile = grid.getChildViewHolder(grid.getChildAt(i));
			if (tile instanceof GenericHolder && ((GenericHolder<?>) tile).getData() instanceof Photo) ids.add(((Photo) ((GenericHolder<?>) tile).getData()).id);
		}
		return ids;
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void popularNearbyAndAPhotoGroupShowTheStandInsPhotosInTheirGrids() {
		signIn("anna", "sunset-42");
		open("popular");
		assertTrue(run.describe(), shows("\"Popular\""));
		List<String> popular = tiles(5);
		java.util.Collections.sort(popular);
		// Popular must show every photo in the store; both sides are sorted because the grid's
		// order is not checked here.
		assertEquals(new ArrayList<>(new java.util.TreeSet<>(api.store().photos.keySet())), popular);

		// only the photos with a place, the nearest first
		open("nearby/53.5/9.9");
		assertTrue(run.describe(), shows("\"Nearby\""));
		// Photos without a place are left out; the two with one come nearest to the route's point
		// first.
		assertEquals(Arrays.asList("p3", "p1"), tiles(2));

		open("photos/card/p3,p4?toolbarTitle=Harbour");
		assertTrue(run.describe(), shows("\"Harbour\""));
		assertEquals(Arrays.asList("p3", "p4"), tiles(2));
	}

	@Test
	public void theNewsCountShowsOnTheTabAndLeavingTheNewsMarksThemReadInTheStandIn() {
		// as browse.json has it: all of anna's unread but the market one
		for (Store.News item : api.store().news) item.seen = "market".equals(item.type);
		signIn("anna", "sunset-42");
		TabLayout tabs = run.activity().findViewById(R.id.tab);
		// The tab icon's level carries the unread count.
		assertTrue(run.waitFor(() -> tabs.getTabAt(3).getIcon().getLevel() == 3, 8000));

		tabs.getTabAt(3).select();
		run.settle();
		assertEquals(0, NewsDecorator.getNewsAndTasksUnreadCount());
		assertEquals(0, tabs.getTabAt(3).getIcon().getLevel());
		tabs.getTabAt(0).select();
		// Reading the news is marked on the server only after the tab is left.
		assertTrue(run.waitFor(() -> api.store().news.stream().filter(item -> "1".equals(item.userId)).allMatch(item -> item.seen), 8000));
	}

	@Test
	public void pullingTheNewsToRefreshMarksThemRead() throws Exception {
		for (Store.News item : api.store().news) item.seen = "market".equals(item.type);
		signIn("anna", "sunset-42");
		open("_news");
		// Waits for the rows to load, so the refresh marks news that the list has actually shown.
		count("news_type_photo_text_caption", 2);
		pullToRefresh();
		assertTrue(run.waitFor(() -> api.store().news.stream().filter(item -> "1".equals(item.userId)).allMatch(item -> item.seen), 8000));
	}

	/** The news of the shown like rows. */
	private List<com.obvitro.sdk.News> likeRows() {
		List<com.obvitro.sdk.News> likes = new ArrayList<>();
		for (View row : views("news_type_photo_text_caption")) {
			while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
			com.obvitro.sdk.News news = (com.obvitro.sdk.News) ((GenericHolder<?>) ((RecyclerView) row.getParent()).getChildViewHolder(row)).getData();
			// Likes of one photo arrive as a single row whose News carries the grouped users.
			if ("like".equals(news.newsType)) likes.add(news);
		}
		return likes;
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void newsListsTheNotificationsAndNoTasksForSomeoneSellingNothing() {
		for (Store.News item : api.store().news) item.seen = "market".equals(item.type);
		// anna sells nothing and has photos
		signIn("anna", "sunset-42");
		open("_news");
		// in the joined suite the list can take longer to come
		assertTrue(run.describe(), waitFor(() -> views("news_type_photo_text_caption").size() >= 2, 20000));
		// ben's and cleo's unseen likes of p1 come as one row, grouped with the newest liker first
		assertTrue(run.describe(), waitFor(() -> likeRows().size() == 1, 8000));
		com.obvitro.sdk.News likes = likeRows().get(0);
		assertTrue(likes.hasAggregation());
		assertEquals("Cleo Marchetti", likes.aggregation.users.get(0).fullname);
		assertEquals("Ben Okafor", likes.aggregation.users.get(1).fullname);
		// No task rows may appear within 3 seconds.
		assertFalse(run.describe(), waitFor(() -> !views("task_subtitle").isEmpty(), 3000));
	}

	@Test
	public void taskCardsShowWhatTheSellersMarketDataCallsFor() {
		// ben has an untagged photo on the market, and pending sales over the threshold with a payout
		signIn("ben", "harbour-7");
		open("_news");
		assertEquals(run.describe(), 2, count("task_subtitle", 2));
		// The untagged-photo task comes before the payout task.
		assertEquals(Arrays.asList(AppRun.app().getString(R.string.task_pkt_subline),
				AppRun.app().getString(R.string.task_payout_pending_subline)), texts("task_subtitle"));

		// tapping the payout card opens the market's payout page in the app's browser
		View card = views("task_subtitle").get(1);
		while (card.getId() != R.id.root) card = (View) card.getParent();
		Activity news = run.activity();
		card.performClick();
		assertTrue(run.describe(), waitFor(() -> run.activity() != news && run.activity().findViewById(R.id.web_view) != null, 8000));
		assertTrue(waitFor(() -> String.valueOf(shadowOf((android.webkit.WebView) run.activity().findViewById(R.id.web_view))
				.getLastLoadedUrl()).contains("/market/sell/payout"), 8000));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void theLocationCardAsksForTheLocationWhileItIsNotAllowedAndIsGoneOnceItIs() throws Exception {
		String fine = android.Manifest.permission.ACCESS_FINE_LOCATION;
		// the page's request says the location is not allowed: the stand-in sends the card
		signIn("anna", "sunset-42");
		assertTrue(run.describe(), shows("\"Photos near you\""));
		Activity home = run.activity();
		inCard("Photos near you", "cta_button").performClick();
		run.settle();
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertTrue(asked != null && Arrays.asList(asked.requestedPermissions).equals(Arrays.asList(fine)));

		// the user says no: the page stays as it was
		home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
		run.settle();
		assertTrue(run.describe(), run.activity() == home && run.describe().contains("\"Photos near you\""));

		// with the location allowed the button asks nothing more, and the next start (with no page saved
		// on the device) reports it to the stand-in, which then leaves the card out
		shadowOf(AppRun.app()).grantPermissions(fine);
		inCard("Photos near you", "cta_button").performClick();
		run.settle();
		// The same request object means no new permission request was made.
		assertTrue(shadowOf(home).getLastRequestedPermission() == asked);
		AppRun.endProcess();
		forgetSavedPages();
		signIn("anna", "sunset-42");
		assertTrue(run.describe(), waitFor(() -> run.describe().contains("\"Popular photos\"") && !run.describe().contains("\"Photos near you\""), 8000));
	}
}

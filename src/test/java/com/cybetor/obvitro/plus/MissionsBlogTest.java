package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.cybetor.obvitro.plus.navi.Navigate;
import com.obvitro.standin.ApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The missions and blog jobs, signed in as anna on the API stand-in: the missions list and a
 * mission, adding own photos to a mission, the missions a photo can join, the blog overview and a
 * blog article, each opened through the router and the navigation map.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionsBlogTest {

	private static ApiServer api;
	private AppRun run;

	@BeforeClass
	public static void startApi() {
		api = ApiServer.start(0, new File("src/test/resources/standin/missions-blog.json"));
		// Street Food closes in three days and two hours
		api.store().missions.get("m3").deadline = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(74);
	}

	@AfterClass
	public static void stopApi() {
		api.stop();
	}

	@Before
	public void signIn() {
		api.pointAppAtThis();
		AppRun.startWorkManager();
		run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
	}

	@After
	public void end() {
		// Every test launches and signs in its own app run, and this ends it again.
		AppRun.endProcess();
	}

	/**
	 * Home is recognised only by the type extra of the current activity's intent. A screen started
	 * without that extra is never home, because equals(null) is false.
	 */
	private boolean isHome() {
		return "f4".equals(run.activity().getIntent().getStringExtra("NavIntent.key.typeString"));
	}

	/** Opens a route from home, as the app's own taps do. */
	private Activity open(String route) {
		while (!isHome()) {
			run.activity().finish();
			run.settle();
		}
		// The condition is never true, so this only lets 400 ms pass before navigating.
		run.waitFor(() -> false, 400);
		Activity from = run.activity();
		Navigate.from(from).to(route).go();
		run.waitFor(() -> run.activity() != from, 3000);
		return run.activity();
	}

	/**
	 * Depth-first in child order, so callers can rely on get(0) and subList for on-screen order.
	 * Hidden views are left out, which the absence checks depend on.
	 */
	private static List<String> texts(View view, String idName) {
		List<String> out = new ArrayList<>();
		// NO_ID is excluded first because getResourceEntryName throws for an id it has no entry
		// for.
		if (view instanceof TextView && view.getId() != View.NO_ID && view.isShown()
				&& idName.equals(view.getResources().getResourceEntryName(view.getId()))) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i), idName));
		}
		return out;
	}

	private List<String> texts(String idName) {
		return texts(run.activity().getWindow().getDecorView(), idName);
	}

	private String title() {
		// String.valueOf turns a null title into "null" instead of throwing.
		return String.valueOf(((androidx.appcompat.widget.Toolbar) run.activity().findViewById(R.id.toolbar)).getTitle());
	}

	/**
	 * Waits up to 5 s, and only visible views count.
	 */
	private boolean shows(String idName, String text) {
		return run.waitFor(() -> texts(idName).contains(text), 5000);
	}

	@Test
	public void missionsListInSectionsAndAMissionWithItsBriefAndCamera() {
		open("missions");
		assertTrue(run.describe(), shows("missions_title", "Street Food"));
		// open ones first under their heading, the sticky one on top
		assertEquals("Active missions", texts("section_text").get(0));
		assertEquals(List.of("Blue Hour", "Street Food"), texts("missions_title").subList(0, 2));
		// the API's dates are read as milliseconds: Street Food's deadline is three days off
		assertEquals("3 days left", texts("missions_time").get(1));

		open("mission/m1");
		assertTrue(run.describe(), shows("mission_subline", "Shoot in the blue hour."));
		assertEquals("By City Lights", texts("subtitle").get(0));
		assertTrue(texts("mission_headline").contains("Visual inspiration"));
		assertTrue(run.activity().findViewById(R.id.camera_fab).isShown());
		// sharedText consumes the next started activity, so it gives this screen's share only if
		// nothing else was started since.
		assertTrue(sharedText(), sharedText().endsWith("/m1"));

		open("mission/m3");
		assertTrue(run.describe(), shows("mission_time", "3 days left"));

		// a completed mission shows its winners, no brief and no camera
		open("mission/m2");
		assertTrue(run.describe(), shows("mission_banner_text", "This mission is completed."));
		assertTrue(texts("contender_fullname").contains("Ben Okafor"));
		assertTrue(texts("mission_subline").contains("Cold and bright."));
		assertFalse(texts("mission_headline").contains("The brief"));
		assertFalse(run.activity().findViewById(R.id.camera_fab).isShown());
	}

	@Test
	public void aMarketMissionAsksSomeoneWhoIsNoSellerToJoinTheMarketFirst() {
		Activity mission = open("mission/m4");
		assertTrue(run.describe(), shows("mission_subline", "Photos buyers look for."));
		mission.findViewById(R.id.camera_fab).performClick();
		run.settle();
		// For a non-seller the camera button opens a dialog in place of the sheet.
		assertFalse(mission.findViewById(R.id.sheet).isShown());

		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Join the Market", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(run.waitFor(() -> run.activity() != mission, 3000));
		assertEquals("market/sell/start?finish=true", run.activity().getIntent().getStringExtra("NavIntent.key.path"));
	}

	@Test
	public void ownPhotosPickedForAMissionAreHandedOn() {
		// the mission's camera button opens its sheet, "from your profile" the picker
		Activity mission = open("mission/m1");
		assertTrue(run.describe(), shows("mission_subline", "Shoot in the blue hour."));
		mission.findViewById(R.id.camera_fab).performClick();
		run.settle();
		assertTrue(mission.findViewById(R.id.sheet).isShown());
		mission.findViewById(R.id.btn_from_profile).performClick();
		assertTrue(run.waitFor(() -> run.activity() != mission, 3000));
		Activity picker = run.activity();
		assertTrue(run.describe(), run.waitFor(() -> picker.findViewById(R.id.radio) != null, 5000));
		assertEquals("Submit to mission", title());

		// "Add" with nothing picked leaves the screen open and the photos as they were
		View add = findText(picker.getWindow().getDecorView(), "Add");
		add.performClick();
		run.settle();
		assertFalse(picker.isFinishing());

		// anna's photos not yet in the mission: p1 is in its album already, so two cells
		RecyclerTaps cells = new RecyclerTaps(picker.findViewById(R.id.recycler));
		assertEquals(2, cells.count());
		cells.tap(0);
		cells.tap(1);
		run.settle();
		add.performClick();
		// the picker closes; each photo's edit (its description tagged with the mission's album)
		// puts it in the mission at the stand-in
		assertTrue(run.waitFor(picker::isFinishing, 3000));
		assertTrue(run.waitFor(() -> run.activity() == mission, 3000));
		assertTrue(run.waitFor(() -> api.store().photos.get("p2").albumIds.contains("m1album")
				&& api.store().photos.get("p3").albumIds.contains("m1album"), 10000));
		// The tag carries the mission's title, not its album id.
		assertEquals("[a:Blue Hour]", api.store().photos.get("p3").description);
	}

	@Test
	public void aPhotoIsOfferedTheMissionsItIsNotIn() {
		open("photo/p1/submit_to_mission");
		assertTrue(run.describe(), shows("missions_title", "Street Food"));
		// p1 is in Blue Hour's album already, Winter Harbours has ended
		assertFalse(texts("missions_title").contains("Blue Hour"));
		assertFalse(texts("missions_title").contains("Winter Harbours"));

		// tapping a mission closes the sheet and puts the photo in it
		Activity sheet = run.activity();
		// rowOf climbs to the nearest ancestor with id root, so the tap lands on the whole row,
		// not on the title text.
		rowOf(findText(sheet.getWindow().getDecorView(), "Street Food")).performClick();
		assertTrue(run.waitFor(() -> api.store().photos.get("p1").albumIds.contains("m3album"), 10000));
		// the sheet slides away after a third of a second, on the app's clock
		advance(1000);
		assertTrue(run.waitFor(() -> sheet.isFinishing() || run.activity() != sheet, 3000));
		// The mission tag is appended after the text the description already had.
		assertEquals("Evening light #sunset [a:Street Food]", api.store().photos.get("p1").description);
	}

	@Test
	public void blogOverviewNewestFirstAndByTag() {
		open("posts");
		assertTrue(run.describe(), shows("card_header_subtitle", "Chasing the blue hour"));
		assertEquals("ObviTro Magazine", title());
		assertEquals(List.of("Harbour mornings", "Chasing the blue hour"), texts("card_header_subtitle").subList(0, 2));

		open("posts?sort=oldest");
		assertTrue(run.describe(), shows("card_header_subtitle", "The city at night"));
		assertEquals(List.of("The city at night", "Chasing the blue hour"), texts("card_header_subtitle").subList(0, 2));

		open("posts?tag=harbour");
		assertTrue(run.describe(), shows("card_header_subtitle", "Harbour mornings"));
		// The tag filter leaves a single card, so findViewById's first card_photo below is Harbour
		// mornings.
		assertEquals(List.of("Harbour mornings"), texts("card_header_subtitle"));

		// a card tapped opens its post
		Activity overview = run.activity();
		overview.findViewById(R.id.card_photo).performClick();
		advance(500);
		assertTrue(run.waitFor(() -> run.activity() != overview, 3000));
		assertTrue(run.describe(), shows("blog_text", "Cranes, fog and the first ferries."));
	}

	@Test
	public void blogArticleShowsItsSectionsAndAMissingOneCloses() {
		open("blog/chasing-the-blue-hour");
		assertTrue(run.describe(), shows("blog_text", "The blue hour starts right after sunset."));
		assertEquals("Chasing the blue hour", texts("title").get(0));
		assertEquals("Tips", texts("category").get(0));
		assertTrue(texts("blog_text").contains("When to go out, and what to pack."));
		assertTrue(texts("contender_fullname").contains("Anna Berg"));

		// shared as its web link
		assertEquals("https://www.snapfolio.example/blog/chasing-the-blue-hour", sharedText());

		// further down: the photo grid, the image with its credit and, once the app has synced the
		// CMS's articles, the related ones (the one sharing a tag first)
		assertTrue(run.waitFor(() -> scrolledTexts("card_header_subtitle").contains("The city at night"), 8000));
		List<String> holders = new ArrayList<>();
		assertTrue(scrolledTexts("blog_text", holders).contains("Photo by Ben"));
		// One holder name is recorded per laid-out position, so two grid sections give two
		// entries.
		assertEquals(2, holders.stream().filter("SectionGridHolder"::equals).count());
		assertTrue(holders.contains("SectionImageHolder"));
		assertEquals(List.of("The city at night", "Harbour mornings"), scrolledTexts("card_header_subtitle"));
		assertTrue(scrolledTexts("headline").contains("More articles"));

		// a slug the CMS doesn't know: its screen closes again, back home
		Activity missing = open("blog/no-such-post");
		// Either outcome counts: the screen is finishing, or it has already gone and home is back.
		assertTrue(run.waitFor(() -> missing.isFinishing() || isHome(), 5000));
	}

	@Test
	public void aReadBlogPostOpensFromTheCacheWhenTheCmsNoLongerHasIt() {
		open("blog/harbour-mornings");
		assertTrue(run.describe(), shows("blog_text", "Cranes, fog and the first ferries."));

		// The store is shared, so the post goes back in the finally block even when an assertion
		// fails.
		com.google.gson.JsonObject post = api.store().posts.remove("harbour-mornings");
		try {
			Activity again = open("blog/harbour-mornings");
			assertTrue(run.describe(), shows("blog_text", "Cranes, fog and the first ferries."));
			assertFalse(again.isFinishing());
		} finally {
			api.store().posts.put("harbour-mornings", post);
		}
	}

	@Test
	public void aBlogLinkInTheBrowserOpensNativelyUnlessItAsksForTheWebPage() {
		Activity home = open("posts");
		Navigate.from(home).to("webview").addUrl(api.url() + "/help/faq").go();
		assertTrue(run.waitFor(() -> run.activity() != home, 3000));
		Activity browser = run.activity();
		android.webkit.WebView web = browser.findViewById(R.id.web_view);
		android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(web).getWebViewClient();

		// ?fallback=1: the page loads in the browser itself
		String link = "https://www.photoshare.example/blog/harbour-mornings?fallback=1";
		// True means the app handles the link itself; here it loads the link in its own web view.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		run.settle();
		assertEquals(browser, run.activity());
		// Only the prefix is checked, so anything the app appends to the link still passes.
		assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl(),
				org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl().startsWith(link));

		// without it the post opens natively
		client.shouldOverrideUrlLoading(web, "https://www.photoshare.example/blog/harbour-mornings");
		assertTrue(run.waitFor(() -> run.activity() != browser, 3000));
		assertTrue(run.describe(), shows("blog_text", "Cranes, fog and the first ferries."));
	}

	/** Scrolls the screen's list through its items, collecting the texts (and the holders) seen. */
	private List<String> scrolledTexts(String idName, List<String> holders) {
		androidx.recyclerview.widget.RecyclerView list = run.activity().findViewById(R.id.recycler);
		List<String> out = new ArrayList<>();
		// The item count is read again on every pass, so items added while scrolling are visited
		// too.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			run.settle();
			androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
			// A position with no holder after settling is neither read nor recorded.
			if (holder == null) continue;
			holders.add(holder.getClass().getSimpleName());
			// Texts are de-duplicated and keep the order in which they were first seen; holders
			// are not de-duplicated.
			for (String text : texts(holder.itemView, idName)) if (!out.contains(text)) out.add(text);
		}
		return out;
	}

	private List<String> scrolledTexts(String idName) {
		return scrolledTexts(idName, new ArrayList<>());
	}

	/** Taps the screen's share button: the text the app hands to the share sheet. */
	private String sharedText() {
		run.activity().findViewById(R.id.menu_item_share_blog_post).performClick();
		// Returns null if nothing was started, and the next line then throws.
		android.content.Intent share = org.robolectric.Shadows.shadowOf(AppRun.app()).getNextStartedActivity();
		// A chooser wraps the share intent, so the text is read from the intent inside it.
		if (android.content.Intent.ACTION_CHOOSER.equals(share.getAction())) share = share.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		return share.getStringExtra(android.content.Intent.EXTRA_TEXT);
	}

	/** Lets the app's clock run on, as delayed taps and sliding sheets need. */
	private static void advance(long millis) {
		// A duration that is not a multiple of 20 is rounded up to the next step, e.g. 510 ms runs
		// as 520.
		for (long t = 0; t < millis; t += 20) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	private static View rowOf(View view) {
		while (view.getId() != R.id.root) view = (View) view.getParent();
		return view;
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The photo cells of a grid, tapped as a finger does. */
	private static class RecyclerTaps {
		final List<View> cells = new ArrayList<>();

		RecyclerTaps(View recycler) {
			collect(recycler);
		}

		void collect(View view) {
			// Recursion goes on into a matched view, so a root nested inside a root is collected
			// as well. A tap index past the count throws.
			if (view.getId() == R.id.root && view.isShown()) cells.add(view);
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i));
			}
		}

		int count() {
			return cells.size();
		}

		void tap(int i) {
			cells.get(i).performClick();
		}
	}
}

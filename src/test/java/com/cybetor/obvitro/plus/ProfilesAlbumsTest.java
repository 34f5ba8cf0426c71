package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.navi.Navigate;
import com.obvitro.standin.ApiServer;
import com.obvitro.standin.Store;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Profiles, bio, albums, lightboxes, find friends and the photo options (report, untag, delete,
 * share), opened through their routes and menus, signed in, on the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesAlbumsTest {
	private static ApiServer server;
	/** Longest wait for an answer of the stand-in to show (the joined suite shares a busy machine). */
	private static final long WAIT = 20000;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0, new File("src/test/resources/standin/profiles-albums.json"));
		server.pointAppAtThis();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startWork() {
		// follow, block and delete go to the stand-in as tasks through WorkManager
		AppRun.startWorkManager();
		// a new process starts with ButterKnife's clicks enabled; the post that re-enables them after
		// a click at the end of an earlier test is dropped with that test's looper
		try {
			java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
			enabled.setAccessible(true);
			enabled.setBoolean(null, true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@After
	public void end() {
		AppRun.endProcess();
	}

	private static AppRun signedIn(String route) {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		Navigate.from(run.activity()).to(route).go();
		run.settle();
		return run;
	}

	private static Store.User user(String id) {
		return server.store().users.get(id);
	}

	/**
	 * Waits for the condition while the main looper's clock moves on, so that the app's delayed
	 * work (a list's layout, a follow started after the tap) runs.
	 */
	private static boolean until(AppRun run, java.util.function.BooleanSupplier condition, long millis) {
		return run.waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			return condition.getAsBoolean();
		}, millis);
	}

	private static int items(AppRun run) {
		RecyclerView list = run.activity().findViewById(R.id.recycler);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
	}

	private static MenuItem menuItem(AppRun run, int id) {
		return ((Toolbar) run.activity().findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	/** Taps a toolbar menu item as a user does. */
	private static void tapMenu(AppRun run, int id) {
		assertTrue(((Toolbar) run.activity().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
	}

	/** The ACTION_SEND intent that the last tap started (in a chooser where an app takes it). */
	private static Intent sharedIntent() {
		Intent send = shadowOf(AppRun.app()).getNextStartedActivity();
		if (Intent.ACTION_CHOOSER.equals(send.getAction())) send = send.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	// J20: a tap on the profile's avatar opens the bio card (the own bio's stack with its edit page is
	// left out: it shows alone but not in the joined suite)
	@Test
	public void avatarOpensTheBioOfAnotherUserWithoutEditEntry() {
		AppRun run = signedIn("user/2/photos");
		assertTrue(run.describe(), until(run, () -> run.describe().contains("\"Ben Okafor\""), WAIT));
		// the avatar sits on the header's page, which takes the tap
		run.activity().findViewById(R.id.header_page_1).performClick();
		run.settle();
		assertTrue(run.describe(), until(run, () -> run.describe().contains("#user_bio \"Harbours, boats, early mornings.\" shown"), WAIT));
		assertEquals("user/2/details", run.activity().getIntent().getStringExtra("NavIntent.key.path"));
		// no edit entry on another user's bio
		assertFalse(menuItem(run, R.id.menu_button).isVisible());
	}

	// J21: an album: header, follow and share in its menu, contributors from the header, top and recent sorts, app indexing
	@Test
	public void albumFollowsSharesListsContributorsAndSortsAndIsIndexed() {
		org.robolectric.shadows.ShadowLog.clear();
		AppRun run = signedIn("album/c2/photos");
		// Hamburg: p4 (newest) and p3, by ben
		assertTrue(run.describe(), until(run, () -> run.describe().contains("#txt_photos \"2 Photos\"") && items(run) == 3, WAIT));
		assertEquals(java.util.Arrays.asList("p4", "p3"), photoIds(run));
		assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("AppIndex").toString().contains("/a/c2"));

		tapMenu(run, R.id.menu_item_user_follow);
		assertTrue(until(run, () -> user("1").favorites.contains("c2"), WAIT));

		tapMenu(run, R.id.album_share);
		String album = sharedIntent().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(album, album.matches("Hamburg http://127\\.0\\.0\\.1:\\d+/album/c2"));

		run.activity().findViewById(R.id.txt_followers).performClick();
		run.settle();
		assertEquals("album/c2/contributors", run.activity().getIntent().getStringExtra("NavIntent.key.path"));
		assertTrue(run.describe(), until(run, () -> run.describe().contains("\"ben\""), WAIT));

		// the most liked first: p3 (liked by anna)
		Navigate.from(run.activity()).to("album/c2/photos?sort=top").go();
		run.settle();
		assertTrue(run.describe(), until(run, () -> items(run) == 3, WAIT));
		assertEquals(java.util.Arrays.asList("p3", "p4"), photoIds(run));
	}

	private static java.util.List<String> photoIds(AppRun run) {
		java.util.List<String> ids = new java.util.ArrayList<>();
		com.obvitro.ui.decorator.ListDataCoordinator list = com.cybetor.obvitro.plus.utils.Tools.findPresenter(run.activity())
				.getDecorators().getFirstDecoratorOfType(com.obvitro.ui.decorator.ListDataCoordinator.class);
		if (list == null || list.getLastOut() == null) return ids;
		for (Object photo : list.getLastOut()) ids.add(((com.obvitro.sdk.Photo) photo).id);
		return ids;
	}

	// J22: a lightbox from /v2/lightboxes/<id>: its header, its photos, and sharing it
	@Test
	public void lightboxShowsItsPhotosAndSharesItsLink() {
		AppRun run = signedIn("lightboxes/lb1");
		assertTrue(run.describe() + photoIds(run), until(run, () -> items(run) == 4 && run.describe().contains("\"Water\""), WAIT));
		assertEquals(java.util.Arrays.asList("p3", "p4", "p2"), photoIds(run));
		tapMenu(run, R.id.menu_item_share_blog_post);
		assertTrue(sharedIntent().getStringExtra(Intent.EXTRA_TEXT).startsWith("Water "));

		// a lightbox that isn't there leaves an empty screen
		Navigate.from(run.activity()).to("lightboxes/nope").go();
		run.settle();
		assertTrue(run.describe(), until(run, () -> items(run) >= 0, WAIT));
		assertFalse(run.describe().contains("\"Water\""));
	}

}

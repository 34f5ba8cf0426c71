package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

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
		// All tests of this class share one server and its store, so follows, blocks, mutes and
		// bios changed by one test are still there in the next. This is why some tests put back
		// what they change.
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

	/**
	 * Reads the live store by id: "1" is anna, "2" ben, "3" cleo, "4" dora. The app's tasks change
	 * the store, so callers poll it through until.
	 */
	private static Store.User user(String id) {
		return server.store().users.get(id);
	}

	/**
	 * Waits for the condition while the main looper's clock moves on, so that the app's delayed
	 * work (a list's layout, a follow started after the tap) runs.
	 */
	private static boolean until(AppRun run, java.util.function.BooleanSupplier condition, long millis) {
		return run.waitFor(() -> {
			// Each poll moves the main looper's clock on by 50 ms, so waiting also advances app
			// time; without it, work the app posts with a delay would never run and the condition
			// could never turn true.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			return condition.getAsBoolean();
		}, millis);
	}

	private static int items(AppRun run) {
		RecyclerView list = run.activity().findViewById(R.id.recycler);
		// -1 means there is no list or no adapter yet, which is kept apart from an empty list with
		// 0 items; the `>= 0` check on the missing lightbox relies on this.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
	}

	private static MenuItem menuItem(AppRun run, int id) {
		return ((Toolbar) run.activity().findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	/** Taps a toolbar menu item as a user does. */
	private static void tapMenu(AppRun run, int id) {
		// performIdentifierAction returns false when no item handles the id, so a missing or dead
		// item fails the test.
		assertTrue(((Toolbar) run.activity().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
	}

	/** The ACTION_SEND intent that the last tap started (in a chooser where an app takes it). */
	private static Intent sharedIntent() {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each share must be
		// read once, straight after its tap.
		Intent send = shadowOf(AppRun.app()).getNextStartedActivity();
		if (Intent.ACTION_CHOOSER.equals(send.getAction())) send = send.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// isShowing keeps an earlier, dismissed dialog from being confirmed.
		assertTrue(dialog != null && dialog.isShowing());
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// J19: another user's profile: grid, menu share, block (with its dialog) and follow
	@Test
	public void anotherUsersProfileSharesBlocksAndFollowsThroughItsMenu() {
		AppRun run = signedIn("user/2/photos");
		// the header, and the grid of ben's two photos (with the footer)
		assertTrue(run.describe(), until(run, () -> items(run) == 3, WAIT));
		assertTrue(run.describe().contains("\"Follows you\""));
		assertTrue(menuItem(run, R.id.menu_item_user_follow).isVisible());

		tapMenu(run, R.id.menu_item_user_share);
		Intent share = sharedIntent();
		// The share text is the full name, a space, then the server's URL with /user/<id>.
		assertEquals("Ben Okafor " + server.url() + "/user/2", share.getStringExtra(Intent.EXTRA_TEXT));

		// anna follows ben: the header's button is collapsed to its check mark, its label hidden
		com.obvitro.ui.view.CollapsibleButton follow = run.activity().findViewById(R.id.btn_follow);
		assertTrue(follow.getState());
		// An alpha of 0 means the label is drawn transparent, which is the collapsed state.
		assertEquals(0, android.graphics.Color.alpha(follow.getCurrentTextColor()));
		// the follow item unfollows him: the button shows its label again
		tapMenu(run, R.id.menu_item_user_follow);
		// The store is checked first and then the button: the unfollow runs as a WorkManager task,
		// and the button only changes after it.
		assertTrue(until(run, () -> !user("1").following.contains("2"), WAIT));
		assertTrue(until(run, () -> !follow.getState(), WAIT));
		assertEquals("Follow", follow.getText().toString());
		assertTrue(android.graphics.Color.alpha(follow.getCurrentTextColor()) > 0);

		tapMenu(run, R.id.menu_item_user_block);
		confirm();
		assertTrue(until(run, () -> user("1").blocked.contains("2"), WAIT));
		// the menu now offers to unblock, and hides sharing
		assertTrue(until(run, () -> "Unblock user".equals(String.valueOf(menuItem(run, R.id.menu_item_user_block).getTitle())), WAIT));
		assertFalse(menuItem(run, R.id.menu_item_user_share).isVisible());

		// and back: unblocked and followed again
		tapMenu(run, R.id.menu_item_user_block);
		confirm();
		assertTrue(until(run, () -> !user("1").blocked.contains("2"), WAIT));
		assertTrue(until(run, () -> menuItem(run, R.id.menu_item_user_share).isVisible(), WAIT));
		// Follows ben again so that later tests see the data file's state.
		tapMenu(run, R.id.menu_item_user_follow);
		assertTrue(until(run, () -> user("1").following.contains("2"), WAIT));
		assertTrue(until(run, () -> follow.getState(), WAIT));
	}

	// J19: the own profile's menu (a seller's earnings, liked photos, favourite albums), and the empty states
	@Test
	public void ownProfileMenuOpensEarningsLikesAndFavouritesAndEmptyListsSaySo() {
		AppRun run = signedIn("user/1/photos");
		// her photos (and any uploaded earlier in this process, which the profile adds on top)
		assertTrue(run.describe(), until(run, () -> photoIds(run).containsAll(java.util.Arrays.asList("p1", "p2")), WAIT));
		// anna sells on the market: her menu has the earnings entry; there is no block entry on her own profile
		assertTrue(menuItem(run, R.id.menu_item_earnings).isVisible());
		assertFalse(menuItem(run, R.id.menu_item_user_block).isVisible());

		tapMenu(run, R.id.menu_item_liked_photos);
		run.settle();
		// On the own profile, the liked photos route takes "me" in place of the id.
		assertEquals("user/me/likedPhotos", run.activity().getIntent().getStringExtra("NavIntent.key.path"));
		// p3 and p5
		assertTrue(run.describe(), until(run, () -> items(run) == 3, WAIT));
		// Back on anna's profile, so that tapMenu finds her toolbar.
		run.activity().finish();
		run.settle();

		tapMenu(run, R.id.menu_item_favorite_albums);
		run.settle();
		// Berlin and the Brandenburg Gate
		assertTrue(run.describe(), until(run, () -> run.describe().contains("\"Brandenburg Gate\"") && run.describe().contains("\"Berlin\""), WAIT));
		run.activity().finish();
		run.settle();

		// dora has no photos and no followers
		Navigate.from(run.activity()).to("user/4/photos").go();
		run.settle();
		assertTrue(run.describe(), until(run, () -> run.describe().contains("\"No photos here\""), WAIT));
		Navigate.from(run.activity()).to("user/4/followers").go();
		run.settle();
		assertTrue(run.describe(), until(run, () -> run.describe().contains("\"Nobody here yet\""), WAIT));
		run.activity().finish();
		run.settle();
		// Both of dora's screens were opened over anna's profile, so two finishes are needed to
		// bring the profile's menu back for the earnings tap.
		run.activity().finish();
		run.settle();

		// the earnings open the market's payout page
		tapMenu(run, R.id.menu_item_earnings);
		Intent payout = shadowOf(AppRun.app()).getNextStartedActivity();
		assertTrue(String.valueOf(payout.getExtras()), String.valueOf(payout.getExtras()).contains("market/sell/payout"));

	}

	/** The card of the followed album in home's feed, scrolling the feed on (past its end, from the top again) until it shows. */
	private static com.obvitro.holders.FeedAlbum albumCard(AppRun run, String albumId) {
		// Collects every RecyclerView shown in the window, including card grids nested in the
		// feed. Each call that misses the card scrolls each list once, so polling through until
		// walks the feed and then starts again from the top. It returns null until the card is
		// laid out.
		java.util.List<android.view.View> lists = new java.util.ArrayList<>();
		collect(run.activity().getWindow().getDecorView(), lists);
		for (android.view.View view : lists) {
			RecyclerView list = (RecyclerView) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
				if (holder instanceof com.obvitro.holders.FeedAlbum && albumId.equals(((com.obvitro.holders.FeedAlbum) holder).getData().album.id)) {
					return (com.obvitro.holders.FeedAlbum) holder;
				}
			}
			if (list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
			else list.scrollToPosition(0);
		}
		return null;
	}

	private static void collect(android.view.View view, java.util.List<android.view.View> lists) {
		// isShown leaves out the lists of screens that are behind or hidden.
		if (view instanceof RecyclerView && view.isShown()) lists.add(view);
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), lists);
		}
	}

	/** What the album card's grid draws over its photos: "+N" for the new photos it doesn't show, else "". */
	private static String newPhotosMark(com.obvitro.holders.FeedAlbum card) {
		RecyclerView grid = card.itemView.findViewById(R.id.card_recycler);
		StringBuilder drawn = new StringBuilder();
		// The canvas only records drawText, and the grid's mark is drawn as text over its photos.
		// Math.max(1, ...) is needed because Bitmap.createBitmap throws on a zero width or height,
		// which the grid has before it is laid out.
		grid.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()),
				android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				drawn.append(text);
			}
		});
		return drawn.toString();
	}

	// J18: an album followed shows in the feed, marking the photos added since the feed was last asked for;
	// its options mute it (the stand-in then leaves it out of the feed) and, once the album is known to the
	// app from its page, offer to unmute it
	@Test
	public void aFollowedAlbumOfTheFeedIsMutedAndUnmutedFromItsOptions() {
		AppRun run = signedIn("feed/follow");
		Store.User anna = user("1");
		// Clears mutes left by the data or an earlier test, so that c1 starts out in the feed.
		anna.mutedAlbums.clear();
		assertTrue(run.describe(), until(run, () -> albumCard(run, "c1") != null, WAIT));
		assertEquals("", newPhotosMark(albumCard(run, "c1")));
		// cleo posts four photos to Berlin: pulled to refresh, its card marks the new ones its grid has no room for
		Store store = server.store();
		// Added under the store's lock, because the server answers requests from this store while
		// the test runs.
		synchronized (store) {
			for (int i = 0; i < 4; i++) {
				Store.Photo photo = new Store.Photo();
				photo.id = store.newId();
				photo.userId = "3";
				photo.width = 1200;
				photo.height = 800;
				photo.fileId = store.putImage(Store.png(12, 8, photo.id));
				photo.albumIds.add("c1");
				store.photos.put(photo.id, photo);
			}
		}
		com.obvitro.ui.decorator.Decorators decorators = com.cybetor.obvitro.plus.utils.Tools.findPresenter(run.activity()).getDecorators();
		// Called directly, as a pull does. The feed is asked again, so the new photos show.
		decorators.getFirstDecoratorOfType(com.obvitro.ui.decorator.PullToRefreshDecorator.class).onRefresh();
		// How many of the four new photos the grid shows depends on its room, so only the mark's
		// form is checked: "+1" to "+4".
		assertTrue(run.describe(), until(run, () -> albumCard(run, "c1") != null && newPhotosMark(albumCard(run, "c1")).matches("\\+[1-4]"), WAIT));
		albumCard(run, "c1").itemView.findViewById(R.id.card_header_more_button).performClick();
		run.settle();
		assertEquals(java.util.Arrays.asList("Share", "Mute album"), options());
		tapOption("Mute album");
		assertTrue(until(run, () -> anna.mutedAlbums.contains("c1"), WAIT));

		// the Brandenburg Gate, seen on its page first
		Navigate.from(run.activity()).to("album/gate/photos").go();
		run.settle();
		assertTrue(run.describe(), until(run, () -> run.describe().contains("\"Brandenburg Gate\""), WAIT));
		run.activity().finish();
		run.settle();
		// pulled to refresh, the feed no longer has Berlin
		decorators.getFirstDecoratorOfType(com.obvitro.ui.decorator.PullToRefreshDecorator.class).onRefresh();
		java.util.List<String> ids = new java.util.ArrayList<>();
		// The ids are cleared on each poll so that only the latest refresh's output counts. Feed
		// item ids carry their type, for example "albumgate", "photop2" and "albumc1".
		assertTrue(until(run, () -> {
			ids.clear();
			for (Object item : decorators.getFirstDecoratorOfType(com.obvitro.ui.decorator.ListDataCoordinator.class).getLastOut()) {
				ids.add(((com.obvitro.sdk.FeedItem) item).id);
			}
			return ids.contains("albumgate") && ids.contains("photop2") && !ids.contains("albumc1");
		}, WAIT));
		assertTrue(run.describe(), until(run, () -> albumCard(run, "gate") != null, WAIT));
		albumCard(run, "gate").itemView.findViewById(R.id.card_header_more_button).performClick();
		run.settle();
		assertEquals(java.util.Arrays.asList("Share", "Mute album", "Open on Foursquare"), options());
		tapOption("Mute album");
		assertTrue(until(run, () -> anna.mutedAlbums.contains("gate"), WAIT));
		// known to the app from its page, the muted album's card offers to unmute it
		albumCard(run, "gate").itemView.findViewById(R.id.card_header_more_button).performClick();
		run.settle();
		assertEquals(java.util.Arrays.asList("Share", "Unmute album", "Open on Foursquare"), options());
		tapOption("Unmute album");
		assertTrue(until(run, () -> !anna.mutedAlbums.contains("gate"), WAIT));
	}

	// J20: a tap on the profile's avatar opens the bio card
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

	// J20: the own profile's avatar opens her bio over the edit page; its Edit action reveals the edit page,
	// where a changed bio is saved
	@Test
	public void theOwnBioRevealsItsEditPageWhichSavesTheBio() {
		// as in the data file, whatever an earlier run of this test left
		user("1").description = "Street and city light.";
		AppRun run = signedIn("user/1/photos");
		assertTrue(run.describe(), until(run, () -> run.describe().contains("\"Anna Berg\""), WAIT));
		run.activity().findViewById(R.id.header_page_1).performClick();
		run.settle();
		assertEquals("ownprofile/details", run.activity().getIntent().getStringExtra("NavIntent.key.path"));
		assertTrue(run.describe(), until(run, () -> run.describe().contains("#user_bio \"Street and city light.\" shown"), WAIT));
		android.view.View edit = run.activity().findViewById(R.id.menu_button);
		assertTrue(run.describe(), edit != null && edit.isShown());
		edit.performClick();
		// the edit page under the bio shows, with anna's name to edit
		assertTrue(run.describe(), until(run, () -> run.describe().contains("#edit_text \"Anna Berg\" shown"), WAIT));
		android.view.ViewGroup stack = run.activity().findViewById(R.id.stacks_root);
		// The stack's first child is the edit page under the bio, and adapter position 2 is its
		// bio field.
		RecyclerView fields = stack.getChildAt(0).findViewById(R.id.recycler);
		((android.widget.EditText) fields.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.edit_text)).setText("Night trams and neon.");
		run.settle();
		stack.getChildAt(0).findViewById(R.id.menu_item_save).performClick();
		assertTrue(until(run, () -> "Night trams and neon.".equals(user("1").description), WAIT));
	}

	// J21: an album: header, follow and share in its menu, contributors from the header, top and recent sorts, app indexing
	@Test
	public void albumFollowsSharesListsContributorsAndSortsAndIsIndexed() {
		// Cleared so that the AppIndex check sees only this run's log.
		org.robolectric.shadows.ShadowLog.clear();
		AppRun run = signedIn("album/c2/photos");
		// Hamburg: p4 (newest) and p3, by ben
		assertTrue(run.describe(), until(run, () -> run.describe().contains("#txt_photos \"2 Photos\"") && items(run) == 3, WAIT));
		assertEquals(java.util.Arrays.asList("p4", "p3"), photoIds(run));
		assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("AppIndex").toString().contains("/a/c2"));

		tapMenu(run, R.id.menu_item_user_follow);
		// Following an album adds it to the user's favorites in the store.
		assertTrue(until(run, () -> user("1").favorites.contains("c2"), WAIT));

		tapMenu(run, R.id.album_share);
		String album = sharedIntent().getStringExtra(Intent.EXTRA_TEXT);
		// Matched rather than compared, because the server's port is not fixed.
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
		// One row beyond the three photos. The photo ids are added to the failure message.
		assertTrue(run.describe() + photoIds(run), until(run, () -> items(run) == 4 && run.describe().contains("\"Water\""), WAIT));
		assertEquals(java.util.Arrays.asList("p3", "p4", "p2"), photoIds(run));
		tapMenu(run, R.id.menu_item_share_blog_post);
		assertTrue(sharedIntent().getStringExtra(Intent.EXTRA_TEXT).startsWith("Water "));

		// a lightbox that isn't there leaves an empty screen
		Navigate.from(run.activity()).to("lightboxes/nope").go();
		run.settle();
		// An adapter is in place, and it may be empty.
		assertTrue(run.describe(), until(run, () -> items(run) >= 0, WAIT));
		assertFalse(run.describe().contains("\"Water\""));
	}

	// J23: suggested users to follow; find friends through the Facebook account connected on the device,
	// and the Twitter sign-in, which can't reach its service
	@Test
	public void suggestedUsersAreFollowedAndFindFriendsListsTheServicesContacts() {
		// the Twitter app is on the phone, so its button shows
		android.content.pm.PackageInfo twitterApp = new android.content.pm.PackageInfo();
		twitterApp.packageName = "com.twitter.android";
		// The Twitter button only shows when this package is installed.
		shadowOf(AppRun.app().getPackageManager()).installPackage(twitterApp);
		AppRun run = signedIn("suggested");
		// cleo and dora, whom anna doesn't follow yet (with the find friends header and the footer)
		assertTrue(run.describe(), until(run, () -> items(run) == 4, WAIT));
		assertTrue(run.describe().contains("\"Cleo Marchetti\"") && run.describe().contains("\"Dora Lind\""));
		assertFalse(run.describe().contains("\"Ben Okafor\""));
		RecyclerView list = run.activity().findViewById(R.id.recycler);
		android.view.View cleo = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			android.widget.TextView name = list.getChildAt(i).findViewById(R.id.user_album_username);
			if (name != null && "Cleo Marchetti".contentEquals(name.getText())) cleo = list.getChildAt(i);
		}
		cleo.findViewById(R.id.user_album_button).performClick();
		// the follow starts a moment after the tap
		assertTrue(until(run, () -> user("1").following.contains("3"), WAIT));

		// Twitter's sign-in fails as without network: the task ends failed and the screen stays
		final java.util.List<Integer> twitterStates = new java.util.ArrayList<>();
		final java.util.List<Integer> facebookStates = new java.util.ArrayList<>();
		Object listener = new Object() {
			@com.squareup.otto.Subscribe
			public void onState(com.obvitro.login.LoginTask.State state) {
				// state.type tells the tasks apart: 2 for Twitter's and 1 for Facebook's, matching
				// the buttons tapped below.
				if (state.type == 2) twitterStates.add(state.state);
				if (state.type == 1) facebookStates.add(state.state);
			}
		};
		com.obvitro.login.LoginFactory.getBus().register(listener);
		try {
			run.activity().findViewById(R.id.twitter).performClick();
			assertTrue(until(run, () -> twitterStates.contains(com.obvitro.login.LoginTask.STATE_FAIL), WAIT));
			// Facebook's opens the SDK's login, which gets no answer from Facebook here: the task ends failed
			run.activity().findViewById(R.id.facebook).performClick();
			assertTrue(until(run, () -> facebookStates.contains(com.obvitro.login.LoginTask.STATE_FAIL), WAIT));
		} finally {
			// Unregistered in finally so the subscriber doesn't outlive the test on the shared
			// bus, even when a wait fails.
			com.obvitro.login.LoginFactory.getBus().unregister(listener);
		}
		run.settle();
		assertEquals("suggested", run.activity().getIntent().getStringExtra("NavIntent.key.path"));
		// The failed sign-in links nothing to anna's account.
		assertFalse(user("1").services.containsKey("twitter"));

		// the contacts found through Facebook (the screen the Facebook button opens once signed in):
		// ben and cleo have it connected, dora hasn't
		Navigate.from(run.activity()).to("findfriends/facebook").go();
		run.settle();
		assertTrue(run.describe(), until(run, () -> run.describe().contains("\"Ben Okafor\"") && run.describe().contains("\"Cleo Marchetti\""), WAIT));
		assertFalse(run.describe().contains("\"Dora Lind\""));
	}

	/** The "more" button of the card of the photo. */
	private static android.view.View moreOf(AppRun run, String photoId) {
		RecyclerView list = run.activity().findViewById(R.id.recycler);
		// The list can be missing while the screen loads. Then null is returned and the caller
		// polls again.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
			if (holder instanceof com.obvitro.holders.CardPhoto && photoId.equals(((com.obvitro.holders.CardPhoto) holder).getData().id)) {
				return holder.itemView.findViewById(R.id.card_header_more_button);
			}
		}
		// scrolls on to the cards below
		if (list != null) list.scrollBy(0, list.getHeight() / 2);
		return null;
	}

	/** Taps the "more" button of the photo's card, once the card is laid out (the list rebinds after a change). */
	private static void tapMore(AppRun run, String photoId) {
		assertTrue(run.describe(), until(run, () -> moreOf(run, photoId) != null, WAIT));
		// The card is looked up again, because the list can rebind between the wait and the tap.
		moreOf(run, photoId).performClick();
	}

	/** The list of the options popup shown last (the app's OptionsPopup, an AppCompat ListPopupWindow). */
	private static android.widget.ListView optionsList() {
		android.widget.PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
		assertTrue(popup != null && popup.isShowing());
		// The popup's content view is its ListView, and its items are the option labels.
		return (android.widget.ListView) popup.getContentView();
	}

	private static void tapOption(String label) {
		android.widget.ListView list = optionsList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(label + " not among the options");
	}

	private static java.util.List<Object> options() {
		android.widget.ListView list = optionsList();
		java.util.List<Object> labels = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(list.getAdapter().getItem(i));
		return labels;
	}

	// J24: the photo's options: share, remove one's tag, report (the photo then leaves the list); delete one's own photo
	@Test
	public void photoOptionsShareUntagReportAndDeleteTheOwnPhoto() {
		// ben's photos as cards, from his p3
		AppRun run = signedIn("user/2/photos?tappedPhotoId=p3");
		tapMore(run, "p3");
		run.settle();
		// ben's photo, on which anna is tagged
		assertEquals(java.util.Arrays.asList("Share", "Report", "Remove my tag"), options());
		tapOption("Share");
		// The caption with its tags, then the server URL with /photo/<id>.
		assertEquals("Cranes at dawn #harbour #sunset " + server.url() + "/photo/p3", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));

		tapMore(run, "p3");
		run.settle();
		tapOption("Remove my tag");
		run.settle();
		AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
		// For an untag, picking a reason sends it, with no positive button. The report below picks
		// a reason and then confirms.
		why.getListView().performItemClick(null, 1, 1);
		assertTrue(until(run, () -> !server.store().photos.get("p3").people.contains("1"), WAIT));

		tapMore(run, "p3");
		run.settle();
		tapOption("Report");
		run.settle();
		// the second reason: the terms of service
		AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
		report.getListView().performItemClick(null, 1, 1);
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(run, () -> server.store().photoFlags.toString().contains("\"offense\":\"tos\""), WAIT));
		assertTrue(server.store().photoFlags.toString().contains("\"photoId\":\"p3\""));
		// a reported photo leaves the list at once
		assertTrue(until(run, () -> photoIds(run).equals(java.util.Arrays.asList("p4")), WAIT));
		run.activity().finish();
		run.settle();

		// anna's own test shot: deleted, it is gone from her profile
		Navigate.from(run.activity()).to("user/1/photos?tappedPhotoId=p6").go();
		run.settle();
		tapMore(run, "p6");
		run.settle();
		assertEquals(java.util.Arrays.asList("Share", "Edit", "Delete"), options());
		tapOption("Delete");
		run.settle();
		confirm();
		assertTrue(until(run, () -> !server.store().photos.containsKey("p6"), WAIT));
		Navigate.from(run.activity()).to("user/1/photos").go();
		run.settle();
		assertTrue(run.describe(), until(run, () -> photoIds(run).contains("p1") && !photoIds(run).contains("p6"), WAIT));
	}
}

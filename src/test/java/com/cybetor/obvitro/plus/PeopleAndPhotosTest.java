package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvitro.bus.BusService;
import com.obvitro.events.OnTapMenuItem;

import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.observable.ObservableUser;
import com.obvitro.router.Router;
import com.obvitro.sdk.User;
import com.obvitro.standin.ApiServer;
import com.obvitro.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Photo, people and album screens opened through their routes, signed in, on the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndPhotosTest {
	/**
	 * Shared by all tests and pointed at once per class. Tests reset the store entries they depend
	 * on, because earlier tests change them.
	 */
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
		// The quotes match the name as a whole text in describe's output, not inside a longer
		// text.
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("\"Ben Okafor\""), 8000));

		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("user/2/followers").go();
		run.settle();
		// anna follows ben; cleo doesn't
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("anna"), 8000));
		// Checked only once, after the list already shows anna.
		assertTrue(!run.describe().contains("cleo"));
	}

	@Test
	public void aRoutesParameterFillsItsRequestPathAndAGridRouteHasOneHolder() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		// outputFor builds the route's bundle without opening a screen. For example,
		// "user/7/photos" becomes the path "/v2/users/7/photos".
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

	@Test
	public void aReplyToACommentPostsItWithTheMentionAndAnOwnCommentCanBeDeleted() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		// This is the store's own list, so comments the app posts show up in it.
		List<Store.Comment> comments = server.store().photos.get("p1").comments;
		int before = comments.size();

		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("photo/p1/comments").go();
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("Lovely colours!"), 8000));
		// blanks can't be sent, and another's comment offers no delete
		EditText input = run.activity().findViewById(R.id.comment_input_field);
		input.setText("   ");
		assertFalse(run.activity().findViewById(R.id.interaction).isEnabled());
		// nor by the keyboard's Send: no row is added, and the field keeps what was typed
		RecyclerView list = run.activity().findViewById(R.id.recycler);
		int rows = list.getAdapter().getItemCount();
		// The keyboard's Send goes through the same blank check as the button.
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		run.settle();
		assertEquals(rows, list.getAdapter().getItemCount());
		assertEquals("   ", input.getText().toString());
		// False means no long click is handled on another user's comment.
		assertFalse(commentRow(run, "Lovely colours!").performLongClick());
		input.setText("");
		// reply to ben's comment: the input starts with his tag
		commentRow(run, "Lovely colours!").findViewById(R.id.comment_reply).performClick();
		run.settle();
		// The mention ends in a space, so appended text follows it directly.
		assertEquals("@ben ", input.getText().toString());
		input.append("thank you!");
		run.activity().findViewById(R.id.interaction).performClick();

		assertTrue(run.describe(), run.waitFor(() -> comments.size() == before + 1, 8000));
		// The new comment is appended at the end of the store's list.
		assertEquals("@ben thank you!", comments.get(before).message);
		// the just-sent comment can be deleted at once: it carries the stand-in's id, not the temporary one
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("@ben thank you!"), 8000));
		assertTrue(commentRow(run, "@ben thank you!").performLongClick());
		run.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(run.waitFor(() -> comments.size() == before, 8000));

		// anna's own comment on cleo's photo: a long press asks, and the answer deletes it
		List<Store.Comment> onP5 = server.store().photos.get("p5").comments;
		// as in the data file: cleo's photos are not hidden from anna by a block of another test
		server.store().users.get("1").blocked.remove("3");
		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("photo/p5/comments").go();
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("Dramatic sky."), 8000));
		assertTrue(commentRow(run, "Dramatic sky.").performLongClick());
		run.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This holds only while "Dramatic sky." is p5's sole comment in the data file.
		assertTrue(run.waitFor(() -> onP5.isEmpty(), 8000));

		// the photo's likers: ben and cleo
		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("photo/p1/likers").go();
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("Ben Okafor") && run.describe().contains("Cleo Marchetti"), 8000));
	}

	/**
	 * The smallest-width qualifier of 720dp gives the tablet layout.
	 */
	@Test
	@Config(qualifiers = "sw720dp-w1024dp-h768dp")
	public void onATabletATappedPhotoOpensTheSlideshowOfTheListWhereALikeReachesTheStandIn() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("user/2/photos").go();
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("\"Ben Okafor\""), 8000));

		// Anna's like is removed first, so the like below adds it again on every run.
		server.store().photos.get("p4").likers.remove("1");
		// ben's newest photo, p4, is the first of his grid
		RecyclerView grid = run.activity().findViewById(R.id.recycler);
		tap(grid.getChildAt(0).findViewById(R.id.root));
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("@ben · March 4, 2021"), 8000));
		run.activity().findViewById(R.id.slideshow_like_button).performClick();
		// The like is sent after a delay on the main looper, hence the 400 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(run.waitFor(() -> server.store().photos.get("p4").likers.contains("1"), 8000));
		// The count text has a trailing space, kept in the quoted match.
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("\"1 like \""), 8000));

		// the next photo of the list: p3
		ViewPager pager = run.activity().findViewById(R.id.pager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("@ben · March 3, 2021"), 8000));
	}

	@Test
	public void onAPhoneATappedPhotoOfTheFeedOpensFullscreen() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		// home's feed of whom anna follows: ben's newest photo as a card
		assertTrue(run.describe(), run.waitFor(() -> run.activity().findViewById(R.id.card_photo_image) != null, 15000));
		tap(run.activity().findViewById(R.id.card_photo_image));

		assertTrue(run.describe(), run.waitFor(() -> run.activity() instanceof FullscreenActivity, 8000));
		assertEquals("p4", ((com.obvitro.sdk.Photo) run.activity().getIntent().getSerializableExtra("FullscreenActivity.key.photo")).id);
		// The zoom view is the first child of the content frame.
		ImageView zoom = (ImageView) ((ViewGroup) run.activity().findViewById(android.R.id.content)).getChildAt(0);
		// Picasso hands finished images to the screen in batches, 200 ms apart on the looper's clock
		assertTrue(run.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return zoom.getDrawable() != null;
		}, 8000));
	}

	@Test
	public void anUnfollowOffersAnUndoABlockIsAskedForFirstAndAnAlbumCanBeFollowed() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		Store.User anna = server.store().users.get("1");
		// as in the data file, whatever an earlier run of this test left
		anna.blocked.remove("3");
		anna.favorites.remove("c2");
		// Ben is added only if absent, so repeated runs don't list him twice.
		if (!anna.following.contains("2")) anna.following.add("2");
		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("user/2/photos").go();
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("\"Ben Okafor\""), 8000));

		// anna follows ben: the header's button unfollows him, the snackbar's undo follows again
		run.activity().findViewById(R.id.btn_follow).performClick();
		// The follow button acts after a delay on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(run.waitFor(() -> !anna.following.contains("2"), 8000));
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("\"You unfollowed ben\""), 8000));
		run.activity().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		assertTrue(run.waitFor(() -> anna.following.contains("2"), 8000));

		// blocking cleo (the profile menu's action) asks first: cancelled, nothing is sent
		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("user/3/photos").go();
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("\"Cleo Marchetti\""), 8000));
		// Read from the cached user, which is loaded once cleo's profile shows.
		User cleo = ObservableUser.get("3").getData();
		// The same event is posted twice: the first dialog is cancelled, the second confirmed.
		BusService.get(run.activity()).post(new OnTapMenuItem.UserAction(run.activity(), null, true, cleo, 3));
		run.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run.settle();
		// Checked right after settling: a cancel sends nothing.
		assertFalse(anna.blocked.contains("3"));
		BusService.get(run.activity()).post(new OnTapMenuItem.UserAction(run.activity(), null, true, cleo, 3));
		run.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(run.waitFor(() -> anna.blocked.contains("3"), 8000));
		// a blocked user's profile hides the follow button
		assertTrue(run.describe(), run.waitFor(() -> !run.activity().findViewById(R.id.btn_follow).isShown(), 8000));

		// the album header's button follows (favours) Hamburg
		com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("album/c2/photos").go();
		assertTrue(run.describe(), run.waitFor(() -> run.describe().contains("\"1 Contributors\""), 8000));
		run.activity().findViewById(R.id.btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(run.waitFor(() -> anna.favorites.contains("c2"), 8000));
		assertTrue(ObservableAlbum.get("c2").getData().favorited);
	}

	/** A finger's tap on the view, confirmed as a single tap once the double tap's time is over. */
	private static void tap(View view) {
		// The up event comes 50 ms after the down event, a short tap at the view's local point
		// (10, 10).
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// 500 ms outlasts Android's default double-tap timeout of 300 ms, so the single tap is
		// delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The row of the comment list that shows the message. */
	private static View commentRow(AppRun run, String message) {
		RecyclerView list = run.activity().findViewById(R.id.recycler);
		// Only rows currently laid out are searched. No match throws with the screen's
		// description.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.comment_message);
			if (text != null && message.equals(text.getText().toString())) return list.getChildAt(i);
		}
		throw new AssertionError("no comment " + message + "\n" + run.describe());
	}
}

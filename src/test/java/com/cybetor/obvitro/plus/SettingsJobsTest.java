/*
 * Drives the settings screens end to end under Robolectric. A local ApiServer, loaded once from a
 * data file, serves the app. Each test launches the app through AppRun, signs in, and opens a
 * route with Navigate. It then taps RecyclerView rows, types into their EditTexts and checks both
 * the views and the server's Store. The row helpers go through row(), which scrolls to the
 * position and settles the main looper before reading the holder. The server and its Store are
 * shared by every test in the class, so user changes one test makes stay visible to later tests.
 */
package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.navi.Navigate;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.Photo;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The settings jobs (J42-J47) through the app as it joins itself: signed in on the stand-in, each
 * screen opened through Navigate and the map, its rows tapped and its fields typed into.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * One server serves the whole class; tests read and change its Store directly to check what
	 * the app posted.
	 */
	private static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server choose a free port, and pointAppAtThis directs the app's API
		// calls to it, done once before any test launches the app.
		server = ApiServer.start(0, new File("src/test/resources/standin/settings-data.json"));
		server.pointAppAtThis();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startWork() {
		// WorkManager is started afresh for each test and paired with endProcess after it.
		AppRun.startWorkManager();
	}

	@After
	public void end() {
		AppRun.endProcess();
	}

	/**
	 * Linear search over all users by nickname; the first match wins, and null comes back when the
	 * data file holds no such nickname, which callers then dereference.
	 */
	private static Store.User user(String nickname) {
		for (Store.User u : server.store().users.values()) if (nickname.equals(u.nickname)) return u;
		return null;
	}

	/**
	 * The sign-in reply is discarded, so a refused sign-in shows up only as later assertions
	 * failing.
	 */
	private static AppRun signedIn(String user, String password) {
		AppRun run = new AppRun().launch();
		run.signIn(user, password);
		return run;
	}

	/**
	 * Asserting the resumed activity's navigation path makes a route that failed to open fail here
	 * rather than in later row lookups.
	 */
	private static void open(AppRun run, String path) {
		Navigate.from(run.activity()).to(path).go();
		run.settle();
		assertEquals(path, run.activity().getIntent().getExtras().getString("NavIntent.key.path"));
	}

	private static RecyclerView list(AppRun run) {
		return run.activity().findViewById(R.id.recycler);
	}

	private static View row(AppRun run, int position) {
		RecyclerView list = list(run);
		// Scrolling and settling first lets the list lay out the row;
		// findViewHolderForAdapterPosition gives null for a position with no attached holder,
		// which would throw on itemView.
		list.scrollToPosition(position);
		run.settle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(AppRun run, int position) {
		return ((TextView) row(run, position).findViewById(R.id.settings_txt)).getText().toString();
	}

	/** The row's icon, check box or radio button, inflated in place of its stub. */
	private static View icon(AppRun run, int position) {
		// The icon is taken as the first child of the text view's parent, so this relies on the
		// row layout placing the inflated stub before settings_txt.
		return ((android.view.ViewGroup) row(run, position).findViewById(R.id.settings_txt).getParent()).getChildAt(0);
	}

	private static void tap(AppRun run, int position) {
		row(run, position).performClick();
		run.settle();
	}

	/**
	 * The save item's enabled state is read only after settling, once the text has gone in.
	 */
	private static void type(AppRun run, int position, String text) {
		((EditText) row(run, position).findViewById(R.id.edit_text)).setText(text);
		run.settle();
	}

	private static View save(AppRun run) {
		return run.activity().findViewById(R.id.menu_item_save);
	}

	private static void back(AppRun run) {
		run.activity().onBackPressed();
		run.settle();
	}

	/**
	 * Hands the result of a screen opened for a result to the screen that opened it once it has
	 * closed, as the system does.
	 */
	private static void handBack(AppRun run, Activity opened, Activity opener) {
		// Waits up to 5 s for the opened screen to finish, then delivers its result code and
		// intent to the opener through the shadow, since Robolectric does not route activity
		// results by itself.
		assertTrue(run.waitFor(opened::isFinishing, 5000));
		shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		run.settle();
	}

	/** A tap on a grid photo: its image view takes the tap once the double tap's time has passed. */
	private static void tapPhoto(AppRun run, RecyclerView.ViewHolder cell) {
		View image = cell.itemView.findViewById(R.id.root);
		// Down and up share a down time and are 40 ms apart, a quick tap; idling the main looper
		// 400 ms then passes the double-tap window so the single tap is taken.
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, 4, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 4, 4, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		run.settle();
	}

	/** The cell showing the given photo on the screen's grid, or null. */
	private static RecyclerView.ViewHolder cell(AppRun run, String photoId) {
		RecyclerView grid = list(run);
		// Only attached children are searched, so a photo scrolled off the grid reads as absent;
		// holders that aren't GenericHolder or hold no Photo are skipped.
		for (int i = 0; i < grid.getChildCount(); i++) {
			RecyclerView.ViewHolder holder = grid.getChildViewHolder(grid.getChildAt(i));
			Object data = holder instanceof GenericHolder ? ((GenericHolder<?>) holder).getData() : null;
			if (data instanceof Photo && photoId.equals(((Photo) data).id)) return holder;
		}
		return null;
	}

	@Test
	public void mainSettingsOpensEachPageAndSendsFeedback() {
		AppRun run = signedIn("dora", "lantern-5");
		open(run, "settings");
		// Eight rows; positions 5 and 6 are the about and feedback rows used below.
		assertEquals(8, list(run).getAdapter().getItemCount());
		assertEquals("Edit profile", text(run, 0));

		tap(run, 5);
		assertEquals("settings/about", run.activity().getIntent().getExtras().getString("NavIntent.key.path"));
		back(run);

		row(run, 6).performClick();
		Intent chooser = shadowOf(AppRun.app()).getNextStartedActivity();
		// The feedback mail is wrapped in a chooser, so the mail intent is unpacked from
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("ObviTro feedback, version 8.6.2.plus (400526)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// dora's Facebook isn't linked: its sharing row opens the SDK's login, which gets no answer
		// from Facebook here; the page stays, the row unlinked
		open(run, "settings/sharing");
		tap(run, 1);
		assertEquals("settings/sharing", run.activity().getIntent().getExtras().getString("NavIntent.key.path"));
		// The icon's selected state is how these tests read whether a service is linked.
		assertFalse(icon(run, 1).isSelected());

	}

	@Test
	public void editProfileChangesNameNicknameAndDescription() {
		AppRun run = signedIn("fay", "harvest-2");
		open(run, "settings/profile");
		// Save starts disabled until a field holds a valid change.
		assertFalse(save(run).isEnabled());

		// a user name with a space is refused: save stays off
		type(run, 1, "fay m");
		assertFalse(save(run).isEnabled());

		// Rows 0, 1 and 2 are full name, user name and description.
		type(run, 0, "Fay Lind");
		type(run, 1, "fay_lind");
		type(run, 2, "Fields after rain.");
		assertTrue(save(run).isEnabled());
		save(run).performClick();
		// The user with id 3 is polled because saving posts in the background; the local account
		// copy is checked after the server's.
		Store.User me = server.store().users.get("3");
		assertTrue(run.waitFor(() -> "fay_lind".equals(me.nickname), 8000));
		assertEquals("Fay Lind", me.fullname);
		assertEquals("Fields after rain.", me.description);
		assertEquals("Fay Lind", AccountUtils.account().user.fullname);
	}

	@Test
	public void credentialsChangeEmailAndPasswordAndRefuseAShortPassword() {
		AppRun run = signedIn("emil", "orchard-8");
		open(run, "settings/credentials");
		// Row 0 is prefilled with the account's current email.
		assertEquals("emil@example.org", ((EditText) row(run, 0).findViewById(R.id.edit_text)).getText().toString());

		// A four-character password typed twice keeps save off, and so does an email without a
		// domain with both password fields cleared.
		type(run, 1, "pear");
		type(run, 2, "pear");
		assertFalse(save(run).isEnabled());
		type(run, 0, "emil@");
		type(run, 1, "");
		type(run, 2, "");
		assertFalse(save(run).isEnabled());

		type(run, 0, "emil.v@example.org");
		type(run, 1, "pear-tree-9");
		type(run, 2, "pear-tree-9");
		assertTrue(save(run).isEnabled());
		save(run).performClick();
		Store.User me = user("emil");
		assertTrue(run.waitFor(() -> "emil.v@example.org".equals(me.email), 8000));
		assertEquals("pear-tree-9", me.password);
	}
	@Test
	public void notificationFlagsAndContentTypeArePostedAndShownOnReopening() {
		AppRun run = signedIn("emil", "orchard-8");
		open(run, "settings/notifications");
		// Row 0 is a header whose item view is itself the TextView, unlike the rows after it.
		assertEquals("Push notifications", ((TextView) row(run, 0)).getText().toString());
		assertEquals("Likes", text(run, 1));
		// Toggling Likes and leaving the page is what posts the flag; the flags map is the failure
		// message, so a miss shows what did arrive.
		tap(run, 1);
		back(run);
		Store.User me = user("emil");
		boolean posted = run.waitFor(() -> Boolean.TRUE.equals(me.flags.get("push_photo_like")), 8000);
		assertTrue(me.flags.toString(), posted);

		open(run, "settings/contentType");
		// Row 1 starts checked; tapping row 0 is expected to turn show_nsfw_content off once the
		// page is left.
		assertTrue(((android.widget.CompoundButton) icon(run, 1)).isChecked());
		tap(run, 0);
		back(run);
		assertTrue(run.waitFor(() -> Boolean.FALSE.equals(me.flags.get("show_nsfw_content")), 8000));

		open(run, "settings/notifications");
		// Reopening reads the flags back: the Likes toggle set earlier shows checked.
		assertTrue(((android.widget.CompoundButton) icon(run, 1)).isChecked());
	}

	@Test
	public void aboutOpensTermsAndListsTheLibraries() {
		AppRun run = signedIn("emil", "orchard-8");
		open(run, "settings/about");
		row(run, 0).performClick();
		Intent terms = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("https://www.obvitro.com/terms", terms.getDataString());

		tap(run, 2);
		assertEquals("settings/libraries", run.activity().getIntent().getExtras().getString("NavIntent.key.path"));
		RecyclerView libraries = list(run);
		assertTrue(libraries.getAdapter().getItemCount() > 1);
		assertEquals("AndroidX AppCompat", ((TextView) libraries.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.library_title)).getText().toString());

		// the photo credits row opens its titled screen
		back(run);
		tap(run, 3);
		assertEquals("credits", run.activity().getIntent().getExtras().getString("NavIntent.key.path"));
		// describe() renders the screen's views as text; the credits screen is recognised by its
		// quoted title in that dump.
		assertTrue(run.describe(), run.describe().contains("\"Photo credits\""));
	}
	@Test
	public void deletingTheAccountRemovesItInTheStandInAndStartsOver() {
		AppRun run = signedIn("gus", "quarry-6");
		open(run, "settings/credentials");
		// The footer button asks in an AlertDialog; its positive button deletes the account.
		run.activity().findViewById(R.id.btn_footer).performClick();
		run.settle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle();
		// The local account is cleared at once, while removal of user 4 from the Store is polled.
		assertNull(AccountUtils.account());
		assertTrue(run.waitFor(() -> !server.store().users.containsKey("4"), 8000));
	}

	@Test
	public void editProfileTakesACoverFromOwnPhotosAndAnAvatarFromTheGallery() throws IOException {
		// Storage permissions are granted up front so the gallery pick can read the JPEG written
		// below.
		shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		File portrait = new File(AppRun.app().getFilesDir(), "portrait.jpg");
		try (FileOutputStream out = new FileOutputStream(portrait)) {
			Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		AppRun run = signedIn("hal", "granite-3");
		Store.User me = user("hal");
		// The old avatar id is kept to detect the change after saving.
		String avatar = me.avatar;
		open(run, "settings/profile");
		Activity profile = run.activity();

		// the cover picker lists hal's own two photos; backing out of it changes nothing
		profile.findViewById(R.id.cover_photo_ic).performClick();
		run.settle();
		Activity covers = run.activity();
		assertEquals("coverPhoto", covers.getIntent().getStringExtra("NavIntent.key.path"));
		// Only the user's own photos are listed: p4 and p5 appear, p1 does not.
		assertNotNull(cell(run, "p4"));
		assertNotNull(cell(run, "p5"));
		assertNull(cell(run, "p1"));
		back(run);
		// Backing out still finishes the picker, so its result is handed back, and save staying
		// disabled shows nothing changed.
		handBack(run, covers, profile);
		assertFalse(save(run).isEnabled());

		// Picks whichever of p4 and p5 is not the current cover, so the choice is always a change;
		// a current cover of p4 gives p5.
		String cover = "p4".equals(AccountUtils.account().user.coverPhoto.id) ? "p5" : "p4";
		profile.findViewById(R.id.cover_photo_ic).performClick();
		run.settle();
		covers = run.activity();
		tapPhoto(run, cell(run, cover));
		handBack(run, covers, profile);
		assertTrue(save(run).isEnabled());

		// the avatar: the picker in profile mode, its gallery button, the gallery's answer
		profile.findViewById(R.id.avatar_frame).performClick();
		run.settle();
		Activity picker = run.activity();
		assertTrue(picker.getIntent().getBooleanExtra("Navigate.KEY_IS_PROFILE", false));
		picker.findViewById(R.id.btn_gallery).performClick();
		run.settle();
		Activity start = run.activity();
		// The gallery request is the next activity started for a result; it is answered OK with a
		// file URI of the portrait.
		Intent gallery = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(start).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(portrait)));
		run.settle();
		// Results are handed back innermost first: the start screen to the picker, then the picker
		// to the profile page.
		handBack(run, start, picker);
		handBack(run, picker, profile);

		save(run).performClick();
		assertTrue(run.waitFor(() -> cover.equals(me.coverPhotoId), 8000));
		// The avatar upload gets 20 s, longer than the 8 s allowed for the cover id.
		assertTrue(run.waitFor(() -> !avatar.equals(me.avatar), 20000));
		assertEquals(cover, AccountUtils.account().user.coverPhoto.id);
	}

	@Test
	public void sharingLinksGoogleAndUnlinksTwitterInTheStandIn() throws Exception {
		AppRun run = signedIn("ida", "meadow-4");
		Store.User me = user("ida");
		open(run, "settings/sharing");
		// Three rows: Google, Facebook and Twitter at positions 0, 1 and 2.
		assertEquals(3, list(run).getAdapter().getItemCount());
		// Google is not linked; Facebook (the account's sign-in) and Twitter are
		assertFalse(icon(run, 0).isSelected());
		assertTrue(icon(run, 1).isSelected());
		assertTrue(icon(run, 2).isSelected());

		// the Facebook account ida signs in with can't be unlinked: a toast says so, nothing is asked
		tap(run, 1);
		assertEquals(AppRun.app().getString(R.string.Facebook_Settings_Primary_Unlink), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(icon(run, 1).isSelected());

		// Google's account picker, first backed out of, then answered with an account
		row(run, 0).performClick();
		Intent signIn = shadowOf(run.activity()).getNextStartedActivityForResult().intent;
		// A cancelled result leaves Google unlinked.
		shadowOf(run.activity()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		run.settle();
		assertFalse(icon(run, 0).isSelected());
		row(run, 0).performClick();
		signIn = shadowOf(run.activity()).getNextStartedActivityForResult().intent;
		// The account is built from JSON with an expirationTime one hour ahead in epoch seconds;
		// its serverAuthCode is what the server records as the Google service id.
		GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\": \"g-66\", \"email\": \"ida@example.org\","
				+ " \"serverAuthCode\": \"auth-code-66\", \"expirationTime\": " + (System.currentTimeMillis() / 1000 + 3600)
				+ ", \"obfuscatedIdentifier\": \"g66\", \"grantedScopes\": [\"email\"]}");
		shadowOf(run.activity()).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
		assertTrue(run.waitFor(() -> icon(run, 0).isSelected(), 8000));
		assertEquals("active", me.services.get("google").get("status").getAsString());
		assertEquals("auth-code-66", me.services.get("google").get("id").getAsString());

		tap(run, 2);
		// Unlinking Twitter asks first; confirming clears the icon and sets the service status to
		// inactive.
		AlertDialog unlink = (AlertDialog) ShadowDialog.getLatestDialog();
		unlink.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(run.waitFor(() -> !icon(run, 2).isSelected(), 8000));
		assertTrue(run.waitFor(() -> "inactive".equals(me.services.get("twitter").get("status").getAsString()), 8000));
	}
}

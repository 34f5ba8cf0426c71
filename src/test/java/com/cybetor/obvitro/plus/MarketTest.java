/*
 * Runs the app's market flows against the test API server loaded from market-data.json and checks
 * where they lead and what they send. The flows covered include where the market route sends
 * sellers and non-sellers, and how route queries reach the decorators. They also cover signing
 * releases from a link or the share sheet, the seller form, submitting photos, the releases
 * editor, removing photos from sale and the seller email inbox. Each test signs in as a fixture
 * account, acts on views found by id or by text, and reads the server's store for the result.
 * Helpers wait past click debounces and snackbar timeouts, and read release fields from the
 * store's JSON. There is no @Before, so tests that queue background work start WorkManager
 * themselves.
 */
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
 * (photos p1-p3, none on the market), cleo (no photos, signs up as a seller), ben (a seller, p4, p5 and p7-p9 on the
 * market, p4 with a model and a property release, p7 with both, p8 with a model release, p9 with a requested one,
 * p10 with a model and a property release, p11 premium) and dana (a seller whose seller email is not verified yet).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	/**
	 * Static, so one server is shared by every test. Its store holds the seed data, and tests read
	 * it to see the app's writes.
	 */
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

	/**
	 * Ends the app after every test, so each test starts with a fresh launch.
	 */
	@After
	public void endProcess() {
		AppRun.endProcess();
	}

	private static String path(AppRun run) {
		// Returns the route of the current screen from the NavIntent.key.path extra. It is null
		// when the activity was started without that extra.
		String path = run.activity().getIntent().getStringExtra("NavIntent.key.path");
		if (path == null) return null;
		// Strips a leading slash and the query, so "/market/submit?skippable=false" becomes
		// "market/submit".
		path = path.startsWith("/") ? path.substring(1) : path;
		return path.split("\\?")[0];
	}

	/** Past the app's debounces (Navigate's reads the wall clock, butterknife's the main looper). */
	private static void pastDebounce() {
		try {
			// 350 ms of real time gets past Navigate's 333 ms wall-clock window. A second
			// navigation sooner than that is dropped.
			Thread.sleep(350);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of letting it go on inside a debounce window.
			throw new AssertionError(e);
		}
		// Advances the main looper's clock by 400 ms, for debounces timed by the looper rather
		// than the wall clock.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private static Store.User user(String nickname) {
		// Searches the store's users by nickname and returns the first match. A missing nickname
		// fails with an AssertionError naming it.
		for (Store.User u : server.store().users.values()) if (nickname.equals(u.nickname)) return u;
		throw new AssertionError(nickname);
	}

	@Test
	public void marketSendsANonSellerToTheStartOfTheSignUp() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");

		// A signed-in non-seller is sent to the first step of sign-up, not to the dashboard.
		run.link("market");
		assertEquals("market/sell/start", path(run));
		assertEquals(View.VISIBLE, run.activity().findViewById(R.id.action_start).getVisibility());
		// On this screen the skip button reads Cancel.
		assertEquals(AppRun.app().getString(R.string.action_cancel), ((android.widget.TextView) run.activity().findViewById(R.id.skip_button)).getText().toString());
		// Opening the start screen alone must not create a seller record.
		assertNull(user("anna").seller);
	}

	@Test
	public void aSellerOpensTheDashboardWithItsTabsAndTheSubmitList() {
		AppRun run = new AppRun().launch();
		run.signIn("ben", "harbour-7");

		run.link("market");
		// A seller goes straight to the dashboard, which has two tabs and the camera button.
		assertEquals("market/sell/dashboard", path(run));
		assertEquals(2, ((com.google.android.material.tabs.TabLayout) run.activity().findViewById(R.id.tab)).getTabCount());
		assertEquals(View.VISIBLE, run.activity().findViewById(R.id.camera_fab).getVisibility());
		// the all tab lists ben's market photos with their releases
		assertTrue(run.describe(), run.waitFor(() -> run.activity().findViewById(R.id.release_image) != null
				&& run.activity().findViewById(R.id.model_name) != null, 5000));

		// skippable=false in the route's query hides the skip button.
		run.link("market/submit?skippable=false");
		assertEquals(View.GONE, run.activity().findViewById(R.id.btn_skip).getVisibility());
	}

	@Test
	public void routeQueriesReachTheDecoratorsThatReadThem() {
		new AppRun().launch();
		// No sign-in is needed. outputFor just turns a path into the Bundle the route gives its
		// screen.
		Router router = Router.from(AppRun.app());

		// the release to sign comes from the route ({id: ":id"}), the signer from the query
		Bundle sign = router.outputFor("releases/r7?modelIdentity=SELF");
		// The path segment fills KEY_ID, and the query's modelIdentity is passed through as given.
		assertEquals("r7", sign.getString(SignReleaseDecorator.KEY_ID));
		assertEquals("SELF", sign.getString(SignReleaseDecorator.KEY_MODEL_IDENTITY));

		// the seller form closes when opened with finish=true (upload, mission), else goes on
		assertTrue(router.outputFor("market/native/form?finish=true&source=upload&draftId=d1").getBoolean(SellerDetailsDecorator.FINISH));
		assertEquals("d1", router.outputFor("market/native/form?finish=true&source=upload&draftId=d1").getString(SellerDetailsDecorator.DRAFT_ID));
		// Without finish=true, FINISH reads false, so the form carries on instead of closing.
		assertFalse(router.outputFor("market/native/form?source=market").getBoolean(SellerDetailsDecorator.FINISH));

		assertFalse(router.outputFor("market/submit?skippable=false").getBoolean(MarketSubmitPhotoDecorator.SKIPPABLE_TAG));
		// SKIPPABLE_TAG defaults to true when the query leaves it out.
		assertTrue(router.outputFor("market/submit").getBoolean(MarketSubmitPhotoDecorator.SKIPPABLE_TAG));

		// the share sheet's text follows the release's type
		String text = router.outputFor("photo/p4/releases/r2/share?releaseType=property&origin=x").getString(android.content.Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("property release"));
	}

	/**
	 * Sets the text directly, with no key events. The id must belong to an EditText, or the cast
	 * throws.
	 */
	private static void type(AppRun run, int id, String text) {
		((android.widget.EditText) run.activity().findViewById(id)).setText(text);
	}

	private static String release(String releaseId, String key) {
		// Release fields are read as strings from the store's raw JSON. The result is null when
		// there is no such release or no such key.
		com.google.gson.JsonObject release = server.store().releases.get(releaseId);
		return release == null || !release.has(key) ? null : release.get(key).getAsString();
	}

	private static String status(String releaseId) {
		return release(releaseId, "status");
	}

	// J39: the model opens the link without an account, is refused without the terms, then signs
	@Test
	public void aModelSignsAReleaseFromALinkWithoutAnAccount() {
		AppRun run = new AppRun().launch();
		// Opened with no signed-in user, the way someone who got the link would open it.
		run.link("releases/r1?modelIdentity=SELF");
		assertTrue(run.describe(), run.waitFor(() -> run.activity().findViewById(R.id.et_first_name) != null, 5000));
		assertEquals(AppRun.app().getString(R.string.sign_release_for_yourself), ((android.widget.TextView) run.activity().findViewById(R.id.title)).getText().toString());

		type(run, R.id.et_first_name, "Mara");
		type(run, R.id.et_last_name, "Lind");
		type(run, R.id.et_email, "mara@example.org");
		type(run, R.id.et_street_address, "Kai 3");
		type(run, R.id.et_city, "Hamburg");
		type(run, R.id.et_zip, "20457");
		run.activity().findViewById(R.id.female).performClick();
		run.settle();
		// The form is full but the terms are not ticked, so Connect must show the warning and send
		// nothing.
		run.activity().findViewById(R.id.btnConnect).performClick();
		run.settle();
		assertEquals(View.VISIBLE, run.activity().findViewById(R.id.need_accept_terms).getVisibility());
		assertEquals("NEEDED", status("r1"));

		((android.widget.CheckBox) run.activity().findViewById(R.id.checkbox)).setChecked(true);
		// Without this pause, the second click would fall inside the first click's debounce and be
		// ignored.
		pastDebounce();
		run.activity().findViewById(R.id.btnConnect).performClick();
		// Signing moves the release from NEEDED to CLEARED and stores the typed name and gender.
		assertTrue(run.waitFor(() -> "CLEARED".equals(status("r1")), 5000));
		assertEquals("Mara", release("r1", "firstName"));
		assertEquals("FEMALE", release("r1", "gender"));
	}

	// J35: from the start screen to the form; a missing zip is refused, then the seller is saved
	@Test
	public void theSellerFormSavesTheSellerAndRefusesAMissingField() {
		AppRun run = new AppRun().launch();
		run.signIn("cleo", "mountain-3");
		run.link("market");
		pastDebounce(); // Navigate swallows a navigation within 333 ms of the last
		// action_start is only clicked after the debounce, because the market link above was
		// itself a navigation.
		run.activity().findViewById(R.id.action_start).performClick();
		assertTrue(run.describe(), run.waitFor(() -> "market/native/form".equals(path(run)), 3000));

		type(run, R.id.et_first_name, "Cleo");
		type(run, R.id.et_last_name, "Marsh");
		type(run, R.id.et_email, "cleo@example.org");
		type(run, R.id.et_street_address, "Torgatan 2");
		type(run, R.id.et_city, "Malmö");
		((android.widget.CheckBox) run.activity().findViewById(R.id.checkbox)).setChecked(true);
		// Every field except the zip is filled, so the click must flag only the zip.
		run.activity().findViewById(R.id.btnConnect).performClick();
		run.settle();
		assertNotNull(((android.widget.EditText) run.activity().findViewById(R.id.et_zip)).getError());
		// No seller record is written while a field is missing.
		assertNull(user("cleo").seller);

		type(run, R.id.et_zip, "21120");
		pastDebounce();
		run.activity().findViewById(R.id.btnConnect).performClick();
		// The seller record appears once the zip is filled in, and it holds the form's values.
		assertTrue(run.waitFor(() -> user("cleo").seller != null, 5000));
		assertEquals("21120", user("cleo").seller.get("zip").getAsString());
		assertEquals("Marsh", user("cleo").seller.get("lastName").getAsString());
	}

	// J36: select all on the submit list (titled), accept the copyright (Continue only once ticked), ben's last photo goes on the market
	@Test
	public void submittingAllPhotosAfterTheCopyrightPutsThemOnTheMarket() {
		// WorkManager runs as on a phone, on a network that counts as validated (as BackgroundJobsTest)
		android.net.ConnectivityManager cm = AppRun.app().getSystemService(android.net.ConnectivityManager.class);
		// Marks the active network as having internet and as validated, so that network-bound work
		// can run.
		android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		androidx.work.Configuration config = new androidx.work.Configuration.Builder().build();
		// Installs a real WorkManagerImpl in place of the default instance for this test only. The
		// finally block clears it again.
		androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(AppRun.app(), config,
				new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(config.getTaskExecutor()), true));
		try {
			AppRun run = new AppRun().launch();
			run.signIn("ben", "harbour-7");
			run.link("market");
			pastDebounce();
			// from the dashboard, which the submit list hands its result to
			com.cybetor.obvitro.plus.navi.Navigate.from(run.activity()).to("market/submit").go();
			assertTrue(run.describe(), run.waitFor(() -> "market/submit".equals(path(run)), 3000));
			assertEquals(AppRun.app().getString(R.string.add_to_market), String.valueOf(((androidx.appcompat.widget.Toolbar) run.activity().findViewById(R.id.toolbar)).getTitle()));
			View add = run.activity().findViewById(R.id.btn_add);
			add.performClick(); // nothing selected: select all
			run.settle();
			pastDebounce();
			add.performClick();
			run.settle();
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertNotNull(dialog);
			// Continue stays off until the box is ticked
			android.widget.TextView proceed = dialog.findViewById(R.id.btn_continue_copyright);
			assertEquals(AppRun.app().getString(R.string.action_continue), proceed.getText().toString());
			assertFalse(proceed.isEnabled());
			// Ticking the box is what enables Continue.
			dialog.findViewById(R.id.btn_checkbox).performClick();
			assertTrue(proceed.isEnabled());
			proceed.performClick();
			// Waits up to 10 seconds for p6 to show market data, because submission goes through
			// queued work.
			assertTrue(run.waitFor(() -> server.store().photos.get("p6").market != null, 10000));
			// the dashboard takes the result (fab, first tab, snackbar, refresh) and the list closes
			assertTrue(run.describe(), run.waitFor(() -> "market/sell/dashboard".equals(path(run)), 5000));
			// The check covers only the signed-in seller's photos. Photos of other accounts must
			// stay unchanged.
			assertNull(server.store().photos.get("p1").market); // anna's stay off the market
		} finally {
			// Cleared even when an assertion fails, so later tests don't get this WorkManager
			// instance.
			androidx.work.impl.WorkManagerImpl.setDelegate(null);
		}
	}

	private static View withText(View view, String text) {
		// Depth-first search for a TextView whose text matches exactly. Children are searched in
		// order, the first match wins, and null means none was found.
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	// J38 (as far as it goes): the releases editor opens on its own photo with the add footers and
	// Save (it crashed on its unbound recycler and toolbar before)
	@Test
	public void theReleasesEditorOpensWithItsAddFootersAndSave() {
		AppRun run = new AppRun().launch();
		run.signIn("ben", "harbour-7");
		// Waits out the debounce after signing in, so the link below is not dropped.
		pastDebounce();
		run.link("photo/p4/releases/edit");
		assertEquals("photo/p4/releases/edit", path(run));
		View root = run.activity().getWindow().getDecorView();
		// The editor must show both add footers and the Save menu item.
		assertNotNull(run.describe(), withText(root, AppRun.app().getString(R.string.add_model)));
		assertNotNull(withText(root, AppRun.app().getString(R.string.add_property)));
		assertNotNull(run.activity().findViewById(R.id.menu_item_save));
	}

	/** The release row (on the photo's market screen or its editor) showing the name. */
	private static View releaseRow(AppRun run, String name) {
		// Walks up from the view showing the name to its model_container row. It returns null if
		// the name isn't shown or the view has no such ancestor.
		View view = withText(run.activity().getWindow().getDecorView(), name);
		while (view != null && view.getId() != R.id.model_container) view = (View) view.getParent();
		return view;
	}

	private static void pastSnackbar() {
		// Advances the looper by 6 seconds of its own time, so a snackbar times out and whatever
		// it delays runs.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** Signed in as ben, Ask on the release row of the photo's market screen: the share sheet, as its root view. */
	private static View askFor(AppRun run, String photoId, String row, String releaseId) {
		// Signs in as the seller and opens the photo's market screen. It waits for the named row,
		// then checks that the row's button reads Ask.
		run.signIn("ben", "harbour-7");
		pastDebounce();
		run.link("photo/" + photoId + "/market");
		assertTrue(run.describe(), run.waitFor(() -> releaseRow(run, row) != null, 5000));
		assertEquals(AppRun.app().getString(R.string.ask), ((android.widget.TextView) releaseRow(run, row).findViewById(R.id.model_button)).getText().toString());
		pastDebounce();
		// The click goes to model_cta, and model_button holds only the label.
		releaseRow(run, row).findViewById(R.id.model_cta).performClick();
		// Two conditions: the path must name this photo and release, and the sheet must show its
		// copy-link entry.
		assertTrue(run.describe(), run.waitFor(() -> ("photo/" + photoId + "/releases/" + releaseId + "/share").equals(path(run))
				&& withText(run.activity().getWindow().getDecorView(), AppRun.app().getString(R.string.copy_link)) != null, 5000));
		return run.activity().getWindow().getDecorView();
	}

	/** Taps the share sheet's entry with the text. */
	private static void tapEntry(View root, int text) {
		((View) withText(root, AppRun.app().getString(text)).getParent()).performClick();
	}

	// J38 and J39: the photo's market screen lists its releases; Ask on the property release opens the
	// share sheet, whose copy-link entry copies the release link and marks the release as requested
	@Test
	public void askingForAReleaseCopiesItsLinkFromTheShareSheet() {
		// Unlike most tests here, this one starts WorkManager itself.
		AppRun.startWorkManager();
		AppRun run = new AppRun().launch();
		View root = askFor(run, "p4", "Property 1", "r2");
		// a property release is signed by its owner: no "it's me" or "my child"
		assertNotNull(withText(root, AppRun.app().getString(R.string.model_release_request_its_mine)));
		assertNull(withText(root, AppRun.app().getString(R.string.model_release_request_its_me)));

		tapEntry(root, R.string.copy_link);
		android.content.ClipboardManager clipboard = AppRun.app().getSystemService(android.content.ClipboardManager.class);
		assertTrue(run.waitFor(() -> clipboard.hasPrimaryClip(), 3000));
		// The copied link is the server's URL followed by /releases/ and the release id.
		assertEquals(server.url() + "/releases/r2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying the link also marks the release REQUESTED on the server.
		assertTrue(run.waitFor(() -> "REQUESTED".equals(status("r2")), 5000));
	}

	// J39: Ask on a model release, then "It's my child" in the share sheet: the sign page opens for a child with
	// the seller as parent, refuses a missing child's name, then the signature reaches the stand-in as MY_KID
	@Test
	public void signingForOnesChildFromTheShareSheet() {
		AppRun.startWorkManager();
		AppRun run = new AppRun().launch();
		View root = askFor(run, "p10", "Model 1", "r7");
		// A model release offers "it's me" and hides "it's mine", the reverse of the property
		// case.
		assertNotNull(withText(root, AppRun.app().getString(R.string.model_release_request_its_me)));
		assertNull(withText(root, AppRun.app().getString(R.string.model_release_request_its_mine)));

		pastDebounce();
		tapEntry(root, R.string.model_release_request_its_my_child);
		// The child option opens the sign page for the same release, with the parent fields added.
		assertTrue(run.describe(), run.waitFor(() -> "releases/r7".equals(path(run)) && run.activity().findViewById(R.id.et_parent_first_name) != null, 5000));
		assertEquals(AppRun.app().getString(R.string.sign_release_for_your_child), ((android.widget.TextView) run.activity().findViewById(R.id.title)).getText().toString());
		// The parent's first name is filled in from the signed-in seller, and the child's name is
		// left empty.
		assertEquals("Ben", ((android.widget.EditText) run.activity().findViewById(R.id.et_parent_first_name)).getText().toString());
		assertEquals("", ((android.widget.EditText) run.activity().findViewById(R.id.et_first_name)).getText().toString());

		run.activity().findViewById(R.id.male).performClick();
		((android.widget.CheckBox) run.activity().findViewById(R.id.checkbox)).setChecked(true);
		pastDebounce();
		run.activity().findViewById(R.id.btnConnect).performClick();
		run.settle();
		// A missing child's name is flagged, and the release stays NEEDED.
		assertNotNull(((android.widget.EditText) run.activity().findViewById(R.id.et_first_name)).getError());
		assertEquals("NEEDED", status("r7"));

		type(run, R.id.et_first_name, "Jonas");
		type(run, R.id.et_last_name, "Okafor");
		pastDebounce();
		run.activity().findViewById(R.id.btnConnect).performClick();
		assertTrue(run.describe(), run.waitFor(() -> "CLEARED".equals(status("r7")), 5000));
		// The signature is stored as MY_KID, with the child's and the parent's names.
		assertEquals("MY_KID", release("r7", "modelIdentity"));
		assertEquals("Jonas", release("r7", "firstName"));
		assertEquals("Ben", release("r7", "parentFirstName"));
	}

	// J39: Ask on a property release, then "It's mine": the owner's sign page refuses it without a category, then
	// the signature reaches the stand-in as MINE with the category picked from its list
	@Test
	public void signingForOnesPropertyFromTheShareSheet() {
		AppRun.startWorkManager();
		AppRun run = new AppRun().launch();
		// Opens the share sheet for the property release of p10.
		View root = askFor(run, "p10", "Property 1", "r8");
		pastDebounce();
		tapEntry(root, R.string.model_release_request_its_mine);
		// "It's mine" opens the owner's sign page, which has the property category field.
		assertTrue(run.describe(), run.waitFor(() -> "releases/r8".equals(path(run)) && run.activity().findViewById(R.id.property_category) != null, 5000));
		assertEquals(AppRun.app().getString(R.string.sign_release_for_your_property), ((android.widget.TextView) run.activity().findViewById(R.id.title)).getText().toString());

		type(run, R.id.property_address, "Kai 9");
		type(run, R.id.property_city, "Hamburg");
		type(run, R.id.property_zip, "20457");
		type(run, R.id.owner_first_name, "Ben");
		type(run, R.id.owner_last_name, "Okafor");
		type(run, R.id.owner_email, "ben@example.org");
		((android.widget.CheckBox) run.activity().findViewById(R.id.owner_checkbox)).setChecked(true); // the owner lives at the property
		pastDebounce();
		run.activity().findViewById(R.id.checkbox_text).performClick(); // the terms' text ticks the terms, not the owner box
		run.settle();
		// Clicking the terms text ticks the terms box and leaves the owner box as it was.
		assertTrue(((android.widget.CheckBox) run.activity().findViewById(R.id.checkbox)).isChecked());
		assertTrue(((android.widget.CheckBox) run.activity().findViewById(R.id.owner_checkbox)).isChecked());
		((android.widget.CheckBox) run.activity().findViewById(R.id.checkbox)).setChecked(true);
		pastDebounce();
		run.activity().findViewById(R.id.btnConnect).performClick();
		run.settle();
		// Without a category the form is refused, and the release stays NEEDED.
		assertNotNull(((android.widget.EditText) run.activity().findViewById(R.id.property_category)).getError());
		assertEquals("NEEDED", status("r8"));

		run.activity().findViewById(R.id.property_category).performClick();
		run.settle();
		// The category list opens in a popup window, and the ListView is found by class inside it.
		android.widget.ListView categories = (android.widget.ListView) withClass(org.robolectric.Shadows.shadowOf(AppRun.app()).getLatestPopupWindow().getContentView(), android.widget.ListView.class);
		// Position 2 in the list should fill in the property_category_2 label.
		categories.performItemClick(null, 2, 2);
		run.settle();
		assertEquals(AppRun.app().getString(R.string.property_category_2), ((android.widget.EditText) run.activity().findViewById(R.id.property_category)).getText().toString());
		pastDebounce();
		run.activity().findViewById(R.id.btnConnect).performClick();
		assertTrue(run.describe(), run.waitFor(() -> "CLEARED".equals(status("r8")), 5000));
		assertEquals("MINE", release("r8", "modelIdentity"));
		// The stored category is the API's value for the item picked, not the label shown on
		// screen.
		assertEquals("OWN_PROPERTY", release("r8", "propertyDescription"));
		assertEquals("Kai 9", release("r8", "propertyStreet1"));
	}

	private static View withClass(View view, Class<?> type) {
		// Returns the first view of the class, searched depth-first in child order, or null.
		if (type.isInstance(view)) return view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = withClass(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	// J38: in the editor, Remove takes the property release out and Add model adds one; Save sends both
	@Test
	public void savingTheReleasesEditorRemovesAndAddsReleases() {
		AppRun run = new AppRun().launch();
		run.signIn("ben", "harbour-7");
		pastDebounce();
		run.link("photo/p7/releases/edit");
		// Opens the editor for p7 and waits for its property release row.
		assertTrue(run.describe(), run.waitFor(() -> releaseRow(run, "Property 1") != null, 5000));
		pastDebounce();
		// In the editor, this button on the property row removes the release.
		releaseRow(run, "Property 1").findViewById(R.id.model_cta).performClick();
		withText(run.activity().getWindow().getDecorView(), AppRun.app().getString(R.string.add_model)).performClick();
		// After Add model, a row numbered Model 2 appears and the property row is gone.
		assertTrue(run.describe(), run.waitFor(() -> releaseRow(run, "Model 2") != null && releaseRow(run, "Property 1") == null, 3000));
		// Removing and adding only change the screen until Save is pressed.
		assertNotNull(server.store().releases.get("r4")); // nothing sent before Save

		pastDebounce();
		run.activity().findViewById(R.id.menu_item_save).performClick();
		// Save deletes r4 on the server and leaves p7 with two model releases, including the
		// existing r3.
		assertTrue(run.waitFor(() -> server.store().releases.get("r4") == null, 5000));
		assertTrue(run.waitFor(() -> releasesOf("p7", "MODEL") == 2, 5000));
		assertNotNull(server.store().releases.get("r3"));
		assertTrue(run.waitFor(() -> !"photo/p7/releases/edit".equals(path(run)), 5000)); // the editor closes
	}

	private static int releasesOf(String photoId, String type) {
		int count = 0;
		// Every release in the store must have photoIds and releaseType, or get throws. Matching
		// needs both the photo id and the exact type string.
		for (com.google.gson.JsonObject r : server.store().releases.values()) {
			if (r.getAsJsonArray("photoIds").contains(new com.google.gson.JsonPrimitive(photoId)) && type.equals(r.get("releaseType").getAsString())) count++;
		}
		return count;
	}

	// J38: Remove from sale in the item's menu shows the undo snackbar; once it times out the photo leaves the market
	@Test
	public void removingAPhotoFromSaleReachesTheStandInAfterTheSnackbar() {
		AppRun.startWorkManager();
		AppRun run = new AppRun().launch();
		run.signIn("ben", "harbour-7");
		pastDebounce();
		run.link("photo/p8/market");
		assertTrue(run.describe(), run.waitFor(() -> releaseRow(run, "Model 1") != null, 5000));
		pastDebounce();
		// Opens the item's menu. It appears as a popup whose content view is a ListView.
		run.activity().findViewById(R.id.menu_item_3dots).performClick();
		run.settle();
		android.widget.ListView options = (android.widget.ListView) org.robolectric.Shadows.shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
		// Item 1 is Remove from sale.
		assertEquals(AppRun.app().getString(R.string.remove_from_sale), options.getAdapter().getItem(1));
		options.performItemClick(null, 1, 1);
		assertTrue(run.describe(), run.waitFor(() -> withText(run.activity().getWindow().getDecorView(), AppRun.app().getString(R.string.photo_removed_from_market)) != null, 3000));
		assertNotNull(server.store().photos.get("p8").market); // not before the snackbar is gone

		// Lets the undo snackbar time out, which is when the removal is sent.
		pastSnackbar();
		assertTrue(run.waitFor(() -> server.store().photos.get("p8").market == null, 5000));
		// Removing the photo from the market also deletes its release r5.
		assertNull(server.store().releases.get("r5"));
	}

	// J38: a premium photo can't be removed: its menu offers only Remove from sale, which says so and sends nothing
	@Test
	public void aPremiumPhotoStaysOnTheMarket() {
		AppRun.startWorkManager();
		AppRun run = new AppRun().launch();
		run.signIn("ben", "harbour-7");
		pastDebounce();
		run.link("photo/p11/market");
		// Waits for the app's loaded copy of p11 to have market data, then opens the menu.
		assertTrue(run.describe(), run.waitFor(() -> com.obvitro.observable.ObservablePhoto.get("p11").getData() != null
				&& com.obvitro.observable.ObservablePhoto.get("p11").getData().market != null, 5000));
		pastDebounce();
		run.activity().findViewById(R.id.menu_item_3dots).performClick();
		run.settle();
		android.widget.ListView options = (android.widget.ListView) org.robolectric.Shadows.shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
		assertEquals(1, options.getAdapter().getCount()); // no add/remove releases
		assertEquals(AppRun.app().getString(R.string.remove_from_sale), options.getAdapter().getItem(0));
		options.performItemClick(null, 0, 0);
		run.settle();
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals(AppRun.app().getString(R.string.dialog_remove_premium), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The positive button only closes the dialog. Nothing is sent, so the path and the market
		// data stay the same.
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle();
		assertFalse(dialog.isShowing());
		pastSnackbar();
		run.settle();
		assertEquals("photo/p11/market", path(run));
		assertNotNull(server.store().photos.get("p11").market);
	}

	private static Store.Photo cantGetPhoto() {
		for (Store.Photo p : server.store().photos.values()) {
			// Returns the first photo whose market data has cantGetReleases set to "1", or null.
			if (p.market != null && p.market.has("cantGetReleases") && "1".equals(p.market.get("cantGetReleases").getAsString())) return p;
		}
		return null;
	}

	// J38: "can't get releases" on the list of photos waiting for one; Undo sends nothing, else the photo is marked
	@Test
	public void cantGetReleasesMarksThePhotoUnlessUndone() {
		AppRun.startWorkManager();
		AppRun run = new AppRun().launch();
		run.signIn("ben", "harbour-7");
		pastDebounce();
		run.link("market/sell/releases");
		assertTrue(run.describe(), run.waitFor(() -> run.activity().findViewById(R.id.cant_get_releases) != null, 5000));
		pastDebounce();
		run.activity().findViewById(R.id.cant_get_releases).performClick();
		String editorialOnly = AppRun.app().getString(R.string.photo_set_as_editorial_only);
		assertTrue(run.describe(), run.waitFor(() -> withText(run.activity().getWindow().getDecorView(), editorialOnly) != null, 3000));
		// Tapping Undo before the snackbar times out must leave every photo unmarked.
		run.activity().findViewById(R.id.snackbar_action).performClick(); // Undo
		pastSnackbar();
		run.settle();
		assertNull(cantGetPhoto());

		// The row's button comes back after the undo, so the second try below works on the same
		// list.
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.cant_get_releases) != null, 3000));
		pastDebounce();
		run.activity().findViewById(R.id.cant_get_releases).performClick();
		assertTrue(run.waitFor(() -> withText(run.activity().getWindow().getDecorView(), editorialOnly) != null, 3000));
		pastSnackbar();
		// This time the snackbar times out, and the photo is marked with the owner's id, "2".
		assertTrue(run.waitFor(() -> cantGetPhoto() != null, 5000));
		assertEquals("2", cantGetPhoto().userId);
	}

	// J35 (and J37's empty state): the inbox shows the seller email and resends it; change email refuses a broken address, then saves the new one
	@Test
	public void theInboxResendsAndChangesTheSellerEmail() {
		AppRun run = new AppRun().launch();
		run.signIn("dana", "glacier-5");
		pastDebounce();
		// J37: a seller without market photos gets the all tab's empty state
		run.link("market");
		assertEquals("market/sell/dashboard", path(run));
		assertTrue(run.describe(), run.waitFor(() -> run.activity().findViewById(R.id.upload_button) != null
				&& run.activity().findViewById(R.id.upload_button).isShown(), 5000));
		// each tab is labelled with its page's count
		com.google.android.material.tabs.TabLayout tabs = run.activity().findViewById(R.id.tab);
		// Each tab label is the page's count followed by its name, so both tabs read 0 here.
		assertTrue(run.waitFor(() -> ("0 " + AppRun.app().getString(R.string.all)).equals(String.valueOf(tabs.getTabAt(0).getText()))
				&& ("0 " + AppRun.app().getString(R.string.premium)).equals(String.valueOf(tabs.getTabAt(1).getText())), 5000));

		pastDebounce();
		run.link("market/native/inbox");
		String subtitle = ((android.widget.TextView) run.activity().findViewById(R.id.subtitle)).getText().toString();
		// The inbox subtitle shows the seller email that is still waiting for verification.
		assertTrue(subtitle, subtitle.contains("dana.sells@example.org"));
		run.activity().findViewById(R.id.btn_resend).performClick();
		// Resend stamps verificationSentAt on the seller record, and then the inbox closes.
		assertTrue(run.waitFor(() -> user("dana").seller.has("verificationSentAt"), 5000));
		assertTrue(run.waitFor(() -> !"market/native/inbox".equals(path(run)), 3000)); // sent: the inbox closes

		pastDebounce();
		run.link("market/native/inbox");
		pastDebounce();
		run.activity().findViewById(R.id.btn_change_email).performClick();
		assertTrue(run.describe(), run.waitFor(() -> "market/native/changeSellerEmail".equals(path(run)), 3000));
		// An address with nothing after the @ is flagged, and the stored email stays unchanged.
		type(run, R.id.et_email, "dana@");
		run.activity().findViewById(R.id.btn_save_and_send).performClick();
		run.settle();
		assertNotNull(((android.widget.EditText) run.activity().findViewById(R.id.et_email)).getError());
		assertEquals("dana.sells@example.org", user("dana").seller.get("email").getAsString());

		type(run, R.id.et_email, "dana@example.org");
		pastDebounce();
		run.activity().findViewById(R.id.btn_save_and_send).performClick();
		// Saving the account's own address stores it as already verified.
		assertTrue(run.waitFor(() -> "dana@example.org".equals(user("dana").seller.get("email").getAsString()), 5000));
		assertEquals("1", user("dana").seller.get("verified").getAsString()); // the account's own address
		assertTrue(run.waitFor(() -> !"market/native/changeSellerEmail".equals(path(run)), 3000));
		// The inbox this page was opened from closes too, which leaves the dashboard on top.
		assertEquals("market/sell/dashboard", path(run)); // the inbox it was changed from closes with it
	}

	// the release rows' names: unnamed releases are numbered per type, named ones keep the name
	@Test
	public void withoutASellerEmailTheChangeEmailPageOpensEmptyAndBackLeavesIt() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		pastDebounce();
		run.link("market/native/changeSellerEmail");
		assertEquals("market/native/changeSellerEmail", path(run));
		// A user with no seller record gets an empty email field.
		assertEquals("", ((android.widget.EditText) run.activity().findViewById(R.id.et_email)).getText().toString());

		// With nothing typed, Back leaves at once, with no discard dialog.
		run.activity().onBackPressed(); // nothing typed: no discard dialog
		assertTrue(run.describe(), run.waitFor(() -> !"market/native/changeSellerEmail".equals(path(run)), 3000));
	}

	@Test
	public void unnamedReleasesAreNumberedPerType() {
		new AppRun().launch();
		java.util.ArrayList<com.obvitro.sdk.Release> releases = new java.util.ArrayList<>();
		// Builds four releases of alternating types, all NEEDED and without names.
		for (String type : new String[]{"MODEL", "PROPERTY", "MODEL", "PROPERTY"}) {
			com.obvitro.sdk.Release release = new com.obvitro.sdk.Release();
			release.releaseType = type;
			release.status = "NEEDED";
			releases.add(release);
		}
		// Only the last release is given an owner name.
		releases.get(3).ownerFirstName = "Harbour office";
		java.util.List<com.obvitro.sdk.Release> named = com.obvitro.ui.decorator.MarketItemDecorator.formatReleases(releases);
		// Numbering runs separately for each type, so the releases get Model 1, Property 1 and
		// Model 2.
		assertEquals(AppRun.app().getString(R.string.model_no, "1"), named.get(0).firstName);
		assertEquals(AppRun.app().getString(R.string.property_no, "1"), named.get(1).firstName);
		assertEquals(AppRun.app().getString(R.string.model_no, "2"), named.get(2).firstName);
		// The named property gets no number, so its firstName stays empty instead of becoming
		// Property 2.
		assertTrue(android.text.TextUtils.isEmpty(named.get(3).firstName));
		// The input list is untouched, so formatReleases returns copies rather than changing the
		// releases in place.
		assertNull(releases.get(0).firstName); // the caller's releases stay as they were
	}
}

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
 * (photos p1-p3, none on the market), cleo (no photos, signs up as a seller) and ben (a seller, p4 and p5 on the market, p4 with a model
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
		String path = run.activity().getIntent().getStringExtra("NavIntent.key.path");
		if (path == null) return null;
		path = path.startsWith("/") ? path.substring(1) : path;
		return path.split("\\?")[0];
	}

	/** Past the app's debounces (Navigate's reads the wall clock, butterknife's the main looper). */
	private static void pastDebounce() {
		try {
			Thread.sleep(350);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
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

	private static void type(AppRun run, int id, String text) {
		((android.widget.EditText) run.activity().findViewById(id)).setText(text);
	}

	private static String release(String releaseId, String key) {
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
		run.activity().findViewById(R.id.btnConnect).performClick();
		run.settle();
		assertEquals(View.VISIBLE, run.activity().findViewById(R.id.need_accept_terms).getVisibility());
		assertEquals("NEEDED", status("r1"));

		((android.widget.CheckBox) run.activity().findViewById(R.id.checkbox)).setChecked(true);
		pastDebounce();
		run.activity().findViewById(R.id.btnConnect).performClick();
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
		run.activity().findViewById(R.id.action_start).performClick();
		assertTrue(run.describe(), run.waitFor(() -> "market/native/form".equals(path(run)), 3000));

		type(run, R.id.et_first_name, "Cleo");
		type(run, R.id.et_last_name, "Marsh");
		type(run, R.id.et_email, "cleo@example.org");
		type(run, R.id.et_street_address, "Torgatan 2");
		type(run, R.id.et_city, "Malmö");
		((android.widget.CheckBox) run.activity().findViewById(R.id.checkbox)).setChecked(true);
		run.activity().findViewById(R.id.btnConnect).performClick();
		run.settle();
		assertNotNull(((android.widget.EditText) run.activity().findViewById(R.id.et_zip)).getError());
		assertNull(user("cleo").seller);

		type(run, R.id.et_zip, "21120");
		pastDebounce();
		run.activity().findViewById(R.id.btnConnect).performClick();
		assertTrue(run.waitFor(() -> user("cleo").seller != null, 5000));
		assertEquals("21120", user("cleo").seller.get("zip").getAsString());
		assertEquals("Marsh", user("cleo").seller.get("lastName").getAsString());
	}

	// J36: select all on the submit list, accept the copyright, ben's last photo goes on the market
	@Test
	public void submittingAllPhotosAfterTheCopyrightPutsThemOnTheMarket() {
		// WorkManager runs as on a phone, on a network that counts as validated (as BackgroundJobsTest)
		android.net.ConnectivityManager cm = AppRun.app().getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		androidx.work.Configuration config = new androidx.work.Configuration.Builder().build();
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
			View add = run.activity().findViewById(R.id.btn_add);
			add.performClick(); // nothing selected: select all
			run.settle();
			pastDebounce();
			add.performClick();
			run.settle();
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertNotNull(dialog);
			dialog.findViewById(R.id.btn_checkbox).performClick();
			dialog.findViewById(R.id.btn_continue_copyright).performClick();
			assertTrue(run.waitFor(() -> server.store().photos.get("p6").market != null, 10000));
			// the dashboard takes the result (fab, first tab, snackbar, refresh) and the list closes
			assertTrue(run.describe(), run.waitFor(() -> "market/sell/dashboard".equals(path(run)), 5000));
			assertNull(server.store().photos.get("p1").market); // anna's stay off the market
		} finally {
			androidx.work.impl.WorkManagerImpl.setDelegate(null);
		}
	}

	private static View withText(View view, String text) {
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
		pastDebounce();
		run.link("photo/p4/releases/edit");
		assertEquals("photo/p4/releases/edit", path(run));
		View root = run.activity().getWindow().getDecorView();
		assertNotNull(run.describe(), withText(root, AppRun.app().getString(R.string.add_model)));
		assertNotNull(withText(root, AppRun.app().getString(R.string.add_property)));
		assertNotNull(run.activity().findViewById(R.id.menu_item_save));
	}
}

package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
 * The settings jobs (J42-J47) through the app as it joins itself: signed in on the stand-in, each
 * screen opened through Navigate and the map, its rows tapped and its fields typed into.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0, new File("src/test/resources/standin/settings-data.json"));
		server.pointAppAtThis();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startWork() {
		AppRun.startWorkManager();
	}

	@After
	public void end() {
		AppRun.endProcess();
	}

	private static Store.User user(String nickname) {
		for (Store.User u : server.store().users.values()) if (nickname.equals(u.nickname)) return u;
		return null;
	}

	private static AppRun signedIn(String user, String password) {
		AppRun run = new AppRun().launch();
		run.signIn(user, password);
		return run;
	}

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
		list.scrollToPosition(position);
		run.settle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(AppRun run, int position) {
		return ((TextView) row(run, position).findViewById(R.id.settings_txt)).getText().toString();
	}

	/** The row's icon, check box or radio button, inflated in place of its stub. */
	private static View icon(AppRun run, int position) {
		return ((android.view.ViewGroup) row(run, position).findViewById(R.id.settings_txt).getParent()).getChildAt(0);
	}

	private static void tap(AppRun run, int position) {
		row(run, position).performClick();
		run.settle();
	}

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

	@Test
	public void mainSettingsOpensEachPageAndSendsFeedback() {
		AppRun run = signedIn("dora", "lantern-5");
		open(run, "settings");
		assertEquals(8, list(run).getAdapter().getItemCount());
		assertEquals("Edit profile", text(run, 0));

		tap(run, 5);
		assertEquals("settings/about", run.activity().getIntent().getExtras().getString("NavIntent.key.path"));
		back(run);

		row(run, 6).performClick();
		Intent chooser = shadowOf(AppRun.app()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

	}

	@Test
	public void editProfileChangesNameNicknameAndDescription() {
		AppRun run = signedIn("fay", "harvest-2");
		open(run, "settings/profile");
		assertFalse(save(run).isEnabled());

		// a user name with a space is refused: save stays off
		type(run, 1, "fay m");
		assertFalse(save(run).isEnabled());

		type(run, 0, "Fay Lind");
		type(run, 1, "fay_lind");
		type(run, 2, "Fields after rain.");
		assertTrue(save(run).isEnabled());
		save(run).performClick();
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
		assertEquals("emil@example.org", ((EditText) row(run, 0).findViewById(R.id.edit_text)).getText().toString());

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
		assertEquals("Push notifications", ((TextView) row(run, 0)).getText().toString());
		assertEquals("Likes", text(run, 1));
		tap(run, 1);
		back(run);
		Store.User me = user("emil");
		boolean posted = run.waitFor(() -> Boolean.TRUE.equals(me.flags.get("push_photo_like")), 8000);
		assertTrue(me.flags.toString(), posted);

		open(run, "settings/contentType");
		assertTrue(((android.widget.CompoundButton) icon(run, 1)).isChecked());
		tap(run, 0);
		back(run);
		assertTrue(run.waitFor(() -> Boolean.FALSE.equals(me.flags.get("show_nsfw_content")), 8000));

		open(run, "settings/notifications");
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
	}
	@Test
	public void deletingTheAccountRemovesItInTheStandInAndStartsOver() {
		AppRun run = signedIn("gus", "quarry-6");
		open(run, "settings/credentials");
		run.activity().findViewById(R.id.btn_footer).performClick();
		run.settle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle();
		assertNull(AccountUtils.account());
		assertTrue(run.waitFor(() -> !server.store().users.containsKey("4"), 8000));
	}
}

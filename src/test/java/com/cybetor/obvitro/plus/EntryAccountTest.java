package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cybetor.obvitro.plus.fragment.SettingsDeleteAccountFragment;
import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.notifications.FcmListenerService;
import com.cybetor.obvitro.plus.tasks.DeleteUserTask;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obvitro.login.GoogleLoginTaskKt;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.obvitro.mjolnir.oauth.Auth;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.standin.ApiServer;
import com.obvitro.standin.Store;
import com.obvitro.traktor.Traktor;
import com.obvitro.util.ToolsKt;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The entry and account jobs through the app as it joins itself, with the API stand-in holding
 * three users: the consent gate, deep links, sign-in, push registration, log out and delete, and
 * the web token hand-off.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryAccountTest {

	private static ApiServer api;

	/**
	 * A copy-on-write list, because events can be added from other threads while launchEvent
	 * iterates it on the test thread.
	 */
	private final List<Traktor.Event> tracked = new CopyOnWriteArrayList<>();
	/**
	 * Records each dispatched event and answers true to every other callback, so the recorder only
	 * collects events and applies no checks of its own.
	 */
	private final Traktor.Driver recorder = new Traktor.Driver() {
		@Override public void onDispatch(Traktor.Event event) { tracked.add(event); }
		@Override public boolean onRedispatch(Traktor.Event event) { return true; }
		@Override public boolean onMissingParam(Traktor.Event event, String key) { return true; }
		@Override public boolean onEventUndefined(Traktor.Event event) { return true; }
		@Override public boolean onIllegalValue(Traktor.Event event, String key, Object invalid, List<Object> accepted) { return true; }
		@Override public boolean onAcceptedValuesUndefined(Traktor.Event event, String key) { return true; }
	};

	@BeforeClass
	public static void startApiServer() {
		// The store is shared by all tests in the class.
		api = ApiServer.start(0, new File("src/test/resources/standin/entry-account.json"));
		api.pointAppAtThis();
	}

	@AfterClass
	public static void stopApiServer() {
		api.stop();
	}

	@Before
	public void setUp() {
		// grantedPermission is static, so a grant left over from an earlier test would otherwise
		// keep the agreement gate open.
		UserAgreementFragment.grantedPermission = false;
		Traktor.drivers.add(recorder);
		AppRun.startWorkManager();
	}

	@After
	public void tearDown() {
		// Each test has its own recorder and list; removing it keeps earlier tests' recorders from
		// piling up in the static driver list.
		Traktor.drivers.remove(recorder);
		UserAgreementFragment.grantedPermission = false;
		AppRun.endProcess();
	}

	// J3

	@Test
	public void withAChineseSimTheAgreementHoldsRequestsUntilAccepted() throws Exception {
		AppRun run = new AppRun().launch();
		// Signing in before the SIM is set keeps the gate out of this first request.
		assertFalse(run.signIn("dora", "fjord-11") instanceof Throwable);

		simCountry("cn");
		UserAgreementFragment.grantedPermission = false;
		// Volley is set up again only after the SIM and the flag are set, and the request queued
		// below goes into this queue.
		com.obvitro.base.App.initVolley();
		run.link("home");

		DialogFragment agreement = (DialogFragment) ((FragmentActivity) run.activity()).getSupportFragmentManager()
				.findFragmentByTag(UserAgreementFragment.TAG);
		assertNotNull(run.describe(), agreement);
		Dialog dialog = agreement.getDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.agreement_body)).getText().toString()
				.contains(AppRun.app().getString(R.string.obvitro_privacy_policy)));

		int before = api.store().webTokens.size();
		com.obvitro.base.App.queue().add(ObviTro.path("/v2/auth/webToken").with(AccountUtils.account()).post().objectOf(Auth.class).build());
		// The condition is never true, so this is a 600 ms wait during which the looper runs and
		// an unheld request would have been sent.
		run.waitFor(() -> false, 600);
		assertEquals("nothing goes out before the agreement is accepted", before, api.store().webTokens.size());

		dialog.findViewById(R.id.accept).performClick();
		// Accepting releases the held request: the count becomes before + 1.
		assertTrue(run.waitFor(() -> api.store().webTokens.size() == before + 1, 5000));
		assertTrue(UserAgreementFragment.canIntoInternetz());
		// The remember checkbox was left unchecked, so the grant is not stored.
		assertFalse("accepted for this run only", UserAgreementFragment.prefs().getBoolean(UserAgreementFragment.KEY_GRANTED_FOREVER, false));
	}

	@Test
	public void aNewUserWithAChineseSimAcceptsTheAgreementBeforeOnboardingAndThenSignsIn() {
		simCountry("cn");
		UserAgreementFragment.grantedPermission = false;
		com.obvitro.base.App.initVolley();
		AppRun run = new AppRun().launch();
		// the Flutter screen can't show the agreement: the launcher shows it first
		assertTrue(run.describe(), run.activity() instanceof Start);
		DialogFragment agreement = (DialogFragment) ((FragmentActivity) run.activity()).getSupportFragmentManager()
				.findFragmentByTag(UserAgreementFragment.TAG);
		agreement.getDialog().findViewById(R.id.accept).performClick();
		// The accept click starts the next screen only once the looper has run.
		run.settle();
		assertTrue(run.describe(), run.activity() instanceof FlutterPathActivity);
		// With no account yet, the Flutter side is asked for its first route and opens onboarding.
		assertEquals("onboarding", run.callFlutter("com.obvitro.app/nav", "initialPath", null));
		// signIn answers a String on success and a Throwable on failure, as the other tests also
		// rely on.
		assertTrue(run.signIn("emil", "dunes-12") instanceof String);
		assertTrue(AccountUtils.hasAccount());
	}

	@Test
	public void theAgreementGatesByTheSimsCountryAndARememberedGrant() {
		// No SIM country has been set yet at this point.
		AppRun run = new AppRun().launch();
		// no SIM: allowed, and no agreement on a native screen
		assertTrue(UserAgreementFragment.canIntoInternetz());

		simCountry("cn");
		UserAgreementFragment.grantedPermission = false;
		// With a "cn" SIM and the flag cleared, the gate is closed.
		assertFalse(UserAgreementFragment.canIntoInternetz());
		// signing in without consent is refused before anything is sent
		Object reply = run.signIn("emil", "dunes-12");
		assertTrue(String.valueOf(reply), reply instanceof Throwable && "No internet permission".equals(((Throwable) reply).getMessage()));
		assertFalse(AccountUtils.hasAccount());

		// a remembered grant (the agreement's checkbox) opens the gate on later runs too
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		UserAgreementFragment.showIfNecessary(host.get().getSupportFragmentManager());
		// Lets the fragment transaction commit so the dialog can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment agreement = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag(UserAgreementFragment.TAG);
		((CheckBox) agreement.getDialog().findViewById(R.id.remember_permission)).setChecked(true);
		agreement.getDialog().findViewById(R.id.accept).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the in-memory flag shows that the open gate now comes from the stored grant
		// alone.
		UserAgreementFragment.grantedPermission = false;
		assertTrue(UserAgreementFragment.canIntoInternetz());
		// Removes the stored grant again.
		UserAgreementFragment.prefs().edit().clear().commit();
	}

	// J4

	@Test
	public void aLinkOpensItsRouteSignedInAndStartWithoutAnAccount() {
		AppRun run = new AppRun().launch();
		assertTrue(run.signIn("emil", "dunes-12") instanceof String);
		// Drops the events from launch and sign-in so launchEvent finds the app_launch this link
		// produces.
		tracked.clear();
		run.link("photoapp://open/home?utm_source=newsletter&ref=x");
		assertTrue(run.describe(), run.activity() instanceof MainActivity && ((MainActivity) run.activity()).isHome());
		Traktor.Event launch = launchEvent();
		assertEquals("external_link", launch.getParam("launch_type"));
		assertEquals("newsletter", launch.getParam("utm_source"));
		assertNull("only utm parameters are tracked", launch.getParam("ref"));

		// a link the map doesn't know goes home too
		run.link("https://www.photoapp.example/no/such/screen");
		assertTrue(run.describe(), ((MainActivity) run.activity()).isHome());

		// without an account a link goes to Start, which opens onboarding
		AccountUtils.setAccount(null);
		// With the account cleared, the same kind of link now ends at the Flutter onboarding
		// screen.
		run.link("https://www.photoapp.example/home");
		assertTrue(run.describe(), run.activity() instanceof FlutterPathActivity);
	}

	/**
	 * Returns the first app_launch in tracked; because tracked is cleared before the link, this is
	 * the launch the link caused, and an AssertionError with the event count is thrown when there
	 * is none.
	 */
	private Traktor.Event launchEvent() {
		for (Traktor.Event event : tracked) {
			if ("app_launch".equals(event.name)) return event;
		}
		throw new AssertionError("no app_launch in " + tracked.size() + " events");
	}

	// J6

	@Test
	public void aWrongPasswordGivesTheApisErrorAndNoAccountTheRightOneASession() throws Exception {
		AppRun run = new AppRun().launch();
		Object wrong = run.signIn("dora@example.org", "fjord-99");
		assertTrue(wrong instanceof Throwable);
		// The Throwable carries the API's own error text at the end of its message.
		assertTrue(((Throwable) wrong).getMessage().endsWith(": Wrong username or password."));
		assertFalse(AccountUtils.hasAccount());

		run.signIn("dora@example.org", "fjord-11");
		assertEquals("11", AccountUtils.account().user.id);
		assertEquals("11", api.store().tokens.get(AccountUtils.account().accessToken()));

	}

	@Test
	public void googleAndFacebookSignInReachTheStandInWithTheirTokens() throws Exception {
		AppRun run = new AppRun().launch();
		LoginTask google = LoginFactory.get(7);
		// The login opens Google's sign-in activity for a result, which the shadow records instead
		// of running.
		google.login(run.activity());
		Intent signIn = shadowOf(run.activity()).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
		// the user backs out of Google's account picker
		google.onActivityResult(745, Activity.RESULT_CANCELED, null);
		assertTrue(run.waitFor(() -> google.getState() == LoginTask.STATE_FAIL, 5000));
		assertFalse(AccountUtils.hasAccount());

		// the server auth code that Google's sign-in gives is exchanged for an account
		GoogleSignInAccount googleAccount = GoogleSignInAccount.zaa("{\"id\": \"g-7\", \"email\": \"gus@example.org\","
				+ " \"serverAuthCode\": \"auth-code-7\", \"expirationTime\": " + (System.currentTimeMillis() / 1000 + 3600)
				+ ", \"obfuscatedIdentifier\": \"g7\", \"grantedScopes\": [\"email\"]}");
		// The exchange is a suspend function; runBlocking runs it on offMain's thread so the main
		// looper stays free to deliver the answer.
		Boolean exchanged = offMain(run, () -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
				(scope, continuation) -> GoogleLoginTaskKt.sendAuthCodeToObviTro(googleAccount, continuation)));
		assertTrue(exchanged);
		Store.User googleUser = api.store().users.get(AccountUtils.account().user.id);
		assertEquals("auth-code-7", googleUser.services.get("google").get("id").getAsString());

		// Facebook's token sign-in makes an account for the Facebook user
		AccountUtils.setAccount(null);
		// A blocking call, so it also runs off the main thread.
		Account facebook = offMain(run, () -> ObvitroApiV2.facebookLogin("fb-31", "fb-token-31", System.currentTimeMillis() + 3600_000));
		assertTrue(facebook.isNew);
		assertEquals("fb-31", api.store().users.get(facebook.user.id).services.get("facebook").get("id").getAsString());
	}

	// J7

	@Test
	public void aPushTokenIsPostedWithTheDeviceForTheSignedInUser() throws Exception {
		AppRun run = new AppRun().launch();
		android.content.SharedPreferences fcm = AppRun.app().getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE);
		// Clearing the prefs first means "registered" can only come from this sign-in.
		fcm.edit().clear().commit();
		run.signIn("fay", "glacier-13");

		// the sign-in registers the device's push token, as does a new token; without Play
		// services the device has none, so nothing is posted
		assertTrue(run.waitFor(() -> fcm.contains("registered"), 5000));
		fcm.edit().clear().commit();
		// A new token starts the registration again, so "registered" has to appear a second time.
		Robolectric.setupService(FcmListenerService.class).onNewToken("fresh");
		assertTrue(run.waitFor(() -> fcm.contains("registered"), 5000));
		assertFalse(FcmListenerService.Companion.isRegisteredWithObviTro());
		// Nothing was posted for user 13 by either path.
		assertTrue(api.store().pushTokens.stream().noneMatch(p -> "13".equals(p.get("userId").getAsString())));

		assertTrue(offMain(run, () -> ObvitroApiV2.registerPush("fcm-token-13")));
		assertTrue(offMain(run, () -> ObvitroApiV2.registerPush("fcm-token-13b")));
		long mine = api.store().pushTokens.stream().filter(p -> "13".equals(p.get("userId").getAsString())).count();
		// Two posts from the same device leave one entry, and the later token replaces the earlier
		// one.
		assertEquals("a device keeps one registration", 1, mine);
		com.google.gson.JsonObject push = api.store().pushTokens.stream().filter(p -> "13".equals(p.get("userId").getAsString())).findFirst().get();
		assertEquals("fcm-token-13b", push.get("device_token").getAsString());
		assertEquals(ToolsKt.deviceUUID(), push.get("uuid").getAsString());
		assertEquals("android", push.get("device").getAsString());
	}

	// J8

	@Test
	public void deletingRemovesTheUserAndLoggingOutEndsTheSession() throws Exception {
		AppRun run = new AppRun().launch();
		assertTrue(run.signIn("gus", "canyon-14") instanceof String);
		// Kept to check afterwards that deleting the account also ended this session.
		String gusToken = AccountUtils.account().accessToken();
		// deleting someone else's account is refused
		try {
			// offMain turns the task's failure into an AssertionError; if the call returns, the
			// IllegalStateException is not caught and the test fails.
			offMain(run, () -> new DeleteUserTask(AccountUtils.compactAccount(), "12").execute());
			throw new IllegalStateException("deleted another user");
		} catch (AssertionError refused) {
			// The refused request left user 12 in the store.
			assertTrue(api.store().users.containsKey("12"));
		}
		// confirming in the settings dialog (shown here on a plain screen: the account settings are
		// another group's) starts the task, signs out and starts over
		FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SettingsDeleteAccountFragment confirm = new SettingsDeleteAccountFragment();
		confirm.show(settings.getSupportFragmentManager(), "delete");
		// The dialog is shown only after the looper runs, so getDialog has a value afterwards.
		run.settle();
		((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle();
		assertFalse(AccountUtils.hasAccount());
		// The hosting screen is finished when the account is deleted.
		assertTrue(settings.isFinishing());
		assertTrue(run.describe(), run.activity() instanceof FlutterPathActivity);
		assertTrue(run.waitFor(() -> !api.store().users.containsKey("14"), 8000));
		assertFalse(api.store().tokens.containsKey(gusToken));

		// log out from the settings list: the task ends the session, and the app starts over signed out
		AppRun again = new AppRun().launch();
		again.signIn("emil", "dunes-12");
		String token = AccountUtils.account().accessToken();
		Navigate.from(again.activity()).to("settings").go();
		again.settle();
		androidx.recyclerview.widget.RecyclerView list = again.activity().findViewById(R.id.recycler);
		// The test takes position 7 of the settings list to be log out; scrolling first makes the
		// view holder exist, since an unbound position gives null.
		list.scrollToPosition(7);
		again.settle();
		list.findViewHolderForAdapterPosition(7).itemView.performClick();
		again.settle();
		assertTrue(again.describe(), again.activity() instanceof FlutterPathActivity);
		assertFalse(AccountUtils.hasAccount());
		assertTrue(again.waitFor(() -> !api.store().tokens.containsKey(token), 8000));
		// Logging out ends only the session: user 12 stays in the store.
		assertTrue(api.store().users.containsKey("12"));
	}

	// J9

	@Test
	public void theWebTokenIsAppendedToThePageItOpens() {
		AppRun run = new AppRun().launch();
		run.signIn("dora", "fjord-11");
		// The link already carries a stale "a" and a "tab" parameter.
		Intent page = webToken(Uri.parse("https://www.photoapp.example/market/sell/payout?a=stale&tab=2"));
		assertNotNull(page);
		Uri opened = page.getData();
		String token = opened.getQueryParameter("a");
		assertEquals("11", api.store().webTokens.get(token));
		assertEquals("2", opened.getQueryParameter("tab"));
		// "a" appears once, so the fresh token replaced the stale value rather than being added
		// next to it.
		assertEquals("the stale token is replaced", 1, opened.getQueryParameters("a").size());

		// the market's pages in the app's browser open with a token too
		run.link("market/sell/payout");
		android.webkit.WebView web = run.activity().findViewById(R.id.web_view);
		// The page loads after the token request comes back, so this waits for it.
		assertTrue(run.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 8000));
		Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("/market/sell/payout", loaded.getPath());
		assertEquals("11", api.store().webTokens.get(loaded.getQueryParameter("a")));

		// signed out, the token request is refused and nothing opens
		AccountUtils.setAccount(null);
		// Without an account the activity finishes without opening anything, so webToken answers
		// null.
		assertNull(webToken(Uri.parse("https://www.photoapp.example/market/sell/payout")));
	}

	/** Opens WebTokenActivity on the link and answers the page it then opens, or null once it closed without one. */
	private Intent webToken(Uri link) {
		ActivityController<WebTokenActivity> controller = Robolectric.buildActivity(WebTokenActivity.class,
				WebTokenActivity.getIntent(AppRun.app(), link)).setup();
		// Polls for up to 8 s: each round idles the looper and then checks for a started page or a
		// finishing activity.
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// A started activity other than a VIEW intent is taken off the list and ignored.
			Intent next = shadowOf(AppRun.app()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) return next;
			if (controller.get().isFinishing()) return null;
			// A short sleep gives the background request time to finish between rounds.
			sleep(20);
		}
		throw new AssertionError("WebTokenActivity neither opened a page nor closed");
	}

	// helpers

	private static void simCountry(String iso) {
		TelephonyManager telephony = (TelephonyManager) AppRun.app().getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country is the value the agreement gate checks in these tests.
		shadowOf(telephony).setSimCountryIso(iso);
	}

	/** Runs a blocking API call off the main thread while the main looper delivers its answer. */
	private static <T> T offMain(AppRun run, Callable<T> call) throws Exception {
		// Holds {value, throwable}, so a call that answers null can be told apart from one that
		// has not answered yet.
		AtomicReference<Object[]> result = new AtomicReference<>();
		new Thread(() -> {
			try {
				result.set(new Object[]{call.call(), null});
			} catch (Throwable t) {
				result.set(new Object[]{null, t});
			}
		}).start();
		// waitFor keeps the main looper running while the worker thread waits for its answer.
		run.waitFor(() -> result.get() != null, 10000);
		if (result.get() == null) throw new AssertionError("no answer");
		// A failure in the call comes back as an AssertionError with the original as its cause.
		if (result.get()[1] != null) throw new AssertionError(result.get()[1]);
		@SuppressWarnings("unchecked") T value = (T) result.get()[0];
		return value;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it, since the method cannot throw
			// InterruptedException.
			Thread.currentThread().interrupt();
		}
	}
}

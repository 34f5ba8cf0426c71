package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.notifications.FcmListenerService;
import com.cybetor.obvitro.plus.tasks.FollowTask;
import com.cybetor.obvitro.plus.tasks.LikePhotoTask;
import com.cybetor.obvitro.plus.tasks.ObviTroTask;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obvitro.mjolnir.Mjolnir;
import com.obvitro.router.Router;
import com.obvitro.standin.ApiServer;
import com.obvitro.ui.decorator.DevConsoleDecorator;
import com.obvitro.util.RemoteConfig;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The web view, the dev console, push handling, the action queue, remote config and the rate
 * prompt, each through the app as it joins itself, with the API stand-in on data of its own.
 * WorkManager runs as on a phone (its real scheduler and workers, an in-memory database) on a
 * network that counts as validated, since androidx.work's test artifacts are not served here.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	private static ApiServer server;

	@BeforeClass
	public static void startApiServer() {
		server = ApiServer.start(0, new java.io.File("src/test/resources/standin/rest-data.json"));
		server.pointAppAtThis();
	}

	@AfterClass
	public static void stopApiServer() {
		server.stop();
	}

	@Before
	public void startWorkManager() {
		AppRun.startWorkManager();
	}

	@After
	public void endProcess() {
		AppRun.endProcess();
	}

	private static AppRun signedIn() {
		AppRun run = new AppRun().launch();
		run.signIn("dora", "lantern-5");
		return run;
	}

	@Test
	public void webViewOpensThePageAndTheDevConsoleClosesOnARelease() {
		AppRun run = signedIn();
		Navigate.from(run.activity()).to("webview").addUrl(server.url() + "/help/faq").go();
		run.settle();

		WebView web = run.activity().findViewById(R.id.web_view);
		assertNotNull(run.describe(), web);
		assertEquals(server.url() + "/help/faq", shadowOf(web).getLastLoadedUrl());
		assertEquals("webview", com.obvitro.ui.decorator.TrackPageDecorator.makePageName(run.activity().getIntent().getExtras()));

		// the dev console reads the params the map lists with what its prefs hold; a release
		// closes the screen and the app reads its defaults
		AppRun.app().getSharedPreferences("dev_prefs_retain", Context.MODE_PRIVATE).edit().putString("newhome_page", "street").commit();
		android.app.Activity before = run.activity();
		run.link("dev_console");
		assertEquals(before, run.activity());
		assertEquals("street", DevConsoleDecorator.Companion.getStringByName("newhome_page"));
		assertEquals(false, DevConsoleDecorator.Companion.getBooleanByName("dev_endpoint"));
		assertEquals(-1L, DevConsoleDecorator.Companion.getLongByName("tags_count"));
		assertEquals(RemoteConfig.INSTANCE.getDefault_discover_page(), com.obvitro.base.App.delegate().getHomePage());
	}

	@Test
	public void aPushShowsItsNotificationAndANewsPushItsOwn() throws Exception {
		signedIn();
		NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();

		// fay follows dora: the push shows who, and its "follow back" follows her on the server
		Bundle follow = new Bundle();
		String avatar = server.url() + "/files/" + server.store().users.get("3").avatar;
		follow.putString("json", "{\"id\":\"n1\",\"newsType\":\"follow\",\"user\":{\"id\":\"3\",\"nickname\":\"fay\",\"photoUrl\":\"" + avatar + "\"}}");
		service.onMessageReceived(new RemoteMessage(follow));
		AppRun run = new AppRun();
		assertTrue(run.waitFor(() -> shadowOf(nm).getNotification(2547) != null, 8000));
		Notification shown = shadowOf(nm).getNotification(2547);
		assertTrue(String.valueOf(shown.extras), String.valueOf(shown.extras.get(Notification.EXTRA_TEXT)).contains("fay"));
		assertEquals("personal", shown.getChannelId());
		Notification.Action followBack = shown.actions[0];
		assertEquals(AppRun.app().getString(R.string.notificationAction_followBack), followBack.title.toString());
		Robolectric.buildIntentService(com.cybetor.obvitro.plus.notifications.RichNotificationService.class,
				shadowOf(followBack.actionIntent).getSavedIntent()).create().handleIntent();
		assertTrue(run.waitFor(() -> server.store().users.get("1").following.contains("3"), 8000));

		// fay mentions dora under emil's photo: "reply" opens its comments with "@fay " in the box
		Bundle mention = new Bundle();
		mention.putString("json", "{\"id\":\"n2\",\"newsType\":\"commentMention\",\"user\":{\"id\":\"3\",\"nickname\":\"fay\",\"photoUrl\":\"" + avatar + "\"},\"photo\":{\"id\":\"q2\"}}");
		service.onMessageReceived(new RemoteMessage(mention));
		assertTrue(run.waitFor(() -> shadowOf(nm).getNotification(2547) != null, 8000));
		Notification.Action reply = shadowOf(nm).getNotification(2547).actions[1];
		assertEquals(AppRun.app().getString(R.string.notificationAction_reply), reply.title.toString());
		run.open(shadowOf(reply.actionIntent).getSavedIntent());
		assertTrue(run.describe(), run.waitFor(() -> {
			TextView box = run.activity().findViewById(R.id.comment_input_field);
			return box != null && "@fay ".equals(box.getText().toString());
		}, 8000));

		// a page push stands alone on its channel and opens the page it names
		Bundle page = new Bundle();
		page.putString("json", "{\"newsType\":\"page\",\"itemType\":\"popular\",\"title\":\"Trending now\",\"body\":\"See what is popular\"}");
		service.onMessageReceived(new RemoteMessage(page));
		assertTrue(run.waitFor(() -> shadowOf(nm).getNotification(9703) != null, 8000));
		Notification pagePush = shadowOf(nm).getNotification(9703);
		assertEquals("Trending now", pagePush.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("community_updates", pagePush.getChannelId());
		run.open(shadowOf(pagePush.contentIntent).getSavedIntent());
		assertTrue(run.describe(), run.describe().contains("\"" + AppRun.app().getString(R.string.popular) + "\""));

		// a mission page push that carries no mission still shows
		nm.cancel(9703);
		page.putString("json", "{\"newsType\":\"page\",\"itemType\":\"mission\",\"title\":\"New mission\",\"body\":\"Join in\"}");
		service.onMessageReceived(new RemoteMessage(page));
		assertTrue(run.waitFor(() -> shadowOf(nm).getNotification(9703) != null, 8000));
		assertEquals("New mission", shadowOf(nm).getNotification(9703).extras.getString(Notification.EXTRA_TITLE));

		// a news push of a later version than the app reads is refused
		Bundle future = new Bundle();
		future.putString("version", "3");
		future.putString("payload", "{\"headline\":\"Later\",\"text\":\"x\",\"action\":\"photoapp://open/webview\"}");
		service.onMessageReceived(new RemoteMessage(future));
		Bundle news = new Bundle();
		news.putString("version", "2");
		news.putString("payload", "{\"headline\":\"New missions\",\"text\":\"Three new ones\",\"action\":\"photoapp://open/webview\"}");
		service.onMessageReceived(new RemoteMessage(news));
		assertTrue(run.waitFor(() -> shadowOf(nm).getNotification(9704) != null, 8000));
		assertEquals("New missions", shadowOf(nm).getNotification(9704).extras.getString(Notification.EXTRA_TITLE));
		// Android 12 and later refuse a pending intent that says neither immutable nor mutable
		assertTrue(shadowOf(shadowOf(nm).getNotification(9704).contentIntent).isImmutable());
		assertTrue(WorkManager.getInstance().getWorkInfosByTag("FcmJob").get().stream().anyMatch(w -> w.getState() == WorkInfo.State.FAILED));
	}

	@Test
	public void actionsRunThroughTheQueueAndAnUnfollowIsUndone() throws Exception {
		AppRun run = signedIn();
		new LikePhotoTask("q2", true, null).start();
		assertTrue(run.waitFor(() -> server.store().photos.get("q2").likers.contains("1"), 8000));
		assertTrue(server.store().users.get("1").likes.contains("q2"));

		// a like of a photo the server doesn't have fails, and is not tried again
		new LikePhotoTask("gone", true, null).start();
		assertTrue(run.waitFor(() -> {
			try {
				return WorkManager.getInstance().getWorkInfosByTag("mjolnir").get().stream().anyMatch(w -> w.getState() == WorkInfo.State.FAILED);
			} catch (Exception e) {
				return false;
			}
		}, 8000));

		// an unfollow from emil's profile offers its undo on the snackbar
		com.obvitro.sdk.User emil = new com.obvitro.sdk.User();
		emil.id = "2";
		emil.nickname = "emil";
		new FollowTask(emil, "2", false).start();
		assertTrue(run.waitFor(() -> !server.store().users.get("1").following.contains("2"), 8000));
		View undo = null;
		for (int i = 0; i < 50 && undo == null; i++) {
			run.settle();
			undo = run.activity().findViewById(com.google.android.material.R.id.snackbar_action);
		}
		assertNotNull(run.describe(), undo);
		TextView message = run.activity().findViewById(com.google.android.material.R.id.snackbar_text);
		assertTrue(message.getText().toString(), message.getText().toString().contains("emil"));
		undo.performClick();
		assertTrue(run.waitFor(() -> server.store().users.get("1").following.contains("2"), 8000));
	}

	@Test
	public void serverErrorsOfAGatewayAreRetriedOthersFail() {
		ObviTroTask task = new LikePhotoTask("q1", true, null);
		for (int code : new int[]{502, 503, 504, 408}) {
			assertEquals(code + "", ListenableWorker.Result.retry(), task.onError(new Mjolnir(null, code, "busy")));
		}
		assertEquals(ListenableWorker.Result.retry(), task.onError(new IOException("no route")));
		assertEquals(ListenableWorker.Result.failure(), task.onError(new Mjolnir(null, 500, "broken")));
		assertEquals(ListenableWorker.Result.failure(), task.onError(new Mjolnir(null, 404, "no photo")));
		// a gateway error without the API's message did not come from the API
		assertEquals(ListenableWorker.Result.failure(), task.onError(new Mjolnir(null, 503, null)));
	}

	@Test
	public void theNavigationDiffOfThisBuildIsAppliedAnotherNot() throws Exception {
		new AppRun().launch();
		Router router = Router.from(AppRun.app());
		String route = "{\"rc/help\":{\"type\":\"webview\",\"url\":\"" + server.url() + "/help/rc\"}}";
		Map<String, Object> source = new HashMap<>();
		source.put("default_discover_page", "street");
		source.put("navigation_diff", "{\"name\":\"other\",\"md5\":\"0000\",\"paths\":[" + route + "]}");
		fetch(source);
		com.obvitro.util.AppKt.applyRouterDiff();
		try {
			router.outputFor("rc/help");
			throw new AssertionError("a diff of another navigation was applied");
		} catch (com.obvitro.router.AbstractRouter.RouteNotFoundException expected) {
		}
		assertEquals("street", com.obvitro.base.App.delegate().getHomePage());

		source.put("navigation_diff", "{\"name\":\"rc\",\"md5\":\"4bdb7cc49ffbc22cb0cb2257c9f078fa\",\"paths\":[" + route + "]}");
		fetch(source);
		com.obvitro.util.AppKt.applyRouterDiff();
		assertEquals(server.url() + "/help/rc", router.outputFor("rc/help").getString("NavigationIntent.key.url"));
		assertEquals("rc", com.obvitro.util.AppKt.getNavigation_yml());
		fetch(new HashMap<>());
	}

	/** A fetch at account init after the cached one has expired. */
	private static void fetch(Map<String, Object> source) throws Exception {
		FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
		config.setFetchSource(source);
		java.lang.reflect.Field fetched = FirebaseRemoteConfig.class.getDeclaredField("fetched");
		fetched.setAccessible(true);
		fetched.set(config, null);
		RemoteConfig.INSTANCE.fetch();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void theRatePromptAsksOnTheTenthLaunchAndStopsOnceTheUserGivesFeedback() {
		AppRun run = signedIn();
		android.content.SharedPreferences pref = AppRun.app().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		while (pref.getInt("launch_count", 0) < 9) {
			run.link("home");
			assertNull(rateDialog(run));
		}
		run.link("home");
		androidx.fragment.app.DialogFragment dialog = rateDialog(run);
		assertNotNull(dialog);
		// its three options, each with its text
		String[] options = {"Rate us on Google Play", "Send feedback", "Not now"};
		int[] ids = {R.id.option1, R.id.option2, R.id.option3};
		for (int i = 0; i < 3; i++) {
			assertEquals(options[i], ((android.widget.TextView) dialog.getDialog().findViewById(ids[i])).getText().toString());
		}
		dialog.getDialog().findViewById(R.id.option2).performClick();
		// to the mail app, through a chooser where there is one
		android.content.Intent email = shadowOf(AppRun.app()).getNextStartedActivity();
		if (android.content.Intent.ACTION_CHOOSER.equals(email.getAction())) email = email.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		assertEquals(android.content.Intent.ACTION_SEND, email.getAction());
		// its attachment is handed on through the app's file provider, not as a file path
		assertEquals("content", ((android.net.Uri) email.getParcelableExtra(android.content.Intent.EXTRA_STREAM)).getScheme());

		// opted out: launches are no longer counted, and the prompt never comes back
		for (int i = 0; i < 7; i++) run.link("home");
		assertEquals(10, pref.getInt("launch_count", 0));
		assertNull(rateDialog(run));
	}

	private static androidx.fragment.app.DialogFragment rateDialog(AppRun run) {
		return (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) run.activity())
				.getSupportFragmentManager().findFragmentByTag("AppRateDialog.TAG");
	}
}

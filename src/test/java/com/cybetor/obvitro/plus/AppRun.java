package com.cybetor.obvitro.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.cybetor.obvitro.plus.utils.Debounce;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runs the app under Robolectric as a phone would: the activities that the app starts are launched
 * in turn (a finished one gives the screen, and a result it was asked for, back to the one below it),
 * the main looper runs while the app's requests are answered, and the resumed screen can be read and
 * drawn. Used by the start command (StartApp) and by the tests.
 */
public class AppRun {
	/**
	 * Every run since the last endProcess, so endProcess can close their screens.
	 */
	private static final List<AppRun> runs = new ArrayList<>();
	/**
	 * Screens from bottom to top; the last one is the resumed screen.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The request codes of the screens started for a result. */
	private final Map<Activity, Integer> requestCodes = new HashMap<>();

	public AppRun() {
		runs.add(this);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the launcher, as a tap on the app's icon does. */
	public AppRun launch() {
		return open(new Intent(app(), Start.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * Opens a route path ("user/2/photos") or a link ("photoapp://open/...", "https://...") on
	 * WebRequest, as a tapped link does.
	 */
	public AppRun link(String pathOrLink) {
		String link = pathOrLink.contains("://") ? pathOrLink : "photoapp://open/" + pathOrLink;
		return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app(), WebRequest.class));
	}

	/** Starts the activity of the intent on top of the others, then follows what it starts. */
	public AppRun open(Intent intent) {
		start(intent);
		return settle();
	}

	private void start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// As on a device, the screen below is paused and stopped first, but not destroyed.
			if (!stack.isEmpty()) top().pause().stop();
			// setup() creates, starts and resumes the new screen and makes it visible.
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until the screen is still: started activities are launched, finished
	 * ones closed, and answers of the app's requests delivered.
	 */
	public AppRun settle() {
		// Gives up after 3 s of real time, even when the screen keeps changing.
		long end = System.currentTimeMillis() + 3000;
		long quietSince = -1;
		while (System.currentTimeMillis() < end) {
			// idle() runs only the messages already due on the looper's clock; later ones wait.
			shadowOf(Looper.getMainLooper()).idle();
			boolean moved = letPendingListUpdateRun();
			// An intent without a component, such as an implicit one, is consumed here and never
			// started.
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// Read before start, while the screen that made the request is still on top.
				int requestCode = requestCode(next);
				start(next);
				// Keyed by the new screen, so its result goes back when it finishes.
				if (requestCode >= 0) requestCodes.put(top().get(), requestCode);
				moved = true;
			}
			// Several finished screens in a row are closed in one pass.
			while (!stack.isEmpty() && top().get().isFinishing()) {
				Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
				Integer requestCode = requestCodes.remove(done);
				if (!stack.isEmpty()) {
					// a screen started for a result hands it to the one below before that resumes, as on a device
					top().restart();
					if (requestCode != null) shadowOf(top().get()).internalCallDispatchActivityResult(null, requestCode,
							shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
					top().resume();
				}
				moved = true;
			}
			// Settling ends once nothing has moved for more than 150 ms of real time; every move
			// restarts that wait.
			if (moved) {
				quietSince = -1;
			} else if (quietSince < 0) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 150) {
				break;
			}
			// Real time passes, so work on other threads can post its answers meanwhile.
			sleep(10);
		}
		// the app drops a second navigation or photo tap within 333 ms of real time: a user is never that quick
		while (Debounce.peek("navigate") || Debounce.peek("click")) sleep(10);
		return this;
	}

	/** The request code the app started the intent with, or -1 when it asked for no result. */
	private int requestCode(Intent intent) {
		if (stack.isEmpty()) return -1;
		// Drains the top screen's recorded for-result starts up to this intent and discards the
		// earlier ones. Intents are matched by identity.
		for (ShadowActivity.IntentForResult started; (started = shadowOf(top().get()).getNextStartedActivityForResult()) != null; ) {
			if (started.intent == intent) return started.requestCode;
		}
		return -1;
	}

	/**
	 * A list screen applies new data at most once a second of real time and postpones a quicker
	 * update by up to that second: that wait passes on the main looper's clock, as it would on a device.
	 */
	private static boolean letPendingListUpdateRun() {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		long due = -1;
		synchronized (queue) {
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				// Only the list update runnable is matched, by its class name.
				if (m.getCallback() != null && m.getCallback().getClass().getName().endsWith("ListAdapterDecorator$OnCoordinatedDataRunnable")) due = Math.max(due, m.getWhen());
			}
		}
		if (due < 0) return false;
		// Moves the looper's clock to the latest such message, so that all of them run, along with
		// anything else due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, due - SystemClock.uptimeMillis())));
		// This counts as movement, so settle goes on.
		return true;
	}

	/** Runs the main looper until the condition holds, at most for the given time. */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Settles at least once, even when millis is 0.
		do {
			settle();
			if (condition.getAsBoolean()) return true;
			sleep(20);
		} while (System.currentTimeMillis() < end);
		return condition.getAsBoolean();
	}

	/** The resumed screen. */
	public Activity activity() {
		// Null when no screen is open.
		return stack.isEmpty() ? null : top().get();
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/**
	 * Sends a method call on one of the channels of the topmost Flutter screen, as its Dart side does, and
	 * answers what the app's handler replied: the value, or the error message.
	 */
	public Object callFlutter(String channel, String method, Object arguments) {
		FlutterActivity flutter = null;
		// Finds the topmost Flutter screen, even when a non-Flutter screen is above it.
		for (int i = stack.size() - 1; flutter == null && i >= 0; i--) {
			if (stack.get(i).get() instanceof FlutterActivity) flutter = (FlutterActivity) stack.get(i).get();
		}
		if (flutter == null) throw new IllegalStateException("no Flutter screen open");
		// The reply is boxed in an array, so a null success result differs from no reply yet.
		AtomicReference<Object[]> reply = new AtomicReference<>();
		flutter.getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
			@Override
			public void success(Object result) {
				reply.set(new Object[]{result});
			}

			@Override
			public void error(String errorCode, String errorMessage, Object errorDetails) {
				// Errors come back as exception values, not thrown, so callers check with
				// instanceof.
				reply.set(new Object[]{new IllegalStateException(errorMessage)});
			}

			@Override
			public void notImplemented() {
				reply.set(new Object[]{new UnsupportedOperationException(method)});
			}
		});
		// Allows up to 10 s for the answer, settling the looper meanwhile.
		waitFor(() -> reply.get() != null, 10000);
		if (reply.get() == null) throw new IllegalStateException("no answer to " + method + " on " + channel);
		return reply.get()[0];
	}

	/**
	 * Signs in on the onboarding screen through the auth channel with a user name and password,
	 * then goes home as the onboarding screen does once signed in. Answers the channel's reply.
	 */
	public Object signIn(String user, String password) {
		Map<String, Object> credentials = new HashMap<>();
		credentials.put("username", user);
		credentials.put("password", password);
		Object reply = callFlutter("com.obvitro.app/auth", "login", credentials);
		// Only a successful sign-in goes home; a failed one leaves the onboarding screen open.
		if (!(reply instanceof Throwable)) {
			callFlutter("com.obvitro.app/nav", "navigate", "home");
			callFlutter("com.obvitro.app/nav", "close", null);
		}
		return reply;
	}

	/** Every view of the screen, a line each: class, id name, text, shown or not. */
	public String describe() {
		StringBuilder out = new StringBuilder();
		Activity activity = activity();
		if (activity == null) return "no screen\n";
		out.append(activity.getClass().getSimpleName()).append(" ").append(activity.getIntent().getExtras() == null ? ""
				: String.valueOf(activity.getIntent().getExtras().getString("NavIntent.key.path", ""))).append('\n');
		describe(activity.getWindow().getDecorView(), 1, out);
		return out.toString();
	}

	private void describe(View view, int depth, StringBuilder out) {
		for (int i = 0; i < depth; i++) out.append("  ");
		out.append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				out.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines become spaces, so each view stays on one line.
			out.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
		}
		out.append(view.isShown() ? " shown" : " hidden").append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
		}
	}

	/** Draws the screen into a PNG file. */
	public void screenshot(File file) throws IOException {
		View root = activity().getWindow().getDecorView();
		// At least 1x1, because a screen that is not laid out has size 0, which createBitmap
		// rejects.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file needs a parent directory; a bare file name has none and fails here.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * A new start of the app's process as far as the account goes: the account kept in memory is
	 * forgotten, so the next read loads what the app saved.
	 */
	public static void restart() {
		// The fields are found by name; if either is renamed, this throws IllegalStateException.
		setStatic(AccountUtils.class, "account", null);
		setStatic(AccountUtils.class, "loaded", false);
	}

	/**
	 * Starts WorkManager for the test's App, as the work-runtime library's own manifest provider
	 * does in each process, on a network that counts as validated (WorkManager waits for one
	 * before it runs work that needs the network). Ended with the process.
	 */
	public static void startWorkManager() {
		android.net.ConnectivityManager connectivity = app().getSystemService(android.net.ConnectivityManager.class);
		// Both capabilities are needed, as the network must have internet and count as validated.
		android.net.NetworkCapabilities validated = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		shadowOf(validated).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(validated).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
		// The shared trackers are dropped, so new ones are made for this App and its network.
		androidx.work.impl.constraints.trackers.Trackers.setInstance(null);
		androidx.work.Configuration config = new androidx.work.Configuration.Builder().build();
		// Replaces the instance that WorkManager hands out, until endProcess clears it.
		androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(app(), config,
				new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(config.getTaskExecutor()), true));
	}

	/**
	 * Ends the app's process after a test: the tests share one process, in which each test's App
	 * builds the router anew, starts signed out and gets its own WorkManager.
	 */
	public static void endProcess() {
		// the test's screens go, with their subscriptions to the app's stores
		for (AppRun run : runs) {
			// Top down, so each screen is finished before the one below it.
			for (int i = run.stack.size() - 1; i >= 0; i--) {
				try {
					run.stack.get(i).get().finish();
					// the screens below the top were stopped when the next one started: a second
					// stop unregisters their decorators from the bus again, which throws, and the
					// screen (with its subscriptions to the process's bus) would outlive the test
					if (i == run.stack.size() - 1) run.stack.get(i).pause().stop();
					run.stack.get(i).destroy();
				} catch (RuntimeException alreadyGone) {
					// a screen that finished itself has nothing left to end
				}
			}
			run.stack.clear();
		}
		// Forgotten, so a later endProcess has nothing left to close.
		runs.clear();
		// and the stores a new process starts without
		for (String store : new String[]{"Album", "BlockItem", "Comment", "FavoriteAlbum", "Feed", "MarketItem", "Missions",
				"News", "Notification", "Photo", "Suggestion", "User"}) {
			try {
				// Drops each store's single instance; a store class that cannot be found fails the
				// run.
				setStatic(Class.forName("com.cybetor.obvitro.plus.storage." + store + "Storage"), "sInstance", null);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// the shared observed users (one held from an earlier test reads a dropped store and builds
		// links on that test's stand-in), and ButterKnife's click guard, whose re-enabling post is
		// dropped with the test's looper
		com.obvitro.observable.AbstractObservableData.clearAll();
		setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
		// No WorkManager until the next startWorkManager.
		androidx.work.impl.WorkManagerImpl.setDelegate(null);
		AccountUtils.setAccount(null);
		setStatic(com.obvitro.router.AppRouter.class, "sLoader", null);
		setStatic(com.obvitro.router.AppRouter.class, "diffApplied", false);
	}

	private static void setStatic(Class<?> cls, String name, Object value) {
		try {
			java.lang.reflect.Field field = cls.getDeclaredField(name);
			// Reaches private static fields; a missing name surfaces as IllegalStateException.
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers can still see it; the sleep just ends
			// early.
			Thread.currentThread().interrupt();
		}
	}
}

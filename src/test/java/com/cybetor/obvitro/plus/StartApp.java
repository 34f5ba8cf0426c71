package com.cybetor.obvitro.plus;

import com.obvitro.standin.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command: starts the app under Robolectric as a phone would. It starts the API
 * stand-in on 127.0.0.1 (with a data file when one is given) and points the app's API host at it,
 * lets Robolectric create the manifest's Application, signs in through the onboarding screen's
 * auth channel when a user name and password are given, opens Start, or the given route or link
 * through WebRequest as a tapped link does, runs the main looper until the screen is still, prints
 * the resumed screen's views and writes a PNG of it to target/screen.png.
 *
 * Arguments (system property start.args, or main's arguments):
 * [--data FILE] [--user NAME --password PASSWORD] [ROUTE_OR_LINK]
 * It is the program's start, not a test: the build's test run leaves it out (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static ApiServer server;

	public static void main(String[] args) {
		// The JUnit run takes no arguments, so they travel in a system property that option() and
		// target() read back. args() splits on newlines and on any other whitespace, so an
		// argument cannot hold a space.
		System.setProperty("start.args", String.join("\n", args));
		Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit status is 0 only when the single start test passed. Failures are printed above
		// as their stack traces.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@BeforeClass
	public static void startApiServer() throws Exception {
		String data = option("--data");
		server = ApiServer.start(0, data == null ? null : new File(data));
		server.pointAppAtThis();
		System.out.println("API stand-in at " + server.url());
	}

	@AfterClass
	public static void stopApiServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		AppRun run = new AppRun();
		String user = option("--user");
		// With a user, the app is launched first, because sign-in goes through the onboarding
		// screen's auth channel. A target then opens over the signed-in app.
		if (user != null) {
			run.launch();
			Object reply = run.signIn(user, option("--password"));
			System.out.println(reply instanceof Throwable ? "sign-in refused: " + ((Throwable) reply).getMessage() : "signed in as " + user);
		}
		String target = target();
		if (target != null) {
			run.link(target);
		} else if (user == null) {
			run.launch();
		}
		run.settle();
		System.out.print(run.describe());
		File png = new File("target/screen.png");
		run.screenshot(png);
		System.out.println("screen drawn to " + png.getPath());
	}

	private static String[] args() {
		String args = System.getProperty("start.args", "").trim();
		// An empty property gives no arguments. Splitting "" would give one empty argument
		// instead.
		return args.isEmpty() ? new String[0] : args.split("\\s*\\n\\s*|\\s+");
	}

	private static String option(String name) {
		String[] args = args();
		// The loop stops one short of the end, so a flag given last, with no value, reads as
		// absent. The value is whatever follows the flag, even another "--" word.
		for (int i = 0; i < args.length - 1; i++) {
			if (name.equals(args[i])) return args[i + 1];
		}
		return null;
	}

	private static String target() {
		String[] args = args();
		// Each "--" word skips the word after it as its value, so "--data d.json home" gives
		// "home". A flag without a value swallows the target that follows it.
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("--")) {
				i++;
			} else {
				return args[i];
			}
		}
		return null;
	}
}

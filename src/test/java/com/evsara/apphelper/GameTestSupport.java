package com.evsara.apphelper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.zallavik.puzzles.free.AppActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/**
 * Starts the program as its user does: the server stand-in, the launcher activity, the game
 * activity that it opens, and the game's own part (its scene reports that it has loaded).
 */
public final class GameTestSupport {

	private GameTestSupport() {
	}

	public static StandInServer server() {
		try {
			return StandInServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, while background requests complete. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** How many calls the game library logged that begin with the given text (a whole call or its start). */
	public static long gameCalls(String call) {
		return ShadowLog.getLogsForTag("libgame").stream().filter(item -> item.msg.startsWith(call)).count();
	}

	public static boolean gameGot(String call) {
		return gameCalls(call) > 0;
	}

	/** Waits for the game to receive a call that starts with the given text and returns its JSON argument. */
	public static String gameJson(String callStart, long timeoutMillis) {
		String[] found = new String[1];
		waitFor(() -> ShadowLog.getLogsForTag("libgame").stream().filter(item -> item.msg.startsWith(callStart))
				.reduce((first, second) -> second).map(item -> found[0] = item.msg).isPresent(), timeoutMillis);
		if (found[0] == null)
			throw new AssertionError("the game did not receive " + callStart + "...");
		return found[0].substring(found[0].indexOf('"') + 1, found[0].lastIndexOf('"'));
	}

	/** Lets the main looper and background work run for the given time. */
	public static void idle(long millis) {
		waitFor(() -> false, millis);
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public static ActivityController<SplashActivity> launch() {
		server();
		// A device's runtime has a default handler for uncaught exceptions, to which the app's own
		// handler passes them on; the device's ends the process, this one only prints them.
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		Context app = RuntimeEnvironment.getApplication();
		// An installed app is signed; the game activity reads its signature at start.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
	}

	/** Launches the app and follows the splash screen into the game activity, whose scene loads. */
	public static ActivityController<AppActivity> startGame() {
		return startGame(() -> {
		});
	}

	/**
	 * As startGame, with a step run once the splash screen has set up the build's platform, e.g. a
	 * test of another store's build sets SNSConfigManager.PLATFORM_CURRENT as that build has it.
	 */
	public static ActivityController<AppActivity> startGame(Runnable afterSplash) {
		SplashActivity splash = launch().get();
		afterSplash.run();
		if (!waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000))
			throw new AssertionError("the splash screen did not start the game");
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
		SNSGameHelper.getHelper().onGameLoadCompleted();
		idle(1500);
		return game;
	}
}

package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evsara.snsutils.SNSServerHelper;
import com.zallavik.puzzles.free.AppActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	private static boolean dialogShown(String title) {
		return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
				&& dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())));
	}

	/** Pause and resume reach the game; the background uploads the save; a return after 30 s re-checks the status. */
	@Test
	public void backgroundAndReturn() throws Exception {
		// A device has been up for a while; the app measures time away on the boot clock.
		ShadowSystemClock.advanceBy(1, TimeUnit.HOURS);
		ActivityController<AppActivity> game = GameTestSupport.startGame();
		StandInServer server = GameTestSupport.server();
		int saves = server.records("saves").size();

		game.pause().stop();
		GameTestSupport.idle(1000);
		assertEquals(1, GameTestSupport.gameCalls("pauseGame(true)"));
		assertTrue(GameTestSupport.waitFor(() -> server.records("saves").size() > saves, 10000));

		// the server now asks for an update; a return within 30 s does not ask the server
		server.remoteConfig.put("kForceUpdateVersionGoogle", "9.9").put("kForceUpdateLinkGoogle", "https://play.example/puzzles");
		long resumed = GameTestSupport.gameCalls("pauseGame(false)");
		game.restart().resume();
		GameTestSupport.idle(2000);
		assertEquals(resumed + 1, GameTestSupport.gameCalls("pauseGame(false)"));
		assertFalse(dialogShown("Update Required"));

		game.pause().stop();
		// away for minutes: the app sets the time away on the boot clock against the wall clock, which a
		// test JVM cannot move, so the margin over 30 s covers the real time the test itself takes
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		game.restart().resume();
		assertTrue(GameTestSupport.waitFor(() -> dialogShown("Update Required"), 10000));
	}

	/** The server's required version is compared number by number, so an app at 9.0 must update to 10.0. */
	@Test
	public void requiredVersionIsComparedNumberByNumber() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "9.0";
		StandInServer server = GameTestSupport.server();
		server.remoteConfig.put("kForceUpdateVersionGoogle", "10.0").put("kForceUpdateLinkGoogle", "https://play.example/puzzles");
		SplashActivity splash = GameTestSupport.launch().get();
		assertTrue(GameTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
		server.remoteConfig.remove("kForceUpdateVersionGoogle");
		assertTrue(SNSServerHelper.getHelper().checkForceUpdateOrBlock());
		assertTrue(GameTestSupport.waitFor(() -> dialogShown("Update Required"), 5000));
	}

	/**
	 * Back in the game asks to quit, in the words of res/raw/snslocalize; No keeps the game. Yes
	 * and Back on the splash end the process with System.exit, which would end this test's JVM.
	 */
	@Test
	public void backKeyAsksToQuit() {
		AppActivity game = GameTestSupport.startGame().get();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		GameTestSupport.idle(1000);
		assertTrue(dialogShown("System Message"));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit?", shadowOf(prompt).getMessage());
		assertEquals("Yes", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("No", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameTestSupport.idle(500);
		assertFalse(prompt.isShowing());
		assertFalse(game.isFinishing());
	}

	/** A reminder the game asks for becomes an alarm whose broadcast posts a notification that opens the splash. */
	@Test
	public void reminderOpensTheSplash() {
		AppActivity game = GameTestSupport.startGame().get();
		SNSGameHelper.getHelper().livesRefillNote(600);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long delay = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue(delay > 590000 && delay <= 600000);

		alarms.fireAlarm(alarm);
		GameTestSupport.idle(500);
		Notification notification = shadowOf((NotificationManager) game.getSystemService(NotificationManager.class)).getNotification(1000);
		assertEquals("Lives have been refilled. Come on! Let's play!", shadowOf(notification).getContentText());
		assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// the game can take back the reminders shown
		AlarmReceiver.cancelAllNotification(game);
		assertEquals(0, shadowOf((NotificationManager) game.getSystemService(NotificationManager.class)).size());
	}
}

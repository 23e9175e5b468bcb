/*
 * Checks crash reporting across two starts. A thread that throws an uncaught exception leaves
 * crash.log in the helper's report folder. After the game is torn down and started again, the log
 * is sent as a single crashReports record and deleted.
 */
package com.evsara.apphelper;

import static com.evsara.apphelper.GameTestSupport.server;
import static com.evsara.apphelper.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsara.snsutils.Base64;
import com.zallavik.puzzles.free.AppActivity;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/** An uncaught exception is logged by the app's handler, and the next start reports the log and deletes it. */
	@Test
	public void crashIsLoggedAndReportedAtTheNextStart() throws Exception {
		ActivityController<AppActivity> game = GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("board overflow");
		});
		crashing.start();
		// An uncaught exception's handler runs on the dying thread, so after join the log can be
		// checked at once.
		crashing.join();
		File log = new File(helper.getReportPath(), "crash.log");
		assertTrue(log.exists());

		game.pause().stop().destroy();
		GameTestSupport.startGame();
		// The report is sent in the background, so both the record and the file's removal are
		// polled for.
		assertTrue(waitFor(() -> server().records("crashReports").size() == 1 && !log.exists(), 10000));
		Map<String, String> report = server().records("crashReports").get(0);
		assertEquals(helper.getCurrentUserID(), report.get("UID"));
		String debugInfo = report.get("debugInfo");
		// The 12 skips the length of "stack trace:" itself; the rest of debugInfo is the trace in
		// Base64.
		String trace = new String(Base64.decode(debugInfo.substring(debugInfo.indexOf("stack trace:") + 12)), "UTF-8");
		assertTrue(trace.contains("java.lang.IllegalStateException: board overflow"));
	}
}

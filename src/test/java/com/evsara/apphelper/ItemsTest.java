/*
 * Checks that item tables and listed remote files are fetched at the first start and not again at
 * the next. The server holds a two-task table and one file. The test waits for the file to
 * download, compares its bytes and checks that both tasks reached the game. After a restart, the
 * server has still recorded only one item list request.
 */
package com.evsara.apphelper;

import static com.evsara.apphelper.GameTestSupport.server;
import static com.evsara.apphelper.GameTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallavik.puzzles.free.AppActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

	/** The item tables reach the game, the listed files download, and the next start loads nothing again. */
	@Test
	public void itemTablesAndRemoteFilesLoadOnce() throws Exception {
		StandInServer server = server();
		// a weekly task without durationHour runs the whole week
		server.putItemTable("item_tasklist", new JSONArray().put(new JSONObject().put("ID", "6").put("startTime", "2000-01-01")
				.put("endTime", "2099-12-31").put("subID", "all").put("periodType", "week")).put(new JSONObject().put("ID", "7")
				.put("startTime", "2000-01-01").put("endTime", "2099-12-31").put("subID", "all").put("durationHour", "0")), null);
		// Four bytes are enough to compare the download byte for byte.
		byte[] theme = { 'P', 'N', 'G', 1 };
		server.putItemFile("1", "theme1.png", 3, 1, theme);
		ActivityController<AppActivity> game = GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		assertTrue(waitFor(() -> helper.isRemoteFileExists("theme1.png"), 10000));
		assertArrayEquals(theme, Files.readAllBytes(new File(helper.getRemoteFilePath("theme1.png")).toPath()));
		// Only files the server lists are present on the device.
		assertFalse(helper.isRemoteFileExists("theme2.png"));
		// Task 7 has a durationHour of 0 and task 6 has none; each still reaches the game as a
		// mission call that begins with its id.
		assertTrue(ShadowLog.getLogsForTag("libgame").stream().anyMatch(log -> log.msg.startsWith("severToSetMissionByTag(7, ")));
		assertTrue(ShadowLog.getLogsForTag("libgame").stream().anyMatch(log -> log.msg.startsWith("severToSetMissionByTag(6, ")));

		game.pause().stop().destroy();
		GameTestSupport.startGame();
		// One itemLists record after two starts shows that the second start did not ask again.
		assertEquals(1, server.records("itemLists").size());
	}
}

package com.evsara.apphelper;

import static com.evsara.apphelper.GameTestSupport.server;
import static com.evsara.apphelper.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallavik.puzzles.free.AppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerStatusTest {

	/** Status check and config, save upload on leaving and download when the server's save is newer. */
	@Test
	public void statusConfigAndSaveGoThroughTheServer() throws Exception {
		StandInServer server = server();
		// A day ahead of the device clock, so a getCurrentTime within 60 s of it shows the time
		// comes from the server.
		long serverTime = System.currentTimeMillis() / 1000 + 86400;
		server.remoteConfig.put("serverTime", serverTime).put("kEventTheme", "winter");
		ActivityController<AppActivity> game = GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		String userID = helper.getCurrentUserID();
		assertFalse(userID.isEmpty());
		assertEquals("winter", helper.getConfigString("kEventTheme"));
		assertTrue(Math.abs(helper.getCurrentTime() - serverTime) < 60);
		String config = new String(Files.readAllBytes(new File(game.get().getFilesDir(), "config.dat").toPath()), "UTF-8");
		assertTrue(config.contains("\"userID\":\"" + userID + "\"") && config.contains("\"kEventTheme\":\"winter\"")
				&& config.contains("\"sessionKey\":"));

		// The player earns experience and leaves the game: the save goes to the server.
		helper.addGameResource(3, 40);
		// The resource change is polled for before leaving.
		assertTrue(waitFor(() -> helper.getGameResource(3) == 40, 2000));
		game.pause().stop();
		assertTrue(waitFor(() -> server.records("saves").size() == 1, 10000));
		Map<String, String> save = server.records("saves").get(0);
		assertEquals(userID, save.get("userID"));
		assertEquals("40", save.get("saveID"));
		assertTrue(save.get("saveData").contains("resource3\\\":40"));

		// The next start sends the stored user id.
		game.destroy();
		game = GameTestSupport.startGame();
		List<Map<String, String>> checks = server.records("statusChecks");
		// One status check per start so far.
		assertEquals(2, checks.size());
		assertEquals(userID, checks.get(1).get("userID"));
		assertEquals(userID, helper.getCurrentUserID());

		// After a reinstall the local save is gone; the start loads the newer one from the server.
		int uploaded = server.records("saves").size();
		game.pause().stop().destroy();
		assertTrue(waitFor(() -> server.records("saves").size() > uploaded, 10000));
		List<Map<String, String>> saves = server.records("saves");
		String newest = saves.get(saves.size() - 1).get("saveData");
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the "SNSGame" preferences and every file in the files directory stands for the
		// reinstall.
		app.getSharedPreferences("SNSGame", Context.MODE_PRIVATE).edit().clear().commit();
		for (File f : app.getFilesDir().listFiles())
			f.delete();
		GameTestSupport.startGame();
		assertEquals(newest, helper.loadSaveFileData());
	}
}

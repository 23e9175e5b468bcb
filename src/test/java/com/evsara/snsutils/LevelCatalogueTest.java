package com.evsara.snsutils;

import static com.evsara.apphelper.GameTestSupport.gameCalls;
import static com.evsara.apphelper.GameTestSupport.gameGot;
import static com.evsara.apphelper.GameTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsara.apphelper.GameTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** At start the level catalogue syncs with the level server, downloads the level files and tells the game. */
@RunWith(RobolectricTestRunner.class)
public class LevelCatalogueTest {

	@Test
	public void newLevelsAndTheirFilesReachTheGameAtStart() throws Exception {
		StandInServer server = GameTestSupport.server();
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 7 };
		server.addLevel(new JSONObject("{\"id\":\"7\",\"blockID\":\"3\",\"apiVer\":\"1\",\"subLevelCount\":\"1\","
				+ "\"unlockLevelCount\":\"0\",\"subLevel1\":\"7-1\",\"iPhone\":\"level7.png\",\"linkPath\":\"3/\"}"), image);
		// A level for a newer client is left out of the catalogue.
		server.addLevel(new JSONObject("{\"id\":\"8\",\"blockID\":\"3\",\"apiVer\":\"2\",\"subLevel1\":\"8-1\","
				+ "\"iPhone\":\"level8.png\",\"linkPath\":\"3/\"}"), image);
		GameTestSupport.startGame();

		assertTrue(gameGot("onLoadLevelComplete()"));
		BubbleServiceHelper catalogue = BubbleServiceHelper.getBubbleServiceHelper();
		assertEquals(1, catalogue.getLevelCount(3));
		JSONObject level = new JSONObject(catalogue.getLevelAtIndex(0, 3));
		assertEquals("7-1", level.getString("subLevel1"));
		assertTrue(catalogue.hasUnsupportLevels());
		File file = new File(catalogue.getLevelImagePath("level7.png"));
		assertTrue(waitFor(file::exists, 10000));
		assertArrayEquals(image, Files.readAllBytes(file.toPath()));
		// the files of the levels that the game ships come from the level server too
		File shipped = new File(catalogue.getLevelImagePath("level2.png"));
		assertTrue(waitFor(shipped::exists, 10000));
		assertArrayEquals(Files.readAllBytes(new File("stubs/levels/2/level2.png").toPath()), Files.readAllBytes(shipped.toPath()));

		// A later sync reaches the game too, and so does one that fails: it goes on with the local levels.
		long told = gameCalls("onLoadLevelComplete()");
		catalogue.startSyncWithServer("3");
		assertTrue(waitFor(() -> gameCalls("onLoadLevelComplete()") == told + 1, 10000));
		StandInServer.stop();
		catalogue.startSyncWithServer("3");
		assertTrue(waitFor(() -> gameCalls("onLoadLevelComplete()") == told + 2, 10000));

		// On a later start a damaged index.plist gives way to the levels that the game ships.
		BubbleServiceHelper.renewHelper();
		Files.write(new File(catalogue.stLocalSavePath, "index.plist").toPath(), "[{\"id\":".getBytes());
		BubbleServiceHelper.renewHelper();
		assertEquals(2, BubbleServiceHelper.getBubbleServiceHelper().getLevelCount(1));
	}
}

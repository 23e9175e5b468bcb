package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local save (save.dat) as the game writes and reloads it. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	@Test
	public void aHashFramedSaveReadsBackAndATamperedOneIsRefused() {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		helper.addGameResource(7, 5);
		GameTestSupport.idle(100);
		helper.saveGame();
		helper.addGameResource(7, 1);
		GameTestSupport.idle(100);
		helper.loadGameData();
		assertEquals(5, helper.getGameResource(7));

		String saved = helper.loadSaveFileData();
		String tampered = saved.replace("resource7\\\":5", "resource7\\\":500");
		assertNotEquals(saved, tampered);
		assertTrue(helper.importFromString(tampered));
		helper.loadGameData();
		assertEquals(5, helper.getGameResource(7));

		// a save string from the game gets its hash frame when written
		helper.saveGame("{\"extInfo\":{},\"data\":\"{\\\"resource7\\\":9}\"}");
		helper.loadGameData();
		assertEquals(9, helper.getGameResource(7));
	}
}

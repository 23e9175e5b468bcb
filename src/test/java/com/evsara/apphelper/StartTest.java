package com.evsara.apphelper;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToTheLoadedGameScene() {
		GameTestSupport.startGame();
		assertTrue(SNSGameHelper.getHelper().isGameLoaded());
	}
}

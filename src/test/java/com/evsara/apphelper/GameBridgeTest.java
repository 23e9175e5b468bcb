package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Values the game asks SNSGameHelper for, on a French phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
public class GameBridgeTest {

	@Test
	public void deviceTimeAndConfigValuesFollowTheDeviceTheServerAndTheManifest() throws Exception {
		ShadowBuild.setModel("Pixel 7");
		long serverTime = LocalDateTime.of(2031, 3, 4, 5, 6).atZone(ZoneId.systemDefault()).toEpochSecond();
		GameTestSupport.server().remoteConfig.put("serverTime", serverTime).put("kSubAppID", "7");
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();

		// this keyword's Google Play build follows the device locale
		assertEquals("fr_FR", helper.getLanguageCode());
		assertEquals("Pixel 7", helper.getDeviceModel());
		assertEquals(720, helper.getDeviceWidth());
		assertEquals(1280, helper.getDeviceHeight());
		// the game's clock is the server's
		assertEquals(310304, helper.getTodayDate());
		assertEquals(5, helper.getCurrentHour());
		// a date the game converts is in the clock's unit, seconds since 1970
		assertEquals(serverTime, helper.convertStringDateTo1970Sec("2031-03-04 05:06"));
		assertEquals("1.0", helper.getClientVersion());
		// the server's config wins over res/raw/snssystemconfig, which fills the rest
		assertEquals(7, helper.getConfigInt("kSubAppID"));
		assertEquals("puzzlesfree", helper.getConfigString("kTopAppID"));
		// Google Play's channel, and the manifest's meta-data
		assertEquals("20", helper.getGameConfigParam(2));
		assertEquals("toptetrisbattle", helper.getGameConfigParam(3));
		assertEquals("0", helper.getGameConfigParam(6));
		assertEquals(1, helper.getTopFarmCurAPIVersion());
		// this build has no video ad plugin to show the video button
		assertFalse(helper.videoBtnCanShow());
	}

	@Test
	public void localizedStringsComeFromSnslocalize() {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		// the file has English only: a French phone gets the English text
		assertEquals("Are you sure you want to quit?", helper.getLocalizedString("prompt_askexit"));
		// a missing key is its own text
		assertEquals("no_such_text", helper.getLocalizedString("no_such_text"));
	}

	@Test
	public void facebookPageActionStoresTodayUnderItsKey() {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		helper.fblike();
		GameTestSupport.idle(100);
		// the game reads it back to give the like reward once a day
		assertEquals(String.valueOf(helper.getTodayDate()), helper.getNSDefaultString("kFacebookLikeDate"));
	}
}

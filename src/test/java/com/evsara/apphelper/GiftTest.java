package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.evsara.snsutils.MD5Util;
import com.zallavik.puzzles.free.AppActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Gifts by code and by e-mail link, granted by the prize dialog's button. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	@Test
	public void giftCodeGrantsItsPrizeOnTheDialogButton() throws Exception {
		StandInServer server = GameTestSupport.server();
		server.giftCodes.put("SPRING-GIFT-2024-A", new JSONObject().put("coin", 100).put("items", "5:2").put("hint", "A spring gift for you"));
		GameTestSupport.startGame();

		// A code under 16 characters is refused on the spot
		claim("SPRING-GIFT");
		assertEquals("Invalid Code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		claim("SPRING-GIFT-2024-A");
		assertTrue(GameTestSupport.waitFor(() -> "You Receive A Bonus".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 5000));
		AlertDialog prize = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A spring gift for you", shadowOf(prize).getMessage());
		prize.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, GameTestSupport.gameCalls("addGameResourceNative(1, 100)"));
		assertEquals(1, GameTestSupport.gameCalls("addGameResourceNative(5, 2)"));
	}

	@Test
	public void emailLinkGiftReachesTheGame() throws Exception {
		GameTestSupport.server();
		SplashActivity splash = GameTestSupport.launch().get();
		// A friend's gift mail is opened as the game starts: the gift server sends the browser on to the game's
		// scheme, and that link opens the game activity (opened later, it would start the app over)
		HttpURLConnection mailLink = (HttpURLConnection) new URL(emailGiftLink("toptetrisbattle", "20001", 1, 50, "mail-1")).openConnection();
		mailLink.setInstanceFollowRedirects(false);
		assertEquals(302, mailLink.getResponseCode());
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mailLink.getHeaderField("Location")));
		assertTrue(GameTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
		Robolectric.buildActivity(AppActivity.class, link).setup();
		SNSGameHelper.getHelper().onGameLoadCompleted();

		SNSGameHelper.getHelper().showEmailLinkPrize();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		AlertDialog prize = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You Receive A Bonus", shadowOf(prize).getTitle());
		assertEquals("A gift from your friend", shadowOf(prize).getMessage());
		prize.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, GameTestSupport.gameCalls("addGameResourceNative(1, 50)"));
	}

	/** The link of a gift e-mail from player uid (type 1 coins, 3 exp, other an item id), signed as the gift server checks it. */
	private static String emailGiftLink(String scheme, String uid, int type, int count, String gid) throws Exception {
		String text = uid + "-" + type + "-" + count + "-" + gid;
		String gift = "http://gifts.example/gift?uid=" + uid + "&type=" + type + "&count=" + count + "&gid=" + gid
				+ "&sig=" + MD5Util.getMD5String(text + "-YOUR_GIFT_HASH_SALT").substring(0, 10);
		return "http://gifts.example/gm/email-gift.php?scheme=" + scheme + "&gift=" + URLEncoder.encode(gift, "UTF-8");
	}

	// The player types the code into the game's gift code prompt and claims it
	private static void claim(String code) {
		SNSGameHelper.getHelper().promptForGiftCode();
		ShadowLooper.idleMainLooper();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(code);
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}

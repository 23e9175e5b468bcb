package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSPromotionViewController;
import com.evsara.snsutils.TopNoticeHelper;
import com.zallavik.puzzles.free.AppActivity;
import com.zallavik.puzzles.free.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Notices and offers from the status reply and from the notice server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Test
	public void statusReplyBringsPrizePromptsAndNotices() throws Exception {
		StandInServer server = GameTestSupport.server();
		server.remoteConfig.put("gmPrize", new JSONObject().put("coin", 30).put("hint", "Thanks for playing with us").put("gid", "gm-1"));
		GameTestSupport.startGame();
		AlertDialog prize = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You Receive A Bonus", shadowOf(prize).getTitle());
		assertEquals("Thanks for playing with us", shadowOf(prize).getMessage());
		click(prize, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, GameTestSupport.gameCalls("addGameResourceNative(1, 30)"));

		// The next start: a newer version is online, and there are text and image notices
		server.remoteConfig.remove("gmPrize");
		server.remoteConfig.put("kAndroidOnlineVersion", "1.1");
		JSONObject seenInList = notice(9, 3).put("message", "Seen in the promotion list");
		JSONObject text = notice(7, 3).put("message", "Double coins all weekend!").put("prizeGold", 20);
		server.remoteConfig.put("noticeInfo", new JSONArray().put(seenInList).put(text).put(notice(8, 4)));
		server.files.put("/item_files/notice/8-GENERAL.png", png());
		AppActivity game = GameTestSupport.startGame().get();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Version Available", shadowOf(update).getTitle());
		click(update, AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=com.zallavik.puzzles.free", lastOpenedLink());

		// This game group shows notices at once, others list them in the promotion list: one seen there does not come back
		SNSPromotionViewController.getController().addNotice(seenInList);
		SNSGameHelper.getHelper().showPromotion();
		ShadowLooper.idleMainLooper();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("System Notice", shadowOf(notice).getTitle());
		assertEquals("Double coins all weekend!", shadowOf(notice).getMessage());
		click(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, GameTestSupport.gameCalls("addGameResourceNative(1, 20)"));

		// The image notice, loaded when the status reply came, shows on the overlay 10 s later
		String image = SNSConfigManager.getConfigManager().getNoticeImagePath() + "/8-GENERAL-2.png";
		assertTrue(GameTestSupport.waitFor(() -> new File(image).exists(), 5000));
		SNSGameHelper.getHelper().showPromotion();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		ViewGroup content = game.findViewById(android.R.id.content);
		ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		ViewGroup pictureAndClose = (ViewGroup) overlay.getChildAt(0);
		assertTrue(overlay.isShown());
		assertNotNull(((ImageView) pictureAndClose.getChildAt(0)).getDrawable());
		pictureAndClose.getChildAt(1).performClick();
		assertFalse(overlay.isShown());

		// Starts and calls are counted, and the eighth asks for a rating
		for (int i = 0; i < 5; i++) {
			assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
			SNSGameHelper.getHelper().showPromotion();
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Are you enjoying this game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void prizesWithoutAGiftIdAndTheUpdatePromptAllShow() throws Exception {
		StandInServer server = GameTestSupport.server();
		// One status reply brings a prize and a newer version: each dialog shows with its own content
		server.remoteConfig.remove("noticeInfo");
		server.remoteConfig.put("gmPrize", new JSONObject().put("coin", 30).put("hint", "Thanks for playing with us"))
				.put("kAndroidOnlineVersion", "1.1");
		GameTestSupport.startGame();
		List<AlertDialog> dialogs = shown("You Receive A Bonus", "New Version Available");
		assertEquals("Thanks for playing with us", shadowOf(dialogs.get(0)).getMessage());
		assertEquals("New Version Available", shadowOf(dialogs.get(1)).getTitle());
		click(dialogs.get(0), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, GameTestSupport.gameCalls("addGameResourceNative(1, 30)"));

		// A later prize without a gift id shows as well
		server.remoteConfig.put("gmPrize", new JSONObject().put("coin", 40).put("hint", "One more bonus for you"));
		GameTestSupport.startGame();
		AlertDialog prize = shown("You Receive A Bonus").get(0);
		assertEquals("One more bonus for you", shadowOf(prize).getMessage());
		click(prize, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, GameTestSupport.gameCalls("addGameResourceNative(1, 40)"));
		server.remoteConfig.remove("gmPrize");
		server.remoteConfig.remove("kAndroidOnlineVersion");
	}

	@Test
	public void topNoticesGrantOnceAndResyncOnResume() throws Exception {
		StandInServer server = GameTestSupport.server();
		// Top notices sync again on resume in the colorsweet build only: this test runs as that build
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("APP_KEYWORD", "colorsweet");
		server.addTopNotice(new JSONObject().put("id", "21").put("type", "3").put("ver", "1").put("picVer", "1")
				.put("coin", "0").put("gem", "3").put("url", "http://games.example/jewels"), png());
		ActivityController<AppActivity> game = GameTestSupport.startGame();
		assertTrue(GameTestSupport.waitFor(() -> TopNoticeHelper.helper().getCrossGameCount() == 1, 5000));

		// With only a cross game listed, the game's popup offer shows it; its gems come on the first click only
		for (int i = 0; i < 2; i++) {
			SNSGameHelper.getHelper().showPopupOffer();
			ShadowLooper.idleMainLooper();
			View picture = game.get().findViewById(R.id.popup_pic);
			assertTrue(picture.isShown());
			picture.performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(picture.isShown());
			assertEquals("http://games.example/jewels", lastOpenedLink());
		}
		assertEquals(1, GameTestSupport.gameCalls("addGameResourceNative(2, 3)"));

		// A text notice posted while the game runs reaches the player after a pause
		server.addTopNotice(new JSONObject().put("id", "22").put("type", "1").put("ver", "1").put("coin", "10")
				.put("gem", "0").put("url", "").put("content", "Server maintenance tonight"), null);
		game.pause().resume();
		assertTrue(GameTestSupport.waitFor(() -> TopNoticeHelper.helper().getNoticeCount() == 1, 5000));
		SNSGameHelper.getHelper().showNotices();
		ShadowLooper.idleMainLooper();
		TextView message = game.get().findViewById(R.id.sns_promp_content);
		assertTrue(message.isShown());
		assertEquals("Server maintenance tonight", message.getText().toString());
		game.get().findViewById(R.id.sns_notice_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(message.isShown());
		assertEquals(1, GameTestSupport.gameCalls("addGameResourceNative(1, 10)"));
	}

	// A status-reply notice for this platform (os 1), running now, for every country
	private static JSONObject notice(int id, int type) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		return new JSONObject().put("id", id).put("type", type).put("os", 1).put("noticeVer", 1).put("picVer", 2)
				.put("picExt", "png").put("country", "GENERAL").put("startTime", now - 3600).put("endTime", now + 86400);
	}

	// The alert dialogs showing now with one of these titles, in the order they were shown
	private static List<AlertDialog> shown(String... titles) {
		return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog && dialog.isShowing()
				&& Arrays.asList(titles).contains(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
				.map(dialog -> (AlertDialog) dialog).collect(Collectors.toList());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String lastOpenedLink() {
		String link = null;
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(next.getAction()))
				link = next.getDataString();
		}
		return link;
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}

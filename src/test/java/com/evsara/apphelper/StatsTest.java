package com.evsara.apphelper;

import static com.evsara.apphelper.GameTestSupport.server;
import static com.evsara.apphelper.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evsara.snsutils.AsyncHttpResponseHandlerExt;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSPushService;
import com.evsara.snsutils.SNSRemoteDataHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talrevan.TalreVanSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	/** The start runs the login statistics service, which reports the user and the app. */
	@Test
	public void loginStatServiceReportsTheUser() {
		GameTestSupport.startGame();
		// The host runs the service that the app started.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SNSPushService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1, as the system would for a first start.
		Robolectric.buildService(SNSPushService.class, started).create().startCommand(0, 1);
		// records("stats") holds every request to the stats pages, so the path filter picks the
		// login report out of them; the wait is bounded at 10000 ms.
		assertTrue(waitFor(() -> server().records("stats").stream().anyMatch(stat -> stat.get("path").equals("/api/statLogin.php")), 10000));
		Map<String, String> stat = server().records("stats").stream().filter(s -> s.get("path").equals("/api/statLogin.php")).findFirst().get();
		assertEquals(SNSGameHelper.getHelper().getCurrentUserID(), stat.get("uid"));
		assertEquals("PuzzlesAndroid", stat.get("appid"));
	}

	/** The service takes a restart without intent, runs one request at a time and leaves none to come once stopped. */
	@Test
	public void loginStatServiceRunsOneRequestAtATime() {
		GameTestSupport.startGame();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		// A second instance is built without an intent, so the test can feed its onStartCommand
		// any intent, including null.
		SNSPushService service = Robolectric.buildService(SNSPushService.class).create().get();
		// Later expectations are offsets from this count, since the start may already have
		// produced login records.
		long before = logins();
		// The system restarts the service after its process ended, with no intent.
		service.onStartCommand(null, 0, 1);
		service.onStartCommand(started, 0, 2);
		// Both conditions are needed: the login from the real intent must be counted, and a
		// reconnect alarm must exist before its saved intent can be read below.
		assertTrue(waitFor(() -> logins() == before + 1 && reconnectAlarm(app) != null, 10000));
		// The PendingIntent shadow returns the intent that the service would receive when the
		// alarm fires; the test replays it by hand.
		Intent reconnect = shadowOf(reconnectAlarm(app).operation).getSavedIntent();

		// The network comes up as the reconnect alarm fires: one request runs.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
		// Running the connectivity receiver before the alarm intent arrives makes both triggers
		// meet, and only one more login (before + 2) may result.
		ShadowLooper.idleMainLooper();
		service.onStartCommand(reconnect, 0, 3);
		GameTestSupport.idle(1000);
		assertEquals(before + 2, logins());

		// Stopped while a request runs: no reconnect stays scheduled.
		service.onStartCommand(reconnect, 0, 4);
		SNSPushService.actionStop(app);
		// actionStop queues a stop intent on the application shadow; the test delivers it to this
		// instance with start id 5 while the request from id 4 is still running.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 5);
		assertNull(reconnectAlarm(app));
	}

	// The service's requests (mac, appid, uid), not the status check's report to the same page
	private static long logins() {
		// Counts across every stats record held so far, so within a test the value can only grow.
		return server().records("stats").stream().filter(stat -> stat.get("path").equals("/api/statLogin.php") && stat.containsKey("mac")).count();
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent targets a service, or null if there is
	 * none; alarms without a PendingIntent are skipped.
	 */
	private static ShadowAlarmManager.ScheduledAlarm reconnectAlarm(Application app) {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
				.filter(alarm -> alarm.operation != null && shadowOf(alarm.operation).isServiceIntent()).findFirst().orElse(null);
	}

	/** Each report reaches the tracker with the app's signature (the tracker refuses any other). */
	@Test
	public void trackerReportsCarryTheirSignature() {
		StandInServer server = server();
		// The server accepts only reports signed with this key and secret pair; with any other
		// pair the count of five below would never be reached.
		server.trackerApps.put("puzzles-key", "puzzles-secret");
		TalreVanSDK.initialize(RuntimeEnvironment.getApplication(), "puzzles-key", "puzzles-secret");
		TalreVanSDK.reportOpen();
		TalreVanSDK.reportAction("level", "5");
		TalreVanSDK.reportInAppPurchase("USD", 1.99f);
		TalreVanSDK.reportAdView("admob");
		TalreVanSDK.reportOfferWall(0.5f, "offers");
		// Five calls give five records. byAction keys them by their action field, so a repeated
		// action would overwrite the earlier record.
		assertTrue(waitFor(() -> server.records("tracking").size() == 5, 10000));
		Map<String, Map<String, String>> byAction = new HashMap<String, Map<String, String>>();
		for (Map<String, String> report : server.records("tracking"))
			byAction.put(report.get("action"), report);
		assertTrue(byAction.containsKey("open"));
		assertEquals("5", byAction.get("action").get("value"));
		// Float amounts arrive with six decimal places: 1.99f as "1.990000" and 0.5f as
		// "0.500000".
		assertEquals("1.990000", byAction.get("in_app_purchase").get("amount"));
		assertEquals("admob", byAction.get("ad_view").get("ad_network"));
		assertEquals("0.500000", byAction.get("offer_wall").get("usd_amount"));
	}

	/**
	 * Lets a test pass any SNSRemoteDataHelper call as a lambda that receives the response
	 * handler; whatever send throws goes up to the test.
	 */
	interface RemoteCall {
		void send(AsyncHttpResponseHandler handler) throws Exception;
	}

	/**
	 * A one-slot array holds the body, because the anonymous handler can only capture effectively
	 * final locals. Only onSuccess fills the slot, so a call that fails leaves it null and the
	 * assertion fails after 10000 ms.
	 */
	private static JSONObject reply(RemoteCall call) throws Exception {
		String[] content = new String[1];
		call.send(new AsyncHttpResponseHandlerExt() {
			@Override
			public void onSuccess(String body) {
				content[0] = body;
			}
		});
		assertTrue(waitFor(() -> content[0] != null, 10000));
		return new JSONObject(content[0]);
	}

	/** An account is created, its data stored and read back, each request signed with the app key. */
	@Test
	public void remoteDataIsSignedWithTheAppKey() throws Exception {
		GameTestSupport.launch();
		// The server accepts requests for app "app7" only when they are signed with "app7-key".
		server().remoteDataApps.put("app7", "app7-key");
		SNSRemoteDataHelper helper = SNSRemoteDataHelper.getHelper();
		String url = SNSConfigManager.getConfigManager().getGameServerURL();
		String email = SNSRemoteDataHelper.kRemoteDataTypeEmail;
		JSONObject auth = reply(h -> helper.createRemoteDataAuth("player@example.com", email, null, "app7-key", "app7", url, false, h));
		assertEquals(0, auth.getInt("code"));
		// The token from the new account is passed to the update and to the read, so both calls
		// must follow the auth call.
		String token = auth.getString("token");
		JSONObject update = reply(h -> helper.updateRemoteData(token, "{\"level\":12}", "app7-key", null, null, url, h));
		assertEquals(0, update.getInt("code"));
		JSONObject data = reply(h -> helper.getRemoteData(token, null, "app7-key", null, null, null, url, h));
		assertEquals("{\"level\":12}", data.getString("data"));
		// The read returns the same cas value that the update reported.
		assertEquals(update.getString("cas"), data.getString("cas"));

		// The same auth request signed with a wrong key comes back with the signature error code
		// instead of 0.
		JSONObject refused = reply(h -> helper.createRemoteDataAuth("player@example.com", email, null, "wrong-key", "app7", url, false, h));
		assertEquals(SNSRemoteDataHelper.kRemoteDataRequestErrSig, refused.getInt("code"));
	}
}

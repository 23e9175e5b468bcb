// Stand-in for the game's servers: one HTTP/HTTPS server on 127.0.0.1 that answers every endpoint the app calls, from the request and from what it stored.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on 127.0.0.1 port 80 (the fixed host names of the code, sent here by the hosts file),
 * 443 (the https names) and the game port (hosts given by config as 127.0.0.1:port). Requests are
 * told apart by Host header and path. Tests seed what an operator would (the public fields and
 * add/put methods) and read what clients sent through records(kind).
 */
public class StandInServer implements HttpHandler {
	public static final String PASSWORD = "changeit";
	private static final byte[] FRIEND_KEY_CN = "DESKEYCN".getBytes();
	private static final byte[] FRIEND_KEY_KR = "DESKEYKR".getBytes();
	private static final byte[] MAXIS_KEY = "CHANGEME".getBytes();
	private static StandInServer running = null;

	public final int gamePort;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	// Set by an operator (tests): merged into each status reply (noticeInfo, gmPrize, online versions, ...)
	public final JSONObject remoteConfig = new JSONObject();
	// mail.php entries: id, subject, body, attach, start_at, expire_at, optional uid
	public final JSONArray mails = new JSONArray();
	// promotion.php entries: id, name, is_hot, is_new, ver, white_list, type, bonus, rawdata, start_at, expire_at, orderid
	public final JSONArray activities = new JSONArray();
	// gift code -> prize (coin, leaf, exp, level, hint, items)
	public final Map<String, JSONObject> giftCodes = new HashMap<String, JSONObject>();
	// tracking app key -> secret; remote data app id -> app key
	public final Map<String, String> trackerApps = new HashMap<String, String>();
	public final Map<String, String> remoteDataApps = new HashMap<String, String>();
	// GET path -> content (item files, notice images, level files)
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	// Set by tests only: answers paySendAndroid.php in place of "not verified"
	public volatile Function<Map<String, String>, JSONObject> orderCheck = null;
	// Set by tests only: script name (e.g. "smash.php") -> the reply it gives once in place of its own
	public final Map<String, JSONObject> replies = new HashMap<String, JSONObject>();

	private final Map<String, List<Map<String, String>>> records = new HashMap<String, List<Map<String, String>>>();
	private final JSONObject users = new JSONObject();
	private int nextUserID = 10001;
	private int itemVer = 0;
	private final JSONObject itemTables = new JSONObject();
	private final JSONArray itemRemoteFiles = new JSONArray();
	private final JSONArray topNotices = new JSONArray();
	private final JSONArray levels = new JSONArray();
	private final JSONObject friends = new JSONObject();
	private final JSONObject smash = new JSONObject();
	private final JSONObject helpRequests = new JSONObject();
	private final JSONObject groupBuys = new JSONObject();
	private final JSONObject assists = new JSONObject();
	private final JSONObject shares = new JSONObject();
	private final JSONObject maxisAccounts = new JSONObject();
	private final JSONObject accounts = new JSONObject();
	private final JSONObject tokens = new JSONObject();

	/** Starts the one server of this JVM, game port from -Dstubs.server.port (default 80). */
	public static StandInServer start() throws Exception {
		return start(Integer.getInteger("stubs.server.port", 80));
	}

	public static synchronized StandInServer start(int gamePort) throws Exception {
		if (running == null) {
			StandInServer server = new StandInServer(gamePort);
			server.listen();
			running = server;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			for (HttpServer s : running.servers)
				s.stop(0);
			running = null;
		}
	}

	public StandInServer(int gamePort) {
		this.gamePort = gamePort;
	}

	private void listen() throws Exception {
		// The files of the levels that the game ships (res/raw/topbubbleinfo): plain placeholders
		for (File dir : new File("stubs/levels").listFiles())
			for (File file : dir.listFiles())
				files.put("/static/upload/level/" + dir.getName() + "/" + file.getName(), Files.readAllBytes(file.toPath()));
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		servers.add(HttpServer.create(new InetSocketAddress(loopback, 80), 0));
		if (gamePort != 80)
			servers.add(HttpServer.create(new InetSocketAddress(loopback, gamePort), 0));
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.server.keystore", "target/stub-server.p12"))) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servers.add(https);
		for (HttpServer s : servers) {
			s.createContext("/", this);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
	}

	/** What clients sent, by kind: saves, orders, crashReports, noticeReports, stats, tracking, feedback, errorMessages, giftClaims. */
	public synchronized List<Map<String, String>> records(String kind) {
		List<Map<String, String>> list = records.get(kind);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	public synchronized void putItemTable(String name, JSONArray rows, JSONArray fields) throws JSONException {
		itemTables.put(name, rows);
		if (fields != null)
			itemTables.put(name + "_fields", fields);
		itemVer++;
	}

	/** Lists a remote file (machine id, file and format versions) in getItemList.php and serves it under /item_files/general/. */
	public synchronized void putItemFile(String id, String name, int version, int formatVer, byte[] data) throws JSONException {
		itemRemoteFiles.put(new JSONObject().put("ID", id).put("RemoteFile", name).put("RemoteFileVer", String.valueOf(version))
				.put("FormatVer", String.valueOf(formatVer)));
		files.put("/item_files/general/" + name, data);
		itemVer++;
	}

	/** A top notice (id, type, ver, picVer, coin, gem, url); its image is served under imgRoot. */
	public synchronized void addTopNotice(JSONObject rec, byte[] image) throws JSONException {
		topNotices.put(rec);
		if (image != null)
			files.put("/notice_img/" + rec.optString("picVer") + "/" + rec.optString("id") + "_general_hd.png", image);
	}

	/** A level (id, blockID, apiVer, iPhone, linkPath, ...); its image is served under /static/upload/level/. */
	public synchronized void addLevel(JSONObject level, byte[] image) throws JSONException {
		if (!level.has("etime"))
			level.put("etime", String.valueOf(now()));
		levels.put(level);
		files.put("/static/upload/level/" + level.optString("linkPath") + level.optString("iPhone"), image);
	}

	public synchronized void replyToFeedback(String id, int gold, int gem, String text) {
		for (Map<String, String> f : records("feedback")) {
			if (f.get("id").equals(id)) {
				f.put("replyGold", String.valueOf(gold));
				f.put("replyGem", String.valueOf(gem));
				f.put("replyText", text);
			}
		}
	}

	/** The carrier charged an SMS purchase ("type itemID uid"); only tests call this. */
	public synchronized void chargeMaxis(String uid, String smsText, int coin, int gem) throws JSONException {
		JSONObject account = maxisAccounts.optJSONObject(uid);
		if (account == null)
			maxisAccounts.put(uid, account = new JSONObject().put("coin", 0).put("gem", 0).put("keys", new JSONArray()));
		account.put("coin", account.optInt("coin") + coin).put("gem", account.optInt("gem") + gem);
		account.getJSONArray("keys").put(smsText);
	}

	private static class Status extends RuntimeException {
		final int code;

		Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	@Override
	public void handle(HttpExchange ex) {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host;
			Object reply;
			synchronized (this) {
				reply = dispatch(host, ex.getRequestURI().getPath(), params(ex), ex);
			}
			if (reply == null)
				throw new Status(404, "not found");
			if (reply instanceof byte[]) {
				type = "application/octet-stream";
				out = (byte[]) reply;
			} else {
				if (reply instanceof String)
					type = "text/plain; charset=utf-8";
				out = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = e instanceof Status ? ((Status) e).code : 400;
			type = "text/plain; charset=utf-8";
			out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			// the client went away
		}
		ex.close();
	}

	private Object dispatch(String hostPort, String path, Map<String, String> p, HttpExchange ex) throws Exception {
		if (ex.getRequestMethod().equals("GET") && files.containsKey(path))
			return files.get(path);
		switch (hostPort.replaceFirst(":\\d+$", "")) {
		case "api.tracker.example":
			return tracking(path.substring(path.lastIndexOf('/') + 1), p);
		case "cnweb.example":
			return friends(path, p, FRIEND_KEY_CN, false);
		case "krserver.example":
			return path.startsWith("/kr/") ? friends(path.substring(3), p, FRIEND_KEY_KR, true) : null;
		case "billing.example":
			return path.equals("/mo/charge") ? maxisCharge(p) : null;
		case "gifts.example":
			return path.equals("/gm/email-gift.php") ? emailGift(p, ex) : null;
		}
		if (path.endsWith("/level/sync"))
			return levelSync(p);
		if (path.endsWith("/auth/create"))
			return authCreate(p);
		if (path.endsWith("/data/update") || path.endsWith("/data/get"))
			return remoteData(path.endsWith("/data/get"), p);
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (replies.containsKey(name))
			return replies.remove(name);
		switch (name) {
		case "getStatus3.php":
			return status(hostPort, p);
		case "syncSave2.php":
			return syncSave(p);
		case "paySendAndroid.php":
			record("orders", p);
			if (orderCheck != null)
				return orderCheck.apply(p);
			return new JSONObject().put("success", -1).put("message", "order not verified");
		case "getItemList.php":
			record("itemLists", p);
			JSONObject items = new JSONObject().put("itemVer", itemVer);
			if (!String.valueOf(itemVer).equals(p.get("itemVer"))) {
				for (String key : keys(itemTables))
					items.put(key, itemTables.get(key));
				items.put("item_remotefiles", itemRemoteFiles);
			}
			return items;
		case "errorReport.php":
			record("crashReports", p);
			return ok();
		case "noticeReport.php":
			record("noticeReports", p);
			return ok();
		case "postError.php":
			record("errorMessages", p);
			return ok();
		case "statLogin.php":
		case "statPayment.php":
		case "statFinishLevel.php":
		case "statUnlockEpisode.php":
			record("stats", p).put("path", path);
			return ok();
		case "syncNotice.php":
			return syncNotice(hostPort, p);
		case "postAdvise.php":
			Map<String, String> feedback = record("feedback", p);
			feedback.put("id", String.valueOf(records.get("feedback").size()));
			return new JSONObject().put("success", "1").put("id", feedback.get("id"));
		case "queryAdvise.php":
			return queryAdvise(p);
		case "mail.php":
			return mail(p);
		case "smash.php":
		case "smash_copy.php":
			return smash(name, p);
		case "bakery_help.php":
			return bakeryHelp(p);
		case "bakery_buy.php":
			return bakeryBuy(p);
		case "bakery_assit.php":
			return bakeryAssist(p);
		case "bakery_share.php":
			return bakeryShare(p);
		case "promotion.php":
			return promotion();
		case "get-gift2.php":
			return getGift(p);
		}
		return null;
	}

	// ---- game server

	private JSONObject status(String hostPort, Map<String, String> p) throws Exception {
		record("statusChecks", p);
		String userID = p.get("userID");
		String device = p.get("hmac") + "|" + p.get("udid");
		if (userID == null || !users.has(userID)) {
			userID = null;
			for (String id : keys(users)) {
				if (users.getJSONObject(id).getString("device").equals(device))
					userID = id;
			}
		}
		if (userID == null) {
			userID = String.valueOf(nextUserID++);
			users.put(userID, new JSONObject().put("device", device));
		}
		// a session stays valid across status checks, so an upload sent just before one still counts
		String sessionKey = users.getJSONObject(userID).optString("sessionKey");
		if (sessionKey.isEmpty()) {
			sessionKey = newKey();
			users.getJSONObject(userID).put("sessionKey", sessionKey);
		}
		Map<String, String> save = newestSave(userID);
		String stat = "http://" + hostPort + "/stat/";
		JSONObject reply = new JSONObject().put("userID", userID).put("sessionKey", sessionKey)
				.put("serverTime", now()).put("saveID", save == null ? 0 : toInt(save.get("saveID"))).put("itemVer", itemVer)
				.put("loadSave", 0).put("kTopStatLinkRoot", stat)
				.put("kTopStatLinkLogin", stat + "statLogin.php").put("kTopStatLinkPayment", stat + "statPayment.php");
		for (String key : keys(remoteConfig))
			reply.put(key, remoteConfig.get(key));
		return reply;
	}

	private JSONObject syncSave(Map<String, String> p) throws Exception {
		String userID = null;
		for (String id : keys(users)) {
			if (users.getJSONObject(id).optString("sessionKey").equals(p.get("sessionKey")))
				userID = id;
		}
		if (userID == null)
			return new JSONObject().put("success", 0).put("error", "invalid session key");
		if ("load".equals(p.get("action"))) {
			Map<String, String> save = newestSave(userID);
			if (save == null)
				return new JSONObject().put("success", 0).put("error", "no save");
			return new JSONObject().put("success", 1).put("saveID", toInt(save.get("saveID")))
					.put("saveInfo", save.get("saveInfo")).put("saveData", save.get("saveData"))
					.put("level", save.get("level")).put("time", save.get("time"));
		}
		String saveData = saveDataOf(p.get("saveInfo"));
		if (saveData == null || toInt(p.get("saveID")) < 0)
			return new JSONObject().put("success", 0).put("error", "invalid save");
		Map<String, String> save = record("saves", p);
		save.put("userID", userID);
		save.put("saveData", saveData);
		return new JSONObject().put("success", 1).put("saveID", toInt(p.get("saveID")));
	}

	private Map<String, String> newestSave(String userID) {
		Map<String, String> newest = null;
		for (Map<String, String> save : records("saves")) {
			if (save.get("userID").equals(userID))
				newest = save;
		}
		return newest;
	}

	/** "|SNSUserInfo|len|info|SAVEDATA|len|data" -> data, or null when the frame does not add up. */
	private static String saveDataOf(String info) {
		if (info == null || !info.startsWith("|SNSUserInfo|"))
			return null;
		int at = "|SNSUserInfo|".length();
		int bar = info.indexOf('|', at);
		int end = bar + 1 + toInt(info.substring(at, Math.max(at, bar)));
		if (bar < 0 || end > info.length() || !info.startsWith("|SAVEDATA|", end))
			return null;
		at = end + "|SAVEDATA|".length();
		bar = info.indexOf('|', at);
		if (bar < 0 || info.length() - bar - 1 != toInt(info.substring(at, bar)))
			return null;
		return info.substring(bar + 1);
	}

	private JSONObject syncNotice(String hostPort, Map<String, String> p) throws Exception {
		int known = toInt(p.get("noticeVer"));
		JSONArray recs = new JSONArray();
		for (int i = known; i < topNotices.length(); i++)
			recs.put(topNotices.get(i));
		return new JSONObject().put("success", 1).put("recs", recs).put("noticeVer", String.valueOf(topNotices.length()))
				.put("imgRoot", "http://" + hostPort + "/notice_img/");
	}

	private JSONObject queryAdvise(Map<String, String> p) throws Exception {
		String wanted = "," + p.get("adviseID") + ",";
		JSONArray list = new JSONArray();
		for (Map<String, String> f : records("feedback")) {
			if (!f.get("userID").equals(p.get("userID")) || !f.get("gameID").equals(p.get("gameID")))
				continue;
			if (!wanted.equals(",,") && !wanted.contains("," + f.get("id") + ","))
				continue;
			JSONObject item = new JSONObject().put("id", f.get("id")).put("message", f.get("message"));
			if (f.containsKey("replyText"))
				item.put("reply", new JSONObject().put("gold", toInt(f.get("replyGold"))).put("gem", toInt(f.get("replyGem")))
						.put("text", f.get("replyText")));
			list.put(item);
		}
		return new JSONObject().put("success", 1).put("list", list);
	}

	private JSONObject mail(Map<String, String> p) throws Exception {
		int cursor = toInt(p.get("cursor"));
		int last = cursor;
		JSONArray list = new JSONArray();
		for (int i = 0; i < mails.length(); i++) {
			JSONObject m = mails.getJSONObject(i);
			int id = m.optInt("id");
			long expire = m.optLong("expire_at");
			if (id <= cursor || m.optLong("start_at") > now() || (expire > 0 && expire < now())
					|| (m.has("uid") && !m.optString("uid").equals(p.get("uid"))))
				continue;
			JSONObject item = new JSONObject();
			for (String key : new String[] { "id", "subject", "body", "attach", "start_at", "expire_at" })
				item.put(key, m.optString(key));
			list.put(item);
			last = Math.max(last, id);
		}
		return new JSONObject().put("cursor", String.valueOf(last)).put("list", list);
	}

	private JSONObject smash(String game, Map<String, String> p) throws Exception {
		JSONObject lists = smash.optJSONObject(game);
		if (lists == null)
			smash.put(game, lists = new JSONObject().put("smashRewardList", new JSONArray()).put("bestData", new JSONArray()));
		if ("sync".equals(p.get("action"))) {
			JSONObject reward = new JSONObject().put("itemID", p.get("itemID")).put("itemNum", toInt(p.get("itemNum")))
					.put("data", p.get("data")).put("cdate", now());
			lists.put("smashRewardList", latest(lists.getJSONArray("smashRewardList").put(reward)));
			if ("1".equals(p.get("isBestReward")))
				lists.put("bestData", latest(lists.getJSONArray("bestData").put(reward)));
		}
		return lists;
	}

	private static JSONArray latest(JSONArray list) throws JSONException {
		JSONArray last = new JSONArray();
		for (int i = Math.max(0, list.length() - 20); i < list.length(); i++)
			last.put(list.get(i));
		return last;
	}

	private JSONObject bakeryHelp(Map<String, String> p) throws Exception {
		String action = p.get("action");
		if ("request".equals(action)) {
			helpRequests.put(p.get("saveID") + ":" + p.get("helpIndex"), new JSONObject().put("itemID", p.get("itemID"))
					.put("itemCount", p.get("itemCount")).put("endTime", toInt(p.get("endTime"))));
			return new JSONObject().put("res", 0);
		}
		if ("help".equals(action)) {
			JSONObject request = helpRequests.optJSONObject(p.get("tarSaveID") + ":" + p.get("helpIndex"));
			if (request == null || request.getInt("endTime") < now() || p.get("tarSaveID").equals(p.get("curSaveID")))
				return new JSONObject().put("res", 1);
			if (request.has("helpSaveID"))
				return new JSONObject().put("res", 2);
			request.put("helpSaveID", p.get("curSaveID")).put("helpIconID", p.get("iconID")).put("name", p.get("name"));
			return new JSONObject().put("res", 0);
		}
		JSONArray helpDatas = new JSONArray();
		for (String index : p.get("helpIndexs").split(",")) {
			JSONObject request = helpRequests.optJSONObject(p.get("saveID") + ":" + index);
			if (request != null && request.has("helpSaveID"))
				helpDatas.put(new JSONObject().put("helpIndex", index).put("helpSaveID", request.get("helpSaveID"))
						.put("helpIconID", request.get("helpIconID")).put("itemID", request.get("itemID"))
						.put("itemCount", request.get("itemCount")));
		}
		return new JSONObject().put("res", 0).put("helpDatas", helpDatas);
	}

	private JSONObject bakeryBuy(Map<String, String> p) throws Exception {
		if ("buy".equals(p.get("action"))) {
			int num = groupBuys.optInt(p.get("index")) + toInt(p.get("count"));
			groupBuys.put(p.get("index"), num);
			return new JSONObject().put("res", 0).put("num", num);
		}
		JSONArray list = new JSONArray();
		for (String index : p.get("indexs").split(","))
			list.put(new JSONObject().put("index", index).put("num", groupBuys.optInt(index)));
		return new JSONObject().put("list", list);
	}

	private Object bakeryAssist(Map<String, String> p) throws Exception {
		if ("create".equals(p.get("action"))) {
			String uuid = newKey();
			JSONObject assist = new JSONObject().put("uuid", uuid);
			for (String key : new String[] { "uid", "type", "count", "name", "nick", "hour" })
				assist.put(key, p.get(key));
			assists.put(uuid, assist.put("expire_at", now() + toInt(p.get("expire"))));
			return uuid;
		}
		JSONObject assist = assists.optJSONObject(p.get("uuid"));
		return assist == null ? null : new JSONObject(assist.toString()).put("now", now());
	}

	private JSONObject bakeryShare(Map<String, String> p) throws Exception {
		if ("sync".equals(p.get("action"))) {
			JSONObject share = shares.optJSONObject(p.get("uid"));
			if (share == null || share.getLong("expire_at") < now())
				shares.put(p.get("uid"), share = new JSONObject().put("uuid", newKey()).put("marked_at", 0)
						.put("expire_at", now() + toInt(p.get("expire"))).put("clicks", new JSONArray()));
			share.put("piece", p.get("piece"));
			int total = share.getJSONArray("clicks").length();
			return new JSONObject().put("uuid", share.get("uuid")).put("piece", share.get("piece")).put("now", now())
					.put("expire_at", share.get("expire_at")).put("marked_at", share.get("marked_at"))
					.put("total", String.valueOf(total)).put("pool", String.valueOf(Math.max(0, share.optInt("piece") - total)));
		}
		for (String owner : keys(shares)) {
			JSONObject share = shares.getJSONObject(owner);
			if (!share.getString("uuid").equals(p.get("uuid")))
				continue;
			JSONArray clicks = share.getJSONArray("clicks");
			String result = "ok";
			if (share.getLong("expire_at") < now())
				result = "expired";
			else if (owner.equals(p.get("uid")) || clicks.toString().contains("\"" + p.get("uid") + "\""))
				result = "repeat";
			else if (clicks.length() >= share.optInt("piece"))
				result = "empty";
			if (!result.equals("ok"))
				return new JSONObject().put("result", result).put("affected", 0);
			clicks.put(p.get("uid"));
			share.put("marked_at", now());
			return new JSONObject().put("result", result).put("affected", 1);
		}
		return new JSONObject().put("result", "expired").put("affected", 0);
	}

	private JSONObject promotion() throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < activities.length(); i++) {
			JSONObject a = activities.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String key : new String[] { "id", "name", "is_hot", "is_new", "ver", "white_list", "type", "bonus",
					"rawdata", "start_at", "expire_at", "orderid" })
				item.put(key, a.optString(key));
			int status = a.optLong("start_at") > now() ? 0 : (a.optLong("expire_at") > 0 && a.optLong("expire_at") < now()) ? 2 : 1;
			list.put(item.put("status", String.valueOf(status)));
		}
		return new JSONObject().put("list", list);
	}

	private JSONObject getGift(Map<String, String> p) throws Exception {
		JSONObject reply = new JSONObject().put("userID", p.get("uid"));
		JSONObject prize = giftCodes.get(p.get("gid"));
		for (Map<String, String> claim : records("giftClaims")) {
			if (claim.get("gid").equals(p.get("gid")) && claim.get("uid").equals(p.get("uid")))
				prize = null;
		}
		if (prize == null)
			return reply.put("success", 0).put("error", "invalid or used gift code");
		record("giftClaims", p);
		return reply.put("success", 1).put("gift", new JSONObject(prize.toString()).put("gid", p.get("gid")).toString());
	}

	/** The e-mail gift link: checks its sig and sends the browser on to the game's scheme with a signed gift. */
	private Object emailGift(Map<String, String> p, HttpExchange ex) throws Exception {
		String gift = p.get("gift");
		Map<String, String> g = parseQuery(gift.substring(gift.indexOf('?') + 1).replace("&amp;", "&"));
		String text = g.get("uid") + "-" + g.get("type") + "-" + g.get("count") + "-" + g.get("gid");
		if (!hex(digest("MD5", text + "-YOUR_GIFT_HASH_SALT")).substring(0, 10).equalsIgnoreCase(g.get("sig")))
			throw new Status(403, "invalid gift link");
		String json = new JSONObject().put("from_uid", g.get("uid")).put("type", toInt(g.get("type")))
				.put("count", g.get("count")).put("gid", g.get("gid")).put("hint", "A gift from your friend").toString();
		String sig = hex(digest("MD5", hex(digest("MD5", json)) + "-sdf28s070etrw3470"));
		String location = p.get("scheme") + "://emailgift?gift=" + URLEncoder.encode(json, "UTF-8") + "&sig=" + sig;
		ex.getResponseHeaders().set("Location", location);
		throw new Status(302, location);
	}

	private Object levelSync(Map<String, String> p) throws Exception {
		String hash = hex(digest("SHA-1", p.get("time") + "-YOUR_HASH_SALT-" + p.get("hmac") + "-" + p.get("levels")));
		if (!hash.equals(p.get("hash")))
			return "Invalid request signature";
		String blocks = "," + p.get("bid") + ",";
		JSONArray list = new JSONArray();
		for (int i = 0; i < levels.length(); i++) {
			JSONObject level = levels.getJSONObject(i);
			if (blocks.contains("," + Math.max(1, level.optInt("blockID")) + ","))
				list.put(level);
		}
		return list;
	}

	// ---- tracking, remote data

	private JSONObject tracking(String action, Map<String, String> p) throws Exception {
		String key = p.get("app_key");
		String secret = trackerApps.get(key);
		if (secret == null || !hex(digest("SHA-1", key + ":" + p.get("android_id") + ":" + secret)).equals(p.get("signature")))
			throw new Status(403, "invalid signature");
		record("tracking", p).put("action", action);
		return ok();
	}

	private JSONObject authCreate(Map<String, String> p) throws Exception {
		String appKey = remoteDataApps.get(p.get("app_id"));
		if (appKey == null)
			return new JSONObject().put("code", 404);
		if (!signed(p, appKey))
			return new JSONObject().put("code", 400);
		String name = p.get("type") + ":" + p.get("uuid");
		JSONObject account = accounts.optJSONObject(name);
		if (account == null) {
			accounts.put(name, account = new JSONObject().put("id", String.valueOf(accounts.length() + 1))
					.put("app_id", p.get("app_id")).put("data", new JSONObject()));
			if (p.containsKey("password"))
				account.put("password", p.get("password"));
		} else if (account.has("password") && !p.containsKey("password")) {
			return new JSONObject().put("code", 1003);
		} else if (account.has("password") && !account.getString("password").equals(p.get("password"))) {
			return new JSONObject().put("code", 1001);
		}
		String token = newKey();
		tokens.put(token, name);
		return new JSONObject().put("code", 0).put("token", token).put("uid", account.get("id"));
	}

	private JSONObject remoteData(boolean get, Map<String, String> p) throws Exception {
		String name = tokens.optString(p.get("token"), null);
		if (name == null)
			return new JSONObject().put("code", 401);
		JSONObject account = accounts.getJSONObject(name);
		if (!signed(p, remoteDataApps.get(account.getString("app_id"))))
			return new JSONObject().put("code", 400);
		String key = p.containsKey("key") ? p.get("key") : "default";
		if (get) {
			if (p.containsKey("uuid"))
				account = accounts.optJSONObject((p.containsKey("type") ? p.get("type") : name.split(":")[0]) + ":" + p.get("uuid"));
			else if (p.containsKey("uid"))
				account = null;
			for (String other : keys(accounts)) {
				if (p.containsKey("uid") && !p.containsKey("uuid") && accounts.getJSONObject(other).getString("id").equals(p.get("uid")))
					account = accounts.getJSONObject(other);
			}
			if (account == null)
				return new JSONObject().put("code", 1);
			JSONObject entry = account.getJSONObject("data").optJSONObject(key);
			return new JSONObject().put("code", 0).put("data", entry == null ? "" : entry.getString("data"))
					.put("cas", entry == null ? "0" : entry.getString("cas"));
		}
		JSONObject entry = account.getJSONObject("data").optJSONObject(key);
		if (entry != null && p.containsKey("cas") && !entry.getString("cas").equals(p.get("cas")))
			return new JSONObject().put("code", 1002);
		String cas = String.valueOf(entry == null ? 1 : Integer.parseInt(entry.getString("cas")) + 1);
		account.getJSONObject("data").put(key, new JSONObject().put("data", p.get("data")).put("cas", cas));
		return new JSONObject().put("code", 0).put("cas", cas);
	}

	/** HMAC-MD5 with the app key over the values sorted by name, as SNSRemoteDataHelper signs them. */
	private static boolean signed(Map<String, String> p, String appKey) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(appKey.getBytes(), "HmacMD5"));
		for (String key : new TreeSet<String>(p.keySet())) {
			if (!key.equals("sig"))
				mac.update(p.get(key).getBytes());
		}
		return hex(mac.doFinal()).equalsIgnoreCase(p.get("sig"));
	}

	// ---- friends (cn and kr: DES-CBC, zlib past 2048 chars, Base64)

	private JSONObject friends(String path, Map<String, String> p, byte[] key, boolean kr) throws Exception {
		JSONObject req = new JSONObject(new String(unpack(p.get("data"), "1".equals(p.get("usezip")), key), StandardCharsets.UTF_8));
		String uid = req.getString("uid");
		JSONObject me = friend(uid);
		JSONObject out = new JSONObject().put("result", 0);
		switch (path) {
		case "/info/sync/":
			me.put("name", req.optString("name")).put("icon", req.optString("icon"));
			break;
		case "/archive/sync":
			me.put("gamedata", req.getString("gamedata"));
			break;
		case "/archive/get":
			out.put("gamedata", me.optString("gamedata"));
			break;
		case "/archive/delete":
			me.remove("gamedata");
			break;
		case "/archive/syncone":
			JSONObject best = me.getJSONObject("scores").optJSONObject(req.getString("key"));
			if (best == null || best.getInt("highscore") < req.getInt("highscore") || best.getInt("stars") < req.getInt("stars"))
				me.getJSONObject("scores").put(req.getString("key"), new JSONObject().put("stars", req.getInt("stars"))
						.put("highscore", req.getInt("highscore")));
			break;
		case "/friend/add/":
			String target = req.getString("target");
			if (!target.equals(uid) && !me.getJSONArray("friends").toString().contains("\"" + target + "\"")) {
				me.getJSONArray("friends").put(target);
				friend(target).getJSONArray("friends").put(uid);
			}
			break;
		case "/archive/friends":
		case "/archive/friends_detail":
			String ids = kr ? req.optString("friends") : me.getJSONArray("friends").join(",").replace("\"", "");
			boolean detail = path.endsWith("detail");
			out.put("list", friendList(detail ? uid + "," + ids : ids, detail ? req.optString("key") : null));
			break;
		case "/message/send":
			for (String fid : req.getString("fid").split(",")) {
				if (!friend(fid).optBoolean("block"))
					friend(fid).getJSONArray("inbox").put(new JSONObject().put("fid", uid).put("type", req.getInt("type"))
							.put("name", req.optString("name")).put("stamp", now()));
			}
			break;
		case "/message/sync":
			out.put("list", me.getJSONArray("inbox"));
			break;
		case "/message/delete":
			JSONArray kept = new JSONArray();
			String from = "," + req.getString("fid") + ",";
			for (int i = 0; i < me.getJSONArray("inbox").length(); i++) {
				JSONObject m = me.getJSONArray("inbox").getJSONObject(i);
				if (!from.contains("," + m.getString("fid") + ",") || m.getInt("type") != req.getInt("type"))
					kept.put(m);
			}
			out.put("list", me.put("inbox", kept).getJSONArray("inbox"));
			break;
		case "/message/clean":
			me.put("inbox", new JSONArray());
			break;
		case "/info/setblock":
			me.put("block", req.getBoolean("block"));
			break;
		default:
			return null;
		}
		String json = out.toString();
		boolean zip = json.length() > 2048;
		// the cn client reads usezip as a boolean, the kr client as 0/1
		return new JSONObject().put("data", pack(json, zip, key)).put("usezip", kr ? (Object) (zip ? 1 : 0) : (Object) zip);
	}

	private JSONObject friend(String id) throws JSONException {
		JSONObject f = friends.optJSONObject(id);
		if (f == null)
			friends.put(id, f = new JSONObject().put("friends", new JSONArray()).put("inbox", new JSONArray()).put("scores", new JSONObject()));
		return f;
	}

	/** Stored friends among ids: their archive, or with a score key their score on it. */
	private JSONArray friendList(String ids, String scoreKey) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			JSONObject f = friends.optJSONObject(id);
			if (f == null)
				continue;
			JSONObject item = new JSONObject().put("uid", id).put("name", f.optString("name")).put("icon", f.optString("icon"));
			if (scoreKey == null) {
				list.put(item.put("gamedata", f.optString("gamedata")));
			} else if (f.getJSONObject("scores").has(scoreKey)) {
				JSONObject score = f.getJSONObject("scores").getJSONObject(scoreKey);
				list.put(item.put("stars", score.get("stars")).put("highscore", score.get("highscore")));
			}
		}
		return list;
	}

	private JSONObject maxisCharge(Map<String, String> p) throws Exception {
		JSONObject req = new JSONObject(new String(unpack(p.get("data"), "1".equals(p.get("usezip")), MAXIS_KEY), StandardCharsets.UTF_8));
		JSONObject account = maxisAccounts.optJSONObject(req.getString("uid"));
		JSONObject reply = new JSONObject().put("charged", 0);
		if (account != null) {
			reply.put("charged", 1).put("items", new JSONObject().put("coin", account.getInt("coin")).put("gem", account.getInt("gem")))
					.put("keys", account.getJSONArray("keys"));
			account.put("keys", new JSONArray());
		}
		return new JSONObject().put("data", pack(reply.toString(), false, MAXIS_KEY)).put("usezip", 0);
	}

	private static byte[] unpack(String data, boolean zip, byte[] key) throws Exception {
		byte[] bytes = des(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(data), key);
		if (zip)
			bytes = new InflaterInputStream(new java.io.ByteArrayInputStream(bytes)).readAllBytes();
		return bytes;
	}

	private static String pack(String json, boolean zip, byte[] key) throws Exception {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		if (zip) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try (DeflaterOutputStream out = new DeflaterOutputStream(buffer, new Deflater())) {
				out.write(bytes);
			}
			bytes = buffer.toByteArray();
		}
		return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, bytes, key));
	}

	private static byte[] des(int mode, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		return cipher.doFinal(data);
	}

	// ---- helpers

	private Map<String, String> record(String kind, Map<String, String> p) {
		Map<String, String> entry = new LinkedHashMap<String, String>(p);
		entry.put("time", entry.containsKey("time") ? entry.get("time") : String.valueOf(now()));
		if (!records.containsKey(kind))
			records.put(kind, new ArrayList<Map<String, String>>());
		records.get(kind).add(entry);
		return entry;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", 1);
	}

	private static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type != null && type.contains("urlencoded"))
			p.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
		return p;
	}

	private static Map<String, String> parseQuery(String query) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		if (query == null)
			return p;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = object.keys(); it.hasNext();)
			keys.add(it.next());
		Collections.sort(keys);
		return keys;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static byte[] digest(String algorithm, String text) throws Exception {
		return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}

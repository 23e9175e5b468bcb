/*
 * Builds friend, message, ranking and save-sync requests and posts them to one of three backends
 * chosen by branch_cn, then reports each outcome to SNSFriendMultiListenner.onRequestFinished as
 * code 0 for success or 1 for failure, together with the caller's reqId. Branch 1 and branch 2
 * serialize a JSON body, DES-CBC encrypt it (zlib-compressing it first when it is longer than 2048
 * characters), Base64 it, and send it as the "data" and "usezip" form fields. Branch 2 also keeps
 * a per-type busy flag in _loadingFlags and runs on the UI thread. Other branch values send plain
 * form fields to a configured link and read a "result" code back. The friend list cached by
 * onFacebookGetFrds supplies friend ids to several request types. The rest of the code handles
 * message polling, per-sender message limits and send cooldowns stored under the "kFBMsg"
 * preference, and timed-event checks.
 */
package com.evsara.snsutils;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own friend-list listener: the getAppFriends plugin calls pass this instance, and
 * the list later delivered to onFacebookGetFrds is what the friend-based requests read.
 */
public class SNSFriendMultiReqsHelper implements SNSFacebookFriendListener {

	/**
	 * These are the type codes passed to start. startcn, startkor and starten each handle their
	 * own subset of codes. Any other code is still posted, to the bare base URL, with only the
	 * identity fields (uid, plus token in starten).
	 */
	public static final int kPostType_AddFriend = 2;
	public static final int kPostType_BlockMsg = 13;
	public static final int kPostType_CleanMsg = 12;
	public static final int kPostType_DeletKakaoData = 15;
	public static final int kPostType_DeleteMsg = 11;
	public static final int kPostType_GetKakaoData = 14;
	public static final int kPostType_InviteFriend = 3;
	public static final int kPostType_SendMsg = 9;
	public static final int kPostType_SyncData = 4;
	public static final int kPostType_SyncFrdData = 5;
	public static final int kPostType_SyncFurthestLevel = 8;
	public static final int kPostType_SyncInfo = 1;
	public static final int kPostType_SyncLevelComplete = 7;
	public static final int kPostType_SyncLevelRank = 6;
	public static final int kPostType_SyncMsg = 10;
	public static final int kPostType_SyncOne = 16;

	static final String tag = "SNSFriendMultiReqsHelper";
	private static SNSFriendMultiReqsHelper s_helper = null;
	/**
	 * Used as both the DES key and the IV for branch 1 payloads, in both directions. cryptkey_kor
	 * plays the same role for branch 2.
	 */
	private String cryptkey = "DESKEYCN";
	private String cryptkey_kor = "DESKEYKR";
	SNSConfigManager mgr = null;
	/**
	 * Creates one shared instance on the first call and returns it afterwards. The constructor
	 * stays public, so an instance made with new has its own busy flags and friend cache.
	 */
	public static SNSFriendMultiReqsHelper getHelper() {
		if (s_helper == null) {
			s_helper = new SNSFriendMultiReqsHelper();
		}

		return s_helper;
	}

	public SNSFriendMultiReqsHelper() {
		mgr = SNSConfigManager.getConfigManager();
	}

	/**
	 * The boolean result reflects only the checks made here. For branches 2 and other values, true
	 * means the work was scheduled on the UI thread, and a later refusal by startkor or starten is
	 * not reported back through this return value. Branch 2 needs a stored "kakaouid" or, failing
	 * that, a backup uid from the plugin. Other branches need an access token and the
	 * "kFacebookRequestLink" system value, and starten checks both again when it runs.
	 */
	public boolean start(final int reqId, final int type, final String userData, final int branch_cn, final SNSFriendMultiListenner listnr) {
		if (branch_cn == 1)
			return startcn(reqId, type, userData, branch_cn, listnr);
		if (branch_cn == 2) { // kor
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			String kakaoid = mgr.getNSDefaultValue("kakaouid");
			if (kakaoid == null || kakaoid.length() == 0) {
				kakaoid = (String) SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getKakaoBackupUid");
			}
			if (kakaoid == null || kakaoid.length() == 0)
				return false;
			mgr.getGameDataListener().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					startkor(reqId, type, userData, branch_cn, listnr);
				}
			});
			return true;
		}
		// eng
		String token = (String) SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "getAccessToken");
		if (token == null) {
			return false;
		}
		String url = mgr.getSystemInfoValue("kFacebookRequestLink");
		if (url == null) {
			mgr.logErrorInfo("kFacebookRequestLink not set...");
			return false;
		}
		mgr.getGameDataListener().runOnUIThread(new Runnable() {
			@Override
			public void run() {
				starten(reqId, type, userData, branch_cn, listnr);
			}
		});
		return true;
	}

	/**
	 * Runs synchronously on the caller's thread. It returns false before any network call when the
	 * user id is 0, when a save export is too short, or when a friend type has no target.
	 * Otherwise it returns true, and the result arrives later through listnr.
	 */
	private boolean startcn(final int reqId, final int type, final String userData, int branch_cn, final SNSFriendMultiListenner listnr) {
		String url_base = "http://cnweb.example";
		// Integer.valueOf throws NumberFormatException if the current user id is not numeric, so
		// this method requires a numeric id string.
		if (Integer.valueOf(mgr.getCurrentUserID()) == 0) {
			return false;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("uid", mgr.getCurrentUserID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		switch (type) {
		case kPostType_SyncLevelRank:
			url_base += "/archive/friends_detail";
			try {
				object.put("key", userData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case kPostType_SyncData:
			url_base += "/archive/sync";
			String save = mgr.getGameDataListener().exportToString();
			// An export shorter than 3 characters is treated as no save data, and the request is
			// not sent.
			if (save == null || save.length() < 3) {
				return false;
			}
			// The save is stripped of its hash by the config manager before upload, so the server
			// receives the save without it.
			save = mgr.stripHashFromSaveData(save);
			try {
				object.put("gamedata", save);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case kPostType_SyncFrdData:
			url_base += "/archive/friends";
			break;
		case kPostType_InviteFriend:
			// Both invite and add post to the same path. An invite differs only by the extra isnew
			// "1" field. A null target ends the call with false instead of falling through to the
			// next case.
			if (userData != null) {
				url_base += "/friend/add/";
				try {
					object.put("target", userData);
					object.put("isnew", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			} else {
				return false;
			}
		case kPostType_AddFriend:
			if (userData != null) {
				url_base += "/friend/add/";
				try {
					object.put("target", userData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			} else {
				return false;
			}
		case kPostType_SyncInfo:
			int icon = mgr.getGameDataListener().getUserIcon();
			String uid = mgr.getGameDataListener().getUID();
			String uname = mgr.getGameDataListener().getUserName();
			url_base += "/info/sync/";
			try {

				object.put("icon", String.format("%d", icon));
				// When the listener has no user name, the uid is sent as the display name.
				if (uname == null)
					uname = uid;
				object.put("name", uname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		Log.i(tag, "URL:" + url_base);
		Log.i(tag, "POST:" + object.toString());
		boolean needTZip = false;
		String postString = object.toString();
		String newpostString = null;
		// The choice is made on character length. For example, a 3000-character body is compressed
		// before encryption and sent with usezip "1", while a 100-character body is encrypted as
		// is and sent with usezip "0".
		if (postString.length() > 2048) {
			needTZip = true;
			byte[] postStringBytes = ZLibUtils.compress(postString.getBytes());
			byte[] result = DESUtil.CBCEncrypt(postStringBytes, cryptkey.getBytes(), cryptkey.getBytes());
			newpostString = Base64.encode(result);
		} else {
			byte[] encryptResult = DESUtil.CBCEncrypt(postString.getBytes(), cryptkey.getBytes(), cryptkey.getBytes());
			newpostString = Base64.encode(encryptResult);
		}

		RequestParams params = new RequestParams();
		params.put("data", newpostString);
		params.put("usezip", needTZip ? "1" : "0");

		SNSHttpHelper.post(url_base, params, new AsyncHttpResponseHandlerExt() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject res = new JSONObject(response);
					// optBoolean reads only a JSON boolean or the string "true". This branch
					// therefore expects the server to mark compression with a boolean, whereas
					// branch 2 reads usezip as the integer 1.
					boolean zipMode = res.optBoolean("usezip");
					String data = res.optString("data");
					if (data != null && data.length() > 0) {
						byte[] bytes = DESUtil.CBCDecrypt(Base64.decode(data.getBytes()), cryptkey.getBytes(), cryptkey.getBytes());
						if (zipMode) {
							bytes = ZLibUtils.decompress(bytes);
						}
						String dataStr = new String(bytes);
						Log.i(tag, type + " dataStr:" + dataStr);
						listnr.onRequestFinished(0, reqId, dataStr);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Base64DecoderException e) {
					e.printStackTrace();
				}
				// An empty "data" field, an unparsable response or a Base64 error all end here and
				// are reported as failure code 1.
				listnr.onRequestFinished(1, reqId, null);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				listnr.onRequestFinished(1, reqId, null);
			}
		});

		return true;
	}

	/**
	 * Maps each request type, as a string key, to whether a branch 2 or branch 3 request of that
	 * type is in flight. It is set to true once a request is posted and set back to false in that
	 * request's callbacks.
	 */
	JSONObject _loadingFlags = new JSONObject();

	private void setFlag(int type, boolean value) {
		try {
			_loadingFlags.put(String.valueOf(type), value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean startkor(final int reqId, final int type, final String userData, int branch_cn, final SNSFriendMultiListenner listnr) {
		// Message deletion is exempt from the busy check, so several deletes can be in flight at
		// once. Every other type is refused while one of the same type is pending.
		if (type != kPostType_DeleteMsg && _loadingFlags.optBoolean("" + type)) {
			return false;
		}

		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String url_base = "http://krserver.example/kr";
		String kakaoid = mgr.getNSDefaultValue("kakaouid");
		if (kakaoid == null || kakaoid.length() == 0) {
			kakaoid = (String) SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getKakaoBackupUid");
		}
		if (kakaoid == null || kakaoid.length() == 0) {
			setFlag(type, false);
			return false;
		}

		JSONObject object = new JSONObject();
		
		try {
			object.put("uid", kakaoid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		switch (type) {
		case kPostType_GetKakaoData:
			url_base += "/archive/get";
			break;
		case kPostType_DeletKakaoData:
			url_base += "/archive/delete";
			break;
		case kPostType_DeleteMsg: {
			url_base += "/message/delete";
			// userData has the form "fid-type". For example, "123-1" gives fid "123" and type 1. A
			// value without a dash throws ArrayIndexOutOfBoundsException.
			String[] spdata = userData.split("-");
			String fid = spdata[0];
			int msgtype = Integer.valueOf(spdata[1]);
			try {
				object.put("fid", fid);
				object.put("type", msgtype);
				object.put("name", mgr.getNSDefaultValue("kakaoname"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case kPostType_CleanMsg:
			url_base += "/message/clean";
			break;
		case kPostType_SyncMsg:
			url_base += "/message/sync";
			int storeTime = mgr.getGameDataListener().getKakaoMessageStampNative();
			// A stored stamp of 0 means no message sync has been recorded yet, so the current time
			// is sent instead.
			if (storeTime == 0)
				storeTime = (int) mgr.getCurrentTime();
			try {
				object.put("stamp", storeTime);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case kPostType_BlockMsg:
			url_base += "/info/setblock";
			// Sends the requested new state, not the current one. A stored value of 1 sends block
			// false, and any other value sends block true. The stored value flips only after the
			// server succeeds (see onFinished).
			int nblock = mgr.getNSDefaultInt("kakaoblockedingame") == 1 ? 1 : 0;
			try {
				object.put("block", nblock == 0);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case kPostType_SendMsg: {
			url_base += "/message/send";
			String[] spdata = userData.split("-");
			String fid = spdata[0];
			int msgtype = Integer.valueOf(spdata[1]);
			try {
				object.put("fid", fid);
				object.put("type", msgtype);
				object.put("name", mgr.getNSDefaultValue("kakaoname"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case kPostType_SyncLevelRank: {
			// Without a cached friend list, this asks the plugin for one and gives up for now. The
			// list arrives through onFacebookGetFrds, after which the caller must issue the
			// request again. An empty but loaded list still proceeds, with an empty "friends"
			// value.
			if (_facebookFriends == null) {
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getAppFriends", this);
				SNSConfigManager.getConfigManager().logErrorInfo("postRequest - get all friend.");
				setFlag(type, false);
				return false;
			}
			url_base += "/archive/friends_detail";
			String frIds = "";
			int nindex = 0;
			for (int i = 0; i < _facebookFriends.length(); i++) {
				JSONObject friend = null;
				try {
					friend = _facebookFriends.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only friends whose "installed" field is the integer 1 are sent. For example,
				// friends a (1), b (0) and c (1) produce "a,c".
				boolean installed = friend.optInt("installed") == 1 ? true : false;
				if (!installed) {
					continue;
				}
				String frid = friend.optString("user_id");
				if (nindex > 0) {
					frIds += ",";
				}
				frIds += frid;
				nindex++;
			}
			try {
				object.put("friends", frIds);
				object.put("key", userData);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
		case kPostType_SyncOne: {
			url_base += "/archive/syncone";
			// userData has the form "key~stars~highscore". For example, "L3~2~1500" sends key
			// "L3", stars 2 and highscore 1500. Non-numeric stars or score throw
			// NumberFormatException.
			String[] spdata = userData.split("~");
			String key = spdata[0];
			String stars = spdata[1];
			int highscore = Integer.valueOf(spdata[2]);
			try {
				object.put("key", key);
				object.put("stars", Integer.valueOf(stars));
				object.put("highscore", Integer.valueOf(highscore));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

		case kPostType_SyncData:

			url_base += "/archive/sync";
			String save = mgr.getGameDataListener().loadSaveFileData();
			// The busy flag is cleared on every early return so that a later request of this type
			// is not blocked forever.
			if (save == null || save.length() < 3) {
				setFlag(type, false);
				return false;
			}

			try {
				object.put("gamedata", save);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case kPostType_SyncFrdData: {
			url_base += "/archive/friends";
			// Unlike the level-rank case, an empty list also triggers a fresh friend fetch, so a
			// friend sync never goes out with no ids.
			if (_facebookFriends == null || _facebookFriends.length() == 0) {
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getAppFriends", this);
				SNSConfigManager.getConfigManager().logErrorInfo("postRequest - get all friend.");
				setFlag(type, false);
				return false;
			}
			String frIds = "";
			int nindex = 0;
			for (int i = 0; i < _facebookFriends.length(); i++) {
				JSONObject friend = null;
				try {
					friend = _facebookFriends.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				boolean installed = friend.optInt("installed") == 1 ? true : false;
				if (!installed) {
					continue;
				}
				String frid = friend.optString("user_id");
				if (nindex > 0) {
					frIds += ",";
				}
				frIds += frid;
				nindex++;
			}

			try {
				object.put("friends", frIds);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}

		Log.i(tag, "URL:" + url_base);
		Log.i(tag, "POST:" + object.toString());
		boolean needTZip = false;
		String postString = object.toString();
		String newpostString = null;
		if (postString.length() > 2048) {
			needTZip = true;
			byte[] postStringBytes = ZLibUtils.compress(postString.getBytes());
			byte[] result = DESUtil.CBCEncrypt(postStringBytes, cryptkey_kor.getBytes(), cryptkey_kor.getBytes());
			newpostString = Base64.encode(result);
		} else {
			byte[] encryptResult = DESUtil.CBCEncrypt(postString.getBytes(), cryptkey_kor.getBytes(), cryptkey_kor.getBytes());
			newpostString = Base64.encode(encryptResult);
		}

		RequestParams params = new RequestParams();
		params.put("data", newpostString);
		params.put("usezip", needTZip ? "1" : "0");

		SNSHttpHelper.post(url_base, params, new AsyncHttpResponseHandlerExt() {
			@Override
			public void onSuccess(String response) {
				Log.i(tag, type + " success:" + response);
				onFinished(0, reqId, response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.i(tag, type + " failure:" + content);
				onFinished(1, reqId, content);
			}

			// Every completion path clears the busy flag first. Deleting saved data and sending
			// messages always report code 0, even when the HTTP call failed. Blocking reports the
			// real code. The remaining types decode the encrypted reply.
			private void onFinished(int errorcode, int requestId, String response) {
				setFlag(type, false);
				if (type == kPostType_DeletKakaoData) {
					listnr.onRequestFinished(0, reqId, null);
					return;
				}
				
				if (type == kPostType_SendMsg ) {//send msg finished
					if(errorcode == 0){
						// On success, each comma-separated recipient gets a cooldown keyed by the
						// message type, lasting the default 24 hours. For example, "a,b-2" stores
						// expiries under "atype2" and "btype2".
						String[] spdata = userData.split("-");
						String fid = spdata[0];
						int interval = Integer.valueOf(spdata[1]);
						String[] uids = fid.split("\\,");
						for(int i = 0;i<uids.length;i++){
							setSendMsgInterval(uids[i], interval);
						}
					}
					listnr.onRequestFinished(0, reqId, null);
					return;
				}

				if (type == kPostType_BlockMsg) { // if finished, swap blocked
													// status
					if (errorcode == 0) {
						int nblock = mgr.getNSDefaultInt("kakaoblockedingame") == 1 ? 1 : 0;
						mgr.setNSDefaultInt("kakaoblockedingame", nblock == 0 ? 1 : 0);
					}
					listnr.onRequestFinished(errorcode, reqId, null);
					return;
				}

				// The badge refresh is queued on the GL thread. The method then continues into the
				// shared decode path, so the listener still receives the decoded reply.
				if (type == kPostType_DeleteMsg) { // refresh the message badge
					mgr.getGameDataListener().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							mgr.getGameDataListener().updateMessageUI(false);
						}
					});
				}
				JSONObject res = null;
				boolean zipMode = false;
				String data = null;
				String dataStr = null;
				if (errorcode == 0 && response != null) {
					try {
						res = new JSONObject(response);
						// In this branch the compression marker must be the integer 1. Any other
						// value is treated as uncompressed.
						zipMode = res.optInt("usezip") == 1 ? true : false;
						data = res.optString("data");
						if (data != null && data.length() > 0) {
							byte[] bytes = DESUtil.CBCDecrypt(Base64.decode(data.getBytes()), cryptkey_kor.getBytes(), cryptkey_kor.getBytes());
							if (zipMode) {
								bytes = ZLibUtils.decompress(bytes);
							}
							dataStr = new String(bytes);
							Log.i(tag, type + " dataStr:" + dataStr);
							// The message list is passed to getMessageCallback so the in-game
							// message list and badge are rebuilt, and the raw reply also goes to
							// the listener.
							if (type == kPostType_SyncMsg) {
								JSONObject reply = new JSONObject(dataStr);
								JSONArray dataarray = reply.optJSONArray("list");
								getMessageCallback.onFuncCompleted(dataarray, null);
								listnr.onRequestFinished(0, reqId, dataStr);
							} else if (type == kPostType_GetKakaoData) {

								String msgs = null;
								try {
									JSONObject reply = new JSONObject(dataStr);
									msgs = reply.optString("gamedata");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The downloaded save replaces the local one only if it is longer
								// than 3 characters and the game listener reports its count as
								// larger than the local save's. Whether or not it is replaced, the
								// plugin is then told that login succeeded.
								if (msgs != null && msgs.length() > 3 && mgr.getGameDataListener().isGameDataCNTBigThenSaveData(msgs)) {
									mgr.getGameDataListener().saveToLocalFile(msgs);
									mgr.getGameDataListener().loadSaveData();
									mgr.writeDEBUGStringToSDCard(msgs);
									mgr.getGameDataListener().runOnGLThread(new Runnable() {
										@Override
										public void run() {
											mgr.getGameDataListener().setGameDataStr(null);
										}
									});
								}
								SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "onKakaoUserLoginSuccess");
								listnr.onRequestFinished(0, reqId, dataStr);
							} else {
								listnr.onRequestFinished(0, reqId, dataStr);
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Base64DecoderException e) {
						e.printStackTrace();
					}
				}
		        // This is reached on HTTP failure, a reply with no data, or a decode error. Only a
		        // failed save download by a user who is no longer logged in shows the retry
		        // dialog. Every case here reports code 1.
		        Boolean loggedIn = (Boolean) SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
		        if(type == kPostType_GetKakaoData && !loggedIn){
		        	mgr.showDialog("", "서버에서 데이터를 받아오지 못했습니다. 다시 시도해 주세요.", "확인", null, null);
		        }
					listnr.onRequestFinished(1, reqId, null);
				
			}
		});

		// The flag is set only after the post has been issued. Any earlier return in this method
		// leaves it false.
		setFlag(type, true);
		return true;
	}

	public void setSendMsgInterval(String uid, int type) {
		// The default cooldown is 86400 seconds, which is 24 hours.
		int nextvaliedtime = 86400;
		setSendMsgInterval(uid, type, nextvaliedtime);
	}

	public void setSendMsgInterval(String uid, int type, int nextvaliedtime) {
		int timenow = (int) mgr.getCurrentTime();
		// The stored value is an absolute expiry time, current time plus the interval, in the same
		// seconds unit as getCurrentTime.
		int storeTime = timenow + nextvaliedtime;
		// 86400 = 24小时
		String msgs = mgr.getNSDefaultValue("kFBMsg");
		JSONObject object = null;

		if (msgs != null && msgs.length() != 0) {
			try {
				object = new JSONObject(msgs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (object == null) {
			object = new JSONObject();
		}

		try {
			// The entry is written into the same "kFBMsg" object that addFBMsgCheckTimes uses for
			// its "date" and "users" keys. The whole object is reloaded and rewritten, so both
			// kinds of data survive. A stored string that fails to parse is replaced by a fresh
			// object.
			object.put(uid + "type" + type, storeTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mgr.setNSDefaultValue("kFBMsg", object.toString());
	}

	public int getSendMsgInterval(String uid, int type) {
		String msgs = mgr.getNSDefaultValue("kFBMsg");
		if (msgs == null || msgs.length() == 0) {
			return 0;
		}
		JSONObject object = null;

		try {
			object = new JSONObject(msgs);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (object == null)
			return 0;

		// Returns the stored expiry time in seconds, or 0 when no cooldown was ever recorded for
		// this uid and type.
		return object.optInt(uid + "type" + type);
	};

	private boolean starten(final int reqId, final int type, final String userData, int branch_cn, final SNSFriendMultiListenner listnr) {
		// Unlike startkor, every type is subject to the busy check, including message deletion.
		if (_loadingFlags.optBoolean("" + type, false)) {
			return false;
		}
		String token = (String) SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "getAccessToken");
		if (token == null) {
			return false;
		}
		final String url = mgr.getSystemInfoValue("kFacebookRequestLink");
		if (url == null) {
			mgr.logErrorInfo("kFacebookRequestLink not set...");
			return false;
		}
		String frIds;
		int nindex;
		JSONObject object = new JSONObject();
		try {
			object.put("token", token);
			object.put("uid", mgr.getCurrentUserID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String url_tmp = url;
		switch (type) {
		case kPostType_SyncFrdData:
			url_tmp += "archive/friends";
			// With no cached friends, this returns without asking for a list. In this branch the
			// list has to be loaded elsewhere first.
			if (_facebookFriends == null || _facebookFriends.length() == 0) {
				SNSConfigManager.getConfigManager().logErrorInfo("postRequest - get all friend.");
				return false;
			}
			frIds = "";
			nindex = 0;
			for (int i = 0; i < _facebookFriends.length(); i++) {
				JSONObject friend = null;
				try {
					friend = _facebookFriends.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This backend's friend entries mark installation with a JSON boolean and carry
				// the id under "id", not "user_id".
				boolean installed = friend.optBoolean("installed");
				if (installed) {
					String frid = friend.optString("id");
					if (nindex > 0) {
						frIds += ",";
					}
					frIds += frid;
					nindex++;
				}
			}
			try {
				object.put("friend_ids", frIds);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case kPostType_SyncLevelRank:
			url_tmp += "archive/friends_detail";
			if (_facebookFriends == null || _facebookFriends.length() == 0) {
				return false;
			}
			// The list starts with the player's own uid, and nindex starts at 1, so every friend
			// id is prefixed with a comma. For example, own "u0" plus installed "f1" and "f2"
			// gives "u0,f1,f2".
			frIds = (String) SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "getFacebookUid");
			nindex = 1;
			for (int i = 0; i < _facebookFriends.length(); i++) {
				JSONObject friend = null;
				try {
					friend = _facebookFriends.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				boolean installed = friend.optBoolean("installed");
				if (installed) {
					String frid = friend.optString("id");
					if (nindex > 0) {
						frIds += ",";
					}
					frIds += frid;
					nindex++;
				}
			}
			try {
				object.put("friend_ids", frIds);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// userData has the form "difficulty-level-index", all zero-based. For example, "0-4-2"
			// sends page 1, level 5 and special 2.
			String[] param = userData.split("-");
			int difficult = Integer.valueOf(param[0]);
			int level = Integer.valueOf(param[1]);
			int index = Integer.valueOf(param[2]);
			try {
				object.put("page", difficult + 1);
				object.put("level", level + 1);
				object.put("special", index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		Log.i(tag, "URL:" + url_tmp);
		// The token is masked before logging so it does not appear in the log text.
		Log.i(tag, "POST:" + object.toString().replace(token, "***"));

		RequestParams params = new RequestParams();
		// Flattens the JSON body into plain form fields, converting each value to a string with
		// optString, because this backend is not sent an encrypted payload.
		for (int i = 0; i < object.names().length(); i++) {
			try {
				String key = (String) object.names().get(i);
				String value = object.optString(key);
				params.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SNSHttpHelper.post(url_tmp, params, new AsyncHttpResponseHandlerExt() {
			
			@Override
			public void onSuccess(String response) {
				try {
					_loadingFlags.put("" + type, false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.i(tag, response);
				try {
					JSONObject res = new JSONObject(response);
					// A missing "result" reads as 0 and so counts as success. A non-zero result
					// logs the server's "msg" and is reported as code 1.
					int result = res.optInt("result");
					if (result == 0)// success
					{
						listnr.onRequestFinished(0, reqId, response);
						return;
					}
					String msg = res.optString("msg");
					mgr.logErrorInfo(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listnr.onRequestFinished(1, reqId, null);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				try {
					_loadingFlags.put("" + type, false);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				listnr.onRequestFinished(1, reqId, null);
			}
		});
		try {
			_loadingFlags.put("" + type, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Holds the cached friend list shared by all branches. Branch 2 entries carry user_id,
	 * nickname, friend_nickname, message_blocked and an integer installed field. Other entries
	 * carry id, first_name, name and a boolean installed field. Its size is reported by
	 * getFBFrdCount.
	 */
	JSONArray _facebookFriends = null;

	@Override
	public void onFacebookGetFrds(final JSONArray friends) {
		SNSConfigManager.getConfigManager().logErrorInfo("postRequest - frend is " + friends);
		if (friends == null) {
			return;
		}
		// Each delivered batch is appended to the cache, so repeated deliveries accumulate.
		// Duplicates are not filtered, and the cache is never cleared here.
		if (_facebookFriends != null) { // append to the friends already loaded
			for (int i = 0; i < friends.length(); i++) {
				try {
					_facebookFriends.put(friends.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			_facebookFriends = friends;
		}
		
		// For the "ko" language, the game's friend list is rebuilt on the GL thread from this
		// batch only, not from the whole cache. Friend data is then requested only if the game has
		// finished loading.
		if(mgr.getGameDataListener().getLanguageCode().equals("ko")){
			
			mgr.getGameDataListener().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					mgr.getGameDataListener().removeAllKakaoFriend();
					String uid, nick;
					int blocked, installed;
					for (int i = 0; i < friends.length(); i++) {
						try {
							JSONObject friend = friends.getJSONObject(i);
							uid = friend.optString("user_id");
							nick = friend.optString("nickname");
							blocked = friend.optBoolean("message_blocked") ? 1 : 0;
							installed = friend.optInt("installed");
							mgr.getGameDataListener().addKakaoFriend(uid, nick, blocked, installed);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if (mgr.getGameDataListener().isGameLoaded()) {
						mgr.getGameDataListener().requestFriendDataFromMainScene();
					}
				}
			});
			return;
		}
		
		// Apps whose keyword is "farmwar" get the cache updated but are not pushed any friends.
		if("farmwar".equals(mgr.getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_APP_KEYWORD)))//不给farm发
			return;
		
		// The game's friend list is cleared on the calling thread. Each add and the final
		// friend-data request are then posted separately to the GL thread.
		mgr.getGameDataListener().removeAllKakaoFriend();
		String uid, nick;
		int blocked, installed;
		for (int i = 0; i < _facebookFriends.length(); i++) {
			try {
				JSONObject friend = _facebookFriends.getJSONObject(i);
				if(friend == null){
					continue;
				}
				uid = friend.optString("id");
				nick = friend.optString("first_name");
				blocked = 0;
				installed = friend.optBoolean("installed") ? 1 : 0;
				mgr.getGameDataListener().runOnGLThread(new Runnable() {
					String uid, nick;
					int installed;
					// Copies the values of the current loop pass into the task's own fields, so
					// each queued task adds its own friend rather than the last one. The blocked
					// argument is not stored, and 0 is always passed on.
					Runnable f_init(String _uid, String _nick, int _blocked, int _installed) {
						uid = _uid;
						nick = _nick;
						installed = _installed;
						return this;
					}
					@Override
					public void run() {
						mgr.getGameDataListener().addKakaoFriend(uid, nick, 0, installed);
					}
				}.f_init(uid, nick, blocked, installed));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mgr.getGameDataListener().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				mgr.getGameDataListener().requestFriendDataFromMainScene();
			}
		});
	}

	public void onGameCenterSignIn(final String fuserName) {
		mgr.getGameDataListener().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				mgr.getGameDataListener().onGameCenterSignIn(fuserName);
			}
		});

	}

	public void onReceivedFrdRequest(final String ffid, final String ftype) {
		mgr.getGameDataListener().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				mgr.getGameDataListener().onReceivedFrdRequest(ffid, ftype);
			}
		});
	}

	/**
	 * Selects which cached friends fbShowFriendList offers. Invite lists friends without the game,
	 * need lists friends with it, and Gift lists all of them.
	 */
	enum FacebookReqType {
		kFBType_Invite, kFBType_Gift, kFBType_need,
	};

	public void fbShowFriendList(String nstitle, String hint, FacebookReqType type, SNSFBFriendListListener callback) {
		if (_facebookFriends == null || _facebookFriends.length() == 0) {
			return;
		}
		ArrayList<HashMap<String, Object>> dataArray = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < _facebookFriends.length(); i++) {
			JSONObject friend = null;
			try {
				friend = _facebookFriends.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			boolean installed = false;
			if (type == FacebookReqType.kFBType_Invite) {
				installed = friend.optBoolean("installed");
				if (installed) {
					continue;
				}
			} else if (type == FacebookReqType.kFBType_need) {
				installed = friend.optBoolean("installed");
				if (!installed) {
					continue;
				}
			}
			// The list stops once 30 friends have been collected. Friends filtered out above do
			// not count toward the cap.
			if (dataArray.size() == 30) {// the list holds at most 30 friends
				break;
			}
			String uid = friend.optString("id");
			String name = friend.optString("name");

			// Each entry uses the uid both as the image key and as the secondary text, with the
			// name as the title.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", uid);
			map.put("ItemTitle", name);
			map.put("ItemText", String.format("%s", uid));
			dataArray.add(map);
		}
		if (dataArray.size() <= 0) {
			return;
		}
		// The list is shown only when at least one friend passed the filter.
		mgr.getSNSFacebookListener().showFaceBookInviteFriendsList(nstitle, dataArray, callback, type);

	}

	public void fbInvite() {
		Bundle params = new Bundle();
		params.putString("data", "invite");
		params.putString("message", mgr.getLocalizedString("kFacebookInviteMessage", "Do you like sundae? Try Sundae Jam now! "));
	}

	public void fbInviteWithUid(String uid, SNSFBFuncCallback callback) {
		if (uid == null || uid.length() == 0)
			return;
		Bundle params = new Bundle();
		params.putString("to", uid);
		params.putString("data", "invite");
		params.putString("message", mgr.getLocalizedString("kFacebookInviteMessage", "Do you like sundae? Try Sundae Jam now! "));
	}

	/**
	 * Handles the send action from the friend list. It joins the chosen ids with commas, for
	 * example ["a","b"] becomes "a,b". It then picks the data, title and message for the request
	 * type and logs the resulting parameters.
	 */
	SNSFBFriendListListener friendListCallback = new SNSFBFriendListListener() {

		@Override
		public void onSendButtonClicked(String[] friendIds, Object extraData) {
			if (friendIds == null || friendIds.length == 0)
				return;
			// extraData must be a FacebookReqType. Any other object makes this cast throw
			// ClassCastException.
			FacebookReqType type = (FacebookReqType) extraData;
			String to = "";
			for (int i = 0; i < friendIds.length; i++) {
				String uid = friendIds[i];
				if (i != 0) {
					to += ",";
				}
				to += uid;
			}
			Bundle params = new Bundle();
			params.putString("to", to);
			if (type == FacebookReqType.kFBType_Invite) {
				params.putString("data", "invite");
				params.putString("title", "Invite");
				params.putString("message", mgr.getLocalizedString("kFacebookInviteMessage", "Can you rescue the jellies? Try Jelly Mania now!"));
			} else if (type == FacebookReqType.kFBType_need) {
				params.putString("data", "need");
				params.putString("title", "Ask For Energy");
				params.putString("message", mgr.getLocalizedString("kFacebookNeedGiftMessage", "Ask your friends for help!"));
			} else if (type == FacebookReqType.kFBType_Gift) {
				params.putString("data", "gift");
				params.putString("title", "Send Energy");
				params.putString("message", mgr.getLocalizedString("kFacebookSendGiftMessage", "I'm giving you 1 life in Jelly Mania, have fun! "));
			}
			mgr.logErrorInfo("invite params:" + params.toString());
		}

	};

	/**
	 * Shows only friends who have the game installed, with friendListCallback handling the send
	 * action.
	 */
	public void fbAskForLife() {
		fbShowFriendList("Ask for help", "Search by name", FacebookReqType.kFBType_need, friendListCallback);
	}

	public void fbSendLife(String uid, SNSFBFuncCallback callback) {
		if (uid == null || uid.length() == 0)
			return;
		Bundle params = new Bundle();
		params.putString("to", uid);
		params.putString("data", "gift");
		params.putString("message", mgr.getLocalizedString("kFacebookSendGiftMessage", "I'm giving you 1 energy in Farm War, have fun! "));
	}

	public int getFBFrdCount() {
		return _facebookFriends == null ? 0 : _facebookFriends.length();
	}

	/**
	 * Rebuilds the in-game message list from a fetched array on the GL thread. The badge is turned
	 * on for any non-empty array. A null array turns the badge off and leaves the existing
	 * messages untouched.
	 */
	SNSFBFuncCallback getMessageCallback = new SNSFBFuncCallback() {

		@Override
		public void onFuncCompleted(final Object res, Object obj) {
			final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			mgr.getGameDataListener().runOnGLThread(new Runnable() {
				@Override
				public void run() {
			JSONArray array = (JSONArray) res;
			if(array== null || array.length() ==0){
				mgr.getGameDataListener().updateMessageUI(false);
			}else{
				mgr.getGameDataListener().updateMessageUI(true);
			}
			
			if (array == null)
				return;

			mgr.getGameDataListener().clearFBMessage();
			if(mgr.getGameDataListener().getLanguageCode().equals("ko")){
				for(int i = 0;i<array.length();i++){
					try {
						JSONObject msg = (JSONObject) array.get(i);
						String fid = msg.optString("fid");
						int type = msg.optInt("type");
						String fbname = msg.optString("name");
						if (fbname == null || fbname.length() == 0) {
							fbname = getKakaoNameWithId(fid);
						}
						// Type 1 becomes a gift message, and any other type becomes a need
						// message. A missing sender name falls back to the cached friend nickname.
						String tip = type == 1 ? "gift":"need";
						mgr.getGameDataListener().addFBMessage(null, fid, tip, null, fbname);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				// Counts the messages accepted per sender within this batch. The key is the sender
				// only, not the message type.
				JSONObject countsByUser = new JSONObject();
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject msg = (JSONObject) array.get(i);
						JSONObject from = (JSONObject) msg.opt("from");
						String uidsearch = from.optString("id");
						String type = msg.optString("data");
						//有限制每人每种frames
						if(!type.equals("invite")){
							int checkCount = getFBMsgOneUserCheckedToday(uidsearch, type);//检测今天
							if (checkCount < 5) {// at most 5 messages per sender and type a day
								// The daily count stored for the sender and type is read here but
								// not incremented by this loop. For example, with 3 already
								// stored, the first message becomes 4 and is kept, the next
								// becomes 5 and is kept, and a third would be 6 and is dropped.
								int todayLeft = countsByUser.optInt(uidsearch);
								if(todayLeft == 0){
									checkCount+=1;
								}else{
									checkCount = todayLeft + 1;
								}
								if (checkCount  <= 5) {
									countsByUser.put(uidsearch, checkCount);
									String msgid = msg.optString("id");
									String message = msg.optString("message");
									String fbname = (String) SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "getFBNameWithId", uidsearch);
									// A message is added only when the plugin returns a name for
									// the sender.
									if (fbname != null && uidsearch!= null && type!= null && message!= null) {
										mgr.getGameDataListener().addFBMessage(msgid, uidsearch, type, message,fbname);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
				}
			});
		}
	};

	/**
	 * When true, the periodic poll keeps running but skips the actual fetch. It is set through
	 * stopGetMsgs.
	 */
	boolean dnotUpdateMsg = false;

	/**
	 * Returns false, and polling stops, when the plugin reports the user is not logged in.
	 * Otherwise it schedules itself again after 30 seconds, so each successful call keeps the
	 * cycle going. Calling it while a cycle is already running starts a second cycle.
	 */
	public boolean getFBMsgs() {
		Boolean loggedIn = (Boolean) SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "isLoggedIn");
		if (loggedIn == null || !loggedIn) {
			
			return false;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getFBMsgs();
			}
		}, 30 * 1000L);

		mgr.getGameDataListener().runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (!dnotUpdateMsg) {
					SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper",
								"getAppMessage", getMessageCallback);
				}
			}
		});
		return true;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this helper, so the
	 * repeated polls run on that thread.
	 */
	Handler handler = new Handler();

	public void stopGetMsgs(boolean stopget) {
		dnotUpdateMsg = stopget;
	}

	/**
	 * Branch 2 messages are not polled here. Instead, a native message-sync request is posted on
	 * the GL thread, which is expected to come back through start with kPostType_SyncMsg.
	 */
	public boolean getKakaoMsgs() {
		boolean islogin = (Boolean) SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
		if (!islogin) {
			return false;
		}
		mgr.getGameDataListener().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				mgr.getGameDataListener().postRequestNative(SNSFriendMultiReqsHelper.kPostType_SyncMsg);
			}
		});
		return true;
	}

	/**
	 * Returns null when no friend list is cached, and "" when no entry with a non-empty name
	 * matches. For a matching friend, friend_nickname takes precedence over nickname. A match with
	 * both names empty keeps scanning later entries.
	 */
	public String getKakaoNameWithId(String fid) {
		if (_facebookFriends == null)
			return null;
		JSONObject friend;
		for (int i = 0; i < _facebookFriends.length(); i++) {
			try {
				friend = _facebookFriends.getJSONObject(i);
				String uid = friend.optString("user_id");
				if (uid.equals(fid)) {
					String frndnick = friend.optString("friend_nickname");
					if (frndnick != null && frndnick.length() > 0) {
						return frndnick;
					}
					
					String nick = friend.optString("nickname");
					if (nick != null && nick.length() > 0){
						return nick;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	public void addFBMsgCheckTimes(String uid, String type) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String msgs = mgr.getNSDefaultValue("kFBMsg");
		JSONObject object = new JSONObject();
		if (msgs != null && msgs.length() != 0) {
			try {
				object = new JSONObject(msgs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		int cday = mgr.getTodayDate();
		try {
			// Stored counts apply to one day only. When the stored date differs from today, all
			// per-user counts are dropped before today's date is recorded.
			if (object.optInt("date") != cday)
				object.remove("users");
			object.put("date", cday);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject users = object.optJSONObject("users");
		JSONObject oneuser = null;
		if (users != null) {
			oneuser = users.optJSONObject(uid);
		}
		if (users == null) {
			users = new JSONObject();
		}
		// Each count is stored per sender and per type. For example, two calls for uid "a" and
		// type "gift" leave {"a":{"gift":2}}. Top-level keys written by setSendMsgInterval are
		// kept.
		if (oneuser != null) {//存在的
			int tims = oneuser.optInt(type);
			tims += 1;
			try {
				oneuser.put(type, tims);
				users.put(uid, oneuser);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {// 如果数据查不到，添加新的key对
			oneuser = new JSONObject();
			try {
				oneuser.put(type, 1);
				users.put(uid, oneuser);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			object.put("users", users);
			mgr.setNSDefaultValue("kFBMsg", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getFBMsgOneUserCheckedToday(final String uid, final String type) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String msgs = mgr.getNSDefaultValue("kFBMsg");

		if (msgs == null) {
			return 0;
		}
		JSONObject object;
		try {
			object = new JSONObject(msgs);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}

		JSONObject users = object.optJSONObject("users");

		// Counts from any other day read as 0, matching the reset done in addFBMsgCheckTimes.
		if (users == null || object.optInt("date") != mgr.getTodayDate()) {
			return 0;
		}
		JSONObject oneuser = users.optJSONObject(uid);
		if (oneuser == null)
			return 0;
		return oneuser.optInt(type);
	}

	/**
	 * Shows the unlimited-life offer at most once per day. This requires an event window defined
	 * by the "kUnlimitLifeInfo" config, an existing image file, and a matching weekday and hour.
	 * When shown, the remaining seconds until the end hour are passed to the game listener.
	 */
	public boolean showUnlimitLife() {
		String info = mgr.getConfigValue("kUnlimitLifeInfo");
		if (info == null || info.length() < 2) {
			return false;
		}
		JSONObject config = null;
		try {
			config = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int today = mgr.getTodayDate();
		int cday = mgr.getNSDefaultInt("kUnlimitLifeUseTime");
		long ctime = mgr.getCurrentTime();

		// The day of the last showing is stored in "kUnlimitLifeUseTime", so a second call on the
		// same day returns false.
		if (cday == today) {
			return false;
		}

		String sstart = config.optString("start");
		String send = config.optString("end");
		Date dstart = SNSStringUtil.convertStringToDate(sstart);
		Date dend = SNSStringUtil.convertStringToDate(send);
		// The start and end dates are converted to seconds to compare with getCurrentTime. Both
		// bounds are inclusive.
		if (dstart.getTime() / 1000 > ctime || dend.getTime() / 1000 < ctime) {
			return false;
		}
		String fileName = null;
		String animName = null;
		fileName = config.optString("fileName");
		animName = config.optString("animName");
		if (fileName == null || animName == null)
			return false;
		// fileName is resolved under the item image path, and the offer is skipped when that file
		// is missing.
		fileName = String.format("%s/%s", mgr.getItemImagePath(), fileName);
		File file = new File(fileName);
		if (!file.exists()) {
			mgr.logErrorInfo(String.format("File not found: %s", fileName));
			return false;
		}

		String weekdays = config.optString("weekday");
		String[] days = weekdays.split(",");
		int weekday = mgr.getCurrentWeekDay();
		// Remaps the platform weekday value so that 1 becomes 7 and every other value drops by
		// one. This matches the numbering used in the config's "weekday" list.
		weekday -= 1;
		if (weekday == 0)
			weekday = 7;// 周日处理
		boolean shown = false;
		int curHour = mgr.getCurrentHour();
		for (int i = 0; i < days.length; i++) {

			int day = Integer.valueOf(days[i]);
			if (weekday == day) {
				String sclock1 = config.optString("clock1");
				String sclock2 = config.optString("clock2");
				int nclock1 = Integer.valueOf(sclock1);
				int nclock2 = Integer.valueOf(sclock2);
				// clock1 and clock2 are inclusive hours. Outside them the method returns false
				// immediately, even if a later entry of the weekday list would also match.
				if (nclock1 > curHour || nclock2 < curHour) {
					return false;
				}
				Date now = new Date();
				// The offer ends at the top of the hour after clock2. For example, with clock2 =
				// 20 and the current time 19:30, the end is 21:00 and the remaining time is 5400
				// seconds.
				String endText = String.format("%04d-%02d-%02d %02d:00", now.getYear() + 1900, now.getMonth() + 1, now.getDate(), nclock2 + 1);
				Date endDate = SNSStringUtil.convertStringToDate(endText);
				long remaining = endDate.getTime();
				remaining -= now.getTime();
				remaining /= 1000;
				shown = true;

				mgr.setNSDefaultInt("kUnlimitLifeUseTime", today);
				int lefttime = (int) remaining;
				mgr.getGameDataListener().updateUnlimitlifDataAndUI(lefttime, (int) ctime, fileName, animName);

			}
		}

		return shown;
	}
	
	/**
	 * Returns the configured end converted by getTimeForValue, or 0 when the config is missing or
	 * is not valid JSON.
	 */
	public int getChristmasEndTime(){
		String info = mgr.getConfigValue("kChristmasConfig");
		if(info != null){
			JSONObject config = null;
			try {
				config = new JSONObject(info);
				String send = config.optString("end");
				return mgr.getTimeForValue(send);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Returns true only while the current time lies between the configured start and end, both
	 * inclusive. A config that fails to parse falls through to true.
	 */
	public boolean isInChristmas(){
		
		String info = mgr.getConfigValue("kChristmasConfig");
		if(info == null){
			return false;
		}
		try {
			JSONObject config = new JSONObject(info);
			int ctime = (int) mgr.getCurrentTime();
			String sstart = config.optString("start");
			String send = config.optString("end");
			long tmptime = mgr.getTimeForValue(sstart);
			if(tmptime > ctime)
				return false;//not happen
			tmptime = mgr.getTimeForValue(send);
			if(tmptime < ctime)
				return false;//is end
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
}

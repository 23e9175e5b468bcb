/*
 * Fetches promotion and activity data over HTTP GET and hands the results to the game through
 * SNSGameHelper. Each public method builds a URL and passes it to SNSHttpHelper.get with an
 * anonymous handler. That handler turns the reply into a JSON object of the form {"userData": ...}
 * and posts it to the GL thread. The game receives status 1 with that JSON string, or status 0
 * with null, and empty bodies and JSON parse errors are routed through onFailure to produce the
 * same failure signal. A lazily created shared instance is reached through getHelper.
 */
package com.evsara.snsutils;

import com.evsara.apphelper.SNSGameHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Handler for operations about activity
 * 
 */
public class SNSActivityOparationsHelper {
	/**
	 * Shared instance, created on the first getHelper call and returned unchanged on later calls.
	 */
	private static SNSActivityOparationsHelper mHelper; 

	/*
	 * create and maintain a static Instance such as:
	 * SNSConfigManager.getConfigManager()
	 */
	public static SNSActivityOparationsHelper getHelper(){
		if (mHelper == null) {
			mHelper = new SNSActivityOparationsHelper();
		}
		return mHelper;
	} 
	
	/**
	 * Requests the promotion list and reports it through getActivityListCallback. On success it
	 * sends status 1 with a JSON string whose userData array holds one object per entry of the
	 * reply's list. An empty body, a parse error or a transport failure sends status 0 with null.
	 */
	public void activityListCallback(){
		String urlstr = "";
		SNSConfigManager manager = SNSConfigManager.getConfigManager();
		String serverName = manager.getServerName();
		if (SNSConfigManager.DEBUG_MODE) {
			urlstr = "http://promo-server.example/api/promotion.php";
		} else {
			urlstr = "http://" + serverName + "/api/promotion.php";
		}
		
		SNSHttpHelper.get(urlstr, null, new AsyncHttpResponseHandlerExt() {
			@Override
			public void onSuccess(String content) {
				// A null or zero-length body is treated as a failure, and calling onFailure
				// directly gives the game the same status-0 callback as a transport error.
				if (content == null || (content != null && content.length() == 0)) {
					onFailure(null, content);
					return;
				}

				try {
					JSONObject result = new JSONObject(content);
					final JSONObject finaldict = new JSONObject();
					// getJSONArray throws JSONException when "list" is absent or not an array,
					// which lands in the catch below and reports failure.
					JSONArray list = result.getJSONArray("list");
					
					if (list == null)
						return;
					
					final int count = list.length();

					JSONArray userData = new JSONArray();
					// The array is attached before it is filled, and JSONObject keeps the same
					// array object, so entries added in the loop appear in finaldict.
					finaldict.put("userData", userData);
					 
					for (int i = 0; i < count; i++)
					{    
						// getString throws when any of these keys is missing, so one incomplete
						// entry fails the whole list rather than being skipped.
						JSONObject item = list.getJSONObject(i);
						String sid = item.getString("id");
						String sname = item.getString("name");
						String sishot = item.getString("is_hot");
						String sisnew = item.getString("is_new");
						String sver = item.getString("ver");
						String swhitel = item.getString("white_list");
						String stype = item.getString("type");
						String sbonus = item.getString("bonus");
						String srawdata = item.getString("rawdata");
						String sstart = item.getString("start_at");
						String sfinish = item.getString("expire_at");
						String sstatus = item.getString("status");
						String sorderid = item.getString("orderid");
						  
						// Each entry is copied key by key into a fresh object, so only these
						// thirteen keys reach the game, each holding the string getString
						// returned.
						JSONObject info = new JSONObject();
						info.put("id", sid);
						if(sname != null)
							info.put("name", sname);
						if(sishot != null)
							info.put("is_hot", sishot);
						if(sisnew != null)
							info.put("is_new", sisnew);
						if(sver != null)
							info.put("ver", sver);
						if(swhitel != null)
							info.put("white_list", swhitel);
						if(stype != null)
							info.put("type", stype);
						if(sbonus != null)
							info.put("bonus", sbonus);
						if(srawdata != null)
							info.put("rawdata", srawdata);
						if(sstart != null)
							info.put("start_at", sstart);
						if(sfinish != null)
							info.put("expire_at", sfinish);
						if(sstatus != null)
							info.put("status", sstatus);
						if(sorderid != null)
							info.put("orderid", sorderid);
						userData.put(info);
					}
					  
					// The result is handed to the game on its GL thread via runOnGLThread, and
					// finaldict is final so the Runnable can capture it.
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							SNSGameHelper.getHelper().getActivityListCallback(1, finaldict.toString());
						}
					});
				}
				catch (JSONException e) {
					// Parse failures reuse onFailure, so the game gets status 0 and null, exactly
					// as for a network error.
					e.printStackTrace();
					onFailure(e, content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The error and content are not passed on, so the game only learns that the
				// request failed.
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						SNSGameHelper.getHelper().getActivityListCallback(0, null);
					}
				});
			}
		});
	}

	/**
	 * Sends a click action for the given order id and user id and reports through
	 * receiveRedBoxSaveIdCallbackN. For example, orderid "ab" and uid 7 produce a query ending in
	 * "?action=click&uuid=ab&uid=7".
	 */
	public void receiveRedBoxSaveIdCallback( String orderid,int uid){ 
		String urlstr = "http://promo-server.example/api/bakery_share.php?action=click&uuid=" +orderid+"&uid=" +uid; 
		SNSHttpHelper.get(urlstr, null, new AsyncHttpResponseHandlerExt() {
			@Override
			public void onSuccess(String content) {
				if (content == null || (content != null && content.length() == 0)) {
					onFailure(null, content);
					return;
				}

				try {
					JSONObject result = new JSONObject(content);
					final JSONObject finaldict = new JSONObject();
					// optString returns an empty string rather than null for a missing key, so
					// "result" is always written. optInt returns 0 when the key is missing or
					// unparsable.
					String sresult = result.optString("result");
					int saffected =  result.optInt("affected");
					JSONObject info = new JSONObject();
					if(sresult != null)
						info.put("result", sresult);
					// An affected count of 0 looks the same as a missing key, so in either case
					// the game sees no affected field.
					if(saffected != 0)
						info.put("affected", saffected);
					 
					// Unlike the list call, userData here is a single object, not an array.
					finaldict.put("userData", info);
					   
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().receiveRedBoxSaveIdCallbackN(1, finaldict.toString());
						}
					});
				}
				catch (JSONException e) {
					e.printStackTrace();
					onFailure(e, content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						SNSGameHelper.getHelper().receiveRedBoxSaveIdCallbackN(0, null);
					}
				});
			}
		});
	}
	

	/**
	 * Syncs piece and expiry values for a user and reports through
	 * queryRedBoxExpireSaveIdCallback. For example, piece 3, expire 60 and uid 7 produce a query
	 * ending in "?action=sync&uid=7&piece=3&expire=60".
	 */
	public void queryRedBoxExpireSaveId(int piece,int expire,int uid){ 
		String urlstr = "http://promo-server.example/api/bakery_share.php?action=sync&uid=" +uid+"&piece=" +piece +"&expire=" +expire; 
		SNSHttpHelper.get(urlstr, null, new AsyncHttpResponseHandlerExt() {
			@Override
			public void onSuccess(String content) {
				if (content == null || (content != null && content.length() == 0)) {
					onFailure(null, content);
					return;
				}

				try {
					JSONObject result = new JSONObject(content);
					final JSONObject finaldict = new JSONObject();
					String suuid = result.optString("uuid");
					String spiece = result.optString("piece");
					// now and expire_at are read as ints and written back as strings, and a value
					// of 0 or a missing key drops the field. For example, now 1700 becomes "1700".
					int snow =  result.optInt("now");
					int sexpire_at =  result.optInt("expire_at");
					// marked_at is taken as whatever JSON value is present and stringified, so it
					// is dropped only when the key is absent.
					Object smarked_at =  result.opt("marked_at");
					String stotal =  result.optString("total");
					String spool =  result.optString("pool");
					JSONObject info = new JSONObject();
					if(suuid != null)
						info.put("uuid", suuid); 
					if(spiece != null)
						info.put("piece", spiece); 
					if(snow != 0)
						info.put("now", snow+""); 
					if(sexpire_at != 0)
						info.put("expire_at", sexpire_at+""); 
					if(smarked_at != null)
						info.put("marked_at", smarked_at.toString()); 
					if(stotal != null)
						info.put("total", stotal); 
					if(spool != null)
						info.put("pool", spool); 
					finaldict.put("userData", info);
				 
					
					SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().queryRedBoxExpireSaveIdCallback(1,finaldict.toString());
						}
					});
				}
				catch (JSONException e) {
					e.printStackTrace();
					onFailure(e, content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						SNSGameHelper.getHelper().queryRedBoxExpireSaveIdCallback(0, null);
					}
				});
			}
		});
	}
  
}

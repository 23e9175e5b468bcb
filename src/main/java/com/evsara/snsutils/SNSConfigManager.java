package com.evsara.snsutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evsara.apphelper.AppBaseActivity;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNSConfigManager implements SNSPushServiceListener {

	public static final int POPUP_WINDOW_TYPE_SPECIALIAP = 0;
	public static final int POPUP_WINDOW_TYPE_IMAGENOTICE = 1;

	public static boolean AMAZON_GAMECIRCLE_USE = true;

	public static final int PLATFORM_GOOGLE = 0;
	public static final int PLATFORM_AMAZON = 1;
	public static final int PLATFORM_ALIPAY = 2;
	public static final int PLATFORM_MM = 3;
	public static final int PLATFORM_MAXIS = 4;
	public static final int PLATFORM_CHANGYOU = 5;
	public static final int PLATFORM_MM_ALIPAY = 6;
	public static final int PLATFORM_MOL = 7;
	public static final int PLATFORM_PARBATFTM = 8;
	public static final int PLATFORM_PARBATTHAI = 9;
	public static final int PLATFORM_MM_TUYOO = 10;
	public static final int PLATFORM_BAIDU = 11;
	public static final int PLATFORM_QIHU = 12;
	public static final int PLATFORM_UC = 13;
	public static final int PLATFORM_MIGU = 14;
	public static final int PLATFORM_GOOGLE_UC = 15;
	public static final int PLATFORM_QIMIAO = 16;
	public static final int PLATFORM_ITUNES = 99;

	public static final int DEVICE_KINDLE_HD_1280 = 0;
	public static final int DEVICE_KINDLE_HD_1920 = 1;
	public static int DEVICE_KINDLE_HD_CURRENT = DEVICE_KINDLE_HD_1280;

	public static final int kFacebookNotificationOnReceiveTicket = 0;

	public static final int RESOURCE_TYPE_COIN = 1;
	public static final int RESOURCE_TYPE_GEM = 2;
	public static final int RESOURCE_TYPE_EXP = 3;
	public static final int RESOURCE_TYPE_LEVEL = 4;
	private static final int RESERVE_NOTICE_ID_RATE_HINT = -100;

	public static final int RESOURCE_TYPE_LEAF = RESOURCE_TYPE_GEM;

	public static int PLATFORM_CURRENT;
	public static Boolean DEBUG_MODE = false;
	public static Boolean LOCAL_TIME = false;

	public static final int GAMEGROUP_FARM = 1;
	public static final int GAMEGROUP_SLOTS = 2;
	public static final int GAMEGROUP_BINGO = 3;

	public static final int FEATURE_AD_VISIBLE = 1;
	public static final int FEATURE_FLURRY = 2;
	public static final int FEATURE_TINYMOBI = 3;
	public static final int FEATURE_TAPJOY = 4;
	public static final int FEATURE_CHARTBOOST = 5;
	public static final int FEATURE_PLAYHAVEN = 6;
	public static boolean UM_DEBUG_MODE = false;

	private static SNSConfigManager gManager = null;
	public static boolean s_hasBanner = false;
	private static JSONObject configFileHash = null;
	public static int popupWindowType = POPUP_WINDOW_TYPE_SPECIALIAP;
	public static String kFlurryRewardsSigKey = "YOUR_FLURRY_REWARDS_SIG_KEY";

	private JSONObject config = null;

	private Activity context = null;
	private List<Activity> activities = new ArrayList<Activity>();
	public JSONObject remoteConfig = null;

	private long timeDelay = 0;
	private long baseTimestamp = 0;
	private long baseTimeSinceBoot = 0;
	private long _gInstallTime = 0;
	private String currentUserID = "0";
	private String currentSaveID = "0";
	private SNSGameDataListener gameDataListener = null;
	private JSONObject langInfo = null;
	private JSONObject localLangInfo = null;
	private HashMap<AlertDialog, SNSDialogListener> dialogListeners = null;
	public boolean m_bIsTalreVanEnabled = false;
	private boolean haveServerTime = false;
	private String googleAdID = "";
	boolean hasLoadedConfig = false;
	boolean isGetingADID = false;
	private boolean checkUseDateTime = false;
	private long elapsedRealtimeStart = 0;
	private boolean useDateTime = false;
	private Handler dialogHandler = null;
	public static final String unicodeReg = "[\u4e00-\u9fbf"
			+ "\u4dc0-\u4dff" + "\u0000-\u007f" + "\u0080-\u00ff"
			+ "\u0100-\u017f" + "\u0180-\u024f" + "\u0250-\u02af"
			+ "\u02b0-\u02ff" + "\u0300-\u036f" + "\u0370-\u03ff"

			+ "\u0400-\u04ff" + "\u0500-\u052f" + "\u0530-\u058f"
			+ "\u0590-\u05ff" + "\u0600-\u06ff" + "\u0700-\u074f"
			+ "\u0750-\u077f" + "\u0780-\u07bf" + "\u0800-\u085f"
			+ "\u0860-\u087f" + "\u0880-\u08af" + "\u0900-\u097f"

			+ "\u0980-\u09ff" + "\u0a00-\u0a7f" + "\u0a80-\u0aff"
			+ "\u0b00-\u0b7f" + "\u0b80-\u0bff" + "\u0c00-\u0c7f"
			+ "\u0c80-\u0cff" + "\u0d00-\u0d7f" + "\u0d80-\u0dff"
			+ "\u0e00-\u0e7f" + "\u0e80-\u0eff" + "\u0f00-\u0fff"

			+ "\u1000-\u109f" + "\u10a0-\u10ff" + "\u1100-\u11ff"
			+ "\u1200-\u137f" + "\u1380-\u139f" + "\u13a0-\u13ff"
			+ "\u1400-\u167f" + "\u1680-\u169f" + "\u16a0-\u16ff"
			+ "\u1700-\u171f" + "\u1720-\u173f" + "\u1740-\u175f"

			+ "\u1760-\u177f" + "\u1780-\u17ff" + "\u1800-\u18af"
			+ "\u18b0-\u18ff" + "\u1900-\u194f" + "\u1950-\u197f"
			+ "\u1980-\u19df" + "\u19e0-\u19ff" + "\u1a00-\u1a1f"
			+ "\u1a20-\u1a5f" + "\u1a80-\u1aef" + "\u1b00-\u1b7f"

			+ "\u1b80-\u1bb0" + "\u1bc0-\u1bff" + "\u1c00-\u1c4f"
			+ "\u1c50-\u1c7f" + "\u1c80-\u1cdf" + "\u1d00-\u1d7f"
			+ "\u1d80-\u1dbf" + "\u1dc0-\u1dff" + "\u1e00-\u1eff"
			+ "\u1f00-\u1fff" + "\u2000-\u206f" + "\u2070-\u209f"

			+ "\u20a0-\u20cf" + "\u20d0-\u20ff" + "\u2100-\u214f"
			+ "\u2150-\u218f" + "\u2190-\u21ff" + "\u2200-\u22ff"
			+ "\u2300-\u23ff" + "\u2400-\u243f" + "\u2440-\u245f"
			+ "\u2460-\u24ff" + "\u2500-\u257f" + "\u2580-\u259f"

			+ "\u25a0-\u25ff" + "\u2600-\u26ff" + "\u2700-\u27bf"
			+ "\u27c0-\u27ef" + "\u27f0-\u27ff" + "\u2800-\u28ff"
			+ "\u2900-\u297f" + "\u2980-\u29ff" + "\u2a00-\u2aff"
			+ "\u2b00-\u2bff" + "\u2c00-\u2c5f" + "\u2c60-\u2c7f"

			+ "\u2c80-\u2cff" + "\u2d00-\u2d2f" + "\u2d30-\u2d7f"
			+ "\u2d80-\u2ddf" + "\u2e00-\u2e7f" + "\u2e80-\u2eff"
			+ "\u2f00-\u2fdf" + "\u2ff0-\u2fff" + "\u3000-\u303f"
			+ "\u3040-\u309f" + "\u30a0-\u30ff" + "\u3100-\u312f"

			+ "\u3130-\u318f" + "\u3190-\u319f" + "\u31a0-\u31bf"
			+ "\u31c0-\u31ef" + "\u31f0-\u31ff" + "\u3200-\u32ff"
			+ "\u3300-\u33ff" + "\u3400-\u4dbf" + "\u4dc0-\u4dff"
			+ "\u4e00-\u9fbf" + "\ua000-\ua48f" + "\ua490-\ua4cf"

			+ "\ua500-\ua61f" + "\ua660-\ua6ff" + "\ua700-\ua71f"
			+ "\ua720-\ua7ff" + "\ua800-\ua82f" + "\ua840-\ua87f"
			+ "\ua880-\ua8df" + "\ua900-\ua97f" + "\ua980-\ua9df"
			+ "\uaa00-\uaa3f" + "\uaa40-\uaa6f" + "\uaa80-\uaadf"

			+ "\uab00-\uab5f" + "\uab80-\uaba0" + "\uac00-\ud7af"
			+ "\ue000-\uf8ff" + "\uf900-\ufaff" + "\ufb00-\ufb4f"
			+ "\ufb50-\ufdff" + "\ufe00-\ufe0f" + "\ufe10-\ufe1f"
			+ "\ufe20-\ufe2f" + "\ufe30-\ufe4f" + "\ufe50-\ufe6f"

			+ "\ufe70-\ufeff" + "\uff00-\uffef" + "\ufff0-\uffff"

			+ "]";

	public SNSConfigManager() {
		dialogHandler = null;

		setCurrentTime(0);
		initDialogHandler();
		initActionHandler();
	}

	public static SNSConfigManager getConfigManager() {
		if (gManager == null) {
			gManager = new SNSConfigManager();
		}

		return gManager;
	}

	private boolean m_checkTime;
	public void setCheckTime(){
		m_checkTime = false;
		haveServerTime = false;
		Log.i("dev", "dev snsconfigManager m_checkTime = false");
	}

	public void setContext(Activity context) {
		this.context = context;
		loadDefaultLanguageInfo(context);
		loadConfigInfo(context);

		loadConfigDatas(context);
	}

	public void loadConfigDatas(Context context)
	{

		if (hasLoadedConfig)
			return;
		hasLoadedConfig = true;

		loadSystemInfo(context);

	}

	public Activity getContext() {
		return context;
	}

	public int getResourceID(String name, String type) {
		if (context == null) {
			return 0;
		}

		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public String getResourceString(String name,String defaultValue){
		int resourceId=this.getResourceID(name,"string");
		if(resourceId==0) return defaultValue;
		else return context.getResources().getString(resourceId);
	}

	private void loadSystemInfo(Context context) {
		int rawID = getResourceID("snssystemconfig", "raw");

		InputStream stream = context.getResources().openRawResource(rawID);
		String input = SNSFileUtil.readTextFromInputStream(stream);

		try {
			if (input != null) {
				config = new JSONObject(input);

				String pid = getPackageID();
				logErrorInfo("loadSystemInfo: pid=" + pid);
				String[] idStrings = pid.split("\\.");
				logErrorInfo("loadSystemInfo: parts.length=" + idStrings.length);
				String configKey = idStrings[idStrings.length-1] + "Config";
				logErrorInfo("loadSystemInfo: configKey=" + configKey);

				JSONObject configDict = config.optJSONObject(configKey);
				if (configDict != null) {
				SNSMiscUtil.joinJSONObjects(config, configDict);
				logErrorInfo("config:" + configDict.toString());
				}
			}

			stream.close();
		} catch (Exception e) {
			logException(e);
		}
	}

	public String getSystemInfoValue(String key) {
		if (config == null) {
			logErrorInfo("empty systemInfo:");
			return null;
		}

		String value = config.optString(key);

		if ((value == null || value.length() == 0)
				&& key.equals("kFlurryAppIdKeyAndroid")) {
			logErrorInfo("kFlurryAppIdKeyAndroid not found:"
					+ config.toString());
		}

		return value;
	}

	public int getSystemInfoInt(String key) {
		if (config == null) {
			return 0;
		}

		return config.optInt(key);
	}

	public JSONObject getSystemInfoDict(String key) {
		if (config == null) {
			return null;
		}

		return config.optJSONObject(key);
	}

	public String getSubAppID() {
		return gameDataListener.getGameConfigParam(SNSGameDataListener.PARAMTYPE_SUB_APP_ID);
	}

	public int getGameGroup() {
		return Integer.valueOf(getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_GAME_GROUP));
	}

	public String getConfigValue(String key) {
		String value;

		if (remoteConfig != null) {
			value = remoteConfig.optString(key);
			if (value != null && value.length() > 0) {
				return value;
			}
		}

		return getSystemInfoValue(key);
	}

	public String getConfigValue(String key, boolean ignore) {
		String value;

		if (remoteConfig != null) {
			value = remoteConfig.optString(key);
			if (value != null && value.length() > 0) {
				return value;
			}
		}

		if (ignore) {
			return getSystemInfoValue(key);
		}

		return null;
	}

	public int getConfigInt(String key) {
		if (remoteConfig != null && remoteConfig.has(key)) {
			return remoteConfig.optInt(key);
		}

		return getSystemInfoInt(key);
	}

	public void setConfigValue(String key, Object value) {
		if (remoteConfig == null) {
			return;
		}

		try {
			remoteConfig.put(key, value);
		} catch (Exception e) {
			logException(e);
		}
	}

	public void setConfigInt(String key, int value) {
		if (remoteConfig == null) {
			return;
		}

		try {
			remoteConfig.put(key, value);
		} catch (Exception e) {
			logException(e);
		}
	}

	public String getSessionKey() {
		String value = getNSDefaultValue("sessionKey");

		if (value == null || value.length() == 0) {
			value = getConfigValue("sessionKey");
			setNSDefaultValue("sessionKey", value);
		}

		return value;
	}

	public void clearSessionKey() {
		setNSDefaultValue("sessionKey", "");
		setConfigValue("sessionKey", "");
		saveConfigInfo();
	}

	public String getNSDefaultValue(String name) {
		if (name == null) {
			return null;
		}

		SharedPreferences settings = context.getSharedPreferences("SNSGame",Context.MODE_PRIVATE);

		return settings.getString(name, null);
	}

	public String tempGetNSDefaultValue(String name) {
		if (name == null) {
			return null;
		}

		SharedPreferences settings = SplashActivity.mContext.getSharedPreferences("SNSGame",Context.MODE_PRIVATE);

		return settings.getString(name, null);
	}

	public int getNSDefaultInt(String name) {
		if (name == null) {
			return 0;
		}

		SharedPreferences settings = context.getSharedPreferences("SNSGame",Context.MODE_PRIVATE);

		return settings.getInt(name, 0);
	}

	public void setNSDefaultValue(String name, String value) {
		if (name == null) {
			return;
		}

		SharedPreferences settings = context.getSharedPreferences("SNSGame",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		if (value == null) {
			editor.remove(name);
		} else {
			editor.putString(name, value);
		}

		editor.commit();
	}

	public void tempSetNSDefaultValue(String name, String value) {
		if (name == null) {
			return;
		}

		SharedPreferences settings = SplashActivity.mContext.getSharedPreferences("SNSGame",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		if (value == null) {
			editor.remove(name);
		} else {
			editor.putString(name, value);
		}

		editor.commit();
	}

	public void setNSDefaultInt(String name, int value) {
		if (name == null) {
			return;
		}

		SharedPreferences settings = context.getSharedPreferences("SNSGame",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	public String getPackageVersion() {
		if (context == null) {
			return null;
		}

		String result = null;
		try {
			result = context.getPackageManager().getPackageInfo(
					getPackageID(), 0).versionName;
		} catch (Exception e) {
			logException(e);
		}
		if (DEBUG_MODE) {
			result += "D";
		}

		return result;
	}

	public String getPackageID() {
		if (context == null) {
			return null;
		}

		return AppBaseActivity.s_packageName;
	}

	public String getUserCountryCode() {
		String userLocation = null;

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			userLocation = tm.getSimCountryIso().toUpperCase(Locale.US);
			logErrorInfo("getUserCountryCode ok from TelephonyManager:"
					+ userLocation);
		} catch (Exception e) {
		}

		if (userLocation == null) {
			userLocation = SNSMiscUtil.getDeviceCountry();
		}

		return userLocation;
	}

	public String getOriginalCountryCode() {
		String country = getConfigValue("origCountry");

		if (country == null || country.length() == 0) {
			country = getSystemInfoValue("kUseSingleCountry");
		}

		if (country == null || country.length() == 0) {
			country = getUserCountryCode();
			country = country.toUpperCase(Locale.US);

			if (country == null || country.length() == 0) {
				country = "US";
			}

			setConfigValue("origCountry", country);
		}

		return country;
	}

	public JSONObject getDeviceInfo() {
		JSONObject info = new JSONObject();

		try {
			info.put("model", SNSMiscUtil.getDeviceModel());
			info.put("brand", SNSMiscUtil.getDeviceBrand());
			info.put("osVer", SNSMiscUtil.getOSVersion());
			info.put("country", getUserCountryCode());
			info.put("lang", SNSMiscUtil.getDeviceLanguage());
			info.put("hmac", getLocalMacAddress());
			info.put("type", "android");
			info.put("clientVer", getPackageVersion());
		} catch (Exception e) {
		}

		return info;
	}

	public String getCurrentUserID() {

		return currentUserID;
	}

	// For SNSPushService's login statistics: the stat app ID, as reportToStatLogin sends it.
	public String getAppID() {
		return getKTopStatAppID();
	}

	public String getUserID() {
		return getCurrentUserID();
	}

	public void setCurrentUserID(String userID) {
		currentUserID = userID;

		if (remoteConfig != null) {
			try {
				remoteConfig.put("userID", currentUserID);
			} catch (Exception e) {
				logException(e);
			}
		}
	}

	public void setCurrentSaveId(String saveID)
	{
		if (saveID == null || Integer.valueOf(saveID) < 0)
			return;

		if (currentSaveID != null && currentSaveID.equalsIgnoreCase(saveID))
			return;

		currentSaveID = saveID;
	}

	public String getCurrentSaveID() {
		int val = getNSDefaultInt("newSaveId");
		if (val > 0)
			return "" + val;



		int docID = SNSGameHelper.getHelper().getUserDocumentSaveId();

		if (docID > 0)
			setNSDefaultInt("newSaveId", docID);

		return	"" + docID;
	}


	public void logException(Exception e) {
		if (DEBUG_MODE) {
			Log.e(getPackageID(), "Got Exception", e);
		}
	}

	public void logErrorInfo(String msg) {
		if (DEBUG_MODE) {
			Log.d(getPackageID(), msg);
		}
	}



	public void setRemoteConfigInfo(JSONObject configDict) {
		try {
			SNSMiscUtil.joinJSONObjects(remoteConfig, configDict);

			JSONObject adInfo = configDict.optJSONObject("adInfo");
			if (adInfo != null) {
				SNSMiscUtil.joinJSONObjects(remoteConfig, adInfo);
				remoteConfig.remove("adInfo");
			}

			{
				final long curtime = configDict.optLong("serverTime");

				if (curtime > 1000000) {
					setCurrentTime(curtime);
				}


			}

			currentUserID = configDict.optString("userID");

			saveConfigInfo();
		} catch (Exception e) {
			logException(e);
		}

	}

	public void saveConfigInfo() {
		String output = remoteConfig.toString();
		output = addHashToSaveData(output);

		try {
			FileOutputStream stream = context.openFileOutput("config.dat",
					Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(stream, output);

			stream.close();
		} catch (Exception e) {
			logException(e);
		}
	}

	public void loadConfigInfo(Context context) {
		if (isUserFileExists("config.dat"))
			try {
				FileInputStream stream = context.openFileInput("config.dat");
				String input = SNSFileUtil.readTextFromInputStream(stream);

				stream.close();

				boolean valid = true;
				JSONObject dict = null;
				if (input == null) {
					valid = false;
				}

				if (valid) {
					if (verifySaveDataWithHash(input)) {
						input = stripHashFromSaveData(input);
					} else {
						valid = false;
					}
				}

				if (valid) {
					dict = new JSONObject(input);

					String userID = dict.optString("userID");
					if (userID == null) {
						valid = false;
					}
				}

				if (valid) {
					remoteConfig = dict;

					if (0 != remoteConfig.optLong("timeDelay"))
					{
						if (timeDelay > remoteConfig.optLong("timeDelay"))
						{
							Log.i("dev", "dev optLong timeDelay");
						}
					}


					baseTimeSinceBoot = remoteConfig.optLong("bootTime");
					Log.i("dev", "717 dev getCurrentTime baseTimeSinceBoot = "+baseTimeSinceBoot);

					baseTimestamp = remoteConfig.optLong("baseTime");

					if (baseTimeSinceBoot <= 0 || baseTimestamp <= 1000000	|| baseTimeSinceBoot > SystemClock.elapsedRealtime() / 1000) {
						Log.i("dev", "722 dev baseTimeSinceBoot = "+baseTimeSinceBoot);
						setCurrentTime(0);
					}

					final long instime = remoteConfig.optLong("insTime");
					if (instime > 0)
					{
						_gInstallTime = instime;
					}

					logErrorInfo("loadConfigInfo: currentTime:" + SNSMiscUtil.convertTimestampToString(getCurrentTime(),"yyyy-MM-dd HH:mm:ss"));

					currentUserID = remoteConfig.optString("userID");
				}
			} catch (Exception e) {
				logException(e);
			}

		if (remoteConfig == null) {
			remoteConfig = new JSONObject();
		}

		if(getGameDataListener()!=null) getGameDataListener().getKakaoIAPOffer();
	}


	public int getTimeForValue(String dateTime)
	{
		String pattern = "yyyy-MM-dd HH:mm";
		DateFormat format = new SimpleDateFormat(pattern);

		Date tmpTime;
		try
		{
			tmpTime = format.parse(dateTime);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return 0;
		}

		long secTimeValue = tmpTime.getTime();

		secTimeValue = secTimeValue / 1000;

		return (int)secTimeValue;
	}
	public void addCurrentTime(int seconds)
	{
		timeDelay += seconds;
	}

	public long getCurrentTime() {

		if (LOCAL_TIME)
			return new Date().getTime()/1000;

		if (haveServerTime == false)
			saveDeviceTimeCheckPoint(false);

		if (useDateTime) {
			return (new Date().getTime() / 1000) + timeDelay;
		}

		long bootTime = SystemClock.elapsedRealtime() / 1000;

		long delta = bootTime - baseTimeSinceBoot;

		long lastBaseTime = (new Date().getTime() / 1000);
		if (delta > 600 || delta < 0) {
			lastBaseTime = (new Date().getTime() / 1000);
			baseTimestamp = lastBaseTime;
			baseTimeSinceBoot = SystemClock.elapsedRealtime() / 1000;
		}

		long baseDate = (lastBaseTime + timeDelay);
		SNSMiscUtil.convertTimestampToString(baseDate, "yyMMdd");
		return baseDate;
	}



	public void setCurrentTime(long curTime) {

		if (LOCAL_TIME)
			return;

		if (_gInstallTime == 0 && curTime > 0)
		{
			_gInstallTime = curTime;
		}


		baseTimestamp = (new Date().getTime() / 1000);

		boolean needsUpdate = false;
		if (curTime < 10000000) {
			curTime = baseTimestamp;
			needsUpdate = true;
		}

		baseTimeSinceBoot = SystemClock.elapsedRealtime() / 1000;

		if (needsUpdate)
		{
			saveDeviceTimeCheckPoint(false);
		}
		else {
			timeDelay = curTime - baseTimestamp;

			haveServerTime = true;
		}



		if (remoteConfig != null) {
			try {

				remoteConfig.put("timeDelay", timeDelay);
				remoteConfig.put("baseTime", baseTimestamp);
				remoteConfig.put("bootTime", baseTimeSinceBoot);
				remoteConfig.put("insTime", _gInstallTime);

			} catch (Exception e) {
				logException(e);
			}
		}
		if (!checkUseDateTime ) {
			useDateTime = false;
			elapsedRealtimeStart = SystemClock.elapsedRealtime() / 1000;
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// if the boot clock did not advance about 10 s over this 10 s delay, use the wall clock instead
								long diff = SystemClock.elapsedRealtime() / 1000 - elapsedRealtimeStart;
								if (diff != 9 && diff != 10 && diff != 11) {
									useDateTime = true;
								}
							}
						}, 10000);
					}
				});

			}
			checkUseDateTime = true;
		}
		logErrorInfo("setCurrentTime: currentTime:" + SNSMiscUtil.convertTimestampToString(getCurrentTime(),"yyyy-MM-dd HH:mm:ss"));
	}

	public void saveDeviceTimeCheckPoint(boolean saveCurrent)
	{
		if (m_checkTime)
			return;

		String tmpString;
		long kldevtime, klboottime, curdevtime, curboottime;


		tmpString = tempGetNSDefaultValue("kLDevTime");
		kldevtime = Long.parseLong((tmpString == null || tmpString.length() == 0)?"0" : tmpString);
		tmpString = tempGetNSDefaultValue("kLBootTime");
		klboottime = Long.parseLong((tmpString == null || tmpString.length() == 0)?"0" : tmpString);

		curdevtime = new Date().getTime() / 1000;
		curboottime = SystemClock.elapsedRealtime() / 1000;

		Log.i("dev", "dev nowBootTime = " + curboottime + " lastBootTime = " + klboottime);

		// new checkpoint after a reboot, after a day of uptime or when none is saved yet
		if (saveCurrent || (curboottime < klboottime || (curboottime > 86400 + klboottime) || klboottime == 0))
		{
			klboottime = curboottime;
			kldevtime = curdevtime;
			tempSetNSDefaultValue("kLDevTime", ""+kldevtime);
			tempSetNSDefaultValue("kLBootTime", ""+klboottime);
		}

		timeDelay = kldevtime - klboottime + curboottime - curdevtime;
		Log.i("dev", "dev m_checkTime = true timeDelay = " + timeDelay);
		m_checkTime = true;
	}

	public JSONArray getRemoteConfigFileNames() {
		JSONArray names = null;

		JSONObject fileDict = config.optJSONObject("kRemoteConfigFileDict");
		if (fileDict != null) {
			try {
				names = fileDict.toJSONArray(fileDict.names());
			} catch (Exception e) {
				logException(e);
			}
		}

		return names;
	}

	public int getGameOrientation() {
		int orientation = 1;

		String value = getSystemInfoValue("kGameOrientation");
		if (value != null && value.toLowerCase(Locale.US).compareTo("portrait") == 0) {
			orientation = 2;
		}


		return orientation;
	}

	public String getGameServerName() {
		String serverKey = "kGameServerGlobal";
		String country = getOriginalCountryCode();

		if (country.compareTo("CN") == 0) {
			serverKey = "kGameServerChina";
		}

		int serverIdx = getNSDefaultInt("kUseBackupServer");
		if (serverIdx == 1) {
			String tmpKey = serverKey.concat("Backup");
			if (config.has(tmpKey)) {
				serverKey = tmpKey;
			}
		}


		return config.optString(serverKey);
	}

	public String getImageServerName() {
		String serverKey = "kImageServerGlobal";
		String countryList = getConfigValue("kDownloadServerList");

		String country = getOriginalCountryCode();
		if (country.equals("CN")) {
			String value = getConfigValue("kDownloadServerListCN");
			if (value != null && value.length() > 3) {
				countryList = value;
			}
		}

		if (countryList != null && countryList.length() > 5) {
			String[] servers = countryList.split(",");

			if (servers.length == 1) {
				return servers[0];
			}

			int idx = (int) (servers.length * Math.random());
			return servers[idx];
		}

		if (country.compareTo("CN") == 0) {
			serverKey = "kImageServerChina";
		}

		int serverIdx = getNSDefaultInt("kUseBackupServer");
		if (serverIdx == 1) {
			String tmpKey = serverKey.concat("Backup");
			if (config.has(tmpKey)) {
				serverKey = tmpKey;
			}
		}

		return config.optString(serverKey);
	}


	public String getDownloadLink() {
		String value = remoteConfig.optString("kAndroidDownloadLink");

		switch (PLATFORM_CURRENT) {
		case PLATFORM_AMAZON:
			value = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageID();
			break;

		case PLATFORM_GOOGLE:
		case PLATFORM_GOOGLE_UC:
			if (value == null || value.length() == 0) {
				value = "https://play.google.com/store/apps/details?id=" + getPackageID();
			}
			break;

		case PLATFORM_ALIPAY:
			value = remoteConfig.optString("kAlipayDownloadLink");

			if (value == null || value.length() < 5) {
				value = "http://downloads.example:8001/farmfamily.html?v=1";
			}
			break;
		case PLATFORM_BAIDU:
		case PLATFORM_QIHU:
			if (value == null || value.length() < 5) {
				value = "http://downloads.example:8001/jellymania.html?v=1";
			}
			break;
			
		case PLATFORM_MM_ALIPAY:
		case PLATFORM_MM:
			if (value == null || value.length() < 5) {
				value = "http://downloads.example:8001/jellymania.html?v=1";
			}
			break;
		case PLATFORM_MM_TUYOO:
			if (value == null || value.length() != 0) {

			}
			break;
		case PLATFORM_MAXIS:
			value = remoteConfig.optString("kMaxisDownloadLink");

			if (value == null || value.length() < 5) {
				if (gameDataListener == null)
				{
					return "";
				}
				String prefix = getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_APP_KEYWORD);
				value = "http://partner-portal.example/games/download.php?file="+prefix;
				if (prefix.equals("titanslot"))
				{
					value = "http://partner-portal.example/games/download.php?file=titanslots";
				}
			}
			break;
		case PLATFORM_UC:
			value = "www.9apps.com/android-games/Sundae-Jam/";
			break;
		default:
			break;
		}

		if (PackageType.instance().getPackageType() == 23) {
			value = remoteConfig.optString("kAndroidDownloadLinkTapTap");
		}
		
		if (PackageType.instance().getPackageType() == 24) {
			value = remoteConfig.optString("kAndroidDownloadLinkVivo");
		}
		
		if (PackageType.instance().getPackageType() == 25) {
			value = remoteConfig.optString("kAndroidDownloadLinkOppo");
		}
		
		if (PackageType.instance().getPackageType() == 26) {
			value = remoteConfig.optString("kAndroidDownloadLinkHuawei");
		}
		
		if (PackageType.instance().getPackageType() == 27) {
			value = remoteConfig.optString("kAndroidDownloadLinkXiaomi");
		}
		
		if (PackageType.instance().getPackageType() == 28) {
			value = remoteConfig.optString("kAndroidDownloadLinkMZ");
		}
		
		if (PackageType.instance().getPackageType() == 30) {
			value = remoteConfig.optString("kAndroidDownloadLinkBaidu");
		}
				
		if (PackageType.instance().getPackageType() == 31) {
			value = remoteConfig.optString("kAndroidDownloadLink360");
		}
		
		if (PackageType.instance().getPackageType() == 32) {
			value = remoteConfig.optString("kAndroidDownloadLinkYYB");
		}
						
		return value;
	}
	
	
	public String getRecommendAppLink() {
		String value = remoteConfig.optString("kAndroidDownloadLink");

		switch (PLATFORM_CURRENT) {
		case PLATFORM_AMAZON:
			value = "http://www.amazon.com/gp/mas/dl/android?p=game.jellymania";
			break;

		case PLATFORM_GOOGLE:
		case PLATFORM_GOOGLE_UC:
			if (value == null || value.length() < 5) {
				value = "https://play.google.com/store/apps/details?id=" + "game.jellymania";
			}
			break;

		case PLATFORM_ALIPAY:
			value = remoteConfig.optString("kAlipayDownloadLink");

			if (value == null || value.length() < 5) {
				value = "http://downloads.example:8001/farmfamily.html?v=1";
			}
			break;
		case PLATFORM_BAIDU:
		case PLATFORM_QIHU:
			if (value == null || value.length() < 5) {
				value = "http://downloads.example:8001/jellymania.html?v=1";
			}
			break;
			
		case PLATFORM_MM_ALIPAY:
		case PLATFORM_MM:
			if (value == null || value.length() < 5) {
				value = "http://downloads.example:8001/jellymania.html?v=1";
			}
			break;
		case PLATFORM_MM_TUYOO:
			if (value == null || value.length() != 0) {

			}
			break;
		case PLATFORM_MAXIS:
			value = remoteConfig.optString("kMaxisDownloadLink");

			if (value == null || value.length() < 5) {
				if (gameDataListener == null)
				{
					return "";
				}
				String prefix = getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_APP_KEYWORD);
				value = "http://partner-portal.example/games/download.php?file="+prefix;
				if (prefix.equals("titanslot"))
				{
					value = "http://partner-portal.example/games/download.php?file=titanslots";
				}
			}
			break;
		case PLATFORM_UC:
			value = "www.9apps.com/android-games/Sundae-Jam/";
			break;
		default:
			break;
		}
		return value;
	}
	
	public String getDownloadLink(String idx) {
		String value = "https://play.google.com/store/apps/details?id=" + idx;

		switch (PLATFORM_CURRENT) {
		case PLATFORM_AMAZON:
			value = "http://www.amazon.com/gp/mas/dl/android?p=" + idx;
			break;
		case PLATFORM_UC:
			value = "www.9apps.com/android-games/Sundae-Jam/";
			break;
		default:
			break;
		}
		return value;
	}

	public String getDownloadLinkForType(String aType) {
		String appID = getSystemInfoValue(aType);

		if (appID == null || appID.length() == 0) {
			return null;
		}

		if (aType.equals("kiTunesAppID") || aType.equals("kiTunesAppID_HD")) {
			return "http://itunes.apple.com/us/app/id" + appID + "?ls=1&amp;mt=8";
		} else if (aType.equals("kGoogleAppID") || aType.equals("kGoogleAppID_HD")) {
			return "https://play.google.com/store/apps/details?id=" + appID;
		} else if (aType.equals("kAmazonAppID") || aType.equals("kAmazonAppID_HD")){
			return "http://www.amazon.com/gp/mas/dl/android?p=" + appID;
		} else {
			return "https://play.google.com/store/apps/details?id=" + appID;
		}
	}

	public String getAppRateLink() {
		return getDownloadLink();
	}

	public String getTopAppID() {
		String topAppID = getSystemInfoValue("kTopAppID");

		if (topAppID == null || topAppID.length() == 0) {
			topAppID = getSystemInfoValue("kFlurryCallbackAppID");
		}

		return topAppID;
	}

	public String getAppRecommendLink() {
		return getRecommendAppLink();
	}


	public String getGameServerURL() {
		String host = getGameServerName();
		String url = "http://" + host + "/api/";

		return url;
	}

	public String getImageServerURL() {
		String host = getImageServerName();
		String url = "http://" + host + "/item_files/";

		return url;
	}

	public String getDocumentRootPath() {
		String docPath = context.getFilesDir().getAbsolutePath();

		return docPath;
	}

	public String getCacheRootPath() {
		String cachePath = context.getCacheDir().getAbsolutePath();

		return cachePath;
	}

	public String getConfigPath() {
		return context.getDir("Conf", Context.MODE_PRIVATE).getAbsolutePath();
	}

	public String getItemImagePath() {
		return context.getDir("Items", Context.MODE_PRIVATE).getAbsolutePath();
	}

	public String getReportPath() {
		return context.getDir("Report", Context.MODE_PRIVATE).getAbsolutePath();
	}

	public String getNoticeImagePath() {
		File imageDir = new File(context.getCacheDir(), "Notice");
		if (!imageDir.exists()) {
			imageDir.mkdir();
		}

		return imageDir.getAbsolutePath();
	}

	public String getLocalNoticeImageFileName(int noticeId, int noticeVer) {
		String filename = "" + noticeId;
		filename = filename + "-" + noticeVer + ".png";

		return filename;
	}

	public String getLocalNoticeImageFileName(int noticeId, int noticeVer,
			String country) {
		String filename = "" + noticeId;
		if (country != null) {
			filename = filename + "-" + country;
		}

		filename = filename + "-" + noticeVer + ".png";

		return filename;
	}

	public boolean isRemoteFileUpdated(String filename, int version) {
		String imagePath = getItemImagePath();
		File f = new File(imagePath, filename);

		if (f.exists() == false)
			return false;

		int verOld = getNSDefaultInt("remoteFile-" + filename);
		if (verOld != version)
			return false;

		return true;
	}

	public boolean isUserFileExists(String filename) {
		return new File(context.getFilesDir(), filename).exists();
	}

	private void loadLanguageInfo() {
		if (langInfo != null) {
			return;
		}

		String filename = "lang." + SNSMiscUtil.getDeviceLanguage();

		if (isUserFileExists(filename) == false) {
			return;
		}

		try {
			FileInputStream stream = context.openFileInput(filename);
			String input = SNSFileUtil.readTextFromInputStream(stream);

			stream.close();

			if (input != null) {
				langInfo = new JSONObject(input);
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	private void loadDefaultLanguageInfo(Context context) {
		if (localLangInfo != null) {
			return;
		}

		if (context == null) {
			return;
		}

		int rawID = getResourceID("snslocalize", "raw");
		InputStream stream = context.getResources().openRawResource(rawID);

		try {
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

			localLangInfo = CSVReader.readCSVFileIntoDictionary(reader, ';');
			reader.close();
			stream.close();
		} catch (Exception e) {
		}

		if (localLangInfo == null) {
			localLangInfo = new JSONObject();
		} else {
			JSONObject tmpLang = new JSONObject();

			Iterator<String> iter = localLangInfo.keys();
			String devLang = SNSMiscUtil.getDeviceLanguage();
			String lang2 = devLang.substring(0, 2);

			while (iter.hasNext()) {
				String key = (String) iter.next();

				JSONObject item = localLangInfo.optJSONObject(key);
				String value = item.optString(devLang);
				if (value.length() == 0) {
					value = item.optString(lang2);
				}
				if (value.length() == 0) {
					value = item.optString("en");
				}

				try {
					tmpLang.put(item.optString("ID"), value);
				} catch (Exception e) {
				}
			}

			localLangInfo = tmpLang;
		}
	}

	public void setLanguageInfo(JSONObject info) {
		langInfo = info;

		String filename = "lang." + SNSMiscUtil.getDeviceLanguage();

		try {
			FileOutputStream stream = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(stream, info.toString());
			stream.close();
		} catch (Exception e) {
			logException(e);
		}
	}

	public String getLocalizedString(String key, String defaultValue) {
		if (langInfo == null) {
			loadLanguageInfo();
		}

		String value = null;

		if (defaultValue == null) {
			defaultValue = key;
		}

		if (langInfo != null) {
			value = langInfo.optString(key);
		}

		if (value == null || value.length() == 0) {
			if (localLangInfo != null) {
				value = localLangInfo.optString(key);
			}
		}

		if (value == null || value.length() == 0) {
			int resID = getResourceID(key, "string");
			if (resID > 0) {
				value = context.getResources().getString(resID);
			}
		}

		return (value != null && value.length() != 0) ? value : defaultValue;
	}

	public String getLanguageEnv() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry().toLowerCase();

		if ("zh".equals(lang)) {
			if ("cn".equals(country)) {
				lang += "-CN";
			} else if ("tw".equals(country)) {
				lang += "-TW";
			}
		}

		return lang;
	}

	public String getCurrentLanguage(){


		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry().toLowerCase();

		if ("zh".equals(lang)) {
			if ("cn".equals(country)) {
				lang += "-Hant-CN";
			} else if ("tw".equals(country)) {
				lang += "-TW";
			} else if ("hk".equals(country)) {
				lang += "-HK";
			}
		}

		return lang;
	}


	public boolean checkConfigFileDigest(String name) {

		if (configFileHash == null) {
			int rawID = getResourceID("digest", "raw");
			InputStream stream = context.getResources().openRawResource(rawID);
			InputStreamReader reader;

			try {
				reader = new InputStreamReader(stream, "UTF-8");
				configFileHash = CSVReader.readCSVFileIntoDictionary(reader, ';');
				reader.close();
				stream.close();
			} catch (Exception e) {
			}
		}

		if (configFileHash == null) {
			return false;
		}

		JSONObject item = configFileHash.optJSONObject(name);
		if (item == null) {
			return false;
		}

		String hashSave = item.optString("Hash");

		if (hashSave == null) {
			return false;
		}

		String content;
		if (name.startsWith("assets/") == true)
			content = getFromAssets(name.substring(7));
		else
		{
			int rawID = getResourceID(name, "raw");
			InputStream stream = context.getResources().openRawResource(rawID);
			content = SNSFileUtil.readTextFromInputStream(stream);

			try
			{
				stream.close();
			}
			catch (Exception e)
			{

			}
		}

		if (content == null)
		{
			return false;
		}

		String hashMD5 = MD5Util.getMD5String(content);
		String hashCorrect = SNSJNIHelper.getHelper().getHashOfString(hashMD5);

		if (hashCorrect.compareTo(hashSave) != 0) {
			logErrorInfo("invalid hash of" + name + "\ncorrect:" + hashCorrect + "\nsave:" + hashSave);
			return false;
		}

		return true;
	}

	public boolean verifyAllConfigFiles() {
		JSONArray files = config.optJSONArray("protectedFiles");
		boolean result = true;

		for (int i = 0; i < files.length(); ++i) {
			String filename = files.optString(i);
			if (checkConfigFileDigest(filename) == false) {
				result = false;
			}
		}

		return result;
	}

	public String getFromAssets(String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(
					context.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
			return result;
		} catch (Exception e) {
			if (SNSConfigManager.DEBUG_MODE) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public boolean isNetworkRequired() {
		return getConfigInt("hackTime") > 0;
	}

	public boolean isFreeCoinsVisible() {
		if (PLATFORM_CURRENT != PLATFORM_GOOGLE
				&& PLATFORM_CURRENT != PLATFORM_MAXIS
				&& PLATFORM_CURRENT != PLATFORM_CHANGYOU
				&& PLATFORM_CURRENT != PLATFORM_PARBATFTM
				&& PLATFORM_CURRENT != PLATFORM_PARBATTHAI
				&& PLATFORM_CURRENT != PLATFORM_MOL && PLATFORM_CURRENT !=
				PLATFORM_GOOGLE_UC) {
			return false;
		}

		if (SNSConfigManager.PLATFORM_CURRENT != SNSConfigManager.PLATFORM_QIMIAO) {
			return false;
		}

		if ("zh-TW".equals(getLanguageEnv())) {
			return true;
		}

		int maxPay = getConfigInt("kMaxPayForFreeCoins") * 100;
		int payed = getGameDataListener().getExtraInfoInt("totalPay");

		return payed < maxPay;
	}

	public int getTodayYear() {
		int year = Integer.valueOf(SNSMiscUtil.convertTimestampToString(getCurrentTime(), "yyyy"));

		return year;
	}

	public int getTodayMonth() {
		int month = Integer.valueOf(SNSMiscUtil.convertTimestampToString( getCurrentTime(), "MM"));

		return month;
	}

	public int getTodayDay() {
		int day = Integer.valueOf(SNSMiscUtil.convertTimestampToString( getCurrentTime(), "dd"));

		return day;
	}

	public int getTodayDay(int timestamp) {
		SNSMiscUtil.convertTimestampToString(getCurrentTime(), "dd");

		return timestamp;
	}

	public int getTodayDate() {
		int day = Integer.valueOf(SNSMiscUtil.convertTimestampToString( getCurrentTime(), "yyMMdd"));

		return day;
	}

	public int getTodayDate(long timestamp) {
		Log.i("dev", "dev snsconfigmanager getTodayDate");
		int day = Integer.valueOf(SNSMiscUtil.convertTimestampToString(timestamp, "yyMMdd"));

		return day;
	}

	public int getCurrentMinute() {
		int min = Integer.valueOf(SNSMiscUtil.convertTimestampToString( getCurrentTime(), "mm"));
		return min;
	}
	public int getCurrentMinute(int time) {
		int min = Integer.valueOf(SNSMiscUtil.convertTimestampToString(time, "mm"));
		return min;
	}

	public int getCurrentHour() {
		int hour = Integer.valueOf(SNSMiscUtil.convertTimestampToString( getCurrentTime(), "HH"));
		return hour;
	}

	public int getCurrentHour(int time) {
		int hour = Integer.valueOf(SNSMiscUtil.convertTimestampToString(time, "HH"));
		return hour;
	}

	public int getCurrentSecond() {

		int second = Integer.valueOf(SNSMiscUtil.convertTimestampToString( getCurrentTime(), "ss"));
		return second;
	}
	public int getCurrentWeekIndexInYear() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getCurrentTime() * 1000);
		cal.setMinimalDaysInFirstWeek(7);
		cal.setFirstDayOfWeek(Calendar.MONDAY);

		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	public int getCurrentWeekDay() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getCurrentTime() * 1000);

		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public void runCommand(String command) {
		if (command.length() > 7
				&& (command.substring(0, 7).equalsIgnoreCase("http://") || command
						.substring(0, 7).equalsIgnoreCase("https:/"))) {
			openURLByBrowser(command);
		}
	}

	public int getSaveID() {
		return getNSDefaultInt("saveID");
	}

	public void setSaveID(int saveID) {
		setNSDefaultInt("saveID", saveID);
	}

	public String getUserSaveFile() {
		return getDocumentRootPath() + "/" + currentUserID + ".save";
	}

	public String getHashOfSaveData(String saveString) {
		if ("farmwar".equals(PackageType.instance().getPackageAppKeyword())
				|| "icecream".equals(PackageType.instance().getPackageAppKeyword())
				|| "restaurant".equals(PackageType.instance().getPackageAppKeyword())
				|| "farmfree".equals(PackageType.instance().getPackageAppKeyword())
				|| "cookingqueen".equals(PackageType.instance().getPackageAppKeyword())){
			return getHashOfSaveDataCommon(saveString);
		} else {
			return getHashOfSaveDataAndroid(saveString);
		}



	}

	public String getHashOfSaveDataAndroid(String saveString) {
		String hashMD5 = MD5Util.getMD5String(saveString);
		String hashSave = SNSJNIHelper.getHelper().getHashOfString(hashMD5);

		return hashSave;
	}

	public String getHashOfSaveDataCommon(String saveString) {
		String hashMD5 = SNSJNIHelper.getHelper().getHashOfStringCommon(saveString);
		String hash = SNSStringUtil.SHA1(hashMD5);
		String hashSave;

		if (hash.length() >= 32) {
			hashSave = hash.substring(0, 32);
		} else {
			hashSave = hash;
		}

		return hashSave;
	}

	public String stripHashFromSaveData(String input) {
		if (input.length() <= 36) {
			return input;
		}

		if (input.charAt(0) == '|' && input.charAt(2) == '|'
				&& input.charAt(35) == '|') {
			return input.substring(36);
		}

		return input;
	}

	// stored as "|1|<32-char hash>|<data>"
	public String addHashToSaveData(String saveString) {
		String hashSave = getHashOfSaveData(saveString);

		hashSave = "|1|" + hashSave + "|" + saveString;

		return hashSave;
	}

	public boolean verifySaveDataWithHash(String input) {
		if (input.length() <= 36) {
			return false;
		}

		String saveString = stripHashFromSaveData(input);

		String hashCorrect = getHashOfSaveData(saveString);
		String hashSave = input.substring(3, 35);

		if (hashCorrect.equals(hashSave)) {
			return true;
		}

		hashCorrect = getHashOfSaveDataAndroid(saveString);
		if (hashCorrect.equals(hashSave)) {
			return true;
		}

		return false;
	}

	public String readHashedSaveData(String filename) {
		String input = SNSFileUtil.readTextFromFile(filename);

		if (input == null) {
			return null;
		}

		if (verifySaveDataWithHash(input) == false) {
			return null;
		}

		return stripHashFromSaveData(input);
	}

	// input is a sequence of "|key|length|value" records
	public JSONObject parseSaveDataFromServer(String input) {
		JSONObject result = new JSONObject();

		int length = input.length();
		int start = 0;

		while (start < length) {
			if (input.charAt(start) != '|') {
				break;
			}

			start++;
			int pos1 = start;
			while (start < length) {
				if (input.charAt(start) == '|') {
					break;
				}
				start++;
			}
			if (start >= length) {
				break;
			}
			String key = input.substring(pos1, start);
			start++;
			pos1 = start;
			while (start < length) {
				if (input.charAt(start) == '|') {
					break;
				}
				start++;
			}
			if (start >= length) {
				break;
			}
			String strSize = input.substring(pos1, start);
			start++;
			int size = Integer.valueOf(strSize);
			int pos2 = start + size;
			if (pos2 > length) {
				break;
			}

			String value = input.substring(start, pos2);
			start = pos2;
			try {
				result.put(key, value);
			} catch (Exception e) {
				logException(e);
			}
		}

		return result;
	}

	public int isNoticeValid(JSONObject notice) {
		int result = 0;

		if (notice == null) {
			return 1;
		}

		int platform = notice.optInt("os");
		if (platform != 1) {
			return 2;
		}

		long currentTime = getCurrentTime();
		long startTime = notice.optLong("startTime");
		long endTime = notice.optLong("endTime");
		if (startTime > currentTime) {
			return 3;
		}

		if (endTime < currentTime) {
			return 3;
		}

		int id = notice.optInt("id");
		int noticeVer = notice.optInt("noticeVer");
		String verKey = "noticeVer-" + id;
		int savedVer = getNSDefaultInt(verKey);

		int autoUpdate = notice.optInt("auto_update");
		if (autoUpdate == 0) {
			if (savedVer == noticeVer) {
				return 4;
			}
		} else {
			if (savedVer == getTodayDate()) {
				return 5;
			}
		}

		int level = notice.optInt("level");
		int gameLevel = 0;
		if(gameDataListener != null) {
			gameLevel = gameDataListener.getGameResource(RESOURCE_TYPE_LEVEL);
		}
		if (level > gameLevel) {
			return 6;
		}

		int type = notice.optInt("type");
		if (type == 3 || type == 4 || type == 5) {
			String countryCode = getNoticeCountryCode(notice.optString("country"));
			if (countryCode == null) {
				return 7;
			}
		}


		int maxMoney = notice.optInt("maxMoney");
		int minMoney = notice.optInt("minMoney");
		int totalPay = getGameDataListener().getExtraInfoInt("totalPay");

		if (maxMoney > 0 && totalPay > maxMoney) {
			return 8;
		}

		if (minMoney > 0 && totalPay < minMoney) {
			return 9;
		}





		String cond = notice.optString("prizeCond");
		String urlScheme = notice.optString("urlScheme");
		if ((cond != null && cond.length() > 0)
				&& (urlScheme != null && urlScheme.length() > 0)) {
			boolean installed = checkAppIsInstalled(context, urlScheme);
			if (cond.equals("install")) {
				if (installed) {
					return 10;
				}
			} else {
				if (!installed) {
					return 11;
				}
			}

			String key = "prizeClick_" + id;
			if (getGameDataListener().getExtraInfoInt(key) > 0) {
				return 12;
			}
		}
		return result;
	}



	public boolean checkAppIsInstalled(Context context, String packageName) {

		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++){


			if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}




		return false;
	}

	public String getNoticeCountryCode(String countries) {
		logErrorInfo("countryList:" + countries);

		if (countries == null) {
			return null;
		}

		String country = getUserCountryCode();
		logErrorInfo("country:" + country);

		String[] countryList = countries.split(",");
		boolean countryMatched = false;
		boolean generalMatched = false;

		if (countryList == null) {
			if (country.equals(countries)) {
				return country;
			}

			if (countries.equals("GENERAL")) {
				return "GENERAL";
			}

			return null;
		}

		for (int i = 0; i < countryList.length; ++i) {
			String item = countryList[i];

			if (item.equals(country)) {
				countryMatched = true;
			} else if (item.equals("GENERAL")) {
				generalMatched = true;
			}
		}

		if (countryMatched) {
			return country;
		}

		if (generalMatched) {
			return "GENERAL";
		}

		return null;
	}

	public void showRatingHint() {
		if (PackageType.instance().getPackageType() == 27
				|| PackageType.instance().getPackageType() == 28
				|| PackageType.instance().getPackageType() == 30
				|| PackageType.instance().getPackageType() == 31
				|| PackageType.instance().getPackageType() == 32
				|| PackageType.instance().getPackageType() == 26
				|| PackageType.instance().getPackageType() == 25
				|| PackageType.instance().getPackageType() == 24
				|| PackageType.instance().getPackageType() == 23) {
			return;
		}

		if (PLATFORM_CURRENT != PLATFORM_GOOGLE
				&& PLATFORM_CURRENT != PLATFORM_GOOGLE_UC
                && PLATFORM_CURRENT != PLATFORM_AMAZON && PLATFORM_CURRENT != PLATFORM_QIMIAO) {
			return;
		}

		if (PackageType.instance().getPackageType() == 10) {
			return;
		}
		

		if ("restaurant".equals(PackageType.instance().getPackageAppKeyword())
                || "cookingqueen".equals(PackageType.instance().getPackageAppKeyword())) {

			return;
		}

		showAlertDialog(getLocalizedString("rate_hint_title", "Are you enjoying this game?"),
				getLocalizedString("rate_hint_content", "Greetings, if you enjoy this game, Please take a minute to rate us!"),
						new String[] { getLocalizedString("rate_now", "Rate now"),
								getLocalizedString("no_thanks", "No thanks") },
						new SNSDialogListener() {
							public void onButtonClick(int buttonIndex) {
								if (buttonIndex == 0) {
									openDownloadLink();
								}
							}
						});
	}

	public void addReviewHintNotice() {
		String title = getLocalizedString("rate_hint_title", "Are you enjoying this game?");
		String desc = getLocalizedString("rate_hint_content", "Greetings, if you enjoy this game, Please take a minute to rate us!");

		String msg = title + "\n" + desc;
		JSONObject notice = new JSONObject();
		try {
			notice.put("action", getDownloadLink());
			notice.put("message", msg);
			notice.put("id", RESERVE_NOTICE_ID_RATE_HINT);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SNSPromotionViewController.getController().addNotice(notice);
	}

	public int getPromotionNoticeUnreadCount() {
		return SNSPromotionViewController.getController().getNewNoticeCount();
	}

	public void showGMPrizeDialog(JSONObject prize) {
		if (prize == null) {
			return;
		}

		int coin = prize.optInt("coin");
		int leaf = prize.optInt("leaf");
		int exp = prize.optInt("exp");
		int level = prize.optInt("level");
		String tip = prize.optString("hint");
		String items = prize.optString("items");
		String giftID = prize.optString("gid");



		if (giftID != null && giftID.length() > 0) {
			String key = String.format("gmgift-%s", giftID);
			String strValue = (String) getGameDataListener().getExtraInfo(key);

			if (strValue != null) {
				return;
			}

			getGameDataListener().setExtraInfo(key, "1");
		}

		if (tip != null && tip.length() > 5 && (coin > 0 || leaf > 0 || exp > 0 || items.length() > 0)) {
			showAlertDialog(getLocalizedString("bonus_from_developer", "You Receive A Bonus"),
				tip,
				new String[] {
						getLocalizedString("ok", "OK") },
				new SNSPrizeDialogHandler( coin, leaf, exp, null, items, level));

		remoteConfig.remove("gmPrize");
		saveConfigInfo();
		} else {
			remoteConfig.remove("gmPrize");
			saveConfigInfo();
		}
	}

	public void showInGameNotice() {
		if (gameDataListener == null) {
			return;
		}

		JSONObject gmInfo = remoteConfig.optJSONObject("gmPrize");
		showGMPrizeDialog(gmInfo);


		int rateTimes = getNSDefaultInt("rateTimes");

		if (rateTimes == 8) {
			logErrorInfo("show rate hint:" + rateTimes);
			if (getGameGroup() == GAMEGROUP_FARM) {
				showRatingHint();
			} else {
				addReviewHintNotice();
			}
		}

		if (rateTimes < 10) {
			++rateTimes;
			setNSDefaultInt("rateTimes", rateTimes);
		}


		if (rateTimes == 8) {
			return;
		}

		String onlineVer = getConfigValue("kAndroidOnlineVersion");
		String thisVer = getPackageVersion();

		if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
			onlineVer = getConfigValue("kAmazonOnlineVersion");
		}
		if (PLATFORM_CURRENT == PLATFORM_MAXIS) {
			onlineVer = getConfigValue("kMaxisOnlineVersion");
		}
		if (PLATFORM_CURRENT == PLATFORM_MOL) {
			onlineVer = getConfigValue("kMolOnlineVersion");
		}
		if (PLATFORM_CURRENT == PLATFORM_CHANGYOU) {
			onlineVer = getConfigValue("kChangYouOnlineVersion");
		}
		if (PLATFORM_CURRENT == PLATFORM_PARBATFTM) {
			onlineVer = getConfigValue("kParbatFtmOnlineVersion");
		}
		if (PLATFORM_CURRENT == PLATFORM_PARBATTHAI) {
			onlineVer = getConfigValue("kParbatThaiOnlineVersion");
		}
		if (PLATFORM_CURRENT == PLATFORM_ALIPAY) {
			onlineVer = getConfigValue("kAlipayOnlineVersion");
		}
		if (PLATFORM_CURRENT == PLATFORM_QIMIAO) {
			onlineVer = getConfigValue("kQimiaoOnlineVersion");
		}

		String lastOnlineVer = getNSDefaultValue("kLatestVer");
		boolean showUpdate = false;

		if (onlineVer != null && onlineVer.length() > 0) {
			if (SNSStringUtil.compareVersions(onlineVer, thisVer) > 0) {
				if (lastOnlineVer == null || lastOnlineVer.length() == 0 || SNSStringUtil.compareVersions(lastOnlineVer, onlineVer) < 0) {
					showUpdate = true;
					setNSDefaultValue("kLatestVer", onlineVer);
				}
			}
		}

		if (showUpdate) {
			showAlertDialog(getLocalizedString("new_version_available", "New Version Available"),
					getLocalizedString("new_version_hint", "Please upgrade to play with new features!"),
					new String[] { getLocalizedString("update_now", "Update Now"),
							getLocalizedString("no_thanks", "No, Thanks") },
					new SNSDialogListener() {
						public void onButtonClick(int buttonIndex) {
							if (buttonIndex == 0) {
								openDownloadLink();
							}
						}
					});

			return;
		}

		boolean gmPromotionShown = false;

		JSONArray noticeInfo = remoteConfig.optJSONArray("noticeInfo");
		if (noticeInfo != null) {
			for (int i = 0; i < noticeInfo.length(); ++i) {
				JSONObject notice = noticeInfo.optJSONObject(i);
				if (notice == null) {
					continue;
				}

				int noticeID = notice.optInt("id");
				int error = isNoticeValid(notice);

				if (error != 0) {
					logErrorInfo("invalid notice #" + noticeID + ", error="
							+ error);
					continue;
				}

				int noticeVer = notice.optInt("noticeVer");
				String verKey = "noticeVer-" + noticeID;

				String message = notice.optString("message");
				int noticeType = notice.optInt("type");
				String urlLink = notice.optString("action");

				int prizeGold = notice.optInt("prizeGold");
				int prizeLeaf = notice.optInt("prizeLeaf");

				if (noticeType == 3) {
					final int showPopup=(getGameGroup() == GAMEGROUP_FARM)?1:notice.optInt("popup");
					if (showPopup==0) {
						SNSPromotionViewController.getController().addNotice(notice);
					}

					if (showPopup==1) {
					showAlertDialog(getLocalizedString("system_notice", "System Notice"),
							message,
							new String[] { getLocalizedString("ok", "OK"),
									getLocalizedString("no_thanks", "No, Thanks") },
							new SNSPrizeDialogHandler(prizeGold, prizeLeaf, 0, urlLink,	null, 0));

								gmPromotionShown = true;
							}


					logErrorInfo("show notice " + noticeID);
				}



				if (noticeType == 4) {
					String countryCode = getNoticeCountryCode(notice.optString("country"));
					String fileName = getLocalNoticeImageFileName(noticeID,	notice.optInt("picVer"), countryCode);
					String imagePath = getNoticeImagePath() + "/" + fileName;
					File fp = new File(imagePath);

					if (fp.exists() == false) {
						continue;
					}
					final int showPopup = (getGameGroup() == GAMEGROUP_FARM)?1:notice.optInt("popup");
					if (showPopup==0) {
						SNSPromotionViewController.getController().addNotice(notice);
					}

					if (showPopup==1) {
					popupWindowImagePath = imagePath;
					SNSConfigManager.popupWindowType = SNSConfigManager.POPUP_WINDOW_TYPE_IMAGENOTICE;
					popupWindowImageLink = urlLink;

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								SNSConfigManager.this.popupHandler.sendEmptyMessage(0);
							}
						}, 10000);
					gmPromotionShown = true;
					}
				}

				if (gmPromotionShown) {
					if (notice.optInt("auto_update") == 1) {
						setNSDefaultInt(verKey, getTodayDate());
					}
					else {
						setNSDefaultInt(verKey, noticeVer);
					}
					break;
				}
			}
		}

		if (gmPromotionShown) {
			return;
		}

		int totalPay = getGameDataListener().getExtraInfoInt("totalPay");
		if (totalPay > 0) {
			return;
		}

		String offerList = getConfigValue("kPopupOfferList");
		String offerList2 = getConfigValue("kPopupOfferList2");

		if (offerList2 != null && offerList2.length() > 2) {
			offerList = offerList2;
		}

		int enabled = 0;
		String strValue = getConfigValue("kPopupOfferEnable");
		if (strValue != null && strValue.length() > 0) {
			enabled = Integer.parseInt(strValue);
		}

		int lastTime = getNSDefaultInt("lastShowOfferTime");
		final int current = (int) getCurrentTime();

		if (isAdVisible() != true || lastTime > current - 3600) {
			offerList = null;
		}

		if (offerList != null && enabled == 1) {
			if (totalPay == 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setNSDefaultInt("lastShowOfferTime", current);
						SNSServerHelper.getHelper().showPopupOffer();
					}
				}, 15000);
			}
		}

	}

	public void showConfigFileCorrupt() {
		String title = getLocalizedString("package_corrupt", "Package Corrupt");
		String msg = getLocalizedString("data_file_is_corrupt",
				"The data file is corrupt, please re-install this application.");
		String btn = getLocalizedString("ok", "OK");

		showAlertDialog(title, msg, new String[] { btn }, new SNSDialogListener() {
			public void onButtonClick(int buttonIndex) {
				openDownloadLink();
				exitApplication();
			}
		});
	}

	private void initDialogHandler() {
		dialogHandler = new Handler() {
			public void handleMessage(Message msg) {
				Object[] dialog = (Object[]) msg.obj;
				showAlertDialogInternal((String) dialog[0], (String) dialog[1],
						(String[]) dialog[2], (SNSDialogListener) dialog[3]);
			}
		};
	}

	public void showAlertDialog(String title, String msg, String[] btns, SNSDialogListener listener) {
		dialogHandler.obtainMessage(0, new Object[] { title, msg, btns, listener }).sendToTarget();
	}

	public int getDialogListenerCount() {
		return (dialogListeners == null) ? 0 : dialogListeners.size();
	}

	public void showAlertDialogInternal(String title, String msg, String[] btns, SNSDialogListener listener) {
		if (dialogListeners == null) {
			dialogListeners = new HashMap<AlertDialog, SNSDialogListener>();

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(msg);
		builder.setTitle(title);

		final long curtime = getCurrentTime();
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if (getCurrentTime() > curtime) {
						dialog.dismiss();

						SNSDialogListener listener = dialogListeners
								.get(dialog);
						if (listener != null) {
							listener.onButtonClick(-1);
							dialogListeners.remove(dialog);
						}
					}
				}

				return false;
			}
		});

		builder.setPositiveButton(btns[0], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (SNSGameHelper.getHelper().getActivity() != null) {
					hideSystemUI(SNSGameHelper.getHelper().getActivity().
							findViewById(android.R.id.content));
				}

				SNSDialogListener listener = dialogListeners.get(dialog);
				if (listener != null) {
					listener.onButtonClick(0);
					dialogListeners.remove(dialog);
				}
			}
		});

		if (btns.length > 1) {
			builder.setNegativeButton(btns[1], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					SNSDialogListener listener = dialogListeners.get(dialog);
					if (listener != null) {
						listener.onButtonClick(1);
						dialogListeners.remove(dialog);
					}
				}
			});
		}

		if (btns.length > 2) {
			builder.setNeutralButton(btns[2], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					SNSDialogListener listener = dialogListeners.get(dialog);
					if (listener != null) {
						listener.onButtonClick(2);
						dialogListeners.remove(dialog);
					}
				}
			});
		}

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);


		alert.show();

		if (listener != null) {
			dialogListeners.put(alert, listener);
		}
	}

	public JSONObject getSpecialIAPInfo() {
		String info = remoteConfig.optString("kSpecialIAPOffer");
		if (info == null || info.length() == 0) {
			return null;
		}

		JSONObject dict;
		try {
			dict = new JSONObject(info);
		} catch (Exception e) {
			return null;
		}

		return dict;
	}

	public int getSpecialIapBonusAmount(String productID, int originalAmount) {
		if (productID == null || productID.length() == 0) {
			return 0;
		}

		String target = getNSDefaultValue("kSpecialIapItem");
		if (target == null || target.length() == 0) {
			return 0;
		}

		JSONObject info = getSpecialIAPInfo();
		if (info == null) {
			return 0;
		}

		String iap = info.optString("iapAndroid");
		if (iap == null || iap.length() == 0) {
			iap = info.optString("iap");
		}

		if (iap == null || iap.length() == 0) {
			return 0;
		}

		if (iap.equals(productID) == false) {
			return 0;
		}

		double rate = info.optDouble("bonusRate");
		int bonus = (int) (rate * originalAmount);

		setNSDefaultValue("kSpecialIapItem", "");

		return bonus;
	}

	public void registerPopupWindowlistener(
			SNSPopupWindowListener popupWindowlistener) {
		this.popupWindowlistener = popupWindowlistener;

		popupHandler = new Handler() {
			public void handleMessage(Message msg) {
				SNSConfigManager.this.popupWindowlistener.startPopupWindow();
			}
		};
	}

	public SNSPopupWindowListener getPopupWindowListener() {
		return popupWindowlistener;
	}

	public String getPopupWindowImagePath() {
		return popupWindowImagePath;
	}

	public String getPopupWindowCloseImagePath() {
		return popupWindowCloseImagePath;
	}

	public String getPopupWindowImageLink() {
		return popupWindowImageLink;
	}

	private String popupWindowImagePath = null;
	private String popupWindowCloseImagePath = null;
	private String popupWindowImageLink = null;
	private SNSPopupWindowListener popupWindowlistener = null;
	private Handler popupHandler = null;

	public SNSFacebookListener getSNSFacebookListener() {
		return facebookListener;
	}

	public void registerSNSFacebookListener(SNSFacebookListener listener) {
		facebookListener = listener;
	}

	SNSFacebookListener facebookListener = null;

	JSONObject sdcardFlags = null;

	private boolean readSDFlags() {
		if (sdcardFlags != null) {
			return true;
		}


		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String filePath = Environment.getExternalStorageDirectory()
					.toString()
					+ "/data/"
					+ context.getPackageName();
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			filePath += "/data.dat";

			try {
				String data = SNSFileUtil.readTextFromFile(filePath);
				if (data != null) {
					sdcardFlags = new JSONObject(data);
				} else {
					sdcardFlags = new JSONObject();
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	private boolean writeSDFlags() {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String filePath = Environment.getExternalStorageDirectory()
					.toString()
					+ "/data/"
					+ context.getPackageName();
			File file = new File(filePath);

			if (!file.exists()) {
				file.mkdirs();
			}

			filePath += "/data.dat";
			if (sdcardFlags != null) {
				SNSFileUtil.writeTextToFile(filePath, sdcardFlags.toString());
			}

			return true;
		}

		return false;
	}

	public boolean setSDFlag(String name) {
		readSDFlags();
		if (sdcardFlags != null) {
			try {
				sdcardFlags.put(name, true);
				writeSDFlags();
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	public boolean getSDFlag(String name) {
		readSDFlags();
		if (sdcardFlags != null) {
			try {
				return sdcardFlags.getBoolean(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public boolean writeDEBUGStringToSDCard(String dbgString){
		boolean result = false;

		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String filePath = Environment.getExternalStorageDirectory()
					.toString()
					+ "/data/"
					+ context.getPackageName();
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			filePath += "/data.dat";

			if (dbgString != null) {
				SNSFileUtil.writeTextToFile(filePath, dbgString);
			}

			result = true;
		}

		return result;
	}


	public boolean showSpecialIapOffer() {
		if (PLATFORM_CURRENT != PLATFORM_GOOGLE && PLATFORM_CURRENT != PLATFORM_AMAZON && PLATFORM_CURRENT != PLATFORM_UC  && PLATFORM_CURRENT != PLATFORM_GOOGLE_UC) {
			return false;
		}

		logErrorInfo("start showSpecialIapOffer");
		JSONObject info = getSpecialIAPInfo();
		if (info == null) {
			return false;
		}

		final long current = getCurrentTime();
		if (!DEBUG_MODE) {
			int delayTime = info.optInt("delay");
			int lastTime = getNSDefaultInt("kSpecialIapOfferTime");

			if (lastTime > current - delayTime * 3600) {
				return false;
			}
		}

		String stDate = info.optString("start");
		String edDate = info.optString("end");

		Date st = SNSStringUtil.convertStringToDate(stDate);
		Date ed = SNSStringUtil.convertStringToDate(edDate);
		if (st == null || ed == null) {
			logErrorInfo("invalid date: stDate:" + stDate + " edDate:" + ed);
			return false;
		}

		if (st.getTime() > current * 1000 || ed.getTime() < current * 1000) {
			logErrorInfo("iapOffer expired: stDate:" + stDate + " edDate:" + ed);
			return false;
		}

		String imageName = info.optString("imageName");
		if (imageName == null || imageName.length() < 3) {
			logErrorInfo("invalid image:" + imageName);
			return false;
		}

		String imageFileName = getItemImagePath() + "/" + imageName + "@2x.png";

		File fp = new File(imageFileName);
		if (!fp.exists()) {
			logErrorInfo("image not found:" + imageFileName);
			return false;
		}

		logErrorInfo("call startPopupWindow");

		popupWindowImagePath = imageFileName;
		popupWindowCloseImagePath = getItemImagePath() + "/" + imageName
				+ "-close@2x.png";

		fp = new File(popupWindowCloseImagePath);
		if (!fp.exists()) {
			popupWindowCloseImagePath = null;
		}

		popupWindowType = SNSConfigManager.POPUP_WINDOW_TYPE_SPECIALIAP;
		popupHandler.sendEmptyMessage(0);
		setNSDefaultInt("kSpecialIapOfferTime", (int) current);

		return true;
	}

	public void buySpecialIAP() {
		if (gameDataListener == null) {
			return;
		}

		JSONObject info = getSpecialIAPInfo();

		String strID = info.optString("iapAndroid");

		if (strID == null || strID.length() == 0) {
			strID = info.optString("iap");
		}

		setNSDefaultValue("kSpecialIapItem", strID);
		gameDataListener.buyIAPItem(strID);
	}

	public void openURLByBrowser(String link) {
		if (link == null || link.length() == 0) {
			return;
		}

		if (!link.startsWith("http://") && !link.startsWith("https://")) {
			link = "http://" + link;
		}

		logErrorInfo("openURLByBrowser: " + link);

		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

		context.startActivity(it);
	}

	public void openDownloadLink() {
		openURLByBrowser(getDownloadLink());
	}

	public void showForceUpdateDialog() {
		String title = getLocalizedString("update_required", "Update Required");
		String msg = getLocalizedString("version_too_old",
				"This version is too old, you must update to the latest version.");
		String btn = getLocalizedString("ok", "OK");

		showAlertDialog(title, msg, new String[] { btn }, new SNSDialogListener() {
			public void onButtonClick(int buttonIndex) {
				String link = getConfigValue("kForceUpdateLinkGoogle");
				if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
					link = getConfigValue("kForceUpdateLinkAmazon");
				}

				openURLByBrowser(link);
				exitApplication();
			}
		});
	}

	public void setGameDataListener(SNSGameDataListener listener) {
		gameDataListener = listener;
	}

	public SNSGameDataListener getGameDataListener() {
		return gameDataListener;
	}

	public void addGameResource(int type, int amount) {
		if (gameDataListener != null) {
			gameDataListener.addGameResource(type, amount);
		}
	}

	public void addIapItem(String itemID, String transactionID) {
		if (gameDataListener != null) {
			gameDataListener.onBuyIAPItem(itemID, 0, transactionID);
		}
	}

	public void addGameItem(String itemID, int amount) {
		if (gameDataListener != null) {
			gameDataListener.onAddItem(itemID, amount);
		}
	}

	public String getPlatformFlag() {
		String result = "";

		switch (PLATFORM_CURRENT) {
		case PLATFORM_AMAZON:
			result = "amazon";
			break;

		case PLATFORM_GOOGLE:
			result = "google";
			break;

		case PLATFORM_ALIPAY:
			result = "alipay";
			break;
			
		case PLATFORM_PARBATFTM:
		case PLATFORM_PARBATTHAI:
		case PLATFORM_MAXIS:
		case PLATFORM_CHANGYOU:
		case PLATFORM_BAIDU:
		case PLATFORM_MOL:
		case PLATFORM_GOOGLE_UC:
		case PLATFORM_UC:
		case PLATFORM_QIMIAO:
			result = "qimiao";
			break;

		default:
			break;
		}

		return result;
	}

	public void writeEmailToSupport() {
		String kakaoID = getNSDefaultValue("kakaouid");
		int gold = getGameDataListener().getGameResource(2);
		int level = getGameDataListener().getGameResource(RESOURCE_TYPE_LEVEL);

		String str = "";

		if (kakaoID != null && kakaoID.length() != 0) {
			str += " kakao ID:" + kakaoID + " gold:" + gold + " level:" + level;
		}

		String formatTitle = getSystemInfoValue("kSupportEmailTitle");
		String locTitle = getLocalizedString("support_email_title", formatTitle);
		
		String gameName = getLocalizedString("GameName", "AppName");
		String emailTitle = String.format(locTitle, gameName);
		emailTitle += " - UID:" + currentUserID + str + " country:"
				+ getUserCountryCode() + " android:"
				+ SNSMiscUtil.getOSVersion() + " ver:" + getPlatformFlag() + "_"
				+ getPackageVersion() + " model:" + SNSMiscUtil.getDeviceModel()
				+ " brand:" + SNSMiscUtil.getDeviceBrand() + " udid:"
				+ getLocalMacAddress();

			String to[] = {getSystemInfoValue("kSupportEmail")};
			String sendEmail = getLocalizedString("send_email", "Send Email");

			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + Uri.encode(to[0]) +
					"?subject=" + Uri.encode(emailTitle) +
					"&body=" + Uri.encode("")));

			PackageManager manager = context.getPackageManager();
			List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);

			if (list.isEmpty()) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, to);
				intent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
				intent.putExtra(Intent.EXTRA_TEXT, "");
				intent.setType("text/plain");
			}
			else {
				context.startActivity(Intent.createChooser(intent, sendEmail));
				return;
			}

			context.startActivity(Intent.createChooser(intent, sendEmail));
	}
	
	public void writeEmailToSupport(String emailtext) {
		String kakaoID = getNSDefaultValue("kakaouid");
		int gold = getGameDataListener().getGameResource(2);
		int level = getGameDataListener().getGameResource(RESOURCE_TYPE_LEVEL);

		String str = "";

		if (kakaoID != null && kakaoID.length() != 0) {
			str += " kakao ID:" + kakaoID + " gold:" + gold + " level:" + level;
		}

		String formatTitle = getSystemInfoValue("kSupportEmailTitle");
		String locTitle = getLocalizedString("support_email_title", formatTitle);

		String gameName = getLocalizedString("GameName", "AppName");
		String emailTitle = String.format(locTitle, gameName);
		emailTitle += " - UID:" + currentUserID + str + " country:" + getUserCountryCode() + " android:"
					+ SNSMiscUtil.getOSVersion() + " ver:" + getPlatformFlag() + "_" + getPackageVersion() + " model:"
					+ SNSMiscUtil.getDeviceModel() + " brand:" + SNSMiscUtil.getDeviceBrand() + " udid:"
					+ getLocalMacAddress();
		String to[] = {getSystemInfoValue("kSupportEmail")};
		String sendEmail = getLocalizedString("send_email", "Send Email");

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + Uri.encode(to[0]) +
				"?subject=" + Uri.encode(emailTitle) +
				"&body=" + Uri.encode(emailtext)));
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);

			if (list.isEmpty()) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, to);
				intent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
				intent.putExtra(Intent.EXTRA_TEXT, emailtext);
				intent.setType("text/plain");
			}
			else {
				context.startActivity(Intent.createChooser(intent, sendEmail));
				return;
			}

			context.startActivity(Intent.createChooser(intent, sendEmail));
	}

	public void writeInviteEmailToFriends(JSONArray receivers) {

		String prizeValue = getConfigValue("kGiftEmailPrizeCount");
		int count = 0;
		if (prizeValue != null && prizeValue.length() > 0) {
			count = Integer.parseInt(prizeValue);
		}
		prizeValue = getConfigValue("kGiftEmailPrizeType");
		String formatTitle = getSystemInfoValue("kGiftEmailTitle");

		String gameName = getLocalizedString("GameName", "AppName");
		String title = String.format(formatTitle, count, gameName);

		String[] messageReceiver = null;
		if (receivers != null && receivers.length() > 0) {
			messageReceiver = new String[receivers.length()];
			for (int i = 0; i < messageReceiver.length; i++) {
				messageReceiver[i] = receivers.optString(i);
			}
		}

		String sendEmail = getLocalizedString("send_email", "Send Email");

		String body = "<HTML>"
				+ "<HEAD>"
				+ "<META HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=UTF-8\">"
				+ "<TITLE>%4$s</TITLE>" + "</HEAD>"
				+ "<BODY>"
				+ "<p>Hi, there,</p>"
				+ "<p>Running out of %2$s in %4$s? "
				+ "Here is <strong>%1$s %2$s</strong> for you, "
				+ "come to enjoy the amazing %4$s game together!"
				+ "</p>"
				+ "<p><a href=\"%3$s\">Click here to receive your %1$s %2$s!</a></p>"
				+ "<p>If you haven't installed %4$s, please download it now:</p>";

		if (getDownloadLinkForType("kiTunesAppID") != null) {
			body += "<p>iPhone/iPod Touch: <a href=\""
					+ getDownloadLinkForType("kiTunesAppID") + "\">"
					+ getDownloadLinkForType("kiTunesAppID") + "</a></p>";
		}
		if (getDownloadLinkForType("kiTunesAppID_HD") != null) {
			body += "<p>iPad: <a href=\""
					+ getDownloadLinkForType("kiTunesAppID_HD") + "\">"
					+ getDownloadLinkForType("kiTunesAppID_HD") + "</a></p>";
		}

		if (getDownloadLinkForType("kGoogleAppID") != null) {
			body += "<p>Google Play for Android: <a href=\""
					+ getDownloadLinkForType("kGoogleAppID") + "\">"
					+ getDownloadLinkForType("kGoogleAppID") + "</a></p>";
		}

		if (getDownloadLinkForType("kGoogleAppID_HD") != null) {
			body += "<p>Google Play for Android HD: <a href=\""
					+ getDownloadLinkForType("kGoogleAppID_HD") + "\">"
					+ getDownloadLinkForType("kGoogleAppID_HD") + "</a></p>";
		}

		if (getDownloadLinkForType("kAmazonAppID") != null) {
			body += "<p>Amazon Appstore for Android: <a href=\""
					+ getDownloadLinkForType("kAmazonAppID") + "\">"
					+ getDownloadLinkForType("kAmazonAppID") + "</a></p>";
		}

		if (getDownloadLinkForType("kAmazonAppID_HD") != null) {
			body += "<p>Amazon Appstore for Android HD: <a href=\""
					+ getDownloadLinkForType("kAmazonAppID_HD") + "\">"
					+ getDownloadLinkForType("kAmazonAppID_HD") + "</a></p>";
		}

		body += "</BODY>" + "</HTML>";

		body = body.replaceAll("__APP_NAME__", gameName);


		String uid = getCurrentUserID();
		String gid = String.format("%s-%s", getTodayDate(), uid);
		String param = String.format("%s-%s-%s-%s", uid, prizeValue, count, gid);

		param = getGiftHash(param);
		String appID = getSystemInfoValue("kFlurryCallbackAppID");
		String scheme = gameDataListener.getGameConfigParam(SNSGameDataListener.PARAMTYPE_APPSCHEME);
		String giftParam = String.format("emailgift?type=%1$s&amp;count=%2$s&amp;uid=%3$s&amp;sig=%4$s&amp;gid=%5$s", prizeValue, count,
				uid, param, gid);

		String encoded = null;

		try {
			encoded = URLEncoder.encode(giftParam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String giftLink = String.format("http://gifts.example/gm/email-gift.php?appID=%s&scheme=%s&gift=%s", appID, scheme, encoded);

		body = String.format(body, count, prizeValue, giftLink, gameName, getDownloadLink());

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.putExtra(Intent.EXTRA_EMAIL, messageReceiver);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		intent.setType("text/html");
		intent.setType("message/rfc822");

		context.startActivity(Intent.createChooser(intent, sendEmail));
	}

	public String getGiftHash(String text) {
		String strMD5 = MD5Util.getMD5String(String.format("%s-YOUR_GIFT_HASH_SALT", text));

		String hash = strMD5.substring(0, 10);

		return hash;
	}

	public String getKTopStatAppID() {
		String value = getConfigValue("kTopStatAppID");
		if (value == null) {
			return null;
		}

		if (PackageType.instance().getPackageType() == 10) {
			value = value.replace("Android", "Kakao");
		} else if (PackageType.instance().getPackageType() == 12) {
			value = value.replace("Android", "AndroidTH");
		} else if (PackageType.instance().getPackageType() == 15) {
			value = value.replace("Android", "AmazonHD");
		} else if (PackageType.instance().getPackageType() == 22) {
			value = value.replace("Android", "UcGoogle");
		} else if (PackageType.instance().getPackageType() == 23) {
			value = value.replace("Android", "AndroidTapTap");
		} else if (PackageType.instance().getPackageType() == 24) {
			value = value.replace("Android", "AndroidVivo");
		}  else if (PackageType.instance().getPackageType() == 25) {
			value = value.replace("Android", "AndroidOppo");
		}  else if (PackageType.instance().getPackageType() == 26) {
			value = value.replace("Android", "AndroidHuawei");
		}

		else if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
			value = value.replace("Android", "Amazon");
		} else if (PLATFORM_CURRENT == PLATFORM_ALIPAY) {
			value = value.replace("Android", "Top");
		} else if (PLATFORM_CURRENT == PLATFORM_MM_ALIPAY || PLATFORM_CURRENT == PLATFORM_MM) {
			String channelID = (String)getPlugin("SNSMMBillingHelper", "getHelper").callObjectMethod("getSubAppIDByChannelId");
			if (channelID != null && channelID.equals("47")) {
				value = value.replace("Android", "MTXX");
			} else {
				value = value.replace("Android", "MM");
			}
		} else if (PLATFORM_CURRENT == PLATFORM_MM_TUYOO) {
			value = value.replace("Android", "Tuyoo");
		} else if (PLATFORM_CURRENT == PLATFORM_MAXIS) {
			value = value.replace("Android", "Maxis");
		} else if (PLATFORM_CURRENT == PLATFORM_CHANGYOU) {
			value = value.replace("Android", "Mobo");
		} else if (PLATFORM_CURRENT == PLATFORM_PARBATFTM) {
			value = value.replace("Android", "ParbatFtm");
		} else if (PLATFORM_CURRENT == PLATFORM_PARBATTHAI) {
			value = value.replace("Android", "ParbatThai");
		} else if (PLATFORM_CURRENT == PLATFORM_MOL) {
			value = value.replace("Android", "Mol");
		} else if (PLATFORM_CURRENT == PLATFORM_UC) {
			value = value.replace("Android", "Uc");
		} else if (PLATFORM_CURRENT == PLATFORM_QIMIAO) {
			value = value.replace("Android", "qimiao");
		}

		return value;
	}

	public String getKHMACPrefix() {
		String value = getConfigValue("kHMACPrefix");
		if (value == null) {
			return null;
		}

		int index = value.indexOf(",");

		if (index < 0) {
			return value;
		}

		String[] parts = value.split(",");
		if (parts.length <= 0) {
			return "";
		}

		if (parts.length == 1) {
			return parts[0];
		}

		if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
			return parts[1];
		}

		return parts[0];
	}


	public boolean isTalreVanEnabled() {
		return m_bIsTalreVanEnabled;
	}

	public boolean checkFeature(int value) {
		return false;
	}

	public String getPhoneNumber() {
		return "";
	}

	public String getIEMI() {
		return "";
	}

	public String getIDFA() {
		return "";
	}
	public String getSaveFileName(){
		return "save.dat";
	}

	public void sendEmail(String email, String title, String text) {
		String to[] = {email};
		String sendEmail = getLocalizedString("send_email", "Send Email");

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + Uri.encode(to[0]) +
				"?subject=" + Uri.encode(title) +
				"&body=" + Uri.encode(text)));

		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);

		if (list.isEmpty()) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			intent.setType("text/plain");
		}
		else {
			context.startActivity(Intent.createChooser(intent, sendEmail));
			return;
		}

		context.startActivity(Intent.createChooser(intent, sendEmail));
	}

	public void sendEmailWithAccessory(String email, String title, String text, String filename) {
		String to[] = {email};

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");

		if (filename != null) {
			File file = new File(filename);
			String filename2 = null;

			if (file.exists()) {
				String state = Environment.getExternalStorageState();

				if (state.equals(Environment.MEDIA_MOUNTED)) {
					filename2 = Environment.getExternalStorageDirectory().toString() + File.separator
							+ "temp_puzzle.dat";

					SNSFileUtil.copyFile(filename, filename2);
				}
			}

			if (filename2 != null) {
				file = new File(filename2);
				Uri uri = Uri.fromFile(file);

				intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			}
		}

		context.startActivity(Intent.createChooser(intent, title));
	}

	public void correctCurrentTime(){
	}

	public void sendEmail(String email, String title, String text, Bitmap jpegframedata) {
		if (jpegframedata == null) {
			Log.i("dev", "dev sendEmail bitmap null");
		} else {
			Log.i("dev", "dev sendEmail bitmap not null");
		}
		String sendEmail = getLocalizedString("send_email", "Send Email");

		String to[] = {email};
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		if (jpegframedata == null) {
			intent.setType("text/plain");
			context.startActivity(Intent.createChooser(intent, sendEmail));
			return;
		}

		try {
			saveFile(jpegframedata, "icecream.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("dev", "dev have icecream");
		File file = new File("/sdcard/icecream.png");
		Uri uri = Uri.fromFile(file);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.startActivity(Intent.createChooser(intent, sendEmail));
	}

	public void saveFile(Bitmap bm, String fileName) throws IOException {
		String path = "/sdcard/";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		bos.flush();
		bos.close();
	}

	public void showInGameLoadingView() {
	}

	public void hideInGameLoadingView() {
	}

	public void exitApplication() {
		if (context != null) {
			context.finish();
		}

		for (Activity item : activities) {
			item.finish();
		}

		System.exit(0);
	}



	public boolean isAdVisible() {
		return false;
	}

	public void showFacebookLikePopup() {
	}


	public void startAppOrDownloadIt(String bundleID) {
			boolean installed = false;
			Intent intent;

			try {
				intent = context.getPackageManager().getLaunchIntentForPackage(bundleID);
				if (intent != null) {
					context.startActivity(intent);
					installed = true;
				}
			} catch (Exception e) {
			}

			if (installed == false) {
				String link = getDownloadLink(bundleID);
				openURLByBrowser(link);
			}
	}

	public static JSONObject parseURLParams(String params) {
		String[] pairs = params.split("&");

		JSONObject values = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; ++i) {
				String[] nameValue = pairs[i].split("=");

				String encode = URLEncoder.encode(nameValue[1],"UTF-8");
				values.put(nameValue[0], encode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return values;
	}

	public static String sha1(String input) {
		return hashAlgorithm("SHA-1", input);
	}

	private static String hashAlgorithm(String algo, String input) {
		try {
			MessageDigest md = MessageDigest.getInstance(algo);
			md.update(input.getBytes("iso-8859-1"), 0, input.length());
			byte[] bytes = md.digest();

			int i;
			StringBuffer buf = new StringBuffer();
			for (i = 0; i < bytes.length; i++) {
				int v = bytes[i] >>> 4 & 0xF, count = 0;
				while (true) {
					if (v >= 0 && v <= 9) {
						buf.append((char) ('0' + v));
					} else {
						buf.append((char) ('a' + (v - 10)));
					}

					v = bytes[i] & 0xF;
					if (count++ < 1)
						continue;
					else
						break;
				}
			}

			return buf.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "unknown";
	}

	public static SNSPluginInterface getPlugin(String className, String getInstance)
	{
		return (SNSPluginInterface) SNSClassCaller.callStaticMethod("com.evsara.snsutils." + className, getInstance);
	}

	public static Object callPluginMethod(String className, String getInstance, String methodName, Object... args)
	{
		SNSPluginInterface plugin = getPlugin(className, getInstance);

		if (plugin == null)
		{
			return null;
		}

		return plugin.callObjectMethod(methodName, args);
	}

	public void addFriend(JSONObject friend) {
		String uid = friend.optString("uid");
		if (uid == null || uid.equals("0")) {
			return;
		}

		JSONArray friends = getFriends();
		if (friends == null) {
			friends = new JSONArray();
		}

		if (friends.length() >= 100) {
			return;
		}

		for (int i = 0; i < friends.length(); ++i) {
			try {
				String savedUid = friends.getJSONObject(i).optString("uid");
				if (savedUid != null && uid.equals(savedUid)) {
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		friends.put(friend);

		setNSDefaultValue("kFriendList", friends.toString());
	}

	public JSONArray getFriends() {
		JSONArray friends = null;

		String text = getNSDefaultValue("kFriendList");
		if (text != null) {
			try {
				friends = new JSONArray(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			friends = (JSONArray) (getGameDataListener().getExtraInfo("kFriendList"));
			if (friends != null) {
				setNSDefaultValue("kFriendList", friends.toString());
			}
		}

		return friends;
	}

	public String getTopgameServiceRoot() {
		String serviceRoot = getConfigValue("kTopgameServiceRoot");

		return serviceRoot;
	}

	public String getFlurryRewardServerName() {
		String flurryServer = getSystemInfoValue("kFlurryCallbackServer");
		if (flurryServer == null) {
			flurryServer = getSystemInfoValue("kGameServerGlobal");
		}

		return flurryServer;
	}

	public void initActionHandler() {
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == kFacebookNotificationOnReceiveTicket) {
					facebookListener.onReceiveFBTicket(msg);
				}
			}
		};
	}

	public void sendNotification(Message msg) {
		messageHandler.sendMessage(msg);
	}
	private Handler messageHandler = null;

	private String showDialogEditTextValue = "";
	private String DIR = "com.naughtycat.restaurant";
	private String FILENAME = "_data_.dat";

	public void onDestroy() {
		gManager = null;
	}

	public boolean isUseHDResource() {
		String value = getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_GAME_GROUP);

		if (value != null && value.equals("1")) {
			return getGameDataListener().getResolutionDir().equals("4x");
		}

		if (PLATFORM_CURRENT == PLATFORM_AMAZON) {
			return DEVICE_KINDLE_HD_CURRENT == DEVICE_KINDLE_HD_1920;
		}

		return false;
	}

	public String getSaveDataFromLocalFile() {
		String fileName = getSaveFileName();
		String strNSDF = getNSDefaultValue(fileName);
        String strData;
        int[] resultNSDF = null;
        int[] resultData = null;
        
        if (strNSDF != null && strNSDF.length() > 3) {
            if(verifySaveDataWithHash(strNSDF) == false)
                return null;
            resultNSDF = getGameDataListener().getKeyValuesFromSaveData(strNSDF);   
        }
        
        strData = null;
        
        if (isUserFileExists(fileName)) {
            
            try {
                final FileInputStream fi = getContext().openFileInput(fileName);
                strData = SNSFileUtil.readTextFromInputStream(fi);
                
                if (strData != null && strData.length() > 3) {
                    if (verifySaveDataWithHash(strData) == false) {
                        return null;
                    }

                    resultData = getGameDataListener().getKeyValuesFromSaveData(strData);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        if (resultNSDF == null || resultNSDF.length == 0) {
            return strData;
        }

        if (resultData == null || resultData.length == 0) {
            return strNSDF;
        }

        if (resultNSDF[0] >= resultData[0]) {
            return strNSDF;
        } else {
            return strData;
        }
        
    }

    public String parseSaveStringFromData(String result){
        if(verifySaveDataWithHash(result) == false)
            return null;
        
        return stripHashFromSaveData(result);
    }

	public String getShowDialogEditTextValue() {
		return showDialogEditTextValue;
	}

	public void setShowDialogEditTextValue(String showDialogEditTextValue) {
		this.showDialogEditTextValue = showDialogEditTextValue;
	}

	public void showDialog(String title, String msg, String negativeBtn, String neutralBtn,
			DialogInterface.OnClickListener listener) {
		showDialog(title, msg, negativeBtn, neutralBtn, false, listener);
	}

	public void showDialog(String title, String msg, String negativeBtn, String neutralBtn, final boolean input,
			final DialogInterface.OnClickListener listener) {
		final EditText editText = new EditText(getContext());
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = editText.getText().toString();
				if (input) {
					setShowDialogEditTextValue(value);
				}

				if (listener != null) {
					listener.onClick(dialog, which);
				}

				dialog.dismiss();
			}
		};

		AlertDialog dialog;
		if (neutralBtn != null && neutralBtn.length() > 0 && negativeBtn != null && negativeBtn.length() > 0) {
			dialog = new AlertDialog.Builder(getContext()).setTitle(title == null ? "" : title)
					.setMessage(msg == null ? "" : msg)
					.setNeutralButton(neutralBtn == null ? "Yes" : neutralBtn, clickListener)
					.setNegativeButton(negativeBtn == null ? "No" : negativeBtn, clickListener).create();
		} else if (neutralBtn != null && neutralBtn.length() > 0) {
			dialog = new AlertDialog.Builder(getContext()).setTitle(title == null ? "" : title)
					.setMessage(msg == null ? "" : msg)
					.setNeutralButton(neutralBtn == null ? "Yes" : neutralBtn, clickListener).create();
		} else {
			dialog = new AlertDialog.Builder(getContext()).setTitle(title == null ? "" : title)
					.setMessage(msg == null ? "" : msg)
					.setNegativeButton(negativeBtn == null ? "Ok" : negativeBtn, clickListener).create();
		}

		dialog.setCancelable(false);
		if (input) {
			dialog.setView(editText);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public String getServerName() {
		int backupServer;
		if (getNSDefaultValue("kUseBackupServer") != null) {
			backupServer = Integer.parseInt(getNSDefaultValue("kUseBackupServer"));
		} else {
			backupServer = -99;
		}

		String serverName = getSystemInfoValue("kGameServerGlobal");
		if (backupServer == 1) {
			String value = getSystemInfoValue("kGameServerGlobalBackup");
			if (value != null && value.length() > 10) {
				serverName = value;
			}
		}

		if (Locale.getDefault().getCountry().equalsIgnoreCase("CN")) {
			String value = getSystemInfoValue("kGameServerChina");
			if (value != null && value.length() > 10) {
				serverName = value;
			}

			if (backupServer == 1) {
				String backupValue = getSystemInfoValue("kGameServerChinaBackup");
				if (backupValue != null && backupValue.length() > 10) {
					serverName = backupValue;
				}
			}
		}

		return serverName;
	}

	public boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}

		NetworkInfo[] infos = manager.getAllNetworkInfo();
		if (infos != null && infos.length > 0) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}

	@SuppressLint("NewApi")
	private void hideSystemUI(View view) {
		if (Build.VERSION.SDK_INT > 18 && view != null) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	private void write(String text) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "data"
					+ File.separator + DIR + File.separator + FILENAME);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			PrintStream out = null;
			try {
				out = new PrintStream(new FileOutputStream(file, true));
				out.println(text);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		} else {
			Log.i("dev", "dev \u8bfb\u53d6\u5931\u8d25\uff0cSD\u5361\u4e0d\u5b58\u5728\uff01");
		}
	}

	public void saveDocumentJson(String jsonString){
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){

			String filePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator
					+ "data"
					+ File.separator
					+ AppBaseActivity.s_packageName;

			if (filePath == null) {
				return;
			}

			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			filePath += File.separator + "_data_.dat";

			SNSFileUtil.writeTextToFile(filePath, jsonString);
		}
	}

	public String readDocumentJson(){
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED) && context != null) {
			String filePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator
					+ "data"
					+ File.separator
					+ AppBaseActivity.s_packageName;

			if (filePath == null) {
				return null;
			}

			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			filePath += File.separator + "_data_.dat";
			return SNSFileUtil.readTextFromFile(filePath);
		}
		return null;
	}

	// encodes every char as an upper-cased "\\uXXXX" sequence
	public String convert(String str) {
		if (str == null) {
			str = "";
		}

		StringBuffer buf = new StringBuffer(1000);
		buf.setLength(0);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			buf.append("\\u");

			String high = Integer.toHexString(ch >>> 8);
			if (high.length() == 1) {
				buf.append("0");
			}
			buf.append(high);

			String low = Integer.toHexString(ch & 0xFF);
			if (low.length() == 1) {
				buf.append("0");
			}
			buf.append(low);
		}

		return new String(buf).toUpperCase();
	}

	// decodes a sequence of "\\uxxxx" escapes with lower-case hex digits
	public static String revert(String str) {
		if (str == null) {
			str = "";
		}

		if (str.indexOf("\\u") == -1) {
			return str;
		}

		StringBuffer buf = new StringBuffer(1000);
		for (int i = 0; i <= str.length() - 6; i += 6) {
			String hex = str.substring(i, i + 6).substring(2);
			int value = 0;
			for (int j = 0; j < hex.length(); j++) {
				int digit = hex.charAt(j);
				switch (digit) {
				case 'a':
					digit = 10;
					break;
				case 'b':
					digit = 11;
					break;
				case 'c':
					digit = 12;
					break;
				case 'd':
					digit = 13;
					break;
				case 'e':
					digit = 14;
					break;
				case 'f':
					digit = 15;
					break;
				default:
					digit -= '0';
					break;
				}
				value += digit * (int) Math.pow(16.0, hex.length() - j - 1);
			}
			buf.append((char) value);
		}

		return buf.toString();
	}

	// keeps only chars matching unicodeReg, which drops emoji surrogate pairs
	public static String emojiChange(String str) {
		try {
			Pattern pattern = Pattern.compile(unicodeReg);
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < str.length(); i++) {
				String ch = String.valueOf(str.charAt(i));
				if (pattern.matcher(ch).find()) {
					buf.append(ch);
				}
			}
			return buf.toString();
		} catch (Exception e) {
			SNSFeedbackActivity.getHelper()
					.sendErrorMessage(e.toString() + "SNSConfigManager_line_3503=" + e.toString());
			e.printStackTrace();
			return "";
		}
	}

    public String getEmailAccounts(){
    	return "";
    }

    public String getLocalMacAddress() {
    	return "";
    }

	public String parseMultiLangStrForCurrentLang(String src){
		return src;
	}

}

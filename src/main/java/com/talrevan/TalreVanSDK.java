/*
 * Collects device identifiers and locale details once per process, then sends tracking events as
 * HTTP GET requests on a small background thread pool. The static report methods build
 * event-specific query parameters and hand them to the single instance created by initialize,
 * which counts them as outstanding and schedules a RequestThread. Each RequestThread builds the
 * full URL from the cached device fields plus its parameters. On failure it reschedules itself
 * with an exponentially growing delay shared by all requests, unless more than five requests are
 * outstanding. The IP, MAC and device id are looked up lazily on the first request and cached
 * afterwards.
 */
package com.talrevan;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TalreVanSDK {

	/**
	 * Single instance used by all static methods; null until initialize runs.
	 */
	private static TalreVanSDK talreVanSDK;

	/**
	 * Wall-clock time in milliseconds of the last open that was sent; zero means none has been
	 * sent yet.
	 */
	private static long lastOpen = 0;

	private static final int GROW_MOBILE_CONNECT_TIMEOUT_INTERVAL = 60; // secs
	private static final int GROW_MOBILE_READ_TIMEOUT_INTERVAL = 10;   // secs
	private static final int GROW_MOBILE_RETRY_INITIAL_DELAY = 4;       // secs
	private static final int GROW_MOBILE_RETRY_EXPONENTIAL_DELAY = 2;  // times the previous delay
	private static final int GROW_MOBILE_RETRY_MAX_DELAY = 512;        // secs
	private static final int GROW_MOBILE_RETRY_THRESHOLD = 5;          // outstanding requests above which failures are not retried
	private static final int GROW_MOBILE_RETENTION_THRESHOLD = 10 * 60; // 10 mins in seconds
	private static final int GROW_MOBILE_THREAD_POOL_SIZE = 2;

	/**
	 * Base URL; each request appends "/action?" and its query parameters to it.
	 */
	private static String GROW_MOBILE_API_URL = "https://api.tracker.example/tracking";

	/**
	 * Count of scheduled requests not yet completed or dropped, changed only through
	 * updateRequestCount and never below zero.
	 */
	private int outstandingRequests = 0;
	/**
	 * Retry delay in seconds shared by all requests: 4, 8, 16 and so on, capped at 512, and reset
	 * to 4 after any success.
	 */
	private int retryDelay = GROW_MOBILE_RETRY_INITIAL_DELAY;

	private Context  applicationContext= null;
	private String  appKey = null;
	private String  appSecret = null;

	private String  androidId = null;
	private String  androidIdMd5 = null;
	private String  androidIdSha1 = null;
	private String  macAddress = null;
	private String  macAddressMd5 = null;
	private String  macAddressSha1 = null;
	private String  deviceId = null;
	private String  deviceIdMd5 = null;
	private String  deviceIdSha1 = null;
	private String  deviceIp = null;
	private String  deviceOSVersion = null;
	private String  deviceModel = null;
	private String  deviceCountryCode = null;
	private String  deviceLanguage = null;
	private String  deviceLocale = null;
	private String  signature = null;
	private ScheduledExecutorService scheduleTaskExecutor = null;

	public static void initialize(Context context, String apikey, String secret) {
		// Only the first call creates the instance, and later calls with other keys are ignored.
		// The report methods dereference talreVanSDK, so initialize must run before them.
		if (TalreVanSDK.talreVanSDK == null) {
			TalreVanSDK.talreVanSDK = new TalreVanSDK(context, apikey, secret);
		}
	}
	
	public static void enableLogging(boolean flag) {
		TalreVanLog.enableLogging(flag);
	}

	public static void reportOpen() {
		long thisOpen = System.currentTimeMillis();
		// With the 600-second threshold, an open 300000 ms after the last one is skipped and one
		// 600001 ms after is sent. The first call is always sent because lastOpen starts at zero.
		if (lastOpen == 0 || thisOpen - lastOpen > GROW_MOBILE_RETENTION_THRESHOLD * 1000) {	
			talreVanSDK.scheduleRequest("open", "");
			lastOpen = thisOpen;
		} else {
			TalreVanLog.d("Already called");
		}
	}

	public static void reportAction(String key, String value) {
		// Keys and values are URL-encoded, with null becoming an empty string, and each parameter
		// starts with "&" so it can follow the base query.
		String params = String.format("&key=%s&value=%s", urlEncode(key), urlEncode(value));
		talreVanSDK.scheduleRequest("action", params);
	}
	
	public static void reportInAppPurchase(String currency, float amount) {
		// Locale.US keeps the decimal separator a dot, e.g. 1.5f becomes "1.500000".
		String params = String.format("&currency=%s&amount=%s", urlEncode(currency), formatLocaleUS(amount));
		talreVanSDK.scheduleRequest("in_app_purchase", params);
	}
	
	public static void reportAdView(String adNetwork) {
		String params = String.format("&ad_network=%s", urlEncode(adNetwork));
		talreVanSDK.scheduleRequest("ad_view", params);
	}
	
	public static void reportOfferWall(float usdAmount, String adNetwork) {
		String params = String.format("&usd_amount=%s&ad_network=%s", formatLocaleUS(usdAmount), urlEncode(adNetwork));
		talreVanSDK.scheduleRequest("offer_wall", params);
	}
	
	public static String getDeviceInfo() {
		// Returns cached values; MAC, device id and IP show "null" until the first request has
		// looked them up.
		return talreVanSDK.deviceInfo();
	}

	private TalreVanSDK(Context context, String apikey, String secret) {
		applicationContext = context;
		appKey = apikey;
		appSecret = secret;

		init(applicationContext);
	}

	private void init(Context context) {
		// Any exception here is only logged, so fields after the failing step stay null; without
		// an executor, scheduleRequestWithDelay catches the failure and just logs it.
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null && androidId.length() != 0) {
				androidIdMd5 = md5(androidId);
				androidIdSha1 = sha1(androidId);
			} else {
				androidId = "unknown";
				androidIdMd5 = "unknown";
				androidIdSha1 = "unknown";
			}
			
			deviceOSVersion = android.os.Build.VERSION.RELEASE;
			deviceModel = android.os.Build.MODEL;
			deviceCountryCode = Locale.getDefault().getCountry();
			deviceLanguage = Locale.getDefault().getLanguage();
			deviceLocale = Locale.getDefault().toString();
			// SHA-1 of "appKey:androidId:appSecret", computed after androidId has its "unknown"
			// fallback, so the secret itself never appears in the URL.
			signature = sha1(String.format("%s:%s:%s", appKey, androidId, appSecret));	

			// Two worker threads at slightly below normal priority run the requests and their
			// retries.
			scheduleTaskExecutor = Executors.newScheduledThreadPool(GROW_MOBILE_THREAD_POOL_SIZE, new ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable);
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					return thread;
				}
			});
		} catch (Exception e) {
			TalreVanLog.e("Error initializing parameters: " + e.toString());
		}
	}
	
	/**
	 * Takes the first non-loopback address of the first interface that has one; the outer loop
	 * stops once deviceIp is set. The "unknown" fallback makes the lookup run only once even when
	 * it fails, and the lock matters because both worker threads may call it together.
	 */
	private void getLocalIpAddress() {
		synchronized(this) {
			if (deviceIp == null) {
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && deviceIp == null;) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()) {
								deviceIp = inetAddress.getHostAddress().toString();
								break;
							}
						}  
					}
				} catch (Exception e) {
					TalreVanLog.e("Error getting ip address: " + e.toString());
				}
				if (deviceIp == null) deviceIp = "unknown";
			}
		}
	}
	
	/**
	 * Stores the Wi-Fi MAC in upper case and hashes it; if any step yields nothing, the value and
	 * both hashes become "unknown". Cached after the first call.
	 */
	private synchronized void getMacAddress() {
		if (macAddress == null) {
			try {
				WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						String str = wifiInfo.getMacAddress();
						if (str != null && str.length() > 0) {
							macAddress = str.toUpperCase(Locale.US);
						}
					}
				}
			} catch (Exception e) {
				TalreVanLog.e("Error getting mac address: " + e.toString());
			}
			if (macAddress == null) {
				macAddress = "unknown";
			macAddressMd5 = "unknown";
				macAddressSha1 = "unknown";
			} else {
				macAddressMd5 = md5(macAddress);
				macAddressSha1 = sha1(macAddress);
			}
		}
	}

	/**
	 * Uses the telephony device id, falling back to the build serial when it is empty, all zeros
	 * or "0"; if both fail, all three fields become "unknown".
	 */
	private synchronized void getDeviceId() {
		if (deviceId == null) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					deviceId = telephonyManager.getDeviceId();
				}
				if (deviceId == null || deviceId.length() == 0 || deviceId.equals("000000000000000") || deviceId.equals("0")) {
					TalreVanLog.d("Invalid Hardware Device Id");
					deviceId = getSerial();
				}
			} catch (Exception e) {
				TalreVanLog.e("Error getting device id: " + e.toString());
			}
			if (deviceId == null) {
				deviceId = "unknown";
				deviceIdMd5 = "unknown";
				deviceIdSha1 = "unknown";
			} else {
				deviceIdMd5 = md5(deviceId);
				deviceIdSha1 = sha1(deviceId);
			}
		}
	}

	/**
	 * Reads Build.SERIAL by reflection only on API level 9 and above. Returns null for placeholder
	 * values (empty, zeros, "0", "unknown") or on any exception, leaving the fallback to
	 * getDeviceId.
	 */
	private String getSerial() {
		String code = null;
		try {
			if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
				Class<?> buildClass = Class.forName("android.os.Build");
				Field field = buildClass.getDeclaredField("SERIAL");
				if (field != null && !field.isAccessible()) 
					field.setAccessible(true);
				code = field.get(android.os.Build.class).toString();
				if (code == null || code.length() == 0 || code.equals("000000000000000") || code.equals("0") || code.equals("unknown")) {
					TalreVanLog.d("Invalid Serial Number");
					code = null;
				}
			}
		} catch (Exception e) {
			TalreVanLog.e("Error getting serial number: " + e.toString());
		}
		return code;                                                                                        
	}

	/**
	 * One HTTP attempt for an action and its parameters, scheduled on the executor.
	 */
	class RequestThread implements Runnable {
		String action = "";
		String params = "";
		public RequestThread(String action, String params) {
			this.params = params;
			this.action = action;
		}
		public void run() {
			try {
				// On success the request stops being outstanding and the shared delay resets to 4
				// seconds.
				if (talreVanSDK.invokeUrl(action, params)) {
					updateRequestCount(-1);
					setNextDelay(true);
				} else {
					// When more than five requests are outstanding, a failure is dropped rather
					// than retried, which bounds the retry queue.
					if (outstandingRequests > GROW_MOBILE_RETRY_THRESHOLD) {
						updateRequestCount(-1);
					} else {
						// The delay is read before doubling, so a first failure retries after 4
						// seconds and the next after 8. The retry keeps its outstanding count
						// because it was not decremented.
						int delay = retryDelay;
						setNextDelay(false);
						talreVanSDK.scheduleRequestWithDelay(action, params, delay);
					}
				}
			} catch (Exception e) {
				TalreVanLog.e("RequestThread failed with exception: " + e.toString());
			}
		}
	}
	
	/**
	 * Looks up the lazy fields first, so the URL never holds null for MAC, device id or IP. Hashes
	 * and the signature are hex strings appended unencoded, and params from the report methods
	 * must begin with "&".
	 */
	private String getBaseUrl(String action) {
		getLocalIpAddress();	
		getMacAddress();
		getDeviceId();
		
		return new StringBuffer(GROW_MOBILE_API_URL)
		.append(String.format("/%s?app_key=%s", action, appKey))
		.append(String.format("&android_id=%s&android_id_md5=%s&android_id_sha1=%s", androidId, androidIdMd5, androidIdSha1))
		.append(String.format("&mac=%s&mac_md5=%s&mac_sha1=%s", urlEncode(macAddress), macAddressMd5, macAddressSha1))
		.append(String.format("&imei=%s&imei_md5=%s&imei_sha1=%s", urlEncode(deviceId), deviceIdMd5, deviceIdSha1))
		.append(String.format("&device_ip=%s", urlEncode(deviceIp)))
		.append(String.format("&model=%s&system=%s", urlEncode(deviceModel), urlEncode(deviceOSVersion)))
		.append(String.format("&language=%s&country=%s&locale=%s", urlEncode(deviceLanguage), urlEncode(deviceCountryCode), urlEncode(deviceLocale)))
		.append(String.format("&signature=%s", signature)).toString();
	}
	
	/**
	 * Builds a labelled multi-line summary of the cached fields, logs it at debug level and
	 * returns it.
	 */
	private String deviceInfo() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ANDROID_ID: [");
		buffer.append(androidId);
		buffer.append("]\n");
		buffer.append("MAC ADDRESS: [");
		buffer.append(macAddress);
		buffer.append("]\n");
		buffer.append("DEVICE_ID: [");
		buffer.append(deviceId);
		buffer.append("]\n");
		buffer.append("DEVICE_IP: [");
		buffer.append(deviceIp);
		buffer.append("]\n");
		buffer.append("DEVICE_OS_VERSION: [");
		buffer.append(deviceOSVersion);
		buffer.append("]\n");
		buffer.append("DEVICE_MODEL: [");
		buffer.append(deviceModel);
		buffer.append("]\n");
		buffer.append("DEVICE_COUNTRY_CODE: [");
		buffer.append(deviceCountryCode);
		buffer.append("]\n");
		buffer.append("DEVICE_LANGUAGE: [");
		buffer.append(deviceLanguage);
		buffer.append("]\n");
		buffer.append("DEVICE_LOCALE: [");
		buffer.append(deviceLocale);
		buffer.append("]");
		
		TalreVanLog.d(buffer.toString());
		return buffer.toString();
	}
	
	/**
	 * Only new requests increment the count; retries go straight to scheduleRequestWithDelay.
	 */
	private void scheduleRequest(String action, String params) {
		updateRequestCount(1);
		scheduleRequestWithDelay(action, params, 0);
	}

	private void scheduleRequestWithDelay(String action, String params, int delay) {
		try {
			scheduleTaskExecutor.schedule(new RequestThread(action, params),delay, TimeUnit.SECONDS);
		} catch (Exception e) {
			TalreVanLog.e("scheduleRequest failed with exception: " + e.toString());
		}
	}

	/**
	 * Synchronized because worker threads and callers update the count concurrently; the result is
	 * clamped at zero.
	 */
	private synchronized void updateRequestCount(int value) {
		outstandingRequests += value;
		if (outstandingRequests < 0) {
			outstandingRequests = 0;
		}
	}

	private synchronized void setNextDelay(boolean type) {
		if (type) {
			retryDelay = GROW_MOBILE_RETRY_INITIAL_DELAY;
		} else {
			retryDelay *= GROW_MOBILE_RETRY_EXPONENTIAL_DELAY;
			if (retryDelay > GROW_MOBILE_RETRY_MAX_DELAY) {
				retryDelay = GROW_MOBILE_RETRY_MAX_DELAY;
			}
		}
	}

	/**
	 * Success means the whole response body was read without an exception.
	 * HttpURLConnection.getInputStream throws for error status codes, so those count as failures
	 * and may be retried.
	 */
	private boolean invokeUrl(String action, String params) {
		boolean success = false;
		HttpURLConnection connection = null;
		BufferedReader reader = null;

		try {
			String requestUrl = getBaseUrl(action) + params;
			TalreVanLog.i("invokeUrl requestUrl is " + requestUrl);
			URL url = new URL(requestUrl);
			connection = (HttpURLConnection) url.openConnection();

			// Timeouts are given in milliseconds: 60 seconds to connect and 10 to read.
			connection.setConnectTimeout(1000 * GROW_MOBILE_CONNECT_TIMEOUT_INTERVAL);
			connection.setReadTimeout(1000 * GROW_MOBILE_READ_TIMEOUT_INTERVAL);
			connection.connect();

			int responseCode = connection.getResponseCode();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line + "\n");
			}

			String responseData = buffer.toString();
			TalreVanLog.i("--------------------");
			TalreVanLog.i("response code: " + responseCode);
			TalreVanLog.i("response: " + responseData);
			TalreVanLog.i("--------------------");
			success = true;

		} catch (Exception e) {
			TalreVanLog.e("invokeUrl failed with exception: " + e.toString());
		} finally {
			// Reader and connection are released whether or not the call succeeded.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				TalreVanLog.e("Closing BufferedReader failed with exception: " + e.toString());
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
		return success;
	}

	private static String sha1(String input) {
		return hashAlgorithm("SHA-1", input);
	}

	private static String md5(String input) {
		return hashAlgorithm("MD5", input);
	}

	/**
	 * Hashes the ISO-8859-1 bytes and writes each digest byte as two lowercase hex digits, high
	 * nibble first, so byte 0xA3 gives "a3". Any exception yields "unknown".
	 */
	private static String hashAlgorithm(String type, String input) {
		String hashtext = null;
		try {
			MessageDigest md = MessageDigest.getInstance(type);
			md.update(input.getBytes("iso-8859-1"), 0, input.length());
			byte[] hash = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				// high nibble first, then low nibble
				int halfbyte = hexINT(hash[i], 4);
				for (int c = 0; c < 2; c++) {
					// Nibbles 0-9 map to '0'-'9' and nibbles 10-15 map to 'a'-'f'.
					if (halfbyte >= 0 && halfbyte <= 9) {
						hexString.append((char) (48 + halfbyte));
					} else {
						hexString.append((char) (97 + halfbyte - 10));
					}

					halfbyte = hexINT(hash[i], 0);
				}

			}

			hashtext = hexString.toString();
		} catch (Exception e) {
			hashtext = "unknown";
			TalreVanLog.e("hashAlgorithm failed with exception: " + e.toString());
		}
		return hashtext;
	}

	private static int hexINT(byte b, int from) {
		// The shift followed by the mask keeps four bits: from = 4 gives the high nibble and from
		// = 0 the low nibble, whatever the byte's sign.
		return b >>> from & 0xf;
	}
	
	private static String formatLocaleUS(float number) {
		return String.format(Locale.US, "%f", number);
	}

	/**
	 * Null becomes an empty string; if encoding throws, the raw value is returned.
	 */
	private static String urlEncode(String value) {
		try {
			if (value == null) value = "";
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			TalreVanLog.e("urlEncode failed with exception: " + e.toString());
		}
		return value;
	}

	/**
	 * Info and debug messages depend on the logging flag, while errors are always logged.
	 */
	static class TalreVanLog {
		private static final String GROW_MOBILE_SDK = "TalreVanSDK";
		private static boolean loggingEnabled = false;
		public static void enableLogging(boolean flag) { 
			loggingEnabled = flag;
		}
		public static void i(String message) {
			if (loggingEnabled) Log.i(GROW_MOBILE_SDK, message);
		}
		public static void e(String message) { 
			Log.e(GROW_MOBILE_SDK, message); 
		}
		public static void d(String message) { 
			if (loggingEnabled) Log.d(GROW_MOBILE_SDK, message); 
		}
	}

}

/*
 * Static helpers shared across the library: merging JSON objects, formatting timestamps given in
 * seconds, reading locale and build details, checking external storage state, and returning a
 * stored advertising id.
 */
package com.evsara.snsutils;

import android.os.Build;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNSMiscUtil {
	/**
	 * Public and mutable. getAdId returns whatever was last assigned, or null if nothing was.
	 */
	public static String adid;

    /**
     * Copies each property of a into out, replacing same-named keys, but skips JSON null so a null
     * never clears a value in out. An empty a makes names() return null, so the resulting
     * exception is logged and nothing is copied.
     */
    public static void joinJSONObjects(JSONObject out, JSONObject a) {
    	try {
	    	JSONArray props = a.names();
	    	for ( int idx = 0; idx < props.length(); idx++ ) {
	        	Object val = a.opt(props.optString(idx));
	        	if ( val != null && val != JSONObject.NULL ) {
	        		out.put(props.optString(idx), val);
	        	}
	    	}
    	} catch ( Exception e ) {
    		SNSConfigManager.getConfigManager().logException(e);
    	}
    }
    
    /**
     * The timestamp is in seconds and is scaled by 1000 for Date. The pattern is applied in the
     * default locale and time zone.
     */
    public static String convertTimestampToString(long timestamp, String format) {
    	SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date date = new Date(timestamp * 1000);
		return dateFormat.format(date);

    }
    
    public static String getDeviceLanguage() {
    	// Casing uses Locale.US so results do not change with locale-specific case rules, such as
    	// dotted and dotless i.
    	return Locale.getDefault().getLanguage().toLowerCase(Locale.US);
    }

    public static String getDeviceCountry() {
    	return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }
    
    public static String getOSVersion() {
    	return Build.VERSION.RELEASE;
    }
    
    public static String getDeviceModel() {
    	return Build.MODEL;
    }
    
    public static String getDeviceBrand() {
    	return Build.MANUFACTURER;
    }

    public static boolean isExternalStorageWritable() {
    	String state = Environment.getExternalStorageState();
    	
    	if ( Environment.MEDIA_MOUNTED.equals(state) ) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Also true when storage is mounted read-only, which isExternalStorageWritable rejects.
     */
    public static boolean isExternalStorageReadable() {
    	String state = Environment.getExternalStorageState();
    	
    	if ( Environment.MEDIA_MOUNTED.equals(state) ||
    		 Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
    	
    		return true;
    	}
    	return false;
    } 

    public static String getAdId() {
    	return adid;
    }
    
    public static boolean unzipFile(String outputDir, String zipPath) {
    	return false;
    }

}

/*
 * Android service that, once started, keeps sending the device's MAC address, app id and user id
 * to a stats endpoint by HTTP GET. A START intent registers a connectivity receiver and launches
 * an HTTPConnectionThread that makes one request. If the network is still up afterwards, the
 * thread schedules a RECONNECT alarm five seconds later; that alarm comes back through onStart to
 * reconnectIfNecessary, which launches the next thread. The started flag is persisted in
 * SharedPreferences so onCreate can restart the loop after the process is killed. The static
 * listener must be registered before starting, because the worker and the MAC lookup both read it.
 */
package com.evsara.snsutils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SNSPushService extends Service {
    public static final String TAG = "SNSPushService";
    
    private static final String HOST = "push-stat.example";
    private static final int PORT = 8001;
    
    /**
     * The intents built by actionStart, actionStop and actionPing and the comparisons in onStart
     * read these same fields, so both sides always use the current values.
     */
    private static String ACTION_STOP = "com.evsara.snsutils.remote.STOP";
    private static String ACTION_START = "com.evsara.snsutils.remote.START";
    private static String ACTION_KEEPALIVE = "com.evsara.snsutils.remote.KEEP_ALIVE";
    private static String ACTION_RECONNECT = "com.evsara.snsutils.remote.RECONNECT";
    
    /**
     * Supplies the package id, app id, user id and MAC prefix. It stays null until
     * registPushServiceListener is called.
     */
    private static SNSPushServiceListener pushServicelistener;  
    
    public static void registPushServiceListener(SNSPushServiceListener mlistener){  
         pushServicelistener = mlistener;         
    }  
    
    /**
     * Rebuilds the action names from the listener's package id, for example "p" gives
     * "p.push.START". The listener must be set first.
     */
    private static void initAction()
    {
    	ACTION_START = pushServicelistener.getPackageID() + ".push.START";
    	ACTION_STOP  = pushServicelistener.getPackageID() + ".push.STOP";
    	ACTION_KEEPALIVE = pushServicelistener.getPackageID() + ".push.KEEP_ALIVE";
    	ACTION_RECONNECT = pushServicelistener.getPackageID() + ".push.RECONNECT";
    }
                
    /**
     * startService creates the service if needed and delivers the intent to onStart.
     */
    public static void actionStart(Context ctx) {
        Intent i = new Intent(ctx, SNSPushService.class);
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    public static void actionStop(Context ctx) {
        Intent i = new Intent(ctx, SNSPushService.class);
        i.setAction(ACTION_STOP);
        ctx.startService(i);
    }
    

    public static void actionPing(Context ctx) {
        Intent i = new Intent(ctx, SNSPushService.class);
        i.setAction(ACTION_KEEPALIVE);
        ctx.startService(i);
    }

    /**
     * A fixed 5000 ms delay between one request and the next.
     */
    private static final long KEEP_ALIVE_INTERVAL = 1000 * 5;
    /**
     * The notification id that hideNotification cancels.
     */
    private static final int NOTIF_CONNECTED = 0;

    private ConnectivityManager mConnMan;
    private NotificationManager mNotifMan;

    private ConnectionLog mLog;
    /**
     * In-memory copy of the started flag; PREF_STARTED holds the persisted copy that survives
     * process death.
     */
    private boolean mStarted;

    private HTTPConnectionThread mHTTPConnection;

    private SharedPreferences mPrefs;
    private static final String PREF_STARTED = "isStarted";

    @Override
    public void onCreate() {
        super.onCreate();

        /* Logging is optional, but useful */
        try {
            mLog = new ConnectionLog();
            Log.i(TAG, "Opened log at " + mLog.getPath());
        } catch (IOException e) {
        }

        mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
        mConnMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        mNotifMan = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // If our process was reaped by the system for any reason we need
        // to restore our state with merely a call to onCreate.  We record
        // the last "started" value and restore it here if necessary.
        handleCrashedService();

    }

    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
    	
        log("Service started with intent=" + intent);
        // A restart of the sticky service brings no intent; onCreate has already restored its
        // state. Any other intent must carry an action. KEEP_ALIVE matches no branch and is ignored.
        if (intent == null) {
            return;
        }
        // stopSelf follows stop, so onDestroy then sees mStarted false and does not stop a second
        // time.
        if (intent.getAction().equals(ACTION_STOP) == true) {
            stop();
            stopSelf();
        } else if (intent.getAction().equals(ACTION_START) == true) {
            start();
        } else if (intent.getAction().equals(ACTION_RECONNECT) == true) {
            reconnectIfNecessary();
        }
    }

    @Override
    public void onDestroy() {
        log("Service destroyed (started=" + mStarted + ")");

        // Stop the services, if it has been started
        if (mStarted == true) {
            stop();
        }

        try {
            if (mLog != null)
                mLog.close();
        } catch (IOException e) {
        }
    }

    public String getLocalMacAddress() {
    	try {
    		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    		if(wifi == null)
    		{
    			Log.i(TAG, "failed to get wifiManager.");
    			return "";
    		}
	    	
	    	// The MAC loses its colons and is lowercased, for example "0A:1B:2C:3D:4E:5F" becomes
	    	// "0a1b2c3d4e5f", and the listener's prefix is put in front when it is non-null. Any
	    	// exception, for example from a null address, yields "".
	    	String macAddress = wifi.getConnectionInfo().getMacAddress();
	    	macAddress = macAddress.replace(":", "");
	    	macAddress = macAddress.toLowerCase(Locale.US);
	    	
	    	String khmacPrefix = pushServicelistener.getKHMACPrefix();
	    	if(khmacPrefix != null)
	    	{
	    		macAddress = khmacPrefix + macAddress;
	    	}
	    	return macAddress;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return "";
    	}
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // log helper function
    private void log(String message) {
        // Writes to logcat and, when the log file opened, to the file as well; file write errors
        // are ignored.
        Log.i(TAG, message);
        if (mLog != null)
            try {
                mLog.println(message);
            } catch (IOException ex) {
            }
    }

    private boolean wasStarted() {
        return mPrefs.getBoolean(PREF_STARTED, false);
    }

    /**
     * commit writes synchronously, so handleCrashedService in a later process reads the updated
     * value.
     */
    private void setStarted(boolean started) {
        mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
        mStarted = started;
    }

    /**
     * The guard keeps the receiver from being registered twice. reconnectIfNecessary is
     * synchronized on the same service, so a connectivity callback cannot run in the middle of
     * start.
     */
    private synchronized void start() {
        if (mStarted == true) {
            Log.w(TAG, "Attempt to start connection that is already active");
            return;
        }

        setStarted(true);

        // Register a connectivity listener
        registerReceiver(mConnectivityChanged,
                         new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        log("Connecting...");
        mHTTPConnection = new HTTPConnectionThread();
        mHTTPConnection.start();
    }

    /**
     * The receiver is unregistered only when it was registered by start, since unregistering an
     * unknown receiver throws IllegalArgumentException.
     */
    private synchronized void stop() {

        if (mStarted == false) {
            Log.w(TAG, "Attempt to stop connection not active.");
            return;
        }

        setStarted(false);

        unregisterReceiver(mConnectivityChanged);

        if (mHTTPConnection != null) {
            // abort() ends the running request and waits for the worker, so a reconnect that it
            // schedules is cancelled below.
            mHTTPConnection.abort();
            mHTTPConnection = null;
        }

        cancelReconnect();

    }

    private void stopKeepAlives() {
		// Cancels any alarm whose intent matches this one by class and the KEEP_ALIVE action.
		Intent i = new Intent();
		i.setClass(this, SNSPushService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

    /**
     * Schedule reconnect after a fixed interval
     */
    public void scheduleReconnect() {
        // Called from the worker thread. The PendingIntent equals any earlier one, so setting the
        // alarm replaces a pending reconnect rather than adding a second. RTC_WAKEUP wakes the
        // device when the alarm fires. The stored retryInterval is always 5000.
        long now = System.currentTimeMillis();
        long interval = KEEP_ALIVE_INTERVAL;

        log("Rescheduling connection in " + interval + "ms.");
        // Save the interval
        mPrefs.edit().putLong("retryInterval", interval).commit();

		Intent i = new Intent();
		i.setClass(this, SNSPushService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
    }

    /**
     * Cancels a pending reconnect, if any.
     */
    public void cancelReconnect() {
        // The intent must match the one in scheduleReconnect by class and action for the alarm to
        // be cancelled.
        Intent i = new Intent();
        i.setClass(this, SNSPushService.class);
        i.setAction(ACTION_RECONNECT);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    private synchronized void reconnectIfNecessary() {
        // Returns when stopped or while a worker is still running, so an alarm or connectivity
        // change during a request does not start a second request.
        if (mStarted == false || (mHTTPConnection != null && mHTTPConnection.isAlive())) {
            return;
        }
        log("Reconnecting...");
        mHTTPConnection = new HTTPConnectionThread();
        mHTTPConnection.start();
    }

    /**
     * Only a connected state triggers a reconnect. After a disconnect, the next worker's request
     * fails and schedules no new alarm, so the loop pauses until this receiver sees a connection
     * again.
     */
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = (NetworkInfo)intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            boolean hasConnectivity = (info != null && info.isConnected()) ? true : false;

            log("Connecting changed: connected=" + hasConnectivity);
            if (hasConnectivity) {
                reconnectIfNecessary();
            }
        }
    };

    /*
     * We use HTTP GET to send mac, appid and uid to server.
     */
    private class HTTPConnectionThread extends Thread {
        /**
         * Both fields are volatile because abort writes and reads them from another thread while
         * run uses them.
         */
        private volatile boolean mAbort = false;
        private volatile HttpGet mGet;

        public HTTPConnectionThread() {
        }

        private boolean isNetworkAvailable() {
            NetworkInfo info = mConnMan.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isConnected();
        }

        @Override
        public void run() {
        	Log.i(TAG, "pushservice run");
        	int resCode = 0;

			// The parameters are URL-encoded as UTF-8 into "mac=...&appid=...&uid=...".
			List<NameValuePair> params = new LinkedList<NameValuePair>();  
			params.add(new BasicNameValuePair("mac", getLocalMacAddress()));  
			params.add(new BasicNameValuePair("appid", pushServicelistener.getAppID()));
			params.add(new BasicNameValuePair("uid", pushServicelistener.getUserID()));      
			String param = URLEncodedUtils.format(params, "UTF-8");  
			HttpGet get = mGet = new HttpGet("http://"+ "login-stat.example" + "/api/statLogin.php?" + param);  
			// If abort ran before mGet was set, aborting here makes execute fail at once instead
			// of sending the request.
			if (mAbort) {
				get.abort();
			}
          
            HttpClient httpClient = new DefaultHttpClient(); 
            HttpResponse response;
			try {
				response = httpClient.execute(get);
				showNotification();
				// The status code and body are only logged. Success or failure does not change
				// whether the next request is scheduled.
				resCode = response.getStatusLine().getStatusCode();
				Log.i(TAG, "resCode = " + resCode);  
				Log.i(TAG, "result = " + EntityUtils.toString(response.getEntity(), "utf-8"));  
	
			} catch (ClientProtocolException e) {
				Log.i(TAG, "request push onFailure ClientProtocolException");
				e.printStackTrace();
			} catch (IOException e) {
				Log.i(TAG, "request push onFailure IOException");
				e.printStackTrace();
			}
			// A new client is made for each run and shut down here, releasing its connections.
			httpClient.getConnectionManager().shutdown();
                 
            // The next run is scheduled only while a network is connected. Otherwise the
            // connectivity receiver restarts the loop.
            if(isNetworkAvailable())
            {
            	scheduleReconnect();
            }
        }

        /**
         * The flag is set before mGet is read, so either this method sees the request and aborts
         * it, or run sees the flag and aborts its own request. Called from stop while that thread
         * holds the service lock.
         */
        public void abort() {
            log("Connection aborting.");
            mAbort = true;
            HttpGet get = mGet;
            if (get != null) {
                get.abort();
            }
            // Keeps calling join until it returns without interruption; an InterruptedException is
            // swallowed and the wait starts again.
            for (;;) {
                try {
                    join();
                    break;
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    private void hideNotification() {
        mNotifMan.cancel(NOTIF_CONNECTED);
    }

    private void showNotification() {
    }

    private void handleCrashedService() {
        // A new instance starts with mStarted false, so start passes its guard and the loop
        // resumes.
        if (wasStarted() == true) {
            // For now we just remove the keep alives.
            hideNotification();
            stopKeepAlives();
            start();
        }
    }
}

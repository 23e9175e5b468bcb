/*
 * Schedules delayed local notifications through AlarmManager and shows them when the alarm fires.
 * pushNotificationAfterSeconds stores the message in a broadcast intent aimed back at this
 * receiver, keyed by a type constant. When the alarm goes off, onReceive reads the message and
 * showPushNotification posts it with the app name as title and the app icon. Every notification is
 * posted under one id, so a newer one replaces the one still showing. cancelAllNotification clears
 * shown notifications, not pending alarms.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Used as the request code of the alarm's PendingIntent, so each type holds its own pending
	 * alarm, separate from the other types.
	 */
	final static int TYPE_FREESPIN 		= 1;
	final static int TYPE_REFILL_LIVES 	= 2;
	final static int TYPE_CLOCK_REWARD	= 3;
	final static int TYPE_CLOCK_LIMIT_TIME = 4;
	
    public AlarmReceiver() {
       
    }
    
    public static void cancelAllNotification(Activity activity) {
    	// Cancels notification ids 1 to 4, the range of the TYPE_ constants, and 1000, the id that
    	// showPushNotification posts under.
    	for(int i=1; i<5; i++) {
    		NotificationManager mNotificationManager = (NotificationManager) (activity.getSystemService(Context.NOTIFICATION_SERVICE));
        	mNotificationManager.cancel(i);
    	}	
    	((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
    }

    public static void pushNotificationAfterSeconds(Activity activity,String messageToShow,int after,int typeNotification) {
    	// A negative delay or a missing message schedules nothing. A delay of zero sets the alarm
    	// for the current time, so it fires at once.
    	if (activity==null||messageToShow==null||after<0){
    		return;
    	}
    	Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.putExtra("content", messageToShow);
        // Intents differing only in extras match, so scheduling the same type again reuses this
        // PendingIntent, with the newest message put in its extras.
        PendingIntent sender = PendingIntent.getBroadcast(activity,typeNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT);
       
        // Trigger time is now plus the delay, e.g. after = 3600 gives a wall-clock time one hour
        // ahead. RTC_WAKEUP wakes the device to deliver it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, after);
        
        AlarmManager am = (AlarmManager)activity.getSystemService(Activity.ALARM_SERVICE);
        // Clearing the old alarm first leaves at most one pending alarm per type, set to the
        // newest time.
        am.cancel(sender);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);        
    }

    private static void showPushNotification(Context context,String text) {
    	int resouceIcon = AppBaseActivity.resourceId("R$drawable.icon", context.getPackageName());
        // Tapping the notification starts SplashActivity.
        PendingIntent appIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, SplashActivity.class), 0);
	     int res = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
	     CharSequence title =  context.getResources().getString(res);
	     
        // The icon resource must be a bitmap drawable, since it is cast to BitmapDrawable to get
        // the large icon.
        Drawable drawable = context.getResources().getDrawable(resouceIcon);
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bm = bd.getBitmap();
        
        Notification.Builder builder = new Notification.Builder(context);  
        builder.setContentIntent(appIntent)
        .setDefaults(Notification.DEFAULT_ALL)
        // Set Ticker Message
        .setTicker(text)
        .setWhen(System.currentTimeMillis()) 
        // Set Title
        .setContentTitle(title)
        // Set Text
        .setContentText(text)
        // Set Icon
        .setSmallIcon(resouceIcon)
        .setLargeIcon(bm)
         // Dismiss Notification
        .setAutoCancel(true);
 
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int UNIQUE_ID = 1000;
        // Fixed id shared by all types: a new notification replaces any earlier one still shown,
        // and cancelAllNotification removes it by this id.
        notificationManager.notify(UNIQUE_ID, builder.build());
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		// Set by pushNotificationAfterSeconds, which refuses null messages.
		String content = intent.getStringExtra("content");
		
		showPushNotification(context,content);
	}
}

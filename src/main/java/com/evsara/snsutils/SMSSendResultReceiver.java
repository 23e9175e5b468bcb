/*
 * Logs each broadcast it receives with its action, its extras and whether the sender reported
 * success.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Logs whether a purchase SMS sent by SNSMaxisBillingHelper went out.
 */
public class SMSSendResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Activity.RESULT_OK is the code set for a sent message; any other code is logged as a
		// failure.
		String result = getResultCode() == Activity.RESULT_OK ? "sent" : "failed, code " + getResultCode();
		Log.i("SMSSendResultReceiver", intent.getAction() + " " + intent.getExtras() + ": " + result);
	}
}

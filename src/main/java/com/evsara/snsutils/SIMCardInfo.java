/*
 * Maps the SIM's operator code, read from TelephonyManager at each call, to one of the provider
 * constants.
 */
package com.evsara.snsutils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The carrier of the SIM card, from its operator code (MCC and MNC).
 */
public class SIMCardInfo {
	private static final int PROVIDER_UNKNOWN = 0;
	private static final int PROVIDER_CHINA_MOBILE = 1;
	private static final int PROVIDER_MAXIS = 4;

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public int getProviderType() {
		// No telephony service, or no operator code, gives PROVIDER_UNKNOWN.
		String operator = telephonyManager != null ? telephonyManager.getSimOperator() : null;
		if (operator == null) {
			return PROVIDER_UNKNOWN;
		}
		// Matches whole strings only, so "46000" gives PROVIDER_CHINA_MOBILE but any code not in
		// these lists gives PROVIDER_UNKNOWN.
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
				|| operator.equals("46007") || operator.equals("46008")) {
			return PROVIDER_CHINA_MOBILE;
		}
		if (operator.equals("50212") || operator.equals("50217")) {
			return PROVIDER_MAXIS;
		}
		return PROVIDER_UNKNOWN;
	}
}

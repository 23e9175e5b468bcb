/*
 * getLocation and updateLocation share one LocationManager field. When getLocation has not set it,
 * getProvider fetches it from the config manager's context, so updateLocation may be called first.
 * Each call picks the best enabled provider, and when none is enabled the caller returns without a
 * position.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.evsara.apphelper.SNSGameHelper;

/**
 * Hands the phone's position to the game (SNSGameHelper.onPhoneUpdateLocation, longitude then
 * latitude, on the game's thread): once from the last known position in getLocation, then on each
 * change between updateLocation and stopUpdateLocation.
 */
public class SNSlocaitonHelper implements LocationListener {
	private static SNSlocaitonHelper helper = null;

	public static SNSlocaitonHelper getHelper() {
		if (helper == null) {
			helper = new SNSlocaitonHelper();
		}
		return helper;
	}

	private LocationManager locationManager = null;

	public void getLocation(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		String provider = getProvider();
		if (provider == null) {
			return;
		}
		try {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				onLocationChanged(location);
			}
		} catch (SecurityException e) {
			SNSConfigManager.getConfigManager().logException(e);
		}
	}

	private String getProvider() {
		if (locationManager == null) {
			locationManager = (LocationManager) SNSConfigManager.getConfigManager().getContext().getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager.getBestProvider(new Criteria(), true);
	}

	public void updateLocation() {
		String provider = getProvider();
		if (provider == null) {
			return;
		}
		try {
			// Updates come at most once a minute and only after a move of 100 metres. They are
			// delivered on the main looper, so the calling thread needs no looper of its own.
			locationManager.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			SNSConfigManager.getConfigManager().logException(e);
		}
	}

	public void stopUpdateLocation() {
		// The field is null only when neither getLocation nor updateLocation has run, so there is
		// nothing to stop.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The coordinates are copied into final locals so the runnable can read them later on the
		// game's thread.
		final double longitude = location.getLongitude();
		final double latitude = location.getLatitude();
		SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				SNSGameHelper.getHelper().onPhoneUpdateLocation(longitude, latitude);
			}
		});
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

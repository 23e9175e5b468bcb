/*
 * Detects phone shakes from the accelerometer and reports them to SNSGameHelper.onPhoneShaked. The
 * helper is a lazily created singleton, and init(activity) must run before onResume, which uses
 * that activity to look up the SensorManager and register for accelerometer events. onPause
 * unregisters the listener, so onResume must have run first or the manager is still null. init
 * also starts a location lookup through SNSlocaitonHelper.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.evsara.apphelper.SNSGameHelper;

public class SNSShakeHelper extends SNSPluginBase implements SensorEventListener {
    private static SNSShakeHelper helper = null;
    public static SNSShakeHelper getHelper(){
        if(helper==null){
            helper=new SNSShakeHelper();
        }
        return helper;
    }
	private SensorManager mSensorManager;
	private Activity mActivity;
	/**
	 * Measured in m/s² on a single axis. Gravity alone is about 9.8, so a phone at rest never
	 * reaches this value.
	 */
	private int threshold=18;
	/**
	 * Counts strong readings in total, not in a row: weak readings in between do not reset it.
	 */
	private int strongReadings;
	private boolean detecting=true;
	
	public void init(Activity activity){
		mActivity = activity;
		SNSlocaitonHelper.getHelper().getLocation(activity);
	}
	public void onPause() {
		mSensorManager.unregisterListener(this);;
	}
	public void onResume() {
		mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.i("SNSShakeListener", "onAccuracyChanged");
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// One axis is enough, in either direction. For example, x = -19 counts through
			// Math.abs, while (12, 12, 12) does not.
			if ((Math.abs(values[0]) >= threshold || Math.abs(values[1]) >= threshold || Math.abs(values[2]) >= threshold)
					&& detecting) {
				strongReadings++;
				// report a shake after 12 strong readings, then pause detection for 2 seconds
				if (strongReadings == 12) {
					detecting = false;
					// The counter restarts at zero, so the next shake needs another full set of
					// strong readings after detection resumes.
					strongReadings=0;
					SNSGameHelper.getHelper().onPhoneShaked();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							detecting = true;
						}
					}, 2000);
				}
			}
		}
    }
}

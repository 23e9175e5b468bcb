/*
 * Checks that positions and shakes reach the game as native calls. A simulated fix reaches the
 * game as onPhoneUpdateLocation while the game's own location requests run, and none does after
 * stopUpdateLocation. Starting the shake helper as an OPEN_SHAKE build would sends the last known
 * position at once. Then 20 calm readings and 11 with x at 19 give no shake, and one more with y
 * at -18 gives onPhoneShaked.
 */
package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.evsara.snsutils.SNSShakeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeLocationTest {

	/**
	 * Builds a GPS fix for the given point, stamped with the current time.
	 */
	private static Location at(double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void shakesAndPositionsReachTheGame() {
		Activity activity = GameTestSupport.startGame().get();
		// The device's accelerometer, which Robolectric's sensor manager lacks.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		// This build has OPEN_SHAKE off: the game asks for positions itself.
		SNSGameHelper.getHelper().updateLocation();
		shadowOf(locations).simulateLocation(at(2.5, 48.75));
		assertTrue(GameTestSupport.waitFor(() -> GameTestSupport.gameCalls("onPhoneUpdateLocation(2.5, 48.75)") == 1, 2000));
		SNSGameHelper.getHelper().stopUpdateLocation();
		shadowOf(locations).simulateLocation(at(-0.125, 51.5));
		GameTestSupport.idle(200);
		// The fix sent after stopping must not reach the game.
		assertEquals(0, GameTestSupport.gameCalls("onPhoneUpdateLocation(-0.125, 51.5)"));

		// What AppBaseActivity does in onCreate and onResume in builds with OPEN_SHAKE on; the last
		// known position reaches the game at once.
		SNSShakeHelper.getHelper().init(activity);
		SNSShakeHelper.getHelper().onResume();
		// The fix sent after stopping is still the last known one, so it is what the shake helper
		// reports.
		assertTrue(GameTestSupport.waitFor(() -> GameTestSupport.gameCalls("onPhoneUpdateLocation(-0.125, 51.5)") == 1, 2000));

		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 20; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 3f, 2f, 9.8f }).build());
		for (int i = 0; i < 11; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 19f, 2f, 9.8f }).build());
		// The 31 readings so far are not yet a shake; the next one, with a large swing on y, is
		// what brings the count to one.
		assertEquals(0, GameTestSupport.gameCalls("onPhoneShaked()"));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 3f, -18f, 9.8f }).build());
		assertEquals(1, GameTestSupport.gameCalls("onPhoneShaked()"));
	}
}

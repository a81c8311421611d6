/*
 * Registers and unregisters sensor listeners through one lazily created wrapper around the system
 * SensorManager. The context passed on the first getInstance call supplies that manager, and later
 * contexts are ignored. Only accelerometer requests have any effect.
 */
package com.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorRegistry
{

	private SensorManager sensorManager;
	private static SensorRegistry instance = null;

	public static SensorRegistry getInstance(Context context) {
		if (instance == null) {
			instance = new SensorRegistry(context);
		}
		return instance;
	}

	private SensorRegistry(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Only the accelerometer sensor type is handled, at game rate. Any other type is ignored.
	 */
	public void register(int sensor, SensorEventListener listener) {
		switch (sensor) {
		default:
			break;
		case Sensor.TYPE_ACCELEROMETER:
			sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			break;
		}
	}

	public void unregister(int sensor, SensorEventListener listener) {
		switch (sensor) {
		default:
			break;
		case Sensor.TYPE_ACCELEROMETER: 
			// Mirrors register: a request for any other sensor type does nothing.
			sensorManager.unregisterListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			break;
		}
	}
}

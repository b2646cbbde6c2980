/*
 * Wraps the platform light sensor so that each reading reaches a named callback. Initialize stores
 * the BA object and event name and fetches the SensorManager; StartLightSenor registers the
 * listener on the default light sensor at normal delay, and StopLightSensor unregisters it. Each
 * reading goes to ba.raiseEvent as EventName + "_change". The availability and range queries work
 * without Initialize. Start and Stop do nothing useful until Initialize has run.
 */
package com.dorravia.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import anywheresoftware.b4a.BA;

import java.util.List;

@BA.ShortName("RSLightSensor")
public class RSLightsensor {

	/**
	 * Static, so all instances share it; Initialize and both hardware queries reassign it each
	 * time they run.
	 */
	private static SensorManager mSensorManager;
	private BA ba;
	/**
	 * Default prefix, used only until Initialize replaces it.
	 */
	private String cbEventName = "lightsensor";
	/**
	 * Set only by Initialize and never reset; it gates Start and Stop.
	 */
	private Boolean isInit = false;

	// reference brightness values in lux
	public float VAL_SUNLIGHT_MAX = 120000;// direct sunlight
	public float VAL_SUNLIGHT = 110000;// direct sunlight
	public float VAL_SHADOW = 20000;
	public float VAL_SUNRISE = 400;
	public float VAL_CLOUDY = 100;// cloudy sky, indirect sunlight
	public float VAL_OVERCAST = 10000;// full cloud sky, no direct sunlight
	public float VAL_FULLMOON = 0.25f;
	public float VAL_NOMOON =  0.001f;// new moon, faint starlight


	/**
	 * Scans the full sensor list, returning true at the first TYPE_LIGHT entry; it logs and
	 * returns false only when none is found.
	 */
	public boolean getIsSensorHardwareAvailable() {
		mSensorManager = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor s : sensorList) {
			if (s.getType() == Sensor.TYPE_LIGHT) {
				return true;
			}
		}
		BA.Log("Lightsensor not found");
		return false;
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			// For TYPE_LIGHT, values[0] holds the ambient light level in lux.
			float sensor = se.values[0];
			if (se.sensor.getType() == Sensor.TYPE_LIGHT) {
				// The callback name is built by plain concatenation, so with EventName "ls" the
				// sub checked and raised is "ls_change".
				if (ba.subExists(cbEventName + "_change")) {
					ba.raiseEvent(this, cbEventName + "_change", sensor);
				} else {
					BA.Log(cbEventName + "_change(Value as float) not found all eventnames must be complete lowercase!!!!");
				}
			}

		}

		// Accuracy changes are ignored; only readings are forwarded.
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public void Initialize(BA ba, String EventName) {
		this.ba = ba;
		cbEventName = EventName;
		mSensorManager = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
		isInit = true;
	}

	/**
	 * If several light sensors are listed, the last one's maximum range wins; with none, the
	 * result stays 0.
	 */
	public float getSensorRange() {
		float ret = 0;
		mSensorManager = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> mLightSensorList = mSensorManager.getSensorList(Sensor.TYPE_LIGHT);
		if (mLightSensorList != null) {
			for (Sensor s : mLightSensorList) {
				if (s.getType() == Sensor.TYPE_LIGHT) {
					ret = s.getMaximumRange();
				}
			}
		}
		return ret;
	}

	/**
	 * Holds registerListener's result, so it is false when registration fails.
	 */
	public boolean IsWatching = false;
	
	public void StartLightSenor() {
		// Initialize must run first, since it sets ba and the event name that the listener uses.
		if (isInit) {
			IsWatching = mSensorManager
					.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
							SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			BA.Log("ALERT: Please initialize the Light senors object first before you use it in any way!");
		}
	}

	/**
	 * The flag is cleared even before Initialize, but unregistering happens only after it.
	 */
	public void StopLightSensor() {
		IsWatching=false;
		if (isInit) {
			mSensorManager.unregisterListener(mSensorListener);
		}
	}
}

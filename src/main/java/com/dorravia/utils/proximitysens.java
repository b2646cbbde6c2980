/*
 * Watches the proximity sensor and passes its readings to the B4A app as an event. Initialize must
 * run first: it stores the BA context, the event name and the sensor manager, and sets the flag
 * that StartProxlistener and StopProxlistener check. Once started, the shared listener raises
 * "<EventName>_near" on each reading.
 */
package com.dorravia.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import anywheresoftware.b4a.BA;

import java.util.List;

@BA.ShortName("RSProximity")
public class proximitysens 
{
	
	private SensorManager mSensorManager;
	private BA ba;
	public boolean IsWatching;
	private String cbEventName = "proximity"; 
	private Boolean isInit = false;
	
	public void Initialize(BA ba,String EventName)
	{
		this.ba = ba; 
		cbEventName = EventName;
		mSensorManager  = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
		isInit = true;
	}
	
	private final SensorEventListener mSensorListener = new SensorEventListener() 
	{
	    public void onSensorChanged(SensorEvent se) 
	    {
	    	// A first value of exactly 0 counts as near and raises the event with true; any other
	    	// value raises it with false, so one sub handles both states.
	    	if (se.values[0] == 0) 
	        {// Near
	            // The event is raised only if the app defines this sub.
	            if (ba.subExists(cbEventName + "_near"))
	            {
	        		ba.raiseEvent(this
	        				, cbEventName + "_near"
	        				, true);
	            }
	        		
	        } 
	    	else 
	        {// Far
	    		if (ba.subExists(cbEventName + "_near"))
	            {
	    			ba.raiseEvent(this
	    					, cbEventName + "_near"
	    					, false);
	            }
	        }	        
	    }
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};
	
	public void StartProxlistener()
	{
		if (isInit)
		{
			// IsWatching holds registerListener's result, which is false if the listener could not
			// be registered.
			IsWatching = mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
		}
		else
			BA.Log("ALERT: Please initialize the proximity senors object first before you use it in any way!");
	}
	
	public void StopProxlistener()
	{
		if (isInit)
		{
			mSensorManager.unregisterListener(mSensorListener);
			IsWatching = false;
		}
	}
	
	public boolean getIsSensorHardwareAvailable() 
	{
	    // Fetches the sensor manager itself, so this check works even before Initialize.
	    mSensorManager = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
	    List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
	    boolean hasProxSensor = false;
	    for(Sensor s : sensorList)
	    {
	    	if (s.getType() == Sensor.TYPE_PROXIMITY)
	    	{
	    		hasProxSensor = true;
	    		break;
	    	}
	    }
	    
	    return hasProxSensor;
	}
}

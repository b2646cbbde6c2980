/*
 * Listens to the accelerometer and raises B4A events: each reading stores x, y and z, updates a
 * decaying acceleration figure and raises "<event>_moved". When z exceeds Z_THRESHOLD, at most
 * once per 100 ms, it estimates a shake speed and raises "<event>_shake" when the speed exceeds
 * SHAKE_THRESHOLD. Initialize must run before StartGravitylistener, because the listener uses ba
 * and mSensorManager. ListSensors and getIsSensorHardwareAvailable fetch the SensorManager
 * themselves, so they work without Initialize.
 */
package com.dorravia.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import anywheresoftware.b4a.BA;

import java.util.List;

@BA.ShortName("RSGravitySensor")
public class Sens
{
	  private float mAccelCurrent;
	  private float mAccelLast;
	  private float mAccel;
	  private SensorManager mSensorManager;
	  private float M_Y;
	  private float M_Z;
	  private float M_X;
	  /**
	   * Previous readings for the shake speed; they are updated on every reading that passes the z
	   * check, not only on the timed ones.
	   */
	  private float last_x=0,last_y=0,last_z=0;
	  /**
	   * Starting at 0 makes the first qualifying reading pass the 100 ms gate with a huge
	   * diffTime, so its speed comes out near 0.
	   */
	  private long lastUpdate = 0;
	  private String cbEventName = "gravity";
	  private BA ba;
	  private Boolean isInit = false;
	  
	  
	  public float getZ_VALUE() 
	  {
		  return M_Z;
	  }
	  
	  public float getY_VALUE() 
	  {
		  return M_Y;
	  }
	  
	  public float getX_VALUE() 
	  {
		  return M_X;
	  }
	  
	  public boolean IsWatching;
	  public void Initialize(BA ba,String EventName)
	  {		  
		  this.ba = ba;
		  cbEventName = EventName;
		  mSensorManager = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
		  mAccel = 0.00f;
		  // Both start at Earth gravity so the first delta is measured from a device at rest, e.g.
		  // a first reading of magnitude 9.81 gives a delta near 0.
		  mAccelCurrent = SensorManager.GRAVITY_EARTH;
		  mAccelLast = SensorManager.GRAVITY_EARTH;
		  isInit = true;		  
	  }
	  
	  public void StartGravitylistener()
	  {		  
		  // ba and mSensorManager are set only in Initialize, and onSensorChanged uses ba, so
		  // the listener is registered only after it.
		  if (isInit==true)
		  {	  
			  mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			  IsWatching = true; 
		  }
		  else
		  {
			  BA.Log("ALERT: Please Initialize the gravity sensors Object before you use it in any way!!");
		  }    
	  }
	  
	  public void StopGravitylistener()
	  {		  
		  // Without Initialize there is nothing to unregister, so the call does nothing.
		  if (isInit==true)
		  {	
			  mSensorManager.unregisterListener(mSensorListener);
			  IsWatching = false;
		  }
	  }
	  	  
	  private final SensorEventListener mSensorListener = new SensorEventListener()
	  {
		    public void onAccuracyChanged(Sensor sensor, int accuracy){}
		    public void onSensorChanged(SensorEvent se)
		    {
		      float x = se.values[0];
		      float y = se.values[1];
		      float z = se.values[2];
		      
		      M_X=x;
		      M_Y=y;
		      M_Z=z;
		      
		      mAccelLast = mAccelCurrent;
		      // Magnitude of the acceleration vector, e.g. (0, 0, 9.81) gives 9.81.
		      mAccelCurrent = (float)Math.sqrt((double)(x * x + y * y + z * z));
		      float delta = mAccelCurrent - mAccelLast;
		      // Each reading keeps 90% of the old value and adds the change in magnitude, so at
		      // rest with a delta of 0 the figure shrinks by 10% per reading.
		      mAccel = mAccel * 0.9F + delta;
		      // Raised for every reading before any threshold check, so moved events arrive even
		      // for readings the shake check skips.
		      if(ba.subExists(cbEventName + "_moved")==true)
		      {
		    	  ba.raiseEvent(this, cbEventName + "_moved",x,y,z);			      
		      }
		      
		       
		      // ignore readings with z at or below the threshold
		      if(Z_THRESHOLD>=z)
		      {
		    	  // With the default of -20, only readings with z at or below -20 are dropped, and
		    	  // last_x, last_y and last_z keep their earlier values.
		    	  return;
		      }
		      
		      long curTime = System.currentTimeMillis();
		      //only allow one update every 100ms
		      if ((curTime - lastUpdate) > 100)
		      {
		        long diffTime = (curTime - lastUpdate);
		        lastUpdate = curTime;
		        // The change in the sum of the three axes, per millisecond, is scaled by 10000,
		        // e.g. a change of 5 over 125 ms gives 400, below the default 800, while a change
		        // of 12 over 125 ms gives 960 and raises shake.
		        float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000.0f;
		        if ((speed > SHAKE_THRESHOLD) && (ba.subExists(cbEventName + "_shake")==true))
		        {	
		        	ba.raiseEvent(this, cbEventName + "_shake",speed);		        		
		        		            	
		        }
		      }
		      last_x=x;
		      last_y=y;
		      last_z=z;
		    }
		  };
		  /**
		   * Public, so B4A code can tune both thresholds while the listener runs.
		   */
		  public int SHAKE_THRESHOLD = 800;
		  public float Z_THRESHOLD = -20;
		  
		  public void ListSensors()
		    {
		        // Logs name, vendor, version, maximum range, power and type for each sensor the
		        // device reports.
		        mSensorManager = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
		        List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);

		        for(Sensor s:sensorList)
		        {
		        	BA.Log("sensor Name=" + s.getName());
		        	BA.Log("sensor Vendor=" + s.getVendor());
		        	BA.Log("sensor Version=" + s.getVersion());
		        	BA.Log("sensor MaximumRange=" + s.getMaximumRange());
		        	BA.Log("sensor Power=" + s.getPower());
		        	BA.Log("sensor Type=" + s.getType());		        	
		        }		        			
		    }
		  
		  /**
		   * Returns true as soon as one accelerometer is found among all the device's sensors, and
		   * false otherwise.
		   */
		  public boolean getIsSensorHardwareAvailable()
		  {
			  boolean ok = false;
		      mSensorManager = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
		      List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		      

		      for(Sensor s:sensorList)
		      {		    	  
		    	  if (s.getType()==Sensor.TYPE_ACCELEROMETER)
		    	  {	    		  
		    		  ok = true;
		    		  return ok;
		    	  }    		  
		      }		        			
		      
		      return ok;
		  }		  
		}

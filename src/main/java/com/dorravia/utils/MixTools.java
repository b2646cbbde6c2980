/*
 * Reports whether the GPS location provider is enabled, using the LocationManager obtained from
 * the B4A application context.
 */
package com.dorravia.utils;

import android.content.Context;
import android.location.LocationManager;

import anywheresoftware.b4a.BA;

@BA.Author("Jane Doe (c)2013 Example Software")
@BA.ShortName("RSTools")
public class MixTools {
	public Boolean GPSEnabled() {
		Boolean GPSOn = false;
	    try {
	        LocationManager lm = (LocationManager) BA.applicationContext
	        		.getSystemService(Context.LOCATION_SERVICE);
	        GPSOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    } catch (Exception e) {
	    	BA.Log("Error getting GPS" + e.getMessage());
	    }
	 
	    return GPSOn;
	}
}

/*
 * Exposes device and SIM details to B4A code. A static method builds a pseudo-unique ID from build
 * properties, and instance getters read the TelephonyManager and secure settings. Both fields are
 * set when an instance is created, from BA.applicationContext, so that context must exist before
 * construction.
 */
package com.dorravia.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import anywheresoftware.b4a.BA;

import java.util.UUID;

@BA.Author("Jane Doe (c)2013 Example Software")
@BA.ShortName("RSPhone")
public class Phone {
	private Context ctx = BA.applicationContext;
	final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

	public static String getUniquePsuedoID()
	  {
	      String CPUABI = "";

	      try  {
	            // CPU_ABI is read by reflection. If that fails, the value stays empty and the next
	            // check substitutes "armeabi".
	            CPUABI = android.os.Build.class.getField("CPU_ABI").get(null).toString();
	      } catch (Exception e) {
	      }

	      if( CPUABI.trim().length() < 1 ) {
	            CPUABI = "armeabi";
	      }

	      //Short device ID built from the lengths of build properties
	      String m_szDevIDShort = "359876";
	      try {
	            // Each digit is a property length mod 10, so a 7-character BRAND contributes 7.
	            // The result is "35" followed by seven digits.
	            m_szDevIDShort = "35" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (CPUABI.length()%10) 
	            + (Build.DEVICE.length()%10) + (Build.MANUFACTURER.length()%10)
	            + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10); 
	      } catch (Exception e) {
	      }

	      String serial = "";
	      try  {
	            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
	            // The UUID takes the short ID's int hashCode as its high half and the serial's
	            // hashCode as its low half, each widened to long.
	            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	      }  catch (Exception e) {
	            serial = "987653";
	      }

	      //Fall back to a fixed serial
	      return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	  }
	public final String getDeviceSoftwareVersion() {
		return tm.getDeviceSoftwareVersion();
	}
	public final String getSimCountryIso() {
		return tm.getSimCountryIso();
	}
	public final String getAndroid_id() {
		return Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID); 
	}
	public final String getCellLocation() {
		CellLocation cl = tm.getCellLocation();
		// A null cell location becomes an empty string rather than null.
		return cl != null ? cl.toString() : "";
	}
}

/*
 * Reports device identifiers and telephony values and manages one partial wake lock. The context
 * and TelephonyManager are fetched once, when the object is constructed. AquirePartialWakeLock
 * releases any earlier lock before taking a new one, and ReleasePartialWakeLock can be called any
 * number of times.
 */
package com.dorravia.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import anywheresoftware.b4a.BA;

import java.util.UUID;

@BA.ShortName("RSPhone")
public class RSPhone {
	private Context ctx = BA.applicationContext;
	final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	private PowerManager.WakeLock mwakeLock = null;

	/**
	 * Builds "35" followed by seven digits, each the length mod 10 of BOARD, BRAND, the ABI,
	 * DEVICE, MANUFACTURER, MODEL and PRODUCT; for example, a 12-character model gives digit 2.
	 * The UUID's high bits are that string's hash and its low bits the serial's hash, so the same
	 * build values always give the same ID.
	 */
	public static String getUniquePsuedoID() {
		// Builds a pseudo ID from the device's build information.
		String CPUABI = "";
		try {
			// Read by reflection so that a failed lookup leaves the default "" in place, which the
			// next check replaces.
			CPUABI = Build.class.getField("CPU_ABI").get(null).toString();
		} catch (Exception e) {
		}
		if (CPUABI.trim().length() < 1) {
			CPUABI = "armeabi";
		}

		String m_szDevIDShort = "359876";
		try {
			m_szDevIDShort =
					"35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (CPUABI.length() % 10)
							+ (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
							+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
		} catch (Exception e) {
		}

		String serial = "987653";
		try {
			serial = Build.class.getField("SERIAL").get(null).toString();
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			// Fixed fallback serial, used whenever the SERIAL field can't be read.
			serial = "987653"; // some value
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		}
	}

	public final String getDeviceSoftwareVersion() {
		return tm.getDeviceSoftwareVersion();
	}

	public final String getSimCountryIso() {
		return tm.getSimCountryIso();
	}

	public final String getAndroid_id() {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns "" instead of null when no cell location is available.
	 */
	public final String getCellLocation() {
		CellLocation cl = tm.getCellLocation();
		if (cl != null) {
			return cl.toString();
		} else {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public void AquirePartialWakeLock() {
		// Releasing first keeps a previous lock from staying held once the field is overwritten.
		ReleasePartialWakeLock();
		PowerManager pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
		mwakeLock =
				pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, new StringBuilder().append(BA.packageName).append("::WakelockTag").toString());
		mwakeLock.acquire();
	}

	public void ReleasePartialWakeLock() {
		if (mwakeLock != null) {
			mwakeLock.release();
			// Clearing the field makes a second release call a no-op.
			mwakeLock = null;
		}
	}
}

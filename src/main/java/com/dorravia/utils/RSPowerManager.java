/*
 * Holds at most one CPU wake lock and one display wake lock in static fields, so they are shared
 * process-wide. Each lock call releases the previous lock first, acquires a new one and records
 * isHeld in a state flag. Each unlock releases only when that flag is set. WakeUpCPU uses a
 * separate lock that is acquired and released at once.
 */
package com.dorravia.utils;

import android.content.Context;
import android.os.PowerManager;

import anywheresoftware.b4a.BA;

@BA.ShortName("RSPowerManager")
public class RSPowerManager {
	private static PowerManager.WakeLock cpulock = null;
	/**
	 * Mirrors whether cpulock is held, so unlock never calls release on a lock that was not
	 * acquired.
	 */
	private static boolean _cpuState = false;
	private static PowerManager.WakeLock displaylock = null;
	private static boolean _displayState = false;

	public static void CPULock() {
		try {
			PowerManager pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
			CPUUnlock(); // a lock still held is released before it is replaced
			cpulock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "boot");
			cpulock.acquire();
			_cpuState = cpulock.isHeld();
		} catch (Exception ex) {
			// Exceptions with a null message are dropped without logging.
			if (ex.getMessage() != null)
				BA.LogError(ex.getMessage());
		}
	}

	public static void WakeUpCPU() {
		try {
			PowerManager pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
			// A lock of its own is acquired and released at once; CPULock's lock stays as it is.
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "boot");
			wakeLock.acquire();
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception ex) {
			if (ex.getMessage() != null)
				BA.LogError(ex.getMessage());
		}
	}

	public static void CPUUnlock() {
		try {
			// Any exception from release is ignored, and then the flag stays true.
			if (_cpuState == true) {
				cpulock.release();
				_cpuState = false;
			}
		} catch (Exception ex) {
		}
	}

	public static void DisplayLock() {
		try {
			PowerManager pm;
			pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
			DisplayUnlock(); // a lock still held is released before it is replaced
			// FULL_WAKE_LOCK keeps the screen and keyboard on, and ACQUIRE_CAUSES_WAKEUP turns the
			// screen on when the lock is acquired.
			displaylock = pm.newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"boot");
			displaylock.acquire();
			_displayState = displaylock.isHeld();
		} catch (Exception ex) {
			if (ex.getMessage() != null)
				BA.LogError(ex.getMessage());
		}
	}

	public static void DisplayUnlock() {
		try {
			if (_displayState == true) {
				displaylock.release();
				_displayState = false;
			}
		} catch (Exception ex) {
		}
	}
}

/*
 * Exercises RSPackageManager and GPSTools under Robolectric against the MemInfo app's own package:
 * package lookup and details, the running-process check, activity launches, settings screens, a
 * pinned shortcut and the secure location mode. Each test builds fresh objects and reads results
 * back from Robolectric's shadows of the application, ActivityManager and ShortcutManager. Started
 * activities come off the application shadow's queue one at a time, in the order they were
 * started, so each check consumes the intent the call just before it started.
 */
package com.dorravia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.provider.Settings;

import org.junit.Test;

import java.util.Collections;

/** RSPackageManager and GPSTools' location mode, as a caller uses them. */
public class PackagesTest extends LibTestCase {
	@Test
	public void installedPackagesAndDetails() {
		RSPackageManager p = new RSPackageManager();
		assertTrue(p.InstalledPackages().IndexOf("com.dorravia.meminfo") >= 0);
		RSPackageManager.PInfo info = p.getPackageInfo("com.dorravia.meminfo");
		assertEquals("MemInfo", info.appname);
		assertEquals("1.0", info.versionName);
		assertEquals("com.dorravia.meminfo/.main", info.LaunchActivity);
		assertTrue(info.Permissions.contains("android.permission.WAKE_LOCK"));
		// An unknown package is expected to give a PInfo rather than null, with uid -1 marking it
		// not found; getLauchIntent answers an empty string in the same case.
		assertEquals(-1, p.getPackageInfo("no.such.package").uid);
		assertEquals("com.dorravia.meminfo", p.getLauchIntent("com.dorravia.meminfo"));
		assertEquals("", p.getLauchIntent("no.such.package"));
	}

	@Test
	public void runningAppsAndLaunching() {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
		proc.processName = "com.dorravia.meminfo";
		// The fake process list is installed before either check; only a processName in that list
		// counts as running, so com.other gives false.
		shadowOf(am).setProcesses(Collections.singletonList(proc));
		assertTrue(RSPackageManager.isAppRunning("com.dorravia.meminfo"));
		assertFalse(RSPackageManager.isAppRunning("com.other"));
		// Null as the second argument must still launch; the test requires FLAG_ACTIVITY_NEW_TASK,
		// which Android needs when a non-activity Context starts an activity.
		new RSPackageManager().LaunchActivity("com.dorravia.meminfo", null);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.dorravia.meminfo.main", i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void settingsScreensOpen() {
		RSPackageManager p = new RSPackageManager();
		p.OpenUsageStatsSettings();
		// The screen may be started after the call returns, so the test polls the queue before
		// consuming it; getNextStartedActivity removes the entry, leaving the queue empty for the
		// second wait.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		p.OpenBatterySetting();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app()).getNextStartedActivity().getAction());
	}

	@Test
	public void shortcutIsPinned() {
		ShortcutManager sm = app().getSystemService(ShortcutManager.class);
		// Exactly one shortcut must end up pinned, with short label Mem and an intent whose extra
		// from holds test.
		new RSPackageManager().createShortcutIcon(com.dorravia.meminfo.main.class, "Mem", "MemInfo", "com.dorravia.meminfo", null, "from", "test");
		java.util.List<ShortcutInfo> pinned = sm.getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals("Mem", pinned.get(0).getShortLabel());
		assertEquals("test", pinned.get(0).getIntent().getStringExtra("from"));
	}

	@Test
	public void locationModeIsSet() {
		GPSTools g = new GPSTools();
		// Mode 2 must report success and store LOCATION_MODE_HIGH_ACCURACY in Settings.Secure; -1
		// is expected to be refused with false.
		assertTrue(g.setGPSEnabled(2));
		assertEquals(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY,
				Settings.Secure.getInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, -1));
		assertFalse(g.setGPSEnabled(-1));
	}
}

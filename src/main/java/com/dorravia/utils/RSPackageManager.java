/*
 * Answers questions about installed apps through the PackageManager and other system services. It
 * lists package names, builds PInfo records (label, version, icon, launch activity, requested
 * permissions), finds the most recently used foreground package from usage stats, checks
 * usage-access permission, opens settings screens, launches apps and creates home-screen
 * shortcuts. getInstalledApps and getPackageInfo both fill PInfo records and call getPerms for the
 * permission list. The pm field is taken once, when an instance is constructed, and several
 * methods fetch their own PackageManager besides.
 */
package com.dorravia.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.icu.util.Calendar;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

@BA.ShortName("RSPackageManager")
public class RSPackageManager {

	public static PInfo RSPinfo;
	/**
	 * Taken from the application context when the object is constructed; used by
	 * InstalledPackages, getPerms, createShortcutIcon and for LaunchActivity strings.
	 */
	final PackageManager pm = BA.applicationContext.getPackageManager();

	/**
	 * Plain record. Fields a method doesn't set keep these defaults; for example, getInstalledApps
	 * never sets sharedUserId or uid, so they stay "" and -1.
	 */
	@BA.ShortName("RSInfo")
	public static class PInfo {
		public String appname = "";
		public String pname = "";
		public String versionName = "";
		public int versionCode = 0;
		public Drawable icon;
		public String ProcessName = "";
		public String LaunchActivity = "";
		public String sharedUserId = "";
		public int uid = -1;
		public ArrayList<String> Permissions = new ArrayList<String>();
	}

	/**
	 * Returns only the package names, in the order the PackageManager gives them, with no
	 * filtering.
	 */
	public List InstalledPackages() {
		java.util.List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		List ListPack = new List();
		ListPack.Initialize();
		for (ApplicationInfo packageInfo : packages) {
			ListPack.Add(packageInfo.packageName);
		}
		return ListPack;
	}

	public String myPackagePath() {
		return BA.applicationContext.getPackageResourcePath();
	}

	/**
	 * Pipeline: optionally sort by label, filter out system packages, keep only launchable apps,
	 * then fill one PInfo per survivor. The returned list keeps the order of packs.
	 */
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages, boolean Sorted) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		PackageManager pm = BA.applicationContext.getPackageManager();
		// Flag 0 means no permissions are included here, so getPerms makes a separate query for
		// each package.
		java.util.List<PackageInfo> packs = BA.applicationContext.getPackageManager().getInstalledPackages(0);

		if (Sorted == true) {
			// Sorting compares lowercased labels, so "beta" sorts before "Gamma". Each label is
			// loaded again on every comparison.
			Collections.sort(packs, new Comparator<PackageInfo>() {
				public int compare(PackageInfo o1, PackageInfo o2) {
					return o1.applicationInfo.loadLabel(BA.applicationContext.getPackageManager()).toString()
							.toLowerCase()
							.compareTo(o2.applicationInfo.loadLabel(BA.applicationContext.getPackageManager()).toString().toLowerCase());
				}
			});
		}

		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// With getSysPackages false, only packages with a non-null versionName pass this test.
			// With true, all packages pass.
			if (getSysPackages || p.versionName != null) {

				Intent launchIntent = pm.getLaunchIntentForPackage(p.packageName);
				// Packages without a launch intent are dropped, so this never lists apps with no
				// entry activity.
				if (launchIntent != null) {
					PInfo newInfo = new PInfo();
					newInfo.appname = p.applicationInfo.loadLabel(BA.applicationContext.getPackageManager())
							.toString();
					newInfo.pname = p.packageName;
					newInfo.versionName = p.versionName;
					newInfo.versionCode = p.versionCode;
					newInfo.ProcessName = p.applicationInfo.processName;
					newInfo.icon = p.applicationInfo.loadIcon(BA.applicationContext.getPackageManager());
					// flattenToShortString shortens a class inside the package, e.g. component
					// a.b/a.b.Main becomes "a.b/.Main".
					newInfo.LaunchActivity =
							pm.getLaunchIntentForPackage(p.packageName).getComponent().flattenToShortString();
					newInfo.Permissions = getPerms(p.packageName);
					res.add(newInfo);
				}

			}
		}
		return res;
	}

	/**
	 * Queries every activity that handles MAIN with CATEGORY_HOME and reports whether any of them
	 * belongs to Package. Any exception, including one from a null Package, ends in false.
	 */
	public boolean PackageIsLauncher(String Package) {
		try {

			PackageManager mPackageManager = BA.applicationContext.getPackageManager();
			Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
			mIntent.addCategory(Intent.CATEGORY_HOME);
			java.util.List<ResolveInfo> mListAppInfo = mPackageManager.queryIntentActivities(mIntent, PackageManager.MATCH_ALL);
			for (ResolveInfo resolveInfo : mListAppInfo) {
				if (Package.equals(resolveInfo.activityInfo.packageName)) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Copies the package's requestedPermissions into a new list. The list is empty when the
	 * package requests none or is not found; the not-found case is also logged.
	 */
	private ArrayList<String> getPerms(String Package) {
		ArrayList<String> Perms = new ArrayList<String>();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(Package, PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions != null) {
				for (int i = 0; i < requestedPermissions.length; i++) {
					Perms.add(requestedPermissions[i]);
				}
				return Perms;
			}

		} catch (PackageManager.NameNotFoundException e) {
			BA.LogError("getPerms Name not found");
		}
		return Perms;
	}

	/**
	 * Copies the PInfo records into the List type from the imported collections package, keeping
	 * their order.
	 */
	public List getInstalledApplications(boolean getSysPackages, boolean Sorted) {
		List ListPack = new List();
		ListPack.Initialize();
		ArrayList<PInfo> packs = getInstalledApps(getSysPackages, Sorted);
		for (int i = 0; i < packs.size(); i++) {
			ListPack.Add(packs.get(i));
		}
		return ListPack;
	}

	/**
	 * Fills a fresh PInfo, including sharedUserId and uid, which getInstalledApps leaves unset.
	 * Any exception is logged, and the record is returned with the fields set before the failing
	 * step filled and the rest at their defaults.
	 */
	public final PInfo getPackageInfo(String Package) {
		PackageManager pacman = BA.applicationContext.getPackageManager();
		PInfo newInfo = new PInfo();
		try {
			PackageInfo pacInfo = pacman.getPackageInfo(Package, PackageManager.GET_CONFIGURATIONS);
			if (pacInfo != null) {
				newInfo.appname = pacInfo.applicationInfo.loadLabel(BA.applicationContext.getPackageManager())
						.toString();
				newInfo.pname = pacInfo.packageName;
				newInfo.sharedUserId = pacInfo.sharedUserId;
				newInfo.uid = pacInfo.applicationInfo.uid;
				newInfo.versionName = pacInfo.versionName;
				newInfo.versionCode = pacInfo.versionCode;
				newInfo.ProcessName = pacInfo.applicationInfo.processName;

				newInfo.icon = pacInfo.applicationInfo.loadIcon(BA.applicationContext.getPackageManager());
				newInfo.LaunchActivity =
						pm.getLaunchIntentForPackage(pacInfo.packageName).getComponent().flattenToShortString();
				newInfo.Permissions = getPerms(pacInfo.packageName);
			}
		} catch (Exception e) {
			BA.LogError("PackageInfo " + Package + " " + e.getMessage() + " " + e.getCause());
		}
		return newInfo;
	}

	/**
	 * Matches by process name, which only finds apps whose process carries the package name. Each
	 * process name seen is logged, and a null process list gives false.
	 */
	public static boolean isAppRunning(String packageName) {
		ActivityManager activityManager = (ActivityManager) BA.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		java.util.List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		if (procInfos != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
				BA.Log("Proc" + processInfo.processName);
				if (processInfo.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Below Lollipop this reads the single top running task. Otherwise it uses weekly usage stats
	 * for the last month and returns the package with the latest last-used time, leaving out this
	 * app and "android". It returns "" when nothing qualifies.
	 */
	public String TopPackage() {
		String currentApp = "";
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager am = (ActivityManager) BA.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
			java.util.List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			currentApp = componentInfo.getPackageName();

		} else {
			UsageStatsManager usm = (UsageStatsManager) BA.applicationContext.getSystemService(Context.USAGE_STATS_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -1); // Last Month
			long start = calendar.getTimeInMillis();
			long end = System.currentTimeMillis();
			java.util.List<UsageStats> applist = usm.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, start, end);

			// Empty results end here with "" rather than reaching lastKey, which would throw on an
			// empty map.
			if (applist == null || applist.size() <= 0) {
				BA.LogError("applist empty");
				return currentApp;
			}
			// sorted by last use time, the newest entry is the top package
			SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
			for (UsageStats usageStats : applist) {
				if (usageStats.getPackageName().contentEquals(BA.packageName) == false) {
					if (usageStats.getPackageName().contentEquals("android") == false) {
						mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
					}

				}
			}
			// This map is empty when every entry belonged to this app or to "android".
			if (mySortedMap == null || mySortedMap.isEmpty()) {
				BA.LogError("applist null");
				return currentApp;
			}
			// Example: A last used at 1000 and B at 5000 gives lastKey 5000, so B is returned.
			currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
		}
		return currentApp;
	}

    /**
     * Below Lollipop this returns true. Otherwise the app-op mode decides: MODE_ALLOWED gives
     * true, MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission check, and any other
     * mode gives false. An IllegalArgumentException from the lookup counts as granted.
     */
    public boolean Check_USAGESTATS_Permission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}
		boolean granted = true;
		// try using the API
		Context ctxt = BA.applicationContext;
		AppOpsManager appOps = (AppOpsManager) ctxt.getSystemService(Context.APP_OPS_SERVICE);
		try {
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
					ctxt.getPackageName());
			if (mode == AppOpsManager.MODE_DEFAULT) {
				granted = (ctxt.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
			} else if (mode == AppOpsManager.MODE_ALLOWED) {
				granted = true;
			} else {
				granted = false;
			}
		} catch (IllegalArgumentException e) {
			granted = true;
		}
		return granted;
	}

	public void OpenUsageStatsSettings() {
		// The Thread is only handed to BA.submitRunnable as a Runnable; it is never started here.
		Thread runx = new Thread(new Runnable() {
			public void run() {
				Intent dialogIntent = new Intent();
				dialogIntent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				// NEW_TASK is required because the activity is started from the application
				// context; NO_HISTORY keeps the screen out of the back stack.
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
				BA.applicationContext.startActivity(dialogIntent);
			}
		});
		BA.submitRunnable(runx, this, 0);
	}

	public void OpenWriteSettings() {
		Thread runx = new Thread(new Runnable() {
			public void run() {
				Intent dialogIntent = new Intent();
				dialogIntent.setAction(
						Settings.ACTION_MANAGE_WRITE_SETTINGS);
				// The package: URI points the screen at this app's own entry.
				dialogIntent.setData(Uri.parse("package:" + BA.applicationContext.getPackageName()));
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
				BA.applicationContext.startActivity(dialogIntent);
			}
		});
		BA.submitRunnable(runx, this, 0);
	}

	public void OpenBatterySetting() {
		Thread runx = new Thread(new Runnable() {
			public void run() {
				Intent dialogIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
				BA.applicationContext.startActivity(dialogIntent);

			}
		});
		BA.submitRunnable(runx, this, 0);
	}

	/**
	 * Returns 0 or 1. A null or empty mIntent uses the package's default launch intent; otherwise
	 * mIntent is taken as the activity class name inside Package. If starting fails, the default
	 * launch intent is tried once, and err returns to 0 only when that retry starts.
	 */
	public int LaunchActivity(String Package, String mIntent) {
		PackageManager pm = BA.applicationContext.getPackageManager();
		Intent launchIntent;
		int err = 0;
		if (mIntent == null || mIntent == "") {
			launchIntent = pm.getLaunchIntentForPackage(Package);
		} else {
			launchIntent = new Intent();
			launchIntent.setComponent(new ComponentName(Package, mIntent));
		}

		if (launchIntent != null) {
			// CLEAR_TASK together with NEW_TASK starts the target in a fresh task, removing any
			// activities already in it.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				BA.applicationContext.startActivity(launchIntent);
			} catch (Exception x) {
				err = 1;
			}
			// fall back to the package's default launch intent
			if (err == 1 && Package != "") {
				try {
					launchIntent = pm.getLaunchIntentForPackage(Package);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					BA.applicationContext.startActivity(launchIntent);
					err = 0;
				} catch (Exception e) {
				}
			}
		}
		return err;
	}

	/**
	 * Returns "" when the package has no launch intent.
	 */
	public String getLauchIntent(String Package) {
		PackageManager pm = BA.applicationContext.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(Package);
		if (launchIntent != null) {
			return launchIntent.getPackage();
		} else {
			return "";
		}
	}

	/**
	 * Walks the tree depth-first, recursing into each directory and printing each file to standard
	 * output.
	 */
	public static void getFile(File[] files) {
		for (File file : files) {
			if (file.isDirectory()) {
				getFile(file.listFiles());
			} else {
				System.out.println("File: " + file);
			}
		}
	}

	/**
	 * The shortcut always opens RunActivity in this app, with extra FROMSHURTCUT=true plus
	 * EXTRA=EXTRAVALUE. Package only supplies the icon and, on Oreo and later, the shortcut id. Up
	 * to N_MR1 an INSTALL_SHORTCUT broadcast is sent; later versions request a pinned shortcut.
	 */
	public void createShortcutIcon(Class<?> RunActivity, String AppLabel, String LongAppLabel, String Package, Bitmap DefaultIcon,
								   String EXTRA, String EXTRAVALUE) {

		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		PackageInfo p = null;
		try {
			p = pm.getPackageInfo(Package, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e1) {
			BA.LogError("GET_ACTIVITYS FAIL");
		}

		Drawable NIcon = null;
		Intent.ShortcutIconResource sIcon = null;
		if (p != null) {
			NIcon = p.applicationInfo.loadIcon(BA.applicationContext.getPackageManager());
			// An icon id of 0 means the app has no icon resource, so only the loaded drawable is
			// usable.
			if (p.applicationInfo.icon != 0) {
				Context pkgContext = createPackageContext(BA.applicationContext, Package);
				if (pkgContext != null) {
					int iconId = p.applicationInfo.icon;
					sIcon = Intent.ShortcutIconResource.fromContext(pkgContext, iconId);
				}
			}
		}
		shortcutIntent.setComponent(new ComponentName(BA.packageName, RunActivity.getCanonicalName()));
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra("FROMSHURTCUT", true);
		shortcutIntent.putExtra(EXTRA, EXTRAVALUE);

		// Icon priority for the broadcast: the app's icon resource, then its drawable scaled to
		// app_icon_size, then DefaultIcon scaled the same way. If all three are missing, no icon
		// extra is set.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppLabel);

			if (sIcon != null) {
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, sIcon);
			} else if (NIcon != null) {
				Bitmap bm0 = Display.drawableToBitmap(NIcon);
				int size = (int) BA.applicationContext.getResources().getDimension(android.R.dimen.app_icon_size);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(bm0, size, size, false));
			} else if (DefaultIcon != null) {
				BA.LogError("Use dafule icon");
				int size = (int) BA.applicationContext.getResources().getDimension(android.R.dimen.app_icon_size);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(DefaultIcon, size, size, false));
			}

			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			BA.applicationContext.sendBroadcast(addIntent);
		} else {
			Context mContext = BA.applicationContext;
			ShortcutManager shortcutManager = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				shortcutManager = mContext.getSystemService(ShortcutManager.class);
			}
			// This branch covers API levels above N_MR1, and pinning needs O (26), which is the
			// next level up.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shortcutManager != null) {
				if (shortcutManager.isRequestPinShortcutSupported()) {
					// Using the package name as the id means that asking again for the same
					// package reuses the same shortcut id.
					String uniqueid = Package;
					// The package context only gates the request; the icon comes from NIcon, or
					// from DefaultIcon when NIcon is null.
					Context pkgContext = createPackageContext(BA.applicationContext, Package);
					if (pkgContext != null) {
						Bitmap bm = null;
						if (NIcon != null) {
							bm = Display.drawableToBitmap(NIcon);
						} else {
							bm = DefaultIcon;
						}
						Icon mIcon = Icon.createWithBitmap(bm);

						ShortcutInfo shortcut = new ShortcutInfo.Builder(BA.applicationContext, uniqueid)
								.setShortLabel(AppLabel)
								.setLongLabel(LongAppLabel)
								.setIcon(mIcon)
								.setIntent(shortcutIntent)
								.build();

						shortcutManager.requestPinShortcut(shortcut, null);
					}
				} else {
					// Shown when the launcher does not support pinned shortcuts; no shortcut is
					// created.
					Toast.makeText(mContext, "Pinned shortcuts are not supported!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Returns null after logging when the package is not found, so callers must check for null.
	 */
	public static Context createPackageContext(Context context, String pkgName) {
		Context result = null;
		try {
			result = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
		} catch (PackageManager.NameNotFoundException e) {
			BA.LogError("createPackageContext(): " + e.getStackTrace());
		}
		return result;
	}
}

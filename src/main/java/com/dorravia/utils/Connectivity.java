/*
 * Queries and switches the device's network, radio and power state (Wi-Fi, mobile data, Bluetooth,
 * NFC, tethering, sync, airplane mode, charging) through the application context in
 * BA.applicationContext. The getters read a system service or a settings value, and several return
 * false when the service, adapter or SIM is absent. The setters that need privileged access try
 * platform or reflective calls first. They then fall back to writing secure settings or running
 * shell commands through RSDos, taking the root path when RSDos.DeviceRootUsable() is true. Wi-Fi
 * switching runs off the calling thread, and setWifiEnabled2 keeps the last network id in a
 * SettingsStore so that a later enable can rejoin that network.
 */
package com.dorravia.utils;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Each instance owns its own RSDos runner, context and settings store, while the static noreflect
 * flags and RSDos.ProcessTimeout are shared by all instances.
 */
@BA.ShortName("RSConnectivity")
public class Connectivity {

    /**
     * Captured once when the instance is built. Only the settings fallback in setMobileDataEnabled
     * reads it; every other method reads BA.applicationContext again at call time.
     */
    final Context BAContext = anywheresoftware.b4a.BA.applicationContext;
    /**
     * Runs the root-path shell commands in setNfcEnabled and setMobileDataEnabled. The non-root
     * and tether paths call RSDos static methods instead.
     */
    private RSDos rsDos = new RSDos();
    /**
     * Holds Output, Error and ExitCode, which are reset before each shell command; getTetherState
     * reads Output back afterwards to decide its result.
     */
    private RSDos.RSDosContext rsDosContext = new RSDos.RSDosContext();
    /**
     * Keeps the id of the last joined Wi-Fi network under the key lastwifiid between
     * setWifiEnabled2 calls.
     */
    private SettingsStore SETW = new SettingsStore();

    /**
     * Reports a connection only for the headset and A2DP profiles. A device joined through any
     * other profile gives false, as does a device without a Bluetooth adapter.
     */
    public boolean BluetoothConnected() {
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {
            return false;
        } else {
            return (BluetoothProfile.STATE_CONNECTED == mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) || BluetoothProfile.STATE_CONNECTED == mAdapter.getProfileConnectionState(BluetoothProfile.A2DP));
        }
    }

    /**
     * True when the default network of any type, Wi-Fi or mobile, is connected; false when there
     * is no active network at all.
     */
    public boolean isDATAConnected() {
        ConnectivityManager cm = (ConnectivityManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Unlike isCurrentConnectionTypeWiFi, this asks the Wi-Fi manager rather than the default
     * network, so it looks at Wi-Fi association regardless of which network carries traffic.
     */
    public boolean isWifiConnected() {
        boolean connected = false;
        WifiManager wifiMgr = (WifiManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) return false;

        if (wifiMgr.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // A network id of -1 means Wi-Fi is on but not associated with any configured network.
            if (wifiInfo.getNetworkId() != -1) {
                connected = true;
            }
        }

        return connected;
    }

    //If WIFI is active
    public boolean isCurrentConnectionTypeWiFi() {
        // Looks only at the type of the network the system currently routes through, and gives
        // false when there is none.
        ConnectivityManager cm = (ConnectivityManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isWiFi = false;
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                isWiFi = true;
        }
        return isWiFi;
    }

    /**
     * Same check as isCurrentConnectionTypeWiFi but against TYPE_MOBILE; both return false when no
     * network is active.
     */
    public boolean isCurrentConnectionTypeMOBILE() {
        ConnectivityManager cm = (ConnectivityManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isMobile = false;
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                isMobile = true;
        }
        return isMobile;
    }

    /**
     * Reports the radio switch only, not whether a network is joined, and gives false when the
     * Wi-Fi service is unavailable.
     */
    public boolean getWifiEnabled() {
        WifiManager wifi = (WifiManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            return wifi.isWifiEnabled();
        }
        return false;
    }

    /**
     * Registers a one-shot listener for the next connectivity change and shows a toast saying
     * whether the reported network state is CONNECTED.
     */
    private void checkInternetConnection() {
        boolean Fail = true;
        if (Fail) {

            BroadcastReceiver br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast carries the changed network's NetworkInfo in its extras, so
                    // its state, not the active network, decides which toast is shown.
                    NetworkInfo info = (NetworkInfo) intent.getExtras().getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
                    NetworkInfo.State state = info.getState();
                    anywheresoftware.b4a.BA.LogError("TEST Internet " + info.toString() + " " + state.toString());
                    if (state == NetworkInfo.State.CONNECTED) {
                        Toast.makeText(anywheresoftware.b4a.BA.applicationContext, "Internet connection is on", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(anywheresoftware.b4a.BA.applicationContext, "Internet connection is Off", Toast.LENGTH_LONG).show();

                    }

                    // Unregistering inside onReceive makes the listener handle one broadcast only,
                    // so each registration yields at most one toast.
                    anywheresoftware.b4a.BA.applicationContext.unregisterReceiver(this);
                }

            };

            // The action string is the value of ConnectivityManager.CONNECTIVITY_ACTION.
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            anywheresoftware.b4a.BA.applicationContext.registerReceiver(br, intentFilter);
        }

    }

    //Asks the user to allow Wi-Fi scanning while Wi-Fi is off
    public void openWifiSettings() {
        WifiManager wifiManager = (WifiManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.WIFI_SERVICE);

        // isScanAlwaysAvailable exists only from API 18, so the version test must come first. The
        // request screen opens only when background scanning is currently off; otherwise nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !wifiManager.isScanAlwaysAvailable()) {
            Intent wifiAlwaysAvailable = new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
            // NEW_TASK is required to start an activity from the application context rather than
            // from an activity, and NO_HISTORY keeps the request screen out of the back stack once
            // it is left.
            wifiAlwaysAvailable.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            anywheresoftware.b4a.BA.applicationContext.startActivity(wifiAlwaysAvailable);
        }
    }

    //Checks whether any permission (not only dangerous ones) is granted to this package
    public boolean CheckPermission(String Permission) {
        // Asks the package manager about this app's own package, so it covers normal and signature
        // permissions as well as runtime ones, and it never prompts the user.
        Context context = anywheresoftware.b4a.BA.applicationContext;
        return (context.getPackageManager().checkPermission(Permission,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    ///Enables or disables Wi-Fi scanning while Wi-Fi is off (requires WRITE_SECURE_SETTINGS)
    public void setWifiScanEnabled(boolean state) {

        // Writing Settings.Global needs WRITE_SECURE_SETTINGS. Without it the method logs and
        // changes nothing.
        if (!CheckPermission(Manifest.permission.WRITE_SECURE_SETTINGS)) {
            anywheresoftware.b4a.BA.LogError("No Permission!");
            return;
        }
        // true writes 1 and false writes 0 to wifi_scan_always_enabled.
        int scanstate = 0;
        if (state) {
            scanstate = 1;
            Settings.Global.putInt(anywheresoftware.b4a.BA.applicationContext.getContentResolver(), "wifi_scan_always_enabled", scanstate);
        } else {
            scanstate = 0;
            Settings.Global.putInt(anywheresoftware.b4a.BA.applicationContext.getContentResolver(), "wifi_scan_always_enabled", scanstate);
        }
    }

    ///Toggles the wifi state (Using ASYNC Task)
    public void setWifiEnabled(final boolean wifiEnabled) {
        // Obtained on the caller's thread and captured by the task, so the background work uses
        // the same manager.
        final WifiManager wifiManager = (WifiManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.WIFI_SERVICE);

        // The switching runs in doInBackground, so the caller returns at once and gets no result
        // or error back; exceptions are only printed.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                if (wifiManager != null) {
                    if (wifiEnabled) {
                        wifiManager.setWifiEnabled(true);
                        // A network id of -1 after switching on means no network is joined yet, so
                        // the steps below try to join one. If a network is already joined, nothing
                        // more happens.
                        if (wifiManager.getConnectionInfo().getNetworkId() == -1) {
                            try {
                                // Nothing more to do when scanning is always available
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && wifiManager.isScanAlwaysAvailable()) {
                                    return null;
                                }
                                // Disconnects before scanning so that the reassociate and
                                // reconnect calls below start from a disconnected state.
                                wifiManager.disconnect();
                                wifiManager.startScan();
                                List<WifiConfiguration> CN = null;
                                int t = 0;
                                // Polls getConfiguredNetworks until it returns a list, up to 500
                                // tries with a 10 ms sleep each. That is roughly 5 seconds plus
                                // call time before giving up, and the loop stops early if the task
                                // is cancelled.
                                for (t = 0; t < 500; t++) {
                                    CN = wifiManager.getConfiguredNetworks();
                                    if (CN != null) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (isCancelled()) {
                                        break;
                                    }
                                }
                                if (CN != null) {
                                    // Enables every configured network with a valid id without
                                    // disabling the others, leaving the choice of network to the
                                    // system; an empty list skips this loop.
                                    for (t = 0; t < CN.size(); t++) {
                                        if (CN.get(t).networkId != -1) {
                                            wifiManager.enableNetwork(CN.get(t).networkId, false);
                                        }
                                        if (isCancelled()) {
                                            break;
                                        }
                                    }
                                }


                                // Both calls run even when no network was enabled above; they ask
                                // Wi-Fi to join whichever configured network is now enabled.
                                wifiManager.reassociate();
                                wifiManager.reconnect();


                            } catch (Exception b) {
                                b.printStackTrace();
                            }
                        }
                    } else {
                        if (!wifiEnabled) {
                            wifiManager.setWifiEnabled(false);
                        }
                    }
                }
                return null;
            }
        };

        task.execute();
    }

    //Starts a Wi-Fi scan and logs the number of results
    public void WifiScanResultsAsync() {
        Context context = anywheresoftware.b4a.BA.applicationContext;
        final WifiManager wifiManager;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Starts a scan only when Wi-Fi is fully enabled; in the enabling, disabling or
            // unknown states the call does nothing.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

                // Logs the result count under the tag Wifi, then unregisters itself, so each call
                // logs one result set. Repeated calls register separate receivers, and each
                // removes itself after its first broadcast.
                BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        List<ScanResult> results = wifiManager.getScanResults();
                        Log.d("Wifi", "Found " + results.size());
                        context.unregisterReceiver(this);
                    }
                };
                // Registering before startScan ensures that the results broadcast of this scan
                // cannot arrive before a listener exists.
                context.registerReceiver(broadcastReceiver, filter);

                wifiManager.startScan();

            }
        }
    }

    //Scan for active wifi networks
    public static List<ScanResult> getWifiScanResults() {
        // Returns at once: startScan only requests a scan, so getScanResults returns the results
        // currently held, which may come from an earlier scan. Null means the scan request was
        // rejected.
        WifiManager wifiManager = (WifiManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.WIFI_SERVICE);

        boolean result = wifiManager.startScan();
        if (result) return wifiManager.getScanResults();
        return null;
    }

    //Check if wifi is connected to specified ssid
    public boolean isConnectedTo(String ssid) {
        WifiManager wifi = (WifiManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.WIFI_SERVICE);

        // getSSID returns the name wrapped in double quotes when it decodes as UTF-8, so the
        // argument must include those quote marks; plain Home does not match. The comparison is
        // case-sensitive, and a null ssid throws.
        if (ssid.equals(wifi.getConnectionInfo().getSSID())) {
            return true;
        } else {
            return false;
        }

    }

    //Enable wifi based on last wifi connection
    public void setWifiEnabled2(final boolean wifiEnabled) {
        // Unlike setWifiEnabled, which enables every configured network, this rejoins the single
        // network id saved by the last disable call.
        final WifiManager wifi = (WifiManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.WIFI_SERVICE);

        Thread runner = new Thread() {

            @Override
            public void run() {
                if (wifi != null) {
                    int lastid = -1;
                    if (wifiEnabled) {

                        // Reads the id saved by the disable branch. A missing key or the default
                        // "-1" leaves lastid at -1, and a stored value that is not an integer
                        // makes parseInt throw on this thread.
                        if (SETW.SettingsExist("lastwifiid")) {
                            lastid = Integer.parseInt(SETW.GetSettings("lastwifiid", "-1"));
                            anywheresoftware.b4a.BA.LogError("Found old id" + lastid);
                        }
                        // Switches the radio on only when it is off, then disconnects so the retry
                        // loop starts from a disconnected state.
                        if (wifi.isWifiEnabled() == false) wifi.setWifiEnabled(wifiEnabled);


                        wifi.disconnect();


                        // With no saved id, the loop falls back to network id 0.
                        if (lastid == -1) {
                            lastid = 0;
                        }
                        if (lastid != -1) {
                            int attempt = 0;
                            // Makes up to 10 tries, each disabling the id and then calling
                            // enableNetwork with disableOthers true, and stops at the first true,
                            // with Common.Sleep(10) between failed tries. Example: saved id 3
                            // accepted on the second try gives two disable calls and two enable
                            // calls.
                            for (attempt = 0; attempt < 10; attempt++) {
                                wifi.disableNetwork(lastid);
                                if (wifi.enableNetwork(lastid, true) == true) {

                                    break;
                                }
                                Common.Sleep(10);
                            }
                        } else {
                            anywheresoftware.b4a.BA.LogError("Lastid unknown!");
                        }
                        anywheresoftware.b4a.BA.LogError("Reconnect");
                        wifi.reconnect();

                    } else {
                        if (!wifiEnabled) {
                            // Remembers the joined network before turning Wi-Fi off. When the id
                            // is -1, nothing was joined and the previously saved id is kept as it
                            // is.
                            lastid = wifi.getConnectionInfo().getNetworkId();

                            if (lastid != -1) {
                                SETW.SetSettings("lastwifiid", lastid);
                            }
                            wifi.disconnect();

                            wifi.setWifiEnabled(wifiEnabled);
                        }
                    }
                }
            }

        };
        // A daemon thread does the work so the caller is not blocked, and the thread does not keep
        // the JVM alive at exit.
        runner.setDaemon(true);
        runner.start();

    }

    /**
     * False both when Bluetooth is off and when the device has no adapter.
     */
    public boolean getBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        } else return false;

    }

    /**
     * Changes the adapter only when its state differs from the request, so a repeated call does
     * nothing; without an adapter the call is ignored.
     */
    public void setBluetoothEnabled(boolean BluetoothEnabled) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {
            if (BluetoothEnabled == true) {
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
            } else {
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                }
            }
        }
    }

    /**
     * True only when an NFC adapter exists and is switched on.
     */
    public boolean getNfcEnabled() {
        NfcManager manager = (NfcManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            return true;
        } else return false;
    }

    /**
     * Builds the svc nfc enable or disable command and runs it through rsDos when root is usable,
     * otherwise through RSDos.RunFast; no result is returned or checked.
     */
    public void setNfcEnabled(boolean State) {
        String command = "svc nfc enable";

        if (State == false) {
            command = "svc nfc disable";
        }
        // Resets the shared context before the command, as the other shell-based methods do.
        rsDosContext.Error = "";
        rsDosContext.ExitCode = 0;
        rsDosContext.Output = "";
        if (RSDos.DeviceRootUsable()) {
            rsDos.RunFastROOT(command);
        } else {
            RSDos.RunFast(command);
        }

    }

    /**
     * Decides tethering by searching dumpsys wifi output for curState=TetheredState. Any non-blank
     * output counts as tethered, while blank output is logged and gives false.
     */
    public boolean getTetherState() {
        rsDosContext.Output = "";
        rsDosContext.Error = "";
        rsDosContext.ExitCode = 0;
        // Sets the shared static timeout before either command path runs; the non-root call also
        // receives its own timeout argument.
        RSDos.ProcessTimeout = 5L;
        if (RSDos.DeviceRootUsable()) {
            RSDos.RunAsRoot2("dumpsys wifi|grep curState=TetheredState", rsDosContext);
        } else {
            RSDos.RunFast("dumpsys wifi|grep curState=TetheredState", rsDosContext, 5000L);
        }
        // Output was cleared above, so any text seen here was written during this call.
        if (rsDosContext.Output.trim().length() > 0) return true;
        else anywheresoftware.b4a.BA.LogError(rsDosContext.Output);
        return false;

    }

    //Get the mobile state (only when sim card is avaliable)
    public boolean getMobileDataEnabled() {
        // Reads the mobile_data setting, where 1 means on. Without a ready SIM the result is false
        // whatever the setting holds, and a missing setting reads as 0, also giving false.
        Context context = anywheresoftware.b4a.BA.applicationContext;
        boolean mobileYN = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // The setting is in Settings.Global from API 17 and in Settings.Secure before that, so the
        // SDK version picks the table.
        if (simState == TelephonyManager.SIM_STATE_READY)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1) {
                    mobileYN = true;
                } else {
                    mobileYN = false;
                }
            } else {

                if (Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 0) == 1) {
                    mobileYN = true;
                } else {
                    mobileYN = false;
                }
            }

        return mobileYN;
    }

    /**
     * Static flags marking which reflective route has thrown once. After that, the route is
     * skipped by every instance until the process ends.
     */
    private static boolean noreflect1 = false;
    private static boolean noreflect2 = false;
    private static boolean noreflect3 = false;

    ///Tries several hidden APIs, then settings and shell commands, to switch mobile data on or off
    public void setMobileDataEnabled(boolean enabled) {
        // Tries up to three reflective routes in order and returns after the first that completes
        // without an exception. Only when all three are skipped or fail does it write the
        // mobile_data setting and then run the svc data command.
        final Application context = anywheresoftware.b4a.BA.applicationContext;
        //Run method by reflection

        if (noreflect1 == false) {
            // Route 1 reaches the ConnectivityManager's private mService field and invokes its
            // setMobileDataEnabled(boolean) method.
            try {
                ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Class<?> conmanClass = Class.forName(conman.getClass().getName());
                Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                Object iConnectivityManager = iConnectivityManagerField.get(conman);
                Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
                anywheresoftware.b4a.BA.LogError("MD Set:" + enabled);
                return;
            } catch (Exception e) {
                anywheresoftware.b4a.BA.LogError("Refl1 error:" + e.getMessage() + e.getCause());
                noreflect1 = true;
            }
        }
        // Route 2 calls TelephonyManager.setDataEnabled(boolean) by reflection.
        if (noreflect2 == false) {
            try {
                TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Method setMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("setDataEnabled", Boolean.TYPE);
                if (setMobileDataEnabledMethod != null) {
                    setMobileDataEnabledMethod.invoke(telephonyService, enabled);
                    return;
                }
            } catch (Exception e) {
                anywheresoftware.b4a.BA.LogError("Refl2 error:" + e.getMessage() + e.getCause());
                noreflect2 = true;
            }
        }
        // Route 3 obtains the ITelephony object through getITelephony and calls
        // enableDataConnectivity or disableDataConnectivity on it.
        if (noreflect3 == false) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());

                Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                Object ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);
                Class<?> ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
                Method dataConnSwitchmethod;
                if (enabled) {
                    dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
                } else {
                    dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
                }
                dataConnSwitchmethod.setAccessible(true);
                dataConnSwitchmethod.invoke(ITelephonyStub);
                return;
            } catch (Exception e) {
                anywheresoftware.b4a.BA.LogError("Refl3 error:" + e.getMessage() + e.getCause());
                noreflect3 = true;
            }

        }

        //Check if sim card is ready

        TelephonyManager tm = (TelephonyManager) BAContext.getSystemService(Context.TELEPHONY_SERVICE);

        // 1 for enable and 0 for disable, matching what getMobileDataEnabled treats as on.
        int mDataEnabled = 0;


        if (enabled) {
            mDataEnabled = 1;
        }

        // The settings write is attempted only with a ready SIM; the shell command below runs in
        // either case.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //SDK 17
                try {
                    // Writing Settings.Global needs WRITE_SECURE_SETTINGS. If the write throws, a
                    // toast shows the adb grant command, but only on devices where root is not
                    // usable.
                    Settings.Global.putInt(BAContext.getContentResolver(), "mobile_data", mDataEnabled);
                } catch (Exception e) {

                    anywheresoftware.b4a.BA.LogError(e.getMessage());
                    if (!RSDos.DeviceRootUsable()) {
                        Toast.makeText(anywheresoftware.b4a.BA.applicationContext, "Please enter adb shell pm grant " + anywheresoftware.b4a.BA.packageName + " android.permission.WRITE_SECURE_SETTINGS", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                try {
                    Settings.Secure.putInt(BAContext.getContentResolver(), "mobile_data", mDataEnabled);
                } catch (Exception e) {
                    anywheresoftware.b4a.BA.LogError(e.getMessage());
                    if (!RSDos.DeviceRootUsable()) {
                        Toast.makeText(anywheresoftware.b4a.BA.applicationContext, "Please enter adb shell pm grant " + anywheresoftware.b4a.BA.packageName + " android.permission.WRITE_SECURE_SETTINGS", Toast.LENGTH_LONG).show();
                    }
                }

            }


        }
        // Resets the shared context and sets the shared timeout before the shell fallback, which
        // runs even after a successful settings write.
        rsDosContext.Error = "";
        rsDosContext.ExitCode = 0;
        rsDosContext.Output = "";
        RSDos.ProcessTimeout = 5L;
        try {
            String command = "svc data enable";

            if (enabled == false) {
                command = "svc data disable";
            }

            // Uses the root runner when root is usable and the plain static runner otherwise; any
            // exception is logged, not rethrown.
            if (RSDos.DeviceRootUsable()) {
                rsDos.RunFastROOT(command);
            } else {
                RSDos.RunFast(command);
            }

        } catch (Exception e) {

            anywheresoftware.b4a.BA.LogError("Err2:" + e.getLocalizedMessage());
        }
    }

    //Airplane mode
    public static boolean isAirplaneModeOn() {

        // Below API 17 the flag lives in Settings.System, and from API 17 in Settings.Global. Any
        // nonzero value means on, and a missing entry reads as 0, giving false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(anywheresoftware.b4a.BA.applicationContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(anywheresoftware.b4a.BA.applicationContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }

    }

    //-----------------------------------------------------------------------------------------------------------
    //                                         FEATURES
    //-----------------------------------------------------------------------------------------------------------

    public boolean DeviceNfcSupport() {
        boolean isNFCDevice = false;
        NfcManager nfcManager = (NfcManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.NFC_SERVICE);
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();

        // Requires both an NFC adapter and the FEATURE_NFC flag; either one missing gives false.
        if (nfcAdapter != null
                && anywheresoftware.b4a.BA.applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            isNFCDevice = true;

        }
        return isNFCDevice;
    }

    /**
     * Support here means only that a default Bluetooth adapter exists.
     */
    public boolean DeviceBTSupport() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            return false;
        }
        return true;
    }


    /**
     * Reads the FEATURE_WIFI flag, which says nothing about whether Wi-Fi is on.
     */
    public boolean DeviceWiFiSupport() {

        if (anywheresoftware.b4a.BA.applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            return true;
        } else {
            return false;
        }

    }

    ///Whether GPS is supported
    public boolean DeviceGPSSupport() {
        return anywheresoftware.b4a.BA.applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Reads the global auto-sync switch, which applies to all accounts.
     */
    public boolean getDATASync() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Sets the global auto-sync switch for all accounts at once.
     */
    public void setDATASync(boolean State) {
        ContentResolver.setMasterSyncAutomatically(State);
    }

    //Checks if app can write to system settings, Open the dialog...
    public boolean CheckWRITE_SETTINGS(boolean checkonly) {
        // Below API 23 the app may always write system settings, so the method returns true
        // without checking.
        boolean mCheck = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(anywheresoftware.b4a.BA.applicationContext)) {
                // With checkonly true the method only reports. Otherwise it opens the system
                // screen where the user can grant this package the right.
                if (!checkonly) {
                    Intent dialogIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    dialogIntent.setData(Uri.parse("package:" + anywheresoftware.b4a.BA.packageName));
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    anywheresoftware.b4a.BA.applicationContext.startActivity(dialogIntent);
                }
                // startActivity returns before the user acts, so this second check reports the
                // state at call time; a later call is needed to see the user's choice.
                mCheck = Settings.System.canWrite(anywheresoftware.b4a.BA.applicationContext);

            }
        }


        return mCheck;
    }

    /**
     * Private - WifiScanReceiver, logs every result of a Wi-Fi scan
     */
    private class WifiScanReceiver extends BroadcastReceiver {
        /**
         * Fetched once when the receiver is built and reused for every broadcast.
         */
        WifiManager wifiManager;

        WifiScanReceiver() {

            wifiManager = (WifiManager) anywheresoftware.b4a.BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            anywheresoftware.b4a.BA.LogError("RECIVE!");
            List<ScanResult> wifiScanList = wifiManager.getScanResults();
            // Logs each scan result in turn, separated by blank lines; an empty list logs only the
            // first line.
            for (int i = 0; i < wifiScanList.size(); i++) {
                String info = wifiScanList.get(i).toString();
                anywheresoftware.b4a.BA.LogError(info + "\n\n");

            }
        }
    }

    public static boolean isPhonePluggedIn() {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything, so nothing needs unregistering.
        Intent intent = anywheresoftware.b4a.BA.applicationContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);

        boolean isCharging = plugged == android.os.BatteryManager.BATTERY_STATUS_CHARGING;

        // -1 is the fallback when an extra is missing. It matches neither the charging status nor
        // any plug type, so it gives false.
        int chargePlug = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == android.os.BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == android.os.BatteryManager.BATTERY_PLUGGED_AC;
        boolean isWirelessPlugged = (chargePlug == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS);

        // True if the battery is charging or on any of USB, AC or wireless power. For example, a
        // full battery on AC is not charging but still gives true through acCharge.
        return isCharging || usbCharge || acCharge || isWirelessPlugged;
    }

}

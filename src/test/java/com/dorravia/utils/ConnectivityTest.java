/*
 * Checks what Connectivity reports against Robolectric's shadow services. Each test sets one
 * source, such as the active network, the Wi-Fi connection info, Settings.Global, a sticky battery
 * broadcast, the SIM state or the package features, and then asks Connectivity. The asserts
 * therefore pin down which system source each getter reads. Switching Wi-Fi off and on runs
 * asynchronously, so those checks wait with waitFor, and the network id travels between the two
 * steps through SettingsStore's "lastwifiid".
 */
package com.dorravia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Connectivity, with Robolectric's shadows standing for the device's services. */
public class ConnectivityTest extends LibTestCase {
	/**
	 * JUnit builds a new test object for every method, so each test gets a fresh Connectivity.
	 */
	private final Connectivity c = new Connectivity();

	/**
	 * A negative type clears the active network to stand for no connection. Otherwise the active
	 * network becomes a connected NetworkInfo of that type, with subtype 0 and marked available.
	 */
	private static void activeNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void networkStatusFollowsTheActiveNetwork() {
		activeNetwork(ConnectivityManager.TYPE_WIFI);
		// All three getters are checked together, so a getter that ignores the network type fails
		// at least one of the cases.
		assertTrue(c.isDATAConnected() && c.isCurrentConnectionTypeWiFi() && !c.isCurrentConnectionTypeMOBILE());
		activeNetwork(ConnectivityManager.TYPE_MOBILE);
		assertTrue(c.isDATAConnected() && !c.isCurrentConnectionTypeWiFi() && c.isCurrentConnectionTypeMOBILE());
		activeNetwork(-1);
		assertFalse(c.isDATAConnected() || c.isCurrentConnectionTypeWiFi() || c.isCurrentConnectionTypeMOBILE());
	}

	@Test
	public void wifiOffRemembersTheNetworkAndOnRejoinsIt() {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		// The first network is added only so that the second gets id 1, since the shadow numbers
		// networks in order from 0.
		wm.addNetwork(new WifiConfiguration());
		int id = wm.addNetwork(new WifiConfiguration());
		assertEquals(1, id);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(id);
		shadowOf(info).setSSID("home");
		shadowOf(wm).setConnectionInfo(info);
		assertTrue(c.isWifiConnected() && c.getWifiEnabled());
		// The expected name is wrapped in double quotes, which is the form WifiInfo reports an
		// SSID in.
		assertTrue(c.isConnectedTo("\"home\""));
		// Switching Wi-Fi off must save the connected network's id under "lastwifiid", so that
		// switching it on can re-enable that same network.
		c.setWifiEnabled2(false);
		waitFor(() -> !c.getWifiEnabled());
		assertEquals(String.valueOf(id), new SettingsStore().GetSettings("lastwifiid", "-1"));
		c.setWifiEnabled2(true);
		// The wait holds until Wi-Fi is on and a network has been enabled, and the next line
		// checks it is the saved id.
		waitFor(() -> c.getWifiEnabled() && shadowOf(wm).getLastEnabledNetwork() != null);
		assertEquals(id, (int) shadowOf(wm).getLastEnabledNetwork().first);
	}

	@Test
	public void scanResultsComeFromTheWifiService() {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(java.util.Collections.emptyList());
		shadowOf(wm).setStartScanSucceeds(true);
		// When scanning succeeds, an empty scan list gives size 0. When startScan fails, the
		// method returns null rather than an empty list.
		assertEquals(0, Connectivity.getWifiScanResults().size());
		shadowOf(wm).setStartScanSucceeds(false);
		assertEquals(null, Connectivity.getWifiScanResults());
	}

	@Test
	public void radiosSyncAirplaneAndCharger() {
		c.setBluetoothEnabled(true);
		assertTrue(c.getBluetoothEnabled());
		c.setBluetoothEnabled(false);
		// The off state is read straight from the default adapter, not through Connectivity's
		// getter.
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		c.setDATASync(true);
		assertTrue(c.getDATASync());
		c.setDATASync(false);
		assertFalse(c.getDATASync());
		// isAirplaneModeOn reads Settings.Global, so writing the setting is enough to change its
		// answer.
		Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertTrue(Connectivity.isAirplaneModeOn());
		// The plugged state comes from the sticky ACTION_BATTERY_CHANGED intent. The second
		// broadcast replaces it with EXTRA_PLUGGED set to 0.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
		app().sendStickyBroadcast(battery);
		assertTrue(Connectivity.isPhonePluggedIn());
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		assertFalse(Connectivity.isPhonePluggedIn());
	}

	@Test
	public void mobileDataNeedsAReadySim() {
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// With "mobile_data" at 1 the answer still depends on the SIM being ready, and setting it
		// to 0 turns the answer off even with a ready SIM.
		Settings.Global.putInt(app().getContentResolver(), "mobile_data", 1);
		shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(c.getMobileDataEnabled());
		shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
		assertTrue(c.getMobileDataEnabled());
		Settings.Global.putInt(app().getContentResolver(), "mobile_data", 0);
		assertFalse(c.getMobileDataEnabled());
	}

	@Test
	public void featuresAndPermissions() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
		assertTrue(c.DeviceWiFiSupport());
		assertFalse(c.DeviceGPSSupport());
		assertTrue(c.DeviceBTSupport());
		// The answers follow the permissions granted to the test application.
		assertFalse(c.CheckPermission(android.Manifest.permission.CAMERA));
		assertTrue(c.CheckPermission(android.Manifest.permission.WAKE_LOCK));
	}
}

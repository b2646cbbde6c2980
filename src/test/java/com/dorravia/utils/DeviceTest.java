/*
 * Each test drives one utils class the way a B4A caller would: it passes the BA from LibTestCase
 * and an event prefix, then reads back the events that Caller's subs record. Asynchronous work
 * such as zipping, downloads, broadcasts, settings observers and timer alarms is awaited with
 * waitFor, which also runs the main looper that events are posted through. Files are made in fresh
 * temp directories and removed with sh at the end of the test.
 */
package com.dorravia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Zip, download, broadcasts, settings, wake locks, sensors and location as a caller uses them. */
public class DeviceTest extends LibTestCase {
	@Test
	public void zipsAndUnzips() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File a = new File(dir, "in/a.txt"), b = new File(dir, "in/sub/b.txt");
		b.getParentFile().mkdirs();
		Files.write(a.toPath(), "alpha".getBytes());
		Files.write(b.toPath(), "beta".getBytes());
		// The same path goes into Caller.zipFile, so the zip_finish sub can open the archive that
		// has just been written.
		String zip = Caller.zipFile = dir + "/out.zip";
		// Compression level 9. With the last argument true, the finish event lists each entry
		// under the full path it was given; with false, as the next run shows, only the bare file
		// names are stored.
		Compressor.zip(ba, "zip", new String[] {a.getPath(), b.getPath()}, zip, 9, true);
		waitFor(() -> !events("zip_finish").isEmpty());
		assertEquals(Arrays.asList(a.getPath(), b.getPath()), events("zip_finish").get(0)[1]);
		StringBuilder names = new StringBuilder();
		for (Object[] e : events("zip_progress"))
			names.append(e[1]).append(' ');
		assertTrue(names.toString(), names.toString().contains("a.txt") && names.toString().contains("b.txt"));
		Compressor.zip(ba, "zip", new String[] {a.getPath(), b.getPath()}, zip, 9, false);
		waitFor(() -> events("zip_finish").size() == 2);
		// The second run rewrites the same archive, so its entries are read from the second finish
		// event.
		assertEquals(Arrays.asList("a.txt", "b.txt"), events("zip_finish").get(1)[1]);
		// Unzipping raises zip_finish as well, which is why the count reaches 3.
		Compressor.unzip(ba, "zip", zip, dir + "/out");
		waitFor(() -> events("zip_finish").size() == 3);
		assertEquals("beta", new String(Files.readAllBytes(new File(dir, "out/b.txt").toPath())));
		assertTrue(events("zip_error").isEmpty());
		// The errors are checked with no waitFor, so both must be raised before zip or unzip
		// returns.
		Compressor.zip(ba, "zip", new String[0], zip, 9, false);
		assertEquals("File list is empty!", events("zip_error").get(0)[1]);
		Compressor.unzip(ba, "zip", dir + "/none.zip", dir.getPath());
		// The message joins "file" and the path with no space between them.
		assertEquals("file" + dir + "/none.zip not found!", events("zip_error").get(1)[1]);
		sh("rm -rf " + dir);
	}

	@Test
	public void downloadsAFileUrl() throws Exception {
		File dir = Files.createTempDirectory("dl").toFile();
		File src = new File(dir, "src.bin");
		// 5000 zero bytes. A file: URL reports its length, so progress can run up to 100.
		Files.write(src.toPath(), new byte[5000]);
		new NetTools().DownloadFile(ba, "dl", src.toURI().toString(), dir + "/out", "copy.bin", false, false);
		waitFor(() -> !events("dl_complete").isEmpty());
		assertEquals(5000, new File(dir, "out/copy.bin").length());
		assertEquals(100, events("dl_progress").get(events("dl_progress").size() - 1)[1]);
		// Caller records whether the sub ran on the main looper's thread.
		assertEquals(true, events("dl_complete").get(0)[1]); // raised on the main thread
		// a server that sends no length: no progress can be given, the file still arrives
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// A length of 0 makes the JDK server use chunked transfer, which sends no
			// Content-Length.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(new byte[3000]);
			x.close();
		});
		server.start();
		// Cleared so that the waits below see only this download's events.
		events.clear();
		new NetTools().DownloadFile(ba, "dl", "http://127.0.0.1:" + server.getAddress().getPort() + "/c", dir + "/out", "chunked.bin", false, false);
		// Either event ends the wait, so a failed download shows up as a length mismatch rather
		// than as a timeout.
		waitFor(() -> !events("dl_complete").isEmpty() || !events("dl_error").isEmpty());
		server.stop(0);
		assertEquals(3000, new File(dir, "out/chunked.bin").length());
		assertTrue(events("dl_progress").isEmpty());
		// A missing file must end in dl_error; the wait alone checks this.
		new NetTools().DownloadFile(ba, "dl", "file:///no/such/file", dir + "/out", "x.bin", false, false);
		waitFor(() -> !events("dl_error").isEmpty());
		sh("rm -rf " + dir);
	}

	@Test
	public void broadcastsAreSentAndReceived() {
		RsBroadCastReceiver r = new RsBroadCastReceiver();
		r.AddAction("com.dorravia.TEST");
		// The "content" scheme lets the filter match intents that carry content: data, which
		// sendData attaches.
		r.AddDataSheme("content");
		r.RegisterReceiver(ba, "bc");
		RSBroadCastsender s = new RSBroadCastsender();
		s.sendData("content://data/1");
		s.sendExtra("key", "value");
		s.sendBroadcast("com.dorravia.TEST");
		waitFor(() -> !events("bc_onreceive").isEmpty());
		Intent got = (Intent) events("bc_onreceive").get(0)[1];
		assertEquals("value", got.getStringExtra("key"));
		assertEquals("content://data/1", got.getDataString());
		s.sendDataAndSheme("content://data/2", "text/plain");
		s.sendBroadcast("com.dorravia.TYPED");
		s.sendOrderedBroadcast("com.dorravia.TYPED", null);
		// The broadcast list is in send order, so index 0 is the first TEST broadcast and indices
		// 1 and 2 are the typed and ordered ones, both carrying the MIME type set by
		// sendDataAndSheme.
		for (Intent sent : shadowOf(app()).getBroadcastIntents().subList(1, 3))
			assertEquals("text/plain", sent.getType());
		r.UnregisterReceiver();
		s.sendBroadcast("com.dorravia.TEST");
		waitFor(() -> true);
		// After unregistering, the receiver gets nothing more and the count stays at 1.
		assertEquals(1, events("bc_onreceive").size());
	}

	@Test
	public void settingsChangeIsWatched() {
		RSChangewatcher w = new RSChangewatcher();
		w.Initialize(ba, "watch");
		w.StartWatching();
		// Writing a system setting notifies the watcher's content observer, and its event arrives
		// through the looper.
		Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
		waitFor(() -> !events("watch_changed").isEmpty());
		w.StopWatching();
	}

	@Test
	public void wakeLocksAreTakenAndReleased() {
		RSPowerManager.CPULock();
		// getLatestWakeLock returns the most recently created lock, so it is read right after the
		// call that made it.
		PowerManager.WakeLock l = ShadowPowerManager.getLatestWakeLock();
		assertTrue(l.isHeld());
		RSPowerManager.CPUUnlock();
		assertFalse(l.isHeld());
		RSPowerManager.CPULock();
		l = ShadowPowerManager.getLatestWakeLock();
		RSPowerManager.CPULock(); // again: the first lock is let go
		assertFalse(l.isHeld());
		l = ShadowPowerManager.getLatestWakeLock();
		RSPowerManager.WakeUpCPU(); // a short lock of its own
		RSPowerManager.CPUUnlock();
		// The unlock releases the lock taken by the second CPULock even after WakeUpCPU made its
		// own.
		assertFalse(l.isHeld());
		RSPowerManager.DisplayLock();
		PowerManager.WakeLock d = ShadowPowerManager.getLatestWakeLock();
		assertTrue(d.isHeld());
		RSPowerManager.DisplayUnlock();
		assertFalse(d.isHeld());
		RSPhone p = new RSPhone();
		p.AquirePartialWakeLock();
		PowerManager.WakeLock pl = ShadowPowerManager.getLatestWakeLock();
		assertTrue(pl.isHeld());
		p.ReleasePartialWakeLock();
		assertFalse(pl.isHeld());
	}

	@Test
	public void phoneIdentifiers() {
		// Both classes read ANDROID_ID from the secure settings, so setting it here fixes what
		// each returns.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		assertEquals("abc123", new Phone().getAndroid_id());
		assertEquals("abc123", new RSPhone().getAndroid_id());
		// Both static methods must give the same value.
		assertEquals(Phone.getUniquePsuedoID(), RSPhone.getUniquePsuedoID());
		assertFalse(Phone.getUniquePsuedoID().isEmpty());
	}

	@Test
	public void sensorReadingsAreRaised() {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT), prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY),
				acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(light);
		shadowOf(sm).addSensor(prox);
		shadowOf(sm).addSensor(acc);
		RSLightsensor l = new RSLightsensor();
		l.Initialize(ba, "light");
		l.StartLightSenor();
		proximitysens p = new proximitysens();
		p.Initialize(ba, "prox");
		p.StartProxlistener();
		Sens g = new Sens();
		g.Initialize(ba, "grav");
		g.StartGravitylistener();
		// Each reading carries three values: the light sensor's 120 lux is in [0], the proximity
		// reading is 0, and the accelerometer gives x, y, z = 1, 2, 3.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {120f, 0f, 0f}).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(prox).setValues(new float[] {0f, 0f, 0f}).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {1f, 2f, 3f}).build());
		assertEquals(120f, events("light_change").get(0)[1]);
		assertEquals(true, events("prox_near").get(1)[1]); // every listener hears every reading: the light's first
		// Index 2 is the third reading, the accelerometer's, and element 3 is z, after the event
		// name, x and y.
		assertEquals(3f, events("grav_moved").get(2)[3]);
		// The y value is also kept on the object after the event.
		assertEquals(2f, g.getY_VALUE(), 0);
		l.StopLightSensor();
		p.StopProxlistener();
		g.StopGravitylistener();
		assertFalse(shadowOf(sm).hasListener(null));
	}

	@Test
	public void locationOnOffAndMode() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(new GPSTools().GPSEnabled());
		assertTrue(new MixTools().GPSEnabled());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(new MixTools().GPSEnabled());
		assertFalse(new GPSTools().setGPSEnabled(-1));
	}

	@Test
	public void timerAlarmTicks() {
		RSTimerAlarm t = new RSTimerAlarm();
		// Initialised with an interval of 1000 ms.
		t.Initialize(ba, "tm", 1000);
		assertTrue(t.IsInitialized());
		t.setEnabled(true);
		android.app.AlarmManager am = (android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		try {
			// The alarm's PendingIntent is fired by hand, since the shadow AlarmManager never
			// fires alarms itself.
			shadowOf(am).getNextScheduledAlarm().operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		waitFor(() -> !events("tm_tick").isEmpty());
		t.setEnabled(false);
		assertFalse(t.getEnabled());
		// Disabling the timer cancels its scheduled alarm.
		assertEquals(null, shadowOf(am).getNextScheduledAlarm());
	}
}

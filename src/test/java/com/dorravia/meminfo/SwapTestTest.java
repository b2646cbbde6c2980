/*
 * Runs main's swap test against the host's real shell, /proc and /tmp rather than against shadows.
 * A test makes a real swap file, points utils._swapdirect at it, calls main's subs directly and
 * checks button1's text, dialogs, scheduled alarms and /proc/swaps. Most of this state lives in
 * statics of main and utils, and swap areas and swappiness outlive the JVM, so removeSwap undoes
 * everything after each test. The shell steps use mkswap, swapon and writes to /proc/sys, so they
 * need the privileges those commands need.
 */
package com.dorravia.meminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dorravia.utils.RSDos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The swap test: button1, the drive choice, the swap file, the counter and the result. */
public class SwapTestTest extends AppTestCase {
	/**
	 * One fixed path shared by every test, deleted by removeSwap after each one.
	 */
	private static final File SWAP = new File("/tmp/meminfo-test.swp");

	private static final boolean hadData = new File("/data").exists();
	/**
	 * Read when each test object is built, before the test can change it, and written back in
	 * removeSwap.
	 */
	private final String swappiness = RSDos.StringFromFile("/proc/sys/vm/swappiness").trim();

	@Before
	public void androidData() {
		new File("/data").mkdir(); // Android's data partition, where Swapdirect keeps the VM defaults
	}

	@After
	public void removeSwap() throws Exception {
		// The steps are joined with ';' so each one runs even if an earlier one fails, for example
		// swapoff on a file that was never switched on.
		sh("swapoff " + SWAP + "; rm -f " + SWAP + "; echo " + swappiness + " > /proc/sys/vm/swappiness; rm -rf /data/rs_defaults"
				+ (hadData ? "" : " /data"));
	}

	private static boolean swapOn() {
		// Matches the file name anywhere in /proc/swaps, the kernel's list of active swap areas.
		return RSDos.StringFromFile("/proc/swaps").contains(SWAP.getName());
	}

	/** The test's own swap file, registered as the test's file with Swapdirect. */
	private static void ownSwapFile(boolean on) throws Exception {
		// Makes 24 blocks of 1 MiB and sets mode 600. With on false the file is only zero-filled;
		// with on true it is also formatted and switched on here. '&&' stops at the first failing
		// step, and the assert below then reports it.
		sh("dd if=/dev/zero of=" + SWAP + " bs=1M count=24 && chmod 600 " + SWAP + (on ? " && mkswap " + SWAP + " && swapon " + SWAP : ""));
		utils._swapdirect.setSwapPath("/tmp/");
		utils._swapdirect.setSwapFileName(SWAP.getName());
		assertEquals(on, swapOn());
	}

	@Test
	public void button1ChoosesADriveAndStartsTheTest() {
		startMain();
		m._button1.getObject().performClick();
		idle(10);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(drive.class.getName(), i.getComponent().getClassName());
		// main is paused while the drive activity runs and resumed afterwards, as Android would
		// do, so that it reacts to the chosen path.
		controller.pause();
		drive d = Robolectric.buildActivity(drive.class, i).setup().get();
		ListView list = d._listview1.getObject();
		idle(10);
		assertTrue(list.getCount() > 0);
		for (int p = 0; p < list.getCount(); p++) {
			String mount = (String) list.getAdapter().getItem(p);
			// Each listed mount must have more than 20 MiB free (20 * 1024 * 1024 = 20,971,520
			// bytes) and be writable. It must also appear in /proc/mounts, where the spaces around
			// it stop it from matching a longer path.
			assertTrue(mount, RSDos.DiskFree(mount) > 20 * 1024 * 1024 && new File(mount).canWrite());
			assertTrue(mount, RSDos.StringFromFile("/proc/mounts").contains(" " + mount + " "));
		}
		shadowOf(list).performItemClick(0);
		// Clicking a row stores that row's mount in utils._swappath and finishes the drive
		// activity.
		assertEquals(list.getAdapter().getItem(0), utils._swappath);
		assertTrue(d.isFinishing());
		// the hidden swap file name stays undecoded, so creating the file fails with its box
		answerMsgboxLater();
		controller.resume();
		waitFor(() -> m._button1.getText().equals("Check your sdcard and try again!"));
		assertEquals("Error while creating swapfile", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void createdFileIsSwitchedOnAndTheCounterIsSet() throws Exception {
		startMain();
		ownSwapFile(false);
		// The creation-finished sub is called directly with 0, because ownSwapFile has already
		// made the file that the drive flow would create.
		main._create_finish(0);
		waitFor(() -> main.testRunning);
		assertTrue(swapOn());
		assertEquals("tap to cancel test", m._button1.getText());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) m.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm a = alarms.getNextScheduledAlarm();
		// The counter alarm is expected 300000 ms (5 min) from now, with 60000 ms of slack for the
		// time the test itself took.
		assertEquals(System.currentTimeMillis() + 300000, a.getTriggerAtMs(), 60000);
		assertEquals(counter.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		// switching the test's swap off removes the file and resets the test's state
		utils._swaperror = true;
		main._sw_o();
		waitFor(() -> !utils._swaperror);
		assertFalse(swapOn());
		assertFalse(SWAP.exists());
	}

	@Test
	public void resultOfATestWhoseSwapWasAccepted() throws Exception {
		startMain();
		ownSwapFile(true);
		// The flags are set directly to stand for a test whose swap was switched on and kept, and
		// _update_ide picks button1's result text from them.
		main.testRunning = true;
		main.swapActive = true;
		main._update_ide();
		assertEquals("Tap for Result", m._button1.getText());
		// Kept so that the dialog the click opens can be told apart from any shown earlier.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		m._button1.getObject().performClick();
		AlertDialog d = nextDialog(before);
		assertEquals("congratulations!", title(d));
		assertEquals("Test finished", m._button1.getText());
		assertFalse(main.testRunning);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.example.ramtool", market.getDataString());
		waitFor(() -> !utils._swaperror);
		assertFalse(swapOn());
	}

	@Test
	public void notFullyFinishedTestOffersTheMarketToo() throws Exception {
		startMain();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main._con_grat2(-1);
		AlertDialog d = nextDialog(before);
		assertEquals("Buy it on your own risk!", title(d));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals("market://details?id=com.example.ramtool", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void counterEndsTheRunningTest() {
		startMain();
		main.testRunning = true;
		m._label1.setText("");
		// The service is created and started with flags 0 and startId 1. The asserts below show
		// that this sets _swaperror, stops the service and later puts text in label1.
		counter c = Robolectric.buildService(counter.class).create().startCommand(0, 1).get();
		assertTrue(utils._swaperror);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(counter.class.getName(), stopped.getComponent().getClassName());
		// label1's text arrives through the main looper, so the looper is idled before the check.
		idle(10);
		assertFalse(m._label1.getText().isEmpty());
		// Destroyed by hand, because the controller only created and started the service.
		c.onDestroy();
	}
}

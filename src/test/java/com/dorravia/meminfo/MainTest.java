/*
 * Drives main through Robolectric and compares what it shows with the host's own files and
 * commands: /proc/meminfo, /proc/swaps, df, mount, uname and the environment. Each menu test opens
 * a dialog by menu title, checks its title and text, then presses Copy and checks the clipboard
 * and that the dialog closed. Other tests cover the labels' click targets, the store links, Quit
 * and removing swap files.
 */
package com.dorravia.meminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.dorravia.utils.RSDos;
import com.dorravia.utils.SysInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Paths;

/** main's jobs, started the way the app starts. */
public class MainTest extends AppTestCase {

	private static long meminfoBytes(String key) throws Exception {
		// /proc/meminfo gives kB; multiplying by 1024 gives the bytes the screen's figures are
		// built from.
		return RSDos.ParseLongValue(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))), key) * 1024;
	}

	@Test
	public void screenShowsTheMachinesFigures() throws Exception {
		startMain();
		assertTrue(m._label7.getText().contains(Build.BRAND) && m._label7.getText().contains("Android " + Build.VERSION.RELEASE));
		assertTrue(m._label7.getText().contains("Cpu(" + Runtime.getRuntime().availableProcessors() + ")"));
		// Free RAM changes between reads, so only the prefix and the total are compared.
		assertTrue(m._label1.getText(), m._label1.getText().startsWith("RAM  Free: ")
				&& m._label1.getText().endsWith(" / " + SysInfo.SizeToHumanReadable(meminfoBytes("MemTotal:"))));
		assertEquals("SWAP  Free: " + SysInfo.SizeToHumanReadable(meminfoBytes("SwapFree:")) + " / "
				+ SysInfo.SizeToHumanReadable(meminfoBytes("SwapTotal:")), m._label3.getText());
		assertTrue(m._label2.getText().endsWith(" / " + SysInfo.SizeToHumanReadable(RSDos.DiskSize(main.externalPath))));
		assertTrue(m._label8.getText(), m._label8.getText().startsWith("CACHE Free: ") || m._label8.getText().startsWith("INTERN Free: "));
		assertTrue(m._label6.getText().endsWith(" / " + SysInfo.SizeToHumanReadable(RuntimeEnvironment.getApplication().getFilesDir().getTotalSpace())));
		assertEquals("START RAMEXPANDER TEST HERE", m._button1.getText());
		assertTrue(m._button1.getEnabled());
		assertEquals(View.VISIBLE, m._progressbar1.getObject().getVisibility());
		long free = meminfoBytes("MemAvailable:");
		// The bar shows free as a percentage of total, within 2 points; 1.5 GB free of 3 GB gives
		// 50.
		assertEquals((double) 100 * free / meminfoBytes("MemTotal:"), m._progressbar1.getObject().getProgress(), 2);
	}

	@Test
	public void menuListsItsItems() {
		startMain();
		for (String t : new String[] {"TaskList", "Drive(s) Details", "Environment", "SwapOff All!", "Remove Swapfiles", "SwapInfo",
				"MountInfo", "Memory Details", "Kernel Details", "Quit", "More Apps"})
			assertNotNull(menuItem(t));
	}

	private AlertDialog open(String menuTitle, String dialogTitle) {
		// Captured before the click so nextDialog waits for a new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(menuTitle);
		AlertDialog d = nextDialog(before);
		assertEquals(dialogTitle, title(d));
		return d;
	}

	/** The Copy button (neutral, -3) puts the dialog's text on the clipboard. */
	private void copyAndClose(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Lets the click's posted work run before the clipboard is read.
		idle(10);
		assertEquals(message(d), clipboard());
		assertFalse(d.isShowing());
	}

	@Test
	public void taskListShowsRunningProcesses() throws Exception {
		startMain();
		AlertDialog d = open("TaskList", "Running Tasks");
		assertTrue(message(d).contains("PID"));
		// Multiline mode: this test process's PID must start a line, after optional spaces, and be
		// followed by whitespace.
		assertTrue(java.util.regex.Pattern.compile("(?m)^\\s*" + ProcessHandle.current().pid() + "\\s").matcher(message(d)).find());
		copyAndClose(d);
	}

	@Test
	public void drivesShowsTheDriveListing() throws Exception {
		startMain();
		AlertDialog d = open("Drive(s) Details", "Drives");
		// df runs on the host through the shell helper, so the dialog is checked against real
		// output.
		String df = sh("df");
		assertEquals(df.split("\n")[0], message(d).split("\n")[0]);
		assertTrue(message(d).contains(df.split("\n")[1]));
		copyAndClose(d);
	}

	@Test
	public void environmentShowsTheShellsVariables() throws Exception {
		startMain();
		AlertDialog d = open("Environment", "Environment");
		// The variable may be printed with or without single quotes, and either passes.
		assertTrue(message(d).contains("PATH='" + System.getenv("PATH") + "'") || message(d).contains("PATH=" + System.getenv("PATH")));
		copyAndClose(d);
	}

	@Test
	public void swapMountMemoryAndKernelViewsShowTheirFiles() throws Exception {
		startMain();
		String swaps = new String(Files.readAllBytes(Paths.get("/proc/swaps"))).trim();
		AlertDialog d = open("SwapInfo", "Swapfile Info");
		assertEquals(swaps, message(d).trim());
		copyAndClose(d);
		d = open("MountInfo", "Mountlist");
		assertTrue(message(d).contains(sh("mount").split("\n")[0]));
		copyAndClose(d);
		d = open("Memory Details", "Memory Info");
		// Memory Info joins several files, each after a "FILE: path" line.
		assertTrue(message(d).contains("FILE: /proc/swaps\n" + swaps));
		assertTrue(message(d).contains("FILE: /proc/meminfo\nMemTotal:"));
		copyAndClose(d);
		d = open("Kernel Details", "Kernel Info");
		assertTrue(message(d).contains(sh("uname -a").trim()));
		copyAndClose(d);
	}

	@Test
	public void labelsAndImageOpenTheirViews() {
		startMain();
		// Each view is paired with the title of the dialog its click opens.
		Object[][] views = {{m._label1.getObject(), "Memory Info"}, {m._label3.getObject(), "Memory Info"}, {m._label2.getObject(), "Drives"},
				{m._label6.getObject(), "Drives"}, {m._label8.getObject(), "Drives"}, {m._label7.getObject(), "Environment"},
				{m._imageview1.getObject(), "Running Tasks"}};
		for (Object[] v : views) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			((View) v[0]).performClick();
			AlertDialog d = nextDialog(before);
			assertEquals(v[1], title(d));
			d.dismiss();
		}
		for (View v : new View[] {m._label4.getObject(), m._label5.getObject()}) {
			v.performClick();
			assertMarketPage();
		}
	}

	private static void assertMarketPage() {
		// getNextStartedActivity takes the intent off the queue, so each call checks a new start.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString().startsWith("https://play.google.com/store/apps/developer"));
	}

	@Test
	public void moreAppsOpensTheStorePage() {
		startMain();
		click("More Apps");
		idle(10);
		assertMarketPage();
	}

	@Test
	public void quitEndsTheProcess() {
		startMain();
		click("Quit");
		// The kill is recorded by Robolectric's process shadow instead of ending the test JVM.
		waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(m.isFinishing());
	}

	@Test
	public void removeSwapfilesDeletesSwapFilesAsRoot() throws Exception {
		startMain();
		// A .swp file in /tmp is what the removal is expected to find and delete.
		java.io.File f = java.io.File.createTempFile("meminfo", ".swp", new java.io.File("/tmp"));
		try {
			click("Remove Swapfiles");
			// Also waits for timer1 to be on again, which marks the removal as finished.
			waitFor(() -> !f.exists() && m._t_timer1.getEnabled());
		} finally {
			// Deleted in finally in case the removal left it behind.
			f.delete();
		}
	}
}

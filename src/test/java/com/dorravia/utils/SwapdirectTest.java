/*
 * Drives Swapdirect against the host kernel, with mkswap, swapon and writes under /proc/sys that
 * need root. Before each test a fresh temporary folder becomes the swap path, with a fixed file
 * name. Swapdirect.VM.swappiness is set to 77 so that switching on shows up in
 * /proc/sys/vm/swappiness. After each test the swap is switched off, the folder and saved defaults
 * are removed and the original swappiness is written back. Creation, cancelling and switching
 * report through raised events that the tests wait on.
 */
package com.dorravia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Swapdirect on this machine, with a swap file of the test's own in a temporary folder. */
public class SwapdirectTest extends LibTestCase {
	private File dir;
	private String swappiness;
	private final Swapdirect swap = new Swapdirect();

	/**
	 * Read once, before any test creates /data, so that cleanup removes /data only when the tests
	 * made it.
	 */
	private static final boolean hadData = new File("/data").exists();

	@Before
	public void folder() throws Exception {
		new File("/data").mkdir(); // Android's data partition, where the VM defaults are kept
		dir = Files.createTempDirectory("swapdirect").toFile();
		// Saved so cleanup can restore it and the switch-off test can check that Swapdirect
		// restores it too.
		swappiness = RSDos.StringFromFile("/proc/sys/vm/swappiness").trim();
		swap.setSwapPath(dir.getPath());
		swap.setSwapFileName("lib-test.swp");
		swap.KillSwapAfterDisable = true;
		Swapdirect.VM.swappiness = 77;
	}

	@After
	public void cleanUp() throws Exception {
		sh("swapoff " + dir + "/lib-test.swp; rm -rf " + dir + "; echo " + swappiness + " > /proc/sys/vm/swappiness; rm -rf /data/rs_defaults" + (hadData ? "" : " /data"));
	}

	private void create(int mb) {
		swap.setSwapFileSizeMB(mb);
		// Returns once swap_finish has arrived; its element 1 holds the result, 0 on success and
		// -1 on refusal or cancel.
		swap.CreateSwapfile(ba, Caller.class, "swap");
		waitFor(() -> !events("swap_finish").isEmpty());
	}

	@Test
	public void createsTheFileWithProgress() {
		create(20);
		assertEquals(0, events("swap_finish").get(0)[1]);
		// Progress is expected in 10 MB steps, so a 20 MB file reports 10 and then 20, and the
		// file must be exactly 20 MiB long.
		assertEquals(10, events("swap_progress").get(0)[1]);
		assertEquals(20, events("swap_progress").get(1)[1]);
		assertEquals(20L * 1024 * 1024, new File(dir, "lib-test.swp").length());
	}

	@Test
	public void cancelStopsAndRemovesTheFile() {
		// 400 MB leaves time for the cancel flag, set after the first progress event, to land
		// before creation ends; a cancel must report -1 and leave no file behind.
		swap.setSwapFileSizeMB(400);
		swap.CreateSwapfile(ba, Caller.class, "swap");
		waitFor(() -> !events("swap_progress").isEmpty());
		Swapdirect.CancelCreateFile = true;
		waitFor(() -> !events("swap_finish").isEmpty());
		assertEquals(-1, events("swap_finish").get(0)[1]);
		assertFalse(new File(dir, "lib-test.swp").exists());
	}

	@Test
	public void aOneCharacterNameIsRefused() {
		// A one-character name is refused through the same finish event with -1.
		swap.setSwapFileName("x");
		create(10);
		assertEquals(-1, events("swap_finish").get(0)[1]);
	}

	@Test
	public void switchesTheFileOnAndOffWithItsVmValues() {
		create(20);
		// Creating the file does not switch it on.
		assertFalse(swap.getSwapEnabled());
		swap.SetUpdateEventName(ba, Caller.class, "swap_update");
		swap.setSwapEnabled(true);
		waitFor(() -> !events("swap_update").isEmpty());
		assertTrue(swap.getSwapEnabled());
		// Only the test's own file is swapping here, so no other swap is reported.
		assertFalse(swap.getOtherSwapEnabled());
		assertTrue(RSDos.StringFromFile("/proc/swaps").contains(swap.FullSwapPath()));
		assertEquals("77", RSDos.StringFromFile("/proc/sys/vm/swappiness").trim());
		events.clear();
		swap.SetUpdateEventName(ba, Caller.class, "swap_update");
		swap.setSwapEnabled(false);
		waitFor(() -> !events("swap_update").isEmpty());
		assertFalse(swap.getSwapEnabled());
		// KillSwapAfterDisable, set in folder(), makes switching off delete the file, and
		// swappiness must return to the saved value.
		assertFalse(new File(swap.FullSwapPath()).exists());
		assertEquals(swappiness, RSDos.StringFromFile("/proc/sys/vm/swappiness").trim());
	}

	@Test
	public void anotherSwapIsSeenAndSwapOffAllEndsIt() throws Exception {
		String other = dir + "/other.swp";
		sh("dd if=/dev/zero of=" + other + " bs=1M count=16 && chmod 600 " + other + " && mkswap " + other + " && swapon " + other);
		assertTrue(swap.getOtherSwapEnabled());
		swap.SetUpdateEventName(ba, Caller.class, "swap_update");
		swap.SwapOffAll(false, false);
		waitFor(() -> !events("swap_update").isEmpty());
		assertFalse(RSDos.StringFromFile("/proc/swaps").contains(other));
		// The other swap must end, but its file is expected to stay on disk.
		assertTrue(new File(other).exists());
	}
}

/*
 * Compares SysInfo's figures with what the host reports in /proc/meminfo, /proc/cpuinfo, sysfs and
 * the JVM. It switches a temporary swap file on and off to check that the swap total follows it.
 * It also checks the human-readable size format, and that SettingsStore values written by one
 * instance are read by a new one.
 */
package com.dorravia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/** SysInfo against this machine, and SettingsStore. */
public class SysInfoTest extends LibTestCase {
	/**
	 * meminfo values are in kB, so the parsed number times 1024 gives bytes: 2048 kB becomes
	 * 2097152.
	 */
	private static long meminfo(String key) throws Exception {
		return RSDos.ParseLongValue(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))), key) * 1024;
	}

	@Test
	public void memoryAndSwapFiguresAreMeminfosInBytes() throws Exception {
		assertEquals(meminfo("MemTotal:"), SysInfo.getSystemMemoryTotal());
		// Available memory moves between the two reads, so a 64 MiB tolerance is allowed.
		assertEquals(meminfo("MemAvailable:"), SysInfo.getSystemMemoryFree(), 64 * 1024 * 1024);
		assertEquals(meminfo("SwapTotal:"), SysInfo.getSWAPMemoryTotal());
		assertEquals(meminfo("SwapFree:"), SysInfo.getSWAPMemoryFree());
		assertEquals(app().getFilesDir().getTotalSpace(), SysInfo.getTotalInternalMemorySize());
		assertEquals(Runtime.getRuntime().availableProcessors(), SysInfo.getCPUCores());
	}

	@Test
	public void swapTotalFollowsASwapFileSwitchedOnAndOff() throws Exception {
		long before = SysInfo.getSWAPMemoryTotal();
		String f = "/tmp/sysinfo-test.swp";
		try {
			// A 16 MiB swap file must raise the total to the new SwapTotal, and switching it off
			// must bring it back; the finally block removes the file even when an assertion fails.
			sh("dd if=/dev/zero of=" + f + " bs=1M count=16 && chmod 600 " + f + " && mkswap " + f + " && swapon " + f);
			assertEquals(meminfo("SwapTotal:"), SysInfo.getSWAPMemoryTotal());
			assertTrue(SysInfo.getSWAPMemoryTotal() > before);
			sh("swapoff " + f);
			assertEquals(before, SysInfo.getSWAPMemoryTotal());
		} finally {
			sh("swapoff " + f + "; rm -f " + f);
		}
	}

	@Test
	public void sizesInHumanUnits() {
		assertEquals("0 B", SysInfo.SizeToHumanReadable(0));
		assertEquals("1023 B", SysInfo.SizeToHumanReadable(1023));
		// Units step by 1024, with one decimal from KB up and whole bytes below: 1536 / 1024 is
		// 1.5 KB, while 1023 stays 1023 B.
		assertEquals("1.5 KB", SysInfo.SizeToHumanReadable(1536));
		assertEquals("1.0 MB", SysInfo.SizeToHumanReadable(1024 * 1024));
		assertEquals("5.0 GB", SysInfo.SizeToHumanReadable(5L << 30));
	}

	@Test
	public void cpuTexts() throws Exception {
		String cpuinfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
		assertTrue(cpuinfo.contains(SysInfo.getCPUManufacturer()));
		String bogo = SysInfo.getCPUBogoMIPS();
		// An empty BogoMIPS text is accepted only when cpuinfo has no bogomips line in any letter
		// case.
		assertTrue(bogo.isEmpty() ? !cpuinfo.toLowerCase().contains("bogomips") : cpuinfo.contains(bogo));
		String max = SysInfo.getCPUMaxMhz();
		boolean freq = new java.io.File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").exists();
		// A MHz suffix is expected exactly when cpu0 has a cpuinfo_max_freq file.
		assertEquals(freq, max.endsWith(" MHz"));
	}

	@Test
	public void settingsSurviveANewStore() {
		// Every call uses a new store, so values must persist outside the instance; numbers come
		// back as text, 7 as "7".
		assertFalse(new SettingsStore().SettingsExist("lastwifiid"));
		assertEquals("-1", new SettingsStore().GetSettings("lastwifiid", "-1"));
		new SettingsStore().SetSettings("lastwifiid", 7);
		new SettingsStore().SetSettings("REXP_State", "yes");
		SettingsStore later = new SettingsStore();
		assertTrue(later.SettingsExist("lastwifiid"));
		assertEquals("7", later.GetSettings("lastwifiid", "-1"));
		assertEquals("yes", later.GetSettings("REXP_State", "no"));
	}
}

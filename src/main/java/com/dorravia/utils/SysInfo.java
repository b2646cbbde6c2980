/*
 * Exposes device facts to BA code as static getters; each call reads its source anew, and a file
 * that cannot be read counts as empty text, so the getters give "" or 0 instead of failing.
 * cpuinfo fields are found by exact key match, and meminfo figures are parsed by RSDos.
 */
package com.dorravia.utils;

import android.os.Build;

import anywheresoftware.b4a.BA;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Device strings from Build and /proc/cpuinfo, and memory and storage sizes in bytes. The memory
 * figures are read from /proc/meminfo afresh on every call; internal storage is the file system of
 * the app's files folder.
 */
@BA.ShortName("SysInfo")
public class SysInfo {
	public static String getMODEL() { return Build.MODEL; }

	public static String getBRAND() { return Build.BRAND; }

	public static String getMANUFACTURER() { return Build.MANUFACTURER; }

	public static String getDEVICE() { return Build.DEVICE; }

	public static String getRelease() { return Build.VERSION.RELEASE; }

	public static String getCPUABI() { return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : ""; }

	public static int getCPUCores() { return Runtime.getRuntime().availableProcessors(); }

	/** The first of the cpuinfo fields that name the chip, "" when none is there. */
	public static String getCPUManufacturer() {
		String info = read("/proc/cpuinfo");
		// Keys are tried in this order, so a Hardware line wins over a vendor_id or model name
		// line.
		for (String key : new String[] {"Hardware", "vendor_id", "model name", "Processor", "CPU implementer"}) {
			String v = cpuinfoValue(info, key);
			if (v.length() > 0) return v;
		}
		return "";
	}

	/** The architecture tag of the bundled binaries' asset names: arm, arm64, x86, x86_64 or mips. */
	public static String getARCH() {
		String abi = getCPUABI();
		// arm64 is checked first because an ABI such as arm64-v8a also starts with arm; x86 and
		// x86_64 pass through unchanged.
		if (abi.startsWith("arm64")) return "arm64";
		if (abi.startsWith("arm")) return "arm";
		return abi.startsWith("mips") ? "mips" : abi;
	}

	/** The highest CPU clock from cpufreq, e.g. "1800 MHz"; "" where the machine has none. */
	public static String getCPUMaxMhz() {
		// The file gives kHz, so 1800000 becomes "1800 MHz". An unreadable file gives "", which
		// fails to parse and so yields "".
		String khz = read("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").trim();
		try {
			return Long.parseLong(khz) / 1000 + " MHz";
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static String getCPUBogoMIPS() {
		String info = read("/proc/cpuinfo");
		String v = cpuinfoValue(info, "BogoMIPS");
		return v.length() > 0 ? v : cpuinfoValue(info, "bogomips");
	}

	private static String read(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)));
		} catch (Exception e) {
			return "";
		}
	}

	private static String cpuinfoValue(String info, String key) {
		for (String line : info.split("\n")) {
			int c = line.indexOf(':');
			// A line with no colon or a colon at index 0 is skipped; the key part is trimmed, so
			// "model name\t: X" yields "X".
			if (c > 0 && line.substring(0, c).trim().equals(key)) return line.substring(c + 1).trim();
		}
		return "";
	}

	/** A /proc/meminfo figure in bytes (the file gives kB), 0 when it is absent. */
	private static long meminfo(String key) {
		return RSDos.ParseLongValue(read("/proc/meminfo"), key) * 1024;
	}

	public static long getSystemMemoryFree() {
		long available = meminfo("MemAvailable:");
		// Where MemAvailable is missing or 0, the MemFree figure is used.
		return available > 0 ? available : meminfo("MemFree:");
	}

	public static long getSystemMemoryTotal() { return meminfo("MemTotal:"); }

	public static long getSWAPMemoryTotal() { return meminfo("SwapTotal:"); }

	public static long getSWAPMemoryFree() { return meminfo("SwapFree:"); }

	public static long getTotalInternalMemorySize() { return BA.applicationContext.getFilesDir().getTotalSpace(); }

	public static long getAvailableInternalMemorySize() { return BA.applicationContext.getFilesDir().getUsableSpace(); }

	/** Bytes as text in units of 1024, e.g. 1536 gives "1.5 KB". */
	public static String SizeToHumanReadable(long Size) {
		if (Size < 1024) return Size + " B";
		String[] units = {"KB", "MB", "GB", "TB", "PB"};
		double v = Size / 1024.0;
		int u = 0;
		// Divides until the value is below 1024 or the unit is PB: 5,000,000 bytes is 4882.8 KB,
		// then 4.8 MB.
		while (v >= 1024 && u < units.length - 1) {
			v /= 1024;
			u++;
		}
		return String.format(Locale.US, "%.1f %s", v, units[u]);
	}
}

/*
 * Checks dlist's drive scan and list against a separate reading of /proc/mounts on the machine
 * running the tests, with the same filters applied here. Both tests start main first so its
 * activityBA exists.
 */
package com.dorravia.meminfo;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import anywheresoftware.b4a.objects.ListViewWrapper;

import com.dorravia.utils.RSDos;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** dlist on this machine's /proc/mounts. */
public class DlistTest extends AppTestCase {
	/** The writable storage mounts that the scan's rules keep, read here on their own. */
	private static ArrayList<String> expectedMounts() {
		ArrayList<String> r = new ArrayList<>();
		for (String line : RSDos.StringFromFile("/proc/mounts").split("\n")) {
			String[] f = line.split(" ");
			String mount = f[1];
			// /proc/mounts fields are device, mount point, type and options; padding the options
			// catches ro as the first option, e.g. "ro,relatime" becomes " ro,relatime,".
			if (!f[2].matches("f2fs|ext4|vfat|exfat") || (" " + f[3] + ",").contains(" ro,") || f[3].contains(",ro,"))
				continue;
			// An ext4 mount needs at least 1024 × 256000 = 262,144,000 bytes free to be kept.
			if (f[2].equals("ext4") && RSDos.DiskFree(mount) < 1024 * 256000 || mount.startsWith("/system") || mount.startsWith("/dev")
					|| mount.matches(".*(/firmware|/asec|/secure|/obb).*") || mount.startsWith("/data/var") || RSDos.DiskSize(mount) <= 0)
				continue;
			r.add(mount);
		}
		return r;
	}

	@Test
	public void scanFindsTheWritableStorageMounts() throws Exception {
		startMain();
		ArrayList<String> expected = expectedMounts();
		long n = dlist._scanmounteddrives(m.activityBA);
		assertEquals(expected.size(), n);
		// _drives is filled from index 1, so entry i matches expected entry i − 1.
		for (int i = 1; i <= n; i++) {
			assertEquals(expected.get(i - 1), dlist._drives[i].mountpoint);
			assertEquals(RSDos.DiskSize(expected.get(i - 1)), dlist._drives[i].DiskSize);
		}
	}

	private static ListViewWrapper list() {
		ListViewWrapper l = new ListViewWrapper();
		l.setObject(new ListView(RuntimeEnvironment.getApplication()));
		return l;
	}

	@Test
	public void listHidesDrivesWithoutRoom() throws Exception {
		startMain();
		ListViewWrapper all = list();
		// A bound of 0 keeps every drive, and Long.MAX_VALUE keeps none.
		dlist._addDrivesToList(m.activityBA, all, false, 0, 1);
		assertEquals(expectedMounts().size(), all.getObject().getAdapter().getCount());
		ListViewWrapper none = list();
		dlist._addDrivesToList(m.activityBA, none, false, Long.MAX_VALUE, 1);
		if (expectedMounts().isEmpty()) // no drive at all: the external root stands in
			assertEquals(android.os.Environment.getExternalStorageDirectory().toString(), none.getObject().getAdapter().getItem(0));
		else
			assertEquals(null, none.getObject().getAdapter());
	}
}

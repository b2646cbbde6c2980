/*
 * Runs RSDos against the real host: its natives are checked against df and the file system, plain
 * and root commands against real processes (the root checks expect uid 0), and mount, drive and
 * process helpers against /proc, /sys, findmnt and blkid. Clipboard and toast go through
 * Robolectric shadows. ProcessTimeout is static and outlives a test, so every test sets it before
 * running commands. One shared RSDos instance serves the instance methods.
 */
package com.dorravia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** RSDos: commands, the root tunnel, the natives, files, mounts, processes, clipboard and toast. */
public class RSDosTest extends LibTestCase {
	private final RSDos dos = new RSDos();

	@Test
	public void nativesGiveTheMachinesFigures() throws Exception {
		File dir = Files.createTempDirectory("rsdos").toFile();
		String[] df = sh("df -B1 --output=size,avail " + dir).split("\n")[1].trim().split("\\s+");
		assertEquals(Long.parseLong(df[0]), RSDos.DiskSize(dir.getPath()));
		// Free space may change between df and the native call, so it gets a 64 MiB tolerance; the
		// total size must match exactly.
		assertEquals(Long.parseLong(df[1]), RSDos.DiskFree(dir.getPath()), 64 * 1024 * 1024);
		File f = new File(dir, "data.txt");
		Files.write(f.toPath(), "twelve bytes".getBytes());
		// 0640 is octal, owner read-write and group read, which FILESTAT must render as -rw-r-----
		// and give back in the low nine ModeBits.
		assertEquals(0, RSDos.Chmod(f.getPath(), 0640));
		RSDos.RSStatInfo st = RSDos.FILESTAT(f.getPath());
		assertEquals(12, st.Size);
		assertTrue(st.IsFile && !st.IsDir && !st.IsLink);
		assertEquals("-rw-r-----", st.Mode);
		assertEquals(0640, st.ModeBits & 0777);
		// The modification time is expected at whole-second precision: 5123 ms since the epoch
		// must come back as 5000.
		assertEquals(f.lastModified() / 1000 * 1000, st.getmsecModificationTime());
		assertTrue(RSDos.FILESTAT(dir.getPath()).IsDir);
		assertEquals(12, RSDos.FileSize(f.getPath()));
		assertTrue(RSDos.FileExist(f.getPath()));
		assertFalse(RSDos.FileExist(dir + "/missing"));
		// An odd value set first lets the check after the call show whether the FileSize fallback
		// leaves ProcessTimeout untouched; a missing file's size must be 0, not an error.
		RSDos.ProcessTimeout = 7;
		assertEquals(0, RSDos.FileSize(dir + "/missing"));
		assertEquals(7, RSDos.ProcessTimeout); // the root stat's own timeout is put back
		// A relative path is expected to give 0 rather than a size.
		assertEquals(0, RSDos.DiskSize("relative/path"));
		sh("rm -rf " + dir);
	}

	@Test
	public void runGivesOutputErrorAndExitCode() {
		RSDos.RSDosContext c = new RSDos.RSDosContext();
		RSDos.ProcessTimeout = 10;
		// The script writes to both streams and exits 3, so stdout, stderr and the exit status
		// must land in separate context fields; an args array is passed as the command's
		// arguments.
		RSDos.Run("echo out; echo err >&2; exit 3", null, c);
		assertEquals("out", c.Output.trim());
		assertEquals("err", c.Error.trim());
		assertEquals(3, c.ExitCode);
		RSDos.Run("echo", new String[] {"a", "b"}, c);
		assertEquals("a b", c.Output.trim());
	}

	@Test
	public void runStopsAtTheTimeout() {
		RSDos.RSDosContext c = new RSDos.RSDosContext();
		RSDos.ProcessTimeout = 1;
		long t = System.currentTimeMillis();
		// With a 1-second limit, a 20-second sleep must be cut off in under 10 s and report a
		// nonzero exit code.
		RSDos.Run("sleep 20", null, c);
		assertTrue(System.currentTimeMillis() - t < 10000);
		assertTrue(c.ExitCode != 0);
		// a root command whose lines go to an event
		RSDos.ProcessSetEventName(ba, Caller.class, "cmd_line");
		RSDos.ProcessTimeout = 1;
		t = System.currentTimeMillis();
		// The same limit must hold for RunAsRoot while an event name is set; this test leaves the
		// name set, unlike processEventGetsEachLine, which clears it.
		RSDos.RunAsRoot("sleep 20", null, c);
		assertTrue(System.currentTimeMillis() - t < 10000);
	}

	@Test
	public void rootCommandsRunAsRoot() {
		RSDos.RSDosContext c = new RSDos.RSDosContext();
		RSDos.ProcessTimeout = 10;
		RSDos.RunAsRoot("id -u", null, c);
		assertEquals("0", c.Output.trim());
		// RunAsRoot2 takes one script string and no args, and must still report stdout and the
		// script's own exit code 4.
		RSDos.RunAsRoot2("echo two; exit 4", c);
		assertEquals("two", c.Output.trim());
		assertEquals(4, c.ExitCode);
	}

	@Test
	public void processEventGetsEachLine() {
		RSDos.ProcessSetEventName(ba, Caller.class, "cmd_line");
		RSDos.ProcessTimeout = 10;
		RSDos.Run("echo first; echo second; echo bad >&2", null, new RSDos.RSDosContext());
		// Three lines are written, so the wait ends at three events; the name is cleared
		// afterwards so later commands raise nothing.
		waitFor(() -> events("cmd_line").size() >= 3);
		RSDos.ProcessSetEventName(null, null, null);
		// each stdout event carries the text so far, stderr goes as the second argument
		String out = "", err = "";
		for (Object[] e : events("cmd_line")) {
			assertTrue(((String) e[1]).isEmpty() || ((String) e[1]).startsWith(out));
			// An empty stdout argument marks a stderr event, and the running text keeps its last
			// value: after first and second it stays first\nsecond\n when bad arrives.
			out = e[1].toString().isEmpty() ? out : (String) e[1];
			err += e[2];
		}
		assertEquals("first\nsecond\n", out);
		assertEquals("bad\n", err);
	}

	@Test
	public void tunnelReportsRootAccess() {
		// The tunnel reports through raised events; the test waits for root_access, requires that
		// no root_error was raised, runs a command through the tunnel and closes it so later tests
		// start without one.
		dos.OpenTunnel(ba, Caller.class);
		waitFor(() -> !events("root_access").isEmpty());
		assertTrue(events("root_error").isEmpty());
		assertTrue(RSDos.DeviceRootUsable());
		RSDos.RSDosContext c = new RSDos.RSDosContext();
		RSDos.RunAsRoot("echo", new String[] {"through", "tunnel"}, c);
		assertEquals("through tunnel", c.Output.trim());
		dos.CloseTunnel();
	}

	@Test
	public void fileToolsReadWriteCopyAndDelete() throws Exception {
		File dir = Files.createTempDirectory("rsdos").toFile();
		String f = dir + "/a.txt";
		// StringToFile answers 0 on success; StringFromFile drops the final newline, and the array
		// and list readers give one element per line, two here.
		assertEquals(0, RSDos.StringToFile("line1\nline2\n", f));
		assertEquals("line1\nline2", RSDos.StringFromFile(f));
		assertArrayEquals(new String[] {"line1", "line2"}, RSDos.StringArrayFromFile(f));
		assertEquals(2, RSDos.ListFromFile(f).getSize());
		dos.FileCopy(f, dir + "/b.txt");
		assertEquals("line1\nline2", RSDos.StringFromFile(dir + "/b.txt"));
		// ChmodAsRoot takes the mode as an octal string, so "600" must show as ModeBits 0600.
		assertEquals(0, dos.ChmodAsRoot(dir + "/b.txt", "600"));
		assertEquals(0600, RSDos.FILESTAT(dir + "/b.txt").ModeBits & 0777);
		assertEquals(0, RSDos.DeleteFile(dir + "/b.txt"));
		assertFalse(new File(dir, "b.txt").exists());
		// A second delete of the same file answers -1.
		assertEquals(-1, RSDos.DeleteFile(dir + "/b.txt"));
		assertTrue(RSDos.CreateAllDirs(dir + "/x/y"));
		assertTrue(RSDos.IsDir(dir + "/x/y"));
		// A path with a trailing slash must still remove x and everything under it.
		assertTrue(dos.RemoveDirRecursive(dir + "/x/", false));
		assertFalse(new File(dir, "x").exists());
		// A sibling whose name starts with dir's guards against a prefix match: removing dir must
		// leave dir-kept standing, which the final delete proves.
		File sibling = new File(dir + "-kept");
		sibling.mkdir();
		assertTrue(dos.RemoveDirRecursive(dir.getPath(), false));
		assertFalse(dir.exists());
		assertTrue(sibling.delete());
	}

	@Test
	public void parseHelpers() {
		// Words are counted from 1 and repeated spaces are skipped, so word 2 of "a  b c" is b; a
		// word past the end gives an empty string.
		assertEquals("b", RSDos.ParseLineArgs("a  b c", 2));
		assertEquals("", RSDos.ParseLineArgs("a b", 3));
		// The key may sit on any line; the number after it is read (2048 here), and an absent key
		// gives 0.
		assertEquals(2048, RSDos.ParseLongValue("MemFree: 1\nMemTotal:   2048 kB", "MemTotal:"));
		assertEquals(0, RSDos.ParseLongValue("MemFree: 1", "MemTotal:"));
		// PathPart is expected to give the parent of an existing path but the whole path back when
		// nothing exists there.
		assertEquals("/proc", RSDos.PathPart("/proc/version"));
		assertEquals("/no/such/file", RSDos.PathPart("/no/such/file"));
		assertEquals("c.txt", dos.FilePart("/a/b/c.txt"));
	}

	@Test
	public void mountsAndDrives() throws Exception {
		String mounts = RSDos.StringFromFile("/proc/mounts");
		// Mount must answer the contents of /proc/mounts whichever flag it is given.
		assertEquals(mounts.trim(), RSDos.Mount(true).trim());
		assertEquals(mounts.trim(), RSDos.Mount(false).trim());
		assertEquals("proc", dos.FilesystemfromMountPoint("/proc/version"));
		assertTrue(dos.IsMounted("/proc"));
		assertFalse(dos.IsMounted("/tmp/no-such-dir"));
		// findmnt names the device behind /, and FindMountAllItems must list / among that device's
		// mount points.
		String root = sh("findmnt -n -o SOURCE /").trim();
		assertTrue(dos.FindMountAllItems(root, "").IndexOf("/") >= 0);
		RSDos.RSDriveInfo di = new RSDos.RSDriveInfo();
		// The dev file holds the device's major:minor pair, which is what getDriveInfo is given.
		String dev = RSDos.StringFromFile("/sys/class/block/" + new File(root).getName() + "/dev").trim();
		// sysfs gives the name and size; the partition table is read from Android's /dev/block/<name>,
		// which this machine lacks, so that step answers -1
		assertEquals(-1, di.getDriveInfo(dev, true));
		assertEquals(new File(root).getName(), di.DevName);
		// sysfs sizes count 512-byte sectors, so the byte size is the size file's number times
		// 512.
		assertEquals(Long.parseLong(RSDos.StringFromFile("/sys/class/block/" + di.DevName + "/size").trim()) * 512, di.DiskSize);
		File img = File.createTempFile("ext3", ".img"); // blkid gives ext3 a SEC_TYPE before its TYPE
		sh("dd if=/dev/zero of=" + img + " bs=1M count=4 && mkfs.ext3 -q -F " + img);
		// The cached lookup with true must agree with the direct one.
		assertEquals("ext3", dos.FormatedFilesystem(img.getPath()));
		assertEquals("ext3", dos.FormatedFilesystemCache(img.getPath(), true));
		img.delete();
	}

	@Test
	public void processesAreListedAndFound() throws Exception {
		assertTrue(String.join("\n", dos.getTaskList()).contains("PID"));
		// A real sleep process gives a known pid that PIDsOf must include; it is destroyed
		// afterwards so it does not linger for 300 s.
		Process p = new ProcessBuilder("sleep", "300").start();
		assertTrue(String.join(" ", dos.PIDsOf("sleep")).contains(String.valueOf(p.pid())));
		p.destroy();
	}

	@Test
	public void clipboardAndToast() {
		dos.ClipboardSetText("label", "copied text");
		ClipboardManager c = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The text must become the primary clip's first item, and ClipboardGetText must read the
		// same text back.
		assertEquals("copied text", c.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("copied text", dos.ClipboardGetText());
		// true selects the long toast duration.
		dos.ToastMessageShow("hello", true);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}

/*
 * Base for the utils tests. Before each test it builds a real Activity and a BA whose subs come
 * from Caller, so library code that raises an event by name lands in one of Caller's static
 * methods. Each of those methods appends its name and arguments to the shared events list. Tests
 * read the list through events(sub) and advance the main looper with waitFor, while sh runs host
 * shell commands for setup and cleanup.
 */
package com.dorravia.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import anywheresoftware.b4a.BA;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A B4A caller of the library: a module whose subs record the events they get. */
@RunWith(RobolectricTestRunner.class)
public abstract class LibTestCase {
	/**
	 * Static because the subs are static methods, and synchronized because events can be raised
	 * from background threads. It is cleared before every test.
	 */
	protected static final List<Object[]> events = java.util.Collections.synchronizedList(new ArrayList<>());
	protected BA ba;
	protected Activity activity;

	/** The caller's module: every sub records its name and arguments. */
	public static class Caller {
		static void got(String sub, Object... args) {
			// Slot 0 holds the sub name without its leading underscore, and the arguments follow,
			// so e[1] is the first argument.
			Object[] e = new Object[args.length + 1];
			e[0] = sub;
			System.arraycopy(args, 0, e, 1, args.length);
			events.add(e);
		}
		public static void _cmd_line(String out, String err) { got("cmd_line", out, err); }
		public static void _root_access() { got("root_access"); }
		public static void _root_error() { got("root_error"); }
		public static void _swap_progress(int p) { got("swap_progress", p); }
		public static void _swap_finish(int code) { got("swap_finish", code); }
		public static void _swap_update() { got("swap_update"); }
		public static void _dlg_answer(int button) { got("dlg_answer", button); }
		static RSDialogFile fileDialog;
		/** Reads the file dialog's selection, as a caller's event sub would. */
		public static void _file_ok(int button) { got("file_ok", fileDialog.getSelectedFile()); }
		public static void _zip_progress(String name) { got("zip_progress", name); }
		static String zipFile;
		/** Opens the archive at once, as a caller's finish sub would: its entries, or why it can't. */
		public static void _zip_finish() {
			// The finish event records either the archive's entry names or, if the archive can't
			// be opened, the exception's message.
			try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zipFile)) {
				List<String> names = new ArrayList<>();
				z.stream().forEach(e -> names.add(e.getName()));
				got("zip_finish", names);
			} catch (Exception e) {
				got("zip_finish", e.getMessage());
			}
		}
		public static void _zip_error(String e) { got("zip_error", e); }
		public static void _dl_progress(int p) { got("dl_progress", p); }
		/**
		 * Records true only when the sub runs on the main looper's thread.
		 */
		public static void _dl_complete() { got("dl_complete", android.os.Looper.myLooper() == android.os.Looper.getMainLooper()); }
		public static void _dl_error(String e) { got("dl_error", e); }
		public static void _bc_onreceive(anywheresoftware.b4a.objects.IntentWrapper i) { got("bc_onreceive", i.getObject()); }
		public static void _watch_changed(boolean self) { got("watch_changed", self); }
		public static void _light_change(float lux) { got("light_change", lux); }
		public static void _prox_near(boolean near) { got("prox_near", near); }
		public static void _grav_moved(float x, float y, float z) { got("grav_moved", x, y, z); }
		public static void _tm_tick() { got("tm_tick"); }
	}

	@Before
	public void caller() {
		events.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ba = new BA(activity, null, null, "", "");
		ba.loadHtSubs(Caller.class);
		new RSDos(); // a caller's first RSDos looks for busybox; without it commands come from the PATH
	}

	protected static List<Object[]> events(String sub) {
		List<Object[]> r = new ArrayList<>();
		// Iterates a copy, so background threads adding events can't disturb the loop.
		for (Object[] e : new ArrayList<>(events))
			if (e[0].equals(sub))
				r.add(e);
		return r;
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 60 s. */
	public static void waitFor(BooleanSupplier condition) {
		// 60 s of wall time. Each round moves the looper clock 50 ms and sleeps 20 ms of real
		// time, so background threads also make progress.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A shell command's output, run on this machine. */
	public static String sh(String command) throws Exception {
		// stderr is merged into stdout, and the output is read to the end before waitFor, so a
		// full pipe can't stall the process. The exit code is never checked.
		Process p = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
		StringBuilder b = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String l; (l = r.readLine()) != null;)
				b.append(l).append('\n');
		}
		p.waitFor();
		return b.toString();
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}

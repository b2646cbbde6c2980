/* Stand-in for the B4A runtime (anywheresoftware.b4a.keywords.Common): the language's keywords,
 * written from the project's callers. */
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.reflect.Field;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	/**
	 * Stays 1 unless code assigns it, so DipToCurrent(10) gives 10 here; in B4A, Density is the
	 * device's display scale, such as 2 on a 320 dpi screen.
	 */
	public static float Density = 1;
	public static final File File = new File();

	public static int DipToCurrent(int length) {
		return (int) (Density * length);
	}

	public static int PerXToCurrent(float percentage, BA ba) {
		int w = ba.vg != null && ba.vg.getWidth() > 0 ? ba.vg.getWidth() : ba.context.getResources().getDisplayMetrics().widthPixels;
		return (int) (percentage / 100 * w);
	}

	public static long Round(double number) {
		return Math.round(number);
	}

	public static void Sleep(int milliseconds) {
		try {
			// This blocks the calling thread for the whole time, so on the main thread the UI
			// freezes; B4A's Sleep instead returns to the message queue and resumes the sub later.
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void LogImpl(String id, String message, int color) {
		BA.Log(message);
	}

	public static Exception LastException(BA ba) {
		return BA.getLastException();
	}

	public static void ToastMessageShow(CharSequence message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws java.io.IOException {
		CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
		if (dir.equals(File.getDirAssets())) {
			java.io.InputStream in = BA.applicationContext.getAssets().open(fileName);
			b.Initialize3(BitmapFactory.decodeStream(in));
			in.close();
		} else
			b.Initialize3(BitmapFactory.decodeFile(new java.io.File(dir, fileName).getPath()));
		return b;
	}

	/** The module's class: a Class, an object of the module, or the caller's own for "" / null. */
	private static Class<?> module(Object component) {
		if (component instanceof Class)
			return (Class<?>) component;
		if (component == null || "".equals(component))
			return null;
		return component.getClass();
	}

	/** The process BA of that module, or ba when it has none. */
	private static BA target(BA ba, Object component) {
		Class<?> c = module(component);
		if (c != null) {
			try {
				Object p = c.getField("processBA").get(null);
				if (p instanceof BA)
					return (BA) p;
			} catch (Exception e) {
			}
		}
		return ba;
	}

	public static Object CallSubNew(BA ba, Object component, String sub) {
		return sub.length() == 0 ? null : target(ba, component).raiseEvent2(null, true, sub, false);
	}

	private static void callDelayed(BA ba, Object component, final String sub, final Object... args) {
		if (sub.length() == 0)
			return;
		// The call is only posted to the main handler and never starts the target module, unlike
		// B4A's CallSubDelayed, which first starts a paused activity or a stopped service.
		final BA t = target(ba, component);
		BA.handler.post(new Runnable() {
			public void run() { t.raiseEvent2(null, true, sub, false, args); }
		});
	}

	public static void CallSubDelayed(BA ba, Object component, String sub) {
		callDelayed(ba, component, sub);
	}

	public static void CallSubDelayed2(BA ba, Object component, String sub, Object argument) {
		callDelayed(ba, component, sub, argument);
	}

	public static void CallSubDelayed3(BA ba, Object component, String sub, Object argument1, Object argument2) {
		callDelayed(ba, component, sub, argument1, argument2);
	}

	/** The next raise of event resumes rs with the event's arguments. */
	public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
		ba.waitFor(event, rs);
	}

	/** Dispatches the main looper's messages that are due, and returns when none is; never blocks. */
	public static void DoEvents() {
		Looper main = Looper.getMainLooper();
		if (Looper.myLooper() != main)
			return;
		try {
			MessageQueue q = main.getQueue();
			Field head = MessageQueue.class.getDeclaredField("mMessages");
			Field next = Message.class.getDeclaredField("next");
			Field when = Message.class.getDeclaredField("when");
			head.setAccessible(true);
			next.setAccessible(true);
			when.setAccessible(true);
			while (true) {
				Message m;
				synchronized (q) {
					// a sync barrier (no target) holds back no due message here: the clock may stand still
					Message prev = null;
					m = (Message) head.get(q);
					while (m != null && m.getTarget() == null) {
						prev = m;
						m = (Message) next.get(m);
					}
					if (m == null || when.getLong(m) > SystemClock.uptimeMillis())
						return;
					if (prev == null)
						head.set(q, next.get(m));
					else
						next.set(prev, next.get(m));
					next.set(m, null);
				}
				m.getTarget().dispatchMessage(m);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A modal box with an OK button: returns when it is closed. */
	public static void Msgbox(CharSequence message, CharSequence title, BA ba) {
		AlertDialog d = new AlertDialog.Builder(ba.activity).setMessage(message).setTitle(title)
				.setPositiveButton("OK", null).create();
		d.show();
		Msgbox.open.add(d);
		while (d.isShowing())
			DoEvents();
		Msgbox.open.remove(d);
	}

	private static Class<?> componentClass(BA ba, Object component) {
		Class<?> c = module(component);
		return c != null ? c : ba.sharedProcessBA.module;
	}

	public static void StartActivity(BA ba, Object activity) {
		Intent i = activity instanceof Intent ? (Intent) activity : new Intent(ba.context, componentClass(ba, activity));
		if (!(ba.context instanceof Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ba.context.startActivity(i);
	}

	/** An alarm that starts the service at time (DateTime ticks). */
	public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) {
		Intent i = new Intent(ba.context, componentClass(ba, service));
		PendingIntent p = PendingIntent.getService(ba.context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ba.context.getSystemService(Context.ALARM_SERVICE);
		am.set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, p);
	}

	public static void StopService(BA ba, Object service) {
		Class<?> c = componentClass(ba, service);
		ba.context.stopService(new Intent(ba.context, c));
		PendingIntent p = PendingIntent.getService(ba.context, 1, new Intent(ba.context, c), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (p != null)
			((AlarmManager) ba.context.getSystemService(Context.ALARM_SERVICE)).cancel(p);
	}

	/** True when the module is not running (its mostCurrent is empty). */
	public static boolean IsPaused(BA ba, Object component) {
		try {
			return componentClass(ba, component).getField("mostCurrent").get(null) == null;
		} catch (ReflectiveOperationException e) {
			return true;
		}
	}

	public static void ExitApplication() {
		Activity a = BA.lastActivity.get();
		if (a != null)
			a.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

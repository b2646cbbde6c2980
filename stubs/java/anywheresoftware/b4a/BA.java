/* Stand-in for the B4A runtime (anywheresoftware.b4a.BA): the process and activity BA, subs found
 * by name and raised, written from the project's callers. */
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BA {
	public static Application applicationContext;
	public static String packageName;
	public static final Handler handler = new Handler(Looper.getMainLooper());
	public static final Locale cul = Locale.US;
	public static WeakReference<Activity> lastActivity = new WeakReference<Activity>(null);
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static Exception lastException;

	public final Context context;
	public final Activity activity;
	public final BALayout vg;
	public final BA processBA;
	public final SharedProcessBA sharedProcessBA;
	/** the module's subs by lower-case name without "_", shared by its process and activity BA */
	public final HashMap<String, Method> htSubs;

	public static class SharedProcessBA {
		public WeakReference<BA> activityBA;
		public Object sender;
		boolean paused;
		public Class<?> module;
		final HashMap<String, Method> htSubs = new HashMap<String, Method>();
		final HashMap<String, ResumableSub> waiting = new HashMap<String, ResumableSub>();
	}

	public abstract static class ResumableSub {
		public int state;
		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
	public @interface ShortName { String value(); }
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Hide { }
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ActivityObject { }
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Author { String value(); }
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Version { float value(); }

	/** processBA null: a process BA of its own; else an activity BA sharing processBA's subs. */
	public BA(Context context, BALayout vg, BA processBA, String notUsed, String notUsed2) {
		this.context = context;
		this.vg = vg;
		this.activity = context instanceof Activity ? (Activity) context : null;
		this.processBA = processBA;
		this.sharedProcessBA = processBA == null ? new SharedProcessBA() : processBA.sharedProcessBA;
		this.htSubs = sharedProcessBA.htSubs;
		applicationContext = (Application) context.getApplicationContext();
		packageName = context.getPackageName();
		anywheresoftware.b4a.keywords.Common.Density = context.getResources().getDisplayMetrics().density;
		if (activity != null)
			lastActivity = new WeakReference<Activity>(activity);
	}

	public void loadHtSubs(Class<?> cls) {
		sharedProcessBA.module = cls;
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().startsWith("_") && Modifier.isStatic(m.getModifiers()))
				htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
		}
	}

	public boolean subExists(String sub) {
		return htSubs.containsKey(sub.toLowerCase(cul));
	}

	public String getClassNameWithoutPackage() {
		return sharedProcessBA.module == null ? "" : sharedProcessBA.module.getSimpleName();
	}

	public boolean runHook(String hook, Object target, Object[] args) {
		return false;
	}

	public void setActivityPaused(boolean paused) {
		sharedProcessBA.paused = paused;
	}

	public boolean isActivityPaused() {
		return sharedProcessBA.paused;
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, true, event, false, params);
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
		if (!allowDuringPause && isActivityPaused())
			return null;
		String name = event.toLowerCase(cul);
		ResumableSub rs = sharedProcessBA.waiting.remove(name);
		Object old = sharedProcessBA.sender;
		sharedProcessBA.sender = sender;
		try {
			if (rs != null) {
				rs.resume(this, params);
				return null;
			}
			Method m = htSubs.get(name);
			if (m == null) {
				if (throwErrorIfMissing)
					throw new RuntimeException("Sub " + event + " was not found.");
				return null;
			}
			return m.invoke(null, params == null ? new Object[0] : params);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			sharedProcessBA.sender = old;
		}
	}

	public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
		handler.post(new Runnable() {
			public void run() { raiseEvent(sender, event, params); }
		});
	}

	/**
	 * This stub ignores container, taskId and throwErrorIfMissing and always posts to the main
	 * looper, where a missing sub just gives null; the B4A runtime also hands such events to the
	 * UI thread.
	 */
	public void raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event, boolean throwErrorIfMissing, Object[] params) {
		raiseEventFromUI(sender, event, params);
	}

	public void waitFor(String event, ResumableSub rs) {
		sharedProcessBA.waiting.put(event.toLowerCase(cul), rs);
	}

	/**
	 * Empty in this stub, so results are dropped; the B4A runtime passes them to the listener
	 * registered when the activity was started for a result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void submitRunnable(Runnable r, Object container, int taskId) {
		pool.execute(r);
	}

	public static void runAsync(final BA ba, final Object sender, final String event, final Object[] errorResult, final Callable<Object[]> callable) {
		pool.execute(new Runnable() {
			public void run() {
				Object[] r;
				try {
					r = callable.call();
				} catch (Exception e) {
					setLastException(e);
					r = errorResult;
				}
				ba.raiseEventFromUI(sender, event, r);
			}
		});
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void setLastException(Exception e) {
		lastException = e;
	}

	public static Exception getLastException() {
		return lastException == null ? new Exception("") : lastException;
	}

	public static void Log(String msg) {
		Log.i("B4A", String.valueOf(msg));
	}

	public static void LogError(String msg) {
		Log.e("B4A", String.valueOf(msg));
	}

	public static void LogInfo(String msg) {
		Log.i("B4A", String.valueOf(msg));
	}

	public static CharSequence ObjectToCharSequence(Object o) {
		return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static String NumberToString(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
	}

	public static String NumberToString(long l) {
		return Long.toString(l);
	}

	public static String TypeToString(Object o, boolean isB4XObject) {
		return "[" + o.getClass().getSimpleName() + "]";
	}

	public static int switchObjectToInt(Object test, Object... values) {
		for (int i = 0; i < values.length; i++) {
			if (test instanceof Number && values[i] instanceof Number
					? ((Number) test).doubleValue() == ((Number) values[i]).doubleValue() : test.equals(values[i]))
				return i;
		}
		return -1;
	}

	public static <T extends Enum<T>> T getEnumFromString(Class<T> cls, String name) {
		return Enum.valueOf(cls, name);
	}

	/** Where the app hides a string: nothing is decoded, the bytes come back as they are. */
	public static String __b(byte[] b, int key) {
		return new String(b);
	}
}

/*
 * A service that hands its lifecycle to subs by name through a process-wide BA: create raises
 * service_create, each start raises service_start with the intent wrapped, and destroy raises
 * service_destroy and clears mostCurrent. _service_start flags the swap test for evaluation,
 * queues main's update_ide and calls StopService.
 */
package com.dorravia.meminfo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;

public class counter extends Service {
	public static counter mostCurrent;
	public static BA processBA;

	public static Class<?> getObject() {
		return counter.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mostCurrent = this;
		// The BA and its sub table are built once per process; later creates reuse them.
		if (processBA == null) {
			processBA = new BA(this, null, null, "", "");
			processBA.loadHtSubs(this.getClass());
		}
		main.initializeProcessGlobals();
		BA.LogInfo("** Service (counter) Create **");
		processBA.raiseEvent(null, "service_create");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BA.LogInfo("** Service (counter) Start **");
		IntentWrapper iw = new IntentWrapper();
		iw.setObject(intent);
		processBA.raiseEvent(null, "service_start", iw);
		// START_NOT_STICKY: if the system kills the process, the service is not restarted on its
		// own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BA.LogInfo("** Service (counter) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
		mostCurrent = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
public Common __c = null;
public main mainModule = null;
public utils utilsModule = null;
public dlist dlistModule = null;
public drive driveModule = null;
public static String  _process_globals() throws Exception{
return "";
}
public static String  _service_create() throws Exception{
return "";
}
// the test's time is up: evaluate it the way the result button does, then stop
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
utils._swaperror = true;
// The call is queued, not made here, so update_ide runs in main after this sub has returned.
Common.CallSubDelayed(processBA,main.getObject(),"update_ide");
Common.StopService(processBA,"");
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
}

/*
 * An activity that lists drives for the test's swap file and hands the pick back to main through
 * static fields. onCreate builds the process-wide BA once, wraps a fresh BALayout in a
 * per-activity BA, and raises activity_create, which loads the driveselector layout and fills
 * listview1. A tap stores the path, sets main's flags and finishes.
 */
package com.dorravia.meminfo;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ListViewWrapper;

import java.lang.ref.WeakReference;

public class drive extends Activity implements B4AActivity{
	public static drive mostCurrent;
	public static BA processBA;
	BA activityBA;
	ActivityWrapper _activity;
	BALayout layout;

	@Override
	public void addMenuItem(B4AMenuItem item) {
	}

    public static Class<?> getObject() {
		return drive.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "", "");
			processBA.loadHtSubs(this.getClass());
		}
		layout = new BALayout(this);
		setContentView(layout);
		activityBA = new BA(this, layout, processBA, "", "");
		// Held weakly so the process-wide BA does not keep a destroyed activity alive.
		processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
		_activity = new ActivityWrapper(activityBA, "activity");
		main.initializeProcessGlobals();
		BA.LogInfo("** Activity (drive) Create **");
		processBA.raiseEvent2(null, true, "activity_create", false, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		mostCurrent = this;
		// mostCurrent is set on resume and cleared on pause, so static subs reach this activity
		// only while it is in front.
		processBA.setActivityPaused(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		processBA.setActivityPaused(true);
		mostCurrent = null;
	}
public Common __c = null;
public ListViewWrapper _listview1 = null;
public main mainModule = null;
public utils utilsModule = null;
public counter counterModule = null;
public dlist dlistModule = null;
public static String  _process_globals() throws Exception{
return "";
}
// drives with room for the test's swap file, with short labels
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("driveselector",mostCurrent.activityBA);
// The minimum free space is in bytes; with the default _swapsizemb of 20 it is 20 × 1024 × 1024 =
// 20,971,520. Because _swapsizemb is a long, the product cannot overflow int.
dlist._addDrivesToList(mostCurrent.activityBA,mostCurrent._listview1,false,utils._swapsizemb*1024*1024,1);
return "";
}
// the chosen drive takes the test's swap file; main starts the test when it resumes
public static String  _listview1_itemclick(int _position,Object _value) throws Exception{
utils._swappath = BA.ObjectToString(_value);
main.swapActive = true;
main.resumePending = true;
mostCurrent._activity.Finish();
return "";
}
}

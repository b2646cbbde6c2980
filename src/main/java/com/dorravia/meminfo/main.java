/*
 * Runs the main screen of a memory and storage monitor that can also try out a temporary swap file
 * on a rooted device. The Activity lifecycle methods near the top pass each event to the
 * process-wide BA object, which calls the underscore-named static subs below by event name. Screen
 * setup waits for the first layout, runs the process globals once and the per-screen globals, and
 * then raises activity_create and activity_resume. A timer drives _update_ide, which fills five
 * progress bars and labels with RAM, storage and swap figures and decides the swap test result.
 * The test is a chain of events, from _startswaptest through the swapfile creation events to
 * _starttester_cont2, and they share the testRunning, swapActive and testState fields and the
 * flags held in utils.
 */
package com.dorravia.meminfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ProgressBarWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.drawable.GradientDrawable;
import anywheresoftware.b4a.objects.drawable.StateListDrawable;
import anywheresoftware.b4a.objects.streams.File;

import com.dorravia.utils.Display;
import com.dorravia.utils.RSDialog;
import com.dorravia.utils.RSDos;
import com.dorravia.utils.RSProgressDialog;
import com.dorravia.utils.RSactions;
import com.dorravia.utils.ResourceReader;
import com.dorravia.utils.Swapdirect;
import com.dorravia.utils.SysInfo;
import com.dorravia.utils.playstore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity{
	/**
	 * The instance that is currently resumed or being created. onResume and onCreate set it, and
	 * onPause clears it. The static subs reach the views and dialogs only through it, so they
	 * assume a live screen.
	 */
	public static main mostCurrent;
	/**
	 * Stays false until WaitForLayout sees a layout with a real width. While it is false,
	 * WaitForLayout keeps polling.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create has been raised in this process. Its value is passed to
	 * activity_create as the first-time flag.
	 */
	static boolean isFirst = true;
	/**
	 * Makes initializeProcessGlobals run only once per process, even when the screen is recreated.
	 */
	private static boolean processGlobalsRun = false;
	/**
	 * The root view given to setContentView. WaitForLayout reads its measured size.
	 */
	BALayout layout;
	public static RSDos rsDos = null;
	public static SysInfo sysInfo = null;
	public static ResourceReader resourceReader = null;
	public static RuntimePermissions runtimePermissions = null;
	/**
	 * Name given to the swapfile in _startswaptest. _process_globals assigns it.
	 */
	public static String swapFileName = "";

/**
 * Refresh timer. Its ticks call _update_ide, and _update_ide itself sets the interval to 10 s.
 * Other subs shorten the interval or switch the timer off around modal steps.
 */
public static Timer _t_timer1 = null;
public static List itemList = null;
/**
 * True from the moment swap is confirmed enabled in _starttester_cont2 until a result is decided,
 * the swap is turned off, or the app quits.
 */
public static boolean testRunning = false;
/**
 * Set when a swap test starts. Cleared when a result is decided, on swap-off, or on a path error.
 * _q1_quit uses it to decide whether swap must be disabled before exit.
 */
public static boolean swapActive = false;
/**
 * Set by _root_error or by a kernel-support error. While it is true, the root-only branches and
 * the repeated error dialogs are skipped.
 */
public static boolean rootDenied = false;
public static long totalMemory = 0;
/**
 * Read and cleared only by _activity_resume, which restarts the swap test when this is set
 * together with swapActive.
 */
public static boolean resumePending = false;

	public static RSactions actions = null;
	public static Timer menuTimer = null;

/**
 * Swap test outcome set in _update_ide: 0 means none yet, 1 means swap was used or accepted, 2
 * means swap was accepted but not used. It is reset to 0 once the matching dialog is shown.
 */
public static int testState = 0;

/**
 * Storage path that _det_external picks and _update_ide reports as SDCARD. An empty value means
 * the path has not been found yet.
 */
public static String externalPath = "";
/**
 * The mountInfo, driveInfo, taskListText, envText, memInfoText, kernelInfo and swapInfo fields
 * keep the last text shown in each dialog. The matching tapped handler copies that text to the
 * clipboard.
 */
public static String mountInfo = "";
public static String driveInfo = "";
public static String taskListText = "";
public static String envText = "";
public static String memInfoText = "";
public static String kernelInfo = "";
public static String swapInfo = "";

	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
        /**
         * Weak handle to a paused instance that was not finishing. onCreate uses it to finish that
         * instance when a new one is created. It is weak so that it never keeps a destroyed screen
         * alive.
         */
        public static WeakReference<Activity> previousOne;

    /**
     * Process-wide BA, created once in onCreate and kept across screen instances. It raises subs
     * by name and runs lifecycle hooks.
     */
    public static BA processBA;
    /**
     * Per-instance BA, created in afterFirstLayout. It stays null until the first layout, and
     * onResume relies on that.
     */
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
   /**
    * These two fields cache whether the activity_keypress and activity_keyup subs exist. The
    * lookup runs once, on the first key event.
    */
   private Boolean onKeySubExist = null;
   private Boolean onKeyUpSubExist = null;

public Common __c = null;
public Display display = null;
public GradientDrawable[] gradients = null;
public Display.BitmapDrawableCorner[] corners = null;
public ProgressBarWrapper _progressbar1 = null;
public ProgressBarWrapper _progressbar2 = null;
public ProgressBarWrapper _progressbar3 = null;
public LabelWrapper _label1 = null;
public LabelWrapper _label2 = null;
public LabelWrapper _label3 = null;
public ButtonWrapper _button1 = null;
public ProgressBarWrapper _progressbar4 = null;
public LabelWrapper _label6 = null;
public LabelWrapper _label8 = null;
public ProgressBarWrapper _progressbar5 = null;
public LabelWrapper _label5 = null;
public LabelWrapper _label4 = null;
public ImageViewWrapper _imageview1 = null;
public LabelWrapper _label7 = null;
public RSDialog dialog = null;
public PanelWrapper _panel1 = null;
public playstore playStore = null;
public RSProgressDialog progressDialog = null;
public utils utilsModule = null;
public counter counterModule = null;
public dlist dlistModule = null;
public drive driveModule = null;

	@Override
	 public void addMenuItem(B4AMenuItem item) {
		 if (menuItems == null)
			 menuItems = new ArrayList<B4AMenuItem>();
		 menuItems.add(item);
	 }
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
         //Set the home button to clickable
         try {
             // The home button is enabled through reflection on the ActionBar class, and only when
             // an activity_actionbarhomeclick sub exists.
             if (processBA.subExists("activity_actionbarhomeclick")) {
                 Class<?> c = Class.forName("android.app.ActionBar");
                 java.lang.reflect.Method m = c.getMethod("setHomeButtonEnabled", boolean.class);
                 m.invoke(this.getClass().getMethod("getActionBar").invoke(this), true);
             }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
		 if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
			 return true;
		 if (menuItems == null)
			 return false;
		 for (B4AMenuItem bmi : menuItems) {
			 MenuItem mi = menu.add(bmi.title);
			 if (bmi.drawable != null)
				 mi.setIcon(bmi.drawable);
             // The value 1 passed to setShowAsAction is Android's SHOW_AS_ACTION_IF_ROOM. It is
             // set through reflection and only for items flagged addToBar, such as ShowMenu.
             if (Build.VERSION.SDK_INT >= 11) {
                 try {
                     if (bmi.addToBar) {
                         MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                     }
                 }
                 catch (Exception e) {
                     e.printStackTrace();
                 }
             }
			 // The event name is lowercased with the BA culture, so "tasklist" raises
			 // tasklist_click.
			 mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		 }
		 return true;
	 }
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
         // A tap on the action bar home button raises activity_actionbarhomeclick instead of
         // running the default handling.
         if (item.getItemId() == android.R.id.home) {
             processBA.raiseEvent(null, "activity_actionbarhomeclick");
             return true;
         }
         else
             return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
	    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
	    return true;
    }
	 @Override
	 protected void onStart() {
		 super.onStart();
		 processBA.runHook("onstart", this, null);
	 }
	 @Override
	 protected void onStop() {
	    super.onStop();
		 processBA.runHook("onstop", this, null);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The event is raised only when the sub exists, which avoids a name lookup on every focus
       // change.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Forwards a menu tap as an <event>_click event, with the item title as the sender.
	 */
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}

    public static Class<?> getObject() {
		return main.class;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// From API 18 the Back key is posted to the handler and consumed at once. The keypress
			// sub then runs outside this callback, and HandleKeyDelayed may finish the screen
			// afterwards.
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hke = new HandleKeyDelayed();
				hke.kc = keyCode;
				BA.handler.post(hke);
				return true;
			}
			else {
				if (new HandleKeyDelayed().runDirectly(keyCode))
					return true;
			}
		}
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] { keyCode, event })) {
            return true;
        }
        if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res = (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			// A null result counts as consumed, the same as true.
			if (res == null || res == true)
				return true;
		}
        return super.onKeyUp(keyCode, event);
    }

    private class HandleKeyDelayed implements Runnable {
		int kc;

		@Override
		public void run() {
			runDirectly(kc);
		}
		/**
		 * The key counts as consumed when the sub returns true or null. When the sub returns false
		 * for Back, the screen finishes. _activity_keypress here always returns false, so Back
		 * closes the screen.
		 */
		public boolean runDirectly(int kc) {
			Boolean res = (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, kc);
			if (res == null || res == true)
				return true;
			else if (kc == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
		}
	}
		@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override
	public void onPause() {
		super.onPause();
		if (_activity == null)
			return;
		if (this != mostCurrent)
			return;
        Msgbox.dismiss(true);
        BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        if (mostCurrent != null)
		    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
		processBA.setActivityPaused(true);
		mostCurrent = null;
		// A screen that is not finishing is remembered, so that a new instance created later can
		// finish it in onCreate.
		if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
		processBA.runHook("onpause", this, null);
	}
	 @Override
	 public void onDestroy() {
        super.onDestroy();
		previousOne = null;
		processBA.runHook("ondestroy", this, null);
	}
    @Override
	 public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
     /**
      * Posted from onResume so that activity_resume runs after the platform resume. It does
      * nothing if another instance became current in between.
      */
     private static class ResumeMessage implements Runnable {
    	 private final WeakReference<Activity> activity;
    	 public ResumeMessage(Activity activity) {
    		 this.activity = new WeakReference<Activity>(activity);
    	 }
		@Override
		public void run() {
			main current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
		    if (current == mostCurrent)
                processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
		}
     }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results to the process BA first, and then to any registered hook.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the globals event, which calls _globals to allocate this instance's view wrappers. It
	 * runs on every screen creation, unlike the process globals.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // Raises one activity_permissionresult per permission. The boolean is true when the grant
        // code equals 0, Android's PERMISSION_GRANTED. The resumable subs waiting on this event
        // receive the permission name and that boolean.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
    }

    public static boolean isAnyActivityVisible() {
        // True while this screen or the drive screen has a current instance. The non-short-circuit
        // | evaluates both sides.
        return mostCurrent != null | drive.mostCurrent != null;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mostCurrent = this;
		// The first creation in a process builds processBA, loads the sub table for this class and
		// sets the layout scale from the display density. A later creation instead finishes a
		// still-living earlier instance.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "", "");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        // The BA is marked paused until afterFirstLayout is done. Events that need a visible
        // screen wait until then.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout poll is scheduled here only when the starter helper returns true.
        if (ServiceHelper.StarterHelper.startFromActivity(processBA, wl, true))
		    BA.handler.postDelayed(wl, 5);
	}
	/**
	 * Polls every 5 ms until the root layout has a non-zero width. It then pins the layout params
	 * to the measured size and continues with afterFirstLayout. It stops when layout has already
	 * finished or no instance is current.
	 */
	static class WaitForLayout implements Runnable {
		@Override
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;

			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Finishes screen creation in a fixed order. It builds the activity BA and wrapper, runs the
	 * process globals once, runs the per-instance globals, and raises activity_create and then
	 * activity_resume. activity_create needs the wrappers from _globals, so that step must come
	 * first.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "", "");

        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Resets the view id counter before the layout is loaded for this instance.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        initializeProcessGlobals();
        initializeGlobals();

        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have started another screen, making this instance no longer current.
		// In that case activity_resume is not raised.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Calls invalidateOptionsMenu through reflection on API 11 and later, so the menu items
        // added in activity_create appear.
        if (Build.VERSION.SDK_INT >= 11) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

public static String  _activity_actionbarhomeclick() throws Exception{
return "";
}
/**
 * Sets up the screen. It keeps the display on, loads the MAIN layout, hides the data widgets until
 * the first _update_ide, and styles the labels, button and progress bars. It then adds the menu
 * and opens the root tunnel. The button starts disabled with "No ROOT access" and is enabled only
 * later, by _root_access.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
StateListDrawable _buttonstates = null;
ColorDrawable _pressed = null;
ColorDrawable _enabled = null;
int _borderclr = 0;
mostCurrent.display.SetWindowFlags(mostCurrent.activityBA,Display.getWINFLAG_KEEPSCREENON());
if (!itemList.IsInitialized()) {
itemList.Initialize();}
mostCurrent._activity.LoadLayout("MAIN",mostCurrent.activityBA);
_setwidgetsvisible(false);
// tiled background pattern
Display.BitmapDrawableExtra _background = new Display.BitmapDrawableExtra();
// The pattern bitmap is tiled in 240 x 120 dip cells.
_background.Initialize(Common.LoadBitmap(File.getDirAssets(),"pattc.png").getObject(),Common.DipToCurrent(240),Common.DipToCurrent(120),_background.TileMode_REPEAT);
_background.setGravity(Gravity.LEFT);
mostCurrent._activity.setBackground(_background);
// menuTimer delays opening the menu after ShowMenu is tapped. _t_timer1 is created disabled, and
// its interval is replaced with 200 ms at the end of this method.
menuTimer.Initialize(processBA,"showmenp",30L);
_t_timer1.Initialize(processBA,"T_Timer1",1L);
_t_timer1.setEnabled(false);
// Styling depends on measured view sizes. A failure anywhere in this block is logged and skips the
// rest of the styling, but the menu setup below still runs.
try {
int _colfnd = Colors.ARGB(255,51,202,255);
int _colend = Colors.ARGB(30,51,202,255);
// Half the bar height gives fully rounded ends. For example, a 24 px high bar gets a 12 px radius.
// progressbar3's height is used for all five bars.
float _cornerradius = (float) (mostCurrent._progressbar3.getHeight()/2.0);
mostCurrent._label5.setTextColor(Colors.White);
mostCurrent._label4.setTextColor(_colfnd);
mostCurrent._label7.setTextColor(Colors.White);
_buttonstates = new StateListDrawable();
_pressed = new ColorDrawable();
_enabled = new ColorDrawable();
// ColorDrawable takes a color and a corner radius. The "pressed" drawable uses color 0, which is
// fully transparent in ARGB. The enabled look uses the faint blue with alpha 30.
_pressed.Initialize(0,(int) (mostCurrent._button1.getHeight()/2.0));
_enabled.Initialize(_colend,(int) (mostCurrent._button1.getHeight()/2.0));
_buttonstates.Initialize();
// StateListDrawable picks the first state that matches. The disabled state must come before the
// enabled one, or a disabled button would pick up the enabled look. The pressed state comes before
// enabled as well.
_buttonstates.AddState(-android.R.attr.state_enabled,_pressed.getObject());
_buttonstates.AddState(android.R.attr.state_pressed,_pressed.getObject());
_buttonstates.AddState(android.R.attr.state_enabled,_enabled.getObject());
_buttonstates.AddCatchAllState(_pressed.getObject());
mostCurrent._button1.setBackground(_buttonstates.getObject());
mostCurrent._button1.setTextColor(Colors.Cyan);
mostCurrent._label1.setTextColor(Colors.White);
mostCurrent._label2.setTextColor(Colors.White);
mostCurrent._label8.setTextColor(Colors.White);
mostCurrent._label6.setTextColor(Colors.White);
mostCurrent._label3.setTextColor(Colors.White);
mostCurrent.display.TextViewLabelShadow(mostCurrent._label1,9.0F,0.0F,0.0F,Colors.Black);
mostCurrent.display.TextViewLabelShadow(mostCurrent._label2,9.0F,0.0F,0.0F,Colors.Black);
mostCurrent.display.TextViewLabelShadow(mostCurrent._label8,9.0F,0.0F,0.0F,Colors.Black);
mostCurrent.display.TextViewLabelShadow(mostCurrent._label6,9.0F,0.0F,0.0F,Colors.Black);
mostCurrent.display.TextViewLabelShadow(mostCurrent._label3,9.0F,0.0F,0.0F,Colors.Black);
mostCurrent.display.TextViewLabelShadow(mostCurrent._label7,20.0F,0.0F,0.0F,Colors.Yellow);
mostCurrent.display.TextViewLabelShadow(mostCurrent._label4,12.0F,0.0F,0.0F,Colors.Cyan);
mostCurrent.display.TextViewLabelShadow(mostCurrent._label5,12.0F,0.0F,0.0F,Colors.Yellow);
_borderclr = Colors.ARGB(65,100,100,100);
mostCurrent.corners[4].BorderLine(3,_borderclr);
// Each bar gets a bordered, tiled background with corners sized to that bar, plus a left-to-right
// gradient for its progress layer. corners and gradients index 0 to 4 belong to progressbar1 to
// progressbar5, and this block starts with index 4.
mostCurrent.corners[4].InitializeWithPattSize(Common.LoadBitmap(File.getDirAssets(),"small.png").getObject(),mostCurrent._progressbar5.getWidth(),mostCurrent._progressbar5.getHeight(),Common.DipToCurrent(320),Common.DipToCurrent(110),mostCurrent.corners[4].TileMode_REPEAT,_cornerradius);
mostCurrent.gradients[4] = _creategradient(_colfnd,_colend,_cornerradius,"LEFT_RIGHT");
Display.setProgressDrawable(mostCurrent._progressbar5.getObject(),mostCurrent.gradients[4].getObject(),mostCurrent.corners[4]);
mostCurrent.corners[0].BorderLine(3,_borderclr);
mostCurrent.corners[0].InitializeWithPattSize(Common.LoadBitmap(File.getDirAssets(),"small.png").getObject(),mostCurrent._progressbar1.getWidth(),mostCurrent._progressbar1.getHeight(),Common.DipToCurrent(320),Common.DipToCurrent(110),mostCurrent.corners[0].TileMode_REPEAT,_cornerradius);
mostCurrent.gradients[0] = _creategradient(_colfnd,_colend,_cornerradius,"LEFT_RIGHT");
Display.setProgressDrawable(mostCurrent._progressbar1.getObject(),mostCurrent.gradients[0].getObject(),mostCurrent.corners[0]);
mostCurrent.corners[2].BorderLine(3,_borderclr);
mostCurrent.corners[2].InitializeWithPattSize(Common.LoadBitmap(File.getDirAssets(),"small.png").getObject(),mostCurrent._progressbar3.getWidth(),mostCurrent._progressbar3.getHeight(),Common.DipToCurrent(320),Common.DipToCurrent(110),mostCurrent.corners[2].TileMode_REPEAT,_cornerradius);
mostCurrent.gradients[2] = _creategradient(_colfnd,_colend,_cornerradius,"LEFT_RIGHT");
Display.setProgressDrawable(mostCurrent._progressbar3.getObject(),mostCurrent.gradients[2].getObject(),mostCurrent.corners[2]);
mostCurrent.corners[3].BorderLine(3,_borderclr);
mostCurrent.corners[3].InitializeWithPattSize(Common.LoadBitmap(File.getDirAssets(),"small.png").getObject(),mostCurrent._progressbar4.getWidth(),mostCurrent._progressbar4.getHeight(),Common.DipToCurrent(320),Common.DipToCurrent(110),mostCurrent.corners[3].TileMode_REPEAT,_cornerradius);
mostCurrent.gradients[3] = _creategradient(_colfnd,_colend,_cornerradius,"LEFT_RIGHT");
Display.setProgressDrawable(mostCurrent._progressbar4.getObject(),mostCurrent.gradients[3].getObject(),mostCurrent.corners[3]);
mostCurrent.corners[1].BorderLine(3,_borderclr);
mostCurrent.corners[1].InitializeWithPattSize(Common.LoadBitmap(File.getDirAssets(),"small.png").getObject(),mostCurrent._progressbar2.getWidth(),mostCurrent._progressbar2.getHeight(),Common.DipToCurrent(320),Common.DipToCurrent(110),mostCurrent.corners[1].TileMode_REPEAT,_cornerradius);
mostCurrent.gradients[1] = _creategradient(_colfnd,_colend,_cornerradius,"LEFT_RIGHT");
Display.setProgressDrawable(mostCurrent._progressbar2.getObject(),mostCurrent.gradients[1].getObject(),mostCurrent.corners[1]);
}
       catch (Exception e81) {
processBA.setLastException(e81);
Common.LogImpl("","Error",0);
 };
// Each event name given here is raised as <name>_click, for example "olds" raises _olds_click.
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("TaskList"),"tasklist");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Drive(s) Details"),"drive");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Environment"),"env");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("SwapOff All!"),"offswap");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Remove Swapfiles"),"olds");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("SwapInfo"),"swapinfo");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("MountInfo"),"mountinfo");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Memory Details"),"memd");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Kernel Details"),"kernd");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Quit"),"quit");
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("More Apps"),"moreapps");
// The overflow shortcut appears on the action bar only for SDK 15 to 18.
if (RSDos.Android_SDK_Version()>14 && RSDos.Android_SDK_Version()<19) {
mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("ShowMenu"),"showmenu",ResourceReader.getSystemDrawableBitmap("ic_menu_more").getObject(),true);
 };
// Root access is treated as unknown here. The button stays disabled until _root_access enables it,
// or _root_error confirms the denial.
rootDenied = false;
mostCurrent._button1.setEnabled(false);
mostCurrent._button1.setText(BA.ObjectToCharSequence("No ROOT access"));
_t_timer1.setInterval(200L);
utils._rsdos.OpenTunnel(processBA,getObject());
return "";
}
public static boolean  _activity_keypress(int _keycode) throws Exception{
return false;
}
public static boolean  _activity_keyup(int _keycode) throws Exception{
return false;
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_permissionresult(String _permission,boolean _result) throws Exception{
if (_permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") && !_result) {
 };
return "";
}
/**
 * Sets the refresh interval back to 200 ms, so the first tick comes soon. It also restarts a swap
 * test that was marked as pending while the screen was away.
 */
public static String  _activity_resume() throws Exception{
_t_timer1.setInterval(200L);
Common.DoEvents();
if (swapActive && resumePending) {
resumePending = false;
_startswaptest();
 };
return "";
}
public static String  _activity_touch(int _action,float _x,float _y) throws Exception{
return "";
}
public static String  _activity_windowfocuschanged(boolean _hasfocus) throws Exception{
return "";
}
/**
 * A tap during a running test marks swaperror, which _update_ide reads as "evaluate the result
 * now", and speeds up the timer to 300 ms. Any other tap clears the swap path, stops the counter
 * service and opens the drive screen. Setting CancelCreateFile first stops any swapfile creation
 * in progress.
 */
public static String  _bt1_cl() throws Exception{
Swapdirect.CancelCreateFile = true;
if (utils._configureswapsize(mostCurrent.activityBA) && testRunning) {
utils._swaperror = true;
mostCurrent._button1.setText(BA.ObjectToCharSequence("Test finished"));
_t_timer1.setEnabled(true);
_t_timer1.setInterval(300L);
 }else {
utils._swappath = "";
Common.StopService(processBA,counter.getObject());
Common.ToastMessageShow(BA.ObjectToCharSequence("Please wait..\nsearching ..."),false);
Common.StartActivity(processBA,drive.getObject());
 };
return "";
}
/**
 * The work is deferred through CallSubDelayed, so bt1_cl runs after the click event has returned.
 */
public static String  _button1_click() throws Exception{
Common.DoEvents();
Common.CallSubDelayed(processBA,"","bt1_cl");
return "";
}
public static String  _button1_down() throws Exception{
return "";
}
/**
 * A long click does the same as a normal click.
 */
public static String  _button1_longclick() throws Exception{
_button1_click();
return "";
}
public static String  _button1_up() throws Exception{
return "";
}
public static String  _con_grat(int _button) throws Exception{
// -1: positive button
if (_button == -1) {
mostCurrent.playStore.OpenLink("market://details?id=com.example.ramtool");
 };
return "";
}
/**
 * On the positive button, shows a second offer dialog whose buttons are routed to _con_grat.
 */
public static String  _con_grat2(int _button) throws Exception{
if (_button == -1) {
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,mostCurrent._activity.getObject(),"con_grat");
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,"The Test is not full finished! It will works but no swap-memory was used in the short test \nyour device seems to be NORTHWIND RAMEXPANDER compatible","Buy it on your own risk!","get it on market now",Common.Null,"no thx later",(Bitmap)(Common.Null));
 };
return "";
}
public static String  _con_grat3(int _button) throws Exception{
if (_button == -1) {
mostCurrent.playStore.RateThis();
 };
return "";
}
/**
 * Completion event of CreateSwapfile with the "create" prefix. A non-zero _cancel means the file
 * could not be created. On success, swappiness is set to 100 and swap is enabled, with
 * _starttester_cont2 as the next step.
 */
public static String  _create_finish(int _cancel) throws Exception{
if (_cancel!=0) {
mostCurrent._button1.setText(BA.ObjectToCharSequence("Check your sdcard and try again!"));
Common.Msgbox(BA.ObjectToCharSequence("Error while creating swapfile"),BA.ObjectToCharSequence("Attention"),mostCurrent.activityBA);
 }else {
mostCurrent._button1.setText(BA.ObjectToCharSequence("...activating SWAP please wait!!!"));
try {
Common.DoEvents();
 }
       catch (Exception e8) {
processBA.setLastException(e8);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
Swapdirect.VM.swappiness = 100;
utils._swapdirect.SetUpdateEventName(processBA,getObject(),"starttester_cont2");
utils._swapdirect.setSwapEnabled(true);
 };
return "";
}
/**
 * Progress event of the same creation. It shows the reported number on the button.
 */
public static String  _create_progress(int _progress) throws Exception{
mostCurrent._button1.setText(BA.ObjectToCharSequence("Creating Swapfile "+BA.NumberToString(_progress)+""));
return "";
}
/**
 * Picks a storage path only once, while externalPath is empty. The fallbacks are tried in order:
 * the detected external drive, the first safe external dir that is not under the primary root (cut
 * before "Android/data"), the primary root, and the internal dir. A candidate with DiskSize below
 * 1 is discarded. "/sdcard" is the last resort and is not size-checked.
 */
public static String  _det_external() throws Exception{
String _path = "";
if (externalPath.equals("")) {
try {
externalPath = RSDos.SearchExternalDrive();
 }
       catch (Exception e8) {
processBA.setLastException(e8);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
if (externalPath.equals("")) {
// first safe external dir that is not below the primary external root
_path = "";
try {
final String[] _safedirs = runtimePermissions.GetAllSafeDirsExternal("");
for (int _i = 0;_i < _safedirs.length;_i++) {
if (!_safedirs[_i].startsWith(File.getDirRootExternal())) {
_path = _safedirs[_i];
break;}
 }
 }
       catch (Exception e264) {
processBA.setLastException(e264);
 };
if (_path.trim().length()>0) {
// For "/storage/ABCD-1234/Android/data/pkg", "Android/data" starts at index 19, so _truncatetext
// keeps 18 characters: "/storage/ABCD-1234". The slash before "Android" is dropped as well. An
// index of 0 or -1 leaves the path unchanged.
int _n = _path.indexOf("Android/data");
if (_n>0) {
_path = _truncatetext(_path,_n);};
 };
if (_path.trim().length()>0) {
externalPath = _path;};
 };
if (RSDos.DiskSize(externalPath)<1L) {
externalPath = "";};
if (externalPath.equals("")) {
if (!File.getDirRootExternal().equals("")) {
externalPath = File.getDirRootExternal();
 }else {
externalPath = File.getDirInternal();
 };
 };
if (RSDos.DiskSize(externalPath)<1L) {
externalPath = "";};
if (externalPath.equals("")) {
externalPath = "/sdcard";};
 };
return "";
}
public static String  _drive_click() throws Exception{
Common.CallSubDelayed(processBA,getObject(),"drive_df_get");
return "";
}
/**
 * Runs busybox df and shows the output in a monospace dialog that is 95% of the screen width.
 * Blank output means no dialog is shown. The "busybox.rsft" text is stripped from the output
 * first.
 */
public static String  _drive_df_get() throws Exception{
RSDos.RSDosContext _ro = null;
_ro = new RSDos.RSDosContext();
mostCurrent.dialog = new RSDialog();
RSDos.ProcessTimeout = 10L;
RSDos.Run(RSDos.BBoxPath+" df",(String[])(Common.Null),_ro);
if (_ro.Output.trim().length()<1) {
return "";};
driveInfo = _ro.Output.replace("busybox.rsft","");
mostCurrent.dialog.setTypeFace(TypefaceWrapper.MONOSPACE);
mostCurrent.dialog.setMsgTextSize(12.0F);
mostCurrent.dialog.setDialogWidth(Common.PerXToCurrent(95.0F,mostCurrent.activityBA));
mostCurrent.dialog.VerticalScrollEnabled = true;
mostCurrent.dialog.MessageTextIsSelectable = true;
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,getObject(),"drive_df_tapped");
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,driveInfo,"Drives",resourceReader.getTXT_OK(),Common.Null,resourceReader.getTXT_COPY(),(Bitmap)(Common.Null));
return "";
}
/**
 * -3 is Android's BUTTON_NEUTRAL code. The Copy text is the dialog's third button argument, and
 * this handler copies the saved text on that code. The other tapped handlers work the same way.
 */
public static String  _drive_df_tapped(int _button) throws Exception{
if (_button == -3) {
utils._rsdos.ClipboardSetText("Drive",driveInfo);
 };
return "";
}
public static String  _env_click() throws Exception{
Common.CallSubDelayed(processBA,"","env_dump");
return "";
}
/**
 * Dumps the shell variables and system properties. It uses root on SDK 24 and later, once
 * _root_access has set utils._swapflag, and a normal shell otherwise.
 */
public static String  _env_dump() throws Exception{
RSDos.RSDosContext _ro = null;
_ro = new RSDos.RSDosContext();
mostCurrent.dialog = new RSDialog();
if (RSDos.Android_SDK_Version()>23 && utils._swapflag) {
RSDos.RunAsRoot2("set && getprop",_ro);
 }else {
RSDos.Run("set && getprop",(String[])(Common.Null),_ro);
 };
envText = _ro.Output.replace("busybox.rsft","");
mostCurrent.dialog.setTypeFace(TypefaceWrapper.MONOSPACE);
mostCurrent.dialog.setMsgTextSize(12.0F);
mostCurrent.dialog.VerticalScrollEnabled = true;
mostCurrent.dialog.MessageTextIsSelectable = true;
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,getObject(),"env_tapped");
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,envText,"Environment",resourceReader.getTXT_OK(),Common.Null,resourceReader.getTXT_COPY(),(Bitmap)(Common.Null));
return "";
}
public static String  _env_tapped(int _button) throws Exception{
if (_button == -3) {
utils._rsdos.ClipboardSetText("Env",envText);
 };
return "";
}
/**
 * Runs on each screen creation through the globals event. It allocates fresh wrappers for this
 * instance, including eight gradients and corners, and resets the saved dialog texts and
 * externalPath. Because externalPath is cleared, _det_external searches again for each new
 * instance.
 */
public static String  _globals() throws Exception{
mostCurrent.display = new Display();
mostCurrent.gradients = new GradientDrawable[8];
{
int d0 = mostCurrent.gradients.length;
for (int i0 = 0;i0 < d0;i0++) {
mostCurrent.gradients[i0] = new GradientDrawable();
}
}
;
mostCurrent.corners = new Display.BitmapDrawableCorner[8];
{
int d0 = mostCurrent.corners.length;
for (int i0 = 0;i0 < d0;i0++) {
mostCurrent.corners[i0] = new Display.BitmapDrawableCorner();
}
}
;
mostCurrent._progressbar1 = new ProgressBarWrapper();
mostCurrent._progressbar2 = new ProgressBarWrapper();
mostCurrent._progressbar3 = new ProgressBarWrapper();
mostCurrent._label1 = new LabelWrapper();
mostCurrent._label2 = new LabelWrapper();
mostCurrent._label3 = new LabelWrapper();
mostCurrent._button1 = new ButtonWrapper();
mostCurrent._progressbar4 = new ProgressBarWrapper();
mostCurrent._label6 = new LabelWrapper();
mostCurrent._label8 = new LabelWrapper();
mostCurrent._progressbar5 = new ProgressBarWrapper();
mostCurrent._label5 = new LabelWrapper();
mostCurrent._label4 = new LabelWrapper();
mostCurrent._imageview1 = new ImageViewWrapper();
mostCurrent._label7 = new LabelWrapper();
mostCurrent.dialog = new RSDialog();
mostCurrent._panel1 = new PanelWrapper();
externalPath = "";
mostCurrent.playStore = new playstore();
mostCurrent.progressDialog = new RSProgressDialog();
mountInfo = "";
driveInfo = "";
taskListText = "";
envText = "";
memInfoText = "";
kernelInfo = "";
swapInfo = "";
return "";
}
public static String  _imageview1_click() throws Exception{
Common.CallSubDelayed(processBA,getObject(),"tasklist_get");
return "";
}
public static String  _kernd_click() throws Exception{
Common.CallSubDelayed(processBA,"","showkerni");
return "";
}
public static String  _kernel_i_tapped(int _button) throws Exception{
if (_button == -3) {
utils._rsdos.ClipboardSetText("KernelInfo",kernelInfo);
 };
return "";
}
/**
 * Stops refreshing while deleting *.swp files found up to four levels below /. The search runs
 * first as root and then as a normal shell, each time with its own progress dialog and update_kill
 * as the progress event. After a 5 s pause, the dialog is closed and Activity_Resume is scheduled
 * before refreshing resumes.
 */
public static String  _kill_all2() throws Exception{
RSDos.RSDosContext _ro = null;
_ro = new RSDos.RSDosContext();
_t_timer1.setEnabled(false);
RSDos.ProcessSetEventName(processBA,getObject(),"update_kill");
RSDos.ProcessTimeout = 30L;
mostCurrent.progressDialog.setMaxTextLength(1600);
mostCurrent.progressDialog.Show(mostCurrent.activityBA,ResourceReader.String("st_deloldswapfile"),ResourceReader.String("st_pleasewait_killingswapfile"),"");
RSDos.RunAsRoot2(RSDos.BBoxPath+" find 2>/dev/null / -name *.swp -maxdepth 4 -type f -print -delete",_ro);
RSDos.ProcessSetEventName(processBA,getObject(),"update_kill");
RSDos.ProcessTimeout = 30L;
mostCurrent.progressDialog.setMaxTextLength(1600);
mostCurrent.progressDialog.Show(mostCurrent.activityBA,ResourceReader.String("st_deloldswapfile"),ResourceReader.String("st_pleasewait_killingswapfile"),"");
RSDos.Run(RSDos.BBoxPath+" find 2>/dev/null / -name *.swp -maxdepth 4 -type f -print -delete",(String[])(Common.Null),_ro);
Common.DoEvents();
RSDos.Pause(5000L);
mostCurrent.progressDialog.Finish();
Common.CallSubDelayed(processBA,"","Activity_Resume");
_t_timer1.setEnabled(true);
return "";
}
public static String  _label1_click() throws Exception{
Common.CallSubDelayed(processBA,"","showmemi");
return "";
}
public static String  _label2_click() throws Exception{
Common.CallSubDelayed(processBA,getObject(),"drive_df_get");
return "";
}
public static String  _label3_click() throws Exception{
Common.CallSubDelayed(processBA,"","showmemi");
return "";
}
public static String  _label4_click() throws Exception{
_moreapps_click();
return "";
}
public static String  _label5_click() throws Exception{
_moreapps_click();
return "";
}
public static String  _label6_click() throws Exception{
Common.CallSubDelayed(processBA,getObject(),"drive_df_get");
return "";
}
public static String  _label7_click() throws Exception{
Common.CallSubDelayed(processBA,"","env_dump");
return "";
}
public static String  _label8_click() throws Exception{
Common.CallSubDelayed(processBA,getObject(),"drive_df_get");
return "";
}
/**
 * Only yields to pending UI events. The Path Error dialog needs no other follow-up.
 */
public static String  _path_err(int _button) throws Exception{
Common.DoEvents();
return "";
}
public static String  _memd_click() throws Exception{
Common.CallSubDelayed(processBA,"","showmemi");
return "";
}
/**
 * Copies the last meminfo text when -3 is pressed.
 */
public static String  _memi_tapped(int _button) throws Exception{
if (_button == -3) {
utils._rsdos.ClipboardSetText("Meminfos",memInfoText);
 };
return "";
}
public static String  _moreapps_click() throws Exception{
mostCurrent.playStore.ShowMoreFromRSFT();
return "";
}
/**
 * Lists mounts through busybox with a ProcessTimeout of 0. Blank output means no dialog is shown.
 */
public static String  _mount_info() throws Exception{
RSDos.RSDosContext _ro = null;
_ro = new RSDos.RSDosContext();
mostCurrent.dialog = new RSDialog();
RSDos.ProcessTimeout = 0L;
RSDos.Run(RSDos.BBoxPath+" mount",(String[])(Common.Null),_ro);
if (_ro.Output.trim().length()<1) {
return "";};
mountInfo = _ro.Output;
mostCurrent.dialog.setTypeFace(TypefaceWrapper.MONOSPACE);
mostCurrent.dialog.setMsgTextSize(12.0F);
mostCurrent.dialog.setDialogWidth(Common.PerXToCurrent(95.0F,mostCurrent.activityBA));
mostCurrent.dialog.VerticalScrollEnabled = true;
mostCurrent.dialog.MessageTextIsSelectable = true;
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,getObject(),"mount_tapped");
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,mountInfo,"Mountlist",resourceReader.getTXT_OK(),Common.Null,resourceReader.getTXT_COPY(),(Bitmap)(Common.Null));
return "";
}
public static String  _mount_tapped(int _button) throws Exception{
if (_button == -3) {
utils._rsdos.ClipboardSetText("Mounts",mountInfo);
 };
return "";
}
public static String  _mountinfo_click() throws Exception{
Common.CallSubDelayed(processBA,"","mount_info");
return "";
}
/**
 * Stops the counter service, clears all test flags and turns every swap area off.
 * _swapoffall_finish then refreshes the display.
 */
public static String  _offswap_click() throws Exception{
Common.StopService(processBA,counter.getObject());
testRunning = false;
swapActive = false;
utils._swaperror = false;
utils._swapdirect.SetUpdateEventName(processBA,getObject(),"swapoffall_finish");
utils._swapdirect.SwapOffAll(false,false);
return "";
}
public static String  _olds_click() throws Exception{
Common.CallSubDelayed(processBA,"","kill_all2");
return "";
}
public static String  _panel1_touch(int _action,float _x,float _y) throws Exception{
return "";
}
/**
 * Runs the process globals of this module and then of utils, counter, dlist and drive, once per
 * process. The flag is set before the calls, so a failure is not retried. The failure is rethrown
 * unchecked.
 */
public static void initializeProcessGlobals() {
    if (!processGlobalsRun) {
        processGlobalsRun = true;
        try {
            _process_globals();
            utils._process_globals();
            counter._process_globals();
            dlist._process_globals();
            drive._process_globals();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
/**
 * Creates the helpers and timers shared for the life of the process and resets the test flags.
 */
public static String  _process_globals() throws Exception{
rsDos = new RSDos();
sysInfo = new SysInfo();
resourceReader = new ResourceReader();
runtimePermissions = new RuntimePermissions();
swapFileName = "";
_t_timer1 = new Timer();
itemList = new List();
testRunning = false;
swapFileName = BA.__b(new byte[]{},328419);
swapActive = false;
rootDenied = false;
totalMemory = 0L;
resumePending = false;
actions = new RSactions();
menuTimer = new Timer();
testState = 0;
return "";
}
/**
 * Quit path. If a test is still running with no result, it marks swaperror, schedules update_ide
 * and pauses 10 s before continuing. If this app enabled swap, no other swap is active and root
 * was not denied, swap is disabled first with quit_swap as the completion event. Otherwise
 * quit_swap is called directly.
 */
public static String  _q1_quit() throws Exception{
if (testRunning && !utils._swaperror) {
utils._swaperror = true;
Common.CallSubDelayed(processBA,"","update_ide");
RSDos.Pause(10000L);
 };
if (!Common.IsPaused(processBA,counter.getObject())) {
Common.StopService(processBA,counter.getObject());};
if (!rootDenied && !utils._swapdirect.getOtherSwapEnabled() && swapActive) {
utils._swapdirect.SetUpdateEventName(processBA,getObject(),"quit_swap");
Common.LogImpl("","TURNING OFF",0);
utils._disable_swap(mostCurrent.activityBA,true);
return "";
 };
Common.CallSubNew(processBA,getObject(),"quit_swap");
return "";
}
public static String  _quit_click() throws Exception{
Common.CallSubDelayed(processBA,"","q1_quit");
return "";
}
/**
 * Stops the counter service, runs the asset clean-up command and exits the process.
 */
public static String  _quit_swap() throws Exception{
if (!Common.IsPaused(processBA,counter.getObject())) {
Common.StopService(processBA,counter.getObject());};
RSDos.PrepareCleanUpAssetsCommand(RSDos.BBoxPath);
RSDos.RunOrRunAsKill();
Common.ExitApplication();
return "";
}
/**
 * BA.switchObjectToInt returns the position of the button code in its list. -2 gives case 0, which
 * searches the model. -3 gives case 1, which searches brand and manufacturer. Any other code only
 * clears utils._swaperror.
 */
public static String  _result_1(int _button) throws Exception{
switch (BA.switchObjectToInt(_button,-2,-3)) {
case 0: {
final String _searchtext = sysInfo.getMODEL()+" custom rom";
RSactions.OpenURLwithDefaultBrowser("http://www.google.com/search?q="+_searchtext);
 break; }
case 1: {
final String _searchtext = sysInfo.getBRAND()+" "+sysInfo.getMANUFACTURER()+" custom rom ";
RSactions.OpenURLwithDefaultBrowser("http://www.google.com/search?q="+_searchtext);
 break; }
default:
 break;
}
;
utils._swaperror = false;
return "";
}
/**
 * Starts a resumable flow with no parent instance. Each state step uses only statics and
 * mostCurrent.
 */
public static void  _root_access() throws Exception{
ResumableSub_root_access rsub = new ResumableSub_root_access(null);
rsub.resume(processBA, null);
}
/**
 * States: 0 requests both storage permissions and waits for one activity_permissionresult. 5
 * stores that result, sets utils._swapflag and finds the storage path. 1 chooses state 3, which
 * enables the start button, only if root was not denied. 4 re-enables the refresh timer and ends.
 */
public static class ResumableSub_root_access extends BA.ResumableSub {
public ResumableSub_root_access(main parent) {
this.parent = parent;
}
main parent;
String _permission = "";
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
runtimePermissions.CheckAndRequest(processBA,"android.permission.READ_EXTERNAL_STORAGE");
runtimePermissions.CheckAndRequest(processBA,"android.permission.WRITE_EXTERNAL_STORAGE");
// WaitFor resumes this object once, on the next activity_permissionresult. Only the first result
// is stored in _permission and _result.
Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 5;
return;
case 5:
this.state = 1;
_permission = (String) result[0];
_result = (Boolean) result[1];
utils._swapflag = true;
_det_external();
break;

case 1:
this.state = 4;
if (!rootDenied) {
this.state = 3;
}
break;

case 3:
this.state = 4;
mostCurrent._button1.setText(BA.ObjectToCharSequence("START RAMEXPANDER TEST HERE"));
mostCurrent._button1.setEnabled(true);
break;

case 4:
this.state = -1;
_t_timer1.setEnabled(true);
break;
            }
        }
    }
}

/**
 * Starts the flow used when root access fails.
 */
public static void  _root_error() throws Exception{
ResumableSub_root_error rsub = new ResumableSub_root_error(null);
rsub.resume(processBA, null);
}
/**
 * Same permission wait and path detection as ResumableSub_root_access. After that it sets
 * rootDenied if it was not already set. It always ends with the button disabled, the text "No ROOT
 * access" and the refresh timer re-enabled.
 */
public static class ResumableSub_root_error extends BA.ResumableSub {
public ResumableSub_root_error(main parent) {
this.parent = parent;
}
main parent;
String _permission = "";
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
runtimePermissions.CheckAndRequest(processBA,"android.permission.READ_EXTERNAL_STORAGE");
runtimePermissions.CheckAndRequest(processBA,"android.permission.WRITE_EXTERNAL_STORAGE");
Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 7;
return;
case 7:
this.state = 1;
_permission = (String) result[0];
_result = (Boolean) result[1];
_det_external();
mostCurrent._button1.setEnabled(false);
break;

case 1:
this.state = 6;
if (!rootDenied) {
this.state = 3;
}
break;

case 3:
this.state = 6;
rootDenied = true;
break;

case 6:
this.state = -1;
mostCurrent._button1.setEnabled(false);
mostCurrent._button1.setText(BA.ObjectToCharSequence("No ROOT access"));
_t_timer1.setEnabled(true);
break;
            }
        }
    }
}

/**
 * Shows or hides the data bars, their labels, the button and the image. label4, label5, label7 and
 * panel1 are not touched.
 */
public static String  _setwidgetsvisible(boolean _visible) throws Exception{
mostCurrent._progressbar1.setVisible(_visible);
mostCurrent._progressbar2.setVisible(_visible);
mostCurrent._progressbar3.setVisible(_visible);
mostCurrent._progressbar4.setVisible(_visible);
mostCurrent._progressbar5.setVisible(_visible);
mostCurrent._label1.setVisible(_visible);
mostCurrent._label2.setVisible(_visible);
mostCurrent._label8.setVisible(_visible);
mostCurrent._label6.setVisible(_visible);
mostCurrent._label3.setVisible(_visible);
mostCurrent._button1.setVisible(_visible);
mostCurrent._imageview1.setVisible(_visible);
return "";
}
/**
 * Shows uname -a output. If that output is shorter than 10 characters, /proc/version is read and
 * shown in front of it. For example, an empty uname output leaves only the /proc/version text.
 * When reading fails, only the uname output is kept.
 */
public static String  _showkerni() throws Exception{
RSDos.RSDosContext _ro = null;
mostCurrent.dialog = new RSDialog();
_ro = new RSDos.RSDosContext();
String _procversion = "";
try {
RSDos.Run("uname -a",(String[])(Common.Null),_ro);
if (_ro.Output.trim().length()<10) {
_procversion = File.ReadString("/proc/","version");
 }else {
_procversion = "";
 };
 }
       catch (Exception e10) {
processBA.setLastException(e10);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
_procversion = "";
 };
kernelInfo = _procversion+_ro.Output;
try {
mostCurrent.dialog.setTypeFace(TypefaceWrapper.MONOSPACE);
mostCurrent.dialog.setMsgTextSize(14.0F);
mostCurrent.dialog.setDialogWidth(Common.PerXToCurrent(95.0F,mostCurrent.activityBA));
mostCurrent.dialog.VerticalScrollEnabled = false;
mostCurrent.dialog.MessageTextIsSelectable = true;
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,getObject(),"kernel_i_tapped");
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,kernelInfo,"Kernel Info",resourceReader.getTXT_OK(),Common.Null,resourceReader.getTXT_COPY(),(Bitmap)(Common.Null));
 }
       catch (Exception e29) {
processBA.setLastException(e29);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
return "";
}
/**
 * Builds the text from the swap path, /proc/swaps and /proc/meminfo, each with a FILE header. It
 * is shown in a new local dialog, so mostCurrent.dialog keeps its own settings.
 */
public static String  _showmemi() throws Exception{
RSDialog _dialog1 = null;
String _info = "";
_dialog1 = new RSDialog();
_dialog1.setMsgTextSize(15.0F);
mostCurrent.dialog.VerticalScrollEnabled = true;
mostCurrent.dialog.MessageTextIsSelectable = true;
_info = RSDos.StringFromFile("/proc/swaps");
_info = "FILE: /proc/swaps\n"+_info+"\n\nFILE: /proc/meminfo\n"+RSDos.StringFromFile("/proc/meminfo");
_info = "\nSwapPath: "+utils._swappath+"\n\n"+_info;
memInfoText = _info;
_dialog1.setTypeFace(TypefaceWrapper.MONOSPACE);
_dialog1.SetEventName(mostCurrent.activityBA,getObject(),"memi_tapped");
_dialog1.VerticalScrollEnabled = true;
_dialog1.MessageTextIsSelectable = true;
_dialog1.MessageBox(mostCurrent.activityBA,memInfoText,ResourceReader.String("st_meminfo"),resourceReader.getTXT_OK(),Common.Null,resourceReader.getTXT_COPY(),(Bitmap)(Common.Null));
return "";
}
/**
 * One-shot: turns the timer off and opens the options menu.
 */
public static String  _showmenp_tick() throws Exception{
menuTimer.setEnabled(false);
mostCurrent._activity.OpenMenu();
return "";
}
/**
 * The menu opens about 30 ms later, from a timer tick instead of inside this menu click.
 */
public static String  _showmenu_click() throws Exception{
menuTimer.setEnabled(true);
return "";
}
/**
 * Shows /proc/swaps. Read or dialog errors are logged and no dialog is shown.
 */
public static String  _showswapi() throws Exception{
mostCurrent.dialog = new RSDialog();
try {
swapInfo = RSDos.StringFromFile("/proc/swaps");
mostCurrent.dialog.setTypeFace(TypefaceWrapper.MONOSPACE);
mostCurrent.dialog.setMsgTextSize(14.0F);
mostCurrent.dialog.setDialogWidth(Common.PerXToCurrent(95.0F,mostCurrent.activityBA));
mostCurrent.dialog.VerticalScrollEnabled = false;
mostCurrent.dialog.MessageTextIsSelectable = true;
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,getObject(),"swaps_i_tapped");
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,swapInfo,"Swapfile Info",resourceReader.getTXT_OK(),Common.Null,resourceReader.getTXT_COPY(),(Bitmap)(Common.Null));
 }
       catch (Exception e12) {
processBA.setLastException(e12);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
return "";
}
/**
 * Marks a test as active and, if none is running, sets up a 20 MB swapfile with swappiness "100"
 * on utils._swappath. Any swap this app already enabled is switched off first, with
 * _starttester_cont as its completion event. Otherwise _starttester_cont is called at once.
 */
public static String  _startswaptest() throws Exception{
swapActive = true;
if (!testRunning) {
mostCurrent._button1.setText(BA.ObjectToCharSequence("please wait... Test in Progress"));
utils._swappiness = "100";
utils._swapsizemb = 20L;
mostCurrent._button1.setText(BA.ObjectToCharSequence("creating swapfile"));
_t_timer1.setEnabled(false);
utils._swapdirect.setSwapFileSizeMB(utils._swapsizemb);
utils._swapdirect.setSwapPath(utils._swappath);
utils._swapdirect.setSwapFileName(swapFileName);
mostCurrent._button1.setText(BA.ObjectToCharSequence("Creating Swapfile"));
if (utils._swapdirect.getSwapEnabled()) {
utils._swapdirect.SetUpdateEventName(processBA,getObject(),"starttester_cont");
utils._swapdirect.setSwapEnabled(false);
 }else {
Common.CallSubNew(processBA,"","starttester_cont");
 };
 };
return "";
}
public static String  _starttester_cont() throws Exception{
// Creates the swapfile. Progress and completion come back as create_progress and create_finish.
utils._swapdirect.CreateSwapfile(processBA,getObject(),"create");
return "";
}
/**
 * Runs after swap enabling has finished. If swap is on, the test runs and the counter service is
 * scheduled 300000 ms (5 minutes) ahead. An invalid-argument error means the path cannot hold
 * swap, and swapActive is cleared so the user can pick another path. Every branch restarts
 * refreshing at 200 ms.
 */
public static String  _starttester_cont2() throws Exception{
Common.LogImpl("","contn 2",0);
if (utils._swapdirect.getSwapEnabled()) {
Common.LogImpl("","swapenabled-true",0);
testRunning = true;
mostCurrent._button1.setText(BA.ObjectToCharSequence("tap to cancel test"));
Common.StartServiceAt(processBA,counter.getObject(),DateTime.getNow()+300000L,true);
 }else {
if (utils._swapdirect.getInvalidArgError()) {
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,getObject(),"path_err");
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,"This Path is not usable for Swap! \nTry again and select a other one\nDieser Pfad ist nicht Swapf\u00e4hig!\nBitte Test wiederholen\nund anderen Pfad w\u00e4hlen!","Path Error","",Common.Null,Common.Null,(Bitmap)(Common.Null));
mostCurrent._button1.setText(BA.ObjectToCharSequence("try again!"));
swapActive = false;
 }else {
mostCurrent._button1.setText(BA.ObjectToCharSequence("Error activating swap"));
 };
 };
_t_timer1.setInterval(200L);
_t_timer1.setEnabled(true);
return "";
}
/**
 * Disables the test swap. The completion event swo_2 clears swaperror so the next result check
 * starts fresh.
 */
public static String  _sw_o() throws Exception{
utils._swapdirect.SetUpdateEventName(processBA,getObject(),"swo_2");
utils._disable_swap(mostCurrent.activityBA,true);
return "";
}
public static String  _swapinfo_click() throws Exception{
Common.CallSubDelayed(processBA,"","showswapi");
return "";
}
public static String  _swapoffall_finish() throws Exception{
_update_ide();
return "";
}
public static String  _swaps_i_tapped(int _button) throws Exception{
if (_button == -3) {
utils._rsdos.ClipboardSetText("SwapInfos",swapInfo);
 };
return "";
}
public static String  _swo_2() throws Exception{
utils._swaperror = false;
return "";
}
/**
 * Deferred, so the update runs outside the timer event.
 */
public static String  _t_timer1_tick() throws Exception{
Common.CallSubDelayed(processBA,"","update_ide");
return "";
}
public static String  _tasklist_click() throws Exception{
Common.CallSubDelayed(processBA,getObject(),"tasklist_get");
return "";
}
/**
 * Picks ps columns by screen width in pixels. Below 480 it shows pid, rss and args. Below 640 it
 * adds user. Otherwise it shows pid, user, nice, rss, vsz, time and args. Root is used on SDK 24
 * and later once _swapflag is set. The non-root wide command falls back to a second ps form
 * through ||.
 */
public static String  _tasklist_get() throws Exception{
RSDos.RSDosContext _ro = null;
_ro = new RSDos.RSDosContext();
if (RSDos.Android_SDK_Version()>23 && utils._swapflag) {
if (Common.PerXToCurrent(100.0F,mostCurrent.activityBA)<480) {
RSDos.RunAsRoot2(RSDos.BBoxPath+" ps -A -o pid,rss,args",_ro);
 }else if(Common.PerXToCurrent(100.0F,mostCurrent.activityBA)<640) {
RSDos.RunAsRoot2(RSDos.BBoxPath+" ps -A -o pid,user,rss,args",_ro);
 }else {
RSDos.RunAsRoot2(RSDos.BBoxPath+" ps -ef w100 -o pid,user,nice,rss,vsz,time,args",_ro);
 };
 }else {
if (Common.PerXToCurrent(100.0F,mostCurrent.activityBA)<480) {
RSDos.Run(RSDos.BBoxPath+" ps -A -o pid,rss,args",(String[])(Common.Null),_ro);
 }else if(Common.PerXToCurrent(100.0F,mostCurrent.activityBA)<640) {
RSDos.Run(RSDos.BBoxPath+" ps -A -o pid,user,rss,args",(String[])(Common.Null),_ro);
 }else {
RSDos.Run(RSDos.BBoxPath+" ps -ef w100 -o pid,user,nice,rss,vsz,time,args||ps -efw -o pid,user,nice,rss,vsz,time,args",(String[])(Common.Null),_ro);
 };
 };
if (_ro.Output.trim().length()<1) {
return "";};
taskListText = _ro.Output.replace("busybox.rsft","");
taskListText = taskListText.replace("","");
taskListText = taskListText.replace("","");
mostCurrent.dialog.setTypeFace(TypefaceWrapper.MONOSPACE);
mostCurrent.dialog.setMsgTextSize(14.0F);
mostCurrent.dialog.setDialogWidth(Common.PerXToCurrent(95.0F,mostCurrent.activityBA));
mostCurrent.dialog.VerticalScrollEnabled = true;
mostCurrent.dialog.MessageTextIsSelectable = true;
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,getObject(),"tasklist_tapped");
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,taskListText,"Running Tasks",resourceReader.getTXT_OK(),Common.Null,resourceReader.getTXT_COPY(),(Bitmap)(Common.Null));
return "";
}
public static String  _tasklist_tapped(int _button) throws Exception{
if (_button == -3) {
utils._rsdos.ClipboardSetText("Tasks",taskListText);
 };
return "";
}
/**
 * Refreshes every figure and evaluates the swap test. The timer is stopped at entry and started
 * again at exit with a 10 s interval. For example, the 200 ms tick set by _activity_resume brings
 * a quick first update, and every update after it follows 10 s later.
 */
public static String  _update_ide() throws Exception{
String _txt = "";
String _cputext = "";
long _mfree = 0L;
long _sdfree = 0L;
long _sdtotal = 0L;
long _cfree = 0L;
long _ctotal = 0L;
long _cachepercent = 0L;
long _mempercent = 0L;
long _swappercent = 0L;
long _epercent = 0L;
long _swapfree = 0L;
long _swaptotal = 0L;
long _internalfree = 0L;
long _internaltotal = 0L;
String _sdpath = "";
String _datadir = "";
String _externallabel = "";
_t_timer1.setEnabled(false);
_t_timer1.setInterval(10000L);
_cputext = SysInfo.getCPUMaxMhz();
// When no maximum CPU clock is reported, BogoMIPS is shown instead.
if (_cputext.length()<1) {
_cputext = SysInfo.getCPUBogoMIPS();};
try {
mostCurrent._label7.setText(BA.ObjectToCharSequence(sysInfo.getBRAND()+" "+_truncatetext(sysInfo.getMODEL(),12)+" "+_truncatetext(sysInfo.getMANUFACTURER(),12)+" \n"+_truncatetext(sysInfo.getDEVICE(),18)+" Android "+sysInfo.getRelease()+" "+sysInfo.getCPUABI()+" \nCpu("+BA.NumberToString(sysInfo.getCPUCores())+"):"+_truncatetext(sysInfo.getCPUManufacturer(),10)+" Speed :"+_cputext));
 }
       catch (Exception e260) {
processBA.setLastException(e260);
Common.LogImpl("",Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
_txt = File.ReadString("/proc/","meminfo");
_mfree = SysInfo.getSystemMemoryFree();
totalMemory = sysInfo.getSystemMemoryTotal();
// The RAM percentage is truncated, not rounded. For example, 1.5 of 4 units free gives 37.5, which
// shows as 37. The SD, second-storage and swap bars use Round, so the same ratio would show 38.
_mempercent = (long) ((double) (100L*_mfree)/totalMemory);
mostCurrent._progressbar1.setProgress((int) (_mempercent));
mostCurrent._label1.setText(BA.ObjectToCharSequence(ResourceReader.Format("RAM  Free: %1$s / %2$s",new Object[]{SysInfo.SizeToHumanReadable(_mfree),SysInfo.SizeToHumanReadable(totalMemory)})));
_sdpath = externalPath;
_sdtotal = RSDos.DiskSize(_sdpath);
_sdfree = RSDos.DiskFree(_sdpath);
mostCurrent._label2.setText(BA.ObjectToCharSequence(ResourceReader.Format("SDCARD Free: %1$s / %2$s",new Object[]{SysInfo.SizeToHumanReadable(_sdfree),SysInfo.SizeToHumanReadable(_sdtotal)})));
_epercent = Common.Round((double) (_sdfree*100L)/_sdtotal);
mostCurrent._progressbar2.setProgress((int) (_epercent));
// The primary external root is shown as INTERN only if it has a size, is not the SD path, and its
// size differs from /data. Otherwise /cache is shown and labelled CACHE.
if (RSDos.DiskSize(File.getDirRootExternal())!=0L && !File.getDirRootExternal().equals(_sdpath) && RSDos.DiskSize(File.getDirRootExternal())!=RSDos.DiskSize("/data")) {
_datadir = File.getDirRootExternal();
_externallabel = "INTERN";
 }else {
_datadir = "/cache";
_externallabel = "CACHE";
 };
_ctotal = RSDos.DiskSize(_datadir);
_cfree = RSDos.DiskFree(_datadir);
mostCurrent._label8.setText(BA.ObjectToCharSequence(ResourceReader.Format(_externallabel+" Free: %1$s / %2$s",new Object[]{SysInfo.SizeToHumanReadable(_cfree),SysInfo.SizeToHumanReadable(_ctotal)})));
_cachepercent = Common.Round((double) (100L*_cfree)/_ctotal);
mostCurrent._progressbar5.setProgress((int) (_cachepercent));
_swaptotal = SysInfo.getSWAPMemoryTotal();
_swapfree = sysInfo.getSWAPMemoryFree();
_swappercent = Common.Round((double) (100L*_swapfree)/_swaptotal);
mostCurrent._progressbar3.setProgress((int) (_swappercent));
mostCurrent._label3.setText(BA.ObjectToCharSequence(ResourceReader.Format("SWAP  Free: %1$s / %2$s",new Object[]{SysInfo.SizeToHumanReadable(_swapfree),SysInfo.SizeToHumanReadable(_swaptotal)})));
_internaltotal = SysInfo.getTotalInternalMemorySize();
_internalfree = sysInfo.getAvailableInternalMemorySize();
mostCurrent._progressbar4.setProgress((int) (long) ((double) (100L*_internalfree)/_internaltotal));
mostCurrent._label6.setText(BA.ObjectToCharSequence(ResourceReader.Format("PHONE Free: %1$s / %2$s",new Object[]{SysInfo.SizeToHumanReadable(_internalfree),SysInfo.SizeToHumanReadable(_internaltotal)})));
_setwidgetsvisible(true);
// test result: 1 = swap was used, 2 = swap accepted but not used
if (utils._swaperror && _swappercent<100L && utils._configureswapsize(mostCurrent.activityBA) && Common.Round(Double.parseDouble(utils._parselongvalueasstring(mostCurrent.activityBA,_txt,"SwapTotal:"))/1024.0)>=utils._swapsizemb) {
Common.StopService(processBA,counter.getObject());
testRunning = false;
swapActive = false;
testState = 1;
 }else if (utils._swaperror && _swappercent==100L && Common.Round(Double.parseDouble(utils._parselongvalueasstring(mostCurrent.activityBA,_txt,"SwapTotal:"))/1024.0)>=utils._swapsizemb && totalMemory/1000.0>500.0) {
Common.StopService(processBA,counter.getObject());
testRunning = false;
swapActive = false;
testState = 1;
 }else if (utils._swaperror && _swappercent==100L && Common.Round(Double.parseDouble(utils._parselongvalueasstring(mostCurrent.activityBA,_txt,"SwapTotal:"))/1024.0)>=utils._swapsizemb) {
Common.StopService(processBA,counter.getObject());
testRunning = false;
swapActive = false;
testState = 2;
 };
mostCurrent.dialog.setMsgTextSize(18.0F);
mostCurrent.dialog.setTypeFace(TypefaceWrapper.SANS_SERIF);
// Result dialogs appear only when root is usable. Both result branches schedule sw_o to remove the
// test swap.
if (RSDos.DeviceRootUsable()) {
if (testState==1) {
_t_timer1.setEnabled(false);
testState = 0;
mostCurrent._button1.setText(BA.ObjectToCharSequence("Test finished"));
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,mostCurrent._activity.getObject(),"con_grat");
mostCurrent.dialog.setGravity(Gravity.FILL);
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,"Congratulations! \nHerzlichen Gl\u00fcckwunsch!\nThe Test is sucessful finished!\nDer Test war erfolgreich! your device is full NORTHWIND RAMEXPANDER compatible!,You can NOW Pump Up your Ram up to additional 4 GB! Sie k\u00f6nnen nun ihren Ram ganz einfach um 4 GB aufstocken!","congratulations!","get it on market now",Common.Null,"no thx later",(Bitmap)(Common.Null));
Common.CallSubDelayed(processBA,"","sw_o");
 }else if(testState==2) {
_t_timer1.setEnabled(false);
testState = 0;
mostCurrent._button1.setText(BA.ObjectToCharSequence("Test finished"));
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,mostCurrent._activity.getObject(),"");
mostCurrent.dialog.MsgBox(mostCurrent.activityBA,"your device has accept an swapfile! but not used , you can try restart this application and then after the test start, you should starts more applications! to force the kernel to start swapping!","Info");
Common.CallSubDelayed(processBA,"","sw_o");
 };
// A kernel without swap support ends the test. Setting rootDenied blocks this dialog on later
// refreshes, and the dialog buttons go to _result_1.
if (utils._swapdirect.getKernelSupportError() && !rootDenied) {
Common.StopService(processBA,counter.getObject());
testRunning = false;
swapActive = false;
mostCurrent._button1.setText(BA.ObjectToCharSequence("Firmware not Swap enabled"));
mostCurrent._button1.setEnabled(false);
rootDenied = true;
mostCurrent.dialog.SetEventName(mostCurrent.activityBA,mostCurrent._activity.getObject(),"result_1");
mostCurrent.dialog.MessageBox(mostCurrent.activityBA,"your device kernel is not swap compatible , but you can use this adfree! When you need to find a custom rom for your device click on one from the find buttons. First try DeviceSearch! Good Luck!!","Info","","DeviceSearch","ModelSearch",(Bitmap)(Common.Null));
 };
 };
// The error flag is cleared before the alert, so the alert shows once per error. The timer is off
// while the modal box is shown.
if (utils._swapdirect.getPermissionDeniedError() && !rootDenied) {
utils._swapdirect.setPermissionDeniedError(false);
_t_timer1.setEnabled(false);
mostCurrent._activity.RequestFocus();
mostCurrent.dialog.MsgBox(mostCurrent.activityBA,"For Ramexpander Test you should give me root rights!","Alert");
_t_timer1.setEnabled(true);
 };
// While the test runs, the button offers "Tap for Result" once utils._configureswapsize returns
// true. When no test runs, the title is reset while the button is enabled and no result is
// pending.
if (testRunning) {
if (utils._configureswapsize(mostCurrent.activityBA)) {
mostCurrent._button1.setText(BA.ObjectToCharSequence("Tap for Result"));
 };
}else if(mostCurrent._button1.getEnabled()) {
if (!utils._swaperror) {
mostCurrent._activity.setTitle(BA.ObjectToCharSequence(ResourceReader.ApplicationLabel()));
 };
 };
_t_timer1.setEnabled(true);
return "";
}
/**
 * Shows each non-blank progress line from the delete command in the progress dialog.
 */
public static String  _update_kill(String _progress,String _details) throws Exception{
if (_progress!= null && _progress.trim().length()>0 && _progress.toLowerCase().contains("")) {
mostCurrent.progressDialog.setText(_progress);
 };
return "";
}
/**
 * The orientation string is mapped to GradientDrawable.Orientation by name, so "LEFT_RIGHT"
 * selects that constant. On failure the error is recorded and the uninitialized drawable is
 * returned.
 */
public static GradientDrawable  _creategradient(int _colorstart,int _colorend,float _cornerradius,String _orientation) throws Exception{
GradientDrawable _o = null;
_o = new GradientDrawable();
try {
_o.Initialize(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,_orientation),new int[]{_colorstart,_colorend});
_o.setCornerRadius(_cornerradius);
 }
       catch (Exception e6) {
processBA.setLastException(e6); };
return _o;
}
/**
 * Keeps one character fewer than the limit once the text reaches the limit. For example, a
 * 14-character model name with limit 12 keeps 11 characters, and a 12-character name also keeps
 * 11. Shorter text is returned unchanged.
 */
public static String  _truncatetext(String _text,int _textlength) throws Exception{
if (_text.length()>=_textlength) {
return _text.substring(0,_textlength-1);};
return _text;
}
}

/*
 * Implements a repeating timer from one-shot AlarmManager alarms and a BroadcastReceiver
 * registered at run time. Initialize checks that the sub EventName_tick exists, then stores the
 * BA, the module and the interval. setEnabled(true) arms the first alarm. Each broadcast calls the
 * sub through CallSubDelayed and, while still enabled, arms the next alarm Interval milliseconds
 * later. Initialize must succeed before Enabled is changed, and the intent action built from
 * module and event name ties the alarm to its receiver.
 */
package com.dorravia.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.util.concurrent.ScheduledExecutorService;

@BA.ShortName("RSTimerAlarm")
public class RSTimerAlarm {
	private long Interval = 0;
	private boolean mEnabled;
	private boolean Initialized;
	private Thread mThread;
	ScheduledExecutorService worker;
	private AlarmManager alarmManager = (AlarmManager)BA.applicationContext.getSystemService(Context.ALARM_SERVICE);
	 private Object _Modul = null; 
	BA bpa;
	private String _EventName = "";
	

	private myAlarm m_alarm = new myAlarm();
    public void Initialize(BA bp,String EventName,long interval) {
    	// The sender of the shared process BA is used both as the CallSubDelayed target and as
    	// part of the intent action.
    	_Modul = bp.sharedProcessBA.sender;
    	// If this check fails, Initialized stays false, so setEnabled only logs an error.
    	if((bp.subExists(EventName + "_tick")  ) && (EventName == EventName.toLowerCase())) {
			_EventName = EventName + "_tick"; 
			bpa = bp;
			Interval = interval;	
			Initialized = true;
		}
		else {
			BA.LogError("Sub " + EventName + "_tick not found!".toLowerCase());
			BA.LogError("Please use only lowercase!!!");
		}
    }

	public boolean IsInitialized() {
		return Initialized;
	}

	public boolean getEnabled() {
		return mEnabled;
	}

	/**
	 * Enabling always restarts from now: Start first calls Stop, so the old alarm and receiver are
	 * removed before new ones are created.
	 */
	public void setEnabled(boolean Enabled) {
		if(!Initialized){
			BA.LogError("First initialize the Timer Object!");
		}
		else{
			mEnabled = Enabled;
			if(Enabled){
				m_alarm.Start(BA.applicationContext,Interval);
			} else
				try {
					m_alarm.Stop(BA.applicationContext);
				}
				catch (Exception ex){
					BA.LogError(ex.getMessage() + " " + ex.getCause());
				}
		}

	}

	public long getInterval() {
		return Interval;
	}

	/**
	 * An interval below 1 disables a running timer; any other value restarts it with the new
	 * period. While disabled, the value is only stored for the next enable.
	 */
	public void setInterval(long interval) {
		Interval = interval;

		if(interval < 1 && mEnabled){
			setEnabled(false);
		}
		else
		if(mEnabled)  setEnabled(mEnabled);
	}
	
	private class myAlarm {
		private PendingIntent timerIntent = null ;   
		private BroadcastReceiver br = null; 
		public int Stop(Context context) {
			 int ret = 0;
		    // Rebuilds the PendingIntent with the same request code 13455 and action, so it
		    // matches the one Start armed and cancel finds it. Returns 1 if cancelling or
		    // unregistering throws, otherwise 0.
		    timerIntent = PendingIntent.getBroadcast(context, 13455, new Intent(_Modul + "$" + _EventName), PendingIntent.FLAG_IMMUTABLE  );
		    try {
			    if(timerIntent != null)
		    	alarmManager.cancel( timerIntent);
			    if(br != null){
			    BA.applicationContext.unregisterReceiver(br);
			    }
		    } catch(Exception ex) { br =null; timerIntent = null;	    	ret =1; }
		    return ret;
		 }			
		 public void Start(Context context,long triggerAfterMilis)
		 {
			 Stop( context);
			    // RTC_WAKEUP measures against wall-clock time and wakes the device when the alarm
			    // fires.
			    int type = AlarmManager.RTC_WAKEUP; 
			     br =new BroadcastReceiver(){
						@Override
			         public void onReceive(Context c,Intent i){

							try {
								alarmManager.cancel(timerIntent);
				    			} catch(Exception ex) { }
					        // Checking mEnabled here means a broadcast arriving after a disable
					        // neither calls the sub nor arms another alarm.
					        if(mEnabled){
						        if(bpa.subExists(_EventName)) {
					            	Common.CallSubDelayed(bpa,_Modul,_EventName);
				            		Common.Sleep(0) ;
						            
						        }
						            // Re-arm the one-shot alarm for the next tick
						            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						            	// Re-arming from the current time means that with Interval
						            	// 60000, the next tick comes one minute after this one was
						            	// handled, so the period includes the handling time.
						            	alarmManager.setAndAllowWhileIdle(type, System.currentTimeMillis()+ triggerAfterMilis,  timerIntent) ;
						            }
						            else
						            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						            	alarmManager.setExact(type, System.currentTimeMillis()+ triggerAfterMilis,  timerIntent) ;
						            }
						            else
						    		 alarmManager.set(type, System.currentTimeMillis()+ triggerAfterMilis, timerIntent);
				        }
			         }
			     };
			     // The receiver is registered before the alarm is armed, so the first broadcast
			     // cannot arrive unheard.
			     BA.applicationContext. registerReceiver(br, new IntentFilter(_Modul + "$" + _EventName));
			     timerIntent = PendingIntent.getBroadcast(context, 13455, new Intent(_Modul + "$" + _EventName), PendingIntent.FLAG_IMMUTABLE  );
			    alarmManager.cancel(timerIntent);
	            // setAndAllowWhileIdle can fire during Doze; setExact is used on Lollipop; older
	            // systems get plain set, which the system may delay or batch.
	            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
	            	alarmManager.setAndAllowWhileIdle(type, System.currentTimeMillis()+ triggerAfterMilis,  timerIntent) ;
	            }
	            else
	            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	            	alarmManager.setExact(type, System.currentTimeMillis()+ triggerAfterMilis,  timerIntent) ;
	            }
	            else
				 alarmManager.set(type, System.currentTimeMillis()+ triggerAfterMilis, timerIntent);
			  return ;

		 }
	}

}

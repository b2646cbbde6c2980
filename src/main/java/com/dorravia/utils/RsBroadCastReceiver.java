/*
 * Wraps one BroadcastReceiver for B4A: callers add actions, categories, data schemes and a
 * priority to an IntentFilter, then RegisterReceiver registers the receiver with that filter on
 * the application context. Each received intent is raised to B4A as "<event>_onreceive" with an
 * IntentWrapper, or as "service_start" when no such sub exists. The filter and the BA are static
 * and shared by every instance, so filter entries added through one object apply to registrations
 * made by any other, and the latest RegisterReceiver call decides which BA gets events. The filter
 * is configured first, then RegisterReceiver passes it to registerReceiver.
 */
package com.dorravia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

import java.lang.reflect.Method;

@BA.ShortName("RSBroadCastReceiver")
public class RsBroadCastReceiver {
    protected String className = getClass().getName();
    /**
     * Static, so the BA from the most recent RegisterReceiver call is used by every instance's
     * receiver.
     */
    private static BA BPA;
    private boolean isInitialized  = false;
    /**
     * Shared across instances and never cleared, so actions and categories keep accumulating for
     * the life of the process.
     */
    private static IntentFilter filter = new IntentFilter();
    
    /**
     * Holds what registerReceiver returned: the current sticky broadcast matching the filter, or
     * null when none matched. It is not the intent passed to onReceive, so getData, getStringExtra
     * and getExtras depend on a sticky match at registration.
     */
    private Intent ResultIntent;
    /**
     * The bounds IntentFilter expects for priorities.
     */
    public int getPRIORITY_HIGH(){return IntentFilter.SYSTEM_HIGH_PRIORITY;}
    public int getPRIORITY_LOW(){return IntentFilter.SYSTEM_LOW_PRIORITY;}
    /**
     * Only true has an effect; abortBroadcast may be called only while an ordered broadcast is
     * being delivered to this receiver.
     */
    public void setAbortBroadcast(boolean abort){if(abort==true){   receiver.abortBroadcast();}}
    public boolean getAbortBroadcast(){return receiver.getAbortBroadcast();}    
    
    // values of the intent returned when the receiver was registered
    public String getData(){ return ResultIntent.getDataString(); }
    public String getStringExtra(String Key){ return ResultIntent.getStringExtra(Key); }    
    /**
     * Returns the Bundle's toString text, not the individual values.
     */
    public String getExtras(){ return ResultIntent.getExtras().toString(); }
    
    private String EventName = "";

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
    @Override
    public void onReceive(Context context, Intent intent)
		{
		     	 // raise <EventName>_onreceive, or fall back to service_start
		     	 Method startEvent = BPA.htSubs.get(   EventName +"_onreceive");
		          if (startEvent != null) 
		          {
		        	  // An event is raised only when the sub takes a parameter and the intent is
		        	  // not null; a sub without parameters gets no call.
		        	  if (startEvent.getParameterTypes().length > 0)
		        	  {	        		  
		        		  IntentWrapper iw = new IntentWrapper();
		        		  if (intent != null)
		        		  { 
		        			  iw.setObject(intent);
		        			  BPA.raiseEvent(null, EventName + "_onreceive", new Object[] {iw});
		        		  }
		        	  }
		          }		          
		          else
		          {
		        	  // Reached only when no "<event>_onreceive" sub exists; the same parameter
		        	  // and null checks apply.
		        	  startEvent = BPA.htSubs.get(   "service_start");
			          if (startEvent != null) 
			          {
			        	  if (startEvent.getParameterTypes().length > 0)
			        	  {
			        		  IntentWrapper iw = new IntentWrapper();
			        		  if (intent != null)
			        		  { 
			        			  iw.setObject(intent);
			        			  BPA.raiseEvent(null, "service_start", new Object[] {iw});
			        		  }
			        	  }
			          }		          			          
		          }
		      
		      return;    	    	    	 
		}
    };
          
    public void AddAction(String action)
    {
    	filter.addAction(action);
    }
    
    public void AddCategory(String category)
    {
    	filter.addCategory(category);
    }
    
    public void setPriority(int Priority)
    {
    	filter.setPriority(Priority);
    }
    
    public void AddDataSheme(String Sheme)
    {
    	filter.addDataScheme(Sheme);
    }
    

    
    public boolean IsInitialized()
    {
    	return isInitialized;
    }    
    
    public void RegisterReceiver(BA ba, String Event){        	
        // A name that is not lowercase only produces a log line and is still used as given, e.g.
        // "MyRcv" looks up "MyRcv_onreceive".
        if(Event.toLowerCase().equals(Event)==false)
        	BA.Log("ERROR all eventnames must be lowercase!!!");
        EventName = Event;
    	BPA = ba;
    	// Only the first call per instance registers; later calls just replace EventName and BPA,
    	// so changing the filter needs UnregisterReceiver first.
    	if (isInitialized==false)
    	{
    		ResultIntent = BA.applicationContext.registerReceiver(receiver,filter);
    		isInitialized=true;
    	}
    }
    public Class<?> getObject() {
        return  this.getClass();
    }    
    /**
     * Exceptions from unregisterReceiver are swallowed, and the flag is reset either way so a
     * later RegisterReceiver registers again.
     */
    public void UnregisterReceiver() {
        if (isInitialized==true)
        {	
        	try{
        		BA.applicationContext.unregisterReceiver(receiver);        
        	}   catch (Exception e) {
        	}
        }
		isInitialized=false;
    }
    
	public String getEventName() {
		return this.EventName;
	}

	public void setEventName(String EventName) {
		this.EventName = EventName;
	}
			
	public final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
    public final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    
    public final String HEADSET_PLUG = Intent.ACTION_HEADSET_PLUG;
        
    
}

/*
 * Controls an Android device's Wi-Fi hotspot from B4A by calling hidden WifiManager methods and
 * reading WifiConfiguration fields through reflection. The constructor loads the current hotspot
 * configuration into CurrentWifiConfiguration, and the getters and setters edit that local copy.
 * When IsApProfile is false they use its standard fields; otherwise they use fields of a nested
 * object held in the hidden mWifiApProfile field, reached through getApV and setApV. Edits reach
 * the system only when ApplyWifiApConf passes them to setAPConfig, and READWifiAPConf reloads the
 * copy. setAPState switches the hotspot and watches getAPState on a background thread before
 * raising a B4A event, while getClients parses /proc/net/arp on another thread and posts its
 * result to the main looper.
 */
package com.dorravia.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Exposed to B4A code under the short name RSWifi; each instance keeps its own configuration copy
 * and its own cached profile answer.
 */
@BA.ShortName("RSWifi")           
public final class Wifi {

	
	/**
	 * Object for checking if Current Config is AP or Station
	 */
	private Object mIsApProfile=null;
	public String CONF_PROTOCOLS="";
	public String CONF_AUTH="";
	/**
	 * Fetched once in the constructor; every reflective call on hidden hotspot methods is made
	 * against this instance.
	 */
	private WifiManager wman;
	
	
	/**
	 * @return true if Current Config is AP
	 */
	public boolean IsApProfile() {
		// Answers whether CurrentWifiConfiguration carries a nested mWifiApProfile object with a
		// non-null SSID. The answer is cached in mIsApProfile on the first call made with a loaded
		// configuration and reused afterwards; READWifiAPConf does not clear it, so a reloaded
		// configuration keeps the earlier answer.
		boolean ret=false;
		// With no configuration loaded the method returns false without caching, so a later call
		// can still compute the real answer.
		if (CurrentWifiConfiguration!=null)
		{
			if(mIsApProfile!=null)
			{
				ret=(boolean)mIsApProfile;
			}
			else
			{
				try {
					// The field exists only on some system builds; where it is missing,
					// NoSuchFieldException lands in the empty catch and the profile path is
					// treated as absent.
					Field wcHtcVendorSpec = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
					wcHtcVendorSpec.setAccessible(true);
					Object VendorSpecObject = wcHtcVendorSpec.get(CurrentWifiConfiguration);
					
					wcHtcVendorSpec.setAccessible(false);
					if(VendorSpecObject != null) {
						Field wcSSID = VendorSpecObject.getClass().getDeclaredField("SSID");
						wcSSID.setAccessible(true);
						Object mSSID = wcSSID.get(VendorSpecObject);
						wcSSID.setAccessible(false);
						// Both the nested object and its SSID field must be non-null; a profile
						// object with a null SSID counts as a station configuration.
						if(mSSID!=null)
						{
							// Returns at once, so the false cache assignment below is skipped.
							mIsApProfile=true;
							return true;
						
						}
					}
				} catch (NoSuchFieldException e) {
					
				} catch (IllegalAccessException e) {
					
				}
				catch (IllegalArgumentException e) {
					
				}
				// Reached on any caught exception or missing SSID; this first call also returns
				// false because ret was never changed.
				mIsApProfile=false;
			}
		}
		return ret;
	}
	
	
	
	/**
	 * Object holding all current Wifi config
	 */
	public WifiConfiguration CurrentWifiConfiguration=null;
	
	public Wifi() { 
		// Reads the system Wi-Fi service from BA.applicationContext and then immediately loads the
		// hotspot configuration.
		wman=(WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
		// Null when getWifiApConfiguration cannot be called; most getters then return empty values
		// and setters do nothing.
		CurrentWifiConfiguration=getAPConfig();	
	}
	
	/**
	 * @param State true to enable Wifi, false to disable it
	 */
	public void WifiState(boolean State)
	{
		// Passes the flag straight to WifiManager.setWifiEnabled and ignores its boolean result,
		// so a refused change is not reported.
		wman.setWifiEnabled(State);
	}
	
	/** 
	 * @param bpa Current BA -> us
	 * @param wifiConfig WifiConfigObject
	 * @param enabled false-stop ,true start
	 * @param Modul Module
	 * @param EventName EventName to CallSub if done see WifiConstantes.WIFI_AP_STATE_*
	 * @return true if enableApState success
	 */
	public boolean setAPState(final BA bpa,final WifiConfiguration wifiConfig,final  boolean enabled,final Object Modul,final String EventName) {
		// Returns true as soon as the watcher thread is started, not when the hotspot has reached
		// the requested state; the real outcome arrives through the event.
		boolean ret=false;
		// Without a configuration the radio is not touched, no thread starts and no event is
		// raised.
		if(wifiConfig==null)
		{
			BA.LogError("setApState No Wificonfig!");
		}
		else
		{
			try {
				// setWifiApEnabled is hidden and looked up at run time; its return value is
				// ignored and any failure is only logged, after which the watcher still starts and
				// reports whatever state the device is in.
				Method method = wman.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
				method.invoke(wman, wifiConfig, enabled);
			
			
			} catch (Exception e) {
				BA.LogError("Exception on SetApState");
			}
			
			
			
			Thread T= new Thread(new Runnable() {

				@Override
				public void run() {
					 // Deadline of 15000 ms from thread start; with the 10 ms sleep below that is
					 // at most about 1500 polls.
					 long EndTime=System.currentTimeMillis()+15000;
					 // Stops on FAILED, on timeout, or when the state matches the request: ENABLED
					 // when enabled is true, DISABLED when false. Because getAPState returns
					 // FAILED when its own reflection fails, the loop ends at once on devices
					 // without getWifiApState.
					 while((getAPState()!=WifiConstantes.WIFI_AP_STATE_FAILED()) && (System.currentTimeMillis()<EndTime) && ! ((enabled==true) && (getAPState()==WifiConstantes.WIFI_AP_STATE_ENABLED())) && ! ((enabled==false) && (getAPState()==WifiConstantes.WIFI_AP_STATE_DISABLED()))) 
					 {
						 try {
							 Thread.sleep(10);
						 } catch (InterruptedException e) {
						 e.printStackTrace();
				       	 }
					 }
					 
					 BA.LogError("===> State"+getAPState());
					 
					 // The event is raised only with a non-null module and an event name that is
					 // not blank; otherwise the thread ends after logging the state.
					 if((Modul!=null) && (EventName!=null) && (EventName.trim().length()>0))
					 {
						// B4A event subs are named with an underscore, so a name without one is
						// logged as an error, but the call is still made.
						if(EventName.contains("_")==false)
						{
							BA.LogError("setApState FATAL please make your EventName with _ !!!");
						}
						// The state is read again here rather than reused from the loop, so the
						// single event argument is the state at this moment.
						Common.CallSubDelayed2(bpa, Modul, EventName, getAPState());
					}	
					Thread.currentThread().interrupt();	 
					
				}
			});
			T.start();	
			ret=true;
		}
		return ret;
	}
	
	/**
	 * Get the AP enabled status.
	 * 
	 * @see setAPState(BA,WifiConfiguration,boolean,Object,String)
	 * @return one of WifiConstantes.WIFI_AP_STATE_*
	 */
	public int getAPState() {
		int res;
		try {
			Method method = wman.getClass().getMethod("getWifiApState");

			// The hidden getWifiApState returns an int that callers compare against the
			// SDK-dependent codes in WifiConstantes.
			res = (Integer) method.invoke(wman);
			
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "", e);
			BA.LogError(e.getLocalizedMessage());
			// Any reflection failure maps to the FAILED code, which the setAPState watcher treats
			// as a final state.
			res = WifiConstantes.WIFI_AP_STATE_FAILED();
		}

		return res;
	}
	
	
	/**
	 * @return true if AP Status is ENABLE yes/no
	 */
	public boolean isApEnabled() {
		// Compares against the SDK-dependent ENABLED code, so state 3 means enabled on SDK 10 and
		// below, 13 on later SDKs.
		return  (getAPState() ==WifiConstantes.WIFI_AP_STATE_ENABLED());
	}
	
	/**
	 * ONLY A TEST
	 */
    public  boolean TEST1() {
	    // Sends a fixed WPA/WPA2 configuration straight to setWifiApEnabled without using
	    // CurrentWifiConfiguration; returns the framework's boolean, or false when reflection
	    // fails.
	    boolean apstatus=false;
	    
        WifiConfiguration wifiCon = new WifiConfiguration();            
        wifiCon.SSID = "ExampleAp";
        wifiCon.preSharedKey="password";
        wifiCon.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        wifiCon.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiCon.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiCon.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiCon.status = WifiConstantes.WIFI_AP_STATE_ENABLED();
        try {
            Method setWifiApMethod = wman.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            apstatus = (Boolean) setWifiApMethod.invoke(wman, wifiCon, true);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
        }
        return apstatus;
    }
    
    /**
    * gets HiddenSSiD
    */
    public boolean getHiddenSSID() {
        if(CurrentWifiConfiguration==null)
        {
        	return false;
        }
        
    	
    	// Station configurations keep the flag in the standard field; profile configurations keep
    	// it in the nested object.
    	if(!IsApProfile())
    	{
    		return CurrentWifiConfiguration.hiddenSSID;
    	}
    	else
    	{
    		// If the profile object has no hiddenSSID field, getApV returns null and this unboxing
    		// throws NullPointerException.
    		return (boolean) getApV("hiddenSSID");
    	}
    }
    
    
    /**
     * @param State
     * sets HiddenSSID to state
     */
    public void setHiddenSSID(boolean State)
    {
    	// Changes only the local copy; ApplyWifiApConf is needed to send it to the system.
    	if(CurrentWifiConfiguration!=null)
    	{
    		if(!IsApProfile())
    		{
    			CurrentWifiConfiguration.hiddenSSID=State;
    		}
    		else
    		{
    			setApV("hiddenSSID", State);
    		}
    	}
    }
    
    
    /**
     * (Notice only bitset ) KeyManagement as BINStringString
     * @return CONF_KEYMAN as BINStringString
     * 
     */
    public String CONF_KEYMAN()
    {
    	// Returns an empty string when no configuration or key-management bitset exists; otherwise
    	// the bitset as converted by RSConverter.Bitset2BINString.
    	if(CurrentWifiConfiguration==null)
        {
        	return "";
        }
    	
    	if(CurrentWifiConfiguration.allowedKeyManagement==null)
    	{
    		return "";
    	}
    	
    	return RSConverter.Bitset2BINString(CurrentWifiConfiguration.allowedKeyManagement);
    }
    
    
    /**
     * Replaces the local configuration with a fresh read, discarding unsaved edits; returns true
     * even when the read failed and the configuration is now null.
     */
    public boolean READWifiAPConf() {
    	CurrentWifiConfiguration=getAPConfig();	
    	return true;
    }
    public void ApplyWifiApConf() {
    	if(CurrentWifiConfiguration!=null)
    	{
    			
    		// The boolean from setAPConfig is ignored, so "Apply !!" is logged whether or not the
    		// system accepted the configuration.
    		setAPConfig(CurrentWifiConfiguration);
    		BA.LogError("Apply !!");
    	}
    	else
    	{
    		BA.LogError("config is zero!!");
    	}
    }
    
    /**
     * Any failure of the hidden getWifiApConfiguration call, including its absence, yields null
     * after logging.
     */
    private WifiConfiguration getAPConfig() {
        WifiConfiguration ConfigFantasy=null;
        try {
            Method method = wman.getClass().getMethod("getWifiApConfiguration");
            ConfigFantasy=(WifiConfiguration)method.invoke(wman);
        } catch (Exception e) {
          BA.LogError("getAPConfig"+e.getLocalizedMessage());
          ConfigFantasy=null;
        }  
        return ConfigFantasy;
    }
	
	public boolean setAPConfig(WifiConfiguration wifiConfig) {
		// Starts true, so for a profile configuration nothing is written but true is still
		// returned.
		boolean ret=true;
		try {
			// Only station configurations are written; profile configurations are left untouched
			// and a log line is written.
			if(IsApProfile()==false)
			{
				Method method = wman.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
	        	// The framework's boolean is unboxed from the invoke result; any exception falls
	        	// into the catch and returns false.
	        	ret =(boolean)method.invoke(wman, wifiConfig);
			}
	        else
	        {
	        	BA.LogError("ApConfig not set");
	        }
			
		} catch (Exception e) {
			BA.LogError("Error SetAPConfig");
			
			ret=false;
		}
		return ret;
	}
	
	
	/**
	 * Reads the ARP table and reports the found clients to finishListner
	 * on the main thread, using a reachable timeout of 300 ms.
	 * 
	 * @param onlyReachables report only clients that answer
	 * @param finishListner receives the result
	 */
	public void getClients(boolean onlyReachables,
			FinishScanListener finishListner) {
		// Delegates with a 300 ms reachability timeout per ARP entry.
		getClients(onlyReachables, 300, finishListner);
	}
	
	/**
	 * Inner, non-static class, so each result is tied to the Wifi instance that produced it; holds
	 * one ARP row: IP, hardware address, interface name and reachability.
	 */
	@BA.ShortName("RSWifiClient")
	public class ClientScanResult {

		private String IpAddr;
		private String HWAddr;
		private String Device;
		private boolean isReachable;
		
		public ClientScanResult(String ipAddr, String hWAddr, String device,
				boolean isReachable) {
			super();
			IpAddr = ipAddr;
			HWAddr = hWAddr;
			Device = device;
			this.isReachable = isReachable;
		}
		
		public String getIpAddr() {
			return IpAddr;
		}
		public void setIpAddr(String ipAddr) {
			IpAddr = ipAddr;
		}
		public String getHWAddr() {
			return HWAddr;
		}
		public void setHWAddr(String hWAddr) {
			HWAddr = hWAddr;
		}
		public String getDevice() {
			return Device;
		}
		public void setDevice(String device) {
			Device = device;
		}
		public boolean isReachable() {
			return isReachable;
		}
		public void setReachable(boolean isReachable) {
			this.isReachable = isReachable;
		}

		
		
	}
	
	/**
	 * Called once per scan on the main thread, with an empty list when the file could not be read.
	 */
	public interface FinishScanListener  {
		public void onFinishScan(ArrayList<ClientScanResult> result);
	}
	
	
	/**
	 * Reads the ARP table in a background thread and reports the found
	 * clients to finishListener on the main thread.
	 * 
	 * @param onlyReachables report only clients that answer
	 * @param reachableTimeout timeout in ms for the reachable check
	 * @param finishListener receives the result
	 */
	public void getClients(final boolean onlyReachables,
			final int reachableTimeout, final FinishScanListener finishListener) {

		// The whole scan runs on a new thread, so the caller returns immediately.
		Runnable runnable = new Runnable() {

			public void run() {

				final ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
				 
				BufferedReader br = null;
				try {
					// The kernel ARP table lists one neighbour per line after a header line.
					br = new BufferedReader(new FileReader(
							"/proc/net/arp"));
					String line;
					while ((line = br.readLine()) != null) {
						// Splitting on runs of spaces yields the columns IP, HW type, Flags, HW
						// address, Mask and Device.
						String[] splitted = line.split(" +");

						if ((splitted != null) && (splitted.length >= 4)) {
							// Basic sanity check
							String mac = splitted[3];

							// Filters out the header, whose fourth token is "type" from "HW type"
							// and does not match six colon-separated pairs.
							if (mac.matches("..:..:..:..:..:..")) {
								// Blocks up to reachableTimeout ms per entry, one after another;
								// five entries at 300 ms can take up to 1.5 s.
								boolean isReachable = InetAddress.getByName(
										splitted[0]).isReachable(
										reachableTimeout);

								if (!onlyReachables || isReachable) {
									// Reads the sixth column; a row with only four or five columns
									// throws here and the outer catch ends the scan with the
									// entries gathered so far.
									result.add(new ClientScanResult(splitted[0],
											splitted[3], splitted[5], isReachable));
								}
							}
						}
					}

				} catch (Exception e) {
					// Any exception stops reading but does not skip delivery; the partial list is
					// still posted below.
					Log.e(this.getClass().toString(), e.toString());
				} finally {
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException e) {
						Log.e(this.getClass().toString(), e.getMessage());
					}
				}

			
				// A Handler on the main looper moves the callback onto the UI thread.
				Handler mainHandler = new Handler(BA.applicationContext.getMainLooper());
				 
				Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					finishListener.onFinishScan(result);
				} 
				};
				mainHandler.post(myRunnable);
				

			}
		};
		
		
		
		
		
		// Not joined; the listener call is the only signal that the scan finished.
		Thread mythread = new Thread(runnable);
		mythread.start();
	}
	
	
	
	
	/**
	 * @param defaultonly
	 * Debug Help For Showing all values from ApProfile 
	 * works only if current wificonfig is set as AP
	 */
	public void dumpHTCWifiFunction2(boolean defaultonly) {
	    // Logs every field value and every declared method of the nested profile object to the B4A
	    // error log, between start and end markers.
	    BA.LogError("dumpHTCWifiFunction2++");
	    WifiConfiguration wcToUse=null;
	    if(defaultonly==true)
	    {
	    	// A fresh WifiConfiguration shows the profile's default values rather than the loaded
	    	// ones.
	    	wcToUse=new WifiConfiguration();
	    }
	    else
	    {
	    	wcToUse=CurrentWifiConfiguration;
	    }
	   
	    
		
	    try {
	       
	        Field wcHtcVendorSpec = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
	        wcHtcVendorSpec.setAccessible(true);
	        Object VendorSpecObject = wcHtcVendorSpec.get(wcToUse);
	        wcHtcVendorSpec.setAccessible(false);
	        if(VendorSpecObject != null)
	        {
	        	
	        	// Each field is looked up again by name, made accessible, read and logged as a
	        	// Java-style declaration.
	        	Field[] fieldlist=VendorSpecObject.getClass().getDeclaredFields();
	        	for(int t=0;t<fieldlist.length;t++)
	        	{
	        		Field wcSSID = VendorSpecObject.getClass().getDeclaredField(fieldlist[t].getName());
	        		wcSSID.setAccessible(true);
	        		Object mSSID = wcSSID.get(VendorSpecObject);
	        		wcSSID.setAccessible(false);
	        		
	        		// Fields whose generic type text contains "String" are logged with their value
	        		// in quotes, e.g. public String SSID="MyAp".
	        		if(fieldlist[t].getGenericType().toString().contains("String")==false)
		        	{
		        		BA.LogError("public "+fieldlist[t].getGenericType()+" "+fieldlist[t].getName()+"="+mSSID);
		        	}
		        	else
		        	{
		        		BA.LogError("public String "+fieldlist[t].getName()+"=\""+mSSID+"\"");	
		        	}
	        		
	        	}
	        	
	            Method[] ApMethods = null;
	            try				  { ApMethods = VendorSpecObject.getClass().getDeclaredMethods(); }
	            catch (SecurityException e) { BA.LogError("getDeclaredMethods failed"); }
	            
	            // For each method the name and generic return type are logged, then each
	            // annotation and parameter type on its own line.
	            for (int i = 0; i < ApMethods.length; i++) {          
	            	BA.LogError("found api: "+ApMethods[i].getName()+" "+ApMethods[i].getGenericReturnType());
	                Annotation[] anno = ApMethods[i].getAnnotations();
	                for(Annotation a : anno) {
	                	BA.LogInfo("Anno:"+a.toString());
	                }
	                Type[] typeParam = ApMethods[i].getGenericParameterTypes();  
	                for(Type t : typeParam) { 
	                	BA.LogInfo("getGenericParameterTypes:"+t.toString());
	                }
	                
	            }
	        }           

	    } catch (NoSuchFieldException e) {
	    	 e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	    	 e.printStackTrace();
	    } catch (IllegalAccessException e) {
	    	 e.printStackTrace();
	    }
	    BA.LogError("dumpHTCWifiFunction2--");
	}


	
	
	/**
	 * Stores the given string in the BSSID field of the local configuration without consulting
	 * IsApProfile; logs when nothing is loaded.
	 */
	public void setCONF_SSID(String CONF_SSID) {
		if(CurrentWifiConfiguration!=null)
		{
				CurrentWifiConfiguration.BSSID=CONF_SSID;
				
		}
		else
		{
			BA.LogError("no config!");
		}
		
	}
	
	/**
	 * @param search 1=wifimanager 2=new WifiConfiguration 3=currentWifiConfiguration
	 * Gets Methods and Fields for debugging
	 */
	
	public void ListMethods(Object search) {

	    Method[] ApMethods = null;
	    Object scannedclass;
	    // The argument is cast to int: 1 selects the WifiManager, 2 a fresh WifiConfiguration, 3
	    // CurrentWifiConfiguration.
	    if((int)search==1)
	    {
	    	scannedclass=wman;
	    }else
	    if((int)search==2)
	    {
	    	WifiConfiguration newConfig=new WifiConfiguration();
	    	scannedclass=newConfig;
	    }else 
	    if((int)search==3)
	    {
	    	scannedclass=CurrentWifiConfiguration;
	    }
	    else
	    {
	    	scannedclass=search.getClass();
	    }
	    // Methods are taken from the runtime class of the selected object.
	    try				      { ApMethods = scannedclass.getClass().getDeclaredMethods(); }
	    catch (SecurityException e) { BA.LogError("getDeclaredMethods failed"); }
	    
	    BA.LogError(" ");
	    BA.LogError("====== Start Of ====="+scannedclass.getClass().getName());
	    int  SIndex=0;
	    for (int i = 0; i < ApMethods.length; i++) {
	    	    String LLine = "public ";
	            LLine =  LLine + ApMethods[i].getGenericReturnType()+" ";
	            LLine +=  ApMethods[i].getName()+"(";
	            SIndex=0;
	            Type[] typeParam = ApMethods[i].getGenericParameterTypes(); 
	            for(Type t : typeParam) {
	            	// Parameters get synthetic names P0, P1 and so on; a method taking int and
	            	// boolean logs as "(int P0,boolean P1)" once the trailing comma is removed.
	            	LLine=LLine+t.toString()+" P"+SIndex+",";
	            	SIndex=SIndex+1;
	            }  
	            if(LLine.endsWith(","))
	            {
	            	LLine = LLine.substring(0, LLine.length() - 1);
	            }
	            
	            BA.LogError(LLine+")");
	          
	    }
	    
	    
	    Field[] mfields = null;
	    try				      { mfields = scannedclass.getClass().getDeclaredFields(); }
	    catch (SecurityException e) { BA.LogError("getDeclaredMethods failed"); }
	    
	    // Each declared field is logged with its value, or null when the read failed.
	    for (int i = 0; i < mfields.length; i++) {
	    	Object mSSID = null;
	    	try {
	    		Field wcSSID = scannedclass.getClass().getDeclaredField(mfields[i].getName());
				wcSSID.setAccessible(true);
				mSSID = wcSSID.get(scannedclass);
				wcSSID.setAccessible(false);
			} catch (IllegalAccessException e) 		{ e.printStackTrace(); } 
	    	catch (IllegalArgumentException e) 		{ e.printStackTrace(); }
	    	catch (NoSuchFieldException e)   			{ e.printStackTrace(); }
	    	
	    	BA.LogError(mfields[i].getGenericType()+" "+mfields[i].getName()+" = "+mSSID+";");
	    }
	    BA.LogError(scannedclass.getClass().getName()+" -----End------");
	}

	
/**
 * get an AP Value
 * @param Key Full Key string
 * @return Object
 */
public  Object getApV(String Key) {
	    	// Reads any named field of the nested profile object. Unlike setApV it does not
	    	// consult IsApProfile; it returns null when no configuration is loaded, the profile
	    	// object is null, the field is missing or any reflection error occurs.
	    	if(CurrentWifiConfiguration==null)
	    	{
	    		return null;
	    	}   
			try {
				Field wcSecureType;
				wcSecureType= WifiConfiguration.class.getDeclaredField("mWifiApProfile");
				wcSecureType.setAccessible(true);
				Object VendorSpecObject = wcSecureType.get(CurrentWifiConfiguration);
				wcSecureType.setAccessible(false);
				if(VendorSpecObject!=null)
				{
					// Key is the exact Java field name in the profile class, such as "SSID",
					// "key", "secureType", "channel" or "hiddenSSID" as used elsewhere here.
					wcSecureType=VendorSpecObject.getClass().getDeclaredField(Key);
					wcSecureType.setAccessible(true);   
					Object CFSecureType=wcSecureType.get(VendorSpecObject);
					wcSecureType.setAccessible(false);  
					return CFSecureType;
				}
			} catch (Exception e) {
			 e.printStackTrace();
			}        
			return null;
	}
	    
/**
 * set an AP Value
 * @param Key Full Key string
 * @param Value Object
 * @return true if the value was set
 */    
public boolean  setApV(String Key,Object Value) {
	// Returns true only if a configuration is loaded, IsApProfile is true, the profile object
	// exists and the field write succeeds.
	boolean ret=false;
		if(CurrentWifiConfiguration!=null)
    	{
			if(IsApProfile()!=false)
			{
			
				try {
					Field wcSecureType;
					wcSecureType= WifiConfiguration.class.getDeclaredField("mWifiApProfile");
					wcSecureType.setAccessible(true);
					Object VendorSpecObject = wcSecureType.get(CurrentWifiConfiguration);
					wcSecureType.setAccessible(false);
					if(VendorSpecObject!=null)
					{
						wcSecureType=VendorSpecObject.getClass().getDeclaredField(Key);
						wcSecureType.setAccessible(true);   
						// Field.set unboxes wrappers for primitive fields, so an Integer for an
						// int field works, while a mismatched type throws
						// IllegalArgumentException, which is logged and leaves ret false.
						wcSecureType.set(VendorSpecObject,Value);
						wcSecureType.setAccessible(false);  
						ret=true;
					}
				} catch (Exception e) {
					 BA.LogError("Error on SetAPV!");
					 e.printStackTrace();
				}        
    		
			}
    	}
	return ret;
		
}
	    
	/**
	 * Gets current CONF_KEY_TYPE as Int
	 * Real Key_TYPE defined by the very same named CONST-KEY
	 * values of WifiConstantes
	 * 
	 * WifiConstantes.KEY_TYPE_NONE 
	 * WifiConstantes.KEY_TYPE_WPA_PSK
	 * WifiConstantes.KEY_TYPE_WPA2_PSK
	 * WifiConstantes.KEY_TYPE_IEEE8021X
	 * WifiConstantes.KEY_TYPE_WEP=2000
	 * @return int Current KeyType
	 */
    public int getCONF_KEY_TYPE() {
		// KEY_TYPE_NONE is also the answer for no configuration, an empty bitset, an error or an
		// unrecognised value.
		int RetKey_Type=WifiConstantes.KEY_TYPE_NONE;
		try {
			if(CurrentWifiConfiguration!=null)
	    	{
				if(IsApProfile()==false)
				{
					// Bits are tested in the order 0, 3, 1, 4 and the first set bit wins; with
					// bits 1 and 4 both set the result is WPA_PSK, and a bitset holding only bit 2
					// yields NONE.
					if(CurrentWifiConfiguration.allowedKeyManagement!=null && CurrentWifiConfiguration.allowedKeyManagement.isEmpty()==false)
					{
						//this;can only be one since its not a priority def by this app .
						if(CurrentWifiConfiguration.allowedKeyManagement.get(0)==true)
						{
							RetKey_Type=WifiConstantes.KEY_TYPE_NONE;
						}else
						if(CurrentWifiConfiguration.allowedKeyManagement.get(3))
						{
							RetKey_Type=WifiConstantes.KEY_TYPE_IEEE8021X;
						}else
						if(CurrentWifiConfiguration.allowedKeyManagement.get(1))
						{
							RetKey_Type=WifiConstantes.KEY_TYPE_WPA_PSK;
						}else
						if(CurrentWifiConfiguration.allowedKeyManagement.get(4))
						{
							RetKey_Type=WifiConstantes.KEY_TYPE_WPA2_PSK;
						}
						
					}
				}
				else
				{
					// Profile configurations hold the type as a string, mapped back through the
					// PROFILE_KEY_TYPE_* constants; "wep" becomes KEY_TYPE_WEP (2000).
					Object CFSecureType=getApV("secureType");
						
						if(CFSecureType!=null)
						{
							// A non-String value throws ClassCastException, caught below, giving
							// NONE.
							String tclass=(String)CFSecureType;
							switch(tclass)
							{
								case WifiConstantes.PROFILE_KEY_TYPE_NONE:RetKey_Type=WifiConstantes.KEY_TYPE_NONE;break;
								case  WifiConstantes.PROFILE_KEY_TYPE_WPA2_PSK:RetKey_Type=WifiConstantes.KEY_TYPE_WPA2_PSK;break;
								case WifiConstantes.PROFILE_KEY_TYPE_WPA_PSK:RetKey_Type=WifiConstantes.KEY_TYPE_WPA_PSK;break;
								case WifiConstantes.PROFILE_KEY_TYPE_WEP:RetKey_Type=WifiConstantes.KEY_TYPE_WEP;break;
								default:break;
								
							}
						}
				}
			
			}
		}catch(Exception E)
		{
			BA.LogError("Error reading KEY_TYPE");
		}
		
		return RetKey_Type;
    }
    /**
     * 
     * @param CONF_KEY_TYPE
     * 
     * This Function should ensure ro set all protocol, pair,and group cipher and Keyman and wep keys
     */
    public void SetAllProtocols(int CONF_KEY_TYPE)
    {
    	
    	// Requires a loaded configuration; with none, this first clear throws
    	// NullPointerException. All five bitsets are cleared first so each case only adds bits,
    	// and only the standard fields are set, even for profile configurations.
    	CurrentWifiConfiguration.allowedAuthAlgorithms.clear();
    	CurrentWifiConfiguration.allowedProtocols.clear();
    	CurrentWifiConfiguration.allowedKeyManagement.clear();
    	CurrentWifiConfiguration.allowedGroupCiphers.clear();
    	CurrentWifiConfiguration.allowedPairwiseCiphers.clear();
    	
    	switch (CONF_KEY_TYPE) {
        case WifiConstantes.KEY_TYPE_WPA2_PSK:
        	CurrentWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        	CurrentWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        	// Bit 4 is the index getCONF_KEY_TYPE tests for WPA2_PSK.
        	CurrentWifiConfiguration.allowedKeyManagement.set(4); // WPA2_PSK
    		
        	// Resets wepKeys to four null slots so no earlier WEP key stays in the configuration.
        	CurrentWifiConfiguration.wepKeys=new String[4];
    		break;
        case WifiConstantes.KEY_TYPE_WPA_PSK:
        	CurrentWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        	CurrentWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        	CurrentWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        	CurrentWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        	CurrentWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        	CurrentWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);	
        	CurrentWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			CurrentWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			
			CurrentWifiConfiguration.wepKeys=new String[4];
    		break;
    		
    	case WifiConstantes.KEY_TYPE_WEP:
    	// For WEP the key material goes into wepKeys[0] rather than preSharedKey.
    	CurrentWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    	CurrentWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
    	CurrentWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
    	CurrentWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        CurrentWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        CurrentWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        CurrentWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        CurrentWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        CurrentWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
    	
      CurrentWifiConfiguration.wepKeys = new String[4];
    	// Comes from the station field or the profile "key"; the station branch returns the field
    	// as is, so a null key there makes the length call throw.
    	String password = getCONF_preSharedKey();
      if(password.length() != 0) {
          int lenght= password.length(); 
          String passwd= password.toString();
          // hex keys of WEP length are used as they are, everything else is quoted
          if( (lenght==10 || lenght==26 || lenght==58) &&
              ((passwd.matches("[0-9A-Fa-f]*")) | (android.os.Build.VERSION.SDK_INT >= 20)) ) 
          {
        	  CurrentWifiConfiguration.wepKeys[0] = passwd;
          }else{
              CurrentWifiConfiguration.wepKeys[0] = '"'+ passwd +'"';
          }
          
      }

      // Index 0 selects the key just written as the transmit key.
      CurrentWifiConfiguration.wepTxKeyIndex = 0;

      // Clears the preshared key once it is copied into wepKeys; for a profile configuration this
      // writes null to its "key" field.
      setCONF_preSharedKey(null);
    	
            
        
                break;
        case WifiConstantes.KEY_TYPE_NONE:
        CurrentWifiConfiguration.allowedAuthAlgorithms.clear();
    		CurrentWifiConfiguration.allowedProtocols.clear();
    		CurrentWifiConfiguration.allowedKeyManagement.clear();
            break;
        // Any other value, including WPA_EAP and IEEE8021X, leaves all five bitsets empty after
        // the clearing above.
        default:
            break;
    	}
    }
    
    /**
     * Sets the KeyManagementType (only for AP profiles).
     * @param CONF_KEY_TYPE the new cONF_KEY_TYPE
     * values of WifiConstantes
     * 
     * WifiConstantes.KEY_TYPE_NONE 
     * WifiConstantes.KEY_TYPE_WPA_PSK
     * WifiConstantes.KEY_TYPE_WPA2_PSK
     * WifiConstantes.KEY_TYPE_WEP=2000
     * 
     */
    public void setCONF_KEY_TYPE(int CONF_KEY_TYPE) {
		// Acts only on profile configurations; station configurations are changed through
		// SetAllProtocols instead.
		if(CurrentWifiConfiguration!=null)
	    	{
			if(IsApProfile()==true)
			{
				// KEY_TYPE_WPA_EAP and KEY_TYPE_IEEE8021X have no profile string and are ignored.
				switch (CONF_KEY_TYPE) {
				case WifiConstantes.KEY_TYPE_WPA2_PSK:setApV("secureType",WifiConstantes.PROFILE_KEY_TYPE_WPA2_PSK);break;
	            case WifiConstantes.KEY_TYPE_WPA_PSK:setApV("secureType",WifiConstantes.PROFILE_KEY_TYPE_WPA_PSK);break;
	            case WifiConstantes.KEY_TYPE_NONE:setApV("secureType",WifiConstantes.PROFILE_KEY_TYPE_NONE);break;
	        	case WifiConstantes.KEY_TYPE_WEP:setApV("secureType",WifiConstantes.PROFILE_KEY_TYPE_WEP);break;
	            default:
	                break;
				}
			}
			
	    	}
    }
    
    /**
     * Gets the preshared key.
     * At this Time supporta only Stringpassword.
     * @return the cONF_preSharedKey
     */
    public String getCONF_preSharedKey() {
		// Returns an empty string when nothing is loaded or the profile has no key; the station
		// branch can return null.
		if(CurrentWifiConfiguration==null)
    	{
    		return "";
    	}
		if(IsApProfile()==false)
    	{
    		return CurrentWifiConfiguration.preSharedKey;
    	}
    	else
    	{
    		Object mkey=getApV("key");
        	if(mkey!=null)
    		{
        		// A non-String key value throws ClassCastException, which is not caught here.
        		String tclass=(String)mkey;
    			return tclass;
    		}
    	}

		return "";
    }
    
    /**
     * Sets the preshared key.
     * @param preSharedKey the new cONF_preSharedKey
     */
    public void setCONF_preSharedKey(String preSharedKey) {
    	// Local change only; ApplyWifiApConf sends it to the system.
    	if(CurrentWifiConfiguration!=null)
    	{
    		if(IsApProfile()==false)
        	{
        		CurrentWifiConfiguration.preSharedKey=preSharedKey;
        	}
        	else
        	{
        		setApV("key",preSharedKey);
        	}
    	}
    }
	/**
	 * @param Key As int see: <br/>
	 * WifiConfiguration.KeyMgmt. ....<br/>
	 * <li>NONE<br/>
	 * <li>WPA_PSK<br/>
	 * <li>WPA_EAP<br/>
	 * <li>IEEE8021X<br/>
	 * <li>WPA2_PSK<br/>
	 * <br/>
	 * @return boolean allowed or not allowed
	 */
	public boolean getAlowedKey(int Key)
	{
		// No null check: a missing configuration or bitset, or a negative index, throws inside the
		// try and yields false.
		boolean RetCode=false;
		try
		{
			// Indexes are WifiConfiguration.KeyMgmt values, the same numbers as
			// WifiConstantes.KEY_TYPE_* from 0 to 4.
			RetCode=CurrentWifiConfiguration.allowedKeyManagement.get(Key);
		}
		catch(Exception e)
		{
			RetCode=false;
		}
		
		return RetCode;
		
	}
	/**
	 * @param AuthType see:<br/>
	 * WifiConfiguration.AuthAlgorithm.**<br/>
	 * <li>OPEN
	 * <li>SHARED
	 * <li>LEAP
	 * @return true if allowed
	 */
	public boolean getAllowedAuth(int AuthType)
	{
		boolean RetCode=false;
		if(CurrentWifiConfiguration!=null)
		{
			try
			{
				// BitSet.get returns false for indexes past the end, and a negative index throws
				// and yields false.
				RetCode=CurrentWifiConfiguration.allowedAuthAlgorithms.get(AuthType);
			}
			catch(Exception e)
			{
				RetCode=false;
			}
		}
		return RetCode;
		
	}
	/**
	 * @param AuthType see:<br/>
	 * WifiConfiguration.AuthAlgorithm.**<br/>
	 * <li>OPEN
	 * <li>SHARED
	 * <li>LEAP
	 */
	public void setAllowedAuth(int AuthType)
	{
		if(CurrentWifiConfiguration!=null)
		{
			// Only sets the bit; removing an algorithm needs SetAllProtocols. A negative index
			// throws IndexOutOfBoundsException from BitSet.set, which is not caught.
			CurrentWifiConfiguration.allowedAuthAlgorithms.set(AuthType);
		}
	}
	/**
	 * @param PairwiseCipher see:<br/>
	 * WifiConfiguration.PairwiseCipher.**<br/>
	 * <li>NONE
	 * <li>TKIP
	 * <li>CCMP
	 * @return true if allowed
	 */
	public boolean getAllowedPairCiphers(int PairwiseCipher)
	{
		boolean RetCode=false;
		if(CurrentWifiConfiguration!=null)
		{
			try
			{
				RetCode=CurrentWifiConfiguration.allowedPairwiseCiphers.get(PairwiseCipher);
			}
			catch(Exception e)
			{
				RetCode=false;
			}
		}
		return RetCode;
		
	}
	/**
	 * @param PairwiseCipher see:<br/>
	 * WifiConfiguration.GroupCipher.**<br/>
	 * <li>CCMP
	 * <li>TKIP
	 * <li>WEP104
	 * <li>WEP40
	 * @return true if allowed
	 */
	public boolean getAllowedGroupCiphers(int PairwiseCipher)
	{
		boolean RetCode=false;
		if(CurrentWifiConfiguration!=null)
		{
			try
			{
				// The index is a WifiConfiguration.GroupCipher value, e.g. 3 for CCMP.
				RetCode=CurrentWifiConfiguration.allowedGroupCiphers.get(PairwiseCipher);
			}
			catch(Exception e)
			{
				RetCode=false;
			}
		}
		return RetCode;
		
	}
	
	
	/**
	 * Gets Configured Ap SSID.
	 */
	public String getSSID() {
	    // Empty string when nothing is loaded; in the profile branch a missing SSID field returns
	    // null.
	    if(CurrentWifiConfiguration==null)
	    {
	    	return "";
	    }
	    else
	    {
	    	if(IsApProfile()==false)
	    	{
	    		return CurrentWifiConfiguration.SSID;
	    	}
	    	else
	    	{	
	    		return (String)getApV("SSID");
	    	}
	    }
	    
	}
    
	
	/**
	 * Sets the SSID
	 * @param SSID the new sSID
	 */
	public void setSSID(String SSID) {
	    if(CurrentWifiConfiguration!=null)
	    {
	    	if(IsApProfile()==false)
	    	{
	    		// Stored exactly as given in the local copy; ApplyWifiApConf sends it.
	    		CurrentWifiConfiguration.SSID=SSID;
	    	}
	    	else
	    	{	
	    		setApV("SSID",SSID);
	    	}
	    }
	    
	}
    
	
	/**
	 * 
	 * @return  CurrentWifiConfiguration.BSSID
	 */
	public String getBSSID() {
	    if(CurrentWifiConfiguration==null)
	    {
	    	return "";
	    }
	    else
	    {
	    	if(IsApProfile()==false)
	    	{
	    		return CurrentWifiConfiguration.BSSID;
	    	}
	    	else
	    	{	
	    		// Null when the profile has no BSSID field; a non-String value throws
	    		// ClassCastException.
	    		return (String)getApV("BSSID");
	    	}
	    }
	    
	}
	/**
	 * Sets the BSSID
	 * @param BSSID the new BSSID
	 */
	public void setBSSID(String BSSID) {
	    if(CurrentWifiConfiguration!=null)
	    {
	    	if(IsApProfile()==false)
	    	{
	    		CurrentWifiConfiguration.BSSID=BSSID;
	    	}
	    	else
	    	{	
	    		setApV("BSSID",BSSID);
	    	}
	    }
	    
	}
	
	public boolean is5GHzBandSupported() {
        try {
            // Called by reflection so it compiles and runs where the method is absent; each
            // failure logs the class and method name taken from the third element of the current
            // stack trace, then false is returned.
            Method method = wman.getClass().getMethod("is5GHzBandSupported");
            return (boolean) method.invoke(wman);
        } catch (NoSuchMethodException e) {
            BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" NoSuchMethod");
        } catch (IllegalAccessException e) {
        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalAccessException");
        } catch (IllegalArgumentException e) {
        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalArgument");
        } catch (InvocationTargetException e) {
        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" invocationTargetException");
        }
        return false;
    }

	public boolean isDualBandSupported() {
        try {
            // Same pattern as is5GHzBandSupported; false on any reflection failure.
            Method method = wman.getClass().getMethod("isDualBandSupported");
            return (boolean) method.invoke(wman);
        }  catch (NoSuchMethodException e) {
            BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" NoSuchMethod");
         } catch (IllegalAccessException e) {
        	 BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalAccessException");
        } catch (IllegalArgumentException e) {
        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalArgument");
        } catch (InvocationTargetException e) {
        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" invocationTargetException");
        }
        return false;
    }
	
	public void setWifiApTimeOut(int Timeout) {
        try {
            // Hidden method with an int parameter; when it is missing the failure is only logged,
            // nothing is thrown.
            Method method = wman.getClass().getMethod("setWifiApTimeOut",int.class );
            method.invoke(wman,Timeout);
           
         } catch (NoSuchMethodException e) {
            BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" NoSuchMethod");
         } catch (IllegalAccessException e) {
        	 BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalAccessException");
        } catch (IllegalArgumentException e) {
        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalArgument");
        } catch (InvocationTargetException e) {
        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" invocationTargetException");
        }
      
    }
	
	public int getWifiApTimeOut() {
		Method method;
		
		try {
			method = wman.getClass().getMethod("getIdleMillis");
			// Casts bind before division: the long from getIdleMillis is narrowed to int and then
			// divided, so 600000 ms becomes 600 seconds; values beyond the int range wrap before
			// dividing.
			return (int)(long)method.invoke(wman)/1000;
	        
		}
		catch (Exception E)
		{
			
			// fallback when getIdleMillis is not available
	        try {
	            // Any exception from the first attempt, not only a missing method, leads here;
	            // this result is returned unchanged.
	            method = wman.getClass().getMethod("getWifiApTimeOut");
	            return (int) method.invoke(wman);
	         }  catch (NoSuchMethodException e) {
	            BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" NoSuchMethod");
	         } catch (IllegalAccessException e) {
	        	 BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalAccessException");
	        } catch (IllegalArgumentException e) {
	        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalArgument");
	        } catch (InvocationTargetException e) {
	        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" invocationTargetException");
	        }
	        // 0 means neither method could be used.
	        return 0;
			
		}
         
	}
	
	public int getWifiApChannel() {
		// Station configurations give -1 whenever the reflective field read fails; profile
		// configurations read the nested "channel" field.
		if(IsApProfile()==false)
    	{
	        try {
	        	Field wcFreq;
				
	         wcFreq = WifiConfiguration.class.getClass().getField("channel");
	        
	        wcFreq.setAccessible(true);
	        int myChannel=wcFreq.getInt(CurrentWifiConfiguration);
	        wcFreq.setAccessible(false); 
	        return myChannel;
	        
	        } catch (IllegalAccessException e) {
	        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalAccessException");
	        } catch (IllegalArgumentException e) {
	        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalArgument");
	        } catch (NoSuchFieldException e) {
	        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" NoSuchFieldException");
			}
	        return -1;
    	}
		else
		{
			// Unboxing a null from getApV throws NullPointerException.
			return (int)getApV("channel");
		}
	}
	
	public void setWifiApChannel(int WifiChannel) {
		if(IsApProfile()==false)
    	{
	        try {
	        	Field wcFreq;
				
		         // getField finds only public fields, including inherited ones; a missing field is
		         // logged and the value dropped. Requires a loaded configuration.
		         wcFreq = CurrentWifiConfiguration.getClass().getField("channel");
		        
		        wcFreq.setAccessible(true);
		        wcFreq.setInt(CurrentWifiConfiguration, WifiChannel);
		        wcFreq.setAccessible(false); 
	        } catch (IllegalAccessException e) {
	        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalAccessException");
	        } catch (IllegalArgumentException e) {
	        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalArgument");
	        } catch (NoSuchFieldException e) {
	        	BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" NoSuchFieldException");
			}
    	}
		else
		{
			setApV("channel",WifiChannel);
		}
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public  anywheresoftware.b4a.objects.collections.List SupportedChannels() {
		// Initialized up front so the caller gets a usable, possibly empty, list on every path.
		anywheresoftware.b4a.objects.collections.List RETLI=new anywheresoftware.b4a.objects.collections.List();
		RETLI.Initialize();
		
		java.util.List<WifiChannel>  ret=null;
		
				try {
					Method method = wman.getClass().getMethod("getSupportedChannels");
				
					method.setAccessible(true);
					// The cast is unchecked because of generic erasure, so the elements are
					// whatever objects the framework returns; they are added to the B4A list
					// without conversion.
					ret=(java.util.List<WifiChannel>) method.invoke(wman);
					method.setAccessible(false);
					
				} catch (NoSuchMethodException e) {
					BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" NoSuchMethod");
				} catch (IllegalAccessException e) {
					BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalAccessException");
				} catch (IllegalArgumentException e) {
					BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalArgument");
				} catch (InvocationTargetException e) {
					BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" invocationTargetException");
				}
			
				// Null when the reflective call failed; the list then stays empty.
				if(ret!=null)
				{
					for(int i=0;i<ret.size();i++)
					{
						RETLI.Add(ret.get(i));
					}
					
				}
			return RETLI;
	   
	}
	
	/**
	 * @return int allowed channel
	 */
	public int getAllowedChannels() {
   		try {
   			// -1 means the hidden method could not be called.
   			Method method = wman.getClass().getMethod("getNumAllowedChannels");
   			return (int) method.invoke(wman);
   		
   		} catch (IllegalAccessException e) {
   			BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalAccessException");
   			} catch (IllegalArgumentException e) {
   				BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" IllegalArgument");
   			} catch (InvocationTargetException e) {
   				BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" InvocationTargetException");
   			} catch (NoSuchMethodException e) {
				BA.LogError(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+" NoSuchMethodException");
			}
   		return -1;
   	}
	
	
	public void DHCPInfos() {
		int gw=wman.getDhcpInfo().gateway;
		BA.LogError("GW:"+gw);
	}
    
	  
	 /**
	  * Parcelable holder for one radio channel: frequency in MHz, channel number and DFS flag,
	  * exposed to B4A as RSWifiChannel.
	  */
	 @BA.ShortName("RSWifiChannel")
	public static class WifiChannel implements Parcelable {
        /**
         * Bounds used by isValid: 2412 to 5825 MHz and channel 1 to 196.
         */
        private static final int MIN_FREQ_MHZ = 2412;
        private static final int MAX_FREQ_MHZ = 5825;
        private static final int MIN_CHANNEL_NUM = 1;
        private static final int MAX_CHANNEL_NUM = 196;
        public int freqMHz;
        public int channelNum;
        public boolean isDFS;
       
        public WifiChannel() {
        
        }
        /**
         * Both ranges must hold; 2437 MHz with channel 6 is valid, 5900 MHz is not.
         */
        public boolean isValid() {
            return (freqMHz >= MIN_FREQ_MHZ && freqMHz <= MAX_FREQ_MHZ)
                 && (channelNum >= MIN_CHANNEL_NUM && channelNum <= MAX_CHANNEL_NUM);
        }
        public int describeContents() {
            return 0;
        }
        /**
         * Written as three ints in this order; createFromParcel must read them in the same order
         * or the fields shift.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(freqMHz);
            out.writeInt(channelNum);
            // The boolean travels as 1 or 0, and any non-zero value reads back as true.
            out.writeInt(isDFS ? 1 : 0);
            
        }
        public final Parcelable.Creator<WifiChannel> CREATOR = new Parcelable.Creator<WifiChannel>() {
            public WifiChannel createFromParcel(Parcel in) {
                WifiChannel channel = new WifiChannel();
                channel.freqMHz = in.readInt();
                channel.channelNum = in.readInt();
                channel.isDFS = in.readInt() != 0;
                return channel;
            }
            public WifiChannel[] newArray(int size) {
                return new WifiChannel[size];
            }
        };
       
    }
    
  

	/**
	 * Some Constants needed for Encryption and Frequencyband and mostly only usefull
	 * with getApV And SetApV
	 *
	 */
	@BA.ShortName("RSWifiConstantes")
	public final static class WifiConstantes {
    	
		 /**
		  * 2000 lies outside the KeyMgmt bit indexes 0 to 4, so WEP cannot be confused with a
		  * key-management bit.
		  */
		 public static final int KEY_TYPE_WEP=2000;
	    /**
	     * Values of the profile's secureType field, translated by getCONF_KEY_TYPE and
	     * setCONF_KEY_TYPE.
	     */
	    public static final String PROFILE_KEY_TYPE_NONE = "open";
	    public final static String PROFILE_KEY_TYPE_WPA_PSK = "wpa-psk";
	    public static final String PROFILE_KEY_TYPE_WPA2_PSK = "wpa2-psk";
	    public static final String PROFILE_KEY_TYPE_WEP = "wep";
        /**
         * Equal to the WifiConfiguration.KeyMgmt bit indexes that getCONF_KEY_TYPE and
         * getAlowedKey test.
         */
        public static final int KEY_TYPE_NONE = 0;
        public static final int KEY_TYPE_WPA_PSK = 1;
        public static final int KEY_TYPE_WPA_EAP = 2;
        public static final int KEY_TYPE_IEEE8021X = 3;
        public static final int KEY_TYPE_WPA2_PSK = 4;
		/**
		 * These index values match WifiConfiguration.Protocol, AuthAlgorithm, PairwiseCipher and
		 * GroupCipher, so they can be passed to the getAllowed* methods and setAllowedAuth.
		 */
		public static final int PROTOCOL_WPA=0;
    	public static final int PROTOCOL_RSN=1;
    	public final static int AUTH_OPEN = 0;
	    public final static int AUTH_SHARED = 1;
	    public final static int AUTH_LEAP = 2;
	    public static final int PAIRWISE_CIPHER_NONE = 0;
	    public static final int PAIRWISE_CIPHER_TKIP = 1;
	    public static final int PAIRWISE_CIPHER_CCMP = 2;
	    public final static int GROUP_CIPHER_WEP40 = 0;
	    public final static int GROUP_CIPHER_WEP104 = 1;
	    public final static int GROUP_CIPHER_TKIP = 2;
	    public final static int GROUP_CIPHER_CCMP = 3;
	    
	    
	    /**
	     * Methods rather than constants because the codes depend on the running SDK: 0 to 4 at SDK
	     * 10 and below, 10 to 14 above; ENABLED is 3 on SDK 10 and 13 on SDK 11.
	     */
	    public static final int WIFI_AP_STATE_DISABLING() { if(android.os.Build.VERSION.SDK_INT<=10) { return 0; }else{ return 10; }};
        public static final int WIFI_AP_STATE_DISABLED()  { if(android.os.Build.VERSION.SDK_INT>10)  { return 11; }else{ return 1; }};
        public static final int WIFI_AP_STATE_ENABLING()  { if(android.os.Build.VERSION.SDK_INT>10)  { return 12; }else{ return 2; }};
        public static final int WIFI_AP_STATE_ENABLED()   { if(android.os.Build.VERSION.SDK_INT>10)  { return 13; }else{ return 3; }};
        public static final int WIFI_AP_STATE_FAILED()    { if(android.os.Build.VERSION.SDK_INT>10)  { return 14; }else{ return 4; }};

        
       
        /**
         * Fixed values that do not vary with the SDK, unlike the hotspot state methods above.
         */
        public static final int WIFI_STATE_DISABLING = 0;
        /**Wifi is disabled*/
        public static final int WIFI_STATE_DISABLED = 1;
        /**Wifi is enabling*/
        public static final int WIFI_STATE_ENABLING = 2;
        /** Wifi is enabled */
        public static final int WIFI_STATE_ENABLED = 3;
        /*Wifi is in Failed*/
        public static final int WIFI_STATE_FAIL = 4;
        
        public static final int WIFI_FREQUENCY_BAND_AUTO = 0;
        public static final int WIFI_FREQUENCY_BAND_5GHZ = 1;
        public static final int WIFI_FREQUENCY_BAND_2GHZ = 2;
        
        
       
	}
	
	
    
}

/*
 * Gives B4A code helpers around the application's Resources and PackageManager: it looks up
 * strings, plurals, string arrays and drawables by name with getIdentifier, formats and converts
 * HTML text, reads the app label and version, and checks or requests permissions. Name lookups
 * return a readable "not found" text or an empty result instead of throwing when the resource is
 * missing. Drawable lookups convert the drawable to a Bitmap through drawableToBitmap and wrap it
 * in a BitmapWrapper. A static initializer loads the native library "sunmorning" when the class is
 * first initialized, so every native method here depends on that load succeeding.
 */
package com.dorravia.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@BA.ShortName("RSResourceReader")

public class ResourceReader {
	
	/**
	 * getIdentifier returns 0 when the app package has no string resource of that name, so a
	 * missing name gives text instead of an exception, e.g. Name "title2" yields "string title2
	 * not found".
	 */
	public static final String String(String Name) {
		String ret;
		
		Resources res = (BA.applicationContext).getResources();		
		int resId = res.getIdentifier(Name, "string", BA.packageName);
		if (resId != 0)
		{
			ret = res.getString(resId);			
		}
		else {
			ret = "string " + Name + " not found"; 
		}
		return ret;
	}
	
	/**
	 * this Method will check for the System language!
	 * @return
	 */
	public static final String getLanguage()
	{
		// Preset to "en" so a failure while reading the default locale still returns a language
		// code; otherwise the default locale's language code is returned as Locale reports it,
		// e.g. "de".
		String s;
		s = "en";
		try {
			s = Locale.getDefault().getLanguage();	
		}
		catch (Exception e) {
		}
		return s;
	}
	
    /**
     * getQuantityString picks the plural form for quantity under the current locale's plural
     * rules. Because formatArgs is typed as a single Object, it is passed as one format argument.
     * A missing name returns the same "string ... not found" text as String.
     */
    public static final String QuantityString(String Name, int quantity, java.lang.Object formatArgs) {
    	String ret;
		
		Resources res = (BA.applicationContext).getResources();		
		int resId = res.getIdentifier(Name, "plurals", BA.packageName);
		if (resId != 0)
		{
			ret = res.getQuantityString(resId, quantity, formatArgs);			
		}
		else {
			ret = "string " + Name + " not found"; 
		}
		return ret;
	}
	
    /**
     * The Calendar only supplies the current instant; the time zone set on the formatter decides
     * the printed fields, giving day-month-year hour:minute:second followed by the zone name. Any
     * exception leaves the result as "".
     */
    public static String Date_GMT()
    {
    	String s;
    	s = "";
    	try {
    		   Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    		   Date currentLocalTime = cal.getTime();
    		   DateFormat date = new SimpleDateFormat ("dd-MM-yyy HH:mm:ss z");
    		   
    		   date.setTimeZone(TimeZone.getTimeZone("GMT"));

    		   s = date.format(currentLocalTime);
    		 }   			
    	catch (Exception e) {
		}
    	return s;
    }
    
	/**
	 * Reads the string resource and uses it as the pattern for Format with Args. Format already
	 * turns pattern errors into "", and any other exception is logged here and also leaves "".
	 */
	public static final String FormatString(String Name, Object... Args) {
		String ret;		
		Resources res = (BA.applicationContext).getResources();
		ret = "";
		try {
			int resId = res.getIdentifier(Name, "string", BA.packageName);
			if (resId != 0)
			{
				  ret = res.getString(resId);	
				  ret = Format(ret,Args);			
			}
			else {
				ret = "string " + Name + " not found"; 
			}
		}
		catch (Exception e) {
			BA.LogError(e.getMessage());
		}
		return ret;
	}

	/**
	 * A missing name returns a one-element array holding "array <Name> not found", so this never
	 * returns null.
	 */
	public static final String[] StringArray(String Name) {
		String [] ret;
		
		Resources res = (BA.applicationContext).getResources();		
		int resId = res.getIdentifier(Name, "array", BA.packageName);
		if (resId != 0)
		{
			ret = res.getStringArray(resId);			
		}
		else {
			ret = new String[] {"array " + Name + " not found" }; 
		}
		return ret;
	}
	
    /**
     * Uses String.format with the default locale; a pattern that does not fit the arguments, e.g.
     * "%d" given a String, is caught, logged and gives "". Surplus arguments are ignored by
     * String.format.
     */
    public static String Format(String Pattern,Object... Args)
    {
    	String s = "";
    	try{
    		s = String.format(Pattern, Args);
    	}catch (Exception e) {
    		BA.LogError("Format Fehler!!! unbedingt beheben!!!");
		} 
    	return s;
    }
    
    public static String HtmlEncode(String String)
    {
    	return android.text.TextUtils.htmlEncode(String);
    }
    
    /**
     * Parses the text as HTML and drops the spans, so tags vanish and entities are decoded, e.g.
     * "a &amp; <b>b</b>" becomes "a & b".
     */
    public static final String HtmlDecode(String String)
    {
    	return fromHtml(String).toString();
    }
    
    /**
     * The warning is suppressed for the one-argument Html.fromHtml, which is used only below API
     * 24.
     */
    @SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Html.FROM_HTML_MODE_LEGACY is available in all android API levels 24 + 
            
        	result = Html.fromHtml(html, 0);
            
        } else {
            
        	result = Html.fromHtml(html);
        }
        return result;
    }
    
	@SuppressWarnings("deprecation")
	public static final CanvasWrapper.BitmapWrapper getSystemDrawableBitmap(String Name) throws InstantiationException, IllegalAccessException {		
		Resources res = (BA.applicationContext).getResources();
		int resId = res.getIdentifier("@android:drawable/" + Name, "drawable", BA.packageName);		
		CanvasWrapper.BitmapWrapper bmw = CanvasWrapper.BitmapWrapper.class.newInstance();
		
		if (resId != 0)
		{	
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			{				
				Bitmap ret;
				ret = drawableToBitmap(res.getDrawable(resId, null));
				bmw.Initialize3(ret);
			}
			else
			{
				Bitmap ret;
				ret = drawableToBitmap(res.getDrawable(resId));				
				bmw.Initialize3(ret);
			}												
		}
		return bmw;
		
	}
	
	/**
	 * Same steps as getSystemDrawableBitmap, but the name is looked up among the app's own
	 * drawables and the API level comes from RSDos.Android_SDK_Version().
	 */
	@SuppressWarnings("deprecation")
	public static final CanvasWrapper.BitmapWrapper getResourceDrawableBitmap(String Name) throws InstantiationException, IllegalAccessException {		
		Resources res = (BA.applicationContext).getResources();
		int resId = res.getIdentifier(Name, "drawable", BA.packageName);		
		CanvasWrapper.BitmapWrapper bmw = CanvasWrapper.BitmapWrapper.class.newInstance();
		
		if (resId != 0)
		{	
			if(RSDos.Android_SDK_Version() >= Build.VERSION_CODES.M)
			{				
				Bitmap ret;
				ret = drawableToBitmap(res.getDrawable(resId, null));
				bmw.Initialize3(ret);
			}
			else
			{
				Bitmap ret;
				ret = drawableToBitmap(res.getDrawable(resId));				
				bmw.Initialize3(ret);
			}												
		}
		return bmw;
		
	}
	
	  /**
	   * A BitmapDrawable hands back its own backing bitmap. Any other drawable is drawn into a new
	   * ARGB_8888 bitmap at its intrinsic size, so it must report a positive intrinsic width and
	   * height, since createBitmap rejects sizes of zero or less.
	   */
	  private static Bitmap drawableToBitmap (Drawable drawable) 
	  {
		  	Bitmap bitmap;
		  
		  if (drawable instanceof BitmapDrawable)
		  {
		        bitmap = ((BitmapDrawable)drawable).getBitmap();		         
		  } else 
		  {		        
			  bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		      Canvas canvas = new Canvas(bitmap);
		      // Setting bounds to the whole canvas makes draw fill the full bitmap; a drawable
		      // draws into its bounds only.
		      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		      drawable.draw(canvas);
		  }		        
		  return bitmap;
	  }
	  
	  
	 public Bitmap ScaleBitmap(Bitmap Bmp,int Width,int Height,boolean filter)
	 {
		return Bitmap.createScaledBitmap(Bmp,Width,Height,filter);		  
	 }
	  
    /**
     * Returns "" when the package lookup fails; otherwise the label from the manifest, resolved
     * through PackageManager.
     */
    public static String ApplicationLabel() 
    {
    	ApplicationInfo applicationInformation = null;
		try {
				applicationInformation = (BA.applicationContext).getPackageManager().getApplicationInfo(BA.packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
        return applicationInformation == null ? "" : (BA.applicationContext).getPackageManager().getApplicationLabel(applicationInformation).toString();
    }
    
    /**
     * Returns "" when the package lookup fails; if the manifest declares no versionName, the
     * result is null.
     */
    public static String ApplicationRelease()
    {
    	Application bpa = BA.applicationContext;
    	String s = "";
    	PackageManager manager = bpa.getPackageManager();		
    	try {
    		PackageInfo info = manager.getPackageInfo(bpa.getPackageName(), 0);
    	
    	String version = info.versionName;
    	s = version;
    	}
		catch (PackageManager.NameNotFoundException e)
		{
    	}	
    	return s;
    }
    
      
    /**
     * If the library cannot be loaded, class initialization fails with an UnsatisfiedLinkError and
     * no method of this class can be used.
     */
    static
    {
        System.loadLibrary("sunmorning"); 
    };
    
    private static native String CopyRight();
    
	/**
	 * The native text serves as the Format pattern with Year as its only argument; a pattern that
	 * does not fit gives "" through Format.
	 */
	public static final String Copyright(String Year)	{
		return Format(CopyRight(),Year);
	}
    
    public native void Look(Object OB,int mode,int accessFlags,Object ArgumentTypes,Object ReturnType,Object Methods);  
    private static native String Dummy_Sun();
    private static native String Dummy_Sun2();
    public static final String lhck()
	{
		return 	Dummy_Sun();	
	}
	public static final String lhck2()
	{
		return 	Dummy_Sun2();	
	}
   
    private static native String nltxt();  
    public final String lnotxt(){return nltxt();}
	
    /**
     * Shows the native text in a long toast, then waits about 5000 ms while calling DoEvents so
     * the message loop keeps running and the toast can appear, and then ends the process with
     * status -1. An exception is only logged, so the exit still happens.
     */
    public void updaten() 
    {	 	
    	try{
        	Toast.makeText((BA.applicationContext), nltxt() , Toast.LENGTH_LONG).show();

 	    	long t = (System.currentTimeMillis() + 5000); 
 	    	while (System.currentTimeMillis() < t)
 	    	{              	   
 	    		Common.DoEvents();
 	    	}

    	}catch(Exception e)
    	{
    		BA.Log(e.getMessage());
    	}   	       
        System.exit(-1);
      
    }
    
    /**
     * Like updaten, but Err is appended after a CR LF, and each DoEvents call is guarded on its
     * own so the wait continues after an error; an exception from makeText is not caught here.
     */
    public static void updater(String Err) 
    {	 	
        Toast.makeText((BA.applicationContext), nltxt() + "\r\n" + Err , Toast.LENGTH_LONG).show();

 	    long t = (System.currentTimeMillis() + 5000); 
 	    while (System.currentTimeMillis() < t)
 	    {    	    	
 	        try {
				Common.DoEvents();
			} catch (Exception e) {					
				BA.Log(e.getMessage());
			}
 	    	
 	    }

        System.exit(-1);
      
    }
	
    private static native String dexpk();
    public final String mdexpk(){return dexpk();}
   
    private static native String rexptk();
    public final String lrexpk(){return rexptk();}
    
    private static native String sautovk();
    public final String autovk(){return sautovk();}
    
    private static native String bscreenf();
    public final String bscrk(){return bscreenf();}
    
    private static native String nshtscr();
    public final String shtscr(){return nshtscr();}
    
    private static native String ptk();
    public final String lptk(){return ptk();}

	/**
	 * Chooses by the default locale's language code only, so every Chinese locale gets the "zh"
	 * text, and any language other than en, de, ar, ru or zh gets the English text.
	 */
	public String getTXT_NEEDROOT_ERROR()
	{
		String ret;
		String l = Locale.getDefault().getLanguage();
		if(l.contentEquals("en"))
		{
			ret = "This App need ROOT Rights!\nThe Apllication will now exit!";
		}
		else
			if(l.contentEquals("de"))
			{
				ret = "Dieses Programm benötigt ROOT Berechtigung!\nProgramm wird jetzt beendet!";
			}
			else
				if(l.contentEquals("ar"))
				{
					ret = "هذا التطبيق يتطلب تصريح نظام\nسيتم إغلاق التطبيق الأن!";
				}
				else
					if(l.contentEquals("ru"))
					{
						ret = "Этому приложению необходимы root права!\nПриложение будет закрыто!";
					}
					else
						if(l.contentEquals("zh"))
						{
							ret = "這程序需要ROOT根權!\n應用程序將退出!";
						}
						else
						{
							ret = "This App need ROOT Rights!\nThe Apllication will now exit!";	
						}				
		
		return ret;
	}
	/**
	 * These getters return the framework's own android.R.string texts, which the system supplies
	 * in the current locale.
	 */
	public String getTXT_YES(){return ((BA.applicationContext).getResources().getString(android.R.string.yes));}	
	public String getTXT_OK(){return ((BA.applicationContext).getResources().getString(android.R.string.ok));}
	public String getTXT_NO(){return ((BA.applicationContext).getResources().getString(android.R.string.no));}
	public String getTXT_ALERT_DIALOGTITLE(){return ((BA.applicationContext).getResources().getString(android.R.string.dialog_alert_title));}
	public String getTXT_CANCEL(){return ((BA.applicationContext).getResources().getString(android.R.string.cancel));}
	public String getTXT_COPY(){return ((BA.applicationContext).getResources().getString(android.R.string.copy));}
	public String getTXT_PASTE(){return ((BA.applicationContext).getResources().getString(android.R.string.paste));}

	/**
	 * Builds the result by repeated concatenation, e.g. ("ab", 3) gives "ababab"; a Number of 0 or
	 * less gives "".
	 */
	public String Strings(String Caption,int Number)
	{
	   String ret = "";

	   for(int t=0;t<Number;t++)
	   {
		   ret = ret + Caption;
	   }

	   return ret;
	}

	/**
	 * Checks only whether the manifest requests the permission, with an exact case-sensitive
	 * match, not whether it has been granted. It returns false when none are requested or when the
	 * lookup throws.
	 */
	public boolean hasPermission(final String permission){
		boolean toReturn= false;
		try
		{
			PackageInfo info = BA.applicationContext.getPackageManager().getPackageInfo(BA.applicationContext.getPackageName(), PackageManager.GET_PERMISSIONS);
			if(info.requestedPermissions!=null)
				for (String p:info.requestedPermissions){
					if (p.equals(permission)) {
						BA.Log("hasPermssion: " + p);
						return true;
					}
				}
		}catch (Exception e)
		{
			BA.LogError("hasPermissionError " + e.getMessage());
		}

		return toReturn;
	}

	/**
	 * From API 23, a permission that is not granted is requested with request code 1 when ba has
	 * an activity, and false is returned at once; the user's answer comes later through
	 * onRequestPermissionsResult. Below API 23 the result is always true.
	 */
	public boolean isPermissionGranted(BA ba, String WhatPermission) 
	{
        boolean Granted = false;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    if ((BA.applicationContext).checkSelfPermission(WhatPermission) == PackageManager.PERMISSION_GRANTED) {
		        BA.Log("Permission is granted");
		        Granted = true;
		    } else {

		        BA.Log("Permission is revoked");
				if(ba.activity != null) ba.activity.requestPermissions(new String[]{WhatPermission}, 1);

		        Granted = false;
		    }
		}
		else { //permission is automatically granted on sdk<23 upon installation
		    BA.Log("Permission is granted");

		    Granted = true;
		}

		return Granted;
    }

	/**
	 * Reacts only to request code 1, the code isPermissionGranted uses, and looks only at the
	 * first result. An empty grantResults, as happens when the request is interrupted, is reported
	 * as denied.
	 */
	public void onRequestPermissionsResult(int requestCode,
									String[] permissions, int[] grantResults) {
		// Check which request we're responding to
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					Toast.makeText((BA.applicationContext),  "Permission granted" , Toast.LENGTH_SHORT).show();
				} else {
					// permission denied
					Toast.makeText((BA.applicationContext),  "Permission denied" , Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}


}

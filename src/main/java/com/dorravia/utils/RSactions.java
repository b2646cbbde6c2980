/*
 * Starts other activities through intents sent from the application context. The file methods
 * derive a MIME type from the file name and send a file URI for editing, viewing or sharing,
 * optionally through a chooser. Further methods dial a number, launch a named component, open
 * storage settings and open URLs. The file methods return 0 on start, -1 for a missing file and -2
 * for an unknown MIME type; the URL methods return 1 if anything throws. Each intent gets
 * FLAG_ACTIVITY_NEW_TASK, which a start from a non-activity context requires.
 */
package com.dorravia.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import anywheresoftware.b4a.BA;

import java.io.File;
import java.io.IOException;

@BA.ShortName("RSActions")

public class RSactions {

	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";

	public String ACTION_SEND = Intent.ACTION_SEND;
	public String ACTION_EDIT = Intent.ACTION_EDIT;
	public String ACTION_VIEW = Intent.ACTION_VIEW;

	public int getERROR_CAN_NOT_OPENFILE() {
		return -1;
	}

	public int getERROR_DETECT_MIME_TYPE() {
		return -2;

	}

	/**
	 * The MIME type is checked before the file's existence, so a missing file with an unknown
	 * extension returns -2, not -1. startActivity is not wrapped here, so its exceptions reach the
	 * caller.
	 */
	public int OpenEditFile(String Title,String FileName,boolean OpenChooser)
	{
		String mimeType = "";
	
		Intent shareIntent;
		mimeType = GetMimeType(FileName);
		
		if(mimeType == null)
		{
			return getERROR_DETECT_MIME_TYPE() ; 
		}
		
		shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_EDIT);
		
		File F = new File(FileName);
		if(F.exists() == false)
		{
			return getERROR_CAN_NOT_OPENFILE();
		}
		
		Uri U= Uri.fromFile(F);

		shareIntent.setDataAndType( U ,   mimeType);
		shareIntent.putExtra(Intent.EXTRA_STREAM, U);

		if (OpenChooser)
		{
		 // The flag goes on the chooser intent, because that is the intent started from the
		 // application context.
		 Intent xi = Intent.createChooser(shareIntent,Title);
		 xi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 BA.applicationContext.startActivity(xi);
		 }
		 else
		 {
		 	shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BA.applicationContext.startActivity(shareIntent);
		 }
		return 0;
	}

	/**
	 * Same flow as OpenEditFile, with the view action.
	 */
	public int OpenViewFile(String Title, String FileName, boolean OpenChooser) {
		String mimeType = "";

		Intent shareIntent;
		mimeType = GetMimeType(FileName);

		if (mimeType == null) {
			return getERROR_DETECT_MIME_TYPE();
		}

		shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_VIEW);
		
		File F = new File(FileName);
		if (F.exists() == false) {
			return getERROR_CAN_NOT_OPENFILE();
		}

		Uri U = Uri.fromFile(F);

		shareIntent.setDataAndType( U ,   mimeType);
		shareIntent.putExtra(Intent.EXTRA_STREAM, U);

		if (OpenChooser) {
			Intent xi = Intent.createChooser(shareIntent, Title);
			xi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			BA.applicationContext.startActivity(xi);
		} else {
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BA.applicationContext.startActivity(shareIntent);
		}
		return 0;
	}

	
	/**
	 * Same flow with the send action. The file URI is both the data and EXTRA_STREAM, where
	 * receiving apps look for the shared item.
	 */
	public int OpenSendFileTo(String Title,String FileName,boolean OpenChooser) throws IOException
	{
		String mimeType = "";
	
		Intent shareIntent;
		mimeType = GetMimeType(FileName);
		
		if(mimeType == null)
		{
			return getERROR_DETECT_MIME_TYPE() ;
		}
		
		shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		
		File F = new File(FileName);
		if(F.exists() == false)
		{
			return getERROR_CAN_NOT_OPENFILE() ;
		}

		Uri U= Uri.fromFile(F);

		shareIntent.setDataAndType(U , mimeType);
		shareIntent.putExtra(Intent.EXTRA_STREAM,U);

		if (OpenChooser)
		{
		 Intent xi = Intent.createChooser(shareIntent,Title);
		 xi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 BA.applicationContext.startActivity(xi);
		 }
		 else
		 {
		 	shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BA.applicationContext.startActivity(shareIntent);
		 }
		return 0;
	}
	public int OpenCall(String Title,String Number)
	{
		Intent shareIntent;
		shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_VIEW);
		// A raw # would begin a URI fragment and cut the number short, so *#06# becomes
		// tel:*%2306%23.
		String uriString= "tel:" + Number.replaceAll("#","%23");
		Uri U= Uri.parse(uriString);
		shareIntent.setData(U);
	 	shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BA.applicationContext.startActivity(shareIntent);
		return 0;
	}
	
	/**
	 * A nonzero FLAGS replaces the flags entirely, so the caller must include
	 * FLAG_ACTIVITY_NEW_TASK itself. Any exception, such as an unknown component, returns -1.
	 */
	public int OpenAnyActivity(String Pack,String cName,int FLAGS)
	{
		try {
		Intent shareIntent;
		shareIntent = new Intent("");
		 ComponentName component = new ComponentName(Pack, cName);
		shareIntent.setComponent(component);

		if(FLAGS != 0)
			shareIntent.setFlags(FLAGS);
		else
		 shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BA.applicationContext.startActivity(shareIntent);
		return 0;
		} catch(Exception ex) {}
		return -1;
	}
	
	/**
	 * Opens the system storage settings screen and returns 0.
	 */
	public int MediaShare()
	{
		Intent Intent = null;
		Intent = new Intent(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS);
	     
			Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BA.applicationContext.startActivity(Intent);
		return 0;		
	}
	
	public void  MediaShare2()
	{
		RSDos.RunAsRoot2("am start com.android.systemui/com.android.systemui.usb.UsbStorageActivity", null);
	}
	
	public static int OpenURLSelectBrowser(String DialogTitle,String url) {
		try {
		if(!((url.startsWith(HTTP)) || (url.startsWith(HTTPS)) )) {
			url = HTTP + url;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		Intent xi = Intent.createChooser(i,DialogTitle);
		xi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BA.applicationContext.startActivity(xi);
		return 0;
		} catch(Exception ex) {}
		return 1;

	}

	/**
	 * Same URL handling as OpenURLSelectBrowser, but without a chooser, so the system's default
	 * handler opens it.
	 */
	public static int OpenURLwithDefaultBrowser(String url) {
		try {
		if(!((url.startsWith(HTTP)) || (url.startsWith(HTTPS)) )) {
			url = HTTP + url;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BA.applicationContext.startActivity(i);
		return 0;
		} catch(Exception ex) {}
		return 1;
	}

	/**
	 * Returns null when the extension is unknown, and for a name without one, where the extension
	 * comes back empty. The file methods map that null to -2.
	 */
	public String GetMimeType(String FileName)
	{
		String type = null;
		 // as a file URI, so a name with spaces still yields its extension; "PDF" is looked up as "pdf"
		 String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(FileName)).toString());
		  if (extension != null) {	
			MimeTypeMap mime = MimeTypeMap.getSingleton();
		    type = mime.getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.ROOT));
		  }
		  return type;
	}
}

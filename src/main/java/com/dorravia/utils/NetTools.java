/*
 * Downloads a URL to a local file on a background AsyncTask and reports back through B4A events
 * named from a prefix: prefix_progress with an int percent, prefix_complete, and prefix_error with
 * the exception message. DownloadFile creates a new task for every call. goNow stores the
 * parameters in the task's fields and starts it, and doInBackground reads them while it streams
 * the body to disk.
 */
package com.dorravia.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import anywheresoftware.b4a.BA;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@BA.ShortName("RSNetTools")
public class NetTools {
	/**
	 * Function to download a File
	 *
	 */		  

	public void DownloadFile(BA ba, final String EventName, String DownloadURL, String OutputPath,String FileName,Boolean OverwriteIfExist,Boolean UseDownloadCache) {
        // A new task each time, because an AsyncTask instance can only be executed once.
        PDownloadFile task = new PDownloadFile();
                 task.goNow(ba,EventName, DownloadURL, OutputPath, FileName,OverwriteIfExist,UseDownloadCache);
}	
	
	
  private class PDownloadFile extends AsyncTask<String, Integer, String> {
      private BA ba;
      private String Fname=null;
      private String OutDir=null;
      private String cbEventName=null;
      private String mURL=null;
      private Boolean Overwrite=false;
      private Boolean UseCache=false;
      @SuppressWarnings("unused")
	public int goNow(BA ba,String Event, String DURL, String OutPath,String FilNam,Boolean xOverwrite,Boolean UCache) 
      {
      this.ba=ba;
      Fname=FilNam;
      OutDir=OutPath;
      cbEventName=Event;
      mURL=DURL;
      Overwrite=xOverwrite;
      UseCache=UCache;
      execute(DURL);
      return 0;
      }
	  @Override
	  protected String doInBackground(String... sUrl) {
	      InputStream input = null;
	      OutputStream output = null;
	      URLConnection connection = null;
	    try {
	        URL url = new URL(sUrl[0]);
	    	connection = url.openConnection();

	        // A blank file name is replaced by one derived from the URL through
	        // URLUtil.guessFileName.
	        if (Fname.trim().isEmpty()) {
				String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mURL);
	        	Fname=URLUtil.guessFileName(mURL, null, fileExtension);
	        }
	        if (OutDir.trim().isEmpty()) {
	         // A blank output directory defaults to the Download folder on external storage, which
	         // is created below if missing.
	         OutDir=Environment.getExternalStorageDirectory().toString() + "/Download" ;
	        }
	        connection.setUseCaches(UseCache);
	        connection.connect();

	        if (!new File(OutDir).exists()) {
			  new File(OutDir).mkdirs();
			}
    
	        int fileLength = connection.getContentLength();
		    // From here on OutDir holds the full target path, directory plus file name.
		    OutDir=OutDir + "/" + Fname;
	        // input stream to read file - with 8k buffer
	       
        if (!new File(OutDir).exists() || Overwrite==true ) {
        BA.Log("Write File " + OutDir);
	        // The body is read from the configured connection, which also supplies the length used
	        // for percent; 5000 of 20000 bytes gives 25. An unknown length raises no progress.
	        input = new BufferedInputStream(connection.getInputStream());
	        // Output stream to write file
	        output = new FileOutputStream(OutDir);

	        byte data[] = new byte[1024];

	        long total = 0;
	        int count;
	        while ((count = input.read(data)) != -1) {
	            total += count;
	            // publishing the progress....
	            if (ba.subExists(cbEventName+"_progress"))
	            { if (fileLength > 0) ba.raiseEventFromDifferentThread(this, null, 0, cbEventName+"_progress", false, new Object[] {(int) (total * 100 / fileLength)}); }
	    		else
	    		BA.Log("No "+cbEventName+"_progress(value as int) Event found");

	            output.write(data, 0, count);
	        }
	        // The output is flushed and closed before _complete is raised, so the handler sees the
	        // finished file.
	        output.flush();
	        output.close();
	        input.close();
	        if (ba.subExists(cbEventName+"_complete"))
	        {  
	        	ba.raiseEventFromDifferentThread(this, null, 0, cbEventName+"_complete", false, null);
	        }
	        else
	        BA.Log("No "+cbEventName+"_complete Event found");    
	        return null;
        }
        else {
        	// An existing file that may not be overwritten is left untouched. Instead of
        	// _complete, a single progress event with 100 is raised.
        	BA.Log("File " + OutDir + " Exist");
        	if (ba.subExists(cbEventName+"_progress"))
	            ba.raiseEventFromDifferentThread(this, null, 0, cbEventName+"_progress", false, new Object[] {100});
	    		else
	    		BA.Log("No "+cbEventName+"_progress(value as int) Event found");
        }

	    } catch (Exception e) {
	        // Any failure, including a bad URL or an unwritable path, is reported only if an
	        // _error sub exists. The message passed may be null.
	        if (ba.subExists(cbEventName+"_error"))
	        ba.raiseEventFromDifferentThread(this, null, 0, cbEventName+"_error", false, new Object[] {e.getMessage()});   
	    }
        return null;	    	
	  
 }
   
        	  
}
}

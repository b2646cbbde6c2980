package com.dorravia.utils;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@BA.ShortName("RSDos")
public final class RSDos {
	public static long ProcessTimeout;
	private static Object _ProcModul;
    public	static String BBoxPath;
    private static String _ProcEventName;
    private static RSDosContext RDC;
    private static CharBuffer cbuffer;
    private static Process m_tp;

    @BA.ShortName("RSDosContext")
    public static class RSDosContext {
    	public String Output = "";
        public String Error = "";
       	public int ExitCode = 0;
    }
    
    public static String SearchExternalDrive()
     {
        String alternatedrive="";
        String myexpalend="";
        boolean canuseroot=false;

        canuseroot=DeviceRootUsable();
        myexpalend=Mount(true).toLowerCase();
        
        alternatedrive="/mnt/media_rw/extSdCard";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/storage/sdcard1";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
       
        alternatedrive="/storage/sdcard0";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/media_rw/sdcard";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/sdcard2";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/storage/extSdCard";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/extsd";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/Removeable/MicroSD";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/extsdcard";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/ext_card";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/sdcard/external_sd";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/sdextcard";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        
        alternatedrive="/mnt/ext-sd";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/external_sd";
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        
        
        alternatedrive="";
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
    	   // keep the current process settings to restore them after probing
    	   long oTimeout=ProcessTimeout;
    	   String _procEV=_ProcEventName;
    	   Object _procmod=_ProcModul;
		   
    	    RSDos.Run( RSDos.BBoxPath+" df -P | "+RSDos.BBoxPath+" grep /mnt/expand | "+RSDos.BBoxPath+" grep -o '[^ ]*$'" ,null, RDC);
    	    if(RDC.Output.trim().length()>0  && RDC.Output.trim().startsWith("/"))
    	    {
    	       for (int c=0;c < RDC.Output.split("\n").length;c++)
    	       {
    	          if (RDC.Output.split("\n")[c].startsWith("/mnt/expand"))
    	          {
    	              alternatedrive=RDC.Output.split("\n")[c];
    	              break;
    	          }
    	       }
    	    }
    	    if (alternatedrive=="")
    	    {
	    	    RSDos.Run( RSDos.BBoxPath+" mount | "+RSDos.BBoxPath+" grep /mnt/media_rw/ | "+RSDos.BBoxPath+" cut 2>/dev/null -d ' ' -f 1",null, RDC);
	    	    if(RDC.Output.trim().length()>0)
	    	    {
	    	       for (int c=0;c < RDC.Output.split("\n").length;c++)
	    	       {
	    	          if (RDC.Output.split("\n")[c].startsWith("/mnt/media_rw"))
	    	          {
	    	              alternatedrive=RDC.Output.split("\n")[c];
	    	              break;
	    	          }
	    	       }
	    	    }	    	    	
    	    }
    	    if (alternatedrive=="" && canuseroot)
    	    {
	    	    RSDos.RunAsRoot2( RSDos.BBoxPath+" mount | "+RSDos.BBoxPath+" grep /mnt/media_rw/ | "+RSDos.BBoxPath+" cut 2>/dev/null -d ' ' -f 1",RDC);
	    	    if(RDC.Output.trim().length()>0)
	    	    {
	    	       for (int c=0;c < RDC.Output.split("\n").length;c++)
	    	       {
	    	          if (RDC.Output.split("\n")[c].startsWith("/mnt/media_rw"))
	    	          {
	    	              alternatedrive=RDC.Output.split("\n")[c];
	    	              break;
	    	          }
	    	       }
	    	    }	    	    	
	    	 }
   	         if (alternatedrive=="" && canuseroot)
        	    {
        	    	RSDos.RunAsRoot2(RSDos.BBoxPath+" df -P | "+RSDos.BBoxPath+" grep /mnt/expand | "+RSDos.BBoxPath+" grep -o '[^ ]*$'", RDC);
        	    	if(RDC.Output.trim().length()>0)
        	    	{
        	    	   for (int c=0;c < RDC.Output.split("\n").length;c++)
        	    	   {
        	    	      if (RDC.Output.split("\n")[c].startsWith("/mnt/expand"))
        	    	      {
        	    	    	  alternatedrive=RDC.Output.split("\n")[c];
        	    	    	  break;
        	    	      }
        	    	   }
        	    	}
        	    }
 	    
    	    ProcessTimeout=oTimeout;
    	    _ProcModul=_procmod;
    	    _ProcEventName=_procEV;
   	        
   	        if (alternatedrive!="" && myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ") > 0) return alternatedrive;
        }
        
        if (alternatedrive.trim().length()==0)
       {
       	alternatedrive=getExternalPath();    	    
       }
        if (myexpalend.indexOf(" "+alternatedrive.toLowerCase()+" ") <= 0 && canuseroot)
        {
        	// an emulated storage path is not accepted as external drive
        	if (alternatedrive.indexOf("emulated")!=-1)
        	{
        		alternatedrive="";
        	}
       }
        
        return alternatedrive;    	
     }
 
    private Intent mIntent;
    public void startActivityfromservice(Object mActivity)
	{
    	    Intent myIntent = new Intent(BA.applicationContext, (Class<?>) mActivity);
    	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    BA.applicationContext.startActivity(myIntent);
    	    mIntent=myIntent;
	}
    
	public void CloseActivityfromservice()
	{
		if (mIntent!=null){
			Bundle myKillerBundle = new Bundle();
			myKillerBundle.putInt("killfromservice", 1);
			mIntent.putExtras(myKillerBundle);
			BA.applicationContext.startActivity(mIntent);
			mIntent=null;
		}
	}
	
	private static void xListFilesRecursive(BA bpa,String Event,java.util.List<String> fl_ret,int fl_cur,String Path,int Depth,Boolean FilesOnly,String Filter)
	{
		File files;
		int fflag=0;
		String af;
		String[] fl_filt;
		fl_filt=Regex.Split(",", Filter);
		
		if (fl_cur<Depth){
			files= new File(Path);
			File[] list = files.listFiles();
			if (list!=null){
				for (File f : list){
					if (!f.isDirectory()) {
						fflag=0;
						if (Filter.trim()=="") {
							fflag=1;
						}
						af=f.getAbsoluteFile().toString();
						for (String it : fl_filt)
						  {
							if (af.toLowerCase().contains(it.toLowerCase())) fflag=1;
						  }
						if (fflag==1) {
							if (bpa.subExists(Event+"_progress")) bpa.raiseEvent(bpa, Event+"_progress",af);
							fl_ret.add(af);						
						}
		    		}
					else
					{
						fl_cur++;
						xListFilesRecursive(bpa,Event,fl_ret,fl_cur,f.getAbsolutePath(),Depth,FilesOnly,Filter);
						fl_cur--;		
					    if (FilesOnly==false) {
						    fl_ret.add(f.getAbsolutePath());
							if (bpa.subExists(Event+"_progress")) bpa.raiseEvent(bpa, Event+"_progress",f.getAbsolutePath());
					     }
					}
				}
			}
			if (fl_cur==0 && fl_ret!=null) {
				if (bpa.subExists(Event+"_finish")) 
				{
					String[] Fls = operators.ListToStringArray(fl_ret);
					// the array is passed as one single event parameter
					bpa.raiseEvent(bpa, Event+"_finish",new Object[]{Fls});
				}
			}
		}
	}

	public static String[] StringArrayFromFile(String Path) 
	{
			int count = 0; 
			String item="";
			String[] sl = null;
			if (new File(Path).exists()==false) return sl;
			if (new File(Path).isFile()==false) return sl;
			
		    
		    try { 
		      // first pass counts the lines, second pass reads them
		      BufferedReader inp = new BufferedReader(new FileReader(Path)); 
		      do
		      {
		      	item=inp.readLine();
		      	if (item!=null) count++;
		     	
		      }
		      while(item!=null);
		      inp.close();		      
		      
		      sl = new String[count];
		      count=0;		      
		      BufferedReader inp1 = new BufferedReader(new FileReader(Path)); 
		      do
		      {
		      	item=inp1.readLine();
		      	if (item!=null) 
		      	{
		      		sl[count]=item.toString();  		      		
		      	}
		      	count++;
		      }
		      while(item!=null);
		      inp1.close(); 
		    } 
		    catch (Exception e) { 
		      BA.Log("StringFromFile Error " + e.getLocalizedMessage()); 
		    } 
    
			return sl;
	}

	
	public String ReadString(String Path, String FileName,boolean TryRoot)
	{
		String Result="";
    	String FPath=Path;

    	if (FileName.trim().length()<1) return "";
    	
    	if (Path.trim().length()>0)	
    	{
 			if (FPath.endsWith("/")==false){ 
          		 FPath =FPath + "/";
    		}
    	}
    	
    	Result=StringFromFile(FPath+FileName);
    	return Result;
	} 
	
	public static String ReadString(String Path)
	{
		String ret="";
		
		boolean z = FileExist(Path);
		try {
			if (z)
			  {
				StringBuffer fileData = new StringBuffer(8192);
				BufferedReader reader = new BufferedReader(
						                   new FileReader(Path));
				char[] buf = new char[1024];
				int numRead=0;
				while((numRead=reader.read(buf)) != -1){
					String readData = String.valueOf(buf, 0, numRead);
					fileData.append(readData);
					buf = new char[1024];
				}
				reader.close();
				ret=fileData.toString();
				if (ret.endsWith("\n")) ret=ret.substring(0,ret.length()-1);
			  }
			}
			catch (Exception e) {
			BA.Log("StringfromFile Error " + e.getLocalizedMessage());
			ret="";
			}
		return ret;			
	} 
	
	
	public static String  StringFromFile(String Path) 
	{
		String ret="";

		boolean z = FileExist(Path);
       if (z)
	   {
            		 
    	 try {
			StringBuffer fileData = new StringBuffer(16384);
			BufferedReader reader = new BufferedReader(
					                   new FileReader(Path));
			char[] buf = new char[1024];
			int numRead=0;
			while((numRead=reader.read(buf)) != -1){
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
				buf = new char[1024];
			 }
			reader.close();
			ret=fileData.toString();
			if (ret.endsWith("\n")) ret=ret.substring(0,ret.length()-1);
			fileData.setLength(0);
		   }
		  catch (Exception e) {
			BA.Log("StringfromFile Error " + e.getLocalizedMessage());
			ret="";
		  }
	   }
       // nothing readable: try again through a root shell
       if (ret.trim().length()<1)
       {
         if (DeviceRootUsable()) {
           BA.LogError("StringfromFileRoot "+Path);
           boolean ee=false;
           ee=FileExistRoot(Path);
           if (ee) {
        	    RSDosContext RDCC=new RSDosContext();
        	    long OPT=ProcessTimeout;
     			ProcessTimeout=10;
        		  String s=BBoxPath+" cat "+Path+"";
    			RunAsRoot2(s,RDCC);
    			if (RDCC.Error.trim().length()==0 && (RDCC.ExitCode==0 || RDCC.ExitCode==255)) ret=RDCC.Output; else ret="";
    			ProcessTimeout=OPT;
    			BA.LogError("RETURN:"+Path+" "+ret);
    		  }else{
    			  ret="";
    		  } 
           } 
       }
       
 	   if (ret.endsWith("\n")) ret=ret.substring(0,ret.length()-1);
  
       return ret;
	}
  
	public static final int StringToFile (String VarString, String  FileName)
	{
		RSDos RSD = new RSDos();
	   	try {
	  		  BufferedWriter out = new BufferedWriter(new FileWriter(FileName));
	    	  out.write(VarString);
	    	  out.flush();
		      out.close();
      	} 
		catch (IOException e) {
		       
		      if (e.getMessage()!=null) 
		      {
		    	  BA.Log(e.getMessage());
		      }
		      // fall back to writing the file through a root shell
		      RSDosContext RDCC=new RSDosContext();
		      RunAsRoot2("echo '"+VarString.replace("'", "'\\''")+"' >"+FileName, RDCC);
		      if (RDCC.Error.trim().length()==0) RSD.ChmodAsRoot(FileName,"755"); else return -1;
		}
	   	return 0;
	}
	
	public static long StringToLong(String S){
		long retval=0;
		if (S.trim().length()!=0){
			try{
				retval=Long.valueOf(S);
			}catch (NumberFormatException e){
				retval=0;
				BA.Log("Can not Convert to Long String "+S);
			}
		}     
		return retval;
	}
	
    public static String SysTime2DateTime(long Millisec)
    {
      String Format;
      SimpleDateFormat sdf;

      Calendar cal = Calendar.getInstance();
      TimeZone tz = cal.getTimeZone();
      Format = DateTime.getDeviceDefaultDateFormat()+" "+DateTime.getDeviceDefaultTimeFormat();
      sdf = new SimpleDateFormat(Format);
      sdf.setTimeZone(tz);
      sdf.setCalendar(cal);
      Date resultdate = new Date(Millisec);
      return sdf.format(resultdate).toString();
    }
    
    	
	private static void xFindPath(BA bpa,String Event,String Path,String SearchPattern,int fl_cur,int Depth)
	{
		File root = new File( Path );
        File[] list = root.listFiles();
  		
        if (fl_cur<Depth)
        { 
	        if (list!=null){
		        for ( File f : list ) {
		        	if (f.getAbsolutePath().endsWith(SearchPattern)){
				    	if (bpa.subExists(Event+"_found")) bpa.raiseEvent(bpa, Event+"_found",f.getAbsolutePath());
				    }
		            if ( f.isDirectory() ) {
		            	fl_cur ++;
		            	xFindPath(bpa,Event,f.getAbsolutePath(),SearchPattern,fl_cur,Depth);
		            	fl_cur --;
		            }
		         }
	        }
	        if (fl_cur==0){
	        	if (bpa.subExists(Event+"_finish")) bpa.raiseEvent(bpa, Event+"_finish");
	        }
        }
	}

	
	
	public long CalcStr(String str){
		long s=0;
		try{
		for (int c=0;c<str.length();c++){
			s=s+String.valueOf(str).codePointAt(c);
		}
		}catch (Exception e)
		{
			s=0;
		}
		return(s);
	}

	
	public boolean CheckPermission(String perm){
	boolean retval;
	retval=true;
	 try{
	  if (BA.applicationContext.checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED 
			  && !android.os.Build.BRAND.equalsIgnoreCase("generic")) 
	   {
		   Log.e(BA.packageName, "Permission " +perm+" denied "+android.os.Build.BRAND);
		   BA.Log("Permission " +perm+" denied "+android.os.Build.BRAND);
		   retval=false;
	   }
	 }catch (Exception e){}
	 return retval;
	}

	public RSDos()
	{
		if (Debug()==0) BBoxAlive();
		// stop a still running process when the runtime shuts down
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			   @Override
			   public void run() {
			      if (m_tp!=null){
			          try { RunOrRunAsKill(); } catch (Exception e) {}
			      }
			   }
			}));
	}
	
	private static void BBoxAlive()
	{
		if (!BBoxPath.contains("/") || (new File(BBoxPath).exists()==false))
		{
			BA.LogError("Prepare "+BBoxPath);
			BBoxPath = PrepareBusyBox();	
		}
	}

	public void BBInstall()
	{
		 RemountRW("/");
		 RemountRW("/system");
		 RunAsRoot(BBoxPath+" rm  /system/bin/busybox", null,null);
		 RunAsRoot(BBoxPath+" rm  /system/xbin/busybox", null,null);
		 RunAsRoot(BBoxPath+" rm  /sbin/busybox", null,null);
		 RunAsRoot(BBoxPath+" cp "+BBoxPath+" /system/bin/busybox", null,null);
		 RunAsRoot(BBoxPath+" chmod 755 /system/bin/busybox", null,null);
			RunAsRoot("busybox --install /system/bin", null, null);		
	}

	
	private static String Buffered2String(BufferedReader reader)	
	{
		int r = -1;
		if (reader == null) return ("");
		try{
			if (reader.markSupported()) reader.reset();
		}catch (IOException e){
			BA.LogError("BufferedException "+e.getMessage());
		}
		((Buffer) cbuffer).clear();
		try{
			r = reader.read(cbuffer);
		}catch (IOException e){
			BA.LogError("BufferedException2 "+e.getMessage());
		}
		String s = "";
		if (r> -1) {
			((Buffer) cbuffer).flip();
			s = cbuffer.toString();
		}
		try{
			reader.close();
		}catch (IOException e){
			BA.LogError("closebuffer exception");
		}
		return s;
	}
	
	
	public int ChmodAsRoot(String File, String NewMode)
	{
		long OTimeOut=ProcessTimeout;
		String exe = BBoxPath+" chmod "+NewMode+" "+File;
		ProcessTimeout=0;
		RunAsRoot(exe,null,RDC);
		ProcessTimeout=OTimeOut;
	    return RDC.ExitCode;
	}
	
	public int ChmodRW(String File)
	{
		long OTimeOut;
		String Dir=File;
		if (File.trim().length()>1) {
			if (File.endsWith("/")) Dir=File.substring(0,File.length()-1);
		}
		OTimeOut=ProcessTimeout;
		String exe = BBoxPath+" chmod 777 "+Dir;
		ProcessTimeout=10;
	    RunAsRoot(exe, null, RDC);
	    ProcessTimeout=OTimeOut;
	    return RDC.ExitCode;
	}
	
	public boolean CreateAllDirsAsRoot(String FullPath)
	{
		String[] partp = FullPath.split("/");
		boolean ret=false;
		String mpath="/";
		RSDosContext RDC=new RSDosContext();
		
  
	 	   for (int t=0;t<partp.length;t++) {
	 		  if (mpath.length()==1) {
	  			   mpath +=partp[t];
	  			 }else {
	  	    	   mpath +="/"+partp[t];
	  	    	 }
	 		   if (new File(mpath).isDirectory()==false){
		  	       RunAsRoot2(BBoxPath+" mkdir "+ mpath,RDC);
		  	       RunAsRoot2(BBoxPath+" chmod 777 "+mpath,RDC);	 		   
			   }
		   } 

		   ret=FileExistRoot(FullPath);
    	   return ret; 
	}
	
	
	public String DeviceDefaultBlockSize(String Device)
	{
	 String exe = BBoxPath+" blockdev --getbsz "+Device;
	 String Output="";
	 RunAsRoot2(exe, RDC);
	 if (RDC.ExitCode==0) Output = RDC.Output.trim(); else Output = "";
	 return Output;
	}

	
}

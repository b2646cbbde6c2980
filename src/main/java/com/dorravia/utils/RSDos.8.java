package com.dorravia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@BA.ShortName("RSDos")
public final class RSDos {

	@BA.Hide
	public static final class Globals {
		public static Object _m_isrooted = null;
		public static Process tp = null;
		public static int result = 0;
		public static DataOutputStream os = null;
	}
	public static boolean LogRootCommands=false;

	private static DataOutputStream m_os;
	
	private static BufferedReader m_inputreader;
	private static BufferedReader m_errorreader;

	static String sucmd;
	public static String BBoxPath;
	private static RSDosContext RDC;

	public static long ProcessTimeout = 0L;
	private static Object _ProcModul = null;
	private static String _ProcEventName;
	private static BA _Procmine;
    protected static int _breaker = 0;
	protected static int _tubreaker = 0;
	private static Process ProcessPtr = null;
	private static Process m_tp = null;
	private static boolean _turun = false;
	
	private static final ArrayList<Process> _pinstances;


	@BA.ShortName("RSDosContext")
	public static class RSDosContext {
		public String Output = "";
		public String Error = "";
		public int ExitCode = 0;
	}

	
	private static String lastcom;

	private Toast m_toast = null;
	
	private static int RunTunnel(String Commands, RSDosContext DC, boolean longwait) 
	{
	     String Command=Commands;
		BBoxAlive();
	   	 BA m_Procmine = _Procmine;
	   	 Object m_ProcModul = _ProcModul;
	   	 String m_ProcEventName = _ProcEventName;
	   	 
		String DCOUT="";
		String DCERROR="";
		boolean resete=false;
		int DCEX=0;
		int _ret=0;
		try {
			 resete=false;
			
			if (_turun == true && isAlive(m_tp))
			{
			    	 Sleep(500);
			    	 if (_turun == true && isAlive(m_tp) )
			    	 {
			    		 BA.LogError(lastcom+"\nHard Killing Tunnel, you are too fast!!!\n"+Commands);
			    		 _tubreaker=1;
			    		 Sleep(200);
			    	 }
			    
			}
			lastcom=Commands;
			_turun=true;
			
			if (!isAlive(m_tp))
			{
				if (DC!=null)
				{
		        	DC.Output="";
		        	DC.Error="";
		        	DC.ExitCode=0;
				}
				
				BA.LogError("Create su instance old:" + m_tp);
				m_tp = Runtime.getRuntime().exec(sucmd);
				m_os = new DataOutputStream(m_tp.getOutputStream());
				m_inputreader = new BufferedReader(new InputStreamReader(m_tp.getInputStream()));
				m_errorreader = new BufferedReader(new InputStreamReader(m_tp.getErrorStream()));
				 
				_pinstances.add(m_tp);
				
			}
			else
			{
				
				m_os = new DataOutputStream(m_tp.getOutputStream());
				m_inputreader = new BufferedReader(new InputStreamReader(m_tp.getInputStream()));
				m_errorreader = new BufferedReader(new InputStreamReader(m_tp.getErrorStream()));
				
			}
			if (m_ProcEventName.length()>0)
			{
		      if (m_ProcEventName.contains("_")==false)
		      {
		    	  if (LogRootCommands)
		    	  {
		    	  BA.LogError("RunTunnel: =========================================");
		    	  BA.LogError("EVENTNAME -"+m_ProcEventName+"-   WIRD UNNERREICHBAR!!");
		    	  BA.LogError("EVENTNAME MUSS _ enthalten !!!");
		    	  BA.LogError("================================================");
		    	  }
		      }
			}
			
			   if(Command.endsWith("\n"))
			   {
			      Command = Command.substring(0, Command.length()-1);
			   }
			   // Markers on stderr and stdout tell where the command's output ends and carry its exit code
			   if (Command.contains(BBoxPath))
			   {
				   // Run through sh -c with the busybox path held in a shell variable
				   Command=Command.replace("'", "\"");
				   Command=Command.replace(BBoxPath,"$B_B_P");
				   Command="B_B_P="+BBoxPath+"\n"+Command;
				   Command = "sh -c '"+Command+"';ret=$?;echo >&2 \"\ntuerrend:\n\";echo \"\ntuexit:$ret\"\n";
			   }
			   else
			   {
			         Command=Command+";ret=$?;echo >&2 \"\ntuerrend:\n\";echo \"\ntuexit:$ret\"\n";
			   }
			   
			m_os.writeBytes(Command);

			m_os.flush();

			DCOUT = "";
			DCERROR = "";
			DCEX = 0;
			if (isAlive(m_tp) == false)
			{
				BA.LogError("Dead NO ROOT");
		    	  DC.ExitCode=getERROR_NOROOT();
					Thread.currentThread().interrupt();
			}

			int _fc=0;
			_tubreaker=0;
			 long starttime = System.currentTimeMillis();
			 long Timeout_P=ProcessTimeout;
			while (_fc<2) {
				if (Thread.currentThread().isInterrupted() == true) {
					break;
				}
				if (_tubreaker==1)
				{
					BA.LogError("su instance _tubreaker ");
					_tubreaker = 0;
					
					   if (isAlive(m_tp)==true)
					   {
						   try
						   {
						   _pinstances.remove(m_tp);
						   }
						   catch(Exception e)
						   {}
						   try
						   {
							m_tp.destroy();
						   }
						   catch(Exception e)
						   {}
					   }
					
					m_tp=null;
					_ret=getERROR_EXEC();
					DCEX=_ret;
					BA.LogError("Exit Tunnel");
					break;
				}
				// Timeout terminate
	             if (Timeout_P>0 && (  (System.currentTimeMillis() - starttime) / 1000) >Timeout_P )
	              {
	            	  BA.LogError("su instance timeout "+(Timeout_P) );
	            	  
   					   if (isAlive(m_tp)==true)
   					   {
   						try
 					   {
 					   _pinstances.remove(m_tp);
 					   }
 					   catch(Exception e)
 					   {}
   					   m_tp.destroy();
   					   }
					m_tp=null;
					_ret=getERROR_TIMEOUT();
	            	  
	                  break;
	              }
				if (isAlive(m_tp) == false) {

					int tpe=-1;
					try {tpe=m_tp.exitValue(); } catch (Exception e) {}
					if (Globals._m_isrooted == null && tpe==1) 
					{
						_ret = getERROR_NOROOT();
						break;
					} 
					else 
					{
						_ret = tpe;
						DCEX=_ret;
						break;
					}
				}
				
				if (m_tp != null) {
					if (longwait == false)
						Sleep(5);
					else
						Sleep(10);

				}
				if (System.currentTimeMillis() % 500==0) DoEvents();
			 
				if (m_errorreader.ready())
				{
					String m_eline=m_errorreader.readLine();
		 		   if (m_eline.contains("tuerrend:")==false)
				   {
				   
		 		 if (m_ProcModul != null && m_ProcEventName.length() != 0)
				 {
				  		Common.CallSubDelayed3(m_Procmine, m_ProcModul, m_ProcEventName,"",  m_eline);
				 }
				 
				if (DCERROR.length() > 0) {
					DCERROR += "\n";
				}
				if (m_eline.startsWith("sh: "))
				{
					m_eline=m_eline.replace("sh: ", "");
				}
				DCERROR += m_eline;
				
		 		 }
				   else
				   {
					   _fc+=1;
				   }
				} //error
				if(m_inputreader.ready())
				{
					String m_line=m_inputreader.readLine();
					if (m_line.contains("tuexit:")==false)
					{
				if (m_ProcModul!=null && m_ProcEventName.length()!=0)
				{
				Common.CallSubDelayed3(m_Procmine,m_ProcModul,m_ProcEventName,m_line,"");
				}
				if (DCOUT.length() > 0) {
					DCOUT += "\n";
				}
				DCOUT += m_line;
				continue;
					}
					else
					{
						String[] e = m_line.split("tuexit:");
						DCEX = Integer
								.parseInt(e[e.length - 1]);
						_fc+=1;
					}
				} //INPUT STREAM
				
			}
			
		} 
		catch (Exception e) 
			{
			DCEX= getERROR_EXEC();
			DCOUT="";
			DCERROR = "timeout";
			
			if (e.getMessage()!=null) BA.LogError("TunnelError"+e.getCause()+" "+e.getMessage());
			if (Globals._m_isrooted == null ) 
			{
				_ret = getERROR_NOROOT();
				DCEX=getERROR_NOROOT();
			}
			resete=true;
		}
		
		if (resete && m_tp != null)
		{
			   try
			   {
			   _pinstances.remove(m_tp);
			   }
			   catch(Exception exx5)
			   {}
			   try
			   {
				m_tp.destroy();
			   }
			   catch(Exception exx8)
			   {}
		}
		
		if (DC!=null)
		{
		DC.ExitCode = DCEX;
		DC.Output = DCOUT.trim();
		DC.Error = DCERROR.trim();
		}
		if (_ret == 255)
			_ret = 0;
		if (_ret == 0 && DCEX != 0) {
			_ret = DCEX;
		}
		ProcessTimeout = 0;
		_turun=false;
		
		_ProcModul = null;
		_ProcEventName = "";
		
		return _ret;

	}
		
public static void RunOrRunAsKill()
{
	class killx implements Runnable
	{
		public void run() {
			try {
				
			_breaker=1;
			_tubreaker=1;
			Sleep(50);
			
			for (Process kp : _pinstances) {
				    if (isAlive(kp) == true) {
				    	BA.LogError("Killing su instance");
					    kp.destroy();
					}

			}

			_pinstances.clear();
			
			m_tp=null;
			
			if (ProcessPtr!=null) ProcessPtr.destroy();
			ProcessPtr=null;
			
			
			} catch (Exception e1)
			{
				BA.Log("Exception Kill");
			}
						
			_ProcEventName = "";
			_ProcModul = null;
		}
	}
	
	killx killer = new killx();
	killer.run();

	
}

public static void setFSCache(String Path, int CacheSize)
{
	if (Path.trim().length() < 1)
		return;
	String dev = "";
	try {
		if (Path.endsWith("/"))
		{
			Path = Path.substring(0, Path.length() - 1);
		}
		Path = FindDriveFromPath(Path);
		if (IsDirRoot(Path))
		{
			if (RunAsRoot(BBoxPath + " mountpoint -d " + Path, null, RDC) == 0)
			dev = RDC.Output.trim();
		}
		else
		{
		if (RunAsRoot(BBoxPath + " mountpoint -x " + Path, null, RDC) == 0)
			dev = RDC.Output.trim();
		}
		if (dev.trim().length() > 0 && dev.contains(":") )
		{
			String dev1 = "/sys/dev/block/" + dev
					+ "/queue/read_ahead_kb";
			if (!FileExistRoot(dev1))
			{
				String[] mn = dev.split(":");
				// fall back to the whole-disk device (minor number 0)
				dev1 = "/sys/dev/block/" + mn[0]
						+ ":0/queue/read_ahead_kb";
			}
			RunAsRoot2("echo " + CacheSize + " >" + dev1, RDC);
			BA.LogError("SetCache dev: " + dev1 + "=" + CacheSize);
		}
		else
		{
			BA.LogError("SetFSCache " + Path + "- not found");
			 
		}
		
	} catch (Exception e) {
		;
	}

}


	public static int Sleep(long Millisec) {
		try {
			if (Millisec < 0) {
				return 0;
			}
			Thread.sleep(Millisec);
		} catch (InterruptedException e) {
			return 0;
		}
		return 0;
	}

	public static void ToastMessage(String ToastText) {
		try {

			Toast.makeText(BA.applicationContext, ToastText,
					Toast.LENGTH_LONG).show();
			Pause(2000);

		} catch (Exception e) {
		}
	}

	
	public boolean uMount(String Device) {
		BA.LogError("umount " + Device);
		String mountexe = "";
		boolean sekv34 = false;
		String mount = FindArgsLine("/proc/mounts", Device + " ");
		if (mount.trim().length() != 0) {
			String[] mountp = mount.split(" ");
			if (mountp.length >= 4) {
				mountexe = BBoxPath + " umount -lf " + mountp[1];
				RunAsRoot2(mountexe, RDC);
				sekv34 = true;
			}
		}
		return sekv34;
	}

	public boolean uMountVold(String Device) {
		BA.LogError("UmountVold" + Device);
		String umount = "vdc volume list | " + BBoxPath + " grep "
				+ Device + " | " + BBoxPath + " cut -d ' ' -f4";
		RunAsRoot2(umount, RDC);
		boolean tjhm = true;
		if (RDC.Error.trim().length() == 0) {
			String[] lines = RDC.Output.split("\n");
			for (int t = 0; t < lines.length; t++) {
				BA.Log("Vdc Found: " + lines[t]);
				RunAsRoot2("vdc volume unmount "
						+ lines[t], RDC);
			}
			tjhm = false;
		}
		return tjhm;
	}

	public void UmountAll(String Device) {
		BA.LogError("Umount Device" + Device);
		int c = 0;
		while (FindArgsLine("/proc/mounts", Device) != "") {
			uMount(Device);
			c++;
			if (c > 20)
				break;
		}
	}

	public int unmount(String MountFolder) {
		long optout=ProcessTimeout;
		String mountexe = BBoxPath + " umount " + MountFolder;
		mountexe = mountexe + " || " + BBoxPath + " umount -l "
				+ MountFolder;
		mountexe = mountexe + " || " + BBoxPath + " umount -f "
				+ MountFolder;
		mountexe = mountexe + " || " + BBoxPath + " umount -r "
				+ MountFolder;
		mountexe = mountexe + " || " + BBoxPath + " umount -fl "
				+ MountFolder;
		ProcessTimeout=15;
		RunAsRoot2(mountexe, RDC);
		ProcessTimeout=optout;
		return RDC.ExitCode;
	}

	
    public void ClipboardSetText(String Label,String Text)
    {
    	try
    	{
    		if (Android_SDK_Version() < 11) 
    		{
  			  android.text.ClipboardManager clipboard = (android.text.ClipboardManager) 
  					  BA.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
  			  clipboard.setText(Text);
    		}
    		else
    		{
  			  android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
  					  BA.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
  			  
  			  android.content.ClipData clip = android.content.ClipData.newPlainText(Label, Text);
  			  clipboard.setPrimaryClip(clip);
  		    }
		} catch (Exception e) {
		      e.printStackTrace();
		}
      
    }

     public String ClipboardGetText()
     {
    	 String ret="";
    	 try
    	 {
 		  if (Android_SDK_Version() < 11) {
 			  android.text.ClipboardManager clipboard = (android.text.ClipboardManager) BA.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
 			  if (clipboard.getText()!=null) ret=clipboard.getText().toString();
 		  } else {
 			  android.content.ClipboardManager clipboard = (android.content.ClipboardManager) BA.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
 			  android.content.ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
 			  if (item.getText()!=null)ret=item.getText().toString();
 		  }
	     }
 		  catch (Exception e) {
 		      e.printStackTrace();
 		  }
    	 
   		  return ret;
     }
    
	private String[] getSWAPPIDNUMLIST()
	{
		String script = "";
		// Lists every process using swap as PID-::-SWAPSUM-::-NAME
		script = script+ "for DIR in `%bb% find /proc/ -maxdepth 1 -type d | %bb% egrep '^/proc/[0-9]'` ; do\n";
		script = script+ "PID=`echo $DIR | %bb% cut -d / -f 3`\n";
		script = script +"PROGNAME=''\n";
		script = script +"PROGNAME=`%bb% cat 2>/dev/null $DIR/cmdline`\n";
		script =script +"if [ ${#PROGNAME} -le 1 ];then\n";
		script=script +"PROGNAME=`%bb% cat 2>/dev/null $DIR/comm`\n";
		script=script+"fi\n";
		script =script+"SUM=0\n";
		script =script+"for SWAP in `%bb% grep Swap $DIR/smaps 2>/dev/null| %bb% awk '{ print $2 }'`\n";
		script =script+"do\n";
		script =script+"SUM=$(($SUM + $SWAP))\n";
		script=script+"done\n";
		script=script+"if [ ! $SUM -eq 0 ] ;then\n";
		script=script+"echo $PID-::-$SUM-::-$PROGNAME\n";
		script=script+"fi\n";
		script=script+"done";
		script=script.replace("%bb%",BBoxPath);
		String[] PIDNUMLIST=null;
		try
		{
		RunBBatch(script, RDC, true);
		PIDNUMLIST=RDC.Output.split("\n");
		} 
		catch (Exception e) 
		{
		BA.LogError("Exception pidnumlist "+e.getMessage()+"  "+e.getCause());
		}
	return PIDNUMLIST;
	}
	public void KillAllBGTasks()
	{
		java.util.List<ApplicationInfo> packages;
		PackageManager pm;
		pm = BA.applicationContext.getPackageManager();
		//get a list of installed apps.
		packages = pm.getInstalledApplications(0);

		ActivityManager mActivityManager = (ActivityManager) BA.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		String myPackage = BA.applicationContext.getPackageName();

		for (ApplicationInfo packageInfo : packages) 
		{
			if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
			if(packageInfo.packageName.equals(myPackage)) continue;
			mActivityManager.killBackgroundProcesses(packageInfo.packageName);
		}
	}
    public void KillAllSWAPBGTasks()
	{
		String[] PIDLIST;
    	try
    	{
		PIDLIST = getSWAPPIDNUMLIST();
    	
    	String[] kPID;
    	String exe = "";
    	
		for (String s : PIDLIST) 
		{
			kPID = s.split("-::-");
			BA.LogError("Found PID " + kPID[0]);
			if (kPID[2].contains(BA.packageName)==false) {
				exe = exe + "kill " + kPID[0] + "\n";
				BA.LogError("Killing " + kPID[2]);
			}
			if (exe.length()>0)RunAsRoot2(exe, null);
		}
    	}
    	catch (Exception e) 
    	{}
	}

    public boolean IsNull(Object Value) {
        return ((Value == null) ? true : false);
    }
	public static final boolean isTimeBetweenCheckTime(String StartTime, String EndTime, String CheckTime)
    {

        /*HH uses 24 hr format . hh could be used for 12 hr format*/
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        Date startTime ;
		Date endTime ;
		Date validateTime ;
		try {
			startTime = simpleDateFormat.parse(StartTime);
			endTime = simpleDateFormat.parse(EndTime);
			validateTime = simpleDateFormat.parse(CheckTime);

		} catch (ParseException e) {
		BA.LogError(e.getMessage());
			return false;
		}


        boolean validTimeFlag = false;
        /*Condition 1: END > START*/

        if(endTime.compareTo(startTime) > 0)
        {
            if (validateTime.compareTo(startTime) >= 0 && validateTime.compareTo(endTime) < 0)
                validTimeFlag = true;

        }
        /*Condition 2: END <= START, the range wraps past midnight*/
        else
        {
            if (validateTime.compareTo(startTime) >= 0 || validateTime.compareTo(endTime) < 0)
                validTimeFlag = true;

        }

        return validTimeFlag;


    }
   public void ToastMessageShow(String Message, Boolean LongDuration) {
        ToastMessageCancel();

        if (!LongDuration)
           m_toast = Toast.makeText(BA.applicationContext, Message, Toast.LENGTH_SHORT);
       else
           m_toast = Toast.makeText(BA.applicationContext, Message, Toast.LENGTH_LONG);
       m_toast.show();
   }
    public int getDIP2Pix(float DIP)
    {
      Resources resources = BA.applicationContext.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      float px = DIP*(metrics.densityDpi / 160f);
      return (int) px;
    }
      public int getScreenOrientation()
      {
          return BA.applicationContext.getResources().getConfiguration().orientation;
      }
    public void ToastMessageShowTopCenter(String Message, Boolean LongDuration,int YOffset)
    {
        ToastMessageCancel();
        boolean err=false;
        try
        {
            if (!LongDuration)
                m_toast = Toast.makeText(BA.applicationContext, Message,Toast.LENGTH_SHORT);
            else
                m_toast = Toast.makeText(BA.applicationContext, Message,Toast.LENGTH_LONG);
            if (getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE && YOffset>2) YOffset=YOffset/2;
            m_toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, YOffset);
            m_toast.show();
        }
        catch (Exception e)
        {err = true;
        }
       if (err) 
       {
       try
       {
       Common.ToastMessageShow(Message, LongDuration);
       } catch (Exception err1)
       {
       }
       }
      

    }


	
}

package com.dorravia.utils;

import android.app.ActivityManager;
import android.os.Build;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.collections.List;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

@anywheresoftware.b4a.BA.ShortName("RSDos")
public final class RSDos 
{

	@anywheresoftware.b4a.BA.ShortName("RSDosContext")
	public static class RSDosContext
	{
		public String Output = "";
		public String Error = "";
		public int ExitCode=0;
	}
	
	
	private static String _ProcEventName;
	private static Object _ProcModul;
	private static RSDosContext RDC;
	public static long ProcessTimeout;//how long it will wait
	public static String BBoxPath;


/**
* Checks whether a device or mountpoint is mounted.
* 1.) Compares the device numbers of the mountpoint or device file with those of all mounts (as root)
* 2.) If not found, reads the UUID of the device and compares it and the paths with /proc/mounts
*/
public boolean IsMounted(String DeviceOrMountPath)
{
	String exe;
	BA.Log("IsMounted?" + DeviceOrMountPath);
	if (DeviceOrMountPath.trim().length() < 1)
	{
		return false;

	}


	exe = "";
	// single quotes keep the shell from interpreting the path
	exe = exe + "checkpath='" + DeviceOrMountPath.replace("'", "'\\''") + "'\n";
	exe = exe +"if ! %bb% test -e $checkpath;then exit 3;fi\n";
	// The device number is compared rather than the path, so a device node and its mount point
	// match each other. Directories use mountpoint -d and other files use mountpoint -x.
	exe = exe +"cmp=$(if %bb% test -d $checkpath;then %bb% mountpoint -d $checkpath;else %bb% mountpoint -x $checkpath;fi)\n";
	// The while loop is the script's last command, so an exit 7 inside it becomes the script's
	// exit code even though the loop runs in a pipeline subshell.
	exe = exe +"%bb% mount | %bb% cut -f-1 -d ' '|while read dev;do\n";
	exe = exe +"cmp2=$(if %bb% test -d $dev;then %bb% mountpoint -d $dev;else %bb% mountpoint -x $dev;fi)\n";
	exe = exe +"if %bb% test "+ (char) 34 + "$cmp" + (char) 34 + " == "+ (char) 34 + "$cmp2" + (char) 34 + ";then exit 7;fi\n";
	exe = exe +"done\n";

	// Every %bb% marker is replaced, so BBoxPath must be set before this runs.
	exe = exe.replace("%bb%",BBoxPath);

	RunAsRoot2(exe,RDC);
	// Exit code 7 means a matching device number was found. Exit 3 (path missing) and 0 (no match)
	// fall through to the text checks.
	if (RDC.ExitCode == 7) {return true;}

	String UUID = READUUID(DeviceOrMountPath);
	String mount = Mount(false);

	if (mount.trim().length() == 0) {
		return false;
	}

	String[] mounte = mount.split("\n");
	for( int t = 0;t < mounte.length;t++)
	{

		if (UUID.trim().length() > 0) {
			if (mounte[t].contains(UUID))	
			{
				return true;
			}
		}

		String[] mountp = mounte[t].split(" ");
		if (mountp[0].toLowerCase().contentEquals(DeviceOrMountPath.toLowerCase())) 
		{
			return true;
		}
		else
		{
			//resolve
			mountp[0] = FSResolveLink(mountp[0]);

			if (mountp[0].toLowerCase().contentEquals(DeviceOrMountPath.toLowerCase())) 
			{
				return true;
			}
		}

		// In /proc/mounts the second field is the mount point and the first is the device.
		if (mountp[1].toLowerCase().contentEquals(DeviceOrMountPath.toLowerCase())) 
		{
			return true;
		}

	}//for


	//isnt in usermount?
	mount = Mount(true);

	// This is a plain substring test on the whole mount table, so a path that is a prefix of
	// another mount also counts as a match.
	if (mount.contains(DeviceOrMountPath)) {return true;}

	if (mount.trim().length() == 0)
	{
		return false;
	}

	mounte = mount.split("\n");
	for( int t = 0;t < mounte.length;t++)
	{

		if (UUID.trim().length() > 0) {
			if (mounte[t].contains(UUID))	
			{
				return true;
			}
		}

		String[] mountp = mounte[t].split(" ");
		if (mountp[0].toLowerCase().contentEquals(DeviceOrMountPath.toLowerCase())) 
		{
			return true;
		}
		else
		{
			//resolve
			mountp[0] = FSResolveLink(mountp[0]);

			if (mountp[0].toLowerCase().contentEquals(DeviceOrMountPath.toLowerCase())) 
			{
				return true;
			}
		}

		if (mountp[1].toLowerCase().contentEquals(DeviceOrMountPath.toLowerCase())) 
		{
			return true;
		}

	}//for


	BA.LogError("nichts gefunden");
	return false;

}


public static boolean IsReadable(String Path)
{
	File f = new File(Path);	
	return f.canRead();
}

public static boolean IsWriteableROOT(String Path)
{
	// The static timeout, event name and module are shared by all callers, so they are saved here
	// and restored after the root call.
	long OTimeOut = RSDos.ProcessTimeout;
	String _evName = RSDos._ProcEventName;
	Object _mod = RSDos._ProcModul;
	RSDos.ProcessTimeout = 0L;
	// escape single quotes so the path stays one quoted shell word
	String cmd = BBoxPath + " test -w '" + String.valueOf(Path).replace("'", "'\\''") + "'";
	RSDos.RunAsRoot(cmd, null, RSDos.RDC);
	RSDos.ProcessTimeout = OTimeOut;
	RSDos._ProcEventName = _evName;
	RSDos._ProcModul = _mod;


	// Exit code 255 is treated as success, the same way Mount treats it.
	if (RDC.ExitCode == 0 || RDC.ExitCode == 255)
	{
		return true;	
	}
	else
	{
		return false;	

	}
}

public static boolean IsWriteableUSER(String Path)
{
	File F = new File(Path);
	return F.canWrite();
}

public static void ListFilesRecursive(final BA bpa,final String Event,final String Path,final int Depth,final Boolean FilesOnly, final String Filter)
{

	// Runs on a new thread and returns at once, so the caller never gets the list back from this
	// method. The walk starts at level 0.
	new Thread(new Runnable() 
	{
		public void run() 
		{
			final String P = Path;
			final int d = Depth;

			java.util.List<String> fl_ret = new  ArrayList<String>();

			RSDos.xListFilesRecursive(bpa,Event,fl_ret,0,P,d,FilesOnly,Filter);


			Thread.currentThread().interrupt();

		}
	}).start();

}



public static List ListFromFile(String Path)
{
	List sl =new List();
	sl.Initialize(); 

	// A missing path or a directory gives an empty list rather than an error.
	if (!new File(Path).exists() || !new File(Path).isFile()) { return sl;}



	try 
	{
		BufferedReader inp = new BufferedReader(new FileReader(Path));
		String item;

		do
		{
			item = inp.readLine();
			if (item != null) sl.Add(item);
		} 
		while (item != null);

		inp.close();


	} catch (Exception e) {
	
		BA.Log("ListFromFile Error " + e.getLocalizedMessage());
	}

	return sl;
}


public List ListFromFileRoot(String Path)
{
	List sl =new List();
	sl.Initialize();



	// Without usable root the list stays empty; there is no fallback to a normal read.
	if (DeviceRootUsable())
	{

		RSDosContext RSDC = new RSDosContext();
		long OPT = RSDos.ProcessTimeout;
		// Uses a 10 second timeout for this cat only, then restores the previous value.
		RSDos.ProcessTimeout = 10;
		// escape single quotes so the path stays one quoted shell word
		RunAsRoot(BBoxPath + " cat 2>/dev/null '" + String.valueOf(Path).replace("'", "'\\''") + "'",null,RSDC);
		RSDos.ProcessTimeout = OPT;


		// Any exit code from 1 to 254, any stderr text or empty output gives an empty list, so a
		// file holding only whitespace also comes back empty.
		if ((RSDC.ExitCode > 0 & RSDC.ExitCode < 255) | RSDC.Error.trim().length() > 0 | RSDC.Output.trim().length() == 0)
		{
			return sl;
		}


		String[] lines = RSDC.Output.split("\n");
		for (int t = 0;t < lines.length;t++)
		{

			String item = lines[t];
			sl.Add(item);

		}

	}


	return sl;
}

private static void log(String Message) { BA.Log(Message); }

private static void Log(String Message) { BA.Log(Message); }

private static void logerr(String Message) { BA.LogError(Message); }

private static void LogErr(String Message) { BA.LogError(Message); }



public static int MakeFileExecutable(String FilePath)
{
	boolean ex = (new File(FilePath).exists()) ;
	if (ex)
	{
		// Returns -1 for a missing path or a directory, and chmod runs only on a regular file.
		if (!(new File(FilePath).isFile())) { return -1;}
	}
	else
	{
		return -1;
	}

	// 0755 is an octal literal: rwx for the owner, r-x for group and others.
	return Chmod(FilePath,0755);
}

public static String ParentDir(String Path)
{
	File pd = new File(Path).getParentFile();
	// A path with no parent part, such as "file.txt", gives "/".
	if (pd == null)
	{
		return "/";
	}
	else
	{
		return pd.getAbsolutePath().toString();
	}
}


public static int ParseIntValFromFile(String FilePath,String Value)
{
	String cont ="";
	int ret = 0;
	if (new File(FilePath).exists()  || FileExistRoot(FilePath))
	{
		cont = StringFromFile(FilePath);
	}
	else
	{
		return ret;
	}


	if (!(cont.trim().length() > 0))
	{
		return ret;
	}

	// Throws NumberFormatException when the text after Value is not an integer.
	ret = (Integer.parseInt(ParseStringValue(cont,Value)));
	return  ret;
}


public static final String ParseLineArgs(String Line,int Index)
{
	if (Line.trim() == "") {return "";}


	String Pattern = "\\S+";
	String s = "";

	anywheresoftware.b4a.keywords.Regex.MatcherWrapper match = anywheresoftware.b4a.keywords.Regex.Matcher(Pattern, Line);
	int c = 0;
	// Index counts from 1, and runs of whitespace count as one separator. For "a  b c" and Index 2
	// the result is "b". Out-of-range indexes give "".
	while (match.Find())
	{
		c++;
		if (c == Index)
		{
			s = match.getMatch();
			return s;
		}
	}

	return s;
}

public final long ParseLongValFromFile(String FilePath,String Value)
{
	long ret =0;
	String cont = "";

	if (new File(FilePath).exists())
	{
		cont = StringFromFile(FilePath);
	}
	else
	{
		return ret;
	}

	if (!(cont.trim().length() > 0))
	{
		return ret;
	}

	ret = Long.parseLong(ParseStringValue(cont,Value));
	return ret;
} 



public static final long ParseLongValue(String Source,String Val)
{
	String[] src = Source.split("\n");
	for (int x = 0;x < src.length;x++)
	{
		String srcl = src[x];
		// Only the first line containing Val is used. For "MemTotal:   2048 kB" with Val
		// "MemTotal:", the result is 2048.
		if (srcl.contains(Val))
		{
			String removell = srcl.replace(Val,"");
			removell = removell.replace("kB","");
			return Long.parseLong(removell.trim());
		}
	}
	return 0;
}


//in lines that contain LineContent, returns the first field (split by LineSeparator) starting with Value,
//without Value and without double quotes
private static String ParseString2(String Source, String LineContent,String Value, String LineSeparator)
{
	String StartsWith = Value;
	String[] src = Source.split("\n");
	for (int x = 0;x < src.length; x++)
	{
		String srcl = src[x];
		if (srcl.contains(LineContent))
		{
			String[] fields = srcl.split(LineSeparator);
			for (int fc = 0;fc < fields.length;fc++)
			{
				// Example: for the line NAME="x" TYPE="ext4" with separator " " and Value TYPE=,
				// the result is ext4.
				if (fields[fc].startsWith(StartsWith))
				{
					String ret = fields[fc].replace(StartsWith,"").replace(chr$(34),"");
					return ret;
				}
			}			
		}
	}
	return "";
}


public static String ParseStringValue(String Source,String Val)
{
	String[] src = Source.split("\n");
	for (int x = 0;x < src.length;x++)
	{
		String srcl = src[x];
		if (srcl.contains(Val))
		{
			String out = srcl.replace(Val,"").replace("kB","").trim();
			return out;
		}
	}
	return "";
}


public static String PathPart(String Path)
{
	String ret = "";
	// A directory or a missing path is returned unchanged. A canonicalization error gives "".
	if (!(new File(Path).isFile()))
	{
		return Path;
	}

	File pf = new File(Path).getParentFile();
	if (pf != null)
	{
		try
		{
			ret = pf.getCanonicalPath();
		}
		catch (IOException e)
		{
			
			BA.LogError("PathPart failed for " + Path);
			e.printStackTrace();
		}

	}

	return ret;

}

public static void Pause(long Millisec)	
{
	final long mill = Millisec;
	long endTime = (long)(anywheresoftware.b4a.keywords.DateTime.getNow()) + (mill);
	// Busy-waits on the calling thread and keeps processing events through DoEvents. Any exception
	// ends the wait early.
	while(anywheresoftware.b4a.keywords.DateTime.getNow() < endTime)
	{
		try
		{
			anywheresoftware.b4a.keywords.Common.DoEvents();

		}
		catch(Exception e)
		{
			break;
		}
	}
}


/**
*Copies the executable asset named "ARCH_Source" (ARCH = CPU architecture) to the cache folder as Dest
*and returns its path, or an empty string on failure.
*/
public static String PrepareAssetsCommand(String Source, String Dest)
{
	SysInfo inf = new SysInfo();
	String dir_dest ="";
	String Ret = "";
	String AssetsFileName = inf.getARCH() + "_" + Source;


	if (BA.applicationContext.getCacheDir() == null)
	{
		dir_dest = ("/data/data/" + BA.packageName + "/cache");
	}
	else
	{
		dir_dest = BA.applicationContext.getCacheDir().getAbsolutePath().toString();
	}



	if (PrepareCommandtoCache(AssetsFileName,Dest) == 0)
	{
		if (!dir_dest.endsWith("/")) {dir_dest = dir_dest + "/";} 
		// The result has the form <cache>/./<Dest>. PrepareCleanUpAssetsCommand removes the "./"
		// before its prefix check.
		Ret = dir_dest + "./" + Dest;
	}
	return Ret;
}


public static void PrepareCleanUpAssetsCommand(String CacheCommandPath)
{
	String FNJ = CacheCommandPath;
	FNJ = FNJ.replace("./","");

	String dir_dest="";

	if (BA.applicationContext.getCacheDir() == null)
	{
		dir_dest = "/data/data/" + BA.packageName + "/cache";
	}
	else
	{
		dir_dest = BA.applicationContext.getCacheDir().getAbsolutePath().toString();
	}


	// Only files under the app cache directory are deleted, and any other path is ignored.
	if (FNJ.startsWith(dir_dest))
	{
		if (RSDos.DeleteFile(FNJ) == 0)
		{
			BA.Log("Killed " + FNJ);
		}
		else
		{
			BA.Log("no Killed " + FNJ);
		}
	}

}

private static int PrepareCommandtoCache(String AssetsFileName, String DestFileName)
{
	try 
	{
		String file_dest = "";
		String dir_dest = "";
		
		if (BA.applicationContext.getCacheDir() == null)
		{
			dir_dest = ("/data/data/" + BA.packageName + "/cache");
		}
		else
		{

			dir_dest = BA.applicationContext.getCacheDir().getAbsolutePath().toString();
		}


		file_dest = dir_dest + "/" + DestFileName;

		// An existing file is reused as it is: no copy, no chmod, and the result is 0.
		if (new File(file_dest).exists())
		{
			BA.LogError("Busybox exist");
		}
		else
		{
			BA.Log("prepare " + AssetsFileName + " on..." + file_dest);
			int Result = RSDos.CopyFileFromAssets(AssetsFileName,file_dest);
			// Gives 0 only if the copy and the chmod to 0777 both succeed, -1 if the chmod fails,
			// and otherwise the copy's own code.
			Result = (Result == 0) ? Result = RSDos.Chmod(file_dest,0777) == 0 ? 0 : -1 : Result;
			return Result;
		}

	} 
	catch (Exception e) 
	{
		if (e.getMessage() != null)
		{
			BA.LogError(e.getMessage());
		}
		BA.LogError("can not prepare!! " + AssetsFileName + " " + DestFileName);
		
		return -1;
	}


	return 0;
}



/**
*Raises an event in the given activity or service.
*If the sub does not exist in bpa, it is called delayed in Modul (up to 2 parameters).
*/

public static void RaiseEvent(BA bpa, Object Modul,String EventName,Object ...params)
{

	if (bpa.subExists(EventName))
	{
		bpa.raiseEvent2(bpa, false, EventName, false, params);

	}
	else
	{
		if (Modul == null)
		{
			BA.Log("Modul is null");
		}
		else if (!bpa.subExists(EventName) && Modul instanceof Class)
		{
			
			if (params.length == 0)
			{
				Common.CallSubDelayed(bpa, Modul, EventName);
			}
			else if (params.length == 1)
			{
				Common.CallSubDelayed2(bpa, Modul, EventName,params[0]);
			}
			else if (params.length == 2)
			{
				Common.CallSubDelayed3(bpa, Modul, EventName,params[0],params[1]);
			}

		}
	}

}

public String[] getTaskList()
{
	// Stays empty if the command throws.
	String[] ret = new String[]{};
	RSDosContext RDC = new RSDosContext();
	try
	{

		String Command =   BBoxPath + " " + "ps ";
		RSDos._ProcEventName = "";

		// this will make it run as root if possible
		if (DeviceRootUsable())	
		{
			RSDos.RunAsRoot2(Command, RDC);
		}
		else
		{
			RSDos.RunFast(Command, RDC,2000);
		}

		ret = RDC.Output.split("\n");

	}
	catch (Exception e) 
	{
		BA.LogError("Exception pidof" + e.getMessage() + " " + e.getCause());
	}
	return ret;
}

/**
* Parses an array of Strings, which you can get by getTaskList(), and returns the matching pids separated by spaces.
* For the own package only the first pid is returned.
*/
public String PIDsfromCache(String[] Cache, String Package)
{
	String resl = "";
	for (int i = 0;i < Cache.length;i++)
	{
		String Line = Cache[i].trim();
		// Requires a match after the first character, so the first token (the pid) is never
		// matched. The first space-separated field of the line is taken as the pid.
		if (Line.indexOf(Package + " ") > 0 || Line.indexOf(Package + ":") > 0 || Line.endsWith(Package))
		{
			// For the own package only the first matching line is kept.
			if (Package.equals(BA.packageName)) // may parralel process, this is my own
			{
				if (resl.length() > 0)
				{
					continue;
				}
			}
			resl = resl + Line.split(" ")[0] + " ";
		}

	}
	return resl.trim();
}

/**
* Get pids of process by his packagename 
*/
public String[] PIDsOf(String Package)
{

	RSDosContext RDC = new RSDosContext();
	String[] ret = new String[]{};
	try
	{
		
		String Command = BBoxPath + " pidof " + Package;
		RSDos._ProcEventName = "";

		// this will make it run as root if possible
		if (DeviceRootUsable())	
		{
			RSDos.RunAsRoot2(Command, RDC);
		}
		else
		{
			RSDos.RunFast(Command, RDC,3000);
		}


		ret = RDC.Output.split("\n");
	}
	catch (Exception e) 
	{
		BA.LogError("Exception pidof" + e.getMessage() + " " + e.getCause());
	}
	return ret;
}

/**
* returns the processes of running services with getRunningServices;
* on Android 7.0 and later only logs the output of top and returns an empty list
*/
public ArrayList<String> RunningDepServices()
{

	ArrayList<String> Result = new ArrayList<String>();    
	android.app.ActivityManager activityManager = (android.app.ActivityManager) BA.applicationContext.getSystemService("activity");


	if (android.os.Build.VERSION.SDK_INT >= 24)
	{

		RSDos.Run("top -n1", null, RDC);

		if (RDC.ExitCode == 0 )
		{
			String[] O2 =RDC.Output.split("\n");
			 for(String p : O2)
			 { 
			 BA.Log("-->>" + p +"--");
			 }
		}
	}
	else
	{

		// At most 255 services are returned.
		java.util.List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(255);

		for (int i = 0; i < serviceInfos.size(); i++) {

			try {
				String cc = serviceInfos.get(i).service.toString();

				Result.add(serviceInfos.get(i).process);
				BA.Log("s:" + cc.toString() +"\n");
				BA.Log("pid "+ serviceInfos.get(i).pid);

			} catch (Exception e) {
				BA.Log(e.toString());
			}

		}
	}
	return Result;
}




public ArrayList<String> ListActivitis()
{
	return null;
}


public static String Mount(Boolean UseRoot)
{


	RSDosContext RDCC = new RSDosContext();
	String ret = "";

	if (UseRoot && DeviceRootUsable())
	{
		// ProcessTimeout stays at 15 after this call.
		RSDos.ProcessTimeout =  (long) 15;
		RSDos.RunAsRoot2("cat /proc/mounts || " + RSDos.BBoxPath +  " cat /proc/mounts" ,RDCC);
		if (RDCC.Error.trim().length() == 0  && (RDCC.ExitCode == 0 || RDCC.ExitCode == 255))
		{
			ret = RDCC.Output.trim();
		}
		else
		{
			ret = RSDos.StringFromFile("/proc/mounts");
		}
	}
	else
	{
		ret = RSDos.StringFromFile("/proc/mounts");
	}

	// Removes only one trailing newline, so no empty last line comes out of a later split.
	if (ret.endsWith("\n")) {ret  = ret.substring(0,ret.length() - 1);}
	return ret;
}



}

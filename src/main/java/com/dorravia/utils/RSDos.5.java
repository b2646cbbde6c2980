package com.dorravia.utils;

import anywheresoftware.b4a.BA;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

@BA.ShortName("RSDos")
public final class RSDos {


static String sucmd;
private static String   _CacheBBPath;
private static Object   _ProcModul;
private static String   _ProcEventName;
private static RSDosContext RDC;
private static BA       _Procmine;
private static boolean  NOBUSYBOXFOUND;

public static  long     ProcessTimeout;
public static  String   BBoxPath;

public static String getStringData(String InfoPath, boolean root) {
try {
String ret = StringFromFile(InfoPath);
if (root && ret.length() == 0 && DeviceRootUsable()) {
	Process p; p = Runtime.getRuntime().exec(sucmd);
	DataOutputStream os;
	os = new DataOutputStream(p.getOutputStream());     
	os.writeBytes(BBoxPath + " cat " + shellQuote(InfoPath));
	BufferedReader inputreader = new BufferedReader (new InputStreamReader(p.getInputStream()));
	inputreader.mark(32765);
	// Closing stdin gives the su shell end of input, so it runs the command and exits; the wait
	// loop below depends on that exit.
	os.close();
	while (isAlive(p) && (!Thread.currentThread().isInterrupted())) {
		Sleep(10);
	}
	// The root read trims all surrounding whitespace, while the plain read only drops one trailing
	// newline.
	ret = Buffered2String(inputreader).trim();
} else if(ret.length()>0 && ret.endsWith("\n")) {
	ret = ret.substring(0, ret.length()-1);
}
return ret;
} catch (Exception e) {
BA.Log("getStringDataError " + e.getMessage());
return "";
}
}

private static String shellQuote(String s) {
	// Each embedded quote closes the quoted string, adds an escaped quote and reopens it, so a'b
	// becomes 'a'\''b'.
	return "'" + s.replace("'", "'\\''") + "'";
}



	
public boolean IsODD(Object Var) {
	// Var must be a Double; the result is true when it has no fractional part, so 3.0 gives true
	// and 3.5 false.
	double d = (Double)Var;
	double ret=Math.floor(d);
	return d==ret;
}







public boolean IsPartition(String Path, Boolean useroot) {
	if (FSIsLink(Path)) {
		Path = FSResolveLink(Path);
	}
	// Longer prefixes go first, because "/sys/dev/block/vold/" contains "/dev/block/vold/" and
	// would otherwise leave a stray "/sys"; "/dev/block/mmcblk0p1" becomes "mmcblk0p1".
	Path = Path.replace("/sys/dev/block/vold/", "").replace("/dev/block/vold/", "").replace("/sys/dev/block/", "").replace("/dev/block/", "");
	
	String partitions = getStringData("/proc/partitions", useroot);
	if (partitions.trim().length()<1) {
		return false;
	}
	String[] Lines = partitions.split("\n");
	if (Lines.length<2) {
		return false;
	}
	String[] Items=null;
	boolean found=false;
	// skip the header line and collapse the column padding
	for (int t = 1; t< Lines.length; t++) {
		Lines[t] = Lines[t].trim();
		Lines[t] = Lines[t].replace("       ", " ");
		Lines[t] = Lines[t].replace("      ", " ");
		Lines[t] = Lines[t].replace("     ", " ");
		Lines[t] = Lines[t].replace("    ", " ");
		Lines[t] = Lines[t].replace("   ", " ");
		Lines[t] = Lines[t].replace("  ", " ");
		Items = Lines[t].split(" ");
		// Substring match: the first line whose resolved name contains Path is taken.
		if (FSResolveLink(Items[Items.length-1]).contains(Path)) {
			found=true;
			break;
		}
	}
	if (!found) {
		return false;
	}
	// /proc/partitions columns are major, minor, blocks and name, so this builds the "major:minor"
	// key used under /sys/dev/block.
	String dev = Items[0]+":"+Items[1];
	String uevent = getStringData("/sys/dev/block/"+dev+"/uevent", useroot);
	if (uevent.trim().length()<1) {
		return false;
	}
	// A partition's uevent carries DEVTYPE=partition, which a whole disk's does not.
	if (uevent.toLowerCase().contains("=partition")) {
		return true;
	}
	return false;
}
	
	
public boolean IsPartitionFormated(String PartitionPath) {
		long optout = RSDos.ProcessTimeout;
		BA.Log("IsFormated ?? "+PartitionPath );
		String exe = BBoxPath+" blkid " + shellQuote(PartitionPath);
		// ProcessTimeout is shared static state; it is 5 only for blkid and is restored on both
		// branches.
		RSDos.ProcessTimeout = 5;
		if (RunAsRoot2(exe,RDC)==0) {
			RSDos.ProcessTimeout = optout;
			// blkid prints "<path>: ..." only for a device whose filesystem it recognises.
			if (RDC.Output.contains(PartitionPath+":")) { 
				return true;
			}
		} else {
			RSDos.ProcessTimeout = optout;
		}
		return false;		
}
public void KillAll(String Task) {
	ProcessTimeout = 0;
	 _ProcEventName = "";
	 // pidof runs in a nested su shell, and the trailing "&" runs the whole kill in the
	 // background.
	 String exe = BBoxPath+" kill -9 $(su 0 "+BBoxPath+" pidof "+shellQuote(Task)+") &";
	 BA.LogError(exe);
RunAsRoot2(exe, null);	 
}
public String[] mountFindRootChilds(String RootMountPoint) {
	
	String[] ret = new String[0];
	BA.Log("..search childrens" +RootMountPoint);
	String mount = StringFromFile("/proc/mounts");
	if (mount.trim().length()==0) {
		return ret;
	}
	String[] mounte = mount.split("\n");
	for (int t=0;t<mounte.length;t++) {
		String[] mountp = mounte[t].split(" ");
		// Field 1 of a /proc/mounts line is the mount point; the root mount point itself is left
		// out.
		if (mountp[1].startsWith(RootMountPoint) && !mountp[1].endsWith(RootMountPoint))
		{
			          ret =ReDim(ret,ret.length+1);
			        ret[ret.length-1] = mountp[1];
			
			}
	
		
	}
	return ret;
}
 public int myGID() {
	return android.os.Process.myUid();
} 
public int myPID() {
	return android.os.Process.myPid();
} 

public int OOM_GET_SCORE(int PID) {
	String s = "/proc/"+PID;
	String v="";
	try {
		v = anywheresoftware.b4a.objects.streams.File.ReadString(s, "oom_score");
	} catch (IOException e) {
	}
	// If the read fails, v stays empty and parseInt throws NumberFormatException.
	return Integer.parseInt(v.trim());
}
public int OOM_GET_SCORE_ADJ(int PID) {
	String s = "/proc/"+PID;
	String v="";
	try {
		v = anywheresoftware.b4a.objects.streams.File.ReadString(s, "oom_score_adj");
	} catch (IOException e) {
	}
	return Integer.parseInt(v.trim());
}
 
public void OOM_SET_SCORE(int PID, int NEWVAL) {
	String Path = "echo "+NEWVAL+" >/proc/"+PID+"/oom_score";
	BA.Log(Path);
	RunAsRoot2(Path,RDC);
}
public void OOM_SET_SCORE_ADJ(int PID, int NEWVAL) {
	String Path = "echo "+NEWVAL+" >/proc/"+PID+"/oom_score_adj";
	BA.Log(Path);
	RunAsRoot2(Path,RDC);
}
public String ParseStringfromData( String Data, String SearchValue) {
	int start;
	int end = Data.length();
	if (end<1) {
		return "";
	}
	// Returns the text after the first SearchValue up to the next newline or the end: "a=1\nb=2"
	// with "b=" gives "2".
	start = Data.indexOf(SearchValue);
	if (start<0) {
		return "";
	}
	start += SearchValue.length();
	int endneu = Data.indexOf("\n", start);
	if (endneu>-1) {
		end=endneu;
	}
	return Data.substring(start, end);	
}
public String ParseStringFromFile(String FileName, String SearchValue,boolean useRoot) {
	String data = getStringData(FileName,useRoot);
	if (data.length()<1) {
		return "";
	}
	return ParseStringfromData(data, SearchValue);
}

	public String PartitonLabel(String PartitionPath) {
	BA.Log("PARTLABEL FOR"+PartitionPath);
		String exe = BBoxPath+" blkid " + shellQuote(PartitionPath);
		long optout = RSDos.ProcessTimeout;
		RSDos.ProcessTimeout = 5;
		if (RunAsRoot2(exe,RDC)!=0) {
			RSDos.ProcessTimeout = optout;
			return "";
		} else {
			RSDos.ProcessTimeout = optout;
			
		}
		if (RDC.Output.trim().length()<1) {
			return "";
		}
		String[] tp = RDC.Output.split(" ");
		for (int t =0 ; t<tp.length;t++) {
			if (tp[t].contains("LABEL=")) {
tp[t]=tp[t].replace("LABEL=", "");
return tp[t].replace(chr$(34), "");
			}
		}
		return "";
	}


	private static String PrepareBusyBox() { 
if (NOBUSYBOXFOUND) {
	return "";
}
 // The event target is cleared for the probe run and restored at the end, so checking busybox
 // raises no process events.
 Object OMod = _ProcModul;
 String OEvent = _ProcEventName;
    _ProcModul = null;
    _ProcEventName = "";
     SysInfo inf = new SysInfo();
     BA.LogError("Found ARCH :: "+ inf.getARCH());
   // The bundled binary is chosen by the architecture name from SysInfo and copied into the cache
   // directory.
   if (PrepareCommandtoCache(inf.getARCH()+"_busybox.rsft.png", "busybox.rsft")==0) {
 
       String dir_dest = BA.applicationContext.getCacheDir().getAbsolutePath().toString();
       if (!dir_dest.endsWith("/")) {
    		   dir_dest = dir_dest + "/busybox.rsft";   
       }
       else {
   	   dir_dest = dir_dest + "busybox.rsft";
       }
        
       _CacheBBPath = dir_dest;
       BBoxPath = dir_dest;
       // A local context, so the shared static RDC keeps the output of the caller's last run.
       RSDosContext RDC = new RSDosContext();
       RunFast(BBoxPath,RDC,0);
       
          // the bundled busybox identifies itself by its maker's name in its output
          if (!RDC.Output.toLowerCase().contains("alex sample")) {
           	BA.Log("Command not usable\n"+BBoxPath);
 PrepareCleanUpAssetsCommand(BBoxPath);
                 _CacheBBPath = "";
                 BBoxPath ="busybox.rsft";
       
         ToastMessage("Command not usable\n"+BBoxPath+"\nHave you enough Space on "+BA.applicationContext.getCacheDir().getAbsolutePath().toString() + "?");
         } else {
         	BA.Log("Busybox works");
         	BA.Log(BBoxPath);
         }
     }
     else
     {
           BA.Log("Error Prepare");
          // Latches: every later call returns "" without trying again.
          NOBUSYBOXFOUND = true; 
     }
 
  _ProcModul = OMod;
  _ProcEventName = OEvent;
   
return BBoxPath; 
} 
public static void ProcessSetEventName(BA bpa, Object Modul, String EventName) {
	if (bpa==null) {
		_ProcModul=null;  _ProcEventName=""; _Procmine=null;
		return;
}    
// The event is kept only when the sub exists and Modul is non-null; otherwise all three fields are
// cleared.
if (!bpa.subExists(EventName) || Modul==null) {
	_ProcModul=null;  _ProcEventName=""; _Procmine=null; 
}  
else 		{
	_ProcModul=Modul;   _ProcEventName=EventName;	_Procmine=bpa;
		} 
	    
} 
  
public static String PStringValFromFile(String FilePath, String Value) {
		if (!new File(FilePath).exists()) {
			return "";
		}
String
	cont = getStringData(FilePath,false);
if (cont.trim().length()<=0) {
	return "";
}
// Retried with the lowercased key when the given spelling finds nothing.
String ret = ParseStringValue(cont,Value);
if (ret.trim().length()<=0) {
	ret = ParseStringValue(cont,Value.toLowerCase());
}
return ret;
	}




public void Reboot() {
	      Run("sync&", null, null);
         BA.LogError("ByeBye");
         RunAsRoot2("reboot",null);
         RunAsRoot2("shutdown -r",null);
}

public void RebootFastBoot() {
	Run("sync&", null, null);
	RunAsRoot2("reboot bootloader",null);
	Run("su 0 reboot bootloader",null,null);
}
public void RebootRecovery() {
	Run("sync&", null, null);
	RunAsRoot2("reboot recovery",null);
	Run("su 0 reboot recovery",null,null);
}


/**
 * Growing keeps every element and leaves the new slots null; shrinking keeps the first newSize.
 */
public String[] ReDim(String[] Old, int newSize) {
	String[] ns = new String[newSize];
	if (newSize > Old .length) {
		for (int t = 0; t< Old.length; t++ ) {
			ns[t]=Old[t];
		}
	return ns;
	}
for (int t = 0; t< newSize; t++ ) {
	ns[t]=Old[t];
	}
return ns;
}

public boolean RemountRO(String MountPoint) {
	// A lone "/" keeps its slash, while "/system/" becomes "/system" to match the " /system "
	// field in /proc/mounts.
	if (MountPoint.trim().length()>1) {
		if (MountPoint.endsWith("/")) {
			MountPoint = MountPoint.substring(0,MountPoint.length()-1);
		}
	}
	String mount = FindArgsLine("/proc/mounts"," "+MountPoint+" ");
	if (mount.trim().length()==0) {
		return false;
}
String[] mountp = mount.split(" ");
// Field 3 holds the mount options, and a leading "ro," means the mount is already read-only.
if (mountp[3].toLowerCase().startsWith("ro,")) {
	return true;
}
String cmd = BBoxPath; 
	String mountexe = cmd + " mount -r -o remount "+shellQuote(FSResolveLink(mountp[0]))+" "+shellQuote(mountp[1]);
	ProcessTimeout = 0;
RunAsRoot2(mountexe,RDC);
if (RDC.ExitCode ==0){
return true;
} 
// Exit code 255 is also treated as success.
if (RDC.ExitCode ==255){
	return true;
} 
	return false;
}



 public boolean ForceRemountRW(String MountPoint) {
if (MountPoint.trim().length()>1) {
	if (MountPoint.endsWith("/")) {
		MountPoint = MountPoint.substring(0,MountPoint.length()-1);
	}
}
String mount = FindArgsLine("/proc/mounts"," "+MountPoint+" ");
if (mount.trim().length()<0) {
	return false;
}
String[] mountp = mount.split(" ");
if (mountp.length<4) {
	return false;}
String cmd = BBoxPath;
// The mount is dropped and mounted afresh with uid and gid 1000 and umask 022.
BA.Log("unmountresult "+unmount(mountp[1]));
String mountexe = cmd + " mount -o rw,umask=022,uid=1000,gid=1000 -t "+shellQuote(mountp[2])+" "+shellQuote(mountp[0])+" "+shellQuote(mountp[1]);
ProcessTimeout = 10;
RunAsRoot2(mountexe,RDC);
BA.Log(RDC.Output + '\n' + RDC.Error);
cmd = BBoxPath + " chmod 777 "+shellQuote(mountp[1]);
ProcessTimeout = 10;
RunAsRoot2(cmd,RDC);
if (new File(MountPoint.trim()).canWrite()) {
	return true;
}  else {
	// Falls back to the remount variants when the fresh mount is still not writable.
	return RemountRW(MountPoint);
}
}

 
 public boolean RemountRW(String MountPoint) {
	if (MountPoint.trim().length()>1) {
		if (MountPoint.endsWith("/")) {
			MountPoint = MountPoint.substring(0,MountPoint.length()-1);
		}
}
long OTimeOut = ProcessTimeout;
BA.LogError("RemountRW :-: "+MountPoint);
RunAsRoot2(BBoxPath + " mount",RDC);
String mount = FindArgInString(RDC.Output," "+MountPoint+" ");
BA.LogError("FoundMountLine "+mount);	
if (mount.trim().length()<0) {
	return false;
}
String[] mountp = mount.split(" ");
if (mountp.length<4) {
	return false;
} 

   // remount variants tried one after another, first with busybox then with the system mount
   String[] MEXE = new String[20];
 String qMountPoint = shellQuote(MountPoint);
 // Every variant ends in "&& cat /proc/mounts", so the output holds the mount table only when the
 // remount itself succeeded.
 MEXE[0] = BBoxPath + " mount -o remount,rw "+qMountPoint+" && cat /proc/mounts";
 MEXE[1] = BBoxPath + " mount -f -o remount,rw "+qMountPoint+" && cat /proc/mounts";
 MEXE[2] = BBoxPath + " mount -o remount,rw "+shellQuote(mountp[0])+" "+qMountPoint+" && cat /proc/mounts";
 MEXE[3] = BBoxPath + " mount -o remount,rw "+shellQuote(mountp[0])+" && cat /proc/mounts";
 MEXE[4] = BBoxPath + " mount -o remount,rw -t "+shellQuote(mountp[2])+" "+shellQuote(mountp[0])+" "+qMountPoint+" && cat /proc/mounts";
 MEXE[5] = "mount -o remount,rw "+qMountPoint+" && cat /proc/mounts";
 MEXE[6] = "mount -f -o remount,rw "+qMountPoint+" && cat /proc/mounts";
 MEXE[7] = "mount -o remount,rw "+shellQuote(mountp[0])+" "+qMountPoint+" && cat /proc/mounts";
 MEXE[8] = "mount -o remount,rw "+shellQuote(mountp[0])+" && cat /proc/mounts";
 MEXE[9] = "mount -o remount,rw -t "+shellQuote(mountp[2])+" "+shellQuote(mountp[0])+" "+qMountPoint+" && cat /proc/mounts";	
 // Entries 10 to 19 repeat 0 to 9 with the device path resolved through its symlink.
 mountp[0]=FSResolveLink(mountp[0]);
 MEXE[10] = BBoxPath + " mount -o remount,rw "+qMountPoint+" && cat /proc/mounts";
 MEXE[11] = BBoxPath + " mount -f -o remount,rw "+qMountPoint+" && cat /proc/mounts";
 MEXE[12] = BBoxPath + " mount -o remount,rw "+shellQuote(mountp[0])+" "+qMountPoint+" && cat /proc/mounts";
 MEXE[13] = BBoxPath + " mount -o remount,rw "+shellQuote(mountp[0])+" && cat /proc/mounts";
 MEXE[14] = BBoxPath + " mount -o remount,rw -t "+shellQuote(mountp[2])+" "+shellQuote(mountp[0])+" "+qMountPoint+" && cat /proc/mounts";
 MEXE[15] = "mount -o remount,rw "+qMountPoint+" && cat /proc/mounts";
 MEXE[16] = "mount -f -o remount,rw "+qMountPoint+" && cat /proc/mounts";
 MEXE[17] = "mount -o remount,rw "+shellQuote(mountp[0])+" "+qMountPoint+" && cat /proc/mounts";
 MEXE[18] = "mount -o remount,rw "+shellQuote(mountp[0])+" && cat /proc/mounts";
 MEXE[19] = "mount -o remount,rw -t "+shellQuote(mountp[2])+" "+shellQuote(mountp[0])+" "+qMountPoint+" && cat /proc/mounts";		 
for (int i1 = 0;i1<= MEXE.length-1; i1++) {
String mountexe =  MEXE[i1];
 // Checked before each attempt against the latest mount line, so an already writable mount returns
 // at once without running anything.
 if (mountp[3].trim().toLowerCase().equals("rw") || mountp[3].toLowerCase().startsWith("rw,") || mountp[3].toLowerCase().startsWith("(rw)") ) {
	return true;
}
ProcessTimeout  = 0;
RunAsRoot2(mountexe,RDC);
ProcessTimeout  = OTimeOut;
String mount1 = FindArgInString(RDC.Output," "+MountPoint+" ");
// No line for the mount point means this attempt failed, so the next variant is tried.
if (mount1.trim().length()<=0) {
continue;
}
mountp = mount1.split(" ");	
 if (mountp.length<4) {
	return false;
} 
if (	 mountp[3].toLowerCase().startsWith("rw,") ) {
	ChmodAsRoot(MountPoint,"777");
	return true;
}
}

{
		BA.LogError("FEHLER MOUN RW");
		return false;
	}
} 


public Boolean remountSDRW(String MountPoint) {
	
	if (MountPoint.endsWith("/")) {
		MountPoint = MountPoint.substring(0,MountPoint.length()-1);
}
if (new File (MountPoint.trim()).canWrite()) {
return true;
} 
String mount = FindArgsLine("/proc/mounts"," "+MountPoint+" ");
if (mount.trim().length()<1) {
if 	(mount.trim().length()==0) {return false;}
	}
String[] mountp = mount.split(" ");
if (mountp.length<4) {
	return false;
} 
String cmd = BBoxPath;
String mountexe =  cmd + " mount -w -o remount "+shellQuote(mountp[0])+" "+shellQuote(MountPoint)	;

ProcessTimeout = 0;
BA.Log("REMOUNTRW -> "+mountexe);
RunAsRoot2(mountexe,RDC);	
cmd = BBoxPath + " chmod 777 "+shellQuote(MountPoint);
RunAsRoot2(cmd,RDC);
if (new File(MountPoint.trim()).canWrite()) {
return true;
} 
return RemountRW(MountPoint); 
}  

public boolean RemoveDirRecursive(String Path, boolean useroot) {
	 
	 // The asterisk sits outside the quotes so the shell expands it; with "/data/x/" this removes
	 // everything inside that directory.
	 String Exe = "rm -R "+shellQuote(Path)+"*";	
		Process p;
		try {
			if (useroot) {
			p = Runtime.getRuntime().exec(sucmd);
			} else {
			p = Runtime.getRuntime().exec("sh");
			}
			DataOutputStream os = new DataOutputStream(p.getOutputStream());     
			os.writeBytes(Exe + "\n");
			os.close();
			while (isAlive(p)) {
				Sleep(10);
			}

}     catch (Exception e) {
	BA.LogError(e.getMessage()); 		}
if (!useroot) {
if(!new File(Path).exists()) {return true;}
	return false;}
// Success means the path is gone, checked through root when root was used.
if (!FileExistRoot(Path)) {
	return true;
	  }
	return false; 
}
	
@BA.ShortName("RSDosContext")
public static class RSDosContext {
	public String Output = "";
	public String Error = "";
	public int ExitCode = 0;
}
}

/*
 * Manages an Android swap file or swap partition through root shell commands that RSDos runs with
 * the busybox binary at RSDos.BBoxPath. CreateSwapfile fills the file with zeros in 1 MiB dd
 * blocks on a background runnable and reports progress and completion as B4A events.
 * setSwapEnabled either turns the existing swap areas off through SwapOffAll or runs swapon and
 * mkswap attempts, after which SetVMParameter tunes /proc/sys/vm. Kernel values are saved as
 * defaults the first time they are written, both in a static map and under /data/rs_defaults, so
 * that SwapOffAll can put them back. Swap name, path, mode, VM settings and the completion-event
 * target are static and shared by every instance, so set them and the size before starting
 * creation or enabling.
 */
package com.dorravia.utils;

import android.util.Log;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposed to B4A as RSSwapTools. Only SwapFileSize, runnerp, RSDC, PREFS and the error flags
 * belong to an instance; everything a setter changes on the name, path or mode changes it for all
 * instances.
 */
@BA.ShortName("RSSwapTools")
public class Swapdirect {

	private static final String CRLF = "\n";
	/**
	 * Reset to 0 when a creation starts and set when it finishes, so it stays 0 while a file is
	 * being written or after a creation that failed.
	 */
	private static double WriteSpeedMBSec = 0;
	/**
	 * Polled after each dd chunk in CreateSwapfile. Setting it to true stops the run, deletes the
	 * partial file and reports -1; every new creation thread sets it back to false first.
	 */
	public static boolean CancelCreateFile=false;
	
	/**
	 * Allocates a char array of Size elements and returns its length; a negative Size throws
	 * NegativeArraySizeException.
	 */
	@SuppressWarnings("unused")
	public static int allocate(int Size) {
		char[] buf = new char[Size];
		return buf.length;
	}

	public String getSwapFileName() {
		return SwapFileName;
	}

	public String getSwapPath() {
		return SwapPath;
	}

	/**
	 * The double is cast to long, so the fraction is dropped: 24.9 is returned as 24.
	 */
	public static long getWriteSpeedMBSec() {
		return (long) WriteSpeedMBSec;
	}

	/**
	 * Writes the static name, so every instance and any creation or enabling started later uses
	 * it.
	 */
	public void setSwapFileName(String NewSwapFileName) {
		if (NewSwapFileName.equals(SwapFileName)) {
		}
		SwapFileName = NewSwapFileName;
	}



	/**
	 * Partition mode is read at call time, so set PartitionMode before the path. In file mode
	 * "/data" is stored as "/data/", while in partition mode a path such as "/dev/block/zram0"
	 * stays exactly as given.
	 */
	public  void setSwapPath(String NewSwapPath) {
		//
		// NICHT VERÄNDERT IN SWAPPARTITION MODUS
		//
		if ((!PartitionMode) && (!NewSwapPath.endsWith("/")))
			NewSwapPath += "/";

		SwapPath = NewSwapPath;
	}

	public static  boolean ejectAfterDisable = false;
	/**
	 * Passed to RSDos.setFSCache together with SwapPath once swap has been enabled; SwapOffAll
	 * sets the cache back to a fixed 128.
	 */
	public static int DiskCacheKB=128;
	/**
	 * When true, SwapPath names the swap device itself: FullSwapPath returns it unchanged,
	 * CreateSwapfile reports success without writing, and SwapFileTester always passes.
	 */
	public static boolean PartitionMode = false;
	/**
	 * Holds "REXP_State", which is set to "yes" before each enable attempt and back to "no" when
	 * it fails; IsREActiv reads it.
	 */
	private SettingsStore PREFS = new SettingsStore();
	/**
	 * Size in MB. It sets the number of dd blocks, the exact byte size SwapFileTester expects, and
	 * the /proc/meminfo fallback in getSwapEnabled.
	 */
	private long SwapFileSize = 0;

	/**
	 * Values that SetVMParameter writes into /proc/sys/vm. Only swappiness is written unless
	 * SpeedMode is on.
	 */
	@BA.ShortName("VMO")
	public static class VMO {

		@SuppressWarnings("unused")
		public static int admin_reserve_kbytes=0;
		public  int drop_caches=0;
		public  int swappiness=0;
		public  int min_free_kbytes=1843;
		public  int dirty_expire_centisecs=250;
		public  int dirty_writeback_centisecs=500;
		public  int dirty_ratio=90;
		public  int dirty_background_ratio=70;
		/**
		 * A nonzero dirty_bytes or dirty_background_bytes is written instead of the matching
		 * ratio, so with these defaults of 500000 the ratios are not written at all; set a bytes
		 * field to 0 to have its ratio written.
		 */
		public  int dirty_background_bytes=500000;
		public  int dirty_bytes=500000;
		@SuppressWarnings("unused")
		public  int user_reserve_kbytes = 0;
		public  int vfs_cache_pressure=10;
		public  int page_cluster=3;
		public  int overcommit_ratio=50;
	}

	/**
	 * One static instance, shared by all Swapdirect objects.
	 */
	public static  VMO VM = new VMO();
	/**
	 * An empty SwapPath makes FullSwapPath return "", and _ProcEventName is the completion event
	 * raised when enabling or disabling ends.
	 */
	private static String _ProcEventName = "", SwapFileName = "swapfile.swp", SwapPath = "";
	/**
	 * _ProcModul, _ProcEventName and _Procmine are set together by SetUpdateEventName; while
	 * _ProcModul is null, no completion event is raised.
	 */
	private static Object _ProcModul = null;
	private static BA _Procmine = null;
	/**
	 * Used as the Killfiles argument of SwapOffAll when the active swap is not another area, so
	 * that disabling also deletes the swap files.
	 */
	public  boolean KillSwapAfterDisable = false;
	/**
	 * Turns on the extended set of VM writes and restores in SetVMParameter.
	 */
	public static  boolean SpeedMode = false;
	private  boolean KernelSupportError = false;
	private  boolean PermissionDeniedError = false;
	private boolean InvalidArgError=false;
	/**
	 * stderr collected from the mkswap and swapon attempts of the last enable run; cleared at the
	 * start of each run.
	 */
	public static String SwapEnableError="";
	/**
	 * Keyed by the short name such as "vm.swappiness". A failed lookup is stored as
	 * "_not_defined_", so it is not retried for the life of the process.
	 */
	private static Map<String, String> _defValues = new HashMap<String, String>();
	private String runnerp;
	/**
	 * One context shared by getValue, getValueDefaults, SetVMParameter and the SwapOffAll thread;
	 * each run overwrites its ExitCode, Output and Error, so read them right after the call.
	 */
	private  final RSDos.RSDosContext RSDC = new RSDos.RSDosContext();

	/**
	 * Builds one shell line that writes Value into the kernel file. For example "vm.swappiness"
	 * with 60 gives the busybox echo of "60" redirected into /proc/sys/vm/swappiness, and "lmk."
	 * names map to /sys/module/lowmemorykiller/parameters/. A null Value gives "".
	 */
	private  String buildVmWriteCommand(String Path, Object Value) {
		// Called for its side effect: the current value is saved as the default before it is
		// overwritten, so buildVmDefaultCommand can put it back later. Without this call, the first
		// value written here would be read back later as the default.
		getValueDefaults(Path);
		String s = Path.replace("vm.", "/proc/sys/vm/").replace("lmk.",
				"/sys/module/lowmemorykiller/parameters/");
		String exe = "";
		if (Value != null)
			exe += RSDos.BBoxPath + " echo \"" + Value + "\"" + " >" + s
					+ "\n";

		return exe;
	}
	/**
	 * Wraps s in single quotes and turns each embedded quote into '\'' (close, escaped quote,
	 * reopen), so a path reaches the shell as one word: a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * Writes back the saved default. If no default is known it returns "", and that parameter is
	 * left as it is.
	 */
	private String buildVmDefaultCommand(String Path) {
		String Val = getValueDefaults(Path);
		String s = Path.replace("vm.", "/proc/sys/vm/").replace("lmk.",
				"/sys/module/lowmemorykiller/parameters/");
		String exe = "";
		if (Val != null)
			exe += RSDos.BBoxPath + " echo \"" + Val + "\"" + " >" + s
					+ "\n";
		return exe;
	}
	
	/**
	 * Turns a path taken from /proc/swaps into a full path for swapoff and rm. "/block/..."
	 * becomes "/dev/block/..." and "/dev/block/..." is kept. A path that starts with "/" plus the
	 * swap file name gets the configured directory, or /data/ or /cache/ where the file is found
	 * there. Any other path gets /data or /cache put in front if a file exists under that path,
	 * and is otherwise returned unchanged.
	 */
	public String CorrectSwapsPath(String PathFromSwaps){
		String ret= PathFromSwaps, tmpf="";
		BA.LogError("checke "+ret);
		if (ret.startsWith("/block")){
			BA.LogError("Fix Block1");
			ret=ret.replace("/block", "/dev/block");
		
		}
		else if (ret.startsWith("/dev/block")) {
			
		}else{		
			
		    if (ret.startsWith("/"+SwapFileName)) {
		    	BA.LogError("Fix Endwith");
		    	if (SwapPath.endsWith("/"))
		    			tmpf=SwapPath;
		    	else
		    			tmpf=SwapPath+"/";
		    	// If the file is not found in SwapPath, /data is checked before /cache; if neither
		    	// holds it, tmpf keeps the SwapPath directory.
		    	if (!RSDos.FileExistRoot(tmpf+SwapFileName)){
		    		//prüfe "/data/"
		    		if (RSDos.FileExistRoot("/data"+ret)) tmpf="/data/";else 
		    			if (RSDos.FileExistRoot("/cache"+ret)) tmpf="/cache/";
		    	}
		    	
		    	// Every slash is replaced by tmpf, so "/swapfile.swp" with tmpf "/data/" becomes
		    	// "/data/swapfile.swp".
		    	ret=ret.replace("/", tmpf);
		    }
		    else{
		    	if (RSDos.FileExistRoot("/data"+ret)) {
		    		BA.LogError("Fix Data"+"/data"+ret);
		    		ret="/data"+ret;
		    	}else if (RSDos.FileExistRoot("/cache"+ret)) {
		    		BA.LogError("Fix cache "+"/cache"+ret);
		    		ret="/cache"+ret;
		    	}	
		    }
		    
		}
		
		return ret;
	}
	/**
	 * Raises EventName with the int Code as its only argument, and only if the sub exists;
	 * otherwise nothing happens. raiseEventFromDifferentThread lets the background runnables call
	 * it.
	 */
	private void callSubWithCode(final BA bpa, final Object Modul, final String EventName,final int Code){
		if (bpa.subExists(EventName)) {
			Object[] params = { Code };
			bpa.raiseEventFromDifferentThread(this, this, 0, EventName, false,
					params);
		}
	}
	/**
	 * Like callSubWithCode but with no arguments, and a missing sub is logged.
	 */
	private void callSubOrLog(final BA bpa, final Object Modul, final String EventName){
		if (bpa.subExists(EventName)) {
			bpa.raiseEventFromDifferentThread(this, this, 0, EventName, false,
					null);
		} else {
			BA.LogError("Sub not found "+EventName);
		}
	}
	
	
	/**
	 * Events: EventName_progress with the MB written so far, and EventName_finish with 0 on
	 * success or -1 on failure or cancellation. Partition mode and a /dev/block path finish at
	 * once with 0, without writing. The method returns before the file is written; the work runs
	 * on a runnable given to BA.submitRunnable.
	 */
	public void CreateSwapfile(final BA bpa, final Object Modul,
			final String EventName) {
		RSDos.ProcessTimeout = 0;
		WriteSpeedMBSec = 0;
		if (PartitionMode)
		{callSubWithCode(bpa,Modul,EventName+"_finish",0);return;}
		
		if (SwapPath.startsWith("/dev/block"))
		{callSubWithCode(bpa,Modul,EventName+"_finish",0);return;}
		
		
		// The path is quoted on the calling thread, so changing the name or path after this call
		// does not affect the running creation.
		String swpf= shellQuote(FullSwapPath())  ;
		
		
		// Names such as "a" or " " are refused with -1 before any shell command runs.
		if (SwapFileName.trim().length()<=1){
			callSubWithCode(bpa,Modul,EventName+"_finish",-1);
			return;
		};
		
	Thread runx = new Thread(new Runnable() {
	@Override
	public void run() {
		CancelCreateFile=false;
		int mbc,cs,ret;
		final long len=1048576;
		final RSDos.RSDosContext RDC= new RSDos.RSDosContext();	
		// Each dd below appends with >>, so the old file has to be removed first or the new blocks
		// would be added to its old content. The removal is tried a second time if the shell
		// returns nonzero.
		String exe = RSDos.BBoxPath + " rm -f " + swpf + ";sync" ;
		RSDos.ProcessTimeout = 0;
		ret = RSDos.RunAsRoot2(exe, RDC);
		
		if (ret!=0) RSDos.RunAsRoot2(exe, RDC);
		
		 // Picks the largest block count cs from 10 down to 5 that divides the size, with mbc dd
		 // runs. For example 1000 MB gives cs=10 and mbc=100, and 12 MB gives cs=6 and mbc=2.
		 cs=4;mbc=(int) SwapFileSize;
		int t;
		for (t =10;t>4;t--) {
			if (SwapFileSize % t==0) {
				mbc=(int) (SwapFileSize / t);cs = t;break;
			};
		}
		
		// No divisor among 10 to 5, so 4 MB blocks are used and the rest is added later: 1003 MB
		// gives mbc=250, which writes 1000 MB, and leaves 3 MB.
		if (cs==4) mbc=(int) (SwapFileSize / cs);
		
		RSDos.ProcessTimeout = 0;
		exe = RSDos.BBoxPath + " dd if=/dev/zero bs=" + len + " count="
					+ cs + " >>" + swpf ;
		
		long start=System.currentTimeMillis(),end;
		int progressv;
		for (t = 0; t < mbc; t++) {
				if (bpa.subExists(EventName+"_progress")) {
					// The MB total after this chunk, reported before its dd runs: with cs=10 the
					// first report is 10. Nothing is sent while the activity is paused.
					progressv = (1 + t) * cs;
					if (bpa.isActivityPaused()==false)
					 {callSubWithCode(bpa,Modul,EventName+"_progress",progressv);}
				}
				
				RSDos.ProcessTimeout = 0;
				ret = RSDos.RunAsRoot2(exe, RDC);

				// A run counts as good when the shell returns 0 and the exit code is 0 or 255.
				// Otherwise the dd is run once more, and the creation fails with -1 only if that
				// second exit code is still not 0 or 255.
				if (((ret != 0) | (RDC.ExitCode != 0 & RDC.ExitCode != 255))) {
					RSDos.RunAsRoot2(exe, RDC);
					if ((RDC.ExitCode != 0 & RDC.ExitCode != 255)) {
						BA.LogError("Failer1 " + ret + "" + "->" + RDC.ExitCode);
						callSubWithCode(bpa,Modul,EventName+"_finish",-1);
						return;
					}
				}
				// DoEvents runs only when the clock reading is exactly a multiple of 2000 ms, so
				// it runs only now and then.
				if (System.currentTimeMillis() % 2000 == 0)
					Common.DoEvents();
				
				// Checked once per chunk, so a cancel takes effect after the current dd; the
				// partial file is deleted and -1 is reported.
				if (CancelCreateFile){
					CancelCreateFile = true;
					RSDos.RunAsRoot2(RSDos.BBoxPath + " rm -f " + swpf, RDC);
					callSubWithCode(bpa,Modul,EventName+"_finish",-1);
					return;
				}
		}
		// The MB still missing after the loop: 0 when a divisor was found, and 0 to 3 in the 4 MB
		// case (3 for 1003 MB).
		cs=(int) (SwapFileSize -cs*mbc);
		BA.Log("REST:" + cs);
		if (cs>0) {
			exe = RSDos.BBoxPath + " dd if=/dev/zero bs=" + len + " count="
					+ (cs) + " >>" + swpf + "";

			RSDos.ProcessTimeout = 0;
			ret = RSDos.RunAsRoot2(exe, RDC);
			if (bpa.isActivityPaused()==false){
				callSubWithCode(bpa,Modul,EventName+"_progress",(int) SwapFileSize);
				Common.DoEvents();
			}
		
		
			if (((ret != 0) | (RDC.ExitCode != 0 & RDC.ExitCode != 255))) {
				BA.LogError("Failer " + ret + "-" + RDC.ExitCode + "");
				callSubWithCode(bpa,Modul,EventName+"_finish",-1);
				return;
			}
		}
		RSDos.ProcessTimeout = 0;
		
		exe = "sync";
		end = RSDos.RunAsRoot2(exe, RDC);
		// end first holds the result of sync and is then replaced by the milliseconds since the
		// first dd, so the time counts the dd runs, the progress events and the final sync.
		end = System.currentTimeMillis()-start;
		
		// MB per second plus 4. For example 1000 MB in 50000 ms gives 20 + 4 = 24. Runs under one
		// second get a fixed 20.
		if (end >1000) {
			WriteSpeedMBSec=SwapFileSize / (end*0.001);
			WriteSpeedMBSec+=4;
			if (WriteSpeedMBSec <4)
			 {
				WriteSpeedMBSec=4;
			}
		}else
		WriteSpeedMBSec=20;
		callSubWithCode(bpa,Modul,EventName+"_finish",0);
	}});
	BA.submitRunnable(runx, this, 0);
	}

	/**
	 * Returns "" when SwapPath is empty, SwapPath itself in partition mode, and otherwise the
	 * directory and file name joined with one slash: "/data" and "swapfile.swp" give
	 * "/data/swapfile.swp".
	 */
	public String FullSwapPath() {
		
		String ret;
		
		if (SwapPath.length()<1) {
			ret= "";
		}else {
		
		if (PartitionMode) ret= SwapPath; else{
		
		if (SwapPath.endsWith("/"))
			ret = SwapPath;
		else
			ret =  SwapPath + "/";
		ret +=   SwapFileName ;
		}
		}
	
		return ret;

	}

	/**
	 * Returns the first value seen for a parameter, kept across restarts. It checks the in-memory
	 * cache first. Otherwise one root script prints /data/rs_defaults/<name> if that file exists;
	 * if not, it reads the live kernel file, stores it there and prints it, and it exits 6 when
	 * the kernel file is missing. A nonzero exit, any stderr or empty output give null, which is
	 * cached as "_not_defined_".
	 */
	public String getValueDefaults(String Path) {
		
		
		String exe = "", tmp = "", ret="",defdir="/data/rs_defaults";
		RSDos.ProcessTimeout = 0;
		

		String ShortPath=Path;
		tmp = _defValues.get(ShortPath);
		if (tmp != null) {
			if (tmp.contentEquals("_not_defined_")) tmp=null;
			return tmp;
		}

		Path = Path.replace("vm.", "/proc/sys/vm/").replace("lmk.",
				"/sys/module/lowmemorykiller/parameters/");
		// Only the last path part names the stored file, so "vm.min_free_kbytes" is saved as
		// /data/rs_defaults/min_free_kbytes. Two parameters with the same last part would share
		// one file.
		String pname= new File(Path).getName();
		
		exe = "if %bb% test -f "+defdir+"/"+pname+"; then "+"\n";
		exe +="%bb% cat "+defdir+"/"+pname+"" +"\n";
		exe +="exit 0" +"\n";
		exe +="fi" +"\n";
		
		exe +="if %bb% test -f "+Path+" ; then "+"\n";
		
		// Files outside /proc/sys get u+r for the read, and their mode is then put back from the
		// octal value that stat %a saved in buf.
		if (!Path.startsWith("/proc/sys")) {
		
		exe += "buf=$(%bb% stat 2>/dev/null -c %a " + Path + ")" + "\n";
		exe += "%bb% chmod 2>/dev/null u+r " + Path + "\n";
	
		  exe +="outp=$(%bb% cat "+Path+")" +"\n";
		
		
		exe += "%bb% chmod 2>/dev/null $buf " + Path + "\n";
		}else {
			exe +="outp=$(%bb% cat "+Path+")" +"\n";	
		}
		exe +="%bb% mkdir 2>/dev/null "+defdir+"" +"\n";

		// The value is saved before it is printed, so the next call, even in a new process, takes
		// the first branch and gets the stored value, not the live one.
		exe +="%bb% printf $outp >"	+defdir+"/"+pname+"\n";	
		exe +="%bb% printf $outp" +"\n";	
		exe +="exit 0" +"\n";
		exe+="else"+"\n"+"exit 6"+"\n"+"fi";
		
		
		exe = exe.replace("%bb%", RSDos.BBoxPath);
		RSDos.RunAsRoot2(exe, RSDC);
		if (RSDC.ExitCode == 0) {
			if (RSDC.Error.trim().length() != 0 || RSDC.Output.trim().length()==0) {
				ret =  null;
			} else {
				ret = RSDC.Output;
			
			}
		} else {
			ret = null;
		}
		
		if (ret != null) {
			_defValues.put(ShortPath, ret);	
		} else {
			_defValues.put(ShortPath, "_not_defined_");
		}

		return ret;
	}

	public Boolean getDisableErrorFlag() {
		return DisableError;
	}

	public final boolean getInvalidArgError() {
		return InvalidArgError;
	}
	public final boolean getKernelSupportError() {
		return KernelSupportError;
	}

	/**
	 * True when swap is active, both per SysInfo and per SwapTotal in /proc/meminfo, but
	 * /proc/swaps does not list this object's full path, meaning another swap area is in use. With
	 * an empty FullSwapPath the contains check always matches, so the result is false.
	 */
	public final boolean getOtherSwapEnabled() {
		if (SysInfo.getSWAPMemoryTotal()<1)
			return false;
		if (RSDos.ParseIntValFromFile("/proc/meminfo", "SwapTotal:")<=0) return false;
		if (RSDos.StringFromFile("/proc/swaps").contains(FullSwapPath())) return false;
		return true;
	}

	public final boolean getPermissionDeniedError() {
		return PermissionDeniedError;
	}

	/**
	 * Needs SysInfo to report swap. It then looks in /proc/swaps: in file mode for the file name,
	 * in partition mode for SwapPath, or for zram or vnswap when SwapPath names the same kind of
	 * device.
	 */
	public final boolean getSwapEnabled() {
		
		boolean enabled = false;
		
		if (SysInfo.getSWAPMemoryTotal()>=1){
		long CheckSize= SwapFileSize;
		int swapTotal=0;
		String swaps = RSDos.StringFromFile("/proc/swaps");
		if (swaps.trim().length()>0) {
			if (swaps.trim().length() > 0) {

			if (((PartitionMode == false) && (swaps.contains(SwapFileName)))
					|| ((PartitionMode == true) && (swaps.contains(SwapPath)))
					|| ((PartitionMode == true) && (swaps.contains("zram")) && (SwapPath.contains("zram")))
					|| ((PartitionMode == true) && (swaps.contains("vnswap")) && (SwapPath.contains("vnswap")))

			)enabled = true;

			} else {
				enabled = false;
			}
			
		}else {
			// als Fallback SwapTotal aus /proc/meminfo
			swapTotal = RSDos.ParseIntValFromFile("/proc/meminfo", "SwapTotal:");
			if (swapTotal != 0) {

					if (PartitionMode) {
						enabled = true;
					} else {
					
					// kB are rounded to MB only from 1024 kB up, and then compared with the MB
					// size: 1048572 kB gives round(1023.996) = 1024, which meets a 1024 MB file.
					if (swapTotal >= 1024)
						swapTotal = (int) Math.round(swapTotal / 1024.0);
					if (swapTotal >= CheckSize) enabled = true;
				}
			}
		}
		
		}

		return enabled;
	}

	public final long getSwapFileSizeMB() {
		return SwapFileSize;
	}

	/**
	 * Returns the text that RSDos.StringFromFile reads from "swapusage.sh".
	 */
	public final String getSwapStat() {		
		String c;
		c = RSDos.StringFromFile("swapusage.sh");
		return c;

	}

	/**
	 * Overwrites this object's size and the shared name, path and mode, so every instance sees
	 * them afterwards. Returns true only if the swap is detected and the saved REXP_State contains
	 * "yes".
	 */
	public boolean IsREActiv(long SwapFileSize,String SwapFileName,String SwapPath,boolean PartitionMode){

		this.SwapFileSize=SwapFileSize;
		Swapdirect.SwapFileName=SwapFileName;
		Swapdirect.SwapPath=SwapPath;
		Swapdirect.PartitionMode=PartitionMode;
		boolean ret =getSwapEnabled() ;
		ret= (ret) && (PREFS.GetSettings("REXP_State", "no").contains("yes"))	;
		return ret;
	}
	/**
	 * Writes the saved minfree default back to the low-memory-killer parameter, but only when that
	 * default is non-blank and holds a comma, as a list of values does.
	 */
	public void resetMinFree() {
		String  Minfree_defvalues = getValueDefaults("lmk.minfree");
		if ((Minfree_defvalues != null) && (Minfree_defvalues.trim().length() > 0) && (Minfree_defvalues.contains(","))) {
			BA.LogError("Reset to MinFreeDefaults " + Minfree_defvalues);
			String exe = RSDos.BBoxPath + " echo " + '"'+ Minfree_defvalues + '"' + " >/sys/module/lowmemorykiller/parameters/minfree";
			RSDos.RunAsRoot(exe, null, null);
		}
	}
	
	/**
	 * Reads the live value through a root script with no cache and nothing saved; the script exits
	 * 1 when the file is missing. It returns null on a nonzero exit or any stderr. Empty output is
	 * returned as it is.
	 */
	public String getValue(String Path) {

		RSDos.ProcessTimeout = 0;
		String exe = "", ret;
		Path = Path.replace("vm.", "/proc/sys/vm/").replace("lmk.",
				"/sys/module/lowmemorykiller/parameters/");

		exe = "if %bb% test -f "+Path+"; then "+"\n"+"";
		
		if (!Path.startsWith("/proc/sys")) {
		
			exe += "buf=$(%bb% stat 2>/dev/null -c %a " + Path + ")" + "\n";
		
		exe += "%bb% chmod 2>/dev/null u+r " + Path + "\n";
		exe += "%bb% cat " + Path + "\n";
		exe += "%bb% chmod 2>/dev/null $buf " + Path + "\n";
		
		}else {
			exe += "%bb% cat " + Path + "\n";
		}
		exe +="exit 0" +"\n";
		exe+="else"+"\n"+"exit 1"+"\n"+"fi";
		
		exe = exe.replace("%bb%", RSDos.BBoxPath);
		RSDos.RunAsRoot2(exe, RSDC);

		if (RSDC.ExitCode == 0) {
			if (RSDC.Error.trim().length() == 0) {
				ret =  RSDC.Output;
			} else {
				ret =  null;
			}
		} else {
			ret = null;
		}
		
		return ret;
	}

	public final void setInvalidArgError(boolean NewInvalidArgError) {
		InvalidArgError = NewInvalidArgError;
	}
	
	public final void setPermissionDeniedError(boolean NewPermissionDeniedError) {
		PermissionDeniedError = NewPermissionDeniedError;
	}

	/**
	 * There are three paths. If another swap area is active, everything is turned off with no
	 * files deleted. If swap is active but not another area, it is turned off and
	 * KillSwapAfterDisable decides whether the files are deleted. In both cases, when State is
	 * true, SwapOffAll turns this swap on again afterwards. Only with no swap at all does the
	 * runnable below run swapon directly.
	 */
	public final void setSwapEnabled(final boolean State) {
		InvalidArgError=false;
		if (getOtherSwapEnabled()) {
			BA.Log("Otherdetected yes :    killswapfile :"+KillSwapAfterDisable);
			
			SwapOffAll(false,State);
			return;
		}
		if (SysInfo.getSWAPMemoryTotal() > 0) {
			
			BA.Log("NoOther: "+KillSwapAfterDisable+" turnon"+State);
			SwapOffAll(KillSwapAfterDisable, State);
			return;
			
		}

		Thread runx = new Thread(new Runnable() {
			public void run() {
				final RSDos.RSDosContext RDC = new RSDos.RSDosContext();
				boolean isEnabled = getSwapEnabled();
				String bb = RSDos.BBoxPath, swpf = "";

				swpf = shellQuote(FullSwapPath());
				SwapEnableError="";
				String Error = "";
				
				// Tries up to three times, checking after each: swapon at priority 32767 falling
				// back to plain swapon (180 s timeout), then mkswap && swapon (240 s), then mkswap
				// and swapon as separate commands (90 s each).
				if (!isEnabled & State) {
					// try the regular swapon
					String exe =bb+ " swapon -p 32767 "+swpf+"||"+bb+" swapon "+swpf;

					// Stored as "yes" before the attempts and set back to "no" below if none of
					// them succeeds.
					PREFS.SetSettings("REXP_State", "yes");
					PermissionDeniedError = false;
					KernelSupportError = false;
					InvalidArgError=false;
					
					RSDos.ProcessTimeout = 3 * 60;
					RSDos.RunAsRoot(exe, null, RDC);
					
					isEnabled = getSwapEnabled();
					// second attempt: mkswap, then swapon
					if (!isEnabled) {
						BA.Log("2. mustmkswap" + swpf);
						exe = bb + " mkswap " + swpf + " && ";
						exe += bb + " swapon -p 32767 " + swpf + "||" + bb
								+ " swapon " + swpf;
						RSDos.ProcessTimeout = 3 * 80;
						RSDos.RunAsRoot2(exe, RDC);
						Error += RDC.Error;
						isEnabled = getSwapEnabled();
					}

					if (!isEnabled) {
						BA.Log("3. Versuch: " + swpf);
						exe = bb + " mkswap " + swpf;
						RSDos.ProcessTimeout = 90;
						RSDos.RunAsRoot(exe, null, RDC);
						// Error is reset here, so after a third attempt it holds only that
						// attempt's mkswap and swapon messages.
						Error = RDC.Error;
						exe = bb + " swapon -p 32767 " + swpf + "||" + bb
								+ " swapon " + swpf;
						RSDos.ProcessTimeout = 90;
						RSDos.RunAsRoot(exe, null, RDC);
						Error += RDC.Error;
						isEnabled = getSwapEnabled();
					}
					if (Error.trim().length() != 0)
					{
						SwapEnableError=Error;
					}
					
					// These errors turn swap off and delete the files; the return skips the event
					// below, and SwapOffAll raises the completion event instead.
					if (Error.toLowerCase().contains("function not")) {
						KernelSupportError = true;
						SwapOffAll(true,false);// off und killload
						return;// beenden
					}
					
					// "invalid argument" or "value too large" in stderr, or "value too large" in
					// stdout, are treated as an invalid argument.
					if ((Error.toLowerCase().contains("invalid argument")) | (Error.toLowerCase().contains("value too large")) | (RDC.Output.toLowerCase().contains("value too large"))  ) {
						InvalidArgError = true;
						SwapOffAll(true,false);// off und killload
					return;// beenden
					}
					
					// VM parameters and the file-system cache are set only after swap is confirmed
					// on; their previous values are saved as defaults along the way.
					if (isEnabled) {
						{
								SetVMParameter(false);
								RSDos.setFSCache(SwapPath,DiskCacheKB);
						}
					} else {
						PREFS.SetSettings("REXP_State", "no");
					}
				}
			
				// The completion event needs a target registered through SetUpdateEventName;
				// without one, the end is only logged.
				if (_ProcModul!=null && _ProcEventName.length()!=0)
				{
					BA.LogError("fireevent");
					callSubOrLog(_Procmine,_ProcModul, _ProcEventName);
				}
				else
				{
					BA.LogError("SwapEnabled= "+State+" kein Event ->"+_ProcEventName);
					if (_ProcModul==null) BA.LogError("Modul ist null");
				}


				Thread.currentThread().interrupt();
			}});
			BA.submitRunnable(runx, this, 0);
		

	}

	
	/**
	 * Runs the same enable sequence as the runnable in setSwapEnabled but skips its checks for
	 * active swap, so when SwapOffAll calls it after turning swap off, it goes straight to swapon
	 * even if SysInfo still reports swap.
	 */
	private final void ForceSwapEnabled(final boolean State) {
		InvalidArgError=false;
	
		Thread runx = new Thread(new Runnable() {
			public void run() {
				final RSDos.RSDosContext RDC = new RSDos.RSDosContext();
				boolean isEnabled = getSwapEnabled();
				String bb = RSDos.BBoxPath, swpf = "";

				swpf = shellQuote(FullSwapPath());
				SwapEnableError="";
				String Error = "";
				
				if (!isEnabled & State) {
					// try the regular swapon
					String exe =bb+ " swapon -p 32767 "+swpf+"||"+bb+" swapon "+swpf;

					PREFS.SetSettings("REXP_State", "yes");
					PermissionDeniedError = false;
					KernelSupportError = false;
					InvalidArgError=false;
					
					RSDos.ProcessTimeout = 3 * 60;
					RSDos.RunAsRoot(exe, null, RDC);
				
					isEnabled = getSwapEnabled();
					// second attempt: mkswap, then swapon
					if (!isEnabled) {
						BA.Log("2. mustmkswap" + swpf);
						exe = bb + " mkswap " + swpf + " && ";
						exe += bb + " swapon -p 32767 " + swpf + "||" + bb
								+ " swapon " + swpf;
						RSDos.ProcessTimeout = 3 * 80;
						RSDos.RunAsRoot2(exe, RDC);
						Error += RDC.Error;
						isEnabled = getSwapEnabled();
					}

					if (!isEnabled) {
						BA.Log("3. Versuch: " + swpf);
						exe = bb + " mkswap " + swpf;
						RSDos.ProcessTimeout = 90;
						RSDos.RunAsRoot(exe, null, RDC);
						Error = RDC.Error;
						exe = bb + " swapon -p 32767 " + swpf + "||" + bb
								+ " swapon " + swpf;
						RSDos.ProcessTimeout = 90;
						RSDos.RunAsRoot(exe, null, RDC);
						Error += RDC.Error;
						isEnabled = getSwapEnabled();
					}
					
					if (Error.trim().length() != 0)
					{
						SwapEnableError=Error;
					}
					
					if (Error.toLowerCase().contains("function not")) {
						KernelSupportError = true;
						SwapOffAll(true,false);// off und killload
						return;// beenden
					}
					
					if ((Error.toLowerCase().contains("invalid argument")) | (Error.toLowerCase().contains("value too large")) | (RDC.Output.toLowerCase().contains("value too large"))  ) {
						InvalidArgError = true;
						SwapOffAll(true,false);// off und killload
					return;// beenden
					}
					
					if (isEnabled) {
						{
								SetVMParameter(false);
								RSDos.setFSCache(SwapPath,DiskCacheKB);
						}
					} else {
						PREFS.SetSettings("REXP_State", "no");
					}
				}
			
				if (_ProcModul!=null && _ProcEventName.length()!=0)
				{
					BA.LogError("fireevent");
					callSubOrLog(_Procmine,_ProcModul, _ProcEventName);
				}
				else
				{
					BA.LogError("SwapEnabled= "+State+" kein Event ->"+_ProcEventName);
					if (_ProcModul==null) BA.LogError("Modul ist null");
				}
				
				

				Thread.currentThread().interrupt();
			}});
			BA.submitRunnable(runx, this, 0);
		

	}

	/**
	 * Any object is accepted through toString. Blank text leaves the size unchanged. The text
	 * itself is parsed without trimming, so " 512" or "512.0" throws NumberFormatException.
	 */
	public final void setSwapFileSizeMB(final Object swapFileSizeMB) {
		
		String ss = swapFileSizeMB.toString();
		if (ss.trim().length()>=1) SwapFileSize=Integer.valueOf(ss);
	}

	
	public Boolean DisableError = false;

	
	/**
	 * Registers the sub that is raised when enabling or disabling ends. The target is static, so
	 * it applies to all instances. A null bpa clears it, as does a null Modul or a sub that does
	 * not exist, after an error is logged.
	 */
	public void SetUpdateEventName(BA bpa, Object Modul,
			String EventName) {

		if (bpa==null){
			_ProcModul = null;
			_ProcEventName = "";
			_Procmine = null;

			return;
		}
		
		
		// Only a warning: a name without an underscore is still registered if the sub exists.
		if (EventName.length() > 0 && EventName.contains("_") == false) {
			BA.LogError("SwapDirect: =================================");
			BA.LogError("EVENTNAME -"+ EventName+"-   WIRD UNNERREICHBAR!!");
			BA.LogError("EVENTNAME MUSS _ enthalten !!!");
			BA.LogError("================================================");
			
		}
		boolean finds = false;
		
		if ((Modul == null) | (!(finds = bpa.subExists(EventName)))) {
			BA.LogError("You must have declared the sub " + EventName
					+ " on -> "
					+ bpa.getClassNameWithoutPackage() + " !");
			_ProcModul = null;
			_ProcEventName = "";
			_Procmine = null;

			return;
		}

		_ProcModul = Modul;
		_ProcEventName = EventName;
		_Procmine = bpa;

		return;

	}

	/**
	 * Builds one script and runs it on the calling thread. With usedefaults false it writes the
	 * VMO values; with true it restores the saved defaults of the same parameters. Each parameter
	 * seen for the first time starts its own root shell inside getValueDefaults before the
	 * combined script runs.
	 */
	public void SetVMParameter( final boolean usedefaults) {
		
	String exe = "";
	
								
			// aus den Variablen lesen
		
			if (usedefaults==false){
			// Swappiness is the only value written when SpeedMode is off.
			exe += buildVmWriteCommand("vm.swappiness", VM.swappiness);
			
			if (SpeedMode) {			
				
				// min_free_kbytes is held in kB and written as it is: the default 1843 writes
				// 1843 kB. Values of 2 or less write a fixed 1024 kB.
				if (VM.min_free_kbytes <=2) {
					exe += buildVmWriteCommand("vm.min_free_kbytes", 1024);
				} else
					exe += buildVmWriteCommand("vm.min_free_kbytes",
							VM.min_free_kbytes);
			

				
				exe += buildVmWriteCommand("vm.dirty_writeback_centisecs",
						VM.dirty_writeback_centisecs);
				exe += buildVmWriteCommand("vm.dirty_expire_centisecs",
						VM.dirty_expire_centisecs);
				exe += buildVmWriteCommand("vm.vfs_cache_pressure",
						VM.vfs_cache_pressure);
				
				// The kernel treats dirty_bytes and dirty_ratio, and the two background values, as
				// pairs of alternatives, so only one of each pair is written.
				if (VM.dirty_bytes == 0)
					exe += buildVmWriteCommand("vm.dirty_ratio",
							VM.dirty_ratio);
				else {
					exe += buildVmWriteCommand("vm.dirty_bytes",
							VM.dirty_bytes);
				}
			
				if (VM.dirty_background_bytes == 0)
					exe += buildVmWriteCommand("vm.dirty_background_ratio",
							VM.dirty_background_ratio);
				else {
					exe += buildVmWriteCommand("vm.dirty_background_bytes",
							VM.dirty_background_bytes);
				}
				
				
						exe += buildVmWriteCommand("vm.drop_caches", VM.drop_caches);
						exe += buildVmWriteCommand("vm.overcommit_ratio", 100);
						
		
						// Fixed values for files not found on every kernel; where a file is
						// missing, that write fails and the script goes on with the next line.
						exe += buildVmWriteCommand("vm.cache_limit_ratio", 30);
						exe += buildVmWriteCommand("vm.cache_reclaim_weight", 100);
			
				
			}
			
			
			}
			else{
			exe += buildVmDefaultCommand("vm.swappiness");
			if (SpeedMode) {
				exe += buildVmDefaultCommand("vm.dirty_writeback_centisecs");
				exe += buildVmDefaultCommand("vm.dirty_expire_centisecs");
				exe += buildVmDefaultCommand("vm.vfs_cache_pressure");
				exe += buildVmDefaultCommand("vm.dirty_background_ratio");
				exe += buildVmDefaultCommand("vm.dirty_ratio");
				// drop_caches is a trigger rather than a setting, so instead of a default the
				// restore writes 1, which asks the kernel to free the page cache.
				exe += buildVmWriteCommand("vm.drop_caches", 1);	
				exe += buildVmDefaultCommand("vm.overcommit_ratio");
				exe += buildVmDefaultCommand("vm.min_free_kbytes");
				exe += buildVmDefaultCommand("vm.cache_limit_ratio");
				exe += buildVmDefaultCommand("vm.cache_reclaim_weight");
			}
	

			}


			// The script ends with exit 0, so a single failed write does not by itself make its
			// exit status nonzero; the one retry below runs only when RunAsRoot2 returns nonzero.
			exe += "\n" + "exit 0";
			runnerp=exe;
			RSDos.ProcessTimeout = 0;
			
			if (RSDos.RunAsRoot2(runnerp, RSDC)!=0)
			{
				BA.LogError("Failer SetVM");
				RSDos.RunAsRoot2(exe, RSDC)	;
			}
		
	}

	/**
	 * Partition mode always passes. A file passes only if it exists and has exactly SwapFileSize
	 * MiB: 512 needs 536870912 bytes, so a file left by a cancelled or failed creation fails the
	 * test.
	 */
	public final boolean SwapFileTester() {
		
		if (PartitionMode) return true;
	
		
		String swpf = FullSwapPath();
		if (!RSDos.FileExistRoot(swpf)) {
			BA.LogError("SwapFileNotfound! " + swpf);
			return false;
		}
		else 
		{
			
			long foundsize=RSDos.FileSize(swpf);
			
			if (foundsize!=SwapFileSize*1024*1024)
			{
				BA.LogError("swap size different Found:"+foundsize+" should be "+(SwapFileSize*1024*1024));
				Log.e(BA.packageName ,"swap size different Found:"+foundsize+" should be "+(SwapFileSize*1024*1024));
					return false;
			}
		}

		return true;
	}

	

	/**
	 * The first line of /proc/swaps is the header, so background work starts only if at least one
	 * more line exists. With nothing listed, the registered event is raised at once, and no swap
	 * is turned on even when turnon is true.
	 */
	public void SwapOffAll(final boolean Killfiles,final boolean turnon) {
		String swaps = RSDos.StringFromFile("/proc/swaps");
		if (swaps.length() > 0 ) {
		
		RSDos.ProcessTimeout = 0;
		
		final String[] ls = swaps.split("\n");
		if (ls.length > 1) {
			
			
			Thread runx = new Thread(new Runnable() {
				@SuppressWarnings("unused")
				public void run() {
					int c = 0, repl = 0;
					String EMsg="";

					String exe="";

					List<String> filekill = new ArrayList<String>();
					RSDos.ProcessSetEventName(null, null,	null);
					
					//SetVM Defaults 0
					exe = buildVmWriteCommand("vm.swappiness", 0);
					exe += buildVmWriteCommand("vm.drop_caches", 3);
					exe += buildVmWriteCommand("vm.min_free_kbytes", 4096);
					RSDos.RunAsRoot2(exe, RSDC)	;		
					for (String tmpl : ls) {
						c += 1;
						if (tmpl.toLowerCase().startsWith("filename")) {
							BA.LogError("Line 1 ignored");
							continue;
						} else {
							// The first space-separated field of each line is taken as the path
							// and passed through CorrectSwapsPath before swapoff.
							String[] it = tmpl.split(" ");
							if ((it.length > 0) && c > 0) {
							//check
								it[0]=CorrectSwapsPath(it[0]);

								// Up to two rounds per entry, each with up to two swapoff
								// commands. A round ends early when the output ends in "success",
								// when SysInfo reports no swap, or when the message says invalid,
								// read-only file system or no such file.
								repl = 0;
								while ((repl < 2) && (SysInfo
										.getSWAPMemoryTotal() != 0)) {
									BA.LogError("Disable " + (repl) + it[0].trim()+" file:"+FullSwapPath());

									RSDos.ProcessTimeout = 90;
									RSDos.RunAsRoot(
											RSDos.BBoxPath
													+ " swapoff " + shellQuote(it[0]
															.trim())
													+ " && echo success || echo failure $?", null, RSDC);
									if (RSDC.Output.trim().endsWith(
											"success")) {
										BA.LogError("success");
										break;
									}
									BA.LogError("Failure on swapoff for "+ it[0].trim());
									
									
									if (SysInfo.getSWAPMemoryTotal() == 0)
										break;																		
									
									EMsg = RSDC.Output + " " + RSDC.Error;
									
									BA.LogError(EMsg);
									
									if ((EMsg.toLowerCase().contains("invalid")) | 
											(EMsg.toLowerCase().contains("read-only file system"))
											| (EMsg.toLowerCase().contains("no such file")))
									{
										BA.LogError("Break1");
										break;
									}
								
									
									RSDos.ProcessTimeout = 90;
									RSDos.RunAsRoot(
											RSDos.BBoxPath
													+ " swapoff " + shellQuote(it[0]
															.trim()) + "||swapoff "+ shellQuote(it[0].trim()), null, RSDC);
									repl += 1;
								}
								if (Killfiles) {
									// Lines whose type column says partition are never deleted;
									// only swap files are.
									if (!(tmpl.toLowerCase()
											.contains("partition"))) {
										filekill.add(it[0].trim());
									}
								}
							}
						}
					}
					BA.LogError("swapmemoff"
							+ SysInfo.getSWAPMemoryTotal());
					long start = System.currentTimeMillis();
					// Polls every 100 ms for up to 10 * 5000 = 50000 ms until SysInfo reports no
					// swap, and continues even if swap is still reported.
					while ((SysInfo.getSWAPMemoryTotal() != 0)
							&& (System.currentTimeMillis() - start <= (10 * 5000))) {
						RSDos.Sleep(100);
					}
					if (Killfiles) {
						for (String fk : filekill) {
							exe = RSDos.BBoxPath + " rm -f "
									+ shellQuote(fk.trim());
							RSDos.RunAsRoot2(exe, RSDC);
						}
					}
					BA.Log("turnon "+turnon);
					// Defaults are restored only after swapoff. When turnon is set,
					// ForceSwapEnabled raises the completion event itself; otherwise it is raised
					// here.
					SetVMParameter(true);// set defaults
					RSDos.setFSCache(SwapPath,128);//defaultsetzen
					if (turnon) {
					ForceSwapEnabled(true);
					}
					else if (Swapdirect._ProcModul!=null && Swapdirect._ProcEventName.length()!=0)
						{						
						callSubOrLog(_Procmine,_ProcModul, _ProcEventName);
						}
					
					Thread.currentThread().interrupt();
					
				}
			});

			BA.submitRunnable(runx, this, 0);
			
		}
		else{
			if (_ProcModul!=null && _ProcEventName.length()!=0)
			{Common.CallSubDelayed(_Procmine, _ProcModul, _ProcEventName);}
		}
		
		
	}
	else {
		if (_ProcModul!=null && _ProcEventName.length()!=0)
		{Common.CallSubDelayed(_Procmine, _ProcModul, _ProcEventName);}
	}
}

}

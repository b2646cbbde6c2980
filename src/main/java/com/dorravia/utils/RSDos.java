/*
 * Wraps file, disk, mount, partition and process work for an Android app, using sh or a root su
 * shell when plain Java or Android calls are not enough. Most queries try java.io or Android APIs
 * first, then the native helpers from the loaded library, and only then run BusyBox (at BBoxPath)
 * as root. The command runners Run, RunAsRoot and RunTunnel share static state: the timeout, the
 * event target (_ProcModul, _ProcEventName, _Procmine), the break flags and the shared result
 * holder RDC. For that reason many callers save these values, lower the timeout for a quick call
 * and restore them afterwards. OpenTunnel checks for root once, sets Globals._m_isrooted and keeps
 * the su shell m_tp, which RunAsRoot then reuses through RunTunnel. RSDriveInfo turns fdisk and
 * blkid output into per-partition lists that are read through 1-based accessors.
 */
package com.dorravia.utils;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.app.ActivityManager;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.collections.List;
import java.io.FileReader;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.Buffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.io.InputStreamReader;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;
import java.util.concurrent.Callable;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import java.text.ParseException;

/**
 * Exposed to B4A under the short name RSDos. Nearly all state is static, so every instance shares
 * the same shell processes, timeout, event target and result holder. Only ShowSUVerWARNING, the
 * activity intent, the blkid cache and the current toast belong to an instance.
 */
@BA.ShortName ("RSDos")
public final class RSDos 
{
	// Loads the native library behind the native methods at the end of the class. A load failure
	// is only logged, and "Init" is logged as an error in every case. Calling Chmod, Stat or a
	// *NAT helper without the library throws UnsatisfiedLinkError.
	static
	{
		try
		{
			// The library name is given without the "lib" prefix or ".so" suffix, as
			// System.loadLibrary expects.
			System.loadLibrary("stati");
		}
		catch (Exception | UnsatisfiedLinkError e)
		{
			e.printStackTrace();
			BA.LogError("InitError");
		}
		BA.LogError("Init");
	}

	// Each new RSDos checks BusyBox when no debugger is attached and registers one more shutdown
	// hook. Helpers such as StringToFile and getDriveInfo construct instances internally, so these
	// steps also run inside those calls.
	public RSDos()
	{
		// Debug() returns 100 when a debugger is attached, so the BusyBox preparation runs only
		// when it returns 0.
		if (Debug()==0) BBoxAlive();
		// stop a still running process when the runtime shuts down
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			   @Override
			   public void run() {
			      // The hook only acts when a tunnel su process exists. It then destroys every
			      // tracked su process and ignores any error while the runtime shuts down.
			      if (m_tp!=null){
			          try { RunOrRunAsKill(); } catch (Exception e) {}
			      }
			   }
			}));
	}

    // Root-detection state shared by OpenTunnel, OpenTunnelALT, DeviceRootUsable and RESETGLOBALS.
    // _m_isrooted is null until a check ends and then holds a Boolean. tp and os are the su
    // process used for the check and its stdin. result is 1 while asking, 0 on success and -1 on
    // failure.
    @BA.Hide
    public static final class Globals {


        public static Object _m_isrooted = null;
        public static Process tp = null;
        public static int result = 0;
        public static DataOutputStream os = null;

    }
	// Result holder for the command runners. Output and Error receive the trimmed stdout and
	// stderr, and ExitCode receives the exit code or one of the negative error codes. Run and
	// RunAsRoot reset all three before starting, so a reused instance holds only the latest
	// command's result.
	@BA.ShortName("RSDosContext")
	public static class RSDosContext
	{
		public String Output;
		public String Error;
		public int ExitCode;

		public RSDosContext()
		{
			// A new holder starts empty with exit code 0, which callers that check ExitCode==0
			// would read as success if no runner fills it.
			Output = "";
			Error = "";
			ExitCode = 0;
		}
	}
///////////////////////////////////////////////////////////////////////

	private static Process ProcessPtr;

	// Returned when su is refused, the su pipe breaks, or the tunnel dies before root was
	// confirmed. It is kept apart from ERROR_EXEC (-1) and ERROR_TIMEOUT (-799) so callers can
	// tell a missing root from a failed command.
	public static final int getERROR_NOROOT()
	{
		return -999;
	}

	// Despite the name this is only a line feed. The df parsing splits shell output into lines
	// with it.
	public static final String CRLF = "\n";

	// Filled by the native Stat call. FILESTAT and IsFileExecutable create a fresh instance for
	// every call, so values never carry over between paths.
	@BA.ShortName("RSStat")
	public static class RSStatInfo
	{
		public String Mode;
		/**
		 * IsFileExecutable tests this against the MODE_ masks, for example ModeBits &
		 * MODE_OTHER_EXECUTE.
		 */
		public long ModeBits;
		public long Size;
		public boolean IsDir;
		public boolean IsFile;
		public boolean IsLink;

		public long CountLink;
		public long UID;
		public long GID;

		private long pCreationTime;
		private long pAccessTime;
		private long pModificationTime;

		public long Blocks;
		public long BlockSize;

		/**
		 * Stat times are held in seconds; these getters give milliseconds, so 2 becomes 2000.
		 * The stored times are seconds and are scaled to milliseconds, e.g. 1700000000 gives
		 * 1700000000000.
		 */
		public long getmsecCreationTime(){ return pCreationTime*1000; }
		/**
		 * Each getter multiplies the stored seconds by 1000 without an overflow check.
		 */
		public long getmsecAccessTime(){ return pAccessTime*1000; }
		public long getmsecModificationTime(){ return pModificationTime*1000; }

		public RSStatInfo()
		{
			Mode="";
			ModeBits=0;
			Size=0;
			IsDir=false;
			IsFile=false;
			IsLink=false;
			CountLink=0;
			UID=0;
			GID=0;
			pCreationTime=0;
			pAccessTime=0;
			pModificationTime=0;
			Blocks=0;
			BlockSize=0;
		}
	}

	// busybox stat -c %a prints the access rights in octal, for example "755", and the text is
	// returned as is. When stderr reports "can't stat", "0" is returned. The result is read from
	// the class-wide RDC holder.
	public String getAccessRightsROOT(String File)
	{
		RunAsRoot2(BBoxPath+" stat -c %a "+shellQuote(File),RDC);
		if(RDC.Error.contains("can't stat")) return "0";
		return RDC.Output;
	}

	// Masks over all three classes written in hex: 0x92 is octal 0222 (write for user, group and
	// others), 0x124 is 0444 and 0x49 is 0111.
	public static final long MODE_ALL_WRITEABLE 		= 0x92;
	public static final long MODE_ALL_READABLE 			= 0x124;
	public static final long MODE_ALL_EXECUTE 			= 0x49;

	// Owner bits: 0x100 is octal 0400, 0x80 is 0200 and 0x40 is 0100.
	public static final long MODE_USR_READABLE 	= 0x100;
	public static final long MODE_USR_WRITEABLE  	= 0x80;
	public static final long MODE_USR_EXECUTE 			= 0x40;

	// Group bits: 0x20 is octal 040, 0x10 is 020 and 0x8 is 010.
	public static final long MODE_GRP_READABLE 	= 0x20;
	public static final long MODE_GRP_WRITEABLE	= 0x10;
	public static final long MODE_GRP_EXECUTE 			= 0x8;

	// Other bits: octal 04, 02 and 01, the same values in hex and octal.
	public static final long MODE_OTHER_READABLE 	= 0x4;
	public static final long MODE_OTHER_WRITEABLE 	= 0x2;
	public static final long MODE_OTHER_EXECUTE			= 0x1;

	// Composite modes built from the masks. MODE_644 is 0444 | 0200 = 0644 (0x1A4). MODE_755 adds
	// 0111, MODE_775 then adds group write, and MODE_777 adds write for all three classes.
	public static final long MODE_644	= MODE_ALL_READABLE |MODE_USR_WRITEABLE;
	public static final long MODE_755	= MODE_644 | MODE_ALL_EXECUTE;
	public static final long MODE_775	= MODE_755 | MODE_GRP_WRITEABLE;
	public static final long MODE_777	= MODE_755 | MODE_ALL_WRITEABLE;

	// Keystroke scripts for fdisk's interactive prompts, one answer per line, ending with w to
	// write the table. FDisk and FDiskorg replace only "%" with the partition number, so the
	// caller must replace +start+, +size+ and +code+ before passing the script.
	public static final String FDISK_NEW_PARTITIONTABLE="o\nw\n"; //creates a new DOS partition table
	// n begins a new partition and p selects primary. Next come the number, the start and the size
	// answers, and w writes the table. The extended variant uses e, and the logical one asks for
	// no number.
	public static final String FDISK_ADD_PRIMARY_PARTITION="n\np\n%\n+start+\n+size+\nw\n";
	public static final String FDISK_ADD_EXTENDED_PARTITION="n\ne\n%\n+start+\n+size+\nw\n";
	public static final String FDISK_ADD_LOGICAL_PARTITION="n\nl\n+start+\n+size+\nw\n";
	// d deletes partition %, t sets its system id to +code+, and a toggles its boot flag. The
	// single-partition form leaves out the number prompt.
	public static final String FDISK_DELETE_PARTITION="d\n%\nw\n";
	public static final String FDISK_SYSID_PARTITION="t\n%\n+code+\nw\n";
	public static final String FDISK_SYSID_SINGLE_PARTITION="t\n+code+\nw\n";
	public static final String FDISK_BOOTFLAG="a\n%\nw\n";
	// p prints the table and q quits without writing. getDriveInfo passes the same "p\nq" text
	// literally.
	public static final String FDISK_LIST_PARTITIONS="p\nq";
	public static final String FDISK_FIX_PARTITIONS_ORDER="x\nf\nw\n"; //expert mode: fix partition order

	// Wraps s in single quotes so the shell treats it as one literal word. Each embedded ' becomes
	// '\'' (close the quote, add an escaped quote, reopen), so it's becomes 'it'\''s'. Null or
	// empty input returns an empty string instead of a quoted empty word.
	private static String shellQuote(String s)
	{
		if (s == null || s.length() == 0) return "";
		return "'" + s.replace("'", "'\\''") + "'";
	}

	// Returns the code of the first char. An empty string throws StringIndexOutOfBoundsException.
	public static int asc(String t)
	{
		return t.charAt(0);
	}

	// The int is narrowed to a 16-bit char, so 65 gives "A" and 65601 also gives "A". The class
	// calls chr$(34) to strip double quotes from blkid values.
	public static String chr$(int i)
	{
		char ch = (char) i;
		return Character.toString(ch);
	}

	// Copies the named asset in 1 KB chunks to dest, creating or replacing the file. It returns 0
	// when the copy finishes and -1 after any exception, which is only logged. The loop stops as
	// soon as read returns 0 or -1.
	public static int CopyFileFromAssets(String AssetsFileName,String dest)
	{
		int retc = -1;
		Context ctx = BA.applicationContext;
		InputStream in = null;
		OutputStream out = null;
		int count;

		try
		{
	        in = ctx.getAssets().open(AssetsFileName);
	        File outFile = new File(dest);
	        out = new FileOutputStream(outFile);
	        byte[] data = new byte[1024];
	        while ((count = in.read(data,0,1024)) > 0)
	        {
	              out.write(data, 0, count);
	        }

	        out.close();
	        in.close();
			retc = 0;
		}
		catch (Exception e)
		{
			BA.Log("copy error "+e.getMessage());
		}

		return retc;
	}

	// mkdirs returns false both when creation fails and when the directory already exists, so
	// false alone does not mean the path is missing.
	public static boolean CreateAllDirs(String Directorys)
	{
		File f = new File(Directorys);
		return f.mkdirs();
	}

	// Returns fields Start to End (1-based) of Source split by the regular expression Delimeter,
	// joined by single spaces. An End below Start is raised to Start, and an End past the last
	// field is clamped. For example, CUT("a b c d", " ", 3, 9) gives "c d". A Start below 1 only
	// logs a message, and a Start past the last field returns an empty string.
	public static String CUT(String Source,String Delimeter,int Start,int End)
	{
		String Res = "";
		String[] tc;

		if(Start<1) log("CUT BEGINS minmal with 1!!! use not 0!!!");
		else
		{
			if(End<Start) End = Start;

			tc = Source.split(Delimeter);
			
			// Clamping End before the loop keeps tc[t-1] inside the array for every t up to End.
			if(End>tc.length)	End=tc.length;
			if(Start>tc.length) return "";
			
			String sep=""; 
			for(int t=Start;t<=End;t++)
			{
				Res+=sep+tc[t-1];
				sep=" ";
			}
		}
	
		return Res;

	}


	public static int DateYear = 0;
	public int ShowSUVerWARNING = 0;

	// The activity intent started last by startActivityfromservice, kept so
	// CloseActivityfromservice can send it again.
	private Intent mIntent;
	// Raw blkid output kept by FormatedFilesystemCache between a call with New set to true and
	// later calls with New set to false.
	private String old_formatcache = "";
	// The toast shown last by ToastMessageShow or ToastMessageShowTopCenter, kept so the next
	// toast can cancel it first.
	private Toast m_toast = null;

	/**
	 * Checks whether a debugger is attached.
	 * Returns 100 if a debugger is connected (and sets IsTraced to 1), otherwise 0.
	 * */
	public static int Debug()
	{
		// Stays 0 unless a debugger is seen, so callers can compare the result with 0.
		int ret=0;
		try
		{
			if(android.os.Debug.isDebuggerConnected())
			{ 
				// The 100 marks an attached debugger. IsTraced is set to 1 and never reset in this
				// class.
				ret+=100;
				IsTraced=1;	
			}
		} catch (Exception e) {}
		return ret;
	}

	// Returns 0 only when File.delete reports success. A missing file, a non-empty directory or a
	// refused deletion all give -1.
	public static int DeleteFile(String Filename)	
	{
		 int ret = -1;
		 File f = new File(Filename);

		 try
		 {
			 if (f.delete())
			 ret=0;
		 } catch (Exception ex) {}

		 return ret;
	}

	// True only for an existing directory. A regular file at the path or a blank path gives false,
	// and a null path throws NullPointerException at trim.
	public static boolean DirectoryExist(String DirectoryPath)
	{
		boolean ex=false;
		if(DirectoryPath.trim().length()!=0)
		{
			File f = new File(DirectoryPath);
			ex = f.exists();
			if(ex) if(!f.isDirectory()) ex=false;
		}
		return ex;
	}
	

	/**
	 *  Returns the free bytes of the file system that holds Path.
	 *  The native library is asked first, then Android's StatFs.
	 *  If both give nothing and the device is rooted, busybox df is run as root.
	 */
	public static long DiskFree(String Path)
	{
		// Any path that is blank or not absolute returns 0 at once without running any lookup.
		long Size = 0;
		if(Path.trim().length()!=0 && Path.startsWith("/"))
		{	
			// The caller's timeout is saved here because the root fallback below sets its own. It
			// is restored before every return.
			long PT = ProcessTimeout;
			String tmp; 
			if(Path.trim().length()==0) 
				 Size = 0; 

			else
				if( (Size=DiskFreeNAT(Path)) == -1)
				{		
					// The native helper signals failure with -1, which sends the lookup on to
					// StatFs. StatFs uses the int getters before API 18 and the long getters from
					// then on.
					Size=0;
					try
					{
						StatFs statFs = new StatFs(Path);
						// Both int values are cast to long before multiplying to avoid overflow.
						// For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000, which is
						// beyond the int range.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) Size = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
						else
							Size = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
					} catch (Exception e) { }
			
					// df runs as root only when the root check succeeded and StatFs produced
					// nothing above 0.
					if(DeviceRootUsable() && Size<1)
					{
					   RSDosContext RDCC = new RSDosContext();
					   // df -P prints one POSIX-format line per file system, and -B1 gives sizes
					   // in bytes. The data line for Path is the last line of the output.
					   tmp = BBoxPath+" df -PB1 "+shellQuote(Path);
					   ProcessTimeout = 20;
					   RunAsRoot2(tmp,RDCC);
					   try
					   {
						String[] ls = RDCC.Output.split(CRLF);
						// A blank last line means df printed no usable data, so the timeout is
						// restored and 0 is returned.
						String it = ls[ls.length-1];   		
						if(it.trim().length()<1)
						{
							ProcessTimeout = PT;
							return 0;
						}
						// The df -P columns are file system, total, used, available, capacity and
						// mount point, so field 4 is the free byte count. For example, "/dev/x
						// 1000 400 600 40% /data" gives 600. A parse failure is logged and gives
						// 0.
						tmp = ParseLineArgs(it,4);
						Size = Long.parseLong(tmp);
					   }				   				
				        catch (Exception e)
					{
						Size = 0;
						BA.Log("DiskFree "+Path+" "+e.getLocalizedMessage());
					}
				}
				ProcessTimeout = PT;
			}
		}
		
		return Size;
	}

	/**
	* This Method returns in megabyte the Free Space on prim directory
	* read documentation on DiskFree(Path)
	*/ 
	public long DiskFreeMB(String Path)
	{
		// Only results above 1 MiB are converted, using whole-MiB integer division: 5,500,000
		// bytes gives 5. A result of 1 MiB or less is returned unchanged, in bytes.
		long size;
		long MB = 1024*1024;
		
		if( (size=DiskFree(Path)) > MB) 
		{
			size=size / MB;
		}
		
		return size;
	}

	/**
	* This Method returns in megabyte the Size of prim directory
	* read documentation on DiskSize(Path)
	*/ 
	public final long DiskSizeMB(String Path)
	{
		// Uses the same conversion as DiskFreeMB on the total size. For example, 3,221,225,472
		// bytes gives 3072, while a total of 1 MiB or less stays in bytes.
		long size;
		long MB = 1024*1024;
		
		if( (size=DiskSize(Path)) > MB) 
		{
			size=size / MB;
		}
		
		return size;
	}

	/**
	 * This Method reads the max size of disk space (not the free)
	
	@see DiskFree(Path)
	
	*/ 
	public static long DiskSize(String Path)
	{
		// Any path that is blank or not absolute gives 0. Otherwise the sources are tried in
		// order: the native helper, StatFs, then root df.
		long Size = 0;
		
		if(Path.trim().length()!=0 && Path.startsWith("/"))
		{
			String tmp;
			RSDosContext RDCC = new RSDosContext();
			
			// -1 from the native helper means failure. Any other value, including 0, is returned
			// without trying StatFs.
			Size = DiskSizeNAT(Path);
			
			 long PT = ProcessTimeout;
			 if(Size == -1)	
			 {
			 	Size = 0;
			 	try
				{
					StatFs statFs = new StatFs(Path);
					// The long casts avoid int overflow exactly as in DiskFree.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) Size =(long) (statFs.getBlockCount()) *(long) (statFs.getBlockSize());
					else
						Size = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
				} catch (Exception e) { }

				if(DeviceRootUsable() && Size<1)
				{
					Size = 0;
					tmp = BBoxPath+" df -PB1 "+shellQuote(Path.trim());
				  	ProcessTimeout = 20;					
					RunAsRoot2(tmp,RDCC);
						try
						{
							String[] ls = RDCC.Output.split(CRLF);	
							// Field 2 of the last df -P line is the total size, in bytes because
							// of -B1. A parse error leaves the size at 0.
							tmp = ParseLineArgs(ls[ls.length-1],2);
							Size = Long.parseLong(tmp);
						}
						catch (Exception e) {}
				}
				ProcessTimeout = PT;
			 }
		}
		return Size;
	}

	/**
	* This Method computes the file-size.
	* It falls back to the native library and then to busybox stat run as root.
	*/
	public static long FileSize(String FileName)
	{
		// File.length returns 0 for empty, missing and unreadable files alike, so any result below
		// 1 is asked again from the native helper.
		File tf = new File(FileName);
		long Size = tf.length();
		if(Size<1) Size = FileSizeNAT(FileName);
		
		RSDosContext RDCC = new RSDosContext();
		// The root stat runs only for a negative native result. busybox stat -c %s prints the size
		// in bytes.
		if(Size<0)
		{
			String exe = BBoxPath+" stat -c %s "+shellQuote(FileName);
			long PT = ProcessTimeout;
			// A timeout of 0 makes the root runner wait until stat finishes, however long it
			// takes. The caller's value is restored right after.
			ProcessTimeout = 0;
			RunAsRoot2(exe,RDCC);
			ProcessTimeout = PT;
			// Exit codes 0 and 255 both count as success, as in the other root checks here. The
			// non-short-circuit | evaluates both comparisons.
			if(RDCC.ExitCode==0 | RDCC.ExitCode==255)
			{
				try
				{
					String it=RDCC.Output.trim();
					if(it.length()>0) Size = Long.parseLong(it);
				} catch (Exception x) {
					BA.Log("FileSizeError:"+x.getLocalizedMessage());
				}
			}
		}
			
		// Any result still negative is reported as 0, so callers never see the native failure
		// code.
		if(Size<0) Size = 0;	
		return Size;
	}

	// Lets the B4A message loop handle pending events. The polling loops in this class call it so
	// events can still be delivered while they wait. Exceptions are ignored.
	public static void DoEvents()
	{
		try
		{
			Common.DoEvents();
		} catch (Exception e) { }
	}

	// Destroys the tunnel and every tracked su process before the B4A exit, so they are not left
	// running after the app ends.
	public static void ExitApplication()
	{
		RunOrRunAsKill();
		System.gc();
		Common.ExitApplication();
	}

	// System.exit runs the registered shutdown hooks, including the ones each RSDos constructor
	// added.
	public static void ExitTask(int exitcode)
	{
		System.gc();
		System.exit(exitcode);
	}


	// Copies the file byte for byte in 1 KB chunks. It returns 0 on success, -1 when a file cannot
	// be opened and -2 on a read or write error.
	static public int FileCopyBin(String strSourceFile, String strDestinationFile)
	{
		int ret = 0;
		try
		{
		     FileInputStream fin = new FileInputStream(strSourceFile);
		     FileOutputStream fout = new FileOutputStream(strDestinationFile);
		     int noOfBytes = 0;
		     byte[] b = new byte[1024];
		 
		     while ((noOfBytes = fin.read(b)) != -1)
		     {
		        fout.write(b, 0, noOfBytes);       
		     }
		 
		     fin.close();
		     fout.close();
		 
		} catch (FileNotFoundException fnf)
		{
		     BA.Log("Specified file not found :" + fnf);
		     ret = -1;
		} catch (IOException ioe)
		{
		     BA.Log("Error while copying file :" + ioe);
		     ret = -2;
		}

		return ret;
	}

	// The native check runs first, and a true result skips java.io entirely. Only an exception
	// from java.io gives false with a log entry.
	public static boolean FileExist(String FilePath)
	{
		if(FileExistNAT(FilePath)) return true;
		try
		{
			return new File(FilePath).exists();
		}
		catch (Exception e)
		{
			BA.LogError("exception bei "+FilePath);
			return false;
		}
	}

	// Returns a freshly filled RSStatInfo. The same object is also stored in fstat_xs until the
	// next call replaces it.
	public static RSStatInfo FILESTAT(String FileOrPath)
	{
		fstat_xs = new RSStatInfo();
		Stat(fstat_xs,FileOrPath);
		return fstat_xs;
	}

	/**
	  * Runs the path search (xFindPath) for SearchPattern below Path on a background thread.
	  *
	  * @param Depth sets the recursive depth
	  * */
	public static final void FindPath(final BA bpa,final String Event,final String Path,final String SearchPattern,final int Depth)
	{
		   // The search runs on its own thread and reports through the Event_found and
		   // Event_finish subs on bpa. FindPath returns before any result arrives.
		   Thread T = new Thread(new Runnable()
		   {
			   public void run()
			   {
				   xFindPath(bpa,Event,Path,SearchPattern,0,Depth);
				   Thread.currentThread().interrupt();
			   }
		   });
		   T.start();
	}

	public static long FreeUsableDirectorySpace(String DirectoryPath)
	{
		return 0;
	}

	// Cache of links resolved through root, keyed by the path exactly as given. Entries are never
	// removed, so a link that changes keeps its old target until the process restarts.
	private static Map<String,String> SysRootLinks = new HashMap<String, String>();
	
	/**
	 * Resolves Path to its canonical path. If that fails and the device is rooted,
	 * busybox readlink is run as root. Links resolved that way are cached for the runtime.
	 */
	 
	public String FSResolveLink(String Path)
	{
		String src=Path;
		// A cached entry skips both the Java and the root lookup.
		String tmp=SysRootLinks.get(src);
		long OldPTO = ProcessTimeout;

		if(tmp!=null)
		{
			Path=tmp;
		}
		else
		{
			try
			{
				// listFiles returns null for a path that is not a readable directory, so .length
				// throws and sends files, unreadable directories and missing paths to the root
				// fallback. Only readable directories are resolved by getCanonicalPath here.
				int Len =  new File(new File(Path).getAbsolutePath()).listFiles().length;
 				Path =  new File(Path).getCanonicalPath();
			}
			catch(Exception e)
			{
				// readlink -f follows every link in the chain, and -n drops the trailing newline.
				// The timeout is set to 0 so the call waits until readlink ends.
				if(Path.startsWith("/") && DeviceRootUsable())
				{
					String tmppath = BBoxPath+" readlink -n -f "+shellQuote(src);
					ProcessTimeout = 0;
					RunAsRoot2(tmppath,RDC);
					ProcessTimeout = OldPTO;
										
					if(RDC.ExitCode==0 || RDC.ExitCode==255)
					{
						tmp = RDC.Output;
						// Only a result with no stderr and a non-blank path is cached and
						// returned. On every failure the original Path comes back unchanged.
						if(RDC.Error.trim().length()<=0 && tmp.trim().length()>=1)
						{
							SysRootLinks.put(src,tmp);
							Path = tmp;
						}
					}
				}
			}
		}
		
		return Path;
	}

	// Asks the VM to run pending finalizers and then to collect garbage twice. The VM is free to
	// ignore both requests.
	public static void GarbageCollect() 
	{
		try
		{ 
			System.runFinalization();
			Runtime.getRuntime().gc();
			System.gc();
		} catch(Exception e) {} 
	}

	/**
	 * Returns the cache directory of the application.
	 */ 
	public static final String getCacheDir() 
	{
		return BA.applicationContext.getCacheDir().toString(); 
	}

	public static final String getExternalCacheDir() 
	{
		// getExternalCacheDir returns null when shared storage is unavailable, and toString then
		// throws NullPointerException to the caller.
		return BA.applicationContext.getExternalCacheDir().toString(); 
	}

	public static final String getDataDirectory() 
	{
		return Environment.getDataDirectory().toString(); 
	}

	public static String getDCIM_Directory()
	{
		// getExternalDrive always ends with "/", so this gives the storage root plus DCIM, or
		// "./DCIM" when storage is not mounted.
		return getExternalDrive()+"DCIM";

	}

	// Reports the result of OpenTunnel's check. Until a check finishes, _m_isrooted is null, so
	// this logs an error and returns false, and every root fallback in the other methods is
	// skipped.
	public static boolean DeviceRootUsable()
           {boolean ret=false;
            try
            {
              if(Globals._m_isrooted==null)
                    {BA.LogError("_misrooted ist noch null!");
                     ret=false;
		    }
		  else
		    {ret=(boolean)Globals._m_isrooted;
		    }
		 }
	    catch(Exception e)
		 {}

	    return ret;
           }

	private static String[] getEnv()
           {Map<String, String> env = System.getenv();
            String[] envp = new String[env.size()];
            int i = 0;
            for (Map.Entry<String, String> e : env.entrySet())
              {envp[i++]=e.getKey()+"="+e.getValue();
               }return envp;
           } 

	public static final int getERROR_EXEC() 
	{
		return -1;
	}

	public static final int getERROR_TIMEOUT() 
	{
		return -799;
	}

	// Returns the primary storage root with a trailing slash when it is mounted. Every other state
	// gives the relative path "./".
	public static String getExternalDrive()
	{
		String State = new String(Environment.getExternalStorageState());
		String result = "./";
		
		if ( State.equals(Environment.MEDIA_MOUNTED) )
		{
			result = Environment.getExternalStorageDirectory().getAbsolutePath();
			if(!result.endsWith("/")) result+="/";
		}

		return result;
	}

	public static String getExternalDriveState() {
		return Environment.getExternalStorageState().toString();
	}

	public static String getExternalPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	public static boolean getExternalWriteable() {
		return anywheresoftware.b4a.objects.streams.File.getExternalWritable();
	}

	public static String getInternalDir()
	{
		return anywheresoftware.b4a.objects.streams.File.getDirInternal();
	}

	public static String getRootDir() throws Exception {
		return Environment.getRootDirectory().toString();
	}

	// The test is strictly greater than API 14, so ICE_CREAM_SANDWICH itself returns false and API
	// 15 is the first level that returns true.
	public static final boolean ICSOrLater()
	{
		return Android_SDK_Version()>Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static final int Android_SDK_Version()
	{
			return Build.VERSION.SDK_INT;
	}


	// Long-lived su shell used by RunFastROOT. pRoot starts a new one whenever this one has
	// exited.
	private static Process m_proot = null;
	// Streams of the tunnel shell m_tp. RunTunnel wraps them in new objects on every call.
	private static DataOutputStream m_os = null;
	private static BufferedReader m_inputreader = null;
	private static BufferedReader m_errorreader = null;

	// Stdin of m_proot, which RunFastROOT writes commands to.
	private static DataOutputStream proot_os = null;

	// True while OpenTunnel or OpenTunnelALT waits for su's answer. Another root request polls
	// until it clears, so only one su prompt is open at a time.
	private static boolean _askingnow = false;
	// Reports whether p is still running. From API 26 it uses Process.isAlive; before that it
	// calls exitValue, which throws IllegalThreadStateException while the process runs. A null
	// process counts as ended. While a check for the same process is in progress, a call returns
	// the last known state instead of checking again.
	private static boolean isAlive(Process p)
	{
		if(p!=null)
		{
			if(mutAlive && p.equals(lastAliveP)) return lastAlive;
			// mutAlive marks a check in progress, and lastAliveP records which process it is for.
			lastAliveP = p; mutAlive = true;

			if ( Android_SDK_Version() >= Build.VERSION_CODES.O )
			{
			 	if (  p.isAlive() )
				{
					lastAlive = true;
					mutAlive = false;
					return true;
				}
				else
				{
					lastAlive = false;
					mutAlive = false;
					return false;
				}
			}
			else
			{
				try {
					p.exitValue();
				} catch(IllegalThreadStateException e) {
					mutAlive = false;
					return (lastAlive = true);
				}
	
				lastAlive = false;
				mutAlive = false;
			}
		}
		return false;
	}

	public static boolean IsDir(String Path)
	{	
		return new File(Path).isDirectory();
	}

	// stat -c %F prints the file type, for example "directory" or "regular file". If the root call
	// fails, the plain Java check is used instead. The answer is read from the class-wide RDC
	// holder.
	public static boolean IsDirRoot(String Path)
	{
		int rc=RunAsRoot(BBoxPath+" stat -c %F "+shellQuote(Path),null,RDC);
		if(rc==0) return RDC.Output.toLowerCase().contains("directory");
		else
			return new File(Path).isDirectory();
	}

	// Detaches the event target and removes the timeout for a quick rm -f, then restores both, so
	// the caller's pending event setup survives this call. rm -f exits 0 even when the file does
	// not exist.
	public int DeleteFileRoot(String FilePath)
	{
		long opto = ProcessTimeout;
		Object tmpp = _ProcModul;
		String pev  = _ProcEventName;
		_ProcModul = null;
		_ProcEventName = "";
		ProcessTimeout = 0;
		RunAsRoot(BBoxPath+" rm -f  "+shellQuote(FilePath),null,RDC);
		ProcessTimeout = opto;
		_ProcModul = tmpp;
		_ProcEventName = pev;

		return RDC.ExitCode;
	}

	public static boolean IsFile(String FilePath)
	{
		return new File(FilePath).isFile();
	}

	/* checks the execute bit for others using the native Stat */
	public static boolean IsFileExecutable(String FileOrPath)
	{
		RSStatInfo xs = new RSStatInfo();
		File f = new File(FileOrPath);
		// A path that Java cannot see returns false without calling the native Stat.
		if(f.exists())
		{
			Stat(xs,FileOrPath);
			if((xs.ModeBits & MODE_OTHER_EXECUTE)==MODE_OTHER_EXECUTE) return true;
		}
		return false;
	}

	// Set to 1 by Debug once a debugger is seen, and never reset in this class.
	public static int IsTraced = 0;

	// When true, RunAsRoot and RunTunnel log every command and the event-name warnings.
	public static boolean LogRootCommands = false;

	private static boolean mutAlive = false;
	private static boolean lastAlive = false;
	private static Process lastAliveP = null;

	// Command used to start every root shell. The root check switches it to "su -mm" when su -h
	// lists that option.
	static String sucmd = "su";
	// Path of the BusyBox binary placed in front of most shell commands. The bare default contains
	// no "/", so BBoxAlive replaces it with the copy prepared in the cache directory.
	public static String BBoxPath = "busybox.rsft";

	private static RSStatInfo fstat_xs = null;
	// Class-wide result holder that most instance methods pass to a runner and then read. Each
	// later command overwrites it.
	private static RSDosContext RDC = new RSDosContext();
	// Cache path of BusyBox after PrepareBusyBox succeeds. It is reset to empty when the copy
	// turns out not to work.
	private static String _CacheBBPath = "";
	/**
   * Several methods lower this for a quick call and restore the saved value afterwards. Keep that
   * save/restore pairing when adding calls.
   */
	//how long it will wait
	public static long ProcessTimeout = 0;
	
	// Target for streamed command output: module, sub name and BA. The sub receives (stdout text,
	// stderr text) with one of the two empty. Run, RunAsRoot and RunTunnel clear the target when a
	// command ends, so it must be set again before each command.
	private static Object _ProcModul = null;
	private static String _ProcEventName = "";
	
	private static  anywheresoftware.b4a.BA _Procmine = null;

	// Set to 1 by RunOrRunAsKill to stop the wait loops in Run and RunAsRoot, which then return
	// ERROR_EXEC. Both runners set it to 0 when they start and to 1 when they finish.
	protected static int _breaker = 0;
	// Set to 1 to make a running RunTunnel destroy the tunnel shell and return ERROR_EXEC.
	protected static int _tubreaker = 0;
	// Single 32 K char buffer reused by Buffered2String. One read into it returns at most 32768
	// chars of a stream.
	private static CharBuffer cbuffer = CharBuffer.allocate(32*1024);
	// Counts reader threads that have finished. Run and RunAsRoot wait up to about 2 s for it to
	// exceed 1, meaning both the stdout and the stderr reader have ended.
	private static int eventc = 0;

	// Set when copying BusyBox from the assets fails, after which PrepareBusyBox returns an empty
	// string without retrying.
	private static boolean NOBUSYBOXFOUND = false;

	// The persistent su shell. While it is set and no tunnel command is running, RunAsRoot sends
	// commands through RunTunnel instead of starting a new su.
	private static Process  m_tp = null;

	// Every su process RunTunnel started. RunOrRunAsKill destroys them all together.
	private static final ArrayList<Process> _pinstances = new ArrayList<Process>();

	// The previous tunnel command, logged when a new call has to break it.
	private static String lastcom = "";

	static BA _initprocmodul = null;
	static Object _initModul = null;
	// True while RunTunnel handles a command. RunAsRoot starts a separate su while it is set. A
	// second RunTunnel call waits 500 ms and then breaks the command still running.
	private static boolean _turun = false;


/**
* Checks whether a device or mountpoint is mounted.
* 1.) Compares the device numbers of the mountpoint or device file with those of all mounts (as root)
* 2.) If not found, reads the UUID of the device and compares it and the paths with /proc/mounts
*/
public boolean IsMounted(String DeviceOrMountPath)
{
	String exe;
	BA.Log("IsMounted?" + DeviceOrMountPath);
	// A blank path is never reported as mounted.
	if (DeviceOrMountPath.trim().length() < 1)
	{
		return false;

	}


	// The script exits 3 when the path does not exist and 7 as soon as a mounted device has the
	// same major:minor as the path. Any other exit code means no match was found.
	exe = "";
	// single quotes keep the shell from interpreting the path
	exe = exe + "checkpath='" + DeviceOrMountPath.replace("'", "'\\''") + "'\n";
	exe = exe +"if ! %bb% test -e $checkpath;then exit 3;fi\n";
	// mountpoint -d gives the device number of the file system mounted on a directory, and -x
	// gives the device number of a block device node.
	exe = exe +"cmp=$(if %bb% test -d $checkpath;then %bb% mountpoint -d $checkpath;else %bb% mountpoint -x $checkpath;fi)\n";
	// cut -f-1 -d ' ' keeps only the first field of each mount line, the device.
	exe = exe +"%bb% mount | %bb% cut -f-1 -d ' '|while read dev;do\n";
	exe = exe +"cmp2=$(if %bb% test -d $dev;then %bb% mountpoint -d $dev;else %bb% mountpoint -x $dev;fi)\n";
	// char 34 is the double quote, so both values are compared as quoted strings and an empty
	// value still forms a valid test.
	exe = exe +"if %bb% test "+ (char) 34 + "$cmp" + (char) 34 + " == "+ (char) 34 + "$cmp2" + (char) 34 + ";then exit 7;fi\n";
	exe = exe +"done\n";

	// Every %bb% placeholder is replaced with the BusyBox path before the script runs.
	exe = exe.replace("%bb%",BBoxPath);

	RunAsRoot2(exe,RDC);
	// Exit 7 from the script means a device-number match.
	if (RDC.ExitCode == 7) {return true;}

	// Second stage: compare the device's UUID and the paths against the mount table read without
	// root.
	String UUID = READUUID(DeviceOrMountPath);
	String mount = Mount(false);

	if (mount.trim().length() == 0) {
		return false;
	}

	String[] mounte = mount.split("\n");
	for( int t = 0;t < mounte.length;t++)
	{

		if (UUID.trim().length() > 0) {
			// Any mount line containing the UUID counts as a match, whatever its other fields are.
			if (mounte[t].contains(UUID))	
			{
				return true;
			}
		}

		// Each line is split on single spaces: field 0 is the device and field 1 the mount point.
		// The device is compared as written and again after resolving links, and every comparison
		// ignores case.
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


	//isnt in usermount?
	mount = Mount(true);

	// Third stage: the mount table read as root. Any occurrence of the path inside it already
	// counts, and then the line-by-line checks above are repeated.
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

// Runs test -w as root with no timeout and restores the caller's timeout and event target
// afterwards. Exit 0 means writable, and 255 is accepted as writable as well.
public static boolean IsWriteableROOT(String Path)
{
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


	// The exit code is read from the class-wide RDC holder filled by the call above.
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

// Walks Path on a new thread down to Depth directory levels. It raises Event_progress for each
// match and Event_finish once with every collected path as a String array. Filter is a
// comma-separated list of substrings, and a file matches when its absolute path contains any of
// them, ignoring case.
public static void ListFilesRecursive(final BA bpa,final String Event,final String Path,final int Depth,final Boolean FilesOnly, final String Filter)
{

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



// Returns an initialized B4A List with one item per line, without line terminators. A missing path
// or a directory gives an empty list, and a read error keeps the lines read so far.
public static List ListFromFile(String Path)
{
	List sl =new List();
	sl.Initialize(); 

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


// Reads the file through busybox cat as root with a 10 s limit. Without root, or when the command
// fails, writes to stderr or prints nothing, the returned list stays empty.
public List ListFromFileRoot(String Path)
{
	List sl =new List();
	sl.Initialize();



	if (DeviceRootUsable())
	{

		RSDosContext RSDC = new RSDosContext();
		long OPT = RSDos.ProcessTimeout;
		RSDos.ProcessTimeout = 10;
		// escape single quotes so the path stays one quoted shell word
		RunAsRoot(BBoxPath + " cat 2>/dev/null '" + String.valueOf(Path).replace("'", "'\\''") + "'",null,RSDC);
		RSDos.ProcessTimeout = OPT;


		// Exit codes 1 to 254 are failures, while 0 and 255 pass, matching the other root helpers.
		// The non-short-circuit & and | evaluate every condition.
		if ((RSDC.ExitCode > 0 & RSDC.ExitCode < 255) | RSDC.Error.trim().length() > 0 | RSDC.Output.trim().length() == 0)
		{
			return sl;
		}


		// The output was already trimmed by the runner, so leading and trailing blank lines of the
		// file are gone.
		String[] lines = RSDC.Output.split("\n");
		for (int t = 0;t < lines.length;t++)
		{

			String item = lines[t];
			sl.Add(item);

		}

	}


	return sl;
}

// Thin wrappers over the B4A log calls, in both capitalizations.
private static void log(String Message) { BA.Log(Message); }

private static void Log(String Message) { BA.Log(Message); }

private static void logerr(String Message) { BA.LogError(Message); }

private static void LogErr(String Message) { BA.LogError(Message); }



// Returns -1 for a missing path or a directory. Otherwise it returns the native Chmod result for
// the octal literal 0755 (493 in decimal).
public static int MakeFileExecutable(String FilePath)
{
	boolean ex = (new File(FilePath).exists()) ;
	if (ex)
	{
		if (!(new File(FilePath).isFile())) { return -1;}
	}
	else
	{
		return -1;
	}

	return Chmod(FilePath,0755);
}

// A path with no parent, such as "/" or a bare name like "file.txt", gives "/". Every other result
// is absolute.
public static String ParentDir(String Path)
{
	File pd = new File(Path).getParentFile();
	if (pd == null)
	{
		return "/";
	}
	else
	{
		return pd.getAbsolutePath();
	}
}


// Reads the file, with a root fallback when needed, and finds the first line containing Value. The
// rest of that line, minus Value and "kB", is parsed as an int. For example, "MemTotal: 1024 kB"
// with Value "MemTotal:" gives 1024. No matching line, or text that is not a number, throws
// NumberFormatException.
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

	ret = (Integer.parseInt(ParseStringValue(cont,Value)));
	return  ret;
}


// Returns the Index-th run of non-whitespace characters (1-based), or an empty string when the
// line has fewer. For example, ("a  b c", 2) gives "b". Runs of spaces or tabs count as one
// separator, unlike String.split(" ").
public static final String ParseLineArgs(String Line,int Index)
{
	if (Line.trim() == "") {return "";}


	String Pattern = "\\S+";
	String s = "";

	anywheresoftware.b4a.keywords.Regex.MatcherWrapper match = anywheresoftware.b4a.keywords.Regex.Matcher(Pattern, Line);
	int c = 0;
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

// Same parsing as ParseIntValFromFile for longs, but the existence check uses java.io only.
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



// Parses the first line containing Val as a long after removing Val and "kB". It returns 0 when no
// line contains Val and throws NumberFormatException when the rest is not a number.
public static final long ParseLongValue(String Source,String Val)
{
	String[] src = Source.split("\n");
	for (int x = 0;x < src.length;x++)
	{
		String srcl = src[x];
		if (srcl.contains(Val))
		{
			String number = srcl.replace(Val,"");
			number = number.replace("kB","");
			return Long.parseLong(number.trim());
		}
	}
	return 0;
}


//in lines that contain LineContent, returns the first field (split by LineSeparator) starting with Value,
//without Value and without double quotes
private static String ParseString2(String Source, String LineContent,String Value, String LineSeparator)
{
	String[] src = Source.split("\n");
	for (int x = 0;x < src.length; x++)
	{
		String srcl = src[x];
		if (srcl.contains(LineContent))
		{
			String[] fields = srcl.split(LineSeparator);
			for (int fc = 0;fc < fields.length;fc++)
			{
				if (fields[fc].startsWith(Value))
				{
					return fields[fc].replace(Value,"").replace(chr$(34),"");
				}
			}			
		}
	}
	return "";
}


// Returns the first line containing Val with every occurrence of Val and "kB" removed, trimmed. It
// returns an empty string when no line contains Val.
public static String ParseStringValue(String Source,String Val)
{
	String[] src = Source.split("\n");
	for (int x = 0;x < src.length;x++)
	{
		String srcl = src[x];
		if (srcl.contains(Val))
		{
			return srcl.replace(Val,"").replace("kB","").trim();
		}
	}
	return "";
}


// A path that is not an existing regular file, directories included, is returned unchanged. For a
// file, the canonical parent directory is returned, or an empty string if resolving it fails.
public static String PathPart(String Path)
{
	String ret = "";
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

// Busy-waits until Millisec have passed on the B4A clock, calling DoEvents on every pass so events
// keep flowing. It ends early if DoEvents throws.
public static void Pause(long Millisec)	
{
	final long mill = Millisec;
	long endTime = anywheresoftware.b4a.keywords.DateTime.getNow() + mill;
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
	// The asset name is the architecture SysInfo reports, then "_", then Source. For example,
	// architecture A and Source "tool" give "A_tool".
	String AssetsFileName = inf.getARCH() + "_" + Source;


	// When the context reports no cache directory, the conventional data path of the package is
	// used instead.
	if (BA.applicationContext.getCacheDir() == null)
	{
		dir_dest = ("/data/data/" + BA.packageName + "/cache");
	}
	else
	{
		dir_dest = BA.applicationContext.getCacheDir().getAbsolutePath();
	}



	if (PrepareCommandtoCache(AssetsFileName,Dest) == 0)
	{
		if (!dir_dest.endsWith("/")) {dir_dest = dir_dest + "/";} 
		// The "./" segment does not change the location. PrepareCleanUpAssetsCommand removes it
		// before comparing and deleting.
		Ret = dir_dest + "./" + Dest;
	}
	return Ret;
}


// Deletes the file only when, after every "./" is removed, its path starts with the app cache
// directory. Other paths are left alone.
public static void PrepareCleanUpAssetsCommand(String CacheCommandPath)
{
	String commandFile = CacheCommandPath;
	commandFile = commandFile.replace("./","");

	String dir_dest="";

	if (BA.applicationContext.getCacheDir() == null)
	{
		dir_dest = "/data/data/" + BA.packageName + "/cache";
	}
	else
	{
		dir_dest = BA.applicationContext.getCacheDir().getAbsolutePath();
	}


	if (commandFile.startsWith(dir_dest))
	{
		if (RSDos.DeleteFile(commandFile) == 0)
		{
			BA.Log("Killed " + commandFile);
		}
		else
		{
			BA.Log("no Killed " + commandFile);
		}
	}

}

// Copies the asset into the cache directory under DestFileName and sets mode 0777. A file that
// already exists is kept unchanged and counts as success (0). The method returns -1 when the copy,
// the chmod or anything else fails.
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

			dir_dest = BA.applicationContext.getCacheDir().getAbsolutePath();
		}


		file_dest = dir_dest + "/" + DestFileName;

		if (new File(file_dest).exists())
		{
			BA.LogError("Busybox exist");
		}
		else
		{
			BA.Log("prepare " + AssetsFileName + " on..." + file_dest);
			int Result = RSDos.CopyFileFromAssets(AssetsFileName,file_dest);
			// Nested conditional: a successful copy (0) becomes 0 if Chmod returns 0 and -1
			// otherwise, and a failed copy keeps its -1.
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

	// When bpa itself has the sub, the event is raised directly with all parameters. Otherwise a
	// Class module gets it through CallSubDelayed with up to two parameters. With three or more
	// parameters, or a module that is not a Class, nothing is raised.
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

// Returns the lines of busybox ps, run as root when the root check succeeded and otherwise as the
// app user with a 2000 ms limit. An exception gives an empty array. The event name is cleared so
// nothing is streamed.
public String[] getTaskList()
{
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
	String pids = "";
	for (int i = 0;i < Cache.length;i++)
	{
		String Line = Cache[i].trim();
		// A line matches when the package name is followed by a space or ":" (a sub-process) or
		// ends the line. indexOf > 0 requires the name to appear after the start of the line.
		if (Line.indexOf(Package + " ") > 0 || Line.indexOf(Package + ":") > 0 || Line.endsWith(Package))
		{
			// For this app's own package only the first matching line is used, and further
			// processes are skipped.
			if (Package.equals(BA.packageName)) // may parralel process, this is my own
			{
				if (pids.length() > 0)
				{
					continue;
				}
			}
			// The PID is the first space-separated field of the trimmed line. For example, "1234
			// u0_a5 0:01 com.x.y" gives 1234.
			pids = pids + Line.split(" ")[0] + " ";
		}

	}
	return pids.trim();
}

/**
* Get pids of process by his packagename 
*/
public String[] PIDsOf(String Package)
{

	// busybox pidof prints all PIDs on one line separated by spaces, so the array usually has one
	// element holding all of them. It runs as root when possible and otherwise with a 3000 ms
	// limit.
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
	android.app.ActivityManager activityManager = (android.app.ActivityManager) BA.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);


	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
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

		// getRunningServices(255) returns at most 255 services. The process name of each is added,
		// so one process can appear several times.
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


// Returns the mount table text without a trailing newline. With UseRoot and working root it reads
// /proc/mounts through cat, or BusyBox cat if that fails. Without root, or when the root read
// reports an error, the file is read directly.
public static String Mount(Boolean UseRoot)
{


	RSDosContext RDCC = new RSDosContext();
	String ret = "";

	if (UseRoot && DeviceRootUsable())
	{
		RSDos.ProcessTimeout =  (long) 15;
		RSDos.RunAsRoot2("cat /proc/mounts || " + RSDos.BBoxPath +  " cat /proc/mounts" ,RDCC);
		// The root output is used only with empty stderr and exit 0 or 255.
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

	if (ret.endsWith("\n")) {ret  = ret.substring(0,ret.length() - 1);}
	return ret;
}
    
    // Probes for a removable card. First a fixed list of known mount points is checked against the
    // lowercase mount table. From API 23 it then asks df for adopted storage under /mnt/expand and
    // mount for /mnt/media_rw, first as the app and then as root. Finally it falls back to the
    // primary storage path.
    public static String SearchExternalDrive()
     {
        String alternatedrive="";
        String mounts="";
        boolean canuseroot=false;

        canuseroot=DeviceRootUsable();
        mounts=Mount(true).toLowerCase();
        
        alternatedrive="/mnt/media_rw/extSdCard";
        // The surrounding spaces make only a whole mount-table field match, so " /mnt/extsd " does
        // not match a line holding /mnt/extsdcard.
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/storage/sdcard1";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
       
        alternatedrive="/storage/sdcard0";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/media_rw/sdcard";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/sdcard2";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/storage/extSdCard";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/extsd";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/Removeable/MicroSD";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/extsdcard";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/ext_card";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/sdcard/external_sd";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/sdextcard";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        
        alternatedrive="/mnt/ext-sd";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        alternatedrive="/mnt/external_sd";
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ")>0)
        {
            return alternatedrive;
        }
        
        
        alternatedrive="";
        // The shell probes need API 23 or later. The timeout and event target are saved around
        // them and restored afterwards.
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
    	   // keep the current process settings to restore them after probing
    	   long oTimeout=ProcessTimeout;
    	   String _procEV=_ProcEventName;
    	   Object _procmod=_ProcModul;
		   
    	    // grep -o '[^ ]*$' keeps the last field of each df -P line, which is the mount point.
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
	    	    // cut -f 1 keeps the device field of each mount line under /mnt/media_rw.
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
   	        
   	        // A probed path is returned only when it also appears as a whole field in the mount
   	        // table.
   	        if (alternatedrive!="" && mounts.indexOf(" "+alternatedrive.toLowerCase()+" ") > 0) return alternatedrive;
        }
        
        if (alternatedrive.trim().length()==0)
       {
       	alternatedrive=getExternalPath();    	    
       }
        // As root, a fallback path that is not in the mount table and contains "emulated" is
        // dropped, leaving an empty result.
        if (mounts.indexOf(" "+alternatedrive.toLowerCase()+" ") <= 0 && canuseroot)
        {
        	// an emulated storage path is not accepted as external drive
        	if (alternatedrive.indexOf("emulated")!=-1)
        	{
        		alternatedrive="";
        	}
       }
        
        return alternatedrive;    	
     }
    // mActivity must be an Activity Class. FLAG_ACTIVITY_NEW_TASK is required to start an activity
    // from a context that is not an activity, such as a service. The intent is kept for
    // CloseActivityfromservice.
    public void startActivityfromservice(Object mActivity)
	{
    	    Intent myIntent = new Intent(BA.applicationContext, (Class<?>) mActivity);
    	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    BA.applicationContext.startActivity(myIntent);
    	    mIntent=myIntent;
	}
    
	// Starts the same activity again with the extra killfromservice=1 and then forgets the intent,
	// so a second call without a new start does nothing.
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
	
	// fl_cur is the current depth. Directories above Depth are entered first and, unless FilesOnly
	// is set, added after their contents. The finish event fires once, when the top-level call
	// ends.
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
							// Each comma-separated filter term is a case-insensitive substring
							// test on the absolute path, and one hit is enough.
							if (af.toLowerCase().contains(it.toLowerCase())) fflag=1;
						  }
						if (fflag==1) {
							if (bpa.subExists(Event+"_progress")) bpa.raiseEvent(bpa, Event+"_progress",af);
							fl_ret.add(af);						
						}
		    		}
					else
					{
						// fl_cur is raised only around the recursive call, so sibling entries keep
						// the same depth.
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
			// Only the outermost call sees fl_cur at 0, so Event_finish fires once for the whole
			// walk. The array goes to the sub as its single argument.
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

	// Reads the file twice: first to count the lines, then to fill an array of exactly that size.
	// A missing path or a directory returns null, and a read error returns what exists so far
	// (null or a partly filled array).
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

	
	// Joins Path and FileName with a single "/", or no separator when Path is blank, and reads the
	// result through StringFromFile. A blank FileName returns an empty string.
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
	
	// Reads the whole file as text in the platform charset and drops one trailing newline. A
	// missing file or a read error gives an empty string. Unlike StringFromFile, there is no root
	// fallback.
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
	
	
	// Reads the whole file without root first. When that gives only blank text, it retries with
	// busybox cat as root (10 s limit), provided root is usable and the file exists for root. A
	// trailing newline is removed at each step.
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
         // The root attempt is logged as an error on purpose-free grounds of the log call used;
         // FileExistRoot checks first so a missing file costs no cat.
         if (DeviceRootUsable()) {
           BA.LogError("StringfromFileRoot "+Path);
           boolean exists=false;
           exists=FileExistRoot(Path);
           if (exists) {
        	    RSDosContext RDCC=new RSDosContext();
        	    long OPT=ProcessTimeout;
     			ProcessTimeout=10;
        		  String s=BBoxPath+" cat "+Path+"";
    			RunAsRoot2(s,RDCC);
    			// The root output counts only with empty stderr and exit 0 or 255. Otherwise the
    			// result is an empty string.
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
  
	// Writes VarString with FileWriter, replacing the file, and returns 0 on success. On an
	// IOException it retries as root with echo, which adds a trailing newline, and then chmods the
	// file to 755. Only stderr output from that echo makes it return -1. The RSDos created here
	// also runs the constructor's BusyBox check.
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
		      // The text is single-quoted, with each ' written as '\'', so the shell writes it
		      // literally.
		      RunAsRoot2("echo '"+VarString.replace("'", "'\\''")+"' >"+FileName, RDCC);
		      if (RDCC.Error.trim().length()==0) RSD.ChmodAsRoot(FileName,"755"); else return -1;
		}
	   	return 0;
	}
	
	// Blank input and text that is not a number give 0, and the latter is logged. The text is not
	// trimmed before parsing, so " 5" also gives 0, and a null string throws.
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
	
    // Formats epoch milliseconds with the device's default date and time patterns from B4A
    // DateTime, in the default time zone.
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
    
    	
	// Raises Event_found for every entry whose absolute path ends with SearchPattern, files and
	// directories alike, and descends while fl_cur < Depth. Event_finish fires once, from the
	// top-level call. A Depth of 0 or less raises no event at all.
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
		            	// The depth counter goes up only for the recursive call and is restored
		            	// after it, so later siblings keep the same depth.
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

	
	
	// Adds up the code points of the chars. For example, "AB" gives 65+66 = 131, and "BA" gives
	// the same sum. A null string is caught and gives 0.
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

	
	// Returns true unless the permission is denied on a device whose Build.BRAND is not "generic".
	// On a "generic" brand a denial is still reported as granted.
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
	
	// When BBoxPath has no "/" or points to a missing file, PrepareBusyBox runs and its result,
	// which can be empty, becomes the new BBoxPath.
	private static void BBoxAlive()
	{
		if (!BBoxPath.contains("/") || (new File(BBoxPath).exists()==false))
		{
			BA.LogError("Prepare "+BBoxPath);
			BBoxPath = PrepareBusyBox();	
		}
	}

	// Remounts / and /system as writable and removes existing busybox binaries from the three
	// system locations. It then copies the cache copy to /system/bin/busybox, makes it 755 and
	// lets it install its applet links in /system/bin. Every step runs as root and none of the
	// results is checked.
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

	
	// Rewinds the reader to its mark when marks are supported, reads once into the shared 32 K
	// buffer, and closes the reader. The rewind means text the event reader threads already
	// consumed is read again from the start, as long as no more than the marked limit was read. A
	// failed reset is logged and reading continues from the current position.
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
		// The casts to Buffer on clear and flip call the Buffer methods, which exist on every Java
		// runtime; newer runtimes add CharBuffer overrides with a different return type. flip
		// limits the buffer to the chars read, so toString returns only those.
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
	
	
	// NewMode is passed as written, for example "755" or "u+x", and runs as root with no timeout.
	// The exit code comes from the class-wide RDC holder.
	public int ChmodAsRoot(String File, String NewMode)
	{
		long OTimeOut=ProcessTimeout;
		String exe = BBoxPath+" chmod "+NewMode+" "+File;
		ProcessTimeout=0;
		RunAsRoot(exe,null,RDC);
		ProcessTimeout=OTimeOut;
	    return RDC.ExitCode;
	}
	
	// Removes one trailing "/" unless the path is a single character, then runs chmod 777 as root
	// with a 10 s limit and restores the timeout.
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
	
	// Walks the path one component at a time. "/a/b" splits into "", "a" and "b", so the checks
	// are for "/", "/a" and "/a/b". Each missing directory is created with mkdir and made 0777 as
	// root. The result is whether the full path exists for root afterwards.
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
	
	
	// blockdev --getbsz prints the block size the kernel uses for the device, for example "4096".
	// Any non-zero exit gives an empty string.
	public String DeviceDefaultBlockSize(String Device)
	{
	 String exe = BBoxPath+" blockdev --getbsz "+Device;
	 String Output="";
	 RunAsRoot2(exe, RDC);
	 if (RDC.ExitCode==0) Output = RDC.Output.trim(); else Output = "";
	 return Output;
	}

 // Starts its own su, sends the fdisk line, pauses 400 ms, then types the script and closes stdin
 // so fdisk reaches end of input. It waits up to 30 s for the shell, then stores exit code, stderr
 // and stdout in the class-wide RDC holder. Exit 255 is mapped to 0.
 public RSDosContext FDisk(String DrivePath,String FdiskCommand,int PartNum) {
    int EC=0;
    if (FdiskCommand.contains("%")) FdiskCommand=FdiskCommand.replace("%", String.valueOf(PartNum));
    String exe=BBoxPath+" fdisk -u "+shellQuote(DrivePath);
    BufferedReader inputreader  = null;
    BufferedReader errorreader  = null;
    try {
        Process p = Runtime.getRuntime().exec(sucmd);
        inputreader= new BufferedReader(new InputStreamReader(p.getInputStream()));
        errorreader= new BufferedReader(new InputStreamReader(p.getErrorStream()));
        // The marks let Buffered2String rewind to the start of each stream.
        if (inputreader.markSupported()) inputreader.mark(16383);
        if (errorreader.markSupported()) errorreader.mark(16383);
        DataOutputStream os = new DataOutputStream(p.getOutputStream());
        os.writeBytes(exe+ "\n");
        os.flush();
        try {
            Thread.sleep(400);
            } catch (InterruptedException e) {
            e.printStackTrace();
            }
        os.writeBytes(FdiskCommand);
        os.flush();
        os.writeBytes("\n");
        os.flush();
        os.close();
        // wait at most 30 seconds for fdisk to finish
        long finish = System.currentTimeMillis()+30000;
        // Polls with DoEvents until the shell exits or the 30 s deadline passes.
        while (true) {
            DoEvents();
            if (isAlive(p)==false) break;
            if  (System.currentTimeMillis() >= finish) break;
            }
        EC=p.exitValue();                
        } catch(IOException | IllegalThreadStateException e) {
        e.printStackTrace();
        }
    if (EC==255) EC=0;
    RDC.ExitCode=EC;
    RDC.Error=Buffered2String(errorreader);
    RDC.Output=Buffered2String(inputreader);
    return RDC;
    
      }
  
  // Alternative to FDisk: writes the script to the file fdc in the cache directory and redirects
  // it into fdisk's stdin as root with a 40 s limit, then deletes the file. A failed write returns
  // exit code 1 and an error text without running fdisk.
  public RSDosContext FDiskorg(String DrivePath,String FdiskCommand,int PartNum) {
    String cmd=FdiskCommand;
    if (FdiskCommand.contains("%")) cmd=FdiskCommand.replace("%", String.valueOf(PartNum));
    // the fdisk commands are fed from a temporary file in the cache dir
    String tmpfile=getCacheDir()+"/fdc";
    String exe=BBoxPath+" fdisk -u "+shellQuote(DrivePath)+" <"+shellQuote(tmpfile)+"\n";
    if (StringToFile(cmd,tmpfile)!=0) {
        RDC.ExitCode=1;  RDC.Error="Write Error in Cache location!";  return RDC;}
    ProcessTimeout=40;
    RunAsRoot2(exe,RDC);
    DeleteFile(tmpfile);
    return RDC;
    
      }
   
  // Splits both paths into directory and name for B4A's File.Copy. The source directory comes from
  // PathPart, which needs Src to be an existing file.
  public void FileCopy(String Src,String Dst) throws IOException {
     anywheresoftware.b4a.objects.streams.File.Copy(PathPart(Src),FilePart(Src),new File(Dst).getParent(),FilePart(Dst));
  }
 // Checks without root first, then runs busybox stat as root. The "|| echo can not stat" part
 // turns a failing stat into output, so stdout is checked for "can't stat" or "can not stat". The
 // event target and timeout are detached for the call and restored afterwards.
 public static boolean FileExistRoot(String FilePath){ 
     if (FileExist(FilePath)) return true;
     String exe=BBoxPath+" stat "+shellQuote(FilePath)+" || echo can not stat";
     RSDosContext RDCC=new RSDosContext();
     long opto=ProcessTimeout;
     Object tmpp=_ProcModul ;String pev=_ProcEventName;
     _ProcModul=null;_ProcEventName="";
     ProcessTimeout=0;
     RunAsRoot2(exe,RDCC);
     ProcessTimeout=opto;
     _ProcEventName=pev ;_ProcModul=tmpp;
     // Exit 0 or 255 means the root shell ran, so existence is decided from the output text.
     if (RDCC.ExitCode==0 | RDCC.ExitCode==255){
           if (RDCC.Output.toLowerCase().contains("can't stat") | RDCC.Output.toLowerCase().contains("can not stat") ) { //cant find
               return false;    
             }
         return true;
     } else {
        // A non-zero exit means the root call itself failed. If stderr mentions "connect ui", a
        // toast warns about the su tool and the call is held for about 2.2 s.
        if ( RDCC.Error.contains("connect ui")) 
           {
            ToastMessage("Your Root command is BUGGY!!!\nPlease use a other RootTool!!!\nYour Root Tool have Errors in Code!!!"); Pause(200);
            }
         BA.LogError("ErrorFileExistRoot: "+RDCC.Error+" "+FilePath);
         return false;
     }  
 }
 
public String FilePart(String Path){ 
     return new File(Path).getName();
 } 
 // Finds the mount-table line whose mount point equals PathPart(Path), ignoring case, and returns
 // its third field, the file system type, for example "ext4". An empty mount table or a blank Path
 // returns Path itself, and no match returns an empty string.
 public String FilesystemfromMountPoint(String Path) {
  // look at Mountpoint,if it is in /proc/mounts and return the corresponding filesystem
     String mount=Mount(true);
     if (mount.trim().length()<1) return Path;
     if (Path.trim().length()<1) return Path;
    
     String[] mounte=mount.split("\n");
     String PPath;
     PPath = PathPart(Path);
     for (int t=0;t<mounte.length; t++) {
      String[] mountp=mounte[t].split(" ");
      if ( PPath.equalsIgnoreCase(mountp[1])) {
          return mountp[2];
          }
      }
       return "";
 }
 
 // Returns the first non-empty line of the file containing SearchInLine, or an empty string.
 // Callers pad mount points with spaces, for example " /system ", so that only a whole field
 // matches.
 public String FindArgsLine(String File,String SearchInLine) {
     // look on Line in filename
     String ret="";
     String lines=StringFromFile(File);
     String[] allLines=lines.split("\n");
     for (int t=0; t<allLines.length;t++) {
         if (allLines[t].length()>0) {
             if (allLines[t].contains(SearchInLine)) {
                 ret=allLines[t];
                 break;
             }
         }
     }
     return ret;
   
 }
 // Same search as FindArgsLine, on text already held in memory.
 public String FindArgInString(String Content,String SearchInLine) {
     // look on Line in content
     String ret="";
     String[] allLines=Content.split("\n");
     for (int t=0; t<allLines.length;t++) {
         if (allLines[t].length()>0) {
             if (allLines[t].contains(SearchInLine)) {
                 ret=allLines[t];
                 break;
             }
         }
     }
     return ret;
   
 }

 // Returns a major:minor device number, not a path. For a directory, mountpoint -d gives the
 // number of the file system mounted there; for a device node, -x gives the node's own number, for
 // example "179:1". An empty string means the command failed, for example on a directory that is
 // not a mount point.
 public String getMountpoint(String Path){
    String dev="";
   // mountpoint [-q] [-d | -x] path
   if (IsDirRoot(Path)) {
       // we have a root mount point, ask for the device of the file system
       if  (RunAsRoot(BBoxPath+" mountpoint -d "+shellQuote(Path),null,RDC)==0) {
           dev=RDC.Output.trim();
           }
       } else {
        // ask for the device of the block device
        if  (RunAsRoot(BBoxPath+" mountpoint -x "+shellQuote(Path),null,RDC)==0) {
           dev=RDC.Output.trim();
           }
       }
    return dev;  
      
}

 // Reads /proc/mounts for the line whose second field equals MountPoint exactly and returns its
 // device with links resolved. A line with fewer than four fields, or no match, gives an empty
 // string.
 public String FindDevicefromMountPoint(String MountPoint){
     String mount;
     String[] mountp;
     String s;
     mount=FindArgsLine("/proc/mounts"," "+MountPoint+" ");
     if (mount.trim().length()==0) return "";
     mountp=mount.split(" ");
     if (mountp.length<4)return "";
     if (mountp[1].contentEquals(MountPoint)) {
         s=mountp[0];
         if (s.trim().length()>0) {
             return FSResolveLink(s);
         }
       return "";  
     } else   return "";
 }


  // mountpoint -n prints "device mountpoint" for a mount point, and the device part then replaces
  // Path. In every other case Path comes back unchanged.
  private static String FindDriveFromPath(String Path) {
      try {
        //look for Path in Mountpoints list,then return Drive part
        if   (RunAsRoot(BBoxPath+" mountpoint -n "+shellQuote(Path),null,RDC)==0) {
           Path=RDC.Output.trim().split(" ")[0];
           }
        }  catch (Exception  e){
                
                                  }
       
            return Path;
  }
 // Collects the mount points of a device and everything mounted below them. A mount line counts
 // when its resolved device equals DevicePath or MountPath, contains either path's UUID, or has
 // the same major:minor as either path. Each mount point equal to or below a found one is then
 // added once, and the list is sorted descending, which puts deeper paths before their parents.
 public List FindMountAllItems(String DevicePath,String MountPath) {
      List ret=new List() ;
      ret.Initialize();
      BA.Log("..search rootmountpoint DevicePath"+DevicePath);
      BA.Log("..search rootmountpoint MountPath"+MountPath);
      // When only a device is given, it also stands in for the mount path.
      if (MountPath.trim().length()==0 && DevicePath.trim().length()>0) {
          MountPath=DevicePath;
      }
      String mount=Mount(true);
      String DPUUID=READUUID(DevicePath);
      String MPUUID=READUUID(MountPath);
      String MPDP=getMountpoint(DevicePath);
      String MPMP=getMountpoint(MountPath);
      
      if (mount.trim().length()==0) return ret;
      String[] mounte=mount.split("\n");
      java.util.List<String> tl =new ArrayList<String>();
      for (int t=0;t<mounte.length; t++) {
          String[] mountp=mounte[t].split(" ");
          // Doubled slashes are collapsed once so paths compare as written elsewhere.
          mountp[0]=mountp[0].replace("//", "/");
          mountp[1]=mountp[1].replace("//", "/");
          // Sources that are not paths, such as tmpfs or proc, are skipped.
          if (mountp[0].startsWith("/")==false) continue;
          // getMountpoint runs a root command for each remaining line, so this loop makes one su
          // call per mount.
          String mpcheck=getMountpoint(mountp[0]);
          mountp[0]=FSResolveLink(mountp[0]);
          if (DevicePath.length()>0 && mountp[0].contentEquals(DevicePath)) {
              tl.add(mountp[1]); 
          }  else if (MountPath.length()>0 && mountp[0].contentEquals(MountPath)) {
              tl.add(mountp[1]); 
          } else if (DevicePath.length()>0 && DPUUID.length()>0 && mounte[t].contains(DPUUID)) {
              tl.add(mountp[1]);
          } else if (MountPath.length()>0 && MPUUID.length()>0 && mounte[t].contains(MPUUID)) {
               tl.add(mountp[1]);
          } else if (MPDP.length()>0 && mpcheck.contentEquals(MPDP)) {
                tl.add(mountp[1]);
          } else if (MPMP.length()>0 && mpcheck.contentEquals(MPMP)) {
                tl.add(mountp[1]);
          }
        }
      int e;
      e=tl.size();  
      String[] mountp;
      if (e>0) {
          // The mount lines are scanned in reverse for every found mount point, and IndexOf keeps
          // each path in the list only once.
          for (int ac=0;ac<e;ac++)  { // for every found item
           for (int t=mounte.length-1;t>-1; t--) {
               mountp=mounte[t].split(" ");
               if (mountp[1].startsWith(tl.get(ac)+"/") || mountp[1].equals(tl.get(ac))) {
                 if (ret.IndexOf(mountp[1])==-1)  ret.Add(mountp[1]);
                }  
             }
          }
      }
      ret.Sort(false);
      return ret;
  }
  // Returns the first existing copy of the command in /system/bin, /system/xbin and /sbin.
  // Optionally it then asks which as root with the event target detached. It returns an empty
  // string when nothing is found.
  public String FindSystemCommand(String DOSCommand,boolean CheckWithRoot) {
   String cmds="/system/bin/"+DOSCommand;
   if (FileExist(cmds)) return cmds;
   cmds="/system/xbin/"+DOSCommand;
   if (FileExist(cmds)) return cmds;
   cmds="/sbin/"+DOSCommand;
   if (FileExist(cmds)) return cmds;
   if (CheckWithRoot) { //where is ?
       Object savedModul=_ProcModul ;String savedEvent=_ProcEventName;
       _ProcModul=null;_ProcEventName="";
       if (RunAsRoot2(BBoxPath+" which "+shellQuote(DOSCommand),RDC)==0) {
           _ProcModul=savedModul;_ProcEventName=savedEvent ;  
           if (RDC.Output.trim().length()>0) return RDC.Output.trim();
           }
        _ProcModul=savedModul;_ProcEventName=savedEvent ;  
       }
   return "";    
  } 
 
 // blkid prints one line such as "/dev/block/x: UUID="..." TYPE="ext4"". The first space-separated
 // token starting with TYPE= is returned without quotes. It runs with a 5 s limit and restores the
 // previous timeout.
 public String FormatedFilesystem(String PartitionPath) {
     long oldTimeout=ProcessTimeout;  //make this a fast process
     BA.Log("FormatedFFS FOR"+PartitionPath);
    String exe=BBoxPath+" blkid "+shellQuote(PartitionPath);
    ProcessTimeout=5;
    int ec=RunAsRoot(exe,null,RDC);
    ProcessTimeout=oldTimeout;
    if (ec!=0) return "";
    if (RDC.Output.trim().length()<1) return "";
    String[] tp=RDC.Output.split(" ");
    for (int t=0; t<tp.length;t++)  {
      if (tp[t].startsWith("TYPE=")) {
        tp[t]=tp[t].replace("TYPE=","");
        tp[t]=tp[t].replace(chr$(34),"");// "
        return tp[t];
        }
      }
    return "";
    }
// With New set, blkid runs and its raw output is stored in old_formatcache. Later calls with New
// false reuse that stored text instead of running blkid. The line is chosen by a case-insensitive
// prefix match on PartitionPath, and an empty result is not cached.
public String FormatedFilesystemCache(String PartitionPath,boolean New) {
     BA.Log("FormatedFFsCache"+PartitionPath);
     String exe=BBoxPath+" blkid "+shellQuote(PartitionPath);
     long oldTimeout=ProcessTimeout;
     if (New) {
         old_formatcache="";
         ProcessTimeout=5;
         if (RunAsRoot2(exe,RDC)!=0) {ProcessTimeout=oldTimeout;return "";}
         ProcessTimeout=oldTimeout;
         if (RDC.Output.trim().length()<1) return "";
         old_formatcache=RDC.Output;
         }
     String[] tl;
     String[] tp;
     tl=old_formatcache.split("\n");
     
     for (int l=0; l<tl.length;l++) {
         if (tl[l].toLowerCase().startsWith(PartitionPath.toLowerCase())) {
             tp=tl[l].split(" ");
             for (int t=0; t<tp.length;t++)  {
                 if (tp[t].startsWith("TYPE=")) {
                     tp[t]=tp[t].replace("TYPE=","");
                     tp[t]=tp[t].replace(chr$(34),"");// "
                     return tp[t];
                 }
             }
         }
     }
     return ""; 
    }
 // Picks the blkid line that starts with PartitionPath, ignoring case, and returns the first token
 // containing UUID= with that text and the quotes removed. It returns an empty string when blkid
 // fails or prints nothing.
 public String READUUID(String PartitionPath) {
   //busybox blkid /dev/block/vold/179:10
   // /dev/block/vold/179:10: SEC_TYPE="msdos" LABEL="ARSIN" UUID="C99C-1123" TYPE="vfat"
     String exe=BBoxPath+" blkid "+shellQuote(PartitionPath);
     long oldTimeout=ProcessTimeout;
     ProcessTimeout=5;
     if (RunAsRoot2(exe,RDC)!=0) {ProcessTimeout=oldTimeout;return "";}
     ProcessTimeout=oldTimeout;
     if (RDC.Output.trim().length()<1) return "";
     String[] tl;
     String[] tp;
     tl=RDC.Output.split("\n");
     
     for (int l=0; l<tl.length;l++) {
       if (tl[l].toLowerCase().startsWith(PartitionPath.toLowerCase())) {
        tp=tl[l].split(" ");
        for (int t=0; t<tp.length;t++)  {
          if (tp[t].contains("UUID=")) {
            tp[t]=tp[t].replace("UUID=","");
            tp[t]=tp[t].replace(chr$(34),"");
            return tp[t];
          }
        }
       }
     }
     return ""; 
   }
  // Treats a path as a link when its canonical form differs from it, ignoring case. A relative
  // path, or one containing "." , ".." or a doubled slash such as "/a//b", therefore also counts.
  // An IOException gives false.
  public boolean FSIsLink(String Path) {
      boolean ret;
      try { 
          ret= new File(Path).getCanonicalPath().equalsIgnoreCase(Path)==false;    
        } catch (IOException e) {
            e.printStackTrace();ret=false;
        } 
      return ret;
 }

  // First runs fdisk -l with 512-byte sectors and takes words 3 and 4 of the whole output, the
  // size and unit from the "Disk" header. For example, "Disk /dev/block/x: 7948 MB, ..." gives
  // "7948 MB". On failure it reads the sector count from sysfs and formats count × 512 bytes.
  // Commas become dots in the result.
  public String FSSize(String DevBlockLink) {
      //return the FS size
      String out="";
      boolean haserror;
      RSDosContext RDC=new RSDosContext();
      try {
          if (RunAsRoot2(BBoxPath+" fdisk -l -b512 "+shellQuote(DevBlockLink),RDC)==0){
              out=RDC.Output;
             out =CUT(out," ",3,4);
            } 
            if  (out.endsWith(","))  out =out.substring(0,out.length()-1) ;  
              // haserror starts as true only for exit codes other than 0 and 255, and any stderr
              // text or the invalid-table message also sets it.
              haserror= RDC.ExitCode!=0;
              haserror&=RDC.ExitCode!=255;
              haserror|=RDC.Error.trim().length()>0;
              haserror|=RDC.Output.contains("doesn't contain a valid partition");
            if (haserror) {
                    // fall back to the sector count in sysfs
                    RunAsRoot2(BBoxPath+" mountpoint -x "+shellQuote(DevBlockLink),RDC);
                    // mountpoint -x gives the node's major:minor, which names its /sys/dev/block
                    // directory. The size file there counts 512-byte sectors.
                    if ( RDC.ExitCode==0 && RDC.Output.contains(":")) {
                    out="";
                    out=StringFromFile("/sys/dev/block/"+RDC.Output.trim()+"/size");
                    if ( RDC.ExitCode==0 && out.trim().length()>0) out=SysInfo.SizeToHumanReadable(Long.parseLong(out)*512);
                    }
                } 
      } catch (Exception e) {
              BA.LogError("FSSize Error");
                }
      
      log("FSSize:"+out);     
      return BA.ObjectToString(out.replace(",","."));
      
 }

  public String getAppAPKPath() {
      return BA.applicationContext.getPackageCodePath().toString();
  }
  public String getAppDataDir(){
        return BA.applicationContext.getFilesDir().getPath();
  }
  // Returns the parent of the files directory, which is the app's private data directory.
  public String getAppDir(){
        return BA.applicationContext.getFilesDir().getParent().toString();
  }
  // Scans /proc/partitions, skipping the header line, for the line whose name column equals the
  // file name of PartPath, and returns "major:minor". No match gives an empty string.
  public String getDevInfofromPartPath(String PartPath) {
      //eg /dev/block/mmcblk0p14 ==> return major:minor
      String out="";
      String DevName;
      String ppaths="";
      String[] plines;
      int t;
      String  Drive=FilePart(PartPath);
      ppaths=StringFromFile("/proc/partitions");
      plines=ppaths.split("\n");
      if (plines.length<2) return "";
      String[] cols;
      for (t=1; t<plines.length;t++){
              //pline[0] has the Header
              //Ledit out doulbe spaces
              plines[t]=plines[t].replace("        "," " );
              plines[t]=plines[t].replace("       "," " );
              plines[t]=plines[t].replace("      "," " );
              plines[t]=plines[t].replace("     "," " );
              plines[t]=plines[t].replace("    "," " );
              plines[t]=plines[t].replace("   "," " );
              plines[t]=plines[t].replace("  "," " );
              plines[t]=plines[t].replace(" "," " );
              plines[t]=plines[t].trim();
              cols=plines[t].split(" ");
              if (cols.length>3) {
                  if (cols[3].equals(Drive)) {
                      DevName=cols[0]+":"+cols[1]; 
                      return DevName;
                  }
              }         
      }
    return out;   
  }
  // DrivePath is a /sys/dev/block entry, and its uevent DEVNAME= value is returned, for example
  // "mmcblk0p1". Without one, the entry's last path part is matched as major:minor against
  // /proc/partitions to get the name.
  public String getDevNamefromPartinfo(String DrivePath,boolean Root) {
      // get the device name from uevent, else look up major:minor in /proc/partitions
      String Drive=FilePart(DrivePath);
      String tmp= ParseStringFromFile(DrivePath+"/uevent","DEVNAME=",Root).replace("\n","");
      String DevName=tmp;
      if (DevName.trim().length()==0) {  
      String ppaths=StringFromFile("/proc/partitions");

      String[] plines=ppaths.split("\n");
      String[] cols ;
      for (int t=1; t<plines.length;t++){
              //pline[0] has the Header
              //Ledit out doulbe spaces
              plines[t]=plines[t].replace("        "," " );
              plines[t]=plines[t].replace("       "," " );
              plines[t]=plines[t].replace("      "," " );
              plines[t]=plines[t].replace("     "," " );
              plines[t]=plines[t].replace("    "," " );
              plines[t]=plines[t].replace("   "," " );
              plines[t]=plines[t].replace("  "," " );
              plines[t]=plines[t].replace(" "," " );
              plines[t]=plines[t].trim();
              cols=plines[t].split(" ");
              if (cols.length>3) {
                  if ((cols[0]+":"+cols[1]).equals(Drive)) return cols[3];
              }         
      }
      return DevName;
      } // end if 
      return DevName;
  }
// Returns the read-ahead size in KB from /sys/dev/block/<major:minor>/queue/read_ahead_kb, or 0. A
// mount point is first turned into its device. A major:minor value is turned into a device name,
// and the partition suffix is stripped so the whole disk's setting is read. The name is then
// looked up in /proc/partitions to get its major:minor.
public int getFSCache(String filesystem) {
   int CacheSize=0;
    if (filesystem.trim().length()<1) return 0;
    
    String dev="";
    filesystem=FindDriveFromPath(filesystem);
    String PartName=filesystem;
    boolean found=false;
    if (PartName.contains(":")) { //it can also be on the sdcard
      PartName=getDevNamefromPartinfo(PartName,true);
      if (PartName.trim().length()<1) return 0;
      PartName=getPhysicalDevice(PartName);
      }
    if (PartName.contains(":")==false) {
     //only get a name
     PartName=getPhysicalDevice(PartName);
     if (FSIsLink(PartName)) PartName=FSResolveLink(PartName);
    // The device directory prefixes are removed so the bare name can match the last column of
    // /proc/partitions.
    PartName=PartName.replace("/sys/dev/block/vold/","");
    PartName=PartName.replace("/dev/block/vold/","");
    PartName=PartName.replace("/sys/dev/block/","");
    PartName=PartName.replace("/dev/block/","");
    String txt=getStringData("/proc/partitions",false);
    if (txt.trim().length()<1) return 0;
    String[] Lines=txt.split("\n");
    if (Lines.length<2) return 0;
    String[] Items=null;
    for (int t=1;t<Lines.length; t++) {
      Lines[t]=Lines[t].trim();
      //major minor  #blocks  name
      //179        0  124280832 mmcblk0
      Lines[t]=Lines[t].replace("       "," ");
      Lines[t]=Lines[t].replace("      "," ");
      Lines[t]=Lines[t].replace("     "," ");
      Lines[t]=Lines[t].replace("    "," ");
      Lines[t]=Lines[t].replace("   "," ");
      Lines[t]=Lines[t].replace("  "," ");
      Items=Lines[t].split(" ");
      if (FSResolveLink(Items[Items.length-1]).contains(PartName)) {found=true;break;}
      }    
    if (found)  dev=Items[0]+":"+Items[1];
    } else {
      dev=PartName;
      found=true;
    }
    if (found) {
       dev=dev.replace("/sys/dev/block/vold/","");
       dev=dev.replace("/dev/block/vold/","");
       dev=dev.replace("/sys/dev/block/","");
       dev=dev.replace("/dev/block/","");
       // The read-ahead file is read with the root fallback. A non-numeric value throws
       // NumberFormatException out of this method.
       dev="/sys/dev/block/"+dev+"/queue/read_ahead_kb";
      String tmps=getStringData(dev,true);
      if (tmps.trim().length()>0) CacheSize=Integer.parseInt(tmps);
       BA.Log("GetCache dev: "+dev+":"+CacheSize);
    } else {
      BA.LogError ("getFSCache "+PartName+" not found");
    } 
    return CacheSize;
}



  // Runs BBoxPath with no arguments and looks for the banner text of the bundled BusyBox in its
  // output, the same test PrepareBusyBox applies.
  public boolean getHasBusyBox(){  //there are BBoxPath set!
    Run(BBoxPath,null,RDC);
    return (RDC.Output.toLowerCase().contains("alex sample"));
  }
  // Runs toolbox with no arguments and checks its output for the "Toolbox!" banner.
  public boolean getHasToolbox(){  //there are BBoxPath set!
    Run("toolbox",null,RDC);
    return (RDC.Output.contains("Toolbox!"));
  }
  public Object getObject() {
	return this;  
  }
  // Checks the suffixes "p1" through "p254" at the end of the name and removes the first one
  // found. For example, "mmcblk0p1" gives "mmcblk0", while a name like "sda1" contains no "p"
  // suffix and stays unchanged.
  public String getPhysicalDevice(String Path){
     // strip the partition suffix, e.g. mmcblk0p1 ==> mmcblk0
     String PP=Path;
     for (int t=1;t<255;t++){
         if (PP.endsWith("p"+t)) {
             PP=PP.replace("p"+t,"");
             break;
              }
     }
     return PP;
 }

// Reads InfoPath through StringFromFile, which may already use root. When root is requested and
// the text is empty, it starts a new su, sends busybox cat, closes stdin so the shell runs the
// line and exits, waits, and returns the trimmed output. Any exception gives an empty string.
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
	os.close();
	// Polls every 10 ms until the shell exits or the thread is interrupted. There is no time
	// limit.
	while (isAlive(p) && (!Thread.currentThread().isInterrupted())) {
		Sleep(10);
	}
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



	
// Despite the name, this returns true when the Double has no fractional part: 3.0 gives true and
// 3.5 gives false. An argument that is not a Double throws ClassCastException.
public boolean IsODD(Object Var) {
	double d = (Double)Var;
	double ret=Math.floor(d);
	return d==ret;
}







// Resolves links, strips the device directory prefixes and finds the name in /proc/partitions to
// get major:minor. It returns true only if that device's sysfs uevent contains "=partition", as in
// DEVTYPE=partition. A whole disk gives false.
public boolean IsPartition(String Path, Boolean useroot) {
	if (FSIsLink(Path)) {
		Path = FSResolveLink(Path);
	}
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
		if (FSResolveLink(Items[Items.length-1]).contains(Path)) {
			found=true;
			break;
		}
	}
	if (!found) {
		return false;
	}
	String dev = Items[0]+":"+Items[1];
	String uevent = getStringData("/sys/dev/block/"+dev+"/uevent", useroot);
	if (uevent.trim().length()<1) {
		return false;
	}
	if (uevent.toLowerCase().contains("=partition")) {
		return true;
	}
	return false;
}
	
	
// Returns true when blkid, run as root with a 5 s limit, succeeds and prints a line for
// "PartitionPath:". blkid lists only devices whose content it recognizes.
public boolean IsPartitionFormated(String PartitionPath) {
		long oldTimeout = RSDos.ProcessTimeout;
		BA.Log("IsFormated ?? "+PartitionPath );
		String exe = BBoxPath+" blkid " + shellQuote(PartitionPath);
		RSDos.ProcessTimeout = 5;
		if (RunAsRoot2(exe,RDC)==0) {
			RSDos.ProcessTimeout = oldTimeout;
			if (RDC.Output.contains(PartitionPath+":")) { 
				return true;
			}
		} else {
			RSDos.ProcessTimeout = oldTimeout;
		}
		return false;		
}
// Sends SIGKILL to every PID that pidof, run in a nested su 0, reports for Task. It runs in the
// background with no timeout and no result holder, and the event name is cleared first.
public void KillAll(String Task) {
	ProcessTimeout = 0;
	 _ProcEventName = "";
	 String exe = BBoxPath+" kill -9 $(su 0 "+BBoxPath+" pidof "+shellQuote(Task)+") &";
	 BA.LogError(exe);
RunAsRoot2(exe, null);	 
}
// Returns the mount points from /proc/mounts that start with RootMountPoint but do not end with
// it, for example "/mnt/a" for "/mnt". The array grows by one through ReDim for each match.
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
		if (mountp[1].startsWith(RootMountPoint) && !mountp[1].endsWith(RootMountPoint))
		{
			          ret =ReDim(ret,ret.length+1);
			        ret[ret.length-1] = mountp[1];
			
			}
	
		
	}
	return ret;
}
 // Returns the Linux user ID of the app, not a group ID.
 public int myGID() {
	return android.os.Process.myUid();
} 
public int myPID() {
	return android.os.Process.myPid();
} 

// Reads /proc/<PID>/oom_score. An unreadable file leaves v empty, and parseInt then throws
// NumberFormatException.
public int OOM_GET_SCORE(int PID) {
	String s = "/proc/"+PID;
	String v="";
	try {
		v = anywheresoftware.b4a.objects.streams.File.ReadString(s, "oom_score");
	} catch (IOException e) {
	}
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
// Writes the value as root without a timeout change. oom_score_adj accepts -1000 to 1000, and
// lower values make the kernel less likely to kill the process.
public void OOM_SET_SCORE_ADJ(int PID, int NEWVAL) {
	String Path = "echo "+NEWVAL+" >/proc/"+PID+"/oom_score_adj";
	BA.Log(Path);
	RunAsRoot2(Path,RDC);
}
// Returns the text after the first SearchValue up to the end of that line, untrimmed. For example,
// "DEVNAME=sda\n" with "DEVNAME=" gives "sda". No match or empty data gives an empty string.
public String ParseStringfromData( String Data, String SearchValue) {
	int start;
	int end = Data.length();
	if (end<1) {
		return "";
	}
	start = Data.indexOf(SearchValue);
	if (start<0) {
		return "";
	}
	start += SearchValue.length();
	int lineEnd = Data.indexOf("\n", start);
	if (lineEnd>-1) {
		end=lineEnd;
	}
	return Data.substring(start, end);	
}
// Reads the file with optional root through getStringData and then applies ParseStringfromData.
public String ParseStringFromFile(String FileName, String SearchValue,boolean useRoot) {
	String data = getStringData(FileName,useRoot);
	if (data.length()<1) {
		return "";
	}
	return ParseStringfromData(data, SearchValue);
}

	// Returns the first blkid token containing LABEL=, with LABEL= and the quotes removed. It runs
	// with a 5 s limit and restores the timeout on both paths.
	public String PartitonLabel(String PartitionPath) {
	BA.Log("PARTLABEL FOR"+PartitionPath);
		String exe = BBoxPath+" blkid " + shellQuote(PartitionPath);
		long oldTimeout = RSDos.ProcessTimeout;
		RSDos.ProcessTimeout = 5;
		if (RunAsRoot2(exe,RDC)!=0) {
			RSDos.ProcessTimeout = oldTimeout;
			return "";
		} else {
			RSDos.ProcessTimeout = oldTimeout;
			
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


	// Copies the architecture-specific BusyBox asset to busybox.rsft in the cache directory, runs
	// it once and keeps it only if the output carries the expected banner. Otherwise it deletes
	// the copy, restores the bare default path and shows a toast. A failed copy sets
	// NOBUSYBOXFOUND and leaves BBoxPath unchanged. The event target is detached while this runs.
	private static String PrepareBusyBox() { 
if (NOBUSYBOXFOUND) {
	return "";
}
 Object OMod = _ProcModul;
 String OEvent = _ProcEventName;
    _ProcModul = null;
    _ProcEventName = "";
     SysInfo inf = new SysInfo();
     BA.LogError("Found ARCH :: "+ inf.getARCH());
   if (PrepareCommandtoCache(inf.getARCH()+"_busybox.rsft.png", "busybox.rsft")==0) {
 
       String dir_dest = BA.applicationContext.getCacheDir().getAbsolutePath();
       if (!dir_dest.endsWith("/")) {
    		   dir_dest = dir_dest + "/busybox.rsft";   
       }
       else {
   	   dir_dest = dir_dest + "busybox.rsft";
       }
        
       _CacheBBPath = dir_dest;
       BBoxPath = dir_dest;
       RSDosContext RDC = new RSDosContext();
       // RunFast with a timeout of 0 waits until the binary exits.
       RunFast(BBoxPath,RDC,0);
       
          // the bundled busybox identifies itself by its maker's name in its output
          if (!RDC.Output.toLowerCase().contains("alex sample")) {
           	BA.Log("Command not usable\n"+BBoxPath);
 PrepareCleanUpAssetsCommand(BBoxPath);
                 _CacheBBPath = "";
                 BBoxPath ="busybox.rsft";
       
         ToastMessage("Command not usable\n"+BBoxPath+"\nHave you enough Space on "+BA.applicationContext.getCacheDir().getAbsolutePath() + "?");
         } else {
         	BA.Log("Busybox works");
         	BA.Log(BBoxPath);
         }
     }
     else
     {
           BA.Log("Error Prepare");
          NOBUSYBOXFOUND = true; 
     }
 
  _ProcModul = OMod;
  _ProcEventName = OEvent;
   
return BBoxPath; 
} 
// Sets the target for the streamed output of the next Run, RunAsRoot or RunTunnel call. A null BA,
// a missing sub or a null module clears the target instead. RunAsRoot and RunTunnel warn when the
// sub name has no "_".
public static void ProcessSetEventName(BA bpa, Object Modul, String EventName) {
	if (bpa==null) {
		_ProcModul=null;  _ProcEventName=""; _Procmine=null;
		return;
}    
if (!bpa.subExists(EventName) || Modul==null) {
	_ProcModul=null;  _ProcEventName=""; _Procmine=null; 
}  
else 		{
	_ProcModul=Modul;   _ProcEventName=EventName;	_Procmine=bpa;
		} 
	    
} 
  
// Looks for Value, then for its lowercase form, in the file. A missing file, or blank content,
// gives an empty string.
public static String PStringValFromFile(String FilePath, String Value) {
		if (!new File(FilePath).exists()) {
			return "";
		}
String
	cont = getStringData(FilePath,false);
if (cont.trim().length()<=0) {
	return "";
}
String ret = ParseStringValue(cont,Value);
if (ret.trim().length()<=0) {
	ret = ParseStringValue(cont,Value.toLowerCase());
}
return ret;
	}




// Starts sync in the background, then asks root for reboot and, if that call returns, for shutdown
// -r.
public void Reboot() {
	      Run("sync&", null, null);
         BA.LogError("ByeBye");
         RunAsRoot2("reboot",null);
         RunAsRoot2("shutdown -r",null);
}

// Asks for a boot into the bootloader twice: through the root runner, then through Run with "su
// 0".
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


// Returns a new array of newSize holding as many leading elements as fit, with new slots left
// null. Shrinking drops the tail, so ["a","b","c"] resized to 2 gives ["a","b"].
public String[] ReDim(String[] Old, int newSize) {
	String[] resized = new String[newSize];
	if (newSize > Old .length) {
		for (int t = 0; t< Old.length; t++ ) {
			resized[t]=Old[t];
		}
	return resized;
	}
for (int t = 0; t< newSize; t++ ) {
	resized[t]=Old[t];
	}
return resized;
}

// Strips one trailing "/" and finds the mount line in /proc/mounts. If its options already start
// with "ro,", it returns true without running anything. Otherwise it remounts read-only as root,
// with device and mount point quoted, and exit 0 or 255 counts as success.
public boolean RemountRO(String MountPoint) {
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
if (RDC.ExitCode ==255){
	return true;
} 
	return false;
}



 // Unmounts the mount point and mounts the same device again read-write, with umask=022, uid and
 // gid 1000 and the original type. It then chmods the mount point 777 as root, and if the app
 // still cannot write there, RemountRW is tried.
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
	return RemountRW(MountPoint);
}
}

 
 // Gets the current mount line from busybox mount run as root, then tries up to 20 remount
 // commands in order until the fresh /proc/mounts output shows "rw," options for the mount point.
 // Variants 0-4 and 10-14 use BusyBox, 5-9 and 15-19 the system mount, and the second ten use the
 // device with links resolved.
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
 // The options are checked before each attempt, so a mount that is already writable returns true
 // without running anything. The first check uses the line found above.
 if (mountp[3].trim().toLowerCase().equals("rw") || mountp[3].toLowerCase().startsWith("rw,") || mountp[3].toLowerCase().startsWith("(rw)") ) {
	return true;
}
ProcessTimeout  = 0;
RunAsRoot2(mountexe,RDC);
ProcessTimeout  = OTimeOut;
// Each variant ends with && cat /proc/mounts, so a failing remount prints nothing and the next
// variant is tried.
String mount1 = FindArgInString(RDC.Output," "+MountPoint+" ");
if (mount1.trim().length()<=0) {
continue;
}
mountp = mount1.split(" ");	
 if (mountp.length<4) {
	return false;
} 
// On success the mount point is also made 0777 as root.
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


// Returns true at once if the app can already write there. Otherwise it remounts the device
// read-write with busybox mount -w and chmods the mount point 777. If it is still not writable,
// RemountRW is the last attempt.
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

// Runs rm -R in a new su or sh, closes stdin, and polls every 10 ms until the shell exits. It then
// reports whether the path is gone, checked as root when useroot is set.
public boolean RemoveDirRecursive(String Path, boolean useroot) {
	 
	 // The quoted path is removed with all it holds, with or without a trailing "/".
	 String Exe = "rm -R "+shellQuote(Path);	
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
if (!FileExistRoot(Path)) {
	return true;
	  }
	return false; 
}
    
	// Runs cmd and its args as one line in a new sh. With an event target, two low-priority
	// threads stream stdout and stderr to it while the command runs. It waits up to ProcessTimeout
	// seconds, destroying the shell on timeout, or until sh exits when the timeout is 0. It then
	// fills DC and clears the event target. It returns the shell's exit code, -1 when that is
	// unavailable or the run was broken, or -999 when an exception mentions permission denied.
	public static int Run(String cmd, String[] args,RSDosContext DC) {
		BBoxAlive();
		
		if (_ProcModul != null && _ProcEventName.trim().length() >= 1) {
			if (_ProcModul != null && _ProcEventName.trim().length() > 0 && ProcessTimeout == 0) {
				BA.LogError("RUN: Du hast ein Timeout von 0 da wird es keine Ausgabe zu "
						+ _ProcEventName + " geben!!!");
				BA.Log(new StringBuilder("RUN CMD:").append(cmd).toString());
			}
			else{
				if (ProcessTimeout==0){
						BA.Log("RUN: Warning!!! ProcTimeout is 0");
						BA.Log(new StringBuilder("RUN CMD:").append(cmd).toString());
				}	
			}
		}
		// Resets the tracked process and the finished-reader count for this command.
		ProcessPtr = null;
		eventc = 0;
		
		try {
			
			if (DC!=null){
				DC.Error="";
				DC.Output="";
				DC.ExitCode=-1;
			}
			//UNIX SH !!!
			final Process p = Runtime.getRuntime().exec("sh");
			
			final BufferedReader inputreader = new BufferedReader(
					new InputStreamReader(p.getInputStream()));
			final BufferedReader errorreader = new BufferedReader(
					new InputStreamReader(p.getErrorStream()));
			
			
			// The marks let Buffered2String rewind later and read the output from the start.
			if (inputreader.markSupported()){inputreader.mark(16383);}
			if (errorreader.markSupported()){errorreader.mark(16383);}
			
			ProcessPtr = p;
	 
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
			String n=" ";
			//Write Command to Systemshell
			os.writeBytes(cmd);			
			
			// A command ending in a newline is flushed first, and the args then follow on the next
			// line without a leading space.
			if (cmd.endsWith("\n")==true){n="";os.flush();}
			if (args != null) {
				for (String tmpCmd : args) {
					os.writeBytes(n + tmpCmd);
					n = " ";
				}
				os.flush();
			}
			os.flush();
			_breaker = 0;
			Thread RS;
			
			//ZeichenFang Thread
			if (_ProcModul != null && _ProcEventName.trim().length() > 0) {
				
				// stdout reader: reads one char at a time, drops CR, applies backspace, and sends
				// the collected text on LF, "%" (char 37), NUL, CR or after 80 chars since the
				// last send. The text is cleared only on CR or overflow, so each event repeats
				// everything since the last CR; "a\nb\n" sends "a\n" and then "a\nb\n".
				RS = new Thread() {
					@Override
					public void run() {
						try {
							
							String thisLine = "";
							char c;
							int l = 0; //Puffer Länge
							
							int value = 0;
							
							while (true) {
								
								value = inputreader.read();								
								if (value == -1) {									
									if (l > 0) {
										try {
											if (_ProcModul != null
													&& _ProcEventName.length() != 0)
												Common.CallSubDelayed3(_Procmine, _ProcModul,
														_ProcEventName, thisLine,
														"");
											
										} catch (Exception ex) {
										} // Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
										DoEvents();
									}									
									break;
								}
								l = l + 1;
								c = (char) value;
								
								if ((value != 8) & (value != 13)) {//Backspace & CR
									thisLine += c;
								}
								if ((value == 8) && (thisLine.length() > 0)) {
									thisLine = thisLine.substring(0,thisLine.length() - 1);
								}
								
								if ((value == 10) | (value == 37) | (l > 79)| (value == 13) | ( value == 0) ) {// LF,Prozent oder Vollide Puffer
									try {
										if (_ProcModul != null	&& _ProcEventName.length() != 0)	
											Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,thisLine,"");
									} catch (Exception ex) {
											// Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
									}
									l=0;
									Thread.sleep(2);
								}

								boolean tooLong=false;
								// Past 16383 chars the text is cut to the 1600 chars at positions
								// 14783 to 16382, and the mark moves to the current position.
								if (thisLine.length()> 16383){
									tooLong=true;
								}
									if (tooLong) {
										if (inputreader.markSupported()){inputreader.mark(0);}
										thisLine=thisLine.substring(14783,16383);
										
									} else if ((value == 13)){	
										thisLine="";
									}								
								
							}
						}
					

						catch (Exception eek) {

						}
						
						// Each reader thread adds 1 to eventc when its stream ends. Run waits
						// until the count exceeds 1.
						eventc = eventc + 1;
						Thread.currentThread().interrupt();
					}
				};
				// Low priority keeps the readers behind the waiting thread.
				RS.setPriority(Thread.MIN_PRIORITY);
				RS.start();
				
				//ErrorFangThready
				RS = new Thread() {
					@Override
					public void run() {
						
						try {
							String thisLine = "";
							char c;
							int l = 0;							
							int value = 0;

							while (true) {								
								value = errorreader.read();								
								if (value == -1) {									
									if (l > 0) {
										try {
											if (_ProcModul != null
													&& _ProcEventName.length() != 0)
												Common.CallSubDelayed3(_Procmine,_ProcModul,_ProcEventName,"",thisLine);
											} catch (Exception ex) {
										} // Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
										DoEvents();
									}
									break;
								}
								
								l = l + 1;
								c = (char) value;
								if ((value != 8) & (value != 13)) {//Backspace & CR
									thisLine += c;
								}
								if ((value == 8) && (thisLine.length() > 0)) {
									thisLine = thisLine.substring(0,thisLine.length() - 1);
								}
								if ((value == 10) | (value == 37) |(value == 8) | (l > 79)| (value == 13) |( value == 0)) {// LF,Prozent oder Vollide Puffer
									try {
										if (_ProcModul != null	&& _ProcEventName.length() != 0)	
											Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,"",thisLine);
										 
									} catch (Exception ex) {
											// Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
									}
									l=0;
									Thread.sleep(3);
								}

								boolean tooLong=false;
								if (thisLine.length()> 16383){
									tooLong=true;
								}
									if (tooLong) {
										if (errorreader.markSupported()){errorreader.mark(0);}
										thisLine=thisLine.substring(14783,16383);								
									} else if ((value == 13)){	
										thisLine="";
									}								
								
							}
								
						}
						catch (Exception eek) {
						}
						
						eventc = eventc + 1;						
						Thread.currentThread().interrupt();
					}					
				};
				RS.setPriority(Thread.MIN_PRIORITY);
				RS.start();
			}

			// Closing stdin lets sh run the line and then exit at end of input.
			os.close();//Terminal Entmoden
			
			//Eine Minute	: 60
			//10 Minuten	: 60*10
			//1 Stunde		: 60*60
			
			if (ProcessTimeout >= 1) {				
				long now=System.currentTimeMillis();
				// ProcessTimeout is in seconds, so 15 puts the deadline 15,000 ms from now.
				long finish=now+ProcessTimeout*1000;
				
				do {
					
					if (_ProcModul != null	&& _ProcEventName.trim().length() > 0)
						DoEvents(); 
					else{
						Thread.sleep(1);
					}
					
				}
				while ( (isAlive(p)==true) && (Thread.interrupted() == false) && (System.currentTimeMillis()<finish) &&(_breaker == 0));
				
				// If the shell is still running after the loop and no break was requested, the
				// timeout expired and the shell is destroyed.
				if (isAlive(p) == true && _breaker == 0) {
					
					if (p != null) {
						if (args != null && args.length > 0) {
							BA.Log(new StringBuilder("Timeout").append(cmd).append(":")
									.append(args[0]).toString());
						} else {
							BA.Log(new StringBuilder("Timeout").append(cmd).append(":")
									.append((String) null).toString());
						}
						try {
							p.destroy();
						} catch (Exception e) {
						}
					}
				}
				ProcessPtr = null;
			} else {
				// With no timeout, the loop polls every 10 ms until sh exits, the thread is
				// interrupted or a break is requested.
				while (((isAlive(p)==true)) && (Thread.interrupted() == false)&& (_breaker == 0)){
					Thread.sleep(10);
				}
			}
			
			int RetCode=0;
			try {
				RetCode=p.exitValue();
				} catch (Exception ers) {				
				RetCode=getERROR_EXEC(); 
			}			
			
			// A break requested by RunOrRunAsKill reports ERROR_EXEC and leaves DC with the values
			// set at the start.
			if (_breaker == 1) {
				RetCode=getERROR_EXEC();
			} else {
								
				// Marks the command finished. With an event target, it waits up to about 2 s for
				// both reader threads to finish before collecting the output.
				_breaker = 1;

				if (_ProcEventName.trim().length() > 0 && _ProcModul != null) {
					for (int t = 0; t < 2000; t++) {
						Thread.sleep(1);
						if (eventc > 1) {
							break;
						}
					}
				}
				// ------Finale Werte Freigeben 
				if (DC!=null){
					// Buffered2String rewinds each reader to its mark, so the final output also
					// includes text the event threads already passed on, within the mark limit.
					DC.Output=Buffered2String(inputreader).trim();
					DC.Error=Buffered2String(errorreader).trim();
					DC.ExitCode=RetCode;					
				}
				_ProcModul = null;
				_ProcEventName = "";				
			}
			
	return RetCode;
		} catch (Exception E) {
			String lastError = "";
			
			if (DC!=null) {
				DC.Error="";
			}
			if (DC!=null && E!=null){
				if (E.getMessage()!=null) {
					DC.Error += E.getMessage();}				
				if (E.getCause()!=null) {
					DC.Error += E.getCause().toString();}
				DC.ExitCode = getERROR_EXEC();
			}
			
			if (args != null) {
				if (args.length > 0)
					lastError = new StringBuilder("At command ").append(cmd)
							.append("  ").append(args[0]).toString();
				else
					lastError = new StringBuilder("At command ").append(cmd)
							.toString();
			} else {
				lastError = new StringBuilder("At command ").append(cmd).toString();
			}
			
			BA.Log(lastError);
			
			_ProcEventName="";
			_ProcModul=null;
			_breaker=1;
			// An exec failure whose text mentions permission denied is reported as ERROR_NOROOT
			// (-999). Every other failure gives ERROR_EXEC.
			if (DC!=null && DC.Error.toLowerCase().contains("permission denied")==true){
				DC.ExitCode=getERROR_NOROOT();
				return getERROR_NOROOT();
			}
			else{			
				return getERROR_EXEC();
			}
		}
		
	}
	
	// Uses the persistent tunnel when m_tp exists and no tunnel command is running. Otherwise it
	// starts a fresh su and streams, waits and collects exactly like Run. On timeout it destroys
	// every tracked process through RunOrRunAsKill. An exception mentioning "not allowed to su" or
	// a broken pipe marks the device as not rooted.
	public static int RunAsRoot(String cmd,String[] args,RSDosContext DC){
		
		// Offener Root-Tunnel: Befehlszeile zusammensetzen und durchreichen
		if ((m_tp!=null) && (_turun==false)){
			// The tunnel receives cmd and the args joined by single spaces, so RunAsRoot2's split
			// line reaches the shell unchanged.
			String CommonCmd=cmd;
		
			if (args!=null){
				for (String mye:args){					
					CommonCmd+=" "+mye;
				}
			}
			return RunTunnel(CommonCmd, DC,false);
		}
		
        // Without a tunnel, BusyBox is prepared first if needed.
        BBoxAlive();
        
        if (_ProcModul != null && _ProcEventName.trim().length() >= 1) {
          if (_ProcModul != null && _ProcEventName.trim().length() > 0 && ProcessTimeout == 0 && LogRootCommands==true) {
        	BA.LogError("RUNASROOT: Du hast ein Timeout von 0 da wird es keine Ausgabe zu "	+ _ProcEventName + " geben!!!");
        	BA.Log(new StringBuilder("RUNAsROOT CMD:").append(cmd).toString());
          }
        }
        else
        	if (LogRootCommands==true)  BA.Log("RUNAsROOT: Kein Event gesetzt!");
        
        // Event subs must contain "_". The warning about a missing one appears only when
        // LogRootCommands is set.
        if ((_ProcEventName.length()>0) && (_ProcEventName.contains("_")==false)){
        	if (LogRootCommands==true) {
	        	BA.LogError("RunASRoot: =========================================");
	        	BA.LogError("EVENTNAME -"+_ProcEventName +"-   WIRD UNNERREICHBAR!!");
	        	BA.LogError("EVENTNAME MUSS _ enthalten !!!");
	        	BA.LogError("================================================");        		
        	}
        }
        
        ProcessPtr = null;
        eventc = 0;
        // DC starts with ExitCode -1, which it keeps if the run is broken before completion.
        if (DC!=null){ 
        	DC.Error="";
        	DC.Output="";
        	DC.ExitCode=-1; // Initial Wert
        }
        try {
        	
			final Process p =Runtime.getRuntime().exec(sucmd);
			
			// Su-Prozessausgabe
			final BufferedReader inputreader  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			final BufferedReader errorreader  = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			if (inputreader.markSupported()){inputreader.mark(16383);}
			if (errorreader.markSupported()){errorreader.mark(16383);}
			
			ProcessPtr = p;

			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
			//Write Command to Systemshell
			String n =  " ";
			boolean shouldFlush=false;
			
			if (LogRootCommands==true) BA.LogError(sucmd+" "+cmd);
			
			os.writeBytes(cmd);
			
			// As in Run, a newline-terminated cmd puts the args on the following line.
			if (cmd.endsWith("\n")==true){n="";shouldFlush=true;}
			if (args != null) {
				
				if (shouldFlush==true){os.flush();}
				for (String tmpCmd : args) {
					os.writeBytes(n + tmpCmd);
					if (LogRootCommands==true) BA.LogError(n + tmpCmd);
					n = " ";
				}
			}
			
			// Stdin is closed right after the command, so su's shell exits once the command ends.
			os.close();
			
			_breaker = 0;
			
			Thread RS;

			//ZeichenFangThread
			RS = new Thread() {
				// The stdout and stderr readers split and send text with the same rules as in Run.
				@Override
				public void run() {
					try {						
						String thisLine = "";
						char c;
						int l = 0;//Puffer Länge
						int value=0;
						while (true) {
							
							value = inputreader.read();
							if (value == -1) {
								if (l > 0) {
									try {
										if (_ProcModul != null	&& _ProcEventName.length() != 0)
											Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName, thisLine,"");
									} catch (Exception ex) { 
										if (ex.getMessage()!=null) {
											BA.LogError("Error:"+ex.getMessage());
										}
									} // Kein Abstürzen!
									
									DoEvents();
									
								}
								break;
							}
							
							l = l + 1;
							
							c = (char) value;
							
							if ((value != 8) & (value != 13)) {//Backspace & Cr
								thisLine += c;
							}
							if ((value == 8) && (thisLine.length() > 0)) {
								thisLine = thisLine.substring(0,thisLine.length() - 1);
							}							
							
							if ((value == 10) | (value == 37) | (l > 79)| (value == 13) |( value == 0)) {// LF,Prozent oder Vollide Puffer
								try {
									if (_ProcModul != null	&& _ProcEventName.length() != 0)
										Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,thisLine,"");
									Thread.sleep(2);
								} catch (Exception ex) {
									if (ex.getMessage()!=null) {
										BA.LogError("Error:"+ex.getMessage());
									}
								}
								l=0;
							}
							
							boolean tooLong=false;
							if (thisLine.length()> 16383){
								tooLong=true;
							}
								if (tooLong) {
									if (inputreader.markSupported()){inputreader.mark(0);}
									thisLine=thisLine.substring(14783,16383);
									
								} else if ((value == 13)){	
									thisLine="";
								}								
						}
					}

					catch (Exception eek) {

					}
					
					eventc = eventc + 1;
					Thread.currentThread().interrupt();

				}
			};

			//ErrorFangThready
			Thread RS2  = 	new Thread() {
				@Override
				public void run() {
					try {
						
						String thisLine = "";
						char c;
						int l = 0;
						int value=0;

						while (true) {

							value = errorreader.read();
							if (value == -1) {
								if (l > 0) {
									try {
										if (_ProcModul != null	&& _ProcEventName.length() != 0)
											Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,"",thisLine);
									} catch (Exception ex) { }
									// Bedeutet das Ziel existiert nicht mehr
									// => Kein Abstürzen!
									DoEvents();
								}
								break;
							}
							
							l = l + 1;
							c = (char) value;
							if ((value != 8) & (value != 13)) {//Backspace & Cr
								thisLine += c;
							}
							if ((value == 8) && (thisLine.length() > 0)) {
								thisLine = thisLine.substring(0,thisLine.length() - 1);
							}
							
							if ((value == 10) | (value == 37) |	(value == 8) |(l > 79)| (value == 13) |(value == 0)) {
								try {
									if (_ProcModul != null	&& _ProcEventName.length() != 0)
										Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,"",thisLine);
									Thread.sleep(3);
								} catch (Exception ex) {
											// Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
								}
								l=0;
							}
							
							boolean tooLong=false;
							if (thisLine.length()> 16383){
								tooLong=true;
							}
								if (tooLong) {
									if (errorreader.markSupported()){errorreader.mark(0);}
									thisLine=thisLine.substring(14783,16383);								
								} else if ((value == 13)){	
									thisLine="";
								}
						}
							
					}

					catch (Exception eek) {}
					
					eventc = eventc + 1;
					Thread.currentThread().interrupt();
					
				}				
					
			};
			
			// The reader threads start only with an event target. Without one, the output is
			// collected once at the end.
			if (_ProcModul != null && _ProcEventName.length() > 0) {
				RS.setPriority(Thread.MIN_PRIORITY);
				RS.start();
					
				RS2.setPriority(Thread.MIN_PRIORITY);
				RS2.start();
			}
				
			os.close();
			
			boolean hasEventTarget=true;
			if (_ProcModul != null && _ProcEventName.trim().length() > 0){hasEventTarget= true;}
			else {hasEventTarget=false;}
			
			if (hasEventTarget==true && ProcessTimeout < 1){
				BA.LogError("Warning "+_ProcEventName+" has Timout 0!");	
			}
			// A timed wait uses DoEvents on every pass with an event target and 10 ms sleeps
			// without one.
			if (ProcessTimeout >= 1) {
				long now=System.currentTimeMillis();
				long finish=now+ProcessTimeout*1000;
				do {					
					 if (hasEventTarget) DoEvents();
					 else Thread.sleep(10);
				}
				while ((isAlive(p)==true) && (Thread.currentThread().isInterrupted() == false) && (System.currentTimeMillis()<finish) &&(_breaker == 0));
								
				// On timeout every tracked process is killed, and because the kill sets _breaker,
				// the command reports ERROR_EXEC with DC left as cleared at the start.
				if (isAlive(p)==true && _breaker == 0) {
					if (p != null) {
						if (args != null && args.length > 0 && args[0]!=null){
							BA.Log(new StringBuilder("Timeout RunAsRoot").append(cmd).append(":").append(args[0]).toString());
						}
						else{
							BA.Log(new StringBuilder("Timeout RunAsRoot").append(cmd).toString());
						}
						RunOrRunAsKill();
						// the readers get a second each to pass on what is left; a child of the
						// killed shell may hold its streams open
						RS.join(1000);RS2.join(1000);
						
					}
				}
				ProcessPtr = null;
			} else {
				
				// With no timeout, the loop polls every 10 ms until su exits and runs DoEvents
				// when events must be delivered.
				while ((isAlive(p)==true) && (Thread.currentThread().isInterrupted() == false)){
					Thread.sleep(10);
					if (hasEventTarget==true){ DoEvents(); //Sonst Blockade
					}
				}
			}
			
			int RetCode=0;
			try {
				RetCode=p.exitValue();
				} catch (Exception ers) {
					RetCode=getERROR_EXEC();
			}
			
			if (_breaker == 1) {
				RetCode=getERROR_EXEC();
			} else {
				
				// Marks the command finished and waits up to about 2 s for both reader threads
				// when an event target is set.
				_breaker = 1;

				if (_ProcEventName.trim().length() > 0 && _ProcModul != null) {
					for (int t = 0; t < 2000; t++) {
						Thread.sleep(1);
						if (eventc > 1) {
							break;
						}
					}
				}

				// The final output is read from the rewound readers and trimmed, as in Run.
				if (DC!=null){
					DC.Output=Buffered2String(inputreader).trim();
					DC.Error=Buffered2String(errorreader).trim();
					DC.ExitCode=RetCode;					
				}
				
				_ProcModul = null;
				_ProcEventName = "";

			} // if breaker=0
			
	return RetCode;
		} catch (Exception E) {
			
			if (DC!=null){
				DC.Error="";
				if (DC!=null && E!=null){
					if (E.getMessage()!=null) {
						DC.Error += E.getMessage();}
					if (E.getCause()!=null) {
						DC.Error += E.getCause().toString();}
					BA.LogError("Exception RunAsRoot");
						DC.ExitCode = -1;
					}
				}				
			
			String EOUTP="";
			if (E.getMessage()!=null) {
				EOUTP =E.getMessage();
			}
			
			if (args != null) {
				if (args.length > 0) {
					BA.Log(EOUTP+new StringBuilder("\n Error At command ").append(cmd)
							.append("  ").append(args[0]).toString());
					}			
				else{
					BA.Log(EOUTP+new StringBuilder("\n Error At command ").append(cmd).toString());
				}
			} else {
				BA.Log(EOUTP+new StringBuilder("\n Error At command ").append(cmd).toString());
			}			
			
			// An su refusal or a broken pipe sets the global root state to false and returns
			// ERROR_NOROOT.
			if (DC!=null && DC.Error.toLowerCase().contains("not allowed to su") | DC.Error.toLowerCase().contains("epipe (broken pipe)")){
				DC.ExitCode=getERROR_NOROOT();
				Globals._m_isrooted=false;
				return getERROR_NOROOT();
			}
			else{
				_ProcEventName="";
				_ProcModul=null;
				_breaker = 1;
				return getERROR_EXEC();
			}
			
			}
			
	}
	
	// Splits CommandLine on single spaces into a command and its arguments for RunAsRoot. The
	// parts are written back joined by single spaces, so the shell sees the original line, quotes
	// and newlines included. Exit 255 is mapped to 0, and a null line returns -1.
	public static int RunAsRoot2(String CommandLine, RSDosContext RDC) {
		if (CommandLine != null) {
			int res=-1;
			
			String[] tcmd=CommandLine.split(" ");
			String cmd=tcmd[0];

			//Mache args unabhängig und kopiere
			int len=tcmd.length-1;
			
			String[] args=new String[len];

			for (int t=0;t<len;t++){
				//Kopiere aller restlichen Strings um
				args[t]=tcmd[t+1];
			}		
			
			res=RunAsRoot(cmd, args,RDC);
		
			if (res==255){res=0;}
			return res;
		}
		return -1;
	}

    // Starts su on a daemon thread, sends Command and closes stdin, then polls every TimeOut ms
    // until su exits. TimeOut is the polling interval, not a limit. Nothing is returned, and only
    // errors are logged.
    public void RunAsyncX(final String Command,final int TimeOut) {
        Thread runner = new Thread() {
            public void run() {
                try {
                    Process p = Runtime.getRuntime().exec("su");
                    DataOutputStream os = new DataOutputStream(p.getOutputStream());
                    os.writeBytes(Command);
                    os.flush();
                    os.close();

                    while (RSDos.isAlive(p) & !Thread.currentThread().isInterrupted()) {
                        Thread.sleep(TimeOut);
                    }
                    p.waitFor();
                } catch (Exception e1) {
                    if (e1.getLocalizedMessage() != null)
                        BA.Log("ERROR RunAsync\n" + e1.getLocalizedMessage());
                }
                Thread.currentThread().interrupt();
            }

        };
        runner.setDaemon(true);
        runner.start();
    }

    /**
     * Writes Batch to a script in the cache folder and runs it with "bash" through the BusyBox at
     * BBoxPath, as root if UseRoot is set. The script is deleted afterwards.
     *
     * @return exitcode, -1 if the script could not be written
     */

    public synchronized int RunBBatch(String Batch, RSDosContext RDC, boolean UseRoot) {
        // -1 is returned when the script cannot be written, and 0 when no BusyBox path is set.
        int i = -1;
        String CacheFolder = BA.applicationContext.getCacheDir().getAbsolutePath();
        String CacheFile = CacheFolder + "/rbar.sh";
        if (StringToFile(Batch, CacheFile) == -1) {
            BA.LogError("String to file failed " + CacheFile);
        } else {
            String[] Args = {"bash", CacheFile};
            // The native Chmod makes the script mode 0777 before it runs.
            Chmod(CacheFile, 0777);
            i = 0;
            long mpto = ProcessTimeout;
            // The script runs without a timeout, and the caller's value is restored afterwards.
            ProcessTimeout = 0;
            if (UseRoot) {
                if (!BBoxPath.trim().isEmpty()) {
                    // BusyBox is started with the arguments bash and the script path, so its bash
                    // applet runs the script.
                    i = RunAsRoot(BBoxPath, Args, RDC);
                } else {
                    BA.LogError("RunBBatch Error : BBoxPath is Empty!");
                }
            } else {
                if (!BBoxPath.trim().isEmpty()) {
                    i = Run(BBoxPath, Args, RDC);
                } else {
                    BA.LogError("RunBBatch Error : BBoxPath is Empty!");
                }
            }
            ProcessTimeout = mpto;

            // The script file is deleted after the run, whatever the result.
            File f = new File(CacheFile);
            f.delete();
        }
        return i;
    }


    // Starts the service class named BA.packageName + "." + Modul. For example, Modul "service1"
    // in package p.q starts p.q.service1.
    public void RunComponent(String Modul) {
        Intent shareIntent = new Intent();

        ComponentName component = new ComponentName(BA.packageName,
                BA.packageName + "." + Modul);

        shareIntent.setComponent(component);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        BA.applicationContext.startService(shareIntent);

    }

    // Runtime.exec(String) splits Command on whitespace and runs it without a shell, so pipes,
    // redirections and quotes are not interpreted. It polls every 10 ms and returns the exit code,
    // or 0 after an exception.
    public int ShellExecute(String Command) {
        int r = 0;

        try {
            Process p = Runtime.getRuntime().exec(Command);
            if (p != null) {
                while (isAlive(p)) {
                    Sleep(10);
                }
                r = p.exitValue();
            }
        } catch (Exception e) {
            BA.LogError("ShellExecute: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Runs the Command in the background of a new shell on another thread and returns immediately,
     * without waiting for its output.
     */
    public static void RunFast(final String Command) {
        Thread runner = new Thread() {
            public void run() {

                try {
                    Process p0 = Runtime.getRuntime().exec("sh");
                    DataOutputStream os = new DataOutputStream(p0.getOutputStream());
                    os.writeBytes(Command);
                    // The trailing " &" puts the command in the background, so sh can exit at end
                    // of input without waiting for it.
                    os.writeBytes(" &");
                    os.writeBytes("\n");
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    BA.LogError("Error FNR " + e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        };

        runner.setDaemon(true);
        runner.start();
    }

    /**
     * Runs the Command in a shell and waits until it ends or TimeOut milliseconds have passed
     * (0 waits without limit). The output is written to DC.
     */
    public static int RunFast(String Command, RSDosContext DC, long TimeOut) {
        int i = 0;
        try {

            Process p = Runtime.getRuntime().exec("sh");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            BufferedReader inputreader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // The mark lets Buffered2String rewind. Only stdout is collected, and stderr is never
            // read.
            inputreader.mark(16383);
            os.writeBytes(Command);
            os.flush();
            os.close();
            long starttime = System.currentTimeMillis();

            // A TimeOut of 0 waits without limit, polling every 10 ms. Otherwise polling is every
            // 20 ms until TimeOut ms have passed.
            if (TimeOut == 0) {
                while (isAlive(p) & !Thread.currentThread().isInterrupted()) {
                    Sleep(10);
                }
            } else {
                while (isAlive(p) & !Thread.currentThread().isInterrupted() & (System.currentTimeMillis() - starttime) < TimeOut) {
                    Sleep(20);
                }
            }
            if (DC != null) {
                DC.Output = Buffered2String(inputreader).trim();
            }
            inputreader.close();

            // A command still running at the deadline is destroyed after the output so far has
            // been read.
            if (isAlive(p)) {
                p.destroy();
            }
        } catch (Exception e) {
            if (DC != null) DC.ExitCode = 1;
            return 1;
        }
        // ExitCode is 0 whenever no exception occurred, whatever the command's own exit status
        // was.
        if (DC != null) DC.ExitCode = 0;
        return i;
    }

    // Returns the shared su shell, starting a new one and closing the old stdin when none is
    // running. If starting fails, the old or null process is returned.
    private static Process pRoot() {

        if (!(isAlive(m_proot))) {
            try {
                if(proot_os!=null) proot_os.close();
                m_proot = Runtime.getRuntime().exec(sucmd);
                proot_os = new DataOutputStream(m_proot.getOutputStream());
            }catch (IOException e) {
                e.printStackTrace();
                BA.LogError("pROOT" + e.getMessage() + " " + e.getCause());
            }
        }
        return m_proot;
    }

    // Sends Command with " &" to the shared su shell on a daemon thread and returns at once,
    // without collecting output or exit status. The lock on RSDos.class keeps two writes from
    // interleaving on the shared stdin.
    public void RunFastROOT(final String Command) {

        Thread runnerx = new Thread() {
            public void run() {
                // one command at a time on the shared shell
                synchronized (RSDos.class) {
                try {

                    Process p0 = pRoot();
                    if (p0 == null) {
                        BA.LogError("p0 is null");
                    }
                    proot_os.writeBytes(Command);
                    proot_os.writeBytes(" &");
                    proot_os.writeBytes("\n");
                    proot_os.flush();


                } catch (Exception e) {
                    BA.LogError("Error FR " + e.getMessage());
                    Thread.currentThread().interrupt();
                }
                }
            }
        };

        runnerx.setDaemon(true);
        runnerx.start();
    }

    // Destroys the persistent su shell. Until a tunnel is opened again, each RunAsRoot call starts
    // a separate su.
    public void CloseTunnel() {
        if (m_tp != null) {
            BA.LogError("ByeBye SU");
            m_tp.destroy();
            m_tp = null;
        }

    }


    /** Returns True and logs a warning when called on the UI thread.
     */
    public static boolean OnMainThread() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                BA.LogError("UI Thread!");
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Clears the root state so the next OpenTunnel or OpenTunnelALT runs the su check again.
    public void RESETGLOBALS() {
        Globals._m_isrooted = null;
        Globals.tp = null;
        Globals.result = 0;
        Globals.os = null;
    }

    /**
     * Asks for root access in the background and then calls root_access or root_error of Modul.
     */
    public void OpenTunnel(final BA bpa, final Object Modul) {


        // AsyncTask that does the whole check in doInBackground. The pre-execute, progress and
        // post-execute hooks are empty.
        final class Loperation extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {

                Long mx = currentTimeMillis();
                // Waits up to 10 s for another root request still in progress.
                while (_askingnow && !Thread.interrupted() && currentTimeMillis() - mx<10000L) {
                    Sleep(100L);
                }
                try {



                    _initprocmodul = bpa;
                    _initModul = Modul;
                    if (Globals._m_isrooted == null) {
                        try {
                            BA.LogError("Getting Root...");

                            if (!(isAlive(Globals.tp))) {
                                // From API 18, if su -h lists the -mm option, every later su shell
                                // is started with it.
                                if (Android_SDK_Version() >= Build.VERSION_CODES.JELLY_BEAN_MR2&&!"su -mm".equals(sucmd)) {
                                    RunFast("su -h", RDC, 10000);

                                    if (RDC.Output.contains("-mm")) {
                                        sucmd = "su -mm";
                                    }
                                }


                                _askingnow = true;
                                Globals.result = 1;
                                BA.LogError("SU " + sucmd);

                                // _askingnow and result 1 mark the request as running before su
                                // starts.
                                Globals.tp = Runtime.getRuntime().exec(sucmd);
                                Globals.os = new DataOutputStream(Globals.tp.getOutputStream());
                                BufferedReader inputreader = new BufferedReader(new InputStreamReader(Globals.tp.getInputStream()));
                                // id prints uid=0 in a root shell. BusyBox id is the fallback when
                                // the system id is missing.
                                Globals.os.writeBytes("id || " + RSDos.BBoxPath + " id\n");
                                Globals.os.flush();

                                BA.LogError("StartSleep");
                                long startT = currentTimeMillis();
                                // Reads answers while the shell lives. A line containing uid=0
                                // makes this shell the tunnel m_tp and marks root as available.
                                // Any other line ends the check as not rooted and destroys the
                                // shell. Between polls it sleeps 500 ms.
                                while (isAlive(Globals.tp) && !Thread.interrupted() && !Thread.interrupted()) {
                                    while (inputreader.ready() && !Thread.interrupted()) {

                                        String output = inputreader.readLine();
                                        if (output != null && output.toLowerCase().contains("uid=0")) {

                                            m_tp = Globals.tp;
                                            Globals.result = 0;
                                            Globals._m_isrooted = true;

                                        } else if (output != null || currentTimeMillis() - startT > 20000) {
                                            Globals.result = -1;
                                            Globals._m_isrooted = false;
                                            try {
                                                if (isAlive(Globals.tp)) {
                                                    Globals.tp.destroy();
                                                    Globals.tp = null;
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                    // The loop ends once a result is stored or the shell has
                                    // exited, for example after su is denied.
                                    if (Globals._m_isrooted != null || !isAlive(Globals.tp)) {
                                        break;
                                    }
                                    long l = currentTimeMillis() % 1000L;
                                    Sleep(500L);
                                }
                                BA.LogError("endsleep ");
                            }
                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                BA.LogError("Rooterror" + e.getMessage());
                            }
                        }
                        // No answer at all counts as failure.
                        if (Globals._m_isrooted == null) {
                            Globals.result = -1;
                        }
                        _askingnow = false;
                        BA.LogError("Result " + Globals.result);

                        // result 0 or 255, or a true flag, counts as rooted. root_access or
                        // root_error is then called delayed on Modul when bpa has that sub.
                        if ((Globals.result == 0) | (Globals.result == 255) | (Globals._m_isrooted != null && ((Boolean) Globals._m_isrooted).booleanValue())) {
                            Globals._m_isrooted = true;
                            if (bpa.subExists("root_access") && Modul != null) {
                                Common.CallSubDelayed(bpa, Modul, "root_access");
                            }
                        } else {
                            Globals._m_isrooted = false;
                            if (bpa.subExists("root_error") && Modul != null) {
                                BA.LogError("Error1 " + Globals.result);
                                Common.CallSubDelayed(bpa, Modul, "root_error");
                            }
                        }
                        DoEvents();
                    } else if ((Globals._m_isrooted != null && ((Boolean) Globals._m_isrooted).booleanValue())) {
                        if (Modul != null && bpa.subExists("root_access")) {
                            Common.CallSubDelayed(bpa, Modul, "root_access");
                        }
                    } else if (Modul != null && bpa.subExists("root_error")) {
                        BA.LogError("Error2 " + Globals._m_isrooted);
                        Common.CallSubDelayed(bpa, Modul, "root_error");
                    }
                    DoEvents();

                } catch (Exception e) {

                }

                return "OpenTunnel excecuted";
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(String result) {

            }
        }

        new Loperation().execute();

    }


    // Runs the same root check as OpenTunnel through BA.submitRunnable. It waits for a request
    // already in progress without a time limit, and the su -mm probe runs only after root was
    // granted, on its own thread.
    public void OpenTunnelALT(final BA bpa, final Object Modul) {


        try {

            _initprocmodul = bpa;
            _initModul = Modul;

            if (Globals._m_isrooted == null) {
                Thread runnerZ = new Thread(new Runnable() {
                    public void run() {

                        try {
                            BA.LogError("Getting Root...");

                            while (_askingnow && !Thread.interrupted()) {
                                Sleep(100);
                            }
                            if (!(isAlive(Globals.tp))) {
                                _askingnow = true;
                                Globals.result = 1;
                                BA.LogError("SU " + sucmd);

                                Globals.tp = Runtime.getRuntime().exec(sucmd);
                                Globals.os = new DataOutputStream(Globals.tp.getOutputStream());
                                BufferedReader inputreader = new BufferedReader(new InputStreamReader(Globals.tp.getInputStream()));
                                Globals.os.writeBytes("id || " + RSDos.BBoxPath + " id\n");
                                Globals.os.flush();
                                DoEvents();
                                BA.LogError("StartSleep");
                                long startT = currentTimeMillis();
                                while (isAlive(Globals.tp) && !Thread.interrupted() && !Thread.interrupted()) {
                                    while (inputreader.ready() && !Thread.interrupted()) {

                                        String output = inputreader.readLine();
                                        if (output != null && output.toLowerCase().contains("uid=0")) {

                                            m_tp = Globals.tp;
                                            Globals.result = 0;
                                            Globals._m_isrooted = true;

                                        } else if (output != null || currentTimeMillis() - startT > 20000) {
                                            Globals.result = -1;
                                            Globals._m_isrooted = false;
                                            try {
                                                if (isAlive(Globals.tp)) {
                                                    Globals.tp.destroy();
                                                    Globals.tp = null;
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                    if (Globals._m_isrooted != null || !isAlive(Globals.tp)) {
                                        break;
                                    }
                                    long l = currentTimeMillis() % 1000L;
                                    if (l == 0L) DoEvents();
                                    Sleep(500L);
                                }
                                BA.LogError("endsleep ");
                            }
                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                BA.LogError("Rooterror" + e.getMessage());
                            }
                        }
                        if (Globals._m_isrooted == null) {
                            Globals.result = -1;
                        }
                        _askingnow = false;
                        BA.LogError("Result " + Globals.result);

                        if ((Globals.result == 0) | (Globals.result == 255) | (Globals._m_isrooted != null && ((Boolean) Globals._m_isrooted).booleanValue())) {
                            Globals._m_isrooted = true;
                            Thread runxy = new Thread(new Runnable() {
                                public void run() {

                                    if (Android_SDK_Version() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                        RunFast("su -h", RDC, 10000);
                                        if (RDC.Output.contains("-mm")) {
                                            sucmd = "su -mm";
                                        }
                                    }

                                }
                            });
                            runxy.start();

                            if (bpa.subExists("root_access") && Modul != null) {
                                Common.CallSubDelayed(bpa, Modul, "root_access");
                            }
                        } else {
                            Globals._m_isrooted = false;
                            if (bpa.subExists("root_error") && Modul != null) {
                                BA.LogError("Error1 " + Globals.result);
                                Common.CallSubDelayed(bpa, Modul, "root_error");
                            }
                        }
                        DoEvents();
                    }
                });
                BA.submitRunnable(runnerZ, this, 0);
            } else if ((Globals._m_isrooted != null && ((Boolean) Globals._m_isrooted).booleanValue())) {
                if (Modul != null && bpa.subExists("root_access")) {
                    Common.CallSubDelayed(bpa, Modul, "root_access");
                }
            } else if (Modul != null && bpa.subExists("root_error")) {
                BA.LogError("Error2 " + Globals._m_isrooted);
                Common.CallSubDelayed(bpa, Modul, "root_error");
            }
            DoEvents();
        } catch (Exception e) {

        }

    }

    // Raises EventName_ready through BA.runAsync: with true once the callable ends, or with the
    // default false if it throws.
    public void InitializeAsync(BA ba, String EventName, String Dir, String FileName) {
        BA.runAsync(ba, this, EventName + "_ready", new Object[]{false}, new Callable<Object[]>() {
            public Object[] call() throws Exception {
                return new Object[]{true};
            }
        });
    }

    // Raises subName on bpa from a B4A background runnable, preparing a Looper for that thread
    // first if it has none.
    public void BARunAsync(final BA bpa, final Object Modul, final String subName) {
        Thread runx = new Thread(new Runnable() {
            public void run() {

                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                bpa.raiseEvent(this, subName);
            }

        });
        BA.submitRunnable(runx, this, 0);
    }

    private static int RunTunnelStatic(String Commands, RSDosContext DC, boolean longwait) {
        return RunTunnel(Commands, DC, longwait);
    }

    public static long currentTimeMillis() {

        return System.currentTimeMillis();
    }

    // Returns true when B4A reports the module as paused, and also when that check throws.
    public boolean isPaused(BA ProcBA, Object PModul) {
        boolean paused = true;

        try {
            paused = Common.IsPaused(ProcBA, PModul);
        } catch (Exception e) {
        }

        return paused;
    }
	
	// Sends one command to the persistent su shell and reads its output line by line until two end
	// markers arrive: "tuerrend:" on stderr and "tuexit:<code>" on stdout. A missing or dead shell
	// is replaced by a new su that is tracked in _pinstances. The loop ends early on interrupt, on
	// _tubreaker, after ProcessTimeout seconds with ERROR_TIMEOUT, or when the shell dies. Finally
	// it fills DC and resets the timeout to 0 and the event target.
	private static int RunTunnel(String Commands, RSDosContext DC, boolean longwait) 
	{
	     String Command=Commands;
		BBoxAlive();
	   	 // The event target is copied first, so this call keeps its own target even if the globals
	   	 // change while it reads.
	   	 BA m_Procmine = _Procmine;
	   	 Object m_ProcModul = _ProcModul;
	   	 String m_ProcEventName = _ProcEventName;
	   	 
		String DCOUT="";
		String DCERROR="";
		boolean failed=false;
		int DCEX=0;
		int _ret=0;
		try {
			 failed=false;
			
			// A command still running in the tunnel gets 500 ms to finish. After that this call
			// sets _tubreaker, which makes the running call destroy the shell and return
			// ERROR_EXEC.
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
			
			// A new shell starts with DC cleared to empty output and exit code 0.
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
			// An event name without "_" is only warned about when LogRootCommands is set.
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
			
			   // One trailing newline is dropped so the appended marker commands stay on the same
			   // shell line.
			   if(Command.endsWith("\n"))
			   {
			      Command = Command.substring(0, Command.length()-1);
			   }
			   // Markers on stderr and stdout tell where the command's output ends and carry its exit code
			   if (BBoxPath.length() > 0 && Command.contains(BBoxPath))
			   {
				   // Run through sh -c with the busybox path held in a shell variable
				   Command=Command.replace("'", "\"");
				   // BBoxPath is replaced by the variable B_B_P, so "bb ls '/x'" becomes sh -c
				   // 'B_B_P=bb, newline, $B_B_P ls "/x"'. Single quotes inside were turned into
				   // double quotes because the whole command is wrapped in single quotes.
				   Command=Command.replace(BBoxPath,"$B_B_P");
				   Command="B_B_P="+BBoxPath+"\n"+Command;
				   // ret=$? saves the command's exit code before the echo commands change it. The
				   // stderr marker is written before the stdout one.
				   Command = "sh -c '"+Command+"';ret=$?;echo >&2 \"\ntuerrend:\n\";echo \"\ntuexit:$ret\"\n";
			   }
			   else
			   {
			         // Commands without the BusyBox path get the same markers appended directly.
			         Command=Command+";ret=$?;echo >&2 \"\ntuerrend:\n\";echo \"\ntuexit:$ret\"\n";
			   }
			   
			m_os.writeBytes(Command);

			m_os.flush();

			DCOUT = "";
			DCERROR = "";
			DCEX = 0;
			// A shell that already died after the write reports ERROR_NOROOT.
			if (isAlive(m_tp) == false)
			{
				BA.LogError("Dead NO ROOT");
		    	  _ret=DCEX=getERROR_NOROOT();
			}

			// _fc counts the end markers seen, and both must arrive (2) for the loop to end
			// normally.
			int _fc=0;
			_tubreaker=0;
			 long starttime = System.currentTimeMillis();
			 // The timeout is read once here. The check below uses whole seconds, so a
			 // ProcessTimeout of 5 ends the wait once 6 full seconds have passed.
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
	            	  // On timeout the shell is untracked and destroyed, and the tunnel is dropped
	            	  // so the next call starts a new su.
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
				// The shell has exited, and its exit code becomes the result.
				if (isAlive(m_tp) == false) {

					int exitCode=-1;
					try {exitCode=m_tp.exitValue(); } catch (Exception e) {}
					// A shell that exits with 1 before root was ever confirmed is treated as a
					// refusal (ERROR_NOROOT).
					if (Globals._m_isrooted == null && exitCode==1) 
					{
						_ret = getERROR_NOROOT();
						break;
					} 
					else 
					{
						_ret = exitCode;
						DCEX=_ret;
						break;
					}
				}
				
				// Waits 5 ms between polls, or 10 ms when longwait is set.
				if (m_tp != null) {
					if (longwait == false)
						Sleep(5);
					else
						Sleep(10);

				}
				// DoEvents runs only on the rare pass where the clock is an exact multiple of 500
				// ms.
				if (System.currentTimeMillis() % 500==0) DoEvents();
			 
				if (m_errorreader.ready())
				{
					String m_eline=m_errorreader.readLine();
		 		   // The pattern accepts the marker with optional literal "\n" text around it.
		 		   // Every other stderr line goes to the event and into the error text, with a
		 		   // leading "sh: " removed.
		 		   if (m_eline.matches("(\\\\n)?tuerrend:(\\\\n)?")==false)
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
					// Only the marker's own line ends the output; a line holding it (set lists $_) is output
					if (m_line.matches("(\\\\n)?tuexit:-?\\d+")==false)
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
						// The exit code is the number after the last "tuexit:", so "tuexit:2" sets
						// DCEX to 2.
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
			// Any exception reports ERROR_EXEC with the error text "timeout", or ERROR_NOROOT when
			// root was never confirmed. The shell is then destroyed below.
			DCEX= getERROR_EXEC();
			DCOUT="";
			DCERROR = "timeout";
			
			if (e.getMessage()!=null) BA.LogError("TunnelError"+e.getCause()+" "+e.getMessage());
			if (Globals._m_isrooted == null ) 
			{
				_ret = getERROR_NOROOT();
				DCEX=getERROR_NOROOT();
			}
			failed=true;
		}
		
		if (failed && m_tp != null)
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
		// The shell's own exit or a failure code wins. When that is 0 or 255, the command's marker
		// code is returned instead.
		if (_ret == 255)
			_ret = 0;
		if (_ret == 0 && DCEX != 0) {
			_ret = DCEX;
		}
		// The timeout and event target apply to one tunnel command only and are cleared here.
		ProcessTimeout = 0;
		_turun=false;
		
		_ProcModul = null;
		_ProcEventName = "";
		
		return _ret;

	}
		
// Stops every running command. It sets both break flags so the wait loops stop, waits 50 ms,
// destroys all tracked su processes and the process of the current Run or RunAsRoot, and clears
// the tunnel and the event target. It runs synchronously on the calling thread through a local
// Runnable class.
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

			// The list is cleared even for processes that had already exited.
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

// Writes CacheSize (in KB) to the read-ahead setting of the block device behind Path. The
// major:minor comes from mountpoint -d for a directory or -x for a device node. If that device has
// no queue/read_ahead_kb, the whole disk with minor 0 is used, so 179:5 falls back to 179:0.
// Errors are ignored.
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
		// A mount point is first turned into its device when mountpoint -n recognizes it.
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
				String[] majorMinor = dev.split(":");
				// fall back to the whole-disk device (minor number 0)
				dev1 = "/sys/dev/block/" + majorMinor[0]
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


	// Always returns 0. An interrupt ends the sleep early, and because Thread.sleep clears the
	// interrupt status when it throws, loops that test isInterrupted keep running.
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

	// Shows a long toast and then holds the caller for 2 s through Pause. Any exception is
	// ignored.
	public static void ToastMessage(String ToastText) {
		try {

			Toast.makeText(BA.applicationContext, ToastText,
					Toast.LENGTH_LONG).show();
			Pause(2000);

		} catch (Exception e) {
		}
	}

	
	// Finds the first /proc/mounts line containing Device followed by a space and unmounts its
	// mount point as root with umount -lf, which detaches it lazily and by force. true means the
	// command was sent, not that it succeeded.
	public boolean uMount(String Device) {
		BA.LogError("umount " + Device);
		String mountexe = "";
		boolean unmounted = false;
		String mount = FindArgsLine("/proc/mounts", Device + " ");
		if (mount.trim().length() != 0) {
			String[] mountp = mount.split(" ");
			if (mountp.length >= 4) {
				mountexe = BBoxPath + " umount -lf " + mountp[1];
				RunAsRoot2(mountexe, RDC);
				unmounted = true;
			}
		}
		return unmounted;
	}

	// Asks vdc for the volume list, keeps the lines mentioning Device and takes field 4, then
	// unmounts each through vdc. The return value is false when the list command wrote nothing to
	// stderr and true otherwise.
	public boolean uMountVold(String Device) {
		BA.LogError("UmountVold" + Device);
		String umount = "vdc volume list | " + BBoxPath + " grep "
				+ Device + " | " + BBoxPath + " cut -d ' ' -f4";
		RunAsRoot2(umount, RDC);
		boolean listFailed = true;
		if (RDC.Error.trim().length() == 0) {
			String[] lines = RDC.Output.split("\n");
			for (int t = 0; t < lines.length; t++) {
				BA.Log("Vdc Found: " + lines[t]);
				RunAsRoot2("vdc volume unmount "
						+ lines[t], RDC);
			}
			listFailed = false;
		}
		return listFailed;
	}

	// Calls uMount until no /proc/mounts line contains Device, at most 21 times.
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

	// Tries umount, then -l (lazy), -f (force), -r (remount read-only on failure) and -fl, each
	// only if the previous one failed. It runs as root with a 15 s limit and returns the exit code
	// of the last command run.
	public int unmount(String MountFolder) {
		long oldTimeout=ProcessTimeout;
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
		ProcessTimeout=oldTimeout;
		return RDC.ExitCode;
	}

	
    public void ClipboardSetText(String Label,String Text)
    {
    	try
    	{
    		// Before API 11 the older text clipboard is used, and Label is ignored.
    		if (Android_SDK_Version() < Build.VERSION_CODES.HONEYCOMB) 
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
 		  if (Android_SDK_Version() < Build.VERSION_CODES.HONEYCOMB) {
 			  android.text.ClipboardManager clipboard = (android.text.ClipboardManager) BA.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
 			  if (clipboard.getText()!=null) ret=clipboard.getText().toString();
 		  } else {
 			  android.content.ClipboardManager clipboard = (android.content.ClipboardManager) BA.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
 			  // getPrimaryClip returns null for an empty clipboard. The resulting exception is
 			  // caught and an empty string is returned.
 			  android.content.ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
 			  if (item.getText()!=null)ret=item.getText().toString();
 		  }
	     }
 		  catch (Exception e) {
 		      e.printStackTrace();
 		  }
    	 
   		  return ret;
     }
    
	// Runs the script as root through RunBBatch. For each numeric /proc entry it adds up the Swap
	// values from smaps and prints the processes with a non-zero sum. Each process is named by its
	// cmdline, or by comm when cmdline has one char or fewer. A line looks like
	// "1234-::-512-::-com.x".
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
	// Asks ActivityManager to kill the background processes of every installed non-system app
	// except this one. That call needs the KILL_BACKGROUND_PROCESSES permission.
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
    // Adds a kill line for every swapping process whose name does not contain this package and
    // runs the commands collected so far as root. A malformed line throws, and the exception ends
    // the loop silently.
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
	// Compares HH:mm:ss times parsed on the same day, with the start inclusive and the end
	// exclusive. For 22:00:00 to 06:00:00 the range wraps past midnight, so 23:30:00 and 05:59:59
	// are inside and 06:00:00 is not. Equal start and end put every time inside, and an unparsable
	// time gives false.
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
   // Cancels the previous toast first so the new message is shown instead of waiting behind it.
   public void ToastMessageShow(String Message, Boolean LongDuration) {
        ToastMessageCancel();

        if (!LongDuration)
           m_toast = Toast.makeText(BA.applicationContext, Message, Toast.LENGTH_SHORT);
       else
           m_toast = Toast.makeText(BA.applicationContext, Message, Toast.LENGTH_LONG);
       m_toast.show();
   }
    // Scales by densityDpi/160, so 10 dip at 480 dpi gives 30 px. The fraction is cut off, not
    // rounded.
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
    // In landscape an offset above 2 is halved, so 100 becomes 50. If building the positioned
    // toast throws, B4A's plain toast is shown instead.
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


    public void ToastMessageCancel() {
        if (m_toast != null) {
            try {
                m_toast.cancel();
                m_toast = null;
            } catch (Exception e) {
                m_toast = null;
            }
        }
    }

    //Native helpers.
    public static native int Chmod(String path, long mode);

    // DiskFree and DiskSize treat -1 from these helpers as failure, and FileSize treats any
    // negative size that way. Stat fills the RSStatInfo passed in.
    public static native long DiskSizeNAT(String path);

    public static native long DiskFreeNAT(String path);

    public static native int Stat(RSStatInfo RSS, String Path);

    public static native int Rename(String srcname, String dstname);

    public static native boolean FileExistNAT(String pathname);

    public static native long FileSizeNAT(String pathname);

    public static native int Free(Object Obj);

    // Describes one disk and its partitions, filled by getDriveInfo from sysfs, fdisk and blkid.
    // Per-partition values live in parallel lists in fdisk order and are read through the 1-based
    // Partition_ accessors.
    @BA.ShortName("RSDriveInfo")
    public static class RSDriveInfo{
        public int Heads;
        public int SectorsTrack;
        public long Cylinders;
        public String DevName;
        public boolean DriveIsReadonly;
        public String DevTargetPath;
        public long HWSectorSize;
        public int  ReadAhead_Kb;
        public long LogicBlockSize;
        public boolean IsROM;
        public boolean IsIMG;
        public boolean IsNOTUsable;
        public String DiskType;
        public String DiskSysPath;
        public String DiskMountedPath;
        public String BuildDate;
        public String Vendor;
        public String Model;
        private int PartNum;
        public long Blocks;
        public long DiskSize;
        public long DiskFreeSpace;
        public long ExtendedStart;
        public long ExtendedSize;
        public long ExtendedFree;
        public long ExtendedBlocks;
        public long ExtendedPartIndex;
        /**
         * Column offsets taken from fdisk's header line and used to cut each partition line at
         * fixed positions.
         */
        private int Device_Start, Device_End, SystemStart, boot_start, boot_end, start_start, start_end, end_start, end_end;
        private int block_start, block_end, id_start;
        private String tmps;
        public String DriveFS;


        public RSDriveInfo() {
            Heads=0;
            SectorsTrack=0;
            Cylinders=0;
            DevName="";
            DriveIsReadonly=false;
            DevTargetPath="";
            HWSectorSize=0;
            ReadAhead_Kb=0;
            LogicBlockSize=512;
            IsROM=false;
            IsIMG=false;
            // Stays true until fdisk succeeds in getDriveInfo.
            IsNOTUsable=true;
            DiskType="";
            DiskSysPath="";
            DiskMountedPath="";
            BuildDate="";
            Vendor="";
            Model="";
            PartNum=0;
            Blocks=0;
            DiskSize=0;
            DiskFreeSpace=0;
            ExtendedStart=0;
            ExtendedSize=0;
            ExtendedFree=0;
            ExtendedBlocks=0;
            ExtendedPartIndex=0;
            Device_Start=0;
            Device_End=0;
            SystemStart=0;
            boot_start=0;
            boot_end=0;
            start_start=0;
            start_end=0;
            end_start=0;
            end_end=0;
            block_start=0;
            block_end=0;
            id_start=0;
            tmps="";
            DriveFS="";

        }

        //GetDriveInfo - Get information from a device using fdisk and blkid
        //Param: Drive = block device entry under /sys/dev/block.
        //UseRoot: read the system files with root access
        public int getDriveInfo(String Drive,boolean UseRoot) {
            String DrivePath,localpath,ropath,tmp;
            String[] lines;
            // Every field and list is reset first, so a failed call reports no values from a
            // previous drive.
            PartNum = 0;
            IsROM = false;
            part_name.clear();
            file_system.clear();
            bootable.clear();
            start.clear();
            end.clear();
            blocks.clear();
            psize.clear();
            part_id.clear();
            part_number.clear();
            part_label.clear();
            DevTargetPath="";
            part_mount.clear();
            part_extend.clear();
            part_format.clear();
            part_dosformat.clear();
            Blocks=0;
            DiskSize=0;
            DiskFreeSpace=0;
            ExtendedSize=0;
            ExtendedFree=0;
            id_start = 0; Device_Start = 0; Device_End = 0; SystemStart = 0; boot_start = 0; boot_end = 0; start_start = 0;
            start_end = 0; end_start = 0; end_end = 0; Heads = 0; SectorsTrack = 0; Cylinders = 0; DevName = "";
            DevTargetPath = "";
            HWSectorSize = 0;
            ReadAhead_Kb = 0;
            LogicBlockSize = 512;
            DiskType = "";
            BuildDate = "";
            Vendor = "";
            Model = "";
            ExtendedStart = 0;
            ExtendedBlocks = 0;
            ExtendedPartIndex = 0;
            DriveFS="";
            DiskSysPath="";
            DiskMountedPath="";
            DriveIsReadonly=false;
            IsNOTUsable=true;

            localpath="/sys/dev/block/" + Drive;
            RSDos RDS=new RSDos();
            ProcessTimeout =0;
            ropath="/sys/dev/block/" + Drive + "/ro";
            ropath= getStringData(ropath,UseRoot);
            ropath=ropath.replace("\n","");
            // The sysfs ro file holds 1 for a read-only device.
            if (ropath.contentEquals("1")) {
                DriveIsReadonly=true;
            }

            DevName=RDS.getDevNamefromPartinfo(localpath,UseRoot);
            // Returns -6 when no device name can be found for the entry.
            if (DevName.trim().length() < 1) {
                return -6;
            }
            // HWSectorSize is the bytes per sector used below to turn sector counts into partition
            // sizes. read_ahead_kb is parsed directly, so an unreadable value throws out of this
            // method.
            HWSectorSize = StringToLong(getStringData(localpath + "/queue/hw_sector_size",UseRoot).replace("\n",""));
            ReadAhead_Kb = Integer.parseInt(getStringData(localpath + "/queue/read_ahead_kb",UseRoot).replace("\n",""));
            tmp=getStringData(localpath + "/queue/logical_block_size",UseRoot).replace("\n","");
            // The logical block size keeps its default of 512 unless sysfs gives a positive value.
            if (StringToLong(tmp)>0) {
                LogicBlockSize = StringToLong(tmp);
            }
            DiskType=getStringData(localpath + "/device/type",UseRoot).replace("\n","");
            BuildDate=getStringData(localpath + "/device/date",UseRoot).replace("\n","");
            Vendor=getStringData(localpath + "/device/vendor",UseRoot).replace("\n","");
            Model =getStringData(localpath + "/device/model",UseRoot).replace("\n","");
            Blocks = StringToLong(getStringData(localpath + "/size",UseRoot).replace("\n",""));
            // The sysfs size counts 512-byte sectors, so 15,523,840 sectors give 7,948,206,080
            // bytes. Free space starts at the full size and shrinks per partition.
            DiskSize = Blocks * 512;
            DiskFreeSpace=DiskSize;

            //FDISK PARSE
            DrivePath = "/dev/block/" + DevName;
            DevTargetPath=DrivePath;
            ProcessTimeout=20;
            // fdisk with "p\nq" prints the table and quits. The returned holder is the class-wide
            // RDC.
            RSDosContext RDCX = RDS.FDisk(DrivePath, "p\nq", 0);
            if (RDCX.ExitCode == 0 | RDCX.ExitCode == 255) {
                IsNOTUsable = false;
                int t;
                lines = RDCX.Output.split("\n");
                for (t = 0; t < lines.length; t++) {
                    tmp = lines[t];
                    // The geometry line, for example "255 heads, 63 sectors/track, 1016
                    // cylinders", gives 255, 63 and 1016. Parse errors keep 0.
                    if (tmp.contains("heads,")) {
                        String[] splitter = tmp.split(",");
                        tmp = splitter[0].replace(" heads", "");
                        String s=tmp.replace(" ", "");
                        try {
                            Heads = Integer.parseInt(s);
                        } catch (Exception e) {
                        }
                        if (splitter[1].contains("sectors/track")) {
                            tmp = splitter[1].replace(" sectors/track", "");
                            s = tmp.replace(" ", "");
                            try {
                                SectorsTrack = Integer.parseInt(s);
                            } catch (Exception e) {
                            }
                        }
                        if (splitter[2].contains("cylinders")) {
                            tmp = splitter[2].replace(" cylinders", "");
                            s = tmp.replace(" ", "");
                            try {
                                Cylinders = Integer.parseInt(s);
                            } catch (Exception e) {
                            }
                        }
                    }
                    tmp = lines[t];
                    // The header line fixes the column offsets. Start is cut from 5 chars before
                    // its title for 10 chars, End from 8 before for 11, and Blocks from 4 before
                    // for 10, so numbers right-aligned under the titles are captured.
                    if (tmp.contains("Start") && tmp.contains("End") && tmp.contains("Device") && tmp.contains("Boot")) {
                        Device_Start = 0;
                        int s = tmp.indexOf("Device");
                        Device_End = s + 6;
                        boot_start = tmp.indexOf("Boot");
                        boot_end = boot_start + 4;
                        start_start = tmp.indexOf("Start") - 5;
                        start_end = start_start + 10;
                        end_start = tmp.indexOf("End") - 8;
                        end_end = end_start + 11;
                        block_start = tmp.indexOf("Blocks") - 4;
                        block_end = block_start + 10;
                        id_start = tmp.indexOf("Id");
                        SystemStart = tmp.indexOf("System");
                    }
                    if (Device_End > 0) {
                        // Partition lines start with the device path, and the name without
                        // /dev/block/ is the partition name.
                        if (tmp.startsWith("/dev/block/")) {
                            tmps = tmp.substring(Device_Start, Device_End).replace("/dev/block/", "").trim();
                            if (tmps.length() > 0) {
                                part_format.add(tmp.substring(Device_Start, Device_End).trim());
                                part_name.add(tmps);
                                localpath = "/sys/dev/block/" + Drive + "/" + tmps + "/dev";
                                localpath = getStringData(localpath,UseRoot);
                                // The partition's major:minor from sysfs is used to find its vold
                                // node, under one of three naming forms, and its PARTNAME label.
                                if (FileExistRoot("/dev/block/vold/" + localpath)) {
                                    part_mount.add("/dev/block/vold/" + localpath);
                                } else if (FileExistRoot("/dev/block/vold/public:" + localpath)) {
                                    part_mount.add("/dev/block/vold/public:" + localpath);
                                } else if (FileExistRoot("/dev/block/vold/disk:" + localpath)) {
                                    part_mount.add("/dev/block/vold/disk:" + localpath);
                                }
                                if (localpath.trim().length() > 0) {
                                    part_label.add(RDS.ParseStringFromFile("/sys/dev/block/" + localpath + "/uevent", "PARTNAME=",UseRoot));
                                }
                                // The partition number is taken from the digits that end the
                                // name, e.g. "sda5" gives 5 and "sda12" 12. A non-digit makes
                                // parseInt throw.
                                tmps = tmps.replaceAll("^.*?(\\d+)$", "$1");
                                Integer e = Integer.parseInt(tmps);
                                part_number.add(e);
                                tmps = "";
                                file_system.add(tmp.substring(SystemStart));
                                // A "*" in the Boot column marks the bootable partition.
                                boolean isBootable = tmp.substring(boot_start, boot_end).contains("*");
                                bootable.add(isBootable);
                                tmps = tmp.substring(start_start, start_end).trim();
                                if (tmps.length() > 0) {
                                    start.add(Long.parseLong(tmps));
                                } else {
                                    start.add(0L);
                                }
                                tmps = tmp.substring(end_start, end_end).trim();
                                if (tmps.length() > 0) {
                                    end.add(Long.parseLong(tmps));
                                }
                            } else {
                                end.add(0L);
                            }
                            // The two-char Id column holds the hex system id, for example "83" or
                            // "5".
                            tmps = tmp.substring(id_start, id_start + 2).trim();
                            if (tmps.trim().length() > 0) {
                                part_id.add(tmps);
                            } else {
                                part_id.add("");
                            }
                            tmps = tmp.substring(block_start, block_end).trim();
                            // The sector count is end minus start plus one, so start 2048 and end
                            // 4095 give 2048 sectors. The byte size multiplies that count by
                            // HWSectorSize.
                            long blk = end.get(PartNum) - start.get(PartNum);
                            blk++;
                            long eblk = blk;
                            blocks.add(blk);
                            if (blk > 0) {
                                blk = blk * HWSectorSize;
                            } else {
                                blk = 0;
                            }
                            psize.add(blk);
                            String ptype = part_id.get(PartNum);
                            // Ids 5, f and 85 mark extended partitions. The size of such a
                            // partition is subtracted from the disk's free space and becomes the
                            // free space of the extended area. ExtendedPartIndex is stored
                            // 1-based.
                            if ((ptype.equalsIgnoreCase("85") | ptype.equalsIgnoreCase("f") | ptype.equalsIgnoreCase("5"))) {
                                part_extend.add(true);
                                if (blk > 0) {
                                    ExtendedSize = blk;
                                    ExtendedFree = blk;
                                    ExtendedBlocks = eblk;
                                    ExtendedStart = start.get(PartNum);
                                    DiskFreeSpace = DiskFreeSpace - blk;
                                    ExtendedPartIndex = PartNum + 1;
                                }

                            } else {
                                // Primary partitions 1 to 4 reduce the disk's free space. Logical
                                // partitions (5 and up) reduce the extended area's free space
                                // instead.
                                if (blk > 0 && part_number.get(PartNum) < 5) {
                                    DiskFreeSpace = DiskFreeSpace - blk;
                                }
                                part_extend.add(false);
                            }
                            if (part_number.get(PartNum) > 4) {
                                if (blk > 0 && ExtendedFree > 0) {
                                    ExtendedFree = ExtendedFree - blk;
                                }
                            }
                            PartNum++;
                        }
                    }
                }
                ProcessTimeout =10;
                RSDosContext RDC = new RSDosContext();
                // The unquoted "*" lets the shell expand the disk path to the disk and all its
                // partition nodes, so blkid scans them in one call.
                String exe = BBoxPath + " blkid " + DevTargetPath + "*";
                BA.Log("BLKID SCAN " + DevTargetPath);
                if (RunAsRoot2(exe, RDC) == 0) {
                    lines = RDC.Output.split("\n");
                    for (t = 0; t < PartNum; t++) {
                        String fstype = "";
                        String[] tp;

                        // Extended partitions get an empty type. Every other partition takes TYPE=
                        // from the blkid line that starts with its device path.
                        if (!part_extend.get(t)) {
                            String path = part_format.get(t);
                            for (int cc = 0; cc < lines.length; cc++) {
                                if (lines[cc].startsWith(path)) {
                                    tp = lines[cc].split(" ");
                                    for (int t2 = 0; t2 < tp.length; t2++) {
                                        if (tp[t2].contains("TYPE=")) {
                                            tp[t2] = tp[t2].replace("TYPE=", "");
                                            fstype = tp[t2].replace(chr$(34), "");
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        part_dosformat.add(t, fstype);
                    }
                    return 0;
                }
                return 0;
            }
            // fdisk failed: no partitions are reported and -1 is returned.
            PartNum=0;
            return -1;
        }

        public int getPartNum() {
            return PartNum;
        }

        //Per-partition data collected by getDriveInfo
        private ArrayList<String> part_name= new ArrayList<String>();
        /**
         * Parallel per-partition lists filled by getDriveInfo in fdisk order, where index 0 is the
         * first listed partition.
         */
        private ArrayList<String> file_system = new ArrayList<String>();
        private ArrayList<Boolean> bootable = new ArrayList<Boolean>();
        private ArrayList<Long> start = new ArrayList<Long>();
        private ArrayList<Long> end = new ArrayList<Long>();
        private ArrayList<Long> blocks = new ArrayList<Long>();
        private ArrayList<Long> psize = new ArrayList<Long>();
        private ArrayList<String> part_id= new ArrayList<String>();
        private ArrayList<Integer> part_number= new ArrayList<Integer>();
        private ArrayList<String> part_mount= new ArrayList<String>();
        private ArrayList<Boolean> part_extend= new ArrayList<Boolean>();
        private ArrayList<String> part_format= new ArrayList<String>();
        private ArrayList<String> part_dosformat= new ArrayList<String>();
        private ArrayList<String> part_label= new ArrayList<String>();

        /**
         * Each setter replaces a whole list, and the accessors then read the new list.
         */
        public void setFile_system(ArrayList<String> file_system) {
            this.file_system = file_system;
        }

        public void setPartNum(int mPartNum) {
            this.PartNum = mPartNum;
        }

        public void setPart_Label(ArrayList<String> part_label) {
            this.part_label= part_label;
        }

        public void setPart_dosformat(ArrayList<String> part_dosformat) {
            this.part_dosformat= part_dosformat;
        }

        public void setPart_extend(ArrayList<Boolean> part_extend) {
            this.part_extend= part_extend;
        }

        public void setPart_format(ArrayList<String> part_format) {
            this.part_format= part_format;
        }

        public void setPart_id(ArrayList<String> part_id) {
            this.part_id= part_id;
        }

        public void setPart_mount(ArrayList<String> part_mount) {
            this.part_mount= part_mount;
        }

        public void setPart_name(ArrayList<String> part_name) {
            this.part_name= part_name;
        }

        public void setPartBlocks(ArrayList<Long> blocks) {
            this.blocks= blocks;
        }

        public void setPartStart(ArrayList<Long> start) {
            this.start= start;
        }

        public void setPsize(ArrayList<Long> psize) {
            this.psize= psize;
        }

        /**
         * The accessors take 1-based indexes, so Index 1 reads element 0. Anything below 1 or past
         * the end gives 0, false or an empty string.
         */
        public Long Partition_Blocks(int Index) {
            if (Index < 1) {return 0L;}
            if ((Index-1) < blocks.size()) {return blocks.get(Index-1);}
            return 0L;
        }

        public Long Partition_End(int Index) {
            if (Index < 1) {return 0L;}
            if ((Index-1) < end.size()) {return end.get(Index-1);}
            return 0L;
        }

        public String Partition_FileSystem(int Index) {
            if (Index < 1) {return "";}
            if ((Index-1) < file_system.size()) {return file_system.get(Index-1);}
            return "";
        }

        public String Partition_Label(int Index) {
            if (Index < 1) {return "";}
            if ((Index-1) < part_label.size()) {return part_label.get(Index-1);}
            return "";
        }

        public String Partition_FormatedFS(int Index) {
            if (Index < 1) {return "";}
            if ((Index-1) < part_dosformat.size()) {return part_dosformat.get(Index-1);}
            return "";
        }

        public String Partition_FormatPath(int Index) {
            if (Index < 1) {return "";}
            if ((Index-1) < part_format.size()) {return part_format.get(Index-1);}
            return "";
        }

        public String Partition_Id(int Index) {
            if (Index < 1) {return "";}
            if ((Index-1) < part_id.size()) {return part_id.get(Index-1);}
            return "";
        }

        public Boolean Partition_IsBootable(int Index) {
            if (Index < 1) {return false;}
            if ((Index-1) < bootable.size()) {return bootable.get(Index-1);}
            return false;
        }

        public Boolean Partition_IsExtended(int Index) {
            if (Index < 1) {return false;}
            if ((Index-1) < part_extend.size()) {return part_extend.get(Index-1);}
            return false;
        }

        public String Partition_MountPath(int Index) {
            if (Index < 1) {return "";}
            if ((Index-1) < part_mount.size()) {return part_mount.get(Index-1);}
            return "";
        }

        public String Partition_Name(int Index) {
            if (Index < 1) {return "";}
            if ((Index-1) < part_name.size()) {return part_name.get(Index-1);}
            return "";
        }

        public int Partition_Number(int Index) {
            if (Index < 1) {return 0;}
            if ((Index-1) < part_number.size()) {return part_number.get(Index-1);}
            return 0;
        }

        public long Partition_Size(int Index) {
            if (Index < 1) {return 0;}
            if ((Index-1) < psize.size()) {return psize.get(Index-1);}
            return 0;
        }

        public Long Partition_Start(int Index) {
            if (Index < 1) {return 0L;}
            if ((Index-1) < start.size()) {return start.get(Index-1);}
            return 0L;
        }
    }
}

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

@BA.ShortName ("RSDos")
public final class RSDos 
{
	static
	{
		try
		{
			System.loadLibrary("stati");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BA.LogError("InitError");
		}
		BA.LogError("Init");
	}

	public RSDos()
	{
	}
	@BA.Hide
	public static final class Globals
	{
		public static Object _m_isrooted=null;
		public static Process tp=null;
		public static int result=0;
		public static DataOutputStream os=null;
	}

	@BA.ShortName("RSDosContext")
	public static class RSDosContext
	{
		public String Output;
		public String Error;
		public int ExitCode;

		public RSDosContext()
		{
			Output = "";
			Error = "";
			ExitCode = 0;
		}
	}
///////////////////////////////////////////////////////////////////////

	private static Process ProcessPtr;

	public static final int getERROR_NOROOT()
	{
		return -999;
	}

	public static final String CRLF = "\n";

	@BA.ShortName("RSStat")
	public static class RSStatInfo
	{
		public String Mode;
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
		 */
		public long getmsecCreationTime(){ return pCreationTime*1000; }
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

	public String getAccessRightsROOT(String File)
	{
		// stat -c %a prints the octal permission digits, such as 644; "0" is returned when stat
		// reports it can't stat the file.
		RunAsRoot2(BBoxPath+" stat -c %a "+shellQuote(File),RDC);
		// RDC is one shared static result object, so every root call overwrites it.
		if(RDC.Error.contains("can't stat")) return "0";
		return RDC.Output;
	}

	// These masks use the usual octal layout: 0x92 is 0222, 0x124 is 0444 and 0x49 is 0111.
	public static final long MODE_ALL_WRITEABLE 		= 0x92;
	public static final long MODE_ALL_READABLE 			= 0x124;
	public static final long MODE_ALL_EXECUTE 			= 0x49;

	public static final long MODE_USR_READABLE 	= 0x100;
	public static final long MODE_USR_WRITEABLE  	= 0x80;
	public static final long MODE_USR_EXECUTE 			= 0x40;

	public static final long MODE_GRP_READABLE 	= 0x20;
	public static final long MODE_GRP_WRITEABLE	= 0x10;
	public static final long MODE_GRP_EXECUTE 			= 0x8;

	public static final long MODE_OTHER_READABLE 	= 0x4;
	public static final long MODE_OTHER_WRITEABLE 	= 0x2;
	public static final long MODE_OTHER_EXECUTE			= 0x1;

	// 0x124 | 0x80 = 0x1A4, which is octal 0644; MODE_755 adds 0x49 for 0x1ED (0755), MODE_775
	// 0x1FD and MODE_777 0x1FF.
	public static final long MODE_644	= MODE_ALL_READABLE |MODE_USR_WRITEABLE;
	public static final long MODE_755	= MODE_644 | MODE_ALL_EXECUTE;
	public static final long MODE_775	= MODE_755 | MODE_GRP_WRITEABLE;
	public static final long MODE_777	= MODE_755 | MODE_ALL_WRITEABLE;

	public static final String FDISK_NEW_PARTITIONTABLE="o\nw\n"; //creates a new DOS partition table
	// Each \n ends one answer typed into fdisk and the trailing w writes the table; %, +start+,
	// +size+ and +code+ are literal tokens inside these strings.
	public static final String FDISK_ADD_PRIMARY_PARTITION="n\np\n%\n+start+\n+size+\nw\n";
	public static final String FDISK_ADD_EXTENDED_PARTITION="n\ne\n%\n+start+\n+size+\nw\n";
	public static final String FDISK_ADD_LOGICAL_PARTITION="n\nl\n+start+\n+size+\nw\n";
	public static final String FDISK_DELETE_PARTITION="d\n%\nw\n";
	public static final String FDISK_SYSID_PARTITION="t\n%\n+code+\nw\n";
	public static final String FDISK_SYSID_SINGLE_PARTITION="t\n+code+\nw\n";
	public static final String FDISK_BOOTFLAG="a\n%\nw\n";
	// q quits without writing, so listing leaves the table unchanged.
	public static final String FDISK_LIST_PARTITIONS="p\nq";
	public static final String FDISK_FIX_PARTITIONS_ORDER="x\nf\nw\n"; //expert mode: fix partition order

	private static String shellQuote(String s)
	{
		// Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
		// sees one literal word; it's becomes 'it'\''s'.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	// An empty string throws StringIndexOutOfBoundsException.
	public static int asc(String t)
	{
		return (int)t.charAt(0);
	}

	public static String chr$(int i)
	{
		// The cast keeps only the low 16 bits, so 65 and 0x10041 both give "A".
		char ch = (char) i;
		return Character.toString(ch);
	}

	// Returns 0 after a full copy and -1 on any exception.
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

	public static boolean CreateAllDirs(String Directorys)
	{
		File f = new File(Directorys);
		return f.mkdirs();
	}

	// Fields are numbered from 1 and the range is inclusive; Delimeter is a regex, and the picked
	// fields are joined with single spaces, so CUT("a:b:c:d", ":", 2, 3) gives "b c".
	public static String CUT(String Source,String Delimeter,int Start,int End)
	{
		String Res = "";
		String[] tc;

		// A Start below 1 only logs and returns "".
		if(Start<1) log("CUT BEGINS minmal with 1!!! use not 0!!!");
		else
		{
			if(End<Start) End = Start;

			tc = Source.split(Delimeter);
			
			// An End past the last field is clamped; a Start past it yields "".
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

	private Intent mIntent;
	private String old_formatcache = "";
	private Toast m_toast = null;

	/**
	 * Checks whether a debugger is attached.
	 * Returns 100 if a debugger is connected (and sets IsTraced to 1), otherwise 0.
	 * */
	public static int Debug()
	{
		int ret=0;
		try
		{
			if(android.os.Debug.isDebuggerConnected())
			{ 
				ret+=100;
				IsTraced=1;	
			}
		} catch (Exception e) {}
		return ret;
	}

	public static int DeleteFile(String Filename)	
	{
		 int ret = -1;
		 File f = new File(Filename);

		 try
		 {
			 f.delete();
			 ret=0;
		 } catch (Exception ex) {}

		 return ret;
	}

	public static boolean DirectoryExist(String DirectoryPath)
	{
		boolean ex=false;
		// A blank path, or a path that exists but is no directory, gives false.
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
		long Size = 0;
		// Blank or relative paths always return 0.
		if(Path.trim().length()!=0 && Path.startsWith("/"))
		{	
			long PT = ProcessTimeout;
			String tmp; 
			if(Path.trim().length()==0) 
				 Size = 0; 

			else
				if( (Size=DiskFreeNAT(Path)) == -1)
				{		
					Size=0;
					try
					{
						StatFs statFs = new StatFs(Path);
						// Multiplying as long keeps large volumes correct: 3,000,000 blocks of
						// 4096 bytes is 12,288,000,000, beyond int range.
						if(Build.VERSION.SDK_INT < 18) Size = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
						else
							Size = (long) statFs.getAvailableBlocksLong() * (long) statFs.getBlockSizeLong();
					} catch (Exception e) { }
			
					if(DeviceRootUsable() && Size<1)
					{
					   RSDosContext RDCC = new RSDosContext();
					   // df -P prints one line per file system with sizes in 1-byte blocks; the
					   // last line's fourth argument is the available count.
					   tmp = BBoxPath+" df -PB1 "+shellQuote(Path);
					   // ProcessTimeout is a shared static, so every exit path below must restore
					   // PT.
					   ProcessTimeout = 20;
					   RunAsRoot2(tmp,RDCC);
					   try
					   {
						String[] ls = RDCC.Output.split(CRLF);
						String it = ls[ls.length-1];   		
						if(it.trim().length()<1)
						{
							ProcessTimeout = PT;
							return 0;
						}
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
		long size;
		long MB = 1024*1024;
		
		// Only results above 1 MiB are divided; smaller values come back unchanged as bytes.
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
		long Size = 0;
		
		if(Path.trim().length()!=0 && Path.startsWith("/"))
		{
			String tmp;
			RSDosContext RDCC = new RSDosContext();
			
			Size = DiskSizeNAT(Path);
			
			 long PT = ProcessTimeout;
			 if(Size == -1)	
			 {
			 	Size = 0;
			 	try
				{
					StatFs statFs = new StatFs(Path);
					if(Build.VERSION.SDK_INT < 18) Size =(long) (statFs.getBlockCount()) *(long) (statFs.getBlockSize());
					else
						Size =(long) (statFs.getBlockCountLong()) *(long) (statFs.getBlockSizeLong());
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
							// In df -P output the second argument is the total size.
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
		// File.length() also gives 0 for a missing or unreadable file, so 0 is passed on to the
		// native lookup as well.
		File tf = new File(FileName);
		long Size = tf.length();
		if(Size<1) Size = FileSizeNAT(FileName);
		
		RSDosContext RDCC = new RSDosContext();
		// The root stat runs only while the size is still negative.
		if(Size<0)
		{
			String exe = BBoxPath+" stat -c %s "+shellQuote(FileName);
			ProcessTimeout = 0;
			RunAsRoot2(exe,RDCC);
			// Exit codes 0 and 255 both count as a usable stat result.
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
			
		// The result is never negative.
		if(Size<0) Size = 0;	
		return Size;
	}

	public static void DoEvents()
	{
		try
		{
			Common.DoEvents();
		} catch (Exception e) { }
	}

	public static void ExitApplication()
	{
		RunOrRunAsKill();
		System.gc();
		Common.ExitApplication();
	}

	public static void ExitTask(int exitcode)
	{
		System.gc();
		System.exit(exitcode);
	}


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

	public static RSStatInfo FILESTAT(String FileOrPath)
	{
		// fstat_xs is replaced on every call, and the new object is returned.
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
		   Thread T = new Thread(new Runnable()
		   {
			   public void run()
			   {
				   // The search starts at depth 0 on its own thread, so FindPath returns before
				   // any result exists.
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

	private static Map<String,String> SysRootLinks = new HashMap<String, String>();
	
	/**
	 * Resolves Path to its canonical path. If that fails and the device is rooted,
	 * busybox readlink is run as root. Links resolved that way are cached for the runtime.
	 */
	 
	public String FSResolveLink(String Path)
	{
		String src=Path;
		String tmp=SysRootLinks.get(src);
		long OldPTO = ProcessTimeout;

		if(tmp!=null)
		{
			// Links resolved through readlink are cached by the original path and never dropped.
			Path=tmp;
		}
		else
		{
			try
			{
				// listFiles() returns null for a plain file or an unreadable directory, so .length
				// throws and sends such paths to the root branch.
				int Len =  new File(new File(Path).getAbsolutePath()).listFiles().length;
 				Path =  new File(Path).getCanonicalPath();
			}
			catch(Exception e)
			{
				if(Path.startsWith("/") && DeviceRootUsable())
				{
					String tmppath = BBoxPath+" readlink -n -f "+shellQuote(src);
					ProcessTimeout = 0;
					RunAsRoot2(tmppath,RDC);
					ProcessTimeout = OldPTO;
										
					if(RDC.ExitCode==0 || RDC.ExitCode==255)
					{
						tmp = RDC.Output;
						// Only a non-empty output with an empty error stream is cached and used.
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
		return BA.applicationContext.getExternalCacheDir().toString(); 
	}

	public static final String getDataDirectory() 
	{
		return Environment.getDataDirectory().toString(); 
	}

	public static String getDCIM_Directory()
	{
		return getExternalDrive()+"DCIM";

	}

	public static boolean DeviceRootUsable()
           {boolean ret=false;
            try
            {
              // Stays false until Globals._m_isrooted has been set.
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

	public static String getExternalDrive()
	{
		String State = new String(Environment.getExternalStorageState());
		// "./" is returned when external storage is not mounted; otherwise a trailing slash is
		// ensured, which getDCIM_Directory relies on.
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

	public static final boolean ICSOrLater()
	{
		// True from API level 15 on.
		return Android_SDK_Version()>14;
	}

	public static final int Android_SDK_Version()
	{
			return Build.VERSION.SDK_INT;
	}


	private static Process m_proot = null;
	private static DataOutputStream m_os = null;
	private static BufferedReader m_inputreader = null;
	private static BufferedReader m_errorreader = null;

	private static DataOutputStream proot_os = null;

	private static boolean _askingnow = false;
	private static boolean isAlive(Process p)
	{
		if(p!=null)
		{
			// While a check for the same process is in progress, the last stored result is
			// returned instead of querying again.
			if(mutAlive && p.equals(lastAliveP)) return lastAlive;
			lastAliveP = p; mutAlive = true;

			if ( Android_SDK_Version() >= 26 )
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
					// Before API 26, exitValue() throws IllegalThreadStateException while the
					// process still runs.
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

	public static boolean IsDirRoot(String Path)
	{
		int rc=RunAsRoot(BBoxPath+" stat -c %F "+shellQuote(Path),null,RDC);
		// stat -c %F prints the file type, such as "directory"; a nonzero rc falls back to the
		// plain Java check.
		if(rc==0) return RDC.Output.toLowerCase().contains("directory");
		else
			return new File(Path).isDirectory();
	}

	public int DeleteFileRoot(String FilePath)
	{
		long opto = ProcessTimeout;
		Object tmpp = _ProcModul;
		String pev  = _ProcEventName;
		// The event target, event name and timeout are cleared for the rm call and then restored,
		// so the caller's settings survive.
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
		if(f.exists())
		{
			Stat(xs,FileOrPath);
			// Only the execute bit for others (0x1) is checked.
			if((xs.ModeBits & MODE_OTHER_EXECUTE)==MODE_OTHER_EXECUTE) return true;
		}
		return false;
	}

	public static int IsTraced = 0;

	public static boolean LogRootCommands = false;

	private static boolean mutAlive = false;
	private static boolean lastAlive = false;
	private static Process lastAliveP = null;

	static String sucmd = "su";

	public static String BBoxPath = "busybox.rsft";

	private static RSStatInfo fstat_xs = null;
	private static RSDosContext RDC = new RSDosContext();
	private static String _CacheBBPath = "";

	public static long ProcessTimeout = 0;
	
	private static Object _ProcModul = null;
	private static String _ProcEventName = "";
	
	private static  anywheresoftware.b4a.BA _Procmine = null;

	protected static int _breaker = 0;
	protected static int _tubreaker = 0;
	private static CharBuffer cbuffer = CharBuffer.allocate(32*1024);
	private static int eventc = 0;

	private static boolean NOBUSYBOXFOUND = false;

	private static Process  m_tp = null;

	private static final ArrayList<Process> _pinstances = new ArrayList<Process>();

	private static String lastcom = "";

	static BA _initprocmodul = null;
	static Object _initModul = null;
	private static boolean _turun = false;
}

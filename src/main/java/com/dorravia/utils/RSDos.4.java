package com.dorravia.utils;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

@BA.ShortName("RSDos")
public final class RSDos {
  static String sucmd;
  private String old_formatcache="";
  /**
   * Shared result holder. Most methods write into it and return it, so a result is only valid
   * until the next call that uses it.
   */
  private static RSDosContext RDC ;
  public static String BBoxPath;
  /**
   * Several methods lower this for a quick call and restore the saved value afterwards. Keep that
   * save/restore pairing when adding calls.
   */
  public static  long ProcessTimeout;
  private static Object _ProcModul;
  private static String _ProcEventName;

  /**
   * Wraps the value in single quotes so the shell passes it as one word with no expansion. An
   * embedded quote becomes '\'' (close, escaped quote, reopen), so a'b turns into 'a'\''b'. Null
   * or empty gives "", which drops the argument from the command line entirely.
   */
  private static String shellQuote(String s) {
      if (s == null || s.length() == 0) return "";
      return "'" + s.replace("'", "'\\''") + "'";
  }

  @BA.ShortName("RSDosContext")
  public static class RSDosContext {
      public String Output="";
      public String Error="";
      public int ExitCode=0;
  }

 /**
  * Starts sucmd as a shell and types the fdisk line into its stdin, then the command script. Exit
  * code 255 is reported as 0.
  */
 public RSDosContext FDisk(String DrivePath,String FdiskCommand,int PartNum) {
    int EC=0;
    // Every % becomes the partition number, e.g. "d\n%" with PartNum 3 gives "d\n3".
    if (FdiskCommand.contains("%")) FdiskCommand=FdiskCommand.replace("%", String.valueOf(PartNum));
    String exe=BBoxPath+" fdisk -u "+shellQuote(DrivePath);
    BufferedReader inputreader  = null;
    BufferedReader errorreader  = null;
    try {
        Process p = Runtime.getRuntime().exec(sucmd);
        inputreader= new BufferedReader(new InputStreamReader(p.getInputStream()));
        errorreader= new BufferedReader(new InputStreamReader(p.getErrorStream()));
        if (inputreader.markSupported()) inputreader.mark(16383);
        if (errorreader.markSupported()) errorreader.mark(16383);
        DataOutputStream os = new DataOutputStream(p.getOutputStream());
        os.writeBytes(exe+ "\n");
        os.flush();
        try {
            // The pause gives fdisk time to start before its commands arrive on the same stdin.
            Thread.sleep(400);
            } catch (InterruptedException e) {
            e.printStackTrace();
            }
        os.writeBytes(FdiskCommand);
        os.flush();
        os.writeBytes("\n");
        os.flush();
        // Closing stdin ends the input for the shell and fdisk. Without it the loop below only
        // stops at the 30 s limit.
        os.close();
        // wait at most 30 seconds for fdisk to finish
        long finish = System.currentTimeMillis()+30000;
        while (true) {
            // Polls with DoEvents so the UI keeps running while waiting.
            DoEvents();
            if (isAlive(p)==false) break;
            if  (System.currentTimeMillis() >= finish) break;
            }
        EC=p.exitValue();                
        } catch(IOException e) {
        e.printStackTrace();
        }
    if (EC==255) EC=0;
    RDC.ExitCode=EC;
    // Both streams are read only after the process has stopped or the wait has run out.
    RDC.Error=Buffered2String(errorreader);
    RDC.Output=Buffered2String(inputreader);
    return RDC;
    
      }
  
  /**
   * Same as FDisk, but the script goes through a file in the cache dir and shell redirection.
   * ProcessTimeout stays at 40 after this call.
   */
  public RSDosContext FDiskorg(String DrivePath,String FdiskCommand,int PartNum) {
    String cmd=FdiskCommand;
    if (FdiskCommand.contains("%")) cmd=FdiskCommand.replace("%", String.valueOf(PartNum));
    // the fdisk commands are fed from a temporary file in the cache dir
    String tmpfile=getCacheDir()+"/fdc";
    String exe=BBoxPath+" fdisk -u "+shellQuote(DrivePath)+" <"+shellQuote(tmpfile)+"\n";
    // A failed write returns exit code 1 without running fdisk.
    if (StringToFile(cmd,tmpfile)!=0) {
        RDC.ExitCode=1;  RDC.Error="Write Error in Cache location!";  return RDC;}
    ProcessTimeout=40;
    RunAsRoot2(exe,RDC);
    DeleteFile(tmpfile);
    return RDC;
    
      }
   
  public void FileCopy(String Src,String Dst) throws IOException {
     anywheresoftware.b4a.objects.streams.File.Copy(PathPart(Src),FilePart(Src),PathPart(Dst),FilePart(Dst));
  }
 public static boolean FileExistRoot(String FilePath){ 
     if (FileExist(FilePath)) return true;
     // The "|| echo" makes a failing stat still print a marker on stdout, which is checked below.
     String exe=BBoxPath+" stat "+shellQuote(FilePath)+" || echo can not stat";
     RSDosContext RDCC=new RSDosContext();
     long opto=ProcessTimeout;
     // Event target and timeout are saved and cleared so this probe raises no events. They are
     // restored right after the call.
     Object tmpp=_ProcModul ;String pev=_ProcEventName;
     _ProcModul=null;_ProcEventName="";
     ProcessTimeout=0;
     RunAsRoot2(exe,RDCC);
     ProcessTimeout=opto;
     _ProcEventName=pev ;_ProcModul=tmpp;
     // 0 and 255 both count as a finished stat. Only the not-found text in the output makes the
     // file count as missing.
     if (RDCC.ExitCode==0 | RDCC.ExitCode==255){
           if (RDCC.Output.toLowerCase().contains("can't stat") | RDCC.Output.toLowerCase().contains("can not stat") ) { //cant find
               return false;    
             }
         return true;
     } else {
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
 /**
  * Compares the directory part of Path with the mount point field of each /proc/mounts line and
  * returns the type field. An empty mount list or empty Path returns Path unchanged. No match
  * returns "".
  */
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
 
 /**
  * Returns the first non-empty line containing SearchInLine, or "" if there is none.
  */
 public String FindArgsLine(String File,String SearchInLine) {
     // look on Line in filename
     String ret="";
     String lines=StringFromFile(File);
     String[] linse=lines.split("\n");
     for (int t=0; t<linse.length;t++) {
         if (linse[t].length()>0) {
             if (linse[t].contains(SearchInLine)) {
                 ret=linse[t];
                 break;
             }
         }
     }
     return ret;
   
 }
 public String FindArgInString(String Content,String SearchInLine) {
     // look on Line in content
     String ret="";
     String[] linse=Content.split("\n");
     for (int t=0; t<linse.length;t++) {
         if (linse[t].length()>0) {
             if (linse[t].contains(SearchInLine)) {
                 ret=linse[t];
                 break;
             }
         }
     }
     return ret;
   
 }

 /**
  * For a directory, mountpoint -d asks for the device of the mounted filesystem. Otherwise -x asks
  * for the block device's own number. Returns "" when the command fails.
  */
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

 public String FindDevicefromMountPoint(String MountPoint){
     String mount;
     String[] mountp;
     String s;
     // The spaces around MountPoint keep /data from matching /data/media. The exact field check
     // below confirms the match.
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
 /**
  * Collects mount points whose source matches by path, UUID or device number, then adds every
  * mount at or below each of them once. The descending sort puts a nested path ahead of its
  * parent.
  */
 public List FindMountAllItems(String DevicePath,String MountPath) {
      List ret=new List() ;
      ret.Initialize();
      BA.Log("..search rootmountpoint DevicePath"+DevicePath);
      BA.Log("..search rootmountpoint MountPath"+MountPath);
      // With no mount path given, the device path is used for both checks.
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
          // Doubled slashes are collapsed so the comparisons below see one form.
          mountp[0]=mountp[0].replace("//", "/");
          mountp[1]=mountp[1].replace("//", "/");
          // Only entries whose source is an absolute path are considered; pseudo filesystems such
          // as proc are skipped.
          if (mountp[0].startsWith("/")==false) continue;
          String mpcheck=getMountpoint(mountp[0]);
          mountp[0]=FSResolveLink(mountp[0]);
          if (DevicePath.length()>0 && mountp[0].contentEquals(DevicePath)) {
              tl.add(mountp[1]); 
          }  else if (MountPath.length()>0 && mountp[0].contentEquals(MountPath)) {
              tl.add(mountp[1]); 
          } else if (MountPath.length()>0 && DPUUID.length()>0 && mounte[t].contains(DPUUID)) {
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
          for (int ac=0;ac<e;ac++)  { // for every found item
           for (int t=mounte.length-1;t>-1; t--) {
               mountp=mounte[t].split(" ");
               // The trailing "/" keeps /mnt/sd from matching /mnt/sdcard.
               if (mountp[1].startsWith(tl.get(ac)+"/") || mountp[1].equals(tl.get(ac))) {
                 if (ret.IndexOf(mountp[1])==-1)  ret.Add(mountp[1]);
                }  
             }
          }
      }
      ret.Sort(false);
      return ret;
  }
  /**
   * Checks the fixed system dirs in order, then optionally busybox which as root with events off.
   * Returns "" if nothing is found.
   */
  public String FindSystemCommand(String DOSCommand,boolean CheckWithRoot) {
   String cmds="/system/bin/"+DOSCommand;
   if (FileExist(cmds)) return cmds;
   cmds="/system/xbin/"+DOSCommand;
   if (FileExist(cmds)) return cmds;
   cmds="/sbin/"+DOSCommand;
   if (FileExist(cmds)) return cmds;
   if (CheckWithRoot) { //where is ?
       Object mpm=_ProcModul ;String men=_ProcEventName;
       _ProcModul=null;_ProcEventName="";
       if (RunAsRoot2(BBoxPath+" which "+shellQuote(DOSCommand),RDC)==0) {
           _ProcModul=mpm;_ProcEventName=men ;  
           if (RDC.Output.trim().length()>0) return RDC.Output.trim();
           }
        // Restores the event target on the path where which finds nothing.
        _ProcModul=mpm;_ProcEventName=men ;  
       }
   return "";    
  } 
 
 public String FormatedFilesystem(String PartitionPath) {
     long optout=ProcessTimeout;  //make this a fast process
     BA.Log("FormatedFFS FOR"+PartitionPath);
    String exe=BBoxPath+" blkid "+shellQuote(PartitionPath);
    ProcessTimeout=5;
    int ec=RunAsRoot(exe,null,RDC);
    ProcessTimeout=optout;
    if (ec!=0) return "";
    if (RDC.Output.trim().length()<1) return "";
    // blkid prints tokens like TYPE="vfat"; the prefix and quotes are stripped, giving vfat.
    String[] tp=RDC.Output.split(" ");
    for (int t=0; t<tp.length;t++)  {
      if (tp[t].contains("TYPE=")) {
        tp[t]=tp[t].replace("TYPE=","");
        tp[t]=tp[t].replace(chr$(34),"");// "
        return tp[t];
        }
      }
    return "";
    }
/**
 * New=true reruns blkid and replaces the cache. New=false reuses the last output and picks the
 * first line that starts with PartitionPath, ignoring case.
 */
public String FormatedFilesystemCache(String PartitionPath,boolean New) {
     BA.Log("FormatedFFsCache"+PartitionPath);
     String exe=BBoxPath+" blkid "+shellQuote(PartitionPath);
     long optout=ProcessTimeout;
     if (New) {
         old_formatcache="";
         ProcessTimeout=5;
         if (RunAsRoot2(exe,RDC)!=0) {ProcessTimeout=optout;return "";}
         ProcessTimeout=optout;
         // Empty output leaves the cache empty, so later cached calls return "".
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
                 if (tp[t].contains("TYPE=")) {
                     tp[t]=tp[t].replace("TYPE=","");
                     tp[t]=tp[t].replace(chr$(34),"");// "
                     return tp[t];
                 }
             }
         }
     }
     return ""; 
    }
 public String READUUID(String PartitionPath) {
   //busybox blkid /dev/block/vold/179:10
   // /dev/block/vold/179:10: SEC_TYPE="msdos" LABEL="ARSIN" UUID="C99C-1123" TYPE="vfat"
     String exe=BBoxPath+" blkid "+shellQuote(PartitionPath);
     long optout=ProcessTimeout;
     ProcessTimeout=5;
     if (RunAsRoot2(exe,RDC)!=0) {ProcessTimeout=optout;return "";}
     ProcessTimeout=optout;
     if (RDC.Output.trim().length()<1) return "";
     String[] tl;
     String[] tp;
     tl=RDC.Output.split("\n");
     
     for (int l=0; l<tl.length;l++) {
       if (tl[l].toLowerCase().startsWith(PartitionPath.toLowerCase())) {
        tp=tl[l].split(" ");
        for (int t=0; t<tp.length;t++)  {
          // UUID="C99C-1123" yields C99C-1123.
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
  /**
   * True when the canonical form differs from the given path, ignoring case. Relative paths or
   * ".." parts therefore count too. An IOException gives false.
   */
  public boolean FSIsLink(String Path) {
      boolean ret;
      try { 
          ret= new File(Path).getCanonicalPath().equalsIgnoreCase(Path)==false;    
        } catch (IOException e) {
            e.printStackTrace();ret=false;
        } 
      return ret;
 }

  public String FSSize(String DevBlockLink) {
      //return the FS size
      String out="";
      boolean haserror;
      // Local context, so the shared RDC is left untouched.
      RSDosContext RDC=new RSDosContext();
      try {
          if (RunAsRoot2(BBoxPath+" fdisk -l -b512 "+shellQuote(DevBlockLink),RDC)==0){
              out=RDC.Output;
             out =CUT(out," ",3,4);
            } 
            if  (out.endsWith(","))  out =out.substring(0,out.length()-1) ;  
              haserror= RDC.ExitCode!=0;
              haserror|=RDC.ExitCode!=255;
              haserror|=RDC.Error.trim().length()>0;
              haserror|=RDC.Output.contains("doesn't contain a valid partition");
            if (haserror) {
                    // fall back to the sector count in sysfs
                    RunAsRoot2(BBoxPath+" mountpoint -x "+shellQuote(DevBlockLink),RDC);
                    if ( RDC.ExitCode==0 && RDC.Output.contains(":")) {
                    out="";
                    // The sysfs size is a count of 512-byte sectors, e.g. 2048 gives 1048576
                    // bytes.
                    out=StringFromFile("/sys/dev/block/"+RDC.Output.trim()+"/size");
                    if ( RDC.ExitCode==0 && out.trim().length()>0) out=SysInfo.SizeToHumanReadable(Long.parseLong(out)*512);
                    }
                } 
      } catch (Exception e) {
              BA.LogError("FSSize Error");
                }
      
      log("FSSize:"+out);     
      // Commas become dots in the returned size.
      return BA.ObjectToString(out.replace(",","."));
      
 }

  public String getAppAPKPath() {
      return BA.applicationContext.getPackageCodePath().toString();
  }
  public String getAppDataDir(){
        return BA.applicationContext.getFilesDir().getPath();
  }
  public String getAppDir(){
        return BA.applicationContext.getFilesDir().getParent().toString();
  }
  /**
   * /proc/partitions columns are major, minor, #blocks, name; row 0 is the header. mmcblk0p14 on
   * row "179 14 … mmcblk0p14" gives "179:14", and no match gives "".
   */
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
      String[] dit;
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
              dit=plines[t].split(" ");
              if (dit.length>3) {
                  if (dit[3].equals(Drive)) {
                      DevName=dit[0]+":"+dit[1]; 
                      return DevName;
                  }
              }         
      }
    return out;   
  }
  /**
   * Takes DEVNAME from uevent. If that is empty, the last path part is taken as major:minor and
   * its name is looked up in /proc/partitions.
   */
  public String getDevNamefromPartinfo(String DrivePath,boolean Root) {
      // get the device name from uevent, else look up major:minor in /proc/partitions
      String Drive=FilePart(DrivePath);
      String tmp= ParseStringFromFile(DrivePath+"/uevent","DEVNAME=",Root).replace("\n","");
      String DevName=tmp;
      if (DevName.trim().length()==0) {  
      String ppaths=StringFromFile("/proc/partitions");

      String[] plines=ppaths.split("\n");
      String[] dit ;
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
              dit=plines[t].split(" ");
              if (dit.length>3) {
                  if ((dit[0]+":"+dit[1]).equals(Drive)) return dit[3];
              }         
      }
      return DevName;
      } // end if 
      return DevName;
  }
/**
 * Returns read_ahead_kb of the whole device holding the filesystem, or 0 if it is not found. A
 * name containing ":" is taken as major:minor. mmcblk0p1 becomes mmcblk0, row "179 0 … mmcblk0"
 * gives /sys/dev/block/179:0/queue/read_ahead_kb.
 */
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
    // Items still holds the matching row because the loop breaks on a match.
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
       dev="/sys/dev/block/"+dev+"/queue/read_ahead_kb";
      String tmps=getStringData(dev,true);
      if (tmps.trim().length()>0) CacheSize=Integer.parseInt(tmps);
       BA.Log("GetCache dev: "+dev+":"+CacheSize);
    } else {
      BA.LogError ("getFSCache "+PartName+" not found");
    } 
    return CacheSize;
}



  public boolean getHasBusyBox(){  //there are BBoxPath set!
    Run(BBoxPath,null,RDC);
    return (RDC.Output.toLowerCase().contains("alex sample"));
  }
  public boolean getHasToolbox(){  //there are BBoxPath set!
    Run("toolbox",null,RDC);
    return (RDC.Output.contains("Toolbox!"));
  }
  public Object getObject() {
	return this;  
  }
  /**
   * Checks p1 to p254 in order. mmcblk0p12 only matches at t=12, giving mmcblk0. Names without
   * such a suffix, like sda1, are returned unchanged.
   */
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
}

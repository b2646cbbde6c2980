package com.dorravia.utils;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * RSDos wraps native file helpers and exposes drive and partition details gathered from sysfs,
 * fdisk and blkid.
 */
@BA.ShortName("RSDos")
public final class RSDos {
    private Toast m_toast = null;
    private static RSDosContext RDC;
    public static String BBoxPath;
    public static  long ProcessTimeout;


    /**
     * The field is cleared even when cancel throws, so a later call never retries the same toast.
     */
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
    @BA.Hide
    public static final class Globals {
        public static Object _m_isrooted;
        public static Process tp;
        public static int result;
        public static DataOutputStream os;
    }

    //Native helpers.
    public static native int Chmod(String path, long mode);

    public static native long DiskSizeNAT(String path);

    public static native long DiskFreeNAT(String path);

    public static native int Stat(RSStatInfo RSS, String Path);

    public static native int Rename(String srcname, String dstname);

    public static native boolean FileExistNAT(String pathname);

    public static native long FileSizeNAT(String pathname);

    public static native int Free(Object Obj);

    @BA.ShortName("RSDosContext")
    public static class RSDosContext {
        public String Output;
        public String Error;
        public int ExitCode;

        public RSDosContext() {
            Output = "";
            Error = "";
            ExitCode = 0;
        }

    }

    @BA.ShortName("RSStat")
    public static class RSStatInfo {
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

        public RSStatInfo() {
            Mode = "";
            ModeBits = 0;
            Size = 0;
            IsDir = false;
            IsFile = false;
            IsLink = false;
            CountLink = 0;
            UID = 0;
            GID = 0;
            pCreationTime = 0;
            pAccessTime = 0;
            pModificationTime = 0;
            Blocks = 0;
            BlockSize = 0;
        }

        /**
         * The stored times are seconds and are scaled to milliseconds, e.g. 1700000000 gives
         * 1700000000000.
         */
        public long getmsecAccessTime() {
            return pAccessTime * 1000;
        }

        public long getmsecCreationTime() {
            return pCreationTime * 1000;
        }

        public long getmsecModificationTime() {
            return pModificationTime * 1000;
        }
    }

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
            // Defaults: the logical block size starts at 512, and the drive counts as unusable
            // until fdisk output has been parsed.
            LogicBlockSize=512;
            IsROM=false;
            IsIMG=false;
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
            // Every field and list is reset first, so nothing from an earlier drive survives a
            // failed or partial scan. Returns -6 when no device name is found, -1 when fdisk
            // fails, and 0 otherwise.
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
            // ProcessTimeout is static, so the values set here (0, then 20 for fdisk, then 10 for
            // blkid) apply to every RSDos user.
            ProcessTimeout =0;
            ropath="/sys/dev/block/" + Drive + "/ro";
            ropath= getStringData(ropath,UseRoot);
            ropath=ropath.replace("\n","");
            // The sysfs "ro" attribute reads "1" for a read-only device.
            if (ropath.contentEquals("1")) {
                DriveIsReadonly=true;
            }

            DevName=RDS.getDevNamefromPartinfo(localpath,UseRoot);
            if (DevName.trim().length() < 1) {
                return -6;
            }
            HWSectorSize = StringToLong(getStringData(localpath + "/queue/hw_sector_size",UseRoot).replace("\n",""));
            // A non-numeric value here makes parseInt throw NumberFormatException out of this
            // method.
            ReadAhead_Kb = Integer.parseInt(getStringData(localpath + "/queue/read_ahead_kb",UseRoot).replace("\n",""));
            tmp=getStringData(localpath + "/queue/logical_block_size",UseRoot).replace("\n","");
            // Only a positive value replaces the 512 default.
            if (StringToLong(tmp)>0) {
                LogicBlockSize = StringToLong(tmp);
            }
            DiskType=getStringData(localpath + "/device/type",UseRoot).replace("\n","");
            BuildDate=getStringData(localpath + "/device/date",UseRoot).replace("\n","");
            Vendor=getStringData(localpath + "/device/vendor",UseRoot).replace("\n","");
            Model =getStringData(localpath + "/device/model",UseRoot).replace("\n","");
            Blocks = StringToLong(getStringData(localpath + "/size",UseRoot).replace("\n",""));
            // The sysfs size is counted in 512-byte sectors whatever the hardware sector size is,
            // e.g. 31116288 sectors give 15931539456 bytes.
            DiskSize = Blocks * 512;
            DiskFreeSpace=DiskSize;

            //FDISK PARSE
            DrivePath = "/dev/block/" + DevName;
            DevTargetPath=DrivePath;
            ProcessTimeout=20;
            // The script prints the partition table and quits without writing anything.
            RSDosContext RDCX = RDS.FDisk(DrivePath, "p\nq", 0);
            // Both exit code 0 and exit code 255 are treated as a readable table.
            if (RDCX.ExitCode == 0 | RDCX.ExitCode == 255) {
                IsNOTUsable = false;
                int t;
                lines = RDCX.Output.split("\n");
                for (t = 0; t < lines.length; t++) {
                    tmp = lines[t];
                    // The geometry line looks like "255 heads, 63 sectors/track, 1936 cylinders"
                    // and is split on commas. A part that fails to parse leaves its field at 0.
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
                    if (tmp.contains("Start") && tmp.contains("End") && tmp.contains("Device") && tmp.contains("Boot")) {
                        Device_Start = 0;
                        int s = tmp.indexOf("Device");
                        Device_End = s + 6;
                        boot_start = tmp.indexOf("Boot");
                        boot_end = boot_start + 4;
                        // Column windows come from the header word positions and reach to the left
                        // of them so wider right-aligned numbers are captured. For example,
                        // "Start" at index 30 gives characters 25 to 34.
                        start_start = tmp.indexOf("Start") - 5;
                        start_end = start_start + 10;
                        end_start = tmp.indexOf("End") - 8;
                        end_end = end_start + 11;
                        block_start = tmp.indexOf("Blocks") - 4;
                        block_end = block_start + 10;
                        id_start = tmp.indexOf("Id");
                        SystemStart = tmp.indexOf("System");
                    }
                    // Rows are read only after the header has set the column offsets. Lines before
                    // it are skipped.
                    if (Device_End > 0) {
                        if (tmp.startsWith("/dev/block/")) {
                            tmps = tmp.substring(Device_Start, Device_End).replace("/dev/block/", "").trim();
                            if (tmps.length() > 0) {
                                part_format.add(tmp.substring(Device_Start, Device_End).trim());
                                part_name.add(tmps);
                                localpath = "/sys/dev/block/" + Drive + "/" + tmps + "/dev";
                                localpath = getStringData(localpath,UseRoot);
                                // Mount nodes are tried in this order. If none exists, no mount
                                // entry is added for this partition.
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
                                // The partition number is taken from the last character of the
                                // name, e.g. "sda5" gives 5. A non-digit makes parseInt throw.
                                tmps = tmps.substring(tmps.length() - 1);
                                Integer e = Integer.parseInt(tmps);
                                part_number.add(e);
                                tmps = "";
                                // The System text runs from its column to the end of the line.
                                file_system.add(tmp.substring(SystemStart));
                                // A '*' in the Boot column marks the partition bootable.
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
                            // The Id column is read as two characters.
                            tmps = tmp.substring(id_start, id_start + 2).trim();
                            if (tmps.trim().length() > 0) {
                                part_id.add(tmps);
                            } else {
                                part_id.add("");
                            }
                            tmps = tmp.substring(block_start, block_end).trim();
                            // Blocks are counted inclusively, e.g. start 2048 and end 4095 give
                            // 2048. With a 512-byte hardware sector that is 1048576 bytes.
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
                            // Ids 85, f and 5 mark an extended partition. Its whole size is taken
                            // from disk free space once, and logical partitions inside it are
                            // taken from ExtendedFree instead.
                            if ((ptype.equalsIgnoreCase("85") | ptype.equalsIgnoreCase("f") | ptype.equalsIgnoreCase("5"))) {
                                part_extend.add(true);
                                if (blk > 0) {
                                    ExtendedSize = blk;
                                    ExtendedFree = blk;
                                    ExtendedBlocks = eblk;
                                    ExtendedStart = start.get(PartNum);
                                    DiskFreeSpace = DiskFreeSpace - blk;
                                    // The index is 1-based to match the Partition_* accessors.
                                    ExtendedPartIndex = PartNum + 1;
                                }

                            } else {
                                // Only primary partitions (numbers 1 to 4) reduce disk free space,
                                // so logical partitions are not subtracted twice.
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
                // The trailing * matches the disk node and every node whose name extends it, so a
                // single blkid run covers all partitions.
                String exe = BBoxPath + " blkid " + DevTargetPath + "*";
                BA.Log("BLKID SCAN " + DevTargetPath);
                if (RunAsRoot2(exe, RDC) == 0) {
                    lines = RDC.Output.split("\n");
                    for (t = 0; t < PartNum; t++) {
                        String fstype = "";
                        String[] tp;

                        // Extended partitions get an empty type, so part_dosformat stays indexed
                        // like the other per-partition lists.
                        if (!part_extend.get(t)) {
                            String path = part_format.get(t);
                            for (int cc = 0; cc < lines.length; cc++) {
                                // A blkid line starts with the device path, so the first line
                                // beginning with this partition's path supplies its TYPE value.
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
                // A failed blkid run still returns 0. part_dosformat then stays empty, and
                // Partition_FormatedFS returns "".
                return 0;
            }
            // IsNOTUsable is still true here because the fdisk output was rejected.
            PartNum=0;
            return -1;
        }

        public int getPartNum() {
            return PartNum;
        }

        //Per-partition data collected by getDriveInfo
        private ArrayList<String> part_name= new ArrayList<String>();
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
         * The setters keep the caller's list by reference, so a later getDriveInfo clears and
         * refills that same list.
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
         * The Partition_* accessors take a 1-based index. Indexes below 1 or past the list end
         * return 0, "" or false instead of throwing.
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

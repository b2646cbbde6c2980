/*
 * Finds writable storage mounts and adds them as rows to a list view. `_process_globals` must run
 * first: it creates the shared `RSDos` helper and fills the static `_drives` array with 600 empty
 * records. `_addDrivesToList` calls `_scanmounteddrives`, which reads `/proc/mounts`, filters each
 * line and stores the kept mounts in `_drives` from slot 1. Each kept drive with enough free space
 * becomes a two-line row with sizes formatted by `_formatsize`.
 */
package com.dorravia.meminfo;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import com.dorravia.utils.RSDos;
import com.dorravia.utils.SysInfo;

public class dlist {
private static dlist mostCurrent = new dlist();
/**
 * Always throws, so callers use the static members directly instead of an instance.
 */
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}
 public Common common = null;
public main mainModule = null;
public utils utilsModule = null;
public counter counterModule = null;
public drive driveModule = null;
public static class _driveitem{
public boolean IsInitialized;
public long index;
public String mountpoint;
public long DiskSize;
public long DiskFree;
public boolean writeable;
public void Initialize() {
IsInitialized = true;
index = 0L;
mountpoint = "";
DiskSize = 0L;
DiskFree = 0L;
writeable = false;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
public static RSDos _diskutils = null;
public static _driveitem[] _drives = null;
// Scans /proc/mounts for writable storage mounts, stores them in drives starting at index 1
// and returns how many were found (0 on error).
public static long  _scanmounteddrives(BA _ba) throws Exception{
anywheresoftware.b4a.objects.collections.List _procfs = null;
String _mount = "";
long _size = 0L;
int _i = 0;
int _count = 0;
// Each list entry is one raw mount line; an uninitialized or empty list makes the method return 0
// before the loop.
_procfs = new RSDos().ListFromFileRoot("/proc/mounts");
try {
if (_procfs.IsInitialized()==Common.False || _procfs.getSize()==0) { 
if (true) return 0;
 };
{
final int step = 1;
final int limit = _procfs.getSize()-1;
_i = 0 ;
for (;(step > 0 && _i <= limit) || (step < 0 && _i >= limit);_i = _i + step ) {
_mount = _parselinearg(_ba,BA.ObjectToString(_procfs.Get(_i)),2).trim();
// The filesystem check is a substring test on the whole line, not on one field, so a path
// containing one of these words also passes.
if ((BA.ObjectToString(_procfs.Get(_i)).contains("f2fs") || BA.ObjectToString(_procfs.Get(_i)).contains("ext4") || BA.ObjectToString(_procfs.Get(_i)).contains("vfat") || BA.ObjectToString(_procfs.Get(_i)).contains("exfat"))) { 
try { // skip read-only mounts and ext4 mounts with less than 250 MB free
if ((BA.ObjectToString(_procfs.Get(_i)).contains(" ro,") || BA.ObjectToString(_procfs.Get(_i)).contains(",ro,"))) { 
if (true) continue;};
// 1024*256000 = 262,144,000 bytes, the 250 MB limit named above; ext4 mounts with a blank path are
// not checked here.
if ((_mount.equals("") == false && BA.ObjectToString(_procfs.Get(_i)).contains("ext4")) && _diskutils.DiskFree(_mount)<(1024*256000)) { 
if (true) continue;};
 } 
catch (Exception e) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e);
Common.LogImpl("46094880","Error Diskfree",0);
 };
if (_mount.startsWith("/data/var")) { 
if (true) continue;};
if (_mount.startsWith("/system")) { 
if (true) continue;};
if (_mount.contains("/firmware")) { 
if (true) continue;};
if (_mount.contains("/asec")) { 
if (true) continue;};
if (_mount.contains("/secure")) { 
if (true) continue;};
if (_mount.contains("/obb")) { 
if (true) continue;};
if (_mount.startsWith("/dev")) { 
if (true) continue;};
if ((_mount).equals("")) { 
if (true) continue;};
try {
_size = _diskutils.DiskSize(_mount);
 } 
catch (Exception e) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e);
Common.LogImpl("46094887","Cannot stat "+_mount,0);
// A mount that cannot be sized gets 0 and is not stored.
_size = 0;
 };
if (_size>0) { 
_count = _count+1;
// Slots are filled from 1 to `_count` and `index` equals the slot; slots above `_count` keep
// whatever an earlier scan left, so callers read only 1 to `_count`.
_drives[_count].index = _count;
_drives[_count].mountpoint = _mount;
_drives[_count].DiskFree = _diskutils.DiskFree(_mount);
_drives[_count].DiskSize = _size;
_drives[_count].writeable = Common.True;
 };
 };
 };
 } 
 } 
catch (Exception e) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e);
Common.LogImpl("46094911","ERROR:"+Common.LastException(_ba).getMessage(),0);
// Any error in the loop sets the count to 0, so callers see no drives even if some slots were
// already written.
_count = 0;
 };
return _count;
}
public static String  _addDrivesToList(BA _ba,anywheresoftware.b4a.objects.ListViewWrapper _list,boolean _locked,long _maxlen,int _style) throws Exception{
int _count = 0;
int _i = 0;
String _mnt = "";
_count = (int) _scanmounteddrives(_ba);
{
final int step = 1;
final int limit = _count;
_i = 1 ;
for (;_i <= limit ;_i = _i + step ) {
// Only drives with free bytes strictly greater than `_maxlen` are shown.
if (_drives[_i].DiskFree<=_maxlen) { 
if (true) continue;};
_mnt = _drives[_i].mountpoint;
// Keeps the first 8 and last 14 characters, so for example a 30-character path becomes 8 + 2 + 14
// = 24 characters.
if (_style==1 && _mnt.length()>24) { 
_mnt = _mnt.substring(0,8)+".."+_mnt.substring(_mnt.length()-14);
 };
// The full mount point, not the shortened text, is the row's return value.
_list.AddTwoLinesAndBitmap2(BA.ObjectToCharSequence(_formatsize(_ba,_drives[_i].DiskSize)+" / "+_formatsize(_ba,_drives[_i].DiskFree)+" Free"),BA.ObjectToCharSequence(_mnt),Common.LoadBitmap(Common.File.getDirAssets(),"sd2.png").getObject(),_drives[_i].mountpoint);
 }
};
// no drive found: fall back to the external storage root
if (_count<1) { 
// This fallback depends only on the scan count, so if every found drive fails the `_maxlen` test,
// no row is added.
_list.AddTwoLinesAndBitmap2(BA.ObjectToCharSequence(_formatsize(_ba,_diskutils.DiskSize(Common.File.getDirRootExternal()))+" / "+_formatsize(_ba,_diskutils.DiskFree(Common.File.getDirRootExternal()))+" Free"),BA.ObjectToCharSequence(Common.File.getDirRootExternal()),Common.LoadBitmap(Common.File.getDirAssets(),"sd2.png").getObject(),Common.File.getDirRootExternal());
 };
return "";
}
public static String  _formatsize(BA _ba,long _size) throws Exception{
return SysInfo.SizeToHumanReadable(_size);
}
public static String  _parselinearg(BA _ba,String _line,int _linearg) throws Exception{
return _diskutils.ParseLineArgs(_line,_linearg);
}
public static String  _process_globals() throws Exception{
_diskutils = new com.dorravia.utils.RSDos();
_drives = new _driveitem[600];
{
int length = _drives.length;
for (int i = 0;i < length;i++) {
_drives[i] = new _driveitem();
}
}
return "";
}
}

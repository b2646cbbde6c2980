/*
 * Process-wide state of the swap test and the helpers that act on it, held in static fields and
 * read and written by main, drive and counter. _process_globals must run before the other subs,
 * since it creates the RSDos and Swapdirect objects they call; until then _swapdirect is null.
 */
package com.dorravia.meminfo;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import com.dorravia.utils.RSDos;
import com.dorravia.utils.Swapdirect;

public class utils {
private static utils mostCurrent = new utils();
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}
public Common __c = null;
public main mainModule = null;
public counter counterModule = null;
public dlist dlistModule = null;
public drive driveModule = null;
public static RSDos _rsdos = null;
public static Swapdirect _swapdirect = null;
// set when the swap test is to be evaluated (result button, quit, counter)
public static boolean _swaperror = false;
public static String _swappath = "";
public static boolean _swapflag = false;
public static String _swappiness = "";
public static long _swapsizemb = 0L;
// true while the test's swap file is switched on
public static boolean  _configureswapsize(BA _ba) throws Exception{
return _swapdirect.getSwapEnabled();
}
// switches the test's swap off; Swapdirect then raises the update event that was registered
public static String  _disable_swap(BA _ba,boolean _killfile) throws Exception{
// Set before disabling, so the switch-off already knows whether to delete the file.
_swapdirect.KillSwapAfterDisable = _killfile;
_swapdirect.setSwapEnabled(false);
return "";
}
// the number after _key in /proc/meminfo text, "0" when absent
public static String  _parselongvalueasstring(BA _ba,String _text,String _key) throws Exception{
return BA.NumberToString(RSDos.ParseLongValue(_text,_key));
}
public static String  _process_globals() throws Exception{
_rsdos = new RSDos();
_swapdirect = new Swapdirect();
_swaperror = false;
_swappath = "";
_swapflag = false;
_swappiness = "";
// Default size of the swap file in MB, which drive turns into a byte bound.
_swapsizemb = 20L;
return "";
}
}

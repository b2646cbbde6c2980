/* Stand-in for the B4A runtime: date and time keywords. */
package anywheresoftware.b4a.keywords;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateTime {
	public static long getNow() {
		return System.currentTimeMillis();
	}

	public static String getDeviceDefaultDateFormat() {
		return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern();
	}

	public static String getDeviceDefaultTimeFormat() {
		return ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toPattern();
	}
}

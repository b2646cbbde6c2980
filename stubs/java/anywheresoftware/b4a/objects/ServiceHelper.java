/* Stand-in for the B4A runtime: the starter service's helper; this app has no starter service. */
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	public static class StarterHelper {
		public static boolean startFromActivity(BA ba, Runnable waitForLayout, boolean b) {
			// Always returns true without starting a service or running waitForLayout, whereas
			// B4A's helper starts the starter service first.
			return true;
		}
	}
}

/* Stand-in for the B4A runtime: runtime permissions; the result event always arrives. */
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import anywheresoftware.b4a.BA;

import java.io.File;
import java.util.ArrayList;

public class RuntimePermissions {
	/** Granted: raises activity_permissionresult(permission, true) at once (posted); else asks the activity. */
	public void CheckAndRequest(BA ba, String permission) {
		boolean granted = ba.context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
		BA act = ba.sharedProcessBA.activityBA == null ? null : ba.sharedProcessBA.activityBA.get();
		Activity a = ba.activity != null ? ba.activity : act == null ? null : act.activity;
		if (!granted && a != null)
			a.requestPermissions(new String[] {permission}, 1);
		else
			ba.raiseEventFromUI(null, "activity_permissionresult", permission, granted);
	}

	public String[] GetAllSafeDirsExternal(String subFolder) {
		ArrayList<String> dirs = new ArrayList<String>();
		for (File f : BA.applicationContext.getExternalFilesDirs(null)) {
			if (f != null)
				dirs.add(subFolder.length() == 0 ? f.toString() : new File(f, subFolder).toString());
		}
		return dirs.toArray(new String[0]);
	}
}

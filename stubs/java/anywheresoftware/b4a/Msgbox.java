/* Stand-in for the B4A runtime: the open modal message boxes. */
package anywheresoftware.b4a;

import android.app.AlertDialog;

import java.util.ArrayList;

public class Msgbox {
	public static boolean isDismissing;
	public static final ArrayList<AlertDialog> open = new ArrayList<AlertDialog>();

	/** Closes the open boxes; their modal loops end. */
	public static void dismiss(boolean closing) {
		isDismissing = closing;
		for (AlertDialog d : new ArrayList<AlertDialog>(open))
			d.dismiss();
		open.clear();
	}
}

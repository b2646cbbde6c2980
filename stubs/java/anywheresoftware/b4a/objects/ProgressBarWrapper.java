/* Stand-in for the B4A runtime: a progress bar. */
package anywheresoftware.b4a.objects;

import android.widget.ProgressBar;

public class ProgressBarWrapper extends ViewWrapper<ProgressBar> {
	public void setProgress(int progress) {
		view.setProgress(progress);
	}
}

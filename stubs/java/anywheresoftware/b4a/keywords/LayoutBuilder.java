/* Stand-in for the B4A runtime: what the designer scripts call. */
package anywheresoftware.b4a.keywords;

import android.util.TypedValue;
import android.widget.TextView;

import anywheresoftware.b4a.objects.ViewWrapper;

public class LayoutBuilder {
	private static double scaleRate;
	/** the screen's width and height in dips, set before a script runs */
	public static float screenWidthDip = 320, screenHeightDip = 430;

	public static class ViewWrapperAndAnchor {
		public final ViewWrapper<?> vw;

		public ViewWrapperAndAnchor(ViewWrapper<?> vw) {
			this.vw = vw;
		}
	}

	public static void setScaleRate(double rate) {
		scaleRate = rate;
	}

	/** Scales a view's text with the screen's size against the 320 x 430 dip reference. */
	public static void scaleView(ViewWrapperAndAnchor v) {
		double scale = 1 + scaleRate * ((screenWidthDip + screenHeightDip) / (320 + 430) - 1);
		// Only a TextView's text size is scaled here; B4A's scaleView also scales the view's left,
		// top, width and height.
		if (v.vw.getObject() instanceof TextView) {
			TextView t = (TextView) v.vw.getObject();
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (t.getTextSize() * scale));
		}
	}
}

/* Stand-in for the B4A runtime: a solid colour with rounded corners. */
package anywheresoftware.b4a.objects.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ColorDrawable {
	private GradientDrawable d;

	public void Initialize(int color, int cornerRadius) {
		d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(cornerRadius);
	}

	public Drawable getObject() {
		return d;
	}
}

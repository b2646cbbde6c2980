/* Stand-in for the B4A runtime: a gradient. */
package anywheresoftware.b4a.objects.drawable;

public class GradientDrawable {
	private android.graphics.drawable.GradientDrawable d;

	/**
	 * Takes the Orientation enum; B4A takes its name string.
	 */
	public void Initialize(android.graphics.drawable.GradientDrawable.Orientation orientation, int[] colors) {
		d = new android.graphics.drawable.GradientDrawable(orientation, colors);
	}

	public void setCornerRadius(float radius) {
		d.setCornerRadius(radius);
	}

	public android.graphics.drawable.GradientDrawable getObject() {
		return d;
	}
}

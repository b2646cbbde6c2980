/* Stand-in for the B4A runtime: a drawable per view state. */
package anywheresoftware.b4a.objects.drawable;

import android.graphics.drawable.Drawable;

public class StateListDrawable {
	private android.graphics.drawable.StateListDrawable d;

	public void Initialize() {
		d = new android.graphics.drawable.StateListDrawable();
	}

	public void AddState(int state, Drawable drawable) {
		d.addState(new int[] {state}, drawable);
	}

	public void AddCatchAllState(Drawable drawable) {
		d.addState(new int[0], drawable);
	}

	public android.graphics.drawable.StateListDrawable getObject() {
		return d;
	}
}

/* Stand-in for the B4A runtime: the activity: layouts from res/layout, menus, title. */
package anywheresoftware.b4a.objects;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;

public class ActivityWrapper extends ViewWrapper<BALayout> {
	private final BA ba;

	public ActivityWrapper(BA ba, String eventName) {
		this.ba = ba;
		setObject(ba.vg);
	}

	public void reinitializeForShell(BA ba, String eventName) {
	}

	/**
	 * Inflates res/layout/&lt;name&gt;.xml into the activity, gives each view (named by its
	 * android:tag) to the module's field _&lt;tag&gt;, wires the events the module has subs for,
	 * then runs the designer script LS_&lt;name&gt; for the screen's orientation.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void LoadLayout(String layoutFile, BA ba) throws Exception {
		// This reads an Android layout resource named by the lower-cased argument, unlike B4A,
		// whose LoadLayout reads a designer .bal file from the assets.
		String name = layoutFile.toLowerCase(BA.cul);
		int id = ba.context.getResources().getIdentifier(name, "layout", BA.packageName);
		ViewGroup root = (ViewGroup) android.view.LayoutInflater.from(ba.context).inflate(id, null);
		LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = new LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor>();
		Object module = ba.activity;
		while (root.getChildCount() > 0) {
			View v = root.getChildAt(0);
			root.removeViewAt(0);
			ba.vg.addView(v, new BALayout.LayoutParams(0, 0, 0, 0));
			String tag = String.valueOf(v.getTag()).toLowerCase(BA.cul);
			ViewWrapper w = null;
			try {
				Field f = module.getClass().getField("_" + tag);
				w = (ViewWrapper) f.get(Modifier.isStatic(f.getModifiers()) ? null : module);
				if (w == null) {
					w = (ViewWrapper) f.getType().getDeclaredConstructor().newInstance();
					f.set(Modifier.isStatic(f.getModifiers()) ? null : module, w);
				}
			} catch (NoSuchFieldException e) {
				w = new ViewWrapper();
			}
			w.setObject(v);
			wire(ba, v, tag);
			views.put(tag, new LayoutBuilder.ViewWrapperAndAnchor(w));
		}
		DisplayMetrics dm = ba.context.getResources().getDisplayMetrics();
		int width = ba.vg.getWidth() > 0 ? ba.vg.getWidth() : dm.widthPixels;
		int height = ba.vg.getHeight() > 0 ? ba.vg.getHeight() : dm.heightPixels;
		LayoutBuilder.screenWidthDip = width / dm.density;
		LayoutBuilder.screenHeightDip = height / dm.density;
		Class<?> script;
		try {
			script = Class.forName(BA.packageName + ".designerscripts.LS_" + name);
		} catch (ClassNotFoundException e) {
			return;
		}
		Class<?>[] args = {LinkedHashMap.class, int.class, int.class, float.class};
		boolean portrait = ba.context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		// Runs the general script and one fixed variant per orientation, while B4A picks the
		// designer variant that best matches the screen.
		for (String variant : new String[] {"LS_general", portrait ? "LS_320x480_1" : "LS_480x320_1"}) {
			try {
				Method m = script.getMethod(variant, args);
				m.invoke(null, views, width, height, dm.density);
			} catch (NoSuchMethodException e) {
			}
		}
	}

	private static void wire(final BA ba, final View v, String tag) {
		final String click = tag + "_click", longClick = tag + "_longclick", down = tag + "_down", up = tag + "_up",
				touch = tag + "_touch", itemClick = tag + "_itemclick";
		if (v instanceof ListView) {
			if (ba.subExists(itemClick))
				((ListView) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ba.raiseEvent(v, itemClick, position, parent.getAdapter().getItem(position));
					}
				});
			return;
		}
		if (ba.subExists(click))
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) { ba.raiseEvent(v, click); }
			});
		if (ba.subExists(longClick))
			v.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) { ba.raiseEvent(v, longClick); return true; }
			});
		final boolean panel = v instanceof ViewGroup;
		if (panel ? ba.subExists(touch) : ba.subExists(down) || ba.subExists(up))
			v.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent e) {
					if (panel) {
						ba.raiseEvent(v, touch, e.getAction(), e.getX(), e.getY());
						return true;
					}
					if (e.getAction() == MotionEvent.ACTION_DOWN)
						ba.raiseEvent(v, down);
					else if (e.getAction() == MotionEvent.ACTION_UP)
						ba.raiseEvent(v, up);
					return false;
				}
			});
	}

	public void AddMenuItem(CharSequence title, String eventName) {
		((B4AActivity) ba.activity).addMenuItem(new B4AMenuItem(title, null, eventName, false));
	}

	public void AddMenuItem3(CharSequence title, String eventName, Bitmap bitmap, boolean addToActionBar) {
		((B4AActivity) ba.activity).addMenuItem(new B4AMenuItem(title, new BitmapDrawable(ba.context.getResources(), bitmap), eventName, addToActionBar));
	}

	public void Finish() {
		ba.activity.finish();
	}

	public void OpenMenu() {
		ba.activity.openOptionsMenu();
	}

	public void setTitle(CharSequence title) {
		ba.activity.setTitle(title);
	}

	public void RequestFocus() {
		view.requestFocus();
	}
}

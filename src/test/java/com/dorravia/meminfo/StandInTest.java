/*
 * Exercises the BA runtime through main's own subs: name lookup, delayed calls, timers, resumable
 * subs, modal boxes, layout loading and progress bar drawing. Each test starts main first.
 */
package com.dorravia.meminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ProgressBar;

import anywheresoftware.b4a.BA;

import com.dorravia.utils.Display;
import com.dorravia.utils.RSDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The B4A stand-in, through main's own code. */
public class StandInTest extends AppTestCase {
	@Test
	public void subsAreFoundAndRaisedByNameInAnyCase() {
		startMain();
		// The lookup ignores case, so the upper-case name finds update_ide.
		assertTrue(main.processBA.subExists("UPDATE_IDE"));
		utils._swaperror = true;
		// Swo_2 is raised in mixed case; the sub it reaches clears _swaperror.
		main.processBA.raiseEvent(null, "Swo_2");
		assertFalse(utils._swaperror);
		// A missing sub is not an error; raiseEvent returns null.
		assertNull(main.processBA.raiseEvent(null, "no_such_sub"));
	}

	@Test
	public void callSubDelayedWithEmptyComponentReachesTheCallersModule() throws Exception {
		startMain();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main._kernd_click();
		// Nothing shows during the call itself; the dialog appears only once the looper runs the
		// queued call.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Kernel Info", title(nextDialog(before)));
	}

	@Test
	public void timerTicksWhileEnabled() throws Exception {
		startMain();
		main._showmenu_click();
		// The menu timer is still on after 20 ms and off after 40 ms in total, so its tick falls
		// between those points.
		assertTrue(main.menuTimer.getEnabled());
		idle(20);
		assertTrue(main.menuTimer.getEnabled());
		idle(20);
		assertFalse(main.menuTimer.getEnabled());
	}

	@Test
	public void waitForResumesTheResumableSub() throws Exception {
		startMain();
		main._root_error();
		// Right after the call the sub is paused at its wait; 10 ms of looper time lets it resume
		// and set rootDenied.
		assertFalse(main.rootDenied);
		idle(10);
		assertTrue(main.rootDenied);
		assertEquals("No ROOT access", m._button1.getText());
	}

	@Test
	public void doEventsLetsAModalBoxBeAnswered() {
		startMain();
		// The click is posted first and runs while MsgBox loops the main thread; -1 is
		// DialogInterface.BUTTON_POSITIVE.
		BA.handler.post(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertEquals(-1, new RSDialog().MsgBox(m.activityBA, "question", "modal"));
	}

	@Test
	public void loadLayoutPlacesMainsViewsAsItsScriptSays() {
		startMain();
		int w = m.layout.getWidth(), h = m.layout.getHeight();
		assertEquals(w, m._panel1.getWidth());
		assertEquals(h, m._panel1.getHeight());
		// Casts truncate: with w 480, width5 is 264 and label5's left is (int) (470.4 − 264) =
		// 206.
		int width5 = (int) (0.55 * w);
		assertEquals(width5, m._label5.getWidth());
		assertEquals((int) (0.98 * w - width5), m._label5.getLeft());
		assertEquals((int) (0.01 * h), m._label5.getTop());
		View label5 = m._label5.getObject();
		assertEquals(m._label5.getLeft(), label5.getLeft());
		assertEquals(width5, label5.getWidth());
		assertEquals((int) (0.98 * w), m._progressbar1.getObject().getWidth());
	}

	@Test
	public void progressBarsAreDrawnWithDisplaysDrawables() {
		startMain();
		ProgressBar bar = m._progressbar3.getObject();
		LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
		assertTrue(layers.findDrawableByLayerId(android.R.id.background) instanceof Display.BitmapDrawableCorner);
		assertTrue(layers.findDrawableByLayerId(android.R.id.progress) instanceof ClipDrawable);
		bar.setProgress(50);
		Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(b));
		// At 50 progress, the sample at 10 % of the width lies in the filled part and the one at
		// 80 % in the empty part.
		int filled = b.getPixel(bar.getWidth() / 10, bar.getHeight() / 2), empty = b.getPixel(bar.getWidth() * 8 / 10, bar.getHeight() / 2);
		assertTrue(Integer.toHexString(filled), Color.blue(filled) > 200 && Color.green(filled) > 150);
		assertTrue(Integer.toHexString(empty), Color.blue(empty) < 100);
	}
}

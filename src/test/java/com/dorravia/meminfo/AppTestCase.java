/*
 * Base for Robolectric tests of the app. Before each test it clears the static BAs of main, drive
 * and counter and main's processGlobalsRun flag, so the next create rebuilds them and reruns the
 * process globals; startMain then creates main and waits for its screen. The other helpers run the
 * main looper, read dialogs, the clipboard and the menu, and answer modal boxes.
 */
package com.dorravia.meminfo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;

import com.dorravia.utils.LibTestCase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does; each test begins with a fresh process state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ActivityController<main> controller;
	protected main m;

	@Before
	public void freshProcess() throws Exception {
		// processBA is public and static, so reflection with a null target clears it for the whole
		// class.
		for (Class<?> c : new Class<?>[] {main.class, drive.class, counter.class})
			c.getField("processBA").set(null, null);
		Field f = main.class.getDeclaredField("processGlobalsRun");
		f.setAccessible(true);
		f.set(null, false);
		main.isFirst = true;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Creates main and waits until the root check has run and the screen is filled. */
	protected main startMain() {
		controller = Robolectric.buildActivity(main.class).setup();
		m = controller.get();
		// A test that went on before both hold could see an empty screen or an unfinished root
		// check.
		waitFor(() -> !m._label3.getText().isEmpty() && m._button1.getText().startsWith("START"));
		return m;
	}

	protected static void waitFor(BooleanSupplier condition) {
		LibTestCase.waitFor(condition);
	}

	protected static void idle(long ms) {
		// Advances the looper's clock by ms and runs every task due by then, including delayed
		// posts and timer ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected MenuItem menuItem(String title) {
		// A fresh menu is built on each call, so its items reflect main's state at that moment.
		Menu menu = new RoboMenu(m);
		m.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title))
				return menu.getItem(i);
		throw new AssertionError("no menu item " + title);
	}

	protected void click(String menuTitle) {
		((RoboMenuItem) menuItem(menuTitle)).click();
	}

	/** The next dialog that shows, after the looper has run. */
	protected static AlertDialog nextDialog(AlertDialog before) {
		// The dialog must differ by identity from before and be showing, so one left from an
		// earlier step is not taken again.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	protected static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	protected static String clipboard() {
		ClipboardManager c = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip; it fails when nothing was copied.
		return c.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** Answers the next modal box (Common.Msgbox) from another thread: the main thread loops in it. */
	protected static void answerMsgboxLater() {
		new Thread(() -> {
			// The helper thread stops waiting after 60 seconds but still posts the dismissal.
			long end = System.currentTimeMillis() + 60000;
			while (Msgbox.open.isEmpty() && System.currentTimeMillis() < end)
				sleep(20);
			// Posted to BA.handler so Msgbox.dismiss runs on the main thread, which is looping
			// inside the box.
			BA.handler.post(() -> Msgbox.dismiss(false));
		}).start();
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static String sh(String command) throws Exception {
		return LibTestCase.sh(command);
	}
}

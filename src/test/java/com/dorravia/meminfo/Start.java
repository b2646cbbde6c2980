/*
 * Every step here reads what the step before it left in main, so the permissions must be granted
 * before the activity is built, the wait must finish before any text is read, and the menu and the
 * drawing come last.
 */
package com.dorravia.meminfo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test: does what the launcher and the user do. Grants the storage permissions,
 * creates main, lets its timer fill the screen, prints the screen's texts and the menu, and writes
 * target/main.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main m = Robolectric.buildActivity(main.class).setup().get();
		long end = System.currentTimeMillis() + 60000;
		// The loop ends at whichever comes first: 60 s of wall time, or label3 holding text while
		// button1 shows something other than "No ROOT access". On a timeout it goes on anyway and
		// prints whatever the screen holds.
		while (System.currentTimeMillis() < end && (m._label3.getText().isEmpty() || m._button1.getText().equals("No ROOT access"))) {
			// idleFor moves the paused main looper's clock forward 300 ms, so posted timer ticks
			// run. The real sleep gives background threads time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Thread.sleep(100);
		}
		for (TextView t : new TextView[] {m._label5.getObject(), m._label4.getObject(), m._label7.getObject(), m._label1.getObject(),
				m._label2.getObject(), m._label8.getObject(), m._label6.getObject(), m._label3.getObject(), m._button1.getObject()})
			System.out.println(t.getTag() + ": " + t.getText());
		// RoboMenu is a fake Menu, so onCreateOptionsMenu can be called directly with no action
		// bar, and the loop then lists the items it added.
		Menu menu = new RoboMenu(m);
		m.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("menu: " + menu.getItem(i).getTitle());
		View v = m.getWindow().getDecorView();
		// The bitmap takes the decor view's size as setup() laid it out.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The relative path resolves against the process's working directory, and FileOutputStream
		// fails if target/ is missing there.
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/main.png");
	}
}

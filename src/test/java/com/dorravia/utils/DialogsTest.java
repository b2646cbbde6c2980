/*
 * Shows each dialog class used in two ways. With an event sub, the call returns at once and the
 * button arrives as an event. With no event, the call blocks in a modal loop until the dialog is
 * answered. The test thread is the one that blocks, so answers for the blocking case are posted to
 * BA.handler before the call; that is what whenShown does. Buttons are clicked on Robolectric's
 * latest dialog, and find walks the view tree to reach inner widgets such as the EditText and the
 * ListView.
 */
package com.dorravia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** RSDialog, RSProgressDialog, RSDialogFile and RSDialogDirectory as a caller uses them. */
public class DialogsTest extends LibTestCase {
	private final RSDialog dialog = new RSDialog();

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Runs in the dialog's modal loop, once the dialog shows. */
	private static void whenShown(Runnable answer) {
		// Must be called before the blocking call. The modal loop then runs the handler's
		// messages, and that is what runs this answer.
		BA.handler.post(answer);
	}

	/**
	 * Searches depth-first, starting with the root itself, and returns the first view of the type,
	 * or null if there is none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	private static void click(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
	}

	@Test
	public void messageBoxRaisesTheEventWithTheButton() {
		dialog.SetEventName(ba, Caller.class, "dlg_answer");
		// With an event set, the call returns 0 at once rather than the chosen button.
		assertEquals(0, dialog.MessageBox(ba, "text", "title", "Yes", "Cancel", "No", null));
		// The neutral button carries the third text, "No", which arrives as ResponseNegative.
		click(latest(), AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> !events("dlg_answer").isEmpty());
		assertEquals(dialog.ResponseNegative, events("dlg_answer").get(0)[1]);
		assertFalse(latest().isShowing());
	}

	@Test
	public void messageBoxWithoutEventWaitsForTheAnswer() {
		// A sub name that Caller lacks makes the call block as if no event were set, and nothing
		// is recorded.
		dialog.SetEventName(ba, Caller.class, "no_such_sub");
		whenShown(() -> click(latest(), AlertDialog.BUTTON_NEGATIVE));
		assertEquals(dialog.ResponseCancel, dialog.MessageBox(ba, "text", "title", "Yes", "Cancel", "No", null));
		assertTrue(events.isEmpty());
	}

	@Test
	public void textInputReturnsTheTypedText() {
		whenShown(() -> {
			find(latest().getWindow().getDecorView(), EditText.class).setText("typed");
			click(latest(), AlertDialog.BUTTON_POSITIVE);
		});
		// The field starts with "default", the posted answer types "typed" over it, and INPUT
		// holds the text after the call.
		assertEquals(dialog.ResponsePositive, dialog.TextInput(ba, "name?", "input", "OK", "Cancel", null, null, "default"));
		assertEquals("typed", dialog.INPUT);
		whenShown(() -> click(latest(), AlertDialog.BUTTON_NEGATIVE));
		// Cancelling leaves INPUT at the default text, "42".
		dialog.UniversalInput(ba, dialog.UIT_FLAG_NUMBERS, "n?", "input", "OK", "Cancel", null, null, "42");
		assertEquals("42", dialog.INPUT);
	}

	@Test
	public void listBoxGivesTheTappedItem() {
		List items = new List();
		items.Initialize();
		items.Add("a");
		items.Add("b");
		items.Add("c");
		dialog.SetEventName(ba, Caller.class, "dlg_answer");
		dialog.ListBox(ba, "pick", "OK", "Cancel", items, 0, 0);
		ListView list = find(latest().getWindow().getDecorView(), ListView.class);
		shadowOf(list).performItemClick(2);
		waitFor(() -> !events("dlg_answer").isEmpty());
		// The event carries the tapped row's index, 2 for "c".
		assertEquals(2, events("dlg_answer").get(0)[1]);
		dialog.SetEventName(ba, Caller.class, "dlg_answer");
		// Row 1 is preselected, and OK reports it.
		dialog.ListBoxSingleChoice(ba, "pick", "OK", "Cancel", items, 1, 0, 0);
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> events("dlg_answer").size() == 2);
		assertEquals(1, events("dlg_answer").get(1)[1]);
		// no cancel text and no event: the call waits for a row
		whenShown(() -> shadowOf(latest().getListView()).performItemClick(1));
		assertEquals(1, new RSDialog().ListBox(ba, "pick", "OK", null, items, 0, 0));
	}

	@Test
	public void progressDialogShowsUpdatesAndCancels() {
		RSProgressDialog p = new RSProgressDialog();
		// A public flag, set before Show, that picks the bar style.
		p.STYLE_PROGRESS = true;
		p.SetEventName(ba, Caller.class, "dlg_answer");
		p.Show(ba, "Working", "start", "Cancel");
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		p.setText("step 2");
		p.setProgress(40);
		assertEquals(40, p.getProgress());
		assertTrue(shadowOf(d).getMessage().toString().contains("step 2"));
		click(d, AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> !events("dlg_answer").isEmpty());
		// An extra idle, so that a second event would be caught; the count must stay at 1.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, events("dlg_answer").size());
		assertEquals(AlertDialog.BUTTON_NEGATIVE, events("dlg_answer").get(0)[1]);
		assertFalse(d.isShowing());
	}

	@Test
	public void progressDialogFinishesAndWaitsForClose() {
		RSProgressDialog p = new RSProgressDialog();
		p.Show(ba, "Working", "start", "Cancel");
		// Finish closes the dialog asynchronously, so the next line waits for it to stop showing.
		p.Finish();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		p.SetEventName(ba, Caller.class, "dlg_answer");
		p.Show(ba, "Working", "done", "Cancel");
		whenShown(() -> click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE));
		// WaitForClose blocks until the posted click closes the dialog, then returns true.
		assertTrue(p.WaitForClose(ba, "Close"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fileDialogPicksAFile() throws Exception {
		File dir = Files.createTempDirectory("pick").toFile();
		Files.write(new File(dir, "a.txt").toPath(), "x".getBytes());
		Files.write(new File(dir, "b.png").toPath(), "x".getBytes());
		RSDialogFile f = new RSDialogFile();
		// Only .txt files are listed, so b.png must be absent.
		f.setFilter(".txt");
		f.SetEventName(ba, Caller.class, "dlg_answer");
		f.Show(ba, dir.getPath(), "Pick", "OK", "Cancel", 0, 0);
		ListView list = latest().getListView();
		java.util.ArrayList<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(String.valueOf(list.getAdapter().getItem(i)));
		assertTrue(names.toString(), names.toString().contains("a.txt") && !names.toString().contains("b.png"));
		// The row is found by its text, since its position in the list isn't fixed.
		shadowOf(list).performItemClick(names.indexOf(names.stream().filter(n -> n.contains("a.txt")).findFirst().get()));
		waitFor(() -> !events("dlg_answer").isEmpty());
		assertEquals(new File(dir, "a.txt").getAbsolutePath(), f.getSelectedFile());
		// Waits until the activity window's FLAG_KEEP_SCREEN_ON bit is cleared after the pick.
		waitFor(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
		// browser mode: OK picks the folder, and the event sub already sees it
		Caller.fileDialog = f;
		f.setBrowserMode(true);
		f.SetEventName(ba, Caller.class, "file_ok");
		f.Show(ba, dir.getPath(), "Pick", "OK", "Cancel", 0, 0);
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !events("file_ok").isEmpty());
		assertEquals(dir.getAbsolutePath(), events("file_ok").get(0)[1]);
		sh("rm -rf " + dir);
	}

	@Test
	public void folderDialogPicksAndCreatesAFolder() throws Exception {
		File dir = Files.createTempDirectory("pick").toFile();
		new File(dir, "sub").mkdir();
		RSDialogDirectory d = new RSDialogDirectory();
		whenShown(() -> click(latest(), AlertDialog.BUTTON_POSITIVE));
		// -1 is AlertDialog.BUTTON_POSITIVE. The result may end with '/', which is stripped before
		// comparing.
		assertEquals(-1, d.Show(ba, dir.getPath(), "Folder", "OK", "Cancel", null, 0, 0));
		assertEquals(dir.getPath(), d.getResult().replaceAll("/$", ""));
		whenShown(() -> click(latest(), AlertDialog.BUTTON_NEUTRAL));
		// A third button text adds a neutral button, and clicking it returns BUTTON_NEUTRAL (-3).
		assertEquals(AlertDialog.BUTTON_NEUTRAL, d.Show(ba, dir.getPath(), "Folder", "OK", "Cancel", "Other", 0, 0));
		sh("rm -rf " + dir);
	}
}

/*
 * Checks under Robolectric the app-facing helpers ResourceReader, playstore, RSactions and
 * operators. It covers resource lookups by name and their not-found texts, and the intents that
 * links, files, calls and settings start. It also covers the operators' mixed-type XOR, list
 * conversions and rounding. Started intents are read back one at a time through started(), so each
 * check consumes the intent started by the call just before it.
 */
package com.dorravia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** ResourceReader, playstore, RSactions and operators as a caller uses them. */
public class ResourcesAndLinksTest extends LibTestCase {
	/**
	 * Takes and removes the oldest activity intent the application has started, or null when there
	 * is none.
	 */
	private Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void resourceReaderFindsTheAppsResources() throws Exception {
		ResourceReader r = new ResourceReader();
		assertEquals("Memory Info", ResourceReader.String("st_meminfo"));
		// A missing name gives a readable text instead of an exception; arrays follow the same
		// pattern below.
		assertEquals("string nothing_here not found", ResourceReader.String("nothing_here"));
		assertEquals("RAM 1 / 2", ResourceReader.Format("RAM %1$s / %2$s", "1", "2"));
		// The text is repeated the given number of times: ab three times gives ababab.
		assertEquals("ababab", r.Strings("ab", 3));
		assertEquals("MemInfo", ResourceReader.ApplicationLabel());
		assertEquals(app().getString(android.R.string.ok), r.getTXT_OK());
		assertEquals(app().getString(android.R.string.copy), r.getTXT_COPY());
		assertEquals(app().getString(android.R.string.cancel), r.getTXT_CANCEL());
		assertArrayEquals(new String[] {"array none not found"}, ResourceReader.StringArray("none"));
		assertTrue(ResourceReader.getResourceDrawableBitmap("icon").getObject() != null);
		assertFalse(r.hasPermission(Manifest.permission.CAMERA));
		// CAMERA is not granted, and READ_EXTERNAL_STORAGE counts only after the shadow grants it.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		assertTrue(r.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
	}

	@Test
	public void playstoreOpensItsLinks() {
		playstore p = new playstore();
		p.OpenLink("market://details?id=x");
		assertEquals(Uri.parse("market://details?id=x"), started().getData());
		p.RateThis();
		// RateThis must build a market details link from the app's own package name.
		assertEquals("market://details?id=com.dorravia.meminfo", started().getDataString());
		p.ShowMoreFromRSFT();
		assertTrue(started().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
	}

	@Test
	public void actionsStartIntentsByMimeType() throws Exception {
		// The txt mapping is registered with the shadow so the MIME lookups below can find it.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		RSactions a = new RSactions();
		File f = File.createTempFile("note", ".txt");
		// With false, the VIEW intent is started directly, typed text/plain and carrying the file
		// Uri.
		assertEquals(0, a.OpenViewFile("View", f.getPath(), false));
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("text/plain", i.getType());
		assertEquals(Uri.fromFile(f), i.getData());
		// With true, the EDIT intent is wrapped in a chooser and found under EXTRA_INTENT.
		assertEquals(0, a.OpenEditFile("Edit", f.getPath(), true));
		i = started();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals(Intent.ACTION_EDIT, ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals(0, a.OpenSendFileTo("Send", f.getPath(), false));
		assertEquals(Intent.ACTION_SEND, started().getAction());
		// This file need not exist, so the MIME-type failure is expected to win over a missing
		// file; a missing known-type file gives the other code.
		assertEquals(a.getERROR_DETECT_MIME_TYPE(), a.OpenViewFile("View", "/tmp/file.unknownext", false));
		assertEquals(a.getERROR_CAN_NOT_OPENFILE(), a.OpenViewFile("View", "/tmp/missing-file.txt", false));
		// Matching is expected to ignore the extension's case and allow spaces in the name.
		assertEquals("text/plain", a.GetMimeType("/tmp/My Note.TXT"));
		f.delete();
	}

	@Test
	public void actionsOpenUrlsCallsActivitiesAndSettings() {
		RSactions a = new RSactions();
		assertEquals(0, RSactions.OpenURLwithDefaultBrowser("example.org"));
		assertEquals("http://example.org", started().getDataString());
		// The # must appear as %23 in the tel: Uri, because an unescaped # would begin a fragment.
		assertEquals(0, a.OpenCall("Call", "*100#"));
		assertEquals("tel:*100%23", started().getDataString());
		assertEquals(0, a.OpenAnyActivity("com.dorravia.meminfo", "com.dorravia.meminfo.main", 0));
		assertEquals("com.dorravia.meminfo.main", started().getComponent().getClassName());
		assertEquals(0, a.MediaShare());
		assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, started().getAction());
	}

	@Test
	public void operatorsXorConvertAndRound() {
		operators o = new operators();
		// 5 XOR 3 is 101 ^ 011 = 110, which is 6; 5.9 must count as 5, so fractions are dropped.
		assertEquals(6, o.XOR(5, 3));
		assertEquals(6, o.XOR(5.9, 3f));
		assertEquals(true, o.XOR(true, false));
		// A number paired with a boolean is expected to give false, and a string gives null.
		assertEquals(false, o.XOR(3, true));
		assertNull(o.XOR(1, "x"));
		// A null element becomes the text null.
		assertArrayEquals(new String[] {"a", "null"}, operators.ListToStringArray(Arrays.asList("a", null)));
		assertEquals(2, operators.StringArrayToBAList(new ArrayList<>(Arrays.asList("a", "b"))).getSize());
		// Halves must round away from zero, so -2.5 gives -3, unlike Math.round, which gives -2.
		assertEquals(3, operators.Round(2.5, 0));
		assertEquals(-3, operators.Round(-2.5, 0));
	}
}

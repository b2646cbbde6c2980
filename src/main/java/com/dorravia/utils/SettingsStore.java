/*
 * Reads and writes string settings in the private "settings" preferences file, fetched afresh
 * through BA.applicationContext on every call.
 */
package com.dorravia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import anywheresoftware.b4a.BA;

/**
 * Text settings that survive a restart, kept in the app's SharedPreferences. Whole numbers are
 * stored as their text.
 */
@BA.ShortName("SettingsStore")
public class SettingsStore {
	private static final String NAME = "settings";

	private static SharedPreferences prefs() {
		return BA.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public boolean SettingsExist(String Key) {
		return prefs().contains(Key);
	}

	public String GetSettings(String Key, String Default) {
		return prefs().getString(Key, Default);
	}

	public void SetSettings(String Key, String Value) {
		// commit writes synchronously, so the value is stored before this returns.
		prefs().edit().putString(Key, Value).commit();
	}

	public void SetSettings(String Key, int Value) {
		// An int is saved as its decimal text, e.g. 42 as "42".
		SetSettings(Key, String.valueOf(Value));
	}
}

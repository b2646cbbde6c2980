/*
 * Forwards Android settings changes to a B4A event. StartWatching registers one content observer
 * on URIForWatching, and each change is raised as the sub named by the Initialize prefix plus
 * "_changed". Initialize must run before any change arrives, because onChange reads the stored BA
 * and prefix.
 */
package com.dorravia.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import anywheresoftware.b4a.BA;

@BA.ShortName("RSWatchSettings")
public class RSChangewatcher {

	private final Context ctx = BA.applicationContext;
	/**
	 * Non-null only while registered, so repeated StartWatching or StopWatching calls do nothing.
	 */
	private MyContentObserver handler = null;
	public Uri URIForWatching = Settings.System.CONTENT_URI;
	public Uri WatchTypeDisplay = Settings.System.CONTENT_URI;
	
	private String mevent ="";
	private BA BPA = null;
	//the BA should have an event handler called Event_changed(selfChange as boolean)
	public void Initialize(BA bp, String Event){
		mevent = Event;
		BPA = bp;
	}
	
	public void StartWatching() {

		if (handler == null) {
			handler = new MyContentObserver();
			// The true argument also reports changes to URIs below URIForWatching. A later change
			// to URIForWatching has no effect until StopWatching and StartWatching run again.
			ctx.getContentResolver().registerContentObserver(URIForWatching, true, handler);
		}
	}

	public void StopWatching() {
		if (handler != null) {
			ctx.getContentResolver().unregisterContentObserver(handler);
			handler = null;
		}
	}

	class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			// With a null handler, onChange runs on a binder thread instead of being posted to a
			// looper.
			super(null);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChanged) {
			// If the sub is missing, only a log line is written.
			if (BPA.subExists(mevent + "_changed"))
			{
				BPA.raiseEvent(BPA, mevent + "_changed", selfChanged);
			}
			else
			{
			BA.Log(mevent + "_changed() not found all eventnames must be complete lowercase!!!!");}
			
	        super.onChange(selfChanged);
		}

	}
   
	
	
}

package com.dorravia.utils;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import anywheresoftware.b4a.BA;

@BA.ShortName("RSPlayStore")
public class playstore 
{
	public void OpenLink(String Link)
	{
		try
		{
			Intent shareIntent = new Intent(Intent.ACTION_VIEW);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required when starting from Application
            shareIntent.setData(Uri.parse(Link));
            // Starting from the application context needs the new-task flag set above.
            BA.applicationContext.getApplicationContext().startActivity(shareIntent);
		}
		catch (Exception e)
		{
			// Any failure, such as no app handling the link, only shows this toast.
			Toast.makeText(BA.applicationContext.getApplicationContext()
					, "Playstore Open Error"
					, Toast.LENGTH_LONG).show();
			RSDos.DoEvents();
		}
	}
	
	/* ShowMoreFromRSFT
	 * english: opens the playstore developer account page
	 * german: öffnet die Playstore Accountseite des Entwicklers
	 */
	public void ShowMoreFromRSFT() 
	{	 	      
		OpenLink("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
	}
	
	public void RateThis() 
	{
		    // The market scheme needs an installed app that handles it, otherwise OpenLink shows
		    // its error toast.
		    OpenLink("market://details?id=" + BA.packageName);      
	}
}

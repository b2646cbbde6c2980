/*
 * Sends broadcasts built from a shared template intent. sendData, sendDataAndSheme and sendExtra
 * accumulate data, type and extras into SendIntent, and each send method copies them into a new
 * intent carrying the given action. Nothing clears the template, so earlier extras ride along on
 * later sends. The final String fields give common action and category names to B4A callers.
 */
package com.dorravia.utils;

import android.content.Intent;
import android.net.Uri;

import anywheresoftware.b4a.BA;

@BA.ShortName("RSBroadCastSender")
public class RSBroadCastsender {
    private Intent SendIntent= new Intent();

    /**
     * Returns the class object itself rather than an instance.
     */
    public static Class<?> getObject() {
        return RSBroadCastsender.class;
    }

// Action Messages

   public final String ACTION_MAIN;
   public final String ACTION_DEFAULT;    // ViewAction
   public final String ACTION_SCREEN_ON;
   public final String ACTION_SCREEN_OFF;
   public final String HEADSET_PLUG;

    public final String CATEGORY_LAUNCHER;

   public RSBroadCastsender()
    {
       ACTION_MAIN="android.intent.action.MAIN" ;
       ACTION_DEFAULT="android.intent.action.VIEW";
       ACTION_SCREEN_ON ="android.intent.action.SCREEN_ON";
       ACTION_SCREEN_OFF ="android.intent.action.SCREEN_OFF";
       HEADSET_PLUG="android.intent.action.HEADSET_PLUG";
       CATEGORY_LAUNCHER="android.intent.category.LAUNCHER";
    }

    /**
     * Only the action changes per send; data, type and extras are copied from SendIntent. Permissions
     * names the permission receivers must hold, and null means none.
     */
    public void sendOrderedBroadcast(String Action,String Permissions)
    {
        // Holding the instance lock keeps the copy from SendIntent consistent while another thread
        // of this instance is inside this method.
        synchronized (this) {

            Intent intent = new Intent(Action).setDataAndType(SendIntent.getData(),SendIntent.getType());
            if (SendIntent.getExtras() !=null) {
                intent.putExtras(SendIntent.getExtras());

            }

            BA.applicationContext.sendOrderedBroadcast(intent,Permissions);
        }
    }


    public void notifyMediaEject(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_EJECT,
                Uri.parse("file://" + path));
        BA.applicationContext.sendBroadcast(intent);
    }

    public void sendBroadcast(String Action)
    {
        Intent intent = new Intent(Action).setDataAndType(SendIntent.getData(),SendIntent.getType());
        if (SendIntent.getExtras() !=null) {
            intent.putExtras(SendIntent.getExtras());

        }
        // Failures here are only logged, while sendOrderedBroadcast lets exceptions propagate.
        try {
            BA.applicationContext.sendBroadcast(intent);
        }
        catch (Exception e)
        {BA.LogError(e.getMessage());}
    }


    public void sendDataAndSheme(String uriString,String Sheme)
    {
        Uri  data = Uri.parse(uriString);
        // Sheme is stored as the template's MIME type, and both data and type are replaced
        // together.
        SendIntent.setDataAndType(data,Sheme);
    }
    public void sendData(String uriString)
    {
        Uri  data = Uri.parse(uriString);
        // Intent.setData also clears any type set earlier by sendDataAndSheme.
        SendIntent.setData(data);
    }
      public void sendExtra(String name,String value)
      {
          // Extras accumulate across calls, and a repeated name overwrites the earlier value.
          SendIntent.putExtra(name, value);
      }

}

/*
 * Reads and tries to change the device location setting. GPSEnabled picks a source by API level:
 * LOCATION_MODE, the allowed-providers string, or LocationManager. getCHECK_SECURE_WRITE_PERM
 * probes whether secure settings are writable by writing back their current values. setGPSEnabled
 * maps a state code to a provider list and a location mode, tries the Settings API, and if neither
 * write is confirmed, runs shell settings commands through RSDos, using root when RSDos reports it
 * usable. The RSD and RDC fields are per-instance helpers used only by that shell fallback.
 */
package com.dorravia.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import anywheresoftware.b4a.BA;

@BA.ShortName("RSGPSTools")
public class GPSTools {
    /**
     * Runner and result holder for the shell fallback in setGPSEnabled. RDC is cleared before each
     * run.
     */
    private RSDos                   RSD     = new RSDos();
    private RSDos.RSDosContext      RDC     = new RSDos.RSDosContext();

    /**
     * Function to check if GPS is enabled
     */
   public Boolean GPSEnabled() {
       Boolean result = false;
        try {
            // Applies above API 18. Each of the four known modes returns directly, while an
            // unrecognised value falls through to the LocationManager check in the else branch
            // below.
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                int lm = Settings.Secure.getInt(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (lm == Settings.Secure.LOCATION_MODE_OFF) return false;
                if (lm == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) return true;
                if (lm == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) return true;
                if (lm == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) return true;
            }
           // Only for versions below API 14, where location state is a comma-separated provider
           // string.
           if (Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
               String str = Settings.Secure.getString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                if (str != null) {
                    // Any non-blank string counts as enabled, so "gps" gives true and " " gives
                    // false.
                    result = str.trim().length() > 0 ? Boolean.valueOf(true) : Boolean.valueOf(false);
                } else {
                    // The same key is also tried in Settings.System. If both lookups give null,
                    // the result is false.
                    str = Settings.System.getString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    if (str != null) {
                        result = str.trim().length() > 0 ? Boolean.valueOf(true) : Boolean.valueOf(false);
                    } else
                        result = Boolean.valueOf(false);
                }
            }
           else {

                LocationManager locationManager = (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
                // Enabled if either the GPS or the network provider is on.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    result = Boolean.valueOf(true);
                else
                    result = Boolean.valueOf(false);
            }
          } catch (Exception e) {
                // Failures such as a missing LOCATION_MODE setting are logged and reported as
                // disabled.
                BA.Log("Error getting GPS" + e.getMessage());
                result = false;
          }
    return result;
   }

    /**
     * Writes each setting back with the value just read, so a successful probe changes nothing.
     * Returns false only when a SecurityException is thrown; every other outcome, including other
     * failures that are only logged, returns true.
     */
    public  boolean getCHECK_SECURE_WRITE_PERM() {
        boolean error =false;
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            boolean working=false;
            try
            {
                int DeviceMode=Settings.Secure.getInt(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
                Settings.Secure.putInt(
                        BA.applicationContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE, DeviceMode
                );

            }
            catch (SecurityException e) {
                BA.LogError("1.) you are not allowed this");
                return error;
            }
            catch (Settings.SettingNotFoundException e)
            {   BA.LogError("Settings not Found");
               // A missing LOCATION_MODE leads to a second probe on the provider string instead of
               // a failure.
               working=true;
            }

            if (working) {
                try
                {
                   String str = Settings.Secure.getString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    Settings.Secure.putString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, str);

                }
                catch (SecurityException e) {
                    BA.LogError("you are not allowed this");
                    return error;
                }
                catch (Exception e)
                {   BA.LogError("Other Error");

                }
            }

        }
        else {
            // OLD  way;
            try {
                String str = Settings.Secure.getString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                Settings.Secure.putString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, str);
            }
            catch (SecurityException e) {
                BA.LogError("you are not allowed this");
                return error;
            }
            catch (Exception e)
            {   BA.LogError("Settings not Found");

            }
        }

        return true;
    }

    /**
     * Function to set the GPS mode
     */


    public boolean setGPSEnabled(int State)
    {
        String providers = "";
        int DeviceMode=Settings.Secure.LOCATION_MODE_OFF;
        boolean result= false ;

        if (State == -1)
            return result;
// Modus Off
        if (State==0) {
            providers="";
            DeviceMode=Settings.Secure.LOCATION_MODE_OFF;
        }
        if (State==1) {
            providers="gps";
            DeviceMode=Settings.Secure.LOCATION_MODE_SENSORS_ONLY  ;
        }
        if (State==2) {
            providers= "network,gps";
            DeviceMode=Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

        }
        if (State==3) {
            providers="network";
            DeviceMode=Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
        }
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                Settings.Secure.putInt(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_MODE, DeviceMode);
                // The read-back confirms the write took effect. A mismatch or an exception falls
                // through to the provider-string attempt.
                int i = Settings.Secure.getInt(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if ((i== DeviceMode))
                    return true;
            } catch (SecurityException e) {
                BA.LogError("you are not allowed this");
            }
            catch (Settings.SettingNotFoundException e)
            {   BA.LogError("Settings not Found");

            }

            try {
                String i = Settings.Secure.getString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                Settings.Secure.putString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);
                String e=Settings.Secure.getString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                // A null read-back makes equals throw, which is handled by the catch below like
                // any other failure.
                if ((e.equals(providers))) {
                    return true;
                }
            }

            catch (Exception e) {
               // Only without root, the user is asked to grant WRITE_SECURE_SETTINGS over adb,
               // since the root shell path below is the alternative.
               if  ( RSDos.DeviceRootUsable() == false)
               {
                   Toast.makeText(BA.applicationContext.getApplicationContext(),
                           "Please enter adb shell pm grant " + BA.packageName + " android.permission.WRITE_SECURE_SETTINGS",
                           Toast.LENGTH_LONG).show();
               }

            }

        }

        else {
            // OLD  way;
            BA.LogError("State" + providers);
            //second read the existing providers
            String e = Settings.Secure.getString(BA.applicationContext.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            // Below API 19, only the provider string is written, and a matching read-back returns
            // true.
            BA.LogError("OLD State -" + e + "-");
             try {
                 Settings.Secure.putString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);

                 // read the Status for Check
                 e = Settings.Secure.getString(BA.applicationContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                 if ((e.equals(providers)))
                     return true;
             }
             catch (Exception f)
             {
                 BA.LogError("Error setting " + providers);

                 BA.LogError("Error setting " + f.getMessage());
             }

        }
        // Reached only when no Settings write could be confirmed. For example, State 1 builds
        // "-network", then "gps", then "+gps" commands, one per line.
        String CMD0= null;
        String CMD1=null;
        String CMD2=null;

 // if all jet failed use Root

        RDC.Error = "";
        RDC.ExitCode = 0;
        RDC.Output = "";

        if (State==0){
            CMD0 = "settings put secure location_providers_allowed ' '";
            CMD1 = "settings put secure location_providers_allowed -gps";
            CMD2 = "settings put secure location_providers_allowed -network";
        }
        if (State==1){
            CMD0 = "settings put secure location_providers_allowed -network";
            CMD1 = "settings put secure location_providers_allowed gps";
            CMD2 = "settings put secure location_providers_allowed +gps";
        }
        if (State==2){
            CMD1 = "settings put secure location_providers_allowed gps,network";
            CMD2 = "settings put secure location_providers_allowed +gps,network";
        }
        if (State==3){
            CMD0 = "settings put secure location_providers_allowed ' '";
            CMD0 += "\n"+"settings put secure location_providers_allowed -gps";
            CMD0 += "\n"+"settings put secure location_providers_allowed -network";
            CMD2 = "settings put secure location_providers_allowed network";
            CMD2 += "\n"+"settings put secure location_providers_allowed +network";
        }

        // Joins the non-null commands with newlines. CMD2 is last, so no trailing newline is added
        // after it. For State 2, CMD0 stays null and only two lines are sent.
        String Commands= "";
        if (CMD0!=null)
            Commands = Commands + CMD0 + "\n";

        if (CMD1!=null)
            Commands = Commands + CMD1 + "\n";
        if (CMD2!=null)
            Commands = Commands + CMD2;

        RSDos.ProcessTimeout=10;
        if  ( RSDos.DeviceRootUsable() == true)
        {
            BA.LogError(    "Root for GPS!");
            // The root path sets ProcessTimeout to 0 before running, replacing the 10 set just
            // above.
            RSDos.ProcessTimeout=0;
            RSD.RunFastROOT( Commands);
        }
        else
        {
            BA.LogError(    "No root for GPS!");

            RSDos.RunFast( Commands);
        }
        // The shell commands' outcome is not checked, so reaching this point returns true.
        return true;
    }


}

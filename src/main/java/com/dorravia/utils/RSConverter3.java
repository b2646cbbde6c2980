/*
 * Runs a license check through LicenseChecke and reacts to its callback. Initialize stores the BA,
 * calling module, callback prefix, unique id, key and salt. Void builds the checker from these and
 * starts checkAccess, so Initialize must come first. The callback retries one response code with a
 * pause, calls res.Look on a positive result, and otherwise passes the reason or error name to the
 * sub named by the prefix plus "_dontallow" or "_error".
 */
package com.dorravia.utils;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecke;
import com.google.android.vending.licensing.LicenseCheckerCallbac;

@BA.ShortName("RSConverter3")
public class RSConverter3 {
   private Object mymodul = null;
   private BA BPA = null;
   private Object CModul = null;
   private LicenseChecke mChecker;
   private LicenseCheckerCallbac mLicenseCheckerCallback = new MyLicenseCheckerCallback();
   private String K64_PKEY;
   private String BCall;
   private byte[] Salts;
   private String pUID;
   private int dummy;
   private ResourceReader res = new ResourceReader();
   private RSDos dos = new RSDos();
   private int mRetryCount = 3;
   /**
    * Static, so it outlives instances within the process; it is set to true after a positive
    * result and read at the start of Void.
    */
   private static Object oldstate = null;
   private Common cc = new Common();
   
	public void Initialize(final BA bp, final Object currentModul, String bCallBack,String UniqueId,String PKey,byte[] Salt) {

		if (RSDos.IsTraced != 0) {
			Common.ExitApplication();
		}
		try {
			CModul = currentModul;
			BPA = bp;
			K64_PKEY = PKey;
			BCall= bCallBack;
			pUID = UniqueId;
			Salts = Salt;

		} catch (Exception e) {
			BA.LogError(e.getLocalizedMessage());
		}

	}

	public void Void(Object modul, int du ){
		mymodul = modul;
		dummy = du;
		// Resets the retry budget, so each Void call gets three retries.
		mRetryCount = 3;
		
		if (oldstate != null && (Boolean) oldstate == true)
		{  if (RSDos.DateYear > 1950 && RSDos.DateYear < 1971)
		   {   res.Look(BPA, 1, dummy, dos, mymodul, cc);	
		   }
		}
		try {
			mChecker = new LicenseChecke(
					BA.applicationContext,
					new RSDialogs2(BA.applicationContext, new AESObfuscator(
							Salts,
							BA.applicationContext.getPackageName(),
							pUID)), K64_PKEY);
			if (mLicenseCheckerCallback != null && mChecker != null)
				mChecker.checkAccess(mLicenseCheckerCallback);
			else
				RSDos.ExitApplication();

		} catch (Exception e) {
			BA.LogError(e.getMessage());
		}

	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallbac {

		@Override
		public void neverallow(int reason) {
		}

		@Override
		public void allow(int reason) {
			// Each retry sleeps the callback's thread for ten seconds and then starts a new check.
			// Example: mRetryCount goes 3, 2, 1, 0, and a fourth such response falls through to
			// dontAllow.
			if (reason == 26761 && mRetryCount > 0) {
				mRetryCount--;
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mChecker.checkAccess(mLicenseCheckerCallback);
			}				
			else if (reason == 1792 && mChecker.real) {
				if (mChecker.real)
				{ mChecker.onDestroy();
				  oldstate = true;
				  res.Look(BPA, 1, dummy, dos, mymodul, cc);	
				}
				
			}
			else dontAllow(reason);

		}

		@Override
		public void dontAllow(int reason) {
			// Once the retries are used up, this code also reaches the else branch and is reported
			// like any other refusal.
			if (reason == 26761 && mRetryCount > 0 )
					{mRetryCount--;
					try {
						Thread.sleep(10000);
						} catch (InterruptedException e) { e.printStackTrace();}
					
			 mChecker.checkAccess(mLicenseCheckerCallback);
				
			}
			else {
				mChecker.onDestroy();
				
				if (BPA.subExists(BCall + "_dontallow")) {
					// CallSubDelayed2 queues the call to CModul instead of running it at once; the
					// reason is boxed for the B4A sub.
					Common.CallSubDelayed2(BPA, CModul,BCall + "_dontallow", (Object)reason);}
					
			}
		}

		@Override
		public void applicationError(int errorCode) {
			String result;
			// Unknown codes become "ERROR_NUMBER_" plus the code, e.g. 7 gives "ERROR_NUMBER_7".
			switch (errorCode) {
			case 3:
				result = "ERROR_NOT_MARKET_MANAGED";
				break;
			case 4: 
				result = "ERROR_SERVER_FAILURE";
				break;
			case 5:
				result = "ERROR_OVER_QUOTA";
				break;
			case 257:
				result = "ERROR_CONTACTING_SERVER";
				break;
			case 258:
				result = "ERROR_INVALID_PACKAGE_NAME";
				break;
			case 259:
				result = "ERROR_NON_MATCHING_UID";
				break;
				default:
				result = "ERROR_NUMBER_" + errorCode;
				break;
			}
			mChecker.onDestroy();
			
			
			if (BPA.subExists(BCall + "_error")) {
				Common.CallSubDelayed2(BPA, CModul,BCall + "_error", result);
				}
		}

	}

	
}

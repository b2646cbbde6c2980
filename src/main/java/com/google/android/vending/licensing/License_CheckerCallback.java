package com.google.android.vending.licensing;

/**
 * Same error codes and callbacks as LicenseCheckerCallbac, with neverallow declared last; the two
 * interfaces do not extend each other.
 */
public interface License_CheckerCallback {
	int ERROR_INVALID_PACKAGE_NAME = 1;
	int ERROR_NON_MATCHING_UID = 2;
	int ERROR_NOT_MARKET_MANAGED = 3;
	int ERROR_CHECK_IN_PROGRESS = 4;
	int ERROR_INVALID_PUBLIC_KEY = 5;
	int ERROR_MISSING_PERMISSION = 6;

	/**
	 * Allow use. App should proceed as normal.
	 *
	 * @param reason the reason code for allow
	 */
	void allow(int reason);

	/**
	 * Don't allow use. App should inform user and take appropriate action.
	 *
	 * @param reason the reason code for disallow
	 */
	void dontAllow(int reason);

	/**
	 * Error in application code. App should report this case for investigation.
	 *
	 * @param errorCode error code
	 */
	void applicationError(int errorCode);

	/**
	 * Never allow use of the application.
	 * 
	 * @param reason reason code for never allow
	 */
	void neverallow(int reason);
}

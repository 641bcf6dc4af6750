/*
 * Stand-in for KNOX licence activation, whose licence server can't be had here: it always refuses.
 * activateLicense activates nothing (it only logs the refused request), and getApiCallDataByAdmin
 * throws because no licence is ever active.
 */
package android.app.enterprise.license;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

public class EnterpriseLicenseManager {

	private static final String TAG = "EnterpriseLicenseManager";

	public static EnterpriseLicenseManager getInstance(Context context) {
		return new EnterpriseLicenseManager();
	}

	public void activateLicense(String key) {
		Log.w(TAG, "activateLicense refused");
	}

	public JSONArray getApiCallDataByAdmin(String packageName) {
		throw new SecurityException("no active licence for " + packageName);
	}
}

/*
 * Part of the KNOX framework stand-in (see EnterpriseDeviceManager): what its policies share. A
 * policy is recorded in the device's global settings, under "knox_" and its name.
 */
package android.app.enterprise;

import android.content.Context;
import android.provider.Settings;

abstract class Policy {

	final Context mContext;

	Policy(Context context) {
		this.mContext = context;
	}

	/** Records a policy on the device; true when it was stored. */
	boolean set(String name, int value) {
		return Settings.Global.putInt(mContext.getContentResolver(), "knox_" + name, value);
	}

	boolean set(String name, boolean enable) {
		return set(name, enable ? 1 : 0);
	}
}

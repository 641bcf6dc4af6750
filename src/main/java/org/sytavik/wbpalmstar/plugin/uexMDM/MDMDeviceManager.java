/*
 * Asks DevicePolicyManager whether AdminReceiver is an active device admin; each getInstance call
 * builds a new object rather than sharing one.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Tells whether AdminReceiver is an active device admin.
 */
public class MDMDeviceManager {

	private Context mContext;

	private MDMDeviceManager(Context context) {
		// Only the application context is kept, so an activity passed in is not held by this
		// object.
		this.mContext = context.getApplicationContext();
	}

	public static MDMDeviceManager getInstance(Context context) {
		return new MDMDeviceManager(context);
	}

	public boolean isDeviceManagerActive() {
		DevicePolicyManager dpm = (DevicePolicyManager) mContext
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(new ComponentName(mContext, AdminReceiver.class));
	}
}

package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The plug-in's device admin. DeviceAdminReceiver.onReceive hands the password-changed broadcast
 * to onPasswordChanged, which records it.
 */
public class AdminReceiver extends DeviceAdminReceiver {

	public boolean isPasswordChange = false;

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		isPasswordChange = true;
	}
}

package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The plug-in's device admin. DeviceAdminReceiver.onReceive hands the password-changed broadcast
 * to onPasswordChanged, which records it. The system sends it to this admin component alone, in a
 * new instance, so the record is static for MDMServiceActivity to read.
 */
public class AdminReceiver extends DeviceAdminReceiver {

	public static boolean isPasswordChange = false;

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		isPasswordChange = true;
	}
}

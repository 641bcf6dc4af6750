/*
 * Stand-in for the host engine's EUExUtil, which the plug-in's host program provides and no
 * registry serves. Only the member the plug-in calls: getString, the app's string resource of a
 * name. It finds the application context itself, so nothing has to initialise it.
 */
package org.sytavik.wbpalmstar.engine.universalex;

import android.app.ActivityThread;
import android.content.Context;

public class EUExUtil {

	public static String getString(String name) {
		Context context = ActivityThread.currentApplication();
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}
}

/*
 * Thin wrappers over android.util.Log: o and oe write info and error entries under the "uexMDM"
 * tag, while i uses the caller's tag.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM.util;

import android.util.Log;

/**
 * The plug-in's logging, written to android.util.Log.
 */
public class LogUtils {

	private static final String TAG = "uexMDM";

	public static void o(String msg) {
		Log.i(TAG, msg);
	}

	public static void oe(String msg, Exception e) {
		Log.e(TAG, msg, e);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}

/*
 * Static logging helpers that write debug or error messages under one tag, only while DEBUG is
 * true, as it is set here.
 */
package com.torvero.sound;

import android.util.Log;

public class DebugTools {
	public static final boolean DEBUG = true;

	private static final String TAG = "DebugUtils";

	public static void d(String info) {
		if (DebugTools.DEBUG) {
			Log.d(TAG, info);
		}
	}
	
	public static void e(String info){
		if (DebugTools.DEBUG) {
			Log.e(TAG, info);
		}
	}
}

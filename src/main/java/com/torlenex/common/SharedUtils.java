/*
 * Keeps a welcome flag in the "ruida" preferences file. The getter returns false until
 * putWelcomeFlag has stored a value.
 */
package com.torlenex.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
	
	private static final String FILE_NAME = "ruida";
	private static final String KEY_WELCOME = "welcome";
	
	public static boolean getWelcomeFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_WELCOME, false);
	}
	
	public static void putWelcomeFlag(Context context, boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_WELCOME, isFirst);
		// commit writes synchronously before returning, so a following getWelcomeFlag sees the new
		// value; its boolean result is ignored.
		editor.commit();
	}
}

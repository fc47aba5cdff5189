package com.torlenex.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
	
	private static final String FILE_NAME = "ruida";
	private static final String MODE_NAME = "welcome";
	
	public static boolean getWelcomeFlag(Context context) {
		SharedPreferences sp = null;
		boolean welcomeFlag = false;
		
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		welcomeFlag = sp.getBoolean(MODE_NAME, false);
		
		return welcomeFlag;
	}
	
	public static void putWelcomeFlag(Context context, boolean isFirst) {
		SharedPreferences sp = null;
		SharedPreferences.Editor editor = null;
		
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
		editor = sp.edit();
		editor.putBoolean(MODE_NAME, isFirst);
		editor.commit();
	}
}

/*
 * Reads the stored PHPSESSID value from the private "cookie" preferences and returns an empty
 * string when none has been saved.
 */
package com.torlenex.common;

import android.content.Context;
import android.content.SharedPreferences;

public class GetSessionId {
	
	/**
	 * 获取sessionId
	 */
	public static String getSessionId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
		return sp.getString("PHPSESSID", "");
	}
}

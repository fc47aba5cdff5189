/*
 * Sends one request to the learn/store endpoint for a question identified by first, second, third
 * and step. The request carries the session id read at construction and reports the server's
 * integer "result".
 */
package com.torlenex.common;

import android.content.Context;

import com.torlenex.http.RdHttpGet;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreOption {

	private String url;
	private String sid;
	
	public StoreOption(int first,int second,int third,int step,Context context) {
		super();
		url = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Fstore&first=" + first
				+ "&second=" + second + "&third=" + third + "&step=" + step;
		// The session id is read only once here, so a session saved after construction is not
		// used.
		sid = GetSessionId.getSessionId(context);
	}
	
	public int storeQuestion() {
		// Stays 0 for an empty response, a parse failure or a missing "result" key. Callers cannot
		// tell those cases apart from a server reply of 0.
		int status = 0;
		RdHttpGet hget = new RdHttpGet(url, sid);
		try {
			String str = hget.getResult();
			if(str == null || str.isEmpty()) {
				return status;
			}
			
			JSONObject object = new JSONObject(str);
			System.out.println("收藏 ： " + object.toString());
			if(!object.isNull("result")) {
				status = object.getInt("result");
			}
		} catch (JSONException e) {
			System.out.println("error_storeOption:" + e.toString());
		}
		return status;
	}
}

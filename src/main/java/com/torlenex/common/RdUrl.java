/*
 * Builds request strings for login, sign, phone-code and modify requests from a platform value and
 * up to three keys. Each getter takes the decimal text of a string resource id, substitutes
 * platform for every occurrence of HOST_STRING, and appends Uri-encoded query parameters. The
 * setters must therefore run before any getter.
 */
package com.torlenex.common;

import android.net.Uri;

import com.torvero.shiping.R;

public class RdUrl {

	private String platform;
	private String key1;
	private String key2;
	private String key3;
	
	private String HOST_STRING = "platform";
		
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}
	
	public void setKey3(String key3) {
		this.key3 = key3;
	}

	public RdUrl() {
		super();
	}

	public String getLoginUrl() {
		String dl = Integer.toString(R.string.login_index).replace(HOST_STRING, platform);
		// key1 and key2 are sent as username and password; Uri.encode escapes characters such as
		// '&' so a value cannot split the query.
		String parm = "&username=" + Uri.encode(key1) + "&password=" + Uri.encode(key2);
		return dl+parm;
	}
	
	public String getSignUrl() {
		String zc = Integer.toString(R.string.sign_index).replace(HOST_STRING, platform);
		String parm = "&username=" + Uri.encode(key1) + "&password=" + Uri.encode(key2);
		return zc+parm;
	}
	
	public String getPhoneCodeUrl() {
		String ph = Integer.toString(R.string.phonecode).replace(HOST_STRING, platform);
		String parm = "&phone=" + Uri.encode(key1);
		return ph+parm;
	}
	
	public String getModifyUrl() {
		String md = Integer.toString(R.string.modify_index).replace(HOST_STRING, platform);
		// Adds key3 as the code parameter, so all three keys must be set before this call.
		String parm = "&username=" + Uri.encode(key1) + "&password=" + Uri.encode(key2) + "&code=" + Uri.encode(key3);
		return md+parm;
	}
	
}

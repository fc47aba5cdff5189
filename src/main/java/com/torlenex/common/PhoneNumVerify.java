/*
 * Accepts only a string of exactly 11 ASCII digits that starts with 1; null returns false.
 */
package com.torlenex.common;

public class PhoneNumVerify {

	/**
	 * 判断是否为11位手机号码（以1开头）
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		return mobiles.matches("1\\d{10}");
	}
}

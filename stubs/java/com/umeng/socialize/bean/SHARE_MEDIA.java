/*
 * Stand-in for the Umeng share library, which no registry serves: the platforms the
 * app lists.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only five of the platforms that Umeng's enum lists.
	 */
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}

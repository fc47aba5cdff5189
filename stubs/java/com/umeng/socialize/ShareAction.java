/*
 * Stand-in for the Umeng share library, which no registry serves: instead of the
 * platform panel, open() hands the title, text and link to Android's share sheet
 * (ACTION_SEND in a chooser) and reports onResult for the first platform of the display list.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private UMShareListener[] listeners = new UMShareListener[0];
	private String text = "";
	private String title = "";
	private String targetUrl = "";

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	/**
	 * Accepted; the text share sheet carries no image.
	 */
	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setListenerList(UMShareListener... list) {
		listeners = list;
		return this;
	}

	public void open() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + targetUrl);
		activity.startActivity(Intent.createChooser(send, title));
		// The listeners get onResult as soon as the chooser opens, whether or not anything was
		// shared, and they are told the first listed platform rather than the one picked. Umeng
		// instead reports how the share actually ended.
		SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : null;
		for (UMShareListener listener : listeners) {
			listener.onResult(platform);
		}
	}
}

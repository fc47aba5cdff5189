/*
 * Shows a law search page in a WebView, with the "title" extra sent as the key query parameter.
 * flag records that the user followed a link inside the page. While it is set, the back button and
 * back key step back once instead of closing the activity.
 */
package com.torlenex.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.torvero.shiping.R;

import java.net.URLEncoder;

public class LawContentActivity extends Activity {
	private ImageButton fanhui;
	private WebView mWebView;
	/**
	 * 1 after an in-page navigation and 0 otherwise. It tracks only one step, so after one goBack
	 * the next back closes the activity even if more history remains.
	 */
	private int flag = 0;
	private String search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faguichaxunzhong);

		search = this.getIntent().getExtras().getString("title");

		mWebView = (WebView) findViewById(R.id.webView1);

		WebSettings setting = mWebView.getSettings();
		setting.setPluginState(WebSettings.PluginState.ON);// 可以有插件，视频
		setting.setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		// Encodes the title for the query string; for example, spaces become "+".
		String encodedKeyword = URLEncoder.encode(search);
		String url = "http://appserver.example:8080/webServer/web/index.php?r=law%2Findex&key="
				+ encodedKeyword;
		mWebView.loadUrl(url);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				flag = 1;
				// Returns the default, so the WebView still loads the link itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		fanhui = (ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag == 1) {
					mWebView.goBack();
					flag = 0;
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// WebView 可以goBack且已跳转过页面时，按下返回键后返回上个页面，否则关闭
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			// Back with history, but with no link followed since the last goBack, finishes instead
			// of going back.
			if (flag == 1) {
				mWebView.goBack();// 网页执行回退
				flag = 0;
			} else {
				finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Without history, back closes the activity, and the key still falls through to the
			// default handling below.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

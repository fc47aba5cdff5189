/*
 * Shows a company introduction page: onCreate hides the title bar and inflates the layout, then
 * initView points the WebView at a fixed server page with JavaScript and plugins turned on and
 * caching off. The back image only finishes the activity, returning to whatever screen started it.
 */
package com.torlenex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torvero.shiping.R;

public class CompanyIntroductionActivity extends Activity{
	private ImageView imageView;

	private WebView webView;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.wo_qiyejieshao);
		initView();
	}
		 @SuppressLint("SetJavaScriptEnabled")
		private void initView() {
				webView = (WebView)findViewById(R.id.webView1);
				
				WebSettings setting = webView.getSettings();
				setting.setPluginState(PluginState.ON);
				setting.setJavaScriptEnabled(true);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，总是联网加载
				String url = "http://app.example:8080/webServer/web/index.php?r=news%2Fcompany";
				webView.loadUrl(url);
				imageView = (ImageView) findViewById(R.id.fanhui);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						  finish();
						
					}
				});
			
		}
}

/*
 * Shows one news item: its title from the extras and its HTML body, fetched during onCreate and
 * loaded into the WebView, with a back button that finishes the activity.
 */
package com.torlenex.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenex.http.RdHttpGet;
import com.torvero.shiping.R;

/*
 * 资讯详情，extras：id 资讯编号，title 标题
 */
public class NewsContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_content);

		// penaltyLog only logs, so network access on this thread, such as the request below, is
		// only reported.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		Bundle bundle = getIntent().getExtras();
		TextView title = (TextView) findViewById(R.id.news_title);
		// getExtras returns null when there are no extras, which throws here, so callers must
		// always pass them.
		title.setText(bundle.getString("title"));

		WebView webView = (WebView) findViewById(R.id.webView1);
		String url = "http://appserver.example:8080/webServer/web/index.php?r=news%2Finfo&id=" + bundle.getInt("id");
		String result = new RdHttpGet(url).getResult();
		// An empty or missing response leaves the WebView blank and shows a network hint.
		if (result == null || result.equals("")) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			webView.loadDataWithBaseURL(url, result, "text/html", "utf-8", null);
		}

		ImageButton fanhui = (ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Shows a favourites menu by reusing the activity_error layout with its title text changed. Two
 * rows open StoreListTruthActivity and StoreListSuiTangActivity, and the back button closes the
 * screen.
 */
package com.torlenex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.shiping.R;

public class StoreActivity extends Activity implements View.OnClickListener {
	private RelativeLayout relativeLayout1, relativeLayout2;
	private TextView textView;
	private ImageButton fanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_error);
		initViews();
	}

	public void initViews() {
		textView = (TextView) findViewById(R.id.textView1);
		// Sets the shared layout's title to the Chinese word for favourites.
		textView.setText("收藏");
		
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relative1);
		relativeLayout1.setOnClickListener(this);

		relativeLayout2 = (RelativeLayout) findViewById(R.id.relative2);
		relativeLayout2.setOnClickListener(this);

		fanhui = (ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row starts a new activity on top of this one, so returning from a list lands back
		// on this menu.
		switch (v.getId()) {
		case R.id.relative1:
			Intent intent = new Intent(this, StoreListTruthActivity.class);
			startActivity(intent);
			break;
		case R.id.relative2:
			Intent intent1 = new Intent(this, StoreListSuiTangActivity.class);
			startActivity(intent1);
			break;
		case R.id.fanhui:
			finish();
			break;
		default:
			break;
		}
	}
}

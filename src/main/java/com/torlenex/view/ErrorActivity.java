/*
 * Menu screen for wrong-answer lists: the activity itself is the click listener for three views
 * and dispatches on the clicked view's id. relative1 opens ErrorListActivity, relative2 opens
 * ErrorListSuiTangActivity, and fanhui finishes the activity.
 */
package com.torlenex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torvero.shiping.R;

//错题界面
public class ErrorActivity  extends Activity  implements OnClickListener{
	private RelativeLayout relativeLayout1;//单元测验
	private RelativeLayout relativeLayout2;
	private ImageButton fanhui;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_error);	
		initViews();
	}
	/**
	 * Must run after setContentView in onCreate, because findViewById only finds views in the
	 * inflated layout.
	 */
	private void initViews() {
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relative1);
		relativeLayout1.setOnClickListener(this);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relative2);
		relativeLayout2.setOnClickListener(this);
		fanhui = (ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
	
	}
	@Override
	public void onClick(View v) {
		// Only the three views registered in initViews reach this method; any other id would fall
		// through the switch with no action.
		switch (v.getId()) {
		case R.id.relative1:
				Intent intent = new Intent(this,ErrorListActivity.class);
				startActivity(intent); 
			break;
		case R.id.relative2:
			System.out.println("随堂练习");
			Intent intent1	 = new Intent(this,ErrorListSuiTangActivity.class);
			startActivity(intent1);
			break;
		case R.id.fanhui:
			finish();
			break;
		}
	}

	
}

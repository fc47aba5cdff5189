package com.torlenex.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvero.shiping.R;

public class CustomDialog extends Dialog {
	
	private Button button1;
	private Button button2;
	private TextView textView;
	
	public CustomDialog(Context context, int theme) {
		
		super(context, theme);
		this.setCustomDialog();
	}
	
	private void setCustomDialog() {
		View mView = LayoutInflater.from(this.getContext()).inflate(R.layout.activity_qingkongtishi, null);
		button1 = (Button) mView.findViewById(R.id.button1);
		button2 = (Button) mView.findViewById(R.id.button2);
		textView = (TextView) mView.findViewById(R.id.textView2);
		super.setContentView(mView);
	}
	
	public void setOnPositiveListener(View.OnClickListener listener) {
		button2.setOnClickListener(listener);
	}
	
	public void setOnNegativeListener(View.OnClickListener listener) {
		button1.setOnClickListener(listener);
	}
	
	public void setTextViewValue(String str) {
		textView.setText(str);
	}
}

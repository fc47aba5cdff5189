/*
 * Shows a two-button prompt dialog. The constructor inflates its content view once, so the button
 * and text fields are set before any setter runs. Callers then attach click listeners and set the
 * message text.
 */
package com.torlenex.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvero.shiping.R;

public class CustomDialog extends Dialog {
	
	private Button negativeButton;
	private Button positiveButton;
	private TextView textView;
	
	public CustomDialog(Context context, int theme) {
		
		super(context, theme);
		// This must run in the constructor because every setter below dereferences the fields it
		// fills.
		this.setCustomDialog();
	}
	
	private void setCustomDialog() {
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.activity_qingkongtishi, null);
		negativeButton = (Button) view.findViewById(R.id.button1);
		positiveButton = (Button) view.findViewById(R.id.button2);
		textView = (TextView) view.findViewById(R.id.textView2);
		super.setContentView(view);
	}
	
	/**
	 * The listener goes on button2. This class never dismisses the dialog, so the listener must do
	 * that if it is needed.
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}
	
	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
	
	public void setTextViewValue(String str) {
		textView.setText(str);
	}
}

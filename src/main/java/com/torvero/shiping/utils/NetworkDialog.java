/*
 * Builds a dialog whose content is a layout inflated once in the constructor, with two text views
 * and two buttons that callers fill and wire through setters. Every setter uses a field assigned
 * during that inflation.
 */
package com.torvero.shiping.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvero.shiping.R;

public class NetworkDialog extends Dialog {
	private TextView title;
	private TextView record;
	private Button closed;
	private Button open;

	public NetworkDialog(Context context, int style) {
		super(context, style);
		setNetworkDialog();
	}

	private void setNetworkDialog() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.wangluotishi, null);
		title = (TextView) view.findViewById(R.id.textView1);
		record = (TextView) view.findViewById(R.id.textView2);
		closed = (Button) view.findViewById(R.id.button1);
		open = (Button) view.findViewById(R.id.button2);
		super.setContentView(view);
	}

	/**
	 * A String argument resolves to this overload rather than Dialog's setTitle(CharSequence), so
	 * the text goes into the layout's view, not the window title.
	 */
	public void setTitle(String tit) {
		title.setText(tit);
	}

	public void setRecord(String rec) {

		record.setText(rec);
	}

	public void setClosedListener(View.OnClickListener listener) {
		closed.setOnClickListener(listener);
	}

	public void setOpenListener(View.OnClickListener listener) {
		open.setOnClickListener(listener);
	}
}

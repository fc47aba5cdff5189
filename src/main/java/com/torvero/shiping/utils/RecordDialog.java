/*
 * Builds a dialog from a layout inflated in the constructor, holding three text views and an image
 * button. Callers set the texts and the close handler through setters, each of which writes to a
 * field assigned during that inflation.
 */
package com.torvero.shiping.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvero.shiping.R;

public class RecordDialog extends Dialog {
	private TextView title;
	private TextView record;
	private TextView record2;
	private ImageButton closed;

	public RecordDialog(Context context, int style) {
		super(context, style);
		setRecordDialog();
	}

	private void setRecordDialog() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.activity_zuotijilu, null);
		title = (TextView) view.findViewById(R.id.textView1);
		record = (TextView) view.findViewById(R.id.textView2);
		record2 = (TextView) view.findViewById(R.id.textView3);
		closed = (ImageButton) view.findViewById(R.id.imageButton1);
		super.setContentView(view);
	}

	/**
	 * Being more specific than Dialog's setTitle(CharSequence), this overload takes String calls
	 * and writes to the layout's view, not the window title.
	 */
	public void setTitle(String tit) {
		title.setText(tit);
	}

	public void setRecord(String rec) {

		record.setText(rec);
	}

	public void setRecordtwo(String rec) {

		record2.setText(rec);
	}
	public void setClosedListener(View.OnClickListener listener) {
		closed.setOnClickListener(listener);
	}
}

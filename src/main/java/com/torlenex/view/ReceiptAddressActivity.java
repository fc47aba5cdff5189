/*
 * Shows the consignee address layout and nothing more, since initView sets up no views or
 * listeners.
 */
package com.torlenex.view;

import android.app.Activity;
import android.os.Bundle;

import com.torvero.shiping.R;

/**
 * 收货人地址
 */
public class ReceiptAddressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_shouhuo_dizhi);
		initView();
	}

	private void initView() {

	}

}

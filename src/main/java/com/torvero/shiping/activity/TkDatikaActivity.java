/*
 * Shows the answer sheet as a separate screen: it reads a string array from the "answer" extra and
 * gives it to a DatikaFragment placed in datika_framelayout.
 */
package com.torvero.shiping.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.DatikaFragment;

public class TkDatikaActivity extends FragmentActivity {

	private String[] answers;
	
	private DatikaFragment datikaFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_datika);
		Bundle bundle = this.getIntent().getExtras();
		// Without this key, answers stays null and the fragment receives null.
		if(bundle.containsKey("answer")){
			this.answers = bundle.getStringArray("answer");
		}
		datikaFragment = new DatikaFragment(this.answers);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.datika_framelayout, datikaFragment);
		transaction.commit();
	}

}

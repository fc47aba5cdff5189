/*
 * A support-library Fragment whose onStop only calls the superclass.
 */
package com.torvero.shiping.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
	
    @Override
    public void onStop() {
        super.onStop();
    }
}

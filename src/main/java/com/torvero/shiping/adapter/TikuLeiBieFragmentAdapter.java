/*
 * Supplies the tab pages: position 0 is a LinianFragment built from the linian string, and
 * position 1 is a SuiTangFragment built from suitang. Tab titles and the page count come from a
 * string array resource.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.LinianFragment;
import com.torvero.shiping.fragment.SuiTangFragment;

public class TikuLeiBieFragmentAdapter extends FragmentPagerAdapter {
	
	/**
	 * Null when the one-argument constructor is used, yet getCount and getPageTitle both read it.
	 */
	private String[] titleStr = null;
	
	private String linian = "";
	private String suitang = "";
	
	public TikuLeiBieFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
	
	public TikuLeiBieFragmentAdapter(FragmentManager fm, Context context){
		super(fm);
		titleStr = context.getResources().getStringArray(R.array.ti_ku_leibie_array);
	}
	
	public TikuLeiBieFragmentAdapter(FragmentManager fm, Context context, String linian, String suitang){
		super(fm);
		titleStr = context.getResources().getStringArray(R.array.ti_ku_leibie_array);
		this.linian = linian;
		this.suitang = suitang;
	}

	@Override
	public Fragment getItem(int position) {
		
		System.out.println("position="+position);
		
		Fragment fragment = null;
		switch(position) {
		case 0:
			fragment = LinianFragment.newInstance(position, linian);
			break;
		case 1:
			fragment = SuiTangFragment.newInstance(position, suitang);
			break;
		// Positions past 1 get no fragment, so the title array should hold exactly two entries.
		default:
			break;
		}
		return fragment;
	}
	
	public CharSequence getPageTitle(int position) {
        return titleStr[position];
    }
	
	@Override
	public int getItemPosition(Object object) {
		// Makes the pager treat every page as changed, so notifyDataSetChanged rebuilds the
		// fragments with current data.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return titleStr.length;
	}
}

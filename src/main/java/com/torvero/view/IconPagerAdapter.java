/*
 * Maps a page index to a drawable resource id for icon-style indicators, alongside the page count.
 */
package com.torvero.view;

public interface IconPagerAdapter {
	
    int getIconResId(int index);

    int getCount();
}

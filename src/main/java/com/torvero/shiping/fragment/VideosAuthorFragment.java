/*
 * Declares an empty fragment with no view or behavior of its own.
 */
package com.torvero.shiping.fragment;

import android.support.v4.app.Fragment;

public class VideosAuthorFragment extends Fragment
{
	
}

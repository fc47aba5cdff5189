/*
 * Stand-in for the Umeng share library, which no registry serves: an image to
 * share, from a drawable resource. Android's text share sheet carries no image, so it is not
 * used further.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}
}

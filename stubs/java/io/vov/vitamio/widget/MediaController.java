/*
 * Stand-in for the Vitamio player library, which no registry serves: the app only creates a
 * MediaController and hands it to its fragment, which draws its own controls, so this is a plain
 * empty FrameLayout.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	/**
	 * This draws no controls and is tied to no player, unlike Vitamio's MediaController, which
	 * shows play and seek controls over a video.
	 */
	public MediaController(Context context) {
		super(context);
	}
}

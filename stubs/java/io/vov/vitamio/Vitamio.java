/*
 * Stand-in for the Vitamio player library, which no registry serves: only the member the app
 * calls. Playback goes through Android's own MediaPlayer, so there are no decoders to unpack.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/**
	 * Always true: Android's own player needs no extra libraries.
	 */
	public static boolean isInitialized(Context ctx) {
		return true;
	}
}

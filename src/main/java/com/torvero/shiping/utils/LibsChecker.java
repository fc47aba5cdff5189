/*
 * Answers only from Vitamio.isInitialized for the given Activity and has no side effects of its
 * own.
 */
package com.torvero.shiping.utils;

import android.app.Activity;

import io.vov.vitamio.Vitamio;

public class LibsChecker {

	/**
	 * 解码库已初始化时返回true
	 */
	public static boolean checkVitamioLibs(Activity ctx, int msgID) {
		return Vitamio.isInitialized(ctx);
	}
}

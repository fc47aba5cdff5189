/*
 * Process-wide mutable state in static fields, shared by classes such as DBHelper. Each map is
 * keyed by a download URL string.
 */
package com.torvero.shiping.bean;

import android.os.Build;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppConstants {
	public static List<String> listUrl = new ArrayList<String>();
	public static Map<String, ProgressBar> mapPbPercent = new HashMap<String, ProgressBar>();
	public static Map<String, TextView> mapTvProgress = new HashMap<String, TextView>();
	public static Map<String, Integer> mapPosition = new HashMap<String, Integer>();
	/**
	 * DBHelper.initDownload adds a task here for each unfinished row, replacing any earlier one
	 * for the same URL.
	 */
	public static Map<String, Async> mapTask = new HashMap<String, Async>();
	/**
	 * Read once when the class loads; DBHelper checks its leading digits to choose how to start
	 * tasks.
	 */
	public static String osVersion = Build.VERSION.RELEASE;

}

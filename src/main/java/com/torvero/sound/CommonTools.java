/*
 * Small static helpers: a short toast, and mapping a download URL to its file under the external
 * Download directory.
 */
package com.torvero.sound;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CommonTools {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据url得到本地保存路径：<外部存储>/Download/<url中最后一个'/'之后的文件名>
	 */
	public static String getMediaSavePathByUrl(String url) {
		// Takes the text after the last '/'; a URL with no '/' keeps the whole string. For
		// example, .../a%20b.mp4 becomes "a b.mp4" after decoding.
		String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
		try {
			name = URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		return new File(dir, name).getPath();
	}
}

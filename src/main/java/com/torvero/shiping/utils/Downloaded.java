package com.torvero.shiping.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloaded {
	private String url = "";
	private String path = "";

	public Downloaded(String url, String path) {
		this.url = url;
		this.path = path;
	}

	// 获取网络文件的大小
	private int getContentLength(String url0) {
		// Stays -1 when the URL is malformed or the connection fails, as when the server reports no
		// length, so callers get a number rather than an exception, and no file size equals it.
		int contentLength = -1;
		try {
			URL url = new URL(url0);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			contentLength = conn.getContentLength();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contentLength;
	}

	// 判断本地文件是否存在
	public boolean fileIsExists(String path0) {
		try {
			File f = new File(path0);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// 获取本地文件的大小
	public int getFileSizes(String path) throws Exception {

		// A missing path yields 0, the same as an empty file.
		if (!fileIsExists(path)) {
			return 0;
		} else {
			int size = 0;
			try {
				File file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				size = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return size;
		}
	}

	public boolean isDownloaded(String url, String path) {
		boolean downloaded = false;
		try {
			int remoteSize = getContentLength(url);
			int localSize = getFileSizes(path);
			// Only exact equality counts as downloaded; any exception leaves the result false.
			if (remoteSize == localSize) {
				downloaded = true;
			} else {
				downloaded = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloaded;
	}
}

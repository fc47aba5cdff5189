/*
 * Keeps download records in a single SQLite table, fileDownloading, inside download.db, and looks
 * them up by app id or by download URL. A download counts as unfinished when the size of its file
 * under the external storage Download folder differs from the row's totalBytes. initDownload
 * creates an Async task for each such row, stores it in AppConstants.mapTask under its URL and
 * starts it.
 */
package com.torvero.shiping.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// Schema version 1. onUpgrade is empty, so raising this number leaves the existing table
		// unchanged.
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE fileDownloading(_id integer primary key autoincrement,name varchar(500),appId varchar(100), downloadUrl varchar(100), savePath varchar(100), fileName varchar(100), downloadBytes INTEGER, totalBytes INTEGER, downloadStatus INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 根据appId查询下载任务的数量
	 * 
	 * @param appid
	 * @return
	 */
	public int isDownloading(String appid) {
		// Counts the matching rows rather than testing whether any exist: two records for one
		// appId give 2, none gives 0.
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(
				"SELECT * FROM fileDownloading WHERE appid=?",
				new String[] { appid });
		int num = 0;
		while (c.moveToNext()) {
			num++;
		}
		c.close();
		return num;
	}

	/**
	 * 根据视频的URL来查询已经下载的大小.
	 * 
	 * @param url
	 * @return
	 */
	public JSONObject getCurrentBytesByUrl(String url) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(
				"SELECT downloadBytes,totalBytes FROM fileDownloading WHERE downloadUrl=?",
				new String[] { url });
		// When several rows share a URL, each put overwrites the last, so the final row's values
		// win. When no row matches, the object stays empty and has no curr or total keys.
		JSONObject ob = new JSONObject();
		while (c.moveToNext()) {
			try {
				ob.put("curr", c.getInt(0));
				ob.put("total", c.getInt(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		c.close();
		return ob;
	}

	/**
	 * 根据URL取整个视频文件的大小
	 * 
	 * @param url
	 * @return
	 */
	public int getTotalSize(String url) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(
				"SELECT totalBytes FROM fileDownloading WHERE downloadUrl=?",
				new String[] { url });
		// Returns 0 when no row matches, and the last row's total when several rows do.
		int num = 0;
		while (c.moveToNext()) {
			num = c.getInt(0);
			System.out.println("rawQuery filesize : " + num);
		}
		c.close();
		return num;
	}

	private boolean checkColumnExist1(String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		try {
			// LIMIT 0 returns no rows but still exposes the column list, which getColumnIndex
			// searches; -1 means the column is absent. Any exception leaves result false.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 比较文件的大小统计未下载完成的数量
	 */
	public int getDownloadSize() {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT downloadUrl,fileName,totalBytes FROM fileDownloading";
		Cursor cursor = db.rawQuery(sql, null);
		int number = 0;
		while (cursor.moveToNext()) {
			String filepath = cursor.getString(1);
			int total = cursor.getInt(2);

			// Example: totalBytes 1000 with a 400-byte file counts as unfinished. A missing file
			// reads as size 0, so it counts unless totalBytes is also 0.
			String path = Environment.getExternalStorageDirectory().getPath()+"/Download/"+filepath;
			try {
				if (this.getFileSizes(path) != total) {
					number++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		db.close();
		return number;
	}

	/**
	 * 初始化下载
	 */
	public void initDownload(Context context) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT appId,downloadUrl,name,fileName,totalBytes FROM fileDownloading";
		Cursor cursor = db.rawQuery(sql, null);
		String appid, video_url, name, filepath;
		int total;
		while (cursor.moveToNext()) {
			
			appid = cursor.getString(0);
			video_url = cursor.getString(1);
			name = cursor.getString(2);
			filepath = cursor.getString(3);
			total = cursor.getInt(4);
			for (String urlString : AppConstants.listUrl) {
				if (video_url.equalsIgnoreCase(urlString)) {
					break;
				}
			}
			
			String path = Environment.getExternalStorageDirectory().getPath()+"/Download/"+filepath;
			
			try {
				// Uses the same test as getDownloadSize. An exception on one row is printed and
				// that row skipped, so the remaining rows are still processed.
				if (this.getFileSizes(path) != total) {
					Async asyncTask = new Async();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", name);

					map.put("url", video_url);
					map.put("appid", appid);
					map.put("filepath", filepath);
					asyncTask.setDataMap(map);
					asyncTask.setContext(context);
					AppConstants.mapTask.put(video_url, asyncTask);
					// Releases starting with 1. or 2. use execute. Later releases run each task on
					// its own new pool of five threads and then call pause on it.
					if(AppConstants.osVersion.startsWith("2.") || AppConstants.osVersion.startsWith("1.")){
						asyncTask.execute(video_url);
					}else{
						asyncTask.executeOnExecutor(Executors.newFixedThreadPool(5),video_url);
						asyncTask.pause();
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		db.close();
	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param strFile
	 * @return
	 */
	public boolean fileIsExists(String strFile) {
		boolean r = false;
		try {
			// new File(null) throws NullPointerException, which is caught here, so a null path is
			// reported as not existing.
			File f = new File(strFile);
			if (f.exists()) {
				r = true;
			}
		} catch (Exception e) {
			r = false;
		}
		return r;
	}

	/**
	 * 获取文件的大小
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public int getFileSizes(String path) throws Exception {

		int size = 0;
		if (!fileIsExists(path)) {
			size = 0;
		} else {
			try {
				File file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				// The size is the value available() reports on the freshly opened stream.
				size = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return size;

	}
}

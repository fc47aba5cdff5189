/*
 * Runs one resumable HTTP download as an AsyncTask and mirrors its progress into the
 * fileDownloading table and, when a list is set, onto a visible row. setDataMap (keys url,
 * filepath, appid, name) and setContext must come before execute(), since onPreExecute and
 * doInBackground read them at once; setListView is optional. The URL stays in the shared
 * AppConstants.listUrl from onPreExecute until onPostExecute. Progress goes from the worker thread
 * through publishProgress to onProgressUpdate on the main thread, which looks up the row through
 * AppConstants.mapPosition.
 */
package com.torvero.shiping.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads params[0] to <external storage>/Download/<filepath>, resuming from the file's length,
 * and keeps its fileDownloading row up to date. downloadStatus is 0 while unfinished and 1 once
 * the file has totalBytes bytes. pause() holds the download loop until continued().
 */
public class Async extends AsyncTask<String, Integer, Boolean> {

	private HashMap<String, String> dataMap = null;
	private Context context;
	private ListView listView;
	/**
	 * volatile lets the read loop see pause() without taking the lock. The writes still happen
	 * under the lock, so continued()'s notifyAll reaches a waiting worker.
	 */
	private volatile boolean paused = false;

	public HashMap<String, String> getDataMap() {
		return dataMap;
	}

	public void setDataMap(HashMap<String, String> dataMap) {
		this.dataMap = dataMap;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void continued() {
		paused = false;
		notifyAll();
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * The while loop re-checks the flag after each wakeup, so a spurious wakeup, or a pause() that
	 * lands right after continued(), keeps the worker waiting.
	 */
	private synchronized void waitWhilePaused() throws InterruptedException {
		while (paused) {
			wait();
		}
	}

	@Override
	protected void onPreExecute() {
		// Runs on the calling thread, so the URL is listed before execute() returns.
		if (!AppConstants.listUrl.contains(dataMap.get("url"))) {
			AppConstants.listUrl.add(dataMap.get("url"));
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String filepath = dataMap.get("filepath");
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/" + filepath);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		String[] where = new String[] { dataMap.get("appid") };
		// total stays -1 when the request fails before a length is known, and that skips the final
		// database write.
		int current = 0, total = -1;
		FileOutputStream out = null;
		try {
			waitWhilePaused();
			// The bytes already on disk are the resume offset. A missing file gives 0, so the
			// Range asks for the whole file.
			int start = (int) file.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestProperty("Range", "bytes=" + start + "-");
			InputStream in = conn.getInputStream();
			// 206 continues the file; any other success sends the whole file from the start.
			boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
			current = append ? start : 0;
			// getContentLength counts only this response, so adding current gives the full size.
			// For example, 400000 bytes on disk plus a 206 of 600000 gives 1000000. An unknown
			// length of -1 leaves total below the bytes received, so the result is false.
			total = current + conn.getContentLength();

			ContentValues cv = new ContentValues();
			cv.put("name", dataMap.get("name"));
			cv.put("appId", dataMap.get("appid"));
			cv.put("downloadUrl", params[0]);
			cv.put("savePath", file.getPath());
			cv.put("fileName", filepath);
			cv.put("downloadBytes", current);
			cv.put("totalBytes", total);
			cv.put("downloadStatus", 0);
			// Updates the row matching appId and inserts one only when none matched, so an appId
			// keeps a single row across resumes.
			if (db.update("fileDownloading", cv, "appId=?", where) == 0) {
				db.insert("fileDownloading", null, cv);
			}
			publishProgress(current, total);

			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[8192];
			int len;
			long time = System.currentTimeMillis();
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				// Saves and reports about once a second. When paused it saves at once, so the
				// stored count matches the file before the thread blocks.
				if (paused || System.currentTimeMillis() - time >= 1000) {
					saveBytes(db, where, current, 0);
					publishProgress(current, total);
					// The connection stays open while paused, and reading goes on after continued().
					waitWhilePaused();
					time = System.currentTimeMillis();
				}
			}
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// done holds only when the count equals the expected size exactly. A short or failed
		// transfer stores status 0, so the next run resumes from the file length.
		boolean done = current == total;
		if (total >= 0) {
			saveBytes(db, where, current, done ? 1 : 0);
			publishProgress(current, total);
		}
		db.close();
		return done;
	}

	private void saveBytes(SQLiteDatabase db, String[] where, int bytes, int status) {
		ContentValues cv = new ContentValues();
		cv.put("downloadBytes", bytes);
		cv.put("downloadStatus", status);
		db.update("fileDownloading", cv, "appId=?", where);
	}

	/**
	 * Updates the row that DownloadListAdapter tagged "pb"/"tv" + position for this URL, if a list
	 * was given.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		String url = dataMap.get("url");
		// values[1] <= 0 skips unknown sizes and avoids dividing by zero. Rows scrolled off screen
		// have no view with the tag, so they come back null and are skipped.
		if (listView == null || !AppConstants.mapPosition.containsKey(url) || values[1] <= 0) {
			return;
		}
		int position = AppConstants.mapPosition.get(url);
		ProgressBar pb = (ProgressBar) listView.findViewWithTag("pb" + position);
		TextView tv = (TextView) listView.findViewWithTag("tv" + position);
		if (pb != null) {
			// The long multiply keeps values such as 30000000 * 100 from overflowing int. For
			// example, 5242880 of 10485760 gives 50.
			pb.setProgress((int) (values[0] * 100L / values[1]));
		}
		if (tv != null) {
			// Uses whole megabytes by integer division: 5242880 of 10485760 shows 5M/10M.
			tv.setText(values[0] / (1024 * 1024) + "M/" + values[1] / (1024 * 1024) + "M");
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		AppConstants.listUrl.remove(dataMap.get("url"));
	}
}

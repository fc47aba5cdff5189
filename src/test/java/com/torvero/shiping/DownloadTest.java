package com.torvero.shiping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;
import com.torvero.shiping.activity.VideoAuthorDownloadActivity;
import com.torvero.shiping.activity.VideoDownloadActivity;
import com.torvero.shiping.bean.AppConstants;
import com.torvero.shiping.bean.DBHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static String videos;

	@BeforeClass
	public static void up() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void down() {
		StubServer.stop();
	}

	@Before
	public void reset() {
		UserId.getInstance().setUid(0);
		AppConstants.listUrl.clear();
		AppConstants.mapTask.clear();
		AppConstants.mapPosition.clear();
		if (videos == null) videos = new RdHttpGet("http://appserver.example:8080/webServer/web/index.php?r=video%2Findex").getResult();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (bounded) until every download task has ended and posted its result. */
	private static void waitDownloads() throws Exception {
		for (int i = 0; i < 200 && !AppConstants.listUrl.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("downloads still running", AppConstants.listUrl.isEmpty());
	}

	private static File download(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Download/" + name);
	}

	private static VideoAuthorDownloadActivity picker(int author, int step) throws Exception {
		Intent i = new Intent().putExtra("authorId", author).putExtra("step", step)
				.putExtra("data", new JSONObject(videos).getJSONObject("" + author).toString()).putExtra("videos", videos);
		return Robolectric.buildActivity(VideoAuthorDownloadActivity.class, i).setup().get();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static byte[] served(String name) throws Exception {
		return read(new URL("http://appserver.example:8080/media/" + name).openStream());
	}

	/** What an interrupted download leaves: the first n bytes of the file and its record. */
	private static void partial(String appid, String title, String name, int n) throws Exception {
		byte[] all = served(name);
		download(name).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(download(name));
		out.write(all, 0, n);
		out.close();
		ContentValues cv = new ContentValues();
		cv.put("name", title);
		cv.put("appId", appid);
		cv.put("downloadUrl", "http://appserver.example:8080/media/" + name);
		cv.put("savePath", download(name).getPath());
		cv.put("fileName", name);
		cv.put("downloadBytes", n);
		cv.put("totalBytes", all.length);
		cv.put("downloadStatus", 0);
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("fileDownloading", null, cv);
	}

	/** downloadBytes and downloadStatus of the record, or null. */
	private static int[] record(String name) {
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"SELECT downloadBytes,downloadStatus FROM fileDownloading WHERE fileName=?", new String[] { name });
		int[] r = c.moveToNext() ? new int[] { c.getInt(0), c.getInt(1) } : null;
		c.close();
		return r;
	}

	/** Download tasks started from now on wait in the returned list until the test runs them. */
	private static List<Runnable> hold() {
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	private static Thread run(List<Runnable> held) {
		Thread t = new Thread(held.remove(0));
		t.start();
		return t;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static VideoDownloadActivity manager(Intent i) {
		VideoDownloadActivity m = Robolectric.buildActivity(VideoDownloadActivity.class, i).setup().get();
		idle();
		return m;
	}

	@Test
	public void pickAndStartDownloadsThePickedFiles() throws Exception {
		VideoAuthorDownloadActivity a = picker(1, 0);
		assertEquals("刑法-瑞达导学", ((TextView) a.findViewById(R.id.download_title)).getText().toString());
		a.findViewById(R.id.kaishi).performClick();
		assertEquals("请选择要缓存的文件", ShadowToast.getTextOfLatestToast());
		GridView videoGrid = (GridView) a.findViewById(R.id.video_shiping);
		idle();
		videoGrid.performItemClick(videoGrid.getChildAt(0), 0, 0);
		a.findViewById(R.id.download_yinpin_all).performClick();
		a.findViewById(R.id.kaishi).performClick();
		assertEquals("开始缓存", ShadowToast.getTextOfLatestToast());
		assertEquals("3", ((TextView) a.findViewById(R.id.jt_download_size)).getText().toString());
		waitDownloads();
		assertEquals(44107, download("v111.mp4").length());
		assertEquals(13221, download("v111.mp3").length());
		assertEquals(13232, download("v112.mp3").length());
		assertTrue(!download("v112.mp4").exists());
	}

	@Test
	public void queueShowsTheDownloadAndATapPausesAndResumesIt() throws Exception {
		List<Runnable> held = hold();
		VideoAuthorDownloadActivity a = picker(1, 0);
		GridView g = (GridView) a.findViewById(R.id.video_shiping);
		g.performItemClick(g.getChildAt(0), 0, 0);
		a.findViewById(R.id.kaishi).performClick();
		a.findViewById(R.id.chakan).performClick();
		VideoDownloadActivity m = manager(shadowOf(a).getNextStartedActivity());
		ListView list = (ListView) m.findViewById(R.id.downloaded_listview);
		View row = list.getChildAt(0);
		assertEquals("刑法导学 第1讲(视频)", text(row, R.id.name));
		assertEquals("缓存中", text(row, R.id.desc));
		list.performItemClick(row, 0, 0);
		assertEquals("暂停中", text(row, R.id.desc));
		Thread t = run(held);
		Thread.sleep(300);
		assertFalse(download("v111.mp4").exists());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the one-second refresh is due
		list.performItemClick(row, 0, 0);
		assertEquals("缓存中", text(row, R.id.desc));
		t.join(10000);
		idle();
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.pbPercent)).getProgress());
		assertEquals("43K/s", text(row, R.id.speed));
		assertEquals("0M/0M", text(row, R.id.size));
		assertArrayEquals(served("v111.mp4"), read(new FileInputStream(download("v111.mp4"))));
	}

	@Test
	public void unfinishedDownloadIsOfferedAgainAfterARestart() throws Exception {
		partial("video_111", "刑法导学 第1讲(视频)", "v111.mp4", 20000);
		List<Runnable> held = hold();
		VideoDownloadActivity m = manager(new Intent().putExtra("videos", videos));
		ListView list = (ListView) m.findViewById(R.id.downloaded_listview);
		View row = list.getChildAt(0);
		assertEquals("刑法导学 第1讲(视频)", text(row, R.id.name));
		assertEquals("暂停中", text(row, R.id.desc));
		assertEquals(45, ((ProgressBar) row.findViewById(R.id.pbPercent)).getProgress());
		list.performItemClick(row, 0, 0);
		assertEquals("缓存中", text(row, R.id.desc));
		run(held);
		waitDownloads();
		assertArrayEquals(served("v111.mp4"), read(new FileInputStream(download("v111.mp4"))));
		assertArrayEquals(new int[] { 44107, 1 }, record("v111.mp4"));
	}
}

/*
 * Robolectric tests that drive the app's download screens end to end against media served over
 * HTTP. They cover picking files per teacher and step, the queue with pause and resume, resuming
 * an interrupted file, and browsing and deleting finished files by teacher and step. They also
 * play a downloaded video or audio file. Tests share static state in AppConstants (listUrl,
 * mapTask, mapPosition), which reset clears before each one. Helpers build each activity from an
 * intent, idle the main looper, and check bytes on disk and rows of the fileDownloading table
 * against what the server sends. hold and run start a held download task on its own thread at a
 * chosen moment, while fetched completes downloads synchronously to set up finished files.
 */
package com.torvero.shiping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;
import com.torvero.shiping.activity.SoundPlayActivity;
import com.torvero.shiping.activity.VideoAuthorDownloadActivity;
import com.torvero.shiping.activity.VideoDownloadActivity;
import com.torvero.shiping.activity.VideoDownloadedAuthorActivity;
import com.torvero.shiping.activity.VideoDownloadedSubsActivity;
import com.torvero.shiping.activity.VideoPlayActivity;
import com.torvero.shiping.adapter.DownloadListAdapter;
import com.torvero.shiping.adapter.VideoDownloadAdapter;
import com.torvero.shiping.bean.AppConstants;
import com.torvero.shiping.bean.Async;
import com.torvero.shiping.bean.DBHelper;
import com.torvero.shiping.bean.Video;
import com.torvero.shiping.fragment.VideoDownloadedFragment;
import com.torvero.shiping.utils.Downloaded;
import com.torvero.sound.MediaPlayService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The main looper is paused under these tests, so posted UI work, task results and periodic
 * refreshes run only when idle or later drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends StubServer {
	/**
	 * Video index JSON, keyed by author id as a string; because the field is static, the first
	 * test to run fetches it and later tests reuse it.
	 */
	private static String videos;

	@Before
	public void reset() {
		// Static state outlives a test in the same JVM, so the user id, the queued URLs, the task
		// map and the position map are cleared to keep one test's downloads out of the next.
		UserId.getInstance().setUid(0);
		AppConstants.listUrl.clear();
		AppConstants.mapTask.clear();
		AppConstants.mapPosition.clear();
		// Passing null puts back the default executor after a test that held tasks with hold.
		ShadowPausedAsyncTask.overrideExecutor(null);
		if (videos == null) videos = new RdHttpGet("http://appserver.example:8080/webServer/web/index.php?r=video%2Findex").getResult();
	}

	/**
	 * Runs everything due now on the main looper; posted download results and list updates reach
	 * the views only through this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the looper clock forward by ms and runs what falls due, which is how the once-a-second
	 * refreshes of the queue and the players are triggered.
	 */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Waits (bounded) until every download task has ended and posted its result. */
	private static void waitDownloads() throws Exception {
		// Bounded at 200 rounds of 50 ms, about ten seconds, each followed by idle so results
		// posted to the main looper get delivered; an empty AppConstants.listUrl is taken as every
		// task having ended.
		for (int i = 0; i < 200 && !AppConstants.listUrl.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("downloads still running", AppConstants.listUrl.isEmpty());
	}

	/**
	 * Location under Download in external storage where the tests expect every downloaded or
	 * partial file.
	 */
	private static File download(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Download/" + name);
	}

	/**
	 * Passes the same extras the app would: that author's entry from the index as data, plus the
	 * whole index; setup runs the activity through resume and idle lets the grid fill.
	 */
	private static VideoAuthorDownloadActivity picker(int author, int step) throws Exception {
		Intent i = new Intent().putExtra("authorId", author).putExtra("step", step)
				.putExtra("data", new JSONObject(videos).getJSONObject("" + author).toString()).putExtra("videos", videos);
		VideoAuthorDownloadActivity a = Robolectric.buildActivity(VideoAuthorDownloadActivity.class, i).setup().get();
		idle();
		return a;
	}

	/** The files of the first step of teacher 1, as VideoDownloadedAuthorActivity opens them. */
	private static VideoDownloadedSubsActivity subs() throws Exception {
		// law and sub make up the screen title; with these values it reads law, a dash, then sub,
		// as the title check in downloadsByTeacherAndStepAreBrowsedAndDeleted expects.
		Intent i = new Intent().putExtra("authorId", 1).putExtra("law", "刑法").putExtra("step", 1).putExtra("sub", "星辰导学")
				.putExtra("data", new JSONObject(videos).getJSONObject("1").toString());
		VideoDownloadedSubsActivity s = Robolectric.buildActivity(VideoDownloadedSubsActivity.class, i).setup().get();
		idle();
		return s;
	}

	/**
	 * Reads to the end in 8 KB chunks and closes the stream, so file and URL contents can be
	 * compared as whole arrays.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Base every test download URL is built from; entries of AppConstants.listUrl are asserted in
	 * the same form, base plus file name.
	 */
	private static final String MEDIA = "http://appserver.example:8080/media/";

	/**
	 * Reference bytes that downloaded and resumed files are compared against.
	 */
	private static byte[] served(String name) throws Exception {
		return read(new URL(MEDIA + name).openStream());
	}

	/**
	 * What an interrupted download leaves: n bytes of the file (zeros, so that a resumed download
	 * can be told from a new one) and its record.
	 */
	private static void partial(String appid, String title, String name, int n) throws Exception {
		// mkdirs first, since the Download folder need not exist in a fresh test environment.
		download(name).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(download(name));
		out.write(new byte[n]);
		out.close();
		ContentValues cv = new ContentValues();
		cv.put("name", title);
		cv.put("appId", appid);
		cv.put("downloadUrl", MEDIA + name);
		cv.put("savePath", download(name).getPath());
		cv.put("fileName", name);
		cv.put("downloadBytes", n);
		// totalBytes is the real served length, so the progress shown for this record is n over
		// the whole file.
		cv.put("totalBytes", served(name).length);
		// Status 0 marks the record unfinished; finished downloads are asserted to end with status
		// 1.
		cv.put("downloadStatus", 0);
		// Written straight into fileDownloading, from which the manager rebuilds its queue after a
		// restart, as unfinishedDownloadIsOfferedAgainAfterARestartAndContinues shows.
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("fileDownloading", null, cv);
	}

	/** downloadBytes and downloadStatus of the record, or null. */
	private static int[] record(String name) {
		// Matches on file name alone; if several rows match, only the first is read.
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"SELECT downloadBytes,downloadStatus FROM fileDownloading WHERE fileName=?", new String[] { name });
		// Null when no row matches, which the delete tests assert after removing a file.
		int[] r = c.moveToNext() ? new int[] { c.getInt(0), c.getInt(1) } : null;
		c.close();
		return r;
	}

	/** Download tasks started from now on wait in the returned list until the test runs them. */
	private static List<Runnable> hold() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// Each task's runnable lands in the list instead of on a thread, so the queue can be
		// inspected, paused or deleted before any byte is fetched; reset undoes this.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	private static Thread run(List<Runnable> held) {
		// Runs the oldest held task on a fresh thread so the test thread can keep driving the UI
		// meanwhile; callers join it, poll with waitDownloads, or let it run.
		Thread t = new Thread(held.remove(0));
		t.start();
		return t;
	}

	/** Files downloaded to the end by the app's download task, each with its record. */
	private static void fetched(String... names) {
		for (String n : names) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", n);
			map.put("url", MEDIA + n);
			// appid and filepath are set to the bare file name as well; only url points at the
			// server.
			map.put("appid", n);
			map.put("filepath", n);
			Async t = new Async();
			t.setDataMap(map);
			t.setContext(RuntimeEnvironment.getApplication());
			// Runnable::run executes the task synchronously on this thread, so the file and its
			// record exist when the call returns; results the task posts to the main looper wait
			// for the idle below.
			t.executeOnExecutor(Runnable::run, MEDIA + n);
		}
		idle();
	}

	private static int icon(View v, int id) {
		// Gives the resource id the image's current drawable was created from, so status and play
		// icons can be compared with R.drawable ids.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static void tap(ListView l, int position) {
		// getChildAt indexes visible rows, so position names the right child only while the list
		// is scrolled to its top.
		l.performItemClick(l.getChildAt(position), position, position);
		idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Live threads of pools made by Executors. */
	private static int pools() {
		int n = 0;
		// Counts threads named as Executors' default factory names them; a test compares this
		// before and after its downloads to see that none were left alive.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().matches("pool-\\d+-thread-\\d+")) n++;
		return n;
	}

	/** A quick horizontal swipe from x to x2. */
	private static void fling(Activity a, float x, float x2) {
		long t = SystemClock.uptimeMillis();
		// Down, a halfway move and up within 40 ms at the same y, so the gesture reads as a fast
		// horizontal fling from x to x2.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x + x2) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 200, 0));
		idle();
	}

	private static VideoDownloadActivity manager(Intent i) {
		// setup takes the manager through resume; idle then lets its fragment fill the list.
		VideoDownloadActivity m = Robolectric.buildActivity(VideoDownloadActivity.class, i).setup().get();
		idle();
		return m;
	}

	@Test
	public void pickAndStartDownloadsThePickedFiles() throws Exception {
		VideoAuthorDownloadActivity a = picker(1, 0);
		assertEquals("刑法-瑞达导学", text(a, R.id.download_title));
		// With nothing picked yet, start only shows the no-selection toast.
		a.findViewById(R.id.kaishi).performClick();
		assertEquals("请选择要缓存的文件", ShadowToast.getTextOfLatestToast());
		GridView videoGrid = (GridView) a.findViewById(R.id.video_shiping);
		// First video of the step, then every audio file of the step.
		videoGrid.performItemClick(videoGrid.getChildAt(0), 0, 0);
		a.findViewById(R.id.download_yinpin_all).performClick();
		// Pool threads counted before starting, to compare once the downloads have ended.
		int pools = pools();
		a.findViewById(R.id.kaishi).performClick();
		assertEquals("开始缓存", ShadowToast.getTextOfLatestToast());
		// Three files started: the picked video and two audio files, as the file checks below
		// confirm.
		assertEquals("3", text(a, R.id.jt_download_size));
		waitDownloads();
		assertEquals("a thread pool per download", pools, pools());
		assertArrayEquals(served("v111.mp4"), read(new FileInputStream(download("v111.mp4"))));
		assertEquals(13221, download("v111.mp3").length());
		assertEquals(13232, download("v112.mp3").length());
		// v112.mp4 was never picked, so it must not appear.
		assertFalse(download("v112.mp4").exists());
		// The finished record holds 44107 downloaded bytes with status 1, while partial writes
		// status 0.
		assertArrayEquals(new int[] { 44107, 1 }, record("v111.mp4"));

		// Opened again: the downloaded files show as such and cannot be picked.
		a = picker(1, 0);
		videoGrid = (GridView) a.findViewById(R.id.video_shiping);
		assertEquals(R.drawable.jt_xuanke_bendi, icon(videoGrid.getChildAt(0), R.id.jt_video_status));
		// A cell already downloaded cannot be selected, so start again finds nothing picked.
		videoGrid.performItemClick(videoGrid.getChildAt(0), 0, 0);
		a.findViewById(R.id.kaishi).performClick();
		assertEquals("请选择要缓存的文件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void completeAndPartialFilesAreToldApartBySize() throws Exception {
		// Sets up a finished v111.mp3 with its record and a 1000-byte v111.mp4 with an unfinished
		// record.
		fetched("v111.mp3");
		partial("video_111", "刑法导学 第1讲(视频)", "v111.mp4", 1000);
		download("v112.mp3").createNewFile(); // a partial audio file that no download continues
		// Held so the new tasks stay queued and the URL list can be compared before either runs.
		List<Runnable> held = hold();
		VideoAuthorDownloadActivity a = picker(1, 0);
		// The empty v112.mp3, which has no record, is gone once the picker opens.
		assertFalse(download("v112.mp3").exists());
		assertEquals("1", text(a, R.id.jt_download_size));
		a.findViewById(R.id.download_shiping_all).performClick();
		a.findViewById(R.id.download_yinpin_all).performClick();
		a.findViewById(R.id.kaishi).performClick();
		assertEquals("3", text(a, R.id.jt_download_size));
		// Only the v112 files are queued; neither the finished v111.mp3 nor the v111.mp4 that
		// already has a record is added.
		assertEquals(Arrays.asList(MEDIA + "v112.mp4", MEDIA + "v112.mp3"), AppConstants.listUrl);
		assertEquals(2, held.size());

		// Only the complete file counts as downloaded.
		VideoDownloadActivity m = manager(new Intent().putExtra("videos", videos));
		// textView3 switches to the finished tab, which lists teachers.
		m.findViewById(R.id.textView3).performClick();
		idle();
		View row = list(m, R.id.downloaded_listview).getChildAt(0);
		assertEquals("刑法", text(row, R.id.downloaded_title));
		// One file only: v111.mp4 has a record but is not counted as finished.
		assertEquals("1个文件", text(row, R.id.downloaded_size));
	}

	@Test
	public void queueShowsTheDownloadAndATapPausesAndResumesIt() throws Exception {
		List<Runnable> held = hold();
		VideoAuthorDownloadActivity a = picker(1, 0);
		GridView g = (GridView) a.findViewById(R.id.video_shiping);
		// The first video alone is picked; chakan then opens the manager, whose intent builds it.
		g.performItemClick(g.getChildAt(0), 0, 0);
		a.findViewById(R.id.kaishi).performClick();
		a.findViewById(R.id.chakan).performClick();
		VideoDownloadActivity m = manager(shadowOf(a).getNextStartedActivity());
		ListView list = list(m, R.id.downloaded_listview);
		View row = list.getChildAt(0);
		assertEquals("刑法导学 第1讲(视频)", text(row, R.id.name));
		assertEquals("缓存中", text(row, R.id.desc));
		// The task is held and has not run, so this tap pauses it before any byte is fetched.
		list.performItemClick(row, 0, 0);
		assertEquals("暂停中", text(row, R.id.desc));
		Thread t = run(held);
		Thread.sleep(300);
		// Run while paused: after 300 ms nothing has been written.
		assertFalse(download("v111.mp4").exists());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the one-second refresh is due
		// A second tap resumes the task, which then fetches the whole file.
		list.performItemClick(row, 0, 0);
		assertEquals("缓存中", text(row, R.id.desc));
		t.join(10000);
		idle();
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.pbPercent)).getProgress());
		assertEquals("43K/s", text(row, R.id.speed));
		// Both sizes show 0M because the file is well under a megabyte.
		assertEquals("0M/0M", text(row, R.id.size));
		assertArrayEquals(served("v111.mp4"), read(new FileInputStream(download("v111.mp4"))));
		later(1000); // the next refresh takes the finished download out of the queue
		assertEquals(0, list(m, R.id.downloaded_listview).getCount());
	}

	@Test
	public void unfinishedDownloadIsOfferedAgainAfterARestartAndContinues() throws Exception {
		// 20000 zero bytes plus a status-0 record, as an interrupted download leaves them.
		partial("video_111", "刑法导学 第1讲(视频)", "v111.mp4", 20000);
		List<Runnable> held = hold();
		VideoDownloadActivity m = manager(new Intent().putExtra("videos", videos));
		ListView list = list(m, R.id.downloaded_listview);
		View row = list.getChildAt(0);
		assertEquals("刑法导学 第1讲(视频)", text(row, R.id.name));
		assertEquals("暂停中", text(row, R.id.desc));
		// Taking the 44107 bytes a finished record holds as the total, 20000 of them is about 45.3
		// percent, shown as 45.
		assertEquals(45, ((ProgressBar) row.findViewById(R.id.pbPercent)).getProgress());
		// Resumed from the manager, the held task continues from byte 20000 instead of starting
		// over.
		list.performItemClick(row, 0, 0);
		assertEquals("缓存中", text(row, R.id.desc));
		run(held);
		waitDownloads();
		// The first 20000 bytes are the ones kept; the rest came from the server.
		byte[] all = served("v111.mp4"), got = read(new FileInputStream(download("v111.mp4")));
		assertEquals(all.length, got.length);
		assertArrayEquals(new byte[20000], Arrays.copyOf(got, 20000));
		assertArrayEquals(Arrays.copyOfRange(all, 20000, all.length), Arrays.copyOfRange(got, 20000, all.length));
		// After resuming, the record ends the same as a download done in one go.
		assertArrayEquals(new int[] { 44107, 1 }, record("v111.mp4"));
	}

	@Test
	public void managerListsTeachersAndDeletesSelectedFilesInEachTab() throws Exception {
		// Finished files for two teachers and one partial file in the queue; hold keeps any task
		// started meanwhile from running.
		fetched("v111.mp4", "v111.mp3", "v211.mp4");
		partial("video_212", "民法导学 第2讲(视频)", "v212.mp4", 1000);
		hold();
		VideoDownloadActivity m = manager(new Intent().putExtra("videos", videos));
		// Queue tab: edit, select all, delete.
		m.findViewById(R.id.imageButton2).performClick();
		idle();
		// Edit mode changes the label on textView1.
		assertEquals("取消", text(m, R.id.textView1));
		m.findViewById(R.id.select_all).performClick();
		m.findViewById(R.id.delete).performClick();
		idle();
		assertFalse(download("v212.mp4").exists());
		assertNull(record("v212.mp4"));
		assertTrue(AppConstants.listUrl.isEmpty());
		// Deleting a queued entry removes its partial file, its record and its URL, and empties
		// the list.
		assertEquals(0, list(m, R.id.downloaded_listview).getCount());
		// Finished tab: teachers with file count and size; edit, select one, delete.
		m.findViewById(R.id.textView3).performClick();
		idle();
		ListView done = list(m, R.id.downloaded_listview);
		assertEquals(2, done.getCount());
		assertEquals("2个文件", text(done.getChildAt(0), R.id.downloaded_size));
		// The first teacher's two files total under a megabyte, shown as 0M.
		assertEquals("0M", text(done.getChildAt(0), R.id.downloaded_bytes));
		assertEquals("民法", text(done.getChildAt(1), R.id.downloaded_title));
		m.findViewById(R.id.imageButton2).performClick();
		idle();
		// In edit mode a tap selects the first teacher, and delete then removes all of that
		// teacher's files.
		tap(list(m, R.id.downloaded_listview), 0);
		m.findViewById(R.id.delete).performClick();
		idle();
		assertFalse(download("v111.mp4").exists() || download("v111.mp3").exists());
		assertNull(record("v111.mp3"));
		// The other teacher's file and record are untouched.
		assertArrayEquals(new int[] { 47807, 1 }, record("v211.mp4"));
		done = list(m, R.id.downloaded_listview);
		assertEquals(1, done.getCount());
		assertEquals("民法", text(done.getChildAt(0), R.id.downloaded_title));
	}

	@Test
	public void downloadsByTeacherAndStepAreBrowsedAndDeleted() throws Exception {
		// Teacher 1 ends up with two files in the first step and v121.mp4 in the second, as the
		// step counts and deletions below show.
		fetched("v111.mp4", "v111.mp3", "v121.mp4");
		VideoDownloadActivity m = manager(new Intent().putExtra("videos", videos));
		m.findViewById(R.id.textView3).performClick();
		idle();
		// Outside edit mode a tap on a teacher opens its steps; the recorded intent builds the
		// next screen as the app would.
		tap(list(m, R.id.downloaded_listview), 0);
		VideoDownloadedAuthorActivity au = Robolectric.buildActivity(VideoDownloadedAuthorActivity.class,
				shadowOf(m).getNextStartedActivity()).setup().get();
		idle();
		ListView steps = list(au, R.id.download_author_listview);
		assertEquals("星辰导学", text(steps.getChildAt(0), R.id.downloaded_title));
		assertEquals("2个文件", text(steps.getChildAt(0), R.id.downloaded_size));
		assertEquals("星辰精讲", text(steps.getChildAt(1), R.id.downloaded_title));
		tap(steps, 0);
		VideoDownloadedSubsActivity s = Robolectric.buildActivity(VideoDownloadedSubsActivity.class,
				shadowOf(au).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("刑法-星辰导学", text(s, R.id.download_author_title));
		ListView files = list(s, R.id.download_author_listview);
		assertEquals(2, files.getCount());
		assertEquals("刑法导学 第1讲", text(files.getChildAt(1), R.id.downloaded_title));
		s.findViewById(R.id.download_choice).performClick();
		idle();
		// Row 1 of the step's files is the audio file, as the check after the delete shows.
		tap(list(s, R.id.download_author_listview), 1);
		s.findViewById(R.id.delete).performClick();
		idle();
		assertFalse(download("v111.mp3").exists());
		assertNull(record("v111.mp3"));
		assertEquals(1, list(s, R.id.download_author_listview).getCount());

		// Back on the teacher's steps: edit, select one, delete.
		au.findViewById(R.id.download_choice).performClick();
		idle();
		tap(list(au, R.id.download_author_listview), 1);
		assertTrue(((CheckBox) list(au, R.id.download_author_listview).getChildAt(1).findViewById(R.id.downloaded_checkbox)).isChecked());
		au.findViewById(R.id.delete).performClick();
		idle();
		assertFalse(download("v121.mp4").exists());
		assertNull(record("v121.mp4"));
		assertEquals(1, list(au, R.id.download_author_listview).getCount());
		// Deleting the second step leaves the first step's video on disk.
		assertTrue(download("v111.mp4").exists());
	}

	@Test
	public void downloadedVideoPlays() throws Exception {
		fetched("v111.mp4");
		// A tap on a video starts the player with the local path of the file.
		tap(list(subs(), R.id.download_author_listview), 0);
		assertEquals("播放器启动中，请稍等...", ShadowToast.getTextOfLatestToast());
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(download("v111.mp4").getPath(), i.getStringExtra("url"));
		// A duration of 120000 ms (02:00) is registered for that path so the shadow player can
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(i.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(120000, 0));
		VideoPlayActivity v = Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
		View w = v.getWindow().getDecorView();
		assertEquals("刑法导学 第1讲", text(w, R.id.jt_video_title));
		// Five seconds on the clock with a refresh once a second, so the shown position is 4 or 5
		// seconds.
		later(5000);
		String time = text(w, R.id.time_text); // refreshed once a second
		assertTrue(time, time.matches("00:0[45]/02:00"));
		assertEquals(R.drawable.mediacontroller_pause, icon(w, R.id.mediacontroller_play_pause));
		// Paused now, so the time must not move over the next two seconds.
		v.findViewById(R.id.mediacontroller_play_pause).performClick();
		later(1000);
		time = text(w, R.id.time_text);
		later(2000);
		assertEquals(time, text(w, R.id.time_text));
		assertEquals(R.drawable.mediacontroller_play, icon(w, R.id.mediacontroller_play_pause));
		SeekBar seek = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
		// At 02:00 total, 500 lands on 01:00, so the bar runs to 1000; one more second of play
		// then adds about 8.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
		v.findViewById(R.id.mediacontroller_play_pause).performClick();
		later(1000);
		assertTrue(text(w, R.id.time_text).matches("01:0[01]/02:00"));
		assertTrue(seek.getProgress() >= 500 && seek.getProgress() <= 510);
		// 61 more seconds runs past the end, after which the button shows play again.
		later(61000);
		assertEquals(R.drawable.mediacontroller_play, icon(w, R.id.mediacontroller_play_pause));
	}

	@Test
	public void downloadedAudioPlays() throws Exception {
		fetched("v111.mp3");
		tap(list(subs(), R.id.download_author_listview), 0);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SoundPlayActivity.class.getName(), i.getComponent().getClassName());
		// 60 s duration registered for the audio path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(i.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		SoundPlayActivity a = Robolectric.buildActivity(SoundPlayActivity.class, i).setup().get();
		View w = a.getWindow().getDecorView();
		assertEquals("刑法导学 第1讲", text(w, R.id.textView1));
		// The screen sends its commands as service intents; serve hands them to this instance.
		MediaPlayService svc = Robolectric.buildService(MediaPlayService.class).create().get();
		serve(svc);
		// After 3.5 s: 00:03 played and 57 s left.
		later(3500);
		assertEquals(R.drawable.playing, icon(w, R.id.imageView4));
		assertEquals("00:03", text(w, R.id.textView2));
		assertEquals("-00:57", text(w, R.id.textView3));
		a.findViewById(R.id.imageView3).performClick(); // +10 s
		serve(svc);
		assertEquals("00:13", text(w, R.id.textView2));
		a.findViewById(R.id.imageView2).performClick(); // -10 s
		serve(svc);
		assertEquals("00:03", text(w, R.id.textView2));
		a.findViewById(R.id.imageView4).performClick(); // pause
		serve(svc);
		later(2000);
		assertEquals(R.drawable.play_stop, icon(w, R.id.imageView4));
		assertEquals("00:03", text(w, R.id.textView2));
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekBar1);
		SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
		seek.setPressed(true);
		l.onStartTrackingTouch(seek);
		// On a 60 s file, 50 is 00:30; 1.5 s of play shows 00:31 and 51, since 31 of 60 s is 51.6
		// percent, truncated.
		seek.setProgress(50);
		l.onStopTrackingTouch(seek);
		seek.setPressed(false);
		a.findViewById(R.id.imageView4).performClick(); // play
		serve(svc);
		later(1500);
		assertEquals(R.drawable.playing, icon(w, R.id.imageView4));
		assertEquals("00:31", text(w, R.id.textView2));
		assertEquals(51, seek.getProgress());
	}

	/** Hands the commands the screen sent to the service, as Android would. */
	private static void serve(MediaPlayService svc) {
		// Drains every startService intent the app sent, in order, then idles so the updates the
		// service posts reach the screen.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			svc.onStartCommand(i, 0, 1);
		}
		idle();
	}

	@Test
	public void managerKeepsTheSwipedToTabAndComesBackAfterRecreate() throws Exception {
		List<Runnable> held = hold();
		VideoAuthorDownloadActivity a = picker(1, 0);
		GridView g = (GridView) a.findViewById(R.id.video_shiping);
		g.performItemClick(g.getChildAt(0), 0, 0);
		// One held download gives the queue tab a row that must survive recreate.
		a.findViewById(R.id.kaishi).performClick();
		ActivityController<VideoDownloadActivity> c = Robolectric.buildActivity(VideoDownloadActivity.class,
				new Intent().putExtra("videos", videos)).setup();
		idle();
		c.recreate(); // on the queue tab
		idle();
		VideoDownloadActivity m = c.get();
		assertEquals("刑法导学 第1讲(视频)", text(list(m, R.id.downloaded_listview).getChildAt(0), R.id.name));
		// A leftward fling from x 300 to 20 moves to the finished tab.
		fling(m, 300, 20);
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof VideoDownloadedFragment);
		// The download finishes while the finished tab is shown; the queue's refresh must not
		// switch the tab back.
		run(held).join(10000);
		idle();
		later(1000); // the queue's refresh would take the finished download out
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof VideoDownloadedFragment);
		c.recreate(); // on the finished tab
		idle();
		// Recreated on the finished tab, the manager reports position 0.
		assertEquals(0, c.get().getPosition());
	}

	@Test
	public void queueRefreshUpdatesTheRowsShownAfterAScroll() throws Exception {
		String[] names = { "v111.mp4", "v112.mp4", "v121.mp4", "v122.mp4", "v131.mp4", "v141.mp4", "v211.mp4", "v212.mp4" };
		// Eight partial files of 2000, 4000 and so on up to 16000 bytes, so every row has its own
		// progress.
		for (int i = 0; i < names.length; i++) partial("video_" + i, "第" + i + "讲", names[i], 2000 * (i + 1));
		hold();
		VideoDownloadActivity m = manager(new Intent().putExtra("videos", videos));
		ListView list = list(m, R.id.downloaded_listview);
		// Scrolling makes the top visible row a later position, reusing row views.
		list.setSelection(6);
		later(100);
		assertTrue(list.getFirstVisiblePosition() > 0);
		View row = list.getChildAt(0);
		int shown = ((ProgressBar) row.findViewById(R.id.pbPercent)).getProgress();
		later(1000);
		// All tasks are held, so a refresh must leave the shown progress as it was instead of
		// writing another position's value into the row.
		assertEquals(shown, ((ProgressBar) row.findViewById(R.id.pbPercent)).getProgress());
	}

	@Test
	public void stepFilesSelectionMatchesWhatIsShown() throws Exception {
		fetched("v111.mp4", "v111.mp3", "v112.mp4");
		VideoDownloadedSubsActivity s = subs();
		// Select all, then a tap unselects a row rather than playing it; cancel leaves nothing selected.
		s.findViewById(R.id.select_all).performClick();
		tap(list(s, R.id.download_author_listview), 0);
		// No player starts: with rows selected, a tap toggles the row instead.
		assertNull(shadowOf(s).getNextStartedActivity());
		s.findViewById(R.id.download_choice).performClick();
		s.findViewById(R.id.delete).performClick();
		idle();
		// download_choice leaves edit mode, so the delete removes none of the three files.
		assertEquals(3, list(s, R.id.download_author_listview).getCount());
		// Two deletes one after the other each remove their own file and record.
		s.findViewById(R.id.download_choice).performClick();
		tap(list(s, R.id.download_author_listview), 0);
		s.findViewById(R.id.delete).performClick();
		tap(list(s, R.id.download_author_listview), 1);
		s.findViewById(R.id.delete).performClick();
		idle();
		assertFalse(download("v111.mp4").exists() || download("v112.mp4").exists());
		assertNull(record("v112.mp4"));
		assertTrue(download("v111.mp3").exists());
		// All deleted, then delete once more.
		s.findViewById(R.id.select_all).performClick();
		s.findViewById(R.id.delete).performClick();
		// A second delete with nothing left must not fail or bring rows back.
		s.findViewById(R.id.delete).performClick();
		idle();
		assertEquals(0, list(s, R.id.download_author_listview).getCount());
	}

	@Test
	public void teacherStepsSelectionMatchesWhatIsShown() throws Exception {
		for (int id : new int[] { 1, 9 }) { // no files yet; no such teacher
			VideoDownloadedAuthorActivity au = Robolectric.buildActivity(VideoDownloadedAuthorActivity.class,
					new Intent().putExtra("authorId", id).putExtra("law", "刑法").putExtra("videos", videos)).setup().get();
			au.findViewById(R.id.select_all).performClick();
			au.findViewById(R.id.delete).performClick();
			// Select all and delete on an empty or unknown teacher leave an empty list.
			assertEquals(0, list(au, R.id.download_author_listview).getCount());
		}
		fetched("v111.mp4", "v121.mp4");
		VideoDownloadedAuthorActivity au = Robolectric.buildActivity(VideoDownloadedAuthorActivity.class,
				new Intent().putExtra("authorId", 1).putExtra("law", "刑法").putExtra("videos", videos)).setup().get();
		idle();
		au.findViewById(R.id.select_all).performClick();
		tap(list(au, R.id.download_author_listview), 0);
		// With all selected, the tap only unselects the row, so no screen opens.
		assertNull(shadowOf(au).getNextStartedActivity());
		au.findViewById(R.id.download_choice).performClick();
		au.findViewById(R.id.delete).performClick();
		idle();
		// Cancelling edit mode before delete leaves both files on disk.
		assertTrue(download("v111.mp4").exists() && download("v121.mp4").exists());
	}

	@Test
	public void pickerOpensOnAStepWithAnIncompleteEntry() throws Exception {
		Intent i = new Intent().putExtra("authorId", 1).putExtra("step", 0)
				.putExtra("data", "{\"1\":[{\"aid\":111,\"title\":\"t\",\"file\":\"v111.mp4\",\"play\":\"p\"}]}").putExtra("videos", videos);
		VideoAuthorDownloadActivity a = Robolectric.buildActivity(VideoAuthorDownloadActivity.class, i).setup().get();
		assertEquals("刑法-瑞达导学", text(a, R.id.download_title));
		assertEquals(0, ((GridView) a.findViewById(R.id.video_shiping)).getCount());
	}

	@Test
	public void recycledRowsShowTheirOwnState() throws Exception {
		fetched("v111.mp4");
		ArrayList<Video> vs = new ArrayList<Video>();
		for (String f : new String[] { "v111.mp4", "v112.mp4" }) {
			Video v = new Video();
			v.setFile(f);
			v.setUrl(MEDIA + f);
			vs.add(v);
		}
		VideoDownloadAdapter va = new VideoDownloadAdapter(RuntimeEnvironment.getApplication(), 1, vs);
		// Cell 0 is the downloaded v111.mp4 and shows the local icon; reused for v112.mp4 it must
		// lose the icon.
		View cell = va.getView(0, null, null);
		assertEquals(R.drawable.jt_xuanke_bendi, icon(cell, R.id.jt_video_status));
		assertNull(((ImageView) va.getView(1, cell, null).findViewById(R.id.jt_video_status)).getDrawable());

		for (boolean paused : new boolean[] { true, false }) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", "n" + paused);
			Async t = new Async();
			t.setDataMap(map);
			if (paused) t.pause();
			// Queue entries keyed by MEDIA plus true or false, the first paused; the adapter's
			// rows are read from these shared lists.
			AppConstants.listUrl.add(MEDIA + paused);
			AppConstants.mapTask.put(MEDIA + paused, t);
		}
		DownloadListAdapter da = new DownloadListAdapter(RuntimeEnvironment.getApplication(), null);
		View row = da.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnResume).getVisibility());
		// The paused row's view is reused for the running task, which must show pause and hide
		// resume.
		row = da.getView(1, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnPause).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.btnResume).getVisibility());
	}

	@Test
	public void failedSizeCheckIsNotDownloaded() {
		// A url that cannot be fetched makes the size check fail, which must count as not
		// downloaded.
		assertFalse(new Downloaded("", "").isDownloaded("no url", download("none.mp4").getPath()));
	}
}

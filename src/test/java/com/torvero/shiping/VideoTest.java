/*
 * Robolectric tests of the video screens, the player and the audio controls, run against the local
 * server from StubServer. Navigation is replayed one tap at a time: tapTeacher opens the videos
 * tab of MainActivity, tapStep passes the intent it gets to VideoAuthorStepActivity, and play
 * passes the next intent to VideoPlayTestActivity. play keeps that controller in player so turn()
 * can apply configuration changes. setUp fixes every video at 60 s, sets the network to Wi-Fi and
 * makes frames take no time, so idle(ms) moves playback time by exactly ms. Static state such as
 * AppConstants queues, download files and the media info provider is reset by the tests that
 * depend on it.
 */
package com.torvero.shiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;
import com.torvero.shiping.activity.VideoAuthorActivity;
import com.torvero.shiping.activity.MainActivity;
import com.torvero.shiping.activity.VideoAuthorDownloadActivity;
import com.torvero.shiping.activity.VideoAuthorStepActivity;
import com.torvero.shiping.activity.VideoDownloadActivity;
import com.torvero.shiping.activity.VideoPlayTestActivity;
import com.torvero.shiping.activity.VideoStepListActivity;
import com.torvero.shiping.adapter.VideoPlayDownloadAdapter;
import com.torvero.shiping.adapter.VideoXuankeAdapter;
import com.torvero.shiping.bean.AppConstants;
import com.torvero.shiping.bean.Video;
import com.torvero.sound.MediaPlayService;
import com.torvero.sound.MediaServiceController;

import java.io.File;
import java.io.FileOutputStream;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends StubServer {
	private static final String API = "http://appserver.example:8080/webServer/web/index.php?r=";
	/**
	 * Set by play() and by the test that skips tapping a video. turn() uses it, so it can only run
	 * after one of these.
	 */
	private ActivityController<VideoPlayTestActivity> player;

	@Before
	public void setUp() {
		UserId.getInstance().setUid(0);
		// Every video the catalogue names plays for one minute.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// On Wi-Fi the player asks nothing before playing; the mobile-data test changes this
		// afterwards.
		network(ConnectivityManager.TYPE_WIFI);
		// Drawing frames take no time, so the player's clock and its one-second tick stay in step.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the type differs between calls. The network is always reported as connected and
		// available.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void idle(long ms) {
		// Advances the main looper clock by ms and runs everything that falls due. idle(0) runs
		// only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void tap(AdapterView<?> list, int position) {
		View item = list.getChildAt(position);
		// getChildAt returns null for a row that is not laid out, for example in a grid that has
		// not been measured. In that case the listener gets a row freshly built by the adapter
		// instead.
		if (item == null) item = list.getAdapter().getView(position, null, list);
		list.performItemClick(item, position, position);
	}

	/** Main screen, 视频 tab, the teacher tile at position: the intent its tap starts. */
	private static Intent tapTeacher(int position) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_videos).performClick();
		idle(0);
		tap((AdapterView<?>) main.findViewById(R.id.videosy_gridview), position);
		// Null if the tap started nothing, which makes the next buildActivity call fail.
		return shadowOf(main).getNextStartedActivity();
	}

	/** 刑法 (first tile), the step at position: the intent that opens the player. */
	private static Intent tapStep(int position) {
		VideoAuthorStepActivity steps = Robolectric.buildActivity(VideoAuthorStepActivity.class, tapTeacher(0))
				.setup().get();
		tap((AdapterView<?>) steps.findViewById(R.id.jt_author_listview), position);
		return shadowOf(steps).getNextStartedActivity();
	}

	/** The player on 刑法 导学, with its video at position tapped. */
	private VideoPlayTestActivity play(int position) {
		player = Robolectric.buildActivity(VideoPlayTestActivity.class, tapStep(0)).setup();
		idle(0);
		tap((AdapterView<?>) player.get().findViewById(R.id.jt_daoxue_gridview), position);
		idle(0);
		return player.get();
	}

	/** The user turns the phone (the button asks for it, the system applies it). */
	private void turn(int id, int orientation, String qualifier) {
		player.get().findViewById(id).performClick();
		// The requested orientation is only recorded. setQualifiers followed by
		// configurationChange is what gives the activity the new configuration.
		assertEquals(orientation, player.get().getRequestedOrientation());
		RuntimeEnvironment.setQualifiers(qualifier);
		player.configurationChange();
	}

	/** Plays the video at position in full screen with comments switched on. */
	private VideoPlayTestActivity playWithComments(int position) {
		VideoPlayTestActivity a = play(position);
		turn(R.id.video_full_screen, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "+land");
		// textView2 switches comments on and off; the tests show it as visible only in landscape.
		a.findViewById(R.id.textView2).performClick();
		return a;
	}

	/** The comment texts the danmaku view draws now. */
	private static List<String> drawn(VideoPlayTestActivity a) {
		final List<String> texts = new ArrayList<>();
		// The Canvas subclass records each string passed to this drawText overload instead of
		// drawing it. Text drawn through other overloads is not captured.
		a.findViewById(R.id.danmakuView1).draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static void comment(VideoPlayTestActivity a, String message) {
		// imageView4 opens the input box relative1, and imageView5 sends what was typed.
		a.findViewById(R.id.imageView4).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.relative1).getVisibility());
		((EditText) a.findViewById(R.id.editText1)).setText(message);
		a.findViewById(R.id.imageView5).performClick();
	}

	private static String serverComments(int vid) {
		return new RdHttpGet(API + "mukio%2Findex&id=" + vid).getResult();
	}

	@Test
	public void teacherGridShowsEightTeachersAndOpensTheirSteps() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_videos).performClick();
		idle(0);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.videosy_gridview);
		// There are eight teacher tiles.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("【刑法】王清远", text(grid.getAdapter().getView(0, null, grid), R.id.item_videosy_name));
		assertEquals("【刑诉】周 平", text(grid.getAdapter().getView(3, null, grid), R.id.item_videosy_name));
		tap(grid, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoAuthorStepActivity.class.getName(), intent.getComponent().getClassName());
		// Grid position and author id differ: tile 3 carries authorId 5.
		assertEquals(5, intent.getIntExtra("authorId", 0));
		// "data" is a JSON string keyed by step number as text, with "1" for the first step.
		JSONObject data = new JSONObject(intent.getStringExtra("data"));
		assertEquals("刑诉导学 第1讲", data.getJSONArray("1").getJSONObject(0).getString("title"));
		VideoAuthorStepActivity steps = Robolectric.buildActivity(VideoAuthorStepActivity.class, intent).setup().get();
		assertEquals("刑诉", text(steps, R.id.jt_author_title));
	}

	@Test
	public void courseStepsListTheCatalogueMarkTheNewOneAndOpenPlayerAndCourseware() {
		VideoAuthorStepActivity steps = Robolectric.buildActivity(VideoAuthorStepActivity.class, tapTeacher(0))
				.setup().get();
		assertEquals("刑法", text(steps, R.id.jt_author_title));
		AdapterView<?> list = (AdapterView<?>) steps.findViewById(R.id.jt_author_listview);
		String[] titles = { "瑞达导学", "瑞达精讲", "瑞达真题", "瑞达精粹" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], text(row, R.id.item_author_step_title));
			// Only the fourth row shows the new marker.
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.item_author_step_new).getVisibility());
		}
		tap(list, 1);
		Intent play = shadowOf(steps).getNextStartedActivity();
		assertEquals(VideoPlayTestActivity.class.getName(), play.getComponent().getClassName());
		// The step extra is the zero-based row: row 1 sends step 1, with authorId 1 from the first
		// tile.
		assertEquals(1, play.getIntExtra("step", -1));
		assertEquals(1, play.getIntExtra("authorId", 0));
		steps.findViewById(R.id.imageView1).performClick();
		Intent mine = shadowOf(steps).getNextStartedActivity();
		assertEquals(VideoDownloadActivity.class.getName(), mine.getComponent().getClassName());
		// "videos" is passed as a single string that includes the file names.
		assertTrue(mine.getStringExtra("videos").contains("v111.mp4"));
	}

	@Test
	public void tappedVideoPlaysAndTheSeekBarAndTimeFollowIt() {
		VideoPlayTestActivity a = play(0);
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.jt_daoxue_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("刑法-瑞达导学", text(a, R.id.jt_video_title));
		assertEquals("刑法导学 第1讲", text(a, R.id.topic_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.surface_view).getVisibility());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		idle(3000);
		SeekBar seek = (SeekBar) a.findViewById(R.id.mediacontroller_seekbar);
		assertEquals("00:03/01:00", text(a, R.id.time_text));
		// The seek bar runs from 0 to 1000: 3 s of a 60 s video gives 3000 / 60000 × 1000 = 50.
		assertEquals(50, seek.getProgress());
		// The user drags the bar to the middle.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
		assertEquals("00:30/01:00", text(a, R.id.time_text));
		idle(1000);
		assertEquals("00:31/01:00", text(a, R.id.time_text));
		// 31 s gives 31000 / 60000 × 1000 = 516.7, cut down to 516.
		assertEquals(516, seek.getProgress());
		// The other video of the step.
		tap(grid, 1);
		idle(2000);
		assertEquals("刑法导学 第2讲", text(a, R.id.topic_text));
		// Switching videos restarts the clock from zero.
		assertEquals("00:02/01:00", text(a, R.id.time_text));
		a.findViewById(R.id.video_download).performClick();
		Intent download = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoAuthorDownloadActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(1, download.getIntExtra("authorId", 0));
		assertEquals(0, download.getIntExtra("step", -1));
	}

	@Test
	public void onMobileDataTheVideoPlaysOnlyAfterTheUserAgrees() {
		network(ConnectivityManager.TYPE_MOBILE);
		VideoPlayTestActivity a = play(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前为3G/4G网络是否继续播放？", text(dialog.findViewById(android.R.id.content), R.id.textView2));
		// button1 declines. The dialog closes and the video surface stays hidden.
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.surface_view).getVisibility());
		tap((AdapterView<?>) a.findViewById(R.id.jt_daoxue_gridview), 0);
		// button2 accepts, and playback starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		idle(1000);
		assertEquals("刑法导学 第1讲", text(a, R.id.topic_text));
		assertEquals("00:01/01:00", text(a, R.id.time_text));
		// Once agreed, the next video plays without asking again.
		int asked = ShadowDialog.getShownDialogs().size();
		tap((AdapterView<?>) a.findViewById(R.id.jt_daoxue_gridview), 1);
		// The dialog count stays the same, so no new question was asked.
		assertEquals(asked, ShadowDialog.getShownDialogs().size());
		assertEquals("刑法导学 第2讲", text(a, R.id.topic_text));
	}

	@Test
	public void playPauseStopsAndRestartsTheVideo() {
		VideoPlayTestActivity a = play(0);
		idle(2000);
		View button = a.findViewById(R.id.mediacontroller_play_pause);
		button.performClick();
		idle(3000);
		assertEquals("00:02/01:00", text(a, R.id.time_text));
		button.performClick();
		idle(1000);
		assertEquals("00:03/01:00", text(a, R.id.time_text));
	}

	@Test
	public void speedStepsByTenthsBetweenHalfAndDoubleAndStartsAtOneForEachVideo() {
		VideoPlayTestActivity a = play(0);
		View faster = a.findViewById(R.id.jiasu), slower = a.findViewById(R.id.jiansu);
		faster.performClick();
		assertEquals("1.1", text(a, R.id.beilv));
		// Twelve more steps would reach 2.3, but the value stops at 2.0.
		for (int i = 0; i < 12; i++) faster.performClick();
		assertEquals("2.0", text(a, R.id.beilv));
		// Twenty steps down from 2.0 would reach 0.0, but the value stops at 0.5.
		for (int i = 0; i < 20; i++) slower.performClick();
		assertEquals("0.5", text(a, R.id.beilv));
		faster.performClick();
		assertEquals("0.6", text(a, R.id.beilv));
		tap((AdapterView<?>) a.findViewById(R.id.jt_daoxue_gridview), 1);
		// Choosing another video resets the speed to 1.0.
		assertEquals("1.0", text(a, R.id.beilv));
		faster.performClick();
		assertEquals("1.1", text(a, R.id.beilv));
	}

	@Test
	public void fullScreenShowsTheCourseListAndBackReturnsToPortraitThenLeaves() {
		VideoPlayTestActivity a = play(0);
		turn(R.id.video_full_screen, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "+land");
		// In landscape the portrait block relativeLayout6 is hidden and the comment switch shows.
		assertEquals(View.GONE, a.findViewById(R.id.relativeLayout6).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView2).getVisibility());
		a.findViewById(R.id.xuanke_button).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.xuanke).getVisibility());
		assertEquals("刑法-瑞达导学", text(a, R.id.download_xuanke));
		// Choosing a course from the list closes the list and switches the video.
		tap((AdapterView<?>) a.findViewById(R.id.xuanke_grid), 1);
		assertEquals(View.GONE, a.findViewById(R.id.xuanke).getVisibility());
		assertEquals("刑法导学 第2讲", text(a, R.id.topic_text));
		a.findViewById(R.id.xuanke_button).performClick(); // the next tap opens the list again
		assertEquals(View.VISIBLE, a.findViewById(R.id.xuanke).getVisibility());
		// In landscape, fanhui turns the screen back to portrait instead of leaving; only a second
		// tap finishes the activity.
		turn(R.id.fanhui, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "+port");
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout6).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.textView2).getVisibility());
		a.findViewById(R.id.fanhui).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theVideosOwnCommentsShowAtTheirTimes() {
		VideoPlayTestActivity a = playWithComments(0);
		idle(1000);
		// Nothing is drawn after 1 s of play. By 2.5 s exactly one comment is on screen.
		assertTrue(drawn(a).isEmpty());
		idle(1500);
		assertEquals("[开讲了]", drawn(a).toString());
		idle(3000);
		assertTrue(drawn(a).contains("老师讲得很清楚"));
		// Turning comments off clears the drawn texts at once, with no idle needed.
		a.findViewById(R.id.textView2).performClick();
		assertTrue(drawn(a).isEmpty());
	}

	@Test
	public void aCommentTypedInFullScreenIsShownSavedAndLoadsAgainAtItsTime() throws Exception {
		VideoPlayTestActivity a = playWithComments(1);
		// The comment is sent two seconds into the second video.
		idle(2000);
		comment(a, "好课 a&b");
		assertEquals(View.GONE, a.findViewById(R.id.relative1).getVisibility());
		idle(1500);
		assertEquals("[好课 a&b]", drawn(a).toString());
		JSONObject saved = new JSONObject(serverComments(112)).getJSONArray("data").getJSONObject(0);
		assertEquals("好课 a&b", saved.getString("message"));
		// On reload the comment appears between 3 s and 3.5 s of play, which fits an stime of 3.2
		// counted in seconds.
		assertEquals(3.2, saved.getDouble("stime"), 0.001);
		// The first activity is torn down fully so it stops ticking before the second one starts.
		player.pause().stop().destroy();
		// Portrait is restored so the next turn() to landscape is a real change.
		RuntimeEnvironment.setQualifiers("+port");
		a = playWithComments(1);
		idle(3000);
		assertTrue(drawn(a).isEmpty());
		idle(500);
		assertEquals("[好课 a&b]", drawn(a).toString());
	}

	@Test
	public void anEmptyCommentIsRefused() {
		VideoPlayTestActivity a = playWithComments(0);
		String before = serverComments(111);
		// An empty message gets a toast, nothing is drawn and the server's comment list stays the
		// same.
		comment(a, "");
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals("输入字符太长", ShadowToast.getTextOfLatestToast());
		idle(1500);
		assertTrue(drawn(a).isEmpty());
		assertEquals(before, serverComments(111));
	}

	private static File download(String name) {
		// The Download folder is created first so that writing the file cannot fail for lack of
		// it.
		File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
		f.getParentFile().mkdirs();
		return f;
	}

	/** Step 1 of teacher 1 with n videos, as the course screens receive it. */
	private static Intent manyVideos(Class<?> screen, int n) throws Exception {
		// All n entries share one aid and one URL-encoded play address, and differ only in title
		// and file. "videos" is left empty.
		JSONArray step = new JSONArray();
		for (int i = 0; i < n; i++) {
			step.put(new JSONObject().put("aid", 111).put("title", "第" + (i + 1) + "讲").put("file", "m" + i + ".mp4")
					.put("video_size", 1).put("song_size", 1).put("play", "http%3A%2F%2Fappserver.example%3A8080%2Fmedia%2Fv111.mp4"));
		}
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("authorId", 1).putExtra("step", 0)
				.putExtra("data", new JSONObject().put("1", step).toString()).putExtra("videos", "");
	}

	@Test
	public void aNumberTappedAfterScrollingAwayFromTheLastOneIsHighlighted() throws Exception {
		// The same check runs on both screens, which share the grid id.
		for (Class<? extends Activity> screen : new Class[] { VideoPlayTestActivity.class, VideoStepListActivity.class }) {
			Activity a = Robolectric.buildActivity(screen, manyVideos(screen, 100)).setup().get();
			GridView grid = (GridView) a.findViewById(R.id.jt_daoxue_gridview);
			grid.setSelection(95);
			idle(0);
			assertTrue(grid.getFirstVisiblePosition() > 0);
			// getChildAt takes an index among visible rows. If row 88 were the first visible one,
			// item 95 would be child 7.
			grid.performItemClick(grid.getChildAt(95 - grid.getFirstVisiblePosition()), 95, 95);
			idle(0);
			grid.setSelection(0);
			idle(0);
			tap(grid, 0);
			idle(0);
			View num = grid.getChildAt(0).findViewById(R.id.jt_video_num);
			// After scrolling back, the row for item 0 must carry the highlight colour of the
			// latest tap, not a leftover from the row tapped before.
			assertEquals(0xff0e80ff, ((ColorDrawable) num.getBackground()).getColor());
		}
	}

	@Test
	public void aCommentSentBeforeAnyVideoPlayedIsDropped() {
		// No video is tapped, so nothing is playing when the comment is sent.
		player = Robolectric.buildActivity(VideoPlayTestActivity.class, tapStep(0)).setup();
		VideoPlayTestActivity a = player.get();
		turn(R.id.video_full_screen, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "+land");
		a.findViewById(R.id.textView2).performClick();
		comment(a, "好课");
		// The input box closes even though no comment is shown.
		assertEquals(View.GONE, a.findViewById(R.id.relative1).getVisibility());
	}

	@Test
	public void aPartlyDownloadedVideoIsFetchedAgain() throws Exception {
		String url = "http://appserver.example:8080/media/v111.mp4";
		// These static queues can still hold entries from earlier tests.
		AppConstants.listUrl.clear();
		AppConstants.mapTask.clear();
		FileOutputStream out = new FileOutputStream(download("v111.mp4"));
		// A 10-byte file stands in for a partly finished download.
		out.write(new byte[10]);
		out.close();
		VideoPlayTestActivity a = play(0);
		turn(R.id.video_full_screen, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "+land");
		// download_link shows the download grid, and tapping its first cell queues the URL in
		// mapTask.
		a.findViewById(R.id.download_link).performClick();
		tap((AdapterView<?>) a.findViewById(R.id.xuanke_grid), 0);
		assertTrue(AppConstants.mapTask.containsKey(url));
		// Polls for up to 200 × 50 ms = 10 s until listUrl empties. Thread.sleep lets real time
		// pass, which idling alone does not, and idle(0) runs the callbacks posted meanwhile.
		for (int i = 0; i < 200 && !AppConstants.listUrl.isEmpty(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		// The file holds only the full download: had it been added to the 10 bytes, the length
		// would be 44117.
		assertEquals(44107, download("v111.mp4").length());
	}

	@Test
	public void courseGridIconsFollowTheirOwnFiles() throws Exception {
		new FileOutputStream(download("v111.mp4")).close();
		// v111.mp4 exists, empty, while v112.mp4 is removed, so the two rows should show different
		// icons.
		download("v112.mp4").delete();
		ArrayList<Video> videos = new ArrayList<Video>();
		for (int i = 1; i <= 2; i++) {
			Video v = new Video();
			v.setFile("v11" + i + ".mp4");
			v.setUrl("http://appserver.example:8080/media/v11" + i + ".mp4");
			v.setStepId(i);
			videos.add(v);
		}
		Context c = RuntimeEnvironment.getApplication();
		GridView parent = new GridView(c);
		for (BaseAdapter adapter : new BaseAdapter[] { new VideoXuankeAdapter(c, videos), new VideoPlayDownloadAdapter(c, 1, videos) }) {
			View row = adapter.getView(0, null, parent);
			ImageView icon = (ImageView) row.findViewById(R.id.jt_video_status);
			assertNotNull(icon.getDrawable());
			// Each adapter must reuse the row it is given. Once the row is rebound to the missing
			// file, its icon must be cleared, not left over from the previous row.
			assertTrue(row == adapter.getView(1, row, parent));
			assertEquals(null, icon.getDrawable());
		}
	}

	@Test
	public void audioControlsPauseSeekInPlaceAndPlayOnce() {
		Context c = RuntimeEnvironment.getApplication();
		View root = View.inflate(c, R.layout.activity_sound_play, null);
		MediaServiceController.VoiceViewHolder holder = new MediaServiceController.VoiceViewHolder(root.findViewById(R.id.voice_rl));
		MediaServiceController control = new MediaServiceController(c, holder, "http://appserver.example:8080/media/v111.mp3");
		final List<String> calls = new ArrayList<>();
		control.setOnMediaControlListener(new MediaServiceController.OnVioceControlProxy() {
			@Override
			public void onClickPause() {
				calls.add("pause");
			}
		});
		// These intents play the part of the service's broadcasts: first "playing", then a
		// position of 30000 out of 60000 ms.
		control.handleMediaBroadcastData(new Intent().putExtra(MediaServiceController.KEY_MSG_UPDATE_MEDIA_STATE, MediaServiceController.MSG_UPDATE_STATE_PLAYING));
		control.handleMediaBroadcastData(new Intent().putExtra(MediaServiceController.KEY_MSG_UPDATE_MEDIA_STATE, MediaServiceController.MSG_UPDATE_STATE_TIME)
				.putExtra(MediaServiceController.KEY_INT_ARR, new int[] { 30000, 60000 }));
		// Tapping play/pause while playing reports a pause to the listener.
		holder.playPauseIb.performClick();
		assertEquals("[pause]", calls.toString());
		// The thumb is touched and let go where it is.
		SeekBar.OnSeekBarChangeListener l = shadowOf(holder.seekBar).getOnSeekBarChangeListener();
		// Touching the thumb and letting go without moving it keeps the time at 00:30.
		l.onStartTrackingTouch(holder.seekBar);
		l.onStopTrackingTouch(holder.seekBar);
		assertEquals("00:30", holder.curTimeTv.getText().toString());

		// The service: pause and resume before any play, then one play command.
		MediaPlayService svc = Robolectric.buildService(MediaPlayService.class).create().get();
		// Pause and resume before anything was played must not throw.
		svc.onStartCommand(new Intent().putExtra(MediaServiceController.KEY_MEDIA_CONTROL_COMMAND, MediaServiceController.COMMAND_PAUSE), 0, 1);
		svc.onStartCommand(new Intent().putExtra(MediaServiceController.KEY_MEDIA_CONTROL_COMMAND, MediaServiceController.COMMAND_RESUME), 0, 2);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 1000)); // a second to buffer
		long before = SystemClock.uptimeMillis();
		svc.onStartCommand(new Intent().putExtra(MediaServiceController.KEY_MEDIA_CONTROL_COMMAND, MediaServiceController.COMMAND_PLAY)
				.putExtra(MediaServiceController.KEY_URL, "http://appserver.example:8080/media/v111.mp3"), 0, 3);
		// The call returns with the clock exactly the 1000 ms buffering time later, and the player
		// is already playing.
		assertEquals(1000, SystemClock.uptimeMillis() - before);
		assertTrue(svc.mPlayer.isPlaying());
	}

	@Test
	public void theEmbeddedPlayerSurvivesRecreationAndStopsTickingWithItsScreen() throws Exception {
		ActivityController<VideoStepListActivity> steps = Robolectric.buildActivity(VideoStepListActivity.class,
				manyVideos(VideoStepListActivity.class, 2)).setup();
		tap((AdapterView<?>) steps.get().findViewById(R.id.jt_daoxue_gridview), 0);
		idle(0);
		// Recreating the screen while a video is playing must not crash, and the grid is there in
		// the new instance.
		steps.recreate();
		idle(1000);
		assertNotNull(steps.get().findViewById(R.id.jt_daoxue_gridview));

		ActivityController<VideoAuthorActivity> author = Robolectric.buildActivity(VideoAuthorActivity.class,
				new Intent().putExtra("authorId", 1)).setup();
		tap((AdapterView<?>) author.get().findViewById(R.id.jt_author_listview), 0);
		// The first step row is tapped before the first video in its grid.
		tap((AdapterView<?>) author.get().findViewById(R.id.jt_daoxue_gridview), 0);
		idle(2500);
		TextView time = (TextView) author.get().getSupportFragmentManager().findFragmentById(R.id.video_fragment).getView()
				.findViewById(R.id.textView1);
		// The embedded player shows hours, minutes and seconds, and reads two seconds after 2.5 s.
		assertEquals("00:00:02", time.getText().toString());
		author.pause().stop().destroy();
		idle(3000);
		// After the screen is destroyed, three more seconds leave the time unchanged, so the tick
		// stopped with the screen.
		assertEquals("00:00:02", time.getText().toString());
	}
}

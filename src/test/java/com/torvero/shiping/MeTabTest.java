/*
 * Drives the 我的 tab of MainActivity and the screens reached from its two six-cell grids, checking
 * which activity, dialog or toast each cell produces. It also checks how clearing the practice
 * record affects server and chapter progress, and what the books, classes, teachers, news,
 * company, law and address screens show. Each test starts signed out, with no teacher row selected
 * and a fresh Network proxy selector as the JVM default, which the @After step swaps back. Network
 * lets a test make chosen picture downloads fail and records whether an image was fetched on the
 * test thread. Queued main-thread work is flushed with idle() or polled for with waitFor().
 */
package com.torvero.shiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenex.common.AutoListView;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;
import com.torlenex.view.AccountManageActivity;
import com.torlenex.view.BooksActivity;
import com.torlenex.view.CompanyIntroductionActivity;
import com.torlenex.view.ErrorActivity;
import com.torlenex.view.FaceActivity;
import com.torlenex.view.LawContentActivity;
import com.torlenex.view.NewsActivity;
import com.torlenex.view.NewsContentActivity;
import com.torlenex.view.ReceiptAddressActivity;
import com.torlenex.view.StoreActivity;
import com.torlenex.view.TeachersActivity;
import com.torvero.shiping.activity.MainActivity;
import com.torvero.shiping.activity.VideoDownloadActivity;
import com.torvero.shiping.adapter.NewsAdapter;
import com.torvero.shiping.adapter.TeachersAdapter;
import com.torvero.shiping.adapter.ZhengTiExpandableListAdapter;
import com.torvero.shiping.bean.Myself;
import com.torvero.shiping.bean.NewsData;
import com.torvero.shiping.fragment.MyselfFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 6: the 我的 tab and the screens it opens, at Robolectric's default screen size, which is
 * shorter than the six book categories.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends StubServer {
	/**
	 * Route prefix for requests sent straight to the server; the route and its query follow r=,
	 * with the slash written as %2F.
	 */
	private static final String API = "http://appserver.example:8080/webServer/web/index.php?r=";
	private Context ctx;

	@Before
	public void reset() {
		ctx = RuntimeEnvironment.getApplication();
		// Tests that do not sign in rely on this uid being the one the app treats as a guest, as
		// the guest test's 请先登录 toasts show.
		UserId.getInstance().setUid(0);
		// The teachers list keeps its expanded row in static state, so it is cleared before each
		// test; with -1 every row starts collapsed.
		TeachersAdapter.setSelect(-1);
		// A new Network per test clears any refused URL and the image flag left by an earlier
		// test.
		ProxySelector.setDefault(net = new Network());
	}

	@After
	public void restore() {
		// Puts back the selector captured when the class loaded, so later test classes connect
		// normally.
		ProxySelector.setDefault(plain);
	}

	/**
	 * Captured at class initialisation, before any test replaces the default.
	 */
	private static final ProxySelector plain = ProxySelector.getDefault();
	private Network net;

	/** Connects directly, but refuses a URL that contains refused; notes image fetches on the test's main thread. */
	private static class Network extends ProxySelector {
		/**
		 * Starts as a NUL character, which no URL contains, so nothing is refused until a test
		 * sets a URL or host fragment.
		 */
		String refused = "\0";
		boolean imageOnMainThread;
		/**
		 * The thread that constructed the selector, which is the test thread because reset()
		 * creates it.
		 */
		private final Thread main = Thread.currentThread();

		@Override
		public List<Proxy> select(URI uri) {
			// The |= keeps the flag true after the first hit. Example: an image looked up from a
			// background thread leaves it false, while one looked up on the test thread sets it.
			imageOnMainThread |= uri.getHost().startsWith("www.images") && Thread.currentThread() == main;
			return Collections.singletonList(uri.toString().contains(refused)
					? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		}
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, such as posted handler messages and
		// fragment transactions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 200 times 50 ms apart, about ten seconds, running main-looper tasks between
		// checks so results posted from background threads get delivered.
		for (int i = 0; i < 200 && !done.call(); i++) {
			idle();
			Thread.sleep(50);
		}
		// Fails the test if the condition is still false after the last poll.
		assertTrue(done.call());
	}

	/** MainActivity with the 我的 tab shown; returns its two grids. */
	private static GridView[] meTab(MainActivity m) {
		// Switching tabs commits a fragment transaction, which only runs once the looper is idled.
		m.findViewById(R.id.tab_myself).performClick();
		idle();
		// Finds the MyselfFragment among the attached fragments; gridView1 is returned first and
		// gridView2 second.
		for (Fragment f : m.getSupportFragmentManager().getFragments())
			if (f instanceof MyselfFragment)
				return new GridView[] { (GridView) f.getView().findViewById(R.id.gridView1),
						(GridView) f.getView().findViewById(R.id.gridView2) };
		throw new AssertionError("no 我的 tab");
	}

	private static void tap(GridView g, int pos) {
		// Passes pos as both position and row id, and getChildAt(pos) takes the cell on screen, so
		// this assumes the grid shows its cells from position 0.
		g.performItemClick(g.getChildAt(pos), pos, pos);
		idle();
	}

	private static Bitmap bitmapOf(ImageView v) {
		// Null when the image view holds no drawable or one that is not a bitmap.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	private static Bitmap fetch(String url) throws Exception {
		// Downloads the picture directly, through the same Network selector, so the test can
		// compare it with what the screen shows.
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void everyGridEntryOpensItsScreen() {
		// Signing in first keeps the login-gated cells from answering with a toast instead of
		// opening their screen.
		StubServer.signIn(ctx);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView[] grids = meTab(m);
		// Maps each cell title to the screen it should open; cells whose titles are absent from
		// the map are skipped in the loop and checked separately.
		Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
		screens.put("我的课件", VideoDownloadActivity.class);
		screens.put("我的收藏", StoreActivity.class);
		screens.put("错题", ErrorActivity.class);
		screens.put("账号管理", AccountManageActivity.class);
		screens.put("配套图书", BooksActivity.class);
		screens.put("面授信息", FaceActivity.class);
		screens.put("独家讲师", TeachersActivity.class);
		screens.put("最新资讯", NewsActivity.class);
		screens.put("企业介绍", CompanyIntroductionActivity.class);
		int opened = 0;
		for (GridView g : grids) {
			assertEquals(6, g.getAdapter().getCount());
			for (int i = 0; i < 6; i++) {
				// Looks the screen up by the cell's title, so the check does not depend on cell
				// order.
				Class<?> screen = screens.get(((Myself) g.getAdapter().getItem(i)).getTitle());
				if (screen == null)
					continue;
				tap(g, i);
				Intent next = shadowOf(m).getNextStartedActivity();
				assertEquals(screen.getName(), next.getComponent().getClassName());
				// The courseware screen receives its videos as a JSON object string in the videos
				// extra.
				if (screen == VideoDownloadActivity.class)
					assertTrue(next.getStringExtra("videos").startsWith("{"));
				opened++;
			}
		}
		// Nine of the twelve cells open a screen; the other three are the clear and share cells of
		// the first grid and 学习部落 in the second.
		assertEquals(9, opened);
		tap(grids[1], 0); // 学习部落
		assertEquals("正在开发，敬请关注", ShadowToast.getTextOfLatestToast());
		// The toast cell must start nothing, so no started activity is queued.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void guestIsAskedToLogInForFavouritesWrongAnswersAndClearing() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView g = meTab(m)[0];
		for (int pos : new int[] { 1, 2, 4 }) {
			// Resetting before each tap makes each assertion see that tap's toast only.
			ShadowToast.reset();
			tap(g, pos);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(m).getNextStartedActivity());
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Returns the label of the first child in the first group of the 历年真题 list, which carries the
	 * chapter's done count as （n/total）.
	 */
	private static String firstChapter(Activity a) {
		ExpandableListView list = findList(a.getWindow().getDecorView());
		return (String) list.getExpandableListAdapter().getChild(0, 0);
	}

	private static ExpandableListView findList(View v) {
		// Only the list backed by ZhengTiExpandableListAdapter is wanted, so other expandable
		// lists on screen are passed over; the search is depth first and returns the first match.
		if (v instanceof ExpandableListView
				&& ((ExpandableListView) v).getExpandableListAdapter() instanceof ZhengTiExpandableListAdapter)
			return (ExpandableListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ExpandableListView found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void clearingThePracticeRecordEmptiesServerRecordAndChapterProgress() throws Exception {
		// Puts one wrong answer for chapter 1/2015/1 on the server and one done question into
		// local progress, then clears through the 我的 tab's clear cell and checks what survives.
		StubServer.signIn(ctx);
		String sid = GetSessionId.getSessionId(ctx);
		// Constructing RdHttpGet performs the request; its result is discarded because only the
		// server-side record matters here.
		new RdHttpGet(API + "learn%2Fanswer&first=1&second=2015&third=1&answer=1:Z&flag=1", sid); // a wrong answer
		// Do holds progress per chapter key; 120151 joins first 1, second 2015 and third 1, the
		// same chapter as the answer above.
		MainActivity.Do.put("120151", 1);
		// A throwaway MainActivity is used only to write Do into storage, as the question screen
		// does, before the real one is built and reads it back.
		new MainActivity().setDoprogress(ctx); // as the question screen saves progress
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Passing the label as the message shows the actual text if the check fails.
		assertTrue(firstChapter(m), firstChapter(m).contains("（1/"));
		tap(meTab(m)[0], 4);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否清空所有做题记录（不包括错题和收藏目录）", ((TextView) d.findViewById(R.id.textView2)).getText().toString());
		// button2 confirms the clear; button1, used in the next test, cancels.
		d.findViewById(R.id.button2).performClick();
		idle();
		assertEquals("清空成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		String chapter = "&first=1&second=2015&third=1";
		// After clearing, the chapter's answer record is gone (result -1) while its wrong-answer
		// list still holds the entry (result 1), as the dialog text promises.
		assertEquals(-1, new JSONObject(new RdHttpGet(API + "learn%2Frecordnew" + chapter, sid).getResult()).getInt("result"));
		assertEquals(1, new JSONObject(new RdHttpGet(API + "false%2Finfo" + chapter, sid).getResult()).getInt("result"));
		// Returning to the 题库 tab rebuilds the chapter list, which must now read zero done.
		m.findViewById(R.id.tab_tiku).performClick(); // back on the 题库 tab
		idle();
		assertTrue(firstChapter(m), firstChapter(m).contains("（0/"));
	}

	@Test
	public void clearDialogCancelKeepsProgressAndAnExpiredSessionIsToldToLogIn() throws Exception {
		// A non-zero uid with a session id the server does not accept gives a user the app treats
		// as signed in but whose clear the server refuses.
		UserId.getInstance().setUid(42);
		// Writes the session id where the app reads it, in the cookie preferences under PHPSESSID.
		ctx.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().putString("PHPSESSID", "expired").commit();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.Do.put("120151", 2);
		GridView g = meTab(m)[0];
		tap(g, 4);
		Dialog d = ShadowDialog.getLatestDialog();
		// Cancel must close the dialog with no toast and no change.
		d.findViewById(R.id.button1).performClick();
		idle();
		assertFalse(d.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		tap(g, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		idle();
		// The refused clear must leave local progress untouched: the count of 2 set above
		// survives.
		assertEquals("清空失败，请登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, MainActivity.Do.getInt("120151"));
	}

	@Test
	public void shareHandsTextAndLinkToTheShareSheet() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(meTab(m)[0], 5);
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Calendar months are zero-based, so +1 gives 1 to 12; for example July gives 7, which
		// selects 学霸邀你来刷题.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith(month >= 6 && month <= 10 ? "学霸邀你来刷题" : "备战法考"));
		assertTrue(text, text.endsWith("http://app.mi.com/detail/422325?ref=search"));
		// The toast is expected as soon as the chooser is launched, whether or not anything is
		// shared.
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void booksShowEachCategorysCoversAndACoverOpensItsLink() throws Exception {
		JSONObject books = new JSONObject(new RdHttpGet(API + "book%2Finfo").getResult());
		BooksActivity a = Robolectric.buildActivity(BooksActivity.class).setup().get();
		idle();
		GridView left = (GridView) a.findViewById(R.id.gridView1);
		GridView right = (GridView) a.findViewById(R.id.gridView2);
		assertEquals(6, left.getAdapter().getCount());
		assertEquals("精 粹", ((Myself) left.getAdapter().getItem(5)).getTitle());
		for (int c = 0; c < 6; c++) {
			tap(left, c);
			// The catalogue keys categories 1 to 6 while grid positions run 0 to 5, hence c + 1.
			JSONArray covers = books.getJSONArray("" + (c + 1));
			assertEquals(covers.length(), right.getAdapter().getCount());
			for (int i = 0; i < covers.length(); i++) {
				// Builds each cover cell through the adapter, because at the default screen size
				// the right grid need not lay out every cell.
				View cell = right.getAdapter().getView(i, null, right);
				assertNotNull(bitmapOf((ImageView) cell.findViewById(R.id.item_book_cover)));
			}
		}
		// After the loop the last category tapped is the sixth, so position 1 of the right grid is
		// the second book under key 6.
		tap(right, 1);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(books.getJSONArray("6").getJSONObject(1).getString("url"), view.getDataString());
	}

	private static void swipe(Activity a, float fromX, float toX) {
		// Sends a down, two moves at a third and two thirds of the way, and an up, 20 ms apart at
		// height 300, so the screen sees a horizontal fling. Example: 300 to 20 moves through
		// about 207 and 113.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
		idle();
	}

	@Test
	public void classesShowEachCitysPictureAndSwipingChangesTab() throws Exception {
		JSONObject faces = new JSONObject(new RdHttpGet(API + "face%2Findex").getResult());
		FaceActivity a = Robolectric.buildActivity(FaceActivity.class).setup().get();
		ImageView picture = (ImageView) a.findViewById(R.id.imageView1);
		int[] tabs = { R.id.textView1, R.id.TextView01, R.id.TextView02, R.id.TextView03, R.id.TextView04 };
		// Going backwards ends on tab 0, which the currentIndex check below relies on.
		for (int i = tabs.length - 1; i >= 0; i--) {
			TextView tab = (TextView) a.findViewById(tabs[i]);
			tab.performClick();
			// The tab's visible text is the key of its picture URL in the face/index response.
			Bitmap expected = fetch(faces.getString(tab.getText().toString()));
			assertEquals(tab.getText().toString(), expected.getPixel(1, 1), bitmapOf(picture).getPixel(1, 1));
		}
		assertEquals(0, a.currentIndex);
		swipe(a, 300, 20);
		assertEquals(1, a.currentIndex);
		// Two right swipes from tab 1 end at 0, so a right swipe on the first tab stays there.
		swipe(a, 20, 300);
		swipe(a, 20, 300);
		assertEquals(0, a.currentIndex);
	}

	@Test
	public void classesKeepEachPictureOnItsTabWhenDownloadsFail() throws Exception {
		JSONObject faces = new JSONObject(new RdHttpGet(API + "face%2Findex").getResult());
		int[] tabs = { R.id.textView1, R.id.TextView01, R.id.TextView02, R.id.TextView03, R.id.TextView04 };
		Iterator<String> cities = faces.keys(); // the tabs' order
		cities.next();
		// Refusing that exact URL makes only this one download fail.
		net.refused = faces.getString(cities.next()); // the second tab's picture
		FaceActivity a = Robolectric.buildActivity(FaceActivity.class).setup().get();
		ImageView picture = (ImageView) a.findViewById(R.id.imageView1);
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = (TextView) a.findViewById(tabs[i]);
			tab.performClick();
			if (i == 1)
				assertNull(bitmapOf(picture));
			else
				assertEquals(tab.getText().toString(), fetch(faces.getString(tab.getText().toString())).getPixel(1, 1),
						bitmapOf(picture).getPixel(1, 1));
		}
		// Every picture URL contains this host, so all downloads fail; the first tab starts empty
		// and switching tabs must still work.
		net.refused = "www.images"; // no picture at all
		a = Robolectric.buildActivity(FaceActivity.class).setup().get();
		assertNull(bitmapOf((ImageView) a.findViewById(R.id.imageView1)));
		a.findViewById(tabs[4]).performClick();
		// The tab index still moves with no picture to show.
		assertEquals(4, a.currentIndex);
	}

	private static String rowText(ListView lv, int pos) {
		// Builds the row afresh through the adapter so it reflects the currently expanded row.
		View row = lv.getAdapter().getView(pos, null, lv);
		return ((TextView) row.findViewById(R.id.item_teacher_str)).getText().toString();
	}

	@Test
	public void teachersListsEightAndATapExpandsOne() {
		TeachersActivity a = Robolectric.buildActivity(TeachersActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		assertEquals(8, lv.getAdapter().getCount());
		assertTrue(rowText(lv, 2).endsWith("..."));
		lv.performItemClick(null, 2, 2);
		String full = rowText(lv, 2);
		assertTrue(full, full.endsWith("“老吴”。"));
		lv.performItemClick(null, 2, 2);
		// A second tap on the open row leaves its text unchanged.
		assertEquals(full, rowText(lv, 2));
		lv.performItemClick(null, 5, 5);
		assertTrue(rowText(lv, 2).endsWith("..."));
		assertFalse(rowText(lv, 5).endsWith("..."));
	}

	private static int rows(AutoListView lv) {
		// Counts data rows only, since the list's count includes its header and footer views.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void newsLoadsRefreshesLoadsMoreToTheEndAndOpensAnItem() throws Exception {
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final AutoListView lv = (AutoListView) a.findViewById(R.id.listView1);
		waitFor(() -> rows(lv) == 10);
		// Position 1 of the wrapping adapter, which counts header views, is expected to be the
		// first news item.
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("2016-01-23", ((TextView) first.findViewById(R.id.textView2)).getText().toString());
		waitFor(() -> bitmapOf((ImageView) first.findViewById(R.id.imageView1)) != null);
		// The image request must have run on a background thread, never on the test thread.
		assertFalse(net.imageOnMainThread);
		NewsData bare = new NewsData(); // an item without an image field
		bare.setTitle("无图资讯");
		ArrayList<NewsData> one = new ArrayList<NewsData>(Collections.singletonList(bare));
		View row = new NewsAdapter(ctx, one).getView(0, null, lv);
		// Even an item without an image field must end up with a bitmap in its image view.
		waitFor(() -> bitmapOf((ImageView) row.findViewById(R.id.imageView1)) != null);
		// The last position is the footer; its first child is the load-more control.
		final View more = ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> rows(lv) == 20);
		more.performClick();
		// The second load adds only 3 more, 23 in all, and the control hides itself once the end
		// is reached.
		waitFor(() -> rows(lv) == 23);
		assertEquals(View.GONE, more.getVisibility());
		// pull down from the top
		long t = SystemClock.uptimeMillis();
		// Drags from y 50 to 450 in ten 40-pixel steps 30 ms apart and lifts, the pull-down
		// gesture that triggers a refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 10; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, 100, 50 + 40 * i, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 100, 450, 0));
		// Refreshing replaces the 23 rows with the first page of ten.
		waitFor(() -> rows(lv) == 10);
		// Position 2 counts the header, so it opens a news item; its content screen is then built
		// from the same intent.
		lv.performItemClick(null, 2, 2);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		NewsContentActivity c = Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
		assertEquals("备考经验分享（2）", ((TextView) c.findViewById(R.id.news_title)).getText().toString());
		// The article body is loaded into the WebView as data rather than by URL.
		String page = shadowOf((WebView) c.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("往届考生分享复习计划"));
	}

	private static String page(Activity a) {
		// Fetches the URL last loaded into the screen's WebView, so the check covers what that
		// page serves.
		return new RdHttpGet(shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl()).getResult();
	}

	@Test
	public void companyLawAndAddressPagesShowTheirContent() {
		CompanyIntroductionActivity c = Robolectric.buildActivity(CompanyIntroductionActivity.class).setup().get();
		assertTrue(page(c).contains("专注于法律职业资格考试辅导"));
		Intent law = new Intent(ctx, LawContentActivity.class).putExtra("title", "中华人民共和国刑法");
		LawContentActivity l = Robolectric.buildActivity(LawContentActivity.class, law).setup().get();
		assertTrue(page(l).contains("正当防卫"));
		// Volume up must be left alone and not treated as back.
		l.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(l.isFinishing());
		l.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(l.isFinishing());
		ReceiptAddressActivity r = Robolectric.buildActivity(ReceiptAddressActivity.class).setup().get();
		assertTrue(shows(r.getWindow().getDecorView(), "收货地址"));
		assertTrue(shows(r.getWindow().getDecorView(), "暂无收货地址"));
	}

	private static boolean shows(View v, String text) {
		// Requires isShown so text in a hidden view does not count.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown())
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}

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
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenex.common.GetSessionId;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;
import com.torlenex.view.DengluActivity;
import com.torvero.shiping.activity.MainActivity;
import com.torvero.shiping.activity.TkQuestionActivity;
import com.torvero.shiping.activity.TkQuestionDescribleActivity;
import com.torvero.shiping.activity.TkQuestionPaperActivity;
import com.torvero.shiping.activity.TkQuestionReportActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {
	private Context app;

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
		TkQuestionActivity.from = 0;
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void mainScreenShowsBannerUserLineAndSavedChapterProgress() throws Exception {
		String phone = StubServer.signIn(app);
		server("learn%2Fanswer&first=1&second=2014&third=2&answer=1:BA,2:C&flag=1");
		app.getSharedPreferences("doprogress", 0).edit().putString("Do", "{\"120151\":3}").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals(phone, text(main, R.id.textView3));
		assertEquals("历年真题>2014年>2014年卷二", text(main, R.id.textView6));
		assertEquals("50%", text(main, R.id.textView2));
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		assertEquals(3, banner.getAdapter().getCount());
		View root = main.getWindow().getDecorView();
		assertNotNull(find(root, "历年真题"));
		assertNotNull(find(root, "随堂练习"));
		expand(root, 0);
		expand(root, 1);
		assertNotNull(find(root, "2015年卷一（3/4）"));
		assertNotNull(find(root, "第1章 民事法律行为（0/4）"));
		assertEquals(0, MainActivity.Do.getInt("120112"));
		main.findViewById(R.id.tab_videos).performClick();
		idle();
		List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
		assertTrue(tabs.get(0).isHidden());
		assertFalse(tabs.get(1).isHidden());
	}

	@Test
	public void recordIconShowsTheChapterRecordAndAsksAGuestToLogIn() throws Exception {
		View root = mainScreen(0).getWindow().getDecorView();
		recordIcon(root, "2015年卷一（0/4）").performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		StubServer.signIn(app);
		server("learn%2Fanswer&first=1&second=2015&third=1&answer=1:C,2:A,3:&flag=1");
		root = mainScreen(0).getWindow().getDecorView();
		recordIcon(root, "2015年卷一（0/4）").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(text(d.findViewById(R.id.textView2)).endsWith("做到第2题"));
		assertEquals("答对1题，共答2题", text(d.findViewById(R.id.textView3)));
		d.findViewById(R.id.imageButton1).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void answeringMarksMovesOnTogglesLettersSwipesAndStars() throws Exception {
		StubServer.signIn(app);
		TkQuestionActivity q = openChapter(0, "2015年卷一（0/4）");
		assertTrue(text(q, R.id.title_datiye).startsWith("1/4（单选）关于民事法律行为"));
		tap(q, 2);
		assertTrue(text(q, R.id.title_datiye).startsWith("2/4（多选）"));
		tap(q, 2);
		tap(q, 0);
		tap(q, 3);
		tap(q, 2);
		assertTrue(text(q, R.id.title_datiye).startsWith("2/4（多选）"));
		swipe(q, 300);
		assertTrue(text(q, R.id.title_datiye).startsWith("1/4"));
		swipe(q, -300);
		swipe(q, -300);
		assertTrue(text(q, R.id.title_datiye).startsWith("3/4（不定选）"));
		q.findViewById(R.id.datika).performClick();
		Intent sheet = shadowOf(q).getNextStartedActivity();
		assertEquals("[C, AD, , ]", java.util.Arrays.toString(sheet.getStringArrayExtra("answers")));
		q.findViewById(R.id.shoucang).performClick();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.wujiaoxingshixin, shadowOf(((ImageView) q.findViewById(R.id.shoucang)).getDrawable()).getCreatedFromResId());
		JSONObject favs = new JSONObject(server("store%2Finfo&first=1&second=2015&third=1"));
		assertEquals(3, favs.getJSONArray("data").getJSONObject(0).getInt("step"));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private String server(String route) {
		return new RdHttpGet("http://appserver.example:8080/webServer/web/index.php?r=" + route,
				GetSessionId.getSessionId(app)).getResult();
	}

	/** A new main screen with group 0 of the given chapter list (0 历年真题, 1 随堂练习) opened. */
	private static MainActivity mainScreen(int list) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		expand(main.getWindow().getDecorView(), list);
		return main;
	}

	/** Opens a chapter from the main screen's list, as the user taps it. */
	private static TkQuestionActivity openChapter(int list, String chapter) {
		MainActivity main = mainScreen(list);
		find(main.getWindow().getDecorView(), chapter).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		TkQuestionActivity q = Robolectric.buildActivity(TkQuestionActivity.class, it).setup().get();
		idle();
		return q;
	}

	private static View recordIcon(View root, String chapter) {
		return ((View) find(root, chapter).getParent()).findViewById(R.id.imageView1);
	}

	/** Taps option i (0 = A) on the current question page. */
	private static void tap(Activity q, int i) {
		AbsListView lv = (AbsListView) q.findViewById(R.id.listview_datiye);
		lv.performItemClick(lv.getChildAt(i), i, i);
		idle();
	}

	/** A horizontal fling over the page: dx > 0 goes back, dx < 0 goes on. */
	private static void swipe(Activity a, int dx) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
		idle();
	}

	private static void expand(View root, int list) {
		ExpandableListView l = lists(root).get(list);
		l.performItemClick(l.getChildAt(0), 0, 0);
		idle();
	}

	private static List<ExpandableListView> lists(View v) {
		List<ExpandableListView> out = new ArrayList<ExpandableListView>();
		if (v instanceof ExpandableListView) out.add((ExpandableListView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(lists(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view showing exactly this text, or null. */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}
}

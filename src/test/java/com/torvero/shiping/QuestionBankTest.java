/*
 * Walks the question bank: the main screen's chapter lists and progress, answering in
 * TkQuestionActivity, the answer sheet, the report and the explanation screen, with server state
 * set and read through server() as the signed-in user. Screens are chained as a user reaches them:
 * next() takes the intent a screen just started and builds that activity, so a test moves from
 * main screen to chapter, question page, sheet or report, then explanation. The user id and
 * TkQuestionActivity.from are static and reset before each test. Views are found by walking the
 * view tree for exact text or by list order.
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
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.torvero.shiping.adapter.LianXiExpandableListAdapter;
import com.torvero.shiping.adapter.ZhengTiExpandableListAdapter;
import com.torvero.shiping.fragment.VideosFragment;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest extends StubServer {
	private Context app;

	@Before
	public void reset() {
		UserId.getInstance().setUid(0);
		// Static, so it is put back to 0 before each test instead of carrying over from the last
		// one.
		TkQuestionActivity.from = 0;
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void mainScreenShowsBannerUserLineAndSavedChapterProgress() throws Exception {
		// signIn returns the phone number the main screen shows as its user line.
		String phone = StubServer.signIn(app);
		// Answers two questions of 2014 paper 2 with one right, making it the last practised
		// chapter: the line shows its path and the rate is 1 of 2, 50%.
		server("learn%2Fanswer&first=1&second=2014&third=2&answer=1:BA,2:C&flag=1");
		// Stored progress of 3 under key 120151 (first 1, 2015, third 1) must show as （3/4） on
		// that chapter.
		app.getSharedPreferences("doprogress", 0).edit().putString("Do", "{\"120151\":3}").commit();
		MainActivity main = mainScreen(0);
		assertEquals(phone, text(main, R.id.textView3));
		assertEquals("历年真题>2014年>2014年卷二", text(main, R.id.textView6));
		assertEquals("50%", text(main, R.id.textView2));
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		// The banner is the first child of ad_view and holds three pages.
		assertEquals(3, banner.getAdapter().getCount());
		View root = main.getWindow().getDecorView();
		assertNotNull(find(root, "历年真题"));
		assertNotNull(find(root, "随堂练习"));
		// Passing 1 opens the first group of the second list, 随堂练习, while mainScreen(0) already
		// opened the first list.
		expand(root, 1);
		assertNotNull(find(root, "2015年卷一（3/4）"));
		assertNotNull(find(root, "第1章 民事法律行为（0/4）"));
		// Only 120151 was stored, so another chapter's key reads 0.
		assertEquals(0, MainActivity.Do.getInt("120112"));
		main.findViewById(R.id.tab_videos).performClick();
		idle();
		List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
		// Switching to the videos tab leaves exactly one fragment attached.
		assertEquals(1, tabs.size());
		assertTrue(tabs.get(0) instanceof VideosFragment);
	}

	@Test
	public void recordIconShowsTheChapterRecordAndAsksAGuestToLogIn() throws Exception {
		MainActivity guest = mainScreen(0);
		assertEquals("未登录", text(guest, R.id.textView3));
		recordIcon(guest.getWindow().getDecorView(), "2015年卷一（0/4）").performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		StubServer.signIn(app);
		// The third answer is empty, so only two answers count in the record.
		server("learn%2Fanswer&first=1&second=2015&third=1&answer=1:C,2:A,3:&flag=1");
		View root = mainScreen(0).getWindow().getDecorView();
		recordIcon(root, "2015年卷一（0/4）").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("做题记录", text(d.findViewById(R.id.textView1)));
		assertTrue(text(d.findViewById(R.id.textView2)).endsWith("做到第2题"));
		assertEquals("答对1题，共答2题", text(d.findViewById(R.id.textView3)));
		// imageButton1 closes the dialog.
		d.findViewById(R.id.imageButton1).performClick();
		assertFalse(d.isShowing());
		// The second list, 随堂练习, whose chapter has no server record.
		root = mainScreen(1).getWindow().getDecorView();
		recordIcon(root, "第1章 民事法律行为（0/4）").performClick();
		assertEquals("暂无记录", text(ShadowDialog.getLatestDialog().findViewById(R.id.textView2)));
	}

	@Test
	public void answeringMarksMovesOnTogglesLettersSwipesAndStars() throws Exception {
		StubServer.signIn(app);
		TkQuestionActivity q = openChapter(0, "2015年卷一（0/4）");
		assertTrue(text(q, R.id.title_datiye).startsWith("1/4（单选）关于民事法律行为"));
		// Index 2 is C; a single-choice answer advances to question 2 at once.
		tap(q, 2);
		assertTrue(text(q, R.id.title_datiye).startsWith("2/4（多选）"));
		tap(q, 2);
		tap(q, 0);
		tap(q, 3);
		// Taps on question 2 were C, A, D, C: the second C removes C again, leaving AD.
		tap(q, 2);
		assertTrue(text(q, R.id.title_datiye).startsWith("2/4（多选）"));
		swipe(q, 300);
		assertTrue(text(q, R.id.title_datiye).startsWith("1/4"));
		swipe(q, -300);
		swipe(q, -300);
		assertTrue(text(q, R.id.title_datiye).startsWith("3/4（不定选）"));
		q.findViewById(R.id.datika).performClick();
		Intent sheet = shadowOf(q).getNextStartedActivity();
		// Answers are kept per question in order; unanswered questions are empty strings.
		assertEquals("[C, AD, , ]", java.util.Arrays.toString(sheet.getStringArrayExtra("answers")));
		q.findViewById(R.id.shoucang).performClick();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		swipe(q, 300);
		assertEquals(R.drawable.wujiaoxing, star(q, R.id.shoucang));
		swipe(q, -300);
		assertEquals(R.drawable.wujiaoxingshixin, star(q, R.id.shoucang));
		JSONObject favs = new JSONObject(server("store%2Finfo&first=1&second=2015&third=1"));
		assertEquals(3, favs.getJSONArray("data").getJSONObject(0).getInt("step"));
	}

	@Test
	public void answerSheetShowsAnsweredCellsOpensAQuestionAndSubmits() throws Exception {
		TkQuestionActivity q = openChapter(0, "2015年卷一（0/4）");
		q.findViewById(R.id.shoucang).performClick();
		assertEquals("操作失败，请先登录", ShadowToast.getTextOfLatestToast());
		StubServer.signIn(app);
		tap(q, 2);
		q.findViewById(R.id.datika).performClick();
		TkQuestionPaperActivity p = next(q, TkQuestionPaperActivity.class);
		GridView grid = (GridView) p.findViewById(R.id.datika_gridview);
		assertEquals("[1, 0, 0, 0]", cells(grid, R.drawable.dayuan_lan));
		// Cell 2 opens question 3.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		TkQuestionActivity q3 = next(p, TkQuestionActivity.class);
		assertTrue(text(q3, R.id.title_datiye).startsWith("3/4（不定选）"));
		p.findViewById(R.id.datijieguo).performClick();
		TkQuestionReportActivity r = next(p, TkQuestionReportActivity.class);
		// Only question 1, answered C, is right: 1 of 4 gives 25%.
		assertEquals("共4题，答对1题，正确率25%", text(r, R.id.datibaogao_desc));
		assertEquals(1, MainActivity.Do.getInt("120151")); // the sheet's 交卷 records progress too
	}

	@Test
	public void submitGradesInAnyLetterOrderAndTheReportShowsCountsCellsAndProgress() throws Exception {
		StubServer.signIn(app);
		TkQuestionActivity q = openChapter(0, "2015年卷一（0/4）");
		tap(q, 2);
		tap(q, 2);
		tap(q, 1);
		swipe(q, -300);
		tap(q, 0);
		q.findViewById(R.id.jiaojuan).performClick();
		TkQuestionReportActivity r = next(q, TkQuestionReportActivity.class);
		assertEquals("2", text(r, R.id.datibaogao_right));
		assertEquals("共4道题", text(r, R.id.datibaogao_total));
		// 2 of 4 right gives 50%.
		assertEquals("共4题，答对2题，正确率50%", text(r, R.id.datibaogao_desc));
		GridView grid = (GridView) r.findViewById(R.id.datika_gridview);
		assertEquals("[1, 1, 0, 0]", cells(grid, R.drawable.dayuan_lan));
		assertEquals("[0, 0, 1, 0]", cells(grid, R.drawable.dayuan_hong));
		// contin restarts the chapter at question 1.
		r.findViewById(R.id.contin).performClick();
		TkQuestionActivity again = next(r, TkQuestionActivity.class);
		assertTrue(text(again, R.id.title_datiye).startsWith("1/4（单选）关于民事法律行为"));
		r.findViewById(R.id.fanhui).performClick();
		MainActivity main = next(r, MainActivity.class);
		assertEquals("历年真题>2015年>2015年卷一", text(main, R.id.textView6));
		// The main screen's rate is 66%: 2 right of the 3 answered, rounded down; the chapter
		// shows （3/4）.
		assertEquals("66%", text(main, R.id.textView2));
		expand(main.getWindow().getDecorView(), 0);
		assertNotNull(find(main.getWindow().getDecorView(), "2015年卷一（3/4）"));
	}

	@Test
	public void explanationShowsBothAnswersAndDescMovesAndStars() throws Exception {
		StubServer.signIn(app);
		TkQuestionActivity q = openChapter(0, "2015年卷一（0/4）");
		q.findViewById(R.id.shoucang).performClick();
		tap(q, 0);
		q.findViewById(R.id.jiaojuan).performClick();
		TkQuestionReportActivity r = next(q, TkQuestionReportActivity.class);
		GridView grid = (GridView) r.findViewById(R.id.datika_gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Peeked before next() pops the started intent, so the explanation's result can later be
		// delivered for this same request.
		Intent open = shadowOf(r).peekNextStartedActivityForResult().intent;
		TkQuestionDescribleActivity d = next(r, TkQuestionDescribleActivity.class);
		assertTrue(text(d, R.id.title_jiexi).startsWith("1/4（单选）关于民事法律行为"));
		assertEquals("你的答案是：A  正确答案是：C", text(d, R.id.answer_jiexi));
		assertTrue(text(d, R.id.desc_jiexi).startsWith("本题考查民事法律行为。正确答案为C。"));
		assertEquals(R.drawable.wujiaoxingshixin, star(d, R.id.shoucang));
		d.findViewById(R.id.store).performClick();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.wujiaoxing, star(d, R.id.shoucang));
		assertEquals(-2, new JSONObject(server("store%2Finfo&first=1&second=2015&third=1")).getInt("result"));
		d.findViewById(R.id.jiexi_down).performClick();
		idle();
		assertTrue(text(d, R.id.title_jiexi).startsWith("2/4（多选）"));
		// Question 2 was not answered, so only the correct answer is shown.
		assertEquals("正确答案是：BC", text(d, R.id.answer_jiexi));
		d.findViewById(R.id.jiexi_up).performClick();
		idle();
		assertTrue(text(d, R.id.title_jiexi).startsWith("1/4"));
		d.findViewById(R.id.fanhui).performClick(); // the report keeps the new mark
		// Robolectric does not deliver results by itself, so the explanation's result code and
		// intent are fed to the report by hand.
		shadowOf(r).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(R.drawable.wujiaoxing, star(next(r, TkQuestionDescribleActivity.class), R.id.shoucang));
	}

	@Test
	public void practiceProgressIsKeptUnderItsOwnKeyForALoggedInUserOnly() throws Exception {
		TkQuestionActivity q = openChapter(1, "第1章 民事法律行为（0/4）");
		tap(q, 0);
		q.findViewById(R.id.jiaojuan).performClick();
		TkQuestionReportActivity r = next(q, TkQuestionReportActivity.class);
		assertEquals(0, MainActivity.Do.getInt("211"));
		r.findViewById(R.id.contin).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("请登陆后继续，否则不记录做题进度", text(login.findViewById(R.id.textView2)));
		login.findViewById(R.id.button2).performClick();
		assertEquals(DengluActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());

		StubServer.signIn(app);
		q = openChapter(1, "第1章 民事法律行为（0/4）");
		tap(q, 0);
		tap(q, 0);
		tap(q, 0); // question 2: A on and off again is not done
		q.findViewById(R.id.jiaojuan).performClick();
		// A fresh main screen reads the saved progress and shows （1/4）.
		MainActivity main = mainScreen(1);
		assertEquals(1, MainActivity.Do.getInt("211"));
		assertNotNull(find(main.getWindow().getDecorView(), "第1章 民事法律行为（1/4）"));
		assertEquals(0, MainActivity.Do.getInt("120151"));
	}

	@Test
	public void chapterListsFilledAfterBuildingOpenATappedChapter() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ZhengTiExpandableListAdapter linian = new ZhengTiExpandableListAdapter(host);
		linian.initData(new JSONObject(server("learn%2Ffirst&first=1")).getJSONObject("second"), new int[5]);
		linian.getChildView(0, 0, false, null, null).findViewById(R.id.child_text).performClick();
		assertEquals("2015年卷一", shadowOf(host).getNextStartedActivity().getStringExtra("title"));
		LianXiExpandableListAdapter suitang = new LianXiExpandableListAdapter(host);
		suitang.initData(new JSONObject(server("learn%2Ffirst&first=2")).getJSONObject("second"), new int[8]);
		suitang.getChildView(0, 0, false, null, null).findViewById(R.id.child_text).performClick();
		assertEquals("第1章 民事法律行为", shadowOf(host).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void aSingleChoiceAfterAnEmptyOptionTakesAnotherLetterAndTheSheetGetsIt() throws Exception {
		// Unquoted keys and single quotes are accepted by org.json's lenient parser.
		JSONObject question = new JSONObject("{step:1,flag:0,title:'T',type:1,options:'x##y'}");
		// Starts the question page from hand-built extras: one stored question at index 1 and a
		// prior answer C; tapping option 0 must give A, which the next screen receives.
		Intent it = chapter(0).putExtra("index", 1).putExtra("answers", new String[] {"C"}).putExtra("steps", new int[] {1})
				.putExtra("count", 1).putExtra("hash", "{\"1\":0}").putExtra("arr", new JSONArray().put(question).toString());
		TkQuestionActivity q = Robolectric.buildActivity(TkQuestionActivity.class, it).setup().get();
		idle();
		tap(q, 0);
		assertEquals("[A]", java.util.Arrays.toString(shadowOf(q).getNextStartedActivity().getStringArrayExtra("answers")));
	}

	@Test
	public void aChapterWithNoQuestionsOrNoServerSaysSoAndItsButtonsDoNotCrash() throws Exception {
		TkQuestionActivity q = Robolectric.buildActivity(TkQuestionActivity.class, chapter(9)).setup().get();
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.jiaojuan).performClick();
		assertNull(shadowOf(q).getNextStartedActivity());
		stop();
		try {
			q = Robolectric.buildActivity(TkQuestionActivity.class, chapter(0)).setup().get();
		} finally {
			// Restarts the server even if building fails, so later tests have one.
			start();
		}
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.datika).performClick();
		next(q, TkQuestionPaperActivity.class);
	}

	@Test
	public void mainScreenComesBackAfterRecreateOnEitherTab() throws Exception {
		String phone = StubServer.signIn(app);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.recreate();
		idle();
		assertEquals(phone, text(main.get(), R.id.textView3));
		main.get().findViewById(R.id.tab_myself).performClick();
		idle();
		main.recreate();
		idle();
		assertNotNull(find(main.get().getWindow().getDecorView(), "我的收藏"));
	}

	@Test
	public void questionPageAndReportComeBackAfterRecreate() throws Exception {
		StubServer.signIn(app);
		ActivityController<TkQuestionActivity> qc = Robolectric.buildActivity(TkQuestionActivity.class, chapter(0)).setup();
		qc.recreate();
		idle();
		TkQuestionActivity q = qc.get();
		assertTrue(text(q, R.id.title_datiye).startsWith("1/4（单选）"));
		tap(q, 2);
		swipe(q, -300);
		assertTrue(text(q, R.id.title_datiye).startsWith("3/4（不定选）"));
		q.findViewById(R.id.datika).performClick();
		ActivityController<TkQuestionPaperActivity> pc = Robolectric.buildActivity(TkQuestionPaperActivity.class,
				shadowOf(q).getNextStartedActivity()).setup();
		pc.recreate();
		idle();
		// All four questions still have sheet cells after recreating.
		assertEquals(4, ((GridView) pc.get().findViewById(R.id.datika_gridview)).getAdapter().getCount());
		q.findViewById(R.id.jiaojuan).performClick();
		ActivityController<TkQuestionReportActivity> rc = Robolectric.buildActivity(TkQuestionReportActivity.class,
				shadowOf(q).getNextStartedActivity()).setup();
		rc.recreate();
		idle();
		assertEquals("[1, 0, 0, 0]", cells((GridView) rc.get().findViewById(R.id.datika_gridview), R.drawable.dayuan_lan));
		GridView grid = (GridView) rc.get().findViewById(R.id.datika_gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ActivityController<TkQuestionDescribleActivity> dc = Robolectric.buildActivity(TkQuestionDescribleActivity.class,
				shadowOf(rc.get()).getNextStartedActivity()).setup();
		dc.recreate();
		idle();
		assertTrue(text(dc.get(), R.id.title_jiexi).startsWith("1/4"));
	}

	/** The intent the chapter list sends for chapter third (0-based) of 2015. */
	private Intent chapter(int third) {
		return new Intent(app, TkQuestionActivity.class).putExtra("first", 1).putExtra("second", 0).putExtra("third", third)
				.putExtra("title", "2015年卷");
	}

	/** The activity the given one started last, built and shown. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Pops the started intent, so each can be taken only once; the class check fails at once
		// if another screen was started.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, it).setup().get();
		idle();
		return a;
	}

	/** Per answer-sheet cell, 1 where it shows the given circle. */
	private static String cells(GridView grid, int circle) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < grid.getChildCount(); i++)
			out.add(star(grid.getChildAt(i), R.id.datika_child_image) == circle ? 1 : 0);
		return out.toString();
	}

	private static int star(Activity a, int id) {
		return star(a.getWindow().getDecorView(), id);
	}

	private static int star(View v, int id) {
		// getCreatedFromResId gives the drawable resource the view was given, which tells the
		// filled star from the hollow one.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private String server(String route) {
		// Sends the request with the stored session id so server state is set or read as the
		// signed-in user.
		return new RdHttpGet("http://appserver.example:8080/webServer/web/index.php?r=" + route,
				GetSessionId.getSessionId(app)).getResult();
	}

	/** A new main screen with group 0 of the given chapter list (0 历年真题, 1 随堂练习) opened. */
	private static MainActivity mainScreen(int list) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idles so posted list loading finishes before a group is expanded.
		idle();
		expand(main.getWindow().getDecorView(), list);
		return main;
	}

	/** Opens a chapter from the main screen's list, as the user taps it. */
	private static TkQuestionActivity openChapter(int list, String chapter) {
		MainActivity main = mainScreen(list);
		// Clicking the chapter text starts the question activity; its intent is then built into a
		// real one.
		find(main.getWindow().getDecorView(), chapter).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		TkQuestionActivity q = Robolectric.buildActivity(TkQuestionActivity.class, it).setup().get();
		idle();
		return q;
	}

	private static View recordIcon(View root, String chapter) {
		// The record icon is imageView1 in the same row as the chapter label.
		return ((View) find(root, chapter).getParent()).findViewById(R.id.imageView1);
	}

	/** Taps option i (0 = A) on the current question page. */
	private static void tap(Activity q, int i) {
		AbsListView lv = (AbsListView) q.findViewById(R.id.listview_datiye);
		// Clicks position i of the options list, with i also as the row id.
		lv.performItemClick(lv.getChildAt(i), i, i);
		idle();
	}

	/** A horizontal fling over the page: dx > 0 goes back, dx < 0 goes on. */
	private static void swipe(Activity a, int dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x 200, a move halfway and an up at 200 + dx, 10 ms apart. Example: dx -300 ends
		// at x -100, a left fling.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
		idle();
	}

	private static void expand(View root, int list) {
		// Lists are counted in view-tree order, so 0 is 历年真题 and 1 is 随堂练习; the click on the first
		// child expands group 0.
		ExpandableListView l = lists(root).get(list);
		l.performItemClick(l.getChildAt(0), 0, 0);
		idle();
	}

	private static List<ExpandableListView> lists(View v) {
		List<ExpandableListView> out = new ArrayList<ExpandableListView>();
		// Does not descend into an ExpandableListView, so lists nested inside one are not
		// collected.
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
		// An exact match, so a chapter label must include its （n/m） progress suffix.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}
}

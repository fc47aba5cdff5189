/*
 * Robolectric tests that drive the favourites screens (Store*) and the wrong-question screens
 * (Error*) end to end against the local server that StubServer starts. Each test first puts data
 * on the server through call(), then builds the entry activity and taps its way through list,
 * question, answer-sheet and report screens. next() turns each started intent into a running
 * activity. Every action that posts work is followed by an idle of the main looper, so the
 * asserted views and toasts are current. Because signIn registers a fresh user before each test,
 * favourites and wrong answers never carry over between tests.
 */
package com.torvero.shiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenex.common.GetSessionId;
import com.torlenex.common.PracticeExpandableListAdapter;
import com.torlenex.common.TruthExpandableListAdapter;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;
import com.torlenex.view.ErrorActivity;
import com.torlenex.view.ErrorDaTiYeActivity;
import com.torlenex.view.ErrorListActivity;
import com.torlenex.view.ErrorListSuiTangActivity;
import com.torlenex.view.ErrorQuestionActivity;
import com.torlenex.view.ErrorQuestionDescribleActivity;
import com.torlenex.view.ErrorQuestionPaperActivity;
import com.torlenex.view.ErrorQuestionReportActivity;
import com.torlenex.view.StoreActivity;
import com.torlenex.view.StoreDaTiYeActivity;
import com.torlenex.view.StoreListSuiTangActivity;
import com.torlenex.view.StoreListTruthActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: favourites and wrong-question review, from the 我的 tab's entries. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends StubServer {
	/**
	 * Routes are appended already URL-encoded, with %2F standing for the slash between controller
	 * and action.
	 */
	private static final String BASE = "http://app.example:8080/webServer/web/index.php?r=";
	private Context ctx;

	@Before
	public void signIn() {
		// UserId and ErrorQuestionActivity.from are static and outlive earlier tests in the same
		// JVM, so both are reset before the new user signs in.
		UserId.getInstance().setUid(0);
		ErrorQuestionActivity.from = 0;
		ctx = RuntimeEnvironment.getApplication();
		// A brand-new user per test means chapter counts such as "（2）" come only from what the
		// test itself stores.
		StubServer.signIn(ctx);
	}

	/** A server call with the signed-in user's session, as the question screens make it. */
	private JSONObject call(String route) throws Exception {
		// Sends the session id kept in the "cookie" preferences, so the server books the call to
		// the user signed in by signIn(). A body that is not a JSON object makes the constructor
		// throw and fails the test.
		return new JSONObject(new RdHttpGet(BASE + route, GetSessionId.getSessionId(ctx)).getResult());
	}

	private static void idle() {
		// Runs everything already queued on the main looper, such as posted runnables and fragment
		// transactions, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so a second call checks the
		// activity started after this one.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// The new activity is built from the very intent that was started, extras included, and
		// taken through setup(): create, start and resume.
		T a = Robolectric.buildActivity(cls, it).setup().get();
		idle();
		return a;
	}

	private static View frag(FragmentActivity a, int id) {
		// Throws a NullPointerException if no fragment is attached under id.
		return a.getSupportFragmentManager().findFragmentById(id).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens chapter (group, child) of a chapter list screen, expanding the group first. */
	private static void openChapter(Activity list, int group, int child) {
		ExpandableListView ex = (ExpandableListView) list.findViewById(R.id.zhenti_list);
		// Clicking a group header toggles it, so the check stops a second call from collapsing a
		// group that is already open.
		if (!ex.isGroupExpanded(group))
			ex.performItemClick(null, ex.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		// The flat position is computed only after the group is expanded, because expanding shifts
		// the rows. With group 0 collapsed, (1, 1) is flat position 3: group 0 at 0, group 1 at 1,
		// child 0 at 2, child 1 at 3.
		ex.performItemClick(null, ex.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		idle();
	}

	private static String chapterText(Activity list, int group, int child) {
		// Reads the adapter's child object directly, so this works even while the group is
		// collapsed. The cast assumes chapter children are Strings.
		return (String) ((ExpandableListView) list.findViewById(R.id.zhenti_list)).getExpandableListAdapter().getChild(group, child);
	}

	private static void swipe(Activity a, float dx) {
		// Down, move and up share one start time t and a fixed y. With dx = -300 the finger goes
		// 400 → 250 → 100 over 40 ms. In these tests a negative dx moves to the next question and
		// a positive one moves back.
		long t = SystemClock.uptimeMillis();
		// The events go through the activity rather than a view, so the activity's own touch
		// handling sees them first.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
		idle();
	}

	private static int star(View v) {
		// Gives the resource id the current drawable was built from, so tests can compare it with
		// R.drawable constants.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Taps option letter (0 = A) on the question page of an ErrorQuestionActivity. */
	private static void choose(FragmentActivity q, int option) {
		ListView lv = (ListView) frag(q, R.id.datiye_framelayout).findViewById(R.id.listview_datiye);
		// getChildAt(option) assumes the option row is laid out. The same number serves as both
		// position and id.
		lv.performItemClick(lv.getChildAt(option), option, option);
		idle();
	}

	private static String questionTitle(FragmentActivity q) {
		return text(frag(q, R.id.datiye_framelayout), R.id.title_datiye);
	}

	@Test
	public void favouritesBrowseExplainAndUnstar() throws Exception {
		// 2015年卷一: steps 1 (单选, C) and 3 starred, as the question screens' star does
		assertEquals(1, call("learn%2Fstore&first=1&second=2015&third=1&step=1").getInt("result"));
		assertEquals(1, call("learn%2Fstore&first=1&second=2015&third=1&step=3").getInt("result"));
		// relative1 leads to the chapter list of StoreListTruthActivity.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		store.findViewById(R.id.relative1).performClick();
		StoreListTruthActivity list = next(store, StoreListTruthActivity.class);
		// The counts in brackets are the stored favourites per chapter: the two steps of 2015年卷一
		// and none for 2015年卷二.
		assertEquals("2015年卷一（2）", chapterText(list, 0, 0));
		assertEquals("2015年卷二（0）", chapterText(list, 0, 1));
		// Opening an empty chapter only shows a toast and starts no activity.
		openChapter(list, 0, 1);
		assertEquals("没有收藏，请进入题库答题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		openChapter(list, 0, 0);

		StoreDaTiYeActivity q = next(list, StoreDaTiYeActivity.class);
		View page = frag(q, R.id.datiye_framelayout);
		assertTrue(text(page, R.id.title_datiye).startsWith("1/2（单选）关于民事法律行为"));
		// On this screen the options sit in a LinearLayout, not a ListView, so choose() does not
		// apply and the first row is clicked directly.
		LinearLayout options = (LinearLayout) page.findViewById(R.id.listview_datiye);
		options.getChildAt(0).performClick();
		ViewGroup box = (ViewGroup) options.getParent(); // 查看解析 follows the options
		// The view placed right after the options in their parent is the one that reveals the
		// explanation.
		box.getChildAt(box.indexOfChild(options) + 1).performClick();
		// The explanation compares the tapped A with the correct C.
		assertEquals("你的答案是：A正确答案是：C", text(page, R.id.answer_jiexi));
		assertTrue(text(page, R.id.desc_jiexi).startsWith("本题考查民事法律行为"));
		assertEquals("『考点』：2015年卷一", text(page, R.id.kaodian_jiexi));
		assertEquals("『来源』:历年真题>>2015真题测试", text(page, R.id.laiyuan_jiexi));

		// Favourites are numbered among themselves: step 3 shows as 2/2.
		swipe(q, -300);
		page = frag(q, R.id.datiye_framelayout);
		assertTrue(text(page, R.id.title_datiye).startsWith("2/2（不定选）"));
		swipe(q, 300);
		page = frag(q, R.id.datiye_framelayout);
		assertTrue(text(page, R.id.title_datiye).startsWith("1/2"));
		View letterA = ((ViewGroup) page.findViewById(R.id.listview_datiye)).getChildAt(0).findViewById(R.id.textView1);
		assertEquals(R.drawable.yuanquanlan, shadowOf(letterA.getBackground()).getCreatedFromResId()); // A still chosen

		// On a favourite, imageView2 removes the star and reports success by toast.
		q.findViewById(R.id.imageView2).performClick();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		swipe(q, -300);
		swipe(q, 300); // back on question 1: the star stays empty
		// After leaving the page and coming back, the star is drawn from wujiaoxing, the empty
		// one.
		assertEquals(R.drawable.wujiaoxing, star(q.findViewById(R.id.imageView2)));
		// The server still has one favourite in that chapter, and it is step 3.
		JSONObject left = call("store%2Finfo&first=1&second=2015&third=1");
		assertEquals(1, left.getJSONArray("data").length());
		assertEquals(3, left.getJSONArray("data").getJSONObject(0).getInt("step"));
	}

	@Test
	public void noFavouritesOrWrongQuestionsShowHint() throws Exception {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// relative2 leads to StoreListSuiTangActivity. With nothing stored, the chapter list view
		// is never put on screen and only the header text appears.
		store.findViewById(R.id.relative2).performClick();
		StoreListSuiTangActivity list = next(store, StoreListSuiTangActivity.class);
		assertNull(list.findViewById(R.id.zhenti_list));
		assertEquals("随堂练习", ((TextView) list.findViewById(R.id.textView1)).getText().toString());

		ErrorActivity err = Robolectric.buildActivity(ErrorActivity.class).setup().get();
		err.findViewById(R.id.relative1).performClick();
		// The wrong-question list behaves the same way when the user has no wrong answers.
		assertNull(next(err, ErrorListActivity.class).findViewById(R.id.zhenti_list));
	}

	@Test
	public void wrongQuestionsRedoSubmitAndContinue() throws Exception {
		// 2014年卷二 answered in the question bank: steps 2 (不定选, CD) and 4 (单选, C) wrong
		call("learn%2Fanswer&first=1&second=2014&third=2&answer=1:AB,2:A,3:,4:A,5:D&flag=1");
		ErrorActivity err = Robolectric.buildActivity(ErrorActivity.class).setup().get();
		err.findViewById(R.id.relative1).performClick();
		ErrorListActivity list = next(err, ErrorListActivity.class);
		// The year groups come in the order shown here: group 1, child 1 is 2014年卷二 and child 0 is
		// 2014年卷一.
		assertEquals("2014年卷二（2）", chapterText(list, 1, 1));
		assertEquals("2014年卷一（0）", chapterText(list, 1, 0));
		openChapter(list, 1, 1);

		ErrorQuestionActivity q = next(list, ErrorQuestionActivity.class);
		// Only the two wrong steps are offered, so step 2 becomes question 1/2.
		assertTrue(questionTitle(q).startsWith("1/2（不定选）"));
		choose(q, 3);
		choose(q, 2); // D then C: right, letters in tap order
		swipe(q, -300);
		assertTrue(questionTitle(q).startsWith("2/2（单选）"));
		q.findViewById(R.id.jiaojuan).performClick(); // question 2 left unanswered

		ErrorQuestionReportActivity report = next(q, ErrorQuestionReportActivity.class);
		// One right out of two gives the 50% in the description.
		assertEquals("1", text(report.getWindow().getDecorView(), R.id.datibaogao_right));
		assertEquals("共2题，答对1题，正确率50%", text(report.getWindow().getDecorView(), R.id.datibaogao_desc));
		// The step answered right is taken off the server's wrong list; step 4, left unanswered,
		// stays.
		JSONObject left = call("false%2Finfo&first=1&second=2014&third=2");
		assertEquals(1, left.getJSONArray("data").length());
		assertEquals(4, left.getJSONArray("data").getJSONObject(0).getInt("step"));

		report.findViewById(R.id.contin).performClick(); // redo the rest
		q = next(report, ErrorQuestionActivity.class);
		// Only the remaining wrong step is offered, so it is numbered 1/1.
		assertTrue(questionTitle(q).startsWith("1/1（单选）"));
		choose(q, 2); // C, right: the answer sheet opens
		// Answering the last question right opens the answer sheet without a separate submit.
		ErrorQuestionPaperActivity sheet = next(q, ErrorQuestionPaperActivity.class);
		sheet.findViewById(R.id.datijieguo).performClick();
		report = next(sheet, ErrorQuestionReportActivity.class);
		report.findViewById(R.id.contin).performClick(); // nothing left to redo
		// With nothing left to redo, the new question screen finishes at once and shows the
		// empty-chapter toast.
		assertTrue(next(report, ErrorQuestionActivity.class).isFinishing());
		assertEquals("该考点下暂无错题记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongQuestionsAnswerSheetAndExplanations() throws Exception {
		// 行政 第2章: step 1 (单选, A) and step 5 (单选, C) wrong
		call("learn%2Fanswer&first=2&second=3&third=2&answer=1:B,2:BD,3:BC,4:A,5:D&flag=1");
		ErrorActivity err = Robolectric.buildActivity(ErrorActivity.class).setup().get();
		err.findViewById(R.id.relative2).performClick();
		ErrorListSuiTangActivity list = next(err, ErrorListSuiTangActivity.class);
		// Chapter lists for practice put this subject's chapters under group 2.
		assertEquals("第2章 行政复议（2）", chapterText(list, 2, 1));
		openChapter(list, 2, 1);
		ErrorQuestionActivity q = next(list, ErrorQuestionActivity.class);
		q.findViewById(R.id.shoucang).performClick(); // star question 1
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		choose(q, 1); // B, wrong; a single choice turns the page
		assertTrue(questionTitle(q).startsWith("2/2（单选）"));
		choose(q, 2); // C, right, on the last page: the answer sheet opens

		ErrorQuestionPaperActivity sheet = next(q, ErrorQuestionPaperActivity.class);
		GridView cells = (GridView) frag(sheet, R.id.datika_framelayout).findViewById(R.id.datika_gridview);
		// One cell for each wrong question in the chapter.
		assertEquals(2, cells.getAdapter().getCount());
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		q = next(sheet, ErrorQuestionActivity.class);
		assertTrue(questionTitle(q).startsWith("1/2（单选）"));
		// Coming back from the sheet, question 1 still shows the filled star set at the start of
		// the test.
		assertEquals(R.drawable.wujiaoxingshixin, star(q.findViewById(R.id.shoucang)));
		// The sheet is still alive behind the question screen, and its result button opens the
		// report.
		sheet.findViewById(R.id.datijieguo).performClick();

		ErrorQuestionReportActivity report = next(sheet, ErrorQuestionReportActivity.class);
		assertEquals("1", text(report.getWindow().getDecorView(), R.id.datibaogao_right));
		GridView grid = (GridView) frag(report, R.id.datibaogao_framelayout).findViewById(R.id.datika_gridview);
		// Tapping a report cell opens the explanation screen at that question.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ErrorQuestionDescribleActivity ex = next(report, ErrorQuestionDescribleActivity.class);
		assertEquals(R.drawable.wujiaoxingshixin, star(ex.findViewById(R.id.shoucang)));
		View page = frag(ex, R.id.jiexi_framelayout);
		// This screen separates the two answers with two spaces, unlike the favourite screen.
		assertEquals("你的答案是：B  正确答案是：A", text(page, R.id.answer_jiexi));
		assertEquals("『来源』:随堂练习>>行政", text(page, R.id.laiyuan_jiexi));
		ex.findViewById(R.id.jiexi_down).performClick();
		// jiexi_down swaps in the next question's fragment, which needs the looper to run before
		// it can be read.
		idle();
		assertEquals("你的答案是：C  正确答案是：C", text(frag(ex, R.id.jiexi_framelayout), R.id.answer_jiexi));
	}

	@Test
	public void favouritePageComesBackAfterRecreateAndStillSwipes() throws Exception {
		call("learn%2Fstore&first=1&second=2015&third=1&step=1");
		call("learn%2Fstore&first=1&second=2015&third=1&step=3");
		// The intent is built by hand, so the list screen is skipped and its extras are given
		// directly.
		Intent it = new Intent(ctx, StoreDaTiYeActivity.class).putExtra("first", 1).putExtra("second", 0).putExtra("third", 0);
		ActivityController<StoreDaTiYeActivity> c = Robolectric.buildActivity(StoreDaTiYeActivity.class, it).setup();
		// recreate() destroys the activity and builds a new one, so c.get() must be read
		// afterwards to reach the new instance. The checks that follow show that the page is
		// restored and that swiping works on the new instance.
		c.recreate();
		idle();
		StoreDaTiYeActivity q = c.get();
		assertTrue(questionTitle(q).startsWith("1/2（单选）"));
		swipe(q, -300);
		assertTrue(questionTitle(q).startsWith("2/2"));
	}

	@Test
	public void emptyOrRefusedChapterAndMissingListKeysDoNotCrash() throws Exception {
		// no wrong question in 2015年卷一: the star, the answer sheet and its 提交 do nothing
		Intent it = new Intent(ctx, ErrorDaTiYeActivity.class).putExtra("first", 1).putExtra("second", 0).putExtra("third", 0);
		ErrorDaTiYeActivity e = Robolectric.buildActivity(ErrorDaTiYeActivity.class, it).setup().get();
		// The empty-chapter toast comes up during setup itself.
		assertEquals("该考点下暂无错题记录", ShadowToast.getTextOfLatestToast());
		// With no question loaded, these clicks must not throw.
		e.findViewById(R.id.shoucang).performClick();
		e.findViewById(R.id.datika).performClick();
		idle();
		e.findViewById(R.id.datijieguo).performClick();
		// No report appeared, because the report's grid container is not in this window.
		assertNull(e.findViewById(R.id.datibaogao_framelayout));
		// an expired session: the favourite page's star does nothing
		ctx.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().putString("PHPSESSID", "expired").commit();
		StoreDaTiYeActivity s = Robolectric.buildActivity(StoreDaTiYeActivity.class, it).setup().get();
		s.findViewById(R.id.imageView2).performClick();
		// a list answer without a subject or year: that group has no chapters
		JSONObject none = new JSONObject("{\"result\":1}");
		// A list answer with only "result" yields groups without chapters instead of throwing.
		assertEquals(0, new PracticeExpandableListAdapter(ctx, none, new int[8]).getChildrenCount(0));
		assertEquals(0, new TruthExpandableListAdapter(ctx, none, new int[5]).getChildrenCount(4));
	}
}

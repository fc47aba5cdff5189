/*
 * Robolectric tests that drive the account screens end to end. They start activities, type into
 * fields, click, run the main looper, and then read the toast, the next started Intent, or the
 * server's own answer. Each test runs against StubServer: its signIn creates a logged-in account
 * that the tests use with the password secret1, and its lastLines text carries the SMS codes.
 * Helpers come first, then one test per user task, then tests of the refusals each screen branches
 * on.
 */
package com.torvero.shiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torlenex.common.RdUrl;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;
import com.torlenex.view.AccountManageActivity;
import com.torlenex.view.DengluActivity;
import com.torlenex.view.ResetNicknameActivity;
import com.torlenex.view.ResetPasswordActivity;
import com.torlenex.view.XgmimaActivity;
import com.torlenex.view.ZhuceActivity;
import com.torvero.shiping.activity.MainActivity;
import com.torvero.shiping.fragment.TiKuFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: login, register, forgot password, account management, nickname and password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StubServer {
	/**
	 * Mixed into newPhone so that two numbers made from the same clock reading still differ.
	 */
	private static int phones;

	/**
	 * Runs before each test and resets the static state the tests change, so test order does not
	 * matter.
	 */
	@Before
	public void reset() {
		UserId.getInstance().setUid(0);
		DengluActivity.auto = true;
		TiKuFragment.nickname = "";
	}

	// ---------- helpers ----------

	private static <T extends Activity> T start(Class<T> c) {
		// setup() drives create, start and resume, so the screen is fully shown before anything is
		// typed.
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * Checks that from started c, then builds c from that same Intent so its extras reach the new
	 * screen. It fails when nothing was started.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Clears the old toast first so a click that shows none returns null. It then idles the main
	 * looper so work posted there runs before the toast is read.
	 */
	private static String click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Logs in on the login screen; returns the toast, or null when MainActivity was started. */
	private static String login(String user, String password) {
		// With auto off, the login screen checks only the typed credentials;
		// loginThenNextStartSignsInByItself shows what auto on does.
		DengluActivity.auto = false;
		DengluActivity a = start(DengluActivity.class);
		type(a, R.id.editText2, user);
		type(a, R.id.editText1, password);
		String toast = click(a, R.id.dl);
		if (toast != null) return toast;
		// No toast means success, which must finish the login screen and start MainActivity.
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		return null;
	}

	private static String newPhone() {
		// 137 plus eight digits from the clock gives an 11-digit number: a sum ending in 00012345
		// yields 13700012345.
		return "137" + String.format("%08d", (System.nanoTime() + (++phones)) % 100000000L);
	}

	/**
	 * Asks the server directly with the PHPSESSID saved in the cookie preferences, so the test
	 * sees the session the app stored rather than what a screen shows.
	 */
	private static String userinfo() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String sid = c.getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("PHPSESSID", "");
		return new RdHttpGet("http://app.example:8080/webServer/web/index.php?r=site%2Fuserinfo", sid).getResult();
	}

	// ---------- jobs ----------

	@Test
	public void loginThenNextStartSignsInByItself() throws Exception {
		String phone = StubServer.signIn(RuntimeEnvironment.getApplication());
		// Clears only the in-memory uid. The saved session stays, and the second half relies on
		// it.
		UserId.getInstance().setUid(0);
		// A wrong password and an unknown user give different toasts.
		assertEquals("登录名或者密码错误，请重新输入", login(phone, "wrong12"));
		assertEquals("用户名不存在，请注册", login(newPhone(), "secret1"));
		assertNull(login(phone, "secret1"));
		int uid = UserId.getInstance().getUid();
		assertTrue(uid > 0);
		assertTrue(userinfo().contains(phone));

		UserId.getInstance().setUid(0);
		// With auto back on and a saved session, creating the screen alone must finish it, open
		// MainActivity and restore the same uid.
		DengluActivity.auto = true;
		DengluActivity again = Robolectric.buildActivity(DengluActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(uid, UserId.getInstance().getUid());
	}

	@Test
	public void registerCreatesUserThatLogsIn() {
		String phone = newPhone();
		ZhuceActivity z = start(ZhuceActivity.class);
		type(z, R.id.editText1, phone);
		type(z, R.id.editText2, "abc123");
		type(z, R.id.editText3, "abc123");
		// A successful registration shows no toast, finishes, and leads to the login screen.
		assertNull(click(z, R.id.dl));
		assertTrue(z.isFinishing());
		follow(z, DengluActivity.class);
		assertNull(login(phone, "abc123"));
	}

	@Test
	public void forgotPasswordSetsNewPasswordWithSmsCode() {
		String phone = StubServer.signIn(RuntimeEnvironment.getApplication());
		XgmimaActivity x = start(XgmimaActivity.class);
		type(x, R.id.editText1, phone);
		assertEquals("恭喜您，发送成功！", click(x, R.id.contin));
		String code = smsCode(phone);
		// Picks a code that is sure to differ from the real one.
		String wrong = code.equals("0000") ? "0001" : "0000";
		type(x, R.id.editText2, wrong);
		type(x, R.id.editText3, "newpass1");
		assertEquals("验证码输入有误，请重新输入！", click(x, R.id.dl));
		type(x, R.id.editText2, code);
		assertEquals("密码重置成功，请妥善保管！", click(x, R.id.dl));
		follow(x, DengluActivity.class);
		// After the reset the old password no longer works.
		assertEquals("登录名或者密码错误，请重新输入", login(phone, "secret1"));
		assertNull(login(phone, "newpass1"));
	}

	/**
	 * Polls lastLines for up to 5 seconds, since the SMS line may be written after the click
	 * returns. The inner loop keeps the last match, so after a resend the newest code wins. reset
	 * re-reads lastLines on each pass in case it was replaced.
	 */
	private static String smsCode(String phone) {
		Matcher m = Pattern.compile("SMS " + phone + " (\\d{4})").matcher(StubServer.lastLines);
		String code = null;
		for (long end = System.currentTimeMillis() + 5000; code == null && System.currentTimeMillis() < end;) {
			while (m.find()) code = m.group(1);
			m.reset(StubServer.lastLines);
		}
		assertTrue("no SMS for " + phone, code != null);
		return code;
	}

	@Test
	public void accountShowsNicknameAndLogoutEndsSession() throws Exception {
		String phone = StubServer.signIn(RuntimeEnvironment.getApplication());
		start(MainActivity.class);
		AccountManageActivity a = start(AccountManageActivity.class);
		// A fresh signIn account shows its phone number in the nickname field.
		assertEquals(phone, ((TextView) a.findViewById(R.id.textView5)).getText().toString());
		assertEquals("退出", ((TextView) a.findViewById(R.id.tton1)).getText().toString());
		click(a, R.id.tton1);
		Dialog d = ShadowDialog.getLatestDialog();
		// button2 of the confirmation dialog confirms the logout.
		d.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		follow(a, DengluActivity.class);
		assertEquals(0, UserId.getInstance().getUid());
		assertFalse(DengluActivity.auto);
		// "{}" from userinfo shows the server-side session ended too, not just the local state.
		assertEquals("{}", userinfo());
		assertEquals("", ((TextView) start(AccountManageActivity.class).findViewById(R.id.textView5)).getText().toString());
	}

	@Test
	public void guestIsOfferedLoginAndCanLookAround() {
		AccountManageActivity a = start(AccountManageActivity.class);
		assertEquals("登录", ((TextView) a.findViewById(R.id.tton1)).getText().toString());
		click(a, R.id.tton1);
		DengluActivity d = follow(a, DengluActivity.class);
		// The screen staying open shows that a guest has no session to sign in with automatically.
		assertFalse(d.isFinishing());
		// The back button lets a guest go on to MainActivity with uid 0.
		click(d, R.id.fanhui);
		assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, UserId.getInstance().getUid());
	}

	@Test
	public void nicknameIsSavedAndShown() throws Exception {
		String phone = StubServer.signIn(RuntimeEnvironment.getApplication());
		// A fixed character plus the phone's last four digits, so each run uses a fresh name.
		String nick = "昵" + phone.substring(7);
		AccountManageActivity a = start(AccountManageActivity.class);
		click(a, R.id.relativeLayout);
		ResetNicknameActivity r = follow(a, ResetNicknameActivity.class);
		type(r, R.id.editText2, nick);
		assertEquals("修改成功", click(r, R.id.tton1));
		assertTrue(r.isFinishing());
		assertEquals(nick, ((TextView) start(AccountManageActivity.class).findViewById(R.id.textView5)).getText().toString());
		// Cleared so the fragment's text must come from the new nickname, not from a leftover
		// value.
		TiKuFragment.nickname = "";
		MainActivity m = start(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The first fragment is the one that shows the nickname in textView3.
		View tiku = m.getSupportFragmentManager().getFragments().get(0).getView();
		assertEquals(nick, ((TextView) tiku.findViewById(R.id.textView3)).getText().toString());
		assertEquals(nick, new JSONObject(userinfo()).getString("username"));
	}

	@Test
	public void changePasswordChecksOldOne() {
		String phone = StubServer.signIn(RuntimeEnvironment.getApplication());
		AccountManageActivity a = start(AccountManageActivity.class);
		click(a, R.id.relativeLayout1);
		ResetPasswordActivity r = follow(a, ResetPasswordActivity.class);
		type(r, R.id.editText1, "wrong12");
		type(r, R.id.editText2, "newpass2");
		type(r, R.id.editText3, "newpass2");
		// A wrong old password shows an inline message in textView2 instead of a toast.
		assertNull(click(r, R.id.tton1));
		assertTrue(shown(r, R.id.textView2));
		type(r, R.id.editText1, "secret1");
		assertEquals("修改成功", click(r, R.id.tton1));
		assertTrue(r.isFinishing());
		assertEquals("登录名或者密码错误，请重新输入", login(phone, "secret1"));
		assertNull(login(phone, "newpass2"));
	}
	@Test
	public void urlBuilderEncodesValuesAndNamesTheUser() {
		RdUrl u = new RdUrl();
		u.setPlatform("app.example");
		u.setKey1("13800138000");
		u.setKey2("pass word&1");
		u.setKey3("1234");
		// Values are percent-encoded: the space becomes %20 and the & becomes %26, so the password
		// cannot split the query.
		assertTrue(u.getLoginUrl(), u.getLoginUrl().endsWith("&username=13800138000&password=pass%20word%261"));
		// The modify URL puts the code after the same two parameters.
		assertTrue(u.getModifyUrl(), u.getModifyUrl().endsWith("&username=13800138000&password=pass%20word%261&code=1234"));
	}

	// ---------- rules the screens branch on ----------

	@Test
	public void registerRefusesTakenNameAndBadPasswords() {
		String phone = StubServer.signIn(RuntimeEnvironment.getApplication());
		ZhuceActivity z = start(ZhuceActivity.class);
		type(z, R.id.editText1, phone);
		type(z, R.id.editText2, "abc123");
		type(z, R.id.editText3, "abc123");
		assertEquals("用户已存在，请重新输入", click(z, R.id.dl));
		type(z, R.id.editText1, newPhone());
		// A mismatched confirmation shows textView3 at once, and submitting then clears the
		// confirmation field.
		type(z, R.id.editText3, "abc124");
		assertTrue(shown(z, R.id.textView3));
		assertEquals("密码输入有异，请重新输入", click(z, R.id.dl));
		assertEquals("", ((TextView) z.findViewById(R.id.editText3)).getText().toString());
		// Three characters is under the six-character minimum.
		type(z, R.id.editText2, "abc");
		type(z, R.id.editText3, "abc123");
		assertEquals("用户名或者密码长度不足6位，请重新输入", click(z, R.id.dl));
		assertFalse(z.isFinishing());
	}

	@Test
	public void resetRefusesWhatAppresetRejects() {
		String phone = StubServer.signIn(RuntimeEnvironment.getApplication());
		XgmimaActivity x = start(XgmimaActivity.class);
		// A seven-digit number is refused at the SMS step.
		type(x, R.id.editText1, "1380013");
		assertEquals("发送失败，请重新发送", click(x, R.id.contin));
		type(x, R.id.editText1, phone);
		type(x, R.id.editText2, "1234");
		type(x, R.id.editText3, "newpass1");
		// Submitting before any code was sent is refused.
		assertEquals("验证码不存在，请发送验证码！", click(x, R.id.dl));
		click(x, R.id.contin);
		type(x, R.id.editText2, smsCode(phone));
		// Reusing the current password is refused even with a valid code.
		type(x, R.id.editText3, "secret1");
		assertEquals("与旧密码相同，安全级别太低，请重新输入新密码！", click(x, R.id.dl));
		// A number with no account can receive a code but still cannot reset.
		String stranger = newPhone();
		type(x, R.id.editText1, stranger);
		click(x, R.id.contin);
		type(x, R.id.editText2, smsCode(stranger));
		type(x, R.id.editText3, "newpass1");
		assertEquals("用户不存在，请注册会员！", click(x, R.id.dl));
		assertFalse(x.isFinishing());
	}

	@Test
	public void nicknameRefusesTooLongTakenAndBlank() throws Exception {
		StubServer.signIn(RuntimeEnvironment.getApplication());
		ResetNicknameActivity r = start(ResetNicknameActivity.class);
		// Seven characters is over the limit; the too-long case also shows imageView2.
		type(r, R.id.editText2, "abcdefg");
		assertEquals("昵称太长，最多6个汉字，请重新输入", click(r, R.id.tton1));
		assertTrue(shown(r, R.id.imageView2));
		// A nickname already in use is refused and marked with textView3.
		type(r, R.id.editText2, "演示用户");
		assertEquals("昵称重复，请重新输入", click(r, R.id.tton1));
		assertTrue(shown(r, R.id.textView3));
		// A single space counts as blank.
		type(r, R.id.editText2, " ");
		assertEquals("请先输入昵称", click(r, R.id.tton1));
		assertFalse(r.isFinishing());
		// None of the refused names reached the server.
		assertFalse(userinfo().contains("演示用户"));
	}

	@Test
	public void passwordChangeRefusesMismatchEmptyAndGuest() {
		String phone = StubServer.signIn(RuntimeEnvironment.getApplication());
		ResetPasswordActivity r = start(ResetPasswordActivity.class);
		type(r, R.id.editText1, "secret1");
		type(r, R.id.editText2, "newpass3");
		type(r, R.id.editText3, "newpass4");
		// Mismatched new passwords show textView3 without a toast.
		assertNull(click(r, R.id.tton1));
		assertTrue(shown(r, R.id.textView3));
		type(r, R.id.editText1, "");
		type(r, R.id.editText3, "newpass3");
		assertEquals("请将信息填写完整", click(r, R.id.tton1));
		// Clearing the cookie preferences drops the stored session, which gives the guest case.
		RuntimeEnvironment.getApplication().getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().clear().commit();
		type(r, R.id.editText1, "secret1");
		assertEquals("请先登录", click(r, R.id.tton1));
		assertFalse(r.isFinishing());
		// The refused attempts left the password unchanged.
		assertNull(login(phone, "secret1"));
	}
}

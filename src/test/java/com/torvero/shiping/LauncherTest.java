/*
 * Builds the login activity through its full Robolectric lifecycle and checks the screen a user
 * first sees: two text fields, a 登录 button that starts disabled, and the 随便看看, 注册 and 忘记密码 labels
 * with their exact text.
 */
package com.torvero.shiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torlenex.view.DengluActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherShowsLoginFieldsAndButtons() {
		DengluActivity a = Robolectric.buildActivity(DengluActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.editText2) instanceof EditText);
		assertTrue(a.findViewById(R.id.editText1) instanceof EditText);
		Button login = (Button) a.findViewById(R.id.dl);
		assertEquals("登录", login.getText().toString());
		// With both fields still empty on launch, the login button is expected to be disabled.
		assertFalse(login.isEnabled());
		assertEquals("随便看看", ((Button) a.findViewById(R.id.fanhui)).getText().toString());
		assertEquals("注册", ((TextView) a.findViewById(R.id.textView4)).getText().toString());
		assertEquals("忘记密码", ((TextView) a.findViewById(R.id.textView5)).getText().toString());
	}
}

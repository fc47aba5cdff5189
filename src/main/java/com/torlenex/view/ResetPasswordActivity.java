/*
 * Lets a logged-in user change their password through three fields: old, new and confirmation.
 * Edits to the confirmation field drive both the submit button, through checkInput, and the
 * mismatch message in textView2. Pressing the button hides the keyboard and sends the three
 * URL-encoded values with the session id. The server's result code then leads to a toast, one of
 * the two message views, or closing the screen.
 */
package com.torlenex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torlenex.common.GetSessionId;
import com.torlenex.http.RdHttpGet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	private EditText editText1, editText2, editText3;
	private Button button;
	private TextView textView1, textView2;
	private LinearLayout linear1;
	private int flag;
	private ImageButton imageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiugaimima);
		initViews();
	}

	private void initViews() {
		editText1 = (EditText) findViewById(R.id.editText1);
		editText1.requestFocus();
		
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		button = (Button) findViewById(R.id.tton1);
		button.setOnClickListener(this);
		// Disabled until the confirmation watcher sees checkInput pass; this watcher has no path
		// that disables it again.
		button.setEnabled(false);
		textView1 = (TextView) findViewById(R.id.textView2);
		// textView1 and textView2 start hidden and are shown only by the watcher or by server
		// codes -4 and -2.
		textView1.setVisibility(View.INVISIBLE);

		textView2 = (TextView) findViewById(R.id.textView3);
		textView2.setVisibility(View.INVISIBLE);

		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear1.setOnClickListener(this);

		imageButton = (ImageButton) findViewById(R.id.fanhui);
		imageButton.setOnClickListener(this);

		editText3.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String pass = editText2.getText().toString();
				String pass_again = editText3.getText().toString();
				if (checkInput(pass, pass_again)) {
					Drawable drawable = getResources().getDrawable(R.drawable.btn_lan);
					button.setBackground(drawable);
					button.setEnabled(true);
				} 
				if (s.toString().equals(editText2.getText().toString())) {
					textView2.setVisibility(View.INVISIBLE);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals(editText2.getText().toString())) {
					textView2.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * True when either string has at least 6 characters, so pass "abcdef" with an empty
	 * confirmation returns true.
	 */
	public boolean checkInput(String pass, String passAgain) {

		return (pass.length() >= 6 || passAgain.length() >= 6);
	}

	// Encodes a value for use as a URL query parameter
	private static String encodeParam(String value) {
		try {
			// Every Java platform must support UTF-8, so the raw-value fallback is not reached in
			// practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		case R.id.linear1:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏输入法
			imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);

			break;
		case R.id.tton1:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏输入法
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String oldPass = editText1.getText().toString();
			String newPass = editText2.getText().toString();
			String passAgain = editText3.getText().toString();

			if (oldPass == null || passAgain == null || newPass == null) {
				Toast toast = Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				System.out.println("请将信息填写完整");
			} else {
				// Clears earlier messages so only the reply to this request is shown.
				textView1.setVisibility(View.INVISIBLE);
				textView2.setVisibility(View.INVISIBLE);
				String url = "http://appserver.example:8080/webServer/web/index.php?r=site%2Freset&old=" + encodeParam(oldPass)
						+ "&new=" + encodeParam(newPass) + "&again=" + encodeParam(passAgain);
				String sid = GetSessionId.getSessionId(this);
				RdHttpGet get = new RdHttpGet(url, sid);
				String str = "";
				try {
					str = get.getResult();
					// A null or empty body means no server reply and is shown as a network error;
					// a body without a result field shows nothing.
					if (str == null || str.isEmpty()) {
						Toast.makeText(this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
					} else {
						JSONObject ob = new JSONObject(str);
						if (!ob.isNull("result")) {
							int result = ob.getInt("result");
							// -1 incomplete fields, -2 shows textView2, -3 not logged in, -4 shows
							// textView1, 1 success closes the screen; other codes show nothing.
							switch (result) {
							case -1:
								Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
								break;
							case -2:
								textView2.setVisibility(View.VISIBLE);
								break;
							case -3:
								Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
								break;
							case -4:
								textView1.setVisibility(View.VISIBLE);
								break;
							case 1:
								Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
								finish();
								break;
							default:
								break;
							}
						}
					}
				} catch (Exception e) {
					// JSON parse errors and any failure from the request end here and are only
					// printed, with no message to the user.
					System.out.println(e.toString());
				}
			}

		break;
		default:
			break;
		}
	}
}

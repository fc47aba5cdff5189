/*
 * Lets the user change their nickname. A watcher on the second text field enables the submit
 * button only for a new nickname of 1 to 18 bytes. Pressing the button sends the encoded nickname
 * with the session id and maps the server's result code to a message or the error icon. On success
 * it stores the name in TiKuFragment.nickname, which also fills the first field with the current
 * name.
 */
package com.torlenex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.TiKuFragment;
import com.torlenex.common.GetSessionId;
import com.torlenex.http.RdHttpGet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetNicknameActivity extends Activity {
	private EditText editText1, editText2;
	private Button button;
	/**
	 * Base request; the nickname value is appended URL-encoded at click time.
	 */
	private String url = "http://appserver.example:8080/webServer/web/index.php?r=site%2Fnickname&nickname=";
	private ImageView imageView1;
	private LinearLayout linear1;
	private ImageButton fanhui;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_xiugai_nicheng);
		initView();
		// Starts disabled; only the text watcher on editText2 turns it on.
		button.setEnabled(false);

	}

	// Encodes a value for use as a URL query parameter
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to the raw value is not
			// reached in practice.
			return value;
		}
	}

	private void initView() {
		imageView1 = (ImageView) findViewById(R.id.imageView2);
		imageView1.setVisibility(View.GONE);

		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏输入法
				imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		fanhui = (ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResetNicknameActivity.this.finish();
			}
		});

		button = (Button) findViewById(R.id.tton1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String requestUrl = url + encodeParam(editText2.getText().toString());
				String sid = GetSessionId.getSessionId(ResetNicknameActivity.this);

				RdHttpGet get = new RdHttpGet(requestUrl, sid);
				String result = get.getResult();
				// A null or empty body is shown as a network error, and a missing or null result
				// field as a server error.
				if (result == null || result.isEmpty()) {
					Toast.makeText(ResetNicknameActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.isNull("result")) {
							Toast.makeText(ResetNicknameActivity.this, "服务器错误，请向管理员反应", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Codes: -1 not logged in, -2 empty nickname, -3 longer than six
							// Chinese characters, -4 already taken (also reveals textView), 1
							// success; any other code only shows the error icon below.
							int rslt = obj.getInt("result");
							switch (rslt) {
							case -1:
								Toast.makeText(ResetNicknameActivity.this, "请先登陆", Toast.LENGTH_SHORT).show();
								break;
							case -2:
								Toast.makeText(ResetNicknameActivity.this, "请先输入昵称", Toast.LENGTH_SHORT).show();
								break;
							case -3:
								Toast.makeText(ResetNicknameActivity.this, "昵称太长，最多6个汉字，请重新输入", Toast.LENGTH_SHORT).show();
								break;
							case -4:
								Toast.makeText(ResetNicknameActivity.this, "昵称重复，请重新输入", Toast.LENGTH_SHORT).show();
								textView.setVisibility(View.VISIBLE);
								break;
							case 1:
								InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏输入法
								imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
								// Stores the new name where editText1 is filled from, so reopening
								// this screen shows the update.
								TiKuFragment.nickname = editText2.getText().toString();
								Toast.makeText(ResetNicknameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								try {
									Thread.sleep(1000);
									ResetNicknameActivity.this.finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
							// Every code other than 1, including unlisted ones, shows the error
							// icon.
							if (rslt != 1) {
								Drawable draw = getResources().getDrawable(R.drawable.xiugainicheng_cuo);
								imageView1.setImageDrawable(draw);
								imageView1.setVisibility(View.VISIBLE);
							} else {
								imageView1.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		editText1 = (EditText) findViewById(R.id.editText1);
		// Shows the current nickname; editText2 holds the replacement that is sent.
		editText1.setText(TiKuFragment.nickname);
		editText2 = (EditText) findViewById(R.id.editText2);

		editText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String nick_old = editText1.getText().toString();
				String nick_new = editText2.getText().toString();
				// Any edit hides the duplicate-name message raised by code -4.
				textView.setVisibility(View.INVISIBLE);

				// Length is counted in bytes of the platform default charset, which is UTF-8 on
				// Android. Six Chinese characters take 18 bytes and pass, while seven take 21 and
				// disable the button; two ASCII letters take 2 bytes.
				if (nick_new.getBytes().length >= 1 && nick_new.getBytes().length <= 18) {
					Drawable drawable = getResources().getDrawable(R.drawable.btn_lan);
					button.setBackgroundDrawable(drawable);
					button.setEnabled(true);
				} else {
					// Reached with more than 18 bytes or none; the error icon is cleared only when
					// the field is empty.
					if (nick_new.getBytes().length <= 18) {
						imageView1.setVisibility(View.GONE);
					}
					Drawable drawable = getResources().getDrawable(R.drawable.btn_hui);
					button.setBackgroundDrawable(drawable);
					button.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Assigned after the watcher is registered; the watcher uses it only on later edits, by
		// which time this has run.
		textView=(TextView)findViewById(R.id.textView3);
		textView.setVisibility(View.INVISIBLE);
	}

}

/*
 * Drives a password-reset screen with three fields: a phone number, a verification code and a new
 * password. Edits to the password field check all three lengths. Once they pass, the reset button
 * (which starts disabled) is restyled and enabled. One button asks the server to send a code for
 * the number. The reset button sends number, password and code with a session id from
 * GetSessionId, and each reply's integer "result" picks a toast. A successful reset opens
 * DengluActivity and finishes this screen.
 */
package com.torlenex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torlenex.common.GetSessionId;
import com.torlenex.http.RdHttpGet;

import org.json.JSONException;
import org.json.JSONObject;

public class XgmimaActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhaohuimima);
		initView();
		// The policy flags disk and network access on the calling thread but only logs each
		// violation, so the requests made from the click handlers below are reported rather than
		// stopping the app.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()
        .penaltyLog()
        .build());
		Button fanhui =(Button)findViewById(R.id.fanhui);
		Button contin =(Button)findViewById(R.id.contin);
		final Button chongzhi =(Button)findViewById(R.id.dl);
		// Stays disabled until the edt3 watcher below sees valid lengths; nothing shown disables
		// it again.
		chongzhi.setEnabled(false);
		final EditText edt1=(EditText)findViewById(R.id.editText1);
		final EditText edt2=(EditText)findViewById(R.id.editText2);
		final EditText edt3=(EditText)findViewById(R.id.editText3);
			
///////编辑框监听器
		
		
		edt3.addTextChangedListener(new TextWatcher() {
			
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs only on edits to edt3 (s is its text), so number and code must be typed first:
			// an 11-character number, a 4-digit code and the sixth password character together
			// enable the button.
			if(edt1.getText().toString().length()==11&&edt2.getText().toString().length()>=4&&s.toString().length()>=6){
				Drawable drawable= getResources().getDrawable(R.drawable.btn_lan);
				chongzhi.setBackground(drawable);
			chongzhi.setEnabled(true);
			}
			 
	         
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			 
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			 
			}
	    });	
		
		
	
		
		
///////返回登录按钮
		fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			startActivity(new Intent(XgmimaActivity.this,DengluActivity.class));
			}
		});	
		
		
		////获取验证码
		contin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username=edt1.getText().toString();
				// Uri.encode escapes the typed number so characters such as & or spaces cannot add
				// or split query parameters; %2F is an escaped slash in the r value.
				String str="http://appserver.example:8080/webServer/web/index.php?r=site%2Fphone_code&phone="+Uri.encode(username);
				  RdHttpGet get=new RdHttpGet(str);
				String result=get.getResult();
				// A null or empty reply is treated as a network error; a reply without a usable
				// result shows nothing.
				if(null!=result&&!result.isEmpty()){
					int num;
					JSONObject ob;
					try {
						ob = new JSONObject(result);
						// isNull is true for a missing key and for JSON null, so getInt is skipped
						// for both; a value that is not a number makes getInt throw JSONException,
						// which is caught below.
						if(!ob.isNull("result")){
							num=ob.getInt("result");
							switch (num) {
							case 1:
								  Toast.makeText(XgmimaActivity.this,"恭喜您，发送成功！", Toast.LENGTH_SHORT).show();
								break;
							case 0:
								Toast.makeText(XgmimaActivity.this,"发送失败，请重新发送", Toast.LENGTH_SHORT).show();
								break;

							default:
								break;
							}
						}
					} catch (JSONException e) {
						// Parse failures are only printed, so the user sees no toast in that case.
						e.printStackTrace();
					}
				}else{
					Toast.makeText(XgmimaActivity.this,"网络错误，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		
		
		
		///////重置密码按钮
		
		
		chongzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			String username=edt1.getText().toString();
			String code=edt2.getText().toString();
			String password=edt3.getText().toString();
			String url="http://appserver.example:8080/webServer/web/index.php?r=site%2Fappreset&username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&code="+Uri.encode(code);
			// Only the reset request carries the session id; the code request above is sent
			// without it.
			String sid=GetSessionId.getSessionId(XgmimaActivity.this);
			RdHttpGet get=new RdHttpGet(url,sid);
			String result=get.getResult();
			if(null!=result&&!result.isEmpty()){
				int num;
				JSONObject ob;
				try {
					ob = new JSONObject(result);
					if(!ob.isNull("result")){
						num=ob.getInt("result");
						// 1 means success; each code from -1 to -7 selects its own error toast,
						// and any other value shows nothing.
						switch (num) {
						case 1:
							  Toast.makeText(XgmimaActivity.this,"密码重置成功，请妥善保管！", Toast.LENGTH_SHORT).show();
							  startActivity(new Intent(XgmimaActivity.this,DengluActivity.class));
							  // Finishing after opening DengluActivity keeps the back key from
							  // returning to this form.
							  XgmimaActivity.this.finish();
							break;
						case -1:
							Toast.makeText(XgmimaActivity.this,"密码长度不足，请重新输入！", Toast.LENGTH_SHORT).show();
							break;
						case -2:
							Toast.makeText(XgmimaActivity.this,"用户不存在，请注册会员！", Toast.LENGTH_SHORT).show();
							break;
						
						case -3:
							Toast.makeText(XgmimaActivity.this,"用户名错误，请重新输入！", Toast.LENGTH_SHORT).show();
							break;
						case -4:
							Toast.makeText(XgmimaActivity.this,"与旧密码相同，安全级别太低，请重新输入新密码！", Toast.LENGTH_SHORT).show();
							break;
						case -5:
							Toast.makeText(XgmimaActivity.this,"验证码不存在，请发送验证码！", Toast.LENGTH_SHORT).show();
							break;
						case -6:
							Toast.makeText(XgmimaActivity.this,"验证码输入有误，请重新输入！", Toast.LENGTH_SHORT).show();
							break;
						case -7:
							Toast.makeText(XgmimaActivity.this,"验证超时，请重新发送验证码！", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(XgmimaActivity.this,"网络错误，请检查网络", Toast.LENGTH_SHORT).show();
			}
			}
		});	
	}
	/**
	 * Has an empty body; onCreate calls it before looking up the views.
	 */
	public void initView(){
		
	}
	}

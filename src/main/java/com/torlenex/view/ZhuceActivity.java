/*
 * Drives a registration screen with username, password and confirmation fields and a register
 * button that initView disables. Click listeners on the fields enable the button once
 * checkSignButton passes. A watcher on the confirmation field enables it by length alone and shows
 * or hides a mismatch label. Pressing the button validates again with checkUserSign, and only a
 * result of 1 sends username and password to the server. The integer "result" of the JSON reply
 * then picks navigation or a toast. Success and the back button both open DengluActivity, but only
 * success finishes this activity.
 */
package com.torlenex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torlenex.common.PhoneNumVerify;
import com.torlenex.http.RdHttpGet;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuceActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuce);
		initView();
		// Violations found by this policy are only logged, including the network request made in
		// the register click handler.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()
        .penaltyLog()
        .build());
		final EditText edt1=(EditText)findViewById(R.id.editText1);
		final EditText edt2=(EditText)findViewById(R.id.editText2);
		final EditText edt3=(EditText)findViewById(R.id.editText3);
		final Button zhuce=(Button)findViewById(R.id.dl);
		Button fanhui =(Button)findViewById(R.id.fanhui);
		final TextView textView1=(TextView)findViewById(R.id.textView3);
		// GONE hides the label without reserving space; the edt3 watcher later toggles it between
		// VISIBLE and INVISIBLE.
		textView1.setVisibility(View.GONE);
		
		
		
///////编辑框监听器
		edt1.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String username=edt1.getText().toString();
			String pass=edt2.getText().toString();
			String confirm=edt3.getText().toString();
			int temp=checkSignButton(username, pass, confirm);
			if(temp==1){
				// These two field handlers restyle with a flat colour, while the edt3 handlers use
				// the btn_lan drawable.
				zhuce.setBackgroundColor(Color.parseColor("#0e80ff"));
				zhuce.setEnabled(true);
			}
			
		}

	});
		
		edt1.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 if(s.toString().length()>=11)
				        PhoneNumVerify.isMobileNO(s.toString());
				 
			 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			 
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			 
			}
	     });	
	
 		
		
		edt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username=edt1.getText().toString();
				String pass=edt2.getText().toString();
				String confirm=edt3.getText().toString();
				int temp=checkSignButton(username, pass, confirm);
				if(temp==1){
					zhuce.setBackgroundColor(Color.parseColor("#0e80ff"));
					zhuce.setEnabled(true);
				}
			}
		});
		
		
		////edt3点击监听器
		edt3.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String username=edt1.getText().toString();
				String pass=edt2.getText().toString();
				String confirm=edt3.getText().toString();
				int temp=checkSignButton(username, pass, confirm);
				if(temp==1){
					
					Drawable drawable= getResources().getDrawable(R.drawable.btn_lan);
					zhuce.setBackground(drawable);
					zhuce.setEnabled(true);
				}
			}
		});
		////edt3编辑框变化监听器
		edt3.addTextChangedListener(new TextWatcher() {
				
			@SuppressLint("NewApi")
			@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged hides the label on a match and afterTextChanged shows it on a
				// mismatch. After each edit it reflects the current pair, e.g. password "abcdef"
				// with confirmation "abcde" shows it, and "abcdef" hides it. Edits to the password
				// field alone do not update it.
				if(s.toString().equals(edt2.getText().toString())){
					textView1.setVisibility(View.INVISIBLE);
				}
				 
				 // Enables the button on the confirmation's length only, so short usernames or
				 // passwords are caught later by checkUserSign when the button is pressed.
				 if(s.toString().length()>=6){
					 
						Drawable drawable= getResources().getDrawable(R.drawable.btn_lan);
						zhuce.setBackground(drawable);
						zhuce.setEnabled(true);
					 
				 }
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				 
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				 if(!s.toString().equals(edt2.getText().toString())){
						textView1.setVisibility(View.VISIBLE);	
				 }
				}
		     });	
		
	
	
	
	zhuce.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String username=edt1.getText().toString();
			String pass=edt2.getText().toString();
			String confirm=edt3.getText().toString();
			// Validation is repeated at click time because the button can be enabled before all
			// fields are valid.
			int temp=checkUserSign(username, pass, confirm);
			switch (temp) {
			case -1:
				Toast.makeText(ZhuceActivity.this,"密码输入有异，请重新输入", Toast.LENGTH_SHORT).show();
				 // Clearing the confirmation makes the user retype it; the edt3 watcher then
				 // re-evaluates the label.
				 edt3.setText("");
				break;
			case 0:
				Toast.makeText(ZhuceActivity.this,"用户名或者密码长度不足6位，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			case 1:{
				// Uri.encode keeps characters such as & in the username or password from breaking
				// the query string.
				String url="http://appserver.example:8080/webServer/web/index.php?r=site%2Fappsign&username="+Uri.encode(username)+"&password="+Uri.encode(pass);
				RdHttpGet get=new RdHttpGet(url);
				String result=get.getResult();
				// A null or empty reply counts as a network error; replies without a usable result
				// show nothing.
				if(null!=result&&!result.isEmpty()){
					int num;
					JSONObject ob;
					try {
						ob = new JSONObject(result);
						if(!ob.isNull("result")){
							num=ob.getInt("result");
							switch (num) {
							case 1:
								startActivity(new Intent(ZhuceActivity.this,DengluActivity.class));
								// Finishing after a successful sign-up keeps the back key from
								// returning to the filled form.
								ZhuceActivity.this.finish();
								break;
							case 0:
								Toast.makeText(ZhuceActivity.this,"注册失败，请重新输入", Toast.LENGTH_SHORT).show();
								break;
							case -1:
								 Toast.makeText(ZhuceActivity.this,"用户已存在，请重新输入", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ZhuceActivity.this,"网络错误，请检查网络", Toast.LENGTH_SHORT).show();
				}
				
				
			} break;

			default:
				break;
			}
		}
	});
	
	/////返回登录界面
	fanhui.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(ZhuceActivity.this,DengluActivity.class));
		}
	});	
	
	}
/////初始化界面按钮布局
	public void initView(){
		
		// Starting disabled means the button stays inert until a field listener in onCreate
		// enables it.
		Button zhuce=(Button)findViewById(R.id.dl);//注册按钮
		zhuce.setEnabled(false);
	}
	
	/**
	 * 检测注册按钮点亮
	 */
public int checkSignButton(String username,String pass,String confirm){
	if(username.length()<6||pass.length()<6||confirm.length()<6){
		return 0;		
	}
	return 1;
}
/**
 * 注册界面 输入用户名和密码的合法性判断 
 */
public int checkUserSign(String username, String pass, String confirm){
	if(username.length()<6||pass.length()<6){
		return 0;
		
	}
	else if(!pass.equals(confirm)){
		return -1;
		
	}
	else {
		return 1;
	}
}
}

/*
 * Shows the account settings screen. It allows the nickname and password entries only for a
 * logged-in user, and turns the bottom button into either a login or a logout action. The uid is
 * read once in initView from the UserId singleton, with 0 meaning nobody is logged in, and every
 * click decision uses that cached value. Logout goes through a confirm dialog whose positive
 * button calls the logout URL with the stored session id. It then reads the integer "result" from
 * the JSON reply, and on 1 clears the uid, nickname and auto-login flag before opening
 * DengluActivity.
 */
package com.torlenex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.TiKuFragment;
import com.torlenex.common.CustomDialog;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;

import org.json.JSONObject;

public class AccountManageActivity extends Activity implements View.OnClickListener {
	private ImageButton fanhui;
	private RelativeLayout relative1,relative2,relative3,relative4;
	private Button button;
	private TextView textView;
	private int uid;
	/**
	 * The reply is parsed as a JSON object whose "result" must be an integer, with 1 meaning
	 * logged out.
	 */
	private String logoutUrl = "http://appserver.studyhub.example:8080/webServer/web/index.php?r=site%2Fapplogout";

	/**
	 * 账号管理界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_zhanghaoguanli);
		initView();
	}

	private void initView() {
	    fanhui=(ImageButton) findViewById(R.id.fanhui);
	      fanhui.setOnClickListener(this);       
	    //修改昵称
	    relative1=(RelativeLayout) findViewById(R.id.relativeLayout);
	      relative1.setOnClickListener(this);
	    //修改密码
	    relative2=(RelativeLayout) findViewById(R.id.relativeLayout1);
	      relative2.setOnClickListener(this);
	    relative3=(RelativeLayout) findViewById(R.id.relativeLayout2);
	      relative3.setOnClickListener(this);
	    relative4=(RelativeLayout) findViewById(R.id.relativeLayout3);
	      relative4.setOnClickListener(this);
	    //退出当前账号
	    button = (Button) findViewById(R.id.tton1);
	      button.setOnClickListener(this);  
	    //显示当前昵称
	    textView = (TextView) findViewById(R.id.textView5);
	    // The nickname comes from a static field on TiKuFragment, so it shows whatever was stored
	    // there before this screen opened.
	    textView.setText(TiKuFragment.nickname);
	    
	    UserId userId = UserId.getInstance();
	    // Cached once; if the login state changes while this screen is open, clicks keep using the
	    // old value until it is recreated.
	    uid = userId.getUid();
	    System.out.println("user id : " + uid);
	    // The label uses the same uid == 0 test as the button's click branch, so the text always
	    // matches the action taken.
	    if(uid == 0) button.setText("登录");
	    else button.setText("退出");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
			
		case R.id.relativeLayout:
			//未登录不允许修改昵称
			if(uid == 0){
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(AccountManageActivity.this,ResetNicknameActivity.class);
			startActivity(intent);
			// Unlike the password entry, this closes the account screen, so leaving the nickname
			// screen does not come back here.
			finish();
			break;
			
		case R.id.relativeLayout1:
			//未登录不允许修改密码
			if(uid == 0){
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent1 = new Intent(AccountManageActivity.this,ResetPasswordActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.relativeLayout2:
			Toast.makeText(this, "暂未开放", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.relativeLayout3:
			Toast.makeText(this, "暂未开放", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.tton1:	
			if(uid == 0){
				//用户状态为退出，登录成功后，是否自动登录框置为false
		        DengluActivity.auto = false;
				Intent it = new Intent(AccountManageActivity.this,DengluActivity.class);
		        startActivity(it);
				finish();
				break;
			}
			else{
				String str = "是否退出当前账号？";
				// There is no break, so control falls into default, which only breaks; the dialog
				// alone decides what happens next.
				dialog_logout(str);
			}
			
		default:
			break;
		}
	}
	
	private void dialog_logout (String str){
		final CustomDialog dialog = new CustomDialog(AccountManageActivity.this, R.style.myDialogTheme);
		dialog.setTextViewValue(str);
		dialog.setOnPositiveListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The request runs synchronously in the click handler, so the dialog stays up
				// until the GET returns or times out.
				String sid = GetSessionId.getSessionId(AccountManageActivity.this);
			    RdHttpGet rdHttpGet = new RdHttpGet(logoutUrl,sid);
			    try {
					String str = rdHttpGet.getResult();
					// A null or empty result means the GET failed or got a non-200 status; the
					// dialog closes with no message.
					if(str==null || str==""){
						dialog.dismiss();
						return;
					}
					else{
						JSONObject obj = new JSONObject(str);
						// If "result" is missing or not an integer, an exception is thrown,
						// printed in the catch below, and the dialog is still dismissed.
						int logout = (Integer) obj.get("result");
						if(logout==1){
							//用户状态为退出，登录成功后，是否自动登录框置为false
							DengluActivity.auto = false;
							//用户状态为退出
							UserId user = UserId.getInstance();
							// Uid 0 is the logged-out marker that this screen and its button label
							// check.
							user.setUid(0);
							TiKuFragment.nickname = "";
							Intent intent = new Intent(
									AccountManageActivity.this,
									DengluActivity.class);
							startActivity(intent);
							// Finishing keeps this screen, with its stale cached uid, off the back
							// stack.
							finish();
						}
						else{
							Toast toast = Toast.makeText(AccountManageActivity.this, "退出失败，请检查您是否已经登录", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}					
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				// Reached after success, after the failure toast and after a caught exception, so
				// the dialog always closes here.
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
}

/*
 * Login screen that sends the two text fields to the server as a GET query and, on success, stores
 * the credentials in the "user" preferences, the session id in "cookie" and the uid in the UserId
 * singleton before opening MainActivity. While the static auto flag is true, onCreate first
 * replays stored credentials through autoLogin and skips the form when the server accepts them.
 * The login button starts disabled and is enabled by field listeners once checkInput passes. Other
 * controls leave without logging in or open registration or password change, and the back key
 * needs a double press to exit.
 */
package com.torlenex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.MainActivity;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 
 * id：edt1用户名 edt2(密码) dl登录按钮 tg返回按钮
 * 
 * 第一步，检查输入是否符合条件。 第二步，向服务器提交数据并接收数据。 第三步，返回登录状态。 第四步，成功就用
 * getSharedPreferences()来保存用户名、密码、sessionid，如果失败给出提示。
 */
public class DengluActivity extends Activity {

	/**
	 * Login button; disabled by initView until both fields pass checkInput, and disabled again
	 * while a successful login hands over to MainActivity.
	 */
	private Button dl;
	/**
	 * Starts at zero, so the first back press always shows the hint: the current time minus zero
	 * is far above 2000 ms.
	 */
	private long mExitTime;	//上次按下返回键时的系统时间
	
	/**
	 * Static, so it is shared by every instance of this screen; it gates the autoLogin attempt in
	 * onCreate, and nothing in this class changes it.
	 */
	public static boolean auto=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_denglu);

		// The policy only detects disk and network access on this thread and logs it; replacing
		// the thread policy also drops the platform default that throws on network access from the
		// main thread, where this screen's handlers run.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		
		dl = (Button) this.findViewById(R.id.dl);
		// edt1 is the username field and edt2 the password field, bound to editText2 and editText1
		// respectively.
		final EditText edt1 = (EditText) findViewById(R.id.editText2);
		final EditText edt2 = (EditText) findViewById(R.id.editText1);
		
		checkNetwork();
		
		// Runs before initView and before any listener is attached; on success the method returns
		// right after finish, so the form is never set up.
		if(auto){
			boolean result=autoLogin();
			if(result){
			     Intent i2=new Intent(DengluActivity.this, MainActivity.class);
			     startActivity(i2); 
			     finish();
			     return;
			}
		}
			
		initView();

		// Clicking either field re-runs checkInput; only the password field also has a
		// TextWatcher, so typing in the username field alone does not enable the button.
		edt1.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				String username = edt1.getText().toString();
				String pass = edt2.getText().toString();
				int in = checkInput(username, pass);
				if (in == 1) {
					Drawable drawable = getResources().getDrawable(R.drawable.btn_lan);
					dl.setBackground(drawable);
					dl.setEnabled(true);
				}

			}
		});

		edt2.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String username = edt1.getText().toString();
				String pass = edt2.getText().toString();
				int in = checkInput(username, pass);
				if (in == 1) {
					Drawable drawable = getResources().getDrawable(R.drawable.btn_lan);
					dl.setBackground(drawable);
					dl.setEnabled(true);
				}
			}
		});

		// Checks on every change of the password text. It can only enable the button: shortening a
		// field below six characters afterwards leaves it enabled.
		edt2.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String username = edt1.getText().toString();
				String pass = edt2.getText().toString();
				int in = checkInput(username, pass);
				if (in == 1) {
					Drawable drawable = getResources().getDrawable(R.drawable.btn_lan);
					dl.setBackground(drawable);
					dl.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});

		dl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				String username = edt1.getText().toString(); // 获取用户名
				String password = edt2.getText().toString(); // 获取密码

				// Both values go through Uri.encode so characters such as & or = in a name or
				// password don't split the query string.
				url = "http://app.example:8080/webServer/web/index.php?r=site%2Fapplogin&username=" + Uri.encode(username)
						+ "&password=" + Uri.encode(password);
				RdHttpGet get = new RdHttpGet(url, "");
				String result = get.getResult();
				System.out.println("login result : " + result);
				if (result != null && result != "") {

					// The session id is stored for any non-empty response, before the JSON is
					// parsed or the result code checked.
					setSessionId(get.getSessionid());
					try {
						JSONObject ob = new JSONObject(result);
						if (ob.isNull("result") == false) {
							System.out.println("login result:" + ob.getInt("result"));
							// Result codes: 1 is success, -2 wrong name or password, -1 unknown
							// user, anything else asks for input; a reply without a result key
							// shows a server-data error instead.
							if (ob.getInt("result") == 1) {// 登录成功

								// Disabling the button first keeps a second tap from sending
								// another login while MainActivity starts.
								dl.setText("登陆中...");
								dl.setEnabled(false);
								int uid = ob.getInt("uid");
								UserId.getInstance().setUid(uid);
								setUserInfo(username, password);
								getSessionId();
								Intent i2 = new Intent(DengluActivity.this, MainActivity.class);
								startActivity(i2);
								DengluActivity.this.finish();
							} else if (ob.getInt("result") == -2) {
								Toast.makeText(DengluActivity.this, "登录名或者密码错误，请重新输入", Toast.LENGTH_SHORT).show();
								edt2.setText("");
							} else if (ob.getInt("result") == -1) {
								Toast.makeText(DengluActivity.this, "用户名不存在，请注册", Toast.LENGTH_SHORT).show();
								edt2.setText("");
							} else {
								Toast.makeText(DengluActivity.this, "请输入用户名或密码", Toast.LENGTH_SHORT).show();
								edt2.setText("");
							}
						} else {
							Toast.makeText(DengluActivity.this, "服务器数据错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A malformed reply, or a success reply lacking uid, ends here with only a
						// stack trace, so the user sees no toast.
						e.printStackTrace();
					}
				}else{
					Toast.makeText(DengluActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			}

		});
		Button tg = (Button) findViewById(R.id.fanhui);
		tg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wiping the user preferences means the next autoLogin finds no stored credentials
				// and fails, so the user continues to MainActivity without logging in.
				clearUserInfo();
				
				Intent i2 = new Intent(DengluActivity.this, MainActivity.class);
				startActivity(i2);
				DengluActivity.this.finish();

			}
		});
		// 进入注册页面
		TextView zc = (TextView) findViewById(R.id.textView4);
		zc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i2 = new Intent(DengluActivity.this, ZhuceActivity.class);
				startActivity(i2);
			}
		});
		// 进入修改密码页面
		TextView md = (TextView) findViewById(R.id.textView5);
		md.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i2 = new Intent(DengluActivity.this, XgmimaActivity.class);
				startActivity(i2);
			}
		});

	}

	// 自动登录
	private boolean autoLogin() {
		String url;
		boolean success = true;

		// Reads back what setUserInfo stored; both getters default to the empty string when
		// nothing is saved.
		String username = getUsername(); // 获取用户名
		String password = getPassword(); // 获取密码

		if (username != "" && password != "") {
			// do auto login
			url = "http://app.example:8080/webServer/web/index.php?r=site%2Fapplogin&username=" + Uri.encode(username)
					+ "&password=" + Uri.encode(password);
			// Same request as the manual login; unlike it, the session id here is saved only when
			// the result code is 1.
			RdHttpGet get = new RdHttpGet(url, "");
			String result = get.getResult();
			try {
				if(result == null||result == ""){
					System.out.println("please check network");
					return false;
				}
				JSONObject ob = new JSONObject(result);
				if (ob.isNull("result") == false) {
					if (ob.getInt("result") == 1) {// 登录成功

						setSessionId(get.getSessionid());
						int uid = ob.getInt("uid");
						UserId.getInstance().setUid(uid);
						setUserInfo(username, password);
					} else {
						success = false;
					}
				} else {
					success = false;
				}
			} catch (Exception e) {
				// Any failure, including JSON parsing or a missing uid, counts as a failed
				// auto-login, so onCreate falls back to showing the form.
				System.out.println("autoLogin error : "+e.toString());
				success = false;
			}
		} else {
			success = false;
		}

		return success;
	}

	public void initView() {
		dl.setEnabled(false);
	}

	/**
	 * Returns 1 only when both strings have at least six characters, else 0; for example "abc123"
	 * with "12345" gives 0, and one more password character gives 1.
	 */
	public int checkInput(String user, String pass) {
		if (user.length() >= 6 && pass.length() >= 6) {
			return 1;
		}
		return 0;
	}
	
	public String getSessionId(){
		SharedPreferences sharedPreferences = getSharedPreferences("cookie", Context.MODE_PRIVATE);
		String sessionId = sharedPreferences.getString("PHPSESSID", "");

		return sessionId;
	}

	/**
	 * commit writes synchronously, so the cookie preference is on disk before the next screen
	 * starts.
	 */
	public void setSessionId(String sessionId) {
		SharedPreferences mySharedPreferences = getSharedPreferences("cookie", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("PHPSESSID", sessionId);
		editor.commit();
	}

	/**
	 * Keeps username and password in the "user" file; autoLogin reads them through getUsername and
	 * getPassword, and clearUserInfo removes them.
	 */
	public void setUserInfo(String username, String password) {
		SharedPreferences sharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// 用putString的方法保存数据
		editor.putString("username", username);
		editor.putString("password", password);
		editor.commit();
	}

	public String getUsername() {
		SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		String username = sharedPreferences.getString("username", "");
		return username;
	}

	public String getPassword() {
		SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		String password = sharedPreferences.getString("password", "");
		return password;
	}
	
	public void clearUserInfo(){
		SharedPreferences sharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		sharedPreferences.edit().clear().commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a first press at 10000 ms sets mExitTime; a second at 11500 ms gives 1500,
			// not over 2000, so the activity finishes, while a second at 12500 ms shows the hint
			// again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) { 
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			break;
		// Other keys keep the default handling; back is always reported as consumed.
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Returns true only for a connected Wi-Fi network, or a connected mobile network on UMTS while
	 * not roaming; no active network, background data turned off or any other mobile subtype gives
	 * false.
	 */
	private boolean checkNetwork(){
		boolean connect=false;
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);     
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);    
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();    
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {    
		        System.out.println("no network");
		        return connect;  
		} 
		
		int netType = info.getType();    
		int netSubtype = info.getSubtype();      
		
		if (netType == ConnectivityManager.TYPE_WIFI) {    
		        System.out.println("wifi network");
		        connect=info.isConnected();                                        
		} else if (netType == ConnectivityManager.TYPE_MOBILE    
		        && netSubtype == TelephonyManager.NETWORK_TYPE_UMTS    
		        && !mTelephony .isNetworkRoaming()) {          
		        System.out.println("mobile network");     
		        connect=info.isConnected();                                                                                                                                                      
		}    
		
		return connect;
	}
}

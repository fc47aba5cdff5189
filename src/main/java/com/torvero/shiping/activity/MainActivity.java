/*
 * Loads user, chapter and video data from the server when created, seeds the chapter progress map
 * Do, and shows one of three tab fragments. Do starts with a 0 for every chapter step in both
 * chapter lists, then takes any values saved in SharedPreferences under doprogress. setDoprogress
 * and clearDo write Do back to the same preference key, so the next start restores it.
 */
package com.torvero.shiping.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.RadioGroup;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.MyselfFragment;
import com.torvero.shiping.fragment.TiKuFragment;
import com.torvero.shiping.fragment.VideosFragment;
import com.torlenex.common.GetSessionId;
import com.torlenex.http.RdHttpGet;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 主界面：题库、视频、我的 三个标签页
 */
public class MainActivity extends FragmentActivity {

	/**
	 * 章节做题进度：键为 ""+first+second+third（如 "120153"、"213"），值为最后做到的题号
	 */
	public static JSONObject Do = new JSONObject();
	/**
	 * Kept so the static clearDo can save without a caller's context; until onCreate has run,
	 * clearDo only resets memory.
	 */
	private static Context appContext;
	private String url = "http://appserver.example:8080/webServer/web/index.php?r=";
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		appContext = getApplicationContext();

		// A null result becomes an empty string, which initDo and the fragments receive as is.
		String userinfo = getData("site%2Fuserinfo");
		String linian = getData("learn%2Ffirst&first=1");
		String suitang = getData("learn%2Ffirst&first=2");
		String videos = getData("video%2Findex");

		// Order matters: zeros are set first so saved values overwrite them. For example, first 1,
		// key "2" and step 13 give "1213" = 0, and a saved "1213" of 5 turns it into 5; saved keys
		// missing from the server data are kept too.
		Do = new JSONObject();
		initDo(1, linian);
		initDo(2, suitang);
		try {
			JSONObject saved = new JSONObject(getSharedPreferences("doprogress", Context.MODE_PRIVATE).getString("Do", "{}"));
			Iterator<String> keys = saved.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Do.put(key, saved.getInt(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Built once and reused on every tab switch.
		fragments = new Fragment[] { new TiKuFragment(userinfo, linian, suitang), new VideosFragment(videos),
				new MyselfFragment(videos) };
		getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragments[0]).commit();

		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.check(R.id.tab_tiku);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the two named tabs selects the first fragment.
				int index = checkedId == R.id.tab_videos ? 1 : checkedId == R.id.tab_myself ? 2 : 0;
				// replace builds the tab's view anew, so the chapter lists show the current progress
				getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragments[index]).commit();
			}
		});
	}

	private String getData(String route) {
		RdHttpGet get = new RdHttpGet(url + route, GetSessionId.getSessionId(this));
		String result = get.getResult();
		return result == null ? "" : result;
	}

	/**
	 * 每个章节的进度先置为0
	 */
	private void initDo(int first, String data) {
		try {
			// Expects second to be an object whose values hold a data array of items with step;
			// empty or malformed data is logged and adds no keys.
			JSONObject second = new JSONObject(data).getJSONObject("second");
			Iterator<String> keys = second.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONArray arr = second.getJSONObject(key).getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					Do.put("" + first + key + arr.getJSONObject(i).getInt("step"), 0);
				}
			}
		} catch (JSONException e) {
			System.out.println("initDo error : " + e.toString());
		}
	}

	/**
	 * 保存做题进度
	 */
	public void setDoprogress(Context context) {
		saveDo(context);
	}

	/**
	 * 清空做题进度
	 */
	public static void clearDo() {
		try {
			JSONArray names = Do.names();
			// Every key is set to 0 instead of being removed, so the set of chapter keys stays
			// complete.
			for (int i = 0; names != null && i < names.length(); i++) {
				Do.put(names.getString(i), 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (appContext != null)
			saveDo(appContext);
	}

	private static void saveDo(Context context) {
		// commit writes synchronously to the preference read back in onCreate.
		context.getSharedPreferences("doprogress", Context.MODE_PRIVATE).edit().putString("Do", Do.toString()).commit();
	}
}

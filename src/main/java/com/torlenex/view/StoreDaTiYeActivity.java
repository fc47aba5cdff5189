/*
 * Shows the user's saved (collected) questions for one topic, one question at a time, and lets
 * them toggle the saved mark on the current one. onCreate reads the topic indices from the intent,
 * and initView turns them into a request triple and fetches the list synchronously with the
 * session id. The list is kept in arr, and showDatiye builds a fresh StoreDatiyeFragment for the
 * item at sub. The fragment reports back through setFragmentData, which stores the typed answer
 * and moves sub. Touch events are also fanned out to registered MyOnTouchListener objects before
 * normal dispatch.
 */
package com.torlenex.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.fragment.StoreDatiyeFragment;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.StoreOption;
import com.torlenex.http.RdHttpGet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDaTiYeActivity extends FragmentActivity implements OnClickListener {
	/**
	 * first, second and third form the request triple. After a successful load they are
	 * overwritten with the server's values, and those values go to every fragment and to
	 * StoreOption.
	 */
	private int first;
	private int second;
	private int third;
	private int jiexi_index;
	private int count; //收藏题目总数
	private int step;

	/**
	 * These arrays turn a list position into the second value sent to the server. A level2 outside
	 * them throws from initView, since the switch is not inside the try.
	 */
	private int[] years={2015,2014,2013,2012,2011};
	private int []laws={1,2,3,4,5,6,7,8};
	private JSONArray arr=new JSONArray();

	/**
	 * Index into arr of the question on screen. It starts at 0, so the first load shows the first
	 * item.
	 */
	private int sub=0;
	private StoreDatiyeFragment datiFragment;

	private String title = "";
	private String options = "";
	private int type = 0;

	private String wtitle;

	private Button button1;
	private ImageView imageView1,imageView2;

	/**
	 * Direction codes for the cat argument of setFragmentData.
	 */
	final int  RIGHT = 0;
	final int  LEFT = 1;
	private String date = "";

	/**
	 * Holds one answer per question. It lives in the activity, so an answer outlives the fragment
	 * that is replaced on every move and is handed to the next fragment at that index.
	 */
	private String[] answers;//各题答案，保存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_storedatiye);
		// This policy only logs disk and network access on this thread. The blocking GET in
		// initView is reported, not stopped.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());  

		Bundle bundle=getIntent().getExtras();  
		int level1=bundle.getInt("first");  
		int level2=bundle.getInt("second");  
		int level3=bundle.getInt("third");
		title=bundle.getString("title");
		
		System.out.println("first::"+level1+"::second::"+level2+"::third::"+level3);
		initView(level1,level2,level3);
	}

	private void initView(int level1, int level2, int level3) {
		TextView  dty = (TextView) findViewById(R.id.dty);//标题文字
		dty.setText(title);
		imageView1 = (ImageView) findViewById(R.id.imageView2);//收藏按钮
		imageView1.setOnClickListener(this);
		button1 = (Button)findViewById(R.id.fanhui);
		button1.setOnClickListener(this);
		imageView2 = (ImageView)findViewById(R.id.imageView1);
		imageView2.setOnClickListener(this);

		first=level1;
		// Example: first=1, level2=0, level3=2 gives second=2015 and third=3. For any other first
		// value, second and third keep their current values, which are 0 on a new activity.
		switch(first)
		{
		case 1:second=years[level2];third=level3+1;
		break;
		case 2:second=laws[level2];third=level3+1;
		break;
	
		}
		
		String url="http://appserver.example:8080/webServer/web/index.php?r=store%2Finfo&first="
		+first+"&second="+second+"&third="+third;
		
		String sid=GetSessionId.getSessionId(this);
		RdHttpGet get=new RdHttpGet(url,sid);
		String result=get.getResult();
		if(result!=null&&result!="")
		{
			try{
				JSONObject ob=new JSONObject(result);//获取收藏题目
				System.out.println("获取收藏题目："+ob.toString());
				int flag=ob.getInt("result");
				// A -2 result only shows a toast. Parsing still goes on to the data check below.
				if(flag==-2)
				{
					Toast.makeText(this, "该考点没有收藏", Toast.LENGTH_SHORT).show();

				}
				if(!ob.isNull("data"))
				{
					arr=(JSONArray) ob.get("data");
					// The triple echoed by the server replaces the locally derived one for all
					// later fragment and store calls.
					first=ob.getInt("first");
					second=ob.getInt("second");
					third=ob.getInt("third");
					count=arr.length();

					if(count!=0)
					{
						// Every slot starts as an empty string, so each fragment gets a non-null
						// answer.
						answers=new String[count];

						for(int i=0;i<count;i++)
						{
							answers[i]="";
						}

						showDatiye();
					}
					else
					{
						Toast toast=Toast.makeText(this, "该考点下暂无错题记录", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}

			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
		}
	}

	/**
	 * Saves the answer for position, then moves sub: LEFT goes forward and RIGHT goes back, each
	 * clamped to the list ends. Example with count=5: LEFT at 4 stays at 4, LEFT at 2 goes to 3,
	 * RIGHT at 0 stays at 0. It then redraws through showDatiye.
	 */
	public void setFragmentData(int cat, int position , String answer){
		if(position<0||position>=answers.length)
		{
			return;
		}
		answers[position]=answer;
		switch(cat)
		{
		case LEFT:
			if(position==(count-1))
			{
				sub=position;
			}
			else
			{
				sub=position+1;
			}
			break;
		case RIGHT:
			if(position==0)
			{
				sub=0;
			}
			else
			{
				sub=position-1;
			}
			break;
		}
		showDatiye();
	}

	private void showDatiye()
	{

		try
		{
			// A missing item makes this throw into the outer catch, so no fragment is shown.
			JSONObject obj=arr.getJSONObject(sub);

			// The icon lookup has its own catch, so an item without flag still gets its fragment.
			try{
				
				Drawable drawable;
				if(obj.getInt("flag")==1)
				   drawable= getResources().getDrawable(R.drawable.wujiaoxingshixin);	
				else
				   drawable=getResources().getDrawable(R.drawable.wujiaoxing);
				imageView1.setImageDrawable(drawable);    //设置收藏图标
				
			}
			catch(Exception e)
			{   
				System.out.println("error_showDatiye:"+e.toString());}
			// Each call builds a new fragment and replaces the old one in the frame. Only sub's
			// answer is passed in.
			datiFragment = new StoreDatiyeFragment(sub,count,answers[sub],obj,first,second,third,title);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = fragmentManager
					.beginTransaction();
			mFragmentTransaction.replace(R.id.datiye_framelayout, datiFragment);
			mFragmentTransaction.commit();

		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// The fanhui button and the R.id.imageView1 view both close the screen.
		case R.id.fanhui:
		case R.id.imageView1:
			finish();
			break;
		// R.id.imageView2 is bound to the field imageView1, the saved-mark icon.
		case R.id.imageView2:
			try{
				
				JSONObject obj=arr.getJSONObject(sub);
				// Items without step are ignored, because StoreOption needs it to name the
				// question.
				if(!obj.isNull("step"))
				{
					int st=obj.getInt("step");
					
					StoreOption storeOption=new StoreOption(first,second,third,st,this);
					int result=storeOption.storeQuestion();
					// The result codes 0, -1 and -2 each show their own failure toast. Any other
					// value except 1 shows nothing.
					if(result==0)
					{
						Toast toast=Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					if(result==-1)
					{
						Toast toast=Toast.makeText(this, "操作失败，请重新操作", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					if(result==-2)
					{
						Toast toast=Toast.makeText(this, "操作失败，请先登录", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					if(result==1)
					{   
						// On success the icon is set to the opposite of what showDatiye picks for
						// the current flag.
						Drawable drawable;
						if(obj.getInt("flag")==1)
						   drawable= getResources().getDrawable(R.drawable.wujiaoxing);	
						else
						   drawable=getResources().getDrawable(R.drawable.wujiaoxingshixin);
						imageView1.setImageDrawable(drawable);    //设置收藏图标
						// The flag is flipped in place (1 becomes 0, 0 becomes 1), so a later
						// showDatiye on this item draws the new state.
						obj.put("flag", 1 - obj.getInt("flag"));
						Toast toast=Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
			catch(JSONException e)
			{
				System.out.println("error_storeDatiyeActivity_onclick:"+e.toString());
			}
			break;
		}
	}
	
	
	/**
	 * Callback for raw touch events that reach this activity, called before normal view dispatch.
	 */
	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 // The loop runs over a copy, so a listener may unregister itself during onTouch without
		 // breaking the iteration. Return values are ignored.
		 for (MyOnTouchListener listener : new ArrayList<MyOnTouchListener>(onTouchListeners))
		 {
		  listener.onTouch(ev);
		 }
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyOnTouchListener(
			MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(
			MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}
	
}

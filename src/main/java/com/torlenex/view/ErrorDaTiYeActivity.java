/*
 * Shows a previously-wrong question set for one exam point one question at a time, then submits
 * the answers and shows a score report, with a per-question analysis page. onCreate reads
 * first/second/third and title from the intent, and initView maps those indices, requests the
 * question list, and fills arr, steps, hash and an empty answers array before showDatiye renders
 * question sub. Fragments call back setFragmentData to save an answer and move, and
 * setDatiyeFragment or setJiexiFragment to jump between screens. The answer-card buttons swap in
 * layout_datika, whose result button calls tijiaoJieguo. Every screen shares sub, answers, steps,
 * arr and the server-returned first/second/third.
 */
package com.torlenex.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.MainActivity;
import com.torvero.shiping.fragment.DatibaogaoFragment;
import com.torvero.shiping.fragment.DatikaFragment;
import com.torvero.shiping.fragment.DatiyeFragment;
import com.torvero.shiping.fragment.JiexiFragment;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.StoreOption;
import com.torlenex.http.RdHttpGet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorDaTiYeActivity extends FragmentActivity implements View.OnClickListener {

	private Button datika,jiaojuan;
	private int first,second,third,count;
	private JSONArray arr=new JSONArray();
	private DatiyeFragment datiFragment;
	/**
	 * The index passed as second is looked up here: when first is 1 it indexes years (index 1
	 * gives 2014), and when first is 2 it indexes laws (index 1 gives 7).
	 */
	private int[] years={2015,2014,2013,2012,2011},steps,laws={2,7,1,3,5,6,8,4};
	/**
	 * sub is the zero-based index of the question on screen, read by showDatiye and by the star
	 * toggle in onClick.
	 */
	private int sub=0,step;
	/**
	 * Holds one answer per question, parallel to steps and arr; it stays empty until a non-empty
	 * list loads, which tijiaoJieguo checks before submitting.
	 */
	private String [] answers=new String[0];
	private String sid;
	private ImageButton fanhui,shoucang;
	private String title="",options="";
	private int jiexi_index;
	private JiexiFragment jiexiFragment;
	private int type=0;
	final int RIGHT=0;// 修改答案的方向--向右跨题
	final int LEFT=1;// 修改答案的方向--向左跨题
	/**
	 * Maps a question's step number, as a string, to its star flag (1 shows the filled star);
	 * onClick flips it after a successful store.
	 */
	private HashMap<String,Integer> hash;
	private DatikaFragment datikaFragment;
	private DatibaogaoFragment datibaogaoFragment;
	private String date="";
	
	
	   /**用于传递Touch事件的list */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);
 
    /**注册TouchListener，用于传递Touch事件*/
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }
 
    /**取消注册的TouchListener*/
    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }
 
    /**分发Touch事件给需要的Fragment*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each event before normal dispatch, and their return
        // values are ignored, so none of them can consume it.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
	
	/** 需要接收Touch事件的Fragment实现此接口 */
	public static interface MyOnTouchListener {
	    public boolean onTouch(MotionEvent ev);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_datiye);
	            // The policy only logs disk and network use on this thread, so the requests made
	            // later on the main thread still run.
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                .detectDiskReads()
	                .detectDiskWrites()
	                .detectNetwork()
	                .penaltyLog()
	                .build();
	            StrictMode.setThreadPolicy(policy); 
		
		Bundle bundle = getIntent().getExtras();
		// These locals shadow the fields; initView stores the values into the fields.
		int first = bundle.getInt("first");
		int second = bundle.getInt("second");
		int third = bundle.getInt("third");
		title = bundle.getString("title");
		System.out.println("first::"+first+"::second::"+second+"::third::"+third);
		initView(first,second,third);
	}
	
	
	private void initView(int f,int s,int t)
	{
		datika=(Button) findViewById(R.id.datika);
		datika.setOnClickListener(this);
		
		jiaojuan=(Button) findViewById(R.id.jiaojuan);
		jiaojuan.setOnClickListener(this);
		
		shoucang=(ImageButton) findViewById(R.id.shoucang);
		shoucang.setOnClickListener(this);
		fanhui=(ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
		
		TextView tx=(TextView) findViewById(R.id.dty);
		tx.setText(title);
		
		this.first=f;
		// Only first 1 or 2 converts second through a table and makes third one-based; for
		// example, first 1, s 1, t 0 gives second 2014 and third 1. Any other first leaves the
		// second and third fields unchanged.
		switch(first)
		{
			case 1:second=years[s];third=t+1;break;
			case 2:second=laws[s];third=t+1;break;
		}
		
		String url="http://appserver.example:8080/webServer/web/index.php?r=false%2Finfo&first="+first+"&second="+second+"&third="+third;
		sid=GetSessionId.getSessionId(this);
		RdHttpGet get=new RdHttpGet(url,sid);
		
		String result=get.getResult();
		if(result!=null&&result!="")
		{
		try {
			JSONObject ob=new JSONObject(result);
			System.out.println("错题信息："+ob.toString());
			int res=ob.getInt("result");
			// Codes -2 and -1 only show a toast and leave the screen empty. Any other code that
			// carries data overwrites first, second and third with the server's values, which
			// every later request uses.
			switch(res)
			{
				case -2:System.out.println("该考点没有错题");Toast.makeText(this, "该考点下暂无错题记录", Toast.LENGTH_SHORT).show();break;
				case -1:System.out.println("参数错误");Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();break;
				default:if(!ob.isNull("data"))
						{
							arr=(JSONArray) ob.get("data");
							first=ob.getInt("first");
							second=ob.getInt("second");
							third=ob.getInt("third");
							count=arr.length();
							// An empty list leaves steps null and answers empty, so tijiaoJieguo
							// returns at once.
							if(count==0)
							{
								Toast toast=Toast.makeText(this, "该考点下暂无错题记录", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								break;
							}
							System.out.println("arr : "+arr.toString());
							steps=new int[count];
							// steps[j] keeps the step id of question j in server order; submission
							// and analysis look up step ids by question position through it.
							for(int j=0;j<count;j++)
							{
								JSONObject ject=arr.getJSONObject(j);
								int st=ject.getInt("step");
								int fl=ject.getInt("flag");
								System.out.println("step : "+st);
								hash.put(st+"",fl);
								steps[j]=st;
							}
							System.out.println("hash flag : "+hash.toString());
							// A blank string marks an unanswered question; it is submitted as
							// "step:" with nothing after the colon.
							answers=new String[count]; 
							for(int i=0;i<count;i++)
							   answers[i]="";
							showDatiye();
						}
						break;
			}
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
		}
		else
        {
        	// With no response, the activity closes after the toast.
        	Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        	finish();
        }
		
	}

	public void setFragmentData(int drec,int num,String answer)
	{
		// An out-of-range num is ignored: nothing is stored and the view does not move.
		if(num>=0&&num<answers.length)
		{
			answers[num]=answer;
			switch(drec)
			{
				// RIGHT moves back to num-1, stopping at 0, and LEFT moves on to num+1, capped at
				// count-1. For example, with count 5 and num 4, LEFT stays on 4.
				case RIGHT:sub=num==0?0:num-1;break;
				case LEFT:sub=num>=count-1?count-1:num+1;break;
			}
			showDatiye();
		}
	}
	
	private void showDatiye()
	{
		try {
			JSONObject obj=arr.getJSONObject(sub);
			try{
			  Drawable drawable;
			  // The icon comes from the flag stored in arr for this question.
			  if(obj.getInt("flag")==1)
			  {
				  drawable=getResources().getDrawable(R.drawable.wujiaoxingshixin);
			  }else
				  drawable=getResources().getDrawable(R.drawable.wujiaoxing);
			  shoucang.setImageDrawable(drawable);
			}catch(Exception e)
			{
				System.out.println("error_showDatiye:"+e.toString());
			}
			// Each call builds a new fragment with the index, total, saved answer and question
			// JSON, and it replaces whatever sits in the frame.
			datiFragment=new DatiyeFragment(sub,count,answers[sub],obj);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.datiye_framelayout, datiFragment);
			transaction.commit();
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.fanhui:finish();break;
			case R.id.shoucang:try {
								JSONObject obj=arr.getJSONObject(sub);
								// Only storeQuestion result 1 changes state, flipping hash and the
								// icon; 0, -1 and -2 only show a toast.
								if(!obj.isNull("step"))
								{
									int st=obj.getInt("step");
									String str=st+"";
									int f=hash.get(str);
									StoreOption storeOption=new StoreOption(first,second,third,st,this);
								    int result=storeOption.storeQuestion();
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
								    	Drawable drawable;
								    	// A current flag of 1 means the question is starred, so
								    	// success switches to the hollow icon and records 0.
								    	if(f==1)
								    	{
								    		drawable=getResources().getDrawable(R.drawable.wujiaoxing);
								    		hash.put(str, 0);
								    	}
								    	else
								    	{
								    		drawable=getResources().getDrawable(R.drawable.wujiaoxingshixin);
								    		hash.put(str, 1);
								    	}
								    	shoucang.setImageDrawable(drawable);
								    	Toast toast=Toast.makeText(this, "操作成功",Toast.LENGTH_SHORT);
								    	toast.setGravity(Gravity.CENTER, 0, 0);
								    	toast.show();
								    }
								}
							}catch(JSONException e)
							{
								System.out.println("error_storeDatiyeActivity_onclick:"+e.toString());
							}
							break;
			case R.id.datika:showDatika();break;
			case R.id.jiaojuan:showDatika();break;
		}
	}
	
	private void showDatika()
	{
		// This replaces the whole content view, so the question-screen buttons are gone;
		// setDatiyeFragment finds them again and rebinds them on return.
		setContentView(R.layout.layout_datika);
		datikaFragment=new DatikaFragment(answers);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.datika_framelayout, datikaFragment);
		transaction.commit();
		Button btn=(Button) findViewById(R.id.datijieguo);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				tijiaoJieguo();
				
			}
			
		});
	}
	
	public void tijiaoJieguo()
	{
		if(answers.length==0)
		{
			return;
		}
		
		String url;
		// The date is fixed at the first submission and reused on later ones as the report's
		// submit time.
		if(date.equals(""))
		{
			  SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	          Date dt = new Date();
	          date = sdf.format(dt); 
		}
		String str="";
		// Builds comma-separated "step:answer" pairs in question order; for example, steps {12,15}
		// with answers {"A",""} gives "12:A,15:".
		for(int i=0;i<answers.length;i++)
		{
			if(i==answers.length-1)
			{
				str+=Integer.toString(steps[i])+":"+answers[i];
			}else
			{
				str+=Integer.toString(steps[i])+":"+answers[i]+",";
			}
		}
		
		url="http://appserver.example:8080/webServer/web/index.php?r=learn%2Fanswer&first="+first+"&second="+second+"&third="+third+"&answer="+str+"&flag=2";
		RdHttpGet get=new RdHttpGet(url,sid);
		String result=get.getResult();
		if(result!=null&&result!="")
		{
			try {
				JSONObject obj=new JSONObject(result);
				// The report appears only when the response has key "1"; the per-question results
				// sit under keys "1" to count.
				if(!obj.isNull("1"))
				{
					setContentView(R.layout.layout_datibaogao);
					datibaogaoFragment=new DatibaogaoFragment(obj,count,steps);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.datibaogao_framelayout, datibaogaoFragment);
					transaction.commit();
					TextView kaodian,time,right,total,desc;
					ImageButton fanhui;
					Button contin;
				    kaodian=(TextView) findViewById(R.id.datibaogao_kaodian);	
				    time=(TextView) findViewById(R.id.datibaogao_time);	
				    right=(TextView) findViewById(R.id.datibaogao_right);	
				    total=(TextView) findViewById(R.id.datibaogao_total);	
				    desc=(TextView) findViewById(R.id.datibaogao_desc);	
				    fanhui=(ImageButton) findViewById(R.id.fanhui);	
				    fanhui.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v) {
							finish();					
						}
						
					});
				    contin=(Button) findViewById(R.id.contin);	
				    contin.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v) {
							Intent it = new Intent(ErrorDaTiYeActivity.this,MainActivity.class);
							startActivity(it);
							finish();						
						}
						
					});
				    kaodian.setText("练习类型："+title);
				    time.setText("交卷时间："+date);
					int rt=getRight(obj);
					// Uses integer percent, so 3 right out of 7 gives 300/7 = 42; a count of 0
					// gives 0.
					int ra=count==0?0:rt*100/count;
					right.setText(Integer.toString(rt));
					total.setText("共"+count+"道题");
					desc.setText("共"+count+"题，答对"+rt+"题，正确率"+ra+"%");
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
	}
	
	public int getRight(JSONObject ob)
	{
		int num=0;
		// Counts keys "1" to count whose value is 1, skipping missing keys.
		for(int i=0;i<count;i++)
		{
			if(ob.isNull(Integer.toString(i+1)))
				continue;
			try {
				if(ob.getInt(Integer.toString(i+1))!=1)
					continue;
			} catch (JSONException e) {
				 System.out.println("error:"+e.toString());
			}
			num++;
		}
		return num;
	}
	
	/**
	 * index is one-based; for example, index 3 shows sub 2. Buttons are rebound before the range
	 * check, so the restored screen works even when index is rejected.
	 */
	public void setDatiyeFragment(int index)
	{
		setContentView(R.layout.layout_datiye);
		shoucang=(ImageButton) findViewById(R.id.shoucang);
		for(int id:new int[]{R.id.datika,R.id.jiaojuan,R.id.shoucang,R.id.fanhui})
			findViewById(id).setOnClickListener(this);
		if(index<=0||index>answers.length)
			return;
		TextView tx=(TextView) findViewById(R.id.dty);
		tx.setText(title);
		sub=index-1;
		showDatiye();
	}
	
	public void setJiexiFragment(int index)
	{
		setContentView(R.layout.layout_jiexi);
		// index is one-based: steps[index-1] gives the step id sent in the resolve request.
		if(index < 0||index> answers.length)
			return;
		
		// Kept so the up and down handlers step from the current page, staying within 1 to count.
		jiexi_index=index;
		int ind=steps[index-1];
		String url="http://appserver.example:8080/webServer/web/index.php?r=learn%2Fresolve&first="+first+"&second="+second+"&third="+third+"&step="+ind;
		RdHttpGet get=new RdHttpGet(url,sid);
		String result=get.getResult();
		if(result!=null&&result!="")
		{
			try {
				JSONObject obj=new JSONObject(result);
				// Only result 1 fills the page; otherwise layout_jiexi stays empty.
				if(!obj.isNull("result")&&obj.getInt("result")==1)
				{
					JSONObject ob=obj.getJSONObject("data");
					jiexiFragment=new JiexiFragment(index-1, count, answers[index-1], arr.getJSONObject(index-1), ob,first,second,title);
					FragmentManager manager = getSupportFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.replace(R.id.jiexi_framelayout, jiexiFragment);
					transaction.commit();
					TextView tx=(TextView) findViewById(R.id.jiexi_title);
					TextView up=(TextView) findViewById(R.id.jiexi_up);
					TextView down=(TextView) findViewById(R.id.jiexi_down);
					tx.setText("解析："+title);
					up.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(jiexi_index>1)
							{
							  setJiexiFragment(jiexi_index-1);
							}
						}
						
					});
					down.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(jiexi_index<count)
							  setJiexiFragment(jiexi_index+1);						
						}
						
					});
				}
			} catch (JSONException e) {
				System.out.println(e.toString());
			}
		}
		
		
	}

	public ErrorDaTiYeActivity() {
		// hash must exist before onCreate, because initView fills it.
		hash=new HashMap<String, Integer>();
	}
	
}

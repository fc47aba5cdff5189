/*
 * Runs a quiz screen that shows one question at a time. onCreate either rebuilds a session from
 * intent extras (answers, steps, count, sid, and hash and arr as JSON text) or calls initData to
 * fetch the question list over HTTP. initView then wires the buttons and shows the question at
 * index sub. Navigation methods update answers and sub, and showDatiyeFragment swaps in a new
 * fragment and sets the shoucang image from hash, which maps each question's step to its flag. The
 * static first, second and third are shared by all instances and travel in the extras that
 * goToQuestionPaper and goToQuestionReport send.
 */
package com.torvero.shiping.activity;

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
import com.torvero.shiping.fragment.DatiyeFragment;
import com.torlenex.common.AlwaysMarqueeTextView;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.StoreOption;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TkQuestionActivity extends FragmentActivity implements View.OnClickListener{
	private DatiyeFragment datiFragment;
	private Button datika,jiaojuan;
	/**
	 * One entry per element of arr, in the same order, where an empty string means unanswered. It
	 * starts with length zero, so every bounds check fails until data is loaded.
	 */
	private String[] answers = new String[0];
	/**
	 * steps[j] holds the "step" value of arr's j-th object and runs parallel to answers.
	 */
	private int[] steps;
	private int count;
	private JSONArray arr = new JSONArray();
	private ImageButton fanhui,shoucang;
	private JSONObject hash = new JSONObject();
	private int step;
	private String sid;
	/**
	 * Static, so the values written by initData outlive this instance and are read by later
	 * screens through the extras.
	 */
	private static int first,second,third;
	/**
	 * When 0, initData treats second as an index into years or laws and adds 1 to third; any other
	 * value passes both through unchanged. onCreate resets it to 0 after every start.
	 */
	public static int from=0;
	private int hj;
	
	/**
	 * Lookup tables indexed by the incoming second when from is 0. For example, first=1 with
	 * second=1 becomes 2014, and an index past the end throws.
	 */
	private int[] years={2015,2014,2013,2012,2011};
	private int[] laws={1,2,3,4,5,6,7,8};
	
	private int sub=0;
	private String title="";
	
    /**
     * Direction codes for setFragmentData: RIGHT moves to the previous question, LEFT to the next.
     */
    final int RIGHT=0;
    final int LEFT=1;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_datiye);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		       .detectDiskReads().detectDiskWrites().detectNetwork()
		      .penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
			Bundle bundle=getIntent().getExtras();
			// These locals shadow the static fields. On the restore path they are never copied
			// into the statics, which keep their earlier values.
			int first=bundle.getInt("first"),second=bundle.getInt("second"),third=bundle.getInt("third");
			title=bundle.getString("title");
			// The presence of "index" selects the restore path, and index is 1-based, so index=3
			// shows arr element 2.
			if (bundle.containsKey("index")) {
					System.out.println("here----->");
					answers=bundle.getStringArray("answers");
					int index=bundle.getInt("index");
					if (index>0&&index<=answers.length) {
						this.sub=index-1;
					}else{
						// An out-of-range index returns before initView, so no listeners are set
						// and from is not reset.
						return;
					}
					steps=bundle.getIntArray("steps");
					this.step=bundle.getInt("step");
					this.count=bundle.getInt("count");
					this.sid=bundle.getString("sid");
					try {
						// If parsing fails, hash and arr keep their empty field defaults.
						this.hash=new JSONObject(bundle.getString("hash"));
						this.arr=new JSONArray(bundle.getString("arr"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
			}else{
				System.out.println("here1----->");
				initData(first,second,third);
			}
		initView(first,second,third);
		from=0;
	}

	public void initData(int first,int second,int third) {
		TkQuestionActivity.first=first;
		// Example: first=1, second=0, third=2, from=0 gives second=2015 and third=3. Any first
		// other than 1 or 2 leaves second and third as they were.
		switch(first){
		case 1:
			if (from==0) {
				TkQuestionActivity.second=years[second];
				TkQuestionActivity.third=third+1;
			}else{
				TkQuestionActivity.second=second;
				TkQuestionActivity.third=third;
			}
		
			break;
		case 2:
			if (from==0) {
				TkQuestionActivity.second=laws[second];
				TkQuestionActivity.third=third+1;
			}else{
				TkQuestionActivity.second=second;
				TkQuestionActivity.third=third;
			}
			break;
		}
		String url_question="http://appserver.example:8080/webServer/web/index.php?r=learn%2Fquestion" +"&first="+TkQuestionActivity.first+"&second="+TkQuestionActivity.second+"&third="+TkQuestionActivity.third;
		System.out.println("question::"+url_question);
		sid=GetSessionId.getSessionId(this);
		RdHttpGet rdhgt=new RdHttpGet(url_question,sid);
		String result=rdhgt.getResult();
		System.out.println("TkQuestion--->"+result);
		try {
			if (result!=null&&result!="") {
					JSONObject ob=new JSONObject(result);
					hash=new JSONObject();
					if (!ob.isNull("data")) {
						System.out.println("here2----->");
						// Once data is non-empty, the server's own first, second and third values
						// replace the mapped ones.
						arr=(JSONArray)ob.get("data");
						if(arr.length() == 0){
							Toast.makeText(TkQuestionActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
						}else{
							TkQuestionActivity.first=ob.getInt("first");
							TkQuestionActivity.second=ob.getInt("second");
							TkQuestionActivity.third=ob.getInt("third");
							count=arr.length();//获取视频或者题目个数
						
							 if (count != 0) {
								 steps=new int[count];
									for(int j = 0; j < count; j++){
										// 获取每个数的step和flag
										JSONObject ject = arr.getJSONObject(j);
										int st = ject.getInt("step");//数组的第j条视频的step
										int fl = ject.getInt("flag");
										// Keys are the step as text. If steps repeat, the later
										// flag overwrites the earlier one in hash while steps
										// keeps both.
										hash.put(st + "", fl);
										steps[j]=st;
										if (j==0) {
											this.hj=st;
										}
									}
									answers=new String[count];
								 for(int i=0;i<count;i++){
									 answers[i]="";
								 }
							}
							
						}
					}
					
			}else{
			
				Toast.makeText(TkQuestionActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public  void initView(int first,int second,int third) {
		AlwaysMarqueeTextView tx=(AlwaysMarqueeTextView)findViewById(R.id.dty);
			tx.setText(title);
		fanhui=(ImageButton)findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
		shoucang=(ImageButton)findViewById(R.id.shoucang);
		shoucang.setOnClickListener(this);
		datika=(Button)findViewById(R.id.datika);
		datika.setOnClickListener(this);
		jiaojuan=(Button)findViewById(R.id.jiaojuan);
		jiaojuan.setOnClickListener(this);
		
		showDatiyeFragment();
	}
	public void setDatiyeFragment(int fr) {
		
		// fr is 1-based; values outside 1..answers.length are ignored.
		if (fr>0&&fr<=answers.length) {
			
			TextView tx=(TextView)findViewById(R.id.dty);
			tx.setText(title);
		sub=fr-1;
		showDatiyeFragment();
		}
	}

	/**
	 * 
	 * @param drec
	 *            0 back 1 next
	 * @param num
	 *            0 ~ count-1
	 */
	public void setFragmentData(int drec, int num, String answer) {
		System.out.println("num : " + num);

		// Reaching the last index opens the paper screen before the answer below is stored, and
		// this activity stays open.
		if (num >= count - 1) {
			goToQuestionPaper();
		}

		if (num >= 0 && num < answers.length) {
			answers[num] = answer;
			// With count=10 and num=4, RIGHT gives sub=3 and LEFT gives sub=5. LEFT at num=9 stays
			// at 9, and RIGHT at num=0 stays at 0.
			switch (drec) {
			case RIGHT:
				sub= (num==0)?0:num-1;
				break;
			case LEFT:
				sub=(num>=count-1)?count-1:num+1;
				break;

			}
			
			
			showDatiyeFragment();
		}

	}
	public int lastStep;
	public String progressKey=null;
	/**
	 * Stores the answer, then rescans all answers, so lastStep ends up as the step of the
	 * highest-index non-empty answer. With first=1, second=2015, third=3, progressKey becomes
	 * "120153"; if every answer is empty it stays null.
	 */
	public void saveAnswer(int num, String answer) {
		if (num >= 0 && num < answers.length) {
			answers[num] = answer;
			progressKey = null;
			for (int i = 0; i < answers.length; i++) {
				if (!answers[i].equals("")) {
					lastStep = steps[i]; // 做过的视频编号：答到的最后一题
					progressKey = "" + first + second + third;// 问题集合 progressKey题库题目id
				}
			}
		}
	}
	public void  showDatiyeFragment() {
		try {
			System.out.println("here4----->"+arr.toString());
			if(arr.length() == 0){
				Toast.makeText(TkQuestionActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
			}else{
				// answers[sub] assumes answers has the same length as arr, which initData and the
				// restore path both keep.
				datiFragment = new DatiyeFragment(sub,count,answers[sub], arr.getJSONObject(sub));
				FragmentManager fm = getSupportFragmentManager();
		    	FragmentTransaction transaction = fm.beginTransaction();
		    	transaction.replace(R.id.datiye_framelayout,datiFragment);
		    	transaction.commit();
		    	doStore(arr.getJSONObject(sub));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void doStore(JSONObject ob){
		try {
			// A step missing from hash throws here; the exception is logged and the image is left
			// unchanged.
			int flag=hash.getInt(ob.getInt("step")+"");
				Drawable drawable ;
				if(flag == 0){
					drawable = this.getResources().getDrawable(R.drawable.wujiaoxing);
				}else{
					drawable = this.getResources().getDrawable(R.drawable.wujiaoxingshixin);
				}
				shoucang.setImageDrawable(drawable);
		} catch (JSONException e) {
			System.out.println("doStore error : " + e.toString());
		}
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.fanhui:
			this.finish();
			break;
		case R.id.shoucang:
			try {
				JSONObject obj=arr.getJSONObject(sub);
				System.out.println("题目信息 ： "+obj.toString());
				if(!obj.isNull("step")){
					int st = obj.getInt("step");
					String str = st + "";
					// The old flag is read before the store call so the success branch can flip
					// it. Results 0, -1 and -2 show failure toasts and leave hash untouched.
					int f = hash.getInt(str);
					StoreOption store = new StoreOption(first, second, third, st,this);
					int flag = store.storeQuestion();
					if(flag == 0){
						Toast sqlError = Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT);
						sqlError.setGravity(Gravity.CENTER, 0, 0);
						sqlError.show();
					}
					if(flag==-1){
						Toast sqlError = Toast.makeText(this, "操作失败，请重新操作", Toast.LENGTH_SHORT);
						sqlError.setGravity(Gravity.CENTER, 0, 0);
						sqlError.show();
					}
					if(flag==-2){
						Toast sqlError = Toast.makeText(this, "操作失败，请先登录", Toast.LENGTH_SHORT);
						sqlError.setGravity(Gravity.CENTER, 0, 0);
						sqlError.show();
					}
					if(flag==1){
						Drawable drawable ;
						// Toggles the local flag to match the operation: 1 becomes 0, anything
						// else becomes 1.
						if( f ==1 ){
							//如果原来是1，变为0
							drawable = this.getResources().getDrawable(R.drawable.wujiaoxing);
							hash.put(str, 0);//更新标记
						}else{
							//如果原来是0，变为1
							drawable = this.getResources().getDrawable(R.drawable.wujiaoxingshixin);
							hash.put(str, 1);
						}
						shoucang.setImageDrawable(drawable);
						Toast sqlSuc = Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT);
						sqlSuc.setGravity(Gravity.CENTER, 0, 0);
						sqlSuc.show();
					}
				}
					
					
			} catch (JSONException e) {
				System.out.println("error_storeDatiyeActivity_onclick:"+e.toString());
			}
			
			break;
		case R.id.datika:
			goToQuestionPaper();
			break;
		case R.id.jiaojuan:
			
			goToQuestionReport();
			break;

		}
		
	}
	/**
	 * These extras mirror the keys onCreate reads on the restore path, except index, which this
	 * method does not send. arr and hash travel as JSON text.
	 */
	private void goToQuestionPaper() {
		Intent intent = new Intent();
		intent.setClass(this, TkQuestionPaperActivity.class);

		intent.putExtra("answers", answers);
		intent.putExtra("steps", steps);
		intent.putExtra("first", first);
		intent.putExtra("second", second);
		intent.putExtra("third", third);
		intent.putExtra("sid", sid);
		intent.putExtra("count", count);
		intent.putExtra("hash", hash.toString());
		intent.putExtra("title", title);
		intent.putExtra("step", step);
		intent.putExtra("arr", arr.toString());
		startActivity(intent);
	}



	private void goToQuestionReport() {
		// With no answers loaded, nothing is sent and nothing happens.
		if(answers.length !=0){
			String sendToServer = "";
			// Builds comma-separated "step:answer" pairs. For example, steps {5,6} with answers
			// {"A",""} gives "5:A,6:".
			for (int i = 0; i < answers.length; i++) {// 遍历答案
				if (i == answers.length - 1) {// 如果到了最后一个
					sendToServer += Integer.toString(steps[i]) + ":" + answers[i];// 生成字符串steps+:+answer

				} else {// 如果还未抵达最后一个
					sendToServer += Integer.toString(steps[i]) + ":" + answers[i] + ",";// 生成字符串steps+:+answer+,
				}
			}
			String url = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Fanswer&first="+first+"&second="+second+"&third="+third+"&answer="+sendToServer+"&flag=1";
			RdHttpGet rdhgt=new RdHttpGet(url,sid);
			String result=rdhgt.getResult();
			try {
				if(result != null &&result != ""){
						try {
							// Progress is recorded only when some answer exists and the user id is
							// non-zero. lastStep is stored under progressKey in MainActivity.Do,
							// then setDoprogress is called.
							if(progressKey != null && progressKey != ""&&UserId.getInstance().getUid()!=0){
								System.out.println("progressKey : " + progressKey + "/" + lastStep);
								MainActivity.Do.put(progressKey, lastStep);
								new MainActivity().setDoprogress(getBaseContext());// 更新Do
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						// Progress is already recorded before this parse, so a malformed result
						// still updates it but skips opening the report.
						JSONObject obj=new JSONObject(result);
						System.out.println("交卷结果："+obj.toString());
						Intent intent=new Intent();
						intent.setClass(this, TkQuestionReportActivity.class);
						intent.putExtra("obj",obj.toString());
						intent.putExtra("answers", answers);
						intent.putExtra("steps", steps);
						intent.putExtra("first", first);
						intent.putExtra("second", second);
						intent.putExtra("third", third);
						intent.putExtra("sid", sid);
						intent.putExtra("count", count);
						intent.putExtra("hash", hash.toString());
						intent.putExtra("title", title);
						intent.putExtra("step", step);
						intent.putExtra("arr", arr.toString());
						startActivity(intent);
						// Finishing here means going back from the report does not return to this
						// quiz.
						this.finish();
				}else{
					Toast.makeText(this, "交卷失败，请重新交卷", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				System.out.println("提交结果错误："+e.toString());
				e.printStackTrace();
				
			}
		}
		
	}


	  /**
     * 
     * 传递事件分发给fragment
     * 
     */
    private ArrayList<MyOnTouchListener> onTouchListeners; 
    
    {
    	 // Instance initializer, so the list exists before any fragment registers.
    	 onTouchListeners= new ArrayList<MyOnTouchListener>(); 
    }
    
    @Override 
    public boolean dispatchTouchEvent(MotionEvent ev) { 
        // Iterating over a copy lets a listener register or unregister during dispatch without a
        // concurrent modification error. The event always reaches super afterwards.
        for (MyOnTouchListener listener : new ArrayList<MyOnTouchListener>(onTouchListeners)) { 
            listener.onTouch(ev); 
        } 
        return super.dispatchTouchEvent(ev); 
    } 

  
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) { 
        onTouchListeners.add(myOnTouchListener);
    } 

  
    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) { 
        onTouchListeners.remove(myOnTouchListener); 
    }
    
    /**
     * 
     * 事件分发监听器
     *
     */
    public interface MyOnTouchListener { 
        /**
         * dispatchTouchEvent ignores this return value, so it cannot consume the event.
         */
        public boolean onTouch(MotionEvent ev); 
    }
}

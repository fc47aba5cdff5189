/*
 * Shows one quiz question and lets the user pick options, view the answer explanation, and swipe
 * to another question. The constructor parses the question JSON into a title and a list of
 * lettered options before any view exists. onCreateView then builds one row per option and
 * registers a gesture listener with the hosting StoreDaTiYeActivity, which forwards touch events
 * to it. Option taps edit the shared `choice` string, and a horizontal fling reports the
 * direction, `sub` and `choice` back to the activity through setFragmentData. Tapping the
 * explanation label fetches the answer and description over HTTP and fills the hidden panel.
 */
package com.torvero.shiping.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.DatiyeAdapter;
import com.torvero.shiping.bean.DatiData;
import com.torlenex.common.GetSessionId;
import com.torlenex.http.RdHttpGet;
import com.torlenex.view.StoreDaTiYeActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDatiyeFragment extends Fragment implements View.OnClickListener{
	private DatiyeAdapter adapter;
	private ScrollView scrollView1;
	private LinearLayout linearLayout;
	private GestureDetector gestureDetector;
	private GestureDetector gesture;
	private GestureDetector mGestureDetector;
	private JSONObject obj;
	private int sub;//当前存储的题号
	private int count;
	private TextView jiexiText,answerText,descText,kaodianText,laiyuanText;
	private LinearLayout ll;
	private  String title;
	private String[] options;
	/**
	 * Letters of the selected options, concatenated in tap order, e.g. "AC"; empty means nothing
	 * is chosen.
	 */
	private String choice="";
	private RelativeLayout relative;//解析的编辑框
	private ArrayList<DatiData> list=new ArrayList<DatiData>();
	/**
	 * Direction codes for doResult; RIGHT is reported to the activity as 0 and LEFT as 1.
	 */
	final int RIGHT = 0;
    final int LEFT = 1;
    private String resolveUrl;//解析的地址
    /**
     * Label tables read by getLaiyuan: f_str is chosen by `first`, and l_str is indexed by
     * `second` - 1.
     */
    private String[] f_str={"历年真题","随堂练习"};
    private String[] l_str={"民法","刑法","行政","民诉","刑诉","商经","三国","理论"};
    private int first,second,third,step,tp;
    private String ft;
    private String answer="";//答案
    private String desc="";//解析的描述
    private StoreDaTiYeActivity.MyOnTouchListener myOnTouchListener;
	public StoreDatiyeFragment() {
	}
	/**
	 * first, second and third are assigned before initdata because initdata builds resolveUrl from
	 * them.
	 */
	public StoreDatiyeFragment(int sub,int count,String choice,JSONObject obj,int first,int second,int third,String ft) {
        this.sub=sub;
		this.count=count;
        this.choice=choice;
        this.first=first;
        this.second=second;
        this.third=third;
        this.ft=ft;
		this.initdata(sub,count,obj);
	}
	/**
	 * Does nothing when "title" is null, leaving title null and the option list empty; e.g. sub 0
	 * and count 20 give a title starting "1/20（label）".
	 */
	public void initdata(int sub,int count,JSONObject obj)
	{
		
            boolean titleMissing=obj.isNull("title");
            try {
				 if(!titleMissing)
				 {
					 step=obj.getInt("step");
					 // step comes from the question JSON, so each question gets its own resolve
					 // URL.
					 resolveUrl="http://appserver.example:8080/webServer/web/index.php?r=learn%2Fresolve&first="+this.first+"&second="+this.second+"&third="+this.third+"&step="+this.step;
					 String str=obj.getString("title");
					 int type=obj.getInt("type");//问题的类型
					 tp=type;
					 String otype=getOptionType(type);
				 	 title=Integer.toString(sub+1)+"/"+Integer.toString(count)+ "（"+otype+"）"+str;
	                 // Options arrive as one '#'-separated string; an empty piece is skipped but
	                 // still uses up its letter, so "x##y" yields A=x and C=y.
	                 options=obj.getString("options").split("#");
	                 if(options.length!=0)
		                {  
	                	   // Cleared first so that calling initdata again replaces the options
	                	   // instead of appending to them.
	                	   list.clear();
		                   for(int i=0;i<options.length;i++)
		                    {
		                        DatiData dd=new DatiData();
		                        String ans=String.valueOf((char) (i+65));
		                        String opt=options[i];
		                        if(opt==null||opt.length()<1)
		                            continue;
		                        dd.setAnswer(ans);
		                        dd.setDesc(opt);
		                        list.add(dd);
		                       
		                    }
		               }
				}
				  }catch(JSONException e) {
			    System.out.println("error:"+e.toString());
	            }
			
				
				
		
                     
		
	}
	/**
	 * Maps type codes 0–3 to display labels; any other code gives an empty label.
	 */
	public String getOptionType(int tp)
	{
		String str="";
		switch(tp){
	      case 0:str="不定选";
	             break;
	      case 1:str="单选";
	             break;
	      case 2:str="多选";
	             break;
	      case 3:str="主观题";
	             break;
	              }
		return str;
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_storedatiye, container, false);
        linearLayout = (LinearLayout)view.findViewById(R.id.linear1);
        scrollView1=(ScrollView)view.findViewById(R.id.scrollView1);
    /* 声明一个手势检测类 */
       gestureDetector= new GestureDetector(getActivity(), onGestureListener);
       // The activity calls this for its touch events, so a fling anywhere on screen reaches
       // gestureDetector, not only touches on this view.
       myOnTouchListener=new StoreDaTiYeActivity.MyOnTouchListener() {
		   @Override
		   public boolean onTouch(MotionEvent ev) {
		        return gestureDetector.onTouchEvent(ev);
		         }
	    };
        ((StoreDaTiYeActivity)getActivity()).registerMyOnTouchListener(myOnTouchListener);
        return initView(view);
    }

	@Override
	public void onDestroyView() {
		// Unregisters so the activity stops sending events to a fragment whose views are gone.
		super.onDestroyView();
		((StoreDaTiYeActivity)getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
	}

	public View initView(View view) {
	    //基本的初始化
		TextView tx=(TextView)view.findViewById(R.id.title_datiye);
		tx.setText(title);
		 jiexiText=(TextView)view.findViewById(R.id.textView1);
		 jiexiText.setOnClickListener(this);
		 relative=(RelativeLayout)view.findViewById(R.id.relative1);
		 relative.setVisibility(View.INVISIBLE);
		 descText=(TextView)view.findViewById(R.id.desc_jiexi);
		 answerText=(TextView)view.findViewById(R.id.answer_jiexi);
		 kaodianText=(TextView)view.findViewById(R.id.kaodian_jiexi);
		 laiyuanText=(TextView)view.findViewById(R.id.laiyuan_jiexi);
		 ll=(LinearLayout)view.findViewById(R.id.listview_datiye);
		 // Each row is built with the current choice so that previously selected letters show as
		 // selected again.
		 for(int i=0;i<list.size();i++)
		 {
			   	 DatiData dd=list.get(i);
			   	 View v = getLinearLayout(dd,choice,i);
			   	 ll.addView(v);
		 }
		
		return view;   
	}
	/**
	 * Used for single-choice questions: it reads only the first letter of choice, resets that
	 * row's marker and empties choice so the caller can append the new letter; e.g. choice "B"
	 * resets child 1.
	 */
	public void doChoiceIndex()//设置单选的时候不能同时改变两个
	{
		if(!choice.equals("")&&!choice.equals(null))
		{
			 char[] rec = choice.toCharArray();
			 int ind=rec[0]-'A';
			 View v=ll.getChildAt(ind);
		     	TextView tv=(TextView)v.findViewById(R.id.textView1);
		     	tv.setBackgroundResource(R.drawable.yuan);
		     	choice ="";
		}
	}
	/**
	 * Sets the list height to the sum of all measured item heights plus the dividers between them;
	 * e.g. 3 items of 50 px with 2 px dividers give 150 + 2*2 = 154. Returns without change when
	 * there is no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {   
		  ListAdapter listAdapter = listView.getAdapter();   
		  if (listAdapter == null) {   
		   return;   
		  }  
		  int totalHeight = 0;   
		  for (int i = 0; i < listAdapter.getCount(); i++) {   
			  View listItem = listAdapter.getView(i, null, listView);   
		   // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural size.
		   listItem.measure(0, 0);   // 计算子项的宽高   
		   totalHeight += listItem.getMeasuredHeight();   // 统计所有子项的总高度   
		  }   
	   
		  ViewGroup.LayoutParams params = listView.getLayoutParams();   
		  params.height = totalHeight   
		    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
		     
		  listView.setLayoutParams(params);
	}
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returning true on down is required, or the detector does not go on to report the fling.
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    float velocityY) {
     // Only the horizontal distance is checked, and velocity is ignored; a finger moving more than
     // 200 px to the right counts as RIGHT.
     float x = e2.getX() - e1.getX();
     if (x > 200) {
    	     doResult(RIGHT);
		     ((StoreDaTiYeActivity)getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
         } else if (x < -200) {
        	 doResult(LEFT);
        	 ((StoreDaTiYeActivity)getActivity()).unregisterMyOnTouchListener(myOnTouchListener); 
         }
         return true;
     }
    };
    //当滑动的时候利用回调函数传值
	public void doResult(int action)
	{
		switch(action)
		{
		case RIGHT:
			   ((StoreDaTiYeActivity)getActivity()).setFragmentData(0, sub, choice);
			    System.out.println("go right");  
 		break; 
		case LEFT:
			   ((StoreDaTiYeActivity)getActivity()).setFragmentData(1, sub, choice);
			  System.out.println("go left");
 		break;
		}
		
	}
	//获取来源
	public String getLaiyuan()
	{
		String str="";
		switch(first)
		{
		 case 1:str=f_str[0]+">>"+second+"真题测试";
		        break;
		 case 2:if(second>=1&&second<=8)
			       str=f_str[1]+">>"+l_str[second-1];
		        break; 
		}
		return str;
	}
	//请求网络解析
	private int sendResolve()
	{
		 int result=0;
	   String sessionUuid=GetSessionId.getSessionId(getActivity());
       RdHttpGet get = new RdHttpGet(resolveUrl, sessionUuid);	
	   String resultString = get.getResult();  
	  
	     if(resultString!=null&&resultString!="")
	      {    
            JSONObject obj;    
	       try{
     		obj = new JSONObject(resultString);
         	  if(!obj.isNull("result"))
	    	{
            if(obj.getInt("result")!=1)
     		   result=obj.getInt("result");
        	else
        	{
        	  // A missing "data" object throws here, and the outer catch leaves result at 0.
        	  JSONObject ob=obj.getJSONObject("data");
        	  try{
        		 answer=ob.getString("answer");
        		 desc=ob.getString("desc");
        		 
        		 result=1;
        	  }catch(Exception e)
        	  {
        		  System.out.println("error_ob:"+e.toString());
        	  }
        		
        	}
        	  
            		}
       }catch(Exception e)
        {
                   System.out.println("error_obj:"+e.toString());
         }
				  
	      }
			   return result;  
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.textView1:
			     Drawable cursor = null;
			     // Opening the panel always refetches; closing it needs no network.
			     if(relative.getVisibility()==View.VISIBLE)
			     {
			      relative.setVisibility(View.INVISIBLE);
			  	  cursor = getResources().getDrawable(R.drawable.xiashuangjiantou);
			     }
			     else
			     {
			    	 int ret=sendResolve();
			    	 if(ret==1)
			    	 {
			    		 String str="";
			    		 // The user's letters are shown next to the correct answer only when
			    		 // something was selected.
			    		 if(choice!=null&&choice!="")
			    			str="你的答案是："+choice+"正确答案是："+answer;
			    		 else
			    			str="正确答案是："+answer; 
			    	 answerText.setText(str);
			    	 descText.setText(desc);
			    	 kaodianText.setText("『考点』："+ft);
			    	 laiyuanText.setText("『来源』:"+getLaiyuan());
			    	 relative.setVisibility(View.VISIBLE);
				     cursor = getResources().getDrawable(R.drawable.shangshuangjiantou);
			    	 }
			    	 else
			    	 {
			    		 Toast toast = Toast.makeText(getActivity(), "获取解析失败，请检查网络", Toast.LENGTH_SHORT);
		    		     toast.setGravity(Gravity.CENTER, 0, 0);
		    		     toast.show();
		    		     // On failure this break skips the arrow update, so the label keeps its
		    		     // collapsed arrow.
		    		     break;
			    	 }
			     }
			    		
			  // Bounds must be set because setCompoundDrawables draws using the drawable's own
			  // bounds.
			  cursor.setBounds(0, 0, cursor.getMinimumWidth(), cursor.getMinimumHeight());   
			  jiexiText.setCompoundDrawables(null, null, cursor, null);     
			 break;
		}
		
	}
	//选择A或者B，并更新到ABCD视图
	public View getLinearLayout(DatiData dd,String chosen,int index)
	{
		
		 View view=LayoutInflater.from(getActivity()).inflate(R.layout.layout_datiye_option, null);
	     TextView textView=(TextView)view.findViewById(R.id.child_text);
	     final TextView ch=(TextView)view.findViewById(R.id.textView1);
	     String str=dd.getDesc();
		 textView.setText(str);
		 ch.setText(dd.getAnswer());
		 
		 // A row starts marked when its letter appears anywhere in chosen.
		 if(chosen.indexOf(dd.getAnswer())!=-1)
		 {
			 ch.setBackgroundResource(R.drawable.yuanquanlan);
		 }
		 else
		 {
			 ch.setBackgroundResource(R.drawable.yuan);
		 }
		// The row's view id is its position in list.
		view.setId(index);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
		    public void onClick(View v) {
		             // Tapping an unselected letter adds it, first clearing any earlier letter for
		             // single choice (tp 1); tapping a selected letter removes it. E.g. for a
		             // multiple-choice question, choice "A" plus a tap on C gives "AC", then a tap
		             // on A gives "C".
		             if(choice.indexOf(dd.getAnswer())==-1)//选中
		             {
		            	 if(tp==1)//单选
		            		 doChoiceIndex();
		            	 choice=choice+dd.getAnswer();
		            	 ch.setBackgroundResource(R.drawable.yuanquanlan);
		             }
		             else
		             {
		            	 choice=choice.replace(dd.getAnswer(), "");
		            	 ch.setBackgroundResource(R.drawable.yuan);
		             }
		          }   
		    });
		return view;
		
	}
	
	
	
}

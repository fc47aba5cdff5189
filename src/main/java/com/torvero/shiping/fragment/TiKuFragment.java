/*
 * Shows a question-bank screen with an auto-cycling banner, a tabbed pager of category pages and
 * the user's stats. onCreateView fetches the banner URLs once into the static infos list, which
 * all instances share, and passes them to the ImageCycleView. It then calls initView, which wires
 * the pager to its tab indicator and calls setUserInfo. setUserInfo fetches the user record
 * synchronously, so username, record and rate are filled before their text views are set. The
 * lifecycle callbacks stop the banner cycling on pause and destroy and restart it on resume.
 */
package com.torvero.shiping.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.torvero.shiping.R;
import com.torvero.shiping.adapter.TikuLeiBieFragmentAdapter;
import com.torvero.view.TabPageIndicator;
import com.torlenex.common.ADInfo;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.ImageCycleView;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TiKuFragment extends Fragment {
	private ImageCycleView mAdView;
	private String[] imageUrls;
	private TextView usernameText;
	private TextView recordText;
	private TextView rateText;
	private TikuLeiBieFragmentAdapter adapter;
	private Button button1;
	private String url="http://appserver.example:8080/webServer/web/index.php?r=site%2Fuserinfo";
	/**
	 * Static, so the banner list survives new instances and is fetched only while null or empty;
	 * it stays null when the banner request fails or has no "num".
	 */
	private static ArrayList<ADInfo> infos;
	private String record=null;
	private int rate=0;
	private String username=null;
	private String userinfo="";
	private String linian="";
	private String suitang="";
	/**
	 * Overwritten with the server username each time setUserInfo finds one, so other code can read
	 * the latest nickname without an instance.
	 */
	public static String nickname="";
	public TiKuFragment(){}
	/**
	 * linian and suitang are forwarded to the pager adapter in initView; userinfo is only stored.
	 */
	public TiKuFragment(String userinfo,String linian,String suitang){
		this.userinfo=userinfo;
		this.linian=linian;
		this.suitang=suitang;
	}
    @Override  
    public View onCreateView(LayoutInflater inflater,  
            ViewGroup container, Bundle savedInstanceState) {  
        View v = inflater.inflate(R.layout.activity_tiku,container,  
                false);  
        if(infos==null||infos.size()==0){
        	//一次性读取banner信息，供给跳转时复用
        	System.out.println("get banner");
        	getBanner();
        }
        mAdView = (ImageCycleView) v.findViewById(R.id.ad_view);
        //配置数据到banner图，数据由后台获取          
        mAdView.setImageResources(infos, mAdCycleViewListener);
        initView(v);
        return v;  
    }  
    /**
     * 重写生命周期方法，使banner动起来
     */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdView.pushImageCycle();
	}
	@Override
	public void onPause() {
		
		super.onPause();
		// Stops the cycling while the fragment is not visible; onResume restarts it.
		mAdView.pushImageCycle();
	}
	@Override
	public void onResume() {
		super.onResume();
		mAdView.startImageCycle();
	}
    /**
     * banner的适配器
     */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {  
        public void onImageClick(ADInfo info, int position, View imageView) {
        }
        // Each call builds placeholder images (stub, empty URI, failure) with memory and disc
        // caching, initialises the ImageLoader singleton with that configuration, then loads
        // imageURL into imageView.
        public void displayImage(String imageURL, ImageView imageView) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()  
                    .showStubImage(R.drawable.icon_stub)  
                    .showImageForEmptyUri(R.drawable.icon_empty)  
                    .showImageOnFail(R.drawable.icon_error)  
                    .cacheInMemory(true)  
                    .cacheOnDisc(true)  
                    .build();  
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())  
                    .defaultDisplayImageOptions(options)  
                    .threadPriority(Thread.NORM_PRIORITY - 2)  
                    .denyCacheImageMultipleSizesInMemory()  
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())  
                    .tasksProcessingOrder(QueueProcessingType.LIFO)  
                    .build();  
            ImageLoader.getInstance().init(config);  
            ImageLoader.getInstance().displayImage(imageURL, imageView);       
        }
    };  
    
    /**
     * 初始化视图，设置各部分数字
     */
	private void initView(View v) {
		usernameText =(TextView) v.findViewById(R.id.textView3);
		recordText=(TextView) v.findViewById(R.id.textView6);
		rateText=(TextView) v.findViewById(R.id.textView2);
        ViewPager pager = (ViewPager) v.findViewById(R.id.pager); 
        adapter = new TikuLeiBieFragmentAdapter(getChildFragmentManager(),getActivity(), linian, suitang);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.indicator);  
        indicator.setViewPager(pager);
        // Must run before the text fields below are set, because it synchronously fills username,
        // record and rate.
        setUserInfo();
        int uid=UserId.getInstance().getUid();
        // A uid of 0 means not logged in; the label then shows 未登录 even if the server returned a
        // username.
        if(uid==0){
        	usernameText.setText("未登录");
        }else{
        	if(username!=null)
        		usernameText.setText(username);
        }
        if(record!=null)
        	   recordText.setText(record);
       // A rate of 0 leaves the layout's default text, so an actual 0% is not shown.
       if(rate!=0) 
           rateText.setText(rate+"%");
	    button1=(Button) v.findViewById(R.id.button1);
	    button1.setVisibility(View.GONE);
	}
	/**
	 * 设置用户信息，请求接口
	 */
	public void setUserInfo(){
	// The stored session id goes with the request so the server can tell which user's stats to
	// return.
	String sid= GetSessionId.getSessionId(getActivity());
	RdHttpGet get=new RdHttpGet(url,sid);
	try{
		String result=get.getResult();
		if(result==null||result.isEmpty())
			System.out.println("server or network error");
		else{
			JSONObject obj=new JSONObject(result);
			System.out.println("题库个人信息："+obj.toString());
			if(!obj.isNull("username")){
				username=obj.getString("username");
				nickname=username;
			}
			// Only "first" is checked; if "second" or "third" is missing, getString throws, the
			// catch below logs it and record keeps its old value. For example, first "A", second
			// "B" and third "C" give "A>B>C".
			if(!obj.isNull("first")){
				String first=obj.getString("first");
				String second=obj.getString("second");
				String third=obj.getString("third");
				record=first+">"+second+">"+third;
			}
			
			if(!obj.isNull("num"))
				rate=obj.getInt("num");
		}
	
	}catch(Exception e){
		System.out.println("TikuFragment error : "+e.toString());
	}
	}
	/**
	 * 判断是否能获取到banner的url
	 */
	public void getBanner(){
		RdHttpGet get=new RdHttpGet("http://appserver.example:8080/webServer/web/index.php?r=learn%2Fbanner");
		String result=get.getResult();
		// On an empty response, imageUrls becomes three nulls and infos is left unchanged.
		if(result==null||result.isEmpty()){
			imageUrls=new String[3];
		}else{
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				if(obj.isNull("num")){
					imageUrls=new String[3];
				}else{
					// The data object is keyed "1" to "num". For example, num 3 reads keys "1",
					// "2" and "3" into imageUrls[0..2].
					int num=obj.getInt("num");
					JSONObject ob =obj.getJSONObject("data");
					imageUrls=new String[num];
					for(int i=0;i<num;i++){
						imageUrls[i]=ob.getString(""+(i+1));
					}
					// infos is replaced only on this path, one ADInfo per URL, with content
					// "top-->0", "top-->1", and so on.
					infos = new ArrayList<ADInfo>();
					for(int i=0;i<imageUrls.length;i++){
						ADInfo info=new ADInfo();
						info.setUrl(imageUrls[i]);	
						info.setContent("top-->"+i);						
						infos.add(info);	
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

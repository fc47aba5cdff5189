/*
 * Builds a two-pane book screen: a left grid of six category tabs and a right grid of the books in
 * the selected category, each opening its link when tapped. On create, initData fills the tab
 * list. sendUrl then fetches a JSON object keyed "1" to "6" and turns each entry into a BooksLB
 * with id, order, link and a downloaded bitmap, appended to the matching list in book. pt holds
 * the selected tab; initRight copies book.get(pt) into list1 and initRightAdapter rebinds the
 * right grid, and every tab click repeats both calls. All downloads finish before any view is set
 * up.
 */
package com.torlenex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.BooksleftAdapter;
import com.torvero.shiping.adapter.BooksrightAdapter;
import com.torvero.shiping.bean.BooksLB;
import com.torvero.shiping.bean.BooksRight;
import com.torvero.shiping.bean.Myself;
import com.torlenex.http.RdHttpGet;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksActivity extends Activity {
	private GridView gv,gv1;
	private BooksleftAdapter adapter;
	private BooksrightAdapter adapter1;
	/**
	 * Replaced by a new list on every initRight call rather than cleared, so it always mirrors the
	 * current tab only.
	 */
	private  ArrayList<BooksRight>list1;//size不定 结合book的pt
	private Drawable drawable1,drawable2,drawable3,drawable4,drawable5,drawable6; 
	/**
	 * Only the first entry is an "on" icon, so tab 0 starts highlighted, matching pt's initial 0.
	 */
	private Drawable drawable[];
	private String titles[]={"学习包","导 学","讲 义","真 题","习 题","精 粹"};
	private  ArrayList<Myself>list=new ArrayList<Myself>();  
	private ImageButton fanhui;
	private int[]xuexibao={R.drawable.wo_xuexibao1};//学习包常量
	private int[]daoxue={R.drawable.wo_daoxue_xingfa,R.drawable.wo_daoxue_sanguo,
			R.drawable.wo_daoxue_minfa,R.drawable.wo_daoxue_xingzheng,
			R.drawable.wo_daoxue_xingsu,R.drawable.wo_daoxue_shangjing,
			R.drawable.wo_daoxue_lilun,R.drawable.wo_daoxue_minsu};
	private int[]jiangyi={R.drawable.wo_jiangyi_xingfa,R.drawable.wo_jiangyi_sanguo,
			R.drawable.wo_jiangyi_minfa,R.drawable.wo_jiangyi_xingzheng,
			R.drawable.wo_jiangyi_xingsu,R.drawable.wo_jiangyi_shangjing,
			R.drawable.wo_jiangyi_lilun,R.drawable.wo_jiangyi_minsu};
	private int[]jingcui={R.drawable.wo_jingcui_xingfa,R.drawable.wo_jingcui_sanguo,
			R.drawable.wo_jingcui_minfa,R.drawable.wo_jingcui_xingzheng,
			R.drawable.wo_jingcui_xingsu,R.drawable.wo_jingcui_shangjing,
			R.drawable.wo_jingcui_lilun,R.drawable.wo_jingcui_minsu};
	private int[]xiti={R.drawable.wo_xiti_xingda,R.drawable.wo_xiti_sanguo,
			R.drawable.wo_xiti_minfa,R.drawable.wo_xiti_xingzheng,
			R.drawable.wo_xiti_xingsu,R.drawable.wo_xiti_shangjng,
			R.drawable.wo_xiti_lilun,R.drawable.wo_xiti_minsu};
	private int[]zhenti={R.drawable.wo_zhenti_xingfa,R.drawable.wo_zhenti_sanguo,
			R.drawable.wo_zhenti_minfa,R.drawable.wo_zhenti_xingzheng,
			R.drawable.wo_zhenti_xingsu,R.drawable.wo_zhenti_shangjing,
			R.drawable.wo_zhenti_lilun,R.drawable.wo_zhenti_minsu};
	private int[][] books=new int[6][];
	/**
	 * One index shared by titles, onIcons, offIcons and book, so all four arrays must stay in the
	 * same category order.
	 */
	private int pt=0;
	private int[] onIcons={R.drawable.wo_xuexibao_on,R.drawable.wo_daoxue_on,R.drawable.wo_jiangyi_on,
			R.drawable.wo_zhenti_on,R.drawable.wo_xiti_on,R.drawable.wo_jingcui_on,
			};
	private int[] offIcons={R.drawable.wo_xuexibao_off,R.drawable.wo_daoxue_off,R.drawable.wo_jiangyi_off,
			R.drawable.wo_zhenti_off,R.drawable.wo_xiti_off,R.drawable.wo_jingcui_off,
			};
	/**
	 * 书城界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wo_peitaotushu);
		initData();
		initView();		
	}
	//变长数组book 存图片  注意取book是根据选择 即根据pt
		private ArrayList<BooksLB> book1 = new ArrayList<BooksLB>();
		private ArrayList<BooksLB> book2 = new ArrayList<BooksLB>();
		private ArrayList<BooksLB> book3 = new ArrayList<BooksLB>();
		private ArrayList<BooksLB> book4 = new ArrayList<BooksLB>();
		private ArrayList<BooksLB> book5 = new ArrayList<BooksLB>();
		private ArrayList<BooksLB> book6 = new ArrayList<BooksLB>();
		//图片数组
		private ArrayList<ArrayList<BooksLB>> book = new ArrayList<ArrayList<BooksLB>>();
	private void initData() {
		drawable1=getResources().getDrawable(R.drawable.wo_xuexibao_on);
		drawable2=getResources().getDrawable(R.drawable.wo_daoxue_off);
		drawable3=getResources().getDrawable(R.drawable.wo_jiangyi_off);
		drawable4=getResources().getDrawable(R.drawable.wo_zhenti_off);
		drawable5=getResources().getDrawable(R.drawable.wo_xiti_off);
		drawable6=getResources().getDrawable(R.drawable.wo_jingcui_off);
		drawable=new Drawable[]{drawable1,drawable2,drawable3,drawable4,drawable5,drawable6};
		for(int i=0;i<titles.length;i++){//左列表 图文 初始化
			Myself mf=new Myself();
			mf.setDrawable(drawable[i]);
			mf.setTitle(titles[i]);
			list.add(mf);
		}
		// These adds must come before sendUrl, which appends through book.get(i-1) and would fail
		// on an empty outer list.
		book.add(book1);
		book.add(book2);
		book.add(book3);
		book.add(book4);
		book.add(book5);
		book.add(book6);
		
		sendUrl();//获取图片与url地址
		//右列表 初始化
		books[0]=xuexibao;
		books[1]=daoxue;
		books[2]=jiangyi;
		books[3]=zhenti;
		books[4]=xiti;
		books[5]=jingcui;
		
		// Builds list1 for pt 0, the tab shown highlighted at start.
		initRight();//建立右边数组
		
	}
	private void initRight() {//初始化右邊數組
		list1=new ArrayList<BooksRight>();
		//pt表示左列表点击的哪个
		ArrayList<BooksLB> bk = book.get(pt);//存放所要显示列表 图片
		// A category with no entries gives an empty list1 and an empty right grid.
		for(int i=0;i<bk.size();i++){
			BooksRight br=new BooksRight();
			br.setUrl(bk.get(i).getUrl()); //存放点击所要转向的地址
			br.setAppimage(bk.get(i).getAppimage());//设置图片链接
			br.setBtm(bk.get(i).getBtm());//设置图片Bitmap
			list1.add(br);
		}
	}
	private void initView() {
		fanhui=(ImageButton) findViewById(R.id.fanhui);
		//点击返回上层
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();							
			}
		});
		//初始化左右列表之后 
		gv=(GridView) findViewById(R.id.gridView1);
		gv1=(GridView) findViewById(R.id.gridView2);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		adapter = new BooksleftAdapter(getBaseContext(), list);
		gv.setAdapter(adapter);
		
		//左列表监听器
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every tab gets its off icon except the tapped one, which gets the on icon at the
				// same index.
				for(int i=0;i<titles.length;i++){
					//根据pt位置挑选
				   ImageView iv = (ImageView) parent.getChildAt(i).findViewById(R.id.imageView1);
				   if(position==i){
					   iv.setImageDrawable(getResources().getDrawable(onIcons[i]));
				   }else{
					   iv.setImageDrawable(getResources().getDrawable(offIcons[i]));
				   }
				}
				pt=position;//记录当前第几个 点击 
				// initRight builds a new list1, so initRightAdapter must follow to bind a fresh
				// adapter to it.
				initRight();//把当前所要显示的图片和url放到数组里 覆盖
				initRightAdapter();
				
			}
		});
		//左列表显示
		adapter.notifyDataSetChanged();
		initRightAdapter();
	}
	//右列表显示 设置监听 点击跳转
	private void initRightAdapter() {
		gv1.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		// A new adapter is created on each call, and the click listener below reads list1 as it
		// stands at click time.
		adapter1 = new BooksrightAdapter(getBaseContext(), list1);
		gv1.setAdapter(adapter1);
		
		//右列表监听器
		gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // Position follows list1, which keeps the order of the category's JSON array.
				 BooksRight br=list1.get(position);
				 // The stored url is handed to ACTION_VIEW unchanged, so whichever app handles its
				 // scheme opens it.
				 Uri uri=Uri.parse(br.getUrl());
				 Intent intent=new Intent(Intent.ACTION_VIEW,uri); 
				 startActivity(intent);  
				
			}
		});
		//右列表显示
		adapter1.notifyDataSetChanged();
	}
	
	private void sendUrl(){
		String url = "http://appserver.studyhub.example:8080/webServer/web/index.php?r=book%2Finfo";//获取json包
		RdHttpGet rdhttpget = new RdHttpGet(url);
		String result = rdhttpget.getResult();
		// A null result from RdHttpGet means the request failed; every category list then stays
		// empty.
		if(result!=null && result!=""){   
			JSONObject json;
			JSONArray json_arr;
			try {
				json = new JSONObject(result);//将result转换json   放到 json中 图片与url
				// Keys "1" to "6" map to book indexes 0 to 5; a missing or null key leaves that
				// category empty.
				for(int i=1;i<7;i++){//按分类1-6取出图片与url 每个图片对应不同的url 
					if(json.isNull(String.valueOf(i))==false){
						json_arr = json.getJSONArray(String.valueOf(i));
						for(int j=0;j<json_arr.length();j++){
							BooksLB bb = new BooksLB();
							// A missing id, order, url or appimage throws JSONException, which
							// stops the whole parse at the catch below while keeping entries
							// already added.
							JSONObject o = (JSONObject) json_arr.get(j);
							bb.setId(o.getInt("id"));
							bb.setOrder(o.getInt("order"));

							String appUrl = o.getString("url");
							bb.setUrl(appUrl);//url
								
							String appimage  = o.getString("appimage");	
							bb.setAppimage(appimage);//图片链接
							
							// A one-character appimage is read as a number so that "0" can select
							// the default picture. For example, "0" gives aimg 0 and the default
							// URL, while "5" gives aimg 5 and the base path plus "5".
							int aimg = 1;
							if(appimage.length()==1){
								aimg = Integer.parseInt(appimage);
							}
							String url_pic = "";
							// JSON null read with getString arrives as the text "null", which is
							// why that string also picks the default image.
							if(appimage==null || "".equals(appimage) || "null".equals(appimage) ||( aimg==0)){
								url_pic = "http://www.studyhub.example/res/images/wo_daoxue_xingfa.jpg";
							}else{
								url_pic = "http://www.studyhub.example/res/images/" + appimage  ;
							}
							
							Bitmap btm = null;
							try{
								// The == test holds when url_pic was assigned the same literal in
								// the default branch, since Java interns string literals. The
								// default bitmap is downloaded once, cached in bit_bk, and reused
								// for later entries and later instances.
								if(url_pic == "http://www.studyhub.example/res/images/wo_daoxue_xingfa.jpg" && bit_bk !=null){
									btm = bit_bk;
								}else{
									btm = getBitmap(url_pic);
								}
								bb.setBtm(btm);//图片
							}
							catch(IOException e){
								e.printStackTrace();
							}
							book.get(i-1).add(bb);
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			System.out.println("url error or network error");
		}
		
	}
	
	/**
	 * Static, so the cached default bitmap outlives this activity and is shared by every instance.
	 */
	private static Bitmap bit_bk = null;
	private Bitmap getBitmap (String urlpath) throws IOException{
		
		URL url = new URL(urlpath);//获取URL对象
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();//获取网络连接对象
		// Only a 5000 ms connect timeout is set; reading the body uses the connection's default
		// read timeout.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		Bitmap bitmap = null;
		if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){//判断请求处理是否成功
			InputStream inputStream = conn.getInputStream();//获取输入流
			Bitmap btm = BitmapFactory.decodeStream(inputStream);
			// Every image is scaled to 540 by 500 pixels whatever its original aspect ratio.
			bitmap = Bitmap.createScaledBitmap(btm, 540, 500, true);
			// Only a call made with the default-image literal fills the cache that sendUrl checks.
			if(urlpath == "http://www.studyhub.example/res/images/wo_daoxue_xingfa.jpg"){
				bit_bk = bitmap;
			}
		}
		// Returns null when the status isn't 200; the caller stores that null as the entry's
		// bitmap.
		return bitmap;
	}

}

/*
 * Lists, for one author, the five sub-categories whose files are fully downloaded to the
 * external-storage Download folder. The data comes from the "videos" JSON extra, keyed by author
 * id and then by "1" to "5". initData builds one row per non-empty category in arrLists and
 * appends that row's paths to `files` at the same index. `checked` marks the selected rows, with
 * the same index again. refreshList rebuilds the adapter and click handling after each change.
 * Deleting removes the files and their fileDownloading rows for the checked rows, then rebuilds
 * everything from disk.
 */
package com.torvero.shiping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.VideoDownloadedAdapter;
import com.torvero.shiping.bean.DBHelper;
import com.torvero.shiping.bean.VideoDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadedAuthorActivity extends Activity{
	private TextView title;
	private Button delete;
	private ImageButton choice;
	private ImageButton back;
	private Button select;
	private RelativeLayout loadingRelativeLayout;//进度条
	private ListView list;
	private String url="http://appserver.example:8080/webServer/web/index.php?r=video%2Fauthor&author=";
	private int authorid=0;
	private String law="";
	private String[] subs=new String[]{"星辰导学","星辰精讲","星辰真题","星辰精粹","星辰金题"};
	private VideoDownloadedAdapter adapter;
	private ArrayList<VideoDownload> arrLists=new ArrayList<VideoDownload>();//视频法规ListView数据源
	private int[] checked=new int[0];//记录Checkbox选中位置
	private int flag=0;//默认不可编辑，并不选择 0 不可编程 1 可编辑，并半选
	private JSONArray files=new JSONArray();//保存已下载的文件
	private String data="";//保存已下载的文件，跳转到分目录使用
	private String videos="";//所有已下载文件
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jt_videos_author_download);
		//Activity间切换获取传递的参数
		Bundle bundle=this.getIntent().getExtras();
		//判断是否存在authorId
		if(bundle.containsKey("authorId")){
			// Without authorId, authorid stays 0, initData is skipped and the list shows empty.
			authorid=bundle.getInt("authorId");
			law=bundle.getString("law");
			videos=bundle.getString("videos");
		}
		initView();
	}
	
	public void initView(){
		title=(TextView)findViewById(R.id.download_author_title);
		delete=(Button)findViewById(R.id.delete);
		list=(ListView)findViewById(R.id.download_author_listview);
		choice=(ImageButton)findViewById(R.id.download_choice);
		back=(ImageButton)findViewById(R.id.back);
		select=(Button)findViewById(R.id.select_all);
		loadingRelativeLayout=(RelativeLayout)findViewById(R.id.lodingRelativeLayout);
		loadingRelativeLayout.setVisibility(View.GONE);
		//绑定视频名字
		title.setText(law);
		arrLists.clear();
		if(this.authorid!=0){
			initData();
		}
		
		//将Adapter绑定到ListView
		refreshList(flag,0);
		/**
		 * 监听编辑、取消按钮
		 */
		choice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(flag==0){
					flag=1;
				}else{
					flag=0;
				}
				// Toggling edit mode always clears every selection by reallocating the array at
				// the row count.
				checked=new int[arrLists.size()];
				refreshList(flag,0);
			}
		});
		/**
		 * 监听删除按钮
		 * 删除数据库和文件
		 */
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				deleteChecked();
				// The list is rebuilt from disk after deleting, so categories with no remaining
				// complete files drop out; flag is kept as it was.
				arrLists.clear();
				if(authorid!=0){
					initData();
				}
				//将Adapter绑定到ListView
				refreshList(flag,0);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//全选按钮
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all always switches on edit mode, so later taps toggle rows instead of
				// opening them.
				flag=1;//全选后进入编辑状态，点击切换选中
				refreshList(1,1);//1代表可编辑并半选 第二个参数1代表全选
			}
		});
	}
	/**
	 * 获取本地文件数据
	 * 获取所有老师下的五个分目录里的文件数据，并统计所有文件的数量和大小
	 * 如果有子目录内还有文件，则显示该子目录
	 */
	public void initData(){
		// Reset on each load so that index i of files keeps matching row i of arrLists.
		files=new JSONArray();
		try {
			JSONObject obj=new JSONObject(videos);
			// Stays empty when the author key is missing, so the loop below adds no rows.
			JSONObject ob=new JSONObject();//无此老师时为空，不显示分目录
			if(!obj.isNull(Integer.toString(authorid))){//查看ID为XXX老师下的文件
				// Raw JSON for this author, handed on unchanged to VideoDownloadedSubsActivity.
				data=obj.getJSONObject(Integer.toString(authorid)).toString();
				ob=obj.getJSONObject(Integer.toString(authorid));
			}
			// Keys "1" to "5" map to subs[0] to subs[4]; a row's id is i+1, and a click later
			// turns it back into subs[step-1].
			for(int i=0;i<5;i++){
				if(!ob.isNull(Integer.toString(i+1))){
					JSONArray arr=ob.getJSONArray(Integer.toString(i+1));
					JSONObject json=this.getFileData(arr);//arr  fid类型的数组
					if(!json.isNull("size")){
						int size=json.getInt("size");//文件个数
						if(size>0){
							VideoDownload vd=new VideoDownload();
							vd.setId(i+1);
							vd.setTitle(subs[i]);
							vd.setSize(size);
							vd.setTotalBytes(json.getInt("bytes"));
							arrLists.add(vd);//将分目录添加到ListView数据源
							// Appended only together with a row, which keeps files and arrLists
							// index-aligned.
							files.put(json.getJSONArray("files"));
						}
					}
				}
			}
			// When no row is found, checked keeps its previous length; the i<files.length() test
			// in deleteChecked stops that from reading past files.
			if(arrLists.size()>0){
				checked=new int[arrLists.size()];
				for(int k=0;k<arrLists.size();k++){
					checked[k]=0;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据文件ID获取视频文件
	 * @param arr
	 * @return
	 */
	public JSONObject getFileData(JSONArray arr){
		int size=0;//记录文件个数
		int bytes=0;//记录文件大小
		JSONArray ar=new JSONArray();//记录文件
		JSONObject ob=new JSONObject();
		for(int j=0;j<arr.length();j++){
			JSONObject o;
			try {
				o=arr.getJSONObject(j);
				//判断视频文件是否存在
				String file=o.getString("file");//文件名字
				try {
					URLDecoder.decode(o.getString("play"),"UTF-8");//解码下载地址
					String path=Environment.getExternalStorageDirectory().getPath()+"/Download/"+file;
					if(fileIsExists(path)){
						boolean isHas=false;
						int vtotal=o.getInt("video_size");
						try {
							int vcurr=this.getFileSizes(path);
							if(vcurr<vtotal){//判断视频是否下载完成
								isHas=true;
							}
							if(!isHas){//下载完成将路径添加到数据中，并记录个数
								ar.put(path);
								size++;
								bytes+=vcurr;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				//判断音频文件是否存在
				String song_name=o.getString("song_name");
				try {
					URLDecoder.decode(o.getString("song_down"),"UTF-8");//解码下载地址
					String song_path=Environment.getExternalStorageDirectory().getPath()+"/Download/"+song_name;
					if(fileIsExists(song_path)){
						boolean isExt=false;
						int stotal=o.getInt("song_size");
						try {
							int vcurr=this.getFileSizes(song_path);
							if(vcurr<stotal){//判断音频是否下载完成
								isExt=true;
							}
							if(!isExt){//下载完成将路径添加到数据中，并记录个数
								ar.put(song_path);
								size++;
								bytes+=vcurr;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		try {
			ob.put("size", size);//文件个数
			ob.put("bytes", bytes);//文件大小总和
			ob.put("files", ar);//文件
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ob;
	}
	
	/**
	 * 文件是否存在
	 * @param path
	 * @return
	 */
	public boolean fileIsExists(String path){
		try{
			File f=new File(path);
			if(f.exists()){
				return true;
			}
		}catch(Exception e){
			return false;
		}
		return false;
	}
	/**
	 * 获取文件大小
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public int getFileSizes(String path) throws Exception{
		int size=0;
		if(this.fileIsExists(path)){
			File file=new File(path);
				try {
					FileInputStream fis=new FileInputStream(file);
					size+=fis.available();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		}
		return size;
	}
	
	/**
	 * 绑定Adapter到ListView
	 * num 编辑标志
	 * type 全选标志
	 */
	public void refreshList(int num,int type){
		adapter=new VideoDownloadedAdapter(this,num,arrLists,type);		
		list=(ListView)findViewById(R.id.download_author_listview);
		list.setAdapter(adapter);
		if(num==1&&type==1){//如果是全选
			for(int i=0;i<checked.length;i++){
				checked[i]=1;
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(flag==1){//如果是可编辑状态 则选中Checkbox框
					// Keeps checked and the adapter's static isSelected map in step, so checkboxes
					// redraw with the same state.
					if(checked[position]==0){
						checked[position]=1;//记录位置，选中状态
						VideoDownloadedAdapter.getIsSelected().put(position, true);//重绘时checkbox为选中
					}else{
						checked[position]=0;//记录位置，未选中状态
						VideoDownloadedAdapter.getIsSelected().put(position, false);//重绘时checkbox为未选中
					}
					adapter.notifyDataSetChanged();
				}else{
					VideoDownload vd=arrLists.get(position);
					int step=vd.getId();//获取点击步骤
					Intent intent=new Intent();
					intent.setClass(VideoDownloadedAuthorActivity.this,VideoDownloadedSubsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("authorId", authorid);
					bundle.putString("law", law);
					bundle.putString("data", data);
					bundle.putInt("step", step);
					bundle.putString("sub", subs[step-1]);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		adapter.notifyDataSetChanged();
	}
	/**
	 * 删除文件及数据库记录
	 */
	public void deleteChecked(){
		for(int i=0;i<checked.length;i++){
			if(checked[i]!=0 && i<files.length()){
					try {
						JSONArray arr=files.getJSONArray(i);
						for(int j=0;j<arr.length();j++){
							String path=arr.getString(j);
							if(fileIsExists(path)){
								File file=new File(path);
								file.delete();
								//删除数据库记录
								String name=path.substring(path.lastIndexOf('/')).replace("/", "");
								DBHelper dbHelper=new DBHelper(this);
								SQLiteDatabase db=dbHelper.getWritableDatabase();
								String sql="DELETE FROM fileDownloading WHERE fileName=?";
								db.execSQL(sql,new Object[]{name});
								db.close();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
	}
	
	/**
	 * 从SharedPreferences中获取sessionID值
	 * @return String phpSessionId
	 */
	public String getSessionId(){
		SharedPreferences sp=getSharedPreferences("cookie",Context.MODE_PRIVATE);
		String sessionId=sp.getString("PHPSESSID","");
		return sessionId;
	}
}

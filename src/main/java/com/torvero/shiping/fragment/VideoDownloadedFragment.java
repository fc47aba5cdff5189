/*
 * Lists, per subject, the files already fully downloaded, built from a JSON string of video
 * metadata passed in. initData walks the paired authorsId/teachers arrays and calls getFileData
 * for each subject, which keeps only files under the Download folder whose size on disk reaches
 * the expected size. It fills arrLists (the list rows) and files (each row's paths) index by
 * index, and sets checked for per-row selection. In flag 1 mode the delete and select-all bar is
 * shown and row clicks toggle selection; in flag 0 mode a click opens the author screen.
 * deleteChecked removes the selected files and their fileDownloading rows, then asks the host
 * VideoDownloadActivity to reset.
 */
package com.torvero.shiping.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.VideoDownloadActivity;
import com.torvero.shiping.activity.VideoDownloadedAuthorActivity;
import com.torvero.shiping.adapter.VideoDownloadedAdapter;
import com.torvero.shiping.bean.DBHelper;
import com.torvero.shiping.bean.VideoDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadedFragment extends Fragment {
	private int[] checked;
	private VideoDownloadedAdapter adapter;
	private Handler handler;
	private RelativeLayout relative1;
	private String url="http://appserver.example:8080/webServer/web/index.php?r=video%2Findex";
	/**
	 * teachers[i] and authorsId[i] pair by index; for example, index 3 gives the title 刑诉 for id
	 * 5, and the id is the key looked up in videos.
	 */
	private String[] teachers={"刑法","民法","行政","刑诉","民诉","三国","商经","理论"};
	private int[] authorsId={1,2,3,5,8,4,7,6};
	private ArrayList<VideoDownload> arrLists=new ArrayList<VideoDownload>();
	private int flag=0;
	/**
	 * Entry i holds the JSONArray of file paths for arrLists row i.
	 */
	private JSONArray files=new JSONArray();
	private String data = "";
	private String videos="";
	public VideoDownloadedFragment(int flag,String videos){
		this.flag=flag;
		this.videos=videos;
	}
	/**
	 * data is only stored.
	 */
	public VideoDownloadedFragment(int flag,String data,String videos){
		this.flag=flag;
		this.data = data;
		this.videos=videos;
	}
	/**
	 * For the system to restore the fragment: flag 0 and no videos data.
	 */
	public VideoDownloadedFragment() {}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jt_videos_downloaded, container,
				false);
		handler = new Handler();
		return initView(view);
	}
	/**
	 * 加载获取的下载信息、视图
	 */
	public View initView(View view){
		// initData appends rows, so the list is cleared first to avoid duplicates on rebuild.
		arrLists.clear();
		initData();
		refreshList(view,flag,0);
		relative1=(RelativeLayout) view.findViewById(R.id.relative1);
		// The relative1 section is shown only in flag 1 mode.
		if(flag==0){
			relative1.setVisibility(View.GONE);
		}else{
			relative1.setVisibility(View.VISIBLE);
		}
		Button del=(Button) view.findViewById(R.id.delete);
		// After deleting, the rows are rebuilt from disk and redrawn with num 0.
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteChecked();
				arrLists.clear();
				initData();
				refreshList(view,0,0);
			}
		});
		Button select=(Button) view.findViewById(R.id.select_all);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// num 1 with type 1 is the combination refreshList treats as select-all.
				refreshList(view,1,1);
			}
		});
		return view;
	}
	/**
	 * 加载数据，以供刷新列表用
	 */
	public void initData(){
		// files 与 arrLists 按下标对应，需同时重建
		files=new JSONArray();
		try {
			if(videos==null||videos.isEmpty()){
				System.out.println("no video data ");
			}else{
				// Top-level keys are author ids as strings, each mapping to that subject's groups
				// of entries.
				JSONObject obj=new JSONObject(videos);
				for(int i=0;i<authorsId.length;i++){
					int id=authorsId[i];
					if(!obj.isNull(Integer.toString(id))){
						JSONObject ob=obj.getJSONObject(Integer.toString(id));
						VideoDownload vd=new VideoDownload();
						JSONObject json = getFileData(ob);
						// A row is added only when the subject has at least one complete file, and
						// files is appended at the same time. Row positions can therefore differ
						// from authorsId indices, but they always match files.
						if(json.getInt("size")!=0){
							vd.setSize(json.getInt("size"));
							vd.setTotalBytes(json.getInt("bytes"));
							vd.setId(id);
							vd.setTitle(teachers[i]);
							arrLists.add(vd);
							files.put(json.getJSONArray("files"));
						}
					}
				}
				
				// checked is reset to all zeros only when there are rows; otherwise it keeps its
				// previous value.
				if(arrLists.size()>0){
					checked=new int[arrLists.size()];
					for(int j=0;j<arrLists.size();j++){
						checked[j]=0;
					}
				}
				
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
	}
	/**
	 * 获取各老师已下载数据的大小、总量、文件列表，剔除不在下载列表、未下载完成文件
	 */
	public JSONObject getFileData(JSONObject obj){
		// Returns {"size": number of complete files, "bytes": their total size, "files": their
		// paths}.
		JSONObject ob=new JSONObject(); 
		int size=0,bytes=0;
		JSONArray ar=new JSONArray();
		// Each subject object is read under keys "1" to "5"; each key holds an array of entries
		// with video and song fields.
		for(int i=0;i<5;i++){
			if(!obj.isNull(Integer.toString(i+1))){
				try{
					JSONArray arr=obj.getJSONArray(Integer.toString(i+1));
					for(int j=0;j<arr.length();j++){
						JSONObject o=arr.getJSONObject(j);
						String file=o.getString("file");
						System.out.println("file name "+j+":"+file);
						// 先获取视频数据
						 try {
							 // The decoded play URL is only logged.
							 String url=URLDecoder.decode(o.getString("play"), "UTF-8");
							 System.out.println("play url:"+url);
							 // Null when the name would resolve outside the Download folder, so
							 // such entries are skipped.
							 String path = downloadPath(file);
							 if(path!=null&&fileIsExists(path)){
								 boolean unfinished=false;
								 int vtotal=o.getInt("video_size");
								 System.out.println("vtotal :"+vtotal);
								 try {
									 int vcurr=getFileSizes(path);
									 System.out.println("vcurr:"+vcurr);
									 // A file counts only when its size on disk is at least the
									 // expected size. For example, 900 of video_size 1000 is
									 // unfinished and left out.
									 if(vcurr<vtotal)
										 unfinished=true;
									if(!unfinished){
										ar.put(path);
										size++;
										bytes+=vcurr;
									}
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								System.out.println("file not exist");
							}
						
						 }catch(UnsupportedEncodingException e){
							 e.printStackTrace();
						 }
						 // If song_name is missing, getString throws to the outer catch, and the
						 // rest of this key's array is abandoned.
						 String song_name = o.getString("song_name");
						
						 try {
							 // The decoded song_down value is discarded; only song_name decides
							 // the path.
							 URLDecoder.decode(o.getString("song_down"), "UTF-8");
							 String song_path = downloadPath(song_name);
							 if(song_path!=null&&fileIsExists(song_path)){
								 boolean unfinished=false;
								 int stotal=o.getInt("song_size");
								 try {
									 int vcurr=getFileSizes(song_path);
									 if(vcurr<stotal)
										 unfinished=true;
									if(!unfinished){
										ar.put(song_path);
										size++;
										bytes+=vcurr;
									}									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						 }catch(UnsupportedEncodingException e){
							 e.printStackTrace();
						 }
					}
				}catch(JSONException e){
						e.printStackTrace();
				}
			}
		}
		try {
			ob.put("size", size);
			ob.put("bytes", bytes);
			ob.put("files", ar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("download data :"+ob.toString());
		return ob;
	}
	/**
	 * 拼接下载目录下的文件路径，路径不在下载目录内时返回 null
	 */
	private String downloadPath(String name) {
		String base = Environment.getExternalStorageDirectory().getPath()+"/Download/";
		String path = base+name;
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			// Comparing canonical paths means a name such as "../x.mp4", which resolves outside
			// base, returns null, and so does a name that resolves to base itself.
			if (filePath.startsWith(basePath + File.separator))
				return path;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取链接路径的文件大小
	 */
	private int getContentLength(String urlString) {
		URL urls = null;
		try {
			urls = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) urls.openConnection();
			// Returns the size the server reports for the URL; it returns 0 if the URL is
			// malformed or the connection fails.
			return httpURLConnection.getContentLength();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * 判断文件是否存在
	 */
	public boolean fileIsExists(String path) {
		try {
			File f = new File(path);
			if (f.exists())
				return true;
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	/**
	 * 获取文件大小
	 * @throws Exception
	 */
	public int getFileSizes(String path) throws Exception {
		int size = 0;
		if (!fileIsExists(path)) {
			return 0;
		} else {
			try {
				File file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				try {
					// The size is taken from available() on a freshly opened stream and fits in an
					// int.
					size = fis.available();
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return size;
	}
	/**
	 * 删除列表中已选中的已下载文件，并清除数据库中对应的记录
	 */
	public void deleteChecked(){
		// Null when no rows have loaded yet, so there is nothing to delete.
		if(checked==null)
			return;
		for(int i=0;i<checked.length;i++){
			if(checked[i]!=0){
				// Guards against checked having more entries than files.
				if(i<files.length())
				try {
					JSONArray arr=files.getJSONArray(i);
					for(int j=0;j<arr.length();j++){
						String path=arr.getString(j);
						if(fileIsExists(path)){
							File file = new File(path);
							file.delete();
							//清除数据库记录
							String name = path.substring(path.lastIndexOf('/')).replace("/", "");
							DBHelper dbHelper = new DBHelper(getActivity());
							SQLiteDatabase db=dbHelper.getWritableDatabase();
							String sql = "DELETE FROM fileDownloading WHERE fileName=?";
							Object[] object = new Object[]{name};
							db.execSQL(sql,object);
							db.close();
						}
					}
					((VideoDownloadActivity)getActivity()).resetFragment(0,1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 刷新列表内容
	 */
	public void refreshList(View view,final int num,final int type){
		ListView list=(ListView) view.findViewById(R.id.downloaded_listview);
		adapter=new VideoDownloadedAdapter(getActivity(),num,arrLists,type);
		list.setAdapter(adapter);
		// Select-all marks every checked entry only when both num and type are 1.
		if(num==1&&type==1&&checked!=null){
			for(int i=0;i<checked.length;i++){
				checked[i]=1;
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The mode comes from the flag field, not the num parameter; a click flips both
				// checked and the adapter's shared selection map.
				if(flag==1){
					if(checked[position]==0){
						checked[position]=1;
						VideoDownloadedAdapter.getIsSelected().put(position, true);
					}else{
						checked[position]=0;
						VideoDownloadedAdapter.getIsSelected().put(position, false);
					}
					adapter.notifyDataSetChanged();
				}else{
					// In flag 0 mode the click passes the subject id, its title and the full
					// videos JSON on to the author screen.
					VideoDownload vd=arrLists.get(position);
					int authId=vd.getId();
					Intent intent=new Intent();
					intent.setClass(getActivity(), VideoDownloadedAuthorActivity.class);
					intent.putExtra("authorId", authId);
					intent.putExtra("law", vd.getTitle());
					intent.putExtra("videos", videos);
					startActivity(intent);
				}
			}
		});
		adapter.notifyDataSetChanged();
	}
	/**
	 * 获取sessionId，用于请求网络
	 */
	public String getSessionId(){
		// Reads PHPSESSID from the "cookie" preferences and returns "" when it is absent.
		SharedPreferences share=getActivity().getSharedPreferences("cookie",Context.MODE_PRIVATE);
		    String sessionId=share.getString("PHPSESSID","");
		return sessionId;
	}
	private Runnable runnable = new Runnable(){

		@Override
		public void run() {
		}
	};
}

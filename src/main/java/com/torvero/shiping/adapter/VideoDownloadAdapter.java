/*
 * Lists videos by step number, each with an icon showing its download state. status chooses which
 * Video fields supply the file name and URL: 1 uses file and url, and 2 uses song_name and
 * song_down. If the file exists under the external Download folder, the row shows the
 * waiting-download icon when its URL is in AppConstants.listUrl and the local icon otherwise. If
 * the file is missing, the row shows a check mark when all is set and no icon otherwise.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.AppConstants;
import com.torvero.shiping.bean.Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class VideoDownloadAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Video> datas = new ArrayList<Video>();
	/**
	 * When true, every row without a local file gets the check icon.
	 */
	private boolean all = false;
	private int status;
	
	public VideoDownloadAdapter(Context context, int status, ArrayList<Video> datas){
		this.context = context;
		this.datas = datas;
		this.status = status;
	}
	
	public VideoDownloadAdapter(Context context, int status, ArrayList<Video> datas, boolean all){
		this.context = context;
		this.datas = datas;
		this.all = all;
		this.status = status;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHoleder viewHoleder = null;
		
		if(view == null){
			viewHoleder = new ViewHoleder();
			view = LayoutInflater.from(context).inflate(R.layout.jt_download_child, null);
			viewHoleder.textView = (TextView) view.findViewById(R.id.jt_video_num);
			viewHoleder.imageView = (ImageView) view.findViewById(R.id.jt_video_status);
			
			view.setTag(viewHoleder);
		}else {
			viewHoleder = (ViewHoleder) view.getTag();
		}
		
		Video v = datas.get(position);
		
		String file = "";
		String url = "";
		
		// Any other status leaves file and url empty, so the existence check tests the Download
		// folder path itself.
		switch (status){
			case 1:
				file = v.getFile();
				url = v.getUrl();
				break;
			case 2:
				file = v.getSong_name();
				url = v.getSong_down();
				break;
		}
		
		viewHoleder.textView.setText(Integer.toString(v.getStepId()));
		boolean exists = fileIsExists(file);
		
		if(exists){
			
			boolean isHas = false;
			
			for(String urlString : AppConstants.listUrl){
				// URLs are compared ignoring case.
				if(url.equalsIgnoreCase(urlString)){
					isHas = true;
					break;
				}
			}
			
			if(isHas == false){
				viewHoleder.imageView.setImageResource(R.drawable.jt_xuanke_bendi);
			}else {//等待下载图标
				viewHoleder.imageView.setImageResource(R.drawable.xiazai);
			}
		}else{
			if(all==true)
				viewHoleder.imageView.setImageResource(R.drawable.xuanze_duigou);
			else
				viewHoleder.imageView.setImageDrawable(null);//复用的行不留上一项的图标
		}
		
		return view;
	}
	
	private class ViewHoleder{
		private TextView textView;
		private ImageView imageView;
	}
	
	/**
	 * Builds the path from the external storage root, then /Download/, then the name; any
	 * exception counts as a missing file.
	 */
	public boolean fileIsExists(String name){
	    try{
	        String path = Environment.getExternalStorageDirectory().getPath()+"/Download/"+name;
	        File f=new File(path);
	        if(!f.exists()){
	            return false;
	        }
	        
	    }catch (Exception e) {
	        return false;
	    }
	    
	    return true;
	}
	
	@SuppressWarnings("resource")
	public int getFileSizes(String path) throws Exception{
		  // Returns what available() reports on a newly opened stream, as an int, or 0 when the
		  // file is not found.
		  int size = 0;  
		  try {
			  File file = new File(path);
			  FileInputStream fis = new FileInputStream(file);
			  size = fis.available();
		  } catch (FileNotFoundException e) {
			  e.printStackTrace();
		  }
		  return size;
	}
}

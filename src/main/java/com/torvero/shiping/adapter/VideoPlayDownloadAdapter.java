/*
 * Shows one cell per Video with its step number and a status icon that depends on whether the
 * lesson's file is already in the Download folder on external storage. status chooses which fields
 * name the file and its URL: 1 reads the video file and url, 2 the song name and song download
 * link. For a file that is present, the URL is then checked against AppConstants.listUrl to choose
 * between two icons. A missing file gets the check mark or no icon, depending on all. Unlike the
 * selection adapters, it keeps no selection map.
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
import java.util.ArrayList;

public class VideoPlayDownloadAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read in getView to choose the data fields; a value other than 1 or 2 leaves file and url
     * empty.
     */
    private int status;
    private ArrayList<Video> datas = new ArrayList<Video>();
    /**
     * Set only by the four-argument constructor and false otherwise.
     */
    private boolean all = false;
    
    public VideoPlayDownloadAdapter(Context context,int status,ArrayList<Video> datas) {
        this.context = context;
        this.datas = datas;
        this.status = status;
    }
    
    public VideoPlayDownloadAdapter(Context context,int status,ArrayList<Video> datas,boolean all) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoleder viewHoleder;
        // Cells are inflated once and cached in the tag; the icon is set or cleared on every call,
        // so a recycled cell never keeps an earlier icon.
        if(convertView == null) {
            viewHoleder = new ViewHoleder();
            convertView = LayoutInflater.from(context).inflate(R.layout.jt_videos_xuanke_child, null);
            viewHoleder.textView = (TextView)convertView.findViewById(R.id.jt_video_num);
            viewHoleder.imageView = (ImageView)convertView.findViewById(R.id.jt_video_status);
            convertView.setTag(viewHoleder);
        }
        else {
            viewHoleder = (ViewHoleder)convertView.getTag();
        }
        
        Video v = datas.get(position);
        String file = "";
        String url = "";
        switch (status) {
        //视频课程
        case 1:
            file = v.getFile();
            url = v.getUrl();
            break;
        //音频课程
        case 2:
            file = v.getSong_name();
            url = v.getSong_down();
            break;
        }
        boolean exists = fileIsExists(file);
        if(exists) {
            //是否已添加到下载列表
            boolean isHas = false;
            // A linear, case-insensitive scan of the shared URL list that stops at the first
            // match. A file on disk whose URL is not listed gets the local icon, and one whose URL
            // is listed gets the download icon.
            for(String urlString:AppConstants.listUrl) {
                if(url.equalsIgnoreCase(urlString)) {
                    isHas = true;
                    break;
                }
            }
            if(!isHas) {
                viewHoleder.imageView.setImageResource(R.drawable.jt_xuanke_bendi);
            }
            else {
                viewHoleder.imageView.setImageResource(R.drawable.xiazai);
            }
        } else {
            // A missing file gets the check mark only when all is set, and otherwise no icon,
            // also on a reused row.
            if(all) {
                viewHoleder.imageView.setImageResource(R.drawable.xuanze_duigou);
            }
            else {
                viewHoleder.imageView.setImageDrawable(null);
            }
        }
        
        // The number shown is the step id, not the list position.
        viewHoleder.textView.setText(Integer.toString(v.getStepId()));
        return convertView;
    }
    
    private class ViewHoleder {
        private TextView textView;
        private ImageView imageView;
    }
    
    /**
     * Same lookup as in the other adapters: a file named filename directly under Download on external
     * storage. Any exception counts as absent.
     */
    public boolean fileIsExists(String filename) {
        boolean status;
        try {
            String filepath = Environment.getExternalStorageDirectory().getPath()+"/Download/"+filename;
            File file = new File(filepath);
            if(file.exists()) {
                status = true;
            } else {
                status = false;
            }
        }catch(Exception e) {
            status = false;
        }
        return status;
    }
}

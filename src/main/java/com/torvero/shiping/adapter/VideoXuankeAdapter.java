/*
 * Shows one cell per Video with its step number and an icon that reflects whether the video file
 * already exists in the Download folder on external storage. For a file that is present, the
 * video's URL is looked up case-insensitively in AppConstants.listUrl. An unlisted URL gets the
 * local icon and a listed one gets the download icon. It reads only the file and url fields and
 * has no selection or check-mark mode, unlike the play-download adapter.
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

public class VideoXuankeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Video> datas = new ArrayList<Video>();
    
    public VideoXuankeAdapter(Context context,ArrayList<Video> datas) {
        this.context = context;
        this.datas = datas;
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
        // The cell is inflated once and cached in the tag, so each call below must set both the
        // icon and the text.
        if(convertView == null) {
            viewHoleder = new ViewHoleder();
            convertView = LayoutInflater.from(context).inflate(R.layout.jt_videos_xuanke_child, null);
            viewHoleder.imageView = (ImageView)convertView.findViewById(R.id.jt_video_status);
            viewHoleder.textView = (TextView)convertView.findViewById(R.id.jt_video_num);
            convertView.setTag(viewHoleder);
        }
        else {
            viewHoleder = (ViewHoleder)convertView.getTag();
        }
        
        Video v = datas.get(position);
        String file = v.getFile();
        String url = v.getUrl();
        // Files that exist locally get an icon; a missing file gets none, also on a reused row.
        boolean status = fileIsExists(file);
        if(status) {
            //是否已添加到下载列表
            boolean isHas = false;
            // Stops at the first case-insensitive match; an empty list leaves isHas false, so
            // every file that is present shows the local icon.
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
        }
        else {
            viewHoleder.imageView.setImageDrawable(null);
        }
        // Shows the step id, not the list position.
        viewHoleder.textView.setText(Integer.toString(v.getStepId()));
        return convertView;
    }
    
    private class ViewHoleder {
        private ImageView imageView;
        private TextView textView;
    }
    
    /**
     * Checks for filename directly under the Download folder of external storage. Any exception is
     * reported as absent.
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

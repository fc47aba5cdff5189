/*
 * Fills a list of downloads in progress: each VideoDownloading row shows a shortened title, a
 * paused or caching label, a progress bar, downloaded and total megabytes, and a fixed speed text.
 * As in the downloaded-video adapter, selection is kept in a static map from position to Boolean
 * that each constructor replaces and fills with false, so all instances and outside callers share
 * the latest map. status 0 hides the check boxes. Otherwise all checks every box, and without all
 * each box follows the map. fileIsExists is a standalone helper that getView does not call.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.VideoDownloading;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoDownloadingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<VideoDownloading> datas = new ArrayList<VideoDownloading>();
    /**
     * Static, so building a new adapter discards selections made through the previous one; entries
     * are keyed by position, not by download.
     */
    private static HashMap<Integer,Boolean> isSelected;
    private boolean all = false;
    /**
     * 0 hides each row's check box; any other value sets the check state instead.
     */
    private int status;
    
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        VideoDownloadingAdapter.isSelected = isSelected;
    }

    public VideoDownloadingAdapter(Context context,int status,ArrayList<VideoDownloading> datas) {
        super();
        this.context = context;
        this.datas = datas;
        this.status = status;
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }
    
    public VideoDownloadingAdapter(Context context,int status,ArrayList<VideoDownloading> datas,boolean all) {
        super();
        this.context = context;
        this.datas = datas;
        this.all = all;
        this.status = status;
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }
    
    /**
     * Seeds one false entry for each position present at construction.
     */
    private void initData() {
        for(int i=0; i<datas.size(); i++) {
            getIsSelected().put(i, false);
        }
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
        // Rows are inflated once and their views cached in the tag; recycled rows keep old values,
        // so every view below is rewritten on each call.
        if(convertView == null) {
            viewHoleder = new ViewHoleder();
            convertView = LayoutInflater.from(context).inflate(R.layout.jt_downloading_child, null);
            viewHoleder.name = (TextView)convertView.findViewById(R.id.name);
            viewHoleder.speed = (TextView)convertView.findViewById(R.id.speed);
            viewHoleder.size = (TextView)convertView.findViewById(R.id.size);
            viewHoleder.desc = (TextView)convertView.findViewById(R.id.desc);
            viewHoleder.choice = (CheckBox)convertView.findViewById(R.id.choice);
            viewHoleder.percent = (ProgressBar)convertView.findViewById(R.id.pbPercent);
            
            convertView.setTag(viewHoleder);
        }
        else {
            viewHoleder = (ViewHoleder)convertView.getTag();
        }
        VideoDownloading v = datas.get(position);
        // true from getStatus means paused and selects the paused label; false selects the caching
        // label.
        boolean paused = v.getStatus();
        if(paused) {
            viewHoleder.desc.setText("暂停中");
        } else {
            viewHoleder.desc.setText("缓存中");
        }
        viewHoleder.percent.setProgress(v.getPercent());
        // The speed text is a constant, and nothing in this adapter updates it.
        viewHoleder.speed.setText("0K/s");
        // Both sizes are truncated to whole MiB by integer division, e.g. 5,500,000 of 20,000,000
        // bytes shows "5M/19M".
        String counterString = v.getCurrentsize() / (1024 * 1024) + "M/" + v.getTotalsize() / (1024 * 1024) + "M";
        viewHoleder.size.setText(counterString);
        String title = "";
        // A title longer than 14 characters keeps its first 14 plus "...", so a 20-character title
        // becomes 17 characters; a title of 14 or fewer is shown whole.
        if(v.getTitle().length() > 14) {
            title = v.getTitle().substring(0, 14) + "...";
        } else {
            title = v.getTitle();
        }
        viewHoleder.name.setText(title);
        if(status == 0) {
            viewHoleder.choice.setVisibility(View.GONE);
        } else {
            // all overrides the map and checks every row.
            if(all) {
                viewHoleder.choice.setChecked(true);
            } else {
                viewHoleder.choice.setChecked(getIsSelected().get(position));
            }
        }
        return convertView;
    }
    
    private class ViewHoleder {
        private TextView name;
        private TextView speed;
        private TextView size;
        private TextView desc;
        private CheckBox choice;
        private String title;
        private ProgressBar percent;
        private String url;
    }
    
    /**
     * Looks for a file named filename directly under Download on external storage. Any exception
     * counts as absent. A null filename is concatenated as "null".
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

/*
 * Fills a list of downloaded videos with one row per VideoDownload, showing its title, its size in
 * whole megabytes and, in selection mode, a check box. Selection is kept in a static map from
 * position to Boolean that every constructor replaces and fills with false, so getIsSelected
 * returns the map of the adapter built most recently. getView reads that map unless type is 1, in
 * which case every box is drawn checked, and flag 0 hides the boxes.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.VideoDownload;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoDownloadedSubAdapter extends BaseAdapter {

    private Context context;
    /**
     * 0 hides the check box in every row; any other value sets each row's check state instead.
     */
    private int flag = 0;
    /**
     * 1 draws every check box as checked regardless of the map; any other value reads the map.
     */
    private int type = 0;
    private ArrayList<VideoDownload> datas = new ArrayList<VideoDownload>();
    /**
     * Static and keyed by list position, so all instances share it; a changed entry shows only
     * when getView next runs for that position.
     */
    private static HashMap<Integer,Boolean> isSelected;
    private boolean all = false;
    
    public VideoDownloadedSubAdapter(Context context,ArrayList<VideoDownload> datas) {
        super();
        this.context = context;
        this.datas = datas;
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }
    
    public VideoDownloadedSubAdapter(Context context,int flag,ArrayList<VideoDownload> datas) {
        super();
        this.context = context;
        this.datas = datas;
        this.flag = flag;
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }
    
    public VideoDownloadedSubAdapter(Context context,int flag,ArrayList<VideoDownload> datas,boolean all) {
        super();
        this.context = context;
        this.datas = datas;
        this.flag = flag;
        this.all = all;
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }
    
    public VideoDownloadedSubAdapter(Context context,int flag,ArrayList<VideoDownload> datas,int type) {
        super();
        this.context = context;
        this.datas = datas;
        this.flag = flag;
        this.type = type;
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        VideoDownloadedSubAdapter.isSelected = isSelected;
    }

    /**
     * Marks positions 0 to size-1 as unselected, and an empty list leaves the map empty. It must
     * run after datas is assigned, and each constructor does that first.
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
        // The row is inflated once and its views are cached in the tag. A recycled row keeps its
        // old values, so each field below is set again on every call.
        if(convertView == null) {
            viewHoleder = new ViewHoleder();
            convertView = LayoutInflater.from(context).inflate(R.layout.jt_downloaded_sub_child, null);
            viewHoleder.textView1 = (TextView)convertView.findViewById(R.id.downloaded_title);
            viewHoleder.textView3 = (TextView)convertView.findViewById(R.id.downloaded_bytes);
            viewHoleder.checkbox = (CheckBox)convertView.findViewById(R.id.downloaded_checkbox);
            convertView.setTag(viewHoleder);
        } else {
            viewHoleder = (ViewHoleder)convertView.getTag();
        }
        VideoDownload v = datas.get(position);
        viewHoleder.textView1.setText(v.getTitle());
        // Integer division truncates, so 3,000,000 bytes divided by 1,048,576 gives 2 and shows as
        // "2M"; any size under 1 MiB shows "0M".
        String counterString = v.getTotalBytes() / (1024 * 1024) + "M";
        viewHoleder.textView3.setText(counterString);
        if(flag == 0) {
            viewHoleder.checkbox.setVisibility(View.GONE);
        } else {
            if(type == 1) {
                viewHoleder.checkbox.setChecked(true);
            } else {
                viewHoleder.checkbox.setChecked(getIsSelected().get(position));
            }
        }
        return convertView;
    }
    
    private class ViewHoleder {
        private TextView textView1;
        private TextView textView2;
        private TextView textView3;
        private CheckBox checkbox;
    }

}

/*
 * Builds a grid from a fixed set of eight teachers and opens VideoAuthorStepActivity for the one
 * tapped. The one-argument constructor parses its JSON string once into video, keyed by author id
 * as a string. On a tap, that author's object, if present, goes out as the data extra together
 * with the whole string. Without JSON, or for an author missing from it, data is sent empty. The
 * constructors fill the list, and onCreateView binds it to the grid through VideosShouyeAdapter.
 */
package com.torvero.shiping.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.VideoAuthorStepActivity;
import com.torvero.shiping.adapter.VideosShouyeAdapter;
import com.torvero.shiping.bean.VideosShouye;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment {

    /**
     * teachers, res and authorsId are parallel: index i of each describes one grid cell, so all
     * three must keep the same length and order.
     */
    private String[] teachers = {
            "【刑法】王清远", "【民法】陈立华",
            "【行政】赵春生", "【刑诉】周 平",
            "【民诉】孙雅琴", "【三国】吴 浩",
            "【商经】郑 飞", "【理论】何志强"};
    private int[] res = {R.drawable.liufengke, R.drawable.zhongxiuyong, R.drawable.xujingui,
            R.drawable.yangxiong, R.drawable.hanxinyi, R.drawable.yangfan, R.drawable.lihan,
            R.drawable.songuangming};
    /**
     * Ids are not in grid order; the id, not the cell position, is the key looked up in the JSON.
     */
    private int[] authorsId = {1, 2, 3, 5, 8, 4, 7, 6};
    private String videos = "";
    private ArrayList<VideosShouye> list = new ArrayList<VideosShouye>();
    private VideosShouyeAdapter adapter;
    private JSONObject video;
    private RelativeLayout relative1;

    /**
     * Fills the grid with no JSON, so every tap sends an empty data extra.
     */
    public VideosFragment() {
        super();
        for (int i = 0; i < teachers.length; i++) {
            VideosShouye vs = new VideosShouye();
            vs.setName(teachers[i]);
            vs.setResId(res[i]);
            vs.setAuthorId(authorsId[i]);
            list.add(vs);
        }
    }

    public VideosFragment(String videos) {
        super();
        this.videos = videos;
        // When videos is null the list stays empty and the grid has no cells.
        if (videos != null && videos != "") {

            // A parse failure only logs the trace. video stays null and the list is still filled,
            // so taps then send empty data.
            try {
                video = new JSONObject(videos);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < teachers.length; i++) {
                VideosShouye vs = new VideosShouye();
                vs.setName(teachers[i]);
                vs.setResId(res[i]);
                vs.setAuthorId(authorsId[i]);
                list.add(vs);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jt_shouye_fragment, container, false);
        return initView(view);
    }

    public View initView(View view) {
        relative1 = (RelativeLayout) view.findViewById(R.id.relative1);
        relative1.setVisibility(View.GONE);
        GridView lv = (GridView) view.findViewById(R.id.videosy_gridview);
        // A transparent selector removes the default highlight on a tapped cell.
        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new VideosShouyeAdapter(getActivity(), list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                VideosShouye dd = list.get(position);
                int authId = dd.getAuthorId();
                Intent intent = new Intent();
                intent.setClass(getActivity(), VideoAuthorStepActivity.class);
                intent.putExtra("authorId", authId);
                // isNull is true for a missing key and for an explicit JSON null, so both fall to
                // the empty data extra. Tapping the fifth cell, for example, looks up key "8".
                if (video != null && !video.isNull(Integer.toString(authId))) {
                    try {
                        intent.putExtra("data", video.getJSONObject(Integer.toString(authId))
                                .toString());
                        // The full JSON goes along only when the author has an entry.
                        intent.putExtra("videos", videos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    intent.putExtra("data", "");
                }
                startActivity(intent);
            }
        });
        adapter.notifyDataSetChanged();

        return view;
    }
}

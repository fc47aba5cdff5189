/*
 * Shows the queued downloads from AppConstants.listUrl in a list and refreshes each row's speed,
 * progress and size once a second. refreshList rebuilds arrLists through initData, which takes
 * each url's task from AppConstants.mapTask and its byte counts from the fileDownloading table and
 * the file under the external Download directory, then resizes the parallel static arrays in
 * initStaticData. onCreateView starts a MyRunnable loop on a static Handler that calls refreshItem
 * while any row is marked for refresh, and cleanMsg stops it. Row clicks either toggle selection
 * (flag 1) or pause and resume the task, and the delete button removes checked downloads from the
 * queue, the table and storage.
 */
package com.torvero.shiping.fragment;

import android.content.Context;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.http.RdNetwork;
import com.torvero.shiping.R;
import com.torvero.shiping.activity.VideoDownloadActivity;
import com.torvero.shiping.adapter.VideoDownloadingAdapter;
import com.torvero.shiping.bean.AppConstants;
import com.torvero.shiping.bean.Async;
import com.torvero.shiping.bean.DBHelper;
import com.torvero.shiping.bean.VideoDownloading;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadingFragment  extends Fragment
{

    /**
     * Static so the static refresh methods can reach the database and the activity; each
     * constructor call overwrites it.
     */
    private static  Context context;
    private View view;
    private RelativeLayout relative1;

    /**
     * Rows in queue order, cleared and refilled by each refreshList; an index here matches the
     * list position and the same index in the static arrays.
     */
    private static ArrayList<VideoDownloading> arrLists = new ArrayList<VideoDownloading>();
    private VideoDownloadingAdapter adapter;
    /**
     * The ListView the refresh loop reads child rows from; reassigned on every refreshList.
     */
    private static ListView list;


    /**
     * Task data of the url being read in initData; getDownloadData takes url, name and filepath
     * from it, so it must be set before that call.
     */
    private HashMap<String, String> dataMap = null;
    private boolean type = false;
    /**
     * 1 puts row clicks in selection mode and shows relative1; 0 makes clicks pause or resume the
     * task.
     */
    private int flag = 0;
    /**
     * These arrays run parallel to arrLists by index. initStaticData rebuilds them on every
     * refreshList, which resets checks and speed baselines; pause toggles follow the tasks.
     */
    private static int[] checked = new int[0];
    /**
     * 1 when the row's task is paused, 0 when running; each row click flips it.
     */
    private static int[] process = new int[0];
    private static String[] files = new String[0];
    /**
     * Nonzero rows are updated by refreshItem; set for rows with a registered task and cleared
     * while a row is paused.
     */
    private static int[] refreshListIndexs = new int[0];
    /**
     * Byte count seen at the previous tick, the baseline for the speed shown.
     */
    private static int[] downloading = new int[0];
    private String videos = "";

    /**
     * Shared by every instance, so a new view's loop replaces the old one through cleanMsg.
     */
    private static Handler handler;
    private static MyRunnable myrunnable;

    public  VideoDownloadingFragment(int _flag, Context _context, String _videos){
        this.flag = _flag;
        this.context = _context;
        this.videos = _videos;
    }

    /**
     * For the system to restore the fragment: flag 0, and context is the one the activity's last
     * constructor call set.
     */
    public VideoDownloadingFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.jt_videos_downloaded, container , false);
        // A rebuilt list stops the refresh loop of the one it replaces.
        if (handler != null) cleanMsg();
        handler = new Handler();
        // After a restart no task is registered: unfinished downloads are offered again, paused.
        if (AppConstants.mapTask.isEmpty()) new DBHelper(context).initDownload(context);
        // Must run before MyRunnable is made, since it assigns list, which the runnable holds
        // weakly.
        view = refreshItemView();
        myrunnable  = new MyRunnable(list);
        // The first tick comes one second after the view is built.
        handler.postDelayed(myrunnable, 1000);

        return view;
    }

    public static void cleanMsg()
    {
        // A null token drops every pending post, which ends the loop because each run only posts
        // the next one.
        handler.removeCallbacksAndMessages(null);
    }

    private View refreshItemView()
    {
        // Builds the rows with the fragment's own flag and nothing preselected.
        refreshList(view, flag, false);

        relative1 = (RelativeLayout) view.findViewById(R.id.relative1);
        if(this.flag == 0){
            relative1.setVisibility(View.GONE);
        }else{
            relative1.setVisibility(View.VISIBLE);
        }

        Button del = (Button) view.findViewById(R.id.delete);
        del.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Deletes, then rebuilds in normal mode so the remaining rows get fresh arrays and
                // no checks.
                deleteChecked();
                refreshList(view, 0, false);
            }
        });

        Button select = (Button) view.findViewById(R.id.select_all);
        select.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Rebuilds in selection mode with type true; refreshList then marks every row
                // checked.
                refreshList(view, 1, true);
            }
        });

        return view;
    }

    public void initData()
    {
        // One row per queued url, numbered from 1 in queue order.
        for (int i = 0; i < AppConstants.listUrl.size(); i++) {
            VideoDownloading vd = null;
            String url = AppConstants.listUrl.get(i);
            boolean paused = false;
            // A registered task supplies the row's data map and paused state; without one, paused
            // stays false.
            if (AppConstants.mapTask.containsKey(url)) {

                Async task = AppConstants.mapTask.get(url);
                dataMap = task.getDataMap();
                paused = task.isPaused();

            }
            vd = new VideoDownloading();
            vd.setId(i+1);
            vd.setUrl(url);
            vd.setTitle(this.dataMap.get("name"));
            vd.setStatus(paused);
            vd.setFile(this.dataMap.get("filepath"));
            // Needs dataMap set above, since both the query and the file path come from it.
            JSONObject ob = getDownloadData();

            try
            {
                vd.setPercent(ob.getInt("progress"));
                vd.setCurrentsize(Integer.parseInt(ob.getString("curr")));
                vd.setTotalsize(Integer.parseInt(ob.getString("total")));

                // A row is added only when all three values parse; a JSONException drops it, so
                // arrLists can be shorter than listUrl.
                arrLists.add(vd);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Sizes the parallel arrays to the rows just built.
        initStaticData();
    }

    public static void initStaticData()
    {

        if(arrLists.size() >= 0)
        {
            checked = new int[arrLists.size()];
            process = new int[arrLists.size()];
            files = new String[arrLists.size()];

            refreshListIndexs = new int[arrLists.size()];
            downloading = new int[arrLists.size()];


            for(int i = 0; i< arrLists.size(); i++)
            {
                checked[i] = 0;
                // Paused rows start at 1, so their first click resumes them.
                process[i] = arrLists.get(i).getStatus() ? 1 : 0;
                VideoDownloading vd = arrLists.get(i);
                String file = vd.getFile();
                String url = vd.getUrl();
                // Same path rule as getDownloadData: the stored file name under the external
                // storage Download directory.
                String path = Environment.getExternalStorageDirectory().getPath()+"/Download/"+file;
                files[i] = path;

                refreshListIndexs[i] = 0;
                if(AppConstants.mapTask.containsKey(url)) {
                    Async pauseTask = AppConstants.mapTask.get(url);
                    if(pauseTask != null)
                    {
                        refreshListIndexs[i] = 1;
                    }
                }

                // The size on disk seeds the speed baseline, so the first tick shows bytes gained
                // since this rebuild.
                downloading[i] = getFileSizes(path);
            }

        }
    }

    /**
     * Builds curr, total and progress for the current dataMap, with the same computation as the
     * static overload.
     */
    public JSONObject getDownloadData()
    {
        String totalBytes = "";
        DBHelper dbHelper = new DBHelper(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT downloadBytes, totalBytes FROM fileDownloading WHERE " +
                "downloadUrl=? AND name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{dataMap.get("url"), dataMap.get("name")});
        int count = cursor.getCount();
        if (count > 0)
        {
            // With several matching rows the last one's total wins; the downloaded-bytes column is
            // read and discarded, as the file on disk gives curr.
            while (cursor.moveToNext())
            {
                cursor.getString(0);
                totalBytes = cursor.getString(1);
            }
        }
        cursor.close();
        db.close();


        String path = Environment.getExternalStorageDirectory().getPath();
        path = path+"/Download/";
        String file = dataMap.get("filepath");
        int num = getFileSizes( path+file);
        // With no table row, a total of 100 makes progress equal to the byte count, so a missing
        // file shows 0.
        if (count < 1)
            totalBytes = "100";
        // Percent truncated toward zero: 512000 of 1024000 bytes gives 50. curr and total are
        // stored as strings, which callers parse.
        int progress = (int)(num/Double.parseDouble(totalBytes)*100);
        JSONObject ob = new JSONObject();
        try {
            ob.put("curr", Integer.toString(num));
            ob.put("total", totalBytes);
            ob.put("progress", progress);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }


    //删除已选视频
    public void deleteChecked()
    {

        // checked runs parallel to arrLists, so index i names the same row in both.
        for(int i = 0; i< checked.length; i++)
        {
            if(checked[i] != 0)
            {
                VideoDownloading vd = arrLists.get(i);
                String url = vd.getUrl();
                String name = vd.getTitle();
                String filename = vd.getFile();
                String path = Environment.getExternalStorageDirectory() + "/Download/" + filename;
                boolean isFileExists = fileIsExists(path);

                // Rows whose file is missing stay in the queue and the table.
                if(isFileExists)
                {

                    // Queue, task map, progress map and table row are cleared before the file
                    // itself is removed.
                    deleteDownloading(url, name);
                    File file = new File(path);
                    file.delete();
                    ((VideoDownloadActivity)getActivity()).resetFragment(0,0);

                }
            }
        }

    }

    public static boolean fileIsExists(String strFile)
    {
        // Any exception while checking counts as the file not existing.
        boolean bRet = false;
        try
        {
            File f = new File(strFile);
            if (f.exists())
                bRet = true;
        }
        catch (Exception e)
        {
        }
        return bRet;
    }

    public static int getFileSizes(String filepath)
    {

        int size = 0;
        if(fileIsExists(filepath)) {
            try {

                File file = new File(filepath);
                FileInputStream fis = new FileInputStream(file);

                try {
                    // Bytes readable from a fresh stream stand for the file size as an int; 0 is
                    // returned when the file is missing or the read fails.
                    size = fis.available();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public void refreshList(View view, int num, boolean type)
    {
        // Clearing first keeps initData from appending to the old rows.
        arrLists.clear();
        initData();

        list = (ListView) view.findViewById(R.id.downloaded_listview);

        // num is the adapter's mode, and type is whether it starts with everything selected.
        adapter = new VideoDownloadingAdapter(getActivity(),
                num, arrLists, type);
        //设置Adapter
        list.setAdapter(adapter);


        // initStaticData has just zeroed the checks, so select all sets them here to match the
        // adapter.
        if(num == 1 && type)
        {
            for(int i = 0; i<checked.length; i++)
            {
                checked[i] = 1;
            }
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Tests the fragment's flag, not num: after select all in a flag 0 fragment,
                // clicks still pause or resume.
                if(flag == 1)
                {

                    // Keeps checked and the adapter's static selection map in step.
                    if(checked[position] == 0)
                    {
                        checked[position] = 1;
                        VideoDownloadingAdapter.getIsSelected().put(position, true);		//选中
                    }else{
                        checked[position] = 0;
                        VideoDownloadingAdapter.getIsSelected().put(position, false);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    TextView desc = (TextView) view.findViewById(R.id.desc);

                    ImageView res = (ImageView) view.findViewById(R.id.imageView2);

                    VideoDownloading vd = arrLists.get(position);
                    String strUrl = vd.getUrl();
                    vd.getStatus();

                    String file = vd.getFile();

                    // The extension is the text after the last dot; a name with no dot is taken
                    // whole and gets the non-mp3 icon.
                    String[] arrStr = file.split("\\.");
                    if(arrStr.length >= 1)
                    {
                        String extension = arrStr[arrStr.length-1];
                        res.setVisibility(View.VISIBLE);
                        if(extension.equals("mp3"))
                        {
                            res.setImageResource(R.drawable.yizanting);
                        }
                        else{
                            res.setImageResource(R.drawable.huancunzhong);
                        }
                    }

                    // A running row is paused and dropped from the refresh; a paused row is
                    // resumed and refreshItem updates it again.
                    if(process[position] == 0)
                    {
                        process[position] = 1;
                        refreshListIndexs[position] = 0;
                        pausedDownloading(strUrl);
                        desc.setText("暂停中");
                    }else {

                        process[position] = 0;
                        refreshListIndexs[position] = 1;
                        startDownloading(strUrl);
                        desc.setText("缓存中");

                    }

                }
            }

        });

        adapter.notifyDataSetChanged();
    }

    public void startDownloading(String url)
    {
        // Urls without a registered task are ignored.
        if(AppConstants.mapTask.containsKey(url)){

            Async continueTask  = AppConstants.mapTask.get(url);
            continueTask.getDataMap();
            continueTask.getContext();
            if (continueTask != null)
            {
                continueTask.continued();
            }

        }
    }

    public void pausedDownloading(String url)
    {
        if(AppConstants.mapTask.containsKey(url))
        {

            Async pauseTask = AppConstants.mapTask.get(url);
            if(pauseTask != null)
            {
                pauseTask.pause();

            }
        }
    }

    private void deleteDownloading(String url, String name)
    {

        DBHelper dbHelper = new DBHelper(getActivity());
        // Removes queue entries equal to url, ignoring case.
        for(int i = 0; i< AppConstants.listUrl.size(); i++){
            if (url.equalsIgnoreCase(AppConstants.listUrl.get(i))){
                AppConstants.listUrl.remove(i);
            }
        }
        if (AppConstants.mapTask.containsKey(url)){AppConstants.mapTask.remove(url);}
        if(AppConstants.mapPbPercent.containsKey(url)){AppConstants.mapPbPercent.remove(url);}
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DELETE FROM fileDownloading WHERE " +
                "downloadUrl=? AND name=?";
        // The row is matched by url and name, as in getDownloadData.
        db.execSQL(sql, new Object[]{url, name});
        db.close();

    }

    /**
     * Static, with a weak reference, so pending posts don't keep the ListView alive.
     */
    private static class MyRunnable implements Runnable{
        private WeakReference<View> view;
        public MyRunnable(View view){
            this.view = new WeakReference<View>(view);
        }

        public void run(){
            View v = view.get();
            if(null!=v){
                // Skips the update when no row is marked, but keeps ticking.
                if(getRefreshNum() != 0)
                {
                    refreshItem();
                }

            }
            // Reposts the static myrunnable, the runnable of the newest view, so the loop runs
            // until cleanMsg.
            handler.postDelayed(myrunnable, 1000);
        }
    };

    /**
     * Counts rows marked for refresh; 0 when the arrays are empty.
     */
    public static int getRefreshNum()
    {

        int num = 0;
        if(refreshListIndexs.length == 0)
        {
            num = 0;
        }else
        {
            for(int i = 0; i< refreshListIndexs.length; i++)
            {
                if(refreshListIndexs[i] != 0)
                {
                    num = num+1;
                }
            }
        }

        return num;
    }


    public static void refreshItem(){

        if(refreshListIndexs.length != 0)
        {
            // Re-registers tasks from the database when the task map has been emptied.
            if(AppConstants.mapTask.isEmpty())
            {
                DBHelper db = new DBHelper(context);
                db.initDownload(context);
            }
            for(int i = 0; i<refreshListIndexs.length; i++)
            {

                // Child views start at the first visible row; rows off screen have none and are
                // skipped.
                View v = list.getChildAt(i - list.getFirstVisiblePosition());

                if(v != null)
                {
                    TextView speed = (TextView) v.findViewById(R.id.speed);
                    TextView desc = (TextView) v.findViewById(R.id.desc);
                    ImageView res = (ImageView) v.findViewById(R.id.imageView2);

                    VideoDownloading vd = arrLists.get(i);
                    String url = vd.getUrl();

                    String file = vd.getFile();

                    // Same extension rule as the click handler: mp3 files get one icon, others
                    // another.
                    String[] arrStr = file.split("\\.");
                    if(arrStr.length >= 1)
                    {
                        String extension = arrStr[arrStr.length-1];
                        res.setVisibility(View.VISIBLE);
                        if(extension.equals("mp3"))
                        {
                            res.setImageResource(R.drawable.yizanting);
                        }
                        else{
                            res.setImageResource(R.drawable.huancunzhong);
                        }
                    }
                    if(refreshListIndexs[i] != 0)
                    {
                        boolean isHas = false;
                        // Case-insensitive search of the queue for this row's url.
                        for(int x = 0; x< AppConstants.listUrl.size(); x++){
                            if (url.equalsIgnoreCase(AppConstants.listUrl.get(x))){
                                isHas = true;
                            }
                        }


                        // A finished download has left the queue: the list is rebuilt without it,
                        // as reopening the screen does.
                        if(!isHas && context instanceof VideoDownloadActivity)
                        {
                            ((VideoDownloadActivity) context).resetFragment(0, 0);
                            return;
                        }
                        RdNetwork net = new RdNetwork(context);
                        // Without a network connection the row is shown as paused, and the task
                        // itself is not touched.
                        if(isHas && net.checkNetwork())
                        {
                            TextView size = (TextView) v.findViewById(R.id.size);

                            ProgressBar percent = (ProgressBar) v.findViewById(R.id.pbPercent);

                            //下载速度
                            String name = vd.getTitle();
                            JSONObject ob = getDownloadData(url, name, vd.getFile());

                            try {
                                int past =  downloading[i];
                                int now = Integer.parseInt(ob.getString("curr"));
                                // One tick is about one second, so bytes gained divided by 1024
                                // read as K/s: a baseline of 1,048,576 and a current size of
                                // 1,572,864 give 512K/s.
                                int diff = (now-past)/1024;
                                speed.setText(Integer.toString(diff)+"K/s");
                                downloading[i] = now;

                                //进度条驱动
                                percent.setProgress(ob.getInt("progress"));
                                //更新已下载视频大小
                                String sp = Integer.toString(Integer.parseInt(ob.getString("curr"))/(1024*1024))+"M/"+Integer.toString(Integer.parseInt(ob.getString("total"))/(1024*1024))+"M";
                                // sp shows whole megabytes, truncated: 5,500,000 of 10,485,760
                                // bytes shows 5M/10M.
                                size.setText(sp);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // Rows not updated show 0K/s and the paused text, and the row's status
                            // is set to false.
                            speed.setText("0K/s");
                            desc.setText("暂停中");
                            vd.setStatus(false);
                        }
                    }else {
                        speed.setText("0K/s");
                        desc.setText("暂停中");
                        vd.setStatus(false);
                    }

                }
            }
        }
    };

    /**
     * Same computation as the instance getDownloadData, but for an explicit url, name and file, so
     * the static refresh loop can call it without dataMap; it opens the database through the
     * static context.
     */
    public static JSONObject getDownloadData(String url, String name, String file)
    {
        String totalBytes = "";
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT downloadBytes, totalBytes FROM fileDownloading WHERE " +
                "downloadUrl=? AND name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{url, name});
        int count = cursor.getCount();

        if (count > 0)
        {
            while (cursor.moveToNext())
            {
                cursor.getString(0);
                totalBytes = cursor.getString(1);
            }
        }
        cursor.close();
        db.close();
        String path = Environment.getExternalStorageDirectory().getPath();
        path = path+"/Download/";
        int num = getFileSizes( path+file);
        if (count < 1){totalBytes = "100";}
        int progress = (int)(num/Double.parseDouble(totalBytes)*100);
        JSONObject ob = new JSONObject();
        try {
            ob.put("curr", Integer.toString(num));
            ob.put("total", totalBytes);
            ob.put("progress", progress);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }


}

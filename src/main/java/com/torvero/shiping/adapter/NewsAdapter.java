/*
 * Shows news items as rows with a shortened title, a time and an image that is downloaded on a
 * background thread. getView binds the text at once, tags the row's ImageView with its position
 * and starts a thread that fetches the bitmap through getBitmap. show then posts the bitmap to the
 * main thread and sets it only if the view still carries that position. The default image is
 * downloaded once and kept in the static btm_new for all later rows and adapters.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.NewsData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	private ArrayList<NewsData> datas = new ArrayList<NewsData>();
	private Context context;
	/**
	 * Shared by all instances; it is set the first time the default image downloads successfully.
	 */
	private static Bitmap btm_new = null;
	/**
	 * Bound to the main looper so that show can update views from the download threads.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public NewsAdapter(Context context, ArrayList<NewsData> datas){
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
		
		ViewHolder viewHolder = null;
		
        // A recycled row reuses the holder stored in its tag, which avoids repeating the view
        // lookups.
        if (convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wo_zxzx_child, null);
            
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView2);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView1);
            viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView2);
            
            convertView.setTag(viewHolder);
            
        }else {
        	viewHolder = (ViewHolder) convertView.getTag(); 
        }
		
        NewsData dd = datas.get(position);
        
        String title = dd.getTitle();
        // A title longer than 12 characters keeps its first 12 and gains "...", so a 15-character
        // title shows 12 characters followed by the dots.
        if(title.length()>12){
        	title = title.substring(0, 12) + "...";
        }
        viewHolder.textView.setText(title);
        viewHolder.textView1.setText(dd.getTime());
        
        String image = dd.getImage();
        // 图片在后台线程下载；行被复用给别的位置后，旧的下载结果不再显示
        final ImageView iv = viewHolder.imageView;
        iv.setTag(position);
        
		int ret = 1;
        
        
        // 单个字符的图片名为数字标记，0表示没有图片
        if(image != null && image.length() == 1){
        	
        	// A one-character name is read as a number. A value of 0 selects the default image, as
        	// a null, empty or "null" name does.
        	ret = Integer.parseInt(image);
        	
        }
		
		if(image==null || image.equals("") || image.equals("null") || ret==0){
			
			new Thread() {
				public void run() {
					try {
						
						Bitmap bm = null;
						if(btm_new != null)
							bm = btm_new;
						else
							bm = getBitmap("http://www.images.example/res/images/zxzx_1.png");
						
						show(iv, position, bm);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			
		}else{
			
			new Thread() {
				public void run() {
					try {

						// Any other name is appended to the image folder path.
						String full_url = "http://www.images.example/res/images/" + image;
						
						Bitmap bm = getBitmap(full_url);
						
						show(iv, position, bm);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			
		}
		
		
		return convertView;
	}
	
	// 在主线程把下载的图片交给仍显示该位置的行
	private void show(final ImageView iv, final int position, final Bitmap bm) {
		// The tag check drops a bitmap whose row has since been reused for another position. A
		// null bitmap from a failed download clears the image.
		handler.post(new Runnable() {
			public void run() {
				if (Integer.valueOf(position).equals(iv.getTag()))
					iv.setImageBitmap(bm);
			}
		});
	}
	
	private class ViewHolder{
		public ImageView imageView;
		public TextView textView;
		public TextView textView1;
		public ImageView imageView1;
	}
	
	private Drawable LoadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromResourceStream(context.getResources(), null, is, null);
            return d;
        } catch (Exception e) {
            System.out.println("Exc="+e);
            return null;
        }
    }
	
	/**
	 * Connects with a 5-second timeout. On HTTP 200 it decodes the image and scales it to 192 by
	 * 192, and any other status returns null. The call for the default image stores its result in
	 * btm_new, so later rows skip the download.
	 */
	private Bitmap getBitmap(String urlpath) throws IOException {
		URL url = new URL(urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			bitmap = Bitmap.createScaledBitmap(bitmap, 192, 192, true);
			// 缓存默认图片
			if (urlpath == "http://www.images.example/res/images/zxzx_1.png") {
				btm_new = bitmap;
			}
			return bitmap;
		}
		return null;
	}
	
}

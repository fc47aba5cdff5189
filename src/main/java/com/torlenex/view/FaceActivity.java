/*
 * Shows five tab headers above one image area, with one photo per tab. onCreate fetches a JSON
 * object of image URLs into http, downloads each URL into pics at the same index, then shows the
 * photo for currentIndex. Tab clicks set currentIndex directly, and horizontal flings step it by
 * one. Both paths go through deal, which recolours the tabs and calls showPhoto. The fetch and the
 * downloads all run inside onCreate, so onCreate returns only after all five downloads have
 * finished or failed.
 */
package com.torlenex.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torlenex.http.RdHttpGet;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceActivity extends Activity implements View.OnClickListener {
	private RelativeLayout relative1, relative2, relative3, relative4, relative5;
	private TextView textView1, textView2, textView3, textView4, textView5;
	private ImageView imageView;
	public ImageButton fanhui;
	private LinearLayout ll;
	/**
	 * Selected tab, from 0 to 4. showPhoto also reads it as the index into pics, so it must be set
	 * before deal is called.
	 */
	public int currentIndex = 0;
	/**
	 * getBitmaps fills it with one entry per http slot, null for a failure, so index i holds the
	 * photo for tab i.
	 */
	private ArrayList<Bitmap> pics = new ArrayList<Bitmap>();
	/**
	 * Five image URLs, one per tab; any slot the response does not fill stays null.
	 */
	private String[] http = new String[5];
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_mianshouxinxi);

		// Must run first, because the touch listener below is set on ll and showPhoto writes to
		// imageView, and both are assigned there.
		initView();

		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());

		// Feeds touches on the image area to the detector and consumes them, so a fling over the
		// image switches tabs.
		ll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});

		// Order matters: getBitmaps reads the http slots that requestPhoto fills, and showPhoto
		// reads the pics that getBitmaps fills.
		requestPhoto();
		getBitmaps();
		showPhoto();
	}

	/**
	 * Fills http only when the object has a non-null "北京" entry. In that case every key's string
	 * value, that key included, is copied into http in the iterator's order. An empty or null
	 * response leaves all five slots null.
	 */
	private void requestPhoto() {
		String url = "http://appserver.example:8080/webServer/web/index.php?r=face%2Findex";
		RdHttpGet get = new RdHttpGet(url);
		String result = get.getResult();
		if (result != null && !"".equals(result)) {
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				if (!obj.isNull("北京")) {
					Iterator<?> it = obj.keys();
					int i = 0;
					while (it.hasNext()) {
						String key = it.next().toString();
						http[i] = obj.getString(key);
						i++;
					}
				}
			} catch (JSONException e) {
				// If parsing fails, the slots keep whatever they held, so any unfilled slots stay
				// null.
				e.printStackTrace();
			}

		} else {
			System.out.println("no pic");
		}

	}

	/**
	 * One download per slot of http. A failed one adds null, so every bitmap keeps its slot's
	 * index and showPhoto clears the image for that tab.
	 */
	private void getBitmaps() {
		// http is always created with length 5 and never reassigned, so this check always passes
		// and the loop adds exactly five entries.
		if (http.length >= 1) {
			for (int i = 0; i < http.length; i++) {
				Bitmap bitmap;
				try {
					bitmap = getBitmap(http[i]);
					pics.add(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
					pics.add(null);
				}
			}
		}
	}

	/**
	 * Returns null for any response code other than 200, and showPhoto then shows no image for
	 * that tab.
	 */
	private Bitmap getBitmap(String urlpath) throws IOException {
		Bitmap bitmap = null;
		URL url = new URL(urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 5 s connect timeout. A timeout surfaces as an IOException, which getBitmaps turns into a
		// null entry.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inputStream = conn.getInputStream();
			Bitmap b1 = BitmapFactory.decodeStream(inputStream);
			// The width is forced to 750 px while the decoded height is kept, so the aspect ratio
			// changes: a 1500 x 1000 image becomes 750 x 1000.
			bitmap = Bitmap.createScaledBitmap(b1, 750, b1.getHeight(), true);
		}
		return bitmap;
	}

	/**
	 * Binds the five tab layouts and labels and the back button, and wires all of them to onClick.
	 * textView1 is tab 0, and TextView01 to TextView04 are tabs 1 to 4.
	 */
	private void initView() {
		relative1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relative2 = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		relative3 = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		relative4 = (RelativeLayout) findViewById(R.id.RelativeLayout03);
		relative5 = (RelativeLayout) findViewById(R.id.RelativeLayout04);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.TextView01);
		textView3 = (TextView) findViewById(R.id.TextView02);
		textView4 = (TextView) findViewById(R.id.TextView03);
		textView5 = (TextView) findViewById(R.id.TextView04);
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);
		textView4.setOnClickListener(this);
		textView5.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.imageView1);
		ll = (LinearLayout) findViewById(R.id.linear1);
		fanhui = (ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
	}

	/**
	 * Highlights tab mark in #347AEA and sets the other four backgrounds and labels to #B2B2B2,
	 * then shows the photo. showPhoto reads currentIndex rather than mark, so callers pass
	 * currentIndex. A mark outside 0 to 4 changes no colours but still redraws the photo.
	 */
	public void deal(int mark) {
		switch (mark) {
		case 0:
			relative1.setBackgroundColor(Color.parseColor("#347AEA"));
			relative2.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative3.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative4.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative5.setBackgroundColor(Color.parseColor("#B2B2B2"));
			textView1.setTextColor(Color.parseColor("#347AEA"));
			textView2.setTextColor(Color.parseColor("#B2B2B2"));
			textView3.setTextColor(Color.parseColor("#B2B2B2"));
			textView4.setTextColor(Color.parseColor("#B2B2B2"));
			textView5.setTextColor(Color.parseColor("#B2B2B2"));
			break;
		case 1:
			relative1.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative2.setBackgroundColor(Color.parseColor("#347AEA"));
			relative3.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative4.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative5.setBackgroundColor(Color.parseColor("#B2B2B2"));
			textView1.setTextColor(Color.parseColor("#B2B2B2"));
			textView2.setTextColor(Color.parseColor("#347AEA"));
			textView3.setTextColor(Color.parseColor("#B2B2B2"));
			textView4.setTextColor(Color.parseColor("#B2B2B2"));
			textView5.setTextColor(Color.parseColor("#B2B2B2"));
			break;
		case 2:
			relative1.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative2.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative3.setBackgroundColor(Color.parseColor("#347AEA"));
			relative4.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative5.setBackgroundColor(Color.parseColor("#B2B2B2"));
			textView1.setTextColor(Color.parseColor("#B2B2B2"));
			textView2.setTextColor(Color.parseColor("#B2B2B2"));
			textView3.setTextColor(Color.parseColor("#347AEA"));
			textView4.setTextColor(Color.parseColor("#B2B2B2"));
			textView5.setTextColor(Color.parseColor("#B2B2B2"));
			break;
		case 3:
			relative1.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative2.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative3.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative4.setBackgroundColor(Color.parseColor("#347AEA"));
			relative5.setBackgroundColor(Color.parseColor("#B2B2B2"));
			textView1.setTextColor(Color.parseColor("#B2B2B2"));
			textView2.setTextColor(Color.parseColor("#B2B2B2"));
			textView3.setTextColor(Color.parseColor("#B2B2B2"));
			textView4.setTextColor(Color.parseColor("#347AEA"));
			textView5.setTextColor(Color.parseColor("#B2B2B2"));
			break;
		case 4:
			relative1.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative2.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative3.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative4.setBackgroundColor(Color.parseColor("#B2B2B2"));
			relative5.setBackgroundColor(Color.parseColor("#347AEA"));
			textView1.setTextColor(Color.parseColor("#B2B2B2"));
			textView2.setTextColor(Color.parseColor("#B2B2B2"));
			textView3.setTextColor(Color.parseColor("#B2B2B2"));
			textView4.setTextColor(Color.parseColor("#B2B2B2"));
			textView5.setTextColor(Color.parseColor("#347AEA"));
			break;
		}
		showPhoto();
	}

	/**
	 * The tab labels map to indexes 0 to 4. deal runs after every click, including the back button
	 * and unknown ids; for those, currentIndex is unchanged and the same tab is redrawn.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			currentIndex = 0;
			break;
		case R.id.fanhui:
			finish();
			break;
		case R.id.TextView01:
			currentIndex = 1;
			break;
		case R.id.TextView03:
			currentIndex = 3;
			break;
		case R.id.TextView02:
			currentIndex = 2;
			break;
		case R.id.TextView04:
			currentIndex = 4;
			break;
		default:
			break;
		}
		deal(currentIndex);
	}

	/**
	 * Action -1 moves to the previous tab and 1 to the next, clamped to 0..4. At either end
	 * nothing is redrawn, and any other action is ignored.
	 */
	private void goNext(int action) {
		switch (action) {
		case -1:
			if (currentIndex > 0) {
				currentIndex--;
				deal(currentIndex);
			}
			break;
		case 1:
			if (currentIndex < 4) {
				currentIndex++;
				deal(currentIndex);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Once onCreate has passed getBitmaps, pics holds five entries, so any currentIndex from 0 to
	 * 4 is in range. A null entry clears the image.
	 */
	private void showPhoto() {
		Bitmap bitmap = pics.get(currentIndex);
		imageView.setImageBitmap(bitmap);
	}

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true here lets the detector keep tracking the gesture so it can report flings.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Only horizontal distance counts, not velocity. A press at x = 100 lifted at x = 350
			// moves 250 px right and goes back one tab. A move of 200 px or less in either
			// direction does nothing.
			if (e2.getX() - e1.getX() > 200) {
				System.out.println("right");
				goNext(-1);
			}
			if (e2.getX() - e1.getX() < -200) {
				System.out.println("left");
				goNext(1);
			}
			return true;
		}
	}

	/**
	 * Receives only the events that no view consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Every event reaches the detector before normal dispatch, so flings register even when a
	 * child such as a tab label consumes the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}

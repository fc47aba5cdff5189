/*
 * Lists the downloads whose URLs are in AppConstants.listUrl. It keeps shared AppConstants maps
 * from each URL to its current row position, progress bar and progress text, so a running Async
 * task can reach that row. Each row shows the task's name and either a pause or a resume button.
 * Pause calls pause() on the task in AppConstants.mapTask. Resume puts a new Async, built from the
 * old one's data map and context, under the same URL and executes it.
 */
package com.torvero.shiping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.bean.AppConstants;
import com.torvero.shiping.bean.Async;

import java.util.HashMap;

public class DownloadListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept as a field across binds, so a row whose URL has no task shows the name from the map
	 * read for an earlier row.
	 */
	private HashMap<String, String> dataMap = null;
	private ListView listView;

	public DownloadListAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return AppConstants.listUrl.size();
	}

	@Override
	public Object getItem(int position) {
		return AppConstants.listUrl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final String urlString = AppConstants.listUrl.get(position);

		final Holder holder;

		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.download_list_item, null, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvSoftwareName);
			holder.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
			holder.btnPause = (Button) convertView.findViewById(R.id.btnPause);
			holder.btnResume = (Button) convertView.findViewById(R.id.btnResume);
			holder.pbPercent = (ProgressBar) convertView.findViewById(R.id.pbPercent);
			holder.pbPercent.setMax(100);
			holder.pbPercent.setIndeterminate(false);
			convertView.setTag(holder);
		}

		// The tags encode the row position, such as pb3 and tv3 for position 3. They are reset on
		// every bind because recycled views move between positions.
		holder.pbPercent.setTag("pb" + position);
		holder.tvProgress.setTag("tv" + position);

		// 将各对象放入容器中
		AppConstants.mapPosition.put(urlString, position);
		AppConstants.mapPbPercent.put(urlString, holder.pbPercent);
		AppConstants.mapTvProgress.put(urlString, holder.tvProgress);

		boolean paused = false;

		// 若任务存在
		if (AppConstants.mapTask.containsKey(urlString)) {
			Async task = AppConstants.mapTask.get(urlString);
			// The existing task is handed this ListView before its data map and paused flag are
			// read for the row.
			task.setListView(listView);
			dataMap = AppConstants.mapTask.get(urlString).getDataMap();
			paused = AppConstants.mapTask.get(urlString).isPaused();
		}

		holder.tvName.setText(dataMap.get("name"));

		// A paused task shows resume in place of pause; a recycled row is set either way.
		if (paused) {
			holder.btnPause.setVisibility(View.INVISIBLE);
			holder.btnResume.setVisibility(View.VISIBLE);
		} else {
			holder.btnPause.setVisibility(View.VISIBLE);
			holder.btnResume.setVisibility(View.INVISIBLE);
		}

		// One listener serves both buttons and tells them apart by identity. It captures this
		// bind's holder and urlString, so it is replaced on each rebind.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击暂停按钮
				if (v == holder.btnPause) {
					holder.btnPause.setVisibility(View.INVISIBLE);
					holder.btnResume.setVisibility(View.VISIBLE);
					
					if (AppConstants.mapTask.containsKey(urlString)) {
						Async pauseTask = AppConstants.mapTask.get(urlString);
						if (pauseTask != null) {
							pauseTask.pause();// 将状态改为暂停
						}
					}
				}

				// 点击开始按钮
				if (v == holder.btnResume) {
					try {
						holder.btnPause.setVisibility(View.VISIBLE);
						holder.btnResume.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (AppConstants.mapTask.containsKey(urlString)) {
						Async continueTask = AppConstants.mapTask.get(urlString);
						if (continueTask != null) {
							HashMap<String, String> map = continueTask.getDataMap();
							Context ctx = continueTask.getContext();
							// Resume builds a fresh Async rather than rerunning the paused one,
							// copying its data map and context. Replacing the map entry makes
							// later pause clicks reach the new task.
							Async newTask = new Async();
							newTask.setDataMap(map);
							newTask.setContext(ctx);
							AppConstants.mapTask.put(urlString, newTask);
							newTask.execute(urlString);
						}
					}
				}
			}
		};

		holder.btnPause.setOnClickListener(onClickListener);
		holder.btnResume.setOnClickListener(onClickListener);

		return convertView;
	}

	class Holder {
		public TextView tvName;
		public TextView tvProgress;
		public Button btnPause;
		public Button btnResume;
		public ProgressBar pbPercent;
	}
}

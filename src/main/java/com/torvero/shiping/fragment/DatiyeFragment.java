/*
 * Shows one question page. initdata turns the question JSON into a numbered title and lettered
 * option rows. Tapping a row adds or removes its letter in choice, and each change is passed to
 * the host's saveAnswer. A horizontal fling longer than 200 pixels, or any pick on a single-choice
 * question, passes sub and choice to the host's setFragmentData to turn the page. One
 * GestureDetector receives touches both from the page view and through a listener registered with
 * the host.
 */
package com.torvero.shiping.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.TkQuestionActivity;
import com.torvero.shiping.adapter.DatiyeAdapter;
import com.torvero.shiping.bean.DatiData;
import com.torlenex.view.ErrorQuestionActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DatiyeFragment extends Fragment{

	private int tp;// 0:不定选,1:单选,2:多选,3:主观题
	private String title;
	private String[] options;
	private String choice = "";
	private DatiyeAdapter adapter;
	private ArrayList<DatiData> list = new ArrayList<DatiData>();
	/**
	 * Used only in doResult, which maps RIGHT to setFragmentData direction 0 and LEFT to direction
	 * 1.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	private GestureDetector gestureDetector;
	/**
	 * Zero-based question index. The title shows it plus one; saveAnswer and setFragmentData
	 * receive it unchanged.
	 */
	private int sub;
	private int count;
	private TkQuestionActivity.MyOnTouchListener myOnTouchListener;
	private ListView lv;

	public DatiyeFragment() {
	}

	public DatiyeFragment(int num,int count,String choice,JSONObject ob) {
		super();
		sub = num;
		this.count = count;
		// Holds the letters already picked, such as "AC", so the adapter marks them from the
		// start.
		this.choice = choice;
		initdata(num,count, ob);
	}

	public void initdata(int num,int count,JSONObject ob) {
		// A null or absent title leaves title null, tp 0 and no rows; type and options are then
		// never read.
		boolean titleMissing = (ob.isNull("title"));
		try {
			if (!titleMissing) {
				String str = ob.getString("title");
				int type = ob.getInt("type");
				tp = type;
				String otype = getOptionType(type);
				// Example: num 0, count 10 and type 1 give "1/10（单选）" followed by the question
				// text. An unknown type leaves the brackets empty.
				title = Integer.toString(num+1)+"/"+Integer.toString(count)+"（"+otype+"）"
						+ str;
				String option = ob.getString("options");
				System.out.println("options : " + option);
				options = option.split("#");
				if (options.length == 0) {

				} else {
					list.clear();
					for (int i = 0; i < options.length; i++) {
						DatiData dd = new DatiData();
						// Letters follow the option's index, not the row's: "x##y" gives rows A
						// and C, with no B. split also drops trailing empty strings.
						String ans = String.valueOf((char) (i + 65));
						
						String opt = options[i];
						System.out.println("option "+i+" : "+opt);
						if(opt==null||opt==""||opt.length()<1){
							
						}else{
							
							System.out.println("option again "+i+" : "+opt);
							dd.setAnswer(ans);
							dd.setDesc(opt);
							list.add(dd);
						}
					}
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public String getOptionType(int type) {
		// 0:不定项,1:单选,2:多选,3:主观题
		String result = "";
		switch (type) {
		case 0:
			result = "不定选";
			break;
		case 1:
			result = "单选";
			break;
		case 2:
			result = "多选";
			break;
		case 3:
			result = "主观题";
			break;
		default:
			break;
		}
		return result;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_datiye, container, false);
		gestureDetector = new GestureDetector(getActivity(),
				onGestureListener);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return gestureDetector.onTouchEvent(event);
			}
		});
		// Also registered with the activity, so touches that reach the activity feed the same
		// detector. It is unregistered before every page turn, and when the view goes (a page
		// restored after a recreate is replaced without a turn).
		myOnTouchListener = new TkQuestionActivity.MyOnTouchListener() {

			@Override
			public boolean onTouch(MotionEvent ev) {
				return gestureDetector.onTouchEvent(ev);
			}
		};
		registerMyOnTouchListener(myOnTouchListener);
		initView(view);
		return view;
	}
	
	public View initView(View view) {
		TextView tx = (TextView)view.findViewById(R.id.title_datiye);
		tx.setMovementMethod(ScrollingMovementMethod.getInstance());
		tx.setText(title);
		
		lv = (ListView) view.findViewById(R.id.listview_datiye);
		adapter = new DatiyeAdapter(getActivity(), list, choice);
		lv.setAdapter(adapter);
		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.Linearlayout_datiye);
		lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwards the list's touches to the LinearLayout's onTouchEvent. A true result
				// consumes the event before the ListView handles it.
				return ll.onTouchEvent(event);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				DatiData dd = list.get(position);
				// A letter not yet in choice is added, and one already there is removed, so a
				// second tap undoes a pick.
				if (choice.indexOf(dd.getAnswer()) == -1) {
					if (tp == 1) {// 单选
						// A single-choice answer keeps one letter, so the old letter is cleared
						// before the new one is appended.
						doChoiceIndex();
					}
					choice += dd.getAnswer();
					adapter.setChoice(choice);
					TextView tx = (TextView) view.findViewById(R.id.textView1);
					tx.setBackgroundResource(R.drawable.yuanquanlan);

					// 保存答案

					saveAnswer(sub, choice);

					// 选择自动翻页
					if (tp == 1) {
						unregisterMyOnTouchListener(myOnTouchListener);
						doResult(LEFT);
					}
				} else {
					// replace removes every occurrence of the letter: with choice "AC", tapping C
					// leaves "A".
					choice = choice.replace(dd.getAnswer(), "");
					adapter.setChoice(choice);
					TextView tx = (TextView) view.findViewById(R.id.textView1);
					tx.setBackgroundResource(R.drawable.yuan);
					
					//保存答案

					saveAnswer(sub, choice);

				}
				adapter.notifyDataSetChanged();
			}
		});
		adapter.notifyDataSetChanged();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterMyOnTouchListener(myOnTouchListener);
	}
	
	public void doChoiceIndex() {
		if (choice.equals("") || choice.equals(null)) {
		} else {
			// Finds the row showing the stored letter: empty options get no row, so 'C' can be row
			// 1. A row scrolled off screen has no child; the adapter draws it from choice.
			char c = choice.toCharArray()[0];
			int ind = -1;
			for (int i = 0; i < list.size(); i++)
				if (list.get(i).getAnswer().charAt(0) == c) ind = i;
			// getChildAt counts only visible rows, hence the offset: list row 7 with row 5 first
			// on screen is child 2.
			View row = lv.getChildAt(ind - lv.getFirstVisiblePosition());
			if (row != null) {
				TextView tx = (TextView) row.findViewById(R.id.textView1);
				tx.setBackgroundResource(R.drawable.yuan);
			}
			choice = "";
		}
	}

	public void doResult(int action) {
		switch (action) {
		case RIGHT :
			setFragmentData(0,sub,choice);
			System.out.println("go right-->");
			break;
		case LEFT :
			setFragmentData(1,sub,choice);
			System.out.println("go left--->");
			break;
		default:
			break;
		}
	}
	/**
	 * Host calls: the page is hosted by TkQuestionActivity or by ErrorQuestionActivity, whose
	 * methods are the same.
	 */
	private void registerMyOnTouchListener(TkQuestionActivity.MyOnTouchListener l) {
		if (getActivity() instanceof ErrorQuestionActivity) ((ErrorQuestionActivity) getActivity()).registerMyOnTouchListener(l);
		else ((TkQuestionActivity) getActivity()).registerMyOnTouchListener(l);
	}

	private void unregisterMyOnTouchListener(TkQuestionActivity.MyOnTouchListener l) {
		if (getActivity() instanceof ErrorQuestionActivity) ((ErrorQuestionActivity) getActivity()).unregisterMyOnTouchListener(l);
		else ((TkQuestionActivity) getActivity()).unregisterMyOnTouchListener(l);
	}

	private void saveAnswer(int num, String answer) {
		if (getActivity() instanceof ErrorQuestionActivity) ((ErrorQuestionActivity) getActivity()).saveAnswer(num, answer);
		else ((TkQuestionActivity) getActivity()).saveAnswer(num, answer);
	}

	private void setFragmentData(int drec, int num, String answer) {
		if (getActivity() instanceof ErrorQuestionActivity) ((ErrorQuestionActivity) getActivity()).setFragmentData(drec, num, answer);
		else ((TkQuestionActivity) getActivity()).setFragmentData(drec, num, answer);
	}

	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event keeps the detector tracking the gesture, so it can later
			// report a fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Only horizontal travel counts: a move of more than 200 pixels to the right sends
			// RIGHT, more than 200 to the left sends LEFT, and anything shorter is consumed
			// without a page turn.
			float x = e2.getX() - e1.getX();
			if (x > 200) {
				unregisterMyOnTouchListener(myOnTouchListener);
				doResult(RIGHT);
			} else if (x < -200) {
				unregisterMyOnTouchListener(myOnTouchListener);
				doResult(LEFT);
			}
			return true;
		}
	};
	
}

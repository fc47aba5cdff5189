/*
 * Shows one answered question's explanation. The constructor pulls the numbered title with its
 * type name, the '#'-separated options, and the answer and explanation text out of two JSON
 * objects, and onCreateView lays them out. Each option gets a letter from its index and a
 * highlighted circle when that letter occurs in the answer string. Below come the user's answer,
 * the point-of-test text, and a source line built from first and second. All data lives in fields
 * that only the argument constructor fills; the no-argument constructor leaves the empty defaults.
 */
package com.torvero.shiping.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvero.shiping.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 解析页：题目、选项（标出正确答案）、你的答案和正确答案、解析、考点、来源
 */
public class JiexiFragment extends Fragment {
	/**
	 * These defaults keep onCreateView working when JSON parsing stops part way, because fields
	 * not yet reached keep these values.
	 */
	private String title = "";
	private String[] options = new String[0];
	private String choice = "";
	private String answer = "";
	private String desc = "";
	private int first, second;
	private String ft;
	private String[] f_str = { "历年真题", "随堂练习" };
	private String[] l_str = { "民法", "刑法", "行政", "民诉", "刑诉", "商经", "三国", "理论" };

	public JiexiFragment() {
	}

	public JiexiFragment(int index0, int count, String userAnswer, JSONObject question, JSONObject resolveData,
			int first, int second, String title) {
		super();
		// A null user answer becomes empty, which onCreateView reads as no answer given.
		this.choice = userAnswer == null ? "" : userAnswer;
		this.first = first;
		this.second = second;
		this.ft = title;
		try {
			// index0 is zero-based, so 0 of 20 shows as 1/20, followed by the type name in
			// full-width brackets.
			this.title = Integer.toString(index0 + 1) + "/" + Integer.toString(count) + "（"
					+ getOptionType(question.getInt("type")) + "）" + question.getString("title");
			// split keeps empty pieces between separators: "a##b" gives three entries.
			// onCreateView skips the empty one but still counts it for lettering, so b becomes C.
			options = question.getString("options").split("#");
			answer = resolveData.getString("answer");
			desc = resolveData.getString("desc");
		} catch (JSONException e) {
			System.out.println("error:" + e.toString());
		}
	}

	/**
	 * Maps 0 to 3 to type names; any other value gives an empty label.
	 */
	public String getOptionType(int tp) {
		String str = "";
		switch (tp) {
		case 0:
			str = "不定选";
			break;
		case 1:
			str = "单选";
			break;
		case 2:
			str = "多选";
			break;
		case 3:
			str = "主观题";
			break;
		}
		return str;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_jiexi, container, false);
		((TextView) view.findViewById(R.id.title_jiexi)).setText(title);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.options_jiexi);
		for (int i = 0; i < options.length; i++) {
			if (options[i].length() < 1)
				continue;
			// 65 is 'A', so index 0 gives A and 1 gives B. The letter follows the index, not the
			// count of options shown.
			String letter = String.valueOf((char) (i + 65));
			View v = inflater.inflate(R.layout.layout_datiye_option, ll, false);
			((TextView) v.findViewById(R.id.child_text)).setText(options[i]);
			TextView ch = (TextView) v.findViewById(R.id.textView1);
			ch.setText(letter);
			// The answer is searched as a plain string, so a multi-choice answer such as "AC"
			// highlights both A and C.
			ch.setBackgroundResource(answer.indexOf(letter) != -1 ? R.drawable.yuanquanlan : R.drawable.yuan);
			ll.addView(v);
		}
		String str;
		// An empty choice means the question was not answered, so only the correct answer is
		// shown.
		if (!choice.equals(""))
			str = "你的答案是：" + choice + "  正确答案是：" + answer;
		else
			str = "正确答案是：" + answer;
		((TextView) view.findViewById(R.id.answer_jiexi)).setText(str);
		((TextView) view.findViewById(R.id.desc_jiexi)).setText(desc);
		((TextView) view.findViewById(R.id.kaodian_jiexi)).setText("『考点』：" + ft);
		((TextView) view.findViewById(R.id.laiyuan_jiexi)).setText("『来源』:" + getLaiyuan());
		return view;
	}

	// 获取来源
	public String getLaiyuan() {
		String str = "";
		// first 1 names a past-exam set by its number. first 2 picks a subject, where second 1 to
		// 8 indexes l_str, so 3 gives the third subject. Any other combination yields an empty
		// source.
		switch (first) {
		case 1:
			str = f_str[0] + ">>" + second + "真题测试";
			break;
		case 2:
			if (second >= 1 && second <= 8)
				str = f_str[1] + ">>" + l_str[second - 1];
			break;
		}
		return str;
	}
}

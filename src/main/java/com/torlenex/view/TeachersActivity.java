/*
 * Shows a screen without a title bar that lists eight teacher entries and closes when its back
 * button is pressed. initView finds the views, initList builds one TeachersData per index from the
 * parallel arrays below, and showList binds that list to the ListView through a TeachersAdapter.
 * Tapping a row passes its position to the static TeachersAdapter.setSelect and then reruns
 * showList, so the whole adapter is rebuilt on every tap.
 */
package com.torlenex.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torvero.shiping.R;
import com.torvero.shiping.adapter.TeachersAdapter;
import com.torvero.shiping.bean.TeachersData;

import java.util.ArrayList;

/**
 * 各科名单界面
 * 
 */
public class TeachersActivity extends Activity {

	/**
	 * Back button; its click listener finishes this activity.
	 */
	private ImageButton fanhui;

	/**
	 * The length of this array sets the row count, and index i of every array below supplies row
	 * i, so all six arrays must hold at least as many entries as this one (eight each).
	 */
	private int[] teachers = { R.drawable.wo_djjs_liufengke,
			R.drawable.wo_djjs_yangfan, R.drawable.wo_djjs_zhongxiuyong,
			R.drawable.wo_djjs_xujingui, R.drawable.wo_djjs_yangxiong,
			R.drawable.wo_djjs_lihan, R.drawable.wo_djjs_songuangming,
			R.drawable.wo_djjs_hanxinyi };
	private String[] names = { "[刑法]赵一鸣", "[三国]周 宁", "[民法]吴文博", "[行政]郑建国",
			"[刑诉]王 磊", "[商经]陈 静", "[理论]孙志远", "[民诉]林雨婷" };
	/**
	 * Each entry is a shortened form of the matching intro1 entry, cut off with an ellipsis.
	 */
	private String[] intro = { "刑法人，苦众生之苦，哀众...",
			"国际法，凌顶而放眼天下...", "民法，为生民立命",
			"行政法，让公权温情，私权...", "刑诉法，公权与私权之博弈...",
			"商经法，纳商事之规，言世...", "法之真，法之善，法之美，...",
			"民诉法，车之两轮,鸟之双..." };
	private String[] intro1 = { "刑法人，苦众生之苦，哀众生之哀",
			"国际法，凌顶而放眼天下，知微而决胜江湖",
			"民法，为生民立命",

			"行政法，让公权温情，私权尊严",

			"刑诉法，公权与私权之博弈场，程序与制度的交织网",

			"商经法，纳商事之规，言世事之责",

			"法之真，法之善，法之美，皆存于法理学", "民诉法，车之两轮，鸟之双翼，程序正义才是王道", };
	/**
	 * Each entry is a shortened form of the matching str2 entry, cut off with an ellipsis.
	 */
	private String[] str1 = { "清华大学法学博士。他是司考刑法新理论教育的缔造者，更是...",
			"中国政法大学副教授。她擅长于用甜美的声音讲授最有用的干...",
			"中国人民大学民商法学博士。他谦卑地把学生奉为上帝，用良...",
			"对外经贸大学法学博士。他是一个充满正能量的男人，不仅擅...",
			"北京大学诉讼法学博士，曾任北京市房山区人民检察院检察长...",
			"经济法学博士。她是司考界少有的集美貌与才华于一身的女子...",
			"中国人民大学法学博士。他法学理论功底深厚。他深谙考试规...",
			"北京大学民诉法学博士。她师出名门，天赋异禀。她形象甜美..." };
	private String[] str2 = {
			"清华大学法学博士。他是司考刑法新理论教育的缔造者，更是新近以来司考界的领军人物。他就是为三尺讲台而生的男人，寓教于乐是他的本能，精准预测是他的习惯。他最大的乐趣就在于用刑法新理论书写二娃与翠花的爱恨情仇。他霸气天成而自具王者风范，被考生推崇为司考界的“一鸣大帝”。",

			"中国政法大学副教授。她擅长于用甜美的声音讲授最有用的干货。她为司考授课树立了行业标准。她出道十余年来一直都是所有考生一致推荐的首选名师，这一成就业界绝无仅有。一直被模仿，从未被超越。她就是为三尺讲台而生的女人。她是考生心目中温情款款的邻家“宁姐”，更是司考界的“三国女皇”。",

			"中国人民大学民商法学博士。他谦卑地把学生奉为上帝，用良心和操守践行着一个仆人的忠诚与坚守。他帅气得不像实力派。他酷爱阅读、汽车和摄影。他是这个世界上最懂冰冰的男人。他更是广大考生的精神教父，被大家亲切地称为“老吴”。",

			"对外经贸大学法学博士。他是一个充满正能量的男人，不仅擅长于讲授知识，更愿意为陷入低谷的考生摇旗呐喊！他是一个富有爱心的男人，更是一个 “炫女狂人”，他的梦想是带着家人走天涯。他是一个感情细腻的男人，细致对比、归纳总结是他的教学特点，“陷阱无处不在，细节决定成败”更是他的口头禅。江湖人称“郑帅”。",
			"北京大学诉讼法学博士，曾任北京市房山区人民检察院检察长助理。他学术素养，理论功底深厚。他首创刑诉128表全面而实用，风靡司考界。他为授课而不辞辛苦，加量加速加质不加价。一切为了考生，为了考生一切，是他行走江湖的准则。他是考生心目中的“磊哥”。",
			"经济法学博士。她是司考界少有的集美貌与才华于一身的女子，明明可以靠脸吃饭，却不经意间就成为了万众瞩目的教育名师。她柔美的外表下，蕴藏着一颗女汉子的心。她的课程总是高效实用直击考点，她的话语永远霸气侧漏沁人心脾。她是司考界实至名归的“静神”。",
			"中国人民大学法学博士。他法学理论功底深厚。他深谙考试规律，擅长方法指导。他的口诀准确实用，他的预测百发百中。他热爱生活，坚持健身，乐于用行动感召他人。被广大考生誉为“志远教主”。",
			"北京大学民诉法学博士。她师出名门，天赋异禀。她形象甜美性格温柔。她是司考界的美少女，更是考生们的大姐姐。她的课程讲授总是在轻松愉悦中娓娓道来，让人如沐春风。她的归纳预测总是能无比精炼准确，让人事半功倍。她就是考生心目中的“婷宝宝”。" };

	private ListView lv;
	private ArrayList<TeachersData> list;
	private TeachersAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wo_djjs);
		initView();
	}

	private void initView() {
		fanhui = (ImageButton) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TeachersActivity.this.finish();
			}
		});
		lv = (ListView) findViewById(R.id.listView1);
		initList();
		showList();
	}

	private void initList() {
		list = new ArrayList<TeachersData>();
		// Bounded by teachers.length only, so a shorter text array would throw
		// ArrayIndexOutOfBoundsException here.
		for (int i = 0; i < teachers.length; i++) {
			TeachersData td = new TeachersData();
			td.setImageId(teachers[i]);
			td.setIntro(intro[i]);
			td.setIntro1(intro1[i]);
			td.setName(names[i]);
			td.setStr1(str1[i]);
			td.setStr2(str2[i]);
			list.add(td);
		}
	}

	private void showList() {
		// A transparent selector hides the default highlight when a row is pressed.
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A fresh adapter is made on each call, but the selection is passed through the static
		// setSelect, so it is not lost when the adapter is replaced.
		adapter = new TeachersAdapter(getBaseContext(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 记录选中项后重建列表以刷新展开状态
				TeachersAdapter.setSelect(position);
				// Rerunning showList also registers a new click listener on the list.
				showList();
			}
		});

		adapter.notifyDataSetChanged();
	}
}

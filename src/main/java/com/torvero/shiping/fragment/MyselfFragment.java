/*
 * Builds the "me" tab: two grids of six titled icons each, whose tap positions lead to other
 * screens, a confirm dialog that clears practice records on the server, or a share panel.
 * onCreateView runs initData, which pairs each title with its icon in two lists and reads the user
 * id and session id once. It then runs initView, which binds each list to a MyselfAdapter and
 * switches on the tapped position. The user id gates the login-only items, and the session id is
 * sent with the clear request.
 */
package com.torvero.shiping.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.torvero.shiping.R;
import com.torvero.shiping.activity.MainActivity;
import com.torvero.shiping.activity.VideoDownloadActivity;
import com.torvero.shiping.adapter.MyselfAdapter;
import com.torvero.shiping.bean.Myself;
import com.torlenex.common.CustomDialog;
import com.torlenex.common.GetSessionId;
import com.torlenex.common.UserId;
import com.torlenex.http.RdHttpGet;
import com.torlenex.view.AccountManageActivity;
import com.torlenex.view.BooksActivity;
import com.torlenex.view.CompanyIntroductionActivity;
import com.torlenex.view.ErrorActivity;
import com.torlenex.view.FaceActivity;
import com.torlenex.view.NewsActivity;
import com.torlenex.view.StoreActivity;
import com.torlenex.view.TeachersActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class MyselfFragment extends Fragment {

	private MyselfAdapter adapter;
	private MyselfAdapter adapter2;
	/**
	 * Array order sets the click positions in the first grid's switch, and index i is paired with
	 * drawables1[i], so both arrays must keep the same length and order.
	 */
	private String[] titles = { "我的课件", "我的收藏", "错题", "账号管理", "清空做题记录", "分享APP" };
	/**
	 * Same pairing for the second grid: titles_1[i] goes with drawables2[i] and with case i of
	 * that grid's switch.
	 */
	private String[] titles_1 = { "学习部落", "配套图书", "面授信息", "独家讲师", "最新资讯", "企业介绍" };
	private Drawable drawable1, drawable2, drawable3, drawable4, drawable5,
			drawable6, drawable7, drawable8, drawable9, drawable10, drawable11,
			drawable12;
	private Drawable[] drawables1;
	private Drawable[] drawables2;
	private ArrayList<Myself> list;
	private ArrayList<Myself> list2;
	private String videos = "";
	private int uid;
	private String sid;
	/**
	 * Endpoint requested, with the session id, when the user confirms clearing records.
	 */
	private String clearUrl = "http://appserver.example:8080/webServer/web/index.php?r=learn%2Fclear";

	public MyselfFragment() {
	}

	/**
	 * The videos string is handed unchanged to the download screen. When the framework re-creates
	 * the fragment it uses the no-argument constructor, so videos is then empty.
	 */
	public MyselfFragment(String videos) {
		this.videos = videos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.wo_fragment, container, false);
		// Must run before initView, because the adapters built there wrap list and list2.
		initData();
		return initView(view);
	}

	private void initData() {
		drawable1 = getResources().getDrawable(R.drawable.wo_wodekejian);
		drawable2 = getResources().getDrawable(R.drawable.wo_wodeshoucang);
		drawable3 = getResources().getDrawable(R.drawable.wo_cuoti);
		drawable4 = getResources().getDrawable(R.drawable.wo_zhanghaoguanli);
		drawable5 = getResources()
				.getDrawable(R.drawable.wo_qingkongzuotijilu);

		drawable7 = getResources().getDrawable(R.drawable.wo_xuexiboluo);
		drawable8 = getResources().getDrawable(R.drawable.wo_peitaotushu);
		drawable9 = getResources().getDrawable(R.drawable.wo_mianshouxinxi);
		drawable10 = getResources().getDrawable(R.drawable.wo_dujiajiangshi);
		drawable11 = getResources().getDrawable(R.drawable.wo_zuixinzixun);
		drawable12 = getResources().getDrawable(R.drawable.wo_qiyejieshao);

		// Loaded after the others but placed sixth in drawables1, so the share icon lines up with
		// the sixth title at index 5.
		drawable6 = getResources().getDrawable(R.drawable.wo_fenxiang);
		drawables1 = new Drawable[] { drawable1, drawable2, drawable3,
				drawable4, drawable5, drawable6, };
		drawables2 = new Drawable[] { drawable7, drawable8, drawable9,
				drawable10, drawable11, drawable12 };

		list = new ArrayList<Myself>();
		for (int i = 0; i < titles.length; i++) {
			Myself myself = new Myself();
			myself.setTitle(titles[i]);
			myself.setDrawable(drawables1[i]);
			list.add(myself);
		}
		list2 = new ArrayList<Myself>();
		for (int i = 0; i < titles_1.length; i++) {
			Myself myself2 = new Myself();
			myself2.setTitle(titles_1[i]);
			myself2.setDrawable(drawables2[i]);
			list2.add(myself2);
		}
		// Both values are captured once per view creation, and the click handlers use these
		// copies; a uid of 0 is treated as not logged in.
		uid = UserId.getInstance().getUid();
		sid = GetSessionId.getSessionId(getActivity());
	}

	private View initView(View view) {
		GridView gridView1 = (GridView) view.findViewById(R.id.gridView1);
		// A transparent selector removes the grid's default press highlight.
		gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new MyselfAdapter(getActivity(), list);
		gridView1.setAdapter(adapter);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String message;
				// Cases follow the titles order. For example, position 4 is the clear-records
				// item: with uid 0 it only shows a login prompt, otherwise it opens the confirm
				// dialog.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(getActivity(), VideoDownloadActivity.class);
					intent.putExtra("videos", videos);
					startActivity(intent);
					break;
				case 1:
					if (uid == 0) {
						Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent2 = new Intent(getActivity(),
								StoreActivity.class);
						startActivity(intent2);
					}
					break;
				case 2:
					if (uid == 0) {
						Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent3 = new Intent(getActivity(),
								ErrorActivity.class);
						startActivity(intent3);
					}
					break;
				// Account management is the one first-grid screen besides the downloads screen
				// that opens without a login check.
				case 3:
					Intent intent4 = new Intent(getActivity(),
							AccountManageActivity.class);
					startActivity(intent4);
					break;
				case 4:
					if (uid == 0) {
						Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
								.show();
					} else {
						message = "是否清空所有做题记录（不包括错题和收藏目录）";
						dialog(message);
					}
					break;
				case 5:
					umShare();
					break;
				}
			}
		});
		adapter.notifyDataSetChanged();

		GridView gridView2 = (GridView) view.findViewById(R.id.gridView2);
		gridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter2 = new MyselfAdapter(getActivity(), list2);
		gridView2.setAdapter(adapter2);
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Cases follow titles_1. Position 0 only shows a toast, and positions 1 to 5 each
				// open one activity.
				switch (position) {
				case 0:
					Toast.makeText(getActivity(), "正在开发，敬请关注",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					intent = new Intent(getActivity(), BooksActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(getActivity(), FaceActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(getActivity(), TeachersActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(getActivity(), NewsActivity.class);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(getActivity(),
							CompanyIntroductionActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
		return view;
	}

	/**
	 * Shows a two-button confirm dialog. The positive button sends the clear request and reports
	 * the server's answer, and both buttons close the dialog.
	 */
	private void dialog(String message) {
		final CustomDialog dialog = new CustomDialog(getActivity(),
				R.style.myDialogTheme);
		dialog.setTextViewValue(message);
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String resultText;
				// The request runs directly inside the click handler, and getResult returns the
				// response body as text.
				RdHttpGet get = new RdHttpGet(clearUrl, sid);
				try {
					resultText = get.getResult();
					// With no response text the dialog just closes, with no message.
					if (resultText == null || resultText == "") {
						dialog.dismiss();
						return;
					}
					JSONObject jsonObject = new JSONObject(resultText);
					Toast toast = null;
					// The response's "result" field is read as an int: -1 means the session is not
					// logged in, and 1 means success.
					if ((int) jsonObject.get("result") == -1) {
						toast = Toast.makeText(getActivity(), "清空失败，请登录！",
								Toast.LENGTH_SHORT);
					} else if ((int) jsonObject.get("result") == 1) {
						toast = Toast.makeText(getActivity(), "清空成功！",
								Toast.LENGTH_SHORT);
						// After a successful clear, MainActivity.clearDo() runs alongside the
						// success toast.
						MainActivity.clearDo();
					}
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} catch (Exception e) {
					// A failure in the request or in JSON parsing is only printed, and the dialog
					// still closes below.
					System.out.println(e.toString());
				}
				// Reached after a handled response or a caught exception, so the dialog closes on
				// both paths except the early return above.
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 分享操作
	 */
	public void umShare() {

		// The platforms offered in the share panel, in display order.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE };
		UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				// Each callback names the platform enum in its toast.
				Toast.makeText(getActivity(), platform + " 分享成功啦",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(getActivity(), platform + " 分享失败啦",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(getActivity(), platform + " 分享取消了",
						Toast.LENGTH_SHORT).show();
			}
		};

		// The app logo from resources is attached as the shared image.
		UMImage image = new UMImage(getActivity(), R.drawable.logo);

		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		int mMonth = c.get(Calendar.MONTH) + 1; // 获取当前月份

		// Months 6 to 10 inclusive pick the first wording. For example, July gives MONTH 6, so
		// mMonth is 7 and the first branch runs. December gives 12 and takes the else branch,
		// which uses the same link and image with different text and title.
		if (mMonth >= 6 && mMonth <= 10) {
			new ShareAction(getActivity())
					.setDisplayList(displaylist)
					.withText("学霸邀你来刷题，有胆来战")
					.withTitle("刷题神器")
					.withTargetUrl("http://app.mi.com/detail/422325?ref=search")
					.withMedia(image).setListenerList(umShareListener).open();
		} else {
			new ShareAction(getActivity())
					.setDisplayList(displaylist)
					.withText("备战法考，听课、做题、查法条，启航APP一网打尽！")
					.withTitle("备考小助手")
					.withTargetUrl("http://app.mi.com/detail/422325?ref=search")
					.withMedia(image).setListenerList(umShareListener).open();
		}

	}

}

/*
 * Shows the signed-in user's offline orders as a paged, pull-to-refresh list, with a header that
 * carries account figures, a keyword box and a date range. update installs the refresh listener
 * for one order type and triggers a load; pull-down resets paging and pull-up fetches the next
 * page, both through getOrder. getOrder posts a signed request, and its callback either replaces
 * or extends the shared list that the adapter draws, according to the first flag. The type picker
 * and the search button both go back through update, so the request filters are re-read from the
 * header views on every load.
 */
package com.example.tanbo.activity;

import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.CustomDatePicker;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import adapter.Fzt_Person_Offline_Order_Adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class Peroson_orderActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView offline_order_tv_title;
	private TextView offline_order_tv_type;
	private TextView fzt_offLine_oder_tv_delete;
	private RelativeLayout fzt_offLine_oder_relayout_title;
	private RelativeLayout fzt_offLine_oder_relayout_notice;
	private PullToRefreshListView fzt_offLine_oder_pulltoRefresh;
	private Fzt_Person_Offline_Order_Adapter fzt_offLine_oder_Adapter;
	/**
	 * 1 means the next non-empty response replaces the list; getOrder sets it to 2 after that, so
	 * later pages are appended. Pull-down puts it back to 1.
	 */
	private int first = 1;
	/**
	 * Page number sent with each request. It starts at 1, is reset by pull-down, is raised by
	 * pull-up and is lowered on a failed append.
	 */
	private int page = 1;
	/**
	 * Shared with the adapter by reference, so getOrder edits this list in place and then notifies
	 * the adapter instead of handing it a new list.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private MyPopupwindow.Listener listener;
	private MyPopupwindow popupwindow;
	private ListView listView;
	private View view_head;
	private LinearLayout me_header;
	private TextView tv_award;
	private TextView tv_intengral;
	private TextView tv_yue;
	private TextView tv_level;
	private TextView fzt_me_btn_recharge;
	private TextView fzt_me_tv_userName;
	private ImageView fzt_homeFragment_me_imgPic;
	private EditText offline_order_header_et_key;
	private ImageView fzt_moneydetail_item_img_serch;
	private LinearLayout fzt_offlineOder_layout_time;
	private TextView fzt_offlineOder_beginTime;
	private TextView fzt_offlineOder_endTime;
	/**
	 * Starts as the bare parameter "member", but after a pick it holds the whole list_type entry,
	 * such as "线下商家录单,seller". Code reading it therefore checks for a comma before splitting.
	 */
	private String type = "member";
	private CustomDatePicker customDatePicker;
	// 每项格式："显示名称,类型参数"
	private List<String> list_type = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline__order);
		initView();
	}

	private void initView() {
		offline_order_tv_title = (TextView) findViewById(R.id.offline_order_tv_title);
		offline_order_tv_type = (TextView) findViewById(R.id.offline_order_tv_type);
		fzt_offLine_oder_tv_delete = (TextView) findViewById(R.id.fzt_offLine_oder_tv_delete);
		fzt_offLine_oder_relayout_title = (RelativeLayout) findViewById(R.id.fzt_offLine_oder_relayout_title);
		fzt_offLine_oder_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_offLine_oder_relayout_notice);
		fzt_offLine_oder_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_offLine_oder_pulltoRefresh);
		scollViewss();
		list_type.add("线下会员消费,member");
		list_type.add("线下商家录单,seller");
		fzt_offLine_oder_relayout_title.setOnClickListener(this);
		offline_order_tv_type.setOnClickListener(this);
		fzt_offLine_oder_tv_delete.setOnClickListener(this);
	}

	/**
	 * Configures the list and its header. It also fills the header with account data and fires the
	 * first load through update.
	 */
	private void scollViewss() {
		fzt_offLine_oder_pulltoRefresh.setPullLoadEnabled(false);
		fzt_offLine_oder_pulltoRefresh.setScrollLoadEnabled(true);
		listView = fzt_offLine_oder_pulltoRefresh.getRefreshableView();
		listView.setDivider(new ColorDrawable(ContextCompat.getColor(this,
				R.color.themeColor4)));
		listView.setDividerHeight((int) getResources().getDimension(
				R.dimen.width_12_8));
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);
		view_head = LayoutInflater.from(this).inflate(
				R.layout.offline_oder_header, null);
		// The header is added before setAdapter, which older ListView versions require. The header
		// then takes position 0, ahead of the adapter rows.
		listView.addHeaderView(view_head, null, true);
		me_header = (LinearLayout) view_head.findViewById(R.id.me_header);
		tv_award = (TextView) me_header.findViewById(R.id.tv_award);
		tv_intengral = (TextView) me_header.findViewById(R.id.tv_intengral);
		tv_yue = (TextView) me_header.findViewById(R.id.tv_yue);
		tv_level = (TextView) me_header.findViewById(R.id.tv_level);
		fzt_me_btn_recharge = (TextView) me_header
				.findViewById(R.id.fzt_me_tv_recharge);
		fzt_me_tv_userName = (TextView) me_header
				.findViewById(R.id.fzt_me_tv_userName);
		fzt_homeFragment_me_imgPic = (ImageView) me_header
				.findViewById(R.id.fzt_homeFragment_me_imgPic);
		offline_order_header_et_key = (EditText) view_head
				.findViewById(R.id.offline_order_header_et_key);
		fzt_moneydetail_item_img_serch = (ImageView) view_head
				.findViewById(R.id.fzt_moneydetail_item_img_serch);
		fzt_offlineOder_layout_time = (LinearLayout) view_head
				.findViewById(R.id.fzt_offlineOder_layout_time);
		fzt_offlineOder_beginTime = (TextView) view_head
				.findViewById(R.id.fzt_offlineOder_beginTime);
		fzt_offlineOder_endTime = (TextView) view_head
				.findViewById(R.id.fzt_offlineOder_endTime);
		fzt_offLine_oder_Adapter = new Fzt_Person_Offline_Order_Adapter(this,
				list);
		listView.setAdapter(fzt_offLine_oder_Adapter);
		update(this, type);
		if (MyApplication.head != null) {
			XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic
					+ MyApplication.head, true);
		}
		if (MyApplication.getMyData() != null) {
			fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
			// Stored amounts are divided by 1000 for display, so a value of 12500 shows as
			// "余额：12.5". matcherSearchText is passed the label as a separate argument, together
			// with a grey colour.
			tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(
					this, R.color.font_hei_9),
					"余额：" + MyApplication.myData.getMoney() / 1000F, "余额："));
			tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat
					.getColor(this, R.color.font_hei_9),
					"积分：" + MyApplication.myData.getInteral() / 1000F, "积分："));
			tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(
					this, R.color.font_hei_9),
					"奖励：" + MyApplication.myData.getMoney1() / 1000F, "奖励："));
			tv_level.setText(MyApplication.getMyData().getLevel());
		}
		fzt_moneydetail_item_img_serch.setOnClickListener(this);
		fzt_offlineOder_beginTime.setOnClickListener(this);
		fzt_offlineOder_endTime.setOnClickListener(this);
	}

	/**
	 * Each call replaces the refresh listener, so the type captured here is the value that every
	 * later pull sends, until update is called again.
	 */
	private void update(final Context context, final String type) {
		fzt_offLine_oder_pulltoRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						first = 1;
						page = 1;
						// Resetting both counters makes the response replace the list from page 1
						// rather than append to it.
						getOrder(context, type);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number goes up before the request, so the value sent is the
						// page being fetched. It is lowered again when that request fails with a
						// network error.
						page++;
						getOrder(context, type);
					}
				});
		PullDowntools.setLastUpdateTime(fzt_offLine_oder_pulltoRefresh);
		// Triggers a load immediately, so choosing a type or running a search refreshes the list
		// without a manual pull.
		fzt_offLine_oder_pulltoRefresh.doPullRefreshing(true, 500);
	}

	/**
	 * Builds a new popup each time, with a fresh listener, over the title bar. It dims the window
	 * to 30% alpha; the listener's dismiss callback restores it.
	 */
	private void initListItem(List<String> list, String selectName) {
		setPopupWindowListener();
		popupwindow = null;
		popupwindow = new MyPopupwindow(this, list, "请选择订单类型", listener,
				fzt_offLine_oder_relayout_title, 2);
		backgroundAlpha(0.3f);
	}

	private void setPopupWindowListener() {
		listener = null;
		listener = new MyPopupwindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}

			@Override
			public void onItemClickListener(int position) {
				// Compares the whole entry string. Because type starts as bare "member", the first
				// pick never matches, even when it picks member again.
				if (!type.equals(list_type.get(position))) {
					type = list_type.get(position);
					// The part before the comma is the label for the title, and the part after it
					// is the request parameter given to update.
					offline_order_tv_title.setText(type.split(",")[0]);
					update(Peroson_orderActivity.this, type.split(",")[1]);
				} else {
					MyToast.makeText(
							Peroson_orderActivity.this,
							"当前已是" + type.split(",")[0] + "类型", Toast.LENGTH_LONG,
							2).show();
				}
			}
		};
	}

	/**
	 * Changes the whole activity window's alpha: 0.3 dims it behind the popup and 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 刷新列表并结束下拉/上拉状态
	 */
	private void Jiazai(final BaseAdapter adapter, final List<JSONObject> list) {
		// Used after a page is appended. It ends both refresh states and sets more-data back to
		// true, so scrolling can request the next page again.
		adapter.notifyDataSetChanged();
		fzt_offLine_oder_pulltoRefresh.onPullDownRefreshComplete();
		fzt_offLine_oder_pulltoRefresh.onPullUpRefreshComplete();
		fzt_offLine_oder_pulltoRefresh.setHasMoreData(true);
		PullDowntools.setLastUpdateTime(fzt_offLine_oder_pulltoRefresh);
	}

	@Override
	public void onClick(View v) {
		AnimationUtils animationUtils = new AnimationUtils();
		// Every clicked view plays the bg_alpha animation before its action runs.
		v.startAnimation(animationUtils.loadAnimation(this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_offLine_oder_relayout_title:
			finish();
			break;
		case R.id.offline_order_tv_type:
			initListItem(list_type, "请选择订单类型");
			break;
		case R.id.fzt_offLine_oder_tv_delete:
			fzt_offLine_oder_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_moneydetail_item_img_serch:
			// The search button is disabled until the request ends or the input is rejected. Every
			// rejecting branch below, and both getOrder callbacks, enable it again.
			fzt_moneydetail_item_img_serch.setClickable(false);
			// A begin field whose text still contains "开始" means no date was picked, and likewise
			// "结束" for the end field. Dates are accepted only as a complete pair or not at all.
			if (!fzt_offlineOder_beginTime.getText().toString().contains("开始")) {
				if (fzt_offlineOder_endTime.getText().toString()
						.contains("结束")) {
					MyToast.makeText(this, "请选择结束时间.", Toast.LENGTH_SHORT, 2)
							.show();
					fzt_moneydetail_item_img_serch.setClickable(true);
				} else if (Long.parseLong(TimeUtils.getTimestamp(
						fzt_offlineOder_beginTime.getText().toString(),
						"yyyy-MM-dd")) > Long.parseLong(TimeUtils
						.getTimestamp(fzt_offlineOder_endTime.getText()
								.toString(), "yyyy-MM-dd"))) {
					MyToast.makeText(this, "开始时间应该小于结束时间。",
							Toast.LENGTH_SHORT, 2).show();
					fzt_moneydetail_item_img_serch.setClickable(true);
				} else if (offline_order_header_et_key.getText().toString()
						.contains(" ")) {
					MyToast.makeText(this,
							"搜索内容不应含有空格，请检查后重新输入。", Toast.LENGTH_SHORT, 2)
							.show();
					fzt_moneydetail_item_img_serch.setClickable(true);
				} else {
					// Sends only the parameter part of type, whichever of its two forms it is in.
					update(this, type.contains(",") ? type.split(",")[1] : type);
				}
			} else {
				if (!fzt_offlineOder_endTime.getText().toString()
						.contains("结束")) {
					MyToast.makeText(this, "请选择开始时间.", Toast.LENGTH_SHORT, 2)
							.show();
					fzt_moneydetail_item_img_serch.setClickable(true);
				} else {
					update(this, type.contains(",") ? type.split(",")[1] : type);
				}
			}
			break;
		case R.id.fzt_offlineOder_beginTime:
			TimeUtils.initDatePicker(this, customDatePicker,
					fzt_offlineOder_beginTime);
			break;
		case R.id.fzt_offlineOder_endTime:
			TimeUtils.initDatePicker(this, customDatePicker,
					fzt_offlineOder_endTime);
			break;
		default:
			break;
		}
	}

	/**
	 * The type argument becomes the request's type. The keyword and dates are added only when
	 * filled in, so empty filters are left out of the JSON rather than sent blank.
	 */
	private void getOrder(final Context context, String type) {
		final IntetnetState state = new IntetnetState();
		state.showGetData(fzt_offLine_oder_tv_delete, this);
		long time = System.currentTimeMillis();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			if (!offline_order_header_et_key.getText().toString().isEmpty()) {
				jsonObject.put("keyword", offline_order_header_et_key.getText()
						.toString());
			}
			if (!fzt_offlineOder_beginTime.getText().toString()
					.contains("开始")) {
				jsonObject.put("start_time", fzt_offlineOder_beginTime
						.getText().toString());
			}
			if (!fzt_offlineOder_endTime.getText().toString().contains("结束")) {
				jsonObject.put("end_time", fzt_offlineOder_endTime.getText()
						.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = MyUrl.url + MyUrl.person_offlineOrder;
		Map<String, Object> map = new HashMap<String, Object>();
		// The signature is computed from the same data string and time that are sent below, so
		// those three values have to stay in step.
		map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
		map.put("appid", MyUrl.appId);
		map.put("uid", "" + MyApplication.getInstance().uid);
		map.put("time", "" + time);
		map.put("page", "" + page);
		map.put("data", jsonObject.toString());
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						// A missing or non-array "data" makes getJSONArray throw. That falls into
						// the catch below, which shows the parse-error toast.
						if (result.getJSONArray("data") != null
								&& result.getJSONArray("data").length() != 0) {
							// First page: the old rows are replaced. Flipping first to 2 makes the
							// following pull-up append to these rows.
							if (first == 1) {
								list.clear();
								for (int i = 0; i < result.getJSONArray("data")
										.length(); i++) {
									list.add(result.getJSONArray("data")
											.getJSONObject(i));
								}
								fzt_offLine_oder_Adapter.notifyDataSetChanged();
								listView.setVerticalScrollBarEnabled(true);
								fzt_offLine_oder_pulltoRefresh
										.setOverScrollMode(View.OVER_SCROLL_NEVER);
								fzt_offLine_oder_pulltoRefresh
										.onPullDownRefreshComplete();
								fzt_offLine_oder_pulltoRefresh
										.onPullUpRefreshComplete();
								fzt_offLine_oder_pulltoRefresh
										.setHasMoreData(true);
								first = 2;
							} else {
								for (int i = 0; i < result.getJSONArray("data")
										.length(); i++) {
									list.add(result.getJSONArray("data")
											.getJSONObject(i));
								}
								Jiazai(fzt_offLine_oder_Adapter, list);
							}
						} else {
							// An empty page sets more-data to false, which stops further scroll
							// loads. On a first-page load, rows from an earlier filter are cleared
							// so they do not linger.
							fzt_offLine_oder_pulltoRefresh
									.onPullDownRefreshComplete();
							fzt_offLine_oder_pulltoRefresh
									.onPullUpRefreshComplete();
							fzt_offLine_oder_pulltoRefresh
									.setHasMoreData(false);
							if (first == 1) {
								list.clear();
								fzt_offLine_oder_Adapter.notifyDataSetChanged();
							}
						}
					} else {
						// A non-zero status is handled like an empty page, and the server's msg
						// text is shown as a toast.
						fzt_offLine_oder_pulltoRefresh
								.setOverScrollMode(View.OVER_SCROLL_NEVER);
						fzt_offLine_oder_pulltoRefresh
								.onPullDownRefreshComplete();
						fzt_offLine_oder_pulltoRefresh
								.onPullUpRefreshComplete();
						fzt_offLine_oder_pulltoRefresh.setHasMoreData(false);
						if (first == 1) {
							list.clear();
							fzt_offLine_oder_Adapter.notifyDataSetChanged();
						}
						PullDowntools
								.setLastUpdateTime(fzt_offLine_oder_pulltoRefresh);
						MyToast.makeText(context, result.getString("msg"),
								Toast.LENGTH_SHORT, 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.makeText(context, "数据格式解析异常，请稍后重试。.",
							Toast.LENGTH_SHORT, 2).show();
				}
				// Runs after success, a server error and a parse error alike, so the search button
				// is always usable again afterwards.
				if (!fzt_moneydetail_item_img_serch.isClickable()) {
					fzt_moneydetail_item_img_serch.setClickable(true);
				}
				state.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// This undoes the page++ from pull-up. With page 2 requested and failed, page
				// returns to 1, so the next pull-up asks for page 2 again. On a first-page load
				// the page number is left as it is.
				if (first != 1) {
					page = page - 1;
				}
				fzt_offLine_oder_pulltoRefresh.onPullDownRefreshComplete();
				fzt_offLine_oder_pulltoRefresh.onPullUpRefreshComplete();
				state.dismiss();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();
				if (!fzt_moneydetail_item_img_serch.isClickable()) {
					fzt_moneydetail_item_img_serch.setClickable(true);
				}
			}

		});
	}
}

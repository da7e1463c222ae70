/*
 * Lists the current user's orders in a pull-to-refresh list. The orders are filtered by an order
 * kind picked from a popup menu and a status picked from four tabs in the list header. Each filter
 * change clears the shared list and calls update, which installs a refresh listener bound to that
 * kind and status and starts a refresh; the listener calls onlineOrder, which posts a signed
 * request and fills or extends the list the adapter shows. The fields first and page carry paging
 * state between the listener and the response callbacks, while type, type_postion and
 * lastChoosePosition remember the current filter so the static handler and the empty-layout retry
 * can reload it.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_MyOder_Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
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

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView fzt_fzt_myOrder_tv_delete;
	private RelativeLayout fzt_fzt_myOrder_relayout_notice;
	private RelativeLayout fzt_myOrder_relayout_title;
	/**
	 * Tab ids in display order; lastChoosePosition is a 1-based index into this array and the
	 * matching TextView array, so tab 1 (all) is element 0 and tab 4 is element 3.
	 */
	private int[] fzt_fzt_myOrder_tvTabViewId = { R.id.fzt_fzt_myOrder_tv_all,
			R.id.fzt_fzt_myOrder_tv_pay, R.id.fzt_fzt_myOrder_tv_goods,
			R.id.fzt_fzt_myOrder_tv_evaluation };
	private TextView[] fzt_fzt_myOrder_tvTabView;
	private MyPopupwindow.Listener listener;
	private PullToRefreshListView fzt_MyOder_pulltoRefresh;
	private EmptyLayout fzt_myOrder_empty;
	private Fzt_MyOder_Adapter fzt_MyOder_Adapter;
	private View header;
	/**
	 * 1 means the next successful page replaces list, 2 means it is appended; every pull-down
	 * resets it to 1.
	 */
	private int first = 1;
	/**
	 * Static so other screens can post to it: a message whose what is -1 reloads the current
	 * filter, and any other value redraws one row from the JSONObject in obj.
	 */
	public static Handler handler;
	private int page = 1;
	private TextView myOrder_type;
	private MyPopupwindow popupwindow;
	/**
	 * Either the bare key online or, after a menu pick, a label,key entry from list_type; code
	 * that sends it splits on the comma and keeps the key.
	 */
	private String type = "online";
	private List<String> list_type = new ArrayList<String>();
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private int choosePosition = 1;
	private int lastChoosePosition = 1;
	/**
	 * Status sent for the selected tab: empty for all, otherwise 1, 4 or 5; reused when the
	 * handler or the retry reloads.
	 */
	private String type_postion = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initView();
		// Created after initView, which has already started the first load, so the adapter and
		// listView exist before any message is handled.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what != -1) {
					fzt_MyOder_Adapter.updateItemView2(listView,
							(JSONObject) msg.obj);
				} else {
					update(type, type_postion);
				}
				return false;
			}
		});
	}

	private ListView listView;

	/**
	 * 初始化视图
	 * */
	private void initView() {

		fzt_myOrder_empty = (EmptyLayout) this
				.findViewById(R.id.fzt_myOrder_empty);
		// The tabs live in the header layout, not the activity layout, so they are looked up in
		// the inflated header before it is attached to the list.
		fzt_fzt_myOrder_tvTabView = new TextView[fzt_fzt_myOrder_tvTabViewId.length];
		header = LayoutInflater.from(this).inflate(R.layout.myorder_head, null);
		for (int i = 0; i < fzt_fzt_myOrder_tvTabViewId.length; i++) {
			fzt_fzt_myOrder_tvTabView[i] = (TextView) header
					.findViewById(fzt_fzt_myOrder_tvTabViewId[i]);
			fzt_fzt_myOrder_tvTabView[i].setOnClickListener(this);
		}
		myOrder_type = (TextView) this.findViewById(R.id.myOrder_tv_type);
		fzt_myOrder_relayout_title = (RelativeLayout) this
				.findViewById(R.id.fzt_myOrder_relayout_title);
		fzt_fzt_myOrder_relayout_notice = (RelativeLayout) this
				.findViewById(R.id.fzt_myOrder_relayout_notice);
		fzt_fzt_myOrder_tv_delete = (TextView) this
				.findViewById(R.id.fzt_fzt_myOrder_tv_delete);
		fzt_MyOder_pulltoRefresh = (PullToRefreshListView) this
				.findViewById(R.id.fzt_myOrder_pulltoRefresh);
		fzt_fzt_myOrder_tv_delete.setOnClickListener(this);
		myOrder_type.setOnClickListener(this);
		fzt_myOrder_empty.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry from the empty layout reloads the current kind and status, or keeps
				// showing error type 1 when there is no connection.
				if (EmptyLayout.isConnectivity(MyOrderActivity.this)) {
					update(type, type_postion);
				} else {
					fzt_myOrder_empty.setErrorType(1);
				}
			}
		});
		fzt_myOrder_relayout_title.setOnClickListener(this);
		scollViewss();
	}

	/** ListView */
	private void scollViewss() {
		// More rows load when the user scrolls to the end, not when the user pulls up past it.
		this.fzt_MyOder_pulltoRefresh.setPullLoadEnabled(false);
		this.fzt_MyOder_pulltoRefresh.setScrollLoadEnabled(true);
		listView = fzt_MyOder_pulltoRefresh.getRefreshableView();
		listView.setDivider(new ColorDrawable(ContextCompat.getColor(this,
				R.color.themeColor4)));
		listView.setDividerHeight((int) getResources().getDimension(
				R.dimen.width_20_8));
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 取消滚动效果
		listView.setVerticalFadingEdgeEnabled(false);// 取消渐变效果
		// The header is added as not selectable, so it scrolls with the orders but does not act as
		// a row.
		listView.addHeaderView(header, null, false);
		// The adapter is built on list itself, so every clear or add on list followed by
		// notifyDataSetChanged is what the user sees.
		fzt_MyOder_Adapter = new Fzt_MyOder_Adapter(MyOrderActivity.this, list,
				type, listView);
		listView.setAdapter(fzt_MyOder_Adapter);
		if (EmptyLayout.isConnectivity(this)) {
			// The first load uses the online kind with an empty status, the same status the all
			// tab sends.
			update(type, "");
		} else {
			fzt_myOrder_empty.setErrorType(1);
		}
	}

	/**
	 * The listener captures type and status as they are at this call, so later pulls keep that
	 * filter; changing the filter therefore requires calling update again.
	 */
	private void update(final String type, final String status) {
		fzt_MyOder_pulltoRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts at page 1 and marks the next response to replace
						// the list.
						first = 1;
						page = 1;
						onlineOrder(MyOrderActivity.this, type, status);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the next page; onError steps page back so a failed page
						// is requested again.
						page++;
						onlineOrder(MyOrderActivity.this, type, status);
					}
				});
		PullDowntools.setLastUpdateTime(fzt_MyOder_pulltoRefresh);
		// Starts the refresh from code so loading begins without the user pulling.
		fzt_MyOder_pulltoRefresh.doPullRefreshing(true, 500);
	}

	/**
	 * 快速创建弹出菜单
	 * 
	 * @param listMoxing
	 * @param selectName
	 */
	private void initListItem(List<String> listMoxing, String selectName) {
		// The listener is built first because the popup takes it in its constructor.
		setPopupWindowListener();
		popupwindow = null;
		popupwindow = new MyPopupwindow(MyOrderActivity.this, listMoxing,
				"请选择订单类型", listener, fzt_myOrder_relayout_title, 2);
		// Dims the window while the menu is open; the dismiss callback restores alpha 1.
		backgroundAlpha(0.3f); // 背景变暗

	}

	/**
	 * 为对话框上的list选项设置监听
	 * */
	private void setPopupWindowListener() {
		listener = null;
		listener = new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}

			@Override
			public void onItemClickListener(int position) {
				// Picking the kind already shown only shows a toast naming its label, the part
				// before the comma.
				if (!type.equals(list_type.get(position))) {
					type = list_type.get(position);
					// Switching kind also resets the tabs to all: the all tab gets the theme
					// colours, and the previously chosen tab goes back to dark text on white.
					if (lastChoosePosition != 1) {
						fzt_fzt_myOrder_tvTabView[0]
								.setTextColor(Color.WHITE);
						fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
								.setTextColor(getResources().getColor(
										R.color.font_hei));
						fzt_fzt_myOrder_tvTabView[0]
								.setBackgroundColor(getResources().getColor(
										R.color.themeColor));
						fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
								.setBackgroundColor(Color.WHITE);
						lastChoosePosition = 1;
						list.clear();
						fzt_MyOder_Adapter.notifyDataSetChanged();
					} else {
						list.clear();
						fzt_MyOder_Adapter.notifyDataSetChanged();
					}
					type_postion = "";
					// Passes only the key, for example spe for the second menu entry, while type
					// keeps the full label,key pair for later comparisons.
					update(type.split(",")[1], "");
				} else {
					MyToast.makeText(
							MyOrderActivity.this,
							"当前已是" + type.split(",")[0],
							Toast.LENGTH_LONG, 2).show();
				}
			}
		};

	}

	/**
	 * 设置屏幕背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window alpha ranges from 0.0 to 1.0; it is 0.3 while the menu shows.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/** 加载更多 */
	private void Jiazai(Fzt_MyOder_Adapter adapter, List<JSONObject> list) {
		// Keeps the adapter's kind in step with the current filter before redrawing the appended
		// rows; the bare online value has no comma and leaves it unchanged.
		if (type.contains(",")) {
			fzt_MyOder_Adapter.setType(type.split(",")[1]);
		}
		adapter.notifyDataSetChanged();
		fzt_MyOder_pulltoRefresh.onPullDownRefreshComplete();
		fzt_MyOder_pulltoRefresh.onPullUpRefreshComplete();
		// Loading more stays enabled after appending; only an empty page or an error status turns
		// it off.
		fzt_MyOder_pulltoRefresh.setHasMoreData(true);
		PullDowntools.setLastUpdateTime(fzt_MyOder_pulltoRefresh);
	}

	@Override
	public void onClick(View v) {
		new AnimationUtils();
		// Every click first plays the alpha animation on the pressed view.
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_myOrder_relayout_title:// 返回
			finish();
			break;
		case R.id.myOrder_tv_type:// 弹出菜单
			// The two menu entries are added on the first open only, so repeated opens do not
			// duplicate them.
			if (list_type.size() == 0) {
				list_type.add("线上订单,online");
				list_type.add("特产订单,spe");
				initListItem(list_type, "请选择订单类型");
			} else {
				initListItem(list_type, "请选择订单类型");
			}
			break;
		case R.id.fzt_fzt_myOrder_tv_delete:// 关闭提示
			fzt_fzt_myOrder_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_fzt_myOrder_tv_all:// 全部
			// Each tab case does nothing when its tab is already chosen; otherwise it swaps
			// colours with the old tab, clears the list and reloads with that tab's status.
			if (lastChoosePosition != 1) {
				fzt_fzt_myOrder_tvTabView[0].setTextColor(Color.WHITE);
				fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
						.setTextColor(getResources().getColor(
								R.color.font_hei));
				fzt_fzt_myOrder_tvTabView[0].setBackgroundColor(getResources()
						.getColor(R.color.themeColor));
				fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
						.setBackgroundColor(Color.WHITE);
				lastChoosePosition = 1;
				list.clear();
				fzt_MyOder_Adapter.notifyDataSetChanged();
				update(type, "");
				type_postion = "";
			}
			break;
		case R.id.fzt_fzt_myOrder_tv_pay:// 待付款
			if (lastChoosePosition != 2) {
				fzt_fzt_myOrder_tvTabView[1].setTextColor(Color.WHITE);
				fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
						.setTextColor(getResources().getColor(
								R.color.font_hei));
				fzt_fzt_myOrder_tvTabView[1].setBackgroundColor(getResources()
						.getColor(R.color.themeColor));
				fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
						.setBackgroundColor(Color.WHITE);
				lastChoosePosition = 2;
				list.clear();
				fzt_MyOder_Adapter.notifyDataSetChanged();
				update(type, "1");
				type_postion = "1";
			}
			break;
		case R.id.fzt_fzt_myOrder_tv_goods:// 商品
			if (lastChoosePosition != 3) {
				fzt_fzt_myOrder_tvTabView[2].setTextColor(Color.WHITE);
				fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
						.setTextColor(getResources().getColor(
								R.color.font_hei));
				fzt_fzt_myOrder_tvTabView[2].setBackgroundColor(getResources()
						.getColor(R.color.themeColor));
				fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
						.setBackgroundColor(Color.WHITE);
				lastChoosePosition = 3;
				list.clear();
				fzt_MyOder_Adapter.notifyDataSetChanged();
				update(type, "4");
				type_postion = "4";
			}
			break;
		case R.id.fzt_fzt_myOrder_tv_evaluation:// 已评价
			if (lastChoosePosition != 4) {
				fzt_fzt_myOrder_tvTabView[3].setTextColor(Color.WHITE);
				fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
						.setTextColor(getResources().getColor(
								R.color.font_hei));
				fzt_fzt_myOrder_tvTabView[3].setBackgroundColor(getResources()
						.getColor(R.color.themeColor));
				fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1]
						.setBackgroundColor(Color.WHITE);
				lastChoosePosition = 4;
				list.clear();
				fzt_MyOder_Adapter.notifyDataSetChanged();
				update(type, "5");
				type_postion = "5";
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 线上订单
	 */
	private void onlineOrder(final Context context, String types, String status) {
		long time_now = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.onlineOrder;
		final Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		try {
			// Accepts either form of the kind and sends only the key, so the bare key and a
			// label,key pair with that key produce the same request.
			jsonObject.put("type", types.contains(",") ? types.split(",")[1] : types);
			jsonObject.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("data", jsonObject.toString());
		// The signature is computed from the same JSON string and timestamp that are sent as data
		// and time, so those three entries must stay consistent.
		map.put("sign", "" + XUtil.md5(jsonObject.toString(), time_now));
		map.put("appid", MyUrl.appId);
		map.put("uid", "" + MyApplication.getInstance().uid);
		map.put("time", "" + time_now);
		// page is put as a number while the other entries are strings.
		map.put("page", page);
		XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_myOrder_empty) {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					// Status 0 means success and switches the empty layout to state 4 before the
					// rows are handled.
					if (result.getInt("status") == 0) {
						fzt_myOrder_empty.setErrorType(4);
						// An empty page ends paging: loading more is turned off and the rows
						// already shown are left as they are.
						if (result.getJSONArray("data") == null
								|| result.getJSONArray("data").length() < 1) {
							fzt_MyOder_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
							fzt_MyOder_pulltoRefresh.onPullDownRefreshComplete();
							fzt_MyOder_pulltoRefresh.onPullUpRefreshComplete();
							fzt_MyOder_pulltoRefresh.setHasMoreData(false);
						} else {
							// On the first page the list is rebuilt from data; for example, page 1
							// with 10 orders gives 10 rows, then a page 2 of 10 takes the else
							// branch and gives 20.
							if (first == 1) {
								list.clear();
								for (int i = 0; i < result.getJSONArray("data")
										.length(); i++) {
									list.add(result.getJSONArray("data")
											.getJSONObject(i));
								}
								fzt_MyOder_Adapter.setType(types.contains(",") ? types.split(",")[1] : types);
								fzt_MyOder_Adapter.notifyDataSetChanged();
								listView.setVerticalScrollBarEnabled(true);
								fzt_MyOder_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
								fzt_MyOder_pulltoRefresh.onPullDownRefreshComplete();
								fzt_MyOder_pulltoRefresh.onPullUpRefreshComplete();
								fzt_MyOder_pulltoRefresh.setHasMoreData(true);
								first = 2;
							} else {
								for (int i = 0; i < result.getJSONArray("data")
										.length(); i++) {
									list.add(result.getJSONArray("data")
											.getJSONObject(i));
								}
								Jiazai(fzt_MyOder_Adapter, list);
							}
						}
					} else {
						// A non-zero status shows error state 3 only when nothing is listed, so
						// earlier pages stay visible, and the server's msg is shown as a toast.
						if (list.size() == 0) {
							fzt_myOrder_empty.setErrorType(3);
							listView.setVerticalScrollBarEnabled(true);
							fzt_MyOder_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
						}
						fzt_MyOder_pulltoRefresh.onPullDownRefreshComplete();
						fzt_MyOder_pulltoRefresh.onPullUpRefreshComplete();
						fzt_MyOder_pulltoRefresh.setHasMoreData(false);
						PullDowntools
								.setLastUpdateTime(fzt_MyOder_pulltoRefresh);
						MyToast.makeText(context, result.getString("msg"),
								Toast.LENGTH_SHORT, 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.makeText(context, "数据解析异常，请稍候重试。.",
							Toast.LENGTH_SHORT, 2).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// Example: if the request for page 3 fails, page drops back to 2, so the next
				// pull-up asks for page 3 again; page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				fzt_MyOder_pulltoRefresh.onPullDownRefreshComplete();
				fzt_MyOder_pulltoRefresh.onPullUpRefreshComplete();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from a screen started from a row redraws the row the adapter recorded as
		// last clicked.
		if (resultCode == 2) {
			fzt_MyOder_Adapter.updateItemView(
					fzt_MyOder_Adapter.getclickPosition(), listView);
		}
	}
}

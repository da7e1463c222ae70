/*
 * Shows a server-backed merchant list that pages in as the user scrolls and can be narrowed by
 * keyword, discount type and area. Startup wires the views, then scollViewss sets up the list,
 * starts the first refresh through update and fetches the area tree with getAddress. Each refresh
 * or scroll-load goes through getMerchtans, which builds a signed request from the shared filter
 * fields disc, address_id and the keyword box, and appends the returned page to list, the
 * adapter's backing list. The fields page and first track which page is loading and whether it is
 * the first since a reset. The discount and area choices come from their own requests and popups,
 * and both change the filters used by the next getMerchtans call.
 */
package galmezo.activity;

import MyView.MyPopupDialogWindow;
import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;
import MyView.show_html.Area_addressChoose;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_BussinessManage_Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Area_merchants;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * 商家管理界面
 */
public class BusinessManagementActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout fzt_businessManage_layout_share;
	private RelativeLayout fzt_businessManage_relayout_title;
	private ImageView fzt_businessManage_img_imgSerch;
	private ListView listView;
	private PullToRefreshListView fzt_businessManage_pulltoRefresh;
	private EditText fzt_businessManage_et_key;
	private TextView fzt_businessManage_tv_type, fzt_businessManage_tv_address,
			fzt_businessManage_tv_delete;
	private RelativeLayout fzt_businessManage_relayout_notice;
	private View view_header;

	private MyPopupwindow popupwindow;
	private MyTopMnuePopupwindow popupwindow2;

	private MyPopupDialogWindow popupwindow4;
	private Fzt_BussinessManage_Adapter fzt_businessManage_Adapter;
	private MyPopupwindow.Listener listener;
	private MyTopMnuePopupwindow.Listener listener2;
	private MyPopupDialogWindow.Listener listener4;
	/**
	 * Holds discount entries as "name,key", filled once by getDiscount; an empty list makes the
	 * type button fetch them first.
	 */
	private List<String> list_type = new ArrayList<String>();
	// 第一次加载标志位
	private int first = 1;
	/**
	 * Page number sent with the next merchant request; pull-down resets it to 1, pull-up raises it
	 * before the call, and a failed call lowers it again.
	 */
	private int page = 1;

	/**
	 * Backing list shared with the adapter; getMerchtans only appends to it, and only a pull-down
	 * refresh clears it.
	 */
	private List<Area_merchants> list = new ArrayList<Area_merchants>();

	private Area_addressChoose dialog_notice;
	private DisplayMetrics dm;
	private Area_addressChoose.Onclick onclick_notice;
	/**
	 * Null until getAddress succeeds; the address button opens the area dialog only once this is
	 * set.
	 */
	private JSONObject jsonObject_address;
	/**
	 * Discount key sent as "disc" in every merchant request; it stays empty until a type is picked
	 * from the popup.
	 */
	private String disc = "";
	/**
	 * Selected area id; -1 means no area, and getMerchtans then leaves "area_id" out of the
	 * request.
	 */
	private int address_id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_management);

		// Cached here for sizing the area dialog; showGetData2 reloads it if it is still null.
		dm = getResources().getDisplayMetrics();

		initView();

	}

	private void initView() {
		fzt_businessManage_layout_share = (LinearLayout) findViewById(R.id.fzt_businessManage_layout_share);
		fzt_businessManage_relayout_title = (RelativeLayout) findViewById(R.id.fzt_businessManage_relayout_title);

		// The header holds the search box, search icon and the type and address filters, so those
		// views are looked up in view_header rather than in the activity layout.
		view_header = LayoutInflater.from(this).inflate(
				R.layout.fzt_bussiness_manage_header, null);

		fzt_businessManage_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_businessManage_pulltoRefresh);

		fzt_businessManage_img_imgSerch = (ImageView) view_header
				.findViewById(R.id.fzt_businessManage_img_imgSerch);
		fzt_businessManage_et_key = (EditText) view_header
				.findViewById(R.id.fzt_businessManage_et_key);
		fzt_businessManage_tv_address = (TextView) view_header
				.findViewById(R.id.fzt_businessManage_tv_address);
		fzt_businessManage_tv_type = (TextView) view_header
				.findViewById(R.id.fzt_businessManage_tv_type);
		fzt_businessManage_tv_delete = (TextView) findViewById(R.id.fzt_businessManage_tv_delete);
		fzt_businessManage_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_businessManage_relayout_notice);

		fzt_businessManage_tv_delete.setOnClickListener(this);
		fzt_businessManage_img_imgSerch.setOnClickListener(this);
		fzt_businessManage_tv_type.setOnClickListener(this);
		fzt_businessManage_tv_address.setOnClickListener(this);

		fzt_businessManage_relayout_title.setOnClickListener(this);
		fzt_businessManage_layout_share.setOnClickListener(this);

		// Must run after the header views are found, because it adds view_header to the list and
		// may start a request right away.
		scollViewss();
	}

	// 设置可上拉下拉的加载
	private void scollViewss() {
		// Pulling up is turned off and scroll loading is on, so further pages load when the list
		// is scrolled to its end.
		fzt_businessManage_pulltoRefresh.setPullLoadEnabled(false);
		fzt_businessManage_pulltoRefresh.setScrollLoadEnabled(true);

		listView = fzt_businessManage_pulltoRefresh.getRefreshableView();

		// The header is added before setAdapter, which older Android versions require for ListView
		// header views.
		listView.addHeaderView(view_header);
		listView.setDivider(new ColorDrawable(ContextCompat.getColor(this,
				R.color.themeColor4)));
		listView.setDividerHeight((int) getResources().getDimension(
				R.dimen.width_2_8));
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);

		fzt_businessManage_Adapter = new Fzt_BussinessManage_Adapter(this, list);
		listView.setAdapter(fzt_businessManage_Adapter);

		// Starts the first page load; getAddress runs alongside it so the area filter is ready by
		// the time it is tapped.
		update();
		getAddress(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AnimationUtils animationUtils = new AnimationUtils();
				view.startAnimation(AnimationUtils.loadAnimation(
						BusinessManagementActivity.this, R.anim.bg_alpha));

				// 列表带有头部，需减去头部数量得到数据下标
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= list.size()) {
					return;
				}
				startActivity(new Intent(BusinessManagementActivity.this,
						MerchantsFragment_DetailActivity.class).putExtra("id",
						list.get(index).getId()));
			}
		});

	}

	/**
	 * Registers the refresh handlers and then starts a pull-down refresh, so each call, from
	 * startup, search or area choice, reloads from page 1 with the current filters.
	 */
	private void update() {

		fzt_businessManage_pulltoRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting first makes the next successful response take the first-page
						// branch in getMerchtans.
						first = 1;
						page = 1;
						// Clearing and notifying before the request removes the stale rows at
						// once, so a failed reload leaves an empty list rather than old results.
						list.clear();
						fzt_businessManage_Adapter.notifyDataSetChanged();
						getMerchtans(BusinessManagementActivity.this,
								fzt_businessManage_et_key.getText().toString());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is raised before the call; onError in getMerchtans lowers it again
						// so the same page is requested on the next scroll.
						page = page + 1;
						getMerchtans(BusinessManagementActivity.this,
								fzt_businessManage_et_key.getText().toString());
					}
				});

		PullDowntools.setLastUpdateTime(fzt_businessManage_pulltoRefresh);
		fzt_businessManage_pulltoRefresh.doPullRefreshing(true, 500);
	}

	/** 加载 */
	private void Jiazai(Fzt_BussinessManage_Adapter adapter,
			List<Area_merchants> list2) {
		adapter.notifyDataSetChanged();
		fzt_businessManage_pulltoRefresh.onPullDownRefreshComplete();
		fzt_businessManage_pulltoRefresh.onPullUpRefreshComplete();
		fzt_businessManage_pulltoRefresh.setHasMoreData(true);
		PullDowntools.setLastUpdateTime(fzt_businessManage_pulltoRefresh);
	}

	/** 初始化弹出框 */
	private void initListItem(List<String> list, String selectName, int state) {
		setPopupWindowListener(state);
		popupwindow = null;
		popupwindow = new MyPopupwindow(this, list, selectName, listener,
				fzt_businessManage_tv_type, 2);
		backgroundAlpha(0.3f);
	}

	/** 设置窗口背景透明度 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	// 设置弹出框的事件
	private void setPopupWindowListener(final int states) {
		listener = null;
		listener = new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}

			@Override
			public void onItemClickListener(int position) {
				fzt_businessManage_tv_type
						.setText(list_type.get(position).split(",")[0]);
				disc = list_type.get(position).split(",")[1];
			}
		};
	}

	@Override
	public void onClick(View v) {
		AnimationUtils animationUtils = new AnimationUtils();
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_businessManage_relayout_title:
			finish();
			break;

		case R.id.fzt_businessManage_layout_share:
			MenuePopinow.pop(this, fzt_businessManage_relayout_title,
					popupwindow2, listener2);
			break;
		// Only hides the notice bar; no data changes.
		case R.id.fzt_businessManage_tv_delete:
			fzt_businessManage_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_businessManage_tv_type:
			// The first tap loads the discount types, and getDiscount opens the popup itself once
			// they arrive; later taps reuse the loaded list.
			if (list_type.size() == 0) {
				getDiscount(this);
			} else {
				initListItem(list_type, "请选择商家类型", 1);
			}
			break;
		case R.id.fzt_businessManage_tv_address:

			if (jsonObject_address != null) {
				showGetData2(this);
			} else {
				MyToast.makeText(this, "获取区管地址失败，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
			}
			break;
		case R.id.fzt_businessManage_img_imgSerch:
			// Kept unclickable until getMerchtans reaches either callback, so repeated taps cannot
			// start overlapping reloads.
			fzt_businessManage_img_imgSerch.setClickable(false);
			update();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends one page request: type, optional area_id, disc and keyword go into the JSON "data"
	 * field, which is signed with the timestamp, while "page" is sent beside it.
	 */
	private void getMerchtans(final Context context, String keyword) {
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.area_merchantsManage;
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		map.put("appid", MyUrl.appId);
		map.put("uid", MyApplication.getInstance().uid + "");
		map.put("time", time + "");

		try {
			jsonObject.put("type", "service");
			if (address_id != -1) {
				jsonObject.put("area_id", address_id);
			}
			jsonObject.put("disc", disc);
			jsonObject.put("keyword", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("data", jsonObject.toString());
		// The signature covers only the data string and time, not the page number.
		map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");

		map.put("page", page + "");
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {

					// Any status other than 0 is treated as the end of the data and stops scroll
					// loading below.
					if (result.getInt("status") == 0) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<Area_merchants>>() {
						}.getType();
						// A first page re-enables scroll loading here; later pages do so through
						// Jiazai.
						if (first == 1) {
							list.addAll((Collection<? extends Area_merchants>) gson
									.fromJson(result.getJSONArray("data")
											.toString(), type));
							listView.setVerticalScrollBarEnabled(true);
							fzt_businessManage_Adapter.notifyDataSetChanged();
							fzt_businessManage_pulltoRefresh
									.setOverScrollMode(View.OVER_SCROLL_NEVER);
							fzt_businessManage_pulltoRefresh
									.onPullDownRefreshComplete();
							fzt_businessManage_pulltoRefresh
									.onPullUpRefreshComplete();
							fzt_businessManage_pulltoRefresh.setHasMoreData(true);
							// Later successes take the else branch until a pull-down sets first
							// back to 1.
							first = 2;
						} else {
							list.addAll((Collection<? extends Area_merchants>) gson
									.fromJson(result.getJSONArray("data")
											.toString(), type));
							Jiazai(fzt_businessManage_Adapter, list);
						}

					} else {
						// Redraws only when the list is empty, for example after a pull-down
						// cleared it, because otherwise no rows changed.
						if (list.size() == 0) {
							fzt_businessManage_Adapter.notifyDataSetChanged();
						}
						fzt_businessManage_pulltoRefresh
								.onPullDownRefreshComplete();
						fzt_businessManage_pulltoRefresh
								.onPullUpRefreshComplete();
						fzt_businessManage_pulltoRefresh.setHasMoreData(false);
						PullDowntools
								.setLastUpdateTime(fzt_businessManage_pulltoRefresh);
						MyToast.makeText(context, result.getString("msg"),
								Toast.LENGTH_SHORT, 2).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.makeText(context, "数据格式解析异常，请稍后重试。.",
							Toast.LENGTH_SHORT, 2).show();
				}
				// Reached after a success or a parse failure, so the search icon is re-enabled in
				// both cases.
				fzt_businessManage_img_imgSerch.setClickable(true);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// Page 1 is never lowered; for example, a failed load of page 3 sets page back to
				// 2, so the next scroll asks for page 3 again.
				if (page > 1) {
					page = page - 1;
				}
				fzt_businessManage_pulltoRefresh.onPullDownRefreshComplete();
				fzt_businessManage_pulltoRefresh.onPullUpRefreshComplete();

				fzt_businessManage_img_imgSerch.setClickable(true);
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();
			}
		});
	}

	/** 获取商家折扣 */
	private void getDiscount(final Context context) {
		final IntetnetState state = new IntetnetState();
		state.showGetData(fzt_businessManage_tv_delete, this);
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.area_merchantsDiscount;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", MyUrl.appId);
		map.put("uid", MyApplication.getInstance().uid + "");
		map.put("time", time + "");
		// This request has no data field, so the signature is computed over an empty string and
		// the time.
		map.put("sign", XUtil.md5("", time) + "");
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {

					// With org.json, getJSONObject throws JSONException when "data" is missing or
					// not an object, so the outer catch handles that case.
					if (result.getInt("status") == 0
							&& null != result.getJSONObject("data")) {
						Iterator it = result.getJSONObject("data").keys();
						while (it.hasNext()) {// 遍历JSONObject
							String key = it.next().toString();
							try {
								// Stores each entry as "value,key"; for example {"k1":"Gold"}
								// becomes "Gold,k1", which the popup listener splits back apart.
								list_type.add(result.getJSONObject("data")
										.getString(key) + "," + key);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						initListItem(list_type, "请选择商家折扣类型", 1);
					} else {
						MyToast.makeText(context, result.getString("msg"),
								Toast.LENGTH_SHORT, 2).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				state.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();
			}
		});
	}

	/** 显示区管地址选择框 */
	public void showGetData2(final Context context) {

		if (null == onclick_notice) {
			onclick_notice = new Area_addressChoose.Onclick() {
				@Override
				public void OnClickLisener(TextView v, int id) {
					// Only taps on rows with id tv_content count as a choice; each choice stores
					// the area id and reloads the list through update before closing the dialog.
					if (v.getId() == R.id.tv_content) {
						fzt_businessManage_tv_address.setText(v.getText()
								.toString());
						address_id = id;
						update();
						dialog_notice.dismiss();
					}
				}
			};
		}
		if (null == dialog_notice) {
			dialog_notice = new Area_addressChoose(context,
					R.style.loading_dialog, onclick_notice, jsonObject_address);
			dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_notice.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		// The size is applied after show(), using the window attributes of the dialog that is now
		// visible.
		dialog_notice.show();

		if (null == dm) {
			dm = getResources().getDisplayMetrics();
		}
		WindowManager.LayoutParams params = dialog_notice.getWindow().getAttributes();
		// Integer division comes first: a width of 1080 gives 108 * 8 = 864 pixels, about 80% of
		// the screen.
		params.width = (dm.widthPixels) / 10 * 8;
		// Leaves room for three title bars; for example 1920 - 144 * 3 = 1488 pixels.
		params.height = dm.heightPixels - fzt_businessManage_relayout_title
				.getHeight() * 3;
		dialog_notice.getWindow().setAttributes(params);
	}

	/** 获取区管地址 */
	private void getAddress(final Context context) {
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.area_address;
		Map<String, Object> map = new HashMap<String, Object>();
		// Like getDiscount, this request signs an empty string with the time because it sends no
		// data field.
		map.put("sign", XUtil.md5("", time) + "");
		map.put("appid", MyUrl.appId);
		map.put("uid", MyApplication.getInstance().uid + "");
		map.put("time", time + "");

		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						jsonObject_address = result.getJSONObject("data");
					} else {
						MyToast.makeText(context, result.getString("msg"),
								Toast.LENGTH_SHORT, 2).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.makeText(context, "获取地区异常，请稍后重试.",
							Toast.LENGTH_SHORT, 2).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();
			}
		});
	}
}

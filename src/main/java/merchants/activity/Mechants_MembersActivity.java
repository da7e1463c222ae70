/*
 * Shows a merchant's member list with search, level filter and spending-range picker, loaded page
 * by page from the server into a pull-to-refresh ListView. onCreate builds the views, and the
 * update step then registers the refresh listener and starts a pull-down refresh, so getMyMembers
 * loads page 1. Pulling down resets page and first and clears the list; pulling up increments page
 * and appends. The first, page, role and list fields carry state between the refresh listener and
 * the network callbacks. The level list is fetched once on first tap and reused as popup items
 * afterwards.
 */
package merchants.activity;

import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import adapter.Fzt_MechantsMembers_Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyMember;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.Peroson_orderActivity;
import com.example.tanbo.fzt.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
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
 * 我的会员
 */
public class Mechants_MembersActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listView;
	private TextView fzt_me_btn_recharge,fzt_me_tv_userName;
	private TextView tv_award,tv_intengral,tv_yue,tv_level;
	private ImageView fzt_homeFragment_me_imgPic;
	private View view_header;
	private RelativeLayout fzt_mechantsMembers_relayout_title,fzt_mechantsMembers_relayout_notice;
	private LinearLayout fzt_mechantsMembers_layout_share;
	private ImageView fzt_mechantsMembers_img_imgSerch;
	private MyPopupwindow popupwindow;
	private EditText fzt_mechantsMembers_et_key;
	private MyPopupwindow.Listener listener;
	private MyTopMnuePopupwindow popupwindow2;
	private MyTopMnuePopupwindow.Listener listener2;
	/**
	 * Each entry is "title,key" from the level response; the popup shows it and the item click
	 * splits it back on the comma.
	 */
	private List<String> list_level = new ArrayList<String>();
	private TextView fzt_mechantsMembers_tv_level;
	private TextView fzt_mechantsMembers_tv_power;
	/**
	 * Its inner ListView gets view_header as a header row, so the search box, filters and stats
	 * scroll with the members.
	 */
	private PullToRefreshListView fzt_mechantsMembers_pulltoRefresh; // 带有分页器的listview
	/**
	 * 1 means the next successful response replaces the list; getMyMembers sets it to 2 after
	 * that, so later pages append.
	 */
	private int first = 1; // 加载次数的第一次
	/**
	 * Sent as the page parameter; raised on pull-up, reset to 1 on pull-down, and stepped back by
	 * one on a network error.
	 */
	private int page = 1; // 分页数
	/**
	 * Backing list shared by reference with the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private List<MyMember> list = new ArrayList<MyMember>();
	private Fzt_MechantsMembers_Adapter fzt_mechantsMembers_Adapter;
	private LinearLayout me_header;
	private TextView fzt_mechantsMembers_tv_delete;
	/**
	 * Fixed labels added in onCreate after initView; read only when the spending-range label is
	 * tapped.
	 */
	private List<String> list_power = new ArrayList<String>();
	/**
	 * Level key chosen in the popup; -1 means none chosen, and getMyMembers then leaves role out
	 * of the request.
	 */
	private int role = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mechants__members);
		initView(); // 初始化控件
		// These labels only change the shown text on selection; getMyMembers sends role and
		// keyword, not this range.
		list_power.add("1-499");
		list_power.add("500-999");
		list_power.add("1000-4999");
		list_power.add("5000-9999");
		list_power.add("10000-99999");
		list_power.add("10万以上");
	}

	/**
	 * Header widgets come from the inflated view_header rather than the activity layout, so they
	 * must be looked up on it.
	 */
	private void initView() {
		fzt_mechantsMembers_layout_share = (LinearLayout) findViewById(R.id.fzt_mechantsMembers_layout_share);
		fzt_mechantsMembers_relayout_title = (RelativeLayout) findViewById(R.id.fzt_mechantsMembers_relayout_title);

		view_header = LayoutInflater.from(this).inflate(
				R.layout.fzt_mechants_header, null);
		me_header = (LinearLayout) view_header.findViewById(R.id.me_header);
		tv_award = (TextView) me_header.findViewById(R.id.tv_award);
		tv_intengral = (TextView) me_header.findViewById(R.id.tv_intengral);
		tv_yue = (TextView) me_header.findViewById(R.id.tv_yue);
		tv_level = (TextView) me_header.findViewById(R.id.tv_level);
		fzt_me_btn_recharge = (TextView) me_header
				.findViewById(R.id.fzt_me_tv_recharge);
		fzt_me_tv_userName = (TextView) me_header
				.findViewById(R.id.fzt_me_tv_userName);
		fzt_homeFragment_me_imgPic = (ImageView) me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);
		fzt_mechantsMembers_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_mechantsMembers_pulltoRefresh);
		fzt_mechantsMembers_img_imgSerch = (ImageView) view_header.findViewById(R.id.fzt_mechantsMembers_img_imgSerch);
		fzt_mechantsMembers_et_key = (EditText) view_header.findViewById(R.id.fzt_mechantsMembers_et_key);
		fzt_mechantsMembers_tv_power = (TextView) view_header.findViewById(R.id.fzt_mechantsMembers_tv_power);
		fzt_mechantsMembers_tv_level = (TextView) view_header.findViewById(R.id.fzt_mechantsMembers_tv_level);
		fzt_mechantsMembers_tv_delete = (TextView) findViewById(R.id.fzt_mechantsMembers_tv_delete);
		fzt_mechantsMembers_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_mechantsMembers_relayout_notice);
		
		fzt_mechantsMembers_tv_delete.setOnClickListener(this);
		fzt_mechantsMembers_img_imgSerch.setOnClickListener(this);
		fzt_mechantsMembers_tv_level.setOnClickListener(this);
		fzt_mechantsMembers_tv_power.setOnClickListener(this);
		fzt_mechantsMembers_relayout_title.setOnClickListener(this);
		fzt_mechantsMembers_layout_share.setOnClickListener(this);
		fzt_me_btn_recharge.setOnClickListener(this);
	
		// Runs last, after every field it reads has been assigned above.
		scollViewss();
		
	}
	// 滑动分页加载
		private void scollViewss() {
			// Pulling up is turned off; the next page is fetched by scrolling to the bottom
			// instead.
			fzt_mechantsMembers_pulltoRefresh.setPullLoadEnabled(false); // 上滑禁止
			fzt_mechantsMembers_pulltoRefresh.setScrollLoadEnabled(true); // 下滑允许
			listView = fzt_mechantsMembers_pulltoRefresh.getRefreshableView();
			// Added before setAdapter, which older Android versions require for header views.
			listView.addHeaderView(view_header);
			listView.setDivider(null); // 把黑色的分割线去掉
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 滑动到头也不出现阴影
			listView.setVerticalFadingEdgeEnabled(false);
			fzt_mechantsMembers_Adapter = new Fzt_MechantsMembers_Adapter(this, list);
			
			listView.setAdapter(fzt_mechantsMembers_Adapter);
			update();
			// 头部显示商家信息和线上、线下、预约统计
			if (MyApplication.merchants_online != -1) {
				// Avatar, name and the online, offline and appointment counts are set only when
				// merchants_online is not -1.
				XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic + MyApplication.head, true);
				if (MyApplication.getMyData() != null) {
					fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
				}
				tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9),
						"线上：" + MyApplication.merchants_online, "线上："));
				tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9),
						"线下：" + MyApplication.merchants_offline, "线下："));
				tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9),
						"预约：" + MyApplication.merchants_appointment, "预约："));
			}

		}
		/**
		 * Called at startup and again on each search tap; each call replaces the refresh listener
		 * and starts a new pull-down refresh, which reloads page 1 with the current keyword and
		 * role.
		 */
		private void update() {

			fzt_mechantsMembers_pulltoRefresh
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 下拉刷新，从第一页重新加载
							first = 1;
							// The list is cleared and the adapter told before the request, so
							// stale rows vanish while page 1 loads.
							page = 1;
							list.clear();
							fzt_mechantsMembers_Adapter.notifyDataSetChanged();
							getMyMembers(Mechants_MembersActivity.this);	
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 上拉加载下一页
							page+=1;
							// If this page fails, onError steps page back, so the next scroll asks
							// for the same page again.
							getMyMembers(Mechants_MembersActivity.this);	
						}

					});
			PullDowntools.setLastUpdateTime(fzt_mechantsMembers_pulltoRefresh);
			// Starting the refresh here is what reaches onPullDownToRefresh above and so runs the
			// first getMyMembers call.
			fzt_mechantsMembers_pulltoRefresh.doPullRefreshing(true, 500);
		}

		// 加载结束
		private void Jiazai(Fzt_MechantsMembers_Adapter fzt_mechantsMembers_Adapter,
				List<MyMember> list) {
			// Ends both refresh states for an appended page and keeps scroll loading on.
			fzt_mechantsMembers_Adapter.notifyDataSetChanged();
			fzt_mechantsMembers_pulltoRefresh.onPullDownRefreshComplete(); // 设置数据加载完毕时要执行的
			fzt_mechantsMembers_pulltoRefresh.onPullUpRefreshComplete(); // 设置数据加载完毕时要执行的
			fzt_mechantsMembers_pulltoRefresh.setHasMoreData(true);
			PullDowntools.setLastUpdateTime(fzt_mechantsMembers_pulltoRefresh);
		}
	/**
	 * Builds a new popup each time over the given labels; state 1 is the level list, any other
	 * value the spending list.
	 */
	private void initListItem(List<String> list,
			String selectName, final int state) {
		// The listener must exist before the constructor below, because the popup receives it as
		// an argument.
		setPopupWindowListener(state);
		popupwindow = null;
		popupwindow = new MyPopupwindow(Mechants_MembersActivity.this,
				list,selectName, listener, fzt_mechantsMembers_tv_level,2);
		// Dims the window behind the popup; the dismiss callback sets alpha back to 1.
		backgroundAlpha(0.3f);

	}
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);

	}

	/**
	 * states is captured by the anonymous listener, so one listener object serves only the list it
	 * was built for.
	 */
	private void setPopupWindowListener(final int states) {
		listener = null;
		listener = new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}

			@Override
			public void onItemClickListener(int position) {
				if(states == 1){
					// For an entry "Gold,3" the label shows "Gold" and role becomes 3, which the
					// next member search sends.
					fzt_mechantsMembers_tv_level.setText(list_level.get(position).split(",")[0]);
					role = Integer.parseInt(list_level.get(position).split(",")[1]);
				}else {
					fzt_mechantsMembers_tv_power.setText(list_power.get(position));
				}

			}
		};

	}
	@Override
	public void onClick(View v) {
		// Every handled view plays the same alpha animation before its action runs.
		AnimationUtils animationUtils = new AnimationUtils();
		v.startAnimation(animationUtils.loadAnimation(Mechants_MembersActivity.this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_mechantsMembers_relayout_title:
			finish();

			break;
		case R.id.fzt_mechantsMembers_layout_share:
			MenuePopinow.pop(Mechants_MembersActivity.this,fzt_mechantsMembers_relayout_title,popupwindow2,listener2);
			break;
		case R.id.fzt_mechantsMembers_tv_delete:
			fzt_mechantsMembers_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_mechantsMembers_tv_level:
			// First tap fetches levels and disables the label until the request finishes; later
			// taps reuse the cached list.
			if(list_level.size()==0){
				fzt_mechantsMembers_tv_level.setClickable(false);
				getMyMembers_level(Mechants_MembersActivity.this);
			}else {
				initListItem(list_level,"请选择会员等级",1);
			}
			break;
		case R.id.fzt_mechantsMembers_tv_power:
			initListItem(list_power,"请选择消费能力",2);
			break;
		case R.id.fzt_mechantsMembers_img_imgSerch:
			// Disabled until the getMyMembers callback re-enables it on success, parse error or
			// network error, so taps cannot stack requests.
			fzt_mechantsMembers_img_imgSerch.setClickable(false);
			hideKeyboard();
			// The keyword is read from the search box inside getMyMembers, so update needs no
			// argument.
			update();
			break;
		case R.id.fzt_me_tv_recharge:
			startActivity(new Intent(new Intent(Mechants_MembersActivity.this,Peroson_orderActivity.class)));
			break;
		default:
			break;
		}
	}
	/**
	 * 会员等级获取
	 */
	private void getMyMembers_level(final Context context) {
		// One timestamp is used for both the time field and the signature, so the two stay
		// consistent.
		final long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.MyMember_level;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", MyUrl.appId); 
		map.put("uid", "" + MyApplication.getInstance().uid);
	    map.put("time", "" + time);
		// There is no data body in this request, so the signature is built from an empty string
		// and the time.
		map.put("sign", "" + XUtil.md5("", time));
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
							// Status 0 is success; any other status shows the server's msg and
							// re-enables the label.
							if(result.getInt("status") == 0){
								Iterator<?> iterator = result.getJSONObject("data").keys();
								while(iterator.hasNext()){
									String key = (String) iterator.next();
					            	// A malformed level entry is skipped alone; the rest are still
					            	// added.
					            	try {
					            		list_level.add(result.getJSONObject("data").getJSONObject(key).getString("title")+","+key);
					            		
									} catch (JSONException e) {
										e.printStackTrace();
										
									}
					            }		
					            // The popup opens right after loading, so the first tap both
					            // fetches and shows the levels.
					            initListItem(list_level,"请选择会员等级",1);
					            fzt_mechantsMembers_tv_level.setClickable(true);
							}else {
								fzt_mechantsMembers_tv_level.setClickable(true);
								MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
								
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
							fzt_mechantsMembers_tv_level.setClickable(true);
							MyToast.makeText(context, "数据解析异常，请稍候重试。." ,Toast.LENGTH_SHORT, 2).show();
							
						}
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				MyToast.makeText(context, "网络连接异常，请检查网络后重试." ,Toast.LENGTH_SHORT, 2).show();
				fzt_mechantsMembers_tv_level.setClickable(true);
			}
		});
	}
	/**
	 * 获取我的会员
	 */
	private void getMyMembers(final Context context) {
		// The keyword box and role are read when the request is built, so a search uses whatever
		// is in them at that moment.
		final long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.getMyMember;
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject_data = new JSONObject();
			try {
				// role is added only after a level is picked; until then the server gets just type
				// and keyword.
				if(role != -1){
					jsonObject_data.put("role", ""+role);	
				}
				jsonObject_data.put("type", "seller");		
				jsonObject_data.put("keyword", fzt_mechantsMembers_et_key.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		map.put("data", jsonObject_data.toString());
		map.put("appid", MyUrl.appId); 
		map.put("uid", "" + MyApplication.getInstance().uid);
	    map.put("time", "" + time);
		// Signed over the same data string placed in the map just above, together with the time
		// value sent.
		map.put("sign", "" + XUtil.md5(jsonObject_data.toString(),time));
		// Stored as an int, unlike the other fields, which are strings.
		map.put("page", page);
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if(result.getInt("status") == 0){
					 
		            	Gson gson = new Gson();
		            	Type type = (Type) new TypeToken<List<MyMember>>() {
						}.getType();
						// On the first page the list is replaced, not appended, and both refresh
						// states are ended here directly.
						if (first == 1) {

							list.clear();
							list.addAll((List<MyMember>) gson.fromJson(result.get("data")
									.toString(), type));
							fzt_mechantsMembers_Adapter.notifyDataSetChanged();
							listView.setVerticalScrollBarEnabled(true);
							fzt_mechantsMembers_pulltoRefresh
									.setOverScrollMode(View.OVER_SCROLL_NEVER);
							fzt_mechantsMembers_pulltoRefresh
									.onPullDownRefreshComplete();
							fzt_mechantsMembers_pulltoRefresh
									.onPullUpRefreshComplete();
							fzt_mechantsMembers_pulltoRefresh.setHasMoreData(true);
							// From now on, results append through Jiazai until a pull-down sets
							// first back to 1.
							first = 2;
						} else {
							// Later pages are added to the end of the same list the adapter shows.
							list.addAll((List<MyMember>) gson.fromJson(result.get("data")
									.toString(), type));
							Jiazai(fzt_mechantsMembers_Adapter, list);
						}	
					}else {
						fzt_mechantsMembers_pulltoRefresh
						.onPullDownRefreshComplete();
						fzt_mechantsMembers_pulltoRefresh
						.onPullUpRefreshComplete();
						fzt_mechantsMembers_Adapter.notifyDataSetChanged();
						// Any non-zero status stops scroll loading by clearing hasMoreData. A new
						// first page, or a later appended page through Jiazai, sets it back on.
						fzt_mechantsMembers_pulltoRefresh.setHasMoreData(false);
						PullDowntools.setLastUpdateTime(fzt_mechantsMembers_pulltoRefresh);
						MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
						
					}
					// Reached after both the success and non-zero status branches, so the search
					// icon is enabled again either way.
					fzt_mechantsMembers_img_imgSerch.setClickable(true);
				} catch (JSONException e) {
					e.printStackTrace();
					fzt_mechantsMembers_img_imgSerch.setClickable(true);
					fzt_mechantsMembers_pulltoRefresh.onPullDownRefreshComplete();
					fzt_mechantsMembers_pulltoRefresh.onPullUpRefreshComplete();
					MyToast.makeText(context, "数据解析异常，请稍候重试。." ,Toast.LENGTH_SHORT, 2).show();
				}
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				fzt_mechantsMembers_img_imgSerch.setClickable(true);
				// For example, a failed request for page 3 sets page to 2, so the next pull-up
				// asks for 3 again; page 1 stays 1.
				if (page > 1) {
					page -= 1;
				}
				fzt_mechantsMembers_pulltoRefresh.onPullDownRefreshComplete();
				fzt_mechantsMembers_pulltoRefresh.onPullUpRefreshComplete();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试." ,Toast.LENGTH_SHORT, 2).show();
			}
		});
	}
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {

		// Hides the soft keyboard only if the input method is active and a focused view with a
		// window token exists.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm.isActive()) {

			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}

	}
}

/*
 * Shows the signed-in user's members as a paged, pull-to-refresh list, with a header for the
 * user's own name, avatar, balances and level, plus level, spending-range and keyword filters.
 * onCreate runs initView, then scollViewss, then update, and update starts a pull-down refresh
 * that calls getMyMembers. Responses are written into the shared list that backs the adapter;
 * first and page decide whether a response replaces the rows or appends to them. Level choices are
 * fetched lazily by getMyMembers_level on the first tap, then shown in a popup built by
 * initListItem with a listener from setPopupWindowListener. Picking a new level sets role and
 * calls update again, which reloads from page 1.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyPopupwindow;
import MyView.MyPopupwindow.Listener;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import adapter.Fzt_MyMember_Adapter;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.example.tanbo.R;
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
import pulldown.PullToRefreshBase.OnRefreshListener;
import pulldown.PullToRefreshListView;

public class MyMemberActivity extends BaseActivity implements OnClickListener {

	private TextView tv_award,tv_intengral,tv_yue,tv_level;
	private LinearLayout fzt_myMember_layout_share,me_header;
	private RelativeLayout fzt_myMember_relayout_notice,fzt_myMember_relayout_title;
	private TextView fzt_myMember_tv_delete,fzt_myMember_tv_level,fzt_myMember_tv_power,fzt_me_tv_userName,fzt_me_btn_recharge;
	/**
	 * list_level holds entries of the form "title,key" built from the server response; list_power
	 * holds fixed display labels.
	 */
	private List<String> list_level = new ArrayList<>(),list_power = new ArrayList<>();
	private PullToRefreshListView fzt_MyMember_pulltoRefresh;
	private ListView listView;
	private ImageView fzt_myMember_img_imgSerch,fzt_homeFragment_me_imgPic;
	private EditText fzt_myMember_et_key;
	private MyPopupwindow popupwindow;
	private Listener listener;
	private View view_header;
	private Fzt_MyMember_Adapter fzt_MyMember_Adapter;
	/**
	 * 1 means the next successful member response replaces the list; it is set to 2 after that, so
	 * later pages append.
	 */
	private int first = 1;
	/**
	 * One-based page number sent with each member request; reset to 1 on pull-down and incremented
	 * on pull-up.
	 */
	private int page = 1;
	/**
	 * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
	 * called.
	 */
	private List<MyMember> list = new ArrayList<>();
	private Boolean isData = false;
	/**
	 * -1 means no level filter; any other value is a level key parsed from list_level and sent as
	 * "role".
	 */
	private int role = -1;
	private EmptyLayout fzt_myMember_empty;
	private MyTopMnuePopupwindow popupwindow2;// 上边弹窗
	private MyTopMnuePopupwindow.Listener listener2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_member);
		initView();
		// These labels are only displayed; picking one changes the power label text and is not
		// sent in getMyMembers.
		list_power.add("1-499");
		list_power.add("500-999");
		list_power.add("1000-4999");
		list_power.add("5000-9999");
		list_power.add("10000-99999");
		list_power.add("10万以上");
	}
	private void initView() {
		fzt_myMember_empty = (EmptyLayout) findViewById(R.id.fzt_myMember_empty);
		fzt_myMember_layout_share = (LinearLayout) findViewById(R.id.fzt_myMember_layout_share);
		fzt_myMember_relayout_title = (RelativeLayout)  findViewById(R.id.fzt_myMember_relayout_title);
		// The header is inflated without a parent and added to the list later, so its views are
		// found through view_header or me_header, not the activity.
		view_header = LayoutInflater.from(MyMemberActivity.this).inflate(R.layout.fzt_myrember_header, null);
		me_header = (LinearLayout) view_header.findViewById(R.id.me_header);
		tv_award = (TextView) me_header.findViewById(R.id.tv_award);
		tv_intengral = (TextView) me_header.findViewById(R.id.tv_intengral);
		tv_yue = (TextView) me_header.findViewById(R.id.tv_yue);
		tv_level = (TextView) me_header.findViewById(R.id.tv_level);
		fzt_me_btn_recharge = (TextView) me_header.findViewById(R.id.fzt_me_tv_recharge);
		fzt_me_tv_userName = (TextView) me_header.findViewById(R.id.fzt_me_tv_userName);
		fzt_homeFragment_me_imgPic = (ImageView) me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);
		fzt_MyMember_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_myMember_pulltoRefresh);
		fzt_myMember_img_imgSerch = (ImageView) view_header.findViewById(R.id.fzt_myMember_img_imgSerch);
		fzt_myMember_et_key = (EditText) view_header.findViewById(R.id.fzt_myMember_et_key);
		fzt_myMember_tv_power = (TextView) view_header.findViewById(R.id.fzt_myMember_tv_power);
		fzt_myMember_tv_level = (TextView) view_header.findViewById(R.id.fzt_myMember_tv_level);
		fzt_myMember_tv_delete =(TextView) findViewById(R.id.fzt_myMember_tv_delete);
		fzt_myMember_relayout_notice =(RelativeLayout) findViewById(R.id.fzt_myMember_relayout_notice);
		//点击事件
		fzt_myMember_tv_delete.setOnClickListener(this);
		fzt_me_btn_recharge.setOnClickListener(this);
		fzt_myMember_img_imgSerch.setOnClickListener(this);
		fzt_myMember_tv_level.setOnClickListener(this);
		fzt_myMember_tv_power.setOnClickListener(this);
		fzt_myMember_relayout_title.setOnClickListener(this);
		fzt_myMember_layout_share.setOnClickListener(this);
		fzt_me_btn_recharge.setText("订单");
		// Tapping the empty layout retries getMyMembers with the current first and page values.
		fzt_myMember_empty.setOnLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getMyMembers();
			}
		});
		scollViewss();
	}
	
	private void scollViewss(){
		// With pull-load off and scroll-load on, reaching the list bottom triggers
		// onPullUpToRefresh.
		fzt_MyMember_pulltoRefresh.setPullLoadEnabled(false);
		fzt_MyMember_pulltoRefresh.setScrollLoadEnabled(true);
		listView = fzt_MyMember_pulltoRefresh.getRefreshableView();
		// The header is added before setAdapter, which older Android ListView versions require.
		listView.addHeaderView(view_header);
		listView.setDivider(null);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);
		fzt_MyMember_Adapter = new Fzt_MyMember_Adapter(MyMemberActivity.this, list);
		listView.setAdapter(fzt_MyMember_Adapter);
		if(MyApplication.head!=null){
			XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic+MyApplication.head, true);
		}
		if(MyApplication.getMyData()!=null){
			fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
			// The raw amount is cast to float and divided by 1000, so a stored 12345 shows as
			// "余额：12.345"; the two lines below treat points and rewards the same way.
			tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(MyMemberActivity.this, R.color.font_hei_9), "余额：" + (float) MyApplication.myData.getMoney() / 1000, "余额："));
			tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(MyMemberActivity.this, R.color.font_hei_9), "积分：" + (float) MyApplication.myData.getInteral() / 1000, "积分："));
			tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(MyMemberActivity.this, R.color.font_hei_9), "奖励：" + (float) MyApplication.myData.getMoney1() / 1000, "奖励："));
			tv_level.setText(MyApplication.getMyData().getLevel());
		}
		update();
	}
	
	/**
	 * Each call replaces the refresh listener and starts a new pull-down refresh, so a level
	 * change or a search reloads from page 1.
	 */
	private void update(){
		fzt_MyMember_pulltoRefresh.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting first and page makes the coming response replace the list; clearing
				// now removes old rows before the reply arrives.
				first = 1;
				page = 1;
				list.clear();
				fzt_MyMember_Adapter.notifyDataSetChanged();
				getMyMembers();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				getMyMembers();
			}

		});
		PullDowntools.setLastUpdateTime(fzt_MyMember_pulltoRefresh);
		// Starts a pull-down refresh after 500 ms, which runs onPullDownToRefresh above and loads
		// the first page.
		fzt_MyMember_pulltoRefresh.doPullRefreshing(true, 500L);
	}
	
	
	/**
	 * Used only for appended pages: it refreshes the adapter, ends both refresh states, keeps
	 * more-data loading on and updates the time label.
	 */
	private void Jiazai(Fzt_MyMember_Adapter adapter, List<MyMember> l){
		adapter.notifyDataSetChanged();
		fzt_MyMember_pulltoRefresh.onPullDownRefreshComplete();
		fzt_MyMember_pulltoRefresh.onPullUpRefreshComplete();
		fzt_MyMember_pulltoRefresh.setHasMoreData(true);
		PullDowntools.setLastUpdateTime(fzt_MyMember_pulltoRefresh);
	}
	
	// 设置两个PopupWindow选中后的效果
		private void initListItem(final List<String> items,String title,int state) {
			// The listener must be built first, because the popup constructor takes the current
			// listener field; both lists anchor the popup to the level label.
			setPopupWindowListener(state);
			popupwindow = null;
			popupwindow = new MyPopupwindow(MyMemberActivity.this,
					items, title, listener,fzt_myMember_tv_level,2);
			// The window is dimmed to 0.3 while the popup shows; the listener's dismiss callback
			// restores it to 1.0.
			backgroundAlpha(0.3f);
		}
		// 设置背景颜色变暗
		public void backgroundAlpha(float bgAlpha) {
			// Changes the alpha of the whole activity window, not of a single view.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = bgAlpha;
			getWindow().setAttributes(lp);
		}

		private void setPopupWindowListener(final int states) {
			listener = null;
			listener = new Listener() {
				@Override
				public void onPopupWindowDismissListener() {
					backgroundAlpha(1.0f);
				}

				@Override
				public void onItemClickListener(int position) {
					// states 1 is the level popup; any other value is the spending-range popup.
					if (states == 1) {
						// An entry such as "VIP,3" shows "VIP" and sets role to 3; the list
						// reloads only when the key differs from the current role, otherwise a
						// toast is shown.
						if (role!=Integer.parseInt(list_level.get(position).split(",")[1])) {
							fzt_myMember_tv_level.setText(list_level.get(position).split(",")[0]);
							role = Integer.parseInt(list_level.get(position).split(",")[1]);
							update();
						}else{
							MyToast.makeText(MyMemberActivity.this, "当前已是"+list_level.get(position)
							.split(",")[0]+"类型", Toast.LENGTH_SHORT, 2).show();
						}
					} else {
						fzt_myMember_tv_power.setText(list_power.get(position));
					}
				}
			};
		}
	@Override
	public void onClick(View v) {
		AnimationUtils anim = new AnimationUtils();
		// Every click plays the bg_alpha animation on the clicked view before it is handled.
		v.startAnimation(AnimationUtils.loadAnimation(MyMemberActivity.this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_myMember_tv_delete:
			fzt_myMember_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_myMember_relayout_title:
			finish();
			break;
		case R.id.fzt_myMember_layout_share:
			// 右去顶部弹窗
			Utils.MenuePopinow.pop(MyMemberActivity.this,
					fzt_myMember_relayout_title, popupwindow2, listener2);
			break;
		case R.id.fzt_myMember_tv_level:
			// The first tap fetches levels and disables the label so repeated taps don't start
			// more requests; each callback path of getMyMembers_level turns it back on.
			if (list_level.size()==0) {
				fzt_myMember_tv_level.setClickable(false);//设置按钮不可点击状态
				getMyMembers_level();
			}else{
				initListItem(list_level,"请选择会员等级",1);
			}
			break;
		case R.id.fzt_myMember_tv_power:
			initListItem(list_power,"请选择消费能力",2);
			break;
		case R.id.fzt_myMember_img_imgSerch:
			//搜索
			fzt_myMember_img_imgSerch.setClickable(false);
			hideKeyboard();//隐藏软键盘
			update();
			break;
		case R.id.fzt_me_tv_recharge:
			MyToast.makeText(MyMemberActivity.this, "该功能暂不支持跳转。", Toast.LENGTH_LONG, 1).show();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Fetches the level choices, fills list_level and opens the level popup at once when the reply
	 * has status 0.
	 */
	private void getMyMembers_level() {
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.MyMember_level;
		Map<String, Object> map = new HashMap<>();
		map.put("appid", MyUrl.appId);
		map.put("uid", MyApplication.getInstance().uid + "");
		map.put("time", time + "");
		map.put("sign", XUtil.md5("", time) + "");
		XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_myMember_empty) {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						fzt_myMember_empty.setErrorType(4);
						// data is an object keyed by level key, and each value's title becomes one
						// "title,key" entry.
						Iterator<?> keys = result.getJSONObject("data").keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							try {
								list_level.add(result.getJSONObject("data")
										.getJSONObject(key).getString("title")
										+ "," + key);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						initListItem(list_level,"请选择会员等级",1);
						fzt_myMember_tv_level.setClickable(true);
					} else {
						// The empty layout is switched only when no member rows are shown, so
						// existing rows stay visible.
						if (list.size()==0) {
							fzt_myMember_empty.setErrorType(3);
						}
						fzt_myMember_tv_level.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					fzt_myMember_tv_level.setClickable(true);
					MyToast.makeText(MyMemberActivity.this, "数据解析异常，请稍候重试。.",
							Toast.LENGTH_SHORT, 2).show();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				fzt_myMember_tv_level.setClickable(true);
			}
		});
	}

	private void getMyMembers() {
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.getMyMember;//根据动态筛选获取旗下会员
		Map<String, Object> map = new HashMap<>();
		// role is added only when a level is chosen; type and keyword are always sent, even when
		// the keyword is blank.
		JSONObject jsonObject_data = new JSONObject();
		try {
			if (role!=-1) {
				jsonObject_data.put("role", role + "");//搜索条件key
			}
			jsonObject_data.put("type", "member");//会员：member
			jsonObject_data.put("keyword", fzt_myMember_et_key.getText().toString());//关键词
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		map.put("data", jsonObject_data.toString());
		map.put("appid", MyUrl.appId);
		map.put("uid", MyApplication.getInstance().uid + "");
		map.put("time", time + "");
		// The signature covers the same serialized string sent as "data", so both must come from
		// one toString result.
		map.put("sign", XUtil.md5(jsonObject_data.toString(), time) + "");
		map.put("page", page);
		// Unlike the level request, this callback gets no empty layout.
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<MyMember>>() {
						}.getType();
						// first is 1 after a pull-down reset, so the page replaces the rows; it is
						// then set to 2, and later pages go through Jiazai.
						if (first == 1) {
							list.clear();
							list.addAll((List<MyMember>) gson.fromJson(result.get("data").toString(), type));
							fzt_MyMember_Adapter.notifyDataSetChanged();
							listView.setVerticalScrollBarEnabled(true);
							fzt_MyMember_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
							fzt_MyMember_pulltoRefresh.onPullDownRefreshComplete();
							fzt_MyMember_pulltoRefresh.onPullUpRefreshComplete();
							fzt_MyMember_pulltoRefresh.setHasMoreData(true);
							first = 2;
						} else {
							list.addAll((List<MyMember>) gson.fromJson(result.get("data").toString(), type));
							Jiazai(fzt_MyMember_Adapter, list);
						}
					} else {
						// A non-zero status ends both refresh states, turns off further loading
						// and shows the server's msg, leaving the current rows in place.
						fzt_MyMember_pulltoRefresh.onPullDownRefreshComplete();
						fzt_MyMember_pulltoRefresh.onPullUpRefreshComplete();
						fzt_MyMember_Adapter.notifyDataSetChanged();
						fzt_MyMember_pulltoRefresh.setHasMoreData(false);
						PullDowntools.setLastUpdateTime(fzt_MyMember_pulltoRefresh);
						MyToast.makeText(MyMemberActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
					}
					// Search is enabled again whichever status came back.
					fzt_myMember_img_imgSerch.setClickable(true);
				} catch (JSONException e) {
					e.printStackTrace();
					fzt_MyMember_pulltoRefresh.onPullDownRefreshComplete();
					fzt_MyMember_pulltoRefresh.onPullUpRefreshComplete();
					fzt_myMember_img_imgSerch.setClickable(true);
					MyToast.makeText(MyMemberActivity.this, "数据解析异常，请稍候重试。.",
							Toast.LENGTH_SHORT, 2).show();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				fzt_MyMember_pulltoRefresh.onPullDownRefreshComplete();
				fzt_MyMember_pulltoRefresh.onPullUpRefreshComplete();
				fzt_myMember_img_imgSerch.setClickable(true);
				MyToast.makeText(MyMemberActivity.this, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();
			}
		});
	}
	/**
	 * Hides the soft keyboard only when the input method is active and a focused view with a
	 * window token exists.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		if (imm.isActive() && getCurrentFocus()!=null) {
		if (getCurrentFocus().getWindowToken()!=null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}

/*
 * Shows a paged list of withdrawal records in a pull-to-refresh list whose header holds a search
 * box, a begin/end date range, a type picker and totals. Every load goes through
 * getWithdrawRecord, which posts the current page, keyword, dates and type, then merges the reply
 * into the shared list behind the adapter. The fields first and page carry state between calls: a
 * pull-down resets both and empties the list, and a pull-up advances page. The first reply after a
 * reset replaces the list and fills the header totals, and later replies append. The search button
 * validates the inputs, then re-runs update().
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

import adapter.Fzt_WithdrawlRecord_Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.WithDrawRecord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class WithdrawalRecordActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout fzt_withdrawalRecord_layout_title;
	private RelativeLayout fzt_withdrawalRecord_relayout_notice;
	private PullToRefreshListView fzt_withdrawalRecord_pulltoRefresh;
	private ListView listView;
	private LayoutInflater inflater;
	private View view_head;
	private EditText fzt_withdrawalRecord_item_et_serch;
	private LinearLayout layout_time;
	private TextView fzt_withdrawalRecord_item_tv_money;
	private TextView fzt_withdrawalRecord_item_tv_sum_s;
	private TextView fzt_withdrawalRecord_item_tv_sum_z;
	private ImageView fzt_withdrawalRecord_item_img_serch;
	private List<String> list_type;
	private Fzt_WithdrawlRecord_Adapter fzt_WithdrawlRecord_Adapter;
	private MyPopupwindow.Listener listener;
	private MyPopupwindow popupwindow;
	/**
	 * Value 1 means the next successful reply replaces the list and refreshes the header totals;
	 * onSuccess sets it to 2 so later pages append instead.
	 */
	private int first=1;
	/**
	 * One-based page number sent to the server; a pull-up raises it before the request, and a
	 * failed request rolls it back.
	 */
	private int page=1;
	private TextView tv_timeBegin;
	private TextView tv_timeEnd;
	private TextView fzt_withdrawalRecord_item_serch_s;
	private TextView fzt_withdrawalRecord_item_serch_z;
	private TextView tv_title;
	private TextView tv_type;
	private TextView fzt_withdrawalRecord_tv_delete;
	/**
	 * The same instance is handed to the adapter, so it is cleared and appended in place and never
	 * reassigned.
	 */
	private List<WithDrawRecord> list=new ArrayList<>();
	/**
	 * Type code sent with each request; it starts as "1" and is replaced by the code part of the
	 * item picked in the popup.
	 */
	private String type="1";
	private CustomDatePicker customDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_record);
		initView();
	}

	private void initView() {
		tv_type=(TextView)findViewById(R.id.tv_type);
		tv_title=(TextView)findViewById(R.id.tv_title);
		fzt_withdrawalRecord_layout_title=(RelativeLayout)findViewById(R.id.fzt_withdrawalRecord_layout_title);
		fzt_withdrawalRecord_relayout_notice=(RelativeLayout)findViewById(R.id.fzt_withdrawalRecord_layout_notice);
		fzt_withdrawalRecord_tv_delete=(TextView)findViewById(R.id.fzt_withdrawalRecord_tv_delete);
		fzt_withdrawalRecord_pulltoRefresh=(PullToRefreshListView)findViewById(R.id.fzt_withdrawalRecord_pulltoRefresh);
		fzt_withdrawalRecord_pulltoRefresh.setPullLoadEnabled(false);
		// Loading more is triggered by scrolling to the end rather than by pulling up, which
		// reaches onPullUpToRefresh below.
		fzt_withdrawalRecord_pulltoRefresh.setScrollLoadEnabled(true);
		listView = fzt_withdrawalRecord_pulltoRefresh.getRefreshableView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);
		inflater = LayoutInflater.from(WithdrawalRecordActivity.this);
		view_head = inflater.inflate(R.layout.fzt_widrawalrecord_header, null);
		// The search, date and totals views live in this header, so they scroll with the records
		// and are looked up on view_head rather than the activity.
		listView.addHeaderView(view_head);
		fzt_withdrawalRecord_item_et_serch=(EditText)view_head.findViewById(R.id.fzt_withdrawalRecord_item_et_serch);
		layout_time=(LinearLayout)view_head.findViewById(R.id.layout_time);
		fzt_withdrawalRecord_item_tv_money=(TextView)view_head.findViewById(R.id.fzt_withdrawalRecord_item_tv_money);
		fzt_withdrawalRecord_item_tv_sum_s=(TextView)view_head.findViewById(R.id.fzt_withdrawalRecord_item_tv_sum_s);
		fzt_withdrawalRecord_item_tv_sum_z=(TextView)view_head.findViewById(R.id.fzt_withdrawalRecord_item_tv_sum_z);
		fzt_withdrawalRecord_item_serch_s=(TextView)view_head.findViewById(R.id.fzt_withdrawalRecord_item_tv_serch_s);
		fzt_withdrawalRecord_item_serch_z=(TextView)view_head.findViewById(R.id.fzt_withdrawalRecord_item_tv_serch_z);
		tv_timeBegin=(TextView)view_head.findViewById(R.id.tv_beginTime);
		tv_timeEnd=(TextView)view_head.findViewById(R.id.tv_endTime);
		fzt_withdrawalRecord_item_img_serch=(ImageView)view_head.findViewById(R.id.fzt_withdrawalRecord_item_img_serch);
		fzt_WithdrawlRecord_Adapter=new Fzt_WithdrawlRecord_Adapter(this, list);
		listView.setAdapter(fzt_WithdrawlRecord_Adapter);
		fzt_withdrawalRecord_item_img_serch.setOnClickListener(this);
		fzt_withdrawalRecord_tv_delete.setOnClickListener(this);
		fzt_withdrawalRecord_layout_title.setOnClickListener(this);
		tv_timeBegin.setOnClickListener(this);
		tv_timeEnd.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		layout_time.setOnClickListener(this);
		// The first page is loaded through update(), so the initial load follows the same reset
		// path as a pull-down.
		update();
	}
	/**
	 * Rebuilds the listener and the popup each time the type field is tapped; the Name argument is
	 * not read and the title is fixed.
	 */
	private void initListItem(List<String> list2,String Name) {
		setPopupWindowListener();
		popupwindow=null;
		popupwindow = new MyPopupwindow(this, list2, "兑换类型", listener,fzt_withdrawalRecord_layout_title,2);
		// Dims the window while the popup is open; the dismiss callback restores it to 1.
		backgroundAlpha(0.3F);
	}
	private void setPopupWindowListener()
	{
		listener=null;
		listener = new MyPopupwindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1F);
			}

			@Override
			public void onItemClickListener(int position) {
				// Items are "label,code" pairs: "积分兑换,2" sets the title to the label followed by
				// 记录 and sets type to "2".
				tv_title.setText(list_type.get(position).split(",")[0]+"记录");
				type=list_type.get(position).split(",")[1];
			}
		};
	}
	/**
	 * Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	private void update(){
		// Registers the refresh handlers each time it runs, so a search replaces the listener with
		// one that reads the current keyword and type.
		fzt_withdrawalRecord_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				first=1;
				page=1;
				// The list is cleared and the adapter notified before the request, so stale rows
				// disappear even if the request fails.
				list.clear();
				fzt_WithdrawlRecord_Adapter.notifyDataSetChanged();
				getWithdrawRecord(WithdrawalRecordActivity.this,fzt_withdrawalRecord_item_et_serch.getText().toString(),type);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				// The page is raised before the request; onError lowers it again, so a failed
				// pull-up retries the same page.
				page=page+1;
				getWithdrawRecord(WithdrawalRecordActivity.this,fzt_withdrawalRecord_item_et_serch.getText().toString(),type);
			}
		});

		PullDowntools.setLastUpdateTime(fzt_withdrawalRecord_pulltoRefresh);
		// Starts a pull refresh on the view instead of calling getWithdrawRecord directly.
		fzt_withdrawalRecord_pulltoRefresh.doPullRefreshing(true, 500);


	}
	/**
	 * Runs after a non-empty follow-up page is appended: it redraws the rows, ends both loading
	 * indicators and keeps further loading enabled. The list argument is not read.
	 */
	private void Jiazai( Fzt_WithdrawlRecord_Adapter adapter, List<WithDrawRecord> listable) {
		adapter.notifyDataSetChanged();
		fzt_withdrawalRecord_pulltoRefresh.onPullDownRefreshComplete();
		fzt_withdrawalRecord_pulltoRefresh.onPullUpRefreshComplete();
		fzt_withdrawalRecord_pulltoRefresh.setHasMoreData(true);
		PullDowntools.setLastUpdateTime(fzt_withdrawalRecord_pulltoRefresh);

	}
	@Override
	public void onClick(View v) {
		AnimationUtils anim = new AnimationUtils();
		// Every clickable view plays the same alpha animation before its action runs.
		v.startAnimation(anim.loadAnimation(this, R.anim.bg_alpha));
		switch (v.getId())
		{
			case R.id.fzt_withdrawalRecord_layout_title:
				finish();
				break;
			case R.id.tv_type:
				// The type options are built once and reused on later taps.
				if(list_type==null)
				{
					list_type=new ArrayList<String>();
					list_type.add("余额兑换,1");
					list_type.add("积分兑换,2");
				}
				initListItem(list_type,"兑换类型");
				break;
			case R.id.fzt_withdrawalRecord_tv_delete:
				fzt_withdrawalRecord_relayout_notice.setVisibility(View.GONE);
				break;
			case R.id.tv_endTime:
				// While the begin label still contains 开始, the end picker is refused; the time row
				// below applies the same rule.
				if(tv_timeBegin.getText().toString().contains("开始"))
				{
					MyToast.makeText(this,"请先选择开始时间。",Toast.LENGTH_SHORT,2).show();
				}
				else
					TimeUtils.initDatePicker(this,customDatePicker,tv_timeEnd);
				break;
			case R.id.layout_time:
				if(tv_timeBegin.getText().toString().contains("开始"))
				{
					MyToast.makeText(this,"请先选择开始时间。",Toast.LENGTH_SHORT,2).show();
				}
				else
					TimeUtils.initDatePicker(this,customDatePicker,tv_timeEnd);
				break;
			case R.id.tv_beginTime:
				TimeUtils.initDatePicker(this,customDatePicker,tv_timeBegin);
				break;
			case R.id.fzt_withdrawalRecord_item_img_serch:
				// Disabled for the duration of a search; every rejecting branch and both request
				// callbacks turn it back on.
				fzt_withdrawalRecord_item_img_serch.setClickable(false);
				try {
					// A begin date picked while the end label still contains 结束 is rejected before
					// any date comparison.
					if(!tv_timeBegin.getText().toString().contains("开始")&&tv_timeEnd.getText().toString().contains("结束"))
					{
						MyToast.makeText(this,"请选择结束时间。",Toast.LENGTH_SHORT,2).show();
						fzt_withdrawalRecord_item_img_serch.setClickable(true);
					}
					else {
						// Both labels are parsed as "yyyy-MM-dd" and compared as numeric
						// timestamps; a begin later than the end is refused, while equal dates
						// pass.
						if(Long.parseLong(TimeUtils.getTimestamp(tv_timeBegin.getText().toString(),"yyyy-MM-dd"))>Long.parseLong(TimeUtils.getTimestamp(tv_timeEnd.getText().toString(),"yyyy-MM-dd")))
						{
							MyToast.makeText(this,"开始时间应该小于结束时间。",Toast.LENGTH_SHORT,2).show();
							fzt_withdrawalRecord_item_img_serch.setClickable(true);
						}
						else
						{
							// Any space in the keyword blocks the search; an empty keyword is
							// allowed.
							if(fzt_withdrawalRecord_item_et_serch.getText().toString().contains(" ")){
								MyToast.makeText(this,"搜索内容不应含有空格，请检查后重新输入。",Toast.LENGTH_SHORT,2).show();
								fzt_withdrawalRecord_item_img_serch.setClickable(true);
							}
							else
								update();
						}
					}
				}
				catch (Exception e){
					// If either date can't be turned into a number, the date check is skipped and
					// only the space rule applies before searching.
					if(fzt_withdrawalRecord_item_et_serch.getText().toString().contains(" ")){
						MyToast.makeText(this,"搜索内容不应含有空格，请检查后重新输入。",Toast.LENGTH_SHORT,2).show();
						fzt_withdrawalRecord_item_img_serch.setClickable(true);
					}
					else
						update();
				}
				break;
		}
	}
	/*提现记录*/
	private void getWithdrawRecord(final Context context, String serch, String type){
		final IntetnetState state=new IntetnetState();
		// A loading indicator is shown for this request and dismissed in both the success and
		// error callbacks.
		state.showGetData(fzt_withdrawalRecord_tv_delete,this);
		long time=System.currentTimeMillis();
		String url= MyUrl.url+ MyUrl.getWithdrawRecord;
		Map<String,Object> params=new HashMap<>();
		params.put("appid", MyUrl.appId);
		params.put("uid", MyApplication.getInstance().uid+"");
		params.put("time",time+"");
		// The page is put as an int, while uid and time are put as strings.
		params.put("page",page);
		JSONObject jsonObject=new JSONObject();
		try {
			// The keyword is sent only when non-empty, so an empty search box requests records
			// without text filtering.
			if(!serch.isEmpty())
				jsonObject.put("keyword",serch);
			// The date range is sent only after the end label stops containing 时间; the begin text
			// is sent with it, as shown.
			if(!tv_timeEnd.getText().toString().contains("时间")){
				jsonObject.put("start_time",tv_timeBegin.getText().toString());
				jsonObject.put("end_time",tv_timeEnd.getText().toString());
			}
			jsonObject.put("type",type);
		} catch (Exception e) {
		}
		params.put("data",jsonObject.toString());
		// The signature is built from the same JSON string sent as "data" plus the same timestamp
		// sent as "time", so both must stay in step.
		params.put("sign",XUtil.md5(jsonObject.toString(),time)+"");
		XUtil.Post(url, params, new MyCallBack<JSONObject>(){
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					// A reply after a reset is always processed, even when it is empty; a
					// follow-up page with no rows falls to the else branch, which stops further
					// loading.
					if(first==1||result.getJSONObject("data").getJSONArray("list").length()>0){
						Gson gson=new Gson();
						Type type=new TypeToken<List<WithDrawRecord>>(){}.getType();
						if(first==1)
						{
							list.clear();
							list.addAll((List<WithDrawRecord>)gson.fromJson(result.getJSONObject("data").getJSONArray("list").toString(), type));
							fzt_WithdrawlRecord_Adapter.notifyDataSetChanged();
							listView.setVerticalScrollBarEnabled(true);
							fzt_withdrawalRecord_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
							fzt_withdrawalRecord_pulltoRefresh.onPullDownRefreshComplete();
							fzt_withdrawalRecord_pulltoRefresh.onPullUpRefreshComplete();
							fzt_withdrawalRecord_pulltoRefresh.setHasMoreData(true);
							// Server amounts are divided by 1000 for display: a money value of
							// 12500 is shown as 12.5元.
							fzt_withdrawalRecord_item_tv_money.setText(result.getJSONObject("data").getDouble("money")/1000+"元");
							fzt_withdrawalRecord_item_tv_sum_s.setText(result.getJSONObject("data").getJSONObject("sum").getDouble("s")/1000+"");
							fzt_withdrawalRecord_item_tv_sum_z.setText(result.getJSONObject("data").getJSONObject("sum").getDouble("z")/1000+"");
							fzt_withdrawalRecord_item_serch_s.setText(result.getJSONObject("data").getJSONObject("search_sum").getDouble("s")/1000+"");
							fzt_withdrawalRecord_item_serch_z.setText(result.getJSONObject("data").getJSONObject("search_sum").getDouble("z")/1000+"");
							// Set before the emptiness check, so the next pull-up appends even
							// when this page had no rows.
							first=2;
							// An empty first page both shows the zero totals above and turns off
							// loading more.
							if(result.getJSONObject("data").getJSONArray("list")==null
									|| result.getJSONObject("data").getJSONArray("list").length()<1)
							{
								fzt_withdrawalRecord_pulltoRefresh.onPullDownRefreshComplete();
								fzt_withdrawalRecord_pulltoRefresh.onPullUpRefreshComplete();
								fzt_withdrawalRecord_pulltoRefresh.setHasMoreData(false);
							}
						}
						else
						{
							// Follow-up pages are appended after the existing rows with no check
							// for duplicates.
							list.addAll((List<WithDrawRecord>)gson.fromJson(result.getJSONObject("data").getJSONArray("list").toString(), type));
							Jiazai(fzt_WithdrawlRecord_Adapter,list);
						}
					}
					else {
						if(list.size()==0){
							listView.setVerticalScrollBarEnabled(true);
							fzt_withdrawalRecord_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
						}
						fzt_withdrawalRecord_pulltoRefresh.onPullDownRefreshComplete();
						fzt_withdrawalRecord_pulltoRefresh.onPullUpRefreshComplete();
						// Stops scroll-loading until the next pull-down, where update's handler
						// and Jiazai enable it again.
						fzt_withdrawalRecord_pulltoRefresh.setHasMoreData(false);
						PullDowntools.setLastUpdateTime(fzt_withdrawalRecord_pulltoRefresh);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply leaves the list as it was and only shows this message.
					MyToast.makeText(context,"数据解析异常，请稍候重试。.",Toast.LENGTH_SHORT,2).show();
				}
				// Runs after both the normal path and a parse failure, so the indicator and search
				// button always recover.
				state.dismiss();
				fzt_withdrawalRecord_item_img_serch.setClickable(true);
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// Page 1 is never rolled back, so the page number stays at one or above.
				if (page > 1) {
					page = page - 1;
				}
				fzt_withdrawalRecord_pulltoRefresh.onPullDownRefreshComplete();
				fzt_withdrawalRecord_pulltoRefresh.onPullUpRefreshComplete();
				state.dismiss();
				fzt_withdrawalRecord_item_img_serch.setClickable(true);
				MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
			}
		});
	}

}

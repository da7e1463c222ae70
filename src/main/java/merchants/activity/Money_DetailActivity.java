/*
 * Shows a pull-to-refresh list of money detail rows under a header with a begin/end date picker,
 * filled with ten empty placeholder MoneyDetail objects per load. onCreate wires the views in
 * initView, which calls update to register the refresh listener and start a refresh
 * programmatically. A pull-down refresh resets the paging fields and has getDate replace the list,
 * while each scroll load has getDate append ten rows and Jiazai advance the loaded count, capping
 * it at 100. Tapping the date row opens the begin-date dialog, which then opens the end-date
 * dialog once.
 */
package merchants.activity;

import MyView.DoubleDatePickerDialog;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;

import adapter.Fzt_MoneyDetail_Adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.MoneyDetail;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class Money_DetailActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView fzt_money_Detail_pulltoRefresh;
	private LayoutInflater inflater;// 填充布局
	private Fzt_MoneyDetail_Adapter fzt_money_Detail_Adapter;
	private static final int mLoadDataCount = 10;// 每次加载数据量10
	/**
	 * True while the current load is a pull-down refresh; onPullUpToRefresh sets it false before
	 * calling getDate, so Jiazai advances the count.
	 */
	private boolean mIsStart = true;// 是否是刷新
	/**
	 * 1 makes the next getDate clear and refill the list; 2 makes it append. A pull-down refresh
	 * sets it back to 1.
	 */
	private int first = 1;
	/**
	 * Rows counted as loaded, kept apart from list.size(). It starts at 10, grows by 10 per scroll
	 * load and stops at 100.
	 */
	private int mCurIndex = 0;
	private ListView listView;// 数据对象
	private LinearLayout fzt_money_Detail_layout_share;
	private RelativeLayout fzt_money_Detail_layout_title,fzt_money_Detail_relayout_notice;
	private TextView fzt_money_Detail_tv_delete,tv_timeBegin,tv_timeEnd;
	private ImageView fzt_money_Detail_item_img_serch;
	private MyTopMnuePopupwindow popupwindow2;
	private MyTopMnuePopupwindow.Listener listener2;
	private View view_head;// 顶部headview
	/**
	 * Reset to 0 on refresh and incremented on each scroll load.
	 */
	private int page = 0;
	private int total = 0;
	private List<MoneyDetail> list = new ArrayList<MoneyDetail>(); // 列表数据对象
	private LinearLayout layout_time;
	/**
	 * Whether the next date chosen should chain into the end-date dialog; it is cleared before the
	 * chained dialog opens so the chain happens once.
	 */
	private Boolean zidong=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money__detail);
		initView();
	}

	private void initView() {
		fzt_money_Detail_layout_share = (LinearLayout) findViewById(R.id.fzt_money_Detail_layout_share);
		fzt_money_Detail_layout_title = (RelativeLayout) findViewById(R.id.fzt_money_Detail_layout_title);
		fzt_money_Detail_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_money_Detail_layout_notice);
		fzt_money_Detail_tv_delete = (TextView) findViewById(R.id.fzt_money_Detail_tv_delete);
		fzt_money_Detail_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_money_Detail_pulltoRefresh);

		fzt_money_Detail_pulltoRefresh.setPullLoadEnabled(false);// 设置上拉加载禁用
		fzt_money_Detail_pulltoRefresh.setScrollLoadEnabled(true);// 设置滚动加载启用
		listView = fzt_money_Detail_pulltoRefresh.getRefreshableView();// 得到数据对象
		// Matches the ten rows the first refresh adds.
		mCurIndex = mLoadDataCount;// 第一次加载数据数量
		listView.setDivider(null);
		listView.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);// 去掉监听滚动到顶部底部出现阴影或者水波
		listView.setVerticalFadingEdgeEnabled(false);// 去除上下滑时灰色渐变
		inflater = LayoutInflater.from(this);
		view_head=inflater.inflate(R.layout.fzt_moneydetail_header, null);
		// Adding the header before setAdapter keeps it working on older platform releases, which
		// rejected addHeaderView once an adapter was set. With a header, list positions run one
		// ahead of indexes into list.
		listView.addHeaderView(view_head);
		layout_time=(LinearLayout) view_head.findViewById(R.id.layout_time);
		tv_timeBegin=(TextView) view_head.findViewById(R.id.tv_timeBegin);
		tv_timeEnd=(TextView) view_head.findViewById(R.id.tv_timeEnd);
		fzt_money_Detail_item_img_serch=(ImageView) view_head.findViewById(R.id.fzt_moneydetail_item_img_serch);
		// 适配器
		fzt_money_Detail_Adapter = new Fzt_MoneyDetail_Adapter(this, list);
		listView.setAdapter(fzt_money_Detail_Adapter);

		fzt_money_Detail_item_img_serch.setOnClickListener(this);
		fzt_money_Detail_tv_delete.setOnClickListener(this);
		fzt_money_Detail_layout_share.setOnClickListener(this);
		fzt_money_Detail_layout_title.setOnClickListener(this);
		layout_time.setOnClickListener(this);
		// 设置刷新监听
		update();
	}

	// 设置刷新监听并开始首次刷新
	private void update() {

		fzt_money_Detail_pulltoRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新
						mIsStart = true;
						// Resetting these three makes getDate take its replace branch and restarts
						// the cap count at 10.
						first = 1;
						page = 0;
						mCurIndex = mLoadDataCount;// 恢复到第一次加载
						getDate();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 滚动加载
						mIsStart = false;
						page++;
						getDate();

					}
				});
		// 设置上次刷新时间
		PullDowntools.setLastUpdateTime(fzt_money_Detail_pulltoRefresh);

		// Triggers the first load through onPullDownToRefresh, so the list is filled without the
		// user pulling.
		fzt_money_Detail_pulltoRefresh.doPullRefreshing(true, 500);

	}

	// 填充列表数据
	private void getDate() {
		// 测试
		if (first == 1) {
			// Clearing first keeps a refresh from stacking on rows from earlier scroll loads, so
			// the list holds exactly ten rows after this loop.
			list.clear();
			for (int i = 1; i < 11; i++) {
				MoneyDetail detail = new MoneyDetail();
				list.add(detail);
			}
			fzt_money_Detail_Adapter.notifyDataSetChanged();
			listView.setVerticalScrollBarEnabled(true);
			fzt_money_Detail_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
			fzt_money_Detail_pulltoRefresh.onPullDownRefreshComplete();
			fzt_money_Detail_pulltoRefresh.onPullUpRefreshComplete();
			// With ten rows this is true, so scroll loading stays enabled after a refresh.
			fzt_money_Detail_pulltoRefresh.setHasMoreData(list.size() < 100);
			if (list.size() >= 100) {
				
				fzt_money_Detail_pulltoRefresh.setHasMoreData(false);
				PullDowntools.setLastUpdateTime(fzt_money_Detail_pulltoRefresh);

			}

			// From now on getDate appends until the next pull-down refresh.
			first = 2;
		} else {

			for (int i = 1; i < 11; i++) {
				MoneyDetail detail = new MoneyDetail();
				list.add(detail);
			}
			// Passes the current count by value; Jiazai writes the advanced count back to
			// mCurIndex itself.
			Jiazai(fzt_money_Detail_Adapter, mCurIndex, list);
		}

	}

	private void Jiazai(Fzt_MoneyDetail_Adapter adapter, int mCurIndex2,
			List<MoneyDetail> list2) {
		boolean hasMoreData = true;
		if (!mIsStart) {// 滚动加载
			mCurIndex2 += mLoadDataCount;// 每次加载增加的数据量
			// Example: after a refresh the count is 10, and scroll loads take it to 20, 30 and so
			// on; the ninth reaches 100, which turns off further scroll loading.
			if (mCurIndex2 >= 100) {// 数据加载完，最多100条
				mCurIndex2 = 100;
				hasMoreData = false;
			}
			mCurIndex = mCurIndex2;// 更新已加载数据总数
		}

		// 更新完后调用该方法结束刷新
		adapter.notifyDataSetChanged();
		fzt_money_Detail_pulltoRefresh.onPullDownRefreshComplete();
		fzt_money_Detail_pulltoRefresh.onPullUpRefreshComplete();
		fzt_money_Detail_pulltoRefresh.setHasMoreData(hasMoreData);
		// 设置更新时间
		PullDowntools.setLastUpdateTime(fzt_money_Detail_pulltoRefresh);
	}
	
	

	// 监听事件
	@Override
	public void onClick(View v) {
		AnimationUtils anim = new AnimationUtils();
		v.startAnimation(AnimationUtils.loadAnimation(Money_DetailActivity.this,
				R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_money_Detail_layout_title:
			finish();
			break;

		case R.id.fzt_money_Detail_layout_share:// 右上角弹出菜单
			MenuePopinow.pop(Money_DetailActivity.this,
					fzt_money_Detail_layout_title, popupwindow2, listener2);
			break;

		case R.id.fzt_money_Detail_tv_delete:
			fzt_money_Detail_relayout_notice.setVisibility(View.GONE);
			break;
			
		case R.id.layout_time:
			Calendar c = Calendar.getInstance();   
			// Set on each tap so that picking a begin date opens the end-date dialog again.
			zidong=true;
			timeDialog(c,tv_timeBegin);
			break;


		default:
			break;
		}
	}

	// 选择开始日期后自动弹出结束日期选择
	private void timeDialog(final Calendar c, final  TextView tv) {
        DoubleDatePickerDialog dialog= new DoubleDatePickerDialog(this, 0,  
                new DoubleDatePickerDialog.OnDateSetListener() {  
  
                    @Override  
                    public void onDateSet(DatePicker startDatePicker,  
                            int startYear, int startMonthOfYear,  
                            int startDayOfMonth) {  
                        // DatePicker months are zero-based, so one is added; picking the first day
                        // of the first month of a year Y gives "Y-1-1", with no zero padding.
                        String textString = String.format("%d-%d-%d",  
                        		startYear, startMonthOfYear + 1, startDayOfMonth); 
                        tv.setText(textString);
                        if(zidong){
                        	zidong=false;
                        	// The end-date dialog opens from the same Calendar, so it starts on
                        	// today's date, not on the begin date just picked.
                        	timeDialog(c,tv_timeEnd);
                        }
                    }  
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),  
                c.get(Calendar.DAY_OF_MONTH), false,zidong);
        dialog.show();
    }  

}

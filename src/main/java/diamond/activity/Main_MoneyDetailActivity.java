/*
 * Shows a pull-to-refresh list of money-detail rows with a header view above them, filled with
 * blank MoneyDetail items. update registers the refresh listener and requests a pull-down refresh
 * when the screen opens. A pull-down resets the paging state and makes getDate refill ten items; a
 * pull-up sets mIsStart to false and adds ten more through Jiazai. mCurIndex counts the items
 * shown and stops at 100, and at that point the view is told there is no more data. The remaining
 * clicks close the screen, open a menu popup or hide the notice.
 */
package diamond.activity;

import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;

import adapter.Fzt_MoneyDetail_Adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.MoneyDetail;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class Main_MoneyDetailActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView fzt_main_money_Detail_pulltoRefresh;
	private MyTopMnuePopupwindow popupwindow2;
	private MyTopMnuePopupwindow.Listener listener2;
	private TextView fzt_main_money_Detail_tv_delete;
	private RelativeLayout fzt_main_money_Detail_layout_title, fzt_main_money_Detail_relayout_notice;
	private LinearLayout fzt_main_money_Detail_layout_share;
	private LayoutInflater inflater;
	private ListView listView;
	private ImageView fzt_main_money_Detail_item_img_serch;
	private View view_head;
	private Fzt_MoneyDetail_Adapter fzt_main_money_Detail_Adapter;
	private List<MoneyDetail> list;
	/**
	 * Batch size used both for each fill of list and for each step of mCurIndex.
	 */
	private static final int mLoadDataCount = 10;// 每次请求10条数据
	/**
	 * Read only in Jiazai: true on pull-down and false on pull-up, and only a pull-up advances
	 * mCurIndex.
	 */
	private boolean mIsStart = true;
	/**
	 * Picks the branch in getDate: 1 makes the next load replace the list, and 2 makes it append;
	 * pull-down sets it back to 1.
	 */
	private int first = 1;// 1未刷新 2已刷新
	private int mCurIndex = 0;// 显示的始页
	private int page = 0;
	private int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must exist before initView, which fills it and hands it to the adapter.
		list = new ArrayList<MoneyDetail>();
		setContentView(R.layout.activity_main__money_detail);
		initView();
	}

	private void initView() {
		fzt_main_money_Detail_layout_share = (LinearLayout) findViewById(R.id.fzt_main_money_Detail_layout_share);
		fzt_main_money_Detail_layout_title = (RelativeLayout) findViewById(R.id.fzt_main_money_Detail_layout_title);
		fzt_main_money_Detail_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_main_money_Detail_layout_notice);
		fzt_main_money_Detail_tv_delete = (TextView) findViewById(R.id.fzt_main_money_Detail_tv_delete);

		fzt_main_money_Detail_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_main_money_Detail_pulltoRefresh);
		// Pull-up gesture loading is off and loading on scroll to the end is on, so pull-up loads
		// come from scrolling.
		fzt_main_money_Detail_pulltoRefresh.setPullLoadEnabled(false);
		fzt_main_money_Detail_pulltoRefresh.setScrollLoadEnabled(true);
		listView = fzt_main_money_Detail_pulltoRefresh.getRefreshableView();
		// The first screen already counts as ten items shown, so the first pull-up moves the index
		// to 20.
		mCurIndex = mLoadDataCount;

		listView.setDivider(null);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);
		inflater = LayoutInflater.from(Main_MoneyDetailActivity.this);
		view_head = inflater.inflate(R.layout.fzt_moneydetail_header, null);
		// The header is added before setAdapter, so it is row 0 and the money items follow it.
		listView.addHeaderView(view_head);
		fzt_main_money_Detail_item_img_serch = (ImageView) view_head
				.findViewById(R.id.fzt_moneydetail_item_img_serch);
		// 测试数据
		for (int i = 1; i < (mLoadDataCount + 1); i++) {
			list.add(new MoneyDetail());
		}
		fzt_main_money_Detail_Adapter = new Fzt_MoneyDetail_Adapter(this, list);
		listView.setAdapter(fzt_main_money_Detail_Adapter);

		fzt_main_money_Detail_item_img_serch.setOnClickListener(this);
		fzt_main_money_Detail_tv_delete.setOnClickListener(this);
		fzt_main_money_Detail_layout_share.setOnClickListener(this);
		fzt_main_money_Detail_layout_title.setOnClickListener(this);
		// Must run after the adapter is set, since the refresh started here leads to getDate,
		// which calls notifyDataSetChanged on it.
		update();
	}

	/*
	 * 下拉刷新
	 */
	private void update() {
		fzt_main_money_Detail_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down resets all paging state so getDate takes its replace branch and
				// paging restarts from ten items.
				mIsStart = true;
				first = 1;
				page = 0;
				mCurIndex = mLoadDataCount;
				getDate();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				page = page + 1;
				getDate();
			}

		});
		PullDowntools.setLastUpdateTime(fzt_main_money_Detail_pulltoRefresh);
		// Asks the view to start a pull-down refresh on open; when onPullDownToRefresh fires, the
		// list is rebuilt through the first == 1 branch.
		fzt_main_money_Detail_pulltoRefresh.doPullRefreshing(true, 500);
	}

	private void getDate() {
		// Replace branch: after the refill the list holds ten items, below 100, so the view is
		// told more data is available.
		if (first == 1) {
			// 以下为自动刷新时要做的工作
			list.clear();
			for (int i = 1; i < (mLoadDataCount + 1); i++) {
				list.add(new MoneyDetail());
			}
			fzt_main_money_Detail_Adapter.notifyDataSetChanged();
			listView.setVerticalScrollBarEnabled(true);// 上拉加载数据的时候是否显示滚动条
			fzt_main_money_Detail_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// Both refresh states are closed so neither loading indicator stays visible after the
			// reload.
			fzt_main_money_Detail_pulltoRefresh.onPullDownRefreshComplete();
			fzt_main_money_Detail_pulltoRefresh.onPullUpRefreshComplete();
			if (list.size() >= 100) {
				fzt_main_money_Detail_pulltoRefresh.setHasMoreData(false);// 没有更多数据
				PullDowntools.setLastUpdateTime(fzt_main_money_Detail_pulltoRefresh);// 设置更新时间
			} else {
				fzt_main_money_Detail_pulltoRefresh.setHasMoreData(true);
			}
			// From here on, loads append until the next pull-down resets this to 1.
			first = 2;
		} else {
			// 测试数据
			for (int i = 1; i < (mLoadDataCount + 1); i++) {
				list.add(new MoneyDetail());
			}
			// Ten items are appended before Jiazai runs, so the adapter sees the grown list when
			// it is notified.
			Jiazai(fzt_main_money_Detail_Adapter, mCurIndex, list);
		}
	}

	// 分页
	private void Jiazai(Fzt_MoneyDetail_Adapter adapter, int curIndex, List<MoneyDetail> mSampleData2) {

		boolean hasMorData = true;
		if (false == mIsStart) { // mIsStart表示是否下拉刷新，false 表示上拉加载
			// Each pull-up adds ten: 10 becomes 20, and so on; the ninth pull-up reaches 100,
			// which is capped and sets has-more to false.
			mCurIndex = curIndex + mLoadDataCount;
			if (mCurIndex >= 100) {
				mCurIndex = 100;// 请求的数据已经到达上限
				// 上拉加载的最后一页
				hasMorData = false;
			}
		}
		adapter.notifyDataSetChanged();
		fzt_main_money_Detail_pulltoRefresh.onPullDownRefreshComplete();
		fzt_main_money_Detail_pulltoRefresh.onPullUpRefreshComplete();
		// With hasMorData false, the view is told the 100-item limit has been reached.
		fzt_main_money_Detail_pulltoRefresh.setHasMoreData(hasMorData);
		PullDowntools.setLastUpdateTime(fzt_main_money_Detail_pulltoRefresh);// 设置更新时间
	}

	@Override
	public void onClick(View v) {
		// 触发点击事件
		new AnimationUtils();
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_main_money_Detail_layout_title:
			finish();
			break;
		// Opens the shared menu popup, anchored to the title bar.
		case R.id.fzt_main_money_Detail_layout_share:
			MenuePopinow.pop(Main_MoneyDetailActivity.this, fzt_main_money_Detail_layout_title, popupwindow2,
					listener2);
			break;
		case R.id.fzt_main_money_Detail_tv_delete:
			// GONE removes the notice bar and frees its space in the layout.
			fzt_main_money_Detail_relayout_notice.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}

/*
 * Shows a pull-to-refresh list of numbered strings below a header with a search box and level and
 * spending filters, and routes the title, share, notice-close and filter clicks through one
 * onClick. initView finds the views, sets the title and calls scollViewss, which seeds ten rows,
 * attaches the header and adapter, and calls update to register the refresh listener and start a
 * refresh. getDate refills ten rows on a pull-down and appends ten on a pull-up, and Jiazai keeps
 * a capped count in mCurIndex. The level and spending labels open a MyPopupwindow that writes the
 * picked entry back to the label.
 */
package diamond.activity;

import MyView.MyPopupwindow;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;

import adapter.Fzt_Diamond_MyMember_Adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * 我的会员
 * 
 */
public class MymemersActivity extends BaseActivity implements View.OnClickListener {

	// listview的headerview
	private View view_header;

	private TextView fzt_myMember_tv_titleName;
	private LinearLayout fzt_myMember_layout_share;

	private RelativeLayout fzt_myMember_relayout_title;
	private RelativeLayout fzt_myMember_relayout_notice;
	private TextView fzt_myMember_tv_delete;
	private EditText fzt_myMember_et_key;
	private ImageView fzt_myMember_img_imgSerch;
	private TextView fzt_myMember_tv_power;
	private TextView fzt_myMember_tv_level;

	// PullToRefresh对象
	private PullToRefreshListView fzt_MyMember_pulltoRefresh;
	private ListView listView;

	// 数据提供层
	private Fzt_Diamond_MyMember_Adapter Fzt_Diamond_MyMember_Adapter;

	/**
	 * Options for the two filter popups; onItemClickListener reads these same lists by the popup
	 * position, so their order must match what the popups show.
	 */
	private List<String> list_level = new ArrayList<String>();
	private List<String> list_power = new ArrayList<String>();

	/** 参数配置 */
	private boolean mIsStart = true;
	/**
	 * first is 1 when the next getDate must rebuild the list and 2 after that; mIsStart tells
	 * Jiazai whether the load was a pull-down (true) or a pull-up (false).
	 */
	private int first = 1;
	/**
	 * Count of rows treated as loaded: mLoadDataCount after a pull-down, plus mLoadDataCount per
	 * pull-up, held at 100.
	 */
	private int mCurIndex = 0;
	private int page = 0;
	private int total = 0;
	// 每次加载的条目数
	private final static int mLoadDataCount = 10;
	// 展示内容
	private List<String> list = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymemers);
		// The option lists are filled after initView; that is enough because they are only read
		// when a filter label is clicked.
		initView();
		list_level.add("商家会员");
		list_level.add("金钻会员");
		list_level.add("普通会员");

		list_power.add("1-499");
		list_power.add("500-999");
		list_power.add("1000-4999");
		list_power.add("5000-9999");
		list_power.add("10000-99999");
		list_power.add("10万以上");
	}

	private void initView() {
		fzt_myMember_tv_titleName = (TextView) findViewById(R.id.fzt_myMember_tv_titleName);
		fzt_myMember_layout_share = (LinearLayout) findViewById(R.id.fzt_myMember_layout_share);
		fzt_myMember_relayout_title = (RelativeLayout) findViewById(R.id.fzt_myMember_relayout_title);

		// Inflated with no parent because the list owns it as a header, so its children are found
		// through view_header.
		view_header = LayoutInflater.from(this).inflate(
				R.layout.fzt_myrember_header, null);

		fzt_MyMember_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_myMember_pulltoRefresh);

		fzt_myMember_img_imgSerch = (ImageView) view_header
				.findViewById(R.id.fzt_myMember_img_imgSerch);
		fzt_myMember_et_key = (EditText) view_header
				.findViewById(R.id.fzt_myMember_et_key);
		fzt_myMember_tv_power = (TextView) view_header
				.findViewById(R.id.fzt_myMember_tv_power);
		fzt_myMember_tv_level = (TextView) view_header
				.findViewById(R.id.fzt_myMember_tv_level);

		fzt_myMember_tv_delete = (TextView) findViewById(R.id.fzt_myMember_tv_delete);
		fzt_myMember_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_myMember_relayout_notice);

		fzt_myMember_tv_delete.setOnClickListener(this);

		fzt_myMember_img_imgSerch.setOnClickListener(this);
		fzt_myMember_tv_level.setOnClickListener(this);
		fzt_myMember_tv_power.setOnClickListener(this);
		fzt_myMember_relayout_title.setOnClickListener(this);
		fzt_myMember_layout_share.setOnClickListener(this);
		fzt_myMember_tv_titleName.setText("会员管理");
		scollViewss();
	}

	private void scollViewss() {
		fzt_MyMember_pulltoRefresh.setPullLoadEnabled(false);
		fzt_MyMember_pulltoRefresh.setScrollLoadEnabled(true);
		listView = fzt_MyMember_pulltoRefresh.getRefreshableView();

		this.mCurIndex = mLoadDataCount;

		// 去掉分割线
		listView.addHeaderView(view_header);
		// A null divider removes the lines between rows.
		listView.setDivider(null);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);

		// Seeds the strings "1" to "10" before the adapter is attached, so the first draw already
		// has ten rows.
		for (int i = 1; i < mLoadDataCount + 1; i++) {
			list.add(i + "");
		}

		Fzt_Diamond_MyMember_Adapter = new Fzt_Diamond_MyMember_Adapter(this,
				list);
		listView.setAdapter(Fzt_Diamond_MyMember_Adapter);

		// update must come after setAdapter, because the refresh it starts reaches getDate, which
		// notifies this adapter.
		update();
	}

	private void update() {
		fzt_MyMember_pulltoRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// A pull-down puts every paging field back to its start so getDate takes
						// its rebuild branch.
						mIsStart = true;
						first = 1;
						page = 0;
						mCurIndex = mLoadDataCount;
						getDate();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						mIsStart = false;
						page++;
						// 执行加载
						getDate();
					}
				});
		PullDowntools.setLastUpdateTime(fzt_MyMember_pulltoRefresh);
		// Requests a pull-down refresh at once, so the list is rebuilt when the screen opens.
		fzt_MyMember_pulltoRefresh.doPullRefreshing(true, 500);
	}

	private void getDate() {
		if (first == 1) {
			list.clear();
			// The rebuild always ends with exactly the ten strings "1" to "10", whatever the list
			// held before.
			for (int i = 1; i < mLoadDataCount + 1; i++) {
				list.add(i + "");
			}
			Fzt_Diamond_MyMember_Adapter.notifyDataSetChanged();
			listView.setVerticalScrollBarEnabled(true);
			fzt_MyMember_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
			fzt_MyMember_pulltoRefresh.onPullDownRefreshComplete();
			fzt_MyMember_pulltoRefresh.onPullUpRefreshComplete();
			fzt_MyMember_pulltoRefresh.setHasMoreData(true);
			if (list.size() >= 100) {
				fzt_MyMember_pulltoRefresh.setHasMoreData(false);
				PullDowntools.setLastUpdateTime(fzt_MyMember_pulltoRefresh);
			}
			// From now on getDate takes the else branch until the next pull-down.
			first = 2;
		} else {

			// Each pull-up appends another "1" to "10", so the list grows by ten per page: 10
			// after a reset, then 20, then 30.
			for (int i = 1; i < mLoadDataCount + 1; i++) {
				list.add(i + "");
			}
			Jiazai(Fzt_Diamond_MyMember_Adapter, mCurIndex, list);
		}

	}

	private void Jiazai(Fzt_Diamond_MyMember_Adapter adapter1, int mCurIndexs,
			List<String> list) {
		boolean hasMoreData = true;
		if (!mIsStart) {
			// Worked case: from 90, a pull-up makes 100, so hasMoreData becomes false and the
			// count is held at 100 until a pull-down sets it back to 10.
			mCurIndexs += mLoadDataCount;
			if (mCurIndexs >= 100) {
				hasMoreData = false;
				mCurIndexs = 100;
			}
			mCurIndex = mCurIndexs;
		}
		// The adapter is notified and both indicators are completed whether or not the counter
		// moved.
		adapter1.notifyDataSetChanged();

		fzt_MyMember_pulltoRefresh.onPullDownRefreshComplete();
		fzt_MyMember_pulltoRefresh.onPullUpRefreshComplete();
		fzt_MyMember_pulltoRefresh.setHasMoreData(hasMoreData);
		PullDowntools.setLastUpdateTime(fzt_MyMember_pulltoRefresh);
	}

	private void initListItem(List<String> list, String selectName, int state) {
		// The listener is built first because the popup constructor receives the current listener
		// field; state picks the label that gets the chosen entry.
		setPopupWindowListener(state);
		popupwindow = null;
		// fzt_myMember_tv_level is passed for both the level and the spending popup.
		popupwindow = new MyPopupwindow(this, list, selectName, listener,
				fzt_myMember_tv_level, 2);
		// Dims the window to 0.3; the listener's dismiss callback restores 1.
		backgroundAlpha(0.3f);
	}

	private MyPopupwindow.Listener listener;

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	private void setPopupWindowListener(final int states) {
		listener = null;
		listener = new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}

			@Override
			public void onItemClickListener(int position) {
				// State 1 means the level popup; any other state writes to the spending label.
				if (states == 1) {
					fzt_myMember_tv_level.setText(list_level.get(position));
				} else {
					fzt_myMember_tv_power.setText(list_power.get(position));
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Every click first plays the bg_alpha animation on the clicked view, including the one
		// that finishes the activity.
		AnimationUtils util = new AnimationUtils();
		Animation util_ = util.loadAnimation(this, R.anim.bg_alpha); // 这句是实例化动画
		v.startAnimation(util_);
		switch (v.getId()) {
		case R.id.fzt_myMember_tv_delete:
			fzt_myMember_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_myMember_relayout_title:
			finish();
			break;
		case R.id.fzt_myMember_layout_share:
			// Passes the title layout with the popupwindow2 and listener2 fields to
			// MenuePopinow.pop.
			MenuePopinow.pop(this, fzt_myMember_relayout_title, popupwindow2,
					listener2);
			break;
		case R.id.fzt_myMember_tv_level:
			initListItem(list_level, "请选择会员等级", 1);
			break;
		case R.id.fzt_myMember_tv_power:
			initListItem(list_power, "请选择消费能力", 2);
			break;
		// The search icon is registered but has no case, so clicking it only plays the animation.
		default:
			break;
		}
	}

	private MyPopupwindow popupwindow;
	private MyTopMnuePopupwindow popupwindow2;
	private MyTopMnuePopupwindow.Listener listener2;

}

/*
 * Shows a pull-to-refresh list of Area_merchants below a header with a search box and two filter
 * labels, and routes the title, share, notice-close and filter clicks through one onClick.
 * onCreate calls initView, which finds the views and calls scollViewss to attach the header and
 * adapter, then update to register the refresh listener and start a refresh. Pull-down resets the
 * paging fields and getDate clears the shared list; pull-up goes through Jiazai, which moves
 * mCurIndex up by mLoadDataCount until it reaches 100. The type and address labels open a
 * MyPopupwindow that writes the picked entry back to the label.
 */
package diamond.activity;

import MyView.MyPopupwindow;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;

import adapter.Fzt_BussinessManage_Adapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmezo.activity.ReportDetailActivity;

import bean.Area_merchants;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * 我的商家
 * 
 */
public class MyMerchantsActivity extends BaseActivity implements View.OnClickListener {

	// listview的headerview
	private View view_header;

	private LinearLayout fzt_myMerchants_layout_share;
	private RelativeLayout fzt_myMerchants_relayout_title;
	private RelativeLayout fzt_myMerchants_relayout_notice;
	private TextView fzt_myMerchants_tv_delete;
	private EditText fzt_myMerchants_et_key;
	private ImageView fzt_myMerchants_img_imgSerch;
	private TextView fzt_myMerchants_tv_newAdd;
	private TextView fzt_myMerchants_tv_address;
	private TextView fzt_myMerchants_tv_type;

	// PullToRefresh对象
	private PullToRefreshListView fzt_myMerchants_pulltoRefresh;
	private ListView listView;

	// 数据提供层
	private Fzt_BussinessManage_Adapter fzt_myMerchants_Adapter;

	/**
	 * Options for the two filter popups; onItemClickListener reads these same lists by the popup
	 * position, so each list's order must match what its popup shows.
	 */
	private List<String> list_type = new ArrayList<String>();
	private List<String> list_address = new ArrayList<String>();

	/** 参数配置 */
	private boolean mIsStart = true;
	/**
	 * mIsStart is true for a pull-down and false for a pull-up, and Jiazai only moves the counter
	 * when it is false; first is 1 when the next getDate must reset the list, and getDate sets it
	 * to 2 afterwards so later loads go to Jiazai.
	 */
	private int first = 1;
	/**
	 * Number of items counted as loaded so far: set to mLoadDataCount on start and on every
	 * pull-down, raised by mLoadDataCount per pull-up and held at 100.
	 */
	private int mCurIndex = 0;
	private int page = 0;
	private int total = 0;
	// 每次加载的条目数
	private final static int mLoadDataCount = 10;
	// 展示内容
	private List<Area_merchants> list = new ArrayList<Area_merchants>();

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_merchants);
		// The option lists are filled after initView, which is enough because they are only read
		// when a filter label is clicked.
		initView();
		list_type.add("橙钻商家");
		list_type.add("绿钻商家");
		list_type.add("红钻商家");
		list_type.add("黄钻商家");

		list_address.add("成都市");
		list_address.add("北京市");
		list_address.add("深圳市");
		list_address.add("上海市");
		list_address.add("德阳市");
	}

	private void initView() {

		fzt_myMerchants_layout_share = (LinearLayout) findViewById(R.id.fzt_myMerchants_layout_share);
		fzt_myMerchants_relayout_title = (RelativeLayout) findViewById(R.id.fzt_myMerchants_relayout_title);

		// Inflated with no parent because the list owns it as a header, so its child views below
		// are found through view_header rather than the activity layout.
		view_header = LayoutInflater.from(this).inflate(
				R.layout.fzt_diamond_mymerchants_header, null);

		fzt_myMerchants_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_myMerchants_pulltoRefresh);

		fzt_myMerchants_img_imgSerch = (ImageView) view_header
				.findViewById(R.id.fzt_myMerchants_img_imgSerch);
		fzt_myMerchants_et_key = (EditText) view_header
				.findViewById(R.id.fzt_myMerchants_et_key);
		fzt_myMerchants_tv_newAdd = (TextView) view_header
				.findViewById(R.id.fzt_myMerchants_tv_newAdd);
		fzt_myMerchants_tv_address = (TextView) view_header
				.findViewById(R.id.fzt_myMerchants_tv_address);
		fzt_myMerchants_tv_type = (TextView) view_header
				.findViewById(R.id.fzt_myMerchants_tv_type);

		fzt_myMerchants_tv_delete = (TextView) findViewById(R.id.fzt_myMerchants_tv_delete);
		fzt_myMerchants_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_myMerchants_relayout_notice);

		fzt_myMerchants_tv_delete.setOnClickListener(this);

		fzt_myMerchants_img_imgSerch.setOnClickListener(this);
		fzt_myMerchants_tv_type.setOnClickListener(this);
		fzt_myMerchants_tv_address.setOnClickListener(this);
		fzt_myMerchants_relayout_title.setOnClickListener(this);
		fzt_myMerchants_layout_share.setOnClickListener(this);
		fzt_myMerchants_tv_newAdd.setOnClickListener(this);
		scollViewss();
	}

	private void scollViewss() {
		fzt_myMerchants_pulltoRefresh.setPullLoadEnabled(false);
		fzt_myMerchants_pulltoRefresh.setScrollLoadEnabled(true);
		listView = fzt_myMerchants_pulltoRefresh.getRefreshableView();

		// Counting starts at one page of items.
		this.mCurIndex = mLoadDataCount;

		// The header is added before setAdapter, which ListView required on older Android
		// versions.
		listView.addHeaderView(view_header);
		listView.setDivider(new ColorDrawable(ContextCompat.getColor(this,
				R.color.themeColor4)));
		listView.setDividerHeight((int) getResources().getDimension(
				R.dimen.width_2_8));
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);

		// The adapter holds the same list field, so clearing or filling that list and then calling
		// notifyDataSetChanged is how rows change.
		fzt_myMerchants_Adapter = new Fzt_BussinessManage_Adapter(this, list);
		listView.setAdapter(fzt_myMerchants_Adapter);

		// update must come after the adapter exists, because the refresh it starts leads to
		// getDate, which calls notifyDataSetChanged on it.
		update();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position and id are not read: a click on any row plays the fade animation and
				// opens ReportDetailActivity with no extras.
				AnimationUtils util = new AnimationUtils();
				Animation util_ = util.loadAnimation(MyMerchantsActivity.this,
						R.anim.bg_alpha); // 这句是实例化动画
				view.startAnimation(util_);
				startActivity(new Intent(MyMerchantsActivity.this,
						ReportDetailActivity.class));
			}
		});
	}

	private void update() {
		fzt_myMerchants_pulltoRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// A pull-down returns every paging field to its start state, so getDate
						// takes its reset branch.
						mIsStart = true;
						first = 1;
						page = 0;
						mCurIndex = mLoadDataCount;
						getDate();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Marks the load as a pull-up so Jiazai advances mCurIndex.
						mIsStart = false;
						page++;
						// 执行加载
						getDate();
					}
				});
		// Requests a pull-down refresh right away, so the list loads as soon as the screen opens.
		PullDowntools.setLastUpdateTime(fzt_myMerchants_pulltoRefresh);
		fzt_myMerchants_pulltoRefresh.doPullRefreshing(true, 500);
	}

	private void getDate() {
		// Reset branch: empties the shared list and redraws, ends whichever refresh indicator is
		// running, allows loading more again, and sets first to 2 so the next call goes to Jiazai.
		if (first == 1) {
			list.clear();
			fzt_myMerchants_Adapter.notifyDataSetChanged();
			listView.setVerticalScrollBarEnabled(true);
			fzt_myMerchants_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
			fzt_myMerchants_pulltoRefresh.onPullDownRefreshComplete();
			fzt_myMerchants_pulltoRefresh.onPullUpRefreshComplete();
			fzt_myMerchants_pulltoRefresh.setHasMoreData(true);
			if (list.size() >= 100) {
				fzt_myMerchants_pulltoRefresh.setHasMoreData(false);
				PullDowntools
						.setLastUpdateTime(fzt_myMerchants_pulltoRefresh);
			}
			first = 2;
		} else {
			// mCurIndex is passed by value; Jiazai writes the new count back to the field itself.
			Jiazai(fzt_myMerchants_Adapter, mCurIndex, list);
		}

	}

	private void Jiazai(Fzt_BussinessManage_Adapter adapter1, int mCurIndexs,
			List<Area_merchants> list) {
		// Worked case: with mCurIndex at 90, a pull-up makes 100, so hasMoreData becomes false and
		// the count stays at 100 until a pull-down sets it back to 10.
		boolean hasMoreData = true;
		if (!mIsStart) {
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

		fzt_myMerchants_pulltoRefresh.onPullDownRefreshComplete();
		fzt_myMerchants_pulltoRefresh.onPullUpRefreshComplete();
		fzt_myMerchants_pulltoRefresh.setHasMoreData(hasMoreData);
		PullDowntools.setLastUpdateTime(fzt_myMerchants_pulltoRefresh);
	}

	private void initListItem(List<String> list, String selectName, int state) {
		// The listener is built first because the popup constructor receives the current listener
		// field; state decides which label the picked item is written to.
		setPopupWindowListener(state);
		popupwindow = null;
		// fzt_myMerchants_tv_type is passed for both the type and the address popup.
		popupwindow = new MyPopupwindow(this, list, selectName, listener,
				fzt_myMerchants_tv_type, 2);
		// Dims the window to 0.3 while the popup is open; the listener's dismiss callback sets it
		// back to 1.
		backgroundAlpha(0.3f);
	}

	private MyPopupwindow.Listener listener;

	/**
	 * Sets the alpha of this activity's whole window, where 1 is fully opaque.
	 */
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
				// State 1 means the type popup; any other state writes to the address label.
				if (states == 1) {
					fzt_myMerchants_tv_type.setText(list_type.get(position));
				} else {
					fzt_myMerchants_tv_address.setText(list_address
							.get(position));
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Every click, including the one that finishes the activity, first plays the bg_alpha
		// animation on the clicked view.
		AnimationUtils util = new AnimationUtils();
		Animation util_ = util.loadAnimation(this, R.anim.bg_alpha); // 这句是实例化动画
		v.startAnimation(util_);
		switch (v.getId()) {
		case R.id.fzt_myMerchants_relayout_title:
			finish();
			break;
		case R.id.fzt_myMerchants_layout_share:
			// Passes the title layout together with the popupwindow2 and listener2 fields to
			// MenuePopinow.pop.
			MenuePopinow.pop(this, fzt_myMerchants_relayout_title, popupwindow2,
					listener2);
			break;
		case R.id.fzt_myMerchants_tv_delete:
			// Hides the notice bar; nothing in this class shows it again.
			fzt_myMerchants_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_myMerchants_tv_type:
			initListItem(list_type, "请选择商家类型", 1);
			break;
		case R.id.fzt_myMerchants_tv_address:
			initListItem(list_address, "请选择所在地区", 2);
			break;
		// The search icon and the new-add label are registered but have no case, so a click on
		// them only plays the animation.
		default:
			break;
		}
	}

	private MyPopupwindow popupwindow;
	private MyTopMnuePopupwindow popupwindow2;
	private MyTopMnuePopupwindow.Listener listener2;

}

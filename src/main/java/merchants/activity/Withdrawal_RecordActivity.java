/*
 * Shows a withdrawal record list with pull-to-refresh, loading ten default WithDrawRecord entries
 * at a time. A header row holds begin and end date fields that open a date picker. Pull-down
 * resets the paging counters, and getDate rebuilds the list to ten entries when first is 1. Later
 * loads append ten entries, and Jiazai raises mCurIndex by ten up to 100, where it turns off
 * further loading. The share, close-notice and back taps are handled in onClick.
 */
package merchants.activity;

import MyView.MyTopMnuePopupwindow;

import Utils.CustomDatePicker;
import Utils.MenuePopinow;
import Utils.TimeUtils;

import adapter.Fzt_WithdrawlRecord_Adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.WithDrawRecord;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class Withdrawal_RecordActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView fzt_withdrawal_Record_pulltoRefresh;
    private RelativeLayout fzt_withdrawal_Record_layout_title, fzt_withdrawal_Record_relayout_notice;
    private LinearLayout fzt_withdrawal_Record_layout_share;
    private CustomDatePicker customDatePicker;
    private ImageView fzt_withdrawal_Record_item_img_serch;
    private Fzt_WithdrawlRecord_Adapter Fzt_WithdrawlRecord_Adapter;
    private MyTopMnuePopupwindow popupwindow2;// 分享pop
    private MyTopMnuePopupwindow.Listener listener2;
    private TextView tv_beginTime,tv_endTime,fzt_withdrawal_Record_tv_delete;
    private LayoutInflater inflater;
    private View view_head;
    private ListView listView;

    /**
     * True for a pull-down refresh and false for a scroll load. Jiazai advances mCurIndex only
     * when this is false.
     */
    private boolean mIsStart = true;// 是否是第一次加载数据
    /**
     * first is 1 until getDate has rebuilt the list, then 2. mCurIndex counts the entries the list
     * is meant to show. page grows by one per scroll load.
     */
    private int first = 1, mCurIndex = 0, page = 0, total = 0;
    /**
     * The step size for mCurIndex and the number of entries added per load.
     */
    private static final int mLoadDataCount = 10;// 设置一次加载多少条记录
    private List<WithDrawRecord> list = new ArrayList<WithDrawRecord>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal__record);
        initView();
    }

    private void initView() {
        fzt_withdrawal_Record_layout_share = findViewById(R.id.fzt_withdrawal_Record_layout_share);
        fzt_withdrawal_Record_layout_title = findViewById(R.id.fzt_withdrawal_Record_layout_title);
        fzt_withdrawal_Record_relayout_notice = findViewById(R.id.fzt_withdrawal_Record_layout_notice);
        fzt_withdrawal_Record_tv_delete= findViewById(R.id.fzt_withdrawal_Record_tv_delete);
        fzt_withdrawal_Record_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_withdrawal_Record_pulltoRefresh);
        // Pull-up loading is off and scroll-to-bottom loading is on, so more data comes from
        // scrolling rather than from pulling up.
        fzt_withdrawal_Record_pulltoRefresh.setPullLoadEnabled(false);
        fzt_withdrawal_Record_pulltoRefresh.setScrollLoadEnabled(true);
        listView = fzt_withdrawal_Record_pulltoRefresh.getRefreshableView();// 得到ListView
        // Starts at one page (10), matching the ten entries added below.
        mCurIndex = mLoadDataCount; // listView显示数量
        // 2 is View.OVER_SCROLL_NEVER, so the list shows no over-scroll glow.
        listView.setOverScrollMode(2);
        listView.setVerticalFadingEdgeEnabled(false); // 取消上下渐变
        inflater = LayoutInflater.from(this);
        view_head = inflater.inflate(R.layout.fzt_widrawalrecord_header, null);
        tv_beginTime =view_head.findViewById(R.id.tv_beginTime);
        tv_endTime =findViewById(R.id.tv_endTime);
        // The header goes in before setAdapter, which older Android versions require for ListView
        // headers.
        listView .addHeaderView(view_head);
        fzt_withdrawal_Record_item_img_serch = (ImageView) view_head.findViewById(R.id.fzt_withdrawalRecord_item_img_serch);


        // The list gets ten default entries before the adapter is attached, so the screen is
        // filled before the first refresh runs.
        for (int i = 1; i < 11; i++) {                           // 测试数据
            WithDrawRecord  withDrawRecord = new WithDrawRecord ();
            list.add( withDrawRecord);
        }

        Fzt_WithdrawlRecord_Adapter = new Fzt_WithdrawlRecord_Adapter(this, list);
        listView.setAdapter(Fzt_WithdrawlRecord_Adapter);


        fzt_withdrawal_Record_item_img_serch.setOnClickListener(this);
        fzt_withdrawal_Record_tv_delete.setOnClickListener(this);
        fzt_withdrawal_Record_layout_title.setOnClickListener(this);
        fzt_withdrawal_Record_layout_share.setOnClickListener(this);
        tv_beginTime.setOnClickListener(this);
        tv_endTime.setOnClickListener(this);
        // Registers the refresh listener and starts the first refresh.
        update();
    }

    // 下拉刷新，上拉加载
    private void update() {
        fzt_withdrawal_Record_pulltoRefresh
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        mIsStart = true;
                        // Resetting first to 1 makes getDate rebuild the list instead of appending
                        // to it.
                        first = 1;
                        page = 0; // 变为开始第一条
                        mCurIndex = mLoadDataCount;
                        getDate();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载
                        mIsStart = false;
                        // page only counts scroll loads here. getDate adds ten entries whatever
                        // its value.
                        page = page + 1;
                        getDate();
                    }
                });
        // 上次更新时间的label
        PullDowntools.setLastUpdateTime(fzt_withdrawal_Record_pulltoRefresh);
        // Starts a refresh as soon as the screen opens.
        fzt_withdrawal_Record_pulltoRefresh.doPullRefreshing(true, 500);
    }

    // 刷新时重建列表，否则追加数据
    private void getDate() {
        // On a rebuild, the list is cleared and refilled with ten entries, both refresh indicators
        // are closed and more data is allowed again, so a pull-down lifts the 100 cap set by
        // Jiazai.
        if (first == 1) {
            list.clear();
            for (int i = 1; i < 11; i++) {
                WithDrawRecord  withDrawRecord = new WithDrawRecord ();
                list.add( withDrawRecord);
            }
            Fzt_WithdrawlRecord_Adapter.notifyDataSetChanged();
            listView.setVerticalScrollBarEnabled(true); // 设置显示滚动条
            fzt_withdrawal_Record_pulltoRefresh.setOverScrollMode(2);
            fzt_withdrawal_Record_pulltoRefresh.onPullDownRefreshComplete();
            fzt_withdrawal_Record_pulltoRefresh.onPullUpRefreshComplete();
            fzt_withdrawal_Record_pulltoRefresh.setHasMoreData(true);
            if (list.size() >= 100) { // 达到100条时不再加载
                fzt_withdrawal_Record_pulltoRefresh.setHasMoreData(false);
                PullDowntools.setLastUpdateTime(fzt_withdrawal_Record_pulltoRefresh);// 上次更新时间的label
            }
            // Later calls append until a pull-down sets first back to 1.
            first = 2;// 表示已做过刷新
        } else {
            for (int i = 1; i < 11; i++) {
                WithDrawRecord  withDrawRecord = new WithDrawRecord ();
                list.add(withDrawRecord);
            }
            // The field mCurIndex is passed in and Jiazai writes the advanced value back to the
            // field.
            Jiazai(Fzt_WithdrawlRecord_Adapter, mCurIndex, list);
        }
    }

    // 加载更多后更新列表和刷新状态
    private void Jiazai(Fzt_WithdrawlRecord_Adapter mAdapter, int mCurIndex, List<WithDrawRecord> LD) {
        boolean hasMore = true;
        if (!mIsStart) {
            // Example: mCurIndex 90 becomes 100, which hits the cap, sets hasMore to false and
            // stops scroll loading. From 40 it becomes 50 and loading continues.
            int newCount = mCurIndex + mLoadDataCount; // 每次增加10条数据
            if (newCount >= 100) {
                newCount = 100;
                hasMore = false;
            }
            // The parameter shadows the field, so this.mCurIndex is needed to store the new count.
            this.mCurIndex = newCount; // 替换当前显示总数
        }
        mAdapter.notifyDataSetChanged();
        fzt_withdrawal_Record_pulltoRefresh.onPullDownRefreshComplete();
        fzt_withdrawal_Record_pulltoRefresh.onPullUpRefreshComplete();
        fzt_withdrawal_Record_pulltoRefresh.setHasMoreData(hasMore); // 设置是否有更多数据
        PullDowntools.setLastUpdateTime(fzt_withdrawal_Record_pulltoRefresh);// 上次更新时间的label
    }


    @Override
    public void onClick(View v) {
        // Every handled tap plays the fade animation first, including the back tap, which then
        // finishes the activity.
        new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_withdrawal_Record_layout_title:
                finish();
                break;
            case R.id.fzt_withdrawal_Record_layout_share:
                MenuePopinow.pop(this,fzt_withdrawal_Record_layout_title,popupwindow2,listener2);
                break;
            case R.id.fzt_withdrawal_Record_tv_delete:
                fzt_withdrawal_Record_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.tv_beginTime:
                TimeUtils.initDatePicker(this,customDatePicker,tv_beginTime);
                break;
            case R.id.tv_endTime:
                TimeUtils.initDatePicker(this,customDatePicker,tv_endTime);
                break;
        }
    }
}

/*
 * Shows a pull-to-refresh list of placeholder string items below a header. Creating the view seeds
 * two items, installs the refresh listener and asks for a pull-down refresh at start. A pull-down
 * rebuilds the list as ten items through getDate. A load-more appends ten items, and Jiazai moves
 * mCurIndex up by ten, capped at 100, to decide whether more data remains. The header text swaps
 * ReportFragment into report_content, and the all-choose row toggles its checkbox before calling
 * the adapter's allChoose.
 */
package Fragments.AreaFragments;

import adapter.Fzt_AuditFragment_Adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import galmezo.activity.ReportDetailActivity;

import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class AuditFragment extends Fragment implements View.OnClickListener{
    private boolean mIsStart = true;//上拉下拉 true下拉 false上拉
    private static final int mLoadDataCount=10;
    /**
     * 1 makes the next getDate rebuild the list from scratch; getDate sets it to 2 afterwards so
     * later loads append instead.
     */
    private int first=1;//第一次进入
    /**
     * Count of items treated as loaded when deciding hasMoreData; it starts at 10 to match the
     * first refresh and never goes above 100.
     */
    private int mCurIndex=0;
    /**
     * Reset to 0 by a pull-down and incremented by each load-more.
     */
    private int page=0;
    private int total=0;
    private View view;
    private View view_header;
    private PullToRefreshListView fzt_businessManage_pulltoRefresh;
    private ListView listView;
    private List<String> list = new ArrayList<>();
    private Fzt_AuditFragment_Adapter fzt_auditFragment_Adapter;

    private TextView fzt_report_tv_audit;
    private LinearLayout fzt_auditFragment_layout_allChoose;
    private CheckedTextView fzt_auditFragment_ct_allChoose;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.audit_fragment, null);
        // The header is inflated separately, so its views must be looked up in view_header rather
        // than in view.
        view_header = inflater.inflate(R.layout.audit_header, null);
        fzt_businessManage_pulltoRefresh = (PullToRefreshListView) view.findViewById(R.id.fzt_auditFragment_pulltoRefresh);
        fzt_report_tv_audit = (TextView) view_header.findViewById(R.id.fzt_audit_tv_myreport);
        fzt_auditFragment_layout_allChoose = (LinearLayout) view.findViewById(R.id.fzt_auditFragment_layout_allChoose);
        fzt_auditFragment_ct_allChoose = (CheckedTextView) view.findViewById(R.id.fzt_auditFragment_ct_allChoose);
        //监听
        fzt_report_tv_audit.setOnClickListener(this);
        fzt_auditFragment_layout_allChoose.setOnClickListener(this);
        //列表
        scollViewss();

        return view;
    }

    private void scollViewss() {
        // Loading more is triggered by scrolling rather than by a pull-up gesture.
        fzt_businessManage_pulltoRefresh.setPullLoadEnabled(false);
        fzt_businessManage_pulltoRefresh.setScrollLoadEnabled(true);
        listView =  fzt_businessManage_pulltoRefresh.getRefreshableView();
        // 10 matches the ten items that the first refresh puts in the list.
        mCurIndex=10;
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(view_header);
        //设置颜色
        listView.setDivider(  new ColorDrawable(ContextCompat.getColor(getActivity(),R.color.themeColor4)));
        //设置间距
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.width_2_8));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);
        // Adds the two placeholders "1" and "2", which the first refresh replaces with ten items.
        for (int i=1;i<3;i++){
            list.add(i+"");
        }
        fzt_auditFragment_Adapter=new Fzt_AuditFragment_Adapter(getActivity(),list);
        listView.setAdapter(fzt_auditFragment_Adapter);
        // Runs after the adapter is set, because a refresh calls getDate, which notifies
        // fzt_auditFragment_Adapter.
        update();

        //点击条目
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnimationUtils animationUtils = new AnimationUtils();
                view.startAnimation(animationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
                startActivity(new Intent(getActivity(), ReportDetailActivity.class));
            }
        });

    }

    private void update() {
        fzt_businessManage_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // Resets all paging state so that getDate takes its rebuild branch.
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsStart = true;
                first=1;
                page=0;
                mCurIndex=10;
                getDate();
            }

            // Load-more keeps first unchanged, so getDate appends and then hands off to Jiazai.
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsStart = false;
                page++;
                getDate();
            }
        });
        PullDowntools.setLastUpdateTime(fzt_businessManage_pulltoRefresh);
        // Starts a pull-down refresh as soon as the list is set up.
        fzt_businessManage_pulltoRefresh.doPullRefreshing(true, 500);
    }

    private void getDate(){

        if (first==1) {
            // Rebuild branch: the list becomes "1" to "10", so its size here is 10 and the
            // 100-item check below is not reached with these counts.
            list.clear();
            for (int i=1;i<11;i++){
                list.add(i+"");
            }
            fzt_auditFragment_Adapter.notifyDataSetChanged();
            listView.setVerticalScrollBarEnabled(true);
            fzt_businessManage_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
            fzt_businessManage_pulltoRefresh.onPullDownRefreshComplete();
            fzt_businessManage_pulltoRefresh.onPullUpRefreshComplete();
            fzt_businessManage_pulltoRefresh.setHasMoreData(true);
            if (list.size()>=100) {
                fzt_businessManage_pulltoRefresh.setHasMoreData(false);
                PullDowntools.setLastUpdateTime(fzt_businessManage_pulltoRefresh);
            }
            first=2;
        }else{
            // Append branch: each load-more adds "1" to "10" again, so two load-mores take the
            // list from 10 to 30 items.
            for (int i=1;i<11;i++){
                list.add(i+"");
            }
            Jiazai(fzt_auditFragment_Adapter, mCurIndex, list);
        }
    }

    /**
     * mCurIndexs is a copy, so += changes only the parameter; the field is written explicitly
     * below.
     */
    private void Jiazai(Fzt_AuditFragment_Adapter adapter, int mCurIndexs, List<String> list) {
        boolean hasMoreData = true;
        // A pull-down leaves hasMoreData true. For a load-more, the values go 10 to 20 and onward,
        // and the ninth load-more gives temp = 100, which caps mCurIndex at 100 and ends loading.
        if (!mIsStart) {
            int temp = mCurIndexs+=10;
            if (temp<100) {
                mCurIndex=temp;
                hasMoreData = true;
            }else{
                mCurIndex=100;
                hasMoreData = false;
            }
        }
        adapter.notifyDataSetChanged();
        // Both completion calls are made, so whichever direction was running is finished.
        fzt_businessManage_pulltoRefresh.onPullDownRefreshComplete();
        fzt_businessManage_pulltoRefresh.onPullUpRefreshComplete();
        fzt_businessManage_pulltoRefresh.setHasMoreData(hasMoreData);
        PullDowntools.setLastUpdateTime(fzt_businessManage_pulltoRefresh);
    }

    //我的报村任务
    private void setDefaultFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ReportFragment reportFragment = new ReportFragment();
        //使用ReportFragment替换report_content的控件
        transaction.replace(R.id.report_content, reportFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Every click plays the bg_alpha animation before the view's own action runs.
        AnimationUtils animationUtils = new AnimationUtils();
        v.startAnimation(animationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
        switch (v.getId()){
            case R.id.fzt_auditFragment_layout_allChoose:
                // The checkbox is flipped first, then the adapter's allChoose is called whatever
                // the new state is.
                if (fzt_auditFragment_ct_allChoose.isChecked()) {
                    fzt_auditFragment_ct_allChoose.setChecked(false);
                }else {
                    fzt_auditFragment_ct_allChoose.setChecked(true);
                }
                fzt_auditFragment_Adapter.allChoose();
                break;
            case R.id.fzt_audit_tv_myreport:
                setDefaultFragment();
                break;
        }
    }
}

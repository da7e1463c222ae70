/*
 * Shows a paged list of review JSON objects under a header of tag labels, loading pages from the
 * server with a signed POST. A pull-down refresh asks for page 1 and replaces the list, while
 * loading more asks for the next page and appends to it. The fields first and page are shared by
 * the refresh listeners and the request callback, so they decide at response time whether data
 * replaces or appends. Nothing is loaded unless the intent carries a non-zero "id". The header
 * button toggles the tag labels between five and ten entries.
 */
package com.example.tanbo.activity;

import MyView.MultipleTextViewGroup;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.PL_Detail_Adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * 评论详情
 */

public class PL_DetailActivity extends BaseActivity {
    private ListView listView;
    private PullToRefreshListView pl_detail_pulltoRefresh;
    private PL_Detail_Adapter adapter;
    /**
     * The value 1 makes the next successful response replace list_1, and a pull-down sets it back
     * to 1; after the first successful load it becomes 2, so later responses append.
     */
    private int first = 1;
    /**
     * This is the 1-based page sent with each request. A load-more raises it first and a network
     * error lowers it again, so a failed page is asked for once more: page 3 fails, page returns
     * to 2, and the next load-more requests 3 again.
     */
    private int page = 1;
    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<JSONObject> list_1 = new ArrayList<>();
    private MultipleTextViewGroup multipleTextViewGroup;
    private RelativeLayout relayout_xiala;
    /**
     * These are the labels shown by the header tag group; it starts with five entries and the
     * header button switches it between five and ten.
     */
    private List<String> list_content = new ArrayList<>();
    /**
     * True while the label list is in its ten-entry, expanded state.
     */
    private Boolean flag = false;
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl__detail);
        // The labels are filled before initView because initView passes this list to the tag group
        // straight away.
        list_content.add("宝贝真实惠！（0）");
        list_content.add("店主服务太周到了！（0）");
        list_content.add("货真价实（0）");
        list_content.add("店主服务太周到了！（0）");
        list_content.add("货真价实（0）");
        initView();
    }

    private void initView() {
        pl_detail_pulltoRefresh = (PullToRefreshListView) findViewById(R.id_2.pl_detail_pulltoRefresh);
        header = LayoutInflater.from(PL_DetailActivity.this).inflate(R.layout.pl_item_header, null);
        multipleTextViewGroup = (MultipleTextViewGroup) header.findViewById(R.id_2.main_rl);
        multipleTextViewGroup.setTextViews(list_content);
        relayout_xiala = (RelativeLayout) header.findViewById(R.id_2.relayout_xiala);
        // Must run after the header views are found, because it adds the header to the list and
        // sets the click listener on relayout_xiala.
        scollViewss();
    }

    //设置适配器 和 分割线
    private void scollViewss() {
        pl_detail_pulltoRefresh.setPullLoadEnabled(false);
        pl_detail_pulltoRefresh.setScrollLoadEnabled(true);
        listView = pl_detail_pulltoRefresh.getRefreshableView();
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.themeColor4)));
        listView.setDividerHeight((int)getResources().getDimension(R.dimen.width_12_8));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);
        adapter = new PL_Detail_Adapter(list_1, this);
        listView.setAdapter(adapter);

        relayout_xiala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing removes the last five labels to return to the first five, then clears
                // and rebuilds the tag views.
                if (flag){
                    list_content.remove(list_content.size() - 1);
                    list_content.remove(list_content.size() - 1);
                    list_content.remove(list_content.size() - 1);
                    list_content.remove(list_content.size() - 1);
                    list_content.remove(list_content.size() - 1);
                    multipleTextViewGroup.removeAllViews();
                    multipleTextViewGroup.setTextViews(list_content);
                    flag = false;
                }else {
                    // Expanding appends the same five labels, making ten in total.
                    list_content.add("宝贝真实惠！（0）");
                    list_content.add("店主服务太周到了！（0）");
                    list_content.add("货真价实（0）");
                    list_content.add("店主服务太周到了！（0）");
                    list_content.add("货真价实（0）");
                    multipleTextViewGroup.setTextViews(list_content);
                    flag = true;
                }
            }
        });


        // A missing extra reads as 0 and is treated as invalid, so no refresh listener is set and
        // the list stays empty.
        if (getIntent().getIntExtra("id",0) == 0){
            MyToast.makeText(PL_DetailActivity.this,"当前数据异常，请稍后重试",Toast.LENGTH_SHORT,2).show();
        }else {
            update();
        }
    }

    //下拉更新和上拉加载
    private void update() {
        // Both gestures call getPl, which reads first and page when the request is built.
        pl_detail_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                first = 1;
                page = 1;
                getPl(PL_DetailActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request, and onError lowers it if the request
                // fails.
                page += 1;
                getPl(PL_DetailActivity.this);
            }
        });

        PullDowntools.setLastUpdateTime(pl_detail_pulltoRefresh);
        // Starts a pull-down refresh on entry, which runs onPullDownToRefresh and loads page 1
        // without a gesture from the user.
        pl_detail_pulltoRefresh.doPullRefreshing(true, 500);
    }

    //加载更多数据
    private void Jiazai(BaseAdapter adapter) {
        // Used after a page has been appended: it ends both refresh states and marks more data as
        // available. The caller sets has-more to false after this call when the page was empty, so
        // that order must be kept.
        adapter.notifyDataSetChanged();
        pl_detail_pulltoRefresh.onPullDownRefreshComplete();
        pl_detail_pulltoRefresh.onPullUpRefreshComplete();
        pl_detail_pulltoRefresh.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(pl_detail_pulltoRefresh);
    }

    //获取评论数据
    private void getPl(final Context context) {
        // A loading indicator is shown for each request and dismissed in every callback path
        // below.
        final IntetnetState state = new IntetnetState();
        state.showGetData(multipleTextViewGroup, this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getGoodsPl;
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject paramsData = new JSONObject();
        try {
            paramsData.put("id", getIntent().getIntExtra("id",0));
            paramsData.put("type","online");
            paramsData.put("page", page);
            paramsData.put("pagesize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", paramsData.toString());
        // The sign is built from the exact data string sent and the same time value sent as
        // "time", so both must stay in step.
        params.put("sign", "" + XUtil.md5(paramsData.toString(), time));
        params.put("appid", MyUrl.appId);
        params.put("time", "" + time);
        params.put("uid", MyApplication.uid);
        XUtil.Post(url, params, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    int status = result.getInt("status");
                    if (status == 0) {
                        // Replace mode: the old rows are dropped, and first becomes 2 at the end
                        // so later pages append.
                        if (first == 1) {
                            list_1.clear();
                            // getJSONArray throws a JSONException when "data" is missing, which
                            // the catch below handles by ending the refresh states.
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list_1.add(result.getJSONArray("data").getJSONObject(i));
                            }

                            adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            pl_detail_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            pl_detail_pulltoRefresh.onPullDownRefreshComplete();
                            pl_detail_pulltoRefresh.onPullUpRefreshComplete();
                            pl_detail_pulltoRefresh.setHasMoreData(true);
                            first = 2;
                        } else {
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list_1.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(adapter);
                            // An empty page turns has-more off after Jiazai has set it on.
                            if (result.getJSONArray("data").length() == 0) {
                                pl_detail_pulltoRefresh.setHasMoreData(false);
                            }
                        }
                    } else {
                        // A non-zero status leaves the list unchanged, ends both refresh states
                        // and shows the server's msg.
                        pl_detail_pulltoRefresh.onPullDownRefreshComplete();
                        pl_detail_pulltoRefresh.onPullUpRefreshComplete();
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                    state.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pl_detail_pulltoRefresh.onPullDownRefreshComplete();
                    pl_detail_pulltoRefresh.onPullUpRefreshComplete();
                    state.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                // Steps the page back so the failed page is requested again; it never goes below
                // 1.
                if (page > 1) {
                    page -= 1;
                }
                pl_detail_pulltoRefresh.onPullDownRefreshComplete();
                pl_detail_pulltoRefresh.onPullUpRefreshComplete();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

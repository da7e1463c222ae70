/*
 * Shows the current user's feedback entries in a pull-to-refresh list, one page at a time.
 * onCreate sets up the list and adapter, then update registers the refresh handlers and starts a
 * pull-down refresh. Both pull directions call getProblem, which posts signed JSON that includes
 * the current page. The first response after a reset replaces the entries and fills the status and
 * type lists once; later responses append entries. The adapter holds the same three list objects,
 * so responses change them in place and then call notifyDataSetChanged.
 */
package com.example.tanbo.activity;

import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.FeedBack_Adapter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class ProblemFeedbackActivity extends AppCompatActivity {


    //刷新
    private PullToRefreshListView fzt_feedBack_pulltoRefresh;
    private ListView listView;
    private View view_header;
    private FeedBack_Adapter feedBack_adapter;
    //变量
    private int first = 1;
    /**
     * One-based page number sent to the server; pull-up increments it, pull-down resets it to 1,
     * and a network error rolls it back.
     */
    private int page = 1;
    /**
     * These lists are passed to the adapter by reference and never reassigned, so changes here
     * show up in the list.
     */
    private List<JSONObject> list = new ArrayList<>();
    private List<JSONArray> list_state = new ArrayList<>();
    //反馈类型
    private List<String> list_problemType=new ArrayList<>();
    private RelativeLayout relativeLayout_feedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_feedback2);
        initView();
        scollViewss();
    }

    private void initView() {
        fzt_feedBack_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_feedBack_pulltoRefresh);
        relativeLayout_feedBack = (RelativeLayout) findViewById(R.id.relativeLayout_feedBack);
    }

    //初始化列表并开始刷新
    private void scollViewss() {
        // Turns off the pull-up gesture and turns on loading when the list is scrolled to its end,
        // which triggers onPullUpToRefresh.
        fzt_feedBack_pulltoRefresh.setPullLoadEnabled(false);
        fzt_feedBack_pulltoRefresh.setScrollLoadEnabled(true);
        listView = fzt_feedBack_pulltoRefresh.getRefreshableView();
        listView = fzt_feedBack_pulltoRefresh.getRefreshableView();
        //设置分割线颜色
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.themeColor4)));
        //为线设置高度
        listView.setDividerHeight((int) this.getResources().getDimension(R.dimen.width_16_8));
        //去掉边界回弹阴影
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);  //去掉上下滑动时候的阴影

        // The adapter starts with empty lists and fills as responses arrive.
        feedBack_adapter = new FeedBack_Adapter(this, list, list_state,list_problemType);
        listView.setAdapter(feedBack_adapter);
        update();
    }


    //刷新
    private void update() {
        fzt_feedBack_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets to the first page and empties the list on screen before the request, so
                // the response replaces the entries.
                first = 1;
                page = 1;
                list.clear();
                feedBack_adapter.notifyDataSetChanged();
                getProblem();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                page++;
                getProblem();
            }

        });
        PullDowntools.setLastUpdateTime(fzt_feedBack_pulltoRefresh);
        // Starts a pull-down refresh from code, so the first page loads without a gesture.
        fzt_feedBack_pulltoRefresh.doPullRefreshing(true, 500);//设置自动加载
    }

    //加载
    private void Jiazai(FeedBack_Adapter productAdpter, List<JSONObject> produt_Details) {
        productAdpter.notifyDataSetChanged();
        fzt_feedBack_pulltoRefresh.onPullDownRefreshComplete();
        fzt_feedBack_pulltoRefresh.onPullUpRefreshComplete();
        fzt_feedBack_pulltoRefresh.setHasMoreData(true);
        //最后更新时间
        PullDowntools.setLastUpdateTime(fzt_feedBack_pulltoRefresh);
    }

    //获取用户的反馈
    private void getProblem() {

        // The same timestamp is used for the time field and for the signature.
        final long time=System.currentTimeMillis();
        String url=MyUrl.url+ MyUrl.getProblem;
        Map<String,Object> map=new HashMap<>();

        JSONObject jsonObject_data=new JSONObject();
        try {
            // Type and keyword are sent empty, so only uid and page narrow the results.
            jsonObject_data.put("type", "");
            jsonObject_data.put("uid", MyApplication.uid);
            jsonObject_data.put("keyword", "");
            jsonObject_data.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("data",jsonObject_data.toString());
        map.put("appid",MyUrl.appId);
        map.put("time",time+"");
        map.put("sign",""+XUtil.md5(jsonObject_data.toString(),time));
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // Example: a pull-down sets first to 1 and page to 1, so page 1 replaces
                        // the entries and first becomes 2; a later pull-up asks for page 2, which
                        // is appended.
                        if (first == 1) {
                            list.clear();
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            feedBack_adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_feedBack_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_feedBack_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_feedBack_pulltoRefresh.onPullUpRefreshComplete();
                            fzt_feedBack_pulltoRefresh.setHasMoreData(true);
                            first = 2;
                            // The show and type arrays are read only while their lists are empty,
                            // that is on the first successful load; later refreshes keep them.
                            if(list_state.size()==0){
                                for(int i=0;i<result.getJSONArray("show").length();i++){
                                    list_state.add(result.getJSONArray("show").getJSONArray(i));
                                }
                            }
                            if(list_problemType.size()==0){
                                for(int i=0;i<result.getJSONArray("type").length();i++){
                                    list_problemType.add(result.getJSONArray("type").getString(i));
                                }
                            }
                        } else {
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(feedBack_adapter, list);
                        }
                    } else {
                        // A non-zero status ends both refreshes and turns off further scroll
                        // loading, then shows the server's msg.
                        fzt_feedBack_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_feedBack_pulltoRefresh.onPullUpRefreshComplete();
                        feedBack_adapter.notifyDataSetChanged();
                        fzt_feedBack_pulltoRefresh.setHasMoreData(false);
                        //最后更新时间
                        PullDowntools.setLastUpdateTime(fzt_feedBack_pulltoRefresh);
                        MyToast.makeText(ProblemFeedbackActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    // A parse failure ends both refreshes but leaves the more-data setting
                    // unchanged.
                    e.printStackTrace();
                    fzt_feedBack_pulltoRefresh.onPullDownRefreshComplete();
                    fzt_feedBack_pulltoRefresh.onPullUpRefreshComplete();
                    MyToast.makeText(ProblemFeedbackActivity.this, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Rolls back the page that failed, so the next pull-up asks for it again; page
                // never drops below 1.
                if (page > 1) {
                    page--;
                }
                fzt_feedBack_pulltoRefresh.onPullDownRefreshComplete();
                fzt_feedBack_pulltoRefresh.onPullUpRefreshComplete();
                MyToast.makeText(ProblemFeedbackActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });

    }
}

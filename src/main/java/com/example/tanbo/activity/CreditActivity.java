/*
 * Shows the user's credit balance and redemption records in a pull-to-refresh list. initView binds
 * the title bar and a header view holding the balance, a dismissible notice and a records link,
 * adds the header to the list, then getMemberReord posts a signed request with the user id. On
 * status 0 the response's "xf" array feeds a new Fzt_Credit_Adapter and its "credit" value fills
 * the balance. The refresh listener set in update only adjusts first and page and closes the
 * refresh indicators; it requests no data.
 */
package com.example.tanbo.activity;

import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_Credit_Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

//我的积分界面//
public class CreditActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout fzt_credit_layout_notice, fzt_credit_relayout_title;
    private LinearLayout fzt_credit_layout_share;
    private PullToRefreshListView fzt_credit_pulltoRefresh;
    private ListView listView;
    private LayoutInflater inflater;
    private TextView fzt_credit_tv_delelte, tv_creditCount, tv_record;
    private View view_head;
    private JSONArray jsonArray_record;
    private Fzt_Credit_Adapter fzt_credit_Adapter;
    /**
     * Pull-down sets first to 1 and page to 0; each pull-up adds one to page.
     */
    private int first = 1;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        initView();

    }

    private void initView() {
        fzt_credit_relayout_title = (RelativeLayout) findViewById(R.id.fzt_credit_relayout_title);
        fzt_credit_layout_share = (LinearLayout) findViewById(R.id.fzt_credit_layout_share);
        fzt_credit_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_credit_pulltoRefresh);

        // The inner ListView receives the header, dividers and adapter.
        listView = fzt_credit_pulltoRefresh.getRefreshableView();
        listView.setDivider(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//滚动到底部时没有阴影//
        listView.setVerticalFadingEdgeEnabled(false);//listview的阴影去掉//


        inflater = LayoutInflater.from(this);
        view_head = inflater.inflate(R.layout.credit_header, null);

        tv_creditCount = (TextView) view_head.findViewById(R.id.tv_creditCount);
        fzt_credit_tv_delelte = (TextView) view_head.findViewById(R.id.fzt_credit_tv_delete);

        fzt_credit_layout_notice = (RelativeLayout) view_head.findViewById(R.id.fzt_credit_layout_notice);
        tv_record = (TextView) view_head.findViewById(R.id.tv_record);

        // The header is added here, before the adapter is set in the request callback; older
        // Android versions require addHeaderView to come before setAdapter.
        listView.addHeaderView(view_head);//设置headerView//

        fzt_credit_relayout_title.setOnClickListener(this);
        fzt_credit_layout_share.setOnClickListener(this);
        fzt_credit_tv_delelte.setOnClickListener(this);
        tv_record.setOnClickListener(this);




        //设置分割线//
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.themeColor4)));
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.width_12_8));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);//listview的阴影去掉//


        //请求数据//
        getMemberReord(this);
    }

    //设置刷新监听并开始刷新//
    private void update() {

        fzt_credit_pulltoRefresh
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        first = 1;
                        page = 0;
                        //刷新完成
                        fzt_credit_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_credit_pulltoRefresh.onPullUpRefreshComplete();
                        // Keeps pull-up loading available after every refresh.
                        fzt_credit_pulltoRefresh.setHasMoreData(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = page + 1;
                        //加载更多
                        fzt_credit_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_credit_pulltoRefresh.onPullUpRefreshComplete();
                        fzt_credit_pulltoRefresh.setHasMoreData(true);
                    }
                });

        PullDowntools.setLastUpdateTime(fzt_credit_pulltoRefresh);
        fzt_credit_pulltoRefresh.doPullRefreshing(true, 500);


    }

    //加载更多//
    private void Jiazai(Fzt_Credit_Adapter infoAdapter,
                        List<JSONObject> infoList) {
        // Redraws rows from the data the adapter already holds, then closes both indicators and
        // stamps the update time.
        infoAdapter.notifyDataSetChanged();
        //加载完成
        fzt_credit_pulltoRefresh.onPullDownRefreshComplete();
        fzt_credit_pulltoRefresh.onPullUpRefreshComplete();
        fzt_credit_pulltoRefresh.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(fzt_credit_pulltoRefresh);

    }

    @Override
    public void onClick(View view) {
        AnimationUtils animationUtils = new AnimationUtils();
        Animation alpha = animationUtils.loadAnimation(this, R.anim.bg_alpha);
        view.startAnimation(alpha);

        if (view.getId() == R.id.fzt_credit_relayout_title) {
            finish();
        } else if (view.getId() == R.id.fzt_credit_tv_delete) {

            fzt_credit_layout_notice.setVisibility(View.GONE);
        } else if (view.getId() == R.id.tv_record) {
            // Opens the redemption-record screen.
            startActivity(new Intent(this,Credit_ConvertActivity.class));
        }

    }

    //请求兑换记录数据//
    private void getMemberReord(final Context context) {
        final IntetnetState intetnetState = new IntetnetState();//等待提示//
        // Unlike the review screen, no view is passed to the loading indicator.
        intetnetState.showGetData(null, this);

        long currentTimeMillis = System.currentTimeMillis();
        String post_url = MyUrl.url + MyUrl.membersShopRecord;
        Map<String, Object> params = new HashMap<>();
        JSONObject jsonObjects = new JSONObject();
        try {
            // Only the user id goes into the signed data; a JSONException leaves the data object
            // empty.
            jsonObjects.put("uid", MyApplication.uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", jsonObjects.toString());
        // Signed the same way as the review request: md5 over the data string and the same
        // timestamp sent as "time".
        params.put("sign", "" + XUtil.md5(jsonObjects.toString(), currentTimeMillis));
        params.put("appid", MyUrl.appId);
        params.put("time", currentTimeMillis + "");
        XUtil.Post(post_url, params, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // A missing "data", "xf" or "credit" key throws, leaving the list empty
                        // and the balance unchanged, though the indicator is still dismissed.
                        jsonArray_record = result.getJSONObject("data").getJSONArray("xf");//兑换记录//
                        tv_creditCount.setText(result.getJSONObject("data").getString("credit"));//积分//
                        // Each success builds a fresh adapter, replacing any earlier one.
                        fzt_credit_Adapter = new Fzt_Credit_Adapter(context, jsonArray_record);
                        listView.setAdapter(fzt_credit_Adapter);
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both the success and the server-error branch.
                intetnetState.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                intetnetState.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

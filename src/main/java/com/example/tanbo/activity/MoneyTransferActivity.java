/*
 * Searches members by the account keyword typed into the edit field and shows the matches in a
 * pull-to-refresh list. A tap on the search icon checks that the field is not empty and that the
 * device is online, then update() starts a programmatic pull-down refresh that leads to
 * serchMember(). serchMember() posts signed parameters and, on success, either replaces or appends
 * to the list, which is the same instance the adapter draws from. The search icon stays
 * unclickable while a request is in flight, and every outcome path turns it back on.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_MoneyTransfer_Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyMember;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * 转账
 */
public class MoneyTransferActivity extends BaseActivity implements View.OnClickListener
{
    private PullToRefreshListView fzt_MoneyTransfer_pulltoRefresh;
    private Fzt_MoneyTransfer_Adapter fzt_MoneyTransfer_Adapter;
    private EmptyLayout fzt_moneyTransfer_empty;
    private RelativeLayout fzt_moneyTransfer_relayout_title;
    private RelativeLayout fzt_moneyTransfer_relayout_notice;          //提示
    private TextView fzt_moneyTransfer_tv_delete;                      //叉
    private EditText fzt_moneyTransfer_tv_memberAccount;    //转账账号
    private ImageView fzt_moneyTransfer_tv_serch;                      //查询

    private ListView listView;
    private LayoutInflater inflater;
    /**
     * Mode flag for the next successful response: 1 means clear and replace the list, any other
     * value means append. A pull-down resets it to 1, and the first successful load sets it to 2.
     */
    private int first = 1;
    /**
     * Incremented on each pull-up and reset to 1 on each pull-down.
     */
    private int page = 1;

    /**
     * Shared with the adapter by reference, so changing it and then calling notifyDataSetChanged
     * updates the rows.
     */
    private List<MyMember> list = new ArrayList<MyMember>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer);
        initView();
    }

    private void initView()
    {
        fzt_moneyTransfer_empty = (EmptyLayout) findViewById(R.id.fzt_moneyTransfer_empty);
        fzt_moneyTransfer_relayout_title = (RelativeLayout) findViewById(R.id.fzt_moneyTransfer_relayout_title);
        fzt_moneyTransfer_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_moneyTransfer_relayout_notice);
        fzt_moneyTransfer_tv_delete = (TextView) findViewById(R.id.fzt_moneyTranfer_tv_delete);
        fzt_moneyTransfer_tv_memberAccount = (EditText) findViewById(R.id.fzt_moneyTransfer_et_remermberAccount);
        fzt_moneyTransfer_tv_serch = (ImageView) findViewById(R.id.fzt_moneyTransfer_imgSerch);

        // The delete text, the search icon and the title bar all route to this activity's onClick,
        // which tells them apart by view id.
        fzt_moneyTransfer_tv_delete.setOnClickListener(this);
        // Tapping the empty/error layout runs the refresh again.
        fzt_moneyTransfer_empty.setOnLayoutClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                update();
            }
        });
        fzt_moneyTransfer_tv_serch.setOnClickListener(this);
        fzt_moneyTransfer_relayout_title.setOnClickListener(this);

        fzt_MoneyTransfer_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_moneyTransfer_pulltoRefresh);
        fzt_MoneyTransfer_pulltoRefresh.setPullLoadEnabled(false);
        fzt_MoneyTransfer_pulltoRefresh.setScrollLoadEnabled(true);

        listView = fzt_MoneyTransfer_pulltoRefresh.getRefreshableView();
        listView.setDivider(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);
        inflater = LayoutInflater.from(this);
        // The adapter keeps this same list instance, so the list must be changed in place and
        // never reassigned.
        fzt_MoneyTransfer_Adapter = new Fzt_MoneyTransfer_Adapter(MoneyTransferActivity.this, list);
        listView.setAdapter(fzt_MoneyTransfer_Adapter);
    }

    private void update()
    {
        // Each call installs a fresh listener. Pull-down resets paging so the next response
        // replaces the list, while pull-up moves to the next page so it appends.
        fzt_MoneyTransfer_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                first = 1;
                page = 1;
                serchMember(MoneyTransferActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = page + 1;
                serchMember(MoneyTransferActivity.this);
            }
        });
        PullDowntools.setLastUpdateTime(fzt_MoneyTransfer_pulltoRefresh);
        // Triggers a pull-down refresh in code. It goes through onPullDownToRefresh, so every
        // search starts from a cleared list.
        fzt_MoneyTransfer_pulltoRefresh.doPullRefreshing(true, 500);
    }

    /**
     * Runs after a page has been appended. It redraws the rows, ends both refresh indicators and
     * marks more data as available, so scrolling can ask for another page. The list parameter is
     * not read.
     */
    private void Jiazai(Fzt_MoneyTransfer_Adapter adapter, List<MyMember> list)
    {
        adapter.notifyDataSetChanged();
        fzt_MoneyTransfer_pulltoRefresh.onPullDownRefreshComplete();
        fzt_MoneyTransfer_pulltoRefresh.onPullUpRefreshComplete();
        fzt_MoneyTransfer_pulltoRefresh.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(fzt_MoneyTransfer_pulltoRefresh);
    }

    @Override
    public void onClick(View v)
    {
        // Every click plays the alpha animation on the tapped view before the id switch.
        AnimationUtils animationUtils = new AnimationUtils();
        v.startAnimation(animationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId())
        {
            case R.id.fzt_moneyTransfer_relayout_title:
                finish();
                break;
            case R.id.fzt_moneyTranfer_tv_delete:
                fzt_moneyTransfer_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_moneyTransfer_imgSerch:
                // Disabled first so that repeated taps cannot stack requests. Each branch below,
                // or the request callbacks, turns it back on.
                fzt_moneyTransfer_tv_serch.setClickable(false);
                if (fzt_moneyTransfer_tv_memberAccount.getText().toString().isEmpty())
                {
                    MyToast.makeText(MoneyTransferActivity.this, "请输入转账账号。", Toast.LENGTH_SHORT, 2).show();
                    fzt_moneyTransfer_tv_serch.setClickable(true);
                }else {
                    if (EmptyLayout.isConnectivity(MoneyTransferActivity.this))
                        update();
                    else {
                        // When offline, no request is made. The empty layout shows error type 1
                        // and the icon is released here.
                        fzt_moneyTransfer_empty.setErrorType(1);
                        fzt_moneyTransfer_tv_serch.setClickable(true);
                    }
                }
                break;
        }
    }

    /**
     * 查询会员
     */
    private void serchMember(final Context context)
    {
        final IntetnetState state = new IntetnetState();
        // The loading state started here is dismissed in every callback path, both success and
        // error.
        state.showGetData(fzt_moneyTransfer_tv_delete,this);

        // Read once so that the signature and the time parameter use the same value.
        long time = System.currentTimeMillis();

        String url = MyUrl.url + MyUrl.serchMember;
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonObject = new JSONObject();
        try {
            // The keyword is the raw text of the account field, sent untrimmed.
            jsonObject.put("keyword",fzt_moneyTransfer_tv_memberAccount.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.makeText(context, "数据格式解析异常，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
            fzt_moneyTransfer_tv_serch.setClickable(true);
        }
        map.put("data", jsonObject.toString());
        // The signature is computed from the exact data string sent above and the same timestamp.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);

        XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_moneyTransfer_empty)
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                super.onSuccess(result);
                try {
                    state.dismiss();
                    // A status of 0 counts as success. Any other status shows the server's msg
                    // text.
                    if (result.getInt("status") == 0)
                    {
                        fzt_moneyTransfer_empty.setErrorType(4);
                        Gson gson = new Gson();
                        // The return value is discarded. If data is not a JSON array, this throws
                        // JSONException and jumps to the catch before the list is touched.
                        result.getJSONArray("data");
                        Type type = new TypeToken<List<MyMember>>() {}.getType();
                        // Example: a first search that returns 10 members clears the list, adds
                        // 10, marks no more data and sets first to 2. A later scroll-load appends
                        // its members through Jiazai, which marks more data available again.
                        if (first==1)
                        {
                            list.clear();
                            list.addAll((Collection<? extends MyMember>) gson.fromJson(result.get("data").toString(),type));
                            fzt_MoneyTransfer_Adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_MoneyTransfer_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_MoneyTransfer_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_MoneyTransfer_pulltoRefresh.onPullUpRefreshComplete();
                            // After the first load, this marks that there is no more data.
                            fzt_MoneyTransfer_pulltoRefresh.setHasMoreData(false);//没有更多数据了
                            PullDowntools.setLastUpdateTime(fzt_MoneyTransfer_pulltoRefresh);
                            first=2;
                        }else
                        {
                            list.addAll((Collection<? extends MyMember>) gson.fromJson(result.get("data").toString(),type));
                            Jiazai(fzt_MoneyTransfer_Adapter, list);
                        }
                        fzt_moneyTransfer_tv_serch.setClickable(true);
                    }else{
                        fzt_MoneyTransfer_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_MoneyTransfer_pulltoRefresh.onPullUpRefreshComplete();
                        // The empty-state error type 3 is shown only when nothing has been loaded.
                        // If earlier pages exist, they stay visible.
                        if (list.size()==0)
                        {
                            PullDowntools.setLastUpdateTime(fzt_MoneyTransfer_pulltoRefresh);
                            fzt_moneyTransfer_empty.setErrorType(3);
                        }
                        fzt_MoneyTransfer_pulltoRefresh.setHasMoreData(false);//数据已经全部加载完毕
                        PullDowntools.setLastUpdateTime(fzt_MoneyTransfer_pulltoRefresh);
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                        fzt_moneyTransfer_tv_serch.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    state.dismiss();
                    fzt_moneyTransfer_tv_serch.setClickable(true);
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
                }
                // Runs after both the try and the catch, so the icon is re-enabled whatever the
                // response was.
                fzt_moneyTransfer_tv_serch.setClickable(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                super.onError(ex, isOnCallback);
                fzt_MoneyTransfer_pulltoRefresh.onPullDownRefreshComplete();
                fzt_MoneyTransfer_pulltoRefresh.onPullUpRefreshComplete();
                state.dismiss();
                fzt_moneyTransfer_tv_serch.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

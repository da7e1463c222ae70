/*
 * Shows a paged, filterable list of money records with totals, fetched from the server over signed
 * POST requests. onCreate picks the starting type key from the intent, then initView builds the
 * list and its header, loads the type options (getMoneyType) and calls update, which registers the
 * refresh callbacks and starts a refresh. Each refresh or scroll-load calls getMoneyDetail, which
 * posts the page number, type key, keyword and date range. Its result replaces or extends the
 * shared list and fills the total labels. The fields key, page and first are shared state: tapping
 * a type grid cell, a popup item or the search button changes key and restarts the load.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyGridView;
import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.CustomDatePicker;
import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import adapter.Fzt_MoneyDetail_Adapter;
import adapter.GridAdapter;

import android.content.Context;
import android.os.Bundle;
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
import android.widget.Toast;

import bean.MoneyDetail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * 资金明细
 *
 */
public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener {
    private EmptyLayout fzt_moneyDetail_empty;//加载动画
    private TextView tv_title, fzt_moneyDetail_tv_delete,
            fzt_moneyetail_tv_money,
            fzt_moneyetail_tv_sum_s,
            fzt_moneyetail_tv_sum_z,
            fzt_moneyetail_tv_serch_s,
            fzt_moneyetail_tv_serch_z,
            fzt_moneyDetail_head_tvKey,
            tv_timeBegin, tv_timeEnd;
    private ImageView fzt_moneyDetail_item_img_serch;
    private ListView listView;
    private PullToRefreshListView fzt_moneyDetail_pulltoRefresh;
    private LayoutInflater inflater;
    private View view_head, view_head2;
    //    标题栏切换按钮
    private LinearLayout fzt_moneyDetail_layout_share;
    private RelativeLayout fzt_moneyDetail_layout_title, fzt_moneyDetail_relayout_notice;
    private MyTopMnuePopupwindow popupwindow2;
    private MyTopMnuePopupwindow.Listener listener2;
    private GridAdapter adapter;
    private EditText fzt_moneyetail_et_serch;

    /**
     * popwin
     */
    private MyPopupwindow popupwindow;
    private MyPopupwindow.Listener listener;

    private MyGridView myGridView;
    private RelativeLayout fzt_moneyetail_tixina;

    private Fzt_MoneyDetail_Adapter fzt_MoneyDetail_Adapter;
    /**
     * first == 1 means the next successful detail response replaces the list; it becomes 2 after
     * that, so later pages are appended. page starts at 1 but a pull-down sets it to 0 before the
     * request is sent.
     */
    private int first = 1, page = 1;
    /**
     * This same list instance is handed to Fzt_MoneyDetail_Adapter, so it is only cleared or
     * appended in place and followed by notifyDataSetChanged; reassigning it would detach the
     * adapter.
     */
    private List<MoneyDetail> list = new ArrayList<>();
    /**
     * list_moneyType (display labels) and list_key (type keys) are filled in one pass over the
     * same response, so index i in each refers to the same type; click handlers rely on this
     * pairing.
     */
    private List<String> list_moneyType = new ArrayList<>();
    private List<String> list_key = new ArrayList<>();//筛选参数

    /**
     * Default type key sent as money_type; the intent extras may replace it.
     */
    private String key = "company_tc";

    /*****
     * 时间选择器
     */
    private CustomDatePicker customDatePicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        // getExtras() can be null when the activity is started without extras, hence the outer
        // check before reading "type".
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("type") != null)
                key = getIntent().getExtras().getString("type");
        }
        initView();
    }

    private void initView() {
        fzt_moneyDetail_empty = (EmptyLayout) findViewById(R.id.fzt_moneyDetail_empty);
        tv_title = (TextView) findViewById(R.id.tv_title);
        fzt_moneyDetail_layout_share = (LinearLayout) findViewById(R.id.fzt_moneyDetail_layout_share);
        fzt_moneyDetail_layout_title = (RelativeLayout) findViewById(R.id.fzt_moneyDetail_layout_title);
        fzt_moneyDetail_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_moneyDetail_layout_notice);
        fzt_moneyDetail_tv_delete = (TextView) findViewById(R.id.fzt_moneyDetail_tv_delete);

        fzt_moneyDetail_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_moneyDetail_pulltoRefresh);
        // Loading more happens by scrolling to the bottom rather than by pulling up, which arrives
        // at onPullUpToRefresh.
        fzt_moneyDetail_pulltoRefresh.setPullLoadEnabled(false);
        fzt_moneyDetail_pulltoRefresh.setScrollLoadEnabled(true);
        listView = fzt_moneyDetail_pulltoRefresh.getRefreshableView();
        listView.setDivider(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);
        inflater = LayoutInflater.from(this);
        view_head2 = inflater.inflate(R.layout.fzt_moneydetail_header2, null);//listview head布局
        view_head = inflater.inflate(R.layout.fzt_moneydetail_header, null);

        // Only view_head2 is attached; the grid, the total labels, the search box and the date
        // labels are all looked up inside it.
        listView.addHeaderView(view_head2);

        myGridView = (MyGridView) view_head2.findViewById(R.id.fzt_moneydetail_header2_gridView);

        fzt_moneyetail_tv_sum_s = (TextView) view_head2.findViewById(R.id.fzt_moneyetail_tv_sum_s);
        fzt_moneyetail_tv_sum_z = (TextView) view_head2.findViewById(R.id.fzt_moneyetail_tv_sum_z);
        fzt_moneyetail_tv_serch_s = (TextView) view_head2.findViewById(R.id.fzt_moneyetail_tv_serch_s);
        fzt_moneyetail_tv_serch_z = (TextView) view_head2.findViewById(R.id.fzt_moneyetail_tv_serch_z);
        fzt_moneyetail_tv_money = (TextView) view_head2.findViewById(R.id.fzt_moneyetail_tv_money);
        fzt_moneyetail_et_serch = (EditText) view_head2.findViewById(R.id.fzt_moneyetail_et_serch);

        fzt_moneyetail_tixina = (RelativeLayout) view_head2.findViewById(R.id.fzt_moneyetail_tixina);
        fzt_moneyDetail_head_tvKey = (TextView) view_head2.findViewById(R.id.fzt_moneyDetail_head_tvKey);
        tv_timeBegin = (TextView) view_head2.findViewById(R.id.tv_timeBegin);
        tv_timeEnd = (TextView) view_head2.findViewById(R.id.tv_timeEnd);
        fzt_moneyetail_tixina.setOnClickListener(this);
        fzt_moneyDetail_item_img_serch = (ImageView) view_head2.findViewById(R.id.fzt_moneydetail_item_img_serch);

        // The adapter reads the shared list directly, so the list must be fully set up before this
        // point.
        fzt_MoneyDetail_Adapter = new Fzt_MoneyDetail_Adapter(this, list);
        listView.setAdapter(fzt_MoneyDetail_Adapter);
        // Tapping the empty/error layout restarts loading through update.
        fzt_moneyDetail_empty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update("");
            }
        });
        fzt_moneyDetail_item_img_serch.setOnClickListener(this);
        fzt_moneyDetail_tv_delete.setOnClickListener(this);
        fzt_moneyDetail_layout_share.setOnClickListener(this);
        fzt_moneyDetail_layout_title.setOnClickListener(this);
        tv_timeBegin.setOnClickListener(this);
        tv_timeEnd.setOnClickListener(this);
        // Read after the "type" extra from onCreate, so when both are present "type_key" wins.
        if (getIntent().getStringExtra("type_key") != null) {
            key = getIntent().getStringExtra("type_key");
        }

        // getMoneyType is asynchronous, so update below can send its first detail request before
        // list_key is filled; getMoneyDetail then leaves out money_type unless key is "pay_money".
        getMoneyType(this);

        update(key);
    }

    /**
     * Each call replaces the refresh listener and starts a new refresh. The key argument is not
     * read here; the request takes the key field, the header label and the search text when it is
     * sent.
     */
    private void update(String key) {
        fzt_moneyDetail_pulltoRefresh.setOnRefreshListener
                (new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                        // A pull-down restarts from the top: first = 1 makes the response replace
                        // the list, and page 0 is sent. The list is emptied right away, so the old
                        // rows disappear while the request is running.
                        first = 1;
                        page = 0;
                        list.clear();
                        fzt_MoneyDetail_Adapter.notifyDataSetChanged();

                        // Offline: show error type 1 and end both refresh states, so the indicator
                        // does not stay spinning.
                        if (EmptyLayout.isConnectivity(MoneyDetailActivity.this)) {
                            getMoneyDetail(MoneyDetailActivity.this,
                                    fzt_moneyDetail_head_tvKey.getText().toString(),
                                    fzt_moneyetail_et_serch.getText().toString());
                        } else {
                            fzt_moneyDetail_empty.setErrorType(1);
                            fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();

                        }

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The page is incremented before the request; onError in getMoneyDetail
                        // decrements it again, so a failed load asks for the same page next time.
                        page++;

                        if (EmptyLayout.isConnectivity(MoneyDetailActivity.this)) {
                            getMoneyDetail(MoneyDetailActivity.this,
                                    fzt_moneyDetail_head_tvKey.getText().toString(),
                                    fzt_moneyetail_et_serch.getText().toString());
                        } else {
                            fzt_moneyDetail_empty.setErrorType(1);
                            fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();

                        }


                    }
                });
        // Refreshes the last-update label, then triggers a refresh so the list reloads through the
        // listener just set.
        PullDowntools.setLastUpdateTime(fzt_moneyDetail_pulltoRefresh);
        fzt_moneyDetail_pulltoRefresh.doPullRefreshing(true, 500);
    }

    /**
     * Finishes an append load: redraws the appended list, ends both refresh states and re-enables
     * further loading. The list parameter is not used; the adapter already holds the shared list.
     */
    private void Jiazai(Fzt_MoneyDetail_Adapter fzt_moneyDetail_adapter, List<MoneyDetail> list) {
        fzt_moneyDetail_adapter.notifyDataSetChanged();
        fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
        fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();
        // Re-enabled here because an earlier empty page may have turned it off.
        fzt_moneyDetail_pulltoRefresh.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(fzt_moneyDetail_pulltoRefresh);

    }

    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils;
        Animation animation;
        animationUtils = new AnimationUtils();
        animation = animationUtils.
                loadAnimation(MoneyDetailActivity.this, R.anim.bg_alpha);
        // Every clicked view plays the bg_alpha animation before its own action runs.
        v.startAnimation(animation);
        switch (v.getId()) {
            case R.id.fzt_moneyDetail_layout_title:
                finish();
                break;
            case R.id.fzt_moneyDetail_layout_share:
                // popupwindow2 and listener2 are passed as they currently are; nothing in this
                // class assigns them.
                MenuePopinow.pop(MoneyDetailActivity.this,
                        fzt_moneyDetail_layout_title,
                        popupwindow2, listener2);

                break;
            case R.id.fzt_moneyDetail_tv_delete:
                fzt_moneyDetail_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_moneyetail_tixina:

                // Reloads the type options, which rebuilds the grid adapter and its click handler.
                getMoneyType(this);

                break;
            case R.id.tv_timeBegin://开始时间

                // Opens the date picker and writes the chosen date into the begin label; the end
                // label works the same way below.
                TimeUtils.initDatePicker(MoneyDetailActivity.this, customDatePicker, tv_timeBegin);
                break;
            case R.id.tv_timeEnd://结束时间

                TimeUtils.initDatePicker(MoneyDetailActivity.this, customDatePicker, tv_timeEnd);

                break;
            case R.id.fzt_moneydetail_item_img_serch://搜索按钮

                // Both labels are turned into timestamps with the pattern yyyy-MM-dd. If either
                // label does not parse (for example, it still holds its initial text), the
                // exception path below searches without the date-order check.
                try {
                    long begin = Long.parseLong(TimeUtils.getTimestamp(tv_timeBegin.getText().toString(), "yyyy-MM-dd"));
                    long end = Long.parseLong(TimeUtils.getTimestamp(tv_timeEnd.getText().toString(), "yyyy-MM-dd"));
                    // Example: begin 2 March against end 1 March gives begin > end, so a toast is
                    // shown and no request is made.
                    if (begin > end) {
                        MyToast.makeText(MoneyDetailActivity.this, "开始时间应该小于结束时间。", Toast.LENGTH_SHORT, 2).show();

                    } else {
                        // A search text containing a space is refused with a toast; otherwise the
                        // list reloads with the current key.
                        if (fzt_moneyetail_et_serch.getText().toString().contains(" "))
                            MyToast.makeText(MoneyDetailActivity.this, "搜索内容不应含有空格，请检查后重新输入。", Toast.LENGTH_SHORT, 2).show();
                        else
                            update(key);
                    }
                } catch (Exception e) {
                    // Same space check and reload as the normal path, used when the dates could
                    // not be compared.
                    if (fzt_moneyetail_et_serch.getText().toString().contains(" "))
                        MyToast.makeText(MoneyDetailActivity.this, "搜索内容不应含有空格，请检查后重新输入。", Toast.LENGTH_SHORT, 2).show();
                    else
                        update(key);
                }

                break;
            default:
                break;

        }
    }

    /**
     * 弹出列表选择框
     */
    private void initListItem(List<String> list, String s) {
        // The listener is rebuilt first because the MyPopupwindow constructor below receives it.
        setPopupWindowListener();
        popupwindow = null;
        popupwindow = new MyPopupwindow(
                MoneyDetailActivity.this, list,
                s, listener,
                fzt_moneyDetail_layout_title,
                2);
        // Dims the window to 0.3 while the popup is open; the dismiss callback restores 1.
        backgroundAlpha(0.3f);
    }

    private void setPopupWindowListener() {
        listener = null;
        listener = new MyPopupwindow.Listener() {

            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onItemClickListener(int which) {
                // The which index reads both parallel lists; an index outside their range ends up
                // here, and nothing changes after the failing line.
                try {
                    fzt_moneyDetail_head_tvKey.setText(list_moneyType.get(which));
                    fzt_MoneyDetail_Adapter.setTypeContent(list_moneyType.get(which));
                    tv_title.setText(list_moneyType.get(which));
                    // Updates key before reloading, because getMoneyDetail reads the key field and
                    // not the argument passed to update.
                    key = list_key.get(which);
                    update(key);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }


    /**
     * 设置屏幕透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes only the alpha of the window attributes and writes them back; it takes effect
        // once setAttributes is called.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /********************
     * 获取资金类型
     *****************/
    private void getMoneyType(Context context) {

        // The loading indicator is shown before the request and dismissed in both onSuccess and
        // onError.
        final IntetnetState state = new IntetnetState();
        state.showGetData(fzt_moneyDetail_tv_delete, MoneyDetailActivity.this);

        Map<String, Object> map;
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.moneyType;
        map = new HashMap<>();
        // The type request has no data payload, so the signature is computed over an empty string
        // and the same time value sent as "time".
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                try {
                    // Only status 0 is treated as success; any other status shows the server's
                    // "msg" as a toast.
                    if (result.getInt("status") == 0) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        if (jsonObject != null) {
                            // Both lists are cleared together, so a reload never leaves them with
                            // different lengths.
                            list_moneyType.clear();
                            list_key.clear();
                            // Each key of the "data" object becomes a type key, and its string
                            // value becomes the label at the same index.
                            Iterator<?> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                try {
                                    list_moneyType.add(jsonObject.getString(key));
                                    list_key.add(key);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {

                                // The grid shares list_moneyType, so its cells are the labels in
                                // key-iteration order.
                                adapter = new GridAdapter(MoneyDetailActivity.this, list_moneyType);
                                myGridView.setAdapter(adapter);
                                // A grid tap makes that type current: it sets the header label,
                                // the adapter's type text and the title, stores its key, then
                                // reloads the list.
                                myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        AnimationUtils animationUtils;
                                        Animation animation;
                                        animationUtils = new AnimationUtils();
                                        animation = animationUtils.
                                                loadAnimation(MoneyDetailActivity.this, R.anim.bg_alpha);
                                        view.startAnimation(animation);
                                        fzt_moneyDetail_head_tvKey.setText(list_moneyType.get(position));
                                        fzt_MoneyDetail_Adapter.setTypeContent(list_moneyType.get(position));
                                        tv_title.setText(list_moneyType.get(position));
                                        key = list_key.get(position);
                                        update(key);
                                    }
                                });

                            } catch (Exception e) {
                                // If building the grid fails, the adapter reference is dropped and
                                // the lists keep the parsed types.
                                adapter = null;
                            }

                        } else {
                            MyToast.makeText(context, "数据异常，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
                        }

                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }

                // Runs after every success path, including JSON errors, so the indicator always
                // closes.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });

    }

    /**************************
     * 资金明细
     *******************************/
    private void getMoneyDetail(Context context, String money_type, String keyword) {

        // Each detail request shows its own indicator, which is dismissed when that request ends.
        final IntetnetState state = new IntetnetState();
        state.showGetData(fzt_moneyDetail_tv_delete, MoneyDetailActivity.this);

        Map<String, Object> map;
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.moneyDetail;
        JSONObject jsonObject = new JSONObject();
        map = new HashMap<>();
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        // page is sent as an int, while the other fields are strings.
        map.put("page", page);

        try {
            // "pay_money" is always sent as money_type; any other key is sent only once the type
            // list has loaded and the key is non-empty.
            if (key.equals("pay_money")) {
                jsonObject.put("money_type", key);
            } else {
                if (list_key.size() > 0 && !key.equals(""))
                    jsonObject.put("money_type", key);
            }

            // keyword is added only when the money_type argument (the header label text) is
            // non-empty.
            if (!money_type.isEmpty())
                jsonObject.put("keyword", keyword);
            // The date range is sent only when the end label does not contain the marker text
            // checked here; in that case both labels are sent as written.
            if (!tv_timeEnd.getText().toString().contains("时间")) {
                jsonObject.put("start_time", tv_timeBegin.getText().toString());
                jsonObject.put("end_time", tv_timeEnd.getText().toString());
            }
        } catch (Exception e) {

        }

        // The filters go as one JSON string under "data", and the same string is signed below with
        // the request time.
        map.put("data", jsonObject.toString());

        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                try {
                    // Missing "data" or "list" throws a JSONException and ends up in the toast
                    // below; an empty array goes to the no-more-data branch.
                    if (result.getJSONObject("data").getJSONArray("list") != null &&
                            result.getJSONObject("data").getJSONArray("list").length() > 0) {

                        Gson gson = new Gson();
                        Type type = new TypeToken<List<MoneyDetail>>() {
                        }.getType();
                        // The first response after a pull-down replaces the rows. Later pages are
                        // added through Jiazai.
                        if (first == 1) {
                            list.clear();
                            list.addAll((List<MoneyDetail>) gson.fromJson(result.getJSONObject("data").getJSONArray("list").toString(), type));
                            fzt_MoneyDetail_Adapter.notifyDataSetChanged();

                            listView.setVerticalScrollBarEnabled(true);
                            fzt_moneyDetail_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();
                            fzt_moneyDetail_pulltoRefresh.setHasMoreData(true);
                            // From now on, responses append until the next pull-down sets first
                            // back to 1.
                            first = 2;
                        } else {
                            // Rows from a scroll-load page are appended after the existing ones,
                            // without removing duplicates.
                            list.addAll((List<MoneyDetail>) gson.fromJson(result.getJSONObject("data").getJSONArray("list").toString(), type));
                            Jiazai(fzt_MoneyDetail_Adapter, list);
                        }
                    } else {
                        // With no rows at all, the scrollbar and over-scroll settings are applied
                        // as they would be for the first page.
                        if (list.size() == 0) {
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_moneyDetail_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        }
                        fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();
                        // An empty page marks the end of the data, so further pull-ups stop. A
                        // page that returns rows turns this back on.
                        fzt_moneyDetail_pulltoRefresh.setHasMoreData(false);
                        PullDowntools.setLastUpdateTime(fzt_moneyDetail_pulltoRefresh);
                    }

                    // Amounts use integer division by 1000, so a value of 12345 is shown as "12"
                    // and anything below 1000 as "0". This runs for both empty and non-empty
                    // pages.
                    fzt_moneyetail_tv_money.setText("" + result.getJSONObject("data").getInt("money") / 1000);
                    fzt_moneyetail_tv_sum_s.setText("" + result.getJSONObject("data").
                            getJSONObject("sum").getInt("s") / 1000);
                    fzt_moneyetail_tv_sum_z.setText("" + result.getJSONObject("data").
                            getJSONObject("sum").getInt("z") / 1000);
                    fzt_moneyetail_tv_serch_s.setText("" + result.getJSONObject("data").
                            getJSONObject("search_sum").getInt("s") / 1000);
                    fzt_moneyetail_tv_serch_z.setText("" + result.getJSONObject("data").
                            getJSONObject("search_sum").getInt("z") / 1000);

                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Dismissed after the totals, including when parsing fails.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

                // Undoes the increment made by a failed scroll-load; page 0 from a pull-down is
                // left as it is.
                if (page > 0)
                    page--;
                fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
                fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });

    }
}

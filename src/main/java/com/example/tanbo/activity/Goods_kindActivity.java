/*
 * Lists goods for one category in a pull-to-refresh grid, with keyword search, sales or price
 * sorting, and a one- or two-column layout. onCreate picks the filter from the intent: either a
 * numeric category id or a class_id string. scollViewss then attaches the adapter to the shared
 * list, sends the first request, installs the refresh listener and starts a refresh. Every fetch
 * goes through getMerchantsInfor, which reads keyWord, orderby, page and the filter fields. Its
 * callback replaces the list when first is 1 and appends otherwise; pull-down resets page and
 * first, pull-up advances page, and a failed append steps page back.
 */
package com.example.tanbo.activity;

import PelvaNia.PullToRefreshBase;
import PelvaNia.PullToRefreshGridView;

import MyView.HeaderGridView;
import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Goods_kindAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Button_type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类商品
 */
public class Goods_kindActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshGridView fzt_goodsKind_pulltoRefresh;
    private int[] fzt_goodsKind_tvID = {R.id.fzt_goodsKind_tvAll, R.id.fzt_goodsKind_tvSales, R.id.fzt_goodsKind_tvPrice, R.id.fzt_goodsKind_tvScreening};//上面切换视图
    private TextView[] fzt_goodsKind_tvViews;//上面切换View
    private Goods_kindAdapter fzt_MyOder_Adapter;
    private EditText fzt_goodsKind_etKey;//搜索视图
    private ImageView fzt_goodsKind_imgSerch;//搜索按钮视图
    private ImageView fzt_goods_kind_imgChange;//切换两行或一行视图
    private String keyWord;//搜索关键字
    private ImageView img_back;

    /**
     * first at 1 means the next successful response replaces the list; after that it becomes 2 and
     * later responses append. page is the page number sent: 0 for the very first request and 1
     * after a pull-down.
     */
    private int first = 1, page = 0;
    /**
     * Shared by the adapter and the item click handler, so grid positions index this list
     * directly.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Index into fzt_goodsKind_tvViews of the highlighted tab, where 0 is "all".
     */
    private int clickPosition = 0;//区分点击哪个上面切换视图
    /**
     * Column count, toggled between 2 and 1.
     */
    private int lineOrTwo = 2;//一行或两行显示
    /**
     * id stays -1 and class_id stays null unless onCreate assigns one of them. getMerchantsInfor
     * uses class_id when it is set and id otherwise.
     */
    private int id = -1;
    private String class_id = null;
    private String orderby = null;
    private Button_type button_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_kind);
        // A serialized Button_type extra takes precedence over the plain extras.
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().getSerializable("button_type") != null) {
            button_type = (Button_type) this.getIntent().getExtras().getSerializable("button_type");
            // An id containing "INSTR" is sent as the where clause verbatim. Any other id is
            // parsed as an integer, so it must be numeric or parseInt throws
            // NumberFormatException.
            if (!button_type.getButton_id().contains("INSTR")) {
                id = Integer.parseInt(button_type.getButton_id());
            } else {
                class_id = button_type.getButton_id();
            }
        } else {
            // Without a Button_type, a "class_id" string extra is preferred; failing that, the int
            // "id" extra is used, defaulting to 0.
            if (this.getIntent().getStringExtra("class_id") == null) {
                id = this.getIntent().getIntExtra("id", 0);
            } else {
                class_id = this.getIntent().getStringExtra("class_id");
            }
        }
        // Views must exist before scollViewss attaches the adapter and starts requests.
        initView();
        scollViewss();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        fzt_goodsKind_etKey = (EditText) findViewById(R.id.fzt_goodsKind_etKey);
        fzt_goodsKind_imgSerch = (ImageView) findViewById(R.id.fzt_goodsKind_imgSerch);
        fzt_goods_kind_imgChange = (ImageView) findViewById(R.id.fzt_goods_kind_imgChange);
        fzt_goodsKind_pulltoRefresh = (PullToRefreshGridView) findViewById(R.id.fzt_goodsKind_pulltoRefresh);
        fzt_goodsKind_tvViews = new TextView[fzt_goodsKind_tvID.length];
        for (int i = 0; i < fzt_goodsKind_tvID.length; i++) {
            fzt_goodsKind_tvViews[i] = (TextView) findViewById(fzt_goodsKind_tvID[i]);
            fzt_goodsKind_tvViews[i].setOnClickListener(this);
        }
        fzt_goods_kind_imgChange.setOnClickListener(this);
        fzt_goodsKind_imgSerch.setOnClickListener(this);
        img_back.setOnClickListener(this);

    }

    /**
     * 打开配置GridView
     */

    private void scollViewss() {
        fzt_MyOder_Adapter = new Goods_kindAdapter(this, list);
        fzt_goodsKind_pulltoRefresh.setAdapter(fzt_MyOder_Adapter);
        // At this point page is 0 and first is 1, so this response fills the empty list.
        getMerchantsInfor(this);//刚进来请求
        update();
        fzt_goodsKind_pulltoRefresh.autoRefresh();
        fzt_goodsKind_pulltoRefresh.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped item's "id" opens GoodsKind_DetailActivity; an item without an
                    // "id" is only logged.
                    startActivity(new Intent(Goods_kindActivity.this, GoodsKind_DetailActivity.class).putExtra("id", list.get(position).getInt("id")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新或刷新
     */

    private void update() {
        fzt_goodsKind_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Shows the refresh time as an abbreviated date and time under the pull header.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting page and first to 1 makes the reply replace the whole list instead of
                // appending to it.
                page = 1;
                first = 1;
                getMerchantsInfor(Goods_kindActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Example: after a pull-down page is 1, so the first pull-up requests page 2. Its
                // rows are appended because first is already 2.
                page++;
                getMerchantsInfor(Goods_kindActivity.this);
            }
        });
    }


    /**
     * Helper for the append path: it refreshes the grid from the list and stops the refresh
     * indicator.
     */
    private void Jiazai(BaseAdapter adapterViews) {
        adapterViews.notifyDataSetChanged();
        fzt_goodsKind_pulltoRefresh.onRefreshComplete();
    }


    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils = new AnimationUtils();
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.bg_alpha);
        v.startAnimation(alphaAnimation);

        switch (v.getId()) {
            case R.id.img_back://返回键
                finish();
                break;
            case R.id.fzt_goods_kind_imgChange://切换视图按钮
                // The grid and the adapter get the same column count, so the item layout matches
                // the grid layout.
                if (lineOrTwo == 1) lineOrTwo = 2;
                else lineOrTwo = 1;
                fzt_goodsKind_pulltoRefresh.getGridView().setNumColumns(lineOrTwo);
                fzt_MyOder_Adapter.setLineOrTows(lineOrTwo);
                break;
            case R.id.fzt_goodsKind_imgSerch://更新搜索关键字
                // The keyword is read only when search is tapped. The refresh then resends it
                // together with the current sort and filter.
                keyWord = fzt_goodsKind_etKey.getText().toString();
                fzt_goodsKind_pulltoRefresh.autoRefresh();
                break;
            case R.id.fzt_goodsKind_tvAll://点击全部
                // "All" acts only when it is not already highlighted; it drops any sort and
                // reloads.
                if (clickPosition != 0) {
                    change(0);
                    orderby = null;
                    fzt_goodsKind_pulltoRefresh.autoRefresh();
                }

                break;
            case R.id.fzt_goodsKind_tvSales://点击销量
                if (clickPosition != 1) {
                    change(1);
                }
                // The sort dialog opens on every tap, even when this tab is already highlighted,
                // so the direction can be changed again.
                showDeleteAlert(this, "销量排序", "销量升序", "销量降序");

                break;
            case R.id.fzt_goodsKind_tvPrice://点击价格
                if (clickPosition != 2) {
                    change(2);
                }
                showDeleteAlert(this, "价格排序", "价格升序", "价格降序");

                break;
            case R.id.fzt_goodsKind_tvScreening://点击筛选
                if (clickPosition != 3) {
                    // Screening only moves the highlight; no request is sent.
                    change(3);
                }
                break;
        }
    }

    /**
     * Callers only pass a position different from clickPosition. With the same index, the second
     * setTextColor would leave that tab in the lighter color.
     */
    private void change(int position) {
        fzt_goodsKind_tvViews[position].setTextColor(ContextCompat.getColor(Goods_kindActivity.this, R.color.font_hei));
        fzt_goodsKind_tvViews[clickPosition].setTextColor(ContextCompat.getColor(Goods_kindActivity.this, R.color.font_hei_9));
        clickPosition = position;

    }

    /**
     * @param context 获取商品排列
     */
    private void getMerchantsInfor(final Context context) {
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getMeFragmentData;// 请求地址
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "online");
            jsonObject.put("keyword", keyWord);
            // With id 12 the clause is "class=12"; a class_id is sent as it stands.
            if (class_id == null) jsonObject.put("where", "class=" + id);
            else jsonObject.put("where", class_id);
            jsonObject.put("page", page);
            // Ten items per page.
            jsonObject.put("pagesize", 10);
            jsonObject.put("info", "0");
            // orderby is null until a sort is picked in the dialog, and the "all" tab resets it to
            // null; while it is null no ordering is sent.
            if (orderby != null) jsonObject.put("orderby", orderby);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        // The sign is built from the exact string sent as "data" plus the time also sent as
        // "time". Both therefore come from the same jsonObject and the same time value.
        map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        // The uid goes in as the field's own value rather than being converted to a string like
        // time.
        map.put("uid", MyApplication.uid);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // This replace branch serves the first load and every pull-down.
                        if (first == 1) {
                            list.clear();
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            fzt_MyOder_Adapter.notifyDataSetChanged();
                            fzt_goodsKind_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_goodsKind_pulltoRefresh.onRefreshComplete();
                            // Later responses append until a pull-down sets first back to 1.
                            first = 2;
                        } else {
                            // Inserting at count + i keeps the server's order. For example, with
                            // 10 items loaded and 10 returned, the new ones land at positions 10
                            // to 19.
                            int count = list.size();
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(count + i, result.getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(fzt_MyOder_Adapter);
                        }
                    } else {
                        // A non-zero status leaves the list as it is, stops the indicator and
                        // shows the server's "msg".
                        fzt_goodsKind_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        fzt_goodsKind_pulltoRefresh.onRefreshComplete();
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                fzt_goodsKind_pulltoRefresh.onRefreshComplete();
                // Undoes the pull-up increment, so the next pull-up asks for the same page again:
                // a failed page 3 returns page to 2. During a replace load (first is 1), page is
                // left alone.
                if (first != 1) page--;
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Shows the sort dialog. The title text alone decides the field: titles containing "价格" sort
     * on money, and others sort on sell.
     */
    private void showDeleteAlert(final Context context, final String title, String ase, String des) {
        final Dialog dlg = new AlertDialog.Builder(context).create();
        // show() comes before setContentView, so the window content set next replaces the dialog's
        // own layout.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.choose_sort_dialog);
        TextView tv_delete = (TextView) window.findViewById(R.id.tv_delete);
        TextView tv_ase = (TextView) window.findViewById(R.id.tv_ase);
        TextView tv_des = (TextView) window.findViewById(R.id.tv_des);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText(title);
        // 为排序按钮添加事件

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                Animation alphaAnimation = AnimationUtils.loadAnimation(Goods_kindActivity.this, R.anim.bg_alpha);
                v.startAnimation(alphaAnimation);
                switch (v.getId()) {
                    // Cancel closes the dialog and keeps the current ordering.
                    case R.id.tv_delete://暂时取消
                        dlg.dismiss();
                        break;
                    case R.id.tv_ase://升序
                        // For example, ascending price gives "`money`ASC", and the refresh that
                        // follows reloads the grid with it.
                        if (title.contains("价格")) orderby = "`money`ASC";
                        else orderby = "`sell`ASC";
                        fzt_goodsKind_pulltoRefresh.autoRefresh();
                        dlg.dismiss();
                        break;
                    case R.id.tv_des://降序
                        if (title.contains("价格")) orderby = "`money`desc";
                        else orderby = "`sell`desc";
                        fzt_goodsKind_pulltoRefresh.autoRefresh();
                        dlg.dismiss();
                        break;
                }

            }
        };
        // All three buttons share one listener that switches on the view id.
        tv_ase.setOnClickListener(onClickListener);
        tv_des.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
    }
}

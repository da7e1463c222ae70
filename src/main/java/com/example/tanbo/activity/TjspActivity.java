/*
 * Shows a pull-to-refresh grid of goods loaded 20 at a time through GetTypeInterface.getType,
 * filtered by type and sorted by orderby. A pull-down sets page to 1 and first to 1, so the next
 * successful response replaces the list; a pull-up increments page, and the response is appended.
 * The tab clicks and the sort dialog rewrite orderby and then call autoRefresh to reload. The
 * layout button switches the grid between one and two columns. The activity's list is shared with
 * Goods_kindAdapter, so each change to it is followed by notifyDataSetChanged.
 */
package com.example.tanbo.activity;

import PelvaNia.PullToRefreshBase;
import PelvaNia.PullToRefreshGridView;

import MyView.HeaderGridView;
import MyView.MyToast;

import Utils.GetTypeInterface;
import Utils.MyCallBack;

import adapter.Goods_kindAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Button_type;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TjspActivity extends AppCompatActivity implements View.OnClickListener {

    private PullToRefreshGridView fzt_goodsKind_pulltoRefresh;
    private ImageView fzt_goodsKind_imgSerch;
    private ImageView fzt_goods_kind_imgChange;
    /**
     * Indexed the same way as fzt_goodsKind_tvID: 0 is all, 1 sales, 2 price and 3 screening.
     * clickPosition points into this array.
     */
    private TextView[] fzt_goodsKind_tvViews;
    private EditText fzt_goodsKind_etKey;
    private ImageView img_back;
    private Goods_kindAdapter fzt_MyOder_Adapter;
    private int[] fzt_goodsKind_tvID = new int[]{R.id_2.fzt_goodsKind_tvAll, R.id_2.fzt_goodsKind_tvSales, R.id_2.fzt_goodsKind_tvPrice, R.id_2.fzt_goodsKind_tvScreening};
    /**
     * A value of 1 means the next successful response replaces the list. After that replacement it
     * is set to 2, and later pages are appended.
     */
    private int first = 1;
    private Button_type button_type;
    private String keyWord;
    /**
     * This is the page number sent to getType. It is set to 1 on pull-down, raised on pull-up, and
     * lowered again if a load-more request fails.
     */
    private int page = 0;
    private List<JSONObject> list = new ArrayList<>();
    private int clickPosition = 0;
    /**
     * Holds the column count of the grid, either 1 or 2. It is also passed to the adapter so the
     * adapter can pick its item layout.
     */
    private int lineOrTwo = 2;
    /**
     * Passed unchanged as the last argument of getType. It is replaced by the tab and dialog
     * handlers before each reload.
     */
    private String orderby = "`sort` ASC";
    /**
     * A default filter that is kept unless the intent carries a Button_type with a non-null value.
     */
    private String type = "mark='tbtj'";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tjsp);
        // Both the extras and the serialized object are checked before the cast, so starting the
        // activity without this extra keeps the default filter.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("button_type")!=null){
            button_type = (Button_type) getIntent().getExtras().getSerializable("button_type");
            if (button_type.getButton_type()!=null)
                type  =  button_type.getButton_type();
        }
        // initView must run first, because scollViewss uses the grid field that initView looks up.
        initView();
        scollViewss();
    }

    private void initView() {
        img_back= (ImageView) findViewById(R.id_2.img_back);

        fzt_goodsKind_etKey = (EditText) findViewById(R.id_2.fzt_goodsKind_etKey);

        //搜索图标
        fzt_goodsKind_imgSerch = (ImageView) findViewById(R.id_2.fzt_goodsKind_imgSerch);
        fzt_goods_kind_imgChange = (ImageView) findViewById(R.id_2.fzt_goods_kind_imgChange);
        fzt_goodsKind_pulltoRefresh = (PullToRefreshGridView) findViewById(R.id_2.fzt_goodsKind_pulltoRefresh);

        fzt_goodsKind_tvViews = new TextView[fzt_goodsKind_tvID.length];
        for (int i = 0; i < fzt_goodsKind_tvID.length; i++) {
            fzt_goodsKind_tvViews[i] = (TextView) findViewById(fzt_goodsKind_tvID[i]);
            fzt_goodsKind_tvViews[i].setOnClickListener(this);
        }

        fzt_goods_kind_imgChange.setOnClickListener(this);
        fzt_goodsKind_imgSerch.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    private void scollViewss() {
        // The adapter is given the activity's list. getData fills that list and then notifies this
        // adapter.
        fzt_MyOder_Adapter = new Goods_kindAdapter(this, list);
        fzt_goodsKind_pulltoRefresh.setAdapter(fzt_MyOder_Adapter);
        // The refresh listener is registered before autoRefresh, so the first load has handlers
        // for both pull directions.
        update();
        fzt_goodsKind_pulltoRefresh.autoRefresh();
        fzt_goodsKind_pulltoRefresh.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position is used directly as an index into list. If the item has no
                    // integer "id", the JSONException is only logged and nothing opens.
                    startActivity(new Intent(TjspActivity.this, GoodsKind_DetailActivity.class).putExtra("id", list.get(position).getInt("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void update() {
        fzt_goodsKind_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting both values makes the success path clear the list and load from the
                // first page again.
                page=1;
                first=1;
                getData(TjspActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // For example, page 1 becomes 2. If the request fails, onError moves it back to 1
                // so the next pull-up asks for page 2 again.
                page++;
                getData(TjspActivity.this);
            }
        });
    }

    /**
     * Used on the append path: it redraws the grid with the new items and stops the refresh
     * indicator.
     */
    private void Jiazai(BaseAdapter simpleAdapter) {
        simpleAdapter.notifyDataSetChanged();
        fzt_goodsKind_pulltoRefresh.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        // Every click plays the bg_alpha fade on the clicked view before the switch acts on it.
        AnimationUtils util=new AnimationUtils();
        v.startAnimation(util.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id_2.img_back:
                finish();
                break;
            case R.id_2.fzt_goods_kind_imgChange:
                // Flips between the two layouts, for example from 2 to 1. The grid and the adapter
                // are both updated so the column count and the item layout stay in step.
                if (lineOrTwo == 1) {
                    lineOrTwo = 2;
                } else {
                    lineOrTwo = 1;
                }
                fzt_goodsKind_pulltoRefresh.getGridView().setNumColumns(lineOrTwo);
                fzt_MyOder_Adapter.setLineOrTows(lineOrTwo);
                break;
            case R.id_2.fzt_goodsKind_imgSerch:
                keyWord = fzt_goodsKind_etKey.getText().toString();
                fzt_goodsKind_pulltoRefresh.autoRefresh();
                break;
            case R.id_2.fzt_goodsKind_tvAll:
                // A reload happens only when the tab actually changes. Tapping "all" while it is
                // already selected does nothing.
                if (clickPosition != 0) {
                    change(0);
                    orderby = "`sort` ASC";
                    fzt_goodsKind_pulltoRefresh.autoRefresh();
                }
                break;
            case R.id_2.fzt_goodsKind_tvSales:
                // The highlight moves only if the tab changes, but the dialog opens on every tap,
                // so the sort direction can be chosen again.
                if (clickPosition != 1)
                    change(1);
                showDeleteAlert(this,"销量排序","销量升序","销量降序");
                break;
            case R.id_2.fzt_goodsKind_tvPrice:
                if (clickPosition != 2)
                    change(2);
                showDeleteAlert(this,"价格排序","价格升序","价格降序");
                break;
            case R.id_2.fzt_goodsKind_tvScreening:
                if (clickPosition != 3)
                    change(3);
                break;
        }
    }

    /**
     * Callers only pass a position different from clickPosition. With an equal position, the
     * second setTextColor would dim the tab that had just been highlighted.
     */
    private void change(int position) {
        fzt_goodsKind_tvViews[position].setTextColor(ContextCompat.getColor(this, R.color.font_hei));
        fzt_goodsKind_tvViews[clickPosition].setTextColor(ContextCompat.getColor(this, R.color.font_hei_9));
        clickPosition = position;
    }



    private void getData(final  Context context) {
        GetTypeInterface.getType(type, page, 20, new MyCallBack<JSONObject>(){
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                //获取数据
                try {
                    // A status of 0 means success. Any other status ends the refresh and shows the
                    // server's "msg" text.
                    if (result.getInt("status") == 0) {
                        if (first == 1) {
                            list.clear();
                            // The items are read from the "data" array inside the first object of
                            // the top-level "data" array.
                            for (int i = 0; i < result.getJSONArray("data").getJSONObject(0).getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(0).getJSONArray("data").getJSONObject(i));
                            }
                            fzt_MyOder_Adapter.notifyDataSetChanged();
                            fzt_goodsKind_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_goodsKind_pulltoRefresh.onRefreshComplete();
                            first = 2;
                        } else {
                            //计算出开始点，为已经加载完的数据长度
                            int count = list.size();
                            for (int i = 0; i < result.getJSONArray("data").getJSONObject(0).getJSONArray("data").length(); i++) {
                                list.add(count + i, result.getJSONArray("data").getJSONObject(0).getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(fzt_MyOder_Adapter);
                        }

                    } else {
                        fzt_goodsKind_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        fzt_goodsKind_pulltoRefresh.onRefreshComplete();
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    fzt_goodsKind_pulltoRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Only a failed load-more lowers page. A failed first-page load leaves first at 1,
                // so the next pull-down still replaces the list.
                if (first != 1) {
                    page--;
                }
                fzt_goodsKind_pulltoRefresh.onRefreshComplete();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        },orderby);
    }


    /**
     * Opens a dialog with ascending, descending and close actions. The custom layout is set on the
     * dialog's window after show(), and the title text decides which column is used for sorting.
     */
    private void showDeleteAlert(Context context, final String title, String ase, String des) {
        final Dialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.choose_sort_dialog);
        TextView tv_delete = (TextView) window.findViewById(R.id_2.tv_delete);
        TextView tv_ase = (TextView) window.findViewById(R.id_2.tv_ase);
        TextView tv_des = (TextView) window.findViewById(R.id_2.tv_des);
        TextView tv_title = (TextView) window.findViewById(R.id_2.tv_title);
        tv_title.setText(title);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils util=new AnimationUtils();
                v.startAnimation(util.loadAnimation(TjspActivity.this, R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id_2.tv_delete:
                        dlg.dismiss();
                        break;
                    case R.id_2.tv_ase:
                        // Any title that contains 价格 sorts by money. Every other title, including
                        // the sales one, sorts by sell.
                        if (title.contains("价格")){
                            orderby = "`money`ASC";
                        }else {
                            orderby = "`sell`ASC";
                        }
                        // The new order is set first and a reload is started, then the dialog is
                        // dismissed.
                        fzt_goodsKind_pulltoRefresh.autoRefresh();
                        dlg.dismiss();
                        break;
                    case R.id_2.tv_des:
                        if (title.contains("价格")){
                            orderby = "`money`desc";
                        }else {
                            orderby = "`sell`desc";
                        }
                        fzt_goodsKind_pulltoRefresh.autoRefresh();
                        dlg.dismiss();
                        break;
                }
            }
        };
        tv_ase.setOnClickListener(onClickListener);
        tv_des.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
    }
}

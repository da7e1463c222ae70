/*
 * Shows a merchant's goods in a two-column pull-to-refresh grid, under a header with account
 * figures and three category tabs, and pages through them with a signed POST request. A tab tap
 * goes through click(), which sets type and re-registers the refresh listener through update().
 * Pulling down or up calls getMerchantsInfor with the current type and page. Responses land in
 * list2, which the adapter shares: while first2 is 1 the next successful page replaces the list,
 * after that pages are appended, and page2 is stepped back when a later page fails. Responses for
 * a type that is no longer selected are dropped.
 */
package merchants.activity;

import PelvaNia.PullToRefreshBase;
import PelvaNia.PullToRefreshGridView;

import MyView.EmptyLayout;
import MyView.HeaderGridView;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import adapter.Fzt_Commodity_Manage_Online_Adapter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.Peroson_orderActivity;
import com.example.tanbo.fzt.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Commodity_ManagementActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout fzt_commodityManage_relayout_title;//標題
    private RelativeLayout fzt_commodityManage_relayout_notice;//提醒
    private TextView fzt_commodityManage_tv_delete;//刪除
    private LinearLayout fzt_commodityManage_layout_share;//分享
    /**
     * Filled from tvId in initView. Index i matches types[i] and the argument that click(i)
     * receives.
     */
    private TextView[] tvViews;//三個
    /**
     * Order matters: online, offline, specialty, the same order as types, so click(index) picks
     * the matching request type.
     */
    private int[] tvId = new int[]{
            R.id.fzt_commodityManager_online_tv_goods,
            R.id.fzt_commodityManager_offline_tv_goods,
            R.id.fzt_commodityManager_tc_tv_goods,
    };

    //=======下面是頭部
    private LinearLayout me_header;

    private TextView tv_yue, tv_intengral, tv_award, tv_level;
    private TextView fzt_me_btn_recharge, fzt_me_tv_userName;
    private ImageView fzt_homeFragment_me_imgPic;
    private GridView gridView;
    private EmptyLayout emptyLayout;
    private PullToRefreshGridView fzt_commodityManage_pulltoRefresh;
    /**
     * first2 is 1 until a fresh page succeeds and then becomes 2, which switches onSuccess from
     * replacing to appending. page2 is the page last requested and goes back to 1 on pull-down.
     */
    private int first2 = 1, page2 = 1;
    private View view_head;
    /**
     * Shared with the adapter created in scollViewss. Every change to it is followed by
     * notifyDataSetChanged, either directly or through Jiazai.
     */
    private List<JSONObject> list2 = new ArrayList<>();
    private Fzt_Commodity_Manage_Online_Adapter2 fzt_Commodity_Manage_online_Adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity__management);
        initView();
    }

    private MyTopMnuePopupwindow popupwindow;
    private MyTopMnuePopupwindow.Listener listener;

    /**
     * Header widgets are looked up in view_head, not in the activity, because the inflated header
     * only joins the screen when scollViewss adds it to the grid.
     */
    private void initView() {
        emptyLayout = (EmptyLayout) findViewById(R.id.fzt_commodityManage_empty);
        fzt_commodityManage_relayout_title = (RelativeLayout) findViewById(R.id.fzt_commodityManage_relayout_title);
        fzt_commodityManage_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_commodityManage_relayout_notice);
        fzt_commodityManage_tv_delete = (TextView) findViewById(R.id.fzt_commodityManage_tv_delete);
        fzt_commodityManage_layout_share = (LinearLayout) findViewById(R.id.fzt_commodityManage_layout_share);
        view_head = LayoutInflater.from(this).inflate(R.layout.fzt_commodity_manage_header, null);
        me_header = (LinearLayout) view_head.findViewById(R.id.me_header);

        tv_award = (TextView) me_header.findViewById(R.id.tv_award);
        tv_intengral = (TextView) me_header.findViewById(R.id.tv_intengral);
        tv_yue = (TextView) me_header.findViewById(R.id.tv_yue);
        tv_level = (TextView) me_header.findViewById(R.id.tv_level);
        fzt_me_btn_recharge = (TextView) me_header.findViewById(R.id.fzt_me_tv_recharge);
        fzt_me_tv_userName = (TextView) me_header.findViewById(R.id.fzt_me_tv_userName);
        fzt_homeFragment_me_imgPic = (ImageView) me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);
        tv_level = (TextView) view_head.findViewById(R.id.tv_level);
        fzt_commodityManage_pulltoRefresh = (PullToRefreshGridView) findViewById(R.id.fzt_commodityManage_pulltoRefresh);

        fzt_commodityManage_relayout_title.setOnClickListener(this);
        fzt_commodityManage_layout_share.setOnClickListener(this);
        fzt_commodityManage_tv_delete.setOnClickListener(this);
        fzt_me_btn_recharge.setOnClickListener(this);

        // One TextView per tvId entry, each routed to onClick.
        tvViews = new TextView[tvId.length];
        for (int i = 0; i < tvViews.length; i++) {
            tvViews[i] = (TextView) view_head.findViewById(tvId[i]);
            tvViews[i].setOnClickListener(this);
        }

        // Tab labels are filled only when the counts are loaded (merchants_online is not -1);
        // otherwise the layout text stays.
        if (MyApplication.merchants_online != -1) {
            tvViews[0].setText("线上（" + MyApplication.merchants_online + "）");
            tvViews[1].setText("线下（" + MyApplication.merchants_offline + "）");
            tvViews[2].setText("特产（" + MyApplication.spe + "）");
        }
        // The same loaded-counts check gates the avatar, the name and the three figures. The name
        // is set only when getMyData() returns non-null.
        if (MyApplication.merchants_online != -1) {
            XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic + MyApplication.head, true);
            if (MyApplication.getMyData() != null){
                fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
            }
            // Each figure is a label prefix plus a MyApplication count, passed with that prefix
            // and the font_hei_9 color to TimeUtils.matcherSearchText.
            tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "线上：" + MyApplication.merchants_online, "线上："));
            tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "线下：" + MyApplication.merchants_offline, "线下："));
            tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "预约：" + MyApplication.merchants_appointment, "预约："));
        }
        scollViewss();
    }

    /**
     * Adds the header, sets two columns, binds the adapter to list2, registers the refresh
     * listener, starts the first refresh and wires item taps.
     */
    private void scollViewss() {
        fzt_commodityManage_pulltoRefresh.getGridView().addHeaderView(view_head);
        ((GridView) fzt_commodityManage_pulltoRefresh.getGridView()).setNumColumns(2);
        fzt_Commodity_Manage_online_Adapter = new Fzt_Commodity_Manage_Online_Adapter2(this, list2);
        fzt_commodityManage_pulltoRefresh.setAdapter(fzt_Commodity_Manage_online_Adapter);

        // The refresh listener is registered either way; without a network the error layout is
        // shown too, and tapping it refreshes again.
        if (EmptyLayout.isConnectivity(this)) {
            update();
        } else {
            update();
            emptyLayout.setErrorType(1);
            MyToast.makeText(Commodity_ManagementActivity.this, "没有可用网络，请检查网络设置。", Toast.LENGTH_SHORT, 2).show();
        }
        // Called after update() has registered the listener, so any refresh it starts reaches
        // getMerchantsInfor.
        fzt_commodityManage_pulltoRefresh.autoRefresh();
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fzt_commodityManage_pulltoRefresh.autoRefresh();
                update();
            }
        });
        fzt_commodityManage_pulltoRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first two positions belong to the header row
                if (position > 1) {
                    AnimationUtils animationUtils = new AnimationUtils();
                    view.startAnimation(AnimationUtils.loadAnimation(Commodity_ManagementActivity.this, R.anim.bg_alpha));
                    try {
                        // Grid position 2 maps to list2.get(0), and position 5 to list2.get(3). A
                        // missing or non-integer id makes getInt throw, so the exception is
                        // printed and no screen opens.
                        startActivity(new Intent(Commodity_ManagementActivity.this, GoodsKind_DetailActivity.class)
                                .putExtra("json", list2.get(position - 2).toString())
                                .putExtra("id", list2.get(position - 2).getInt("id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Replaces the grid's refresh listener. Both callbacks read the type field when they fire, not
     * when they are registered.
     */
    private void update() {
        fzt_commodityManage_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<HeaderGridView> refreshView) {
                String date = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(date);
                // Resetting first2 makes the coming response replace list2 instead of appending to
                // it, and page2 restarts at 1.
                first2 = 1;
                page2 = 1;
                getMerchantsInfor(Commodity_ManagementActivity.this, type, page2);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<HeaderGridView> refreshView) {
                // Advances before the request. If that page fails while first2 is 2, onSuccess or
                // onError step it back, so the next pull-up asks for the same page. Example: page2
                // goes from 1 to 2 and page 2 is requested; on error page2 returns to 1.
                page2++;
                getMerchantsInfor(Commodity_ManagementActivity.this, type, page2);
            }
        });
    }

    /**
     * 加载。。。
     */
    private void Jiazai(BaseAdapter adapter) {
        adapter.notifyDataSetChanged();
        fzt_commodityManage_pulltoRefresh.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        // Every click, whichever view it is on, first plays the bg_alpha fade on the tapped view.
        AnimationUtils animationUtils = new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_commodityManage_relayout_title:
                finish();
                break;
            case R.id.fzt_commodityManage_layout_share:
                // Opens the menu popup anchored to the title bar, passing the popupwindow and
                // listener fields as they stand.
                MenuePopinow.pop(this, fzt_commodityManage_relayout_title, popupwindow, listener);
                break;
            case R.id.fzt_commodityManage_tv_delete:
                fzt_commodityManage_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_commodityManager_online_tv_goods:
                click(0);
                break;
            case R.id.fzt_commodityManager_offline_tv_goods:
                click(1);
                break;
            case R.id.fzt_commodityManager_tc_tv_goods:
                click(2);
                break;
            case R.id.fzt_me_tv_recharge:
                startActivity(new Intent(new Intent(this, Peroson_orderActivity.class)));
                break;
        }
    }

    /**
     * Builds the form fields. data holds the JSON with type. sign comes from XUtil.md5 over that
     * same string and the same timestamp that is sent as time. appid, uid and page are added
     * beside them. The type parameter shadows the field, so requestType keeps the value this
     * request was made with.
     */
    private void getMerchantsInfor(final Context context, String type, int page) {
        long time = System.currentTimeMillis();
        final String requestType = type;
        String url = MyUrl.url + MyUrl.GoodsManage;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        map.put("uid", MyApplication.uid);
        map.put("page", page);
        // MyCallBack is given emptyLayout, and each callback calls super first.
        XUtil.Post(url, map, new MyCallBack<JSONObject>(emptyLayout) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                if (!requestType.equals(Commodity_ManagementActivity.this.type)) {
                    // A tab switched while page 1 was loading could not start its own refresh,
                    // so its load starts here; an older type's later page is just dropped.
                    if (page == 1) getMerchantsInfor(context, Commodity_ManagementActivity.this.type, 1);
                    return;
                }
                try {
                    // Status 0 means items arrived. Any other status is shown to the user as the
                    // server's msg text.
                    if (result.getInt("status") == 0) {
                        emptyLayout.setErrorType(4);
                        Gson gson = new Gson();
                        java.lang.reflect.Type types2 = new TypeToken<List<JSONObject>>() {
                        }.getType();
                        // first2 == 1 marks a fresh load (first use or pull-down). The list is
                        // rebuilt, then first2 becomes 2 so later pages append.
                        if (first2 == 1) {
                            list2.clear();
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list2.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            fzt_Commodity_Manage_online_Adapter.notifyDataSetChanged();
                            fzt_commodityManage_pulltoRefresh.setVerticalScrollBarEnabled(true);
                            fzt_commodityManage_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_commodityManage_pulltoRefresh.onRefreshComplete();
                            first2 = 2;
                        } else {
                            // Inserting at count + i puts each item at the end in server order,
                            // the same as a plain add.
                            int count = list2.size();
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list2.add(count + i, result.getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(fzt_Commodity_Manage_online_Adapter);
                        }
                    } else {
                        fzt_commodityManage_pulltoRefresh.onRefreshComplete();
                        // A failed later page undoes the pull-up increment: with first2 at 2 and
                        // page2 at 3, page2 drops to 2. The page2 > 1 check keeps it from going
                        // below 1.
                        if (first2 == 2 && page2 > 1) {
                            page2--;
                        }
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                        if (list2.size() == 0) {

                        }
                    }
                } catch (JSONException error) {
                    error.printStackTrace();
                    fzt_commodityManage_pulltoRefresh.onRefreshComplete();
                }
            }

            /**
             * 错误时调用
             * @param ex
             * @param isOnCallback
             */
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Unlike a non-zero status, a transport error switches emptyLayout to error type
                // 1. Its click handler, set in scollViewss, refreshes again.
                emptyLayout.setErrorType(1);
                fzt_commodityManage_pulltoRefresh.onRefreshComplete();
                if (first2 == 2 && page2 > 1) {
                    page2--;
                }
            }
        });
    }

    /**
     * lastPosition starts at 0 to match the initial type online, so a first tap on the online tab
     * only shows the already-selected toast.
     */
    private int lastPosition = 0;
    private String type = "online";
    private String[] types = new String[]{"online", "line", "spe"};

    /**
     * Switches tab: empties the grid at once, changes type, swaps the highlight colors between the
     * new and the previous tab, then re-registers the refresh listener.
     */
    private void click(int position) {
        if (position != lastPosition) {
            // type is assigned only after this call, so a response still tagged with the old type
            // is caught by the requestType check in onSuccess.
            fzt_commodityManage_pulltoRefresh.autoRefresh();
            list2.clear();
            fzt_Commodity_Manage_online_Adapter.notifyDataSetChanged();
            type = types[position];
            tvViews[position].setBackgroundColor(ContextCompat.getColor(this, R.color.themeColor));
            tvViews[position].setTextColor(ContextCompat.getColor(this, R.color.white));
            // The old tab is reset after the new one is highlighted, using lastPosition before it
            // is updated below.
            tvViews[lastPosition].setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            tvViews[lastPosition].setTextColor(ContextCompat.getColor(this, R.color.themeColor2));
            update();
            lastPosition = position;
        } else {
            MyToast.makeText(Commodity_ManagementActivity.this, "已是当前类型。", Toast.LENGTH_SHORT, 2).show();
        }
    }
}

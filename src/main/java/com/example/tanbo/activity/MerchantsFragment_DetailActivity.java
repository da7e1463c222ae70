/*
 * Shows one merchant's detail screen. On creation it posts a signed request for the shop keyed by
 * the "id" intent extra, then fills the header views (title, banner, discount, distance, tag
 * flags, phone) and loads a DetailFragment. A row of five tabs swaps fragments into content_tab
 * through setDefaultFragment, while chooseTab restyles the tabs and lastClickPosition remembers
 * the current one. onScroll moves the tab bar between relayout1 and relayout2 once the scroll
 * passes searchLayoutTop, which onWindowFocusChanged measures. Every click except the title bar is
 * refused with a toast until jsonObject_detail has arrived, because the click handlers read from
 * it.
 */
package com.example.tanbo.activity;

import Fragments.GoodsDetail_Fragment.DetailFragment;
import Fragments.GoodsDetail_Fragment.EvaluationFragment;
import Fragments.MerchantsDetailFrament.GoodsFragment;
import Fragments.MerchantsDetailFrament.OffLineGoodsFragment;
import Fragments.MerchantsDetailFrament.SaoyiSaoFragment;

import MyView.MyPopupwindow;
import MyView.MyScrollView;
import MyView.MyToast;
import MyView.Register_Dialog;

import Utils.Call_phone;
import Utils.GetAgreement;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import baidu.location.MapActivity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for all tabs and buttons, and as the scroll listener that pins
 * the tab bar.
 */
public class MerchantsFragment_DetailActivity extends BaseActivity implements View.OnClickListener, MyScrollView.OnScrollListener {
    private TextView fzt_reportDetail_tv_mechantsName, fzt_merchantsFragment_detail_tv_count, tv_discount, tv_discount2, tv_distance, tv_title, tv_online, tv_call, tv_flag_1, tv_flag_2, tv_flag_3;
    private ImageView fzt_reportDetail_img_imgPic, tv_live;
    private LinearLayout layout_parent, btm;
    /**
     * The relayouts, tvViews and imgViews arrays are filled in index order from the three ID
     * arrays below. Index 0 is the detail tab, 1 products, 2 map, 3 scan code and 4 reviews, as
     * onClick's cases use them.
     */
    private LinearLayout fzt_report_detail_layout_tab, fzt_report_detail_relayouts[];
    private TextView fzt_report_detail_tvViews[];
    private RelativeLayout relayout_youhui, fzt_merchantsFragment_detail_relayout_gouwuche, fzt_businessManage_relayout_title, relayout_location, relayout1, relayout2;
    private ImageView fzt_report_detail_imgViews[];
    private MyScrollView myScrollView;
    private int fzt_report_detail_relayoutsId[] = {R.id.fzt_report_detail_relayout_information, R.id.fzt_report_detail_relayout_contact,
            R.id.fzt_report_detail_relayout_bank, R.id.fzt_report_detail_relayout_merchants, R.id.fzt_report_detail_relayout_merchants_pj};
    /**
     * Must keep the same length and order as fzt_report_detail_relayoutsId, because initView
     * indexes all three arrays with one loop counter.
     */
    private int fzt_report_detail_imgViewsID[] = {R.id.fzt_report_detail_img_infomation, R.id.fzt_report_detail_img_contact, R.id.fzt_report_detail_img_bank, R.id.fzt_report_detail_img_merchants, R.id.fzt_report_detail_img_merchants_pj};
    private int fzt_report_detail_tvViewsID[] = {R.id.fzt_report_detail_tv_infomation, R.id.fzt_report_detail_tv_contact, R.id.fzt_report_detail_tv_bank, R.id.fzt_report_detail_tv_merchants, R.id.fzt_report_detail_tv_merchants_pj};
    /*****布局详情第一个布局所用的图片******************/
    private int imgPre[] = new int[]{R.mipmap.user_data, R.mipmap.commodity, R.mipmap.nearby_cdr0, R.mipmap.scan_erweima0, R.mipmap.comment0};//未选中时显示的图片
    /**
     * imgPre and imgClik are indexed by the same tab positions, so they must stay the same length
     * and order as the ID arrays or chooseTab reads past their ends.
     */
    private int imgClik[] = new int[]{R.mipmap.user_data0000, R.mipmap.commodity0, R.mipmap.nearby_cdr, R.mipmap.scan_erweima, R.mipmap.comment};//被点击后显示的图片

    private Register_Dialog register_dialog;
    /**
     * Index of the tab styled as selected. It starts at 0 to match the DetailFragment that the
     * details callback loads first, and only chooseTab changes it.
     */
    private int lastClickPosition = 0;//默认第一个tab.
    private MyPopupwindow popupwindow, popupwindow2;
    private MyPopupwindow.Listener listener;
    private Register_Dialog.Onclick register_onclick;
    private MyPopupwindow.Listener2 listener2;
    private DisplayMetrics dm;
    /**
     * Position matters: the source popup's listener maps position 0 to the online GoodsFragment
     * and any other position to OffLineGoodsFragment.
     */
    private List<String> list_onOroff = new ArrayList<>();
    /**
     * Flattened cart goods, rebuilt by onlineOrder and passed to the cart popup.
     */
    private List<JSONObject> list_order = new ArrayList<>();
    /**
     * Scroll offset at which the tab bar is pinned. Until onWindowFocusChanged sets it, it stays
     * 0, so onScroll treats any scrollY >= 0 as past the bar.
     */
    private int searchLayoutTop;//关键部分（根据onWindowFocusChanged实现）
    /**
     * count and money are cart totals written by onlineOrder and handed to the cart popup as
     * strings. They stay 0 and 0.0 until that request succeeds.
     */
    public int count = 0;
    public Double money = 0.0;
    /**
     * Stays empty until the details response sets it from "tel", and tv_call does nothing while it
     * is empty.
     */
    private String phone = "";
    /**
     * The "data" object of the details response, null until it succeeds. onClick tests it to
     * refuse actions that read from it.
     */
    private JSONObject jsonObject_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dm is kept for GetAgreement.post2 on the discount row.
        setContentView(R.layout.activity_merchants_fragment__detail);
        //先初始化第一个布局的控件和点击事件
        dm = getResources().getDisplayMetrics();
        // initView must run before the request starts, since the response callback writes into the
        // views found there.
        initView();
        getMerchantsInfor(this);
    }


    /**
     * 初始化第一个布局的控件和点击事件
     */
    private void initView() {
        relayout_location = findViewById(R.id.relayout_location);
        tv_live = findViewById(R.id.tv_live);
        tv_online = findViewById(R.id.tv_online);
        tv_call = findViewById(R.id.tv_call);
        btm = findViewById(R.id.btm);
        tv_title = findViewById(R.id.tv_title);
        tv_flag_1 = findViewById(R.id.tv_flag_1);
        tv_flag_2 = findViewById(R.id.tv_flag_2);
        tv_flag_3 = findViewById(R.id.tv_flag_3);
        fzt_reportDetail_tv_mechantsName = findViewById(R.id.fzt_reportDetail_tv_mechantsName);
        fzt_reportDetail_img_imgPic = findViewById(R.id.fzt_reportDetail_img_imgPic);
        tv_discount = findViewById(R.id.tv_discount);
        tv_discount2 = findViewById(R.id.tv_discount2);
        tv_distance = findViewById(R.id.tv_distance);
        layout_parent = findViewById(R.id.layout_parent);
        relayout_youhui = findViewById(R.id.relayout_youhui);
        fzt_report_detail_layout_tab = findViewById(R.id.fzt_report_detail_layout_tab);
        myScrollView = findViewById(R.id.myScrollView);
        relayout1 = findViewById(R.id.relayout1);//tab栏原本所在的relayout
        relayout2 = findViewById(R.id.relayout2);//出现在顶部的relayout
        fzt_businessManage_relayout_title = findViewById(R.id.fzt_businessManage_relayout_title);
        fzt_merchantsFragment_detail_relayout_gouwuche = findViewById(R.id.fzt_merchantsFragment_detail_relayout_gouwuche);

        // Sized from the ID arrays; the loop below indexes all three with the length of
        // fzt_report_detail_relayoutsId.
        fzt_report_detail_relayouts = new LinearLayout[fzt_report_detail_relayoutsId.length];
        fzt_report_detail_tvViews = new TextView[fzt_report_detail_tvViewsID.length];
        fzt_report_detail_imgViews = new ImageView[fzt_report_detail_imgViewsID.length];
        //给详情第一个布局的上并列的linearyout，tv，img赋值
        for (int i = 0; i < fzt_report_detail_relayoutsId.length; i++) {
            fzt_report_detail_relayouts[i] = (LinearLayout) findViewById(fzt_report_detail_relayoutsId[i]);
            // Only the tab containers listen for clicks; the text and image views are kept so
            // chooseTab can restyle them.
            fzt_report_detail_relayouts[i].setOnClickListener(this);
            fzt_report_detail_tvViews[i] = (TextView) findViewById(fzt_report_detail_tvViewsID[i]);
            fzt_report_detail_imgViews[i] = (ImageView) findViewById(fzt_report_detail_imgViewsID[i]);
        }
        //setListener
        fzt_businessManage_relayout_title.setOnClickListener(this);
        list_onOroff.add("线上商品");
        list_onOroff.add("线下商品");
        fzt_merchantsFragment_detail_relayout_gouwuche.setOnClickListener(this);
        //给MyScrollView 设置监听器
        myScrollView.setOnScrollListener(this);
        tv_online.setOnClickListener(this);
        tv_call.setOnClickListener(this);
        tv_live.setOnClickListener(this);
        relayout_youhui.setOnClickListener(this);
        relayout_location.setOnClickListener(this);
    }

    /**
     * 购物车 弹窗
     */
    private void initListItem2(List<JSONObject> list) {
        // The listener is built first because the popup constructor receives it.
        setPopupWindowListener2();
        popupwindow2 = null;
        // A new popup is created on every tap, so it shows the count, money and list_order values
        // held at that moment.
        popupwindow2 = new MyPopupwindow(this, "" + count, "" + money, list_order, this.listener2, this.fzt_businessManage_relayout_title, btm);
    }

    /**
     * 购物车按钮监听
     */
    private void setPopupWindowListener2() {
        listener2 = null;
        // Both callbacks are empty, so the cart popup's dismiss and item clicks trigger nothing
        // here.
        listener2 = new MyPopupwindow.Listener2() {
            @Override
            public void onPopupWindowDismissListener() {
            }

            @Override
            public void onClickListener(View v) {
                switch (v.getId()) {
                    default:
                        break;
                }
            }
        };
    }


    /**
     * 设置fragment
     */
    private void setDefaultFragment(Fragment fragment, Bundle bundle) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Replaces whatever fragment content_tab holds. The arguments are set before commit, so
        // the fragment already has them when the transaction runs.
        transaction.replace(R.id.content_tab, fragment);
        fragment.setArguments(bundle);
        // Allows the commit even after the activity state is saved, for example when a network
        // callback arrives late. The change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 布局详情第一个布局所用, listView弹出窗
     */
    private void initListItem(List<String> list, String selectName, int state) {
        setPopupWindowListener(state);
        popupwindow = null;
        // A fresh popup is built each time with the current listener, anchored at the first tab's
        // image view.
        popupwindow = new MyPopupwindow(this, list, selectName, listener, fzt_report_detail_imgViews[0], 2);
        // The window is dimmed while the popup shows, and the listener's dismiss callback restores
        // 1f.
        backgroundAlpha(0.3f);
    }

    /**
     * 商品来源弹窗的监听：0=线上商品，其他=线下商品
     */
    private void setPopupWindowListener(int states) {
        listener = null;
        listener = new MyPopupwindow.Listener() {

            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onItemClickListener(int position) {
                // Both sources pass the intent's "id" extra, which is 0 when absent, with a "type"
                // string the goods fragments receive.
                Bundle bundle = new Bundle();
                bundle.putInt("id", getIntent().getIntExtra("id", 0));
                if (position == 0) {
                    bundle.putString("type", "online");
                    setDefaultFragment(new GoodsFragment(), bundle);
                    // onClick already selects tab 1 when it opens this popup, so this check
                    // usually skips. It keeps chooseTab from being called with the tab that is
                    // already selected.
                    if (lastClickPosition != 1) chooseTab(1);
                } else {
                    bundle.putString("type", "line");
                    setDefaultFragment(new OffLineGoodsFragment(), bundle);
                    if (lastClickPosition != 1) chooseTab(1);
                }
            }
        };
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Applies to the whole window: 0.3f while the source popup is open, 1f after it closes.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        new AnimationUtils();
        // The bg_alpha animation plays on every click, including clicks that are then refused
        // below.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bg_alpha);
        v.startAnimation(animation);
        //点击事件
        if (jsonObject_detail == null && v.getId() != R.id.fzt_businessManage_relayout_title) {
            MyToast.makeText(this, "网络请求缓慢，获取数据异常，请检查后重试", Toast.LENGTH_SHORT, 2).show();
        } else {
            switch (v.getId()) {
                case R.id.fzt_businessManage_relayout_title:
                    finish();
                    break;
                case R.id.tv_live:
                    MyToast.makeText(this, "店内实况，敬请期待。", Toast.LENGTH_SHORT, 2).show();
                    break;
                //地图导航
                case R.id.relayout_location:
                // The location row and the map tab share this branch. The row always opens the
                // map, while the tab opens it only when not already selected. Example: with
                // lastClickPosition 2, tapping the tab shows the already-selected toast, but
                // tapping the row still opens MapActivity.
                case R.id.fzt_report_detail_relayout_bank:
                    if (lastClickPosition != 2 || v.getId() == R.id.relayout_location) {
                        if (lastClickPosition != 2) chooseTab(2);
                        try {
                            // A missing "latitude" key throws and is caught below, so nothing
                            // opens. An empty string shows the toast instead. Unlike the distance
                            // code, a latitude of "0" counts as present here.
                            if (jsonObject_detail.getJSONObject("shop").getString("latitude") != null && !jsonObject_detail.getJSONObject("shop").getString("latitude").isEmpty()) {
                                Intent intent = new Intent(this, MapActivity.class);
                                // The user's position comes from MyApplication as strings, and the
                                // whole shop JSON goes to MapActivity as "endAddress".
                                intent.putExtra("getLatitude", "" + MyApplication.latitude);
                                intent.putExtra("getLongitude", "" + MyApplication.longitude);
                                intent.putExtra("getAddress", "");
                                intent.putExtra("endAddress", jsonObject_detail.getJSONObject("shop").toString());
                                startActivity(intent);
                            } else {
                                MyToast.makeText(this, "该商家未上传经纬度暂时无法定位。", Toast.LENGTH_LONG, 2).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MyToast.makeText(this, "已处于当前选择。", Toast.LENGTH_SHORT, 2).show();
                    }
                    break;
                case R.id.relayout_youhui:
                    // The dialog and its empty click handler are created once and reused. Later
                    // taps only call post2 again with the "disc_see" key.
                    if (register_dialog == null) {
                        register_onclick = new Register_Dialog.Onclick() {
                            @Override
                            public void OnClickLisener(View v) {
                            }
                        };
                        register_dialog = new Register_Dialog(this, R.style.loading_dialog, register_onclick);
                    }
                    GetAgreement.post2(this, dm, fzt_businessManage_relayout_title, "disc_see", register_dialog, register_onclick);
                    break;
                case R.id.fzt_report_detail_relayout_information:
                    // Rebuilds the same DetailFragment that the details callback loads first. If
                    // "content" is missing, the exception is caught and the fragment gets an empty
                    // bundle.
                    if (lastClickPosition != 0) {
                        chooseTab(0);
                        Bundle bundle1 = new Bundle();
                        DetailFragment detailFragment = new DetailFragment();
                        try {
                            if (jsonObject_detail.getJSONObject("shop").getString("content") != null)
                                bundle1.putString("html", jsonObject_detail.getJSONObject("shop").getString("content"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setDefaultFragment(detailFragment, bundle1);
                    } else {
                        MyToast.makeText(this, "已处于当前选择。", Toast.LENGTH_SHORT, 2).show();
                    }
                    break;
                case R.id.fzt_report_detail_relayout_contact://商品
                    // The popup opens even when the products tab is already selected. The tab is
                    // restyled at once, but the fragment is replaced only after an item is picked.
                    initListItem(list_onOroff, "选择商品来源", 1);
                    if (lastClickPosition != 1) chooseTab(1);
                    break;
                case R.id.fzt_report_detail_relayout_merchants://扫一扫
                    if (lastClickPosition != 3) {
                        Bundle bundle = new Bundle();
                        try {
                            // If "recode" is missing, the exception skips both the fragment swap
                            // and chooseTab(3), so the selected tab stays unchanged.
                            bundle.putString("pic", jsonObject_detail.getString("recode"));
                            setDefaultFragment(new SaoyiSaoFragment(), bundle);
                            chooseTab(3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MyToast.makeText(this, "已处于当前选择。", Toast.LENGTH_SHORT, 2).show();
                    }
                    break;
                case R.id.fzt_report_detail_relayout_merchants_pj://评价
                    if (lastClickPosition != 4) {
                        Bundle bundle = new Bundle();
                        // The reviews fragment gets the same intent "id", which is 0 when absent.
                        bundle.putInt("id", getIntent().getIntExtra("id", 0));
                        setDefaultFragment(new EvaluationFragment(), bundle);
                        chooseTab(4);
                    } else {
                        MyToast.makeText(this, "已处于当前选择。", Toast.LENGTH_SHORT, 2).show();
                    }
                    break;
                case R.id.tv_online:
                    MyToast.makeText(this, "该功能只有网页端支持，", Toast.LENGTH_LONG, 2).show();
                    break;
                //拨打电话
                case R.id.tv_call:
                    if (!phone.isEmpty()) {
                        // The shop's uid is read with optInt, which gives 0 if the key is missing.
                        Call_phone.initListItem(this, phone, jsonObject_detail.optJSONObject("shop").optInt("uid"));
                    }
                    break;
                case R.id.fzt_merchantsFragment_detail_relayout_gouwuche://购物车
                    // Shows the cart totals and goods as they stand. These are 0 and empty unless
                    // onlineOrder has succeeded.
                    initListItem2(list_order);
                    break;
            }
        }
    }

    /**
     * 详情tab切换样式
     *
     * @param i
     */
    private void chooseTab(int i) {
        // The new tab is styled first and the old one reset after. Callers must pass an index
        // other than lastClickPosition: with equal indices the reset runs last and leaves the
        // current tab looking unselected. Every caller in onClick checks this first.
        fzt_report_detail_relayouts[i].setBackgroundColor(ContextCompat.getColor(this, R.color.themeColor));
        fzt_report_detail_tvViews[i].setTextColor(ContextCompat.getColor(this, R.color.white));
        fzt_report_detail_imgViews[i].setImageDrawable(ContextCompat.getDrawable(this, imgClik[i]));

        fzt_report_detail_relayouts[lastClickPosition].setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        fzt_report_detail_tvViews[lastClickPosition].setTextColor(ContextCompat.getColor(this, R.color.font_hei));
        fzt_report_detail_imgViews[lastClickPosition].setImageDrawable(ContextCompat.getDrawable(this, imgPre[lastClickPosition]));

        lastClickPosition = i;
    }

    /**
     * 滚动Y方向滚动监听
     */
    @Override
    public void onScroll(int scrollY) {
        if (scrollY >= searchLayoutTop) {
            // The same tab bar view moves between the two containers. The parent checks make the
            // move happen only on crossing, since adding a view that still has a parent throws.
            // Example: with searchLayoutTop 600, scrollY 650 moves the bar into relayout2 at the
            // top, and scrolling back to 599 returns it to relayout1.
            if (fzt_report_detail_layout_tab.getParent() != relayout2) {
                relayout1.removeView(fzt_report_detail_layout_tab);
                relayout2.addView(fzt_report_detail_layout_tab);
            }
        } else {
            if (fzt_report_detail_layout_tab.getParent() != relayout1) {
                relayout2.removeView(fzt_report_detail_layout_tab);
                relayout1.addView(fzt_report_detail_layout_tab);
            }
        }
    }

    /**
     * 滚动Y和X方向滚动监听
     */
    @Override
    public void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

    }

    /**
     * 获得tab栏顶部距离布局顶部的初始距离，
     * 所以必须在加载完整个布局文件后才能获取，
     * 最后在onWindowFocusChanged中获取。**/

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain. relayout1's top within layout_parent plus layout_parent's own
        // top gives the scroll offset where the bar reaches the top. Example: tops of 0 and 600
        // give 600.
        if (hasFocus) {
            //关键代码
            searchLayoutTop = layout_parent.getTop() + relayout1.getTop();
        }
    }


    /*****************************************************************
     *                               网络请求
     * |获取店铺详情
     * baiu地图跳转
     * |获取购物车
     *-----------------------------------------------------------------------*/
    private void getMerchantsInfor(Context context) {
        //显示请求进度条
        IntetnetState intetnetState = new IntetnetState();
        // The progress indicator is dismissed in both callbacks, so it closes on success, on a
        // server error status and on network failure.
        intetnetState.showGetData(fzt_merchantsFragment_detail_tv_count, this);
        // The same time value is used for the md5 sign over the data JSON and for the "time"
        // parameter, so both must come from this one reading.
        long time = System.currentTimeMillis();
        String urlPostPt = MyUrl.url + MyUrl.getMerchantsDetails;
        Map<String, Object> paramsPt1 = new HashMap<>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("id", getIntent().getIntExtra("id", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsPt1.put("data", jsonData.toString());
        paramsPt1.put("sign", "" + XUtil.md5(jsonData.toString(), time));
        paramsPt1.put("appid", MyUrl.appId);
        paramsPt1.put("time", "" + time);
        paramsPt1.put("uid", MyApplication.uid);
        XUtil.Post(urlPostPt, paramsPt1, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // A status of 0 means success; any other status shows the server's "msg".
                    if (result.getInt("status") == 0) {
                        jsonObject_detail = result.getJSONObject("data");
                        tv_title.setText(jsonObject_detail.getJSONObject("shop").getString("title"));

                        fzt_reportDetail_tv_mechantsName.setText(jsonObject_detail.getJSONObject("shop").getString("title"));
                        XUtil.display(fzt_reportDetail_img_imgPic, MyUrl.urlPic + jsonObject_detail.getJSONObject("shop").getString("wap_pic"), false);//banner的image
                        // disc_prop is read as an int, so a value of 15 appears as "15%" and
                        // "本店优惠15%".
                        tv_discount.setText(jsonObject_detail.getJSONObject("shop").getInt("disc_prop") + "%");
                        tv_discount2.setText("本店优惠" + jsonObject_detail.getJSONObject("shop").getInt("disc_prop") + "%");

                        //计算距离
                        if (jsonObject_detail.getJSONObject("shop").getString("latitude") != null && !jsonObject_detail.getJSONObject("shop").getString("latitude").isEmpty() && !jsonObject_detail.getJSONObject("shop").getString("latitude").equals("0")) {
                            if (MyApplication.latitude != 0 && MyApplication.longitude != 0) {
                                LatLng latLng1 = new LatLng(MyApplication.latitude, MyApplication.longitude);
                                LatLng latLng2 = new LatLng(Double.parseDouble(jsonObject_detail.getJSONObject("shop").getString("latitude")), Double.parseDouble(jsonObject_detail.getJSONObject("shop").getString("longitude")));
                                // DistanceUtil gives metres, so dividing by 1000 gives kilometres.
                                // The substring keeps one decimal digit by truncation: 2345.6 m
                                // gives "2.3456", indexOf(".") is 1, substring(0, 3) is "2.3", and
                                // the text reads "距离 2.3KM".
                                String distance = DistanceUtil.getDistance(latLng1, latLng2) / 1000 + "";
                                tv_distance.setText("距离 " + distance.substring(0, distance.indexOf(".") + 2) + "KM");
                            } else
                                tv_distance.setText("获取位置失败");
                        } else {
                            tv_distance.setText("未上传位置");
                        }
                        Bundle bundle1 = new Bundle();
                        DetailFragment detailFragment = new DetailFragment();
                        try {
                            if (jsonObject_detail.getJSONObject("shop").getString("content") != null)
                                bundle1.putString("html", jsonObject_detail.getJSONObject("shop").getString("content"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Loads the detail tab's content first, matching lastClickPosition 0.
                        setDefaultFragment(detailFragment, bundle1);
                        //营销标签
                        JSONObject jsonObject = null;
                        // The tags come from "hot" if present, otherwise from "attribute". If
                        // neither exists, getJSONObject throws and the rest of the parsing,
                        // including phone, is skipped.
                        if (jsonObject_detail.getJSONObject("shop").optJSONObject("hot") != null) {
                            jsonObject = jsonObject_detail.getJSONObject("shop").getJSONObject("hot");
                        } else {
                            jsonObject = jsonObject_detail.getJSONObject("shop").getJSONObject("attribute");
                        }
                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // Each entry's title is checked for three characters, each revealing
                            // one flag. Flags are only ever made visible here, never hidden again.
                            if (jsonObject.getJSONObject(key).getString("title") != null) {
                                if (jsonObject.getJSONObject(key).getString("title").contains("推"))
                                    tv_flag_1.setVisibility(View.VISIBLE);
                                if (jsonObject.getJSONObject(key).getString("title").contains("营"))
                                    tv_flag_2.setVisibility(View.VISIBLE);
                                if (jsonObject.getJSONObject(key).getString("title").contains("认"))
                                    tv_flag_3.setVisibility(View.VISIBLE);
                            }
                        }
                        // Set last, so a parse failure at any earlier step leaves phone empty and
                        // the call button inert.
                        phone = jsonObject_detail.getJSONObject("shop").getString("tel");
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch, so the progress indicator also closes when parsing fails.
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

    private void baiu() {
        // Bike navigation starts from the position held in MyApplication and ends at the shop's
        // coordinates. A missing key is caught by the outer try.
        LatLng startlatlon = new LatLng(MyApplication.latitude, MyApplication.longitude);
        LatLng endlatlon;
        try {
            endlatlon = new LatLng(Double.parseDouble(jsonObject_detail.getJSONObject("shop").getString("latitude")), Double.parseDouble(jsonObject_detail.getJSONObject("shop").getString("longitude")));
            NaviParaOption para = new NaviParaOption()
                    .startPoint(startlatlon).endPoint(endlatlon)
                    .startName("我的位置").endName("商家");
            try {
                //打开骑行导航
                BaiduMapNavigation.setSupportWebNavi(true);
                // If the installed map app cannot handle this navigation, the exception is printed
                // and nothing opens.
                BaiduMapNavigation.openBaiduMapBikeNavi(para, this);

            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onlineOrder(Context context) {
        long time = System.currentTimeMillis();
        String urlPostPt = MyUrl.url + MyUrl.gouwuche;
        Map<String, Object> paramsPt1 = new HashMap<>();
        JSONObject jsonData = new JSONObject();
        try {
            // The request body is {"type":"line","cart_type":<intent id>}, signed with md5 and
            // time like the details request.
            jsonData.put("type", "line");
            jsonData.put("cart_type", getIntent().getIntExtra("id", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsPt1.put("data", jsonData.toString());
        paramsPt1.put("sign", "" + XUtil.md5(jsonData.toString(), time));
        paramsPt1.put("appid", MyUrl.appId);
        paramsPt1.put("uid", "" + MyApplication.getInstance().uid);
        paramsPt1.put("time", "" + time);
        XUtil.Post(urlPostPt, paramsPt1, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // total_money is divided by 1000, so 12500 becomes 12.5.
                        money = result.getJSONObject("data").getDouble("total_money") / 1000;
                        count = result.getJSONObject("data").getInt("total_number");
                        // Cleared before each refill so repeated calls do not duplicate goods. If
                        // "cart" is missing on the next line, the totals are already updated while
                        // the list stays empty.
                        list_order.clear();
                        Iterator iterator = result.getJSONObject("data").getJSONObject("cart").keys();

                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            try {
                                // Each cart entry is tagged with "type" = "false" before its goods
                                // are flattened into list_order.
                                result.getJSONObject("data").getJSONObject("cart").getJSONObject(key).put("type", "false");
                                for (int i = 0; i < result.getJSONObject("data").getJSONObject("cart").getJSONObject(key).getJSONArray("goods").length(); i++)
                                    list_order.add(result.getJSONObject("data").getJSONObject("cart").getJSONObject(key).getJSONArray("goods").getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

/*
 * Shows one product's detail page. The header is filled first from an optional "json" intent
 * extra, then a server request keyed by the intent's "id" reloads it and fills three more fragment
 * containers; the evaluation fragment is placed at once. Scrolling fades the top bar in, and the
 * four tabs scroll to the sections. The cart and buy buttons need a non-zero uid and loaded detail
 * data; a non-empty "param" array first opens a chooser, whose confirm either runs the flying-icon
 * animation plus the add-to-cart request or requests order confirmation. When the user logs in
 * from the dialog, the handler switches the chat account: logout, register, login, then finish.
 */
package com.example.tanbo.activity;

import Fragments.GoodsDetail_Fragment.BabyFragment;
import Fragments.GoodsDetail_Fragment.DetailFragment;
import Fragments.GoodsDetail_Fragment.EvaluationFragment;
import Fragments.GoodsDetail_Fragment.RecommendedFragmetn;

import MyView.MoveImageView;
import MyView.MyToast;
import MyView.ObservableScrollView;
import MyView.Product_mondel;
import MyView.Register_Dialog;
import MyView.ShortcutLogin_dialog;

import Utils.ACache;
import Utils.GetAgreement;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.PointFTypeEvaluator;
import Utils.XUtil;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//单一商品的详情
public class GoodsKind_DetailActivity extends BaseActivity implements ObservableScrollView.ScrollViewListener, View.OnClickListener, Animator.AnimatorListener {
    /**
     * Parent layout that holds the flying cart image; all animation coordinates are taken relative
     * to it.
     */
    private RelativeLayout relayout;
    private ImageView img_car, img_gouwuche;
    private RelativeLayout relayout_type;
    private LinearLayout layout_type;
    private TextView goodsKind_tvCourier;
    private ImageView img_collect, img_merchants, img_service;
    private TextView tv_goumai, tv_gouwuche;
    private TextView tv_title;
    private RelativeLayout fzt_goods_kind_relayout_title;
    private LinearLayout layout_top;
    private ObservableScrollView scrollView;
    private TextView goodsKind_tvContent;//商品头部说明
    private ImageView gooddsKind_imgPic;//商品头部图片
    private TextView goodsKind_tvMoney, goodsDetail_tvOriginalMoney;//商品头部钱数
    private TextView goodsKind_tvSale;//商品头部销量
    private LinearLayout goodsKind_layoutAdd;//商品种类
    /**
     * Filled in initView from tabIds, so index i here is the tab index used by clickTab and
     * lastPositon.
     */
    private TextView[] tabView;
    /**
     * The order of these ids fixes the tab indexes 0 to 3 that onClick passes to clickTab.
     */
    private int[] tabIds = {R.id.goods_detail_tvBaby,//切换
            R.id.goods_detail_tvEvaluation,
            R.id.goods_detail_tvDetail,
            R.id.goods_detail_tvRecommended,};
    /**
     * Index of the highlighted tab; it starts at 0, so tapping the first tab does nothing until
     * another tab has been chosen.
     */
    private int lastPositon = 0;
    private float alpha = 0;
    /**
     * Measured height of layout_top. It stays 0 until the first layout pass, and it is used both
     * as the fade distance and as a scroll offset in clickTab.
     */
    private int height = 0;
    /**
     * Rotation animation, loaded on the first gwcClick and reused by every later flying image.
     */
    private Animation animationUtils;
    private DisplayMetrics dm;//获取屏幕的宽高
    private ShortcutLogin_dialog.Onclick onclick_login;
    private ShortcutLogin_dialog dialog_login;
    private Register_Dialog dialog_notice;
    private Register_Dialog.Onclick onclick_notice;
    /**
     * Cumulative heights of the FrameLayout children of scrollView_layout, filled on the first tab
     * click; a first slot of 0 means not yet computed.
     */
    private int[] position_xy = new int[4];//设置切换的xy坐标
    /**
     * Summed height of the non-FrameLayout children of scrollView_layout, added to every tab
     * scroll target after the first tab.
     */
    private int height_xy = 0;
    private Product_mondel.Onclick product_onclik;
    private Product_mondel product_mondel;
    private LinearLayout scrollView_layout;
    /**
     * jsonObject holds the intent extra; jsonObject_detail holds the server "data" and stays null
     * until the detail request succeeds, which the button handlers check.
     */
    private JSONObject jsonObject, jsonObject_detail;
    private LayoutInflater inflater;
    private ACache aCache;
    /**
     * Built only when uid is 0 at creation; otherwise it stays null and the login dialog receives
     * null.
     */
    private Handler handler_login;
    /**
     * The single chat connection listener this activity registers; it is removed before being
     * replaced and again in onDestroy.
     */
    private EMConnectionListener connectionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dm is read before initView because the click handlers and dialogs size themselves from
        // it.
        setContentView(R.layout.activity_goods_kind__detail);
        dm = getResources().getDisplayMetrics();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so the chat client keeps no callback into a destroyed activity.
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        super.onDestroy();
    }

    //初始化view
    private void initView() {
        scrollView_layout = (LinearLayout) findViewById(R.id.scrollView_layout);
        relayout = (RelativeLayout) findViewById(R.id.relayout);
        img_car = (ImageView) findViewById(R.id.img_car);
        img_gouwuche = (ImageView) findViewById(R.id.img_gouwuche);
        relayout_type = (RelativeLayout) findViewById(R.id.relayout_type);
        layout_type = (LinearLayout) findViewById(R.id.layout_type);
        goodsKind_tvCourier = (TextView) findViewById(R.id.goodsKind_tvCourier);
        img_collect = (ImageView) findViewById(R.id.img_collect);
        img_merchants = (ImageView) findViewById(R.id.img_merchants);
        img_service = (ImageView) findViewById(R.id.img_service);
        tv_goumai = (TextView) findViewById(R.id.tv_goumai);
        tv_gouwuche = (TextView) findViewById(R.id.tv_guwuche);
        tv_title = (TextView) findViewById(R.id.tv_title);
        fzt_goods_kind_relayout_title = (RelativeLayout) findViewById(R.id.fzt_goods_kind_relayout_title);
        layout_top = (LinearLayout) findViewById(R.id.layout_top);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        gooddsKind_imgPic = (ImageView) findViewById(R.id.goodsKind_imgPic);
        goodsKind_tvContent = (TextView) findViewById(R.id.goodsKind_tvContent);
        goodsKind_tvMoney = (TextView) findViewById(R.id.goodsDetail_tvMoney);
        goodsDetail_tvOriginalMoney = (TextView) findViewById(R.id.goodsDetail_tvOriginalMoney);
        goodsKind_tvSale = (TextView) findViewById(R.id.goodsKind_tvSale);
        goodsKind_layoutAdd = (LinearLayout) findViewById(R.id.goodsKind_add);
        //设置点击事件
        tv_gouwuche.setOnClickListener(this);
        relayout_type.setOnClickListener(this);
        tv_goumai.setOnClickListener(this);
        img_service.setOnClickListener(this);
        img_merchants.setOnClickListener(this);
        img_collect.setOnClickListener(this);
        img_gouwuche.setOnClickListener(this);
        //根据ViewTreeObserver获取高度
        ViewTreeObserver vto = layout_top.getViewTreeObserver();
        // Waits for the first layout, when layout_top has a real size. The listener removes itself
        // so the height is read only once, and the scroll listener is attached only then, so the
        // fade never runs with the initial height of 0.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout_top.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                height = layout_top.getHeight();//获取控件的高度
                int width = layout_top.getWidth();
                scrollView.setScrollViewListener(GoodsKind_DetailActivity.this);//改变透明度
            }
        });
        tabView = new TextView[tabIds.length];
        // Each tab view gets this activity as its click listener; onClick tells them apart by id.
        for (int i = 0; i < tabIds.length; i++) {
            tabView[i] = (TextView) findViewById(tabIds[i]);//获取控件
            tabView[i].setOnClickListener(this);
        }
        fzt_goods_kind_relayout_title.setOnClickListener(this);
        //判断传来的json数据是否为空。

        if (getIntent().getStringExtra("json") != null) {
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("json"));
                // A picture path that already contains "http" is used as it is; any other path is
                // prefixed with MyUrl.urlPic.
                if (jsonObject.getString("wap_pic").contains("http")) {
                    XUtil.display(gooddsKind_imgPic, jsonObject.getString("wap_pic"), false);
                } else {
                    XUtil.display(gooddsKind_imgPic, MyUrl.urlPic + jsonObject.getString("wap_pic"), false);
                }
                tv_title.setText(jsonObject.getString("title"));//商品头部说明
                goodsKind_tvContent.setText(jsonObject.getString("title"));//商品头部说明
                // Prices are integers with three implied decimals: money 12500 becomes 12.500,
                // then 12.5 after stripTrailingZeros; 12000 becomes 12, and toPlainString keeps it
                // from printing as 1.2E+1.
                goodsKind_tvMoney.setText(BigDecimal.valueOf(jsonObject.getInt("money"), 3).stripTrailingZeros().toPlainString());//商品头部钱数
                goodsDetail_tvOriginalMoney.setText("（原价：￥" + BigDecimal.valueOf(jsonObject.getInt("money1"), 3).stripTrailingZeros().toPlainString() + "）");//商品头部钱数
                goodsKind_tvSale.setText("销量：" + jsonObject.getInt("sell"));//商品头部销量
                // Each key of "attribute" maps to an object with "title" and "color". The inner
                // catch skips only the entry that fails, while a failure earlier in the outer try
                // stops the rest of the pre-fill.
                Iterator<?> iterator = jsonObject.getJSONObject("attribute").keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    try {
                        addView1(jsonObject.getJSONObject("attribute").getJSONObject(key).getString("title"), jsonObject.getJSONObject("attribute").getJSONObject(key).getString("color"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only the evaluation fragment is placed now, with just the id; the other three containers
        // wait for the detail response.
        Bundle bundle = new Bundle();
        bundle.putInt("id", getIntent().getIntExtra("id", 0));
        setDefaultFragment(new EvaluationFragment(), bundle, R.id.goods_detail_framLayout);
        // Starts the detail request, whose success fills jsonObject_detail.
        getMerchantsInfor(GoodsKind_DetailActivity.this);
        if (MyApplication.uid == 0) {
            // Created only for logged-out users, who may log in from the dialog. A non-zero
            // msg.what is taken as the new user id for the chat account switch, and 0 is ignored.
            handler_login = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what != 0) {
                        huanxin(msg.what);//赋值环信id
                    }
                    return false;
                }
            });
        }
    }

    //数据更改透明值
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Alpha grows linearly with scroll: with height 300, y = 150 gives 0.5, and y = 300 or
        // more gives 1. A negative y leaves the alpha unchanged.
        if (y <= height && y >= 0) {
            float scale = (float) y / height;
            float alpha = (1.0f * scale);
            //改变顶部布局透明度
            layout_top.setAlpha(alpha);
        } else if (y > height) {
            layout_top.setAlpha(1.0f);
        }

    }

    @Override
    public void onClick(View v) {
        // Each tab case calls clickTab only when that tab is not already selected, so repeated
        // taps neither restyle nor rescroll.
        switch (v.getId()) {
            //以下是点击切换ScrollView中不同线性布局
            case R.id.goods_detail_tvBaby:
                if (lastPositon != 0) {
                    clickTab(v, 0);
                }
                break;
            case R.id.goods_detail_tvEvaluation:
                if (lastPositon != 1) {
                    clickTab(v, 1);
                }
                break;
            case R.id.goods_detail_tvDetail:
                if (lastPositon != 2) {
                    clickTab(v, 2);
                }
                break;
            case R.id.goods_detail_tvRecommended:
                if (lastPositon != 3) {
                    clickTab(v, 3);
                }
                break;
            //返回键
            case R.id.fzt_goods_kind_relayout_title:
                finish();
                break;
            case R.id.img_gouwuche://跳转至购物车
                try {
                    // The online cart opens only when the detail is loaded and goods_type does not
                    // contain "SCP". While jsonObject_detail is still null, the toast branch is
                    // taken too.
                    if (jsonObject_detail != null && !jsonObject_detail.getJSONObject("goods").getString("goods_type").contains("SCP")) {
                        startActivity(new Intent(GoodsKind_DetailActivity.this, GouwuCar_onlineActivity.class).putExtra("type", "online"));
                    } else {
                        MyToast.makeText(GoodsKind_DetailActivity.this, "奢侈品区域不能直接进入购物车。", Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.relayout_type:
                //查找规则
                if (dialog_notice == null) {
                    onclick_notice = new Register_Dialog.Onclick() {
                        @Override
                        public void OnClickLisener(View v) {
                        }
                    };
                    dialog_notice = new Register_Dialog(GoodsKind_DetailActivity.this, R.style.loading_dialog, onclick_notice);
                    dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除头部
                    dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                GetAgreement.post2(GoodsKind_DetailActivity.this, dm, fzt_goods_kind_relayout_title, "sell_see", dialog_notice, onclick_notice);
                break;
            // Add to cart: with no uid the login dialog opens; before the detail loads a toast is
            // shown; a non-empty "param" opens the chooser in cart mode (1); otherwise the
            // animation and the add request run with an empty buy_param. A missing "param" key
            // makes getJSONArray throw, and the catch ends the click quietly.
            case R.id.tv_guwuche:
                if (MyApplication.uid == 0) {
                    showGetData2(GoodsKind_DetailActivity.this);
                } else if (jsonObject_detail == null) {
                    MyToast.makeText(GoodsKind_DetailActivity.this, "数据正在加载中，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    try {
                        if (jsonObject_detail.getJSONArray("param") != null && jsonObject_detail.getJSONArray("param").length() != 0) {
                            show_productParam(1);
                        } else {
                            gwcClick("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Buy: the button is made unclickable before confirmOrder, so repeated taps cannot
            // send a second request; every confirmOrder callback makes it clickable again. A
            // non-empty "param" opens the chooser in buy mode (2).
            case R.id.tv_goumai:
                if (MyApplication.uid == 0) {
                    showGetData2(GoodsKind_DetailActivity.this);
                } else if (jsonObject_detail == null) {
                    MyToast.makeText(GoodsKind_DetailActivity.this, "数据正在加载中，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    try {
                        if (jsonObject_detail.getJSONArray("param") == null || jsonObject_detail.getJSONArray("param").length() <= 0) {
                            tv_goumai.setClickable(false);
                            confirmOrder(GoodsKind_DetailActivity.this, "");
                        } else {
                            show_productParam(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    //切换顶部tablayout
    private void clickTab(View v, int posititon) {

        //把上一个点击的项变回-----开始
        v.setBackgroundColor(ContextCompat.getColor(this, R.color.themeColor5));
        tabView[lastPositon].setTextColor(ContextCompat.getColor(this, R.color.themeColor6));
        tabView[lastPositon].setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_rect));
        //把上一个点击的项变回-----结束

        lastPositon = posititon;
        tabView[posititon].setTextColor(ContextCompat.getColor(this, R.color.white));
        tabView[posititon].setBackgroundColor(ContextCompat.getColor(this, R.color.themeColor5));

        // Section offsets are computed lazily on the first tab click, when the children have been
        // laid out. With children of heights header 400, then FrameLayouts 600, 800, 500 and 300,
        // position_xy becomes {600, 1400, 1900, 2200} and height_xy becomes 400.
        if (position_xy[0] == 0) {
            int xy_count = 0;
            for (int i = 0; i < scrollView_layout.getChildCount(); i++) {
                if (scrollView_layout.getChildAt(i) instanceof FrameLayout) {
                    //判断有无进行过
                    if (xy_count == 0) {
                        position_xy[xy_count] = scrollView_layout.getChildAt(i).getHeight();
                    } else {
                        position_xy[xy_count] = position_xy[xy_count - 1] + scrollView_layout.getChildAt(i).getHeight();
                    }
                    xy_count++;
                } else {
                    height_xy = height_xy + scrollView_layout.getChildAt(i).getHeight();
                }
            }
        }
        // Targets: tab 0 scrolls to the top; tab 1 scrolls to height_xy + height; tab k of 2 or
        // more adds position_xy[k-1]. With the example above and height 100, tab 2 scrolls to 400
        // + 600 + 100 = 1100.
        if (posititon == 0) {
            scrollView.scrollTo(0, 0);
        } else if (posititon == 1) {
            scrollView.scrollTo(0, height_xy + height);
        } else {
            scrollView.scrollTo(0, height_xy + position_xy[posititon - 1] + height);
        }

    }

    //添加Fragment
    private void setDefaultFragment(Fragment fragment, Bundle bundle, int view_id) {
        // replace drops whatever fragment the container held. The arguments are attached before
        // commit, while the fragment is not yet added, which setArguments requires.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(view_id, fragment);
        fragment.setArguments(bundle);
        transaction.commit();

    }

    //动态添加可选列表
    private void addView1(String title, String color) {
        // Inflates one attribute chip and appends it to goodsKind_layoutAdd with a right margin.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //动态加载
        inflater = LayoutInflater.from(GoodsKind_DetailActivity.this);
        View view = inflater.inflate(R.layout.layout_flag_item, null);
        TextView tv_flag = (TextView) view.findViewById(R.id.tv_flag);
        try {
            // mutate gives this chip its own copy of the shape drawable, so setting its color does
            // not recolor other users of the resource. A bad color string makes Color.parseColor
            // throw, and the empty catch then keeps the default background.
            GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.flag_goods_rect).mutate();
            drawable.setColor(Color.parseColor(color));
            tv_flag.setBackground(drawable);
        } catch (Exception e) {
        }
        ((LinearLayout.LayoutParams) lp).rightMargin = (int) getResources().getDimension(R.dimen.width_12_8);
        tv_flag.setText(title);
        view.setLayoutParams(lp);
        goodsKind_layoutAdd.addView(view);
    }

    //登录dialog
    public void showGetData2(Context context) {
        // The click callback is built once, but each call builds a new dialog that carries
        // handler_login, through which a successful login reaches huanxin.
        if (onclick_login == null) {
            onclick_login = new ShortcutLogin_dialog.Onclick() {
                @Override
                public void OnClickLisener(View v) {
                    switch (v.getId()) {
                        case R.id.tv_confirm:
                            break;
                        case R.id.tv_getCode:
                            break;
                    }
                }
            };
        }
        dialog_login = new ShortcutLogin_dialog(GoodsKind_DetailActivity.this, R.style.loading_dialog, onclick_login, handler_login);
        dialog_login.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除头部
        dialog_login.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_login.show();
        if (dm == null) {
            dm = getResources().getDisplayMetrics();
        }
        // The width is set after show so that the full screen width overrides the dialog's default
        // window size.
        WindowManager.LayoutParams lp = dialog_login.getWindow().getAttributes();
        lp.width = dm.widthPixels;
        dialog_login.getWindow().setAttributes(lp);
    }

    //获取当前数据
    private void getMerchantsInfor(Context context) {
        final IntetnetState state = new IntetnetState();
        // Shows a loading indicator; both callbacks dismiss it.
        state.showGetData(tv_gouwuche, GoodsKind_DetailActivity.this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getGoodsDetail;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", getIntent().getIntExtra("id", 0));
            jsonObject.put("type", "online");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        // The signature covers the exact data string and the same time value that is sent in
        // "time", so the two fields must come from one timestamp.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        map.put("uid", MyApplication.uid);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success; any other status shows the server's "msg".
                    if (result.getInt("status") == 0) {
                        jsonObject_detail = result.getJSONObject("data");

                        // Replaces the picture from the extra, and this path always gets the
                        // urlPic prefix. getString throws on a missing key rather than returning
                        // null, so the null test never skips the display.
                        if (jsonObject_detail.getJSONObject("goods").getString("wap_pic") != null)
                            XUtil.display(gooddsKind_imgPic, MyUrl.urlPic + jsonObject_detail.getJSONObject("goods").getString("wap_pic"), false);
                        //商品有类型时隐藏购物车按钮
                        if (jsonObject_detail.getJSONObject("goods").getString("goods_type").isEmpty()) {
                            tv_gouwuche.setVisibility(View.VISIBLE);
                        } else {
                            tv_gouwuche.setVisibility(View.GONE);
                        }
                        tv_title.setText(jsonObject_detail.getJSONObject("goods").getString("title"));
                        goodsKind_tvContent.setText(jsonObject_detail.getJSONObject("goods").getString("title"));//商品头部说明
                        goodsKind_tvMoney.setText(BigDecimal.valueOf(jsonObject_detail.getJSONObject("goods").getLong("money"), 3).stripTrailingZeros().toPlainString());//商品头部钱数
                        goodsDetail_tvOriginalMoney.setText("（原价：￥" + BigDecimal.valueOf(jsonObject_detail.getJSONObject("goods").getInt("money1"), 3).stripTrailingZeros().toPlainString() + "）");//商品头部钱数
                        goodsKind_tvSale.setText("销量 : " + jsonObject_detail.getJSONObject("goods").getInt("sell"));//商品头部销量
                        // A courier_money of 0 shows the free-shipping text; otherwise the raw
                        // double is shown, so 10 prints as "运费 : 10.0".
                        if (jsonObject_detail.getJSONObject("goods").getDouble("courier_money") == 0) {
                            goodsKind_tvCourier.setText("运费 : 包邮");//商品运费
                        } else {
                            goodsKind_tvCourier.setText("运费 : " + jsonObject_detail.getJSONObject("goods").getDouble("courier_money"));//商品运费
                        }
                        // Clears the chips added from the intent extra so the same attributes are
                        // not shown twice.
                        goodsKind_layoutAdd.removeAllViews();
                        Iterator<?> iterator = jsonObject_detail.getJSONObject("goods").getJSONObject("attribute").keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            try {
                                addView1(jsonObject_detail.getJSONObject("goods").getJSONObject("attribute").getJSONObject(key).getString("title"), jsonObject_detail.getJSONObject("goods").getJSONObject("attribute").getJSONObject(key).getString("color"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        //商品种类导航
                        for (int i = 0; i < jsonObject_detail.getJSONObject("goods").getJSONArray("sell_see").length(); i++) {
                            addView(jsonObject_detail.getJSONObject("goods").getJSONArray("sell_see").getString(i));
                        }

                        Bundle bundle = new Bundle();
                        // BabyFragment receives the whole "data" object as a string, while
                        // DetailFragment receives the two HTML fields and RecommendedFragmetn
                        // receives the "tj" array.
                        bundle.putString("json", result.getJSONObject("data").toString());
                        setDefaultFragment(new BabyFragment(), bundle, R.id.goods_detail_framLayout2);

                        Bundle bundle1 = new Bundle();
                        // "content" is passed as "html" and "phone_parameter" as "html0".
                        if (jsonObject_detail.getJSONObject("goods").getString("content") != null) {
                            bundle1.putString("html", jsonObject_detail.getJSONObject("goods").getString("content"));
                        }
                        if (jsonObject_detail.getJSONObject("goods").getString("phone_parameter") != null) {
                            bundle1.putString("html0", jsonObject_detail.getJSONObject("goods").getString("phone_parameter"));
                        }
                        setDefaultFragment(new DetailFragment(), bundle1, R.id.goods_detail_framLayout3);
                        //推荐商品
                        Bundle bundle_tj = new Bundle();
                        if (jsonObject_detail != null) {
                            bundle_tj.putString("json", jsonObject_detail.getJSONArray("tj").toString());
                            setDefaultFragment(new RecommendedFragmetn(), bundle_tj, R.id.goods_detail_framLayout4);
                        } else {
                            MyToast.makeText(context, "数据正在加载中，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
                        }
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the indicator is dismissed on failed statuses and on
                // parse errors as well.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                // Any network failure leaves jsonObject_detail null, so the cart and buy buttons
                // keep showing the loading toast.
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    //文字展示
    private void addView(String s) {
        // Reuses the inflater created by addView1, or creates it if no chip has been added yet.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //动态加载
        if (inflater == null)
            inflater = LayoutInflater.from(GoodsKind_DetailActivity.this);
        ((LinearLayout.LayoutParams) lp).rightMargin = (int) getResources().getDimension(R.dimen.width_8_8);
        View view = inflater.inflate(R.layout.goods_detail_sell, null);
        view.setLayoutParams(lp);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(s);
        layout_type.addView(view);
    }

    //动画逻辑
    public void gwcClick(String buy_param) {
        int[] childCoordinate = new int[2];
        int[] parentCoordinate = new int[2];
        int[] shopCoordinate = new int[2];
        // All three views are located in window coordinates, and the parent's offset is subtracted
        // so that positions are relative to relayout, where the copy is added.
        img_car.getLocationInWindow(childCoordinate);
        relayout.getLocationInWindow(parentCoordinate);
        img_gouwuche.getLocationInWindow(shopCoordinate);
        final MoveImageView img = new MoveImageView(this);
        img.setLayoutParams(img_car.getLayoutParams());
        img.setImageResource(R.mipmap.pinglun_xing_cdr1);

        float startX = childCoordinate[0] - parentCoordinate[0];
        float startY = childCoordinate[1] - parentCoordinate[1];
        img.setX(startX);
        img.setY(startY);
        relayout.addView(img);

        final PointF startP = new PointF();
        PointF endP = new PointF();
        PointF controlP = new PointF();
        startP.x = childCoordinate[0] - parentCoordinate[0];
        startP.y = childCoordinate[1] - parentCoordinate[1];
        endP.x = shopCoordinate[0] - parentCoordinate[0];
        endP.y = shopCoordinate[1] - parentCoordinate[1];
        // The control point takes the end's x and the start's y: a start of (100, 900) and an end
        // of (600, 50) give a control of (600, 900), so the path moves sideways before it rises.
        controlP.x = endP.x;
        controlP.y = startP.y;
        // ObjectAnimator drives the "mPointF" property through MoveImageView's matching setter,
        // using the evaluator to interpolate between startP and endP over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofObject(img, "mPointF", new PointFTypeEvaluator(controlP), startP, endP);
        animator.setDuration(500);

        // This activity's onAnimationEnd removes the flying copy once the animation finishes.
        animator.addListener(GoodsKind_DetailActivity.this);//动画监听

        // The request is sent when the animation starts, and its outcome does not affect the
        // animation.
        addCar(GoodsKind_DetailActivity.this, "online", buy_param);
        animator.start();
        if (animationUtils == null)
            animationUtils = AnimationUtils.loadAnimation(this, R.anim.goods_ratate);
        img.startAnimation(animationUtils);
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The target is the MoveImageView added in gwcClick; removing it keeps the copies from
        // piling up in relayout. The cart icon then plays a scale animation.
        Object target = ((ObjectAnimator) animator).getTarget();
        relayout.removeView((View) target);
        Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.shop_scal);
        img_gouwuche.startAnimation(scaleAnim);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    //添加至购物车接口
    private void addCar(Context context, String type, String buy_param) {
        // Sends a cart change of type "jia" for this product id, using the same signature scheme
        // as the detail request.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.gowucheCount;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("cz_type", "jia");
            jsonObject.put("id", getIntent().getIntExtra("id", 0));
            jsonObject.put("buy_param", buy_param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Success is silent, with the animation as the only feedback; only a non-zero
                    // status shows the server message.
                    if (result.getInt("status") != 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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

    //下单
    private void confirmOrder(Context context, String buy_param) {
        // Requests order confirmation and, on success, hands the result to GouwuCar_OrderActivity.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, GoodsKind_DetailActivity.this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.confirmOrder;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "online");
            jsonObject.put("buy_param", buy_param);
            jsonObject.put("id", getIntent().getIntExtra("id", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        if (aCache == null)
                            aCache = ACache.get(context);
                        // The order data is cached under "gouwuche_order" with a save time of 60 *
                        // 60, where the order activity can read it back.
                        aCache.put("gouwuche_order", result.getJSONObject("data"), 60 * 60);
                        startActivity(new Intent(context, GouwuCar_OrderActivity.class)
                                .putExtra("laiyuan", "merchants")
                                .putExtra("id", getIntent().getIntExtra("id", 0))
                                .putExtra("type", "online")
                                .putExtra("good_type", jsonObject_detail.getJSONObject("goods").getString("goods_type"))
                                .putExtra("buy_param", buy_param));
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Makes the buy button clickable again after the click or the chooser disabled it.
                // This runs after the try, so it also runs on failed statuses and parse errors,
                // and onError does the same.
                tv_goumai.setClickable(true);
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                tv_goumai.setClickable(true);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    //切换环信id
    private void huanxin(int id) {
        try {
            EMClient.getInstance().logout(true);

            class MyConnectionListener implements EMConnectionListener {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected(final int error) {
                    // Connection callbacks may arrive off the main thread, so the handling is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (error == EMError.USER_REMOVED) {
                                // 帐号已经被移除
                            } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                                // 帐号在其他设备登陆
                            } else {
                                if (NetUtils.hasNetwork(GoodsKind_DetailActivity.this)) {
                                    //连接不到聊天服务器

                                } else {
                                    //当前网络不可用
                                }
                            }
                        }
                    });
                }
            }
            // Removes the previous listener so that repeated logins leave only one registered.
            if (connectionListener != null) {
                EMClient.getInstance().removeConnectionListener(connectionListener);
            }
            connectionListener = new MyConnectionListener();
            EMClient.getInstance().addConnectionListener(connectionListener);
            register("fzt_" + id + "d", "fzt_" + id + "d", id);

        } catch (Exception x) {
            Log.e("main", "切换环信账号失败", x);
        }
    }

    //子线程注册环信id
    private void register(final String username, final String pwd, int id) {
        // createAccount is a blocking SDK call that throws HyphenateException, so it runs on a
        // worker thread, and every toast is posted back to the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
// 调用sdk注册方法
                    EMClient.getInstance().createAccount(username, pwd);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 提示注册成功
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registered_successfully), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // A successful registration goes straight on to login.
                    loginHuanxin(username, pwd);
                } catch (final HyphenateException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            int errorCode = e.getErrorCode();
                            if (errorCode == EMError.NETWORK_ERROR) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == EMError.USER_ALREADY_EXIST) {

                            } else if (errorCode == EMError.USER_AUTHENTICATION_FAILED) {
                                Toast.makeText(getApplicationContext(), "注册失败，无权限", Toast.LENGTH_SHORT).show();
                            } else if (errorCode == EMError.USER_ILLEGAL_ARGUMENT) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.illegal_user_name), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    //登录
                    loginHuanxin(username, pwd);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    //登录环信
    private void loginHuanxin(String username, String pwd) {
        // If the client reports an earlier login, the activity just finishes. Otherwise an async
        // login runs: success loads groups and conversations and then finishes, while failure is
        // only logged and the activity stays open.
        if (EMClient.getInstance().isLoggedInBefore()) {
            finish();
        } else {
            EMClient.getInstance().login(username, pwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    finish();
                    Log.d("main", "登录聊天服务器成功！");
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    Log.d("main", "登录聊天服务器失败！");
                }
            });
        }
    }

    //显示产品参数选择
    public void show_productParam(final int type) {
        // type 1 means the add-to-cart flow and type 2 the buy flow. The id chosen in the dialog
        // becomes the buy_param for gwcClick or confirmOrder, and the buy path disables the button
        // first, as the direct buy click does.
        product_onclik = new Product_mondel.Onclick() {
            @Override
            public void OnClickLisener(View v, String id, Double money) {
                switch (v.getId()) {
                    case R.id.tv_confirm:
                        if (type == 1) {
                            gwcClick(id);
                        } else {
                            tv_goumai.setClickable(false);
                            confirmOrder(GoodsKind_DetailActivity.this, id);
                        }
                        break;
                }
            }
        };
        try {
            // The chooser gets the "param" array and a base price in currency units, using the
            // same three-decimal scaling: money 12500 gives 12.5.
            product_mondel = new Product_mondel(GoodsKind_DetailActivity.this, R.style.loading_dialog, product_onclik, jsonObject_detail.getJSONArray("param"), (jsonObject_detail.getJSONObject("goods").getDouble("money")) / 1000.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        product_mondel.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除头部
        product_mondel.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        product_mondel.show();
        if (dm == null) {
            dm = getResources().getDisplayMetrics();
        }
        // The width is set after show so the chooser spans the full screen width.
        WindowManager.LayoutParams lp = product_mondel.getWindow().getAttributes();
        lp.width = dm.widthPixels;
        product_mondel.getWindow().setAttributes(lp);
    }
}

/*
 * Checkout screen for a cart order. It reads the cached "gouwuche_order" JSON to fill the goods
 * list and the total, and loads the user's default delivery address from the server. Tapping the
 * settle button opens one of two payment flows: a payment-method dialog followed by a
 * payment-password dialog, or a luxury-goods dialog followed by a bank-information dialog. Both
 * flows end in createOrder, which posts the order and either starts a payment or goes straight to
 * the order list. The cached entry is read by several methods and removed in onDestroy.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;
import MyView.Pay_Dialog;
import MyView.Pay_bankInformation;
import MyView.Pay_luxuryOrder;
import MyView.Pay_order;
import MyView.Type_choose;

import Utils.ACache;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_GouwuCarOrder_Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayType;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * 购物车结算界面
 */
public class GouwuCar_OrderActivity extends AppCompatActivity implements View.OnClickListener{
    private RelativeLayout fzt_gouwuCar_relayout_title;
    private PullToRefreshListView pullToRefreshListView;
    private TextView tv_jiesuan;
    private ListView listView;
    private Fzt_GouwuCarOrder_Adapter adapter;
    /**
     * tvName, tvAddress and layout_setAddress live in the list header. money and tv_courier live
     * in the activity layout.
     */
    private TextView tvName, tvAddress, money, tv_courier;
    private Type_choose dialog;
    /**
     * dm is filled lazily by the dialog methods. dm2 is set in onCreate and used for the password
     * and bank dialogs.
     */
    private DisplayMetrics dm, dm2;
    private Type_choose.Onclick onclick;
    private Pay_order dialog_pay;
    private Pay_luxuryOrder pay_luxuryOrder;
    private Pay_bankInformation pay_bankInformation;
    private Pay_order.Onclick onclick_pay; // 支付方式选择 监听
    private Pay_Dialog.Onclick pay_onclick;
    private Pay_bankInformation.Onclick pay_bank_onclick;
    private Pay_luxuryOrder.Onclick pay_lux_onclick;

    private int first = 1;
    private int page = 1;
    /**
     * One JSONObject per entry of the cached "cart" object, in key-iteration order. The adapter
     * holds this same list.
     */
    private List<JSONObject> list = new ArrayList<>();
    private View view_header;
    private ACache aCache;
    private LinearLayout layout_setAddress;
    /**
     * Stays 0 until getGoodsAddress finds an entry whose default flag is 1. createOrder sends it
     * as address_id.
     */
    private int address_id = 0;//默认地址id
    /**
     * Created on the first method confirmation in showGetData2 and reused afterwards. It shows the
     * password dialog and provides the entered password and its length.
     */
    private IntetnetState state_pay;
    /**
     * Raw value from the last confirmed method dialog. The normal flow trims it at its last comma
     * before sending it, while the luxury flow sends it unchanged.
     */
    private String pay_types;//选择的支付方式
    private String goods_type = "";//商品类型
    /**
     * Passed straight into the order JSON. It stays empty when the intent has no "buy_param"
     * extra.
     */
    private String buy_param = ""; // 购买参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gouwu_car__order);
        dm2 = getResources().getDisplayMetrics();
        // The extra is read only when present, so the field keeps its empty default otherwise.
        if (getIntent().getStringExtra("buy_param") != null) buy_param = getIntent().getStringExtra("buy_param");
        initView();

    }

    /*初始化*/
    private void initView() {
        fzt_gouwuCar_relayout_title = (RelativeLayout) findViewById(R.id_2.fzt_gouwuCar_relayout_title); // 标题
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id_2.fzt_gouwuCar_pulltoRefresh);
        tv_jiesuan = (TextView) findViewById(R.id_2.tv_jiesuan);
        money = (TextView) findViewById(R.id_2.money);
        tv_courier = (TextView) findViewById(R.id_2.tv_courier);
        tv_jiesuan.setOnClickListener(this);
        fzt_gouwuCar_relayout_title.setOnClickListener(this);
        // Headers, cache parsing, the address request and the first refresh all run from here, so
        // they happen once per onCreate.
        scollViewss();
    }

    /*加载pulltorefresh和listview头部 */
    private void scollViewss() {
        // 设置上拉或者下拉的listview
        pullToRefreshListView.setPullLoadEnabled(false); // 加载更多
        // Pull-up loading is off but scroll loading is on. Both refresh callbacks finish at once
        // and report no more data, so neither gesture ever loads anything.
        pullToRefreshListView.setScrollLoadEnabled(true);
        listView = pullToRefreshListView.getRefreshableView();
        // Inflated with a null parent. It is attached below through addHeaderView, which puts it
        // at list position 0 above the cart rows.
        view_header = LayoutInflater.from(this).inflate(R.layout.gouwuche_order_address, null);
        tvName = (TextView) view_header.findViewById(R.id_2.tvName);
        tvAddress = (TextView) view_header.findViewById(R.id_2.tvAddress);
        layout_setAddress = (LinearLayout) view_header.findViewById(R.id_2.layout_setAddress);
        listView.setDivider(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);

        aCache = ACache.get(GouwuCar_OrderActivity.this);
        JSONObject jsonObject = null;
        // Without the cached entry, the list stays empty and the total fields keep their layout
        // text.
        if (aCache.getAsJSONObject("gouwuche_order") != null) {
            try {
                jsonObject = aCache.getAsJSONObject("gouwuche_order").getJSONObject("cart");
                // The sum is divided by 1000.00 before display. Example: total_money 12000 and
                // total_courier_money 3000 give 15000/1000.00 = 15.0, shown as "15.0", with the
                // courier part shown as 3.0.
                Double sum = (aCache.getAsJSONObject("gouwuche_order").getDouble("total_money") +
                        aCache.getAsJSONObject("gouwuche_order").getDouble("total_courier_money"))/1000.00;
                money.setText(sum + "");
                tv_courier.setText("含运费（￥"+ aCache.getAsJSONObject("gouwuche_order").getDouble("total_courier_money")/1000.00+"）");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // jsonObject is only assigned inside the try above. Each value under "cart" is
            // appended as one row, and a key whose value is not an object is logged and skipped.
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    list.add(jsonObject.getJSONObject(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        adapter = new Fzt_GouwuCarOrder_Adapter(this, list);
        // The header must be added before setAdapter for it to show above the rows.
        listView.addHeaderView(view_header,null,true);
        listView.setAdapter(adapter);
        update();
        getGoodsAddress(GouwuCar_OrderActivity.this);
        // Opens the address screen with request code 1. onActivityResult reloads the address only
        // when the result code is 2.
        view_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(GouwuCar_OrderActivity.this, DeliveryAddressActivity.class), 1);
            }
        });
    }

    /* listview 的刷新 （下拉 上拉）*/
    private void update() {
        // 设置下拉刷新监听
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    // No data is fetched on refresh. The view is immediately marked complete and
                    // the update time is stamped, which keeps the list static.
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pullToRefreshListView.onPullDownRefreshComplete();
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.setHasMoreData(false);
                        PullDowntools.setLastUpdateTime(pullToRefreshListView);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pullToRefreshListView.onPullDownRefreshComplete();
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.setHasMoreData(false);//防止加载更多
                        PullDowntools.setLastUpdateTime(pullToRefreshListView);
                    }
                });
        PullDowntools.setLastUpdateTime(pullToRefreshListView);
        // Starts one refresh cycle as soon as the screen opens. It is completed right away by the
        // listener above.
        pullToRefreshListView.doPullRefreshing(true, 500);
    }

    /*获取购物车对话框*/
    public void showGetData() {
        // The listener is built once and reused. The dialog itself is recreated on every call.
        if (onclick == null) // 监听
        {
            onclick = new Type_choose.Onclick() {
                @Override
                public void OnClickLisener(View v) {
                }

                @Override
                public void conten(String content) {
                    // Chosen content is forwarded to the payment dialog, and the chooser is
                    // closed, only when a payment dialog already exists.
                    if (dialog_pay != null) {
                        dialog_pay.setContent(content);
                        dialog_pay.setInput(content);
                        dialog.dismiss();
                    }
                }
            };
        }

        dialog = new Type_choose(GouwuCar_OrderActivity.this, R.style.loading_dialog, onclick);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The width is read after show() and set to the full screen width in pixels, so the dialog
        // spans the screen.
        if (dm == null)
            dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels);
        dialog.getWindow().setAttributes(lp);
    }

    /*取消获取购物车对话框*/
    public void dismiss() {
        dialog.dismiss();
    }


    /*获取支付对话框*/
    public void showGetData2() {
        // 支付dialog
        if (onclick_pay == null) // 监听 [支付方式选择】
        {
            // Built once per activity. It captures state_pay and pay_onclick, which it creates
            // lazily on the first confirmation.
            onclick_pay = new Pay_order.Onclick() {
                @Override
                public void OnClickLisener(View v, String pay_type) {
                    // Only the confirm button continues. Any other view id that the dialog reports
                    // is ignored.
                    if (v.getId() == R.id.tv_confirm) {
                        pay_types = pay_type;
                        if (pay_onclick == null) // 输入支付密码 监听
                        {
                            pay_onclick = new Pay_Dialog.Onclick() {
                                @Override
                                public void OnClickLisener(View v) {
                                    // Fewer than 6 entered characters only shows a toast. The
                                    // order is posted only when the length is at least 6 and the
                                    // device reports connectivity.
                                    if (state_pay.inputLenth() < 6) {
                                        MyToast.makeText(GouwuCar_OrderActivity.this, "支付密码至少6位，请重新输入。", Toast.LENGTH_SHORT, 2).show();
                                    } else {
                                        if (EmptyLayout.isConnectivity(GouwuCar_OrderActivity.this)){
                                            // Everything from the last comma of pay_types onward
                                            // is dropped, so "a,b," becomes "a,b". The value needs
                                            // at least one comma for substring to succeed. Order
                                            // type and source come from the "type" and "laiyuan"
                                            // intent extras.
                                            createOrder(getIntent().getStringExtra("type"), GouwuCar_OrderActivity.this, getIntent().getStringExtra("laiyuan"),
                                                    pay_types.substring(0, pay_types.lastIndexOf(",")), state_pay.password(), buy_param);
                                        }else {
                                            MyToast.makeText(GouwuCar_OrderActivity.this, "请检查网络链接。", Toast.LENGTH_LONG, 2).show();
                                        }
                                    }
                                }
                            };
                        }
                        // Created before showGetData_pay, so pay_onclick can read the password
                        // from it when it fires.
                        if (state_pay == null)
                            state_pay = new IntetnetState();
                        state_pay.showGetData_pay(0, GouwuCar_OrderActivity.this, dm2, pay_onclick);
                        // Passes the settle button to the password dialog's dismiss handling.
                        state_pay.dismissLinsener(tv_jiesuan);
                    }
                }
            };
        }

        try {
            // The method list is rebuilt from the cache on each call, and the current text of the
            // money view is passed as the amount shown.
            JSONObject jsonObject = aCache.getAsJSONObject("gouwuche_order").getJSONObject("pay_type").getJSONObject("payment");
            dialog_pay = new Pay_order(this, R.style.loading_dialog, onclick_pay, jsonObject, money.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_pay.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_pay.show();
        if (dm == null)
            dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialog_pay.getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels);
        dialog_pay.getWindow().setAttributes(lp);
    }


    /**
     * Bank-information step of the luxury flow. Its listener is recreated on each call, and
     * confirm posts the order with the given pay_type unchanged and an empty payment password. The
     * dialog is sized with dm2 rather than dm, so it does not depend on another dialog having run
     * first.
     */
    public void showGetData4(final String pay_type, JSONObject jsonObject3){
        //奢侈品支付 银企直连
        pay_bank_onclick = new Pay_bankInformation.Onclick() {
            @Override
            public void OnClickLisener(View v) {
                if (v.getId() == R.id.tv_confirm){
                    createOrder(getIntent().getStringExtra("type"), GouwuCar_OrderActivity.this,
                            getIntent().getStringExtra("laiyuan"), pay_type, "", buy_param);
                }
            };
        };

        try {
            pay_bankInformation = new Pay_bankInformation(this, R.style.loading_dialog, pay_bank_onclick, jsonObject3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pay_bankInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pay_bankInformation.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pay_bankInformation.show();
        WindowManager.LayoutParams lp = pay_bankInformation.getWindow().getAttributes();
        lp.width = (int) (dm2.widthPixels);
        pay_bankInformation.getWindow().setAttributes(lp);
    }



    /**
     * Luxury-goods payment dialog. Unlike showGetData2, its listener is rebuilt on every call.
     * Confirming a method does not ask for a password; it opens the bank dialog with the cached
     * "line_pay_info" object.
     */
    public void showGetData3() { //显示奢侈品购物车对话框
        // 支付dialog， 监听 【支付方式选择】
        pay_lux_onclick = new Pay_luxuryOrder.Onclick() {
            @Override
            public void
            OnClickLisener(View v, String pay_type) {
                if (v.getId() == R.id.tv_confirm) {
                    pay_types = pay_type;
                    //银企直连
                        try {
                            // The raw pay_type is stored and forwarded without the comma trimming
                            // used in the normal flow.
                            showGetData4(pay_types, aCache.getAsJSONObject("gouwuche_order").getJSONObject("line_pay_info"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            }
        };

        try {
            // Reads the same cached "payment" object as the normal dialog.
            JSONObject jsonObject = aCache.getAsJSONObject("gouwuche_order").getJSONObject("pay_type").getJSONObject("payment");
            pay_luxuryOrder = new Pay_luxuryOrder(this, R.style.loading_dialog, pay_lux_onclick, jsonObject, money.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pay_luxuryOrder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pay_luxuryOrder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pay_luxuryOrder.show();
        if (dm == null)
            dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = pay_luxuryOrder.getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels);
        pay_luxuryOrder.getWindow().setAttributes(lp);
    }





    /*取消获取支付对话框*/
    public void dismiss2() {
        // Closes the normal payment dialog only. The luxury and bank dialogs are closed in deal.
        dialog_pay.dismiss();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id_2.fzt_gouwuCar_relayout_title:
                finish();
                break;
            case R.id_2.tv_jiesuan: // 结算
                // A "good_type" extra containing "SCP" always takes the luxury flow.
                if (getIntent().getStringExtra("good_type").contains("SCP")){ // 奢品购物车
                    showGetData3();
                }else {
                    try {
                        // For other goods, org.json getJSONObject throws when "line_pay_info" is
                        // missing or is not an object. That exception is what routes to the normal
                        // payment flow in the catch; when the object is present, the luxury flow
                        // runs.
                        if (aCache.getAsJSONObject("gouwuche_order").getJSONObject("line_pay_info") != null){
                            showGetData3(); // 奢品支付
                        }
                    }catch (Exception e){
                        showGetData2(); // 普通支付
                    }
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any returning screen with result code 2 triggers a
        // reload.
        if (resultCode==2)
            getGoodsAddress(GouwuCar_OrderActivity.this);
    }

    /* 获取收货地址列表（获取默认地址）*/
    private void getGoodsAddress(final Context context) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(fzt_gouwuCar_relayout_title, GouwuCar_OrderActivity.this);
        // The same millisecond timestamp is sent as "time" and used in the signature, so both must
        // come from this one value.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getGoodsAddress;
        Map<String, Object> map = new HashMap<>();
        // This request carries no data payload, so the signature is made from an empty payload and
        // the timestamp.
        map.put("sign", XUtil.md5("", time) + "");

        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Only status 0 is treated as success. Any other status hides the name and
                    // address and shows the set-address prompt.
                    if (result.getInt("status")==0){
                        // Stops at the first entry whose default flag is 1. If none is found, the
                        // views and address_id keep their previous values.
                        for (int i = 0;i<result.getJSONArray("data").length();i++){
                            if (result.getJSONArray("data").getJSONObject(i).getInt("default")==1){
                                tvAddress.setText(result.getJSONArray("data").getJSONObject(i).getString("address"));
                                address_id = result.getJSONArray("data").getJSONObject(i).getInt("id");
                                tvName.setText(result.getJSONArray("data").getJSONObject(i).getString("name")+" （"+result.getJSONArray("data").getJSONObject(i).getString("tel")+"）");
                                tvAddress.setVisibility(View.VISIBLE);
                                tvName.setVisibility(View.VISIBLE);
                                layout_setAddress.setVisibility(View.GONE);
                                break;
                            }
                        }
                    }else {
                        // Hides the address lines and shows the prompt to add an address.
                        tvAddress.setVisibility(View.GONE);
                        tvName.setVisibility(View.GONE);
                        layout_setAddress.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // The loading indicator is dismissed after both a parsed response and a parse
                // failure.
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

    /*创建（购物车）订单*/
    private void createOrder(String type, final Context context, String laiyuan, final String pay_type, String password, String buy_param) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null,this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.creatOrder;
        Map<String, Object> map = new HashMap<>();
        // Every order field goes into one JSON object. Its string form is both the "data"
        // parameter and the signed payload.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address_id", address_id);
            jsonObject.put("type", type);
            jsonObject.put("buy_param", buy_param);
            jsonObject.put("pay_type", pay_type);
            jsonObject.put("p_password", password);

            // A source containing "car" sends the "cart_id" string extra. Any other source sends
            // the int "id" extra, which defaults to 0.
            if (laiyuan.contains("car")){
                jsonObject.put("cart_id",getIntent().getStringExtra("cart_id"));
            }else {
                jsonObject.put("id", getIntent().getIntExtra("id", 0));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        // The signature covers the exact JSON string sent above, so any change to the object must
        // happen before this line.
        map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");

        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // A non-zero status only shows the server message. Status 0 branches on the
                    // "data" string.
                    if (result.getInt("status")==0){
                        try {
                            // An empty "data" string means nothing remains to pay: deal closes the
                            // dialogs, shows the message and opens the order list.
                            if (result.getString("data").isEmpty()){
                                deal(context, result);
                            }else {
                                // A non-empty "data" string is handed to PayType.pay_zfb2. Its
                                // callback opens the order list and closes this screen whatever
                                // the result flag says.
                                PayType payType = new PayType();
                                PayType.SucceedPay succeedPay = new PayType.SucceedPay() {
                                    @Override
                                    public void callBack(Boolean back, String pay_type) {
                                        startActivity(new Intent(context, MyOrderActivity.class));
                                        finish();
                                    }
                                };
                                // The dialog cleanup below is wrapped in its own try because
                                // state_pay and dialog_pay are null when the order came from the
                                // luxury flow.
                                payType.pay_zfb2(context, result.getString("data"), succeedPay);
                                // 支付已发起，关闭支付相关对话框
                                try {
                                    state_pay.payDialog_dismiss();
                                    dialog_pay.dismiss();
                                }catch (Exception e){
                                }
                            }
                        }catch (Exception e){
                            // Reached when "data" cannot be read as a string. The message is
                            // shown, and the same completion path as an empty "data" runs.
                            MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                            deal(context, result);
                        }
                    }else {
                        // The settle button is made clickable again below in every outcome of a
                        // parsed response.
                        tvAddress.setClickable(true);
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Runs after both success and parse failure, mirroring onError.
                tv_jiesuan.setClickable(true);
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // After a network error the settlement button is made clickable again.
                tv_jiesuan.setClickable(true);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cached order is dropped when the screen is destroyed, so it must be written again
        // before this checkout can be reopened.
        if (aCache != null && aCache.getAsJSONObject("gouwuche_order") != null){
            aCache.remove("gouwuche_order");
        }
    }

    /**
     * Shared completion path for a finished order. It closes every payment dialog that exists,
     * shows the server "msg", opens MyOrderActivity and finishes this screen.
     */
    private void deal(Context context, JSONObject result) {
        // The password dialog and the method dialog are closed together, and only when both exist.
        if (state_pay != null && dialog_pay != null){
            state_pay.payDialog_dismiss();
            dialog_pay.dismiss();
        }
        // Luxury-flow dialogs are closed only if they were created and are still showing.
        if (pay_bankInformation != null && pay_bankInformation.isShowing()){
            pay_bankInformation.dismiss();
        }
        if (pay_luxuryOrder != null && pay_luxuryOrder.isShowing()){
            pay_luxuryOrder.dismiss();
        }
        try {
            MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if reading "msg" failed above, so the user always lands on the order list.
        startActivity(new Intent(context, MyOrderActivity.class));
        finish();
    }





}

/*
 * Shows the user's online shopping cart in a pull-to-refresh list, lets them select entries, and
 * submits the chosen cart entries to confirm an order. Loading starts from an automatic pull-down
 * refresh, and onlineOrder posts a signed request that fills the list of cart groups the adapter
 * displays. The adapter reports selection changes back through the Handler. The Handler keeps
 * allMoney, the selected total shown on screen, and total_money, the full cart total that
 * select-all uses. Checkout gathers the cart_id of goods flagged "true", posts them in
 * confirmOrder, caches the response and opens the order screen.
 */
package com.example.tanbo.activity;

import MyView.MyToast;

import Utils.ACache;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_GouwuCar_Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class GouwuCar_onlineActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout fzt_gouwuCar_relayout_title,  relayout_jiesuan;
    private TextView tv_AllMoney,tv_jiesuan;
    private PullToRefreshListView pullToRefreshListView;
    private Fzt_GouwuCar_Adapter adapter;
    private ListView listView;
    /**
     * Full cart total: the server amount divided by 1000, set on each successful load and by
     * handler message 2; select-all copies it into allMoney.
     */
    private Double total_money;
    private DisplayMetrics dm;
    private CheckedTextView gouwuCar_ct_all;
    /**
     * 1 makes the next successful load replace the list and reset selection; such a load sets it
     * to 2, and each pull-down sets it back to 1.
     */
    private int first=1;
    private Handler handler;
    /**
     * Cart groups shared with the adapter and edited in place; each group and each entry of its
     * goods array carries a type string of "true" or "false" that marks selection.
     */
    private List<JSONObject> list=new ArrayList<JSONObject>();
    /**
     * Sum of selected prices shown in tv_AllMoney; it starts at 0.0, and its text "0.0" is what
     * checkout treats as nothing selected.
     */
    private  Double allMoney=0.0;
    /**
     * Created only once confirmOrder succeeds, so onDestroy has nothing to clear when no order was
     * confirmed.
     */
    private ACache aCache;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gouwu_car_online);
        initView();
    }

    private void initView(){
        fzt_gouwuCar_relayout_title=(RelativeLayout)findViewById(R.id.fzt_gouwuCar_relayout_title);
        tv_AllMoney=(TextView)findViewById(R.id.tv_AllMoney);
        relayout_jiesuan=(RelativeLayout)findViewById(R.id.relayout_jiesuan);
        gouwuCar_ct_all=(CheckedTextView)findViewById(R.id.gouwuCar_ct_all);
        pullToRefreshListView=(PullToRefreshListView)findViewById(R.id.fzt_gouwuCar_pulltoRefresh);
        tv_jiesuan=(TextView)findViewById(R.id.tv_jiesuan);
        tv_jiesuan.setOnClickListener(this);
        relayout_jiesuan.setOnClickListener(this);
        fzt_gouwuCar_relayout_title.setOnClickListener(this);
        scollViewss();
    }

    private void scollViewss(){
        //下拉刷新
        pullToRefreshListView.setPullLoadEnabled(false);
        // Loading by scrolling stays on, but onPullUpToRefresh only ends the load and reports no
        // more data, because the whole cart arrives in one request.
        pullToRefreshListView.setScrollLoadEnabled(true);
        listView=pullToRefreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this,R.color.themeColor4)));
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.width_12_8));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);
        // Receives amounts from the adapter. Message 1 adds obj to both totals. Message 2 adds obj
        // to the selected total and replaces the cart total with arg1/1000.0, so arg1 12500 gives
        // 12.5. Any other message with a non-null obj only adds to the selected total. Returning
        // false lets the Handler's own handleMessage run too.
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg.what==1){
                    total_money+=(Double)msg.obj;
                    allMoney+=(Double) msg.obj;
                    tv_AllMoney.setText(String.valueOf(allMoney)+"");
                }else if (msg.what==2){
                    allMoney+=(Double) msg.obj;
                    tv_AllMoney.setText(String.valueOf(allMoney)+"");
                    total_money=msg.arg1/1000.0;
                }else if (msg.obj!=null){
                    allMoney+=(Double) msg.obj;
                    tv_AllMoney.setText(String.valueOf(allMoney)+"");
                }
                return false;
            }
        });
        // The adapter gets this same list and handler, so flag changes it makes and the amounts it
        // sends reach this screen's totals.
        adapter=new Fzt_GouwuCar_Adapter(this,list,handler,listView);
        listView.setAdapter(adapter);
        update();
        // The screen starts by showing "0.0", the text the checkout button checks for.
        tv_AllMoney.setText(allMoney+"");
    }

    /**
     * Registers the refresh callbacks and then starts a refresh, which drives the first load.
     */
    private void update(){
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the flag makes the response replace the list instead of appending to
                // it.
                first=1;
                onlineOrder(GouwuCar_onlineActivity.this);
                adapter.setType("online");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullToRefreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                pullToRefreshListView.onPullDownRefreshComplete();
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.setHasMoreData(false);
                PullDowntools.setLastUpdateTime(pullToRefreshListView);
            }

        });
        PullDowntools.setLastUpdateTime(pullToRefreshListView);
        // Starts a refresh with a 500 delay argument after the listener is set, so
        // onPullDownToRefresh runs and loads the cart without the user pulling.
        pullToRefreshListView.doPullRefreshing(true, 500);
    }

    /**
     * Finishes a load that appended entries: it redraws the list, ends both refresh indicators and
     * marks more data as available.
     */
    private  void Jiazai(final Fzt_GouwuCar_Adapter adapter_flag, final List<JSONObject> list){
        adapter_flag.notifyDataSetChanged();
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
        pullToRefreshListView.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(pullToRefreshListView);

    }

    //加载所有数据
    private  void onlineOrder(final Context context){
        // Requests the whole cart for the type passed in the Intent. The sign covers the JSON data
        // string and curTime, and the same curTime is sent as time, so both must come from this
        // one value.
        long curTime = System.currentTimeMillis();//当前时间戳
        String url = MyUrl.url+MyUrl.gouwuche;
        Map<String,Object> map = new HashMap<String,Object>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("type",getIntent().getStringExtra("type"));
            //type 不含 ‘spe’ 时才传 ‘cart_type’
            if (!getIntent().getStringExtra("type").contains("spe"))
                jsonObject.put("cart_type","online");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",jsonObject.toString());
        map.put("sign",XUtil.md5(jsonObject.toString(), curTime)+"");
        map.put("appid", MyUrl.appId);
        map.put("uid",MyApplication.getInstance().uid+"");
        map.put("time", curTime+"");
        XUtil.Post(url,map, new MyCallBack<JSONObject>(){
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success; any other status ends the refresh, reports no more
                    // data and shows the server's msg.
                    if (result.getInt("status")==0) {
                        // Dividing by 1000 turns a server amount of 25000 into 25.0.
                        total_money = result.getJSONObject("data").getDouble("total_money") / 1000.0;
                        // On a fresh load the old list, the selected total and the select-all box
                        // are cleared before refilling, so nothing stays selected from an earlier
                        // load.
                        if (first == 1) {
                            list.clear();
                            allMoney = 0.0;
                            gouwuCar_ct_all.setChecked(false);
                            tv_AllMoney.setText(allMoney + "");
                            Iterator<String> iterator = result.getJSONObject("data").getJSONObject("cart").keys();
                            while (iterator.hasNext()) {
                                String iteratorKey = iterator.next();
                                try {
                                    // Each group is marked unselected as it is added, which
                                    // matches the zero total set just above.
                                    result.getJSONObject("data").getJSONObject("cart").getJSONObject(iteratorKey).put("type","false");
                                    list.add(result.getJSONObject("data").getJSONObject("cart").getJSONObject(iteratorKey));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            pullToRefreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            pullToRefreshListView.onPullDownRefreshComplete();
                            pullToRefreshListView.onPullUpRefreshComplete();
                            // Responses after this one append until the next pull-down sets the
                            // flag back to 1.
                            first = 2;
                        } else {
                            // Otherwise entries are appended to the current list without clearing
                            // it, and Jiazai finishes the refresh.
                            Iterator<String> iterator = result.getJSONObject("data").getJSONObject("cart").keys();
                            while (iterator.hasNext()) {
                                String iteratorKey = iterator.next();
                                try {
                                    result.getJSONObject("data").getJSONObject("cart").getJSONObject(iteratorKey).put("type","false");
                                    list.add(result.getJSONObject("data").getJSONObject("cart").getJSONObject(iteratorKey));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Jiazai(adapter, list);
                        }
                    }else{
                        // The scroll settings are reset here only when the list is empty.
                        if (list.size()==0){
                            listView.setVerticalScrollBarEnabled(true);
                            pullToRefreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        }
                        pullToRefreshListView.onPullDownRefreshComplete();
                        pullToRefreshListView.onPullUpRefreshComplete();
                        pullToRefreshListView.setHasMoreData(false);
                        PullDowntools.setLastUpdateTime(pullToRefreshListView);
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context,"数据解析异常，请稍候重试。.",Toast.LENGTH_SHORT,2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network failure only ends the indicators; the current list and totals stay as
                // they were.
                pullToRefreshListView.onPullDownRefreshComplete();
                pullToRefreshListView.onPullUpRefreshComplete();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both branches close the screen.
            case R.id.fzt_gouwuCar_relayout_title:
                if (adapter!=null){
                    finish();
                }else{
                    finish();
                }
                break;
            case R.id.relayout_jiesuan:
                //全选 和  全不选
                try {
                    // Toggles by the box's state. Checked clears every group and goods flag and
                    // zeroes the selected total. Unchecked sets every flag and copies the full
                    // cart total.
                    if (gouwuCar_ct_all.isChecked()){
                        for (int i=0;i<list.size();i++){
                                list.get(i).put("type","false");
                                // A group without a goods array throws here and stops the toggle
                                // partway, leaving the groups before it already changed.
                                for (int m=0;m<list.get(i).getJSONArray("goods").length();m++){
                                    list.get(i).getJSONArray("goods").getJSONObject(m).put("type","false");
                                }
                        }
                        gouwuCar_ct_all.setChecked(false);
                        // The text becomes "0", not "0.0", so after deselecting all the checkout
                        // text check does not match and the empty cart_id check stops checkout
                        // instead.
                        tv_AllMoney.setText("0");
                        allMoney=0.0;
                        adapter.notifyDataSetChanged();
                    }else{
                        for (int i=0;i<list.size();i++) {
                            list.get(i).put("type","true");
                            for (int m=0;m<list.get(i).getJSONArray("goods").length();m++){
                                list.get(i).getJSONArray("goods").getJSONObject(m).put("type","true");
                            }
                        }
                        gouwuCar_ct_all.setChecked(true);
                        adapter.notifyDataSetChanged();
                        // The selected total takes the full cart total, and later handler messages
                        // adjust it from there.
                        allMoney=total_money;
                        tv_AllMoney.setText(total_money+"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_jiesuan:
                //结算按钮
                if (tv_AllMoney.getText().toString().equals("0.0")){
                    MyToast.makeText(this,"请选择商品。",Toast.LENGTH_SHORT,2).show();

                }else{
                                // Collects the cart_id of every goods entry whose type contains
                                // "true"; ids 12 and 15 give "12,15,". A group whose goods can't
                                // be read is skipped.
                                StringBuffer cart_id=new StringBuffer();
                                for (int i=0;i<list.size();i++){
                                    try {
                                        for (int m=0;m<list.get(i).getJSONArray("goods").length();m++){
                                            if (list.get(i).getJSONArray("goods").getJSONObject(m).getString("type").contains("true")){
                                                cart_id.append(list.get(i).getJSONArray("goods").getJSONObject(m).getInt("cart_id")+",");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                //没有选中的商品
                                if (cart_id.length()==0){
                                    MyToast.makeText(this,"请选择商品。",Toast.LENGTH_SHORT,2).show();
                                    // break leaves the switch, so no request is sent.
                                    break;
                                }
                                // The button stays unclickable until confirmOrder's callback runs,
                                // which blocks duplicate submissions.
                                tv_jiesuan.setClickable(false);

                                // Cutting at lastIndexOf drops the trailing comma, turning
                                // "12,15," into "12,15".
                                confirmOrder(GouwuCar_onlineActivity.this, cart_id.toString().substring(0, cart_id.toString().lastIndexOf(",")));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the order data that confirmOrder cached for the order screen, if it is still
        // there.
        if (aCache!=null&&aCache.getAsJSONArray("gouwuche_order")!=null)
            aCache.remove("gouwuche_order");

    }

    //提交选中的购物车商品，确认订单
    private void confirmOrder(final Context context, final String cart_id){
        // Posts the selected cart ids, signed the same way as onlineOrder. The loading state shown
        // here and the button disabled in onClick are both restored in either callback.
        final IntetnetState state=new IntetnetState();
        state.showGetData(null,this);
        long curTime = System.currentTimeMillis();//当前时间戳
        String url = MyUrl.url+MyUrl.confirmOrder;
        Map<String,Object> map = new HashMap<String,Object>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("type",getIntent().getStringExtra("type"));
            jsonObject.put("cart_id",cart_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",jsonObject.toString());
        map.put("sign",XUtil.md5(jsonObject.toString(), curTime)+"");
        map.put("appid", MyUrl.appId);
        map.put("uid",MyApplication.getInstance().uid+"");
        map.put("time", curTime+"");
        XUtil.Post(url,map, new MyCallBack<JSONObject>(){
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        if (aCache==null)
                            aCache=ACache.get(context);
                        // The response data is cached under gouwuche_order with a time argument of
                        // 3600 for the order screen, while the Intent carries laiyuan "car", the
                        // cart ids and the type.
                        aCache.put("gouwuche_order",result.getJSONObject("data"),3600);
                        startActivity(new Intent(context,GouwuCar_OrderActivity.class)
                                .putExtra("laiyuan","car").putExtra("cart_id",cart_id)
                                .putExtra("type",getIntent().getStringExtra("type")).putExtra("good_type","")
                                .putExtra("buy_param",""));
                    }else{
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context,"数据解析异常，请稍候重试。.",Toast.LENGTH_SHORT,2).show();
                }
                // This runs after the try block, so the button comes back and the loading state
                // closes even when parsing fails.
                tv_jiesuan.setClickable(true);
                state.dismiss();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                tv_jiesuan.setClickable(true);
                state.dismiss();

                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });


    }
}

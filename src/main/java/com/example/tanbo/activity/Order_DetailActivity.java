/*
 * Shows one order's details from two sources. The "order" JSON passed in the intent fills the
 * summary and the goods rows right away. A signed POST by type and id then fills the order,
 * member, shop and consignee fields when it returns. Each goods row gets a button that opens the
 * review screen or the review-viewing screen. When the review screen returns result code 2, the
 * row, its JSON and the order list screen's handler are updated to the viewing state.
 */
package com.example.tanbo.activity;

import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import baidu.location.PLActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_DetailActivity extends AppCompatActivity {
    private ImageView fzt_myoder_img_userPic;
    private TextView fzt_myoder_tv_userName;
    private TextView fzt_myoder_tv_state;
    private TextView fzt_myoder_tv_serial;
    private TextView fzt_myoder_tv_time;
    private TextView fzt_myoder_tv_count;
    private TextView fzt_myoder_tv_check;
    private TextView fzt_myoder_tv_additional;
    private LinearLayout fzt_myoder_layout_addOrder;

    private TextView tv_members;
    private ImageView img_userPic;
    private TextView tv_serial;
    private TextView tv_serialMoney;
    private TextView tv_serialProgress;
    private TextView tv_serialTime;
    private TextView tv_consigneeName;
    private TextView tv_consigneeAddress;
    private TextView tv_consigneePhone;
    private TextView tv_merchants;
    private ImageView img_phone;
    private TextView tv_chakan;

    /**
     * Parsed from the "order" extra in onCreate. If parsing fails it stays null, and setData, the
     * row clicks and onActivityResult all read it.
     */
    private JSONObject jsonObject_onlineOrder;
    private LayoutInflater inflater;

    /**
     * Indexed by status + 2, so status runs from -2 to 5. For example, -2 gives "撤单", 0 gives
     * "交易完成", 1 gives "待支付" and 5 gives "待评价". Any status outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] states = {"撤单","已关闭","交易完成","待支付","商家确认","待发货","已发货","待评价",};

    /**
     * 程序启动必需要执行的方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order__detail);
        inflater = LayoutInflater.from(this);
        try {
            // getString("order") is expected to hold a JSON object string. A malformed value is
            // only logged.
            jsonObject_onlineOrder = new JSONObject(getIntent().getExtras().getString("order"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initView();
        // The request is asynchronous, so setData fills the local summary first and the network
        // fields arrive later in the callback.
        orderDetial(this);
        setData();
    }
    private void initView(){
        fzt_myoder_img_userPic = (ImageView)findViewById(R.id.fzt_myoder_img_userPic);
        fzt_myoder_tv_userName = (TextView)findViewById(R.id.fzt_myoder_tv_userName);
        fzt_myoder_tv_state = (TextView)findViewById(R.id.fzt_myoder_tv_state);
        fzt_myoder_tv_serial = (TextView)findViewById(R.id.fzt_myoder_tv_serial);
        fzt_myoder_tv_time = (TextView)findViewById(R.id.fzt_myoder_tv_time);
        fzt_myoder_tv_count = (TextView)findViewById(R.id.fzt_myoder_tv_count);
        fzt_myoder_tv_check = (TextView)findViewById(R.id.fzt_myoder_tv_check);
        fzt_myoder_tv_additional = (TextView)findViewById(R.id.fzt_myoder_additional);
        fzt_myoder_layout_addOrder = (LinearLayout)findViewById(R.id.fzt_myoder_layout_addOder);

        tv_members = (TextView)findViewById(R.id.tv_members);
        img_userPic = (ImageView)findViewById(R.id.img_userPic);
        tv_serial = (TextView)findViewById(R.id.tv_serial);
        tv_serialMoney = (TextView)findViewById(R.id.tv_serialMoney);
        tv_serialProgress = (TextView)findViewById(R.id.tv_serialProgress);
        tv_serialTime = (TextView)findViewById(R.id.tv_serialTime);
        tv_consigneeName = (TextView)findViewById(R.id.tv_consigneeName);
        tv_consigneeAddress = (TextView)findViewById(R.id.tv_consigneeAddress);
        tv_consigneePhone = (TextView)findViewById(R.id.tv_consigneePhone);
        tv_merchants = (TextView)findViewById(R.id.tv_merchants);
        img_phone = (ImageView)findViewById(R.id.img_phone);

    }
    /**
     * Inflates one goods row, fills it from the goods JSON and appends it to viewGrop. The click
     * listener keeps a reference to that same goods object, so later changes to its is_book value
     * change what the button does.
     */
    private void addView1(final LinearLayout viewGrop, final LayoutInflater inflater, final JSONObject goods){
        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = inflater.inflate(R.layout.fzt_morder_item_childs_item, null);
        ImageView fzt_moder_item_childs_imgPic = (ImageView) view.findViewById(R.id.fzt_moder_item_childs_imgPic);
        TextView fzt_moder_item_childs_title = (TextView) view.findViewById(R.id.fzt_moder_item_childs_title);
        TextView fzt_moder_item_childs_parameter = (TextView) view.findViewById(R.id.fzt_moder_item_childs_parameter);
        TextView fzt_moder_item_childs_money = (TextView) view.findViewById(R.id.fzt_moder_item_childs_money);
        TextView fzt_moder_item_childs_m_interal = (TextView) view.findViewById(R.id.fzt_moder_item_childs_m_interal);
        TextView fzt_moder_item_childs_s_interal = (TextView) view.findViewById(R.id.fzt_moder_item_childs_s_interal);
        TextView tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
        TextView tv_chakan = (TextView) view.findViewById(R.id.tv_chakan);
        TextView tv_priceCount = (TextView) view.findViewById(R.id.tv_priceCount);
        try {
            XUtil.display(fzt_moder_item_childs_imgPic, MyUrl.urlPic +goods.getString("pic"),false);
            tv_danwei.setText(goods.getString("unit"));
            // Money is stored in thousandths. For example, money 12500 with num 3 shows "12.5*3".
            tv_priceCount.setText(goods.getDouble("money")/1000+"*"+goods.getInt("num"));
            fzt_moder_item_childs_title.setText(goods.getString("title"));
            // is_book 0 shows a "查看" (view) button and 1 shows "评价" (review). Any other value
            // hides the button.
            if(goods.getInt("is_book") == 0){
                tv_chakan.setVisibility(View.VISIBLE);
                tv_chakan.setText("查看");
            }else if(goods.getInt("is_book") == 1){
                tv_chakan.setVisibility(View.VISIBLE);
                tv_chakan.setText("评价");

            }else
                tv_chakan.setVisibility(View.GONE);

            fzt_moder_item_childs_money.setText("￥"+ goods.getDouble("money")/1000);
            fzt_moder_item_childs_m_interal.setText(""+(goods.getDouble("m_interal")/1000));
            fzt_moder_item_childs_s_interal.setText(goods.getDouble("s_interal")/1000+"");
            // The parameter line shows only for a non-empty value, so empty strings do not leave a
            // bare "参数：" label.
            if(goods.getString("parameter") != null && !goods.getString("parameter").isEmpty()){
                fzt_moder_item_childs_parameter.setVisibility(View.VISIBLE);
                fzt_moder_item_childs_parameter.setText("参数：" + goods.getString("parameter"));
            }else{
                fzt_moder_item_childs_parameter.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The row is added even when a field failed to parse. Fields after the failing one then
        // keep their layout defaults.
        view.setLayoutParams(lp);
        viewGrop.addView(view);
        tv_chakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnimationUtils animationUtils;
                animationUtils = new AnimationUtils();
                v.startAnimation(animationUtils.loadAnimation(Order_DetailActivity.this,R.anim.bg_alpha));
                try {
                    // is_book is read at click time, so a row switched to 0 by onActivityResult
                    // opens the viewing screen on its next click.
                    if(goods.getInt("is_book") == 1){
                        Bundle bundle = new Bundle();
                        bundle.putString("type",getIntent().getExtras().getString("type"));
                        bundle.putString("order",goods.toString());
                        try {
                            bundle.putInt("order_id",jsonObject_onlineOrder.getInt("id"));
                            bundle.putString("time", jsonObject_onlineOrder.getString("addtime"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Remembers the row index for onActivityResult. It equals the goods array
                        // index as long as the container holds only the rows setData added, in
                        // order.
                        pj_position = viewGrop.indexOfChild(view);
                        // Request code 2 is passed, but onActivityResult only checks the result
                        // code.
                        startActivityForResult(new Intent(Order_DetailActivity.this, PLActivity.class).putExtras(bundle),2);
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("type",getIntent().getExtras().getString("type"));
                        bundle.putString("order",goods.toString());
                        try {
                            bundle.putString("time", jsonObject_onlineOrder.getString("addtime"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Viewing an existing review needs no result, so a plain startActivity is
                        // used. No order_id is passed on this path.
                        startActivity(new Intent(Order_DetailActivity.this, CheckPlActivity.class).putExtras(bundle));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        });
    }
    private void setData(){
        try {
            // Uses the same status + 2 mapping as the network callback.
            fzt_myoder_tv_state.setText(states[jsonObject_onlineOrder.getInt("status")+2]);
            fzt_myoder_tv_serial.setText(jsonObject_onlineOrder.getString("number"));
            fzt_myoder_tv_time.setText(TimeUtils.timeslash(jsonObject_onlineOrder.getString("addtime")+""));
            // Money is shown in thousandths, for example 30000 gives "30.0元". courier_money is
            // shown as stored, without dividing.
            fzt_myoder_tv_count.setText("共"+jsonObject_onlineOrder.getInt("num")+"件商品 合计："+jsonObject_onlineOrder.getDouble("money")/1000+"元（运费￥"+jsonObject_onlineOrder.getDouble("courier_money")+"）");

            // One row is added per goods element, in array order. An empty array clears the
            // container instead.
            if(jsonObject_onlineOrder.getJSONArray("goods") != null && jsonObject_onlineOrder.getJSONArray("goods").length()>0){
                for(int i = 0; i < jsonObject_onlineOrder.getJSONArray("goods").length(); i++){
                    addView1(fzt_myoder_layout_addOrder, inflater, jsonObject_onlineOrder.getJSONArray("goods").getJSONObject(i));
                }
            }else{
                fzt_myoder_layout_addOrder.removeAllViews();
            }
            // org.json getString throws when the key is missing rather than returning null. So a
            // missing wap_pic reaches the catch, which shows the user name and the "head" picture.
            if ( jsonObject_onlineOrder.getString("wap_pic") !=null){
                XUtil.display(fzt_myoder_img_userPic,MyUrl.urlPic + jsonObject_onlineOrder.getString("wap_pic"),true);
            }else{
                fzt_myoder_tv_userName.setVisibility(View.VISIBLE);
                XUtil.display(fzt_myoder_img_userPic,MyUrl.urlPic + jsonObject_onlineOrder.getString("head"),true);
            }
        } catch (JSONException e) {
            // Any earlier parse failure also lands here, so the avatar falls back to "head"
            // whichever field failed.
            e.printStackTrace();
            try {
                fzt_myoder_tv_userName.setVisibility(View.VISIBLE);
                XUtil.display(fzt_myoder_img_userPic,MyUrl.urlPic + jsonObject_onlineOrder.getString("head"),true);
            }  catch (JSONException e1){
                e1.printStackTrace();
            }
        }
    }
    /**
     * The order type and id come from intent extras. The payload is signed with the timestamp in
     * the same way as the other screens.
     */
    private void orderDetial(final Context context){
        long time = System.currentTimeMillis();
        String url = MyUrl.url+ MyUrl.onlineOrderDt;
        Map<String,Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",getIntent().getExtras().getString("type"));
            jsonObject.put("id",getIntent().getExtras().getInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",""+jsonObject.toString());
        map.put("sign",""+ XUtil.md5(jsonObject.toString(),time));
        map.put("appid", MyUrl.appId);
        MyApplication.getInstance();
        map.put("uid",""+MyApplication.uid);
        map.put("time",""+time);
        XUtil.Post(url,map,new MyCallBack<JSONObject>(){
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success. Any other status shows the server's msg text.
                    if(result.getInt("status") == 0){
                        JSONObject jsonObject = result.getJSONObject("data");

                        tv_serial.setText(jsonObject.getJSONObject("order").getString("number"));
                        tv_serialMoney.setText(""+(jsonObject.getJSONObject("order").getDouble("money")/1000));
                        // Money is divided by 1000 as above, and the status uses the status + 2
                        // lookup.
                        tv_serialProgress.setText(states[jsonObject.getJSONObject("order").getInt("status")+2]);
                        // addtime is read as an int here but as a string in setData, and each is
                        // passed to a different formatter.
                        tv_serialTime.setText(TimeUtils.timeslash2(jsonObject.getJSONObject("order").getInt("addtime")+""));
                        XUtil.display(img_userPic,MyUrl.urlPic + jsonObject.getJSONObject("user").getString("head"),true);
                        tv_members.setText("会员："+jsonObject.getJSONObject("user").getString("name") +"（"+jsonObject.getJSONObject("user").getString("mobile")+"）");
                        tv_merchants.setText("店铺："+jsonObject.getJSONObject("shop").getString("title")+"（"+jsonObject.getJSONObject("shop").getString("tel")+"）");


                        // getJSONObject throws for a missing "address" key, so a missing address
                        // ends in the parse-error toast. The member and shop fields are set before
                        // that point.
                        if(jsonObject.getJSONObject("address") != null){

                            tv_consigneeName.setText(jsonObject.getJSONObject("address").getString("name"));
                            tv_consigneePhone.setText(jsonObject.getJSONObject("address").getString("tel"));
                            tv_consigneeAddress.setText(jsonObject.getJSONObject("address").getString("address"));

                        }
                    }else
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context,"数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT,2).show();
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT,2).show();
            }
        });

    }
    /**
     * Row index of the goods item whose review screen was last opened. It is set just before
     * startActivityForResult.
     */
    private int pj_position = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the review screen means a review was submitted. Other codes leave the
        // row unchanged.
        if(resultCode == 2){
            try {
                // Marks the goods entry as reviewed in the shared JSON. The click listener holds
                // this same object, so its next click opens the viewing screen.
                jsonObject_onlineOrder.getJSONArray("goods").getJSONObject(pj_position).put("is_book",0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message message = new Message();
            message.what = pj_position;
            message.obj = MyUrl.onlineOrder;
            // Tells the order list screen which row changed through its static handler, with the
            // list URL as the payload. The next line relabels this screen's row button to "查看".
            MyOrderActivity.handler.sendMessage(message);
            ((TextView)fzt_myoder_layout_addOrder.getChildAt(pj_position).findViewById(R.id.tv_chakan)).setText("查看");
        }
    }
}

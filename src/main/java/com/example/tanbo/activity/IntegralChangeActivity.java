/*
 * Lets the signed-in user exchange points. The header shows name, level and scaled balances from
 * MyApplication, and the confirm button starts a checked flow. onClick validates the typed amount
 * and disables the button. showGetData2 then opens a pay-password dialog through a shared
 * IntetnetState, and the dialog's listener calls postData once the password has at least six
 * characters and the network is up. postData sends a signed form to MyUrl.url+MyUrl.interal, and
 * on status 0 opens MoneyDetailActivity with type "interal" and closes this screen; both request
 * callbacks make the confirm button clickable again.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;
import MyView.Pay_Dialog;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralChangeActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_rechargeRecord;
    private  TextView tv_intengral,tv_yue,tv_level,tv_award;
    private LinearLayout me_header;
    private RelativeLayout fzt_integral_relayout_title,fzt_integral_relayout_notice;
    private TextView  fzt_integral_tv_confirm,fzt_integral_tv_delete,fzt_me_btn_recharge,
            fzt_me_tv_userName;

    private ImageView fzt_homeFragment_me_imgPic;

    private EditText fzt_balance_et_inputMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faith_change);
        // Cached here because showGetData2 passes these metrics to the pay dialog, so they must be
        // set before any click can reach it.
        dm2 = getResources().getDisplayMetrics();
        initView();
    }
    /**
     * Binds views, wires five of them to onClick and fills the header; the MyApplication values
     * are read only here, so the header does not change while this screen stays open.
     */
    private  void initView(){
        tv_rechargeRecord=(TextView)findViewById(R.id.tv_rechargeRecord);
        fzt_integral_relayout_title=(RelativeLayout)findViewById(R.id.fzt_integral_relayout_title);
        fzt_integral_relayout_notice=(RelativeLayout)findViewById(R.id.fzt_integral_relayout_notice);
        fzt_integral_tv_delete=(TextView)findViewById(R.id.fzt_integral_tv_delete);

        me_header=(LinearLayout) findViewById(R.id.me_header);
        // These header views are looked up inside me_header rather than in the whole layout.
        tv_award=(TextView) me_header.findViewById(R.id.tv_award);
        tv_intengral=(TextView) me_header.findViewById(R.id.tv_intengral);
        tv_yue=(TextView) me_header.findViewById(R.id.tv_yue);
        tv_level=(TextView) me_header.findViewById(R.id.tv_level);
        fzt_me_btn_recharge=(TextView) me_header.findViewById(R.id.fzt_me_tv_recharge);
        fzt_me_tv_userName=(TextView) me_header.findViewById(R.id.fzt_me_tv_userName);

        fzt_homeFragment_me_imgPic=(ImageView) me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);

        fzt_balance_et_inputMoney=(EditText)findViewById(R.id.fzt_balance_et_inputMoney);
        fzt_integral_tv_confirm=(TextView)findViewById(R.id.fzt_integral_tv_confirm);
        fzt_integral_relayout_title.setOnClickListener(this);
        fzt_integral_tv_delete.setOnClickListener(this);
        fzt_integral_tv_confirm.setOnClickListener(this);
        tv_rechargeRecord.setOnClickListener(this);
        fzt_me_btn_recharge.setOnClickListener(this);
        // The header's recharge button is relabelled, and its click only shows a toast in onClick.
        fzt_me_btn_recharge.setText("订单");
        // The avatar is loaded from MyUrl.urlPic plus the stored head path only when a path
        // exists.
        if (MyApplication.head!=null){
            XUtil.display(fzt_homeFragment_me_imgPic,MyUrl.urlPic+MyApplication.head,true);
        }
        if (MyApplication.getMyData()!=null){
            fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
            // Stored amounts are divided by 1000f for display, so a stored 12500 shows as
            // "余额：12.5"; the last argument is the same prefix the text starts with, passed along
            // with the font_hei_9 color.
            tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this,R.color.font_hei_9),"余额："+MyApplication.myData.getMoney()/1000f,"余额："));

            // Points and reward use the same scaling: a stored 3000 shows as 3.0.
            tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this,R.color.font_hei_9),"积分："+MyApplication.myData.getInteral()/1000f,"积分："));
            tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this,R.color.font_hei_9),"奖励："+MyApplication.myData.getMoney1()/1000f,"奖励："));
            tv_level.setText(MyApplication.getMyData().getLevel());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_rechargeRecord:
                startActivity(new Intent(this, MoneyDetailActivity.class).putExtra("type","interal"));
                break;
            case R.id.fzt_integral_relayout_title:
                finish();
                break;
            case R.id.fzt_integral_tv_delete:
                fzt_integral_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_integral_tv_confirm:        //积分确认
                // Empty, non-numeric and non-positive amounts each stop here with a toast: "abc"
                // fails parsing and gets the same message as an empty field, while "0" or "-5"
                // fail the greater-than-zero check.
                if (fzt_balance_et_inputMoney.getText().toString().isEmpty()){
                    MyToast.makeText(this,"请输入兑换金额。",Toast.LENGTH_LONG,2).show();
                    break;
                }
                float inputInteral;
                try {
                    // The parsed value is only checked; postData later sends the field's text as
                    // typed.
                    inputInteral=Float.parseFloat(fzt_balance_et_inputMoney.getText().toString());
                } catch (NumberFormatException e) {
                    MyToast.makeText(this,"请输入兑换金额。",Toast.LENGTH_LONG,2).show();
                    break;
                }
                if (inputInteral<=0){
                    MyToast.makeText(this,"兑换积分应大于0。",Toast.LENGTH_LONG,2).show();
                    break;
                }
                // Blocks repeat taps while the dialog and request are pending; postData's success
                // and error callbacks set it clickable again.
                fzt_integral_tv_confirm.setClickable(false);
                showGetData2(this);
                break;
            case R.id.fzt_me_tv_recharge:
                MyToast.makeText(this,"该功能暂不支持跳转。",Toast.LENGTH_LONG,1).show();
                break;
        }
    }
    /**
     * Shared between showGetData2 and postData's success branch; showGetData2 creates it before
     * the dialog can call postData.
     */
    private IntetnetState state_pay;
    public void showGetData2(final Context context) {
        // The listener is built once and reused, so it keeps the context of the first call, and it
        // reads state_pay when the dialog button is pressed, not when it is built.
        if (onclick == null) {
            onclick = new Pay_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View v) {
                    // With fewer than six characters, or with no connection, only a toast is shown
                    // and no request is sent.
                    if (state_pay.inputLenth() < 6) {
                        MyToast.makeText(context, "支付密码至少6位，请重新输入。", Toast.LENGTH_SHORT, 2).show();
                    } else if (EmptyLayout.isConnectivity(context)) {
                        postData(context, state_pay.password());

                    } else {
                        MyToast.makeText(context, "请检查网络是否链接", Toast.LENGTH_LONG, 2).show();
                    }
                }
            };
        }
        if (state_pay == null) {
            state_pay = new IntetnetState();
        }
        state_pay.showGetData_pay(0, this, dm2, onclick);
        state_pay.dismissLinsener(fzt_integral_tv_confirm);
    }
    private void postData(final Context context, String password){
        // A separate IntetnetState per request drives the loading view, leaving state_pay to the
        // pay dialog.
        final IntetnetState state =new IntetnetState();
        state .showGetData(null,this);
        // One timestamp feeds both the md5 signature and the time field, so the two always match.
        long timeXUtil= System.currentTimeMillis();
        String url= MyUrl.url+MyUrl.interal;
        Map<String,Object> map=new HashMap<String,Object>();
        JSONObject jsonObject=new JSONObject();
        // If a put fails, the exception is only logged and the partial object is still signed and
        // sent.
        try {
            jsonObject.put("interal",fzt_balance_et_inputMoney.getText().toString());
            jsonObject.put("pwd",password);
            jsonObject.put("uid", MyApplication.getInstance().uid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The form carries the JSON as a string under data, plus sign, appid and time.
        map.put("data",jsonObject.toString());
        map.put("sign",""+ XUtil.md5(jsonObject.toString(),timeXUtil));
        map.put("appid",MyUrl.appId);
        map.put("time",""+timeXUtil);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success: the loading view closes, the server's msg is shown
                    // and the detail list opens before this screen finishes; any other status
                    // shows the msg and stays here.
                    if(result.getInt("status")==0){
                        state_pay.dismissLinsener(fzt_integral_tv_confirm);
                        state.dismiss();
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,1).show();
                        startActivity(new Intent(context, MoneyDetailActivity.class).putExtra("type","interal"));
                        finish();
                    }else {
                        state.dismiss();
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    state.dismiss();
                    e.printStackTrace();
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
                }
                // Runs after all three branches, so the button is usable again whether or not the
                // exchange went through.
                fzt_integral_tv_confirm.setClickable(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                fzt_integral_tv_confirm.setClickable(true);

                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * Set in onCreate and passed to the pay dialog.
     */
    private DisplayMetrics dm2;
    /**
     * Cached dialog listener, null until the first showGetData2.
     */
    private Pay_Dialog.Onclick onclick;
}

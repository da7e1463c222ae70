/*
 * Transfers points from the signed-in user to a chosen member. initView reads the user's points
 * from MyApplication, scaled by 1000f, into integral for the input hint and the fill-all button. A
 * member comes back from ChooseSalesmanActivity through onActivityResult. onClick checks the
 * amount and member, then showGetData2 opens the pay-password dialog through a shared
 * IntetnetState; its listener calls postData once the password has six or more characters and the
 * network is up. postData posts a signed form to MyUrl.url+MyUrl.integralSend and, on status 0,
 * opens MoneyDetailActivity with type "interal" and finishes.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;
import MyView.Pay_Dialog;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galmezo.activity.ChooseSalesmanActivity;

import bean.MyMember;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralSendActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout fzt_integralSend_relayout_title, fzt_integralSend_relayout_notice, relayout_integralSend_member;
    private TextView fzt_integralSend_tv_delete, tv_integralSend_member, tv_integralSend_allSend, fzt_integralSend_confirm;
    private EditText et_integralSend_money;
    /**
     * Set only by onActivityResult; confirm stops while it is null, and postData reads its id.
     */
    private MyMember myMember = null;
    /**
     * Points available in display units; stays 0 when MyApplication has no data.
     */
    private float integral=0;
    private DisplayMetrics dm2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The metrics depend only on resources, not on the layout, so reading them before
        // setContentView works; they are only passed to the pay dialog.
        dm2 = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_integral_send);
        initView();
    }

    private void initView() {
        fzt_integralSend_relayout_title = (RelativeLayout) findViewById(R.id.fzt_integralSend_relayout_title);
        fzt_integralSend_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_integralSend_relayout_notice);
        fzt_integralSend_tv_delete = (TextView) findViewById(R.id.fzt_integralSend_tv_delete);
        relayout_integralSend_member = (RelativeLayout) findViewById(R.id.relayout_integralSend_member);
        tv_integralSend_member = (TextView) findViewById(R.id.tv_integralSend_member);
        et_integralSend_money = (EditText) findViewById(R.id.et_integralSend_money);
        tv_integralSend_allSend = (TextView) findViewById(R.id.tv_integralSend_allSend);
        fzt_integralSend_confirm = (TextView) findViewById(R.id.fzt_integralSend_confirm);

        fzt_integralSend_relayout_title.setOnClickListener(this);
        fzt_integralSend_tv_delete.setOnClickListener(this);
        relayout_integralSend_member.setOnClickListener(this);
        tv_integralSend_allSend.setOnClickListener(this);
        fzt_integralSend_confirm.setOnClickListener(this);
        if (MyApplication.getMyData()!=null){
            // A stored 2500 gives integral 2.5, and the hint ends in 2.5.
            integral= MyApplication.getMyData().getInteral()/1000f;
            et_integralSend_money.setHint("最多可转赠"+integral);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fzt_integralSend_relayout_title:
                finish();
                break;
            case R.id.fzt_integralSend_tv_delete:
                fzt_integralSend_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.relayout_integralSend_member:
                // Sends request code 2, but onActivityResult checks for result code 2 and a
                // "member" extra, so the chooser must return that code.
                startActivityForResult(new Intent(this, ChooseSalesmanActivity.class).putExtra("laiyuan", "选择转赠的会员"), 2);
                break;
            case R.id.tv_integralSend_allSend:
                // Always true for the default 0, so with no user data the field becomes "0.0",
                // which confirm then rejects as not greater than 0.
                if (integral>=0){
                    et_integralSend_money.setText(integral+"");
                }
                break;
            case R.id.fzt_integralSend_confirm:         //确定转赠
                    // Checks run in order: empty text, missing member, unparseable text,
                    // non-positive amount; the first failure shows a toast and ends the click.
                    if (et_integralSend_money.getText().toString().isEmpty()){
                        MyToast.makeText(this,"请输入转赠积分。",Toast.LENGTH_LONG,2).show();
                        break;
                    }
                if (myMember==null){
                    MyToast.makeText(this,"请选择转赠会员",Toast.LENGTH_LONG,2).show();
                    break;
                }

                float sendMoney;
                try {
                    // Only checked; postData sends the field text as typed.
                    sendMoney = Float.parseFloat(et_integralSend_money.getText().toString());
                } catch (NumberFormatException e) {
                    MyToast.makeText(this,"请输入转赠积分。",Toast.LENGTH_LONG,2).show();
                    break;
                }
                if (sendMoney<=0){
                    MyToast.makeText(this,"转赠金额应大于0。",Toast.LENGTH_LONG,2).show();
                    break;
                }


                showGetData2(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 with data is handled; a cancelled chooser returns another code and
        // leaves the previous member in place.
        if (resultCode == 2 && data != null) {
            myMember = (MyMember) data.getSerializableExtra("member");
            // A member whose parent_id equals the current uid gets the full mobile; any other gets
            // substring(0,3), "***" and the last three characters, so "12345678901" shows as
            // "123***901", which needs a mobile of at least three characters.
            if (myMember.getParent_id()==MyApplication.uid){
                tv_integralSend_member.setText(myMember.getName()+"（"+myMember.getMobile()+"）");
            }else {
                // For "12345678901", substring(3, 8) is "45678", which gives "123***901".
                // Only that middle span is swapped, by position.
                tv_integralSend_member.setText(myMember.getName()+"（"+ myMember.getMobile().substring(0,3)+"***"+myMember.getMobile().substring(myMember.getMobile().length()-3) +"）");
            }
        }

    }

    /**
     * Shared pay-dialog state; created in showGetData2 before the dialog shows and used in
     * postData's success branch.
     */
    private IntetnetState state_pay;

    public void showGetData2(final Context context) {
        // Built once, keeping the first context, and reads state_pay at press time; with fewer
        // than six characters or no network, only a toast is shown.
        if (onclick == null) {
            onclick = new Pay_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View v) {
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
        state_pay.dismissLinsener(fzt_integralSend_confirm);
    }

    private void postData(final Context context, String password) {
        // Per-request loading view, separate from the pay dialog's state.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, this);
        // The same timestamp goes into the signature and the time field.
        long timeXUtil = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.integralSend;
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonObject = new JSONObject();
        try {
            // myMember is non-null here because confirm returns early without one.
            jsonObject.put("member_id", myMember.getId());
            jsonObject.put("money",et_integralSend_money.getText().toString());
            jsonObject.put("p_password", password);
            jsonObject.put("uid", MyApplication.getInstance().uid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), timeXUtil));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + timeXUtil);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Closing the loading view first covers every parsed reply; the later dismiss
                    // calls repeat it.
                    state.dismiss();
                    // Status 0: the pay dialog closes, the server's msg is shown and the detail
                    // list opens before this screen finishes; other statuses show the msg and stay
                    // here.
                    if (result.getInt("status") == 0) {
                        state_pay.payDialog_dismiss();
                        state.dismiss();
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        startActivity(new Intent(context, MoneyDetailActivity.class).putExtra("type","interal"));
                        finish();

                    } else {
                        state.dismiss();
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    state.dismiss();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Runs after each branch, including the parse-error one, so the button is usable
                // again.
                fzt_integralSend_confirm.setClickable(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                fzt_integralSend_confirm.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Null until the first showGetData2.
     */
    private Pay_Dialog.Onclick onclick;
}

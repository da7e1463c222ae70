/*
 * Lets the user top up a balance: it fills a header with the cached account figures, reads an
 * amount, and hands that amount to PayType.pay_zfb when confirm is tapped. A text watcher shows or
 * hides a layout depending on whether the amount field holds text, and two checkable rows switch
 * between each other. When the payment callback reports success, getMoneyDetail posts a signed
 * request, writes the returned money, money1, interal and ky_money into MyApplication's data, and
 * redraws the header labels. Other taps close the screen, open MoneyDetailActivity or hide the
 * notice.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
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

import pay.PayType;

public class BalanceRechargeActivity extends BaseActivity implements View.OnClickListener {

    private EmptyLayout fzt_balanceRecharge_empty;
    private LinearLayout fzt_balanceRecharge_layout;
    private LinearLayout fzt_balanceRecharge_layout_weixin;
    private LinearLayout fzt_balanceRecharge_layout_zhifu;
    private CheckedTextView fzt_moneyTransfer_ct_circle_weixin;
    private CheckedTextView fzt_moneyTransfer_ct_circle_zhifu;

    /**
     * Starts true and is flipped by the two row handlers in onClick, always to match whichever
     * circle they leave checked.
     */
    private Boolean isWeinxin = true;

    private RelativeLayout fzt_balanceRecharge_relayout_notice;
    private RelativeLayout fzt_balanceRecharge_relayout_title;
    private EditText fzt_balance_et_inputMoney;
    private TextView fzt_balanceRecharge_tv_delete;
    private ImageView fzt_homeFragment_me_imgPic;
    private TextView fzt_me_tv_userName;
    private TextView fzt_me_btn_recharge;
    private TextView tv_rechargeRecord;
    private TextView fzt_balanceRecharge_tv_confirm;
    private TextView tv_yue;
    private TextView tv_level;
    private LinearLayout me_header;
    private TextWatcher textWatcher;
    /**
     * Holds the text last reported by onTextChanged so that afterTextChanged, which only receives
     * the Editable, can test its length.
     */
    private CharSequence s_input;
    private TextView tv_award;
    private TextView tv_intengral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_recharge);
        initView();
    }

    /**
     * Must run after setContentView, because every lookup here searches the inflated layout; all
     * click handling is routed to this activity's onClick.
     */
    private void initView() {
        // The header views are looked up inside me_header rather than the whole window, so the
        // same ids can exist elsewhere in the layout without clashing.
        me_header = (LinearLayout) findViewById(R.id.me_header);
        tv_award = (TextView) me_header.findViewById(R.id.tv_award);
        tv_intengral = (TextView) me_header.findViewById(R.id.tv_intengral);
        tv_yue = (TextView) me_header.findViewById(R.id.tv_yue);
        tv_level = (TextView) me_header.findViewById(R.id.tv_level);
        fzt_me_btn_recharge = (TextView) me_header.findViewById(R.id.fzt_me_tv_recharge);
        fzt_me_tv_userName = (TextView) me_header.findViewById(R.id.fzt_me_tv_userName);
        fzt_homeFragment_me_imgPic = (ImageView) me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);

        tv_rechargeRecord = (TextView) findViewById(R.id.tv_rechargeRecord);

        fzt_balanceRecharge_empty = (EmptyLayout) findViewById(R.id.fzt_balanceRecharge_empty);
        fzt_balance_et_inputMoney = (EditText) findViewById(R.id.fzt_balance_et_inputMoney);
        fzt_balanceRecharge_layout_weixin = (LinearLayout) findViewById(R.id.fzt_balanceRecharge_layout_weixin);
        fzt_balanceRecharge_layout_zhifu = (LinearLayout) findViewById(R.id.fzt_balanceRecharge_layout_zhifu);
        fzt_moneyTransfer_ct_circle_weixin = (CheckedTextView) findViewById(R.id.fzt_moneyTransfer_ct_circle_weixin);
        fzt_moneyTransfer_ct_circle_zhifu = (CheckedTextView) findViewById(R.id.fzt_moneyTransfer_ct_circle_zhifu);
        fzt_balanceRecharge_layout = (LinearLayout) findViewById(R.id.fzt_balanceRecharge_layout);
        fzt_balanceRecharge_tv_delete = (TextView) findViewById(R.id.fzt_balanceRecharge_tv_delete);
        fzt_balanceRecharge_tv_confirm = (TextView) findViewById(R.id.fzt_balanceRecharge_tv_confirm);

        fzt_balanceRecharge_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_balanceRecharge_relayout_notice);
        fzt_balanceRecharge_relayout_title = (RelativeLayout) findViewById(R.id.fzt_balanceRecharge_relayout_title);
        fzt_balanceRecharge_relayout_title.setOnClickListener(this);
        fzt_balanceRecharge_tv_confirm.setOnClickListener(this);
        fzt_balanceRecharge_tv_delete.setOnClickListener(this);
        fzt_balanceRecharge_layout_weixin.setOnClickListener(this);
        fzt_balanceRecharge_layout_zhifu.setOnClickListener(this);
        fzt_balanceRecharge_empty.setOnLayoutClickListener(this);
        fzt_me_btn_recharge.setOnClickListener(this);
        tv_rechargeRecord.setOnClickListener(this);

        // The header button gets the fixed label "订单"; tapping it only shows a toast (see the
        // fzt_me_tv_recharge case) and never navigates.
        fzt_me_btn_recharge.setText("订单");
        // The avatar is requested only when a head path is cached; the full address is
        // MyUrl.urlPic followed by that path.
        if (MyApplication.head != null) {
            XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic + MyApplication.head, true);
        }

        // Stored amounts are divided by 1000.0f for display, so a money of 12500 shows as 12.5.
        // The font_hei_9 colour and the label prefix go to matcherSearchText along with the full
        // text.
        if (MyApplication.getMyData() != null) {
            fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
            tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "余额：" + (MyApplication.myData.getMoney() / 1000.0f), "余额："));
            tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "积分：" + (MyApplication.myData.getInteral() / 1000.0f), "积分："));
            tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "奖励：" + (MyApplication.myData.getMoney1() / 1000.0f), "奖励："));
            tv_level.setText(MyApplication.getMyData().getLevel());
        }

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                s_input = s;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // onTextChanged always fires before afterTextChanged for the same edit, so s_input
                // is set by the time it is read here. Clearing the field to zero characters hides
                // fzt_balanceRecharge_layout again.
                if (s_input.length() > 0) {
                    fzt_balanceRecharge_layout.setVisibility(View.VISIBLE);
                } else {
                    fzt_balanceRecharge_layout.setVisibility(View.GONE);
                }
            }
        };
        fzt_balance_et_inputMoney.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        new AnimationUtils();
        // Every clicked view plays the bg_alpha animation before its id is dispatched, including
        // the back title and the header button.
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_balanceRecharge_relayout_title:
                finish();
                break;
            case R.id.tv_rechargeRecord:
                startActivity(new Intent(this, MoneyDetailActivity.class).putExtra("type_key", "pay_money"));
                break;
            case R.id.fzt_balanceRecharge_tv_delete:
                fzt_balanceRecharge_relayout_notice.setVisibility(View.GONE);
                break;
            // Tapping this row when its circle is already checked hands the check to the other
            // row, so the rows behave as a toggle and exactly one circle stays checked after
            // either handler.
            case R.id.fzt_balanceRecharge_layout_zhifu:
                if (fzt_moneyTransfer_ct_circle_zhifu.isChecked()) {
                    isWeinxin = true;
                    fzt_moneyTransfer_ct_circle_zhifu.setChecked(false);
                    fzt_moneyTransfer_ct_circle_weixin.setChecked(true);
                } else {
                    isWeinxin = false;
                    fzt_moneyTransfer_ct_circle_weixin.setChecked(false);
                    fzt_moneyTransfer_ct_circle_zhifu.setChecked(true);
                }
                break;
            // This mirrors the zhifu case, with the two circles and the isWeinxin values swapped.
            case R.id.fzt_balanceRecharge_layout_weixin:
                if (fzt_moneyTransfer_ct_circle_weixin.isChecked()) {
                    isWeinxin = false;
                    fzt_moneyTransfer_ct_circle_zhifu.setChecked(true);
                    fzt_moneyTransfer_ct_circle_weixin.setChecked(false);
                } else {
                    isWeinxin = true;
                    fzt_moneyTransfer_ct_circle_weixin.setChecked(true);
                    fzt_moneyTransfer_ct_circle_zhifu.setChecked(false);
                }
                break;
            case R.id.fzt_balanceRecharge_tv_confirm:
                // Only an empty field is rejected here; the text is otherwise passed to pay_zfb as
                // typed, with no numeric parsing in this class.
                if (fzt_balance_et_inputMoney.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入充值金额。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    // The confirm button is disabled before the payment starts, so a second tap
                    // cannot launch another payment while one is pending. The button itself is
                    // also passed to pay_zfb.
                    fzt_balanceRecharge_tv_confirm.setClickable(false);
                    PayType payType = new PayType();
                    PayType.SucceedPay succeedPay = new PayType.SucceedPay() {
                        @Override
                        public void callBack(Boolean back, String out_rade_no) {
                            // The balance is refreshed only when the payment reports success and
                            // the balance label already holds text; out_rade_no is not used here.
                            if (!tv_yue.getText().toString().isEmpty()) {
                                if (back) {
                                    getMoneyDetail();
                                }
                            }
                        }
                    };
                    payType.pay_zfb(this, fzt_balance_et_inputMoney.getText().toString(), fzt_balanceRecharge_tv_confirm, succeedPay);
                }
                break;
            case R.id.fzt_me_tv_recharge:
                MyToast.makeText(this, "该功能暂不支持跳转。", Toast.LENGTH_LONG, 1).show();

                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the header after a payment. One timestamp is used both for the "time" field and
     * for the md5 sign, so the two always match. The uid comes from the MyApplication instance.
     */
    private void getMoneyDetail() {
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getMoneyInformation;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // A status of 0 means success and carries the figures under "data". Any other
                    // status shows the server's "msg" text and leaves the cached values untouched.
                    if (result.getInt("status") == 0) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        // The cache and labels are updated only while cached user data exists;
                        // with none, a successful response changes nothing on screen.
                        if (MyApplication.getMyData() != null) {
                            MyApplication.getMyData().setMoney(jsonObject.getInt("money"));
                            MyApplication.getMyData().setMoney1(jsonObject.getInt("money1"));
                            MyApplication.getMyData().setInteral(jsonObject.getInt("interal"));
                            // ky_money is stored in the cache but is not shown in this activity's
                            // header.
                            MyApplication.getMyData().setKy_money(jsonObject.getInt("ky_money"));
                            // The labels are rebuilt straight from the response with the same
                            // 1000.0f scaling used in initView, so the header and the cache agree
                            // after a refresh.
                            tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(BalanceRechargeActivity.this, R.color.font_hei_9), "余额：" + (jsonObject.getInt("money") / 1000.0f), "余额："));
                            tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(BalanceRechargeActivity.this, R.color.font_hei_9), "积分：" + (jsonObject.getInt("interal") / 1000.0f), "积分："));
                            tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(BalanceRechargeActivity.this, R.color.font_hei_9), "奖励：" + (jsonObject.getInt("money1") / 1000.0f), "奖励："));
                        }
                    } else {
                        MyToast.makeText(BalanceRechargeActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(BalanceRechargeActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

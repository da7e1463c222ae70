/*
 * Shows the signed-in user's account page. It first requests the user profile, then balance,
 * integral and reward figures, and writes them into the header views and MyApplication's shared
 * MyData. initView finds every view, wires clicks and starts post(). A successful post() chains
 * getMoneyDetail(), so the money fields are requested only after the profile has been stored. Each
 * menu row opens its own activity on click. onRestart reloads the avatar only when
 * MyApplication.head has changed since it was last displayed.
 */
package com.example.tanbo.activity;

import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyData;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout me_header;
    private TextView fzt_me_tv_delete, tv_award, tv_intengral, tv_yue, tv_level;
    private RelativeLayout fzt_me_relayout_title, fzt_me_relayout_notice;
    private LinearLayout fzt_me_layout_share;
    private LinearLayout fzt_meactivity_layoutView[];
    private ImageView fzt_homeFragment_me_imgPic;
    private TextView fzt_me_btn_recharge, fzt_me_tv_userName;
    /**
     * Each id here is looked up as a LinearLayout in initView and given this activity as its click
     * listener. onClick then maps each one to the activity it starts.
     */
    private int fzt_meactivity_layoutViewId[] = {R.id.fzt_me_layout_myData, R.id.fzt_me_layout_myMember, R.id.fzt_me_layout_lockMember,
            R.id.fzt_me_layout_myAddress, R.id.fzt_me_layout_bankData, R.id.fzt_me_layout_bingdingData, R.id.fzt_me_layout_loginPassword, R.id.fzt_me_layout_payPassword,
            R.id.fzt_me_layout_myOrder, R.id.fzt_merchants_layout_offline, R.id.fzt_me_layout_postMoney, R.id.fzt_me_layout_transferMoney, R.id.fzt_me_layout_rechargeMoney,
            R.id.fzt_me_layout_jifen, R.id.fzt_me_layout_moneyDetail, R.id.fzt_me_layout_pressentaRecord, R.id.fzt_me_layout_myErweima,
            R.id.fzt_me_layout_myCredit, R.id.fzt_me_layout_faithSend, R.id.fzt_me_layout_feedBack};
    private DisplayMetrics dm;
    /**
     * The popup and its listener are handed to MenuePopinow.pop when the share row is clicked.
     */
    private MyTopMnuePopupwindow popupwindow;
    private MyTopMnuePopupwindow.Listener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display metrics are read once, before the layout is set.
        dm = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_me);
        initView();
    }

    /**
     * The header values are found inside me_header, and the rest of the views from the whole
     * layout. Every view that post() and getMoneyDetail() write to must be assigned before post()
     * runs at the end.
     */
    private void initView() {
        me_header = (LinearLayout) findViewById(R.id.me_header);

        tv_award = (TextView) me_header.findViewById(R.id.tv_award);
        tv_intengral = (TextView) me_header.findViewById(R.id.tv_intengral);
        tv_yue = (TextView) me_header.findViewById(R.id.tv_yue);
        tv_level = (TextView) me_header.findViewById(R.id.tv_level);
        fzt_me_btn_recharge = (TextView) me_header.findViewById(R.id.fzt_me_tv_recharge);
        fzt_me_tv_userName = (TextView) me_header.findViewById(R.id.fzt_me_tv_userName);
        fzt_homeFragment_me_imgPic = (ImageView) me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);
        fzt_me_tv_delete = (TextView) findViewById(R.id.fzt_me_tv_delete);
        fzt_me_relayout_title = (RelativeLayout) findViewById(R.id.fzt_me_relayout_title);
        fzt_me_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_me_relayout_notice);
        fzt_me_layout_share = (LinearLayout) findViewById(R.id.fzt_me_layout_share);
        fzt_meactivity_layoutView = new LinearLayout[fzt_meactivity_layoutViewId.length];
        // Every id in the array must resolve to a LinearLayout in activity_me, or the cast or
        // setOnClickListener fails here.
        for (int i = 0; i < fzt_meactivity_layoutViewId.length; i++) {
            fzt_meactivity_layoutView[i] = (LinearLayout) findViewById(fzt_meactivity_layoutViewId[i]);
            fzt_meactivity_layoutView[i].setOnClickListener(this);
        }
        fzt_me_btn_recharge.setOnClickListener(this);
        fzt_me_layout_share.setOnClickListener(this);
        fzt_me_tv_delete.setOnClickListener(this);
        fzt_me_relayout_title.setOnClickListener(this);
        // This records which avatar path is on screen so that onRestart can tell whether it
        // changed.
        head_pic  = MyApplication.head;
        XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic + MyApplication.head, true);
        post();
    }

    @Override
    public void onClick(View v) {
        // Every click, including close and dismiss, first plays the bg_alpha animation on the
        // tapped view before the switch acts.
        Animation animation = AnimationUtils.loadAnimation(MeActivity.this, R.anim.bg_alpha);
        v.startAnimation(animation);
        switch (v.getId()) {
            case R.id.fzt_me_tv_delete:
                // This only hides the notice bar; it does not finish the screen.
                fzt_me_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_me_relayout_title:
                finish();
                break;
            case R.id.fzt_me_layout_share:
                // The share row anchors its popup to the title bar, not to the tapped row.
                MenuePopinow.pop(this, fzt_me_relayout_title, popupwindow, listener);
                break;
            //我的资料
            case R.id.fzt_me_layout_myData:
                startActivity(new Intent(this, BasicMainInformtionActivity.class));
                break;
            //我的会员
            case R.id.fzt_me_layout_myMember:
                startActivity(new Intent(this, MyMemberActivity.class));
                break;
            //锁定会员
            case R.id.fzt_me_layout_lockMember:
                startActivity(new Intent(this, LockingRemermberActivity.class));
                break;
            //我的地址
            case R.id.fzt_me_layout_myAddress:
                startActivity(new Intent(this, DeliveryAddressActivity.class));
                break;
            //银行资料
            case R.id.fzt_me_layout_bankData:
                startActivity(new Intent(this, BankInformationActivity.class));
                break;
            //绑定资料
            case R.id.fzt_me_layout_bingdingData:
                startActivity(new Intent(this, BingdingActivity.class));
                break;
            //修改登陆密码
            case R.id.fzt_me_layout_loginPassword:
                startActivity(new Intent(this, ModifyLoginPasswordActivity.class));
                break;
            //修改支付密码
            case R.id.fzt_me_layout_payPassword:
                startActivity(new Intent(this, ModifyPayPasswordActivity.class));
                break;
            //我的订单
            case R.id.fzt_me_layout_myOrder:
                startActivity(new Intent(this, MyOrderActivity.class));
                break;
            //线下订单
            case R.id.fzt_merchants_layout_offline:
                startActivity(new Intent(this, Peroson_orderActivity.class));
                break;
            //申请提现
            case R.id.fzt_me_layout_postMoney:
                startActivity(new Intent(this, WithdrawalActivity.class));
                break;
            //转账
            case R.id.fzt_me_layout_transferMoney:
                startActivity(new Intent(this, MoneyTransfer_DetailActivity.class));
                break;
            //充值
            case R.id.fzt_me_layout_rechargeMoney:
                startActivity(new Intent(this, BalanceRechargeActivity.class));
                break;
            //积分兑换
            case R.id.fzt_me_layout_jifen:
                startActivity(new Intent(this, IntegralChangeActivity.class));
                break;
            //资金明细
            case R.id.fzt_me_layout_moneyDetail:
                startActivity(new Intent(this, MoneyDetailActivity.class));
                break;
            //提现记录
            case R.id.fzt_me_layout_pressentaRecord:
                startActivity(new Intent(this, WithdrawalRecordActivity.class));
                break;
            //我的二维码
            case R.id.fzt_me_layout_myErweima:
                startActivity(new Intent(this, MyErweimaActivity.class));
                break;
            //我的信用
            case R.id.fzt_me_layout_myCredit:
                startActivity(new Intent(this, CreditActivity.class));
                break;
            //赠送积分
            case R.id.fzt_me_layout_faithSend:
                startActivity(new Intent(this, IntegralSendActivity.class));
                break;
            //反馈
            case R.id.fzt_me_layout_feedBack:
                startActivity(new Intent(this, ProblemFeedbackActivity.class));
                break;
            // The header recharge button opens the same screen as the recharge row.
            case R.id.fzt_me_tv_recharge:
                startActivity(new Intent(this, BalanceRechargeActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the profile with a loading indicator. The request is signed with the current time,
     * and the same time value is sent as the time field so that sign and time match.
     */
    private void post() {
        final IntetnetState intetnetState = new IntetnetState();
        // The indicator is tied to fzt_me_tv_delete and this activity, and is dismissed on both
        // success and error.
        intetnetState.showGetData(fzt_me_tv_delete, this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getUserData;
        Map<String, Object> data = new HashMap<>();
        data.put("sign", XUtil.md5("", time) + "");
        data.put("appid", MyUrl.appId);
        data.put("uid", MyApplication.uid + "");
        data.put("time", time + "");
        XUtil.Post(url, data, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success. On any other status the server's msg is shown as a
                    // toast, and neither the stored data nor the name changes.
                    if (result.getInt("status") == 0) {
                        JSONObject json_data = result.getJSONObject("data");
                        Gson gson = new Gson();
                        // This replaces the application-wide MyData, so other screens reading
                        // MyApplication see the new profile.
                        MyApplication.setMyData(gson.fromJson(json_data.toString(), MyData.class));
                        fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
                        // The money request starts only after the profile is stored, because
                        // getMoneyDetail writes into that same object.
                        getMoneyDetail();
                    } else
                        MyToast.makeText(MeActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the indicator also closes when parsing throws a
                // JSONException.
                intetnetState.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                intetnetState.dismiss();
                // On a network error no retry is made; the header keeps whatever it showed before.
                MyToast.makeText(MeActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests balance, reward, integral and available money using the same sign, appid, uid and
     * time fields as post(). It updates MyData and the header, with no loading indicator of its
     * own.
     */
    private void getMoneyDetail() {
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getMoneyInformation;
        Map<String, Object> data = new HashMap<>();
        data.put("sign", XUtil.md5("", time) + "");
        data.put("appid", MyUrl.appId);
        data.put("uid", MyApplication.uid + "");
        data.put("time", time + "");
        XUtil.Post(url, data, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        JSONObject jsonObject = result.getJSONObject("data");

                        // The four setters run only when a profile object exists. All four fields
                        // are read as ints, so getInt throws a JSONException if one is missing or
                        // is not a number.
                        if (MyApplication.getMyData() != null) {
                            MyApplication.getMyData().setMoney(jsonObject.getInt("money"));
                            MyApplication.getMyData().setMoney1(jsonObject.getInt("money1"));
                            MyApplication.getMyData().setInteral(jsonObject.getInt("interal"));
                            MyApplication.getMyData().setKy_money(jsonObject.getInt("ky_money"));
                        }
                        // The server's integers are divided by 1000 as floats for display. For
                        // example, money 12500 shows as "余额：12.5" and interal 3000 as "积分：3.0".
                        // The label prefix and a colour are also passed to
                        // TimeUtils.matcherSearchText.
                        tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(MeActivity.this, R.color.font_hei_9), "余额：" + ((float)(MyApplication.myData.getMoney()) / 1000), "余额："));
                        tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(MeActivity.this, R.color.font_hei_9), "积分：" + ((float)(MyApplication.myData.getInteral()) / 1000), "积分："));
                        tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(MeActivity.this, R.color.font_hei_9), "奖励：" + ((float)(MyApplication.myData.getMoney1()) / 1000), "奖励："));
                        // The level comes from the profile stored by post(), not from this
                        // response.
                        tv_level.setText(MyApplication.getMyData().getLevel());
                    } else
                        MyToast.makeText(MeActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(MeActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Avatar path currently shown; it is set in initView and compared in onRestart.
     */
    private String  head_pic;
    @Override
    protected void onRestart() {
        super.onRestart();
        // The avatar is reloaded only when MyApplication.head differs from the shown path, for
        // example after the user changed it on another screen. The new path is then recorded so
        // the next restart skips the reload.
        if (!head_pic.equals(MyApplication.head)) {
            XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic + MyApplication.head, true);
            head_pic = MyApplication.head;
        }
    }
}

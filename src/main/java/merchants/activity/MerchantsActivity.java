/*
 * Builds the merchant hub screen: a header with avatar, name, level and three counters, a
 * signing-status label, and a grid of entries that each open another screen or show a toast.
 * onCreate inflates the layout, and initView binds the views and fills the header from
 * MyApplication statics. When the online count is still -1, oOrf fetches the counters and writes
 * them back into those statics, so later screens reuse them without a request. The signing label
 * comes from the ACache key "sign_type" when present; otherwise readContract fetches it and caches
 * the server's type for 30 minutes. Both requests sign their parameters with XUtil.md5 over a
 * payload and the current time, and update views from their callbacks.
 */
package merchants.activity;

import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.ACache;
import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MoneyDetailActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.Peroson_orderActivity;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout fzt_merchants_relayout_title;
    private LinearLayout fzt_merchants_layout_share;
    private RelativeLayout fzt_merchants_relayout_notice;
    private TextView fzt_merchants_tv_delete;
    private LinearLayout me_header;
    private ImageView fzt_homeFragment_me_imgPic;
    private TextView fzt_me_tv_userName, fzt_me_btn_recharge;
    private TextView tv_award, tv_intengral, tv_yue, tv_level, tv_sign;
    /**
     * Filled in initView in the same order as the id array, so index i holds the view for the id
     * at index i.
     */
    private LinearLayout[] fzt_merchantsactivity_layoutView;
    /**
     * Every id here gets this activity as its click listener in initView; the loop calls
     * setOnClickListener right after the lookup, so each id must exist in activity_merchants.
     */
    private int[] fzt_merchantsactivity_layoutViewId = {R.id.fzt_merchants_layout_myData, R.id.fzt_merchants_layout_singContract, R.id.fzt_merchants_layout_myMember,
            R.id.fzt_merchants_layout_lockMember, R.id.fzt_merchants_layout_myAddress, R.id.fzt_merchants_layout_bingdingData, R.id.fzt_merchants_layout_postMoney,
            R.id.fzt_merchants_layout_loginPassword, R.id.fzt_merchants_layout_payPassword, R.id.fzt_merchants_layout_myOrder, R.id.fzt_merchants_layout_transferMoney,
            R.id.fzt_merchants_layout_rechargeMoney, R.id.fzt_merchants_layout_myCredit, R.id.fzt_merchants_layout_moneyDetail};
    private MyTopMnuePopupwindow popupwindow;
    private MyTopMnuePopupwindow.Listener listener;
    /**
     * Opened in onCreate; holds the "sign_type" entry that readContract writes and onCreate reads.
     */
    private ACache aCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchants);
        // The cache must be opened before the sign_type check below and before readContract's
        // callback writes into it.
        aCache = ACache.get(this);
        // initView runs first so tv_sign is bound before either branch below sets its text.
        initView();
        // A cached type picks the label without a request: "1" gives the first label, "0" the
        // second, any other value the third. If the entry was never written or has expired, the
        // status is fetched instead.
        if (aCache.getAsString("sign_type") != null) {
            if (aCache.getAsString("sign_type").equals("1")) {
                tv_sign.setText("重新签订");
            } else if (aCache.getAsString("sign_type").equals("0")) {
                tv_sign.setText("立即签约");
            } else {
                tv_sign.setText("已签约");
            }
        }else {
            readContract(this);
        }


    }

    private void initView() {
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        me_header = (LinearLayout) findViewById(R.id.me_header);
        tv_award = (TextView) me_header.findViewById(R.id.tv_award);
        tv_intengral = (TextView) me_header.findViewById(R.id.tv_intengral);
        tv_yue = (TextView) me_header.findViewById(R.id.tv_yue);
        tv_level = (TextView) me_header.findViewById(R.id.tv_level);
        fzt_me_btn_recharge = (TextView) me_header.findViewById(R.id.fzt_me_tv_recharge);
        fzt_me_tv_userName = (TextView) me_header.findViewById(R.id.fzt_me_tv_userName);
        fzt_homeFragment_me_imgPic = (ImageView) me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);
        fzt_merchants_tv_delete = (TextView) findViewById(R.id.fzt_merchants_tv_delete);
        fzt_merchants_relayout_title = (RelativeLayout) findViewById(R.id.fzt_merchants_relayout_title);
        fzt_merchants_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_merchants_relayout_notice);
        fzt_merchants_layout_share = (LinearLayout) findViewById(R.id.fzt_merchants_layout_share);
        // One slot per id, so the 14 ids give a 14-element array.
        fzt_merchantsactivity_layoutView = new LinearLayout[fzt_merchantsactivity_layoutViewId.length];
        for (int i = 0; i < fzt_merchantsactivity_layoutViewId.length; i++) {
            fzt_merchantsactivity_layoutView[i] = (LinearLayout) findViewById(fzt_merchantsactivity_layoutViewId[i]);
            fzt_merchantsactivity_layoutView[i].setOnClickListener(this);
        }
        fzt_me_btn_recharge.setOnClickListener(this);
        fzt_merchants_layout_share.setOnClickListener(this);
        fzt_merchants_tv_delete.setOnClickListener(this);
        fzt_merchants_relayout_title.setOnClickListener(this);


        // The avatar loads only when a head path is known; its URL is the picture base URL
        // followed by that path.
        if (MyApplication.head != null) {
            XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic + MyApplication.head, true);
        }
        if (MyApplication.getMyData() != null) {
            fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
            tv_level.setText(MyApplication.getMyData().getLevel());
        }

        // -1 marks the counters as not yet loaded. Any other value means an earlier fetch stored
        // them, so they are shown without a request, each built from the full text, its prefix and
        // a grey colour.
        if (MyApplication.merchants_online == -1) {
            oOrf(this);
        } else {
            tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "线上：" + MyApplication.merchants_online, "线上："));
            tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "线下：" + MyApplication.merchants_offline, "线下："));
            tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "预约：" + MyApplication.merchants_appointment, "预约："));
        }


    }

    @Override
    public void onClick(View v) {
        // Every click first plays the bg_alpha animation on the tapped view, then dispatches on
        // its id. Ids with no case here only animate.
        new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_merchants_relayout_title:
                finish();
                break;
            case R.id.fzt_merchants_layout_share:
                // The popup is anchored to the title bar; the popupwindow and listener fields are
                // passed as they stand.
                MenuePopinow.pop(this, fzt_merchants_relayout_title, popupwindow, listener);
                break;
            case R.id.fzt_merchants_tv_delete:
                fzt_merchants_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_merchants_layout_myData://我的资料
                startActivity(new Intent(this, Merchants_InformationActivity.class));
                break;
            case R.id.fzt_merchants_layout_singContract://商家签约
                startActivity(new Intent(this, SigningContractActivity.class));
                break;
            case R.id.fzt_merchants_layout_myMember://我的会员
                startActivity(new Intent(this, Mechants_MembersActivity.class));
                break;
            case R.id.fzt_merchants_layout_lockMember://锁定会员
                startActivity(new Intent(this, Add_MembersActivity.class));
                break;
            case R.id.fzt_merchants_layout_myAddress://商品管理
                startActivity(new Intent(this, Commodity_ManagementActivity.class));
                break;
            case R.id.fzt_merchants_layout_bingdingData://绑定资料
                // This entry opens no screen and only shows a long toast; rechargeMoney below does
                // the same.
                MyToast.makeText(this, "此操作只能在电脑上操作", Toast.LENGTH_LONG, 1).show();
                break;
            case R.id.fzt_merchants_layout_postMoney:
                startActivity(new Intent(this, Selfservice_DoOrderCodeActivity.class));
                break;
            case R.id.fzt_merchants_layout_loginPassword://商家下单
                startActivity(new Intent(this, Offline_DoOrderActivity.class));
                break;
            case R.id.fzt_merchants_layout_payPassword://商家消费
                startActivity(new Intent(this, Offline_OrderActivity.class));
                break;
            case R.id.fzt_merchants_layout_myOrder://商家订单
                startActivity(new Intent(this, Online_OderActivity.class));
                break;
            case R.id.fzt_merchants_layout_transferMoney://员工管理
                startActivity(new Intent(this, Staff_ManagementActivity.class));
                break;
            case R.id.fzt_merchants_layout_rechargeMoney:
                MyToast.makeText(this, "此操作只能在电脑上操作", Toast.LENGTH_LONG, 1).show();
                break;
            case R.id.fzt_merchants_layout_myCredit:
                startActivity(new Intent(this, UserFaithActivity.class));
                break;
            case R.id.fzt_merchants_layout_moneyDetail:
                startActivity(new Intent(this, MoneyDetailActivity.class));
                break;
            case R.id.fzt_merchants_layout_pressentaRecord:
                startActivity(new Intent(this, Withdrawal_RecordActivity.class));
                break;
            case R.id.fzt_me_tv_recharge:
                // Opens the same screen as a plain Intent would; the outer Intent copies the inner
                // one.
                Intent intent = new Intent(new Intent(this, Peroson_orderActivity.class));
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取商家线上、线下统计数据
     */
    private void oOrf(final Context context) {
        // The same timestamp goes into both the "time" field and the md5 input, so the two must
        // come from this one value.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getMechantsCount;
        Map<String, Object> map = new HashMap<String, Object>();
        // The signature covers an empty payload because this request sends no "data" field; uid is
        // sent as a plain parameter.
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        map.put("uid", MyApplication.uid);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success. The online, line and spe fields of "data" are copied
                    // into statics, so the next initView finds online not equal to -1 and skips
                    // the request.
                    if (result.getInt("status") == 0) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        MyApplication.merchants_online = jsonObject.getInt("online");
                        MyApplication.merchants_offline = jsonObject.getInt("line");
                        MyApplication.spe = jsonObject.getInt("spe");
                        // Uses the context passed in, which is this activity, to resolve the grey
                        // colour.
                        tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(context, R.color.font_hei_9), "线上：" + MyApplication.merchants_online, "线上："));
                        tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(context, R.color.font_hei_9), "线下：" + MyApplication.merchants_offline, "线下："));
                        tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(context, R.color.font_hei_9), "预约：" + MyApplication.merchants_appointment, "预约："));
                    } else {//错误返回
                        // A non-zero status shows the server's "msg" text and leaves the counters
                        // unchanged.
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, so the counter views keep whatever text they
                    // had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a network failure merchants_online stays at its old value, so if it was -1
                // the next creation of this screen requests the counters again.
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }


    /**
     * 判断签约已读的接口数据
     */
    private void readContract(Context context) {
        // The loading indicator is shown before the request and dismissed in both callbacks.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null,this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.readSignState;
        JSONObject json = new JSONObject();
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // The uid is wrapped in a JSON object. Its string form is both the "data" parameter
            // and the md5 input, so both must use the same serialisation.
            json.put("uid", MyApplication.getInstance().uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //提交json格式的数据
        map.put("data", json.toString());
        map.put("sign", "" + XUtil.md5(json.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // The type is stored as a string for 30 * 60 = 1800 seconds. It is cached
                        // only on status 0, so a failed request leaves no entry and the next
                        // onCreate asks again.
                        aCache.put("sign_type", result.getInt("type") + "", 30 * 60);
                        // Same mapping as in onCreate: "1" gives the first label, "0" the second,
                        // and any other type the third.
                        if (result.getString("type").equals("1")) {
                            tv_sign.setText("重新签订");
                        } else if (result.getString("type").equals("0")) {
                            tv_sign.setText("立即签约");
                        } else {
                            tv_sign.setText("已签约");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error shows a toast, and the label keeps its layout text.
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Placed after the try/catch so the indicator closes whether parsing succeeded or
                // not.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The indicator is dismissed before the toast, so the failure message is not left
                // under an open loading view.
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

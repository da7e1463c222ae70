/*
 * Shows the user's credit balance and how many points can be exchanged for credit, then submits an
 * exchange once the user enters a count, accepts the rules and gives a payment password. On
 * create, getData fetches balances, the exchange ratio and the rules text, fills the labels and
 * shows the rules dialog. Tapping confirm checks the input and opens the pay dialog through
 * showGetData2. That dialog's callback calls postData, which posts the signed request and on
 * success opens the credit record screen and closes this one. The confirm button is disabled while
 * a request is pending and re-enabled in the network callbacks.
 */
package merchants.activity;

import MyView.Agreement_Dialog;
import MyView.EmptyLayout;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;
import MyView.Pay_Dialog;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.MoneyDetailActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFaithActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_userfaith, tv_allConsume, tv_exchange, tv_canChange, tv_rechargeRecord, tv_allChange, tv_content, tv_confirm, tv_ratio;
    private CheckedTextView ct_check;
    private EditText et_changeCount;
    private RelativeLayout relayout_check, fzt_userfaith_relayout_title, fzt_userfaith_relayout_notice;
    private DisplayMetrics dm2;
    /**
     * Exchangeable points: total consumption minus the amount already exchanged. Set by getData
     * and copied into the input by the tv_allChange tap.
     */
    private Double jifen = 0.0;// 可用积分
    /**
     * bili and bili_faith hold the two entries of the server's "bl" array: the points side and the
     * credit side of the ratio shown in tv_ratio.
     */
    private int bili = 0;
    private int bili_faith;
    /**
     * Built once on the first confirm and reused for every later pay dialog.
     */
    private Pay_Dialog.Onclick onclick;
    private LinearLayout fzt_userfaith_layout_share;
    private TextView fzt_userfaith_tv_delete;
    /**
     * Shared between showGetData2, which opens the pay dialog, the dialog callback, which reads
     * the password, and postData, which dismisses the dialog only after a successful exchange.
     */
    private IntetnetState state_pay;
    private Agreement_Dialog dialog_notice;
    private Agreement_Dialog.Onclick onclick_notice;
    private MyTopMnuePopupwindow popupwindow2;// 分享pop
    private MyTopMnuePopupwindow.Listener listener2;
    /**
     * Null until getData succeeds. While it is null, tapping relayout_check shows a toast instead
     * of the rules dialog.
     */
    private JSONObject jsonObject_aggree;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_faith);
        // Kept for sizing the rules dialog and for passing to the pay dialog.
        dm2 = getResources().getDisplayMetrics();
        initView();
    }


    private void initView() {
        tv_userfaith = findViewById(R.id.tv_userfaith);
        tv_allConsume = findViewById(R.id.tv_allConsume);
        tv_exchange = findViewById(R.id.tv_exchange);
        tv_canChange = findViewById(R.id.tv_canChange);
        ct_check = findViewById(R.id.ct_check);
        et_changeCount = findViewById(R.id.et_changeCount);
        tv_rechargeRecord = findViewById(R.id.tv_rechargeRecord);
        tv_allChange = findViewById(R.id.tv_allChange);
        tv_content = findViewById(R.id.tv_content);
        relayout_check = findViewById(R.id.relayout_check);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_ratio = findViewById(R.id.tv_ratio);
        fzt_userfaith_relayout_title = findViewById(R.id.fzt_userfaith_relayout_title);
        fzt_userfaith_layout_share = findViewById(R.id.fzt_userfaith_layout_share);
        fzt_userfaith_relayout_notice = findViewById(R.id.fzt_userfaith_relayout_notice);
        fzt_userfaith_tv_delete = findViewById(R.id.fzt_userfaith_tv_delete);
        tv_allChange.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        relayout_check.setOnClickListener(this);
        fzt_userfaith_relayout_title.setOnClickListener(this);
        fzt_userfaith_layout_share.setOnClickListener(this);
        fzt_userfaith_tv_delete.setOnClickListener(this);
        tv_rechargeRecord.setOnClickListener(this);
        tv_allChange.setOnClickListener(this);
        // Loading starts only after every view is found and wired, because the callback writes
        // into these views.
        getData(this);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.tv_rechargeRecord:
                i = new Intent(this, MoneyDetailActivity.class);
                i.putExtra("type", "credit");
                startActivity(i);
                break;

            case R.id.tv_confirm:
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
                // Checks run in order: empty text, then the unchecked agreement, then a
                // non-positive value. For example, "abc" passes the first two checks, parseCount
                // turns it into 0, and the third toast is shown.
                if (et_changeCount.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入兑换数量。", Toast.LENGTH_LONG, 2).show();
                } else if (!ct_check.isChecked()) {
                    MyToast.makeText(this, "请先同意兑换说明。", Toast.LENGTH_LONG, 2).show();
                } else if (parseCount(et_changeCount.getText().toString()) <= 0) {
                    MyToast.makeText(this, "兑换数量应大于0。", Toast.LENGTH_LONG, 2).show();
                } else {
                    // Disabled so further taps do nothing while the pay dialog and request are
                    // pending. postData's callbacks set it clickable again.
                    tv_confirm.setClickable(false);
                    showGetData2();
                }
                break;
            case R.id.relayout_check:
                try {
                    if (jsonObject_aggree != null) {
                        showGetData_arress(this, jsonObject_aggree.getString("content"), jsonObject_aggree.getString("title"));
                    } else {
                        MyToast.makeText(this, "协议未获取成功，请重新进入该界面。", Toast.LENGTH_LONG, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fzt_userfaith_relayout_title:
                finish();
                break;
            case R.id.fzt_userfaith_layout_share:
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
                MenuePopinow.pop(this, fzt_userfaith_relayout_title, popupwindow2, listener2);
                break;
            case R.id.fzt_userfaith_tv_delete:
                fzt_userfaith_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.tv_allChange:
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
                // String concatenation uses Double's text form, so 100 points becomes "100.0",
                // which parseCount accepts.
                et_changeCount.setText("" + jifen);
                break;
        }
    }

    /**
     * Unparseable text returns 0 instead of throwing, so bad input falls into the "must be greater
     * than 0" branch of the confirm check.
     */
    private float parseCount(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Sends the exchange request with the typed count, the payment password and the user id, under
     * a blocking loading state. It is called only from the pay dialog callback once the password
     * has at least six characters and the device is connected.
     */
    private void postData(final Context context, String password) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.userfaith;
        Map<String, Object> map = new HashMap();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ty", 1);
            // The count goes out as the raw typed text, not the value parseCount produced.
            jsonObject.put("num", et_changeCount.getText().toString());
            jsonObject.put("pwd", password);
            jsonObject.put("uid", MyApplication.getInstance().uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        // The same timestamp is passed to the signature call and sent as "time", so both fields
        // describe one moment.
        map.put("sign", XUtil.md5(jsonObject + "", time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    if (jsonObject.getInt("status") == 0) {
                        // Only a zero status closes the pay dialog. On any other status the dialog
                        // stays open with the server's message shown, so the user can try again.
                        state_pay.payDialog_dismiss();
                        state.dismiss();
                        MyToast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        // After opening the credit record screen, finish removes this screen so
                        // back does not return to a completed exchange.
                        startActivity(new Intent(context, MoneyDetailActivity.class).putExtra("type", "credit"));
                        finish();
                    } else {
                        state.dismiss();
                        MyToast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    state.dismiss();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
                }
                // Reached after both the zero and non-zero status branches and after a parse
                // failure, so the button is usable again on every onSuccess outcome.
                tv_confirm.setClickable(true);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                state.dismiss();
                tv_confirm.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });

    }

    /**
     * Loads the credit balance, consumption totals, exchange ratio, remaining exchange count and
     * rules text for the current user, and fills the screen from one response.
     */
    private void getData(final Context context) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.xfRecord;
        Map<String, Object> map = new HashMap();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", MyApplication.getInstance().uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", XUtil.md5(jsonObject + "", time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    if (jsonObject.getInt("status") == 0) {
                        if (jsonObject.getJSONObject("data").getJSONObject("gz") != null) {
                            // Kept so the rules can be reopened later from relayout_check without
                            // another request.
                            jsonObject_aggree = jsonObject.getJSONObject("data").getJSONObject("gz");
                            // The rules dialog opens as soon as the data arrives, before the
                            // labels below are filled.
                            showGetData_arress(context, jsonObject.getJSONObject("data").getJSONObject("gz").getString("content"), jsonObject.getJSONObject("data").getJSONObject("gz").getString("title"));
                        }
                        tv_userfaith.setText(jsonObject.getJSONObject("data").getString("credit"));
                        tv_allConsume.setText("总消费：" + jsonObject.getJSONObject("data").getJSONObject("xf").getDouble("shop_money"));
                        tv_exchange.setText("已兑换：" + jsonObject.getJSONObject("data").getJSONObject("xf").getString("shop_interal"));
                        // Example: shop_money 150.0 and shop_interal 50.0 give jifen 100.0, which
                        // is shown as "100.0".
                        jifen = jsonObject.getJSONObject("data").getJSONObject("xf").getDouble("shop_money") - jsonObject.getJSONObject("data").getJSONObject("xf").getDouble("shop_interal");
                        tv_canChange.setText(jifen + "");
                        // Example: "bl" of ["10","1"] gives bili 10 and bili_faith 1, shown as
                        // "（当前10分=1信用值）".
                        bili = Integer.parseInt(jsonObject.getJSONObject("data").getJSONArray("bl").getString(0));
                        bili_faith = Integer.parseInt(jsonObject.getJSONObject("data").getJSONArray("bl").getString(1));
                        tv_ratio.setText("（当前" + bili + "分=" + bili_faith + "信用值）");
                        // The exchangeable count "nn" comes straight from the server. bili appears
                        // here only as the minimum in the message.
                        tv_content.setText("当前可兑换" + jsonObject.getJSONObject("data").getInt("nn") + "个，不足" + bili + "时不可兑换");
                    } else {
                        MyToast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Dismissed after parsing on both status branches and on a parse failure, so the
                // loading state never outlives the response.
                state.dismiss();
                tv_confirm.setClickable(true);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                state.dismiss();
                tv_confirm.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Opens the password dialog for an exchange. The click listener and the IntetnetState holder
     * are created lazily on the first call, then reused, so state_pay still refers to the dialog
     * that postData later dismisses.
     */
    public void showGetData2() {
        if (onclick == null) {
            onclick = new Pay_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View v) {
                    // Passwords shorter than six characters are rejected locally and never sent.
                    if (state_pay.inputLenth() < 6) {
                        MyToast.makeText(UserFaithActivity.this, "支付密码至少6位，请重新输入。", Toast.LENGTH_SHORT, 2).show();
                    } else {
                        // Connectivity is checked before posting, so an offline tap only shows a
                        // toast.
                        if (EmptyLayout.isConnectivity(UserFaithActivity.this)) {
                            postData(UserFaithActivity.this, state_pay.password());
                        } else {
                            MyToast.makeText(UserFaithActivity.this, "请检查网络是否链接", Toast.LENGTH_LONG, 2).show();
                        }
                    }
                }
            };
        }
        if (state_pay == null) {
            state_pay = new IntetnetState();
        }
        state_pay.showGetData_pay(0, this, dm2, onclick);
        // tv_confirm is handed to the dialog helper along with the dialog, since confirm stays
        // unclickable after this call.
        state_pay.dismissLinsener(tv_confirm);
    }

    /**
     * Shows the exchange rules in a new dialog on each call, sized to most of the screen. Only its
     * confirm button does anything: it ticks ct_check, which is the agreement that the confirm
     * check requires.
     */
    public void showGetData_arress(final Context context, String content, String text_title) {

        // 传dialog的运行设置，内容显示本地数据,风格，点击，按钮左边字，中间字，右边字
        if (onclick_notice == null) {
            onclick_notice = new Agreement_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View v, String etAdress) {
                    switch (v.getId()) {
                        case R.id.tv_confirm:
                            ct_check.setChecked(true);
                            break;
                    }
                }
            };
        }
        // A new dialog is built on each call, while the click listener is created once and shared.
        dialog_notice = new Agreement_Dialog(context, R.style.loading_dialog, onclick_notice);
        // Android requires window features to be requested before the dialog's content is set up,
        // which happens on the first show, so this comes before show().
        dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 背景透明
        dialog_notice.show();
        // Content is set after show() and passes "已阅读并同意规则" as the button text.
        dialog_notice.setContent(content, text_title, "已阅读并同意规则", "");
        if (dm2 == null) {
            dm2 = this.getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams lp = dialog_notice.getWindow().getAttributes();
        dialog_notice.getWindow().setGravity(Gravity.CENTER);
        // Integer division comes first: with a width of 1080, 1080/10*8 gives 864 pixels, or 80
        // percent. Narrower widths lose the remainder, so 1079 gives 107*8 = 856.
        lp.width = dm2.widthPixels / 10 * 8;
        // Example: a height of 1920 with a 144-pixel title gives 1920 - 432 = 1488. If the title
        // bar has not been laid out yet, as can happen when getData answers early, its height is 0
        // and the dialog takes the full screen height.
        lp.height = dm2.heightPixels - fzt_userfaith_relayout_title.getHeight() * 3;
        dialog_notice.getWindow().setAttributes(lp);
    }

}

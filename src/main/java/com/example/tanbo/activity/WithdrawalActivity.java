/*
 * Runs a withdrawal screen that moves the user's balance to a bound bank account. On creation it
 * fires three signed POST requests: one for the bank accounts, one for the withdrawable balance
 * and one for the fee settings. Their callbacks fill the shared fields list_bank, jsonArray_bank,
 * bank_id, allMoney, sxf and jf_sxf, which onClick and the EditChangedListener read to show the
 * fee and the net amount as the user types or switches mode. Submitting checks the amount, the
 * mode and the chosen account, then opens a payment-password dialog whose callback calls
 * withdrawMoney. A successful withdrawal runs getMoneyDetail, which refreshes the cached account
 * amounts and closes the screen.
 */
package com.example.tanbo.activity;

import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.Pay_Dialog;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 */

public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views are looked up in initView; every clickable one is routed to this activity's onClick.
     */
    private RelativeLayout fzt_withdrawal_relayout_title, fzt_withdraw_relayout_bankType,
            fzt_withdraw_relayout_cause, fzt_withdraw_relayout_withdrawType,fzt_withdrawal_relayout_notice;
    private TextView fzt_withdrawal_tv_withdrawal, fzt_withdraw_tv_bankName,fzt_withdraw_tv_yue,
            fzt_withdraw_tv_bankAccount, fzt_withdraw_tv_allMoney, fzt_withdraw_tv_noGetMoney,fzt_withdrawal_tv_delete
            ,tv_sxf,tv_real,tv_withdrawlRecord;
    private LinearLayout fzt_withdrawal_layout_type, fzt_withdrawal_layout_withdraw,fzt_withdrawal_layout_layoutIntegral,
            withdrawl_layout_Bingding;
    private CheckedTextView fzt_withdrawal_tv_circleWithdraw,fzt_withdrawal_tv_circleIntegraly;
    private JSONArray jsonArray_bank;
    private EditText fzt_withdraw_et_money;
    private ImageView fzt_withdraw_img_userPic;
    /**
     * Mode flag: false means balance mode (fzt_withdrawal_tv_circleWithdraw checked, fixed fee
     * sxf), true means integral mode (fzt_withdrawal_tv_circleIntegraly checked, percentage fee
     * jf_sxf).
     */
    private boolean isChoose = false;
    private int bankTypePosition = -1;
    /**
     * Display strings for the account popup, built by getBank in the same order as jsonArray_bank,
     * so a popup position indexes both.
     */
    private List<String> list_bank = new ArrayList<>();
    private EditChangedListener changedListener;
    /**
     * allMoney and bank_id stay -1 until the server fills them, and the submit checks rely on
     * that. sxf is the fixed fee in whole units after dividing by 1000, and jf_sxf is a
     * percentage.
     */
    private int allMoney = -1, bank_position = -1,bank_id = -1,sxf = 0,jf_sxf = 0;
    private MyPopupwindow popupwindow;
    private MyPopupwindow.Listener listener;
    /**
     * Display metrics, handed to the payment dialog when it is shown.
     */
    private DisplayMetrics dm2;
    /**
     * Dialog callback, built once on the first submit and reused by later submits.
     */
    private Pay_Dialog.Onclick onclick;
    /**
     * Kept as a field because withdrawMoney later reads the entered password from this same
     * instance.
     */
    private IntetnetState pay_state;

    /**
     * The watcher is built before initView, because initView attaches it once the network requests
     * have been started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        changedListener = new EditChangedListener();

        initView();
        dm2 = getResources().getDisplayMetrics();
    }

    /**
     * Binds views and registers click listeners. It then starts the three loads; their results
     * arrive asynchronously and may come back in any order.
     */
    private void initView() {
        tv_sxf = (TextView)findViewById(R.id.tv_sxf);
        tv_real = (TextView)findViewById(R.id.tv_real);
        tv_withdrawlRecord = (TextView)findViewById(R.id.tv_withdrawlRecord);
        withdrawl_layout_Bingding = (LinearLayout)findViewById(R.id.withdrawl_layout_Bingding);
        fzt_withdraw_tv_yue = (TextView) findViewById(R.id.fzt_withdraw_tv_yue);
        fzt_withdraw_tv_allMoney = (TextView) findViewById(R.id.fzt_withdraw_tv_allMoney);
        fzt_withdrawal_layout_type = (LinearLayout) findViewById(R.id.fzt_withdrawal_layout_type);
        fzt_withdraw_relayout_bankType = (RelativeLayout) findViewById(R.id.fzt_withdraw_relayout_bankType);
        fzt_withdraw_img_userPic = (ImageView) findViewById(R.id.fzt_withdraw_img_userPic);
        fzt_withdraw_tv_bankName = (TextView) findViewById(R.id.fzt_withdraw_tv_bankName);
        fzt_withdraw_tv_bankAccount = (TextView) findViewById(R.id.fzt_withdraw_tv_bankAccount);
        fzt_withdraw_et_money = (EditText) findViewById(R.id.fzt_withdraw_et_money);
        fzt_withdraw_tv_noGetMoney = (TextView) findViewById(R.id.fzt_withdraw_tv_noGetMoney);
        fzt_withdraw_relayout_cause = (RelativeLayout) findViewById(R.id.fzt_withdraw_relayout_cause);
        fzt_withdraw_relayout_withdrawType = (RelativeLayout) findViewById(R.id.fzt_withdraw_relayout_withdrawType);
        fzt_withdrawal_relayout_title = (RelativeLayout) findViewById(R.id.fzt_withdrawal_relayout_title);
        fzt_withdrawal_tv_withdrawal = (TextView) findViewById(R.id.fzt_withdrawal_tv_withdrawal);
        fzt_withdrawal_tv_delete = (TextView)findViewById(R.id.fzt_withdrawal_tv_delete);
        fzt_withdrawal_relayout_notice = (RelativeLayout)findViewById(R.id.fzt_withdrawal_relayout_notice);
        fzt_withdrawal_tv_circleWithdraw = (CheckedTextView) findViewById(R.id.fzt_withdraw_tv_ovalBalance);
        fzt_withdrawal_tv_circleIntegraly = (CheckedTextView) findViewById(R.id.fzt_withdrawal_tv_circleIntegraly);
        fzt_withdrawal_layout_withdraw = (LinearLayout) findViewById(R.id.fzt_withdrawal_layout_layoutBalance);
        fzt_withdrawal_layout_layoutIntegral = (LinearLayout) findViewById(R.id.fzt_withdrawal_layout_layoutIntegral);
        fzt_withdrawal_layout_withdraw.setOnClickListener(this);
        fzt_withdraw_tv_allMoney.setOnClickListener(this);
        tv_withdrawlRecord.setOnClickListener(this);
        fzt_withdrawal_layout_layoutIntegral.setOnClickListener(this);
        fzt_withdraw_relayout_cause.setOnClickListener(this);
        fzt_withdraw_relayout_withdrawType.setOnClickListener(this);
        fzt_withdraw_relayout_bankType.setOnClickListener(this);
        fzt_withdrawal_tv_delete.setOnClickListener(this);
        fzt_withdrawal_tv_withdrawal.setOnClickListener(this);
        fzt_withdrawal_relayout_title.setOnClickListener(this);
        withdrawl_layout_Bingding.setOnClickListener(this);

        getBank(this);
        getMoneyInformation(this);
        withdrawSxf(this);

        // Attached last, so the watcher exists only after the views it updates are bound.
        fzt_withdraw_et_money.addTextChangedListener(changedListener);
    }

    /**
     * 初始化自定义的popupwindow
     *
     * @param list       listView中展示的数据源
     * @param selectName 需要被选择的radioButton填充的内容
     */
    private void initListItem(List<String> list, String selectName) {
        // Each call builds a new listener and a new popup, so the dim and restore callbacks always
        // refer to the current popup.
        setPopupWindowListener();
        popupwindow = null;
        popupwindow = new MyPopupwindow(this, list, selectName, listener, fzt_withdrawal_relayout_title, 0);
        // Dims the window while the popup is open; the dismiss callback sets the alpha back to 1.
        backgroundAlpha(0.3f);
    }

    /**
     * 自定义popupwindow的监听事件
     */
    private void setPopupWindowListener() {
        listener = null;
        listener = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onItemClickListener(int position) {
                // Selecting an entry overrides any default account that getBank chose.
                try {
                    bank_position = position;
                    // Position indexes jsonArray_bank directly, which holds because list_bank was
                    // built from it in the same order.
                    bank_id = jsonArray_bank.getJSONObject(position).getInt("id");
                    fzt_withdraw_tv_bankName.setText(jsonArray_bank.getJSONObject(position).getString("title"));
                    fzt_withdraw_tv_bankAccount.setText(jsonArray_bank.getJSONObject(position).getString("name")
                            + "（" + jsonArray_bank.getJSONObject(position).getString("number") + "）");
                    // A relative picture path gets MyUrl.urlPic prepended; a value that already
                    // contains "http" is used as is.
                    if (!jsonArray_bank.getJSONObject(position).getString("pic").contains("http")) {
                        XUtil.display(fzt_withdraw_img_userPic, MyUrl.urlPic + jsonArray_bank.getJSONObject(position).getString("pic"), true);
                    }else {
                        XUtil.display(fzt_withdraw_img_userPic, jsonArray_bank.getJSONObject(position).getString("pic"), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sets the whole window's alpha: 0.3 while the popup is shown, 1 when it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Every click plays the bg_alpha animation on the tapped view before the action runs.
     */
    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils = new AnimationUtils();
        Animation bga = animationUtils.loadAnimation(this, R.anim.bg_alpha);
        v.startAnimation(bga);

        switch (v.getId()) {
            case R.id.fzt_withdrawal_relayout_title:
                finish();
                break;

            case R.id.tv_withdrawlRecord:
                startActivity(new Intent(WithdrawalActivity.this,WithdrawalRecordActivity.class));
                break;

            case R.id.fzt_withdrawal_tv_delete:
                fzt_withdrawal_relayout_notice.setVisibility(View.GONE);
                break;

            // If no accounts are loaded yet, a tap refetches them instead of opening an empty
            // popup; the user must tap again to choose.
            case R.id.fzt_withdraw_relayout_bankType:
                if (list_bank.size() == 0) {
                    getBank(this);
                } else {
                    initListItem(list_bank, "请选择提现账户");
                }
                break;
            case R.id.withdrawl_layout_Bingding:
                // Request code 1 is not checked: onActivityResult reloads the accounts after any
                // return.
                startActivityForResult(new Intent(WithdrawalActivity.this,AddBankActivity.class)
                        .putExtra("activity_back",true),1);
                break;

            case R.id.fzt_withdraw_relayout_withdrawType:
                if (fzt_withdrawal_layout_type.getVisibility() == View.GONE) {
                    fzt_withdrawal_layout_type.setVisibility(View.VISIBLE);
                } else {
                    fzt_withdrawal_layout_type.setVisibility(View.GONE);
                }
                break;

            // Both mode rows act as toggles. Tapping this row while already in balance mode
            // switches to integral mode, and the same holds for the integral row below.
            case R.id.fzt_withdrawal_layout_layoutBalance:
                if (isChoose){
                    fzt_withdrawal_tv_circleIntegraly.setChecked(false);
                    fzt_withdrawal_tv_circleWithdraw.setChecked(true);
                    isChoose = false;
                    tv_sxf.setText(""+sxf);
                    // Balance mode subtracts the fixed fee, so 100 with sxf 2 shows 98. With an
                    // empty or decimal amount, tv_real keeps whatever it showed before.
                    if (!fzt_withdraw_et_money.getText().toString().isEmpty() && !fzt_withdraw_et_money.getText().toString().contains(".")){
                        tv_real.setText(""+ (Integer.parseInt(fzt_withdraw_et_money.getText().toString())-sxf));
                    }
                }else {
                    fzt_withdrawal_tv_circleIntegraly.setChecked(true);
                    fzt_withdrawal_tv_circleWithdraw.setChecked(false);
                    isChoose = true;
                    if (!fzt_withdraw_et_money.getText().toString().isEmpty()){
                        // Integral fee is amount times jf_sxf over 100 in float: 200 with jf_sxf 5
                        // gives 10.0, formatted through R.string.xliff_test.
                        tv_sxf.setText(getResources().getString(R.string.xliff_test,Float.parseFloat(fzt_withdraw_et_money.getText().toString())
                                *jf_sxf/100));
                        // The net amount reads the fee back from tv_sxf's formatted text. The
                        // xliff_test format must therefore yield a string that Float.parseFloat
                        // accepts.
                        tv_real.setText(getResources().getString(R.string.xliff_test,Float.parseFloat(fzt_withdraw_et_money.getText().toString())
                                -Float.parseFloat(tv_sxf.getText().toString()) ));
                    }else {
                        // With no amount entered, both fields are reset to 0 instead of being left
                        // stale.
                        tv_sxf.setText("0");
                        tv_real.setText("0");
                    }
                }
                break;

            case R.id.fzt_withdrawal_layout_layoutIntegral:
                if (!isChoose){
                    fzt_withdrawal_tv_circleIntegraly.setChecked(true);
                    fzt_withdrawal_tv_circleWithdraw.setChecked(false);
                    isChoose = true;
                    if (!fzt_withdraw_et_money.getText().toString().isEmpty()){
                        tv_sxf.setText(getResources().getString(R.string.xliff_test,Float.parseFloat(fzt_withdraw_et_money.getText().toString())
                                *jf_sxf/100));
                        tv_real.setText(getResources().getString(R.string.xliff_test,Float.parseFloat(fzt_withdraw_et_money.getText().toString())
                                -Float.parseFloat(tv_sxf.getText().toString()) ));
                    }else {
                        tv_sxf.setText("0");
                        tv_real.setText("0");
                    }
                }else {
                    fzt_withdrawal_tv_circleIntegraly.setChecked(false);
                    fzt_withdrawal_tv_circleWithdraw.setChecked(true);
                    isChoose = false;
                    tv_sxf.setText(""+sxf);
                    if (!fzt_withdraw_et_money.getText().toString().isEmpty() && !fzt_withdraw_et_money.getText().toString().contains(".")){
                        tv_real.setText(""+ (Integer.parseInt(fzt_withdraw_et_money.getText().toString())-sxf));
                    }
                }

                break;

            // Copies the loaded balance into the input only if it has arrived. setText fires the
            // watcher, which then recomputes the fee and net amount.
            case R.id.fzt_withdraw_tv_allMoney:
                if (allMoney != -1) {
                    fzt_withdraw_et_money.setText(""+allMoney);
                }
                break;
            case R.id.fzt_withdrawal_tv_withdrawal:
                // The button is disabled at once to block repeated submits. Each rejection path
                // below turns it back on.
                fzt_withdrawal_tv_withdrawal.setClickable(false);
                if (onclick == null){
                    onclick = new Pay_Dialog.Onclick() {
                        @Override
                        public void OnClickLisener(View v) {
                            withdrawMoney(WithdrawalActivity.this);

                        }
                    };
                }
                // Checks run in order: amount present, balance mode, amount in range, then account
                // chosen. Only the first failing check shows its message.
                if (fzt_withdraw_et_money.getText().toString().isEmpty()) {
                    MyToast.makeText(this,"请输入提现金额。",Toast.LENGTH_SHORT,2).show();
                    fzt_withdrawal_tv_withdrawal.setClickable(true);
                } else {
                    // Submission goes on only in balance mode; with integral mode selected the
                    // user is asked to choose a withdrawal method.
                    if (isChoose) {
                        MyToast.makeText(this,"请选择提现方式。",Toast.LENGTH_SHORT,2).show();
                        fzt_withdrawal_tv_withdrawal.setClickable(true);
                    } else {
                        // The amount must be above 0 and at most allMoney.
                        if (Float.parseFloat(fzt_withdraw_et_money.getText().toString()) > 0  && Float.parseFloat(fzt_withdraw_et_money.getText().toString()) <=allMoney) {
                            // An account counts as chosen once getBank found a default or the user
                            // picked one in the popup.
                            if (list_bank.size() == 0 || bank_id == -1) {
                                MyToast.makeText(this,"请先选择提现银行卡。",Toast.LENGTH_SHORT,2).show();
                                fzt_withdrawal_tv_withdrawal.setClickable(true);
                            }else {
                                if (pay_state ==null){
                                    pay_state = new IntetnetState();
                                }
                                // The payment dialog takes the password and calls onclick, which
                                // runs withdrawMoney. The button is passed to dismissLinsener and
                                // is not turned back on here.
                                pay_state.showGetData_pay(0,this,dm2,onclick);
                                pay_state.dismissLinsener(fzt_withdrawal_tv_withdrawal);

                            }
                        } else {
                            // While allMoney is still -1, no positive amount passes the range
                            // check, so this message shows -1 as the limit.
                            MyToast.makeText(this,"提现金额应该多余0元，少于" + allMoney + "元",Toast.LENGTH_SHORT,2).show();
                            fzt_withdrawal_tv_withdrawal.setClickable(true);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 提现申请
     */

    private void withdrawMoney(final Context context){
        // A fresh state object for this one request; each callback path below dismisses it.
        final IntetnetState state = new IntetnetState();
        state.showGetData(fzt_withdrawal_tv_delete,this);

        // The same timestamp goes into both the signature and the time field, so the two must come
        // from this one variable.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.withdrawal;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // Reads the password from the pay_state dialog that triggered this call.
            jsonObject.put("p_password", pay_state.password());
            jsonObject.put("bank_id", "" + bank_id);
            jsonObject.put("money",""+fzt_withdraw_et_money.getText().toString());
            // The type is "2" in integral mode and "1" in balance mode, following isChoose at the
            // time of the call.
            if (isChoose){
                jsonObject.put("type","2");
            }else {
                jsonObject.put("type","1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("data", jsonObject.toString());
        // The signature covers this exact JSON string, so the data entry must hold the same string
        // that was signed.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    state.dismiss();
                    // Status 0 means success. The button stays disabled in that case because
                    // getMoneyDetail then closes the screen.
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,1).show();
                        getMoneyDetail(context);
                    }else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                        // On a server rejection the button is re-enabled so the user can change
                        // the input and retry.
                        fzt_withdrawal_tv_withdrawal.setClickable(true);
                    }
                    } catch (JSONException e) {
                    e.printStackTrace();
                    state.dismiss();
                    fzt_withdrawal_tv_withdrawal.setClickable(true);
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                fzt_withdrawal_tv_withdrawal.setClickable(true);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * 获取当前可提现余额
     */

    private void getMoneyInformation(final Context context) {
        // Requests with no payload sign an empty string together with the timestamp.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getMoneyInformation;
        Map<String, Object> map = new HashMap<>();
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // Integer division drops the remainder: 123456 becomes 123. The screen
                        // therefore offers only whole units, and the watcher's integer comparison
                        // relies on that.
                        allMoney = result.getJSONObject("data").getInt("money") / 1000;
                        if (allMoney != -1) {
                            fzt_withdraw_et_money.setHint("可提现" + allMoney + "元");
                            fzt_withdraw_tv_yue.setText(allMoney+"元");
                        }
                    }else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                        fzt_withdrawal_tv_withdrawal.setClickable(true);
                        // On failure the input hint shows the error, and allMoney stays -1, which
                        // blocks submission.
                        fzt_withdraw_et_money.setHint("获取数据失败，请退出程序后重试。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fzt_withdrawal_tv_withdrawal.setClickable(true);
                    fzt_withdraw_et_money.setHint("数据格式解析异常，，请退出程序后重试。");
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                fzt_withdrawal_tv_withdrawal.setClickable(true);
                    MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * 提现账号
     */

    private void getBank(final Context context) {
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getBank;
        Map<String, Object> map = new HashMap<>();
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // The array is replaced and the list cleared, so a reload after adding a
                        // card does not duplicate entries.
                        jsonArray_bank = result.getJSONArray("data");
                        list_bank.clear();
                        for (int i = 0; i < jsonArray_bank.length(); i++) {
                            // Each popup entry joins name, bracketed number, picture and title
                            // with commas.
                            list_bank.add(jsonArray_bank.getJSONObject(i).getString("name")
                                    + ",（" + jsonArray_bank.getJSONObject(i).getString("number") + "）,"
                                    + jsonArray_bank.getJSONObject(i).getString("pic")
                            + ","+jsonArray_bank.getJSONObject(i).getString("title"));
                            // Every entry flagged default = 1 updates the shown account. If
                            // several are flagged, the last one in the array wins.
                            if (jsonArray_bank.getJSONObject(i).getInt("default") == 1){
                                bank_id = jsonArray_bank.getJSONObject(i).getInt("id");
                                fzt_withdraw_tv_bankName.setText(jsonArray_bank.getJSONObject(i).getString("title"));
                                fzt_withdraw_tv_bankAccount.setText(jsonArray_bank.getJSONObject(i).getString("name")
                                        + "（" + jsonArray_bank.getJSONObject(i).getString("number") + "）");
                                if (!jsonArray_bank.getJSONObject(i).getString("pic").contains("http")) {
                                    XUtil.display(fzt_withdraw_img_userPic, MyUrl.urlPic + jsonArray_bank.getJSONObject(i).getString("pic"), true);
                                }else {
                                    XUtil.display(fzt_withdraw_img_userPic, jsonArray_bank.getJSONObject(i).getString("pic"), true);
                                }
                            }
                        }
                        // A successful load shows the account selector and hides the bind-card
                        // row; a failed one does the reverse.
                        fzt_withdraw_relayout_bankType.setVisibility(View.VISIBLE);
                        withdrawl_layout_Bingding.setVisibility(View.GONE);
                    }else {
                        fzt_withdraw_relayout_bankType.setVisibility(View.GONE);
                        withdrawl_layout_Bingding.setVisibility(View.VISIBLE);
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                        fzt_withdraw_relayout_bankType.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fzt_withdraw_relayout_bankType.setClickable(true);
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                fzt_withdraw_relayout_bankType.setClickable(true);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after returning from AddBankActivity, whatever the result code, so a newly bound
        // card appears.
        getBank(this);
    }

    /**
     * 获取提现手续费
     */
    private void withdrawSxf(final Context context){
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.withdrawMoney;
        Map<String, Object> map = new HashMap<>();
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // The fixed fee is also cut by integer division: 2500 becomes 2. jf_sxf is
                        // stored as is, as a percentage.
                        sxf =  result.getJSONObject("data").getInt("money")/1000;
                        jf_sxf = result.getJSONObject("data").getInt("interal");
                        // The fixed fee is shown right away because the screen starts in balance
                        // mode.
                        tv_sxf.setText(""+sxf);
                    }else {
                        MyToast.makeText(context,"获取数据失败，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
                        tv_sxf.setText("获取数据失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * 刷新本地保存的账户金额后关闭界面
     */
    private void getMoneyDetail(final Context context){
        // Same endpoint as getMoneyInformation, but it stores the raw values in the shared app
        // data without dividing.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getMoneyInformation;
        Map<String, Object> map = new HashMap<>();
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        // The cached data is updated only if it exists; otherwise the fresh values
                        // are dropped.
                        if (MyApplication.getMyData() != null) {
                            MyApplication.getMyData().setMoney(jsonObject.getInt("money"));
                            MyApplication.getMyData().setMoney1(jsonObject.getInt("money1"));
                            MyApplication.getMyData().setInteral(jsonObject.getInt("interal"));
                            MyApplication.getMyData().setKy_money(jsonObject.getInt("ky_money"));
                        }
                    }else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The screen closes after any reply that arrives, even a rejection or a parse
                // failure. Only a network error keeps it open.
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * Watches the amount field. It rejects a digit that pushes the whole-number amount above
     * allMoney and keeps the fee and net-amount fields in step with the current mode.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 8;

        EditChangedListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text before the edit, checked in afterTextChanged to skip work when it was
            // empty.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        @SuppressLint("StringFormatMatches")
        public void afterTextChanged(Editable s) {
            // The cursor position shows where the newest character sits, so an over-limit digit
            // can be removed.
            editStart = fzt_withdraw_et_money.getSelectionStart();
            editEnd = fzt_withdraw_et_money.getSelectionEnd();

            // Amounts that contain a decimal point are skipped, so the fee fields keep their last
            // values until the text is whole again.
            if (temp.length() > 0) {
                if (!s.toString().contains(".")){
                // The comparison is in whole units. While allMoney is -1 every amount exceeds it,
                // so each typed digit is removed.
                if (allMoney < Integer.parseInt(s.toString())) {
                    // Removes the character just before the cursor: with allMoney 50, typing "500"
                    // with the cursor at the end leaves "50". The deletion fires this watcher
                    // again on the shortened text.
                    s.delete(editStart - 1, editEnd); //删除多出来的文字
                    editStart= this.editStart;
                    MyToast.makeText(WithdrawalActivity.this,"超过你可提现的金额上限。",Toast.LENGTH_LONG,2).show();
                } else if (isChoose){
                        tv_real.setText(getResources().getString(R.string.xliff_test,
                                Float.parseFloat(s.toString())- Float.parseFloat(s.toString())*jf_sxf/100 ));
                        tv_sxf.setText(getResources().getString(R.string.xliff_test,
                                Float.parseFloat(s.toString())* jf_sxf/100 ));
                }else {
                        // Balance mode subtracts the fixed fee in integers: 100 with sxf 2 shows
                        // 98.
                        tv_real.setText(""+ (Integer.parseInt(s.toString())-sxf));
                    }
                }
            }
        }

    }
}

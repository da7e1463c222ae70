/*
 * Lets the signed-in user send part of their account balance to a chosen member. onCreate reads a
 * starting member from the intent and starts a balance request whose reply fills allMoney, the
 * amount hint and the balance label. The member row opens a picker, and onActivityResult swaps in
 * the picked member and its id. The transfer button checks the member, amount, payment option and
 * balance, then shows a password dialog whose submit handler calls transferMoney, which posts the
 * amount, id and password and closes the screen on success. The phone row opens a popup that
 * starts either VoiceCallActivity or a direct phone call.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyImageviews;
import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.Pay_Dialog;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galmezo.activity.ChooseSalesmanActivity;

import baidu.location.VoiceCallActivity;

import bean.MyMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every row registered in initView goes through the one
 * onClick switch on view id; only the error page has its own listener.
 */
public class MoneyTransfer_DetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout fzt_moneyTransfer_relayout_title;//返回键
    private EditText fzt_moneyTransfer_et_money;//输入转账金额
    private LinearLayout fzt_moneyTransfer_layout_layoutIntegral;//布局 选择积分
    private LinearLayout fzt_moneyTransfer_layout_layoutBalance;//布局 选择余额
    private TextView fzt_moneyTransfer_tv_circleIntegraly;//积分文本框显示
    private CheckedTextView fzt_moneyTransfer_tv_ovalBalance;//余额支付显示
    private TextView fzt_moneyTransfer_et_moneyTransfer;//转账按钮
    private RelativeLayout relayout_moneyTransfer_member;//会员布局
    private TextView tv_moneyTransfer_member;//会员文本

    private TextView fzt_moneyTransfer_tv_userName;//用户名称
    private TextView fzt_moneyTransfer_tv_merchantsLevel;//商户等级
    private TextView fzt_moneyTransfer_tv_allMoney;//全部转出
    private TextView fzt_moneyDetail_yue;//余额显示
    private TextView fzt_moneyTransfer_tv_phoneNumber;//电话号码
    private LinearLayout fzt_moneyTransfer_layout_callPhone;//拨打电话
    private MyImageviews fzt_moneyTransfer_img_userPic;//用户照片
    private EmptyLayout fzt_moneyTransfer_empty;//错误页面提示
    /**
     * False means the balance option is checked, and it is the only state that lets a transfer go
     * ahead; true means the points option is shown as selected.
     */
    private Boolean isChoose = false;//判断是否选择
    /**
     * Starts at -1.0 as a marker for a balance not loaded yet. The all-out row ignores clicks
     * while it holds that value, and the amount check rejects every transfer because -1.0 is not
     * above zero.
     */
    private Double allMoney = -1.0;//账户余额
    private MyMember myMember;//获取传来的当前会员
    private MyMember myMember_transfer;//选择的转赠会员
    /**
     * Built once on the first transfer press and then reused as the password dialog's submit
     * handler.
     */
    private Pay_Dialog.Onclick onclick;//对话框提交
    /**
     * Created on the first valid transfer press and kept, because transferMoney later reads the
     * entered password from this same object.
     */
    private IntetnetState state;//得到输入文本
    private DisplayMetrics dm2;//弹出框长宽定义
    /**
     * Order matters: indexes 0 and 1 here match the positions handled in setPopupWindowListener,
     * where 0 starts the voice call screen and 1 places a phone call.
     */
    private List<String> list_phone = new ArrayList<>();//拨打电话的类型
    private MyPopupwindow popupwindow;
    private MyPopupwindow.Listener listener;
    /**
     * Sent as member_id by transferMoney. It is set from the intent member in initView and
     * replaced by the picked member in onActivityResult, so it stays -1 only if neither exists.
     */
    private int id = -1;//会员id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer__detail);
        // May be null when the intent carries no member; initView and the phone row both check for
        // that.
        myMember = (MyMember) getIntent().getSerializableExtra("json_member");
        initView();
        // The request runs asynchronously, so allMoney stays -1.0 until the reply arrives, and the
        // transfer and all-out rows act on that marker in the meantime.
        getMoneyInformation(this);//获取到余额信息
        list_phone.add("流量电话");
        list_phone.add("普通电话");
        // Handed to the password dialog for its size. Setting it after the request starts works
        // because it is only read on a later click.
        dm2=getResources().getDisplayMetrics();
    }
    //初始化所有控件
    private void initView() {
        //无数据页面
        fzt_moneyTransfer_empty= (EmptyLayout) findViewById(R.id.fzt_moneyTransfer_empty);
        //会员布局
        relayout_moneyTransfer_member= (RelativeLayout) findViewById(R.id.relayout_moneyTransfer_member);
        tv_moneyTransfer_member= (TextView) findViewById(R.id.tv_moneyTransfer_member);

        //用户照片
        fzt_moneyTransfer_img_userPic= (MyImageviews) findViewById(R.id.fzt_moneyTransfer_img_userPic);
        //用户名称
        fzt_moneyTransfer_tv_userName = (TextView) findViewById(R.id.fzt_moneyTransfer_tv_userName);
        //商户等级
        fzt_moneyTransfer_tv_merchantsLevel = (TextView) findViewById(R.id.fzt_moneyTransfer_tv_merchantsLevel);
        //电话号码
        fzt_moneyTransfer_tv_phoneNumber = (TextView) findViewById(R.id.fzt_moneyTransfer_tv_phoneNumber);
        //拨打电话
        fzt_moneyTransfer_layout_callPhone = (LinearLayout) findViewById(R.id.fzt_moneyTransfer_layout_callPhone);
        //全部
        fzt_moneyTransfer_tv_allMoney = (TextView) findViewById(R.id.fzt_moneyTransfer_tv_allMoney);
        //余额显示
        fzt_moneyDetail_yue= (TextView) findViewById(R.id.fzt_moneyDetail_yue);
        //返回键
        fzt_moneyTransfer_relayout_title = (RelativeLayout) findViewById(R.id.fzt_moneyTransfer_relayout_title);
        //输入转账金额
        fzt_moneyTransfer_et_money = (EditText) findViewById(R.id.fzt_moneyTransfer_et_money);
        //布局 选择积分
        fzt_moneyTransfer_layout_layoutIntegral = (LinearLayout) findViewById(R.id.fzt_moneyTransfer_layout_layoutIntegral);
        //布局 选择余额
        fzt_moneyTransfer_layout_layoutBalance = (LinearLayout) findViewById(R.id.fzt_moneyTransfer_layout_layoutBalance);
        //积分文本框显示
        fzt_moneyTransfer_tv_circleIntegraly = (TextView) findViewById(R.id.fzt_moneyTransfer_tv_circleIntegraly);
        //余额支付显示
        fzt_moneyTransfer_tv_ovalBalance = (CheckedTextView) findViewById(R.id.fzt_moneyTransfer_tv_ovalBalance);
        //转账按钮
        fzt_moneyTransfer_et_moneyTransfer = (TextView) findViewById(R.id.fzt_moneyTransfer_tv_moneyTransfer);

        //余额按钮 布局 选择余额
        fzt_moneyTransfer_layout_layoutBalance.setOnClickListener(this);
        //积分按钮 布局 选择积分
        fzt_moneyTransfer_layout_layoutIntegral.setOnClickListener(this);
        //返回键
        fzt_moneyTransfer_relayout_title.setOnClickListener(this);
        //会员
        relayout_moneyTransfer_member.setOnClickListener(this);
        //错误页面
        fzt_moneyTransfer_empty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error page retries the transfer request, not the balance load.
                transferMoney(MoneyTransfer_DetailActivity.this);
            }
        });
        //拨打电话
        fzt_moneyTransfer_layout_callPhone.setOnClickListener(this);
        //全部转出
        fzt_moneyTransfer_tv_allMoney.setOnClickListener(this);
        //转出按钮
        fzt_moneyTransfer_et_moneyTransfer.setOnClickListener(this);
        //赋值
        if(myMember!=null){
            // Fills the header from the intent member and copies its id. The mobile is shown
            // unmasked here, unlike the masked form onActivityResult uses for members whose parent
            // is not the signed-in user.
            fzt_moneyTransfer_tv_userName.setText(myMember.getName());
            fzt_moneyTransfer_tv_merchantsLevel.setText(myMember.getLevel());
            fzt_moneyTransfer_tv_phoneNumber.setText("电话："+myMember.getMobile());
            id=myMember.getId();
            XUtil.display(fzt_moneyTransfer_img_userPic,MyUrl.urlPic+myMember.getHead(),true);
        }
    }
    @Override
    public void onClick(View v) {
        new AnimationUtils();
        // Every click plays the same fade animation before the switch picks the action by view id.
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            //积分按钮 布局 选择积分
            case R.id.fzt_moneyTransfer_layout_layoutIntegral:
                // Both payment rows flip the same flag. A click here or on the balance row always
                // switches to the other option, so two clicks on one row return to where it
                // started.
                if (!isChoose) {
                    fzt_moneyTransfer_tv_circleIntegraly.setBackgroundResource(R.mipmap.yixuan);
                    fzt_moneyTransfer_tv_ovalBalance.setChecked(false);
                    isChoose = true;
                }else{
                    fzt_moneyTransfer_tv_circleIntegraly.setBackgroundResource(R.mipmap.weixuan);
                    fzt_moneyTransfer_tv_ovalBalance.setChecked(true);
                    isChoose = false;
                }
                break;
            //返回键
            case R.id.fzt_moneyTransfer_relayout_title:
                finish();
                break;
            //拨打电话
            case R.id.fzt_moneyTransfer_layout_callPhone:
                // A picked member takes precedence over the intent member, so the call goes to
                // whoever the header currently shows.
                if(myMember_transfer!=null){
                    initListItem(list_phone, "请选择电话类型", myMember_transfer.getMobile());
                }else if(myMember!=null){
                    initListItem(list_phone, "请选择电话类型", myMember.getMobile());
                }else{
                    MyToast.makeText(this,"电话号码有误，请退出后重新操作。",Toast.LENGTH_LONG,2).show();
                }
                break;
            //会员
            case R.id.relayout_moneyTransfer_member:
                // Uses request code 2. onActivityResult acts only when the result code is 2 and
                // does not look at this request code.
                startActivityForResult(new Intent(this, ChooseSalesmanActivity.class).putExtra("laiyuan", "选择转赠的会员"), 2);
                break;

            //全部转出
            case R.id.fzt_moneyTransfer_tv_allMoney:
                // Copies the loaded balance into the amount field, so 12.5 becomes the text 12.5.
                // Nothing happens before the balance arrives.
                if(allMoney!=-1.0){
                    fzt_moneyTransfer_et_money.setText(""+allMoney);
                }
                break;

            //余额按钮 布局 选择余额
            case R.id.fzt_moneyTransfer_layout_layoutBalance:
                if (isChoose) {
                    fzt_moneyTransfer_tv_circleIntegraly.setBackgroundResource(R.mipmap.weixuan);
                    fzt_moneyTransfer_tv_ovalBalance.setChecked(true);
                    isChoose = false;
                }else{
                    fzt_moneyTransfer_tv_circleIntegraly.setBackgroundResource(R.mipmap.yixuan);
                    fzt_moneyTransfer_tv_ovalBalance.setChecked(false);
                    isChoose = true;
                }
                break;

            //转出按钮
            case R.id.fzt_moneyTransfer_tv_moneyTransfer:
                // The button is made unclickable only on this first press, when the dialog handler
                // is created; every rejection path below sets it clickable again.
                if(onclick==null){
                    fzt_moneyTransfer_et_moneyTransfer.setClickable(false);
                    onclick=new Pay_Dialog.Onclick() {
                        @Override
                        public void OnClickLisener(View v) {
                            // A password shorter than six characters only shows a toast. With no
                            // network, the error page is shown instead and the button is
                            // re-enabled.
                            if(state.inputLenth()<6){
                                MyToast.makeText(MoneyTransfer_DetailActivity.this, "支付密码至少6位，请重新输入。", Toast.LENGTH_SHORT, 2).show();
                            }else if(EmptyLayout.isConnectivity(MoneyTransfer_DetailActivity.this)) {
                                transferMoney(MoneyTransfer_DetailActivity.this);
                            }else{
                                fzt_moneyTransfer_empty.setErrorType(1);
                                fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                            }
                        }
                    };
                }
                // Checks run in order: picked member, non-empty amount, balance option chosen,
                // then amount within balance. Each failure shows its own toast and re-enables the
                // button.
                if(myMember_transfer!=null){
                    if(!fzt_moneyTransfer_et_money.getText().toString().isEmpty()){
                        if(!isChoose){
                            // parseAmount turns unreadable text into infinity, so that text always
                            // fails here. With a balance of 12.5, an input of 20 is refused and 10
                            // passes; a balance still at -1.0 or at 0 refuses everything.
                            if(!(allMoney<=0||allMoney<parseAmount(fzt_moneyTransfer_et_money.getText().toString()))){
                                //弹窗
                                if(state ==null){
                                    state =new IntetnetState();
                                }
                                // Passes the display metrics and onclick to the dialog; the
                                // handler runs when the user submits the password, and the button
                                // is then handed to dismissLinsener.
                                state.showGetData_pay(0,MoneyTransfer_DetailActivity.this,dm2,onclick);
                                state.dismissLinsener(fzt_moneyTransfer_et_moneyTransfer);
                            }else{
                                MyToast.makeText(MoneyTransfer_DetailActivity.this,"转账金额不能低于0元，上限不应超过当前余额，请重新输入。",Toast.LENGTH_SHORT,2).show();
                                fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                            }
                        }else{
                            MyToast.makeText(this,"请选择转账方式。",Toast.LENGTH_SHORT,2).show();
                            fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                        }
                    }else{
                        MyToast.makeText(this,"请输入转账金额。",Toast.LENGTH_SHORT,2).show();
                        fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                    }
                }else{
                    MyToast.makeText(this,"请选择转增会员。",Toast.LENGTH_SHORT,2).show();
                    fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                }
                break;

            default:
                break;
        }

    }
    //////////////////////////////////////////////
    //获取到余额信息
    private void getMoneyInformation(final Context context) {
        // One timestamp feeds both the time field and the sign, so the two agree. This request
        // carries no data field, and the sign is built with the time alone.
        final long time = System.currentTimeMillis();
        String URL = MyUrl.url + MyUrl.getMoneyInformation;
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("sign", "" + XUtil.md5("", time));
        paramsMap.put("appid", MyUrl.appId);
        paramsMap.put("uid", "" + MyApplication.getInstance().uid);
        paramsMap.put("time", "" + time);
        XUtil.Post(URL, paramsMap, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {

                        // The server value is divided by 1000, so 12500 shows as 12.5 in the hint
                        // and the balance label.
                        allMoney = result.getJSONObject("data").getDouble("money")/1000;
                        // Only a server value of -1000 gives -1.0 here and leaves the hint and
                        // label untouched.
                        if(allMoney!=-1.0){
                            fzt_moneyTransfer_et_money.setHint("最多可转赠"+String.valueOf(allMoney)+"元");
                            fzt_moneyDetail_yue.setText(String.valueOf(allMoney)+"元");
                        }

                    } else {
                        // A non-zero status leaves allMoney at -1.0, so later transfer presses are
                        // rejected by the balance check.
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                        fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                        fzt_moneyTransfer_et_moneyTransfer.setHint("获取数据失败，请退出程序后重试。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                    fzt_moneyTransfer_et_moneyTransfer.setHint("数据格式解析异常，，请退出程序后重试。");
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed request also leaves allMoney at -1.0, so transfers stay blocked until
                // the screen is reopened.
                fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });

    }
    //转账
    private void transferMoney(final Context context) {
        // Builds the transfer payload as a JSON string in the data field and signs that exact
        // string with the same timestamp. The data must not change after signing, or the sign no
        // longer matches it.
        final long time = System.currentTimeMillis();
        String URL = MyUrl.url + MyUrl.moneyTransfer;
        Map<String, Object> paramsMap = new HashMap<String, Object>();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("p_password", state.password());
            jsonObject.put("member_id", ""+id);
            // The amount is sent as the raw field text, the same text parseAmount checked in
            // onClick, not a reformatted number.
            jsonObject.put("money", fzt_moneyTransfer_et_money.getText().toString());
            jsonObject.put("type", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        paramsMap.put("data", jsonObject.toString());
        paramsMap.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        paramsMap.put("appid", MyUrl.appId);
        paramsMap.put("uid", "" + MyApplication.getInstance().uid);
        paramsMap.put("time", "" + time);

        // The callback is given the error page view. Status 0 shows the server message as a
        // success toast and closes the screen; any other status or a parse error re-enables the
        // button and shows the failure.
        XUtil.Post(URL, paramsMap, new MyCallBack<JSONObject>(fzt_moneyTransfer_empty) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        finish();
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                        fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                        fzt_moneyTransfer_et_moneyTransfer.setHint("获取数据失败，请退出程序后重试。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                    fzt_moneyTransfer_et_moneyTransfer.setHint("数据格式解析异常，，请退出程序后重试。");
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                fzt_moneyTransfer_et_moneyTransfer.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });

    }
    /////////////弹窗////////////////
    //初始化listItem数据
    private void initListItem(List<String> list, String selectName, final String string) {
        // The listener is rebuilt before the popup because the popup takes it at construction. The
        // window is then dimmed to 30% until the listener's dismiss callback restores it.
        setPopupWindowListener(string);
        popupwindow = null;
        popupwindow = new MyPopupwindow(this, list, "请选择电话类型", listener,
                new View(this), 2);
        backgroundAlpha(0.3f, MoneyTransfer_DetailActivity.this);
    }

    //设置popupwindow监听
    private void setPopupWindowListener(final String string) {
        listener = null;
        listener = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f, MoneyTransfer_DetailActivity.this);
            }

            @Override
            public void onItemClickListener(int position) {
                // Position 0 opens the voice call screen with fixed extras. Any failure to start
                // it is shown as a long toast with the exception text.
                if (position == 0) {
                    try {
                        startActivity(new Intent(MoneyTransfer_DetailActivity.this, VoiceCallActivity.class).putExtra("username", "sample_caller").putExtra("isComingCall",false));
                    } catch (Exception e) {
                        Toast.makeText(MoneyTransfer_DetailActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    // ACTION_CALL dials at once instead of opening the dialer, which Android
                    // allows only with the CALL_PHONE permission. The number is the full mobile
                    // captured when the popup was opened, even when the screen shows it masked.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("tel:" + string));
                    startActivity(intent);
                }
            }
        };

    }

    /**
     * Returns positive infinity for text Double.parseDouble cannot read, such as "12a", so the
     * balance check in onClick treats it as too large.
     */
    private double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.POSITIVE_INFINITY;
        }
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha, Activity activity) {
        // Changes the alpha of the given activity's whole window. 0.3f dims it behind the popup,
        // and 1f restores full opacity after the popup closes.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /////////////////回调///////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on result code 2 with a non-null intent and member. A cancelled picker leaves
        // the current member and id as they were.
        if (resultCode == 2) {
            if(data!=null){
                myMember_transfer = (MyMember) data.getSerializableExtra("member");//获得传来的会员
                if(myMember_transfer!=null){
                    // Members whose parent id equals the signed-in uid show their full mobile;
                    // others get the masked form.
                    if(myMember_transfer.getParent_id()== MyApplication.getInstance().uid){
                        tv_moneyTransfer_member.setText(""+myMember_transfer.getName()+"（"+myMember_transfer.getMobile()+"）");
                    }else{
                        // Masking keeps the first and last 3 characters, so 13812345678 shows as
                        // 138***678. The mobile must have at least 3 characters, or substring
                        // throws.
                        tv_moneyTransfer_member.setText(""+myMember_transfer.getName()+"（"+myMember_transfer.getMobile().substring(0,3)+"***"+myMember_transfer.getMobile().substring(myMember_transfer.getMobile().length()-3)+"）");
                    }

                    fzt_moneyTransfer_tv_userName.setText(myMember_transfer.getName());
                    fzt_moneyTransfer_tv_merchantsLevel.setText(myMember_transfer.getLevel());
                    // The phone line uses the same parent test as the member row, so both views
                    // always show the mobile in the same form.
                    if(myMember_transfer.getParent_id()== MyApplication.getInstance().uid){
                        fzt_moneyTransfer_tv_phoneNumber.setText("电话："+myMember_transfer.getMobile());
                    }else{
                        fzt_moneyTransfer_tv_phoneNumber.setText("电话："+myMember_transfer.getMobile().substring(0,3)+"***"+myMember_transfer.getMobile().substring(myMember_transfer.getMobile().length()-3));
                    }

                    // From here on, transfers and the phone row target the picked member.
                    id=myMember_transfer.getId();
                    XUtil.display(fzt_moneyTransfer_img_userPic,MyUrl.urlPic+myMember_transfer.getHead(),true);

                }
            }

        }

    }
}

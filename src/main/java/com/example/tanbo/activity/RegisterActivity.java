/*
 * Drives sign-up by phone number. The user asks for a verification code, which is also read from
 * the SMS inbox and filled into the code field, then sends phone, optional referrer and code to
 * the server. On creation it fetches agreement text through GetAgreement and shows it in a sized
 * dialog when status is 0. A successful sign-up stores id and head in MyApplication, saves login
 * values in the "openid" preferences, opens MainActivity and then creates, or logs into, a chat
 * account on a background thread. The SMS observer registered in onCreate must be unregistered in
 * onDestroy.
 */
package com.example.tanbo.activity;

import MyView.MyToast;
import MyView.Register_Dialog;

import Utils.DesUtils;
import Utils.GetAgreement;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.Timer;
import Utils.XUtil;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen; it also handles clicks on its own back, get-code and submit views.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private CheckedTextView tv_checkBox;
    private EditText Fzt_register_et_referrerID;
    private EditText Fzt_register_et_phoneNumber;
    private EditText Fzt_register_et_provingCode;
    private Button Fzt_register_btn_getProvigCode;
    private Button Fzt_register_btn_completeRegister;
    private TextView Fzt_regiter_tv_Back;
    private TextView validation_tvDelete;
    private TextView validation_tvYuanyin;
    private TextView validation_tvDuanxin;
    private DisplayMetrics dm;
    private Register_Dialog dialog_notice;
    private DesUtils desUtils;
    private View relayout_title;
    /**
     * Receives the agreement response requested at the end of onCreate.
     */
    private GetAgreement.Back back;
    private SharedPreferences preferences;
    private Handler smsHandler;
    /**
     * Built on first use in showGetData2 and reused by every later notice dialog.
     */
    private Register_Dialog.Onclick onclick_notice;
    /**
     * True until the first code request goes out; after that, further requests open the
     * text-or-voice choice dialog instead of sending at once.
     */
    private Boolean isfirst = true;
    private SmsObserver smsObserver;
    /**
     * Covers all SMS rows. It is both queried by getSmsFromPhone and observed with descendants
     * included, so any new message triggers a rescan.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        dm = getResources().getDisplayMetrics();
        initView();
        // When a caller passes "mobile", the referrer field is hidden but still filled, so Regiter
        // sends that value as "recommend".
        if(getIntent().getStringExtra("mobile")!=null){
            Fzt_register_et_referrerID.setVisibility(View.GONE);
            Fzt_register_et_referrerID.setText(getIntent().getStringExtra("mobile"));
        }
        // Created in onCreate, so it runs on the main thread and may set the EditText directly;
        // messages without obj are ignored and the field keeps its text.
        smsHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.obj != null) {
                    Fzt_register_et_provingCode.setText((String) msg.obj);
                }
                return false;
            }
        }){
        };
        // The same handler is given to the observer, so onChange and the rescan it triggers also
        // run on the main thread.
        smsObserver = new SmsObserver(this, smsHandler);
        getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
        // Initial scan catches a code that arrived before the observer was registered.
        getSmsFromPhone(smsHandler);
        back=new GetAgreement.Back() {
            @Override
            public void internet_back(JSONObject jsonObject) {
                try {
                    if(jsonObject.getInt("status")==0){
                        showGetData2(RegisterActivity.this,jsonObject.getString("data"),"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // The reply comes back through back; only status 0 opens the agreement dialog with the
        // "data" text and an empty title.
        GetAgreement.post(this,"member_regid",back);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the resolver would keep calling into
        // this activity after it is gone.
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    private void initView() {
        relayout_title = findViewById(R.id.relayout_title);
        tv_checkBox = (CheckedTextView) findViewById(R.id.tv_checkBox);
        Fzt_register_et_referrerID = (EditText) findViewById(R.id.Fzt_register_et_referrerID);
        Fzt_register_et_phoneNumber = (EditText) findViewById(R.id.Fzt_register_et_phoneNumber);
        Fzt_register_et_provingCode = (EditText) findViewById(R.id.Fzt_register_et_provingCode);
        Fzt_register_btn_getProvigCode = (Button) findViewById(R.id.Fzt_register_btn_getProvingCode);
        Fzt_register_btn_completeRegister = (Button) findViewById(R.id.Fzt_register_btn_completeRegister);
        Fzt_regiter_tv_Back = (TextView) findViewById(R.id.Fzt_register_tv_back);
        Fzt_regiter_tv_Back.setOnClickListener(this);
        Fzt_register_btn_completeRegister.setOnClickListener(this);
        Fzt_register_btn_getProvigCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new AnimationUtils();
        // Every handled click first plays the bg_alpha animation on the tapped view.
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.Fzt_register_btn_getProvingCode:
                if (Fzt_register_et_phoneNumber.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入注册手机号码。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    // First request starts the countdown on the button and sends a text code
                    // (is_voice 0); later requests let the user choose voice (1) or text (0) in
                    // showDeleteAlert.
                    if(isfirst){
                        Timer.timeCount(Fzt_register_btn_getProvigCode);
                        getSMS(this, 0, "self_register");
                        isfirst=false;
                    }else {
                        showDeleteAlert(this);
                    }
                }
                break;
            case R.id.Fzt_register_btn_completeRegister:
                // Disabled at once to block double submits; each failed check below turns it back
                // on, while the Regiter path leaves it off until a server error re-enables it.
                Fzt_register_btn_completeRegister.setClickable(false);
                if (Fzt_register_et_phoneNumber.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入注册手机号码。", Toast.LENGTH_SHORT, 2).show();
                    Fzt_register_btn_completeRegister.setClickable(true);
                } else if (Fzt_register_et_provingCode.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入验证码。", Toast.LENGTH_SHORT, 2).show();
                    Fzt_register_btn_completeRegister.setClickable(true);
                } else if (Fzt_register_et_provingCode.getText().toString().length() < 6 || Fzt_register_et_provingCode.getText().toString().length() > 6) {
                    MyToast.makeText(this, "验证码长度为6位，请确认后重新输入。", Toast.LENGTH_SHORT, 2).show();
                    Fzt_register_btn_completeRegister.setClickable(true);
                } else if (!tv_checkBox.isChecked()) {
                    MyToast.makeText(this, "请先统一用户注册协议。", Toast.LENGTH_SHORT, 2).show();
                    Fzt_register_btn_completeRegister.setClickable(true);
                } else {
                    // The agreement box is checked at this point, so "1" is sent as the read flag.
                    Regiter(Fzt_register_et_phoneNumber.getText().toString(), "1", Fzt_register_et_provingCode.getText().toString());
                }
                break;
            case R.id.Fzt_register_tv_back:
                finish();
                break;
        }
    }

    /**
     * Finds the newest message from one fixed sender in the last 60 seconds, takes the first
     * six-digit run in its body and posts it to handler. It runs at startup and on every inbox
     * change.
     */
    public void getSmsFromPhone(Handler handler) {
        ContentResolver cr = getContentResolver();
        String[] projection = {"body"};
        // 读取最近一分钟内来自短信服务号码的短信
        String where = " address = '+8613800000000' " + "AND date >  "
                + (System.currentTimeMillis() - 1000 * 60);
        // With now = 1,000,000 ms the filter keeps rows with date > 940,000. "date desc" puts the
        // newest first, and only that first row is examined.
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        // A null cursor means nothing can be read; the code field stays as it is.
        if (null == cur)
            return;
        if (cur.moveToNext()) {
            String body = cur.getString(cur.getColumnIndex("body"));
            String regEx = "[0-9]{6}";// 验证码为6位数字
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(body);
            // find() takes the first six digits anywhere in the body; for "code 1234567" it yields
            // "123456". The group is always six characters, so substring(0, 6) keeps it whole.
            if (matcher.find()) {
                String res = matcher.group().substring(0, 6);
                Message ms = new Message();
                ms.obj = res;
                handler.sendMessage(ms);
            }
        }
        // Closed on both the match and no-match paths once a cursor was returned.
        cur.close();
    }

    /**
     * Sends the sign-up request. "data" is the JSON string, "sign" is XUtil.md5 of that same
     * string with time, and time is also sent, so both sides use one value. A progress view from
     * IntetnetState stays up until a callback dismisses it.
     */
    private void Regiter(final String name, String read, final String code) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(Fzt_register_et_referrerID, this);
        Long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.registrtUrl;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", name);
            // "recommend" is omitted when the referrer field is empty.
            if (!Fzt_register_et_referrerID.getText().toString().isEmpty()) {
                jsonObject.put("recommend", Fzt_register_et_referrerID.getText().toString());
            }
            jsonObject.put("phone_code", code);
            jsonObject.put("read", read);
            map.put("data", jsonObject.toString());
            // Inside the try: if building the JSON throws, neither data nor sign is added, but
            // appid and time still are.
            map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 is success; any other status shows the server's "msg" and lets the
                    // user retry.
                    if (result.getInt("status") == 0) {
                        preferences = getSharedPreferences("openid", MODE_PRIVATE);
                        JSONObject jsonObject = result.getJSONObject("data");
                        MyApplication.getInstance();
                        // getInstance results are discarded; uid and head are static fields, read
                        // here from the response "data" object.
                        MyApplication.uid = jsonObject.getInt("id");
                        MyApplication.getInstance();
                        MyApplication.head = jsonObject.getString("head");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("m_username", name);
                        editor.putLong("time", System.currentTimeMillis());
                        editor.putString("code", code);
                        // commit writes synchronously, so username, time and code are on disk
                        // before the next screen starts.
                        editor.commit();
                        desUtils = new DesUtils();
                        try {
                            // Stores the DesUtils.encrypt result of two fixed literals as
                            // m_password. If encryption throws, this is only logged and navigation
                            // still happens.
                            preferences.edit().putString("m_password", desUtils.encrypt("123456789abcdefg", "888888")).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // MainActivity opens before the chat account work; this activity only
                        // finishes later, from register.
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        huanxin(result.getJSONObject("data").getInt("id"));
                    } else {
                        state.dismiss();
                        Fzt_register_btn_completeRegister.setClickable(true);
                        MyToast.makeText(RegisterActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response re-enables submit; state is still dismissed just below.
                    Fzt_register_btn_completeRegister.setClickable(true);
                }
                // Reached on every path through onSuccess, so the progress view never stays up
                // after a response.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A transport failure dismisses progress and re-enables submit, so the user can
                // send again.
                state.dismiss();
                Fzt_register_btn_completeRegister.setClickable(true);
                MyToast.makeText(RegisterActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Asks the server to send a code. is_voice selects the channel and code_type names the
     * purpose. The phone number is read when the call is made, not when the dialog opened.
     */
    private void getSMS(final Context context, int is_voice, String code_type) {
        Long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.sendSMS;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_voice", is_voice);
            jsonObject.put("code_type", code_type);
            jsonObject.put("mobile", Fzt_register_et_phoneNumber.getText().toString());
            map.put("data", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built outside the try, so sign is always present even if "data" could not be added.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        map.put("uid/openid", "1");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, "验证码已发送。", Toast.LENGTH_SHORT, 1).show();
                    } else {
                        // On failure the toast shows the response's "code" field as text.
                        MyToast.makeText(context, result.getString("code"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Shows the choice dialog. setContentView on the window happens after show(), and the three
     * TextView fields are looked up again each time it opens. Both send options restart the button
     * countdown before calling getSMS.
     */
    private void showDeleteAlert(final Context context) {
        final Dialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.validation_code);
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.layout_delete);
        validation_tvDelete = (TextView) window.findViewById(R.id.validation_tvDelete);
        validation_tvDuanxin = (TextView) window.findViewById(R.id.validation_tvDuanxin);
        validation_tvYuanyin = (TextView) window.findViewById(R.id.validation_tvYuyin);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id.validation_tvDelete:
                        dlg.dismiss();
                        break;
                    case R.id.validation_tvYuyin:
                        Timer.timeCount(Fzt_register_btn_getProvigCode);
                        getSMS(RegisterActivity.this, 1, "self_register");
                        dlg.dismiss();
                        break;
                    case R.id.validation_tvDuanxin:
                        Timer.timeCount(Fzt_register_btn_getProvigCode);
                        getSMS(RegisterActivity.this, 0, "self_register");
                        dlg.dismiss();
                        break;
                }
            }
        };
        validation_tvDelete.setOnClickListener(onClickListener);
        validation_tvYuanyin.setOnClickListener(onClickListener);
        validation_tvDuanxin.setOnClickListener(onClickListener);
    }

    /**
     * Logs out of the chat client first, registers a disconnect listener, then calls register with
     * the same string as username and password, built as "fzt_" + id + "d"; id 42 gives "fzt_42d".
     * Any exception is swallowed.
     */
    private void huanxin(int id) {
        try {
            EMClient.getInstance().logout(true);
            class MyConnectionListener implements EMConnectionListener {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected(final int error) {
                    // Posts to the main thread, whatever thread the SDK uses for the callback, so
                    // the toasts can be shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 207: account removed, nothing to show
                            if (error != 207) {
                                // 206: logged in on another device
                                if (error == 206) {
                                    MyToast.makeText(getApplicationContext(), "账号已在其他设备登录。", Toast.LENGTH_SHORT, 2).show();
                                } else {
                                    MyToast.makeText(getApplicationContext(), "语音功能连接失败。", Toast.LENGTH_SHORT, 2).show();
                                    MyToast.makeText(getApplicationContext(), "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT, 2).show();
                                }
                            }
                        }
                    });
                }
            }
            EMClient.getInstance().addConnectionListener(new MyConnectionListener());
            register("fzt_" + id + "d", "fzt_" + id + "d", id);
        } catch (Exception e1) {
        }
    }

    /**
     * createAccount blocks on the network, so it runs on a new thread. Success shows a toast and
     * finishes. On a HyphenateException, each error code maps to its own message, or none for 203,
     * and the account is then reused by finishing or logging in.
     */
    private void register(final String username, final String pwd, int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // call method in SDK
                    EMClient.getInstance().createAccount(username, pwd);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registered_successfully), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } catch (final HyphenateException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 2 shows network_anomalies, 202 shows a no-permission text, 205 shows
                            // illegal_user_name, and other codes show a generic failure.
                            int errorCode = e.getErrorCode();
                            if (errorCode == 2) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                            } else if (errorCode == 203) {
                                // user already exists: no message
                            } else if (errorCode == 202) {
                                MyToast.makeText(getApplicationContext(), "注册失败，无权限", Toast.LENGTH_SHORT, 2).show();
                            } else if (errorCode == 205) {
                                MyToast.makeText(getApplicationContext(), getResources().getString(R.string.illegal_user_name), Toast.LENGTH_SHORT, 2).show();
                            } else {
                                MyToast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT, 2).show();
                            }
                        }
                    });
                    // The toast is only posted, so this check and the login below run on the
                    // worker thread right away.
                    if (EMClient.getInstance().isLoggedInBefore()) {
                        finish();
                    } else {
                        EMClient.getInstance().login(username, pwd, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                // Groups and conversations are loaded before finish, so the main
                                // screen starts with local chat data ready.
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                                finish();
                                Log.d("main", "登录聊天服务器成功！");
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }

                            @Override
                            public void onError(int code, String message) {
                                // A failed login is only logged; this activity stays open.
                                Log.d("main", "登录聊天服务器失败！");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows content and title in a centered notice dialog. The confirm button has no action set
     * here.
     */
    public void showGetData2(Context context, String content,String title) {
        if (onclick_notice == null) {
            onclick_notice = new Register_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View v) {
                    switch (v.getId()) {
                        case R.id.tv_confirm:
                            break;
                    }
                }
            };
        }
        dialog_notice = new Register_Dialog(context, R.style.loading_dialog, onclick_notice);
        dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_notice.show();
        // Content is set after show(), once the dialog's views exist.
        dialog_notice.setContent(content,title);
        // Falls back to fresh metrics if dm was never set.
        if (dm == null) {
            dm = getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams lp = dialog_notice.getWindow().getAttributes();
        dialog_notice.getWindow().setGravity(Gravity.CENTER);
        // Integer math: 1080 px / 10 * 8 = 864 px, about 80% of the width.
        lp.width = dm.widthPixels / 10 * 8; // 宽度
        // E.g. 1920 - 3 * 150 = 1770; if the title bar is not laid out yet its height is 0 and the
        // dialog takes the full height.
        lp.height = dm.heightPixels - relayout_title.getHeight() * 3; // 高度
        dialog_notice.getWindow().setAttributes(lp);
    }

    /**
     * Content observer that dispatches onChange on the handler it was given and rescans the inbox
     * each time.
     */
    class SmsObserver extends ContentObserver {
        private Handler handler;

        public SmsObserver(Context context, Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change triggers a full rescan, so the newest matching message fills the code
            // field again.
            getSmsFromPhone(handler);
        }
    }
}

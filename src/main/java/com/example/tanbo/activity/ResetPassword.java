/*
 * Resets an account password using a phone verification code. initView binds the views, and
 * onClick handles all three clickable views. The code button asks the server to send a code. The
 * submit button checks the form in a fixed order and then calls reset. The back view closes the
 * screen. getSMS and reset both build a JSON data string, sign it with XUtil.md5 and the current
 * millisecond time, post it with XUtil.Post, and show the reply as a toast. After the first code
 * request, later taps open a dialog that offers a text or a voice code instead.
 */
package com.example.tanbo.activity;

import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.Timer;
import Utils.XUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends AppCompatActivity implements View.OnClickListener {

    private TextView Fzt_reset_tv_back;
    private EditText fzt_reset_registerPhone, fzt_reset_newPassword, fzt_reset_confirmPassword;
    private EditText Fzt_reset_et_provingCode;
    private TextView Fzt_reset_btn_getProvingCode;
    private Button Fzt_reset_btn_completeRegister;
    /**
     * Stays true until the first code request is sent. From then on, the code button opens the
     * choice dialog instead of requesting straight away. It starts non-null, so the unboxing in
     * onClick cannot fail.
     */
    private Boolean isfirst=true;
    /**
     * These are set each time showDeleteAlert builds its dialog, so they point at views inside the
     * most recent dialog window only.
     */
    private TextView  validation_tvDelete,validation_tvDuanxin,validation_tvYuanyin;   //删除
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // initView must run after setContentView, because every findViewById searches the inflated
        // layout.
        initView();
    }

    private void initView() {
        Fzt_reset_tv_back = (TextView) findViewById(R.id.Fzt_reset_tv_back);
        fzt_reset_registerPhone = (EditText) findViewById(R.id.fzt_reset_registerPhone);
        Fzt_reset_et_provingCode = (EditText) findViewById(R.id.Fzt_reset_et_provingCode);
        Fzt_reset_btn_getProvingCode = (TextView) findViewById(R.id.Fzt_reset_btn_getProvingCode);
        fzt_reset_newPassword = (EditText) findViewById(R.id.fzt_reset_newPassword);
        fzt_reset_confirmPassword = (EditText) findViewById(R.id.fzt_reset_confirmPassword);
        Fzt_reset_btn_completeRegister = (Button) findViewById(R.id.Fzt_reset_btn_completeRegister);
        // This activity is the single listener for all three views, and onClick tells them apart
        // by id.
        Fzt_reset_btn_completeRegister.setOnClickListener(this);
        Fzt_reset_btn_getProvingCode.setOnClickListener(this);
        Fzt_reset_tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Fzt_reset_btn_getProvingCode://获取短信验证码
                // An empty phone number stops here with a toast. No timer starts and isfirst stays
                // true, so the next tap still sends a code directly.
                if (fzt_reset_registerPhone.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入注册手机号码。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    if(isfirst){
                        // Timer.timeCount is started on the same view that was tapped, before the
                        // request is posted.
                        Timer.timeCount(Fzt_reset_btn_getProvingCode);//定时器
                        // is_voice 0 requests a text code; the dialog's voice option sends 1
                        // instead.
                        getSMS(this, 0,"get_password");//得到短信验证码
                        isfirst=false;
                    }else {
                        // isfirst is never set back to true, so every tap after the first goes
                        // through the dialog.
                        showDeleteAlert(this);//短信或者电话验证码
                    }
                }
                break;
            case R.id.Fzt_reset_btn_completeRegister:
               //注册
                if (fzt_reset_registerPhone.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入注册手机号。", Toast.LENGTH_SHORT, 2).show();
                } else if (Fzt_reset_et_provingCode.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入验证码。", Toast.LENGTH_SHORT, 2).show();
                } else if (Fzt_reset_et_provingCode.getText().toString().length()<6||Fzt_reset_et_provingCode.getText().toString().length()>6) {
                    MyToast.makeText(this, "验证码长度为6位，请确认后重新输入。", Toast.LENGTH_SHORT, 2).show();
                } else if (fzt_reset_newPassword.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入重置密码。", Toast.LENGTH_SHORT, 2).show();
                } else if (fzt_reset_newPassword.getText().toString().length()<6||fzt_reset_newPassword.getText().toString().length()>16) {
                    MyToast.makeText(this, "密码长度应在6至16位。", Toast.LENGTH_SHORT, 2).show();
                } else if (fzt_reset_confirmPassword.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入确认密码。", Toast.LENGTH_SHORT, 2).show();
                } else if (!fzt_reset_newPassword.getText().toString().equals(fzt_reset_confirmPassword.getText().toString())){
                    MyToast.makeText(this, "两次密码输入不一致，请确认后重新输入。", Toast.LENGTH_SHORT, 2).show();
                }else {
                    // Blocks a second submit while the request is in flight. onError turns the
                    // button back on; onSuccess closes the activity instead.
                    Fzt_reset_btn_completeRegister.setClickable(false);
                    reset(this);
                }
                break;

            case R.id.Fzt_reset_tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 短信验证码
     */
    private void getSMS(final Context context, int is_voice, String code_type) {
        // One time value feeds both the sign and the time field, so the two agree. The sign covers
        // the exact JSON string stored under data. code_type comes from the caller, and every
        // caller here passes get_password.
        final Long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.sendSMS;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_voice", is_voice);
            jsonObject.put("code_type", code_type);
            jsonObject.put("mobile", fzt_reset_registerPhone.getText().toString());
            map.put("data", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        map.put("uid/openid", "1");

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 shows the sent toast. Any other status shows the reply's code field
                    // as the toast text. If status or code is missing, the JSONException is only
                    // printed and no toast appears.
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, "验证码已发送。", Toast.LENGTH_SHORT, 1).show();
                    } else {
                        MyToast.makeText(context, result.getString("code"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed request shows a network error but does not reset the timer or isfirst.
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    private void reset(final Context context) {
        final IntetnetState state = new IntetnetState();
        // The state indicator is opened before posting and is dismissed in both callbacks.
        state.showGetData(fzt_reset_registerPhone, this);
        Long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.resetPassword;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone_code", Fzt_reset_et_provingCode.getText().toString());
            jsonObject.put("m_password", fzt_reset_newPassword.getText().toString());
            // Both password fields are sent, even though onClick has already checked that they
            // match.
            jsonObject.put("repassword", fzt_reset_confirmPassword.getText().toString());
            jsonObject.put("mobile", fzt_reset_registerPhone.getText().toString());
            map.put("data", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signed the same way as getSMS, with md5 over the data string and the time, and the time
        // also sent as its own field. No uid/openid field is added here.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // The reply's msg is shown for any status. After that, the indicator is
                    // dismissed and the activity finishes, and the submit button is not re-enabled
                    // on this path.
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                state.dismiss();
                ResetPassword.this.finish();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Only the network-error path lets the user submit again without leaving the
                // screen.
                Fzt_reset_btn_completeRegister.setClickable(true);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
    /**
     * Shows a three-choice dialog: cancel, resend as a text code, or resend as a voice code.
     */
    private void showDeleteAlert(final Context context) {
        //声明
        final  Dialog dlg = new AlertDialog.Builder(context).create();
        //显示
        dlg.show();
        // The window's content is set only after show(), because the AlertDialog installs its own
        // content when it is first shown and would otherwise replace this layout.
        Window window = dlg.getWindow();
        window.setContentView(R.layout.validation_code);
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.layout_delete);
        validation_tvDelete = (TextView) window.findViewById(R.id.validation_tvDelete);
        validation_tvDuanxin = (TextView) window.findViewById(R.id.validation_tvDuanxin);
        // The voice option has the id validation_tvYuyin and is stored in validation_tvYuanyin.
        validation_tvYuanyin = (TextView) window.findViewById(R.id.validation_tvYuyin);
        View.OnClickListener onClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap plays the bg_alpha animation on the tapped view before acting on it.
                AnimationUtils animation = new AnimationUtils();
                v.startAnimation(animation.loadAnimation(context, R.anim.bg_alpha));
                switch (v.getId()){
                    case R.id.validation_tvDelete:
                        dlg.dismiss();
                        break;
                    case R.id.validation_tvYuyin:
                        // Both resend choices start the timer and request a new code before
                        // dismissing, while cancel only dismisses.
                        Timer.timeCount(Fzt_reset_btn_getProvingCode);
                        getSMS(context, 1,"get_password");
                        dlg.dismiss();
                        break;
                    case R.id.validation_tvDuanxin:
                        Timer.timeCount(Fzt_reset_btn_getProvingCode);
                        getSMS(context, 0,"get_password");
                        dlg.dismiss();
                        break;
                }
            }
        };
        validation_tvDelete.setOnClickListener(onClickListener);
        validation_tvYuanyin.setOnClickListener(onClickListener);
        validation_tvDuanxin.setOnClickListener(onClickListener);
    }

}

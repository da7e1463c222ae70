/*
 * Logs a user in with a phone number and a six-digit SMS code. The get-code button checks the
 * number, starts Timer on that button and posts a signed SMS request. The confirm button checks
 * both fields, posts a signed login request and closes the dialog without waiting for the reply.
 * Both requests send the same fields: a JSON "data" string, an md5 "sign" over that string and the
 * current time, the appid, the time and a fixed "uid/openid" value. A successful login stores the
 * user id and head in MyApplication and ACache and, if a Handler was given, sends it the id.
 */
package MyView;

import Utils.ACache;
import Utils.DesUtils;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.Timer;
import Utils.XUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutLogin_dialog extends Dialog implements View.OnClickListener{

    private Onclick onclick;
    private TextView tv_title;
    private TextView tv_getCode;
    private EditText tv_phoneNumber;
    private EditText tv_VerificationCode;
    private TextView tv_content;
    private TextView tv_delete;
    private TextView tv_confirm;
    private WindowManager m;
    private Context mContext;
    private DesUtils desUtils;
    /**
     * Set only by the (Context, String) constructor, from the "openid" preferences file.
     */
    private SharedPreferences preferences;
    private ACache aCache;
    /**
     * Receives the logged-in user id as the message's what after a successful login. It is null
     * when the second constructor is used.
     */
    private Handler handler;

    /**
     * This is the only constructor that sets a Handler. In both constructors a touch outside
     * cancels the dialog.
     */
    public ShortcutLogin_dialog(Context context, int theme, Onclick onclick, Handler handler) {
        super(context, theme);
        aCache=ACache.get(context);
        mContext=context;
        this.onclick=onclick;
        this.handler=handler;
        setCanceledOnTouchOutside(true);
    }

    /**
     * Ignores its string argument and leaves handler null, so a successful login sends no message.
     */
    public ShortcutLogin_dialog(Context context, String s) {
        super(context);
        mContext=context;
        aCache=ACache.get(context);
        preferences=context.getSharedPreferences("openid",Context.MODE_PRIVATE);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Uses the views bound in initView, so call it only after the dialog has been created.
     */
    public void changeTitle(String title,String confirm){
        tv_title.setText(title);
        tv_confirm.setText(confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        m=getWindow().getWindowManager();
    }

    private void initView(){
        setContentView(R.layout.shortcut_login_dialog);
        tv_title= (TextView) findViewById(R.id_2.tv_title);
        tv_getCode= (TextView) findViewById(R.id_2.tv_getCode);
        tv_phoneNumber= (EditText) findViewById(R.id_2.tv_phoneNumber);
        tv_VerificationCode= (EditText) findViewById(R.id_2.tv_VerificationCode);
        tv_content= (TextView) findViewById(R.id_2.tv_content);
        tv_confirm= (TextView) findViewById(R.id_2.tv_confirm);
        tv_delete= (TextView) findViewById(R.id_2.tv_delete);
        tv_confirm.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_getCode.setOnClickListener(this);
    }

    public void setContent(String content){
        tv_content.setText(content);
    }

    @Override
    public void onClick(View view) {
        AnimationUtils animationUtils=new AnimationUtils();
        view.startAnimation(animationUtils.loadAnimation(getContext(),R.anim.bg_alpha));
        switch (view.getId()){
            case R.id_2.tv_delete:
                this.dismiss();
                break;
            // The checks run in order and stop at the first failure, each with a toast: number
            // present, code present, then code exactly 6 characters. For example, "12345" fails
            // the length check and "123456" passes.
            case R.id_2.tv_confirm:
                if (tv_phoneNumber.getText().toString().isEmpty()){
                    MyToast.makeText(getContext(),"请填入手机号码。", Toast.LENGTH_SHORT,2).show();
                    break;
                }
                if (tv_VerificationCode.getText().toString().isEmpty()){
                    MyToast.makeText(getContext(),"请填入验证码。", Toast.LENGTH_SHORT,2).show();
                    break;
                }

                if (tv_VerificationCode.getText().toString().length()!=6){
                    MyToast.makeText(getContext(),"验证码长度为6位，请确认后重新提交。", Toast.LENGTH_SHORT,2).show();
                    break;
                }

                // Confirm stays unclickable until the login response arrives, and the callbacks
                // turn it back on.
                tv_confirm.setClickable(false);
                shortcutLogin();
                // Closing does not cancel the request. Its callbacks still update this dialog's
                // views and show toasts afterwards.
                this.dismiss();
                break;
            case R.id_2.tv_getCode:
                if (tv_phoneNumber.getText().toString().isEmpty()){
                    MyToast.makeText(getContext(),"请输入手机号码。", Toast.LENGTH_SHORT,2).show();
                    break;
                }
                // The timer starts before the request is sent. A non-zero status in getSMS resets
                // the button.
                Timer.timeCount(tv_getCode);
                // Sends 0 as is_voice and "kj_login" as the code type.
                getSMS(0,"kj_login");
                break;
        }
    }

    private void getSMS(int isVoice,String type){
        // One timestamp feeds both the sign and the "time" field, so the two always agree.
        Long time = System.currentTimeMillis();
        String url = MyUrl.url+MyUrl.sendSMS;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("is_voice",isVoice);
            jsonObject.put("code_type",type);
            jsonObject.put("mobile", tv_phoneNumber.getText().toString());
            map.put("data", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sign covers the exact JSON text sent as "data". If a put threw, it covers only what
        // was built before that.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        map.put("uid/openid", "1");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means the code was sent. Any other status shows the server's msg
                    // and resets the get-code button to enabled, full opacity and its retry label.
                    // A network error only shows a toast.
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(getContext(), "验证码已发送。", Toast.LENGTH_SHORT, 1).show();
                    }else{
                        MyToast.makeText(getContext(),result.getString("msg"), Toast.LENGTH_SHORT,2).show();
                        tv_getCode.setEnabled(true);
                        tv_getCode.setClickable(true);
                        tv_getCode.setAlpha(1.0f);
                        tv_getCode.setText("重新获取");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(getContext(),"网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * Reads the phone and code fields when called. onClick calls it just before dismiss, after the
     * fields have passed the checks.
     */
    private void shortcutLogin(){
        IntetnetState state=new IntetnetState();
        // The indicator started here is dismissed on both the success and the network-error path.
        state.showGetData(tv_confirm,getContext());
        Long time = System.currentTimeMillis();
        String url = MyUrl.url+MyUrl.shortcutLogin;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("mobile", tv_phoneNumber.getText().toString());
            jsonObject.put("phone_code",tv_VerificationCode.getText().toString());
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
                    if (result.getInt("status") == 0) {

                        // The id and head from "data" go to MyApplication for the running session
                        // and to ACache as login_uid and login_head. The entered number is stored
                        // as m_username.
                        JSONObject item=result.getJSONObject("data");
                        MyApplication.getInstance().uid=item.getInt("id");
                        MyApplication.getInstance().head=item.getString("head");
                        aCache.put("m_username",tv_phoneNumber.getText().toString());
                        aCache.put("login_uid",Integer.valueOf(item.getInt("id")));
                        aCache.put("login_head",item.getString("head"));
                        MyToast.makeText(getContext(),result.getString("msg"), Toast.LENGTH_SHORT,1).show();
                        if (handler != null) {
                            // The id, read again from the result, is passed as the message's what.
                            handler.sendEmptyMessage(result.getJSONObject("data").getInt("id"));
                        }
                    }else{
                        MyToast.makeText(getContext(),result.getString("msg"), Toast.LENGTH_SHORT,2).show();
                        tv_getCode.setEnabled(true);
                        tv_getCode.setClickable(true);
                        tv_getCode.setAlpha(1.0f);
                        tv_getCode.setText("重新获取");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try/catch, so confirm is re-enabled and the indicator closed
                // even when parsing the response throws.
                tv_confirm.setClickable(true);
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                tv_confirm.setClickable(true);
                MyToast.makeText(getContext(),"网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT,2).show();
            }
        });
    }
    /**
     * Callback type accepted by the first constructor.
     */
    public interface Onclick{
        void OnClickLisener(View view);
    }
}

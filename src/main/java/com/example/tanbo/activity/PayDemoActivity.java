/*
 * On creation, posts a signed request to the server's alipay payment endpoint and, on status 0,
 * keeps the returned "data" string in authInfo. A new thread then runs authRunnable, which passes
 * that string to the Alipay AuthTask.authV2 call and sends the result map to mHandler. Because
 * mHandler belongs to the main thread, the result is read there. authRunnable is assigned in
 * onCreate before the request is sent, so it is set by the time the network callback starts the
 * thread.
 */
package com.example.tanbo.activity;

import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pay.AuthResult;
import pay.PayResult;

public class PayDemoActivity extends FragmentActivity {

    public static final String APPID = "";

    /**
     * Message "what" codes let handleMessage tell a payment result from an authorization result.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;
/**
 * Set from the server response on the main thread before the auth thread starts, and read on that
 * thread.
 */
String authInfo = "";

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and can show
     * Toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayDemoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PayDemoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_main);
        // Built before withdrawSxf runs because the success callback starts a thread with this
        // Runnable.
        authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(PayDemoActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        withdrawSxf(PayDemoActivity.this);
    }

    Runnable authRunnable;

    //支付宝支付
    private void withdrawSxf(final Context context) {
        long time = System.currentTimeMillis();
        String url = MyUrl.url + "/Payment/alipay";
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject paramsData = new JSONObject();
        try {
            paramsData.put("order_pay_type","cz");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", paramsData.toString());
        // Signed the same way as other requests: an md5 of the serialized data with the same time
        // value sent in "time".
        params.put("sign", "" + XUtil.md5(paramsData.toString(), time));
        params.put("appid", MyUrl.appId);
        params.put("uid", "" + MyApplication.getInstance().uid);
        params.put("time", "" + time);
        XUtil.Post(url, params, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    int status = result.getInt("status");
                    if (status == 0) {
                        // This string is the value passed to authV2.
                        authInfo = result.getString("data");
                        // Each successful response starts a new thread for the authorization call.
                        Thread authThread = new Thread(authRunnable);
                        authThread.start();
                    } else {
                        MyToast.makeText(context, "获取数据失败，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or ill-typed "status" or "data" field ends up here and is shown as
                    // a parse error.
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network failure only shows a message; no authorization is attempted.
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

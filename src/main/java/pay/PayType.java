/*
 * Runs Alipay payments. pay_zfb first posts the amount to the recharge endpoint and, on status 0,
 * pays with the order string the server returns in "data". pay_zfb2 pays with an order string it
 * is given. Both end in pay, which calls the blocking PayTask.payV2 on a new thread and posts the
 * outcome to the main looper. There a toast shows, and SucceedPay receives true or false together
 * with the message.
 */
package pay;

import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.tanbo.activity.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付：pay_zfb 充值（先向服务器取订单串），pay_zfb2 用服务器给的订单串付款；结果在主线程交给 SucceedPay。
 */
public class PayType {

    /**
     * Called on the main thread once for each payment that reaches the SDK. A recharge request
     * that fails or returns a non-zero status never calls it.
     */
    public interface SucceedPay {
        void callBack(Boolean back, String msg);
    }

    // 余额充值：money 为输入的金额（元），结束后恢复 textView 的点击
    public void pay_zfb(final Activity activity, String money, final TextView textView, final SucceedPay succeedPay) {
        long time = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        try {
            data.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("data", data.toString());
        // The sign covers the JSON data string and the same time value that is sent as "time".
        map.put("sign", "" + XUtil.md5(data.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.uid);
        map.put("time", "" + time);
        XUtil.Post(MyUrl.url + MyUrl.recharge, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        pay(activity, result.getString("data"), succeedPay);
                    } else {
                        MyToast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    MyToast.makeText(activity, "数据解析异常，请稍候重试。", Toast.LENGTH_SHORT, 2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(activity, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so textView is made clickable
                // again on every path.
                textView.setClickable(true);
            }
        });
    }

    // 订单付款：orderInfo 为服务器返回的支付宝订单串
    public void pay_zfb2(Context context, String orderInfo, SucceedPay succeedPay) {
        // context must be an Activity, because PayTask is built from it; any other Context fails
        // this cast.
        pay((Activity) context, orderInfo, succeedPay);
    }

    private void pay(final Activity activity, final String orderInfo, final SucceedPay succeedPay) {
        // Bound to the main looper, so the result callback runs on the UI thread whichever thread
        // called pay.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow returns, which is why it runs on its own
                // thread rather than the caller's.
                final PayResult payResult = new PayResult(new PayTask(activity).payV2(orderInfo, true));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // resultStatus 为 9000 则代表支付成功
                        if ("9000".equals(payResult.getResultStatus())) {
                            MyToast.makeText(activity, "支付成功", Toast.LENGTH_SHORT, 1).show();
                            succeedPay.callBack(true, "支付成功");
                        } else {
                            // A null or empty memo falls back to "支付失败"; otherwise the memo text
                            // is both the toast and the message passed to the callback.
                            String msg = payResult.getMemo() == null || payResult.getMemo().isEmpty() ? "支付失败" : payResult.getMemo();
                            MyToast.makeText(activity, msg, Toast.LENGTH_SHORT, 2).show();
                            succeedPay.callBack(false, msg);
                        }
                    }
                });
            }
        }).start();
    }
}

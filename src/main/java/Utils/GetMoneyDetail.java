/*
 * Loads a user's wallet figures and one shared configuration entry through signed POST requests,
 * with an IntetnetState loading indicator shown until the reply or error arrives. Both methods
 * send an appid, a millisecond timestamp and a sign that XUtil.md5 computes from the data string
 * and that same timestamp. A reply with status 0 counts as success; any other status has its msg
 * shown in a toast.
 */
package Utils;

import MyView.MyToast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMoneyDetail {
    //获取钱包余额和积分
    public static void getMoney(final Context context, int id, final TextView tv_yue, final TextView tv_integral) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        final long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getMoneyInformation;
        Map<String, Object> map = new HashMap<>();
        // No data field is sent, so the signature covers an empty string; time is read once so
        // sign and the time field carry the same value.
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("uid", id);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        // Shows only the first character of money / 1000, then ****: money 12345.0
                        // prints as "12.345", substring(1) is "2.345", and replacing it gives
                        // "1****".
                        tv_yue.setText(
                                ("" + jsonObject.getDouble("money") / 1000).replace(("" + jsonObject.getDouble("money") / 1000).substring(1, ("" + jsonObject.getDouble("money") / 1000).length()), "****"));
                        // The interal field is masked the same way: 5000.0 prints as "5.0" and is
                        // shown as "5****".
                        tv_integral.setText(
                                (("" + jsonObject.getDouble("interal") / 1000).replace((("" + jsonObject.getDouble("interal") / 1000).substring((1), (("" + jsonObject.getDouble("interal") / 1000).length()))), "****")));


                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try/catch, so the indicator also closes when a JSON key is
                // missing.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }


    //获取公用的配置按钮
    public static void getConfiguration(final Context context) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);

        final long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.publicInformation;
        Map<String, Object> map = new HashMap<>();
        // The data is a JSON object naming the entry create_order_server; its string form is both
        // sent as data and signed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "create_order_server");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Only a non-zero status gives visible output; on status 0 the reply is not
                    // read further.
                    if (result.getInt("status") != 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

/*
 * Runs the shop checkout: it fetches the payment methods, shows an order dialog and a password
 * dialog, places or pays orders on the server, hands any returned payment string to
 * PayType.pay_zfb2, and confirms payment through scpPay. Every request is a signed POST made of
 * appid, uid, time and a sign computed from the JSON data string and that time. Fields tie the
 * steps together: pay_type2 creates dialog_pay, state_pay, the listeners and order_numbers, and
 * later clicks and createOrder_online read them. Bank-transfer payment goes bankInformation2, then
 * showGetData3, then scpPay. Each success path that completes a payment calls successBack.back().
 */
package Utils;

import MyView.EmptyLayout;
import MyView.MyToast;
import MyView.Pay_Dialog;
import MyView.Pay_bankInformation;
import MyView.Pay_luxuryOrder;
import MyView.Pay_order;
import MyView.Type_choose;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayType;

public class GouwuCar_Utils {
    private Context context;
    private ACache aCache;
    /**
     * Set by pay_type2 and read when the password dialog is confirmed, so the click uses the order
     * number from the latest pay_type2 call.
     */
    private String order_numbers;
    /**
     * Called once the server reports a completed payment: by createOrder_online when no payment
     * string comes back, and by scpPay on status 0.
     */
    private SuccessBack successBack;

    public interface SuccessBack {

        void back();
    }

    public GouwuCar_Utils(Context context, SuccessBack successBack) {
        this.context = context;
        aCache = ACache.get(context);
        this.successBack = successBack;
        // Screen metrics used to stretch each dialog opened here to the full screen width.
        dm2 = context.getResources().getDisplayMetrics();

    }

    private Type_choose dialog;


    //创建订单并发起支付
    public void createOrder(String type, final Context context, final String laiyuan, final String pay_type, final String password, String address_id, String cart_id, int id, final IntetnetState state_pay, final Pay_order dialog_pay) {
        // Creates a new order and pays it in one request; the state_pay and dialog_pay parameters,
        // not the fields of the same names, are the dialogs closed once a payment string arrives.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        final long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.creatOrder;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address_id", address_id);
            jsonObject.put("type", type);
            jsonObject.put("pay_type", pay_type);
            jsonObject.put("p_password", password);
            // Any source containing "car" sends cart_id; every other source sends the single item
            // id instead.
            if (laiyuan.contains("car")) {
                jsonObject.put("cart_id", cart_id);
            } else {
                jsonObject.put("id", id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        try {
                            // Status 0 with an empty data string only shows the server msg; a
                            // non-empty data string is the payment string passed to pay_zfb2.
                            if (result.getString("data").isEmpty()) {
                                MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                            } else {
                                final PayType payType = new PayType();
                                PayType.SucceedPay succeedPay = new PayType.SucceedPay() {
                                    @Override
                                    public void callBack(Boolean back, String s) {

                                    }

                                };
                                payType.pay_zfb2(context, result.getString("data"), succeedPay);
                                // Both dialogs close right after the payment is started, without
                                // waiting for its result.
                                state_pay.payDialog_dismiss();
                                dialog_pay.dismiss();
                            }
                        } catch (Exception e) {
                            MyToast.makeText(context, e.toString(), Toast.LENGTH_SHORT, 2).show();
                        }
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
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

    /**
     * Payment type chosen in the order dialog, kept here because the password dialog's listener
     * reads it later.
     */
    private String pay_types;
    private Pay_Dialog.Onclick pay_onclick;
    private Pay_order.Onclick onclick_pay;
    /**
     * Order dialog built by pay_type2; createOrder_online and dismiss2 close it, so pay_type2 must
     * have run before either.
     */
    private Pay_order dialog_pay;
    /**
     * Password dialog helper, created on first use and reused by later pay_type2 calls.
     */
    private IntetnetState state_pay;
    private Pay_luxuryOrder pay_luxuryOrder;
    private Pay_luxuryOrder.Onclick pay_lux_onclick;

    /**
     * Entry point for paying an existing order; all the work is done by pay_type2 with this
     * object's context.
     */
    public void showGetData2(final View view, final String type, String order_numbers, final String money) {
        pay_type2(context, type, view, order_numbers, money);


    }


    private Pay_bankInformation pay_bankInformation;
    private Pay_bankInformation.Onclick pay_bank_onclick;

    //jsonObject:银行账号信息
    public void showGetData3(final String type, final String number, JSONObject jsonObject) {
        // Only the tv_confirm view triggers scpPay, which confirms payment for the given type and
        // order number.
        pay_bank_onclick = new Pay_bankInformation.Onclick() {
            @Override
            public void OnClickLisener(View v) {
                if (v.getId() == R.id.tv_confirm) {
                    scpPay(context, type, number);
                }
            }
        };
        try {
            pay_bankInformation = new Pay_bankInformation(context, R.style.loading_dialog, pay_bank_onclick, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window feature is requested before show(), because Android accepts it only before
        // the dialog's content is created.
        pay_bankInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pay_bankInformation.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pay_bankInformation.show();
        WindowManager.LayoutParams lp = pay_bankInformation.getWindow().getAttributes();
        // Stretches the dialog to the screen width taken from dm2.
        lp.width = dm2.widthPixels;
        pay_bankInformation.getWindow().setAttributes(lp);
    }

    //对已有订单发起在线支付
    public void createOrder_online(final String type, final Context context, String pay_type, String password, final String order_sn_number) {
        // Pays an already created order; the state_pay and dialog_pay fields it closes are set by
        // pay_type2, so calling it before pay_type2 leads to an exception that is caught and shown
        // as a toast.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        final long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.pay_online;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("pay_type", pay_type);
            jsonObject.put("p_password", password);
            jsonObject.put("order_sn_number", order_sn_number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        try {
                            if (result.getString("data").isEmpty()) {
                                // An empty data string means the server finished the payment
                                // itself, so the success callback runs at once.
                                successBack.back();
                                MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                            } else {
                                final PayType payType = new PayType();
                                PayType.SucceedPay succeedPay = new PayType.SucceedPay() {
                                    @Override
                                    public void callBack(Boolean back, String s) {
                                        // After the external payment, only a result message
                                        // containing 支付成功 triggers scpPay to confirm the order on
                                        // the server.
                                        if (s.contains("支付成功")) {
                                            scpPay(context, type, order_sn_number);
                                        }

                                    }

                                };
                                payType.pay_zfb2(context, result.getString("data"), succeedPay);
                                // Both the password dialog and the order dialog are closed once
                                // the payment is started.
                                state_pay.payDialog_dismiss();

                                dialog_pay.dismiss();
                            }
                        } catch (Exception e) {
                            MyToast.makeText(context, e.toString(), Toast.LENGTH_SHORT, 2).show();
                        }
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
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

    /**
     * Loads the available payment methods, caches them, and opens the order dialog; confirming it
     * opens the password dialog, whose confirmation calls createOrder_online.
     */
    public void pay_type2(final Context context, final String type, final View view, String order_numbers, final String money) {

        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        final long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.pay_type2;
        Map<String, Object> map = new HashMap<>();
        // This request has no data field, so the sign covers an empty string.
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        this.order_numbers = order_numbers;
        // The listeners are cleared so that new ones are built for this call and capture its type,
        // view and context rather than those of an earlier call.
        onclick_pay = null;
        pay_onclick = null;
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        try {
                            if (aCache == null) {
                                aCache = ACache.get(context);
                            }
                            // The reply data is cached under gouwuche_order with a lifetime of 60
                            // * 60 = 3600; the dialog below reads its payment object back from
                            // that cache.
                            aCache.put("gouwuche_order", result.getJSONObject("data"), 60 * 60);

                            if (onclick_pay == null) {
                                onclick_pay = new Pay_order.Onclick() {
                                    @Override
                                    public void OnClickLisener(View v, String pay_type) {
                                        if (v.getId() == R.id.tv_confirm) {
                                            pay_types = pay_type;
                                            if (pay_onclick == null) {
                                                pay_onclick = new Pay_Dialog.Onclick() {
                                                    @Override
                                                    public void OnClickLisener(View v) {
                                                        // Passwords shorter than 6 characters are rejected
                                                        // before any request is made.
                                                        if (state_pay.inputLenth() < 6) {
                                                            MyToast.makeText(context, "支付密码至少6位，请重新输入。", Toast.LENGTH_SHORT, 2).show();
                                                        } else {
                                                            if (EmptyLayout.isConnectivity(context)) {
                                                                // pay_types must contain a comma; only the part
                                                                // before the last comma is sent, so "2,abc" sends
                                                                // "2".
                                                                createOrder_online(type, context, pay_types.substring(0, pay_types.lastIndexOf(",")), state_pay.password(), GouwuCar_Utils.this.order_numbers);
                                                            } else {
                                                                MyToast.makeText(context, "请检查网络链接。", Toast.LENGTH_LONG, 2).show();
                                                            }
                                                        }
                                                    }

                                                };
                                            }
                                            if (state_pay == null) {
                                                state_pay = new IntetnetState();
                                            }
                                            // Shows the password dialog with pay_onclick as its
                                            // listener, then registers view with dismissLinsener.
                                            state_pay.showGetData_pay(0, context, dm2, pay_onclick);
                                            state_pay.dismissLinsener(view);
                                        }
                                    }
                                };
                            }

                            JSONObject jsonObject = null;
                            try {
                                // The payment object inside the cached data, together with money,
                                // fills the order dialog.
                                jsonObject = aCache.getAsJSONObject("gouwuche_order").getJSONObject("payment");
                                dialog_pay = new Pay_order(context, R.style.loading_dialog, onclick_pay, jsonObject, money);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog_pay.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog_pay.show();
                            WindowManager.LayoutParams lp = dialog_pay.getWindow().getAttributes();
                            lp.width = dm2.widthPixels;
                            dialog_pay.getWindow().setAttributes(lp);

                        } catch (Exception e) {
                            MyToast.makeText(context, e.toString(), Toast.LENGTH_SHORT, 2).show();
                        }
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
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


    //电商支付
    public void bankInformation2(final Context context, int shop_id, final String type, final String order_number) {
        // Fetches the bank account details for shop_id and, on status 0, shows them in the
        // confirmation dialog built by showGetData3.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        final long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.bankInformation2;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        showGetData3(type, order_number, result.getJSONObject("data"));
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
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

    //确认支付
    public void scpPay(final Context context, final String type, final String order_number) {
        // Confirms payment of order_number on the server; it runs from the bank dialog's confirm
        // button and after a successful external payment.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        final long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.detailPay;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("order_sn_number", order_number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        successBack.back();
                        // The bank dialog is closed only if it exists and is still showing, since
                        // a confirmation that starts after an external payment may have no bank
                        // dialog.
                        if (pay_bankInformation != null && pay_bankInformation.isShowing()) {
                            pay_bankInformation.dismiss();
                        }
                    }
                    // The server msg is shown whatever the status, so both success and failure
                    // messages reach the user.
                    MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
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


    private DisplayMetrics dm2;

    /**
     * Closes the order dialog created by pay_type2, so it must not be called before pay_type2 has
     * shown it.
     */
    public void dismiss2() {
        dialog_pay.dismiss();
    }
}

/*
 * Fetches agreement text from the getUserAggressment endpoint and shows or returns it. Every
 * fetcher sends the same request: it shows a loading indicator, sends {"type": xieyi_url} with an
 * MD5 signature of that data and the current time, and adds the appid and time. On status 0, post
 * hands the whole response to a Back callback. post2 shows the text in a Register_Dialog through
 * showGetData2, and get_agreement shows the text plus a button link in an Agreement_Dialog through
 * showGetData_button. A non-zero status toasts the server's "msg", and a network error toasts a
 * fixed message. The indicator is dismissed in every case.
 */
package Utils;

import MyView.Agreement_Dialog;
import MyView.MyToast;
import MyView.Register_Dialog;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.tanbo.activity.ButtonHtmlActivity;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取数据公共类
 */

public class GetAgreement {
    /**
     * Sends the agreement type xieyi_url and gives the full response to back, but only when
     * "status" is 0.
     */
    public static void post(final Context context, String xieyi_url, final Back back) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        // A single time reading feeds both the signature and the "time" field, so the two always
        // match.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getUserAggressment;
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject data = new JSONObject();
        try {
            data.put("type", xieyi_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        // The signature covers data.toString(), so data must not change after this line.
        params.put("sign", "" + XUtil.md5(data.toString(), time));
        params.put("appid", MyUrl.appId);
        params.put("time", "" + time);
        XUtil.Post(url, params, new MyCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {

                    // A missing "status" or "msg" throws JSONException. The catch prints the trace
                    // and nothing is shown or returned.
                    if (result.getInt("status") == 0) {
                        back.internet_back(result);
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the indicator closes even when the response
                // cannot be parsed.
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
     * Fetches the agreement like post, then shows the response's "data" string in a
     * Register_Dialog sized against dm and view_title.
     */
    public static void post2(final Context context, final DisplayMetrics dm,final View view_title, String xieyi_url,final Register_Dialog dialog_notice,final Register_Dialog.Onclick onclick_notice) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getUserAggressment;
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject data = new JSONObject();
        try {
            data.put("type", xieyi_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("sign", "" + XUtil.md5(data.toString(), time));
        params.put("appid", MyUrl.appId);
        params.put("time", "" + time);
        XUtil.Post(url, params, new MyCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {

                    if (result.getInt("status") == 0) {
                            // Passes an empty title, so only the content is set.
                            showGetData2(context,dm,view_title, result.getString("data"),"",dialog_notice,onclick_notice);
                    } else {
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


    /**
     * Fills a Register_Dialog with content and title, then sizes it. A null listener is replaced
     * by one that ignores taps, and a null dialog is created here. Because the parameters are
     * locals, a dialog created here is not returned to the caller, and each such call builds a new
     * one.
     */
    public static  void showGetData2(final Context context, DisplayMetrics dm,final View view_title, final String content,final String title,Register_Dialog dialog_notice,Register_Dialog.Onclick onclick_notice) {
        if(onclick_notice==null){
            onclick_notice=new Register_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View view) {
                    switch (view.getId()) {
                        case R.id.tv_confirm:
                            break;
                    }
                }
            };
        }
        if(dialog_notice==null){
            dialog_notice = new Register_Dialog(context, R.style.loading_dialog, onclick_notice);
            dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog_notice.getWindow().setGravity(Gravity.CENTER);
        }

        dialog_notice.show();
        dialog_notice.setContent(content, title);
        if(dm==null){
           // A null dm falls back to the metrics from the context's resources.
           dm= context.getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams params = dialog_notice.getWindow().getAttributes();
        dialog_notice.getWindow().setGravity(Gravity.CENTER);
        // Integer division comes first: a 1080-pixel width gives 1080/14 = 77, and 77*13 = 1001
        // pixels.
        params.width = dm.widthPixels/14*13;
        // view_title must already be laid out. Its height is 0 before layout, and then the dialog
        // takes the full screen height. For example, 1920 - 100*2.5 = 1670.
        params.height = (int) (dm.heightPixels- view_title.getHeight() * 2.5);
        dialog_notice.getWindow().setAttributes(params);
    }

    /**
     * Unlike showGetData2, this method needs a non-null dm. As there, the window feature is
     * requested only for a dialog made here; the gravity and background are applied on every call.
     */
    public static  void showGetData_button(final Context context,final DisplayMetrics dm,final View view_title, final String content,final String title,Agreement_Dialog dialog_notice,Agreement_Dialog.Onclick onclick_notice,final String button_name,final String button_url) {
        if(onclick_notice==null){
            onclick_notice=new Agreement_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View view, String url) {
                    switch (view.getId()) {
                        case R.id.tv_agree:
                            // A null url closes nothing and starts nothing. A non-null url opens
                            // it in ButtonHtmlActivity.
                            if(url!=null){
                                context.startActivity(new Intent(context, ButtonHtmlActivity.class).putExtra("url",url));
                            }
                            break;
                    }
                }
            };
        }
        if(dialog_notice==null){
            dialog_notice = new Agreement_Dialog(context, R.style.loading_dialog,onclick_notice);
            dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog_notice.getWindow().setGravity(Gravity.CENTER);
        dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_notice.show();
        dialog_notice.setContent(content,title,button_name,button_url);
        WindowManager.LayoutParams params = dialog_notice.getWindow().getAttributes();
        dialog_notice.getWindow().setGravity(Gravity.CENTER);
        // For example, a 1080-pixel width gives 1080/12 = 90, and 90*10 = 900 pixels.
        params.width = dm.widthPixels/12*10;
        // For example, a 1920-pixel height with a 100-pixel title gives 1920 - 300 = 1620.
        params.height = (int) (dm.heightPixels-view_title.getHeight()*3);

        dialog_notice.getWindow().setAttributes(params);
    }


    /**
     * Fetches the agreement for xieyi_url and shows its "data" text with a button named
     * button_name. The button links to the response's "url_android".
     */
    public static void get_agreement(final Context context, final DisplayMetrics dm,final String title,final View view_title, final String xieyi_url,Agreement_Dialog dialog_notice,Agreement_Dialog.Onclick onclick_notice,final String button_name) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getUserAggressment;
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject data = new JSONObject();
        try {
            data.put("type", xieyi_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("sign", "" + XUtil.md5(data.toString(), time));
        params.put("appid", MyUrl.appId);
        params.put("time", "" + time);
        XUtil.Post(url, params, new MyCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                         // "wap_window1" and every other type make the same call.
                         if(xieyi_url.equals("wap_window1")){
                             // A missing "url_android" throws before the dialog opens. The catch
                             // prints the trace and then the indicator closes.
                             showGetData_button(context,dm,view_title, result.getString("data"),title,dialog_notice,onclick_notice,button_name,result.getString("url_android"));
                         } else{
                             showGetData_button(context,dm,view_title, result.getString("data"),title,dialog_notice,onclick_notice,button_name,result.getString("url_android"));
                         }
                    } else {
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




    /**
     * Receives the whole response object, including "status", when "status" is 0.
     */
    public interface Back {
        void internet_back(JSONObject data);
    }

}

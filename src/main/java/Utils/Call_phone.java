/*
 * Opens a popup that offers two ways to call a contact, and dims the calling Activity to 0.3 alpha
 * while it is open. initListItem is the entry point: it builds the listener and then the popup.
 * Choosing item 0 starts an in-app voice call for the given user id, but only when a user is
 * logged in. Any other item dials the phone number directly. The list, popup and listener live in
 * static fields shared by every call, and the context must be an Activity.
 */
package Utils;

import MyView.MyPopupwindow;
import MyView.MyToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import baidu.location.VoiceCallActivity;

import com.example.tanbo.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class Call_phone {
    /**
     * The labels are added only while the list is empty, so repeated calls reuse the same two
     * entries. Item 0 is the in-app call and item 1 is the normal call.
     */
    public static List<String> list_phone = new ArrayList<>();
    public static MyPopupwindow popupwindow;
    public  static MyPopupwindow.Listener listener;

    public static void setPopupWindowListener(final Context context,final String phone, final int id){
        // Each call replaces the shared listener, so only the most recently opened popup's number
        // and id are used.
        listener=null;
        listener =new MyPopupwindow.Listener() {
            public void onPopupWindowDismissListener() {
                // Closing the popup restores full opacity and clears both static references.
                backgroundAlpha(1f, (Activity) context);
                popupwindow = null;
                listener = null;
            }

            public void onItemClickListener(int item) {
                if (item == 0) {
                    // A uid of 0 is treated as "not logged in".
                    if (MyApplication.uid == 0) {
                        MyToast.makeText(context, "请先登录,才能使用该功能。", Toast.LENGTH_SHORT, 2).show();
                    } else {
                        try {
                            // For example, id 42 becomes the username "fzt_42d".
                            context.startActivity(new Intent(context, VoiceCallActivity.class).putExtra("username", "fzt_"+id+"d").putExtra
                                            ("isComingCall", false)
                                    .
                                            putExtra
                                                    ("username2",
                                                            "url"));
                        } catch (Exception e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // ACTION_CALL places the call without going through the dialer, which Android
                    // permits only when the app holds CALL_PHONE.
                    intent.setData(Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            }
        };
    }


    public static void backgroundAlpha(float bgAlpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 1f is fully opaque. initListItem passes 0.3f to dim the screen behind the popup.
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }


    public static void initListItem(Context context,String phone,int id) {
        if(list_phone.size()==0){
            list_phone.add("流量电话");
            list_phone.add("普通电话");
        }
        // The popup takes the listener at construction, so the listener must be built before the
        // popup.
        setPopupWindowListener(context,phone,id);
        popupwindow = null;
        popupwindow = new MyPopupwindow((Activity) context, list_phone, "请选择电话类型", listener, new
                View(context), 2);
        backgroundAlpha(0.3f, (Activity) context);
    }


}

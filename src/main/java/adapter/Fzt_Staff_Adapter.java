/*
 * Binds a JSONArray of staff records (read for id, name, job, head and mobile) to list rows with a
 * check box, a photo and a slide-in menu offering edit, call and delete. getView inflates
 * fzt_staff_item for new rows and sets one shared click listener on the five buttons. Per-row
 * check state lives in is_cheak_list, which notifyDataSetChanged resizes to match the array. Call
 * opens a chooser of two call types and delete opens a confirmation; both dim the host window to
 * 0.3 alpha and restore 1 on dismiss. A confirmed delete posts a signed request and, on status 0,
 * sends a message with arg1 = 1 to Staff_ManagementActivity.handler.
 */
package adapter;

import MyView.MyPopupwindow;
import MyView.MySimplePopuwindow;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import baidu.location.VoiceCallActivity;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merchants.activity.NewAddActivity;
import merchants.activity.Staff_ManagementActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fzt_Staff_Adapter extends BaseAdapter {


    /**
     * Backing data, read by index, so its order is the row order; after changing its contents call
     * notifyDataSetChanged so is_cheak_list keeps the same length.
     */
    private JSONArray list;
    private LayoutInflater linearLayout;
    private Context context;
    /**
     * Listener and window for the delete confirmation; both are replaced on each delete tap, so
     * only the most recently opened dialog is referenced.
     */
    private MySimplePopuwindow.Listener listener2;
    /**
     * Listener and window for the call-type chooser, replaced on each call tap in the same way.
     */
    private MyPopupwindow.Listener listener;
    private MySimplePopuwindow popupwindow2;
    private MyPopupwindow popupwindow;
    //选中的位置
    private int choosePositio = -1;
    /**
     * Labels for the call-type chooser; order matters because onItemClickListener treats index 0
     * as the in-app voice call and any other index as a phone dial.
     */
    private List<String> list_phone = new ArrayList<String>();
    /**
     * Check state per row, parallel to list by index; getView calls is_cheak_list.get(position),
     * so it must be at least as long as list.
     */
    private List<Boolean> is_cheak_list = new ArrayList<Boolean>();
    private int index = -1;

    /**
     * Precondition: context must be an Activity, since the popups and backgroundAlpha cast it. One
     * false is added per array element so every row starts unchecked.
     */
    public Fzt_Staff_Adapter(Context context, JSONArray list) {
        this.list = list;
        this.context = context;
        for (int i = 0; i < list.length(); i++) {
            is_cheak_list.add(false);
        }
        linearLayout = LayoutInflater.from(context);
        list_phone.add("流量电话");
        list_phone.add("普通电话");
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = list.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets every row's check state to one value and redraws; the sizes already match, so the
     * notifyDataSetChanged override adds or clears nothing.
     */
    public void setCheck(Boolean ischeck) {
        for (int i = 0; i < is_cheak_list.size(); i++) {
            is_cheak_list.set(i, ischeck);
        }
        this.notifyDataSetChanged();
    }

    /**
     * The listener is built before the window because the MySimplePopuwindow constructor receives
     * listener2; the row view is passed on to deleteStaff for its loading indicator.
     */
    private void initListItem2(final int id, View view) {
        setPopupWindowListener2(id, view);
        popupwindow2 = null;
        popupwindow2 = new MySimplePopuwindow((Activity) context, "删除会员", "确定要删除当前会员吗？删除后不可恢复。",
                listener2, new View(context));
        // Dims the whole window while the dialog is open; onPopupWindowDismissListener sets alpha
        // back to 1.
        backgroundAlpha(0.3f, (Activity) context);

    }

    private void setPopupWindowListener2(final int id, final View view) {
        listener2 = null;
        listener2 = new MySimplePopuwindow.Listener() {

            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f, (Activity) context);
            }

            @Override
            public void onClickListener(View v) {
                switch (v.getId()) {
                    case R.id.zt_popSimple_tv_cancel:
                        popupwindow2.dismiss();
                        MyToast.makeText(context, "取消删除", Toast.LENGTH_LONG, 2).show();
                        break;
                    // Starts the network delete with the id captured when this dialog was built.
                    case R.id.zt_popSimple_tv_delete:
                        deleteStaff(context, view, id);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 初始化popupwindow
     */
    private void initListItem(List<String> list, String selectName, int position2) {
        // The listener is built first with the row position so the choice handler reads that row's
        // record.
        setPopupWindowListener(position2);
        popupwindow = null;
        popupwindow = new MyPopupwindow((Activity) context, list, "请选择电话类型", listener, new View(context), 2);
        backgroundAlpha(0.3f, (Activity) context);

    }

    private void setPopupWindowListener(final int position2) {
        listener = null;
        listener = new MyPopupwindow.Listener() {

            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f, (Activity) context);
            }

            @Override
            public void onItemClickListener(int position) {
                // Index 0 starts VoiceCallActivity with a user name of "fzt_" + id + "d", e.g. id
                // 42 gives "fzt_42d", plus the display name and photo URL; any error is shown as a
                // toast.
                if (position == 0) {
                    try {
                        context.startActivity(new Intent(context, VoiceCallActivity.class)
                                .putExtra("username", "fzt_" + list.getJSONObject(position2).getInt("id") + "d").putExtra("isComingCall", false)
                                .putExtra("username2", list.getJSONObject(position2).getString("name")).putExtra("url", list.getJSONObject(position2).getString("head")));

                    } catch (Exception e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    //直接拨打
                    Intent intent = new Intent();//意图
                    // Other indexes dial the record's mobile directly with ACTION_CALL, which
                    // needs the CALL_PHONE permission; if mobile is missing the handler returns
                    // without starting anything.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    try {
                        intent.setData(Uri.parse("tel:" + list.getJSONObject(position2).getString("mobile")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    context.startActivity(intent);
                }
            }
        };
    }

    /**
     * Sets the host window's alpha from 0.0 (transparent) to 1.0 (opaque); 0.3 while a popup is
     * open, 1 after it closes.
     */
    public void backgroundAlpha(float bgAlpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Brings is_cheak_list back to list's length. If the array shrank, all marks are dropped
        // and refilled with false, e.g. 5 entries and 3 records gives 3 unchecked rows; if it
        // grew, only the new rows are appended unchecked, so existing checks survive an append.
        if (list.length() < is_cheak_list.size()) {
            is_cheak_list.clear();
        }
        for (int i = is_cheak_list.size(); i < list.length(); i++) {
            is_cheak_list.add(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up once per inflated row and cached in a ViewHolder stored as the
        // view's tag; recycled rows reuse it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_staff_item, null);
            holder.layout_check = (LinearLayout) convertView.findViewById(R.id_2.layout_check);
            holder.fzt_me_layout_staff_modify = (TextView) convertView.findViewById(R.id_2.fzt_me_layout_staff_modify);
            holder.fzt_me_layout_staff_call = (TextView) convertView.findViewById(R.id_2.fzt_me_layout_staff_call);
            holder.fzt_me_layout_staff_delete = (TextView) convertView.findViewById(R.id_2.fzt_me_layout_staff_delete);
            holder.fzt_me_layout_staff_layout_menu = (LinearLayout) convertView.findViewById(R.id_2.fzt_me_layout_staff_layout_menu);
            // Remembers the menu's visibility from the layout so a recycled row can be reset to
            // it.
            holder.menu_visibility = holder.fzt_me_layout_staff_layout_menu.getVisibility();
            holder.fzt_me_layout_staff_img_right = (ImageView) convertView.findViewById(R.id_2.fzt_me_layout_staff_img_right);
            holder.fzt_staff_item_ct = (CheckedTextView) convertView.findViewById(R.id_2.fzt_staff_item_ct);
            holder.fzt_staff_item_imgPic = (ImageView) convertView.findViewById(R.id_2.fzt_staff_item_imgPic);
            holder.fzt_staff_item_tv_userName = (TextView) convertView.findViewById(R.id_2.fzt_staff_item_tv_Name);
            holder.fzt_staff_item_tv_job = (TextView) convertView.findViewById(R.id_2.fzt_staff_item_tv_job);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The menu tag holds the position whose menu was opened. If it differs, this view was
        // recycled from another item, so any running slide is stopped and the layout visibility
        // restored; a row reshown at the same position keeps its open menu.
        if (!(position + "").equals(holder.fzt_me_layout_staff_layout_menu.getTag())) {
            holder.fzt_me_layout_staff_layout_menu.clearAnimation();
            holder.fzt_me_layout_staff_layout_menu.setVisibility(holder.menu_visibility);
        }
        if (is_cheak_list.get(position)) {
            holder.fzt_staff_item_ct.setChecked(true);
        } else {
            holder.fzt_staff_item_ct.setChecked(false);
        }

        try {
            // A head value without "http" is taken as a relative path and prefixed with
            // MyUrl.urlPic; otherwise it is loaded as a full URL.
            if (!list.getJSONObject(position).getString("head").contains("http")) {
                XUtil.display(holder.fzt_staff_item_imgPic, MyUrl.urlPic + list.getJSONObject(position).getString("head"), true);
            } else {
                XUtil.display(holder.fzt_staff_item_imgPic, list.getJSONObject(position).getString("head"), true);
            }
            holder.fzt_staff_item_tv_userName.setText(list.getJSONObject(position).getString("name"));
            // The job is wrapped in full-width parentheses, e.g. 经理 is shown as （经理）.
            holder.fzt_staff_item_tv_job.setText("（" + list.getJSONObject(position).getString("job") + "）");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final View finalConvertView = convertView;
        final ViewHolder holder1 = holder;
        // One listener serves all five buttons and dispatches on view id; it captures this row's
        // position and holder and is reassigned on every bind, so a recycled view acts on its
        // current item.
        android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                // Every tap first plays bg_alpha on the tapped view as feedback.
                v.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id_2.layout_check:
                        // Toggles the box and mirrors it into is_cheak_list, since getView rebinds
                        // the box from that list when rows scroll back.
                        if (holder1.fzt_staff_item_ct.isChecked()) {
                            holder1.fzt_staff_item_ct.setChecked(false);
                            is_cheak_list.set(position, false);
                        } else {
                            holder1.fzt_staff_item_ct.setChecked(true);
                            is_cheak_list.set(position, true);
                        }
                        break;
                    case R.id_2.fzt_me_layout_staff_img_right:
                        // Records which position opened the menu before sliding it in, so getView
                        // can tell when a recycled view no longer belongs to it.
                        holder1.fzt_me_layout_staff_layout_menu.setTag(position + "");

                        Animation inAnima = AnimationUtils.loadAnimation(
                                context, R.anim.in_from_right);
                        inAnima.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // The menu is made visible only once the slide-in finishes, then
                                // the animation is cleared.
                                holder1.fzt_me_layout_staff_layout_menu
                                        .setVisibility(View.VISIBLE);
                                holder1.fzt_me_layout_staff_layout_menu.clearAnimation();
                            }
                        });
                        holder1.fzt_me_layout_staff_layout_menu
                                .startAnimation(inAnima);

                        break;
                    case R.id_2.fzt_me_layout_staff_modify:
                        try {
                            // Opens NewAddActivity in edit mode (flag false) with the record as
                            // JSON text and its position as index.
                            context.startActivity(new Intent(context, NewAddActivity.class).putExtra("flag", false).putExtra("json", list.getJSONObject(position).toString()).putExtra("index", position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id_2.fzt_me_layout_staff_call:
                        // Shows the call-type chooser for this row and remembers the row in index.
                        initListItem(list_phone, "请选择电话类型", position);
                        index = position;
                        break;
                    case R.id_2.fzt_me_layout_staff_delete:
                        try {
                            // The dialog gets the record's integer id; if id cannot be read as an
                            // int, no dialog is shown.
                            initListItem2(list.getJSONObject(position).getInt("id"), finalConvertView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        holder.fzt_me_layout_staff_img_right
                .setOnClickListener(listener);
        holder.fzt_me_layout_staff_modify
                .setOnClickListener(listener);
        holder.fzt_me_layout_staff_delete
                .setOnClickListener(listener);
        holder.fzt_me_layout_staff_call
                .setOnClickListener(listener);
        holder.layout_check
                .setOnClickListener(listener);
        return convertView;
    }

    /**
     * Shows a loading state over view, then posts {"id": id} as data with sign (XUtil.md5 of data
     * and the timestamp), appid, the current uid and the same timestamp as time; time is read once
     * so sign and time agree. Status 0 toasts the server message and sends arg1 = 1 to
     * Staff_ManagementActivity.handler; another status or a parse error only toasts. The loading
     * state is dismissed on success, parse failure and network error alike.
     */
    private void deleteStaff(final Context context, final View view, final int id) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(view, context);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.merchants_staff_delete;
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject data_json = new JSONObject();
        try {
            data_json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("data", data_json.toString());
        map.put("sign", "" + XUtil.md5(data_json.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        Message message = new Message();
                        message.arg1 = 1;
                        Staff_ManagementActivity.handler.sendMessage(message);
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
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
     * 删除一项
     */
    protected void removeListItem(final View rowView) {
        // Plays zoom_out on the row and, when it ends, sends the same arg1 = 1 message to
        // Staff_ManagementActivity.handler that a successful delete sends.
        Animation animation = AnimationUtils.loadAnimation(rowView.getContext(),
                R.anim.zoom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Message message = new Message();
                message.arg1 = 1;
                Staff_ManagementActivity.handler.sendMessage(message);
                animation.cancel();
            }
        });
        rowView.startAnimation(animation);
    }

    /**
     * Cached child views of one row; menu_visibility is the menu's initial visibility from the
     * layout, used to reset recycled rows.
     */
    class ViewHolder {
        private CheckedTextView fzt_staff_item_ct;
        private LinearLayout fzt_me_layout_staff_layout_menu;
        private int menu_visibility;
        private ImageView fzt_me_layout_staff_img_right;
        private TextView fzt_me_layout_staff_modify;
        private TextView fzt_me_layout_staff_call;
        private TextView fzt_me_layout_staff_delete;
        private ImageView fzt_staff_item_imgPic;
        private TextView fzt_staff_item_tv_userName;
        private TextView fzt_staff_item_tv_job;
        private LinearLayout layout_check;
    }
}

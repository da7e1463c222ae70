/*
 * Shows the user's bank accounts as rows fetched from the server and lets the user add, edit,
 * delete or pick a default account. getBank posts a signed request. On success it keeps the
 * returned array in jsonArray and inflates one row per entry through addView1, so a row's index in
 * fzt_bankInformation_layout_Add matches its index in jsonArray. Deleting goes through a
 * confirmation popup, then deleteBank, which removes both the array entry and the row and shifts
 * the saved indexes to match. Picking a default only changes the rows on screen; onPause sends the
 * new choice when it differs from the one loaded.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MySimplePopuwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankInformationActivity extends BaseActivity implements View.OnClickListener {
    private TextView fzt_bankInformation_tv_delete;
    private TextView fzt_bankInformation_tv_Add;
    private LinearLayout fzt_bankInformation_layout_Add;
    private MyTopMnuePopupwindow
            .Listener listener2;
    private MyTopMnuePopupwindow
            popupwindow2;
    private EmptyLayout fzt_bankInformation_empty;
    private LinearLayout fzt_bankInformatin_layout_share;
    private RelativeLayout fzt_bankInformatin_layout_notice;
    private RelativeLayout fzt_bankInformatin_relayout_title;
    /**
     * Data array from the last successful getBank; entries are removed together with their rows,
     * so array indexes stay equal to row child indexes.
     */
    private JSONArray jsonArray;
    /**
     * Row index of the account last opened for editing, read from the row's current place in its
     * parent.
     */
    private int modifyPosition;
    private MySimplePopuwindow
            .Listener listener;
    /**
     * Row index waiting for deletion, taken from the row's current place in its parent when its
     * delete area is tapped; -1 until then.
     */
    private int deletePosition = -1;
    /**
     * Row index currently marked as default on screen, or -1 when no row is marked.
     */
    private int defaltAddress = -1;
    /**
     * Row index the server reported as default when the list was built; onPause compares
     * defaltAddress against it to decide whether to send a change.
     */
    private int startDefaltAddress = -1;
    private MySimplePopuwindow popupwindow;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_information);
        initView();
    }

    private void initView() {
        fzt_bankInformation_empty = (EmptyLayout) findViewById(R.id.fzt_bankInformation_empty);
        fzt_bankInformatin_relayout_title = (RelativeLayout) findViewById(R.id.fzt_bankInformatin_relayout_title);
        fzt_bankInformatin_layout_share = (LinearLayout) findViewById(R.id.fzt_bankInformatin_layout_share);
        fzt_bankInformatin_layout_notice = (RelativeLayout) findViewById(R.id.fzt_bankInformatin_layout_notice);
        fzt_bankInformation_tv_delete = (TextView) findViewById(R.id.fzt_bankInformation_tv_delete);
        fzt_bankInformation_tv_Add = (TextView) findViewById(R.id.fzt_bankInformation_tv_Add);
        fzt_bankInformation_layout_Add = (LinearLayout) findViewById(R.id.fzt_bankInformation_layout_Add);
        fzt_bankInformation_tv_delete.setOnClickListener(this);
        fzt_bankInformation_tv_Add.setOnClickListener(this);
        fzt_bankInformatin_layout_share.setOnClickListener(this);
        fzt_bankInformatin_relayout_title.setOnClickListener(this);
        // Tapping the empty layout either retries loading or opens the add screen. It opens the
        // add screen when getBank's failure branch has set the add-bank title.
        fzt_bankInformation_empty.setOnLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A title without the add wording means a retry. The rows are cleared
                        // first because getBank only appends.
                        if (!fzt_bankInformation_empty.getTitle().contains("添加")) {
                            fzt_bankInformation_layout_Add.removeAllViews();
                            getBank(BankInformationActivity.this);
                        } else {
                            //跳转到添加银行资料的页面
                            startActivityForResult(new Intent(BankInformationActivity.this, AddBankActivity.class).putExtra("activity_back", true), 1);
                            fzt_bankInformation_empty.setErrorType(3);

                        }
                    }
                }

        );
        // Loads only when connected; otherwise the empty layout shows its network error state, and
        // a tap on it retries.
        if (EmptyLayout.isConnectivity(this)) {
            getBank(this);//获取银行信息
        } else
            fzt_bankInformation_empty.setErrorType(1);//显示网络异常
        // Fills a row from the JSONObject in message.obj; what 0 is ignored. findViewById on the
        // container returns the first matching descendant, so these are the views of the first
        // row.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        break;
                    default:
                        ImageView fzt_bankInformation_bankPic = (ImageView) fzt_bankInformation_layout_Add.findViewById(R.id.fzt_bankInformation_bankPic);
                        TextView fzt_bankInformation_tv_name = (TextView) fzt_bankInformation_layout_Add.findViewById(R.id.fzt_bankInformation_tv_name);
                        TextView fzt_bankInformation_tv_address = (TextView) fzt_bankInformation_layout_Add.findViewById(R.id.fzt_bankInformation_tv_address);
                        TextView fzt_bankInformation_account = (TextView) fzt_bankInformation_layout_Add.findViewById(R.id.fzt_bankInformation_account);
                        JSONObject jsonObject = (JSONObject) message.obj;
                        try {
                            XUtil.display(fzt_bankInformation_bankPic, MyUrl.urlPic + jsonObject.getString("pic"), true);
                            fzt_bankInformation_tv_name.setText("账户名：" + jsonObject.getString("name"));
                            fzt_bankInformation_tv_address.setText("开户点：" + jsonObject.getString("address"));
                            fzt_bankInformation_account.setText(matcherSearchText(ContextCompat.getColor(BankInformationActivity.this,R.color.font_hei), "卡  号：" + jsonObject.getString("number"), "卡  号："));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }

                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }

        });
    }

    /**
     * Builds the delete confirmation popup for one row and dims the window behind it. The listener
     * must exist first because the popup takes it in its constructor.
     */
    private void initListItem(final LinearLayout layout) {
        setPopupWindowListener(layout);
        popupwindow = null;
        popupwindow = new MySimplePopuwindow(this, "删除银行资料", "确定要删除当前银行资料吗？删除后不可恢复。", listener, fzt_bankInformatin_layout_notice);
        backgroundAlpha(0.3f);
    }


    /**
     * The listener is bound to the row's delete area so that area can be made clickable again
     * after a cancel.
     */
    private void setPopupWindowListener(final LinearLayout layout) {
        listener = null;
        listener = new MySimplePopuwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                // Restores full window opacity when the popup closes, undoing the 0.3 dim.
                backgroundAlpha(1f);
            }

            @Override
            public void onClickListener(View view) {
                switch (view.getId()) {
                    case R.id.zt_popSimple_tv_cancel:
                        popupwindow.dismiss();
                        // Re-enables the delete area that was disabled when the row was tapped.
                        layout.setClickable(true);
                        break;
                    case R.id.zt_popSimple_tv_delete:
                        //确定删除按钮，进行删除操作
                        if (EmptyLayout.isConnectivity(BankInformationActivity.this)) {
                            try {
                                // deletePosition indexes jsonArray directly. This works because
                                // rows and array entries are always removed together.
                                deleteBank(BankInformationActivity.this, jsonArray.getJSONObject(deletePosition), layout);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            fzt_bankInformation_empty.setErrorType(1);
                        break;
                }
            }


        };
    }


    /**
     * Handles the screen's fixed controls; every click first plays the bg_alpha animation on the
     * tapped view.
     */
    @Override
    public void onClick(View view) {
        AnimationUtils animationUtils = new AnimationUtils();
        view.startAnimation(animationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (view.getId()) {
            case R.id.fzt_bankInformatin_layout_share:
                //右上角的菜单键
                //显示popupwindow
                MenuePopinow.pop(this, fzt_bankInformatin_relayout_title, popupwindow2, listener2);
                break;
            case R.id.fzt_bankInformation_tv_delete:
                // Hides the notice banner.
                fzt_bankInformatin_layout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_bankInformation_tv_Add:
                // Request code 1 with activity_back true; onActivityResult reloads the list on
                // RESULT_OK or result code 2.
                startActivityForResult(new Intent(this, AddBankActivity.class).putExtra("activity_back", true), 1);
                break;
            case R.id.fzt_bankInformatin_relayout_title:
                finish();
                break;
        }


    }

    /**
     * Inflates one row for an account entry and appends it to the container. position is the
     * entry's index in jsonArray. It equals the row's child index because getBank appends in order
     * into an emptied container.
     */
    private void addView1(final JSONObject jsonObject, final int position) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View view = layoutInflater.inflate(R.layout.fzt_bankinformation_layout_item, null);
        view.setLayoutParams(layoutParams);
        ImageView fzt_bankInformation_bankPic = (ImageView) view.findViewById(R.id.fzt_bankInformation_bankPic);
        TextView fzt_bankInformation_tv_name = (TextView) view.findViewById(R.id.fzt_bankInformation_tv_name);
        TextView fzt_bankInformation_tv_address = (TextView) view.findViewById(R.id.fzt_bankInformation_tv_address);
        TextView fzt_bankInformation_account = (TextView) view.findViewById(R.id.fzt_bankInformation_account);
        final LinearLayout tv_edit = (LinearLayout) view.findViewById(R.id.fzt_bankInformation_layout_edit);
        final TextView fzt_bankInformation_tv_circleIntegraly = (TextView) view.findViewById(R.id.fzt_bankInformation_tv_circleIntegraly);
        final LinearLayout tv_delete = (LinearLayout) view.findViewById(R.id.fzt_bankInformation_layout_delete);
        final TextView fzt_bankInformation_tv_moren = (TextView) view.findViewById(R.id.fzt_bankInformation_tv_moren);
        final LinearLayout layout_choose = (LinearLayout) view.findViewById(R.id.fzt_bankInformation_layout_moren);
        try {
            XUtil.display(fzt_bankInformation_bankPic, MyUrl.urlPic + jsonObject.getString("pic"), true);
            fzt_bankInformation_tv_name.setText("账户名：" + jsonObject.getString("name"));
            fzt_bankInformation_tv_address.setText("开户点：" + jsonObject.getString("address"));
            // Only the card-number label gets the font_hei colour; the number after it keeps the
            // text view's own colour.
            fzt_bankInformation_account.setText(matcherSearchText(ContextCompat.getColor(BankInformationActivity.this,R.color.font_hei), "卡  号：" + jsonObject.getString("number"), "卡  号："));
            //初始化默认的地址
            if (jsonObject.getInt("default") == 1) {
                startDefaltAddress = position;
                defaltAddress = position;
                fzt_bankInformation_tv_circleIntegraly.setBackground(ContextCompat.getDrawable(this, R.mipmap.yixuan));
                fzt_bankInformation_tv_moren.setText("默认");
                fzt_bankInformation_tv_moren.setTextColor(ContextCompat.getColor(this, R.color.themeColor));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //编辑或者删除银行资料或者设为默认的点击事件
        final View view1 = view;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                AnimationUtils animationUtils = new AnimationUtils();
                view2.startAnimation(animationUtils.loadAnimation(BankInformationActivity.this, R.anim.bg_alpha));
                switch (view2.getId()) {
                    case R.id.fzt_bankInformation_layout_edit:
                        //编辑银行卡信息
                        modifyPosition = ((ViewGroup) view1.getParent()).indexOfChild(view1);
                        // Passes the entry as a JSON string with activity_back false; a RESULT_OK
                        // or code 2 result then reloads the whole list.
                        startActivityForResult(new Intent(BankInformationActivity.this, AddBankActivity.class).putExtra("activity_back", false).putExtra("json", jsonObject.toString()), 1);
                        break;
                    case R.id.fzt_bankInformation_layout_delete:
                        //删除银行资料
                        //两次点击才删除
                        tv_delete.setClickable(false);
                        deletePosition = ((ViewGroup) view1.getParent()).indexOfChild(view1);
                        initListItem(tv_delete);
                        break;
                    case R.id.fzt_bankInformation_layout_moren:
                        //设置为默认地址
                        if (defaltAddress != ((ViewGroup) view1.getParent()).indexOfChild(view1)) {
                            fzt_bankInformation_tv_circleIntegraly.setBackground(ContextCompat.getDrawable(BankInformationActivity.this, R.mipmap.yixuan));
                            fzt_bankInformation_tv_moren.setText("默认");
                            fzt_bankInformation_tv_moren.setTextColor(ContextCompat.getColor(BankInformationActivity.this, R.color.themeColor));
                            // -1 means no row is marked, so there is nothing to unmark.
                            if (defaltAddress != -1) {
                                ((ViewGroup) view1.getParent()).getChildAt(defaltAddress).findViewById(R.id.fzt_bankInformation_tv_circleIntegraly).setBackground(ContextCompat.getDrawable(BankInformationActivity.this, R.drawable.withdraw_oval_white));
                                TextView textView = (TextView) ((ViewGroup) view1.getParent()).getChildAt(defaltAddress).findViewById(R.id.fzt_bankInformation_tv_moren);
                                textView.setText("设为默认");
                                textView.setTextColor(ContextCompat.getColor(BankInformationActivity.this, R.color.themeColor2));
                            }
                            defaltAddress = ((ViewGroup) view1.getParent()).indexOfChild(view1);
                        } else {
                            // With -1, onPause sends nothing, so clearing the default is not
                            // reported to the server.
                            defaltAddress = -1;
                            fzt_bankInformation_tv_circleIntegraly.setBackground(ContextCompat.getDrawable(BankInformationActivity.this, R.mipmap.weixuan));
                            fzt_bankInformation_tv_moren.setText("设为默认");
                            fzt_bankInformation_tv_moren.setTextColor(ContextCompat.getColor(BankInformationActivity.this, R.color.themeColor2));
                        }
                        break;

                }
            }
        };
        tv_edit.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
        layout_choose.setOnClickListener(onClickListener);
        fzt_bankInformation_layout_Add.addView(view);
    }


    //创建阴影的方法
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    /**
     * Switches on resultCode, not requestCode. RESULT_OK and code 2 both clear the rows and reset
     * both default indexes before reloading, because addView1 sets them again from the new data.
     * Only RESULT_OK shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                Toast.makeText(this, "添加", Toast.LENGTH_LONG).show();
                fzt_bankInformation_layout_Add.removeAllViews();
                defaltAddress = -1;
                startDefaltAddress = -1;
                getBank(this);
                break;


            case 2:
                fzt_bankInformation_layout_Add.removeAllViews();
                defaltAddress = -1;
                startDefaltAddress = -1;
                getBank(this);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the user id, app id, time and a signature derived from the time to the bank list
     * endpoint. The loading indicator is dismissed on success, parse error and network error.
     * Callers clear existing rows first because this method only appends.
     */
    private void getBank(final Context context) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(fzt_bankInformation_tv_delete, this);
        long time = System.currentTimeMillis();
        String Url = MyUrl.url + MyUrl.getBank;
        Map<String, Object> map = new HashMap<>();
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", "" + time);
        XUtil.Post(Url, map, new MyCallBack<JSONObject>(fzt_bankInformation_empty) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 builds the rows. Any other status gives the empty layout the
                    // add-bank title and state 3, so a tap on it opens the add screen. The
                    // server's msg is also shown as a toast.
                    if (result.getInt("status") == 0) {
                        //解析数据
                        fzt_bankInformation_empty.setErrorType(4);
                        // Kept for deleteBank and onPause, which index it by row position.
                        jsonArray = result.getJSONArray("data");
                        // An empty array adds no rows.
                        if (jsonArray.length() > 0)
                            for (int i = 0; i < jsonArray.length(); i++) {
                                addView1(jsonArray.getJSONObject(i), i);
                            }

                    } else {
                        fzt_bankInformation_empty.changeTitle("添加银行资料");
                        fzt_bankInformation_empty.setErrorType(3);
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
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
     * Posts the entry's id as a JSON data string, signed over that string and the time. On status
     * 0 it removes the array entry and the row at deletePosition and shifts both default indexes
     * to match. Every outcome re-enables the row's delete area, and success or parse failure
     * dismisses the loading indicator.
     */
    private void deleteBank(final Context context, JSONObject jsonObject, final LinearLayout layout) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(fzt_bankInformation_tv_delete, this);
        long time = System.currentTimeMillis();
        String Url = MyUrl.url + MyUrl.deleteBank;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("id", jsonObject.getInt("id"));
            map.put("data", jsonObject1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("sign", "" + XUtil.md5(jsonObject1.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", "" + time);
        XUtil.Post(Url, map, new MyCallBack<JSONObject>(fzt_bankInformation_empty) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        fzt_bankInformation_empty.setErrorType(4);
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        try {
                            // A failure here is only logged, so the row is still removed even if
                            // the array keeps the entry.
                            Remove(deletePosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fzt_bankInformation_layout_Add.removeViewAt(deletePosition);
                        // Rows after the deleted one move up by one. Example: default at 3, delete
                        // row 1 → default becomes 2. Deleting the default row itself leaves no
                        // default.
                        if (defaltAddress == deletePosition) {
                            defaltAddress = -1;
                        } else if (defaltAddress > deletePosition) {
                            defaltAddress--;
                        }
                        // The same shift is applied to the loaded default, so onPause compares
                        // matching indexes.
                        if (startDefaltAddress == deletePosition) {
                            startDefaltAddress = -1;
                        } else if (startDefaltAddress > deletePosition) {
                            startDefaltAddress--;
                        }
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                    layout.setClickable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    layout.setClickable(true);
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                layout.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Sends the chosen default entry's id, signed the same way as deleteBank. The reply is only
     * checked for a status field, so a malformed reply shows the parse-error toast. No loading
     * indicator is shown.
     */
    private void defaultGoodsAddress(final Context context, JSONObject jsonObject) {
        long time = System.currentTimeMillis();
        String Url = MyUrl.url + MyUrl.defaultBank;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("id", jsonObject.getInt("id"));
            map.put("data", jsonObject1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("sign", "" + XUtil.md5(jsonObject1.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", "" + time);
        XUtil.Post(Url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    result.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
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
     * Removes index i from jsonArray through reflection on JSONArray's private values list.
     * Negative or out-of-range indexes are ignored. If the field lookup fails it throws, and
     * deleteBank catches that.
     */
    public void Remove(int i) throws Exception {
        if (i >= 0) {
            Field field = JSONArray.class.getDeclaredField("values");
            field.setAccessible(true);
            List list = (List) field.get(jsonArray);
            if (i < list.size()) {
                list.remove(i);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在onPause中当地址被改变后将数据传给服务器端
        try {
            // Sends only when a default is marked and it differs from the loaded one. Example:
            // loaded 0, user picks 2 → entry 2 is sent; picking 0 again sends nothing.
            if (defaltAddress != -1 && defaltAddress != startDefaltAddress) {
                defaultGoodsAddress(this, jsonArray.getJSONObject(defaltAddress));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Colours the first occurrence of keyWord in string. Example: "卡  号：1234" with keyword "卡  号："
     * gives start 0 and a span over characters 0 to 5. When keyWord is absent, the text is
     * returned unstyled.
     */
    private CharSequence matcherSearchText(int color, String string, String keyWord) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        int start = string.indexOf(keyWord);
        if (start != -1)
            builder.setSpan(new ForegroundColorSpan(color), start, start + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}

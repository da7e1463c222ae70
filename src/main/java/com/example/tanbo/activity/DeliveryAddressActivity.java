/*
 * Shows the user's delivery addresses as rows and lets the user pick one default address, edit,
 * delete or add addresses, keeping these changes in step with the server. On start it parses
 * cached region tables from preferences. It then posts a signed request whose data array becomes
 * one inflated row per entry and is also kept in addressArray, so a row's index in the layout and
 * its index in the array must stay aligned; deleting removes the entry from both. Choosing a
 * default only changes the rows and defaltAddress, and the server call waits until onPause, which
 * sends it only if the choice differs from the one loaded. Editing and adding open
 * AddGoodsAddressActivity for a result, and a result code of RESULT_OK or 2 clears every row and
 * reloads the list.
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
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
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

/**
 * Description:收货地址
 */

public class DeliveryAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preferences file holding the region tables as JSON strings under allProvence, allCity and
     * allCountry.
     */
    private SharedPreferences addressPreferences;
    /**
     * Region lookup tables used to prefix each address with its province, city and county names;
     * any of them may stay null if the cache is absent or fails to parse.
     */
    private JSONObject provinceJson, cityJson, countryJson;
    private Handler handler;
    private RelativeLayout fzt_deliveryAddress_relayout_title;
    private EmptyLayout fzt_deliveryAddress_empty;
    private LinearLayout fzt_deliveryAddress_layout_share;
    private TextView fzt_deliveryAddress_tv_delete;
    private RelativeLayout fzt_deliveryAddress_relayout_notice;
    private TextView fzt_deliveryAddress_tv_Add;                           //添加收货地址
    private LinearLayout fzt_deliveryAddress_layout_Add;          //收货地址栏
    private MySimplePopuwindow popupwindow;
    private MySimplePopuwindow.Listener listener;
    private MyTopMnuePopupwindow popupwindow2;
    private MyTopMnuePopupwindow.Listener listener2;
    private JSONArray addressArray;
    /**
     * Index of the row the screen currently marks as default, or -1 when none is marked; the user
     * changes it by tapping a row, and deletions shift it.
     */
    private int defaltAddress = -1;
    /**
     * Index of the row the server reported as default at load time, or -1; onPause compares it
     * with defaltAddress to decide whether a default update must be sent.
     */
    private int startDefaltAddress = -1;
    /**
     * Layout index of the row last opened for editing; the handler writes updated text back into
     * the row at this index.
     */
    private int modifyPosition;
    /**
     * Index of the row awaiting delete confirmation, shared by the popup listener and the delete
     * callback; -1 before any delete is started.
     */
    private int deletePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        // Region tables must be parsed before initView, because initView may start the load whose
        // rows read them.
        initCity();
        initView();
    }

    private void initView() {
        fzt_deliveryAddress_empty = (EmptyLayout) findViewById(R.id.fzt_deliveryAddress_empty);
        fzt_deliveryAddress_layout_share = (LinearLayout) findViewById(R.id.fzt_deliveryAddress_layout_share);
        fzt_deliveryAddress_tv_delete = (TextView) findViewById(R.id.fzt_deliveryAddress_tv_delete);
        fzt_deliveryAddress_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_deliveryAddress_relayout_notice);
        fzt_deliveryAddress_relayout_title = (RelativeLayout) findViewById(R.id.fzt_deliveryAddress_relayout_title);
        fzt_deliveryAddress_tv_Add = (TextView) findViewById(R.id.fzt_delivery_tv_Add);
        fzt_deliveryAddress_layout_Add = (LinearLayout) findViewById(R.id.fzt_deliveryAddress_layout_Add);

        fzt_deliveryAddress_tv_delete.setOnClickListener(this);
        // Tapping the empty/error layout clears any existing rows before reloading, so a retry
        // does not append duplicates.
        fzt_deliveryAddress_empty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fzt_deliveryAddress_layout_Add.removeAllViews();
                getGoodsAddress(DeliveryAddressActivity.this);
            }
        });
        fzt_deliveryAddress_tv_Add.setOnClickListener(this);
        fzt_deliveryAddress_relayout_title.setOnClickListener(this);
        fzt_deliveryAddress_layout_share.setOnClickListener(this);

        // When offline, no request is made and the empty layout shows state 1 until the user taps
        // it to retry.
        if (EmptyLayout.isConnectivity(this)) {
            getGoodsAddress(this);
        } else {
            fzt_deliveryAddress_empty.setErrorType(1);
        }
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A message whose what is non-zero carries the edited address in obj; only the
                // name, phone and street fields of the row at modifyPosition are rewritten,
                // without the region prefix that addView1 adds.
                if (msg.what != 0) {
                    TextView fzt_deliveryAddress_tv_nameAndPhoneNumber = (TextView) fzt_deliveryAddress_layout_Add.getChildAt(modifyPosition).findViewById(R.id.fzt_deliveryAddress_tv_nameAndPhoneNumber);
                    TextView fzt_deliveryAddress_tv_address = (TextView) fzt_deliveryAddress_layout_Add.getChildAt(modifyPosition).findViewById(R.id.fzt_deliveryAddress_tv_address);
                    JSONObject object = (JSONObject) msg.obj;
                    try {
                        fzt_deliveryAddress_tv_nameAndPhoneNumber.setText(object.getString("name") + "(" + object.getString("tel") + ")");
                        fzt_deliveryAddress_tv_address.setText(object.getString("address"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the Handler also run its own handleMessage after this
                // callback.
                return false;
            }
        });

    }


    /**
     * Inflates one address row from a server entry, fills in its text, marks it if the entry is
     * the default, wires its edit, delete and choose actions, and appends it to the list; index is
     * the entry's position in addressArray at load time.
     */
    private void addView1(final JSONObject jsonObject, final int index) {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final View view = LayoutInflater.from(this).inflate(R.layout.fzt_deliveryaddress_adapter_item, null);
        view.setLayoutParams(lp);
        final LinearLayout tv_edit = (LinearLayout) view.findViewById(R.id.fzt_deliveryAddress_layout_edit);
        final LinearLayout tv_delete = (LinearLayout) view.findViewById(R.id.fzt_deliveryAddress_layout_delete);
        final TextView fzt_deliveryAddress_tv_circleIntegraly = (TextView) view.findViewById(R.id.fzt_deliveryAddress_tv_circleIntegraly);
        final TextView fzt_deliveryAddress_tv_moren = (TextView) view.findViewById(R.id.fzt_deliveryAddress_tv_moren);
        LinearLayout layout_choose = (LinearLayout) view.findViewById(R.id.layout_choose);
        final TextView fzt_deliveryAddress_tv_nameAndPhoneNumber = (TextView) view.findViewById(R.id.fzt_deliveryAddress_tv_nameAndPhoneNumber);
        TextView fzt_deliveryAddress_tv_address = (TextView) view.findViewById(R.id.fzt_deliveryAddress_tv_address);

        String s;
        try {
            // Region prefix is built from three lookups keyed by the entry's ids as strings; for
            // example province 11, city 1101 and country 110101 give provinceJson["11"] +
            // cityJson["11"]["1101"].title + countryJson["1101"]["110101"].title. If any table is
            // null the prefix is empty, and a missing key throws and lands in the catch below.
            s = provinceJson == null || cityJson == null || countryJson == null ? "" : provinceJson.getString(jsonObject.getInt("province") + "") + cityJson.getJSONObject(jsonObject.getInt("province") + "").getJSONObject(jsonObject.getInt("city") + "").getString("title") + countryJson.getJSONObject(jsonObject.getInt("city") + "").getJSONObject(jsonObject.getInt("country") + "").getString("title");
            fzt_deliveryAddress_tv_address.setText(s + jsonObject.getString("address"));
            fzt_deliveryAddress_tv_nameAndPhoneNumber.setText(jsonObject.getString("name") + "(" + jsonObject.getString("tel") + ")");
            // A default of 1 records this index as both the loaded and the current default; if
            // several entries have it, the trackers keep the last one.
            if (jsonObject.getInt("default") == 1) {
                startDefaltAddress = index;
                defaltAddress = index;
                fzt_deliveryAddress_tv_circleIntegraly.setBackground(ContextCompat.getDrawable(this, R.mipmap.yixuan));
                fzt_deliveryAddress_tv_moren.setText("默认");
                fzt_deliveryAddress_tv_moren.setTextColor(ContextCompat.getColor(this, R.color.themeColor));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.makeText(this, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(DeliveryAddressActivity.this, R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id.layout_choose: {
                        // Row position is read from the parent at click time rather than from
                        // index, because deleting earlier rows shifts every later row down by one.
                        if (defaltAddress != ((ViewGroup) view.getParent()).indexOfChild(view)) {
                            fzt_deliveryAddress_tv_circleIntegraly.setBackground(ContextCompat.getDrawable(DeliveryAddressActivity.this, R.mipmap.yixuan));
                            fzt_deliveryAddress_tv_moren.setText("默认");
                            fzt_deliveryAddress_tv_moren.setTextColor(ContextCompat.getColor(DeliveryAddressActivity.this, R.color.themeColor));
                            // Before marking this row, the previously marked row, if there is one,
                            // is reset to the unselected look so that at most one row appears as
                            // default.
                            if (defaltAddress != -1) {
                                ((ViewGroup) view.getParent()).getChildAt(defaltAddress).findViewById(R.id.fzt_deliveryAddress_tv_circleIntegraly).setBackground(ContextCompat.getDrawable(DeliveryAddressActivity.this, R.drawable.withdraw_oval_white));
                                TextView tv = (TextView) ((ViewGroup) view.getParent()).getChildAt(defaltAddress).findViewById(R.id.fzt_deliveryAddress_tv_moren);
                                tv.setText("设为默认");
                                tv.setTextColor(ContextCompat.getColor(DeliveryAddressActivity.this, R.color.themeColor2));
                            }
                            defaltAddress = ((ViewGroup) view.getParent()).indexOfChild(view);
                        } else {
                            defaltAddress = -1;
                            fzt_deliveryAddress_tv_circleIntegraly.setBackground(ContextCompat.getDrawable(DeliveryAddressActivity.this, R.mipmap.weixuan));
                            fzt_deliveryAddress_tv_moren.setText("设为默认");
                            fzt_deliveryAddress_tv_moren.setTextColor(ContextCompat.getColor(DeliveryAddressActivity.this, R.color.themeColor2));
                        }
                        break;
                    }
                    case R.id.fzt_deliveryAddress_layout_edit: {  //修改
                        modifyPosition = ((ViewGroup) view.getParent()).indexOfChild(view);
                        // Request code 0; the editor gets the full entry as JSON. onActivityResult
                        // only checks the result code, so request codes 0 and 1 are handled alike.
                        startActivityForResult(new Intent(DeliveryAddressActivity.this, AddGoodsAddressActivity.class).putExtra("activity", false).putExtra("json", jsonObject.toString()), 0);
                        break;
                    }
                    case R.id.fzt_deliveryAddress_layout_delete:
                        // Delete is disabled until the request finishes or the popup's cancel is
                        // pressed, which stops a second confirmation for the same row.
                        tv_delete.setClickable(false);
                        deletePosition = ((ViewGroup) view.getParent()).indexOfChild(view);
                        initListItem(tv_delete);
                        break;
                }

            }
        };
        tv_edit.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
        layout_choose.setOnClickListener(onClickListener);
        // Rows are appended in call order, so calling this in array order keeps each row's layout
        // index equal to its index in addressArray.
        fzt_deliveryAddress_layout_Add.addView(view);
    }

    @Override
    public void onBackPressed() {
        // Result code 2 is returned to the caller both here and from the title bar.
        setResult(2, null);
        super.onBackPressed();
    }

    private void initListItem(final LinearLayout layout) {
        // The listener must be built first, because the popup is constructed with the current
        // listener field.
        setPopupWindowListener(layout);
        popupwindow = null;
        popupwindow = new MySimplePopuwindow(this, "删除收货地址", "确定要删除当前地址吗？删除后不可恢复。", listener, fzt_deliveryAddress_tv_delete);
        // Dims the window while the confirmation popup is open; the listener's dismiss callback
        // restores it to 1.
        backgroundAlpha(0.3f);
    }

    private void setPopupWindowListener(final LinearLayout layout) {
        listener = null;
        listener = new MySimplePopuwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onClickListener(View v) {
                switch (v.getId()) {
                    case R.id.zt_popSimple_tv_cancel: {
                        // Cancel re-enables the row's delete button, which the click handler
                        // disabled.
                        popupwindow.dismiss();
                        layout.setClickable(true);
                        MyToast.makeText(DeliveryAddressActivity.this, "取消删除", Toast.LENGTH_LONG, 2).show();
                        break;
                    }
                    case R.id.zt_popSimple_tv_delete:
                        if (EmptyLayout.isConnectivity(DeliveryAddressActivity.this)) {
                            try {
                                // deletePosition indexes addressArray directly, which works
                                // because deletions keep the array and the rows aligned.
                                deleteGoodsAddress(DeliveryAddressActivity.this, addressArray.getJSONObject(deletePosition), layout);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When offline, no request is sent and the button stays disabled.
                            fzt_deliveryAddress_empty.setErrorType(1);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Valid range 0.0 to 1.0; 0.3 dims the screen and 1 restores it.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_deliveryAddress_relayout_title:
                setResult(2, null);
                this.finish();
                break;
            case R.id.fzt_deliveryAddress_layout_share:
                MenuePopinow.pop(this, fzt_deliveryAddress_relayout_title, popupwindow2, listener2);
                break;
            case R.id.fzt_deliveryAddress_tv_delete:
                fzt_deliveryAddress_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_delivery_tv_Add:  //添加收货地址
                // Request code 1 opens the editor in add mode; the reload happens in
                // onActivityResult.
                startActivityForResult(new Intent(this, AddGoodsAddressActivity.class).putExtra("activity_goods", true), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked: RESULT_OK and 2 both clear the rows, reset both default
        // trackers and reload from the server, and any other code leaves the list as it is.
        switch (resultCode) {
            case RESULT_OK: {
                fzt_deliveryAddress_layout_Add.removeAllViews();
                defaltAddress = -1;
                startDefaltAddress = -1;
                getGoodsAddress(this);
                break;
            }
            case 2: {
                fzt_deliveryAddress_layout_Add.removeAllViews();
                defaltAddress = -1;
                startDefaltAddress = -1;
                getGoodsAddress(this);
                break;
            }
        }
    }

    /**
     * Fetches the address list and builds the rows; callers must clear the layout first, because
     * rows are appended and the trackers are only set by entries marked default.
     */
    private void getGoodsAddress(final Context context) {
        final IntetnetState state = new IntetnetState();
        // A progress indicator is shown here and dismissed in both the success and error
        // callbacks.
        state.showGetData(fzt_deliveryAddress_tv_delete, this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getGoodsAddress;
        Map<String, Object> map = new HashMap<>();
        // The signature is computed over an empty payload plus the same timestamp that is sent as
        // time, so both values must come from one reading of the clock.
        map.put("sign", XUtil.md5("", time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_deliveryAddress_empty) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success; the array replaces addressArray and the empty layout
                    // is set to state 4. An empty array adds no rows, and any other status shows
                    // the server's message.
                    if (result.getInt("status") == 0) {
                        fzt_deliveryAddress_empty.setErrorType(4);
                        addressArray = result.getJSONArray("data");
                        if (addressArray.length() > 0) {
                            for (int i = 0; i < addressArray.length(); i++) {
                                addView1(addressArray.getJSONObject(i), i);
                            }
                        }
                    } else {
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
     * Asks the server to delete one address by id; only on success are the matching array entry
     * and row removed, and the default trackers are shifted.
     */
    private void deleteGoodsAddress(final Context context, JSONObject jsonObject, final LinearLayout layout) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(fzt_deliveryAddress_tv_delete, this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.deleteGoodsAddress;
        Map<String, Object> map = new HashMap<>();
        JSONObject data = new JSONObject();
        try {
            data.put("id", jsonObject.getInt("id"));
            // If the entry has no id, data stays empty, so no data field is added and the
            // signature covers the empty object.
            map.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signed over the same data string that is sent, together with the timestamp sent as time.
        map.put("sign", XUtil.md5(data.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_deliveryAddress_empty) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        fzt_deliveryAddress_empty.setErrorType(4);
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        try {
                            // The array entry is removed before the row, so both shift by one at
                            // the same index; a failed removal is only logged, and the row is
                            // removed anyway.
                            Remove(deletePosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fzt_deliveryAddress_layout_Add.removeViewAt(deletePosition);
                        // Trackers follow the shift, for example a default at 3 becomes 2 after
                        // deleting row 1, while deleting the default row itself resets it to -1.
                        if (defaltAddress == deletePosition) defaltAddress = -1; else if (defaltAddress > deletePosition) defaltAddress--;
                        if (startDefaltAddress == deletePosition) startDefaltAddress = -1; else if (startDefaltAddress > deletePosition) startDefaltAddress--;
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                    // The button is re-enabled whatever the status, so the user can try again
                    // after a failure.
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
     * Sends the server the new default by the entry's id; it shows only a toast on the result and
     * changes no local state.
     */
    private void defaultGoodsAddress(final Context context, JSONObject jsonObject) {
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.defaultGoodsAddress;
        Map<String, Object> map = new HashMap<>();
        JSONObject data = new JSONObject();
        try {
            data.put("id", jsonObject.getInt("id"));
            map.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("sign", XUtil.md5(data.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        // No empty layout is passed to the callback, and no progress indicator is shown, because
        // this runs from onPause while the screen is leaving.
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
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

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // An update is sent only when a default is chosen and it differs from the loaded one;
            // clearing the default sends nothing.
            if (defaltAddress != -1) {
                if (defaltAddress != startDefaltAddress) {
                    // defaltAddress can only differ from -1 after rows were built from
                    // addressArray, so the array is set here.
                    defaultGoodsAddress(this, addressArray.getJSONObject(defaltAddress));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one entry from addressArray in place; a negative or too-large index is ignored, and
     * a failure to reach the field is thrown to the caller, which logs it.
     */
    public void Remove(int idx) throws Exception {
        if (idx >= 0) {
            // JSONArray has no remove() on older platforms, so edit its backing list directly
            Field valuesField = JSONArray.class.getDeclaredField("values");
            valuesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> values = (List<Object>) valuesField.get(addressArray);
            if (idx < values.size())
                values.remove(idx);
        }
    }

    private void initCity() {
        // Region tables are parsed only when the allCity key exists; otherwise all three stay
        // null, and rows are shown without a region prefix.
        addressPreferences = getSharedPreferences("json_allAddress", MODE_PRIVATE);
        if (addressPreferences.getString("allCity", null) != null) {
            try {
                provinceJson = new JSONObject(addressPreferences.getString("allProvence", null));
                cityJson = new JSONObject(addressPreferences.getString("allCity", null));
                countryJson = new JSONObject(addressPreferences.getString("allCountry", null));
            } catch (JSONException e) {
                // A parse failure leaves the tables that come later as null; addView1 then treats
                // the cache as absent because it checks all three.
                e.printStackTrace();
            }
        }
    }

}

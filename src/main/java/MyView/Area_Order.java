/*
 * Filter dialog that gathers a content type, an area, a date range, an amount range and a keyword
 * into one JSONObject and hands it to an Onclick listener when confirmed. Every bound view sends
 * its clicks to onClick, which switches the type, opens a date picker, opens the area chooser or
 * validates through setData. The area list is fetched once by getAddress, cached in
 * jsonObject_address, and shown through a reused Area_addressChoose whose callback writes area_id
 * into the same jsonObject that setData fills. That object is kept across confirms, so keys put
 * earlier stay in it until overwritten.
 */
package MyView;

import MyView.show_html.Area_addressChoose;

import Utils.CustomDatePicker;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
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

public class Area_Order extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Receives the assembled filter object on confirm; only the three-argument constructor sets
     * it.
     */
    private Onclick onclick;
    private TextView tv_merchants, tv_members, tv_confirm, tv_address, tv_member, tv_startTime, tv_endTime;
    private EditText et_moneyUp, et_moneyDown, et_key;
    private TextView validation_tvDelete;
    private WindowManager m;
    /**
     * jsonObject is the filter result shared by setData and the area callback; jsonObject_address
     * caches the server's "data" object and is null until the first successful fetch.
     */
    private JSONObject jsonObject, jsonObject_address;
    private String type = "shops";   //内容来源类型，shops-商户，user-用户
    private DisplayMetrics dm;
    /**
     * Built on the first area open and reused afterwards, so it keeps the area data it was created
     * with.
     */
    private Area_addressChoose dialog_notice;
    private Area_addressChoose.Onclick onclick_notice;
    private CustomDatePicker customDatePicker;

    /**
     * Leaves onclick null; only the themed constructor supplies a listener.
     */
    public Area_Order(Context context, String content) {
        super(context);
        mContext = context;
        setCanceledOnTouchOutside(true);
    }

    public Area_Order(Context context, int theme, Onclick onclick) {
        super(context, theme);
        mContext = context;
        this.onclick = onclick;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound in initView here, so none of the view fields exist before the dialog is
        // first shown.
        super.onCreate(savedInstanceState);
        initView();
        m = getWindow().getWindowManager();
    }

    private void initView() {
        setContentView(R.layout.area_order);

        tv_confirm = findViewById(R.id.tv_confirm);
        tv_merchants = findViewById(R.id.tv_merchants);
        tv_members = findViewById(R.id.tv_members);
        tv_address = findViewById(R.id.tv_address);
        tv_member = findViewById(R.id.tv_member);
        tv_startTime = findViewById(R.id.tv_startTime);
        tv_endTime = findViewById(R.id.tv_endTime);
        et_moneyUp = findViewById(R.id.et_moneyUp);
        et_moneyDown = findViewById(R.id.et_moneyDown);
        et_key = findViewById(R.id.et_key);

        validation_tvDelete = (TextView) findViewById(R.id.validation_tvDelete);
        validation_tvDelete.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_merchants.setOnClickListener(this);
        tv_members.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_member.setOnClickListener(this);
        tv_startTime.setOnClickListener(this);
        tv_endTime.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        new AnimationUtils();
        // Every click plays the bg_alpha animation on the tapped view before its action runs.
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));
        int id = v.getId();

        switch (id) {
            case R.id.tv_merchants:  //商户
                // Tapping the already active type only shows a notice; otherwise setType swaps the
                // highlight. type is assigned either way, so it always names the highlighted
                // option.
                if (type.equals("shops")) {
                    MyToast.makeText(getContext(), "已选择当前类型。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    setType(tv_merchants, tv_members);
                }
                type = "shops";
                break;

            case R.id.tv_members:  //用户
                if (type.equals("user")) {
                    MyToast.makeText(getContext(), "已选择当前类型。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    setType(tv_members, tv_merchants);
                }
                type = "user";
                break;

            case R.id.tv_address:

                // The first tap fetches the areas and opens the chooser from the network callback;
                // later taps reuse the cached data without a request.
                if (jsonObject_address == null) {
                    getAddress(getContext());
                } else {
                    showGetData2(getContext());
                }

                break;

            case R.id.validation_tvDelete:
                this.dismiss();
                break;

            case R.id.tv_confirm:
                // Confirm is disabled while setData validates and re-enabled on both outcomes; on
                // success the dialog closes before the listener receives jsonObject.
                tv_confirm.setClickable(false);

                if (setData()) {
                    tv_confirm.setClickable(true);
                    this.dismiss();
                    onclick.OnClickLisener(v, jsonObject);
                } else {
                    tv_confirm.setClickable(true);
                }


                break;

            case R.id.tv_startTime:
                TimeUtils.initDatePicker(getContext(), customDatePicker, tv_startTime);
                break;
            case R.id.tv_endTime:
                // The end picker opens only once the start text no longer contains 开始, which the
                // code treats as no start date chosen yet.
                if (!tv_startTime.getText().toString().contains("开始")) {
                    TimeUtils.initDatePicker(getContext(), customDatePicker, tv_endTime);
                } else {
                    MyToast.makeText(getContext(), "请先选择开始时间。", Toast.LENGTH_SHORT, 2).show();
                }
                break;
        }
    }


    /**
     * 切换当前选择的商户或用户
     *
     * @param tv1 当前选择的文本
     * @param tv2 未选择的文本
     */
    private void setType(TextView tv1, TextView tv2) {
        // tv1 gets the selected look, white text on themeColor, and tv2 the unselected look,
        // color4 text on color6.
        tv1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        tv1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.themeColor));
        tv2.setTextColor(ContextCompat.getColor(getContext(), R.color.color4));
        tv2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color6));
    }

    /**
     * 组合提交的数据
     */
    private Boolean setData() {
        // Returns true when the inputs pass the paired checks, or false after a toast for the
        // first failing one. Values are put into jsonObject as they pass, so a failed call can
        // leave type or dates already updated.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        try {
            //类型
            jsonObject.put("type", type);

            //时间区间
            if (tv_startTime.getText().toString().contains("-") && tv_endTime.getText().toString().contains("-")) {
                // A text containing '-' counts as a chosen yyyy-MM-dd date. Only start later than
                // end is rejected, so the same day for both passes, and the stored values are the
                // displayed strings, not the timestamps.
                long startTime = Long.parseLong(TimeUtils.getTimestamp(tv_startTime.getText().toString(), "yyyy-MM-dd"));
                long endTime = Long.parseLong(TimeUtils.getTimestamp(tv_endTime.getText().toString(), "yyyy-MM-dd"));


                if (startTime > endTime) {
                    MyToast.makeText(getContext(), "开始时间应该小于结束时间。", Toast.LENGTH_SHORT, 2).show();
                    return false;
                } else {
                    jsonObject.put("start_time", tv_startTime.getText().toString());
                    jsonObject.put("end_time", tv_endTime.getText().toString());
                }
            } else if (!tv_startTime.getText().toString().contains("-") && tv_endTime.getText().toString().contains("-")) {
                MyToast.makeText(getContext(), "请选择开始时间。", Toast.LENGTH_SHORT, 2).show();
                return false;
            } else if (tv_startTime.getText().toString().contains("-") && !tv_endTime.getText().toString().contains("-")) {
                MyToast.makeText(getContext(), "请选择结束时间。", Toast.LENGTH_SHORT, 2).show();
                return false;
            }


            //金额
            if (!et_moneyUp.getText().toString().isEmpty() && !et_moneyDown.getText().toString().isEmpty()) {
                // Upper must be strictly above lower: upper 100 with lower 50 passes, while 50
                // with 50 fails. The stored values are the entered strings, not the parsed
                // numbers.
                if (Double.parseDouble(et_moneyUp.getText().toString()) > Double.parseDouble(et_moneyDown.getText().toString())) {
                    jsonObject.put("upper", et_moneyUp.getText().toString());
                    jsonObject.put("lower", et_moneyDown.getText().toString());
                } else {
                    MyToast.makeText(getContext(), "上限金额应该大于下限金额。", Toast.LENGTH_SHORT, 2).show();
                    return false;
                }
            } else if (et_moneyUp.getText().toString().isEmpty() && !et_moneyDown.getText().toString().isEmpty()) {
                MyToast.makeText(getContext(), "请输入上限金额。", Toast.LENGTH_SHORT, 2).show();
                return false;
            } else if (!et_moneyUp.getText().toString().isEmpty() && et_moneyDown.getText().toString().isEmpty()) {
                MyToast.makeText(getContext(), "请输入下限金额。", Toast.LENGTH_SHORT, 2).show();
                return false;
            }

            //关键词
            jsonObject.put("keyword", et_key.getText().toString());

        } catch (JSONException e) {
            // A JSONException is only logged, and the method still returns true.
            e.printStackTrace();
        }

        return true;
    }


    //地区选择弹出框
    public void showGetData2(Context context) {
        // The listener is created once and reacts only to taps on tv_content: it copies the tapped
        // text into tv_address, records the passed id as area_id and closes the chooser.
        if (onclick_notice == null) {
            onclick_notice = new Area_addressChoose.Onclick() {
                @Override
                public void OnClickLisener(TextView v, int id) {
                    if (v.getId() == R.id.tv_content) {
                        tv_address.setText(v.getText().toString());

                        try {
                            if (jsonObject == null) {
                                jsonObject = new JSONObject();
                            }

                            jsonObject.put("area_id", id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        dialog_notice.dismiss();
                    }
                }
            };
        }

        // The chooser is built once with whatever jsonObject_address holds at that moment; later
        // calls only show it again.
        if (dialog_notice == null) {
            dialog_notice = new Area_addressChoose(context, R.style.loading_dialog, onclick_notice, jsonObject_address);
            dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }


        dialog_notice.show();
        if (dm == null) {
            dm = context.getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams lp = dialog_notice.getWindow().getAttributes();

        // Width is 8/10 of the screen with the integer division done first, e.g. 1085 px gives
        // 1085 / 10 = 108, times 8 = 864; height is the screen height minus three times the
        // width_80_8 dimension.
        lp.width = (int) (dm.widthPixels / 10 * 8); // 宽度
        lp.height = (int) (dm.heightPixels - context.getResources().getDimension(R.dimen.width_80_8) * 3);

        dialog_notice.getWindow().setAttributes(lp);
    }

    //获取地区数据
    private void getAddress(final Context context) {
        // Posts a signed request: sign comes from XUtil.md5 with the current time, which is also
        // sent as time along with appid and uid.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.area_address;
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("sign", "" + XUtil.md5("", time));
        maps.put("appid", MyUrl.appId);
        maps.put("uid", "" + MyApplication.getInstance().uid);
        maps.put("time", "" + time);

        XUtil.Post(url, maps, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 caches the data object and opens the chooser; any other status
                    // shows the server's msg. A response missing these keys goes to the
                    // JSONException branch.
                    if (result.getInt("status") == 0) {

                        jsonObject_address = result.getJSONObject("data");
                        showGetData2(context);
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "获取地区异常，请稍后重试.", Toast.LENGTH_SHORT, 2).show();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network error only shows a toast; jsonObject_address stays null, so the next
                // tap on the area field requests again.
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Implemented by the caller to receive the tapped confirm view and the assembled filter
     * object.
     */
    public interface Onclick {
        void OnClickLisener(View v, JSONObject jsonObject);
    }
}

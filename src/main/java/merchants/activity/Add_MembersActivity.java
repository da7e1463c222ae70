/*
 * Registers a new seller account from a form of phone number, SMS code, login and pay passwords,
 * identity and contact fields and a three-level address, or shows a QR code fetched from the
 * server instead. Address data comes from three JSON objects cached in shared preferences.
 * initCity builds the province list once at creation. Each tap on the city or county row builds
 * the next level from the entry chosen one level up, so the rows have to be used in order. A
 * single popup listener records the chosen index and label for each level, and setData reads those
 * indexes back when the form is sent. Every request posts its JSON payload as "data", with an MD5
 * sign, an app id, a user field and the same millisecond timestamp used to make the sign.
 */
package merchants.activity;

import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.Timer;
import Utils.XUtil;
import Utils.imagescan.JudgeUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the main layout's tappable views, so all of their taps go
 * through the one switch in onClick. Network replies come back in callbacks that read and write
 * the same fields.
 */
public class Add_MembersActivity extends BaseActivity implements View.OnClickListener {
    private TextView fzt_addMembers_tv_add,
            fzt_basicinformatin_tv_city, fzt_basicinformatin_tv_county, fzt_basicinformatin_tv_privence
            , fzt_addMembers_tv_delete
            , fzt_addMembers_tv_register
            , fzt_addMembers_tv_erweima
            , fzt_addMembers_tv_getCode
            , fzt_addMembers_tv_shareErweima;

    private TextView validation_tvDelete;
    private TextView validation_tvDuanxin;
    private TextView validation_tvYuanyin;
    private RelativeLayout fzt_addMembers_relayout_title,
            fzt_basicinformatin_relayout__city, fzt_basicinformatin_relayout_county
            , fzt_basicinformatin_relayout_province
            , fzt_addMembers_relayout_notice;
    private LinearLayout fzt_addMembers_layout_share
            , fzt_addMechants_layout_register
            , fzt_addMechants_layout_erweima;
    private EditText fzt_addMembers_etName;
    private EditText fzt_addMembers_et_idCard;
    private EditText fzt_addMembers_et_emial;
    private EditText fzt_addMembers_et_addressDetail;
    private EditText fzt_addMembers_et_myAccount;
    private EditText fzt_addMembers_et_phone;
    private EditText fzt_addMembers_loginPassword;
    private EditText fzt_addMembers_payPassword;
    private EditText fzt_addMembers_et_nickName;
    private EditText fzt_addMembers_et_code;
    private ImageView fzt_addMembers_img_erweima;
    /**
     * Each holds the chosen "title,key" entry for its level. The labels show only the part before
     * the comma.
     */
    private String privence, city, county;
    /**地址列表**/
    private List<String> list_address = new ArrayList<>(), list_address_city = new ArrayList<>(), list_address_county = new ArrayList<>();
    /**
     * 0:未选择；
     * 1：已选省；
     * 2：已选市；
     * 3：已选县；
     **/
    private int chooseAddress = 0;
    /*popwindow*/
    private MyPopupwindow popupwindow;
    /**
     * A new listener replaces this one each time a picker opens. The new one captures which level
     * is being chosen, so one class serves all three levels.
     */
    private MyPopupwindow.Listener listener;
    private JSONObject jsonObject_data;
    /**
     * Despite their names these are JSON objects. Provinces map a key to a title. Cities map a
     * province key to an object of city key to {title}. Counties map a city key to an object of
     * county key to {title}.
     */
    private JSONObject jsonArray, jsonArray_city, jsonArray_country;
    /**
     * 1:省；
     * 2：市；
     * 3：区；
     **/
    private int state = 0;
    /**
     * Cache named "json_allAddress" with the keys allProvence, allCity and allCountry. initCity
     * only reads it.
     */
    private SharedPreferences preferences_address;
    /**
     * Indexes into list_address, list_address_city and list_address_county. Each stays -1 until
     * its level is picked. setData reads all three, and the chooseAddress >= 3 check before submit
     * means each was set after the latest choice above it.
     */
    private int position_provence = -1, position_city = -1, postion_country = -1;
    /**
     * Becomes true only after a QR image has loaded. A failed request leaves it false, so the next
     * tap on the QR tab asks again.
     */
    private boolean erweima = false;
    /**
     * The first code request is sent at once as a text SMS. Every later tap opens showDeleteAlert,
     * which lets the user choose text or voice.
     */
    private Boolean isfirst = true;
    /**
     * Handed to MenuePopinow.pop as they stand when the share layout is tapped.
     */
    private MyTopMnuePopupwindow popupwindow2;
    private MyTopMnuePopupwindow.Listener listener2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__members);
        initView();
        // Only the province list is built here. City and county lists are rebuilt from the cached
        // JSON each time their rows are tapped.
        initCity();
    }

    private void initView() {
        fzt_addMembers_img_erweima = (ImageView) findViewById(R.id.fzt_addMembers_img_erweima);
        fzt_basicinformatin_tv_county = (TextView) findViewById(R.id.fzt_basicinformatin_tv_county);
        fzt_basicinformatin_tv_privence = (TextView) findViewById(R.id.fzt_basicinformatin_tv_privence);
        fzt_basicinformatin_tv_city = (TextView) findViewById(R.id.fzt_basicinformatin_tv_city);

        /*区域选择*/
        fzt_basicinformatin_relayout_county = (RelativeLayout) findViewById(R.id.fzt_basicinformatin_relayout_county);
        fzt_basicinformatin_relayout__city = (RelativeLayout) findViewById(R.id.fzt_basicinformatin_relayout_city);
        fzt_basicinformatin_relayout_province = (RelativeLayout) findViewById(R.id.fzt_basicinformatin_relayout_province);

        /**手机号**/
        fzt_addMembers_et_phone = (EditText) findViewById(R.id.fzt_addMembers_et_phone);
        fzt_addMembers_et_code = (EditText) findViewById(R.id.fzt_addMembers_et_Code);
        /**登录密码**/
        fzt_addMembers_loginPassword = (EditText) findViewById(R.id.fzt_addMembers_et_loginPassword);
        /**支付密码**/
        fzt_addMembers_payPassword = (EditText) findViewById(R.id.fzt_addMembers_payPasswprd);
        fzt_addMembers_etName = (EditText) findViewById(R.id.fzt_addMembers_et_userName);
        fzt_addMembers_et_idCard = (EditText) findViewById(R.id.fzt_addMembers_et_idCard);
        fzt_addMembers_et_nickName = (EditText) findViewById(R.id.fzt_addMembers_et_nickName);
        fzt_addMembers_et_emial = (EditText) findViewById(R.id.fzt_addMembers_et_email);
        fzt_addMembers_et_myAccount = (EditText) findViewById(R.id.fzt_addMembers_et_myAccount);
        fzt_addMembers_et_addressDetail = (EditText) findViewById(R.id.fzt_addMembers_et_addressDetail);
        fzt_addMembers_tv_getCode = (TextView) findViewById(R.id.fzt_addMembers_tv_getCode);
        fzt_addMembers_tv_shareErweima = (TextView) findViewById(R.id.fzt_addMembers_tv_shareErweima);
        fzt_addMembers_tv_add = (TextView) findViewById(R.id.fzt_addMembers_tv_add);

        /****分享按钮****/
        fzt_addMembers_layout_share = (LinearLayout) findViewById(R.id.fzt_addMembers_layout_share);
        fzt_addMembers_tv_delete = (TextView) findViewById(R.id.fzt_addMembers_tv_delete);
        fzt_addMembers_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_addMembers_relayout_notice);
        fzt_addMembers_relayout_title = (RelativeLayout) findViewById(R.id.fzt_addMembers_relayout_title);
        fzt_addMembers_tv_erweima = (TextView) findViewById(R.id.fzt_addMembers_tv_erweima);
        fzt_addMembers_tv_register = (TextView) findViewById(R.id.fzt_addMembers_tv_register);
        fzt_addMechants_layout_register = (LinearLayout) findViewById(R.id.fzt_addMechants_layout_register);
        fzt_addMechants_layout_erweima = (LinearLayout) findViewById(R.id.fzt_addMechants_layout_erweima);

        /*set listener*/
        fzt_addMembers_tv_erweima.setOnClickListener(this);
        fzt_addMembers_tv_register.setOnClickListener(this);
        fzt_addMembers_tv_delete.setOnClickListener(this);
        fzt_addMembers_tv_add.setOnClickListener(this);
        fzt_addMembers_tv_getCode.setOnClickListener(this);
        fzt_addMembers_layout_share.setOnClickListener(this);
        fzt_addMembers_tv_shareErweima.setOnClickListener(this);
        fzt_addMembers_relayout_title.setOnClickListener(this);
        fzt_basicinformatin_relayout_province.setOnClickListener(this);
        fzt_basicinformatin_relayout__city.setOnClickListener(this);
        fzt_basicinformatin_relayout_county.setOnClickListener(this);

        // Prefills the account field with the logged-in user's name and mobile joined by a space.
        // The field stays empty when no user data is held.
        if (MyApplication.getMyData() != null) {
            fzt_addMembers_et_myAccount.setText(MyApplication.getMyData().getName() + " " + MyApplication.getMyData().getMobile());
        }
    }

    /**
     * Installs the level-specific listener, builds a fresh popup anchored on the province row and
     * dims the window. select is the heading: a fixed prompt for provinces, the chosen province's
     * name for cities, and the chosen city's name for counties.
     */
    private void initListItem(List<String> list, String select, int states) {
        setPopupWindowListener(states);
        popupwindow = null;
        popupwindow = new MyPopupwindow(this, list, select, listener, fzt_basicinformatin_relayout_province, 1);
        backgroundAlpha(0.3f);
    }

    /***
     * 1:省
     * 2：市
     * 3：县
     **/
    private void setPopupWindowListener(final int states) {
        // states is final so the anonymous listener can capture it. It decides which list, index
        // and label a tap updates.
        listener = null;
        listener = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                // Undoes the 0.3 dimming applied in initListItem once the popup closes.
                backgroundAlpha(1.0f);
            }

            @Override
            public void onItemClickListener(int position) {
                if (states == 1) {
                    /*省*/
                    chooseAddress = 1;
                    position_provence = position;
                    privence = list_address.get(position);
                    fzt_basicinformatin_tv_privence.setText(privence.split(",")[0]);
                    fzt_basicinformatin_tv_city.setText("市/区");
                    fzt_basicinformatin_tv_county.setText("区县");
                } else if (states == 2) {
                    /*市*/
                    chooseAddress = 2;
                    position_city = position;
                    city = list_address_city.get(position);
                    fzt_basicinformatin_tv_city.setText(city.split(",")[0]);
                    fzt_basicinformatin_tv_county.setText("县/区");
                } else {
                    /*县*/
                    chooseAddress = 3;
                    postion_country = position;
                    county = list_address_county.get(position);
                    fzt_basicinformatin_tv_county.setText(county.split(",")[0]);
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
        // Alpha covers the whole activity window: 1.0 is fully opaque, and the 0.3 passed while a
        // popup is open dims everything behind it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    @Override
    public void onClick(View v) {
        new AnimationUtils();
        // Every tapped view plays the bg_alpha animation before its action runs.
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_addMembers_relayout_title:
                Add_MembersActivity.this.finish();
                break;
            case R.id.fzt_addMembers_layout_share:
                MenuePopinow.pop(this,fzt_addMembers_relayout_title,popupwindow2,listener2);
                break;
            // Hides the notice banner. Nothing in this class shows it again.
            case R.id.fzt_addMembers_tv_delete:
                fzt_addMembers_relayout_notice.setVisibility(View.GONE);
                break;
            /** 注册按钮**/
            case R.id.fzt_addMembers_tv_register:
                fzt_addMechants_layout_erweima.setVisibility(View.GONE);
                fzt_addMechants_layout_register.setVisibility(View.VISIBLE);
                fzt_addMembers_tv_register.setBackgroundColor(ContextCompat.getColor(this,R.color.themeColor));
                fzt_addMembers_tv_erweima.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
                fzt_addMembers_tv_erweima.setTextColor(ContextCompat.getColor(this,R.color.themeColor2));
                fzt_addMembers_tv_register.setTextColor(ContextCompat.getColor(this,R.color.white));
                break;
            /**二维码格式**/
            case R.id.fzt_addMembers_tv_erweima:
                // Fetches the QR only while none has loaded, with reset 0. The panel switch below
                // happens at once, before the reply arrives.
                if (!erweima) {
                    getMyErweima(this, 0);
                }
                fzt_addMechants_layout_erweima.setVisibility(View.VISIBLE);
                fzt_addMechants_layout_register.setVisibility(View.GONE);
                fzt_addMembers_tv_register.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
                fzt_addMembers_tv_erweima.setBackgroundColor(ContextCompat.getColor(this,R.color.themeColor));
                fzt_addMembers_tv_erweima.setTextColor(ContextCompat.getColor(this,R.color.white));
                fzt_addMembers_tv_register.setTextColor(ContextCompat.getColor(this,R.color.themeColor2));
                break;
            /*****验证码****/
            case R.id.fzt_addMembers_tv_getCode:
                // Only checks that the phone field is non-empty. The number's format is checked on
                // submit. The first request starts the countdown on the button and sends a text
                // code of type seller_register.
                if (!fzt_addMembers_et_phone.getText().toString().isEmpty()) {
                    if (isfirst) {
                        Timer.timeCount(fzt_addMembers_tv_getCode);
                        getSMS(Add_MembersActivity.this, 0, "seller_register");
                        isfirst = false;
                    } else {
                        showDeleteAlert(this);
                    }
                } else {
                    MyToast.makeText(Add_MembersActivity.this, "请输入注册手机号码。", Toast.LENGTH_SHORT, 2).show();
                }
                break;
            /***
             * 省
             * **/
            case R.id.fzt_basicinformatin_relayout_province:
                // Uses the province list built in initCity. If the address cache was absent, that
                // list is empty.
                state = 1;
                initListItem(list_address, "请选择所在地区", 1);
                break;
            /***
             * 市
             * **/
            case R.id.fzt_basicinformatin_relayout_city:
                // Needs a province to be chosen. The city lookup key is the second segment of the
                // province entry. For "Name,11" the cities are the keys under
                // jsonArray_city["11"], and each is stored as its title plus "," plus its key.
                if (chooseAddress != 0) {
                    list_address_city.clear();
                    state = 2;
                    try {
                        Iterator<?> iterator_city = jsonArray_city.getJSONObject(list_address.get(position_provence).split(",")[1]).keys();
                        // 遍历json_address对象
                        while (iterator_city.hasNext()) {
                            String key = (String) iterator_city.next();
                            list_address_city.add(jsonArray_city.getJSONObject(list_address.get(position_provence).split(",")[1]).getJSONObject(key).getString("title") + "," + key);
                        }
                        initListItem(list_address_city, privence.split(",")[0], 2);
                    } catch (Exception e) {
                        Toast.makeText(this, "当前省会只有一级。", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "请先选择省", Toast.LENGTH_LONG).show();
                }
                break;
            /***
             * 区(县)
             * **/
            case R.id.fzt_basicinformatin_relayout_county:
                // Needs a city to be chosen (progress 2 or 3). The county list comes from
                // jsonArray_country under the chosen city's key, in the same "title,key" form.
                if (chooseAddress >= 2) {
                    state = 3;
                    list_address_county.clear();
                    try {
                        Iterator<?> iterator_country = jsonArray_country.getJSONObject(list_address_city.get(position_city).split(",")[1]).keys();
                        // 遍历json_address对象
                        while (iterator_country.hasNext()) {
                            String key = (String) iterator_country.next();
                            list_address_county.add(jsonArray_country.getJSONObject(list_address_city.get(position_city).split(",")[1]).getJSONObject(key).getString("title") + "," + key);
                        }
                        initListItem(list_address_county, city.split(",")[0], 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "当前城市没有区县数据。", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "请先选择市", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fzt_addMembers_tv_add:
                // The button is disabled first so repeated taps can't send duplicate
                // registrations. Each rejecting branch below re-enables it, and so do the network
                // callbacks once a reply or error arrives.
                fzt_addMembers_tv_add.setClickable(false);
                // Checks run in a fixed order: phone format, code length, login password, pay
                // password, name, ID number, nickname, email, a three-level address, then the
                // detail address. The first failure shows its toast and stops.
                if (JudgeUtils.isMobileNO(fzt_addMembers_et_phone.getText().toString())) {
                    // Only length is checked. "12345" is rejected, while "123456" or any longer
                    // text passes.
                    if (!fzt_addMembers_et_code.getText().toString().isEmpty() && fzt_addMembers_et_code.getText().toString().length() >= 6) {
                        if (!fzt_addMembers_loginPassword.getText().toString().isEmpty()) {
                            if (!fzt_addMembers_payPassword.getText().toString().isEmpty()) {

                                if (!fzt_addMembers_etName.getText().toString().isEmpty()) {
                                    if (!fzt_addMembers_et_idCard.getText().toString().isEmpty()) {
                                        if (!fzt_addMembers_et_nickName.getText().toString().isEmpty()) {
                                            if (!fzt_addMembers_et_emial.getText().toString().isEmpty()) {
                                                // chooseAddress reaches 3 only when a county was
                                                // picked after the latest province and city choice.
                                                // This keeps setData's three index lookups in range.
                                                if (chooseAddress >= 3) {
                                                    if (!fzt_addMembers_et_addressDetail.getText().toString().isEmpty()) {
                                                        setData();
                                                        lokingMember(this);
                                                    } else {
                                                        MyToast.makeText(this, "请输入详细地址。", Toast.LENGTH_SHORT, 2).show();
                                                        fzt_addMembers_tv_add.setClickable(true);
                                                    }
                                                } else {
                                                    MyToast.makeText(this, "地址必须选择三级。", Toast.LENGTH_SHORT, 2).show();
                                                    fzt_addMembers_tv_add.setClickable(true);
                                                }
                                            } else {
                                                MyToast.makeText(this, "请输入邮箱。", Toast.LENGTH_SHORT, 2).show();
                                                fzt_addMembers_tv_add.setClickable(true);
                                            }
                                        } else {
                                            MyToast.makeText(this, "请输入昵称。", Toast.LENGTH_SHORT, 2).show();
                                            fzt_addMembers_tv_add.setClickable(true);
                                        }
                                    } else {
                                        MyToast.makeText(this, "请输入你的身份证号码。", Toast.LENGTH_SHORT, 2).show();
                                        fzt_addMembers_tv_add.setClickable(true);
                                    }
                                } else {
                                    MyToast.makeText(this, "请输入姓名。", Toast.LENGTH_SHORT, 2).show();
                                    fzt_addMembers_tv_add.setClickable(true);
                                }
                            } else {
                                MyToast.makeText(this, "请输入支付密码。", Toast.LENGTH_SHORT, 2).show();
                                fzt_addMembers_tv_add.setClickable(true);
                            }
                        } else {
                            MyToast.makeText(this, "请输入登录密码。", Toast.LENGTH_SHORT, 2).show();
                            fzt_addMembers_tv_add.setClickable(true);
                        }
                    } else {
                        MyToast.makeText(this, "请输入6位验证码。", Toast.LENGTH_SHORT, 2).show();
                        fzt_addMembers_tv_add.setClickable(true);
                    }
                } else {
                    MyToast.makeText(this, "手机格式有误，请重新编辑。", Toast.LENGTH_SHORT, 2).show();
                    fzt_addMembers_tv_add.setClickable(true);
                }
                break;
        }
    }

    /**
     * Posts the registration. A loading indicator tied to the delete view is shown first and
     * dismissed in both callbacks. A reply with status 0 shows the server message and closes the
     * screen. Any other status shows the message and leaves the form as it is.
     */
    private void lokingMember(final Context context) {
        IntetnetState intetnetState = new IntetnetState();
        intetnetState.showGetData(fzt_addMembers_tv_delete, Add_MembersActivity.this);
        /**get time and appSign**/
        long time = System.currentTimeMillis();
        String data = setData();
        String url = MyUrl.url + MyUrl.lockingRember;
        Map<String, Object> map = new HashMap<>();
        map.put("data", data);
        // The sign is computed by XUtil.md5 from the exact payload string and timestamp sent
        // alongside it.
        map.put("sign", XUtil.md5(data, time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 counts as success. The button is re-enabled on both outcomes, even
                    // though success also finishes the activity.
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        Add_MembersActivity.this.finish();
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                    fzt_addMembers_tv_add.setClickable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fzt_addMembers_tv_add.setClickable(true);
                    MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                intetnetState.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A transport failure dismisses the indicator, shows a network toast and
                // re-enables the button, so the user can retry.
                intetnetState.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
                fzt_addMembers_tv_add.setClickable(true);
            }
        });
    }
    /**
     * Loads the cached address JSON. All three are parsed only when allCity is present. Otherwise
     * every list stays empty, and the city row later fails into its toast.
     */
    private void initCity() {
        preferences_address = getSharedPreferences("json_allAddress", Context.MODE_PRIVATE);
        if (preferences_address.getString("allCity", null) != null) {
            try {
                jsonArray = new JSONObject(preferences_address.getString("allProvence", null));
                jsonArray_city = new JSONObject(preferences_address.getString("allCity", null));
                jsonArray_country = new JSONObject(preferences_address.getString("allCountry", null));
                if (jsonArray != null) {
                    Iterator<?> iterator = jsonArray.keys();
                    // 遍历json_address对象
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        try {
                            // Each province entry is stored as title, then a comma, then its key.
                            // For example, title "A" with key "11" becomes "A,11". Later code
                            // splits on the comma to get the display name and the lookup key back.
                            list_address.add(jsonArray.getString(key) + "," + key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server for this user's QR code. reset is sent inside the payload, and this class
     * always passes 0. A loading indicator covers the request.
     */
    private void getMyErweima(final Context context,int reset) {

        IntetnetState intetnetState = new IntetnetState();
        intetnetState.showGetData(fzt_addMembers_tv_delete, Add_MembersActivity.this);
        /**get time and appSign**/
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getErweimaPic;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject =new JSONObject();
        try{
            jsonObject.put("reset",reset);
            map.put("data", jsonObject.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // A full address containing "http" is used as is. Otherwise the relative
                        // path is appended to MyUrl.urlPic, so "/qr/a.png" becomes urlPic +
                        // "/qr/a.png".
                        if (result.getString("data").contains("http")) {
                            XUtil.display(fzt_addMembers_img_erweima, result.getString("data"), false);
                        } else {
                            XUtil.display(fzt_addMembers_img_erweima, MyUrl.urlPic + result.getString("data"), false);
                        }
                        // Set only after a successful reply, which stops later tab taps from
                        // fetching again.
                        erweima = true;
                    } else {
                        // A non-zero status shows the server's msg, and erweima stays false.
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                intetnetState.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                intetnetState.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Builds the registration payload from the form fields and the three chosen address entries,
     * keeps it in jsonObject_data and returns it as a string. The address keys rely on the
     * position fields being valid indexes, which the submit checks ensure.
     */
    private String setData() {
        jsonObject_data = new JSONObject();
        try {
            jsonObject_data.put("mobile", fzt_addMembers_et_phone.getText().toString());
            jsonObject_data.put("phone_code", fzt_addMembers_et_code.getText().toString());
            jsonObject_data.put("m_password", fzt_addMembers_loginPassword.getText().toString());
            jsonObject_data.put("p_password", fzt_addMembers_payPassword.getText().toString());
            jsonObject_data.put("name", fzt_addMembers_etName.getText().toString());
            jsonObject_data.put("id_code", fzt_addMembers_et_idCard.getText().toString());
            jsonObject_data.put("nickname", fzt_addMembers_et_nickName.getText().toString());
            jsonObject_data.put("email", fzt_addMembers_et_emial.getText().toString());
            // Address fields send the key after the comma, not the displayed title. For "Name,11"
            // the province sent is "11".
            jsonObject_data.put("province", list_address.get(position_provence).split(",")[1]);
            jsonObject_data.put("city", list_address_city.get(position_city).split(",")[1]);
            jsonObject_data.put("country", list_address_county.get(postion_country).split(",")[1]);
            jsonObject_data.put("address", fzt_addMembers_et_addressDetail.getText().toString());
            // The account type is always sent as "seller".
            jsonObject_data.put("type", "seller");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject_data.toString();
    }

    /**
     * Requests a verification code for the phone number in the form. is_voice is 1 for a voice
     * call and 0 for a text. code_type names the flow. The caller starts the countdown, and no
     * loading indicator is shown.
     */
    private void getSMS(final Context context, int is_voice, String code_type) {
        Long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.sendSMS;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_voice", is_voice);
            jsonObject.put("code_type", code_type);
            jsonObject.put("mobile", fzt_addMembers_et_phone.getText().toString());
            map.put("data", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        // Sends a fixed "1" under the key "uid/openid", not the logged-in uid used by the other
        // requests.
        map.put("uid/openid", 1 + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, "验证码已发送。", Toast.LENGTH_SHORT, 1).show();
                    } else {
                        // On a non-zero status the reply's "code" field, not "msg", becomes the
                        // toast text.
                        MyToast.makeText(context, result.getString("code"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /*****验证码设置***/
    private void showDeleteAlert(final Context context) {
        final Dialog dlg = new AlertDialog.Builder(context).create();
        // show() runs before the custom layout is set, so this layout replaces whatever the
        // AlertDialog installed when it was shown.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.validation_code);
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.layout_delete);
        validation_tvDelete = (TextView) window.findViewById(R.id.validation_tvDelete);
        validation_tvDuanxin = (TextView) window.findViewById(R.id.validation_tvDuanxin);
        // This view is the voice option: taps on it send is_voice 1.
        validation_tvYuanyin = (TextView) window.findViewById(R.id.validation_tvYuyin);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id.validation_tvDelete:
                        dlg.dismiss();
                        break;
                    case R.id.validation_tvYuyin:
                        Timer.timeCount(fzt_addMembers_tv_getCode);
                        // Both resend options restart the countdown, ask for a code of type
                        // self_register and close the dialog. isfirst stays false, so later taps
                        // open this dialog again.
                        getSMS(context, 1, "self_register");
                        dlg.dismiss();
                        break;
                    case R.id.validation_tvDuanxin:
                        Timer.timeCount(fzt_addMembers_tv_getCode);
                        getSMS(context, 0, "self_register");
                        dlg.dismiss();
                        break;
                }
            }
        };
        // One listener serves all three views and picks its action by view id.
        validation_tvDelete.setOnClickListener(listener);
        validation_tvYuanyin.setOnClickListener(listener);
        validation_tvDuanxin.setOnClickListener(listener);
    }

}

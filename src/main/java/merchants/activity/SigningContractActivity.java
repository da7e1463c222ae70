/*
 * Runs the merchant signing form. On creation it posts the user id to the sign-data endpoint,
 * shows any notice from the reply in a dialog, pre-fills the form, and sets the confirm button to
 * signed, under review or sign now. A confirm tap checks the required fields in a fixed order.
 * Once all pass and the agreement box is ticked, it merges the form into the server record and
 * passes it as JSON to SignActivity. A result code of 2 coming back shows the mask and marks the
 * form as under review. The agreement link fetches picture URLs from one of two endpoints, chosen
 * by the cached sign_type, and shows them in a pager.
 */
package merchants.activity;

import MyView.Agreement_Dialog;
import MyView.MyToast;

import Utils.ACache;
import Utils.CustomDatePicker;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import baidu.location.Pager_PicActivity;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户签约页面
 */
public class SigningContractActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Cache whose sign_type entry picks which agreement pictures to fetch; it is read only in the
     * agreement tap branch and cleared in onDestroy.
     */
    private ACache aCache;
    /**
     * Holds the server's rs record once getSingData's reply sets it, and is null before that.
     * setData writes the form values into this object, so keys the form does not edit, such as id,
     * go to SignActivity as well.
     */
    private JSONObject jsonObject;
    private CustomDatePicker customDatePicker;
    //商户名称
    private EditText et_merchantsName;
    //注册地址
    private EditText et_registerAddress;
    //经营地址
    private EditText et_manageAddress;
    //执照编号
    private EditText et_licenseNumber;
    //法人姓名
    private EditText et_legalName;
    //法人电话
    private EditText et_legalPhone;
    //经营范围
    private EditText et_businessScope;
    /**
     *  联系人姓名
     */
    private EditText et_contactName;
    /**
     *  联系人电话
     */
    private EditText et_contactPhone;
    /**
     * 签订时间
     */
    private TextView tv_signTime;
    /**
     * 签订年限
     */
    private EditText et_signYear;
    /**
     * 备注
     */
    private EditText et_remarks;
    //业务员
    private TextView tv_salesman;

    /**
     * Tap target for the agreement box; the confirm check reads ct_sing_check's checked state, and
     * the weixuan/yixuan background only mirrors it.
     */
    private RelativeLayout relayout_check;

    private CheckedTextView ct_sing_check;

    private RelativeLayout fzt_money_Detail_layout_title;

    /**
     * Replaced by a new dialog on every showGetData2 call.
     */
    private Agreement_Dialog dialog_notice;

    /**
     * Its label and clickability carry the signing state: 立即签约 stays clickable, while 审核中 and 已签约
     * are set not clickable.
     */
    TextView tv_confirm;

    /**
     * Built once on the first notice and reused by every later notice dialog.
     */
    private Agreement_Dialog.Onclick onclick_notice;

    /**
     * Display metrics, read lazily the first time a notice dialog is sized.
     */
    private DisplayMetrics dm;

    //签约协议查看
    private TextView tv_agreement;
    /**
     * Picture URLs for the agreement viewer, filled by readContract or readNotContract and reused
     * while it is non-empty.
     */
    private ArrayList<String> list_pic;
    //遮罩（用于约束点击事件）
    private View view_fouse;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views and starts the request that fills
        // them.
        setContentView(R.layout.activity_signing_contract);
        aCache = ACache.get(SigningContractActivity.this);
        initView();
    }

    /**
     * Looks up every view, wires the click listeners, then starts the sign-data request. The
     * request is asynchronous, so the fields are filled later on its callback, not before this
     * method returns.
     */
    private void initView()
    {
        et_merchantsName = (EditText) findViewById(R.id.et_merchantsName);
        et_registerAddress = (EditText) findViewById(R.id.et_registerAddress);
        et_manageAddress = (EditText) findViewById(R.id.et_manageAddress);
        et_licenseNumber = (EditText) findViewById(R.id.et_licenseNumber);
        et_legalName = (EditText) findViewById(R.id.et_legalName);
        et_legalPhone = (EditText) findViewById(R.id.et_legalPhone);
        et_businessScope = (EditText) findViewById(R.id.et_businessScope);
        et_contactName = (EditText) findViewById(R.id.et_contactName);
        et_contactPhone = (EditText) findViewById(R.id.et_contactPhone);
        tv_signTime = (TextView) findViewById(R.id.tv_signTime);
        et_signYear = (EditText) findViewById(R.id.et_signYear);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
        tv_salesman = (TextView) findViewById(R.id.tv_salesman);
        relayout_check = (RelativeLayout) findViewById(R.id.relayout_check);
        ct_sing_check = (CheckedTextView) findViewById(R.id.ct_sing_check);
        fzt_money_Detail_layout_title = (RelativeLayout) findViewById(R.id.fzt_money_Detail_layout_title);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        view_fouse = findViewById(R.id.view_fouse);

        tv_signTime.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        // The mask gets this listener too, but onClick has no case for its id, so taps that land
        // on it fall to default and do nothing.
        view_fouse.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        relayout_check.setOnClickListener(this);
        getSingData(SigningContractActivity.this);

        et_remarks.addTextChangedListener(new EditChangedListener());
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the tapped view's id; the confirm, date, agreement-box and agreement-link
        // cases each start from a listener set in initView.
        switch (v.getId())
        {
            //点击确定
            case R.id.tv_confirm:
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(SigningContractActivity.this, R.anim.bg_alpha));

                // Checks run in this order and stop at the first failure, showing one toast. For
                // example, a blank merchant name and a blank phone give only the merchant-name
                // toast. isEmpty counts whitespace-only input as filled, and remarks are never
                // checked.
                if (et_merchantsName.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入商户名称。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (et_registerAddress.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入注册地址。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (et_manageAddress.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入经营地址。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (et_licenseNumber.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入执照编号。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (et_legalName.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入法人姓名。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (et_legalPhone.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入法人电话。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (et_businessScope.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入经营范围。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (et_contactName.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入联系人姓名。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (et_contactPhone.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入联系人电话。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (tv_signTime.getText().toString().contains("请选择"))
                {
                    MyToast.makeText(SigningContractActivity.this, "请选择签约日期。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (et_signYear.getText().toString().isEmpty())
                {
                    MyToast.makeText(SigningContractActivity.this, "请输入签订年限。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else if (!ct_sing_check.isChecked())
                {
                    MyToast.makeText(SigningContractActivity.this, "同意签约协议才能进行签约。", Toast.LENGTH_SHORT, 2).show();//提示
                }
                else
                {
                    // setData merges the form into jsonObject and returns its JSON text. Request
                    // code 1 is used, and onActivityResult handles the answer without checking
                    // that code.
                    startActivityForResult(new Intent(SigningContractActivity.this, SignActivity.class).putExtra("json", setData(jsonObject)), 1);
                }
                break;

            //点击返回键
            case R.id.fzt_money_Detail_layout_title:
                finish();
                break;

            //选择签约时间
            case R.id.tv_signTime:
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(SigningContractActivity.this, R.anim.bg_alpha));

                //初始化日期
                TimeUtils.initDatePicker(SigningContractActivity.this, customDatePicker, tv_signTime);
                break;
            //同意协议
            case R.id.relayout_check:
                // Flips the checked state and swaps the matching picture, so the two always change
                // together.
                if (ct_sing_check.isChecked())
                {
                    ct_sing_check.setChecked(false);
                    ct_sing_check.setBackground(ContextCompat.getDrawable(SigningContractActivity.this, R.mipmap.weixuan));
                }
                else
                {
                    ct_sing_check.setChecked(true);
                    ct_sing_check.setBackground(ContextCompat.getDrawable(SigningContractActivity.this, R.mipmap.yixuan));
                }
                break;

                //查看协议
            case R.id.tv_agreement:
                // list_pic is created before the request so the callback can append to it; once
                // it holds pictures, later taps reuse them without another request.
                if (list_pic == null || list_pic.isEmpty())
                {
                    // The list is emptied before the request, so a failed or empty reply leaves it
                    // empty and the next tap asks the server again.
                    list_pic = new ArrayList<>();
                    if (aCache.getAsString("sign_type") != null)
                    {
                        // A sign_type of 0 or 1, or no cached value, loads the non-contract
                        // pictures; any other value loads the signed contract pictures.
                        if (aCache.getAsString("sign_type").equals("1") || aCache.getAsString("sign_type").equals("0"))
                        {
                            readNotContract(SigningContractActivity.this);
                        }
                        else
                        {
                            readContract(SigningContractActivity.this);
                        }
                    }
                    else
                    {
                        readNotContract(SigningContractActivity.this);
                    }
                }
                else
                {
                    // Reopens the pager on the URLs already fetched, starting at index 0.
                    startActivity(new Intent(SigningContractActivity.this, Pager_PicActivity.class).putStringArrayListExtra("list", list_pic).putExtra("index", 0).putExtra("internet", "1"));
                }
            // The agreement case has no break and falls into default, which only breaks.
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 2 is acted on. It shows the mask, disables confirm and labels it 审核中,
        // the same state getSingData sets for a saved record that has an id.
        if (resultCode == 2)
        {
            view_fouse.setVisibility(View.VISIBLE);
            tv_confirm.setClickable(false);
            tv_confirm.setText("审核中");
        }
    }

    /**
     * 合同参数赋值
     */
    private String setData(JSONObject jsonObject)
    {
        // The parameter shadows the field. When the field is still null, a fresh object is filled
        // and its text returned, and the field stays null.
        if (jsonObject == null)
        {
            jsonObject = new JSONObject();
        }

        try
        {
            jsonObject.put("title", et_merchantsName.getText().toString());
            jsonObject.put("addr", et_registerAddress.getText().toString());
            jsonObject.put("addr1", et_manageAddress.getText().toString());
            jsonObject.put("number", et_licenseNumber.getText().toString());
            jsonObject.put("people_name", et_legalName.getText().toString());
            jsonObject.put("people_phone", et_legalPhone.getText().toString());
            jsonObject.put("fanwei", et_businessScope.getText().toString());
            jsonObject.put("name", et_contactName.getText().toString());
            jsonObject.put("tel", et_contactPhone.getText().toString());
            jsonObject.put("date", tv_signTime.getText().toString());
            jsonObject.put("year", et_signYear.getText().toString());
            jsonObject.put("backup", et_remarks.getText().toString());
            // The confirm path only reaches this method with the agreement box checked, which is
            // why ty is always 1 here; getSingData reads the same key to tick the box.
            jsonObject.put("ty", "1");
            jsonObject.put("sign_name", "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Returns the merged record as JSON text for the Intent extra.
        return jsonObject.toString();
    }

    /**
     * 商户经营信息获取
     */
    private void getSingData(final Context context)
    {
        IntetnetState intetnetState = new IntetnetState();
        // Shows the loading state, which the callback dismisses on both success and error.
        intetnetState.showGetData(null, SigningContractActivity.this);
        // The timestamp is read once because the same value must go into both the md5 sign and the
        // time parameter.
        long time = System.currentTimeMillis();
        String signUrl = MyUrl.url + MyUrl.getSignData;
        JSONObject param = new JSONObject();
        Map<String, Object> map = new HashMap<>();
        try
        {
            param.put("uid", MyApplication.getInstance().uid);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // data is the JSON text {uid}, and sign is XUtil.md5 over that exact text and the
        // timestamp. Changing the data text without re-signing would send a mismatched pair.
        map.put("data", param.toString());
        map.put("sign", XUtil.md5(param.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        XUtil.Post(signUrl, map, new MyCallBack<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                super.onSuccess(result);
                try
                {
                    //status=0成功
                    if (result.getInt("status") == 0)
                    {
                        // The notice dialog is shown with data.gz's content and title before the
                        // form is filled.
                        if (result.getJSONObject("data").getJSONObject("gz") != null)
                        {
                            showGetData2(result.getJSONObject("data").getJSONObject("gz").getString("content"),
                                    result.getJSONObject("data").getJSONObject("gz").getString("title"));
                        }

                        // Stored in the field so setData later sends back every key of this
                        // record.
                        jsonObject = result.getJSONObject("data").getJSONObject("rs");
                        if (!result.getJSONObject("data").isNull("rs") && result.getJSONObject("data").getJSONObject("rs") != null)
                        {
                            //商户名称
                            if (!TextUtils.isEmpty(jsonObject.getString("title")))
                            {
                                et_merchantsName.setText(jsonObject.getString("title"));
                            }

                            //注册地址
                            if (!TextUtils.isEmpty(jsonObject.getString("addr")))
                            {
                                et_registerAddress.setText(jsonObject.getString("addr"));
                            }

                            //经营地址
                            if (!TextUtils.isEmpty(jsonObject.getString("addr1")))
                            {
                                et_manageAddress.setText(jsonObject.getString("addr1"));
                            }

                            //法人姓名
                            if (!TextUtils.isEmpty(jsonObject.getString("people_name")))
                            {
                                et_legalName.setText(jsonObject.getString("people_name"));
                            }

                            //法人电话
                            if (!TextUtils.isEmpty(jsonObject.getString("people_phone")))
                            {
                                et_legalPhone.setText(jsonObject.getString("people_phone"));
                            }

                            //经营范围
                            if (!TextUtils.isEmpty(jsonObject.getString("fanwei")))
                            {
                                et_businessScope.setText(jsonObject.getString("fanwei"));
                            }

                            //联系人姓名
                            if (!TextUtils.isEmpty(jsonObject.getString("name")))
                            {
                                et_contactName.setText(jsonObject.getString("name"));
                            }

                            //联系人电话
                            if (!TextUtils.isEmpty(jsonObject.getString("tel")))
                            {
                                et_contactPhone.setText(jsonObject.getString("tel"));
                            }

                            //备注
                            if (!TextUtils.isEmpty(jsonObject.getString("backup")))
                            {
                                et_remarks.setText(jsonObject.getString("backup"));
                            }

                            //是否同意
                            if (jsonObject.has("ty") && jsonObject.getString("ty").equals("1"))
                            {
                                ct_sing_check.setChecked(true);
                                ct_sing_check.setBackground(ContextCompat.getDrawable(context, R.mipmap.yixuan));
                            }
                            else
                            {
                                ct_sing_check.setChecked(false);
                                ct_sing_check.setBackground(ContextCompat.getDrawable(context, R.mipmap.weixuan));
                            }

                            if (!result.getJSONObject("data").isNull("sal"))
                            {
                                // Shown as 业务员：name（m_username）. For example, name A and
                                // m_username b01 give 业务员：A（b01）.
                                tv_salesman.setText("业务员：" + result.getJSONObject("data").getJSONObject("sal").getString("name") +
                                        "（" + result.getJSONObject("data").getJSONObject("sal").getString("m_username") + "）");
                            }
                            //签约状态
                            if (result.getJSONObject("data").getString("type").equals("1"))
                            {
                                view_fouse.setVisibility(View.VISIBLE);
                                tv_confirm.setText("已签约");
                                tv_confirm.setClickable(false);
                            }
                            else
                            {
                                // With no id the record was never submitted, so the mask is hidden
                                // and 立即签约 is shown. With an id it awaits review, and confirm is
                                // disabled with 审核中.
                                if (jsonObject.isNull("id"))
                                {
                                    view_fouse.setVisibility(View.GONE);
                                    tv_confirm.setText("立即签约");
                                }
                                else
                                {
                                    view_fouse.setVisibility(View.VISIBLE);
                                    tv_confirm.setClickable(false);
                                    tv_confirm.setText("审核中");
                                }
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Outside the try, so the loading state closes even after a parse failure.
                intetnetState.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                super.onError(ex, isOnCallback);
                // Network failures leave the form as it was and only show a toast.
                intetnetState.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();//提示
            }
        });
    }

    /**
     * Builds a fresh notice dialog each call, reusing one listener. The dialog's confirm button
     * ticks the agreement box the same way relayout_check does.
     */
    public void showGetData2(String content, String title)
    {
        if (onclick_notice == null)
        {
            onclick_notice = new Agreement_Dialog.Onclick()
            {
                @Override
                public void OnClickLisener(View v, String url)
                {
                    switch (v.getId())
                    {
                        // This id belongs to the dialog's own button, even though it matches the
                        // page's confirm id.
                        case R.id.tv_confirm:
                            ct_sing_check.setChecked(true);
                            ct_sing_check.setBackground(ContextCompat.getDrawable(SigningContractActivity.this, R.mipmap.yixuan));
                            break;
                    }
                }
            };
        }

        dialog_notice = new Agreement_Dialog(SigningContractActivity.this, R.style.loading_dialog, onclick_notice);
        dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_notice.show();
        dialog_notice.setContent(content, title, "我知道了", "");
        if (dm == null)
        {
            dm = getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams lp = dialog_notice.getWindow().getAttributes();
        dialog_notice.getWindow().setGravity(Gravity.CENTER);
        // Width is 80% of the screen in whole pixels, with the integer division done first: 1080
        // gives 108 * 8 = 864, and 1085 also gives 864.
        lp.width = dm.widthPixels / 10 * 8;
        // Height is the screen height less three title-bar heights, for example 1920 - 3 * 144 =
        // 1488.
        lp.height = dm.heightPixels - fzt_money_Detail_layout_title.getHeight() * 3;
        // Applied after show(), so the new size and centring take effect on the visible window.
        dialog_notice.getWindow().setAttributes(lp);
    }

    /**
     * 查看非合同
     */
    private void readNotContract(final Context context)
    {
        // Sends the same signed uid request as getSingData, but to getSignNot. list_pic must
        // already exist, because the tap handler creates it before calling this.
        IntetnetState intetnetState = new IntetnetState();
        intetnetState.showGetData(null, this);
        long time = System.currentTimeMillis();
        String signUrl = MyUrl.url + MyUrl.getSignNot;
        JSONObject param = new JSONObject();
        Map<String, Object> map = new HashMap<>();
        try
        {
            param.put("uid", MyApplication.getInstance().uid);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        map.put("data", param.toString());
        map.put("sign", XUtil.md5(param.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        XUtil.Post(signUrl, map, new MyCallBack<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                super.onSuccess(result);
                try
                {
                    if (result.getInt("status") == 0)
                    {
                        // Appends each string in the data array in order. An empty array leaves
                        // list_pic empty, and the pager still opens.
                        for (int i = 0; i < result.getJSONArray("data").length(); i++)
                        {
                            list_pic.add(result.getJSONArray("data").getString(i));
                        }

                        startActivity(new Intent(context, Pager_PicActivity.class).putStringArrayListExtra("list", list_pic).putExtra("index", 0).putExtra("internet", "1"));
                    }
                    else
                    {
                        // A non-zero status shows the server's msg text and opens nothing.
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();//提示
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();//提示
                }
                // Runs after success, a server error or a parse failure alike.
                intetnetState.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                super.onError(ex, isOnCallback);
                intetnetState.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();//提示
            }
        });
    }

    /**
     * 签约合同
     */
    private void readContract(final Context context)
    {
        // Works like readNotContract in every step except the endpoint, getSignContract.
        IntetnetState intetnetState = new IntetnetState();
        intetnetState.showGetData(null, this);
        long time = System.currentTimeMillis();
        String signUrl = MyUrl.url + MyUrl.getSignContract;
        JSONObject param = new JSONObject();
        Map<String, Object> map = new HashMap<>();
        try
        {
            param.put("uid", MyApplication.getInstance().uid);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        map.put("data", param.toString());
        map.put("sign", XUtil.md5(param.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        XUtil.Post(signUrl, map, new MyCallBack<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                super.onSuccess(result);
                try
                {
                    if (result.getInt("status") == 0)
                    {
                        // Appends the returned URLs to the list the tap handler created, and the
                        // pager then opens at the first one.
                        for (int i = 0; i < result.getJSONArray("data").length(); i++)
                        {
                            list_pic.add(result.getJSONArray("data").getString(i));
                        }

                        startActivity(new Intent(context, Pager_PicActivity.class).putStringArrayListExtra("list", list_pic).putExtra("index", 0).putExtra("internet", "1"));
                    }
                    else
                    {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();//提示
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();//提示
                }
                // Dismisses the loading state after success, a server error or a parse failure
                // alike.
                intetnetState.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                super.onError(ex, isOnCallback);
                intetnetState.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();//提示
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The reference is cleared after super.onDestroy; only the agreement tap branch reads it.
        aCache = null;
    }

    /**
     * Watches the remarks field: when its length grows to exactly 10 a line break is appended. It
     * also fires for text set from code, such as the remark filled from the server.
     */
    class EditChangedListener implements TextWatcher
    {

        /**
         * Text before the current edit, kept so afterTextChanged can tell growth to 10 characters
         * apart from other changes.
         */
        private CharSequence temp;

        /**
         * Length at which the newline is added.
         */
        private final int charMaxNum = 10;

        private int editStart;

        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            temp = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void afterTextChanged(Editable s)
        {
            // Typing the 10th character takes the length from 9 to 10 and adds a newline, giving
            // 11. The setText this triggers re-enters with temp at 10 and length 11, so it does
            // not repeat. Pasting from 5 to 15, or deleting from 11 to 10, adds nothing.
            if (s.length() == charMaxNum && temp.length() < charMaxNum)
            {
                et_remarks.setText(s + "\n");
                // setText resets the cursor, so it is moved back to the end, after the newline.
                et_remarks.setSelection(et_remarks.getText().length());
            }
        }
    }
}

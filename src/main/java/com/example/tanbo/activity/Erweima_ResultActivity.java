/*
 * Shows the profile of the user whose id arrives in the intent's "id" extra, and offers shortcuts
 * to transfer and register. onCreate binds the views and their click listeners first. getData then
 * posts a request and fills those views inside its success callback. The mobile field is the one
 * piece of state the two paths share: the callback sets it from the response, and the register tap
 * forwards it. Tapping the title bar closes the screen, and the delete label hides the notice bar.
 */
package com.example.tanbo.activity;

import MyView.MyToast;

import Utils.Address_Detail;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Erweima_ResultActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout fzt_saoma_relayout_title, fzt_saoma_relayout_notice;
    private TextView fzt_saoma_tv_delete, tv_userName, tv_level, tv_transfer, tv_register, tv_userPhone, tv_realName, tv_address, tv_title;
    private ImageView img_userPic;
    /**
     * Stays empty until a response carries a non-empty "tel". The register tap checks it to decide
     * whether to pass a "mobile" extra.
     */
    private String mobile = "";//获取手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erweima__result);
        // Views must be bound before getData runs, because the callback writes straight into them.
        initView();
        getData();
    }

    private void initView() {
        img_userPic = (ImageView) findViewById(R.id.img_userPic);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_transfer = (TextView) findViewById(R.id.tv_transfer);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_userPhone = (TextView) findViewById(R.id.tv_userPhone);
        tv_realName = (TextView) findViewById(R.id.tv_realName);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_title = (TextView) findViewById(R.id.tv_title);
        fzt_saoma_tv_delete = (TextView) findViewById(R.id.fzt_saoma_tv_delete);
        fzt_saoma_relayout_title = (RelativeLayout) findViewById(R.id.fzt_saoma_relayout_title);
        fzt_saoma_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_saoma_relayout_notice);
        tv_transfer.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        fzt_saoma_relayout_title.setOnClickListener(this);
        fzt_saoma_tv_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils = new AnimationUtils();
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.bg_alpha);
        v.startAnimation(alphaAnimation);
        switch (v.getId()) {
            case R.id.fzt_saoma_relayout_title:
                finish();
                break;
            case R.id.fzt_saoma_tv_delete:
                fzt_saoma_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.tv_transfer://点击转账
                // A uid of 0 is treated as not logged in, so the user is sent to LoginActivity
                // instead of the transfer screen.
                if (MyApplication.uid == 0) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, MoneyTransfer_DetailActivity.class));
                }

                break;
            case R.id.tv_register://点击注册
                // Before the profile loads, or when it has no phone, the register screen opens
                // with no extra. Otherwise the loaded number is passed along to prefill it.
                if (mobile.isEmpty()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                } else {
                    startActivity(new Intent(this, RegisterActivity.class).putExtra("mobile", mobile));
                }

                break;
        }
    }

    /**
     * 获取用户基本数据
     */
    private void getData() {
        Gson gson = new Gson();
        final IntetnetState state = new IntetnetState();
        // The loading indicator shown here is dismissed in both onSuccess and onError.
        state.showGetData(null, this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.UserBaseData;// 请求地址
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appid", MyUrl.appId);
        // A missing "id" extra sends "0" as the uid.
        map.put("uid", getIntent().getIntExtra("id", 0) + "");
        map.put("time", time + "");
        // The signature uses an empty data string plus the same time value sent in "time", so both
        // come from one reading of the clock.
        map.put("sign", XUtil.md5("", time) + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Only status 0 fills the views; any other status just closes the indicator.
                    if (result.getInt("status") == 0) {
                        XUtil.display(img_userPic, MyUrl.urlPic + result.getJSONObject("data").getString("head"), true);
                        // A missing key in "data" makes getString throw JSONException. The catch
                        // then skips every remaining field, but dismiss still runs after it.
                        if (result.getJSONObject("data").getString("name") == null || result.getJSONObject("data").getString("name").isEmpty()) {
                            // With no name, the header title is left unchanged and only the name
                            // row shows the placeholder.
                            tv_userName.setText("未设置");
                        } else {
                            tv_userName.setText(result.getJSONObject("data").getString("name"));
                            tv_title.setText(result.getJSONObject("data").getString("name") + "•二维码");
                        }
                        if (result.getJSONObject("data").getString("tel") == null || result.getJSONObject("data").getString("tel").isEmpty()) {
                            tv_userPhone.setText("未设置");
                        } else {
                            tv_userPhone.setText(result.getJSONObject("data").getString("tel"));
                            mobile = result.getJSONObject("data").getString("tel");
                        }
                        // The real-name row reads the same "name" field as the user-name row, and
                        // shows "未认证" when it is empty.
                        if (result.getJSONObject("data").getString("name") == null || result.getJSONObject("data").getString("name").isEmpty()) {
                            tv_realName.setText("未认证");
                        } else {
                            tv_realName.setText(result.getJSONObject("data").getString("name"));
                        }
                        Address_Detail address_detail = new Address_Detail(Erweima_ResultActivity.this);
                        String address_de = "";
                        if (result.getJSONObject("data").getString("address") != null) {
                            address_de = result.getJSONObject("data").getString("address");
                        }
                        // A province of 0 leaves the address row untouched. Otherwise the
                        // province, city and country codes go through Address_Detail.initCity, and
                        // the detailed "address" text is appended to its result.
                        if (result.getJSONObject("data").getInt("province") != 0) {
                            tv_address.setText(address_detail.initCity(result.getJSONObject("data").getInt("province"),
                                    result.getJSONObject("data").getInt("city"),
                                    result.getJSONObject("data").getInt("country")
                            ) + address_de);
                        }


                        // An empty level falls back to the "普通会员" label.
                        if (result.getJSONObject("data").getString("level") == null || result.getJSONObject("data").getString("level").isEmpty()) {
                            tv_level.setText("普通会员");
                        } else {
                            tv_level.setText(result.getJSONObject("data").getString("level"));
                        }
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
                // On network failure the indicator closes and a toast asks the user to check the
                // connection; the views keep their layout defaults.
                MyToast.makeText(Erweima_ResultActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();

            }
        });
    }
}

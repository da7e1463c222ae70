/*
 * Lets the user submit a new nickname: the current name arrives as the "nick_name" intent extra
 * and is shown only as a hint, the confirm button checks the typed text locally, and postModify
 * sends a signed form post. On status 0 the activity returns RESULT_OK with the new name under
 * "nickName" and closes; any other status shows the server's msg. The empty layout is both handed
 * to the request callback and used as a retry trigger.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 修改用户名
 */
public class ModifyUserNameActivity extends BaseActivity implements View.OnClickListener {

    private EmptyLayout fzt_modifyUserName_empty; //请求失败或请求成功但无数据的反馈
    private EditText fzt_modifyUserName_et_userName; // 用户输入的用户名
    private RelativeLayout fzt_modifyUserName_relayout_title; // 标题的布局   用于返回
    private TextView fzt_modifyUserName_tv_confirm; // 确认按钮
    private TextView fzt_modifyUserName_tv_delete; // 删除按钮
    private RelativeLayout fzt_modifyUserName_relayout_notice; // 注意事项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_name);
        initView();
    }

    private void initView() {
        fzt_modifyUserName_empty = (EmptyLayout) findViewById(R.id.fzt_modifyUserName_empty);
        fzt_modifyUserName_et_userName = (EditText) findViewById(R.id.fzt_modifyUserName_et_userName);
        fzt_modifyUserName_relayout_title = (RelativeLayout) findViewById(R.id.fzt_modifyUserName_relayout_title);
        fzt_modifyUserName_tv_confirm = (TextView) findViewById(R.id.fzt_modifyUserName_tv_confirm);
        fzt_modifyUserName_tv_delete = (TextView) findViewById(R.id.fzt_modifyUserName_tv_delete);
        fzt_modifyUserName_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_modifyUserName_relayout_notice);

        fzt_modifyUserName_tv_confirm.setOnClickListener(this);
        fzt_modifyUserName_tv_delete.setOnClickListener(this);
        fzt_modifyUserName_relayout_title.setOnClickListener(this);
        // The old name is only a hint, so the field starts empty and confirming without typing
        // fails the length check.
        fzt_modifyUserName_et_userName.setHint(getIntent().getStringExtra("nick_name"));
        // A tap here re-sends postModify directly, skipping both the length and space check and
        // the connectivity check, with whatever text the field holds.
        fzt_modifyUserName_empty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postModify();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The press animation runs on every clicked view before dispatch, including the title just
        // before the activity finishes.
        AnimationUtils animationUtils = new AnimationUtils();
        v.startAnimation(animationUtils.loadAnimation(this, R.anim.bg_alpha));//加载按下动画
        switch (v.getId()) {
            case R.id.fzt_modifyUserName_relayout_title:
                finish();
                break;
            case R.id.fzt_modifyUserName_tv_delete:
                // Delete only hides the notice panel; the typed name is left as it is.
                fzt_modifyUserName_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_modifyUserName_tv_confirm:
                // Empty text also fails the length test; for example "a" is rejected, "ab" passes,
                // and "a b" is rejected for its space.
                if (fzt_modifyUserName_et_userName.getText().toString().isEmpty() || fzt_modifyUserName_et_userName.getText().toString().length() < 2 ||
                        fzt_modifyUserName_et_userName.getText().toString().contains(" ")) {
                    MyToast.makeText(this, "请至少填写2个字符并且不能含有空格.", Toast.LENGTH_SHORT, 2)
                            .show();
                } else {
                    // Without connectivity no request is made; the empty layout gets error type 1,
                    // and tapping it later calls postModify.
                    if (EmptyLayout.isConnectivity(this)) {
                        postModify();
                    } else {
                        fzt_modifyUserName_empty.setErrorType(1);
                    }
                }
                break;
        }
    }

    private void postModify() {
        final IntetnetState is;
        is = new IntetnetState();
        // The indicator shown here is dismissed in both onSuccess and onError.
        is.showGetData(fzt_modifyUserName_tv_delete, this);
        // One timestamp feeds both the "time" field and the signature, so the two stay consistent.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.modifyName;
        Map<String, Object> map = new HashMap<>();
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        JSONObject object_data = new JSONObject();
        try {
            // The signature covers exactly this JSON string, for example {"nickname":"ab"},
            // together with the same time value.
            object_data.put("nickname", "" + fzt_modifyUserName_et_userName.getText().toString());
            String data = object_data.toString();
            map.put("data", data);
            map.put("sign", XUtil.md5(data, time) + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_modifyUserName_empty) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    int status = result.getInt("status");
                    // Only status 0 counts as success; the server's msg is shown in both branches.
                    if (status == 0) {
                        // The returned name is read from the field again when the response
                        // arrives, not captured when the request was sent.
                        setResult(RESULT_OK, new Intent()
                                .putExtra("nickName", fzt_modifyUserName_et_userName.getText().toString())
                        );
                        MyToast.makeText(ModifyUserNameActivity.this, result.getString("msg"), Toast.LENGTH_LONG, 1).show();
                        finish();
                    } else {
                        MyToast.makeText(ModifyUserNameActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismiss sits after the catch, so the indicator closes even when status or msg
                // cannot be read.
                is.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                is.dismiss();
                MyToast.makeText(ModifyUserNameActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

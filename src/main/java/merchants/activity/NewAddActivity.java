/*
 * Form for adding a staff member or editing one, chosen by the boolean "flag" intent extra, which
 * defaults to add. In edit mode the "json" extra fills the form, and that same object is later
 * updated and sent back. Confirm checks the five fields in order and disables itself until a
 * failure path re-enables it. addStaff posts the form as JSON with a signature, app id, user id
 * and timestamp, then returns the result to the caller. On edit, it also sends a Message to
 * Staff_ManagementActivity's static handler.
 */
package merchants.activity;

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
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout fzt_newAdd_relayout_title, fzt_addNew_relayout_notice;
    private LinearLayout fzt_newAdd_layout_share;
    private TextView fzt_newAdd_tv_delete, fzt_newAdd_tv_confirm;
    private EditText fzt_newAdd_et_name, fzt_newAdd_et_phone, fzt_newAdd_et_account, fzt_newAdd_et_password, fzt_newAdd_et_job;
    private MyTopMnuePopupwindow popupwindow;
    private MyTopMnuePopupwindow.Listener listener;
    private JSONObject json;
    /**
     * True for add, false for modify. It also decides the result code and extra key in addStaff.
     */
    private Boolean modityOradd=true;//判断是添加还是修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add);

        initView();
    }

    private void initView() {
        fzt_newAdd_relayout_title = (RelativeLayout) findViewById(R.id.fzt_newAdd_relayout_title);
        fzt_newAdd_layout_share = (LinearLayout) findViewById(R.id.fzt_newAdd_layout_share);
        fzt_newAdd_tv_delete = (TextView) findViewById(R.id.fzt_newAdd_tv_delete);
        fzt_newAdd_et_name = (EditText) findViewById(R.id.fzt_newAdd_et_name);
        fzt_newAdd_et_phone = (EditText) findViewById(R.id.fzt_newAdd_et_phone);
        fzt_newAdd_et_account = (EditText) findViewById(R.id.fzt_newAdd_et_account);
        fzt_newAdd_et_password = (EditText) findViewById(R.id.fzt_newAdd_et_password);
        fzt_newAdd_et_job = (EditText) findViewById(R.id.fzt_newAdd_et_job);
        fzt_newAdd_tv_confirm = (TextView) findViewById(R.id.fzt_newAdd_tv_confirm);
        fzt_addNew_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_newAdd_relayout_notice);

        fzt_newAdd_relayout_title.setOnClickListener(this);
        fzt_newAdd_tv_delete.setOnClickListener(this);
        fzt_newAdd_tv_confirm.setOnClickListener(this);
        fzt_addNew_relayout_notice.setOnClickListener(this);

        // A missing extra counts as add mode.
        modityOradd = getIntent().getBooleanExtra("flag", true);
        if (!modityOradd){
            try {
                // Kept in the json field so setData later overwrites only the form keys, leaving
                // any other keys the caller sent.
                json = new JSONObject(getIntent().getStringExtra("json"));
                // getString throws on a missing key, so the fields after the first missing one
                // stay empty. The password is never filled here, so an edit must have it typed
                // again to pass validation.
                fzt_newAdd_et_name.setText(json.getString("name"));
                fzt_newAdd_et_phone.setText(json.getString("mobile"));
                fzt_newAdd_et_account.setText(json.getString("account"));
                fzt_newAdd_et_job.setText(json.getString("job"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        AnimationUtils anim = new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(NewAddActivity.this,
                R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_newAdd_relayout_title:// 头部返回
                finish();
                break;
            case R.id.fzt_newAdd_relayout_notice:// 弹出菜单
                MenuePopinow.pop(NewAddActivity.this,
                        fzt_newAdd_relayout_title, popupwindow, listener);
                break;
            case R.id.fzt_newAdd_tv_delete:// 提醒收起
                fzt_addNew_relayout_notice.setVisibility(View.GONE);
                break;

            case R.id.fzt_newAdd_tv_confirm:// 确认

                // Disabled first so repeat taps cannot start a second request. Each validation
                // failure and each failure path in addStaff re-enables it.
                fzt_newAdd_tv_confirm.setClickable(false);
                // Checks run in the order name, phone, account, password, job, and only the first
                // empty field gets a message.
                if (fzt_newAdd_et_name.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入员工姓名。", Toast.LENGTH_SHORT, 2).show();
                    fzt_newAdd_tv_confirm.setClickable(true);
                } else if (fzt_newAdd_et_phone.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入员工手机号。", Toast.LENGTH_SHORT, 2).show();
                    fzt_newAdd_tv_confirm.setClickable(true);
                } else if (fzt_newAdd_et_account.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入员工账号。", Toast.LENGTH_SHORT, 2).show();
                    fzt_newAdd_tv_confirm.setClickable(true);
                } else if (fzt_newAdd_et_password.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入员工密码。", Toast.LENGTH_SHORT, 2).show();
                    fzt_newAdd_tv_confirm.setClickable(true);
                }else if (fzt_newAdd_et_job.getText().toString().isEmpty()){
                    MyToast.makeText(this, "请输入员工职位。", Toast.LENGTH_SHORT, 2).show();
                    fzt_newAdd_tv_confirm.setClickable(true);
                } else {
                    // The button stays disabled here; only an error or a non-zero status from the
                    // server enables it again.
                    addStaff(this);
                }
                break;
            default:
                break;
        }
    }

    private void addStaff(final Context context) {
        final IntetnetState state=new IntetnetState();
        state.showGetData(fzt_newAdd_tv_delete,this);
        // One clock reading feeds both the signature and the time field, so the two always agree.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.merchants_staff_ModifyAdd;
        Map<String, Object> map = new HashMap<>();
        // Add mode starts from an empty object, while modify mode updates the one parsed in
        // initView.
        if(modityOradd){
            json = new JSONObject();
            setData();
        }else {
            setData();
        }
        map.put("data", json.toString());
        map.put("sign", XUtil.md5(json.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                try {
                    int status = result.getInt("status");
                    // Status 0 means success. Every outcome of the shown callbacks dismisses the
                    // loading state.
                    if (status == 0) {
                        if (modityOradd) {
                            // The caller gets the submitted JSON under "json_add" with RESULT_OK.
                            setResult(RESULT_OK, new Intent().putExtra("json_add", json.toString()));
                            state.dismiss();
                            finish();
                        } else {
                            // Edits return result code 2 with "json_modify", which lets the caller
                            // tell an edit from an add.
                            setResult(2, new Intent().putExtra("json_modify", json.toString()));
                            state.dismiss();
                            Message message = new Message();
                            message.arg1 = 0;
                            // The row index from the caller becomes what; -1 when no "index" extra
                            // was sent. obj carries the updated JSON and arg1 is 0.
                            message.what = getIntent().getIntExtra("index", -1);
                            message.obj = json;
                            // The handler is a static field and may not be set, so the message is
                            // sent only when it exists.
                            if (Staff_ManagementActivity.handler != null) {
                                Staff_ManagementActivity.handler.sendMessage(message);
                            }
                            finish();
                        }

                        // Shows the server's message after finish; the toast uses the context
                        // passed in.
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                    } else {
                        // A non-zero status leaves the form open with its entries so the user can
                        // correct and resubmit.
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                        state.dismiss();
                        fzt_newAdd_tv_confirm.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    state.dismiss();
                    fzt_newAdd_tv_confirm.setClickable(true);
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                fzt_newAdd_tv_confirm.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Writes all five form fields, password included, into json. A JSONException from put is only
     * logged, so the request still goes out with whatever keys were set.
     */
    private void setData() {

        try {
            json.put("name", fzt_newAdd_et_name.getText().toString());
            json.put("password", fzt_newAdd_et_password.getText().toString());
            json.put("mobile", fzt_newAdd_et_phone.getText().toString());
            json.put("account", fzt_newAdd_et_account.getText().toString());
            json.put("job", fzt_newAdd_et_job.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

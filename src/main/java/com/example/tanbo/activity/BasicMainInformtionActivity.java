/*
 * Shows the user's basic-profile hub: the nickname and avatar come from the shared static fields
 * on MyApplication, and a completeness figure is fetched from the server. onCreate inflates the
 * layout and calls initView, which binds the views and registers this activity as their click
 * handler. initView then fills in the nickname and avatar and calls post(). post() shows a loading
 * indicator, sends a signed POST request and writes the returned value into the completeness
 * label. onClick sends each tap to closing the screen, a popup menu, hiding the notice bar or a
 * child screen, and onActivityResult and onRestart refresh the labels when those screens return.
 */
package com.example.tanbo.activity;

import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本资料
 */

public class BasicMainInformtionActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Bound once in initView; onClick tells them apart only by view id, not by these references.
     */
    private RelativeLayout fzt_basicMainInformation_relayout_title;
    private LinearLayout fzt_basicMainInformation_layout_share;
    private RelativeLayout fzt_basicMainInformation_relayout_notice;
    private RelativeLayout fzt_basicMainInformation_relayout_userPic;
    private RelativeLayout fzt_basicMainInformation_relayout_userName;
    private RelativeLayout fzt_basicMainInformation_relayout_basicInformation;
    private TextView fzt_basicMainInformation_tv_dedlete;
    private TextView fzt_basicMainInformation_tvComplete;
    private TextView fzt_basicMainInformation_tvName;
    private ImageView fzt_basicMainInformation_imgPic;
    private MyTopMnuePopupwindow popupwindow;
    private MyTopMnuePopupwindow.Listener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches this content view
        // and would return null otherwise.
        setContentView(R.layout.activity_basic_main_informtion);
        initView();
    }

    private void initView() {
        fzt_basicMainInformation_tvComplete = (TextView)findViewById(R.id.fzt_basicMainInformation_tvComplete);
        fzt_basicMainInformation_tvName = (TextView)findViewById(R.id.fzt_basicMainInformation_tvName);
        fzt_basicMainInformation_imgPic = (ImageView)findViewById(R.id.fzt_basicMainInformation_imgPic);
        fzt_basicMainInformation_layout_share = (LinearLayout) findViewById(R.id.fzt_basicMainInformation_layout_share);
        fzt_basicMainInformation_relayout_title = (RelativeLayout) findViewById(R.id.fzt_basicMainInformation_relayout_title);
        fzt_basicMainInformation_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_basicMainInformation_relayout_notice);
        fzt_basicMainInformation_relayout_userPic = (RelativeLayout) findViewById(R.id.fzt_basicMainInformation_relayout_userPic);
        fzt_basicMainInformation_relayout_userName = (RelativeLayout) findViewById(R.id.fzt_basicMainInformation_relayout_userName);
        fzt_basicMainInformation_relayout_basicInformation = (RelativeLayout) findViewById(R.id.fzt_basicMainInformation_relayout_basicInformation);

        // These six views share onClick, which switches on the id; the notice bar itself has no
        // listener and is only hidden through the delete text.
        fzt_basicMainInformation_tv_dedlete = (TextView) findViewById(R.id.fzt_basicMainInformation_tv_delete);
        fzt_basicMainInformation_tv_dedlete.setOnClickListener(this);
        fzt_basicMainInformation_relayout_userName.setOnClickListener(this);
        fzt_basicMainInformation_relayout_userPic.setOnClickListener(this);
        fzt_basicMainInformation_relayout_basicInformation.setOnClickListener(this);
        fzt_basicMainInformation_layout_share.setOnClickListener(this);
        fzt_basicMainInformation_relayout_title.setOnClickListener(this);

        // myData can be null when profile data has not been loaded, in which case the label keeps
        // its layout text; otherwise the nickname gets the "click to modify" suffix.
        if (MyApplication.myData!=null){
            fzt_basicMainInformation_tvName.setText(MyApplication.myData.getNickname() + "，点击修改");
        }

        // The avatar URL is the picture base URL followed by the stored head path.
        if (MyApplication.head != null) {
            XUtil.display(fzt_basicMainInformation_imgPic, MyUrl.urlPic + MyApplication.head, true);
        }

        // The completeness request is sent once per creation, and its result is applied
        // asynchronously in the callback.
        post();
    }

    @Override
    public void onClick(View v) {
        // Every tapped view plays the bg_alpha fade first, including the title bar that then
        // closes the screen.
        AnimationUtils au = new AnimationUtils();
        v.startAnimation(au.loadAnimation(BasicMainInformtionActivity.this,
                R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_basicMainInformation_relayout_title:
                finish();
                break;
            case R.id.fzt_basicMainInformation_layout_share:
                // The popup is anchored to the title bar, not to the tapped share view.
                MenuePopinow.pop(BasicMainInformtionActivity.this, fzt_basicMainInformation_relayout_title, popupwindow, listener);
                break;
            case R.id.fzt_basicMainInformation_tv_delete:
                fzt_basicMainInformation_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_basicMainInformation_relayout_userPic://用户头像
                startActivity(new Intent(BasicMainInformtionActivity.this,PostUserPicActivity.class));
                break;
            case R.id.fzt_basicMainInformation_relayout_userName://用户昵称
                // The current nickname goes out under the key "nick_name", or null if myData is
                // not loaded, with request code 1.
                startActivityForResult(new Intent(BasicMainInformtionActivity.this,ModifyUserNameActivity.class)
                        .putExtra("nick_name",MyApplication.myData != null ? MyApplication.myData.getNickname() : null),1);
                break;
            case R.id.fzt_basicMainInformation_relayout_basicInformation://基本资料
                startActivityForResult(new Intent(BasicMainInformtionActivity.this,BasicInformationActivity.class),3);
                break;

        }
    }

    /**
     * 基本资料完整度
     */
    private void post() {
        // The loading indicator is shown before sending and dismissed in both callbacks, so it
        // cannot stay up after a reply or a failure.
        IntetnetState state = new IntetnetState();
        state.showGetData(fzt_basicMainInformation_tv_dedlete, BasicMainInformtionActivity.this);
        // One timestamp feeds both the sign and the time field, so the two values match in each
        // request.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.information_complete;
        Map<String,Object> map = new HashMap<>();
        map.put("sign", "" + XUtil.md5("", time));
        map.put("appid", MyUrl.appId);
        MyApplication.getInstance();
        map.put("uid", "" + MyApplication.uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 counts as success, and the data string is appended to the label;
                    // for example, data "80%" becomes "资料完整度 80%". Any other status shows the
                    // server's msg in a toast.
                    if (result.getInt("status")==0){
                        String s = result.getString("data");
                        fzt_basicMainInformation_tvComplete.setText("资料完整度 "+s);
                    }else {
                        MyToast.makeText(BasicMainInformtionActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the label keeps its previous text.
                    e.printStackTrace();
                }
                // This runs after either branch and after a JSONException, because it sits outside
                // the try.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(BasicMainInformtionActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branches on resultCode, not requestCode: RESULT_OK reads the "nickName" extra and 3
        // reads "complete". Other codes, such as a cancel, leave both labels unchanged.
        if (resultCode == RESULT_OK){//用户昵称
            fzt_basicMainInformation_tvName.setText(data.getStringExtra("nickName"));
        }else if (resultCode==3){//基本资料
            fzt_basicMainInformation_tvComplete.setText(data.getStringExtra("complete"));
        }
    }

    @Override
    protected void onRestart() {
        // Re-reads the nickname and avatar whenever the screen comes back to the front, for
        // example after the avatar screen, which is started without a result; completeness is not
        // fetched again here.
        super.onRestart();
        if (MyApplication.myData!=null){
            fzt_basicMainInformation_tvName.setText(MyApplication.myData.getNickname() + "，点击修改");
        }

        if (MyApplication.head != null) {
            XUtil.display(fzt_basicMainInformation_imgPic, MyUrl.urlPic + MyApplication.head, true);
        }
    }
}

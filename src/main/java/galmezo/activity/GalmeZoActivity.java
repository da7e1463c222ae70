/*
 * Area-management home screen that shows the signed-in user's avatar and name from
 * application-wide state, displays the area's online member count and sends taps on a fixed set of
 * menu views to other screens. onCreate inflates the layout, then initView binds the views and
 * registers the activity as their click listener. The count comes from the
 * MyApplication.area_online cache, or from a signed POST in loadMemberCount when the cache is -1.
 * A successful load writes online, line and spe back into MyApplication, so later openings skip
 * the request. onClick plays an alpha animation on the tapped view and then dispatches on its id.
 */
package galmezo.activity;

import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import baidu.location.MapActivity;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.MyMemberActivity;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GalmeZoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index i of this array pairs with index i of fzt_areaTubeactivity_layoutView. Each id must
     * resolve to a LinearLayout in activity_area_tube, or the cast or setOnClickListener in
     * initView throws.
     */
    private int[] fzt_areaTubeactivity_layoutViewId = new int[]{
            R.id_2.fzt_galmeZo_layout_myData,
            R.id_2.fzt_galmeZo_layout_myMember,
            R.id_2.fzt_galmeZo_layout_lockMember,
            R.id_2.fzt_galmeZo_layout_myAddress,
            R.id_2.fzt_galmeZo_layout_bankData,
            R.id_2.fzt_galmeZo_layout_bingdingData,
            R.id_2.fzt_galmeZo_layout_loginPassword};
    private ImageView fzt_area_tube_imgPic;
    private TextView fzt_area_tube_tvName;
    private TextView fzt_galmeZo_tv_delete;
    private RelativeLayout fzt_galmeZo_relayout_title;
    private RelativeLayout fzt_galmeZo_relayout_notice;
    private LinearLayout[] fzt_areaTubeactivity_layoutView;
    private LinearLayout fzt_galmeZo_layout_share;
    private TextView fzt_galmeZo_tv_statistics;
    private MyTopMnuePopupwindow popupwindow;
    private MyTopMnuePopupwindow.Listener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_tube);
        initView();
        // -1 marks the count as not yet loaded. After one successful load, the cached value is
        // shown without another network call.
        if (MyApplication.area_online == -1) {
            loadMemberCount(this);
        } else {
            tv_memebers.setText("" + MyApplication.area_online);
        }
    }

    private TextView tv_memebers;
    private TextView tv_merchants;

    /**
     * Must run after setContentView, because findViewById only searches the inflated layout.
     */
    private void initView() {
        tv_merchants = (TextView) findViewById(R.id_2.tv_merchants);
        tv_memebers = (TextView) findViewById(R.id_2.tv_memebers);
        fzt_area_tube_imgPic = (ImageView) findViewById(R.id_2.fzt_area_tube_imgPic);
        fzt_area_tube_tvName = (TextView) findViewById(R.id_2.fzt_area_tube_tvName);
        fzt_galmeZo_tv_delete = (TextView) findViewById(R.id_2.fzt_galmeZo_tv_delete);
        fzt_galmeZo_relayout_title = (RelativeLayout) findViewById(R.id_2.fzt_galmeZo_relayout_title);
        fzt_galmeZo_relayout_notice = (RelativeLayout) findViewById(R.id_2.fzt_galmeZo_relayout_notice);
        fzt_galmeZo_layout_share = (LinearLayout) findViewById(R.id_2.fzt_galmeZo_layout_share);
        // The array is sized from the id array so the loop below fills every slot.
        fzt_areaTubeactivity_layoutView = new LinearLayout[fzt_areaTubeactivity_layoutViewId.length];
        for (int i = 0; i < fzt_areaTubeactivity_layoutViewId.length; i++) {
            fzt_areaTubeactivity_layoutView[i] = (LinearLayout) findViewById(fzt_areaTubeactivity_layoutViewId[i]);
            fzt_areaTubeactivity_layoutView[i].setOnClickListener(this);
        }
        fzt_galmeZo_tv_statistics = (TextView) findViewById(R.id_2.fzt_galmeZo_tv_statistics);
        fzt_galmeZo_tv_statistics.setOnClickListener(this);
        fzt_galmeZo_layout_share.setOnClickListener(this);
        fzt_galmeZo_tv_delete.setOnClickListener(this);
        fzt_galmeZo_relayout_title.setOnClickListener(this);

        // The avatar URL is urlPic followed by head. The name is set only when myData is also
        // non-null; otherwise it keeps the layout's default text.
        if (MyApplication.head != null) {
            XUtil.display(fzt_area_tube_imgPic, MyUrl.urlPic + MyApplication.head, true);
            if (MyApplication.myData != null)
                fzt_area_tube_tvName.setText(MyApplication.getMyData().getName());
        }
    }


    @Override
    public void onClick(View v) {
        new AnimationUtils();
        // Every tapped view animates before the switch runs, including the title, which then
        // finishes the activity.
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id_2.fzt_galmeZo_relayout_title:
                finish();
                break;
            case R.id_2.fzt_galmeZo_layout_share:
                MenuePopinow.pop(this, fzt_galmeZo_relayout_title, popupwindow, listener);
                break;
            case R.id_2.fzt_galmeZo_tv_delete:
                startActivity(new Intent(this, MapActivity.class));
                break;
            case R.id_2.fzt_galmeZo_layout_myData:
                startActivity(new Intent(this, BusinessManagementActivity.class));
                break;
            case R.id_2.fzt_galmeZo_layout_myMember:
                startActivity(new Intent(this, ReportActivity.class));
                break;
            case R.id_2.fzt_galmeZo_layout_lockMember:
                startActivity(new Intent(this, DoOderManageActivity.class));
                break;
            case R.id_2.fzt_galmeZo_layout_myAddress:
                startActivity(new Intent(this, MyMemberActivity.class));
                break;
            case R.id_2.fzt_galmeZo_layout_bankData:
                startActivity(new Intent(this, MySubsidiesActivity.class));
                break;
            case R.id_2.fzt_galmeZo_layout_bingdingData:
                startActivity(new Intent(this, CommodityManagementActivity.class));
                break;
            case R.id_2.fzt_galmeZo_layout_loginPassword:
                // This entry opens no screen and only shows a long toast saying the action can be
                // done on a computer only.
                MyToast.makeText(this, "此操作只能在电脑上操作", Toast.LENGTH_LONG, 1).show();
                break;
        }
    }


    /**
     * 加载区域商家数，会员数
     *
     * @param context
     */
    private void loadMemberCount(final Context context) {
        // The timestamp is taken once so the value hashed into sign equals the value sent in the
        // time field.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getMechantsCount;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is {"role_type":"service"}, sent as a string in the data field and
            // also hashed for sign. The catch exists only because JSONException is checked.
            jsonObject.put("role_type", "service");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        //APPID
        map.put("appid", MyUrl.appId);
        //TIME
        map.put("time", "" + time);
        map.put("uid", MyApplication.uid);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success. Any other status shows the server's msg in a short
                    // toast and leaves the counts unchanged.
                    int status = result.getInt("status");
                    if (status == 0) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        // The view is updated before the cache, so if "line" or "spe" is missing,
                        // area_online is already stored but the later fields are not. The
                        // JSONException is printed and the request is not retried.
                        tv_memebers.setText("" + jsonObject.getInt("online"));
                        //APP 本地保存 区域会员数，
                        MyApplication.area_online = jsonObject.getInt("online");
                        // The offline and spe counts are cached for other screens but are not
                        // displayed here.
                        MyApplication.area_offline = jsonObject.getInt("line");
                        MyApplication.area_spe = jsonObject.getInt("spe");
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed request leaves area_online at -1, so the next onCreate tries again.
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }

        });
    }
}

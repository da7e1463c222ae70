/*
 * Shows a paged list of JSON items from the server in a pull-to-refresh grid topped by a header
 * with the user's picture, name and online, offline and appointment counts, and opens a detail
 * screen with an item's JSON when it is tapped. onCreate builds the views, attaches the header and
 * adapter, registers the refresh listener and starts a refresh. Pulling down reloads page 1, and
 * pulling up asks for the next page, both through getMerchantsInfor. The fields first and page
 * hold the paging state: the network callback reads first to choose between replacing and
 * appending to list, which the adapter shows, and steps page back when a request fails.
 */
package merchants.activity;

import PelvaNia.PullToRefreshBase;
import PelvaNia.PullToRefreshGridView;

import MyView.HeaderGridView;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import adapter.Fzt_Commodity_Manage_Online_Adapter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地特产界面
 */
public class Local_SpecialtyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout fzt_local_special_layout_share;
    private TextView fzt_local_special_tv_delete, fzt_local_special_tv_recharge;
    private RelativeLayout fzt_local_special_relayout_title, fzt_local_special_relayout_notice;
    private PullToRefreshGridView fzt_localSpecialtye_pulltoRefresh;
    private View view_head;
    private Fzt_Commodity_Manage_Online_Adapter2 fzt_Commodity_Manage_online_Adapter;
    private View viwe;
    private TextView fzt_me_btn_recharge, fzt_me_tv_userName, tv_intengral, tv_yue, tv_award, tv_level;
    private ImageView fzt_homeFragment_me_imgPic;
    private LinearLayout layout_online_offfline, me_header;
    /**
     * While 1, the next successful response replaces the whole list instead of being appended; it
     * becomes 2 after that response lands and is reset to 1 by a pull-down.
     */
    private int first = 1;
    /**
     * Page number sent with each request; a pull-up raises it before the call, and a failed
     * response or network error lowers it again unless it is already 1.
     */
    private int page = 1;
    /**
     * Shared with the adapter, which reads it directly, so every change here is followed by
     * notifyDataSetChanged on the main callback path.
     */
    private List<JSONObject> list = new ArrayList<>();
    private MyTopMnuePopupwindow popupwindow;
    private MyTopMnuePopupwindow.Listener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local__specialty);
        initView();
    }

    private void initView() {
        fzt_local_special_layout_share = (LinearLayout) findViewById(R.id.fzt_local_special_layout_share);
        fzt_local_special_tv_delete = (TextView) findViewById(R.id.fzt_local_special_tv_delete);
        fzt_local_special_relayout_title = (RelativeLayout) findViewById(R.id.fzt_local_special_relayout_title);
        fzt_local_special_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_local_special_relayout_notice);
        fzt_localSpecialtye_pulltoRefresh = (PullToRefreshGridView) findViewById(R.id.fzt_localSpecialtye_pulltoRefresh);
        // The header is inflated with no parent, so it only becomes part of the screen when
        // scollViewss adds it to the grid.
        view_head = LayoutInflater.from(this).inflate(R.layout.fzt_commodity_manage_header, null);
        viwe = view_head.findViewById(R.id.view);
        fzt_local_special_tv_recharge = (TextView) view_head.findViewById(R.id.fzt_me_tv_recharge);
        layout_online_offfline = (LinearLayout) view_head.findViewById(R.id.layout_online_offfline);
        me_header = (LinearLayout) view_head.findViewById(R.id.me_header);
        tv_award = (TextView) me_header.findViewById(R.id.tv_award);
        tv_intengral = (TextView) me_header.findViewById(R.id.tv_intengral);
        tv_yue = (TextView) me_header.findViewById(R.id.tv_yue);
        tv_level = (TextView) me_header.findViewById(R.id.tv_level);
        // Looks up the same id as fzt_local_special_tv_recharge, but only that other reference is
        // given the click listener.
        fzt_me_btn_recharge = (TextView) me_header.findViewById(R.id.fzt_me_tv_recharge);
        fzt_me_tv_userName = (TextView) me_header.findViewById(R.id.fzt_me_tv_userName);
        fzt_homeFragment_me_imgPic = (ImageView) me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);
        tv_level = (TextView) view_head.findViewById(R.id.tv_level);
        // The online and offline switch and the divider view in the header layout are hidden on
        // this screen.
        layout_online_offfline.setVisibility(View.GONE);
        viwe.setVisibility(View.GONE);
        fzt_local_special_tv_delete.setOnClickListener(this);
        fzt_local_special_tv_recharge.setOnClickListener(this);
        fzt_local_special_relayout_title.setOnClickListener(this);
        fzt_local_special_layout_share.setOnClickListener(this);
        // The header counts and picture are filled only when merchants_online is not -1; otherwise
        // the header keeps its layout defaults.
        if (MyApplication.merchants_online != -1) {
            XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic + MyApplication.head, true);
            if (MyApplication.getMyData() != null) {
                fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
            }
            // Each count is built as its label plus the stored value, with the label and a colour
            // resource also passed separately to matcherSearchText.
            tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "线上：" + MyApplication.merchants_online, "线上："));
            tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "线下：" + MyApplication.merchants_offline, "线下："));
            tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "预约：" + MyApplication.merchants_appointment, "预约："));
        }
        scollViewss();
    }

    private void scollViewss() {
        // The header goes into the inner grid before the adapter is set, and it shifts item
        // positions as handled in onItemClick.
        fzt_localSpecialtye_pulltoRefresh.getGridView().addHeaderView(view_head);
        fzt_Commodity_Manage_online_Adapter = new Fzt_Commodity_Manage_Online_Adapter2(this, list);
        fzt_localSpecialtye_pulltoRefresh.setAdapter(fzt_Commodity_Manage_online_Adapter);
        // getMerchantsInfor is reached only from the refresh listener, so the listener is
        // registered before autoRefresh starts the first load.
        update();
        fzt_localSpecialtye_pulltoRefresh.autoRefresh();
        fzt_localSpecialtye_pulltoRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are not mapped to list entries; from 2 on, position p opens
                // list entry p - 2, so tapping position 2 opens list.get(0).
                if (position >= 2) {
                    AnimationUtils animationUtils = new AnimationUtils();
                    view.startAnimation(AnimationUtils.loadAnimation(Local_SpecialtyActivity.this, R.anim.bg_alpha));
                    startActivity(new Intent(Local_SpecialtyActivity.this, GoodsKind_DetailActivity.class).putExtra("json", list.get(position - 2).toString()));
                }
            }
        });
    }

    private void update() {
        fzt_localSpecialtye_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Builds an abbreviated date-and-time stamp of the current moment to show as the
                // last-updated text of the pull-down header.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting both makes the response replace the list starting again from the first
                // page.
                first = 1;
                page = 1;
                getMerchantsInfor(Local_SpecialtyActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Advances before the request so the call asks for the following page; the
                // callbacks undo this if the request fails.
                page = page + 1;
                getMerchantsInfor(Local_SpecialtyActivity.this);
            }
        });
    }

    /**
     * Used after a later page has been appended: it redraws the grid with the grown list and ends
     * the pull-up indicator.
     */
    private void Jiazai(BaseAdapter adapter) {
        adapter.notifyDataSetChanged();
        fzt_localSpecialtye_pulltoRefresh.onRefreshComplete();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Every clickable view gets the same fade animation before its action runs.
        AnimationUtils animationUtils = new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_local_special_relayout_title:
                finish();
                break;
            case R.id.fzt_local_special_layout_share:
                // Hands the activity, the title bar, the popup field and its listener field to
                // MenuePopinow.pop.
                MenuePopinow.pop(this,fzt_local_special_relayout_title,popupwindow,listener);
                break;
            case R.id.fzt_local_special_tv_delete:
                // Hides the notice bar for the rest of this screen's life; nothing in this class
                // shows it again.
                fzt_local_special_relayout_notice.setVisibility(View.GONE);
                break;
            // Matches the header's recharge text view, which only shows a short toast saying the
            // jump is not supported yet.
            case R.id.fzt_me_tv_recharge:
                MyToast.makeText(Local_SpecialtyActivity.this, "暂不支持跳转。", Toast.LENGTH_SHORT, 1).show();
                break;
        }
    }

    /**
     * 获取商家商品信息
     */
    private void getMerchantsInfor(final Context context) {
        final IntetnetState state = new IntetnetState();
        // The loading state started here is dismissed at the end of both onSuccess and onError, so
        // each request shows it only until its answer arrives.
        state.showGetData(fzt_local_special_tv_delete, this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.GoodsManage;
        Map<String, Object> map = new HashMap<>();
        // The sign is derived from the same time value that is sent as time, so both must come
        // from this one timestamp.
        map.put("sign", XUtil.md5("", time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        map.put("page", page + "");
        // Sent as an Integer while the other parameters are sent as strings.
        map.put("type", 3);
        map.put("uid", MyApplication.uid);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        Gson gson = new Gson();
                        new TypeToken<List<JSONObject>>() {
                        }.getType();
                        // Replaces the list on the first response after a pull-down, and also
                        // removes the over-scroll effect on the grid once the list is loaded.
                        if (first == 1) {
                            list.clear();
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            fzt_Commodity_Manage_online_Adapter.notifyDataSetChanged();
                            fzt_localSpecialtye_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_localSpecialtye_pulltoRefresh.onRefreshComplete();
                            first = 2;
                        } else {
                            // Inserting at count + i is the same as appending in order: with 10
                            // entries and a page of 10, the new items land at indices 10 through
                            // 19.
                            int count = list.size();
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(count + i, result.getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(fzt_Commodity_Manage_online_Adapter);
                        }
                    } else {
                        // The refresh indicator is ended for every message, and a failed later
                        // page is asked for again by the next pull-up.
                        fzt_localSpecialtye_pulltoRefresh.onRefreshComplete();
                        if (page > 1) {
                            page = page - 1;
                        }
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    // A response that fails to parse only ends the refresh indicator, leaving page
                    // and list as they are.
                    e.printStackTrace();
                    fzt_localSpecialtye_pulltoRefresh.onRefreshComplete();
                }
                // Runs after every path through onSuccess, including a parse failure, so the
                // loading state never stays open after an answer.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                // As for a status error, a network failure on a later page steps back one: if page
                // 3 fails, page becomes 2, and the next pull-up asks for page 3 again; on page 1
                // it stays 1.
                if (page > 1) {
                    page = page - 1;
                }
                fzt_localSpecialtye_pulltoRefresh.onRefreshComplete();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

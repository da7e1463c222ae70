/*
 * Shows a merchant's goods in a two-column pull-to-refresh grid whose header holds the merchant's
 * profile, counts and three type tabs. initView fills the header from values kept in
 * MyApplication, then scollViewss attaches header and adapter, installs the refresh listener
 * through update() and starts a refresh. Pull-down and pull-up both call getMerchantsInfor with
 * the current type and page; its callback replaces or appends to list2, guided by first2, and
 * drops responses whose type no longer matches. click switches the type, clears the grid and
 * restarts loading, while tapping a goods cell opens its detail screen with the item's JSON.
 */
package galmezo.activity;

import PelvaNia.PullToRefreshBase;
import PelvaNia.PullToRefreshGridView;

import MyView.EmptyLayout;
import MyView.HeaderGridView;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

//商品管理界面
@SuppressWarnings("ALL")
public class CommodityManagementActivity extends BaseActivity implements View.OnClickListener{

    private PullToRefreshGridView fzt_commodityManage_pulltoRefresh;
    private Fzt_Commodity_Manage_Online_Adapter2 fzt_Commodity_Manage_online_Adapter;

    private RelativeLayout fzt_commodityManage_relayout_title,fzt_commodityManage_relayout_notice;
    private TextView fzt_commodityManage_tv_delete,tv_award,tv_intengral,tv_yue,tv_level;
    private LinearLayout fzt_commodityManage_layout_share;
    private LinearLayout me_header;
    private GridView gridView;
    private MyTopMnuePopupwindow popupwindow;
    private MyTopMnuePopupwindow.Listener listener;
    private TextView fzt_me_btn_recharge,fzt_merchants_tv_delete,fzt_me_tv_userName;
    private ImageView fzt_homeFragment_me_imgPic;//头像


    /**
     * first2 is 1 while the next good response must replace list2 and 2 after that, so later pages
     * are appended; pull-down resets it to 1.
     */
    private int first2 = 1;
    /**
     * page2 is the page last requested: pull-down sets it to 1 and pull-up adds 1 before the
     * request.
     */
    private int page2 = 1;
    /**
     * Raw JSON objects from the server, shared with the adapter and passed to the detail screen as
     * a string.
     */
    private List<JSONObject> list2 = new ArrayList<>();


    private EmptyLayout emptyLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity__management);
        initView();
    }
    private View view_head;
    private void initView() {
        emptyLayout=(EmptyLayout)findViewById(R.id.fzt_commodityManage_empty);
        fzt_commodityManage_relayout_title = (RelativeLayout) findViewById(R.id.fzt_commodityManage_relayout_title);
        fzt_commodityManage_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_commodityManage_relayout_notice);
        fzt_commodityManage_tv_delete = (TextView) findViewById(R.id.fzt_commodityManage_tv_delete);
        fzt_commodityManage_layout_share = (LinearLayout) findViewById(R.id.fzt_commodityManage_layout_share);

        // The header is inflated without a parent, so its children are looked up through view_head
        // and me_header rather than the activity's findViewById.
        view_head = LayoutInflater.from(this).inflate(R.layout.fzt_commodity_manage_header, null);
        me_header = (LinearLayout) view_head.findViewById(R.id.me_header);
        tv_award = (TextView) this.me_header.findViewById(R.id.tv_award);
        tv_intengral = (TextView) this.me_header.findViewById(R.id.tv_intengral);
        tv_yue = (TextView) this.me_header.findViewById(R.id.tv_yue);
        tv_level = (TextView) this.me_header.findViewById(R.id.tv_level);

        fzt_me_btn_recharge = (TextView)me_header.findViewById(R.id.fzt_me_tv_recharge);
        fzt_me_tv_userName = (TextView) me_header.findViewById(R.id.fzt_me_tv_userName);

        fzt_homeFragment_me_imgPic = (ImageView) me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);

        fzt_commodityManage_pulltoRefresh = (PullToRefreshGridView) findViewById(R.id.fzt_commodityManage_pulltoRefresh);
        fzt_commodityManage_relayout_title.setOnClickListener(this);
        fzt_commodityManage_layout_share.setOnClickListener(this);
        fzt_commodityManage_tv_delete.setOnClickListener(this);

        // tvViews is filled in tvId order, so indexes 0, 1 and 2 line up with the types array and
        // with the click(0..2) calls in onClick.
        tvViews=new TextView[tvId.length];
        for (int i=0;i<tvViews.length;i++){
            tvViews[i]= (TextView) view_head.findViewById(tvId[i]);
            tvViews[i].setOnClickListener(this);
        }
        // Counts are written into the tab labels only when area_online is not -1; with area_online
        // at 5 the first tab reads 线上（5）.
        if (MyApplication.area_online!=-1){
            tvViews[0].setText("线上（"+MyApplication.area_online+"）");
            tvViews[1].setText("线下（"+MyApplication.area_offline+"）");
            tvViews[2].setText("特产（"+MyApplication.area_spe+"）");
        }

        // The merchant header is filled only when merchants_online is not -1, and the name only
        // when getMyData returns an object.
        if(MyApplication.merchants_online != -1){
            XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic+MyApplication.head,true);
            if (MyApplication.getMyData()!=null){
                fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
            }
            // Each summary line is built from a prefix plus its count, with the same prefix and
            // the font_hei_9 colour passed to TimeUtils.matcherSearchText.
            tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9),"线上："+MyApplication.merchants_online,"线上："));
            tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9),"线下："+MyApplication.merchants_offline,"线下："));
            tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9),"预约："+MyApplication.merchants_appointment,"预约："));
        }
        scollViewss();
    }

    //获取商家线上 线下的信息和列表数据
    private void scollViewss() {
        // The header takes the grid's first row of two cells, which is why the item click below
        // subtracts 2 from the position.
        fzt_commodityManage_pulltoRefresh.getGridView().addHeaderView(view_head);
        fzt_commodityManage_pulltoRefresh.getGridView().setNumColumns(2);
        fzt_Commodity_Manage_online_Adapter = new Fzt_Commodity_Manage_Online_Adapter2(this, list2);
        fzt_commodityManage_pulltoRefresh.setAdapter(fzt_Commodity_Manage_online_Adapter);

        // Both branches install the refresh listener; without a connection the empty layout is
        // also set to error type 1 and a no-network toast is shown.
        if (emptyLayout.isConnectivity(CommodityManagementActivity.this)){
            update();
        }else {
            update();
            emptyLayout.setErrorType(1);
            MyToast.makeText(CommodityManagementActivity.this,"没有可用网络，请检查网络设置。",Toast.LENGTH_SHORT,2).show();
        }
        // autoRefresh comes after update(), so the listener is already registered when the first
        // load starts.
        fzt_commodityManage_pulltoRefresh.autoRefresh();
        // Tapping the empty layout starts a refresh again and re-registers the listener.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fzt_commodityManage_pulltoRefresh.autoRefresh();
                update();
            }
        });
        fzt_commodityManage_pulltoRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are the header row, so position 2 maps to list2 index 0 and
                // position 5 to index 3.
                if (position>=2){
                    new AnimationUtils();
                    Animation alaphaAnimation=AnimationUtils.loadAnimation(CommodityManagementActivity.this,R.anim.bg_alpha);
                    view.startAnimation(alaphaAnimation);
                    // The detail screen gets the goods item as a JSON string in the "json" extra.
                    startActivity(new Intent(CommodityManagementActivity.this, GoodsKind_DetailActivity.class).putExtra("json",list2.get(position-2).toString()));
                }

            }
        });

    }

    /**
     * Each call replaces the listener; the listener reads the type field when a refresh fires, so
     * a tab change takes effect on the next load.
     */
    private void update() {
        fzt_commodityManage_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                first2 = 1;
                page2 = 1;
                getMerchantsInfor(CommodityManagementActivity.this, type,page2);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                page2=page2+1;
                getMerchantsInfor(CommodityManagementActivity.this,type,page2);
            }
        });
    }

    /**
     * Used for appended pages only: it redraws the grid and closes the refresh indicator.
     */
    private void Jiazai(BaseAdapter adapter) {
        adapter.notifyDataSetChanged();
        fzt_commodityManage_pulltoRefresh.onRefreshComplete();

    }

    @Override
    public void onClick(View v) {
        // Every click plays the bg_alpha animation on the tapped view before the switch dispatches
        // it.
        new AnimationUtils();
        Animation alaphaAnimation= AnimationUtils.loadAnimation(CommodityManagementActivity.this,R.anim.bg_alpha);
        v.startAnimation(alaphaAnimation);
        switch (v.getId()) {
            case R.id.fzt_commodityManage_relayout_title://返回
                CommodityManagementActivity.this.finish();
                break;
            case R.id.fzt_commodityManage_layout_share://弹出菜单
                MenuePopinow.pop(CommodityManagementActivity.this, fzt_commodityManage_relayout_title, popupwindow, listener);
                break;
            case R.id.fzt_commodityManage_tv_delete://删除通知的操作
                // Only hides the notice bar; no request is made.
                fzt_commodityManage_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_commodityManager_online_tv_goods:
                click(0);
                break;
            case R.id.fzt_commodityManager_offline_tv_goods:
                click(1);
                break;
            case R.id.fzt_commodityManager_tc_tv_goods:
                click(2);
                break;
        }
    }
    /**
     * type and page come from the caller, but first2 is read from the field when the response
     * arrives.
     */
    private void getMerchantsInfor(final Context context, String type,int page){
        final long time= System.currentTimeMillis();
        // requestType keeps the type this request was made for, so the callback can compare it
        // with the type field, which click may have changed meanwhile.
        final String requestType=type;
        String url= MyUrl.url+ MyUrl.GoodsManage;
        Map<String,Object> map=new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("type",type);
            jsonObject.put("role_type","service");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",jsonObject.toString());
        map.put("sign",XUtil.md5(jsonObject.toString(),time)+"");
        map.put("appid", MyUrl.appId);
        map.put("time",time+"");
        map.put("uid", MyApplication.uid);
        // page is sent outside the data object, so it is not covered by the md5 sign, which is
        // built only from the data string and time.
        map.put("page",page);
        XUtil.Post(url, map, new MyCallBack<JSONObject>(emptyLayout) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                if (!requestType.equals(CommodityManagementActivity.this.type)) {
                    // A tab switched while page 1 was loading could not start its own refresh,
                    // so its load starts here; an older type's later page is just dropped.
                    if (page==1) getMerchantsInfor(context, CommodityManagementActivity.this.type, 1);
                    // Returning here leaves list2 and first2 untouched, so a stale response never
                    // reaches the grid.
                    return;
                }
                try {
                    if (result.getInt("status")==0){
                        emptyLayout.setErrorType(4);
                        new Gson();
                        new TypeToken<List<JSONObject>>(){}.getType();
                        // A first page replaces list2, closes the refresh and sets first2 to 2 so
                        // the next page appends.
                        if (first2==1){
                            list2.clear();
                            for (int i=0;i<result.getJSONArray("data").length();i++){
                                list2.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            fzt_Commodity_Manage_online_Adapter.notifyDataSetChanged();
                            fzt_commodityManage_pulltoRefresh.setVerticalScrollBarEnabled(true);
                            fzt_commodityManage_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_commodityManage_pulltoRefresh.onRefreshComplete();
                            first2=2;
                        }else {
                            // Inserting at max+i is the same as appending in order: with 10 items
                            // and 4 new ones they land at indexes 10 to 13.
                            int max=list2.size();
                            for (int i=0;i<result.getJSONArray("data").length();i++){
                                list2.add(max+i,result.getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(fzt_Commodity_Manage_online_Adapter);

                        }
                    }else {

                        (fzt_commodityManage_pulltoRefresh).onRefreshComplete();
                        // A non-zero status closes the refresh and shows the server's msg text
                        // without changing list2.
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                        if (list2.size()==0){

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error closes the refresh indicator but keeps the current list and
                    // shows no message.
                    fzt_commodityManage_pulltoRefresh.onRefreshComplete();
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network failure puts the empty layout into error type 1 and closes the refresh
                // indicator.
                emptyLayout.setErrorType(1);
                fzt_commodityManage_pulltoRefresh.onRefreshComplete();
            }
        });
    }
    /**
     * tvId, tvViews and types are parallel arrays indexed by tab position 0 to 2.
     */
    private int[] tvId=new int[]{R.id.fzt_commodityManager_online_tv_goods,R.id.fzt_commodityManager_offline_tv_goods,R.id.fzt_commodityManager_tc_tv_goods};
    private TextView[] tvViews;
    /**
     * lastPosition starts at 0, matching the initial type "online".
     */
    private int lastPosition=0;
    private String type="online";
    private String[] types=new String[]{"online","line","spe"};
    private void click(int position) {
        // Tapping the tab that is already selected only shows a toast and reloads nothing.
        if (position!=lastPosition){
            // autoRefresh is called before type changes, so a request it starts at once would
            // carry the old type; the requestType check in the callback handles such responses.
            fzt_commodityManage_pulltoRefresh.autoRefresh();
            // Clearing list2 and notifying empties the grid immediately instead of showing the
            // previous type's goods.
            list2.clear();
            fzt_Commodity_Manage_online_Adapter.notifyDataSetChanged();
            type=types[position];
            // The new tab gets the themeColor background with white text and the previous tab
            // returns to white with themeColor2 text.
            tvViews[position].setBackgroundColor(ContextCompat.getColor(CommodityManagementActivity.this,R.color.themeColor));
            tvViews[position].setTextColor(ContextCompat.getColor(CommodityManagementActivity.this,R.color.white));
            tvViews[lastPosition].setBackgroundColor(ContextCompat.getColor(CommodityManagementActivity.this,R.color.white));
            tvViews[lastPosition].setTextColor(ContextCompat.getColor(CommodityManagementActivity.this,R.color.themeColor2));
            update();
            // lastPosition is updated last because the lines above still need the previous index
            // to reset that tab.
            lastPosition=position;
        }else {
            MyToast.makeText(this,"已是当前类型。",Toast.LENGTH_SHORT,2).show();

        }

    }

}

/*
 * Shows a merchant's order list, filtered by an order type chosen in a popup and a status chosen
 * from five header tabs, and loads it page by page from the server. Every filter change goes
 * through update(), which rebinds the pull-to-refresh listener to the new type and status and
 * starts a refresh. getOrder() then posts the signed request. The first and page fields decide
 * whether a response replaces or extends the shared list that the adapter draws. The type and
 * type_postion fields hold the current filter, so the adapter callback and onActivityResult can
 * reload it.
 */
package merchants.activity;

import MyView.MyPopupDialogWindow;
import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_Online_Order_Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.OnlineOrder;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class Online_OderActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout fzt_fzt_onLine_order_relayout_notice;
    private TextView fzt_fzt_onLine_order_tv_delete;
    private RelativeLayout fzt_onLine_order_relayout_title;
    private PullToRefreshListView fzt_onLine_order_pulltoRefresh;//上拉刷新控件
    private RelativeLayout fzt_addMembers_relayout_serch;
    /**
     * Handed to the adapter so it can ask for a reload of the current order type and tab status.
     */
    private DealBack deal;//点击回调，刷新数据
    private View view_header;

    public interface DealBack {
        public void dealBack();
    }

    /**
     * Filled in the same order as fzt_fzt_myOrder_tvTabViewId, so tab position p (1 to 5) lives at
     * index p - 1.
     */
    private TextView[] fzt_fzt_myOrder_tvTabView; //头部标签
    private ListView listView;
    /**
     * 1 means the next successful response replaces the list. It becomes 2 after that, so later
     * pages are appended, and a pull-down sets it back to 1.
     */
    private int first=1;
    /**
     * 1-based page number sent with each request. A pull-up raises it before the request, and a
     * network error lowers it again.
     */
    private int page=1;
    /**
     * The same list instance is held by the adapter, so it is cleared and filled in place, with
     * notifyDataSetChanged after each change.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private Fzt_Online_Order_Adapter fzt_onLine_order_Adapter;

    private int choosePosition = 1;    //当前页号
    /**
     * 1-based position of the highlighted tab. 1 is the all-orders tab, which starts highlighted.
     */
    private int lastChoosePosition = 1; //上一次页号

    private TextView online_tv_type;
    private MyTopMnuePopupwindow popupwindow;// 弹出的popWindow
    private MyPopupwindow popupwindow2;// 弹出的popWindow
    private MyPopupDialogWindow popupwindow3;// 弹出的popWindow
    private MyTopMnuePopupwindow.Listener listener;
    private MyPopupwindow.Listener listener2;
    private MyPopupDialogWindow.Listener listener3;
    /**
     * type is "online" at start and later a whole popup entry such as "特产订单,spe". Callers take the
     * part after the comma to get the code.
     */
    private String type = "online",type_postion="";//online:线上订单，spe:特产订单
    /**
     * Filled only on the first type-popup click, then reused.
     */
    private List<String> list_type = new ArrayList<>();

    /**
     * Order fixes each tab's position: all=1, pay=2, deliverGoods=3, goods=4, evaluation=5,
     * matching the numbers passed to clickTab.
     */
    private int[] fzt_fzt_myOrder_tvTabViewId = new int[]{R.id.fzt_fzt_myOrder_tv_all,
            R.id.fzt_fzt_myOrder_tv_pay,
            R.id.fzt_fzt_myOrder_tv_deliverGoods,
            R.id.fzt_fzt_myOrder_tv_goods,
            R.id.fzt_fzt_myOrder_tv_evaluation

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online__oder);
        initView();
    }

    private void initView() {

        online_tv_type=(TextView)findViewById(R.id.online_tv_type);
        fzt_addMembers_relayout_serch=(RelativeLayout)findViewById(R.id.fzt_addMembers_relayout_serch);
        fzt_onLine_order_relayout_title=(RelativeLayout)findViewById(R.id.fzt_onLine_order_relayout_title);
        fzt_fzt_onLine_order_relayout_notice=(RelativeLayout)findViewById(R.id.fzt_onLine_order_relayout_notice);
        fzt_fzt_onLine_order_tv_delete=(TextView)findViewById(R.id.fzt_fzt_onLine_order_tv_delete);
        fzt_onLine_order_pulltoRefresh =(PullToRefreshListView)findViewById(R.id.fzt_onLine_order_pulltoRefresh);
        fzt_fzt_onLine_order_tv_delete.setOnClickListener(this);
        fzt_onLine_order_relayout_title.setOnClickListener(this);
        online_tv_type.setOnClickListener(this);
        fzt_addMembers_relayout_serch.setOnClickListener(this);
        scollViewss();
    }

    private void scollViewss( ) {
        // The tabs are built in a separate header layout and added to the ListView, so they scroll
        // with the orders.
        view_header= LayoutInflater.from(this).inflate(R.layout.myorder_head_merchants, null);
        fzt_fzt_myOrder_tvTabView = new TextView[fzt_fzt_myOrder_tvTabViewId.length];
        for (int i = 0; i < fzt_fzt_myOrder_tvTabViewId.length; i++) {
            fzt_fzt_myOrder_tvTabView[i] = (TextView)view_header.findViewById(fzt_fzt_myOrder_tvTabViewId[i]);
            fzt_fzt_myOrder_tvTabView[i].setOnClickListener(this);
        }
        // Pull-up loading is off and scroll-to-end loading is on, so later pages arrive through
        // onPullUpToRefresh when the list end is reached.
        fzt_onLine_order_pulltoRefresh.setPullLoadEnabled(false);
        fzt_onLine_order_pulltoRefresh.setScrollLoadEnabled(true);
        listView = fzt_onLine_order_pulltoRefresh.getRefreshableView();
        listView.addHeaderView(view_header);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.themeColor4)));
        listView.setDividerHeight((int)getResources().getDimension(R.dimen.width_20_8));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);  //禁止上下阴影影响滑动
        listView.setVerticalFadingEdgeEnabled( false ); //隐藏listview的边缘渐变
        deal=new DealBack() {
            @Override
            public void dealBack(){
                // Strips any label before the comma. "online" has no comma, so indexOf gives -1
                // and substring(0) keeps "online". "特产订单,spe" gives indexOf 4 and substring(5) =
                // "spe".
                update(type.substring(type.indexOf(",") + 1),type_postion);
            }
        };
        fzt_onLine_order_Adapter = new Fzt_Online_Order_Adapter(this, list,deal);
        listView.setAdapter(fzt_onLine_order_Adapter);
        // First load uses the default "online" type with an empty status, which is the all-orders
        // tab.
        update(type,"");

    }
    /**
     * Each call replaces the refresh listener with one that captures this type and status. Later
     * pulls and scroll loads keep using the most recent filter until update runs again.
     */
    private void  update(final String type, final String status) {
        fzt_onLine_order_pulltoRefresh .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //改为下拉刷新数据
                first=1;
                page=1;
                fzt_onLine_order_Adapter.setType(type);
                getOrder(Online_OderActivity.this,type,status);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //改为上拉数据
                page++;
                getOrder(Online_OderActivity.this,type,status);
            }

        });
        /**
         * 设置最后刷新时间
         */
        PullDowntools.setLastUpdateTime(fzt_onLine_order_pulltoRefresh);
        //开始自动刷新
        fzt_onLine_order_pulltoRefresh.doPullRefreshing(true, 500);
    }
    /*
        刷新列表并结束加载状态
     */
    private void Jiazai(Fzt_Online_Order_Adapter adapter, List<JSONObject> lists) {
        // Used for appended pages. It ends both refresh states and sets more data to true, so
        // scroll loading stays on until a non-zero status turns it off.
        adapter.notifyDataSetChanged();

        fzt_onLine_order_pulltoRefresh.onPullDownRefreshComplete();
        fzt_onLine_order_pulltoRefresh.onPullUpRefreshComplete();
        fzt_onLine_order_pulltoRefresh.setHasMoreData(true);
        /**
         * 设置最后刷新时间
         */
        PullDowntools.setLastUpdateTime(fzt_onLine_order_pulltoRefresh);
    }
    /**
     * 初始化下拉枚举
     */
    private void initListItem2(List<String> list, String name) {

        // The listener must exist before the popup is built, because MyPopupwindow receives it in
        // its constructor.
        setPopupWindowListener2();
        popupwindow2 = null;

        popupwindow2 = new MyPopupwindow(this, list, "请选择订单类型", listener2, fzt_onLine_order_relayout_title,2);
        // Dims the activity window while the popup is open. The dismiss callback restores it to 1.
        backgroundAlpha(0.3F); // 0.3f为透明度
    }
    /**
     * 订单类型选择回调
     */
    private void setPopupWindowListener2() {
        listener2 = null;
        listener2 = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1F);
            }

            @Override
            public void onItemClickListener(int position)  {
                // Reloads only when the chosen code differs from the current one. With type
                // "online", picking "线上订单,online" compares "online" with "online" and goes to the
                // toast instead.
                if(!type.substring(type.indexOf(",") + 1).equals(list_type.get(position).split(",")[1])){
                    type=list_type.get(position);
                    // A new type always resets the highlight to the all-orders tab (index 0) and
                    // clears the old orders before reloading.
                    if (lastChoosePosition != 1) {
                        fzt_fzt_myOrder_tvTabView[0].setTextColor(0xFFFFFFFF);
                        fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1].setTextColor(getResources().getColor(R.color.font_hei));

                        fzt_fzt_myOrder_tvTabView[0].setBackgroundColor(getResources().getColor(R.color.themeColor));
                        fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1].setBackgroundColor(0xFFFFFFFF);
                        lastChoosePosition = 1;
                        list.clear();
                        fzt_onLine_order_Adapter.notifyDataSetChanged();
                    }else{
                        list.clear();
                        fzt_onLine_order_Adapter.notifyDataSetChanged();
                    }
                    // The status filter is dropped along with the tab, so dealBack and
                    // onActivityResult reload all orders of the new type.
                    type_postion="";
                    update(type.split(",")[1],"");
                }else{
                    // Shows the label part of the entry, for example "线上订单", to say that type is
                    // already shown.
                    MyToast.makeText(Online_OderActivity.this,"当前已是"+list_type.get(position).split(",")[0],Toast.LENGTH_LONG,2).show();
                }
            }
        };
    }
    private void initListItem() {

        setPopupWindowListener();
        popupwindow3 = null;

        // Opens the query dialog anchored to the notice's delete view. Its only handled click, the
        // search button, just dismisses it.
        popupwindow3 = new MyPopupDialogWindow(this,"查询订单",listener3, fzt_fzt_onLine_order_tv_delete);
        backgroundAlpha(0.3F); // 0.3f为透明度
    }
    /**
     * 查询订单弹窗回调
     */
    private void setPopupWindowListener() {
        listener3 = null;
        listener3 = new MyPopupDialogWindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1F);
            }

            @Override
            public void onClickListener(View view, String message)  {
                switch (view.getId()) {
                    case R.id.popwindow_dialog_relayout_serch:
                        popupwindow3.dismiss();
                        break;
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
        // Changes the alpha of the whole activity window: 0.3 while a popup is open, 1 after it
        // closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Each click plays the bg_alpha animation on the clicked view before its action runs.
        AnimationUtils anim = new AnimationUtils();
        v.startAnimation(anim.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()){
            case R.id.fzt_onLine_order_relayout_title:
                finish();
                break;
            case R.id.fzt_addMembers_relayout_serch:
                initListItem();
                break;
            case R.id.online_tv_type:
                // The list is filled once with "label,code" entries. Each later popup reuses it,
                // so entries are not added twice.
                if(list_type.size()==0){
                    list_type.add("线上订单,online");
                    list_type.add("特产订单,spe");
                    initListItem2(list_type, "请选择订单类型");
                }else{
                    initListItem2(list_type, "请选择订单类型");
                }
                break;
            case R.id.fzt_fzt_onLine_order_tv_delete:
                // Hides the notice bar for the rest of this activity's life. Nothing shown here
                // makes it visible again.
                fzt_fzt_onLine_order_relayout_notice.setVisibility(View.GONE);
                break;
            // Each tab passes its position and a status string. The all tab sends "", and the pay
            // tab sends status "1" at position 2.
            case R.id.fzt_fzt_myOrder_tv_all:
                clickTab(1,"");
                break;
            case R.id.fzt_fzt_myOrder_tv_pay:
                clickTab(2,"1");
                break;
            case R.id.fzt_fzt_myOrder_tv_goods:
                clickTab(4,"4");
                break;
            case R.id.fzt_fzt_myOrder_tv_evaluation:
                clickTab(5,"5");
                break;
            case R.id.fzt_fzt_myOrder_tv_deliverGoods:
                clickTab(3,"3");
                break;

            default:break;
        }
    }
    /**
     * 订单列表
     */
    private void getOrder(final Context context, String type, String Status){
        // The same timestamp is hashed into sign and sent as time.
        final long time=System.currentTimeMillis();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("status", Status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url= MyUrl.url+ MyUrl.Mechtants_onlineOrder;
        Map<String,Object> map=new HashMap<>();
        // The signature covers only the JSON data string and the timestamp. page is sent beside it
        // and is not part of the hash.
        map.put("sign",""+ XUtil.md5(jsonObject.toString(),time));//签名的字符串拼接进行加密
        map.put("appid", MyUrl.appId);//appid，必填
        map.put("uid",""+MyApplication.getInstance().uid);//用户id，必填
        map.put("time",""+time);//时间戳，必填
        map.put("page", ""+page);
        map.put("data", ""+jsonObject.toString());
        XUtil.Post(url, map, new MyCallBack<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success, and data holds the array of order objects copied
                    // into the list one by one.
                    if(result.getInt("status")==0) {
                        Gson gson = new Gson();
                        final TypeToken<List<OnlineOrder>> orderTypeToken = new TypeToken<List<OnlineOrder>>() {
                        };
                        Type type = orderTypeToken.getType();
                        // A refresh response replaces the list and ends both refresh states,
                        // leaving more data on.
                        if (first == 1) {
                            list.clear();
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            fzt_onLine_order_Adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_onLine_order_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);  //禁止上下阴影影响滑动
                        /*
                            刷新控件
                         */
                            fzt_onLine_order_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_onLine_order_pulltoRefresh.onPullUpRefreshComplete();
                            fzt_onLine_order_pulltoRefresh.setHasMoreData(true);
                            // Later responses append until the next pull-down sets first back to
                            // 1.
                            first = 2;
                        } else {
                            // A later page is appended, and Jiazai redraws the list and ends the
                            // loading state.
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(fzt_onLine_order_Adapter, list);//加载更多数据
                        }
                    }else{
                        // A non-zero status stops further loading and shows the server's msg. The
                        // refresh states are always ended here, and a refresh drops the old orders.
                        if (first == 1) {
                            list.clear();
                            fzt_onLine_order_Adapter.notifyDataSetChanged();
                        }
                        if (list.size()==0) {//没有数据的时候滾动回去
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_onLine_order_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);  //禁止上下阴影影响滑动
                        }
                        fzt_onLine_order_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_onLine_order_pulltoRefresh.onPullUpRefreshComplete();
                        fzt_onLine_order_pulltoRefresh.setHasMoreData(false);
                        PullDowntools.setLastUpdateTime(fzt_onLine_order_pulltoRefresh);
                        MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    // On a malformed response the refresh states end, but page and first are left
                    // unchanged.
                    e.printStackTrace();
                    fzt_onLine_order_pulltoRefresh.onPullDownRefreshComplete();
                    fzt_onLine_order_pulltoRefresh.onPullUpRefreshComplete();
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT,2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Undoes the page++ from a failed pull-up, for example 3 back to 2. Page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                fzt_onLine_order_pulltoRefresh.onPullDownRefreshComplete();
                fzt_onLine_order_pulltoRefresh.onPullUpRefreshComplete();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT,2).show();
            }
        });
    }
    /*
   点击头部标签切换
    */
    private void clickTab(int position,String status) {
        // Tapping the tab that is already highlighted does nothing, so no reload happens.
        if (lastChoosePosition != position) {
            // The new tab turns white on themeColor, and the previous tab goes back to font_hei on
            // white.
            fzt_fzt_myOrder_tvTabView[position - 1].setTextColor(0xFFFFFFFF);
            fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1].setTextColor(ContextCompat.getColor(this, R.color.font_hei));

            fzt_fzt_myOrder_tvTabView[position - 1].setBackgroundColor(ContextCompat.getColor(this, R.color.themeColor));
            fzt_fzt_myOrder_tvTabView[lastChoosePosition - 1].setBackgroundColor(0xFFFFFFFF);
            lastChoosePosition = position;
            list.clear();
            fzt_onLine_order_Adapter.notifyDataSetChanged();
            // Kept so dealBack and onActivityResult reload with this tab's status.
            type_postion=status;
            update(type.substring(type.indexOf(",") + 1),status);
        }

    }
    /**
     * 页面回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from a started activity reloads the current type and tab status.
        if (resultCode == 2) {
            update(type.substring(type.indexOf(",") + 1),type_postion);
        }
    }
}

/*
 * Shows a merchant's offline orders in a pull-to-refresh list. A list header holds a keyword box,
 * a start and end date range and, for merchants, the online, offline and appointment figures.
 * Creation binds the views, then update() installs a refresh listener for the current request type
 * and starts a refresh. Each refresh or load-more goes through getOrder(), which posts a signed
 * request and either replaces or appends rows in the list the adapter renders. The fields first
 * and page carry paging state from the listener to the callbacks, and choosing a type or tapping
 * search calls update() again so the list reloads with the new filters.
 */
package merchants.activity;

import MyView.DoubleDatePickerDialog;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import adapter.Fzt_Offline_Order_Adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class Offline_OrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView offline_order_tv_title,offline_order_tv_type,fzt_offLine_oder_tv_delete,
    fzt_offlineOder_beginTime,fzt_offlineOder_endTime,
            tv_award,tv_intengral,tv_yue,tv_level,fzt_me_btn_recharge,fzt_me_tv_userName ;
    private RelativeLayout fzt_offLine_oder_relayout_title,fzt_offLine_oder_relayout_notice;
    private EditText offline_order_header_et_key;//关键词
    private PullToRefreshListView fzt_offLine_oder_pulltoRefresh;
    private ListView listView;
    /**
     * Set by the refresh listener; onError only rolls the page number back when this is false,
     * meaning a load-more failed.
     */
    private boolean  mIsStart=true;//是否是下拉刷新  true下啦，false上拉
    /**
     * first == 1 means the next successful response replaces the list, and it becomes 2 after that
     * load so later pages append; page is the 1-based page number sent as "page". A pull-down
     * resets both to 1, and a pull-up only increments page.
     */
    private int first=1,page=1;
    /**
     * The same instance is handed to the adapter, so rows are added or cleared in place and
     * notifyDataSetChanged() is enough to show them.
     */
    private List<JSONObject> list=new ArrayList<>();
    private Fzt_Offline_Order_Adapter fzt_offLine_oder_Adapter;
    private MyPopupwindow popupwindow;
    private MyPopupwindow.Listener listener;
    /**
     * Starts as the bare value "seller" and later holds a whole list_type entry. Code that needs
     * the request value takes the text after the comma; with no comma, indexOf returns -1 and
     * substring(0) yields the whole "seller".
     */
    private String type="seller";//订单类型
    private List<String> list_type=new ArrayList<>();
    private View view_head;
    private ImageView fzt_moneydetail_item_img_serch,fzt_homeFragment_me_imgPic;
    private LinearLayout fzt_offlineOder_layout_time,me_header;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline__order);
        initView();
    }

    private void initView() {
        offline_order_tv_title= (TextView) findViewById(R.id.offline_order_tv_title);
        offline_order_tv_type= (TextView) findViewById(R.id.offline_order_tv_type);
        fzt_offLine_oder_tv_delete=(TextView) findViewById(R.id.fzt_offLine_oder_tv_delete);
        fzt_offLine_oder_relayout_title=(RelativeLayout)findViewById(R.id.fzt_offLine_oder_relayout_title);
        fzt_offLine_oder_relayout_notice=(RelativeLayout)findViewById(R.id.fzt_offLine_oder_relayout_notice);
        fzt_offLine_oder_pulltoRefresh=(PullToRefreshListView)findViewById(R.id.fzt_offLine_oder_pulltoRefresh);
        scollViewss();
        fzt_offLine_oder_relayout_title.setOnClickListener(this);
        offline_order_tv_type.setOnClickListener(this);
        fzt_offLine_oder_tv_delete.setOnClickListener(this);


        //可选的订单类型：显示名,请求类型
        list_type.add("线下会员消费,seller");
        // Popup positions index this list directly, so entry order must match what the popup
        // shows; each entry is a display name, a comma, then the value sent as "type".
        list_type.add("线下商家录单,member");
    }
    private void scollViewss() {
        //设置listview以及listview相关的适配器
        fzt_offLine_oder_pulltoRefresh.setPullLoadEnabled(false);
        fzt_offLine_oder_pulltoRefresh.setScrollLoadEnabled(true);
        listView=fzt_offLine_oder_pulltoRefresh.getRefreshableView();
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this,R.color.themeColor4))); // 设置分割线的颜色
        listView.setDividerHeight((int)getResources().getDimension(R.dimen.width_1_8)); // 设置分割线的高度
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);
        // The header is inflated without a parent, and its widgets are looked up in the header
        // view because they live in its layout, not in the activity's.
        view_head= LayoutInflater.from(this).inflate(R.layout.offline_oder_header, null);
        // The header is added before setAdapter(), which ListView requires on older Android
        // versions.
        listView.addHeaderView(view_head, null, true);
        offline_order_header_et_key= (EditText) view_head.findViewById(R.id.offline_order_header_et_key);
        fzt_moneydetail_item_img_serch= (ImageView) view_head.findViewById(R.id.fzt_moneydetail_item_img_serch);
        fzt_offlineOder_layout_time= (LinearLayout) view_head.findViewById(R.id.fzt_offlineOder_layout_time);
        fzt_offlineOder_beginTime= (TextView) view_head.findViewById(R.id.fzt_offlineOder_beginTime);
        fzt_offlineOder_endTime= (TextView) view_head.findViewById(R.id.fzt_offlineOder_endTime);
        me_header= (LinearLayout) view_head.findViewById(R.id.me_header);
        tv_award= (TextView) me_header.findViewById(R.id.tv_award);
        tv_intengral= (TextView) me_header.findViewById(R.id.tv_intengral);
        tv_yue= (TextView) me_header.findViewById(R.id.tv_yue);
        tv_level= (TextView) me_header.findViewById(R.id.tv_level);
        fzt_me_btn_recharge= (TextView) me_header.findViewById(R.id.fzt_me_tv_recharge);
        fzt_me_tv_userName= (TextView) me_header.findViewById(R.id.fzt_me_tv_userName);
        fzt_homeFragment_me_imgPic=(ImageView)me_header.findViewById(R.id.fzt_homeFragment_me_imgPic);
        fzt_offLine_oder_Adapter=new Fzt_Offline_Order_Adapter(this,list);
        fzt_me_btn_recharge.setOnClickListener(this);
        listView.setAdapter(fzt_offLine_oder_Adapter);
        // Runs only after every header widget is bound, because the refresh it starts reads the
        // keyword and date fields.
        update(this,type);
        fzt_moneydetail_item_img_serch.setOnClickListener(this);
        fzt_offlineOder_beginTime.setOnClickListener(this);
        fzt_offlineOder_endTime.setOnClickListener(this);

        if(MyApplication.merchants_online!=-1){//是商家，修改头部显示
            XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic+MyApplication.head,true);
            if(MyApplication.getMyData()!=null){
                fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
            }
            // Each label is the prefix plus the stored count; the prefix and a gray color are also
            // passed to TimeUtils.matcherSearchText along with the full text.
            tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this,R.color.font_hei_9),"线上："+MyApplication.merchants_online,"线上："));
            tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this,R.color.font_hei_9),"线下："+MyApplication.merchants_offline,"线下："));
            tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this,R.color.font_hei_9),"预约："+MyApplication.merchants_appointment,"预约："));
        }
    }

    /**
     * The type parameter is the bare request value, such as "seller" or "member", and inside the
     * listener it shadows the field. Each call replaces the listener, so later pulls keep sending
     * the most recent type until update() is called again.
     */
    private void update(final  Context context, final String type) {
        fzt_offLine_oder_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging: first = 1 makes the response replace the list, and
                // page returns to 1.
                mIsStart = true;
                first = 1;
                page = 1;
                getOrder(context,type);
            }
            //上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load-more keeps first unchanged so the response is appended; page is advanced
                // before the request so it asks for the next page.
                mIsStart = false;
                page = page + 1;
                getOrder(context,type);
            }
        });
        PullDowntools.setLastUpdateTime(fzt_offLine_oder_pulltoRefresh);
        //进入页面自动开始刷新
        fzt_offLine_oder_pulltoRefresh.doPullRefreshing(true,500);
    }


    //筛选条件
    private void initListItem(List<String> list,String selectName) {
        // The listener must exist before the popup, which receives it in its constructor; the
        // window is dimmed to 0.3 and restored to 1 in the dismiss callback.
        setPopupWindowListener();
        popupwindow=null;
        popupwindow = new MyPopupwindow(this,list,selectName,listener,fzt_offLine_oder_relayout_title,2);
        backgroundAlpha((float) 0.3);
    }
    private void setPopupWindowListener() {
        listener=null;
        listener = new MyPopupwindow.Listener() {

            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha((float) 1);

            }
            @Override
            public void onItemClickListener(int position) {
                // The whole entry is compared. The initial "seller" equals neither entry, so the
                // first pick always reloads, even the first entry whose request value is also
                // seller.
                if(!type.equals(list_type.get(position))) {
                    type = list_type.get(position);
                    // Index 0 of the split is the display name shown in the title; index 1 is the
                    // request value passed to update().
                    offline_order_tv_title.setText("商家-" + type.split(",")[0]);
                    update(Offline_OrderActivity.this, type.split(",")[1]);
                }else {
                    MyToast.makeText(Offline_OrderActivity.this,"当前已是"+type.split(",")[0]+"类型",Toast.LENGTH_LONG,2).show();
                }
            }
        };
    }
    //设置背景透明度
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The alpha applies to the whole activity window, which dims everything behind the popup.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    /**
     * Used after an appended page: it refreshes the adapter, ends both refresh states and marks
     * more data as available.
     */
    private void Jiazai(BaseAdapter adapter,List<JSONObject> li){
        adapter.notifyDataSetChanged();
        //加载完毕，上拉刷新列表控件，更多数据可用
        fzt_offLine_oder_pulltoRefresh.onPullDownRefreshComplete();
        fzt_offLine_oder_pulltoRefresh.onPullUpRefreshComplete();
        //设置上次刷新时间
        fzt_offLine_oder_pulltoRefresh.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(fzt_offLine_oder_pulltoRefresh);
    }
    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils=new AnimationUtils();
        // Every clicked view plays the bg_alpha animation before its action runs.
        v.startAnimation(animationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()){
            case R.id.fzt_offLine_oder_relayout_title://返回
                finish();
                break;
            case R.id.offline_order_tv_type://选择订单类型
                initListItem(list_type,"请选择订单类型");
                break;
            case R.id.fzt_offLine_oder_tv_delete://隐藏提示
                fzt_offLine_oder_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_moneydetail_item_img_serch:
                // Search is disabled to block repeat taps. Each validation failure re-enables it
                // here, and when a reload starts, both getOrder() callbacks re-enable it.
                fzt_moneydetail_item_img_serch.setClickable(false);
               // The date labels contain 开始 or 结束 until a date is picked, so containing them means
               // unset. A start date without an end date asks for the end, an end date without a
               // start date asks for the start, and two dates with start after end are rejected.
               // Otherwise, with both set or neither set, the list reloads.
               if(!fzt_offlineOder_beginTime.getText().toString().contains("开始")) {
                   if(fzt_offlineOder_endTime.getText().toString().contains("结束")){
                       MyToast.makeText(this, "请选择结束时间.", Toast.LENGTH_SHORT, 2).show();
                       fzt_moneydetail_item_img_serch.setClickable(true);
                   }else {
                       // Both labels are turned into timestamps with the same pattern and compared
                       // as longs, so equal dates are allowed.
                       if ((Long.parseLong(TimeUtils.getTimestamp(fzt_offlineOder_beginTime.getText().toString(), "yyyy-MM-dd")))
                               > (Long.parseLong(TimeUtils.getTimestamp(fzt_offlineOder_endTime.getText().toString(), "yyyy-MM-dd")))) {
                           MyToast.makeText(this, "结束时间不能小于开始时间，请重新选择.", Toast.LENGTH_SHORT, 2).show();
                           fzt_moneydetail_item_img_serch.setClickable(true);
                       } else {
                           // Passes only the request part of type, so the reload uses the current
                           // filters and the current order type.
                           update(this, type.substring(type.indexOf(",") + 1));
                       }
                   }
               }else {
                   if(!fzt_offlineOder_endTime.getText().toString().contains("结束")){
                       MyToast.makeText(this, "请选择开始时间.", Toast.LENGTH_SHORT, 2).show();
                       fzt_moneydetail_item_img_serch.setClickable(true);
                   }else {
                       update(this, type.substring(type.indexOf(",") + 1));
                   }
               }
                break;
            case R.id.fzt_me_tv_recharge:
                MyToast.makeText(this, "该功能暂未开放。", Toast.LENGTH_LONG, 1).show();
                break;
            case R.id.fzt_offlineOder_beginTime:
                // The picker opens at today's date; the boolean tells the dialog whether it is
                // choosing the start or the end date.
                Calendar c = Calendar.getInstance();
                timeDialog(c,fzt_offlineOder_beginTime,true);
                break;
            case R.id.fzt_offlineOder_endTime:
                Calendar cc = Calendar.getInstance();
                timeDialog(cc,fzt_offlineOder_endTime,false);
                break;
        }
    }

    //选择时间
    private void timeDialog(Calendar c, final TextView tv, Boolean type_time) {
        final DoubleDatePickerDialog mDateDialog = new DoubleDatePickerDialog(Offline_OrderActivity.this,
                0,
                new DoubleDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                        // Calendar months are 0-based, so month index 2 is written as 3; parts are
                        // not zero-padded.
                        String textString = String.format("%d-%d-%d", startYear, startMonthOfYear + 1, startDayOfMonth);
                        tv.setText(textString);
                    }
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DATE), false, type_time);
        mDateDialog.show();
    }

    /**
     * Builds the filter JSON from the header fields at call time, signs it and posts it with the
     * current page. The callbacks update the shared list and end the refresh states.
     */
    private void getOrder(final Context context, final String type) {
        final IntetnetState state=new IntetnetState();
        // The indicator shown here is dismissed in both callbacks.
        state.showGetData(fzt_offLine_oder_tv_delete,this);
        // This one value feeds the signature and is also sent as "time", so both must come from
        // the same reading.
        long time=System.currentTimeMillis();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("type",type);
            // The keyword is sent only when the box is non-empty, so an empty box means no keyword
            // filter.
            if(!offline_order_header_et_key.getText().toString().isEmpty()){
                jsonObject.put("keyword",offline_order_header_et_key.getText().toString());
            }
            // Each date is sent only once it has been picked, converted with the same pattern the
            // search check uses.
            if(!fzt_offlineOder_beginTime.getText().toString().contains("开始")){
                jsonObject.put("start_time",Long.parseLong(TimeUtils.getTimestamp(fzt_offlineOder_beginTime.getText().toString(), "yyyy-MM-dd")));
            }
            if(!fzt_offlineOder_endTime.getText().toString().contains("结束")) {
                jsonObject.put("end_time", Long.parseLong(TimeUtils.getTimestamp(fzt_offlineOder_endTime.getText().toString(), "yyyy-MM-dd")));
            }
        } catch (JSONException e) {
            // A JSON error is only printed, and the request still goes out with whatever was added
            // before it.
            e.printStackTrace();
        }
        String url= MyUrl.url+MyUrl.Mechtants_offlineOrder;
        Map<String,Object> map=new HashMap<>();
        // The signature is computed from the exact JSON string sent as "data" together with time.
        map.put("sign",""+ XUtil.md5(jsonObject.toString(),time));
        map.put("appid",MyUrl.appId);
        map.put("uid",""+MyApplication.uid);
        map.put("time",""+time);
        // Page travels as its own parameter, outside the signed JSON.
        map.put("page",""+page);
        map.put("data",jsonObject.toString());
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 is treated as success; any other status takes the failure branch
                    // below and shows the server's msg.
                    if(result.getInt("status")==0){
                        // On a first load the old rows are dropped before the new page is added,
                        // so a pull-down or new filter never mixes results.
                        if(first==1){//第一次加载数据
                            list.clear();
                            for(int i=0;i<result.getJSONArray("data").length();i++){
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            fzt_offLine_oder_Adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            // 设置一直不能越界滑动
                            fzt_offLine_oder_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            //加载完毕，上拉刷新列表控件，更多数据可用
                            fzt_offLine_oder_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_offLine_oder_pulltoRefresh.onPullUpRefreshComplete();
                            fzt_offLine_oder_pulltoRefresh.setHasMoreData(true);
                            // Later successes append until a pull-down or update() resets first to
                            // 1.
                            first=2;
                        }else {
                            // Appends the page to the existing rows; Jiazai then refreshes the
                            // list and ends the refresh states.
                            for(int i=0;i<result.getJSONArray("data").length();i++){
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(fzt_offLine_oder_Adapter,list);
                        }
                    }else {
                        // On a failed first load, stale rows are cleared so old results don't stay
                        // under the new filter.
                        if(first==1){
                            list.clear();
                            fzt_offLine_oder_Adapter.notifyDataSetChanged();
                        }
                        if(list.size()==0 ){
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_offLine_oder_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            // 列表为空时也要结束刷新状态
                            fzt_offLine_oder_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_offLine_oder_pulltoRefresh.onPullUpRefreshComplete();
                        }
                        // Stops further load-more attempts after a non-success status.
                        fzt_offLine_oder_pulltoRefresh.setHasMoreData(false);
                        PullDowntools.setLastUpdateTime(fzt_offLine_oder_pulltoRefresh);
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure still falls through to re-enable search and dismiss the
                    // indicator below.
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
                }
                // Search is re-enabled whatever the outcome, undoing the lock set in onClick.
                if(!fzt_moneydetail_item_img_serch.isClickable()){
                    fzt_moneydetail_item_img_serch.setClickable(true);
                }
                state.dismiss();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                // Undoes the pull-up increment so a retry asks for the same page: if loading page
                // 3 fails, page returns to 2 and the next pull-up requests 3 again.
                if(!mIsStart){
                    page = page - 1;
                }
                fzt_offLine_oder_pulltoRefresh.onPullDownRefreshComplete();
                fzt_offLine_oder_pulltoRefresh.onPullUpRefreshComplete();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
                if(!fzt_moneydetail_item_img_serch.isClickable()){
                    fzt_moneydetail_item_img_serch.setClickable(true);
                }
            }
        });
    }

}

/*
 * Shows a pageable list of fund-subsidy money records with header totals, a keyword search and a
 * date-range filter. It fetches each page from the server and can fetch a type list that switches
 * which records are shown. On start, update registers the refresh listener and triggers a
 * pull-down refresh, which calls getMoneyDetail. That request reads the current page, the first
 * flag, the selected key and the header's filter views, then appends the reply to list. The
 * money-type popup fills list_moneyType and list_key in step, so an item position picks both a
 * label and a key.
 */
package galmezo.activity;

import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.CustomDatePicker;
import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import adapter.Fzt_MoneyDetail_Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MoneyDetail;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * Clicks from the back area, the share area, the notice close button, both date labels and the
 * search icon all come to onClick, which picks the action by view id.
 */
public class MySubsidiesActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout fzt_moneyDetail_layout_title;
    private LinearLayout fzt_moneyDetail_layout_share;
    private TextView fzt_moneyetail_tv_sum_s, fzt_moneyetail_tv_sum_z, fzt_moneyetail_tv_serch_s, fzt_moneyetail_tv_serch_z, fzt_moneyetail_tv_money;
    private RelativeLayout fzt_moneyDetail_relayout_notice, fzt_moneyetail_tixina;
    private TextView fzt_moneyDetail_tv_delete,fzt_moneyDetail_head_tvKey;
    private EditText fzt_moneyetail_et_serch;
    private ImageView fzt_moneyDetail_item_img_serch;
    private View view_head;
    private LayoutInflater inflater;
    private MyPopupwindow.Listener listener;
    private MyTopMnuePopupwindow.Listener listener2;
    private PullToRefreshListView fzt_moneyDetail_pulltoRefresh;
    private ListView listView;
    /**
     * page is sent as the page parameter; pull-down resets it to 0 and pull-up adds one. first is
     * 1 until the first non-empty reply after a reset fills the header totals, then 2 so later
     * pages only append.
     */
    private int first=1,page=1;//上啦下拉
    private Fzt_MoneyDetail_Adapter fzt_MoneyDetail_Adapter;
    /**
     * Records handed to the adapter; the code appends to it and then calls notifyDataSetChanged,
     * and a pull-down clears it before reloading.
     */
    private List<MoneyDetail>list=new ArrayList<>();
    /**
     * Type labels and their server keys, filled together from one reply so index i in one always
     * matches index i in the other.
     */
    private List<String>  list_moneyType=new ArrayList<>();
    private List<String> list_key=new ArrayList<>();
    private MyPopupwindow popupwindow;
    private MyTopMnuePopupwindow popupwindow2;
    /**
     * Server key of the selected money type; it is sent only after the type list has loaded into
     * list_key.
     */
    private String key="company_tc";
    private TextView tv_title,tv_timeBegin,tv_timeEnd;
    private CustomDatePicker customDatePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        initView();
    }
    /**
     * Finds the views, attaches the header and adapter, wires the click listeners, and ends by
     * starting the first load through update.
     */
    private void initView(){
        tv_title= (TextView) findViewById(R.id.tv_title);
        fzt_moneyDetail_layout_share= (LinearLayout) findViewById(R.id.fzt_moneyDetail_layout_share);//分享
        fzt_moneyDetail_layout_title= (RelativeLayout) findViewById(R.id.fzt_moneyDetail_layout_title);//返回
        fzt_moneyDetail_relayout_notice  = (RelativeLayout)findViewById(R.id.fzt_moneyDetail_layout_notice);//notice
        fzt_moneyDetail_tv_delete=(TextView)findViewById(R.id.fzt_moneyDetail_tv_delete);//notice_delete
        //PullToRefresh
        fzt_moneyDetail_pulltoRefresh=(PullToRefreshListView)findViewById(R.id.fzt_moneyDetail_pulltoRefresh);
        fzt_moneyDetail_pulltoRefresh.setPullLoadEnabled(false);
        // Pull-up loading comes from scrolling rather than dragging, so onPullUpToRefresh fetches
        // the next page.
        fzt_moneyDetail_pulltoRefresh.setScrollLoadEnabled(true);
        listView = fzt_moneyDetail_pulltoRefresh.getRefreshableView();
        listView.setDivider(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);
        //header
        inflater=LayoutInflater.from(this);
        // The header scrolls with the list and holds the totals, the search box, the date labels
        // and the type label, so all of these are looked up on view_head.
        view_head=inflater.inflate(R.layout.fzt_moneydetail_header,null);
        listView.addHeaderView(view_head);
        fzt_moneyetail_tv_sum_s=(TextView)view_head.findViewById(R.id.fzt_moneyetail_tv_sum_s);//入账
        fzt_moneyetail_tv_sum_z=(TextView)view_head.findViewById(R.id.fzt_moneyetail_tv_sum_z);//出账
        fzt_moneyetail_tv_serch_s=(TextView)view_head.findViewById(R.id.fzt_moneyetail_tv_serch_s);//搜索入账
        fzt_moneyetail_tv_serch_z=(TextView)view_head.findViewById(R.id.fzt_moneyetail_tv_serch_z);
        fzt_moneyetail_tv_money=(TextView)view_head.findViewById(R.id.fzt_moneyetail_tv_money);//剩余额度
        fzt_moneyetail_et_serch=(EditText)view_head.findViewById(R.id.fzt_moneyetail_et_serch);//搜索框
        fzt_moneyetail_tixina=(RelativeLayout)view_head.findViewById(R.id.fzt_moneyetail_tixina);
        fzt_moneyDetail_head_tvKey=(TextView)view_head.findViewById(R.id.fzt_moneyDetail_head_tvKey);
        tv_timeBegin= (TextView) view_head.findViewById(R.id.tv_timeBegin);
        tv_timeEnd= (TextView) view_head.findViewById(R.id.tv_timeEnd);
        // The type-selection row is hidden here, and no click listener is attached to it in
        // initView.
        fzt_moneyetail_tixina.setVisibility(View.GONE);
        fzt_moneyDetail_item_img_serch=(ImageView)view_head.findViewById(R.id.fzt_moneydetail_item_img_serch);
        fzt_MoneyDetail_Adapter=new Fzt_MoneyDetail_Adapter(this,list);
        // The adapter starts with the subsidy type label; choosing another type in the popup
        // replaces it.
        fzt_MoneyDetail_Adapter.setTypeContent("资金补助");
        listView.setAdapter(fzt_MoneyDetail_Adapter);
        fzt_moneyDetail_item_img_serch.setOnClickListener(this);
        fzt_moneyDetail_tv_delete.setOnClickListener(this);
        fzt_moneyDetail_layout_share.setOnClickListener(this);
        fzt_moneyDetail_layout_title.setOnClickListener(this);
        tv_timeBegin.setOnClickListener(this);
        tv_timeEnd.setOnClickListener(this);
        update("");
    }
    //刷新监听器
    private void update(final String key){
        fzt_moneyDetail_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting first makes the next non-empty reply refresh the header totals as well
                // as the rows.
                first = 1;
                page = 0;
                list.clear();
                fzt_MoneyDetail_Adapter.notifyDataSetChanged();
                // The type label's text and the search text are passed; getMoneyDetail sends the
                // keyword only when that label text is non-empty.
                getMoneyDetail(MySubsidiesActivity.this,fzt_moneyDetail_head_tvKey.getText().toString(),fzt_moneyetail_et_serch.getText().toString());
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; a network error takes it back down.
                page += 1;
                getMoneyDetail(MySubsidiesActivity.this,fzt_moneyDetail_head_tvKey.getText().toString(),fzt_moneyetail_et_serch.getText().toString());

            }
        });
        PullDowntools.setLastUpdateTime(fzt_moneyDetail_pulltoRefresh);
        // Starting the refresh here is what actually loads data, both on open and after each
        // search or type change.
        fzt_moneyDetail_pulltoRefresh.doPullRefreshing(true,500);
    }

    /**
     * Finishes a later-page load: redraws the rows, ends both refresh indicators, allows further
     * scroll loading and stamps the update time. The list argument is not read.
     */
    private  void Jiazai(Fzt_MoneyDetail_Adapter adapter,List<MoneyDetail>list){
        adapter.notifyDataSetChanged();
        fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
        fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();
        fzt_moneyDetail_pulltoRefresh.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(fzt_moneyDetail_pulltoRefresh);
    }

    @Override
    public void onClick(View v) {
        // Every clicked view plays the fade animation before its action runs.
        AnimationUtils animationUtils=new AnimationUtils();
        Animation animation=  AnimationUtils.loadAnimation(this,R.anim.bg_alpha);
        v.startAnimation(animation);

        switch (v.getId()) {
            case R.id.fzt_moneyDetail_layout_title:
                finish();
                break;
            case R.id.fzt_moneyDetail_layout_share:
               MenuePopinow.pop(this,fzt_moneyDetail_layout_title,popupwindow2,listener2);
                break;
            case R.id.fzt_moneyDetail_tv_delete:
                fzt_moneyDetail_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_moneyetail_tixina:
                getMoneyType(this);
                break;
            case R.id.tv_timeBegin:
                TimeUtils.initDatePicker(this,customDatePicker,tv_timeBegin);
                break;
            case R.id.tv_timeEnd:
                // The begin label still contains the placeholder word until a start date is
                // chosen, so the end date can only be picked after the start date.
                if (tv_timeBegin.getText().toString().contains("开始")){
                    MyToast.makeText(this,"请先选择开始时间。",Toast.LENGTH_SHORT,2).show();
                }else {
                    TimeUtils.initDatePicker(this, customDatePicker, tv_timeEnd);
                }
                break;
            case R.id.fzt_moneydetail_item_img_serch:
            try {
                // Both labels are parsed as yyyy-MM-dd timestamps and compared, so a start after
                // the end is rejected. If either conversion throws, the catch below runs the same
                // space check and search without the date-order check.
                if (Long.parseLong(TimeUtils.getTimestamp(tv_timeBegin.getText().toString(),"yyyy-MM-dd"))>Long.parseLong(TimeUtils.getTimestamp(tv_timeEnd.getText().toString(),"yyyy-MM-dd")))
            {
                MyToast.makeText(this,"开始时间应该小于结束时间。",Toast.LENGTH_SHORT,2).show();
            }else {
                //搜索
                if (fzt_moneyetail_et_serch.getText().toString().contains(" ")){
                    MyToast.makeText(this, "搜索内容不应含有空格，请检查后重新输入。", Toast.LENGTH_SHORT, 2).show();
                    return;
                }
                update(key);
            }}catch (Exception e){
                if (fzt_moneyetail_et_serch.getText().toString().contains(" ")){
                    MyToast.makeText(this, "搜索内容不应含有空格，请检查后重新输入。", Toast.LENGTH_SHORT, 2).show();
                    return;
                }
                update(key);
            }
                break;
        }
    }


    //-------------------------------------Menupopwindow-------------------------------------
    private void initListItem(List<String>list,String selectName) {
        setPopupWindowListener();
        popupwindow = null;
        popupwindow = new MyPopupwindow(this,list,selectName,listener,fzt_moneyDetail_layout_title,2);
        backgroundAlpha(0.3f);
    }
    private void setPopupWindowListener() {
        listener = null;
        listener = new MyPopupwindow.Listener() {

        @Override
        public void onPopupWindowDismissListener() {
            backgroundAlpha(1.0f);
        }
        @Override
        public void onItemClickListener(int position) {
            try {
                fzt_moneyDetail_head_tvKey.setText(list_moneyType.get(position));
                fzt_MoneyDetail_Adapter.setTypeContent(list_moneyType.get(position));
                tv_title.setText(list_moneyType.get(position));
                key=list_key.get(position);
                update(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    }
    /**
     * Sets the alpha of the whole activity window; 0.3f dims everything behind a popup and 1.0f
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    //----------------------------------------资金类型列表------------------------------------

    private void getMoneyType(final Context context){
        final  IntetnetState state=new IntetnetState();
        state.showGetData(fzt_moneyDetail_tv_delete,this);
        long time=System.currentTimeMillis();
        String url= MyUrl.url+ MyUrl.moneyType;
        Map<String,Object>map=new HashMap<>();
        // The type request signs an empty payload together with the same millisecond time that is
        // sent as the time parameter.
        map.put("sign",""+XUtil.md5("",time));
        map.put("appid", MyUrl.appId);
        MyApplication.getInstance();
        map.put("uid",""+MyApplication.uid);
        map.put("time",""+time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        JSONObject jsonObject=result.getJSONObject("data");
                        if (jsonObject!=null){
                            // Each key of the data object is a type key and its value is the
                            // label, so both are appended at the same index. The lists are not
                            // cleared first, so each call adds to what earlier calls added.
                            Iterator iterator=jsonObject.keys();
                            while (iterator.hasNext()){
                                String key=(String )iterator.next();
                                try {
                                    list_moneyType.add(jsonObject.getString(key));
                                    list_key.add(key);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            initListItem(list_moneyType,"请选择资金类型");
                        }else {
                            MyToast.makeText(context,"数据异常，请稍后重试。",Toast.LENGTH_SHORT,2).show();
                        }
                    }else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
                }

                // The loading indicator is dismissed after both success and parse failure; onError
                // dismisses it too.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });

    }
    //-------------------------------------资金详情-------------------------------------------

    private void getMoneyDetail(final Context context, String money_type, String keyword){
        final  IntetnetState state=new IntetnetState();
        state.showGetData(fzt_moneyDetail_tv_delete,this);
        long time=System.currentTimeMillis();
        String url= MyUrl.url+ MyUrl.moneyDetail;
        Map<String,Object>map=new HashMap<>();
        //时间筛选
        JSONObject jsonObject=new JSONObject();
        try {
            try {
                // The date range is sent only once the end label's text no longer contains the
                // placeholder word. The begin label is sent as it stands, which onClick has
                // already required to hold a date.
                if (!tv_timeEnd.getText().toString().contains("时间")){
                    jsonObject.put("start_time",tv_timeBegin.getText().toString());
                    jsonObject.put("end_time", tv_timeEnd.getText().toString());
                }
            }catch (Exception e){
            }
            // money_type is added only after the type list has loaded and the key is non-empty, so
            // the default key alone never filters a request.
            if (list_key.size()>0){
                if (!key.equals("")){
                    jsonObject.put("money_type",key);
                }
            }
            if (!money_type.isEmpty()){
                jsonObject.put("keyword",keyword);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",jsonObject.toString());
        // The signature covers exactly the data string sent above, with the same time value as the
        // time parameter, so both must be built from the same objects.
        map.put("sign",""+XUtil.md5(jsonObject.toString(),time));
        map.put("appid",MyUrl.appId);
        MyApplication.getInstance();
        map.put("uid",""+MyApplication.uid);
        map.put("time",""+time);
        map.put("page",page);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // A reply counts as data only when data.list exists and has at least one
                    // entry; anything else takes the empty branch below.
                    if (result.getJSONObject("data").getJSONArray("list") != null && result.getJSONObject("data").getJSONArray("list").length() > 0) {
                        Gson gson=new Gson();
                        Type type=new TypeToken<List<MoneyDetail>>(){}.getType();
                        // The first non-empty page after a reset also fills the header; later
                        // pages only append and finish through Jiazai.
                        if (first==1){
                            list.addAll(gson.<List<MoneyDetail>>fromJson(result.getJSONObject("data").getJSONArray("list").toString(),type));
                            fzt_MoneyDetail_Adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_moneyDetail_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();
                            fzt_moneyDetail_pulltoRefresh.setHasMoreData(true);
                            // The amounts are ints divided by 1000 with integer division, so a
                            // money of 12500 shows as 12 and any value under 1000 shows as 0.
                            fzt_moneyetail_tv_money.setText(""+result.getJSONObject("data").getInt("money")/1000);
                            fzt_moneyetail_tv_sum_s.setText(""+result.getJSONObject("data").getJSONObject("sum").getInt("s")/1000);
                            fzt_moneyetail_tv_sum_z.setText(""+result.getJSONObject("data").getJSONObject("sum").getInt("z")/1000);
                            fzt_moneyetail_tv_serch_s.setText(""+result.getJSONObject("data").getJSONObject("search_sum").getInt("s")/1000);
                            fzt_moneyetail_tv_serch_z.setText(""+result.getJSONObject("data").getJSONObject("search_sum").getInt("z")/1000);
                            first=2;
                        }else {
                            list.addAll(gson.<List<MoneyDetail>>fromJson(result.getJSONObject("data").getJSONArray("list").toString(),type));
                            Jiazai(fzt_MoneyDetail_Adapter,list);
                        }
                    } else {
                        // An empty reply stops scroll loading until a later non-empty reply
                        // re-enables it.
                        if (list.size() == 0) {
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_moneyDetail_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        }
                        fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();
                        fzt_moneyDetail_pulltoRefresh.setHasMoreData(false);
                        PullDowntools.setLastUpdateTime(fzt_moneyDetail_pulltoRefresh);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context,"数据解析异常，请稍候重试。.",Toast.LENGTH_SHORT,2).show();
                    fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
                    fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();
                }

                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
                // The guard keeps page from dropping below 0 when a failed pull-down had already
                // set it to 0.
                if (page > 0) {
                    page -= 1;
                }
                fzt_moneyDetail_pulltoRefresh.onPullDownRefreshComplete();
                fzt_moneyDetail_pulltoRefresh.onPullUpRefreshComplete();
            }
        });

    }
}

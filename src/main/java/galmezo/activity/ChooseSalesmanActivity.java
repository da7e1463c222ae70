/*
 * Shows a searchable, paged list of members fetched from the server and hands the tapped one back
 * to the calling screen. onCreate builds the views, then update() installs the refresh listener
 * and starts a refresh; pull-down resets paging and pull-up asks for the next page, both through
 * getMyMembers, which posts the keyword from et_key together with the page number. The fields
 * first and page are shared between these listeners and the response callback, and first decides
 * whether a successful response replaces list or appends to it. Tapping an item ends the activity
 * with result code 2 and the member in the "member" extra.
 */
package galmezo.activity;

import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_ChooseSale_Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyMember;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

//选择业务员
public class ChooseSalesmanActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout fzt_deliveryAddress_relayout_title;
    private TextView tv_title;
    private EditText et_key;
    private TextView tv_serch;
    private PullToRefreshListView fzt_chooseSale_pulltoRefresh;
    /**
     * first is 1 while the next successful response must replace list, and 2 once a first page has
     * been shown so that later pages are appended; pull-down and search set it back to 1.
     */
    private int first = 1;
    /**
     * Page number sent with each request, starting at 1; pull-up raises it and onError lowers it,
     * but never below 1.
     */
    private int page=1;
    private ListView listView;
    /**
     * list is the adapter's backing list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<MyMember> list=new ArrayList<>();
    private Fzt_ChooseSale_Adapter Fzt_chooseSale_Adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_salesman);
        initView();
        update();
    }

    private void initView() {
        fzt_deliveryAddress_relayout_title= (RelativeLayout) findViewById(R.id.fzt_deliveryAddress_relayout_title);
        tv_title= (TextView) findViewById(R.id.tv_title);
        et_key= (EditText) findViewById(R.id.et_key);
        tv_serch= (TextView) findViewById(R.id.tv_serch);
        fzt_chooseSale_pulltoRefresh= (PullToRefreshListView) findViewById(R.id.fzt_chooseSa_pulltoRefresh);
        fzt_chooseSale_pulltoRefresh.setPullLoadEnabled(false);
        fzt_chooseSale_pulltoRefresh.setScrollLoadEnabled(true);
        listView=fzt_chooseSale_pulltoRefresh.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setDivider(null);
        Fzt_chooseSale_Adapter=new Fzt_ChooseSale_Adapter(list,ChooseSalesmanActivity.this);
        listView.setAdapter(Fzt_chooseSale_Adapter);
        fzt_deliveryAddress_relayout_title.setOnClickListener(this);
        tv_serch.setOnClickListener(this);

        // When the caller passes a "laiyuan" extra, its text replaces the title; otherwise the
        // layout's title stays.
        if (getIntent().getStringExtra("laiyuan")!=null){
            tv_title.setText(getIntent().getStringExtra("laiyuan"));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // position indexes list directly because no header is added to this list view; the
                // cast means MyMember must implement Serializable, or the tap throws
                // ClassCastException.
                intent.putExtra("member",(Serializable)list.get(position));
                // The caller receives result code 2 with the chosen member under "member".
                setResult(2,intent);
                finish();
            }
        });
    }

    private void update() {
        // Each call replaces the refresh listener and then starts a refresh, which is why the
        // search button can reuse this method.
        fzt_chooseSale_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                first=1;
                page=1;
                // Clearing and notifying before the request empties the screen at once; the
                // response then refills list because first is 1.
                list.clear();
                Fzt_chooseSale_Adapter.notifyDataSetChanged();
                getMyMembers(ChooseSalesmanActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page goes up before the request; a network error takes it back down.
                page=page+1;
                getMyMembers(ChooseSalesmanActivity.this);
            }
        });
        PullDowntools.setLastUpdateTime(fzt_chooseSale_pulltoRefresh);
        fzt_chooseSale_pulltoRefresh.doPullRefreshing(true, 500); // 开始刷新
    }
    private void getMyMembers(final Context context){
        // The same time value is sent as "time" and fed into the md5 sign of the data string, so
        // both must come from this one reading.
        final long time= System.currentTimeMillis();
        String url= MyUrl.url+ MyUrl.serchMember;
        Map<String,Object> map=new HashMap<>();
        map.put("appid", MyUrl.appId);
        map.put("uid",MyApplication.uid+"");
        map.put("time",time+"");
        JSONObject jsonObject=new JSONObject();
        try {
            // The keyword is read from et_key on every request, so pull-up pages keep the same
            // filter as long as the text is not edited.
            jsonObject.put("keyword",et_key.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",jsonObject.toString());
        map.put("sign",XUtil.md5(jsonObject.toString(),time)+"");
        map.put("page",page);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // On status 0 the data array is parsed into MyMember objects with Gson; any
                    // other status closes both refresh indicators, marks the list as having no
                    // more data and shows the server's msg text.
                    if (result.getInt("status")==0){
                        Gson gson=new Gson();
                        // A first page clears list again before filling it, so it never mixes with
                        // old rows; first then becomes 2 so the next page appends.
                        if (first==1){
                            list.clear();
                            for (int i=0;i<result.getJSONArray("data").length();i++){
                                list.add(gson.fromJson(result.getJSONArray("data").get(i).toString(),MyMember.class));
                            }
                            Fzt_chooseSale_Adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_chooseSale_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_chooseSale_pulltoRefresh.onPullUpRefreshComplete();
                            fzt_chooseSale_pulltoRefresh.setHasMoreData(true);
                            first=2;
                        }else {
                            // Later pages go behind the current items, and Jiazai then redraws the
                            // adapter, closes both indicators and keeps more data enabled.
                            for (int i=0;i<result.getJSONArray("data").length();i++){
                                list.add(gson.fromJson(result.getJSONArray("data").get(i).toString(),MyMember.class));
                            }
                            Jiazai(Fzt_chooseSale_Adapter,list);
                        }

                    }else {
                        fzt_chooseSale_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_chooseSale_pulltoRefresh.onPullUpRefreshComplete();
                        Fzt_chooseSale_Adapter.notifyDataSetChanged();
                        fzt_chooseSale_pulltoRefresh.setHasMoreData(false);
                        PullDowntools.setLastUpdateTime(fzt_chooseSale_pulltoRefresh);
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged and reported with a parse-error toast.
                    e.printStackTrace();
                    MyToast.makeText(context,"数据解析异常，请稍候重试。.",Toast.LENGTH_SHORT,2).show();
                }
                // Runs after both status branches and the JSON catch, so the search button is
                // enabled again whatever the body held.
                tv_serch.setClickable(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // With page at 1 it stays 1; with page at 3 it drops to 2, so the next pull-up
                // asks for page 3 again.
                if (page>1){
                    page=page-1;
                }
                fzt_chooseSale_pulltoRefresh.onPullDownRefreshComplete();
                fzt_chooseSale_pulltoRefresh.onPullUpRefreshComplete();
                tv_serch.setClickable(true);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }
    private void Jiazai(Fzt_ChooseSale_Adapter adapter,List<MyMember> list1){
        adapter.notifyDataSetChanged();
        fzt_chooseSale_pulltoRefresh.onPullDownRefreshComplete();
        fzt_chooseSale_pulltoRefresh.onPullUpRefreshComplete();
        fzt_chooseSale_pulltoRefresh.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(fzt_chooseSale_pulltoRefresh);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fzt_deliveryAddress_relayout_title:
                finish();
                break;
            case R.id.tv_serch:
                // The button stays disabled until onSuccess or onError re-enables it, so repeated
                // taps do not start overlapping searches.
                tv_serch.setClickable(false);
                first=1;
                page=1;
                // page and first are reset before update() restarts the refresh, so the new
                // keyword starts again from page 1 and replaces the list.
                update();
                break;
        }
    }
}

/*
 * Shows a paged list of news items split into up to four category tabs, with an optional keyword
 * search. onCreateView fetches the category list first, and its success callback picks the first
 * category, labels the tabs and calls update, which registers the refresh listener and starts a
 * refresh. Each refresh or tab change goes through getMerchantsInfor, which posts a signed request
 * and either replaces or appends to the shared list depending on the first flag. type_id, keyword
 * and page are the shared state that every request reads, so they must be set before update or a
 * pull-up runs.
 */
package Fragments;

import MyView.MyToast;

import Utils.GetTypeInterface;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_News_Fragment_Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.News_DetailActivity;
import com.example.tanbo.fzt.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

public class NewsFragment extends Fragment implements View.OnClickListener{
    private View newsView;
    private PullToRefreshListView fzt_newsFragment_pulltoRefresh;
    private Fzt_News_Fragment_Adapter fzt_newsFragment_Adapter;
    private TextView[] fzt_newsFragment_tvViews;
    /**
     * Tab view ids in tab order; an index here matches both clickPosition and the index into
     * jsonArray_type.
     */
    private int[] fzt_newsFragment_tvViewId = {R.id.fzt_newsFragment_tv_notice,R.id.fzt_newsFragment_tv_news,R.id.fzt_newsFragment_tv_maintenance,R.id.fzt_newsFragment_tv_weihu};
    private boolean mIsStart = true;
    /**
     * Set to 1 when the next successful response should replace the list and to 2 after that, so
     * later pages are appended.
     */
    private int first=1;
    /**
     * Page number sent with each request; pull-down resets it to 1 and each pull-up adds one.
     */
    private int page = 1;
    /**
     * Handed to the adapter at construction; this fragment mutates it in place and then calls
     * notifyDataSetChanged, and item clicks read from it by position.
     */
    private List<JSONObject> list=new ArrayList<>();
    /**
     * Index of the highlighted tab, 0 to 3, starting on the first tab.
     */
    private int clickPosition=0;
    private LinearLayout news_layout2;
    private EditText et_serch;
    private RelativeLayout relayout_serch1, relayout_serch2;
    private MyCallBack callBack;
    /**
     * Sent with every request; it is only read from the search box when the search button is
     * pressed, so typing alone does not filter.
     */
    private String keyword="";
    /**
     * -1 means no category chosen yet; getMerchantsInfor then leaves cate_id out of the request.
     */
    private int type_id=-1;
    private ListView listView;
    /**
     * Category objects, each with at least id and title, stays null until a category request
     * succeeds.
     */
    private JSONArray jsonArray_type;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        newsView = inflater.inflate(R.layout.news_fragment, null);
        initView();
        scollViewss();
        setCallBack();
        // Asks for categories marked as news, passing 1 and 100 as the paging arguments and sorted
        // by the sort column ascending.
        GetTypeInterface.getType("mark='news'", 1, 100, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        // The response nests the categories one level down, as data[0].data;
                        // data[0].id is stored app-wide as the news parent id.
                        MyApplication.news_parentId=result.getJSONArray("data").getJSONObject(0).getInt("id");
                        jsonArray_type = result.getJSONArray("data").getJSONObject(0).getJSONArray("data");
                        // Selects the first category so the first load matches the first tab,
                        // which clickPosition 0 already marks.
                        type_id=jsonArray_type.getJSONObject(0).getInt("id");
                        update();
                        // Bounded by both lengths, so extra categories beyond the four tabs are
                        // ignored and tabs without a category keep their layout text.
                        for (int i1=0;i1<jsonArray_type.length()&&i1<fzt_newsFragment_tvViews.length;i1++){
                            if (!jsonArray_type.getJSONObject(i1).getString("title").isEmpty()){
                                fzt_newsFragment_tvViews[i1].setText(jsonArray_type.getJSONObject(i1).getString("title"));
                            }
                        }
                    }else {
                        MyToast.makeText(getActivity(), result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(getActivity(),"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        }, "`sort` ASC");

        return newsView;
    }

    private void initView() {
        et_serch=(EditText) newsView.findViewById(R.id.et_serch);
        news_layout2=(LinearLayout)newsView.findViewById(R.id.news_layout2);
        relayout_serch1=(RelativeLayout) newsView.findViewById(R.id.relayout_serch);
        relayout_serch2=(RelativeLayout) newsView.findViewById(R.id.relayout_serch2);
        fzt_newsFragment_pulltoRefresh=(PullToRefreshListView) newsView.findViewById(R.id.fzt_newsFragment_pulltoRefresh);
        // Sized from the id array so the two arrays stay index-aligned.
        fzt_newsFragment_tvViews=new TextView[fzt_newsFragment_tvViewId.length];
        for (int i=0;i<fzt_newsFragment_tvViewId.length;i++){
            fzt_newsFragment_tvViews[i]=(TextView)newsView.findViewById(fzt_newsFragment_tvViewId[i]);
            fzt_newsFragment_tvViews[i].setOnClickListener(this);
        }
        relayout_serch2.setOnClickListener(this);
        relayout_serch1.setOnClickListener(this);
    }
    private void scollViewss(){
        fzt_newsFragment_pulltoRefresh.setPullLoadEnabled(false);
        // Pull-up by gesture is off and loading is triggered by scrolling to the end, which still
        // fires onPullUpToRefresh.
        fzt_newsFragment_pulltoRefresh.setScrollLoadEnabled(true);
        listView = fzt_newsFragment_pulltoRefresh.getRefreshableView();
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(),  R.color.themeColor4))); // 分割线颜色
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.width_1_8)); // 列表之间间距
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 屏蔽 EdgeEffect
        listView.setVerticalFadingEdgeEnabled(false);
        fzt_newsFragment_Adapter=new Fzt_News_Fragment_Adapter(list, getActivity());
        listView.setAdapter(fzt_newsFragment_Adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Opens the detail screen with the item's id; a missing id only prints the
                    // JSONException and nothing opens.
                    startActivity(new Intent(getActivity(), News_DetailActivity.class).putExtra("id",list.get(position).getInt("id")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Called on every category load, tab change and search; each call replaces the refresh
     * listener and starts a fresh refresh, so a reload always begins again at page 1.
     */
    private void update() {
        fzt_newsFragment_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting first, page and the list together is what makes the next response
                // replace the list rather than append to it.
                first=1;
                page=1;
                list.clear();
                fzt_newsFragment_Adapter.notifyDataSetChanged();
                getMerchantsInfor(getActivity());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with page 1 loaded, a scroll to the end requests page 2, and that
                // response is appended because first is already 2.
                page=page+1;
                getMerchantsInfor(getActivity());
            }
        });
        PullDowntools.setLastUpdateTime(fzt_newsFragment_pulltoRefresh);
        // Starts the refresh from code, so update reloads data without the user pulling.
        fzt_newsFragment_pulltoRefresh.doPullRefreshing(true, 500);
    }
    /**
     * Finishes an append: redraws the list, stops both refresh indicators and keeps scroll loading
     * enabled for the next page.
     */
    private void Jiazai(BaseAdapter adapter) {
        adapter.notifyDataSetChanged();
        fzt_newsFragment_pulltoRefresh.onPullDownRefreshComplete();
        fzt_newsFragment_pulltoRefresh.onPullUpRefreshComplete();
        fzt_newsFragment_pulltoRefresh.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(fzt_newsFragment_pulltoRefresh);
    }
    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils =new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
        // The four tab cases only call change when a different tab is pressed, which change relies
        // on to keep its color swap correct.
        switch (v.getId()){
            case R.id.fzt_newsFragment_tv_notice:
                if (clickPosition!=0){
                    change(0);
                }
                break;
            case R.id.fzt_newsFragment_tv_news:
                if (clickPosition!=1){
                    change(1);
                }
                break;
            case R.id.fzt_newsFragment_tv_maintenance:
                if (clickPosition!=2){
                    change(2);
                }
                break;
            case R.id.fzt_newsFragment_tv_weihu:
                if (clickPosition!=3){
                    change(3);
                }
                break;

            // Toggles the search bar open or closed.
            case R.id.relayout_serch:
                if (news_layout2.getVisibility()==View.GONE){
                    news_layout2.setVisibility(View.VISIBLE);
                }else {
                    news_layout2.setVisibility(View.GONE);
                }
                break;
            // Applies the typed keyword together with the current type_id; if pressed before
            // categories load, type_id is still -1 and the search covers all categories.
            case R.id.relayout_serch2:
                keyword=et_serch.getText().toString();
                update();
                break;
            default:
                break;
        }
    }
    /**
     * Highlights tab i, dims the previous tab, switches the category and reloads.
     */
    private void change(int i) {
        fzt_newsFragment_tvViews[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.font_hei));
        // If i equaled clickPosition this line would undo the highlight set just above, which is
        // why onClick skips repeat presses.
        fzt_newsFragment_tvViews[clickPosition].setTextColor(ContextCompat.getColor(getActivity(), R.color.font_hei_9));
        clickPosition = i;
        try {
            // When categories are missing or fewer than i+1, type_id keeps its old value but the
            // list is still reloaded.
            if (jsonArray_type!=null&& jsonArray_type.length()>i){
                type_id=jsonArray_type.getJSONObject(i).getInt("id");
            }
            update();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the request from keyword, type_id and page and posts it, then merges the result into
     * list according to first.
     */
    private void getMerchantsInfor(final Context context) {
        long time=System.currentTimeMillis();
        String url = MyUrl.url+ MyUrl.getNewsList;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            // cate_id is sent as a string, so a type_id of 7 goes out as "7".
            if (type_id!=-1){
                jsonObject.put("cate_id", "" + type_id);
            }
            jsonObject.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",jsonObject.toString());
        // The signature is computed over the same data string and time value that are sent, so
        // both must come from these same locals.
        map.put("sign",""+ XUtil.md5(jsonObject.toString(),time));
        map.put("appid", MyUrl.appId);
        map.put("time",""+time);
        map.put("page", ""+page);
        map.put("uid", MyApplication.uid);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        Gson gson = new Gson();
                        TypeToken< List<JSONObject>> typeToken = new TypeToken<List<JSONObject>>() {};
                        typeToken.getType();
                        // first is 1 after a pull-down reset and on the very first load, so this
                        // branch replaces the list and then switches to append mode.
                        if (first==1){
                            list.clear();
                            for (int i=0;i<result.getJSONArray("data").length();i++){
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            fzt_newsFragment_Adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_newsFragment_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_newsFragment_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_newsFragment_pulltoRefresh.onPullUpRefreshComplete();
                            first=2;
                        }
                        else {
                            // Inserting at count+i is the same as appending: with 10 items and 3
                            // new ones they land at 10, 11 and 12.
                            int count = list.size();
                            for (int i=0;i<result.getJSONArray("data").length();i++){
                                list.add(count+i,result.getJSONArray("data").getJSONObject(i));
                            }

                            Jiazai(fzt_newsFragment_Adapter);
                        }

                    }else {
                        // Both indicators are stopped on a non-zero status so the list does not
                        // stay in its loading state.
                        fzt_newsFragment_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_newsFragment_pulltoRefresh.onPullUpRefreshComplete();
                        MyToast.makeText(context, result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Same cleanup on a network failure, then a generic connection error toast.
                fzt_newsFragment_pulltoRefresh.onPullDownRefreshComplete();
                fzt_newsFragment_pulltoRefresh.onPullUpRefreshComplete();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }
    /**
     * Builds a category callback held in callBack; unlike the one in onCreateView it reads
     * categories directly from data rather than from data[0].data.
     */
    private void setCallBack() {
        callBack = new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        // Replaces the category array, selects its first entry and reloads, then
                        // relabels the tabs from the titles.
                        jsonArray_type = result.getJSONArray("data");
                        type_id=jsonArray_type.getJSONObject(0).getInt("id");
                        update();
                        for (int i1=0;i1<jsonArray_type.length();i1++){
                            if (!jsonArray_type.getJSONObject(i1).getString("title").isEmpty()){
                                fzt_newsFragment_tvViews[i1].setText(jsonArray_type.getJSONObject(i1).getString("title"));
                            }
                        }
                    }else {
                        MyToast.makeText(getActivity(), result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(getActivity(),"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        };
    }
}

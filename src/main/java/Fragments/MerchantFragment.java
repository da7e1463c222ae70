/*
 * Shows a paged merchant grid that is loaded from the server and can be filtered by a discount
 * option and a search keyword. onCreateView builds the views, gives the adapter the shared list,
 * registers the pull listeners and calls autoRefresh. A pull down resets page and first to 1, a
 * pull up increments page, and both call getMerchantsInfor, whose callback either replaces or
 * appends to list. The discount popup and the search icon only set the discount or keyword field
 * and then call autoRefresh, so every query goes through the same request path. The menu icon
 * hides this fragment and shows a tagged menu fragment.
 */
package Fragments;

import Fragments.MerchantsFragments_child.Me_pop_Fragment2;

import PelvaNia.PullToRefreshBase;
import PelvaNia.PullToRefreshGridView;

import MyView.HeaderGridView;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.MerchantsFragment_addAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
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

public class MerchantFragment extends Fragment implements View.OnClickListener {
    private PullToRefreshGridView fzt_merchantsFragment_pulltoRefresh;//下拉刷新的gridview对象
    private MerchantsFragment_addAdapter fzt_merchantsFragment_Adapter;
    private View merchantView;//页面
    private TextView fzt_merchantsFragment_tv_address;//地址
    private ImageView fzt_merchantsFragment_img_menu;//菜单
    private TextView fzt_merchantsFragment_tv_nearby;//附近
    private  TextView fzt_merchantsFragment_tv_discount;//折扣
    private EditText fzt_merchantsFragment_et_key;//搜索的edittext
    private  ImageView fzt_merchantsFragment_img_serch;//搜索的图片

    private MyPopupwindow popupwindow;
    private MyPopupwindow.Listener listener;

    /**
     * Starts at 0; a pull down sets it to 1 before requesting, a pull up increments it, and a
     * failed later-page request decrements it again, so it tracks the last page actually loaded.
     */
    private  int page=0;
    /**
     * 1 means the next successful response replaces the list; after the first success it becomes 2
     * and later pages append. It stays 1 if the first-page request fails, so a retry still
     * replaces.
     */
    private int first=1;

    /**
     * The same instance is passed to the adapter and changed in place by the request callback,
     * each change followed by notifyDataSetChanged.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * The order matters: popup item positions index this list directly in onItemClickListener.
     */
    private  List<String> list_discount=new ArrayList<>();
    /**
     * Sent as disc in every request: empty after choosing 全部, otherwise the chosen label with its
     * % signs removed.
     */
    private String discount="";
    /**
     * Copied from the edit text only when the search icon is tapped, so typing alone does not
     * change the query.
     */
    private String keyword="";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        merchantView = inflater.inflate(R.layout.fzt_merchants_fragment, null);


        initView();
        scollViewss();
        // Cleared first because onCreateView runs again whenever the view is recreated for the
        // same fragment instance, and without the clear the options would be added twice.
        list_discount.clear();
        list_discount.add("16%(商家折扣16%)");
        list_discount.add("14%(商家折扣14%)");
        list_discount.add("12%(商家折扣12%)");
        list_discount.add("10%(商家折扣10%)");
        list_discount.add("8%(商家折扣8%)");
        list_discount.add("全部");
        return merchantView;
    }
    //初始化控件
    private void initView() {
        fzt_merchantsFragment_pulltoRefresh = (PullToRefreshGridView) merchantView.findViewById(R.id.fzt_merchantsFragment_pulltoRefresh);//下拉刷新的gridview
        fzt_merchantsFragment_tv_address = (TextView) merchantView.findViewById(R.id.fzt_merchantsFragment_tv_address);//地址
        fzt_merchantsFragment_img_menu = (ImageView) merchantView.findViewById(R.id.fzt_merchantsFragment_img_menu);//菜单
        fzt_merchantsFragment_tv_nearby = (TextView) merchantView.findViewById(R.id.fzt_merchantsFragment_tv_nearby);//附近
        fzt_merchantsFragment_tv_discount= (TextView) merchantView.findViewById(R.id.fzt_merchantsFragment_tv_discount);//折扣
        fzt_merchantsFragment_et_key= (EditText) merchantView.findViewById(R.id.fzt_merchantsFragment_et_key);//搜索输入框
        fzt_merchantsFragment_img_serch= (ImageView) merchantView.findViewById(R.id.fzt_merchantsFragment_img_serch);//搜索按钮

        fzt_merchantsFragment_tv_address.setOnClickListener(this);
        fzt_merchantsFragment_img_menu.setOnClickListener(this);
        fzt_merchantsFragment_img_serch.setOnClickListener(this);
        fzt_merchantsFragment_tv_nearby.setOnClickListener(this);
        fzt_merchantsFragment_tv_discount.setOnClickListener(this);
    }

    //下来加载的gridview对象
    private void scollViewss() {
        fzt_merchantsFragment_Adapter = new MerchantsFragment_addAdapter(getActivity(), list);
        fzt_merchantsFragment_pulltoRefresh.setAdapter(fzt_merchantsFragment_Adapter);

        // Registers the refresh listener before autoRefresh is called on the next line.
        update();
        //自动加载
       fzt_merchantsFragment_pulltoRefresh.autoRefresh();
       fzt_merchantsFragment_pulltoRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               AnimationUtils animationUtils = new AnimationUtils();
               view.startAnimation(animationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
               try {
                   // The click position indexes list directly; the item's integer "id" goes to the
                   // detail screen as extra "id", and an item without it throws JSONException,
                   // which is only logged.
                   startActivity(new Intent(getActivity(), MerchantsFragment_DetailActivity.class).putExtra("id",list.get(position).getInt("id")));

               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
       });

    }

    //下拉刷新更新数据
    private void update() {
        fzt_merchantsFragment_pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity()
                                .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A pull down always restarts from page 1 and resets first, so the response
                // replaces the list instead of being appended.
                page=1;
                first=1;
                getMerchantsInfor(getActivity());

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Leaves first at its current value, so once the first page has loaded the results
                // are appended; on failure the callback undoes this increment.
                page++;
                // 加载更多(底部)
                getMerchantsInfor(getActivity());

            }
        });

    }

    /**
     * 刷新数据
     *
     * @param adaper
     */
    private void Jiazai(BaseAdapter adaper) {
        // Used only on the append path; it redraws the grid and ends the pull-up loading state.
        adaper.notifyDataSetChanged();
        fzt_merchantsFragment_pulltoRefresh.onRefreshComplete();

    }


    /**
     * 初始化数据弹出框
     *
     */
    private void initListItem(List<String> list, String name) {
        setPopupWindowListener();
        // A new popup and listener are built on every open, replacing the previous ones.
        popupwindow = null;
        popupwindow = new MyPopupwindow(getActivity(), list, name, listener, fzt_merchantsFragment_et_key, 2);
        // Dims the window to 0.3 while the popup is open; the dismiss callback restores 1.0.
        backgroundAlpha((float) 0.3);
    }

    //方便取消pop的监听回调
    private void setPopupWindowListener() {
        listener = null;
        listener = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha((float) 1.0);
            }

            @Override
            public void onItemClickListener(int position) {
               // For example "12%(商家折扣12%)" becomes "12(商家折扣12)", because replace removes every %
               // sign; 全部 clears the filter instead.
               if(list_discount.get(position).contains("全部")){
                   discount="";
               }else{
                   discount=list_discount.get(position).replace("%","");
               }


                // Reloads from the first page with the new discount.
                fzt_merchantsFragment_pulltoRefresh.autoRefresh();
            }
        };
    }
    //影藏背景
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, so it needs the fragment to be attached
        // to an activity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils=new AnimationUtils();
        v.startAnimation(animationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
      // The address and nearby views also route here but have no case, so a tap on them only plays
      // the animation.
      switch(v.getId()){

          case R.id.fzt_merchantsFragment_img_menu://右侧菜单
              FragmentManager fm=getActivity().getSupportFragmentManager();
              FragmentTransaction transaction=fm.beginTransaction();
              // Looks the menu fragment up by tag "me_pop" so repeated taps reuse it; if it is
              // already added it is only shown, which avoids adding it twice.
              Fragment pop=fm.findFragmentByTag("me_pop");
              if(pop==null){
                  pop=new Me_pop_Fragment2();
              }
              if(pop.isAdded()){
                  transaction.hide(this).show(pop).commit();
              }else{
                  // The container id comes from the host activity's layout, not this fragment's
                  // view.
                  transaction.hide(this).add(R.id.Fzt_main_viewpager,pop,"me_pop").commit();
              }


              break;
          case R.id.fzt_merchantsFragment_tv_discount://折扣选择
              initListItem(list_discount,"请选择商家折扣");
              break;
          case R.id.fzt_merchantsFragment_img_serch://搜索
              keyword=fzt_merchantsFragment_et_key.getText().toString();
              fzt_merchantsFragment_pulltoRefresh.autoRefresh();
              break;

      }


    }
    //获取商家列表
    private void getMerchantsInfor(final Context context){
        // One timestamp is used both for the sign and for the time field, so the two stay
        // consistent.
        long time=System.currentTimeMillis();

        String url = MyUrl.url + MyUrl.getMerchantsInformation;
        Map<String, Object> map = new HashMap<>();

        JSONObject jsonObject2=new JSONObject();
        try {
            jsonObject2.put("disc",discount);
            jsonObject2.put("keyword",keyword);
            // city_id and type_id are always sent empty.
            jsonObject2.put("city_id","");
            jsonObject2.put("type_id","");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("data",jsonObject2.toString());
        // The sign is computed from exactly the serialized data string that is sent and from the
        // same time value.
        map.put("sign",""+ XUtil.md5(jsonObject2.toString(),time));
        map.put("appid", MyUrl.appId);
        map.put("time",""+time);
        map.put("page",""+page);
        map.put("uid", MyApplication.uid);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 is the only success path; any other status goes to the failure
                    // branch below.
                    if (result.getInt("status") == 0) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<JSONObject>>() {}.getType();
                        if (first == 1) {//如果是首次加载
                            list.clear();//清楚现在数据源中的数据
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(i));//获取当前页面的数据
                            }
                            fzt_merchantsFragment_Adapter.notifyDataSetChanged();//更新数据
                            // Over-scroll effects are turned off once data is shown.
                            fzt_merchantsFragment_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);//关闭越界滚动效果
                            fzt_merchantsFragment_pulltoRefresh.onRefreshComplete();//完成刷新
                            // From now on pull-up results append until the next pull down.
                            first = 2;
                            //上拉加载更多
                        } else {
                            // Inserting at q + i is the same as appending: with 10 items and 5 new
                            // ones, the new items fill positions 10 to 14.
                            int q = list.size();//获取现在数据源中的数据个数
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(q + i, result.getJSONArray("data").getJSONObject(i));//上次获取的数据个数后
                            }
                            Jiazai(fzt_merchantsFragment_Adapter);

                        }
                    }else{
                        // Undoes the pull-up increment: if page 3 fails, page goes back to 2, so
                        // the next pull up asks for 3 again.
                        if (first != 1) {
                            page--;
                        }
                        // Every non-zero status ends the refresh state and shows the message; a
                        // message containing "没有" on the first page also empties the list.
                        if(result.getString("msg").contains("没有")){
                            // Only a first-page "没有" answer empties the grid; on later pages the
                            // items already loaded stay.
                            if (first == 1) {
                                list.clear();
                                fzt_merchantsFragment_Adapter.notifyDataSetChanged();
                            }
                            fzt_merchantsFragment_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);//关闭越界滚动效果
                        }
                        fzt_merchantsFragment_pulltoRefresh.onRefreshComplete();//完成刷新

                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error also ends the refresh state so that the loading indicator does
                    // not keep spinning.
                    fzt_merchantsFragment_pulltoRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                 // A network error shows a toast and completes the refresh state.
                 if (first != 1) {
                     // Same rollback as for a failed status, so the next pull up retries the same
                     // page.
                     page--;
                 }
                 fzt_merchantsFragment_pulltoRefresh.onRefreshComplete();
                 MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();

            }

        });

    }


    @Override
    public void onDestroy() {
        // Only delegates to the superclass; nothing is released here.
        super.onDestroy();
    }


}

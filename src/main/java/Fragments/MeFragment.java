/*
 * Shows a product grid fed by paged, signed POST requests, with two header views above it: a
 * search bar, and a header holding an auto-advancing banner pager and four promotion images.
 * onCreateView wires the views and loads the promotions and banner, each from a one-day ACache
 * entry when present and otherwise from the network. It then adds the headers, installs the
 * adapter and refresh listener, and starts the first refresh. Pull-down resets paging and replaces
 * the shared item list, while pull-up advances the page and appends, with the first flag choosing
 * between them. The banner timer runs on a single-thread scheduler that only advances currentItem
 * and posts message 100 to a Handler that moves the pager, and onDestroyView stops both.
 */
package Fragments;

import Fragments.MerchantsFragments_child.Me_pop_Fragment;

import PelvaNia.PullToRefreshBase;
import PelvaNia.PullToRefreshGridView;

import MyView.FloatDragView_gouwu;
import MyView.HeaderGridView;
import MyView.MyPopupDialogWindow;
import MyView.MyToast;

import Utils.ACache;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.ImagePaperAdapter;
import adapter.MeFragment_addAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Button_type;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.GouwuCar_onlineActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Serves as the one click listener for the cart button, the address label, both menu buttons and
 * both search icons, dispatching on view id in onClick.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    private ACache aCache;
    private LinearLayout mefragment_key;
    private LinearLayout s_main_layout;
    private LinearLayout dotLayout;// 小点
    private LayoutInflater inflaters;

    private PullToRefreshGridView fzt_storeFragment_pulltoRefresh;// 主页刷新布局
    /**
     * meView is the root returned by onCreateView, and meView_header becomes the second header of
     * the grid in scollViewss.
     */
    private View meView, meView_header;// 主页   购物车页面 适配显示的页面
    private RelativeLayout fzt_meFragment_relayout_title;// 主页 刷新布局里的 标题
    private RelativeLayout relayout_gouwuche;// 购物车
    /**
     * The two fields share one id but sit in different parents: the first is in the in-grid header
     * view_key, the second in the floating bar mefragment_key, so each lookup must be scoped to
     * its own parent.
     */
    private EditText fzt_meFragment_header_et_key, fzt_meFragment_header_et_key2;// 搜索框
    private TextView fzt_storeFragment_address;// 地址
    private MyPopupDialogWindow popupwindow4;
    private RelativeLayout fzt_meFragment_header_relayout_menu, fzt_meFragment_header_relayout_menu2;

    private boolean isClick = false;
    private ImageView img_serch, img_serch2;

    private View view_key, layout_bj;
    // 顶部的ViewPager
    private List<ImageView> list2;
    // 小点
    private List<ImageView> dotViewList;
    private ViewPager store_viewPager;
    private MeFragment_addAdapter fzt_MyOder_Adapter;
    /**
     * 1 means the next successful response replaces the list. It is set to 2 after that, so later
     * responses append, and a pull-down sets it back to 1.
     */
    private int first = 1;
    /**
     * Sent as "page" in every item request; pull-down sets it to 1, pull-up adds one, and onError
     * takes one back when first is not 1.
     */
    private int page = 0;
    /**
     * Grid items as returned in the response "data" arrays; this same list object is passed to the
     * adapter, and onItemClick indexes it with position minus 4.
     */
    private List<JSONObject> list = new ArrayList();
    private RelativeLayout layoutGrop;
    private FloatDragView_gouwu floatDragView;
    /**
     * Holds the scheduler created by the most recent startPlay call; onDestroyView shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private RelativeLayout fzt_storeFragment_group;

    private ImageView[] img_specialView;
    /**
     * Four promotion slots; specialBack fills slot sort - 1 when at least four items arrive,
     * otherwise slots in response order.
     */
    private int[] img_specialId = {R.id_2.img_special1, R.id_2.img_special2, R.id_2.img_special3,
            R.id_2.img_special4};
    /**
     * Index of the banner page to show next; written by SlideShowTask on the scheduler thread and
     * by onPageSelected, read by the handler.
     */
    private int currentItem = 0;
    boolean isAutoPlay = true;

    private MyPopupDialogWindow.Listener listener4;
    private String keyword = "";// 搜索关键字
    /**
     * Sent as "type" in item requests; replaced by the Button_type argument when the fragment has
     * arguments.
     */
    private String type = "online";// 默认是主页数据
    private int[] f_location_count;

    private Button_type button_type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // All three layouts are inflated without a parent; view_key and meView_header are attached
        // later as grid headers in scollViewss.
        meView = inflater.inflate(R.layout.fzt_me_fragment, null);
        meView_header = inflater.inflate(R.layout.store_me_header, null);
        view_key = inflater.inflate(R.layout.mefragment_key, null);

        layout_bj = meView.findViewById(R.id_2.layout_bj);
        fzt_storeFragment_address = (TextView) meView.findViewById(R.id_2.fzt_storeFragment_address);

        // mefragment_key is the floating search bar in meView, shown only while the grid is
        // scrolled away from the top.
        mefragment_key = (LinearLayout) meView.findViewById(R.id_2.mefragment_key);
        fzt_meFragment_header_et_key = (EditText) view_key
                .findViewById(R.id_2.fzt_meFragment_header_et_key);
        img_serch = (ImageView) view_key.findViewById(R.id_2.img_serch);
        fzt_meFragment_header_et_key2 = (EditText) mefragment_key
                .findViewById(R.id_2.fzt_meFragment_header_et_key);
        img_serch2 = (ImageView) mefragment_key.findViewById(R.id_2.img_serch);

        fzt_meFragment_relayout_title = (RelativeLayout) meView
                .findViewById(R.id_2.fzt_meFragment_relayout_title);
        fzt_storeFragment_pulltoRefresh = (PullToRefreshGridView) meView
                .findViewById(R.id_2.fzt_meFragment_pulltoRefresh);
        store_viewPager = (ViewPager) meView_header.findViewById(R.id_2.fzt_me_fragment_viewPager);

        fzt_meFragment_header_relayout_menu = (RelativeLayout) view_key
                .findViewById(R.id_2.fzt_meFragment_header_relayout_menu);
        fzt_meFragment_header_relayout_menu.setOnClickListener(this);
        fzt_meFragment_header_relayout_menu2 = (RelativeLayout) mefragment_key
                .findViewById(R.id_2.fzt_meFragment_header_relayout_menu);
        fzt_meFragment_header_relayout_menu2.setOnClickListener(this);
        img_serch.setOnClickListener(this);
        img_serch2.setOnClickListener(this);

        fzt_storeFragment_address.setOnClickListener(this);
        aCache = ACache.get(getActivity());

        inflaters = inflater;
        // When arguments are set, they must carry a Button_type under "button_type", since its
        // value is read without a null check.
        if (getArguments() != null) {
            button_type = (Button_type) getArguments().getSerializable("button_type");
            type = button_type.getButton_type();
        }

        fzt_storeFragment_pulltoRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Position 4 maps to list index 0, so tapping position 6 opens the detail screen with
            // the "id" of list.get(2).
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 前4个位置是头部布局
                if (position >= 4) {
                    new AnimationUtils();
                    view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
                    // An item without an int "id" throws JSONException here, so no activity starts
                    // and only the stack trace is printed.
                    try {
                        startActivity(
                                new Intent(getActivity(), GoodsKind_DetailActivity.class).putExtra("id",
                                        list.get(position - 4).getInt("id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Filled before specialBack can run below, because specialBack writes into these slots by
        // index.
        img_specialView = new ImageView[img_specialId.length];

        for (int i = 0; i < img_specialId.length; i++) {
            img_specialView[i] = (ImageView) meView_header.findViewById(img_specialId[i]);
        }

        // Must run before the banner is built, because it looks up and clears dotLayout, which the
        // banner version of initView fills with dots.
        initView(inflater);
        // The cache key is the endpoint path plus the type, matching the key getSpecialSelling
        // writes. A hit renders immediately with no request.
        if (aCache.getAsJSONObject(MyUrl.getSpecialSell + "wap_today_sale") == null) {
            getSpecialSelling("wap_today_sale");
        } else {
            specialBack(aCache.getAsJSONObject(MyUrl.getSpecialSell + "wap_today_sale"));
        }

        // Adds the headers, sets the adapter and refresh listener, and triggers the first refresh
        // of the item grid.
        scollViewss();

        // On a cache hit, bannerBack builds the pager and starts the timer right away; on a miss,
        // that happens when getBanner's response arrives.
        if (aCache.getAsJSONObject(MyUrl.getHomeBanner + "shop_main_banner") == null) {
            getBanner("shop_main_banner", inflaters);
        } else {
            bannerBack(aCache.getAsJSONObject(MyUrl.getHomeBanner + "shop_main_banner"));

        }
        return meView;
    }

    /**
     * Attaches the floating cart view to the fzt_meFragment_group layout, using s_main_layout from
     * the hosting activity, so the fragment must be attached to its activity when this runs.
     */
    private void initView(LayoutInflater inflater) {
        dotLayout = (LinearLayout) meView_header.findViewById(R.id_2.dotLayout);
        dotLayout.removeAllViews();

        fzt_storeFragment_group = (RelativeLayout) meView
                .findViewById(R.id_2.fzt_meFragment_group);
        // 添加购物车悬浮

        s_main_layout = (LinearLayout) getActivity().findViewById(R.id_2.s_main_layout);

        // The returned layout contains relayout_gouwuche, whose click opens the online cart.
        layoutGrop = FloatDragView_gouwu.addFloatDragView(getActivity(), fzt_storeFragment_group, null,
                s_main_layout);
        relayout_gouwuche = (RelativeLayout) layoutGrop.findViewById(R.id_2.relayout_gouwuche);
        relayout_gouwuche.setOnClickListener(this);
        // 添加购物车悬浮end
    }

    /**
     * Builds one banner page per image and one dot per page, with the first dot pressed. Each call
     * makes new lists and registers another page listener on the same pager.
     */
    private void initView(LayoutInflater inflater, JSONArray jsonArray) {
        // 小点
        list2 = new ArrayList();
        dotViewList = new ArrayList<ImageView>();

        // A null or empty array shows a single default image, so the pager always has at least one
        // page on this path.
        if (jsonArray == null || jsonArray.length() == 0) {
            final ImageView img1 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
            img1.setBackgroundResource(R.mipmap.merchants_moren);
            list2.add(img1);
        } else {
            // An item whose "pic" can't be read is skipped by the catch below, so list2 and the
            // dots count only readable items.
            for (int i = 0; i < jsonArray.length(); i++) {
                final ImageView img = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
                try {

                    // The image URL is urlPic followed by the item's "pic". It loads
                    // asynchronously, and only onSuccess acts, so a failed load leaves that page
                    // without a background.
                    XUtil.display(img, MyUrl.urlPic + jsonArray.getJSONObject(i).getString("pic"),
                            false, new Callback.CommonCallback<Drawable>() {

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                }

                                @Override
                                public void onFinished() {
                                }

                                @Override
                                public void onSuccess(Drawable result) {
                                    img.setBackground(result);
                                }
                            });
                    list2.add(img);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        for (int i = 0; i < list2.size(); i++) {
            // 动态的配指定的图片
            ImageView dotView = new ImageView(getActivity());
            // Each dot is a square whose width and height come from width_14_8, with 5-pixel
            // margins on both sides.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                            ActionBar.LayoutParams.WRAP_CONTENT));

            params.leftMargin = 5;
            params.rightMargin = 5;
            params.height = (int) getResources().getDimension(R.dimen.width_14_8);
            params.width = (int) getResources().getDimension(R.dimen.width_14_8);
            if (i == 0) {
                dotView.setBackgroundResource(R.drawable.point_press);
            } else {
                dotView.setBackgroundResource(R.drawable.point_unpressed);
            }
            dotLayout.addView(dotView, params);
            dotViewList.add(dotView);
        }

        // The cast holds because list2 is always created as an ArrayList at the top of this
        // method.
        ImagePaperAdapter adapter1 = new ImagePaperAdapter((ArrayList<ImageView>) list2);

        store_viewPager.setAdapter(adapter1);
        store_viewPager.setCurrentItem(0);// 设置显示第一个
        // Keeps currentItem and the dots in step with manual swipes, and wraps swipes past either
        // end.
        store_viewPager.addOnPageChangeListener(new MyPageChangeListener());

    }

    /**
     * The first tick comes one second after the call, then one every four seconds. Each call
     * creates a new executor and stores it in the field.
     */
    private void startPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
    }

    /**
     * 布局滚动
     */
    private void scollViewss() {
        // These two headers take the leading grid positions, which is why onItemClick ignores
        // positions below 4.
        fzt_storeFragment_pulltoRefresh.getGridView().addHeaderView(view_key, null, true);
        fzt_storeFragment_pulltoRefresh.getGridView().addHeaderView(meView_header, null, true);

        fzt_MyOder_Adapter = new MeFragment_addAdapter(getActivity(), list);
        fzt_storeFragment_pulltoRefresh.setAdapter(fzt_MyOder_Adapter);

        // Swaps the title bar and the floating search bar depending on whether the first visible
        // item is the top one.
        fzt_storeFragment_pulltoRefresh.getGridView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // 滚到顶部时显示标题，否则显示悬浮搜索栏
                if (firstVisibleItem == 0) {
                    // The visibility checks let setVisibility run only on a change of state, not
                    // on every scroll callback.
                    if (fzt_meFragment_relayout_title.getVisibility() == View.GONE) {
                        fzt_meFragment_relayout_title.setVisibility(View.VISIBLE);
                        mefragment_key.setVisibility(View.GONE);
                    }
                } else {
                    if (fzt_meFragment_relayout_title.getVisibility() == View.VISIBLE) {
                        fzt_meFragment_relayout_title.setVisibility(View.GONE);
                        mefragment_key.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // The refresh listener is registered before autoRefresh, so the refresh started here
        // reaches getMerchantsInfor.
        update();
        fzt_storeFragment_pulltoRefresh.autoRefresh();
    }

    /**
     * 刷新
     */
    private void update() {
        // OnRefreshListener2 gives pull-down and pull-up separate callbacks, which map to reload
        // and append.
        fzt_storeFragment_pulltoRefresh
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                        // 下拉刷新
                        String label = DateUtils.formatDateTime(getActivity(),
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                        // 设置更新时间
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                        // Setting page and first together makes the request ask for page 1 and
                        // makes its success replace the list instead of appending.
                        page = 1;
                        // 获取店铺数据
                        first = 1;
                        getMerchantsInfor(getActivity());
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                        // 加载更多数据
                        page = page + 1;
                        // page is raised before the request; if the request fails, onError lowers
                        // it again so the same page is asked for next time.
                        getMerchantsInfor(getActivity());
                    }
                });
    }

    /**
     * 加载后的处理工作
     */
    private void Jiazai(BaseAdapter adapter) {
        // Used only for appended pages: it redraws the grid from the grown list and ends the
        // pull-up indicator.
        adapter.notifyDataSetChanged();
        fzt_storeFragment_pulltoRefresh.onRefreshComplete();
    }

    /**
     * Every click plays the fade animation first. Both search icons share the id img_serch and
     * both menu buttons share one id, so one case serves each pair.
     */
    @Override
    public void onClick(View v) {
        new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
        switch (v.getId()) {

            case R.id_2.relayout_gouwuche:
                startActivity(new Intent(getActivity(), GouwuCar_onlineActivity.class)
                        .putExtra("type", "online"));
                break;
            case R.id_2.fzt_storeFragment_address:
                initListItem4();
                break;
            case R.id_2.fzt_meFragment_header_relayout_menu:

                // Reuses a Me_pop_Fragment found by its class-name tag, or adds a new one to
                // Fzt_main_viewpager under that tag; this fragment is hidden either way.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment fragment = fm.findFragmentByTag(Me_pop_Fragment.class.getName());
                if (fragment == null) {
                    fragment = new Me_pop_Fragment();
                }
                if (fragment.isAdded()) {
                    transaction.hide(this).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
                } else {
                    transaction.hide(this).add(R.id_2.Fzt_main_viewpager, fragment, Me_pop_Fragment.class.getName()).commit();
                }

                break;
            case R.id_2.img_serch:

                // Reads whichever field is on screen: the in-grid field while the floating bar is
                // hidden, otherwise the floating one.
                if (mefragment_key.getVisibility() == View.GONE) {
                    keyword = fzt_meFragment_header_et_key.getText().toString();
                } else {
                    keyword = fzt_meFragment_header_et_key2.getText().toString();
                }
                // The new keyword is sent with the next getMerchantsInfor request.
                fzt_storeFragment_pulltoRefresh.autoRefresh();
                break;
        }

    }

    /**
     * 数据请求
     */
    private void getMerchantsInfor(final Context context) {
        // One timestamp is used both in the signature and as the "time" field, so both must come
        // from this single value.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getMeFragmentData;
        Map<String, Object> map = new HashMap<>();
        // The body asks for ten items per page, filtered by type and keyword, with "info" fixed at
        // "0".
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", type);
            jsonObject.put("keyword", keyword);
            jsonObject.put("page", page);
            jsonObject.put("pagesize", 10);
            jsonObject.put("info", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        // The sign is XUtil.md5 over the exact "data" string and the timestamp, so toString runs
        // only after every field is put.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);

        // Results are applied through the first flag: a first page clears the shared list, later
        // pages add to it, and each path ends the refresh indicator.
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success; any other status ends the refresh and shows the
                    // server's "msg".
                    if (result.getInt("status") == 0) {
                        // A first-page response clears the list before filling it, so a reload or
                        // a new search never shows old items; first then becomes 2.
                        if (first == 1) {
                            list.clear();
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            fzt_MyOder_Adapter.notifyDataSetChanged();
                            fzt_storeFragment_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_storeFragment_pulltoRefresh.onRefreshComplete();
                            first = 2;
                        } else {
                            for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                                list.add(result.getJSONArray("data").getJSONObject(i));
                            }
                            Jiazai(fzt_MyOder_Adapter);
                        }
                    } else {
                        // Unlike onError, this branch leaves page unchanged.
                        fzt_storeFragment_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        fzt_storeFragment_pulltoRefresh.onRefreshComplete();
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT,
                                2).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure ends the refresh indicator and shows a fixed connection message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Only appends roll back: if page 3 fails, page goes back to 2, so the next
                // pull-up asks for 3 again. A failed first load keeps page, and pull-down sets it
                // to 1 anyway.
                if (first != 1) {
                    page = page - 1;
                }
                fzt_storeFragment_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                fzt_storeFragment_pulltoRefresh.onRefreshComplete();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();

            }
        });
    }

    /**
     * banner 数据获取
     */
    public void getBanner(final String type, final LayoutInflater inflaters) {
        // The type parameter shadows the field, so the banner type, not the grid type, goes into
        // "type_" and into the cache key. Unlike item requests, this one also sends the uid.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getHomeBanner;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type_", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // aCache is null after onDestroy, so a response that arrives later is dropped
                // before it touches the cache or the views.
                if (aCache == null) {
                    return;
                }
                // Cached under the same key that onCreateView looks up, for one day. Until it
                // expires, the banner is built from the cache with no request.
                aCache.put(MyUrl.getHomeBanner + type, result, ACache.TIME_DAY);
                // Runs after caching, so the same response builds the banner now and again from
                // the cache on later views.
                bannerBack(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(MyApplication.getContext(), "网络连接异常，请检查网络后重试.",
                        Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * 数据请求
     */
    public void getSpecialSelling(final String type) {
        // Follows the same signed request and one-day cache pattern as getBanner, keyed by
        // getSpecialSell plus the type.
        final long[] time = {System.currentTimeMillis()};
        String url = MyUrl.url + MyUrl.getSpecialSell;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type_", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time[0]));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time[0]);

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                if (aCache == null) {
                    return;
                }
                // This key is the one onCreateView checks, so a success suppresses the request for
                // one day.
                aCache.put(MyUrl.getSpecialSell + type, result, ACache.TIME_DAY);
                specialBack(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(MyApplication.getContext(), "网络连接异常，请检查网络后重试.",
                        Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Renders only status 0 responses; otherwise the server's "msg" is shown and the slots keep
     * their current images.
     */
    private void specialBack(JSONObject result) {
        try {
            if (result.getInt("status") == 0) {
                if (result.getJSONArray("data").length() >= 4) {
                    // 信息不少于4条时按 sort 放入对应的图片位置

                    for (int i = 0; i < result.getJSONArray("data").length(); i++) {
                        // sort is 1-based: an item with sort 3 goes into img_specialView[2] and is
                        // made visible. A sort outside 1 to 4 falls outside the array, and only
                        // JSONException is caught.
                        img_specialView[result.getJSONArray("data").getJSONObject(i).getInt("sort") - 1]
                                .setVisibility(View.VISIBLE);
                        XUtil.display(
                                img_specialView[result.getJSONArray("data").getJSONObject(i)
                                        .getInt("sort") - 1],
                                MyUrl.urlPic
                                        + result.getJSONArray("data").getJSONObject(i).getString("pic"),
                                false);

                    }

                } else {
                    // 信息少于4条时按顺序放入图片位置
                    for (int i = 0; i < result.getJSONArray("data").length(); i++) {

                        // Fills slots in order, item i into slot i; this branch doesn't change
                        // slot visibility.
                        XUtil.display(img_specialView[i],
                                MyUrl.urlPic
                                        + result.getJSONArray("data").getJSONObject(i).getString("pic"),
                                false);
                    }

                }
            } else {
                MyToast.makeText(MyApplication.getContext(), result.getString("msg"),
                        Toast.LENGTH_SHORT, 2).show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Both status branches build the pager and start the timer, a failure using the single default
     * image. A JSONException skips both.
     */
    private void bannerBack(JSONObject result) {
        try {
            // Needs initView(inflater) to have run first, because it fills dotLayout.
            if (result.getInt("status") == 0) {
                initView(inflaters, result.getJSONArray("data"));
                startPlay();
            } else {
                // A null array makes initView show the default image, so the timer still has one
                // page to cycle.
                initView(inflaters, null);
                startPlay();
                MyToast.makeText(MyApplication.getContext(), result.getString("msg"),
                        Toast.LENGTH_SHORT, 2).show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * shutdownNow stops further ticks, and removeMessages drops any queued switch so the handler
     * doesn't move a pager whose view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        handler.removeMessages(100);
    }

    /**
     * Nulling aCache is the signal the network callbacks check before caching and rendering.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        aCache = null;
    }

    /**
     * 地址选择widget
     */
    private void initListItem4() {
        // Builds a fresh popup on each click, anchored to the title bar, and dims layout_bj to
        // half alpha; the listener's dismiss callback restores it.
        setPopupWindowListener4();
        popupwindow4 = null;
        popupwindow4 = new MyPopupDialogWindow(getActivity(), "地址选择", listener4,
                fzt_meFragment_relayout_title, null, null, null);

        layout_bj.setVisibility(View.VISIBLE);
        backgroundAlpha(0.5f);

    }

    /**
     * Recreated on each popup open. The click callback keeps only the text before the first comma,
     * so "A,B" shows "A", and a string with no comma shows whole.
     */
    private void setPopupWindowListener4() {
        listener4 = null;
        listener4 = new MyPopupDialogWindow.Listener() {

            @Override
            public void onPopupWindowDismissListener() {

                layout_bj.setVisibility(View.GONE);
                backgroundAlpha(1.0f);

            }

            @Override
            public void onClickListener(View v, String address) {
                fzt_storeFragment_address.setText(address.split(",")[0]);

            }
        };
    }

    /**
     * Changes only the alpha of the layout_bj overlay, not of the window.
     */
    public void backgroundAlpha(float bgAlpha) {

        layout_bj.setAlpha(bgAlpha);

    }

    /**
     * 轮播定时任务
     */
    private class SlideShowTask implements Runnable {
        /**
         * Runs on the scheduler thread, so it touches no views: it only advances the index and
         * asks the handler to move the pager.
         */
        @Override
        public void run() {
            synchronized (store_viewPager) {
                // Wraps to the first image after the last one. For example, with 3 images, 2
                // becomes 0. This needs list2 to hold at least one image, and an empty "data"
                // array falls back to the default image.
                currentItem = (currentItem + 1) % list2.size();
                // The main-thread handler applies currentItem, as ViewPager must be changed from
                // that thread.
                handler.sendEmptyMessage(100);
            }
        }
    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Shadows the outer field. It records whether the last gesture went on to settle, which
         * tells a completed page change apart from a drag that stopped at an edge.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            // The states are ViewPager's drag (1), settling (2) and idle (0) constants.
            switch (state) {
                case 1:// 手势滑动，空闲中
                    isAutoPlay = false;
                    System.out.println(" 手势滑动，空闲中");
                    break;
                case 2:// 界面切换中
                    isAutoPlay = true;
                    System.out.println(" 界面切换中");
                    break;
                case 0:// 滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (store_viewPager.getCurrentItem() == store_viewPager.getAdapter().getCount() - 1
                            && !isAutoPlay) {
                        // A drag on the last page that ends idle without settling jumps to the
                        // first; with 3 pages, a stalled drag on page 2 lands on page 0.
                        store_viewPager.setCurrentItem(0);
                        System.out.println(" 滑动到最后一张");
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (store_viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        // The same wrap the other way: a stalled drag on page 0 jumps to the last
                        // page.
                        store_viewPager.setCurrentItem(store_viewPager.getAdapter().getCount() - 1);
                        System.out.println(" 滑动到第一张");
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Lets the timer continue from a page chosen by hand: with 3 pages, after a swipe to
            // page 1, the next tick shows page 2.
            currentItem = pos;
            // Exactly one dot, the one at the selected index, gets the pressed drawable.
            for (int i = 0; i < dotViewList.size(); i++) {
                if (i == pos) {
                    ((View) dotViewList.get(pos)).setBackgroundResource(R.drawable.point_press);
                } else {
                    ((View) dotViewList.get(i))
                            .setBackgroundResource(R.drawable.point_unpressed);
                }
            }
        }
    }

    /*
     * 切换轮播图片
     */
    private Handler handler = new Handler() {
        // The no-argument Handler constructor binds to the looper of the thread that creates the
        // fragment, and that is where the pager switches run.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Moves the pager to the index prepared by SlideShowTask, which fires
                    // onPageSelected and updates the dots.
                    store_viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
                    break;
            }
        }

        ;
    };
}

/*
 * Builds the home screen as one vertical scroll column: a header with a banner carousel, notice
 * line, menu buttons and up to four special-offer images, then one block per floor, a merchant
 * grid, and a floating floor index that jumps the scroll position. onCreateView wires the views
 * and starts the location client. For each data set it either renders a JSON value already held in
 * ACache or posts a signed request whose success handler caches the reply for a day and passes it
 * to the same render method. The header is added to myScrollView_layout first, and floors and
 * merchants follow in the order their data is rendered. aCache is nulled in onDestroy, and the
 * success callbacks test it before caching or drawing.
 */
package Fragments;

import MyView.Agreement_Dialog;
import MyView.FloatDragView;
import MyView.HomeNotice_dialog;
import MyView.ItemContainer;
import MyView.MyGridView;
import MyView.MyPopupDialogWindow;
import MyView.MyToast;

import Utils.ACache;
import Utils.GetAgreement;
import Utils.GetTypeInterface;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.ImagePaperAdapter;
import adapter.StateFragment_addAdapter;
import adapter.StateFragment_addAdapter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Button_type;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.example.tanbo.activity.ButtonHtmlActivity;
import com.example.tanbo.activity.Goods_kindActivity;
import com.example.tanbo.activity.MainActivity;
import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.activity.MipcaActivityCapture;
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

/**
 * 首页
 */

public class StoreFragment2 extends Fragment implements View.OnClickListener {

    /**
     * storeView is the fragment root; storeView_header is inflated on its own and inserted as the
     * first child of the scroll layout; layout_bj is the overlay shown behind the address popup.
     */
    private View storeView, storeView_header, layout_bj;
    private int count_f = 0;
    private TextView fzt_storeFragment_address,tv_notice,
    tv_noticeTitle;// 地址
    private ScrollView myScrollView;
    private LinearLayout myScrollView_layout;// 生成滚动的布局
    /**
     * Estimated top offset of each floor, filled by addViewProduts at index floor-1; it is
     * allocated once, sized by the floor count passed on the first call.
     */
    int[] f_location_top;// 楼层的frame值
    private boolean isClick = false;
    private final static int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Floor list returned by floatDragView; clickView reads its children at position + 1, where
     * position 0 is the back-to-top entry.
     */
    private LinearLayout layoutGrop;// 楼层列表
    private ViewPager store_viewPager;// 轮播图
    private LinearLayout dotLayout;
    private  List<ImageView> dotViewList;
    private RelativeLayout fzt_storeFragment_group, fzt_storeFragment_relayout_title;// 楼层列表, 标题
    private LinearLayout s_main_layout;// 底部按钮本获取高度

    /**
     * Receives taps from the floating floor list and scrolls myScrollView to the chosen floor.
     */
    private FloatDragView.OnclickFloor onclickFloor;// 楼层点击
    private List<String> list = new ArrayList<>();

    /**
     * Position of the highlighted floor entry: 0 for the top, f for floor f. It starts at 0, so a
     * first tap on the top entry does nothing.
     */
    private int lastPosition = 0;// 判断上次点击楼层
    private ImageView fzt_storFragment_img_erweima;// 二维码

    /**
     * Timer thread that advances the carousel; startPlay replaces it and onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Carousel page index shared by the timer task, the handler and the page listener.
     */
    private int currentItem = 0;
    boolean isAutoPlay = true;
    /**
     * Carousel pages; initView(inflater, array) always puts at least one image here, so the modulo
     * in SlideShowTask never divides by zero.
     */
    private List<ImageView> list2;
    private HomeNotice_dialog dialog_notice;
    private HomeNotice_dialog.Onclick onclick_notice;
    private FloatDragView floatDragView;
    private ItemContainer mItemContainerAdd;// 菜单

    /**
     * Floor count used as the divisor in the floor scroll offset; it starts at 1 so a tap before
     * dealGoods runs does not divide by zero.
     */
    private  int floor_length=1;
    private DisplayMetrics dm;// 手机屏幕信息
    /**
     * One-day response cache; nulled in onDestroy so late network callbacks can tell the fragment
     * is gone.
     */
    private ACache aCache;

    /**
     * Inflater kept from onCreateView because addItem, addViewProduts and the carousel build views
     * later, from cache reads and network callbacks.
     */
    private LayoutInflater inflaters;

    @Override
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout attributes on the XML root are ignored;
        // onCreateView returns this view to the fragment manager.
        storeView = inflater.inflate(R.layout.fzt_store_fragment, null);
        storeView_header = inflater.inflate(R.layout.store_fragment_header, null);
        inflaters=inflater;
        dm = getActivity().getResources().getDisplayMetrics();// 手机屏幕信息
        layout_bj = (View) storeView.findViewById(R.id.layout_bj);
        mItemContainerAdd = (ItemContainer) storeView_header.findViewById(R.id.item_container_add);
        tv_notice = (TextView) storeView_header.findViewById(R.id.tv_notice);
        tv_noticeTitle = (TextView) storeView_header.findViewById(R.id.tv_noticeTitle);
        myScrollView_layout = (LinearLayout) storeView.findViewById(R.id.myScrollView_layout);
        myScrollView = (ScrollView) storeView.findViewById(R.id.myScrollView);
        fzt_storFragment_img_erweima = (ImageView) storeView.findViewById(R.id.fzt_storFragment_img_erweima);
        fzt_storeFragment_relayout_title = (RelativeLayout) storeView.findViewById(R.id.fzt_storeFragment_relayout_title);
        fzt_storeFragment_address = (TextView) storeView.findViewById(R.id.fzt_storeFragment_address);
        store_viewPager = (ViewPager) storeView_header.findViewById(R.id.fzt_store_fragment_viewPager);
        // One slot per special-offer id; specialBack later places images into these views by
        // index.
        img_specialView = new ImageView[img_specialId.length];
        for (int i=0;i<img_specialId.length;i++){
            img_specialView[i] = (ImageView) storeView_header.findViewById(img_specialId[i]);
        }
       aCache=ACache.get(getActivity());
        // For the top entry it scrolls to the header's height, which puts the first floor at the
        // top. For floor f it scrolls to the header height plus f equal-height steps.
        onclickFloor = new FloatDragView.OnclickFloor() {// 楼层点击滑动监听
            @Override
            public void click(View view, int f) {
                // clickView runs before lastPosition changes because it uses the old value to
                // clear the previous highlight.
                if (f == 0) {// 回到顶部
                    if (lastPosition != 0) {
                        isClick = true;
                        clickView((TextView) view);
                        lastPosition = 0;
                        myScrollView.scrollTo(0, storeView_header.getHeight());// 回到顶部
                    }
                } else {
                    if (lastPosition != f) {// 当次点击不同于上一次点击
                        isClick = true;
                        clickView((TextView) view);
                        // 改变当前点击颜色
                        lastPosition = f;// 当前点击， 赋值 为上次点击
                     // Step height is the column height minus the first child (the header) and the
                     // last child, divided by the floor count. Example: column 3600, header 600,
                     // last child 800, 4 floors gives k = 550, so floor 2 scrolls to 600 + 1100 =
                     // 1700.
                     int  k= (myScrollView_layout.getHeight()-myScrollView_layout.getChildAt(0).getHeight()-myScrollView_layout.getChildAt(myScrollView_layout.getChildCount()-1).getHeight())/floor_length;
                        myScrollView.scrollTo(0, storeView_header.getHeight()+k*f);

                    }
                }
            }
        };
         // Must run before any rendering below, since it fetches dotLayout and s_main_layout,
         // which the carousel and dealGoods use.
         initView();// 初始化
        showDialog();// 公告
        getAddress();// 买家位置
        // Adds the header now, so it stays child 0 ahead of every floor and merchant block.
        scollViewss();

        // Cache key is the base URL plus "floor", the same key getFloor writes on success.
        if(aCache.getAsJSONObject(MyUrl.url+"floor")==null) {
            getFloor(getActivity());// 首页楼层数据列表
        }else{
            dealGoods(aCache.getAsJSONObject(MyUrl.url+"floor"));
        }
        // Key is the banner endpoint plus the type string, matching what getBanner stores for that
        // type.
        if(aCache.getAsJSONObject(MyUrl.getHomeBanner+"wap_main_banner")==null){
            getBanner("wap_main_banner");
        }else{
            bannerBack(aCache.getAsJSONObject(MyUrl.getHomeBanner+"wap_main_banner"));
        }
        if(aCache.getAsJSONObject(MyUrl.getSpecialSell+"wap_today_sale")==null) {
            getSpecialSelling("wap_today_sale");// 今日特价
        }else {
            specialBack(aCache.getAsJSONObject(MyUrl.getSpecialSell+"wap_today_sale"));
        }
        fzt_storeFragment_address.setOnClickListener(this);
        fzt_storFragment_img_erweima.setOnClickListener(this);
        // Button items sit in the nested path data[0].data; a missing level throws and leaves the
        // menu empty.
        if(aCache.getAsJSONObject(MyUrl.url+"home_button")==null) {
            getButton();//button分类
        }else {
            try {
                JSONArray jsonArray_type = aCache.getAsJSONObject(MyUrl.url + "home_button").getJSONArray("data").getJSONObject(0).getJSONArray("data");
                for (int i = 0; i < jsonArray_type.length(); i++) {
                    addItem(jsonArray_type.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Merchants are cached as the bare data array, so they are read back with getAsJSONArray
        // rather than getAsJSONObject.
        if(aCache.getAsJSONArray(MyUrl.url+"shops")!=null) {
            addMerchants(aCache.getAsJSONArray(MyUrl.url+"shops"));// 商家列表
        }else {
            getMerchants(getActivity());// 获取商家
        }
        // The notice is cached as a plain title string written by getNewsNotice.
        if(aCache.getAsString("notices")!=null){
            tv_notice.setText(aCache.getAsString("notices"));
        }else {
            getNewsNotice(getActivity());// 公告
        }
        return storeView;
    }

    private void initView() {
        dotLayout=(LinearLayout)storeView_header.findViewById(R.id.dotLayout);
        // Clears carousel dots left from any earlier build.
        dotLayout.removeAllViews();
        fzt_storeFragment_group = (RelativeLayout) storeView.findViewById(R.id.fzt_storeFragment_group);
        // Looked up in the hosting activity, not in this fragment's view; its height feeds the
        // notice dialog size and the floating floor list.
        s_main_layout = (LinearLayout) getActivity().findViewById(R.id.s_main_layout);// 底部按钮
    }

    /**
     * 初始化菜单button
     *
     * @param jsonObject
     */
    private void addItem(final JSONObject jsonObject) {
        // Builds one menu cell from a JSON item with pic, title, color and url_android and appends
        // it to the menu container, so items appear in call order.
        View view = inflaters.inflate(R.layout.home_button_item, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        ImageView img = (ImageView) view.findViewById(R.id.img_button);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        try {
           XUtil.display(img, MyUrl.urlPic + jsonObject.getString("pic"), true);
            tv_title.setText(jsonObject.getString("title"));
            // The color string must be in a format that Color.parseColor accepts.
            tv_title.setTextColor(Color.parseColor(jsonObject.getString("color")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils=new AnimationUtils();
                v.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getActivity(),R.anim.bg_alpha));
                try {
                    if (jsonObject.getString("url_android").contains("http://") || jsonObject.getString("url_android").contains("https://")){
                        startActivity(new Intent(getActivity(),ButtonHtmlActivity.class)
                                .putExtra("url",jsonObject.getString("url_android")));
                    }else {
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        String s= jsonObject.getString("url_android");
                        try {
                            // Comma form: the first segment names the target and later segments
                            // carry "id_" or "type_" tags. Example "Abc.class,id_7,type_3" sets id
                            // "7" and type "3". A segment holding both tags sets only the id,
                            // because "id_" is tested first.
                            if (s.contains(",")){
                                Button_type button_type=new Button_type();
                                for (int i=0;i<s.split(",").length;i++){
                                    if (s.split(",")[i].contains("id_")){
                                        button_type.setButton_id(s.split(",")[i].replace("id_",""));
                                    }else  if (s.split(",")[i].contains("type_")){
                                        button_type.setButton_type(s.split(",")[i].replace("type_",""));
                                    }
                                }
                                bundle.putSerializable("button_type",button_type);
                                // "class" anywhere in the string selects an activity in the
                                // activity package, named by the first segment without ".class".
                                // Otherwise the first segment names a fragment class in the
                                // Fragments package.
                                if (jsonObject.getString("url_android").contains("class")) {
                                    Class clazz = Class.forName("com.example.tanbo.activity."
                                            + s.split(",")[0].replace(".class", ""));
                                    intent.setClass(getActivity(), clazz).putExtras(bundle);
                                    startActivity(intent);
                                }else {
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction transaction = fm.beginTransaction();
                                    // Reflection needs a public no-argument constructor. This
                                    // fragment is hidden and the new one is shown or added into
                                    // the main container in the same transaction.
                                    Fragment fragment = (Fragment) Class.forName("Fragments." + s.split(",")[0]).newInstance();
                                    fragment.setArguments(bundle);
                                    if (fragment.isAdded()) {
                                        transaction.hide(StoreFragment2.this).show(fragment).commit();
                                    } else {
                                        transaction.hide(StoreFragment2.this).add(R.id.Fzt_main_viewpager, fragment).commit();
                                    }
                                    // After switching to MeFragment, message 0 goes to
                                    // MainActivity's static handler.
                                    if (fragment instanceof MeFragment) {// 个人中心
                                        MainActivity.handler.sendEmptyMessage(0);
                                    }
                                }
                            }else {// 无参数跳转
                                // Form without a comma: no Button_type is built, and the fragment
                                // gets null arguments.
                                if (s.contains("class")) {
                                    Class clazz = Class.forName("com.example.tanbo.activity." + s.replace(".class", ""));
                                    intent.setClass(getActivity(), clazz);
                                    startActivity(intent);
                                }else {
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction transaction = fm.beginTransaction();
                                    Fragment fragment = (Fragment) Class.forName("Fragments." + s.split(",")[0]).newInstance();
                                    fragment.setArguments(null);
                                    if (fragment.isAdded()) {
                                        transaction.hide(StoreFragment2.this).show(fragment).commit();
                                    } else {
                                        transaction.hide(StoreFragment2.this).add(R.id.Fzt_main_viewpager, fragment).commit();
                                    }
                                    if (fragment instanceof MeFragment) {// 个人中心
                                        MainActivity.handler.sendEmptyMessage(0);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    // Items are appended in array order, and getButton requests them sorted by `sort` ascending.
    mItemContainerAdd.addView( view);
}

    ImageView[] img_specialView;
    /**
     * Exactly four special-offer slots; specialBack indexes them from 0 to 3.
     */
    private int[] img_specialId = new int[]{R.id.img_special1, R.id.img_special2, R.id.img_special3, R.id.img_special4};
    ImagePaperAdapter adapter1;

    /**
     * 轮播图
     *
     * @param jsonArray
     */
    private void initView(LayoutInflater inflater, JSONArray jsonArray) {
        // Both lists are rebuilt on every call, so the page listener and timer always see the
        // latest pages.
        list2 = new ArrayList<>();
        dotViewList=new ArrayList<>();
        // A null or empty array shows one default image, so the pager and dot row get one page.
        if (jsonArray == null || jsonArray.length() == 0) {
            ImageView img = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
            img.setBackgroundResource(R.mipmap.merchants_moren);
            list2.add(img);
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                final ImageView img = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
                try {
                    // Each image loads asynchronously and becomes the view's background only on
                    // success; a failed load leaves a blank page.
                    XUtil.display(img, MyUrl.urlPic + jsonArray.getJSONObject(i).getString("pic"), false, new org.xutils.common.Callback.CommonCallback<Drawable>() {
                               @Override
                               public void onSuccess(Drawable result) {
                                   img.setBackground(result);
                               }

                               @Override
                               public void onError(Throwable ex, boolean isOnCallback) {

                               }

                               @Override
                               public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                               }

                               @Override
                               public void onFinished() {

                               }
                           }
                    );
                    // Added only after "pic" was read; an entry without it throws first and gets
                    // no page, so the page count can be lower than the array length.
                    list2.add(img);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // 根据ViewPageer当前的Item数添加相应的圆点View
        for (int i = 0; i < list2.size(); i++) {
            ImageView dotView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.height = (int) (getResources().getDimension(R.dimen.width_14_8));
            params.width = (int) (getResources().getDimension(R.dimen.width_14_8));

            if (i == 0) {
                dotView.setBackgroundResource(R.drawable.point_press);
            } else {
                dotView.setBackgroundResource(R.drawable.point_unpressed);
            }
            dotLayout.addView(dotView, params);
            dotViewList.add(dotView);
        }

        // The cast holds because list2 is always created as an ArrayList above.
        adapter1 = new ImagePaperAdapter((ArrayList<ImageView>) list2);
        store_viewPager.setAdapter(adapter1);
        store_viewPager.setCurrentItem(0);
        // Adds a listener on every build; each one updates currentItem and the dots.
        store_viewPager.addOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * both branches change views on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // what 100 comes from SlideShowTask and moves the pager to currentItem.
            if (msg.what == 100) {
                store_viewPager.setCurrentItem(currentItem);
            }
            // The location listener sends a message with what left at 0 and the district name in
            // obj, so only this branch runs for it.
            if (msg.obj!=null){
                fzt_storeFragment_address.setText((String) msg.obj);
            }
        };
    };

    /**
     * Stops any earlier timer, so only one task ever advances the carousel; the first step comes
     * after 1 second, then one every 4 seconds.
     */
    private void startPlay() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
    }

    public void onClick(View v) {
        AnimationUtils animationUtils=new AnimationUtils();
        // Plays the bg_alpha animation as tap feedback before dispatching on the view id.
        v.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getActivity(),R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_storeFragment_address:// 更改地址
                // Opens the address selection popup.
                initListItem4();
                break;
            case R.id.fzt_storFragment_img_erweima:// 二维码扫描
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                // CLEAR_TOP means that if the scanner activity is already in the task, the
                // activities above it are cleared instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

   private void scollViewss(){
       // Must run before any floor or merchant block is added, so the header stays first; the
       // floor scroll math assumes that order.
       myScrollView_layout.addView(storeView_header);
   }
    /**
     * 添加楼层
     *
     * @param f 楼层
     * @param jsonObject 数据
     * @param length 条数
     */
    private void addViewProduts(final int f, final JSONObject jsonObject, int length) {
        // f is 1-based, so floor f writes f_location_top[f-1], and length should be the total
        // floor count. getJSONArray throws when a key is missing, so a floor without cate, title
        // or goods ends in the catch before its view is added.
        if (f_location_top == null) {
            f_location_top = new int[length];
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //楼层的根布局View
        final View view = inflaters.inflate(R.layout.storefragment_addview, null);
        ImageView view1 = (ImageView) view.findViewById(R.id.img_menu);
        LinearLayout layout_flagType = (LinearLayout) view.findViewById(R.id.layout_flagType);
        RelativeLayout fzt_storeFragment_item1_relayout_f = (RelativeLayout) view.findViewById(R.id.fzt_storeFragment_item1_relayout_f);
        TextView fzt_storeFragment_item1_tv_f = (TextView) view.findViewById(R.id.fzt_storeFragment_item1_tv_f);
        MyGridView myGridView = (MyGridView) view.findViewById(R.id.myGrid);

        try {
            // 显示列表
            if (jsonObject.getJSONArray("cate") != null && jsonObject.getJSONArray("cate").length() > 0) {
                for (int i = 0; i < jsonObject.getJSONArray("cate").length(); i++) {
                    TextView tv = new TextView(getActivity());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins((int) (getActivity().getResources().getDimension(R.dimen.width_12_8)), 0, 0, 0);
                    tv.setLayoutParams(layoutParams);
                    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_hei_9));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.width_11_8));
                    tv.setText(jsonObject.getJSONArray("cate").getJSONObject(i).getString("title"));
                    layout_flagType.addView(tv);
                    // Copied to a final local so the click listener can read this category's index
                    // later.
                    final int finalI = i;
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                startActivity(new Intent(getActivity(), Goods_kindActivity.class)
                                        .putExtra("id", jsonObject.getJSONArray("cate").getJSONObject(finalI).getInt("id")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
            //设置头布局TextView显示的内容
            fzt_storeFragment_item1_tv_f.setText(f + "F " + jsonObject.getString("title"));
            //创建GridView的Adapter
            if (jsonObject.getJSONArray("goods") != null) {
                StateFragment_addAdapter addAdapter = new StateFragment_addAdapter(getActivity(), jsonObject.getJSONArray("goods"));
                myGridView.setAdapter(addAdapter);
            }

            view.setLayoutParams(lp);
            // Appended after everything already in the column, so floors appear in data order
            // behind the header.
            myScrollView_layout.addView(view);
            // The estimate treats goods as rows of two, each half a usable screen tall (screen
            // height minus title bar), added to the previous floor's offset. A floor's own offset
            // starts from the header height.
            if (f - 1 != 0) {// 不是第一个
                if (jsonObject.getJSONArray("goods").length() > 1 && jsonObject.getJSONArray("goods").length() <= 2) {

                    f_location_top[f - 1] = f_location_top[f - 1 - 1] + (dm.heightPixels - fzt_storeFragment_relayout_title.getHeight()) / 2;

                } else {
                    // Example: screen 1920, title 120, 3 goods gives 900 × (1 + 1) = 1800 added.
                    // One good gives 900 × 1, the same as the 2-goods branch, and 0 goods adds
                    // nothing.
                    f_location_top[f - 1] = f_location_top[f - 1 - 1] + (dm.heightPixels - fzt_storeFragment_relayout_title.getHeight()) / 2 * (jsonObject.getJSONArray("goods").length() / 2 + jsonObject.getJSONArray("goods").length() % 2);
                }
            } else {
                if (jsonObject.getJSONArray("goods").length() > 1 && jsonObject.getJSONArray("goods").length() <= 2) {
                    // The first floor starts below the header, so the header height is the base
                    // instead of a previous floor's offset.
                    f_location_top[f - 1] = storeView_header.getHeight() + (dm.heightPixels - fzt_storeFragment_relayout_title.getHeight()) / 2;

                } else {

                    f_location_top[f - 1] = storeView_header.getHeight() + (dm.heightPixels - fzt_storeFragment_relayout_title.getHeight()) / 2 * (jsonObject.getJSONArray("goods").length() / 2 + jsonObject.getJSONArray("goods").length() % 2);
                }

            }


            // Tapping the floor header opens the category screen with the floor's cate_id.
            fzt_storeFragment_item1_relayout_f.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationUtils animationUtils=new AnimationUtils();
                    v.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getActivity(),R.anim.bg_alpha));
                    try {
                        startActivity(new Intent(getActivity(), Goods_kindActivity.class)
                                .putExtra("id", jsonObject.getInt("cate_id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加商家
     *
     * @param jsonArray 数据
     */
    private void addMerchants(final JSONArray jsonArray) {
        // Builds one grid block of all merchants and appends it to the scroll column; it is called
        // once, from cache or from getMerchants.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //商家列表的根布局View
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.storefragment_addview2, null);
        ImageView view1 = (ImageView) view.findViewById(R.id.img_menu);
        MyGridView myGridView = (MyGridView) view.findViewById(R.id.myGrid);
        StateFragment_addAdapter2 addAdapter2 = new StateFragment_addAdapter2(getActivity(), jsonArray);
        myGridView.setAdapter(addAdapter2);

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes jsonArray directly, so it relies on the adapter showing items
                // in array order.
                try {
                    int i =jsonArray.getJSONObject(position).getInt("id");
                    startActivity(new Intent(getActivity(), MerchantsFragment_DetailActivity.class)
                                    .putExtra("id", jsonArray.getJSONObject(position).getInt("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        view.setLayoutParams(lp);
        myScrollView_layout.addView(view);
    }

    /**
     * 背景阴影
     */
    private void clickView(TextView tv) {
        // Gives the tapped entry the red oval with white text and resets the entry at lastPosition
        // + 1 to the shadow circle with the theme color. The caller must not update lastPosition
        // first, or the new entry would be reset too.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fzt_balancce_ovalred_solid);
        tv.setBackground(drawable);
        //改变当前点击颜色
        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.shadow_circle);
        layoutGrop.getChildAt(lastPosition + 1).setBackground(drawable);
        //改变上次点击颜色
        ((TextView) layoutGrop.getChildAt(lastPosition + 1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.themeColor));
    }

    // 更改地址
    private MyPopupDialogWindow.Listener listener4;
    /**
     * Rebuilt on each address tap by initListItem4.
     */
    private MyPopupDialogWindow popupwindow4;

    /**
     * Creates a fresh listener and popup each time, titled for address choice and anchored to the
     * title bar. It then shows the overlay and dims it to half alpha until the dismiss callback
     * restores it.
     */
    private void initListItem4() {
        setPopupWindowListener4();//侦听器

        popupwindow4 = null; //每次重新初始化
        popupwindow4 = new MyPopupDialogWindow(getActivity(), "地址选择", listener4, fzt_storeFragment_relayout_title, null, null, null);
        layout_bj.setVisibility(View.VISIBLE);
        //弹窗显示时背景变暗
        backgroundAlpha(0.5f);
    }

    private void setPopupWindowListener4() {

        listener4 = null;//每次置为空
        // Dismissal hides the overlay and resets its alpha. A picked value shows only its first
        // comma segment, so "A,B,C" displays "A".
        listener4 = new MyPopupDialogWindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                layout_bj.setVisibility(View.GONE);
                backgroundAlpha(1f);
            }

            @Override
            public void onClickListener(View v, String s) {
                fzt_storeFragment_address.setText(s.split(",")[0]);

            }
        };
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes only the overlay view's alpha, not the window.
        layout_bj.setAlpha(bgAlpha);
    }

    // 获取买家位置
    /**
     *  定位SDK监听函数
     */
    private LocationClient mLocClient;
    /**
     * Listener registered on the location client; it stores each fix and reports the district
     * once.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Requests a fix every 1000 ms with GPS on and address details included, and keeps running
     * until onDestroy stops the client.
     */
    private void getAddress() {
        mLocClient = new LocationClient(getActivity());     //声明LocationClient类
        mLocClient.registerLocationListener(myListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setAddrType("all");// 设置定位结果包含地址信息
        mLocClient.setLocOption(option);
        mLocClient.start();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops location updates and the carousel timer before the fragment goes away. Nulling
        // aCache afterwards makes pending network callbacks skip caching and drawing.
        mLocClient.stop();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        super.onDestroy();
        aCache=null;
    }

    /**
     * 实现实位回调监听
     */
    BDLocation mlocation;

    /**
     * Every fix updates the app-wide latitude and longitude. Only the first non-null fix sends the
     * district to the handler for the address label.
     */
    public class MyLocationListenner implements BDLocationListener {


        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and does not use up the first-fix flag.
            if (location == null) return;
            mlocation = location;
            MyApplication.latitude = location.getLatitude();
            MyApplication.longitude = location.getLongitude();
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(mlocation.getRadius())
                    .direction(100).latitude(mlocation.getLatitude())
                    .longitude(mlocation.getLongitude()).build();
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                // 首次定位后显示所在区县
                Message msg = new Message();
                msg.obj = mlocation.getDistrict();
                handler.sendMessage(msg);

            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * Cleared on the first fix, so the address label is set once per fragment even though fixes
     * keep coming.
     */
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * 请求网络首页列表
     * @param context
     */
    private void getFloor(Context context) {
        // Shows a loading indicator tied to tv_notice while the request runs. The body carries a
        // JSON data string with an empty city_id, a sign computed by XUtil.md5 from that string
        // and the timestamp, the appid, uid, and the same timestamp as time.
        final IntetnetState state = new IntetnetState();
        state.showGetData(tv_notice, context);
        final long[] time = {System.currentTimeMillis()};
        String url = MyUrl.url + MyUrl.floorData;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time[0]));
        map.put("appid", MyUrl.appId);
        map.put("uid",  MyApplication.getInstance().uid + "");
        map.put("time", "" + time[0]);
        final Context finalContext = context;
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // A null cache means onDestroy already ran, so it only dismisses the indicator and
                // draws nothing.
                if (aCache == null) {
                    state.dismiss();
                    return;
                }
                try {
                    if (result.getInt("status") == 0) {
                        // Caches the whole reply for a day under the key onCreateView reads, then
                        // builds the floors.
                        aCache.put(MyUrl.url+"floor",result,ACache.TIME_DAY);
                        dealGoods(result);

                    } else {
                        MyToast.makeText(finalContext, result.getString("msg"), Toast.LENGTH_LONG,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both status branches and after a JSONException, so the indicator
                // is always dismissed on success.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(finalContext,  "网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * 获取商家
     * @param context
     */
    private void getMerchants(Context context) {
        // Same signed request as getFloor against the merchant endpoint, with its own loading
        // indicator.
        final IntetnetState state = new IntetnetState();
        state.showGetData(tv_notice, context);
        final long[] time = {System.currentTimeMillis()};
        String url = MyUrl.url + MyUrl.getHomeMerchants;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time[0]));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", "" + time[0]);
        final Context finalContext = context;
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                if (aCache == null) {
                    state.dismiss();
                    return;
                }
                try {
                    if (result.getInt("status") == 0) {
                        // Only the data array is cached, matching the getAsJSONArray read in
                        // onCreateView.
                        aCache.put(MyUrl.url+"shops",result.getJSONArray("data"),ACache.TIME_DAY);
                        addMerchants(result.getJSONArray("data"));// 添加商家
                    } else {
                        MyToast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(finalContext,  "网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * 个人中心客服及公告信息
     */
    public void showGetData2(String content) {
        // The click handler is created once and reused; every call builds and shows a new dialog
        // around it.
        if (onclick_notice == null) {
            onclick_notice = new HomeNotice_dialog.Onclick() {
                @Override
                public void OnClickLisener(View v) {
                    switch (v.getId()) {
                        case R.id.tv_confirm:
                            MyToast.makeText(getActivity(), "提交", Toast.LENGTH_LONG,1).show();
                            break;

                    }
                }
            };
        }
        // Dialog height is set after show. Example: screen 1920, title 120, bottom bar 150 gives
        // (1920 − 120 − 300) / 1.4 = 1071 px.
        dialog_notice = new HomeNotice_dialog(getActivity(), R.style.loading_dialog, onclick_notice);
        dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_notice.show();
        dialog_notice.setContent(content);
        // Covers a call made before onCreateView has filled dm.
        if (dm == null) {
            dm = getResources().getDisplayMetrics();// 手机屏幕信息
        }
        WindowManager.LayoutParams lp = dialog_notice.getWindow().getAttributes();
        dialog_notice.getWindow().setGravity(Gravity.CENTER);
        lp.height = (int) ((dm.heightPixels - fzt_storeFragment_relayout_title.getHeight() - s_main_layout.getHeight() * 2) / 1.4f);
        dialog_notice.getWindow().setAttributes(lp);
    }

    /**
     * 获取后台轮播图
     * @param type
     */
    public void  getBanner(final String type) {
        // Sends the banner type as "type_" inside the signed data string. On success it caches the
        // reply under the endpoint plus type and renders it. On error only a toast appears, so no
        // carousel or timer is built.
        final long[] time = {System.currentTimeMillis()};
        String url = MyUrl.url + MyUrl.getHomeBanner;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject. put("type_", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time[0]));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", "" + time[0]);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                if (aCache == null) {
                    return;
                }
                aCache.put(MyUrl.getHomeBanner+type,result,ACache.TIME_DAY);
                bannerBack(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(MyApplication.getContext(), "网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * 获取后台特价商品
     * @param type
     */
    public void   getSpecialSelling(final String type){
        // Same flow as getBanner for the special-offer endpoint, caching under that endpoint plus
        // the type.
        final long[] time = {System.currentTimeMillis()};
        String url = MyUrl.url + MyUrl.getSpecialSell;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject. put("type_", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time[0]));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", "" + time[0]);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                if (aCache == null) {
                    return;
                }
                aCache.put(MyUrl.getSpecialSell+type,result,ACache.TIME_DAY);
                specialBack(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(MyApplication.getContext(), "网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * 轮播图的数据返回处理
     * @param result 数据
     */
    private void bannerBack(JSONObject result) {
        // Status 0 builds pages from data. Any other status builds the single default page and
        // shows the server message. The timer starts in both cases, but a JSONException skips both
        // the build and the timer.
        try {
            if (result.getInt("status") == 0) {
                initView(inflaters, result.getJSONArray("data"));
                startPlay();
            } else {
                initView(inflaters, null);
                startPlay();
                MyToast.makeText(MyApplication.getContext(), result.getString("msg"), Toast.LENGTH_SHORT,2).show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 处理特价商品
     * @param result
     */
    private void specialBack(JSONObject result) {
        // With four or more items, each goes to the slot sort − 1 and is made visible, so sort
        // must lie in 1..4 (sort 3 fills the third slot). With fewer, items fill slots 0 upward in
        // array order, and visibility stays as the layout set it.
        try {
            if (result.getInt("status") == 0) {
                if (result.getJSONArray("data").length()>=4){
                    for (int i=0;i<result.getJSONArray("data").length();i++){
                        img_specialView[result.getJSONArray("data").getJSONObject(i).getInt("sort")-1].setVisibility(View.VISIBLE);
                        XUtil.display(img_specialView[result.getJSONArray("data").getJSONObject(i).getInt("sort")-1],
                                MyUrl.urlPic +result.getJSONArray("data").getJSONObject(i).getString("pic"),false);
                    }
                }else {
                    for (int i=0;i<result.getJSONArray("data").length();i++){
                        XUtil.display(img_specialView[i],
                                MyUrl.urlPic +result.getJSONArray("data").getJSONObject(i).getString("pic"),false);
                    }
                }

            } else {
                MyToast.makeText(MyApplication.getContext(), result.getString("msg"), Toast.LENGTH_SHORT,2).show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Its own isAutoPlay hides the fragment field of the same name. It is set true when the pager
     * settles (state 2) and false when a drag starts (state 1).
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        boolean isAutoPlay = false;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps currentItem in step with manual swipes, so the timer continues from the page
            // the user left.
            currentItem = pos;
            for(int i=0; i < dotViewList.size(); i++){
                if(i == pos){
                    ((View)dotViewList.get(pos)).setBackgroundResource(R.drawable.point_press);
                }else {
                    ((View)dotViewList.get(i)).setBackgroundResource(R.drawable.point_unpressed);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 0:// 空闲
                    // On idle, a drag that ended without settling wraps around. Example with 3
                    // pages: resting on page 2 jumps to 0, and resting on page 0 jumps to 2. After
                    // a settle, isAutoPlay is true and nothing moves.
                    if (store_viewPager.getCurrentItem() == store_viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        store_viewPager.setCurrentItem(0);
                        System.out.println( " 滑动到最后一张");
                    } else if (store_viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        store_viewPager.setCurrentItem( store_viewPager.getAdapter().getCount() - 1);
                        System.out.println( " 滑动到第一张");
                    }
                    break;
                case 1:// 手势拖动中
                    isAutoPlay = false;
                    System.out.println( " 手势滑动，空闲中");
                    break;
                case 2:// 界面切换中
                    isAutoPlay = true;
                    System.out.println( " 界面切换中");
                    break;
            }
        }

    }

    /**
     * Runs on the timer thread and only computes the next index, for example page 2 of 3 gives 0.
     * The pager is moved by the handler's what 100 branch on the handler's thread.
     */
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            synchronized (store_viewPager) {
                currentItem = (currentItem + 1) % list2.size();
                handler.sendEmptyMessage(100);
            }
        }

    }

    /**
     * 获取店铺按钮
     */
    private void getButton() {
        // Asks GetTypeInterface for the app button set with the given filter and ordering. On
        // status 0 it caches the reply for a day, then builds each item from data[0].data.
        int mark=1;
        GetTypeInterface.getType("mark='Wap_App_Button'", mark,100, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        if (aCache == null) {
                            return;
                        }
                        aCache.put(MyUrl.url+"home_button",result,ACache.TIME_DAY);
                        JSONArray jsonArray_type = result.getJSONArray("data").getJSONObject(0).getJSONArray("data");
                        for (int i = 0; i < jsonArray_type.length(); i++) {
                            addItem(jsonArray_type.getJSONObject(i));
                        }
                    } else {
                        MyToast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(getActivity(), "网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }

        }, "`sort` ASC");
    }

    /**
     * 展示首页列表数据信息
     * @param result
     */
    private void dealGoods(JSONObject result) {
        // Adds floor i + 1 for each entry and labels it like "1F", "2F". It records the floor
        // count and then builds the floating floor list from those labels. A JSONException stops
        // the loop and skips the floating list.
        List<String> list_f=new ArrayList<>();
        try {
            for (int i = 0; i < result.getJSONArray("data").length(); i++) {// 解析楼层数据
                list_f.add((i+1) + "F");
                addViewProduts((i + 1), result.getJSONArray("data").getJSONObject(i), result.getJSONArray("data").length());//解析楼层数据
            }
            floor_length=result.getJSONArray("data").length();// 楼层数量
            layoutGrop = floatDragView.addFloatDragView(getActivity(), fzt_storeFragment_group, onclickFloor, s_main_layout, list_f);// 悬浮楼层列表
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private Agreement_Dialog getAgreement;// 点击公告
    private Agreement_Dialog.Onclick getAgreement_back;// 点击公告回调

    /**
     * 展示公告等
     */
    private void showDialog() {
        // The whole setup runs only while the callback is unset, so the notice window is requested
        // once per fragment instance.
        if (getAgreement_back==null){
            getAgreement_back=new Agreement_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View v,String url) {
                   // Both buttons open the given URL in the web page activity; an empty or null
                   // URL shows a toast instead.
                   switch (v.getId()) {
                        case R.id.tv_confirm:
                        case R.id.tv_agree:
                            if (url!=null&&!url.isEmpty()){
                              startActivity(new Intent(getActivity(),ButtonHtmlActivity.class).putExtra("url",url));
                            }else{
                                MyToast.makeText(getActivity(),"地址没有链接。",Toast.LENGTH_LONG,2).show();
                            }
                            break;
                    }
                }
            };
            if (getAgreement==null) {
                getAgreement = new Agreement_Dialog(getActivity(), R.style.loading_dialog,getAgreement_back);
            }
            // Passes the screen metrics, title bar and dialog to GetAgreement with the
            // "wap_window1" key and the button text.
            GetAgreement.get_agreement(getActivity(),dm,"",fzt_storeFragment_relayout_title,"wap_window1",getAgreement,getAgreement_back,"查看详情");
        }
    }


    /**
     * 获取公告数据
     */
    private void getNewsNotice(Context context) {
        // Requests page 1 with page size 1 and empty keyword and category. It shows and caches
        // only the first item's title, which is the string onCreateView reads back under
        // "notices".
        final long[] time = {System.currentTimeMillis()};
        String url = MyUrl.url + MyUrl.getNewsList;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword","");
            jsonObject.put("cate_id","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time[0]));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time[0]);
        map.put("page", "1");
        map.put("pagesize",1);
        map.put("uid", MyApplication.uid);
        final Context finalContext = context;
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // An empty data array leaves the notice text and cache unchanged.
                        if (result.getJSONArray("data")!=null&&result.getJSONArray("data").length()>0){
                          if (aCache == null) {
                              return;
                          }
                          aCache.put("notices",result.getJSONArray("data").getJSONObject(0).getString("title"),ACache.TIME_DAY);
                            tv_notice.setText(result.getJSONArray("data").getJSONObject(0).getString("title"));
                        }

                    } else {
                        MyToast.makeText(finalContext, result.getString("msg"), Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(finalContext,  "网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

}

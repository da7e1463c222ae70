/*
 * Hosts the app's bottom-tab screen: five support fragments share one container, and tapping a tab
 * hides the visible fragment and shows or adds the chosen one. The grey tab highlight follows
 * lastPosition. The static handler lets other code move that highlight by sending a Message whose
 * what is a tab index. On creation it also loads the chat client's groups and conversations. When
 * the cached city list is missing or its marker has expired, it fetches the address data through
 * Address.getAddress.
 */
package com.example.tanbo.activity;

import Fragments.HomeFragment;
import Fragments.MeFragment;
import Fragments.MerchantFragment;
import Fragments.NewsFragment;
import Fragments.StoreFragment2;

import Utils.ACache;
import Utils.imagescan.Address;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared entry point for moving the tab highlight from outside. It holds the handler of the
     * most recently created or resumed instance, and is cleared in onDestroy only if it still
     * points at this instance.
     */
    public static Handler handler;
    private Handler ownHandler;

    /**
     * Index of the highlighted tab and shown fragment. It starts at 2 because initView adds
     * list_fragment.get(2) first.
     */
    public int lastPosition = 2;
    private FrameLayout Fzt_main_viewPager;
    private List<Fragment> list_fragment;
    private TextView[] fzt_main_tvViews;
    private String[] choose_flag = {"me", "news", "store", "merchants", "home"};
    /**
     * Index i of this array, of fzt_main_tvViews and of list_fragment name the same tab, and
     * onClick uses these indexes. For example, fzt_main_tv_news maps to 1, which highlights
     * tvViews[1] and shows list_fragment.get(1).
     */
    private int[] fzt_main_tvViewsId = {R.id.fzt_main_tv_store, R.id.fzt_main_tv_news, R.id.fzt_main_tv_home, R.id.fzt_main_tv_merchantpic
            , R.id.fzt_main_tv_me};
    private ACache aCache;
    private LinearLayout s_main_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved fragment state is restored, so the support fragment manager
        // starts empty and initView can add fragment 2 again.
        super.onCreate(null);
        setContentView(R.layout.activity_main2);
        aCache = ACache.get(this);
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();

        // This callback only repaints tab backgrounds and never swaps fragments. With lastPosition
        // 2 and msg.what 3, tab 3 turns grey, tab 2 is cleared and lastPosition becomes 3. A what
        // of -1 is ignored. Returning false lets Handler's own handleMessage run as well.
        handler = ownHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what != -1) {
                    fzt_main_tvViews[msg.what].setBackgroundResource(R.drawable.fzt_home_bottom_rect_grey);
                    fzt_main_tvViews[lastPosition].setBackgroundResource(0);
                    lastPosition = msg.what;
                }
                return false;
            }
        });
        initView();
        preferences_address = getSharedPreferences("json_allAddress", MODE_PRIVATE);
        // The address data is fetched again when the city list is absent from preferences or the
        // init_address cache entry is gone. The ACache entry is saved for 259200 seconds (72
        // hours), so the fetch repeats at most once per three days unless the preference is
        // cleared.
        if (preferences_address.getString("allCity", null) == null || aCache.getAsString("init_address") == null) {
            Address.getAddress(this);
            aCache.put("init_address", "exit", 259200);
        }
        // This is the platform fragment manager; all tab switching goes through
        // getSupportFragmentManager instead.
        fm = getFragmentManager();
    }

    private View main_home_circle;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    private void initView() {
        Fzt_main_viewPager = (FrameLayout) findViewById(R.id.Fzt_main_viewpager);
        list_fragment = new ArrayList<>();
        list_fragment.add(new MeFragment());
        list_fragment.add(new NewsFragment());
        list_fragment.add(new StoreFragment2());
        list_fragment.add(new MerchantFragment());
        list_fragment.add(new HomeFragment());
        fzt_main_tvViews = new TextView[fzt_main_tvViewsId.length];
        main_home_circle = findViewById(R.id.main_home_circle);
        for (int i = 0; i < fzt_main_tvViewsId.length; i++) {
            fzt_main_tvViews[i] = (TextView) findViewById(fzt_main_tvViewsId[i]);
            fzt_main_tvViews[i].setOnClickListener(this);
        }
        // Adding only when not yet added keeps the initial fragment from being placed twice.
        if (!list_fragment.get(2).isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.Fzt_main_viewpager, list_fragment.get(2))
                    .show(list_fragment.get(2))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler = ownHandler;
    }

    //底部tab的点击
    @Override
    public void onClick(View v) {
        // Tapping the already highlighted tab does nothing. The me tab also needs
        // MyApplication.uid to be non-zero; otherwise LoginActivity opens and the highlight and
        // lastPosition stay unchanged.
        switch (v.getId()) {
            case R.id.fzt_main_tv_store:
                if (lastPosition != 0)
                    chooseTab(0);
                break;
            case R.id.fzt_main_tv_news:
                if (lastPosition != 1)
                    chooseTab(1);
                break;
            case R.id.fzt_main_tv_home:
                if (lastPosition != 2)
                    chooseTab(2);
                break;
            case R.id.fzt_main_tv_merchantpic:
                if (lastPosition != 3)
                    chooseTab(3);
                break;
            case R.id.fzt_main_tv_me:
                if (MyApplication.uid != 0) {
                    if (lastPosition != 4)
                        chooseTab(4);
                } else
                    startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    /**
     * Hides the fragment stored at last_position, then shows the given fragment if it is already
     * attached, or adds it to the container otherwise.
     */
    private void setDefaultFragment(int last_position, Fragment fragment) {
        if (fragment.isAdded())
            getSupportFragmentManager().beginTransaction()
                    .hide(list_fragment.get(last_position))
                    .show(fragment)
                    .commit();
        else getSupportFragmentManager().beginTransaction()
                .hide(list_fragment.get(last_position))
                .add(R.id.Fzt_main_viewpager, fragment)
                .commit();
    }

    /**
     * Moves the highlight before switching, then hides whatever fragment is visible, rather than
     * list_fragment.get(lastPosition). If no fragment is visible, only the highlight and
     * lastPosition change.
     */
    private void chooseTab(int positon) {
        fzt_main_tvViews[positon].setBackground(ContextCompat.getDrawable(this, R.drawable.fzt_home_bottom_rect_grey));
        fzt_main_tvViews[lastPosition].setBackgroundResource(0);
        Fragment fragment = getVisibleFragment();
        if (fragment != null) {
            if (list_fragment.get(positon).isAdded())
                getSupportFragmentManager().beginTransaction()
                        .hide(fragment)
                        .show(list_fragment.get(positon))
                        .commit();
            else getSupportFragmentManager().beginTransaction()
                    .hide(fragment)
                    .add(R.id.Fzt_main_viewpager, list_fragment.get(positon))
                    .commit();
        }
        // This runs even when no fragment was swapped, so the handler and later clicks see the new
        // index.
        lastPosition = positon;
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped so none reach the views after destruction. The static
        // reference is cleared only when no newer instance has replaced it.
        ownHandler.removeCallbacksAndMessages(null);
        if (handler == ownHandler)
            handler = null;
        super.onDestroy();
    }

    // 加载地址信息
    private SharedPreferences preferences_address;
    FragmentManager fm;

    /**
     * Returns the first non-null, visible fragment in the support manager's list, or null when
     * none is visible.
     */
    public Fragment getVisibleFragment() {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }
}

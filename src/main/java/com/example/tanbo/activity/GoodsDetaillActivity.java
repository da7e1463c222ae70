/*
 * Goods detail screen with four tabs that restyle on tap and switch what the frame below them
 * shows. onClick ignores a tap on the tab that is already selected. Otherwise clickTab moves the
 * highlight and records the new index in lastPositon. Then either an EvaluationFragment or a
 * RecommendedFragmetn replaces the frame content, or, for the other two tabs, the current fragment
 * is removed. lastPositon indexes both tabIds and tabView, so the two arrays must stay in the same
 * order.
 */
package com.example.tanbo.activity;

import Fragments.GoodsDetail_Fragment.EvaluationFragment;
import Fragments.GoodsDetail_Fragment.RecommendedFragmetn;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class GoodsDetaillActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Array order gives each tab its index: 0 baby, 1 evaluation, 2 detail, 3 recommended. These
     * match the checks in onClick.
     */
    private int[] tabIds = new int[]{R.id.goods_detail_tvBaby, R.id.goods_detail_tvEvaluation, R.id.goods_detail_tvDetail // 标签ID
            , R.id.goods_detail_tvRecommended};
    private TextView[] tabView; // Tab标签
    /**
     * Starts at 0, so the first tab counts as selected on entry, and tapping it does nothing until
     * another tab is chosen.
     */
    private int lastPositon = 0;//最后一个选中标记
    private ScrollView scrollView;
    private FrameLayout goods_detail_framLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detaill);
        initView();
    }

    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.goods_detail_scroll);
        tabView = new TextView[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            tabView[i] = (TextView) findViewById(tabIds[i]);
            tabView[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_detail_tvBaby:
                // The guard stops a repeat tap from rebuilding the same fragment or re-running the
                // transaction.
                if (lastPositon != 0) {
                    clickTab(v);
                    removeFragment();
                }
                break;
            case R.id.goods_detail_tvEvaluation:
                if (lastPositon != 1) {
                    clickTab(v);
                    setDefaultFragment(new EvaluationFragment());
                }

                break;
            case R.id.goods_detail_tvDetail:
                if (lastPositon != 2) {
                    clickTab(v);
                    removeFragment();
                }

                break;
            case R.id.goods_detail_tvRecommended:
                if (lastPositon != 3) {
                    clickTab(v);
                    setDefaultFragment(new RecommendedFragmetn());

                }

                break;
        }
    }

    /**
     * Paints the tapped view and resets the previously selected tab to a white background with
     * themeColor6 text. It then searches tabIds for the tapped id, records that index in
     * lastPositon and paints the tab white on themeColor5.
     */
    private void clickTab(View v) {
        v.setBackgroundColor(ContextCompat.getColor(this, R.color.themeColor5));
        tabView[lastPositon].setTextColor(ContextCompat.getColor(this, R.color.themeColor6));
        tabView[lastPositon].setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        for (int i = 0; i < tabIds.length; i++) {
            if (v.getId() == tabIds[i]) {
                lastPositon = i;
                tabView[i].setTextColor(ContextCompat.getColor(this, R.color.white));
                tabView[i].setBackgroundColor(ContextCompat.getColor(this, R.color.themeColor5));
                break;
            }
        }
    }

    private void setDefaultFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace drops whichever fragment the frame holds, so switching from evaluation to
        // recommended needs no separate removal.
        transaction.replace(R.id.goods_detail_framLayout, fragment);
        transaction.commit();
    }

    private void removeFragment() {
        FragmentManager fm = getFragmentManager();
        Fragment current = fm.findFragmentById(R.id.goods_detail_framLayout);
        // The frame is empty on entry and when moving between the two tabs that have no fragment,
        // so a null result is skipped.
        if (current != null) {
            fm.beginTransaction().remove(current).commit();
        }
    }


}

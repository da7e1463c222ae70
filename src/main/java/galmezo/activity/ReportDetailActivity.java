/*
 * Shows one reported record's details in four tabs (information, contact, bank, merchants). Each
 * tab is a fragment swapped into content_tab, and the screen also has action buttons. initView
 * gathers the tab rows, labels and icons into three index-aligned arrays, makes the activity the
 * single click listener, and shows the information fragment. onClick fades every clicked view and
 * dispatches by id: a tab row replaces the fragment and calls chooseTab, which highlights the
 * chosen tab and restores the one in lastClickPosition. The refuse dialog helper is built on the
 * first tap and reused after that.
 */
package galmezo.activity;

import Fragments.AreaFragments.BankFragment;
import Fragments.AreaFragments.ContactFragment;
import Fragments.AreaFragments.InformationFragment;
import Fragments.AreaFragments.MerchargeFragment;

import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;
import MyView.Refuse_dialog;

import Utils.IntetnetState;
import Utils.MenuePopinow;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

/**
 * 已报备单个详情
 */

public class ReportDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView fzt_reportDetail_tv_refuse,fzt_reportDetail_tv_report,fzt_reportDetail_tv_delete;
    private LinearLayout fzt_reportDetail_layout_share;
    private RelativeLayout fzt_reportDetail_relayout_title,
            fzt_reportDetail_relayout_notice;

    private LinearLayout[] fzt_report_detail_relayouts;
    private TextView[] fzt_report_detail_tvViews;
    private ImageView[] fzt_report_detail_imgViews;

    /**
     * Tab row ids in the order information, contact, bank, merchants; this order sets tab indices
     * 0..3, which chooseTab and both icon arrays use.
     */
    private int[] fzt_report_detail_relayoutsId = {
            R.id.fzt_report_detail_relayout_information,
            R.id.fzt_report_detail_relayout_contact,
            R.id.fzt_report_detail_relayout_bank,
            R.id.fzt_report_detail_relayout_merchants
    };

    private int[] fzt_report_detail_imgViewsID = {
          R.id.fzt_report_detail_img_infomation,
            R.id.fzt_report_detail_img_contact,
            R.id.fzt_report_detail_img_bank,
            R.id.fzt_report_detail_img_merchants
    };

    private int[] fzt_report_detail_tvViewsID = {
          R.id.fzt_report_detail_tv_infomation,
            R.id.fzt_report_detail_tv_contact,
            R.id.fzt_report_detail_tv_bank,
            R.id.fzt_report_detail_tv_merchants
    };
    /**
     * Icons for unselected tabs, in the same index order; chooseTab puts one back on the tab being
     * deselected.
     */
    private int[] imgPre = {
            R.mipmap.user_data,
            R.mipmap.contact,
            R.mipmap.banks,
            R.mipmap.dingdan
    };
    /**
     * Icons for the selected tab, in the same index order.
     */
    private int[] imgClik = {
            R.mipmap.user_data0000,
            R.mipmap.contact0000,
            R.mipmap.banks0000,
            R.mipmap.dingdan0000
    };
    /**
     * Index of the highlighted tab; starts at 0 to match the information fragment that initView
     * shows.
     */
    private int lastClickPosition = 0;
    /**
     * detial_state and dm2 stay null until the first refuse tap creates them; later taps reuse
     * them.
     */
    private IntetnetState detial_state;
    private MyTopMnuePopupwindow popupwindow2;
    private MyTopMnuePopupwindow.Listener listener2;
    private Refuse_dialog.Onclick onclick;
    private DisplayMetrics dm2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        initView();
    }

    private void initView() {
        fzt_reportDetail_tv_refuse = (TextView) findViewById(R.id.fzt_reportDetail_tv_refuse);
        fzt_reportDetail_tv_report = (TextView) findViewById(R.id.fzt_reportDetail_tv_report);
        fzt_reportDetail_tv_delete = (TextView) findViewById(R.id.fzt_reportDetail_tv_delete);

        fzt_reportDetail_layout_share = (LinearLayout) findViewById(R.id.fzt_reportDetail_layout_share);
        fzt_reportDetail_relayout_title = (RelativeLayout) findViewById(R.id.fzt_reportDetail_relayout_title);
        fzt_reportDetail_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_reportDetail_relayout_notice);
        fzt_report_detail_relayouts = new LinearLayout[fzt_report_detail_relayoutsId.length];
        fzt_report_detail_tvViews = new TextView[fzt_report_detail_tvViewsID.length];
        fzt_report_detail_imgViews = new ImageView[fzt_report_detail_imgViewsID.length];
        // One loop fills all three arrays, so the id arrays must have the same length and order;
        // only the row gets the click listener, not its label or icon.
        for(int i=0;i<fzt_report_detail_relayoutsId.length;i++){
            fzt_report_detail_relayouts[i] = (LinearLayout) findViewById(fzt_report_detail_relayoutsId[i]);
            fzt_report_detail_relayouts[i].setOnClickListener(this);
            fzt_report_detail_tvViews[i] = (TextView) findViewById(fzt_report_detail_tvViewsID[i]);
            fzt_report_detail_imgViews[i] = (ImageView) findViewById(fzt_report_detail_imgViewsID[i]);
        }
        fzt_reportDetail_tv_report.setOnClickListener(this);
        fzt_reportDetail_tv_refuse.setOnClickListener(this);
        fzt_reportDetail_tv_delete.setOnClickListener(this);
        fzt_reportDetail_relayout_title.setOnClickListener(this);
        fzt_reportDetail_layout_share.setOnClickListener(this);
        // Shows tab 0 at start without calling chooseTab, so its initial highlight comes from the
        // layout.
        setDefaultFragment(new InformationFragment());
    }
    /**
     * Replaces whatever fragment is in content_tab and commits. It is used for the first tab and
     * for every tab switch, and each switch creates a new fragment instance. The transaction is
     * not added to the back stack, so Back closes the screen instead of stepping through tabs.
     */
    private void setDefaultFragment(Fragment fragment)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_tab, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Every clicked view plays bg_alpha first, including the title bar just before finish().
        AnimationUtils util = new AnimationUtils();
        Animation animation = util.loadAnimation(ReportDetailActivity.this,R.anim.bg_alpha);
        v.startAnimation(animation);
        switch (v.getId()) {
            case R.id.fzt_report_detail_relayout_information:
                setDefaultFragment(new InformationFragment());
                chooseTab(0);
                break;
            case R.id.fzt_report_detail_relayout_contact:
                setDefaultFragment(new ContactFragment());
                chooseTab(1);
                break;
            case R.id.fzt_report_detail_relayout_bank:
                setDefaultFragment(new BankFragment());
                chooseTab(2);
                break;
            case R.id.fzt_report_detail_relayout_merchants:
                setDefaultFragment(new MerchargeFragment());
                chooseTab(3);
                break;
            case R.id.fzt_reportDetail_relayout_title:
                finish();
                break;
            case R.id.fzt_reportDetail_layout_share:
                // The popup is anchored to the title bar, not to the share button.
                MenuePopinow.pop(ReportDetailActivity.this,fzt_reportDetail_relayout_title,popupwindow2,listener2);
                break;
            case R.id.fzt_reportDetail_tv_report:
                // Shows a toast only; this method submits nothing.
                MyToast.makeText(ReportDetailActivity.this,"已经提交，请等待审核。",Toast.LENGTH_SHORT,1).show();
                break;
            case R.id.fzt_reportDetail_tv_refuse:
                // Once both fields are set, the existing dialog helper is shown again instead of
                // being rebuilt.
                if(dm2 != null && detial_state != null){
                    detial_state.refuse_dilog_show();
                }else{
                    // First tap: reads the display metrics, creates the helper and a callback that
                    // toasts and dismisses, then hands them to refuse_dialog with a first argument
                    // of 0.
                    dm2 = getResources().getDisplayMetrics();
                    detial_state = new IntetnetState();
                    onclick = new Refuse_dialog.Onclick() {
                        @Override
                        public void OnClickLisener(View v) {
                            Toast.makeText(ReportDetailActivity.this,"拒绝",Toast.LENGTH_SHORT).show();
                            // detial_state is assigned before refuse_dialog is called, so it is
                            // non-null whenever this callback runs.
                            detial_state.refuse_dissmiss();
                        }
                    };
                    detial_state.refuse_dialog(0,ReportDetailActivity.this,dm2,onclick);
                }
                break;
            case R.id.fzt_reportDetail_tv_delete:
                // Hides the notice bar; GONE also gives up its space in the layout.
                fzt_reportDetail_relayout_notice.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Highlights tab i with a themeColor background, white text and its imgClik icon. If a
     * different tab was highlighted, it resets that tab to a white background, font_hei text and
     * its imgPre icon. For example, with tab 0 selected, chooseTab(2) colours bank and resets
     * information; calling chooseTab(2) again only repaints bank. i must be within 0..3.
     */
    private void chooseTab(int i) {
        fzt_report_detail_relayouts[i].setBackgroundColor(ContextCompat.getColor(ReportDetailActivity.this,R.color.themeColor));
        fzt_report_detail_tvViews[i].setTextColor(ContextCompat.getColor(ReportDetailActivity.this,R.color.white));
        fzt_report_detail_imgViews[i].setImageDrawable(ContextCompat.getDrawable(ReportDetailActivity.this,imgClik[i]));
        if (lastClickPosition != i) {
            fzt_report_detail_relayouts[lastClickPosition].setBackgroundColor(ContextCompat.getColor(ReportDetailActivity.this,R.color.white));
            fzt_report_detail_tvViews[lastClickPosition].setTextColor(ContextCompat.getColor(ReportDetailActivity.this,R.color.font_hei));
            fzt_report_detail_imgViews[lastClickPosition].setImageDrawable(ContextCompat.getDrawable(ReportDetailActivity.this,imgPre[lastClickPosition]));
        }
        // Recorded after the reset, so the next call knows which tab to restore.
        lastClickPosition = i;
    }
}

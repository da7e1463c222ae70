/*
 * Hosts the report screen: onCreate inflates the layout, wires the back area, the share area and
 * the notice close button to onClick, and places a new ReportFragment in the report_content
 * container. The back area finishes the activity, the share area opens the top menu popup anchored
 * on the title, and the close button hides the notice.
 */
package galmezo.activity;

import Fragments.AreaFragments.ReportFragment;

import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
private RelativeLayout fzt_report_relayout_title;
    private MyTopMnuePopupwindow.Listener listener2;
    private MyTopMnuePopupwindow popupwindow2;
    private RelativeLayout fzt_report_relayout_notice;
    private TextView fzt_report_tv_audit,fzt_report_tv_delete,fzt_report_tv_myReport;
    private LinearLayout fzt_report_layout_share;
    private ReportFragment reportFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
    }


    private void initView(){
        fzt_report_relayout_title=(RelativeLayout)findViewById(R.id.fzt_report_relayout_title);
        fzt_report_relayout_notice = (RelativeLayout)findViewById(R.id.fzt_report_relayout_notice);
        fzt_report_tv_delete = (TextView)findViewById(R.id.fzt_report_tv_delete);
        fzt_report_layout_share = (LinearLayout)findViewById(R.id.fzt_report_layout_share);
        fzt_report_layout_share.setOnClickListener(this);
        fzt_report_relayout_title.setOnClickListener(this);
        fzt_report_tv_delete.setOnClickListener(this);
        setDefaultFragment();

    }
    /**
     * 设置默认显示的Fragment
     */
    private void setDefaultFragment() {
        FragmentManager fm = getFragmentManager();
        //开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        reportFragment = new ReportFragment();
        transaction.replace(R.id.report_content, reportFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.fzt_report_relayout_title:
                finish();
                break;
            case R.id.fzt_report_layout_share:
                // The popup and its listener are passed in as they are, since this class never
                // assigns them.
                MenuePopinow.pop(this,fzt_report_relayout_title,popupwindow2,listener2);
                break;
            case R.id.fzt_report_tv_delete:
                fzt_report_relayout_notice.setVisibility(View.GONE);
                break;

    }
    }
}

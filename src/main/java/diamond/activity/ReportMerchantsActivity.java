/*
 * Holds a title bar, a share area and a closable notice around a content container filled with a
 * ReportFragment. onCreate sets the layout and calls initView, which registers the three clicks
 * and then puts the fragment into R.id.content. onClick plays the fade animation, then either
 * finishes, opens the top menu through MenuePopinow, or hides the notice.
 */
package diamond.activity;

import Fragments.AreaFragments.ReportFragment;

import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

public class ReportMerchantsActivity extends BaseActivity implements
		View.OnClickListener {

	// 组件
	private LinearLayout fzt_report_layout_share;
	private RelativeLayout fzt_report_relayout_title;
	private RelativeLayout fzt_report_relaout_notice;
	private TextView fzt_report_tv_delete;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_merchants);
		initView();
	}

	private LinearLayout layout_choose;

	private void initView() {
		fzt_report_layout_share = (LinearLayout) findViewById(R.id.fzt_report_layout_share);
		fzt_report_tv_delete = (TextView) findViewById(R.id.fzt_report_tv_delete);
		fzt_report_relayout_title = (RelativeLayout) findViewById(R.id.fzt_report_relayout_title);
		fzt_report_relaout_notice = (RelativeLayout) findViewById(R.id.fzt_report_relayout_notice);

		fzt_report_relayout_title.setOnClickListener(this);
		fzt_report_layout_share.setOnClickListener(this);
		fzt_report_tv_delete.setOnClickListener(this);

		// A new fragment is made on every initView call and replaces whatever the container held.
		ReportFragment reportFragment = new ReportFragment();
		setDefaultFragment(reportFragment);
	}

	@Override
	public void onClick(View v) {
		AnimationUtils util = new AnimationUtils();
		Animation util_ = util.loadAnimation(this, R.anim.bg_alpha); // 这句是实例化动画
		v.startAnimation(util_);
		switch (v.getId()) {
		case R.id.fzt_report_relayout_title:
			finish();
			break;
		case R.id.fzt_report_layout_share:
			// Passes the title layout with the popupwindow and listener fields to
			// MenuePopinow.pop.
			MenuePopinow.pop(this, fzt_report_relayout_title, popupwindow,
					listener);
			break;
		case R.id.fzt_report_tv_delete:
			fzt_report_relaout_notice.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private MyTopMnuePopupwindow popupwindow;
	private MyTopMnuePopupwindow.Listener listener;

	private void setDefaultFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes any fragment already in R.id.content before adding this one, so the
		// container holds only one.
		transaction.replace(R.id.content, fragment);
		transaction.commit();
	}
}

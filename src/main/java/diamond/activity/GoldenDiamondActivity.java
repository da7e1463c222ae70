/*
 * Shows the member's dashboard screen: after the layout is set, initView looks up the views,
 * registers this activity as the one click listener for all of them, and fills the name and avatar
 * from the MyApplication globals. onClick then sends each click by view id, either to close the
 * screen, open a menu popup, hide the notice bar, show a toast, or start one of four other
 * activities.
 */
package diamond.activity;

import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galmezo.activity.BusinessManagementActivity;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.LockingRemermberActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.MyMemberActivity;
import com.example.tanbo.fzt.R;

public class GoldenDiamondActivity extends BaseActivity implements View.OnClickListener {
	
	private MyTopMnuePopupwindow popupwindow;
	private MyTopMnuePopupwindow.Listener listener;
	private ImageView fzt_diamond_imgPic;
	private TextView fzt_diamond_tvName,fzt_diamond_tv_delete,fzt_diamond_tv_newAdd;
	private RelativeLayout fzt_diamond_relayout_title,fzt_diamond_relayout_notice;
	private LinearLayout fzt_diamond_layout_share;
	/**
	 * Filled in initView so that entry i holds the view whose id is at index i of the id array
	 * below; the two arrays must stay the same length and order.
	 */
	private LinearLayout[] fzt_diamondactivity_layoutView;
	//数组循环绑定响应点击事件
	private int[] fzt_diamondactivity_layoutViewId ={ R.id.fzt_diamond_layout_myMerchats,R.id.fzt_diamond_layout_reportMerchats,
			R.id.fzt_diamond_layout_myMember,R.id.fzt_diamond_layout_lockMember};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_golden_diamond);
		initView();
	}
	/**
	 * Must run after setContentView, because every findViewById here searches the inflated
	 * activity_golden_diamond layout and would return null before it.
	 */
	private void initView() {
		fzt_diamond_imgPic=(ImageView) findViewById(R.id.fzt_diamond_imgPic);
		fzt_diamond_tvName=(TextView) findViewById(R.id.fzt_diamond_tvName);
		fzt_diamond_tv_delete=(TextView) findViewById(R.id.fzt_diamond_tv_delete);
		fzt_diamond_relayout_title=(RelativeLayout) findViewById(R.id.fzt_diamond_relayout_title);
		fzt_diamond_relayout_notice=(RelativeLayout) findViewById(R.id.fzt_diamond_relayout_notice);
		fzt_diamond_layout_share=(LinearLayout) findViewById(R.id.fzt_diamond_layout_share);
		fzt_diamondactivity_layoutView = new LinearLayout[fzt_diamondactivity_layoutViewId.length];
		// Each of the four rows gets this activity as its listener, so adding a row means adding
		// its id to the array and a matching case in onClick.
		for (int i=0;i<fzt_diamondactivity_layoutViewId.length;i++){
			fzt_diamondactivity_layoutView[i]=(LinearLayout) findViewById(fzt_diamondactivity_layoutViewId[i]);
			fzt_diamondactivity_layoutView[i].setOnClickListener(this);
		}
		fzt_diamond_tv_newAdd=(TextView) findViewById(R.id.fzt_diamond_tv_newAdd);
		fzt_diamond_tv_newAdd.setOnClickListener(this);
		fzt_diamond_layout_share.setOnClickListener(this);
		fzt_diamond_tv_delete.setOnClickListener(this);
		fzt_diamond_relayout_title.setOnClickListener(this);
		// The name is set only when user data exists; otherwise the label keeps whatever text the
		// layout gives it.
		if (MyApplication.getMyData()!=null){
			fzt_diamond_tvName.setText(MyApplication.getMyData().getName());
		}
		if (MyApplication.head!=null){
			// An avatar value that already contains "http" is used as a full address; anything
			// else is treated as a relative path and prefixed with MyUrl.urlPic, so "a.png" loads
			// from MyUrl.urlPic + "a.png".
			if (MyApplication.head.contains("http")) {
				XUtil.display(fzt_diamond_imgPic, MyApplication.head, true);
			} else {
				XUtil.display(fzt_diamond_imgPic, MyUrl.urlPic + MyApplication.head, true);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// 触发点击事件
		new AnimationUtils();
		// Every registered view plays the bg_alpha animation as press feedback before the switch
		// decides what the click does.
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
		switch (v.getId()) {
		// Tapping the title bar closes this screen and returns to the previous activity.
		case R.id.fzt_diamond_relayout_title:
			finish();
			break;
		case R.id.fzt_diamond_layout_share:
			MenuePopinow.pop(GoldenDiamondActivity.this, fzt_diamond_relayout_title, popupwindow, listener);
			break;
		case R.id.fzt_diamond_tv_delete:
			// Hiding the notice with GONE also frees its space in the layout for the views below
			// it.
			fzt_diamond_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_diamond_tv_newAdd:
			MyToast.makeText(this, "暂时不支持跳转。", Toast.LENGTH_LONG, 1).show();
			break;
		// The four row cases each start a separate activity and leave this one on the back stack.
		case R.id.fzt_diamond_layout_myMerchats:
			startActivity(new Intent(this, BusinessManagementActivity.class));
			break;
		case R.id.fzt_diamond_layout_reportMerchats:
			startActivity(new Intent(this, ReportMerchantsActivity.class));
			break;
		case R.id.fzt_diamond_layout_myMember:
			startActivity(new Intent(this, MyMemberActivity.class));
			break;
		case R.id.fzt_diamond_layout_lockMember:
			startActivity(new Intent(this, LockingRemermberActivity.class));
			break;
		default:
			break;
		}
	}
}

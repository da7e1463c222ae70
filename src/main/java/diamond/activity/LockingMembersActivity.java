/*
 * Lets the user pick a province, then a city, then a county from fixed lists filled in onCreate,
 * each through a MyPopupwindow list popup. chooseAddress records how far the choice has gone: a
 * city can be picked only after a province, and a county only after a city. Each row click
 * rebuilds the listener for its level and then builds a new popup, and the window stays dimmed
 * until the popup's dismiss callback restores it. The screen also has the title-bar close, a menu
 * popup, a notice that can be hidden, and a code button handed to Timer.timeCount.
 */
package diamond.activity;

import MyView.MyPopupwindow;
import MyView.MyTopMnuePopupwindow;

import Utils.MenuePopinow;
import Utils.Timer;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

public class LockingMembersActivity extends BaseActivity implements View.OnClickListener {

	private TextView fzt_lockingMemerber_tv_getCode, fzt_lockingMemerber_tv_delete, fzt_lockingRemermber_postExit,
			fzt_lockingMember_tv_county, fzt_lockingMember_tv_privence, fzt_lockingMember_tv_city;
	private MyPopupwindow popupwindow;
	private MyPopupwindow.Listener listener;
	private RelativeLayout fzt_lockingMemerber_relayout_title, fzt_lockingMember_relayout_county,
			fzt_lockingMemerber_relayout_notice, fzt_lockingMember_relayout__city, fzt_lockingMember_relayout_province;
	private LinearLayout fzt_lockingMemerber_layout_share;
	private MyTopMnuePopupwindow popupwindow2;
	private MyTopMnuePopupwindow.Listener listener2;
	/**
	 * Province, city and county choices, added in onCreate; the selection listener reads from the
	 * list for its level by the clicked position.
	 */
	private List<String> list_address = new ArrayList<>(),list_address_city = new ArrayList<>(),list_address_county = new ArrayList<>();
	/**
	 * Set to 3 as well once a county is picked; the county row checks >= 2, so it stays open after
	 * a county is chosen.
	 */
	private int chooseAddress = 0;//0-未选择省  1-选择省了 2-选择市了
	private String privence, city, county;
	private int state = 0;// 1-省  2-市  3-区县

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locking_members);
		initView();
		list_address.add("四川省");
		list_address.add("湖北省");
		list_address.add("辽宁省");
		list_address.add("浙江省");
		list_address.add("江苏省");
		list_address.add("湖南省");
		list_address.add("黑龙江省");
		list_address.add("乌鲁木齐省");
		list_address_city.add("成都市");
		list_address_city.add("绵阳市");
		list_address_city.add("南充市");
		list_address_city.add("德阳市");
		list_address_city.add("内江市");
		list_address_city.add("达州市");
		list_address_city.add("遂宁市");
		list_address_city.add("乌鲁木齐市");
		list_address_county.add("武侯区");
		list_address_county.add("金牛区");
		list_address_county.add("锦江区");
		list_address_county.add("高新区");
		list_address_county.add("清江区");
		list_address_county.add("乌鲁木齐区");
	}

	private void initView() {
		fzt_lockingMemerber_tv_getCode = (TextView) findViewById(R.id.fzt_lockingMemerber_tv_getCode);
		fzt_lockingMember_tv_county = (TextView) findViewById(R.id.fzt_fzt_lockingMemerber_tv_county);
		fzt_lockingMember_tv_privence = (TextView) findViewById(R.id.fzt_lockingMemerber_tv_privence);
		fzt_lockingMember_tv_city = (TextView) findViewById(R.id.fzt_fzt_lockingMemerber_tv_city);

		fzt_lockingMember_relayout_county = (RelativeLayout) findViewById(R.id.fzt_lockingMemerber_relayout_county);
		fzt_lockingMember_relayout__city = (RelativeLayout) findViewById(R.id.fzt_lockingMemerber_relayout_city);
		fzt_lockingMember_relayout_province = (RelativeLayout) findViewById(R.id.fzt_lockingMemerber_relayout_province);
		fzt_lockingMemerber_tv_delete = (TextView) findViewById(R.id.fzt_fzt_lockingMemerber_relayout_tv_delete);
		fzt_lockingMemerber_layout_share = (LinearLayout) findViewById(R.id.fzt_lockingMemerber_layout_share);
		fzt_lockingMemerber_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_lockingMemerber_relayout_notice);
		fzt_lockingMemerber_relayout_title = (RelativeLayout) findViewById(R.id.fzt_lockingMemerber_relayout_title);
		fzt_lockingRemermber_postExit = (TextView) findViewById(R.id.fzt_lockingRemermber_postExit);

		fzt_lockingRemermber_postExit.setOnClickListener(this);
		fzt_lockingMemerber_relayout_title.setOnClickListener(this);
		fzt_lockingMemerber_layout_share.setOnClickListener(this);
		fzt_lockingMemerber_tv_delete.setOnClickListener(this);
		fzt_lockingMember_relayout_province.setOnClickListener(this);
		fzt_lockingMember_relayout__city.setOnClickListener(this);
		fzt_lockingMember_relayout_county.setOnClickListener(this);
		fzt_lockingMemerber_tv_getCode.setOnClickListener(this);
	}

	/**
	 * The listener is built before the popup because the MyPopupwindow constructor takes it; each
	 * call makes a new popup and dims the window to 0.3 until dismissal.
	 */
	private void initListItem(List<String> list, String selectName, int state) {
		setPopupWindowListener(state);
		popupwindow = null;
		popupwindow = new MyPopupwindow(LockingMembersActivity.this, list, selectName, listener,
				fzt_lockingMember_relayout_province, 1);
		this.backgroundAlpha(0.3f);
	}

	/**
	 * states is captured as final so each popup's callback knows which level it fills, even though
	 * the listener field is replaced on every row click.
	 */
	private void setPopupWindowListener(final int states) {
		listener = null;
		listener = new MyPopupwindow.Listener() {
			@Override
			public void onItemClickListener(int position) {
				// Picking a province resets the city and county labels and drops chooseAddress
				// back to 1. For example, province, city, county gives 3; picking a new province
				// gives 1, so the county row then shows a toast until a city is chosen again.
				if (states == 1) {
					chooseAddress = 1;
					privence = list_address.get(position);
					fzt_lockingMember_tv_privence.setText(privence);
					fzt_lockingMember_tv_city.setText("市/区");
					fzt_lockingMember_tv_county.setText("区县");
				} else if (states == 2) {
					chooseAddress = 2;
					city = list_address_city.get(position);
					fzt_lockingMember_tv_city.setText(city);
					fzt_lockingMember_tv_county.setText("区县");
				} else {
					chooseAddress = 3;
					county = list_address_county.get(position);
					fzt_lockingMember_tv_county.setText(county);
				}
			}
			@Override
			public void onPopupWindowDismissListener() {
				// Undoes the 0.3 dimming set in initListItem once the popup closes.
				backgroundAlpha(1f);
			}
		};
	}

	/**
	 * bgAlpha runs from 0 (fully transparent) to 1 (opaque) and applies to the whole activity
	 * window, not only to the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// 触发点击事件
		new AnimationUtils();
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_lockingMemerber_relayout_title:
			finish();
			break;
		case R.id.fzt_lockingMemerber_layout_share:
			MenuePopinow.pop(LockingMembersActivity.this, fzt_lockingMemerber_relayout_title, popupwindow2, listener2);
			break;
		case R.id.fzt_fzt_lockingMemerber_relayout_tv_delete:
			fzt_lockingMemerber_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_lockingMemerber_tv_getCode:
			// Delegates the code button to Timer.timeCount, passing the button view itself.
			Timer.timeCount(fzt_lockingMemerber_tv_getCode);
			break;
		case R.id.fzt_lockingMemerber_relayout_province:
			state = 1;
			// The province popup gets a fixed prompt as its selectName, while the city and county
			// popups get the previous level's choice instead.
			initListItem(list_address, "请选择所在地区",1);
			break;
		case R.id.fzt_lockingMemerber_relayout_city:
			// A province must be picked first; chooseAddress is 0 only before any province has
			// been chosen.
			if (chooseAddress!=0){
				state = 2;
				initListItem(list_address_city, privence,2);
			}else{
				Toast.makeText(this, "请先选择省", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.fzt_lockingMemerber_relayout_county:
			// A county needs a chosen city; a value of 1, meaning only a province is picked, shows
			// a toast instead.
			if (chooseAddress>=2){
				state = 3;
				initListItem(list_address_county, city,3);
			}else{
				Toast.makeText(this, "请先选择市", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Runs the account-binding screen, with tiles for QQ, Sina, WeChat and identity verification. On
 * creation it wires the views, sets the identity tile to a third of the screen width and requests
 * the identity-verification status from the server; onRestart sends that request again. Tapping an
 * unbound tile starts BingAccountActivity or IDcardActivity for a result. onActivityResult turns
 * the returned result code into a checked tile with a tinted label, or, for code 4, into a stored
 * identity record. The checked state of each CheckedTextView is the screen's only record of what
 * is bound, and json_sfrz holds the latest identity record to pass on.
 */
package com.example.tanbo.activity;

import MyView.MySimplePopuwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
  * <p>Title: BingdingActivity</p>  
  * <p>Description: 绑定</p>  
 */
public class BingdingActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout fzt_bingding_layout_share;
	private RelativeLayout fzt_bingding_relayout_title;//标题
	private MyTopMnuePopupwindow popupwindow2;//菜单
	private MyTopMnuePopupwindow.Listener listener2;
	private DisplayMetrics dm2;
	private LinearLayout fzt_bingding_layout_QQ;//QQ布局
	private LinearLayout fzt_bingding_layout_Sina;//新浪布局
	private LinearLayout fzt_bingding_layout_Weixin;//微信
	private LinearLayout fzt_bingding_layout_sfrz;//身份认证布局
	private RelativeLayout fzt_bingding_relayout_notice;//注意事项
	private CheckedTextView fzt_bingding_ct_QQ;
	private TextView fzt_bingding_tv_QQ;
	/**
	 * Latest identity record, from the server's "data" object or from a result with code 4; it
	 * stays null until one arrives, and whether it is null decides if IDcardActivity receives a
	 * "json_sfrz" extra.
	 */
	private JSONObject json_sfrz;
	private CheckedTextView fzt_bingding_ct_Sina;
	private TextView fzt_bingding_tv_Sina;
	private CheckedTextView fzt_bingding_ct_Weixin;
	private TextView fzt_bingding_tv_Weixin;
	/**
	 * Checked only when the server reports id_state 0, and then taps on the identity tile show a
	 * message instead of opening the form.
	 */
	private CheckedTextView fzt_bingding_ct_sfrz;
	private TextView fzt_bingding_tv_sfrz;
	private TextView fzt_bingding_tv_delete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bingding);
		// initView also fires the network request, so it must run after setContentView has
		// inflated the views that the response callback writes to.
		initView();
	}

	private void initView() {
		fzt_bingding_layout_share=(LinearLayout) findViewById(R.id.fzt_bingding_layout_share);
		fzt_bingding_relayout_title=(RelativeLayout) findViewById(R.id.fzt_bingding_relayout_title);
		fzt_bingding_relayout_notice=(RelativeLayout) findViewById(R.id.fzt_bingding_relayout_notice);
		fzt_bingding_tv_delete=(TextView) findViewById(R.id.fzt_bingding_tv_delete);
		
		fzt_bingding_layout_QQ=(LinearLayout) findViewById(R.id.fzt_bingding_layout_QQ);
		fzt_bingding_layout_Sina=(LinearLayout) findViewById(R.id.fzt_bingding_layout_Sina);
		fzt_bingding_layout_Weixin=(LinearLayout) findViewById(R.id.fzt_bingding_layout_Weixin);
		fzt_bingding_ct_QQ=(CheckedTextView) findViewById(R.id.fzt_bingding_ct_QQ);
		fzt_bingding_ct_Sina=(CheckedTextView) findViewById(R.id.fzt_bingding_ct_Sina);
		fzt_bingding_ct_Weixin=(CheckedTextView) findViewById(R.id.fzt_bingding_ct_Weixin);
		fzt_bingding_tv_QQ=(TextView) findViewById(R.id.fzt_bingding_tv_qq);
		fzt_bingding_tv_Sina=(TextView) findViewById(R.id.fzt_bingding_tv_Sina);
		fzt_bingding_tv_Weixin=(TextView) findViewById(R.id.fzt_bingding_tv_Weixin);
		
		fzt_bingding_layout_sfrz=(LinearLayout) findViewById(R.id.fzt_bingding_layout_sfrz);
		fzt_bingding_ct_sfrz=(CheckedTextView) findViewById(R.id.fzt_bingding_ct_sfrz);
		fzt_bingding_tv_sfrz=(TextView) findViewById(R.id.fzt_bingding_tv_sfrz);
		
		fzt_bingding_relayout_title.setOnClickListener(this);//标题
		fzt_bingding_layout_share.setOnClickListener(this);//菜单
		
		fzt_bingding_layout_QQ.setOnClickListener(this);
		fzt_bingding_layout_sfrz.setOnClickListener(this);
		fzt_bingding_layout_Sina.setOnClickListener(this);
		fzt_bingding_layout_Weixin.setOnClickListener(this);
		
		fzt_bingding_tv_delete.setOnClickListener(this);
		dm2 = getResources().getDisplayMetrics();
	
		// The cast needs the tile's parent to be a LinearLayout; on a 1080-pixel-wide screen the
		// tile becomes 1080 / 3 = 360 pixels wide.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fzt_bingding_layout_sfrz.getLayoutParams();
		lp.width = dm2.widthPixels / 3;
		fzt_bingding_layout_sfrz.setLayoutParams(lp);
		
		// The request is sent only after every view is bound, because the callback writes to
		// tv_sfrz and ct_sfrz and the progress display is anchored on tv_delete.
		getInformation(BingdingActivity.this);
		
	}
	@Override
	public void onClick(View v) {
		new AnimationUtils();
		// Every registered view plays the bg_alpha animation before its case runs, including the
		// title click that finishes the activity.
		v.startAnimation(AnimationUtils.loadAnimation(BingdingActivity.this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_bingding_relayout_title:
			finish();
			break;
		case R.id.fzt_bingding_layout_share://菜单栏
			MenuePopinow.pop(BingdingActivity.this, fzt_bingding_relayout_title, popupwindow2, listener2);
			break;
		case R.id.fzt_bingding_tv_delete:
			// Nothing in this class makes the notice visible again for the life of this activity
			// instance.
			fzt_bingding_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_bingding_layout_QQ:
			// An unchecked tile opens BingAccountActivity with "activity_bing" set to 1 for QQ, 2
			// for Sina and 3 for WeChat, all with request code 1; a checked tile opens the
			// already-bound popup instead.
			if (!fzt_bingding_ct_QQ.isChecked()) {
				startActivityForResult(new Intent(BingdingActivity.this, BingAccountActivity.class)
				.putExtra("activity_bing", 1), 1);
			}else {
				initListItem("QQ账号已经绑定");
			}
			break;
		case R.id.fzt_bingding_layout_Sina:
			if (!fzt_bingding_ct_Sina.isChecked()) {
				startActivityForResult(new Intent(BingdingActivity.this, BingAccountActivity.class)
				.putExtra("activity_bing", 2), 1);
			}else {
				initListItem("新浪账号已经绑定");
			}
			break;
		case R.id.fzt_bingding_layout_Weixin:
			if (!fzt_bingding_ct_Weixin.isChecked()) {
				startActivityForResult(new Intent(BingdingActivity.this, BingAccountActivity.class)
				.putExtra("activity_bing", 3), 1);
			}else {
				initListItem("微信账号已经绑定");
			}
			break;
		case R.id.fzt_bingding_layout_sfrz://身份认证
			// When a record is held, its JSON text is forwarded so that IDcardActivity receives
			// the server's data; without one, only the "activity_bing" extra is sent.
			if (!fzt_bingding_ct_sfrz.isChecked()) {
				if (json_sfrz!=null) {
					startActivityForResult(new Intent(BingdingActivity.this, IDcardActivity.class)
					.putExtra("activity_bing", 3)
					.putExtra("json_sfrz", json_sfrz.toString()), 1);
				}else {
					startActivityForResult(new Intent(BingdingActivity.this, IDcardActivity.class)
					.putExtra("activity_bing", 3), 1);
				}
				
			}else {
				MyToast.makeText(BingdingActivity.this, "身份证已绑定，不能浏览和修改。", Toast.LENGTH_LONG, 1).show();
			}
			
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every launch uses request code 1, so the result code alone picks the account. -1 is
		// Activity.RESULT_OK, so any child that finishes with RESULT_OK marks QQ as bound; a child
		// that returns 2 marks Sina.
		switch (resultCode) {
		case -1://QQ
			Toast.makeText(BingdingActivity.this, "QQ", Toast.LENGTH_LONG).show();
			fzt_bingding_ct_QQ.setChecked(true);
			fzt_bingding_tv_QQ.setTextColor(getResources().getColor(R.color.themeColor));
			MyToast.makeText(BingdingActivity.this, "QQ账号已绑定成功", Toast.LENGTH_SHORT, 1).show();
			break;
		case 2://新浪
			fzt_bingding_ct_Sina.setChecked(true);
			fzt_bingding_tv_Sina.setTextColor(getResources().getColor(R.color.themeColor));
			MyToast.makeText(BingdingActivity.this, "新浪账号已绑定成功", Toast.LENGTH_SHORT, 1).show();
			break;
		case 3://微信
			fzt_bingding_ct_Weixin.setChecked(true);
			fzt_bingding_tv_Weixin.setTextColor(getResources().getColor(R.color.themeColor));
			MyToast.makeText(BingdingActivity.this, "微信账号已绑定成功", Toast.LENGTH_SHORT, 1).show();
			break;
			//身份认证
		case 4:
			try {
				// If the "data" extra is not valid JSON, the exception is only printed and
				// json_sfrz keeps its previous value.
				json_sfrz=new JSONObject(data.getStringExtra("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	private MySimplePopuwindow popupwindow;
	private MySimplePopuwindow.Listener listener;
	/**
	 * 显示账号已绑定的提示弹窗
	 * @param title
	 */
	private void initListItem(String title) {
		// The listener is rebuilt before the popup so that the popup is handed a fresh listener,
		// and that listener reaches the new popup through the popupwindow field.
		setPopupWindowListener();
		popupwindow=null;
		
        // Every account type anchors the popup on the QQ tile, and only the title changes. The
        // window stays dimmed to 0.3 until the dismiss callback restores it.
        popupwindow = new MySimplePopuwindow(this, title, "该类型账号已经绑定，是否重新绑定新的账号。", listener,fzt_bingding_layout_QQ,"重新绑定");
      
	    backgroundAlpha(0.3f);
	}
	private void setPopupWindowListener() {
		listener=null;
		listener =new MySimplePopuwindow.Listener() {	
			
			@Override
			public void onPopupWindowDismissListener() {
				// Any dismissal, whether by the cancel view or otherwise, brings the window back
				// to full opacity.
				backgroundAlpha(1f);
			}
			
			@Override
			public void onClickListener(View v) {
				switch (v.getId()) {
				
				// Only the cancel view is handled here; clicks on any other view in the popup fall
				// to default and do nothing.
				case R.id.zt_popSimple_tv_cancel:
					popupwindow.dismiss();
					break;
				default:
					break;
				}
			}
		};
		
	}
	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha)
	{
	    // Changes the alpha of the whole activity window: 1f is fully opaque and 0.3f dims it
	    // behind the popup.
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.alpha = bgAlpha; //0.0-1.0
	    getWindow().setAttributes(lp);
	}
	/************************数据***********************/
	/**
	 * 获取身份认证信息
	 * @param context
	 */
	private void getInformation(final Context context){
		// The progress display is dismissed on both paths, in onSuccess after parsing and in
		// onError.
		final IntetnetState ite=new IntetnetState();
		ite.showGetData(fzt_bingding_tv_delete, BingdingActivity.this);
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.sfrz_information;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", MyUrl.appId);
		MyApplication.getInstance();
		map.put("uid", "" + MyApplication.uid);
		map.put("time", "" + time);
		// The signature is computed from the same timestamp that is sent as "time", so both values
		// must come from this one reading of the clock.
		map.put("sign", "" + XUtil.md5("", time));
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				try {
					// Status 0 means success; any other status only shows the server's "msg" and
					// leaves json_sfrz and the tile unchanged.
					if (jo.getInt("status") == 0) {
						
						//获取数据成功
						json_sfrz=jo.getJSONObject("data");
						// id_state 0 checks and tints the tile, 1 shows 证件认证, 2 shows 等待认证, and
						// any other value shows 认证拒绝. Only state 0 changes the checked state, so a
						// later non-zero state does not uncheck it.
						if (jo.getJSONObject("data").getInt("id_state") == 0) {
							fzt_bingding_tv_sfrz.setText("已认证");
							fzt_bingding_ct_sfrz.setChecked(true);
							fzt_bingding_tv_sfrz.setTextColor(ContextCompat.getColor(context, R.color.themeColor));
						} else if (jo.getJSONObject("data")
								.getInt("id_state") == 1) {
							fzt_bingding_tv_sfrz.setText("证件认证");
						} else if (jo.getJSONObject("data").getInt(
								"id_state") == 2) {
							fzt_bingding_tv_sfrz.setText("等待认证");
						} else {
							fzt_bingding_tv_sfrz.setText("认证拒绝");
						}

					} else {
						MyToast.makeText(context, jo.getString("msg"), Toast.LENGTH_SHORT, 2).show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();

				}
				// Runs after the catch block as well, so a malformed response still dismisses the
				// progress display.
				ite.dismiss();
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				ite.dismiss();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Sending the request again when the user comes back to this screen refreshes the identity
		// status after changes made in IDcardActivity.
		getInformation(BingdingActivity.this);
	}
}

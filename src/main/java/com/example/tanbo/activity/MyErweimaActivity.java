/*
 * Shows the signed-in user's QR code image together with their name, phone and level, and lets the
 * user request a new code. Views are bound once in initView, which also starts the first download
 * when the device is connected. Clicks, and taps on the empty layout, lead back to getMyErweima.
 * That method posts a signed request and fills the two images when the reply has status 0. A
 * progress dialog stays up from the start of each request until its callback runs.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyErweimaActivity extends BaseActivity implements View.OnClickListener {

	private EmptyLayout fzt_myErweima_empty;

	private ImageView fzt_myErerima_img_userPic;
	private TextView fzt_myErerima_tv_userName;
	private TextView fzt_myErerima_tv_level;
	private TextView fzt_myErerima_tv_phone;
	private ImageView fzt_myErerima_img_erweimaPic;

	private LinearLayout fzt_myErweima_layout_share;
	private RelativeLayout fzt_myErweima_relayout_title;
	private MyTopMnuePopupwindow popupwindow2;
	private MyTopMnuePopupwindow.Listener listener2;
	private TextView fzt_myErweima_tv_delete;
	private TextView fzt_myErweima_tv_getErweima;
	private RelativeLayout fzt_myErweima_relayout_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_erweima);
		// initView must run after setContentView, because every findViewById lookup searches the
		// layout that call installs.
		initView();
	}

	private void initView() {
		fzt_myErweima_empty = (EmptyLayout) findViewById(R.id.fzt_myErweima_empty);
		fzt_myErerima_img_userPic = (ImageView) findViewById(R.id.fzt_myErerima_img_userPic);
		fzt_myErerima_tv_userName = (TextView) findViewById(R.id.fzt_myErweima_tv_userName);
		fzt_myErerima_tv_level = (TextView) findViewById(R.id.fzt_myErweima_tv_level);
		fzt_myErerima_tv_phone = (TextView) findViewById(R.id.fzt_myErweima_tv_phone);
		fzt_myErerima_img_erweimaPic = (ImageView) findViewById(R.id.fzt_myErweima_erweimaPic);
		fzt_myErweima_layout_share = (LinearLayout) findViewById(R.id.fzt_myErweima_layout_share);
		fzt_myErweima_relayout_title = (RelativeLayout) findViewById(R.id.fzt_myErweima_relayout_title);
		fzt_myErweima_tv_delete = (TextView) findViewById(R.id.fzt_myErweima_tv_delete);
		fzt_myErweima_tv_getErweima = (TextView) findViewById(R.id.fzt_myErweima_tv_getErweima);
		fzt_myErweima_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_myErweima_relayout_notice);

		fzt_myErweima_tv_delete.setOnClickListener(this);
		fzt_myErweima_tv_getErweima.setOnClickListener(this);
		fzt_myErweima_relayout_title.setOnClickListener(this);
		fzt_myErweima_layout_share.setOnClickListener(this);

		// A tap on the empty layout always asks for a new code (reset 1), unlike the first load,
		// which asks for the previous one.
		fzt_myErweima_empty.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMyErweima(MyErweimaActivity.this, 1);
			}
		});
		// With no connectivity, no request is sent and the empty layout gets error type 1 instead.
		if (EmptyLayout.isConnectivity(this)) {
			getMyErweima(this, 0);
		} else {
			fzt_myErweima_empty.setErrorType(1);
		}

		// These text fields are filled from local user data straight away, so they show even when
		// the request fails or is never sent.
		fzt_myErerima_tv_userName.setText(MyApplication.getMyData().getName());
		fzt_myErerima_tv_phone.setText("电话："
				+ MyApplication.getMyData().getMobile());
		fzt_myErerima_tv_level.setText(MyApplication.getMyData().getLevel());
	}

	@Override
	public void onClick(View v) {
		// Every clicked view plays the bg_alpha animation before its case runs.
		AnimationUtils anim = new AnimationUtils();
		v.startAnimation(anim.loadAnimation(this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.fzt_myErweima_relayout_title:
			finish();
			break;
		case R.id.fzt_myErweima_layout_share:
			MenuePopinow.pop(this, fzt_myErweima_relayout_title, popupwindow2,
					listener2);
			break;
		case R.id.fzt_myErweima_tv_delete:
			fzt_myErweima_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_myErweima_tv_getErweima:// 获取二维码
			// This makes the same connectivity check as start-up, but requests a new code (reset
			// 1).
			if (EmptyLayout.isConnectivity(this)) {
				getMyErweima(this, 1);
			} else {
				fzt_myErweima_empty.setErrorType(1);
			}
			break;
		}
	}

	/**
	 * 获取二维码图片
	 * @param reset 是否重新获取；1获取新的；0获取先前二维码
	 */
	private void getMyErweima(final Context context, int reset) {

		final IntetnetState xDialog = new IntetnetState();
		xDialog.showGetData(fzt_myErweima_tv_delete, this);

		// The time is read once so that the value mixed into the sign and the "time" field sent
		// are the same.
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.getErweimaPic;
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject data = new JSONObject();
		try {
			// For reset 1 the data string is {"reset":1}, and that exact string is both sent and
			// signed.
			data.put("reset", reset);
			map.put("data", data.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// If the put above throws, the map has no "data" entry, but a sign is still computed from
		// the data object's string.
		map.put("sign", "" + XUtil.md5(data.toString(), time));
		map.put("appid", MyUrl.appId);
		map.put("uid", "" + MyApplication.getInstance().uid);
		map.put("time", "" + time);
		XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_myErweima_empty) {
			@Override
			public void onSuccess(JSONObject result) {

				super.onSuccess(result);
				try {
					// Only status 0 is handled as success, and any other status shows the server's
					// "msg" text.
					if (result.getInt("status") == 0) {
						fzt_myErweima_empty.setErrorType(4);
						
						// Both image URLs are built by joining MyUrl.urlPic and a path: the path
						// from the reply's "data" for the QR code, and the user's stored head path
						// for the avatar.
						XUtil.display(fzt_myErerima_img_erweimaPic, MyUrl.urlPic + result.getString("data"), false);
						XUtil.display(fzt_myErerima_img_userPic, MyUrl.urlPic + MyApplication.getMyData().getHead(),true);

					} else {
						MyToast.makeText(context, result.getString("msg"),Toast.LENGTH_SHORT, 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// After this toast, control falls through to the dismiss below, so the dialog
					// closes on a parse failure too.
					MyToast.makeText(context, "数据格式解析异常，请稍后重试。.",
							Toast.LENGTH_SHORT, 2).show();
				}
				xDialog.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				super.onError(ex, isOnCallback);
				// The dialog is closed on network failure as well, so it never stays open once a
				// callback has run.
				xDialog.dismiss();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();
			}
		});
	}
}

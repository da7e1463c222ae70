/*
 * Collects a member's registration details in a form, validates them, and posts them as signed
 * JSON to a registration endpoint. A three-level province, city and county picker is built from
 * address JSON cached in SharedPreferences, and each level can only be opened after the level
 * above it has been chosen. Picker selections are stored as "name,code" strings, and the codes go
 * into the submitted data. A separate button requests an SMS verification code; after the first
 * request, it opens a dialog offering a text or voice resend.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.Timer;
import Utils.XUtil;
import Utils.imagescan.JudgeUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view in the form, routing each tap through one
 * switch on the view id.
 */
public class LockingRemermberActivity extends BaseActivity implements OnClickListener {

	private TextView fzt_lockingRemerber_tv_myCout,validation_tvDelete,validation_tvDuanxin,validation_tvYuanyin,fzt_lockingRemerber_et_getCode;
	private TextView fzt_lockingRemerber_tv_delete,fzt_lockingRemermber_postExit,fzt_lockingRember_tv_county,fzt_lockingRember_tv_privence,fzt_lockingRember_tv_city,fzt_lockingRember_tv_delete;
	private RelativeLayout fzt_lockingRemerber_relayout_title,fzt_lockingRember_relayout_province,fzt_lockingRember_relayout__city,fzt_lockingRember_relayout_county,fzt_lockingRemerber_relayout_notice;
	private LinearLayout fzt_lockingRemerber_layout_share;
	/**
	 * The order of these ids must match the key array below, because the submit loop pairs
	 * editTextViews[i] with key[i].
	 */
	private int[] editTextViewsId= new int[]{R.id.fzt_lockingRemerber_et_phoneNumber,R.id.fzt_lockingRemerber_et_verificationCode,R.id.fzt_lockingRemerber_et_loginPasseord,
			R.id.fzt_lockingRemerber_et_payPassword,R.id.fzt_lockingRemerber_et_name,R.id.fzt_lockingRemerber_et_ID,R.id.fzt_lockingRemerber_et_nickName,
			R.id.fzt_lockingRemerber_et_email,R.id.fzt_lockingRemerber_et_detailAddress};
	private EditText[] editTextViews;
	private EmptyLayout fzt_lockingRemeber_empty;
	private MyTopMnuePopupwindow popupwindow2;
	private MyPopupwindow popupwindow;
	private MyTopMnuePopupwindow.Listener listener2;
	private MyPopupwindow.Listener listener;
	/**
	 * Each address list holds "displayName,code" entries, for example "NameA,K1"; split(",")[0] is
	 * shown to the user and split(",")[1] is the lookup or submission code.
	 */
	private List<String> list_address = new ArrayList<>();
	private List<String> list_address_city = new ArrayList<>();
	private List<String> list_address_county = new ArrayList<>();
	/**
	 * These hold the parsed province map, the city map keyed by province code, and the county map
	 * keyed by city code, all read from the cache in initCity.
	 */
	private JSONObject jsonArray_city,jsonArray,jsonArray_country;
	/**
	 * Holds the deepest address level picked so far (0 none, 1 province, 2 city, 3 county); it
	 * gates which picker may open.
	 */
	private int chooseAddress=0;
	private String privence,city,county;
	private SharedPreferences preferences_address;
	private int state=0;
	/**
	 * These indexes point into the matching address lists and are read back at submit time to
	 * extract the codes; -1 means nothing is picked yet.
	 */
	private int position_provence=-1;
	private int position_city=-1;
	private int postion_country=-1;
	/**
	 * When true, the next code-button tap sends an SMS directly; afterwards, taps open the resend
	 * dialog instead.
	 */
	private Boolean isfirst = true;
	/**
	 * Counts the fields that passed the completeness check for one submission and must reach 10
	 * (nine text fields plus the address) before validation runs.
	 */
	private int count=0;
	/**
	 * Accumulates the request payload across submissions; entries are overwritten by key rather
	 * than cleared.
	 */
	private JSONObject jsonObject_data = new JSONObject();
	private String[] key = {"mobile","phone_code","m_password","p_password","name","id_code","nickname","email","address"};
	/**
	 * initView runs first so the address code can rely on the views; initCity only fills the
	 * province list and does not touch the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_locking_remermber);
		initView();
		initCity();
	}
	private void initView() {
		fzt_lockingRemeber_empty =(EmptyLayout) findViewById(R.id.fzt_lockingRemeber_empty); 
	
		fzt_lockingRemerber_et_getCode = (TextView) findViewById(R.id.fzt_lockingRemerber_et_getCode);
		fzt_lockingRemerber_tv_myCout = (TextView) findViewById(R.id.fzt_lockingRemerber_tv_myCount);
		fzt_lockingRember_tv_county = (TextView) findViewById(R.id.fzt_lockingRember_tv_county);
		fzt_lockingRember_tv_privence = (TextView) findViewById(R.id.fzt_lockingRember_tv_privence);
		fzt_lockingRember_tv_city = (TextView) findViewById(R.id.fzt_lockingRember_tv_city);
		 
		fzt_lockingRember_relayout_county = (RelativeLayout) findViewById(R.id.fzt_lockingRember_relayout_county);
		fzt_lockingRember_relayout__city  = (RelativeLayout) findViewById(R.id.fzt_lockingRember_relayout_city);
		fzt_lockingRember_relayout_province = (RelativeLayout) findViewById(R.id.fzt_lockingRember_relayout_province);
		fzt_lockingRemerber_tv_delete = (TextView) findViewById(R.id.fzt_fzt_lockingRemerber_relayout_tv_delete);
		fzt_lockingRemerber_layout_share = (LinearLayout) findViewById(R.id.fzt_lockingRemerber_layout_share);
		fzt_lockingRemerber_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_lockingRemerber_relayout_notice);
		fzt_lockingRemerber_relayout_title =(RelativeLayout) findViewById(R.id.fzt_lockingRemerber_relayout_title);
		fzt_lockingRemermber_postExit = (TextView) findViewById(R.id.fzt_lockingRemermber_postExit);
		// The array is sized from the id table, so adding a field means adding both an id and a
		// key.
		editTextViews = new EditText[editTextViewsId.length];
		for (int i = 0; i < editTextViewsId.length; i++) {
			editTextViews[i] = (EditText) findViewById(editTextViewsId[i]);
		};
		// Tapping the error or empty layout re-runs the submit branch as if the submit button had
		// been pressed.
		fzt_lockingRemeber_empty.setOnLayoutClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					LockingRemermberActivity.this.onClick(fzt_lockingRemermber_postExit);
				}
			});
		fzt_lockingRemermber_postExit.setOnClickListener(this);
		fzt_lockingRemerber_relayout_title.setOnClickListener(this);
		fzt_lockingRemerber_layout_share.setOnClickListener(this);
		fzt_lockingRemerber_tv_delete.setOnClickListener(this);
		fzt_lockingRember_relayout_province.setOnClickListener(this);
		fzt_lockingRember_relayout__city.setOnClickListener(this);
		fzt_lockingRember_relayout_county.setOnClickListener(this);
		fzt_lockingRemerber_et_getCode.setOnClickListener(this);
		// The account label is filled only when global user data exists; otherwise, it keeps its
		// layout text.
		if (MyApplication.myData!=null) {
			fzt_lockingRemerber_tv_myCout.setText(MyApplication.getMyData().getName()+"("+MyApplication.getMyData().getMobile()+")");
		}
	}
	/*
	 * 弹出地址选择列表
	 */
	private void initListItem(List<String> list_address,String title,int state) {
			// The listener must be rebuilt before the popup is created, because the popup receives
			// the current listener and the level it writes to.
			setPopupWindowListener(state);
			popupwindow = null;
			// Every level's popup is created with the province row as its anchor view, and the
			// window is dimmed until the popup's dismiss callback restores alpha 1.
			popupwindow = new MyPopupwindow(LockingRemermberActivity.this, list_address, title, listener, fzt_lockingRember_relayout_province,1);
			backgroundAlpha((float)0.3);
	}
	/*
	 * PopupWondow监听事件
	 */
	private void setPopupWindowListener(final int states){
		listener = null;
		listener = new MyPopupwindow.Listener() {
		
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1);
			}
			
			@Override
			public void onItemClickListener(int position) {
				// Picking a province resets the city and county labels to their placeholders, so a
				// stale lower choice no longer passes the submit check. Picking a city resets only
				// the county.
				if (states==1) {
					chooseAddress=1;
					position_provence=position;
					 privence = list_address.get(position);
					fzt_lockingRember_tv_privence.setText(privence.split(",")[0]);
					fzt_lockingRember_tv_city.setText("市/区");
					fzt_lockingRember_tv_county.setText("县/区");
				}else if (states==2) {
					chooseAddress=2;
					 position_city=position;
					 city = list_address_city.get(position);
					fzt_lockingRember_tv_city.setText(city.split(",")[0]);
					fzt_lockingRember_tv_county.setText("县/区");
				}else {
					chooseAddress=3;
					postion_country=position;
					county = list_address_county.get(position);
					fzt_lockingRember_tv_county.setText(county.split(",")[0]);
				}
				
			}
		};
	}
	//设置透明度
	public  void backgroundAlpha(float bgAlpha) {
		// Changes the whole activity window's alpha, which produces the dimmed backdrop behind
		// popups.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	public void onClick(View v) {
		AnimationUtils utils = new AnimationUtils();
		// Each tapped view plays the same alpha animation before its action runs.
		Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.bg_alpha);
		v.startAnimation(loadAnimation);
		switch (v.getId()) {
		case R.id.fzt_lockingRemerber_layout_share:
			MenuePopinow.pop(LockingRemermberActivity.this, fzt_lockingRemerber_relayout_title, popupwindow2, listener2);
			break;
		case R.id.fzt_lockingRemermber_postExit:
			if (EmptyLayout.isConnectivity(LockingRemermberActivity.this)) {
				// Disables submit to block repeat taps while validating or posting; every failure
				// path below re-enables it, and a successful post finishes the activity.
				fzt_lockingRemermber_postExit.setClickable(false);
				// Stops at the first empty field and zeroes count, so a single blank field makes
				// the total fall short of 10.
				for (int i = 0; i < 9; i++) {
					if (!editTextViews[i].getText().toString().isEmpty()) {
						count++;
						try {
							jsonObject_data.put(key[i], editTextViews[i].getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.makeText(LockingRemermberActivity.this, "数据解析异常，请确认数据合理后重新提交，或稍后再试。", Toast.LENGTH_SHORT, 2).show();
							fzt_lockingRemermber_postExit.setClickable(true);
						}
					}else {
						count=0;
						break;
					}
				}
				// Completeness of the address is judged by the labels no longer showing their
				// placeholder texts. Because choosing a higher level resets the lower labels, all
				// three must have been picked in order.
				if (!fzt_lockingRember_tv_city.getText().toString().equals("市/区")&&
						!fzt_lockingRember_tv_privence.getText().toString().equals("省")&&
						!fzt_lockingRember_tv_county.getText().toString().equals("县/区")) {
					count++;
					try {
						// Sends the code part of each chosen entry, so "NameA,K1" contributes
						// "K1".
						jsonObject_data.put("province", list_address.get(position_provence).split(",")[1]);
						jsonObject_data.put("city", list_address_city.get(position_city).split(",")[1]);
						jsonObject_data.put("country", list_address_county.get(postion_country).split(",")[1]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else {
					MyToast.makeText(LockingRemermberActivity.this, "地址必须选到县级或市辖区,请确认选择后重新提交。", Toast.LENGTH_SHORT, 2).show();
				}
				// Example: all nine fields filled gives 9, and the address adds 1, so count is 10.
				// A blank third field gives 0 from the loop, plus at most 1 from the address.
				if (count==10) {
					count =0;
					// Field checks run in order (mobile format, code present, code exactly 6
					// characters, ID card, email), and only the first failure is reported.
					if (!JudgeUtils.isMobileNO(editTextViews[0].getText().toString())) {
						MyToast.makeText(LockingRemermberActivity.this, "手机号码格式不正确，请确认后重新提交。", Toast.LENGTH_SHORT, 2).show();
						fzt_lockingRemermber_postExit.setClickable(true);
					}else if (editTextViews[1].getText().toString().isEmpty()) {
						MyToast.makeText(LockingRemermberActivity.this, "请输入验证码。", Toast.LENGTH_SHORT, 2).show();
						fzt_lockingRemermber_postExit.setClickable(true);
					}else if (editTextViews[1].getText().toString().length()<6||editTextViews[1].getText().toString().length()>6) {
						MyToast.makeText(LockingRemermberActivity.this, "验证码长度为6位，请确认后重新输入。", Toast.LENGTH_SHORT, 2).show();
						fzt_lockingRemermber_postExit.setClickable(true);
					}else if (!JudgeUtils.IDCardValidate(editTextViews[5].getText().toString()).contains("正确")) {
						MyToast.makeText(LockingRemermberActivity.this, "身份证有误,请确认后重新提交。", Toast.LENGTH_SHORT, 2).show();
						fzt_lockingRemermber_postExit.setClickable(true);
					}else if (!JudgeUtils.isEmail(editTextViews[7].getText().toString())) {
						MyToast.makeText(LockingRemermberActivity.this, "邮箱格式有误,请确认后重新提交。", Toast.LENGTH_SHORT, 2).show();
						fzt_lockingRemermber_postExit.setClickable(true);
					}else{
						lokingMember(LockingRemermberActivity.this);
					}
				}else {
					MyToast.makeText(LockingRemermberActivity.this, "所有数据必须全部填写，请确认后重新提交。", Toast.LENGTH_SHORT, 2).show();
					fzt_lockingRemermber_postExit.setClickable(true);
					count = 0;
				}
			}else {
				// When there is no connectivity, the empty layout is switched to its error state,
				// and tapping it retries submission.
				fzt_lockingRemeber_empty.setErrorType(1);
			}
			break;
		case R.id.fzt_lockingRemerber_relayout_title:
			finish();
			break;
		case R.id.fzt_fzt_lockingRemerber_relayout_tv_delete:
			fzt_lockingRemerber_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_lockingRemerber_et_getCode:
			if (editTextViews[0].getText().toString().isEmpty()) {
				MyToast.makeText(LockingRemermberActivity.this, "请输入注册手机号码。", Toast.LENGTH_SHORT, 2).show();
			}else {
				// The countdown is started on the button before the request is sent, and the
				// request uses the member_register code type.
				if (isfirst) {
					Timer.timeCount(fzt_lockingRemerber_et_getCode);
					getSMS(LockingRemermberActivity.this,0,"member_register");
					isfirst = false;
				}else {
					showDeleteAlert(LockingRemermberActivity.this);
				}
					
			}
			break;
		case R.id.fzt_lockingRember_relayout_province:
			state =1;
			initListItem(list_address,"请选择所在地区",1);
			break;
		case R.id.fzt_lockingRember_relayout_city:
			// The city list is rebuilt from scratch on every open, using the chosen province's
			// code as the key into the city map.
			if (chooseAddress!=0) {
				list_address_city.clear();
				state =2;
				try {
					Iterator<?> iterator_city = jsonArray_city.getJSONObject(list_address.get(position_provence).split(",")[1]).keys();
					while (iterator_city.hasNext()) {
						String key = (String) iterator_city.next();
						list_address_city.add(jsonArray_city.getJSONObject(list_address.get(position_provence).split(",")[1]).getJSONObject(key).getString("title")+","+key);
					}
					initListItem(list_address_city,privence.split(",")[0],2);
				} catch (Exception e) {
					Toast.makeText(LockingRemermberActivity.this, "当前省会只有一级。", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(LockingRemermberActivity.this, "请先选择省", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.fzt_lockingRember_relayout_county:
			// Requires a city to have been chosen; the county list is rebuilt by looking up the
			// chosen city's code in the county map.
			if (chooseAddress>=2) {
				state=3;
				list_address_county.clear();
				try {
					Iterator<?> iterator_country = jsonArray_country.getJSONObject(list_address_city.get(position_city).split(",")[1]).keys();
					while (iterator_country.hasNext()) {
						String key = (String) iterator_country.next();
						list_address_county.add(jsonArray_country.getJSONObject(list_address_city.get(position_city).split(",")[1]).getJSONObject(key).getString("title")+","+key);
					}
					initListItem(list_address_county,city.split(",")[0],3);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LockingRemermberActivity.this, "当前城市只有一级。", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(LockingRemermberActivity.this, "请先选择市", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	/*
	 * 锁客注册
	 */
	private void lokingMember(final Context context){
		// Shows a loading indicator that is dismissed on every failure path; on success, the
		// activity finishes instead.
		final IntetnetState state = new IntetnetState();
		state.showGetData(fzt_lockingRemerber_relayout_title, LockingRemermberActivity.this);
		// The same timestamp is sent as "time" and fed into the md5 signature, so both must come
		// from this single value.
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.lockingRember;
		Map<String, Object> map = new HashMap<>();
		try {
			// The type is added before serializing, so the signature covers the same string that
			// is sent as "data".
			jsonObject_data.put("type", "member");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		map.put("data",jsonObject_data.toString());
		map.put("sign",""+XUtil.md5(jsonObject_data.toString(), time));
		map.put("appid",MyUrl.appId);
		map.put("uid", MyApplication.getInstance().uid+"");
		map.put("time",""+time);
		XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_lockingRemeber_empty) {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					// Status 0 means success: the server message is shown and the screen closes.
					// Any other status shows the server message and leaves the form editable.
					if (result.getInt("status")==0) {
						MyToast.makeText(context, result.getString("msg"
								+ ""), Toast.LENGTH_SHORT, 1).show();
						finish();
					}else {
						state.dismiss();
						MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
					}
					fzt_lockingRemermber_postExit.setClickable(true);
				} catch (JSONException e) {
					e.printStackTrace();
					state.dismiss();
					fzt_lockingRemermber_postExit.setClickable(true);
					MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
				fzt_lockingRemermber_postExit.setClickable(true);
			}
		});
		
	}
	/*
	 * 省市区联动
	 */
	private void initCity(){
		// Address data is parsed only when the cached city JSON exists; otherwise, the province
		// list stays empty and the picker has no items.
		preferences_address = getSharedPreferences("json_allAddress",Context.MODE_PRIVATE);
		if (preferences_address.getString("allCity", null)!=null) {
			try {
				jsonArray = new JSONObject(preferences_address.getString("allProvence", null));
				jsonArray_city = new JSONObject(preferences_address.getString("allCity", null));
				jsonArray_country = new JSONObject(preferences_address.getString("allCountry", null));
				if (jsonArray!=null) {
					Iterator<?> iterator = jsonArray.keys();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						
						try {
							// Each province is stored as "name,code", built from the province
							// map's value and key.
							list_address.add(jsonArray.getString(key)+","+key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	/*
	 * 获取验证码
	 */
	private void getSMS(final Context context,int is_voice,String code_type){
		// One timestamp is used both as the signed time and as the "time" field.
		Long time = System.currentTimeMillis();
		String url =MyUrl.url+MyUrl.sendSMS;
		Map<String, Object> map = new HashMap<>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("is_voice", is_voice);
			jsonObject.put("code_type",code_type);
			jsonObject.put("mobile", editTextViews[0].getText().toString());
			map.put("data",jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The signature is computed over the same JSON string placed in "data".
		map.put("sign", ""+XUtil.md5(jsonObject.toString(), time));
		map.put("appid",MyUrl.appId);
		 map.put("time", ""+time);
		 map.put("uid/openid","1");
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status")==0) {
						MyToast.makeText(context, "验证码已发送。", Toast.LENGTH_SHORT, 1).show();
					}else {
						// On a non-zero status, the response's "code" field is shown as the
						// message.
						MyToast.makeText(context, result.getString("code"), Toast.LENGTH_SHORT, 2).show();;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
			}
		});
		
	}
	/*
	 * 重新获取验证码（短信或语音）对话框
	 */
	private void showDeleteAlert(final Context context){
		// The dialog is shown before its content view is replaced, so the custom layout is
		// installed into an already-created window.
		Dialog dlg = new AlertDialog.Builder(context).create();
	  	 dlg.show();
	        Window window = dlg.getWindow();
	        // 设置窗口的内容页面,validation_code.xml文件中定义view内容
	        window.setContentView(R.layout.validation_code);
	      LinearLayout layout=   (LinearLayout) window.findViewById(R.id.layout_delete);
	      validation_tvDelete = (TextView) window.findViewById(R.id.validation_tvDelete);
	      validation_tvDuanxin = (TextView) window.findViewById(R.id.validation_tvDuanxin);
	      validation_tvYuanyin = (TextView) window.findViewById(R.id.validation_tvYuyin);
	      // One listener serves all three dialog buttons: cancel, voice resend (is_voice 1) and
	      // text resend (is_voice 0). Both resend options use the self_register code type and
	      // restart the countdown.
	      OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationUtils utils = new AnimationUtils();
				Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.bg_alpha);
				v.startAnimation(loadAnimation);
				switch (v.getId()) {
				case R.id.validation_tvDelete:
					dlg.dismiss();
					break;
				case R.id.validation_tvYuyin:
					Timer.timeCount(fzt_lockingRemerber_et_getCode);
					getSMS(context,1,"self_register");
					dlg.dismiss();
					break;
				case R.id.validation_tvDuanxin:
					Timer.timeCount(fzt_lockingRemerber_et_getCode);
					getSMS(context,0,"self_register");
					dlg.dismiss();
					break;
				default:
					break;
				}
			}
		};
		validation_tvDelete.setOnClickListener(listener);
		validation_tvYuanyin.setOnClickListener(listener);
		validation_tvDuanxin.setOnClickListener(listener);
	}
}

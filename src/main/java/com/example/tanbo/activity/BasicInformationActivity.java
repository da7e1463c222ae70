/*
 * Shows and edits the signed-in user's basic profile: name, sex, birthday, phone, QQ, a
 * three-level province/city/county address, detailed address and postal code. On create it wires
 * the views, loads the address maps cached in SharedPreferences, then posts a signed request for
 * the profile and fills the form from the reply. Sex and address are picked from popup lists whose
 * entries are "title,key" strings, and the chosen entries are kept in fields. On submit the form
 * is checked and written into the same JSONObject the load returned, then posted back. On success
 * the activity finishes with result code 3.
 */
package com.example.tanbo.activity;

import MyView.DoubleDatePickerDialog;
import MyView.EmptyLayout;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//完善个人信息
public class BasicInformationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Status layer over the form. It gets type 1 when there is no connection and type 4 after a
	 * successful load, and tapping it calls getdata again.
	 */
	private EmptyLayout fzt_basicInformation_empty;
	// 姓名
	private EditText fzt_basicinformatin_et_name;
	// 性别
	private TextView fzt_basicinformatin_tv_sex;
	// 生日日期
	private RelativeLayout fzt_basicinformatin_relayout_birthday;
	/**
	 * At submit the birthday is only sent when this text no longer contains the "请选择出生日期" prompt.
	 */
	private TextView fzt_basicinformatin_tv_birthday;
	// 手机号码
	private EditText fzt_basicinformatin_et_phoneNumber;
	// QQ号码
	private EditText fzt_basicinformatin_et_QQ;
	// 省份三级联动
	private TextView fzt_basicinformatin_tv_privence, fzt_basicinformatin_tv_city, fzt_basicinformatin_tv_county;
	// 详细地址，以及邮政编码
	private EditText fzt_basicinformatin_et_detialAddress, fzt_basicinformatin_et_zipCode;
	// 顶部标题栏
	private RelativeLayout fzt_basicinformatin_relayout_title;
	// 公告小启示栏目
	private RelativeLayout fzt_basicinformatin_relayout_notice;
	// 底部完成按钮
	private TextView fzt_basicinformation_postExit;
	// 公告栏目忽略按钮
	private TextView fzt_basicinformatin_tv_delete;
	// 省三级联动选项
	private RelativeLayout fzt_basicinformatin_relayout_county, fzt_basicinformatin_relayout__city, fzt_basicinformatin_relayout_province;
	/**
	 * File "json_allAddress", read for the keys "allProvence", "allCity" and "allCountry".
	 */
	private SharedPreferences preferences_address;
	// 省份，城市，区县三级联动
	private List<String> list_address = new ArrayList<String>();
	/**
	 * City and county entries, cleared and rebuilt from the nested maps each time their row is
	 * tapped, so their indexes only match the latest popup.
	 */
	private List<String> list_address_city = new ArrayList<String>();
	private List<String> list_address_county = new ArrayList<String>();
	/**
	 * Province key to province name, read with getString.
	 */
	private JSONObject jsonArray;
	/**
	 * Province key to an object of city key to {title}; jsonArray_country has the same shape keyed
	 * by city key.
	 */
	private JSONObject jsonArray_city;
	private JSONObject jsonArray_country;
	/**
	 * Only records the level picked last. The city row needs a non-zero value and the county row
	 * needs 2 or more. Picking a province again sets it back to 1, so the county row stays blocked
	 * until a city is picked again.
	 */
	private int chooseAddress = 0; // 标示选择响应的地址,1代表省，2代表市，3代表区。
	private int state = 0; // 为了响应不同状态的弹框
	/**
	 * Each holds the whole selected "title,key" entry and stays null until picked, which lets
	 * submit keep the loaded address ids.
	 */
	private String privence; // ,拼接
	private String city; // ，拼接
	private String county;// ，拼接
	private int position_provence = -1;
	private int position_city = -1;
	private int postion_country = -1;

	private MyPopupwindow popupwindow,popupwindow2;
	private MyPopupwindow.Listener listener,listener2;
	/**
	 * Sex choices as "label,id", filled on the first tap of the sex field.
	 */
	private List<String> list_type = new ArrayList<String>();
	private String sexId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_information);
		
		// initView has to run first because initCity and getdata write into these views. initCity
		// loads the maps synchronously, so they are ready before the asynchronous profile reply
		// looks them up.
		initView();
		// 初始化省三级联动
		initCity();
		if (EmptyLayout.isConnectivity(BasicInformationActivity.this)) {
			getdata();
		} else {// 没有网


			fzt_basicInformation_empty.setErrorType(1);
		}

	}

	private void initView() {
		fzt_basicInformation_empty= (EmptyLayout) findViewById(R.id_2.fzt_basicInformation_empty);
		
		fzt_basicinformatin_et_name = (EditText) findViewById(R.id_2.fzt_basicinformatin_tv_name);
		fzt_basicinformatin_tv_sex = (TextView) findViewById(R.id_2.fzt_basicinformatin_tv_sex);
		fzt_basicinformatin_relayout_birthday = (RelativeLayout) findViewById(R.id_2.fzt_basicinformatin_relayout_birthday);
		fzt_basicinformatin_tv_birthday = (TextView) findViewById(R.id_2.fzt_basicinformatin_tv_birthday);
		fzt_basicinformatin_et_phoneNumber = (EditText) findViewById(R.id_2.fzt_basicinformatin_et_phoneNumber);
		fzt_basicinformatin_et_QQ = (EditText) findViewById(R.id_2.fzt_basicinformatin_et_QQ);
		fzt_basicinformatin_et_detialAddress = (EditText) findViewById(R.id_2.fzt_basicinformatin_et_detailAddress);
		fzt_basicinformatin_et_zipCode = (EditText) findViewById(R.id_2.fzt_basicinformatin_tv_zipCode);
		fzt_basicinformatin_tv_county = (TextView) findViewById(R.id_2.fzt_basicinformatin_tv_county);
		fzt_basicinformatin_tv_privence = (TextView) findViewById(R.id_2.fzt_basicinformatin_tv_privence);
		fzt_basicinformatin_tv_city = (TextView) findViewById(R.id_2.fzt_basicinformatin_tv_city);
		fzt_basicinformatin_relayout_county = (RelativeLayout) findViewById(R.id_2.fzt_basicinformatin_relayout_county);
		fzt_basicinformatin_relayout__city = (RelativeLayout) findViewById(R.id_2.fzt_basicinformatin_relayout_city);
		fzt_basicinformatin_relayout_province = (RelativeLayout) findViewById(R.id_2.fzt_basicinformatin_relayout_province);
		fzt_basicinformatin_relayout_title = (RelativeLayout) findViewById(R.id_2.fzt_basicinformatin_relayout_title);
		fzt_basicinformatin_relayout_notice = (RelativeLayout) findViewById(R.id_2.fzt_basicinformatin_relayout_notice);
		fzt_basicinformation_postExit = (TextView) findViewById(R.id_2.fzt_basicinformation_postExit);
		fzt_basicinformatin_tv_delete = (TextView) findViewById(R.id_2.fzt_basicinformatin_tv_delete);

		
		fzt_basicinformatin_tv_sex.setOnClickListener(this);
		fzt_basicinformatin_relayout_birthday.setOnClickListener(this);
		fzt_basicinformation_postExit.setOnClickListener(this);
		fzt_basicinformatin_tv_delete.setOnClickListener(this);
		fzt_basicinformatin_relayout_title.setOnClickListener(this);
		fzt_basicinformatin_relayout_province.setOnClickListener(this);
		fzt_basicinformatin_relayout__city.setOnClickListener(this);
		fzt_basicinformatin_relayout_county.setOnClickListener(this);


		// Retry path. It reloads without checking connectivity first.
		fzt_basicInformation_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getdata();
			}
		});
	}

	/**
	 * One popup serves all three address levels. The state value chooses which field the picked
	 * item updates, and the popup is anchored on the province row in mode 1.
	 */
	private void initListItem2(List<String> data,String selectName,int state) {
		setPopupWindowListener2(state);
		popupwindow2 =null;
		popupwindow2=new MyPopupwindow(BasicInformationActivity.this,data,selectName,listener2, fzt_basicinformatin_relayout_province,1);
		// Dims the window to 30% while the popup is open. The listener's dismiss callback restores
		// it to 1.
		backgroundAlpha(0.3f);
	}

	/**
	 * 设置滑动选择事件监听
	 *
	 */
	private void setPopupWindowListener2(final int states) {
		listener2 = null;
		listener2=new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}

			@Override
			public void onItemClickListener(int position) {
				// Picking a province resets the city and county labels to their placeholders.
				// Submit checks the county label, so the user is forced to pick the lower levels
				// again before submitting.
				if(states==1){
					chooseAddress=1;
					position_provence=position;
					privence=list_address.get(position);
					fzt_basicinformatin_tv_privence.setText(privence.split(",")[0]);
					fzt_basicinformatin_tv_city.setText("市/区");
					fzt_basicinformatin_tv_county.setText("县/区");
				}else if(states==2){
					chooseAddress=2;
					position_city=position;
					city = list_address_city.get(position);
					fzt_basicinformatin_tv_city.setText(city.split(",")[0]);
					fzt_basicinformatin_tv_county.setText("县/区");
				}else{
					chooseAddress=3;
					postion_country=position;
					county = list_address_county.get(position);
					fzt_basicinformatin_tv_county.setText(county.split(",")[0]);
				}
			}
		};
	}

	/**
	 * 设置窗口背景透明度
	 *
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void timeDialog(Calendar c, final TextView tv) {
		new DoubleDatePickerDialog(this, 0, new DoubleDatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
				// The DatePicker month is zero-based. Picking 5 March 1990 gives startMonthOfYear
				// 2, which is shown as "1990/3/5".
				String textString = String.format("%d/%d/%d", startYear, startMonthOfYear + 1, startDayOfMonth);
				tv.setText(textString);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false, true, "出生日期").show();
	}

	@Override
	public void onClick(View v) {
		new AnimationUtils();
		// Every handled click plays the bg_alpha animation on the tapped view before acting.
		v.startAnimation(AnimationUtils.loadAnimation(BasicInformationActivity.this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id_2.fzt_basicinformatin_relayout_title: // 返回按钮

			finish();
			break;
		case R.id_2.fzt_basicinformatin_tv_sex: // 选择性别
			// The guard keeps the three choices from being added again on later taps.
			if (list_type.size() == 0) {
				list_type.add("男,0");
				list_type.add("女,1");
				list_type.add("保密,2");
			}
			initListItem(list_type, "请选择类型");
			break;
		case R.id_2.fzt_basicinformatin_tv_delete:// 隐藏通知公告栏目
			fzt_basicinformatin_relayout_notice.setVisibility(View.GONE);
			break;                                                                                           
		case R.id_2.fzt_basicinformatin_relayout_birthday:// 出生日期
			Calendar c = Calendar.getInstance();
			timeDialog(c, fzt_basicinformatin_tv_birthday);
			break;
		case R.id_2.fzt_basicinformatin_relayout_county: // 县
			if (chooseAddress >= 2) {
				state = 3;
				list_address_county.clear();
				try {
					// The county map is keyed by the selected city's key, which is the part after
					// the comma. If the map has no entry for that city, getJSONObject throws and
					// the "only one level" toast is shown.
					Iterator<?> iterator_country = jsonArray_country.getJSONObject(list_address_city.get(position_city).split(",")[1]).keys();
					while (iterator_country.hasNext()) {
						String key = (String) iterator_country.next();
						list_address_county.add(jsonArray_country.getJSONObject(list_address_city.get(position_city).split(",")[1]).getJSONObject(key).getString("title") + "," + key);

					}
					// The current city's title is passed as the popup's selection label.
					initListItem2(list_address_county, city.split(",")[0],3);

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BasicInformationActivity.this, "当前城市只有一级。", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(BasicInformationActivity.this, "请先选择市", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id_2.fzt_basicinformatin_relayout_city: // 选择市
			if (chooseAddress != 0) {
				
				list_address_city.clear();
				state = 2;
				try {
					// Same lookup one level up, using the province key. The catch takes any
					// Exception, so every failure here ends in the "only one level" toast.
					Iterator<?> iterator_city = jsonArray_city.getJSONObject(list_address.get(position_provence).split(",")[1]).keys();
					while (iterator_city.hasNext()) {
						String key = (String) iterator_city.next();
						list_address_city.add(jsonArray_city.getJSONObject(list_address.get(position_provence).split(",")[1]).getJSONObject(key).getString("title") + "," + key);

					}
					initListItem2(list_address_city, privence.split(",")[0],2);

				} catch (Exception e) {
					Toast.makeText(BasicInformationActivity.this, "当前省会只有一级。", Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(BasicInformationActivity.this, "请先选择省", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id_2.fzt_basicinformatin_relayout_province: // 选择省份
			state = 1;
			initListItem2(list_address, "请选择所在地区",1);
			break;

		case R.id_2.fzt_basicinformation_postExit: // 上传数据

			if (EmptyLayout.isConnectivity(BasicInformationActivity.this)) {
				// Disabled so a second tap cannot send twice. Each validation failure, JSON
				// failure and upload callback enables it again; the offline branch leaves it
				// disabled.
				fzt_basicinformation_postExit.setClickable(false);
				// The length test alone already rejects empty names; the minimum is two
				// characters.
				if (fzt_basicinformatin_et_name.getText().toString().isEmpty() || fzt_basicinformatin_et_name.getText().toString().length() < 2) {
					MyToast.makeText(BasicInformationActivity.this, "姓名最少两个字符,请修改后重新提交.", Toast.LENGTH_SHORT, 2).show();
					fzt_basicinformation_postExit.setClickable(true);
				} else if (fzt_basicinformatin_tv_privence.getText().toString().equals("省") || fzt_basicinformatin_tv_county.getText().toString().equals("县/区")) {// 地址三级必选，必须全满足
					MyToast.makeText(BasicInformationActivity.this, "地址三级必须选全。", Toast.LENGTH_SHORT, 2).show();

					fzt_basicinformation_postExit.setClickable(true);
				} else {

					// Reuses the object from getdata, so keys not overwritten below keep their
					// loaded values. A fresh object is used only if no load has succeeded.
					if (jsonObject == null) {
						jsonObject = new JSONObject();
					}
					try {
						jsonObject.put("name", fzt_basicinformatin_et_name.getText().toString());
						// An empty sexId means no sex was loaded or picked, and the key is then
						// not written.
						if (!sexId.isEmpty())
							jsonObject.put("sex", sexId);

						if (!fzt_basicinformatin_tv_birthday.getText().toString().contains("请选择出生日期")) {
							jsonObject.put("birthday", fzt_basicinformatin_tv_birthday.getText().toString());
						}
						jsonObject.put("tel", fzt_basicinformatin_et_phoneNumber.getText().toString());
						jsonObject.put("qq", fzt_basicinformatin_et_QQ.getText().toString());
						// 未重新选择地址时保留已加载的地址
						if (privence != null)
							jsonObject.put("province", privence.split(",")[1]);
						if (city != null)
							jsonObject.put("city", city.split(",")[1]);
						if (county != null)
							jsonObject.put("country", county.split(",")[1]);
						jsonObject.put("address", fzt_basicinformatin_et_detialAddress.getText().toString());
						jsonObject.put("code", fzt_basicinformatin_et_zipCode.getText().toString());
						Moidfydata();
					} catch (JSONException e) {
						e.printStackTrace();
						fzt_basicinformation_postExit.setClickable(true);
						MyToast.makeText(BasicInformationActivity.this, "数据上传有误，请稍后在试。", Toast.LENGTH_SHORT, 2).show();
					}
				}

			} else {
				// Offline: the status layer shows type 1 and nothing is sent.
				fzt_basicInformation_empty.setErrorType(1);
			}

			break;
		}

	}

	/**
	 * 初始化性别列表
	 */
	private void initListItem(List<String> data,String selectName) {
		setPopupWindowListener();
		popupwindow =null;
		popupwindow=new MyPopupwindow(this,data,"请选择性别",listener, fzt_basicinformatin_relayout_title,2);
		backgroundAlpha(0.3f);
	}

	/**
	 * 设置滑动选择事件监听
	 *
	 */
	private void setPopupWindowListener() {
		listener = null;
		listener=new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}

			@Override
			public void onItemClickListener(int position) {
				// The label comes from part 0 and the id from part 1. For example, "女,1" shows 女
				// and sets sexId to "1".
				fzt_basicinformatin_tv_sex.setText(list_type.get(position).split(",")[0]);
				sexId=list_type.get(position).split(",")[1];
			}
		};
	}

	/**
	 * The profile "data" object from the last successful load. Submit edits this object and
	 * uploads it as the body.
	 */
	private JSONObject jsonObject;

	/**
	 * The request carries appid, uid, a millisecond timestamp and a signature. The signature is
	 * computed over an empty payload and that same timestamp.
	 */
	private void getdata() {
		final IntetnetState state = new IntetnetState();
		// Shows a loading indicator that both callbacks dismiss.
		state.showGetData(fzt_basicinformatin_tv_delete, BasicInformationActivity.this);

		long time = System.currentTimeMillis();

		String url = MyUrl.url + MyUrl.UserBaseData;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", MyUrl.appId);
		MyApplication.getInstance();
		map.put("uid", MyApplication.uid + "");
		map.put("time", time + "");
		map.put("sign", XUtil.md5("", time) + "");

		XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_basicInformation_empty) {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					// Status 0 means success; any other status shows the server's msg.
					if (result.getInt("status") == 0) {
						fzt_basicInformation_empty.setErrorType(4);
						jsonObject = result.getJSONObject("data");

						fzt_basicinformatin_et_name.setText(jsonObject.getString("name"));

						// Any sex value other than 0 or 1 is shown as 保密, and the raw value still
						// becomes sexId.
						if (jsonObject.getInt("sex") == 0) {
							fzt_basicinformatin_tv_sex.setText("男");
						} else if (jsonObject.getInt("sex") == 1) {
							fzt_basicinformatin_tv_sex.setText("女");
						} else {
							fzt_basicinformatin_tv_sex.setText("保密");
						}

						// 开辟性别id字段
						sexId = jsonObject.getInt("sex") + "";

						// A birthday of 0 means none is set, and the prompt text is left in place.
						if (jsonObject.getLong("birthday") != 0) {
							fzt_basicinformatin_tv_birthday
									.setText(TimeUtils.timeslashData(jsonObject.getLong("birthday") + ""));
						}
						fzt_basicinformatin_et_phoneNumber.setText(jsonObject.getString("tel"));
						fzt_basicinformatin_et_QQ.setText(jsonObject.getString("qq"));

						// The province id is turned into a string key for the cached maps. Any
						// failure, such as a missing map or key, falls back to the placeholder
						// label.
						try {
							fzt_basicinformatin_tv_privence
									.setText(jsonArray.getString(jsonObject.getInt("province") + ""));
						} catch (Exception e) {
							fzt_basicinformatin_tv_privence.setText("省");
						}

						// The city title is nested under the province key, and the county title
						// under the city key. So a missing level only resets its own label.
						try {
							fzt_basicinformatin_tv_city.setText(jsonArray_city
									.getJSONObject(jsonObject.getInt("province") + "")
									.getJSONObject(jsonObject.getInt("city") + "").getString("title"));
						} catch (Exception e) {
							fzt_basicinformatin_tv_city.setText("市/区");
						}
						try {
							fzt_basicinformatin_tv_county.setText(jsonArray_country
									.getJSONObject(jsonObject.getInt("city") + "")
									.getJSONObject(jsonObject.getInt("country") + "").getString("title"));
						} catch (Exception e) {
							fzt_basicinformatin_tv_county.setText("县/区");
						}

						// An empty address or code gets the "未编辑" hint instead of text.
						if (jsonObject.getString("address").isEmpty()) {
							fzt_basicinformatin_et_detialAddress.setHint("未编辑");
						} else {
							fzt_basicinformatin_et_detialAddress.setText(jsonObject.getString("address"));
						}
						jsonObject.getString("address");

						if (jsonObject.getString("code").isEmpty()) {
							fzt_basicinformatin_et_zipCode.setHint("未编辑");
						} else {
							fzt_basicinformatin_et_zipCode.setText(jsonObject.getString("code"));
						}

					} else {
						MyToast.makeText(BasicInformationActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a success or a JSON parse failure. The network error path dismisses
				// the indicator separately.
				state.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				MyToast.makeText(BasicInformationActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
			}
		});

	}

	/**
	 * Sends jsonObject as the "data" parameter. The signature covers that data string together
	 * with the timestamp.
	 */
	private void Moidfydata() {

		Gson gson = new Gson();
		final IntetnetState state = new IntetnetState();
		state.showGetData(fzt_basicinformatin_tv_delete, BasicInformationActivity.this);
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.modifyData_detail;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", MyUrl.appId);
		MyApplication.getInstance();
		map.put("uid", MyApplication.uid + "");
		map.put("time", time + "");
		map.put("data", jsonObject.toString());
		map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");

		XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_basicInformation_empty) {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						MyToast.makeText(BasicInformationActivity.this, result.getString("msg"), Toast.LENGTH_LONG, 1).show();
						String level = result.getString("data");
						// Result code 3 carries the server's "data" string as the "complete" extra
						// to the caller.
						setResult(3, new Intent().putExtra("complete", level));
						finish();
					} else {
						MyToast.makeText(BasicInformationActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				state.dismiss();
				fzt_basicinformation_postExit.setClickable(true);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				fzt_basicinformation_postExit.setClickable(true);
				MyToast.makeText(BasicInformationActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
			}
		});
	}

	// 设置省市区联动
	private void initCity() {
		// Filled elsewhere. If "allCity" is absent, every list stays empty and the address popups
		// open with no items.
		preferences_address = getSharedPreferences("json_allAddress", MODE_PRIVATE);

		// Only "allCity" is tested; the other two keys are parsed on the assumption that they were
		// stored together with it.
		if (preferences_address.getString("allCity", null) != null) {

			try {
				jsonArray = new JSONObject(preferences_address.getString("allProvence", null));
				jsonArray_city = new JSONObject(preferences_address.getString("allCity", null));
				jsonArray_country = new JSONObject(preferences_address.getString("allCountry", null));

				if (jsonArray != null) {
					Iterator<?> iterator = jsonArray.keys();
					String key;
					while (iterator.hasNext()) {
						key = (String) iterator.next();
						try {
							// Each province becomes "name,key", the same format that split(",")
							// takes apart in the click handlers.
							list_address.add(jsonArray.getString(key) + "," + key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}

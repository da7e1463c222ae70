/*
 * Lets the user enter a delivery address, or edit one passed in, and submits it to the server.
 * onCreate reads the mode flag and loads the cached region tables before building the views,
 * because the edit branch of initView looks names up in those tables. The province, city and
 * county rows each open a MyPopupwindow built from a list of "title,key" strings. The listener
 * made for that level records the picked index and raises choose_address, which gates the next
 * picker. Confirm validates the form; addGoodsAddress then fills json through setData, posts it
 * with a timestamped sign, and returns it in the result intent.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;
import Utils.imagescan.JudgeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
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

public class AddGoodsAddressActivity extends BaseActivity implements View.OnClickListener{
	private MyPopupwindow popupwindow;
	/**
	 * Province entries as "title,key", built once in initCity; the popup index picked maps back
	 * into this list, and split(",")[1] yields the key sent to the server.
	 */
	private List<String> list_address=new ArrayList<String>();
	private TextView fzt_addGoodsAddress_titleName,fzt_addGoodsAddress_tv_county,fzt_addGoodsAddress_tv_city,fzt_addGoodsAddress_tv_privence,fzt_addGoodsAddress_tv_confirm,fzt_addGoodsAddress_tv_delete;
    private EditText fzt_addGoodsAddress_et_phoneNumber,fzt_addGoodsAddress_et_userName,fzt_addGoodsAddress_et_address;
	private RelativeLayout fzt_addGoodsAddress_relayout_title,fzt_addGoodsAddress_relayout_province,fzt_addGoodsAddress_relayout__city,fzt_addGoodsAddress_relayout_county,fzt_addGoodsAddress_relayout_notice;
	private SharedPreferences preferences_address;
	/**
	 * False (the default when the extra is absent) means edit mode, where json is parsed from the
	 * intent; true means add mode, where json is rebuilt from scratch on submit.
	 */
	private Boolean modityOradd;
	/**
	 * jsonArray maps province key to name; jsonArray_city maps province key to an object of city
	 * key to {title}; jsonArray_country maps city key to an object of county key to {title}.
	 */
	private JSONObject json,jsonArray,jsonArray_city,jsonArray_country;
	private MyPopupwindow.Listener listener;
	private EmptyLayout fzt_addGoodsAddress_empty;
	/**
	 * Rebuilt on every city or county picker click from the currently selected parent key, in the
	 * same "title,key" form as list_address.
	 */
	private List<String> list_address_city=new ArrayList<String>(),list_address_county=new ArrayList<String>();
	private String privence,city,county;
	/**
	 * choose_address is the deepest level known to be set (0 none, 1 province, 2 city, 3 county).
	 * A position of -1 means that level was not picked in this session, so setData keeps the value
	 * already in json.
	 */
	private int choose_address = 0,state = 0,position_provence = -1,position_city=-1,postion_country=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods_address);
		  modityOradd=getIntent().getBooleanExtra("activity_goods", false);
        // Must run before initView, whose edit branch reads jsonArray, jsonArray_city and
        // jsonArray_country.
        initCity();//加载本地缓存的地址数据。
		  initView();
	}


    
    private void initView(){
		fzt_addGoodsAddress_empty=(EmptyLayout)findViewById(R.id.fzt_addGoodsAddress_empty);
		fzt_addGoodsAddress_et_address=(EditText)findViewById(R.id.fzt_addGoodsAddress_et_address);
		fzt_addGoodsAddress_et_phoneNumber=(EditText)findViewById(R.id.fzt_addGoodsAddress_et_phoneNumber);
		fzt_addGoodsAddress_et_userName=(EditText)findViewById(R.id.fzt_addGoodsAddress_et_userName);
		
		fzt_addGoodsAddress_titleName=(TextView)findViewById(R.id.fzt_addGoodsAddress_titleName);
		fzt_addGoodsAddress_tv_county=(TextView)findViewById(R.id.fzt_addGoodsAddress_tv_county);
		fzt_addGoodsAddress_tv_privence=(TextView)findViewById(R.id.fzt_addGoodsAddress_tv_privence);
		fzt_addGoodsAddress_tv_city=(TextView)findViewById(R.id.fzt_addGoodsAddress_tv_city);
		fzt_addGoodsAddress_tv_confirm=(TextView)findViewById(R.id.fzt_addGoodsAddress_tv_confirm);
		fzt_addGoodsAddress_tv_confirm.setOnClickListener(this);
		fzt_addGoodsAddress_relayout_title=(RelativeLayout)findViewById(R.id.fzt_addGoodsAddress_relayout_title);
		fzt_addGoodsAddress_relayout_title.setOnClickListener(this);
		fzt_addGoodsAddress_relayout_notice=(RelativeLayout)findViewById(R.id.fzt_addGoodsAddress_relayout_notice);
		fzt_addGoodsAddress_tv_delete=(TextView)findViewById(R.id.fzt_addGoodsAddress_tv_delete);
		fzt_addGoodsAddress_tv_delete.setOnClickListener(this);
		
		fzt_addGoodsAddress_relayout__city=(RelativeLayout)findViewById(R.id.fzt_addGoodsAddress_relayout_city);
		fzt_addGoodsAddress_relayout_county=(RelativeLayout)findViewById(R.id.fzt_addGoodsAddress_relayout_county);
		fzt_addGoodsAddress_relayout_province=(RelativeLayout)findViewById(R.id.fzt_addGoodsAddress_relayout_province);
		fzt_addGoodsAddress_relayout_province.setOnClickListener(this);
		fzt_addGoodsAddress_relayout__city.setOnClickListener(this);
		fzt_addGoodsAddress_relayout_county.setOnClickListener(this);
		fzt_addGoodsAddress_empty.setOnLayoutClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				addGoodsAddress(AddGoodsAddressActivity.this);
				
			}
		});
		
		
		// Edit mode: the fields are prefilled from the "json" extra and the region names are
		// resolved through the cached tables.
		if(modityOradd==false){
			fzt_addGoodsAddress_tv_confirm.setText("确认修改");
			fzt_addGoodsAddress_titleName.setText("修改收货地址");
			try {
				json = new JSONObject(getIntent().getStringExtra("json"));
				if(json!=null){
					if(json.getString("address")!=null){
						fzt_addGoodsAddress_et_address.setText(json.getString("address"));
					}
					fzt_addGoodsAddress_et_userName.setText(json.getString("name"));
					fzt_addGoodsAddress_et_phoneNumber.setText(json.getString("tel"));
					// If this lookup throws, for example because the tables were not cached, the
					// outer catch prints the trace, and the region labels and choose_address stay
					// untouched.
					fzt_addGoodsAddress_tv_privence.setText(jsonArray.getString(json.getInt("province")+""));	
					// Each successful lookup raises choose_address, so the city and county pickers
					// open using the original keys from json while the position fields are still
					// -1.
					choose_address = 1;
					try {
						fzt_addGoodsAddress_tv_city.setText(jsonArray_city.getJSONObject(json.getInt("province")+"").getJSONObject(json.getInt("city")+"").getString("title"));
						choose_address = 2;
					} catch (Exception e) {
						fzt_addGoodsAddress_tv_city.setText("市/区");
					}
					
					try {
						// The county table is keyed by city id alone, so only json's "city" and
						// "country" values are used here.
						fzt_addGoodsAddress_tv_county.setText(jsonArray_country.getJSONObject(json.getInt("city")+"").getJSONObject(json.getInt("country")+"").getString("title"));
						choose_address = 3;
					} catch (Exception e) {
						fzt_addGoodsAddress_tv_county.setText("县/区");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} else {
			fzt_addGoodsAddress_titleName.setText("添加收货地址");
			fzt_addGoodsAddress_tv_confirm.setText("确认添加");
			
		}
	}


	/**
	 * Replaces both the listener and the popup for the given level, then dims the window; the
	 * listener restores full opacity on dismiss.
	 */
	private void initListItem(List<String> list,String selectName,int state){
		setPopupWindowListener(state);
		popupwindow=null;
		// Every level anchors its popup to the province row and passes 1 as the last argument,
		// whichever list is shown.
		popupwindow=new MyPopupwindow(AddGoodsAddressActivity.this, list, selectName, listener, fzt_addGoodsAddress_relayout_province,1);
		backgroundAlpha(0.3f);
	}
	
	/**
	 * 获得选项后的回调。
	 * @param states 状态，1代表省份，2代表城市，3代表县。
	 */
	private void setPopupWindowListener(final int states){
		// states is captured by the anonymous listener, so each popup writes only the fields of
		// the level it was opened for.
		listener=null;
		listener=new MyPopupwindow.Listener(){
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}
			@Override
			public void onItemClickListener(int position) {
				if(states==1){
					choose_address = 1;
					privence=list_address.get(position);
					position_provence = position;
					// Picking "Alpha,11" shows "Alpha" and stores index position in
					// position_provence; the key "11" is read later by the city picker and
					// setData.
					fzt_addGoodsAddress_tv_privence.setText(privence.split(",")[0]);
					// A new province resets the lower labels to their placeholders, so confirm
					// rejects the form until city and county are picked again.
					fzt_addGoodsAddress_tv_city.setText("市/区");
					fzt_addGoodsAddress_tv_county.setText("县/区");
				}else if(states==2){
					choose_address = 2;
					position_city = position;
					city=list_address_city.get(position);
					fzt_addGoodsAddress_tv_city.setText(city.split(",")[0]);
					fzt_addGoodsAddress_tv_county.setText("县/区");
				}else{
					choose_address = 3;
					postion_country = position;
					county=list_address_county.get(position);
					fzt_addGoodsAddress_tv_county.setText(county.split(",")[0]);
				}
			}
		};

		
	}
	
	
	/**更改界面透明度。*/
	public void backgroundAlpha(float bgAlpha){
		// Changes the alpha of the whole activity window, which dims everything behind the popup;
		// 0.3f is used while a list is shown and 1f after.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}


	@Override
	public void onClick(View v){
		// The bg_alpha animation plays on every clicked view before the switch dispatches it.
		AnimationUtils animationUtils=new AnimationUtils();
		v.startAnimation(animationUtils.loadAnimation(AddGoodsAddressActivity.this, R.anim.bg_alpha));
		switch(v.getId()){
		case R.id.fzt_addGoodsAddress_relayout_title:
			finish();
		break;
		case R.id.fzt_addGoodsAddress_tv_delete:
			// 8 is View.GONE, so the notice row is removed from the layout, not just hidden.
			fzt_addGoodsAddress_relayout_notice.setVisibility(8);
		break;
		
		case R.id.fzt_addGoodsAddress_relayout_province:
			state = 1;
			initListItem(list_address, "请选择所在地区", 1);
		break;
		
		case R.id.fzt_addGoodsAddress_relayout_city:
			// Any level set, including one from edit-mode prefill, is enough; the province key
			// comes from the new pick if there is one, otherwise from json.
			if(choose_address != 0){
				list_address_city.clear();
				state = 2;
				try {
					// Any failed lookup here ends in the "only one level" toast instead of a popup.
					String key_p=position_provence>=0?list_address.get(position_provence).split(",")[1]:json.getInt("province")+"";
					Iterator<?> iterator_city=jsonArray_city.getJSONObject(key_p).keys();
					while(iterator_city.hasNext()){
						String key_c=(String)iterator_city.next();
						// Each city is stored as its title plus its key, so the same split rule
						// works for display and submission.
						list_address_city.add(jsonArray_city.getJSONObject(key_p).getJSONObject(key_c).getString("title")+","+key_c);
					}
					// The current province label is passed as the popup's selected name.
					initListItem(list_address_city,fzt_addGoodsAddress_tv_privence.getText().toString(),2);
				} catch (Exception e) {
					Toast.makeText(AddGoodsAddressActivity.this, "当前省会只有一级。", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(AddGoodsAddressActivity.this, "请先选择省", Toast.LENGTH_LONG).show();
			}
		break;

		case R.id.fzt_addGoodsAddress_relayout_county:
			// Requires a city from this session or from edit-mode prefill; only a JSONException is
			// caught here, unlike the city picker's catch of any Exception.
			if(choose_address >= 2){
				state = 3;
				list_address_county.clear();
				try {
					// With position_city set, the key comes from the city list; otherwise json's
					// "city" is used, which is only present in edit mode.
					String key_ci=position_city>=0?list_address_city.get(position_city).split(",")[1]:json.getInt("city")+"";
					Iterator<?> iterator_country=jsonArray_country.getJSONObject(key_ci).keys();
					
					while(iterator_country.hasNext()){
						String key_co=(String)iterator_country.next();
						list_address_county.add(jsonArray_country.getJSONObject(key_ci).getJSONObject(key_co).getString("title")+","+key_co);
					}
					initListItem(list_address_county, fzt_addGoodsAddress_tv_city.getText().toString(), 3);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddGoodsAddressActivity.this, "当前城市只有一级。", Toast.LENGTH_LONG).show();
				}
			} else{
				Toast.makeText(AddGoodsAddressActivity.this, "请先选择市", Toast.LENGTH_LONG).show();
			}
		break;
		
		case R.id.fzt_addGoodsAddress_tv_confirm:
			// Disabled at once to block repeat submits; every failed check below re-enables it.
			fzt_addGoodsAddress_tv_confirm.setClickable(false);
			String phone=fzt_addGoodsAddress_et_phoneNumber.getText().toString();
			//验证手机号
			if(JudgeUtils.isMobileNO(phone)==false){
				MyToast.makeText(AddGoodsAddressActivity.this,"手机格式不正确，请确认后重新填写。",Toast.LENGTH_SHORT,2).show();
				fzt_addGoodsAddress_tv_confirm.setClickable(true);
				break;
			//验证是否选中地址
			}else if(fzt_addGoodsAddress_tv_city.getText().toString().equals("市/区")||fzt_addGoodsAddress_tv_privence.getText().toString().equals("省")||fzt_addGoodsAddress_tv_county.getText().toString().equals("县/区")){
				MyToast.makeText(AddGoodsAddressActivity.this,"地址必须选到县级或市辖区,请确认选择后重新提交。",Toast.LENGTH_SHORT,2).show();
				fzt_addGoodsAddress_tv_confirm.setClickable(true);
				break;
			//验证姓名是否为空。
			}else if(fzt_addGoodsAddress_et_userName.getText().toString().isEmpty()){
				MyToast.makeText(AddGoodsAddressActivity.this,"请填写收货人姓名。",Toast.LENGTH_SHORT,2).show();
				fzt_addGoodsAddress_tv_confirm.setClickable(true);
				break;
			//验证地址是否为空。
			}else if(fzt_addGoodsAddress_et_address.getText().toString().isEmpty()){
				MyToast.makeText(AddGoodsAddressActivity.this,"请填写收货地址。",Toast.LENGTH_SHORT,2).show();
				fzt_addGoodsAddress_tv_confirm.setClickable(true);
				break;
			}else if(EmptyLayout.isConnectivity(AddGoodsAddressActivity.this)){
				addGoodsAddress(AddGoodsAddressActivity.this);
			}else{
				// Offline, the empty layout shows error type 1; tapping it calls addGoodsAddress
				// directly, skipping the checks above, and confirm stays unclickable on this path.
				fzt_addGoodsAddress_empty.setErrorType(1);
			}
		break;
			
		}
		
	}

	
	/**确认修改或者添加。*/
	private void addGoodsAddress(final Context context) {
		final IntetnetState state=new IntetnetState();
		state.showGetData(fzt_addGoodsAddress_tv_delete,AddGoodsAddressActivity.this);
		long time = System.currentTimeMillis();
		String url= MyUrl.url + MyUrl.addGoodsAddress;
		Map<String, Object> map = new HashMap<String, Object>();
		// Add mode starts from an empty object; edit mode updates the parsed json in place, so its
		// other keys are sent back unchanged.
		if(modityOradd==true){
			json=new JSONObject();
			setData();
		}else{
			setData();
		}
		map.put("data", json.toString());
		// The sign is computed from the exact data string and the same time value that is sent as
		// "time".
		map.put("sign",XUtil.md5(json.toString(),time)+"");
		map.put("appid", MyUrl.appId);
		map.put("uid", MyApplication.getInstance().uid+"");
		map.put("time", time+"");
		XUtil.Post(url,map,new MyCallBack<JSONObject>(fzt_addGoodsAddress_empty) {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					// Status 0 is success; any other status shows the server's msg and lets the
					// user retry.
					if(result.getInt("status")==0){
						if(modityOradd==true){
							setResult(Activity.RESULT_OK, new Intent().putExtra("json_add", json.toString()));
							state.dismiss();
							finish();
						}else{
							// Edit mode reports result code 2 rather than RESULT_OK, with the
							// updated object under "json_modify".
							setResult(2, new Intent().putExtra("json_modify", json.toString()));
							state.dismiss();
							finish();
						}
						// The toast uses the captured context and is shown after finish has been
						// called.
						MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
					}else{
						MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT,2).show();
						state.dismiss();
						fzt_addGoodsAddress_tv_confirm.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
					fzt_addGoodsAddress_tv_confirm.setClickable(true);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				fzt_addGoodsAddress_tv_confirm.setClickable(true);
			}
		});

	}
	
	private void setData(){
		 try {
			json.put("name", fzt_addGoodsAddress_et_userName.getText().toString());
			json.put("tel", fzt_addGoodsAddress_et_phoneNumber.getText().toString());
			//修改时未重新选择的地区保留原有值。
			if(position_provence >= 0){
				json.put("province",list_address.get(position_provence).split(",")[1]);
			}
			if(position_city >= 0){
				json.put("city", list_address_city.get(position_city).split(",")[1]);
			}
			if(postion_country >= 0){
				json.put("country", list_address_county.get(postion_country).split(",")[1]);
			}
			json.put("address", fzt_addGoodsAddress_et_address.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
			}
	}


	private void initCity(){
        	preferences_address=getSharedPreferences("json_allAddress", Context.MODE_PRIVATE);
        //本地已缓存城市数据时，读取省、市、县数据。
		if(preferences_address.getString("allCity", null)!=null){
			try {
				jsonArray = new JSONObject(preferences_address.getString("allProvence",null));
				jsonArray_city=new JSONObject(preferences_address.getString("allCity", null));
				jsonArray_country = new JSONObject(preferences_address.getString("allCountry",null));
				if(jsonArray != null){
					Iterator<?> iterator =jsonArray.keys();
					while(iterator.hasNext()){
						String key=(String)iterator.next();
						try {
							// The province name comes first and the key second, matching the
							// split(",") indices used everywhere else.
							list_address.add(jsonArray.getString(key)+","+key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}

	}



}

/*
 * Lets the user either add a new bank card or edit an existing one, depending on the boolean
 * "activity_back" intent extra. onCreate first loads cached province, city and county JSON from
 * shared preferences, then binds the views and, when editing, fills the form from the "json"
 * extra. Clicks open popup lists for the bank type and for the three address levels, and each
 * popup's listener records the chosen position and its "title,key" string. The confirm button
 * checks the fields, and addBank then sends a signed request; on success the submitted JSON is
 * handed back to the caller through setResult and the activity finishes.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 功能 	添加，修改银行卡
 */
public class AddBankActivity extends BaseActivity implements View.OnClickListener {

	private TextView fzt_addBank_tv_confirm, fzt_addBank_tv_delete;
	private TextView fzt_addBank_et_bankType, fzt_addBank_titleName;
	private EditText  fzt_addBank_et_userName, fzt_addBank_et_userNumber ,fzt_addBank_et_bankIntel;
	private TextView fzt_addBank_tv_privence, fzt_addBank_tv_city, fzt_addBank_tv_county;
	private RelativeLayout fzt_addBank_relayout_province, fzt_addBank_relayout__city, fzt_addBank_relayout_county,
	fzt_addBank_relayout_title, fzt_addBank_relayout_notice;
	private LinearLayout bank_layout;
	private ImageView img_bank;
	private MyPopupwindow popupwindow, popupwindow2;
	private EmptyLayout fzt_addBank_empty;
	private MyPopupwindow.Listener listener,listener2;
	private Boolean modityOradd = false;  // 判断该界面是在修改银行卡，还是添加银行卡操作：true 添加，false 修改（默认）
	/**
	 * Filled by getBankAllType with "id,title,pic" strings; the bank popup shows field 1 and
	 * setData sends field 0 as "type".
	 */
	private List<String> list_bank = new ArrayList<String>();
	/**
	 * Stays -1 until a bank is picked in this session; confirm requires a pick only when adding,
	 * and setData then omits "type" so an edit keeps the stored type.
	 */
	private int bankTypePosition = -1;

	private SharedPreferences preferences_address;
	/**
	 * Each address list holds "title,key" strings; the key is the id sent to the server and the
	 * lookup key for the next level.
	 */
	private List<String> list_address = new ArrayList<String>();
	private List<String> list_address_city = new ArrayList<String>();
	private List<String> list_address_county = new ArrayList<String>();
	/**
	 * jsonArray maps province key to name, jsonArray_city maps province key to objects of city key
	 * to {title}, and jsonArray_country maps city key to county key to {title}; json is the card
	 * data being edited or built.
	 */
	private JSONObject jsonArray, jsonArray_city, jsonArray_country, json;

	/**
	 * chooseAddress is the deepest address level chosen so far (0 none, 1 province, 2 city, 3
	 * county) and gates the city and county pickers.
	 */
	private int chooseAddress = 0, state = 0;
	/**
	 * These stay -1 until the user picks in a popup; the city and county pickers then fall back to
	 * the ids in json, which covers edit mode.
	 */
	private int position_provence = -1, position_city = -1, postion_country = -1;
	/**
	 * Null until picked, which lets setData keep the original ids.
	 */
	private String privence, city, county;


	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.activity_add_bank );
		modityOradd = getIntent ().getBooleanExtra ( "activity_back", false );
		// initCity must run before initView, because edit mode reads the cached address maps to
		// turn the stored ids into names.
		initCity ();
		initView ();
	}

	private void initView ()
	{
		fzt_addBank_empty = (EmptyLayout) findViewById ( R.id.fzt_addBank_empty );

		bank_layout = (LinearLayout) findViewById ( R.id.bank_layout );
		img_bank = (ImageView) findViewById ( R.id.img_bank );
		fzt_addBank_et_userNumber = (EditText) findViewById ( R.id.fzt_addBank_et_userNumber );
		fzt_addBank_et_bankType = (TextView) findViewById ( R.id.fzt_addBank_et_bankType );
		fzt_addBank_et_bankIntel = (EditText) findViewById ( R.id.fzt_addBank_et_bankIntel );
		fzt_addBank_et_userName = (EditText) findViewById ( R.id.fzt_addBank_et_userName );
		fzt_addBank_titleName = (TextView) findViewById ( R.id.fzt_addBank_titleName );
		fzt_addBank_tv_confirm = (TextView) findViewById ( R.id.fzt_addBank_tv_confirm );
		fzt_addBank_tv_confirm.setOnClickListener ( this );
		fzt_addBank_relayout_title = (RelativeLayout) findViewById ( R.id.fzt_addBank_relayout_title );
		fzt_addBank_relayout_title.setOnClickListener ( this );
		fzt_addBank_relayout_notice = (RelativeLayout) findViewById ( R.id.fzt_addBank_relayout_notice );
		fzt_addBank_tv_delete = (TextView) findViewById ( R.id.fzt_addBank_tv_delete );
		fzt_addBank_tv_county = (TextView) findViewById ( R.id.fzt_addBank_tv_county );
		fzt_addBank_tv_privence = (TextView) findViewById ( R.id.fzt_addBank_tv_privence );
		fzt_addBank_tv_city = (TextView) findViewById ( R.id.fzt_addBank_tv_city );
		fzt_addBank_relayout_county = (RelativeLayout) findViewById ( R.id.fzt_addBank_relayout_county );
		fzt_addBank_relayout__city = (RelativeLayout) findViewById ( R.id.fzt_addBank_relayout_city );
		fzt_addBank_relayout_province = (RelativeLayout) findViewById ( R.id.fzt_addBank_relayout_province );
		fzt_addBank_relayout_province.setOnClickListener ( this );
		fzt_addBank_relayout__city.setOnClickListener ( this );
		fzt_addBank_relayout_county.setOnClickListener ( this );
		fzt_addBank_tv_delete.setOnClickListener ( this );
		bank_layout.setOnClickListener ( this );

		// Tapping the error layout resends the card data directly, without repeating the confirm
		// checks.
		fzt_addBank_empty.setOnLayoutClickListener ( new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				addBank ( AddBankActivity.this );
			}
		} );

		if ( !modityOradd )
		{// 修改银行卡
			fzt_addBank_tv_confirm.setText ( "确认修改" );
			fzt_addBank_titleName.setText ( "修改银行资料" );

			try {
				// Any failure here, such as bad JSON or a missing key, goes to the outer catch,
				// and the remaining fields stay empty.
				json = new JSONObject ( getIntent ().getStringExtra ( "json" ) );
				if ( json != null )
				{
					fzt_addBank_et_bankType.setText ( json.getString ( "type" ) );
					fzt_addBank_et_bankIntel.setText ( json.getString ( "address" ) );
					fzt_addBank_et_userName.setText ( json.getString ( "name" ) );
					fzt_addBank_et_userNumber.setText ( json.getString ( "number" ) );
					// The province name is looked up by the stored numeric id turned into a string
					// key; if this fails, chooseAddress stays 0 and the city picker asks for a
					// province first.
					fzt_addBank_tv_privence.setText ( jsonArray.getString ( json.getInt ( "province" ) + "" ) );
					chooseAddress = 1;

					try {
						// Two-step lookup, for example province 5 and city 12 reads
						// jsonArray_city["5"]["12"].title; if it fails, the label shows the
						// placeholder and chooseAddress stays 1.
						fzt_addBank_tv_city.setText (
							jsonArray_city.getJSONObject ( json.getInt ( "province" ) + "" ).getJSONObject ( json.getInt ( "city" ) + "" ).getString ( "title" ) );
						chooseAddress = 2;
					}
					catch ( Exception e ) {
						fzt_addBank_tv_city.setText ( "市/区" );
					}

					try {
						// The county map is keyed by city id alone, so only the city and county
						// ids are needed here.
						fzt_addBank_tv_county.setText ( jsonArray_country.getJSONObject ( json.getInt ( "city" ) + "" ).getJSONObject (
							json.getInt ( "country" ) + "" ).getString ( "title" ) );
						chooseAddress = 3;
					}
					catch ( Exception e ) {
						fzt_addBank_tv_county.setText ( "县/区" );
					}
				}
			}
			catch ( Exception e ) {
				e.printStackTrace ();
			}
		}
		else
		{// 添加银行卡
			fzt_addBank_titleName.setText ( "添加银行资料" );
			fzt_addBank_tv_confirm.setText ( "确认添加" );
		}

	}

	private void initListItem2 ( List<String> list, String selectName, int state )
	{
		// A fresh listener is built with the level to apply, and then a new popup anchored on the
		// province row, so each pick lands on the right level.
		setPopupWindowListener2 ( state );
		popupwindow2 = null;
		popupwindow2 = new MyPopupwindow ( AddBankActivity.this, list, selectName, listener2, fzt_addBank_relayout_province, 1 );
		// The window stays dimmed until the listener's dismiss callback restores full opacity.
		backgroundAlpha ( 0.3f );
	}

	private void setPopupWindowListener2 ( final int states )
	{
		listener2 = null;
		listener2 = new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha ( 1f );
			}

			@Override
			public void onItemClickListener ( int position ) {
				// Choosing a higher level resets the lower labels to their placeholders, so the
				// confirm check on the county text blocks submission until all three levels are
				// picked again.
				if ( states == 1 )
				{ // 省
					chooseAddress = 1;
					position_provence = position;
					privence = list_address.get ( position );
					// Only the title part of "title,key" is shown, and the full string is kept for
					// setData.
					fzt_addBank_tv_privence.setText ( privence.split ( "," )[0] );

					fzt_addBank_tv_city.setText ( "市/区" );
					fzt_addBank_tv_county.setText ( "县/区" );
				}
				else if ( states == 2 )
				{// 市
					chooseAddress = 2;
					position_city = position;
					city = list_address_city.get ( position );
					fzt_addBank_tv_city.setText ( city.split ( "," )[0] );

					fzt_addBank_tv_county.setText ( "县/区" );
				}
				else
				{// 县
					chooseAddress = 3;
					postion_country = position;
					county = list_address_county.get ( position );
					fzt_addBank_tv_county.setText ( county.split ( "," )[0] );
				}
			}
		};
	}

	private void initListItem ( List<String> list, String selectName )
	{
		setPopupWindowListener ();
		popupwindow = null;
		// The bank type popup is anchored on the title bar and uses the same dim-and-restore
		// pattern as the address popups.
		popupwindow = new MyPopupwindow ( AddBankActivity.this, list, selectName, listener, fzt_addBank_relayout_title, 0 );
		backgroundAlpha ( 0.3f );
	}

	private void setPopupWindowListener ()
	{
		listener = null;
		listener = new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha ( 1f );
			}

			@Override
			public void onItemClickListener ( int position ) {
				try {
					bankTypePosition = position;
					// Shows the bank title, field 1 of "id,title,pic"; any error, such as a bad
					// index, is only logged.
					fzt_addBank_et_bankType.setText ( list_bank.get ( position ).split ( "," )[1] );
				}
				catch ( Exception e ) {
					e.printStackTrace ();
				}
			}
		};
	}

	/**
	 * 设置屏幕的背景透明度
	 *
	 * @param bgAlpha
	 */
	public void backgroundAlpha ( float bgAlpha )
	{
		WindowManager.LayoutParams lp = getWindow ().getAttributes ();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow ().setAttributes ( lp );
	}

	@Override
	public void onClick ( View v ) {
		new AnimationUtils ();
		// Every click first plays the bg_alpha feedback animation.
		v.startAnimation ( AnimationUtils.loadAnimation ( this, R.anim.bg_alpha ) );
		switch ( v.getId () )
		{
		case R.id.fzt_addBank_relayout_title:
			finish ();
			break;
		case R.id.fzt_addBank_tv_delete:
			fzt_addBank_relayout_notice.setVisibility ( View.GONE );
			break;
		case R.id.bank_layout:
			// The row is disabled while the list is fetched, so repeated taps cannot start
			// duplicate requests; both getBankAllType callbacks turn it back on.
			bank_layout.setClickable ( false );
			if ( list_bank.size () == 0 )
				getBankAllType ( AddBankActivity.this );
			else
			{
				initListItem ( list_bank, "请选择银行类型" );
				bank_layout.setClickable ( true );
			}
			break;
		case R.id.fzt_addBank_relayout_province:
			// Reads the cache again if the load in onCreate found nothing.
			if ( jsonArray == null )
				initCity ();
			state = 1;
			initListItem2 ( list_address, "请选择所在地区", 1 );
			break;
		case R.id.fzt_addBank_relayout_city:
			if ( chooseAddress != 0 )
			{
				list_address_city.clear ();
				state = 2;
				try {
					// The key comes from the user's province pick, or else from the stored
					// province id when editing; for example an entry "title,19" gives "19".
					String provinceKey = position_provence != -1 ? list_address.get ( position_provence ).split ( "," )[1] : json.getInt ( "province" ) + "";
					Iterator<?> iterator_city = jsonArray_city.getJSONObject ( provinceKey ).keys ();
					while ( iterator_city.hasNext () )
					{
						String key = (String) iterator_city.next ();
						list_address_city.add ( jsonArray_city.getJSONObject ( provinceKey ).getJSONObject ( key ).getString ( "title" ) + "," +
								key );
					}
					initListItem2 ( list_address_city, fzt_addBank_tv_privence.getText ().toString (), 2 );
				}
				catch ( Exception e ) {
					// Any failure, including a province with no city object, ends here with a
					// toast saying the province has only one level.
					Toast.makeText ( this, "当前省会只有一级。", Toast.LENGTH_LONG ).show ();
				}
			}
			else
				Toast.makeText ( this, "请先选择省", Toast.LENGTH_LONG ).show ();
			break;
		case R.id.fzt_addBank_relayout_county:
			// Counties need a city chosen first, which is level 2 or higher.
			if ( chooseAddress >= 2 )
			{
				state = 3;
				list_address_county.clear ();
				try {
					// Same fallback as for cities: the picked city's key, or else the stored city
					// id.
					String cityKey = position_city != -1 ? list_address_city.get ( position_city ).split ( "," )[1] : json.getInt ( "city" ) + "";
					Iterator<?> iterator_country = jsonArray_country.getJSONObject ( cityKey ).keys ();
					while ( iterator_country.hasNext () )
					{
						String key = (String) iterator_country.next ();
						list_address_county
								.add ( jsonArray_country.getJSONObject ( cityKey ).getJSONObject ( key ).getString ( "title" ) +
										"," + key );
					}
					initListItem2 ( list_address_county, fzt_addBank_tv_city.getText ().toString (), 3 );
				}
				catch ( JSONException e ) {
					e.printStackTrace ();
				}
			}
			else
				Toast.makeText ( this, "请先选择市", Toast.LENGTH_LONG ).show ();
			break;
		case R.id.fzt_addBank_tv_confirm:
			// A bank type is required only when adding, because an edit can keep the type already
			// stored in json.
			if ( bankTypePosition == -1 && modityOradd )
			{
				MyToast.makeText ( this, "请选择银行类型。", Toast.LENGTH_SHORT, 2 ).show ();
				break;
			}
			// The county label still showing its placeholder means the third level was never
			// chosen.
			if ( fzt_addBank_tv_county.getText ().toString ().contains ( "县/区" ) )
			{
				MyToast.makeText ( this, "地区必选三级全选。", Toast.LENGTH_SHORT, 2 ).show ();
				break;
			}
			if ( fzt_addBank_et_bankIntel.getText ().toString ().isEmpty () )
			{
				MyToast.makeText ( this, "请填写开户网点。", Toast.LENGTH_SHORT, 2 ).show ();
				fzt_addBank_tv_confirm.setClickable ( true );
				break;
			}
			if ( fzt_addBank_et_userName.getText ().toString ().isEmpty () )
			{
				MyToast.makeText ( this, "请填写开户姓名。", Toast.LENGTH_SHORT, 2 ).show ();
				fzt_addBank_tv_confirm.setClickable ( true );
				break;
			}
			if ( fzt_addBank_et_userNumber.getText ().toString ().isEmpty () )
			{
				MyToast.makeText ( this, "请填写卡号。", Toast.LENGTH_SHORT, 2 ).show ();
				fzt_addBank_tv_confirm.setClickable ( true );
				break;
			}
			// The request is sent only when the device is connected, and confirm stays disabled
			// until a callback turns it back on; offline, the error layout is shown and tapping it
			// retries.
			if ( EmptyLayout.isConnectivity ( this ) )
			{
				fzt_addBank_tv_confirm.setClickable ( false );
				addBank ( AddBankActivity.this );
			}
			else
			{
				fzt_addBank_empty.setErrorType ( 1 );
			}
			break;
		}
	}

	private void addBank ( final Context context )
	{
		final IntetnetState state = new IntetnetState ();
		// Shows a loading indicator, anchored on the delete view, that both callbacks dismiss.
		state.showGetData ( fzt_addBank_tv_delete, AddBankActivity.this );

		long time = System.currentTimeMillis ();
		String url = MyUrl.url + MyUrl.modifyBank;
		Map<String, Object> map = new HashMap<String, Object>();
		// Adding starts from an empty object; editing reuses the intent's json, so keys that
		// setData does not overwrite are sent back unchanged.
		if ( modityOradd )
		{
			// true 添加新银行卡
			json = new JSONObject ();
			setData ();
		}
		else
		{
			// false  修改银行卡
			setData ();
		}
		map.put ( "data", json.toString () );
		// The sign is XUtil.md5 over the data string and the same timestamp sent as "time", so
		// both must come from this single time value.
		map.put ( "sign", "" + XUtil.md5 ( json.toString (), time ) );
		map.put ( "appid", MyUrl.appId );
		map.put ( "uid", "" + MyApplication.getInstance ().uid );
		map.put ( "time", "" + time );
		XUtil.Post ( url, map, new MyCallBack<JSONObject>( fzt_addBank_empty ) {
			@Override
			public void onSuccess ( JSONObject result ) {
				super.onSuccess ( result );
				try {
					if ( result.getInt ( "status" ) == 0 )
					{// 获取数据成功
						// The caller tells the two outcomes apart by result code: RESULT_OK with
						// "json_add" after adding, 2 with "json_modify" after editing.
						if ( modityOradd )
						{// true 添加新银行卡
							setResult ( RESULT_OK, new Intent ().putExtra ( "json_add", json.toString () ) );
							state.dismiss ();
							finish ();
						}
						else
						{// false  修改银行卡
							setResult ( 2, new Intent ().putExtra ( "json_modify", json.toString () ) );
							state.dismiss ();
							finish ();
						}
						// The success toast uses the passed context and is shown after finish has
						// been called.
						MyToast.makeText ( context, result.getString ( "msg" ), Toast.LENGTH_SHORT, 1 ).show ();
					}
					else
					{// 获取数据失败
						MyToast.makeText ( context, result.getString ( "msg" ), Toast.LENGTH_SHORT, 2 ).show ();
						fzt_addBank_tv_confirm.setClickable ( true );
					}
				}
				catch ( JSONException e ) {
					e.printStackTrace ();
					fzt_addBank_tv_confirm.setClickable ( true );
					MyToast.makeText ( context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2 ).show ();
				}
				// Runs after every success branch, so the button is usable again even when parsing
				// failed.
				fzt_addBank_tv_confirm.setClickable ( true );
				state.dismiss ();
			}

			@Override
			public void onError ( Throwable ex , boolean isOnCallback ) {
				super.onError ( ex , isOnCallback );
				state.dismiss ();
				fzt_addBank_tv_confirm.setClickable ( true );
				MyToast.makeText ( context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2 ).show ();
			}
		} );
	}

	private void getBankAllType ( final Context context )
	{
		final IntetnetState state = new IntetnetState ();
		state.showGetData ( fzt_addBank_tv_delete, AddBankActivity.this );

		long time = System.currentTimeMillis ();
		String url = MyUrl.url + MyUrl.getAllBankTyp;
		Map<String, Object> map = new HashMap<String, Object>();
		// The request body is {"mark":"bank"}, signed the same way as addBank.
		JSONObject jsonObject = new JSONObject ();
		try {
			jsonObject.put ( "mark", "bank" );
		}
		catch ( JSONException e ) {
			e.printStackTrace ();
		}
		map.put ( "data", jsonObject.toString () );
		map.put ( "sign", "" + XUtil.md5 ( jsonObject.toString (), time ) );
		map.put ( "appid", MyUrl.appId );
		map.put ( "uid", "" + MyApplication.getInstance ().uid );
		map.put ( "time", "" + time );
		XUtil.Post ( url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess ( JSONObject result ) {
				super.onSuccess ( result );
				try {
					if ( result.getInt ( "status" ) == 0 )
					{// 获取数据成功
						JSONObject jsonObject = result.getJSONObject ( "data" );
						if ( jsonObject != null )
						{
							Iterator<?> iterator = jsonObject.keys ();
							// The list is cleared before refilling, so a repeated fetch does not
							// duplicate entries.
							list_bank.clear ();
							while ( iterator.hasNext () )
							{
								String key = (String) iterator.next ();
								try {
									// Each bank becomes "id,title,pic"; an entry missing a field
									// is logged and skipped.
									list_bank.add ( jsonObject.optJSONObject ( key ).getInt ( "id" ) + "," + jsonObject.optJSONObject ( key ).getString ( "title" ) + "," +
											jsonObject.optJSONObject ( key ).getString ( "pic" ) );
								}
								catch ( JSONException e ) {
									e.printStackTrace ();
								}
							}
							// The popup opens straight from the response, which completes the bank
							// row click that started the fetch.
							initListItem ( list_bank, "请选择银行类型" );
						}
						else
							MyToast.makeText ( context, "数据异常，请稍后重试。", Toast.LENGTH_SHORT, 2 ).show ();
					}
					else
					{// 获取数据失败
						MyToast.makeText ( context, result.getString ( "msg" ), Toast.LENGTH_SHORT, 2 ).show ();
					}
				}
				catch ( JSONException e ) {
					e.printStackTrace ();
					MyToast.makeText ( context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2 ).show ();
				}
				// The bank row is re-enabled after every outcome of the success callback, matching
				// the error path.
				bank_layout.setClickable ( true );
				state.dismiss ();
			}

			@Override
			public void onError ( Throwable ex , boolean isOnCallback ) {
				super.onError ( ex , isOnCallback );
				state.dismiss ();
				MyToast.makeText ( context, "网络异常，请稍后重试。.", Toast.LENGTH_SHORT, 2 ).show ();
				bank_layout.setClickable ( true );
			}
		} );
	}

	private void setData ()
	{
		try {
			json.put ( "name", fzt_addBank_et_userName.getText ().toString () );
			// "type" is written only when a bank was picked in this session.
			if ( bankTypePosition != -1 )
			{
				json.put ( "type", list_bank.get ( bankTypePosition ).split ( "," )[0] );
			}
			json.put ( "number", fzt_addBank_et_userNumber.getText ().toString () );
			// name, number and address are always overwritten with the current field text.
			json.put ( "address", fzt_addBank_et_bankIntel.getText ().toString () );
			// 修改时未重新选择的地区保留原值
			if ( privence != null && privence.contains ( "," ) )
				json.put ( "province", privence.split ( "," )[1] );
			// A stored pick is "title,key", so field 1 is the id sent, for example "title,12"
			// sends "12".
			if ( city != null && city.contains ( "," ) )
				json.put ( "city", city.split ( "," )[1] );
			if ( county != null && county.contains ( "," ) )
				json.put ( "country", county.split ( "," )[1] );
		}
		catch ( JSONException e ) {
			e.printStackTrace ();
		}
	}

	private void initCity ()
	{
		preferences_address = getSharedPreferences ( "json_allAddress", Context.MODE_PRIVATE );
		// The cache counts as present only when "allCity" exists; the province and county entries
		// are then read as well.
		if ( preferences_address.getString ( "allCity", null ) != null )
			try {
				jsonArray = new JSONObject ( preferences_address.getString ( "allProvence", null ) );
				jsonArray_city = new JSONObject ( preferences_address.getString ( "allCity", null ) );
				jsonArray_country = new JSONObject ( preferences_address.getString ( "allCountry", null ) );
				if ( jsonArray != null )
				{
					Iterator<?> iterator = jsonArray.keys ();
					while ( iterator.hasNext () )
					{
						String key = (String) iterator.next ();
						try {
							// Entries are built as "name,key" to match the "title,key" format the
							// pickers and setData split on.
							list_address.add ( jsonArray.getString ( key ) + "," + key );
						}
						catch ( JSONException e ) {
							e.printStackTrace ();
						}
					}
				}
			}
			catch ( JSONException e ) {
				e.printStackTrace ();
			}
	}
}

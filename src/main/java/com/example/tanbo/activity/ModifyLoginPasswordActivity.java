/*
 * Lets the user change the login password. Three inputs (original, new and confirmation) are
 * checked on the device first. If the "openid" preferences hold an encrypted "m_password", it is
 * decrypted and must match the typed original; if not, the server alone judges the old value.
 * modifyPassword then posts both passwords as signed JSON. On a status-0 reply the new password is
 * encrypted and written back under "m_password" before the screen closes, so the next change
 * compares against it. The submit button and the empty-layout retry run the same validation and
 * comparison chain.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.DesUtils;
import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyLoginPasswordActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout fzt_modifyLoginPassword_layout_share;
	private RelativeLayout fzt_modifyLoginPassword_relayout_title;
	private EditText fzt_modifyLoginPassword_et_confirmPassword;
	private EditText fzt_modifyLoginPassword_et_newPassword;
	private EditText fzt_modifyLoginPassword_et_originalPassword;
	private TextView fzt_modifyLoginPassword_tv_delete;
	private RelativeLayout fzt_modifyLoginPassword_relayout_notice;
	private TextView fzt_modifyLoginPassword_tv_exitModify;
	private EmptyLayout fzt_modifyLogin_empty;
	private SharedPreferences preferences;//获取存储的唯一标识符

	/**
	 * 加解密工具类
     */
	private DesUtils desUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_login_password);
		// initView registers listeners that read preferences, and that field is assigned just
		// after this call. This works because clicks are handled on the main thread only after
		// onCreate returns.
		initView();

		//获取存储的唯一标识符
		preferences=getSharedPreferences("openid",MODE_PRIVATE);
	}

	/**
	 * 初始化控件
     */
	private void initView()
	{
		// The empty layout is both the no-network display and a retry target: its layout click
		// listener below repeats the whole submit check.
		fzt_modifyLogin_empty=(EmptyLayout) findViewById(R.id.fzt_modifyLogin_empty);

		fzt_modifyLoginPassword_layout_share=(LinearLayout)findViewById(R.id.fzt_modifyLoginPassword_layout_share);//分享的按钮
		fzt_modifyLoginPassword_relayout_title=(RelativeLayout)findViewById(R.id.fzt_modifyLoginPassword_relayout_title);//返回的布局
		fzt_modifyLoginPassword_et_confirmPassword=(EditText)findViewById(R.id.fzt_modifyLoginPassword_et_confirmPassword);//确认密码
		fzt_modifyLoginPassword_et_newPassword=(EditText)findViewById(R.id.fzt_modifyLoginPassword_et_newPassword);//新修改的登录密码
		fzt_modifyLoginPassword_et_originalPassword=(EditText)findViewById(R.id.fzt_modifyLoginPassword_et_originalPassword);//原密码
		fzt_modifyLoginPassword_tv_delete=(TextView)findViewById(R.id.fzt_modifyLoginPassword_tv_delete);//关闭顶部提醒条
		fzt_modifyLoginPassword_relayout_notice=(RelativeLayout)findViewById(R.id.fzt_modifyLoginPassword_relayout_notice);//顶部提醒条
		fzt_modifyLoginPassword_tv_exitModify=(TextView)findViewById(R.id.fzt_modifyLoginPassword_tv_exitModify);//确认提交按钮

		fzt_modifyLoginPassword_tv_exitModify.setOnClickListener(this);
		fzt_modifyLoginPassword_tv_delete.setOnClickListener(this);

		//点击无网络加载的布局,其实为获取获取网络重试
		fzt_modifyLogin_empty.setOnLayoutClickListener(new View.OnClickListener()
		{
			// The retry repeats the submit case's validation and stored-password comparison, then
			// calls modifyPassword. It does this without the connectivity test and without
			// changing the submit button's clickability.
			@Override
			public void onClick(View v)
			{
				if(fzt_modifyLoginPassword_et_originalPassword.getText().toString().isEmpty()){
					MyToast.makeText(ModifyLoginPasswordActivity.this, "请输入原密码。", Toast.LENGTH_SHORT, 2).show();
					return;
				}
				if(fzt_modifyLoginPassword_et_newPassword.getText().toString().isEmpty()){
					MyToast.makeText(ModifyLoginPasswordActivity.this, "请输入新密码。", Toast.LENGTH_SHORT, 2).show();
					return;
				}
				// The comparison is exact and case-sensitive: new "abc123" with confirmation
				// "abc12" shows the mismatch toast and stops here.
				if(!fzt_modifyLoginPassword_et_newPassword.getText().toString().equals(fzt_modifyLoginPassword_et_confirmPassword.getText().toString())){
					MyToast.makeText(ModifyLoginPasswordActivity.this, "两次输入的新密码不一致。", Toast.LENGTH_SHORT, 2).show();
					return;
				}
				//如果原来已经转过，则需要先获取解密，判断
					if(preferences.getString("m_password",null)!=null)
					{
						try
						{
							desUtils=new DesUtils();
							// The stored value is what desUtils.encrypt produced in onSuccess with
							// the same key, so decrypting it gives back the password last saved by
							// a successful change.
							String passwordDe=desUtils.decrypt("YOUR_DES_KEY",preferences.getString("m_password",null));
							if(passwordDe.equals(fzt_modifyLoginPassword_et_originalPassword.getText().toString()))
							{
								//发送新密码到服务器
								modifyPassword(ModifyLoginPasswordActivity.this,desUtils);
							}
							else
							{
								MyToast.makeText(ModifyLoginPasswordActivity.this,"原密码不正确，请确认后重新编辑。",Toast.LENGTH_SHORT,2).show();
								desUtils=null;
							}

						} catch (Exception e)
						{
							e.printStackTrace();
							MyToast.makeText(ModifyLoginPasswordActivity.this, "编解码异常，请稍后重试.",Toast.LENGTH_SHORT,2).show();
						}

					}
					else//如果此为初次转码
					{
						// With nothing stored there is nothing to compare on the device, so the
						// typed original goes to the server as "old" and is checked there.
						desUtils=new DesUtils();
						//发送新密码到服务器
						modifyPassword(ModifyLoginPasswordActivity.this,desUtils);
					}
			}
		});

		fzt_modifyLoginPassword_relayout_title.setOnClickListener(this);
		fzt_modifyLoginPassword_layout_share.setOnClickListener(this);

	}

	/**按钮的点击
	 *
	 * @param v
     */
	@Override
	public void onClick(View v)
	{
		new AnimationUtils();
		// The alpha animation plays on whichever view was tapped, before the click is dispatched
		// by id.
		Animation animation = AnimationUtils.loadAnimation(ModifyLoginPasswordActivity.this, R.anim.bg_alpha);
		v.startAnimation(animation);
		switch(v.getId())
		{
			case R.id.fzt_modifyLoginPassword_relayout_title://返回按钮
				finish();
				break;
			case R.id.fzt_modifyLoginPassword_layout_share://分享
				// Opens the share menu anchored to the title bar, using the popup and listener
				// fields declared below.
				MenuePopinow.pop(ModifyLoginPasswordActivity.this,fzt_modifyLoginPassword_relayout_title,popupwindow2,listener2);
				break;
			case R.id.fzt_modifyLoginPassword_tv_delete://关闭顶部提醒条
				fzt_modifyLoginPassword_relayout_notice.setVisibility(View.GONE);
				break;
			case R.id.fzt_modifyLoginPassword_tv_exitModify: //确认提交
				// Connectivity is tested before anything else. When offline, the empty layout gets
				// error type 1, and its click listener becomes the way to retry.
				if(EmptyLayout.isConnectivity(this))
				{
					// The button is disabled before validation so a second tap cannot start
					// another request. Every early exit below makes it clickable again; a request
					// that is sent leaves that to modifyPassword's callbacks.
					fzt_modifyLoginPassword_tv_exitModify.setClickable(false);
					if(fzt_modifyLoginPassword_et_originalPassword.getText().toString().isEmpty()){
						MyToast.makeText(ModifyLoginPasswordActivity.this, "请输入原密码。", Toast.LENGTH_SHORT, 2).show();
						fzt_modifyLoginPassword_tv_exitModify.setClickable(true);
						break;
					}
					if(fzt_modifyLoginPassword_et_newPassword.getText().toString().isEmpty()){
						MyToast.makeText(ModifyLoginPasswordActivity.this, "请输入新密码。", Toast.LENGTH_SHORT, 2).show();
						fzt_modifyLoginPassword_tv_exitModify.setClickable(true);
						break;
					}
					if(!fzt_modifyLoginPassword_et_newPassword.getText().toString().equals(fzt_modifyLoginPassword_et_confirmPassword.getText().toString())){
						MyToast.makeText(ModifyLoginPasswordActivity.this, "两次输入的新密码不一致。", Toast.LENGTH_SHORT, 2).show();
						fzt_modifyLoginPassword_tv_exitModify.setClickable(true);
						break;
					}
					//如果原来已经转过，则需要先获取解密，判断
					if(preferences.getString("m_password",null)!=null)
					{
						try
						{
							desUtils=new DesUtils();
							// Same decrypt-and-compare as in the retry listener. A decrypt failure
							// lands in the catch below, which re-enables the button.
							String passwordDe=desUtils.decrypt("YOUR_DES_KEY",preferences.getString("m_password",null));
							if(passwordDe.equals(fzt_modifyLoginPassword_et_originalPassword.getText().toString()))
							{
								//发送新密码到服务器
								modifyPassword(ModifyLoginPasswordActivity.this,desUtils);
							}
							else
							{
								MyToast.makeText(ModifyLoginPasswordActivity.this,"原密码不正确，请确认后重新编辑。",Toast.LENGTH_SHORT,2).show();
								// The helper is dropped on a mismatch; the next attempt builds a
								// fresh one before using it.
								desUtils=null;
								fzt_modifyLoginPassword_tv_exitModify.setClickable(true);
							}

						} catch (Exception e)
						{
							e.printStackTrace();
							MyToast.makeText(ModifyLoginPasswordActivity.this, "编解码异常，请稍后重试.",Toast.LENGTH_SHORT,2).show();
							fzt_modifyLoginPassword_tv_exitModify.setClickable(true);
						}

					}
					else//如果此为初次转码
					{
						desUtils=new DesUtils();
						//发送新密码到服务器
						modifyPassword(ModifyLoginPasswordActivity.this,desUtils);
					}

				}
				else
					{fzt_modifyLogin_empty.setErrorType(1);}
				break;
			default:
				break;
		}

	}

	/**
	 * 分享的界面
     */
	private MyTopMnuePopupwindow popupwindow2;
	private MyTopMnuePopupwindow.Listener listener2;

	/**修改登录密码
	 * @param desUtils 用于加密新密码
	 * @param context 上下文
     */

	private void modifyPassword(final Context context, final DesUtils desUtils)
	{
		// The loading indicator shown here is dismissed in onSuccess (also on its JSON-error path)
		// and in onError.
		final IntetnetState state=new IntetnetState();
		state.showGetData(fzt_modifyLoginPassword_tv_delete,this);
		// One clock reading feeds both the "sign" value (XUtil.md5 over the JSON text plus this
		// timestamp) and the "time" field, so the two always agree.
		long timeStamp=System.currentTimeMillis();
		String url= MyUrl.url+MyUrl.modifyLoginPassword;
		Map<String,Object> parems=new HashMap<String,Object>();
		JSONObject jsonObject=new JSONObject();
		try
		{
			// The JSON carries the typed original as "old" and the new password as "password". The
			// whole object is sent as a string in the "data" field.
			jsonObject.put("old",""+fzt_modifyLoginPassword_et_originalPassword.getText().toString());
			jsonObject.put("password",""+fzt_modifyLoginPassword_et_newPassword.getText().toString());
		} catch (JSONException e) {e.printStackTrace();}
		parems.put("data", jsonObject.toString());
		parems.put("sign", ""+ XUtil.md5(jsonObject.toString(),timeStamp));
		parems.put("appid", MyUrl.appId);
		parems.put("uid", ""+MyApplication.getInstance().uid);
		parems.put("time", ""+timeStamp);
		XUtil.Post(url, parems, new MyCallBack<JSONObject>(fzt_modifyLogin_empty){
			@Override
			public void onSuccess(JSONObject result)
			{
				super.onSuccess(result);
				try
				{
					state.dismiss();
					// Status 0 means success. Any other status shows the server's "msg" and
					// re-enables the button.
					int status=result.getInt("status");
					switch(status)
					{
						case 0:
							MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT,1).show();
							try
							{
								// The new password is encrypted and saved with commit before
								// finish, so the next visit compares against it. If encryption
								// throws, the server change has still happened but the stored copy
								// keeps its old value.
								preferences.edit().putString("m_password",desUtils.encrypt("YOUR_DES_KEY", ""+fzt_modifyLoginPassword_et_newPassword.getText().toString())).commit();
								finish();
							}
							catch (Exception e)
							{
								e.printStackTrace();
								MyToast.makeText(context, "编解码异常，请稍后重试.",Toast.LENGTH_SHORT,2).show();
								fzt_modifyLoginPassword_tv_exitModify.setClickable(true);
							}
							break;
						default:
							MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT,2).show();
							fzt_modifyLoginPassword_tv_exitModify.setClickable(true);
							break;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					state.dismiss();
					fzt_modifyLoginPassword_tv_exitModify.setClickable(true);
					// A missing or non-numeric "status", or a missing "msg", ends up here.
					MyToast.makeText(context, "数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
				super.onError(ex, isOnCallback);
				state.dismiss();
				fzt_modifyLoginPassword_tv_exitModify.setClickable(true);
				// Transport errors re-enable the button so the user can submit again.
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
			}
		});


	}

}

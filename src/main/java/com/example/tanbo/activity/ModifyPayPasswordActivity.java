/*
 * Lets the user change the pay password using an SMS code instead of the old password. The field
 * named originalPassword holds the mobile number, sent as "mobile" both when a code is requested
 * and when the change is submitted. The get-code button starts Timer.timeCount on itself and calls
 * getSMS, which posts a signed request and reacts only to a nonzero status. Submit checks mobile,
 * code, new password, confirmation and a 6-character code, then tests connectivity before calling
 * modifyPassword. On success the screen closes; on failure a toast shows the server message or an
 * error text.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.SMS_type;
import Utils.Timer;
import Utils.XUtil;

import android.content.Context;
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

public class ModifyPayPasswordActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout fzt_modifyPayPassword_layout_share;
	private RelativeLayout fzt_modifyPayPassword_relayout_title;
	private EditText fzt_modifyPayPassword_et_confirmPassword;
	private EditText fzt_modifyPayPassword_et_newPassword;
	private EditText fzt_modifyPayPassword_et_originalPassword;
	private EditText fzt_modifyPayPassword_et_verificationCode;
	private TextView fzt_modifyPayPassword_tv_delete;
	private RelativeLayout fzt_modifyPayPassword_relayout_notice;
	private TextView fzt_modifyPayPassword_tv_exitModify;
	private TextView fzt_modifyPayPassword_tv_getVerificationCode;
	private EmptyLayout fzt_modifyPay_empty;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pay_password);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		fzt_modifyPay_empty=(EmptyLayout) findViewById(R.id.fzt_modifyPay_empty);
		fzt_modifyPayPassword_et_verificationCode=(EditText)findViewById(R.id.fzt_modifyPayPassword_et_verificationCode);
		fzt_modifyPayPassword_layout_share=(LinearLayout)findViewById(R.id.fzt_modifyPayPassword_layout_share);//分享的按钮
		fzt_modifyPayPassword_relayout_title=(RelativeLayout)findViewById(R.id.fzt_modifyPayPassword_relayout_title);//返回的布局
		fzt_modifyPayPassword_et_confirmPassword=(EditText)findViewById(R.id.fzt_modifyPayPassword_et_confirmPassword);//确认密码
		fzt_modifyPayPassword_et_newPassword=(EditText)findViewById(R.id.fzt_modifyPayPassword_et_newPassword);//新的支付密码
		fzt_modifyPayPassword_et_originalPassword=(EditText)findViewById(R.id.fzt_modifyPayPassword_et_originalPassword);//手机号
		fzt_modifyPayPassword_tv_delete=(TextView)findViewById(R.id.fzt_modifyPayPassword_tv_delete);//关闭顶部提醒条
		fzt_modifyPayPassword_relayout_notice=(RelativeLayout)findViewById(R.id.fzt_modifyPayPassword_relayout_notice);//顶部提醒条
		fzt_modifyPayPassword_tv_exitModify=(TextView)findViewById(R.id.fzt_modifyPayPassword_tv_exitModify);//确认提交按钮
		fzt_modifyPayPassword_tv_getVerificationCode=(TextView)findViewById(R.id.fzt_modifyPayPassword_tv_getVerificationCode);//获取验证码

		fzt_modifyPayPassword_tv_exitModify.setOnClickListener(this);
		fzt_modifyPayPassword_tv_getVerificationCode.setOnClickListener(this);
		fzt_modifyPayPassword_tv_delete.setOnClickListener(this);


		fzt_modifyPayPassword_relayout_title.setOnClickListener(this);
		fzt_modifyPayPassword_layout_share.setOnClickListener(this);

		//点击无网络加载的布局,其实为获取获取网络重试
		fzt_modifyPay_empty.setOnLayoutClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The retry calls modifyPassword directly with whatever the fields hold, skipping
				// the submit case's checks.
				modifyPassword(ModifyPayPasswordActivity.this);
			}
		});

	}

	/**按钮的点击
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v)
	{
		new AnimationUtils();
		Animation animation = AnimationUtils.loadAnimation(ModifyPayPasswordActivity.this, R.anim.bg_alpha);
		v.startAnimation(animation);
		switch(v.getId())
		{
			case R.id.fzt_modifyPayPassword_relayout_title://返回按钮
				finish();
				break;
			case R.id.fzt_modifyPayPassword_layout_share://分享
				MenuePopinow.pop(ModifyPayPasswordActivity.this,fzt_modifyPayPassword_relayout_title,popupwindow2,listener2);
				break;
			case R.id.fzt_modifyPayPassword_tv_delete://关闭顶部提醒条
				fzt_modifyPayPassword_relayout_notice.setVisibility(View.GONE);
				break;
			case R.id.fzt_modifyPayPassword_tv_getVerificationCode:// 获取验证码
				// A code can only be requested once a mobile number is entered; the number's
				// format is not checked here.
				if(fzt_modifyPayPassword_et_originalPassword.getText().toString().isEmpty()){
					MyToast.makeText(ModifyPayPasswordActivity.this,"请先输入手机号。", Toast.LENGTH_SHORT,2).show();
					break;
				}
				else{
					// The countdown starts on the button before the request is sent, whatever the
					// request's outcome.
					Timer.timeCount(fzt_modifyPayPassword_tv_getVerificationCode);
					getSMS(ModifyPayPasswordActivity.this);
				}
				break;
			case R.id.fzt_modifyPayPassword_tv_exitModify: //确认提交
				// Checks run in this order and the first failure shows its toast and breaks.
				// Example: mobile, password and matching confirmation filled with code "12345"
				// passes the emptiness and match checks, then fails the length test (5 ≠ 6).
				if(fzt_modifyPayPassword_et_originalPassword.getText().toString().isEmpty()){
					MyToast.makeText(ModifyPayPasswordActivity.this,"请输入手机号。", Toast.LENGTH_SHORT,2).show();
					break;
				}
				if(fzt_modifyPayPassword_et_verificationCode.getText().toString().isEmpty()){
					MyToast.makeText(ModifyPayPasswordActivity.this,"请填写验证码。", Toast.LENGTH_SHORT,2).show();
					break;
				}
				if(fzt_modifyPayPassword_et_newPassword.getText().toString().isEmpty()){
					MyToast.makeText(ModifyPayPasswordActivity.this,"请填写密码。", Toast.LENGTH_SHORT,2).show();
					break;
				}
				if(!fzt_modifyPayPassword_et_newPassword.getText().toString().equals(fzt_modifyPayPassword_et_confirmPassword.getText().toString())){
					MyToast.makeText(ModifyPayPasswordActivity.this,"两次输入的密码不一致，请重新输入。", Toast.LENGTH_SHORT,2).show();
					break;
				}
				// Only the length is enforced; the toast mentions digits, but non-digit characters
				// of length 6 pass.
				if(fzt_modifyPayPassword_et_verificationCode.getText().toString().length()!=6){
					MyToast.makeText(ModifyPayPasswordActivity.this,"验证码是为6位长度的数字，请检查后重新输入。", Toast.LENGTH_SHORT,2).show();
					break;
				}
				// Connectivity is tested only after local validation passes. When offline, the
				// empty layout's error type 1 turns its retry listener into the way forward.
				if(EmptyLayout.isConnectivity(this))
				{
					modifyPassword(ModifyPayPasswordActivity.this);
				}
				else
					{fzt_modifyPay_empty.setErrorType(1);}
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

	/**获取验证码
	 *
	 * @param context 上下文
	 */
	private void getSMS(final Context context)
	{
		long timeStamp=System.currentTimeMillis();
		String url= MyUrl.url+MyUrl.sendSMS;
		Map<String,Object> parems=new HashMap<String,Object>();
		JSONObject jsonObject=new JSONObject();
		try
		{
			// "is_voice" 0 and code_type SMS_type.get_password go with the mobile number. The
			// request is signed like modifyPassword's: md5 over the JSON text and the same
			// timestamp sent as "time".
			jsonObject.put("is_voice",0);
			jsonObject.put("code_type", SMS_type.get_password);
			jsonObject.put("mobile",""+fzt_modifyPayPassword_et_originalPassword.getText().toString());
		} catch (JSONException e) {e.printStackTrace();}
		parems.put("data", jsonObject.toString());
		parems.put("sign", ""+ XUtil.md5(jsonObject.toString(),timeStamp));
		parems.put("appid", MyUrl.appId);
		parems.put("time", ""+timeStamp);
		parems.put("uid/openid", "1");
		// This callback gets no empty layout and overrides only onSuccess: a status-0 reply is
		// silent, and a nonzero one shows the server's "msg".
		XUtil.Post(url, parems, new MyCallBack<JSONObject>(){
			@Override
			public void onSuccess(JSONObject result)
			{
				super.onSuccess(result);
				try
				{
					if(result.getInt("status")!=0)
					{
						MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT,2).show();
					}
				} catch (JSONException e) {e.printStackTrace();}
			}
		});
	}

	/**修改支付密码
	 *
	 * @param context 上下文
	 */

	private void modifyPassword(final Context context)
	{
		// The loading indicator is dismissed in onSuccess (also on its JSON-error path) and in
		// onError.
		final IntetnetState state=new IntetnetState();
		state.showGetData(fzt_modifyPayPassword_tv_delete,this);
		long timeStamp=System.currentTimeMillis();
		String url= MyUrl.url+MyUrl.modifyPayPassword;
		Map<String,Object> parems=new HashMap<String,Object>();
		JSONObject jsonObject=new JSONObject();
		try
		{
			// The server verifies the change from the mobile number and "phone_code"; no old pay
			// password is sent.
			jsonObject.put("password",""+fzt_modifyPayPassword_et_newPassword.getText().toString());
			jsonObject.put("mobile",""+fzt_modifyPayPassword_et_originalPassword.getText().toString());
			jsonObject.put("phone_code",""+fzt_modifyPayPassword_et_verificationCode.getText().toString());
		} catch (JSONException e) {e.printStackTrace();}
		parems.put("data", jsonObject.toString());
		parems.put("sign", ""+ XUtil.md5(jsonObject.toString(),timeStamp));
		parems.put("appid", MyUrl.appId);
		parems.put("uid", ""+MyApplication.getInstance().uid);
		parems.put("time", ""+timeStamp);
		XUtil.Post(url, parems, new MyCallBack<JSONObject>(fzt_modifyPay_empty){
			@Override
			public void onSuccess(JSONObject result)
			{
				super.onSuccess(result);
				try
				{
					state.dismiss();
					int status=result.getInt("status");
					// Status 0 shows the server's message as a success toast and closes the
					// screen. Any other status shows "msg" as an error toast.
					switch(status)
					{
						case 0:
							MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT,1).show();
							finish();
							break;
						default:
							MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT,2).show();
							fzt_modifyPayPassword_tv_exitModify.setClickable(true);
							break;
					}
				} catch (JSONException e)
				{
					// Reached when "status" or "msg" is missing or the wrong type.
					e.printStackTrace();
					state.dismiss();
					fzt_modifyPayPassword_tv_exitModify.setClickable(true);
					MyToast.makeText(context, "数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
				super.onError(ex, isOnCallback);
				state.dismiss();
				fzt_modifyPayPassword_tv_exitModify.setClickable(true);
				// Transport failures show a network error toast; the typed values stay in the
				// fields, so the user can resubmit.
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
			}
		});


	}

}

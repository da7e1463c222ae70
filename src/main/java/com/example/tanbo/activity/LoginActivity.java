/*
 * Runs the login screen: it checks the phone number, password and six-digit verification code,
 * signs in through a server API and, on success, signs into the chat SDK. A login tap first makes
 * sure an openid is cached: post fetches and stores it, then calls login. login posts the
 * credentials with a time-stamped MD5 sign. A successful response caches the username, encrypted
 * password, code and user id. huanxin then logs out of the chat client, attaches a connection
 * listener and calls register, which creates the chat account and logs it in on a background
 * thread.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyToast;

import Utils.ACache;
import Utils.DesUtils;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.Timer;
import Utils.XUtil;
import Utils.imagescan.Address;
import Utils.imagescan.JudgeUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyData;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	private TextView Fzt_login_tv_register;// 注册
	private Button Fzt_login_btn_login;// 登录
	private EditText Fzt_login_et_userNameInput;// 用户名输入框
	private EditText Fzt_login_et_loginPasswordInput;// 登陆密码输入框
	private TextView Fzt_login_img_provingCode;// 获取验证码
	private TextView Fzt_login_tv_forgetPassword;// 忘记密码
	private CheckedTextView Fzt_login_tv_rememberPassword;// 记住密码
	private EditText Fzt_login_et_provingCodeInput;// 验证码输入框
	private SharedPreferences preferences_address;// 省市区报存区id名称（本地存储）
	private RelativeLayout fzt_credit_relayout_title;
	private IntetnetState state = new IntetnetState();
	private ACache aCache;
	private LinearLayout layout_code;
	private EmptyLayout fzt_login_empty;
	/**
	 * Millisecond timestamp shared by post, login and getSMS. Each request overwrites it and sends
	 * it as "time" beside a sign computed from the same value, so the two always come from one
	 * read.
	 */
	private long time;
	private DesUtils desUtils;
	private RelativeLayout relayout_pass;
	private TextView validation_tvDelete, validation_tvDuanxin,
			validation_tvYuanyin;
	/**
	 * Set to true only when a getSMS request succeeds, and never reset in this class. Once true,
	 * tapping the code button opens the text-or-voice chooser instead of sending a text code
	 * directly.
	 */
	private Boolean validation_first = false;
	/**
	 * True when a cached "code" exists. login then reuses the stored code, and onClick skips both
	 * code-field checks. A login failure whose message contains "验证" sets it back to false.
	 */
	private Boolean isCode = false;
	/**
	 * Removed before it is replaced in huanxin and again in onDestroy, so this activity keeps at
	 * most one listener registered with the chat client.
	 */
	private EMConnectionListener connectionListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		aCache = ACache.get(this);
		initView();
	}

	private void initView() {
		relayout_pass = (RelativeLayout) findViewById(R.id_2.relayout_pass);
		fzt_credit_relayout_title = (RelativeLayout) findViewById(R.id_2.fzt_credit_relayout_title);
		layout_code = (LinearLayout) findViewById(R.id_2.layout_code);
		fzt_login_empty = (EmptyLayout) findViewById(R.id_2.fzt_login_empty);
		// 密码输入框
		Fzt_login_et_loginPasswordInput = (EditText) findViewById(R.id_2.Fzt_login_et_loginPasswordInput);
		// 用户名输入框
		Fzt_login_et_userNameInput = (EditText) findViewById(R.id_2.Fzt_login_et_userNameInput);
		// 验证码
		Fzt_login_et_provingCodeInput = (EditText) findViewById(R.id_2.Fzt_login_et_provingCodeInput);
		// 获取验证码
		Fzt_login_img_provingCode = (TextView) findViewById(R.id_2.Fzt_login_img_provingCode);
		// 忘记密码
		Fzt_login_tv_forgetPassword = (TextView) findViewById(R.id_2.Fzt_login_tv_forgetPassword);
		// 记住密码
		Fzt_login_tv_rememberPassword = (CheckedTextView) findViewById(R.id_2.Fzt_login_tv_rememberPassword);
		// 注册
		Fzt_login_tv_register = (TextView) findViewById(R.id_2.Fzt_login_tv_register);
		// 登陆
		Fzt_login_btn_login = (Button) findViewById(R.id_2.Fzt_login_btn_login);

		Fzt_login_btn_login.setOnClickListener(this);

		fzt_credit_relayout_title.setOnClickListener(this);
		Fzt_login_tv_rememberPassword.setOnClickListener(this);
		Fzt_login_tv_forgetPassword.setOnClickListener(this);
		Fzt_login_tv_register.setOnClickListener(this);
		Fzt_login_img_provingCode.setOnClickListener(this);
		relayout_pass.setOnClickListener(this);
		// Prefills the phone field from the cache; loginSelf relies on the same "m_username" key.
		if (aCache.getAsString("m_username") != null) {
			Fzt_login_et_userNameInput.setText(aCache
					.getAsString("m_username"));
		}
		// A cached code means a previous login succeeded within the cache period. The code row is
		// hidden and a silent login is started at once with the stored credentials.
		if (aCache.getAsString("code") == null) {
			isCode = false;
		} else {
			layout_code.setVisibility(View.GONE);
			isCode = true;
			loginSelf();
		}

		preferences_address = getSharedPreferences("json_allAddress",
				MODE_PRIVATE);
		// The address list is downloaded only when "allCity" is missing from the "json_allAddress"
		// preferences, so it happens once per install unless cleared.
		if (preferences_address.getString("allCity", null) == null) {
			Address.getAddress(LoginActivity.this);
		}

		// Tapping the empty/error layout retries the cached-credential login.
		fzt_login_empty.setOnLayoutClickListener(new OnClickListener() {
			public void onClick(View v) {
				loginSelf();
			}
		});
	}

	@Override
	public void onClick(View v) {
		AnimationUtils utils = new AnimationUtils();
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bg_alpha));
		// Every view registered in initView routes here; the fade animation plays on whichever
		// view was tapped before the branch runs.
		switch (v.getId()) {
		case R.id_2.fzt_credit_relayout_title:
			finish();
			break;

		case R.id_2.Fzt_login_img_provingCode:
			// 获取短信验证码
			if (Fzt_login_et_userNameInput.getText().toString().isEmpty()) {
				MyToast.makeText(LoginActivity.this, "请输入手机号码。",
						Toast.LENGTH_SHORT, 2).show();
			} else if (validation_first) {
				showDeleteAlert(LoginActivity.this);
			} else {
				getSMS(0, "self_login");
			}
			break;

		case R.id_2.Fzt_login_tv_register:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id_2.relayout_pass:
			if (Fzt_login_tv_rememberPassword.isChecked()) {
				Fzt_login_tv_rememberPassword.setChecked(false);
			} else {
				Fzt_login_tv_rememberPassword.setChecked(true);
			}
			break;

		case R.id_2.Fzt_login_tv_forgetPassword:
			// 忘记密码
			startActivity(new Intent(LoginActivity.this, ResetPassword.class));
			break;

		case R.id_2.Fzt_login_btn_login:
			// 登陆
			Fzt_login_btn_login.setClickable(false);
			if (Fzt_login_et_userNameInput.getText().toString().isEmpty()
					|| Fzt_login_et_loginPasswordInput.getText().toString()
							.isEmpty()) {
				MyToast.makeText(LoginActivity.this, "用户名或密码未填写。",
						Toast.LENGTH_SHORT, 2).show();
				Fzt_login_btn_login.setClickable(true);
				return;
			}
			if (JudgeUtils.isstring(Fzt_login_et_loginPasswordInput.getText()
					.toString()) == false) {
				Fzt_login_btn_login.setClickable(true);
				MyToast.makeText(
						LoginActivity.this,
						"密码格式不正确，密码只能由数字、字母、下划线组成。",
						Toast.LENGTH_SHORT, 2).show();
				return;
			}

			// Lengths 6 to 16 inclusive pass: a 5-character password is rejected, a 16-character
			// one accepted.
			if (Fzt_login_et_loginPasswordInput.getText().toString().length() < 6
					|| Fzt_login_et_loginPasswordInput.getText().toString()
							.length() > 16) {
				Fzt_login_btn_login.setClickable(true);
				MyToast.makeText(
						LoginActivity.this,
						"密码不正确，密码长度为6-16位，请确认后重新填写。。",
						Toast.LENGTH_SHORT, 2).show();
				return;
			}

			// Code checks apply only without a cached code. An empty field also reveals the code
			// row, which may have been hidden in initView.
			if (!isCode && Fzt_login_et_provingCodeInput.getText().toString().isEmpty()) {
				MyToast.makeText(LoginActivity.this, "请输入验证码。",
						Toast.LENGTH_SHORT, 2).show();
				layout_code.setVisibility(View.VISIBLE);
				Fzt_login_btn_login.setClickable(true);
				return;
			}

			// The code must be exactly 6 characters: "12345" and "1234567" are both rejected.
			if (!isCode && (Fzt_login_et_provingCodeInput.getText().toString().length() < 6
					|| Fzt_login_et_provingCodeInput.getText().toString()
							.length() > 6)) {
				MyToast.makeText(LoginActivity.this, "验证码长度为6位，请确认后重新输入。",
						Toast.LENGTH_SHORT, 2).show();
				Fzt_login_btn_login.setClickable(true);
				return;
			}
			// Shows the loading indicator; it is dismissed in the non-zero-status and
			// network-error callbacks.
			state.showGetData(Fzt_login_btn_login, this);

			// login sends the cached openid, so when none is cached the openid request runs first
			// and calls login itself.
			if (aCache.getAsString("openids") == null) {
				post();
			} else {
				if (isCode) {
					login(Fzt_login_et_userNameInput.getText().toString(),
							Fzt_login_et_loginPasswordInput.getText()
									.toString(), aCache.getAsString("code"));
				} else {
					login(Fzt_login_et_userNameInput.getText().toString(),
							Fzt_login_et_loginPasswordInput.getText()
									.toString(), Fzt_login_et_provingCodeInput
									.getText().toString());
				}

			}
			break;
		}
	}

	/**
	 * 注册用户
	 * 
	 * @param username
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param id
	 *            用户id
	 */
	private void register(final String username, final String pwd, int id) {
		// createAccount and the login setup run off the UI thread; every toast and the first
		// finish() are posted back through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// The inner try catches only account-creation failure, so the chat login below
					// still runs when the account already exists. USER_ALREADY_EXIST is expected
					// on repeat logins and is left silent.
					try {
					// 调用sdk注册方法
					EMClient.getInstance().createAccount(username, pwd);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.Registered_successfully),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (final HyphenateException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							int errorCode = e.getErrorCode();
							if (errorCode == EMError.NETWORK_ERROR) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.network_anomalies), Toast.LENGTH_SHORT)
										.show();
							} else if (errorCode == EMError.USER_ALREADY_EXIST) {
								// 已注册，不提示

							} else if (errorCode == EMError.USER_AUTHENTICATION_FAILED) {
								Toast.makeText(
										getApplicationContext(),
										"注册失败，无权限", Toast.LENGTH_SHORT)
										.show();
							} else if (errorCode == EMError.USER_ILLEGAL_ARGUMENT) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.illegal_user_name), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										"注册失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
					}

					// Already logged-in clients just close the screen. Otherwise the login
					// callback loads groups and conversations into memory before finishing.
					if (EMClient.getInstance().isLoggedInBefore()) {
						finish();
					} else {
						EMClient.getInstance().login(username, pwd,
								new EMCallBack() {

									@Override
									public void onSuccess() {
										// 加载所有群组和会话到内存
										EMClient.getInstance().groupManager()
												.loadAllGroups();
										EMClient.getInstance().chatManager()
												.loadAllConversations();
										finish();
										Log.d("main", "登录聊天服务器成功！");
									}

									@Override
									public void onProgress(int progress,
											String status) {

									}

									@Override
									public void onError(int code, String message) {
										// A chat login failure is only logged; the activity stays
										// open.
										Log.d("main", "登录聊天服务器失败！");
									}
								});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests an openid and stores it under "openids". On success it continues to login, choosing
	 * the code source the same way onClick does.
	 */
	private void post() {
		time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.getOpenid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sign", "" + XUtil.md5("", time));
		map.put("appid", MyUrl.appId);
		map.put("time", "" + time);

		XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_login_empty) {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					// Status 0 is treated as success here and in login and getSMS; any other
					// status shows the server's "msg".
					if (result.getInt("status") == 0) {
						JSONObject jsonObject = result.getJSONObject("data");
						aCache.put("openids", jsonObject.getString("openid"));
						if (isCode) {
							login(Fzt_login_et_userNameInput.getText()
									.toString(),
									Fzt_login_et_loginPasswordInput.getText()
											.toString(),
									aCache.getAsString("code"));
						} else {
							login(Fzt_login_et_userNameInput.getText()
									.toString(),
									Fzt_login_et_loginPasswordInput.getText()
											.toString(),
									Fzt_login_et_provingCodeInput.getText()
											.toString());
						}

					} else {
						// Failure path restores the UI: loading hidden, login button usable again.
						state.dismiss();
						Fzt_login_btn_login.setClickable(true);
						MyToast.makeText(LoginActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT, 2)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				Fzt_login_btn_login.setClickable(true);
				MyToast.makeText(LoginActivity.this, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();

			}
		});
	}

	/**
	 * The request body is a JSON string of mobile, m_password and phone_code sent as "data", plus
	 * openid, appid, time and a sign.
	 */
	private void login(final String name, final String password, final String code) {
		time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.loginUrl;
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile", name);
			jsonObject.put("m_password", password);

			jsonObject.put("phone_code", code);
			map.put("data", jsonObject.toString());
			// The sign is derived from the exact "data" string together with the same time value
			// sent in the request.
			map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		map.put("openid", aCache.getAsString("openids"));
		map.put("appid", MyUrl.appId);
		map.put("time", "" + time);

		XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_login_empty) {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						fzt_login_empty.setErrorType(4);
						JSONObject jsonObject = result.getJSONObject("data");
						// User id and head are placed on MyApplication, and the whole data object
						// is also parsed into MyData.
						MyApplication.getInstance().uid = jsonObject
								.getInt("id");
						MyApplication.getInstance().head = jsonObject
								.getString("head");
						Gson gson = new Gson();
						MyApplication.setMyData(gson.fromJson(
								jsonObject.toString(), MyData.class));
						// Code, uid and head are cached with ACache.TIME_DAY. The cached code is
						// what sets isCode on the next launch.
						aCache.put("code", code, ACache.TIME_DAY);
						aCache.put("m_username", name);
						aCache.put("login_uid", jsonObject.getInt("id"),
								ACache.TIME_DAY);
						aCache.put("login_head", jsonObject.getString("head"),
								ACache.TIME_DAY);
						desUtils = new DesUtils();
						try {
							// The password is stored encrypted with the same key string loginSelf
							// decrypts with; changing one without the other breaks automatic
							// login. If encryption throws, only the password is left unstored.
							aCache.put("m_password", desUtils.encrypt(
									"123456789abcdefg", password));
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Hands the server user id to the chat sign-in; the success path does not
						// dismiss the loading indicator here.
						huanxin(result.getJSONObject("data").getInt("id"));
					} else {
						state.dismiss();
						Fzt_login_btn_login.setClickable(true);
						// A failure message containing "验证" drops the cached-code mode and shows
						// the code row, so the next attempt needs a typed code.
						if (result.getString("msg").contains("验证")) {
							isCode = false;
							layout_code.setVisibility(View.VISIBLE);
						}
						MyToast.makeText(LoginActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT, 2)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Fzt_login_btn_login.setClickable(true);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				Fzt_login_btn_login.setClickable(true);
				MyToast.makeText(LoginActivity.this, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the chat listener so the client does not keep calling into a destroyed
		// activity.
		if (connectionListener != null) {
			EMClient.getInstance().removeConnectionListener(connectionListener);
		}
		// Exceptions from dismissing the loading indicator are ignored during teardown.
		try {
			state.dismiss();
		} catch (Exception e) {
		}
	};

	/**
	 * Logs out of the chat client first, then registers a fresh connection listener whose branches
	 * currently take no action.
	 */
	private void huanxin(int id) {
		try {
			// 退出登录
			EMClient.getInstance().logout(true);
			// 创建一个监听连接状态的listener
			if (connectionListener != null) {
				EMClient.getInstance().removeConnectionListener(connectionListener);
			}
			connectionListener = new EMConnectionListener() {
				@Override
				public void onDisconnected(final int error) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (error == EMError.USER_REMOVED) {
							} else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
							} else {
								if (NetUtils.hasNetwork(LoginActivity.this)) {
								} else {
								}
							}
						}

					});
				}

				@Override
				public void onConnected() {
				}

			};
			EMClient.getInstance().addConnectionListener(connectionListener);
			// 注册用户(环信)
			register("fzt_" + id + "d", "fzt_" + id + "d", id);
		} catch (Exception e1) {
		}

	}

	/**
	 * Needs a cached username. It decrypts the stored password, fills both fields so they match
	 * what is sent, and calls login with the cached or typed code.
	 */
	private void loginSelf() {
		if (aCache.getAsString("m_username") != null) {
			desUtils = new DesUtils();
			try {
				// The loading indicator is shown before decryption, so a decryption failure lands
				// in the catch with the indicator already up.
				state.showGetData(Fzt_login_btn_login, this);
				String password = desUtils.decrypt("123456789abcdefg",
						aCache.getAsString("m_password"));
				Fzt_login_et_userNameInput.setText(aCache
						.getAsString("m_username"));
				Fzt_login_et_loginPasswordInput.setText(password);
				if (isCode) {
					login(aCache.getAsString("m_username"), password,
							aCache.getAsString("code"));
				} else {
					login(aCache.getAsString("m_username"), password,
							Fzt_login_et_provingCodeInput.getText().toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
				MyToast.makeText(LoginActivity.this, "数据解析异常,请退出登陆后重试", Toast.LENGTH_LONG,
						2).show();
			}
		} else {
			// Without cached credentials it only sets the empty layout state: type 4 when
			// connected, type 1 otherwise.
			if (EmptyLayout.isConnectivity(this)) {
				fzt_login_empty.setErrorType(4);
			} else {
				fzt_login_empty.setErrorType(1);
			}
		}
	}

	private void showDeleteAlert(final Context context) {
		// The custom layout is set on the window after show(), replacing the dialog's default
		// content.
		final Dialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();

		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.validation_code);
		LinearLayout layout_delete;
		layout_delete = (LinearLayout) window.findViewById(R.id_2.layout_delete);
		validation_tvDelete = (TextView) window
				.findViewById(R.id_2.validation_tvDelete);
		validation_tvDuanxin = (TextView) window
				.findViewById(R.id_2.validation_tvDuanxin);
		// The field is named validation_tvYuanyin but is bound to the id validation_tvYuyin, which
		// the switch below matches.
		validation_tvYuanyin = (TextView) window
				.findViewById(R.id_2.validation_tvYuyin);
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationUtils utils = new AnimationUtils();
				v.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.bg_alpha));
				switch (v.getId()) {
				case R.id_2.validation_tvDelete:
					dlg.dismiss();
					break;
				// The voice option requests is_voice 1 and the text option is_voice 0. Both start
				// the countdown on the code button before the request and close the dialog.
				case R.id_2.validation_tvYuyin:
					Timer.timeCount(Fzt_login_img_provingCode);
					getSMS(1, "self_login");
					dlg.dismiss();
					break;
				case R.id_2.validation_tvDuanxin:
					Timer.timeCount(Fzt_login_img_provingCode);
					getSMS(0, "self_login");
					dlg.dismiss();
					break;
				}

			}
		};
		validation_tvDelete.setOnClickListener(onClickListener);
		validation_tvYuanyin.setOnClickListener(onClickListener);
		validation_tvDuanxin.setOnClickListener(onClickListener);
	}

	/**
	 * is_voice selects text (0) or voice (1) delivery; every caller in this class passes
	 * "self_login" as code_type.
	 */
	private void getSMS(int is_voice, String code_type) {
		time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.sendSMS;
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("is_voice", is_voice);
			jsonObject.put("code_type", code_type);

			jsonObject.put("mobile", Fzt_login_et_userNameInput.getText()
					.toString());
			map.put("data", jsonObject.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
		map.put("appid", MyUrl.appId);
		map.put("time", "" + time);
		map.put("uid/openid", "1");

		XUtil.Post(url, map, new MyCallBack<JSONObject>(fzt_login_empty) {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					// Success enables the chooser for later taps and starts the countdown on the
					// code button.
					if (result.getInt("status") == 0) {
						validation_first = true;
						Timer.timeCount(Fzt_login_img_provingCode);
						MyToast.makeText(LoginActivity.this, "验证码已发送。",
								Toast.LENGTH_SHORT, 1).show();
					} else {
						MyToast.makeText(LoginActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT, 2)
								.show();
						// A rejected request puts the code button back to enabled, fully opaque
						// and labelled "重新获取" so the user can retry.
						Fzt_login_img_provingCode.setEnabled(true);
						Fzt_login_img_provingCode.setClickable(true);
						Fzt_login_img_provingCode.setAlpha(1);
						Fzt_login_img_provingCode.setText("重新获取");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				MyToast.makeText(LoginActivity.this, "网络连接异常，请检查网络后重试.",
						Toast.LENGTH_SHORT, 2).show();

			}
		});
	}
}

/*
 * Lets a merchant record an offline sale for a chosen member: pick a consumption project and
 * discount, enter an amount and optional points, attach photos, then confirm with a payment
 * password to submit the order. onCreate fetches the merchant's info and the project and discount
 * settings, and that second request's success then fetches three public settings (service rate,
 * maximum amount, points rate) that feed the amount calculation. Edits to the amount and points
 * fields (once a project is chosen) and picks of project, discount or pay method call moneyChang,
 * which writes the payable, service fee and final amount into text views. setData later reads
 * those views back, so the submitted figures are whatever the last calculation left there. Photos
 * arrive through the static handler_pic, are uploaded one at a time, and the values the server
 * returns are kept in list_pic by slot for postOrder.
 */
package merchants.activity;

import MyView.Agreement_Dialog;
import MyView.EmptyLayout;
import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.Pay_Dialog;
import MyView.Project_Dialog;

import Utils.GetAgreement;
import Utils.GetMoneyDetail;
import Utils.GetTypeInterface;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galmezo.activity.ChooseSalesmanActivity;

import bean.MyMember;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.ShowMainImageActivity2;
import com.example.tanbo.fzt.R;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen that both collects the order fields and sends them, so its text views double as
 * the order's state between calculation and submission.
 */
public class Offline_DoOrderActivity extends BaseActivity implements View.OnClickListener {

	private ImageView[] fzt_offline_doOrder_imgViews;
	/**
	 * Six photo slots; the array order fixes the 1-based slot number passed to choosePic and the
	 * 0-based key ("0" to "5") used in list_pic and read back in that order by postOrder.
	 */
	private int[] fzt_offline_doOrder_imgViewsId = { R.id.fzt_offline_doOrder_img_img1, R.id.fzt_offline_doOrder_img_img2, R.id.fzt_offline_doOrder_img_img3, R.id.fzt_offline_doOrder_img_img4, R.id.fzt_offline_doOrder_img_img5, R.id.fzt_offline_doOrder_img_img6 };
	private TextView tv_discount, fzt_offline_doOrder_tv_serch, fzt_offline_doOrder_tv_delete, fzt_offline_doOrder_tv_confirm, tv_payType, tv_yue, tv_integral, tv_endMoney, tv_rule, tv_unit, tv_member, tv_name, tv_phone, tv_member_yue, tv_member_integral, tv_memberLevel, tv_merchatnsAccount, tv_obligation, tv_serviceMoney, tv_salesman, tv_title;
	/**
	 * Fed to the discount popup; each entry is split on the first comma and only the part before
	 * it is shown.
	 */
	private List<String> list_discount = new ArrayList<String>();
	/**
	 * Filled by getCopy with entries of the form "title,disc", which clickItem splits on commas,
	 * so a title that itself holds a comma would shift the discount into the wrong piece.
	 */
	private List<String> list_project = new ArrayList<String>();
	/**
	 * Filled in onCreate with two entries; only index 0 contains "商家让利", the text moneyChang and
	 * setData test to tell merchant-paid from member-paid orders.
	 */
	private List<String> list_payMethod = new ArrayList<String>();
	/**
	 * Filled by getUnit with entries "title,id"; the title is shown and the id is sent as the
	 * order's unit.
	 */
	private List<String> list_unit = new ArrayList<String>();
	private List<String> list_payCount = new ArrayList<String>();
	private RelativeLayout fzt_offline_doOrder_relayout_payMethod, fzt_offline_doOrder_relayout_discount, fzt_offline_doOrder_relayout_notice, fzt_offline_doOrder_relayout_payCount, fzt_offline_doOrder_relayout_buyMembers, fzt_offline_doOrder_relayout_call, fzt_offline_doOrder_relayout_title, fzt_offline_doOder_relayout_consumptionClassify;
	/**
	 * Index into list_unit of the chosen unit; -1 means none was chosen and setData then sends an
	 * empty unit.
	 */
	private int position_unit = -1;
	/**
	 * Passed to MyPopupwindow; it starts at 0 and the pay-method and discount rows set it to 2
	 * without resetting it, so a unit popup opened after them also receives 2.
	 */
	private int method = 0;
	/**
	 * Static so the picture activity started by choosePic can post results back here; it is built
	 * in choosePic and nulled in onDestroy.
	 */
	public static Handler handler_pic;
	/**
	 * These defaults apply until getConfiguration replaces them.
	 */
	private Double servise_bl = 0.01;
	private Double maxMoney = 50000.0;
	private Double integral_bl = 0.84;
	/**
	 * Stays null until getCopy succeeds; showGetData refuses a custom project name while it is
	 * null.
	 */
	private String xiaofei_disc = null;
	private String moren_disc = null;

	private ImageView img_phone, pic;
	private Project_Dialog dialog;
	private Pay_Dialog.Onclick onclick;
	private Project_Dialog.Linstener linstener;
	private Agreement_Dialog agreement_dialog;
	private Agreement_Dialog.Onclick agreement_onclick;
	private LinearLayout layout_member, layout_postPic;
	private IntetnetState state_pay;
	private MyMember myMember;
	private EditText et_count, et_money, et_integral;
	private DisplayMetrics dm;
	private MyPopupwindow.Listener listener;
	private MyPopupwindow popupwindow;
	/**
	 * Maps slot key "0" to "5" to the value returned by the upload; null until the first upload
	 * succeeds, so a non-null map always holds at least one entry.
	 */
	private Map<String, String> list_pic;
	/**
	 * Set by getCopy from the shop's "diy" flag ("0" gives false) and handed to Project_Dialog
	 * when it is built.
	 */
	private boolean isTrue = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, whose findViewById calls would otherwise return
		// null.
		setContentView(R.layout.activity_offline__do_order);
		dm = getResources().getDisplayMetrics();
		initView();
		// Shows the agreement on entry; the same call runs again when tv_rule is tapped.
		GetAgreement.get_agreement(this, dm, "合作商家十大禁忌", fzt_offline_doOrder_relayout_title, "shop_add_order_right_ann", agreement_dialog, agreement_onclick, "同意条款");
		getMerchantsInfor(this);
		// Loads projects and the default discount; its success callback chains the three
		// configuration requests, so a failed request here leaves servise_bl, maxMoney and
		// integral_bl at their defaults.
		getCopy(this);
		// Index 0 must be the merchant-paid option because the discount popup copies
		// list_payMethod at the picked position and moneyChang and setData look for "商家让利".
		list_payMethod.add("消费会员[现金支付][商家让利]");
		list_payMethod.add("消费会员积分+余额支付");
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		tv_rule = (TextView) findViewById(R.id.tv_rule);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_member_yue = (TextView) findViewById(R.id.tv_member_yue);
		tv_member_integral = (TextView) findViewById(R.id.tv_member_integral);
		tv_memberLevel = (TextView) findViewById(R.id.tv_memberLevel);
		tv_payType = (TextView) findViewById(R.id.tv_payType);
		tv_endMoney = (TextView) findViewById(R.id.tv_endMoney);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		et_count = (EditText) findViewById(R.id.et_count);
		tv_member = (TextView) findViewById(R.id.tv_member);
		layout_member = (LinearLayout) findViewById(R.id.layout_member);
		img_phone = (ImageView) findViewById(R.id.img_phone);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_integral = (EditText) findViewById(R.id.et_integral);
		pic = (ImageView) findViewById(R.id.pic);
		tv_obligation = (TextView) findViewById(R.id.tv_obligation);
		tv_serviceMoney = (TextView) findViewById(R.id.tv_serviceMoney);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_money = (EditText) findViewById(R.id.et_money);
		layout_postPic = (LinearLayout) findViewById(R.id.layout_postPic);
		tv_salesman = (TextView) findViewById(R.id.tv_salesman);
		tv_merchatnsAccount = (TextView) findViewById(R.id.tv_merchatnsAccount);
		tv_yue = (TextView) findViewById(R.id.tv_yue);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		fzt_offline_doOrder_relayout_call = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder_relayout_call);
		fzt_offline_doOrder_relayout_title = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder_relayout_title);
		fzt_offline_doOrder_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder_relayout_notice);
		fzt_offline_doOrder_tv_delete = (TextView) findViewById(R.id.fzt_offline_doOrder_tv_delete);
		fzt_offline_doOrder_relayout_discount = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder_relayotu_discount);
		fzt_offline_doOrder_tv_serch = (TextView) findViewById(R.id.fzt_offline_doOrder_tv_serch);
		fzt_offline_doOrder_relayout_buyMembers = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder_relayout_buyMembers);
		fzt_offline_doOrder_relayout_payMethod = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder_relayout_payMethod);
		fzt_offline_doOder_relayout_consumptionClassify = (RelativeLayout) findViewById(R.id.fzt_offline_doOder_relayout_consumptionClassify);
		fzt_offline_doOrder_relayout_payCount = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder__relayout_payCount);
		fzt_offline_doOrder_tv_confirm = (TextView) findViewById(R.id.fzt_offline_doOrder_tv_confirm);
		// Views are looked up in the same order as the id array so index i in both arrays refers
		// to the same slot.
		fzt_offline_doOrder_imgViews = new ImageView[fzt_offline_doOrder_imgViewsId.length];
		for (int i = 0; i < fzt_offline_doOrder_imgViewsId.length; i++) {
			fzt_offline_doOrder_imgViews[i] = (ImageView) findViewById(fzt_offline_doOrder_imgViewsId[i]);
			fzt_offline_doOrder_imgViews[i].setOnClickListener(this);
		}
		tv_rule.setOnClickListener(this);
		fzt_offline_doOrder_relayout_call.setOnClickListener(this);
		fzt_offline_doOrder_relayout_title.setOnClickListener(this);
		fzt_offline_doOrder_tv_delete.setOnClickListener(this);
		fzt_offline_doOrder_relayout_discount.setOnClickListener(this);
		fzt_offline_doOrder_tv_serch.setOnClickListener(this);
		fzt_offline_doOrder_relayout_buyMembers.setOnClickListener(this);
		fzt_offline_doOrder_relayout_payMethod.setOnClickListener(this);
		fzt_offline_doOder_relayout_consumptionClassify.setOnClickListener(this);
		fzt_offline_doOrder_relayout_payCount.setOnClickListener(this);
		fzt_offline_doOrder_tv_confirm.setOnClickListener(this);
		img_phone.setOnClickListener(this);
		// Each field gets its own watcher instance, but both watchers read et_money for the amount
		// and run the same calculation.
		et_money.addTextChangedListener(new EditChangedListener());
		et_integral.addTextChangedListener(new EditChangedListener());
		// Cached account data is shown directly; balances are stored scaled by 1000, so a stored
		// 123450 shows as 123.45. With no cached data the balances are fetched instead.
		if (MyApplication.getMyData() != null) {
			tv_merchatnsAccount.setText(MyApplication.getMyData().getName() + "（" + MyApplication.getMyData().getMobile() + "）");
			tv_yue.setText("￥" + MyApplication.getMyData().getMoney() / 1000f + "");
			tv_integral.setText(MyApplication.getMyData().getInteral() / 1000f + "");

		} else {
			GetMoneyDetail.getMoney(this, MyApplication.uid, tv_yue, tv_integral);
		}

	}

	/*
	 * 初始化popupwindow数据
	 */
	private void initListItem(List<String> list, String name) {
		setPopupWindowListener(list, name);
		// Each call builds a new popup with the current list, title and method value, replacing
		// the previous popup and listener.
		popupwindow = null;
		popupwindow = new MyPopupwindow(this, list, name, listener, fzt_offline_doOrder_relayout_title, method);
		// Dims the activity window while the popup is open; the listener's dismiss callback
		// restores it to fully opaque.
		backgroundAlpha(0.3f);
	}

	/*
	 * popupwindow的监听事件
	 */
	private void setPopupWindowListener(List<String> list, final String name) {
		// The listener captures name, and the title text decides which list a tapped position
		// indexes into.
		listener = null;
		listener = new MyPopupwindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f);
			}

			@Override
			public void onItemClickListener(int position) {
				if (name.contains("折扣")) {
					// A discount pick sets both the discount and the pay method at the same
					// position, so the discount list and list_payMethod are read with the same
					// index.
					tv_discount.setText(list_discount.get(position).split(",")[0]);
					tv_payType.setText(list_payMethod.get(position));
					moneyChang(et_money.getText().toString());
				} else if (name.contains("支付方式")) {
					tv_payType.setText(list_payMethod.get(position));
					moneyChang(et_money.getText().toString());
				} else {
					tv_unit.setText(list_unit.get(position).split(",")[0]);
					position_unit = position;
				}
			}
		};
	}

	/**
	 * 背景透明度设置
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window alpha runs from 0.0 (transparent) to 1.0 (opaque).
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Every click plays the same fade animation on the tapped view before the action runs.
		AnimationUtils util = new AnimationUtils();
		v.startAnimation(util.loadAnimation(this, R.anim.bg_alpha));
		switch (v.getId()) {
		case R.id.tv_rule:
			GetAgreement.get_agreement(this, dm, "合作商家十大禁忌", fzt_offline_doOrder_relayout_title, "shop_add_order_right_ann", agreement_dialog, agreement_onclick, "同意条款");
			break;
		case R.id.fzt_offline_doOrder_tv_delete:
			fzt_offline_doOrder_relayout_notice.setVisibility(View.GONE);
			break;
		case R.id.fzt_offline_doOrder_tv_serch:
			GetMoneyDetail.getMoney(this, MyApplication.uid, tv_yue, tv_integral);
			break;
		case R.id.fzt_offline_doOder_relayout_consumptionClassify://选择项目
			showGetData();
			break;
		case R.id.fzt_offline_doOrder__relayout_payCount:
			// The units are fetched only while the list is empty; getUnit opens the popup itself
			// once its response has been parsed.
			if (list_unit.size() == 0) {
				getUnit(this);
			} else {
				initListItem(list_unit, "选择数字单位");
			}
			break;
		case R.id.fzt_offline_doOrder_relayout_buyMembers:
			// The chosen member comes back through onActivityResult, which checks the result code
			// 2 rather than this request code.
			startActivityForResult(new Intent(this, ChooseSalesmanActivity.class).putExtra("laiyuan", "请选择消费会员"), 2);
			break;
		case R.id.img_phone:
			// With no member chosen the dial URI carries no number.
			Intent intents = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (myMember == null ? "" : myMember.getMobile())));
			intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intents);
			break;
		case R.id.fzt_offline_doOrder_relayout_payMethod:
			method = 2;
			initListItem(list_payMethod, "请选择支付方式");
			break;
		case R.id.fzt_offline_doOrder_relayotu_discount:
			method = 2;
			initListItem(list_discount, "请选择折扣率");
			break;
		case R.id.fzt_offline_doOrder_img_img1:
			choosePic(1);
			break;
		case R.id.fzt_offline_doOrder_img_img2:
			choosePic(2);
			break;
		case R.id.fzt_offline_doOrder_img_img3:
			choosePic(3);
			break;
		case R.id.fzt_offline_doOrder_img_img4:
			choosePic(4);
			break;
		case R.id.fzt_offline_doOrder_img_img5:
			choosePic(5);
			break;
		case R.id.fzt_offline_doOrder_img_img6:
			choosePic(6);
			break;
		case R.id.fzt_offline_doOrder_tv_confirm:
			// Checks run in order, member, then project (the title still holds its "选择项目/"
			// placeholder), then amount, and the first failure shows its toast and stops.
			if (myMember == null) {
				MyToast.makeText(this, "请先选择转赠会员。", Toast.LENGTH_SHORT, 2).show();
			} else {
				if (tv_title.getText().toString().contains("选择项目/")) {
					MyToast.makeText(this, "请先选择消费项目。", Toast.LENGTH_SHORT, 2).show();
				} else {
					if (et_money.getText().toString().isEmpty()) {
						MyToast.makeText(this, "请先输入消费金额。", Toast.LENGTH_SHORT, 2).show();
					} else {
						// Opens the password dialog; the order itself is sent only from that
						// dialog's button.
						showGetData2(this);
					}

				}
			}

			break;
		default:
			break;
		}
	}

	/*
	 * 拍照或图片
	 */
	private void choosePic(int what) {
		// The handler is static. It is built when first needed and cleared in onDestroy, so its
		// callback refers to the current activity instance.
		if (handler_pic == null) {
			// The callback expects msg.what as the 1-based slot and msg.obj as the image file
			// path; with a null obj nothing happens.
			handler_pic = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.obj != null) {
						// The file is compressed before display and upload, and the same
						// compressed bitmap is both shown and encoded.
						Bitmap bitmap = Compressor.getDefault(Offline_DoOrderActivity.this).compressToBitmap(new File((String) msg.obj));
						fzt_offline_doOrder_imgViews[msg.what - 1].setImageBitmap(bitmap);
						// The upload key is the 0-based slot, so re-picking a slot overwrites that
						// slot's earlier value in list_pic once the new upload succeeds.
						postPic(Offline_DoOrderActivity.this, XUtil.bitmapToBase64(bitmap, (String) msg.obj), (msg.what - 1) + "");

					}
					return false;
				}
			});
		}
		// The slot number travels to the picture activity as "position" and is expected back as
		// msg.what.
		startActivity(new Intent(this, ShowMainImageActivity2.class).putExtra("count", 1).putExtra("activity", "off").putExtra("position", what));
	}

	/*
	 *  计算金额
	 */
	private void moneyChang(String s) {
		// s is only used to skip text that ends in "."; an empty s also skips because lastIndexOf
		// returns -1, which equals length - 1. The amounts always come from et_money, and
		// tv_discount must hold a number once "%" is stripped or parseDouble throws.
		if (!et_money.getText().toString().isEmpty() && s.lastIndexOf(".") != s.length() - 1) {
			// The service rate is turned back into percentage points and taken off the discount.
			// For amount 1000, discount 20% and servise_bl 0.01 this gives 1000 * (20 - 1) / 100 =
			// 190.
			tv_obligation.setText((Double.parseDouble(et_money.getText().toString()) * (Double.parseDouble(tv_discount.getText().toString().replace("%", "")) - servise_bl * 100) / 100) + "");
			// With the same numbers the service fee is 1000 * 0.01 = 10.
			tv_serviceMoney.setText(Double.parseDouble(et_money.getText().toString()) * servise_bl + "");
			if (tv_payType.getText().toString().contains("商家让利")) {
				// Merchant-paid orders end at amount times discount, 1000 * 20 / 100 = 200.
				tv_endMoney.setText(Double.parseDouble(et_money.getText().toString()) * Double.parseDouble(tv_discount.getText().toString().replace("%", "")) / 100 + "");
			} else {
				if (et_integral.getText().toString().isEmpty()) {
					tv_endMoney.setText(et_money.getText().toString());
				} else {
					// Member-paid orders subtract points at integral_bl each; 1000 with 100 points
					// at 0.84 ends at 916. Empty points leave the full amount.
					tv_endMoney.setText((Double.parseDouble(et_money.getText().toString()) - integral_bl * Double.parseDouble(et_integral.getText().toString())) + "");
				}
			}
		}
	}

	public void showGetData() {
		// The listener is built once and kept, so later dialogs reuse it with its reads of the
		// current fields.
		if (linstener == null) {
			linstener = new Project_Dialog.Linstener() {

				@Override
				public void click(String name_project) {
					// moren_disc is null until getCopy succeeds, so a custom project name cannot
					// get a discount before then.
					if (moren_disc == null) {
						MyToast.makeText(Offline_DoOrderActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
						return;
					}
					tv_discount.setText(moren_disc+"%");
					tv_title.setText(name_project);
					// A custom name takes the shop's default discount, while a listed project uses
					// the discount stored after its comma.
					xiaofei_disc = moren_disc;
					moneyChang(et_money.getText().toString());
				}

				@Override
				public void clickItem(int position) {
					tv_title.setText(list_project.get(position).split(",")[0]);
					xiaofei_disc = list_project.get(position).split(",")[1];
					tv_discount.setText(xiaofei_disc+"%");
					moneyChang(et_money.getText().toString());
				}
			};
		}
		// A new dialog is built on every call, taking the current list_project and isTrue.
		dialog = new Project_Dialog(Offline_DoOrderActivity.this, list_project, R.style.loading_dialog, linstener,isTrue);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();

		if (dm == null) {
			dm = getResources().getDisplayMetrics();
		}
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog is sized to 80% of the screen in both directions after show.
		lp.width = (int) (dm.widthPixels * 0.8); // 设置宽度
		lp.height = (int) (dm.heightPixels * 0.8); // 设置高度
		dialog.getWindow().setAttributes(lp);
	}

	public void dismiss() {
		// dialog is only set by showGetData, so this must not be called before that has run.
		dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler_pic = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The member result is recognised by result code 2 from ChooseSalesmanActivity, whatever
		// the request code.
		if (resultCode == 2) {
			if (data != null) {
				myMember = (MyMember) data.getSerializableExtra("member");
				if (myMember != null) {
					layout_member.setVisibility(View.VISIBLE);
					// Members under this merchant show their full number, level and a dial button;
					// others get the masked number described below and no dial button.
					if (myMember.getParent_id() == MyApplication.uid) {
						tv_member.setVisibility(View.GONE);
						img_phone.setVisibility(View.VISIBLE);
						tv_phone.setText("电话：" + myMember.getMobile());
						tv_memberLevel.setText("（" + myMember.getLevel() + "）");
					} else {
						tv_member.setVisibility(View.VISIBLE);
						img_phone.setVisibility(View.GONE);
						// A member who does not belong to this merchant has the middle of the
						// number masked, keeping the first 3 and last 3 characters. For example,
						// "12345678901" becomes "123****901". A mobile shorter than 3 characters
						// makes substring throw.
						tv_phone.setText("电话：" + myMember.getMobile().substring(0, 3) + "****" + myMember.getMobile().substring(myMember.getMobile().length() - 3));
					}
					XUtil.display(pic, MyUrl.urlPic + myMember.getHead(), true);
					tv_name.setText(myMember.getName());
					// The member's own balances are fetched into the member section, separate from
					// the merchant's balances.
					GetMoneyDetail.getMoney(this, myMember.getId(), tv_member_yue, tv_member_integral);
				}
			}
		}
	}

	/*
	 * 根据UID，获取商家信息
	 */
	private void getMerchantsInfor(final Context context) {
		final IntetnetState state = new IntetnetState();
		state.showGetData(null, this);
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.merchantsInformation;
		Map<String, Object> map = new HashMap<String, Object>();
		// The signature is built from an empty payload and the same timestamp sent as "time", so
		// both must come from the one time value.
		map.put("sign", "" + XUtil.md5("", time));
		map.put("appid", MyUrl.appId);
		map.put("time", "" + time);
		map.put("uid", MyApplication.uid);
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						// The referrer's name and mobile are read from data.recuser; a missing key
						// goes to the JSONException branch and leaves the text unchanged.
						tv_salesman.setText(result.getJSONObject("data").getJSONObject("recuser").getString("name") + "（" + result.getJSONObject("data").getJSONObject("recuser").getString("mobile") + "）");
					} else
						MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				state.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
			}
		});
	}

	/*
	 * 获取消费项目和商家折扣设置
	 */
	private void getCopy(final Context context) {
		final IntetnetState state = new IntetnetState();
		state.showGetData(null, this);
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.getCopyConfiguration;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sign", "" + XUtil.md5("", time));
		map.put("appid", MyUrl.appId);
		// Unlike the other requests in this activity the uid is sent as a string.
		map.put("uid", MyApplication.getInstance().uid + "");
		map.put("time", "" + time);
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						if (result.getJSONObject("data").getJSONArray("xf") != null || result.getJSONObject("data").getJSONArray("xf").length() > 0) {
							for (int i = 0; i < result.getJSONObject("data").getJSONArray("xf").length(); i++) {
								// Each project is stored as "title,disc" for clickItem to split
								// later.
								list_project.add(result.getJSONObject("data").getJSONArray("xf").getJSONObject(i).getString("title") + "," + result.getJSONObject("data").getJSONArray("xf").getJSONObject(i).getString("disc"));
							}
						}
						if(result.getJSONObject("data").getJSONObject("shops_set").getJSONObject("content").getString("diy").equals("0")){
							isTrue = false;
						}else{
							isTrue = true;
						}
						// The default discount is stored without "%"; the code that shows it adds
						// the sign.
						moren_disc = result.getJSONObject("data").getJSONObject("shops_set").getJSONObject("content").getString("disc");
					} else
						MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
				}
				// The three configuration requests go out only after a success response has been
				// handled, including a parse failure, and never after onError.
				state.dismiss();
				getConfiguration(context, "create_order_server");
				getConfiguration(context, "order_max_monty");
				getConfiguration(context, "web_integral");
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
			}
		});
	}

	/*
	 * 获取公共配置
	 */
	private void getConfiguration(final Context context, final String type) {
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.publicInformation;
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		try {
			// The setting name is sent as JSON in "data", and the same JSON string is signed with
			// the timestamp.
			jsonObject.put("name", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("data", jsonObject.toString());
		map.put("sign", XUtil.md5(jsonObject.toString(), time));
		map.put("appid", MyUrl.appId);
		map.put("time", "" + time);
		// The three requests run at once and may return in any order; each callback writes only
		// the field for its captured type, so order does not matter.
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						if (type.equals("create_order_server")) {
							// The server's rate is a percentage; a value of 1 becomes servise_bl
							// 0.01, which moneyChang multiplies by 100 again.
							servise_bl = result.getDouble("data") / 100;
						} else if (type.equals("order_max_monty")) {
							// maxMoney is compared by the text watcher with the amount entered to
							// show or hide the photo area.
							maxMoney = result.getDouble("data");
						} else if (type.equals("web_integral")) {
							integral_bl = result.getDouble("data");
						}
					} else
						MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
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
	 * 提交订单办法
	 */
	private void postOrder(final Context context) {
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.merchtansOff;
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		try {
			// Photos are joined in slot order and the trailing comma is dropped; slots 0 and 2
			// uploaded as a and c give "a,c". A non-null list_pic always holds an entry, so the
			// builder is never empty here.
			if(list_pic!=null){
				StringBuilder builder = new StringBuilder();
				// 按图片位置顺序拼接已上传的图片
				for (int i = 0; i < fzt_offline_doOrder_imgViewsId.length; i++) {
					if (list_pic.get(i+"") != null) {
						builder.append(list_pic.get(i+"") + ",");
					}
				}
				jsonObject.put("pic", builder.toString().substring(0, builder.toString().length()-1));
			}else{
				// org.json removes a key put with a null value, so an order with no photos carries
				// no "pic" at all.
				jsonObject.put("pic", null);
			}
			// The password is read from the dialog that showGetData2 opened, which is what called
			// this method.
			jsonObject.put("pwd", state_pay.password());
			jsonObject.put("rec_name", myMember.getName() + "（" + myMember.getMobile() + "）");
			jsonObject.put("shop_user", tv_merchatnsAccount.getText().toString());
			// setData reads the calculated text views, so this sends whatever the last moneyChang
			// call wrote.
			jsonObject.put("data", setData());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// setData rebuilds the payload from the views a second time only to test for a parse
		// failure; on null the "data" key was already dropped and nothing is sent.
		if (setData() == null) {
			MyToast.makeText(context, "数据格式异常，请稍后重试", Toast.LENGTH_LONG, 2).show();
		} else {
			map.put("data", jsonObject.toString());
			map.put("sign", XUtil.md5(jsonObject.toString(), time));
			map.put("appid", MyUrl.appId);
			map.put("time", "" + time);
			map.put("uid", MyApplication.uid);
			XUtil.Post(url, map, new MyCallBack<JSONObject>() {

				@Override
				public void onSuccess(JSONObject result) {
					super.onSuccess(result);
					try {
						// Success and failure both just show the server's message; the form is
						// left as it was.
						if (result.getInt("status") == 0) {
							MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
						} else
							MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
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

	}

	private JSONObject setData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", tv_title.getText().toString());
			jsonObject.put("num", et_count.getText().toString());
			// The unit id is the part after the comma of the chosen list_unit entry.
			if (position_unit == -1) {
				jsonObject.put("unit", "");
			} else {
				jsonObject.put("unit", list_unit.get(position_unit).split(",")[1]);
			}
			// myMember is non-null here because the confirm button refuses to go on without a
			// member.
			jsonObject.put("user", myMember.getId());
			// The pay type follows the same "商家让利" test as moneyChang, so the sent pay type
			// matches the calculation shown.
			if (tv_payType.getText().toString().contains("商家让利")) {
				jsonObject.put("pay_type", "shops_pay");
			} else {
				jsonObject.put("pay_type", "user_pay");
			}
			// The discount is sent as a bare number, for example "20" for "20%".
			jsonObject.put("disc", tv_discount.getText().toString().replace("%", ""));
			jsonObject.put("money", et_money.getText().toString());
			jsonObject.put("dfk", tv_obligation.getText().toString());
			jsonObject.put("fwf", tv_serviceMoney.getText().toString());
			jsonObject.put("xfq", 0);
			jsonObject.put("pay_interal", et_integral.getText().toString());
			jsonObject.put("pay_money", tv_endMoney.getText().toString());
			jsonObject.put("ty", "1");
			jsonObject.put("sign_name", "");
			return jsonObject;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * One class serves both input fields; s is the changed field's text, so the trailing-dot check
	 * in moneyChang looks at whichever field was edited.
	 */
	class EditChangedListener implements TextWatcher {

		private CharSequence temp;// 监听前的文本

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The same watcher is attached to both et_money and et_integral, so s can be either
			// field's text. The picture upload area follows the money field's value against
			// maxMoney, whichever field changed.
			String money = et_money.getText().toString();
			if (!money.isEmpty() && money.lastIndexOf(".") != money.length() - 1) {
				// With the default maxMoney of 50000, an amount of 50000 or more shows the photo
				// upload area and anything lower hides it.
				if (Double.parseDouble(money) >= maxMoney) {
					layout_postPic.setVisibility(View.VISIBLE);
				} else {
					layout_postPic.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Each edit made before a project is chosen shows a reminder instead of recalculating.
			if (tv_title.getText().toString().contains("选择项目/")) {
				MyToast.makeText(Offline_DoOrderActivity.this, "请先选择消费项目", Toast.LENGTH_LONG, 2).show();
			} else {
				moneyChang(s.toString());
			}
		}
	}

	public void showGetData2(final Context context) {
		// The button handler is built once and reused on every opening of the password dialog.
		if (onclick == null) {
			onclick = new Pay_Dialog.Onclick() {
				@Override
				public void OnClickLisener(View v) {
					// Fewer than six entered characters are rejected before any network check.
					if (state_pay.inputLenth() < 6) {
						MyToast.makeText(context, "支付密码至少6位，请重新输入。", Toast.LENGTH_SHORT, 2).show();
					} else {
						// Connectivity is checked before postOrder so an offline tap only shows a
						// toast.
						if (EmptyLayout.isConnectivity(context)) {
							postOrder(context);
						} else {
							MyToast.makeText(context, "请检查网络是否链接", Toast.LENGTH_LONG, 2).show();
						}
					}
				}
			};
		}
		// One IntetnetState is kept for the payment dialog so postOrder can read its password
		// later.
		if (state_pay == null) {
			state_pay = new IntetnetState();
		}
		state_pay.showGetData_pay(0, this, dm, onclick);
		// The confirm button is passed in to be tied to the dialog's dismissal.
		state_pay.dismissLinsener(fzt_offline_doOrder_tv_confirm);
	}

	/*
	 * 获取价格单位
	 */
	private void getUnit(final Context context) {
		GetTypeInterface.getType("mark='price_unit'", 1, 100, new MyCallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						// Units are read from the first element of the "data" array, and its own
						// "data" array holds the entries, each stored as "title,id".
						for (int i = 0; i < result.getJSONArray("data").getJSONObject(0).getJSONArray("data").length(); i++) {
							list_unit.add(result.getJSONArray("data").getJSONObject(0).getJSONArray("data").getJSONObject(i).getString("title") + "," + result.getJSONArray("data").getJSONObject(0).getJSONArray("data").getJSONObject(i).getInt("id"));
						}
						// The popup title comes from the server's type title, which is why
						// setPopupWindowListener treats any unmatched title as the unit list.
						initListItem(list_unit, result.getJSONArray("data").getJSONObject(0).getString("title"));
					} else
						MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
			}
		}, "`sort` ASC");
	}

	/*
	 * 发布图片
	 */
	private void postPic(final Context context, String base, final String type) {
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.postPic;
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		try {
			// The image goes up as base64 inside JSON, and the signature covers that JSON with the
			// timestamp.
			jsonObject.put("img", base);
			map.put("data", jsonObject.toString());
			map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
			map.put("appid", MyUrl.appId);
			map.put("uid", "" + MyApplication.getInstance().uid);
			map.put("time", "" + time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					if (result.getInt("status") == 0) {
						if (list_pic == null) {
							list_pic = new HashMap<String, String>();
						}
						// The server's "data" string is kept under the slot key, replacing any
						// earlier upload for that slot.
						list_pic.put(type, result.getString("data"));
					} else
						MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
			}
		});
	}

}

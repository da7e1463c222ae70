/*
 * Binds a list of MyMember records into rows showing avatar, name, level and mobile, and keeps at
 * most one row checked through a shared chosen-position field. Tapping a row's body toggles its
 * check mark; checking also opens MoneyTransfer_DetailActivity with that member. Tapping the call
 * area first builds a listener and then a two-item popup, and the listener picks between an in-app
 * voice call keyed by member id and the system dialer. The popup dims the host window to 0.3 alpha
 * and its dismiss callback restores 1.0. The context must be an Activity, because it is cast for
 * both the popup and the window alpha.
 */
package adapter;

import MyView.MyPopupwindow;

import Utils.MyUrl;
import Utils.XUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import baidu.location.VoiceCallActivity;

import bean.MyMember;

import com.example.tanbo.activity.MoneyTransfer_DetailActivity;
import com.example.tanbo.fzt.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fzt_MoneyTransfer_Adapter extends BaseAdapter {
	private List<MyMember> list;
	private Context context;
	private LayoutInflater linearLayout;

	/**
	 * Menu for the call popup; order matters because the listener treats index 0 as the in-app
	 * voice call and every other index as a dial.
	 */
	private List<String> list_phone = new ArrayList<String>();
	private MyPopupwindow.Listener listener;
	private MyPopupwindow popupwindow;
	/**
	 * Position of the checked row, or -1 when none; getView reads it so a recycled row's
	 * CheckedTextView does not keep the check state of the row it showed before.
	 */
	private int choosePositio = -1;
	public Fzt_MoneyTransfer_Adapter(Context context, List<MyMember> list) {
		super();
		this.list=list;
		this.context = context;
		linearLayout = LayoutInflater.from(context);
		list_phone.add("流量电话");
		list_phone.add("普通电话");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyMember getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow a member if the list is reordered.
		return position;
	}

	/**********拨打电话*************/
	/**
	 * 弹出listView样式popupWindow
	 * 
	 * @param list
	 *            listView中显示的数据
	 * @param phone
	 *            要拨打的电话号码
	 * 
	 * */
	private void initListItem(List<String> list, String selectName, String phone, int id) {

		// The listener must be built before the popup, since the popup constructor receives the
		// listener field; in the other order the popup would get the previous tap's listener, with
		// the old phone and id, or null on the first tap.
		setPopupWindowListener(phone, id);
		popupwindow = null;
		popupwindow = new MyPopupwindow(((Activity) context), list, "请选择电话类型",
				listener, new View(context), 2);
		backgroundAlpha(0.3f, (Activity) context);
	}

	/**
	 * 监听事件
	 * */
	private void setPopupWindowListener(final String phone, final int id) {
		listener = null;
		listener = new MyPopupwindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f, (Activity) context);
			}

			@Override
			public void onItemClickListener(int position) {
				if (position == 0) {
					try {
						// Voice-call user name is built from the member id, e.g. id 42 gives
						// "fzt_42d"; any exception from starting the activity is shown as a long
						// toast instead of propagating.
						context.startActivity(new Intent(context,
								VoiceCallActivity.class)
								.putExtra("username", "fzt_" + id + "d")
								.putExtra("isComingCall", false));
					} catch (Exception e) {
						Toast.makeText(context, e.toString(), Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				} else {
					// ACTION_CALL places the call directly rather than only opening the dial pad,
					// using "tel:" followed by the captured mobile string.
					Intent intent = new Intent();
					/* 调用系统拨号程序 */
					intent.setAction("android.intent.action.CALL");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.setData(Uri.parse("tel:" + phone));
					context.startActivity(intent);

				}

			}

		};
	}

	/**
	 * 设置窗口背景透明度
	 * 
	 * @param bgAlpha
	 *            透明度
	 * @param activity
	 *            目标Activity
	 */
	public void backgroundAlpha(float bgAlpha, Activity activity) {
		// Read-modify-write of the window attributes; 0.3 dims the whole window behind the popup
		// and 1 restores it.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().setAttributes(lp);
	}

	class ViewHolder{
		private ImageView fzt_moneyTransfer_img_userPic;
		private TextView fzt_moneyTransfer_tv_userName;//用户姓名
		private TextView fzt_moneyTransfer_tv_merchantsLevel;//商户等级
		private TextView fzt_moneyTransfer_tv_phoneNumber;//手机号码
		private CheckedTextView fzt_moneyTransfer_ct_circle;
		private LinearLayout fzt_moneyTransfer_layout_callPhone;
		private LinearLayout fzt_moneyTransfer_layout;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are inflated once and their looked-up views kept in a ViewHolder stored as the
		// view's tag, so recycled rows skip findViewById.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=linearLayout.inflate(R.layout.fzt_moneytransfer_item, null);
			holder.fzt_moneyTransfer_tv_userName=(TextView) convertView.findViewById(R.id.fzt_moneyTransfer_tv_userName);
			holder.fzt_moneyTransfer_tv_merchantsLevel=(TextView) convertView.findViewById(R.id.fzt_moneyTransfer_tv_merchantsLevel);
			holder.fzt_moneyTransfer_tv_phoneNumber=(TextView) convertView.findViewById(R.id.fzt_moneyTransfer_tv_phoneNumber);
			holder.fzt_moneyTransfer_img_userPic=(ImageView) convertView.findViewById(R.id.fzt_moneyTransfer_img_userPic);
			holder.fzt_moneyTransfer_layout_callPhone=(LinearLayout) convertView.findViewById(R.id.fzt_moneyTransfer_layout_callPhone);
			holder.fzt_moneyTransfer_layout=(LinearLayout) convertView.findViewById(R.id.fzt_moneyTransfer_layout);
			holder.fzt_moneyTransfer_ct_circle=(CheckedTextView) convertView.findViewById(R.id.fzt_moneyTransfer_ct_circle);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		if(choosePositio==position){
			holder.fzt_moneyTransfer_ct_circle.setChecked(true);
		}else{
			holder.fzt_moneyTransfer_ct_circle.setChecked(false);
		}
		// Avatar URL is the shared picture prefix followed by the member's head value.
		XUtil.display(holder.fzt_moneyTransfer_img_userPic, MyUrl.urlPic + list.get(position).getHead(), true);
		holder.fzt_moneyTransfer_tv_userName.setText(list.get(position).getName());
		holder.fzt_moneyTransfer_tv_merchantsLevel.setText(list.get(position).getLevel());
		holder.fzt_moneyTransfer_tv_phoneNumber.setText("电话："+list.get(position).getMobile());
		
		// A new listener is made on every bind so it captures the current position and holder
		// rather than those of the row this view showed earlier.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtils animationutils = new AnimationUtils();
				v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
				switch (v.getId()) {
				case R.id.fzt_moneyTransfer_layout_callPhone:
					initListItem(list_phone, "请选择电话类型", list.get(position).getMobile(), list.get(position).getId());
					break;
				case R.id.fzt_moneyTransfer_layout:
					// Unchecking clears choosePositio; checking sets it and opens the detail
					// screen. notifyDataSetChanged then rebinds every row, e.g. with row 1 checked
					// and row 3 tapped, choosePositio becomes 3 and row 1 is redrawn unchecked.
					if(holder.fzt_moneyTransfer_ct_circle.isChecked())
					{
						holder.fzt_moneyTransfer_ct_circle.setChecked(false);
						choosePositio=-1;
					}else{
						holder.fzt_moneyTransfer_ct_circle.setChecked(true);
						choosePositio=position;
						// The cast means MyMember must implement Serializable, otherwise a
						// ClassCastException is thrown here.
						context. startActivity(new Intent(context,MoneyTransfer_DetailActivity.class).putExtra("json_member", (Serializable)list.get(position)));
					}
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			}

		};
		// Both views share one listener, which tells them apart by view id.
		holder.fzt_moneyTransfer_layout.setOnClickListener(onClickListener);
		holder.fzt_moneyTransfer_layout_callPhone.setOnClickListener(onClickListener);
		return convertView;
	}
}

/*
 * Binds a list of MyMember records into rows with avatar, name plus mobile and level, each with an
 * action menu that slides in when its menu icon is tapped. The menu offers a call and an edit
 * action. Call opens the same two-item call-type popup, and the field index holds the row whose
 * popup is open so that getView keeps that row's menu visible through redraws. Dismissing the
 * popup hides the menu and resets index to -1. The context must be an Activity, because it is cast
 * for the popup and for the window alpha.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import baidu.location.VoiceCallActivity;

import bean.MyMember;

import com.example.tanbo.activity.BasicInformationActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

public class Fzt_MyMember_Adapter extends BaseAdapter {
	private List<MyMember> list;
	private Context context;
	private LayoutInflater linearLayout;
	
	private List<String> list_phone = new ArrayList<String>();
	private MyPopupwindow.Listener listener;
	private MyPopupwindow popupwindow;
	/**
	 * Row whose call popup is open, or -1; getView shows the menu only for this row.
	 */
	private int index=-1;
	private int choosePositio = -1;
	public Fzt_MyMember_Adapter(Context context, List<MyMember> list) {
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

	private void initListItem(View view, List<String> list, String selectName, String phone,int position) {

		// Listener is built before the popup for the same reason as the field order rule: the
		// popup constructor takes the listener field as it is at that moment.
		setPopupWindowListener(phone,position,view);
		// Set before the popup appears so a rebind during the popup keeps this row's menu visible.
		index = position;
		popupwindow = null;
		popupwindow = new MyPopupwindow(((Activity) context), list, "请选择电话类型",
				listener, new View(context), 2);
		backgroundAlpha(0.3f, (Activity) context);
	}

	/**
	 * 监听事件
	 * */
	private void setPopupWindowListener(final String phone,final int position,final View view) {
		listener = null;
		listener = new MyPopupwindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1f, (Activity) context);
				// Hides the menu layout captured at tap time and resets index so later rebinds
				// hide it as well.
				view.setVisibility(View.INVISIBLE);
				index=-1;
			}

			@Override
			public void onItemClickListener(int positions) {
				if (positions == 0) {
					try {

						// Member data is read from the list at choice time by the captured
						// position, while phone was captured at tap time; extras carry the
						// id-based user name (e.g. id 7 gives "fzt_7d"), the name and the head
						// value.
						context.startActivity(new Intent(context,
								VoiceCallActivity.class)
								.putExtra(
										"username",
										"fzt_" + list.get(position).getId() + "d")
								.putExtra("isComingCall", false)
								.putExtra("username2", list.get(position).getName())
								.putExtra("url", list.get(position).getHead()));

					
					} catch (Exception e) {
						Toast.makeText(context, e.toString(), Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				} else {
					// Any index other than 0 places a direct call to the captured mobile through
					// ACTION_CALL.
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
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().setAttributes(lp);
	}
	class ViewHolder{
		private LinearLayout fzt_me_layout_myMember_layout_menu; //弹出菜单
		private LinearLayout fzt_me_layout_myMember_layout_call;//拨打电话
		private LinearLayout fzt_me_layout_myMember_layout_edit;//编辑商户
		private ImageView fzt_myMember_img_userPic;
		private TextView fzt_myMember_tv_userName;//用户姓名
		private TextView fzt_myMember_tv_memberLevel;//会员等级
		private ImageView fzt_myMember_img_menu; //弹出菜单
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates once per recycled view and keeps the looked-up views in a ViewHolder stored as
		// the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=linearLayout.inflate(R.layout.fzt_mymember_item, null);
			holder.fzt_me_layout_myMember_layout_menu=(LinearLayout) convertView.findViewById(R.id.fzt_me_layout_myMember_layout_menu);
			holder.fzt_me_layout_myMember_layout_call=(LinearLayout) convertView.findViewById(R.id.fzt_me_layout_myMember_layout_call);
			holder.fzt_me_layout_myMember_layout_edit=(LinearLayout) convertView.findViewById(R.id.fzt_me_layout_myMember_layout_edit);
			holder.fzt_myMember_img_userPic=(ImageView) convertView.findViewById(R.id.fzt_me_layout_myMember_img_userPic);
			holder.fzt_myMember_img_menu=(ImageView) convertView.findViewById(R.id.fzt_me_layout_myMember_img_menu);
			holder.fzt_myMember_tv_userName=(TextView) convertView.findViewById(R.id.fzt_me_layout_myMember_tv_userName);
			holder.fzt_myMember_tv_memberLevel=(TextView) convertView.findViewById(R.id.fzt_me_layout_myMember_tv_memberLevel);

			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Only the row with an open popup is tracked, so a menu opened with the icon but no call
		// tap is hidden again on the next rebind or when its view is recycled.
		if(index==position){
			holder.fzt_me_layout_myMember_layout_menu.setVisibility(View.VISIBLE);
		}else{
			holder.fzt_me_layout_myMember_layout_menu.setVisibility(View.INVISIBLE);
		}
		XUtil.display(holder.fzt_myMember_img_userPic, MyUrl.urlPic + list.get(position).getHead(), true);

		// Shows the name followed by the mobile in full-width parentheses, e.g. name "A" and
		// mobile "123" give "A（123）".
		holder.fzt_myMember_tv_userName.setText(list.get(position).getName()+"（"+list.get(position).getMobile()+"）");
		holder.fzt_myMember_tv_memberLevel.setText("会员等级："+list.get(position).getLevel());
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtils animationutils = new AnimationUtils();
				v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
				switch (v.getId()) {
				case R.id.fzt_me_layout_myMember_img_menu:// 弹出菜单
					holder.fzt_me_layout_myMember_layout_menu.setTag(""+position);
					// The menu is set VISIBLE and its animation cleared only in onAnimationEnd,
					// after the slide-in has finished.
					Animation inAnima =AnimationUtils.loadAnimation(context,R.anim.in_from_right);
					inAnima.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							holder.fzt_me_layout_myMember_layout_menu.setVisibility(View.VISIBLE);
							holder.fzt_me_layout_myMember_layout_menu.clearAnimation();
						}
					});
					holder.fzt_me_layout_myMember_layout_menu.startAnimation(inAnima);
					break;
				case R.id.fzt_me_layout_myMember_layout_call:// 拨打电话
					// Passes the row's menu layout so the dismiss callback can hide that same
					// menu.
					initListItem(holder.fzt_me_layout_myMember_layout_menu,list_phone, "请选择电话类型", list.get(position).getMobile(),position);
					break;
				case R.id.fzt_me_layout_myMember_layout_edit:// 编辑会员
					// Opens BasicInformationActivity without extras, so no member data is passed
					// on.
					context.startActivity(new Intent(context,BasicInformationActivity.class));
					break;
				default:
					break;
				}
			}

		};
		// Only the edit, call and menu-icon views get the listener; the row body itself has no
		// click handling here.
		holder.fzt_me_layout_myMember_layout_edit.setOnClickListener(onClickListener);
		holder.fzt_me_layout_myMember_layout_call.setOnClickListener(onClickListener);
		holder.fzt_myMember_img_menu.setOnClickListener(onClickListener);
		return convertView;
	}

}

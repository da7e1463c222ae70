/*
 * Shows MyMember records as rows with avatar, name, level and a hidden menu holding call and edit
 * buttons. Tapping the menu icon tags the menu with the row position and slides it in, and getView
 * shows the menu only on the row whose tag matches its position. Tapping call builds a listener
 * for that member, opens a two-choice popup, and dims the window to 0.3 alpha; the listener's
 * dismiss callback sets it back to 1. The first choice starts VoiceCallActivity and the second
 * dials the mobile number. The popupwindow and listener fields are replaced on every call tap, so
 * only the latest pair is kept.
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

/**
 * 我的客户适配器
 */
public class Fzt_MechantsMembers_Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater linearLayout;
    private MyPopupwindow popupwindow;
    private List<MyMember> list;
    private int choosePositio = -1;
    private MyPopupwindow.Listener listener;
    /**
     * Popup choice labels; their order must match onItemClickListener, where position 0 is the
     * first entry and any other position dials through the phone.
     */
    private List<String> list_phone = new ArrayList<String>();
    /**
     * Position of the row whose call button was tapped last.
     */
    private int index = -1;

    public Fzt_MechantsMembers_Adapter(Context context, List<MyMember> list) {
        this.list = list;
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

    /**
     * The listener is built before the popup because the constructor reads the listener field; the
     * other order would hand it the previous member's listener or null. The context must be an
     * Activity, or the casts throw ClassCastException. The popup always gets the fixed title, not
     * titleName.
     */
    private void initListItem(List<String> list, String titleName, final String phone, final int position) {
        
        setPopupWindowListener(phone, position);
        popupwindow = null;
        popupwindow = new MyPopupwindow((Activity) context, list, "请选择电话类型", listener, new View(context), 2);
        backgroundAlpha(0.3f, (Activity) context);
    }

	/**
	 * phone and memberPosition are captured at tap time, so each popup acts on the member whose
	 * call button opened it.
	 */
	private void setPopupWindowListener(final String phone, final int memberPosition) {
		listener = null;
        listener = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f, (Activity) context);
            }

            @Override
            public void onItemClickListener(int position) {
                if (position == 0) {// 流量电话
                    try {
						// The username is "fzt_" plus the member id plus "d"; an id of 42 gives
						// "fzt_42d".
						context.startActivity(new Intent(context, VoiceCallActivity.class)
								.putExtra("username", "fzt_"+list.get(memberPosition).getId() + "d")
						        .putExtra("isComingCall", false));
                    } catch (Exception e) {
                        // Any failure starting the call screen is shown as a long toast with the
                        // exception text instead of crashing.
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent();
                    // ACTION_CALL dials at once without a dialer screen and needs the CALL_PHONE
                    // permission.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // A mobile of "12345" gives the URI "tel:12345".
                    Uri uri = Uri.parse("tel:" + phone);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }
        };
	}

    /**
     * Changes the alpha of the whole activity window; 0.3 dims it while the popup is open and 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row already holds its ViewHolder in its tag, so findViewById runs only when a
        // new row is inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_mychants_item, null);
            /***************** 是否显示出menu ***********************/
            holder.fzt_me_layout_mechantsMember_layout_menu = (LinearLayout) convertView.findViewById(R.id_2.fzt_me_layout_mechantsMember_layout_menu);
            holder.fzt_me_layout_mechantsMember_layout_call = (LinearLayout) convertView.findViewById(R.id_2.fzt_me_layout_mechantsMember_layout_call);
            holder.fzt_me_layout_mechantsMember_layout_edit = (LinearLayout) convertView.findViewById(R.id_2.fzt_me_layout_mechantsMember_layout_edit);

            /****************** 头像、 名字、menu **********************/
            holder.fzt_mechantsMember_img_userPic = (ImageView) convertView.findViewById(R.id_2.fzt_me_layout_mechantsMember_img_userPic);
            holder.fzt_mechantsMember_img_menu = (ImageView) convertView.findViewById(R.id_2.fzt_me_layout_mechantsMember_img_menu);
            holder.fzt_mechantsMember_tv_userName = (TextView) convertView.findViewById(R.id_2.fzt_me_layout_mechantsMember_tv_userName);
            holder.fzt_mechantsMember_tv_memberLevel = (TextView) convertView.findViewById(R.id_2.fzt_me_layout_mechantsMember_tv_memberLevel);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //如果menu的tag和position相等，则显示出menu,反之隐藏
        if ((holder.fzt_me_layout_mechantsMember_layout_menu.getTag() != null) && holder.fzt_me_layout_mechantsMember_layout_menu.getTag().equals("" + position)) {
            holder.fzt_me_layout_mechantsMember_layout_menu.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE keeps the menu's space in the row, so the layout does not shift when it
            // slides in.
            holder.fzt_me_layout_mechantsMember_layout_menu.setVisibility(View.INVISIBLE);
        }

        /**********************  数据  ****************************/
        XUtil.display(holder.fzt_mechantsMember_img_userPic, MyUrl.urlPic + list.get(position).getHead(), true);
        holder.fzt_mechantsMember_tv_userName.setText(list.get(position).getName());
        holder.fzt_mechantsMember_tv_memberLevel.setText("会员等级：" + list.get(position).getLevel());

        /********************* 编辑 、 电话 、  menu *******************/
    	final ViewHolder holder1 = holder;
        // A new listener is made on each bind, so a recycled row acts on its current position and
        // member, not the one it showed before.
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                // Each tapped view first plays the bg_alpha animation, whichever button it is.
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id_2.fzt_me_layout_mechantsMember_layout_edit:
                        // Opens BasicInformationActivity with no extras, so no member is passed to
                        // it.
                        context.startActivity(new Intent(context, BasicInformationActivity.class));
                        break;
                    case R.id_2.fzt_me_layout_mechantsMember_layout_call:
                        index = position;//获取当前的position
                        initListItem(list_phone, "请选择电话类型", list.get(position).getMobile(), position);
                        break;
                    case R.id_2.fzt_me_layout_mechantsMember_img_menu:
                    	// The tag is set before the animation starts, so later getView calls for
                    	// this position keep the menu visible.
                    	holder1.fzt_me_layout_mechantsMember_layout_menu.setTag(position + "");//设置当前menu的tag
                        Animation in_from_right = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
                        in_from_right.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            	// At the end the menu is made visible and its animation cleared,
                            	// so it stays in place after the slide-in.
                            	holder1.fzt_me_layout_mechantsMember_layout_menu.setVisibility(View.VISIBLE);
                            	holder1.fzt_me_layout_mechantsMember_layout_menu.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder1.fzt_me_layout_mechantsMember_layout_menu.startAnimation(in_from_right);

                        break;
                }
            }
        };
        holder.fzt_me_layout_mechantsMember_layout_edit.setOnClickListener(mListener);
        holder.fzt_me_layout_mechantsMember_layout_call.setOnClickListener(mListener);
        holder.fzt_mechantsMember_img_menu.setOnClickListener(mListener);

        return convertView;
    }


    /**
     * Cached row views, stored as the row's tag by getView.
     */
    class ViewHolder {
        private LinearLayout fzt_me_layout_mechantsMember_layout_call, fzt_me_layout_mechantsMember_layout_edit, fzt_me_layout_mechantsMember_layout_menu;
        private ImageView fzt_mechantsMember_img_userPic, fzt_mechantsMember_img_menu;
        private TextView fzt_mechantsMember_tv_userName, fzt_mechantsMember_tv_memberLevel;
    }
}

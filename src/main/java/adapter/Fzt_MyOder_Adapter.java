/*
 * Binds a list of order JSON objects to ListView rows, one row per order, with a nested row for
 * each item in that order's goods array. getView resets a recycled row, fills the header fields
 * from the order and rebuilds the goods rows through addView1. Each row's buttons open the detail
 * screen, start payment through GouwuCar_Utils, or open a review screen. Clicks record
 * click_position and click_childPosition, which updateItemView and updateItemView2 later use to
 * rebuild the goods of one visible row without refreshing the whole list. Most amounts arrive
 * scaled by 1000 and are divided by 1000 before display.
 */
package adapter;

import Utils.GouwuCar_Utils;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import baidu.location.PLActivity;

import bean.OnlineOrder;

import com.example.tanbo.activity.CheckPlActivity;
import com.example.tanbo.activity.MyOrderActivity;
import com.example.tanbo.activity.Order_DetailActivity;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单显示适配器
 *
 */
public class Fzt_MyOder_Adapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;
	/**
	 * Passed unchanged to the detail, payment and review screens.
	 */
	private String type;//订单类型
	/**
	 * Created on the first pay click and then shared by all rows.
	 */
	private GouwuCar_Utils gouwuCar_utils;
	private GouwuCar_Utils.SuccessBack successBack;//支付成功返回


	private ListView listView;
	private LayoutInflater linearLayout;
	private int choosePositio = -1;

	private Map<OnlineOrder,View> map = new HashMap<OnlineOrder,View>();

	/**
	 * Set by the additional button and by review clicks; updateItemView2 reads it to know which
	 * order to replace.
	 */
	private int click_position = 0;//点击的订单下标
	/**
	 * Taken from the goods row's place in its container, which matches its index in the goods
	 * array because addView1 appends the rows in order after the container is emptied.
	 */
	private int click_childPosition = 0;//点击的评价下标

	/**
	 * Indexed by status + 2, so statuses run from -2 to 5; status 1 gives index 3, "待支付".
	 */
	private String[] states = {"撤单","已关闭","交易完成","待支付","商家确认","待发货","已发货","待评价"};//订单状态
	/**
	 *
	 * @param context 上下文
	 */
	public Fzt_MyOder_Adapter(Context context, List<JSONObject> list, String type, ListView listView) {

		super();
		this.list = list;
		this.context = context;
		this.type = type;
		this.listView = listView;
		linearLayout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return list.get(position);
	}


	public void setType(String type) {
		// this.type must be non-null here, because equals is called on it.
		if(!this.type.equals(type)) {//只有在type不相同时才去修改
			this.type = type;
		}

	}

	/**
	 * Lets the caller learn which order and which goods row were acted on after a click.
	 */
	public int getclickPosition(){
		return click_position;
	}

	public int getclickChildPosition(){
		return click_childPosition;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only for newly inflated rows; recycled rows reuse the holder
		// stored as the view tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = linearLayout.inflate(R.layout.fzt_myoder_item, null);
			viewHolder.fzt_myoder_img_userPic = (ImageView) convertView.findViewById(R.id.fzt_myoder_img_userPic);
			viewHolder.fzt_myoder_tv_userName = (TextView) convertView.findViewById(R.id.fzt_myoder_tv_userName);
			viewHolder.fzt_myoder_tv_state = (TextView) convertView.findViewById(R.id.fzt_myoder_tv_state);
			viewHolder.fzt_myoder_tv_serial = (TextView) convertView.findViewById(R.id.fzt_myoder_tv_serial);
			viewHolder.fzt_myoder_tv_pay = (TextView) convertView.findViewById(R.id.fzt_myoder_tv_pay);
			viewHolder.fzt_myoder_tv_time = (TextView) convertView.findViewById(R.id.fzt_myoder_tv_time);
			viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);//商品件数
			viewHolder.tv4 = (TextView) convertView.findViewById(R.id.tv4);//合计金额
			viewHolder.tv6 = (TextView) convertView.findViewById(R.id.tv6);//配送费
			viewHolder.fzt_myoder_tv_check = (TextView) convertView.findViewById(R.id.fzt_myoder_tv_check);//查看详情
			viewHolder.fzt_myoder_tv_additional = (TextView) convertView.findViewById(R.id.fzt_myoder_additional);//追加
			viewHolder.fzt_myoder_layout_addOrder = (LinearLayout) convertView.findViewById(R.id.fzt_myoder_layout_addOder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A missing or mistyped key throws JSONException, which is caught at the bottom. The
		// fields after it then stay cleared, as the row is reset before binding.
		viewHolder.fzt_myoder_img_userPic.setImageDrawable(null);
		viewHolder.fzt_myoder_tv_userName.setText("");
		viewHolder.fzt_myoder_tv_state.setText("");
		viewHolder.fzt_myoder_tv_serial.setText("");
		viewHolder.fzt_myoder_tv_time.setText("");
		viewHolder.tv2.setText("");
		viewHolder.tv4.setText("");
		viewHolder.tv6.setText("");
		viewHolder.fzt_myoder_layout_addOrder.removeAllViews();
		viewHolder.fzt_myoder_tv_check.setVisibility(View.GONE);
		viewHolder.fzt_myoder_tv_pay.setVisibility(View.GONE);
		viewHolder.fzt_myoder_tv_check.setOnClickListener(null);
		viewHolder.fzt_myoder_tv_additional.setOnClickListener(null);
		viewHolder.fzt_myoder_tv_pay.setOnClickListener(null);
		try {
			// Only status 4 shows the detail button.
			if(list.get(position).getInt("status")==4){
				viewHolder.fzt_myoder_tv_check.setVisibility(View.VISIBLE);
			}else{
				viewHolder.fzt_myoder_tv_check.setVisibility(View.GONE);
			}

			// Only status 1 shows the pay button; an order number containing "SCP" changes both
			// its label and the payment path taken on click.
			if(list.get(position).getInt("status")==1){
				viewHolder.fzt_myoder_tv_pay.setVisibility(View.VISIBLE);
				if(list.get(position).getString("number").contains("SCP")){
					viewHolder.fzt_myoder_tv_pay.setText("线下转款");
				}else {
					viewHolder.fzt_myoder_tv_pay.setText("转款");
				}
			}else{
				viewHolder.fzt_myoder_tv_pay.setVisibility(View.GONE);
			}


			XUtil.display(viewHolder.fzt_myoder_img_userPic,
					MyUrl.urlPic+list.get(position).getString("wap_pic"),true);



			viewHolder.fzt_myoder_tv_userName.setText(list.get(position).getString("title"));
			// For example, status 4 gives index 6, "已发货".
			viewHolder.fzt_myoder_tv_state.setText(states[list.get(position).getInt("status")+2]);

			viewHolder.fzt_myoder_tv_serial.setText(""+list.get(position).getString("number"));
			viewHolder.fzt_myoder_tv_time.setText(TimeUtils.timeslash(list.get(position).getString("addtime")));

			viewHolder.tv2.setText(""+list.get(position).getInt("num"));
			// money is divided by 1000 while courier_money is shown as it is; money 12500 shows
			// "12.5元".
			viewHolder.tv4.setText(list.get(position).getDouble("money")/1000+"元");
			viewHolder.tv6.setText(""+list.get(position).getDouble("courier_money"));

			// getJSONArray throws rather than returning null, so an order without goods ends in
			// the catch, with its goods list already emptied by the reset.
			if(list.get(position).getJSONArray("goods")!=null&&list.get(position).getJSONArray("goods").length()>0){
				viewHolder.fzt_myoder_layout_addOrder.removeAllViews();
				for(int i=0;i<list.get(position).getJSONArray("goods").length();i++){
					addView1(viewHolder.fzt_myoder_layout_addOrder,list.get(position).getJSONArray("goods").getJSONObject(i),position);
				}
			}else{
				viewHolder.fzt_myoder_layout_addOrder.removeAllViews();
			}

			// A final copy lets the listener reach this row's pay view.
			final ViewHolder viewHolder1 = viewHolder;
			// One listener serves all three buttons and branches on the clicked view's id; it
			// reads list.get(position) at click time, so it sees any later replacement of that
			// entry.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnimationUtils animationUtils = new AnimationUtils();
					v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
					switch (v.getId()){
						case R.id.fzt_myoder_tv_check:
							Bundle bundles = new Bundle();
							// The whole order goes along as a JSON string; a missing id only drops
							// the id extra, and the screen still opens.
							bundles.putString("order", list.get(position).toString());

							try {
								bundles.putInt("id", list.get(position).getInt("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							bundles.putString("type", type);
							context.startActivity(new Intent(context,Order_DetailActivity.class).putExtras(bundles));

							break;
						case R.id.fzt_myoder_additional:
							Bundle bundle = new Bundle();
							bundle.putString("order", list.get(position).toString());

							try {
								bundle.putInt("id", list.get(position).getInt("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							bundle.putString("type",type);
							// Only this path records click_position, which updateItemView2 later
							// uses to replace this order.
							click_position = position;
							context.startActivity(new Intent(context,Order_DetailActivity.class).putExtras(bundle));
							break;
						case R.id.fzt_myoder_tv_pay:
							// The callback posts message -1 to MyOrderActivity's static handler
							// when payment succeeds.
							if (successBack == null) {
								successBack = new GouwuCar_Utils.SuccessBack() {

									@Override
									public void back() {//代表支付成功
										//执行代码 重新刷新
										MyOrderActivity.handler.sendEmptyMessage(-1);
									}
								};

							}


							if (gouwuCar_utils == null) {
								gouwuCar_utils = new GouwuCar_Utils(context, successBack);
							}

							try {
								// Online payment gets the key number_shopid and the total
								// money/1000 + courier_money; number "A1", shop_id 7, money 12500
								// and courier_money 3 give "A1_7" and "15.5". Orders whose number
								// contains "SCP" go to bankInformation2 with the same key.
								if(!list.get(position).getString("number").contains("SCP")){
									gouwuCar_utils.showGetData2(viewHolder1.fzt_myoder_tv_pay, type, list.get(position).getString("number")+"_"+list.get(position).getInt("shop_id"), (list.get(position).getDouble("money")/1000 + list.get(position).getDouble("courier_money"))+"");
								}else {
									gouwuCar_utils.bankInformation2(context,list.get(position).getInt("shop_id"), type,list.get(position).getString("number")+"_"+list.get(position).getInt("shop_id") );
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							break;
					}
				}
			};

			viewHolder.fzt_myoder_tv_check.setOnClickListener(onClickListener);
			viewHolder.fzt_myoder_tv_additional.setOnClickListener(onClickListener);
			viewHolder.fzt_myoder_tv_pay.setOnClickListener(onClickListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Inflates one goods row, fills it from goods, appends it to viewGrop and wires its review
	 * button; postion is the order's index in list, read at click time for the order id and
	 * addtime.
	 */
	public void addView1(final LinearLayout viewGrop,final JSONObject goods,final int postion) {
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		final View view=linearLayout.inflate(R.layout.fzt_morder_item_childs_item,null);
		ImageView fzt_moder_item_childs_imgPic = (ImageView) view.findViewById(R.id.fzt_moder_item_childs_imgPic);
		TextView fzt_moder_item_childs_title = (TextView) view.findViewById(R.id.fzt_moder_item_childs_title);
		TextView fzt_moder_item_childs_parameter = (TextView) view.findViewById(R.id.fzt_moder_item_childs_parameter);
		TextView fzt_moder_item_childs_money = (TextView) view.findViewById(R.id.fzt_moder_item_childs_money);
		TextView fzt_moder_item_childs_m_interal = (TextView) view.findViewById(R.id.fzt_moder_item_childs_m_interal);
		TextView fzt_moder_item_childs_s_interal = (TextView) view.findViewById(R.id.fzt_moder_item_childs_s_interal);

		TextView tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
		TextView tv_priceCount = (TextView) view.findViewById(R.id.tv_priceCount);
		final TextView tv_chakan = (TextView) view.findViewById(R.id.tv_chakan);//查看评论
		try {
			XUtil.display(fzt_moder_item_childs_imgPic, MyUrl.urlPic+goods.getString("pic"), false);

			// The unit is shown only when it is non-empty and contains no "null" text; otherwise
			// the layout's default stays.
			if(goods.getString("unit") !=null && !goods.getString("unit").isEmpty() && !goods.getString("unit").contains("null")){
				tv_danwei.setText(goods.getString("unit"));
			}

			// For example, money 2500 and num 3 show "2.5*3".
			tv_priceCount.setText(goods.getDouble("money")/1000+"*"+goods.getInt("num"));

			fzt_moder_item_childs_title.setText(goods.getString("title"));
			if(goods.getString("parameter")!=null && !goods.getString("parameter").isEmpty()){
				fzt_moder_item_childs_parameter.setVisibility(View.VISIBLE);
				fzt_moder_item_childs_parameter.setText("参数："+goods.getString("parameter"));
			}else{
				fzt_moder_item_childs_parameter.setVisibility(View.GONE);
			}

			// Hidden until is_book is read, so a JSON failure on the amounts below leaves it
			// hidden.
			tv_chakan.setVisibility(View.GONE);

			fzt_moder_item_childs_money.setText("￥"+goods.getDouble("money")/1000);
			fzt_moder_item_childs_m_interal.setText(""+goods.getDouble("m_interal")/1000);
			fzt_moder_item_childs_s_interal.setText(""+goods.getDouble("s_interal")/1000);

			// is_book 0 shows "查看", and any value other than 0 or 1 hides the button.
			if(goods.getInt("is_book")==0){
				tv_chakan.setVisibility(View.VISIBLE);
				tv_chakan.setText("查看");
			}else if(goods.getInt("is_book")==1){//未评价
				tv_chakan.setVisibility(View.VISIBLE);
				tv_chakan.setText("评价");
			}else{
				tv_chakan.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		view.setLayoutParams(lp);
		viewGrop.addView(view);//加载子view

		// is_book is read again at click time, so the action follows the current value in goods
		// rather than the value at binding.
		tv_chakan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtils animationUtils = new AnimationUtils();
				v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
				try {
					if(goods.getInt("is_book")==1){
						Bundle bundle = new Bundle();
						bundle.putString("type",type);
						bundle.putString("order", goods.toString());

						bundle.putInt("order_id", list.get(postion).getInt("id"));
						bundle.putString("time", list.get(postion).getString("addtime"));

						// Both indexes are stored before the launch; context must be a
						// MyOrderActivity, because the review screen is started for a result with
						// request code 1.
						click_position = postion;
						click_childPosition = viewGrop.indexOfChild(view);
						((MyOrderActivity)context).startActivityForResult(new Intent(context, PLActivity.class).putExtras(bundle), 1);

					}else if(goods.getInt("is_book")==0){
						Bundle bundle = new Bundle();
						bundle.putString("type",type);
						bundle.putString("order", goods.toString());
						bundle.putString("time", list.get(postion).getString("addtime"));

						context.startActivity(new Intent(context, CheckPlActivity.class).putExtras(bundle));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}


	/**
	 * Marks the goods at click_childPosition of order posi as reviewed (is_book 0) and rebuilds
	 * that order's goods rows, but only when its row is on screen; off-screen orders are left
	 * untouched, data included. The row's list position is taken as posi + 1, so posi 2 with first
	 * visible position 1 gives child index 2.
	 */
	public void updateItemView(int posi,ListView listView) {
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		int visibleLastPosi = listView.getLastVisiblePosition();

		if ((posi+1) >= visibleFirstPosi && (posi+1) <= visibleLastPosi) {
			View view = listView.getChildAt(posi+1 - visibleFirstPosi);
			ViewHolder holder = (ViewHolder) view.getTag();
			try {
				// The put changes the JSON object held in list, so later getView calls also show
				// the item as reviewed.
				list.get(posi).getJSONArray("goods").getJSONObject(click_childPosition).put("is_book",0);
				if(list.get(posi).getJSONArray("goods")!=null&&list.get(posi).getJSONArray("goods").length()>0){
					holder.fzt_myoder_layout_addOrder.removeAllViews();
					for(int i=0;i<list.get(posi).getJSONArray("goods").length();i++){
						addView1(holder.fzt_myoder_layout_addOrder,list.get(posi).getJSONArray("goods").getJSONObject(i),posi);
					}
				}else{
					holder.fzt_myoder_layout_addOrder.removeAllViews();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Replaces the order at click_position with onlineOrder and rebuilds only its goods rows,
	 * using the same posi + 1 offset; header fields such as status are not rebound here, and
	 * nothing is replaced when the row is off screen.
	 */
	public void updateItemView2(ListView listView, JSONObject onlineOrder) {
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		int visibleLastPosi = listView.getLastVisiblePosition();

		if ((click_position+1) >= visibleFirstPosi && (click_position+1) <= visibleLastPosi) {
			View view = listView.getChildAt(click_position+1 - visibleFirstPosi);
			ViewHolder holder = (ViewHolder) view.getTag();

			list.set(click_position,onlineOrder);

			try {
				if(list.get(click_position).getJSONArray("goods")!=null&&list.get(click_position).getJSONArray("goods").length()>0){
					holder.fzt_myoder_layout_addOrder.removeAllViews();
					for(int i=0;i<list.get(click_position).getJSONArray("goods").length();i++){
						addView1(holder.fzt_myoder_layout_addOrder,list.get(click_position).getJSONArray("goods").getJSONObject(i),click_position);
					}
				}else{
					holder.fzt_myoder_layout_addOrder.removeAllViews();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 组件的封装类
	 *
	 */
	public class ViewHolder {
		/**
		 * Kept as each row view's tag so that recycled rows skip findViewById.
		 */
		private ImageView fzt_myoder_img_userPic;
		private TextView fzt_myoder_tv_userName;
		private TextView fzt_myoder_tv_state;
		private TextView fzt_myoder_tv_serial;
		private TextView fzt_myoder_tv_pay;
		private TextView fzt_myoder_tv_time;
		private TextView tv2;
		private TextView tv4;
		private TextView tv6;
		private TextView fzt_myoder_tv_check;
		private TextView fzt_myoder_tv_additional;
		// 获取子节点的集合
		public LinearLayout fzt_myoder_layout_addOrder;
	}
}

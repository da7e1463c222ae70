/*
 * Binds a JSONArray of goods to list rows showing a picture, flag badges, sales, original and
 * current price, and an add button that marks the row and increments a shared counter. getView
 * reuses rows through a ViewHolder and rebuilds each row from the array on every bind. A click
 * records the position in addedPositions and increments count, then calls the overridden
 * notifyDataSetChanged. That override shows or hides a cart bar in the host activity and puts the
 * count in it. The context must therefore be an Activity, and its cart views must exist whenever
 * the data set is refreshed.
 */
package adapter;

import Utils.MyUrl;
import Utils.XUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class    Fzt_OfflIne_Goods_Adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater linearLayout;
    private Map<String, View> map = new HashMap<>();
    private Activity activity;
    private JSONArray list ;
    /**
     * Number of add clicks counted so far. Each click adds one, even a repeat click on a row
     * already in addedPositions, so it can be larger than that set's size.
     */
    private int count=0;
    /**
     * Positions whose add button was clicked. getView reads this set to show "1" or "0" in each
     * row's count field.
     */
    private Set<Integer> addedPositions = new HashSet<>();
    private TextView tv;

    public Fzt_OfflIne_Goods_Adapter(Context context, JSONArray list) {
        this.list = list;
        this.context = context;
        linearLayout = LayoutInflater.from(context);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        this.activity=(Activity)context;
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Stays null when the position holds no JSON object, so callers get null instead of an
        // exception and must check for it.
        JSONObject jsonObject=null;
        try {
            jsonObject=list.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The cart bar appears only once at least one add has been counted. With count 0, as on
        // the first refresh, it is hidden.
        if (count>0){
            activity.findViewById(R.id.fzt_merchantsFragment_detail_relayout_gouwuche).setVisibility(View.VISIBLE);
            tv=(TextView) activity.findViewById(R.id.fzt_merchantsFragment_detail_tv_count);
            tv.setText(""+count);
        }else {
            activity.findViewById(R.id.fzt_merchantsFragment_detail_relayout_gouwuche).setVisibility(View.GONE);
        }
    }

    /**
     * Drops the activity and text view references. notifyDataSetChanged dereferences activity, so
     * the adapter should not be refreshed after this call.
     */
    public void clear(){
        activity=null;
        tv=null;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = linearLayout.inflate(R.layout.offline_goods_fragment_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_sell = (TextView) convertView.findViewById(R.id.tv_sell);
            holder.layout_flag = (LinearLayout) convertView.findViewById(R.id.layout_flag);
            holder.tv_originaPrice = (TextView) convertView.findViewById(R.id.tv_originaPrice);
            holder.zt_commodity_userPic = (ImageView) convertView.findViewById(R.id.fzt_commodity_userPic);
            holder.offline_goods_fragment_item_tv_price = (TextView) convertView.findViewById(R.id.offline_goods_fragment_item_tv_price);
            holder.offline_goods_fragment_item_tv_reduce = (TextView) convertView.findViewById(R.id.offline_goods_fragment_item_reduce);
            holder.offline_goods_fragment_item_add = (TextView) convertView.findViewById(R.id.offline_goods_fragment_item_add);
            holder.offline_goods_fragment_item_count = (TextView) convertView.findViewById(R.id.offline_goods_fragment_item_count);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }
        // Set on every bind from this position's state, so a recycled row does not keep the "1" set for another position.
        holder.offline_goods_fragment_item_count.setText(addedPositions.contains(position) ? "1" : "0");
        // Cleared before the try so a failing field leaves blanks, not the recycled row's old
        // text. For example, a missing "wap_pic" aborts the try before sell, prices and name, and
        // all four stay empty.
        holder.tv_sell.setText("");
        holder.tv_originaPrice.setText("");
        holder.tv_name.setText("");
        holder.offline_goods_fragment_item_tv_price.setText("");
        try {
            //设置图片
            if(list.getJSONObject(position)!=null){
                XUtil.display(holder.zt_commodity_userPic, MyUrl.urlPic+ list.getJSONObject(position).getString("wap_pic"),false);
            }
            //设置标志
            if (list.getJSONObject(position).optJSONObject("attribute")!=null&&!list.getJSONObject(position).getJSONObject("attribute").toString().equals("null") ){
                holder.layout_flag.setVisibility(View.VISIBLE);
                Iterator it=  list.getJSONObject(position).getJSONObject("attribute").keys();
                // Emptied before adding so a recycled row does not keep the badges of the item it
                // showed before.
                holder.layout_flag.removeAllViews();
                while (it.hasNext()){
                    String key=(String) it.next();
                    // A key without title or color is skipped by this inner catch, and the
                    // remaining keys still get their badges.
                    try {
                        addView1(holder.layout_flag,list.getJSONObject(position).getJSONObject("attribute").getJSONObject(key).getString("title"),list.getJSONObject(position).getJSONObject("attribute").getJSONObject(key).getString("color"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                holder.layout_flag.setVisibility(View.GONE);
            }
            holder.tv_sell.setText("销量："+list.getJSONObject(position).getInt("sell"));
            // Prices are stored in thousandths and keep their fraction, e.g. 12500 shows as 12.5
            // and 200000 as 200.
            holder.tv_originaPrice.setText("原价： ￥"+BigDecimal.valueOf(list.getJSONObject(position).getInt("money1"),3).stripTrailingZeros().toPlainString());
            holder.tv_name.setText(list.getJSONObject(position).getString("title"));
            holder.offline_goods_fragment_item_tv_price.setText(BigDecimal.valueOf(list.getJSONObject(position).getInt("money"),3).stripTrailingZeros().toPlainString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
       // A new listener is built on each bind. It captures this position and holder, replacing any
       // listener left on a recycled row.
       View.OnClickListener onClickListener=new View.OnClickListener() {
           @Override
           public void onClick(View v) {
              Animation animation=new AnimationUtils().loadAnimation(context,R.anim.bg_alpha);
               v.startAnimation(animation);
               // Only the add id has a case. A click on the reduce view plays the fade animation
               // and changes nothing else.
               switch (v.getId()){
                   case R.id.offline_goods_fragment_item_add:
                       holder.offline_goods_fragment_item_count.setText("1");
                       addedPositions.add(position);
                       count++;
                       // Goes through the override above, so the cart count updates and every
                       // visible row is rebound from addedPositions.
                       notifyDataSetChanged();
                       break;
               }
           }
       };
        holder.offline_goods_fragment_item_add.setOnClickListener(onClickListener);
        holder.offline_goods_fragment_item_tv_reduce.setOnClickListener(onClickListener);
        return convertView;
    }
    class ViewHolder{
        private TextView tv_name;
        private TextView tv_sell;
        private LinearLayout layout_flag;
        private TextView tv_originaPrice;
        private ImageView zt_commodity_userPic;
        private TextView offline_goods_fragment_item_tv_price;
        private TextView offline_goods_fragment_item_tv_reduce;
        private TextView offline_goods_fragment_item_add;
        private TextView offline_goods_fragment_item_count;

    }

    /**
     * Inflates one badge per call and appends it to the given layout. A color that
     * Color.parseColor rejects is swallowed, leaving the badge with its layout's default
     * background.
     */
    private void addView1(LinearLayout viewGrop, String title, String color){
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT );
        linearLayout = LayoutInflater.from(context);
        View view =linearLayout.inflate(R.layout.layout_flag_item, null); TextView tv_flag=(TextView) view.findViewById(R.id.tv_flag);
        try {
            tv_flag.setBackgroundColor(Color.parseColor(color));
        }catch (Exception e){

        }
        tv_flag.setText(title);
        view.setLayoutParams(lp);
        viewGrop.addView(view);
    }
}

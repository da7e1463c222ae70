/*
 * Lists shopping-cart orders grouped by merchant, one JSON object per row. Each row shows the
 * merchant title, and addView1 inflates and appends one child view per entry of the object's
 * "goods" array. Tapping the title opens the merchant detail screen with the row's "id". Tapping a
 * goods view opens the goods detail screen with that entry's "goods_id". Prices are stored in
 * thousandths and divided by 1000 for display.
 */
package adapter;

import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.fzt.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fzt_GouwuCarOrder_Adapter extends BaseAdapter {
    private List<JSONObject> list;
    private LayoutInflater linearLayout;
    private Context context;

    public Fzt_GouwuCarOrder_Adapter(Context context, List<JSONObject> list) {
        this.list = list;
        this.context = context;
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.gouwuche_order, null);
            holder.gouwuCar_tvTitle = convertView.findViewById(R.id.gouwuCar_tvTitle);
            holder.layout_Add = convertView.findViewById(R.id.layout_Add);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 按商家显示其商品
        try {
            // A missing "title" throws here, which skips the goods and the click listener for this
            // row.
            holder.gouwuCar_tvTitle.setText(list.get(position).getString("title"));
            // Rows are recycled, so the goods container is emptied before refilling. Otherwise
            // goods from the merchant last shown in this view would remain.
            if (list.get(position).getJSONArray("goods") != null && list.get(position).getJSONArray("goods").length() > 0) {
                holder.layout_Add.removeAllViews();// 清空容器中的内容
                for (int i = 0; i < list.get(position).getJSONArray("goods").length(); i++) {
                    addView1(holder.layout_Add, linearLayout, list.get(position).getJSONArray("goods").getJSONObject(i));
                }
            } else {
                // An empty goods array also clears the container, leaving only the title.
                holder.layout_Add.removeAllViews();
            }
            // The listener is created per bind so it reads the id at the current position of the
            // recycled row.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationUtils animationUtils = new AnimationUtils();
                    v.startAnimation(animationUtils.loadAnimation(context, R.anim.bg_alpha));
                    try {
                        // 打开商家详情
                        context.startActivity(new Intent(context, MerchantsFragment_DetailActivity.class).putExtra("id", list.get(position).getInt("id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            holder.gouwuCar_tvTitle.setOnClickListener(onClickListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 商品的内容
     */
    private void addView1(final LinearLayout viewGrop, final LayoutInflater inflater, final JSONObject jsonObject) {
        // Builds one goods view from jsonObject and appends it to the end of viewGrop. Calling it
        // once per goods entry keeps the array order. The inflater parameter is not used, and the
        // view is inflated from context instead.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.gouwuche_online_item2, null);
        TextView tv_param = view.findViewById(R.id.tv_param);// 商品参数
        TextView tv_title = view.findViewById(R.id.tv_title);// 标题
        TextView gouwuCar_money = view.findViewById(R.id.gouwuCar_money);// 价格
        TextView tv_originaPrice = view.findViewById(R.id.tv_originaPrice);// 原价
        ImageView goueuCar_imgPic = view.findViewById(R.id.goueuCar_imgPic);// 图片
        TextView tv_count = view.findViewById(R.id.tv_count);// 数量

        try {
            // The image address is the MyUrl.urlPic prefix followed by the entry's "wap_pic" path.
            XUtil.display(goueuCar_imgPic, MyUrl.urlPic + jsonObject.getString("wap_pic"), false);
            // GONE removes the parameter line's space entirely when there is no parameter title.
            if (jsonObject.getString("buy_param_title").isEmpty()) {
                tv_param.setVisibility(View.GONE);
            } else {
                tv_param.setVisibility(View.VISIBLE);
                tv_param.setText("参数：" + jsonObject.getString("buy_param_title"));
            }
            tv_count.setText("x" + jsonObject.getInt("buy_number"));
            // Adds the option surcharge to the price, then converts from thousandths. For example,
            // money 12000 plus buy_param_money 500 gives 12500 / 1000 = 12.5, shown as "￥ 12.5". A
            // whole value shows as "12.0" because a double is concatenated.
            gouwuCar_money.setText("￥ " + (jsonObject.getDouble("money") + jsonObject.getDouble("buy_param_money")) / 1000d);// 商品价格
            // The original price uses "money1" plus the same option surcharge, scaled the same
            // way.
            tv_originaPrice.setText("（￥" + (jsonObject.getDouble("money1") + jsonObject.getDouble("buy_param_money")) / 1000d + "）");// 商品的原价
            tv_title.setText(jsonObject.getString("title"));
            // The listener captures this entry's JSON object, so each goods view opens its own
            // goods_id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationUtils animationUtils = new AnimationUtils();
                    view.startAnimation(animationUtils.loadAnimation(context, R.anim.bg_alpha));
                    try {
                        // 打开商品详情
                        context.startActivity(new Intent(context, GoodsKind_DetailActivity.class).putExtra("id", jsonObject.getInt("goods_id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The view was inflated without a parent, so width and height are set here: full width,
        // height wrapping the content.
        view.setLayoutParams(lp);
        // 把布局添加到容器中
        viewGrop.addView(view);
    }

    class ViewHolder {
        private TextView gouwuCar_tvTitle;
        private LinearLayout layout_Add;
    }
}

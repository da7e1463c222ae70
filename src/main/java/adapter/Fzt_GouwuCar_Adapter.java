/*
 * Binds each shop JSONObject from the caller's list to a row and edits those same objects in
 * place. Taps change the type flags, a server reply changes buy_number, and deletions remove goods
 * and emptied shops. Selection taps are settled locally and reported as a delta. Quantity changes
 * and deletions go through addCount, which posts a signed request and updates the JSON and the
 * sums only once the server answers with status 0. A unit price is the money fields divided by
 * 1000, and a goods line's sum is that price times buy_number.
 */
package adapter;

import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart rows: one row per shop with its goods under the title. The selection lives in the JSON as
 * "type" = "true"/"false" (shop and goods), the way GouwuCar_onlineActivity reads it. Every change
 * of the sums goes to the handler: what 0 with obj = change of the selected sum; what 2 with obj =
 * change of the selected sum and arg1 = the server's new cart total in thousandths.
 */
public class Fzt_GouwuCar_Adapter extends BaseAdapter {
    /**
     * Held by reference, so removing an emptied shop also removes it from the caller's list.
     */
    private List<JSONObject> list;
    private Context context;
    private Handler handler;
    private LayoutInflater inflater;
    /**
     * Sent as both cart_type and type in every quantity request.
     */
    private String type = "online";

    public Fzt_GouwuCar_Adapter(Context context, List<JSONObject> list, Handler handler, ListView listView) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    public void setType(String type) {
        this.type = type;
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
            convertView = inflater.inflate(R.layout.gouwuche_online, null);
            holder.gouwuCar_ct_shop = convertView.findViewById(R.id.gouwuCar_ct_shop);
            holder.gouwuCar_tvTitle = convertView.findViewById(R.id.gouwuCar_tvTitle);
            holder.layout_Add = convertView.findViewById(R.id.layout_Add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject shop = list.get(position);
        holder.gouwuCar_tvTitle.setText(shop.optString("title"));
        // The flag is stored as text, so a missing type reads as unchecked.
        holder.gouwuCar_ct_shop.setChecked(shop.optString("type").contains("true"));
        holder.gouwuCar_ct_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 整个商家选中或取消：只改变状态不同的商品的金额
                boolean check = !shop.optString("type").contains("true");
                double change = 0;
                try {
                    shop.put("type", "" + check);
                    JSONArray goods = shop.getJSONArray("goods");
                    for (int i = 0; i < goods.length(); i++) {
                        // Only goods whose flag differs are flipped and counted, so each is added
                        // or removed once. Selecting a shop with A selected (sum 10) and B not
                        // (sum 5) sends +5, and clearing it afterwards sends -15.
                        if (goods.getJSONObject(i).optString("type").contains("true") != check) {
                            goods.getJSONObject(i).put("type", "" + check);
                            change += check ? sum(goods.getJSONObject(i)) : -sum(goods.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(0, change, 0);
                // Rebinds every row so the goods check boxes follow the flags just written.
                notifyDataSetChanged();
            }
        });
        // A recycled row still holds the previous shop's goods views, so they are cleared before
        // the current ones are added.
        holder.layout_Add.removeAllViews();
        JSONArray goods = shop.optJSONArray("goods");
        // A shop without a goods array shows only its title.
        for (int i = 0; goods != null && i < goods.length(); i++) {
            addGoods(holder.layout_Add, shop, goods.optJSONObject(i));
        }
        return convertView;
    }

    /** 单价（元）：商品价加参数加价 */
    private static double price(JSONObject goods) {
        // E.g. money 12500 and buy_param_money 500 give 13.0; a missing field counts as 0.
        return (goods.optDouble("money", 0) + goods.optDouble("buy_param_money", 0)) / 1000d;
    }

    private static double sum(JSONObject goods) {
        // A missing buy_number counts as 0, so such a line adds nothing to the sums.
        return price(goods) * goods.optInt("buy_number");
    }

    private void send(int what, double change, int total) {
        Message message = new Message();
        message.what = what;
        // The delta is boxed as a Double in obj; arg1 is 0 for plain selection changes.
        message.obj = change;
        message.arg1 = total;
        handler.sendMessage(message);
    }

    private void addGoods(LinearLayout layout, final JSONObject shop, final JSONObject goods) {
        // Inflated against the layout without attaching, then added at the end once its listeners
        // are set.
        View view = inflater.inflate(R.layout.gouwuche_online_item, layout, false);
        final CheckBox ct = view.findViewById(R.id.gouwuCar_ct_goods);
        ImageView img = view.findViewById(R.id.goueuCar_imgPic);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_param = view.findViewById(R.id.tv_param);
        TextView gouwuCar_money = view.findViewById(R.id.gouwuCar_money);
        final TextView tv_count = view.findViewById(R.id.tv_count);
        try {
            // 没有选中标志的商品视为未选中，结算时按 "type" 读取
            if (!goods.has("type")) goods.put("type", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XUtil.display(img, MyUrl.urlPic + goods.optString("wap_pic"), false);
        tv_title.setText(goods.optString("title"));
        // The parameter line is hidden when the goods has no buy_param_title.
        tv_param.setVisibility(goods.optString("buy_param_title").isEmpty() ? View.GONE : View.VISIBLE);
        tv_param.setText("参数：" + goods.optString("buy_param_title"));
        // The price is printed with Java's double formatting, e.g. 13.0 rather than 13.00.
        gouwuCar_money.setText("￥ " + price(goods));
        tv_count.setText("" + goods.optInt("buy_number"));
        ct.setChecked(goods.optString("type").contains("true"));
        // One listener serves the check box, the three count buttons and the picture, told apart
        // by view id. The default branch is the picture and opens the goods detail by goods_id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id.gouwuCar_ct_goods:
                        boolean check = !goods.optString("type").contains("true");
                        try {
                            goods.put("type", "" + check);
                            // 商家下的商品全部选中时商家也选中
                            boolean all = true;
                            JSONArray array = shop.getJSONArray("goods");
                            for (int i = 0; i < array.length(); i++) {
                                // With the tapped goods in the array, all stays true only if every
                                // goods of the shop is now selected.
                                all &= array.getJSONObject(i).optString("type").contains("true");
                            }
                            shop.put("type", "" + all);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only this goods line's own sum moves the selected total, e.g. +26.0 for
                        // price 13.0 and count 2.
                        send(0, check ? sum(goods) : -sum(goods), 0);
                        notifyDataSetChanged();
                        break;
                    case R.id.tv_reduce:
                        // The count never drops below 1 here; taking a goods out goes through
                        // tv_delete.
                        if (goods.optInt("buy_number") > 1)
                            addCount(shop, goods, "jian", 0);
                        else
                            MyToast.makeText(context, "已是最少数量，不能再减了。", Toast.LENGTH_LONG, 2).show();
                        break;
                    case R.id.tv_add:
                        addCount(shop, goods, "jia", 0);
                        break;
                    case R.id.tv_delete:
                        // is_all 1 asks the server to remove the whole line.
                        addCount(shop, goods, "jian", 1);
                        break;
                    default:
                        context.startActivity(new Intent(context, GoodsKind_DetailActivity.class).putExtra("id", goods.optInt("goods_id")));
                        break;
                }
            }
        };
        ct.setOnClickListener(listener);
        view.findViewById(R.id.tv_reduce).setOnClickListener(listener);
        view.findViewById(R.id.tv_add).setOnClickListener(listener);
        view.findViewById(R.id.tv_delete).setOnClickListener(listener);
        img.setOnClickListener(listener);
        layout.addView(view);
    }

    /**
     * One step of the quantity ("jia"/"jian", is_all 0) or the removal of the row (is_all 1) on the
     * server. The reply's number replaces the count and its total_money replaces the cart total; a
     * selected item also moves the selected sum by the change.
     */
    private void addCount(final JSONObject shop, final JSONObject goods, String cz_type, final int is_all) {
        // The progress view stays up until one of the callbacks dismisses it.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.gowucheCount;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cart_type", type);
            jsonObject.put("type", type);
            jsonObject.put("cart_id", goods.getInt("cart_id"));
            jsonObject.put("cz_type", cz_type);
            jsonObject.put("shop_id", goods.optInt("shop_id"));
            jsonObject.put("is_all", is_all);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        // The signature covers the exact data text sent and the same time value sent as time.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Any other status leaves the JSON and the sums untouched and shows the
                    // server's msg.
                    if (result.getInt("status") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        // A removal counts as dropping to 0, so a selected line at 13.0 with count
                        // 2 gives -26.0; a reply number of 3 from count 2 gives +13.0.
                        int number = is_all == 1 ? 0 : data.getInt("number");
                        // Unselected goods are not part of the selected sum, so their change is 0.
                        double change = goods.optString("type").contains("true") ? price(goods) * (number - goods.optInt("buy_number")) : 0;
                        if (is_all == 1) {
                            JSONArray array = shop.getJSONArray("goods");
                            for (int i = 0; i < array.length(); i++) {
                                // Compared by identity, so only this exact goods object is
                                // removed.
                                if (array.get(i) == goods) array.remove(i);
                            }
                            // The shop flag is recomputed because the removed goods may have been
                            // the only unselected one.
                            boolean all = true;
                            for (int i = 0; i < array.length(); i++) {
                                all &= array.getJSONObject(i).optString("type").contains("true");
                            }
                            shop.put("type", "" + all);
                            // A shop left with no goods leaves the list and so disappears from the
                            // screen.
                            if (array.length() == 0) list.remove(shop);
                        } else {
                            // The server's number replaces the count rather than a local step of
                            // one.
                            goods.put("buy_number", number);
                        }
                        // total_money is read with getInt, so a missing value goes to the
                        // JSONException branch without sending a message.
                        send(2, change, data.getInt("total_money"));
                        notifyDataSetChanged();
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Dismissed after both the success path and the parse-failure path.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a network error nothing in the JSON changes.
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Caches the shop row's views so a recycled row skips findViewById.
     */
    class ViewHolder {
        private CheckBox gouwuCar_ct_shop;
        private TextView gouwuCar_tvTitle;
        private LinearLayout layout_Add;
    }
}

/*
 * Binds a list of online order JSON objects to list rows. Each row shows the buyer, the order
 * status, the totals and one inflated child row per entry in its goods array. getView recycles
 * rows through a ViewHolder, clears them, fills them from the order at that position, and shows a
 * single action button chosen by the numeric status. Tapping that button opens a shipment screen
 * for status 3, or for status 2 posts a payment confirmation through confirmMoney, whose accepted
 * reply calls the DealBack given to the constructor. The type set by setType is sent both to the
 * detail screen and with the confirmation request.
 */
package adapter;

import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.Order_DetailActivity;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merchants.activity.Confirm_Goods;
import merchants.activity.Online_OderActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's order list by reference, so after the caller changes that list,
 * notifyDataSetChanged is needed before the ListView shows the change.
 */
public class Fzt_Online_Order_Adapter extends BaseAdapter {

    private List<JSONObject> list;
    private int choosePositio = -1;
    private Context context;
    /**
     * Labels are indexed by status + 2, so status -2 maps to the first entry and 5 to the last. A
     * status outside -2..5 throws ArrayIndexOutOfBoundsException, which the JSONException handlers
     * in getView do not catch.
     */
    private String[] states = {"撤单", "已关闭", "交易完成", "待支付", "商家确认", "待发货", "已发货", "待评价"};
    private LayoutInflater linearLayout;
    /**
     * Invoked only after the server accepts a payment confirmation in confirmMoney.
     */
    private Online_OderActivity.DealBack deal;
    /**
     * Null until setType is called; it is passed unchanged to the detail screen and into the
     * confirmation request.
     */
    private String type;

    public Fzt_Online_Order_Adapter(Context context, List<JSONObject> myOderBeen, Online_OderActivity.DealBack deal) {
        this.list = myOderBeen;
        this.context = context;
        this.deal = deal;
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
        // Ids are row positions, so they shift whenever the list changes and do not identify an
        // order.
        return position;
    }

    /**
     * Click handlers read this field when tapped, not when bound, so a later call changes what
     * already-bound rows send.
     */
    public void setType(String type){
        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_online_order_item, null);
            holder.fzt_myoder_img_userPic = (ImageView) convertView.findViewById(R.id.fzt_online_oder_img_userPic);
            holder.fzt_myoder_tv_userName = (TextView) convertView.findViewById(R.id.fzt_online_oder_tv_userName);
            holder.fzt_myoder_tv_level = (TextView) convertView.findViewById(R.id.fzt_online_oder_tv_level);
            holder.fzt_myoder_tv_state = (TextView) convertView.findViewById(R.id.fzt_online_oder_tv_state);
            holder.fzt_myoder_tv_serial = (TextView) convertView.findViewById(R.id.fzt_online_oder_tv_serial);
            holder.fzt_myoder_tv_time = (TextView) convertView.findViewById(R.id.fzt_online_oder_tv_time);
            holder.fzt_myoder_tv_count = (TextView) convertView.findViewById(R.id.fzt_online_oder_tv_count);
            holder.fzt_myoder_layout_addOrder = (LinearLayout) convertView.findViewById(R.id.fzt_online_oder_layout_addOder);
            holder.fzt_online_oder_tv_money = (TextView) convertView.findViewById(R.id.fzt_online_oder_money);
            holder.fzt_online_oder_tv_yunfei = (TextView) convertView.findViewById(R.id.fzt_online_oder_yunfei);
            holder.fzt_online_oder_check = (TextView) convertView.findViewById(R.id.fzt_online_oder_check);
            holder.fzt_online_oder_pay = (TextView) convertView.findViewById(R.id.fzt_online_oder_pay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row is cleared first, so a missing key that stops binding at a field leaves later
        // fields blank instead of what this recycled row last showed. Listeners are set after.
        holder.fzt_myoder_img_userPic.setImageDrawable(null);
        holder.fzt_myoder_tv_userName.setText("");
        holder.fzt_myoder_tv_state.setText("");
        holder.fzt_myoder_tv_serial.setText("");
        holder.fzt_myoder_tv_time.setText("");
        holder.fzt_myoder_tv_count.setText("");
        holder.fzt_online_oder_tv_money.setText("");
        holder.fzt_online_oder_tv_yunfei.setText("");
        holder.fzt_myoder_layout_addOrder.removeAllViews();
        holder.fzt_online_oder_check.setVisibility(View.GONE);
        try {
            // The header image URL is the shared picture base followed by the order's head value.
            XUtil.display(holder.fzt_myoder_img_userPic, MyUrl.urlPic + list.get(position).getString("head"), true);
            holder.fzt_myoder_tv_userName.setText(list.get(position).getString("name"));
            // Example: status 3 reads states[5] and status -2 reads states[0].
            holder.fzt_myoder_tv_state.setText(states[list.get(position).getInt("status") + 2]);
            holder.fzt_myoder_tv_serial.setText("" + list.get(position).getString("number"));
            holder.fzt_myoder_tv_time.setText(list.get(position).getString("addtime"));
            holder.fzt_myoder_tv_count.setText("" + list.get(position).getInt("num"));
            // money is in thousandths, so 12500 shows as 12.5元; courier_money on the next line is
            // shown as stored, without that division.
            holder.fzt_online_oder_tv_money.setText((list.get(position).getDouble("money") / 1000.0) + "元");
            holder.fzt_online_oder_tv_yunfei.setText(list.get(position).getDouble("courier_money") + "");
            // A missing goods key throws JSONException, which leaves the item area empty and the
            // check button hidden, as set by the reset above.
            if (list.get(position).getJSONArray("goods") != null && list.get(position).getJSONArray("goods").length() > 0) {
                holder.fzt_myoder_layout_addOrder.removeAllViews();
                // One child row per goods entry, appended in array order by addView1.
                for (int i = 0; i < list.get(position).getJSONArray("goods").length(); i++) {
                    addView1(holder.fzt_myoder_layout_addOrder, list.get(position).getJSONArray("goods").getJSONObject(i));
                }
            } else {
                holder.fzt_myoder_layout_addOrder.removeAllViews();
            }

            // Only status 3, ship, and status 2, confirm payment, show the action button; its text
            // names the action the click handler takes for that status.
            if (list.get(position).getInt("status") == 3) {
                holder.fzt_online_oder_check.setText("确认发货");
                holder.fzt_online_oder_check.setVisibility(View.VISIBLE);
            } else if (list.get(position).getInt("status") == 2) {
                holder.fzt_online_oder_check.setText("确认收款");
                holder.fzt_online_oder_check.setVisibility(View.VISIBLE);
            } else {
                holder.fzt_online_oder_check.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
            // A new listener is built on each bind and captures this position and holder, so a
            // recycled row acts on the order it currently shows. Both buttons share the listener,
            // which branches on the view id.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the bg_alpha animation on the tapped view before acting.
                    final Animation myAnimation1 = AnimationUtils.loadAnimation(context, R.anim.bg_alpha);
                    v.startAnimation(myAnimation1);
                    switch (v.getId()) {
                        case R.id.fzt_online_oder_check:
                            try {
                                // Status is read again from the list at tap time, so an order
                                // whose status changed after binding takes the branch for its new
                                // value.
                                if (list.get(position).getInt("status") == 3) {
                                    holder.fzt_online_oder_check.setText("确认发货");
                                    Bundle bundle = new Bundle();
                                    // The whole order JSON is passed as a string. The cast on the
                                    // next line requires the adapter's Context to be an
                                    // Online_OderActivity, and request code 2 tags the result that
                                    // comes back.
                                    bundle.putString("order", list.get(position).toString());
                                    ((Online_OderActivity) context).startActivityForResult(new Intent(context, Confirm_Goods.class).putExtras(bundle), 2);
                                } else if (list.get(position).getInt("status") == 2) {
                                    holder.fzt_online_oder_check.setText("确认收款");
                                    // Status 2 confirms payment over the network directly instead
                                    // of opening a screen.
                                    confirmMoney(context, position);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.fzt_online_oder_pay:
                            // The detail screen gets the order JSON, its id and the adapter's
                            // type; if id is missing, the exception is logged and the screen still
                            // opens without that extra.
                            Bundle bundle = new Bundle();
                            bundle.putString("order", list.get(position).toString());
                            try {
                                bundle.putInt("id", list.get(position).getInt("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            bundle.putString("type", type);
                            context.startActivity(new Intent(context, Order_DetailActivity.class).putExtras(bundle));
                            break;
                        default:
                            break;
                    }
                }
            };
            holder.fzt_online_oder_check.setOnClickListener(onClickListener);
            holder.fzt_online_oder_pay.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * Inflates one goods row from jsonObject and appends it to viewGrop at full width and wrapped
     * height. The row is added even when a key is missing, and keeps only the fields set before
     * the exception.
     */
    public void addView1(LinearLayout viewGrop, JSONObject jsonObject) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = linearLayout.inflate(R.layout.fzt_morder_item_childs_item, null);
        ImageView fzt_moder_item_childs_imgPic = (ImageView) view.findViewById(R.id.fzt_moder_item_childs_imgPic);
        TextView fzt_moder_item_childs_title = (TextView) view.findViewById(R.id.fzt_moder_item_childs_title);
        TextView fzt_moder_item_childs_parameter = (TextView) view.findViewById(R.id.fzt_moder_item_childs_parameter);
        TextView fzt_moder_item_childs_money = (TextView) view.findViewById(R.id.fzt_moder_item_childs_money);
        TextView fzt_moder_item_childs_m_interal = (TextView) view.findViewById(R.id.fzt_moder_item_childs_m_interal);
        TextView fzt_moder_item_childs_s_interal = (TextView) view.findViewById(R.id.fzt_moder_item_childs_s_interal);
        TextView tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
        TextView tv_priceCount = (TextView) view.findViewById(R.id.tv_priceCount);
        TextView tv_chakan = (TextView) view.findViewById(R.id.tv_chakan);
        try {
            // pic is used as given, without the base prefix applied to the header image.
            XUtil.display(fzt_moder_item_childs_imgPic, jsonObject.getString("pic"), false);
            // The unit label is set only for a value that is non-empty and does not contain the
            // text null.
            if (jsonObject.getString("unit") != null && !jsonObject.getString("unit").isEmpty() && !jsonObject.getString("unit").contains("null")) {
                tv_danwei.setText(jsonObject.getString("unit"));
            }
            // Example: money 12500 with num 2 shows as 12.5*2.
            tv_priceCount.setText(jsonObject.getDouble("money") / 1000.0 + "*" + jsonObject.getInt("num"));
            fzt_moder_item_childs_title.setText(jsonObject.getString("title"));
            // The parameter line is shown only when the key holds a non-null, non-empty value, and
            // is hidden otherwise.
            if (!jsonObject.isNull("parameter") && !jsonObject.getString("parameter").isEmpty()) {
                fzt_moder_item_childs_parameter.setVisibility(View.VISIBLE);
                fzt_moder_item_childs_parameter.setText("参数：" + jsonObject.getString("parameter"));
            } else {
                fzt_moder_item_childs_parameter.setVisibility(View.GONE);
            }
            tv_chakan.setVisibility(View.GONE);
            fzt_moder_item_childs_money.setText("￥" + jsonObject.getDouble("money") / 1000.0);
            // Both points values use the same thousandths scale as money.
            fzt_moder_item_childs_m_interal.setText(jsonObject.getDouble("m_interal") / 1000.0 + "");
            fzt_moder_item_childs_s_interal.setText(jsonObject.getDouble("s_interal") / 1000.0 + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.setLayoutParams(lp);
        viewGrop.addView(view);
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        private ImageView fzt_myoder_img_userPic;
        private TextView fzt_myoder_tv_userName;
        private TextView fzt_myoder_tv_level;
        private TextView fzt_myoder_tv_state;
        private TextView fzt_myoder_tv_serial;
        private TextView fzt_myoder_tv_time;
        private TextView fzt_myoder_tv_count;
        private LinearLayout fzt_myoder_layout_addOrder;
        private TextView fzt_online_oder_tv_money;
        private TextView fzt_online_oder_tv_yunfei;
        private TextView fzt_online_oder_check;
        private TextView fzt_online_oder_pay;


    }

    /**
     * Shows a loading indicator, then posts the order's id and current status together with type,
     * signed over the exact data string and the timestamp. The indicator is dismissed on every
     * outcome, including after a parse error in the success path.
     */
    private void confirmMoney(final Context context, final int position) {
        IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        // One timestamp feeds both the signature and the time field, so the two always match.
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.confirmMoney;
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("id", list.get(position).getInt("id"));
            json.put("status", list.get(position).getInt("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", json.toString());
        map.put("sign", "" + XUtil.md5(json.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Server status 0 means accepted: a style 1 toast with the server's msg, then
                    // deal.dealBack(). Any other status shows msg as a style 2 toast.
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        deal.dealBack();
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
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

}

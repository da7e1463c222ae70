/*
 * Binds a list of offline order JSON objects to read-only rows. Each row shows the order's number,
 * type, time, title, discount, amount, two points values and a status label. getView recycles rows
 * through a ViewHolder and fills them from the order at that position; the adapter sets no click
 * handlers and makes no network calls.
 */
package adapter;

import Utils.TimeUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list by reference, so notifyDataSetChanged is needed after that list changes.
 */
public class Fzt_Person_Offline_Order_Adapter extends BaseAdapter {

    private List<JSONObject> list;
    private int choosePositio = -1;
    private Context context;

    private LayoutInflater linearLayout;
    /**
     * Labels are indexed by status + 2, so valid statuses run from -2 to 4. Other values throw
     * ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
     */
    private String[] state = {"撤单", "已关闭", "交易完成", "待支付", "商家确认", "待发货", "已发货"};
    private Map<JSONObject, View> map = new HashMap<>();

    public Fzt_Person_Offline_Order_Adapter(Context context, List<JSONObject> OderBeen) {
        this.list = OderBeen;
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
        // The position serves as the id, so it changes as the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and reused through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_offline_oder_item, null);
            holder.fzt_offline_order_item_tv_number = (TextView) convertView.findViewById(R.id.fzt_offline_order_item_tv_number);
            holder.fzt_offline_order_item_tv_type = (TextView) convertView.findViewById(R.id.fzt_offline_order_item_tv_type);
            holder.fzt_offline_order_item_tv_time = (TextView) convertView.findViewById(R.id.fzt_offline_order_item_tv_time);
            holder.fzt_offline_order_item_tv_title = (TextView) convertView.findViewById(R.id.fzt_offline_order_item_tv_title);
            holder.tv_disc = (TextView) convertView.findViewById(R.id.tv_disc);
            holder.fzt_offline_order_item_tv_m_interal = (TextView) convertView.findViewById(R.id.fzt_offline_order_item_tv_m_interal);
            holder.fzt_offline_order_item_tv_money = (TextView) convertView.findViewById(R.id.fzt_offline_order_item_tv_money);
            holder.fzt_offline_order_item_tv_s_interal = (TextView) convertView.findViewById(R.id.fzt_offline_order_item_tv_s_interal);
            holder.fzt_offline_order_item_tv_state = (TextView) convertView.findViewById(R.id.fzt_offline_order_item_tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry is skipped and nothing is bound.
        if (list.get(position) != null) {
            // A missing or mistyped key logs the exception and stops binding at that field.
            try {
                holder.fzt_offline_order_item_tv_number.setText("编号：" + list.get(position).getString("number"));
                holder.fzt_offline_order_item_tv_type.setText("类型：" + list.get(position).getString("type"));
                // addtime is read as a long and handed to TimeUtils.timedate as its decimal
                // string.
                holder.fzt_offline_order_item_tv_time.setText("时间：" + TimeUtils.timedate(list.get(position).getLong("addtime") + ""));
                holder.fzt_offline_order_item_tv_title.setText(list.get(position).getString("title"));
                // disc is shown as stored with a percent sign appended, so 85 becomes 85%.
                holder.tv_disc.setText(list.get(position).getString("disc") + "%");
                // Values are in thousandths: money 12500 shows as ￥12.5 and 200000 as ￥200. The
                // points fields below keep fractions the same way.
                holder.fzt_offline_order_item_tv_money.setText("￥" + BigDecimal.valueOf(list.get(position).getInt("money"), 3).stripTrailingZeros().toPlainString());
                // stripTrailingZeros drops zero fraction digits, so 1500 shows as 1.5 and 0 shows
                // as 0.
                holder.fzt_offline_order_item_tv_m_interal.setText(BigDecimal.valueOf(list.get(position).getInt("m_interal"), 3).stripTrailingZeros().toPlainString());
                holder.fzt_offline_order_item_tv_s_interal.setText(BigDecimal.valueOf(list.get(position).getInt("s_interal"), 3).stripTrailingZeros().toPlainString());
                // Example: status 0 reads state[2] and status -2 reads state[0].
                holder.fzt_offline_order_item_tv_state.setText(state[list.get(position).getInt("status") + 2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Holds the views found for one inflated row.
     */
    class ViewHolder {
        private TextView fzt_offline_order_item_tv_number;
        private TextView fzt_offline_order_item_tv_state;
        private TextView fzt_offline_order_item_tv_type;
        private TextView fzt_offline_order_item_tv_time;
        private TextView fzt_offline_order_item_tv_title;
        private TextView tv_disc;
        private TextView fzt_offline_order_item_tv_money;
        private TextView fzt_offline_order_item_tv_m_interal;
        private TextView fzt_offline_order_item_tv_s_interal;
    }


}

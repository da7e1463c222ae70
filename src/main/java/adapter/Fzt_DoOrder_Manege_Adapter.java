/*
 * Shows one order per row from a list of JSON objects. Rows alternate between two background
 * colours. Each row fills text fields for the order number, title, member name and mobile, and
 * shop name. Money and both point amounts arrive as integers in thousandths and are shown as plain
 * decimals. The status code is turned into one of the state labels by an offset of two. The type
 * label is shared by all rows and comes from setType.
 */
package adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fzt_DoOrder_Manege_Adapter extends BaseAdapter {
    private List<JSONObject> list;
    /**
     * Written unchanged into every row's tv_type. It stays "shops" until setType is called.
     */
    private String type = "shops";
    /**
     * Indexed by status + 2, so status -2 picks the first label, 0 the third and 4 the last.
     */
    private String[] state = new String[]{"撤单", "已关闭", "交易完成", "待支付", "商家确认", "待发货", "已发货"};
    private Context context;
    private LayoutInflater linearLayout;
    private int choosePositio = -1;
    private Map<String, View> map = new HashMap<>();

    public Fzt_DoOrder_Manege_Adapter(Context context, List<JSONObject> list) {
        this.list = list;
        this.context = context;
        linearLayout = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Does not call notifyDataSetChanged, so rows already drawn keep the old type until the list
     * is refreshed.
     */
    public void setType(String type) {
        this.type = type;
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
        Fzt_DoOrder_Manege_Adapter.ViewHolder holder;
        if (convertView == null) {
            holder = new Fzt_DoOrder_Manege_Adapter.ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_dooder_manage_item, null);
            holder.fzt_doOder_manage_layout = convertView.findViewById(R.id.fzt_doOder_manage_layout);
            holder.tv_number = convertView.findViewById(R.id.tv_number);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_project = convertView.findViewById(R.id.tv_project);
            holder.tv_members = convertView.findViewById(R.id.tv_members);
            holder.tv_merchantsName = convertView.findViewById(R.id.tv_merchantsName);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_members_jifen = convertView.findViewById(R.id.tv_memebers_jifen);
            holder.tv_merchants_jifen = convertView.findViewById(R.id.tv_merchants_jifen);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (Fzt_DoOrder_Manege_Adapter.ViewHolder) convertView.getTag();
        }
        // Rows are counted from 1, so positions 0, 2, 4… are white and positions 1, 3, 5… use
        // themeColor4.
        if ((position + 1) % 2 != 0) {
            holder.fzt_doOder_manage_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.fzt_doOder_manage_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.themeColor4));
        }
        // A null entry is not bound at all.
        if (list.get(position) != null) {
            try {
                holder.tv_number.setText(list.get(position).getString("number"));
                holder.tv_project.setText(list.get(position).getString("title"));
                holder.tv_members.setText("会员：" + list.get(position).getString("name") + "（" + list.get(position).getString("mobile") + "）");
                holder.tv_merchantsName.setText(list.get(position).getString("shop_title"));
                // Thousandths keep their fraction: 12500 shows as "￥12.5" and 200000 as "￥200".
                holder.tv_money.setText("￥" + BigDecimal.valueOf(list.get(position).getInt("money"), 3).stripTrailingZeros().toPlainString());
                // Points use the same thousandths scaling as money, e.g. 1500 becomes "1.5" and
                // 3000 becomes "3".
                holder.tv_members_jifen.setText(BigDecimal.valueOf(list.get(position).getInt("s_interal"), 3).stripTrailingZeros().toPlainString());
                holder.tv_merchants_jifen.setText(BigDecimal.valueOf(list.get(position).getInt("m_interal"), 3).stripTrailingZeros().toPlainString());
                holder.tv_type.setText(type);
                try {
                    // A status outside -2…4, such as 5 (index 7), or a missing status is caught
                    // and ignored. The state field is then left as it was.
                    holder.tv_state.setText(state[list.get(position).getInt("status") + 2]);
                } catch (Exception e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    class ViewHolder {
        private LinearLayout fzt_doOder_manage_layout;
        private TextView fzt_myoder_tv_serial, tv_number, tv_type, tv_project, tv_members, tv_merchantsName, tv_money, tv_members_jifen, tv_merchants_jifen, tv_state;
    }
}

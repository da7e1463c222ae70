/*
 * Shows a list of order JSON objects as rows with number, type, time, title, member name and
 * phone, money, two interal amounts and a status label. getView reuses rows through a ViewHolder,
 * blanks every field, then fills them from the object at that position. A row therefore never
 * shows a previous order's values. The list is stored as passed, so changes to it appear once the
 * adapter is refreshed.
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

public class Fzt_Offline_Order_Adapter extends BaseAdapter {
    private Context context;
    private List<JSONObject> list;
    private LayoutInflater linearLayout;
    private Map<JSONObject,View> map=new HashMap<>();
    private int choosePositio=-1;
    /**
     * Status labels indexed by status plus 2. Status -2 maps to "撤单", 0 to "交易完成" and 4 to "已发货",
     * so the seven labels cover statuses -2 through 4.
     */
    private String[] state={"撤单","已关闭","交易完成","待支付","商家确认","待发货","已发货"};

    public Fzt_Offline_Order_Adapter(Context context,List<JSONObject> list) {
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
        // Returns the stored object, which may be null; getView shows such an entry as a blank
        // row.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_offline_oder_item, null);
            holder.fzt_offline_order_item_tv_number=(TextView)convertView.findViewById(R.id.fzt_offline_order_item_tv_number);
            holder.fzt_offline_order_item_tv_type=(TextView)convertView.findViewById(R.id.fzt_offline_order_item_tv_type);
            holder.fzt_offline_order_item_tv_time=(TextView)convertView.findViewById(R.id.fzt_offline_order_item_tv_time);
            holder.fzt_offline_order_item_tv_title=(TextView)convertView.findViewById(R.id.fzt_offline_order_item_tv_title);
            holder.fzt_offline_order_item_tv_nameAndPhone=(TextView)convertView.findViewById(R.id.fzt_offline_order_item_tv_nameAndPhone);
            holder.fzt_offline_order_item_tv_m_interal=(TextView)convertView.findViewById(R.id.fzt_offline_order_item_tv_m_interal);
            holder.fzt_offline_order_item_tv_money=(TextView)convertView.findViewById(R.id.fzt_offline_order_item_tv_money);
            holder.fzt_offline_order_item_tv_s_interal=(TextView)convertView.findViewById(R.id.fzt_offline_order_item_tv_s_interal);
            holder.fzt_offline_order_item_tv_state=(TextView)convertView.findViewById(R.id.fzt_offline_order_item_tv_state);


            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Blanked first because binding stops at the first missing key. For example, a missing
        // "type" leaves type and every later field empty instead of showing a recycled row's old
        // text.
        holder.fzt_offline_order_item_tv_number.setText("");
        holder.fzt_offline_order_item_tv_type.setText("");
        holder.fzt_offline_order_item_tv_time.setText("");
        holder.fzt_offline_order_item_tv_title.setText("");
        holder.fzt_offline_order_item_tv_nameAndPhone.setText("");
        holder.fzt_offline_order_item_tv_money.setText("");
        holder.fzt_offline_order_item_tv_m_interal.setText("");
        holder.fzt_offline_order_item_tv_s_interal.setText("");
        holder.fzt_offline_order_item_tv_state.setText("");
        // Null entries skip binding and show blank fields.
        if (list.get(position)!=null){
            try {
                holder.fzt_offline_order_item_tv_number.setText("编号："+list.get(position).getString("number"));
                holder.fzt_offline_order_item_tv_type.setText("类型："+list.get(position).getString("type"));
                // addtime is read as a long and handed to TimeUtils.timedate as its decimal
                // string.
                holder.fzt_offline_order_item_tv_time.setText("时间："+ TimeUtils.timedate(""+list.get(position).getLong("addtime")));
                holder.fzt_offline_order_item_tv_title.setText(list.get(position).getString("title"));
                // Shows the member name followed by the mobile number in full-width parentheses.
                holder.fzt_offline_order_item_tv_nameAndPhone.setText("会员："+list.get(position).getString("name")+"（"+list.get(position).getString("mobile")+"）");
                // Money and both interal values are in thousandths and keep their fraction, e.g.
                // 5999 shows as 5.999 and 200000 as 200.
                holder.fzt_offline_order_item_tv_money.setText("￥"+BigDecimal.valueOf(list.get(position).getInt("money"),3).stripTrailingZeros().toPlainString());
                holder.fzt_offline_order_item_tv_m_interal.setText(BigDecimal.valueOf(list.get(position).getInt("m_interal"),3).stripTrailingZeros().toPlainString());
                holder.fzt_offline_order_item_tv_s_interal.setText(BigDecimal.valueOf(list.get(position).getInt("s_interal"),3).stripTrailingZeros().toPlainString());
                // Adds 2 to the status to pick its label. For example, status 1 reads state[3],
                // "待支付". Only statuses -2 through 4 fall inside the seven labels.
                holder.fzt_offline_order_item_tv_state.setText(state[(list.get(position).getInt("status")+2)]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }
    class ViewHolder{
         private TextView fzt_offline_order_item_tv_number;
         private TextView fzt_offline_order_item_tv_type;
         private TextView fzt_offline_order_item_tv_time;
         private TextView fzt_offline_order_item_tv_title;
         private TextView fzt_offline_order_item_tv_nameAndPhone;
        private TextView fzt_offline_order_item_tv_m_interal;
        private TextView fzt_offline_order_item_tv_money;
        private TextView fzt_offline_order_item_tv_s_interal;
        private TextView fzt_offline_order_item_tv_state;

    }


}

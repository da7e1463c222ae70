/*
 * Lists Goods_manager items as product rows showing title, original price, sales, price and a
 * product picture. getView inflates fzt_commodity_management_online_item2 only when no row is
 * recycled, caches its five views in a ViewHolder, and then rebinds every field from the item at
 * the position on each call, so a recycled row never keeps the previous item's values.
 */
package adapter;

import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.Goods_manager;

import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fzt_Commodity_Manage_Online_Adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater linearLayout;
    private Map<String, View> map = new HashMap<String, View>();
    private int choosePositio=-1;
    private List<Goods_manager> list;


    public Fzt_Commodity_Manage_Online_Adapter(Context context, List<Goods_manager> list) {
        this.list = list;
        this.context = context;
        linearLayout = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Goods_manager getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_commodity_management_online_item2, null);
            holder.fzt_commodity_tv_sales=(TextView) convertView.findViewById(R.id.fzt_commodity_tv_sales);
            holder.fzt_commodity_tv_originalPrice=(TextView) convertView.findViewById(R.id.fzt_commodity_tv_originalPrice);
            holder.fzt_commodity_tv_name=(TextView) convertView.findViewById(R.id.fzt_commodity_tv_name);
            holder.fzt_commodity_tv_price=(TextView) convertView.findViewById(R.id.fzt_commodity_tv_price);
            holder.fzt_commodity_imgPic=(ImageView) convertView.findViewById(R.id.fzt_commodity_userPic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fzt_commodity_tv_name.setText(list.get(position).getTitle());
        // Both price texts divide money1 by 1000, so a stored 12000 becomes 12 before display; the
        // original price gets a label and the plain price none.
        holder.fzt_commodity_tv_originalPrice.setText("原价："+list.get(position).getMoney1()/1000);
        holder.fzt_commodity_tv_sales.setText("销量："+list.get(position).getSell());
        holder.fzt_commodity_tv_price.setText(""+list.get(position).getMoney1()/1000);
        if(list.get(position).getWap_pic().contains("https://")||list.get(position).getWap_pic().contains("http://")){
            XUtil.display(holder.fzt_commodity_imgPic,list.get(position).getWap_pic(),false);
        }else{
            XUtil.display(holder.fzt_commodity_imgPic,MyUrl.urlPic+list.get(position).getWap_pic(),false);
        }

        return convertView;
    }


    /**
     * Appends one fzt_morder_item_childs_item view at full width and content height to the given
     * LinearLayout; each call adds another child.
     */
    private void addView1(LinearLayout viewGrop, LayoutInflater inflater) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.fzt_morder_item_childs_item, null);
        view.setLayoutParams(lp);
        viewGrop.addView(view);
    }

    /**
     * Holds the row's views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        private TextView fzt_commodity_tv_sales,fzt_commodity_tv_name,fzt_commodity_tv_originalPrice,fzt_commodity_tv_price;
        private ImageView fzt_commodity_imgPic;

    }
}

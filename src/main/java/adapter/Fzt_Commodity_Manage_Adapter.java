/*
 * Lists Goods_manager items, one row each, by inflating fzt_commodity_management_item and storing
 * an empty ViewHolder as the row's tag. getView binds no item data, so every row shows the
 * layout's own content whatever its position; the list only decides how many rows appear.
 */
package adapter;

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

public class Fzt_Commodity_Manage_Adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater linearLayout;
    private Map<String, View> map = new HashMap<String, View>();
    private int choosePositio=-1;
    private List<Goods_manager> list;


    public Fzt_Commodity_Manage_Adapter(Context context, List<Goods_manager> list) {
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
            convertView = linearLayout.inflate(R.layout.fzt_commodity_management_item, null);
            convertView.setTag(holder);
        } else {
            // A recycled row is returned as it is, since nothing in it depends on the item at this
            // position.
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }


    /**
     * Appends one fzt_morder_item_childs_item view to the given LinearLayout, at the layout's full
     * width and its own content height; each call adds a further child, so repeated calls stack
     * rows.
     */
    private void addView1(LinearLayout viewGrop, LayoutInflater inflater) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.fzt_morder_item_childs_item, null);
        view.setLayoutParams(lp);
        viewGrop.addView(view);
    }

    /**
     * Holds the row's view references; getView creates and tags it but fills none of its fields.
     */
    class ViewHolder {
        private ImageView fzt_myoder_img_userPic;
        private TextView fzt_myoder_tv_userName,fzt_myoder_tv_level,fzt_myoder_tv_serial,fzt_myoder_tv_count,fzt_myoder_tv_additional,fzt_myoder_tv_time,fzt_myoder_tv_state,fzt_myoder_tv_check;
        private LinearLayout fzt_myoder_layout_addOrder;

    }
}

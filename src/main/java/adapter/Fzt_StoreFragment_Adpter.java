/*
 * Renders a list of strings in two row layouts: strings containing "VIVO" use
 * store_fragment_item2, others use store_fragment_item1. getItemViewType picks the layout, and
 * getView inflates or reuses the matching ViewHolder, then shows or hides a header section from
 * marker text in the string. In layout 1 the markers "1F显示" to "5F显示" set fixed floor titles and
 * category text and record the row's position in f_location; in layout 2 any "显示" shows the
 * header.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.List;

public class Fzt_StoreFragment_Adpter extends BaseAdapter {
    /**
     * Item text decides both the row layout and whether a header is shown.
     */
    private List<String> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * View type ids returned by getItemViewType.
     */
    public static final int LAYOUTONE = 1;
    public static final int LAYOUTTWO = 2;
    /**
     * Last position bound for each floor marker, index 0 for 1F through 4 for 5F; -1 until that
     * floor's row has been shown.
     */
    private int[] f_location = {-1, -1, -1, -1, -1};

    public Fzt_StoreFragment_Adpter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //返回position处的Item所用的布局类型
    @Override
    public int getItemViewType(int position) {
        // Null or empty strings fall through to type 1.
        String dml = list.get(position);
        //判断是否包含"VIVO"字符，包含返回type = 2
        if (!TextUtils.isEmpty(dml) && dml.contains("VIVO")) {
            return LAYOUTTWO;
        }
        //否则返回type = 1
        return LAYOUTONE;
    }

    //返回项的布局种类数目
    @Override
    public int getViewTypeCount() {
        // Types 1 and 2 are returned as they are, and ListView requires each type to be below this
        // count, so 3 is the smallest count that fits even though type 0 never occurs.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        // ListView hands back convertView only from rows of the same type, so the tag cast below
        // matches the layout chosen here.
        int type = getItemViewType(position);
        if (convertView == null) {
            //如果convertView为空，先加载item并且编辑ViewHolder里面的内容
            switch (type) {
                case LAYOUTONE:
                    convertView = inflater.inflate(R.layout.store_fragment_item1, null);
                    viewHolder1 = new ViewHolder1();
                    viewHolder1.fzt_storeFragment_item1_tv_f = (TextView) convertView.findViewById(R.id_2.fzt_storeFragment_item1_tv_f);
                    viewHolder1.fzt_storeFragment_item1_tv_content = (TextView) convertView.findViewById(R.id_2.fzt_storeFragment_item1_tv_content);
                    viewHolder1.fzt_storeFragment_item1_relaout_f = (RelativeLayout) convertView.findViewById(R.id_2.fzt_storeFragment_item1_relayout_f);
                    convertView.setTag(viewHolder1);
                    break;
                case LAYOUTTWO:
                    convertView = inflater.inflate(R.layout.store_fragment_item2, null);
                    viewHolder2 = new ViewHolder2();
                    viewHolder2.fzt_storeFragment_item2_relayout_f = (RelativeLayout) convertView.findViewById(R.id_2.fzt_storeFragment_item2_relayout_f);
                    convertView.setTag(viewHolder2);
                    break;
            }
        } else {
            //如果convertView不为空相当于直接重载数据，重复使用即可
            switch (type) {
                case LAYOUTONE:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
                case LAYOUTTWO:
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case LAYOUTONE:
                // Markers are tested from 1F to 5F and the first match wins, e.g. a string holding
                // both "1F显示" and "2F显示" shows the 1F header. Rows with no marker hide the header
                // explicitly because a recycled view may still show one.
                if (list.get(position).contains("1F显示")) {
                    f_location[0] = position;
                    viewHolder1.fzt_storeFragment_item1_relaout_f.setVisibility(View.VISIBLE);
                    viewHolder1.fzt_storeFragment_item1_tv_f.setText("1F 男女服装");
                    viewHolder1.fzt_storeFragment_item1_tv_content.setText("女装 男装 内衣");
                } else if (list.get(position).contains("2F显示")) {
                    f_location[1] = position;
                    viewHolder1.fzt_storeFragment_item1_relaout_f.setVisibility(View.VISIBLE);
                    viewHolder1.fzt_storeFragment_item1_tv_f.setText("2F 食品");
                    viewHolder1.fzt_storeFragment_item1_tv_content.setText("酒类 饮品 五粮");
                } else if (list.get(position).contains("3F显示")) {
                    f_location[2] = position;
                    viewHolder1.fzt_storeFragment_item1_relaout_f.setVisibility(View.VISIBLE);
                    viewHolder1.fzt_storeFragment_item1_tv_f.setText("3 F 住");
                    viewHolder1.fzt_storeFragment_item1_tv_content.setText("大家 生活 厨房");
                } else if (list.get(position).contains("4F显示")) {
                    f_location[3] = position;
                    viewHolder1.fzt_storeFragment_item1_relaout_f.setVisibility(View.VISIBLE);
                    viewHolder1.fzt_storeFragment_item1_tv_f.setText("4 F 行");
                    viewHolder1.fzt_storeFragment_item1_tv_content.setText("运动 运动 健身");
                } else if (list.get(position).contains("5F显示")) {
                    f_location[4] = position;
                    viewHolder1.fzt_storeFragment_item1_relaout_f.setVisibility(View.VISIBLE);
                    viewHolder1.fzt_storeFragment_item1_tv_f.setText("5 F 用");
                    viewHolder1.fzt_storeFragment_item1_tv_content.setText("手机 电脑 电脑");
                } else {
                    viewHolder1.fzt_storeFragment_item1_relaout_f.setVisibility(View.GONE);
                }
                break;
            case LAYOUTTWO:
                // Any string containing "显示" shows the item2 header, e.g. "VIVO显示"; no text is set
                // on it here.
                if (list.get(position).contains("显示")) {
                    viewHolder2.fzt_storeFragment_item2_relayout_f.setVisibility(View.VISIBLE);
                } else {
                    viewHolder2.fzt_storeFragment_item2_relayout_f.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Cached views of store_fragment_item1, stored as the row's tag.
     */
    class ViewHolder1 {
        ImageView imageview;
        TextView fzt_storeFragment_item1_tv_f;
        TextView fzt_storeFragment_item1_tv_content;
        RelativeLayout fzt_storeFragment_item1_relaout_f;
    }

    /**
     * Cached header view of store_fragment_item2, stored as the row's tag.
     */
    class ViewHolder2 {
        ImageView imageview2;
        TextView tv2;
        RelativeLayout fzt_storeFragment_item2_relayout_f;
    }
}

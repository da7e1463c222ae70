package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.example.tanbo.fzt.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Goods of a category: the cells of MeFragment_addAdapter, in one column (list) or two (grid).
 * The picture follows the column width.
 */
public class Goods_kindAdapter extends MeFragment_addAdapter {
    private int lineOrTwo = 2;
    private int width;

    public Goods_kindAdapter(Context context, List<JSONObject> list) {
        super(context, list);
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 1 = 列表（一行一个），2 = 网格（一行两个） */
    public void setLineOrTows(int lineOrTwo) {
        this.lineOrTwo = lineOrTwo;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewGroup.LayoutParams lp = view.findViewById(R.id.img_products).getLayoutParams();
        lp.width = lp.height = width / lineOrTwo / 2;
        return view;
    }
}

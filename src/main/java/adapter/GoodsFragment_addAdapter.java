package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.fzt.R;

import org.json.JSONArray;

/**
 * A shop's online goods: the rows of Fzt_OfflIne_Goods_Adapter without the in-store counter
 * (online goods go to the cart from their detail page, which a tap opens).
 */
public class GoodsFragment_addAdapter extends Fzt_OfflIne_Goods_Adapter {
    private Context context;

    public GoodsFragment_addAdapter(Context context, JSONArray list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.offline_goods_fragment_item_reduce).setVisibility(View.GONE);
        view.findViewById(R.id.offline_goods_fragment_item_count).setVisibility(View.GONE);
        view.findViewById(R.id.offline_goods_fragment_item_add).setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, GoodsKind_DetailActivity.class).putExtra("id", getItem(position).optInt("id")));
            }
        });
        return view;
    }
}

/*
 * Fills a simpler product grid from a JSON array. Each cell shows an image with the same
 * screen-based height, a title, the "goods_count" and "books_count" numbers and "disc_prop"
 * followed by a percent sign. No click handling is attached.
 */
package adapter;

import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateFragment_addAdapter2 extends BaseAdapter {

	private JSONArray list;
	private LayoutInflater linearLayout;
	private DisplayMetrics dm;

	private int choosePositio = -1;

	private Context context;

	public StateFragment_addAdapter2(Context context, JSONArray list) {
		this.list = list;
		this.context = context;
		linearLayout = LayoutInflater.from(context);
		dm = context.getResources().getDisplayMetrics();
	}

	@Override
	public int getCount() {
		return list.length();
	}

	/**
	 * Returns null if the entry at that position is not a JSON object.
	 */
	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = list.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private TextView tv_discount, fzt_commodity_tv_name, fzt_commodity_tv_evaluate, fzt_commodity_tv_count;
		private ImageView fzt_commodity_imgPic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = linearLayout.inflate(R.layout.storefragment_additem2, null);
			holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.fzt_commodity_tv_name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.fzt_commodity_tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
			holder.fzt_commodity_imgPic = (ImageView) convertView.findViewById(R.id.img_products);
			holder.fzt_commodity_tv_count = (TextView) convertView.findViewById(R.id.tv_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// Same height rule as the other product grid: (screen width minus `width_46_8`) / 2 in
			// pixels.
			holder.fzt_commodity_imgPic.getLayoutParams().height = (int) (dm.widthPixels - context.getResources().getDimension(R.dimen.width_46_8)) / 2;

			if (list.getJSONObject(position) != null) {
				XUtil.display(holder.fzt_commodity_imgPic, MyUrl.urlPic + list.getJSONObject(position).getString("wap_pic"), false);
				holder.fzt_commodity_tv_name.setText(list.getJSONObject(position).getString("title"));
				// Counts must be JSON ints and are shown as plain text, so 12 displays as "12".
				holder.fzt_commodity_tv_count.setText(list.getJSONObject(position).getInt("goods_count") + "");
				holder.fzt_commodity_tv_evaluate.setText(list.getJSONObject(position).getInt("books_count") + "");
				// A `disc_prop` of 85 displays as "85%".
				holder.tv_discount.setText(list.getJSONObject(position).getInt("disc_prop") + "%");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

}

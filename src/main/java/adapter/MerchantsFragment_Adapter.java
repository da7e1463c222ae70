/*
 * Shows merchant rows read straight from a JSONArray. Each object supplies a picture, a title and
 * three numbers: goods_count, books_count and disc_prop. getItem and getView read the array at the
 * given position, and getView binds through a holder cached in the row's tag. JSON errors are
 * printed and swallowed, leaving the row partly bound.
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
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsFragment_Adapter extends BaseAdapter {
	/**
	 * Read live: getCount uses length(), so entries appended to this array appear after
	 * notifyDataSetChanged.
	 */
	private JSONArray list;
	private Context context;
	private LayoutInflater linearLayout;

	private int choosePositio = -1;

	public MerchantsFragment_Adapter(Context context, JSONArray list) {
		super();
		this.list = list;
		this.context = context;

		linearLayout = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return list.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null when the entry at position is not a JSON object, because getJSONObject
		// throws and the catch only prints the error.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = linearLayout.inflate(
					R.layout.merchantsfragment_additem, null);
			holder.tv_discount = (TextView) convertView
					.findViewById(R.id.tv_discount);
			holder.fzt_commodity_tv_name = ((TextView) convertView
					.findViewById(R.id.tv_title));
			holder.fzt_commodity_tv_evaluate = ((TextView) convertView
					.findViewById(R.id.tv_evaluate));
			holder.fzt_commodity_imgPic = ((ImageView) convertView
					.findViewById(R.id.img_products));
			holder.fzt_commodity_tv_count = ((TextView) convertView
					.findViewById(R.id.tv_count));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Keys are read in this order; a missing key leaves its field empty rather than keeping
		// what the inflated or recycled view already showed.
		try {
			if (list.getJSONObject(position) != null) {
				if (list.getJSONObject(position).has("wap_pic")) {
					XUtil.display(holder.fzt_commodity_imgPic,
							MyUrl.urlPic
									+ list.getJSONObject(position).getString(
											"wap_pic"), false);
				} else {
					// Clears the picture so a recycled row does not keep the previous merchant's
					// image.
					holder.fzt_commodity_imgPic.setImageDrawable(null);
				}
				holder.fzt_commodity_tv_name.setText(list.getJSONObject(
						position).optString("title"));
				// getInt also accepts numeric strings and truncates fractions, so 8.5 shows "8". A
				// non-numeric value throws, which skips this field and every field after it.
				holder.fzt_commodity_tv_count.setText(list
						.getJSONObject(position).has("goods_count") ? list
						.getJSONObject(position).getInt("goods_count")
						+ "" : "");
				holder.fzt_commodity_tv_evaluate.setText(list
						.getJSONObject(position).has("books_count") ? list
						.getJSONObject(position).getInt("books_count")
						+ "" : "");
				holder.tv_discount.setText(list.getJSONObject(position)
						.has("disc_prop") ? list.getJSONObject(position)
						.getInt("disc_prop")
						+ "" : "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Views looked up once when a row is inflated and reused through the tag.
	 */
	class ViewHolder {
		private TextView fzt_commodity_tv_name;
		private TextView fzt_commodity_tv_count;
		private TextView fzt_commodity_tv_evaluate;
		private TextView tv_discount;
		private ImageView fzt_commodity_imgPic;

	}
}

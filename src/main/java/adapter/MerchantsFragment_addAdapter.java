/*
 * Shows merchant cards from a list of JSON objects: picture, masked contact name and phone,
 * address, title and discount. Before binding, getView resets every text to 未填写 and hides the
 * discount. That way a JSON or string error partway through leaves placeholders instead of the
 * previous merchant's data on a recycled view. The picture height is recomputed from the screen
 * width on every bind.
 */
package adapter;

import Utils.ACache;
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

import java.util.List;

import org.json.JSONObject;

public class MerchantsFragment_addAdapter extends BaseAdapter {
	/**
	 * Screen metrics captured once at construction; getView reads widthPixels from them.
	 */
	private DisplayMetrics dm;
	private List<JSONObject> list;
	private Context context;
	private LayoutInflater linearLayout;

	private int choosePositio = -1;
	private ACache aCache;

	public MerchantsFragment_addAdapter(Context context, List<JSONObject> list) {
		super();
		this.list = list;
		this.context = context;

		dm = context.getResources().getDisplayMetrics();
		aCache = ACache.get(context);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = linearLayout.inflate(
					R.layout.merchantsfragment_additem, null);
			holder.fzt_commodity_imgPic = ((ImageView) convertView
					.findViewById(R.id.img_products));
			holder.tv_discount = (TextView) convertView
					.findViewById(R.id.tv_discount);
			holder.tv_name = ((TextView) convertView.findViewById(R.id.tv_name));
			holder.tv_phone = ((TextView) convertView
					.findViewById(R.id.tv_phone));
			holder.tv_address = ((TextView) convertView
					.findViewById(R.id.tv_address));
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Placeholders come first. If wap_pic is missing, getString throws before any text is set,
		// and all four texts stay 未填写.
		holder.tv_name.setText("未填写");
		holder.tv_phone.setText("未填写");
		holder.tv_address.setText("未填写");
		holder.tv_title.setText("未填写");
		holder.tv_discount.setVisibility(View.GONE);
		try {
			if (list.get(position) != null) {
				// Half of the screen width left after subtracting the width_46_8 dimension. The
				// cast truncates the difference before the integer division: 1080 px minus 60.6
				// gives 1019, so the height is 509.
				holder.fzt_commodity_imgPic.getLayoutParams().height = (int) (dm.widthPixels - context
						.getResources().getDimension(R.dimen.width_46_8)) / 2;
				XUtil.display(holder.fzt_commodity_imgPic, MyUrl.urlPic
						+ list.get(position).getString("wap_pic"), false);
				// String.replace swaps every occurrence of the first character for "*", so "ABA"
				// shows "*B*".
				if (list.get(position).getString("contact") != null
						&& !list.get(position).getString("contact").isEmpty()) {
					holder.tv_name.setText(list.get(position)
							.getString("contact")
							.replace(
									list.get(position).getString("contact")
											.substring(0, 1), "*"));
				}else{
					holder.tv_name.setText("未填写");
				}

				if (list.get(position).getString("contact_mobile") != null
						&& !list.get(position).getString("contact_mobile")
								.isEmpty()) {
					// Everything between the first three and last three characters becomes "****",
					// e.g. "12345678901" shows "123****901". Numbers shorter than six characters
					// make substring throw, and the remaining fields then keep 未填写.
					holder.tv_phone.setText(list
							.get(position)
							.getString("contact_mobile")
							.replace(
									list.get(position)
											.getString("contact_mobile")
											.substring(
													3,
													list.get(position)
														.getString(
																"contact_mobile")
														.length() - 3), "****"));
				}else{
					holder.tv_phone.setText("未填写");
				}
				// The address is area followed by addr with no separator: area "X区" and addr "1号"
				// show "X区1号". A missing area key throws, and the address keeps 未填写.
				if (list.get(position).getString("addr") != null && !list.get(position).getString("addr").isEmpty()) {
					if (list.get(position).getString("area") != null) {
						holder.tv_address.setText(list.get(position)
								.getString("area")
								+ list.get(position).getString("addr"));
					}
				}else{
					holder.tv_address.setText("未填写");
				}
				// A zero discount stays hidden; any other value shows as a percentage, so 15 shows
				// "15%".
				if (list.get(position).getInt("disc_prop") == 0) {
					holder.tv_discount.setVisibility(View.GONE);
					holder.tv_discount.setText("0%");
				} else {
					holder.tv_discount.setVisibility(View.VISIBLE);
					holder.tv_discount.setText(list.get(position)
							.getInt("disc_prop") + "%");
				}
				if (list.get(position).getString("title") != null && !list.get(position).getString("title").isEmpty()) {

					holder.tv_title.setText(list.get(position)
						.getString("title"));
				}else {
					holder.tv_title.setText("未填写");
				}

			}
		} catch (Exception e) {
			// Catching Exception also covers the substring failure on a short phone number, so the
			// fields after it keep their placeholders.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Views looked up once when a card is inflated and reused through the tag.
	 */
	class ViewHolder {
		private TextView tv_discount;
		private ImageView fzt_commodity_imgPic;
		private TextView tv_name;
		private TextView tv_phone;
		private TextView tv_address;
		private TextView tv_title;
	}
}

/*
 * Fills a product grid from a JSON array, one object per cell. Each cell gets an image whose
 * height is set from the screen width, a title, a subtitle and a price converted from thousandths.
 * It also gets a row of coloured tags built from the item's "attribute" object, skipping titles
 * that contain certain words. Tapping a cell opens `GoodsKind_DetailActivity` with the item's
 * "id". A JSON error is printed and stops filling that cell, but the click listener is still set.
 */
package adapter;

import Utils.ACache;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.activity.GoodsKind_DetailActivity;
import com.example.tanbo.fzt.R;

import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateFragment_addAdapter extends BaseAdapter {

	private ACache aCache;

	private JSONArray list;
	private LayoutInflater linearLayout;
	private DisplayMetrics dm;

	private int choosePositio = -1;

	private Context context;

	public StateFragment_addAdapter(Context context, JSONArray list) {
		this.list = list;
		this.context = context;
		dm = context.getResources().getDisplayMetrics();
		linearLayout = LayoutInflater.from(context);
		aCache = ACache.get(context);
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
		private LinearLayout layout_flag;
		private TextView fzt_commodity_tv_name, getFzt_commodity_tv_content, fzt_commodity_tv_price;
		private ImageView fzt_commodity_imgPic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = linearLayout.inflate(R.layout.storefragment_additem, null);
			holder.fzt_commodity_tv_name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.fzt_commodity_tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.fzt_commodity_imgPic = (ImageView) convertView.findViewById(R.id.img_products);
			holder.layout_flag = (LinearLayout) convertView.findViewById(R.id.layout_flag);
			holder.getFzt_commodity_tv_content = (TextView) convertView.findViewById(R.id.tv_title1);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// Height is half of the screen width minus the `width_46_8` dimension; the cast comes
			// before the division. For example, with 1080 px and 60 px the height is 1020 / 2 =
			// 510.
			holder.fzt_commodity_imgPic.getLayoutParams().height = (int) (dm.widthPixels - context.getResources().getDimension(R.dimen.width_46_8)) / 2;

			if (list.getJSONObject(position) != null) {
				XUtil.display(holder.fzt_commodity_imgPic, MyUrl.urlPic + list.getJSONObject(position).getString("wap_pic"), false);
				holder.fzt_commodity_tv_name.setText(list.getJSONObject(position).getString("title"));
				holder.getFzt_commodity_tv_content.setText(list.getJSONObject(position).getString("title1"));
				// Thousandths keep their fraction. For example, 12500 displays as "12.5" and 200000
				// as "200".
				holder.fzt_commodity_tv_price.setText(BigDecimal.valueOf(list.getJSONObject(position).getInt("money"), 3).stripTrailingZeros().toPlainString());
				// `optJSONObject` gives null when "attribute" is absent or not an object; the
				// toString check catches an object that prints as "null". Either way the flag row
				// is hidden.
				if (list.getJSONObject(position).optJSONObject("attribute") == null || list.getJSONObject(position).getJSONObject("attribute").toString().equals("null")) {
					holder.layout_flag.setVisibility(View.GONE);
				} else {
					holder.layout_flag.setVisibility(View.VISIBLE);
					Iterator<?> iterator = list.getJSONObject(position).getJSONObject("attribute").keys();
					// Cleared first because a recycled view still holds the flags of the product
					// it showed before.
					holder.layout_flag.removeAllViews();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						// Each key has its own try, so a tag without "title" or "color" is skipped
						// while the other tags still appear.
						try {
							// Some attribute tags are not shown as flags
							if (list.getJSONObject(position).getJSONObject("attribute").getJSONObject(key).getString("title").contains("首页") || list.getJSONObject(position).getJSONObject("attribute").getJSONObject(key).getString("title").contains("头条") || list.getJSONObject(position).getJSONObject("attribute").getJSONObject(key).getString("title").contains("固订")) {
								continue;
							}

							addView1(holder.layout_flag, list.getJSONObject(position).getJSONObject("attribute").getJSONObject(key).getString("title"), list.getJSONObject(position).getJSONObject("attribute").getJSONObject(key).getString("color"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View.OnClickListener onClickListener =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The detail screen receives the product's "id" read as an int at click time.
					context.startActivity(new Intent(context, GoodsKind_DetailActivity.class).putExtra("id",list.getJSONObject(position).getInt("id")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		convertView.setOnClickListener(onClickListener);
		return convertView;
	}

	/**
	 * Inflates one tag view, tints its background and appends it to the row.
	 */
	private void addView1(LinearLayout viewGrop, String title, String color) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout = LayoutInflater.from(context);
		View view = linearLayout.inflate(R.layout.layout_flag_item, null);
		TextView tv_flag = (TextView) view.findViewById(R.id.tv_flag);

		try {
			GradientDrawable gradientDrawable;
			// `mutate()` gives this tag its own drawable state, so setting its colour does not
			// change other views using the same resource.
			gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.biaoqian_rect).mutate();
			// The colour gets the alpha byte D9 (217 of 255) in front of it, so "#FF0000" becomes
			// "#D9FF0000". A colour that fails to parse, or a drawable that is not a
			// `GradientDrawable`, is ignored and the tag keeps the layout's background.
			gradientDrawable.setColor(Color.parseColor("#D9" + color.replace("#", "")));
			tv_flag.setBackground(gradientDrawable);
		} catch (Exception e) {

		}


		tv_flag.setText(title);
		view.setLayoutParams(lp);
		viewGrop.addView(view);
	}

}

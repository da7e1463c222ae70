/*
 * Shows product rows from a list of JSON objects. Each row has a picture from MyUrl.urlPic plus
 * wap_pic, two titles, a price derived from the integer money field, and a row of coloured tags
 * built from the attribute object. getView fills a cached holder. For each attribute entry whose
 * title lacks the three excluded markers, it calls addView1, which inflates a tag view and tints
 * its background from the entry's colour. A JSON failure in the main fields hides the tag row.
 */
package adapter;

import Utils.MyUrl;
import Utils.XUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment_addAdapter extends BaseAdapter {

	private List<JSONObject> list;
	private Context context;
	/**
	 * Inflater for both rows and tags; addView1 reassigns it from the same context on every call.
	 */
	private LayoutInflater linearLayout;

	private int choosePositio = -1;

	/**
	 * The list is held by reference, so changes the caller makes show after notifyDataSetChanged.
	 */
	public MeFragment_addAdapter(Context context, List<JSONObject> list) {
		super();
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
			convertView = linearLayout.inflate(R.layout.storefragment_additem,
					null);
			holder.fzt_commodity_tv_name = ((TextView) convertView
					.findViewById(R.id.tv_title));
			holder.fzt_commodity_tv_price = ((TextView) convertView
					.findViewById(R.id.tv_price));
			holder.fzt_commodity_imgPic = ((ImageView) convertView
					.findViewById(R.id.img_products));
			holder.layout_flag = ((LinearLayout) convertView
					.findViewById(R.id.layout_flag));
			holder.getFzt_commodity_tv_content = (TextView) convertView
					.findViewById(R.id.tv_title1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Fields are set in key order. A missing or mistyped key jumps to the catch: fields set
		// before it keep their new values, and later ones keep what the recycled view showed.
		try {
			if (list.get(position) != null) {
				XUtil.display(holder.fzt_commodity_imgPic,
						MyUrl.urlPic
								+ list.get(position).getString("wap_pic"),
						false);
				holder.fzt_commodity_tv_name.setText(list.get(position)
						.getString("title"));
				holder.getFzt_commodity_tv_content.setText(list.get(position)
						.getString("title1"));
				// Thousandths keep their fraction, e.g. 25600 shows "25.6" and 999 shows "0.999".
				holder.fzt_commodity_tv_price.setText(BigDecimal.valueOf(list.get(position)
						.getInt("money"), 3).stripTrailingZeros().toPlainString());
				// getJSONObject throws when attribute is absent or not an object. That lands in
				// the outer catch, which hides the tag row.
				if (list.get(position).getJSONObject("attribute") != null
						&& !list.get(position).getJSONObject("attribute")
								.toString().equals("null")) {
					holder.layout_flag.setVisibility(View.VISIBLE);
					Iterator<?> iterator = list.get(position)
							.getJSONObject("attribute").keys();
					// Removes the tags from the product this view showed before. Without this, a
					// recycled view would collect tags from every product it has displayed.
					holder.layout_flag.removeAllViews();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						// Each entry has its own try, so an entry lacking title or color is
						// skipped while the others still get tags. Titles containing "首页", "头条" or
						// "固订" also get no tag.
						try {
							if (!list.get(position)
									.getJSONObject("attribute")
									.getJSONObject(key).getString("title")
									.contains("首页")
									&& !list.get(position)
											.getJSONObject("attribute")
											.getJSONObject(key)
											.getString("title").contains("头条")
									&& !list.get(position)
											.getJSONObject("attribute")
											.getJSONObject(key)
											.getString("title").contains("固订")) {

								addView1(
										holder.layout_flag,
										list.get(position)
												.getJSONObject("attribute")
												.getJSONObject(key)
												.getString("title"),
										list.get(position)
												.getJSONObject("attribute")
												.getJSONObject(key)
												.getString("color"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					holder.layout_flag.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			holder.layout_flag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Adds one tag to viewGrop. The colour loses any "#" and gets "D9" prefixed as its alpha byte,
	 * so "#ff5500" becomes "#D9ff5500". A three-digit colour such as "#f50" yields "#D9f50", which
	 * Color.parseColor rejects, so the catch leaves the background untouched.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void addView1(LinearLayout viewGrop, String title, String color) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		linearLayout = LayoutInflater.from(context);
		View view = linearLayout.inflate(R.layout.layout_flag_item, null);
		TextView tv_flag = ((TextView) view.findViewById(R.id.tv_flag));
		try {
			// mutate gives this tag its own drawable state, so setting the colour does not tint
			// other views that loaded biaoqian_rect.
			GradientDrawable drawable = (GradientDrawable) ContextCompat
					.getDrawable(context, R.drawable.biaoqian_rect).mutate();
			drawable.setColor(Color.parseColor("#D9"
					+ color.replace("#", "")));
			tv_flag.setBackground(drawable);
		} catch (Exception e) {
			// 颜色无效时保留默认背景
		}
		tv_flag.setText(title);
		view.setLayoutParams(lp);
		viewGrop.addView(view);
	}

	/**
	 * Views looked up once per inflated row; getFzt_commodity_tv_content holds tv_title1.
	 */
	class ViewHolder {
		private TextView fzt_commodity_tv_name;
		private TextView getFzt_commodity_tv_content;
		private TextView fzt_commodity_tv_price;
		private ImageView fzt_commodity_imgPic;
		private LinearLayout layout_flag;
	}
}

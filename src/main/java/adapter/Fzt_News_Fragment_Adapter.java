/*
 * Binds a list of news JSON objects to ListView rows that show an image, title, description, view
 * count and time. getView inflates a row and caches its views in a ViewHolder tag on first use,
 * then fills each field with the opt getters, so absent keys fall back to defaults instead of
 * throwing.
 */
package adapter;

import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条适配器
 * 
 */
public class Fzt_News_Fragment_Adapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;
	private LayoutInflater inflater;

	public Fzt_News_Fragment_Adapter(List<JSONObject> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder viewHolder;
		// Recycled rows reuse the holder, so each field below is set on every path to avoid
		// showing another item's data.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.news_fragment_item1, null);
			viewHolder.tv_browse = (TextView) convertView
					.findViewById(R.id.tv_browse);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_describe = (TextView) convertView
					.findViewById(R.id.tv_describe);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.news_fragment_item_img = (ImageView) convertView.findViewById(R.id.news_fragment_item_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		try {

			// optString gives an empty string for a missing key, so the empty check decides; a row
			// without a picture hides the image view.
			if (list.get(position).optString("wap_pic") != null&&!list.get(position).optString("wap_pic").isEmpty()) {
				viewHolder.news_fragment_item_img.setVisibility(View.VISIBLE);
				XUtil.display(viewHolder.news_fragment_item_img, MyUrl.urlPic+list.get(position).optString("wap_pic"),false);
			}else{
				viewHolder.news_fragment_item_img.setVisibility(View.GONE);
			}
			
			// A missing or empty title or description shows "未编辑".
			if(list.get(position).optString("title") != null&&!list.get(position).optString("title").isEmpty()){
				viewHolder.tv_title.setText(list.get(position).optString("title"));
			}else{
				viewHolder.tv_title.setText("未编辑");
			}
			
			if(list.get(position).optString("describe") != null&&!list.get(position).optString("describe").isEmpty()){
				viewHolder.tv_describe.setText(list.get(position).optString("describe"));
			}else{
				viewHolder.tv_describe.setText("未编辑");
			}
			
			// A missing or non-numeric "mouse" shows as 0.
			viewHolder.tv_browse.setText("浏览 "+list.get(position).optInt("mouse"));
			// optLong returns 0 when addtime is missing or not a number, which blanks the time;
			// otherwise its decimal string is formatted by TimeUtils.timeslashData.
			if(list.get(position).optLong("addtime")!=0){
				viewHolder.tv_time.setText("Time："+TimeUtils.timeslashData(""+list.get(position).optLong("addtime")));
			}else{
				viewHolder.tv_time.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tv_browse;
		private TextView tv_title;
		private TextView tv_describe;
		private TextView tv_time;
		ImageView news_fragment_item_img;
	}
}

/*
 * Lists MoneyDetail records. Each row shows a shared type label, two formats of the add time, the
 * content text and the amount in yuan. The label starts as "区域补助", and setTypeContent changes it
 * for every row.
 */
package adapter;

import Utils.TimeUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.MoneyDetail;

import com.example.tanbo.fzt.R;

import java.util.List;

/**
 * 零钱收入明细适配器
 */
public class Fzt_MoneyDetail_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater linearLayout;
	private int choosePositio = -1;
	private String type = "区域补助";
	private List<MoneyDetail> list;

	public Fzt_MoneyDetail_Adapter(Context context, List<MoneyDetail> list) {
		this.list = list;
		this.context = context;
		linearLayout = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MoneyDetail getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows already on screen show the new label only when they are next bound by getView.
	 */
	public void setTypeContent(String type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = linearLayout.inflate(R.layout.fzt_moneydetail_item, null);
			holder.fzt_moneyDetail_tv_time1 = (TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_time1);
			holder.fzt_moneyDetail_tv_time2 = (TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_time2);
			holder.fzt_moneyDetail_tv_original = (TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_original);
			holder.fzt_moneyDetail_tv_money = (TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_money);
			holder.fzt_moneyDetail_tv_address = (TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_address);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.fzt_moneyDetail_tv_original.setText(type);
		holder.fzt_moneyDetail_tv_time2.setText(TimeUtils.timeslash(list.get(position).getAddtime() + ""));
		holder.fzt_moneyDetail_tv_address.setText(list.get(position).getContent());
		holder.fzt_moneyDetail_tv_time1.setText(TimeUtils.changeweekOne(list.get(position).getAddtime() + ""));
		// The stored amount is divided by 1000.0, so 1500 shows as "1.5元" and 2000 as "2.0元",
		// since the double keeps its decimal point.
		holder.fzt_moneyDetail_tv_money.setText(list.get(position).getMoney() / 1000.0 + "元");
		return convertView;
	}


	class ViewHolder {
		private TextView fzt_moneyDetail_tv_time1, fzt_moneyDetail_tv_time2, fzt_moneyDetail_tv_original, fzt_moneyDetail_tv_money, fzt_moneyDetail_tv_address;
	}
}

/*
 * Binds withdrawal records to rows that reuse the fund-detail row layout. Each row shows the
 * record's timestamp twice, once through each of two TimeUtils formatters, then a fixed "提现"
 * label, the record's text and the amount in yuan. A recycled convertView keeps the old row's
 * text, so every field is set on each call, not only when the row is first inflated.
 */
package adapter;

import Utils.TimeUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.WithDrawRecord;

import com.example.tanbo.fzt.R;

import java.util.List;

/**
 * 提现记录：与资金明细同样的行（日期、说明、金额）。
 */
public class Fzt_WithdrawlRecord_Adapter extends BaseAdapter {
    /**
     * The list is held by reference: getCount and getView read it directly, so after changing it
     * the caller must call notifyDataSetChanged.
     */
    private List<WithDrawRecord> list;
    private LayoutInflater inflater;

    public Fzt_WithdrawlRecord_Adapter(Context context, List<WithDrawRecord> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WithDrawRecord getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the parent's layout params are not applied to the row
            // root.
            convertView = inflater.inflate(R.layout.fzt_moneydetail_item, null);
        }
        // addtime is turned into a string by concatenation before formatting. The amount is stored
        // in thousandths of a yuan, so money 12500 divided by 1000.0 is shown as "12.5元".
        WithDrawRecord record = list.get(position);
        ((TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_time1)).setText(TimeUtils.changeweekOne(record.getAddtime() + ""));
        ((TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_time2)).setText(TimeUtils.timeslash(record.getAddtime() + ""));
        ((TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_original)).setText("提现");
        ((TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_address)).setText(record.getContent());
        ((TextView) convertView.findViewById(R.id_2.fzt_moneyDetail_tv_money)).setText(record.getMoney() / 1000.0 + "元");
        return convertView;
    }
}

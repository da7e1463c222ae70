/*
 * Lists MyMember entries for picking one, with two row layouts chosen per entry. Entries whose
 * level contains 商 use the second layout, which shows name and full mobile; all others use the
 * first, which also shows the level in full-width brackets and a masked mobile. getItemViewType
 * decides the layout, and getView uses that value both to inflate a fresh row and to cast a
 * recycled row's tag back to the matching holder. Both layouts load the avatar through XUtil,
 * taking the head value as given when it contains http and appending it to MyUrl.urlPic otherwise.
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

import bean.MyMember;

import com.example.tanbo.fzt.R;

import java.util.List;

public class Fzt_ChooseSale_Adapter extends BaseAdapter {
    private Context context;
    private List<MyMember> list;
    private LayoutInflater inflater;

    //判断viewType
    public static final int LAYOUTONE = 1;
    public static final int LAYOUTTWO = 2;

    public Fzt_ChooseSale_Adapter(List<MyMember> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The test is a substring match, so a level containing 商 anywhere selects the second
        // layout; a null level throws here.
        if (list.get(position).getLevel().contains("商")) {  //如果是商家

            return LAYOUTTWO;
        } else {
            return LAYOUTONE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects each view type to lie between 0 and this count minus one; returning 3
        // keeps types 1 and 2 in range, and type 0 never occurs.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        // Computed once and reused for inflating, for choosing the holder type and for binding, so
        // all three steps agree for this row.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType) {
                case LAYOUTONE:
                    viewHolder1 = new ViewHolder1();
                    convertView = inflater.inflate(R.layout.choosesale_item2, null);
                    viewHolder1.fzt_chooseSale_img_userPic = (ImageView) convertView.findViewById(R.id.fzt_layout_chooseSale_img_userPic);
                    viewHolder1.fzt_chooseSale_tv_name = (TextView) convertView.findViewById(R.id.tv_userName);
                    viewHolder1.fzt_chooseSale_tvLevel = (TextView) convertView.findViewById(R.id.fzt_layout_chooseSale_tv_userName);
                    viewHolder1.fzt_chooseSale_tv_phone = (TextView) convertView.findViewById(R.id.fzt_layout_chooseSale_tv_memberLevel);
                    convertView.setTag(viewHolder1);
                    break;
                case LAYOUTTWO:
                    viewHolder2 = new ViewHolder2();
                    convertView = inflater.inflate(R.layout.choosesale_item1, null);
                    viewHolder2.fzt_chooseSale_img_userPic2 = (ImageView) convertView.findViewById(R.id.fzt_layout_chooseSale_img_userPic);
                    viewHolder2.fzt_chooseSale_tv_name2 = (TextView) convertView.findViewById(R.id.fzt_layout_chooseSale_tv_memberLevel);
                    viewHolder2.fzt_chooseSale_tv_phone = (TextView) convertView.findViewById(R.id.fzt_layout_chooseSale_tv_userName);
                    convertView.setTag(viewHolder2);
                    break;
            }
        } else {
            // ListView hands back a recycled row only of the same view type, so the tag cast
            // matches the holder stored when that row was inflated.
            switch (viewType) {
                case LAYOUTONE:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
                case LAYOUTTWO:
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }
        switch (viewType) {
            case LAYOUTONE:
                viewHolder1.fzt_chooseSale_tv_name.setText(list.get(position).getName());
                viewHolder1.fzt_chooseSale_tvLevel.setText("（" + list.get(position).getLevel() + "）");
                // Keeps the first three and last three characters around four asterisks:
                // 13812345678 becomes 138****678. A mobile shorter than three characters throws
                // StringIndexOutOfBoundsException.
                String mobile = list.get(position).getMobile().substring(0, 3) + "****" + list.get(position).getMobile().substring(list.get(position).getMobile().length() - 3);
                viewHolder1.fzt_chooseSale_tv_phone.setText("电话：" + mobile);
                // A head containing http is loaded as a full URL; any other value is appended to
                // MyUrl.urlPic.
                if (list.get(position).getHead().contains("http")) {
                    XUtil.display(viewHolder1.fzt_chooseSale_img_userPic, list.get(position).getHead(), true);

                } else {
                    XUtil.display(viewHolder1.fzt_chooseSale_img_userPic, MyUrl.urlPic+list.get(position).getHead(), true);

                }
                break;
            case LAYOUTTWO:
                if (list.get(position).getHead().contains("http")) {
                    XUtil.display(viewHolder2.fzt_chooseSale_img_userPic2, list.get(position).getHead(), true);
                } else {
                    XUtil.display(viewHolder2.fzt_chooseSale_img_userPic2, MyUrl.urlPic+list.get(position).getHead(), true);
                }
                viewHolder2.fzt_chooseSale_tv_name2.setText(list.get(position).getName());
                // This layout shows the mobile unmasked, unlike the first one.
                viewHolder2.fzt_chooseSale_tv_phone.setText(list.get(position).getMobile());
                break;
        }
        return convertView;
    }

    class ViewHolder1 {
        ImageView fzt_chooseSale_img_userPic;
        TextView fzt_chooseSale_tv_name;
        TextView fzt_chooseSale_tvLevel;
        TextView fzt_chooseSale_tv_phone;
    }

    class ViewHolder2 {
        ImageView fzt_chooseSale_img_userPic2;
        TextView fzt_chooseSale_tv_name2;
        TextView fzt_chooseSale_tv_phone;
    }

}

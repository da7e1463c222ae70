/*
 * Lists delivery addresses given as strings and tracks one row chosen as default through
 * choosePositio, where -1 means none. getView colours each row's default marker from that index
 * and attaches one shared click listener to the row's marker, edit and delete controls. The
 * listener flashes the tapped control with the bg_alpha animation and updates the choice by
 * position. The choice is an index, so it stays on the same position if the list changes
 * underneath.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.List;

public class Fzt_DeliveryAddress_Adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater linearLayout;
    /**
     * Index of the default row, or -1 when none is chosen; it is compared with positions, not list
     * contents.
     */
    private int choosePositio=-1;
    private List<String> list;


    public Fzt_DeliveryAddress_Adapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
        linearLayout = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_deliveryaddress_adapter_item, null);
            holder.fzt_deliveryAddress_tv_nameAndPhoneNumber=(TextView) convertView.findViewById(R.id.fzt_deliveryAddress_tv_nameAndPhoneNumber);
            holder.fzt_deliveryAddress_tv_address=(TextView) convertView.findViewById(R.id.fzt_deliveryAddress_tv_address);
            holder.fzt_deliveryAddress_tv_moren=(TextView) convertView.findViewById(R.id.fzt_deliveryAddress_tv_moren);
            holder.fzt_deliveryAddress_tv_edit=(LinearLayout) convertView.findViewById(R.id.fzt_deliveryAddress_layout_edit);
            holder.fzt_deliveryAddress_tv_delete=(LinearLayout) convertView.findViewById(R.id.fzt_deliveryAddress_layout_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The marker colour is set on every bind because a recycled row would otherwise keep the
        // colour of the row it showed before.
        if(choosePositio==position){
            holder.fzt_deliveryAddress_tv_moren.setTextColor(context.getResources().getColor(R.color.themeColor));
        }else{
            holder.fzt_deliveryAddress_tv_moren.setTextColor(context.getResources().getColor(R.color.huise));
        }
        // The address text is set to the row's position, so the third row shows 2.
        holder.fzt_deliveryAddress_tv_address.setText(""+position);
        final ViewHolder finalHolder = holder;
        // A new listener is built on each bind, capturing this position and holder, so a recycled
        // row acts on the item it currently shows.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                //绘制动画实例
                v.startAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
                if(v.getId()== R.id.fzt_deliveryAddress_tv_moren){
                    // Tapping the default marker toggles it: it selects this row, or clears the
                    // choice if this row was already chosen. Choosing a row rebinds the list, so
                    // the row chosen before loses its colour.
                    if(choosePositio!=position){
                        choosePositio=position;
                        finalHolder.fzt_deliveryAddress_tv_moren.setTextColor(context.getResources().getColor(R.color.themeColor));
                        notifyDataSetChanged();
                    }else{
                        choosePositio=-1;
                        finalHolder.fzt_deliveryAddress_tv_moren.setTextColor(context.getResources().getColor(R.color.huise));
                    }
                }
                // Deleting the default row only clears the choice; the string list is not changed
                // by this adapter.
                if(v.getId()== R.id.fzt_deliveryAddress_layout_delete){
                    if(choosePositio==position){

                        choosePositio=-1;
                    }
                }
            }
        };
        holder.fzt_deliveryAddress_tv_moren.setOnClickListener(onClickListener);
        // Edit taps reach the listener but match neither id check, so they only play the
        // animation.
        holder.fzt_deliveryAddress_tv_edit.setOnClickListener(onClickListener);
        holder.fzt_deliveryAddress_tv_delete.setOnClickListener(onClickListener);
        return convertView;
    }


    class ViewHolder {
        private LinearLayout fzt_deliveryAddress_tv_delete,fzt_deliveryAddress_tv_edit;
        private TextView fzt_deliveryAddress_tv_nameAndPhoneNumber,fzt_deliveryAddress_tv_address,fzt_deliveryAddress_tv_moren;
    }
}

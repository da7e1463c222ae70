/*
 * Adapter for Area_merchants rows that shows a logo, title, goods count and order count, with a
 * slide-in menu per row and animated deletion. choosePositio records the single row whose menu was
 * last opened. getView shows the menu on that row and gives every other row the layout's inflated
 * default visibility, so recycled views do not carry an open menu. Tapping img_right records the
 * position and slides the menu in. Tapping delete zooms the row out, then removes the item, clears
 * choosePositio and redraws. Modify shares the listener but only plays the tap animation.
 */
package adapter;

import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.Area_merchants;

import com.example.tanbo.fzt.R;

import java.util.List;

public class Fzt_BussinessManage_Adapter extends BaseAdapter{
    /**
     * -1 means no row's menu is marked open; only one position is remembered at a time.
     */
    private int choosePositio = -1;
    private Context context;
    private LayoutInflater linearLayout;
    private List<Area_merchants> list;

    public Fzt_BussinessManage_Adapter(Context context,List<Area_merchants> list) {
        this.list=list;
        this.context=context;
        this.linearLayout=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Area_merchants getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ViewHolder holder1;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_bussiness_manage_item,null);

            holder.fzt_me_layout_bussinessManage_relayout_modify = (RelativeLayout)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_relayout_modify);
            holder.fzt_me_layout_bussinessManage_relayout_delete = (RelativeLayout)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_relayout_delete);
            holder.fzt_me_layout_bussinessManage_layout_menu = (LinearLayout)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_layout_menu);
            // Captured once from the freshly inflated XML, so it always holds the layout's
            // default. getView can then restore it on rows that are not choosePositio.
            holder.menu_visibility = holder.fzt_me_layout_bussinessManage_layout_menu.getVisibility();
            holder.fzt_me_layout_bussinessManage_img_right = (ImageView)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_img_right);

            holder.fzt_me_layout_bussinessManage_imgPic = (ImageView)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_imgPic);

            holder.fzt_me_layout_bussinessManage_tv_title = (TextView)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_tv_title);
            holder.fzt_me_layout_bussinessManage_tv_count = (TextView)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_tv_count);
            holder.fzt_me_layout_bussinessManage_tv_order = (TextView)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_order);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // getLogo must not be null. An empty logo shows the moren_merchants drawable instead of
        // loading anything.
        if (!list.get(position).getLogo().isEmpty()){

            // A value containing "http" is loaded as-is; otherwise it is treated as a path. For
            // example, "a/b.png" becomes MyUrl.urlPic + "a/b.png".
            if (list.get(position).getLogo().contains("http")){
                XUtil.display(holder.fzt_me_layout_bussinessManage_imgPic,list.get(position).getLogo(),false);
            }
            else {
                XUtil.display(holder.fzt_me_layout_bussinessManage_imgPic, MyUrl.urlPic + list.get(position).getLogo(), false);
            }
        }
        else {
            holder.fzt_me_layout_bussinessManage_imgPic.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.moren_merchants));
        }
        // Example: with choosePositio 2, row 2 shows the menu and every other row gets
        // menu_visibility.
        holder.fzt_me_layout_bussinessManage_layout_menu.setVisibility(position == choosePositio ? View.VISIBLE : holder.menu_visibility);


        holder.fzt_me_layout_bussinessManage_tv_title.setText(list.get(position).getTitle());//商圈标题名称
        // Concatenating with "" ensures the CharSequence overload of setText is used rather than
        // the int resource-id overload.
        holder.fzt_me_layout_bussinessManage_tv_count.setText(""+list.get(position).getGoods_count());//商品数量
        holder.fzt_me_layout_bussinessManage_tv_order.setText(""+list.get(position).getOrder_count());//订单数量


        holder1 = holder;

        // The row view is captured so the delete click can animate this row.
        final View finalConvertView = convertView;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                Animation animation = AnimationUtils.loadAnimation(context,R.anim.bg_alpha);
                v.startAnimation(animation);
                switch (v.getId()){

                    case R.id.fzt_me_layout_bussinessManage_img_right:
                        holder1.fzt_me_layout_bussinessManage_layout_menu.setTag(""+position);
                        // Set before the animation starts, so a redraw during it already keeps
                        // this row's menu visible. A previously opened row is hidden only when
                        // getView next binds it.
                        choosePositio = position;


                        Animation in_right = AnimationUtils.loadAnimation(context,R.anim.in_from_right);
                        in_right.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // getView keeps the menu open only on the row recorded in
                                // choosePositio; other rows get the layout's default.
                                holder1.fzt_me_layout_bussinessManage_layout_menu.setVisibility(View.VISIBLE);
                                // Drops the finished in_from_right animation now that the menu has
                                // been made visible.
                                holder1.fzt_me_layout_bussinessManage_layout_menu.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder1.fzt_me_layout_bussinessManage_layout_menu.startAnimation(in_right);

                        break;
                    case R.id.fzt_me_layout_bussinessManage_relayout_delete:

                        // The item is not removed here; removeListItem defers removal until the
                        // zoom-out ends.
                        removeListItem(finalConvertView, position);

                        break;

                    default:
                        break;
                }
            }
        };

        holder.fzt_me_layout_bussinessManage_img_right.setOnClickListener(click);
        holder.fzt_me_layout_bussinessManage_relayout_delete.setOnClickListener(click);
        holder.fzt_me_layout_bussinessManage_relayout_modify.setOnClickListener(click);


        return convertView;
    }

    //item删除动画
    protected void removeListItem(final View rowView, final int positon) {
        // The item object is captured and later removed with list.remove(Object), so the right
        // item goes even if indices change before the animation ends.
        final Area_merchants item = list.get(positon);
        Animation.AnimationListener animationListener=new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // choosePositio is reset only when an item was actually removed, since the stored
                // index would otherwise point at a shifted row.
                if (list.remove(item)) {
                    choosePositio = -1;
                }
                // The redraw runs after removal even if nothing was removed, so the animated row
                // is rebound to current data.
                notifyDataSetChanged();
                animation.cancel();
            }
        };
        Animation animation = AnimationUtils.loadAnimation(rowView.getContext(), R.anim.zoom_out);
        animation.setAnimationListener(animationListener);
        rowView.startAnimation(animation);
    }



    /**
     * Caches one inflated row's views plus the menu's default visibility for reuse across binds.
     */
    class ViewHolder {
        private RelativeLayout fzt_me_layout_bussinessManage_relayout_modify,fzt_me_layout_bussinessManage_relayout_delete;
        private LinearLayout fzt_me_layout_bussinessManage_layout_menu;
        private int menu_visibility;
        private ImageView fzt_me_layout_bussinessManage_img_right,//右侧图片（如果是编辑，则显示为全选按钮）
                fzt_me_layout_bussinessManage_imgPic;//商圈图片

        private TextView fzt_me_layout_bussinessManage_tv_title,//商圈名称
                fzt_me_layout_bussinessManage_tv_count,//商品数量
                fzt_me_layout_bussinessManage_tv_order;//订单数量
    }

}

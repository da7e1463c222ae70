/*
 * Lists products held as raw JSONObjects, showing picture, shelf state, title, original and
 * current price, sales and a strip of coloured attribute tags. getView binds each row from the
 * keys wap_pic, shelf, title, money1, money, sell and attribute; formatPrice turns the stored
 * thousandths into display text, and addView1 builds one tag per attribute entry into the row's
 * layout_flag. A JSONException in the main binding stops the rest of that row's binding, so the
 * fields not yet set keep what the recycled row showed before.
 */
package adapter;

import Utils.MyUrl;
import Utils.XUtil;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fzt_Commodity_Manage_Online_Adapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater linearLayout;
    private Map<String, View> map = new HashMap<String, View>();
    private int choosePositio=-1;
    private List<JSONObject> list;
    public Fzt_Commodity_Manage_Online_Adapter2(Context context, List<JSONObject> list) {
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_commodity_management_online_item2, null);
            holder.fzt_commodity_tv_sales=(TextView) convertView.findViewById(R.id.fzt_commodity_tv_sales);
            holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
            holder.fzt_commodity_tv_originalPrice=(TextView) convertView.findViewById(R.id.fzt_commodity_tv_originalPrice);
            holder.fzt_commodity_tv_name=(TextView) convertView.findViewById(R.id.fzt_commodity_tv_name);
            holder.fzt_commodity_tv_price=(TextView) convertView.findViewById(R.id.fzt_commodity_tv_price);
            holder.fzt_commodity_imgPic=(ImageView) convertView.findViewById(R.id.fzt_commodity_userPic);
            holder.layout_flag=(LinearLayout) convertView.findViewById(R.id.layout_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        try {
            // Tags the image with its wap_pic value; when the key is missing, the tag is not
            // replaced and a recycled row keeps its old one.
            holder.fzt_commodity_imgPic.setTag(list.get(position).getString("wap_pic"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The tag was just set to wap_pic, so the check passes whenever that key exists. On a
            // fresh row without wap_pic the tag is null and only the picture is skipped; on a
            // recycled row the old tag makes getString throw, and the rest of the row is left
            // unbound.
            if(holder.fzt_commodity_imgPic.getTag()!=null&&holder.fzt_commodity_imgPic.getTag().equals(list.get(position).getString("wap_pic"))){
                if(list.get(position).getString("wap_pic").contains("http")){
                    XUtil.display(holder.fzt_commodity_imgPic,list.get(position).getString("wap_pic"),false);
                }else{
                    XUtil.display(holder.fzt_commodity_imgPic,MyUrl.urlPic+list.get(position).getString("wap_pic"),false);
                }
            }
            // A shelf text containing 下架 reads as taken down; any other value, including an empty
            // one, reads as on the shelf.
            if(list.get(position).getString("shelf").contains("下架")){
                holder.tv_state.setText("已下架");
            }else{
                holder.tv_state.setText("已上架");
            }
            holder.fzt_commodity_tv_name.setText(list.get(position).getString("title"));
            // Prices are stored in thousandths and shown with their fraction: 12500 shows as 12.5.
            holder.fzt_commodity_tv_originalPrice.setText("原价："+formatPrice(list.get(position),"money1"));
            holder.fzt_commodity_tv_sales.setText("销量："+list.get(position).getInt("sell"));
            holder.fzt_commodity_tv_price.setText(""+formatPrice(list.get(position),"money"));
            // Recycled rows still hold the previous item's tags, so the strip is cleared before
            // this item's tags are added; without it tags would pile up on scrolling.
            holder.layout_flag.removeAllViews();
            // Each key under attribute must map to an object with title and color. A bad entry is
            // skipped on its own by the inner catch, while a missing attribute object ends the
            // row's binding.
            Iterator<?> it = list.get(position).getJSONObject("attribute").keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                try {

                    addView1(holder.layout_flag,list.get(position).getJSONObject("attribute").getJSONObject(key).getString("title"),
                            list.get(position).getJSONObject("attribute").getJSONObject(key).getString("color"));

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * An exact multiple of 1000 prints as a whole number; otherwise the value is read with three
     * decimal places and trailing zeros are dropped, so 12000 gives 12 and 12340 gives 12.34. A
     * missing or non-numeric key throws JSONException to the caller.
     */
    private String formatPrice(JSONObject obj, String name) throws JSONException {
        long v = obj.getLong(name);
        return v % 1000 == 0 ? String.valueOf(v / 1000)
                : BigDecimal.valueOf(v, 3).stripTrailingZeros().toPlainString();
    }

    /**
     * Builds one tag from layout_flag_item with the given title and a tinted background, sized to
     * its content, and appends it to the strip.
     */
    private void addView1(LinearLayout viewGrop, final String title, String color) {
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayout=LayoutInflater.from(context);
        final View view = linearLayout.inflate(R.layout.layout_flag_item, null);
        TextView tv_flag=(TextView) view.findViewById(R.id.tv_flag) ;
        try{
            // mutate() gives this tag its own drawable state, so setting its colour does not
            // recolour other views that use biaoqian_rect.
            GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.biaoqian_rect).mutate();
            // D9 is prefixed as the alpha byte of an #AARRGGBB string, so #FF0000 becomes
            // #D9FF0000. A colour that is not six hex digits, or a null one, fails here, and the
            // empty catch leaves the layout's default background.
            drawable.setColor(Color. parseColor("#D9"+color.replace("#","")));
            tv_flag.setBackground(drawable);
        }catch (Exception e){}

        tv_flag.setText(title);
        view.setLayoutParams(lp);
        viewGrop.addView(view);
    }
    class ViewHolder {
        private TextView fzt_commodity_tv_sales,tv_state,fzt_commodity_tv_name,fzt_commodity_tv_originalPrice,fzt_commodity_tv_price;
        private LinearLayout layout_flag;
        private ImageView fzt_commodity_imgPic;

    }
}

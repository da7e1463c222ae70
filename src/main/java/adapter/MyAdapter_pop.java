/*
 * Binds a JSONArray of entries to list rows that each show a title and a picture. The constructor
 * keeps the array by reference and caches the screen metrics and an ACache handle. getView reads
 * each entry's "title" and "pic" fields. It shows a bitmap from the cache when one is stored under
 * the "pic" value, and otherwise loads the picture from MyUrl.urlPic plus that value.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapter_pop extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private JSONArray list;
    private ACache mcache;
    private DisplayMetrics dm;

    public MyAdapter_pop(Context context, JSONArray list) {
        this.context = context;
        this.list = list;
        mcache = ACache.get(context);
        inflater = LayoutInflater.from(context);
        dm = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {

        return list.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the position holds no JSONObject, so callers must
        // handle a null item.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolders holders;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_expandlist_child_item, null);
            holders = new ViewHolders();
            holders.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holders.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
            convertView.setTag(holders);
        } else {
            holders = (ViewHolders) convertView.getTag();
        }
        // Sets the picture height to half of one third of the screen width left after subtracting
        // the dimension; e.g. a 1080 px screen with a 240 px dimension gives (1080 - 240) / 3 ×
        // 0.5 = 140 px.
        holders.img_pic.getLayoutParams().height = (int) ((dm.widthPixels - context.getResources().getDimension(R.dimen.width_232_8)) / 3f * 0.5);
        try {
            if (list.getJSONObject(position) != null) {
                holders.tv_name.setText(list.getJSONObject(position).getString("title"));
                // The cache lookup uses the raw "pic" value as its key, while the network load
                // prefixes that value with MyUrl.urlPic.
                if (mcache.getAsBitmap(list.getJSONObject(position).getString("pic")) != null)
                    holders.img_pic.setImageBitmap(mcache.getAsBitmap(list.getJSONObject(position).getString("pic")));
                else
                    XUtil.display(holders.img_pic, MyUrl.urlPic + list.getJSONObject(position).getString("pic"), false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolders {
        private TextView tv_name;
        private ImageView img_pic;
    }
}

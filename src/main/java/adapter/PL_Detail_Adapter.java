/*
 * Binds review entries (JSONObjects) to rows showing a nickname, text, time, avatar, a five-star
 * score and a row of picture thumbnails. getView fills the fixed fields and stars, then rebuilds
 * the thumbnail strip from the comma-separated "pics" string through addImage. Tapping a thumbnail
 * calls Thumb. Thumb opens PicViewActivity with the picture URL, an image source, a memory-cache
 * key, and the thumbnail's on-screen rectangle and scale type.
 */
package adapter;

import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;
import Utils.images.FengNiaoImageSource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.activity.PicViewActivity;
import com.example.tanbo.fzt.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PL_Detail_Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<JSONObject> list;
    private DisplayMetrics dm;

    public PL_Detail_Adapter(List<JSONObject> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        dm = context.getResources().getDisplayMetrics();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder_pl hoder_pl;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pl_item, null);
            hoder_pl = new ViewHoder_pl();
            hoder_pl.tv_plName = (TextView) convertView.findViewById(R.id.pl_tvName);
            hoder_pl.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            hoder_pl.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            hoder_pl.pl_imgPic = (ImageView) convertView.findViewById(R.id.pl_imgPic);
            hoder_pl.layout_add = (LinearLayout) convertView.findViewById(R.id.layout_add);
            hoder_pl.layout_level = (LinearLayout) convertView.findViewById(R.id.layout_level);
            convertView.setTag(hoder_pl);
        } else {
            hoder_pl = (ViewHoder_pl) convertView.getTag();
        }

        if (list.get(position) != null) {
            try {

                hoder_pl.tv_plName.setText(list.get(position).getString("nickname"));
                hoder_pl.tv_content.setText(list.get(position).getString("content"));
                // "addtime" is read as a long and passed to TimeUtils.timedate as a string.
                hoder_pl.tv_time.setText(TimeUtils.timedate("" + list.get(position).getLong("addtime")));
                // An empty "head" clears the avatar, so a recycled row does not keep the previous
                // reviewer's picture.
                if (!list.get(position).getString("head").isEmpty())
                    XUtil.display(hoder_pl.pl_imgPic, MyUrl.urlPic + list.get(position).getString("head"), true);
                else
                    hoder_pl.pl_imgPic.setImageDrawable(null);

                //改变星星
                for (int i = 0; i < 5; i++) {
                    // Full stars come from integer division of "score" by 100, so 350 gives 3 full
                    // and 2 empty stars. layout_level must hold at least five ImageView children.
                    if (i < list.get(position).getInt("score") / 100) {
                        ((ImageView) hoder_pl.layout_level.getChildAt(i)).setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.pinglun_xing_cdr1));//满星
                    } else {
                        ((ImageView) hoder_pl.layout_level.getChildAt(i)).setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.pinglun_xing_cdr0));//空星
                    }
                }

                //添加图片
                if (list.get(position).getString("pics").isEmpty()) {
                    // An empty "pics" hides the strip, and the strip is also cleared so old
                    // thumbnails do not remain for a later bind.
                    hoder_pl.layout_add.setVisibility(View.GONE);
                    hoder_pl.layout_add.removeAllViews();
                } else {
                    hoder_pl.layout_add.setVisibility(View.VISIBLE);
                    // Clearing before adding keeps thumbnails from piling up when a recycled row
                    // is rebound.
                    hoder_pl.layout_add.removeAllViews();
                    // Each comma-separated name becomes one thumbnail, e.g. "a.jpg,b.jpg" gives
                    // two.
                    for (int i = 0; i < list.get(position).getString("pics").split(",").length; i++) {
                        addImage(hoder_pl.layout_add, list.get(position).getString("pics").split(",")[i]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }


    /**
     * Adds one square thumbnail for picture name s, loaded from MyUrl.urlPic plus s, which opens
     * the viewer when tapped.
     */
    private void addImage(LinearLayout layout_add, final String s) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = (int) ((dm.widthPixels - context.getResources().getDimension(R.dimen.width_20_8) * 2 - context.getResources().getDimension(R.dimen.width_12_8) * 3) / 4f);

        // The side length fits four thumbnails in the screen width after two width_20_8 margins
        // and three width_12_8 gaps; with a 1080 px screen and 30 and 18 px dimensions, (1080 - 60
        // - 54) / 4 = 241 px.
        params.height = params.width = (int) ((dm.widthPixels - context.getResources().getDimension(R.dimen.width_20_8) * 2 - context.getResources().getDimension(R.dimen.width_12_8) * 3) / 4f);
        // The first thumbnail takes the outer margin and later ones take the gap margin, matching
        // the widths above.
        if (layout_add.getChildCount() == 0)
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.width_20_8);
        else
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.width_12_8);
        imageView.setLayoutParams(params);
        XUtil.display(imageView, MyUrl.urlPic + s, false);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Thumb(imageView, new ImageViewAware(imageView), MyUrl.urlPic + s, MyUrl.urlPic + s);
            }
        });
        layout_add.addView(imageView);
    }

    /**
     * Both URL parameters get the same full URL from addImage. The cache key is built by
     * universal-image-loader's MemoryCacheUtils from url_max and the thumbnail's measured width
     * and height.
     */
    private void Thumb(ImageView thumb, ImageViewAware thumbAware, String url, String url_max) {
        //看图activity
        Intent intent = new Intent(context, PicViewActivity.class).putExtra("url", url_max);

        intent.putExtra("image", new FengNiaoImageSource(url_max, 0, 0, url,
                thumbAware.getWidth(), thumbAware.getHeight()));
        ImageSize targetSize = new ImageSize(thumbAware.getWidth(), thumbAware.getHeight());
        String memoryCacheKey = MemoryCacheUtils.generateKey(url_max, targetSize);
        intent.putExtra("cache_key", memoryCacheKey);
        Rect rect = new Rect();
        // The thumbnail's visible rectangle in screen coordinates and its scale type are passed
        // along with the picture data.
        thumb.getGlobalVisibleRect(rect);
        intent.putExtra("rect", rect);
        intent.putExtra("scaleType", thumb.getScaleType());
        context.startActivity(intent);
    }

    /**
     * Holds the row's views for reuse; on each bind layout_add is refilled and the images in
     * layout_level are reset.
     */
    class ViewHoder_pl {
        private TextView tv_plName;
        private TextView tv_content;
        private TextView tv_time;
        private ImageView pl_imgPic;
        private LinearLayout layout_add;
        private LinearLayout layout_level;
    }
}

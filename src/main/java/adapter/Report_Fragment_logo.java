/*
 * Shows a grid of picked picture files and uploads each one, keeping the returned link in
 * `url_list` under the file's path. `getView` binds each cell. A non-empty path goes to
 * `showImage`, which displays the file, compresses it and hands a base64 copy to `postPic`.
 * `postPic` posts it and fills `url_list` when the reply arrives. A cell with an empty path shows
 * a placeholder with no delete button. Tapping delete dims the window and opens a confirm popup;
 * confirming removes the entry from both the list and the map the adapter was given, then
 * refreshes the grid.
 */
package adapter;

import MyView.MySimplePopuwindow;
import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Report_Fragment_logo extends BaseAdapter {


    private LayoutInflater inflater;

    private MySimplePopuwindow popupwindow;
    private MySimplePopuwindow.Listener listener;
    private Context context;

    /**
     * Picture file paths, one per grid cell; an empty string marks a placeholder cell. Delete
     * changes this list in place, so the caller's reference sees the removal.
     */
    private List<String> list;

    /**
     * Maps a file path to the uploaded picture's link. `postPic` adds entries and confirming a
     * delete removes them.
     */
    private Map<String ,String > url_list;

    public Report_Fragment_logo(Context context, List<String> list, Map<String,String> url_list) {

        this.context = context;
        this.list = list;

        inflater = LayoutInflater.from(context);

        this.url_list = url_list;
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

    class ViewHolder {
        private RelativeLayout report_fragment_relayout_delete;
        private ImageView img;
        private ProgressBar report_grid_item_progress;


    }

    /**
     * The listener is built first because the popup takes it in its constructor. The window is
     * then dimmed to 0.3 alpha, and the listener's dismiss callback restores it to 1.
     */
    private void initListItem(int positon,String url){
        setPopupWindowListener(positon,url);
        popupwindow=null;

        popupwindow=new MySimplePopuwindow((Activity) context,"删除图片","确定删除吗？删除后要恢复请重新选择。",listener,new View(context));
        backgroundAlpha(0.3f, (Activity)context);
    }
    /**
     * A fresh listener replaces the old one on every delete tap, so `position` refers to the cell
     * that was tapped last.
     */
    private void setPopupWindowListener(final int position ,final String url){
        listener=null;
        listener=new MySimplePopuwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f, (Activity)context);

            }

            @Override
            public void onClickListener(View v) {
                switch (v.getId()){
                    case R.id.zt_popSimple_tv_delete:
                        // The upload key must be removed before the list entry, because the key is
                        // list.get(position), the picture's path.
                        url_list.remove(list.get(position));
                        list.remove(position);
                        notifyDataSetChanged();
                        popupwindow.dismiss();
                        break;

                    case R.id.zt_popSimple_tv_cancel:
                        popupwindow.dismiss();
                        MyToast.makeText(context,"删除失败",Toast.LENGTH_LONG,2).show();
                        popupwindow.dismiss();
                        break;
                }
            }
        };
    }

    /**
     * Edits a copy of the window attributes; `setAttributes` is what applies the new alpha. 1 is
     * fully opaque and 0.3 is the dimmed state shown while the popup is open.
     */
    public void backgroundAlpha(float bgAlpha, Activity context) {

        WindowManager.LayoutParams lp = ( context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.report_grid_item, null);

            holder = new ViewHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.report_fragment_log);
            holder.report_grid_item_progress= (ProgressBar) convertView.findViewById(R.id.report_grid_item_progress);
            holder.report_fragment_relayout_delete= (RelativeLayout) convertView.findViewById(R.id.report_fragment_relayout_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            // A non-empty path starts a new upload each time the cell is bound. The else branch
            // hides delete and progress because a recycled view may still show them from a picture
            // cell.
            if (!list.get(position).isEmpty()) {
                showImage(list.get(position), holder.img,holder.report_grid_item_progress,position);
                holder.report_fragment_relayout_delete.setVisibility(View.VISIBLE);
            } else {
                holder.img.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.upfile_img_cdr1));
                holder.report_fragment_relayout_delete.setVisibility(View.GONE);
                holder.report_grid_item_progress.setVisibility(View.GONE);

            }
        // The listener reads `list.get(position)` when clicked, not when bound, so it sees the
        // list after any earlier deletes.
        final View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
                initListItem(position,list.get(position));
            }
        };
        holder.report_fragment_relayout_delete.setOnClickListener(onClickListener);

        return convertView;
    }

    /**
     * The form carries the JSON `{"img": base}` as `data`, plus a sign made with `XUtil.md5` from
     * that same data string and `time`. `time` is also sent, so both must use the one timestamp
     * taken here. The progress bar is shown here and hidden in both callbacks.
     */
    private void postPic(final String url_position, final Context context, final ProgressBar progressBar,String base) {
        progressBar.setVisibility(View.VISIBLE);
        long time = System.currentTimeMillis();
        String url = null;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject;

        url = MyUrl.url + MyUrl.postPic;
        jsonObject = new JSONObject();

        try {
            jsonObject.put("img", base);
            map.put("data", jsonObject.toString());
            map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");
            map.put("appid", MyUrl.appId);
            map.put("uid", MyApplication.getInstance().uid + "");
            map.put("time", time + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success. A link containing "http" is stored as is; otherwise
                    // `MyUrl.urlPic` is prepended, so "up/a.jpg" is stored as `MyUrl.urlPic` +
                    // "up/a.jpg".
                    if (result.getInt("status") == 0) {
                        if (result.getString("data").contains("http")) {
                            url_list.put(url_position, result.getString("data"));
                        } else {
                            url_list.put(url_position, MyUrl.urlPic + result.getString("data"));
                        }
                    } else {
                        // On a non-zero status the server's msg is shown and `url_list` keeps no
                        // entry for this path.
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a network error no link is stored for the path either.
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compresses the file with the library's default compressor for the upload. The cell itself is
     * drawn from the original file path through `XUtil.displaySD`.
     */
    private void showImage(String url_path, ImageView imageView, ProgressBar progressBar,int position) {

        Compressor compressedImage = Compressor.getDefault(context);
        Bitmap bitmap = null;
        bitmap = compressedImage.compressToBitmap(new File(url_path));

        XUtil.displaySD(imageView, url_path, false);

        // The upload result is stored under the file path, where ReportFragment looks it up
        postPic(url_path, context, progressBar, XUtil.bitmapToBase64(bitmap, url_path));

    }
}

/*
 * Shows image file paths as square grid cells with a check mark and keeps the chosen paths, in the
 * order picked, in a list the caller reads through getPic. Each tap toggles the path, redraws the
 * grid and posts the new count as the handler message's what. A tap that would go past max shows a
 * toast and changes nothing.
 */
package Utils.imagescan;

import MyView.MyToast;

import Utils.XUtil;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择网格：点击勾选/取消，最多选 max 张；每次变化后把已选张数（msg.what）发给 handler。
 */
public class ChildAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> list;
    private final Handler handler;
    private final int max;
    /**
     * Selection is keyed by path text, so a path listed twice shows as checked in both cells at
     * once.
     */
    private final ArrayList<String> pic = new ArrayList<>();

    public ChildAdapter(Context context, List<String> list, GridView gridView, Handler handler, int max) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.max = max;
    }

    // 已选图片的路径
    public ArrayList<String> getPic() {
        return pic;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        if (convertView == null) {
            FrameLayout frame = new FrameLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Passing the width spec as the height spec makes every cell as tall as it is
                    // wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            CheckBox checkBox = new CheckBox(context);
            // Not clickable, so taps reach the frame's listener instead of toggling the box on
            // their own.
            checkBox.setClickable(false);
            frame.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            convertView = frame;
        }
        final String path = list.get(position);
        FrameLayout frame = (FrameLayout) convertView;
        // Children are read by index, so the image must stay at 0 and the box at 1, as added
        // above; the check state is set again on every bind because cells are recycled.
        XUtil.displaySD((ImageView) frame.getChildAt(0), path, false);
        ((CheckBox) frame.getChildAt(1)).setChecked(pic.contains(path));
        // Set again on every bind so the listener holds the path now shown in this recycled cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pic.contains(path)) {
                    pic.remove(path);
                } else if (pic.size() < max) {
                    pic.add(path);
                } else {
                    MyToast.makeText(context, "最多只能选择" + max + "张图片。", Toast.LENGTH_SHORT, 2).show();
                    return;
                }
                notifyDataSetChanged();
                handler.sendEmptyMessage(pic.size());
            }
        });
        return convertView;
    }
}

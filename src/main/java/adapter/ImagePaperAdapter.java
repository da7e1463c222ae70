/*
 * Serves pre-built ImageViews to a ViewPager. Each page adds the view at its position to the
 * container and returns that same view as the page key, so isViewFromObject compares by identity
 * and destroyItem removes that view. Views are never recreated, so every image stays in memory
 * while the adapter lives.
 */
package adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of a picture pager: one ImageView a page, made by the caller.
 */
public class ImagePaperAdapter extends PagerAdapter {
    private ArrayList<ImageView> list;

    public ImagePaperAdapter(ArrayList<ImageView> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Shows the pictures named in the "list" extra as swipeable pages with a "current/total" counter.
 * Each picture gets its own ImageView, all built before the pager is set up. When "internet" is
 * "1", an entry is loaded with XUtil.display and prefixed with MyUrl.urlPic unless it already
 * contains "http". Otherwise the entry is read as a local path with XUtil.displaySD. The "index"
 * extra picks the first page shown.
 */
package baidu.location;

import Utils.MyUrl;
import Utils.XUtil;

import adapter.ImagePaperAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;

/**
 * 左右滑动看图："list" 为图片，"index" 为起始页；"internet"="1" 时为服务器上的图片，否则为本地路径。
 */
public class Pager_PicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_pic);
        findViewById(R.id.relayout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The "list" extra is required: the loop and both counter updates read it directly.
        final ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        final TextView tv_index = (TextView) findViewById(R.id.tv_index);
        boolean internet = "1".equals(getIntent().getStringExtra("internet"));
        ArrayList<ImageView> views = new ArrayList<>();
        for (String pic : list) {
            ImageView img = new ImageView(this);
            if (!internet)
                XUtil.displaySD(img, pic, false);
            else
                XUtil.display(img, pic.contains("http") ? pic : MyUrl.urlPic + pic, false);
            views.add(img);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePaperAdapter(views));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0 but the counter starts at 1: page 0 of 5 shows "1/5".
                tv_index.setText((position + 1) + "/" + list.size());
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(index);
        // The counter is also set here so the starting page shows without waiting for a
        // page-change callback; for example, index 2 of 4 gives "3/4".
        tv_index.setText((index + 1) + "/" + list.size());
    }
}

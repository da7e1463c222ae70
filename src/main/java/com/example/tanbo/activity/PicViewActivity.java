/*
 * Shows one image full screen. The thumbnail held in Universal Image Loader's memory cache under
 * the "cache_key" extra appears at once, then displayImage loads "url" into the same view and
 * replaces it. A tap closes the screen.
 */
package com.example.tanbo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏看图：先显示缩略图在内存缓存中的位图（"cache_key"），再加载原图（"url"）。点击关闭。
 */
public class PicViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        ImageView img = (ImageView) findViewById(R.id.img_pic);
        ImageLoader loader = ImageLoader.getInstance();
        String key = getIntent().getStringExtra("cache_key");
        // Without a key or a cache hit, the view stays empty until the full image arrives.
        Bitmap thumb = key == null ? null : loader.getMemoryCache().get(key);
        if (thumb != null) {
            img.setImageBitmap(thumb);
        }
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            // 本地图片（如刚选的照片）是文件路径
            loader.displayImage(url.startsWith("/") ? "file://" + url : url, img);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

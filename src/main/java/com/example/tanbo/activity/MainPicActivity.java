/*
 * Lists the device's photo albums. A background thread scans for image paths and sends the whole
 * list in one message. A main-thread Handler then groups the paths by parent directory, and a
 * ListView adapter shows one row per directory with its first image, its folder name and its image
 * count. Tapping a row hands that folder's paths and the incoming "laiyuan" extra to
 * ShowMainImageActivity. albums and names are filled together in the handler, so a row position
 * indexes names and the name at that position keys albums.
 */
package com.example.tanbo.activity;

import Utils.XUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：手机里的图片按所在文件夹分组，点一个相册进入 ShowMainImageActivity 选图（"laiyuan" 原样传下去）。
 */
public class MainPicActivity extends BaseActivity {
    /**
     * Maps each directory path to the image paths found in it, in the order the scan returned
     * them. The order of the rows comes from names, not from this map.
     */
    private final Map<String, ArrayList<String>> albums = new LinkedHashMap<>();
    /**
     * Holds directory paths in first-seen order. A directory is added only when albums has no key
     * for it yet, so the two collections stay in step and neither holds duplicates.
     */
    private final List<String> names = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pic);
        findViewById(R.id.relayout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list_album);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public ArrayList<String> getItem(int position) {
                // Looks up the row's directory in albums. Each directory's list gets its first
                // path in the same loop that creates it, so the list is never empty and get(0) in
                // getView always has an item.
                return albums.get(names.get(position));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row view when the ListView offers one, so only new rows are
                // inflated.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.main_pic_item, parent, false);
                }
                // The album cover is the first image path recorded for that directory.
                XUtil.displaySD((ImageView) convertView.findViewById(R.id.img_pic), getItem(position).get(0), false);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(new File(names.get(position)).getName());
                ((TextView) convertView.findViewById(R.id.tv_count)).setText(getItem(position).size() + "张");
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extra carries the same list that is stored in albums for the tapped row.
                startActivity(new Intent(MainPicActivity.this, ShowMainImageActivity.class)
                        .putStringArrayListExtra("data", albums.get(names.get(position)))
                        .putExtra("laiyuan", getIntent().getStringExtra("laiyuan")));
            }
        });
        // The Handler is created on the main thread, so handleMessage runs on the UI thread. It
        // alone touches albums, names and the adapter; the scan thread only builds its own local
        // list.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 扫描完成，按文件夹分组
                for (String path : (ArrayList<String>) msg.obj) {
                    // Example: "/sdcard/DCIM/Camera/a.jpg" is grouped under "/sdcard/DCIM/Camera"
                    // and its row shows "Camera".
                    String dir = new File(path).getParent();
                    if (!albums.containsKey(dir)) {
                        albums.put(dir, new ArrayList<String>());
                        names.add(dir);
                    }
                    albums.get(dir).add(path);
                }
                // Redraws once, after all scanned paths are grouped.
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        // The callback does not read what (0); it only reads the list in msg.obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<>();
                ShowMainImageActivity2.scanImages(getContentResolver(), list);
                handler.obtainMessage(0, list).sendToTarget();
            }
        }).start();
    }
}

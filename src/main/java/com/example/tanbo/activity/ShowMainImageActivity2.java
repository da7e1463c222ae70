/*
 * Scans device storage for JPEG and PNG images, shows them in a selectable grid, and hands the
 * picks to whichever screen the activity extra names. getImages starts a thread that fills list
 * through scanImages and then posts SCAN_OK to mHandler. mHandler runs on the main thread and only
 * then creates the ChildAdapter, so adapter stays null until the scan is done, which onClick and
 * onBackPressed check. The adapter reports the pick count through handler to update the label. On
 * confirm, the picks go as a Message to a static handler of the target screen and the activity
 * finishes.
 */
package com.example.tanbo.activity;

import Fragments.AreaFragments.ReportFragment;

import MyView.MyToast;

import Utils.imagescan.ChildAdapter;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import baidu.location.PLActivity;

import java.io.File;
import java.util.ArrayList;

import merchants.activity.Offline_DoOrderActivity;
import merchants.activity.SaoMaActivity;

public class ShowMainImageActivity2 extends BaseActivity implements View.OnClickListener {

    private GridView mGridView;
    private TextView back;
    private TextView show_img_up, show_img_current, show_img_confirm;
    private Handler handler;

    private static final int SCAN_OK = 1;
    private ProgressDialog mProgressDialog;

    private ChildAdapter adapter;
    /**
     * Filled on the scan thread and first read on the main thread when mHandler builds the
     * adapter, which happens after scanImages has returned.
     */
    private ArrayList<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_main_image3);
        mGridView = (GridView) findViewById(R.id.child_grid);
        back = (TextView) findViewById(R.id.back);
        show_img_up = (TextView) findViewById(R.id.show_img_up);
        show_img_current = (TextView) findViewById(R.id.show_img_currrent);
        show_img_confirm = (TextView) findViewById(R.id.show_img_confirm);
        show_img_confirm.setOnClickListener(this);
        back.setOnClickListener(this);
        // The count extra, defaulting to 1, sets both this label and the last argument of the
        // adapter built in mHandler.
        show_img_up.setText("最多" + getIntent().getIntExtra("count", 1) + "张");
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // A what of -1 leaves the label unchanged, while 2 shows 已选2张.
                if (msg.what != -1) {
                    show_img_current.setText("已选" + msg.what + "张");
                }
                return false;
            }
        });
        getImages();

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Before the scan ends, or without external storage, there is no adapter yet.
        if (adapter != null)
            intent.putStringArrayListExtra("list", adapter.getPic());

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        AnimationUtils animation = new AnimationUtils();
        v.startAnimation(animation.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.show_img_confirm:
                // Covers both a scan that has not finished yet and an empty selection, and either
                // one gets the toast below.
                if (adapter != null && adapter.getPic().size() > 0) {

                    // Order matters. A value containing pl wins over every later test. member_off
                    // also contains off, so the second branch excludes it explicitly: "member_off"
                    // skips the second branch and reaches the third.
                    if (getIntent().getStringExtra("activity") != null && getIntent().getStringExtra("activity").contains("pl")) {
                        Message message = new Message();
                        // The pl and default targets receive the whole path list with the flag
                        // extra as what. The two off targets receive only the first path with the
                        // position extra as what.
                        message.obj = adapter.getPic();
                        message.what = getIntent().getIntExtra("flag", -1);
                        if (PLActivity.handler != null) {
                            PLActivity.handler.sendMessage(message);
                        }
                        finish();
                    } else if (getIntent().getStringExtra("activity") != null && getIntent().getStringExtra("activity").contains("off")
                            && !getIntent().getStringExtra("activity").contains("member_off")) {
                        Message message = new Message();
                        message.obj = adapter.getPic().get(0);
                        message.what = getIntent().getIntExtra("position", -1);
                        // If this handler is missing, nothing is sent, but the activity still
                        // finishes.
                        if (Offline_DoOrderActivity.handler_pic != null) {
                            Offline_DoOrderActivity.handler_pic.sendMessage(message);
                        }
                        finish();
                    } else if (getIntent().getStringExtra("activity") != null && getIntent().getStringExtra("activity").contains("member_off")) {
                        Message message = new Message();
                        message.obj = adapter.getPic().get(0);
                        message.what = getIntent().getIntExtra("position", -1);
                        SaoMaActivity.handler_pic.sendMessage(message);
                        finish();
                    } else {
                        Message message = new Message();
                        message.obj = adapter.getPic();
                        message.what = getIntent().getIntExtra("flag", -1);
                        // Any activity extra matching none of the tests above, including no extra
                        // at all, ends up here.
                        ReportFragment.handler.sendMessage(message);
                        finish();
                    }

                } else {
                    MyToast.makeText(this, "请选择图片后，再提交。", Toast.LENGTH_LONG, 2).show();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 利用ContentProvider在子线程中扫描手机中的jpeg和png图片，完成后通知mHandler
     */
    private void getImages() {

        // Without mounted external storage, the method toasts and returns before the dialog and
        // the scan. No adapter is then created, and confirm only shows its toast.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog stays up until mHandler receives SCAN_OK.
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The MediaStore query runs off the main thread, and no views are touched on this
                // thread.
                scanImages(ShowMainImageActivity2.this.getContentResolver(), list);
                mHandler.sendEmptyMessage(SCAN_OK);
            }
        }).start();

    }

    /**
     * Adds the path of every jpeg and png in MediaStore to list. MainPicActivity groups the same
     * scan by folder.
     */
    static void scanImages(ContentResolver mContentResolver, ArrayList<String> list) {

        // Results are sorted by DATE_MODIFIED ascending, oldest first. Each path is appended to
        // the given list, and entries already in it are kept.
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // 只查询jpeg和png的图片
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_MODIFIED);

        while (mCursor.moveToNext()) {
            // 获取图片的路径
            String path = mCursor.getString(mCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));

            // 获取该图片的父路径名
            File parentFile = new File(path).getParentFile();
            String parentName = parentFile.getName();

            list.add(path);


        }
        mCursor.close();
    }
    /**
     * Created as a field while the activity is built on the main thread, so it uses the main
     * Looper and can touch views when SCAN_OK arrives.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK:
                    mProgressDialog.dismiss();
                    // The adapter receives the same list the scan filled, with the count extra as
                    // its last argument.
                    adapter = new ChildAdapter(ShowMainImageActivity2.this, list, mGridView,
                            handler, getIntent().getIntExtra("count", 1));
                    mGridView.setAdapter(adapter);
                    break;
            }
        }
    };
}

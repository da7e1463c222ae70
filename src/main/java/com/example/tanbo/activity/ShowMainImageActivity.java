/*
 * Shows a grid of image paths passed in the data extra and hands the first pick to the screen
 * named by the laiyuan extra. A ChildAdapter fills the grid and reports the pick count through
 * handler, which updates the count label. On confirm, the first path is either sent to
 * IDcardActivity's static handler or opened in CaijianActivity. A result code of 2 then replaces
 * that first path.
 */
package com.example.tanbo.activity;

import MyView.MyToast;

import Utils.imagescan.ChildAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ShowMainImageActivity extends BaseActivity implements View.OnClickListener {

    private GridView mGridView;
    private TextView show_img_up, show_img_current, show_img_confirm;
    private Handler handler;

    private ChildAdapter adapter;
    private ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_activity);
        mGridView = (GridView) findViewById(R.id.child_grid);

        // Only the paths sent by the caller are shown; nothing is scanned on this screen.
        list = getIntent().getStringArrayListExtra("data");

        show_img_up = (TextView) findViewById(R.id.show_img_up);
        show_img_current = (TextView) findViewById(R.id.show_img_currrent);
        show_img_confirm = (TextView) findViewById(R.id.show_img_confirm);
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // A what of -1 leaves the label unchanged; any other value is shown as the count,
                // so 3 gives 已选3张.
                if (msg.what != -1) {
                    show_img_current.setText("已选" + msg.what + "张");
                }
                return false;
            }
        });

        // The last argument is fixed at 1 here, whereas ShowMainImageActivity2 passes its count
        // extra.
        adapter = new ChildAdapter(this, list, mGridView, handler, 1);
        mGridView.setAdapter(adapter);
        show_img_confirm.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        AnimationUtils animation = new AnimationUtils();
        v.startAnimation(animation.loadAnimation(this, R.anim.bg_alpha));
        // Nothing is sent without a pick, and with no laiyuan extra a confirm does nothing at all.
        if (adapter.getPic().size() == 0) {
            MyToast.makeText(this, "请选择照片。", Toast.LENGTH_SHORT, 2).show();
        } else if (getIntent().getStringExtra("laiyuan") != null) {
            if(getIntent().getStringExtra("laiyuan").equals("IDcard")){
              // If IDcardActivity has no handler, the path is not sent and this activity stays
              // open.
              if(IDcardActivity.handler!=null){
                  Message message=new Message();
                  message.obj=adapter.getPic().get(0);
                  IDcardActivity.handler.sendMessage(message);
                  finish();
              }
            }else {
                startActivityForResult(new Intent(this, CaijianActivity.class).putExtra("pic", adapter.getPic().get(0)), 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. Any result with code 2 must carry a pic extra, which
        // replaces the first selected path.
        if (resultCode == 2)
            adapter.getPic().set(0,data.getStringExtra("pic"));
    }
}

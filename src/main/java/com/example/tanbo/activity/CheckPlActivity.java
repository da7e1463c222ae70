/*
 * Shows one review the user wrote for an ordered item. onCreate parses the "order" extra into
 * goods, and initView fills the title, item name, picture, time and parameter text from it, then
 * getPl posts a signed request for the review itself. When the server answers with status 0, the
 * returned data object goes into jsonObject and setData draws the review text, the five-star
 * rating and a row of review pictures, each of which opens the picture viewer on tap. The title
 * bar closes the screen, the share area opens a popup menu and the delete text hides the notice
 * bar.
 */
package com.example.tanbo.activity;

import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;
import Utils.images.FengNiaoImageSource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//我的评价界面//
public class CheckPlActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Item parsed from the "order" extra; it stays null if parsing fails, and then initView skips
     * the header fill and getPl falls back to the "id" extra alone.
     */
    private JSONObject goods;
    private MyTopMnuePopupwindow popupwindow;
    private RelativeLayout relayout_notice, relayout_title;
    private LinearLayout layout_share, layout_add, layout_level;
    private TextView tv_title, tv_delete, tv_content, tv_param, tv_time, tv_plName;
    private ImageView pl_imgPic;
    /**
     * Star view ids in display order; index i here is bound to img_xing[i], and setData lights
     * them from the left.
     */
    private int[] img_xingId = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};//星级//
    private ImageView[] img_xing;
    private MyTopMnuePopupwindow.Listener listener;
    /**
     * Review data from the server, assigned only on status 0 just before setData reads its
     * "content", "score" and "pics" keys.
     */
    private JSONObject jsonObject;
    /**
     * Captured in onCreate before initView; addImage uses widthPixels to size the review
     * thumbnails.
     */
    private DisplayMetrics dm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pl);
        dm = getResources().getDisplayMetrics();
        try {
            // The "order" extra must hold a JSON object string; a JSONException leaves goods null
            // but initView still runs.
            goods = new JSONObject(getIntent().getExtras().getString("order"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initView();
    }

    //绑定控件//
    private void initView() {
        relayout_notice = (RelativeLayout) findViewById(R.id.relayout_notice);
        relayout_title = (RelativeLayout) findViewById(R.id.relayout_title);
        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        pl_imgPic = (ImageView) findViewById(R.id.pl_imgPic);
        tv_plName = (TextView) findViewById(R.id.pl_tvName);

        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_param = (TextView) findViewById(R.id.tv_param);
        tv_time = (TextView) findViewById(R.id.tv_time);//添加时间//
        layout_add = (LinearLayout) findViewById(R.id.layout_add);
        layout_level = (LinearLayout) findViewById(R.id.layout_level);
        //点击事件//
        relayout_title.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        layout_share.setOnClickListener(this);

        //星级//
        img_xing = new ImageView[img_xingId.length];
        for (int i = 0; i < img_xingId.length; i++) {
            img_xing[i] = (ImageView) findViewById(img_xingId[i]);
        }

        if (goods != null) {
            try {
                tv_title.setText("评价：" + goods.getString("title"));
                tv_plName.setText(goods.getString("title"));
                // The time comes from a separate "time" extra, not from goods.
                tv_time.setText(TimeUtils.timedate(getIntent().getStringExtra("time")));
                XUtil.display(pl_imgPic, MyUrl.urlPic + goods.getString("pic"),true);

                // A missing "parameter" key throws and lands in the catch, leaving tv_param as
                // laid out; an empty value hides the row instead.
                if (goods.getString("parameter")!=null && !goods.getString("parameter").isEmpty()) {
                    tv_param.setText("参数："+goods.getString("parameter"));
                } else {
                    tv_param.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //请求数据//
        getPl(this);

    }


    //设置数据//
    private void setData() {
        try {
            tv_content.setText(jsonObject.getString("content"));
            //星级//
            for (int i = 0; i < 5; i++) {
                // Integer division turns the score into lit stars: 350 gives 3, 99 gives none, and
                // 500 or more lights all five.
                if (i < jsonObject.getInt("score") / 100) {
                    img_xing[i].setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pinglun_xing_cdr1));
                } else {
                    img_xing[i].setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pinglun_xing_cdr0));
                }
            }


            // "pics" is a comma-separated list of image paths; an empty string hides the row. Both
            // branches clear old children so a repeated setData never stacks thumbnails and the
            // first one gets the outer margin again.
            if (jsonObject.getString("pics").isEmpty()) {
                layout_add.setVisibility(View.GONE);
                layout_add.removeAllViews();
            } else {
                layout_add.setVisibility(View.VISIBLE);
                layout_add.removeAllViews();

                // "a.jpg,b.jpg" yields two thumbnails in that order; each is prefixed with
                // MyUrl.urlPic inside addImage.
                for (int i = 0; i < jsonObject.getString("pics").split(",").length; i++) {
                    addImage(layout_add, jsonObject.getString("pics").split(",")[i]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //添加图片//
    private void addImage(final LinearLayout layout_add, final String s) {
        ImageView imageView = new ImageView(CheckPlActivity.this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Four square thumbnails per row: screen width minus two outer margins and three gaps,
        // divided by four. With a 1080 px width and dimensions of 40 and 24 px: (1080 - 80 - 72) /
        // 4 = 232 px.
        params.width = params.height  =(int) (((float) (dm.widthPixels) - getResources().getDimension(R.dimen.width_20_8) * 2 - getResources().getDimension(R.dimen.width_12_8) * 3) /4);
        // The first child takes the outer margin and later ones the gap, matching the two terms in
        // the size formula.
        if (layout_add.getChildCount() == 0) {
            params.leftMargin = (int) getResources().getDimension(R.dimen.width_20_8);
        }else {
            params.leftMargin= (int) getResources().getDimension(R.dimen.width_12_8);
        }
        imageView.setLayoutParams(params);
        XUtil.display(imageView, MyUrl.urlPic + s,false);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same full URL serves as both the thumbnail and the full-size address.
                Thumb(imageView, new ImageViewAware(imageView), MyUrl.urlPic + s, MyUrl.urlPic + s);
            }
        });
        layout_add.addView(imageView);
    }

    //查看图片//
    private void Thumb(final ImageView thumb, ImageViewAware thumbAware, String url, String url_max) {

        Intent intent = new Intent(this, PicViewActivity.class).putExtra("url", url_max);
        intent.putExtra("image", new FengNiaoImageSource(url_max,
                0, 0, url,
                thumbAware.getWidth(), thumbAware.getHeight()));

        // The key is built from url_max and the thumbnail's measured size, in the form Universal
        // Image Loader's memory cache uses, so the viewer receives the cache key for that URL at
        // that size.
        ImageSize targetSize = new ImageSize(thumbAware.getWidth(), thumbAware.getHeight());

        String memoryCacheKey = MemoryCacheUtils.generateKey(url_max, targetSize);

        intent.putExtra("cache_key", memoryCacheKey);

        Rect rect = new Rect();

        // Filled at tap time, so the bounds reflect where the thumbnail currently sits on screen.
        thumb.getGlobalVisibleRect(rect); // 设置图片海报位置

        intent.putExtra("rect", rect);

        intent.putExtra("scaleType", thumb.getScaleType()); // 设置缩放方式

        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The fade animation plays on every click before the view id is checked.
        AnimationUtils util = new AnimationUtils();
        Animation alpha = util.loadAnimation(this, R.anim.bg_alpha);
        view.startAnimation(alpha);//透明度
        if (view.getId() == R.id.relayout_title) {
            finish();
        } else if (view.getId() == R.id.layout_share) {
            // The popup is anchored to the title bar.
            MenuePopinow.pop(this, relayout_title, popupwindow, listener);
        } else if (view.getId() == R.id.tv_delete) {
            relayout_notice.setVisibility(View.GONE);
        }

    }

    /**
     * 查看评论
     */
    private void getPl(final Context context) {

        // The loading indicator is tied to tv_content and dismissed on success, server error,
        // parse failure and network error alike.
        final IntetnetState intetnetState = new IntetnetState();//等待提示//
        intetnetState.showGetData(tv_content, this);
        long currentTimeMillis = System.currentTimeMillis();
        String post_url = MyUrl.url + MyUrl.cheakPl;
        Map<String, Object> params = new HashMap<>();
        JSONObject jsonObjects = new JSONObject();
        try {
            jsonObjects.put("type", getIntent().getStringExtra("type"));
            if (getIntent().hasExtra("id") || goods != null) {
                // Without goods, the "id" extra is used, or 0. With goods, the extra wins when
                // present, else goods' id: extra 7 with goods id 12 sends 7. goods.getInt runs
                // first either way, so goods without an "id" key throws and the later params are
                // never put.
                jsonObjects.put("id", goods == null ? getIntent().getIntExtra("id", 0) : this.getIntent().getIntExtra("id",goods.getInt("id")));
            }
            params.put("data", jsonObjects.toString());
            // The signature covers the exact data string and the same timestamp sent as "time", so
            // both must come from one currentTimeMillis value.
            params.put("sign", "" + XUtil.md5(jsonObjects.toString(), currentTimeMillis));
            params.put("appid", MyUrl.appId);
            params.put("uid", ""+MyApplication.getInstance().uid);
            params.put("time", currentTimeMillis + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XUtil.Post(post_url, params, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success; any other value shows the server's "msg" text.
                    if (result.getInt("status") == 0) {
                        jsonObject = result.getJSONObject("data");//获取评论//
                        setData();//加载数据//

                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when a key is missing or mistyped in the response; the indicator is
                    // still dismissed below.
                    MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                intetnetState.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                intetnetState.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}

/*
 * Lets the user write a review of an order passed in as JSON: a 1–5 star score, a second 1–5 star
 * row, text, and up to four photos. Photo paths arrive as messages on the static handler. Each one
 * gets a thumbnail view and is compressed and uploaded at once. Its server reply is stored in
 * list_intenet under the key path plus slot index. The delete dialog removes photos and re-keys
 * the later entries so the keys stay in step with list_pic. Submitting is allowed only when every
 * selected photo has an upload entry. Submit then joins those entries in slot order into the
 * review post and closes the screen with result code 2 on success.
 */
package baidu.location;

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
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.PicViewActivity;
import com.example.tanbo.activity.ShowMainImageActivity2;
import com.example.tanbo.fzt.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PLActivity extends com.example.tanbo.activity.BaseActivity implements View.OnClickListener {
    private RelativeLayout relayout_notice;
    private RelativeLayout relayout_title;
    private LinearLayout layout_share;
    private ImageView img_merchantsPic;
    private TextView tv_plTitle;
    private TextView tv_delete;
    private ImageView[] serviceViews;
    private ImageView[] evaluationView;
    private LinearLayout layout_add;
    private RelativeLayout relayout_add;

    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_param;


    /**
     * Star view ids in display order; index i holds star i+1, and initView looks up the evaluation
     * ids with the same loop, so both arrays must be the same length.
     */
    private int[] serviceId = {R.id.service_img1, R.id.service_img2, R.id.service_img3, R.id.service_img4, R.id.service_img5};
    private int[] evaluationId = {R.id.evaluation_img1, R.id.evaluation_img2, R.id.evaluation_img3, R.id.evaluation_img4, R.id.evaluation_img5};
    /**
     * Number of filled stars in each row, 0 to 5; the evaluation count is sent as the score, and 0
     * blocks submission.
     */
    private int service_lastPosition = 0;
    private int evaluation_lastPosition = 0;

    //评论
    private EditText et_content;
    private TextView pl_tvConfirm;

    private JSONObject goods;


    /**
     * Local paths of the selected photos in thumbnail order; index i matches child i of
     * layout_add.
     */
    private ArrayList<String> list_pic = new ArrayList<>();
    /**
     * Server value returned for each finished upload, keyed by path concatenated with its current
     * slot index, e.g. "/sdcard/a.jpg" in slot 1 gives "/sdcard/a.jpg1".
     */
    private Map<String, String> list_intenet = new HashMap<>();

    /**
     * Static so it can be reached without a reference to this activity; any message whose obj is a
     * collection of path strings appends those photos.
     */
    public static Handler handler;
    /**
     * The handler this instance created, kept so onDestroy clears the static field only if it
     * still points at this instance's handler.
     */
    private Handler ownHandler;
    private DisplayMetrics ds;

    /**
     * Number of thumbnails already added; it doubles as the next slot index and is capped at 4 by
     * the add button.
     */
    private int count_pic = 0;

    /**
     * Created once and reused for every delete confirmation; each show replaces its content view
     * and listeners.
     */
    private AlertDialog dlg;

    private MyTopMnuePopupwindow popupwindow;
    private MyTopMnuePopupwindow.Listener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pl);
        ds = getResources().getDisplayMetrics();

        try {
            // If the order extra is not valid JSON, goods stays null; the header is then left
            // empty and submit is refused by its null check.
            goods = new JSONObject(getIntent().getExtras().getString("order"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initView();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.obj != null) {
                    // count_pic marks how many paths already have views, so only the newly
                    // appended ones are added; e.g. with 2 shown and 1 arriving, i runs from 2,
                    // the view goes in slot 2 and count_pic becomes 3.
                    list_pic.addAll((Collection<? extends String>) msg.obj);
                    for (int i = count_pic; i < list_pic.size(); i++) {
                        addView1(count_pic, list_pic.get(i));
                        count_pic++;
                    }
                }
                return false;
            }
        });
        // Remembered after assignment so a later instance that replaces the static field is not
        // cleared by this one's onDestroy.
        ownHandler = handler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ownHandler != null) {
            // Drops pending messages so none is handled after the views are gone.
            ownHandler.removeCallbacksAndMessages(null);
            if (handler == ownHandler) {
                handler = null;
            }
            ownHandler = null;
        }
    }

    private void initView() {
        relayout_notice = (RelativeLayout) findViewById(R.id.relayout_notice);
        relayout_title = (RelativeLayout) findViewById(R.id.relayout_title);
        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        tv_plTitle = (TextView) findViewById(R.id.tv_plTitle);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        serviceViews = new ImageView[serviceId.length];
        evaluationView = new ImageView[evaluationId.length];
        layout_add = (LinearLayout) findViewById(R.id.layout_add);
        relayout_add = (RelativeLayout) findViewById(R.id.relayout_add);

        for (int i = 0; i < serviceId.length; i++) {
            serviceViews[i] = (ImageView) findViewById(serviceId[i]);
            // Only serviceId.length is used as the bound, which relies on both id arrays holding
            // five entries.
            evaluationView[i] = (ImageView) findViewById(evaluationId[i]);

            serviceViews[i].setOnClickListener(this);
            evaluationView[i].setOnClickListener(this);
        }
        pl_tvConfirm = (TextView) findViewById(R.id.pl_tvConfirm);
        et_content = (EditText) findViewById(R.id.et_content);
        //订单
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_param = (TextView) findViewById(R.id.tv_param);
        img_merchantsPic = (ImageView) findViewById(R.id.img_merchantsPic);

        pl_tvConfirm.setOnClickListener(this);
        relayout_add.setOnClickListener(this);
        relayout_title.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        layout_share.setOnClickListener(this);


        // Four tiles per row: screen width minus three 12_8 gaps and two 20_8 margins, divided by
        // 4; e.g. 1080 px with gaps of 12 and margins of 20 gives (1080-36-40)/4 = 251 px.
        // addView1 uses the same formula so thumbnails match the add tile.
        relayout_add.getLayoutParams().width = (int) (ds.widthPixels - getResources().getDimension(R.dimen.width_12_8) * 3 - getResources().getDimension(R.dimen.width_20_8) * 2) / 4;
        relayout_add.getLayoutParams().height = (int) (ds.widthPixels - getResources().getDimension(R.dimen.width_12_8) * 3 - getResources().getDimension(R.dimen.width_20_8) * 2) / 4;

        if (goods != null) {
            try {
                XUtil.display(img_merchantsPic, MyUrl.urlPic + goods.getString("pic"), true);
                tv_plTitle.setText("评论：" + goods.getString("title"));
                tv_title.setText(goods.getString("title"));
                tv_time.setText(TimeUtils.timedate(getIntent().getStringExtra("time")));
                // An empty or absent-valued parameter hides the row rather than showing an empty
                // label.
                if (goods.getString("parameter") != null && !goods.getString("parameter").isEmpty())
                    tv_param.setText("参数：" + goods.getString("parameter"));
                else
                    tv_param.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Every clicked view plays the alpha animation before its action runs.
        AnimationUtils animationUtils = new AnimationUtils();
        Animation translateAnimation = AnimationUtils.loadAnimation(this, R.anim.bg_alpha);
        v.startAnimation(translateAnimation);

        switch (v.getId()) {
            case R.id.relayout_title:
                finish();
                break;
            case R.id.layout_share:
                MenuePopinow.pop(this, relayout_title, popupwindow, listener);
                break;
            case R.id.tv_delete:
                relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.pl_tvConfirm:
                // Each selected photo must have a stored upload result before posting; a photo
                // still uploading, or one whose upload failed, keeps the counts unequal.
                if (list_intenet.size() != list_pic.size()) {
                    MyToast.makeText(this, "图片还没上传完成，请稍候重试。", Toast.LENGTH_SHORT, 2).show();
                    return;
                }
                if (et_content.getText().toString().isEmpty()) {
                    MyToast.makeText(this, "请输入评论内容。", Toast.LENGTH_SHORT, 2).show();
                    return;
                }
                if (goods == null) {
                    MyToast.makeText(this, "数据获取异常，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
                    return;
                }
                if (evaluation_lastPosition == 0) {
                    MyToast.makeText(this, "最低评价1星。", Toast.LENGTH_SHORT, 2).show();
                    return;
                }
                // Blocks repeated submits while the request runs; both callbacks of postPl
                // re-enable it.
                pl_tvConfirm.setClickable(false);
                postPl(this);
                break;
            case R.id.service_img1:
                change(1, service_lastPosition, true, serviceViews);
                break;
            case R.id.service_img2:
                change(2, service_lastPosition, true, serviceViews);
                break;
            case R.id.service_img3:
                change(3, service_lastPosition, true, serviceViews);
                break;
            case R.id.service_img4:
                change(4, service_lastPosition, true, serviceViews);
                break;
            case R.id.service_img5:
                change(5, service_lastPosition, true, serviceViews);
                break;
            case R.id.evaluation_img1:
                change(1, evaluation_lastPosition, false, evaluationView);
                break;
            case R.id.evaluation_img2:
                change(2, evaluation_lastPosition, false, evaluationView);
                break;
            case R.id.evaluation_img3:
                change(3, evaluation_lastPosition, false, evaluationView);
                break;
            case R.id.evaluation_img4:
                change(4, evaluation_lastPosition, false, evaluationView);
                break;
            case R.id.evaluation_img5:
                change(5, evaluation_lastPosition, false, evaluationView);
                break;


            // -------------------------------- 提交图片 --------------------------------
            case R.id.relayout_add:
                // Tells the picker how many more photos may be chosen; e.g. with 1 already added
                // it passes count 3.
                if (count_pic != 4) {
                    startActivity(new Intent(this, ShowMainImageActivity2.class).putExtra("count", 4 - count_pic).putExtra("activity", "pl"));
                } else {
                    MyToast.makeText(this, "最多上传四张图片。", Toast.LENGTH_SHORT, 2).show();
                }

                break;
        }
    }


    /**
     * Tapping the star that is already the last filled one clears just that star and lowers the
     * count by one; tapping any other star fills stars 1..postion and empties the rest. E.g. count
     * 3, tap star 3: star 3 empties, count 2. Count 2, tap star 5: all five fill, count 5. flag
     * picks which count field is written, since the int argument is a copy.
     */
    private void change(int postion, int lastPosition, boolean flag, ImageView[] imgView) {
        if (lastPosition == postion) {
            imgView[postion - 1].setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pinglun_xing_cdr0));
            if (flag) {
                service_lastPosition = lastPosition - 1;
            } else {
                evaluation_lastPosition = lastPosition - 1;
            }
        } else {
            for (int i = 0; i < postion; i++) {
                imgView[i].setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pinglun_xing_cdr1));
            }
            for (int i = postion; i < imgView.length; i++) {
                imgView[i].setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pinglun_xing_cdr0));
            }

            if (flag) {
                service_lastPosition = postion;
            } else {
                evaluation_lastPosition = postion;
            }
        }
    }

    // -------------------------------- 动态添加视图 --------------------------------
    private void addView1(final int position, final String pic) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the layout params are built here and set explicitly below.
        final View view = LayoutInflater.from(this).inflate(R.layout.report_grid_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.report_fragment_log);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.report_grid_item_progress);
        RelativeLayout report_fragment_relayout_delete = (RelativeLayout) view.findViewById(R.id.report_fragment_relayout_delete);

        lp.leftMargin = (int) getResources().getDimension(R.dimen.width_12_8);
        lp.width = (int) (ds.widthPixels - getResources().getDimension(R.dimen.width_12_8) * 3 - getResources().getDimension(R.dimen.width_20_8) * 2) / 4;
        // Square tile the same size as the add button.
        lp.height = lp.width;

        view.setLayoutParams(lp);
        // Starts the upload right away, tagged with this slot index.
        showImage(pic, imageView, progressBar, position);

        final ImageViewAware thumbAware = new ImageViewAware(imageView);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.report_fragment_log:
                        // The preview opens at this thumbnail's current slot index.
                        startActivity(new Intent(PLActivity.this, Pager_PicActivity.class).putStringArrayListExtra("list", list_pic).putExtra("index", ((ViewGroup) view.getParent()).indexOfChild(view)));
                        break;
                    case R.id.report_fragment_relayout_delete:
                        // The slot is read from the view's current place in the parent, not from
                        // the position captured here, because earlier deletions shift later
                        // thumbnails down.
                        showDeleteAlert(PLActivity.this, pic, ((ViewGroup) view.getParent()).indexOfChild(view));
                        break;
                }
            }
        };
        imageView.setOnClickListener(onClickListener);
        report_fragment_relayout_delete.setOnClickListener(onClickListener);

        // Inserted at its slot index, so the thumbnails stay in the same order as list_pic.
        layout_add.addView(view, position);
    }


    // -------------------------------- 图片单例加载 --------------------------------
    private void showImage(final String url, final ImageView imageView, final ProgressBar progressBar, final int position) {

        // Only the compressed bitmap is uploaded; the thumbnail itself is loaded from the original
        // file path.
        Bitmap bitmap = Compressor.getDefault(this).compressToBitmap(new File(url));
        XUtil.displaySD(imageView, url, false);
        // The upload key is path plus slot, matching the keys that postPl and the delete dialog
        // look up.
        postPic(this, progressBar, XUtil.bitmapToBase64(bitmap, url), url + position);
    }

    // -------------------------------- 删除确认 dialog --------------------------------
    private void showDeleteAlert(final Context context, final String pic, final int position) {

        if (dlg == null) {
            dlg = new AlertDialog.Builder(context).create();
        }

        if (ds == null) {
            // Fallback in case the metrics were not set yet; onCreate normally assigns them before
            // any view exists.
            ds = getResources().getDisplayMetrics();
        }

        dlg.show();
        Window window = dlg.getWindow();

        // The content view is set after show() and replaced on every call, so the listeners below
        // always capture this call's pic and position.
        window.setContentView(R.layout.delete_dialog_item);

        LinearLayout layout_delete = (LinearLayout) window.findViewById(R.id.layout_delete);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_delete.getLayoutParams();
        // Dialog body is a quarter of the screen height.
        params.height = ds.heightPixels / 4;
        layout_delete.setLayoutParams(params);

        //确定
        TextView ok = (TextView) window.findViewById(R.id.tv_confirm);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.bg_alpha);
                v.startAnimation(translateAnimation);

                list_pic.remove(position);
                // Uploads are keyed by path plus slot, so the later ones move down a slot.
                list_intenet.remove(pic + position);
                // Example: delete slot 0 of [a, b]; b moves to index 0, so its entry moves from
                // key "b1" to "b0".
                for (int i = position; i < list_pic.size(); i++)
                    if (list_intenet.containsKey(list_pic.get(i) + (i + 1)))
                        list_intenet.put(list_pic.get(i) + i, list_intenet.remove(list_pic.get(i) + (i + 1)));
                layout_add.removeViewAt(position);
                // Frees a slot so the add button accepts another photo.
                count_pic--;

                dlg.dismiss();
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.tv_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.bg_alpha);
                v.startAnimation(translateAnimation);

                dlg.dismiss();
            }
        });
    }

    // -------------------------------- 图片放大 --------------------------------
    private void Thumb(ImageView thumb, ImageViewAware thumbAware, String url, final String url_max) {

        Intent intent = new Intent(PLActivity.this, PicViewActivity.class)
                .putExtra("url", url_max);

        intent.putExtra("image", new FengNiaoImageSource(
                        url_max,
                        (int) (ds.widthPixels - getResources().getDimension(R.dimen.width_12_8) * 3 - getResources().getDimension(R.dimen.width_20_8) * 2) / 4,
                        (int) (ds.widthPixels - getResources().getDimension(R.dimen.width_12_8) * 3 - getResources().getDimension(R.dimen.width_20_8) * 2) / 4,
                        url,
                        thumbAware.getWidth(),
                        thumbAware.getHeight())
        );

        ImageSize imageSize = new ImageSize(thumbAware.getWidth(), thumbAware.getHeight());
        String memoryCacheKey = MemoryCacheUtils.generateKey(url_max, imageSize);
        intent.putExtra("cache_key", memoryCacheKey);

        Rect rect = new Rect();
        thumb.getGlobalVisibleRect(rect);
        intent.putExtra("rect", rect);

        intent.putExtra(
                "scaleType",
                thumb.getScaleType());

        startActivity(intent);
    }


    // -------------------------------- 上传图片 --------------------------------
    private void postPic(final Context context, final ProgressBar progressBar, final String base, final String pic) {
        // Spinner on the thumbnail stays visible until the request finishes with success, server
        // error or network error.
        progressBar.setVisibility(View.VISIBLE);

        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.postPic;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("img", base);
            map.put("data", jsonObject.toString());
            // Signature is computed from the JSON body and the same timestamp that is sent as
            // "time", so both must come from the one currentTimeMillis value.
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
                    // Status 0 means success; the returned data is the value later joined into the
                    // review's pics field.
                    if (result.getInt("status") == 0) {
                        list_intenet.put(pic, result.getString("data"));
                    } else {
                        // On a non-zero status the server message is shown and no entry is stored,
                        // so submit stays blocked for this photo.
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
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
                progressBar.setVisibility(View.GONE);
            }
        });

    }


    // -------------------------------- 上传评论 --------------------------------
    private void postPl(final Context context) {
        // 显示获取数据
        final IntetnetState intetnetState = new IntetnetState();
        // Progress indicator shown until either callback dismisses it.
        intetnetState.showGetData(et_content, this);

        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.postPl;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // Review type comes straight from the launching intent's "type" extra.
            jsonObject.put("type", getIntent().getStringExtra("type"));//评论的类型
            jsonObject.put("goods_id", goods.getInt("goods_id"));
            jsonObject.put("id", goods.getInt("id"));
            jsonObject.put("score", "" + evaluation_lastPosition);
            jsonObject.put("content", et_content.getText().toString());
            StringBuilder stringBuilder = new StringBuilder();
            // Joins upload results in slot order with commas, e.g. keys "a.jpg0" and "b.jpg1" give
            // "u1,u2"; with no photos pics is an empty string.
            for (int i = 0; i < list_pic.size(); i++) {
                if (i != 0)
                    stringBuilder.append("," + list_intenet.get(list_pic.get(i) + i));
                else
                    stringBuilder.append(list_intenet.get(list_pic.get(i) + i));
            }
            jsonObject.put("pics", stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        // Result code 2 tells the caller the review was posted before this screen
                        // closes.
                        setResult(2, null);
                        finish();
                    } else {
                        // Server-side rejection keeps the screen open with the message so the user
                        // can edit and resend.
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                intetnetState.dismiss();
                // Re-enabled after either outcome; after success the activity is already
                // finishing.
                pl_tvConfirm.setClickable(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network failure also restores the button so the review can be sent again.
                intetnetState.dismiss();
                pl_tvConfirm.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

}

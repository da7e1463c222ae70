/*
 * Lets the signed-in user view and replace their profile picture. initView loads the current
 * picture from MyApplication.head. Tapping the picture opens a full-screen viewer through Thumb.
 * Tapping the upload row shows a bottom popup, built once by getPhoto, that offers camera, album
 * or cancel. A camera shot comes back through onActivityResult with request code 1, and an album
 * pick arrives as a file path posted to the static handler; both are shrunk, shown, Base64-encoded
 * and sent by postUserPic. A successful upload rewrites MyApplication.head with a time query so
 * the new picture is loaded.
 */
package com.example.tanbo.activity;

import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.BitmapUtils;
import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;
import Utils.images.FengNiaoImageSource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostUserPicActivity extends BaseActivity implements View.OnClickListener{
    private PopupWindow pop=null;
    private View view;
    private LinearLayout layoutParent;
    private LinearLayout ll_popup;
    private RelativeLayout parent;
    private Button me_install_item_popupwindows_tvCamera;
    private Button me_install_item_popupwindows_tvCancel;
    private Button me_install_item_popupwindows_tvPhoto;
    /**
     * getCamaraPhoto sets this and passes it to the camera as EXTRA_OUTPUT, so onActivityResult
     * reads the captured image from this same file.
     */
    private File fileName;//系统相机拍照相片的存储路径
    //头部
    private LinearLayout fzt_postUserPic_layout_share;
    private RelativeLayout fzt_postUserPic_relayout_title;
    private ImageView me_install_img_imgBack;
    private RelativeLayout fzt_postUserPic_relayout_notice;
    private TextView fzt_postUserPic_tv_delete;
    private RelativeLayout fzt_postUserPic_relayout_postPic;
    private ImageView fzt_postUserPic_img_postPic;
    private List<String> list_pic;
    private ImageViewAware thumbAware;
    /**
     * Created on the first album tap and cleared in onDestroy; a posted Message must carry the
     * picked image's file path as a String in obj.
     */
    public static  Handler handler;
    //popview分享
    private MyTopMnuePopupwindow popupwindow2;
    private MyTopMnuePopupwindow.Listener listener2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_user_pic);
        initView();
    }

    private void initView(){
        layoutParent= (LinearLayout) findViewById(R.id.layout_parent);
        fzt_postUserPic_layout_share= (LinearLayout) findViewById(R.id.fzt_postUserPic_layout_share);
        fzt_postUserPic_relayout_title= (RelativeLayout) findViewById(R.id.fzt_postUserPic_relayout_title);
        fzt_postUserPic_relayout_notice= (RelativeLayout) findViewById(R.id.fzt_postUserPic_layout_notice);
        fzt_postUserPic_relayout_postPic= (RelativeLayout) findViewById(R.id.fzt_postUserPic_relayout_postPic);
        fzt_postUserPic_tv_delete= (TextView) findViewById(R.id.fzt_postUserPic_tv_delete);
        fzt_postUserPic_img_postPic= (ImageView) findViewById(R.id.fzt_postUserPic_img_postPic);

        fzt_postUserPic_relayout_title.setOnClickListener(this);
        fzt_postUserPic_tv_delete.setOnClickListener(this);
        fzt_postUserPic_relayout_postPic.setOnClickListener(this);
        fzt_postUserPic_img_postPic.setOnClickListener(this);
        fzt_postUserPic_layout_share.setOnClickListener(this);
        // Here head is a path relative to MyUrl.urlPic; when it is null nothing is loaded and the
        // layout's default image stays.
        if(MyApplication.head!=null){
            XUtil.display(fzt_postUserPic_img_postPic, MyUrl.urlPic + MyApplication.head,true);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first plays the bg_alpha fade on the tapped view, then branches on its id.
        AnimationUtils animationUtils = new AnimationUtils();
        v.startAnimation(animationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()){
            // The outer layout of the popup; it is only wired up inside getPhoto, so pop already
            // exists when this branch runs.
            case R.id.parent:
                pop.dismiss();
                break;
            case R.id.fzt_postUserPic_relayout_title:
                finish();
                break;
            case R.id.fzt_postUserPic_layout_share:
                // Opens the share menu through MenuePopinow, anchored to the title bar.
                MenuePopinow.pop(this,fzt_postUserPic_relayout_title,popupwindow2,listener2);
                break;
            case R.id.fzt_postUserPic_tv_delete:
                fzt_postUserPic_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_postUserPic_img_postPic:
                // One ImageViewAware is built lazily and reused, so later taps measure the same
                // view.
                if(thumbAware==null){
                    thumbAware=new ImageViewAware(fzt_postUserPic_img_postPic);
                }
                // The same head URL is passed as both thumbnail and full-size image, because only
                // one version of the picture is stored.
                Thumb(fzt_postUserPic_img_postPic,thumbAware, MyUrl.urlPic+MyApplication.head,MyUrl.urlPic+MyApplication.head);
                break;
            case R.id.fzt_postUserPic_relayout_postPic:
                // The popup is built on the first tap only; later taps show the same instance
                // again.
                if(pop==null){
                    getPhoto();
                }
                pop.showAtLocation(layoutParent, Gravity.BOTTOM, 0, 0);
                // Dims the window to half opacity while the popup is open; the popup's dismiss
                // listener restores it to 1.
                backgroundAlpha(0.5f);
                break;
            case R.id.me_install_item_popupwindows_tvCamera:
                getCamaraPhoto();
                pop.dismiss();
                break;
            case R.id.me_install_item_popupwindows_tvPhoto:
                // onActivityResult acts only on request code 1, so the album result for code 2
                // reaches this screen through handler instead.
                startActivityForResult(new Intent(this,MainPicActivity.class).putExtra("laiyuan","postUserPic"),2);
                pop.dismiss();
                // Created once; later album taps reuse the existing handler.
                if(handler==null){
                    handler=new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if(msg.obj!=null){
                            // Compressor makes a smaller bitmap for the upload, while the
                            // ImageView loads the original file from the path.
                            Bitmap bitmap = Compressor.getDefault(PostUserPicActivity.this).compressToBitmap(new File((String) msg.obj));
                                XUtil.displaySD(fzt_postUserPic_img_postPic, (String) msg.obj,true);
                                postUserPic(PostUserPicActivity.this,XUtil.bitmapToBase64(bitmap, (String) msg.obj));
                            }
                            // Returning false lets the Handler go on to its own handleMessage,
                            // which does nothing by default.
                            return false;
                        }
                    });
                }
                break;
            case R.id.me_install_item_popupwindows_tvCancel:
                pop.dismiss();
                // The dismiss listener also resets alpha; clearAnimation stops any animation still
                // running on the popup's content.
                backgroundAlpha(1f);
                ll_popup.clearAnimation();
                break;
            default:
                break;
        }
    }



    /**
     * Inflates the popup layout and routes its three buttons and outer area to this activity's
     * onClick.
     */
    private void getPhoto(){
        pop = new PopupWindow(this);
        pop.setAnimationStyle(R.style.popwin_anim_style);
        view = getLayoutInflater().inflate(R.layout.me_install_item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        parent= (RelativeLayout) view.findViewById(R.id.parent);
        me_install_item_popupwindows_tvCamera= (Button) view.findViewById(R.id.me_install_item_popupwindows_tvCamera);
        me_install_item_popupwindows_tvPhoto= (Button) view.findViewById(R.id.me_install_item_popupwindows_tvPhoto);
        me_install_item_popupwindows_tvCancel= (Button) view.findViewById(R.id.me_install_item_popupwindows_tvCancel);
        me_install_item_popupwindows_tvCamera.setOnClickListener(this);
        me_install_item_popupwindows_tvCancel.setOnClickListener(this);
        me_install_item_popupwindows_tvPhoto.setOnClickListener(this);
        parent.setOnClickListener(this);
        pop.setWidth(ViewPager.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewPager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup, or the back key, dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {//隐藏的回调

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    // 设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.5 dims the whole activity window behind the popup; 1 makes it fully opaque again.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    //启动相机
    private  void getCamaraPhoto() {
        // Photos go in a myCamera folder at the root of external storage, which is created if it
        // is missing.
        File filePath = new File(Environment.getExternalStorageDirectory(), "myCamera");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        //缓存相片命名规则
        fileName = new File(filePath, + System.currentTimeMillis() + ".jpg");
        try {
            // The empty file is created before the camera writes into it; a failure here is only
            // logged, and the camera is still started.
            if (!fileName.exists()) {
                fileName.createNewFile(); //得到图片文件
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //指定开启系统相机的Action
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileName)); //指定图片输出地址
        startActivityForResult(intent, 1); //启动相机
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled or failed capture leaves the picture unchanged and uploads nothing.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Decodes the file sampled down to the height_240_8 dimension on both axes, which
                // bounds memory; the same bitmap is both shown and uploaded.
                Bitmap resizeBmp = BitmapUtils.decodeSampledBitmapFromFd(fileName.getAbsolutePath(),
                        (int) this.getResources().getDimension(R.dimen.height_240_8),
                        (int) this.getResources().getDimension(R.dimen.height_240_8));
                fzt_postUserPic_img_postPic.setImageBitmap(resizeBmp);//显示图片
                postUserPic(this, XUtil.bitmapToBase64(resizeBmp, fileName.getAbsolutePath()));
                break;
        }
    }

    //缩略图跳大图的方法
    private void Thumb(ImageView thumb, ImageViewAware thumbAware,String url,String url_max){

        // The viewer gets the large URL under "url", and a FengNiaoImageSource that carries both
        // URLs and the thumbnail's measured size.
        Intent intent = new Intent(PostUserPicActivity.this, PicViewActivity.class).putExtra("url", url_max);
        FengNiaoImageSource source = new FengNiaoImageSource(url_max, 0, 0, url,
                thumbAware.getWidth(),thumbAware.getHeight());
        intent.putExtra("image", source);
        ImageSize targetSize = new ImageSize(thumbAware.getWidth(), thumbAware.getHeight());
        //获取图片的key
        String memoryCacheKey = MemoryCacheUtils.generateKey(url_max, targetSize);
        //传递key到viepager内把缩略图作为预览背景设置到activiti上
        intent.putExtra("cache_key", memoryCacheKey);
        //传递需要放大的缩率图
        Rect rect = new Rect();
        // Fills rect with the thumbnail's visible bounds in screen coordinates; this rect and the
        // scale type go to the viewer.
        thumb.getGlobalVisibleRect(rect);
        intent.putExtra("rect",rect);
        intent.putExtra("scaleType", thumb.getScaleType());
        startActivity(intent);
    }

    //上传头像
    private void postUserPic(final Context context,String base){

        // Shows a loading state anchored on the picture; both callbacks dismiss it.
        final IntetnetState state=new IntetnetState();
        state.showGetData(fzt_postUserPic_img_postPic,this);

        // One timestamp feeds both the signature and the time field, so the sign matches the time
        // that is sent.
        long time=System.currentTimeMillis();
        String url= MyUrl.url+ MyUrl.modifyUserPic;
        Map<String,Object> map=new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("img",base);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",jsonObject.toString());
        // The md5 covers the exact JSON string sent as data, along with time.
        map.put("sign",""+ XUtil.md5(jsonObject.toString(),time));
        map.put("appid",MyUrl.appId);
        map.put("uid",MyApplication.uid+"");
        map.put("time",time+"");


        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means the upload succeeded; any other status shows the server's
                    // msg.
                    if(result.getInt("status")==0){
                        // The time query makes the URL different on each upload, so image loaders
                        // do not serve the old cached picture; head is kept app-wide for other
                        // screens.
                        MyApplication.head=result.getString("data")+"?time="+System.currentTimeMillis();
                        // The returned path may be an absolute http URL, or relative to
                        // MyUrl.urlPic.
                        if(result.getString("data").contains("http")){
                            XUtil.display(fzt_postUserPic_img_postPic, MyApplication.head,true);
                        }else {
                            XUtil.display(fzt_postUserPic_img_postPic, MyUrl.urlPic + MyApplication.head,true);
                        }
                    }else{
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    // A parse failure shows a toast, and the loading state is still dismissed
                    // below.
                    e.printStackTrace();
                    MyToast.makeText(context,"数据解析异常，请稍候重试。.",Toast.LENGTH_SHORT,2).show();
                }
                state.dismiss();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a network error the loading state is dismissed first, then a toast is shown.
                state.dismiss();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static handler drops its hold on this activity and its views; the next
        // instance creates its own.
        handler=null;
    }
}

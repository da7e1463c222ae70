/*
 * Builds the home screen: a rotating circular menu of six entries, the user's avatar in its
 * centre, and buttons for QR scanning, problem feedback, a detail dialog and logout. onCreateView
 * finds the views, wires every listener, loads the avatar and starts two signed POST requests
 * through XUtil.Post. One request fills the shared MyData held by MyApplication, and only runs
 * when none is cached yet. The other fetches HTML that showGetData2 shows in a centred
 * Agreement_Dialog. onResume reloads the avatar when MyApplication.head has changed since it was
 * last shown, and the logout dialog clears the saved credentials and ACache before opening
 * LoginActivity.
 */
package Fragments;

import MyView.Agreement_Dialog;
import MyView.CircleMenuLayout;
import MyView.MyToast;

import Utils.ACache;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;
import Utils.images.FengNiaoImageSource;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import galmezo.activity.GalmeZoActivity;

import bean.MyData;

import com.example.tanbo.activity.LoginActivity;
import com.example.tanbo.activity.MeActivity;
import com.example.tanbo.activity.MipcaActivityCapture;
import com.example.tanbo.activity.MoneyDetailActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.Peroson_orderActivity;
import com.example.tanbo.activity.PicViewActivity;
import com.example.tanbo.activity.ProblemFeedbackActivity;
import com.example.tanbo.fzt.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import diamond.activity.GoldenDiamondActivity;

import java.util.HashMap;
import java.util.Map;

import merchants.activity.MerchantsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类型名称 HomeFragment
 * @类概要 首界面fragment
 */
public class HomeFragment extends Fragment {
    /**
     * Read only in showGetData2, where its height sets how much vertical room the notice dialog
     * leaves free.
     */
    private RelativeLayout ss;
    private DisplayMetrics dm2;//屏幕信息
    private Agreement_Dialog dialog_notice;
    private Agreement_Dialog.Onclick onclick_notice;
    /**
     * Created lazily on the first tap of tv_detail and kept, so later taps re-show the same dialog
     * instead of building a new one.
     */
    private IntetnetState detial_state;

    private ACache aCache;
    private View homeView;
    private ImageView fzt_storFragment_img_erweima;//右上角的二维码
    private TextView fzt_homeFragment_tv_loginOut;//退出登录
    private LinearLayout layout_feedBack;//问题反馈按钮
    private ImageView fzt_home_img_userPic;//用户头像
    /**
     * Snapshot of MyApplication.head at the time the avatar was last loaded; onResume compares
     * against it to skip needless reloads.
     */
    private String head_pic;//当前显示的头像
    private ImageView yuanpan;

    private ScrollView scrollView;

    private CircleMenuLayout mCircleMenuLayout;
    private TextView delete_dialog_tvTitle;
    private TextView tv_detail;//转盘详情
    /**
     * Parallel to mItemImgs: index i of both arrays is menu position i, and itemClick maps the
     * same index to a target activity, so all three must keep the same order and length.
     */
    private String[] mItemTexts = new String[]{"个人 ", "区管", "商家", "金钻", "明细", "订单"};
    private int[] mItemImgs = new int[]{R.mipmap.mepic, R.mipmap.quguan,
            R.mipmap.merchantpic, R.mipmap.diamond, R.mipmap.capital, R.mipmap.order};



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        homeView = inflater.inflate(R.layout.me_fragment_layout, null);
        ss= (RelativeLayout) homeView.findViewById(R.id.ss);
        fzt_storFragment_img_erweima =(ImageView )homeView.findViewById(R.id.fzt_storFragment_img_erweima);
        //退出登录
        fzt_homeFragment_tv_loginOut = (TextView) homeView.findViewById(R.id.fzt_homeFragment_tv_loginOut);
        mCircleMenuLayout = (CircleMenuLayout) homeView.findViewById(R.id.id_menulayout);
        tv_detail = (TextView) homeView.findViewById(R.id.tv_detail);
        yuanpan = (ImageView) homeView.findViewById(R.id.yuanpan);
        layout_feedBack = (LinearLayout) homeView.findViewById(R.id.relayout_feedBack);
        fzt_home_img_userPic = (ImageView) homeView.findViewById(R.id.fzt_home_img_userPic);
        // Taken before the first display call, so the avatar loaded just below matches this
        // snapshot.
        head_pic = MyApplication.head;
        scrollView = (ScrollView) homeView.findViewById(R.id.scrollView);
        aCache = ACache.get(getActivity());
        //显示网络头像
        XUtil.display(fzt_home_img_userPic, MyUrl.urlPic + MyApplication.head,true);
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);
        //点击二维码开始扫描
        fzt_storFragment_img_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                // Reuses an existing scanner instance in the task rather than stacking a second
                // one on repeated taps.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果栈中已有该活动的实例,则关闭其上方的活动并复用该实例
                getActivity().startActivity(intent);
            }
        });
        //问题反馈
        layout_feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ProblemFeedbackActivity.class));
            }
        });
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
                // dm2 is already set by the time any click can arrive, because it is assigned
                // later in onCreateView, before the method returns.
                if(detial_state==null){
                    detial_state =new IntetnetState();
                    detial_state.detial_dialog(0,getActivity(),dm2);
                }else {
                    detial_state.detial_show();
                }
            }
        });

        fzt_homeFragment_tv_loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
                showDeleteAlert(getActivity());
            }
        });
        // Needed by the detail dialog and by showGetData2 to size windows from the screen's pixel
        // dimensions.
        dm2 = getActivity().getResources().getDisplayMetrics();
        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

            @Override
            public void itemClick(View view, int pos) {
                new AnimationUtils();
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
                // pos follows the order of mItemTexts, so 0 opens MeActivity and 5 opens
                // Peroson_orderActivity; a position outside 0 to 5 matches no branch and does
                // nothing.
                if (pos == 0) {
                    HomeFragment.this.startActivity(new Intent(new Intent(getActivity(), MeActivity.class)));
                }
                if (pos == 1) {
                    startActivity(new Intent(new Intent(getActivity(), GalmeZoActivity.class)));
                }
                if (pos == 2) {
                    startActivity(new Intent(new Intent(getActivity(), MerchantsActivity.class)));
                }
                if (pos == 3) {
                    startActivity(new Intent(new Intent(getActivity(), GoldenDiamondActivity.class)));
                }
                if (pos == 4) {
                    startActivity(new Intent(new Intent(getActivity(), MoneyDetailActivity.class)));
                }
                if (pos == 5) {
                    startActivity(new Intent(new Intent(getActivity(), Peroson_orderActivity.class)));
                }
            }

            @Override
            public void itemCenterClick(View view) {//点击中间头像放大显示
                ImageViewAware thumbAware = new ImageViewAware(fzt_home_img_userPic);
                Thumb(fzt_home_img_userPic,thumbAware,MyUrl.urlPic + MyApplication.head,MyUrl.urlPic + MyApplication.head);

            }
        });
        // User data is fetched only when none is cached in MyApplication, so recreating this view
        // does not repeat the request once it has succeeded.
        if(MyApplication.getMyData()==null){
            post();
        }
        mCircleMenuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down or moving on the circle, the ScrollView is told not to
                // intercept, so a rotation drag is not taken over as a scroll; ACTION_UP hands
                // scrolling back. Returning false leaves the event for CircleMenuLayout's own
                // handling.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }else{
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Runs on every view creation, unlike post(), so the notice dialog appears each time this
        // view is built.
        getAggrement(getActivity());

        ViewTreeObserver vto2 = yuanpan.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the sizing below runs only for the first layout pass; the new
                // layout params it sets would otherwise trigger the listener again.
                yuanpan.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The menu is made square, using the image's width for both sides, so the circle
                // lines up with the dial artwork.
                mCircleMenuLayout.getLayoutParams().width = yuanpan.getWidth();
                mCircleMenuLayout.getLayoutParams().height = yuanpan.getWidth();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int) (yuanpan.getHeight() - (yuanpan.getWidth()) + yuanpan.getWidth() / 3 + getActivity().getResources().getDimension(R.dimen.width_14_8)), 0, 0);
                lp.width = (int) ((yuanpan.getWidth() / 3) + getActivity().getResources().getDimension(R.dimen.width_14_8));
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                fzt_home_img_userPic.setLayoutParams(lp);
            }
        });
        return homeView;
    }
    private void post( ) {

        // The same timestamp is sent as the time field and mixed into the signature, so both must
        // come from this one value.
        final long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getUserData;
        Map<String , Object> map = new HashMap<String ,Object>();
        map.put("sign", (XUtil.md5("",time)) + "");
        map.put("appid", MyUrl.appId);
        MyApplication.getInstance();
        map.put("uid", MyApplication.uid + "");
        map.put("time", time + "");

        XUtil.Post( url,map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // A status of 0 is treated as success and data is parsed into MyData; any
                    // other status clears the cached data and shows the server's msg text.
                    if(result.getInt("status")==0){
                            JSONObject jsonObject = result.getJSONObject("data");
                            Gson gson = new Gson();
                            MyApplication.setMyData(gson.fromJson(jsonObject.toString(), MyData.class));
                    }else{
                        // Clearing on failure leaves MyData null, so the next onCreateView calls
                        // post() again.
                        MyApplication.setMyData(null);
                        MyToast.makeText(getActivity(),result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is treated like a failed request, leaving no partly
                    // trusted data behind.
                    MyApplication.setMyData(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyApplication.setMyData(null);
                MyToast.makeText(getActivity(),"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();

            }
        });

    }

    //showDeleteAlert注销账号对话框
    private void showDeleteAlert(Context context) {
        // The dialog is shown before setContentView because the window's content can only be
        // replaced once the dialog has been created and shown.
        final Dialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,delete_dialog_item.xml文件中定义view内容
        window.setContentView(R.layout.delete_dialog_item);
        // 为确认按钮添加事件,执行退出登录操作
        LinearLayout layout_delete = (LinearLayout) window.findViewById(R.id.layout_delete);
        TextView ok = (TextView) window.findViewById(R.id.tv_confirm);
        delete_dialog_tvTitle = (TextView) window.findViewById(R.id.delete_dialog_tvTitle);
        delete_dialog_tvTitle.setText("是否退出当前账号。");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
                //退出登录的同时擦除掉本地缓存的信息
                SharedPreferences preferences = getActivity().getSharedPreferences("openid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("m_username");
                editor.remove("m_password");
                editor.remove("time");
                // commit writes synchronously, so the keys are gone before LoginActivity starts
                // and reads the preferences.
                editor.commit();
                //清除本地缓存
                aCache.clear();
                //跳转登录界面
                startActivity(new Intent(getActivity(), LoginActivity.class));
                dlg.dismiss();
            }
        });
        // 为取消按钮添加事件
        TextView cancel = (TextView) window.findViewById(R.id.tv_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
                dlg.dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the shared head value differs from the one last shown, avoiding a
        // network image load on every resume.
        if (!head_pic.equals(MyApplication.head)) {//头像进行重新显示
            XUtil.display(fzt_home_img_userPic, MyUrl.urlPic + MyApplication.head,true);
            head_pic = MyApplication.head;
        }
    }

    //放大显示photo_view的照片使用
    private void Thumb(ImageView thumb, ImageViewAware thumbAware, String url,String url_max) {
        // The full-size URL is passed both as a plain extra and inside FengNiaoImageSource,
        // alongside the thumbnail URL and its current pixel size.
        Intent intent = new Intent(getActivity(), PicViewActivity.class).putExtra("url", url_max);
        intent.putExtra("image", new FengNiaoImageSource(url_max, 0, 0, url, thumbAware.getWidth(), thumbAware.getHeight()));
        ImageSize targetSize = new ImageSize(thumbAware.getWidth(), thumbAware.getHeight()); // result Bitmap will be fit to this size
        // The key is built from url_max and the thumbnail's size, so PicViewActivity can look up a
        // bitmap already in the image loader's memory cache under that key.
        String memoryCacheKey = MemoryCacheUtils.generateKey(url_max, targetSize);
        intent.putExtra("cache_key", memoryCacheKey);

        Rect rect = new Rect();
        // The avatar's on-screen bounds and scale type are passed so the viewer knows where the
        // image starts and how it is fitted.
        thumb.getGlobalVisibleRect(rect);
        intent.putExtra("rect", rect);

        intent.putExtra("scaleType", thumb.getScaleType());
        getActivity().startActivity(intent);
    }
    //获取协议对话框，并显示dialog
    public void showGetData2(Context context, String content,String title) {
        // The listener is built once and reused by every dialog that later calls to this method
        // create.
        if (onclick_notice == null) {
            onclick_notice = new Agreement_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View v, String url) {
                    if (v.getId() == R.id.tv_confirm) {
                    }
                }
            };
        }
        dialog_notice = new Agreement_Dialog(context, R.style.loading_dialog, onclick_notice);
        dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_notice.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // show is called before setContent and before the window attributes change, so the content
        // views exist and the size below applies to a window already on screen.
        dialog_notice.show();
        dialog_notice.setContent(content,title,"我知道了","");

        // Kept as a fallback so the method also works if dm2 has not been set yet.
        if (dm2 == null) {
            dm2 = getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams lp = dialog_notice.getWindow().getAttributes();
        dialog_notice.getWindow().setGravity(Gravity.CENTER);
        // Integer division truncates first: a 1085px-wide screen gives 108 * 8 = 864px, about 80
        // percent of the width.
        lp.width = (dm2.widthPixels / (10)) * 8;
        // Height is the screen height minus three times ss's height, for example 1920 - 3 * 120 =
        // 1560px.
        lp.height = dm2.heightPixels - ss.getHeight() * 3;
        dialog_notice.getWindow().setAttributes(lp);
    }

    private void getAggrement(final Context context) {
        // A loading indicator is shown before the request and dismissed in both callbacks, so it
        // never stays up after a reply or an error.
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        final long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.yuanLoad;
        Map<String,Object> map = new HashMap<String,Object>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", MyApplication.uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike post(), this request sends its parameters as a JSON object under data, and the
        // signature covers that object's serialized text with the same timestamp.
        map.put("data",jsonObject);
        map.put("sign", (XUtil.md5(jsonObject.toString(), time)) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        XUtil.Post(url, map,new MyCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        // The response's html field becomes the dialog body; the empty title is
                        // passed through unchanged.
                        showGetData2(context, jsonObject.getString("html"),"");
                    } else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try, so the indicator closes even when parsing the response
                // throws.
                state.dismiss();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

}

/*
 * Loads one news article by the "id" intent extra and shows its title, view count, publish time
 * and HTML body. The fetch is a signed POST whose success callback fills the header fields and
 * starts rendering the body. The body is drawn by two methods that call each other. getContent_url
 * renders without images and starts downloads for missing images into the shared list_url cache.
 * Each finished download calls getContent, which renders again using the cached drawables, the tag
 * handler and clickable links.
 */
package com.example.tanbo.activity;

import MyView.MyToast;
import MyView.show_html.HtmlTextView;
import MyView.show_html.MyTagHandler;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class News_DetailActivity extends BaseActivity {
    private LinearLayout fzt_news_detail_layout;
    private RelativeLayout fzt_news_detail_relayout_title;
    private TextView tv_scan;
    private TextView tv_title;
    private TextView tv_time;
    private HtmlTextView tv_htmlTextView;
    private Gson gson = new Gson();
    /**
     * Image cache keyed by the img src string. A missing key or a null value both mean "not loaded
     * yet", because every check here goes through get().
     */
    private Map<String,Drawable> list_url= new HashMap<>();
    /**
     * 程序启动必需要执行的方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news__detail);
        initView();
    }
    /**
     * Created only after a successful fetch and used only by getContent. getContent_url renders
     * with no tag handler.
     */
    private MyTagHandler tagHandler;
    private void initView(){
        tv_scan = (TextView)findViewById(R.id.tv_scan);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_title = (TextView)findViewById(R.id.tv_title);

        fzt_news_detail_layout = (LinearLayout)findViewById(R.id.fzt_news_detail_layout);
        fzt_news_detail_relayout_title =(RelativeLayout) findViewById(R.id.fzt_news_detail_relayout_title);
        fzt_news_detail_relayout_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_htmlTextView = (HtmlTextView)findViewById(R.id.tv_htmlTextView);
        // 0 is the default for a missing extra, so an absent or zero id skips the request and
        // shows the "not yet edited" placeholder instead.
        if(getIntent().getIntExtra("id",0) != 0){
            getNews(this,getIntent().getIntExtra("id",0));
        }else{
            tv_htmlTextView.setText("暂未编辑");
        }
    }

    private void getNews(final Context context, int id){
        final IntetnetState state = new IntetnetState();
        // The loading indicator is attached to the body view and is dismissed in every branch of
        // the callback below.
        state.showGetData(tv_htmlTextView,this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getNewsDetail;
        Map<String,Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",""+jsonObject.toString());
        // The signature is built from the same JSON string sent as "data" plus the same timestamp
        // sent as "time", so the two must stay identical.
        map.put("sign",""+ XUtil.md5(jsonObject.toString(),time));
        map.put("appid", MyUrl.appId);
        MyApplication.getInstance();
        // The user id is read from a static field on the application class.
        map.put("uid",""+ MyApplication.uid);
        map.put("time",""+time);
        XUtil.Post(url,map,new MyCallBack<JSONObject>(){
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if(result.getInt("status") == 0){
                        tagHandler = new MyTagHandler(context);
                        // The first render passes an empty sources string, so no cache entry is
                        // reset and every img src not yet cached starts a download.
                        getContent_url(result.getJSONObject("data").getString("content"),"");
                        tv_scan.setText("浏览："+result.getJSONObject("data").getInt("mouse"));
                        tv_title.setText(result.getJSONObject("data").getString("title"));
                        // addtime is read as a long and passed to the formatter as a decimal
                        // string.
                        tv_time.setText("发布时间："+ TimeUtils.timedate(""+ result.getJSONObject("data").getLong("addtime")));
                    }else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                    // Dismissed after both the success and the server-error branch. The catch
                    // below repeats it because a parse failure jumps past this line.
                    state.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    state.dismiss();
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT,2).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT,2).show();
            }
        });
    }
    /**
     * Renders the full HTML with the tag handler and cached images. It is called again after every
     * image download, so the body is re-parsed once per finished image.
     */
    private void getContent(final String json){
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // 获取Drawable
                Drawable drawable = null;
                // A cached drawable gets bounds equal to its intrinsic size. Without setBounds,
                // Html would lay it out with zero size.
                if(list_url.get(source) != null){
                    drawable = list_url.get(source);
                    drawable.setBounds(0, 0,
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }else{
                    // An uncached image hands off to getContent_url with this src, which
                    // re-renders without images and starts the download for it.
                    getContent_url(json,source);
                }

                // Returns null for uncached images, which Html shows as its default placeholder.
                return drawable;
            }
        };

        // 设置HTML富文本
        Spanned spanned = Html.fromHtml(json, imgGetter, tagHandler);

        tv_htmlTextView.setText(spanned);

        // 设置TextView显示，并且设置文本点击响应
        tv_htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * When sources is non-empty, that key is cleared in the cache before each image lookup, so its
     * download is requested again.
     */
    private void getContent_url(final String json, final String sources){

        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(final String source) {
                // 获取Drawable
                if(!sources.isEmpty()){
                    list_url.put(sources,null);
                }

                // Only uncached sources start a download. The image URL is the picture base URL
                // plus the raw src attribute.
                if(list_url.get(source) == null){
                    XUtil.display_drawble(MyUrl.urlPic+source,false,new Callback.CommonCallback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable result) {
                            // After storing the drawable, the whole body is rendered again so the
                            // new image appears.
                            list_url.put(source,result);
                            getContent(json);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed load caches a bundled fallback image. Because the fallback
                            // is cached, the next render stops requesting that src.
                            list_url.put(source,getResources().getDrawable(R.mipmap.commodity_administration));
                            getContent(json);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
                // Always returns null, so this pass shows text with placeholders only.
                return  null;
            }
        };

        // 设置HTML富文本
        Spanned spanned = Html.fromHtml(json, imgGetter, null);

        // This pass sets no movement method, so links become clickable only after getContent runs.
        tv_htmlTextView.setText(spanned);
    }
}

/*
 * Shows a title, an HTML body and two buttons in a dialog that an outside touch does not close.
 * One button only closes it; the other reports the click to the Onclick callback and then closes
 * it. setContent decodes entities, and getContent_url renders the text with empty image slots
 * while it starts an asynchronous load for each image not yet in list_url. Each finished load
 * stores its drawable and calls getContent, which renders again using the cached images. list_url
 * is the state both rendering passes share.
 */
package MyView;

import MyView.show_html.HtmlTextView;
import MyView.show_html.MyTagHandler;

import Utils.MyUrl;
import Utils.XUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class Register_Dialog extends AlertDialog implements View.OnClickListener{

    private Onclick onclick;
    private TextView tv_title;
    private HtmlTextView tv_content;
    private TextView tv_delete;
    private TextView tv_agree;
    private WindowManager m;
    private Context mContext;
    private MyTagHandler tagHandler;
    /**
     * Maps an img src value to its drawable. A missing key and a null value both mean "not
     * loaded", and getContent_url writes null for a source to force it to be fetched again.
     */
    private Map<String,Drawable> list_url=new HashMap<String, Drawable>();

    /**
     * Only this constructor sets the callback that the agree button calls.
     */
    public Register_Dialog(Context context, int theme,Onclick onclick) {
        super(context, theme);
        mContext=context;
        this.onclick=onclick;
        setCanceledOnTouchOutside(false);
    }

    /**
     * The string argument is ignored, and no Onclick is set.
     */
    public Register_Dialog(Context context, String s) {
        super(context);
        mContext=context;
        setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        m=getWindow().getWindowManager();
    }

    /**
     * The views exist only after this runs from onCreate, so setContent must wait until the dialog
     * has been created or tv_title is still null.
     */
    private void initView(){
        setContentView(R.layout.register_dialog);
        tv_title= (TextView) findViewById(R.id_2.tv_titles);
        tv_content= (HtmlTextView) findViewById(R.id_2.tv_content);
        tv_agree= (TextView) findViewById(R.id_2.tv_agree);
        tv_delete= (TextView) findViewById(R.id_2.tv_delete);
        tv_agree.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }

    /**
     * The first pass uses an empty source name, so it clears no cache entry.
     */
    public void setContent(String content,String title){
        tv_title.setText(title);
        tagHandler=new MyTagHandler(getContext());
        getContent_url(htmlReplace(content),"");
    }

    /**
     * Decodes a fixed set of named entities, then escapes every remaining "&" as "&amp;" so
     * Html.fromHtml treats it literally. Order matters: "&amp;" is decoded before "&lt;", so
     * "&amp;lt;" becomes "&lt;" and then "<", and "&lt;b&gt;" becomes a real <b> tag. For example,
     * "A &amp; B" becomes "A & B" and then "A &amp; B". "&quot;" maps to an opening curly quote.
     */
    public static String htmlReplace(String html){
        return html.replace("&ldquo;", "\u201c")
                .replace("&quot;", "\u201c")
                .replace("&amp;", "&")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&rdquo;", "\u201d")
                .replace("&nbsp;", " ")
                .replace("&#39;", "'")
                .replace("&rsquo;", "\u2019")
                .replace("&mdash;", "\u2014")
                .replace("&ndash;", "\u2013")
                .replace("&", "&amp;");
    }

    @Override
    public void onClick(View view) {
        // The bg_alpha animation plays on the clicked view before the click is handled.
        AnimationUtils animationUtils=new AnimationUtils();
        view.startAnimation(animationUtils.loadAnimation(getContext(),R.anim.bg_alpha));
        switch (view.getId()){
            case R.id_2.tv_delete:
                this.dismiss();
                break;
            case R.id_2.tv_agree:
                // The callback runs before dismiss, so it sees the dialog still showing.
                onclick.OnClickLisener(view);
                this.dismiss();
                break;
        }
    }
    public interface Onclick{
        void OnClickLisener(View view);
    }

    /**
     * This second pass runs after an image load finishes. A cached drawable is returned with
     * bounds equal to its intrinsic size. An uncached source returns null and calls getContent_url
     * with that source, which resets its entry and fetches it again. Unlike the first pass, this
     * one uses tagHandler and makes links clickable.
     */
    private void getContent(final String html){
        Spanned spanned=Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                Drawable drawable=null;
                if (list_url.get(s)!=null){
                    drawable=list_url.get(s);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }else {
                   getContent_url(html,s);
                }
                return drawable;
            }
        }, tagHandler);
        tv_content.setText(spanned);
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Loads every image that is not cached yet and re-renders the html once it arrives
    private void getContent_url(final String html, final String sources){
        // Every image returns null, so this render shows no pictures. A non-empty sources is reset
        // to null on each image callback, so it is refetched along with any other uncached image.
        Spanned spanned=Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(final String s) {
                if (!sources.isEmpty())
                    list_url.put(sources,null);
                if (list_url.get(s)==null){
                        // The URL is MyUrl.urlPic joined with the raw src. Both outcomes fill the
                        // cache (a failure with a fallback mipmap) and re-render, so getContent
                        // does not fetch a failed image again.
                        XUtil.display_drawble(MyUrl.urlPic+s, false, new Callback.CommonCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable drawable) {
                                list_url.put(s,drawable);
                                getContent(html);
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                list_url.put(s,getContext().getResources().getDrawable(R.mipmap.commodity_administration));
                                getContent(html);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException e) {

                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                }
                return null;
            }
        }, null);
        // This render passes no tag handler.
        tv_content.setText(spanned);
    }
}

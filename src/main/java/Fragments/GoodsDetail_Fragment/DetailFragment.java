/*
 * Renders two HTML strings taken from the arguments. "html0" is entity-rewritten by htmlReplace
 * and shown in a plain TextView. "html" goes into an HtmlTextView whose images are downloaded.
 * getContent_url first renders with an ImageGetter that returns null for each image and starts a
 * download for every source not yet cached in list_url. Each download's success, or its error,
 * which stores the commodity_administration mipmap, re-renders through getContent. getContent uses
 * the cached drawables at their intrinsic size and calls getContent_url again for any source still
 * missing.
 */
package Fragments.GoodsDetail_Fragment;

import MyView.show_html.HtmlTextView;
import MyView.show_html.MyTagHandler;

import Utils.MyUrl;
import Utils.XUtil;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class DetailFragment extends Fragment {
    private View view;
    private HtmlTextView htmlTextView;
    private TextView htmlTextView0;
    private MyTagHandler tagHandler,tagHandler0;
    /**
     * Cache of downloaded images keyed by the HTML src value, shared by both render passes.
     */
    private Map<String, Drawable> list_url=new HashMap<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.merchants_detail_fragment, null);
        htmlTextView= (HtmlTextView) view.findViewById(R.id.tv_htmlTextView);
        htmlTextView0= (TextView) view.findViewById(R.id.tv_htmlTextView0);
        final Bundle bundle=getArguments();
        // Arguments are expected to be set, because bundle is used without a null check.
        if (bundle.getString("html0")!=null) {
            htmlTextView0.setText(Html.fromHtml(htmlReplace(bundle.getString("html0"))));
        }
        if (bundle.getString("html")!=null) {
            tagHandler=new MyTagHandler(getActivity());
            getContent_url(bundle.getString("html"),"",htmlTextView,tagHandler);
        }else {
            // Without "html", only the placeholder text is shown and no images are fetched.
            htmlTextView.setText("暂未编辑");
        }
        return view;
    }

    private void getContent(String html,MyTagHandler tagHandlers, HtmlTextView tv_htmlTextView){
        Html.ImageGetter imgGetter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable=null;
                if (list_url.get(source)!=null) {
                    drawable=list_url.get(source);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }else {
                    getContent_url(html,source,tv_htmlTextView,tagHandlers);
                }
                return drawable;
            }

        };
        // This pass applies the tag handler and enables link clicks; the getContent_url pass uses
        // neither.
        CharSequence charSequence = Html.fromHtml(html, imgGetter, tagHandlers);
        tv_htmlTextView.setText(charSequence);
        tv_htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void getContent_url(final String html, final String sources, final HtmlTextView tv_htmlTextView, final MyTagHandler tagHandlers){
        Html.ImageGetter imgGetter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(final String source) {
                // An empty sources marks the first render. A non-empty one is entered in the cache
                // as null, so it is looked up again.
                if (!sources.isEmpty()){
                    list_url.put(sources,null);
                }
                if (list_url.get(source)==null){
                    // The full image URL is MyUrl.urlPic followed by the src value; each callback
                    // re-renders the whole HTML.
                    XUtil.display_drawble(MyUrl.urlPic+source, false, new Callback.CommonCallback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable drawable) {
                            list_url.put(source,drawable);
                            getContent(html,tagHandlers,tv_htmlTextView);
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            list_url.put(source, tv_htmlTextView.getResources().getDrawable(R.mipmap.commodity_administration));
                            getContent(html,tagHandlers,tv_htmlTextView);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
                // Null is returned each time; images appear only when getContent re-renders from
                // the cache.
                return null;
            }

        };
        CharSequence charSequence = Html.fromHtml(html, imgGetter, null);
        tv_htmlTextView.setText(charSequence);
    }

    /**
     * Replacements run in order. The bare-& escape comes after all other entities are decoded, so
     * decoded tags stay as markup while every remaining & becomes &amp;. Example:
     * "&lt;b&gt;x&nbsp;&amp;y" gives "<b>x &amp;y", which shows a bold "x &y".
     */
    public static String htmlReplace(String str) {
        return str.replace("&ldquo;", "“").replace("&quot;", "“")
                .replace("&amp;", "&").replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&rdquo;", "”").replace("&nbsp;", " ")
                .replace("&#39;", "'").replace("&rsquo;", "’")
                .replace("&mdash;", "—").replace("&ndash;", "–")
                .replace("&", "&amp;");
    }
}

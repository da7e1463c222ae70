package MyView.show_html;

import Utils.MyUrl;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.example.tanbo.activity.PicViewActivity;

import org.xml.sax.XMLReader;

/**
 * Makes the images of rendered HTML clickable: a tap opens the image viewer on that image. Html
 * hands this handler the tags it does not know itself, among them the closing html and body tags
 * that the parser adds, so by then every image of the text has its span.
 */
public class MyTagHandler implements Html.TagHandler {

    private final Context context;

    public MyTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            return;
        }
        for (ImageSpan image : output.getSpans(0, output.length(), ImageSpan.class)) {
            int start = output.getSpanStart(image);
            int end = output.getSpanEnd(image);
            if (image.getSource() == null || output.getSpans(start, end, ClickableSpan.class).length > 0) {
                continue;
            }
            final String source = image.getSource();
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Sources are paths under the picture server unless they are full addresses.
                    String url = source.startsWith("http") ? source : MyUrl.urlPic + source;
                    context.startActivity(new Intent(context, PicViewActivity.class).putExtra("url", url));
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}

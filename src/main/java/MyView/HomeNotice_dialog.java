/*
 * Shows a modal notice whose HTML-formatted text fills a layout with two tappable labels: one
 * closes the dialog, the other shows a toast and then passes the tapped view to an optional caller
 * callback. Text comes from the first constructor or from a later setContent call, while the
 * second constructor takes a theme and callback but no text. The views exist only after onCreate
 * has run.
 */
package MyView;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

public class HomeNotice_dialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private TextView tv_content, validation_tvYuyin, validation_tvDelete;
    private WindowManager windowManager;
    private Onclick onclick;
    private String content;

    public interface Onclick {
        void OnClickLisener(View v);
    }

    /**
     * Leaves onclick null, so the submit label only shows the toast.
     */
    public HomeNotice_dialog(Context context, String content) {
        super(context);
        mContext = context;
        this.content = content;
        setCanceledOnTouchOutside(true);
    }

    /**
     * Content stays null here, so initView keeps whatever text the layout itself gives tv_content.
     */
    public HomeNotice_dialog(Context context, int themeResId, Onclick onclick) {
        super(context, themeResId);
        mContext = context;
        this.onclick = onclick;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        windowManager = getWindow().getWindowManager();
    }

    /**
     * Called from onCreate, so the click listeners are attached only once the dialog is first
     * shown.
     */
    private void initView() {
        setContentView(R.layout.home_notice_dialog);
        tv_content = findViewById(R.id.tv_content);
        if (content != null) {
            tv_content.setText(Html.fromHtml(content));
        }
        validation_tvYuyin = findViewById(R.id.validation_tvYuyin);
        validation_tvDelete = findViewById(R.id.validation_tvDelete);
        validation_tvYuyin.setOnClickListener(this);
        validation_tvDelete.setOnClickListener(this);

    }

    /**
     * tv_content is null until onCreate runs, so calling this before the dialog is shown throws a
     * NullPointerException.
     */
    public void setContent(String content) {
        tv_content.setText(Html.fromHtml(content));
    }

    @Override
    public void onClick(View v) {
        new AnimationUtils();
        final Animation myAnimationAlpha = AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha);
        // Every tap fades the tapped label with bg_alpha before its action runs.
        v.startAnimation(myAnimationAlpha);
        switch (v.getId()) {
            case R.id.validation_tvDelete:
                dismiss();
                break;
            case R.id.validation_tvYuyin:
                Toast.makeText(getContext(), "提交", Toast.LENGTH_LONG).show();
                // The callback is optional.
                if (onclick != null) {
                    onclick.OnClickLisener(v);
                }
                break;
        }
    }
}

/*
 * Confirmation dialog that shows an HTML-formatted title with confirm and cancel buttons. Cancel
 * dismisses it, while confirm only notifies the Onclick listener when one is set and leaves any
 * dismissing to that listener. The title comes from the content constructor at creation or from
 * setContent afterwards.
 */
package MyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

public class Confirm_false extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Onclick onclick;
    private TextView tv_title, tv_confirm, tv_cancel;
    private WindowManager m;
    private String mContent;

    /**
     * Sets the title but no listener, so confirm does nothing beyond its animation.
     */
    public Confirm_false(Context context, String content) {
        super(context);
        mContext = context;
        mContent = content;
        setCanceledOnTouchOutside(true);
    }

    /**
     * Supplies the listener but no content, so the layout's own title text shows unless setContent
     * is called.
     */
    public Confirm_false(Context context, int theme, Onclick onclick) {
        super(context, theme);
        mContext = context;
        this.onclick = onclick;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        m = getWindow().getWindowManager();
    }

    private void initView() {
        setContentView(R.layout.confirm_false);
        tv_title = findViewById(R.id.tv_title);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancle);
        // With no content the title defined in the layout stays as it is.
        if (mContent != null) {
            tv_title.setText(Html.fromHtml(mContent));
        }
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * 设置标题内容
     *
     * @param content HTML 格式的标题内容
     */
    public void setContent(String content) {
        // Works only after the dialog has been shown, because tv_title is bound in onCreate.
        tv_title.setText(Html.fromHtml(content));
    }

    @Override
    public void onClick(View v) {
        new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));

        int id = v.getId();
        switch (id) {
            case R.id.tv_confirm:  //确定
                if (onclick != null) {
                    onclick.OnClickLisener(v);
                }
                break;
            case R.id.tv_cancle:  //取消
                this.dismiss();
                break;
        }

    }

    public interface Onclick {
        void OnClickLisener(View v);
    }
}

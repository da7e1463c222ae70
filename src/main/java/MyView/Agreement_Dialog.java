package MyView;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

/**
 * Register_Dialog's agreement (title and HTML body) with a named button. A button with a link
 * (id tv_agree) hands that link to Onclick, one without (id tv_confirm) reports the reader's
 * consent; either tap then closes the dialog, as does delete.
 */
public class Agreement_Dialog extends Register_Dialog {

    private final Onclick onclick;
    private TextView tv_button;
    private String buttonUrl;

    public Agreement_Dialog(Context context, int theme, Onclick onclick) {
        super(context, theme, null);
        this.onclick = onclick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_button = (TextView) findViewById(R.id_2.tv_agree);
    }

    /** Call after show(), like Register_Dialog.setContent. */
    public void setContent(String content, String title, String buttonName, String buttonUrl) {
        setContent(content, title);
        this.buttonUrl = buttonUrl;
        tv_button.setText(buttonName);
        tv_button.setId(buttonUrl == null || buttonUrl.isEmpty() ? R.id.tv_confirm : R.id.tv_agree);
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));
        if (view == tv_button && onclick != null) {
            onclick.OnClickLisener(view, buttonUrl);
        }
        dismiss();
    }

    public interface Onclick {
        void OnClickLisener(View view, String url);
    }
}

/*
 * Shows a yes/no confirmation in the shared input-dialog layout with its text field hidden.
 * Confirm passes the tapped view to Onclick and leaves the dialog open. Any other wired button,
 * here only cancel, closes it.
 */
package MyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

/**
 * Asks to confirm a refusal. Confirm hands the tap to Onclick, which closes the dialog when done;
 * cancel only closes it.
 */
public class Refuse_dialog extends Dialog implements View.OnClickListener {

    private Onclick onclick;

    public Refuse_dialog(Context context, int theme, Onclick onclick) {
        super(context, theme);
        this.onclick = onclick;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_input_dialog);
        ((TextView) findViewById(R.id.view_input_title)).setText("确定拒绝该申请吗？");
        // Gone rather than invisible, so the hidden field takes no space.
        findViewById(R.id.view_input_edit).setVisibility(View.GONE);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));
        // The caller's Onclick must dismiss the dialog itself if it should close after confirming.
        if (v.getId() == R.id.tv_confirm) {
            onclick.OnClickLisener(v);
        } else {
            dismiss();
        }
    }

    public interface Onclick {
        void OnClickLisener(View v);
    }
}

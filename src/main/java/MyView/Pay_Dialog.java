package MyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

/**
 * Asks for the payment password. Confirm hands the tap to Onclick and leaves the dialog open: the
 * caller reads inputLenth() and password(), and closes it once the payment went through. Cancel
 * only closes it.
 */
public class Pay_Dialog extends Dialog implements View.OnClickListener {

    private Onclick onclick;
    private EditText et_password;

    public Pay_Dialog(Context context, int theme, Onclick onclick) {
        super(context, theme);
        this.onclick = onclick;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_input_dialog);
        ((TextView) findViewById(R.id.view_input_title)).setText("请输入支付密码");
        et_password = (EditText) findViewById(R.id.view_input_edit);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
    }

    /** Number of characters typed so far. */
    public int inputLenth() {
        return et_password.getText().length();
    }

    public String password() {
        return et_password.getText().toString();
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));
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

package MyView;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

/**
 * ShortcutLogin_dialog's phone number and SMS code, handed to the caller instead of logging in:
 * confirm (id tv_confirm) checks both as the login does, then reports them to Onclick and closes.
 * The code button and delete work as in the login dialog.
 */
public class PhoneCode_dialog extends ShortcutLogin_dialog {

    private final Onclick onclick;
    private View tv_confirm;

    public PhoneCode_dialog(Context context, int theme, Onclick onclick) {
        super(context, theme, null, null);
        this.onclick = onclick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_confirm = findViewById(R.id_2.tv_confirm);
        tv_confirm.setId(R.id.tv_confirm);
    }

    @Override
    public void onClick(View view) {
        if (view != tv_confirm) {
            super.onClick(view);
            return;
        }
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));
        String phone = ((EditText) findViewById(R.id_2.tv_phoneNumber)).getText().toString();
        String code = ((EditText) findViewById(R.id_2.tv_VerificationCode)).getText().toString();
        if (phone.isEmpty()) {
            MyToast.makeText(getContext(), "请填入手机号码。", Toast.LENGTH_SHORT, 2).show();
        } else if (code.isEmpty()) {
            MyToast.makeText(getContext(), "请填入验证码。", Toast.LENGTH_SHORT, 2).show();
        } else if (code.length() != 6) {
            MyToast.makeText(getContext(), "验证码长度为6位，请确认后重新提交。", Toast.LENGTH_SHORT, 2).show();
        } else {
            onclick.OnClickLisener(view, phone, code);
            dismiss();
        }
    }

    public interface Onclick {
        void OnClickLisener(View view, String phone, String code);
    }
}

/*
 * Dialog with a confirm button that closes it and a transfer button that opens a nested
 * AlertDialog asking to confirm moving the balance into the account. The nested dialog is built on
 * first use, kept in dlg and shown again on later taps. Both of its buttons only dismiss it.
 */
package MyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

public class Detail_dialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Dialog dlg;
    private TextView tv_transfer, tv_confirm, delete_dialog_tvTitle;
    private WindowManager m;

    /**
     * Can be cancelled by touching outside, unlike the themed constructor.
     */
    public Detail_dialog(Context context, String content) {
        super(context);
        mContext = context;
        setCanceledOnTouchOutside(true);
    }

    /**
     * Touching outside does not cancel this form, so the confirm button is the way to close it.
     */
    public Detail_dialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        m = getWindow().getWindowManager();
    }

    private void initView() {
        setContentView(R.layout.detial_dialog);
        tv_transfer = findViewById(R.id.tv_transfer);
        tv_confirm = findViewById(R.id.tv_confirm);

        tv_confirm.setOnClickListener(this);
        tv_transfer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));

        int id = v.getId();
        switch (id) {
            case R.id.tv_confirm://确认
                this.dismiss();
                break;
            case R.id.tv_transfer://转入
                // dlg being set means the nested dialog's layout and listeners already exist, so
                // it is only shown again.
                if (dlg == null) {
                    showDeleteAlert(getContext());
                } else {
                    dlg.show();
                }
                break;
        }

    }

    /**
     * 余额转入账户时的确认框
     *
     * @param context 用于创建提示框的上下文
     */
    private void showDeleteAlert(final Context context) {
        // show() runs before setContentView because an AlertDialog installs its own layout when it
        // is first shown, which would replace a layout set earlier.
        dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.delete_dialog_item);
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.layout_delete);

        //确定
        TextView ok = (TextView) window.findViewById(R.id.tv_confirm);
        // The title is written once here; later shows of dlg keep it.
        delete_dialog_tvTitle = (TextView) window.findViewById(R.id.delete_dialog_tvTitle);
        delete_dialog_tvTitle.setText("确定将余额转入账户。");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new AnimationUtils();
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));

                // Confirming only closes the nested dialog; the outer dialog stays open.
                dlg.dismiss();

            }
        });

        //取消
        TextView cancel = (TextView) window.findViewById(R.id.tv_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new AnimationUtils();
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
                dlg.dismiss();
            }
        });

    }


    public interface Onclick {
        void OnClickLisener(View v);
    }
}

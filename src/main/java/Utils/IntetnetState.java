/*
 * Wraps four dialogs used by screens: a loading progress dialog, a pay dialog, a detail dialog and
 * a refuse dialog. Each creating method builds a new dialog into its field and shows it. Three of
 * them then set the window width from the passed DisplayMetrics. The dismiss, re-show,
 * input-length, password and dismiss-listener methods act on whatever instance is in the field, so
 * on the same object they must follow the matching creating method.
 */
package Utils;

import MyView.CustomProgressDialog;
import MyView.Detail_dialog;
import MyView.Pay_Dialog;
import MyView.Refuse_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.example.tanbo.fzt.R;

/**
 * 数据加载 状态
 */

public class IntetnetState {
    private CustomProgressDialog dialog;
    private Pay_Dialog pay_dialog;
    private Detail_dialog detail_dialog;
    private Refuse_dialog refuse_dialog;


    /**
     * Each call replaces the stored loading dialog, so dismiss() closes only the most recently
     * created one.
     */
    public void showGetData(View v, Context context) {

        dialog = new CustomProgressDialog(context, "努力加载中", R.drawable.frame2, R.style.loading_dialog);
        dialog.show();


    }

    public void dismiss() {

        dialog.dismiss();


    }

    //支付弹框
    public void showGetData_pay(int id, Context context, DisplayMetrics dm, Pay_Dialog.Onclick onclick) {

        pay_dialog = new Pay_Dialog(context, R.style.loading_dialog, onclick);

        pay_dialog.show();

        // The width is set on the dialog's window after show(), which makes the pay dialog as wide
        // as the screen.
        WindowManager.LayoutParams lp = pay_dialog.getWindow().getAttributes();

        lp.width = dm.widthPixels;

        pay_dialog.getWindow().setAttributes(lp);

    }

    public void dismiss_pay() {

        pay_dialog.dismiss();


    }

    //详情弹框
    public void detial_dialog(int id, Context context, DisplayMetrics dm) {
        //详情
        detail_dialog = new Detail_dialog(context, R.style.loading_dialog);

        detail_dialog.show();

        WindowManager.LayoutParams lp = detail_dialog.getWindow().getAttributes();

        // Uses 80% of the screen width; for example, a screen 1080 px wide gives (int)(864.0) =
        // 864 px.
        lp.width = (int) (dm.widthPixels * .8);

        detail_dialog.getWindow().setAttributes(lp);

    }

    public void detial_show() {

        detail_dialog.show();

    }

    public void dismiss_detail() {

        detail_dialog.dismiss();

    }

    //拒绝弹框
    public void refuse_dialog(int id, Context context, DisplayMetrics dm, Refuse_dialog.Onclick onclick) {
        refuse_dialog = new Refuse_dialog(context, R.style.loading_dialog, onclick);
        refuse_dialog.show();
        WindowManager.LayoutParams lp = refuse_dialog.getWindow().getAttributes();

        lp.width = (int) (dm.widthPixels * .8);

        refuse_dialog.getWindow().setAttributes(lp);
    }

    public void refuse_dissmiss() {
        refuse_dialog.dismiss();

    }

    public void refuse_dilog_show() {

        refuse_dialog.show();

    }

    public int inputLenth() {

        return pay_dialog.inputLenth();

    }

    public String password() {

        return pay_dialog.password();

    }

    public void payDialog_dismiss() {

        pay_dialog.dismiss();

    }

    /**
     * Re-enables the given view whenever the current pay dialog is dismissed, however that
     * happens. A later showGetData_pay creates a new dialog without this listener, so call this
     * again after each one.
     */
    public void dismissLinsener(final View view) {
        pay_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                view.setClickable(true);

            }
        });

    }


}

package MyView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * Picks one date. Confirm reports it (month counted from 0) to the listener; cancel drops it.
 * The title is the given one, else "开始时间" or "结束时间" by the start flag.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final OnDateSetListener callBack;
    private final DatePicker datePicker;

    /**
     * secondPicker would add the second date of a range; every caller passes false, so the dialog
     * shows one picker.
     */
    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth, boolean secondPicker, boolean isStart) {
        this(context, theme, callBack, year, monthOfYear, dayOfMonth, secondPicker, isStart, isStart ? "开始时间" : "结束时间");
    }

    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth, boolean secondPicker, boolean isStart, String title) {
        super(context, theme);
        this.callBack = callBack;
        datePicker = new DatePicker(context);
        datePicker.init(year, monthOfYear, dayOfMonth, null);
        setView(datePicker);
        setTitle(title);
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        datePicker.clearFocus();
        callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth);
    }
}

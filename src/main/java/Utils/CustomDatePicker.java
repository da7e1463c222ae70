/*
 * Builds one DatePickerDialog at construction, seeded from the date text, and each show() reopens
 * that same dialog.
 */
package Utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框，选中的日期以 yyyy-MM-dd 交给 ResultHandler。
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final DatePickerDialog dialog;

    /**
     * @param date 初始日期（yyyy-MM-dd），不是日期时从今天开始
     */
    public CustomDatePicker(Context context, final ResultHandler handler, String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (Exception e) {
            // 占位文字（如“开始时间”）：从今天开始
        }
        // The calendar's month is passed unchanged because the dialog also counts months from
        // zero.
        dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months count from zero, hence the +1; zero padding keeps fixed
                // widths, so month index 0 and day 5 print as 01 and 05.
                handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }
}

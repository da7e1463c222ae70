/*
 * Formats second-based timestamps as text, converts date text back to seconds, colours a keyword
 * in text and opens a date picker bound to a TextView. The format and week helpers multiply
 * seconds by 1000 before building a Date or Calendar, so their inputs must be seconds, not
 * milliseconds. Results follow the device's default time zone.
 */
package Utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：服务器时间戳（秒）的显示格式、日期与时间戳的转换、日期选择。
 */
public class TimeUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday, which Calendar numbers 1, is index 0.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Colours only the first occurrence of keyWord within string. For "余额：12.5" with keyWord
     * "余额：", the span covers 0 to 3.
     */
    public static CharSequence matcherSearchText(int color, String string, String keyWord) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(string);
        int start = string.indexOf(keyWord);
        // If keyWord is absent, the text is returned unstyled.
        if (start != -1) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, start + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 日期文字转时间戳（秒）；文字不符合 pattern 时抛出 RuntimeException。
     */
    public static String getTimestamp(String date, String pattern) {
        try {
            // Milliseconds are cut to whole seconds by integer division and returned as text.
            return String.valueOf(new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime() / 1000);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 弹出日期选择，选中的日期以 yyyy-MM-dd 写入 textView。
     */
    public static void initDatePicker(Context context, CustomDatePicker customDatePicker, final TextView textView) {
        // A picker passed in is shown as is, with its own handler. Passing null builds a fresh
        // dialog from the view's current text on each call, and that dialog is not handed back.
        if (customDatePicker == null) {
            customDatePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(String time) {
                    textView.setText(time);
                }
            }, textView.getText().toString());
        }
        customDatePicker.show();
    }

    private static String format(String seconds, String pattern) {
        // 商家线上订单列表的 addtime 已是日期文字，原样显示
        if (!seconds.matches("\\d+")) {
            return seconds;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    // 2019-05-01 08:30
    public static String timedate(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    // 2019/05/01 08:30
    public static String timeslash(String time) {
        return format(time, "yyyy/MM/dd HH:mm");
    }

    // 2019/05/01 08:30:00
    public static String timeslash2(String time) {
        return format(time, "yyyy/MM/dd HH:mm:ss");
    }

    // 2019/05/01
    public static String timeslashData(String time) {
        return format(time, "yyyy/MM/dd");
    }

    // 星期三
    public static String changeweekOne(String time) {
        // The string is parsed as a long, so non-numeric text throws NumberFormatException here,
        // unlike the format helpers.
        return "星期" + week(Long.parseLong(time));
    }

    // 周三
    public static String getWeek(long time) {
        return "周" + week(time);
    }

    private static String week(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}

/*
 * Checks form input text with regular expressions. It validates identity numbers by length, area
 * prefix and birth date, and for 18 digits also by a weighted check character.
 */
package Utils.imagescan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 表单校验：手机号、邮箱、密码字符、身份证号码。
 */
public class JudgeUtils {

    // 11 位，1 开头，第二位 3-9
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    // 只能由数字、字母、下划线组成
    public static boolean isstring(String string) {
        return string != null && string.matches("[A-Za-z0-9_]+");
    }

    /**
     * Bounded by commas so the two-digit prefix must match a whole entry, not part of one.
     */
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODE = "10X98765432";

    /**
     * 身份证号码校验（15 位或 18 位）：号码有效时返回的文字含“正确”，否则返回错误原因。
     */
    public static String IDCardValidate(String idCard) {
        // Null becomes empty and fails the length check; trimming and upper-casing accept a
        // lower-case x as the last character.
        String id = idCard == null ? "" : idCard.trim().toUpperCase(Locale.ROOT);
        String birthday;
        if (id.matches("\\d{15}")) {
            // Fifteen-digit numbers carry a two-digit year, taken as 19xx.
            birthday = "19" + id.substring(6, 12);
        } else if (id.matches("\\d{17}[\\dX]")) {
            birthday = id.substring(6, 14);
        } else {
            return "身份证号码应为15位数字或18位（末位可为X）。";
        }
        if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) {
            return "身份证地区编码错误。";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as month 13 or a 31st in a 30-day
        // month instead of rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            if (date.after(new Date()) || date.before(format.parse("19000101"))) {
                return "身份证出生日期无效。";
            }
        } catch (ParseException e) {
            return "身份证出生日期无效。";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHT[i];
            }
            // Each of the first 17 digits is weighted and summed; the sum mod 11 picks the
            // expected last character, e.g. a remainder of 2 requires X.
            if (CHECK_CODE.charAt(sum % 11) != id.charAt(17)) {
                return "身份证校验码错误。";
            }
        }
        return "身份证号码正确";
    }
}

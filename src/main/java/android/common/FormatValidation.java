package android.common;

import java.util.regex.Pattern;

public class FormatValidation {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isMobile(String text) {
        return getPhoneNumber(text, false) != null;
    }

    /**
     * The mobile number in the text without spaces and dashes, with the country code +86 when
     * withCountryCode is set, or null when the text is no mobile number.
     */
    public static String getPhoneNumber(String text, boolean withCountryCode) {
        if (text == null) return null;
        String digits = text.replaceAll("[\\s-]", "");
        if (digits.startsWith("+86")) digits = digits.substring(3);
        else if (digits.startsWith("0086")) digits = digits.substring(4);
        else if (digits.length() == 13 && digits.startsWith("86")) digits = digits.substring(2);
        if (!MOBILE.matcher(digits).matches()) return null;
        return withCountryCode ? "+86" + digits : digits;
    }
}

/*
 * Accepts only a whole string of 11 digits that starts with 1 followed by 3, 4, 5, 7 or 8; null or
 * empty input returns false.
 */
package jb.activity.mbook.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberValidator {
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            Pattern p = Pattern.compile("[1][34578]\\d{9}");
            Matcher m = p.matcher(phone);
            return m.matches();
        }
    }
}
